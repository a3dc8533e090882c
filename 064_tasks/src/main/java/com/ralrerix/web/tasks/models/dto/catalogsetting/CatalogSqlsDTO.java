/*
 * Holds two ordered lists of catalog SQL entries, the defaults and the current ones, and fills
 * both from JSON arrays of objects. Both lists start empty rather than null.
 */
package com.ralrerix.web.tasks.models.dto.catalogsetting;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CatalogSqlsDTO {
  private List<CatalogSqlDTO> defaultSqls = new ArrayList<>();
  private List<CatalogSqlDTO> currentSqls = new ArrayList<>();

  /**
   * Returns the stored list itself, so changes a caller makes to it change this DTO; the same
   * holds for the current list and for lists passed to the setters.
   */
  public List<CatalogSqlDTO> getDefaultSqls() {
    return defaultSqls;
  }

  public void setDefaultSqls(List<CatalogSqlDTO> defaultSqls) {
    this.defaultSqls = defaultSqls;
  }

  public List<CatalogSqlDTO> getCurrentSqls() {
    return currentSqls;
  }

  public void setCurrentSqls(List<CatalogSqlDTO> currentSqls) {
    this.currentSqls = currentSqls;
  }

  /**
   * Keeps array order, turning each element object into a CatalogSqlDTO; an empty array yields an
   * empty list.
   */
  private List<CatalogSqlDTO> readList(JSONArray jsonArray) throws JSONException {
    List<CatalogSqlDTO> result = new ArrayList<>();
    for (int i = 0; i < jsonArray.length(); ++i) {
      result.add(new CatalogSqlDTO(jsonArray.getJSONObject(i)));
    }
    return result;
  }

  public CatalogSqlsDTO() {
  }

  public CatalogSqlsDTO(JSONObject jsonObject) throws JSONException {
    JSONArray jsonCatalogDefaultSqls = jsonObject.getJSONArray("defaultSqls");
    JSONArray jsonCatalogCurrentSqls = jsonObject.getJSONArray("currentSqls");

    this.defaultSqls = readList(jsonCatalogDefaultSqls);
    this.currentSqls = readList(jsonCatalogCurrentSqls);
  }
}
