/*
 * Int codes for the scope of an export, running from all content to multiple nodes; as interface
 * fields they are implicitly public, static and final.
 */
package com.ralrerix.web.objects.rw;

public interface EnumRWExportModes {
	/**
	 * Minus one stands apart from the zero-based run 0 to 5 that the other modes use.
	 */
	public static final int RW_EXPORT_DEFAULT = -1;
	
	public static final int RW_EXPORT_ALL = 0;
	public static final int RW_EXPORT_CURRENT = 1;
	public static final int RW_EXPORT_CURRENT_WINDOW = 2;
	public static final int RW_EXPORT_CURRENT_LAYOUT = 3;
	public static final int RW_EXPORT_CURRENT_PAGE = 4;
	public static final int RW_EXPORT_MULTI_NODES = 5;
}
