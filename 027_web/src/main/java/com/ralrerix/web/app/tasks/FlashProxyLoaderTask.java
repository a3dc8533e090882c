/*
 * Forwards a client request to one permitted external HTTPS host and returns that host's response
 * body as the task output. The constructor registers the url parameter plus optional post data and
 * header parameters. processRequest checks the required parameters, validates the URL, applies the
 * headers and sends the body as a POST when one is given. It then either appends the response text
 * or throws with the error text.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This task acts as a proxy for the Web application. Used
 * specifically for Flash Client to perform external requests from the
 * application domain.
 */

public class FlashProxyLoaderTask extends AbstractBaseTask {
	private static final String PARAM_URL = "url";
	private static final String PARAM_POST_DATA = "postData";
	private static final String PARAM_HEADER_REQUEST = "HeaderRequest";

	protected TaskParameterMetadata urlTaskParam;
	protected TaskParameterMetadata postDataTaskParam;
	protected TaskParameterMetadata headerRequestTaskParam;

	/**
	 * Creates a FlashProxyLoaderTask.
	 */
	public FlashProxyLoaderTask() {
		this("This tasks acts as a proxy loader for flash client to request from external servers");
	}

	/**
	 * Creates a FlashProxyLoaderTask with the specified brief description
	 * @param description
	 *            a description
	 */
	protected FlashProxyLoaderTask(String description) {
		super(description);
		// Only url is required; the other two default to an empty string.
		urlTaskParam = addParameterMetadata(PARAM_URL, "url", true, "");
		postDataTaskParam = addParameterMetadata(PARAM_POST_DATA, "postData", false, "");
		headerRequestTaskParam = addParameterMetadata(PARAM_HEADER_REQUEST, "headerRequest", false, "");
	}

	public void processRequest(TaskRequestContext context, TaskOutput taskOutput) throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();

		// Must come before the values are read so a missing url is rejected before the checks
		// below.
		checkForRequiredParameters(requestKeys);

		String sUrl = urlTaskParam.getValue(requestKeys);
		String sPostData = postDataTaskParam.getValue(requestKeys);
		String sHeaderRequest = headerRequestTaskParam.getValue(requestKeys);

		try {
			// Only URLs of the allowed end-point are supported
			if (sUrl.contains("https://login.salesforce.com"))
			{
				URL url = new URL(sUrl);
				// The substring test alone accepts the prefix anywhere in the string, such as
				// inside a query or at the start of a longer host name; parsing and comparing
				// protocol and host exactly sends the request only to that host over HTTPS.
				if (!"https".equalsIgnoreCase(url.getProtocol()) || !"login.salesforce.com".equalsIgnoreCase(url.getHost())) {
					throw new TaskException("Unsupported URL. Please contact your administrator.");
				}
				HttpURLConnection http = (HttpURLConnection) url.openConnection();

				if ((sHeaderRequest != null) && (sHeaderRequest.length() != 0)) {
					// Headers arrive as comma-separated name=value pairs; for example
					// "Accept=text/plain,X-Id=7" sets two request properties.
					String[] arrayHeaders = sHeaderRequest.split(",");
					for (int i = 0; i < arrayHeaders.length; i++) {
						String[] keyVal = arrayHeaders[i].split("=");
						http.setRequestProperty(keyVal[0], keyVal[1]);
					}
				}

				// Without post data the connection keeps its default GET method and no body is
				// written.
				if ((sPostData != null) && (sPostData.length() != 0)) {
					http.setRequestMethod("POST");
					http.setDoOutput(true);

					OutputStreamWriter osw = new OutputStreamWriter(http.getOutputStream());
					osw.write(sPostData);

					osw.flush();
					osw.close();
				}

				String text = "";
				String line;
				BufferedReader br=null;

				// Any status other than 200, including other 2xx codes, counts as failure, and the
				// error body becomes the exception message.
				if (http.getResponseCode() != 200) {
					br = new BufferedReader(new InputStreamReader((http.getErrorStream())));
					while ((line = br.readLine()) != null) {
						// Lines are joined without separators here and in the success branch, so
						// line breaks in the response are lost.
						text += line;
					}

					br.close();

					TaskException e = new TaskException(text);
					throw e;
				} else {
					// Read data from response.
					br = new BufferedReader(new InputStreamReader((http.getInputStream())));
					while ((line = br.readLine()) != null) {
						text += line;
					}
					br.close();
					taskOutput.getPrimaryContent(true).append(text);
				}
			}
			else
			{
				throw new TaskException("Unsupported URL. Please contact your administrator.");
			}
		} catch (IOException ex) {
			// I/O failures, including a malformed URL, are wrapped; TaskExceptions thrown above
			// propagate unchanged.
			throw new TaskException(ex);
		}
	}
}
