package com.ralrerix.webapi;

/**
 * Drill type codes. Each drill request carries exactly one of these values, never a combination.
 */
public interface EnumDSSXMLDrillType {
	public static final int DssXmlDrillToParent    = 1; // specified viewUnitID will be replaced with its parent(s), viewTemplate will not change
	public static final int DssXmlDrillToChild     = 2; // specified viewUnitID will be replaced with its child(ren), viewTemplate will not change
	/**
	 * This applies only when the unit's parents and children are already present on the template.
	 */
	public static final int DssXmlDrillToUnit      = 3; // specified viewUnitID will be added back to the template, providing parent(s) and child(ren) are already there
	public static final int DssXmlDrillToTemplate  = 4; // drilling to this unit is also drilling to (or adding) this new template definition; and the viewTemplate/viewUnitID specified are exactly what we want for the new view target
	public static final int DssXmlDrillToForm      = 5; // don't change the view, but we now want to see this form here
	public static final int DssXmlDrillToDetails   = 6; // add this details level instead of the layer in the viewUnitID
	public static final int DssXmlDrillToMetric    = 7; // don't change the view, but this metric we want to add to the view instead of the one passed in viewUnitID
	/**
	 * Values 8 to 10 describe changes the client makes to its own view template.
	 */
	public static final int DssXmlDrillFixTemplate = 8; // If extension is not supported, the client will remove from the view template the grid units that the server has marked to be replaced.
	public static final int DssXmlDrillRemoveMetric = 9; // Client remove metric in view template 
	public static final int DssXmlDrillRemoveUnit   = 10; // Client remove unit in view template 
	public static final int DssXmlDrillToGraphCoordinates   = 11; // drill business with coordinates value     
    
	/**
	 * Zero is kept out of the real drill types so that an unset value cannot be read as a valid
	 * drill.
	 */
	public static final int DssXmlDrillReserved    = 0;   // used internally only
}
