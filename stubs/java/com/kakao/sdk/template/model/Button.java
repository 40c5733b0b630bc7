// Stand-in for the Kakao SDK's template Button (not served; a titled link under a shared feed).
package com.kakao.sdk.template.model;

public class Button {
    private final String title;
    private final Link link;

    public Button(String title, Link link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public Link getLink() {
        return link;
    }
}
