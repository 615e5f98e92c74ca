/*
 * Turns a string resource holding [type:label] markers into TextView text where each marker shows
 * only its label, and labels of known types become underlined links. setText finds the hosting
 * Activity and rebuilds the text around each match. It passes each label's range to span, whose
 * click handlers open the login screen or an FAQ web page and report the tap to the
 * KnownDeviceHelper. The application field is set by each setText call and read later by the FAQ
 * click handler.
 */
package com.alrarel.app.customviews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.LoginActivity;
import com.alrarel.app.knowndevices.KnownDeviceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkedText {
    protected AlraRelApplication mApplication;
    /**
     * Group 1 is the link type (anything but ':', '[' or ']') and group 2 is the shown label
     * (anything but ']'). A stray '[' earlier in the same text is left as plain text.
     */
    private static Pattern linkPattern = Pattern.compile("\\[([^:\\[\\]]*):([^\\]]*)\\]");
    private final KnownDeviceHelper knownDeviceHelper;

    public LinkedText(KnownDeviceHelper knownDeviceHelper) {
        this.knownDeviceHelper = knownDeviceHelper;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. If the chain ends at a context
     * that is not an Activity, the cast below throws ClassCastException, so the TextView must
     * belong to an Activity.
     */
    public void setText(TextView textView, int fullTextResource) {
        Context context = textView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        final CharSequence fullText = context.getResources().getText(fullTextResource);
        final Activity activity = (Activity)context;
        mApplication = (AlraRelApplication) activity.getApplication();

        SpannableStringBuilder displayText = new SpannableStringBuilder();
        Matcher matcher = linkPattern.matcher( fullText );
        int lastEnd = 0;
        // Example: for "Already registered? [login:Log in] now" the first 20 characters are copied
        // and "Log in" brings the length to 26, so the span covers 20 to 26. lastEnd then jumps
        // past the closing bracket before " now" is appended.
        while (matcher.find()) {
            displayText.append(fullText.subSequence(lastEnd, matcher.start()));
            // The label is appended as the String returned by group, so any styling inside a
            // marker does not carry over.
            displayText.append(matcher.group(2));
            span(displayText, matcher.group(1), displayText.length() - matcher.group(2).length(), displayText.length(), activity);
            lastEnd = matcher.end();
        }
        displayText.append(fullText.subSequence(lastEnd, fullText.length()));
        // LinkMovementMethod routes touches to the ClickableSpans; without it the links would
        // render but not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(displayText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Types other than login, or one starting with faq, get no span, so their label stays plain
     * text.
     */
    private void span(SpannableStringBuilder ssb, final String type, final int start, final int end, final Activity activity) {
        if (type.equals("login")) {
            ssb.setSpan( new UnderlineSpan(), start, end, 0);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(activity, LoginActivity.class);
                    i.putExtra("requestedLogin", true);

                    knownDeviceHelper.trackRegistrationFlow(R.string.k4_login_link_click);
                    activity.startActivity(i);
                }
            }, start, end, 0);

        } else if (type.startsWith("faq")) {
            // Unrecognised faq types, such as a bare faq, fall back to the default FAQ link.
            final CharSequence url;
            switch (type) {
                case "faq_how_many_accounts":
                    url = activity.getText(R.string.link_faq_how_many_accounts);
                    break;
                case "faq_didnt_get_credit":
                    url = activity.getText(R.string.link_faq_didnt_get_credit);
                    break;
                case "faq_account_blocked":
                    url = activity.getText(R.string.link_faq_account_blocked);
                    break;
                default:
                    url = activity.getText(R.string.link_faq_default);
                    break;
            }
            ssb.setSpan(new UnderlineSpan(), start, end, 0);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url.toString()));
                    knownDeviceHelper.trackRegistrationFlow(type, url.toString());
                    // If no app can handle the VIEW intent, an error message is shown instead; the
                    // message is skipped when the application has no toast helper.
                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        if(mApplication.getToastHelper() != null) {
                            mApplication.getToastHelper().showMessage(activity, R.string.api_client_error);
                        }
                    }
                }
            }, start, end, 0);
        }
    }
}
