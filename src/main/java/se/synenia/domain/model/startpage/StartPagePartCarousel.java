/*
 * Generic carousel component whose issue limit and title ids come from
 * CarouselStartPageComponentParams.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartCarousel extends StartPagePart {
    @JsonProperty("params")
    public CarouselStartPageComponentParams params = null;

    /**
     * Stays -1 until the JSON supplies an id; the map constructor leaves it at -1.
     */
    @JsonProperty("id")
    public int id = -1;

    static protected final String COMPONENT_NAME = "carousel";

    public StartPagePartCarousel() {

    }

    public StartPagePartCarousel(Map<String, Object> parameters) {
        this.params = CarouselStartPageComponentParams.fromMap(parameters);
    }

    public int getIssueLimit() {
        // An issueLimit of 0 is reported as 10. Any other value, for example 5, is returned as is.
        if (this.params.issueLimit == 0) {
            return 10;
        }
        return this.params.issueLimit;
    }

    public List<Integer> getTitleIds() {
        // A null titles list is reported as a new empty list.
        if (this.params.titles != null) {
            return this.params.titles;
        }
        return new ArrayList<>();
    }
}
