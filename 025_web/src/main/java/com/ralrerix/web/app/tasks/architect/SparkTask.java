/*
 * Proxies a single HTTP request to the Spark server configured for the session and returns the
 * reply as a block. The constructor registers the path, headers, form and method parameters.
 * processRequest checks them and builds the target URL with buildSparkRequestURL. It adds headers
 * from getHeaders and, for methods that carry a body, a JSON body from buildRequestBody. It then
 * sends the request synchronously with OkHttp and writes httpStatus, a headers sub-block and the
 * body text into the root output block.
 */
package com.ralrerix.web.app.tasks.architect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SparkDBRoleHelper;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.tasks.AbstractArchitectTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SparkTask extends AbstractArchitectTask {
    private static final String PARAM_PATH = "path";
    private static final String PARAM_HEADERS = "headers";
    private static final String PARAM_FORM_PARAMS = "form";
    private static final String PARAM_METHOD = "method";

    protected TaskParameterMetadata pathParam;
    protected TaskParameterMetadata headersParam;
    protected TaskParameterMetadata formParam;
    protected TaskParameterMetadata methodParam;

    public SparkTask() {
        super("Task to forward request to spak server.");

        addSessionStateParam(false /*optional*/, null /*ignored*/);
        // Only path is required. headers and form default to an empty JSON object, and method
        // defaults to GET.
        pathParam = addParameterMetadata(PARAM_PATH, "path", true, "");
        headersParam = addParameterMetadata(PARAM_HEADERS, "headers", false, "{}");
        formParam = addParameterMetadata(PARAM_FORM_PARAMS, "form parameters json object as string", false, "{}");
        methodParam = addParameterMetadata(PARAM_METHOD, "method", false, "GET");
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters( requestKeys );

        WebIServerSession sessionInfo = context.getWebIServerSession("sessionState" /*sessionStateKey default*/, null /*appIDName default*/);

        Request.Builder requestBuilder = new Request.Builder();
        try {
            String sparkURL = SparkDBRoleHelper.getSparkURL(sessionInfo);

            requestBuilder
                    .url(buildSparkRequestURL(sparkURL, pathParam.getValue(requestKeys)))
                    .headers(getHeaders(requestKeys));

            // The method name is upper-cased, so "post" selects POST. Any other name throws
            // TaskException, which passes out unchanged because the catch below handles only
            // IOException and WebException. POST, DELETE, PUT and PATCH all send the same form
            // body.
            switch (methodParam.getValue(requestKeys).toUpperCase()) {
                case "GET":
                    requestBuilder.get();
                    break;
                case "POST":
                    requestBuilder.post(buildRequestBody(requestKeys));
                    break;
                case "DELETE":
                    requestBuilder.delete(buildRequestBody(requestKeys));
                    break;
                case "PUT":
                    requestBuilder.put(buildRequestBody(requestKeys));
                    break;
                case "PATCH":
                    requestBuilder.patch(buildRequestBody(requestKeys));
                    break;
                default:
                    throw new TaskException("method name not found");
            }

            Request request = requestBuilder.build();

            OkHttpClient okClient;
            // An https Spark URL gets a client with an explicit TLS socket factory. Any other
            // scheme uses a default client.
            if (sparkURL.toLowerCase().startsWith("https://")) {
                okClient = getTlsOkHttpClient();
            } else {
                okClient = new OkHttpClient();
            }

            // execute blocks until the reply arrives. If no data is read for ten minutes, the call
            // fails with an IOException.
            okClient.setReadTimeout(10, TimeUnit.MINUTES);
            com.squareup.okhttp.Response response = okClient.newCall(request).execute();

            Block rootBlock = context.getRootBlock("", output.getPrimaryContent(true));
            rootBlock.setOrCreateProperty("httpStatus", "Integer", response.code());

            Block headersBlock = BlockFactory.getInstance().newBlock();
            rootBlock.setOrCreateProperty("headers", "Block", headersBlock);

            Headers headers = response.headers();
            // Each header name is stored once, with the value Headers.get returns, so several
            // headers sharing a name keep only one value.
            for(String name: headers.names()) {
                headersBlock.setOrCreateProperty(name, "String", headers.get(name));
            }

            // The whole response body is read into memory as one string.
            rootBlock.setOrCreateProperty("body", "String", response.body().string());

        } catch (IOException | WebException e) {
            throw new TaskException(e);
        }
    }

    private static String buildSparkRequestURL(String sparkURL, String path) throws TaskException {
        String target = sparkURL + path;
        try {
            URL base = new URL(sparkURL);
            URL url = new URL(target);
            if (!base.getProtocol().equalsIgnoreCase(url.getProtocol())
                    || !base.getHost().equalsIgnoreCase(url.getHost())
                    || base.getPort() != url.getPort()
                    || !Objects.equals(base.getUserInfo(), url.getUserInfo())) {
                throw new TaskException("path does not refer to the spark server");
            }
        } catch (MalformedURLException e) {
            throw new TaskException(e);
        }
        return target;
    }

    private RequestBody buildRequestBody(RequestKeys requestKeys) {
        // The form string is sent unparsed as a UTF-8 JSON body. With no form parameter, the body
        // is "{}".
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), formParam.getValue(requestKeys));
    }

    private Headers getHeaders(RequestKeys requestKeys){
        Headers.Builder headerBuilder = new Headers.Builder();

        JsonParser parser = new JsonParser();
        // The headers parameter must parse to a JSON object, because getAsJsonObject throws for
        // any other JSON value. Each member's value becomes a header value through getAsString.
        JsonObject form = parser.parse(headersParam.getValue(requestKeys)).getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : form.entrySet()) {
            headerBuilder.add(entry.getKey(), entry.getValue().getAsString());
        }

        return headerBuilder.build();
    }

    private static OkHttpClient getTlsOkHttpClient() throws WebException {
        try {
            // Default trust managers and hostname verification of the platform are used
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null for both manager arrays also makes init use the default key managers.
            sslContext.init(null, null, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setSslSocketFactory(sslSocketFactory);

            return okHttpClient;
        } catch (Exception e) {
            // Any failure while creating the TLS context is wrapped in WebException, which
            // processRequest turns into TaskException.
            throw new WebException(e);
        }
    }
}
