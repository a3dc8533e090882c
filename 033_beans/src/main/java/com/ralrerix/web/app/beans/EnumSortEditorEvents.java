/*
 * Declares two sort editor event IDs, nine argument IDs, a parameter separator and integer sort
 * order codes; implementers also inherit the constants of EnumPageEvents.
 */
package com.ralrerix.web.app.beans;

public interface EnumSortEditorEvents extends EnumPageEvents
{
	public static final int WebEventSortEditorProcess = 24001;
	public static final int WebEventSwitchEditorTab = 24002;
	
	/**
	 * Argument IDs restart at 24001, so WebEventArgumentSortKey equals the event
	 * WebEventSortEditorProcess; the number's role depends on its set.
	 */
	public static final int WebEventArgumentSortKey = 24001;
	public static final int WebEventArgumentSortOrder = 24002;
	public static final int WebEventArgumentSortSubtotalPostion = 24003;
	public static final int WebEventArgumentActiveKey = 24004;
	public static final int WebEventArgumentGroupBySortKey = 24005;
	public static final int WebEventArgumentGroupBySortCount = 24006;
	public static final int WebEventArgumentGroupBySortOrder = 24007;
	public static final int WebEventArgumentCurrentTab = 24008;
	public static final int WebEventArgumentRespectParent= 24009;

	public static final String SORT_PARAM_SEPARATOR = ";";
	
	public static final int SORT_ORDER_ASCENDING = 1;
	public static final int SORT_ORDER_DESCENDING = 0;
}
