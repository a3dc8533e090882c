/*
 * Builds a credential XML from the arguments that are not null, each one XML-escaped, and wraps it
 * in an XmlEncodedXML. It then logs on with an empty search-path array and returns the same
 * service object, which now holds the session. Any failure from the locator or from logon
 * propagates to the caller.
 */
package com.norrirex.cognos;

import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;

import java.net.URL;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The default authentication: logs on at the dispatcher with the namespace, user name and
 * password of the connection.
 */
public class DispatcherAuthentication implements IAuthentication {

	@Override
	public ContentManagerService_PortType logon(URL dispatcher, String namespace, String uid, String pwd) throws Exception {
		ContentManagerService_PortType cmService = new ContentManagerService_ServiceLocator().getcontentManagerService(dispatcher);
		StringBuilder credential = new StringBuilder("<credential>");
		// Null arguments are left out, so three nulls give <credential></credential>; escaping
		// turns a password such as a<b into a&lt;b.
		if (namespace != null)
			credential.append("<namespace>").append(StringEscapeUtils.escapeXml(namespace)).append("</namespace>");
		if (uid != null)
			credential.append("<username>").append(StringEscapeUtils.escapeXml(uid)).append("</username>");
		if (pwd != null)
			credential.append("<password>").append(StringEscapeUtils.escapeXml(pwd)).append("</password>");
		credential.append("</credential>");
		XmlEncodedXML xml = new XmlEncodedXML();
		xml.set_value(credential.toString());
		cmService.logon(xml, new SearchPathSingleObject[0]);
		return cmService;
	}
}
