// Stand-in, under the name the app uses, for the Answers kit of Crashlytics (event analytics; not
// served at a version that fits). Records and sends nothing.
package com.a.a.a;

import com.crashlytics.android.answers.AnswersEvent;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class EventLogger extends Kit {

    /** The instance Fabric was started with, or null before that. */
    public static EventLogger getInstance() {
        return Fabric.getKit(EventLogger.class);
    }

    public void logEvent(AnswersEvent<?> event) {
    }
}
