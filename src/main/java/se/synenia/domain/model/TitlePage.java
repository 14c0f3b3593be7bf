/*
 * Holds one flag, read from the JSON key enabled, defaulting to false.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TitlePage {

    @JsonProperty("enabled")
    public boolean enabled = false;

    public TitlePage() {}
}
