/*
 * Serves a combined folder and report view. It builds a FolderBean for the public reports folder
 * and a ReportBean, both persisted in the HTTP request and restored from its keys, plus a
 * PageByBean. The beans are wired under a dummy root FolderBean named after the mapping, with the
 * folder bean parented to the report bean, and then each handles the request's user action in
 * turn. Report errors go to the error forward unless the report is prompted and its prompt object
 * carries validation info. On success the three beans are published as request attributes under
 * fb, rb and pbb.
 */
package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.beans.AppBeanFactory;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageByBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewFolderReportAction extends PKBaseAction
{

    protected ActionForward perform(ActionMapping mapping, ActionForm form, ContainerServices services)
            throws IOException, ServletException
    {
        WebIServerSession mstrSession = (WebIServerSession) services.getRequestAttribute("MSTRSess");
        MarkupOutput mstrDiag = (MarkupOutput) services.getRequestAttribute("MSTRDiags");
        AppContext mstrCtx = (AppContext) services.getRequestAttribute("MSTRAppCtxt");

        // Any missing object ends the action at the error forward before a session is registered
        // or any bean is created.
        if (mstrSession == null || mstrCtx == null || mstrDiag == null)
        {
            services.setRequestAttribute("javax.servlet.error.message",
                    "Missing required request objects--please do not use JSP files directly, but through the main servlet.");
            return (mapping.findForward("error"));
        }

        // Create a dummy app session
        mstrCtx.getAppSessionManager().getSessionList().newSession(mstrSession, "");

        // Create the new FolderBean and set the appropriate properties

        FolderBean folderBean = (FolderBean) WebBeanFactory.getInstance().newBean("FolderBean");
        // The folder bean is set up and restored first, so its handleRequest runs before the
        // report bean exists.
        mstrDiag.append("Creating a new FolderBean.\n");
        folderBean.setName("fb");
        mstrDiag.append("Setting the FolderBean's name.\n");
        folderBean.setSessionInfo(mstrSession);
        mstrDiag.append("Setting the FolderBean's session info.\n");
        // public reports folder
        folderBean.setSysFolder(7);
        mstrDiag.append("Setting the FolderBean's system folder to the public reports folder.\n");
        folderBean.setBeanContext(mstrCtx);
        mstrDiag.append("Setting the FolderBean's application context.\n");
        // persist in the HTTP request
        folderBean.setPersistMode(2);
        mstrDiag.append("Setting the persistence mode of the FolderBean to be an HTTP request.\n");
        RequestKeys reqKeys = mstrCtx.getRequestKeys();
        // Restoring before handleRequest lets the folder's state from the request apply before the
        // new action changes it.
        folderBean.restoreStateFromRequest(reqKeys);
        mstrDiag.append("Restoring the state of the Folder Bean from the HTTP request.\n");
        
        // A folder failure returns the error forward at once, and the report beans are never
        // built.
        try {
            folderBean.handleRequest(reqKeys);
        } catch (WebException we){
            services.setRequestAttribute( "javax.servlet.error.message", we.toString() );
            return (mapping.findForward("error"));//$NON-NLS-1$
                        
        }
        mstrDiag.append("Retrieving the requested user action and modifying the FolderBean accordingly.\n");
        ReportBean reportBean = (ReportBean) WebBeanFactory.getInstance().newBean("ReportBean");
        mstrDiag.append("Creating a new ReportBean.\n");
        reportBean.setName("rb");
        mstrDiag.append("Setting the ReportBean's name.\n");
        reportBean.setSessionInfo(mstrSession);
        mstrDiag.append("Setting the ReportBean's session info.\n");
        reportBean.setBeanContext(mstrCtx);
        mstrDiag.append("Setting the ReportBean's application context.\n");
        // HTML output
        reportBean.setOutputFormat(1);
        mstrDiag.append("Setting the output format of the ReportBean to be HTML.\n");
        // Request persistence matches the folder bean, so both restore from the same request keys.
        reportBean.setPersistMode(2);
        mstrDiag.append("Setting the persistence mode of the ReportBean to be an HTTP request.\n");

        // Comes from the app-level factory, unlike the folder and report beans.
        PageByBean pbBean = (PageByBean) AppBeanFactory.getInstance().newBean("PageByBean");

        mstrDiag.append("Creating a new PageByBean.\n");
        pbBean.setName("pbb");

        // connect
        pbBean.addChild(reportBean.getName(), reportBean);
        // The report bean is both the page-by bean's child, under rb, and its target.
        pbBean.setTargetBean(reportBean);
        mstrDiag.append("Setting properties of the PageByBean: name, targetBean.  Adding the ReportBean as a child of the PageByBean.\n");
        pbBean.setBeanContext(mstrCtx);
        mstrDiag.append("Setting the PageByBean's application context.\n");

        FolderBean rootFolderBean = (FolderBean) WebBeanFactory.getInstance().newBean("FolderBean");
        // A mapping attribute of reports gives a root named reports.do, and both the page-by and
        // report beans hang from this root.
        rootFolderBean.setName(mapping.getAttribute() + ".do");
        mstrDiag.append("Creating a new FolderBean to represent the root path for URL generation.\n");
        pbBean.setParent(rootFolderBean);
        mstrDiag.append("Attaching the Page By Bean to the root folder bean.\n");
        reportBean.setParent(rootFolderBean);
        mstrDiag.append("Attaching the Report Bean to the root folder bean.\n");

        // Makes the folder bean a child of the report bean, which ties the folder listing into the
        // report's bean tree.
        folderBean.setParent(reportBean);
        mstrDiag.append("Attaching the FolderBean to the Report Bean.\n");

        try
        {
            //restore the state of the current reportBean...including the page By
            reportBean.restoreStateFromRequest(mstrCtx.getRequestKeys());
            mstrDiag.append("Restoring the state of the Report Bean from the HTTP request.\n");
            // OR keeps all the restored flags and adds bit 0x100, so restored flags of 0x0A become
            // 0x10A.
            int flag = reportBean.getResultFlags();
            // use stored display properties
            reportBean.setResultFlags(flag | 0x100);
            // set minImportance for retrieve only those elements with importance >= minimum
            try
            {
            	// A WebBeanException here is wrapped as a WebException, so the prompt check below
            	// treats it like any other report error.
            	reportBean.getResultSettings().getOptimizedDrillPathSettings().setMinImportance(1, false);
            }
            catch (WebBeanException wbe) {
            	// rethrow as a WebException
            	throw new WebException(wbe);
            }
            mstrDiag.append("Setting the result flags on the ReportBean to retrieve stored display properties and drill map.\n");
            // The report bean handles the action before the page-by bean that targets it.
            reportBean.handleRequest(reqKeys);
            mstrDiag.append("Retrieving the requested user action and modifying the ReportBean accordingly.\n");
            pbBean.handleRequest(reqKeys);
            mstrDiag.append("Retrieving the requested user action and modifying the PageByBean accordingly.\n");
        }
        catch (WebException e)
        {
            // The error is shown unless the report is prompted and its prompt object has
            // validation info. In that case the beans are still published and the success forward
            // is taken. If the check itself throws, the error is likewise dropped.
            if (reportBean != null)
            {
                try
                {
                    //report the error unless the report is a prompted report with validation info
                    if (!reportBean.isPrompted()
                            || (reportBean.isPrompted() && ((PromptsBean) reportBean).getPromptObject()
                                    .getValidationInfo() == null))
                    {

                        services.setRequestAttribute("javax.servlet.error.message", e.toString());
                        return (mapping.findForward("error"));
                    }
                }
                catch (Exception ee)
                {
                }
            }
        }
        // Each bean is stored under its own name, fb, rb and pbb, for the success view.
        services.setRequestAttribute(folderBean.getName(), folderBean);
        services.setRequestAttribute(reportBean.getName(), reportBean);
        services.setRequestAttribute(pbBean.getName(), pbBean);
        return (mapping.findForward("success"));
    }

}
