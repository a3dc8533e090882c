package com.ralrerix.web.app.transforms;

/**
 * Declaration of JSON attributes.
 */
public interface EnumJSONAttributes
{
	/**
	 * Top-level keys of the JSON reply; the client looks them up by these exact strings.
	 */
	String ATTR_ID = "id";
	String ATTR_CONTENT = "content";
	String ATTR_COMPONENTS = "components";

	// error message box
    String ATTR_ERRBOX = "errBox";
    
    // flag to indicate whether this JSON is a partial update.
    String ATTR_PARTIAL = "partialUpdate";

	/**
	 * Same string as the HTML dialog attribute, so both outputs use one key for the dialog.
	 */
	String ATTR_DIALOG = "dialog";
	
	// dynamic css file included in the output json.
	String ATTR_CSS = "css";

	// user session life cycle id
	String ATTR_SLID = "slid";
    
    // flag to indicate if flash is visible in the page.
    String ATTR_ISFLASHVIS = "isFlashVis";
}
