/*
 * Fetches the version list of a cloud table for a database role from a server REST endpoint and
 * passes its items through unchanged. processRequest builds the /cloudtable/versions URL from the
 * role id, the cache flag and an optional Base64 path, then sends a GET with the caller's session
 * ID. A non-200 reply becomes a TaskException with the server's message and error code. A 200
 * reply has its data.items array wrapped as {"items": [...]} and appended to the primary output.
 */
package com.ralrerix.web.app.tasks.architect;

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

public class CloudConnectorFileVersionTask extends AbstractArchitectTask {
    private static final String PARAM_DBROLEID = "dbrid";
    private static final String PARAM_PATH = "path";
    private static final String PARAM_CACHE = "cache";

    public CloudConnectorFileVersionTask() {
        super("Process Cloud Connector Task");
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState",null);
        String path = requestKeys.getValue(PARAM_PATH);
        String dbRoleId = requestKeys.getValue(PARAM_DBROLEID);
        if(dbRoleId == null){
            throw new TaskException("DBRoleID is not set.");
        }
        String cache = requestKeys.getValue(PARAM_CACHE);
        String url = "/cloudtable/versions?dbroleId=" + dbRoleId;
        // Cache is on when the key is missing or exactly "1", and off for every other value.
        if (cache == null || cache.equals("1")) {
            url += "&cache=true";
        } else {
            url += "&cache=false";
        }
        // Example: path "ab" encodes to "YWI=" and is sent as path=YWI-; with no path the
        // parameter is omitted.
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
            // Parsing happens before the status check, so a non-JSON error body fails as a
            // JSONException wrapped in a TaskException.
            JSONObject result = new JSONObject(resp.getBody());
            if(resp.getStatusCode() != 200){
                String msg = result.optString("message", "No error message returned.");
                TaskException exception = new TaskException(msg);
                // The long code is cast to int, keeping only its low 32 bits.
                exception.setTaskErrorCode((int)result.optLong("iServerErrorCode"));
                throw exception;
            }
            // A 200 reply without a data object or an items array throws JSONException, which the
            // catch below rewraps.
            result = result.getJSONObject("data");

            JSONObject reobj = new JSONObject();
            // Unlike the folder catalog task, the items are returned as they arrive, with no
            // fields removed.
            reobj.put("items", result.getJSONArray("items"));
            output.getPrimaryContent(true).append(reobj);

        } catch (MSTRWebAPIException | IOException | JSONException e){
            throw new TaskException(e);
        }
    }
}
