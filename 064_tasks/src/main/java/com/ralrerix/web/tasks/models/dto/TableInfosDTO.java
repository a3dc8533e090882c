/*
 * Parses a server response listing tables: the role id "dbrid" and namespace "ns" come from the
 * top level, and each element of "tis" becomes a TableInfoDTO in array order. The no-arg
 * constructor leaves an empty list and empty strings instead.
 */
package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TableInfosDTO {
    private List<TableInfoDTO> tables = new ArrayList<TableInfoDTO>();
    private String dbRoleId = "";
    private String namespace = "";

    public TableInfosDTO() {
    }

    /**
     * The three keys are required; a missing one makes the JSON library throw before the list is
     * filled, and an empty "tis" gives an empty list.
     */
    public TableInfosDTO(JSONObject tisDto) throws JSONException {
        this.dbRoleId = tisDto.getString("dbrid");
        this.namespace = tisDto.getString("ns");
        this.tables = new ArrayList<TableInfoDTO>();
        JSONArray jsonArray = tisDto.getJSONArray("tis");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            TableInfoDTO tableInfoDTO = new TableInfoDTO(obj);
            this.tables.add(tableInfoDTO);
        }
    }

    public List<TableInfoDTO> getTables() {
        return tables;
    }

    public void setTables(List<TableInfoDTO> tables) {
        this.tables = tables;
    }

    public String getDbRoleId() {
        return dbRoleId;
    }

    public void setDbRoleId(String dbRoleId) {
        this.dbRoleId = dbRoleId;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
}
