// Stand-in for the JVerification (JiGuang one-click login) SDK, which is not served here:
// the auth page look. The stand-in shows no auth page, so the builder only records what it is given.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {

    /** A view added with Builder.addCustomView. */
    public static final class CustomView {
        public final View view;
        public final boolean finishFlag;
        public final JVerifyUIClickCallback callback;

        CustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            this.view = view;
            this.finishFlag = finishFlag;
            this.callback = callback;
        }
    }

    private final Map<String, Object> values;
    private final List<CustomView> customViews;

    private JVerifyUIConfig(Builder b) {
        values = Collections.unmodifiableMap(new LinkedHashMap<>(b.values));
        customViews = Collections.unmodifiableList(new ArrayList<>(b.customViews));
    }

    /** Every setter's value, keyed by the setter's name without "set" (e.g. "LogBtnText"). */
    public Map<String, Object> getValues() {
        return values;
    }

    public List<CustomView> getCustomViews() {
        return customViews;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();
        private final List<CustomView> customViews = new ArrayList<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setStatusBarColorWithNav(boolean v) { return put("StatusBarColorWithNav", v); }
        public Builder setStatusBarDarkMode(boolean v) { return put("StatusBarDarkMode", v); }
        public Builder setNavColor(int v) { return put("NavColor", v); }
        public Builder setNavText(String v) { return put("NavText", v); }
        public Builder setNavTextColor(int v) { return put("NavTextColor", v); }
        public Builder setNavReturnImgPath(String v) { return put("NavReturnImgPath", v); }
        public Builder setLogoWidth(int v) { return put("LogoWidth", v); }
        public Builder setLogoHeight(int v) { return put("LogoHeight", v); }
        public Builder setLogoOffsetY(int v) { return put("LogoOffsetY", v); }
        public Builder setNumberColor(int v) { return put("NumberColor", v); }
        public Builder setNumberSize(int v) { return put("NumberSize", v); }
        public Builder setNumFieldOffsetY(int v) { return put("NumFieldOffsetY", v); }
        public Builder setNumberTextBold(boolean v) { return put("NumberTextBold", v); }
        public Builder setLogBtnText(String v) { return put("LogBtnText", v); }
        public Builder setLogBtnTextBold(boolean v) { return put("LogBtnTextBold", v); }
        public Builder setLogBtnImgPath(String v) { return put("LogBtnImgPath", v); }
        public Builder setLogBtnOffsetY(int v) { return put("LogBtnOffsetY", v); }
        public Builder setLogBtnHeight(int v) { return put("LogBtnHeight", v); }
        public Builder setLogBtnTextSize(int v) { return put("LogBtnTextSize", v); }
        public Builder setLogBtnTextColor(int v) { return put("LogBtnTextColor", v); }

        public Builder enableHintToast(boolean enable, Toast toast) {
            put("HintToastEnabled", enable);
            return put("HintToast", toast);
        }

        public Builder setPrivacyText(String before, String after) {
            put("PrivacyTextBefore", before);
            return put("PrivacyTextAfter", after);
        }

        public Builder setPrivacyWithBookTitleMark(boolean v) { return put("PrivacyWithBookTitleMark", v); }
        public Builder setPrivacyCheckboxInCenter(boolean v) { return put("PrivacyCheckboxInCenter", v); }
        public Builder setPrivacyTextSize(int v) { return put("PrivacyTextSize", v); }
        public Builder setPrivacyTopOffsetY(int v) { return put("PrivacyTopOffsetY", v); }
        public Builder setPrivacyOffsetX(int v) { return put("PrivacyOffsetX", v); }
        public Builder setPrivacyCheckboxSize(int v) { return put("PrivacyCheckboxSize", v); }

        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> list) {
            return put("PrivacyNameAndUrlBeanList", list == null ? null : new ArrayList<>(list));
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            put("AppPrivacyBaseColor", baseColor);
            return put("AppPrivacyLinkColor", linkColor);
        }

        public Builder setUncheckedImgPath(String v) { return put("UncheckedImgPath", v); }
        public Builder setCheckedImgPath(String v) { return put("CheckedImgPath", v); }
        public Builder setSloganTextColor(int v) { return put("SloganTextColor", v); }
        public Builder setSloganOffsetY(int v) { return put("SloganOffsetY", v); }
        public Builder setSloganTextSize(int v) { return put("SloganTextSize", v); }
        public Builder setPrivacyState(boolean v) { return put("PrivacyState", v); }

        /**
         * The callback is only stored, so it is never called and finishFlag closes nothing. The
         * JVerification SDK places the view on its auth page, calls the callback on a click and
         * closes the page when finishFlag is true.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(new CustomView(view, finishFlag, callback));
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
