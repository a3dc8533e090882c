/*
 * Int codes for kinds of document unit, covering sections, containers, nodes and leaf items such
 * as fields, shapes and controls, plus an array of the types that take formatting.
 */
package com.ralrerix.web.objects.rw;

public interface EnumRWUnitTypes
{
	/**
	 * The codes are not contiguous: 10 and 12 are skipped, 15 to 49 are unused, and minus one is
	 * reserved.
	 */
	public static final int
        	RWUNIT_RESERVED = -1, 

        	RWUNIT_GROUPBY = 1,
        	RWUNIT_HEADER = 2,
        	RWUNIT_FOOTER = 3,
        	RWUNIT_SUBSECTION = 4,
        	RWUNIT_DETAILS = 5,
        	RWUNIT_PAGE_HEADER = 6,
        	RWUNIT_PAGE_FOOTER = 7,
        	RWUNIT_PANEL_STACK = 8,
        	RWUNIT_PANEL = 9,
        
        	RWUNIT_UNIT_CONDITION = 11,
        	RWUNIT_STITCH_SECTION = 13,
        	RWUNIT_INFO_WINDOW_PARENT_SECTION = 14,

        	RWUNIT_NODE = 50;
        	
        	/**
        	 * This alias has the same value as RWUNIT_NODE, 50, so a comparison against either
        	 * name matches.
        	 */
        	@Deprecated
        	public static final int RWUNIT_ELEMENT = RWUNIT_NODE;

	/**
	 * Node-level codes are 50 to 52, leaf items are 100 to 113, and titles are 200 and 208; the
	 * declaration order differs from value order, since TITLE at 200 comes before SHAPE at 101.
	 */
	public static final int
        	RWUNIT_FIELDGROUP = 51, 
        	RWUNIT_GRIDGRAPH = 52, 

        	RWUNIT_FIELD = 100,
        	RWUNIT_TITLE = 200,
        	RWUNIT_SHAPE = 101,
        	RWUNIT_IMAGE = 102,
        	RWUNIT_LINE = 105,
        	RWUNIT_TEXT = 106, 
        	RWUNIT_HTML = 107, 
        	RWUNIT_PANEL_STACK_TITLE = 208, 
        	RWUNIT_CONTROL = 111,
        	RWUNIT_SHAPE_ROUND = 112, 
        	RWUNIT_WIDGET = 113;

	/**
	 * Holds ten unit types in non-numeric order (101, 102, 106, 105, 4, 52, ...), so a membership
	 * check has to scan the whole array instead of binary-searching it.
	 */
	public static final int[] FORMATTED_UNIT_TYPES =
        {
        	RWUNIT_SHAPE, RWUNIT_IMAGE, RWUNIT_TEXT, RWUNIT_LINE, RWUNIT_SUBSECTION, RWUNIT_GRIDGRAPH, RWUNIT_CONTROL, RWUNIT_PANEL_STACK, RWUNIT_PANEL, RWUNIT_HTML
        };	
}
