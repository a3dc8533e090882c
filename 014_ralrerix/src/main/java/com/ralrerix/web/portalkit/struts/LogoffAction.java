/*
 * Logoff step that runs after the shared controller has processed the request. It asks
 * PortalHelper to release the session held under the given attribute name, then forwards to
 * success, or to error with a message on failure.
 */
package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.portalkit.PortalHelper;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogoffAction extends PKBaseAction
{

    protected ActionForward perform(ActionMapping mapping, ActionForm form, ContainerServices services)
            throws IOException, ServletException
    {
        // The diagnostics object comes from a request attribute set during earlier processing, and
        // the boolean from releaseSession alone chooses the forward.
        if (PortalHelper.releaseSession("MSTRSessID", services,
                (MarkupOutput) services.getRequestAttribute("MSTRDiags")))
            return mapping.findForward("success");
        else
        {
            services.setRequestAttribute("javax.servlet.error.message", "Logout Failure");
            return mapping.findForward("error");
        }
    }
}
