/*
 * Builds a report-manipulation delta that sets a cube mapping on a source table, applies it to the
 * report instance found by reportId, and returns the message ID of the result. Both public
 * overloads go through the same path, and the shorter one passes no tp value. The private builder
 * produces the XML that applyChanges receives. WebObjectsException and
 * WebReportValidationException are rethrown as HandlerException.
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

/**
 * Handler to call RM Change-Mapping for EMMA Cube source table.
 */
public class DIChangeMappingEMMASourceTableHandler  {
	
	public static String process(final WebObjectsFactory factory, final String tableId, final String cubeMapXml,
			final String crb, final String reportId) throws HandlerException {
		// Passing null for tp means the delta carries no tp attribute.
		return process(factory, tableId, cubeMapXml, crb, reportId, null);
	}
	
	public static String process(final WebObjectsFactory factory, final String tableId, final String cubeMapXml,
			final String crb, final String reportId, String tp) throws HandlerException {
		// Get report's source object
		WebReportSource reportSource = factory.getReportSource();
		// Use getInstance method on report source to get report object
		WebReportInstance webReportInstance = null;

		WebReportManipulation reportManipulation = null;
		try {
			// A reportId that the report source cannot resolve surfaces as WebObjectsException and
			// becomes a HandlerException.
			webReportInstance = reportSource.getInstance(reportId);
			reportManipulation = webReportInstance.getReportManipulator();
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);
			String deltaXml = getChangeMappingDeltaXML(tableId, cubeMapXml,
					crb, tp);

			// The delta is built only after both flag values are set on the manipulator.
			return reportManipulation.applyChanges(deltaXml).getMessageID();
		} catch (WebObjectsException e) {
			throw new HandlerException(e);
		} catch (WebReportValidationException e) {
			throw new HandlerException(e);
		}
	}

	private static String getChangeMappingDeltaXML(String tableId,
			String cubeMapXml, String crb, String tp) {
		
		XMLBuilder delta = new XMLBuilder();
		delta.addChild("vss"); //$NON-NLS-1$
		delta.addChild("vpr"); //$NON-NLS-1$
		delta.addChild("report_manipulations"); //$NON-NLS-1$
		delta.addChild("report_manipulation"); //$NON-NLS-1$
		// Nesting so far is vss > vpr > report_manipulations > report_manipulation, with the
		// method value tag inside report_manipulation.
		delta.addValueTag("report_manipulation_method", 119); //$NON-NLS-1$
		delta.addChild("set_cube_mapping"); //$NON-NLS-1$
		delta.addAttribute("tbid", tableId); //$NON-NLS-1$
		// The optional attributes are added while set_cube_mapping is the open element and before
		// cube_map is opened. A null or empty tp or crb leaves its attribute out.
		if(tp != null && StringUtils.isNotEmpty(tp))		
			delta.addAttribute("tp", tp); //$NON-NLS-1$
		if(crb != null && StringUtils.isNotEmpty(crb))
		delta.addAttribute("crb", crb); //$NON-NLS-1$
		delta.addChild("cube_map"); //$NON-NLS-1$
		// The mapping text goes in as raw XML, so the caller must pass well-formed markup.
		delta.addRawXML(cubeMapXml);
		// The three closes end cube_map, set_cube_mapping and report_manipulation, in that order,
		// so accept_sql_manipulation lands as a sibling inside report_manipulations.
		delta.closeElement();
		delta.closeElement();
		delta.closeElement();
		delta.addValueTag("accept_sql_manipulation",1);
		// closeAll ends report_manipulations, vpr and vss before the builder is serialized.
		delta.closeAll();
		return delta.toString();
	}
}
