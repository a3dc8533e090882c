package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.config.Visualization;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base for inbox messages. It keeps the attributes of one "im" element, reads them from SAX events
 * through MessageHandler, writes them back as XML for the server and for display, and subclasses
 * choose how populate() loads the data.
 */
abstract class WebMessageImpl extends WebDisplayUnitImpl implements WebMessage {
    /**
     * Reads one "im" element and its children. It keeps the "dlp" and "report_manipulation"
     * subtrees as raw XML so they can be written back unchanged.
     */
    protected class MessageHandler extends AbstractHandler {
        /**
         * Whether the delta properties XML is being collected while the SAX
         * events are read
         */
        private boolean isDlpCollectionOn;

        /**
         * True between the start and end of a "report_manipulation" element. While it is set,
         * every element start, attribute and text chunk goes into rmsXMLBuilder.
         */
        private boolean isRmCollectionOn;

        /**
         * Holds the "dlp" subtree. It is reset each time a "dlp" element starts, so only the last
         * "dlp" block survives.
         */
        private XMLBuilder xmlBuilder;

        /**
         * Holds the "report_manipulations" wrapper and every "report_manipulation" child seen
         * since the last reset().
         */
        private XMLBuilder rmsXMLBuilder;

        /**
         * Makes only the first "report_manipulations" element after reset() open the builder. A
         * later one would otherwise wipe what was already collected.
         */
        private boolean readRms;

        /**
         * Name of the most recent start tag. The message text is taken only while this is still
         * "im", that is, before any child element starts.
         */
        String lastStartNode;

        /**
         * Creates both builders once. They are reused across parses, and reset() clears only the
         * flags, not the builder contents.
         */
        public MessageHandler(SAXSupport support) {
            super(support);
            this.xmlBuilder = new XMLBuilder();
            rmsXMLBuilder = new XMLBuilder();
            reset();
        }

        /**
         * Leaves both builders null, so this instance must not receive element events that start
         * collection.
         */
        public MessageHandler() {
        }

        /**
         * Clears the collection flags so a reused handler starts outside any "dlp" or
         * "report_manipulation" block. The builders are cleared later, when their blocks start.
         */
        public void reset() {
            isDlpCollectionOn = false;
            isRmCollectionOn = false;
            readRms = false;
        }

        /**
         * Copies every "im" attribute into the message. A missing or non-numeric integer attribute
         * keeps the field's current value, because parseInt on null or bad text throws
         * NumberFormatException and the exception is swallowed. A missing string attribute sets
         * the field to null.
         */
        protected void collectMessageAttributes(Attributes attrs) {
            displayName = attrs.getValue("disp_n");
            try { 
                // Stays -1 from reset() when "exef" is absent or not a number.
                execFlags = Integer.parseInt (attrs.getValue("exef"));
            } catch (NumberFormatException ne) {
                // Do nothing
            }

            setID(attrs.getValue("mid"));

            setTitle(attrs.getValue("msgt"));

            try {
                setType(Integer.parseInt(attrs.getValue("mty")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            // "stid" feeds two setters. setStateID keeps only the first value it sees (while
            // stateID is -1) and always updates the server state ID. setServerStateID runs again
            // so the server value is refreshed even when the state ID is immutable.
            try {
                // the state ID is only changed when it is not marked
                // immutable; the server state ID is always updated
                if (!isStateIDImmutable) {
                    setStateID(Integer.parseInt(attrs.getValue("stid")));
                }
                setServerStateID(Integer.parseInt(attrs.getValue("stid")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            try {
                // setSaveStateID also keeps only the first value, so a later parse cannot
                // overwrite it.
                setSaveStateID(Integer.parseInt(attrs.getValue("svst")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            try {
                setMessageStatus(Integer.parseInt(attrs.getValue("mst")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            try {
                setSequenceNumber(Integer.parseInt(attrs.getValue("msn")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            try {
                setClientType(Integer.parseInt(attrs.getValue("clt")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            try {
                setRequestType(Integer.parseInt(attrs.getValue("rtp")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            try {
                setRequestStatus(Integer.parseInt(attrs.getValue("rst")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            try {
                setResultFlags(Integer.parseInt(attrs.getValue("resf")));
            } catch (NumberFormatException n) {
                // Do nothing
            }
            try {
                setDisplayID(Integer.parseInt(attrs.getValue("disp_id")));
            } catch (NumberFormatException n) {
                // do nothing
            }

            // when the attributes are absent, these setXXX methods may set
            // null to the instance variables.
            setCreationTime(getConvertedTimeString(attrs.getValue("nct"),
                    attrs.getValue("msgct")));

            setModificationTime(getConvertedTimeString(attrs.getValue("nmdt"),
                    attrs.getValue("msgmt")));

            setParentID(attrs.getValue("pmid"));

            setRequestStartTime(getConvertedTimeString(attrs.getValue("ntst"),
                    attrs.getValue("stt")));
            // Kept unconverted because compareTo parses it as a long for sort field 7.
            setNumericStartTime(attrs.getValue("nst"));

            setRequestFinishTime(getConvertedTimeString(
                    attrs.getValue("nft"), attrs.getValue("ft")));

            setObjectID(attrs.getValue("oid"));

            setObjectDescription(attrs.getValue("odes"));

            setObjectCreator(attrs.getValue("ocrt"));

            setFolderID(attrs.getValue("fdid"));

            setFolderName(attrs.getValue("fdn"));

            setProjectID(attrs.getValue("pgd"));

            setProjectName(attrs.getValue("pn"));

            setRefID(attrs.getValue("rfd"));

            setLastErrorNumber(attrs.getValue("len"));

            setCacheID(attrs.getValue("cid"));
            setScheduleRefID(attrs.getValue("sri"));
            setScheduleTriggerID(attrs.getValue("did"));

            setAbbreviation(attrs.getValue("ab"));

            // Only the exact value "1" marks the message as archived. An absent attribute also
            // clears the flag, so it does not carry over from an earlier parse.
            String tmp = attrs.getValue("iam");
            if (tmp != null) {
                isArchivedMessage = "1".equals(tmp);
            } else {
                isArchivedMessage = false;
            }

            // "1" means saved and "0" means not saved. Anything else, or no attribute, gives
            // MAYBE, and isSavedInInbox then asks the server.
            tmp = attrs.getValue("msvd");
            if (tmp != null) {
                if ("1".equals(tmp)) {
                    smartSaveIndicator = EnumTriStateIndicator.YES;
                } else if ("0".equals(tmp)) {
                    smartSaveIndicator = EnumTriStateIndicator.NO;
                } else {
                    smartSaveIndicator = EnumTriStateIndicator.MAYBE;
                }
            } else {
                smartSaveIndicator = EnumTriStateIndicator.MAYBE;
            }

            // Any attribute missing here keeps the current value, because each read passes the
            // field's own value as the default.
            try {

                // the sort and display fields are read directly, keeping the
                // current values as defaults
                sortField = SAXSupport
                        .getIntAttribute("im", attrs, "sf", sortField);
                sortAsc = SAXSupport.getStrAttribute(attrs, "sa",
                        sortAsc ? "1" : "0").equals("1");

                // Read after the "stid" block above, so a new "immut" value applies only to the
                // next parse of an "im" element, not to this one.
                isStateIDImmutable = SAXSupport.getStrAttribute(attrs, "immut",
                        isStateIDImmutable ? "1" : "0").equals("1");

                // A "disp" attribute, when present, overrides the name read from "disp_n" at the
                // top of this method.
                displayName = SAXSupport.getStrAttribute(attrs, "disp",
                        displayName);

            } catch (SAXSupportException spe) {
                // Suppress exception while getting display attributes, if
                // there are any problems
            }
            // Uses the fixed default when "vwm" is absent. setViewMedia parses the value with
            // parseInt outside any catch here, so non-numeric text ends the attribute read with a
            // NumberFormatException.
            setViewMedia(SAXSupport.getStrAttribute(attrs, "vwm",
                    "268435590"));
            // Looks the subscription up through the factory only for a non-empty ID. A lookup
            // failure is logged and the previous subscription is kept.
            setSubscriptionId(attrs.getValue("subscription_id"));
            setOriginalMessageID(attrs.getValue("odid"));
            setPopulated(true);
        }

        /**
         * Order matters in this method. The branch chain runs first so that the element that
         * switches a collection flag on is itself added to the builder by the checks below.
         */
        protected void doStartElement(String uri, String localName,
                String qName, Attributes attrs) throws SAXException {

            if (localName.equals("im")) {
                // Drops any text gathered before the "im" element, so the message text holds only
                // the text inside it.
                clearText();
                collectMessageAttributes(attrs);

                setPopulated(true);
            }

            else {
                // the message text is taken when the next element after the
                // im element starts
                if ("im".equals(lastStartNode)) {
                    setMessageText(getText());
                }
                if (localName.equals("dlp")) {
                    isDlpCollectionOn = true;
                    // Clears the previous "dlp" content. The "dlp" element itself is then added
                    // below because the flag is already on.
                    xmlBuilder.reset();
                } else if (localName.equals("report_manipulations")) {
                    if (!readRms) {
                        // Starts the collected XML with the "report_manipulations" wrapper and its
                        // attributes. Children are appended inside it while isRmCollectionOn is
                        // set.
                        rmsXMLBuilder.reset();
                        rmsXMLBuilder.addChild(localName);
                        for (int i = 0, length = attrs.getLength(); i < length; i++) {
                            rmsXMLBuilder.addAttribute(
                                    attrs.getLocalName(i), attrs.getValue(i));
                        }
                        readRms = true;
                    }
                    /**
                     * A flag marks the start of a report manipulation block;
                     * the elements within it are collected into the report
                     * manipulations XML.
                     */
                } else if (localName.equals("report_manipulation")) {
                    // Setting the flag before the collection check below puts this
                    // "report_manipulation" element into the builder as well.
                    isRmCollectionOn = true;
                }
                else if(localName.equals("wds")) {
                    // A "wds" element replaces any earlier result window with a new one built from
                    // its attributes.
                    window = new WebResultWindowImpl(factory);
                    window.handleElement(attrs);
                }
                else if(localName.equals("extendable_parameter")) {
                    handleExtendableParams(parser, attrs);
                }

            }

            // Nested elements inside "report_manipulation" are copied with all their attributes,
            // keeping the subtree structure.
            if (isRmCollectionOn) {
                rmsXMLBuilder.addChild(localName);
                for (int i = 0, length = attrs.getLength(); i < length; i++) {
                    rmsXMLBuilder.addAttribute(attrs.getLocalName(i), attrs
                            .getValue(i));
                }
            }

            if (isDlpCollectionOn) {
                xmlBuilder.addChild(localName);
                for (int i = 0, length = attrs.getLength(); i < length; i++) {
                    xmlBuilder.addAttribute(attrs.getLocalName(i), attrs
                            .getValue(i));
                }
            }
            
            // Recorded last, so "im" checks made during this call still see the previous tag.
            lastStartNode = localName;
        }

        /**
         * On "im" end, the message text and the report manipulations XML are stored. Inside a
         * collected block, pending text is flushed before the matching element closes.
         */
        protected void doEndElement(String uri, String localName, String qName)
                throws SAXException {
            if (localName.equals("im")) {
                // If there is no child node, but the top level node is hit,
                // then there is some text content to be set (even if empty)
                if ("im".equals(lastStartNode)) {
                    setMessageText(getText());
                }
                // Closes the "report_manipulations" wrapper and any child still open before the
                // buffer is read.
                rmsXMLBuilder.closeAll();
                setReportManipulationsXML(rmsXMLBuilder.getBuffer()
                        .toString());
            }
            if (isDlpCollectionOn) {
                // Text must be added before closeElements, or it would land outside the element it
                // belongs to.
                if (getText().length() != 0) {
                    xmlBuilder.addText(getText());
                    clearText();
                }
                // Closes up to and including the element that just ended, which keeps the
                // collected XML in step with the source nesting.
                xmlBuilder.closeElements(localName, true);
                if (localName.equals("dlp")) {
                    // Always false here, since the flag was true to enter this block. Collection
                    // stops at the "dlp" end tag, and the collected subtree, including the "dlp"
                    // element, is stored.
                    isDlpCollectionOn = !isDlpCollectionOn;
                    setDeltaPropertiesXML(xmlBuilder.getBuffer().toString());
                }
            }
            /**
             * The collection flag is switched off at the first closing
             * report_manipulation tag.
             */
            if (isRmCollectionOn) {
                // Same text flush as for "dlp": it has to happen before the element closes.
                if (getText().length() != 0) {
                    rmsXMLBuilder.addText(getText());
                    clearText();
                }
                rmsXMLBuilder.closeElements(localName, true);
                if (localName.equals("report_manipulation")) {
                    isRmCollectionOn = false;
                }
            }
        }
    }

    /**
     * These fields correspond to the XML attributes of the message
     */
    private String ID;

    private String title;

    /**
     * -1 means not yet set. setStateID only takes a value while this is -1.
     */
    private int stateID;

    private int saveStateID;

    /**
     * Server state ID, updated on every parse, unlike stateID.
     */
    private int sStateID;

    private int type;

    private String creationTime;

    private String modificationTime;

    private int status;

    private int sequenceNumber;

    private String parentID;

    private int clientType;

    private int requestType;

    private int requestStatus;

    private String requestStartTime;

    private String requestFinishTime;

    private String objectID;

    private String objectDescription;

    private String objectCreator;

    private String folderID;

    private String folderName;

    private String projectID;

    private String projectName;

    private int resultFlags;

    private String refID;

    private String lastErrorNumber;

    private String cacheID;

    private String scheduleRefID;

    private String scheduleTriggerID;

    private String abbreviation;

    private Node deltaPropertiesNode;
    private Node reportManipulationsNode;

    private boolean isArchivedMessage;

    private String messageText;

    private int displayID;

    private String numericStartTime;

    private WebObjectsFactory factory;

    private boolean isPopulated;

    private String timeZone;

    private NodeList childMessages;

    /**
     * Selects the key used by compareTo; values 1 to 15 are handled. It is written to and read
     * from the "sf" attribute.
     */
    protected int sortField;

    protected boolean sortAsc;

    /**
     * When non-empty, this XML string takes precedence over deltaPropertiesNode in
     * getDeltaPropertiesXML.
     */
    private String deltaPropertiesXML;

    private String reportManipulationsXML;

    /**
     * When true, parsing does not change stateID. It round-trips through the "immut" attribute.
     */
    private boolean isStateIDImmutable;

    /**
     * YES or NO caches whether the message is saved in the inbox. MAYBE means unknown and makes
     * isSavedInInbox ask the server.
     */
    private EnumTriStateIndicator smartSaveIndicator;

    private WebMessagesImpl ownerCollection;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebMessageImpl";

    private String displayName;

    private MessageHandler handler;
    
    private int execFlags;
    
    private WebResultWindowImpl window;
    
    private WebViewMediaSettingsImpl viewMediaSettings;
    
    private WebSubscription subscription;

    private String omid;

    /**
     * Defaults before any parse. The -1 values are the "not set" markers that setStateID and
     * setSaveStateID check. sortField 7 sorts by numeric start time.
     */
    private void reset() {
        this.ID = "00000000000000000000000000000000";
        this.title = "";
        this.stateID = -1;
        this.saveStateID = -1;
        this.sStateID = -1;
        this.type = 2;
        this.creationTime = "";
        this.modificationTime = "";
        this.status = 0;
        this.sequenceNumber = 0;
        this.parentID = "00000000000000000000000000000000";
        this.clientType = 1; // default client type
        this.timeZone = "";
        this.childMessages = null;
        this.isPopulated = false;
        this.sortField = 7;
        this.sortAsc = false;
        this.deltaPropertiesXML = "";
        this.abbreviation = "";
        this.isStateIDImmutable = false;
        this.reportManipulationsXML = "";
        this.smartSaveIndicator = EnumTriStateIndicator.MAYBE;
        this.ownerCollection = null;
        this.displayName = null;
        this.displayID = -1;
        this.isArchivedMessage = false;
        // Set the execution flag to invalid initially
        this.execFlags = -1;
        this.window = null;
    }

    WebMessageImpl(WebObjectsFactory factory) {
        this.factory = factory;
        reset();

    }

    /**
     * reset() runs first so this ID is not overwritten by the default.
     */
    WebMessageImpl(WebObjectsFactory factory, String ID) {
        this.factory = factory;
        reset();
        this.ID = ID;
    }

    /**
     * Lets save and remove mark the owning collection's cached request count as stale.
     */
    void setOwnerCollection(WebMessagesImpl parentCollection) {
        ownerCollection = parentCollection;
    }

    /**
     * Get the time zone in which the message times are available
     * 
     * @return
     */
    String getTimeZone() {
        return this.timeZone;
    }

    /**
     * Set the timezone under which the time values are available
     * 
     * @param tmzone
     */
    void setTimeZone(String tmzone) {
        this.timeZone = tmzone;
    }

    void setRequestType(int rtype) {
        this.requestType = rtype;
    }

    /**
     * Get the list of child messages
     * 
     * @return
     */
    NodeList getChildMessagesAsList() {
        return childMessages;
    }

    /**
     * Set the sort field
     * 
     * @param field
     *            the field used by compareTo
     */
    void setSortField(int field) {
        this.sortField = field;
    }

    /**
     * Set the sort order
     * 
     * @param asc
     */
    void setSortAsc(boolean asc) {
        this.sortAsc = asc;
    }

    /**
     * Returns the raw comparison for the chosen sortField; sortAsc is not applied here. A tie on
     * the chosen key is broken by display name, case-sensitive. An unknown sortField returns 0
     * without the tie-break. The string keys dereference this message's field, so they need it to
     * be non-null.
     */
    int compareTo(WebMessage other) {
        int result = 0;
        // only the implemented sort types are explicitly mentioned
        switch (sortField) {
        case 1:
            result = this.creationTime.compareTo(other.getCreationTime());
            break;

        case 2:
            // Integer subtraction. For example, client types 1 and 4 give -3, so only the sign
            // matters.
            result = this.clientType - other.getClientType();
            break;

        case 3:
            result = this.modificationTime
                    .compareTo(other.getModificationTime());
            break;

        case 4:
            result = this.objectCreator.compareTo(other.getObjectCreator());
            break;
        case 5:
            result = this.projectName.compareTo(other.getProjectName());
            break;
        case 6:

            result = this.requestFinishTime.compareTo(other
                    .getRequestFinishTime());
            break;

        case 7:
            // Compares the parsed "nst" values. For example, 100 against 200 gives -1. If either
            // value is missing or not a number, result stays 0 and the display name decides. The
            // cast requires the other message to be a WebMessageImpl.
            try {
                long thisStart = Long.parseLong(numericStartTime);
                long anotherStart = Long.parseLong(((WebMessageImpl) other)
                        .getNumericStartTime());
                if (thisStart == anotherStart) {
                    result = 0;
                } else if (thisStart > anotherStart) {
                    result = 1;
                } else {
                    result = -1;
                }
            } catch (NumberFormatException nfe) {

            }
            break;

        case 8:
            // Orders by request status first; only when those are equal does message status
            // decide.
            if (this.requestStatus == other.getRequestStatus()) {
                result = status - other.getStatus();
            } else {
                result = this.requestStatus - other.getRequestStatus();
            }
            break;

        case 9:
            result = this.requestType - other.getRequestType();
            break;
        case 10:
            result = this.sequenceNumber - other.getSequenceNumber();
            break;
        case 11:
            result = this.status - other.getStatus();
            break;
        case 12:
            // Case-insensitive here, while the tie-break below is case-sensitive.
            result = this.getDisplayName().compareToIgnoreCase(
                    other.getDisplayName());
            break;
        case 13:
            result = this.type - other.getType();
            break;
        case 14:
            result = this.folderName.compareTo(other.getFolderName());
            break;
        case 15:
            result = this.objectDescription.compareTo(other
                    .getObjectDescription());
            break;
        default:
            return 0;
        }
        
        // If the results for comparison are equal, fall back on display name
        if (result == 0) {
            result = getDisplayName().compareTo(other.getDisplayName());
        }
        
        return result;
    }

    /**
     * Gets the ID of the message.
     * 
     * 
     * @return The ID of the message.
     */
    public String getID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getID",
                "Property value", this.ID);
        return this.ID;
    }

    /**
     * Gets the title of the message.
     * 
     * 
     * @return The title of the message.
     */
    public String getTitle() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getTitle",
                "Property value", this.title);
        return this.title;
    }

    /**
     * Gets the state ID of the message.
     * 
     * 
     * @return The state ID of the message.
     */
    public int getStateID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getStateID",
                "Property value", String.valueOf(this.stateID));
        return this.stateID;
    }

    public int getSaveStateID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSaveStateID",
                "Property value", String.valueOf(this.saveStateID));
        return this.saveStateID;
    }

    /**
     * Unlike getStateID, this reflects the latest "stid" seen, even when the state ID is
     * immutable.
     */
    public int getServerStateID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getServerStateID",
                "Property value", String.valueOf(this.sStateID));
        return this.sStateID;
    }

    /**
     * Gets the type of the message.
     * 
     * 
     * @return The type of the message.
     */
    public int getType() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getType",
                "Property value", String.valueOf(this.type));
        return this.type;
    }

    /**
     * Gets the creation time of the message.
     * 
     * 
     * @return The creation time of the message.
     */
    public String getCreationTime() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getCreationTime",
                "Property value", this.creationTime);
        return this.creationTime;
    }

    /**
     * Gets the modification time of the message.
     * 
     * 
     * @return The modification time of the message.
     */
    public String getModificationTime() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getModificationTime",
                "Property value", this.modificationTime);
        return this.modificationTime;
    }

    /**
     * Gets the status of the message.
     * 
     * 
     * @return The status of the message. See status constants
     */
    public int getStatus() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getStatus",
                "Property value", String.valueOf(this.status));
        return this.status;
    }

    /**
     * Gets the sequence number of the message.
     * 
     * 
     * @return The sequence number of the message.
     */
    public int getSequenceNumber() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSequenceNumber",
                "Property value", String.valueOf(this.sequenceNumber));
        return this.sequenceNumber;
    }

    /**
     * Gets the ID of the message's parent.
     * 
     * 
     * @return The ID of the message's parent.
     */
    public String getParentID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getParentID",
                "Property value", this.parentID);
        return this.parentID;
    }

    /**
     * Gets the client type of the message.
     * 
     * 
     * @return The client type of the message.
     */
    public int getClientType() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getClientType",
                "Property value", String.valueOf(this.clientType));
        return this.clientType;
    }

    /**
     * Gets the request type.
     * 
     * 
     * @return The request type.
     */
    public int getRequestType() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getRequestType",
                "Property value", String.valueOf(this.requestType));
        return this.requestType;
    }

    /**
     * Gets the request status of the message.
     * 
     * 
     * @return The request status of the message.
     */
    public int getRequestStatus() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getRequestStatus",
                "Property value",
                String.valueOf(this.requestStatus));
        return this.requestStatus;
    }

    /**
     * Gets the request start time of the message.
     * 
     * 
     * @return The request start time of the message.
     */
    public String getRequestStartTime() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getRequestStartTime",
                "Property value", this.requestStartTime);
        return this.requestStartTime;
    }

    /**
     * Raw "nst" value, or null if absent. It is used only for sorting and echoed back in XML.
     */
    String getNumericStartTime() {
        return this.numericStartTime;
    }

    /**
     * Gets the request finish time of the message.
     * 
     * 
     * @return The request finish time of the message.
     */
    public String getRequestFinishTime() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getRequestFinishTime",
                "Property value", this.requestFinishTime);
        return this.requestFinishTime;
    }

    /**
     * Gets the ID of the object associated with the message.
     * 
     * 
     * @return The ID of the associated object.
     */
    public String getObjectID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getObjectID",
                "Property value", this.objectID);
        return this.objectID;
    }

    /**
     * Gets the description of the object associated with the message.
     * 
     * 
     * @return The description of the object associated with the message.
     */
    public String getObjectDescription() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getObjectDescription",
                "Property value", this.objectDescription);
        return this.objectDescription;
    }

    /**
     * Gets the creator of the object associated with the message.
     * 
     * 
     * @return The creator of the object associated with the message.
     */
    public String getObjectCreator() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getObjectCreator",
                "Property value", this.objectCreator);
        return this.objectCreator;
    }

    /**
     * Gets the folder ID of the message.
     * 
     * 
     * @return The folder ID of the message.
     */
    public String getFolderID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getFolderID",
                "Property value", this.folderID);
        return this.folderID;
    }

    /**
     * Gets the name of the folder containing this message.
     * 
     * 
     * @return The name of the folder containing this message.
     */
    public String getFolderName() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getFolderName",
                "Property value", this.folderName);
        return this.folderName;
    }

    /**
     * Gets the Id of the project containing the object associated with this
     * message.
     * 
     * 
     * @return The ID of the project containing the object associated with this
     *         message.
     */
    public String getProjectID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getProjectID",
                "Property value", this.projectID);
        return this.projectID;
    }

    /**
     * Gets the name of the project containing the object associated with this
     * message.
     * 
     * 
     * @return The name of the project containing the object associated with
     *         this message.
     */
    public String getProjectName() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName",
                "Property value", this.projectName);
        return this.projectName;
    }

    /**
     * Gets the result flags of the message.
     * 
     * 
     * @return The result flags of the message.
     */
    public int getResultFlags() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getResultFlags",
                "Property value", String.valueOf(this.resultFlags));
        return this.resultFlags;
    }

    /**
     * Gets the reference ID of the message.
     * 
     * 
     * @return The reference ID of the message.
     */
    public String getReferenceID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getReferenceID",
                "Property value", this.refID);
        return this.refID;
    }

    /**
     * Gets the last error number of the message.
     * 
     * 
     * @return The last error number.
     */
    public String getLastErrorNumber() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getLastErrorNumber",
                "Property value", this.lastErrorNumber);
        return this.lastErrorNumber;
    }

    /**
     * Gets the cache ID of the message.
     * 
     * 
     * @return The cache ID of the message.
     */
    public String getCacheID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getCacheID",
                "Property value", this.cacheID);
        return this.cacheID;
    }

    /**
     * Gets the schedule reference id of the message.
     * 
     * 
     * @return The schedule reference id of the message.
     */
    public String getScheduleReferenceID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getScheduleReferenceID",
                "Property value", this.scheduleRefID);
        return this.scheduleRefID;
    }

    /**
     * Gets the schedule trigger id of the message.
     * 
     * 
     * @return The schedule trigger id of the message.
     */
    public String getScheduleTriggerID() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getScheduleTriggerID",
                "Property value", this.scheduleTriggerID);
        return this.scheduleTriggerID;
    }

    /**
     * Gets the differential message in XML format.
     * 
     * 
     * @return The differential message in XML format.
     */
    public String getDeltaPropertiesXML() {
        // A collected XML string wins over the DOM node. The node is serialized only when the
        // string is empty, and with neither the result is "".
        Document deltaDoc = null;
        String deltaXML;
        if (deltaPropertiesXML.length() != 0) {
            deltaXML = deltaPropertiesXML;
        } else if (deltaPropertiesNode != null) {
            deltaXML = getDomSupport().serialize(deltaPropertiesNode);
        } else {
            deltaXML = "";
        }
        Log.logger.logp(Level.FINE, CLASSNAME, "getDeltaPropertiesXML",
                "Property value", deltaXML);
        return deltaXML;
    }

    /**
     * Gets the report manipulations in XML format.
     * 
     * 
     * @return The report manipulations in XML format.
     */
    public String getReportManipulationsXML() {
        // Same precedence as the delta properties: collected string first, then the node, then "".
        Document rmsDoc = null;
        String rmsXML;
        if (reportManipulationsXML.length() != 0) {
            rmsXML = reportManipulationsXML;
        } else if (reportManipulationsNode != null) {
            rmsXML = getDomSupport().serialize(reportManipulationsNode);
        } else {
            rmsXML = "";
        }
        Log.logger.logp(Level.FINE, CLASSNAME, "getReportManipulationsXML",
                "Property value", rmsXML);
        return rmsXML;
    }


    /**
     * Gets the text of the message.
     * 
     * 
     * @return The text of the message.
     */
    public String getMessageText() {
        Log.logger.logp(Level.FINE, CLASSNAME, "getMessageText",
                "Property value", this.messageText);
        return this.messageText;
    }

    /**
     * This method is same as calling <code>duplicate(false)</code>.
     * 
     * @see WebMessage#duplicate()
     * @exception WebObjectsException
     *                Occurs if an error is encountered during the duplication
     *                of the message.
     */
    public WebMessage duplicate() throws WebObjectsException {
        return duplicate(false);
    }

    /**
     * 
     * Duplicates the message. The new message is populated when
     * <code>errorIfNotLoaded</code> is <code>true</code>.
     * 
     * 
     * @param errorIfNotLoaded
     *            <code>true</code> to populate the new message, or
     *            <code>false</code> to bring back the new message without
     *            populating it.
     * 
     * @see WebMessage#duplicate(boolean)
     * @return The duplicated message.
     */
    public WebMessage duplicate(boolean errorIfNotLoaded)
            throws WebObjectsException {
        // The default destination used when none is given is 1.
        return this.duplicate(errorIfNotLoaded, 1);
    }

    /**
     * API to duplicate the message; the new message is populated if
     * 'errorIfNotLoaded' is true.
     * 
     * 
     * @param errorIfNotLoaded
     *            flag which specifies the need to populate the message
     *            information
     * @param destID
     *            destination passed to the inbox source when duplicating the
     *            message.
     * 
     * @see WebMessage#duplicate(boolean, int)
     * @return the duplicated message
     */
    public WebMessage duplicate(boolean errorIfNotLoaded, int destID)
            throws WebObjectsException {
        // The inbox source makes the copy on the server. Only the new ID comes back, and a fresh
        // object of the matching class is built for it. requestType 3 gives a document message, 8
        // and 10 a RW message, and anything else a report message.
        WebMessage duplicatedMessage = null;
        try {
            Log.logger.entering(CLASSNAME, "duplicate",
                    new Object[]{String.valueOf(errorIfNotLoaded)});
            String newMessageID = ((WebInboxSourceImpl) factory
                    .getInboxSource()).duplicateMessage(this.ID, destID);
            // create a new message with the same contents
            switch (requestType) {
            case 3:
                duplicatedMessage = new WebDocumentMessageImpl(factory,
                        newMessageID);
                break;
                
            case 8:
            case 10:
            	duplicatedMessage = new RWMessageImpl(factory,
                        newMessageID, requestType);
            	break;
            	
            default:
                duplicatedMessage = new WebReportMessageImpl(factory,
                        newMessageID);
                break;
            }
            // populate information if the user requested population
            if (errorIfNotLoaded) {
                // Without population the returned message holds only its ID and the defaults from
                // reset().
                duplicatedMessage.populate();
            }
        } finally {
            Log.logger.exiting(CLASSNAME, "duplicate", duplicatedMessage);
        }
        return duplicatedMessage;
    }

    /**
     * Removes the message from the RalreRix Inbox.
     * 
     * 
     * @exception WebObjectsException
     *                Occurs if an error is encountered while removing the
     *                message.
     */
    public void removeFromInbox() throws WebObjectsException {
        try {
            Log.logger.entering(CLASSNAME, "removeFromInbox");
            // The count cache is marked stale before the server call, so it stays stale even if
            // the removal fails.
            if (ownerCollection != null) {
                ownerCollection.setRequestCountCacheValidity(false);
            }

            WebInboxSource obsj = factory.getInboxSource();
            try {
                obsj.removeInboxMessage(this.ID);
            } catch (WebObjectsException wbe) {
                smartSaveIndicator = EnumTriStateIndicator.MAYBE;
                Log.logger.throwing(CLASSNAME, "removeFromInbox", wbe);
                throw wbe;
            }
            smartSaveIndicator = EnumTriStateIndicator.NO;
        } finally {
            Log.logger.exiting(CLASSNAME, "removeFromInbox");
        }
    }

    /**
     * Saves the message to the RalreRix Inbox.
     * 
     * 
     * @exception WebObjectsException
     *                Thrown if an error is encountered while saving the
     *                message.
     */
    public void saveToInbox() throws WebObjectsException {
        try {
            Log.logger.entering(CLASSNAME, "saveToInbox");
            // Sends the original stateID, not the server state ID.
            WebInboxSource obsj = (WebInboxSource) this.factory
                    .getInboxSource();
            if (ownerCollection != null) {
                ownerCollection.setRequestCountCacheValidity(false);
            }
            try {
                obsj.saveToInbox(this.ID, this.stateID);
            } catch (WebObjectsException wbe) {
                // On failure the cached state becomes MAYBE, as in removeFromInbox. On success it
                // is known to be YES.
                smartSaveIndicator = EnumTriStateIndicator.MAYBE;
                Log.logger.throwing(CLASSNAME, "saveToInbox", wbe);
                throw wbe;
            }
            smartSaveIndicator = EnumTriStateIndicator.YES;
        } finally {
            Log.logger.exiting(CLASSNAME, "saveToInbox");
        }
    }

    /**
     * Changes the status of the message and sends it through the inbox
     * source's status list.
     * 
     * @param newStatus
     *            The new status for this message. See status constants.
     * 
     * @exception WebObjectsException
     *                Thrown if an error is encountered while setting the
     *                status.
     */
    public void setStatus(int newStatus) throws WebObjectsException {
        // The local status changes before the server call and is not rolled back if the call
        // throws. The status is queued in the source's status list, and setStatus() then sends the
        // list.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setStatus",
                    "ENTRY", String.valueOf(newStatus));
        }
        try {
            this.status = newStatus;
            WebInboxSource obsj = (WebInboxSource) this.factory
                    .getInboxSource();
            obsj.getMessageStatusList().add(ID, status);
            obsj.setStatus();
        } catch (WebObjectsException wbe) {
            Log.logger.throwing(CLASSNAME, "setStatus", wbe);
            throw wbe;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setStatus",
                        "RETURN");
            }
        }
    }

    /**
     * Asks the server only while the cached state is MAYBE. The answer is cached until save,
     * remove or a parse changes it, and a failed query leaves it MAYBE.
     */
    public boolean isSavedInInbox() throws WebObjectsException {
        boolean ret = false;
        try {
            Log.logger.entering(CLASSNAME, "isSavedInInbox");

            if (smartSaveIndicator == EnumTriStateIndicator.MAYBE) {
                try {
                    if (factory.getInboxSource().isSavedInInbox(ID) == true) {
                        smartSaveIndicator = EnumTriStateIndicator.YES;
                    } else {
                        smartSaveIndicator = EnumTriStateIndicator.NO;
                    }
                } catch (WebObjectsException e) {
                    smartSaveIndicator = EnumTriStateIndicator.MAYBE;
                    throw e;
                }
            }
            ret = smartSaveIndicator.mapToBoolean();
        } finally {
            Log.logger.exiting(CLASSNAME, "isSavedInInbox",
                    String.valueOf(ret));
        }
        return ret;
    }

    /**
     * Indicates whether the message information is populated or not.
     * 
     * 
     * @return <code>true</code> if the message is already populated, or
     *         <code>false</code> if the message is not already populated.
     */
    public boolean isPopulated() {
        Log.logger.logp(Level.FINE, CLASSNAME, "isPopulated",
                "Property value", String.valueOf(this.isPopulated));
        return this.isPopulated;
    }

    /**
     * Retrieves the message information from the RalreRix Intelligence
     * Server.
     * 
     * 
     * @exception WebObjectsException
     *                Occurs if an error is encountered while retrieving data
     *                from the I-Server.
     */
    public abstract void populate() throws WebObjectsException;

    /**
     * Updates the message information by calling populate.
     * 
     * 
     * @exception WebObjectsException
     *                Occurs if the data cannot be updated for any reason.
     */
    public void refresh() throws WebObjectsException {
        // Reloads through the subclass populate(). There is no other refresh logic here.
        populate();
    }

    /**
     * Copy the contents of the WebMessage object to another WebMessage object
     * 
     * @param rhs
     *            WebMessageImpl, The source object to copy the content from.
     */
    void copyContents(WebMessageImpl rhs) {

        // Copies the parsed state from rhs. displayName, sortField, sortAsc, the collected XML
        // strings, timeZone, abbreviation, isArchivedMessage, subscription and the owner
        // collection are not copied. Nodes, lists and the window are shared, not cloned.
        this.ID = rhs.ID;
        this.title = rhs.title;
        this.stateID = rhs.stateID;
        this.saveStateID = rhs.saveStateID;
        this.sStateID = rhs.sStateID;
        this.type = rhs.type;
        this.creationTime = rhs.creationTime;
        this.modificationTime = rhs.modificationTime;
        this.status = rhs.status;
        this.sequenceNumber = rhs.sequenceNumber;
        this.parentID = rhs.parentID;
        this.clientType = rhs.clientType;
        this.requestType = rhs.requestType;
        this.requestStatus = rhs.requestStatus;
        this.requestStartTime = rhs.requestStartTime;
        this.numericStartTime = rhs.numericStartTime;
        this.requestFinishTime = rhs.requestFinishTime;
        this.objectID = rhs.objectID;
        this.objectDescription = rhs.objectDescription;
        this.objectCreator = rhs.objectCreator;
        this.folderID = rhs.folderID;
        this.folderName = rhs.folderName;
        this.projectID = rhs.projectID;
        this.projectName = rhs.projectName;
        this.resultFlags = rhs.resultFlags;
        this.refID = rhs.refID;
        this.lastErrorNumber = rhs.lastErrorNumber;
        this.cacheID = rhs.cacheID;
        this.scheduleRefID = rhs.scheduleRefID;
        this.scheduleTriggerID = rhs.scheduleTriggerID;
        this.deltaPropertiesNode = rhs.deltaPropertiesNode;
        this.reportManipulationsNode = rhs.reportManipulationsNode;
        this.messageText = rhs.messageText;
        this.childMessages = rhs.childMessages;
        this.displayID = rhs.displayID;
        // The copy counts as populated whatever the state of rhs.
        this.isPopulated = true;
        this.smartSaveIndicator = rhs.smartSaveIndicator;
        this.execFlags = rhs.execFlags;
        this.window = rhs.window;
        this.viewMediaSettings = rhs.viewMediaSettings;
    }

    /**
     * Set the message id of WebMessage
     * 
     * @param messageID --
     *            String value of the message ID
     */
    void setID(String messageID) {
        this.ID = messageID;
    }

    /**
     * Set the title of WebMessage
     * 
     * @param name --
     *            title of the WebMessage
     */
    void setTitle(String name) {
        this.title = name;
    }

    /**
     * Set the state ID of WebMessage
     * 
     * @param stateID --
     *            state ID of the ReportMessage
     */
    void setStateID(int stateID) {
        // only the first state ID is kept; the server state ID is always
        // updated
        if (this.stateID == -1) {
            this.stateID = stateID;
        }
        setServerStateID(stateID);
    }

    /**
     * Set the save state ID of WebMessage
     * 
     * @param stateID --
     *            state ID
     */
    void setSaveStateID(int stateID) {
        // First value wins here too. There is no separate server copy.
        if (this.saveStateID == -1) {
            this.saveStateID = stateID;
        }
    }

    void setServerStateID(int stateID) {
        this.sStateID = stateID;
    }

    /**
     * Replaces the state ID whatever it was, for messages whose state ID follows every change.
     */
    void setStateIDInternally(int stateID) {
        this.stateID = stateID;
    }

    /**
     * Set the type of WebMessage
     * 
     * @param type --
     *            type of the WebMessage
     */
    void setType(int type) {
        this.type = type;
    }

    /**
     * Converts the first time value with the session's date time converter;
     * falls back to the second value if the first is empty or cannot be
     * converted
     */
    String getConvertedTimeString(String requiredStart, String actualStart) {
        // Falls back to actualStart when requiredStart is empty, or when conversion throws any
        // exception, including a session that is not a WebIServerSessionImpl. It returns null when
        // actualStart is null and no conversion happened.
        String requestStart = null;
        try {
            if (StringUtils.isNotEmpty(requiredStart)) {
                requestStart = ((WebIServerSessionImpl) this.factory
                        .getIServerSession()).getDateTimeConverter().convert(
                        requiredStart);
            } else {
                requestStart = actualStart;
            }
        } catch (Exception e) {
            requestStart = actualStart;
        }
        return requestStart;
    }

    /**
     * @param time
     *            --The creation time.
     */
    void setCreationTime(String time) {
        this.creationTime = time;
    }

    /**
     * Set the modification time of the WebMessage
     * 
     * @param time
     *            the modification time
     */
    void setModificationTime(String time) {
        this.modificationTime = time;
    }

    /**
     * Set the status of the WebMessage.
     * 
     * @param status --
     *            the value to be set.
     */
    void setMessageStatus(int status) {
        this.status = status;
    }

    /**
     * Set the SequenceNumber of WebMessage
     * 
     * @param seqNum
     *            --value to be set
     */
    void setSequenceNumber(int seqNum) {
        this.sequenceNumber = seqNum;
    }

    /**
     * Set the ParentID of WebMessage
     * 
     * @param id --String
     *            value to be set
     */
    void setParentID(String id) {
        this.parentID = id;
    }

    /**
     * Set the ClientType of WebMessage.
     * 
     * @param clientType --
     *            the value to be set
     */
    void setClientType(int clientType) {
        this.clientType = clientType;
    }

    /**
     * Set the RequestStatus for the WebMessage
     * 
     * @param request --
     *            the value to be set
     */
    void setRequestStatus(int request) {
        this.requestStatus = request;
    }

    /**
     * Set the time at which the request has been started.
     * 
     * @param time
     *            runtime at which the request was started
     */
    void setRequestStartTime(String time) {
        this.requestStartTime = time;
    }

    /**
     * Set the numeric start time used for sorting
     * 
     * @param time
     */
    private void setNumericStartTime(String time) {
        this.numericStartTime = time;
    }
    
    /**
     * Set the time at which the request has finished.
     * 
     * @param time
     *            time at which the request finished
     */
    void setRequestFinishTime(String time) {
        this.requestFinishTime = time;
    }

    /**
     * Set the ObjectID of WebMesssage
     * 
     * @param objID --
     *            String value of the ObjectID
     */
    void setObjectID(String objID) {
        this.objectID = objID;
    }

    /**
     * Set the ObjectDescription of WebMesssage for the WebMesssage
     * 
     * @param descrip --
     *            String value of the ObjectDescription
     */
    void setObjectDescription(String descrip) {
        this.objectDescription = descrip;
    }

    /**
     * Set the ObjectCreator of WebMesssageImtl
     * 
     * @param creator --
     *            String value of the ObjectCreator
     */
    void setObjectCreator(String creator) {
        this.objectCreator = creator;
    }

    /**
     * Set the FolderID of WebMesssageImtl
     * 
     * @param id --
     *            String value of the FolderID
     */
    void setFolderID(String id) {
        this.folderID = id;
    }

    /**
     * Set the abbreviation for the message being sent across from the server.
     * 
     * @param abbrev
     *            Abbreviation string.
     */
    void setAbbreviation(String abbrev) {
        this.abbreviation = abbrev;
    }

    /**
     * Set the FolderName of WebMesssage
     * 
     * @param name --
     *            String value of the FolderName
     */
    void setFolderName(String name) {
        this.folderName = name;
    }

    /**
     * Set the ProjectID of WebMessage
     * 
     * @param id --
     *            String value of the ProjectID
     */
    void setProjectID(String id) {
        this.projectID = id;
    }

    /**
     * Set the ProjectName of WebMesssage
     * 
     * @param name --
     *            String value of the ProjectName
     */
    void setProjectName(String name) {
        this.projectName = name;
    }

    /**
     * Sets the Result Flags of WebMessage
     * 
     * @param flags
     */
    void setResultFlags(int flags) {
        this.resultFlags = flags;
    }

    /**
     * Sets the ReferenceID (RFD) of WebMessage
     * 
     * @param id
     */
    void setRefID(String id) {
        this.refID = id;
    }

    /**
     * Set the Last Error Number of WebMesssage
     * 
     * @param lastErrorNum --
     *            String value of the lastErrorNumber
     */
    void setLastErrorNumber(String lastErrorNum) {
        this.lastErrorNumber = lastErrorNum;
    }

    /**
     * Set the Cache ID of the WebMessage
     * 
     * @param id
     */
    void setCacheID(String id) {
        this.cacheID = id;
    }

    /**
     * Set the schedule reference id of WebMessage
     * 
     * @param id
     */
    void setScheduleRefID(String id) {
        this.scheduleRefID = id;
    }

    /**
     * Set the schedule trigger id of WebMessage
     * 
     * @param id
     */
    void setScheduleTriggerID(String id) {
        this.scheduleTriggerID = id;
    }

    /**
     * Set the message's differential XML
     * 
     * @param xml
     */
    void setDeltaPropertiesXML(String xml) {
        this.deltaPropertiesXML = xml;
    }

    /**
     * Set the message's report manipulations XML
     * 
     * @param xml
     */
    void setReportManipulationsXML(String xml) {
        this.reportManipulationsXML = xml;
    }

    /**
     * Set the message text
     * 
     * @param messageText --
     *            String value of the MessageText
     */
    void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * Set whether the message has been populated or not
     * 
     * @param populated
     *            Flag which indicates if the message is populated.
     */
    void setPopulated(boolean populated) {
        this.isPopulated = populated;
    }

    /**
     * Specifies whether the state ID should be immutable or not
     * 
     * @param immutable
     */
    void setStateIDImmutable(boolean immutable) {
        isStateIDImmutable = immutable;
    }

    /**
     * Sets the display ID for the message
     * 
     * @param displayID
     */
    void setDisplayID(int displayID) {
        this.displayID = displayID;
    }

    /**
     * Created once and reused. On reuse the flags are reset and the handler is pushed onto
     * support, so it receives the element's later events.
     */
    private void activateHandler(SAXSupport support) {
        if (handler == null) {
            handler = new MessageHandler(support);
        } else {
            handler.reset();
            support.pushContentHandler(handler);
        }
    }

    /**
     * Called on the "im" start event. That start is replayed into the handler directly, because
     * the handler was not yet registered when the event fired.
     */
    void handle(SAXSupport support, String uri, String localName,
            String qName, Attributes attrs) throws SAXException {
        activateHandler(support);
        handler.doStartElement(uri, localName, qName, attrs);
    }

    /**
     * Return the execution flags for the message.
     * 
     * @return Execution flag field
     */
    public int getExecutionFlags() {
        return execFlags;
    }

    /**
     * Return the result display settings.
     * 
     * @return Result display settings if any
     */
    public WebResultWindowImpl getResultWindow() {
        return this.window;
    }
    abstract void handleExtendableParams(SAXSupport support, Attributes attrs);
    /**
     * Helper method to append the im attributes to the message update XML
     * 
     * @param messageXMLBuilder
     *            The XML builder which is used to generate the XML that should
     *            be sent to the server.
     */
    protected void appendImAttributes(XMLBuilder messageXMLBuilder) {
        // Writes the stored text forms of the times ("msgct", "msgmt", "stt", "ft"), not the
        // numeric "n*" inputs, so a reparse takes them through the fallback path of
        // getConvertedTimeString.
        messageXMLBuilder.addAttribute("mid", this.ID);
        messageXMLBuilder.addAttribute("msn", this.sequenceNumber);
        messageXMLBuilder.addAttribute("msgt", this.title);
        messageXMLBuilder.addAttribute("fdn", this.folderName);
        messageXMLBuilder.addAttribute("pn", this.projectName);
        messageXMLBuilder.addAttribute("ocrt", this.objectCreator);
        messageXMLBuilder.addAttribute("odes", this.objectDescription);
        messageXMLBuilder.addAttribute("mty", this.type);
        messageXMLBuilder.addAttribute("exef", this.execFlags);
        
        // No "msvd" attribute when the state is MAYBE. On reparse a missing attribute gives MAYBE
        // again.
        if (smartSaveIndicator == EnumTriStateIndicator.YES) {
            messageXMLBuilder.addAttribute("msvd", "1");
        } else if (smartSaveIndicator == EnumTriStateIndicator.NO) {
            messageXMLBuilder.addAttribute("msvd", "0");
        }

        messageXMLBuilder.addAttribute("mst", this.status);
        messageXMLBuilder.addAttribute("clt", this.clientType);

        messageXMLBuilder.addAttribute("msgct", this.creationTime);
        messageXMLBuilder.addAttribute("msgmt", this.modificationTime);
        messageXMLBuilder.addAttribute("stt", this.requestStartTime);
        messageXMLBuilder.addAttribute("nst", this.numericStartTime);
        messageXMLBuilder.addAttribute("ft", this.requestFinishTime);
        messageXMLBuilder.addAttribute("rtp", this.requestType);
        messageXMLBuilder.addAttribute("iam", this.isArchivedMessage ? "1" : "0");
        messageXMLBuilder.addAttribute("rst", this.requestStatus);
        messageXMLBuilder.addAttribute("oid", this.objectID);
        messageXMLBuilder.addAttribute("pmid", this.parentID);
        messageXMLBuilder.addAttribute("fdid", this.folderID);
        messageXMLBuilder.addAttribute("pgd", this.projectID);
        messageXMLBuilder.addAttribute("resf", this.resultFlags);
        // Writes stateID, not the server state ID. Only the first "stid" value is kept on reparse.
        messageXMLBuilder.addAttribute("stid", this.stateID);
        messageXMLBuilder.addAttribute("svst", this.saveStateID);
        messageXMLBuilder.addAttribute("len", this.lastErrorNumber);
        messageXMLBuilder.addAttribute("did", this.scheduleTriggerID);
        messageXMLBuilder.addAttribute("rfd", this.refID);
        messageXMLBuilder.addAttribute("sri", this.scheduleRefID);
        messageXMLBuilder.addAttribute("disp_id", this.displayID);
        messageXMLBuilder.addAttribute("cid", this.cacheID);
        messageXMLBuilder.addAttribute("sf", this.sortField);
        messageXMLBuilder.addAttribute("sa", this.sortAsc ? "1" : "0");
        // immutable is saved in order to identify this message as a valid
        // target for equality
        messageXMLBuilder.addAttribute("immut", this.isStateIDImmutable ? "1"
                : "0");
        messageXMLBuilder.addAttribute("disp", this.displayName);
        // Omitted when no view media is set, so a reparse falls back to the default value in
        // collectMessageAttributes.
        if(viewMediaSettings != null) {
            messageXMLBuilder.addAttribute("vwm", viewMediaSettings.getViewMedia());
        }
    }

    /**
     * helper method that appends the delta properties XML, the report
     * manipulations XML and the message text
     * 
     * @param messageXMLBuilder
     *            The XML builder that is used to generate the XML that should
     *            be sent to the server. This would contain the <im>... </im>
     *            portion of the XML.
     */
    protected void appendImChildNode(XMLBuilder messageXMLBuilder) {

        // Each section is written only when it has content, so empty sections produce no elements.
        String q = getDeltaPropertiesXML();
        if (q != null && q.length() != 0) {
            messageXMLBuilder.addChild("dlp");
            messageXMLBuilder.addRawXML(q);
            messageXMLBuilder.closeElements("dlp", true);
        }

        q = getReportManipulationsXML();
        if (q != null && q.length() != 0) {
            messageXMLBuilder.addChild("report_manipulations");
            messageXMLBuilder.addRawXML(q);
            messageXMLBuilder.closeElements("report_manipulations",
                    true);
        }

        // Written as mixed content, so the text is read back as the message text when the first
        // child starts or when "im" ends.
        if (messageText != null && messageText.length() != 0) {
            messageXMLBuilder.addTextMixed(messageText);
        }
    }

    /**
     * Method to generate the state information that needs to be sent to the
     * server. Appends the <im> tag and its child nodes.
     * 
     * @param messageXMLBuilder
     *            XMLBuilder to which the states should be appended.
     */
    void appendState(XMLBuilder messageXMLBuilder) {
        // The order is attributes, then children, then close. The attributes must be added before
        // any child element is opened.
        messageXMLBuilder.addChild("im");
        appendImAttributes(messageXMLBuilder);
        appendImChildNode(messageXMLBuilder);
        messageXMLBuilder.closeElements("im", true);
    }

    /**
     * @return The displayID attribute
     */
    int getDisplayID() {
        return displayID;
    }

    void setNotSaved() {
        smartSaveIndicator = EnumTriStateIndicator.NO;
    }

    void setMaybeSaved() {
        smartSaveIndicator = EnumTriStateIndicator.MAYBE;
    }

    /**
     * Used to get the display unit type of the current message object.
     * 
     * @return the display unit type of the message object.
     */
    public int getDisplayUnitType() {
        // The same fixed display unit type for every message.
        int type = 1048580;

        Log.logger.logp(Level.FINE, CLASSNAME,
                "getDisplayUnitType", "Property value",
                String.valueOf(type));

        return type;
    }

    /**
     * Turning details on populates the message if it is not yet populated. Turning them off leaves
     * the loaded data in place and only hides it from display XML.
     */
    public void addDetails(boolean includeDetails) throws WebObjectsException {
        Log.logger.logp(Level.FINE, CLASSNAME, "addDetails",
                "ENTRY", String.valueOf(includeDetails));
        try {

            // populate when details are requested and not yet loaded
            if (includeDetails == false) {
                displayUnitDetailed = false;

            } else {
                displayUnitDetailed = true;
                if (!isPopulated()) {
                    populate();
                }
            }
        } finally {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "addDetails", "RETURN");
        }
    }

    public String getDisplayName() {
        return getDisplayName(true);
    }
    /**
     * Falls back to the title when the name is null or empty. With false it may return null.
     */
    public String getDisplayName(boolean ifEmptyUseDefaultName) {
        String name = displayName;
        if (ifEmptyUseDefaultName && StringUtils.isEmpty(this.displayName)) {
            name = getTitle();
        }
        Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayName",
                "Property value", name);
        return name;
    }

    public void setDisplayName(String displayName) {
        Log.logger.logp(Level.FINE, CLASSNAME, "setDisplayName",
                "Property value", displayName);
        this.displayName = displayName;
    }

    public boolean isObjectInfo() {
        boolean isObjectInfo = false;
        Log.logger.logp(Level.FINE, CLASSNAME, "isObjectInfo",
                "Property value", String.valueOf(isObjectInfo));
        return isObjectInfo;
    }

    public String getDisplayXML() throws WebObjectsException {
        String ret = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "getDisplayXML", "ENTRY");
        }

        try {
            ret = getDomSupport().serialize(getDisplayXMLDoc());
        } catch (WebObjectsException we) {
            Log.logger.throwing(CLASSNAME, "getDisplayXML", we);
            throw we;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getDisplayXML", ret);
            }
        }
        return ret;
    }

    /**
     * Generates the HTML display XML part corresponding to the message, as an
     * <im> element.
     * 
     * @param docBuilder
     * @throws WebObjectsException
     */
    void generateDisplayXMLFragment(WebXMLBuilder docBuilder)
            throws WebObjectsException {
        // Opens "im", adds the detail attributes and body, then closes "im". The body must come
        // before the close.
        generateDisplayXMLNode(docBuilder);

        generateDisplayXMLBody(docBuilder);

        docBuilder.closeElement();
    }

    void generateDisplayXMLNode(WebXMLBuilder docBuilder) {
        docBuilder.addChild("im");
        // On this element "did" is the message ID. In the detail attributes, "did" is the schedule
        // trigger ID.
        docBuilder.addAttribute("did", getID());
        docBuilder.addAttribute("rtp", getRequestType());
        docBuilder.addAttribute("disp_n", getDisplayName());
        docBuilder.addBoolAttribute("highlight", isHighlighted());
        docBuilder.addBoolAttribute("selected", isSelected());
    }

    /**
     * Generates the body of the XML fragment which is used by the UI.
     * 
     * @param docBuilder
     *            XML builder using which the information is extracted from the
     *            WebMessage.
     * @throws WebObjectsException
     */
    void generateDisplayXMLBody(WebXMLBuilder docBuilder)
            throws WebObjectsException {
        // Details are emitted only when both requested through addDetails and loaded.
        if (displayUnitDetailed == true && isPopulated()) {
            getInboxXMLDetails(docBuilder);
        }
    }

    // Returns XML required for displaying inbox
    void getInboxXMLDetails(WebXMLBuilder docBuilder) {

        docBuilder.addAttribute("msn", this.sequenceNumber);
        docBuilder.addAttribute("msgt", this.title);
        docBuilder.addAttribute("fdn", this.folderName);
        docBuilder.addAttribute("pn", this.projectName);
        docBuilder.addAttribute("ocrt", this.objectCreator);
        docBuilder.addAttribute("odes", this.objectDescription);
        docBuilder.addAttribute("mty", this.type);
        docBuilder.addBoolAttribute("iam", this.isArchivedMessage);

        if (smartSaveIndicator == EnumTriStateIndicator.YES) {
            docBuilder.addAttribute("msvd", "1");
        } else if (smartSaveIndicator == EnumTriStateIndicator.NO) {
            docBuilder.addAttribute("msvd", "0");
        }

        docBuilder.addAttribute("mst", this.status);
        docBuilder.addAttribute("clt", this.clientType);

        docBuilder.addAttribute("msgct", this.creationTime);
        docBuilder.addAttribute("msgmt", this.modificationTime);
        docBuilder.addAttribute("stt", this.requestStartTime);
        docBuilder.addAttribute("nst", this.numericStartTime);
        docBuilder.addAttribute("ft", this.requestFinishTime);
        docBuilder.addAttribute("rst", this.requestStatus);
        docBuilder.addAttribute("oid", this.objectID);
        docBuilder.addAttribute("pmid", this.parentID);
        docBuilder.addAttribute("fdid", this.folderID);
        docBuilder.addAttribute("pgd", this.projectID);
        docBuilder.addAttribute("resf", this.resultFlags);
        docBuilder.addAttribute("stid", this.stateID);
        docBuilder.addAttribute("svst", this.saveStateID);
        docBuilder.addAttribute("len", this.lastErrorNumber);
        docBuilder.addAttribute("did", this.scheduleTriggerID);
        docBuilder.addAttribute("rfd", this.refID);
        docBuilder.addAttribute("sri", this.scheduleRefID);
        // Raw XML is added only when non-empty. DOM nodes are not used in this builder path.
        if (deltaPropertiesXML != null && deltaPropertiesXML.length() != 0) {
            docBuilder.addRawXML(deltaPropertiesXML);
        }
        if (reportManipulationsXML != null
                && reportManipulationsXML.length() != 0) {
            docBuilder.addRawXML(reportManipulationsXML);
        }
        docBuilder.addText(messageText);
    }

    // Returns the XML node which would be sent to output upon
    // invocation of getXML
    Element generateDisplayXMLFragment(Node docBuilder) {
        // Appends the new "im" element to the given node and returns it. Details are set before
        // "disp_n", so a detailed message carries both sets of attributes.
        Element selectedMsgRoot = docBuilder.getOwnerDocument().createElement(
                "im");
        selectedMsgRoot.setAttribute("did", getID());
        selectedMsgRoot.setAttribute("rtp", String.valueOf(getRequestType()));
        if (displayUnitDetailed && isPopulated()) {
            getInboxXMLDetails(selectedMsgRoot);
        }
        // an empty value is used when there is no display name
        selectedMsgRoot.setAttribute(
            "disp_n",
            getDisplayName() == null ? "" : getDisplayName());
        selectedMsgRoot.setAttribute(
            "highlight",
            String.valueOf(isHighlighted() ? 1 : 0));
        selectedMsgRoot.setAttribute(
            "selected",
            String.valueOf(isSelected() ? 1 : 0));
        docBuilder.appendChild(selectedMsgRoot);
        return selectedMsgRoot;
    }

    void getInboxXMLDetails(Element domNode) {
        // String.valueOf writes a null field as the text "null". Unlike the builder path, this
        // path does not write "svst".
        domNode.setAttribute("msn", String.valueOf(this.sequenceNumber));
        domNode.setAttribute("msgt", String.valueOf(this.title));
        domNode.setAttribute("fdn", String.valueOf(this.folderName));
        domNode.setAttribute("pn", String.valueOf(this.projectName));
        domNode.setAttribute("ocrt", String.valueOf(this.objectCreator));
        domNode.setAttribute("odes", String.valueOf(this.objectDescription));
        domNode.setAttribute("mty", String.valueOf(this.type));
        domNode.setAttribute("iam", this.isArchivedMessage ? "1" : "0");

        if (smartSaveIndicator == EnumTriStateIndicator.YES) {
            domNode.setAttribute("msvd", "1");
        } else if (smartSaveIndicator == EnumTriStateIndicator.NO) {
            domNode.setAttribute("msvd", "0");
        }

        domNode.setAttribute("mst", String.valueOf(this.status));
        domNode.setAttribute("clt", String.valueOf(this.clientType));

        domNode.setAttribute("msgct", String.valueOf(this.creationTime));
        domNode.setAttribute("msgmt", String.valueOf(this.modificationTime));
        domNode.setAttribute("stt", String.valueOf(this.requestStartTime));
        domNode.setAttribute("nst", String.valueOf(this.numericStartTime));
        domNode.setAttribute("ft", String.valueOf(this.requestFinishTime));
        domNode.setAttribute("rst", String.valueOf(this.requestStatus));
        domNode.setAttribute("oid", String.valueOf(this.objectID));
        domNode.setAttribute("pmid", String.valueOf(this.parentID));
        domNode.setAttribute("fdid", String.valueOf(this.folderID));
        domNode.setAttribute("pgd", String.valueOf(this.projectID));
        domNode.setAttribute("resf", String.valueOf(this.resultFlags));
        domNode.setAttribute("stid", String.valueOf(this.stateID));
        domNode.setAttribute("len", String.valueOf(this.lastErrorNumber));
        domNode.setAttribute("did", String.valueOf(this.scheduleTriggerID));
        domNode.setAttribute("rfd", String.valueOf(this.refID));
        domNode.setAttribute("sri", String.valueOf(this.scheduleRefID));
        // A DOM node wins over the XML string. The string is parsed only when no node exists, and
        // a parse failure leaves the element out.
        if (deltaPropertiesNode != null) {
            domNode.appendChild(domNode.getOwnerDocument().importNode(
                    deltaPropertiesNode, true));
        } else if (deltaPropertiesXML != null
                && deltaPropertiesXML.length() != 0) {

            try {
                Document doc = getDomSupport().parse(deltaPropertiesXML);
                domNode.appendChild(domNode.getOwnerDocument().importNode(
                        doc.getFirstChild(), true));
            } catch (XMLSupportException xse) {
                // Suppress exception while parsing delta properties
            }
        }
        if (reportManipulationsNode != null) {
            domNode.appendChild(domNode.getOwnerDocument().importNode(
                    reportManipulationsNode, true));
        } else if (reportManipulationsXML != null
                && reportManipulationsXML.length() != 0) {
            try {
                Document doc = getDomSupport().parse(reportManipulationsXML);
                domNode.appendChild(domNode.getOwnerDocument().importNode(
                        doc.getFirstChild(), true));
            } catch (XMLSupportException xse) {
                // Suppress exception while parsing report manipulations
            }
        }
        // createTextNode is given messageText as it is, even when it is null.
        domNode.appendChild(domNode.getOwnerDocument().createTextNode(
                messageText));
    }

    /**
     * Generate a DOM representation of the displaying XML portion regarding the
     * current message object.
     * 
     * @return the generated display XML document containing the XML
     * @throws WebObjectsException
     */
    Document getDisplayXMLDoc() throws WebObjectsException {
        Document selectedMsgDoc = getDomSupport().newDocument();
        // The root is "mi", with the single "im" element from generateDisplayXMLFragment beneath
        // it.
        Element internalRoot = selectedMsgDoc.createElement("mi");
        generateDisplayXMLFragment(internalRoot);
        selectedMsgDoc.appendChild(internalRoot);
        return selectedMsgDoc;
    }

    /**
     * Returns a flag indicating whether this is an archived i-message
     * 
     * @return boolean, true if it is an archived i-message
     */

    public boolean isArchivedMessage() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isArchivedMessage",
                    "Property value",
                    String.valueOf(isArchivedMessage));
        }
        return isArchivedMessage;
    }

    /**
     * Returns the visualization view mode of this message, resolved from its
     * abbreviation
     * 
     * @return the visualization view mode of this message.
     */
    public int getVisualizationViewMode() {
        // Derived from the abbreviation each time it is called. Nothing is cached.
        return Visualization
                .resolveVisualizationViewModeFromAbbreviation(this.abbreviation);
    }

    /**
     * Sets the view media settings from the view media value
     * @param vwm
     */
    private void setViewMedia(String vwm) {
        // Throws NumberFormatException for non-numeric input. A successful call replaces any
        // previous settings object.
        int viewMedia = Integer.parseInt(vwm);
        viewMediaSettings =  new WebViewMediaSettingsImpl(null, viewMedia);    
    }
    private void setSubscriptionId(String subId) {
		try {
			if (StringUtils.isNotEmpty(subId)) {
				subscription = (WebSubscription) factory.getSubscriptionsSource().getObject(subId,
						1018);
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "setSubscriptionId",
					"Error retrieving subscription object from subscriptionID");
		}
    }
    public WebViewMediaSettings getViewMediaSettings() {
        // Created lazily with view media 0 when none has been parsed, so callers never receive
        // null.
        if(viewMediaSettings == null) {
            // Default view media settings
            viewMediaSettings =  new WebViewMediaSettingsImpl(null, 0);
        }
        return viewMediaSettings;
    }

    public WebSubscription getSubscription(){
    	return subscription;
    }
    
    /**
     * sets the message id of the original message id
     * 
     * @param oldMid
     */
    private void setOriginalMessageID(String oldMid) {
        // An empty value, or one equal to the zero ID used as the default in reset(), is stored as
        // null.
        if (StringUtils.isEmpty(oldMid) || "00000000000000000000000000000000".equals(oldMid)) {
            oldMid = null;
        }
        omid = oldMid;
    }

    public String getOriginalMessageID() {
        return omid;
    }
}
