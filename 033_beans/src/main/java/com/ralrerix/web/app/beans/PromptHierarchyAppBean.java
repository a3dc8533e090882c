package com.ralrerix.web.app.beans;

/**
 * Expression prompt over hierarchies. The constants name the expanded TOC level, from 0 for
 * nothing to 3 for a filter.
 */
public interface PromptHierarchyAppBean extends PromptExpressionAppBean  {
	/**
	 * Expanded Hierarchy Level in TOC is Hierarchy.
	 */
	int HIERARCHY_EXPANDED = 1;

	/**
	 * Expanded Hierarchy Level in TOC is Attribute.
	 */
	
	int ATT_EXPANDED = 2;
	/**
	 * Expanded Hierarchy Level in TOC is Filter.
	 */
	int FILTER_EXPANDED = 3;
	/**
	 * Nothing is Expanded in Hierarchy in TOC.
	 */
	
	int NOTHING_EXPANDED = 0;

	/**
	 * Returns Id of Hierarchy which is expanded.
	 * @return Id of Hierarchy
	 */
	String getSingleHierarchyID();

	/**
	 * Returns the expanded level.
	 * @return the expanded level
	 */
	int getExpandedLevel();

}
