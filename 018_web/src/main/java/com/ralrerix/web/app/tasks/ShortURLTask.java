/*
 * Relays a call to the tinyurl.com create endpoint back to the caller. processRequest appends the
 * required srcURL value to a fixed endpoint prefix and checks it. It opens the connection through
 * FileLoader and copies the upstream headers and body into ContainerServices. skipHeader filters
 * the copied headers, populateOutputStream streams the body, and isValidUrl accepts only a URL
 * whose lower-cased host equals ALLOW_DOMAINS. Malformed-URL and I/O failures write a short
 * message to the markup output, are logged, and are rethrown as TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Locale;

public class ShortURLTask extends AbstractAppTask {
	private final static String CLASS_NAME = "com.ralrerix.web.app.tasks.ShortURLTask";

	/*
	 * the allowed domain
	 */
	private final static String ALLOW_DOMAINS = "tinyurl.com"; 
	private static final String TASK_DESC = "This task use short URL.";
	public static final String PARAM_SRC_URL = "srcURL";
	private TaskParameterMetadata srcURLParam;
	public static final String CREATE_TINYURL_ENDPOINT_PREFIX = "https://tinyurl.com/api-create.php?url=";

	public ShortURLTask() {
		super(TASK_DESC);
		// The third argument true marks srcURL as required, so checkForRequiredParameters in
		// processRequest rejects a request that lacks it.
		srcURLParam = addParameterMetadata(PARAM_SRC_URL, "", true, null);
	}

	/**
	 * Returns the short URL raw content
	 */
	@Override
	public void processRequest(TaskRequestContext inContext, MarkupOutput ioOutput) throws TaskException {
	
		RequestKeys keys = inContext.getRequestKeys();
		checkForRequiredParameters(keys);

		try {
			String rawURL = srcURLParam.getValue(keys);
			// Only a value that starts with the literal 'mstr' passes; 'xmstr' gives index 1 and a
			// value without 'mstr' gives -1, and both are rejected.
			if (rawURL.indexOf("mstr") != 0) {
				throw new TaskException("The raw URL is not valid ");
			}
			String url = CREATE_TINYURL_ENDPOINT_PREFIX + rawURL;

			if (!isValidUrl(url)) {
				throw new TaskException("The source URL is not valid ");
			}

			URL urlObj = new URL(url);
			String protocol = urlObj.getProtocol();
			if (StringUtils.isNotEqual(protocol, "http") && StringUtils.isNotEqual(protocol, "https")) {
				throw new TaskException("The protocol is not valid ");
			}

			URLConnection urlCon = FileLoader.getConnection(urlObj);
			ContainerServices cs = inContext.getContainerServices();
			// For an HTTP connection, the status line is reported under a null key, which the null
			// check below leaves out.
			Iterator<String> iter = urlCon.getHeaderFields().keySet().iterator();

			while (iter.hasNext()) {
				String key = iter.next();

				if (key != null && !skipHeader(key)) {
					cs.setHeaderValue(key, urlCon.getHeaderField(key));

					if (key.equalsIgnoreCase("content-type")) {
						// Content-Type is also set as the response content type, in addition to
						// being copied as a header.
						cs.setContentType(urlCon.getHeaderField(key));
					}
				}
			}

			// The body is streamed straight to the container when it has a stream; otherwise it is
			// buffered in memory and sent as binary markup content.
			if (cs.hasOutputStream()) {
				OutputStream os = cs.getOutputStream();
				this.populateOutputStream(urlCon, os);
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				this.populateOutputStream(urlCon, baos);
				ioOutput.append(baos.toByteArray());
				cs.sendBinaryContent(ioOutput);
			}
		} catch (MalformedURLException e) {
			ioOutput.append("Invalid URL");
			Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASS_NAME, "processRequest", "EXCEPTION", e);
			throw new TaskException(e);
		} catch (IOException e) {
			ioOutput.append("Unexpected error occurred.");
			Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASS_NAME, "processRequest", "EXCEPTION", e);
			throw new TaskException(e);
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes both streams, so the caller
	 * must not write to os afterwards.
	 */
	private void populateOutputStream(URLConnection conn, OutputStream os) throws IOException {
		InputStream is = conn.getInputStream();
		byte[] bytes = new byte[4096];
		int len = -1;

		while ((len = is.read(bytes, 0, bytes.length)) != -1) {
			os.write(bytes, 0, len);
		}

		os.flush();
		os.close();
		is.close();
	}

	/**
	 * Comparison is case-insensitive, so 'date' and 'DATE' are both skipped.
	 */
	private boolean skipHeader(String inName) {
		boolean retval = false;

		if (inName.equalsIgnoreCase("Server") || inName.equalsIgnoreCase("Date")
				|| inName.equalsIgnoreCase("Transfer-Encoding")) {
			retval = true;
		}

		return retval;
	}

	/**
	 * Check if url's host is the allowed domain
	 * 
	 * @param url
	 * @return true if url is valid
	 */
	private boolean isValidUrl(String url) {
		// If parsing fails, the error is logged and the comparison below uses the whole
		// lower-cased string instead of a host.
		String hostname = url.toLowerCase(Locale.ENGLISH);
		try {
			URL urlObject = new URL(hostname);
			hostname = urlObject.getHost();
		} catch (MalformedURLException e) {
			Log.logger.logp(com.ralrerix.utils.log.Level.SEVERE, CLASS_NAME, "isValidUrl", "EXCEPTION", e);
		}
		return ALLOW_DOMAINS.equals(hostname) ;
	}

}
