package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The properties of a content store object a query asks for.
 */
public enum PropEnum {
	searchPath,
	routingServerGroup,
	modificationTime,
	defaultName,
	type,
	parent,
	userName,
	dataSize,
	data;

	public String getValue() {
		return name();
	}

	public static PropEnum fromString(String value) {
		return valueOf(value);
	}
}
