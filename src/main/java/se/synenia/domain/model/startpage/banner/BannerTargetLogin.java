/*
 * Banner target for the JSON type "login". It carries no data and names itself "login".
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetLogin extends BannerTarget {

    public final static String componentName = "login";

    @Override
    public String getTargetName() {
        return "login";
    }
}
