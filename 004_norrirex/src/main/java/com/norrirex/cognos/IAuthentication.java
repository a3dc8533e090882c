package com.norrirex.cognos;

import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;

import java.net.URL;

/**
 * Logs a user on to Cognos through a dispatcher. The class is named by the authentication class
 * setting of a Cognos server in DataSourceConfiguration.xml and made with its no-argument
 * constructor.
 */
public interface IAuthentication {

	/**
	 * @return the content manager service of the dispatcher, with the user's session.
	 */
	ContentManagerService_PortType logon(URL dispatcher, String namespace, String uid, String pwd) throws Exception;
}
