// Stand-in for the Kakao SDK's template Link (not served; the web links and app execution
// parameters of a shared item).
package com.kakao.sdk.template.model;

import java.util.Map;

public class Link {
    private final String webUrl;
    private final String mobileWebUrl;
    private final Map<String, String> androidExecutionParams;
    private final Map<String, String> iosExecutionParams;

    public Link(String webUrl, String mobileWebUrl) {
        this(webUrl, mobileWebUrl, null, null);
    }

    public Link(String webUrl, String mobileWebUrl, Map<String, String> androidExecutionParams, Map<String, String> iosExecutionParams) {
        this.webUrl = webUrl;
        this.mobileWebUrl = mobileWebUrl;
        this.androidExecutionParams = androidExecutionParams;
        this.iosExecutionParams = iosExecutionParams;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getMobileWebUrl() {
        return mobileWebUrl;
    }

    public Map<String, String> getAndroidExecutionParams() {
        return androidExecutionParams;
    }

    public Map<String, String> getIosExecutionParams() {
        return iosExecutionParams;
    }
}
