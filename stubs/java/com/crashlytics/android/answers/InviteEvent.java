// Stand-in for com.crashlytics.android.answers.InviteEvent (Answers is not served at a version that
// fits). Records and sends nothing.
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {
    public InviteEvent putMethod(String method) {
        return put("method", method);
    }
}
