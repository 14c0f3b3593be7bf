package com.velrotor.reader.model.content;

/**
 * The super title, title and sub title of an article, as the issue content lists them.
 */
public class Titles {

    /**
     * Each part starts as "", so a getter gives null only after a setter was given null.
     */
    private String superTitle = "";

    private String title = "";

    private String subTitle = "";

    public String getSuperTitle() {
        return superTitle;
    }

    public void setSuperTitle(String superTitle) {
        this.superTitle = superTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
