package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * A yes/no option of a monitored request.
 */
public class MonitorOptionBoolean extends Option {

	private MonitorOptionEnum name;

	private boolean value;

	public MonitorOptionBoolean() {
	}

	public MonitorOptionEnum getName() {
		return name;
	}

	public void setName(MonitorOptionEnum name) {
		this.name = name;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
