package com.norrirex.util;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * The HTTP client settings shared by the driver's calls to the BI servers' web gateways: system
 * proxy settings, standard cookies and time-outs.
 */
public class HttpClientUtil {

	private static final int TIMEOUT_MILLIS = 60_000;

	public static HttpClientBuilder getBuilder() {
		RequestConfig config = RequestConfig.custom()
			.setCookieSpec(CookieSpecs.STANDARD)
			.setConnectTimeout(TIMEOUT_MILLIS)
			.setSocketTimeout(TIMEOUT_MILLIS)
			.build();
		return HttpClients.custom().useSystemProperties().setDefaultRequestConfig(config);
	}
}
