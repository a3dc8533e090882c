package com.ralrerix.web.filter;

import com.ralrerix.utils.Base64Harder;
import com.ralrerix.utils.log.Level;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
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
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class SpnegoFilter implements Filter
{

    public static final String SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR = "KerberosNegotiationError";

    private static final String CLASS_NAME = "com.ralrerix.web.filter.SpnegoFilter";

    private static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";

    private static final String HEADER_AUTHORIZATION = "Authorization";

    private static final String NEGOTIATE = "Negotiate";

    private static final String BASIC = "Basic";

    private static final String SESSION_ATTRIBUTE_CREDENTIAL = "Credential";

    private static final String SESSION_ATTRIBUTE_KERBEROS_USER = "KRBUser";

    private static final String SESSION_ATTRIBUTE_KERBEROS_CONTEXT = "KerberosContext";

    private static final String LOGIN_MODULE_NAME = "com.ralrerix.web";

    /**
     * Static and shared across instances, so a missing JAAS module is logged only once per class
     * load, not once per request.
     */
    private static boolean customLoginContextMissingLogged = false;

    /**
     * This stays null if an Oid cannot be built. Credentials are then requested with a null
     * mechanism array.
     */
    private static Oid[] MECHANISMS;

    static
    {
        try
        {
            // SPNEGO and Kerberos V5 mechanisms
            MECHANISMS = new Oid[]
                {
                    new Oid("1.3.6.1.5.5.2"), new Oid("1.2.840.113554.1.2.2")
                };
        }
        catch (GSSException e)
        {
            //do nothing if the OIDs could not be built
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
        throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        // A session is always created, because the credential and the in-progress GSS context are
        // kept in it between negotiation round trips.
        HttpSession session = request.getSession(true);
        GSSCredential credential = (GSSCredential) session.getAttribute(SESSION_ATTRIBUTE_CREDENTIAL);

        // A stored delegated credential means this session already completed Kerberos, so the
        // request passes straight through.
        if (credential == null)
        {
            // no credential, let's challenge
            String authorization = request.getHeader(HEADER_AUTHORIZATION);

            // With no Authorization header, the browser is sent a 401 with "WWW-Authenticate:
            // Negotiate", which prompts it to retry with a token.
            if (authorization == null)
            {
                //no authorization header present, let's issue challenge
                beginChallenge(response, session);
            }
            else if (authorization.startsWith(NEGOTIATE))
            {
                processSpnego(response, session, authorization);
            }
            else if (authorization.startsWith(BASIC))
            {
                //basic authorization is not handled here
            }
        }

        // beginChallenge and processSpnego commit the response through sendError. Forwarding after
        // that would write to a finished response.
        if (!response.isCommitted())
        {
            //do not pass the request further if you issued challenge - if response is already committed
            filterChain.doFilter(request, response);
        }
        return;
    }

    /**
     * This method is called when there is no user/password information available.
     * @param response
     * @param session
     * @throws IOException
     */
    private void beginChallenge(HttpServletResponse response, HttpSession session) throws IOException
    {
        //clean up GSS context, if it exists/is available
        initKerberosSessionAttributes(session);
        // The header has to be added before sendError, which commits the response.
        response.addHeader(HEADER_WWW_AUTHENTICATE, NEGOTIATE);
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    /**
     * Disposes of and removes any half-built GSS context, and clears the stored error message. A
     * negotiation error set afterwards therefore survives only until the next challenge.
     */
    private static void initKerberosSessionAttributes(HttpSession session)
    {
        GSSContext kerberosContext = (GSSContext) session.getAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT);
        if (kerberosContext != null)
        {
            try
            {
                kerberosContext.dispose();
            }
            catch (GSSException ee)
            {
                //do nothing;
            }
            session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT, null);
        }
        session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR, null);
    }

    private static void processSpnego(HttpServletResponse response, HttpSession session, String authorization)
    {
        // The token text starts after "Negotiate" plus one separator character.
        String negotiation = authorization.substring(NEGOTIATE.length() + 1);

        try
        {
            byte[] token = Base64Harder.decode(negotiation.getBytes(), 0, negotiation.length(), 0);
            // parse the SPNEGO token
            new NegTokenInit(token);

            // A context left in the session means a multi-leg negotiation is continuing, so it is
            // reused rather than rebuilt.
            GSSContext kerberosContext = (GSSContext) session.getAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT);

            if (kerberosContext == null)
            {
                //there is no kerberos context in the session, we need one
                //first, find out credentials of the server
                Subject serverSubject = getServerSubject();

                if (serverSubject != null)
                {
                    //serverSubject is specified in an instance of Subject class
                    try
                    {
                        // Building the context inside doAs lets GSS find the Kerberos keys held by
                        // the server subject.
                        kerberosContext = Subject.doAs(serverSubject, new PrivilegedAction<GSSContext>()
                        {
                            public GSSContext run()
                            {
                                return getWebServerContext(serverSubject);
                            }
                        });
                    }
                    catch (SecurityException se)
                    {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter", se.getMessage(), se);
                    }
                }
                // This covers both a null subject and a doAs that failed or returned null.
                // getWebServerContext then falls back to default acceptor credentials.
                if (kerberosContext == null)
                {
                    // no context yet, create it directly (default credentials are used if serverSubject is null)
                    kerberosContext = getWebServerContext(serverSubject);
                }
                // The context is stored even if it is null. A later request then retries the
                // creation, because only a non-null attribute is reused.
                session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT, kerberosContext);
            }

            if (kerberosContext != null)
            {
                // Returns the output token, if any, for the browser. It may throw GSSException,
                // which is handled below by clearing the session state.
                byte[] serviceticket = kerberosContext.acceptSecContext(token, 0, token.length);
                if (kerberosContext.isEstablished())
                {
                    //negotiation is over, remove kerberos context from session.
                    session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT, null);
                    if (kerberosContext.getCredDelegState())
                    {
                        //credential was delegated, store it in the session
                        session.setAttribute(SESSION_ATTRIBUTE_CREDENTIAL, kerberosContext.getDelegCred());
                        // and the client principal's name (user@REALM), the login of the integrated login
                        session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_USER, kerberosContext.getSrcName().toString());
                        if (serviceticket != null && serviceticket.length > 0)
                        {
                            // The final mutual-authentication token goes back with a 200. The
                            // filter chain still runs, because setStatus does not commit the
                            // response.
                            response.addHeader(HEADER_WWW_AUTHENTICATE, NEGOTIATE + " " + Base64Harder.encodeBytes(serviceticket));
                            response.setStatus(HttpServletResponse.SC_OK);
                        }
                        // This clears only the context and the error attribute. The credential
                        // stored just above stays, so later requests skip negotiation.
                        initKerberosSessionAttributes(session);
                    }
                    else
                    {
                        //credential was not delegated: clean up the session, record the error and reject the request
                        initKerberosSessionAttributes(session);
                        session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR, "Integrated Authentication (Kerberos) successful but ticket delegation/forwarding not enabled - could not obtain user credentials");
                        // Without delegation there is no user credential to pass on, so the
                        // request is rejected even though Kerberos succeeded.
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                    }
                }
                else
                {
                    //we could not establish the session yet - there may be more negotiation requests/responses between server and browser
                    if (serviceticket != null)
                    {
                        response.addHeader(HEADER_WWW_AUTHENTICATE, NEGOTIATE + " " + Base64Harder.encodeBytes(serviceticket));
                        // A 401 carrying the continuation token asks the browser for the next leg.
                        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    }
                    else
                    {
                        //there is no response to send back to the browser
                        initKerberosSessionAttributes(session);
                        session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR, "Unable to respond to Integrated Authentication (Kerberos) negotiation with client/browser");
                        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    }
                }
            }
        }
        catch (GSSException e)
        {
            initKerberosSessionAttributes(session);
            // A malformed client token is reported as a 400. Any other GSS failure is treated as a
            // server-side problem and returned as a 500.
            if (e.getMajor() == GSSException.DEFECTIVE_TOKEN)
            {
                session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR, "Integrated Authentication (Kerberos) received a defective SPNEGO token");
                // The response may already be committed, so failures of sendError are ignored.
                try
                {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                }
                catch (IOException ee)
                {
                    //do nothing
                }
                catch (IllegalStateException ee)
                {
                    //do nothing
                }
            }
            else
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter", e.getMessage(), e);
                try
                {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
                catch (IOException ee)
                {
                    //do nothing
                }
                catch (IllegalStateException ee)
                {
                    //do nothing
                }
            }
        }
        catch (IOException ioe)
        {
            // An IOException from sendError is only logged. The response is then committed, so
            // doFilter does not forward the request.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter", ioe.getMessage(), ioe);
        }
    }


    /**
     * Retrieves the server subject through a JAAS login context. A missing module in the JAAS
     * configuration is logged once.
     *
     * @return the authenticated JAAS Subject, or null if the login failed.
     */
    private static Subject getServerSubject()
    {
        try
        {
            // Requires a JAAS entry named "com.ralrerix.web". Without one, LoginException
            // makes this return null and default credentials are used.
            LoginContext loginContext = new LoginContext(LOGIN_MODULE_NAME);
            loginContext.login();
            return loginContext.getSubject();
        }
        catch (LoginException e)
        {
            if (!customLoginContextMissingLogged)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter", "Did not find \"com.ralrerix.web\" module in JAAS configuration - declaration is recommended", e);
                customLoginContextMissingLogged = true;
            }
            return null;
        }
    }

    /**
     * Creates the GSS context for the server. The credentials are taken from the Kerberos principal of the
     * server subject if one is found, or are the default credentials if the subject is null.
     * @param serverSubject server JAAS subject that may contain kerberos principal
     * @return GSS context of the server, or null if it could not be created.
     */
    private static GSSContext getWebServerContext(Subject serverSubject)
    {
        try
        {
            GSSCredential creds = null;
            GSSManager manager = GSSManager.getInstance();

            try
            {
                if (serverSubject != null)
                {
                    // Only the first Kerberos principal is used. A subject without one leaves
                    // creds null.
                    Set<?> sids = serverSubject.getPrincipals(KerberosPrincipal.class);
                    if (!sids.isEmpty())
                    {
                        KerberosPrincipal krbkey = (KerberosPrincipal) sids.iterator().next();

                        GSSName krbname = manager.createName(krbkey.getName(), GSSName.NT_USER_NAME);

                        // get credentials for the given server entry key
                        creds = manager.createCredential(krbname, GSSCredential.DEFAULT_LIFETIME, MECHANISMS, GSSCredential.ACCEPT_ONLY);
                    }
                }
                else
                {
                    // use the default credentials
                    creds = manager.createCredential(null, GSSCredential.DEFAULT_LIFETIME, MECHANISMS, GSSCredential.ACCEPT_ONLY);
                }
            }
            catch (GSSException e)
            {
                // credentials could not be obtained; the context is created with null credentials
            }

            // With null creds, GSS uses the default acceptor credentials. So a failed credential
            // lookup above still produces a context.
            GSSContext apartcontext = manager.createContext(creds);
            return apartcontext;
        }
        catch (GSSException e1)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processSpnego", e1.getMessage(), e1);
            return null;
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
    }

    @Override
    public void destroy()
    {
    }
}
