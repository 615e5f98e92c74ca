/*
 * Serves as a base DialogFragment that logs each lifecycle step to Crashlytics under the
 * subclass's simple class name and tracks whether its dialog is currently on screen. The shown
 * flag is set in onShow, cleared in onDismiss, and read by showDialog to avoid showing twice. On
 * dismiss, the application's DialogManager is told to clear this fragment. showDialog only acts
 * for AppCompatActivity hosts, and it can add the fragment either through show or through an
 * explicit transaction.
 */
package com.alrarel.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.utilities.DialogManager;

public class BaseAlraRelDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {
    /**
     * True from the moment the dialog is displayed until it is dismissed.
     */
    private boolean shown = false;

    /**
     * Taken from the application in onAttach, and used in onDismiss.
     */
    DialogManager dialogManager;

    @Override
    public void onAttach(Activity activity) {
        AlraRelApplication.logToCrashlytics("onAttach: " + getDialogTag());
        super.onAttach(activity);
        dialogManager = ((AlraRelApplication) activity.getApplication()).getDialogManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreate: " + getDialogTag());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlraRelApplication.logToCrashlytics("onCreateDialog: " + getDialogTag());
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Registers this fragment as the show listener so onShow can set the shown flag;
        // subclasses that skip this super call lose that tracking.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onStart() {
        AlraRelApplication.logToCrashlytics("onStart: " + getDialogTag());
        super.onStart();
    }

    @Override
    public void onResume() {
        AlraRelApplication.logToCrashlytics("onResume: " + getDialogTag());
        super.onResume();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        AlraRelApplication.logToCrashlytics("show(manager): " + getDialogTag());
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        AlraRelApplication.logToCrashlytics("show(transaction): " + getDialogTag());
        return super.show(transaction, tag);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        AlraRelApplication.logToCrashlytics("onCancel: " + getDialogTag());
        super.onCancel(dialogInterface);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AlraRelApplication.logToCrashlytics("onDismiss: " + getDialogTag());
        // Cleared before the super call so the fragment counts as not shown again even if later
        // dismissal steps fail.
        setShown(false);
        super.onDismiss(dialog);
        // Runs after the super dismissal so the manager releases this fragment once it has been
        // dismissed.
        dialogManager.clearDialog(this);
    }

    /**
     * Adds the fragment under the tag and commits, the same as show but with the transaction built
     * here.
     */
    private void showWithTransaction(FragmentManager manager,
                                     String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }


    public void showDialog(boolean modal, boolean useTransaction, Activity activity, String tag) {

        // Shows only when not already shown and the activity's class is assignable to
        // AppCompatActivity. Since shown turns true only in onShow, calls made before the dialog
        // appears are not blocked by it.
        if (!isShown() && activity != null &&
                AppCompatActivity.class.isAssignableFrom(activity.getClass())) {
            // A modal dialog is made non-cancelable, so modal true means back and outside taps do
            // not close it, and modal false allows them.
            setCancelable(!modal);
            FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
            if (useTransaction) {
                showWithTransaction(manager, tag);
            } else {
                show(manager, tag);
            }
        }
    }

    /**
     * True only while an activity is attached, is not finishing, and the fragment is added.
     */
    public boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Uses the runtime class name, so every subclass logs under its own name without overriding
     * this.
     */
    public String getDialogTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        setShown(true);
    }
}
