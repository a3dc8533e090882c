package com.ralrerix.web.objects;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds per-user connection settings: credentials, session ID, locale and timezone. In
 * WebSessionInfoImpl, setLogin and setPassword empty the stored session ID. setSessionID takes the
 * locale from the number after the last ':' in the ID. Changing the locale or timezone discards
 * the cached date-time converter. getLocaleID is converted from the current Locale on each call.
 * saveState and restoreState are a pair. saveState writes the locale language and country, the
 * login, the encrypted password, the session ID and the session type, but not the timezone.
 * restoreState expects exactly that layout. It reports malformed or incomplete input by returning
 * false rather than throwing.
 */
public interface WebSessionInfo {
    /**
     * Returns the type of session currently in use.
     * 
     * @return Session type flag (See EnumWebSessionTypes)
     */
    public int getSessionType();

    /**
     * Returns the session ID, creating a new session if necessary.
     * 
     * @return A Web session ID that would identify this session.
     * @throws WebObjectsException
     */
    public String getSessionID() throws WebObjectsException;

    /**
     * Sets the session ID to use when connecting to the server.
     * 
     * @param in_ID
     *                Web session ID that identifies the session to use.
     */
    public void setSessionID(String in_ID);

    /**
     * Gets the current locale ID. This locale can be used for error messages and
     * time/date formatting.
     * 
     * @return Current local ID.
     */
    public int getLocaleID();

    /**
     * Sets the current locale ID. This locale can be used for error messages
     * and time/date formatting.
     * 
     * @param in_localeID
     *                The new local ID to use. 
     */
    public void setLocaleID(int in_localeID);
    
    /**
     * Gets the current locale. This locale can be used for error messages and
     * time/date formatting.
     * @return The Java Locale.
     */
    public Locale getLocale();

    /**
     * Sets the current locale. This locale can be used for error messages and
     * time/date formatting.
     * Calling this with not save the locale in the I-Server. 
     * To save the locale in the I-Server use {@link #setLocaleID}.
     * @param in_locale The new locale to use.
     */
    public void setLocale(Locale in_locale);
    
    /**
     * Returns the current server timezone ID. This ID is the name of the
     * timezone specified on the server.
     * 
     * @return Timezone ID that the server is currently using.
     */
    public String getTimeZoneID();

    /**
     * Sets the timezone id. The list of valid timezone IDs can be retrieved
     * using getAvailableTimeZones() on the admin object.
     * 
     * @param in_timezoneID
     *                String that identifines the timezone's name.
     *      
     */
    public void setTimeZoneID(String in_timezoneID);

    /**
     * Returns the current server timezone. This ID is the name of the
     * timezone specified in WebUtils.
     * 
     * @return Timezone that the server is currently using.
     */

    public TimeZone getTimeZone();
    /**
     * Sets the timezone. The list of valid timezones can be retrieved
     * using WebUtils.getAvailableTimeZones().
     * 
     * @param in_timezone
     *                new TimeZone to use.    
     */
    public void setTimeZone(TimeZone in_timezone);

    /**
     * Gets the login to use when connecting to the server.
     * 
     * @return Login to the server.
     */
    public String getLogin();

    /**
     * Sets the login to use when connecting to the server. This needs to be
     * done before any other operations on the project list or the authentication
     * will fail. 
     *
     * @param in_login
     *                            Login name
     */
    public void setLogin(String in_login);

    /**
     * Sets the password to use when connecting to the server.
     * @param in_password
     */
    public void setPassword(String in_password);

    /**
     * Changes the password for the user specified in the user name. This will
     * immediately change the password on the server (by creating a new internal
     * session) but will NOT change the current session's internal validation
     * string. The attribute of the project list called "password" is only used
     * for creating new sessions.
     * 
     * @param in_newPassword
     *                New password.
     * 
     * @throws WebObjectsException
     */
    public abstract void changePassword(String in_newPassword)
            throws WebObjectsException;

    /**
     * Closes the current session. After calling this, any project objects
     * attached to this project list will no longer be usable.
     * @throws WebObjectsException 
     * 
     *   
     */
    public abstract void closeSession() throws WebObjectsException;

    /**
     * Saves the project's session data in an XML formatted string. This string
     * can then be saved in a session.
     * 
     * @return String containing an XML representation of this projectist's
     *         state.
     *   
     */
    public String saveState();

    /**
     * Uses the passd XML string to restore the session for this project. This
     * should be used after saveState() has been used to store the previous
     * state. After restoring the state, the session should be valid (and not
     * relogin is necessary). Restoring the previous sessioin will override
     * whatever session was previously in use.
     * 
     * @param in_xml
     *                XML string to describe previous session state.
     * 
     * @return true if the sesion was successfully restored.
     *   
     */
    public boolean restoreState(String in_xml);

}
