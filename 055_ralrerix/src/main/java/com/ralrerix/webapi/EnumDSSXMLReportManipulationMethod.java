/*
 * Fixed integer codes, one for each kind of report change, numbered 1 through 50 with no gaps or
 * repeats. Because they are interface fields, they are implicitly public static final compile-time
 * constants. Java copies such values into each class that reads them, so renumbering a code means
 * rebuilding every one of those classes.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLReportManipulationMethod
{
	/**
	 * These are consecutive codes, not bit flags. OR-ing two of them gives another code: AddUnit 1
	 * | AddMetric 2 = 3, which is RemoveUnit. So a value stands for one operation only.
	 */
	public final static int DssXmlReportManipulationAddUnit = 1;
	public final static int DssXmlReportManipulationAddMetric = 2;
	public final static int DssXmlReportManipulationRemoveUnit = 3;
	public final static int DssXmlReportManipulationRemoveBaseUnit = 4;
	public final static int DssXmlReportManipulationSetFilter = 5;
	public final static int DssXmlReportManipulationSetBaseFilter = 6;
	public final static int DssXmlReportManipulationPivotUnit = 7;
	public final static int DssXmlReportManipulationClearTemplate = 8;
	public final static int DssXmlReportManipulationPageBy = 9;
	public final static int DssXmlReportManipulationFormatAxis = 10;
	public final static int DssXmlReportManipulationFormatUnit = 11;
	public final static int DssXmlReportManipulationAxisSubtotals = 12;
	public final static int DssXmlReportManipulationAxisSubtotalsObject = 13;
	public final static int DssXmlReportManipulationUnitSubtotals = 14;
	public final static int DssXmlReportManipulationUnitSubtotalsObject = 15;
	public final static int DssXmlReportManipulationRemoveSubtotals = 16;
	/**
	 * Codes 17 to 19 all deal with derived metrics. Each number is written out literally, so
	 * inserting a constant here does not shift the ones below it.
	 */
	public final static int DssXmlReportManipulationAddDerivedMetric = 17;
	public final static int DssXmlReportManipulationUpdateDerivedMetric = 18;
	public final static int DssXmlReportManipulationConvertIntoDerivedMetric = 19;
	public final static int DssXmlReportManipulationClearUnit = 20;
	/**
	 * Locking and unlocking are two separate codes, 21 and 22, rather than one code that carries
	 * an on/off value.
	 */
	public final static int DssXmlReportManipulationLockUnit = 21;
	public final static int DssXmlReportManipulationUnlockUnit = 22;
	public final static int DssXmlReportManipulationAddPercentToTotalMetric = 23;
	public final static int DssXmlReportManipulationAddRankMetric = 24;
	public final static int DssXmlReportManipulationAddTransformationMetric = 25;
	public final static int DssXmlReportManipulationSort = 26;
	public final static int DssXmlReportManipulationRemoveSort = 27;
	public final static int DssXmlReportManipulationChangeUnitDisplayName = 28;
	public final static int DssXmlReportManipulationSetGraphProperties = 29;
	public final static int DssXmlReportManipulationShowSubtotals = 30;
	/**
	 * Show and hide alternate from 30 to 35: the even codes 30, 32 and 34 show, and the odd codes
	 * 31, 33 and 35 hide.
	 */
	public final static int DssXmlReportManipulationHideSubtotals = 31;
	public final static int DssXmlReportManipulationShowBanding = 32;
	public final static int DssXmlReportManipulationHideBanding = 33;
	public final static int DssXmlReportManipulationShowThresholds = 34;
	public final static int DssXmlReportManipulationHideThresholds = 35;
	public final static int DssXmlReportManipulationApplyStyle = 36;
	public final static int DssXmlReportManipulationApplyStyleObject = 37;
	public final static int DssXmlReportManipulationPutProperties = 38;
	public final static int DssXmlReportManipulationEditBaseFilter = 39;
	public final static int DssXmlReportManipulationEditFilter = 40;
	/**
	 * Codes 41 to 44 set a width for different targets, and 45 clears widths.
	 */
	public final static int DssXmlReportManipulationSetWidthColumnScenario = 41;
	public final static int DssXmlReportManipulationSetWidthRowScenario = 42;
	public final static int DssXmlReportManipulationSetWidthHeader = 43;
	public final static int DssXmlReportManipulationSetWidthMetric = 44;
	public final static int DssXmlReportManipulationSetWidthClear = 45;
	public final static int DssXmlReportManipulationAddForm = 46;
	public final static int DssXmlReportManipulationAddBaseForm = 47;
	public final static int DssXmlReportManipulationRemoveForm = 48;
	public final static int DssXmlReportManipulationRemoveBaseForm = 49;
	/**
	 * 50 is the highest code. Any other int, including 0 or a negative value, matches no constant
	 * in this interface.
	 */
	public final static int DssXmlReportManipulationResetForms = 50;
}
