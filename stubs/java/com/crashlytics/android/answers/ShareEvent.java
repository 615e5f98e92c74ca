// Stand-in for com.crashlytics.android.answers.ShareEvent (Answers is not served at a version that
// fits). Records and sends nothing.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {
    public ShareEvent putMethod(String method) {
        return put("method", method);
    }

    public ShareEvent putContentId(String id) {
        return put("contentId", id);
    }

    public ShareEvent putContentType(String type) {
        return put("contentType", type);
    }
}
