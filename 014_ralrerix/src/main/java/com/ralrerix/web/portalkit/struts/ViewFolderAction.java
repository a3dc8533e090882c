/*
 * Builds a FolderBean for the public reports system folder from the session, diagnostics and
 * application context that earlier processing left in request attributes, and logs each step to
 * the diagnostics output. The request key interactive decides the mode. Unless it is exactly
 * false, the bean gets a dummy parent named after the mapping for URL generation and applies the
 * user's requested action. Otherwise its event handler is cleared and no request handling runs.
 * The bean is published as a request attribute under its name for the success view.
 */
package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewFolderAction extends PKBaseAction
{

    protected ActionForward perform(ActionMapping mapping, ActionForm form, ContainerServices services)
            throws IOException, ServletException
    {
        WebIServerSession mstrSession = (WebIServerSession) services.getRequestAttribute("MSTRSess");
        MarkupOutput mstrDiag = (MarkupOutput) services.getRequestAttribute("MSTRDiags");
        AppContext mstrCtx = (AppContext) services.getRequestAttribute("MSTRAppCtxt");

        // If any of the three is missing, nothing is built and the error forward carries an
        // explanatory message.
        if (mstrSession == null || mstrCtx == null || mstrDiag == null)
        {
            services.setRequestAttribute("javax.servlet.error.message",
                    "Missing required request objects--please do not use JSP files directly, but through the main servlet.");
            return (mapping.findForward("error"));
        }
        FolderBean folderBean = (FolderBean) WebBeanFactory.getInstance().newBean("FolderBean");
        mstrDiag.append("Creating a new FolderBean.\n");
        folderBean.setName("fb");
        mstrDiag.append("Setting the FolderBean's name.\n");

        //check to see if we are answering an external incoming object request
        RequestKeys reqKeys = mstrCtx.getRequestKeys();
        // A missing key, or any value other than false, keeps interactive mode, so
        // interactive=FALSE with different case still counts as interactive.
        String interactParm = reqKeys.getValue("interactive");
        boolean interactive = true;
        if (interactParm != null)
            interactive = !interactParm.equals("false");

        if (interactive)
        {
            //	Create a dummy Folder bean, so that we can re-generate the URL for this folder
            FolderBean rootFolderBean = (FolderBean) WebBeanFactory.getInstance().newBean("FolderBean");
            // A mapping attribute of folders gives a parent named folders.do.
            rootFolderBean.setName(mapping.getAttribute() + ".do");
            mstrDiag.append("Creating a new FolderBean to represent the root path for URL generation.\n");
            folderBean.setParent(rootFolderBean);
            mstrDiag.append("Attaching the dummy folder bean to the child FolderBean.\n");
        }
        else
        {
            //if we are being called externally for objects, we don't want any interactivity;
            //no changes of folders, previews of icons, etc.
            folderBean.setWebEventHandler(null);
            mstrDiag.append("Clearing the FolderBean's event handler.\n");
        }
        folderBean.setSessionInfo(mstrSession);
        mstrDiag.append("Setting the FolderBean's session info.\n");
        // public reports folder
        folderBean.setSysFolder(7);
        mstrDiag.append("Setting the FolderBean's system folder to the public reports folder.\n");
        folderBean.setBeanContext(mstrCtx);
        mstrDiag.append("Setting the FolderBean's application context.\n");

        // navigate if we are not being called externally for objects
        if (interactive)
        {
            try
            {
                // A failure here stops at the error forward with the exception's text, and the
                // bean is not published.
                folderBean.handleRequest(reqKeys);
                mstrDiag.append("Retrieving the requested user action and modifying the FolderBean accordingly.\n");
            }
            catch (Exception e)
            {
                services.setRequestAttribute("javax.servlet.error.message", e.toString());
                return (mapping.findForward("error"));
            }
        }
        // Published under fb, the name set earlier, which the success view must use.
        services.setRequestAttribute(folderBean.getName(), folderBean);
        return (mapping.findForward("success"));
    }

}
