package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for elements of the style catalog.
 */
public abstract class AbstractStyleCatalogElement extends AbstractConfigurationElement
{
	public AbstractStyleCatalogElement()
	{
		super();
		// Runs during construction, so a subclass override runs before the subclass's own field
		// initializers.
		clearCaches();
	}

	@Override
	protected void setStrAttribute(String attName, String val)
	{
		Object oldKey = getKey();
		super.setStrAttribute(attName, val);
		// The key attribute (the name) is the element's key in its list: a new name keeps the
		// element there, in its place, under the new key (unless another element has that key).
		HashList list = (getParent() == null) ? null : getParent().getElements();
		Object newKey = getKey();
		if (list != null && attName.equals(getKeyAttribute()) && oldKey != null && list.get(oldKey) == this && !list.containsKey(newKey))
		{
			int index = list.indexOf(oldKey);
			list.remove(oldKey);
			list.add(newKey, this);
			for (int i = index; i < list.size() - 1; i++)
				list.add(list.getKey(index), list.remove(index));
		}
	}

	/**
	 * @deprecated use {@link #isDirty()} instead
	 */
	@Deprecated
	protected boolean hasChanged()
	{
		return isDirty(); 
	}

	/**
	 * @deprecated does not work.
	 */
	@Deprecated
	protected void resetChanged()
	{
		// Always throws; callers must not rely on this to reset dirty state.
		throw new UnsupportedOperationException();
	}

	/**
	 * Clear any cached objects held by this element.
	 */
	protected void clearCaches()
	{
	}

	@Override
	public void reload() throws ConfigException
	{
		super.reload();
		// Cached derived values are cleared after reloading so they are rebuilt from the reloaded
		// attributes.
		clearCaches();
	}

	/**
	 * @return the style catalog containing this element, or null if none
	 */
	protected StyleCatalog getStyleCatalog()
	{
		return getStyleCatalog(this);
	}

	/**
	 * @return the attribute the element is keyed by in its list, null if none
	 */
	static String getKeyAttribute(AbstractStyleCatalogElement el)
	{
		return el.getKeyAttribute();
	}

	static StyleCatalog getStyleCatalog(AbstractConfigurationElement el)
	{
		if (el instanceof StyleCatalog)
			return (StyleCatalog) el;

		// The instanceof test runs first; null is never a StyleCatalog, so null only ends the walk
		// up the parents.
		if (el == null)
			return null;

		return getStyleCatalog(el.getParent());
	}

	/**
	 * Replaces this element's contents with those of the given element.
	 * 
	 * @param src the element to copy from
	 */
	public void copyContents(AbstractStyleCatalogElement src)
	{
		DOMSupport domHelper = DOMSupport.newInstance();
		
		Document doc = domHelper.newDocument();
		
		// A round-trip through XML in a scratch document, so this element gets its own copy rather
		// than sharing src's nodes.
		Element srcEl = src.toXML(doc);
		initFromXML(srcEl);
	}

}
