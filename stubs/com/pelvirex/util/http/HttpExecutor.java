// Stands in for the collector host program's API (not available): runs an HTTP request and hands back the body of a
// 2xx reply; any other reply or an I/O failure is an MIException.
package com.pelvirex.util.http;

import com.pelvirex.collector.exception.MIException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpExecutor {

	public String execute(CloseableHttpClient client, HttpUriRequest request) throws MIException {
		return new String(executeForBytes(client, request), StandardCharsets.UTF_8);
	}

	/**
	 * The body is read in full before the connection is let go, so the stream needs no closing.
	 */
	public InputStream executeForStream(CloseableHttpClient client, HttpUriRequest request) throws MIException {
		return new ByteArrayInputStream(executeForBytes(client, request));
	}

	private byte[] executeForBytes(CloseableHttpClient client, HttpUriRequest request) throws MIException {
		try (CloseableHttpResponse response = client.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			byte[] body = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : new byte[0];

			if (status < 200 || status >= 300) {
				throw new MIException(String.format("%s %s failed, status code - %d, error message - %s", request.getMethod(),
						request.getURI(), status, response.getStatusLine().getReasonPhrase()));
			}

			return body;
		} catch (IOException e) {
			throw new MIException(String.format("%s %s failed: %s", request.getMethod(), request.getURI(), e.getMessage()), e);
		}
	}
}
