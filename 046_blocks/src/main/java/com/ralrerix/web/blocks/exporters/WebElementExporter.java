package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebElement;

/**
 *	This is the BlockExporter class for the WebElement objects 
 */
class WebElementExporter extends BlockExporterBase {
	WebElementExporter() {
		super("Element");
	}

	// ********************************************************
	// Class methods (overridden or added)					
	// ********************************************************
	protected void assignProperties(ExporterContext context, Object sourceObject) throws Exception {
		WebElement webElement = (WebElement) sourceObject;		
		// The short names "v", "n" and "t" must match the property names defined for the "Element"
		// Block, or getProperty finds nothing.
		assignScalar(context, "v", webElement.getElementID());
		assignScalar(context, "n", webElement.getDisplayName());
		assignScalar(context, "t", webElement.getElementType());		
	}
	
} // end class WebElementExporter
