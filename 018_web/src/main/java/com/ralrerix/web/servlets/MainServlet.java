package com.ralrerix.web.servlets;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.DebugUser;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PropertySetHelper;
import com.ralrerix.web.app.ThreadSessionMap;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.app.utils.JavaScriptDependencyAnalyzer;
import com.ralrerix.web.beans.WebEventHandlerFactory;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.filter.CookieProcessorFilter;
import com.ralrerix.web.objects.AuthUtils;
import com.ralrerix.web.platform.AppEventUtils;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class defines the main servlet. Requests sent to this servlet are processed by the configured app controller.
 * 
 */
public class MainServlet extends HttpServlet
{

    private static final long serialVersionUID = 1L;

    /**
     * The app contoller for this servlet.
     */
    transient AppController _controller = null;

    /**
     * Used to print to the log file.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.servlets.MainServlet";
    /**
     * The default controller class name.
     */
    private static final String DEFAULT_CONTROLLER_CLASS = "com.ralrerix.web.app.MSTRWebController";

    /**
     * Kept after init so that destroy can fire the app-destroy event with the same services object
     * used at startup.
     */
    private ServletContainerServices initialContainerServices;

    /**
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        initialContainerServices = new ServletContainerServices();
        initialContainerServices.setServletContext(config.getServletContext());
        initialContainerServices.setServletConfig(config);

        // Global objects are set up before the controller init-param is read and the controller is
        // created.
        initialContainerServices.initGlobalObjects();
        String controllerClass = initialContainerServices.getInitParameter("controllerClass");
        if (StringUtils.isEmpty(controllerClass))
            controllerClass = DEFAULT_CONTROLLER_CLASS;

        ReflectionHelper.addAllowedClassName(controllerClass);
        try
        {
            _controller = (AppController) ReflectionHelper.newInstance(controllerClass);
            // initializeApp is inside the try, but only ClassNotFoundException is caught, so any
            // other failure propagates out of init unchanged.
            _controller.initializeApp(initialContainerServices);
        }
        catch (ClassNotFoundException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init",
                    "The '" + controllerClass + "' class was not found: " + e.getMessage());
            throw new WebAppConfigurationRuntimeException("Could not create the controller class:" + controllerClass
                                                                  + ". It was not found.",
                    e);
        }

        // The init event fires only once the controller has been initialized without error.
        AppEventUtils.fireAppInitEvent(initialContainerServices);
    }

    /**
     * Handle a POST request by just processing it like a GET request.
     * 
     * @param request The request coming from the browser.
     * @param response The response that will be filled and send back to the browser.
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doGet(request, response);
    }

    /**
     * 
     * Handles the GET requests. Capture the request by creating a new instance of the control processor, pass it the appropriate
     * contexts, and then call its processRequest method.
     * 
     * @param request
     * @param response
     * @throws ServletException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.logp(Level.FINEST, CLASS_NAME, "doGet", "Property value", request);
            }
            
            // handle checking and saving of idToken
            AuthUtils.checkAndSaveIdTokenForSAMLOAuth(request);

            // The ID token check and the session cookie adjustment both run before the session is
            // fetched below, which may create it.
            CookieProcessorFilter.adjustSessionCookie(request, response);

            ServletContainerServices csp = new ServletContainerServices();
            csp.setRequest(request);
            csp.setResponse(response);
            csp.setServletContext(getServletContext());
            csp.setServletConfig(getServletConfig());
            csp.setSession(request.getSession());

            RequestState state = _controller.newRequestState();
            state.setContainerServices(csp);

            _controller.processRequest(state);

            if (state.requestIsComplete())
            {
                // The controller indicated to the front controller
                // to stop the processing of the servlet
                return;
            }

            // Logout attributes are checked after processRequest, so a global logout suppresses
            // any page forward.
            if (request.getAttribute("spGlobalLogout") != null || request.getAttribute("idpGlobalLogout") != null)
            {
                // A global logout has already been handled
                return;
            }

            // If we got this far, the controller wants to redirect to some JSP
            // or other JSP servlet
            try
            {
                // The following method may throw an exception, so it and the
                // re-direction are handled within the catch block.
                String jsp = _controller.getPage(state);
                
                // A page ending with this marker is sent as a redirect to the URL before the marker
                if (jsp != null && jsp.endsWith("r_d4776"))
                {
                    // The marker is removed from its last occurrence; for example, "/x?y=1r_d4776"
                    // becomes "/x?y=1".
                    String url = jsp.substring(0, jsp.lastIndexOf("r_d4776"));
                    boolean encode = false;
                    try
                    {
                        PreferencesMgr prefMgr = PreferencesMgr.getInstance();
                        Preferences sysPref = prefMgr.getSysDefaultPreferences();
                        String bUseCookie = sysPref.getValue("useCookies");
                        String bUseDeprecatedFeatures = sysPref.getValue("useDeprecatedFeatures");
                        // The URL is encoded only when both system preferences are "1"; any
                        // failure reading preferences leaves encode false.
                        encode = "1".equals(bUseCookie) && "1".equals(bUseDeprecatedFeatures);
                    }
                    catch (Exception e){}
                    
                    if (encode)
                    {
                        url = response.encodeRedirectURL(url);
                    }
                    response.sendRedirect(url);
                    return;
                }
               
                // The content type is set before forwarding, which assumes the target produces
                // UTF-8 HTML.
                response.setContentType("text/html; charset=UTF-8");

                csp.setRequestAttribute("ForwardedRequest", "");

                // Forward when a dispatcher is available, otherwise redirect.
                RequestDispatcher dispatcher = null;

                try
                {
                    dispatcher = getServletContext().getRequestDispatcher(jsp);
                }
                catch (IllegalArgumentException e)
                {
                    Log.logger.logp(Level.INFO, CLASS_NAME, "doGet",
                            "RequestDispatcher instance could not be obtained. The URL selected for re-direction might be invalid. Please verify that the URL syntax is correct, and note if it must be absolute or relative. ("
                                    + e.getMessage() + ")");
                }
        
                if (dispatcher != null)
                {
                    dispatcher.forward(request, response);
                }
                else
                {
                    response.sendRedirect(jsp);
                }
            }
            catch (Exception e)
            {
                _controller.errorAfterRedirect(state, e);
            }
        }
        finally
        {
            DebugUser.getLocalInstance().endRequest();
            // The thread session map is cleared on every path, so a pooled thread does not keep
            // the previous request's session.
            ThreadSessionMap.clear();

        }

    }

    /**
     * Releases all resources associated with the servlet.
     */
    @Override
    public void destroy()
    {
        // The controller is terminated before the shared singletons are destroyed, so it can still
        // use them during shutdown.
        super.destroy();
        if (_controller != null)
        {
            // _controller can be null here if init failed before it was assigned.
            _controller.terminateApp();
        }

        // destroy singletons
        BlockFactory.getInstance().destroy();
        ConfigurationFilesCache.getInstance().clear();
        JavaScriptDependencyAnalyzer.destroy();
        PropertySetHelper.destroy();
        FormatUtils.destroy();
        ObjectRegistry.getInstance().destroy();
        WebEventHandlerFactory.getInstance().destroy();
        FileLoader.getInstance().clearCaches();

        // fire event
        AppEventUtils.fireAppDestroyEvent(initialContainerServices);
    }

}
