// Stand-in for com.crashlytics.android.answers.Answers, the Answers kit of Crashlytics (event
// analytics; not served at a version that fits). Records and sends nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    /** The instance Fabric was started with, or null before that. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logInvite(InviteEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }

    public void logShare(ShareEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }
}
