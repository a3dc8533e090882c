/*
 * Event codes for tree-node expand and select use 93001 and up, and their argument keys start at
 * 93201.
 */
package com.ralrerix.web.app.beans;

public interface EnumFolderFrameBeanEvents
{
	public static final int WebEventTreeNodeExpand = 93001;
	public static final int WebEventTreeNodeSelect = 93002;
	public static final int WebEventArgumentFolderId = 93201;
	public static final int WebEventArgumentCacheInsteadOfExpand = 93202;
}
