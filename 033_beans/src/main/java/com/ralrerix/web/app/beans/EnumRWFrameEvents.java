package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events of the document frame in design.
 * Event ids start from 55001; argument ids are numbered apart from the event ids.
 */
public interface EnumRWFrameEvents extends EnumFrameEvents {

	public static final int WebEventRWFrameChangeDesignMode = 55001;
	public static final int WebEventRWFrameShowRulers = 55002;
	public static final int WebEventRWFrameShowAlignmentGrid = 55003;
	public static final int WebEventRWFrameShowSectionDividers = 55004;
	public static final int WebEventRWFrameSetVisualizationMode = 55005;
	public static final int WebEventRWFrameSetCurrentViewMode = 55006;
	public static final int WebEventRWFrameSetDefaultInsertMode = 55007;
	public static final int WebEventRWFrameSetDefaultDeleteMode = 55008;

	public static final int WebEventArgumentRWFrameDisplayValue = 55002;
	public static final int WebEventArgumentRWFrameVisualizationMode = 55003;
	public static final int WebEventArgumentRWFrameViewMode = 55004;
	public static final int WebEventArgumentRWFrameInsertMode = 55005;
	public static final int WebEventArgumentRWFrameDeleteMode = 55006;
}
