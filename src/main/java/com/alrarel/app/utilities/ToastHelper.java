/*
 * Shows toast messages and errors for activities or contexts, resolving string resource ids
 * through the application. Activity-based calls first check that the activity exists and is not
 * finishing. String toasts are posted to the main thread, and a failure to post them is counted
 * through the API client.
 */
package com.alrarel.app.utilities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.client.Client;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.utils.ThreadPoolUtils;

public class ToastHelper {

    protected AlraRelApplication alraRelApplication;
    protected Client client;

    public ToastHelper(AlraRelApplication application) {
        alraRelApplication = application;
        client = application.getAlraRelClient();
    }

    private String getString(int id) {
        return alraRelApplication.getString(id);
    }

    /**
     * A null or finishing activity makes the activity-based methods do nothing.
     */
    private boolean activityValid(Activity activity) {
        return (activity != null && !activity.isFinishing());
    }

    public void showMessage(Activity activity, int msgId){
        String msg = getString(msgId);
        showMessage(activity, msg);
    }

    public void showMessage(final Activity activity, final String msg) {
        if (activityValid(activity)) {
            showMessageFromContext(activity, msg, Toast.LENGTH_LONG);
        }
    }

    public void showMessageFromContext(Context context, int msgId) {
        String msg = getString(msgId);
        showMessageFromContext(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * The toast is built inside a main-thread task; an exception thrown while posting it is
     * reported as a count with the context's class name and the exception type.
     */
    public void showMessageFromContext(final Context context, final String msg, final int toastType) {
        try {
            ThreadPoolUtils.startMainThreadTask(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, toastType).show();
                }
            });
        } catch (Exception e) {
            client.count(getString(R.string.k2_toast_error), context.getClass().getSimpleName(), e.getClass().getName());
        }

    }

    public void showError(final Activity activity, AlraRelError alraRelError) {
        showMessage(activity, alraRelError.getMessageId());
    }

    /**
     * Posts to the main thread, and that task then calls showMessage, which posts once more.
     */
    public void showError(final Activity activity) {

        ThreadPoolUtils.startMainThreadTask(new Runnable() {
            @Override
            public void run() {
                showMessage(activity, R.string.api_client_error);
            }
        });
    }

    /**
     * Unlike the other methods, this one builds the toast on the calling thread and counts any
     * exception under the from-context key.
     */
    public void showErrorFromContext(Context context) {
        try {
            String msg = getString(R.string.api_client_error);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            client.count(getString(R.string.k2_toast_error), getString(R.string.k3_toast_from_context), e.getClass().getName());
        }

    }

    // Defaults - Generic errors
    public void showGenericNoInternetToast(Activity activity) {
        showMessage(activity, R.string.nicer_failed_to_start_session_error);
    }
}
