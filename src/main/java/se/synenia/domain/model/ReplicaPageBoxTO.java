/*
 * Holds one rectangular region of a replica page read from JSON. Its position and size are given
 * in percent of the page, and it carries the article, sub-article, url, scheme and public
 * reference it refers to. getRect and getRectF scale those percentages to a target size. The kind
 * is read and written as a string through setKind and getKind.
 */
package se.synenia.domain.model;

import android.graphics.Rect;
import android.graphics.RectF;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplicaPageBoxTO implements Serializable {
    /**
     * The string forms are what the kind JSON property holds.
     */
    public enum Kind { ORIGINAL("original"), TOTAL("total");
        private String name;
        private Kind(String name) { this.name = name; }
        @Override public String toString() { return name; }
    }

    @JsonProperty("left")   private double left = 0;
    @JsonProperty("top")    private double top = 0;
    @JsonProperty("width")  private double width = 0;
    @JsonProperty("height") private double height = 0;
    private Kind kind = null;
    @JsonProperty("article") private int articleId = -1;
    @JsonProperty("url")      private String url = null;
    @JsonProperty("scheme")    private String scheme = null;
    @JsonProperty("public_ref") private String publicRef = null;
    @JsonProperty("sub_article") private Integer subArticleId = null;

    public ReplicaPageBoxTO() {}

    public ReplicaPageBoxTO(double left, double top, double width, double height, Kind kind) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    public double getArea() {
        return width * height;
    }

    /**
     * Maps 0 to -1, the same value as an absent article, so callers only need to test for -1.
     */
    public int getArticleId() {
        return articleId == 0 ? -1 : articleId;
    }

    public double getHeight() {
        return height;
    }

    @JsonProperty("kind")
    public String getKind() {
        return kind.toString();
    }

    public Kind getKindEnum() {
        return kind;
    }

    public double getLeft() {
        return left;
    }

    public String getPublicRef() {
        return publicRef;
    }

    /**
     * Scales the percent edges to integer pixels, rounding each one to the nearest value by adding
     * 0.5 before truncating. Example: left 10, width 25 and destWidth 1000 give a left edge of
     * 10*0.01*1000+0.5 = 100.5, so 100. The right edge is 35*0.01*1000+0.5 = 350.5, so 350.
     */
    public Rect getRect(double destWidth, double destHeight) {
        return new Rect(
                (int)((left) * 0.01 * destWidth + 0.5),
                (int)((top) * 0.01 * destHeight + 0.5),
                (int)((left + width) * 0.01 * destWidth + 0.5),
                (int)((top + height) * 0.01 * destHeight + 0.5));
    }

    /**
     * Same scaling as getRect, but without rounding, so fractional edges are kept.
     */
    public RectF getRectF(double destWidth, double destHeight) {
        return new RectF(
                (float)((left) * 0.01 * destWidth),
                (float)((top) * 0.01 * destHeight),
                (float)((left + width) * 0.01 * destWidth),
                (float)((top + height) * 0.01 * destHeight));
    }

    public Integer getSubArticleId() {
        return subArticleId;
    }

    public double getTop() {
        return top;
    }

    public String getUrl() {
        return url;
    }

    public double getWidth() {
        return width;
    }

    /**
     * Any string other than "total" gives ORIGINAL, so unknown kinds fall back to ORIGINAL.
     */
    @JsonProperty("kind")
    public void setKind(String kind) {
        this.kind = Kind.ORIGINAL;
        if (kind.equals(Kind.TOTAL.toString())) {
            this.kind = Kind.TOTAL;
        }
    }

    public void setSubArticleId(Integer subArticleId) {
        this.subArticleId = subArticleId;
    }
}
