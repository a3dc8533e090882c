package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.List;

/**
 * Looks up, creates and saves connection maps, which tie a database role, user and project,
 * optionally with a locale, to a database connection and login.
 */
public interface WebConnectionMapSource {
    /**
     * Matches role, user and project without a locale.
     */
    @Deprecated
    WebConnectionMap get(WebDBRole role, WebUserEntity user, WebProject project) throws WebObjectsException;

    WebConnectionMap[] getAllConnectionMaps() throws WebObjectsException;

    List<WebConnectionMap> getMatchingConnectionMaps(WebDBRole role, WebUserEntity user, WebProject project, WebLocaleObjectInfo locale) throws WebObjectsException;

    WebConnectionMap createConnectionMap(WebDBRole role, WebUserEntity user, WebProject project, WebLocaleObjectInfo locale, WebDBConnection connection, WebDBLogin login) throws WebObjectsException;

    void saveConnectionMaps(List<WebConnectionMap> maps) throws WebObjectsException;
}
