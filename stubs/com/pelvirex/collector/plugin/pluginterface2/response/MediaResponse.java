// Stands in for the collector host program's API (not available): an image or document a command returns as a stream.
package com.pelvirex.collector.plugin.pluginterface2.response;

import com.pelvirex.collector.plugin.ContentType;

import java.io.InputStream;

public class MediaResponse extends DataCollectorResponse {
	private final InputStream content;
	private final ContentType contentType;

	public MediaResponse(InputStream content, ContentType contentType) {
		this.content = content;
		this.contentType = contentType;
	}

	public InputStream getContent() {
		return content;
	}

	public ContentType getContentType() {
		return contentType;
	}
}
