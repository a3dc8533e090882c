/*
 * Holds the plugin's connection and target settings. Most fields are filled from named plugin
 * properties through the `@Property` annotations. `parseExtraFields` then reads the endpoint and
 * the object-type list from the request and rejects a missing endpoint, a missing project or an
 * unknown type. The getters derive values with fallbacks: the server and port fall back to the
 * endpoint URL, and the Task API and web-service credentials fall back to the base username and
 * password. `validate()` checks, per command, that an external report id is present and names a
 * supported object subtype.
 */
package com.pelvirex.collector.plugin.ralrerix;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.ralrerix.entity.RalreRixObjectSubTypes;
import com.pelvirex.collector.plugin.settings.CommandType;
import com.pelvirex.collector.plugin.settings.PluginSettings;
import com.pelvirex.collector.plugin.settings.di.Encrypted;
import com.pelvirex.collector.plugin.settings.di.Property;
import com.pelvirex.collector.plugin.settings.url.URL;
import com.pelvirex.collector.plugin.settings.validation.Validate;
import com.pelvirex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RalreRixSettings extends PluginSettings {
	private static Logger logger = LoggerFactory.getLogger(RalreRixSettings.class);
	/**
	 * Parsed in `parseExtraFields` with its port forced to 0. `getServer` and `getPort` fall back
	 * to it.
	 */
	private URL endpoint;

	/**
	 * Defaults to an empty string so that the `isEmpty` check in `parseExtraFields` can reject it
	 * without a null check.
	 */
	@Property("project")
	private String project = "";

	// 32-character object id, a '|' separator and the object subtype id
	@Property("external_report_id")
	@Validate(regex = "(\\w{32})\\|(2048|14081|768|769|8210)")
	private String externalReportId;

	public String getExternalReportId() {
		return externalReportId;
	}

	public void setExternalReportId(String externalReportId) {
		this.externalReportId = externalReportId;
	}

	/**
	 * The accepted values are the powers of two from 1 to 128, and the default is "1".
	 */
	@Property("auth_mode")
	@Validate(regex = "1|2|4|8|16|32|64|128")
	private String authMode = "1";

	@Property("web_service_user")
	private String webServiceUser = null;

	@Encrypted
	@Property("web_service_pass")
	private String webServicePass = null;

	@Property("task_api_user")
	private String taskApiUser = null;

	@Encrypted
	@Property("task_api_pass")
	private String taskApiPass = null;

	@Property("root_folder")
	private String startingFolder = null; 
	
	@Property("is_grid")
	private boolean isGrid = false;

	@Property("use_only_task_api")
	private boolean useOnlyTaskApi = false;

	/**
	 * Defaults to 20000 when the property is not given.
	 */
	@Property("maxElementsLimit")
	private int maxElementsLimit = 20000; 

	public boolean isUseOnlyTaskApi() {
		return useOnlyTaskApi;
	}

	public void setUseOnlyTaskApi(boolean useOnlyTaskApi) {
		this.useOnlyTaskApi = useOnlyTaskApi;
	}

	/**
	 * Not bound to a property. It keeps 20 unless the setter changes it.
	 */
	private int numberOfPixels = 20;

	private List<RalreRixObjectSubTypes> objectTypes;

	@Override
	public void parseExtraFields(QueryRequest request) throws Exception {

		String endpointStr = request.getPluginProperty("endpoint");

		if (endpointStr.isEmpty()) {
			throw new Exception("Missing required parameter: endpoint");
		}

		endpoint = URL.parse(endpointStr);
		// The parsed endpoint's port is reset to 0 before use, while the host stays as parsed.
		endpoint.setPort(0);

		if (project.isEmpty()) {
			throw new Exception("Missing required parameter: project");
		}

		// The property is a comma-separated list of type names. Each name must parse, or the whole
		// call fails naming the bad entry.
		String types = request.getPluginProperty("object_types");
		objectTypes = new ArrayList<>();

		if (!types.isEmpty()) {
			objectTypes = new ArrayList<>();

			for (String typeName : types.split(",")) {
				RalreRixObjectSubTypes type = RalreRixObjectSubTypes.parse(typeName);

				if (type == null) {
					throw new Exception("Unknown object type: " + typeName);
				} else {
					objectTypes.add(type);
				}
			}
		}

		// `Folder` is appended whenever it is absent, so the list is never empty. An empty
		// property yields just `[Folder]`.
		if (!objectTypes.contains(RalreRixObjectSubTypes.Folder)) {
			objectTypes.add(RalreRixObjectSubTypes.Folder);
		}
	}

	public URL getEndpoint() {
		return endpoint;
	}

	public String getProject() {
		return project;
	}

	public String getAuthMode() {
		return authMode;
	}

	public String getStartingFolder() {
		return startingFolder;
	}

	public List<RalreRixObjectSubTypes> getObjectTypes() {
		return objectTypes;
	}

	/**
	 * Returns the text before the first `|`. For example, `X|768` gives `X`. An id without `|` is
	 * rejected.
	 */
	public String getObjectUUID() {
		String externalId = getExternalReportId();
		int sepPos = externalId.indexOf("|");

		if (sepPos < 0) {
			throw new IllegalArgumentException("External report id is malformed");
		} else {
			return externalId.substring(0, sepPos);
		}
	}

	/**
	 * Returns the integer after the first `|`. For example, `X|768` gives 768. A missing separator
	 * or non-numeric text, as in `X|`, ends in the same `IllegalArgumentException` message,
	 * because the catch rewraps everything.
	 */
	public int getObjectSubtypeID() {
		String externalId = getExternalReportId();
		int sepPos = externalId.indexOf("|");

		try {
			if (sepPos < 0) {
				throw new IllegalArgumentException("External report id is malformed");
			} else {
				return Integer.parseInt(externalId.substring(sepPos + 1));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("External report id is malformed");
		}
	}

	public RalreRixObjectSubTypes getObjectSubtype() {
		return RalreRixObjectSubTypes.getTypeById(getObjectSubtypeID());
	}

	@Override
	public String getServer() {
		String server = super.getServer();

		// A null or blank server setting falls back to the endpoint's host.
		if (StringUtils.isNullOrWhitespace(server)) {
			server = endpoint.getHost();
		}

		return server;
	}

	@Override
	public int getPort() {
		int port = super.getPort();

		// A port of 0 counts as unset. The endpoint's port is then used, clamped so a negative
		// value such as -1 becomes 0.
		if (port == 0) {
			port = Math.max(0, endpoint.getPort()); 
		}

		return port;
	}

	@Override
	public void validate() {
		logger.debug("Validate settings");
		CommandType command = getCommand();

		// `getObjects` and `testConnection` need no report id. The four data commands need an id
		// whose subtype is `Document`, `Graph`, `Report` or `Cube`. Every other command is
		// rejected.
		switch (command) {
		case getObjects:
		case testConnection:
			break;
		case query:
		case getSchema:
		case getImage:
		case getPDF:
			String externalId = getExternalReportId();

			if (externalId == null || externalId.isEmpty()) {
				throw new IllegalArgumentException("Missing required parameter: external_report_id");
			}

			// A malformed id fails here with `IllegalArgumentException`, before the subtype check
			// runs.
			RalreRixObjectSubTypes type = getObjectSubtype();

			switch (type) {
			case Document:
			case Graph:
			case Report:
			case Cube:
				break;
			default:
				throw new UnsupportedOperationException("Unsupported operation: " + command + " for type " + type);
			}

			break;
		default:
			throw new UnsupportedOperationException("Unsupported operation: " + command);
		}
	}

	/**
	 * An unset Task API user or password falls back to the base username and password.
	 */
	public String getTaskApiUser() {
		return taskApiUser != null ? taskApiUser : getUsername();
	}

	public String getTaskApiPassword() {
		return taskApiPass != null ? taskApiPass : getPassword();
	}

	/**
	 * Unlike the other credential getters, this one falls back to an empty string rather than the
	 * base username. `getBasicAuthorizationString` reads the field directly and does fall back to
	 * the username.
	 */
	public String getWebServiceUser() {
		return webServiceUser != null ? webServiceUser : "";
	}

	public String getWebServicePass() {
		return webServicePass != null ? webServicePass : getPassword();
	}

	/**
	 * Builds `user:pass` and Base64-encodes it after "Basic ". For example, user `u` and password
	 * `p` give `u:p`, which encodes to `Basic dTpw`.
	 */
	public String getBasicAuthorizationString() {
		StringBuilder sb = new StringBuilder();
		sb.append(webServiceUser != null ? webServiceUser : getUsername());
		sb.append(':');
		sb.append(webServicePass != null ? webServicePass : getPassword());

		return "Basic " + endcodeBase64(sb.toString());
	}

	private static String endcodeBase64(String str) {
		// `getBytes()` here uses the platform default charset, so non-ASCII credentials encode
		// according to that charset.
		byte[] encBytes = Base64.encodeBase64(str.getBytes());

		return new String(encBytes);
	}

	public int getNumberOfPixels() {
		return numberOfPixels;
	}

	public void setNumberOfPixels(int numberOfPixels) {
		this.numberOfPixels = numberOfPixels;
	}

	public boolean isGrid() {
		return isGrid;
	}

	public int getMaxElementsLimit() {
		return maxElementsLimit;
	}
	
}
