package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * A time property of a content store object.
 */
public class DateTimeProp {

	private java.util.Calendar value;

	public DateTimeProp() {
	}

	public java.util.Calendar getValue() {
		return value;
	}

	public void setValue(java.util.Calendar value) {
		this.value = value;
	}
}
