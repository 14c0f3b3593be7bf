/*
 * Fallback target that Jackson creates when the type is missing or not listed. It carries no data
 * and names itself "gone".
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetGone extends BannerTarget {

    public final static String componentName = "gone";

    @Override
    public String getTargetName() {
        return "gone";
    }
}
