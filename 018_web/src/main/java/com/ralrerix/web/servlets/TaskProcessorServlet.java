package com.ralrerix.web.servlets;

import com.ralrerix.utils.HttpUtils;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.filter.CookieProcessorFilter;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Initializes a controller class that sets up resources at application
 * startup. Processes incoming HTTP GET and POST requests. Expects an init-param
 * called controllerClass to exist within the servlet definition in the
 * web.XML file or a ServletException will be thrown.
 * 
 */
public class TaskProcessorServlet extends HttpServlet {
    /**
     * Identifies the javax.servlet.ServletContext.getInitParameter method
     * argument that specifies the class that is used by this servlet to process
     * incoming requests.
     */
    public static final String INIT_PARAM_TASK_CONTROLLER_CLASS = "controllerClass";

    /**
     * Identifies the controller used to process requests for this Web
     * application.
     */
    transient AppController _controller = null;

    /**
     * Used with the serializeable interface.
     */
    private static final long serialVersionUID = -1795580055319131080L;

    private static final String CLASS_NAME = "com.ralrerix.web.servlets.TaskProcessorServlet";

    /*
     * (non-Java-doc)
     * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
     */
    public void init(ServletConfig config) throws ServletException {
        // super.init must run first so that getServletConfig and getServletContext, used later in
        // doGet, return this config.
        super.init(config);
        // This instance carries only the context and config; request, response and session are set
        // per call in doGet.
        ServletContainerServices servletServices = new ServletContainerServices();
        servletServices.setServletContext(config.getServletContext());
        servletServices.setServletConfig(config);

        /*
         * Pull out the controller class name from the web.xml file.
         */
        String controllerClassName = servletServices.getInitParameter(INIT_PARAM_TASK_CONTROLLER_CLASS);
        // An empty value is rejected the same way as an absent one, since neither can name a class
        // to load.
        if (controllerClassName == null || controllerClassName.length() == 0) {
            throw new ServletException("Missing init-param for 'controllerClass'");
        }

        // The name must be registered before classForName is called, because ReflectionHelper
        // loads only class names it has been told to allow.
        ReflectionHelper.addAllowedClassName(controllerClassName);

        // Instantiate the controller class that performs request processing
        // functionality for this Web application.
        boolean isReflectionError = false;
        Exception reflectionException = null;
        try {
            Class < ? > controllerClass = ReflectionHelper.classForName(controllerClassName);
            // If classForName returns null without throwing, _controller stays null and the
            // initializeApp call below fails with a NullPointerException.
            if (null != controllerClass) {
                // Only InstantiationException, IllegalAccessException and ClassNotFoundException
                // are caught; a ClassCastException from a class that is not an AppController
                // propagates out of init unchanged.
                _controller = (AppController) (controllerClass.newInstance());
            }
        } catch (InstantiationException ie) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "Error instantiating the controller class (" + controllerClassName
                    + "). Please check the specified class is not an interface or defined as abstract. (" + ie.getMessage()
                    + ")");
            isReflectionError = true;
            reflectionException = ie;
        } catch (IllegalAccessException ie) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The current method does not have access to the appropriate "
                    + "constructor (" + controllerClassName + "): " + ie.getMessage());
            isReflectionError = true;
            reflectionException = ie;
        } catch (ClassNotFoundException cnf) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The '" + controllerClassName + "' class was not found: "
                    + cnf.getMessage());
            isReflectionError = true;
            reflectionException = cnf;
        }

        // Every catch both sets the flag and stores the exception, so the two checks agree; any
        // failure is rethrown as a ServletException and the servlet is not put into service.
        if (isReflectionError && (null != reflectionException)) {
            String message = "Could not create the controller class :" + controllerClassName + " was not found.\n" + " Reason :"
                    + reflectionException.getMessage() + ". Check the following init-param: " + INIT_PARAM_TASK_CONTROLLER_CLASS;
            throw new ServletException(message);
        }

        // The controller was successfully instantiated. Initialize the
        // controller.
        _controller.initializeApp(servletServices);
    }

    /* (non-Java-doc)
     * @see javax.servlet.Servlet#destroy()
     */
    public void destroy() {
        // Teardown calls terminateApp only if init got far enough to create a controller.
        super.destroy();

        // Terminate the controller instance
        if (null != _controller) {
            _controller.terminateApp();
        }
    }

    /*
     * (non-Java-doc)
     * @see
     * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
          // The finally block logs the exit even on early return or exception, but the entry is
          // logged only at FINEST, so entries and exits are not always paired.
          try {
                if (Log.logger.isLoggable(Level.FINEST)) {
                      Log.logger.entering(CLASS_NAME, "doGet", new Object[] {request, response});
                }
                // Delegate handling for adjusting the cookie to the
                // CookieProcessFilter.
                CookieProcessorFilter.adjustSessionCookie(request, response);

                // Create a ServletContainerServices instance to use when
                // calling the controller.
                ServletContainerServices servletContainerServices = new ServletContainerServices();
                servletContainerServices.setRequest(request);
                servletContainerServices.setResponse(response);
                servletContainerServices.setServletContext(getServletContext());
                servletContainerServices.setServletConfig(getServletConfig());
                // getSession() creates a session if the request has none, so every request handled
                // here ends up with one.
                servletContainerServices.setSession(request.getSession());

                // Initialize the RequestState object with servletContainerServices and
                // pass it along to subsequent methods to help with request handling.
                RequestState requestState = _controller.newRequestState();
                requestState.setContainerServices(servletContainerServices);

                // If the controller has already completed the request,
                // there is no need for further processing.
                _controller.processRequest(requestState);
                // When the controller has already written the response, it must not be forwarded
                // or redirected again.
                if (requestState.requestIsComplete()) {
                        return;
                }

                // The remainder of this method determines the page the
                // browser should re-direct the client to.
                String target = null;
                try {
                        // Determine the page the browser should re-direct the client to.
                        target = _controller.getPage(requestState);
                        // Perform the redirection
                        RequestDispatcher rd = null;
                        try {
                                // getRequestDispatcher throws on a malformed path and returns null
                                // on an unusable one; both cases fall through to a client redirect
                                // instead of a server-side forward.
                                rd = getServletContext().getRequestDispatcher(target);
                        } catch (IllegalArgumentException iae) {
                                Log.logger.logp(Level.INFO, CLASS_NAME, "doGet", "RequestDispatcher instance could not be obtained."
                                        + " The URL selected for re-direction might be invalid. "
                                        + "Please verify that the URL syntax is correct, and note if it must be absolute or relative. ("
                                        + iae.getMessage() + ")");
                        }
                        if (null != rd) {
                          // Forward the client to a new URL, according to the Servlet specification.
                          rd.forward(request, response);
                        } else {
                          // A null target reaches sendRedirect unchanged; whatever it throws is
                          // handed to errorAfterRedirect.
                          HttpUtils.sendRedirect(request, response, target);
                        }
                } catch (Exception ex) {
                        // Any failure while choosing or following the target, including from
                        // forward, goes to the controller instead of reaching the container, so
                        // doGet itself does not throw it.
                        _controller.errorAfterRedirect(requestState, ex);
                }
          } finally {
                Log.logger.exiting(CLASS_NAME, "doGet");
          }
    }

    /*
     * (non-Java-doc)
     * @see
     * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST is handled exactly like GET; the controller must tell the two apart from the
        // request if it needs to.
        doGet(request, response);
    }
}
