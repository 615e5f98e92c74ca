// Stand-in for com.google.android.gms.appindexing.AppIndex of Play services app indexing (not
// served at a version that fits).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API");
}
