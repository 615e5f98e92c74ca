// Stand-in for com.crashlytics.android.answers.LoginEvent (Answers is not served at a version that
// fits). Records and sends nothing.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
