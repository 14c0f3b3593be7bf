/*
 * Describes one start page banner image by its source string and a size class string. Jackson
 * fills the public fields from the src and sizeClass keys and ignores any other keys. Nothing in
 * this class checks that sizeClass matches one of the constants.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

// "sizeClass" is one of the predefined size classes (see constants below).

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerImage {
    @JsonProperty("src")
    public String source = null;
    @JsonProperty("sizeClass")
    public String sizeClass = null;

    public static final String PHONE_PORTRAIT     = "phone-portrait";
    public static final String PHONE_LANDSCAPE    = "phone-landscape";
    public static final String TABLET_PORTRAIT    = "tablet-portrait";
    public static final String TABLET_LANDSCAPE   = "tablet-landscape";
}
