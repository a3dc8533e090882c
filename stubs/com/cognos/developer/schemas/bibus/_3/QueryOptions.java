package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * Options of a content store query: how much of an object's data to return, from where, in which encoding.
 */
public class QueryOptions {

	private java.math.BigInteger maxDataBytes;

	private java.math.BigInteger skipDataBytes;

	private EncodingEnum dataEncoding;

	public QueryOptions() {
	}

	public java.math.BigInteger getMaxDataBytes() {
		return maxDataBytes;
	}

	public void setMaxDataBytes(java.math.BigInteger maxDataBytes) {
		this.maxDataBytes = maxDataBytes;
	}

	public java.math.BigInteger getSkipDataBytes() {
		return skipDataBytes;
	}

	public void setSkipDataBytes(java.math.BigInteger skipDataBytes) {
		this.skipDataBytes = skipDataBytes;
	}

	public EncodingEnum getDataEncoding() {
		return dataEncoding;
	}

	public void setDataEncoding(EncodingEnum dataEncoding) {
		this.dataEncoding = dataEncoding;
	}
}
