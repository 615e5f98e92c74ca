/*
 * Runs a two-step score survey in a dialog: a slider sets currentScore, and the positive button
 * counts that score through npsHelper, then either closes the dialog or, when the score is at or
 * below NPSHelper.FOLLOWUP_SCORE_CUTOFF, swaps the slider and prompt for a radio list of reasons.
 * The button handlers are attached in onShow and read the shared fields isShowingFollowup,
 * currentScore and dislikeReasonId, which the slider and radio listeners update. initCommonProps
 * must have filled mApplication and npsHelper before any handler runs, and it is called from
 * onAttach, onCreateDialog and onResume.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.customviews.discreteslider.DiscreteSlider;
import com.alrarel.app.utilities.NPSHelper;

import java.util.HashMap;
import java.util.Map;

public class NetPromoterDialog extends BaseAlraRelDialogFragment implements RadioGroup.OnCheckedChangeListener,
    DiscreteSlider.OnProgressChangeListener {

    public static String TAG = NetPromoterDialog.class.getSimpleName();

    AlraRelApplication mApplication;
    AlertDialog dialog;
    NPSHelper npsHelper;

    /**
     * Maps radio button view ids to reason ids from the options map; showFollowup fills it and
     * onCheckedChanged reads it.
     */
    Map<Integer, String> responseIds;
    String dislikeReasonId = null;
    boolean isShowingFollowup = false;
    /**
     * This is the score counted if the positive button is pressed before any slider change reaches
     * onProgressChanged.
     */
    int currentScore = 5;

    /**
     * Fills each field only while it is null, so repeated calls across lifecycle steps keep the
     * first values; the first call needs getActivity() to be non-null.
     */
    private void initCommonProps() {
        if (this.mApplication == null) {
            this.mApplication = (AlraRelApplication) getActivity().getApplication();
        }

        if (this.npsHelper == null) {
            this.npsHelper = this.mApplication.getNpsHelper();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initCommonProps();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate queryLayout.
        View layout = inflater.inflate(R.layout.dialog_net_promoter_query, null);

        builder.setTitle(R.string.nps_dialog_title)
            .setView(layout)
            .setPositiveButton(R.string.nps_positive_btn_text, null)
            .setNegativeButton(R.string.nps_negative_btn_text, null);

        // Kept in a field because the click handlers and showFollowup look up buttons and views
        // through it.
        this.dialog = builder.create();

        final View.OnClickListener positiveButtonClick = new View.OnClickListener() {
            public void onClick(View v) {
                // A second positive press, with a reason chosen, records the reason. If no reason
                // is chosen, the press does nothing.
                if (isShowingFollowup) {
                    if (dislikeReasonId != null) {
                        dialog.dismiss();
                        npsHelper.countDislikeReason(dislikeReasonId);
                    }
                } else {
                    // The score is counted before the branch, so a low score is recorded even if
                    // the reason step is later skipped.
                    npsHelper.countScore(currentScore);
                    if (currentScore <= NPSHelper.FOLLOWUP_SCORE_CUTOFF) {
                        showFollowup();
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        };

        final View.OnClickListener negativeButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isShowingFollowup) {
                    // In the reason step the score was already counted by the first positive
                    // press, so only the skipped reason is recorded here.
                    npsHelper.countSkippedReason();
                } else {
                    npsHelper.countSkip();
                }
            }
        };

        this.dialog.setCanceledOnTouchOutside(false);

        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Buttons exist only once the dialog is shown, so their listeners are set here;
                // replacing the View listener also stops AlertDialog's automatic dismiss, which
                // lets a low score keep the dialog open for the follow-up.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeButtonClick);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClick);

                DiscreteSlider ratingBar = (DiscreteSlider) dialog.findViewById(R.id.nps_dialog_rating_bar);

                // Without the slider, currentScore keeps its initial value of 5.
                if (ratingBar != null) {
                    ratingBar.setOnProgressChangeListener(NetPromoterDialog.this);
                }
            }
        });

        return this.dialog;
    }

    /**
     * Function to show follow up question.
     */

    private void showFollowup() {
        if (this.dialog != null) {
            ScrollView promptView = (ScrollView) this.dialog.findViewById(R.id.nps_score_prompt);
            ScrollView reasonView = (ScrollView) this.dialog.findViewById(R.id.nps_reason_prompt);
            DiscreteSlider slider = (DiscreteSlider) this.dialog.findViewById(R.id.nps_dialog_rating_bar);

            // Missing views, or a null or empty option list, end the survey by dismissing, and
            // isShowingFollowup stays false.
            if (promptView == null || reasonView == null) {
                this.dialog.dismiss();
                return;
            }

            Map<String, String> responses = this.npsHelper.getResponseOptions();

            if (responses == null || responses.size() == 0) {
                this.dialog.dismiss();
                return;
            }

            final RadioGroup responseOptions = (RadioGroup) this.dialog.findViewById(R.id.nps_followup_reasons);

            // A new map on each call. Keys are the view ids the radio group gives the buttons as
            // they are added, in the keySet iteration order of the options map.
            this.responseIds = new HashMap<>();

            if (responseOptions != null) {
                for (String id : responses.keySet()) {
                    RadioButton responseOption = new RadioButton(this.mApplication.getBaseContext());
                    responseOption.setText(responses.get(id));
                    responseOptions.addView(responseOption);

                    this.responseIds.put(responseOption.getId(), id);
                }

                responseOptions.setOnCheckedChangeListener(this);

                // The slider is hidden too, so the score counted on the first press can no longer
                // change.
                promptView.setVisibility(View.GONE);
                slider.setVisibility(View.GONE);
                reasonView.setVisibility(View.VISIBLE);
                this.isShowingFollowup = true;
            } else {
                this.dialog.dismiss();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        initCommonProps();
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        initCommonProps();
        super.onResume();
    }

    /**
     * Slider listener.
     *
     * @param seekBar - Seekbar object
     * @param progress - Progress
     * @param fromUser - True if progress changed by user
     */

    @Override
    public void onProgressChanged(DiscreteSlider seekBar, int progress, boolean fromUser) {
        this.currentScore = progress;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSlider seekBar) {
        // Do nothing.
    }

    @Override
    public void onStopTrackingTouch(DiscreteSlider seekBar) {
        // Do nothing.
    }

    /**
     * Radio Group listener.
     *
     * @param group - Radio Group object
     * @param checkedId - Checked id
     */

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked id that is not in the map gives null, which makes the next positive press do
        // nothing.
        this.dislikeReasonId = responseIds.get(checkedId);
    }
}
