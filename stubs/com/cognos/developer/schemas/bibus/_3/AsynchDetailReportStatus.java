package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The state of a report run.
 */
public class AsynchDetailReportStatus extends AsynchDetail {

	private AsynchDetailReportStatusEnum status;

	public AsynchDetailReportStatus() {
	}

	public AsynchDetailReportStatusEnum getStatus() {
		return status;
	}

	public void setStatus(AsynchDetailReportStatusEnum status) {
		this.status = status;
	}
}
