/*
 * Wraps one socket to a named server node, plus the cookie that numbers the requests sent on it.
 * newSocket opens the socket, as TLS when the admin's encryption mode is SSL and as a plain socket
 * otherwise. configureSocket then applies the admin request timeout and a keep-alive flag, taken
 * from the parent node when one is set. resetSocket closes the socket and reconnects to the same
 * node and port. getInputStream, getPort and resetSocket dereference mSock, so newSocket must have
 * run first.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Maintains a socket connection to a server node
 */
class Connection {
    /**
     * Internal Java object of the connection
     */
    String mNodeName = null;
    /**
     * Null until newSocket succeeds; resetSocket replaces it rather than reusing it.
     */
    private Socket mSock = null;

    /**
     * Connection status
     */
    int mStatus = 1;
    int mConnectionCookie = 0; // id for a requests using this connection

    private static final int MAX_COOKIE_VALUE = 30000;

    public static final int MSI_DEFAULT_SERVER_PORT = 34952;

    /**
     * Logging information
     */
    private static final String CLASSNAME = "com.ralrerix.webapi.Connection";

    private CDSSXMLClusterNode parentCluster;

    /**
     * Fetched once when the class loads; newSocket asks it for the encryption mode on every call.
     */
    private static final IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();

    Connection(CDSSXMLClusterNode _parentCluster) {
        parentCluster = _parentCluster;
    }

    Connection() {
        this(null);
    }

    /**
     * Counts from 1 to 30000 and wraps: 29999 becomes 30000, then 30000 becomes 1, so 0 is only
     * the starting value before the first call.
     */
    int incrementCookie() {// cookie value between 0 and 30000
        if (mConnectionCookie == MAX_COOKIE_VALUE) {
            mConnectionCookie = 1;
        } else {
            mConnectionCookie++;
        }
        return mConnectionCookie;
    }

    /**
     * Set up default socket configuration for the configuration
     */
    void configureSocket() {
     // configure socket timeout
        if (mSock != null) {
            // Each setting is tried on its own, so a failing timeout still lets keep-alive be set;
            // failures are only logged.
            try {
                mSock.setSoTimeout(CDSSXMLAdmin.mRequestTimeoutMillis);
            } catch (Exception ex) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "setTimeOut", "Unable to set socket timeout",ex);
            }
            
            try {
                // Without a parent node the admin-wide keep-alive flag applies.
                boolean keepAlive = parentCluster!=null?parentCluster.resolveKeepAlive():CDSSXMLAdmin.mKeepAlive;
                mSock.setKeepAlive(keepAlive);
            } catch(Exception e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "setTimeOut", "Unable to set keep alive",e);
            }
        }
    }

    /**
     * changes the socket timeout
     */
    void setTimeOut(int newTimeoutMillis) throws SocketException {
        if (mSock != null) {
            mSock.setSoTimeout(newTimeoutMillis);
        }
    }

    /**
     * returns the input stream of this connection
     */
    InputStream getInputStream() throws MSTRWebAPIException {
        try {
            return mSock.getInputStream();
        } catch(IOException e) {
            MSTRWebAPIException dssEx = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207423), -2147207423);
            dssEx.setCause(e);
            Log.logger.logp(Level.SEVERE,CLASSNAME, "getInputStream", "EXCEPTION", dssEx);
            throw dssEx;
        }
    }

    public String getName() {
        return mNodeName;
    }

    public int getPort() {
        return mSock.getPort();
    }

    /**
     * dispose of the underline socket and replace it with a new one
     */
    void resetSocket() throws MSTRWebAPIException {
        try {
            // The port is read before closing so the replacement connects to the same port; any
            // failure of newSocket is rethrown under a reset error code, with the original
            // exception as cause.
            int port = mSock.getPort();
            try {
                mSock.close();
            } catch (Exception ignored) {
                // we don't care if this fails - we're throwing away the socket
            }
            newSocket(mNodeName, port);
        } catch (MSTRWebAPIException e) {
            MSTRWebAPIException dssEx = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147207419),
                    -2147207419);
            dssEx.setCause(e);
            Log.logger.logp(Level.SEVERE,CLASSNAME, "resetSocket", "EXCEPTION", dssEx);
            throw dssEx;
        }
    }

    /**
     * create new socket for the connection
     */
    void newSocket(String nodename, int port) throws MSTRWebAPIException {
        String hostName=nodename;
        if(admin.getEncryptionMode()==EncryptionMode.SSL) {
            try {
                SSLContext sslContext = EncryptionModeConfigurationSSL.getInstance().getSSLContext();
                // The factory's socket is created unconnected so connect can run first, and the
                // read timeout set by configureSocket is already in place when startHandshake
                // reads from the server.
                mSock = sslContext.getSocketFactory().createSocket();
                if (mSock instanceof SSLSocket) {
                    SSLSocket sslSocket = (SSLSocket) mSock;    
                    sslSocket.setUseClientMode(true);
                    // connect first then handshake to set timeouts
                    mSock.connect(new InetSocketAddress(nodename, port));
                    configureSocket();
                    sslSocket.setUseClientMode(true);
                    sslSocket.startHandshake();
                    // the session is not reused after the handshake
                    sslSocket.getSession().invalidate();
                } else {
                    // A socket that is not an SSLSocket is connected without a handshake.
                    mSock.connect(new InetSocketAddress(nodename, port));    
                }
            } catch (IOException e) {
                // The partly set up socket is closed before the error is wrapped and rethrown;
                // mSock still refers to it afterwards.
                if(mSock!=null)
                    try {
                        // if socket created then close it
                        mSock.close();
                    } catch (Exception ex) {
                        // ignore exception while trying to close the socket
                    }
                MSTRWebAPIException ex1=new MSTRWebAPIException(e);
                Log.logger.logp(Level.SEVERE,CLASSNAME,"newSocket","EXCEPTION",ex1);
                throw ex1;
            } 
        } else {
            try {
                if(isLocalOnly()){
                    hostName="127.0.0.1";
                }
                mSock = new Socket(hostName, port);
            } catch (IOException e) {
                MSTRWebAPIException ex1=new MSTRWebAPIException(e);
                Log.logger.logp(Level.SEVERE,CLASSNAME,"newSocket","EXCEPTION",ex1);
                throw ex1;
            }
        }
        mNodeName = nodename;
        // Runs after mNodeName is set; in the TLS case this applies the timeout and keep-alive a
        // second time.
        configureSocket();
    }

    public Socket getSocket() {
        return mSock;
    }

    /**
     * Close the socket
     */
    protected void finalize()throws Throwable {
        try {
            if(mSock != null) {
                mSock.close();
            }
        } catch(Throwable t) {}
    }
    
    /**
     * Returns true only when the system default preferences hold the value "1" for
     * localServerOnly; a failure to load the preferences counts as false.
     */
    private boolean isLocalOnly(){
        Preferences prefs = null;
        try {
            prefs =  PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {}
        String localhost = prefs != null?prefs.getValue("localServerOnly"):null;
        return "1".equals(localhost);
    }
}
