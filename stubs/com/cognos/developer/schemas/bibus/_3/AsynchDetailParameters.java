package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The parameters of a report.
 */
public class AsynchDetailParameters extends AsynchDetail {

	private BaseParameter[] parameters;

	public AsynchDetailParameters() {
	}

	public BaseParameter[] getParameters() {
		return parameters;
	}

	public void setParameters(BaseParameter[] parameters) {
		this.parameters = parameters;
	}
}
