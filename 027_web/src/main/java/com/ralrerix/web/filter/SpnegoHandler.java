/*
 * Performs server-side SPNEGO (Negotiate) HTTP authentication with a Kerberos acceptor credential.
 * The public authenticate method reads the Authorization header and hands it to the private
 * overload. That overload either returns a bare "Negotiate" challenge or base64-decodes the client
 * token, unwraps it with NegTokenInit and feeds the inner mechanism token to the GSS context. The
 * result goes back to the client in WWW-Authenticate until the context is established. The single
 * context field carries the handshake across calls, so one handler must serve a whole negotiation;
 * isEstablished, isNegotiate and getCredential report its outcome.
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

class SpnegoHandler {

    private static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    private static final String HEADER_AUTHORIZATION    = "Authorization";
    private static final String NEGOTIATE               = "Negotiate";
    private static final String KRB5_MECHANISM          = "1.2.840.113554.1.2.2";

    private static final String CLASS_NAME = "com.ralrerix.web.filter.SpnegoHandler";

    private GSSManager m_manager = GSSManager.getInstance();
    private GSSCredential m_cred = null;
    private GSSCredential m_delegCred = null;
    private GSSContext m_context = null;
    /**
     * True only when the latest call found no Negotiate token and answered with the bare
     * challenge.
     */
    private boolean bNegotiate = false;

    private static Oid krb5Mechanism;
    static {
        try {
            krb5Mechanism = new Oid(KRB5_MECHANISM);
        } catch (GSSException e) {
            // ignore oids
        }
    }

//  constructor
    SpnegoHandler() throws GSSException, SecurityException, IOException {
        // A null name with ACCEPT_ONLY asks GSS for the default acceptor identity of the Kerberos
        // setup.
        m_cred = m_manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, krb5Mechanism, GSSCredential.ACCEPT_ONLY);
        m_context = m_manager.createContext(m_cred);
    }

//  authenticate a negotiate request
    private String authenticate(String inAuthToken, HttpSession inSession) throws IOException {
        String retAuthToken = null;
        byte[] input = null;
        byte[] output = null;

        if (inAuthToken != null && inAuthToken.startsWith(NEGOTIATE)) {
            bNegotiate = false;
            // skip the "Negotiate " portion of the header
            String inputStr = inAuthToken.substring(NEGOTIATE.length() + " ".length());
            input = Base64Harder.decode(inputStr.getBytes(),0,inputStr.length(),0);

            try {
                // A malformed token makes NegTokenInit throw GSSException, which ends in the catch
                // below and yields null.
                NegTokenInit negToken = new NegTokenInit(input);
                byte[] token = negToken.getMechToken();
                output = m_context.acceptSecContext(token, 0, token.length);
                if (output == null) {
                	Log.logger.logp(Level.WARNING, CLASS_NAME, "authenticate", "No acceptance token generated.");
                    return null;
                }

                // Save off the credentials
                if (m_context.isEstablished() && m_context.getCredDelegState()) {
                    m_delegCred = m_context.getDelegCred();
                }
                retAuthToken = NEGOTIATE + " " + Base64Harder.encodeBytes(output) + "=";
            } catch (GSSException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "authenticate", "Unable to authenticate with the negotiate token", e);
                return null;
            }
        } else {
            bNegotiate = true;
            retAuthToken = NEGOTIATE;
        }

        return retAuthToken;
    }

    GSSCredential getCredential() {
        return m_delegCred;
    }

    void authenticate(HttpServletRequest request,
                      HttpServletResponse response,
                      HttpSession           session)
            throws IOException
    {
        String header = request.getHeader(HEADER_AUTHORIZATION);
        // Headers of other schemes, such as Basic, are treated as absent, so the client gets the
        // bare challenge.
        if (header != null && !header.startsWith(NEGOTIATE))
            header = null;
        String rc = authenticate(header, session);
        // A null result means the token was rejected, and the response is left unchanged.
        if (rc != null) {
            if (!m_context.isEstablished())
                response.setHeader(HEADER_WWW_AUTHENTICATE, rc);
            else
                response.setStatus(HttpServletResponse.SC_OK);
        }
    }

    boolean isEstablished() {
        return m_context.isEstablished();
    }

    boolean isNegotiate() {
        return bNegotiate;
    }
}
