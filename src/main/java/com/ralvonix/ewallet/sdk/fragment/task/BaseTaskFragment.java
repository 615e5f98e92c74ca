package com.ralvonix.ewallet.sdk.fragment.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab of the wallet's main screen: its title, its layout and the set-up of that layout.
 */
public abstract class BaseTaskFragment extends Fragment {

    public abstract int getTitleRes();

    public abstract int getLayoutRes();

    public abstract void onTaskViewCreated(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onTaskViewCreated(view, savedInstanceState);
    }
}
