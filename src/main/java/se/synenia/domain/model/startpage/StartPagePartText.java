/*
 * Text block component whose header, body and colours come from the JSON params; it reports no
 * issues or titles.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartText extends StartPagePart {

    @JsonProperty("params")
    public TextStartPageComponentParams params = null;

    static protected final String COMPONENT_NAME = "text";
}
