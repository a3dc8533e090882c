package com.cognos.developer.schemas.bibus._3;

/*
 * Stand-in for the class of the same name of the Cognos BI Bus SOAP client (bibus version 3),
 * which cannot be had. Only the members the norrirex driver (jdbc.cognos.CognosClient,
 * CognosCatalog, cognos.DispatcherAuthentication) calls are here.
 */

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.client.Stub;

/**
 * The client side of one BI Bus service at a dispatcher address. The SOAP messages of the BI Bus
 * are not part of this stand-in: each operation first connects to the dispatcher, so an address
 * where nothing listens fails with the ConnectException as cause (as the real client does), and
 * otherwise fails with a RemoteException naming the operation.
 */
class BiBusServiceStub extends Stub {

	private static final int CONNECT_TIMEOUT_MILLIS = 5000;

	private final URL endpoint;

	BiBusServiceStub(URL endpoint) {
		this.endpoint = endpoint;
		_setProperty(ENDPOINT_ADDRESS_PROPERTY, endpoint.toString());
	}

	RemoteException unavailable(String operation) {
		int port = (endpoint.getPort() == -1) ? endpoint.getDefaultPort() : endpoint.getPort();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(endpoint.getHost(), port), CONNECT_TIMEOUT_MILLIS);
		} catch (IOException e) {
			return new RemoteException(String.format("Cannot reach the Cognos dispatcher at '%s'.", endpoint), e);
		}
		return new RemoteException(String.format(
				"BI Bus operation '%s' at '%s' is not available: the Cognos SOAP client is a stand-in.", operation, endpoint));
	}
}
