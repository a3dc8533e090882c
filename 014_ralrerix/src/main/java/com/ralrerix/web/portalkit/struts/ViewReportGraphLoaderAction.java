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
 * Reduced form of ViewReportGraphAction: always restores saved state but never handles a user
 * action, sets no parent bean, output format, persist mode or report object.
 */
public class ViewReportGraphLoaderAction extends PKBaseAction
{ 
	protected ActionForward perform( ActionMapping oMapping,
									   ActionForm oForm,
									   ContainerServices oServices )
	throws ServletException, IOException
	{
		// Attempt to retrieve a variety of request objects, for use in creating
		// the base ReportBean.
		WebIServerSession oServerSession =
			( WebIServerSession ) oServices.getRequestAttribute( "MSTRSess" );
		MarkupOutput oDiagnostics =
			( MarkupOutput ) oServices.getRequestAttribute( "MSTRDiags" );
		AppContext oAppContext =
			( AppContext ) oServices.getRequestAttribute( "MSTRAppCtxt" );
		String strReport =
			( String ) oServices.getRequestAttribute( "MSTRReport" );

		// Verify the required request objects were retrieved.
		if( oServerSession == null ||
			oAppContext == null ||
			oDiagnostics == null ||
			strReport == null )
		{
			oServices.setRequestAttribute(
				"javax.servlet.error.message",
				"Missing required request objects--please do not use " +
				"JSP files directly, but through the main servlet." );

			return oMapping.findForward( "error" );
		}

		// Retrieve the WebBeanFactory.
		WebBeanFactory oFactory = WebBeanFactory.getInstance();

		// Create the ReportBean we will use to display the report.
		ReportBean oBaseBean;
		oBaseBean = ( ReportBean ) oFactory.newBean( "ReportBean" );
		oDiagnostics.append( "Creating a new ReportBean.\n" );

		// Name the base ReportBean.
		oBaseBean.setName( "rb" );
		oDiagnostics.append( "Setting the ReportBean's name.\n" );

		// Set the session information.
		oBaseBean.setSessionInfo( oServerSession );

		// Set the application context.
		oBaseBean.setBeanContext( oAppContext );
		
		int nResultFlags = oBaseBean.getResultFlags();
		// Same stored-view flag as the full action; the interactive flag is never added here.
		nResultFlags |= 0x100;
		// Assign the modified flags back to the ReportBean.
		oBaseBean.setResultFlags( nResultFlags );
		
		// Restore any previous selections or report views.
		oBaseBean.restoreStateFromRequest(
			oAppContext.getRequestKeys() );

		// Stored under "rb" so pages written for ViewReportGraphAction find the bean under the
		// same name.
		oServices.setRequestAttribute( oBaseBean.getName(), oBaseBean );

		return oMapping.findForward( "success" );
	}
}
