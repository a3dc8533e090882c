/*
 * Makes one HTTP call from values that RestClientBuilder fixes at construction. execute checks the
 * url, builds a GET or POST request and adds the headers in insertion order. It then sends the
 * request with a fresh client and writes the status code, reason phrase and body text into the
 * wrapper, which it returns.
 */
package com.ralrerix.webapi.restApi;

import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.WebAPIIOException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP call built by RestClientBuilder; execute makes it and puts the answer in the response
 * wrapper, whatever its status.
 */
public class RestClient {

	private final String url;
	private final MethodTypes methodType;
	private final Map<String, String> headers;
	private final String mediaType;
	private final String body;
	private final SimpleResponseWrapper responseWrapper;

	RestClient(String url, MethodTypes methodType, Map<String, String> headers, String mediaType, String body,
			SimpleResponseWrapper responseWrapper) {
		this.url = url;
		this.methodType = methodType;
		// Copied, so headers added to the builder after build do not reach this call.
		this.headers = new LinkedHashMap<String, String>(headers);
		this.mediaType = mediaType;
		this.body = body;
		this.responseWrapper = responseWrapper;
	}

	/**
	 * Makes the call; a call without a url fails with an MSTRWebAPIException, one the server
	 * cannot be reached for with an IOException.
	 */
	public SimpleResponseWrapper execute() throws IOException, MSTRWebAPIException {
		// This catches an IServerRestClientBuilder that found no node name and left the url unset,
		// before any connection is tried.
		if (url == null || url.length() == 0) {
			throw new WebAPIIOException("No URL given for the REST call.");
		}
		HttpRequestBase request;
		// Any other value, null included, is sent as GET.
		if (methodType == MethodTypes.POST) {
			HttpPost post = new HttpPost(url);
			if (body != null) {
				// Without a media type the body goes as JSON; otherwise UTF-8 is forced, so
				// "application/octet-stream" is sent as "application/octet-stream; charset=UTF-8".
				post.setEntity(new StringEntity(body, mediaType == null ? ContentType.APPLICATION_JSON
						: ContentType.parse(mediaType).withCharset(StandardCharsets.UTF_8)));
			}
			request = post;
		} else {
			request = new HttpGet(url);
		}
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
		// The response and then the client are closed after each call.
		try (CloseableHttpClient client = HttpClients.createSystem(); CloseableHttpResponse response = client.execute(request)) {
			HttpEntity entity = response.getEntity();
			// Error statuses are recorded, not thrown; a response without an entity gets "" as its
			// body.
			responseWrapper.setResponse(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase(),
					entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8));
		}
		return responseWrapper;
	}
}
