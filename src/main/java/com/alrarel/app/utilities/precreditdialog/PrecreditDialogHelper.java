package com.alrarel.app.utilities.precreditdialog;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.Experiments;
import com.alrarel.app.dialogs.PrecreditDialog;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.ExperimentManager;
import com.alrarel.app.utilities.SharedPreferenceManager;

public class PrecreditDialogHelper extends BaseHelper {
    private final ExperimentManager experimentManager;

    public PrecreditDialogHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
        this.alraRelApplication = alraRelApplication;
        this.experimentManager = alraRelApplication.getExperimentManager();
    }

    public void notifyPrecredit(HomeActivity homeActivity) {
        if(shouldShowDialog()) {
            PrecreditDialog precreditDialog = new PrecreditDialog();
            alraRelApplication.getDialogManager().showDialog(homeActivity, precreditDialog);
        }
    }

    /**
     * All three must hold: experiment variant 2, the dialog not yet acknowledged with its button,
     * and a stored amount above zero.
     */
    public boolean shouldShowDialog() {
        return experimentManager.getExperimentVariant(Experiments.PRECREDIT_ON_REGISTER) == 2
                && !sharedPreferences.getBoolean(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.precredit_on_register_dialog_seen"), false)
                && precreditAmountGreaterThan0();
    }

    /**
     * Defaults to 0 so an amount never fetched counts as not precredited, unlike the 2.00 default
     * the dialog displays.
     */
    public boolean precreditAmountGreaterThan0() {
        float amountToPrecredit = sharedPreferences.getFloat(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.precredit_on_register_amount_precredited"), 0.00f);
        return amountToPrecredit > 0.00f;
    }
}
