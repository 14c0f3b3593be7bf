/*
 * Base type for banner targets. Jackson picks the subclass from the JSON "type" value: "issue",
 * "link", "login", "application" or "empty".
 */
package se.synenia.domain.model.startpage.banner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * If the type is missing or is any value not listed below, such as "gone", Jackson reads the
 * target as BannerTargetGone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = BannerTargetIssue.class, name = BannerTargetIssue.componentName),
        @JsonSubTypes.Type(value = BannerTargetLink.class, name = BannerTargetLink.componentName),
        @JsonSubTypes.Type(value = BannerTargetLogin.class, name = BannerTargetLogin.componentName),
        @JsonSubTypes.Type(value = BannerTargetApp.class, name = BannerTargetApp.componentName),
        @JsonSubTypes.Type(value = BannerTargetEmpty.class, name = BannerTargetEmpty.componentName),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        defaultImpl = BannerTargetGone.class,
        property = "type")
public abstract class BannerTarget {

    // Each subclass returns a fixed name, and four of them return "login".
    public abstract String getTargetName();
}
