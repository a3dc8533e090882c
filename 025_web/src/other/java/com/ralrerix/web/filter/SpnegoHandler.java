/*
 * Holds one server-side Kerberos GSS-API acceptor context and runs an HTTP Negotiate exchange with
 * it. The constructor creates accept-only default credentials and the context. Each call to the
 * package-level authenticate reads the Authorization header and feeds any Negotiate token into the
 * context. It then sets status 200 once the context is established, or else puts a reply in
 * WWW-Authenticate. State carries across calls, so callers read the outcome afterwards from
 * isEstablished, isNegotiate and getCredential.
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
	private static final String HEADER_AUTHORIZATION = "Authorization";
	
	private static final String NEGOTIATE = "Negotiate";
	private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";
	
	private static final String CLASS_NAME = "com.ralrerix.web.filter.SpnegoHandler";
	
	private GSSManager manager = null;
	private GSSCredential cred = null;
	private GSSCredential delegCred = null;
	private GSSContext context = null;
	private static Oid krb5Mechanism = null;
	private boolean bNegotiate = false;

	
	static
	{
		try
		{
			krb5Mechanism = new Oid(KRB5_MECHANISM);
		}
		catch (GSSException e)
		{
				//static mechanism creation cannot throw exception otherwise
		}
	}

	SpnegoHandler() throws GSSException,SecurityException,IOException {
		manager = GSSManager.getInstance();
		// A null name selects the default acceptor identity, Integer.MAX_VALUE asks for the
		// longest lifetime, and only the Kerberos V5 mechanism is offered.
		cred = manager.createCredential(null,Integer.MAX_VALUE,krb5Mechanism,GSSCredential.ACCEPT_ONLY);
		context = manager.createContext(cred);
	}
	
	private String authenticate(String authorization, HttpSession session) throws IOException {
		if(authorization != null && authorization.startsWith(NEGOTIATE)){
			bNegotiate = false;
			// Drops the scheme word and the space after it; for "Negotiate abc" the token is
			// "abc".
			String token = authorization.substring(NEGOTIATE.length()+1);
			byte [] btoken = Base64Harder.decode(token.getBytes(),0,token.length(),0);
			try
			{
				NegTokenInit tokenInit = new NegTokenInit(btoken);
				// Only the inner mechanism token goes to the Kerberos context, not the whole
				// SPNEGO wrapper.
				btoken = tokenInit.getMechToken();
				btoken =  context.acceptSecContext(btoken,0,btoken.length);
				// delegCred stays null unless the client delegated its credentials.
				if(context.isEstablished() && context.getCredDelegState())
				{
					delegCred = context.getDelegCred();
				}
								
				if(btoken == null){
					Log.logger.logp(Level.WARNING, CLASS_NAME, "authenticate", "No acceptance token generated.");
				} else  {
					return NEGOTIATE + " " + Base64Harder.encodeBytes(btoken) + "=";
				}
			} catch (GSSException e)
			{
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "authenticate", "Unable to authenticate with the negotiate token", e);
			}
		} 
		else
		{
			// True only when no Negotiate token arrived, so a bare challenge is returned.
			bNegotiate = true;
			return NEGOTIATE ;
		}
		return null;
	}
	
	GSSCredential getCredential()
	{
		return delegCred;
	}
	
	void authenticate(HttpServletRequest request,HttpServletResponse response, HttpSession session) throws IOException{
		String authenticate = request.getHeader(HEADER_AUTHORIZATION);
		
		// Any other scheme, such as Basic, is treated as absent and gets a plain Negotiate
		// challenge.
		if(authenticate != null && !authenticate.startsWith(NEGOTIATE))
			authenticate = null;
		String body = authenticate(authenticate, session);
		if(context.isEstablished())
			response.setStatus(HttpServletResponse.SC_OK);
		else if(body != null)
			response.setHeader(HEADER_WWW_AUTHENTICATE,body);
	}
	
	boolean isEstablished()
	{
		return context.isEstablished();
	}
	
	boolean isNegotiate(){
		return bNegotiate;
	}
}
