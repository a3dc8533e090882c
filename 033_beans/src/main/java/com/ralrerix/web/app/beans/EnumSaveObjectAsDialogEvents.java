/*
 * Five consecutive int argument identifiers, 88001 to 88005, for a save-as dialog event's folder,
 * object id, type, name and description.
 */
package com.ralrerix.web.app.beans;

public interface EnumSaveObjectAsDialogEvents {
	public static final int SaveAsEventArgumentFolderId = 88001;
	public static final int SaveAsEventArgumentObjectId = 88002;
	public static final int SaveAsEventArgumentObjectType = 88003;
	public static final int SaveAsEventArgumentObjectName = 88004;
	public static final int SaveAsEventArgumentObjectDescription = 88005;
}
