package com.ralrerix.web.portalkit.struts;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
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
 * Struts action that builds a ReportBean named "rb" for the requested report and exposes it as a
 * request attribute for the success page.
 */
public class ViewReportGraphAction extends PKBaseAction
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
			// All four attributes are placed by the main servlet; any one missing means the page
			// was reached some other way, so nothing is built.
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

		// Retrieve the request keys.
		RequestKeys oRequestKeys = oAppContext.getRequestKeys();

		// Determine whether the user wants an interactive or non-interactive
		// display.  Non-interactive displays ignore any request values.
		String strInteractive = oRequestKeys.getValue( "interactive" );
		// Only the exact, case-sensitive value "false" turns interactivity off; a missing key or
		// any other value, including "FALSE", keeps it on.
		boolean bInteractive =
			( strInteractive == null ||
			  !strInteractive.equals( "false" ) );
		if( bInteractive )
		{
			// Since we are running interactively, we need to create the dummy
			// parent folder held by our base bean.  It is used to figure out
			// URL paths.
			ReportBean oFauxParentBean = ( ReportBean )
				oFactory.newBean( "ReportBean" );
			// The parent's name becomes the action path, e.g. attribute "viewGraph" gives
			// "viewGraph.do", which generated URLs build on.
			oFauxParentBean.setName( oMapping.getAttribute() + ".do" );
			oDiagnostics.append( "Creating a new ReportBean to represent " +
								 "the root path for URL generation.\n" );

			// Attach the "parent" ReportBean to the one we are actually running.
			oBaseBean.setParent( oFauxParentBean );
			oDiagnostics.append( "Attaching the dummy folder bean to " +
								 "the child ReportBean.\n" );
		}
		else
		{
			// Since we do not need any user actions, null out the event handler
			// from our bean.
			oBaseBean.setWebEventHandler( null );
			oDiagnostics.append( "Clearing the ReportBean's event handler.\n" );
		}

		// Set the output type to HTML.
		oBaseBean.setOutputFormat( 1 );
		oDiagnostics.append( "Setting the output format of the " +
							 "ReportBean to be HTML.\n" );

		// Specify that we are persisting state as an HTTP request.
		oBaseBean.setPersistMode( 2 );
		oDiagnostics.append( "Setting the persistence mode of the " +
							 "ReportBean to be an HTTP request.\n" );

		// Set the session information.
		oBaseBean.setSessionInfo( oServerSession );
		oDiagnostics.append( "Setting the ReportBean's session info.\n" );

		// Set the application context.
		oBaseBean.setBeanContext( oAppContext );
		oDiagnostics.append( "Setting the ReportBean's application context.\n" );

		// Specify the desired report.
		if( strReport.startsWith( "NAME:" ) )
		{
			// Strips the five-character "NAME:" prefix, so "NAME:Sales" sets the object name
			// "Sales".
			oBaseBean.setObjectName( strReport.substring( 5 ) );
			oDiagnostics.append( "Setting the ReportBean's object name.\n" );
		}
		else
		{
			// Any value without the "NAME:" prefix is treated as an ID after a three-character
			// prefix, so "ID:ABC" yields "ABC"; the prefix itself is not checked, and a string
			// shorter than three characters throws.
			oBaseBean.setObjectID( strReport.substring( 3 ) );
			oDiagnostics.append( "Setting the ReportBean's object ID.\n" );
		}

		// Set the flags that indicate which elements of the ReportBean are
		// requested for retrieval.  Retrieval of previously saved report view
		// parameters is always enabled.
		int nResultFlags = oBaseBean.getResultFlags();
		// This flag is always set, in both interactive and non-interactive mode.
		nResultFlags |= 0x100;

		// If we are allowing interactivity, request an additional result flag.
		if( bInteractive )
		{
			// Added only in interactive mode, so non-interactive requests never get this extra
			// result element.
			nResultFlags |= 0x4000;
		}

		// Assign the modified flags back to the ReportBean.
		oBaseBean.setResultFlags( nResultFlags );
		oDiagnostics.append( "Setting the result flags on the " +
							 "ReportBean to retrieve stored display " +
							 "properties.\n" );

		// If we are allowing interactivity, then we can restore user state from
		// the request.
		if( bInteractive )
		{
			// State is restored before handleRequest so the user's action applies to the
			// previously saved view rather than a fresh one.
			try
			{
				// Restore any previous selections or report views.
				oBaseBean.restoreStateFromRequest( oAppContext.getRequestKeys() );
				oDiagnostics.append( "Restoring the state of the Report Bean " +
									 "from the HTTP request.\n" );

				// Now attempt to retrieve any user intent from the request.
				oBaseBean.handleRequest( oRequestKeys );
				oDiagnostics.append( "Retrieving the requested user action " +
									 "and modifying the ReportBean accordingly.\n" );
			}
			catch( WebException webError )
			{
				// Mark the request with the error message.
				oServices.setRequestAttribute( "javax.servlet.error.message", webError.toString() );

				// Redirect to the error page.
				return oMapping.findForward( "error" );
			}
		}

		// Save the ReportBean as a request object, using the name from the
		// JavaBean as the object name.  This will allow the included page to
		// locate the ReportBean using the same name.
		oServices.setRequestAttribute( oBaseBean.getName(), oBaseBean );

		// Forward to the success page.
		return oMapping.findForward( "success" );
	}
}
