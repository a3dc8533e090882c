package com.ralrerix.web.objects.localization;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebLocaleObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.admin.users.WebUser;

import java.util.Locale;
import java.util.Map;

/**
 * Manages the locales used for I-Server internationalization
 * 
 */
public interface WebLocalizationManager extends Persistable {
	/**
	 * Does localization feature exist
	 * 
	 * @return true if it exists, otherwise false
	 */
    public boolean isFeatureAvailable();

	
	/**
     * returns available locales for the various translation objects
     * @param reportID
     * @param instance project instance from which properties are retrieved.
     * @return Map with keys being EnumLocalizationType and values being arrays
     * of Java Locale instances.
     */
	public abstract Map<EnumLocalizationType, Locale[]> getAvailableLocales(int reportID, WebProjectInstance instance) throws WebObjectsException;
	
    /**
     * returns available locales for the various translation objects
     * @param reportID
     * @param iServerSession the Intelligence Server session to use.
     * @return Map with keys being EnumLocalizationType and values being arrays
     * of Java Locale instances.
     */
	public abstract Map<EnumLocalizationType, Locale[]> getAvailableLocales(int reportID, WebIServerSession iServerSession) throws WebObjectsException;
    
    /**
     * returns available locales for the various translation objects
     * @param reportID
     * @return Map with keys being EnumLocalizationType and values being arrays
     * of Java Locale instances.
     */
    public abstract Map<EnumLocalizationType, Locale[]> getAvailableLocales(int reportID) throws WebObjectsException;

    /**
     * Get the regional values that combines the user default locales and the
     * project specific locales
     * 
     * @param projectInstance the project instance
     * @param user the user
     *    
     * @return regional values containing resolved values
     * @throws WebObjectsException 
     */
    public abstract RegionalValues getResolvedLocales(WebProjectInstance projectInstance, WebUser user) throws WebObjectsException;
	
	/**
	 * set the locale for a specified type.
	 * @param regionalOptType the type of locale to set.
	 * @param user the user
	 * @param project the project instance
	 * @param locale value to set.
	 * @throws WebObjectsException if setting locale fails.
	 */
	public abstract void setLocale(int regionalOptType, WebUser user, WebProjectInstance project, Locale locale) throws WebObjectsException;

	/**
	 * Get the locales
	 * 
	 * @param user User object to use for queries
	 * @param project Project object to use for queries
	 * @return Regional values for locales
	 */
	public abstract RegionalValues getLocales(WebUser user, WebProjectInstance project) throws WebObjectsException;

	/**
	 * Gets a lookup of the locales available on the server
	 * @return map from locale to its object info
	 */
	public abstract Map<Locale, WebLocaleObjectInfo> getServerAvailableLocalesLookup() throws WebObjectsException;
    
   
}
