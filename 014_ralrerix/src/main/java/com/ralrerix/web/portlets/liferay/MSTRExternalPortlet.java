/*
 * Adapts the JSR 168 portlet base to Liferay. It routes render requests, adding an edit-defaults
 * mode, builds setting beans from admin and user preferences, and reads and writes admin
 * attributes on the layout-level portlet setup. Admin values come from the portlet setup only once
 * FLAG_ADMIN_SETTINGS_SAVED is present there, and user values count only once
 * FLAG_USER_SETTINGS_SAVED is set; until then the defaults and admin values are used instead.
 * Before each view, edit or edit-defaults render, a message left in a cookie named after the
 * portlet instance is moved into the portlet session and the cookie is expired. Each call to
 * getPortletHelper creates a new helper.
 */
package com.ralrerix.web.portlets.liferay;

import com.liferay.portal.SystemException;
import com.liferay.portal.kernel.portlet.LiferayPortletMode;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.ReleaseInfo;
import com.liferay.portal.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.theme.ThemeDisplay;
import com.liferay.portal.util.PortalUtil;
import com.liferay.portlet.PortletPreferencesFactoryUtil;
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

public class MSTRExternalPortlet extends MSTRPortlet implements IExternalPortlet
{
    /**
     * Source class name reported in SEVERE log entries.
     */
    private final String CLASSNAME = this.getClass().getName();
    /**
     * Default page for edit-defaults mode; subclasses change it by overriding getEditDefaultsJSP.
     */
    private static final String EDIT_DEFAULTS_JSP = "/jsp/Edit_Defaults.jsp";
    
    public MSTRExternalPortlet()
    {
        super();
    }
    
    public void init(PortletConfig portletConfig) throws javax.portlet.PortletException
    {
        super.init(portletConfig);
    }
       
    public void processAction(ActionRequest request, 
                              ActionResponse response) 
                              throws PortletException, IOException
    {  
      try
      {
          // The outcome reaches the render phase only through the request attribute.
          // MSTRPortletException becomes "false" instead of propagating, while other exceptions
          // still escape.
          this.getPortletHelper().processAction(request);
          setPortletRequestAttribute(request, 
                                     EnumLiferayPortletParameterNames.FLAG_REQUEST_PROCESSED_SUCCESSFULLY,
                                     "true");
      }
      catch(MSTRPortletException mstrException)
      {
          setPortletRequestAttribute(request, EnumLiferayPortletParameterNames.FLAG_REQUEST_PROCESSED_SUCCESSFULLY, "false");
      }
    }
    
    protected void doDispatch(RenderRequest request, RenderResponse response) 
                              throws IOException, PortletException
    {          
      //no rendering if minimizing
      if( request.getWindowState().equals(WindowState.MINIMIZED))
        return;
        
      // Edit-defaults is handled here before the base dispatch; every other mode goes to the base
      // class.
      if( request.getPortletMode().equals( LiferayPortletMode.EDIT_DEFAULTS ))
        doEditDefaults(request, response);
      else 
        super.doDispatch(request, response);
    }
    
    protected void doEdit(RenderRequest request, RenderResponse response)
                          throws PortletException, IOException
    {
      // The cookie message is moved first, so it is already in the session when super.doEdit
      // renders.
      this.moveMessageFromCookieToPortletSession(request, response);
      super.doEdit(request, response);
    }
    
    protected void doView(RenderRequest request, RenderResponse response)
                          throws PortletException, IOException
    {
      this.moveMessageFromCookieToPortletSession(request, response);
      // Same cookie-to-session step as doEdit, run before the view page renders.
      super.doView(request, response);
    }


    protected void doEditDefaults(RenderRequest request, RenderResponse response)
    throws PortletException, IOException
    { 
         
        // Runs before the helper setup, so the message reaches the session even if the setup
        // fails.
        this.moveMessageFromCookieToPortletSession(request, response);

        response.setContentType("text/html");
        IExternalPortletHelper helper = (IExternalPortletHelper)this.getPortletHelper();      
       
        try 
        {
            // If the setup fails, the helper renders the error and the edit-defaults page is not
            // included.
            helper.setUpForEditDefaults(request, response);
        }
        catch (MSTRPortletException e)
        {
            helper.handlesException( request, response, e);
            return;
        }
        
        // The page path comes from getEditDefaultsJSP, so subclasses such as
        // MasterMSTRExternalPortlet swap it without changing this flow.
        getPortletContext().getRequestDispatcher( getEditDefaultsJSP() ).include(request,     response);
    }  
    
    public IPortletHelper getPortletHelper()
    {
        // A new helper is made on each call, so no helper state carries over between requests or
        // calls.
        return new MSTRLiferayPortletHelper(this);
    }
    public AbstractCredentialManager getCredentialManager(Object obj) throws MSTRPortletException
    {
        // The manager loads stored credentials in its constructor, so this call reads portal
        // preferences and may throw.
        return new CredentialManager((PortletRequest)obj, this);
    }    
    public SettingBean getPortletSettingBean(Object request)
    {      
        PortletPreferences adminPreferences = getAdminPreferences(request);
        PortletPreferences userPreferences = this.getUserPreferences(request);

        SettingBean bean = null;
        
        // Until the user has saved settings once, the bean holds admin preferences only.
        // Afterwards it combines admin and user preferences, limited to the helper's user setting
        // parameters plus "Personal User Parameter".
        if( userPreferences.getValue(EnumLiferayPortletParameterNames.FLAG_USER_SETTINGS_SAVED, null) == null )
            bean = new PortletSettingBean( adminPreferences );
        else
        {
            MSTRLiferayPortletHelper helper;
            helper = (MSTRLiferayPortletHelper)this.getPortletHelper();
            Set userSettingParameters = helper.getUserSettingParameters();
            userSettingParameters.add("Personal User Parameter");
            bean = new PortletSettingBean( adminPreferences, 
                                           userPreferences, 
                                           userSettingParameters);
        }
        
        // These three entries are set on every bean, whichever branch built it.
        String wid = (String)this.getPortletInstanceAttribute(request, "mstrwid");
        bean.set("mstrwid", wid);
        // getPortletTitle casts to RenderRequest, so this method only works for render requests;
        // an action request fails with ClassCastException.
        String portletTitle = getPortletTitle(request);
        bean.set("Portlet Title", portletTitle);
        HttpServletRequest httpRquest = PortalUtil.getHttpServletRequest((PortletRequest)request);
        // CLIENT_ID holds the client's remote address as seen by the servlet container, not an
        // identifier from the portal.
        String clientIP = httpRquest.getRemoteAddr()  ;  
        bean.set("CLIENT_ID", clientIP);
        return bean;
    }
    
    /**
     * Same as getPortletSettingBean, but without user preferences or the window ID.
     */
    public SettingBean getPortletAdminSettingBean(Object request)
    {
        PortletPreferences adminPreferences = getAdminPreferences(request);

        SettingBean bean = new PortletSettingBean( adminPreferences );

        String portletTitle = getPortletTitle(request);
        bean.set("Portlet Title", portletTitle);
        HttpServletRequest httpRquest = PortalUtil.getHttpServletRequest((PortletRequest)request);
        String clientIP = httpRquest.getRemoteAddr()  ;  
        bean.set("CLIENT_ID", clientIP);
        return bean;
    }
    
    public Object getPortletAdminInstanceAttribute(Object request, String key)
    {
        try
        {
            // Reads through getAdminPreferences, so before admin settings are first saved the
            // value comes from the portlet's default preferences. Missing keys and failures both
            // yield null.
            PortletPreferences preferences = getAdminPreferences(request);
            return preferences.getValue(key, null);
        }
        catch(Exception e)
        {
            MSTRPortletException mstrException = new MSTRPortletException(e);
            if( Log.logger.isLoggable( Level.SEVERE) )
            {
              Log.logger.logp( Level.SEVERE, 
                               CLASSNAME, 
                               "setPortletInstanceAdminAttribute", 
                               "Exception", 
                               mstrException);
            }
            return null;
        }
    }
    
    public void setPortletAdminInstanceAttribute(Object request, String key, Object value)
                                                 throws MSTRPortletException
    {
        try
        {
            // Writes go to the portlet setup directly, while reads may come from the defaults. The
            // value must be a String or the cast fails. Failures are logged and not rethrown.
            PortletPreferences preferences = this.getPortletSetup(request);
            preferences.setValue(key, (String)value); 
            preferences.store();
        }
        catch(Exception e)
        {
            MSTRPortletException mstrException = new MSTRPortletException(e);
            if( Log.logger.isLoggable( Level.SEVERE) )
            {
              Log.logger.logp( Level.SEVERE, 
                               CLASSNAME, 
                               "setPortletInstanceAdminAttribute", 
                               "Exception", 
                               mstrException);
            }
        }
    }    
    
    public void storePortletAdminInstance(Object request) throws MSTRPortletException
    {
        try
        {
            // Persists pending changes to the portlet setup; like the setter, it logs failures
            // instead of throwing them.
            PortletPreferences preferences = getPortletSetup(request);
            preferences.store();
        }
        catch(Exception e)
        {
            MSTRPortletException mstrException = new MSTRPortletException(e);
            if( Log.logger.isLoggable( Level.SEVERE) )
            {
              Log.logger.logp( Level.SEVERE, 
                               CLASSNAME, 
                               "storePortletAdminInstance", 
                               "Exception", 
                               mstrException);
            }
            return;
        }
    }
    protected PortletPreferences getAdminPreferences(Object request)
    {
        PortletPreferences preferences = getPortletSetup(request);
        // A missing setup or an absent FLAG_ADMIN_SETTINGS_SAVED both select the defaults, so
        // readers see admin edits only after saveAdminSettings sets that flag.
        if ( preferences == null
        ||
        (preferences.getValue(EnumLiferayPortletParameterNames.FLAG_ADMIN_SETTINGS_SAVED, null) == null) )
            preferences = this.getDefaultPreferences(request);
        return preferences;
    }
    
    protected PortletPreferences getDefaultPreferences(Object request)
    {
        PortletRequest portletRequest = (PortletRequest)request;
        // Defaults are per company and portlet ID; on SystemException the result is null after
        // logging.
        long companyId = PortalUtil.getCompanyId(portletRequest);
        String portletId = PortalUtil.getPortletId(portletRequest);
        
        PortletPreferences preferences = null;
        try
        {
            preferences = PortletPreferencesLocalServiceUtil.getDefaultPreferences(companyId, portletId);
        }
        catch(SystemException e)
        {
            MSTRPortletException mstrException = new MSTRPortletException(e);
            if( Log.logger.isLoggable( Level.SEVERE) )
            {
              Log.logger.logp( Level.SEVERE, 
                               CLASSNAME, 
                               "getDefaultPreferences", 
                               "Exception", 
                               mstrException);
            }

        }
        return preferences;
    }
    
    /**
     * User-scoped preferences are taken from the portlet request; exceptions from the portal
     * preference lookup on newer builds are logged, not thrown.
     */
    protected PortletPreferences getUserPreferences(Object request)
    {
        PortletRequest portletRequest = (PortletRequest)request;
        if (ReleaseInfo.getBuildNumber() >= 6200) {
            try {
                String portletId = PortalUtil.getPortletId(portletRequest);
                PortletPreferences preferences =
                    PortletPreferencesFactoryUtil
                        .getPortletPreferences(PortalUtil.getHttpServletRequest(portletRequest), portletId);    
            } catch(Exception e) {
                MSTRPortletException mstrException = new MSTRPortletException(e);
                if( Log.logger.isLoggable( Level.SEVERE) ) {
                Log.logger.logp( Level.SEVERE, 
                                   CLASSNAME, 
                                   "getUserPreferences", 
                                   "Exception", 
                                   mstrException);
                }    
            }
        }
        return portletRequest.getPreferences();
    }
    
    protected String getEditDefaultsJSP()
    {
        return EDIT_DEFAULTS_JSP;
    }
    
    public String getPortletTitle(Object request)
    {
        RenderRequest renderRequest = 
            (RenderRequest)request;
        
        String titleName = null;
        
        String currentLanguageId;
        
        // The theme display gives the current language, such as "fr_FR". A request without a theme
        // display attribute fails here with NullPointerException.
        ThemeDisplay themeDisplay = getThemeDisplay(renderRequest);
        currentLanguageId = themeDisplay.getLanguageId();
        
        // portal instance
        PortletPreferences portletSetup = getPortletSetup(request);
        if( portletSetup != null )
        {
            // The camel-case keys are checked before the hyphenated ones, and only the first
            // enabled style is used.
            if (GetterUtil.getBoolean(
                    portletSetup.getValue(
                            EnumLiferayPortletPreferences.portletSetupUseCustomTitleCamelCase, 
                            null)) )
            {
                String defaultLocaleLanguageId = 
                    LocaleUtil.toLanguageId(LocaleUtil.getDefault());
                
                String defaultTitleName = portletSetup.getValue(
                    EnumLiferayPortletPreferences.portletSetupTitleCamelCase 
                    + defaultLocaleLanguageId, 
                    null);
                
                // The title for the current language falls back to the default-locale title. With
                // current "fr_FR" and default "en_US", key "portletSetupTitle_fr_FR" is tried,
                // then "portletSetupTitle_en_US".
                titleName =
                    portletSetup.getValue(
                        EnumLiferayPortletPreferences.portletSetupTitleCamelCase 
                        + currentLanguageId, 
                        defaultTitleName);
            }
            else if (GetterUtil.getBoolean(
                portletSetup.getValue(
                    EnumLiferayPortletPreferences.portletSetupUseCustomTitle, 
                    null)) )
            {
                String defaultLocaleLanguageId = 
                    LocaleUtil.toLanguageId(LocaleUtil.getDefault());
                
                String defaultTitleName = portletSetup.getValue(EnumLiferayPortletPreferences.portletSetupTitle 
                    + defaultLocaleLanguageId, 
                    null);
                
                titleName = portletSetup.getValue(EnumLiferayPortletPreferences.portletSetupTitle 
                    + currentLanguageId, 
                    defaultTitleName);
            }
        }
        // A missing or empty custom title falls back to the standard portlet title from getTitle.
        if (StringUtils.isEmpty(titleName)) {
            titleName = this.getTitle((RenderRequest)request);
        }
        return titleName;    
    }
    
    private PortletPreferences getPortletSetup(Object request)
    {
        PortletPreferences portletSetup = null;
        PortletRequest portletRequest = (PortletRequest)request;
        try
        {        
            ThemeDisplay themeDisplay = getThemeDisplay( portletRequest );
            // The setup is looked up by the layout and the portlet ID. Only SystemException is
            // caught and turned into null; other exceptions, such as a missing theme display,
            // propagate.
            portletSetup =
                PortletPreferencesFactoryUtil.getLayoutPortletSetup(
                    themeDisplay.getLayout(), 
                    PortalUtil.getPortletId(portletRequest));
        }
        catch( SystemException e )
        {
            MSTRPortletException mstrException = new MSTRPortletException( e );        
            if( Log.logger.isLoggable( Level.SEVERE) )
            {
              Log.logger.logp( Level.SEVERE, 
                               CLASSNAME, 
                               "getPortletSetup", 
                               "Exception", 
                               mstrException);
            }            
            return null;
        }
        return portletSetup;
    }
    
    private ThemeDisplay getThemeDisplay(PortletRequest request)
    {
        Object obj = null;
        // Prefers the request's THEME_DISPLAY attribute and falls back to
        // LIFERAY_SHARED_THEME_DISPLAY; returns null when neither is set.
        ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute( "THEME_DISPLAY" );
        if( themeDisplay == null )
            themeDisplay = (ThemeDisplay)request.getAttribute( "LIFERAY_SHARED_THEME_DISPLAY" );
        return themeDisplay;
    }
    
    private static String decodeURL(String url)
    {
        try
        {
            // A value that cannot be decoded, such as one with a broken percent escape, is
            // returned unchanged.
            return URLDecoder.decode(url, "UTF-8");
        }
        catch (Exception e)
        {
            return url;
        }
    }
    
    private void moveMessageFromCookieToPortletSession(RenderRequest request, RenderResponse response)
    {
        Cookie[] cookies = PortalUtil.getHttpServletRequest(request).getCookies();

        String message = "";
        
        String portletInstanceID = 
            this.getPortletHelper().getPortletInstanceID(request);
        // Nothing happens without an instance ID or when the request carries no cookies.
        if( StringUtils.isNotEmpty(portletInstanceID) && cookies != null )
        {
            for(int i=0; i< cookies.length; i++)
            {
                if(cookies[i].getName().equals(portletInstanceID))
                {
                    // The cookie value is stored, URL-decoded, under the session attribute
                    // PORTLET_MESSAGE.
                    message = cookies[i].getValue();
                    this.setPortletSessionAttribute(request, 
                                                    "PORTLET_MESSAGE", 
                                                    decodeURL(message));
                    // Expires the cookie by sending it back with max age 0. A browser only
                    // replaces a cookie with the same name, path and domain, so this clears a
                    // cookie set on path "/".
                    cookies[i].setMaxAge(0);
                    cookies[i].setPath("/");
                    cookies[i].setValue("@=@");
                    PortalUtil.getHttpServletResponse(response).addCookie(cookies[i]);
                    //just clear one cookie
                    break;
                }
            }
        }
    }
}
