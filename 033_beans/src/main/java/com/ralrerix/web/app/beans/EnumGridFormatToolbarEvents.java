package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the http event keys and their
 * respective event arguments for the <code>GridFormatToolbarBean</code>. It 
 * inherits the following event keys that define general events used while 
 * formatting a Grid view:
 *
 * <li> <code>EnumGridFormatEvents</code>
 * 
 * The GridFormatToolbarBean handles the following http request 
 * sent back to redirector:</br></br>
 * 
 * <li> Events have constants and use the form <code> WebEventXXX </code>
 * <li> Arguments have constants and use the form <code> WebEventArgumentXXX </code>
 * 
 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
 */
public interface EnumGridFormatToolbarEvents extends EnumGridFormatEvents 
{
	/**
	 * The left-align argument shares 33001 with the processing event. Alignment, percentage and
	 * decimal arguments continue from 33002 to 33006, so those numbers are in use.
	 */
	public static final int WebEventProcessToolbarFormattingRequest = 33001; 
	
	public static final int WebEventArgumentToolbarAlignLeft 		= 33001;			
	public static final int WebEventArgumentToolbarAlignCenter		= 33002;			
	public static final int WebEventArgumentToolbarAlignRight		= 33003;
	
	public static final int WebEventArgumentNumberPercentageSymbol	= 33004;
    public static final int WebEventArgumentIncreaseDecimalSpaces 	= 33005;
    public static final int WebEventArgumentDecreaseDecimalSpaces 	= 33006;
}
