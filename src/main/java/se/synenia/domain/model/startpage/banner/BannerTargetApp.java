/*
 * Banner target for the JSON type "application". It carries the app data read from the "data"
 * object.
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetApp extends BannerTarget {

    public final static String componentName = "application";

    @JsonProperty("data")
    public BannerTargetAppData data = null;

    @Override
    public String getTargetName() {
        return "login";
    }

    /**
     * Throws NullPointerException when the JSON had no "data" object, because data then stays
     * null.
     */
    public String getAppId() {
        return data.appId;
    }
}
