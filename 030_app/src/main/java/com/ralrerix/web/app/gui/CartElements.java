package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A utility class that contains a collection of <CODE>CartElement</CODE>
 * objects. These are thread-safe.
 */
public class CartElements 
{	
	/**
	 * Returns the CartElement at the specified position in this collection.
	 * 
	 * @param index
	 *            The index of the element to retrieve from this collection
	 * @return
	 * 				The <CODE>CartElement</CODE> object at the specified index
	 * 
	 * @exception IndexOutOfBoundsException
	 *                If the given index is out of range
	 */
	public CartElement get(int index) throws IndexOutOfBoundsException 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "get");
		}
		// Delegates bounds checking to the Vector, which throws for a negative index or one not
		// below size().
		CartElement ret = (CartElement) _cartElements.get(index);
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "get", ret);
		}
		return ret;
	}

	/**
	 * Determines whether this collection contains any elements.
	 * 
	 * @return
	 * 				Whether there are any elements in this collection
	 */
	public boolean isEmpty() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "isEmpty");
		}
		Boolean ret = (_cartElements.isEmpty() ? true : false);
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "isEmpty", ret);
		}
		return ret.booleanValue();
	}

	/**
	 * Returns the number of elements in this collection.
	 * 
	 * @return
	 * 				The number of elements in this collection
	 */
	public int size() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "size");
		}
		int ret = _cartElements.size();
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "size", String.valueOf(ret));
		}
		return ret;
	}

	/**
	 * Retrieves an <code>Enumeration</code> of the elements of this collection.
	 * 
	 * @return
	 * 				An <code>Enumeration</code> of the elements of this collection 
	 * @see Enumeration
	 */
	public Enumeration elements() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "elements");
		}
		Enumeration ret = _cartElements.elements();
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "elements", ret);
		}
		return ret;
	}

	/**
	 * Returns whether this collection contains the specified <CODE>CartElement</CODE> object.
	 * 
	 * @param cartElement
	 *            The <CODE>CartElement</CODE> object to be tested for
	 * 				containment
	 * @return
	 * 				Whether this collection contains the specified
	 * 			<CODE>CartElement</CODE> object  
	 */
	public boolean containsObject(CartElement cartElement) 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "containsObject");
		}
		Boolean ret = Boolean.FALSE;
		// A linear scan that stops at the first match, so cost grows with the size of the
		// collection.
		Enumeration enumeration = elements();
		while (enumeration.hasMoreElements() && !ret.booleanValue()) 
		{
			//Uses string comparison instead of hashCodes.
			CartElement cEl = (CartElement) enumeration.nextElement();
			// Matches on getValue strings, not equals, so elements of different classes with the
			// same value count as contained; a null argument or null value throws.
			if (cartElement.getValue().equals(cEl.getValue())) 
			{
				ret = Boolean.TRUE;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "containsObject", ret);
		}
		return ret.booleanValue();
	}

	/**
	 * Adds the given <CODE>CartElement</CODE> object to this collection.
	 * 
	 * @param cartElement
	 *            The <CODE>CartElement</CODE> object to be added
	 */
	public void add(CartElement cartElement) 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "add", cartElement);
		}
		// Duplicates and nulls are accepted; no check against containsObject is made here.
		_cartElements.add(cartElement);

		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "add");
		}
	}

	/**
	 * Removes the given <CODE>CartElement</CODE> object from this collection.
	 * If the <CODE>CartElement</CODE> object is not contained in this collection,
	 * no changes are made.
	 * 
	 * @param ce
	 *            The <CODE>CartElement</CODE> object to be removed
	 */
	public void remove(CartElement ce)	throws IndexOutOfBoundsException 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "remove", ce);
		}
		
		// Vector removal uses equals, so for object-info elements any element with the same object
		// ID is removed, only the first such match.
		_cartElements.remove(ce);
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "remove");
		}
	}

	/**
	 * Removes all of the elements from this collection.
	 * 
	 * @exception UnsupportedOperationException
	 * 				Thrown if clear operation is not supported
	 */
	public void clear() throws UnsupportedOperationException 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.entering(CLASS_NAME, "clear");
		}		
		// Empties the backing Vector; Enumerations obtained earlier from elements() then see no
		// further elements.
		_cartElements.clear();		
		if (Log.logger.isLoggable(Level.FINE)) 
		{
			Log.logger.exiting(CLASS_NAME, "clear");
		}
	}

	/** The collection of CartElement Objects */
	private Vector<CartElement> _cartElements = new Vector<CartElement>();
	
	/** The class name used for logging */
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartElements";
}
