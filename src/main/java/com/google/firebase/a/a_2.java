/*
 * Keeps one ds instance, given to the constructor and first passed to zzac.zzw, and declares three
 * empty nested classes.
 */
package com.google.firebase.a;

import com.google.android.gms.common.internal.zzac;
import com.google.android.gms.internal.ds;

public final class a_2
{
    private final ds a;

    public a_2(ds delegate)
    {
        zzac.zzw(delegate);
        a = delegate;
    }

    public static class c
    {

    }

    public static class b
    {

    }

    public static class a_3
    {

    }


}
