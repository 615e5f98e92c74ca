package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;

/**
 * This Class helps with the Post Top Up Success state,
 * kept as a flag in the shared preferences.
 */
public abstract class PostTopUpSuccessHelper extends BaseHelper {

    BaseAlraRelActionBarActivity activity;

    public PostTopUpSuccessHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }


    /**
     * Stores the activity for subclasses; nothing here clears it.
     */
    public void setUp(BaseAlraRelActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * False when the subclass key was never written.
     */
    public boolean isPostTopUpSuccess() {
        return sharedPreferences.getBoolean(getPostTopUpSuccessKey(), false);
    }

    // Each subclass stores its flag under its own key.
    abstract public String getPostTopUpSuccessKey();
}
