// Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the old WeChat SDK (not served).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /** 0 = chat, 1 = timeline. */
        public int scene;
    }
}
