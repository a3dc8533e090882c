package com.ralrerix.webapi;

class CDSSXMLServerSession {
	/**
     * Version string holding MSTRWebAPI version.
     *
     */
    public final static String WEBAPI_VERSION = "10.0.2600.0008J";

    /**
     * Implemented in native code.
     */
    native byte[] collectThreadSID();
}
