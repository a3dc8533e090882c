/*
 * Implements the collector plugin commands for one request. The constructor builds a
 * `RalreRixSettings` from the request and a `RalreRixClient` over it, and every command then
 * delegates to that client with the same settings. Each command catches any exception and returns
 * it as a `StatusResponse`, so the data-fetching commands report failure as a response value
 * rather than throwing. `testConnection` probes the Java API and the Task API, or only the Task
 * API when settings say so. Each probe turns a failure into a typed exception that carries hints
 * chosen from the message text, and logs it before rethrowing.
 */
package com.pelvirex.collector.plugin.ralrerix;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.pelvirex.collector.exception.MIRuntimeException;
import com.pelvirex.collector.plugin.ContentType;
import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.ralrerix.exception.RalreRixApiException;
import com.pelvirex.collector.plugin.ralrerix.exception.RalrerixJavaException;
import com.pelvirex.collector.plugin.ralrerix.exception.RalrerixTaskException;
import com.pelvirex.collector.plugin.pluginterface2.MIPlugin;
import com.pelvirex.collector.plugin.pluginterface2.entity.BIServerInfo;
import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;
import com.pelvirex.collector.plugin.pluginterface2.response.DataCollectorResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.ExternalReportListResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.ExternalReportResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.MediaResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.StatusResponse;
import com.pelvirex.collector.plugin.reflection.Plugin;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Plugin("mstr")
public class RalreRixPlugin extends MIPlugin {
	private static final Logger logger = LoggerFactory.getLogger(RalreRixPlugin.class);

	/**
	 * Both fields are set once in the constructor and shared by every command method. `settings`
	 * must exist first because the client is built from it.
	 */
	private RalreRixClient client;
	private RalreRixSettings settings;

	public RalreRixPlugin(QueryRequest request) {
		super(request);
		
		// A failure while reading settings or building the client is logged and rethrown
		// unchecked, so no plugin instance exists without both fields.
		try {
			this.settings = (RalreRixSettings) createSettings(RalreRixSettings.class);
			this.client = new RalreRixClient(settings);
		} catch (Exception e) {
			logger.error("Could not instantiate settings for RalreRix Plugin.");
			throw new MIRuntimeException(e);
		}
	}

	/**
	 * In mixed mode the server version comes only from the Java API, and a successful Task API
	 * probe adds nothing to `info`. In Task-only mode the version comes from the Task API login.
	 */
	public DataCollectorResponse testConnection() {
		BIServerInfo info = new BIServerInfo();
		boolean isTaskApi = settings.isUseOnlyTaskApi();
		logger.debug("Execute testConnection command.");
		
		RalreRixApiException ex1 = null;
		RalreRixApiException ex2 = null;

		if(!isTaskApi) {
			boolean isJava = true;
			boolean isTask = true;

			try {
				// Both probes always run, even if this one fails, so each failure is kept for the
				// combined message below.
				info.setVersion(testJavaApiConnection());
			} catch (RalreRixApiException e) {
				isJava = false;
				ex1 = e;
			}

			try {
				testTaskApiConnection();
			} catch (RalreRixApiException e) {
				isTask = false;
				ex2 = e;
			}

			if (isJava && isTask) {
				StatusResponse response = new StatusResponse();
				response.setServerInfo(info);

				return response;
			} else if (isJava == false && isTask == false) {
				// When both probes fail, the message joins the Java failure's hints with the Task
				// failure's error text. `ex1` and `ex2` are both non-null on this path.
				String error = " Connect via both Java API and Task API are failed. Java APi returned: "+ ex1.getHints() +". Task API returned: "+ex2.getError();
				Exception newEx = new Exception(error);

				return new StatusResponse(newEx);
			} else {
				// Exactly one probe failed here, and that probe's own exception is returned.
				if (isJava == false) {
					return new StatusResponse(ex1);
				} else {
					return new StatusResponse(ex2);
				}
			}
		}else{
			// Task API only
			try {
				info.setVersion(testTaskApiConnection());

				StatusResponse statusResponse = new StatusResponse();
				statusResponse.setServerInfo(info);

				return statusResponse;
			} catch (RalreRixApiException e) {
				return new StatusResponse(e);
			}
		}

	}

	/**
	 * This and `getObjectHierarchy` differ only in the boolean passed to `client.getObjects`:
	 * false here, true there.
	 */
	public DataCollectorResponse getObjectList() {
		logger.debug("Execute getObjectList command");

		try {
			ExternalReportListResponse response = new ExternalReportListResponse();
			List<ExternalReport> reports = client.getObjects(settings, false);
			response.setReports(reports);
			
			return response;
		} catch (Exception e) {
			return new StatusResponse(e);
		}
	}

	public DataCollectorResponse getObjectHierarchy() {
		logger.debug("Execute getObjectHierarchy command");

		try {
			ExternalReportListResponse response = new ExternalReportListResponse();
			List<ExternalReport> reports = client.getObjects(settings, true);
			response.setReports(reports);
			
			return response;
		} catch (Exception e) {
			return new StatusResponse(e);
		}
	}

	public DataCollectorResponse getSchema(){
		logger.debug("Execute getSchema, external report id: {}", settings.getExternalReportId());

		try {
			ExternalReportResponse response = new ExternalReportResponse();
			ExternalReport report = client.getSchema(settings);
			response.setReport(report);
			
			return response;
		} catch (Exception e) {
			return new StatusResponse(e);
		}
	}

	@Override
	public DataCollectorResponse getDataFromSource() {
		try {
			// `CollectionUtils.isEmpty` is true for both null and empty lists. Either case uses
			// the settings-only overload, and any parameters go to the two-argument one.
			if (CollectionUtils.isEmpty(getRequest().getRequestParameters())) {
				return client.getData(settings);
			} else {
				return client.getData(settings, getRequest().getRequestParameters());
			}
		} catch (Exception e) {
			return new StatusResponse(e);
		}
	}

	public DataCollectorResponse getImage() {
		try {
			// The image is streamed back with the PNG content type. `getPDF` below does the same
			// with PDF.
			InputStream image = client.getImage(settings, getRequest().getRequestParameters());
			return new MediaResponse(image, ContentType.PNG);
		} catch (Exception e) {
			return new StatusResponse(e);
		}
	}

	public DataCollectorResponse getPDF() {
		try {
			return new MediaResponse(client.getPDF(settings, getRequest().getRequestParameters()), ContentType.PDF);
		} catch (Exception e) {
			return new StatusResponse(e);
		}
	}

	/**
	 * The query counts as direct only if Gson parses it as JSON. In that case the request query is
	 * cleared, the settings are validated, and the original text, captured before clearing, is
	 * stored in the settings. On non-JSON text only `JsonSyntaxException` is caught, so the query
	 * is left as it is. An exception from `settings.validate()` is not a `JsonSyntaxException` and
	 * propagates.
	 */
	private void validate() {
		logger.debug("Validating fields");

		boolean isDirectlyQuery = true;
		String query = getRequest().getQuery();

		try {
			JsonParser parser = new JsonParser();
			parser.parse(query);
			logger.debug("Got query in json format. Need to send it to server directly.");
			getRequest().setQuery("");
			settings.validate();
		} catch (JsonSyntaxException ex) {
			isDirectlyQuery = false;
		}

		if (isDirectlyQuery) {
			settings.setQuery(query);
		}
	}

	private String testTaskApiConnection() throws RalreRixApiException {
		try {
			logger.debug("Test Task API");
			String version = client.login();
			logger.debug("Test Task API: SUCCESS");
			return version;
		} catch (Exception e) {
			// Any failure becomes a RalrerixTaskException carrying the original message, a
			// hint picked by message text, and the connection parameters to log.
			String hints = "";
			String parameters = " endpoint='" + settings.getEndpoint() + "' server='" + settings.getServer() + "' port='" + settings.getPort() + "' project='" + settings.getProject() + "' user='" + settings.getUsername() + "' web authorization user='" + settings.getWebServiceUser() + "' authMode='" + settings.getAuthMode();

			// The checks run in order and the first match wins, so at most one hint is added. For
			// example, a message containing "Unauthorized" yields only the web-service-user hint.
			// A null message yields no hint.
			if (null != e.getMessage() && e.getMessage().contains("Unauthorized")) {
				hints += ". Hint: Verify correct username/password in WebService parameter for web authorization user: "+settings.getWebServiceUser();

			} else if(null != e.getMessage() && e.getMessage().contains("Incorrect login/password")){
				hints += ". Hint: Verify correct username/password for (Task API): "+settings.getTaskApiUser();

			} else if(null != e.getMessage() && e.getMessage().contains("Not found")){
				hints += ". Hint: Verify endpoint: "+settings.getEndpoint();
			}

			// The original message, which may be null, is kept as the error. Hints and parameters
			// are stored beside it.
			RalreRixApiException je = new RalrerixTaskException(e.getMessage(), hints, parameters);

			// The exception is logged here before it is thrown, so callers that only wrap it in a
			// `StatusResponse` still leave a log trail.
			printLogs(je);
			throw je;
		}
	}

	/**
	 * Same wrapping as the Task API test, but the result is a RalrerixJavaException and the
	 * parameters omit the endpoint and the web user.
	 */
	public String testJavaApiConnection() throws RalreRixApiException {
		try {
			logger.debug("Test Java API");
			String version = client.testConnection(settings);
			logger.debug("Test Java API: SUCCESS");

			return version;
		} catch (Exception e) {
			// Hints are matched on message text in a fixed order, and only the first match is
			// used.
			String hints = "";
			String parameters = " server='" + settings.getServer() + "' port='" + settings.getPort() + "' project='" + settings.getProject() + "' user='" + settings.getUsername();

			if (null != e.getMessage() && e.getMessage().contains("Incorrect server name")) {
				hints += " Hint: Verify Server parameter has underlying resolvable IP address: " + settings.getServer();

			} else if(null != e.getMessage() && e.getMessage().contains("not connected")){
				hints += " Hint: Verify that the RalreRix Intelligence Server is running";

			} else if(null != e.getMessage() && e.getMessage().contains("The connection failed. Possible causes")){
				// The port is appended only when positive. A port of 0 leaves the hint without a
				// number.
				hints += " Hint: Verify that the RalreRix Intelligence Server port is open "+(settings.getPort() > 0 ? settings.getPort() : "");

			} else if(null != e.getMessage() && e.getMessage().contains("Incorrect login/password")){
				hints += " Hint: Verify correct username/password for: "+settings.getUsername();
			}

			RalreRixApiException je = new RalrerixJavaException(e.getMessage(), hints, parameters);

			printLogs(je);
			throw je;
		}
	}

	/**
	 * The error always goes to the error log, and the parameters always go to the info log. Hints
	 * go to the info log only when non-empty, which is the case when the message matched one of
	 * the known phrases.
	 */
	private void printLogs(RalreRixApiException ex){
		logger.error(ex.getSpreadError());

		if(!ex.getHints().isEmpty()) {
			logger.info(ex.getSpreadHints());
		}

		logger.info(ex.getSpreadParameters());
	}
}
