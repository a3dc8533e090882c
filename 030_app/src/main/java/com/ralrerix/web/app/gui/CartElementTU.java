package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebTemplateUnit;

/**
 * An implementation of the <CODE>CartElement</CODE> interface
 * that contains a reference to a Web object of type <CODE>Template Unit</CODE>.
 * 
 * @see CartElementWebObjectInfo
 * @see com.ralrerix.web.objects.WebTemplateUnit
 */ 
public class CartElementTU implements CartElement {
	/**
	 * Creates a CartElementTU object with given arguments.
	 * 
	 * @param name
	 *            the template unit object reference.
	 */
	public CartElementTU(WebTemplateUnit name) {
		_tempUnit = name;
		_unitSelected = false;
	}

	/**
	 * Returns the value of the Cart element.
	 * 
	 * This object will return a string representation of the underlying Web
	 * object that this represents.
	 * 
	 * @return
	 * 				The value of this Cart element
	 */
	public String getValue() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getValue");
		}
		String ret = "";
		// With no template unit the value is the empty string instead of null.
		if (_tempUnit != null) {
			StringBuffer sbuf = new StringBuffer();
			// For template unit it is really the element-id and name of the template unit
			WebElement e = _tempUnit.getCurrentElement();

			// Value layout is elementID~alias~elementType, for example an id, alias and type give
			// "id~Region~type" with two tilde separators.
			sbuf.append(e.getElementID());
			sbuf.append("~");
			sbuf.append(_tempUnit.getAlias());
			sbuf.append("~");
			sbuf.append(e.getElementType());
			ret = sbuf.toString();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getValue", ret);
		}
		return ret;
	}

	/**
	 * Returns the display name of the Cart element.
	 * 
	 * This object will return a short string representation of the underlying Web
	 * object that this represents.
	 * 
	 * @return
	 * 				The display name of this Cart element
	 */
	public String getDisplayName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDisplayName");
		}
		String ret = "";
		if (_tempUnit != null) {
			// encode special characters to avoid script errors
			ret = HTMLHelper.encode(_tempUnit.getAlias());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDisplayName", ret);
		}
		return ret;
	}

	/**
	 * Returns the value as to whether the Cart element is selected.
	 *  
	 * @return
	 * 				The selected status of this Cart element
	 */
	public boolean isSelected() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isSelected");
		}
		// Mirrors the logging pattern of the other cart elements; the result is just the stored
		// flag.
		Boolean ret = Boolean.valueOf((_unitSelected ? true : false));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isSelected", ret);
		}
		return ret.booleanValue();
	}

	/**
	 * Sets the Cart element to the selected state.
	 */
	public void setSelected(boolean selected) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setSelected", Boolean.valueOf(selected));
		}
		_unitSelected = selected;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setSelected");
		}
	}

	/**
	 * Returns the Template Unit <CODE>Web Object</CODE> that this Cart element
	 * represents.
	 * 
	 * @return the template unit that this element represents.
	 */
	public WebTemplateUnit getTemplateUnitObject() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTemplateUnitObject", "Property value", _tempUnit);
		}
		return _tempUnit;
	}

	/** The template unit that this Cart element represents */
	private WebTemplateUnit _tempUnit;

	/** The class name used for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartElementTU";

	/** Whether the Cart element is selected */
	private boolean _unitSelected;
}
