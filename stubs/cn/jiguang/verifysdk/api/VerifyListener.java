// Stand-in for the JVerification (JiGuang one-click login) SDK, which is not served here:
// result of JVerificationInterface.loginAuth (6000 = success, content is the login token).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
