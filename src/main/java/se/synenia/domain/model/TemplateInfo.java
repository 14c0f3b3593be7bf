/*
 * Describes a template by id, name, checksum, last-modified time and an optional title id, and
 * turns a JSON array into a list of such descriptions. listFromJson reads through one mapper
 * shared by all instances, created on first use with Joda time support, and each array element
 * goes through the four-argument creator. Equality and hashing rest only on id, checksum and title
 * id, so two entries with the same id and a different checksum are unequal.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;


@JsonIgnoreProperties(ignoreUnknown = true) public class TemplateInfo {
  private String mChecksum;
  private String mName;
  private DateTime mLastModified;
  private String mId;
  // -1 when not tied to a specific title
  private int mTitleId = -1;
  /**
   * Set only through setHasNewVersion; no constructor sets it and it takes no part in equality or
   * hashing.
   */
  private boolean mHasNewVersion;
  private static ObjectMapper mObjectMapper;

  /**
   * Used by Jackson for each JSON element; the title id stays at -1 because these keys carry none,
   * and last_modified is parsed as an ISO 8601 string.
   */
  @JsonCreator public TemplateInfo(@JsonProperty("id") String id, @JsonProperty("name") String name,
      @JsonProperty("checksum") String checksum, @JsonProperty("last_modified") String lastModified) {
    mName = name;
    mChecksum = checksum;
    mLastModified = DateTime.parse(lastModified);
    mId = id;
  }

  public TemplateInfo(String id, String name, String checksum, String lastModified, int titleId) {
    mName = name;
    mChecksum = checksum;
    mLastModified = DateTime.parse(lastModified);
    mId = id;
    mTitleId = titleId;
  }

  public TemplateInfo(String id, String name, String checksum, DateTime lastModified, int titleId) {
    mId = id;
    mName = name;
    mChecksum = checksum;
    mLastModified = lastModified;
    mTitleId = titleId;
  }

  public static ObjectMapper getObjectMapper() {
    if (mObjectMapper == null) {
      mObjectMapper = new ObjectMapper();
      mObjectMapper.registerModule(new JodaModule());
    }
    return mObjectMapper;
  }

  public static List<TemplateInfo> listFromJson(String json) throws IOException {
    return getObjectMapper().readValue(json,
        TypeFactory.defaultInstance().constructCollectionType(List.class, TemplateInfo.class));
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TemplateInfo that = (TemplateInfo) o;

    if (mTitleId != that.mTitleId) return false;
    if (!mChecksum.equals(that.mChecksum)) return false;
    return mId.equals(that.mId);

  }

  @Override public int hashCode() {
    // For id "a", checksum "b" and title id 5 this gives (hash("a")*31 + hash("b"))*31 + 5;
    // changing the id or title id through the setters changes this value, so an instance should
    // not be changed while held in a hash set or map.
    int result = mId.hashCode() * 31;
    return (result + mChecksum.hashCode()) * 31 + mTitleId;
  }

  public String getChecksum() {
    return mChecksum;
  }

  public String getId() {
    return mId;
  }

  public DateTime getLastModified() {
    return mLastModified;
  }

  public String getName() {
    return mName;
  }

  public int getTitleId() {
    return mTitleId;
  }

  public boolean hasNewVersion() {
    return mHasNewVersion;
  }

  public void setHasNewVersion(boolean hasNewVersion) {
    mHasNewVersion = hasNewVersion;
  }

  public void setId(String id) {
    mId = id;
  }

  public void setTitleId(int titleId) {
    mTitleId = titleId;
  }
}
