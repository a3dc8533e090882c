package com.ralrerix.web.objects;

/**
 * 
 * The EnumWebMRPFunction interface contains the functions used in constraints (WebMRP objects).
 * <br>
 * Supported values are:<br>
 * <br>
 * WebMRPFunctionReserved: Reserved value<br>
 * WebMRPFunctionTop: Indicates that the function used is customer top.<br>
 * WebMRPFunctionBottom: Indicates that the function used is customer bottom.<br>
 * WebMRPFunctionBetween: Indicates that the function used is customer between.<br>
 * WebMRPFunctionExcludeTop: Indicates that the function used is customer exclude top.<br>
 * WebMRPFunctionExcludeBottom: Indicates that the function used is customer exclude bottom.<br>
 * WebMRPFunctionNotBetween: Indicates that the function used is customer not between.<br>
 * WebMRPFunctionEquals: Indicates that the function used is customer equals.<br>
 * WebMRPFunctionDifferentFrom: Indicates that the function used is customer different from.<br>
 * 
 */

public interface EnumWebMRPFunction
{
	/**
	 * Constant value 0 to identify as reserved.
	 */
	public static final int WebMRPFunctionReserved = 0;
	
	/**
	 * Constant value 1 to identify as customer top.
	 */
	public static final int WebMRPFunctionTop = 1;

	/**
	 * Constant value 2 to identify as customer bottom.
	 */
	public static final int WebMRPFunctionBottom = 2;

	/**
	 * Constant value 3 to identify as customer between.
	 */
	public static final int WebMRPFunctionBetween = 3;
	
	/**
	 * Constant value 4 to identify as customer exclude top.
	 */
	public static final int WebMRPFunctionExcludeTop = 4;
	
	/**
	 * Constant value 5 to identify as customer exclude bottom.
	 */
	public static final int WebMRPFunctionExcludeBottom = 5;
	
	/**
	 * Standard Constant value of 6 
	 *  to identify as customer not between
	 */
	public static final  int  WebMRPFunctionNotBetween = 6;
	
	/**
	 * Standard Constant value of 7 
	 *  to identify as customer equal
	 */ 
	public static final int WebMRPFunctionEquals = 7;	
	
	/**
	 * Constant value of 8
	 * to identify as customer different from
	 */
	public static final int WebMRPFunctionDifferentFrom = 8;

}
