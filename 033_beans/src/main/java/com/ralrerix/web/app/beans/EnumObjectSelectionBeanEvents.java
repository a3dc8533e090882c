package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events of the prompt object selection bean.
 * Event ids start from 94001; argument ids are numbered apart from the event ids.
 */
public interface EnumObjectSelectionBeanEvents extends EnumPageEvents {

	public static final int WebEventObjectSelectionUpdateSelections = 94001;
	public static final int WebEventObjectSelectionCancel = 94002;
	public static final int WebEventObjectSelectionAddSelections = 94003;
	public static final int WebEventObjectSelectionRemoveSelections = 94004;

	/**
	 * The selected objects sent by the client.
	 */
	public static final int WebEventArgumentObjectSelectionData = 94001;
	/**
	 * "1" to accept the changes when the selector closes.
	 */
	public static final int WebEventArgumentObjectSelectionAccept = 94002;
}
