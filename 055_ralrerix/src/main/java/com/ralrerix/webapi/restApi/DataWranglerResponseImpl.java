package com.ralrerix.webapi.restApi;

/**
 * The answer of the data wrangling server to a call passed through to it.
 */
public class DataWranglerResponseImpl extends SimpleResponseWrapper {
}
