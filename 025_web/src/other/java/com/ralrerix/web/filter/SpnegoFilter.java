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

/**
 * Filter that handles Kerberos authentication negotiations on all requests passing to the Web Application.
 * <p>It sets any Kerberos errors/warnings encountered during the negotiation and in session attribute
 * KerberosNegotiationError
 */
public class SpnegoFilter implements Filter {

	public static final String SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR = "KerberosNegotiationError";

	private static final String CLASS_NAME = "com.ralrerix.web.filter.SpnegoFilter";
	
	private static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
	private static final String HEADER_AUTHORIZATION = "Authorization";
	
	private static final String NEGOTIATE = "Negotiate";
	private static final String BASIC = "Basic";
		
	private static final String SESSION_ATTRIBUTE_CREDENTIAL = "Credential";
	private static final String SESSION_ATTRIBUTE_KERBEROS_CONTEXT = "KerberosContext";
	
	private static final String LOGIN_MODULE_NAME= "com.ralrerix.web";
	private static boolean customLoginContextMissingLogged = false;
	
	private static Oid[] MECHANISMS = null;
	
	static
	{
		try
		{
			MECHANISMS = new Oid[] { new Oid("1.3.6.1.5.5.2") /* SPNEGO */, new Oid("1.2.840.113554.1.2.2") /* Kerberos V5 GSS-API */};
		}
		catch (GSSException e)
		{
				//static mechanism creation cannot throw exception otherwise
		}
	}
	
	/* The logic is as follows:
	 * 1. If credentials are already stored in the session, let the request through
	 * 2. If no "Authorization" header is provided, send the "WWW-Authenticate: Negotiate" challenge with status 401
	 * 3. If the "Authorization" header starts with "Negotiate", process the SPNEGO token; errors are stored
	 *    in the session attribute SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR
	 * 4. If it starts with "Basic", the request is passed on unchanged
	 */
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, javax.servlet.ServletException
	{
	    HttpServletRequest httpRequest = (HttpServletRequest)request;
	    HttpServletResponse httpResponse = (HttpServletResponse)response;
	    HttpSession session = httpRequest.getSession(true);
	    GSSCredential credential = (GSSCredential)session.getAttribute(SESSION_ATTRIBUTE_CREDENTIAL);
	    if(credential == null)
	    {
	    	String authentication = httpRequest.getHeader(HEADER_AUTHORIZATION);
	    	if(authentication == null)
	    	{
	    		//No authorization header: challenge the client to negotiate
	    		beginChallenge(httpResponse, session);
	    	}
	    	else
	    	{
	    		//If Negotiate authentication received from client: process it
	    		if(authentication.startsWith(NEGOTIATE))
	    		{
	    			processSpnego(httpResponse, session, authentication);
	    		}
	    		else if( authentication.startsWith(BASIC) )
	    		{
	    			//Basic authentication is passed on unchanged
	    		}
	    	}
	    }
	    
	    // Pass request back down the filter chain
		chain.doFilter(httpRequest,httpResponse);
	}
	
	/**
	 * @param httpResponse
	 * @param session
	 * @throws IOException
	 */
	private void beginChallenge(HttpServletResponse httpResponse, HttpSession session) throws IOException
	{
		initKerberosSessionAttributes(session);
		httpResponse.addHeader(HEADER_WWW_AUTHENTICATE, NEGOTIATE);
		httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	}

	/**
	 * @param session
	 */
	private static void initKerberosSessionAttributes(HttpSession session)
	{
		GSSContext context = (GSSContext)session.getAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT);
		if( context != null )
		{
			try
			{
				context.dispose();
			}
			catch( GSSException e )
			{
				//Just trying to free resources
				;
			}
			session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT, null);
		}
		session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR, null);
	}
	
	/**
	 * @param httpResponse
	 * @param session
	 * @param authentication Server challenge response from the browser
	 */
	private static void processSpnego(HttpServletResponse httpResponse, HttpSession session, String authentication)
	{
		String spnegoToken = authentication.substring(NEGOTIATE.length()+1);//remove "Negotiate ";
		byte[] bSpnegoToken = null;
		try
		{
			//Decode negotiate token into spnego object for handling it
			bSpnegoToken = Base64Harder.decode(spnegoToken.getBytes(), 0, spnegoToken.length(), 0);
			@SuppressWarnings("unused")
			NegTokenInit token = new NegTokenInit(bSpnegoToken);//Validates the token
			
			GSSContext kerberosContext = (GSSContext)session.getAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT);
			if( kerberosContext == null )
			{
				//Get server user subject
	    		Subject serverSubject = getServerSubject();
	    		
	    		//Create the context as the server user
	    		if( serverSubject != null )
	    		{
	    			try
	    			{
	    				kerberosContext = Subject.doAs(
	    						serverSubject,
	    						new PrivilegedAction<GSSContext>()
	    						{
	    							@Override
	    							public GSSContext run()
	    							{
	    								return getWebServerContext(serverSubject);
	    							}
	    						}
	    				);
	    				
	    			}
	    			catch( SecurityException e )
	    			{
	    				Log.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter", e.getMessage(), e);
	    			}
	    		}
	    		
	    		//If there was no server user or it gave no context, create it directly
	    		if( kerberosContext == null )
	    		{
	    			kerberosContext = getWebServerContext(serverSubject);
	    		}
    			
	    		session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT, kerberosContext);
			}
			
		    if (kerberosContext != null)
		    {
		    	//spnegoToken(from Browser) -> acceptSecContext -> acceptToken(reply to browser)
		        byte[] acceptToken = kerberosContext.acceptSecContext(bSpnegoToken, 0, bSpnegoToken.length);
		        
				if(kerberosContext.isEstablished())
				{
			    	session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_CONTEXT, null);
					//Only accept if delegated credentials are available
					if(kerberosContext.getCredDelegState())
					{
				    	GSSCredential credential = kerberosContext.getDelegCred();
				    	session.setAttribute(SESSION_ATTRIBUTE_CREDENTIAL, credential);
				    	
						//Reply with the encoded accept token
						if(acceptToken != null && acceptToken.length >0)
						{
							httpResponse.addHeader
							(
								HEADER_WWW_AUTHENTICATE,
								NEGOTIATE + " " + Base64Harder.encodeBytes(acceptToken)
							);
						    httpResponse.setStatus(HttpServletResponse.SC_OK);
						}
						
						//Clear the Kerberos context since it is no longer needed
						initKerberosSessionAttributes(session);
					}
					else
					{
						//Even though kerberos succeeded, no ticket credentials
						//are available: send bad request and set error message
						//in session for feedback
						initKerberosSessionAttributes(session);
						session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR, "Integrated Authentication (Kerberos) successful but ticket delegation/forwarding not enabled - could not obtain user credentials");
						httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					}
				}
				else //kerberos not complete yet
				{
					//Send the continuation token back to the client
					if( acceptToken != null )
					{
				    	httpResponse.addHeader(HEADER_WWW_AUTHENTICATE, NEGOTIATE + " " + Base64Harder.encodeBytes(acceptToken));
				    	//Negotiation continues, so the status stays UNAUTHORIZED
				    	httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					}
					else
					{
						initKerberosSessionAttributes(session);
				    	session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR, "Unable to respond to Integrated Authentication (Kerberos) negotiation with client/browser");
						httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					}
				}
		    }
		}
		catch (GSSException e)
		{
			initKerberosSessionAttributes(session);
			if(e.getMajor() == GSSException.DEFECTIVE_TOKEN)
			{
				//The negotiation input data was corrupted
		    	session.setAttribute(SESSION_ATTRIBUTE_KERBEROS_NEGOTIATION_ERROR, "Integrated Authentication (Kerberos) received a defective SPNEGO token");
		    	httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);			
			}
			else
			{
	    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter", e.getMessage(), e);
		    	httpResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		catch (IOException e)
		{
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter", e.getMessage(), e);
			//Invalid Spnego token
			httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
	
	/**
	 * @return The Web Server User
	 */
	private static Subject getServerSubject()
	{
		//Log in with the LOGIN_MODULE_NAME entry in the JAAS configuration
		try
		{
			//Get server user subject
			LoginContext loginContext = new LoginContext(LOGIN_MODULE_NAME);
			loginContext.login();
			return loginContext.getSubject();
		}
		catch( LoginException e )
		{
			//Log the missing module only once
			if(!customLoginContextMissingLogged)
			{
	    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "doFilter", "Did not find \"" + LOGIN_MODULE_NAME + "\" module in JAAS configuration - declaration is recommended", e);
	    		customLoginContextMissingLogged = true;
			}
		}

		return null;
	}
	
	/**
	 	@param serverSubject Server subject to which credentials to use on behalf of
	 	@return The Kerberos Context initialized to work as the Server User
	 */
	private static GSSContext getWebServerContext(Subject serverSubject)
	{
		try
		{		    
		    //Extract the Kerberos Principal from Current Subject
		    GSSCredential serverCred = null;
		    GSSManager gssManager = GSSManager.getInstance();
		    try
		    {
		    	if(serverSubject != null)
		    	{
			    	Set<KerberosPrincipal> principals = serverSubject.getPrincipals(KerberosPrincipal.class);
			    	if( !principals.isEmpty() )
			    	{
			    		GSSName serverName = gssManager.createName(principals.iterator().next().getName(), GSSName.NT_EXPORT_NAME);
			    	    serverCred = gssManager.createCredential(serverName, GSSCredential.DEFAULT_LIFETIME, MECHANISMS, GSSCredential.ACCEPT_ONLY);
			    	}
		    	}
		    	else
		    	{
			    	//Create global credential sharing the Web Server Kerberos user credential
			    	serverCred = gssManager.createCredential(null, GSSCredential.DEFAULT_LIFETIME, MECHANISMS, GSSCredential.ACCEPT_ONLY);
		    	}
		    }
		    catch( @SuppressWarnings("unused") GSSException e )
		    {
		    	//Server isn't on kerberos, allow that
		    }

		    return gssManager.createContext(serverCred);
		}
		catch (GSSException e)
		{
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "processSpnego", e.getMessage(), e);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException
	{
		;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy()
	{
		;
	}
}
