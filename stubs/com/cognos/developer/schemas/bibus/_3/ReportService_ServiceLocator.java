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
 * Makes the client of the report service of a dispatcher, see {@link BiBusServiceStub}.
 */
public class ReportService_ServiceLocator {

	public ReportService_PortType getreportService(URL endpoint) throws ServiceException {
		if (endpoint == null)
			throw new ServiceException("Parameter endpoint is null.");
		return new ReportServiceStub(endpoint);
	}

	private static class ReportServiceStub extends BiBusServiceStub implements ReportService_PortType {

		ReportServiceStub(URL endpoint) {
			super(endpoint);
		}

		@Override
		public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options)
				throws RemoteException {
			throw unavailable("run");
		}

		@Override
		public AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameterValues,
				Option[] options) throws RemoteException {
			throw unavailable("runSpecification");
		}

		@Override
		public AsynchReply getParameters(SearchPathSingleObject objectPath, ParameterValue[] parameterValues,
				Option[] options) throws RemoteException {
			throw unavailable("getParameters");
		}

		@Override
		public AsynchReply getParametersSpecification(AsynchSpecification specification,
				ParameterValue[] parameterValues, Option[] options) throws RemoteException {
			throw unavailable("getParametersSpecification");
		}

		@Override
		public AsynchReply getOutput(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
				throws RemoteException {
			throw unavailable("getOutput");
		}

		@Override
		public AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
				throws RemoteException {
			throw unavailable("wait");
		}

		@Override
		public void cancel(AsynchRequest conversation) throws RemoteException {
			throw unavailable("cancel");
		}
	}
}
