/*
 * Servlet front end that hands each HTTP request to a controller and then forwards to the page the
 * controller names. `init` reads the `UseDiscSvcs` flag and builds either a servlet-backed or a
 * disconnected container-services object. It loads the controller class named by `controllerFQCN`
 * and lets it read its init parameters. For each request, `doGet` builds a fresh container of the
 * same kind and has the controller process a new request state. In disconnected mode it then
 * copies the controller's attributes, headers and cookies back onto the real request and response
 * before forwarding. `init` must complete before any request, since `doGet` relies on
 * `_controller`, `_context` and `useDiscSvcs` set there.
 */
package com.ralrerix.web.portalkit;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.AppGlobalContext;
import com.ralrerix.web.platform.AppGlobalContextImpl;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.DisconnectedContainerServicesImpl;
import com.ralrerix.web.platform.GenericCookie;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalKitServlet extends HttpServlet {

    /**
     * One controller instance, created in `init`, serves every request.
     */
    private AppController _controller = null;
    /**
     * Set only in disconnected mode; each per-request disconnected container reuses this same
     * global context.
     */
    private AppGlobalContext _context = null;

    /**
     * Flag to switch between the servlet and the disconnected implementation.
     */
    private boolean useDiscSvcs = false; // default to Svlt Cont Svcs

    /**
     * Log & trace info
     */
    private String CLASSNAME = "com.ralrerix.web.portalkit.PortalKitServlet";
    
    /**
     * The default controller to instantiate when initializing the servlet.
     */
    protected String controllerFQCN = "com.ralrerix.web.portalkit.PortalKitController";

    public PortalKitServlet () {

    }

    public void init (ServletConfig config) throws ServletException {
        super.init(config);

        // Only the value "true", in any letter case, selects disconnected mode; a missing
        // parameter or any other value selects the servlet implementation.
        String discSvcs = config.getInitParameter("UseDiscSvcs");
        if ("true".equalsIgnoreCase(discSvcs)) {
            Log.logger.logp(Level.INFO,CLASSNAME,"init","Using the Disconnected Container Services implementation.");
            useDiscSvcs = true;
        } else {
            Log.logger.logp(Level.INFO,CLASSNAME,"init","Using the Servlet Container Services implementation.");
            useDiscSvcs = false;
        }

        ContainerServices container = null;
        if (useDiscSvcs) {
            DisconnectedContainerServicesImpl containerDisc = new DisconnectedContainerServicesImpl();

            // Controller name: The controller name must be set in the container so that the
            // media can call the controller that does the processing.
            containerDisc.setControllerName("Main");

            // The global context's base path is the web application's real root directory on disk.
            _context = new AppGlobalContextImpl();
            containerDisc.setGlobalContext(_context);
            _context.setBasePath(config.getServletContext().getRealPath("/"));
            container = containerDisc;
        } else {
            ServletContainerServices containerSvlt = new ServletContainerServices();
            containerSvlt.setServletContext(config.getServletContext());
            containerSvlt.setServletConfig(config);
            container = containerSvlt;
        }

        // Initialize global objects...
        container.initGlobalObjects();

        // Load in the Controller class
        try {
            // The controller is loaded by reflection and needs a public no-argument constructor. A
            // subclass may assign another class name to `controllerFQCN` in its constructor,
            // because `init` reads the field only here.
            Class controllerClass = Class.forName(controllerFQCN);
            _controller = (AppController)controllerClass.newInstance();
            // Validation failures in `PortalKitController.initializeApp`, such as a missing
            // `IServer` parameter or a report spec without `NAME:` or `ID:`, surface as
            // `PortalKitException`.
            _controller.initializeApp(container);
        } catch (ClassNotFoundException cnfe) {
            throw new ServletException("Cannot find Controller class: " + controllerFQCN);
        } catch (InstantiationException ie) {
            throw new ServletException("Cannot instantiate the Controller class: " + controllerFQCN);
        } catch (PortalKitException pke) {
            // A `PortalKitException` is wrapped without logging; any other exception is logged as
            // SEVERE before being wrapped.
            throw new ServletException(pke);
        } catch (Exception ex) {
            Log.logger.logp(Level.SEVERE,CLASSNAME,"init","Exception encountered inside initializeApp", ex);
            throw new ServletException(ex);
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Post requests are handled like get requests...
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A new container is built for every request, so no per-request state is carried between
        // calls.
        ContainerServices container = null;
        if (useDiscSvcs) {
            DisconnectedContainerServicesImpl containerDisc = new DisconnectedContainerServicesImpl();
            containerDisc.setGlobalContext(_context);

            // Register all the attributes for the DisconnectedContainerServicesImpl
            containerDisc.setRemoteAddress(request.getRemoteAddr());
            // Each value of a parameter is added separately, so `a=1&a=2` yields two entries for
            // `a`.
            Enumeration parms = request.getParameterNames();
            while(parms.hasMoreElements()) {
                String parmKey = (String)parms.nextElement();
                String[] parmValues = request.getParameterValues(parmKey);
                for(int i = 0; i < parmValues.length; i++) {
                    containerDisc.addFormAndQueryString(parmKey, parmValues[i]);
                }
            }
            Enumeration headers = request.getHeaderNames();
            while(headers.hasMoreElements()) {
                String key = (String)headers.nextElement();
                String value = request.getHeader(key);
                containerDisc.addRequestHeader(key, value);
            }

            //Form data posted as multipart/form-data is passed to the container as the raw request body.
            String contentType = request.getHeader("Content-Type");
            if(contentType != null && contentType.startsWith("multipart/form-data")) {
            	// The multipart body is read into a buffer sized by Content-Length. The loop is
            	// needed because one read may return fewer bytes. For example, 1000 bytes arriving
            	// as 600 then 400 take two reads. A -1 result stops early and leaves the rest of
            	// the buffer zeroed.
            	byte[] body = new byte[request.getContentLength()];
            	int offset = 0;
            	while (offset < body.length) {
            		int count = request.getInputStream().read(body, offset, body.length - offset);
            		if (count < 0) {
            			break;
            		}
            		offset += count;
            	}
            	containerDisc.handleMultipartRequest(body);
            }
            
            // `getCookies` returns null when the request carries no cookies.
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                for (int j = 0; j < cookies.length; j++) {
                    Cookie c = cookies[j];
                    containerDisc.addCookieToRequest(c.getName(), c.getValue());
                }
            }

           // `getSession()` creates an HTTP session if none exists; every session attribute value
           // is cast to `String` as it is copied.
           Enumeration attrs = request.getSession().getAttributeNames();
            while(attrs.hasMoreElements()) {
                String key = (String)attrs.nextElement();
                String value = (String)request.getSession().getAttribute(key);
                containerDisc.setSessionAttribute(key, value);
            }
            containerDisc.setSessionID(request.getSession().getId());
            container = containerDisc;
        } else {
            // In servlet mode the container wraps the live request and response, so anything the
            // controller sets reaches them directly.
            ServletContainerServices containerSvlt = new ServletContainerServices();
            containerSvlt.setRequest(request);
            containerSvlt.setResponse(response);
            containerSvlt.setServletContext(getServletContext());
            containerSvlt.setServletConfig(getServletConfig());
            containerSvlt.setSession(request.getSession());        
            container = containerSvlt;
        }

        // `PortalKitController` returns a `PortalKitRequest` here; it must receive the container
        // before `processRequest` or `getPage` can read parameters.
        RequestState req = _controller.newRequestState();
        req.setContainerServices(container);

        try {
        	// The caller's remote address is stored on the shared controller just before
        	// processing. The controller then passes it as the client ID when retrieving the
        	// server session.
        	if (_controller instanceof PortalKitController) {
        		PortalKitController portalKitController = (PortalKitController)_controller;
        		portalKitController.setclientID(request.getRemoteAddr());
        	}
            _controller.processRequest(req);
            // In disconnected mode the controller's outputs exist only inside the container. These
            // include the session, app context and report request attributes, the session-ID
            // cookie, headers and session attributes. They are copied onto the real request,
            // response and HTTP session so the forwarded page and the browser receive them.
            if (useDiscSvcs) {
                DisconnectedContainerServicesImpl contSvcs = (DisconnectedContainerServicesImpl)container;
                for (int j = 0; j < contSvcs.getRequestAttributesCount(); j++) {
                    String key = contSvcs.getRequestAttributeName(j);
                    Object value = contSvcs.getRequestAttribute(j);
                    request.setAttribute(key, value);
                }
                for (int j = 0; j < contSvcs.getResponseHeadersCount(); j++) {
                    String key = contSvcs.getResponseHeaderName(j);
                    String value = contSvcs.getResponseHeaderValue(j);
                    response.setHeader(key, value);
                }
                for (int j = 0; j < contSvcs.getResponseCookiesCount(); j++) {
                    GenericCookie gc = contSvcs.getResponseCookie(j);
                    // Only name, value, max age and path are carried over. A max age of 0, which
                    // `releaseSession` sets, tells the browser to drop the cookie.
                    Cookie c = new Cookie(gc.getName(), gc.getValue());
                    c.setMaxAge(gc.getMaxAge());
                    c.setPath(gc.getPath());
                    response.addCookie(c);
                }
                for (int j = 0; j < contSvcs.getSessionAttributesCount(); j++) {
                    Object value = contSvcs.getSessionAttribute(j);
                    String key = contSvcs.getSessionAttributeName(j);
                    request.getSession().setAttribute(key, value);
                }
            }
        } catch (PortalKitException pke) {
            throw new ServletException(pke);
        } catch (Exception ex) {
            Log.logger.logp(Level.SEVERE,CLASSNAME,"doGet","Exception encountered inside processRequest", ex);
            throw new ServletException(ex);
        }

        // Determine if the redirect should already have happened...
        if (req.requestIsComplete()) {
            // Process request handled redirect/login based on the appropriate condition...
            return;
        }

        try {
            // `getPage` returns null when neither `pg` nor a two-token `src` gives a page that
            // passes the application-page check. The exception thrown below is caught as a
            // `PortalKitException` and rethrown as a `ServletException`.
            String jsp = _controller.getPage(req);
            if (jsp == null) {
                throw new PortalKitException("Missing page specification.  Either use the greeting page to " +
                                             "execute pages or supply a 'pg' parameter.");
            }

            // The request is forwarded within the application when a dispatcher exists; otherwise
            // the browser is redirected to the same path.
            RequestDispatcher rd = getServletContext().getRequestDispatcher(jsp);
            if (rd != null) {
                rd.forward(request, response);
            } else {
                response.sendRedirect(jsp);
            }
        } catch (PortalKitException pke) {
            throw new ServletException(pke);
        } catch (Exception ex) {
            // Failures while forwarding go to the controller's `errorAfterRedirect` and are
            // logged, but are not rethrown.
            _controller.errorAfterRedirect(req, ex);
            Log.logger.logp(Level.SEVERE,CLASSNAME,"doGet","Exception encountered while getting the page and forwarding the request", ex);
        }
    }
}
