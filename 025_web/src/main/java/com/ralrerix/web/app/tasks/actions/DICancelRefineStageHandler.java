/*
 * Applies a report-manipulation delta to an existing report instance, found by saved session
 * state, and returns the message ID of the resulting instance. process sets fixed execution and
 * result flags on the instance's manipulator, builds the delta with getEditSourceTableDeltaXML and
 * applies it. The delta always holds one manipulation for the table binding and gains a second
 * only when a query is supplied.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerInternalException;

public class DICancelRefineStageHandler
{
	
	public static String process(WebObjectsFactory factory, String sessionState, String apTableBindingId, String qry, String dbrId) 
	throws HandlerException
	{
		WebReportSource webReportSource = factory.getReportSource();
		WebReportManipulation webReportManipulation = null;
		String messId = null;
		try
		{
			WebReportInstance instance = webReportSource.getInstance(sessionState);
			webReportManipulation = instance.getReportManipulator();
			// Both flag values are set on the manipulator before applyChanges so that the apply
			// call runs with them.
			int executionFlags = 17301504;
			int resultFlags = 1234833824;
			webReportManipulation.setExecutionFlags(executionFlags);
			webReportManipulation.setResultFlags(resultFlags);			
			String deltaXML = getEditSourceTableDeltaXML(apTableBindingId,qry, dbrId);
			WebReportInstance newInstance = webReportManipulation.applyChanges(deltaXML);
			messId = newInstance.getMessageID();
		}
		catch (WebObjectsException wobjEx)
		{
			// Object-layer failures are wrapped as internal handler errors, while validation
			// failures below become plain handler errors.
			throw new HandlerInternalException(wobjEx);
		}
		catch (WebReportValidationException valEx)
		{
			throw new HandlerException(valEx);
		}
		return messId;
	}

	public static String getEditSourceTableDeltaXML(String apTableBindingId,String qry, String dbrId)
	{
		XMLBuilder builder = new XMLBuilder();
		
		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addChild("report_manipulations");
		
		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 147);
		builder.addChild("rimp");
		builder.addAttribute("tbid", apTableBindingId);
		builder.closeElement();
		builder.closeElement();	
		
		// With a null or empty query only the first manipulation is emitted. Otherwise a second
		// one targets the same table binding and carries dbrId with sheet index 0 in its url
		// element.
		if(!StringUtils.isEmpty(qry))
		{
			builder.addChild("report_manipulation");
			builder.addValueTag("report_manipulation_method", 118);
			builder.addChild("idc");
			builder.addAttribute("fg", 16);
			builder.addAttribute("tbid", apTableBindingId);
			builder.addChild("url");
			builder.addValueTag("dbrid", dbrId);			  		
			builder.addValueTag("sheet_index", 0);
			builder.closeElement(); //url
			builder.closeElement(); //idc
			builder.closeElement(); //report_manipulation
		}

		builder.addValueTag("accept_sql_manipulation", 1);
		// accept_sql_manipulation sits inside report_manipulations after the manipulation
		// elements, and closeAll then closes report_manipulations, vpr and vss.
		builder.closeAll();
		return builder.toString();
	}
}
