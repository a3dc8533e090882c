package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * A content store search path naming one object.
 */
public class SearchPathSingleObject {

	private String value;

	public SearchPathSingleObject() {
	}

	public SearchPathSingleObject(String value) {
		this.value = value;
	}

	public String get_value() {
		return value;
	}

	public void set_value(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
