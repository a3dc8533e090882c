/*
 * Exposes RalreRix intelligent cubes to the collector as the plugin named mstrcube, routing each
 * request to one of two clients built once in the constructor. Connection testing calls both
 * clients: the Java API client supplies the server version, and the REST client must also return
 * an auth token. Listing cubes goes through the Java API. Schema and data requests go through the
 * REST client, and data results are passed through QueryResponseCalculator. Each public operation
 * catches any exception and returns it wrapped in a StatusResponse instead of throwing.
 */
package com.pelvirex.collector.plugin.ralrerix.cube;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.dimensions.QueryResponseCalculator;
import com.pelvirex.collector.plugin.ralrerix.RalreRixSettings;
import com.pelvirex.collector.plugin.ralrerix.cube.api.IntelligentCubeRestClient;
import com.pelvirex.collector.plugin.pluginterface2.MIPlugin;
import com.pelvirex.collector.plugin.pluginterface2.entity.BIServerInfo;
import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;
import com.pelvirex.collector.plugin.pluginterface2.response.DataCollectorResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.ExternalReportListResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.ExternalReportResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.StatusResponse;
import com.pelvirex.collector.plugin.reflection.Plugin;
import com.pelvirex.collector.plugin.settings.PluginSettings;
import com.pelvirex.collector.plugin.settings.SettingsFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin to connect query and retrieve data of cubes from RalreRix System
 * using both
 * Java API and REST API
 * 
 */
@Plugin("mstrcube")
public class MSTRCubePlugin extends MIPlugin {

    private static Logger logger = LoggerFactory.getLogger(MSTRCubePlugin.class);

    private final RalreRixSettings settings;
    private final IntelligentCubeClient javaApiClient;
    private final IntelligentCubeRestClient restApiClient;

    public MSTRCubePlugin(QueryRequest request) {
        super(request);

        // createSettings runs after super(request) because it reads and may rewrite the request's
        // query, and the settings must exist before the Java API client, which takes them in its
        // constructor, is built.
        this.settings = (RalreRixSettings) createSettings(RalreRixSettings.class);

        this.javaApiClient = new IntelligentCubeClient(settings);
        // The REST client caches its auth token, so this single instance reuses one token for
        // every call the plugin makes.
        this.restApiClient = new IntelligentCubeRestClient();
    }

    @Override
    public DataCollectorResponse testConnection() {
        try {
            BIServerInfo info = new BIServerInfo();
            // A success status needs both the version lookup and the REST token request to
            // succeed; a failure in either reaches the catch and is returned as a failed
            // StatusResponse.
            info.setVersion(javaApiClient.testConnection(settings));
            restApiClient.getAuthToken(settings);

            StatusResponse statusResponse = new StatusResponse();
            statusResponse.setServerInfo(info);

            return statusResponse;

        } catch (Exception e) {
            return new StatusResponse(e);
        }
    }

    @Override
    public DataCollectorResponse getObjectHierarchy() {
        try {
            ExternalReportListResponse response = new ExternalReportListResponse();

            List<ExternalReport> reports = getObjects();

            response.setReports(reports);
            return response;

        } catch (Exception e) {
            return new StatusResponse(e);
        }
    }

    @Override
    public DataCollectorResponse getSchema() {
        try {
            ExternalReportResponse response = new ExternalReportResponse();
            ExternalReport report = restApiClient.obtainCubeDefinition(settings);

            response.setReport(report);
            return response;

        } catch (Exception e) {
            return new StatusResponse(e);
        }
    }

    @Override
    public DataCollectorResponse getDataFromSource() {
        try {
            QueryResponse response = restApiClient.obtainReportFromCube(settings);
            QueryResponseCalculator calculator = new QueryResponseCalculator(settings);

            // The calculator runs on the parsed REST result with the same settings, and its output
            // replaces that result.
            response = calculator.calculate(response);

            return response;

        } catch (Exception e) {
            return new StatusResponse(e);
        }
    }

    private List<ExternalReport> getObjects() throws Exception {
        return javaApiClient.getCubes(settings);
    }

    @Override
    public PluginSettings createSettings(Class<? extends PluginSettings> pluginSettingsClass) {
        boolean isDirectlyQuery = true;

        String query = getRequest().getQuery();

        // A query that parses as JSON is treated as a raw cube request: the request's query is
        // blanked before SettingsFactory reads it, and the original text is put on the settings
        // afterwards. A query that fails to parse stays on the request and flows through
        // SettingsFactory unchanged.
        try {
            JsonParser parser = new JsonParser();
            parser.parse(query);

            logger.debug("Got query in json format. Need to send it to server directly.");
            getRequest().setQuery("");
        } catch (JsonSyntaxException ex) {
            isDirectlyQuery = false;
        }

        PluginSettings settings;
        try {
            // RalreRixSettings is created whatever class is passed in, which matches the cast in
            // the constructor.
            settings = SettingsFactory.createSettings(RalreRixSettings.class, getRequest(), getClass());
        } catch (Exception e) {
            logger.error("Creating RalrerixSettings failed.({})", e.getMessage());
            // Any creation failure becomes an IllegalArgumentException carrying only the message,
            // and because this runs from the constructor, the plugin cannot be built.
            throw new IllegalArgumentException(e.getMessage());
        }

        if (isDirectlyQuery) {
            // For a query such as {"a":1}, the request ends with an empty query and the settings
            // receive the original JSON text.
            settings.setQuery(query);
        }

        return settings;
    }

}
