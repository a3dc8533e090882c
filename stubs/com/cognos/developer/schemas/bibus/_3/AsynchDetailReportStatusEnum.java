package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The states of a report run.
 */
public enum AsynchDetailReportStatusEnum {
	working,
	responseReady,
	noResponse;

	public String getValue() {
		return name();
	}

	public static AsynchDetailReportStatusEnum fromString(String value) {
		return valueOf(value);
	}
}
