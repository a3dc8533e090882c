package com.ralrerix.web.objects;

/**
 * A database management system object (type 57).
 */
public class WebDBMSImpl extends WebObjectInfoImpl implements WebDBMS {

	/* package */ WebDBMSImpl(WebObjectsFactory factory) {
		super(factory, 57);
	}

	/* package */ WebDBMSImpl(WebObjectsFactory factory, String dssID) {
		super(factory, dssID, 57);
	}
}
