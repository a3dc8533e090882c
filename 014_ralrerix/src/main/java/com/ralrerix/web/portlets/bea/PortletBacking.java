/*
 * Before each render, sets the portlet title from the Portlet Title preference and stores the
 * client's address in the outer HTTP session. The request given to the backing may be scoped by a
 * page flow, so getScopedRequest finds a ScopedServletUtils.getOuterRequest method by reflection
 * and invokes it. It tries the BEA class first and the Apache Beehive class second. When neither
 * class resolves or the call fails, it returns null and preRender skips all of its work.
 */
package com.ralrerix.web.portlets.bea;

import com.bea.netuix.servlets.controls.content.backing.AbstractJspBacking;
import com.bea.netuix.servlets.controls.portlet.backing.PortletBackingContext;
import com.ralrerix.web.portlets.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* <p>
*
* PortletBacking is an overwrite for getting the current title of the request
*
*/

public class PortletBacking extends AbstractJspBacking   
{
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String CLASSNAME = getClass().getName();
	
	public PortletBacking() 
	{
		super();
	}
	
	  
	
	  /**
	   * Performs preRender actions.
	   * @return always true.
	   */

	  
	  public boolean preRender(HttpServletRequest req, HttpServletResponse resp) 
	  {
		  // Null when neither utility class resolves or the reflective call fails.
		  HttpServletRequest scopedReq = getScopedRequest(req);
		  
	      PortletBackingContext pd = null;
	      PortletPreferences pp = null;
	      
		  if ( scopedReq != null ) 
		  {
			  pd = PortletBackingContext.getPortletBackingContext(scopedReq);
			  // The context comes from the outer request, but the preferences are read with the
			  // original req.
			  pp = pd.getPreferences(req);
		     
		      // The empty default means a missing preference leaves the existing title unchanged.
		      String title = pp.getValue("Portlet Title", "");
		  
			  if (!title.equals(""))
			  {
				  pd.setTitle(title); 
			  }		  
			  
			  // CLIENT_ID holds the IP address of the client.
			  scopedReq.getSession(true).setAttribute("CLIENT_ID", req.getRemoteAddr());  
		  }
			  
		  return true;
	  }
	  
	  private HttpServletRequest getScopedRequest( HttpServletRequest request ) 
	  {
	    // Although this wouldn't run on websphere, for occasions we may be deployed on WebLogic with a BEA Workshop Page Flow
	      
	    Class cls = null;
	    Method m = null;
	    HttpServletRequest scopedReq = null;
	    Exception eFirst = null;
	      
	    boolean isFirstSdkCall = true;
	    // Loads and caches the HttpServletRequest Class on first use. This runs outside any try,
	    // so a NoClassDefFoundError from loadClass propagates to the caller.
	    Class[] args = new Class[] { httpServletRequestClass == null ? (httpServletRequestClass = loadClass( "javax.servlet.http.HttpServletRequest" ) ) : httpServletRequestClass  };
	      
	    try 
	    {
	      // First look for the BEA SDK ScopedServletUtils
	        cls = Class.forName( "com.bea.wlw.netui.pageflow.scoping.ScopedServletUtils" );
	        m = cls.getMethod("getOuterRequest", args);
	        // Reached only after both the class and its method resolve, so a failure at either
	        // step falls through to the Beehive lookup.
	        isFirstSdkCall = false;
	    }
	    catch (Exception e) 
	    {
	      // save the exception for debugging purposes
	        eFirst = e;
	    }
	      
	    // If first attempted failed, now look for Apache Workshop class
	      
	    if ( isFirstSdkCall ) 
	    {
	        try 
	        { 
	            cls = Class.forName( "org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils" );
	            m = cls.getMethod( "getOuterRequest", args );
	        }
	        catch (Exception e2) 
	        {
	            // Both failures are logged, the BEA one saved earlier, before the method gives up
	            // with null.
	            if (Log.logger.isLoggable(Level.SEVERE))
				{
		            Log.logger.logp(Level.SEVERE, CLASSNAME, "getScopedRequest", "Exception", eFirst);
		            Log.logger.logp(Level.SEVERE, CLASSNAME, "getScopedRequest", "Exception", e2);
				}
            
	            return null;
	        }
	    }
	      
	    try 
	    {
	        // The request is passed both as the invocation target and as the single argument.
	        scopedReq = (HttpServletRequest) m.invoke( request, new Object[] { request });
	    }
	    catch (IllegalArgumentException e) 
	    {
	        // Each reflective failure is only logged and scopedReq stays null, so preRender then
	        // does nothing.
	        if (Log.logger.isLoggable(Level.SEVERE))
            {
	        	Log.logger.logp(Level.SEVERE, CLASSNAME, "getScopedRequest", "Exception", e);
            }
	        
	    } 
	    catch (IllegalAccessException e) 
	    {
	    	if (Log.logger.isLoggable(Level.SEVERE))
            {
	    		Log.logger.logp(Level.SEVERE, CLASSNAME, "getScopedRequest", "Exception", e);
            }	
	      
	    } 
	    catch (InvocationTargetException e) 
	    {
	        if (Log.logger.isLoggable(Level.SEVERE))
            {
	        	Log.logger.logp(Level.SEVERE, CLASSNAME, "getScopedRequest", "Exception", e);
            }
	    }
	     
	    return scopedReq;
	  }
	  
	  /**
	   * Cached HttpServletRequest class
	   */
	  static Class httpServletRequestClass = null;

	  /**
	   * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the original
	   * exception as its cause.
	   */
	  static Class loadClass( String cName )
	  {
	        try 
	        {
	          return Class.forName( cName);
	        }
	        catch  ( ClassNotFoundException e )
	        {
	          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	        }
	  }
	  
}
