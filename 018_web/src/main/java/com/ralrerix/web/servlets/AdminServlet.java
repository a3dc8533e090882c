package com.ralrerix.web.servlets;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.DebugUser;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StatsHandler;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.RequestState;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to provide functionality for the Administration module.
 */
@Deprecated
public class AdminServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    /**
     * The app controller for this servlet.
     */
    transient AppController _controller = null;

    /**
     * Used to print to the log file.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.servlets.AdminServlet";
    /**
     * The default controller class name.
     */
    private static final String DEFAULT_CONTROLLER_CLASS = "com.ralrerix.web.admin.AdminController";

    /**
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        // The container's context and config must be set on this servlet before anything below
        // reads them.
        super.init(config);

        ServletContainerServices csp = new ServletContainerServices();
        csp.setServletContext(config.getServletContext());
        csp.setServletConfig(config);
        // Global objects are set up before the controller is created, so the controller's
        // initializeApp can rely on them.
        csp.initGlobalObjects();

        String controllerClass = config.getInitParameter("controllerClass");
        // An empty init-param counts as absent, so a blank value falls back to the default
        // controller.
        if (controllerClass == null || controllerClass.length() == 0)
        {
            // use default class
            controllerClass = AdminServlet.DEFAULT_CONTROLLER_CLASS;
        }

        // The class name has to be allowed before ReflectionHelper will instantiate it; reversing
        // these two steps makes creation depend on the allow list alone.
        ReflectionHelper.addAllowedClassName(controllerClass);
        try
        {
            // A class that exists but does not implement AppController fails here with a
            // ClassCastException, which is not caught and so aborts init.
            _controller = (AppController) ReflectionHelper.newInstance(controllerClass);
        }
        catch (ClassNotFoundException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init",
                    "The '" + controllerClass + "' class was not found: " + e.getMessage());
            // A missing controller class is logged and then rethrown as a runtime exception, so
            // the servlet never comes into service without a controller.
            throw new WebAppConfigurationRuntimeException("The controller's class '" + controllerClass
                                                                  + "' was not found.",
                    e);
        }

        // initializeApp is given the same services object whose globals were initialized above.
        _controller.initializeApp(csp);
    }

    /**
     * Handle a POST request by just processing it like a GET request.
     * 
     * @param request The request coming from the browser.
     * @param response The response that will be filled and send back to the browser.
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // POST shares GET's whole path, including the controller call and the forward or redirect.
        doGet(request, response);
    }

    /**
     * 
     * Handles the GET requests. Capture the request by creating a new instance of the control processor, pass it the
     * appropriate contexts, and then call its processRequest method.
     * 
     * @param request
     * @param response
     * @throws ServletException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        if (Log.logger.isLoggable(Level.FINEST))
        {
            Log.logger.logp(Level.FINEST, CLASS_NAME, "doGet", "Property value", request);
        }

        try
        {
            ServletContainerServices csp = new ServletContainerServices();
            csp.setRequest(request);
            csp.setResponse(response);
            csp.setServletContext(getServletContext());
            csp.setServletConfig(getServletConfig());
            // getSession() creates a session if none exists, so every admin request ends up with
            // one.
            csp.setSession(request.getSession());

            RequestState state = _controller.newRequestState();
            state.setContainerServices(csp);

            _controller.processRequest(state);

            // A complete request means the controller has already written the response, so no page
            // lookup or forward follows.
            if (state.requestIsComplete())
            {
                try
                {
                    // Stats are closed only on this early-return path; a failure there is logged
                    // at INFO and never reaches the client.
                    StatsHandler.getInstance().endRequest(null);
                }
                catch (Exception e)
                {
                    Log.logger.logp(Level.INFO, CLASS_NAME, "doGet",
                            "StatsHandler.getInstance().endRequest(null) threw an exception", e);
                }

                return;
            }

            // If we got this far, the controller wants to redirect to some JSP
            // or other JSP servlet
            try
            {
                // The following method may throw an exception, so it and the
                // re-direction are handled within the catch block.
                String jsp = _controller.getPage(state);

                // The marker attribute is set before forwarding so the target page can tell it was
                // reached through this servlet.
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

                // A null dispatcher, whether returned by the container or left after the
                // IllegalArgumentException above, falls back to a browser redirect to the same
                // path.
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
                // Exceptions from getPage, forward or redirect go to the controller rather than
                // propagating to the container.
                _controller.errorAfterRedirect(state, e);
            }
        }
        finally
        {
            // Runs on every exit path, including the early returns, so per-thread debug state is
            // not carried into the next request served by the thread.
            DebugUser.getLocalInstance().endRequest();
        }
    }

}
