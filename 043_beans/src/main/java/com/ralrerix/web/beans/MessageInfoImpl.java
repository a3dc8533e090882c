package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Element;

/**
 * <p>
 * The <b>MessageInfoImpl</b> object contains basic information for a
 * message (locale info and code page for that locale when it applies).
 * </p>
 */

public class MessageInfoImpl extends AbstractConfigurationElement implements
        MessageInfo {
    
    /**
     * locale identifier attribute
     */
    protected final static String ATT_LOCALE_ID = "locale-id";
    
    /**
     * country attribute
     */
    protected final static String ATT_COUNTRY = "country";
    
    /**
     * Language attribute
     */
    protected final static String ATT_LANGUAGE = "language";
    
    /**
     * Description attribute
     */
    protected final static String ATT_DESC = "desc";
    
    /**
     * Description translation ID (language independent) attribute
     */
    protected final static String ATT_DESC_ID = "desc-id";
    
    /**
     * The character set (example: ISO-8859-1) attribute
     */
    protected final static String ATT_CHAR_SET = "char-set";
    
    /**
     * The character set for excel format
     */
    protected final static String ATT_CHAR_SET_EXCEL = "char-set-excel";
    
    /**
     * Microsoft codepage attribute
     */
    protected final static String ATT_CODE_PAGE = "codepage";
    
    /**
     * Microsoft codepage for excel format attribute
     */
    protected final static String ATT_CODE_PAGE_EXCEL = "codepage-excel";
    
    /**
     * Variant for selecting unique settings under one locale
     */
    protected final static String ATT_VARIANT = "variant";
    
    /**
     * The help locale ID
     */
    protected final static String ATT_HELP_LOCALE_ID = "help-locale-id";    

    /**
     * Locale DOM node
     */
    protected final static String NODE_LOCALE = "locale";
    
    /**
     * supported DOM node
     */
    protected final static String NODE_SUPPORTED = "supported";
    
    /**
     * Separator of the help locale IDs and the default help locale ID
     */
    private static final String LOCALE_ID_SEPARATOR     = ",";
    /**
     * Used when no second help locale ID is configured; it is returned as-is and never checked
     * against the locale list.
     */
    private static final String DEFAULT_HELP_LOCALE_ID  = "1033";
    
    /**
     * constructor for <b>MessageInfoImpl</b> object
     */ 
    public MessageInfoImpl() {
        super();
    }
    
    /**
     * Loads every attribute from the given DOM element, so the getters only reflect what that
     * element carried.
     */
    public MessageInfoImpl(Element node) {
        this();
        initFromXML(node);
    }

    public String getLocaleId() {
        return getStrAttribute(ATT_LOCALE_ID);
    }
    
    public String getCountry() {
        return getStrAttribute(ATT_COUNTRY);
    }
    
    public String getLanguage() {
        return getStrAttribute(ATT_LANGUAGE);
    }
    
    public String getDesc() {
        return getStrAttribute(ATT_DESC);
    }
    
    public String getDescId() {
        return getStrAttribute(ATT_DESC_ID);
    }
    
    public String getCharSet() {
        return getStrAttribute(ATT_CHAR_SET);
    }
    
    public String getCharSetExcel() {
        return getStrAttribute(ATT_CHAR_SET_EXCEL);
    }
    
   /**
    * Get the help locale ID
    * When the first parameter is true, we retrieve the first locale id in the string.
    * When it's false, we retrieve the second locale id.
    */
    public String getHelpLocaleId(boolean isClientHelpId ) {
     
        // The attribute holds "clientId,otherId". The first part serves client help and the second
        // serves the other case; for example, "2052,1033" yields 2052 for true and 1033 for false.
        String localeIds = getStrAttribute(ATT_HELP_LOCALE_ID);
        
        // A missing or empty attribute falls back to the message's own locale ID for client help,
        // and to the default for the other case.
        if ((localeIds == null) ||
            (localeIds.length() == 0)) {
            
            if (isClientHelpId) {
                return getLocaleId();
            } else     {
                return DEFAULT_HELP_LOCALE_ID;
            }
        }
        
        // split drops trailing empty strings, so "2052," yields only one element and the second
        // lookup falls back to the default; ",1033" yields an empty first element.
        String[] ids    = localeIds.split(LOCALE_ID_SEPARATOR);
        int index       = isClientHelpId ? 0 : 1;

        // Covers a missing or empty entry at the requested position and applies the same fallbacks
        // as an absent attribute.
        if (    (ids.length < index+1)       ||
                (ids[index]== null)    ||
                (ids[index].length()<=0)) {
            
            if (isClientHelpId) {
                return getLocaleId();
            } else     {
                return DEFAULT_HELP_LOCALE_ID;
            }
        }
        
        return ids[index];
    }

    public int getCodePage() {
        return getIntAttribute(ATT_CODE_PAGE);
    }
    
    public int getCodePageExcel() {
        return getIntAttribute(ATT_CODE_PAGE_EXCEL);
    }

    /**
     * Returns the Attribute holding the unique identifier of the object (ID).
     * Derived classes should implement this method to return the specific
     * attribute name to identify the object.
     */
    protected String getKeyAttribute() {
        // The locale ID is the key used by the configuration base class to identify this element.
        return ATT_LOCALE_ID;
    }

    public String getVariant() {
        return getStrAttribute(ATT_VARIANT);
    }
}
