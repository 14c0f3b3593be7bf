/*
 * Holds the parameters of one start-page banner, which Jackson parses from JSON: a list of images,
 * a target chosen by the banner's "type" field, and an alt text. Instances cannot be changed after
 * construction and compare by value.
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

import se.synenia.domain.model.startpage.BannerImage;

/**
 * Unknown JSON fields are skipped, so extra fields in the payload do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerParams {

    private static final String JSON_IMAGES = "images";
    private static final String JSON_TARGET = "target";
    private static final String JSON_IMAGE_ALT_TEXT = "image_alt_text";

    @JsonProperty(JSON_IMAGES)
    public final List<BannerImage> images;
    @JsonProperty(JSON_TARGET)
    public final BannerTarget target;
    @JsonProperty(JSON_IMAGE_ALT_TEXT)
    public final String altText;

    /**
     * Jackson builds instances through this constructor. A field missing from the JSON arrives as
     * null, so any of the three values may be null.
     */
    @JsonCreator
    public BannerParams(@JsonProperty(JSON_IMAGES) List<BannerImage> images,
                        @JsonProperty(JSON_TARGET) BannerTarget target,
                        @JsonProperty(JSON_IMAGE_ALT_TEXT) String altText) {
        this.images = images;
        this.target = target;
        this.altText = altText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of the getClass check, an instance of a subclass never equals a BannerParams.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BannerParams bannerParams = (BannerParams) o;
        return Objects.equals(images, bannerParams.images) && Objects.equals(target, bannerParams.target) &&
                Objects.equals(altText, bannerParams.altText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(images, target, altText);
    }

    @Override
    public String toString() {
        return "BannerParams{" +
                "images=" + images +
                ", target=" + target +
                ", altText='" + altText + '\'' +
                '}';
    }
}
