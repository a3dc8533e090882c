/*
 * Keeps the state of one connection to a node (name, socket, status and a request cookie), opens
 * its socket and sets the socket's read timeout.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.MSTRLog;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

class Connection {
	String	mNodeName = null;
	Socket	mSock = null;
	int		mStatus = 1;
	int		mConnectionCookie = 0;
    private static final int	MAX_COOKIE_VALUE = 30000;
	public static final int	MSI_DEFAULT_SERVER_PORT = 34952;
	/**
	 * Opens a socket to the node: an SSL socket when the encryption mode is SSL, a plain one
	 * otherwise.
	 */
	static Socket newSocket(String nodeName, int port) throws IOException {
		if (CDSSXMLAdmin.mEncryptionMode != EncryptionMode.SSL) {
			return new Socket(nodeName, port);
		}
		try {
			return EncryptionModeConfigurationSSL.getInstance().getSSLContext().getSocketFactory().createSocket(nodeName, port);
		} catch (MSTRWebAPIException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Keeps the cookie within 1 to 30000. Starting from 0, calls return 1, 2, up to 30000, and
	 * then wrap back to 1.
	 */
	int incrementCookie() {
		if(mConnectionCookie == MAX_COOKIE_VALUE){
			mConnectionCookie = 1;
		}
		else {
			mConnectionCookie++;
		}
		return mConnectionCookie;
	} 
	  /**
	   * Uses the shared request timeout from CDSSXMLAdmin. A null socket is skipped, and a failure
	   * is only logged as a warning.
	   */
	  void setTimeOut()
	  {
	  	if(mSock!=null)
	  	{
	  	   try
	  	   {
	  	       mSock.setSoTimeout(CDSSXMLAdmin.mRequestTimeoutMillis);
	  	   }
	  	   catch(Exception e)
	  	   
	  	   {
	  	   	MSTRLog.logWarning("Connection.setTimeOut","Unable to set socket timeout");
	  	   }
	  	}
	  }
	  
	  /**
	   * Unlike the no-argument form, this lets a SocketException reach the caller.
	   */
	  void setTimeOut(int milliSecs) throws SocketException{
	  	if(mSock!=null)
	  	  mSock.setSoTimeout(milliSecs);
	  }

}
