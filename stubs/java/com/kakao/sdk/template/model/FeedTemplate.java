// Stand-in for the Kakao SDK's FeedTemplate (not served; a feed message of content and buttons).
package com.kakao.sdk.template.model;

import java.util.List;

public class FeedTemplate {
    private final Content content;
    private final List<Button> buttons;

    /** The item content and social parts are not used by the app, which passes null for both. */
    public FeedTemplate(Content content, Object itemContent, Object social, List<Button> buttons) {
        // Item content and social are dropped here, unlike the SDK's template.
        this.content = content;
        this.buttons = buttons;
    }

    public Content getContent() {
        return content;
    }

    public List<Button> getButtons() {
        return buttons;
    }
}
