package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;

import java.util.HashSet;

public class BackPressedManager {

    private AlraRelApplication alraRelApplication;
    private BaseAlraRelActionBarActivity activity;

    // Register the listeners below (usually the fragments) to listen for the back pressed button.
    private HashSet<BackPressedListener> backPressedListeners = new HashSet<>();

    public BackPressedManager(AlraRelApplication alraRelApplication){
        this.alraRelApplication = alraRelApplication;
    }

    public void setUp(BaseAlraRelActionBarActivity activity){
        this.activity = activity;
    }

    public void registerBackPressedListener(BackPressedListener backPressedListener){
        backPressedListeners.add(backPressedListener);
    }

    /**
     * User has pressed on the back button.
     * Perform appropriate action depending on current state of the application.
     *
     * Check whether all listening fragments are counting on back button press
     * Only active fragment handles back button
     */
    public void backPressed() {
        boolean isInactive = true;

        for(BackPressedListener backPressedListener : backPressedListeners){
            if (isInactive && backPressedListener.backPressed()){
                isInactive = true;
            }else{
                isInactive = false;
            }
        }

        if (isInactive) {
            // Assumes setUp has been called; activity is null otherwise.
            activity.finish();
        }
    }

    public interface BackPressedListener {
        public boolean backPressed();
    }
}
