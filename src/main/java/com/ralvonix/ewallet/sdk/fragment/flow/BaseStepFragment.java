/*
 * Base for the wizard-step fragments. onCreateView inflates the layout named by getLayoutId and
 * passes the view and the fragment arguments to initViews, where subclasses bind their widgets.
 * notifyStepChanged forwards the subclass's getStep value to the host context when that context
 * implements StepSelectedListener. showMessage shows a long toast from any thread.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralvonix.ewallet.sdk.helper.ThreadUtils;

/**
 * Base class for steps in a wizard flow.
 */

abstract public class BaseStepFragment extends Fragment {
    public enum Step {
        ENTER_NUMBER,
        CONFIRM_NUMBER,
        SELECT_OPERATOR,
        ENTER_DEMO_DATA
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(getLayoutId(), container, false);
        initViews(view, getArguments());
        return view;
    }

    public abstract int getLayoutId();
    public abstract Step getStep();
    public abstract void initViews(View view, Bundle arguments);

    protected void notifyStepChanged() {
        // The host gets the event only if its class implements StepSelectedListener; otherwise
        // nothing happens.
        if (StepSelectedListener.class.isAssignableFrom(getContext().getClass())) {
            ((StepSelectedListener)getContext()).onStepSelected(getStep());
        }
    }

    protected void showMessage(int resId) {
        // On the main thread the toast shows at once. Elsewhere a ShowMessageRunnable reruns this
        // method on the UI thread, and a fragment without an activity drops the message.
        if (ThreadUtils.isMainThread()) {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
            }
        }
        else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ShowMessageRunnable(this, resId));
            }
        }
    }

    public interface StepSelectedListener {
        void onStepSelected(Step step);
    }
}
