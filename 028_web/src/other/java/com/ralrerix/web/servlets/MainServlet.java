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
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*

 * This is the entry point to the application, where each request starts. Every request is

 * handed to the controller class.

 */
public class MainServlet extends HttpServlet {

  // serialVersionUID
  private static final long serialVersionUID = 1L;


  // The controller class to plug into the platform

  transient AppController _controller = null;

  private static final String CLASS_NAME =
      "com.ralrerix.web.servlets.MainServlet";

  private static final String DEFAULT_CONTROLLER_CLASS =
    "com.ralrerix.web.app.MSTRWebController";

  public static final int STATUS_CODE_USE_CUSTOM_LOGIN_URL = 303;


  /*

   * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)

   */

  @Override

  public void init(ServletConfig config) throws ServletException {

    // super.init must run first so that getServletConfig and getServletContext work later in
    // doGet.
    super.init(config);


    // In order to use the servlet platform code in order to run our controller

    // class, we need to setup a server container class.

    // Create the servlet container services object.

    ServletContainerServices cs = new ServletContainerServices();

    cs.setServletContext(config.getServletContext());

    cs.setServletConfig(config);



    // Global objects are initialised before the controller is created, because initializeApp
    // receives these same services.
    cs.initGlobalObjects();


    // Did we specify our own controller class

    String controllerClassName = cs.getInitParameter("controllerClass");

    // An empty or absent controllerClass init parameter falls back to the default controller.
    if (StringUtils.isEmpty(controllerClassName)) {

      // If not, load the default one we shipped with.

      controllerClassName = DEFAULT_CONTROLLER_CLASS;

    }
    try {

      // Load and instantiate the controller.

      _controller = (AppController) ReflectionHelper.newInstance(controllerClassName);

      // Tell the controller to do whatever initialization it needs

      // to perform.

      _controller.initializeApp(cs);

    } catch (ClassNotFoundException e) {

      Log.logger.logp(Level.SEVERE, CLASS_NAME, "init", "The '" + controllerClassName

          + "' class was not found: " + e.getMessage());

      // A missing controller class stops initialisation, and _controller stays null. Only
      // ClassNotFoundException is caught here, so other failures from creation or initializeApp
      // propagate unchanged.
      throw new WebAppConfigurationRuntimeException("Could not create the controller class:"

        + controllerClassName + ". It was not found.", e);

    }

  }


  /*

   * (non-Javadoc)

   *

   * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,

   * javax.servlet.http.HttpServletResponse)

   */

  public void doPost(HttpServletRequest req, HttpServletResponse res)

      throws ServletException, IOException {

    // This servlet can handle a GET or a POST the same way

    doGet(req, res);
  }


  /*

   * (non-Javadoc)

   *

   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,

   * javax.servlet.http.HttpServletResponse)

   */

  public void doGet(HttpServletRequest req, HttpServletResponse res)

      throws ServletException, IOException {

    try {

      if (Log.logger.isLoggable(Level.FINEST)) {

        Log.logger.logp(Level.FINEST, CLASS_NAME, "doGet", "Property value", req);

      }


      // Create an ContainerServices object to pass in req, res, config, etc..

      ServletContainerServices cs = new ServletContainerServices();

      cs.setRequest(req);

      cs.setResponse(res);

      cs.setServletContext(getServletContext());

      cs.setServletConfig(getServletConfig());

      // getSession() creates a session if the request has none, so every request handled here has
      // one.
      cs.setSession(req.getSession());


      // Create a RequestState object to hold info about this request

      RequestState rs = _controller.newRequestState();

      rs.setContainerServices(cs);



      // Ask the controller to deal with the request.

      _controller.processRequest(rs);


      // If the controller already output everything to the request and

      // completed the request/response process, we are done.

      if (rs.requestIsComplete()) {

        // Returning from inside the try still runs the finally block, so per-thread state is
        // cleared on every path.
        return;

      }
      try {

        // Ask the controller for the actual page to use.

        String pageToForward = _controller.getPage(rs);

        // A page ending with this marker is sent as a redirect instead of being forwarded

        if (pageToForward != null && pageToForward.endsWith("r_d4776")) {

          // The marker is cut at its last occurrence. For example, "/a.jspr_d4776" becomes
          // "/a.jsp".
          pageToForward = pageToForward.substring(0, pageToForward.lastIndexOf("r_d4776"));

          boolean encodeUrl = true;

          try {

            String useCookies =
              PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("useCookies");

            // The URL is encoded only when the useCookies preference is exactly "1".
            encodeUrl = useCookies != null && useCookies.equals(String.valueOf(1));

          } catch (Exception e) {

            // If the preference cannot be read, the URL is encoded anyway.
            encodeUrl = true;

          }

          if (encodeUrl)

            pageToForward = res.encodeRedirectURL(pageToForward);

          // A redirect ends the handling here. The content type and the forward marker below are
          // not set.
          res.sendRedirect(pageToForward);

          return;

        }


        // Force UTF-8 page encoding for the page the request is forwarded to.
        res.setContentType("text/html; charset=UTF-8");

        // Mark the request as forwarded for the JSPs.

        cs.setRequestAttribute("ForwardedRequest", "");

        // The page selected is obtained using a RequestDispatcher,

        // correctly setup with the selected page.

        RequestDispatcher dispatcher = null;
        try {

          // A path the container rejects leaves dispatcher null, and the request falls through to
          // the redirect branch.
          dispatcher = getServletContext().getRequestDispatcher(pageToForward);

        } catch (IllegalArgumentException e) {

          // Catch & log to avoid HTTP/500 and fall back to res.sendRedirect() below

          Log.logger
            .logp(Level.INFO, CLASS_NAME, "doGet",
              "RequestDispatcher instance could not be obtained. The URL selected for re-direction might be invalid. "
                + "Please verify that the URL syntax is correct, and note if it must be absolute or relative. ("
                + e.getMessage() + ")");

        }


        // Forward to the page if a dispatcher was obtained, otherwise redirect to it.

        if (dispatcher != null)

          dispatcher.forward(req, res);

        else {

          // Custom Login

          if (!res.containsHeader("X-MSTR-Custom-Login-URL")) {

            // When the custom-login header is already on the response, no redirect is sent, so
            // that header-based response is left as it is.
            res.sendRedirect(pageToForward);

          }

        }

      } catch (Exception e) {

        // Let the controller handle errors raised while sending to the page.

        _controller.errorAfterRedirect(rs, e);


        // Errors from getPage, the redirect or the forward are passed to the controller instead of
        // propagating to the container. Errors from processRequest are not caught and still
        // propagate.
        return;

      }

    } finally {
        // End the request for the thread's debug logging state.

        DebugUser.getLocalInstance().endRequest();

        // clear ThreadSessionMap at end of request to avoid leak

        ThreadSessionMap.clear();
    }

  }



  /*

   * @see javax.servlet.Servlet#destroy()

   */

  @Override

  public void destroy() {

    super.destroy();


    // Tell the controller to do whatever termination it needs

    // to perform.

    if (_controller != null) {

      // The null check covers an init that failed before the controller was created.
      _controller.terminateApp();

    }

  }

}
