/*
 * A download progress strip. setProgress widens a fill view over a fixed track in proportion to a
 * 0–100 percentage and shows a "downloading N%" label. At 100 or above it switches to a completed
 * state whose track, when tapped, opens the downloaded file through DownloadManager. The track
 * width is read once and reused for every later percentage. showProgressBar and hideProgressBar
 * toggle visibility and the active flag that setProgress checks on each call.
 */
package com.alrarel.app.customviews;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.R;

public class StartOfferProgressBar extends RelativeLayout {

  public static final String TAG = "ProgressBarLayout";

  /**
   * Set by showProgressBar and cleared by hideProgressBar; while true, each setProgress call makes
   * the strip visible again first.
   */
  private boolean isProgressBarActive = false;

  @BindView(R.id.progress_bar_complete)
  View progressBarComplete;

  @BindView(R.id.progress_bar_not_complete)
  View progressBarNotComplete;

  @BindView(R.id.progress_bar_text)
  TextView progressBarText;

  /**
   * Full track width in pixels, 0 until read; a 0 reading, from a track not yet laid out, is read
   * again on the next call below 100.
   */
  private int MAXIMUM_WIDTH;

  public StartOfferProgressBar(Context context) {
    super(context);
    init(context);
  }

  public StartOfferProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    final View view = View.inflate(context, R.layout.template_start_offer_progress_bar, this);
    ButterKnife.bind(this, view);
  }

  public void setProgress(int progress, Activity activity, long id, String offerId) {

    if (isProgressBarActive) {
      showProgressBar();
    }

    if (progress >= 100) {
      setDownloadComplete(activity, id, offerId);
    }
    else {
      if (MAXIMUM_WIDTH == 0) {
        showProgressBar();
        MAXIMUM_WIDTH = progressBarNotComplete.getWidth();
      }

      if (progress <= 0) {
        progressBarComplete.setVisibility(INVISIBLE);
      }
      else {
        progressBarComplete.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = progressBarComplete.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 400 px track at 37% gives
        // 400*37/100 = 148 px, whereas 37/100 alone would be 0.
        layoutParams.width = MAXIMUM_WIDTH * progress / 100;
        progressBarComplete.setLayoutParams(layoutParams);
      }
      setText(Integer.toString(progress), true);
    }

  }

  public void setText(String text, boolean isDownloadingText) {
    // Download text gets the localized prefix and a percent sign, so "42" shows as the prefix
    // followed by "42%"; any other text is shown as given.
    text = (isDownloadingText)? getResources().getString(R.string.progress_bar_downloading) + text + "%" : text;
    progressBarText.setText(text);
    progressBarText.setVisibility(VISIBLE);
  }

  public void setDownloadComplete(Activity activity, long id, String offerId) {
    setText(getResources().getString(R.string.progress_bar_download_complete), false);
    setVisibility(VISIBLE);
    progressBarComplete.setVisibility(INVISIBLE);
    progressBarNotComplete.setVisibility(VISIBLE);
    progressBarText.setTextColor(getResources().getColor(R.color.white));
    // The completed state hides the fill and shows the full track with its own background, so the
    // track alone becomes the tap target.
    progressBarNotComplete.setBackgroundResource(R.drawable.progress_bar_download_complete);
    progressBarText.setText(getResources().getString(R.string.progress_bar_download_complete));
    setDownloadOnClickListenerInstall(activity, id, offerId);
  }

  /**
   * id is the DownloadManager reference; the file URI and MIME type are resolved only when the
   * track is tapped, and any exception is logged with the offer and reference ids instead of
   * propagating.
   */
  private void setDownloadOnClickListenerInstall(final Activity activity, final long id, final String offerId) {
    progressBarNotComplete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
          intent.setDataAndType(manager.getUriForDownloadedFile(id), activity.getResources().getString(R.string.kraken_installing_apk));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(intent);
        } catch (Exception e) {
          Log.e(TAG, "File Not found for OfferID: " + offerId + " referenceID: " + id);
        }
      }
    });
  }

  public void hideProgressBar() {
    isProgressBarActive = false;
    // Also disables the view, and showProgressBar only restores visibility, not the enabled state.
    setVisibility(INVISIBLE);
    setEnabled(false);
  }

  public void showProgressBar() {
    isProgressBarActive = true;
    setVisibility(VISIBLE);
    progressBarText.setVisibility(VISIBLE);
  }

}
