/*
 * Enumerates traffic sources, each paired with a short code string. The codes differ from the
 * constant names (GMAIL is "GML"), so use getTrafficCode wherever the code is needed.
 */
package com.alrarel.app.constants;

public enum TrafficCodes {
    FACEBOOK("FBOOK"),
    GMAIL("GML"),
    MOMO("MOMO"),
    NATIVE_EMAIL("NEML"),
    OTHER("OTHR"),
    QQ("QQ"),
    RENREN("RNRN"),
    SHAREIT("SRIT"),
    TWITTER("TWTT"),
    WECHAT("WCHT"),
    WEIBO("WEIBO"),
    WHATSAPP("WAPP"),
    YAHOO_MAIL("YHM");

    String trafficCode;

    private TrafficCodes(String trafficCode) {
        this.trafficCode = trafficCode;
    }

    public String getTrafficCode() {
        return this.trafficCode;
    }
}
