/*
 * Shared base for the data set's user object collections: it keeps a back reference to the owning
 * data set and a KeyedList ordered by name, then ID, both ignoring case, and exposes size,
 * enumeration and lookup by key or position.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.web.objects.rw.RWUserObject;

import java.util.Comparator;
import java.util.Enumeration;

abstract class RWUserObjectsImpl
{
	/**
	 * Valid even though nameComparator is declared below, because static fields are set before any
	 * instance field initializer runs.
	 */
	KeyedList objects = new KeyedList(nameComparator);
	RWDataSetImpl parent;
	static final Comparator nameComparator = new Comparator<RWUserObject>()
	{
		public int compare(RWUserObject o1, RWUserObject o2)
		{
			int res = o1.getName().compareToIgnoreCase(o2.getName());
			// A case-insensitive name tie falls back to a case-insensitive ID comparison, so two
			// objects both named "Cost" are ordered by ID.
			if (res == 0)
				res = o1.getID().compareToIgnoreCase(o2.getID());
			return res;
		}
	};

	RWUserObjectsImpl(RWDataSetImpl parent)
	{
		this.parent = parent;
	}

	/**
	 * returns the size of the collection.
	 */
	public int size()
	{
		return objects.size();
	}

	RWDataSetImpl getDataSetImpl()
	{
		return parent;
	}

	public Enumeration elements()
	{
		return objects.elements();
	}

	public RWUserObject get(String key)
	{
		return (RWUserObject)objects.get(key);
	}

	public RWUserObject get(int i)
	{
		return (RWUserObject)objects.get(i);
	}
}
