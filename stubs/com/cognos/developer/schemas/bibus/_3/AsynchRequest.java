package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The handle of an asynchronous request, sent back to wait for, cancel or fetch it.
 */
public class AsynchRequest {

	private String conversationContext;

	public AsynchRequest() {
	}

	public String getConversationContext() {
		return conversationContext;
	}

	public void setConversationContext(String conversationContext) {
		this.conversationContext = conversationContext;
	}
}
