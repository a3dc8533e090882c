package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The data types of report parameters.
 */
public enum ParameterDataTypeEnum {
	xsdString,
	xsdInt,
	xsdDecimal,
	xsdDouble,
	xsdBoolean,
	xsdDate,
	xsdDateTime,
	xsdTime,
	xsdDuration,
	credential,
	hierarchyUniqueName,
	memberUniqueName;

	public String getValue() {
		return name();
	}

	public static ParameterDataTypeEnum fromString(String value) {
		return valueOf(value);
	}
}
