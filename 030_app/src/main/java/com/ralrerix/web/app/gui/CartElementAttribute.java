/*
 * Wraps a single '~'-separated string as a cart element. getValue returns the string unchanged,
 * and the display name is cut from it on each getDisplayName call. Selection is fixed: isSelected
 * always returns false and setSelected has no effect.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;

import java.util.StringTokenizer;

public class CartElementAttribute implements CartElement {

	  private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartElementAttribute";
	  private String _value;
	  private String _displayName = "";	  

	  public CartElementAttribute(String _value) {
		    this._value = _value;
	  }
	  
	public String getDisplayName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDisplayName");
		}
		
		// the display name is the third '~'-separated token of the value
		if( _value != null ) {
			StringTokenizer ids = new StringTokenizer(_value, "~");
		      // With fewer than three tokens, or a null value, _displayName keeps its last result,
		      // which is initially empty. StringTokenizer skips empty tokens, so "a~b~Sales~x"
		      // gives "Sales" and "a~~b~c" gives "c".
		      if (ids.countTokens() >= 3) {
		        ids.nextToken();
		        ids.nextToken();
		        _displayName = ids.nextToken();
		      }
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDisplayName", _displayName);
		}
		
		  return _displayName;
	}

	public String getValue() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getValue", "Property value", this._value);
		}
		return this._value;
	}

	public boolean isSelected() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isSelected", "Property value", Boolean.FALSE);
		}
		return false;
	}

	public void setSelected(boolean _isSelected) {
		
	}


}
