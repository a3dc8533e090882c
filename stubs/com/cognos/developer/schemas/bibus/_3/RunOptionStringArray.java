package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * A list option of a report run, such as the output formats.
 */
public class RunOptionStringArray extends Option {

	private RunOptionEnum name;

	private String[] value;

	public RunOptionStringArray() {
	}

	public RunOptionEnum getName() {
		return name;
	}

	public void setName(RunOptionEnum name) {
		this.name = name;
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
