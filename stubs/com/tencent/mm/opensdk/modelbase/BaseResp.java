// Stand-in for the WeChat open SDK (needs the WeChat app, not available here); see openapi/WXAPIFactory.java.
// A response handed back by WeChat (through IWXAPI.handleIntent to IWXAPIEventHandler.onResp).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** One of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}
