package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the event keys for the
 * Frame Editor.</br>
 * <p>
 * This is a superset of the variables defined in 
 * <code>EnumPageEvents</code>
 * </p>
 */
public interface EnumFrameEditorEvents extends EnumPageEvents
{
	/**
	 * Subinterfaces inherit these event codes, so a derived interface must not reuse 17001 to
	 * 17005 for its own events.
	 */
	public static final int WebEventOpen    = 17001;
	public static final int WebEventClose   = 17002;
	public static final int WebEventApply   = 17003;
	public static final int WebEventOk      = 17004;
	public static final int WebEventCancel  = 17005;
}
