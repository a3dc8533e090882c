/*
 * Mutable holder for a web task's outcome. It keeps the server id, status and error details, plus
 * an ordered list of content items that each render themselves as a Block.
 */
package com.ralrerix.web.ipa;

import java.util.ArrayList;
import java.util.List;

public class WebTaskResponse {
	private String mWebServerId;

	/**
	 * Defaults to "200", and the error fields default to empty strings, so unset error fields read
	 * as "" rather than null; the web server id stays null until set.
	 */
	private String mStatusCode = "200";

	private String mErrorCode = "";

	private String mErrorMsg = "";
	
	private String mHttpConnError = "";
	
	private List<WebTaskResponseContentBase> mContents;
	
	public WebTaskResponse(){
		mContents = new ArrayList<WebTaskResponseContentBase>();
	}

	public void setWebServerId(String webServerId) {
		mWebServerId = webServerId;
	}

	public String getWebServerId() {
		return mWebServerId;
	}

	public void setStatusCode(String statusCode) {
		mStatusCode = statusCode;
	}

	public String getStatusCode() {
		return mStatusCode;
	}

	public void setErrorCode(String errorCode) {
		mErrorCode = errorCode;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public void setErrorMsg(String errorMsg) {
		mErrorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public void setHttpConnError(String value) {
		mHttpConnError = value;
	}

	public String getHttpConnError() {
		return mHttpConnError;
	}
	
	/**
	 * Despite its name, this appends one item instead of replacing the list, and the order of
	 * calls is the order of the list.
	 */
	public void setContents(WebTaskResponseContentBase content) {
		mContents.add(content);
	}

	/**
	 * Returns the list itself, so changes made by the caller affect this response.
	 */
	public List<WebTaskResponseContentBase> getContents() {
		return mContents;
	}



}
