/*
 * Integer codes for servant targets: 0 unknown, 1 Axis2, 2 NET.
 */
package com.ralrerix.web.servant;

public interface EnumServantTarget
{
	public static final int Unknown = 0;
	public static final int Axis2 = 1;
	public static final int Net = 2;

}
