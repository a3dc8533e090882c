package com.ralrerix.webapi.restApi;

/**
 * The HTTP methods a REST call is made with.
 */
public enum MethodTypes {
	GET,
	POST
}
