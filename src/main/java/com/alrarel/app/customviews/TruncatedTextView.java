/*
 * Shortens text longer than four lines to roughly four lines plus a clickable "read more" link;
 * tapping it swaps in the full text with a clickable "less" link, and the two versions toggle back
 * and forth. truncate posts the work so it runs after layout, when line counts and line offsets
 * exist. Text that cannot be cut at the computed offset is left untruncated.
 */
package com.alrarel.app.customviews;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.profiler.TraceRunnable;

public class TruncatedTextView extends TextView {

  public TruncatedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public TruncatedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TruncatedTextView(Context context) {
    super(context);
  }

  public void truncate() {
    post(textViewTruncateRunnable());
  }

  public Runnable textViewTruncateRunnable() {
    return TraceRunnable.trace(new Runnable() {
      @Override
      public void run() {
        if (getLineCount() > 4) {
          String offerText = "";
          String readMore = getResources().getString(R.string.read_more);
          String readLess = " " + getResources().getString(R.string.less);
          // Offset where the fourth line ends, pulled back by the link length plus 5 to leave room
          // for the link: a line end of 180 with a 10-character link gives 165.
          int endLineContent = getLayout().getLineEnd(3) - readMore.length() - 5;
          CharSequence currentText = getText();

          if (currentText != null) {
            // Newlines become <br/> so that Html.fromHtml keeps the line breaks.
            offerText = currentText.toString().replace("\n", "<br/>");
          }
          else {
            AlraRelApplication application = (AlraRelApplication) getContext().getApplicationContext();
            application.getAlraRelClient().count(getResources().getString(R.string.k2_truncated_text),
                getResources().getString(R.string.k3_no_offer_text),
                application.getSharedPreferences().getString(SharedPreferenceKeys.MEMBER_ID, ""));
          }

          try {
            CharSequence base = Html.fromHtml(offerText).subSequence(0, endLineContent);
            // Backs up to the last space so no word is split, keeping that space: a cut of "Great
            // offer for" (last space at 11) becomes "Great offer ".
            if (base.toString().indexOf(" ") > 0) {
              endLineContent = base.toString().lastIndexOf(" ");
              base = Html.fromHtml(offerText).subSequence(0, endLineContent + 1);
            }
            // Joining with + turns the spanned text into a plain String, so HTML styling is not
            // kept in either version.
            final SpannableString smallText = new SpannableString(base + readMore);
            final CharSequence fullTextCS = Html.fromHtml(offerText);
            final SpannableString fullText = new SpannableString(fullTextCS + readLess);

            ClickableSpan showMore = new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                setText(fullText);
              }
            };

            ClickableSpan showLess = new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                setText(smallText);
              }
            };

            // The "less" span skips its leading space by starting one past the end of the full
            // text.
            fullText.setSpan(showLess, fullTextCS.length() + 1, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallText.setSpan(showMore, base.length(), smallText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Needed for the ClickableSpans to receive taps.
            setMovementMethod(LinkMovementMethod.getInstance());
            setText(smallText);
          }
          catch (IndexOutOfBoundsException e) {
            // Text too short to cut at the computed index; leave it untruncated
          }
        }
      }
    });
  }
}
