/*
 * Collects page-by elements in the order they are added and remembers which one is current; the
 * alias defaults to the empty string.
 */
package com.ralrerix.web.app.beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

class PageByElementListImpl implements PageByElementList {
	private ArrayList _elements;

	/**
	 * Stays null until an element whose isCurrent is true is added.
	 */
	private PageByElement _current = null;
	
	private String _alias = "";
	PageByElementListImpl(String alias) {
		_elements = new ArrayList();
		_alias = alias;
	}

	PageByElementListImpl() {
		this("");
	}

	public Enumeration getElements() {
		return Collections.enumeration(_elements);
	}

	public PageByElement getCurrentElement() {
		return _current;
	}

	/**
	 * A null element is ignored. When several added elements are current, the last one added
	 * becomes the current element.
	 */
	void add(PageByElement element) {
		if (element != null) {
			_elements.add(element);

			if (element.isCurrent())
			{
				_current = element;
			}
				
		}
	}
	
	public String getAlias()
	{
		return _alias;
	}
}
