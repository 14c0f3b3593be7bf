/*
 * Abstract base of the start page component types. Jackson picks the concrete subclass by matching
 * the "component" property against each subtype's COMPONENT_NAME, and falls back to
 * StartPagePartEmpty when that property is missing or unrecognised. fromName instead builds a part
 * from a name and a raw property map. Callers then read getIssueLimit, getIssues and getTitleIds,
 * whose defaults here (a limit of 1 and empty lists) each subtype may override.
 */
package se.synenia.domain.model.startpage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "component",
        defaultImpl = StartPagePartEmpty.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = StartPagePartArticles.class, name = StartPagePartArticles.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartLatestIssueHeader.class, name = StartPagePartLatestIssueHeader.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartSingleIssue.class, name = StartPagePartSingleIssue.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartBanner.class, name = StartPagePartBanner.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartText.class, name = StartPagePartText.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartPodcast.class, name = StartPagePartPodcast.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartCarouselLarge.class, name = StartPagePartCarouselLarge.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartCarouselMedium.class, name = StartPagePartCarouselMedium.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartCarouselSmall.class, name = StartPagePartCarouselSmall.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartCarousel.class, name = StartPagePartCarousel.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartTitleGroup.class, name = StartPagePartTitleGroup.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartHistorical.class, name = StartPagePartHistorical.COMPONENT_NAME),
    @JsonSubTypes.Type(value = StartPagePartEmpty.class, name = StartPagePartEmpty.COMPONENT_NAME)
})
public abstract class StartPagePart {
    // Maps a component name to a new part. Types that have a map constructor receive the
    // properties, while banner, text, podcasts and dynamic are built with no arguments and ignore
    // them. Any other name, including "empty", returns null, and a null name throws
    // NullPointerException from the String switch.
    public static StartPagePart fromName(String name, Map<String, Object> properties) {
        switch (name) {
            case StartPagePartArticles.COMPONENT_NAME: return new StartPagePartArticles(properties);
            case StartPagePartLatestIssueHeader.COMPONENT_NAME: return new StartPagePartLatestIssueHeader(properties);
            case StartPagePartSingleIssue.COMPONENT_NAME: return new StartPagePartSingleIssue(properties);
            case StartPagePartBanner.COMPONENT_NAME: return new StartPagePartBanner();
            case StartPagePartText.COMPONENT_NAME: return new StartPagePartText();
            case StartPagePartPodcast.COMPONENT_NAME: return new StartPagePartPodcast();
            case StartPagePartCarouselLarge.COMPONENT_NAME: return new StartPagePartCarouselLarge(properties);
            case StartPagePartCarouselMedium.COMPONENT_NAME: return new StartPagePartCarouselMedium(properties);
            case StartPagePartCarouselSmall.COMPONENT_NAME: return new StartPagePartCarouselSmall(properties);
            case StartPagePartCarousel.COMPONENT_NAME: return new StartPagePartCarousel(properties);
            case StartPagePartTitleGroup.COMPONENT_NAME: return new StartPagePartTitleGroup();
            case StartPagePartHistorical.COMPONENT_NAME: return new StartPagePartHistorical(properties);
        }
        return null;
    }

    // Default number of issues a part asks for; several carousel subtypes return 10 instead.
    public int getIssueLimit() {
        return 1;
    }

    // By default a part names no specific issue ids; each call returns a new mutable list.
    public List<String> getIssues() {
        return new ArrayList<>();
    }

    // By default a part is tied to no titles.
    public List<Integer> getTitleIds() {
        return new ArrayList<>();
    }
}
