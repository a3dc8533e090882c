package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.beans.AppBeanFactory;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageByBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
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

/**
 * Struts action that shows one report inside a page-by bean. The request value "interactive"
 * decides whether user actions are handled.
 */
public class ViewReportAction extends PKBaseAction
{

	public ViewReportAction () 
	{}

	/**
	 * Here is where we create and display a view of our report object.
	 * No properties or references are guaranteed to be set yet on the action.
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param servletContext The servlet container services.
	 * @return forward - to send the control off to the next step
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	protected ActionForward perform(ActionMapping   mapping,
			ActionForm      form,
			ContainerServices servletContext)
	throws ServletException, IOException
	{
		//		retrieve the info I should have been passed

		WebIServerSession session = (WebIServerSession) servletContext.
		getRequestAttribute("MSTRSess");
		MarkupOutput      diags   = (MarkupOutput) servletContext.
		getRequestAttribute("MSTRDiags");
		AppContext        appCtxt = (AppContext) servletContext.
		getRequestAttribute("MSTRAppCtxt");
		String reportID = (String) servletContext.
		getRequestAttribute("MSTRReport");

		// All four request attributes are required. If one is missing, the action forwards to
		// "error".
		if ( (session == null) || (appCtxt == null) || (diags == null) || (reportID == null))
		{
			servletContext.setRequestAttribute("javax.servlet.error.message",
					"Missing required request objects--please do not use JSP files directly, but through the main servlet.");
			return  (mapping.findForward("error"));
		}


		//Register the session with the application's session list

		appCtxt.getAppSessionManager().getSessionList().newSession(session, "");
		
		
		//		Create a new ReportBean bean and remember it

		ReportBean report = (ReportBean)WebBeanFactory.getInstance().
		newBean("ReportBean");
		diags.append("Creating a new ReportBean.\n");
		report.setName("rb");
		diags.append("Setting the ReportBean's name.\n");
		report.setSessionInfo(session);
		diags.append("Setting the ReportBean's session info.\n");
		report.setBeanContext(appCtxt);
		diags.append("Setting the ReportBean's application context.\n");
		report.setOutputFormat(1);
		diags.append("Setting the output format of the ReportBean to be HTML.\n");
		report.setPersistMode(2);
		diags.append("Setting the persistence mode of the ReportBean to be an HTTP request.\n");

		// The request keys are fetched once and then used both for the interactive flag and for
		// handling the action.
		RequestKeys rkeys = appCtxt.getRequestKeys();

		PageByBean objPageBy = (PageByBean) AppBeanFactory.getInstance().
		newBean("PageByBean");
		diags.append("Creating a new PageByBean.\n");

		objPageBy.setName("pbb");
		objPageBy.addChild(report.getName(), report);
		objPageBy.setTargetBean(report);
		diags.append("Setting properties of the PageByBean: name, targetBean.  Adding the ReportBean " +
		"as a child of the PageByBean.\n");

		objPageBy.setBeanContext(appCtxt);
		diags.append("Setting the PageByBean's application context.\n");

		String sinteractive;
		sinteractive = rkeys.getValue("interactive");
		// Interactive mode is the default. Only the exact string "false" turns it off; for example
		// "FALSE" or "no" still count as interactive.
		boolean bInteractive = sinteractive == null || !sinteractive.equals("false");

		if (bInteractive)
		{
			// In interactive mode, a root bean named from the mapping's attribute plus ".do" roots
			// the URLs, and the page-by bean is marked open.
			FolderBean pathNode = (FolderBean)WebBeanFactory.getInstance().
			newBean("FolderBean");
			pathNode.setName(mapping.getAttribute() + ".do");
			diags.append("Creating a new FolderBean to represent the root path for URL generation.\n");
			objPageBy.setParent(pathNode);
			objPageBy.setIsOpen(true);
			diags.append("Attaching the dummy folder bean to the child ReportBean.\n");
		}
		else
		{
			// In non-interactive mode, the report's event handler is removed and no root bean is
			// attached.
			report.setWebEventHandler(null);
			diags.append("Clearing the ReportBean's event handler.\n");
		}

		// "NAME:Sales" gives the name "Sales". Any other value loses its first three characters.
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

		// The flags are computed once here and applied after the optional drill setting. A
		// drill-setting failure is swallowed.
		int resultFlags = report.getResultFlags() | 0x100;
		if (bInteractive)
		{
			try
			{
				report.getResultSettings().getOptimizedDrillPathSettings().setMinImportance(1, false);
			}
			catch (Exception e) { }
		}
		report.setResultFlags(resultFlags);
		diags.append("Setting the result flags on the ReportBean to retrieve stored display properties.\n");

		//		Update the state of the application from the HTTP request
		//		elements, then handle the requested user action.
		if (bInteractive)
		{
			// The restore and the action handling run only in interactive mode. A non-interactive
			// report keeps just its ID and flags.
			try
			{
				report.restoreStateFromRequest(appCtxt.getRequestKeys());
				diags.append(
				"Restoring the state of the Report Bean from the HTTP request.\n");

				// Finally, retrieve the requested user action from the HTTP request
				// and get the appropriate bean(s) to implement it.

				objPageBy.handleRequest(rkeys);
				try{
					// The ID is read only to force resolution, and a failure there is ignored.
					report.getObjectID();
				}
				catch(WebBeanException e){
					// ignored
				}
				diags.append(
				"Retrieving the requested user action and modifying the ReportBean accordingly.\n");
			}
			catch (WebException e)
			{
				// On a WebException the action forwards to "error", and nothing is published.
				servletContext.setRequestAttribute("javax.servlet.error.message",
						e.toString());
				return (mapping.findForward("error"));
			}
		}

		//add the report to the servlet context
		servletContext.setRequestAttribute(report.getName(), report);

		//add the pageByBean to the servlet context
		servletContext.setRequestAttribute(objPageBy.getName(), objPageBy);

		//add the interactive flag to the servlet context
		servletContext.setRequestAttribute("interactive", bInteractive);

		//		Send the control off to the next step, it all went smoothly.

		return (mapping.findForward("success"));
	}
}
