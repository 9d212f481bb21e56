/*
 * Plain holder for an announcement: a show flag, a title and content. The announcement dialog
 * reads the title and content and tolerates a null title.
 */
package com.milero.sdk.bean;

/**
 * 公告
 */
public class AnnouncementInfo {
    private boolean show;
    private String title;
    private String content;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
