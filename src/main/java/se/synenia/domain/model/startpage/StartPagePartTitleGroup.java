/*
 * Title group component, registered under the name "dynamic", with its params and id taken from
 * JSON. It keeps the base defaults for issues and titles.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPagePartTitleGroup extends StartPagePart {

    @JsonProperty("params")
    public TitleGroupStartPageComponentParams params = null;

    @JsonProperty("id")
    public int id;

    static protected final String COMPONENT_NAME = "dynamic";
}
