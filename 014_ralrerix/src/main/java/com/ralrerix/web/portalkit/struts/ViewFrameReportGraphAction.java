package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.beans.AppBeanFactory;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.GraphFormatToolbarBean;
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

/**
 * Struts action that builds a report frame holding a report bean and a graph format toolbar,
 * restores them from the request and exposes the frame to the next view under its bean name.
 */
public class ViewFrameReportGraphAction extends PKBaseAction
{
	
	public ViewFrameReportGraphAction ()  {}/**
	 * Here is where we perform the main work of the action class.
	 * No properties or references are guaranteed to be set yet.
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param servletContext The servlet container services.
	 * @return An ActionForward instance describing where and how control should be forwarded.
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	protected ActionForward perform(ActionMapping   mapping,
									ActionForm      form,
									ContainerServices servletContext)
	  throws IOException, ServletException
	{
		//		retrieve the info I should have been passed

		WebIServerSession session = (WebIServerSession)servletContext.
		  getRequestAttribute("MSTRSess");
		// All four request attributes must be set by the dispatching servlet before this action
		// runs. If any is missing, the action forwards to "error" rather than building beans.
		MarkupOutput      diags   = (MarkupOutput)servletContext.
		  getRequestAttribute("MSTRDiags");
		AppContext        appCtxt = (AppContext)servletContext.
		  getRequestAttribute("MSTRAppCtxt");
		String reportID = (String)servletContext.
		  getRequestAttribute("MSTRReport");

		if ( (session == null) || (appCtxt == null) || (diags == null) || (reportID == null))
		{
			servletContext.setRequestAttribute("javax.servlet.error.message",
			  "Missing required request objects--please do not use JSP files directly, but through the main servlet.");
			return (mapping.findForward("error"));
		}

		// The browser settings get this request's session before any bean reads the context.
		appCtxt.getBrowserSettings().setSession(session);


		ReportBean     report      = null;


		//		Create a new ReportFrame bean

		ReportFrameBean objReportFrame = (ReportFrameBean) AppBeanFactory.
		  getInstance().
		  newBean("ReportFrameBean");
		diags.append("Creating a new ReportFrameBean.\n");
		// The frame gets its context, name and format before the report is attached, so the
		// child's path is built under "rfb".
		objReportFrame.setBeanContext(appCtxt);
		diags.append(
		  "Setting the ReportFrameBean's application context.\n");
		objReportFrame.setName("rfb");
		diags.append("Setting the ReportFrameBean's name.\n");
		objReportFrame.setOutputFormat(1);
		diags.append(
		  "Setting the output format of the ReportFrameBean to be HTML.\n");

		//		Create a new ReportBean bean and remember it

		report = (ReportBean) WebBeanFactory.getInstance().
		  newBean("ReportBean");
		diags.append("Creating a new ReportBean.\n");
		// The name "rb" is load-bearing: the graph toolbar locates its target through the path
		// "rb".
		report.setName("rb");
		diags.append("Setting the ReportBean's name.\n");
		report.setBeanContext(appCtxt);
		report.setPersistMode(2);
		diags.append(
		  "Setting the persistence mode of the ReportBean to be an HTTP request.\n");
		report.setSessionInfo(session);
		diags.append("Setting the ReportBean's session info.\n");
		// A "NAME:" prefix selects lookup by name, for example "NAME:Sales" gives the name
		// "Sales". Anything else has its first three characters dropped and is used as an ID, so
		// "ID:ABC" gives "ABC".
		if (reportID.startsWith("NAME:"))
		{
			//				Passed a Name string; the report ID is everything
			//				after the initial "NAME:" characters.

			report.setObjectName(reportID.substring(5));
			diags.append("Setting the ReportBean's object name.\n");
		}
		else
		{
			//				Passed an ID string; the report ID is everything
			//				after the initial "ID:" characters.
			report.setObjectID(reportID.substring(3));
			diags.append("Setting the ReportBean's object ID.\n");
		}

		// The existing flags are kept, and these bits are ORed on. Setting the value directly
		// would clear flags the bean already carries.
		report.setResultFlags(report.getResultFlags() |
		  0x4000 |
		  0x100);

		// Parenting the report under the frame makes the frame's restore and handle calls reach
		// it.
		report.setParent(objReportFrame);
		diags.append("Setting the result flags on the ReportBean to retrieve stored display properties.\n");

		objReportFrame.setPersistMode(2);
		diags.append(
		  "Setting the persistence mode of the ReportFrameBean to be an HTTP request.\n");
		// Both filter elements are opened before the request is restored.
		objReportFrame.openElement(objReportFrame.getReportFilterElement());
		objReportFrame.openElement(objReportFrame.getViewFilterElement());

		GraphFormatToolbarBean graphFormatToolbar = (GraphFormatToolbarBean)AppBeanFactory.
		  getInstance().
		  newBean("GraphFormatToolbarBean");
		// The toolbar's name is its request key prefix, and it stays separate from the report's
		// "rb".
		graphFormatToolbar.setName("reportGraph");

		//Set the features manager
		GraphFormatToolbarFeaturesImpl featuressmgr = new GraphFormatToolbarFeaturesImpl(graphFormatToolbar);
		graphFormatToolbar.setFeaturesManager(featuressmgr);

		graphFormatToolbar.setBeanContext(appCtxt);
		graphFormatToolbar.setOutputFormat(1);
		graphFormatToolbar.setPersistMode(2);
		// This must equal the report's name set above. If the report is renamed, this path must
		// change with it.
		graphFormatToolbar.setTargetBeanPath("rb");
		graphFormatToolbar.setParent(objReportFrame);
		graphFormatToolbar.setIsOpen(true);

		FolderBean   pathNode = (FolderBean) WebBeanFactory.getInstance().
		  newBean("FolderBean");
		// The root bean takes the mapping's attribute plus ".do" as its name. For an attribute
		// "viewGraph" it becomes "viewGraph.do", which roots the generated URLs back at this
		// action.
		pathNode.setName(mapping.getAttribute() + ".do");
		diags.append(
		  "Creating a new FolderBean to represent the root path for URL generation.\n");

		// The frame is attached to the root only after all its children are in place, so the whole
		// tree hangs from one node.
		objReportFrame.setParent(pathNode);
		diags.append("Attaching the dummy folder bean to the child ReportBean.\n");

		//		Update the state of the application from the HTTP request
		//		elements, then handle the requested user action.

		try
		{
			// State is restored before the request is handled, so the user action applies to the
			// restored state and not to a fresh bean.
			objReportFrame.restoreStateFromRequest(appCtxt.getRequestKeys());
			diags.append(
			  "Restoring the state of the Report frame Bean from the HTTP request.\n");

			// The view mode is forced after the restore, so a value carried in the request cannot
			// override it.
			report.setViewMode(2);

			// Finally, retrieve the requested user action from the HTTP request
			// and get the appropriate bean(s) to implement it.

			objReportFrame.handleRequest(appCtxt.getRequestKeys());
			diags.append(
			  "Retrieving the requested user action and modifying the ReportBean accordingly.\n");
		}
		catch (WebException e)
		{
			// Any bean failure becomes the servlet error message, and control goes to "error". The
			// frame is not published in that case.
			servletContext.setRequestAttribute("javax.servlet.error.message",
			  e.toString());
			return (mapping.findForward("error"));
		}

		//set the request the reportFrameBean
		servletContext.setRequestAttribute(objReportFrame.getName(),
		  objReportFrame);

		//		Send the control off to the next step, it all went smoothly.

		return (mapping.findForward("success"));
	}

}
