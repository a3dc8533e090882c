package com.ralrerix.sdk.externalsecurity;

import com.ralrerix.web.app.platform.ServletContainerServices;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * The <code>CustomLoginForm</code> class represents a form used to perform custom login. 
 * Custom login not only stores the form submitted for Intelligence Server login, but also 
 * provide methods to generate the input fields for a form. 
 * 
 */
public class CustomLoginForm extends AbstractForm {
	
	/**
	 * Name of parameter that stores the submitted URL of user.
	 */
	public static final String PARAM_NAME_ORIGIN_URL = "originURL";
	
	/**
	 * Name of parameter that stores the Intelligence Server name.
	 *
	 */
	public static final String PARAM_NAME_DESIRED_SERVER = "IServerName";
	
	/**
	 * Name of parameter that stores the Intelligence Server port number.
	 */
	public static final String PARAM_NAME_DESIRED_PORT = "IServerPort";
	
	/**
	 * Name of parameter that stores the name of the project to be accessed.
	 */
	public static final String PARAM_NAME_DESIRED_PROJECT = "IServerProj";
	
	/**
	 * Name of parameter that stores the portal user name.  
	 */
    public static final String PARAM_NAME_USER_NAME = "userName";
    
	/**
	 * Name of parameter that stores the portal user password.  
	 */
    public static final String PARAM_NAME_PASSWORD = "password";
	public static final String URL_PATH_TO_LOGIN = "../plugins/ESM/jsp/CustomLogin.jsp";

    private boolean _credsSupplied;
    private boolean _credsValid;

    /**
     * The class is responsible for creating a login form.
     * 
     * @param request : The HTTP request. It contains user login information, 
     *                  Intelligence Server login information, and the original 
     *                  URL of the request if the user has not logged in yet. 
     */
    public CustomLoginForm(HttpServletRequest request) {
        super(request);
    }

    /**
     * Indicates whether the user should be redirected to the origin URL.
     * 
     * @return <code>true</code> if valid credentials were supplied and an origin URL is present.
     *         <code>false</code> if the user is still in custom login process.
     */
    public boolean redirect() {
    	boolean doRedirect = false;
        if (_credsSupplied && _credsValid) {
        	if (!getParam(PARAM_NAME_ORIGIN_URL).equals("")) {
	        	// if user entered a custom login name and a password, redirect to
	        	// wherever they wanted to go
        		doRedirect = true;
        	}
        }
        return doRedirect;
    }
    
    /**
     * Constructs the redirect URL using the URL originally supplied by the user.
     * 
     * @return The redirect URL. If the origin URL is empty, an empty string is 
     *         returned. 
     */
    public String getRedirectURL() {
        StringBuffer redirectUrl = new StringBuffer();
        if (!getParam(PARAM_NAME_ORIGIN_URL).equals("")) {
        	redirectUrl.append("../../../servlet/");
        	redirectUrl.append(getParam(PARAM_NAME_ORIGIN_URL));
        } 
        return redirectUrl.toString();
    }

    /**
     * Generates hidden fields that resubmit the origin URL and server parameters.
     */
    public String getHiddenFormDataHTML() {
        StringBuffer buff = new StringBuffer();
        buff.append("<!-- Resubmit the form data sent to us... -->\n");
        buff.append(buildHiddenField(PARAM_NAME_ORIGIN_URL)).append("\n");
        buff.append(buildHiddenField(PARAM_NAME_DESIRED_SERVER)).append("\n");
        buff.append(buildHiddenField(PARAM_NAME_DESIRED_PORT)).append("\n");
        buff.append(buildHiddenField(PARAM_NAME_DESIRED_PROJECT)).append("\n");
        return buff.toString();
    }
    
    /**
     * Generates the login URL that includes the origin URL, Intelligence Server 
     * location and project name.
     * 
     * @param originUrl The URL originally supplied by the user.
     * @param serverName The Intelligence Server name.
     * @param serverPort The Intelligence Server port number.
     * @param projectName The project name.
     * @return The login URL that includes the origin URL, Intelligence Server 
     *         location and project name.
     */
    public static String buildLoginURL(String originUrl, String serverName, int serverPort, String projectName) {
        StringBuffer buff = new StringBuffer();
        buff.append(URL_PATH_TO_LOGIN).append("?");
        buff.append(PARAM_NAME_ORIGIN_URL).append("=").append(URLEncoder.encode(originUrl));
        if (serverName != null) {
            buff.append("&");
        	buff.append(PARAM_NAME_DESIRED_SERVER).append("=").append(serverName);
        }
        buff.append("&");
        buff.append(PARAM_NAME_DESIRED_PORT).append("=").append(serverPort);
        if (projectName != null) {
            buff.append("&");
        	buff.append(PARAM_NAME_DESIRED_PROJECT).append("=").append(URLEncoder.encode(projectName));
        }
        return buff.toString();
    }

    /**
     * Handles the form display and processing. 
     * 
     * The method includes collecting and validating the login information of the user. 
     * For custom login page, the information of the user including Portal user name, 
     * password, and so on.
     */
	protected void processForm(){
		// Collect form data
		_credsSupplied = !getParam(PARAM_NAME_USER_NAME).equals("");

		if (_credsSupplied) {
			PortalUser pu = PortalUsers.getNamedPortalUser(getParam(PARAM_NAME_USER_NAME));
			if ( (pu == null) || (pu.getPortalUserPwd().equals(getParam(PARAM_NAME_PASSWORD)) == false) ) {
				_credsValid = false;
				setErrorMsg("Invalid Portal User credentials." );	
			} else {
		    	// If the user log in with the valid username and password, 
		    	// we must let the platform know the current user.
	            ServletContainerServices services = new ServletContainerServices();
	            services.setSession(_request.getSession());
	            services.setRequest(_request);
	            PortalUsers.setCurrentPortalUser(pu, services, true);
				_credsValid = true;
			}
		} else {
			_credsValid = false;
		}
	}
}
