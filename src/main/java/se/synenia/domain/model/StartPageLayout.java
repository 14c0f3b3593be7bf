/*
 * Models a start page layout as a type string plus a list of parts read from JSON, and derives
 * from it the usable parts and the set of title ids they refer to. getTitleIds builds on getParts,
 * so both share the same filtering.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.synenia.domain.model.startpage.StartPagePart;
import se.synenia.domain.model.startpage.StartPagePartEmpty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPageLayout
{
    @JsonProperty("parts")
    private ArrayList<StartPagePart> parts;

    @JsonProperty("type")
    private String type;

    public StartPageLayout() {}


    /* Get all parts, leaving out null and empty parts. */
    public ArrayList<StartPagePart> getParts() {
        // A new list is built on each call, so callers may change it without touching the stored
        // parts; a null stored list yields an empty list.
        ArrayList<StartPagePart> filteredParts = new ArrayList<>();

        if (parts == null) {
            return filteredParts;
        }
        for (StartPagePart part : parts) {
            if (part != null && !(part instanceof StartPagePartEmpty)) {
                filteredParts.add(part);
            }
        }
        return filteredParts;
    }

    public List<Integer> getTitleIds() {
        List<StartPagePart> parts = getParts();
        // A set merges ids repeated across parts: parts with ids [1,2] and [2,3] give 1, 2 and 3
        // once each, in no fixed order.
        Set<Integer> ids = new HashSet<>();
        for (StartPagePart part : parts) {
            if (part != null) {
                ids.addAll(part.getTitleIds());
            }
        }
        List<Integer> titleIds = new ArrayList<>(ids.size());
        titleIds.addAll(ids);
        return titleIds;
    }

    public String getType() {
        return type;
    }

    public void setParts(ArrayList<StartPagePart> parts) {
        this.parts = parts;
    }

    public void setType(String type) {
        this.type = type;
    }
}
