package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the event keys and their
 * respective event arguments for the 
 * <code>FormatTabManagerBean</code>. It inherits the 
 * following event keys that define general events used while viewing the 
 * Format Task:
 * 
 * <li> <code>EnumExpressEvents</code>
 * <li> <code>EnumWizardTabManagerBeanEvents</code>
 * <li> <code>EnumTabManagerBeanEvents</code>
 * <li> <code>EnumPageEvents</code>
 * 
 * The FormatTabManagerBean handles requests/events sent back
 * to redirector
 *
 * <li> Events have constants and use the form <code> WebEventXXX </code>
 * <li> Arguments have constants and use the form <code> WebEventArgumentXXX </code>
 * @see com.ralrerix.web.app.beans.FormatTabManagerBean
 */
public interface EnumFormatTabManagerEvents extends 
			EnumTabManagerBeanEvents
{
	/**
	 * The axis-position argument reuses the event's own number, 72001. The other arguments
	 * continue at 72002 and 72003, so those numbers are taken.
	 */
	public static final int WebEventChangeFormattingTarget = 72001;
	public static final int WebEventArgumentAxisPosition = WebEventChangeFormattingTarget;
	public static final int WebEventArgumentLevel = 72002;
	public static final int WebEventArgumentAxis  = 72003;						
}
