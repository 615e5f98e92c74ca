// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Play services base (not served
// at a version that fits). Connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<Api<?>> apis;

    GoogleApiClient(List<Api<?>> apis) {
        this.apis = apis;
    }

    public static class Builder {
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NoOptions> api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(apis));
        }
    }
}
