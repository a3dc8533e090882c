/*
 * Copies the identifying and descriptive fields of a WebObjectInfo into the current block, passing
 * each value to the inherited assignScalar under a short property key. A shortcut input is swapped
 * for its target before any field is read, so the block describes the target and also carries a
 * shortcut flag. Subclasses such as WebPromptExporter call this assignProperties first and then
 * add their own keys.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

class WebObjectInfoExporter extends BlockExporterBase {

	private static final String BLK_WEBOBJECTINFO = "WebObjectInfo";

	private static final String BLP_WEBOBJECTINFO_DSSID = "did";
	private static final String BLP_WEBOBJECTINFO_TYPE = "t";
	private static final String BLP_WEBOBJECTINFO_SUBTYPE = "st";
	private static final String BLP_WEBOBJECTINFO_NAME = "n";
	private static final String BLP_WEBOBJECTINFO_DESCRIPTION = "desc";
	private static final String BLP_WEBOBJECTINFO_ABBREVIATION = "ab";
	private static final String BLP_WEBOBJECTINFO_ICONPATH = "icp";
	private static final String BLP_WEBOBJECTINFO_DATA_SOURCES = "dsrcs";
	private static final String BLP_WEBOBJECTINFO_XML = "xml";
	private static final String BLP_WEBOBJECTINFO_IS_SHORTCUT = "isc";

	WebObjectInfoExporter() {
		this(BLK_WEBOBJECTINFO);
	}

	/**
	 * Lets subclasses supply their own block name; WebPromptExporter passes "Prompt" here instead
	 * of "WebObjectInfo".
	 */
	WebObjectInfoExporter(final String blockName) {
		super(blockName);
	}

	protected void assignProperties(final ExporterContext context, final Object inputObject) throws Exception {
		WebObjectInfo obj = (WebObjectInfo) inputObject;
		// type 18 is a shortcut: export its target instead
		if (obj.getType() == 18) {
			obj = ((WebShortcut) obj).getTarget();
			// The flag is assigned only on this path, so a non-shortcut input never gets an "isc"
			// property from this method.
			assignScalar(context, BLP_WEBOBJECTINFO_IS_SHORTCUT, true);
		}
		assignScalar(context, BLP_WEBOBJECTINFO_DSSID, obj.getID());
		// Read after the swap, so for a shortcut this reports the target's type rather than 18.
		assignScalar(context, BLP_WEBOBJECTINFO_TYPE, obj.getType());
		assignScalar(context, BLP_WEBOBJECTINFO_SUBTYPE, obj.getSubType());
		assignScalar(context, BLP_WEBOBJECTINFO_NAME, obj.getName());
		assignScalar(context, BLP_WEBOBJECTINFO_DESCRIPTION, obj.getDescription());
		assignScalar(context, BLP_WEBOBJECTINFO_ABBREVIATION, obj.getAbbreviation());
		assignScalar(context, BLP_WEBOBJECTINFO_ICONPATH, obj.getIconPath());
		assignScalar(context, BLP_WEBOBJECTINFO_DATA_SOURCES, obj.getDataSources());
		assignScalar(context, BLP_WEBOBJECTINFO_XML, obj.getXML());
	}

}
