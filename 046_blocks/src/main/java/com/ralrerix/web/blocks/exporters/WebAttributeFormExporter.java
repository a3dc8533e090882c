/*
 * Exports a WebAttributeForm into an "AttributeForm" Block, adding its base data type, a
 * canonical-form flag and, for browse forms, a browse-form flag. It reads the owning WebAttribute
 * from the context entry "webAttribute". WebAttributeExporter stores that entry before it exports
 * its forms list, so this exporter expects to run inside an attribute export.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;

/**
 *	This is the BlockExporter class for the WebAttributeForm objects 
 */
class WebAttributeFormExporter extends WebObjectInfoExporter {

	static final String BLP_ATTRIBUTEFORM_BROWSE_FORM = "ibf";
	private static final String BLP_ATTRIBUTEFORM_CANONICAL_FORM = "icf";
	private static final String BLP_ATTRIBUTEFORM_DATATYPE = "dtp";

	/**
	 * Key under which the owning attribute is stored in the ExporterContext; it must match the
	 * name WebAttributeExporter passes to addOtherObject.
	 */
	public static final String OTHEROBJ_WEB_ATTRIBUTE = "webAttribute";

	WebAttributeFormExporter() {
		super("AttributeForm");
	}

	// ********************************************************
	// Class methods (overridden or added)					
	// ********************************************************

	protected void assignProperties(ExporterContext context, Object sourceObject) throws Exception {
		super.assignProperties(context, sourceObject);
		WebAttributeForm webAttrForm = (WebAttributeForm) sourceObject;
		WebAttribute browseAttribute = (WebAttribute) context.getOtherObject(OTHEROBJ_WEB_ATTRIBUTE);
		
		assignScalar(context, BLP_ATTRIBUTEFORM_DATATYPE, webAttrForm.getBaseAttributeFormDataType());
		if (    webAttrForm != null
                && browseAttribute.getBrowseForms() != null
                && browseAttribute.getBrowseForms().contains(webAttrForm) ) {
			// The flag is set only when the form is among the attribute's browse forms; otherwise
			// the property keeps whatever value it had and is not set to false.
			assignScalar(context, BLP_ATTRIBUTEFORM_BROWSE_FORM, true);
		}
		// A form with no base attribute form counts as canonical, so the value is true exactly
		// when hasBaseAttributeForm returns false.
		assignScalar(context, BLP_ATTRIBUTEFORM_CANONICAL_FORM, !webAttrForm.hasBaseAttributeForm());
	}

} // end class WebAttributeFormExporter
