// Stand-in for com.google.android.gms.common.api.Api of Play services base (not served at a version
// that fits): names a service that a GoogleApiClient uses.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
