package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumDSSXMLDataType;
import com.ralrerix.webapi.IDSSXMLClusterAdmin;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IDSSXMLElementServer;
import com.ralrerix.webapi.IDSSXMLInbox;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IDSSXMLScheduleServer;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.Format;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility functions for the XML representation and interaction with the java XML API's.  This
 * class cannot be instantiated, since its constructor is private.  This will allow
 * use of the class as a module, and to invoke its methods w/o having to first create an object,
 * e.g. WebUtils.[..method..]().
 */
class WebUtils {

    /** Encryption key for password encoding */
    private static final String WEB_OBJECTS_ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Constructor.  It allows for the class to only be used as a module, and it is made private.
     */
    private WebUtils() {
    }

    /**
     * Returns the object server object of this instance. This method saves callers the trouble
     * of having to search for the session instance first. Normally, the server session will not
     * be null, but it's possible that a previous call result in an invalid session, and therefore
     * the client is still holding a null.
     */
    static IDSSXMLObjectServer getObjectServer() {
        // to get the object server.
        return DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
    }
    /**
     * Returns the schedule server object.
     */
    static IDSSXMLScheduleServer getScheduleServer() {
        // Like getObjectServer, this throws NullPointerException if the server session instance is
        // null.
        return DSSXMLClassFactory.getServerSessionInstance().getScheduleServer();
    }

    /**
     * Returns the report server object.  Requires the server session to be non-null.
     */
    static IDSSXMLReportServer getReportServer() {
        return DSSXMLClassFactory.getServerSessionInstance().getReportServer();
    }

    /**
     * Returns the element server object.  Requires the server session to be non-null.
     */
    static IDSSXMLElementServer getElementServer() {
        return DSSXMLClassFactory.getServerSessionInstance().getElementServer();
    }

    /**
     * Returns the document server object.  Requires the server session to be non-null.
     */
    static IDSSXMLDocumentServer getDocumentServer() {
        return DSSXMLClassFactory.getServerSessionInstance().getDocumentServer();
    }

    /**
     * Returns the inbox object.  Requires the server session to be non-null.
     */
    static IDSSXMLInbox getInbox() {
        return DSSXMLClassFactory.getServerSessionInstance().getInbox();
    }

    /**
     * Returns the subscription server object.  Requires the server session to be non-null.
     */
    static IDSSXMLSubscriptionServer getSubscriptionServer() {
        return DSSXMLClassFactory.getServerSessionInstance().getSubscriptionServer();
    }

    /**
     * Returns the cluster administration object.  Requires the server session to be non-null.
     */
    static IDSSXMLClusterAdmin getClusterAdmin() {
        return DSSXMLClassFactory.getServerSessionInstance().getClusterAdmin();
    }

    /**
     * Parses an XML answer with a SAX handler. The objects an answer defines once and refers to
     * by "rfd" are collected in a map of their own for this parse.
     */
    static void parseXML(String xml, DefaultHandler handler) throws SAXException {
        parseXML(xml, handler, new HashMap());
    }

    /**
     * Parses an XML answer with a SAX handler; the objects it refers to by "rfd" are kept in
     * 'dependents', so the caller can look them up after the parse.
     */
    static void parseXML(String xml, DefaultHandler handler, Map dependents) throws SAXException {
        SAXSupport parser = SAXSupport.getInstance();
        WebObjectHandlerBase.setDependents(parser, handler, dependents);
        parser.parse(xml, handler);
    }

    /**
     * As parseXML(String, DefaultHandler); a read failure is reported as a SAXException.
     */
    static void parseXML(Reader xml, DefaultHandler handler) throws SAXException {
        try {
            parseXML(xml, handler, new HashMap());
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    static void parseXML(Reader xml, DefaultHandler handler, Map dependents) throws SAXException, IOException {
        SAXSupport parser = SAXSupport.getInstance();
        WebObjectHandlerBase.setDependents(parser, handler, dependents);
        parser.parse(new InputSource(xml), handler);
    }

    /**
     * Appends an option element with a text child, "&lt;name&gt;text&lt;/name&gt;", the text
     * encoded for XML.
     */
    static void addTextOptionToBuffer(StringBuffer buffer, String name, String text) {
        buffer.append('<').append(name).append('>').append(encodeXMLString(text)).append("</").append(name).append('>');
    }

    static void addTextOptionToBuffer(StringBuffer buffer, String name, int value) {
        addTextOptionToBuffer(buffer, name, String.valueOf(value));
    }

    /**
     * Adds an option element with a text child to 'builder', leaving its position unchanged.
     */
    static void addTextOptionToBuilder(WebXMLBuilder builder, String name, String text) {
        builder.addTextOptionToNode(name, text);
    }

    /**
     * Convert an XML integer into an int; surrounding blanks are ignored, and text that is not an
     * integer throws NumberFormatException.
     */
    static int convertStringToInt(String integerVal) {
        return Integer.parseInt(integerVal.trim());
    }

    /**
     * Returns a display name without its leading and trailing blanks, as the "trim report cells"
     * preference asks; null stays null.
     */
    static String trimDisplayName(String displayName) {
        return displayName == null ? null : displayName.trim();
    }

    /**
     * Returns the empty XML node name for a given object type.  Unknown types give "resv".
     */
    static String getObjectNodeName(int type) {
        // Object types without a short name fall through to "resv".
        switch (type) {
            case 1:
                return "f";

            case 2:
                return "tm";

            case 3:
                return "rd";

            case 4:
                return "mt";

            case 6:
                return "sty";

            case 7:
                return "amt";

            case 8:
                return "fd";

            case 10:
                return "p";

            case 11:
                return "fun";

            case 12:
                return "at";

            case 13:
                return "fc";

            case 14:
                return "dm";

            case 15:
                return "tb";

            case 17:
                return "fcg";

            case 18:
                return "shct";

            case 19:
                return "rsl";

            case 21:
                return "fm";

            case 22:
                return "sch";

            case 23:
                return "fmt";

            case 24:
                return "ctg";

            case 25:
                return "ctgd";

            case 26:
                return "c";

            case 28:
                return "prst";

            case 29:
                return "dbr";

            case 30:
                return "dbl";

            case 31:
                return "dbc";

            case 32:
                return "pj";

            case 33:
                return "svrd";

            case 34:
                return "u";

            case 36:
                return "cfg";

            case 37:
                return "req";

            case 38:
                return "scr";

            case 39:
                return "so";

            case 40:
                return "sf";

            case 42:
                return "fpd";

            case 43:
                return "role";

            case 44:
                return "scrl";

            case 47:
                return "con";

            case 48:
                return "ce";

            case 49:
                return "schev";

            case 50:
                return "schob";

            case 51:
                return "schtr";

            case 52:
                return "lnk";

            case 53:
                return "dbt";

            case 54:
                return "tbs";

            case 55:
                return "dd";

            case 56:
                return "drmp";

            case 57:
                return "dbms";

            case 58:
                return "mdsf";

            default:
                return "resv";
        }
    }

    /**
     * Encode an XML string for use.  Quotes, apostrophes, ampersands and angle brackets
     * are replaced by escaped entity references.
     */
    static String encodeXMLString(String theString) {
        // Null becomes an empty string, so callers can concatenate the result without checking.
        if ( theString == null ) {
            return "";
        }

        // built to avoid XML parsing problems due to wrong characters.
        StringBuffer b = (new StringBuffer());
        // Each quote, apostrophe, ampersand or angle bracket becomes an entity that itself begins
        // with "&amp;". For example, "<" becomes "&amp;lt;".
        for ( int i = 0; i < theString.length(); ++i ) {
            char c = theString.charAt(i);
            if ( c == '\'' ) {
                b.append("&amp;apos;");
            } else if ( c == '\"' ) {
                b.append("&amp;quot;");
            } else if ( c == '&' ) {
                b.append("&amp;amp;");
            } else if ( c == '<' ) {
                b.append("&amp;lt;");
            } else if ( c == '>' ) {
                b.append("&amp;gt;");
            } else {
                b.append(c);
            }
        }

        return b.toString();
    }

    /**
     * Returns the element arity of an element ID.  Here is how it works.
     * Some element ID's contain escaped sequences, e.g. element for form like "TXT:ICatalog" for
     * instance also appear like "HF:MSTRS\:DATATYPES\:2\:ICatalog".  Note that it should always
     * return 0 in the case of a prompt answer, but that detail is not important in this routine.
     * Thus, the method must consider telescoping and it must consider escaping.
     */
    static int getElementArity(String elementID) {
        int nseparatorsNotEscaped = 0;
        int nseparators = 0;
        int separatorIxNotEscaped = 0;
        int separatorIx = 0;

        while ( true ) {
            // Counts every ":" plus one. For "BB:1:2" there are two colons, so nseparators ends at
            // 3.
            separatorIxNotEscaped = elementID.indexOf(":", separatorIxNotEscaped);
            nseparators++;
            if ( separatorIxNotEscaped < 0 ) {
                break;
            }
            separatorIxNotEscaped = separatorIxNotEscaped + 1;
        }

        while ( true ) {
            // Counts each escaped "\:" plus one. With no escapes the count ends at 1, so "BB:1:2"
            // gives an arity of 3 - 1 = 2.
            separatorIx = elementID.indexOf("\\:", separatorIx);
            nseparatorsNotEscaped++;
            if ( separatorIx < 0 ) {
                break;
            }
            separatorIx = separatorIx + 1;
        }

        // this should never happen
        if ( nseparators < nseparatorsNotEscaped + 1 ) {
            throw new WebObjectsRuntimeException("Unexpected format for element ID " + elementID);
        }

        // return arity
        return nseparators - nseparatorsNotEscaped;
    }

    /**
     * Convert a boolean value to an integer for conversion on XML
     * to XML boolean types.
     */
    static int convertBooleanToInt(boolean val) {
        int value = 0;
        if (val) {
            value = 1;
        }

        return value;
    }

    /**
     * Convert an XML boolean from a 1 or 0 into a boolean in java.
     */
    static boolean convertStringToBoolean(String integerVal) {
        boolean value = false;
        // Only the exact string "1" gives true; "true" and " 1" give false, and a null argument
        // throws NullPointerException.
        if (integerVal.equals("1")) {
            value = true;
        }

        return value;
    }

    /**
     * Encode a String for use in an XML Element attribute value.
     * Only the less critical validation is done, it only covers
     * quotes, but misses lesser-than, ampersands.
     */
    static String encodeXMLAttribute(String str) {
        if (str == null) {
            return "";
        }

        StringBuffer b = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only double quotes are replaced, so the result fits in a double-quoted attribute
            // only when the other special characters are already escaped.
            if ( c == '\"') {
                b.append("&quot;");
            } else {
                b.append(c);
            }
        }

        return b.toString();
    }

    /**
     * Returns whether a new state ID should be created or not when this document is sent to the
     * server.  For some manipulations like template manipulations, a state ID needs to be created
     * to generate the new XML results.
     *
     * @param xmlDoc The document that might require to be sent with a new stateID.
     *
     * @return boolean Whether it requires a new stateID or not.
     */
    static boolean requiresNewStateID( Document xmlDoc ) {
        DOMSupport domSupport = DOMSupport.newInstance();

        if (xmlDoc == null) {
            return false;
        }
        else {
            // Either a report_manipulations node or a dlt node under /vss/vpr is enough to require
            // a new state ID.
            Node reportManipulationNode = domSupport.selectSingleNode(xmlDoc, "/vss/vpr/report_manipulations");

            if (reportManipulationNode != null)
                return true;

            Node dltNode = domSupport.selectSingleNode(xmlDoc, "/vss/vpr/dlt");
            return (dltNode != null);
        }
    }

    /**
     * Retrieves the element type from the element ID given.  This is based on the two-letter
     * prefix of the ID, for instance 'NE:MSTRSAM' for a new element prompt indicates it
     * is a new element prompt type.  The recognized prefixes are BB, BE, CD, DB, HF, IE, LE
     * and NE.  A null ID or an unknown prefix gives 0; an ID without a prefix gives 1.
     *
     * @param elementID The element ID of the element that might contain additional information
     *   to be retrieved.
     *
     * @return int The integer type value.
     */
    static int getElementType( String elementID ) {
        // make sure we re not passing null objects or such
        if ( elementID == null ) {
            return 0;
        }

        // an ID must be at least 3 chars in length in order to know what kind of type it is based on the
        // first three characters.
        if ( elementID.length() < 3 || elementID.charAt(2) != ':' ) {
            // An ID that is too short or has no ":" at index 2 is treated as having no prefix and
            // gets type 1, not 0.
            return 1;
        }

        // we identify the type by the first two chars.
        String identifyingstring = elementID.substring(0, 2);

        // Prefix to type mapping: BB gives 1, BE gives 9, CD gives 2, DB gives 3, HF gives 7, IE
        // gives 8, LE gives 11, NE gives 13.
        if ("BB".equals(identifyingstring)) {
            return 1;
        } else if ("BE".equals(identifyingstring)) {
            return 9;
        } else if ("CD".equals(identifyingstring)) {
            return 2;
        } else if ("DB".equals(identifyingstring)) {
            return 3;
        } else if ("HF".equals(identifyingstring)) {
            return 7;
        } else if ("IE".equals(identifyingstring)) {
            return 8;
        } else if ("LE".equals(identifyingstring)) {
            return 11;
        } else if ("NE".equals(identifyingstring)) {
            return 13;
        }

        // none of the known identifying strings
        return 0;
    }

    /**
     * Insert an option node with a text child.
     */
    public static void addTextOptionToNode(Document xml, Node parent, String name,
        String text) {
        Node option = xml.createElement(name);
        option.appendChild(xml.createTextNode(text));

        // append to the parent node
        parent.appendChild(option);
    }

    /**
     * Return the first child text node of an element.  If the element
     * has no content, return null;
     */
    public static Node getTextChild(Node node) {
        if (node != null) {
            // Normalizing merges adjacent text nodes, so the returned child holds all of the
            // leading text. Note that this changes the caller's node in place.
            node.normalize();
            Node dchild = null;
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.TEXT_NODE) {
                    // Any node will do
                    dchild = child;
                    break;
                }
            }

            return dchild;
        }

        return null;
    }

    /**
     * The number of report manipulations in view settings (vss/vpr/report_manipulations); 0 when
     * the document holds none.
     */
    static int getNumberOfManipulations(org.w3c.dom.Document viewSettings) {
        int count = 0;
        Node root = viewSettings == null ? null : viewSettings.getDocumentElement();
        if (root == null || !"vss".equals(root.getNodeName())) {
            return 0;
        }
        NodeList vprs = root.getChildNodes();
        for (int i = 0; i < vprs.getLength(); i++) {
            if (!"vpr".equals(vprs.item(i).getNodeName())) {
                continue;
            }
            NodeList lists = vprs.item(i).getChildNodes();
            for (int j = 0; j < lists.getLength(); j++) {
                if (!"report_manipulations".equals(lists.item(j).getNodeName())) {
                    continue;
                }
                NodeList children = lists.item(j).getChildNodes();
                for (int k = 0; k < children.getLength(); k++) {
                    if ("report_manipulation".equals(children.item(k).getNodeName())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * The manipulations held in a subscription's delta XML, as sent with a document execution: the
     * elements under each vss/vpr when the delta is wrapped in view settings, else the delta
     * itself; "" for an empty delta.
     *
     * @throws com.ralrerix.utils.xml.XMLSupportException when the delta is not well-formed XML
     */
    static String getManipulations(String deltaXML) throws com.ralrerix.utils.xml.XMLSupportException {
        if (deltaXML == null || deltaXML.trim().length() == 0) {
            return "";
        }
        DOMSupport domSupport = DOMSupport.newInstance();
        Node root = domSupport.parse(deltaXML).getDocumentElement();
        if (!"vss".equals(root.getNodeName())) {
            return deltaXML;
        }
        StringBuilder manipulations = new StringBuilder();
        NodeList vprs = root.getChildNodes();
        for (int i = 0; i < vprs.getLength(); i++) {
            if (!"vpr".equals(vprs.item(i).getNodeName())) {
                continue;
            }
            NodeList children = vprs.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                if (children.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    manipulations.append(domSupport.serialize(children.item(j)));
                }
            }
        }
        return manipulations.toString();
    }

    /**
     * Returns the key used for encrypting.
     */
    static String getEncryptionKey() {
        return WEB_OBJECTS_ENCRYPTION_KEY;
    }

    /**
     * Asks the server of a session for its version, through a version check on the session's
     * server name and port.
     */
    static String getServerVersion(WebIServerSession session) throws WebObjectsException {
        IDSSXMLServerSession serverSession = DSSXMLClassFactory.getServerSessionInstance();
        WebIServerSessionImpl.initConnInfo(serverSession, session);
        StringWrapper serverVersion = new StringWrapper();
        try {
            // no client version to compare: only the server's version is read
            serverSession.CheckVersion(null, serverVersion);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        return serverVersion.getString();
    }

    /**
     * Converts a value written under one locale (LCID) into the form of another: numbers through
     * the locales' number formats, dates, times and timestamps through their short formats. Other
     * data types, empty values and equal locales give the value unchanged. A value the first
     * locale cannot read whole throws ParseException.
     */
    static String convertValue(String value, int dataType, int fromLocaleID, int toLocaleID) throws ParseException {
        if (value == null || value.length() == 0 || fromLocaleID == toLocaleID) {
            return value;
        }
        Locale fromLocale = LocaleInfo.convertLCIDToJavaLocale(fromLocaleID);
        Locale toLocale = LocaleInfo.convertLCIDToJavaLocale(toLocaleID);
        Format from;
        Format to;
        switch (dataType) {
        case EnumDSSXMLDataType.DssXmlDataTypeDate:
            from = DateFormat.getDateInstance(DateFormat.SHORT, fromLocale);
            to = DateFormat.getDateInstance(DateFormat.SHORT, toLocale);
            break;
        case EnumDSSXMLDataType.DssXmlDataTypeTime:
            from = DateFormat.getTimeInstance(DateFormat.SHORT, fromLocale);
            to = DateFormat.getTimeInstance(DateFormat.SHORT, toLocale);
            break;
        case EnumDSSXMLDataType.DssXmlDataTypeTimeStamp:
            from = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, fromLocale);
            to = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, toLocale);
            break;
        default:
            if (!EnumDSSXMLDataType.isNumericDataType(dataType)) {
                return value;
            }
            from = NumberFormat.getInstance(fromLocale);
            NumberFormat toNumber = NumberFormat.getInstance(toLocale);
            // the number keeps all its digits and gains no grouping separators
            toNumber.setGroupingUsed(false);
            toNumber.setMaximumFractionDigits(340);
            to = toNumber;
            break;
        }
        String text = value.trim();
        ParsePosition position = new ParsePosition(0);
        Object parsed = from.parseObject(text, position);
        if (parsed == null || position.getIndex() != text.length()) {
            throw new ParseException("'" + value + "' is not a value of data type " + dataType + " in locale " + fromLocale,
                    position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
        }
        return to.format(parsed);
    }

    /**
     * Tells whether the user's exports to office are made refreshable, as set by the user
     * preference exportReportOfficeRefresh ("1" when on); a preference that cannot be read counts as
     * off.
     */
    public static boolean isExportOfficeEnabledForUser(WebIServerSession session) {
        try {
            return "1".equals(com.ralrerix.web.preferences.PreferencesMgr.getInstance().getUserPreferences(session)
                    .getValue("exportReportOfficeRefresh", "0"));
        } catch (com.ralrerix.web.preferences.PreferencesException e) {
            return false;
        }
    }

    /** A "dsrc" element of a data sources XML, empty or with content. */
    private static final java.util.regex.Pattern DATA_SOURCE =
            java.util.regex.Pattern.compile("<dsrc\\b[^>]*?(?:/>|>.*?</dsrc>)", java.util.regex.Pattern.DOTALL);

    /** The start tag of the root "dsrcs" element of a data sources XML. */
    private static final java.util.regex.Pattern DATA_SOURCES_START =
            java.util.regex.Pattern.compile("<dsrcs\\b[^>]*?(/?)>");

    /** A non-empty "cube_id" attribute of a "dsrc" element. */
    private static final java.util.regex.Pattern CUBE_ID =
            java.util.regex.Pattern.compile("\\scube_id\\s*=\\s*[\"'][^\"']+[\"']");

    /** Names of extra connection parameters whose values are secrets. */
    private static final java.util.regex.Pattern SECRET_NAME =
            java.util.regex.Pattern.compile("(?i).*(password|passwd|pwd|secret|token|credential|private.?key|api.?key).*");

    private static final String SECRET_MASK = "********";

    /**
     * Tells whether a data sources XML ("dsrcs" with "dsrc" children) names a subset of an
     * intelligent cube, that is whether one of its data sources is a cube ("cube_id").
     */
    static boolean isSubSet(String dataSources) {
        if (dataSources == null) {
            return false;
        }
        java.util.regex.Matcher m = DATA_SOURCE.matcher(dataSources);
        while (m.find()) {
            if (CUBE_ID.matcher(m.group()).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the last data source of a data sources XML: the root "dsrcs" element, with its
     * attributes, holding its last "dsrc" child. A text without data sources is returned as is.
     */
    static String getLastDataSource(String dataSources) {
        if (dataSources == null) {
            return null;
        }
        java.util.regex.Matcher root = DATA_SOURCES_START.matcher(dataSources);
        if (!root.find() || "/".equals(root.group(1))) {
            return dataSources;
        }
        String last = null;
        java.util.regex.Matcher m = DATA_SOURCE.matcher(dataSources);
        while (m.find()) {
            last = m.group();
        }
        if (last == null) {
            return dataSources;
        }
        return root.group() + last + "</dsrcs>";
    }

    /**
     * Gives the form of the extra connection parameters ("extr") that may be shown: a JSON object
     * whose secret values (passwords, tokens, keys) are masked. A value the caller left masked
     * stays masked. When the parameters are not a JSON object nothing of them can be shown, and
     * the form shown before is kept.
     *
     * @param extr the extra parameters as set
     * @param previousSanitizedExtr the form shown before
     */
    static String generateSanitizedExtr(String extr, String previousSanitizedExtr) {
        org.json.JSONObject parameters;
        try {
            parameters = new org.json.JSONObject(extr);
        } catch (org.json.JSONException e) {
            return previousSanitizedExtr;
        }
        for (String name : parameters.keySet()) {
            if (SECRET_NAME.matcher(name).matches() && !parameters.isNull(name)) {
                parameters.put(name, SECRET_MASK);
            }
        }
        return parameters.toString();
    }

}
