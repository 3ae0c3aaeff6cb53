// Stand-in for the JVerification (JiGuang one-click login) SDK, which is not served here:
// click callback of a custom view added to the auth page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
