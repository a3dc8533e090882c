package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.beans.AppBeanFactory;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageByBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebComponentFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that shows two reports side by side, each wrapped in its own page-by bean under
 * one shared root component.
 */
public class ViewMultipleReportsAction extends PKBaseAction
{
	public ViewMultipleReportsAction () {}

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
		String reportID1 = (String) servletContext.
		getRequestAttribute("MSTRReport");
		String reportID2 = (String) servletContext.
		getRequestAttribute("MSTRReport2");

		// Only the first report ID is checked for null. The second is used unguarded further down.
		if ( (session == null) || (appCtxt == null) || (diags == null) || (reportID1 == null))
		{
			servletContext.setRequestAttribute("javax.servlet.error.message",
					"Missing required request objects--please do not use JSP files directly, but through the main servlet.");
			return (mapping.findForward("error"));
		}


		//Register the session with the application's session list

		appCtxt.getAppSessionManager().getSessionList().newSession(session, "");


		//		Create a new ReportBean bean and remember it

		ReportBean report1= (ReportBean) WebBeanFactory.getInstance().
		newBean("ReportBean");
		diags.append("Creating a new ReportBean rb1.\n");


		ReportBean report2= (ReportBean) WebBeanFactory.getInstance().
		newBean("ReportBean");
		diags.append("Creating a new ReportBean rb2.\n");

		report1.setSessionInfo(session);
		diags.append("Setting the ReportBean rb1's session info.\n");

		report2.setSessionInfo(session);
		diags.append("Setting the ReportBean rb2's session info.\n");

		// The distinct names "rb1" and "rb2" keep the two beans' request keys and request
		// attributes apart. Equal names would make one overwrite the other.
		report1.setName("rb1");
		diags.append("Setting the ReportBean's name rb1.\n");

		report2.setName("rb2");
		diags.append("Setting the ReportBean's name rb2.\n");

		report1.setOutputFormat(1);
		diags.append("Setting the output format of the ReportBean rb1 to be HTML.\n");

		report2.setOutputFormat(1);
		diags.append("Setting the output format of the ReportBean rb2 to be HTML.\n");

		report1.setBeanContext(appCtxt);
		diags.append("Setting the ReportBean rb1's application context.\n");

		report2.setBeanContext(appCtxt);
		diags.append("Setting the ReportBean rb2's application context.\n");

		// "NAME:Sales" gives the name "Sales". Any other value loses its first three characters,
		// so "ID:ABC" gives "ABC".
		if (reportID1.startsWith("NAME:"))
		{
			//				Passed a Name string; the report ID is everything
			//				after the initial "NAME:" characters.

			report1.setObjectName(reportID1.substring(5));
			diags.append("Setting the ReportBean rb1's object name to: " + reportID1.substring(5) + "\n");
		}
		else
		{
			//				Passed an ID string; the report ID is everything
			//				after the initial "ID:" characters.
			report1.setObjectID(reportID1.substring(3));
			diags.append("Setting the ReportBean rb1's object ID to: " + reportID1.substring(3) + "\n");
		}

		if (reportID2.startsWith("NAME:"))
		{
			//				Passed a Name string; the report ID is everything
			//				after the initial "NAME:" characters.

			report2.setObjectName(reportID2.substring(5));
			diags.append("Setting the ReportBean rb2's object name to: " + reportID2.substring(5) + "\n");
		}
		else
		{
			//				Passed an ID string; the report ID is everything
			//				after the initial "ID:" characters.
			report2.setObjectID(reportID2.substring(3));
			diags.append("Setting the ReportBean rb2's object ID to: " + reportID2.substring(3) + "\n");
		}



		// This ORs the flag onto the existing ones.
		report1.setResultFlags(report1.getResultFlags() | 0x100);
		try
		{
			// A failure here is swallowed, so the report still loads without this drill setting.
			report1.getResultSettings().getOptimizedDrillPathSettings().setMinImportance(1, false);
		}
		catch (Exception e)
		{
			// ignored
		}
		diags.append("Setting the result flags on the ReportBean rb1 to retrieve stored display properties.\n");

		report2.setResultFlags(report2.getResultFlags() | 0x100);
		try
		{
			report2.getResultSettings().getOptimizedDrillPathSettings().setMinImportance(1, false);
		}
		catch (Exception e)
		{
			// ignored
		}
		diags.append("Setting the result flags on the ReportBean rb2 to retrieve stored display properties.\n");

		report1.setPersistMode(2);
		diags.append("Setting the persistence mode of the ReportBean rb1 to be an HTTP request.\n");

		report2.setPersistMode(2);
		diags.append("Setting the persistence mode of the ReportBean rb2 to be an HTTP request.\n");


		PageByBean objPageBy1 = (PageByBean) AppBeanFactory.getInstance().
		newBean("PageByBean");
		diags.append("Creating a new PageByBean.\n");

		objPageBy1.setName("pbb1");
		// The page-by bean owns the report as a child and also targets it, so page-by actions act
		// on this report.
		objPageBy1.addChild(report1.getName(), report1);
		objPageBy1.setTargetBean(report1);
		diags.append("Setting properties of the PageByBean: name, targetBean.  Adding the ReportBean " +
				"as a child of the PageByBean.\n");

		objPageBy1.setBeanContext(appCtxt);
		diags.append("Setting the PageByBean's application context.\n");

		PageByBean objPageBy2 = (PageByBean) AppBeanFactory.getInstance().
		newBean("PageByBean");
		diags.append("Creating a new PageByBean.\n");

		objPageBy2.setName("pbb2");
		objPageBy2.addChild(report2.getName(), report2);
		objPageBy2.setTargetBean(report2);
		diags.append("Setting properties of the PageByBean: name, targetBean.  Adding the ReportBean " +
				"as a child of the PageByBean.\n");

		objPageBy2.setBeanContext(appCtxt);
		diags.append("Setting the PageByBean's application context.\n");


		WebComponent component = WebComponentFactory.getInstance().
		newWebComponent();
		// The root component is named from the mapping's attribute plus ".do", for example
		// "viewTwo.do". Both page-by beans hang from it, so one root carries both trees.
		component.setName(mapping.getAttribute() + ".do");
		diags.append(
				"Creating a new ReportBean to represent the root path for URL generation.\n");

		objPageBy1.setParent(component);
		objPageBy2.setParent(component);
		diags.append("Attaching the dummy folder bean to the child ReportBeans.\n");


		//		Update the state of the application from the HTTP request
		//		elements, then handle the requested user action.

		try
		{
			// Both reports are restored before the root handles the action, so the action sees the
			// restored state of each.
			report1.restoreStateFromRequest(appCtxt.getRequestKeys());
			diags.append(
			"Restoring the state of the Report Bean rb1 from the HTTP request.\n");

			report2.restoreStateFromRequest(appCtxt.getRequestKeys());
			diags.append(
			"Restoring the state of the Report Bean rb2 from the HTTP request.\n");



			// Finally, retrieve the requested user action from the HTTP request
			// and get the appropriate bean(s) to implement it.

			component.handleRequest(appCtxt.getRequestKeys());
			// The IDs are read only to force resolution after the action. A bean failure there is
			// ignored.
			try{
				report1.getObjectID();
				report2.getObjectID();
			}
			catch(WebBeanException e){
				// ignored
			}

			diags.append(
			"Retrieving the requested user action and modifying the ReportBean accordingly.\n");
		}
		catch (Exception e)
		{
			// This catches every Exception, not only WebException, and routes it to "error"
			// without publishing any beans.
			servletContext.setRequestAttribute("javax.servlet.error.message",
					e.toString());
			return (mapping.findForward("error"));
		}


		//add the report to the servlet context
		servletContext.setRequestAttribute(report1.getName(), report1);
		// Views look up each bean by its name, so "rb1", "rb2", "pbb1" and "pbb2" are the keys the
		// next page reads.
		servletContext.setRequestAttribute(report2.getName(), report2);

		//add the pageByBean to the servlet context
		servletContext.setRequestAttribute(objPageBy1.getName(), objPageBy1);
		servletContext.setRequestAttribute(objPageBy2.getName(), objPageBy2);

		//		Send the control off to the next step, it all went smoothly.

		return (mapping.findForward("success"));
	}
}
