// Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject of the old WeChat SDK (not served).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
