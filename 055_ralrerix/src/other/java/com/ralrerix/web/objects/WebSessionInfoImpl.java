package com.ralrerix.web.objects;

import com.ralrerix.utils.DateTimeConverter;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLEncryptor;

import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Subclasses supply changePassword and closeSession. They may extend fillSessionDoc and
 * restoreFromXMLDoc to save more state under the same root.
 */
abstract class WebSessionInfoImpl implements WebSessionInfo{
    protected int sessionType;
    protected String sessionID;
    protected String login;
    protected String password;
    protected Locale locale;
    protected TimeZone timezone;
    private DateTimeConverter timeConverter;

    /**
     * TimeZone.getDefault returns a copy, so a later setTimeZoneID renames only this object's
     * timezone, not the JVM default.
     */
    WebSessionInfoImpl(){
        locale = Locale.getDefault();
        sessionID = "";
        login = "";
        password = "";
        sessionType = 1;
        timezone = TimeZone.getDefault();
        timeConverter = null;
    }
    
    /**
     * Returns the type of session currently in use.
     * 
     * @return Session type flag (See EnumWebSessionTypes)
     */
    public int getSessionType(){
        return sessionType;
    }

    /**
     * Returns the session ID, creating a new session if necessary.
     * 
     * @return A Web session ID that would identify this session.
     * @throws WebObjectsException
     */

    public String getSessionID() throws WebObjectsException {
        return sessionID;
    }

    /**
     * Sets the session ID to use when connecting to the server.
     * 
     * @param in_ID
     *                Web session ID that identifies the session to use.
     * 
     *  
     */

    public void setSessionID(String in_ID) {

        // Precondition: in_ID is non-null and ends in an integer after its last ':'. For example,
        // "ABC:1033" sets the locale for ID 1033. An ID without ':' is parsed whole. A non-numeric
        // tail throws NumberFormatException after sessionID is already assigned.
        sessionID = in_ID;
        // the locale ID is the part of the session ID after the last ':'
        int index = sessionID.lastIndexOf(':');
        locale = LocaleInfo.getInstance(Integer.parseInt(sessionID
                .substring(index + 1))).getLocale();

    }

    /**
     * Gets the current locale ID. This locale can be used for error messages and
     * time/date formatting. The <code>EnumDSSXMLLocaleID</code> enumeration
     * lists locale IDs.
     * 
     * @return Current local ID.
     * 
     *  
     */
    public int getLocaleID() {
        return ErrorMsgLib.convertJavaLocaleToLCID(locale);
    }

    /**
     * Sets the current locale ID. This locale can be used for error messages
     * and time/date formatting. The <code>EnumDSSXMLLocaleID</code>
     * enumeration lists locale IDs.
     * 
     * @param in_localeID
     *                The new local ID to use. Any locale ID in the
     *                EnumDSSXMLLocalID enumeration can be used.
     * 
     *  
     */
    public void setLocaleID(int in_localeID) {

        locale = ErrorMsgLib.convertLCIDToJavaLocale(in_localeID);
        // The converter captures the locale and timezone, so every setter of either drops it for
        // getDateTimeConverter to rebuild.
        timeConverter = null;
    }
    
    /**
     * Gets the current locale. This locale can be used for error messages and
     * time/date formatting.
     * @return The Java Locale.
     */
    public Locale getLocale(){
        return locale;
    }

    /**
     * Sets the current locale. This locale can be used for error messages and
     * time/date formatting.
     * Calling this with not save the locale in the I-Server. 
     * To save the locale in the I-Server use {@link #setLocaleID}.
     * @param in_locale The new locale to use.
     */
    public void setLocale(Locale in_locale){
        locale = in_locale;
        timeConverter = null;
    }

    /**
     * Returns the current server timezone ID. This ID is the name of the
     * timezone specified on the server.
     * 
     * @return Timezone ID that the server is currently using.
     * 
     *  
     */
    public String getTimeZoneID() {
        return timezone.getID();
    }

    /**
     * Sets the timezone id. The list of valid timezone IDs can be retrieved
     * using getAvailableTimeZones() on the admin object.
     * 
     * @param in_timezoneID
     *                String that identifines the timezone's name.
     *  
     */
    public void setTimeZoneID(String in_timezoneID) {

        // TimeZone.setID renames the held object in place without changing its offset rules. A
        // TimeZone passed to setTimeZone is changed as well.
        timezone.setID(in_timezoneID);
        timeConverter = null;
    }
    
    /**
     * Returns the current server timezone. This ID is the name of the
     * timezone specified in WebUtils.
     * 
     * @return Timezone that the server is currently using.
     * 
     *  
     */

    public TimeZone getTimeZone() {
        return timezone;
    }

    /**
     * Sets the timezone. The list of valid timezones can be retrieved
     * using WebUtils.getAvailableTimeZones().
     * 
     * @param in_timezone
     *                new TimeZone to use.    
     */
    public void setTimeZone(TimeZone in_timezone) {

        timezone = in_timezone;
        timeConverter = null;
    }
    
    /**
     * Built lazily from the current locale ID and timezone ID; it stays in use until a setter
     * nulls it.
     */
    protected DateTimeConverter getDateTimeConverter(){
        if(timeConverter == null){
            timeConverter = new DateTimeConverter();
            timeConverter.setLocaleID(getLocaleID());
            timeConverter.setTimeZoneID(getTimeZoneID());
        }
        return timeConverter;
    }

    /**
     * Gets the login to use when connecting to the server.
     * 
     * @return Login to the server.
     * 
     *  
     */
    public String getLogin() {
        return login;
    }

    /**
     * Sets the login to use when connecting to the server. This needs to be
     * done before any other operations on the project list or the authentication
     * will fail. 
     *
     * @param in_login
     *                            Login name
     * 
     */
    public void setLogin(String in_login) {
        login = in_login;
        // New credentials drop the stored session ID, which stays "" until setSessionID or a
        // subclass sets it again.
        sessionID = "";
    }
    
    /**
     * Sets the password to use when connecting to the server.
     * @param in_password
     */
    public void setPassword(String in_password){
        password = in_password;
        sessionID = "";
    }
    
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
    public String saveState() {
        DOMSupport helper = DOMSupport.newInstance();
        Document restoreInfo = helper.newDocument();
        Element docEle = restoreInfo.createElement("session");
        restoreInfo.appendChild(docEle);
        this.fillSessionDoc(restoreInfo, docEle);
        return helper.serialize(restoreInfo);
    }

    protected void fillSessionDoc(Document restoreInfo, Node docEle) {

        // The password is encrypted with WebUtils.getEncryptionKey(), and restoreFromXMLDoc must
        // decrypt with the same key.
        IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();

        Element projEleTmp = restoreInfo.createElement("websession");
        // Only country and language are stored, so a locale variant is lost on restore; the
        // timezone is not stored at all.
        projEleTmp.setAttribute("localeCoun", locale.getCountry());
        projEleTmp.setAttribute("localeLang", locale.getLanguage());
        projEleTmp.setAttribute("login", login);
        projEleTmp.setAttribute("password", encryptor.Encrypt(WebUtils
                .getEncryptionKey(), password));
        projEleTmp.setAttribute("sessionID", sessionID);
        projEleTmp.setAttribute("sessionType", String.valueOf(sessionType));

        docEle.appendChild(projEleTmp);

    }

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
    public boolean restoreState(String in_xml) {

        DOMSupport helper = DOMSupport.newInstance();
        org.w3c.dom.Document restoreInfo;

        try {
            restoreInfo = helper.parse(in_xml);
        } catch (XMLSupportException ex) {
            // Any failure is reported as false, and callers never see the parse or format
            // exception.
            return false;
        }
        try {
            this.restoreFromXMLDoc(restoreInfo);
        } catch (IllegalArgumentException ex) {
            return false;
        }

        return true;
    }

    protected void restoreFromXMLDoc(Document restoreInfo)
            throws IllegalArgumentException {
        DOMSupport helper = DOMSupport.newInstance();

        // Expects a "session" root with a "websession" child, the layout saveState writes;
        // otherwise it throws IllegalArgumentException.
        Element projEleTmp = (Element) helper.selectSingleNode(restoreInfo,
                "/session/websession");

        if (projEleTmp == null) {
            throw new IllegalArgumentException();
        }
        // Fields are assigned one by one, so values set before a failing step stay changed when
        // restoreState returns false.
        try {
            String coun = projEleTmp.getAttribute("localeCoun");
            String lang = projEleTmp.getAttribute("localeLang");
            locale = new Locale(lang, coun);
            login = projEleTmp.getAttribute("login");

            IDSSXMLEncryptor encryptor = DSSXMLClassFactory
                    .getEncryptorInstance();

            password = encryptor.Decrypt(WebUtils.getEncryptionKey(),
                    projEleTmp.getAttribute("password"));
            sessionID = projEleTmp.getAttribute("sessionID");
            // getAttribute returns "" for a missing attribute and parseInt("") throws, so a
            // missing sessionType fails the whole restore.
            sessionType = Integer.parseInt(projEleTmp
                    .getAttribute("sessionType"));
        } catch (Exception ex) {
            // Every failure, including decryption, is rethrown as IllegalArgumentException so that
            // restoreState can map it to false.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

 }
