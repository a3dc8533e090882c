package com.ralrerix.web.objects;

/**
 * 
 * The EnumWebElementSourceType interface contains the types of element sources.
 * <br>
 * Supported values are:<br>
 * <br>
 * WebElementSourceProject: Indicates that the element source is the project.<br>
 * WebElementSourceWorkingSet: Indicates that the element source is the working set.
 * 
 */

public interface EnumWebElementSourceType
{
	/**
	 * Constant value 1 to identify type as project.
	 */
	public static final int WebElementSourceProject = 1;
	
	/**
	 * Constant value 2 to identify type as working set.
	 */
	public static final int WebElementSourceWorkingSet = 2;
}
