/*
 * Holds one shared TLS context for server connections: a single instance caches an SSLContext
 * built from the configured trust store, or the default context when no store is set.
 * setTruststore swaps the store and clears the cache, and getSSLContext rebuilds the context
 * lazily on its next call; both lock the same instance.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/*
 * <p> An object to configure and manage SSL encryption mode
 */
public class EncryptionModeConfigurationSSL implements EncryptionModeConfiguration {
    private final static String CLASSNAME = "com.ralrerix.webapi.EncryptionModeConfigurationSSL";

    /**
     * This instance is created before the static block below runs, so defaultContext is still null
     * when its context field is set; the first getSSLContext call therefore fills the context in.
     */
    private final static EncryptionModeConfigurationSSL instance=new EncryptionModeConfigurationSSL();
    private static KeyStore trustStore = null;
    private static SSLContext defaultContext;
    static {
        try {
            defaultContext = SSLContext.getInstance("TLS");
            // Passing null managers makes the JSSE provider use its default key and trust
            // managers.
            defaultContext.init(null,null,null);
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE,CLASSNAME,"getSSLContext","EXCEPTION",new MSTRWebAPIException(e));
        }
    }
    private SSLContext context = defaultContext;
    private EncryptionModeConfigurationSSL() {}
    
    static EncryptionModeConfigurationSSL getInstance() {
        return instance;
    }
    
    public synchronized void setTruststore(KeyStore ts) throws MSTRWebAPIException {
        // Compares by reference: passing the same store object keeps the cached context, while any
        // other object, null included, forces a rebuild.
        if(trustStore!=ts) {
            this.context=null;
            trustStore=ts;
        }
    }

    synchronized SSLContext getSSLContext() throws MSTRWebAPIException {
        if(context==null) {
            try {
                if (trustStore == null) {
                    this.context = defaultContext;
                } else {
                    // Trust manager factory backed by the configured trust store
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
                    tmf.init(trustStore);
                    // Install our trust manager
                    TrustManager[] tm = tmf.getTrustManagers();
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    ctx.init(null, tm, null);
                    this.context = ctx;
                }
            } catch (Exception ex) {
                MSTRWebAPIException mex = new MSTRWebAPIException(ex);
                Log.logger.logp(Level.SEVERE,CLASSNAME,"getSSLContext","EXCEPTION",mex);
                throw mex;
            }
        } 
        return context;
    }
}
