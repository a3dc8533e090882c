/*
 * Collects catalog options (column merging, table prefix handling and whether table keys are read)
 * and parses them from a JSON object. Fields start at fixed defaults, which the JSON constructor
 * replaces outright, mapping integer codes to enums and numeric flags to booleans.
 */
package com.ralrerix.web.tasks.models.dto.catalogsetting;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.tasks.actions.rest.catalogsetting.EnumColumnMergeOption;
import com.ralrerix.web.tasks.actions.rest.catalogsetting.EnumTablePrefixOption;

public class CatalogOptionsDTO {

  private EnumColumnMergeOption columnMergeOption = EnumColumnMergeOption.DO_NOT_MERGE;
  private EnumTablePrefixOption tablePrefixOption = EnumTablePrefixOption.NO_PREFIX;

  /**
   * Starts null, but an instance built from JSON holds "" here when the key is absent, so both
   * null and empty can mean no default prefix.
   */
  private String defaultTablePrefixId = null;
  private String defaultTablePrefixName = "";

  /**
   * Boxed Boolean, so a setter can store null, while the JSON constructor always yields true or
   * false.
   */
  private Boolean ignoreTablePrefix = false;
  private Boolean needReadTableKeys = true;

  public Boolean getNeedReadTableKeys() {
    return needReadTableKeys;
  }

  public void setNeedReadTableKeys(Boolean needReadTableKeys) {
    this.needReadTableKeys = needReadTableKeys;
  }

  public EnumColumnMergeOption getColumnMergeOption() {
    return columnMergeOption;
  }

  public void setColumnMergeOption(EnumColumnMergeOption columnMergeOption) {
    this.columnMergeOption = columnMergeOption;
  }

  public EnumTablePrefixOption getTablePrefixOption() {
    return tablePrefixOption;
  }

  public void setTablePrefixOption(EnumTablePrefixOption tablePrefixOption) {
    this.tablePrefixOption = tablePrefixOption;
  }

  public String getDefaultTablePrefixId() {
    return defaultTablePrefixId;
  }

  public void setDefaultTablePrefixId(String defaultTablePrefixId) {
    this.defaultTablePrefixId = defaultTablePrefixId;
  }

  public String getDefaultTablePrefixName() {
    return defaultTablePrefixName;
  }

  public void setDefaultTablePrefixName(String defaultTablePrefixName) {
    this.defaultTablePrefixName = defaultTablePrefixName;
  }

  public Boolean getIgnoreTablePrefix() {
    return ignoreTablePrefix;
  }

  public void setIgnoreTablePrefix(Boolean ignoreTablePrefix) {
    this.ignoreTablePrefix = ignoreTablePrefix;
  }

  public CatalogOptionsDTO() {
  }

  public CatalogOptionsDTO(JSONObject jsonObject) throws JSONException {
    this.columnMergeOption = EnumColumnMergeOption.fromValue(jsonObject.getInt("columnMergeOption"));
    this.tablePrefixOption = EnumTablePrefixOption.fromValue(jsonObject.getInt("tablePrefixOption"));
    // Any nonzero integer means true: 1 or 2 gives true, 0 gives false.
    this.needReadTableKeys = (jsonObject.getInt("needReadTableKeys") != 0);
    this.ignoreTablePrefix = (jsonObject.getInt("ignoreTablePrefix") != 0);
    // Only the two prefix fields are optional in the input; the four integer keys above are read
    // with getInt and get no fallback.
    this.defaultTablePrefixId = jsonObject.optString("defaultTablePrefixId", "");
    this.defaultTablePrefixName = jsonObject.optString("defaultTablePrefixName", "");
  }
}
