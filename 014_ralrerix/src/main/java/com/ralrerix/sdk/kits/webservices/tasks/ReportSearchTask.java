package com.ralrerix.sdk.kits.webservices.tasks;

import com.ralrerix.sdk.kits.webservices.tasks.objects.EnumWSFSearchFlags;
import com.ralrerix.sdk.kits.webservices.tasks.objects.WSFException;
import com.ralrerix.sdk.kits.webservices.tasks.objects.WSFObjectInfo;
import com.ralrerix.sdk.kits.webservices.tasks.objects.WSFSearchRestriction;
import com.ralrerix.sdk.kits.webservices.tasks.objects.WSFSearcher;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.BaseTaskRequestContext;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Enumeration;

/**
 * This is the server-side implementation of a task that performs a Report
 * search synchronously.
 * 
 * This task takes as an argument an array of search restriction objects and an
 * EnumWSFSearchFlags.
 */
public class ReportSearchTask extends AbstractBaseTask {

	/**
	 * Request key for the restrictions array; the constructor registers it as required, and
	 * processRequest rejects the request if no value object is found under it.
	 */
	protected static final String PARAM_NAME_RESTRICTIONS = "restrictions";
	protected static final String PARAM_NAME_SEARCHFLAGS = "searchFlags";

	private static final String TASK_DESC = "This TASK synchronously searches for specific report(s).";
	private static final String CLASS_NAME = "com.ralrerix.wsf.tasks.ReportSearchTask";

	private TaskParameterMetadata RestrictionsParam;
	private TaskParameterMetadata SearchFlagsParam;

	/**
	 * Constructor
	 */
	public ReportSearchTask() {
		super(TASK_DESC);
		// The session state parameter is registered as required here, but processRequest still
		// rejects an empty string itself, since presence alone does not rule that out.
		addSessionStateParam(true, null);

		RestrictionsParam = addParameterMetadata(PARAM_NAME_RESTRICTIONS,
				"An array of search restrictions to be applied to the search.", true,
				null);

		SearchFlagsParam = addParameterMetadata(PARAM_NAME_SEARCHFLAGS,
				"A set of flags to be applied to the search.", true, null);
	}

	/**
	 * This method does the bulk of the work in searching for specific Report(s).
	 */
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput taskOutput)
			throws TaskException {

		String _methodName = "processRequest";

		// Put the request into a context we can work with.
		BaseTaskRequestContext btrContext = (BaseTaskRequestContext) context;
		RequestKeys requestKeys = btrContext.getRequestKeys();

		// Validate that the required parameters have been passed in.
		checkForRequiredParameters(requestKeys);

		// Check to see if the session state is null.
		String sessionState = requestKeys.getValue("sessionState");
		if (sessionState == null || sessionState.equals("")) {
			throw new TaskRequestMalformedException("In " + CLASS_NAME + "."
					+ _methodName
					+ ": The 'sessionState' parameter must not be null or empty.");
		}

		// Get the WSFSearchRestrictions.
		WSFSearchRestriction[] arrRestrictions = null;
		// Only the first value object is used; any further values under the same key are ignored.
		// The cast throws ClassCastException if the value is not a WSFSearchRestriction array.
		Enumeration restrictObjs = RestrictionsParam
				.getValueObject(requestKeys);
		if (restrictObjs.hasMoreElements())
			arrRestrictions = (WSFSearchRestriction[]) restrictObjs
					.nextElement();
		// An empty array passes this check; WSFSearcher then falls back to the default search
		// root.
		if (arrRestrictions == null) {
			throw new TaskRequestMalformedException("In " + CLASS_NAME + "."
					+ _methodName
					+ ": The 'restrictions' parameter must not be null.");
		}

		// Get the search flags.
		EnumWSFSearchFlags enumSearchFlags = null;
		// Only the first value object is read, and it must be an EnumWSFSearchFlags or the cast
		// fails.
		Enumeration enumObjs = SearchFlagsParam.getValueObject(requestKeys);
		if (enumObjs.hasMoreElements()) {
			enumSearchFlags = (EnumWSFSearchFlags) enumObjs.nextElement();
		}
		if (enumSearchFlags == null) {
			throw new TaskRequestMalformedException("In " + CLASS_NAME + "."
					+ _methodName
					+ ": The 'searchFlags' parameter must not be null.");
		}

		// Start catching specific WSFExceptions.
		try {
			// Get the search object.
			WSFSearcher searcher = new WSFSearcher();
			// A new searcher per request, because WSFSearcher keeps its factory in an instance
			// field set during ReportSearch.
			WSFObjectInfo[] arrObjects = searcher.ReportSearch(sessionState,
					arrRestrictions, enumSearchFlags);

			// Return the array of WSFObjectInfo[] containing these objects.
			taskOutput.getPrimaryContent(true).setUnserializedObject(arrObjects);
		} catch (WSFException e) {
			// Every searcher failure, including wrapped server errors, reaches the caller as a
			// malformed request with only the message kept.
			throw new TaskRequestMalformedException(e.getMessage());
		}

	}

}
