/*
 * Reads and writes connection maps through two link caches: one for plain maps and one for
 * localized maps that carry a locale. Matching builds a key array from whichever of role, user,
 * project and locale are non-null. It queries the localized cache first, then the plain cache only
 * when no locale is given, and wraps each item as a map. createConnectionMap checks its arguments
 * and builds a link item, though nothing there saves it. saveConnectionMaps sorts the given maps
 * into the two links and saves both.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class WebConnectionMapSourceImpl implements WebConnectionMapSource {
    WebObjectsFactory factory;

    WebConnectionMapSourceImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    private WebLinkCache getMapCache() throws WebObjectsException {
        return WebLinkCaches.getInstance().getConnectionMapLinkCache();
    }

    private WebLinkCache getLocalizedMapCache() throws WebObjectsException {
        return WebLinkCaches.getInstance().getLocalizedConnectionMapLinkCache();
    }

    /**
     * Returns the first match, so a localized map comes before a plain one. With no match, it
     * returns a map built from new objects of types 31 and 30 as connection and login.
     */
    @Deprecated
    public WebConnectionMap get(WebDBRole role, WebUserEntity user, WebProject project) throws WebObjectsException {
        List<WebConnectionMap> maps = this.getMatchingConnectionMaps(role, user, project, (WebLocaleObjectInfo)null);
        if (!maps.isEmpty()) {
            return (WebConnectionMap)maps.get(0);
        } else {
            WebObjectSource objectSource = this.factory.getObjectSource();
            return this.createConnectionMap(role, user, project, (WebLocaleObjectInfo)null, (WebDBConnection)objectSource.getNewObject(31), (WebDBLogin)objectSource.getNewObject(30));
        }
    }

    /**
     * All filters are null, so an empty key array is passed to both caches.
     */
    public WebConnectionMap[] getAllConnectionMaps() throws WebObjectsException {
        List connectionMaps = this.getMatchingConnectionMaps((WebDBRole)null, (WebUserEntity)null, (WebProject)null, (WebLocaleObjectInfo)null);
        return (WebConnectionMap[])connectionMaps.toArray(new WebConnectionMap[connectionMaps.size()]);
    }

    /**
     * Role, user, project, connection and login must all be non-null, or IllegalArgumentException
     * is thrown. Locale may be null, and it chooses the cache and the map class.
     */
    public WebConnectionMap createConnectionMap(WebDBRole role, WebUserEntity user, WebProject project, WebLocaleObjectInfo locale, WebDBConnection connection, WebDBLogin dBlogin) throws WebObjectsException {
        if (role == null) {
            throw new IllegalArgumentException("Cannot create map with null DBRole");
        } else if (user == null) {
            throw new IllegalArgumentException("Cannot create map with null User");
        } else if (project == null) {
            throw new IllegalArgumentException("Cannot create map with null Project");
        } else if (connection == null) {
            throw new IllegalArgumentException("Cannot create map with null Connection");
        } else if (dBlogin == null) {
            throw new IllegalArgumentException("Cannot create map with null Login");
        } else {
            WebConnectionMap map = null;
            WebLinkItemImpl mapItem;
           WebObjectInfo[] items;
            if (locale == null) {
                WebLinkCache mapCache = this.getMapCache();
                // Items are positional: role, user, project, connection, login.
                items = new WebObjectInfo[]{role, user, project, connection, dBlogin};
                WebLinkImpl link = mapCache.getLink(this.factory.getIServerSession());
                mapItem = new WebLinkItemImpl(link, items, this.factory);
                map = new WebConnectionMapImpl(mapItem, false);
            } else {
                WebLinkCache localizedMapCache = this.getLocalizedMapCache();
                // The localized item inserts the locale after the project.
                items = new WebObjectInfo[]{role, user, project, locale, connection, dBlogin};
                WebLinkImpl link = localizedMapCache.getLink(this.factory.getIServerSession());
                mapItem = new WebLinkItemImpl(link, items, this.factory);
                map = new WebLocalizedConnectionMapImpl(mapItem, false);
            }

            return (WebConnectionMap)map;
        }
    }

    /**
     * Keys are added in the fixed order role, user, project, locale, skipping nulls; e.g. only
     * user and project gives [user, project]. Localized results come first in the returned list.
     */
    public List<WebConnectionMap> getMatchingConnectionMaps(WebDBRole role, WebUserEntity user, WebProject project, WebLocaleObjectInfo locale) throws WebObjectsException {
        List<WebConnectionMap> list = new LinkedList();
        List<WebObjectInfo> infoList = new ArrayList(4);
        if (role != null) {
            infoList.add(role);
        }

        if (user != null) {
            infoList.add(user);
        }

        if (project != null) {
            infoList.add(project);
        }

        if (locale != null) {
            infoList.add(locale);
        }

        WebObjectInfo[] items = (WebObjectInfo[])infoList.toArray(new WebObjectInfo[infoList.size()]);
        this.addItemsToListFromCache(items, this.getLocalizedMapCache(), list, true);
        // Plain maps are left out whenever a locale is given.
        if (locale == null) {
            this.addItemsToListFromCache(items, this.getMapCache(), list, false);
        }

        return list;
    }

    /**
     * Wraps every returned item, passing true where createConnectionMap passes false.
     */
    private void addItemsToListFromCache(WebObjectInfo[] items, WebLinkCache cache, List<WebConnectionMap> list, boolean localized) throws WebObjectsException {
        WebLinkItems mapItems = cache.getItems(items, this.factory.getIServerSession());

        for(int i = 0; i < mapItems.size(); ++i) {
            list.add(localized ? new WebLocalizedConnectionMapImpl(mapItems.get(i), true) : new WebConnectionMapImpl(mapItems.get(i), true));
        }

    }

    /**
     * Builds fresh item sets for both links from the given maps only, routing localized maps to
     * the locale link. It then saves the plain link and then the locale link, even when one set is
     * empty.
     */
    public void saveConnectionMaps(List<WebConnectionMap> maps) throws WebObjectsException {
        WebIServerSession iServer = this.factory.getIServerSession();
        WebLinkImpl link = (WebLinkImpl)this.getMapCache().getLink(iServer);
       WebLinkItems linkItems = new WebLinkItemsImpl(link, this.factory);
       WebLinkImpl localeLink = (WebLinkImpl)this.getLocalizedMapCache().getLink(iServer);
       WebLinkItems localeLinkItems = new WebLinkItemsImpl(localeLink, this.factory);
        Iterator iterator = maps.iterator();

        while(iterator.hasNext()) {
            WebConnectionMap map = (WebConnectionMap)iterator.next();
            if (map instanceof WebLocalizedConnectionMap) {
                localeLinkItems.add(new WebObjectInfo[]{map.getRole(), map.getUser(), map.getProject(), map.getConnection(), map.getLogin(), ((WebLocalizedConnectionMap)map).getLocale()});
            } else {
                linkItems.add(new WebObjectInfo[]{map.getRole(), map.getUser(), map.getProject(), map.getConnection(), map.getLogin()});
            }
        }

        linkItems.save();
        localeLinkItems.save();
    }
}
