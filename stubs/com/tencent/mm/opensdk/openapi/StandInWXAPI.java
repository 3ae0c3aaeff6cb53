// Stand-in for the WeChat open SDK (needs the WeChat app, not available here): the IWXAPI that
// WXAPIFactory returns. Behaviour is described in WXAPIFactory.java.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Unlike the real SDK, which hands requests to the installed WeChat app, this answers sign-in by
 * starting the app's own WXEntryActivity with wx_standin.* extras that only handleIntent decodes,
 * and reports a share as sent while sending nothing.
 */
final class StandInWXAPI implements IWXAPI {

    static final String EXTRA_COMMAND = "wx_standin.command";
    static final String EXTRA_ERR_CODE = "wx_standin.err_code";
    static final String EXTRA_ERR_STR = "wx_standin.err_str";
    static final String EXTRA_TRANSACTION = "wx_standin.transaction";
    static final String EXTRA_AUTH_CODE = "wx_standin.auth_code";
    static final String EXTRA_AUTH_STATE = "wx_standin.auth_state";

    private static final String TAG = "WXStandIn";

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            return answerAuth((SendAuth.Req) req);
        }
        if (req instanceof SendMessageToWX.Req) {
            return true;
        }
        return false;
    }

    private boolean answerAuth(SendAuth.Req req) {
        if (context == null) return false;
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_SENDAUTH);
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.putExtra(EXTRA_AUTH_CODE, deviceAccount());
        intent.putExtra(EXTRA_AUTH_STATE, req.state);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start " + intent.getComponent(), e);
            return false;
        }
    }

    /** The code naming this device's WeChat account: made once, then the same at every sign-in. */
    private String deviceAccount() {
        SharedPreferences prefs = context.getSharedPreferences("wx_standin", Context.MODE_PRIVATE);
        String code = prefs.getString("account", null);
        if (code == null) {
            // Unlike WeChat, which gives a fresh one-time code for each sign-in, this code is kept
            // in the wx_standin preferences and reused.
            code = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("account", code).apply();
        }
        return code;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) return false;
        int command = intent.getIntExtra(EXTRA_COMMAND, 0);
        BaseResp resp;
        if (command == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
            resp = auth;
        } else if (command == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        if (handler != null) {
            handler.onResp(resp);
        }
        return true;
    }
}
