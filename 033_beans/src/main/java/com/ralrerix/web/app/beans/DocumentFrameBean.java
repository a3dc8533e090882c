/*
 * Declares the document frame contract: string ids naming the frame's child regions, plus
 * accessors for the document bean, the schedule, subscription and send-now editors, and the
 * prompts container that supply those regions.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.DocumentBean;

public interface DocumentFrameBean extends FrameBean {
	/* Component type constants for document IFrame */
	public static final String COMPONENT_MENUS = "document_menus";
	public static final String COMPONENT_DATA = "document_data";
	public static final String COMPONENT_PATH = "document_path";
	public static final String COMPONENT_EDITOR = "document_editor";
	public static final String COMPONENT_EDITOR_MESSAGE = "document_message";

	/**
	 * Returns <code>DocumentBean</code>object.
	 * 
	 * @return documentBean
	 */
	public DocumentBean getDocumentBean();

	public SubscriptionEditorBean getSchedulesEditorBean();

	public SubscriptionEditorBean getSubscriptionsEditorBean();

	public SubscriptionEditorBean getSendNowEditorBean();

	public PromptsContainerBean getPromptsContainerBean();
}
