/*
 * Article list component that holds ArticlesParams and reports its title ids from them.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartArticles extends StartPagePart {

    @JsonProperty("params")
    public ArticlesParams params = null;

    @JsonProperty("id")
    public int id;

    static protected final String COMPONENT_NAME = "articles";

    /**
     * Used by Jackson, which then fills params and id from the JSON.
     */
    public StartPagePartArticles() {
    }

    /**
     * A part built from a property map gets id -1, with params parsed from that same map.
     */
    public StartPagePartArticles(Map<String, Object> parameters) {
        this.id = -1;
        this.params = ArticlesParams.fromMap(parameters);
    }

    /**
     * Returns whatever ArticlesParams.getTitles yields, without substituting an empty list.
     */
    public List<Integer> getTitleIds() {
        return this.params.getTitles();
    }
}
