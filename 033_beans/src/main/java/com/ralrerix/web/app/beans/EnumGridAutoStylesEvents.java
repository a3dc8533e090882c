package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the http event keys and their
 * respective event arguments for the 
 * <code>GridAutoStylesBean</code>. It 
 * inherits the following event keys that define general events used while 
 * viewing the style templates:
 * 
 * <li> <code>EnumPageEvents</code>
 * 
 * <li> Events have constants and use the form <code> WebEventXXX </code>
 * <li> Arguments have constants and use the form <code> WebEventArgumentXXX </code>
 *
 */
public interface EnumGridAutoStylesEvents extends EnumPageEvents 
{
	/** This event processes the request and returns a template with the desired *  built-in style reapplied. */ 
	public static final int WebEventGridAutoStylesProcess  		    = 13001;

	/** This value stores the unique identifier of the built-in style to apply. */
	public static final int WebEventArgumentChangeStyleId 			= WebEventGridAutoStylesProcess;

	/** * This value stores the key of the currently active view, so to link * the request to the proper view when analyzing and responding * to the request back. */
	public static final int WebEventArgumentActiveViewKey		 	= 13002;
}
