package com.ralrerix.web.servlets;

import com.ralrerix.utils.HttpUtils;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.AppEventUtils;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that handles Mobile requests through a configurable app controller.
 * 
 */
public class MobileServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /**
     * Name of the init-param that holds the controller class.
     * 
     */
    public static final String INIT_PARAM_MOBILE_CONTROLLER_CLASS = "controllerClass";

    /**
     * Used to print to the log file.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.servlets.MobileServlet";

    /**
     * The app controller for this servlet.
     */
    transient AppController _controller = null;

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

        // Unlike the main servlet, this one has no default controller, so a missing or empty
        // init-param stops init.
        String controllerClassName = initialContainerServices.getInitParameter(INIT_PARAM_MOBILE_CONTROLLER_CLASS);
        if ((controllerClassName == null) || (controllerClassName.length() == 0))
        {
            throw new ServletException("Missing init-param for 'controllerClass'");
        }

        ReflectionHelper.addAllowedClassName(controllerClassName);
        boolean failedCreatingController = false;
        Exception exception = null;
        try
        {
            // If classForName returns null, _controller stays null and the initializeApp call
            // below throws a NullPointerException.
            Class<?> cls = ReflectionHelper.classForName(controllerClassName);
            if (cls != null)
            {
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
        // Every catch branch sets both flags, so the exception check is always true whenever
        // failedCreatingController is set.
        if (failedCreatingController && (exception != null))
        {
            String message = "Could not create the controller class :" + controllerClassName + " was not found.\n Reason :"
                    + exception.getMessage() + ". " + "Check the following init-param: " + INIT_PARAM_MOBILE_CONTROLLER_CLASS;
            throw new ServletException(message);
        }
        
		// Global objects are never initialized in this init; only the context and config are set
		// on the services object.
		_controller.initializeApp(initialContainerServices);
		AppEventUtils.fireAppInitEvent(initialContainerServices);
    }

    /**
     * Releases all resources associated with the servlet.
     */
    @Override
    public void destroy()
    {
        super.destroy();
        if (_controller != null)
        {
            _controller.terminateApp();
        }

        // fire event
        AppEventUtils.fireAppDestroyEvent(initialContainerServices);
    }

    /**
     * Handles the GET requests. Capture the request by creating a new instance of the control processor, pass it the appropriate
     * contexts, and then call its processRequest method.
     * 
     * @param request The request coming from the browser.
     * @param response The response that will be filled and send back to the browser.
     * @throws ServletException
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINEST))
            {
                // entering is logged only at FINEST, but exiting in the finally block runs on
                // every request.
                Log.logger.entering(CLASS_NAME, "doGet", new Object[] { request, response });
            }

            // This constructor takes a false argument, unlike the no-argument constructor used in
            // init.
            ServletContainerServices csp = new ServletContainerServices(false);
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
                return;
            }

            // If we got this far, the controller wants to redirect to some JSP
            // or other JSP servlet
            try
            {
                // The following method may throw an exception, so it and the
                // re-direction are handled within the catch block.
                String jsp = _controller.getPage(state);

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
                    // Redirects go through HttpUtils here, not through response.sendRedirect as in
                    // the other servlets.
                    HttpUtils.sendRedirect(request, response, jsp);
                }

            }
            catch (Exception e)
            {
                _controller.errorAfterRedirect(state, e);
            }
        }
        finally
        {
            Log.logger.exiting(CLASS_NAME, "doGet");
        }
    }

    /**
     * Handle a POST request by just processing it like a GET request.
     * 
     * @param request The request coming from the browser.
     * @param response The response that will be filled and send back to the browser.
     * 
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doGet(request, response);
    }
}
