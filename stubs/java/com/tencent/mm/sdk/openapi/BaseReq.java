// Stand-in for com.tencent.mm.sdk.openapi.BaseReq of the old WeChat SDK (not served).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
