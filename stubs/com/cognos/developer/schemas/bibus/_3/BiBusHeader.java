package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The SOAP header carried by every BI Bus request and response.
 */
public class BiBusHeader {

	private TrackingInfo tracking;

	private RoutingInfo routing;

	public BiBusHeader() {
	}

	public TrackingInfo getTracking() {
		return tracking;
	}

	public void setTracking(TrackingInfo tracking) {
		this.tracking = tracking;
	}

	public RoutingInfo getRouting() {
		return routing;
	}

	public void setRouting(RoutingInfo routing) {
		this.routing = routing;
	}
}
