/*
 * Keeps per-instance SPNEGO acceptor state: the constructor builds an accept-only credential and a
 * GSSContext from it, and authenticate(req, res, session) pushes one Authorization token through
 * that context per call. The private authenticate returns the WWW-Authenticate value to send,
 * either a bare Negotiate challenge, which also sets the flag read by isNegotiate, or Negotiate
 * plus the base64 reply token. Callers then read isEstablished, and getCredential, which is
 * non-null only once the established context carried delegated credentials.
 */
package com.ralrerix.web.filter;

import com.ralrerix.utils.Base64Harder;
import com.ralrerix.utils.log.Level;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/*
 * This handler will check if we have any "Authorization" headers whose value starts with "Negotiate".  If
 * so, we will parse the negotiate token, then authenticate this to the Kerberos ticket on the server,
 * and obtain their access credentials.
 * 
 * Only one instance of this class should be invoked per request. This is not a filter implementation itself.
 */
@Deprecated /* This handler is replaced by the SpnegoFilter implementation under com.ralrerix.web.filter */ 
class SpnegoHandler {
    private static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String NEGOTIATE = "Negotiate";
    private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";
    private static final String CLASS_NAME = "com.ralrerix.web.filter.SpnegoHandler";
    private static Oid krb5Mechanism;
    
    static {
        try {
            // Parsed once and shared by every instance.
            krb5Mechanism = new Oid(KRB5_MECHANISM);
        } catch (GSSException ex) {
        }
    }
    
    private GSSManager manager;
    private GSSCredential cred;
    private GSSCredential delegCred;
    private GSSContext context;
    private boolean bNegotiate;
    
    SpnegoHandler() throws GSSException, SecurityException, IOException { 
        manager = GSSManager.getInstance();
        // A null name with Integer.MAX_VALUE, which is GSSCredential.INDEFINITE_LIFETIME, asks for
        // the default acceptor credential with no lifetime limit.
        cred = manager.createCredential(null, Integer.MAX_VALUE, krb5Mechanism, GSSCredential.ACCEPT_ONLY);
        context = manager.createContext(cred);
        bNegotiate = false;
    }
    
    private String authenticate(String authString, HttpSession session)
    throws IOException {
        if (authString!=null && authString.startsWith(NEGOTIATE)) {
            // Reset on each call so isNegotiate reflects only the latest header.
            bNegotiate = false;
            String negotiateToken = authString.substring(NEGOTIATE.length() + 1);
            byte temp[] = negotiateToken.getBytes();
            
            byte inToken[] = Base64Harder.decode(temp, 0, negotiateToken.length(), 0);
            try {
            	NegTokenInit negTokenInit = new NegTokenInit(inToken);
            	byte[] mechToken = negTokenInit.getMechToken();
                // Only the inner mechanism token extracted by NegTokenInit is given to the
                // context, not the whole decoded token.
                byte[] outToken = context.acceptSecContext(mechToken, 0, mechToken.length);
                if (context.isEstablished()) {
                    if (context.getCredDelegState())
                        delegCred = context.getDelegCred();
                }
                if (outToken == null) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "authenticate", "No acceptance token generated.");
                    return null;
                }
                // Produces "Negotiate <base64>" with one "=" appended after the encoded token.
                String ret = NEGOTIATE + " " + Base64Harder.encodeBytes(outToken) + "=";
                return ret;
            } catch (GSSException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "authenticate", "Unable to authenticate with the negotiate token", e);
                return null;
            }
        } else {
            bNegotiate = true;
            return NEGOTIATE;
        }
    }
    
    GSSCredential getCredential() {
        return delegCred;
    }

    void authenticate(HttpServletRequest req, HttpServletResponse res, HttpSession session)
    throws IOException {
        String header = req.getHeader(HEADER_AUTHORIZATION);
        // Other schemes are treated like a missing header, so the private method answers with a
        // bare challenge.
        if (header != null && !header.startsWith(NEGOTIATE))
            header = null;
        String responseString = authenticate(header, session);
        // When not established, a non-null value becomes WWW-Authenticate; a failed token returns
        // null and leaves the header unset.
        if (context.isEstablished()) {
            res.setStatus(HttpServletResponse.SC_OK);
        } else {
            if (responseString != null)
                res.setHeader(HEADER_WWW_AUTHENTICATE, responseString);
        }
    }
    
    boolean isEstablished() {
        return context.isEstablished();
    }
    
    boolean isNegotiate() {
        return bNegotiate;
    }
    
}
