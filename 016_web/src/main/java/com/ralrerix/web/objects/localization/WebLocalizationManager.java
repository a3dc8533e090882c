package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebLocaleObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes locale settings at server, project, user or user-project level, keyed by
 * EnumLocalizationType flags.
 */
public interface WebLocalizationManager
extends Persistable {

    /**
     * whatEnums is a set of EnumLocalizationType flags; the result holds one entry per flag
     * requested, and the project selects whose metadata, warehouse and message locales are listed.
     */
    public abstract Map<EnumLocalizationType, Locale[]> getAvailableLocales(int whatEnums, WebProjectInstance project) throws WebObjectsException;

    /**
     * As above, with the project taken from the given session.
     */
    public abstract Map<EnumLocalizationType, Locale[]> getAvailableLocales(int whatEnums, WebIServerSession session) throws WebObjectsException;

    /**
     * With no owning project, only the flags that need no session can be answered without a
     * session.
     */
    public abstract Map<EnumLocalizationType, Locale[]> getAvailableLocales(int whatEnums) throws WebObjectsException;

    /**
     * <p>Please refer to {@link RegionalValues}
     */
    public abstract RegionalValues getResolvedLocales(WebProjectInstance project, WebUserEntity user) throws WebObjectsException;

    /**
     * <p>Please refer to {@link RegionalValues}
     */
    public abstract RegionalValues getLocales(WebUserEntity user, WebProjectInstance project) throws WebObjectsException;

    /**
     * sets the locale(s) for a {@link WebProjectInstance} or {@link com.ralrerix.web.objects.admin.users.WebUserEntity}
     * based on what type of localization feature are requested to set.
     * When both user and project are null the locale will be set at the server level settings.
     * 
     * @see EnumLocalizationType
     * @param user
     *            the {@link WebUserEntity} who's locale is to be set
     * @param project
     *            the {@link WebProjectInstance} who's locale is to be set
     * @param locale the Java {@link Locale} the user is interested in
     * @param whatEnum preferences flag indicating which preference is to be set. 
     * @throws WebObjectsException if there is an error when trying to set the user's locale
     */
    public abstract void setLocale(int whatEnum, WebUserEntity user, WebProjectInstance project, Locale locale) throws WebObjectsException;

    /**
     * gets a Map whose keys are Locale and values are the respective
     * {@link com.ralrerix.web.objects.WebLocaleObjectInfo}
     * 
     * @return Map the Map whose keys are Locale and values are the respective
     *         {@link com.ralrerix.web.objects.WebLocaleObjectInfo}
     * @throws WebObjectsException
     */
    public Map<Locale, WebLocaleObjectInfo> getServerAvailableLocalesLookup() throws WebObjectsException;

    /**
     * Same entries as getServerAvailableLocalesLookup, kept in folder order and including
     * duplicate locales.
     */
    public List<WebLocaleObjectInfo> getServerAvailableLocalesLookupAsList() throws WebObjectsException;

    /**
     * Reports whether the connected server supports this localization feature.
     */
    public abstract boolean isFeatureAvailable();

}
