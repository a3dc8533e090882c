package com.ralrerix.web.servlets;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.DebugUser;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ThreadSessionMap;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MainServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    transient AppController _controller = null;

    private static final String CLASS_NAME = "com.ralrerix.web.servlets.MainServlet";

    private static final String DEFAULT_CONTROLLER_CLASS = "com.ralrerix.web.app.MSTRWebController";

    @Override
    public void init(ServletConfig config) throws ServletException
    {
        // super.init must run first so that getServletConfig and getServletContext work in doGet.
        super.init(config);

        // Create Container services to access servlet context and servlet config
        ServletContainerServices container = new ServletContainerServices();
        container.setServletContext(config.getServletContext());
        container.setServletConfig(config);

        // Global objects are set up before the controller is created, because initializeApp
        // receives this same container.
        container.initGlobalObjects();

        String controllerClass = container.getInitParameter("controllerClass");

        // A missing or empty "controllerClass" parameter falls back to the default controller.
        if (StringUtils.isEmpty(controllerClass))
        {
            controllerClass = DEFAULT_CONTROLLER_CLASS;
        }

        try
        {
            // Only ClassNotFoundException is translated here. Other failures from creation or
            // initializeApp propagate and leave _controller unusable.
            _controller = (AppController) ReflectionHelper.newInstance(controllerClass);
            _controller.initializeApp(container);
        }
        catch (ClassNotFoundException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The '" + controllerClass + "' class was not found: " + e.getMessage());
            throw new WebAppConfigurationRuntimeException("Could not create the controller class:" + controllerClass + ". It was not found.", e);
        }

    }

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // POST and GET share one path, so the controller distinguishes them itself if it needs to.
        doGet(req, resp);
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINEST))
            {
                Log.logger.logp(Level.FINEST, CLASS_NAME, "doGet", "Property value", req);
            }

            // A new container is created for each request.
            // Sets the http objects into the container
            ServletContainerServices container = new ServletContainerServices();
            container.setRequest(req);
            container.setResponse(resp);
            container.setServletContext(getServletContext());
            container.setServletConfig(getServletConfig());
            // getSession() creates a session when none exists, so every request ends up with one.
            container.setSession(req.getSession());

            // Create a new instance of the RequestState
            RequestState state = _controller.newRequestState();

            // Save the container to the state.
            state.setContainerServices(container);

            // Pass the request to the controller.
            _controller.processRequest(state);

            // Do not continue to redirect if the request is already complete
            if (state.requestIsComplete())
            {
                return;
            }

            // Now that the request processing has completed, redirect the
            // request to the final page.
            try
            {
                String targetURL = _controller.getPage(state);
                // If the target URL is a dynamic URL (identified with 'r_d4776')
                // then we just send it as a redirect through the servlet
                // response.
                if (targetURL != null && targetURL.endsWith("r_d4776"))
                {
                    // Strip the trailing 'r_d4776' marker from the url
                    targetURL = targetURL.substring(0, targetURL.lastIndexOf("r_d4776"));
                    boolean keepJSessionIdAsCookie = true;

                    // Get system default preferences for cookies
                    try
                    {
                        PreferencesMgr prm = PreferencesMgr.getInstance();
                        Preferences prf = prm.getSysDefaultPreferences();
                        String keyuseC = prf.getValue("useCookies");
                        String keyuseDeprecatedFeature = prf.getValue("useDeprecatedFeatures");

                        // The session id goes into the URL only when both preferences equal "1".
                        // Any other value, or any exception while reading them, keeps cookie-based
                        // sessions.
                        keepJSessionIdAsCookie = !(("1".equals(keyuseC)) && ("1".equals(keyuseDeprecatedFeature)));

                    }
                    catch (Exception e)
                    {
                        // keep the session id as cookie
                    }

                    if (!keepJSessionIdAsCookie)
                    {
                        // Encode the redirect URL and send a redirect response.
                        targetURL = resp.encodeRedirectURL(targetURL);
                    }
                    resp.sendRedirect(targetURL);
                    return;
                }

                resp.setContentType("text/html; charset=UTF-8");
                // This request attribute marks the request as forwarded for code running on the
                // target page.
                container.setRequestAttribute("ForwardedRequest", "");
                RequestDispatcher newDisp = null;
                try
                {
                    // getRequestDispatcher expects a context-relative path starting with "/". It
                    // may return null or throw for other forms, and the redirect fallback below
                    // covers both cases.
                    newDisp = getServletContext().getRequestDispatcher(targetURL);
                }
                catch (IllegalArgumentException e)
                {
                    Log.logger.logp(Level.INFO, CLASS_NAME, "doGet",
                            "RequestDispatcher instance could not be obtained. The URL selected for re-direction might be invalid. Please verify that the URL syntax is correct, and note if it must be absolute or relative. (" + e.getMessage() + ")");
                }

                if (newDisp != null)
                {
                    newDisp.forward(req, resp);
                }
                else
                {
                    // The RequestDispatcher could not be obtained, try to forward
                    // the request via redirect
                    resp.sendRedirect(targetURL);
                }
                
            }
            catch (Exception e)
            {
                // Any failure while choosing or reaching the target page is handed to the
                // controller, including IOException from forward or sendRedirect.
                _controller.errorAfterRedirect(state, e);
            }
        }
        finally
        {
            // Runs in finally because container threads are pooled. Per-thread debug and session
            // state would otherwise leak into the next request on the same thread.
            DebugUser.getLocalInstance().endRequest();
            ThreadSessionMap.clear();
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // _controller is null if init failed before creating it, and destroy can still be called
        // in that case.
        if (_controller != null)
        {
            _controller.terminateApp();
        }
    }

}
