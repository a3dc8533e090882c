package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * One sort key of a content store query.
 */
public class Sort {

	private OrderEnum order;

	private PropEnum propName;

	public Sort() {
	}

	public Sort(OrderEnum order, PropEnum propName) {
		this.order = order;
		this.propName = propName;
	}

	public OrderEnum getOrder() {
		return order;
	}

	public PropEnum getPropName() {
		return propName;
	}
}
