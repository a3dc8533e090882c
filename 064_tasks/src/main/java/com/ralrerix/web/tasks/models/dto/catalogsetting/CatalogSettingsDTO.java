/*
 * Top-level container for a catalog's settings, combining a mode, an SQL set and options, each
 * parsed from its own sub-object of one JSON object. The empty constructor leaves all three null
 * for the setters to fill.
 */
package com.ralrerix.web.tasks.models.dto.catalogsetting;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

public class CatalogSettingsDTO {
  private CatalogModeDTO catalogMode = null;
  private CatalogSqlsDTO catalogSqls = null;
  private CatalogOptionsDTO catalogOptions = null;

  public CatalogModeDTO getCatalogMode() {
    return catalogMode;
  }

  public void setCatalogMode(CatalogModeDTO catalogMode) {
    this.catalogMode = catalogMode;
  }

  public CatalogSqlsDTO getCatalogSqls() {
    return catalogSqls;
  }

  public void setCatalogSqls(CatalogSqlsDTO catalogSqls) {
    this.catalogSqls = catalogSqls;
  }

  public CatalogOptionsDTO getCatalogOptions() {
    return catalogOptions;
  }

  public void setCatalogOptions(CatalogOptionsDTO catalogOptions) {
    this.catalogOptions = catalogOptions;
  }

  public CatalogSettingsDTO() {
  }

  public CatalogSettingsDTO(JSONObject jsonObject) throws JSONException {
    // All three sub-objects are fetched before any child DTO is built; each child constructor then
    // parses only its own part, in the order mode, SQLs, options.
    JSONObject jsonCatalogMode = jsonObject.getJSONObject("catalogMode");
    JSONObject jsonCatalogSql = jsonObject.getJSONObject("catalogSqls");
    JSONObject jsonCatalogOptions = jsonObject.getJSONObject("catalogOptions");

    this.catalogMode = new CatalogModeDTO(jsonCatalogMode);
    this.catalogSqls = new CatalogSqlsDTO(jsonCatalogSql);
    this.catalogOptions = new CatalogOptionsDTO(jsonCatalogOptions);
  }
}
