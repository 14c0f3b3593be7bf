/*
 * Holds one image or file reference parsed from JSON. It is identified by its checksum or, when
 * that is empty, by a fingerprint derived from its URL or thumbnail URL. The fingerprint getters
 * fill in a missing fingerprint lazily by URL-safe Base64 encoding the URL, and they store the
 * result back into the field. So getId, getThumbnailId, equals and hashCode can write to the
 * object the first time they run. getId and getThumbnailId differ only in which URL they prefer
 * once the checksum is empty.
 */
package se.synenia.domain.model;

import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Media implements Serializable {

    /**
     * Empty rather than null by default; getId treats empty like null and falls through to the
     * URLs.
     */
    @JsonProperty("checksum")
    private String checksum = "";
    @JsonProperty("url")
    private String url;
    @JsonProperty("url_fingerprint")
    private String urlFingerprint;
    @JsonProperty("thumbnail_url")
    private String thumbnailUrl;
    @JsonProperty("thumbnail_url_fingerprint")
    private String thumbnailUrlFingerprint;
    @JsonProperty("type")
    private String type;
    @JsonProperty("size")
    private long size;
    /**
     * These focus defaults (x 50, y 0) stay in place when the JSON omits focus_x or focus_y.
     */
    @JsonProperty("focus_x")
    private float focusX = 50f;
    @JsonProperty("focus_y")
    private float focusY = 0f;

    public Media() {
        this.checksum = "";
    }

    /**
     * Reads through the source's getters, so building a copy also fills in any missing
     * fingerprints on the source object.
     */
    public Media(Media media) {
        this.checksum = media.getChecksum();
        this.url = media.getUrl();
        this.urlFingerprint = media.getUrlFingerprint();
        this.thumbnailUrl = media.getThumbnailUrl();
        this.thumbnailUrlFingerprint = media.getThumbnailUrlFingerprint();
        this.type = media.getType();
        this.size = media.getSize();
    }

    public Media(String checksum, String type, long size) {
        this.checksum = checksum;
        this.type = type;
        this.size = size;
    }

    public Media(String checksum, String thumbnailUrl, String thumbnailUrlFingerprint, String url, String urlFingerprint, String type, long size) {
        this.checksum = checksum;
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailUrlFingerprint = thumbnailUrlFingerprint;
        this.url = url;
        this.urlFingerprint = urlFingerprint;
        this.type = type;
        this.size = size;
    }

    /**
     * Keeps the stored fingerprint unless it is null or empty and a non-empty URL exists; only
     * then does it derive one from the URL. With no URL and no fingerprint, the stored null or
     * empty value comes back unchanged.
     */
    private String calculateUrlFingerprint(String url, String urlFingerprint) {
        if ((urlFingerprint == null || urlFingerprint.isEmpty()) && url != null && !url.isEmpty()) {
            return toBase64(url);
        }
        return urlFingerprint;
    }

    /**
     * Uses the platform default charset for the bytes. The flags give output with no line breaks
     * that uses '-' and '_' in place of '+' and '/'.
     */
    private String toBase64(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * @return can this Media be downloaded
     */
    public boolean canBeDownloaded() {
        // True when at least one of checksum, url or thumbnailUrl is non-empty; all three null or
        // empty gives false.
        if ((this.checksum == null || this.checksum.isEmpty()) && (this.url == null || this.url.isEmpty()) && (this.thumbnailUrl == null || this.thumbnailUrl.isEmpty())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof Media)) {
            return false;
        } else {
            Media media = (Media) o;
            if (size != media.size) {
                return false;
            }
            // getId may write derived fingerprints into both objects while comparing.
            if (!getId().equals(media.getId())) {
                return false;
            }
            if (url != null) {
                if (!url.equals(media.url)) {
                    return false;
                }
            }
            if (thumbnailUrl != null) {
                if (!thumbnailUrl.equals(media.thumbnailUrl)) {
                    return false;
                }
            }
            return Objects.equals(type, media.type);
        }
    }

    public String getChecksum() {
        return checksum;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * Priority order is: a non-empty checksum, then the url fingerprint, then the thumbnailUrl
     * fingerprint, else an empty string.
     */
    public String getId() {
        if (checksum != null && !checksum.isEmpty()) {
            return checksum;
        } else if (url != null && !url.isEmpty()) {
            return getUrlFingerprint();
        } else if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            return getThumbnailUrlFingerprint();
        }
        return "";
    }

    public long getSize() {
        return size;
    }

    /**
     * Same order as getId except that the thumbnail fingerprint is preferred over the url
     * fingerprint after the checksum.
     */
    public String getThumbnailId() {
        if (checksum != null && !checksum.isEmpty()) {
            return checksum;
        } else if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            return getThumbnailUrlFingerprint();
        } else if (url != null && !url.isEmpty()) {
            return getUrlFingerprint();
        }
        return "";
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Stores the derived value in the field, so later calls return it without encoding again.
     */
    public String getThumbnailUrlFingerprint() {
        this.thumbnailUrlFingerprint = calculateUrlFingerprint(thumbnailUrl, thumbnailUrlFingerprint);
        return thumbnailUrlFingerprint;
    }

    public String getType() {
        return "image/jpeg";
    }

    public String getUrl() {
        return url;
    }

    public String getUrlFingerprint() {
        this.urlFingerprint = calculateUrlFingerprint(url, urlFingerprint);
        return urlFingerprint;
    }

    @Override
    public int hashCode() {
        int result = getId().hashCode();
        result = 31 * result + getType().hashCode();
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 1); // use 1 instead of 0 to avoid same hashCode for null and ""
        result = 31 * result + (getThumbnailUrl() != null ? getThumbnailUrl().hashCode() : 1);
        // Folds the 64-bit size into 32 bits by XOR of its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (size ^ (size >>> 32));
        return result;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "checksum: " + getChecksum() + ", type: " + getType() + ", size: "
               + Long.toString(getSize()) + "\n url: " + getUrl() + "\n thumbnailUrl: "
               + getThumbnailUrl();
    }
}
