/*
 * Base for the portal kit's Struts actions. The first setServlet call that passes a servlet while
 * no controller exists yet builds one static AppController by reflection and initializes it with
 * servlet-level container services. Each execute then wraps the request, response, session, config
 * and context in a fresh ServletContainerServices and lets the controller process a new
 * RequestState. It hands the same services to the subclass's perform unless the controller marked
 * the request complete. Initialization failures recorded by that instance, and any processing
 * exception, become an error forward with the message stored under the servlet error attribute.
 */
package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.controller.AppController;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.portalkit.PortalKitException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;

abstract class PKBaseAction extends Action
{
    /**
     * Shared by every action subclass, and set only in setServlet and only while still null.
     */
    private static AppController _controller = null;

    /**
     * Read in setServlet, after construction, so a subclass constructor can name a different
     * controller class.
     */
    protected String controllerFQCN = "com.ralrerix.web.portalkit.PortalKitController";
    private boolean failedInit = false;
    private String failedInitMessage;

    public PKBaseAction()
    {
    }

    protected abstract ActionForward perform(ActionMapping actionmapping, ActionForm actionform,
            ContainerServices containerservices) throws IOException, ServletException;

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException
    {
        // When controller setup failed in this instance, every request goes to the error forward
        // with the saved message and the controller is not used.
        if (failedInit)
        {
            req.setAttribute("javax.servlet.error.message", failedInitMessage);
            return (mapping.findForward("error"));
        }
        ServletContainerServices cs;
        cs = new ServletContainerServices();
        cs.setRequest(req);
        cs.setResponse(res);
        cs.setSession(req.getSession());
        cs.setServletConfig(getServlet().getServletConfig());
        cs.setServletContext(getServlet().getServletContext());
        // A fresh RequestState for each request carries these services into the controller.
        RequestState rs = _controller.newRequestState();
        rs.setContainerServices(cs);
        try {
            // Any exception here ends the request at the error forward, and only the exception's
            // message is kept.
            _controller.processRequest(rs);
        }
        catch (PortalKitException pke) {
            req.setAttribute("javax.servlet.error.message",pke.getMessage());
            return mapping.findForward("error");
        }
        catch (Exception e) {
            req.setAttribute("javax.servlet.error.message",e.getMessage());
            return mapping.findForward("error");
        }
        // the controller may already have completed the request
        if (rs.requestIsComplete())
          return mapping.findForward("done"); 
		// Reached only when the controller neither threw nor completed the request.
		return perform(mapping, form, cs);
    }

    public void setServlet(ActionServlet servlet)
    {
        super.setServlet(servlet);
        if (servlet != null && _controller == null)
        {
            ServletContainerServices cs = new ServletContainerServices();
            cs.setServletContext(servlet.getServletConfig().getServletContext());
            cs.setServletConfig(servlet.getServletConfig());
            cs.initGlobalObjects();
            try
            {
                // The class needs a public no-argument constructor, and a class that is not an
                // AppController fails the cast and lands in the generic catch.
                _controller = (AppController) Class.forName(controllerFQCN).newInstance();
                _controller.initializeApp(cs);
            }
            catch (ClassNotFoundException e)
            {
                failedInitMessage = e.toString();
                failedInit = true;
            }
            catch (InstantiationException e)
            {
                failedInitMessage = "Cannot instantiate the Controller class: " + controllerFQCN;
                failedInit = true;
            }
            catch (PortalKitException e)
            {
                failedInitMessage = e.toString();
                failedInit = true;
            }
            catch (Exception e)
            {
                failedInitMessage = e.toString();
                failedInit = true;
            }
        }
    }

}
