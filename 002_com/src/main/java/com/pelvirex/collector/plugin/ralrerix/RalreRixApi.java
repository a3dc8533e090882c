/*
 * Declares the CRest REST interface for the server's task endpoint. Every call is a POST to the
 * configured `{endpoint}`, sends the `{authorization}` value as the Authorization header, and
 * carries its task name as a fixed `taskId` form field. Responses go through
 * `RalreRixResponseHandler` and failures through `RalreRixErrorHandler`. The login, folder-browse
 * and report-execute calls ask for XML in `taskEnv` and `taskContentType` and come back as a DOM
 * `Document`. The export calls return the raw `InputStream`. Except for `login`, each call takes a
 * `sessionState` string.
 */
package com.pelvirex.collector.plugin.ralrerix;

import com.pelvirex.collector.plugin.ralrerix.handler.RalreRixErrorHandler;
import com.pelvirex.collector.plugin.ralrerix.handler.RalreRixResponseHandler;

import java.io.InputStream;

import org.codegist.crest.annotate.ConnectionTimeout;
import org.codegist.crest.annotate.EndPoint;
import org.codegist.crest.annotate.ErrorHandler;
import org.codegist.crest.annotate.FormParam;
import org.codegist.crest.annotate.FormParams;
import org.codegist.crest.annotate.HeaderParam;
import org.codegist.crest.annotate.POST;
import org.codegist.crest.annotate.ResponseHandler;
import org.codegist.crest.annotate.SocketTimeout;
import org.w3c.dom.Document;

/**
 * Both the socket and the connection timeouts are 5 * 60 * 1000 = 300000 ms, which is five
 * minutes.
 */
@SocketTimeout(5 * 60 * 1000)
@ConnectionTimeout(5 * 60 * 1000)
@ResponseHandler(RalreRixResponseHandler.class)
@ErrorHandler(RalreRixErrorHandler.class)
@EndPoint(value = "{endpoint}")
@HeaderParam(value = "Authorization", defaultValue = "{authorization}")
public interface RalreRixApi {
	/**
	 * These are the `taskId` values that the method annotations below send as fixed form fields,
	 * so callers never pass them.
	 */
	public static final String TASK_ID_LOGIN = "login";
	public static final String TASK_ID_FOLDER_BROWSE = "folderBrowse";
	public static final String TASK_ID_REPORT_EXECUTE = "reportExecute";
	public static final String TASK_ID_EXPORT_DOCUMENT = "exportDocument";
	public static final String TASK_ID_EXPORT_REPORT = "exportReport";
	/**
	 * `exportReport` sends this as the `promptAnswerMode` field.
	 */
	public static final String DEFAULT_PROMPT_ANSWERS_MODE = "1";
	public static final String AXIS_NAME_ROWS = "1";
	public static final String AXIS_NAME_COLUMNS = "2";
	/**
	 * `reportExecute` sends this as its fixed `styleName` field.
	 */
	public static final String RERPORT_GRID_STYLE = "ReportGridStyle";
	/**
	 * `TYPE_XML` fills both `taskEnv` and `taskContentType` on the XML-returning calls.
	 */
	public static final String TYPE_XML = "xml";
	public static final String TYPE_HTML = "html";

	/**
	 * This is the only call that declares `throws Exception`. The port goes as an int form field
	 * next to the auth mode, the credentials, the server and the project.
	 */
	@POST
	@FormParams({ @FormParam(value = "taskId", defaultValue = TASK_ID_LOGIN),
			@FormParam(value = "taskEnv", defaultValue = TYPE_XML),
			@FormParam(value = "taskContentType", defaultValue = TYPE_XML) })
	Document login(@FormParam("authMode") String authMode, @FormParam("userid") String userid,
			@FormParam("password") String password, @FormParam("server") String server, @FormParam("port") int port,
			@FormParam("project") String project) throws Exception;

	/**
	 * This overload omits `folderID`. The overload below is the same call plus a `folderID` field.
	 */
	@POST
	@FormParams({ @FormParam(value = "taskId", defaultValue = TASK_ID_FOLDER_BROWSE),
			@FormParam(value = "taskEnv", defaultValue = TYPE_XML),
			@FormParam(value = "taskContentType", defaultValue = TYPE_XML) })
	Document folderBrowse(@FormParam("sessionState") String sessionState, @FormParam("typeRestriction") String typeRestriction);

	@POST
	@FormParams({ @FormParam(value = "taskId", defaultValue = TASK_ID_FOLDER_BROWSE),
			@FormParam(value = "taskEnv", defaultValue = TYPE_XML),
			@FormParam(value = "taskContentType", defaultValue = TYPE_XML) })
	Document folderBrowse(@FormParam("sessionState") String sessionState, @FormParam("typeRestriction") String typeRestriction,
			@FormParam("folderID") String folderID);

	/**
	 * Same XML fields as `folderBrowse`, plus a fixed `styleName` of `ReportGridStyle`.
	 */
	@POST
	@FormParams({ @FormParam(value = "taskId", defaultValue = TASK_ID_REPORT_EXECUTE),
			@FormParam(value = "taskEnv", defaultValue = TYPE_XML),
			@FormParam(value = "taskContentType", defaultValue = TYPE_XML),
			@FormParam(value = "styleName", defaultValue = RERPORT_GRID_STYLE) })
	Document reportExecute(@FormParam("sessionState") String sessionState, @FormParam("reportID") String reportID);

	/**
	 * Only `taskId` is fixed here, with no `taskEnv` or `taskContentType`, and the body comes back
	 * unparsed as a stream.
	 */
	@POST
	@FormParams({ @FormParam(value = "taskId", defaultValue = TASK_ID_EXPORT_DOCUMENT) })
	InputStream exportDocument(@FormParam("sessionState") String sessionState, @FormParam("objectID") String objectID);

	/**
	 * There are three `exportReport` overloads that share `taskId` and `promptAnswerMode`. They
	 * differ only in whether `executionMode` and `plainTextDelimiter` are also sent.
	 */
	@POST
	@FormParams({ @FormParam(value = "taskId", defaultValue = TASK_ID_EXPORT_REPORT),
			@FormParam(value = "promptAnswerMode", defaultValue = DEFAULT_PROMPT_ANSWERS_MODE) })
	InputStream exportReport(@FormParam("sessionState") String sessionState, @FormParam("reportID") String reportID);
	
	@POST
	@FormParams({ @FormParam(value = "taskId", defaultValue = TASK_ID_EXPORT_REPORT),
			@FormParam(value = "promptAnswerMode", defaultValue = DEFAULT_PROMPT_ANSWERS_MODE) })
	InputStream exportReport(@FormParam("sessionState") String sessionState, @FormParam("reportID") String reportID,
			@FormParam("executionMode") String executionMode, @FormParam("plainTextDelimiter") String plainTextDelimiter);
	
	@POST
	@FormParams({ @FormParam(value = "taskId", defaultValue = TASK_ID_EXPORT_REPORT),
		@FormParam(value = "promptAnswerMode", defaultValue = DEFAULT_PROMPT_ANSWERS_MODE) })
	InputStream exportReport(@FormParam("sessionState") String sessionState, @FormParam("reportID") String reportID,
		@FormParam("executionMode") String executionMode);
}
