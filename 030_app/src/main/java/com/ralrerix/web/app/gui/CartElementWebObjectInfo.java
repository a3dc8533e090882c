package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

/**
 * An implementation of the <CODE>CartElement</CODE> interface
 * that contains a reference to a Web object.
 */
public class CartElementWebObjectInfo implements CartElement 
{
	/**
	 * Creates a CartElementWebObjectInfo object with given arguments. If this
	 * is a WebShortcut, store the target Web object info. Otherwise just store
	 * the Web object info.
	 * 
	 * @param objInfo
	 *            The Web object info of this Cart element
	 */
	public CartElementWebObjectInfo(WebObjectInfo objInfo) 
	{
		// if this is a WebShortcut, store the target Web object info
		if (objInfo != null && objInfo instanceof WebShortcut) 
		{
			// A shortcut is replaced by its target, so value, name and equality all refer to the
			// target object.
			_objInfo = ((WebShortcut) objInfo).getTarget();
		} 
		else 
		{
			_objInfo = objInfo;
		}
		
		if (_objInfo == null)
		{
			// Rejects null input and a shortcut whose target is null; later methods such as
			// hashCode rely on _objInfo never being null.
			throw new IllegalArgumentException ("data with corresponding object info cannot be null.");
		}

		// Empty alias means no alias, so getDisplayName falls back to the object's own display
		// name.
		_aliasName = "";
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
	public String getValue() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getValue");
		}
		String ret = "";
		if (_objInfo != null) 
		{
			StringBuffer sbuf = new StringBuffer();
			// Value layout is ID~type~, with a trailing separator after the type.
			sbuf.append(_objInfo.getID());
			sbuf.append("~");
			sbuf.append(_objInfo.getType());
			sbuf.append("~");
			ret = sbuf.toString();
		}
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getValue", ret);
		}
		return ret;
	}

	/**
	 * Returns the display name of the Cart element.
	 * 
	 * This object will return a short string representation of the underlying Web
	 * object that this represents, unless an alias name has been specified,
	 * in which case an aliased name is returned.
	 * 
	 * @return
	 * 				The display name of this Cart element
	 */
	public String getDisplayName() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getDisplayName");
		}
		String ret = "";
		if (_aliasName.length() > 0) 
		{
			// encode special characters to avoid script errors
			// in adding element to collection using this name 
			ret = HTMLHelper.encode(_aliasName);
		} 
		else if (_objInfo != null) 
		{
			ret = HTMLHelper.encode(_objInfo.getDisplayName());
		}
		if (Log.logger.isLoggable(Level.FINE)) 
		{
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
	public boolean isSelected() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "isSelected");
		}
		Boolean ret = Boolean.valueOf((_unitSelected ? true : false));
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "isSelected", ret);
		}
		return ret.booleanValue();
	}

	/**
	 * Sets the alias name of this Cart element.
	 * @param alias
	 * 				The new alias name of this Cart element
	 */
	public void setAlias(String alias) 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "setAlias", alias);
		}
		// A null alias would make getDisplayName throw on the length check, since only the empty
		// string means no alias.
		_aliasName = alias;
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "setAlias");
		}
	}

	/**
	 * Sets the Cart element to the selected state.
	 */
	public void setSelected(boolean isSelected) 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "setSelected", Boolean.valueOf(isSelected));
		}
		_unitSelected = isSelected;
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "setSelected");
		}
	}

	/**
	 * Returns the <CODE>WebObjectInfo</CODE> object that this Cart element
	 * represents.
	 * 
	 * @return the Web object info of this Cart element
	 */
	public WebObjectInfo getObjectInfo() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "getObjectInfo");
		}
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "getObjectInfo", _objInfo);
		}
		return _objInfo;
	}

	/**
	 * Determines whether two objects of this type are equal.
	 * 
	 * @param obj
	 *            The object of this type to compare
	 * @return
	 * 				Whether or not the two objects are equal
	 */
	public boolean equals(Object obj) 
	{
		boolean ret = false;
		try 
		{
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.entering(CLASS_NAME, "equals");
			}
			if (this == obj) 
			{
				ret = true;
			} 
			else if (obj instanceof CartElementWebObjectInfo) 
			{
				CartElementWebObjectInfo webObjInfo = (CartElementWebObjectInfo) obj;
				// Equality depends only on the object ID; alias and selection state are ignored,
				// so two elements for the same object are equal.
				if ((webObjInfo.getObjectInfo() != null) && (webObjInfo.getObjectInfo().getID().equals(_objInfo.getID()))) 
				{
					ret = true;
				}
			}
			return ret;
		} 
		finally 
		{
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.exiting(CLASS_NAME, "equals", ret ? Boolean.TRUE : Boolean.FALSE);
			}
		}
	}

	/**
	 * Returns the hash code value for this object. 
	 * 
	 * @return
	 * 				The hash code value of this object
	 */
	public int hashCode() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "hashCode");
		}
		// Hashes the same ID that equals compares, keeping equal elements in the same hash bucket.
		int ret = _objInfo.getID().hashCode();
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "hashCode", String.valueOf(ret));
		}
		return ret;
	}

	/** The Web object info that this Cart element represents */
	protected WebObjectInfo _objInfo;

	/** The alias name of this Cart element */
	protected String _aliasName;

	/** The class name used for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartElementWebObjectInfo";

	/** Whether the Cart element is selected */
	private boolean _unitSelected = false;
}
