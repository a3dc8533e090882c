/*
 * Gives writers shared result state: a flag code subclasses OR into, and an appended HTML
 * description.
 */
package com.ralrerix.sdk.samples.writeback;

public abstract class AbstractWritebackWriter implements WritebackWriter {

	protected int _resultCode = 0;
	protected StringBuffer _resultDesc = new StringBuffer();
	
	public String getResultDesc() {
		return _resultDesc.toString();
	}
	
	public int getResultCode() {
		return _resultCode;
	}

}
