// Stand-in for the WeChat open SDK (needs the WeChat app, not available here).
// The API it creates behaves as if WeChat were installed and the user always agreed:
//   isWXAppInstalled()  -> true;  registerApp -> true
//   sendReq(SendAuth.Req)        -> starts <context.packageName>.wxapi.WXEntryActivity with an intent
//                                   carrying the device's code (32 hex chars, made at the first
//                                   sign-in and kept: it names one WeChat account), the request's state and
//                                   transaction, errCode 0; returns true (false if the activity
//                                   cannot be started)
//   sendReq(SendMessageToWX.Req) -> share reported as done: returns true (nothing is started)
//   handleIntent(intent, handler) -> decodes that intent into a SendAuth.Resp (code, state, errCode)
//                                   and calls handler.onResp; false for an intent that carries none
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored, unlike the real factory.
        return new StandInWXAPI(context);
    }
}
