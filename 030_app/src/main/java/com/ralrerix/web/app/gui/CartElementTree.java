package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.WebEvent;

import java.util.Hashtable;

/**
 * An implementation of the <CODE>CartElement</CODE> interface that
 * supports child nodes.
 */
public class CartElementTree implements CartElement {

	/**
	 * Constructor for CartElementTree.
	 */
	public CartElementTree() {
		// The attribute table is created in both constructors so setAttr and getAttr never see a
		// null table.
		_extraAttrs = new Hashtable<String, String>();
	}

	/**
	 * Constructor for CartElementTree.
	 * @param displayName
	 * @param value
	 */
	public CartElementTree(String displayName, String value) {
		// The id, image, event and the leaf and expanded flags are left unset by this constructor
		// and start as null or false.
		_displayName = displayName;
		_value = value;
		_extraAttrs = new Hashtable<String, String>();
	}

	/**
	 * Gets the id of this CartElementTree object.
	 * @return String The id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Sets the id of this CartElementTree object.
	 * @param id
	 */
	public void setId(String id) {
		_id = id;
	}

	/**
	 * Gets the image path of the icon of this CartElementTree object.
	 * @return String The image path
	 */
	public String getImage() {
		return _image;
	}

	/**
	 * Sets the image path of the icon of this CartElementTree object.
	 * @param value
	 */
	public void setImage(String value) {
		_image = value;
	}

	/**
	 * Gets the expanded state of this CartElementTree object. When the state
	 * equals <code>true</code>, the tree is displayed in an expanded way
	 * and vice versa.
	 * @return boolean The expanded state
	 */
	public boolean isExpanded() {
		return _isExpanded;
	}

	/**
	 * Sets the expanded state of this CartElementTree object. When the state
	 * equals <code>true</code>, the tree is displayed in an expanded way
	 * and vice versa.
	 * @param value The expanded state
	 */
	public void setIsExpanded(boolean value) {
		_isExpanded = value;
	}

	/**
	 * Gets the leaf state of this CartElementTree object. When the state
	 * equals <code>true</code>, there are no child nodes
	 * and vice versa.
	 * @return boolean The leaf state
	 */
	public boolean isLeaf() {
		return _isLeaf;
	}

	/**
	 * Sets the leaf state of this CartElementTree object. When the state
	 * equals <code>true</code>, there are no child nodes
	 * and vice versa.
	 * @param value
	 */
	public void setIsLeaf(boolean value) {
		_isLeaf = value;
	}

	/**
	 * Gets the Web Event of this CartElementTree object.
	 * @return WebEvent The Web Event
	 */
	public WebEvent getEvent() {
		return _event;
	}

	/**
	 * Sets the WebEvent of this CartElementTree object.
	 * @param event The Web Event
	 */
	public void setEvent(WebEvent event) {
		_event = event;
	}

	/**
	 * Gets the display name of this CartElementTree object.
	 * @return String The display name
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * Sets the display name of this CartElementTree object.
	 * @param displayName
	 */
	protected void setDisplayName(String displayName) {
		// Display name and value setters are protected, so only subclasses or the same package can
		// change them after construction.
		_displayName = displayName;
	}

	/**
	 * Gets the underlying value of this CartElementTree object.
	 * @return String The underlying value
	 */
	public String getValue() {
		return _value;
	}

	/**
	 * Sets the underlying value of this CartElementTree object.
	 * @param value
	 */
	protected void setValue(String value) {
		_value = value;
	}

	/**
	 * Gets the selected state of this CartElementTree object.
	 * @return boolean The selected state
	 */
	public boolean isSelected() {
		return _selected;
	}

	/**
	 * Sets the selected state of this CartElementTree object.
	 * @param value
	 */
	public void setSelected(boolean value) {
		_selected = value;
	}

	/**
	 * This method allows you to set extra name/value pairs on the tree items
	 * 
	 * @param name
	 * @param value
	 */
	public void setAttr(String name, String value) {
		// Backed by a Hashtable, so a null name or null value throws NullPointerException; a
		// repeated name replaces the earlier value.
		_extraAttrs.put(name, value);
	}

	/**
	 * Return an extra attribute
	 * 
	 * @param name
	 * @return String
	 */
	public String getAttr(String name) {
		// Returns null when no attribute with this name was set.
		return (String) _extraAttrs.get(name);
	}

	/** The display name of this CartElementTree object */
	private String _displayName;

	/** The underlying value of this CartElementTree object */
	private String _value;

	/** The selected state of this CartElementTree object */
	private boolean _selected;

	/** The Web Event of this CartElementTree object */
	private WebEvent _event;

	/** The leaf state of this CartElementTree object */
	private boolean _isLeaf;

	/** The expanded state of this CartElementTree object */
	private boolean _isExpanded;

	/** The image path of the icon of this CartElementTree object */
	private String _image;

	/** The id of this CartElementTree object */
	private String _id;
	
	/** The collection of extra attributes on the CartElementTree Object */
	private Hashtable <String,String> _extraAttrs;
}
