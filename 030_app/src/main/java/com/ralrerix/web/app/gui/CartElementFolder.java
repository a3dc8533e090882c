/*
 * Cart element for a folder. parseFolder copies a folder's display name and ID, and getDisplayName
 * prefixes the name with the indent string once per indent level. The selection flag is written by
 * setIsSelected, while setSelected leaves it unchanged.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.objects.WebFolder;

public class CartElementFolder implements CartElement {
	private String _name = "";
	private String _id = "";
	private boolean _isSelected = false;
	private String _indentStr = " ";
	private int _indent = 0;

	
	public CartElementFolder() {
		_isSelected = false;
		_indentStr = " ";
		
	}
	
	
	public void parseFolder(WebFolder folder) {
		_name = folder.getDisplayName();
		_id = folder.getID();
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setId(String id) {
		_id = id;
	}
	
	public void setIndent(int indent) {
		_indent = indent;
	}
	
	public void setIsSelected(boolean selected) {
		_isSelected = selected;
	}
	
	public String getDisplayName() {
		String returnDisplayName = _name;
		
		// For example, indent 2 with the default single-space string turns "Docs" into "  Docs".
		// Zero or negative indent returns the name unchanged.
		for (int i=0; i<_indent; i++) {
			returnDisplayName = _indentStr + returnDisplayName;
		}
		
		return returnDisplayName;
	}
	
	
	/**
	 * For example, ID "F1" and name "Docs" give "F1~8~Docs". CartElementAttribute reads the third
	 * token of such a value, "Docs", as its display name.
	 */
	public String getValue() {
		return _id + "~8~" + _name;
	}
	
	public int getIndent() {
		return _indent;
	}
	
	public boolean isSelected() {
		return _isSelected;
	}
	
	public void setIndentString(String str) {
		_indentStr = str;
	}


	@Override
	public void setSelected(boolean _isSelected) {
		
	}

}
