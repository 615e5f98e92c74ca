/*
 * Step screen where the user types the verification code sent to a phone number. initViews binds
 * the widgets, attaches a ResendClickListener to the resend button and sets the default labels.
 * setPhoneNumber then stores the number that the listener reads and rewrites the subtext with it.
 * fillCode, clearCode and getCode work on the code input, and startCountdown blocks resending for
 * thirty seconds until the timer ends or the fragment is destroyed.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.core.FormatUtils;

public class ConfirmPhoneFragment extends BaseStepFragment {
    protected EditText codeInput;
    protected TextView subtext;
    protected TextView heading;
    protected TextView resendLabel;
    protected TextView resendButton;
    /**
     * Package-private so ResendClickListener can read it; a resend tap does nothing while it is
     * null.
     */
    String phoneNumber = null;

    @Override
    public void initViews(View view, Bundle arguments) {
        initViewReferences(view);
        setupResendButton();

        // Sets the generic subtext, so setPhoneNumber has to run after this for the number to stay
        // on screen.
        applyLabels();
    }

    private void initViewReferences(View view) {
        subtext = (TextView) view.findViewById(R.id.login_phone_confirmation_subtext);
        resendButton = (TextView) view.findViewById(R.id.login_phone_confirmation_resend_button);
        codeInput = (EditText) view.findViewById(R.id.login_phone_confirmation_input);
        heading = (TextView) view.findViewById(R.id.login_phone_confirmation_heading);
        resendLabel = (TextView) view.findViewById(R.id.login_phone_confirmation_resend_label);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ewallet_fragment_confirm_phone_number;
    }

    public int getTitleResId() {
        return R.string.confirm;
    }

    @Override
    public Step getStep() {
        return Step.CONFIRM_NUMBER;
    }

    private void setupResendButton() {
        resendButton.setOnClickListener(new ResendClickListener(this));
    }



    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        Context context = getContext();

        if (context != null)
            subtext.setText(context.getString(R.string.enter_verification_code_sent_to_s, FormatUtils.formatPhoneNumber(context, phoneNumber)));
    }

    public void fillCode(String code) {
        if (codeInput != null) {
            codeInput.setText(code);
            // Runs only when the views exist, and after the text is written, so the host sees the
            // filled input.
            notifyStepChanged();
        }
    }

    public void clearCode() {
        if (codeInput != null) {
            codeInput.setText("");
        }
    }

    /**
     * Returns null before the views are bound; otherwise the input's current text, which may be
     * empty.
     */
    public String getCode() {
        String code = null;

        if (codeInput != null) {
            Editable editable = codeInput.getText();
            if (editable != null) {
                code = editable.toString();
            }
        }

        return code;
    }

    public void applyLabels() {
        Context context = getContext();

        if (context != null) {
            heading.setText(context.getString(R.string.enter_your_code));
            subtext.setText(context.getString(R.string.enter_verification_code));
            codeInput.setHint(context.getString(R.string.conf_code_edit_text_hint));
            resendLabel.setText(context.getString(R.string.didnt_receive_code));
            resendButton.setText(context.getString(R.string.resend_code));
        }
    }

    /**
     * Keeps the resend button off for 30 seconds after a code was sent, showing the seconds left.
     */
    public void startCountdown() {
        if (resendButton == null) {
            return;
        }
        // Cancelling a running timer first keeps two timers from updating the same button.
        if (countdown != null) {
            countdown.cancel();
        }
        resendButton.setEnabled(false);
        countdown = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left, so 29500 ms remaining shows as 29.
                resendButton.setText(resendButton.getContext().getString(R.string.ewallet_resend_code_in, (int) (millisUntilFinished / 1000L)));
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText(R.string.resend_code);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no tick or finish callback touches the button after the fragment is
        // gone.
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
        super.onDestroy();
    }

    private CountDownTimer countdown;
}
