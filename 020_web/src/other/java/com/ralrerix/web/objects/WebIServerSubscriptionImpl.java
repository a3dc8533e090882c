/*
 * Holds one server-side subscription (trigger, owner, content, recipients, delivery-mode settings,
 * notification, bursting and alerting options) and converts it to and from XML. Loading enters
 * through handleSubscription, which picks a SAX handler by delivery mode. The handlers resolve
 * references through the shared rfd map, which setRfdMap fills, and write straight into this
 * object's fields. Saving runs validateConfiguration and applyChangesOnContent, builds the
 * subscription_instance XML, sends it to the subscription server and reads back the id. The same
 * builder with isSaveState true serves saveXMLState, while doFlatState keeps only the id, content
 * object and message id.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.DateTimeConverter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebUtilsException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.StringWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Fields such as _id, _name and _factory are not declared here, so they come from the component
 * base class, along with the state hooks overridden below.
 */
class WebIServerSubscriptionImpl extends WebIServerSubscriptionComponentImpl implements
WebSubscription
{
    private static final String WEB_EDIT_MODE = "webEditMode";

    /**
     * Passed as the source class name in every log record written by this class.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionImpl";

    /**
     * Maps rfd reference strings to object infos that were parsed earlier. It is set by the caller
     * through setRfdMap, or created empty on first use by myRfdMap, and getDependent reads it
     * during parsing.
     */
    private Map rfdMap;

    /**
     * A null trigger means no schedule. validateConfiguration then accepts the subscription only
     * if send-now is set or the mode is personal view.
     */
    private WebIServerSubscriptionTriggerImpl trigger = null;

    /**
     * Written as an "ow" element and into the object-info list only when non-null.
     */
    private WebUserEntityImpl owner = null;

    /**
     * Created lazily by getRecipientsImpl with the current delivery mode. After that,
     * setDeliveryMode pushes each mode change into it.
     */
    private WebSubscriptionRecipientListImpl recipientList;

    /**
     * Parsed from the "tp" attribute with default 1. Values 2 and 3 make isMultiRecipient true
     * whatever the recipient count.
     */
    private int subscriptionType = 1;

    /**
     * Created lazily by getNotification. buildBody writes it only if it has been created.
     */
    private WebIServerSubscriptionNotificationImpl notification;

    /**
     * Local-time string from the "ct" attribute, or "" when getLocalTime cannot convert it.
     */
    private String creationTime;

    /**
     * Local-time string from the "mdt" attribute, or "" when getLocalTime cannot convert it.
     */
    private String modificationTime;

    /**
     * Null until a setContent variant runs or a content element is parsed. The save and state
     * paths read it directly.
     */
    public WebIServerSubscriptionContentResultSetImpl content = null;

    /**
     * Written as sendnow="1" on the triggers element. When true, a save passes validation without
     * a trigger.
     */
    private boolean isSendNowSet = false;

    /**
     * Null suppresses the Message element. It is filled from the Message end element in the file
     * and email handlers.
     */
    private String _customMessage;

    /**
     * Null until setDeliveryMode runs. getDeliveryMode creates mode 1 settings on demand, so code
     * after that call can rely on it.
     */
    private WebSubscriptionDeliveryModeProperties delSettings = null;

    /**
     * setContentForAlert keeps this in step with contentForAlert. setAlertingSubscription can set
     * it directly and derive the alert content.
     */
    private boolean isAlertingSubscription = false;

    /**
     * When alerting is on, it is written both into the object-info list and as the rfd of the
     * alert element.
     */
    private WebObjectInfoImpl contentForAlert = null;

    /**
     * Has an effect only when content is personalized, the XML is not for saved state, and the
     * content is not message-driven. Short prompt answers are then embedded in pa.
     */
    private boolean includePrompts = false;

    /**
     * Read from the content element's is_bursting attribute, false when absent.
     */
    private boolean _isBursting = false;

    private boolean invalidScheduleFlag = false;

    /**
     * Filled from the segment element's "ubd" attribute, 0 when absent.
     */
    private int _upperBound;

    /**
     * Filled from the segment element's "lbd" attribute, 0 when absent.
     */
    private int _lowerBound;

    /**
     * Each entry is "id~n". When the XML is built, only the text before the first "~" goes back
     * out, so "A1~Region" is written as id A1.
     */
    private ArrayList<String> _burstList = new ArrayList<String>();

    /**
     * Defaults to true. It is written as SendPushNotification only for alerting subscriptions in
     * mode 128.
     */
    private boolean _isPushNotify = true;

    /**
     * Controls the SendBadge element and whether BadgeMetricID is written at all.
     */
    private boolean _isUpdateBadge = false;

    private String _badgeMetricId = null;

    /**
     * Base SAX handler for the subscription definition. It stores parsed values in the enclosing
     * subscription and pushes string dumpers for the pa and delta_xml blocks. Per-mode subclasses
     * intercept their own elements first and pass everything else here.
     */
    private class SubscriptionDefinitionHandler extends AbstractHandler
    {
        /**
         * The active capture for a pa or delta_xml block. It is cleared when that block ends, so
         * each block starts with a fresh dumper.
         */
        private SAXXMLStringDumper sDumper;

        /**
         * Raw prompt-answer XML captured from pa. It is applied to the content only when the
         * subscription element closes.
         */
        private String _answerString;

        /**
         * Raw XML captured from delta_xml. It is handed to the content when the subscription
         * element closes.
         */
        private String _deltaXML;

        /**
         * True when the subscription element carried forState="1", which buildSubscriptionXML
         * writes in save-state mode. It makes the answers restore prompt state instead of being
         * set as an answer string.
         */
        boolean forState;

        SubscriptionDefinitionHandler(SAXSupport parser, boolean IsPopulated)
        {
            super(parser);
            // Stored in the field inherited from AbstractHandler.
            _isPopulated = IsPopulated;
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName,
                AttributesXt atts) throws SAXException
        {
            // Loading the attributes first sets the delivery mode and settings before any nested
            // element needs them.
            if ("subscription".equals(localName))
            {
                loadSubscriptionAttributes(atts);
                forState = "1".equals(atts.getValue("forState"));
            }
            else if ("schtr".equals(localName))
            {
                // getDependent throws when the rfd is unknown, so the referenced object must
                // already be in the rfd map.
                trigger = (WebIServerSubscriptionTriggerImpl) getDependent(atts
                        .getValue("rfd"));
            }
            else if ("ow".equals(localName))
            {
                owner = (WebUserEntityImpl) getDependent(atts
                        .getValue("rfd"));
            }
            else if ("content".equals(localName))
            { 
                // The target comes from the rfd map, and the content object is built for it and
                // cast to the result-set type. The content element's own attributes are then
                // parsed by the content.
                WebObjectInfoImpl target = getDependent(atts
                        .getValue("rfd"));
                _isBursting = atts.getBoolValue("is_bursting", false);
                invalidScheduleFlag = atts.getBoolValue("invalid_schedule_flag", false);
                content = (WebIServerSubscriptionContentResultSetImpl) WebIServerSubscriptionContentImpl
                        .getInstance(_factory, target, WebIServerSubscriptionImpl.this);
                content.handleContent(parser, localName, atts);
            }
            else if ("contacts".equals(localName))
            {
                // Contacts and burst information are parsed by dedicated handlers built on the
                // same parser. The handler references are not kept.
                new ContactsHandler(parser);
            } // Burst info
            else if ("burst_xml".equals(localName))
            {
                new BurstingInfoHandler(parser);
            }
            else if ("pa".equals(localName))
            {
                // The whole pa subtree is captured as a string by a dumper pushed onto the parser.
                // doEndElement collects it.
                sDumper = new SAXXMLStringDumper();
                parser.pushContentHandler(sDumper);
            }
            else if ("delta_xml".equals(localName))
            {
                sDumper = new SAXXMLStringDumper();
                parser.pushContentHandler(sDumper);
            }
            else if ("export_settings".equals(localName))
            {
                // Requires that a content element was parsed earlier, since content is
                // dereferenced here.
                content.handleExportSettings(parser);
            }
            else if ("alert".equals(localName))
            {
                // setContentForAlert also switches the alerting flag on.
                setContentForAlert(getDependent(atts.getValue("rfd")));
            }
            else if ("triggers".equals(localName))
            {
                // Send-now is true only for the exact value "1".
                isSendNowSet = "1".equals(atts.getValue("sendnow"));
            }
        }

        @Override
        protected void doEndElement(String namespaceURI, String localName, String qName)
        throws SAXException
        {
            // The dumper is cleared so a later delta_xml block gets its own capture.
            if ("pa".equals(localName))
            {
                if (sDumper != null)
                    _answerString = sDumper.getString();
                sDumper = null;
            }
            else if ("subscription".equals(localName))
            {
                // Captured strings are applied only once the whole subscription has been read.
                // Nothing happens when content is missing or the captured string is empty.
                if (content != null && StringUtils.isNotEmpty(_answerString))
                {
                    if (forState)
                    {
                        try
                        {
                            ((WebPromptsImpl) content.getPrompts()).restoreState(_answerString);
                        }
                        catch (WebObjectsException e)
                        {
                            // Wrapped so the failure travels out through the SAX callback
                            // signature.
                            throw new SAXException(e);
                        }
                    }
                    else
                    {
                        content.setPromptAnswer(_answerString);
                    }
                }
                if (content != null && StringUtils.isNotEmpty(_deltaXML))
                {
                    content.setDeltaXML(_deltaXML);
                }
            }
            else if ("FileFormat".equals(localName))
            {
                try
                {
                    // The element text must be an integer, since Integer.parseInt throws
                    // NumberFormatException on anything else.
                    content.setIserverFormat(Integer.parseInt(getText()));
                }
                catch (WebObjectsException e)
                {
                    throw new SAXException(e);
                }
            }
            else if ("delta_xml".equals(localName))
            {
                // Stored for the subscription end, where it is passed to the content.
                if (sDumper != null)
                    _deltaXML = sDumper.getString();
                sDumper = null;
            }
            else if (delSettings != null
                    && ((WebIServerSubscriptionDeliveryModePropertiesImpl) delSettings)
                    .isDeliverySettingsProperty(localName))
            {
                ((WebIServerSubscriptionDeliveryModePropertiesImpl) delSettings).setStringValue(
                        localName, getText());
            }
            else if ("MobileAppDeviceID".equals(localName))
            {
                // Reached only when the delivery settings did not claim this element as a
                // property. The id is applied only for mobile settings and non-empty text.
                String mobileAppId = getText();
                if (StringUtils.isNotEmpty(mobileAppId)
                        && delSettings instanceof WebSubscriptionDeliveryModeMobileProperties)
                {
                    ((WebSubscriptionDeliveryModeMobileProperties)delSettings).setMobileAppDeviceId(mobileAppId);
                }
            }
        }
    }

    /**
     * Adds no behaviour of its own. handleSubscription uses it for mode 4.
     */
    private class PrintSubscriptionDefinitionHandler extends FileSubscriptionDefinitionHandler
    {
        PrintSubscriptionDefinitionHandler(SAXSupport parser, boolean IsPopulated)
        {
            super(parser, IsPopulated);
        }
    }
    
    /**
     * Used for modes 2, 16, 64, 128 and 4096, and through its subclass for mode 4. It adds
     * notification parsing, bulk-export format, space delimiter, message and push or badge flags
     * on top of the base handler.
     */
    private class FileSubscriptionDefinitionHandler extends SubscriptionDefinitionHandler
    {
        /**
         * Set from the FileFormat start tag's attribute and consumed and reset at the matching end
         * tag.
         */
        private boolean isBulkExport = false;
        
        FileSubscriptionDefinitionHandler(SAXSupport parser, boolean IsPopulated)
        {
            super(parser, IsPopulated);
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName,
                AttributesXt atts) throws SAXException
        {
            // The rfd map is shared with the notification before it parses, so the notification
            // can resolve references too.
            if (localName.equals("notification"))
            {
                ((WebIServerSubscriptionNotificationImpl)getNotification()).setRfdMap(rfdMap);
                ((WebIServerSubscriptionNotificationImpl)getNotification()).handleNotification(parser,
                        localName, atts);
            }
            else if ("FileFormat".equals(localName))
            {
                // bulk export
                isBulkExport = "1".equals(atts.getValue("isBulkExport"));
            }
            else
                super.doStartElement(namespaceURI, localName, qName, atts);
        }
        
        @Override
        protected void doEndElement(String namespaceURI, String localName, String qName)
                throws SAXException
        {
            // For bulk export, the base handling (setIserverFormat from the text) is replaced by a
            // format lookup with fixed arguments, and the text is ignored. This mirrors the
            // isBulkExport="1" that buildSubscriptionPersonalization writes for format type 9.
            if ("FileFormat".equals(localName) && isBulkExport)
            {
                content.setFormatImpl(WebIServerSubscriptionContentFormatsFactory.getInstance().getFormat(content.getContentType(),
                        2, 9,
                        775));
                isBulkExport = false;
            }
            else if ("SpaceDelimiter".equals(localName))
            {
                ((WebSubscriptionDeliveryModeFileProperties)getDeliveryMode()).setSpaceDelimiter(getText());
            }
            else if ("Message".equals(localName))
            {
                // Element text becomes the custom message, including an empty string.
                _customMessage = getText();
            }
            else if ("SendPushNotification".equals(localName))
            {
                // Only "1" means true. Empty or any other text turns push notification off.
                _isPushNotify = "1".equals(getText());
            }
            else if ("SendBadge".equals(localName))
            {
                // Only "1" means true. Empty or any other text turns the badge update off.
                _isUpdateBadge = "1".equals(getText());
            }
            else if ("BadgeMetricID".equals(localName))
            {
                // Element text becomes the badge metric id.
                _badgeMetricId = getText();
            }
            else
                super.doEndElement(namespaceURI, localName, qName);
        }
    }

    /**
     * Handles mode 1 (email) definitions. Subscription ids found inside a destination are
     * collected as map keys. When the destination closes, its "tp" include type goes to every
     * matching recipient with a contact whose include type is not yet set.
     */
    private class EmailSubscriptionDefinitionHandler extends SubscriptionDefinitionHandler
    {
        /**
         * The "tp" of the destination being parsed, and -1 between destinations.
         */
        private int currType = -1;

        /**
         * Used only as a set of keys, with null values. It is cleared at the end of each
         * destination.
         */
        private Map includeTypeMap;

        /**
         * The id waiting to be recorded. addSubscriptionIDToMap nulls it after adding.
         */
        private String currSubscriptionId = null;

        /**
         * Stops a contact from adding its own id once one of its addresses has already added an
         * id.
         */
        private boolean addedToMap = false;

        EmailSubscriptionDefinitionHandler(SAXSupport parser, boolean IsPopulated)
        {
            super(parser, IsPopulated);
        }

        /**
         * Created on first use so that handlers with no destinations allocate nothing.
         */
        private Map getIncludeTypeMap()
        {
            if (includeTypeMap == null)
            {
                includeTypeMap = new HashMap();
            }
            return includeTypeMap;
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName,
                AttributesXt atts) throws SAXException
        {
            if ("destination".equals(localName))
            {
                // Read without a default, so the destination element is expected to carry "tp".
                currType = atts.getIntValue("tp");
            }
            else if ("contact".equals(localName))
            {
                // Records the contact's id for its end tag and resets addedToMap for this contact.
                currSubscriptionId = atts.getValue("subscription_id");
                addedToMap = false;
            }
            else if ("address".equals(localName))
            {
                // An address with its own non-empty id adds that id at once. Its contact will then
                // not add the contact-level id.
                currSubscriptionId = atts.getValue("subscription_id");
                if (StringUtils.isNotEmpty(currSubscriptionId))
                {
                    addSubscriptionIDToMap();
                }
                
                
            }
            else
                super.doStartElement(namespaceURI, localName, qName, atts);
        }

        @Override
        protected void doEndElement(String namespaceURI, String localName, String qName)
        throws SAXException
        {
            if ("destination".equals(localName))
            {
                // Example: destination tp=3 holds contact id "S1". The first recipient whose key
                // is "S1" and whose include type is unset gets 3. The key is then removed, so a
                // second recipient with the same key is not assigned by this destination.
                int size = getRecipientsImpl().size();
                for (int i = 0; i < size; i++)
                {
                    WebSubscriptionRecipientEmailImpl recipient = (WebSubscriptionRecipientEmailImpl) getRecipientsImpl()
                    .get(i);
                    if (recipient.getContact() != null
                            && getIncludeTypeMap().containsKey(recipient.getKeyForIncludeTypeMap())
                            && !recipient.hasIncludeTypeBeenSet())
                    {
                        recipient.setIncludeTypeInternally(currType);
                        getIncludeTypeMap().remove(recipient.getKeyForIncludeTypeMap());
                    }
                }
                // Ids that matched no recipient are dropped, so they never carry into the next
                // destination.
                getIncludeTypeMap().clear();
                currType = -1;
            }
            else if ("contact".equals(localName) && !addedToMap && StringUtils.isNotEmpty(currSubscriptionId))
            {
                // Reached when the contact had no address with an id. The contact's own non-empty
                // id is used instead.
                addSubscriptionIDToMap();
            }
            else if("Message".equals(localName))
            {
                // Element text becomes the custom message, as in the file handler.
                _customMessage = getText();
            }
            else if("SendPushNotification".equals(localName))
            {
                _isPushNotify = "1".equals(getText());
            }
            else if("SendBadge".equals(localName))
            {
                _isUpdateBadge = "1".equals(getText());
            }
            else if("BadgeMetricID".equals(localName))
            {
                _badgeMetricId = getText();
            }
            else

                super.doEndElement(namespaceURI, localName, qName);
        }

        /**
         * Stores the pending id as a key, clears it and marks the current contact as handled.
         */
        private void addSubscriptionIDToMap()
        {
            getIncludeTypeMap().put(currSubscriptionId, null);
            currSubscriptionId = null;
            addedToMap = true;
        }
    }

    /**
     * Reads segment bounds and the burst attribute list into the subscription's fields. End tags
     * carry nothing it needs.
     */
    private class BurstingInfoHandler extends AbstractHandler
    {
        BurstingInfoHandler(SAXSupport parser)
        {
            super(parser);
        }

        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName,
                AttributesXt atts) throws SAXException
        {
          if ("segment".equals(localName))
          {
              // Missing attributes leave both bounds at 0.
              _upperBound = atts.getIntValue("ubd",0);
              _lowerBound = atts.getIntValue("lbd",0);
          }
                  else if("burst_atts".equals(localName))
                  {
                     // Each burst_atts element replaces the list and drops earlier entries. "cn"
                     // only sets the initial capacity.
                     _burstList = new ArrayList(atts.getIntValue("cn"));
                  }
                  else if("burst_att".equals(localName))
                  {
                     // Builds the "id~n" form, for example id A1 with n Region gives "A1~Region".
                     _burstList.add(atts.getValue("id")+"~"+atts.getValue("n"));
                  }
                  
              }
              
          /**
           * No state changes at end tags.
           */
          protected void doEndElement(String namespaceURI, String localName, String qName)
                                throws Exception
         { 
        	  
         }
    }
    
    /**
     * Turns contact, address and device elements into recipients. Each address or device adds a
     * recipient carrying the current contact. A contact with neither gets one recipient without a
     * location when it closes.
     */
    private class ContactsHandler extends AbstractHandler
    {

        /**
         * Set at each contact start and attached to every recipient created until the next
         * contact.
         */
        private WebIServerSubscriptionContactImpl currentContact = null;
        /**
         * True once the current contact has produced a recipient, which suppresses the extra one
         * at its end tag.
         */
        private boolean recipientAdded = false;
        /**
         * The contact's "subscription_id", or "" when the attribute is absent.
         */
        private String subscriptionId;

        ContactsHandler(SAXSupport parser)
        {
            super(parser);
        }

        protected void doEndElement(String namespaceURI, String localName, String qName)
        throws SAXException
        {
            if (localName.equals("contact"))
            {
                if(!recipientAdded){
                    // The recipient's concrete class comes from the current delivery mode through
                    // the list factory.
                    WebSubscriptionRecipientImpl newRecipient = WebSubscriptionRecipientListImpl
                    .getInstance(getDeliveryMode().getMode(), _factory);

                    newRecipient.setContact(currentContact);
                	// The id is set only when non-empty, so the "" default leaves the recipient's
                	// id untouched.
                	if (StringUtils.isNotEmpty(subscriptionId))
                    {
                		newRecipient.setSubscriptionID(subscriptionId);
                    }
                    getRecipientsImpl().addRecipientInternal(newRecipient);
                    recipientAdded = true;
                    // Cleared so the next contact cannot reuse it.
                    subscriptionId = null;
                }
            }
        }

        protected void doStartElement(String namespaceURI, String localName, String qName,
                AttributesXt atts) throws SAXException
        {
            if (localName.equals("contact"))
            {
                // A fresh contact object parses the element's own attributes.
                currentContact = new WebIServerSubscriptionContactImpl(_factory);
                currentContact.handleContact(parser, localName, atts);
                subscriptionId = atts.getStrValue("subscription_id", "");
                recipientAdded = false;

            }
            else if (localName.equals("address"))
            {
                // The address parses its attributes and then receives the subscription's rfd map
                // for later lookups.
                WebIServerSubscriptionAddressImpl newAddress = new WebIServerSubscriptionAddressImpl(
                        _factory);
                newAddress.handleAddress(parser, localName, atts);
                newAddress.setRfdMap(myRfdMap());
                addRecipient(atts, newAddress);
            }
            else if (localName.equals("device"))
            {
                // getDependent throws for an unknown rfd. The device location is marked with sub
                // type 3 before it becomes a recipient.
                WebIServerSubscriptionDeviceLocationImpl newDevLoc = (WebIServerSubscriptionDeviceLocationImpl) getDependent(atts
                        .getValue("rfd"));
                if (newDevLoc != null)
                {
                    newDevLoc.setSubTypeInternally(3);
                    addRecipient(atts, newDevLoc);
                }
            }
        }

        /**
         * The subscription id comes from the address or device element itself and is set even when
         * that attribute is absent. Marking recipientAdded prevents the contact-level recipient at
         * the contact's end tag.
         */
        private void addRecipient(AttributesXt atts, WebSubscriptionLocation newDevLoc)
        {
            WebSubscriptionRecipientImpl newRecipient = WebSubscriptionRecipientListImpl
            .getInstance(getDeliveryMode().getMode(), _factory);
            newRecipient.setContact(currentContact);
            newRecipient.setLocation(newDevLoc);
            String subId = atts.getValue("subscription_id");
            newRecipient.setSubscriptionID(subId);
            getRecipientsImpl().addRecipientInternal(newRecipient);            
            recipientAdded = true;
        }
    }

    /**
     * Parses the server's reply to a save. It reads the "id" attribute of the subscription
     * element, or "" when that attribute is absent. Being static, it holds no link to a
     * subscription.
     */
    private static class SaveSubscriptionReturnHandler extends AbstractHandler
    {
        String subscriptionID = "";

        protected void doEndElement(String namespaceURI, String localName, String qName)
        throws Exception
        {
        }

        protected void doStartElement(String namespaceURI, String localName, String qName,
                AttributesXt atts) throws SAXException
        {
            if ("subscription".equals(localName))
                subscriptionID = atts.getStrValue("id", "");
        }
    }

    /**
     * Creates an unsaved subscription with no id and session flags 1018.
     */
    WebIServerSubscriptionImpl(WebObjectsFactory factory)
    {
        this(factory, null, 1018);
    }

    WebIServerSubscriptionImpl(WebObjectsFactory factory, String subscriptionID, int sessionFlags)
    {
        super(factory, subscriptionID, sessionFlags);
    }

    /**
     * True until an id exists. save assigns the id from the server reply, and the value also
     * chooses delta_xml's use_instance.
     */
    public boolean isNew()
    {
        return StringUtils.isEmpty(getID());
    }

    public WebSubscriptionTrigger getTrigger() throws WebObjectsException
    {
        return trigger;
    }

    public void setTrigger(WebSubscriptionTrigger trig)
    {
        trigger = (WebIServerSubscriptionTriggerImpl) trig;
    }

    /**
     * Both branches take the first recipient's location. The result is null when there is no
     * location or the location has no address.
     */
    public WebSubscriptionAddress getAddress() throws WebObjectsException
    {
        WebSubscriptionAddress addr = null;
        WebSubscriptionLocation loc = null;
        if (isMultiRecipient())
        {
            loc = getRecipients().get(0).getLocation();
        }
        else
        {
            loc = getLocation();
        }

        if (loc != null)
        {
            addr = loc.getAddress();
        }

        return addr;
    }

    public void setAddress(WebSubscriptionAddress addr)
    {
        // The cast requires the address implementation class. setLocation then replaces every
        // recipient with a single one.
        setLocation((WebIServerSubscriptionAddressImpl) addr);
    }

    public WebSubscriptionContent getContent() throws WebObjectsException
    {
        return content;
    }

    /**
     * Replaces any earlier content with one built for the object info, bound to this subscription.
     */
    public WebSubscriptionContent setContent(WebObjectInfo oi) throws WebObjectsException
    {
        content = (WebIServerSubscriptionContentResultSetImpl) WebIServerSubscriptionContentImpl.getInstance(_factory, oi, this);
        return content;
    }

    /**
     * False when there is no content yet.
     */
    public boolean isPersonalized() throws WebObjectsException
    {
        if (content != null)
            return content.isPersonalized();
        return false;
    }

    /**
     * Replaces all existing recipients with one recipient for the given location. Its class
     * follows the delivery mode, which defaults to 1 if unset.
     */
    public void setLocation(WebSubscriptionLocation loc)
    {
        WebSubscriptionRecipientImpl rcpt = WebSubscriptionRecipientListImpl.getInstance(
                getDeliveryMode().getMode(), _factory);
        rcpt.setLocation(loc);
        getRecipientsImpl().clear();
        getRecipientsImpl().addRecipientInternal(rcpt);
    }
    
    /**
     * Types 2 and 3 count as multi-recipient even with one recipient.
     */
    private boolean isMultiRecipient()
    {
        return getSubscriptionType() == 2
            || getSubscriptionType() == 3
            || getRecipientsImpl().size() > 1;
    }

    public WebSubscriptionLocation getLocation()
    {
        WebSubscriptionLocation loc = null;
        if (getRecipients().size() > 0)
        {
            loc = getRecipients().get(0).getLocation();
        }
        return loc;
    }

    /**
     * Created on first access and bound to this subscription, so later calls return the same
     * object.
     */
    public WebSubscriptionNotification getNotification()
    {
        if (notification == null)
        {
            notification = new WebIServerSubscriptionNotificationImpl(_factory, this);
        }

        return notification;
    }

    public void setSendNow(boolean sendNow)
    {
        isSendNowSet = sendNow;
    }

    public boolean isSendNowSet()
    {
        return isSendNowSet;
    }

    public void setCustomMessage(String customMessage)
    {
        _customMessage = customMessage;
    }

    public String getCustomMessage()
    {
        return _customMessage;
    }
    
    public boolean isPushNotify()
    {
        return _isPushNotify;
    }

    public void setIsPushNotify(boolean isPushNotify)
    {
        _isPushNotify = isPushNotify;
    }

    public boolean isUpdateBadge()
    {
        return _isUpdateBadge;
    }

    public void setIsUpdateBadge(boolean isUpdateBadge)
    {
        _isUpdateBadge = isUpdateBadge;
    }

    public String getBadgeMetricId()
    {
        return _badgeMetricId;
    }

    public void setBadgeMetricId(String badgeMetricId)
    {
        _badgeMetricId = badgeMetricId;
    }
    
    /**
     * Stored as given. Each entry must contain "~", because the XML builder cuts at indexOf("~")
     * and a -1 there makes substring throw.
     */
    public void setBurstList(ArrayList burstList)
    {
        _burstList = burstList;
    }

    public ArrayList getBurstList()
    {
        return _burstList;
    }

    public WebSubscriptionContentProperties getContentProperties()
    {
        return content;
    }

    /**
     * Settings are rebuilt only when the mode changes, so a repeat call with the same mode keeps
     * configured properties. A change discards them and moves an existing recipient list to the
     * new mode.
     */
    public void setDeliveryMode(int deliveryMode)
    {        
        if (delSettings == null || delSettings.getMode() != deliveryMode)
        {
            delSettings = WebSubscriptionDeliveryModePropertiesFactory
            .createIServerImplementation(deliveryMode);
            if (recipientList != null)
            {
                recipientList.setDeliveryMode(deliveryMode);
            }
        }
    }

    public WebSubscriptionDeliveryModeProperties getDeliveryMode()
    {
        // if the user hasn't done setDeliveryMode(), we'll default for them
        if (delSettings == null)
        {
            setDeliveryMode(1);
        }

        return delSettings;
    }

    /**
     * Order matters. Validation runs first, then alert changes are applied to the content, mobile
     * formats are set, and the XML is built and sent. Any failure is wrapped, logged as SEVERE and
     * rethrown.
     */
    public void save() throws WebObjectsException
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering("com.ralrerix.web.objects.WebIServerSubscriptionImpl", "save");
        try
        {
        	validateConfiguration();
        	applyChangesOnContent();
            // delSettings is non-null here because validateConfiguration has already called
            // getDeliveryMode.
            if (delSettings.getMode() == 128)
            {
                WebSubscriptionContentFormat webFormat;
                // The format lookup argument depends on isRWDiPhonePDF. Format mode 2 is then set
                // for every mode 128 save.
                if (isRWDiPhonePDF())
                {
                    
                    webFormat = WebIServerSubscriptionContentFormatsFactory.getInstance().getFormat(
                            content.getContentType(), delSettings.getMode(),
                            8, content.getTarget().getSubType());
                }
                else{
                     webFormat = WebIServerSubscriptionContentFormatsFactory.getInstance().getFormat(
                            content.getContentType(), delSettings.getMode(),
                            4, content.getTarget().getSubType());
                }
                content.setFormat(webFormat);
                content.setFormatMode(2);

                // For content type 3, the report is delivered as a document only when the mobile
                // client type is 4 or 2.
                if (content.getContentType() == 3)
                {
                    WebSubscriptionDeliveryModeMobileProperties mobileProperties = (WebSubscriptionDeliveryModeMobileProperties) delSettings;
                    ((WebIServerSubscriptionContentReportImpl) content)
                    .setReportAsRW(isMobileClientTypeiOS(mobileProperties));

                }

            }

            String subXML = buildMDSubscriptionXML();
            // An empty XML string skips the server call and leaves the id unchanged.
            if (StringUtils.isNotEmpty(subXML))
            {
                IDSSXMLSubscriptionServer server = WebUtils.getSubscriptionServer();
                StringWrapper out = new StringWrapper();
                // The server writes its reply XML into the StringWrapper out parameter.
                server.SaveSubscription(_factory.getIServerSession().getSessionID(), subXML, out);
                WebIServerSubscriptionImpl.SaveSubscriptionReturnHandler handler = new WebIServerSubscriptionImpl.SaveSubscriptionReturnHandler();
                WebUtils.parseXML(out.getString(), handler);
                // Replaces the id with the one the server returned, or with "" when the reply
                // lacks it.
                _id = handler.subscriptionID;
            }
        }
        catch (Exception e)
        {
            WebObjectsException we = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", we);
            throw we;
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionImpl", "save");
        }
    }

    /**
     * Applies only to content type 14081 with mobile client type 2. The instance's state is
     * discarded, result flags are set and its status polled before the current layout is read. Any
     * other content returns false with no side effects.
     */
    private boolean isRWDiPhonePDF() throws WebObjectsException
    {
        if (content.getContentType() == 14081
                && ((WebSubscriptionDeliveryModeMobileProperties)delSettings).getMobileClientType() == 2)
        {
            RWInstance rwInstance = (RWInstance) content.getResultSetInstance();
            rwInstance.discardState();
            rwInstance.getResultSettings().setResultFlags(524353);
            rwInstance.pollStatus();

            // without a mobile visualization on the current layout, the document is still delivered as PDF
            RWLayoutSectionDef def = rwInstance.getDefinition().getCurrentLayout();
            String visType = ""; 
            if(def != null)
                visType = def.getFormat().getValue("Visualization", "IPhoneVisualization", "");
            // An empty visualization value, or no current layout, gives true.
            return StringUtils.isEmpty(visType);
        }

        return false;
    }

    /**
     * Runs only for alerting subscriptions whose content is a report. Other content is left
     * unchanged.
     */
    private void applyChangesOnContent() throws WebObjectsException
    {
        if (isAlertingSubscription())
        {
            WebSubscriptionContent content = getContent();
            if (content instanceof WebSubscriptionContentReport)
            {
                ((WebIServerSubscriptionContentReportImpl) content).applyChanges();
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure. Each failure logs and throws with a
     * localized message and its code. Personal view (mode 4096) is exempt from the trigger and
     * recipient checks.
     */
    private void validateConfiguration() throws WebObjectsException
    {
        if (content == null)
        {
            String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(), -2147204964);
            WebObjectsException e = new WebObjectsException(msg, -2147204964);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfiguration", "EXCEPTION", e);
            throw e;
        }

        boolean isPersonalView = getDeliveryMode().getMode() == 4096;
        if (!isPersonalView && trigger == null && !isSendNowSet)
        {
            String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(), -2147204963);
            WebObjectsException e = new WebObjectsException(msg, -2147204963);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfiguration", "EXCEPTION", e);
            throw e;
        }

        if (!isPersonalView && getRecipientsImpl().size() == 0)
        {
            String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(), -2147204962);
            WebObjectsException e = new WebObjectsException(msg, -2147204962);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfiguration", "EXCEPTION", e);
            throw e;
        }
        // File-name checks apply only to mode 1 (email properties) and mode 2 (file properties).
        if (delSettings.getMode() == 1
            || delSettings.getMode() == 2)
        {
            String fileName = "";
            String zipFileName = "";

            if (delSettings.getMode() == 1)
            {
                fileName = ((WebSubscriptionDeliveryModeEmailProperties) delSettings).getFileName();
                zipFileName = ((WebSubscriptionDeliveryModeEmailProperties) delSettings).getZipFileName();
            }
            else if (delSettings.getMode() == 2)
            {
                fileName = ((WebSubscriptionDeliveryModeFileProperties) delSettings).getFileName();
                zipFileName = ((WebSubscriptionDeliveryModeFileProperties) delSettings).getZipFileName();
            }

            if (!isFilenameValid(fileName))
            {
                String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(), -2147204977);
                WebObjectsException e = new WebObjectsException(msg, -2147204977);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfiguration", "EXCEPTION", e);
                throw e;
            }
            if (!isFilenameValid(zipFileName))
            {
                String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(), -2147204976);
                WebObjectsException e = new WebObjectsException(msg, -2147204976);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfiguration", "EXCEPTION", e);
                throw e;
            }
        }
    }

    /**
     * An empty name passes. Otherwise no character may be one of : * ? " < > / or backslash, so
     * "report.pdf" passes and "a/b.pdf" fails.
     */
    private boolean isFilenameValid(String file)
    {
        return StringUtils.isEmpty(file) || file.matches("[^:*?\"<>/\\\\]+");
    }

    /**
     * Builds the same XML as for saved state, but with isSaveState false, so no tp or forState
     * attributes are written.
     */
    private String buildMDSubscriptionXML() throws WebObjectsException
    {
        WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        buildSubscriptionXML(xmlBuilder, false);
        return xmlBuilder.getBuffer().toString();
    }

    /**
     * Removes the subscription on the server under the current id. Failures are wrapped, logged
     * and rethrown.
     */
    public void delete() throws WebObjectsException
    {
        try
        {
            IDSSXMLSubscriptionServer server = WebUtils.getSubscriptionServer();
            server.RemoveSubscription(_factory.getIServerSession().getSessionID(), getID());
        }
        catch (Exception e)
        {
            WebObjectsException we = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "delete", "EXCEPTION", we);
            throw we;
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.exiting("com.ralrerix.web.objects.WebIServerSubscriptionImpl", "delete");
        }
    }

    protected AbstractHandler getStateHandler()
    {
        return new SubscriptionInstanceParser(_factory, this);
    }

    /**
     * Writes subscription_instance containing mi/in with the object infos, then the subscription
     * element and its body. In save-state mode it adds tp and forState="1", which the parser reads
     * back to restore prompt state.
     */
    private void buildSubscriptionXML(WebXMLBuilder xmlBuild, boolean isSaveState)
            throws WebObjectsException
    {
        try
        {
            // REQUEST
            xmlBuild.addChild("subscription_instance");

            xmlBuild.addChild("mi");
            xmlBuild.addChild("in");
            buildOis(xmlBuild);
            xmlBuild.closeElements("mi", true);

            // SUBSCRIPTION
            xmlBuild.addChild("subscription");
            xmlBuild.addAttribute("id", getID());
            xmlBuild.addAttribute("n", getName());
            // getDeliveryMode is called first, so the settings exist before anything is written
            // that depends on them.
            xmlBuild.addAttribute("delivery_type", getDeliveryMode().getMode());
            xmlBuild.addAttribute("change_mask", getRecipients().getChangeableMask());

            if (getDeliveryMode().getMode() == 128)
                xmlBuild.addAttribute("mct", ((WebSubscriptionDeliveryModeMobileProperties) getDeliveryMode())
                        .getMobileClientType());

            if (getDeliveryMode().getMode() == 4096)
                xmlBuild.addAttribute("pv_mode",
                        ((WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl) getDeliveryMode())
                        .getPersonalViewMode());
            if (isSaveState)
            {
                xmlBuild.addAttribute("tp", getSubscriptionType());
                xmlBuild.addAttribute("forState", "1"); // for state
            }
            if (null != content)
            {
                // The dt attribute is omitted when there is no content.
                xmlBuild.addAttribute("dt", content.getTargetType());
            }
            buildBody(xmlBuild, isSaveState);

            xmlBuild.closeElements("subscription_instance",
                    true);
        }
        catch (Exception e)
        {
            WebObjectsException we = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "buildSubscriptionXML",
                    "EXCEPTION", we);
            throw we;
        }
    }

    /**
     * The checked exception is logged and rethrown as an unchecked UnsupportedOperationException,
     * because this override cannot declare it.
     */
    @Override
    protected void saveXMLState(WebXMLBuilder builder, int saveOptions)
    {
        try
        {
            buildSubscriptionXML(builder, true);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASSNAME , "saveXMLState",
                    "EXCEPTION", e);
            throw new UnsupportedOperationException(e);
        }
    }

    
    /**
     * One method serves both directions: it reads when fst is non-null and writes otherwise. The
     * fixed order is version 0, id, content id, content type, message id, then a state id only for
     * type 3. For example, a report gives 0, id, cid, 3, msg, state.
     */
    protected void doFlatState(FlatStateSerializer ser, int saveOptions, FlatStateTokenizer fst)
    {
        boolean isReading = fst != null;
        int version = 0;
        if (isReading)
        {
            version = fst.nextInt();
            if (version != 0)
            {
                // Only version 0 exists, so any other value ends reading.
                throw new UnsupportedOperationException("Only minimal flat state is supported");
            }
        }
        else
        {
            ser.addInt(version);
        }
            
        if (isReading)
        {
            setID(fst.nextStr());
        }
        else
            ser.addStr(getID());

        String contentID = null;
        if (isReading)
            contentID = fst.nextStr();
        else
            ser.addStr(content._id);

        int contentType = -1;
        if (isReading)
            contentType = fst.nextInt();
        else
            ser.addInt(content.getTargetType());

        if (isReading)
        {
            WebObjectInfo contentObjectInfo = null;
            try
            {
                // On failure, content becomes null and nothing more is read, including the message
                // id.
                contentObjectInfo = _factory.getObjectSource().getObject(contentID, contentType, false);
                content = (WebIServerSubscriptionContentResultSetImpl) WebIServerSubscriptionContentResultSetImpl
                        .getInstance(_factory, contentObjectInfo, this);
                // The state id is read only when a message id was read and the type is 3. This
                // matches the writer, which writes a null message id and no state id on failure.
                content.msgID = fst.nextStr();
                // if type is report, then get the state id
                if (content.msgID != null && contentType == 3)
                {
                    ((WebIServerSubscriptionContentReportImpl) content).stateID = fst.nextInt();
                }
            }
            catch (WebObjectsException e)
            {
                content = null;
            }
            
        }
        else
        {
            try
            {
                // If no instance is available, null is written as the message id and no state id
                // follows.
                WebResultSetInstance instance = content.getResultSetInstance(false);
                ser.addStr(instance.getMessageID());
                if (content.getTargetType() == 3)
                {
                    ser.addInt(instance.getStateID());
                }
            }
            catch (WebObjectsException e)
            {
                ser.addStr(null);
            }
            
        }
    }

    /**
     * Writes triggers (cn 1, optional sendnow, trigger node), an optional ow, the content body,
     * the recipients, psl, the destinations and an optional notification, in that order.
     */
    private void buildBody(WebXMLBuilder xmlBuild, boolean isSaveState)
            throws WebObjectsException
    {
        xmlBuild.addChild("triggers").addAttribute("cn", 1);

        if (isSendNowSet)
        {
            xmlBuild.addAttribute("sendnow", "1");
        }
        if (trigger != null)
            trigger.buildObjectNode(xmlBuild);
        
        xmlBuild.closeElement();

        if (owner != null)
        {
            xmlBuild.addChild("ow");
            xmlBuild.addAttribute("rfd", owner.getIdAttrInternally());
            xmlBuild.closeElements("ow", true);
        }
        if (content != null)
            content.buildBody(xmlBuild);
        getRecipientsImpl().buildBody(xmlBuild, isSaveState);
        buildSubscriptionPersonalization(xmlBuild, isSaveState);
        getRecipientsImpl().buildDestinations(xmlBuild, isSaveState);
        if (notification != null)
            notification.buildBody(xmlBuild, isSaveState);
    }

    /**
     * Builds the psl element, which holds optional burst_xml, pa, delta_xml,
     * transformation_settings and an optional alert element.
     */
    private void buildSubscriptionPersonalization(WebXMLBuilder xmlBuild, boolean isSaveState)
    throws WebObjectsException
        {                    
            xmlBuild.addChild("psl");
            
            // BURST SETTINGS
            if(_burstList!=null && _burstList.size()>0)
            {
                // The session's metadata locale is sent as a numeric locale id on burst_xml.
                Locale l = ((WebIServerSession)getSessionInfo()).getMetadataWebLocale().getLocale();
                xmlBuild.addChild("burst_xml").addAttribute("lcl",LocaleInfo.convertJavaLocaleToLCID(l));
                xmlBuild.addChild("burst_atts").addAttribute("cn",_burstList.size());                                                                                                                                                                  
                        
                for (int ind = 0; ind < _burstList.size(); ind++)
                {
                    String item = _burstList.get(ind);
                    // Only the id part before the first "~" is written. The name part of the entry
                    // is not sent.
                    xmlBuild.addChild("burst_att").addAttribute("id", item.substring(0, item.indexOf("~")));
                    xmlBuild.closeElement();
                }
                xmlBuild.closeElements("burst_atts", true);
                xmlBuild.closeElements("burst_xml", true);
            }
            
            //PROMPTS
            xmlBuild.addChild("pa");         
            // With personalized content, saved state embeds the full prompt state. Otherwise
            // message-driven content sets use_instance=1, and other content embeds short answers
            // only if includePrompts is on. Non-personalized content gives an empty pa.
            if (content.isPersonalized())
            {
                if (isSaveState)
                {
                    xmlBuild.addRawXML(((WebPromptsImpl) content.getPrompts()).saveState(
                            2, false));
                }
                else
                {

                    if (isContentMessageDriven())
                    {
                        xmlBuild.addAttribute("use_instance", 1);
                    }
                    else
                    {
                        if (includePrompts)
                        {
                            xmlBuild
                                    .addRawXML(((WebPromptsImpl) content.getPrompts())
                                            .getShortAnswerXMLEx(false, true));
                        }
                    }
                }
            }
            xmlBuild.closeElements("pa", true);
            
            
            //DELTA PROMPTS
            xmlBuild.addChild("delta_xml");
            if (isContentMessageDriven())
            {
                // Message-driven content reuses the instance only when the subscription is new or
                // alerting. Otherwise use_instance is 0, and the attribute is omitted altogether
                // for other content.
                xmlBuild.addAttribute("use_instance", isNew() || isAlertingSubscription() ? 1 : 0);
            }            
            xmlBuild.closeElements("delta_xml", true);
           
            
            xmlBuild.addChild("transformation_settings");
    
            //DELIVERY SETTINGS
                
            if (getDeliveryMode() instanceof WebSubscriptionDeliveryModeFileProperties)
            {
                String delimiter = ((WebSubscriptionDeliveryModeFileProperties)getDeliveryMode()).getSpaceDelimiter();
                // An empty or null delimiter writes no SpaceDelimiter element.
                if (StringUtils.isNotEmpty(delimiter))
                {
                    xmlBuild.addChild("SpaceDelimiter");
                    xmlBuild.addText(delimiter);
                    xmlBuild.closeElement();
                }
            }
            if (_customMessage != null)
            {
                xmlBuild.addChild("Message");
                xmlBuild.addText(_customMessage);
                xmlBuild.closeElement();
            }
            
            //CONTENT
            if (content != null && content.getFormat() != null)
            {
                // The content format type is mapped to the server's numeric format for the element
                // text. Type 9 is also marked isBulkExport so the file handler restores it through
                // its fixed lookup.
                int format = content.getFormat().getType();

                xmlBuild.addChild("FileFormat");
                int iserverFormat = WebIServerSubscriptionContentFormatsFactory.mapToIServerFormat(format);
                if (format == 9)
                {
                    xmlBuild.addAttribute("isBulkExport", "1");
                }
                xmlBuild.addText(String.valueOf(iserverFormat));
                xmlBuild.closeElement();
                xmlBuild.addChild("export_settings");
                content.addExtParameter(xmlBuild);
                xmlBuild.closeElements("export_settings", true);
            }
            
            //DELIVERY PROPERTIES
            xmlBuild.addRawXML(delSettings.saveState());
            
            // Push and badge flags are written as "1" or "0" only for alerting subscriptions in
            // mode 128, matching what the file handler parses back.
            if(isAlertingSubscription() && getDeliveryMode().getMode() == 128 ){
                xmlBuild.addChild("SendPushNotification");
                
                if(isPushNotify())
                {
                    xmlBuild.addText("1");
            
                }
                else
                {   
                    xmlBuild.addText("0");
                }
                xmlBuild.closeElements("SendPushNotification", true);
                
                boolean updateBadge = isUpdateBadge();
                xmlBuild.addChild("SendBadge");
                if(updateBadge)
                {
                    xmlBuild.addText("1");
            
                }
                else
                {   
                    xmlBuild.addText("0");
                }
                xmlBuild.closeElements("SendBadge", true);
                
                // A badge metric id is written only when badges are on and the id is non-empty.
                if(updateBadge)
                {
                    String badgeMetricId = getBadgeMetricId();
                    if(!StringUtils.isEmpty(badgeMetricId))
                    {
                        xmlBuild.addChild("BadgeMetricID");
                        xmlBuild.addText(badgeMetricId);
                        xmlBuild.closeElements("BadgeMetricID", true);
                    }                               
                }
            }
            
            if (getDeliveryMode().getMode() == 128)
            {
               WebSubscriptionDeliveryModeMobileProperties properties = 
                   (WebSubscriptionDeliveryModeMobileProperties)getDeliveryMode();
                // client_alerting_message is added only for alerting subscriptions with mobile
                // client type 4 or 2. MobileAppDeviceID is written for every mode 128
                // subscription.
                if (isAlertingSubscription() && isMobileClientTypeiOS(properties))
                {
                    xmlBuild.addChild("client_alerting_message");
                    xmlBuild.addText("1");
                    xmlBuild.closeElements("client_alerting_message", true);
                }
                xmlBuild.addChild("MobileAppDeviceID");
                xmlBuild.addText(properties.getMobileAppDeviceId());
                xmlBuild.closeElements("MobileAppDeviceID", true);
            }
            
            xmlBuild.closeElements("transformation_settings",
                                                                               true);
            if (isAlertingSubscription())
            {
                xmlBuild.addChild("alert");
                // Relies on contentForAlert being set whenever alerting is on.
                xmlBuild.addAttribute("rfd", contentForAlert.getIdAttrInternally());
                xmlBuild.addAttribute("tp", contentForAlert.getType());

                xmlBuild.closeElement();
            }
            xmlBuild.closeElements("psl", true);

        }
    
    

    /**
     * True only for mobile client types 4 and 2.
     */
    private static boolean isMobileClientTypeiOS(
            WebSubscriptionDeliveryModeMobileProperties mobileProperties)
    {
        int mobClientType = mobileProperties.getMobileClientType();
        return mobClientType == 4
                || mobClientType == 2;
    }

    /**
     * False when there is no content, so no use_instance attribute comes from this check.
     */
    private boolean isContentMessageDriven() throws WebObjectsException
    {
        return content != null && content.isInstanceFromExistingMessage();
    }

    /**
     * Lists the object infos that the body refers to by rfd: owner, content target, trigger,
     * recipients and, when alerting, the alert content.
     */
    private void buildOis(WebXMLBuilder xmlBuild) throws WebObjectsException
    {
        if (owner != null)
        {
            owner.addOi(xmlBuild, false);
        }
        getTargetOiImpl().addOi(xmlBuild, false);
        if (trigger != null)
        {
            trigger.addOi(xmlBuild, false);
        }
        getRecipientsImpl().buildOis(xmlBuild);
        if (isAlertingSubscription())
        {
            contentForAlert.addOi(xmlBuild, false);
        }
    }

    /**
     * Null when there is no content. The result is passed to addOi without a check.
     */
    private WebObjectInfoImpl getTargetOiImpl() throws WebObjectsException
    {
        WebObjectInfoImpl targetOi = null;

        if (content != null)
        {
            targetOi = content.getTargetImpl();
        }

        return targetOi;
    }

    public WebUserEntity getOwner() throws WebObjectsException
    {
        return owner;
    }

    public WebSubscriptionRecipientList getRecipients()
    {
        return getRecipientsImpl();
    }

    /**
     * Created on first use with the mode from getDeliveryMode, which may create default mode 1
     * settings.
     */
    WebSubscriptionRecipientListImpl getRecipientsImpl()
    {
        if (recipientList == null)
        {
            recipientList = new WebSubscriptionRecipientListImpl(_factory, getDeliveryMode().getMode());
        }
        return recipientList;
    }

    public int getSubscriptionType()
    {
        return subscriptionType;
    }

    /**
     * Entry point for the subscription start tag. The delivery mode is set from delivery_type
     * before the handler is chosen, for example 2 chooses the file handler. The start tag is then
     * replayed into that handler, which loads the attributes. Unknown modes throw.
     */
    void handleSubscription(SAXSupport parser, String localName, AttributesXt atts,
            boolean isPopulated) throws SAXException
    {
        setDeliveryMode(atts.getIntValue("delivery_type"));
        SubscriptionDefinitionHandler handler = null;

        switch (getDeliveryMode().getMode())
        {

        case 1: 
            handler = new EmailSubscriptionDefinitionHandler(parser,isPopulated);
            break;
        case 2: 
        case 16: 
        case 64: 
        case 128: 
        case 4096: 
            handler = new FileSubscriptionDefinitionHandler(parser, isPopulated);
            break;
        case 4: 
            handler = new PrintSubscriptionDefinitionHandler(parser, isPopulated);
            break;
        default:
            throw new UnsupportedOperationException("Unsupported delivery mode");
        }
        handler.doStartElement(null, localName, null, atts);
    }

    void setRfdMap(Map rfdMap)
    {
        this.rfdMap = rfdMap;
    }

    /**
     * Never returns null. A missing rfd is logged and thrown as SAXSupportException.
     */
    WebObjectInfoImpl getDependent(String rfd) throws SAXSupportException
    {
        WebObjectInfoImpl woii = (WebObjectInfoImpl) myRfdMap().get(rfd);
        if (woii == null)
        {
            SAXSupportException sse = new SAXSupportException("dependent object with id=" + rfd + " not found");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getDependent", "EXCEPTION", sse);
            throw sse;
        }
        return woii;
    }

    private Map myRfdMap()
    {
        if (rfdMap == null)
        {
            rfdMap = new HashMap();
        }

        return rfdMap;
    }

    /**
     * Missing id and name become "", and a missing type becomes 1. The delivery mode is set before
     * the mode-specific settings below are cast.
     */
    void loadSubscriptionAttributes(AttributesXt atts) throws SAXSupportException,
            SAXException
    {
        _id = atts.getStrValue("id", "");
        _name = atts.getStrValue("n", "");
        subscriptionType = atts.getIntValue("tp", 1);
        int mode = atts.getIntValue("delivery_type");
        setDeliveryMode(mode);

        modificationTime = getLocalTime(_factory, atts.getStrValue("mdt", ""));
        creationTime = getLocalTime(_factory, atts.getStrValue("ct", ""));
        // Restores the recipients' change mask, 0 when absent, which buildSubscriptionXML writes
        // back as change_mask.
        getRecipients().setChangeableMask(atts.getIntValue("change_mask", 0));
        if (mode == 128)
        {

            String mctValue = atts.getValue("mct");
            int mobileClientType;
            if (StringUtils.isNotEmpty(mctValue))
            {
                // Non-numeric mct text makes parseInt throw. A missing or empty value gives client
                // type 1.
                mobileClientType = Integer.parseInt(mctValue);
            }
            else
            {
                mobileClientType = 1;
            }
            ((WebSubscriptionDeliveryModeMobileProperties) delSettings)
                .setMobileClientType(mobileClientType);
            // The mobile app id is passed on whether or not the attribute is present.
            String mobileAppId = atts.getValue("mobile_app_id");
            ((WebSubscriptionDeliveryModeMobileProperties) delSettings).setMobileAppId(mobileAppId);
        }

        if (mode == 4096)
        {
            WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl personalView = (WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl) getDeliveryMode();
            // Only pv_mode 1 is applied. Any other value leaves the settings' default personal
            // view mode.
            if (atts.getIntValue("pv_mode", 0) == 1)
                personalView.setPersonalViewMode(1);
        }
    }

    public WebIServerSubscriptionTrigger getSubscriptionTrigger() throws WebObjectsException
    {
        return trigger;
    }

    /**
     * The content id is the report message's object id. If that lookup fails, a warning is logged
     * and the content is still created with a null id and bound to the instance.
     */
    void setContent(WebReportInstance ri)
    {
        String dssId = null; 
        try {
            dssId = ri.getMessage(true).getObjectID();
        } catch(WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "setContent", "Could not retrieve the report DSSID", woe);
        }
        content = new WebIServerSubscriptionContentReportImpl(_factory, dssId, this);        
        content.setResultSetInstance((WebResultSetInstanceImpl) ri);
    }

    /**
     * Same as the report variant, but uses the document's message object and document content.
     */
    void setContent(CommonDocumentInstanceImpl di)
    {
        String dssId = null;
        try {
            dssId = di.getMessageObject(true).getObjectID();
        } catch(WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "setContent", "Could not retrieve the document DSSID", woe);
        }        
        content = new WebIServerSubscriptionContentDocumentImpl(_factory, dssId, this);
        content.setResultSetInstance(di);
    }

    public boolean isAlertingSubscription()
    {
        return isAlertingSubscription;
    }

    /**
     * When no alert content is set and content exists, report content (type 3) supplies its
     * target. Other content throws, after the flag has already been stored.
     */
    public void setAlertingSubscription(boolean isAlertingSubscription)
    throws WebObjectsException
    {
        this.isAlertingSubscription = isAlertingSubscription;
        if (contentForAlert == null && getContent() != null)
        {
            if (getContent().getContentType() == 3)
            {
                contentForAlert = (WebObjectInfoImpl) ((WebSubscriptionContentReport) getContent())
                .getTarget();
            }
            else
            {
                throw new WebObjectsException("Cannot send alert for a content which is not a report");
            }
        }
    }

    public WebObjectInfo getContentForAlert()
    {
        return contentForAlert;
    }

    /**
     * Passing null turns alerting off, and any object info turns it on.
     */
    public void setContentForAlert(WebObjectInfo contentForAlert)
    {
        this.contentForAlert = (WebObjectInfoImpl) contentForAlert;
        isAlertingSubscription = contentForAlert != null;
    }

    public void setOwner(WebUserEntity owner)
    {
        this.owner = (WebUserEntityImpl) owner;
    }

    /**
     * The first call picks the content class from the instance type, document or report. Later
     * calls only rebind the existing content to a result-set instance. Other instance types are
     * ignored.
     */
    public void setContent(WebResultSetInstance instance) throws WebObjectsException
    {

        if (content == null)
        {
            if (instance instanceof CommonDocumentInstanceImpl)
            {
                setContent((CommonDocumentInstanceImpl) instance);
            }
            else if (instance instanceof WebReportInstance)
            {
                setContent((WebReportInstance) instance);
            }
        }
        else
        {
            if (instance instanceof WebResultSetInstanceImpl)
            {
                WebResultSetInstanceImpl ri = (WebResultSetInstanceImpl) instance;
                content.setResultSetInstance(ri);
            }
        }

    }

    public String getModificationTime()
    {
        return modificationTime;
    }

    public String getCreationTime()
    {
        return creationTime;
    }

    /**
     * Returns "" for an empty timestamp, no session, no converter, or a failed conversion, which
     * is also logged as a warning.
     */
    private static String getLocalTime(WebObjectsFactory factory, String timeStamp)
    {
        if (StringUtils.isNotEmpty(timeStamp) && factory.getIServerSession() != null)
        {
            DateTimeConverter converter = ((WebIServerSessionImpl) factory.getIServerSession())
                    .getDateTimeConverter();
            if (converter != null)
            {
                try
                {
                    return converter.convert(timeStamp);
                }
                catch (WebUtilsException e)
                {
                    Log
                            .logger
                            .logp(
                                    Level.WARNING,
                                    "com.ralrerix.web.objects.WebIServerSubscriptionImpl", "getLocalTime", //$NON-NLS-1$
                                    "Could not convert the specified time", e); //$NON-NLS-1$
                }
            }
        }
        return "";
    }

    /**
     * Null when no content is set. Otherwise the content's current prompt answer.
     */
    public String getPromptAnswerXML() throws WebObjectsException
    {
        if (content != null)
        {
            return content.getCurrentPromptAnswer();
        }
        else
        {
            return null;
        }
    }

    public boolean getIncludePrompts()
    {
        return includePrompts;
    }

    public void setIncludePrompts(boolean include)
    {
        includePrompts = include;
    }

    public boolean isBursting()
    {
        return _isBursting;
    }

    public void setIsBursting(boolean isBursting)
    {
        _isBursting = isBursting;
    }

    /**
     * Read from the content element's invalid_schedule_flag attribute, false when absent.
     */
    public boolean isInvalidSchedule()
    {
        return invalidScheduleFlag;
    }

    public void setIsInvalidScheduleFlag(boolean invalid)
    {
        invalidScheduleFlag = invalid;
    }

    public int getBurstingLowerBound()
    {
        return _lowerBound;
    }

    public void setBurstingLowerBound(int lowerbound)
    {
        _lowerBound = lowerbound;
    }

    public int getBurstingUpperBound()
    {
        return _upperBound;
    }

    public void setBurstingUpperBound(int upperbound)
    {
        _upperBound = upperbound;
    }

}
