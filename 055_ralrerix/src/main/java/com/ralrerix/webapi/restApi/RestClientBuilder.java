package com.ralrerix.webapi.restApi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the parts of one HTTP call (url, method, headers, body and its media type, and the
 * wrapper its answer is put in) and builds the RestClient that makes it.
 */
public class RestClientBuilder {

	String url;
	MethodTypes methodType = MethodTypes.GET;
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	String mediaType;
	String body;
	SimpleResponseWrapper responseWrapper;

	public RestClientBuilder url(String url) {
		this.url = url;
		return this;
	}

	public RestClientBuilder methodTypes(MethodTypes methodType) {
		this.methodType = methodType;
		return this;
	}

	public RestClientBuilder addheader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public RestClientBuilder mediaType(String mediaType) {
		this.mediaType = mediaType;
		return this;
	}

	public RestClientBuilder body(String body) {
		this.body = body;
		return this;
	}

	public RestClientBuilder responseWrapper(SimpleResponseWrapper responseWrapper) {
		this.responseWrapper = responseWrapper;
		return this;
	}

	public RestClient build() {
		return new RestClient(url, methodType, headers, mediaType, body,
				responseWrapper == null ? new SimpleResponseWrapper() : responseWrapper);
	}
}
