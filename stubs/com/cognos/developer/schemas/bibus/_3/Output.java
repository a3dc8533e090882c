package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * A saved report output of the content store.
 */
public class Output extends BaseClass {

	private LongProp dataSize;

	private Base64BinaryProp data;

	public Output() {
	}

	public LongProp getDataSize() {
		return dataSize;
	}

	public void setDataSize(LongProp dataSize) {
		this.dataSize = dataSize;
	}

	public Base64BinaryProp getData() {
		return data;
	}

	public void setData(Base64BinaryProp data) {
		this.data = data;
	}
}
