// Stand-in for the WeChat open SDK (needs the WeChat app, not available here); see openapi/WXAPIFactory.java.
// A request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** One of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}
