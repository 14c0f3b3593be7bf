/*
 * Describes one replica page read from JSON: its number, width and height, its boxes, its media
 * list and its position within a spread.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplicaPage implements Serializable {

    @JsonProperty("page_no") private int pageNumber;
    @JsonProperty("width") private double width;
    @JsonProperty("height") private double height;
    @JsonProperty("boxes") private List<ReplicaPageBoxTO> boxes;
    @JsonProperty("media") private List<Media> media;
    @JsonProperty("spread_pos") private int spreadPosition;

    public ReplicaPage() {

    }

    public List<ReplicaPageBoxTO> getBoxes() {
        // Returns a new list each call, so changes by the caller do not reach the stored boxes.
        return new ArrayList<>(boxes);
    }

    public double getHeight() {
        return height;
    }

    /**
     * The first media entry is taken as the page image; an empty list gives null.
     */
    public Media getImageMedia() {
        if (media.size() > 0) {
            return media.get(0);
        }
        return null;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getSpreadPosition() {
        return spreadPosition;
    }

    public double getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "ReplicaPage " + pageNumber;
    }
}
