/*
 * Builds a DHTML report frame for the one report named by the MSTRReport request attribute, using
 * the session, diagnostics and context left in request attributes. A ReportFrameBean sits under a
 * dummy root FolderBean named after the mapping. It owns the ReportBean, a grid format toolbar
 * aimed at the report by path, and a PageByBean. The report filter, view filter and page-by
 * elements are opened on the frame. The frame then restores from and handles the request keys, and
 * is published under rfb for the success view.
 */
package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.beans.AppBeanFactory;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.GridFormatToolbarBean;
import com.ralrerix.web.app.beans.PageByBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewFrameReportAction extends PKBaseAction
{

    protected ActionForward perform(ActionMapping mapping, ActionForm form, ContainerServices services)
            throws ServletException, IOException
    {
        WebIServerSession mstrSession = (WebIServerSession) services.getRequestAttribute("MSTRSess");
        MarkupOutput mstrDiag = (MarkupOutput) services.getRequestAttribute("MSTRDiags");
        AppContext mstrCtx = (AppContext) services.getRequestAttribute("MSTRAppCtxt");
        String mstrReport = (String) services.getRequestAttribute("MSTRReport");
        // Unlike the folder actions, this one also requires the report identifier, since without
        // it there is nothing to open.
        if (mstrSession == null || mstrCtx == null || mstrDiag == null || mstrReport == null)
        {
            services.setRequestAttribute("javax.servlet.error.message",
                    "Missing required request objects--please do not use JSP files directly, but through the main servlet.");
            return (mapping.findForward("error"));
        }

        // set the MSTR session into the browser settings of the app context
        mstrCtx.getBrowserSettings().setSession(mstrSession);

        // Create a dummy app session
        mstrCtx.getAppSessionManager().getSessionList().newSession(mstrSession, "");

        // The frame, report and toolbar beans all use output format 2 and persist mode 2.
        ReportFrameBean reportFrameBean = (ReportFrameBean) AppBeanFactory.getInstance().newBean("ReportFrameBean");
        mstrDiag.append("Creating a new ReportFrameBean.\n");
        reportFrameBean.setBeanContext(mstrCtx);
        mstrDiag.append("Setting the ReportFrameBean's application context.\n");
        reportFrameBean.setName("rfb");
        mstrDiag.append("Setting the ReportFrameBean's name.\n");
        // DHTML output
        reportFrameBean.setOutputFormat(2);
        mstrDiag.append("Setting the output format of the ReportFrameBean to be DHTML.\n");
        // persist in the HTTP request
        reportFrameBean.setPersistMode(2);
        mstrDiag.append("Setting the persistence mode of the ReportFrameBean to be an HTTP request.\n");

        //	Create a dummy Folder bean, so that we can re-generate the URL for this folder
        FolderBean rootFolderBean = (FolderBean) WebBeanFactory.getInstance().newBean("FolderBean");
        // For a mapping attribute of frame, the root is named frame.do and is used for URL
        // generation.
        rootFolderBean.setName(mapping.getAttribute() + ".do");
        mstrDiag.append("Creating a new ReportBean to represent the root path for URL generation.\n");
        reportFrameBean.setParent(rootFolderBean);
        mstrDiag.append("Attaching the dummy folder bean to the child ReportBean.\n");
        // Create the new ReportBean and set the appropriate properties

        ReportBean reportBean = (ReportBean) WebBeanFactory.getInstance().newBean("ReportBean");
        mstrDiag.append("Getting a new ReportBean from the ReportFrameBean.\n");
        reportBean.setName("rb");
        // Parenting to the frame makes the report reachable by the path rfb.rb that the toolbar
        // uses.
        reportBean.setParent(reportFrameBean); // link to the frameBean;
        reportBean.setPersistMode(2);
        mstrDiag.append("Setting the persistence mode of the ReportBean to be an HTTP request.\n");
        reportBean.setSessionInfo(mstrSession);
        mstrDiag.append("Setting the ReportBean's session info.\n");
        // NAME:Sales selects the report by the object name Sales. Any other value has its first
        // three characters dropped and the rest used as the object ID, and a value shorter than
        // three characters throws.
        if (mstrReport.startsWith("NAME:"))
        {
            reportBean.setObjectName(mstrReport.substring(5));
            mstrDiag.append("Setting the ReportBean's object name.\n");
        }
        else
        {
            reportBean.setObjectID(mstrReport.substring(3));
            mstrDiag.append("Setting the ReportBean's object ID.\n");
        }
        // use stored display properties
        reportBean.setResultFlags(reportBean.getResultFlags() | 0x100);
        try
        {
        	// Any failure while setting the minimum drill importance is ignored, and the report
        	// still opens.
        	reportBean.getResultSettings().getOptimizedDrillPathSettings().setMinImportance(1, false);
        }
        catch (Exception e) {
        	// do nothing
        }
        mstrDiag.append("Setting the result flags on the ReportBean to retrieve stored display properties.\n");
        // Limits each page to a window of 5 rows by 5 columns.
        reportBean.getReportPageInfo().setColumnsPerPage(5);
        reportBean.getReportPageInfo().setRowsPerPage(5);
        mstrDiag.append("Setting the result window to be 5 rows and 5 columns.\n");
        reportBean.setViewMode(1);
        reportBean.setOutputFormat(2);

        // The report filter, the view filter and later the page-by bean are opened on the frame
        // before its state is restored.
        reportFrameBean.openElement(reportFrameBean.getReportFilterElement());

        reportFrameBean.openElement(reportFrameBean.getViewFilterElement());

        //This creates the format toolbar bean
        GridFormatToolbarBean grdBean = (GridFormatToolbarBean) AppBeanFactory.getInstance().newBean(
                "GridFormatToolbarBean");
        mstrDiag.append("Create the format toolbar bean \n");
        grdBean.setName("reportFormat");
        mstrDiag.append("Set the name of the Format Toolbar Bean \n");
        grdBean.setBeanContext(mstrCtx);
        grdBean.setOutputFormat(2);
        grdBean.setPersistMode(2);
        // The toolbar finds its target by the dotted name path rfb.rb, which depends on the names
        // set on the frame and report beans.
        grdBean.setTargetBeanPath("rfb.rb");
        grdBean.setParent(reportFrameBean);
        grdBean.setIsOpen(true);
        //Create a page by bean and attach to the report object
        PageByBean pbBean = (PageByBean) AppBeanFactory.getInstance().newBean("PageByBean");

        mstrDiag.append("Creating a new PageByBean.\n");
        pbBean.setName("pbb");

        // connect
        reportFrameBean.addChild(pbBean.getName(), pbBean);
        // The page-by bean is the frame's child under pbb but targets the report bean.
        pbBean.setTargetBean(reportBean);
        mstrDiag.append("Setting properties of the PageByBean: name, targetBean.  Adding the ReportBean as a child of the PageByBean.\n");
        pbBean.setBeanContext(mstrCtx);
        mstrDiag.append("Setting the PageByBean's application context.\n");

        pbBean.setOutputFormat(2);
        pbBean.setIsOpen(true);

        reportFrameBean.openElement(pbBean);

        try
        {
            // Restoring from the request first lets handleRequest apply the new action on top of
            // the frame's state from the request.
            reportFrameBean.restoreStateFromRequest(mstrCtx.getRequestKeys());
            mstrDiag.append("Restoring the state of the Report frame Bean from the HTTP request.\n");
            // Any view mode restored from the request is replaced by mode 1 before the action is
            // handled.
            reportBean.setViewMode(1);
            reportFrameBean.handleRequest(mstrCtx.getRequestKeys());
            mstrDiag.append("Retrieving the requested user action and modifying the ReportBean accordingly.\n");
        }
        catch (WebException webX)
        {
            // A WebException from restoring or handling returns the error forward, and the frame
            // bean is not published.
            services.setRequestAttribute("javax.servlet.error.message", webX.toString());
            return (mapping.findForward("error"));
        }
        // Only the frame bean is stored, under rfb, and the other beans are linked beneath it.
        services.setRequestAttribute(reportFrameBean.getName(), reportFrameBean);
        return (mapping.findForward("success"));
    }

}
