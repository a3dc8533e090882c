/*
 * Holds the name and namespace of one table from a catalog listing, filled either through the
 * setters or by the JSON constructor. Both fields start as empty strings, so the getters return
 * null only after a setter has been given null.
 */
package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

/**
 * One table of a catalog listing: "tbn" is required, "ns" is optional and stays empty when absent.
 */
public class TableInfoDTO {
    private String tableName = "";
    private String namespace = "";

    public TableInfoDTO() {
    }

    public TableInfoDTO(JSONObject tiDto) throws JSONException {
        this.tableName = tiDto.getString("tbn");
        if (tiDto.has("ns")) {
            this.namespace = tiDto.getString("ns");
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
}
