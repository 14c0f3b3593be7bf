/*
 * Settings for a title group component, all read from JSON: spacing values, raw group type names
 * and two nested component references.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import se.synenia.domain.model.TitleGroup;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TitleGroupStartPageComponentParams {
    @JsonProperty("internal_spacing")
    public int internalSpacing = 0;

    @JsonProperty("external_spacing")
    public int externalSpacing = 0;

    /**
     * Holds the raw strings as received; getGroupTypes converts them on demand.
     */
    @JsonProperty("group_types")
    public List<String> _groupTypes = new ArrayList<>();

    @JsonProperty("primary_component")
    public ComponentHolder primaryComponent = null;

    @JsonProperty("secondary_component")
    public ComponentHolder secondaryComponent = null;

    /**
     * Builds a new list on each call, converting each raw name in order with GroupType.fromString.
     * An empty raw list gives an empty result.
     */
    public List<TitleGroup.GroupType> getGroupTypes() {
        List<TitleGroup.GroupType> result = new ArrayList<>();
        for (String rawType : this._groupTypes) {
            result.add(TitleGroup.GroupType.fromString(rawType));
        }
        return result;
    }
}
