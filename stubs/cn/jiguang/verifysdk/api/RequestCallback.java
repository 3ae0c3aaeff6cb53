// Stand-in for the JVerification (JiGuang one-click login) SDK, which is not served here:
// the callback the app passes to init and dismissLoginAuthActivity.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T content);
}
