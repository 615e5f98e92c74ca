// Stand-in for com.crashlytics.android.answers.CustomEvent (Answers is not served at a version that
// fits). Records and sends nothing.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
