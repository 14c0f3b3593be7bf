/*
 * Pairs a page with an integer position and a part label; the label starts as an empty string, not
 * null, until setPart changes it.
 */
package se.synenia.domain.model;

public class PageInfo {
    private Page page;
    private int position;
    private String part = "";

    public PageInfo(Page page, int position) {
        this.page = page;
        this.position = position;
    }

    public Page getPage() {
        return page;
    }

    public String getPart() {
        return part;
    }

    public int getPosition() {
        return position;
    }

    public void setPart(String part) {
        this.part = part;
    }
}
