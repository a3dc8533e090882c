package com.ralrerix.web.transform;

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
		super.setStrAttribute(attName, val);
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
