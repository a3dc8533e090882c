/*
 * Integer codes for the kinds of units in a document definition, such as sections, panels, fields,
 * shapes and controls, plus the array of codes whose units carry formatting information.
 */
package com.ralrerix.web.objects.rw;

public interface EnumRWUnitTypes {

	public static final int RWUNIT_GROUPBY = 1;
	public static final int RWUNIT_HEADER = 2;
	public static final int RWUNIT_FOOTER = 3;

	public static final int RWUNIT_SUBSECTION = 4;
	public static final int RWUNIT_DETAILS = 5;
	public static final int RWUNIT_PAGE_HEADER = 6;
	public static final int RWUNIT_PAGE_FOOTER = 7;
	public static final int RWUNIT_PANEL_STACK = 8;
	public static final int RWUNIT_PANEL = 9;

	/**
	 * Because RWUNIT_ELEMENT shares the value 50, a switch on unit types can hold only one case
	 * label for both names.
	 */
	public static final int RWUNIT_NODE = 50;

	public static final int RWUNIT_ELEMENT = 50; // same value as RWUNIT_NODE

	public static final int RWUNIT_FIELDGROUP = 51;

	public static final int RWUNIT_GRIDGRAPH = 52;

	public static final int RWUNIT_FIELD = 100;

	public static final int RWUNIT_TITLE = 200;

	public static final int RWUNIT_SHAPE = 101;

	public static final int RWUNIT_IMAGE = 102;

	public static final int RWUNIT_LINE = 105;

	public static final int RWUNIT_TEXT = 106;

	public static final int RWUNIT_HTML = 107;

	public static final int RWUNIT_PANEL_STACK_TITLE = 208;
	
	public static final int RWUNIT_CONTROL = 111;

	public static final int RWUNIT_SHAPE_ROUND = 112;
	
	/**
	 * RWUNIT_WIDGET is not in FORMATTED_UNIT_TYPES below, and neither are RWUNIT_FIELD and
	 * RWUNIT_SHAPE_ROUND, so a lookup in that array treats these units as having no formatting.
	 */
	public static final int RWUNIT_WIDGET = 113;

	
	/**
	 * The unit types that can contain formatting information.
	 */

	public static final int[] FORMATTED_UNIT_TYPES = new int[] {RWUNIT_SHAPE,RWUNIT_IMAGE,RWUNIT_TEXT,RWUNIT_LINE,RWUNIT_SUBSECTION,RWUNIT_GRIDGRAPH,RWUNIT_CONTROL,RWUNIT_PANEL_STACK,RWUNIT_PANEL,RWUNIT_HTML};

}
