// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the old WeChat SDK (not served): the link to the
// WeChat app. Sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private final Context context;
    private final String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Registration needs the WeChat app on the device. */
    public boolean registerApp(String appId) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return appId != null && appId.equals(this.appId);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Nothing is handed to WeChat, so no request is ever sent. */
    public boolean sendReq(BaseReq request) {
        return false;
    }
}
