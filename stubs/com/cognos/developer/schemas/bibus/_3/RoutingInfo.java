package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * Where the requests of a conversation are routed.
 */
public class RoutingInfo {

	private String routingServerGroup;

	public RoutingInfo() {
	}

	public String getRoutingServerGroup() {
		return routingServerGroup;
	}

	public void setRoutingServerGroup(String routingServerGroup) {
		this.routingServerGroup = routingServerGroup;
	}
}
