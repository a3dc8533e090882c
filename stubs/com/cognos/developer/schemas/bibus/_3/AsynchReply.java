package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The reply to an asynchronous request.
 */
public class AsynchReply {

	private AsynchReplyStatusEnum status;

	private AsynchDetail[] details;

	private AsynchRequest primaryRequest;

	private AsynchSecondaryRequest[] secondaryRequests;

	public AsynchReply() {
	}

	public AsynchReplyStatusEnum getStatus() {
		return status;
	}

	public void setStatus(AsynchReplyStatusEnum status) {
		this.status = status;
	}

	public AsynchDetail[] getDetails() {
		return details;
	}

	public void setDetails(AsynchDetail[] details) {
		this.details = details;
	}

	public AsynchRequest getPrimaryRequest() {
		return primaryRequest;
	}

	public void setPrimaryRequest(AsynchRequest primaryRequest) {
		this.primaryRequest = primaryRequest;
	}

	public AsynchSecondaryRequest[] getSecondaryRequests() {
		return secondaryRequests;
	}

	public void setSecondaryRequests(AsynchSecondaryRequest[] secondaryRequests) {
		this.secondaryRequests = secondaryRequests;
	}
}
