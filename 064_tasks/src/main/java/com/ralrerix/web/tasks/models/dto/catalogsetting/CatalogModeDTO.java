/*
 * Holds three catalog mode settings (retrieval, namespace and cache), each wrapping one string
 * value, and fills them from a JSON object whose keys match the field names. The JSON constructor
 * builds all three; the empty constructor leaves them null until the setters are called.
 */
package com.ralrerix.web.tasks.models.dto.catalogsetting;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

public class CatalogModeDTO {
  private Mode retrievalMode = null;
  private Mode namespaceMode = null;
  private Mode cacheMode = null;

  public Mode getRetrievalMode() {
    return this.retrievalMode;
  }

  public void setRetrievalMode(Mode retrievalMode) {
    this.retrievalMode = retrievalMode;
  }

  public Mode getNamespaceMode() {
    return this.namespaceMode;
  }

  public void setNamespaceMode(Mode namespaceMode) {
    this.namespaceMode = namespaceMode;
  }

  public Mode getCacheMode() {
    return this.cacheMode;
  }

  public void setCacheMode(Mode cacheMode) {
    this.cacheMode = cacheMode;
  }

  public CatalogModeDTO() {
  }

  /**
   * Expects an object shaped like {retrievalMode:{value:...}, namespaceMode:{value:...},
   * cacheMode:{value:...}}, and reads the three in that order.
   */
  public CatalogModeDTO(JSONObject object) throws JSONException {
    this.retrievalMode = new Mode();
    this.namespaceMode = new Mode();
    this.cacheMode = new Mode();
    this.retrievalMode.read(object.getJSONObject("retrievalMode"));
    this.namespaceMode.read(object.getJSONObject("namespaceMode"));
    this.cacheMode.read(object.getJSONObject("cacheMode"));
  }

  public static class Mode {
    String value;
    static final String VALUE = "value";

    public String getValue() {
      return this.value;
    }

    /**
     * Replaces value with the string under the key "value"; serialize writes the same key back, so
     * read followed by serialize reproduces that entry.
     */
    public void read(JSONObject jsonObject) throws JSONException {
      this.value = jsonObject.getString("value");
    }

    public JSONObject serialize() throws JSONException {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("value", this.value);
      return jsonObject;
    }
  }
}
