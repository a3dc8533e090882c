package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events of the ribbon.
 * Event ids start from 120001; argument ids are numbered apart from the event ids.
 */
public interface EnumRibbonEvents extends EnumPageEvents {

	/**
	 * Forwards the events named in the arguments to a component.
	 */
	public static final int WebEventRibbonGeneric = 120001;
	public static final int WebEventRibbonUpdateSelectedRibbon = 120002;
	public static final int WebEventRibbonUpdateSelectedRWRibbon = 120003;

	public static final int WebEventArgumentRibbonComponentID = 120002;
	/**
	 * Event ids separated with pipes.
	 */
	public static final int WebEventArgumentRibbonEventIDs = 120003;
	public static final int WebEventArgumentRibbonArguments = 120004;
	public static final int WebEventArgumentRibbonKey = 120005;
}
