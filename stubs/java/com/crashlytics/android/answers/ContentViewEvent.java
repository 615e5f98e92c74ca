// Stand-in for com.crashlytics.android.answers.ContentViewEvent (Answers is not served at a version
// that fits). Records and sends nothing.
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent putContentId(String id) {
        return put("contentId", id);
    }

    public ContentViewEvent putContentName(String name) {
        return put("contentName", name);
    }

    public ContentViewEvent putContentType(String type) {
        return put("contentType", type);
    }
}
