package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * Base of the specifications a report service runs.
 */
public abstract class AsynchSpecification {

	private Specification value;

	public Specification getValue() {
		return value;
	}

	public void setValue(Specification value) {
		this.value = value;
	}
}
