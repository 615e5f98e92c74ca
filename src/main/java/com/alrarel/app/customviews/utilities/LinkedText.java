/*
 * Turns a string resource holding [type:label] markers into text in which each label stays and is
 * underlined and clickable, while the brackets and type are dropped. setText finds the hosting
 * Activity, rebuilds the text piece by piece and calls span for each label. span attaches click
 * behaviour for the types login, faq1 and faq2; each handler records an event through
 * KnownDeviceHelper before starting an Activity.
 */
package com.alrarel.app.customviews.utilities;

import android.app.Activity;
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

import com.alrarel.app.R;
import com.alrarel.app.activities.LoginActivity;
import com.alrarel.app.knowndevices.KnownDeviceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkedText {

    /**
     * Group 1 is the link type, which cannot contain ':', '[' or ']'. Group 2 is the label, which
     * cannot contain ']'.
     */
    private static Pattern linkPattern = Pattern.compile("\\[([^:\\[\\]]*):([^\\]]*)\\]");

    private final KnownDeviceHelper knownDeviceHelper;

    public LinkedText(KnownDeviceHelper knownDeviceHelper){
        this.knownDeviceHelper = knownDeviceHelper;
    }

    public void setText(TextView textView, int fullTextResource) {
        Context context = textView.getContext();
        // The loop unwraps ContextWrappers until it reaches an Activity. The cast below needs the
        // TextView's context chain to contain one, because the click handlers start Activities
        // from it.
        while ( context instanceof ContextWrapper && !(context instanceof Activity)){
            context = ((ContextWrapper)context).getBaseContext();
        }

        CharSequence fullText = context.getResources().getText(fullTextResource);
        final Activity activity = (Activity) context;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Matcher matcher = linkPattern.matcher(fullText);
        // lastEnd marks where unmatched text resumes in fullText; for "Have an account?
        // [login:Sign in] now" the builder gets "Have an account? ", then "Sign in" spanned over
        // 17 to 24, then " now" after the loop.
        int lastEnd = 0;
        while (matcher.find()) {
            ssb.append(fullText.subSequence(lastEnd, matcher.start()));
            ssb.append(matcher.group(2));
            // Span offsets are taken from the builder, not the matcher, because each dropped
            // marker prefix shifts every later label to the left.
            span(ssb, matcher.group(1),
                    ssb.length() - matcher.group(2).length(),
                    ssb.length(), activity);
            lastEnd = matcher.end();
        }
        // Appends the text after the last marker, or the whole text when no marker matched.
        ssb.append(fullText.subSequence(lastEnd, fullText.length()));

        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, so the
        // labels would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Type matching is exact and case-sensitive; any other type adds no span, so its label shows
     * as plain text.
     */
    private void span(SpannableStringBuilder ssb, String type, int start, int end, final Activity activity) {
        if (type.equals("login")) {
            ssb.setSpan(new UnderlineSpan(), start, end, 0);
            ssb.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // Sets the extra requestedLogin to true on the intent that starts
                            // LoginActivity.
                            intent.putExtra("requestedLogin", true);
                            knownDeviceHelper.trackRegistrationFlow(R.string.k4_login_link_click);
                            activity.startActivity(intent);
                        }
                    },
                    start, end, 0);
        }
        else if (type.equals("faq1")) {
            ssb.setSpan(new UnderlineSpan(), start, end, 0);
            ssb.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = "http://www.appmaker.example";
                            // Opens the URL with ACTION_VIEW, so whichever installed app handles
                            // it is used.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            knownDeviceHelper.trackRegistrationFlow(R.string.k4_faq1_link_click, url);
                            activity.startActivity(i);
                        }
                    },
                    start, end, 0);
        }
        else if (type.equals("faq2")) {
            ssb.setSpan(new UnderlineSpan(), start, end, 0);
            ssb.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = "http://www.appmaker.example";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            knownDeviceHelper.trackRegistrationFlow(R.string.k4_faq2_link_click, url);
                            activity.startActivity(i);
                        }
                    },
                    start, end, 0);
        }
    }
}
