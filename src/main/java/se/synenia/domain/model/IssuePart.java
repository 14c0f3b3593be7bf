/*
 * One part of an issue, read from JSON by Jackson: part ID, name, thumbnail and links to the
 * part's first spread and first article. The link fields use -1 for unset, and the snake-case
 * setters turn a JSON 0 into -1, so a missing value and a zero look the same. Equality and hash
 * depend on the part ID alone.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IssuePart {

    @JsonProperty("id")
    private int partId = -1;

    @JsonProperty("name")
    private String name = "";

    @JsonProperty("thumbnail")
    private Media thumbnail = null;

    /**
     * All three stay -1 until a setter stores a non-zero value.
     */
    private int firstSpreadId = -1;
    private int firstArticleId = -1;
    private int firstSpreadNumber = -1;

    public IssuePart() {
    }

    public IssuePart(int partId, String name, Media thumbnail) {
        this.partId = partId;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    /**
     * Only partId is compared, so two parts with the same ID but different names or thumbnails are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IssuePart issuePart = (IssuePart) o;
        return partId == issuePart.getPartId();
    }

    @Override
    public int hashCode() {
        return partId;
    }

    @JsonGetter("first_spread_id")
    public int getFirstSpreadId() {
        return firstSpreadId;
    }

    @JsonGetter("first_article_id")
    public int getFirstArticleId() {
        return firstArticleId;
    }

    @JsonGetter("first_spread_number")
    public int getFirstSpreadNumber() {
        return firstSpreadNumber;
    }

    public String getName() {
        return name;
    }

    public int getPartId() {
        return partId;
    }

    public Media getThumbnail() {
        return thumbnail;
    }

    /**
     * True when neither the spread link nor the article link is set; the spread number is not
     * checked. For example, after setFirstSpreadId(0) and setFirstArticleId(0) both fields hold -1
     * and this returns true.
     */
    public boolean hasNoValidIdLinks() {
        return (firstSpreadId == -1 && firstArticleId == -1);
    }

    @JsonSetter("first_article_id")
    public void setFirstArticleId(int id) {
        this.firstArticleId = (id == 0) ? -1 : id;
    }

    @JsonSetter("first_spread_id")
    public void setFirstSpreadId(int id) {
        this.firstSpreadId = (id == 0) ? -1 : id;
    }

    @JsonSetter("first_spread_number")
    public void setFirstSpreadNumber(int number) {
        this.firstSpreadNumber = (number == 0) ? -1 : number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setThumbnail(Media thumbnail) {
        this.thumbnail = thumbnail;
    }
}
