/*
 * Holds three static constants set when the class loads: a and b both take xm.b, and c is a new
 * yb.
 */
package com.google.android.gms.a;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.xm;
import com.google.android.gms.internal.yb;

public final class a_2 {
    public static final Api<Api.ApiOptions.NoOptions> a = xm.b;
    public static final Api<Api.ApiOptions.NoOptions> b = xm.b;
    public static final b c = new yb();
}
