package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * A size property of a content store object.
 */
public class LongProp {

	private java.math.BigInteger value;

	public LongProp() {
	}

	public java.math.BigInteger getValue() {
		return value;
	}

	public void setValue(java.math.BigInteger value) {
		this.value = value;
	}
}
