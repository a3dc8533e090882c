package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The outputs of a report run.
 */
public class AsynchDetailReportOutput extends AsynchDetail {

	private BaseClass[] outputObjects;

	private String[] outputPages;

	public AsynchDetailReportOutput() {
	}

	public BaseClass[] getOutputObjects() {
		return outputObjects;
	}

	public void setOutputObjects(BaseClass[] outputObjects) {
		this.outputObjects = outputObjects;
	}

	public String[] getOutputPages() {
		return outputPages;
	}

	public void setOutputPages(String[] outputPages) {
		this.outputPages = outputPages;
	}
}
