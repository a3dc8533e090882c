package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * A parameter (prompt) of a report.
 */
public class BaseParameter {

	private String name;

	private ParameterCapabilityEnum[] capabilities;

	private ParameterDataTypeEnum type;

	public BaseParameter() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParameterCapabilityEnum[] getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(ParameterCapabilityEnum[] capabilities) {
		this.capabilities = capabilities;
	}

	public ParameterDataTypeEnum getType() {
		return type;
	}

	public void setType(ParameterDataTypeEnum type) {
		this.type = type;
	}
}
