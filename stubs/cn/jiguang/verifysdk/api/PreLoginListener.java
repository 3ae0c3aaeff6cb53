// Stand-in for the JVerification (JiGuang one-click login) SDK, which is not served here:
// result of JVerificationInterface.preLogin (7000 = a phone number is available).
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
