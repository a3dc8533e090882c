/*
 * Builds fixed page-by elements from explicit values, a grid header or an RW group-by element. The
 * header and RW forms join the parts of the ID with the U+001F control character. Semantics is 3
 * for the explicit and RW forms and is taken from the header otherwise.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;

class PageByElementImpl implements PageByElement {
	private String _id;

	private String _displayName;

	private boolean _isCurrent;
	
	private boolean _isAll;

	private int _semantics;

	/**
	 * _isAll is left false for elements built this way.
	 */
	PageByElementImpl(String id, String displayName, boolean isCurrent) {
		_id = id;
		_displayName = displayName;
		_isCurrent = isCurrent;
		_semantics = 3;
	}

	/**
	 * A header without a web element still gets a position-based ID ending in the separator, an
	 * empty name and the current flag. For example, position 2 gives "2" followed by U+001F.
	 */
	PageByElementImpl(WebHeader header) {
		if (header == null)
			throw new IllegalArgumentException();
		if (header.getWebElement() != null) {
			_id = header.getTitle().getPosition() + "\u001f"
					+ header.getWebElement().getID();
			_displayName = header.getDisplayName();
			_isCurrent = header.isCurrentElement();
			_semantics = header.getSemantics();
		} else {
			_id = header.getTitle().getPosition() + "\u001f";
			_displayName = "";
			_isCurrent = true;
			_semantics = header.getSemantics();
		}

	}

	/**
	 * The ID is key, element ID and instance index joined by U+001F, so key K, element E and index
	 * 0 give K, E and 0 with separators between them. The element counts as the all-element when
	 * its ID equals "u;".
	 */
	PageByElementImpl(RWGroupBy unit, RWGroupByElement element, int instanceIndex) {
		if ((unit == null) || (element == null))
			throw new IllegalArgumentException();
		_id = unit.getKey() + "\u001f" + element.getID() + "\u001f" + instanceIndex;
		_displayName = element.getDisplayName();
		_isCurrent = element.isCurrent();
		_semantics = 3;
		_isAll = element.getID().equals("u;");
	}

	public String getID() {
		return _id;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public int getSemantics() {
		return _semantics;
	}

	public boolean isCurrent() {
		return _isCurrent;
	}

	public boolean isAllElement() {
		return _isAll;
	}
}
