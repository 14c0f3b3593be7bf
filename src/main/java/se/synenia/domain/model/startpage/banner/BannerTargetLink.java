/*
 * Banner target for the JSON type "link". Its "data" object holds a URL, and data stays null when
 * that object is absent. Its target name is "login".
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetLink extends BannerTarget {

    public final static String componentName = "link";

    @JsonProperty("data")
    public BannerTargetLinkData data = null;

    @Override
    public String getTargetName() {
        return "login";
    }
}
