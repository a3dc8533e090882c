/*
 * Frame element event codes sit in the 41000 range, on top of the inherited page events.
 */
package com.ralrerix.web.app.beans;

public interface EnumFrameEvents extends EnumPageEvents
{
	public static final int WebEventOpenFrameElement   = 41001;
	public static final int WebEventCloseFrameElement  = 41002;
	public static final int WebEventBrowseParentFolder = 41003;
	/**
	 * The element-name argument reuses 41001, the open event's value.
	 */
	public static final int WebEventArgumentElementName= WebEventOpenFrameElement;
}
