// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat SDK (not served).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context, appId);
    }
}
