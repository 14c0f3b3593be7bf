package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The short form of an article in an issue's article list. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleInfo implements Serializable {

    @JsonProperty("id") private int id;
    @JsonProperty("headline") private String headline;
    @JsonProperty("is_navigatable") private boolean isNavigatable;
    /**
     * Kept as the raw string, so an unknown format does not fail parsing; compare it with
     * PageFormatType ids.
     */
    @JsonProperty("page_format_type") private String pageFormatType;

    public int getId() {
        return id;
    }

    public String getHeadline() {
        return headline;
    }

    public boolean getIsNavigatable() {
        return isNavigatable;
    }

    public String getPageFormatType() {
        return pageFormatType;
    }

    /** How an article page is rendered, by its id in the page_format_type field. */
    public enum PageFormatType {
        /**
         * The ids must match the strings in page_format_type exactly.
         */
        MUSTACHE_TEMPLATE("mustache_template"),
        PRENLY_DOCUMENT("prenly_document");

        public final String id;

        PageFormatType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
