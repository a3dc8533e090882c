package com.ralrerix.web.tasks.models.dto.catalogsetting;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

/**
 * One catalog SQL as CatalogActionParser writes it: "sql", "default", "type" (full, table, column
 * or namespace) and "mode" (current or all). "sql" is required; the others keep their defaults
 * when absent.
 */
public class CatalogSqlDTO {
  private String sql = "";
  private boolean isDefault = false;
  private String type = "";
  private String mode = "";

  public String getSql() {
    return sql;
  }

  public void setSql(String sql) {
    this.sql = sql;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public void setDefault(boolean isDefault) {
    this.isDefault = isDefault;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public CatalogSqlDTO() {
  }

  public CatalogSqlDTO(JSONObject jsonObject) throws JSONException {
    this.sql = jsonObject.getString("sql");
    if (jsonObject.has("default")) {
      this.isDefault = jsonObject.getBoolean("default");
    }
    if (jsonObject.has("type")) {
      this.type = jsonObject.getString("type");
    }
    if (jsonObject.has("mode")) {
      this.mode = jsonObject.getString("mode");
    }
  }
}
