/*
 * Runs the SPNEGO handshake for each request whose HTTP session has no delegated credential stored
 * yet. doFilter checks KerberosHelper.sanityCheck, then either sends a bare Negotiate challenge
 * with a 401 or hands the Authorization token to processSpnego, which runs acceptSecContext inside
 * KerberosHelper.run. The session carries the handshake state between requests: the GSSContext
 * under "KerberosContext" while negotiating, then the delegated GSSCredential under "Credential"
 * once the context is established, after which the context is disposed. The chain is only invoked
 * when neither path has committed the response.
 */
package com.ralrerix.web.filter;

import com.ralrerix.utils.Base64Harder;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.kerberos.KerberosConfigurationException;
import com.ralrerix.utils.kerberos.KerberosHelper;
import com.ralrerix.utils.kerberos.LogKrb;
import com.ralrerix.utils.log.Level;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

/*
 * This filter will process all requests to check if we have any "Authorization" headers
 * whose value starts with "Negotiate".  If so, we will parse the negotiate token,
 * then authenticate this token using the Kerberos ticket on the server, and obtain
 * the user's credentials.
 * 
 * Credentials are stored in the session under the SESSION_ATTRIBUTE_CREDENTIAL name.
 * Context is stored in the session under the SESSION_ATTRIBUTE_KERBEROS_CONTEXT name.
 */
public class SpnegoFilter implements Filter {
    /**
     * Used as the source class name in every log record written here.
     */
    private static final String CLASS_NAME = SpnegoFilter.class.getName();
    
    private static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String NEGOTIATE = "Negotiate";
    /**
     * A value under this key is what lets later requests of the same session skip the handshake.
     */
    private static final String SESSION_ATTRIBUTE_CREDENTIAL = "Credential";
    /**
     * Holds the in-progress GSSContext between the legs of a multi-request handshake.
     */
    private static final String SESSION_ATTRIBUTE_KERBEROS_CONTEXT = "KerberosContext";

    /*
     * Constructor forces KerberosHelper instantiation
     */
    public SpnegoFilter() { KerberosHelper.getInstance(); }

    /*
     * This method implements the client-server spnego handshake.
     * No response headers or 401's will be set if the filter determines the chain can
     * continue without interrupting.
     */
    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest hreq = (HttpServletRequest) req;
        HttpServletResponse hres = (HttpServletResponse) res;
        if (KerberosHelper.sanityCheck()) {
            // The session is created if absent so the context and credential survive across the
            // client's requests.
            HttpSession session = hreq.getSession(true);
            GSSCredential cred = (GSSCredential) session.getAttribute(SESSION_ATTRIBUTE_CREDENTIAL);
            // Sessions that already hold a credential go straight to the chain with no headers
            // added.
            if (cred == null) {
                String authHeader = hreq.getHeader(HEADER_AUTHORIZATION);
                // The check is case-sensitive; a missing header or any other scheme restarts the
                // challenge.
                if (authHeader != null && authHeader.startsWith(NEGOTIATE))
                    processSpnego(hres, session, authHeader);
                else beginChallenge(hres, session);
            }
        }
        // sendError commits the response, so after any 401 the chain is skipped; a finished
        // handshake only sets status 200 and a header, so the chain normally runs.
        if (!hres.isCommitted())
            chain.doFilter(hreq, hres);
    }
    
    /*
     * Prompts the client to start the challenge.
     */
    private void beginChallenge(HttpServletResponse hres, HttpSession session) throws IOException {
        // Disposes any half-finished context so the next token starts a fresh one.
        initKerberosSessionAttributes(session);
        LogKrb.logger.logp(Level.INFO, CLASS_NAME, "beginChallenge",
                "NEGOTIATE <begin>");
        hres.addHeader(HEADER_WWW_AUTHENTICATE, NEGOTIATE);
        // The 401 with "WWW-Authenticate: Negotiate" asks the browser to retry with a token.
        hres.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
    
    /*
     * Clears out the session's Kerberos context
     */
    private static void initKerberosSessionAttributes(HttpSession session) {
        GSSContext ctx = (GSSContext) session.getAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT);
        if (ctx != null) {
            // Dispose failures are ignored; the attribute is cleared either way.
            try { ctx.dispose(); } catch (GSSException e) { }
            session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT, null);
        }
    }
    
    /*
     * Parses the Spnego client token and provides it to Kerberos helper to handle the
     * handshake.
     */
    private static void processSpnego(final HttpServletResponse hres, final HttpSession session, final String authHeader) {
        // Skips the scheme name and one space: "Negotiate abc" yields "abc".
        final String negotiateToken = authHeader.substring(NEGOTIATE.length() + 1);
        try {
            byte temp[] = negotiateToken.getBytes();        
            // Base64 text is ASCII, so the string's length equals the byte count decoded.
            final byte[] tokenFromClient = Base64Harder.decode(temp, 0, negotiateToken.length(), 0);
            // The object is discarded; any exception its constructor throws reaches the catch
            // below, which resets the session's context.
            new NegTokenInit(tokenFromClient);
            KerberosHelper.getInstance().run(new KerberosHelper.PrivilegedExceptionActionWebServer() {
                @Override
                public byte[] run() throws Exception {
                    byte[] tokenToClient = null;
                    // The same context is reused for every leg; getContext is only called on the
                    // first one.
                    GSSContext kerberosContext = (GSSContext) session.getAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT);
                    if (kerberosContext == null) {
                        kerberosContext = getContext();
                        session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT, kerberosContext);
                    }
                    if (kerberosContext != null) {
                        if (!kerberosContext.isEstablished()) {
                            tokenToClient = kerberosContext.acceptSecContext(tokenFromClient, 0, tokenFromClient.length);
                            // A null reply leaves nothing to send back; the exception lands in the
                            // catch, which disposes the context.
                            if (tokenToClient == null) throw new KerberosConfigurationException("Unable to respond to Integrated Authentication (Kerberos) negotiation with client/browser");
                            hres.addHeader(HEADER_WWW_AUTHENTICATE, NEGOTIATE + " " + Base64Harder.encodeBytes(tokenToClient));
                            // Established after this leg means 200 and credential extraction;
                            // otherwise the 401 carrying the reply token asks the client for the
                            // next leg.
                            if (kerberosContext.isEstablished()) {
                                hres.setStatus(HttpServletResponse.SC_OK);
                                LogKrb.logger.logp(Level.INFO, CLASS_NAME, "processSpnego",
                                        "NEGOTIATE <end>");
                                retrieveDelegatedCredentials(session, kerberosContext);
                            } else {
                                hres.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                                LogKrb.logger.logp(Level.INFO, CLASS_NAME, "processSpnego",
                                        "NEGOTIATE <continue>");
                            }
                        } else {
                            // A context established on an earlier leg is still stored when no
                            // credential was delegated, so extraction is simply tried again.
                            retrieveDelegatedCredentials(session, kerberosContext);
                        }
                    }
                    return tokenToClient;
                }
                
            });
        } catch (Exception e) {
        	// MSTRCheckedException failures are not logged here, but every failure clears the
        	// context so the next challenge starts over.
        	if (!(e instanceof MSTRCheckedException)) LogKrb.logger.logp(Level.SEVERE, CLASS_NAME, "processSpnego", e.getMessage(), e);
            initKerberosSessionAttributes(session);
        }
    }

    private static void retrieveDelegatedCredentials(HttpSession session, GSSContext kerberosContext) throws GSSException {
        // Delegation is only present when the client allowed it; the credential is stored and the
        // context is no longer needed.
        if (kerberosContext.getCredDelegState()) {
            session.setAttribute(SESSION_ATTRIBUTE_CREDENTIAL, kerberosContext.getDelegCred());
            initKerberosSessionAttributes(session);
        } else {
            // The target name is only used in the message; if it cannot be read it stays empty.
            String serviceName = ""; try { serviceName = kerberosContext.getTargName().toString(); } catch (Exception ee) { }
            LogKrb.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter",
                    String.format("Although user authentication to %s was successful, Integrated Authentication could not extract the user's credentials because it appears delegation was either not configured or disallowed", serviceName));               
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException { }

    @Override
    public void destroy() { }

}
