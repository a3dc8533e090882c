/*
 * Builds an HTTP request to the data server from the task parameters and sends it with OkHttp. It
 * then writes one JSON object holding the status, the parsed body and the response headers to the
 * task's primary output. processRequest gets the server URL from the session, appends the path
 * parameter, adds headers parsed from a JSON parameter, and picks the verb from the method
 * parameter. Request bodies come from the form parameter and are sent with a UTF-8 JSON content
 * type. IOException and WebException are rethrown as TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.web.beans.DataServerHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.tasks.AbstractArchitectTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Forwards a request to the data server and returns its HTTP status, JSON body
 * and response headers as a JSON object.
 * Parameters: path, headers, form, method
 */
public class SparkTask extends AbstractArchitectTask {
    private static final String PARAM_PATH = "path";
    private static final String PARAM_HEADERS = "headers";
    private static final String PARAM_FORM_PARAMS = "form";
    private static final String PARAM_METHOD = "method";


    protected TaskParameterMetadata pathParam;
    protected TaskParameterMetadata headersParam;
    protected TaskParameterMetadata formParam;
    protected TaskParameterMetadata methodParam;
    public SparkTask()
    {
        super("Task to forward request to spak server.");


        addSessionStateParam(false, null);


        // Only path is required; headers and form default to an empty JSON object and method
        // defaults to GET.
        pathParam = addParameterMetadata(PARAM_PATH, "path", true, "");
        headersParam = addParameterMetadata(PARAM_HEADERS, "headers", false, "{}");
        formParam = addParameterMetadata(PARAM_FORM_PARAMS, "form parameters json object as string", false, "{}");
        methodParam = addParameterMetadata(PARAM_METHOD, "method", false, "GET");
    }

    public void processRequest(TaskRequestContext context, TaskOutput taskOutput) throws TaskException
    {
        RequestKeys requestKeys = context.getRequestKeys();


        checkForRequiredParameters(requestKeys);
        WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
        Request.Builder builder = new Request.Builder();

        try {
            String dataServerURL = DataServerHelper.getDataServerURL(sessionState);
            builder.url(dataServerURL + pathParam.getValue(requestKeys)).headers(getHeaders(requestKeys));

            Request.Builder tempBuilder;
            // Matching ignores case, so "post" becomes "POST" and sends the form parameter as the
            // body; GET sends no body and ignores form, and any other verb, such as HEAD, throws
            // TaskException.
            switch (methodParam.getValue(requestKeys).toUpperCase()) {
                case "GET":  tempBuilder = builder.get(); break;
                case "POST":  tempBuilder = builder.post(buildRequestBody(requestKeys)); break;
                case "DELETE":  tempBuilder = builder.delete(buildRequestBody(requestKeys)); break;
                case "PUT":  tempBuilder = builder.put(buildRequestBody(requestKeys)); break;
                case "PATCH":  tempBuilder = builder.patch(buildRequestBody(requestKeys)); break;
                default: throw new TaskException("method name not found");
            }

            Request request = tempBuilder.build();

            try {
                OkHttpClient client;
                // The scheme check ignores case; for https the helper throws WebException, which
                // is rethrown as TaskException, so only http URLs reach the server.
                if(dataServerURL.toLowerCase().startsWith("https://")) {
                    client = getUnsafeOkHttpClient();
                } else {
                    // Plain http gets a ten-minute read timeout; the other timeouts keep OkHttp's
                    // defaults.
                    client = new OkHttpClient.Builder()
                            .readTimeout(10, TimeUnit.MINUTES)
                            .build();
                }
                Response response = client.newCall(request).execute();

                JsonObject rootJsonObject = new JsonObject();
                rootJsonObject.addProperty("httpStatus", response.code());

                String bodyStr = response.body().string();
                JsonParser parser = new JsonParser();
                // The body must parse to a JSON object; an array, a primitive or an empty body
                // makes this line throw an unchecked exception that neither catch block handles.
                JsonObject bodyJsonObject = parser.parse(bodyStr).getAsJsonObject();
                rootJsonObject.add("body", bodyJsonObject);

                JsonObject headersJsonObject = new JsonObject();
                Headers responseHeaders = response.headers();
                // names() yields each header name once and get returns the last value, so a
                // repeated header such as Set-Cookie keeps only one value.
                for (String key : responseHeaders.names()) {
                    headersJsonObject.addProperty(key, responseHeaders.get(key));
                }
                rootJsonObject.add("headers", headersJsonObject);

                taskOutput.getPrimaryContent(true).append(rootJsonObject.toString());
            } catch (WebException ex) {
                throw new TaskException(ex);
            }
        } catch (IOException ex) {
            throw new TaskException(ex);
        } catch (WebException ex) {
            throw new TaskException(ex);
        }
    }

    private RequestBody buildRequestBody(RequestKeys requestKeys) {
        // The form string is passed through without parsing, so whatever text it holds becomes the
        // body.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), formParam.getValue(requestKeys));
    }

    private Headers getHeaders(RequestKeys requestKeys) {
        Headers.Builder headersBuilder = new Headers.Builder();
        JsonParser parser = new JsonParser();
        // The headers parameter must be a JSON object with primitive values, since getAsString
        // throws for nested objects or arrays; for example {"Accept":"application/json"} adds one
        // Accept header.
        Set<Map.Entry<String, JsonElement>> entries = parser.parse(headersParam.getValue(requestKeys)).getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            headersBuilder.add(entry.getKey(), entry.getValue().getAsString());
        }
        return headersBuilder.build();
    }

    /**
     * Every call throws WebException, so this method never returns a client.
     */
    public static OkHttpClient getUnsafeOkHttpClient() throws WebException {
        throw new WebException("HTTPS protocol is not supported for SparkTask");
    }
}
