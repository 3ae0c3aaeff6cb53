// Stand-in for the JVerification (JiGuang one-click login) SDK, which is not served here.
// A plain sign-in service that needs no operator network: the device's own phone number
// (TelephonyManager.getLine1Number() of the given context) is what one-click login "verifies".
//   init                       -> callback 8000, isInitSuccess() becomes true
//   checkVerifyEnable          -> always true
//   preLogin                   -> 7000 when the device has a number, else 7001 (app opens the phone-login screen)
//   loginAuth                  -> 6000 with token "phone:<number>" and operator name; 6006 when there is no number
//                                 (the app then opens the phone-login screen). No auth page is shown.
//   dismissLoginAuthActivity   -> callback 0
// All callbacks are posted to the main looper, as an asynchronous SDK would deliver them.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

public final class JVerificationInterface {

    public static final int CODE_INIT_OK = 8000;
    public static final int CODE_PRELOGIN_OK = 7000;
    public static final int CODE_PRELOGIN_NO_NUMBER = 7001;
    public static final int CODE_LOGIN_OK = 6000;
    public static final int CODE_LOGIN_NO_NUMBER = 6006;
    public static final int CODE_DISMISSED = 0;

    /** Prefix of the login token; the backend stand-in reads the phone number after it. */
    public static final String TOKEN_PREFIX = "phone:";

    private static volatile boolean initSuccess;
    private static volatile JVerifyUIConfig uiConfig;

    private JVerificationInterface() {
    }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initSuccess = true;
        if (callback != null) {
            post(() -> callback.onResult(CODE_INIT_OK, "init success"));
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        // Always true in this stub. JVerification returns false when the device or its network
        // cannot do one-click login, for example with no SIM or no mobile data.
        return true;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        String number = phoneNumber(context);
        if (listener == null) return;
        if (number.isEmpty()) {
            post(() -> listener.onResult(CODE_PRELOGIN_NO_NUMBER, "no phone number on this device"));
        } else {
            post(() -> listener.onResult(CODE_PRELOGIN_OK, "prelogin success"));
        }
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    /** The config last given to setCustomUIWithConfig (null if none). */
    public static JVerifyUIConfig getCustomUIConfig() {
        return uiConfig;
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        String number = phoneNumber(context);
        String operator = operatorName(context);
        if (listener == null) return;
        if (number.isEmpty()) {
            post(() -> listener.onResult(CODE_LOGIN_NO_NUMBER, "no phone number on this device", operator));
        } else {
            post(() -> listener.onResult(CODE_LOGIN_OK, TOKEN_PREFIX + number, operator));
        }
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        if (callback != null) {
            post(() -> callback.onResult(CODE_DISMISSED, "auth page dismissed"));
        }
    }

    private static TelephonyManager telephony(Context context) {
        if (context == null) return null;
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        return service instanceof TelephonyManager ? (TelephonyManager) service : null;
    }

    private static String phoneNumber(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number.trim();
        } catch (SecurityException e) {
            // no permission to read the number: same as having none
            return "";
        }
    }

    private static String operatorName(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null || name.isEmpty() ? "unknown" : name;
        } catch (SecurityException e) {
            return "unknown";
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
