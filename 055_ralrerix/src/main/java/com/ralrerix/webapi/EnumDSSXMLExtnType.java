package com.ralrerix.webapi;

/**
 * Codes for how a heading element relates to the detail group before it. A heading carries one of
 * these values, not a bit combination.
 */
public interface EnumDSSXMLExtnType {
	/**
	 * When an xProduct and a break happen at the same point, the xProduct goes in the break's
	 * header and takes precedence over the split identifiers the break would otherwise produce.
	 */
	public static final int DssXmlExtnTypeXProduct = 1; // heading element applies to multiple elements of preceding detail group (corresponds to special doubling action, or entry level filter least significant subgroup)
														// in normal repeating config, also applies to at curlyGroupNest = 0
														// when both an xProduct and a break occur at the same moment, the xProduct is expressed in the same header as the break, and
														// takes precedence over split identifiers that break would normally result in
														
	
	public static final int DssXmlExtnTypeBreak    = 2; // heading element applies to only a single element of preceding detail group  (corresponds to outline repeating level/free sorts/entry level filter non-subgroup substructure)                                                    
														
	
	/**
	 * Unlike a break, this type implies drilling to a lower summary level. Moving to the next
	 * detail level needs a reposition.
	 */
	public static final int DssXmlExtnTypeFact     = 3; // heading element applies to only a single element of preceding detail group, and is implicitly drillable to a lower summarization level (which has a quantitative fact - going to
														// the next detail level requires a reposition to the level below)                                                    
														
	
	public static final int DssXmlExtnTypeAttribute = 4; // heading element applies to only a single element of preceding detail group, and is implicitly drillable to a lower summarization level (which has an attribute on this fact that can be drilled to or controlled
														// by that element - going to the next detail level is reversible back to the previous level
	
	
	public static final int DssXmlExtnTypeTable   = 5; // a leaf incident is present at this location on the window-row boundary associated with the start of this heading element
	// DrillTarget must be present for this heading element - represents what factTableID or IntermDefn to switch to within factTable list, along with tableID of table above that has unit level of this table as a column)
	
	public static final int DssXmlExtnTypeDegradYes   = 6; // if set, means that this element is the parent of degradable intermediate nodes
	/**
	 * Values 6 and 7 are opposite states of the same property.
	 */
	public static final int DssXmlExtnTypeDegradNo    = 7; // if set, means that this element is the parent of non-degradable intermediate nodes
	
	}
