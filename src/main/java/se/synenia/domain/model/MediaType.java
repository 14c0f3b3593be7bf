/*
 * Maps the four supported MIME type strings to constants and back; toString gives the MIME string.
 */
package se.synenia.domain.model;

public enum MediaType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    WEBP("image/webp"),
    PDF("application/pdf");

    private final String mimeType;

    MediaType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Exact, case-sensitive match: null, "image/JPEG" or a string with parameters such as
     * "image/jpeg; q=1" all return null.
     */
    public static MediaType fromMimeType(String mime) {
        if (mime == null) {
            return null;
        }
        switch (mime) {
            case "image/jpeg":
                return JPEG;
            case "image/webp":
                return WEBP;
            case "image/png":
                return PNG;
            case "application/pdf":
                return PDF;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return mimeType;
    }

}
