package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events of the graph drop zones editor.
 * Event ids start from 121001.
 */
public interface EnumRWGraphDropZoneEditorEvents extends EnumPageEvents {

	public static final int WebEventRWGraphDropZoneEditorSetZoomFactor = 121001;
}
