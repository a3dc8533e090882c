/*
 * Gathers connection and lookup details for an external data source from the request, passes them
 * all to FetchSourceObjectsHandler.process, and writes its answer to the task output. Only flags
 * is required. Every other value is optional, with an empty-string default, except the two account
 * and property IDs, whose default is the text "null", and the pre-config switch, which defaults to
 * false. The handler runs inside a HandlerCall given to HandlerTaskUtils.execute. A reply starting
 * with '{' is copied straight into the primary content. Any other non-empty reply is first passed
 * through processSaid and then converted from XML.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.actions.FetchSourceObjectsHandler;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class FetchSourceObjectsTask extends AbstractAppTask {

	protected TaskParameterMetadata accessTokenParam;
	protected TaskParameterMetadata clientIDParam;
	protected TaskParameterMetadata clientSecretParam;
	protected TaskParameterMetadata flagsParam;
	protected TaskParameterMetadata folderNameParam;
	protected TaskParameterMetadata instanceURLParam;
	protected TaskParameterMetadata refreshTokenParam;
	protected TaskParameterMetadata userDisplayNameParam;
	protected TaskParameterMetadata dbRoleIDparam;
	protected TaskParameterMetadata sourceAccountIDparam;
	protected TaskParameterMetadata localeParam;
	protected TaskParameterMetadata gaAccountID;
	protected TaskParameterMetadata gaWebPropertyID;
	protected TaskParameterMetadata bigQueryProjectIDParam;
	protected TaskParameterMetadata bigQueryDatasetIDParam;
	protected TaskParameterMetadata bigQueryTableIDParam;
	protected TaskParameterMetadata urlPathParam;
	protected TaskParameterMetadata mdxCubeParam;
	protected TaskParameterMetadata fbPageSearchQuery;
	protected TaskParameterMetadata preConfigParam;

	public FetchSourceObjectsTask() {
		this("This task gets the list of reports and/or tokens from the userruntime regarding the oAuth source.");
	}

	/**
	 * All parameters are registered here. The public constructor only supplies the description, so
	 * subclasses get the same set.
	 */
	protected FetchSourceObjectsTask(String desc) {
		super(desc);
		addSessionStateParam(false, null);

		accessTokenParam = addParameterMetadata("accessToken", "accessToken", false, "");
		clientIDParam = addParameterMetadata("clientID", "clientID", false, "");
		clientSecretParam = addParameterMetadata("clientSecret", "clientSecret", false, "");
		flagsParam = addParameterMetadata("flags", "flags", true, "");
		folderNameParam = addParameterMetadata("folderName", "folderName", false, "");
		instanceURLParam = addParameterMetadata("instanceURL", "instanceURL", false, "");
		refreshTokenParam = addParameterMetadata("refreshToken", "refreshToken", false, "");
		userDisplayNameParam = addParameterMetadata("userDisplayName", "userDisplayName", false, "");
		dbRoleIDparam = addParameterMetadata("dbRoleID", "dbRoleID", false, "");
		sourceAccountIDparam = addParameterMetadata("sourceAccountID", "sourceAccountID", false, "");
		localeParam = addParameterMetadata("locale", "locale", false, "");
		// The default is the four-letter string "null", not a Java null, so the handler receives
		// that text when the value is absent. The same applies to the next line.
		gaAccountID = addParameterMetadata("gaAccountID", "gaAccountID", false, "null");
		gaWebPropertyID = addParameterMetadata("gaWebPropertyID", "gaWebPropertyID", false, "null");
		// These three request names are short forms (gbqpid, dsid, tbid) that differ from the
		// field names. Clients must send the short forms.
		bigQueryProjectIDParam = addParameterMetadata("gbqpid", "bigQueryProjectID", false, "");
		bigQueryDatasetIDParam = addParameterMetadata("dsid", "bigQueryDatasetID", false, "");
		bigQueryTableIDParam = addParameterMetadata("tbid", "bigQueryTableID", false, "");
		urlPathParam = addParameterMetadata("urlPath", "urlPath", false, "");
		mdxCubeParam = addParameterMetadata("mdx", "MDX DBInstance ID", false, "");
		fbPageSearchQuery = addParameterMetadata("fbPageSearchQuery", "Search query for facebook pages", false, "");
		// This is the only Boolean parameter. It is read with getBooleanValue rather than
		// getValue.
		preConfigParam = addParameterMetadata("usePreConfig", "a flag that distinguish from using pre-config oauth info", false, (Boolean) false);
	}

	public void processRequest(TaskRequestContext ctx, TaskOutput to) throws TaskException {
		RequestKeys reqKeys = ctx.getRequestKeys();
		checkForRequiredParameters(reqKeys);

		WebIServerSession iserverSession = ctx.getWebIServerSession("sessionState", null);

		// The values are held in final locals so the anonymous HandlerCall below can capture them.
		final String folderName = folderNameParam.getValue(reqKeys);
		final String urlPath = urlPathParam.getValue(reqKeys);
		final String dbRoleID = dbRoleIDparam.getValue(reqKeys);
		final String mdxCube = mdxCubeParam.getValue(reqKeys);
		final String flags = flagsParam.getValue(reqKeys);
		final String fbPageSearchQueryValue = fbPageSearchQuery.getValue(reqKeys);
		final String sourceAccountID = sourceAccountIDparam.getValue(reqKeys);
		final String bigQueryProjectID = bigQueryProjectIDParam.getValue(reqKeys);
		final String bigQueryDatasetID = bigQueryDatasetIDParam.getValue(reqKeys);
		final String bigQueryTableID = bigQueryTableIDParam.getValue(reqKeys);
		final String gaAccountIDValue = gaAccountID.getValue(reqKeys);
		final String gaWebPropertyIDValue = gaWebPropertyID.getValue(reqKeys);
		final String userDisplayName = userDisplayNameParam.getValue(reqKeys);
		final String locale = localeParam.getValue(reqKeys);
		final String accessToken = accessTokenParam.getValue(reqKeys);
		final String instanceURL = instanceURLParam.getValue(reqKeys);
		final String refreshToken = refreshTokenParam.getValue(reqKeys);
		final String clientID = clientIDParam.getValue(reqKeys);
		final String clientSecret = clientSecretParam.getValue(reqKeys);
		final Boolean isUsePreConfig = preConfigParam.getBooleanValue(reqKeys);

		final WebObjectsFactory factory = iserverSession.getFactory();
		// The handler call is wrapped in a HandlerCall so that execute, not this method, deals
		// with the HandlerException it declares. The String it returns comes back as json.
		String json = HandlerTaskUtils.execute(new HandlerCall<String>() {
			public String execute() throws HandlerException {
				// The arguments are positional and almost all Strings, so their order must match
				// the handler's parameter list exactly. Swapping two neighbours would still
				// compile.
				return FetchSourceObjectsHandler.process(factory, folderName, urlPath, dbRoleID, mdxCube, flags, fbPageSearchQueryValue, sourceAccountID, bigQueryProjectID,
						bigQueryDatasetID, bigQueryTableID, gaAccountIDValue, gaWebPropertyIDValue, userDisplayName, locale, accessToken, instanceURL, refreshToken, clientID,
						clientSecret, isUsePreConfig);
			}
		});

		// The result is either a json string or xml that has to be converted to json.
		if (StringUtils.isNotEmpty(json)) {
			// The format is judged only by the first character. For example, "{\"a\":1}" is
			// appended as is, while "<r/>" or a reply starting with '[' takes the XML path.
			if (json.charAt(0) == '{') {
				StringBuilder main = to.getPrimaryContent(true);
				main.append(json);
			} else {
				// The reply is reworked by processSaid before conversion. The json variable then
				// holds XML, not JSON.
				json = FetchSourceObjectsHandler.processSaid(json);

				// Populate the output from the xml.
				XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(ctx, to, json);
			}
		}
	}

}
