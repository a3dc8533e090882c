package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Makes the client of the content manager service of a dispatcher, see {@link BiBusServiceStub}.
 */
public class ContentManagerService_ServiceLocator {

	public ContentManagerService_PortType getcontentManagerService(URL endpoint) throws ServiceException {
		if (endpoint == null)
			throw new ServiceException("Parameter endpoint is null.");
		return new ContentManagerServiceStub(endpoint);
	}

	private static class ContentManagerServiceStub extends BiBusServiceStub implements ContentManagerService_PortType {

		ContentManagerServiceStub(URL endpoint) {
			super(endpoint);
		}

		@Override
		public BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy,
				QueryOptions options) throws RemoteException {
			throw unavailable("query");
		}

		@Override
		public void delete(BaseClass[] objects, DeleteOptions options) throws RemoteException {
			throw unavailable("delete");
		}

		@Override
		public void logon(XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws RemoteException {
			throw unavailable("logon");
		}

		@Override
		public void logoff() throws RemoteException {
			throw unavailable("logoff");
		}
	}
}
