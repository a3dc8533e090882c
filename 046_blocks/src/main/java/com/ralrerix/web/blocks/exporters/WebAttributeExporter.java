package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElements;

/**
 *	This is the BlockExporter class for WebAttribute objects 
 */
class WebAttributeExporter extends WebObjectInfoExporter {
	
	// Block element names
	private static final String BLK_ATTRIBUTE = "Attribute";
	private static final String BLP_ATTRIBUTE_FORMS = "fms";
	static final String BLP_ATTRIBUTE_ELLIPSIS = "es";
	private static final String BLP_ATTRIBUTE_ILK = "ilk";
		
	WebAttributeExporter() {
		super(BLK_ATTRIBUTE);
	}

	// ********************************************************
	// Class methods (overridden or added)					
	// ********************************************************

	protected void assignProperties(ExporterContext context, Object sourceObject) throws Exception {
		super.assignProperties(context, sourceObject);
		WebAttribute sourceAttribute = (WebAttribute) sourceObject;

		// The lock-type comparison is stored as a Boolean. The lock type is only read when the
		// "ilk" property is exportable, as its dimension attribute is looked up in the project's
		// system dimension.
		if (getBlockProperty(context, BLP_ATTRIBUTE_ILK) != null) {
			assignScalar(context, BLP_ATTRIBUTE_ILK, sourceAttribute.getDimensionAttribute().getLockType() == 2);
		}

		// This must come before assignList of the forms. WebAttributeFormExporter reads the
		// attribute back under this name to flag browse forms.
		context.addOtherObject("webAttribute", sourceAttribute);
		WebAttributeForms fms = sourceAttribute.getBrowseForms();
		if (fms == null) {
			// Browse forms may be absent until the attribute is populated, so populate and read
			// them again.
			sourceAttribute.populate();
			fms = sourceAttribute.getBrowseForms();
		}
		assignList(context, BLP_ATTRIBUTE_FORMS, fms, WebAttributeForms.class);

		// The element source is only queried when the "es" property is exportable and exists on
		// the Block, which avoids fetching all elements otherwise.
		if (getBlockProperty(context, BLP_ATTRIBUTE_ELLIPSIS) != null) {
			WebElements fullElementList = sourceAttribute.getElementSource().getElements();
			assignList(context, BLP_ATTRIBUTE_ELLIPSIS, fullElementList, WebElements.class);
		}
	}
	
} // end class WebAttributeExporter
