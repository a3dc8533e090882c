/*
 * Lists the contents of a cloud folder for a database role by calling a server REST endpoint and
 * returning a trimmed copy of its item list. processRequest reads the request keys and builds a
 * relative URL from the role id, the cache flag and an optional path. It then sends a GET with the
 * caller's session ID. A non-200 reply becomes a TaskException carrying the server's message and
 * error code. Otherwise each item loses five metadata fields, and the items are wrapped as
 * {"items": [...]} and appended to the primary output.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.AbstractArchitectTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.restApi.IServerRestClientBuilder;
import com.ralrerix.webapi.restApi.MethodTypes;
import com.ralrerix.webapi.restApi.SimpleResponseWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CloudConnectorCatalogTask extends AbstractArchitectTask {
    private static final String PARAM_DBROLEID = "dbrid";
    private static final String PARAM_PATH = "path";
    private static final String PARAM_CACHE = "cache";

    public CloudConnectorCatalogTask() {
        super("Process Cloud Connector Task");
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState",null);
        String path = requestKeys.getValue(PARAM_PATH);
        String dbRoleId = requestKeys.getValue(PARAM_DBROLEID);
        // Without a role id no URL can be built, so the request fails before any session lookup or
        // network call.
        if(dbRoleId == null){
            throw new TaskException("DBRoleID is not set.");
        }
        String cache = requestKeys.getValue(PARAM_CACHE);
        String url = "/cloudfolders?dbroleId=" + dbRoleId;
        // Only an absent cache key or the exact value "1" asks for cached data; any other value,
        // including "0" or "true", sends cache=false.
        if (cache == null || cache.equals("1")) {
            url += "&cache=true";
        } else {
            url += "&cache=false";
        }
        // An absent path leaves the parameter off entirely. Example: path "ab" encodes to "YWI="
        // and is sent as path=YWI-.
        if (path != null){
            // Base64-encode the path, replacing '=' and '+' so it can travel in the query string
            url += "&path=" + Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8)).replace("=", "-").replace("+", ".");
        }
        String sessionID;
        try {
            sessionID = webIServerSession.getSessionID();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
        try{
            SimpleResponseWrapper resp = new IServerRestClientBuilder()
                    .sessionId(sessionID)
                    .relativeUrl(url)
                    .methodTypes(MethodTypes.GET)
                    .addheader("Accept", "application/json")
                    .build().execute();
            // The body is parsed before the status is checked, so an error reply whose body is not
            // a JSON object surfaces as a JSONException wrapped in a TaskException rather than as
            // the server's message.
            JSONObject result = new JSONObject(resp.getBody());
            if(resp.getStatusCode() != 200){
                String msg = result.optString("message", "No error message returned.");
                TaskException exception = new TaskException(msg);
                // The long error code is cast to int, so only its low 32 bits reach the task error
                // code.
                exception.setTaskErrorCode((int)result.optLong("iServerErrorCode"));
                throw exception;
            }

            result = result.getJSONObject("data");

            JSONObject reobj = new JSONObject();
            // A 200 reply without a data object or an items array throws JSONException, which the
            // catch below rewraps.
            JSONArray items = result.getJSONArray("items");
            for (int i=0; i<items.length(); i++){
                JSONObject item = items.getJSONObject(i);
                // Items are edited in place, so the array put into the reply is the same one, with
                // these five fields removed.
                item.remove("accessTime");
                item.remove("group");
                item.remove("modificationTime");
                item.remove("owner");
                item.remove("permission");
            }
            reobj.put("items", items);
            output.getPrimaryContent(true).append(reobj);
        } catch (MSTRWebAPIException | IOException | JSONException e)  {
        throw new TaskException(e);
        }
    }
}
