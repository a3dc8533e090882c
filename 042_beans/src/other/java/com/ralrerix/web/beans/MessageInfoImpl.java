/*
 * Describes one locale entry read from an XML configuration element. Each getter returns a named
 * attribute of that element through the inherited attribute accessors. MessagesManager registers
 * this class for both its locale and supported node lists. Entries are keyed by their locale-id
 * attribute. getHelpLocaleId alone adds logic: it picks from a comma-separated list and falls back
 * to defaults.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Element;

public class MessageInfoImpl extends AbstractConfigurationElement
    implements MessageInfo {
    /**
     * These names are the XML attribute names that each getter reads.
     */
    protected static final String ATT_LOCALE_ID = "locale-id";
    protected static final String ATT_COUNTRY = "country";
    protected static final String ATT_LANGUAGE = "language";
    protected static final String ATT_DESC = "desc";
    protected static final String ATT_DESC_ID = "desc-id";
    protected static final String ATT_CHAR_SET = "char-set";
    protected static final String ATT_CHAR_SET_EXCEL = "char-set-excel";
    protected static final String ATT_CODE_PAGE = "codepage";
    protected static final String ATT_CODE_PAGE_EXCEL = "codepage-excel";
    protected static final String ATT_VARIANT = "variant";
    protected static final String ATT_HELP_LOCALE_ID = "help-locale-id";

    /**
     * MessagesManager uses these node names to register lists of these elements.
     */
    protected static final String NODE_LOCALE = "locale";
    protected static final String NODE_SUPPORTED = "supported";
    private static final String LOCALE_ID_SEPARATOR = ",";
    // default help locale id is English (US).
    private static final String DEFAULT_HELP_LOCALE_ID = "1033";

    public MessageInfoImpl() {
        super();
    }

    /**
     * Runs the no-argument constructor first, then fills the attributes from the given element.
     */
    public MessageInfoImpl(Element element) {
        this();
        initFromXML(element);
    }

    @Override
    public String getLocaleId() {
        return getStrAttribute(ATT_LOCALE_ID);
    }

    @Override
    public String getCountry() {
        return getStrAttribute(ATT_COUNTRY);
    }

    @Override
    public String getLanguage() {
        return getStrAttribute(ATT_LANGUAGE);
    }

    @Override
    public String getDesc() {
        return getStrAttribute(ATT_DESC);
    }

    @Override
    public String getDescId() {
        return getStrAttribute(ATT_DESC_ID);
    }

    @Override
    public String getCharSet() {
        return getStrAttribute(ATT_CHAR_SET);
    }

    @Override
    public String getCharSetExcel() {
        return getStrAttribute(ATT_CHAR_SET_EXCEL);
    }

    /**
     * The help-locale-id attribute has the form "first,second": the first entry is for the full
     * set and the second is used otherwise. For "A,B", true gives "A" and false gives "B". For
     * "A", false finds only one part, so it falls back to DEFAULT_HELP_LOCALE_ID. For ",B", true
     * finds an empty first part, so it falls back to getLocaleId(). Parts are not trimmed, so "A,
     * B" with false returns " B".
     */
    @Override
    public String getHelpLocaleId(boolean fullSet) {
        String helpLocaleIDs = getStrAttribute(ATT_HELP_LOCALE_ID);

        // no help locale IDs in the config, use default logic.
        if ((helpLocaleIDs == null) || (helpLocaleIDs.length() == 0)) {
            return fullSet ? getLocaleId() : DEFAULT_HELP_LOCALE_ID;
        }

        // help locale IDs exist in the config, the pattern of the ID is: "first,second".
        String[] helpLocaleID = helpLocaleIDs.split(LOCALE_ID_SEPARATOR);

        // the first ID is for the full set, the second one otherwise.
        int index = fullSet ? 0 : 1;

        // no ID available for required help locale ID, use the default logic.
        if ((helpLocaleID.length < (index + 1))
            || (helpLocaleID[index] == null)
            || (helpLocaleID[index].length() <= 0)) {
            return fullSet ? getLocaleId() : DEFAULT_HELP_LOCALE_ID;
        }

        return helpLocaleID[index];
    }

    @Override
    public int getCodePage() {
        return getIntAttribute(ATT_CODE_PAGE);
    }

    @Override
    public int getCodePageExcel() {
        return getIntAttribute(ATT_CODE_PAGE_EXCEL);
    }

    /**
     * Returning locale-id makes it the key, so MessagesManager.getMessageInfo(String) finds an
     * entry by its locale id.
     */
    protected String getKeyAttribute() {
        return ATT_LOCALE_ID;
    }

    @Override
    public String getVariant() {
        return getStrAttribute(ATT_VARIANT);
    }
}
