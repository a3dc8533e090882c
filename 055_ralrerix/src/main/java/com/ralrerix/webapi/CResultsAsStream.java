package com.ralrerix.webapi;

import java.io.Reader;
import java.io.StringReader;

/**
 * The results of an answer read whole (its first packed string), handed out as a reader.
 */
class CResultsAsStream implements IResultsAsStream {

	private CDSSMsg mMsg;

	CResultsAsStream(CDSSMsg msg) {
		mMsg = msg;
	}

	void setMsg(CDSSMsg msg) {
		mMsg = msg;
	}

	public int getResultCode() {
		return mMsg == null ? -1 : mMsg.getResultCode();
	}

	public int getContentLength() {
		return mMsg == null ? 0 : mMsg.getContentLength();
	}

	public Reader getReader() throws MSTRWebAPIException {
		if (mMsg == null || !mMsg.isThereData()) {
			return new StringReader("");
		}
		mMsg.MsgBegin();
		return new StringReader(mMsg.UnPackString());
	}

	public void releaseConnection() {
		mMsg = null;
	}
}
