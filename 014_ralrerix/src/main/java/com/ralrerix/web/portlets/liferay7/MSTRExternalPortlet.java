package com.ralrerix.web.portlets.liferay7;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.portlet.LiferayPortletMode;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.ReleaseInfo;
import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IExternalPortlet;
import com.ralrerix.web.portlets.IExternalPortletHelper;
import com.ralrerix.web.portlets.IPortletHelper;
import com.ralrerix.web.portlets.Log;
import com.ralrerix.web.portlets.MSTRPortletException;
import com.ralrerix.web.portlets.SettingBean;
import com.ralrerix.web.portlets.jsr168.MSTRPortlet;
import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Set;
import java.util.logging.Level;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Liferay portlet that adds an edit-defaults mode, reads settings from Liferay preferences, and
 * passes messages between requests through cookies.
 */
public class MSTRExternalPortlet extends MSTRPortlet implements IExternalPortlet {	
	
	private final String CLASSNAME = this.getClass().getName(); //$NON-NLS-1$
	
	private static final String EDIT_DEFAULTS_JSP = "/jsp/Edit_Defaults.jsp";
	
	
	public MSTRExternalPortlet() {}
	@Override
	public void init(PortletConfig config) throws PortletException {
		super.init(config);
	}
	
	@Override
	public void processAction(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
		// The outcome is recorded as a request attribute instead of being thrown, so the render
		// phase can show success or failure.
		try{
			getPortletHelper().processAction(request);
			this.setPortletRequestAttribute(request, EnumLiferayPortletParameterNames.FLAG_REQUEST_PROCESSED_SUCCESSFULLY, "true");
		} catch (MSTRPortletException e) {
			this.setPortletRequestAttribute(request, EnumLiferayPortletParameterNames.FLAG_REQUEST_PROCESSED_SUCCESSFULLY, "false");
		}
		
	}	

	@Override
	protected void doDispatch(RenderRequest req, RenderResponse res) throws IOException, PortletException {
		// A minimized window renders nothing, so its cookie message is not consumed.
		if (req.getWindowState().equals(WindowState.MINIMIZED)) {
			// skip rendering since we are minimized
			return;
		}

		if (req.getPortletMode().equals(LiferayPortletMode.EDIT_DEFAULTS)) {
			this.doEditDefaults(req, res);
		} else {
			super.doDispatch(req, res);
		}
	}
	/**
	 * Moves a pending portlet message from its cookie into the portlet
	 * session, then renders the edit mode.
	 */
	@Override
	protected void doEdit(RenderRequest req, RenderResponse res) throws PortletException, IOException {
		
		// The message is moved before rendering, so the page can read it from the session.
		moveMessageFromCookieToPortletSession(req, res);
		
		super.doEdit(req, res);
	}

	/**
	 * Moves a pending portlet message from its cookie into the portlet
	 * session, then renders the view mode.
	 */
	@Override
	protected void doView(RenderRequest req, RenderResponse res) throws PortletException, IOException {
		
		moveMessageFromCookieToPortletSession(req, res); 
		
		super.doView(req, res);
	}
	
	/**
	 * Moves a pending portlet message into the portlet session, sets content
	 * type to "text/html" and tries to set up the portlet helper for the
	 * edit defaults page. Includes the edit defaults page in the response. If
	 * an MSTRPortletException occurs, the handlesException method is called.
	 * 
	 * @param req
	 *            the render request
	 * @param res
	 *            the render response
	 * @throws PortletException
	 */
	protected void doEditDefaults(RenderRequest req, RenderResponse res) throws PortletException, IOException{
		moveMessageFromCookieToPortletSession(req, res);
		res.setContentType("text/html");

		IExternalPortletHelper helper = (IExternalPortletHelper) this.getPortletHelper();
		try {
			// When setup fails, the exception handler renders the response and the JSP is not
			// included.
			helper.setUpForEditDefaults(req, res);
		} catch (MSTRPortletException e) {
			helper.handlesException(req, res, e);
			return;
		}
		this.getPortletContext().getRequestDispatcher(this.getEditDefaultsJSP()).include(req, res);
	}

	@Override
	public IPortletHelper getPortletHelper() {
		// A new helper is created on every call; no state is kept between calls.
		return new MSTRLiferayPortletHelper(this);
	}

	@Override
	public AbstractCredentialManager getCredentialManager(Object req)
			throws MSTRPortletException {
		return new CredentialManager((PortletRequest)req, this);
	}

	@Override
	public SettingBean getPortletSettingBean(Object req) {
		
		PortletPreferences defaultPortletPrefs = getAdminPreferences(req);
		PortletPreferences userPortletPrefs = getUserPreferences(req);
		
		PortletSettingBean psb = null;
		Set userSettingParams = null;
		
		// Until the user-saved flag exists, only admin preferences are used, and saved user values
		// are ignored.
		String userSettingsSaved = (String) userPortletPrefs.getValue(EnumLiferayPortletParameterNames.FLAG_USER_SETTINGS_SAVED, null);
		if(userSettingsSaved == null){
			psb = new PortletSettingBean(defaultPortletPrefs);
		} else {
			userSettingParams = ((MSTRLiferayPortletHelper)getPortletHelper()).getUserSettingParameters();
			// This key is added to the set just fetched from the helper, so it is always applied
			// from the user preferences.
			userSettingParams.add("Personal User Parameter");
			psb = new PortletSettingBean(defaultPortletPrefs, userPortletPrefs, userSettingParams);
		}
		
		// Add the portlet instance's mstrwid into the attribute map
		String mstrwid = (String) getPortletInstanceAttribute(req,
				"mstrwid");
		psb.set("mstrwid", mstrwid);
		
		// Add the portlet title into the attribute map
		String portletTitle = getPortletTitle(req);
		psb.set("Portlet Title", portletTitle);
		
		// Add the CLIENT_ID into the attribute map
        HttpServletRequest servletReq = 
            PortalUtil.getHttpServletRequest((PortletRequest) req);
        // CLIENT_ID is the caller's remote address as seen by the servlet container.
        psb.set("CLIENT_ID", 
        		servletReq.getRemoteAddr());
		
		return psb;
	}

	// get the administrator setting of the portlet.
	@Override
	public SettingBean getPortletAdminSettingBean(Object req) {
		PortletPreferences defaultPortletPrefs = getAdminPreferences(req);
		PortletSettingBean psb = new PortletSettingBean(defaultPortletPrefs);		

		// Add the portlet title into the attribute map
		String portletTitle = getPortletTitle(req);
		psb.set("Portlet Title", portletTitle);
		
		// Add the CLIENT_ID into the attribute map
        HttpServletRequest servletReq = 
            PortalUtil.getHttpServletRequest((PortletRequest) req);
        psb.set("CLIENT_ID", 
        		servletReq.getRemoteAddr());
		
		return psb;	
	}

	
	@Override
	public Object getPortletAdminInstanceAttribute(Object req, String key) {
		try {
			// Returns null when the key is missing or the lookup fails, so callers must handle
			// null.
			return getAdminPreferences(req).getValue(key, null);
		} catch (Exception e) {
			MSTRPortletException mstre = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASSNAME,
						"setPortletInstanceAdminAttribute", "Exception", mstre); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return null;
	}

	@Override
	public void setPortletAdminInstanceAttribute(Object req, String key,
			Object value) throws MSTRPortletException {
		// A failed write is logged but not thrown, even though the signature declares
		// MSTRPortletException.
		try {
			PortletPreferences prefs = getPortletSetup(req);
			prefs.setValue(key, (String) value);
			prefs.store();
		} catch (Exception e) {
			MSTRPortletException mstre = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASSNAME,
						"setPortletInstanceAdminAttribute", "Exception", mstre); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

	}

	/**
	 * Stores the portlet setup preferences of the portlet instance.
	 * 
	 * @param req
	 * @throws MSTRPortletException
	 */
	@Override
	public void storePortletAdminInstance(Object req)
			throws MSTRPortletException {
		// Failures are logged and not passed to the caller.
		try {
			PortletPreferences prefs = getPortletSetup(req);
			prefs.store();
		} catch (Exception e) {
			MSTRPortletException mstre = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASSNAME,
						"storePortletAdminInstance", "Exception", mstre); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * The instance setup is used only after admin settings have been saved there; otherwise the
	 * portlet's company-wide defaults apply, which may be null if that lookup fails.
	 */
	protected PortletPreferences getAdminPreferences(Object req) {
		// get current preference
		PortletPreferences pp = getPortletSetup(req);
		// if currect perference does not contain administrator preferences, use
		// default preferences.
		if (pp == null
				|| pp.getValue(EnumLiferayPortletParameterNames.FLAG_ADMIN_SETTINGS_SAVED, null) == null) {
			pp = getDefaultPreferences(req);
		}
		return pp;
	}

	protected PortletPreferences getDefaultPreferences(Object req) {

		PortletRequest request = (PortletRequest) req;
		long companyId = PortalUtil.getCompanyId(request);
		String defaultPreferencesId = PortalUtil.getPortletId(request);
		PortletPreferences pp = null;
		try {
			pp = PortletPreferencesLocalServiceUtil.getDefaultPreferences(
					companyId, defaultPreferencesId);
		} catch (SystemException e) {
			MSTRPortletException mstre = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getDefaultPreferences", //$NON-NLS-1$
						"Exception", mstre); //$NON-NLS-1$
			}
		}
		return pp;
	}

	/**
	 * The value returned always comes from request.getPreferences(), whatever the build number.
	 */
	protected PortletPreferences getUserPreferences(Object req) {

		
		PortletRequest request = (PortletRequest) req;
		
		// On build 6200 and later the preferences are also looked up through
		// Liferay; the result is not used, the request's preferences are returned.
		if (ReleaseInfo.getBuildNumber() >= 6200) {
			try {
				String portletId = PortalUtil.getPortletId(request);
				PortletPreferencesFactoryUtil.getPortletPreferences(PortalUtil
						.getHttpServletRequest(request), portletId);
			} catch (Exception e) {
				MSTRPortletException mstre = new MSTRPortletException(e);
				if (Log.logger.isLoggable(Level.SEVERE)) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getUserPreferences", //$NON-NLS-1$
							"Exception", mstre); //$NON-NLS-1$
				}
			}
		}
		return request.getPreferences();
	}

	/**
	 * By default, we return the path of MSTR JSP. Subclasses can override
	 * this method to return a custom page.
	 * 
	 * @return the portlet EDIT_DEFAULTS jsp page
	 */
	protected String getEditDefaultsJSP() {
		return EDIT_DEFAULTS_JSP;
	}
	
	/**
	 * Gets the portlet title.
	 * 
	 * @param req
	 *            The portlet request.
	 * @return		  The portlet title.
	 */
	@Override
	public String getPortletTitle(Object req) {
		
	    // The request must be a RenderRequest; any other type throws ClassCastException.
	    RenderRequest request = (RenderRequest) req;
		String portlet_title = null;

		// Use the custom title set up in Liferay's portlet setup for the
		// current language, falling back to the default language.
        String languageId = getThemeDisplay(request).getLanguageId();
        PortletPreferences portletSetup = getPortletSetup(request);

        if (portletSetup != null) {
        	// The camel-case key is checked first; the hyphenated key is used only when the
        	// camel-case flag is false or absent.
        	if (GetterUtil.getBoolean(portletSetup.getValue(EnumLiferayPortletPreferences.portletSetupUseCustomTitleCamelCase, null))) {
        		String languageDefaultId = LocaleUtil.toLanguageId(LocaleUtil.getDefault());
        		String titleDefault = portletSetup.getValue(EnumLiferayPortletPreferences.portletSetupTitleCamelCase + languageDefaultId, null);
        		// For example, with language "de_DE" and default "en_US", this reads
        		// portletSetupTitle_de_DE and falls back to portletSetupTitle_en_US.
        		portlet_title = portletSetup.getValue(EnumLiferayPortletPreferences.portletSetupTitleCamelCase + languageId, titleDefault);
        	} else if (GetterUtil.getBoolean(portletSetup.getValue(EnumLiferayPortletPreferences.portletSetupUseCustomTitle, null))) {
        		String languageDefaultId = LocaleUtil.toLanguageId(LocaleUtil.getDefault());
        		String titleDefault = portletSetup.getValue(EnumLiferayPortletPreferences.portletSetupTitle + languageDefaultId, null);
        		portlet_title = portletSetup.getValue(EnumLiferayPortletPreferences.portletSetupTitle + languageId, titleDefault);
        	}
        }

        // Return portlet title from PortletRequest.getTitle() if we can not get 
        // it from Liferay portlet setup.  
        if(StringUtils.isEmpty(portlet_title)) {
            portlet_title = getTitle(request);
        }        
        return portlet_title;
	}
	
	/**
	 * Returns null when the layout setup cannot be loaded, so callers must check for null.
	 */
	private PortletPreferences getPortletSetup(Object req) {
		PortletPreferences prefs = null;
	    
		PortletRequest request = (PortletRequest) req;

	    try {
			ThemeDisplay themeDisplay = getThemeDisplay(request);
	        prefs = PortletPreferencesFactoryUtil.getLayoutPortletSetup(themeDisplay.getLayout(),
	            PortalUtil.getPortletId(request));
	    } 
	    catch(SystemException e) {
			MSTRPortletException mstre = new MSTRPortletException(e);
			if (Log.logger.isLoggable(Level.SEVERE)) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getPortletSetup", //$NON-NLS-1$
						"Exception", mstre); //$NON-NLS-1$
			}
	    }
	
	    return prefs;
	}
	
    private ThemeDisplay getThemeDisplay(PortletRequest request) {
        ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");

        if (themeDisplay == null) {
            themeDisplay = 
                (ThemeDisplay)request.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
        }

        return themeDisplay;

    }
    
    /**
     * A value that cannot be decoded is returned unchanged.
     */
    private static String decodeURL(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }  
    
    /**
     * The cookie named after the portlet instance ID holds a URL-encoded message; only the first
     * matching cookie is moved.
     */
    private void moveMessageFromCookieToPortletSession(RenderRequest request, RenderResponse response) {
    	
    	HttpServletRequest httpRequest = PortalUtil.getHttpServletRequest(request);
    	Cookie[] cookies = httpRequest.getCookies();
    	String message = "";

    	String portlet_ID = getPortletHelper().getPortletInstanceID(request);
    	if (StringUtils.isNotEmpty(portlet_ID) && cookies != null) {
    		for (int i = 0; i < cookies.length; i++) {
    			if (cookies[i].getName().equals(portlet_ID)) {
    				message = cookies[i].getValue();
    				message = decodeURL(message);
    				this.setPortletSessionAttribute(request, "PORTLET_MESSAGE", message);
    				// set cookies max age to 0 so that the cookie would be deleted
    				cookies[i].setMaxAge(0);
    				cookies[i].setPath("/");
    				cookies[i].setValue("@=@");
    				HttpServletResponse httpResponse = PortalUtil.getHttpServletResponse(response);
    				httpResponse.addCookie(cookies[i]);
    				return;
    			}
    		}
    	}
    }
}
