// Stand-in for the Kakao SDK's template Content (not served; the title, image and link of a
// shared feed).
package com.kakao.sdk.template.model;

public class Content {
    private final String title;
    private final String imageUrl;
    private final Link link;

    public Content(String title, String imageUrl, Link link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Link getLink() {
        return link;
    }
}
