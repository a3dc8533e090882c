package com.ralrerix.web.objects;

/**
 * The EnumWebScheduleSort interface contains the sort types applied to schedule information.
 * <br>
 * Supported values include:<br>
 * <br>
 * <em>WebScheduleSortReserved</em>: Reserved value.<br>
 * <em>WebScheduleSortDefault</em>: Value to indicate default ordering.<br>
 * <em>WebScheduleSortTriggerNameAsc</em>: Ascending order by trigger name.<br>
 * <em>WebScheduleSortTriggerNameDesc</em>: Descending order by trigger name.<br>
 * <em>WebScheduleSortTargetNameAsc</em>: Ascending order by target name.<br>
 * <em>WebScheduleSortTargetNameDesc</em>: Descending order by target name.<br>
 * <em>WebScheduleSortPersonalizationAsc</em>: Ascending order by personalization.<br>
 * <em>WebScheduleSortPersonalizationDesc</em>: Descending order by personalization.<br>
 * 
 */
public interface EnumWebScheduleSort
{
	/**
	 * Reserved value (0x00).
	 */
	public static final int WebScheduleSortReserved = 0x00;
	
	/**
	 * Value indicating default (0x01).
	 */
	public static final int WebScheduleSortDefault = 0x01;

	/**
	 * Ascending order by trigger name (0x02).
	 */
	public static final int WebScheduleSortTriggerNameAsc = 0x02;

	/**
	 * Descending order by trigger name (0x03).
	 */
	public static final int WebScheduleSortTriggerNameDesc = 0x03;

	/**
	 * Ascending order by target name (0x04).
	 */
	public static final int WebScheduleSortTargetNameAsc = 0x04;
	
	/**
	 * Descending order by target name (0x05).
	 */
	public static final int WebScheduleSortTargetNameDesc = 0x05;
	
	/**
	 * Ascending order by personalized for users (0x06).
	 */
	public static final int WebScheduleSortPersonalizationAsc = 0x06;
	
	/**
	 * Descending order by personalized for users (0x07).
	 */
	public static final int WebScheduleSortPersonalizationDesc = 0x07;

}
