// Stand-in for the JVerification (JiGuang one-click login) SDK, which is not served here:
// one agreement link shown on the auth page (name, url, text before, text after).
package cn.jiguang.verifysdk.api;

public class PrivacyBean {
    private final String name;
    private final String url;
    private final String before;
    private final String after;

    public PrivacyBean(String name, String url, String before, String after) {
        this.name = name;
        this.url = url;
        this.before = before;
        this.after = after;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getBefore() {
        return before;
    }

    public String getAfter() {
        return after;
    }
}
