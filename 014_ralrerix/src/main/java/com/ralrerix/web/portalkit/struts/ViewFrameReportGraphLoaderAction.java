package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Lighter action that rebuilds only the report bean named "rb" from request state and publishes
 * it. It parses no report ID.
 */
public class ViewFrameReportGraphLoaderAction extends PKBaseAction
{
	public ViewFrameReportGraphLoaderAction ()  {}
	/**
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
		MarkupOutput      diags   = (MarkupOutput)servletContext.
		  getRequestAttribute("MSTRDiags");
		AppContext        appCtxt = (AppContext)servletContext.
		  getRequestAttribute("MSTRAppCtxt");
		String reportID = (String)servletContext.
		  getRequestAttribute("MSTRReport");

		// The report ID is required here even though it is never read further down.
		if ( (session == null) || (appCtxt == null) || (diags == null) || (reportID == null))
		{
			servletContext.setRequestAttribute("javax.servlet.error.message",
			  "Missing required request objects--please do not use JSP files directly, but through the main servlet.");
			return (mapping.findForward("error"));
		}


		//		Create a new ReportBean bean and remember it
		ReportBean reportBean = (ReportBean) WebBeanFactory.getInstance().
		  newBean("ReportBean");
		diags.append("Creating a new ReportBean.\n");
		// The bean must be named "rb" so that its restored state matches keys written by a bean of
		// the same name.
		reportBean.setName("rb");
		diags.append("Setting the ReportBean's name.\n");
		reportBean.setSessionInfo(session);
		reportBean.setBeanContext(appCtxt);
		// This ORs onto the existing flags rather than replacing them.
		reportBean.setResultFlags(reportBean.getResultFlags() |
		  0x100);

		//restore the state of the report
		reportBean.restoreStateFromRequest(appCtxt.getRequestKeys());
		//add the report to the servlet context
		servletContext.setRequestAttribute(reportBean.getName(), reportBean);

		//		Send the control off to the next step, it all went smoothly.

		return (mapping.findForward("success"));
	}

}
