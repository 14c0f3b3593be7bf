/*
 * Groups title ids under a type string read from JSON and maps that string to a GroupType.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true) public class TitleGroup {

  private static final String TAG = "TitleGroup";

  public enum GroupType {
    applicationTitles, subscriptionTitles, adminUserTitles, all;

    public static GroupType fromString(String type) {
      // Any string other than the three known ones, including the default empty type, maps to all.
      switch (type) {
        case "application_titles":
          return applicationTitles;
        case "subscription_titles":
          return subscriptionTitles;
        case "adminuser_titles":
          return adminUserTitles;
        default:
          return all;
      }
    }

    /**
     * Inverse of fromString for the three named types; all gives the string all.
     */
    public static String toString(GroupType type) {
      switch (type) {
        case applicationTitles:
          return "application_titles";
        case subscriptionTitles:
          return "subscription_titles";
        case adminUserTitles:
          return "adminuser_titles";
        default:
          return "all";
      }
    }
  }

  public enum TitleType {
    main, insert, all
  }

  @JsonProperty("type") private String type = "";

  @JsonProperty("title_ids") public List<Integer> titleIds = new ArrayList<>();

  public TitleGroup() {
  }

  public GroupType getGroupType() {
    return GroupType.fromString(type);
  }

  public String getGroupTypeAsString() {
    // Returns the raw string, which can differ from the mapped type's string: an unknown type xyz
    // gives xyz here but all from getGroupType.
    return type;
  }

  public List<Integer> getTitleIds() {
    return titleIds;
  }
}
