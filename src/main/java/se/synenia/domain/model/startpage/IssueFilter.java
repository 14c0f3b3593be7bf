/*
 * Carries an issue filter read from JSON, made of an interval and an amount, and can export both
 * as a map.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueFilter {
    @JsonProperty("interval")
    public String interval = null;

    @JsonProperty("amount")
    public int amount = 0;

    /**
     * Builds a new map on each call. The amount is boxed to an Integer, and the interval is stored
     * even when it is null, which HashMap allows.
     */
    public Map<String, Object> filterMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", this.amount);
        map.put("interval", interval);
        return map;
    }

    public int getAmount() {
        return amount;
    }

    public String getInterval() {
        return interval;
    }
}
