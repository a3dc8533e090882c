package com.ralrerix.web.objects;

/**
 * 
 * The EnumWebFormatType interface contains the types of formats.
 * <br>
 * Supported values are:<br>
 * <br>
 * WebFormatTypeHeader: Indicates that this is a header format.<br>
 * WebFormatTypeGrid: Indicates that this is a grid format.<br>
 * WebFormatTypeSubtotalHeader: Indicates that this is a subtotal header format.<br>
 * WebFormatTypeSubtotalGrid: Indicates that this is a subtotal grid format.
 * 
 */

public interface EnumWebFormatType
{
	/**
	 * Constant value 1 to identify this format as Header format.
	 */
	public static final int WebFormatTypeHeader = 1;
	
	/**
	 * Constant value 2 to identify this format as Grid format.
	 */
	public static final int WebFormatTypeGrid = 2;
	
	/**
	 * Constant value 3 to identify this format as subtotal header format.
	 */
	public static final int WebFormatTypeSubtotalHeader = 3;
	
	/**
	 * Constant value 4 to identify this format as subtotal grid format.
	 */
	public static final int WebFormatTypeSubtotalGrid = 4;
}
