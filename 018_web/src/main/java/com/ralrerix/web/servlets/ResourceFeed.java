package com.ralrerix.web.servlets;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.RequestState;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation for the resource feeder.
 * 
 * 
 */
public class ResourceFeed extends HttpServlet
{

    private static final long serialVersionUID = 1L;

    /**
     * Name of the init-param that holds the controller class.
     * 
     */
    public static final String INIT_PARAM_CONTROLLER_CLASS = "controllerClass";

    /**
     * Used to print to the log file.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.servlets.ResourceFeed";

    /**
     * The app controller for this servlet.
     */
    transient AppController _controller = null;

    /**
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);

        // The services object lives only for the duration of init; no destroy override terminates
        // the controller.
        ServletContainerServices csp = new ServletContainerServices();
        csp.setServletContext(config.getServletContext());
        csp.setServletConfig(config);

        // There is no default controller, so a missing or empty init-param stops the servlet from
        // loading.
        String controllerClassName = csp.getInitParameter(INIT_PARAM_CONTROLLER_CLASS);
        if ((controllerClassName == null) || (controllerClassName.length() == 0))
        {
            throw new ServletException("Missing init-param for 'controllerClass'");
        }

        ReflectionHelper.addAllowedClassName(controllerClassName);
        boolean failedCreatingController = false;
        Exception exception = null;
        try
        {
            // If classForName returns null, _controller stays null and initializeApp throws a
            // NullPointerException.
            Class<?> cls = ReflectionHelper.classForName(controllerClassName);
            if (cls != null)
            {
                // A class that is not an AppController causes an uncaught ClassCastException here.
                _controller = (AppController) cls.newInstance();
            }
        }
        catch (InstantiationException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init",
                    "Error instantiating the controller class (" + controllerClassName
                            + "). Please check the specified class is not an interface or defined as abstract. (" + e.getMessage()
                            + ")");
            failedCreatingController = true;
            exception = e;
        }
        catch (IllegalAccessException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The current method does not have access to the appropriate constructor ("
                    + controllerClassName + "): " + e.getMessage());
            failedCreatingController = true;
            exception = e;
        }
        catch (ClassNotFoundException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The '" + controllerClassName + "' class was not found: " + e.getMessage());
            failedCreatingController = true;
            exception = e;
        }
        // Every catch branch sets both flags, so any creation failure becomes a ServletException
        // that names the init-param.
        if (failedCreatingController && (exception != null))
        {
            String message = "Could not create the controller class :" + controllerClassName + " was not found.\n Reason :"
                    + exception.getMessage() + ". " + "Check the following init-param: " + INIT_PARAM_CONTROLLER_CLASS;
            throw new ServletException(message);
        }
        _controller.initializeApp(csp);
    }

    /**
     * @param request
     *            The request coming from the browser.
     * @param response
     *            The response that will be filled and send back to the browser.
     * @throws IOException
     * @throws ServletException
     * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     * 
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        // The controller writes the whole response itself; there is no page forward, no
        // completeness check, and no per-request cleanup.
        ServletContainerServices csp = new ServletContainerServices();
        csp.setRequest(request);
        csp.setResponse(response);
        csp.setServletContext(getServletContext());
        csp.setServletConfig(getServletConfig());
        // getSession() creates a session for every resource request that does not already have
        // one.
        csp.setSession(request.getSession());

        RequestState state = _controller.newRequestState();
        state.setContainerServices(csp);

        _controller.processRequest(state);
    }

    /**
     * @param request
     *            The request coming from the browser.
     * @param response
     *            The response that will be filled and send back to the browser.
     * @throws IOException
     * @throws ServletException
     * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     * 
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        // POST takes exactly the same path as GET.
        doGet(request, response);
    }

}
