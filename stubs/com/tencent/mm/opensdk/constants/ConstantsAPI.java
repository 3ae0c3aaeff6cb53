// Stand-in for the WeChat open SDK (needs the WeChat app, not available here); see openapi/WXAPIFactory.java.
// Command types returned by BaseReq.getType() / BaseResp.getType().
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
