package com.ralrerix.web.certificate;

import com.ralrerix.utils.log.Level;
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
 * This specifies servlet behavior used to manage certificates.
 */

public class CertificateServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    public static final String INIT_PARAM_CONTROLLER_CLASS = "controllerClass";

    private static final String CLASS_NAME = "com.ralrerix.web.certificate.CertificateServlet";

    /**
     * Instance Variables
     */
    transient AppController _controller = null;

    /**
     * Initializes the servlet.
     * 
     * @param config The servlet configuration used for initialization.
     * @throws ServletException A servlet exception occurred during initialization.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        {
            // Init-time services carry the context and config but no request; request-scoped
            // services are built per call in doGet.
            ServletContainerServices cs = new ServletContainerServices();
            cs.setServletContext(config.getServletContext());
            cs.setServletConfig(config);
            cs.initGlobalObjects();

            // Initialize the app controller
            String controllerClass = cs
                    .getInitParameter(INIT_PARAM_CONTROLLER_CLASS);
            boolean exceptionThrown = false;
            Exception e = null;
            // A missing or empty controllerClass init-param stops initialization at once.
            if (controllerClass == null || controllerClass.length() == 0) {
                throw new ServletException(
                        "Missing init-param for 'controllerClass'");
            }
            try {
                // Reflection needs a public no-argument constructor; the result must implement
                // AppController or the cast throws ClassCastException, which these catches do not
                // handle.
                @SuppressWarnings("rawtypes")
                Class cls = Class.forName(controllerClass);
                if (cls != null)
                    this._controller = (AppController) cls.newInstance();
            } catch (InstantiationException exception) {
                exceptionThrown = true;
                e = exception;

                Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "Error instantiating the controller class ("
                        + controllerClass
                        + "). Please check the specified class is not an interface or defined as abstract. ("
                        + e.getMessage() + ")");

            } catch (IllegalAccessException exception) {
                exceptionThrown = true;
                e = exception;

                Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The current method does not have access to the appropriate constructor ("
                        + controllerClass + "): " + e.getMessage());

            } catch (ClassNotFoundException exception) {
                exceptionThrown = true;
                e = exception;

                Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The '" + controllerClass + "' class was not found: "
                        + e.getMessage());

            }
            // Any of the three caught failures is logged and then rethrown as a ServletException
            // so the servlet never starts without a controller.
            if (exceptionThrown) {
                if (e != null) {
                    String errorMessage = "Could not create the controller class :" + controllerClass
                            + " was not found.\n Reason :" + e.getMessage() + ". Check the following init-param: "
                            + INIT_PARAM_CONTROLLER_CLASS;
                    throw new ServletException(errorMessage);
                }
            }
            // initializeApp runs only after the controller exists, with the init-time services.
            this._controller.initializeApp(cs);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        {
            // Guards against init having failed before the controller was assigned.
            if (this._controller != null) {
                this._controller.terminateApp();
            }
        }
    }

    /**
     * This method is called when an HTTP GET request is received by the servlet.
     * 
     * @param request the {@link HttpServletRequest} object containing the request the
     *            client has made of the servlet
     * @param response the {@link HttpServletResponse} object containing the response that the
     *            servlet sends to the client
     * @exception IOException if an input or output error occurred while the servlet was handling
     *                the HTTP GET request
     * @exception ServletException if an exception has occurred that interferes with the servlet's
     *                normal operation
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            if (Log.logger.isLoggable(Level.FINEST))
                Log.logger.entering(CLASS_NAME, "doGet",
                        new Object[] { request, response });

            // Services are built fresh for each request; the false argument is passed to this
            // constructor and the global objects are not initialized again here.
            ServletContainerServices cs = new ServletContainerServices(false);
            cs.setRequest(request);
            cs.setResponse(response);
            cs.setServletContext(this.getServletContext());
            cs.setServletConfig(this.getServletConfig());
            // getSession() creates a session when none exists, so every request through this
            // servlet has one.
            cs.setSession(request.getSession());

            // A new request state is created per call so request data is never shared between
            // threads.
            RequestState requestState = this._controller.newRequestState();
            requestState.setContainerServices(cs);

            // Process the request
            this._controller.processRequest(requestState);

            // Check if the request is complete
            if (requestState.requestIsComplete())
                return;

            // Forward or redirect
            try {
                // Reached only when processRequest left the request incomplete; the controller
                // then chooses the page to show.
                String pageName = this._controller.getPage(requestState);

                RequestDispatcher requestDispatcher = null;
                // An invalid path raises IllegalArgumentException; it is logged at INFO and
                // handled by the redirect below.
                try {
                    requestDispatcher = this.getServletContext()
                            .getRequestDispatcher(pageName);
                } catch (IllegalArgumentException exception) {

                    Log.logger.logp(Level.INFO, CLASS_NAME, "doGet",
                            "RequestDispatcher instance could not be obtained. The URL selected for re-direction"
                                    + " might be invalid. Please verify that the URL syntax is correct,"
                                    + " and note if it must be absolute or relative. ("
                                    + exception.getMessage() + ")");

                }

                // A dispatcher forwards inside the container; without one the page name is sent to
                // the client as a redirect.
                if (requestDispatcher != null)
                    requestDispatcher.forward(request, response);
                else
                    response.sendRedirect(pageName);
            } catch (Exception exception) {
                // Any failure while forwarding or redirecting goes to the controller instead of
                // propagating to the container.
                this._controller.errorAfterRedirect(requestState, exception);
            }
        } finally {
            // Runs on every exit path, including the early return for completed requests.
            Log.logger.exiting(CLASS_NAME, "doGet");
        }
    }

    /**
     * This method is called when an HTTP POST request is received by the servlet.
     * 
     * @param request the {@link HttpServletRequest} object containing the request the
     *            client has made of the servlet
     * @param response the {@link HttpServletResponse} object containing the response that the
     *            servlet sends to the client
     * @exception IOException if an input or output error occurred while the servlet was handling
     *                the HTTP POST request
     * @exception ServletException if an exception has occurred that interferes with the servlet's
     *                normal operation
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST is handled exactly like GET.
        doGet(request, response);
    }

}
