/*
 * Holds the Android app id read from "android_app_id". It stays null when that field is absent.
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerTargetAppData {
    @JsonProperty("android_app_id")
    public String appId = null;
}
