package com.smile.android.wristbanddemo.healthTip.bean;

/**
 * One health-tips article as listed: where it is (url), its picture, title, source and short
 * description, as downloaded from the article table (its uid and display type are not used).
 */
public class HtIntroductionBean {
    private String url;
    private String smallPictureUrl;
    private String title;
    private String source;
    private String description;

    public HtIntroductionBean(String uid, String url, String smallPictureUrl, String title,
                              String source, String displayType, String description) {
        this.url = url;
        this.smallPictureUrl = smallPictureUrl;
        this.title = title;
        this.source = source;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getSmallPictureUrl() {
        return smallPictureUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }
}
