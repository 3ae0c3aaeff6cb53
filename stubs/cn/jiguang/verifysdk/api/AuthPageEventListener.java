// Stand-in for the JVerification (JiGuang one-click login) SDK, which is not served here:
// listener for auth page events (the app reads 6 = privacy box ticked, 7 = unticked).
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String event);
}
