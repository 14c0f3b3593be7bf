/*
 * Fallback component that Jackson uses for missing or unknown component names. It reads
 * carousel-style params only in order to report title ids.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartEmpty extends StartPagePart {

    @JsonProperty("params")
    public CarouselStartPageComponentParams params = null;

    static protected final String COMPONENT_NAME = "empty";

    public StartPagePartEmpty() {

    }

    /**
     * Ignores the map, so params stays null on parts built this way.
     */
    public StartPagePartEmpty(Map<String, Object> parameters) {

    }

    public List<Integer> getTitleIds() {
        // Checks params for null because the map constructor never sets it. Either a null params
        // or null titles yields a new empty list.
        if (this.params != null && this.params.titles != null) {
            return this.params.titles;
        }
        return new ArrayList<>();
    }
}
