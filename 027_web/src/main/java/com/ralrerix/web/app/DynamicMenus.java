package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds the menu sets (ShortcutListSet) of a configuration, loading
 * missing ones through the ConfigurationFilesCache.
 */
public class DynamicMenus extends AbstractConfigurationElementList {
	/** The Logger identifier to use for this class */
	private static final String CLASS_NAME = "com.ralrerix.web.app.DynamicMenus";

	/** The readable name for this element */
	public static final String NODE_MENUS = "menus";

	//---------------------------------------------------
	// Methods
	//---------------------------------------------------

	/**
	 * Constructs an empty DynamicMenus object but sets up the
	 * internal XML naming convention.
	 */
	public DynamicMenus() {
		//Now  register our element and its associated bean class
		setNodeName(NODE_MENUS);
		// Each "shortcut-list-set" child is stored as a ShortcutListSet, keyed by the parent's key
		// attribute.
		registerElementInList("shortcut-list-set", ShortcutListSet.class);
	}

	/**
	 * Constructor that initializes this menu based on the XML node provided
	 *
	 * Set nodeName to expected node name and
	 * register child nodes.
	 */
	public DynamicMenus( Node xmlNode ) {
		this();
		// A null node leaves an empty list, and every menu set is then loaded on demand by
		// getMenuSet.
		if ( xmlNode != null ) {
			initFromXML( xmlNode );
		}
	}

	/**
	 * Constructor that initializes this menu set based on the XML document provided.
	 */
	public DynamicMenus( Document xmlDoc ) {
		this();
		// The document's root element is treated as the "menus" node.
		if ( xmlDoc != null ) {
			initFromXML( xmlDoc.getDocumentElement() );
		}

	}


	/**
	 * Select an entry from the ShortcutListSet based on the 'name' attribute
	 *
	 * @param name - the name of the menu you wish to load
	 *
	 * @return the ShortcutListSet matching the name requested.
	 *
	 * @throws WebAppRuntimeException if the menu name is not found locally in the
	 * DynamicMenus instance and cannot be loaded by the ConfigurationFilesCache.
	 */
	public ShortcutListSet getMenuSet( String name ) {
		if (Log.logger.isLoggable(Level.FINE) ){
			Log.logger.entering(CLASS_NAME, "getMenuSet", new Object[] {name});
		}

		// Menu sets defined locally in the XML take precedence over files found through the cache.
		ShortcutListSet menuSet = (ShortcutListSet)get(name);

		// A null or empty name is never looked up in the cache, and whatever the local lookup gave
		// (possibly null) is returned.
		if (menuSet == null && StringUtils.isNotEmpty(name)) {
			try {
				menuSet = (ShortcutListSet)ConfigurationFilesCache.getConfiguration(name, ShortcutListSet.class);
			} catch (CacheException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getMenuSet", "EXCEPTION", e );
				// A CacheException is logged and then rethrown as an unchecked
				// WebAppRuntimeException, so callers get no checked exception.
				throw new WebAppRuntimeException("Unable to load menu-set " + name + ": the menu was not defined in the pageConfig and no file with that name was found by the Cache.");
			}

			// The loaded set is stored under the requested name, so later calls for that name are
			// served locally.
			put(name, menuSet);
		}

		if (Log.logger.isLoggable(Level.FINE) ){
			Log.logger.exiting(CLASS_NAME, "getMenuSet", menuSet);
		}

		return menuSet;
	}
	
} //end class DynamicMenus
