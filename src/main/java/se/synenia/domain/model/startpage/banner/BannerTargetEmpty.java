/*
 * Banner target for the JSON type "empty". It carries no data and names itself "empty".
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetEmpty extends BannerTarget {

    public final static String componentName = "empty";

    @Override
    public String getTargetName() {
        return "empty";
    }
}
