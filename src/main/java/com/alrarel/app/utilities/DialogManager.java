/*
 * Keeps track of dialog fragments shown through it, keyed by simple class name, and uses a fixed
 * rank list to decide whether a new dialog may appear. The four public show methods differ only in
 * the modal and transaction flags they pass to one private showDialog, which checks the activity,
 * dismisses lower-ranked active dialogs, records the new one and shows it, counting each outcome
 * through the client. A map entry keeps blocking equal or lower ranks until clearDialog or
 * clearDialogs removes it.
 */
package com.alrarel.app.utilities;

import android.app.Activity;
import android.view.WindowManager;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.dialogs.AdTrackingEncouragementDialog;
import com.alrarel.app.dialogs.BaseAlraRelDialogFragment;
import com.alrarel.app.dialogs.ChangePrimaryEmailDialog;
import com.alrarel.app.dialogs.ConfirmEmailDialog;
import com.alrarel.app.dialogs.CpeUninstallDialog;
import com.alrarel.app.dialogs.NARShareDialog;
import com.alrarel.app.dialogs.OfferNotAvailableDialog;
import com.alrarel.app.dialogs.OperatorDialog;
import com.alrarel.app.dialogs.OptInConsentDialog;
import com.alrarel.app.dialogs.ReviewPromptDialog;
import com.alrarel.app.dialogs.SelectLanguageDialog;
import com.alrarel.app.dialogs.ShuttingDownDialog;
import com.alrarel.app.dialogs.SocialShareDialog;
import com.alrarel.app.dialogs.UpdateKrakenDialog;
import com.alrarel.app.dialogs.UsageAccessDialog;
import com.alrarel.app.dialogs.sendtoplaystore.SendToPlayStoreDialog;
import com.alrarel.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DialogManager {

    public static String TAG = DialogManager.class.getSimpleName();

    protected Client client;
    /**
     * Earlier entries outrank later ones. Each entry, TAG constant or plain string, ranks a dialog
     * only if it equals that fragment's simple class name.
     */
    private String[] dialogPriority = {
            SendToPlayStoreDialog.TAG, OfferNotAvailableDialog.TAG, "AddPhoneDialog", AdTrackingEncouragementDialog.TAG,
            ChangePrimaryEmailDialog.TAG, ConfirmEmailDialog.TAG, CpeUninstallDialog.TAG,
            NARShareDialog.TAG, OperatorDialog.TAG, OptInConsentDialog.TAG, ReviewPromptDialog.TAG,
            SelectLanguageDialog.TAG, "SetOperatorDialog", SocialShareDialog.TAG, ShuttingDownDialog.TAG, UpdateKrakenDialog.TAG, UsageAccessDialog.TAG
    };
    private AlraRelApplication alraRelApplication;


    /**
     * One entry per simple class name; a second dialog of the same class replaces the first on
     * put.
     */
    private HashMap<String, BaseAlraRelDialogFragment> dialogs = new HashMap<String, BaseAlraRelDialogFragment>();

    public DialogManager(AlraRelApplication application) {
        alraRelApplication = application;
        this.client = alraRelApplication.getAlraRelClient();
    }

    public String getString(int id) {
        return alraRelApplication.getString(id);
    }

    /**
     * Valid only when non-null, implementing DialogDisplayer and reporting itself valid; otherwise
     * a state-invalid count is made and nothing is shown.
     */
    private boolean activityValidForDialog(Activity activity) {
        return activity != null && DialogDisplayer.class.isAssignableFrom(activity.getClass())
                && ((DialogDisplayer) activity).isValidForDialog();
    }

    public void showDialog(Activity activity, BaseAlraRelDialogFragment dialogFragment) {
        showDialog(activity, dialogFragment, false, true);
    }

    public void showDialogWithoutTransaction(Activity activity, BaseAlraRelDialogFragment dialogFragment) {
        showDialog(activity, dialogFragment, false, false);
    }

    public void showModalDialog(Activity activity, BaseAlraRelDialogFragment dialogFragment) {
        showDialog(activity, dialogFragment, true, true);
    }

    public void showModalDialogWithoutTransaction(Activity activity, BaseAlraRelDialogFragment dialogFragment) {
        showDialog(activity, dialogFragment, true, false);
    }

    private void showDialog(Activity activity, BaseAlraRelDialogFragment dialogFragment, boolean modal, boolean transaction) {
        if (activity != null) {
            final String dialogName = dialogFragment.getClass().getSimpleName();
            final String activityName = activity.getClass().getSimpleName();
            AlraRelApplication.logToCrashlytics("Opening Dialog: " + "'" + dialogName + "'" + " from Activity " + "'" + activityName + "'");
            if (activityValidForDialog(activity)) {
                List<String> prioritizedDialogNames = new ArrayList<String>(Arrays.asList(dialogPriority));
                if (!prioritizedDialogNames.contains(dialogName)) {
                    client.count(getString(R.string.k2_dialog_manager), getString(R.string.k3_dialog_not_prioritized), activityName, dialogName);
                }
                // The list is reversed, so the counter starts at the lowest rank. Until the
                // requested name is met, myIndex stays MAX_VALUE and active dialogs are dismissed;
                // from it on, any active one ends the call. Example: with UsageAccessDialog (1)
                // active, requesting OfferNotAvailableDialog (16) dismisses it and shows the new
                // one; the reverse returns at 16. An unlisted name dismisses every active listed
                // dialog and is shown.
                int priority = 0;
                int myIndex = Integer.MAX_VALUE;
                Collections.reverse(prioritizedDialogNames);
                for (String d : prioritizedDialogNames) {
                    priority++;
                    BaseAlraRelDialogFragment activeDialog = this.dialogs.get(d);
                    if (dialogName.equals(d)) {
                        myIndex = priority;
                        if (activeDialog != null) {
                            dialogFragment = activeDialog;
                        }
                    }
                    // An equal or higher priority dialog is already active, so nothing is shown
                    if (priority >= myIndex && activeDialog != null) {
                        return;
                    }
                    if (activeDialog != null) {
                        activeDialog.dismissAllowingStateLoss();
                    }
                }
                // Recorded before showing, so the entry exists even if showDialog throws.
                this.dialogs.put(dialogName, dialogFragment);
                try {
                    dialogFragment.showDialog(modal, transaction, activity, dialogName);
                    client.count(getString(R.string.k2_dialog_manager), getString(R.string.k3_dialog_shown), activityName, dialogName);
                } catch (RuntimeException re) {
                    Throwable rootCause = re.getCause();
                    if (rootCause != null && rootCause instanceof WindowManager.BadTokenException) {
                        client.count(getString(R.string.k2_dialog_manager), getString(R.string.k3_dialog_bad_token_exception), activityName, dialogName);
                        dialogFragment.dismiss();
                    } else {
                        throw re;
                    }
                }
            } else {
                client.count(getString(R.string.k2_dialog_manager), getString(R.string.k3_dialog_state_invalid), activityName, dialogName);
            }
        }
    }

    /**
     * A live view of the map's values, so later show or clear calls change what the caller holds.
     */
    public Collection<BaseAlraRelDialogFragment> getActiveDialogs() {
        return dialogs.values();
    }

    public void clearDialogs() {
        for (BaseAlraRelDialogFragment dialog: dialogs.values()) {
            dialog.setShown(false);
            dialog.dismiss();
        }
        dialogs.clear();
    }

    /**
     * Only forgets the entry; the dialog is not dismissed here.
     */
    public void clearDialog(BaseAlraRelDialogFragment dialog) {
        String dialogClassName = dialog.getClass().getSimpleName();
        dialogs.remove(dialogClassName);
    }

    public BaseAlraRelDialogFragment getActiveDialog(String dialogClassName) {
        return dialogs.containsKey(dialogClassName) ? dialogs.get(dialogClassName) : null;
    }

}
