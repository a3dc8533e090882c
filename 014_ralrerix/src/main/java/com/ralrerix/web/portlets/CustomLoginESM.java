package com.ralrerix.web.portlets;

import com.ralrerix.web.app.AbstractExternalSecurity;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.ContainerServices;

import java.util.ResourceBundle;

//Returns a customized login page for the getCustomLoginURL method and handles requests
//that carry the configured key parameter.
public class CustomLoginESM extends AbstractExternalSecurity
{
	////////////////////////////////////////////////
	//                Constants                   //
	////////////////////////////////////////////////
	private static final String PROPERTIES_FILE_NAME = "CustomLogin";
	private static final String PAGEURL = "pageUrl";
	private static final String KEY_NAME = "keyName";
	////////////////////////////////////////////////
	//               Data Members                 //
	////////////////////////////////////////////////
	private static String pageURL;
	private static String keyName;
	private static boolean active;
	
	
	static{
		// Settings load once per class load from the "CustomLogin" bundle; a missing bundle or key
		// leaves the class inactive, and it keeps deferring to the parent.
		try{
			// Getting the values of each property name which was set in the properties file.
			ResourceBundle rb = ResourceBundle.getBundle(PROPERTIES_FILE_NAME);
			keyName = (String)rb.getObject(KEY_NAME);
	        pageURL = (String)rb.getObject (PAGEURL);  
	        active = true;
		} catch (Exception e){
			active = false;
		}
	}
	
	////////////////////////////////////////////////
	//               Constructors                 //
	////////////////////////////////////////////////
	public CustomLoginESM()
    {
    	
    }
	
	public int handlesAuthenticationRequest (RequestKeys reqkeys, ContainerServices services, int nRequestSource) {
		// Claims the request (returns 3) only when the configured key parameter is present;
		// otherwise the parent decides.
		if (active && reqkeys.getValue (keyName) != null)
			return 3;
		else
			return super.handlesAuthenticationRequest (reqkeys, services, nRequestSource);
	}
	
	/**
	 * Returns the configured page regardless of the arguments; it is null when the bundle did not
	 * load.
	 */
	public String getCustomLoginURL(String sLogin, String sPassword, int nAuthMode, String sLoginPage)
    {		
        return pageURL;
    }
	

}
