/*
 * Talks to the RalreRix JSON data REST service over HTTP to fetch a cube's column definition and
 * its rows. getAuthToken posts credentials to the sessions endpoint and caches the returned token
 * in the instance. Both public fetch methods call it first, and the private helpers read that
 * cached field directly, so they depend on this order. obtainReportFromCube reads the cube's field
 * definitions, converts them into a query body with MIQLConverter, posts it to the cube's
 * instances endpoint and parses the streamed JSON into a QueryResponse. obtainCubeDefinition posts
 * to the same endpoint without a body and keeps only the parsed header.
 */
package com.pelvirex.collector.plugin.ralrerix.cube.api;

import com.pelvirex.collector.exception.MIException;
import com.pelvirex.collector.exception.MIRuntimeException;
import com.pelvirex.collector.plugin.ralrerix.RalreRixSettings;
import com.pelvirex.collector.plugin.ralrerix.cube.entity.RalreRixField;
import com.pelvirex.collector.plugin.ralrerix.cube.parser.JsonCubeParser;
import com.pelvirex.collector.plugin.ralrerix.cube.util.MIQLConverter;
import com.pelvirex.collector.plugin.ralrerix.cube.util.RalreRixCubeJsonReader;
import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;
import com.pelvirex.collector.plugin.pluginterface2.reader.MIReader;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.parser.QueryResponseParser;
import com.pelvirex.util.http.HttpExecutor;
import com.pelvirex.util.http.clientbuilder.MIHttpClients;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntelligentCubeRestClient {

    private static final Logger logger = LoggerFactory.getLogger(IntelligentCubeRestClient.class);

    /**
     * Every REST URL uses this port after the endpoint's host part, ignoring any port in the
     * configured endpoint. The setting ralrerix.rest.port overrides it.
     */
    private static final int REST_API_PORT = Integer.getInteger("ralrerix.rest.port", 10086);
    private static final String BASE_PATH = "/json-data-api";
    private static final String SESSION_ENDPOINT = "/sessions";
    private static final String CUBE_ENDPOINT = "/cubes";
    /**
     * Sent only as the x-port header of the session request; it has no effect on the HTTP port,
     * which comes from REST_API_PORT.
     */
    private static final String X_PORT = "34952";
    /**
     * Used as the Accept header on every request and as the Content-Type on the cube requests.
     */
    private static final String APP_TYPE = "application/vnd.mstr.dataapi.v0+json";

    /**
     * Set after the first successful session request and never reset in this class, so later calls
     * reuse it even when different settings are passed.
     */
    private String authToken;

    /**
     * Used directly by the session request and passed to HttpExecutor for every cube request.
     */
    private final CloseableHttpClient httpClient = MIHttpClients.getDefault();
    private final HttpExecutor httpExecutor = new HttpExecutor();
    private final JsonCubeParser cubeParser = new JsonCubeParser();

    public QueryResponse obtainReportFromCube(RalreRixSettings settings) {
        String authToken = getAuthToken(settings);
        // getAuthToken throws on a bad status or an I/O failure, so null can only come from the
        // token parser returning null.
        if (authToken == null) {
            throw new MIRuntimeException("Could not obtain authentication token.");
        }

        logger.debug("Successful got Auth Token from REST API.");

        // Must follow getAuthToken, because getCubeFields sends the cached token field rather than
        // this local variable.
        List<RalreRixField> fields = getCubeFields(settings);
        logger.debug("RalreRix dimensions: {}", fields);

        MIQLConverter converter = new MIQLConverter();
        String query = converter.convertMIQLToMSTRCubeQuery(fields);

        try {
            InputStream cubeData = getDataFromCube(settings, query);
            // InputStreamReader without a charset decodes the response with the platform default
            // charset.
            MIReader reader = new RalreRixCubeJsonReader(new InputStreamReader(cubeData));

            QueryResponseParser parser = new QueryResponseParser(reader, settings.getCsvOptions());
            QueryResponse response = parser.parse();

            return response;

        } catch (Exception e) {
            logger.error("Could not parse query response.");
            throw new MIRuntimeException(e);
        }
    }

    public ExternalReport obtainCubeDefinition(RalreRixSettings settings) {
        ExternalReport report = new ExternalReport();

        String authToken = getAuthToken(settings);
        if (authToken == null) {
            throw new MIRuntimeException("Could not obtain authentication token.");
        }

        logger.debug("Successful got Auth Token from REST API.");

        // With the port property unset, an object UUID U and a fetch limit of 100, this gives the
        // endpoint's host part followed by :10086/json-data-api/cubes/U/instances?limit=100. The
        // limit here is getMaxNumberOfFetches, whereas the data request uses getMaxElementsLimit.
        String uri = String.format("%s:%d%s%s/%s/instances?limit=%d",
                settings.getEndpoint().getWith(true, false, false),
                REST_API_PORT, BASE_PATH, CUBE_ENDPOINT, settings.getObjectUUID(), settings.getMaxNumberOfFetches());

        // Posted without a body, unlike getDataFromCube, and only the header of the parsed result
        // is kept, as the report's columns.
        HttpPost post = new HttpPost(uri);
        post.setHeader("Accept", APP_TYPE);
        post.setHeader("X-MSTR-AuthToken", authToken);
        post.setHeader("Content-Type", APP_TYPE);

        try {
            InputStream cubeData = httpExecutor.executeForStream(httpClient, post);
            MIReader reader = new RalreRixCubeJsonReader(new InputStreamReader(cubeData));

            QueryResponseParser parser = new QueryResponseParser(reader, settings.getCsvOptions());
            QueryResponse queryResponse = parser.parse();

            report.setColumns(queryResponse.getHeader());

        } catch (Exception e) {
            throw new MIRuntimeException(e);
        }

        return report;
    }

    public String getAuthToken(RalreRixSettings settings) {
        // Once a token is cached, no further session requests are sent.
        if (authToken != null) {
            return authToken;
        }

        String sessionUri = String.format("%s:%d%s%s", settings.getEndpoint().getWith(true, false, false), REST_API_PORT, BASE_PATH, SESSION_ENDPOINT);

        HttpPost httpPost = new HttpPost(sessionUri);
        // Credentials and the project travel as headers on the session POST, and JsonCubeParser
        // extracts the token from the response body.
        httpPost.setHeader("x-iservername", settings.getServer());
        httpPost.setHeader("x-username", settings.getUsername());
        httpPost.setHeader("x-password", settings.getPassword());
        httpPost.setHeader("x-authmode", settings.getAuthMode());
        httpPost.setHeader("x-projectname", settings.getProject());
        httpPost.setHeader("x-port", X_PORT);
        httpPost.setHeader("Accept", APP_TYPE);

        try {
            HttpResponse response = httpClient.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();

            // Both 200 and 201 count as success. Any other status throws with the code and reason
            // phrase, and the field stays unset, so the next call sends the request again.
            if (status == HttpStatus.SC_OK || status == HttpStatus.SC_CREATED) {
                authToken = cubeParser.parseAuthToken(EntityUtils.toString(response.getEntity()));
            } else {
                throw new MIRuntimeException(String.format("Can not get token. Invalid http status, status code - %d, error message - %s", status, response.getStatusLine().getReasonPhrase()));
            }
        } catch (IOException e) {
            logger.error("Can not get session token for REST API.");
            throw new MIRuntimeException(String.format("Can not connect to MSTR REST Server, error message - %s", e.getMessage()));
        }

        return authToken;
    }

    private List<RalreRixField> getCubeFields(RalreRixSettings settings) {
        // A GET on the cube itself, without /instances, returns the definition that JsonCubeParser
        // turns into fields.
        String uri = String.format("%s:%d%s%s/%s", settings.getEndpoint().getWith(true, false, false), REST_API_PORT, BASE_PATH, CUBE_ENDPOINT, settings.getObjectUUID());

        HttpGet get = new HttpGet(uri);
        get.setHeader("Accept", APP_TYPE);
        get.setHeader("X-MSTR-AuthToken", authToken);
        get.setHeader("Content-Type", APP_TYPE);

        String content;
        try {
            // HttpExecutor.execute returns the response body as a string, and its checked
            // MIException is rethrown unchecked.
            content = httpExecutor.execute(httpClient, get);
        } catch (MIException e) {
            throw new MIRuntimeException(e);
        }

        return cubeParser.parseCubeDefinition(content);
    }

    private InputStream getDataFromCube(RalreRixSettings settings, String query) {
        String uri = String.format("%s:%d%s%s/%s/instances?limit=%d",
                settings.getEndpoint().getWith(true, false, false),
                REST_API_PORT, BASE_PATH, CUBE_ENDPOINT, settings.getObjectUUID(), settings.getMaxElementsLimit());

        HttpPost post = new HttpPost(uri);
        post.setHeader("Accept", APP_TYPE);
        post.setHeader("X-MSTR-AuthToken", authToken);
        post.setHeader("Content-Type", APP_TYPE);

        // A null query sends the POST with no body. An encoding failure is only logged, so the
        // request still goes out without a body.
        if (query != null) {
            try {
                post.setEntity(new StringEntity(query));
            } catch (UnsupportedEncodingException e) {
                logger.warn("Could not set http entity, error - {}", e.getMessage());
            }
        }

        try {
            // The stream is returned unread, and obtainReportFromCube reads it through
            // RalreRixCubeJsonReader.
            InputStream cubeData = httpExecutor.executeForStream(httpClient, post);
            return cubeData;

        } catch (MIException e) {
            throw new MIRuntimeException(e);
        }
    }
}
