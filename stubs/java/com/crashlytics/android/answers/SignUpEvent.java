// Stand-in for com.crashlytics.android.answers.SignUpEvent (Answers is not served at a version that
// fits). Records and sends nothing.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
