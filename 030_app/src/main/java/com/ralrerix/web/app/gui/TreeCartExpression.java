package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;

import java.util.Enumeration;

/** 
 * Cart expression that renders its content as trees.
 */
public interface TreeCartExpression extends CartExpression {

	/**
	 * Renders the available attributes list.
	 * @param mo markup output where the result is to be added
	 * @param s enumeration of the available items
	 */
	public void renderAvailable(MarkupOutput mo, Enumeration s);
	/**
	 * Renders all attributes within a Form qualification.
	 * @param mo Buffer to update with rendered content
	 * @param root root to build tree from.
	 */
	public void renderAttributeFormQualification(MarkupOutput mo, Enumeration root);

}
