/*
 * Creates and finds connection maps, each backed by a link item from one of two link caches. The
 * plain cache holds role, user, project, connection and login keys; the localized cache also holds
 * a locale. Lookups build a key array from whichever filters are given and wrap every matching
 * item as an existing map. New maps are wrapped as not yet stored and are written only when their
 * save is called. Each call fetches its cache from the WebLinkCaches singleton and uses the
 * factory's IServer session.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Source of connection maps
 */
class WebConnectionMapSourceImpl implements WebConnectionMapSource {
	/**
	 * The objects factory used by this source
	 */
	WebObjectsFactory factory;

	/**
	 * Constructor
	 * 
	 * @param fact
	 */
	WebConnectionMapSourceImpl(WebObjectsFactory fact) {
		this.factory = fact;
	}

	/**
	 * Gets the map cache
	 * 
	 * @return The map cache
	 * @throws WebObjectsException
	 */
	private WebLinkCache getMapCache() throws WebObjectsException {
		return WebLinkCaches.getInstance().getConnectionMapLinkCache();
	}

	private WebLinkCache getLocalizedMapCache() throws WebObjectsException {
		return WebLinkCaches.getInstance().getLocalizedConnectionMapLinkCache();
	}

	/**
	 * @deprecated use getMatchingConnectionMaps() or getAllConnectionMaps(); if no
	 *             map is found will return a map with not-yet-existing-in-MD login
	 *             and connection
	 */
	@Deprecated
	public WebConnectionMap get(WebDBRole role, WebUserEntity user, WebProject project) throws WebObjectsException {
		// Returns the first match, with localized maps ahead of plain ones. With no match it
		// builds a plain map around new objects from the object source, which must be saved before
		// the map can be saved.
		List<WebConnectionMap> maps = getMatchingConnectionMaps(role, user, project, null);
		if (!maps.isEmpty()) {
			return (WebConnectionMap) maps.get(0);
		}
		WebObjectSource objectSource = factory.getObjectSource();
		return createConnectionMap(role, user, project, null, (WebDBConnection) objectSource
				.getNewObject(31),
				(WebDBLogin) objectSource.getNewObject(30));
	}

	public WebConnectionMap[] getAllConnectionMaps() throws WebObjectsException {
		// All four filters are null, so the key array is empty and both caches are queried.
		List<WebConnectionMap> maps = getMatchingConnectionMaps(null, null, null, null);
		return (WebConnectionMap[]) maps.toArray(new WebConnectionMap[maps.size()]);
	}

	public WebConnectionMap createConnectionMap(WebDBRole role, WebUserEntity user, WebProject project,
			WebLocaleObjectInfo locale, WebDBConnection connection, WebDBLogin login) throws WebObjectsException {
		if (role == null) {
			throw new IllegalArgumentException("Cannot create map with null DBRole");
		}
		if (user == null) {
			throw new IllegalArgumentException("Cannot create map with null User");
		}
		if (project == null) {
			throw new IllegalArgumentException("Cannot create map with null Project");
		}
		if (connection == null) {
			throw new IllegalArgumentException("Cannot create map with null Connection");
		}
		if (login == null) {
			throw new IllegalArgumentException("Cannot create map with null Login");
		}
		WebLinkItemImpl item = null;
		WebConnectionMapImpl newMap = null;
		// The locale chooses both the cache and the map class. In the localized key array the
		// locale sits between project and connection.
		if (locale == null) {
			WebLinkCache cache = getMapCache();
			WebObjectInfo[] keys = new WebObjectInfo[] { role, user, project, connection, login };
			WebLinkImpl link = cache.getLink(factory.getIServerSession());
			item = new WebLinkItemImpl(link, keys, factory);
			// false marks the map as not yet in the metadata, so its save creates the link item.
			newMap = new WebConnectionMapImpl(item, false);
		} else {
			WebLinkCache cache = getLocalizedMapCache();
			WebObjectInfo[] keys = new WebObjectInfo[] { role, user, project, locale, connection, login };
			WebLinkImpl link = cache.getLink(factory.getIServerSession());
			item = new WebLinkItemImpl(link, keys, factory);
			newMap = new WebLocalizedConnectionMapImpl(item, false);
		}
		return newMap;
	}

	public List<WebConnectionMap> getMatchingConnectionMaps(WebDBRole role, WebUserEntity user, WebProject project,
			WebLocaleObjectInfo locale) throws WebObjectsException {
		List<WebConnectionMap> maps = new LinkedList<WebConnectionMap>();
		// Only the non-null filters go into the key array, always in the order role, user,
		// project, locale.
		List<WebObjectInfo> args = new ArrayList<WebObjectInfo>(4);
		if (role != null) {
			args.add(role);
		}
		if (user != null) {
			args.add(user);
		}
		if (project != null) {
			args.add(project);
		}
		if (locale != null) {
			args.add(locale);
		}
		WebObjectInfo[] keys = (WebObjectInfo[]) args.toArray(new WebObjectInfo[args.size()]);
		// The localized cache is always searched first, so localized maps come before plain ones
		// in the result.
		addItemsToListFromCache(keys, getLocalizedMapCache(), maps, true);
		if (locale == null) { // only search in non-locale cache if no locale specified
			addItemsToListFromCache(keys, getMapCache(), maps, false);
		}
		return maps;
	}

	private void addItemsToListFromCache(WebObjectInfo[] keys, WebLinkCache cache, List<WebConnectionMap> maps,
			boolean isLocalized) throws WebObjectsException {
		WebLinkItems items = cache.getItems(keys, factory.getIServerSession());
		for (int i = 0; i < items.size(); i++) {
			// Items read from a cache are already stored, so each map is created with inMD true
			// and its save takes the update path.
			maps.add(isLocalized ? new WebLocalizedConnectionMapImpl(items.get(i), true)
					: new WebConnectionMapImpl(items.get(i), true));
		}
	}

}
