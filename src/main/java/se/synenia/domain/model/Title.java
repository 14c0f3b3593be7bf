/*
 * Models a publication title read from JSON, with display settings, sharing flags, an optional
 * thumbnail, a locale identifier and the issues added to it. One mapper shared by all titles,
 * created lazily with unknown keys allowed and Joda time support, converts whole JSON arrays to
 * lists and lists back to JSON. Boolean fields start at the defaults in their declarations, which
 * stay when the JSON omits a key. Two titles are equal when their uid matches, whatever their
 * other fields hold.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true) public class Title {
  /**
   * Created lazily by getObjectMapper and then reused by readJsonList and writeJsonList.
   */
  private static ObjectMapper sObjectMapper;
  public static final String TYPE_INSERT = "insert";
  public static final String TYPE_STANDARD = "standard";

  /**
   * Read from the uid key; it alone decides equality, the hash code and the path string.
   */
  @JsonProperty("uid") private int id;
  @JsonProperty("name") private String name;
  @JsonProperty("default_template_id") private String defaultTemplateId;
  @JsonProperty("type") private String type;
  @JsonProperty("slug") private String slug;
  @JsonProperty("description") private String description;
  @JsonProperty("sortorder") private int sortorder;
  @JsonProperty("user_searchable") private boolean userSearchable = false;
  @JsonProperty("preselected_in_archive") private boolean preselectedInArchive = true;
  @JsonProperty("preselected_in_automatic_downloads") private boolean preselectedInAutomaticDownloads = false;
  @JsonProperty("visible_in_archive") private boolean visibleInArchive = true;
  @JsonProperty("enabled_in_title_pages") private boolean enabledInTitlePages = true;
  @JsonProperty("is_user_preferred_option") private boolean isUserPreferredOption = false;
  @JsonProperty("visible_in_automatic_downloads") private boolean visibleInAutomaticDownloads = true;

  /**
   * Starts as a fresh TitleSharing so a title read from JSON without a sharing key still has one.
   */
  @JsonProperty("sharing") private TitleSharing sharing = new TitleSharing();

  @JsonProperty("thumbnail") private Media thumbnail = null;

  /**
   * Raw identifier such as sv_SE or sv-SE, read and written under the locale key through the
   * identifier getter and setter.
   */
  private String locale;

  protected ArrayList<Issue> issues = new ArrayList<>();

  public String getDefaultTemplateId() {
    return defaultTemplateId;
  }

  public String getDescription() {
    return description;
  }

  public int getId() {
    return id;
  }

  public Locale getLocale() {
    // Falls back to the JVM default locale when no identifier is set.
    if (locale == null) {
      return Locale.getDefault();
    }
    // Splits on underscore or hyphen: sv_SE gives Locale(sv, SE), while sv alone or a three-part
    // value like sv-SE-x has a length other than two and also falls back to the default.
    String[] locales = locale.split("_|-");
    if (locales.length != 2) {
      return Locale.getDefault();
    }
    return new Locale(locales[0], locales[1]);
  }

  @JsonProperty("locale") public String getLocaleIdentifier() {
    return locale;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    // The uid as decimal text, e.g. 42 gives "42".
    return Integer.toString(id);
  }

  public boolean getPreselectedInArchive() {
    return preselectedInArchive;
  }

  public boolean getPreselectedInAutomaticDownloads() {
    return preselectedInAutomaticDownloads;
  }

  public TitleSharing getSharing() {
    // Covers a null passed to the full constructor or a JSON sharing value of null; the fallback
    // is a new object on each call, so changes made to it are not kept.
    return sharing != null ? sharing : new TitleSharing();
  }

  public String getSlug() {
    return slug;
  }

  public int getSortOrder() {
    return sortorder;
  }

  /**
   * The thumbnail may be null.
   * @return The thumbnail.
   */
  public Media getThumbnail() {
    return thumbnail;
  }

  public String getType() {
    return type;
  }

  public boolean isArticleSharingAllowed() {
    // Both sharing checks read through getSharing, so they work even when the stored sharing is
    // null.
    return getSharing().getArticleSharingEnabled();
  }

  public boolean isEnabledInTitlePages() {
    return enabledInTitlePages;
  }

  public boolean isSpreadSharingAllowed() {
    return getSharing().getSpreadSharingEnabled();
  }

  public boolean isUserPreferredOption() {
    return isUserPreferredOption;
  }

  public boolean isUserSearchable() {
    return userSearchable;
  }

  public boolean isVisibleInArchive() {
    return visibleInArchive;
  }

  public boolean isVisibleInAutomaticDownloads() {
    return visibleInAutomaticDownloads;
  }

  public void setDefaultTemplateId(String defaultTemplateId) {
    this.defaultTemplateId = defaultTemplateId;
  }

  @JsonProperty("locale") public void setLocaleIdentifier(String localeIdentifier) {
    locale = localeIdentifier;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setVisibleInArchive(boolean v) {
    visibleInArchive = v;
  }

  public void setVisibleInAutomaticDownloads(boolean v) {
    visibleInAutomaticDownloads = v;
  }

  public Title() {
    super();
  }

  /**
   * Keeps the given issues list itself, so issues added later through addIssue also appear in the
   * caller's list.
   */
  public Title(ArrayList<Issue> issues, int id, String name, String locale, String defaultTemplateId, String type,
      String slug, String description, int sortorder, boolean userSearchable, boolean preselectedInArchive,
      boolean preselectedInAutomaticDownloads, boolean visibleInArchive, boolean isUserPreferredOption,
      boolean visibleInAutomaticDownloads, boolean enabledInTitlePages, Media thumbnail, TitleSharing sharing) {
    super();
    this.sharing = sharing;
    this.issues = issues;
    this.id = id;
    this.name = name;
    this.locale = locale;
    this.defaultTemplateId = defaultTemplateId;
    this.type = type;
    this.slug = slug;
    this.description = description;
    this.sortorder = sortorder;
    this.userSearchable = userSearchable;
    this.preselectedInArchive = preselectedInArchive;
    this.preselectedInAutomaticDownloads = preselectedInAutomaticDownloads;
    this.visibleInArchive = visibleInArchive;
    this.isUserPreferredOption = isUserPreferredOption;
    this.visibleInAutomaticDownloads = visibleInAutomaticDownloads;
    this.enabledInTitlePages = enabledInTitlePages;
    this.thumbnail = thumbnail;
  }

  public void addIssue(Issue issue) {
    issues.add(issue);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof Title) {
      Title other = (Title) obj;
      // Only the id is compared, matching hashCode, so titles with the same uid count as one in
      // sets and maps even if their names differ.
      return other.getId() == this.id;
    }
    return false;
  }

  @Override public int hashCode() {
    return id;
  }

  public boolean equalsById(int id) {
    return this.id == id;
  }

  public static ObjectMapper getObjectMapper() {
    if (sObjectMapper == null) {
      sObjectMapper = new ObjectMapper();
      // Turned off here as well as by the class annotation, so extra keys in the JSON are skipped.
      sObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      sObjectMapper.registerModule(new JodaModule());
    }
    return sObjectMapper;
  }

  /**
   * Converts a JSON formatted list of Title items to a List of Title classes.
   *
   * @param titles JSON string holding an array of Title objects.
   * @return A list<Title> of Title objects.
   * @throws IOException If no Title items could be parsed out of the JSON string.
   */
  public static List<Title> readJsonList(String titles) throws IOException {
    // Builds a List<Title> type so each array element is read as a Title rather than as a generic
    // map.
    return getObjectMapper().readValue(titles,
        TypeFactory.defaultInstance().constructCollectionType(List.class, Title.class));
  }

  /**
   * If the integer supplied is null then return 0 else return the int value of the Integer
   *
   * @param value A possibly null Integer
   * @return The value if it's not null, otherwise 0
   */
  private int toInt(Integer value) {
    return value == null ? 0 : value;
  }

  /**
   * Converts a List<Title> of Title objects to one JSON formatted string.
   *
   * @param titles List<Title> of Title objects
   * @return List<Title> as a JSON formatted string
   */
  public static String writeJsonList(List<Title> titles) throws IOException {
    return getObjectMapper().writeValueAsString(titles);
  }

}
