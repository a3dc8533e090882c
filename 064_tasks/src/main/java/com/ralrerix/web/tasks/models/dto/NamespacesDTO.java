package com.ralrerix.web.tasks.models.dto;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The namespaces of one database role, read from the object CatalogActionHandler builds:
 * "dbRoleId" and "namespaceList", an array of {name}. Either key may be missing when the request
 * failed; the list is then empty.
 */
public class NamespacesDTO {
    private String dbRoleId = "";
    private List<String> namespaces = new ArrayList<String>();

    public NamespacesDTO() {
    }

    public NamespacesDTO(JSONObject namespacesJson) throws JSONException {
        if (namespacesJson.has("dbRoleId")) {
            this.dbRoleId = namespacesJson.getString("dbRoleId");
        }
        if (namespacesJson.has("namespaceList")) {
            JSONArray list = namespacesJson.getJSONArray("namespaceList");
            for (int i = 0; i < list.length(); i++) {
                this.namespaces.add(list.getJSONObject(i).getString("name"));
            }
        }
    }

    public String getDbRoleId() {
        return dbRoleId;
    }

    public void setDbRoleId(String dbRoleId) {
        this.dbRoleId = dbRoleId;
    }

    public List<String> getNamespaces() {
        return namespaces;
    }

    public void setNamespaces(List<String> namespaces) {
        this.namespaces = namespaces;
    }
}
