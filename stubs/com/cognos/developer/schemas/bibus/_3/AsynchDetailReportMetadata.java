package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */
/**
 * The metadata a metadata request returned.
 */
public class AsynchDetailReportMetadata extends AsynchDetail {

	private XmlEncodedXML metadata;

	public AsynchDetailReportMetadata() {
	}

	public XmlEncodedXML getMetadata() {
		return metadata;
	}

	public void setMetadata(XmlEncodedXML metadata) {
		this.metadata = metadata;
	}
}
