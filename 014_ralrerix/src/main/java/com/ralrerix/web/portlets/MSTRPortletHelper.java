package com.ralrerix.web.portlets;

import com.ralrerix.web.portlets.utils.DefaultURIBuilderImpl;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * 
 * This class provides default behavior for {@link IPortletHelper}.
 *  
 */

public class MSTRPortletHelper implements IPortletHelper 
{	
	private static final String CLASSNAME = MSTRPortletHelper.class.getName();
	
	protected static final String MESSAGE_BASE = "com.ralrerix.web.portlets.PortletMessages";
	
	private static final Set UserSettingParameters; 

	static
	{
		UserSettingParameters = new HashSet();
		UserSettingParameters.add("Portlet Title");
		UserSettingParameters.add("RalreRix Content Type");
		UserSettingParameters.add("RalreRix Report Name Type");
		UserSettingParameters.add("RalreRix Report Name");
		UserSettingParameters.add("RalreRix Folder Name Type");
		UserSettingParameters.add("RalreRix Folder Name");
		UserSettingParameters.add("RalreRix HTML Document Name Type");
		UserSettingParameters.add("RalreRix HTML Document Name");
		UserSettingParameters.add("RalreRix Document Name Type");
		UserSettingParameters.add("RalreRix Document Name");
		UserSettingParameters.add("RalreRix Report View Mode");
		UserSettingParameters.add("RalreRix Report Visualization");
		UserSettingParameters.add("RalreRix Document View Mode");
		UserSettingParameters.add("Width");
		UserSettingParameters.add("Height");
		UserSettingParameters.add("Scrolling");
		UserSettingParameters.add("RalreRix Environment Name Type");
		UserSettingParameters.add("RalreRix Environment");
		UserSettingParameters.add("Show SendTo Menu");
		UserSettingParameters.add("Target Portlet");
		UserSettingParameters.add("RalreRix Prompted Report Name Type");
		UserSettingParameters.add("RalreRix Prompted Report Name");
		UserSettingParameters.add("Enable All for Send as Filter");
	}
	
	// Here are String key name used to store the project information associated with the 
	// current session.  These are used to see if the session can be reused.  
	private static String SESSION_PARAM_SERVER = "OServer";
	private static String SESSION_PARAM_PORT = "OPort";
	private static String SESSION_PARAM_PROJECT = "OProject";
	private static String SESSION_PARAM_AUTH_MODE = "OAuthMode";
	private static String SESSION_PARAM_CANCEL_PENDING_REQUEST_FLAG = "OCPRF";
	private static String SESSION_PARAM_REMOVE_JOBS_IN_HISTORYLIST_FLAG = "ORJIHLF";
	private static String SESSION_PARAM_REGULAR_WORKING_SET_SIZE = "ORWS";	

	private IPortlet _portlet;
	
	private static final String UTF8 = "UTF-8";
	
	/**
	 * Constructs an IPortletHelper instance.
	 * 
	 * @param portlet {@link IPortlet} instance
	 */
	public MSTRPortletHelper(IPortlet portlet)
	{
		_portlet = portlet;
	}
	
	
	/**
	 * 
	 * @return returns {@link IPortlet} instance of this helper.
	 */
	protected IPortlet getPortlet()
	{
		return _portlet;
	}
	
	/** 
	 * Implements {@link IPortletHelper#processAction(Object)}
	 * 
	 * @param request portlet request
	 */
	public void processAction(Object request) throws MSTRPortletException
	{
		// The namespace is stored on the instance before any form action, so the id generated for
		// this session persists.
		setNamespace(request);
		
		// Find out what action to perform through the "form_action" parameter on the form.
		String formAction = _portlet.getPortletRequestParameter(request, "form_action");
		 
		// Perform processAction based on the "form_action" parameter.
		if ("credential".equals(formAction))
		{
			saveCredentials(request);
		}
		else if ("usersetting".equals(formAction))
		{
			saveUserSettings(request);
		}
	}

	/** 
	 * Implements {@link IPortletHelper#setUpForEdit(Object, Object)}
	 * 
	 * @param request portlet request
	 * @param response portlet response
	 */
	public void setUpForEdit(Object request, Object response) throws MSTRPortletException
	{
		// Initialize the SettingBean.  
		initBean(request);
		SettingBean settingBean = (SettingBean) _portlet.getPortletRequestAttribute(request, "PORTLET_SETTING_BEAN");
		
		// Retrieve credentials from the credentials store.
		AbstractCredentialManager credentialsManager = _portlet.getCredentialManager(request); 
		settingBean.set("UID", credentialsManager.getUserID());
		
		// Locale Settings
		settingBean.set("DataLocale", credentialsManager.getDataLocaleID());
		settingBean.set("DisplayLocale", credentialsManager.getDisplayLocaleID());
		settingBean.set("MetadataLocale", credentialsManager.getMetadataLocaleID());
		settingBean.set("WarehouseDataLocale", credentialsManager.getWarehouseDataLocaleID());

		// Save the locale-dependent resource bundle in request attribute. This is dependent on Locale. 
		ResourceBundle resource = ResourceBundle.getBundle(MSTRPortletHelper.MESSAGE_BASE, _portlet.getLocale(request));
		_portlet.setPortletRequestAttribute(request, "RESOURCE_BUNDLE", resource);
		 
		settingBean.set("RETURN_URI", _portlet.getReturnURI(request, response));
		saveMessageInPortletSettingBean(request, settingBean);
	}
	
	/** 
	 * Implements {@link IPortletHelper#setUpForView(Object, Object)}
	 * 
	 * @param request portlet request
	 * @param response portlet response
	 */
	public void setUpForView(Object request, Object response) throws MSTRPortletException
	{
		//Initialize the SettingBean.  
		initBean(request);
		SettingBean portletSettingBean = (SettingBean) _portlet.getPortletRequestAttribute(request, "PORTLET_SETTING_BEAN");
				
		String maxSessionState = (String) _portlet.getPortletSessionAttribute(request, "MAX_SESSION_STATE");
		String minSessionState = (String) _portlet.getPortletSessionAttribute(request, "MIN_SESSION_STATE");

		AbstractCredentialManager credentialsManager = _portlet.getCredentialManager(request);
		PortletSessionManager sessionManager = new PortletSessionManager(request, portletSettingBean, minSessionState, maxSessionState, credentialsManager);

		String src;
		// Client-session mode reuses the query from the session manager. "ru=1" is appended only
		// when the credentials and every connection setting recorded in the session still match
		// the portlet settings.
		if (sessionManager.useClientSession())
		{
			String srcparams = sessionManager.getClientSessionQuery();
			if (canReuseSession(portletSettingBean, request, credentialsManager))
			{
				srcparams = new StringBuffer().append(srcparams).append("&").append("ru=1").toString();
			}
			String target = buildSrc(request, portletSettingBean, null);
			src = new StringBuffer().append(target).append("&").append(srcparams).toString();
		}
		else 
		{
			String usrSmgr = sessionManager.getURLState();
			String sessionState = sessionManager.getSessionInfo();
			_portlet.setPortletSessionAttribute(request, "MAX_SESSION_STATE", sessionState);
			_portlet.setPortletSessionAttribute(request, "MIN_SESSION_STATE", usrSmgr);
			src = buildSrc(request, portletSettingBean, usrSmgr);
		}
		// This runs after canReuseSession so the comparison sees the values stored by the previous
		// render; it then records the current ones for the next render.
		resetSessionParameters(portletSettingBean, request, credentialsManager);
		portletSettingBean.set("SRC", src);
		
		// Save the locale-dependent resource bundle in request attribute. This is dependent on Locale. 
		ResourceBundle resourceBundle = ResourceBundle.getBundle(MSTRPortletHelper.MESSAGE_BASE, _portlet.getLocale(request));
		_portlet.setPortletRequestAttribute(request, "RESOURCE_BUNDLE", resourceBundle);
	}
	
	/**
	 * Implements {@link IPortletHelper#getPortletInstanceID(Object)}
	 */
	public String getPortletInstanceID(Object request)
	{
		// If the portlet instance is not yet created, then the following call will return null.
		String portletNamespace = (String) _portlet.getPortletInstanceAttribute(request, "mstrwid"); 
		// The instance attribute comes first, then the session, and a new GUID is made only when
		// both are empty, so one session keeps one id until it is stored on the instance.
		if (StringUtils.isEmpty(portletNamespace))
		{
			// check if the portlet namespace is already stored in the session attribute.
			portletNamespace = (String) _portlet.getPortletSessionAttribute(request, "mstrwid");
			if (StringUtils.isEmpty(portletNamespace))
			{
				// If the portlet namespace does not exist in the session, generate the portlet namespace 
				// and save in the session.
				portletNamespace = GUID_Generator.getGUID();
				_portlet.setPortletSessionAttribute(request, "mstrwid", portletNamespace);
			}
		}
		return portletNamespace;
	}
	

	/**
	 * Initializes {@link SettingBean} from a portlet and set portletNamespace. 
	 * Sets it in the request attribute for JSP use.
	 * 
	 * @param request portlet request
	 */
	protected void initBean(Object request)
	{
		SettingBean portletSettingBean = _portlet.getPortletSettingBean(request);

		// The session-scoped id is reused so the bean matches what getPortletInstanceID returns in
		// the same session.
		if (StringUtils.isEmpty(portletSettingBean.get("mstrwid")))
		{
			// check if the portlet namespace is already stored in the session attribute.
			String portletNamespace = (String) _portlet.getPortletSessionAttribute(request, "mstrwid");
			if (StringUtils.isEmpty(portletNamespace))
			{
				// If the portlet namespace does not exist in the session, generate the portlet namespace 
				// and save in the session.
				portletNamespace = GUID_Generator.getGUID();
				_portlet.setPortletSessionAttribute(request, "mstrwid", portletNamespace);
			}
			portletSettingBean.set("mstrwid", portletNamespace);
		}
		
		// Save the SettingBean in request attribute so that JSP has access to SettingBean.
		_portlet.setPortletRequestAttribute(request, "PORTLET_SETTING_BEAN", portletSettingBean);
	}
	
	/**
	 * Saves credentials to the {@link AbstractCredentialManager}.
	 * 
	 * @param request {@link Object} who holds the request. Usually {@link PortletRequest} or {@link HttpServletRequest}
	 */
	protected void saveCredentials(Object request) 
	{
		try
		{
			// Save credential information and close the session associated with the portlet
			
			String uid = _portlet.getPortletRequestParameter(request, "UID");
			String pwd = _portlet.getPortletRequestParameter(request, "PWD");
			String dataLocaleID = _portlet.getPortletRequestParameter(request, "DataLocale");
			String displayLocaleID = _portlet.getPortletRequestParameter(request, "DisplayLocale");
			String metadataLocaleID = _portlet.getPortletRequestParameter(request, "MetadataLocale");
			String warehouseLocaleID = _portlet.getPortletRequestParameter(request, "WarehouseDataLocale");
			
			AbstractCredentialManager credentialsManager = _portlet.getCredentialManager(request);
			
			// The session is closed before the new credentials are set, so it is closed with the
			// state opened under the old ones. A failed close is swallowed and saving still goes
			// on.
			closeSession(request);
			credentialsManager.setCredentials(uid, pwd);
			credentialsManager.setDataLocaleID(dataLocaleID);
			credentialsManager.setDisplayLocaleID(displayLocaleID);
			credentialsManager.setMetadataLocaleID(metadataLocaleID);
			credentialsManager.setWarehouseDataLocaleID(warehouseLocaleID);
			credentialsManager.save();
		}
		catch (MSTRPortletException e)
		{
			return;
		}
	}

	/**
	 * Attempts to close the current "Max Session State" if one exists.
	 * 
	 * @param request portlet request
	 */
	private void closeSession(Object request) 
	{
		try
		{
			// This will use the current "Max Session State" value to close the session.
			//  After the session is closed the Max Session state will be blank.
			
			String maxSessionState = (String) _portlet.getPortletSessionAttribute(request, "MAX_SESSION_STATE");
			
			// This call causes the getCredentialsManager to use newly changed ids, since the maxSessionState is empty.
			_portlet.setPortletSessionAttribute(request, "MAX_SESSION_STATE", ""); 
			
			SettingBean portletSettingBean = _portlet.getPortletSettingBean(request);
			String taskURL = portletSettingBean.get("RalreRix Task URL");
			
			PortletSessionHelper.closeSession(taskURL, maxSessionState);
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Saves user setting information in the portlet instance.
	 * 
	 * @param request {@link Object} who holds the request. Usually {@link PortletRequest} or {@link HttpServletRequest}
	 * @throws MSTRPortletException
	 */
	protected void saveUserSettings(Object request) throws MSTRPortletException
	{
		// Initialize the "Show SendTo Menu" to No.  If the check box is checked, this will be set to Yes.
		_portlet.setPortletInstanceAttribute(request, "Show SendTo Menu", "No");
		_portlet.setPortletInstanceAttribute(request, "Enable All for Send as Filter", "No");

		// Save the values from the application settings form in the portlet instance.
		Set paramNamesSet = getUserSettingParameters();
		Iterator paramNames = paramNamesSet.iterator();
		String paramName, paramValue;
		
		while (paramNames.hasNext())
		{
			paramName = (String) paramNames.next();
			paramValue = _portlet.getPortletRequestParameter(request, paramName);
			if (paramValue != null)
			{
				_portlet.setPortletInstanceAttribute(request, paramName, paramValue);
			}
		}
		
		// Save the Personal User Parameters from the application settings form in the portlet instance.
		
		String puparameterTemplates = (String) _portlet.getPortletInstanceAttribute(request, "Personal User Parameter Template");
		String puparameter = (String) _portlet.getPortletInstanceAttribute(request, "Personal User Parameter");
		HashMap templateTable = UserParameterHelper.stringToTemplateTable(puparameterTemplates);
		HashMap currUserParameters = UserParameterHelper.getUserParameter(puparameterTemplates, puparameter);
		
		Set userParamSet = templateTable.keySet();
		Iterator iterator = userParamSet.iterator();
		// userParam could be Boolean or Date, but let's treat them as String at this time.
		String userParam;
		
		while (iterator.hasNext())
		{
		    userParam = (String) iterator.next();
			paramValue = _portlet.getPortletRequestParameter(request, "MSTRUP_"+userParam);
			// Each template key is written even when the request lacks it, so a missing field
			// stores null for that key.
			currUserParameters.put(userParam, paramValue);
		}
		
		// Store all the parameters in a single string.
		puparameter = UserParameterHelper.parameterTableToString(currUserParameters);
		// Store it in the portlet instance.
		_portlet.setPortletInstanceAttribute(request, "Personal User Parameter", puparameter);
		
		// Store the new values 
		_portlet.storePortletInstance(request);
		
		// After saving the message.  Set the visible message to be blank.
		removeMessageFromSession(request);
	}

	
	/**
	 * Returns a list of parameterIDs which should be displayed on the application settings page.
	 * 
	 * @return a list of parameterIDs which belong to the application settings page.
	 */
	protected Set getUserSettingParameters()
	{
		return UserSettingParameters;
	}

	
	/**
	 * Builds the src attribute from the {@link SettingBean} attributes and the map returned by 'collectParameters'.
	 * This method also uses the {@link UserParameterHelper} to fill in any personal user parameters or shared user parameters.
	 * 
	 * @param request portlet request
	 */
	protected String buildSrc(Object request, SettingBean portletSettingBean, String usrSmgr) throws MSTRPortletException
	{
		Map contentParameters = new HashMap();

        // Save portlet wid to URL parameters.
        String wid = portletSettingBean.get("mstrwid");
        // collectParameters runs after mstrwid is put in, so a parameter of the same name from the
        // content or user settings replaces it.
        if (StringUtils.isNotEmpty(wid))
        {
            contentParameters.put("mstrwid", wid);
        }
        // Collect all the parameters required or relevant to this content type.
        contentParameters.putAll(collectParameters(request,portletSettingBean));
       
        try
        {
	        // Content URL parameter customization can be provided to the portlet by specifying a customization class during portlet setup.
	        String className = portletSettingBean.get("URL Parameter Mapper Class Name");
	        // A configured mapper class must have a public no-argument constructor and implement
	        // URLParameterMapper. Any load, instantiation or cast failure, or any exception from
	        // map, is logged and rethrown as MSTRPortletException.
	        if (StringUtils.isNotEmpty(className))
	        {
	        	// return the new parameter map with the custom names.
	            Class clazz = Class.forName(className);
	            URLParameterMapper mapper = (URLParameterMapper) clazz.newInstance();
	            contentParameters = mapper.map(request, contentParameters);
	        }
	    }
        catch (Exception e)
        {
        	MSTRPortletException ex = new MSTRPortletException(e);
        	Log.logger.logp(Level.SEVERE, CLASSNAME, "buildSrc", "exception", ex);
        	throw ex;
        }

		// Use the parameters to build up the URL
        DefaultURIBuilderImpl uriBuilder = new DefaultURIBuilderImpl();
		// This parses the content type again without a guard. It is reached only after
		// collectParameters has already parsed the same value, so a bad value has already thrown.
		if(Integer.parseInt(portletSettingBean.get("RalreRix Content Type"))==8){
			uriBuilder.setTargetBase(portletSettingBean.get("RalreRix CloudOM Base URL"));
		}else {
			uriBuilder.setTargetBase(portletSettingBean.get("RalreRix Base URL"));
		}
		// Assign the parameters from contentParameters to the URI.
		Iterator iter = contentParameters.keySet().iterator();
		String contentParamName;
		
		while (iter.hasNext())
		{
			contentParamName = (String) iter.next();
	        Object param = contentParameters.get(contentParamName);

			// Only String values reach the URL; other values, null from an unset setting included,
			// are dropped with a warning.
			if (param instanceof String)
			{
				String contentParamValue = param.toString();
				uriBuilder.addParameter(contentParamName, contentParamValue);
			}
			else 
			{
				if (Log.logger.isLoggable(Level.WARNING))
				{
					Log.logger.logp(Level.WARNING, CLASSNAME, "buildSrc", "Parameter value for " + contentParamName + " is not String type");
				}
			}
		}
		
		// Pass the session state to the intelligence server through the usrSmgr parameter.
		if (StringUtils.isNotEmpty(usrSmgr))
		{
			uriBuilder.addParameter("usrSmgr", usrSmgr);
		}

		// If a portlet message is stored in the session, merge its parameters into the src.
		// Otherwise the src generated in this class is returned.
		String message = (String)_portlet.getPortletSessionAttribute(request, "PORTLET_MESSAGE");
		String src = uriBuilder.toString();
		// A stored portlet message takes over the query: its parameters are merged into the built
		// src, which is then rebuilt.
		if (StringUtils.isNotEmpty(message))
		{
			src = getNewURL(src, message, portletSettingBean);
		}
		
		return src;
	}
	
	/**
	 * Checks that a required parameter has a value. If the value is blank or empty, the method will throw
	 * a {@link MSTRPortletException} exception with the missing parameter message.
	 * A external application may overwrite this method to change the message key.
	 * 
	 * @param request portlet request
	 * @param setting preference name whose value is empty
	 * @param value preference value whose string is empty
	 */
	protected void validateParameter(Object request, String setting, String value) throws MSTRPortletException
	{
		if (StringUtils.isEmpty(value))
		{
			String messageKey = ErrorMsgLib.getAndFormatString(_portlet.getLocale(request), -2147479509, MESSAGE_BASE); 
			String errorMessage = new StringBuffer().append(messageKey).append(":").append(setting).toString();
			MSTRPortletException ex = new MSTRPortletException(errorMessage);
			if (Log.logger.isLoggable(Level.SEVERE))
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "validateParameter", errorMessage);
			}
			throw ex;
		}
	}
	
	/**
	 * This method is called by {@link #buildSrc(Object, SettingBean, String)} in order to build a map of URL parameters/values.
	 * The object returned is a Map which will ultimately be used by the builder too build up the proper SRC parameter
	 * based on the portlet properties and the Content Type specified. An extension, may override this portlet to add/remove
	 * parameters based on customer requirements. 
	 * 
	 * @param request portlet request
	 */
	protected Map collectParameters(Object request, SettingBean portletSettingBean) throws MSTRPortletException
	{
	    int type;
	    try 
	    {
	       // A missing or non-numeric content type fails here as an MSTRPortletException before
	       // any parameter is validated.
	       type = Integer.parseInt(portletSettingBean.get("RalreRix Content Type"));
	    }
	    catch (NumberFormatException e) 
        {
	    	MSTRPortletException ex = new MSTRPortletException(e);
	    	if (Log.logger.isLoggable(Level.SEVERE))
	    	{
	    		Log.logger.logp(Level.SEVERE, CLASSNAME, "collectParameters", "exception", ex);
	    	}
	    	throw ex;
        }
       
		Map contentParameters = new HashMap();
		switch (type)
		{
			// Report parameters
			case 0:
			{
				validateParameter(request, "RalreRix Report URL", portletSettingBean.get("RalreRix Report URL"));
				validateParameter(request, "RalreRix Report Name", portletSettingBean.get("RalreRix Report Name"));
				putFragment(contentParameters, portletSettingBean.get("RalreRix Report URL"));
				String reportNameType = portletSettingBean.get("RalreRix Report Name Type");
				// Name type "2" means the setting holds an ID rather than a name; any other value,
				// null included, sends it as a name. The Folder, HTML Document, Document, Prompted
				// Report and Environment branches below follow the same rule.
				if (reportNameType != null && reportNameType.equals(String.valueOf(2)))
				{
					contentParameters.put("reportID",  portletSettingBean.get("RalreRix Report Name"));
				}
				else
				{
					contentParameters.put("reportName", portletSettingBean.get("RalreRix Report Name"));
				}
				contentParameters.put("reportViewMode", portletSettingBean.get("RalreRix Report View Mode"));
				contentParameters.put("visMode", portletSettingBean.get("RalreRix Report Visualization"));
				
				break;
			}				
			case 1:  // Folder parameter
			{
				validateParameter(request, "RalreRix Folder URL", portletSettingBean.get("RalreRix Folder URL"));
				validateParameter(request, "RalreRix Folder Name", portletSettingBean.get("RalreRix Folder Name"));
				putFragment(contentParameters, portletSettingBean.get("RalreRix Folder URL"));
				String folderNameType = portletSettingBean.get("RalreRix Folder Name Type");
				if (folderNameType != null && folderNameType.equals(String.valueOf(2)))
				{
					String folderName=portletSettingBean.get("RalreRix Folder Name");
					// "system:" is seven characters, so substring(7) keeps what follows the
					// prefix; "System:7" gives systemFolder=7. The prefix test ignores case. A
					// folder name type of 2 with a null name throws NullPointerException, since
					// validateParameter only rejects empty values when it throws.
					if(folderName.toLowerCase().startsWith("system:")){
						contentParameters.put("systemFolder",folderName.substring(7));
					} else{
						contentParameters.put("folderID",  portletSettingBean.get("RalreRix Folder Name"));	
					}
				}
				else
				{
					contentParameters.put("folderName", portletSettingBean.get("RalreRix Folder Name"));
				}
				break;
			}
			case 2: // History List is a little different it only uses the URL
			{
				putFragment(contentParameters, portletSettingBean.get("RalreRix History List URL"));
				break;
			}
			case 3: // Search page requires only the url and folder type
			{
				putFragment(contentParameters, portletSettingBean.get("RalreRix Search Page URL"));
				contentParameters.put("folderType", "39");
				break;
			}
			case 4: // Projects
			{
				putFragment(contentParameters, portletSettingBean.get("RalreRix Project Page URL"));
				break;
			}
			case 5: // HTML Document
			{
				validateParameter(request, "RalreRix HTML Document URL", portletSettingBean.get("RalreRix HTML Document URL"));
				validateParameter(request, "RalreRix HTML Document Name", portletSettingBean.get("RalreRix HTML Document Name"));
				putFragment(contentParameters, portletSettingBean.get("RalreRix HTML Document URL"));
				String htmlDocumentNameType = portletSettingBean.get("RalreRix HTML Document Name Type");
				if (htmlDocumentNameType != null && htmlDocumentNameType.equals(String.valueOf(2)))
				{
					contentParameters.put("documentID",  portletSettingBean.get("RalreRix HTML Document Name"));
				}
				else
				{
					contentParameters.put("documentName", portletSettingBean.get("RalreRix HTML Document Name"));
				}
				break;
			}
			case 6: // Document
			{
				validateParameter(request, "RalreRix Document URL", portletSettingBean.get("RalreRix Document URL"));
				validateParameter(request, "RalreRix Document Name", portletSettingBean.get("RalreRix Document Name"));
				putFragment(contentParameters, portletSettingBean.get("RalreRix Document URL"));
				String documentNameType = portletSettingBean.get("RalreRix Document Name Type");
				
				if (documentNameType != null && documentNameType.equals(String.valueOf(2))){
					contentParameters.put("documentID",  portletSettingBean.get("RalreRix Document Name"));
				}
				else{
					contentParameters.put("documentName", portletSettingBean.get("RalreRix Document Name"));
				}
				
				//Add view mode param to URL
				String documentViewMode = portletSettingBean.get("RalreRix Document View Mode");
				
				if(documentViewMode != null){
				   // View mode "0" leaves out visMode; a null mode also adds nothing.
				   if("0".equals(documentViewMode))
					   	break;
				   else
				   {
                       contentParameters.put("visMode",documentViewMode);
				   }
				}
				break;
			}
			case 7:  // Prompt Page parameter
			{
				validateParameter(request, "RalreRix Prompt URL", portletSettingBean.get("RalreRix Prompt URL"));
				validateParameter(request, "RalreRix Prompted Report Name", portletSettingBean.get("RalreRix Prompted Report Name"));
				putFragment(contentParameters, portletSettingBean.get("RalreRix Prompt URL"));
				String promptedReportNameType = portletSettingBean.get("RalreRix Prompted Report Name Type");
				if (promptedReportNameType != null && promptedReportNameType.equals(String.valueOf(2)))
				{
					contentParameters.put("reportID",  portletSettingBean.get("RalreRix Prompted Report Name"));
				}
				else
				{
					contentParameters.put("reportName", portletSettingBean.get("RalreRix Prompted Report Name"));
				}
				break;
			}
			case 8:  // CloudOM environment parameter
			{
				validateParameter(request, "RalreRix CloudOM Base URL", portletSettingBean.get("RalreRix CloudOM Base URL"));
				String environmentNameType = portletSettingBean.get("RalreRix Environment Name Type");
				if (environmentNameType != null && environmentNameType.equals(String.valueOf(2)))
				{
					contentParameters.put("id",  portletSettingBean.get("RalreRix Environment"));
				}
				else
				{
					contentParameters.put("name", portletSettingBean.get("RalreRix Environment"));
				}
				//appended trimmed parameter with every url
				contentParameters.put("trimmed", "1");
				break;
			}
			default:
			{
				// An unknown content type is reported as a missing "RalreRix Content Type"
				// setting, because the empty value always makes validateParameter throw.
				validateParameter(request, "RalreRix Content Type", "");
				break;
			}
		}

		// Shared parameters are merged after the content keys and personal parameters after those,
		// so on a name clash the later map wins, and personal parameters win over both.
		String shared_up = portletSettingBean.get("Shared User Parameter");
		Map paramTable = UserParameterHelper.stringToParameterTable(shared_up);
		
		// Shared User Parameter or saved prompt answer
		contentParameters.putAll(paramTable);
		
		// Personal User Parameter
		shared_up = portletSettingBean.get("Personal User Parameter");
		String puparam_templates = portletSettingBean.get("Personal User Parameter Template");
		paramTable = UserParameterHelper.getUserParameter(puparam_templates, shared_up);
		contentParameters.putAll(paramTable);
		
		return contentParameters;
	}

	/**
	 * put uri fragment as key-value pair into parameterTable
	 */
	private static void putFragment(Map parameterTable, String fragment){
		// A null fragment makes StringTokenizer throw NullPointerException. Callers for types 0,
		// 1, 5, 6 and 7 validate the URL first, but types 2, 3 and 4 do not.
		StringTokenizer pairTokenizer = new StringTokenizer(fragment, "&", false);
		StringTokenizer keyValTokenizer;
		String pair;
		
		while(pairTokenizer.hasMoreTokens())
		{
			pair = pairTokenizer.nextToken();
			keyValTokenizer = new StringTokenizer(pair, "=", false);
			
			// "k=v" gives two tokens and maps k to v. "k", "k=" and "=v" give one token, and
			// "a=b=c" gives three; in all of those the whole pair text becomes a key with value
			// "". Empty pairs between '&' separators are dropped.
			if( keyValTokenizer.countTokens()!=2 )
			{
				parameterTable.put(pair, "");
			}
			else
			{
				parameterTable.put(keyValTokenizer.nextToken(), keyValTokenizer.nextToken());
			}
		} 
	}
	
	protected static String getNewURL(String src, String msg, SettingBean sb){
		// 1st parameter src : src url which could have src=... encoded
		// 2nd parameter msg : portlet message whose parameters override those of src
		
		int paramIndex = src.indexOf('?');
		Map srcParameters = new HashMap();
		String ret_url;
		// A src without '?' keeps the whole string as the base and begins with no parameters.
		if (paramIndex==-1)
		{
			ret_url = src;
		}
		else 
		{
			ret_url = src.substring(0, paramIndex);
			srcParameters = getParameterTable(src.substring(paramIndex+1));
		}
		Map msgParameters = getParameterTable(msg);
		
		// A message that names content by ID removes the name-based and view keys the src built
		// for the configured content, so the URL does not carry both an ID and an old name. The
		// message values are then put over the remaining src keys.
		if (msgParameters.containsKey("folderID") || msgParameters.containsKey("reportID") || msgParameters.containsKey("documentID"))
		{
			if (srcParameters.containsKey("folderName"))
			{
				srcParameters.remove("folderName");
			}
			if (srcParameters.containsKey("systemFolder"))
			{
				srcParameters.remove("systemFolder");
			}
			if (srcParameters.containsKey("reportName"))
			{
				srcParameters.remove("reportName");
			}
			if (srcParameters.containsKey(("documentName")))
			{
				srcParameters.remove(("documentName"));
			}
			if (srcParameters.containsKey(("visMode")))
			{
				srcParameters.remove("visMode");
			}
			if (srcParameters.containsKey("folderType"))
			{
				srcParameters.remove("folderType");
			}
		}
		
		Iterator iter = msgParameters.keySet().iterator();
		String key, value;
		while(iter.hasNext())
		{
			key = (String)iter.next();
			value = (String)msgParameters.get(key);
			srcParameters.put(key, value);
		}
		
		// This runs after the message values are merged, so keys taken from the content URL
		// setting overwrite keys of the same name that came from the message.
		resetContentURL(sb, srcParameters);
		StringBuffer buffer = new StringBuffer();
		buffer.append(ret_url);
		buffer.append("?");
		
		// HashMap order means parameter order in the result is unspecified, and every pair, the
		// last included, is followed by '&'. Values are copied without any further encoding.
		iter = srcParameters.keySet().iterator();
		while(iter.hasNext())
		{
			key = (String)iter.next();
			value = (String)srcParameters.get(key);
			buffer.append(key);
			buffer.append("=");
			buffer.append(value);
			buffer.append("&");
		}
		return buffer.toString();
	}
	
	private static void resetContentURL(SettingBean portletSettingBean, Map parameterTable)
	{
		String src="";
		String evt = (String)parameterTable.get("evt");

		if (evt!=null)
		{
			// Get the content URL from portlet setting
			if( evt.equals("2001") ) // For Folder
			{
				src = portletSettingBean.get("RalreRix Folder URL");
			}
			else if( evt.equals("4001") ) // For Report
			{
				src = portletSettingBean.get("RalreRix Report URL");
			}
			else if( evt.equals("3018") ) // For History List
			{
				src = portletSettingBean.get("RalreRix History List URL");
			}		
			else if( evt.equals("3040") ) // For Search Page
			{
				src = portletSettingBean.get("RalreRix Search Page URL");
			}
			else if( evt.equals("3010") ) // For Projects
			{
				src = portletSettingBean.get("RalreRix Project Page URL");
			}
			else if( evt.equals("32001") ) // For HTML Document
			{
				src = portletSettingBean.get("RalreRix HTML Document URL");
			}
			else if( evt.equals("2048001") || evt.equals("3135") ) // For Document
			{
				src = portletSettingBean.get("RalreRix Document URL");
			}
		}
		
		// src stays "" when evt is missing or not one of the listed codes, which yields an empty
		// map; the loop then adds nothing and only the "src" default below applies.
		Map params = getParameterTable(src);
		// Put src=... in parameterTable

		Iterator iter = params.keySet().iterator();
		String key, value;
		while(iter.hasNext())
		{
			key = (String)iter.next();
			value = (String)params.get(key);
			parameterTable.put(key, value);
		}
		// Guarantee that if src does not exist, then null string ("") is print out because some web engine always append src parameter.

		if(params==null || !params.containsKey("src"))
		{
			parameterTable.put("src", "");
		}
	}
	
	
	/**
	 * Parses a query string into a map of parameter names to values.
	 */
	private static Map getParameterTable(String queryString)
	{
		// queryString example: "a=10&name=Alice&type=report"
		Map parameterTable = new HashMap();
		// Empty pairs from "&&" or a leading or trailing '&' are skipped by StringTokenizer, so
		// "&a=1&" yields just {a=1}.
		StringTokenizer stringTokenizer = new StringTokenizer(queryString, "&", false);
		String pair, key, value;
		while( stringTokenizer.hasMoreTokens() )
		{
			pair = stringTokenizer.nextToken();
			int indexValue = pair.indexOf('=');
			// A pair with no '=' gives indexOf -1, so substring(0, -1) throws
			// StringIndexOutOfBoundsException; every token must contain '='. For "a=10&b=x=y" the
			// map is {a=10, b=x=y}, since only the first '=' splits.
			key = pair.substring(0, indexValue);
			value = pair.substring(indexValue+1);
			parameterTable.put(key, value);
		}
		return parameterTable;
	}
	
	/**
	 * Set the namespace for this portlet in the portlet settings.  Since this needs to work across Portal 
	 * servers, we must store all data in the settings table.
	 * 
	 * @param request portlet request
	 */
	protected void setNamespace(Object request) throws MSTRPortletException
	{
		// Set/Save the namespace.
		_portlet.setPortletInstanceAttribute(request, "mstrwid", getPortletInstanceID(request));
		_portlet.storePortletInstance(request);
	}
	
	
	protected void saveMessageInPortletSettingBean(Object request, SettingBean portletSettingBean)
	{
		String message = (String)_portlet.getPortletSessionAttribute(request, "PORTLET_MESSAGE");
		if (StringUtils.isNotEmpty(message))
		{
			portletSettingBean.set("PORTLET_MESSAGE", message);
		}
	}
	
	/**
	 * Clears the portlet message from the session.
	 */	
	private void removeMessageFromSession(Object request)
	{
		_portlet.setPortletSessionAttribute(request, "PORTLET_MESSAGE", null);
	}
	
	/**
	 * Error handling base code.
	 * 
	 */
	public void handlesException(Object request, Object response, Exception ex)
	{
		// The exception text is HTML-encoded before it goes into the message written to the
		// response.
		String error = ErrorMsgLib.getAndFormatString(_portlet.getLocale(request), -2147203070, MESSAGE_BASE, new String[] { encodeHTML(ex.getLocalizedMessage()) });
		if (Log.logger.isLoggable(Level.SEVERE))
		{
			Log.logger.logp(Level.SEVERE, CLASSNAME, "handlesException", "exception", ex);
		}
		try
		{
			// A write failure is ignored because no other output channel remains.
			_portlet.getWriter(response).write(error);
		}
		catch (MSTRPortletException e)
		{
			// Ignore exception. Nothing can be done.
		}
		
	}
	
	/**
	 * The value is decoded for the specified URL parameter.
	 * 
	 * @param value
	 * @return return decoded value in UTF-8.
	 */
	public final static String decodeURL(String value) 
	{
		try
		{
			// On a decoding failure, such as a malformed '%' escape, the input comes back
			// unchanged, so callers cannot tell decoded from raw text.
			return URLDecoder.decode(value, UTF8); 
		}
		catch (Exception ex)
		{
			// Ignore the exception. Nothing can be done. Return the original value.
		}
		return value;
	}
	
	/**
	 * The value is encoded for the specified URL parameter.
	 * 
	 * @param value
	 * @return return encoded value in UTF-8.
	 */
	public final static String encodeURL(String value) 
	{
		try
		{
			return URLEncoder.encode(value, UTF8);
		}
		catch (Exception ex)
		{
			// Ignore the exception. Nothing can be done. Return the original value.
		}
		return value;
	}
	
	/**
	 * Replaces HTML reserved characters 
	 * @param value
	 * @return
	 */
	public final static String encodeXSS(String value) 
	{
		if( null != value )
		{
			// '&' is not escaped here, so decodeXSS(encodeXSS(s)) can differ from s when s already
			// contains entity text such as "&lt;". Null comes back as "".
			value = value.replaceAll("'", "&#39;");
			value = value.replaceAll("\"", "&quot;");
			value = value.replaceAll("<", "&lt;");
			value = value.replaceAll(">", "&gt;");
		}
		
		return (null != value) ? value : "";
	}
	
	public final static String decodeXSS(String value)
	{
		if( null != value )
		{
			// "&amp;" is never decoded. The order matters only for inputs such as "&amp;lt;",
			// which stay unchanged here.
			value = value.replaceAll("&lt;", "<");
			value = value.replaceAll("&gt;", ">");
			value = value.replaceAll("&quot;", "\"");
			value = value.replaceAll("&#39;","'");
		}
		
		return (null != value) ? value : "";
	}
	
	/**
	 * convert the HTML characters to be displayed in the screen as it is.
	 * Characters without a named entity are written as numeric character references.
	 * 
	 * @param valueToEncodeInHTML  The string to be HTML encoded
	 * @return String with htmlentities
	 */
	public static final String encodeHTML(String valueToEncodeInHTML) 
	{	
		if (null == valueToEncodeInHTML)
		{
			return ("");
		}
		// The buffer starts at twice the input length; longer entities simply make it grow.
		StringBuffer out = new StringBuffer(valueToEncodeInHTML.length() * 2);
	    
		// go through each character in the string
	    for (int i = 0; i < valueToEncodeInHTML.length(); i++)
	    {
	        char c = valueToEncodeInHTML.charAt(i);
	            
	        // The range 63..90 covers '?', '@', 'A'-'Z', '[', '\\', ']', '^' and '_'; since
	        // backslash (92) falls outside it, the "&#092;" branch below is reachable, while '\\'
	        // never is here because 92 > 90.
	        if (c >= 63 && c <= 90 || 
	        	c >= 97 && c <= 122 ||
	        	c == ' ' || c == '\n' 
	        	) 
	        	out.append(c);
	        else if (c=='<')
	        	out.append("&lt;");
	        else if (c=='>')
	        	out.append("&gt;");
	        else if (c=='&')
	        	out.append("&amp;");
	        else if (c=='"')
	        	out.append("&quot;");
	        else if (c=='\'')
	        	out.append("&#039;");
	        else if (c=='\\')
	        	out.append("&#092;");
	        else if (c=='\u00a9')
	        	out.append("&copy;");
	        else if (c=='\u00ae')
	        	out.append("&reg;");
	    
			else		
			{
				// All other characters are written as numeric character references.
				out.append("&#");
				// Anything outside A-Z, a-z, '?', '@', '[', ']', '^', '_', space and newline that
				// has no named entity above lands here, digits and punctuation included; e.g. '5'
				// becomes "&#53;" and '(' becomes "&#40;".
				out.append(new Integer(c).toString());
				out.append(';');
			}
		} // for
	    
	    // returned the html-entity encoded string
		return (out.toString());
	}


	
	/**
	 * credentialsManager is reset first, then the connection settings of this render are recorded
	 * in the session under the short keys that canReuseSession compares.
	 */
	private void resetSessionParameters(SettingBean portletSettingBean, Object request, AbstractCredentialManager credentialsManager) 
	{
		credentialsManager.resetSessionParameters();
		String server = portletSettingBean.get("RalreRix Intelligence Server");
		String port = portletSettingBean.get("RalreRix Intelligence Server Port");
		String project = portletSettingBean.get("RalreRix Project");
		String authMode = portletSettingBean.get("RalreRix Authentication Mode");
		String cancelPendingRequest = portletSettingBean.get("Cancel pending requests upon logout");
		String removeJobsHistoryList = portletSettingBean.get("Remove jobs in History List upon logout");
		String regularworkingsetsize = portletSettingBean.get("Regular Working Set Size");

		_portlet.setPortletSessionAttribute(request, SESSION_PARAM_SERVER, server);
		_portlet.setPortletSessionAttribute(request, SESSION_PARAM_PORT, port);
		_portlet.setPortletSessionAttribute(request, SESSION_PARAM_PROJECT, project);
		_portlet.setPortletSessionAttribute(request, SESSION_PARAM_AUTH_MODE, authMode);
		_portlet.setPortletSessionAttribute(request, SESSION_PARAM_CANCEL_PENDING_REQUEST_FLAG, cancelPendingRequest);		
		_portlet.setPortletSessionAttribute(request, SESSION_PARAM_REMOVE_JOBS_IN_HISTORYLIST_FLAG, removeJobsHistoryList);		
		_portlet.setPortletSessionAttribute(request, SESSION_PARAM_REGULAR_WORKING_SET_SIZE, regularworkingsetsize);
	}
	
	/**
	 * Determines if a session can be reused based on the current 
	 * session parameters versus the portlet settings bean parameters.
	 * 
	 * @param portletSettingBean portlet setting bean
	 * @param request portlet request
	 * @param credentialsManager credential manager
	 * @return returns true iff the RalreRix session can be reused 
	 */
	private boolean canReuseSession(SettingBean portletSettingBean, Object request, AbstractCredentialManager credentialsManager)
	{
		// See if the credentials used to open the last session are the same as the current credentials.
		if (credentialsManager.hasCredentialChanged())
			return false;
		
		// Compare the parameters between the values stored in the session
		// and the values currently in the portlet.
		if (!StringUtils.isEqual((String) _portlet.getPortletSessionAttribute(request, SESSION_PARAM_SERVER), portletSettingBean.get("RalreRix Intelligence Server")))
			return false;

		if (!StringUtils.isEqual((String) _portlet.getPortletSessionAttribute(request, SESSION_PARAM_PORT), portletSettingBean.get("RalreRix Intelligence Server Port")))
			return false;
		
		if (!StringUtils.isEqual((String) _portlet.getPortletSessionAttribute(request, SESSION_PARAM_PROJECT), portletSettingBean.get("RalreRix Project")))
			return false;
		
		if (!StringUtils.isEqual((String) _portlet.getPortletSessionAttribute(request, SESSION_PARAM_AUTH_MODE), portletSettingBean.get("RalreRix Authentication Mode")))
			return false;
		  
		if (!StringUtils.isEqual((String) _portlet.getPortletSessionAttribute(request, SESSION_PARAM_CANCEL_PENDING_REQUEST_FLAG), portletSettingBean.get("Cancel pending requests upon logout")))
			return false;

		if (!StringUtils.isEqual((String) _portlet.getPortletSessionAttribute(request, SESSION_PARAM_REMOVE_JOBS_IN_HISTORYLIST_FLAG), portletSettingBean.get("Remove jobs in History List upon logout")))
			return false;

		if (!StringUtils.isEqual((String) _portlet.getPortletSessionAttribute(request, SESSION_PARAM_REGULAR_WORKING_SET_SIZE), portletSettingBean.get("Regular Working Set Size")))
			return false;
				
		return true;
	}

	
}
