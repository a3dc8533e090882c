package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events related to Thresholds Editor DHTML or FLASH components.
 * Ids are assigned as following:
 * Each event has one event id ; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from 111001
 * 
 * 
 * This interface includes ids assignments for web events related to Thresholds Editor DHTML or FLASH components.
 * Ids are assigned as following:
 * Each event has one event id ; all events of the EnumPageEvents interface supported by default
 * Event arguments has numeric id unique within the interface
 * Report ids started from 111001
 *
 */
public interface EnumThresholdEditorEvents {

	/**
	 * Block 111001 follows bean type AppBeanThresholdEditor = 111. This interface extends nothing,
	 * so only these constants are visible through it.
	 */
	public static final int WebEventAddThreshold = 111001;
	public static final int WebEventRemoveThreshold = 111002;
	public static final int WebEventClearThresholds = 111003;
	public static final int WebEventAddShortcutThreshold = 111004;
	public static final int WebEventEditThreshold = 111005;
	public static final int WebEventCopyThreshold = 111006;
	public static final int WebEventPasteThreshold = 111007;
	public static final int WebEventMoveThreshold = 111008;
	public static final int WebEventAcceptThresholdChanges = 111009;
	public static final int WebEventCancelThresholdChanges = 111010;
	public static final int WebEventAllowToggleThresholds = 111011;
	public static final int WebEventSetEditorThresholdExpression = 111012; 
	/**
	 * Events end at 111013; a new event takes 111014, regardless of argument ids reaching 111018.
	 */
	public static final int WebEventSetThresholdAutoApply = 111013;
	
	
	/**
	 * Argument ids run in their own numbering from 111001 to 111018, overlapping the event ids;
	 * this one is tied by reference to WebEventAddThreshold and moves with it.
	 */
	public static final int WebEventArgumentThresholdId = WebEventAddThreshold;
	public static final int WebEventArgumentFormatProps = 111002;
	public static final int WebEventArgumentReplaceType = 111003;
	public static final int WebEventArgumentReplaceValue = 111004;
	public static final int WebEventArgumentFloorValue = 111005;
	public static final int WebEventArgumentCeilingValue = 111006;
	public static final int WebEventArgumentThresholdType = 111007;
	public static final int WebEventArgumentTargetId = 111008;
	public static final int WebEventArgumentContainerKey = 111009;
	public static final int WebEventArgumentThresholdName = 111010;
	public static final int WebEventArgumentBeforeId = 111011;
	public static final int WebEventArgumentThresholdValue = 111012;
	public static final int WebEventArgumentApplyNow = 111013;
	public static final int WebEventArgumentDestinationContainerKey = 111014;
    public static final int WebEventArgumentEditNewThresholdExpression = 111015;
	public static final int WebEventArgumentScope = 111016;
	public static final int WebEventArgumentThresholdsAutoApplyValue = 111017;
	/**
	 * The next argument id is 111019.
	 */
	public static final int WebEventArgumentIsForQuickThreshold = 111018;
}
