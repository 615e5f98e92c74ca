// Stand-in, under the name the app uses, for the crash reporter's handled-exception report
// (Crashlytics.logException). Records and sends nothing.
package com.a.a;

import com.crashlytics.android.Crashlytics;

public class ExceptionLogger {
    public static void report(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
