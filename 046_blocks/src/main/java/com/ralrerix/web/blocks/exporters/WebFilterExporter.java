package com.ralrerix.web.blocks.exporters;

/**
 *	This is the BlockExporter class for the WebFilter objects 
 */
class WebFilterExporter extends WebObjectInfoExporter {
	
	WebFilterExporter() {
		super("Filter");
	}

	// ********************************************************
	// Class methods (overridden or added)					
	// ********************************************************
	protected void assignProperties(ExporterContext context, Object sourceObject) throws Exception {		
		// Only the common object-info properties are exported; the Block is named "Filter".
		super.assignProperties(context, sourceObject);
	}
	
} // end class WebFilterExporter
