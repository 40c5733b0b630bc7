// Stand-in for the Kakao SDK's WebSharerClient (not served; makes the web sharer address that
// carries a template as JSON).
package com.kakao.sdk.share;

import android.net.Uri;

import com.google.gson.Gson;
import com.kakao.sdk.template.model.FeedTemplate;

public class WebSharerClient {
    private static final WebSharerClient INSTANCE = new WebSharerClient();

    private WebSharerClient() {
    }

    public static WebSharerClient getInstance() {
        return INSTANCE;
    }

    public Uri makeDefaultUrl(FeedTemplate template) {
        return withTemplate("https://sharer.kakao.com/picker/link", template);
    }

    static Uri withTemplate(String base, FeedTemplate template) {
        return Uri.parse(base).buildUpon()
                .appendQueryParameter("template_json", new Gson().toJson(template))
                .build();
    }
}
