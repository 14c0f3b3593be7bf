/*
 * Holds one component reference read from JSON: its "component" name, which defaults to an empty
 * string, and an ordered map of "params", which is null when absent.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentHolder {
    @JsonProperty("component")
    public String name = "";

    @JsonProperty("params")
    public LinkedHashMap<String, Object> params = null;
}
