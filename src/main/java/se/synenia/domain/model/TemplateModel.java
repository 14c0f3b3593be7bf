/*
 * Base for models that carry a free-form map of template data under the JSON key template_data,
 * with a way to merge another model's data into this one.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true) public abstract class TemplateModel implements Serializable {

  @JsonProperty("template_data") private Map<String, Object> mTemplateData;

  @JsonGetter("template_data") public Map<String, Object> getTemplateData() {
    return mTemplateData;
  }

  @JsonSetter("template_data") public void setTemplateData(Object value) {
    // A JSON null becomes an empty map, so the map is non-null once this setter has run.
    mTemplateData = value == null ? new HashMap<String, Object>() : (Map<String, Object>) value;
  }

  /**
   * Copies all template data entries of another model into this one.
   *
   * @param newModel The model whose template data is copied
   */
  public void update(TemplateModel newModel) {
    // Keys already present are overwritten and others kept: {a:1,b:2} merged with {b:3,c:4} gives
    // {a:1,b:3,c:4}, with values put by reference.
    if (newModel.mTemplateData == null) return;
    if (mTemplateData == null) mTemplateData = new HashMap<>();

    for (String key : newModel.mTemplateData.keySet()) {
      Object obj = newModel.mTemplateData.get(key);
      mTemplateData.put(key, obj);
    }
  }
}
