/*
 * Declares the document insert menu entries as constants in a fixed declaration order.
 */
package com.ralrerix.web.app.transforms;

enum DocumentInsertMenu
{
    TEXT, IMAGE, LINE, SHAPE, REPORT, GRID, GRAPH, PANELSTACK, FILTERPANELSTACK, HTMLCONTAINER, SELECTOR,WIDGET, SEPARATOR1, AUTOTEXT, SEPARATOR2, SECTIONABOVE, SECTIONBELOW, SEPARATOR3, NEWLAYOUT;

}
