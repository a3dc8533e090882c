/*
 * Reports whether any cloud gateway instance is running by querying a server REST endpoint with
 * checkAlive=true. processRequest sends a GET with the caller's session ID and scans the instances
 * array of a 200 reply. It then appends {"running": true|false} to the primary output. Any other
 * status, and any client, IO or JSON failure, ends in a TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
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

public class CloudConnectorGetStatusTask extends AbstractArchitectTask {
    public CloudConnectorGetStatusTask() {
        super("Process Cloud Connector Task");
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        checkForRequiredParameters(context.getRequestKeys());
        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState",null);
        String url = "/cloudgatewayinfos?checkAlive=true";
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
                    .build().execute();

            // The body is parsed before the status check, so a non-200 reply with a non-JSON body
            // fails as a JSONException and never reaches the resp.toString() message.
            JSONObject reobj = new JSONObject(resp.getBody());
            if(resp.getStatusCode() == 200){
                JSONObject res = new JSONObject();
                boolean running = false;
                // A 200 reply without an instances array throws JSONException, which the catch
                // below rewraps.
                JSONArray instances = reobj.getJSONArray("instances");
                // The loop stops at the first running instance. An empty array leaves running
                // false, and an instance without a boolean "running" key throws JSONException.
                for (int i=0; i<instances.length();i++){
                    JSONObject instance = instances.getJSONObject(i);
                    if(instance.getBoolean("running")){
                        running = true;
                        break;
                    }
                }
                res.put("running", running);
                output.getPrimaryContent(true).append(res);
            } else {
                // The response wrapper's own string form becomes the exception message.
                throw new TaskException(resp.toString());
            }
        } catch (MSTRWebAPIException e) {
            throw new TaskException(e);
        } catch (IOException e) {
            throw new TaskException(e);
        } catch (JSONException e){
            throw new TaskException(e);
        }
    }
}
