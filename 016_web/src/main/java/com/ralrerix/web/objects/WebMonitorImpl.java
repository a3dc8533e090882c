package com.ralrerix.web.objects;

/**
 * Base of the monitor definitions (type 20): a saved choice of what a monitor of the given subtype
 * watches. Only performance monitors (subtype 15104) have a class of their own.
 */
abstract class WebMonitorImpl extends WebObjectInfoImpl {

	WebMonitorImpl(WebObjectsFactory factory, int subType) {
		super(factory, 20);
		setSubType(subType);
		setIsNew(true);
	}

	WebMonitorImpl(WebObjectsFactory factory, String dssID, int subType) {
		super(factory, dssID, 20, subType);
	}
}
