/*
 * Holds one subscription and moves it between memory, the subscription server and XML. It works in
 * one of two modes. In single-content mode the field content holds one item; in multi-content mode
 * (_isMCS) the list contents holds several, with per-content personalization kept in contentPls.
 * Saving runs validation, applies alert changes, picks delivery formats, builds the subscription
 * XML and sends it with SaveSubscription, then reads the new id from the reply. Loading runs the
 * other way through a chain of SAX handlers that resolve rfd references through a shared map. A
 * minimal token form and an XML form serve as the object's saved state.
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
import com.ralrerix.web.objects.localization.RegionalOptionsHelper;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.StringWrapper;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.xml.sax.SAXException;

/**
 * Many members check _isMCS and reject a call made in the wrong mode with a WebObjectsException
 * that carries the message of an UnsupportedOperationException, so callers must know which mode an
 * instance is in. The delivery mode decides which settings class delSettings holds, and much of
 * the code casts delSettings to that class.
 */
class WebIServerSubscriptionImpl extends WebIServerSubscriptionComponentImpl implements WebSubscription
{
    private static final String WEB_EDIT_MODE = "webEditMode";

    /**
     * Maps reference ids found in rfd attributes to object infos that were parsed earlier;
     * getDependent resolves triggers, owners, contents, alert targets and device locations through
     * it. It may arrive through setRfdMap, be created lazily by myRfdMap, or be emptied in place
     * by resetRdfMap.
     */
    private Map rfdMap;
    private WebIServerSubscriptionTriggerImpl trigger;
    private WebUserEntityImpl owner;
    /**
     * Created lazily by getRecipientsImpl with the current delivery mode; setDeliveryMode passes a
     * new mode on to it only once it exists.
     */
    private WebSubscriptionRecipientListImpl recipientList;
    /**
     * Read from the tp attribute while loading; a value of 2 or 3 makes isMultiRecipient true
     * whatever the recipient count.
     */
    private int subscriptionType = 1;
    private WebIServerSubscriptionNotificationImpl notification;
    private String creationTime;
    private String modificationTime;
    /**
     * Single-content item; the single-content save path, flat state, alert setup and the XML
     * builders without the MCS suffix all read this field.
     */
    public WebIServerSubscriptionContentResultSetImpl content;
    /**
     * Satisfies the trigger rule in validateConfigurationCommon when no trigger is set, and is
     * written as sendnow="1" on the triggers element.
     */
    private boolean isSendNowSet = false;
    private String _customMessage;
    /**
     * Created only through setDeliveryMode, or with mode 1 by getDeliveryMode when still null; its
     * concrete class follows the mode, so every cast below depends on the mode being set to match.
     */
    private WebSubscriptionDeliveryModeProperties delSettings;
    /**
     * Set together with contentForAlert by setContentForAlert; when true, the builders write an
     * alert element and add contentForAlert to the object-info list, so contentForAlert must be
     * non-null by then.
     */
    private boolean isAlertingSubscription = false;
    private WebObjectInfoImpl contentForAlert;

    /**
     * Read only by the single-content personalization builder, where it decides whether short
     * prompt-answer XML goes inside the pa element for content that is not message driven.
     */
    private boolean includePrompts;
    private boolean _isReuseDataSetCache;

    private boolean _isBursting = false;
    private boolean invalidScheduleFlag = false;
    private int _upperBound;
    private int _lowerBound;
    /**
     * Each entry has the form "attributeId~attributeName"; buildSubscriptionPersonalization splits
     * at the first "~", and BurstingInfoHandler rebuilds entries in the same form.
     */
    private ArrayList<String> _burstList = new ArrayList<String>();
    private String _burstAddressAttID;
    private String _burstFormID;
    private String _burstLayoutKey;
    /**
     * Starts as true, so SendPushNotification is written as 1 unless a caller or the loaded XML
     * turns it off.
     */
    private boolean _isPushNotify = true;
    private boolean _isUpdateBadge = false;
    private String _badgeMetricId = null;
    private String _burstDeviceID;
    /**
     * When present with its IRR state on, the body builders write a content element pointing at
     * its message id instead of the normal content body; it also drives the use_instance value of
     * delta_xml.
     */
    private WebSubscriptionEMMACubeOptionsImpl emmaCubeOptions;

    /**
     * Stays null until an MCS constructor, resetContents or ContentsHandler allocates it.
     */
    public List<WebSubscriptionContent> contents;
    private boolean _isMCS = false;

    /*
     * the personalization includes that of the instance specific to the subscription and
     * the personalization of multiple content
     */
    private Map<String, WebContentPersonalization> contentPls = new HashMap<String, WebContentPersonalization>();
    /**
     * Only stored and returned in this class; nothing here writes it to XML.
     */
    private WebInstancePersonalization instancePls = new WebInstancePersonalization();

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionImpl";

    /**
     * Delegates with a null id and the fixed type 1018, so isNew reports true until a save stores
     * the server's id.
     */
    WebIServerSubscriptionImpl(WebObjectsFactory factory)
    {
        this(factory, null, 1018);
    }

    /**
     * Prompts start excluded from single-content XML until setIncludePrompts turns them on.
     */
    WebIServerSubscriptionImpl(WebObjectsFactory factory, String id, int type)
    {
        super(factory, id, type);
        includePrompts = false;
    }

    /**
     * The content list is allocated only when isMCS is true; the flag is recorded after delegation
     * so the single-content constructor's defaults stay untouched otherwise.
     */
    WebIServerSubscriptionImpl(WebObjectsFactory factory, boolean isMCS)
    {
        this(factory);
        if (isMCS)
        {
            this.contents = new ArrayList<WebSubscriptionContent>();
        }
        this._isMCS = isMCS;
    }

    WebIServerSubscriptionImpl(WebObjectsFactory factory, String id, int type, boolean isMCS)
    {
        this(factory, id, type);
        if (isMCS)
        {
            this.contents = new ArrayList<WebSubscriptionContent>();
        }
        this._isMCS = isMCS;
    }

    @Override
    public void resetRdfMap()
    {
        if (rfdMap == null)
        {
            rfdMap = new HashMap();
        } else
        {
            rfdMap.clear();
        }
    }

    @Override
    public void restContentAndPersonalization() throws WebObjectsException
    {
        resetContents();
        resetContentPersonalization();
    }

    /**
     * Reuses the existing list when there is one, so references handed out earlier by getContents
     * see it emptied.
     */
    private void resetContents() throws WebObjectsException
    {
        if (_isMCS)
        {
            if (this.contents != null)
            {
                this.contents.clear();
            } else
            {
                this.contents = new ArrayList<WebSubscriptionContent>();
            }
        } else
        {
            UnsupportedOperationException e = new UnsupportedOperationException("For multiple content subscriptions only.");
            throw new WebObjectsException(e.getLocalizedMessage());
        }
    }

    private void resetContentPersonalization() throws WebObjectsException
    {
        if (_isMCS)
        {
            if (this.contentPls != null)
            {
                this.contentPls.clear();
            } else
            {
                this.contentPls = new HashMap<String, WebContentPersonalization>();
            }
        } else
        {
            UnsupportedOperationException e = new UnsupportedOperationException("For multiple content subscriptions only.");
            throw new WebObjectsException(e.getLocalizedMessage());
        }
    }

    /**
     * Sets the isMCS flag, which is an additional flag to differentiate between MCS and single
     * content sub.
     */
    @Override
    public void setIsMCS(boolean isMCS)
    {
        _isMCS = isMCS;
    }

    @Override
    public boolean getIsMCS()
    {
        return _isMCS;
    }

    /**
     * True only for an MCS subscription with exactly one non-null content that has exactly one
     * content mode and one bookmark id, and that mode is 2. Example: modes [2] with bookmarks
     * ["B1"] gives true; modes [2, 3] or modes [1] gives false. The comparison unboxes the
     * Integer, so it compares values, not references.
     */
    @Override
    public boolean isSingleBookmarkSubscription()
    {
        // Only single bookmark multi-content
        if (!getIsMCS())
        {
            return false;
        }

        if (contents == null) {
            return false;
        }

        if (contents.size() != 1)
        {
            return false;
        }

        WebSubscriptionContent content = contents.get(0);
        if (content == null)
        {
            return false;
        }

        List<Integer> contentModes = content.getContentModes();
        List<String> bookmarkIds = content.getBookmarkIds();
        if (contentModes == null || bookmarkIds == null)
        {
            return false;
        }

        if (contentModes.size() != 1 || bookmarkIds.size() != 1)
        {
            return false;
        }

        return contentModes.get(0) == 2;
    }

    @Override
    public String getBookmarkId() {
        // The checks in isSingleBookmarkSubscription guarantee both lists have one element, so the
        // chained get(0) calls stay in range.
        if (isSingleBookmarkSubscription()) {
            return contents.get(0).getBookmarkIds().get(0);
        }
        return null;
    }

    @Override
    public WebInstancePersonalization getInstancePersonalization()
    {
        return instancePls;
    }

    @Override
    public void setInstancePersonalization(WebInstancePersonalization instancePls)
    {
        this.instancePls = instancePls;
    }

    @Override
    public void addContentPls(String contentId, WebContentPersonalization personalization)
    {
        contentPls.put(contentId, personalization);
    }

    @Override
    public Map<String, WebContentPersonalization> getContentPls()
    {
        return contentPls;
    }

    @Override
    public WebContentPersonalization getContentPlsByKey(String key)
    {
        // A key that was never added gives null.
        return (WebContentPersonalization) contentPls.get(key);
    }

    @Override
    public boolean isNew()
    {
        // An empty id means the server has not stored this subscription yet; sendSubscriptionCmd
        // fills _id from the save reply.
        return StringUtils.isEmpty(getID());
    }

    @Override
    public WebSubscriptionTrigger getTrigger() throws WebObjectsException
    {
        return trigger;
    }

    @Override
    public void setTrigger(WebSubscriptionTrigger trigger)
    {
        this.trigger = (WebIServerSubscriptionTriggerImpl) trigger;
    }

    /**
     * Both branches read the first recipient's location; the split matters only for emptiness.
     * getLocation returns null for an empty list, while the multi-recipient branch reads index 0
     * without a size check, so a type 2 or 3 subscription needs at least one recipient here.
     */
    @Override
    public WebSubscriptionAddress getAddress() throws WebObjectsException
    {
        WebSubscriptionAddress address = null;

        WebSubscriptionLocation location = null;

        if (isMultiRecipient())
        {
            location = ((WebSubscriptionRecipient)getRecipients().get(0)).getLocation();
        } else
        {
            location = getLocation();
        }
        if (location != null)
        {
            address = location.getAddress();
        }

        return address;
    }

    @Override
    public void setAddress(WebSubscriptionAddress address)
    {
        // The cast requires the address to be the server address implementation; any other
        // WebSubscriptionAddress fails with a ClassCastException.
        setLocation((WebIServerSubscriptionAddressImpl) address);
    }

    @Override
    public WebSubscriptionContent getContent() throws WebObjectsException
    {
        return content;
    }
    /**
     * Gets the WebSubscriptionContent for the multi content Subscription given the index.
     * 
     * @param index
     *            The index for the WebSubscriptionContentResultSet
     * @return The content at the given index
     */
    @Override
    public WebSubscriptionContent getContent(int index) throws WebObjectsException
    {
        // An index at or past the end gives a localized error carrying the same code; a negative
        // index falls through to List.get, which throws IndexOutOfBoundsException.
        if (contents.size() <= index)
        {
            String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(),
                    -2147217384);
            throw new WebObjectsException(msg, -2147217384);
        }
        return contents.get(index);
    }
    /**
     * Gets the WebContentPersonalization for the multi content Subscription given the index.
     * 
     * @param index
     *            The index for the WebSubscriptionContentResultSet
     * @return The personalization of the content, or null if the content has no instance id
     */
    @Override
    public WebContentPersonalization getContentPersonalizationByContentIndex(int index) throws WebObjectsException
    {
        // The lookup key is the content's instance id; an empty id gives null without touching the
        // map.
        String id = ((WebIServerSubscriptionContentResultSetImpl) getContent(index)).getContentInstanceId();
        if (StringUtils.isNotEmpty(id))
        {
            return (WebContentPersonalization) contentPls.get(id);
        }
        return null;
    }

    @Override
    public List<WebSubscriptionContent> getContents() throws WebObjectsException
    {
        // Returns the live list, so changes made by the caller change this subscription.
        if (_isMCS)
        {
            return contents;
        } else
        {
            UnsupportedOperationException e = new UnsupportedOperationException();
            throw new WebObjectsException(e.getLocalizedMessage());
        }
    }

    @Override
    public List<WebSubscriptionContent> getContentList() throws WebObjectsException
    {
        // Unlike getContents, returns a new list holding the same content objects, so adding or
        // removing entries does not affect the subscription.
        List<WebSubscriptionContent> cl = new ArrayList<WebSubscriptionContent>();
        if (_isMCS)
        {
            for (WebSubscriptionContent content : getContents())
            {
                cl.add(content);
            }
            return cl;
        } else
        {
            UnsupportedOperationException e = new UnsupportedOperationException();
            throw new WebObjectsException(e.getLocalizedMessage());
        }
    }

    /**
     * Sets the WebSubscriptionContent for the multi content Subscription. The order here defines
     * the order for content index.
     * 
     * @param info
     *            The WebSubscriptionContentResultSet content information
     * @return The WebSubscriptionContent object
     */
    @Override
    public WebSubscriptionContent setContents(WebObjectInfo info, int index) throws WebObjectsException
    {
        // The new content is always appended; its list position is the append position, and the
        // index argument is only handed to getInstance.
        if (_isMCS)
        {
            WebIServerSubscriptionContentResultSetImpl content = (WebIServerSubscriptionContentResultSetImpl) WebIServerSubscriptionContentImpl
                    .getInstance(_factory, info, this, index);
            contents.add(content);
            return content;
        } else
        {
            UnsupportedOperationException e = new UnsupportedOperationException();
            throw new WebObjectsException(e.getLocalizedMessage());
        }
    }

    @Override
    public WebSubscriptionContent setContent(WebObjectInfo info) throws WebObjectsException
    {
        // Replaces any earlier single content; the cast assumes getInstance returns a result-set
        // content for the given info.
        content = (WebIServerSubscriptionContentResultSetImpl) WebIServerSubscriptionContentImpl.getInstance(_factory, info,
                this);
        return content;
    }

    @Override
    public boolean isPersonalized() throws WebObjectsException
    {
        if (content != null)
        {
            return content.isPersonalized();
        }
        return false;
    }
    /**
     * Checks whether a specific of multi content Subscription is personalized or not, given the
     * index
     * 
     * @param index
     *            The index for the WebSubscriptionContentResultSet
     * @return whether a content is personalized or not
     */
    public boolean isPersonalizedMCS(int index) throws WebObjectsException
    {
        // getContent throws for an out-of-range index, so false here comes only from a null
        // content or a content that is not personalized.
        WebIServerSubscriptionContentResultSetImpl ct = (WebIServerSubscriptionContentResultSetImpl) getContent(index);
        if (ct != null)
        {
            return ct.isPersonalized();
        }
        return false;
    }

    @Override
    public void setLocation(WebSubscriptionLocation location)
    {
        // The recipient class comes from the current delivery mode, so the mode should be set
        // before the location; getDeliveryMode creates mode 1 settings if none exist yet.
        WebSubscriptionRecipientImpl recipient = WebSubscriptionRecipientListImpl.getInstance(getDeliveryMode().getMode(),
                _factory);
        recipient.setLocation(location);

        // We need to clear the existing recipient list
        getRecipientsImpl().clear();
        // Because the list is cleared first, exactly one recipient remains after this call.
        getRecipientsImpl().addRecipientInternal(recipient);
    }

    private boolean isMultiRecipient()
    {
        // Example: type 1 with two recipients is multi-recipient; type 2 with one recipient is
        // too.
        return (getSubscriptionType() == 2 || getSubscriptionType() == 3)
                || getRecipientsImpl().size() > 1;
    }

    @Override
    public WebSubscriptionLocation getLocation()
    {
        WebSubscriptionLocation location = null;
        if (getRecipients().size() > 0)
        {
            location = ((WebSubscriptionRecipient)getRecipients().get(0)).getLocation();
        }
        return location;
    }

    @Override
    public WebSubscriptionNotification getNotification()
    {
        // Created on first access; the body builders write notification XML whenever this field is
        // non-null, so merely calling this getter makes the notification part of the saved XML.
        if (notification == null)
        {
            notification = new WebIServerSubscriptionNotificationImpl(_factory, this);
        }
        return notification;
    }

    @Override
    public void setSendNow(boolean isSendNowSet)
    {
        this.isSendNowSet = isSendNowSet;
    }

    @Override
    public boolean isSendNowSet()
    {
        return isSendNowSet;
    }

    @Override
    public void setCustomMessage(String message)
    {
        _customMessage = message;
    }

    @Override
    public String getCustomMessage()
    {
        return _customMessage;
    }

    @Override
    public boolean isPushNotify()
    {
        return _isPushNotify;
    }

    @Override
    public void setIsPushNotify(boolean isPushNotify)
    {
        this._isPushNotify = isPushNotify;
    }

    @Override
    public boolean isUpdateBadge()
    {
        return _isUpdateBadge;
    }

    @Override
    public void setIsUpdateBadge(boolean isUpdateBadge)
    {
        this._isUpdateBadge = isUpdateBadge;
    }

    @Override
    public String getBadgeMetricId()
    {
        return _badgeMetricId;
    }

    @Override
    public void setBadgeMetricId(String badgeMetricId)
    {
        this._badgeMetricId = badgeMetricId;
    }

    @Override
    public void setBurstList(ArrayList burstList)
    {
        // Stores the caller's list itself; each entry must contain "~", since the builder cuts at
        // indexOf("~") and a missing separator makes substring(0, -1) throw.
        _burstList = burstList;
    }

    @Override
    public ArrayList getBurstList()
    {
        return _burstList;
    }

    @Override
    public String getBurstAddressAttributeId()
    {
        return _burstAddressAttID;
    }

    @Override
    public void setBurstAddressAttributeId(String addressAttributeId)
    {
        _burstAddressAttID = addressAttributeId;
    }
    
    @Override
    public WebSubscriptionContentProperties getContentProperties()
    {
        // Returns the single content, or null when none is set.
        return content;
    }
    /**
     * Gets the content properties for the multi content Subscription given the index.
     * 
     * @param index
     *            The index for the WebSubscriptionContentResultSet
     * @return The WebSubscriptionContentProperties for the given index
     */
    @Override
    public WebSubscriptionContentProperties getContentPropertiesMCS(int index) {
        // Unlike getContent(int), an index past the end gives null instead of an exception.
        if (contents.size() <= index)
        {
            return null;
        }
        return contents.get(index);
    }


    @Override
    public void setBurstDeviceId(String deviceId)
    {
        _burstDeviceID = deviceId;
    }

    @Override
    public String getBurstDeviceId()
    {
        return _burstDeviceID;
    }

    @Override
    public String getBurstFormId()
    {
        return _burstFormID;
    }

    @Override
    public void setBurstFormId(String formId)
    {
        _burstFormID = formId;
    }

    @Override
    public String getBurstLayoutKey()
    {
        return _burstLayoutKey;
    }

    @Override
    public void setBurstLayoutKey(String layoutKey)
    {
        _burstLayoutKey = layoutKey;
    }

    @Override
    public void setDeliveryMode(int mode)
    {
        // Settings are replaced only when the mode changes, so calling setDeliveryMode(1) twice
        // keeps the first settings object and whatever was set on it. A new object from the
        // factory drops all earlier settings.
        if (delSettings == null || delSettings.getMode() != mode)
        {
            delSettings = WebSubscriptionDeliveryModePropertiesFactory.createIServerImplementation(mode);

            if (recipientList != null)
            {
                // Recipients are kept on the same mode as the settings; the list is not created
                // here if it does not exist yet.
                recipientList.setDeliveryMode(mode);
            }
        }

    }

    @Override
    public WebSubscriptionDeliveryModeProperties getDeliveryMode()
    {
        // Set the default delivery mode to Email
        if (delSettings == null)
        {
            setDeliveryMode(1);
        }

        return delSettings;
    }

    /**
     * Save the multi content subscription in the repository.
     * 
     * @param fileName
     *            fileName of this subscription.
     * @param zipFileName
     *            zip fileName of this subscription.
     */
    @Override
    public void save(String fileName, String zipFileName) throws WebObjectsException
    {
        // Steps run in order: validate, apply alert changes, choose each content's delivery
        // format, build the XML with the given file names, send it. Any failure, including a
        // WebObjectsException from validation, is wrapped again in a new WebObjectsException and
        // logged as severe.
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "save");
            }
            try
            {
                validateConfigurationMCS();
                applyChangesOnContents();
                for (WebSubscriptionContent content: this.getContents()) {
                    // validateConfigurationCommon has already called getDeliveryMode, so
                    // delSettings is non-null when setDeliverySettings reads its mode.
                    setDeliverySettings((WebIServerSubscriptionContentResultSetImpl) content);
                }
                String subscriptionXML = buildMDSubscriptionXMLMCS(fileName, zipFileName);
                sendSubscriptionCmd(subscriptionXML);
            } catch (Exception e)
            {
                WebObjectsException we = new WebObjectsException(e);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", we);
                throw we;
            }
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "save");
            }
        }
    }

    @Override
    public void save() throws WebObjectsException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "save");
            }
            try
            {
                // Validation runs first and throws when content is null, so setDeliverySettings
                // below always receives a content.
                validateConfiguration();
                applyChangesOnContent();
                setDeliverySettings(content);
                String subscriptionXML = buildMDSubscriptionXML();
                sendSubscriptionCmd(subscriptionXML);
            } catch (Exception e)
            {
                WebObjectsException we = new WebObjectsException(e);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "save", "EXCEPTION", we);
                throw we;
            }
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "save");
            }
        }
    }

    private void sendSubscriptionCmd(String subscriptionXML) throws WebObjectsException
    {
        try
        {
            // An empty XML string skips the server call and leaves the id as it was.
            if (StringUtils.isNotEmpty(subscriptionXML))
            {
                IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();

                StringWrapper xmlReturnWrapper = new StringWrapper();
                subscriptionServer.SaveSubscription(_factory.getIServerSession().getSessionID(), subscriptionXML,
                        xmlReturnWrapper);

                SaveSubscriptionReturnHandler parser = new SaveSubscriptionReturnHandler();
                // The reply handler keeps the id attribute of a subscription element, or an empty
                // string when the reply has none, in which case the object reads as new again.
                WebUtils.parseXML(xmlReturnWrapper.getString(), parser);

                _id = parser.subscriptionID;
            }
        } catch (Exception e)
        {
            WebObjectsException we = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "sendSubscriptionCmd", "EXCEPTION", we);
            throw we;
        }
    }

    /**
     * Only delivery modes 128 and 64 change the content here; any other mode leaves the format as
     * it was. For mode 128 the format is chosen with third argument 8 when isRWDiPhonePDF is true
     * and 4 otherwise, and the format mode is set to 2.
     */
    private void setDeliverySettings(WebIServerSubscriptionContentResultSetImpl content) throws WebObjectsException
    {
        WebIServerSubscriptionContentFormatsFactory factory = WebIServerSubscriptionContentFormatsFactory.getInstance();
        WebSubscriptionContentFormat format;
        int contentType = content.getContentType();
        int targetSubType = content.getTarget().getSubType();
        int deliveryMode = delSettings.getMode();

        if (deliveryMode == 128)
        {

            boolean isRW = false;
            isRW = isRWDiPhonePDF();

            if (isRW)
            {
                format = factory.getFormat(contentType, deliveryMode, 8, targetSubType);
            }
            else
            {
                format = factory.getFormat(contentType, deliveryMode, 4, targetSubType);
            }

            content.setFormat(format);
            content.setFormatMode(2);

            // For content type 3 under mode 128, the report's setReportAsRW flag follows whether
            // the mobile client type is 4 or 2.
            if (contentType == 3)
            {
                WebSubscriptionDeliveryModeMobileProperties delSettingsMobile = (WebSubscriptionDeliveryModeMobileProperties) delSettings;

                ((WebIServerSubscriptionContentReportImpl) content).setReportAsRW(isMobileClientTypeiOS(delSettingsMobile));
            }

        } else if (deliveryMode == 64
            && contentType == 14081
            &&
            ((WebSubscriptionDeliveryModeCacheProperties) delSettings).getCacheType() != WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED)
        {
            // Reached only for mode 64 with content type 14081 and a cache type other than
            // RESERVED; format 19 is chosen and the format mode is left unchanged.
            format = factory.getFormat(contentType, deliveryMode, 19, targetSubType);

            content.setFormat(format);
        }
    }

    /**
     * Returns false unless the single content has type 14081 and the mobile client type is 2.
     * Otherwise it changes the live instance before reading it: state is discarded, result flags
     * are set to 524353 and the status is polled. It then returns true when the current layout has
     * no IPhoneVisualization value, or when no layout section exists.
     */
    private boolean isRWDiPhonePDF() throws WebObjectsException
    {
        if(content.getContentType()!=14081 ||
           ((WebSubscriptionDeliveryModeMobileProperties) delSettings).getMobileClientType()!=2)
            return false;

        RWInstance inst = (RWInstance)content.getResultSetInstance();
        inst.discardState();
        inst.getResultSettings().setResultFlags(524353);
        inst.pollStatus();
        RWLayoutSectionDef section = (RWLayoutSectionDef)inst.getDefinition().getCurrentLayout();
        String vData = "";
        if(section!=null)
            vData = section.getFormat().getValue("Visualization", "IPhoneVisualization", "");

        return StringUtils.isEmpty(vData);
    }

    private void applyChangesOnContent() throws WebObjectsException
    {
        // Changes are applied only for alerting subscriptions, and only to report content; other
        // content types pass through untouched.
        if (isAlertingSubscription())
        {
            WebSubscriptionContent content = getContent();

            if (content instanceof WebSubscriptionContentReport)
            {
                ((WebIServerSubscriptionContentReportImpl) content).applyChanges();
            }
        }
    }

    private void applyChangesOnContents() throws WebObjectsException
    {
        if (isAlertingSubscription())
        {
            for (WebSubscriptionContent content : getContents())
            {
                if (content instanceof WebSubscriptionContentReport)
                {
                    ((WebIServerSubscriptionContentReportImpl) content).applyChanges();
                }
            }
        }
    }

    private void validateConfigurationMCS() throws WebObjectsException
    {
        // Subscription must have content
        List<WebSubscriptionContent> contents = getContents();
        // A null or empty list fails with the same localized error as a missing single content.
        if (contents == null || contents.size() <= 0)
        {
            validateConfigurationErrorMsg();
        }

        validateConfigurationCommon();
    }

    private void validateConfiguration() throws WebObjectsException
    {
        // Subscription must have content
        if (content == null)
        {
            validateConfigurationErrorMsg();
        }

        validateConfigurationCommon();
    }

    /**
     * Always throws; callers rely on this to stop the save without a return value.
     */
    private void validateConfigurationErrorMsg() throws WebObjectsException
    {
        String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(),
                -2147204964);
        WebObjectsException we = new WebObjectsException(msg, -2147204964);
        Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfigurationErrorMsg", "EXCEPTION", we);
        throw we;
    }

    private void validateConfigurationCommon() throws WebObjectsException
    {
        // Personal view subscriptions need neither a trigger nor recipients
        boolean isPersonalViewMode = getDeliveryMode().getMode() == 4096;
        // Subscription must have trigger or send now
        if (!isPersonalViewMode && trigger == null && !isSendNowSet)
        {
            String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(),
                    -2147204963);
            WebObjectsException we = new WebObjectsException(msg, -2147204963);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfigurationCommon", "EXCEPTION", we);
            throw we;
        }

        // Subscription must have recipients or burst to list
        if (!isPersonalViewMode && getRecipientsImpl().size() == 0 && getBurstList().size() == 0)
        {
            String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(),
                    -2147204962);
            WebObjectsException we = new WebObjectsException(msg, -2147204962);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfigurationCommon", "EXCEPTION", we);
            throw we;
        }

        // Validate whether the filenames are valid
        if ((getDeliveryMode().getMode() == 1)
                || (getDeliveryMode().getMode() == 2))
        {
            // Only modes 1 and 2 have file names to check; the names start empty so other settings
            // classes are never cast.
            String filename = "";
            String zipFilename = "";
            if (getDeliveryMode().getMode() == 1)
            {
                filename = ((WebSubscriptionDeliveryModeEmailProperties) delSettings).getFileName();
                zipFilename = ((WebSubscriptionDeliveryModeEmailProperties) delSettings).getZipFileName();
            }
            if (getDeliveryMode().getMode() == 2)
            {
                filename = ((WebSubscriptionDeliveryModeFileProperties) delSettings).getFileName();
                zipFilename = ((WebSubscriptionDeliveryModeFileProperties) delSettings).getZipFileName();
            }

            if (!isFilenameValid(filename))
            {
                String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(),
                        -2147204977);
                WebObjectsException we = new WebObjectsException(msg, -2147204977);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfigurationCommon", "EXCEPTION", we);
                throw we;
            }
            if (!isFilenameValid(zipFilename))
            {
                String msg = ErrorMsgLib.getAndFormatString(_factory.getIServerSession().getDisplayLocale(),
                        -2147204976);
                WebObjectsException we = new WebObjectsException(msg, -2147204976);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "validateConfigurationCommon", "EXCEPTION", we);
                throw we;
            }
        }
    }

    /**
     * An empty name is accepted; a non-empty name must avoid all of : * ? " < > / and backslash.
     * Example: "Q1 Sales" passes, "Q1:Sales" and "a/b" fail.
     */
    private boolean isFilenameValid(String filename)
    {
        return StringUtils.isEmpty(filename) || filename.matches("[^:*?\"<>/\\\\]+");
    }

    private String buildMDSubscriptionXML() throws WebObjectsException
    {
        WebXMLBuilder builder = new WebXMLBuilder();

        buildSubscriptionXML(builder, false);

        return builder.getBuffer().toString();
    }

    private String buildMDSubscriptionXMLMCS(String fileName, String zipFileName) throws WebObjectsException
    {

        WebXMLBuilder builder = new WebXMLBuilder();

        buildSubscriptionXMLMCS(builder, false, fileName, zipFileName);

        return builder.getBuffer().toString();
    }

    @Override
    public void delete() throws WebObjectsException
    {
        // Removes the subscription by its current id on the server; the local id is not cleared
        // afterwards, so isNew still reports false.
        try
        {
            IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();
            subscriptionServer.RemoveSubscription(_factory.getIServerSession().getSessionID(), getID());
        } catch (Exception e)
        {
            WebObjectsException we = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "delete", "EXCEPTION", we);
            throw we;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "delete");
            }
        }
    }

    protected AbstractHandler getStateHandler()
    {
        return new SubscriptionInstanceParser(_factory, this);
    }

    /**
     * Produces subscription_instance, holding mi/in with every referenced object info, then a
     * subscription element whose attributes describe the id, name, mode and change mask, then the
     * body. is_mcs is always written as 1 here. A failure at any step is wrapped, logged and
     * rethrown.
     */
    private void buildSubscriptionXMLMCS(WebXMLBuilder builder, boolean forState, String fileName, String zipFileName)
            throws WebObjectsException
    {
        try
        {
            builder.addChild("subscription_instance");
            builder.addChild("mi");
            builder.addChild("in");
            buildOisMCS(builder);
            builder.closeElements("mi", true);
            builder.addChild("subscription");
            builder.addAttribute("id", getID());
            builder.addAttribute("n", getName());
            builder.addAttribute("delivery_type", getDeliveryMode().getMode());
            builder.addAttribute("change_mask", getRecipients().getChangeableMask());

            boolean isMCS = true;
            builder.addAttribute("is_mcs",(isMCS?1:0));
            // Mode-specific attributes: mct is read from the mobile settings for 128 and from the
            // cache settings for 64, and pv_mode from the personal-view settings for 4096.
            if (getDeliveryMode().getMode() == 128)
            {
                builder.addAttribute("mct", ((WebSubscriptionDeliveryModeMobileProperties) getDeliveryMode())
                        .getMobileClientType());
            }

            if (getDeliveryMode().getMode() == 64)
            {
                builder.addAttribute("mct", ((WebIServerSubscriptionDeliveryModeCachePropertiesImpl) getDeliveryMode())
                        .getMobileClientType());
            }
            if (getDeliveryMode().getMode() == 4096)
            {
                builder.addAttribute("pv_mode", ((WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl) getDeliveryMode())
                        .getPersonalViewMode());
            }
            // The tp and forState="1" attributes are read back by SubscriptionDefinitionHandler,
            // where forState decides whether prompt XML is restored as full state or applied as an
            // answer.
            if (forState)
            {
                builder.addAttribute("tp", getSubscriptionType());
                builder.addAttribute("forState", "1");
            }
            buildBodyMCS(builder, forState, fileName, zipFileName);
            builder.closeElements("subscription_instance", true);
        } catch (Exception e)
        {
            WebObjectsException we = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "buildSubscriptionXML", "EXCEPTION", we);
            throw we;
        }
    }

    private void buildSubscriptionXML(WebXMLBuilder builder, boolean forState) throws WebObjectsException
    {
        try
        {
            builder.addChild("subscription_instance");
            builder.addChild("mi");
            builder.addChild("in");
            buildOis(builder);
            builder.closeElements("mi", true);
            builder.addChild("subscription");
            builder.addAttribute("id", getID());
            builder.addAttribute("n", getName());
            builder.addAttribute("delivery_type", getDeliveryMode().getMode());
            builder.addAttribute("change_mask", getRecipients().getChangeableMask());

            // Same layout as the MCS builder, with is_mcs fixed at 0 and a dt attribute from the
            // content's target type when content is set.
            builder.addAttribute("is_mcs", 0);

            if (getDeliveryMode().getMode() == 128)
            {
                builder.addAttribute("mct", ((WebSubscriptionDeliveryModeMobileProperties) getDeliveryMode())
                        .getMobileClientType());
            }
            if (getDeliveryMode().getMode() == 64)
            {
                builder.addAttribute("mct", ((WebIServerSubscriptionDeliveryModeCachePropertiesImpl) getDeliveryMode())
                        .getMobileClientType());
            }
            if (getDeliveryMode().getMode() == 4096)
            {
                builder.addAttribute("pv_mode", ((WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl) getDeliveryMode())
                        .getPersonalViewMode());
            }
            if (forState)
            {
                builder.addAttribute("tp", getSubscriptionType());
                builder.addAttribute("forState", "1");
            }
            if (content != null)
            {
                builder.addAttribute("dt", content.getTargetType());
            }
            buildBody(builder, forState);
            builder.closeElements("subscription_instance", true);
        } catch (Exception e)
        {
            WebObjectsException we = new WebObjectsException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "buildSubscriptionXML", "EXCEPTION", we);
            throw we;
        }
    }

    /**
     * The base signature allows no checked exception, so a build failure is logged and rethrown as
     * an UnsupportedOperationException; the flags argument is not used.
     */
    @Override
    protected void saveXMLState(WebXMLBuilder out, int flags)
    {
        try
        {
            buildSubscriptionXML(out, true);
        } catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "saveXMLState", "EXCEPTION", e);
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Tokens are written and read in one fixed order: state type 0, subscription id, content id,
     * content target type, message id, then a state id only for target type 3. Example: a saved
     * report subscription gives 0, id, contentId, 3, messageId, stateId. Loading rejects any state
     * type other than 0.
     */
    protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer)
    {
        // a tokenizer means loading; otherwise saving
        boolean loading = tokenizer != null;

        int stateType;
        if (loading)
        {
            stateType = tokenizer.nextInt();
            if (stateType != 0)
            {
                throw new UnsupportedOperationException("Only minimal flat state is supported");
            }
        } else
        {
            serializer.addInt(0);
        }

        if (loading)
        {
            setID(tokenizer.nextStr());
        } else
        {
            serializer.addStr(getID());
        }

        String contentId = null;
        if (loading)
        {
            contentId = tokenizer.nextStr();
        } else
        {
            // Saving reads content directly, so a single content must be set before flat state is
            // saved.
            serializer.addStr(content._id);
        }

        int contentType = -1;
        if (loading)
        {
            contentType = tokenizer.nextInt();
        } else
        {
            serializer.addInt(content.getTargetType());
        }

        if (loading)
        {
            WebObjectInfo oi = null;
            try
            {
                // If the content object cannot be fetched, content is set to null in the catch
                // block and the remaining message-id token is left unread.
                oi = _factory.getObjectSource().getObject(contentId, contentType, false);
                content = (WebIServerSubscriptionContentResultSetImpl) WebIServerSubscriptionContentResultSetImpl.getInstance(
                        _factory, oi, this);

                content.msgID = tokenizer.nextStr();
                // A state id is read only when a message id was present and the type is 3,
                // matching the saving side, which writes a null message id and no state id when
                // the instance cannot be obtained.
                if (content.msgID != null && contentType == 3)
                {
                    ((WebIServerSubscriptionContentReportImpl) content).stateID = tokenizer.nextInt();
                }

            } catch (WebObjectsException e)
            {
                // Content could not be restored; continue without it
                content = null;
            }
        } else
        {
            try
            {
                WebResultSetInstance instance = content.getResultSetInstance(false);
                serializer.addStr(instance.getMessageID());
                if (content.getTargetType() == 3)
                {
                    serializer.addInt(instance.getStateID());
                }
            } catch (WebObjectsException e)
            {
                // Unable to get the instance; save a null message id
                serializer.addStr(null);
            }
        }
    }

    /**
     * Writes, in order, the triggers element, the owner reference, the contents, the recipient
     * body, the per-content and instance personalization, the destinations and the notification.
     * Element order follows the call order, so moving a call moves its XML.
     */
    private void buildBodyMCS(WebXMLBuilder builder, boolean forState, String fileName, String zipFileName)
            throws WebObjectsException
    {
        // The triggers element always has cn=1; mode 128 adds current_recipient=1 and the trigger
        // writes its own node inside when set.
        builder.addChild("triggers").addAttribute("cn", 1);

        if (isSendNowSet)
        {
            builder.addAttribute("sendnow", "1");
        }
        if (getDeliveryMode().getMode() == 128) {
            builder.addAttribute("current_recipient", 1);
        }

        if (trigger != null)
        {
            trigger.buildObjectNode(builder);
        }

        builder.closeElement();
        if (owner != null)
        {
            builder.addChild("ow");
            builder.addAttribute("rfd", owner.getIdAttrInternally());
            builder.closeElements("ow", true);
        }

        if (emmaCubeOptions != null && emmaCubeOptions.getIRRState())
        {
            // With IRR on, each content gets a content element that references its target, or rfd
            // 1 for a null entry, plus a content_instance carrying the options' message id and
            // stid -1, instead of its normal body.
            builder.addChild("contents");
            for (WebSubscriptionContent content : contents)
            {

                builder.addChild("content");

                if (content != null)
                {
                    builder.addAttribute("rfd",
                            ((WebIServerSubscriptionContentResultSetImpl) content).getTargetImpl().getIdAttrInternally());
                }
                else
                {
                    builder.addAttribute("rfd", 1);
                }

                builder.addChild("content_instance");
                builder.addAttribute("mid", emmaCubeOptions.getMessageID());
                builder.addAttribute("stid", -1);
                builder.closeElement();
                builder.closeElement();
            }
            builder.closeElement();
        } else if (contents != null)
        {
            buildBodyMCS(builder, fileName, zipFileName);
        }
        getRecipientsImpl().buildBody(builder, forState);

        buildSubscriptionPersonalizationMCS(builder, forState);

        getRecipientsImpl().buildDestinations(builder, forState);
        if (notification != null)
        {
            notification.buildBody(builder, forState);
        }
    }

    /**
     * Each content writes its own body, receiving its target type, an empty string, its id and
     * whether it is personalized; the file names are passed through unchanged.
     */
    void buildBodyMCS(WebXMLBuilder builder, String fileName, String zipFileName) throws WebObjectsException
    {
        builder.addChild("contents");
        for (WebSubscriptionContent content : contents)
        {
            int contentType = ((WebIServerSubscriptionContentResultSetImpl) content).getTargetType();
            ((WebIServerSubscriptionContentResultSetImpl) content).buildBodyMCS(builder, fileName, zipFileName, contentType,
                    "", content.getID(), content.isPersonalized());
        }
        builder.closeElement();
    }

    /**
     * Single-content counterpart of the MCS body: the same triggers and owner elements, then
     * either the IRR content reference or the content's own body.
     */
    private void buildBody(WebXMLBuilder builder, boolean forState) throws WebObjectsException
    {
        builder.addChild("triggers").addAttribute("cn", 1);

        if (isSendNowSet)
        {
            builder.addAttribute("sendnow", "1");
        }

        if (getDeliveryMode().getMode() == 128) {
            builder.addAttribute("current_recipient", 1);
        }

        if (trigger != null)
        {
            trigger.buildObjectNode(builder);
        }

        builder.closeElement();
        if (owner != null)
        {
            builder.addChild("ow");
            builder.addAttribute("rfd", owner.getIdAttrInternally());
            builder.closeElements("ow", true);
        }

        if (emmaCubeOptions != null && emmaCubeOptions.getIRRState())
        {
            builder.addChild("content");

            if (content != null)
            {
                builder.addAttribute("rfd", content.getTargetImpl().getIdAttrInternally());
            }
            else
            {
                builder.addAttribute("rfd", 1);
            }

            builder.addChild("content_instance");
            builder.addAttribute("mid", emmaCubeOptions.getMessageID());
            builder.addAttribute("stid", -1);
            builder.closeElement();
            builder.closeElement();
        }
        else
        {
            if (content != null)
            {
                content.buildBody(builder);
            }
        }

        getRecipientsImpl().buildBody(builder, forState);

        buildSubscriptionPersonalization(builder, forState);

        getRecipientsImpl().buildDestinations(builder, forState);
        if (notification != null)
        {
            notification.buildBody(builder, forState);
        }
    }
    /**
     * Writes psl, containing one content_psl per content in list order and then one instance_psl.
     * Each content_psl holds pa, delta_xml and transformation_settings; instance_psl holds the
     * message, cache, mobile and delivery settings shared by all contents.
     */
    private void buildSubscriptionPersonalizationMCS(WebXMLBuilder builder, boolean forState) throws WebObjectsException
    {
        builder.addChild("psl");
        builder.addChild("contents_psl");
        
        for (int i = 0; i < contents.size(); i++)
        {
            WebSubscriptionContent content = contents.get(i);
            builder.addChild("content_psl");
            builder.addAttribute("rfd",
                    ((WebIServerSubscriptionContentResultSetImpl) content).getTargetImpl().getIdAttrInternally());
            ((WebIServerSubscriptionContentResultSetImpl) content).getContentInstanceId();
            builder.addChild("pa");
            // Prompt answers go out only for personalized content without content modes: full
            // prompt state when saving state, use_instance=1 for message-driven content, and
            // otherwise the short answer XML.
            if (content.isPersonalized() && content.getContentModes() == null)
            {
                if (forState)
                {
                    WebPrompts prompts = ((WebIServerSubscriptionContentResultSetImpl) content).getPrompts();
                    if (prompts != null)
                    {
                        builder.addRawXML(((WebPromptsImpl) prompts).saveState(2, false));
                    }
                } else
                {
                    if (isContentMessageDrivenMCS(i))
                    {
                        builder.addAttribute("use_instance", 1);
                    } else
                    {
                        if (((WebIServerSubscriptionContentResultSetImpl)content).getPrompts()!=null)
                        {
                            WebPrompts prompts = ((WebIServerSubscriptionContentResultSetImpl)content).getPrompts();
                            if(prompts != null)
                                builder.addRawXML(((WebPromptsImpl)prompts).getShortAnswerXMLEx(false, true));
                        }
                    }
                }
            }
            builder.closeElements("pa", true);

            builder.addChild("delta_xml");

            // Example for use_instance: content with modes gives 0; message-driven content gives 1
            // when the subscription is new or alerting, else 0; otherwise EMMA options give 1 for
            // IRR, -1 for old IRR, else 0. With none of these the attribute is left out.
            if (content.getContentModes() != null)
            {
                builder.addAttribute("use_instance", 0);
            } else if (isContentMessageDrivenMCS(i))
            {
                builder.addAttribute("use_instance", isNew() || isAlertingSubscription() ? 1 : 0);
            } else if (emmaCubeOptions != null)
            {
                int iUseInstance = 0;
                if (emmaCubeOptions.getIRRState())
                {
                    iUseInstance = 1;
                } else if (emmaCubeOptions.getOldIRRState())
                {
                    iUseInstance = -1;
                }
                builder.addAttribute("use_instance", iUseInstance);
            }
            builder.closeElements("delta_xml", true);
            builder.addChild("transformation_settings");
            if (content.getContentModes() != null)
            {
                List<Integer> contentModes = content.getContentModes();
                if (!contentModes.isEmpty())
                {
                    // Modes and bookmark ids are joined with ";", so modes [2, 5] become "2;5";
                    // ContentTransformationSettingsHandler splits on ";" to read them back.
                    builder.addValueTag("content_mode", contentModes.stream()
                            .map(String::valueOf)
                            .collect(Collectors.joining(";")));
                    if (content.getBookmarkIds() != null)
                    {
                        builder.addValueTag("bmids", String.join(";", content.getBookmarkIds()));
                    }
                }
            }
            // Regional options are included only for send-now subscriptions that have no schedule
            // trigger.
            if (isSendNowSet && trigger == null)
            {
                builder.addRawXML(RegionalOptionsHelper.getXML((WebIServerSession) getSessionInfo()));
            }
            
            buildSpaceDelimiter(builder, getSpaceDelimiter());
                
            // Here content is the loop's local variable, so each content writes its own format.
            // Format type 9 is also marked isBulkExport="1", which the file handler uses on load
            // to rebuild the bulk format.
            if (content != null && content.getFormat() != null) {
                int fileFormatType = content.getFormat().getType();
                builder.addChild("FileFormat");
                int iserverFormatType = WebIServerSubscriptionContentFormatsFactory.mapToIServerFormat(fileFormatType);
                if (fileFormatType == 9){
                    builder.addAttribute("isBulkExport", "1");
                }

                builder.addText(String.valueOf(iserverFormatType));
                builder.closeElement();
                
                builder.addChild("export_settings");
                
                ((WebIServerSubscriptionContentResultSetImpl) content).addExtParameter(builder);
                builder.closeElements("export_settings", true);
            }

            // Personalization is looked up by the content's position as a decimal string, so the
            // first content uses key "0"; the fileName element is written only when that entry has
            // a non-empty file name.
            WebContentPersonalization ctp = (WebContentPersonalization) this.getContentPlsByKey(new Integer(i).toString());
            if (ctp != null
                    && StringUtils.isNotEmpty(ctp.getTransformation().getFileName()))
            {
                builder.addChild("fileName");
                builder.addText(ctp.getTransformation().getFileName());
                builder.closeElement();
            }
            // The EMMA options' raw XML is repeated inside every content's transformation
            // settings.
            if (emmaCubeOptions != null)
            {
                builder.addRawXML(emmaCubeOptions.getRawXML());
            }

            builder.closeElements("transformation_settings", true);
            builder.closeElements("content_psl", true);
        }
        builder.closeElements("contents_psl", true);
        // add the instance specific personalization (data in instance_psl node)
        builder.addChild("instance_psl");
        builder.addChild("transformation_settings");

        if (_customMessage != null)
        {
            builder.addChild("Message");
            builder.addText(_customMessage);
            builder.closeElement();
        }

        if (getDeliveryMode().getMode() == 64 &&
                getTargetOiImpl().getType() == 55)
        {
            WebSubscriptionDeliveryModeCacheProperties delSettingsCache = ((WebSubscriptionDeliveryModeCacheProperties) delSettings);

            // For the RESERVED cache type the flags are fixed values and the reuse flag comes from
            // this subscription; otherwise they come from the cache settings and the recipient
            // list. The handlers read these tags back by the same names.
            if (delSettingsCache.getCacheType() == WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED)
            {
                builder.addValueTag("ReuseDataSetCache", isReuseDataSetCache());
                builder.addValueTag("ShortcutCacheUpdateFlag", WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED.ordinal());
                builder.addValueTag("CacheFormatForShortcutCacheUpdateFlag", WebSubscriptionDeliveryModeCacheProperties.ShortcutCacheFormat.RESERVED.ordinal());
                builder.addValueTag("JsonSelectedFlag", 1);
                builder.addValueTag("isAllConsumers", 0);
            }
            else
            {
                builder.addValueTag("ShortcutCacheUpdateFlag", delSettingsCache.getCacheType().ordinal());
                builder.addValueTag("ReuseHL", "0");
                builder.addValueTag("ReuseDataSetCache", "1");
                builder.addValueTag("CacheFormatForShortcutCacheUpdateFlag", delSettingsCache.getShortcutCacheFormat().ordinal());
                builder.addValueTag("JsonSelectedFlag", delSettingsCache.getShortcutCacheFormatJsonSelectedFlag());
                builder.addValueTag("isAllConsumers", recipientList.getIsAllConsumers());
            }

        }
        if (getDeliveryMode().getMode() == 64 &&
                getTargetOiImpl().getType() == 55) {
            WebSubscriptionDeliveryModeCacheProperties delSettingsCache = ((WebSubscriptionDeliveryModeCacheProperties) delSettings);

            if (delSettingsCache.getCacheType() == WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED) {
                builder.addValueTag("ReuseDataSetCache", isReuseDataSetCache());
                builder.addValueTag("ShortcutCacheUpdateFlag", WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED.ordinal());
                builder.addValueTag("CacheFormatForShortcutCacheUpdateFlag", WebSubscriptionDeliveryModeCacheProperties.ShortcutCacheFormat.RESERVED.ordinal());
                builder.addValueTag("JsonSelectedFlag", 1);
                builder.addValueTag("isAllConsumers", 0);
            } else {
                builder.addValueTag("ShortcutCacheUpdateFlag", delSettingsCache.getCacheType().ordinal());
                builder.addValueTag("ReuseHL", "0");
                builder.addValueTag("ReuseDataSetCache", "1");
                builder.addValueTag("CacheFormatForShortcutCacheUpdateFlag", delSettingsCache.getShortcutCacheFormat().ordinal());
                builder.addValueTag("JsonSelectedFlag", delSettingsCache.getShortcutCacheFormatJsonSelectedFlag());
                builder.addValueTag("isAllConsumers", recipientList.getIsAllConsumers());

            }

        }

        // For mode 128 the device id is always written; the client_alerting_message element is
        // added only for alerting subscriptions whose mobile client type is 4 or 2.
        if (getDeliveryMode().getMode() == 128)
        {
            WebSubscriptionDeliveryModeMobileProperties mobileDelSettings = (WebSubscriptionDeliveryModeMobileProperties) getDeliveryMode();

            if (isAlertingSubscription())
            {
                if (isMobileClientTypeiOS(mobileDelSettings))
                {
                    // 1 means this is a iPhone alert
                    builder.addChild("client_alerting_message");
                    builder.addText("1");
                    builder.closeElements("client_alerting_message", true);
                }
            }
            builder.addChild("MobileAppDeviceID");
            builder.addText(mobileDelSettings.getMobileAppDeviceId());
            builder.closeElements("MobileAppDeviceID", true);
        }

        // The MCS path writes SendPushNotification but no SendBadge or BadgeMetricID elements.
        if (isAlertingSubscription()
                && getDeliveryMode().getMode() == 128)
        {
            builder.addChild("SendPushNotification");
            if (isPushNotify())
            {
                builder.addText("1");
            } else
            {
                builder.addText("0");
            }
            builder.closeElements("SendPushNotification", true);
        }
        // The delivery settings' own XML is appended last, just before the instance transformation
        // settings close.
        builder.addRawXML(delSettings.saveState());
        builder.closeElements("transformation_settings", true);
        builder.closeElements("psl", true);
    }
    /**
     * Only modes 1, 2 and 8192 carry a delimiter; every other mode gives null, and
     * buildSpaceDelimiter then writes nothing.
     */
    private String getSpaceDelimiter() {
        
        String spaceDelimiter = null;

        switch (getDeliveryMode().getMode())
        {
            case 1:
                spaceDelimiter = ((WebSubscriptionDeliveryModeEmailProperties) delSettings).getSpaceDelimiter();
                break;
            case 2:
                spaceDelimiter = ((WebSubscriptionDeliveryModeFileProperties) delSettings).getSpaceDelimiter();
                break;
            case 8192:
                spaceDelimiter = ((WebSubscriptionDeliveryModeFTPProperties) delSettings).getSpaceDelimiter();
                break;
        }
        return spaceDelimiter;
    }
    
    /**
     * Other modes ignore the value; used by the MCS load path, where each content's SpaceDelimiter
     * overwrites the last, so the final content parsed decides the stored value.
     */
    private void setSpaceDelimiter(String spaceDelimiter) {

        switch (getDeliveryMode().getMode())
        {
            case 1:
                ((WebSubscriptionDeliveryModeEmailProperties) delSettings).setSpaceDelimiter(spaceDelimiter);
                break;
            case 2:
                ((WebSubscriptionDeliveryModeFileProperties) delSettings).setSpaceDelimiter(spaceDelimiter);
                break;
            case 8192:
                ((WebSubscriptionDeliveryModeFTPProperties) delSettings).setSpaceDelimiter(spaceDelimiter);
                break;
        }
    }

    /**
     * Single-content personalization: burst_xml when a burst list exists, then pa, delta_xml,
     * transformation_settings and, for alerting subscriptions, the alert reference, all inside
     * psl.
     */
    private void buildSubscriptionPersonalization(WebXMLBuilder builder, boolean forState) throws WebObjectsException
    {
        builder.addChild("psl");
        if (_burstList != null && _burstList.size() > 0)
        {
            Locale locale = ((WebIServerSession) getSessionInfo()).getMetadataWebLocale().getLocale();
            // The lcl attribute is the numeric locale id converted from the session's metadata
            // locale.
            builder.addChild("burst_xml").addAttribute("lcl", LocaleInfo.convertJavaLocaleToLCID(locale));

            if (!StringUtils.isEmpty(getBurstLayoutKey()))
            {
                builder.addAttribute("burst_layout_key", getBurstLayoutKey());
            }

            builder.addChild("burst_atts").addAttribute("cn", _burstList.size());
            String burstAttr;
            String burstAttrID;
            String burstAttrName;
            int index;
            // Example: the entry "ATT1~Region" writes id "ATT1"; the name "Region" is written only
            // when saving state.
            for (int i = 0; i < _burstList.size(); i++)
            {
                burstAttr = (String) _burstList.get(i);
                index = burstAttr.indexOf("~");
                burstAttrID = burstAttr.substring(0, index);
                builder.addChild("burst_att").addAttribute("id", burstAttrID);
                if (forState)
                {
                    burstAttrName = burstAttr.substring(index + 1);
                    builder.addAttribute("n", burstAttrName);
                }
                builder.closeElement();
            }
            builder.closeElements("burst_atts", true);

            builder.addChild("burst_address");
            if (StringUtils.isNotEmpty(getBurstAddressAttributeId()))
            {
                builder.addAttribute("id", getBurstAddressAttributeId());
            }
            if (StringUtils.isNotEmpty(getBurstFormId()))
            {
                builder.addAttribute("form_id", getBurstFormId());
            }
            if (StringUtils.isNotEmpty(getBurstDeviceId()))
            {
                builder.addAttribute("device_id", getBurstDeviceId());
            }
            builder.closeElements("burst_address", true);

            builder.closeElements("burst_xml", true);
        }
        builder.addChild("pa");
        if (content.isPersonalized())
        {
            if (forState)
            {
                WebPrompts prompts = content.getPrompts();
                if (prompts != null)
                {
                    builder.addRawXML(((WebPromptsImpl) prompts).saveState(2, false));
                }
            } else
            {
                // Message-driven content reuses its instance, so no prompt answers are written,
                // only use_instance=1.
                if (isContentMessageDriven())
                {
                    builder.addAttribute("use_instance", 1);
                } else
                {
                    // Do we need to include prompts in the subscription XML?
                    if (includePrompts)
                    {
                        WebPrompts prompts = content.getPrompts();
                        if (prompts != null)
                        {
                            builder.addRawXML(((WebPromptsImpl) prompts).getShortAnswerXMLEx(false, true));
                        }
                    }
                }
            }
        }
        builder.closeElements("pa", true);

        builder.addChild("delta_xml");
        // Same use_instance rules as the MCS builder, without the content-mode case.
        if (isContentMessageDriven())
        {
            builder.addAttribute("use_instance", (isNew() || isAlertingSubscription()) ? 1 : 0);
        } else if (emmaCubeOptions != null)
        {
            int iUseInstance = 0;
            if (emmaCubeOptions.getIRRState())
            {
                iUseInstance = 1;
            } else if (emmaCubeOptions.getOldIRRState())
            {
                iUseInstance = -1;
            }
            builder.addAttribute("use_instance", iUseInstance);
        }
        builder.closeElements("delta_xml", true);

        builder.addChild("transformation_settings");

        if (isSendNowSet && trigger == null)
        {
            builder.addRawXML(RegionalOptionsHelper.getXML((WebIServerSession) getSessionInfo()));
        }

        buildSpaceDelimiter(builder, getSpaceDelimiter());

        if (_customMessage != null)
        {
            builder.addChild("Message");
            builder.addText(_customMessage);
            builder.closeElement();
        }

        if (content != null && content.getFormat() != null) {
            int fileFormatType = content.getFormat().getType();
            builder.addChild("FileFormat");
            int iserverFormatType = WebIServerSubscriptionContentFormatsFactory.mapToIServerFormat(fileFormatType);
            if (fileFormatType == 9){
                builder.addAttribute("isBulkExport", "1");
            }

            builder.addText(String.valueOf(iserverFormatType));
            builder.closeElement();
            
            builder.addChild("export_settings");
            
            content.addExtParameter(builder);
            builder.closeElements("export_settings", true);
            
        }

        // Here the target object info is null-checked before its type is read, so a subscription
        // without content skips the cache tags.
        WebObjectInfoImpl oi = getTargetOiImpl();
        if (getDeliveryMode().getMode() == 64 &&
                oi != null && oi.getType() == 55)
        {
            WebSubscriptionDeliveryModeCacheProperties delSettingsCache = ((WebSubscriptionDeliveryModeCacheProperties) delSettings);

            if (delSettingsCache.getCacheType() == WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED)
            {
                builder.addValueTag("ReuseDataSetCache", isReuseDataSetCache());
                builder.addValueTag("ShortcutCacheUpdateFlag", WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED.ordinal());
                builder.addValueTag("CacheFormatForShortcutCacheUpdateFlag", WebSubscriptionDeliveryModeCacheProperties.ShortcutCacheFormat.RESERVED.ordinal());
                builder.addValueTag("JsonSelectedFlag", 1);
                builder.addValueTag("isAllConsumers", 0);
            }
            else
            {
                builder.addValueTag("ShortcutCacheUpdateFlag", delSettingsCache.getCacheType().ordinal());
                builder.addValueTag("ReuseHL", "0");
                builder.addValueTag("ReuseDataSetCache", "1");
                builder.addValueTag("CacheFormatForShortcutCacheUpdateFlag", delSettingsCache.getShortcutCacheFormat().ordinal());
                builder.addValueTag("JsonSelectedFlag", delSettingsCache.getShortcutCacheFormatJsonSelectedFlag());
                builder.addValueTag("isAllConsumers", recipientList.getIsAllConsumers());
            }

        }

        // insert delivery setting XML
        builder.addRawXML(delSettings.saveState());

        if (isAlertingSubscription()
                && getDeliveryMode().getMode() == 128)
        {
            builder.addChild("SendPushNotification");

            boolean pushNotify = isPushNotify();
            if (pushNotify)
            {
                builder.addText("1");
            } else
            {
                builder.addText("0");
            }
            builder.closeElements("SendPushNotification", true);

            boolean updateBadge = isUpdateBadge();
            builder.addChild("SendBadge");
            if (updateBadge)
            {
                builder.addText("1");
            } else
            {
                builder.addText("0");
            }
            builder.closeElements("SendBadge", true);

            // BadgeMetricID is written only when the badge flag is on and the id is non-empty.
            if (updateBadge)
            {
                String badgeMetricId = getBadgeMetricId();
                if (!StringUtils.isEmpty(badgeMetricId))
                {
                    builder.addChild("BadgeMetricID");
                    builder.addText(badgeMetricId);
                    builder.closeElements("BadgeMetricID", true);
                }
            }
        }

        if (getDeliveryMode().getMode() == 128)
        {
            WebSubscriptionDeliveryModeMobileProperties mobileDelSettings = (WebSubscriptionDeliveryModeMobileProperties) getDeliveryMode();

            if (isAlertingSubscription())
            {
                if (isMobileClientTypeiOS(mobileDelSettings))
                {
                    // 1 means this is a iPhone alert
                    builder.addChild("client_alerting_message");
                    builder.addText("1");
                    builder.closeElements("client_alerting_message", true);
                }
            }
            builder.addChild("MobileAppDeviceID");
            builder.addText(mobileDelSettings.getMobileAppDeviceId());
            builder.closeElements("MobileAppDeviceID", true);
        }

        if (emmaCubeOptions != null)
        {
            builder.addRawXML(emmaCubeOptions.getRawXML());
        }

        builder.closeElements("transformation_settings", true);

        // The alert element reads contentForAlert unconditionally, so alerting subscriptions need
        // it set, either by setAlertingSubscription from report content or by setContentForAlert.
        if (isAlertingSubscription())
        {
            builder.addChild("alert");
            builder.addAttribute("rfd", contentForAlert.getIdAttrInternally());
            builder.addAttribute("tp", contentForAlert.getType());
            builder.closeElement();
        }
        builder.closeElements("psl", true);

    }
    
    private void buildSpaceDelimiter(WebXMLBuilder builder, String spaceDelimiter) {

        // A null delimiter writes no element; an empty one writes an empty SpaceDelimiter element.
        if (spaceDelimiter != null) {
            builder.addChild("SpaceDelimiter");
            builder.addText(spaceDelimiter);
            builder.closeElement();
        }
    }

    private static boolean isMobileClientTypeiOS(
            WebSubscriptionDeliveryModeMobileProperties mobileDelSettings)
    {
        // Example: client types 2 and 4 give true; 1 or 3 give false.
        int mct = mobileDelSettings.getMobileClientType();
        return mct == 4 || mct == 2;
    }

    private boolean isContentMessageDriven() throws WebObjectsException
    {
        // A missing content counts as not message driven.
        return (content != null && content.isInstanceFromExistingMessage());
    }

    private boolean isContentMessageDrivenMCS(int index) throws WebObjectsException
    {
        // Unlike the single version, an out-of-range index throws from getContent instead of
        // giving false.
        WebIServerSubscriptionContentResultSetImpl ct = (WebIServerSubscriptionContentResultSetImpl) getContent(index);
        return (ct != null && ct.isInstanceFromExistingMessage());
    }

    /**
     * The object infos added here are those the body later references by getIdAttrInternally: the
     * owner, the content target and the alert content; the trigger and recipients add their own.
     */
    private void buildOis(WebXMLBuilder builder) throws WebObjectsException
    {
        if (owner != null)
        {
            owner.addOi(builder, false);
        }
        WebObjectInfoImpl targetImpl = getTargetOiImpl();
        if (targetImpl != null)
        {
            targetImpl.addOi(builder, false);
        }
        if (trigger != null)
        {
            trigger.addOi(builder, false);
        }

        getRecipientsImpl().buildOis(builder);
        if (isAlertingSubscription())
        {
            ((WebObjectInfoImpl) contentForAlert).addOi(builder, false);
        }
    }

    private void buildOisMCS(WebXMLBuilder builder) throws WebObjectsException
    {
        if (owner != null)
        {
            owner.addOi(builder, false);
        }
        if (contents != null)
        {
            // Every entry is cast and dereferenced, so the list must hold no null content when the
            // MCS XML is built.
            for (WebSubscriptionContent content : contents)
            {
                ((WebIServerSubscriptionContentResultSetImpl) content).getTargetImpl().addOi(builder, false);
            }
        }
        if (trigger != null)
        {
            trigger.addOi(builder, false);
        }
        getRecipientsImpl().buildOis(builder);

        if (isAlertingSubscription())
        {
            ((WebObjectInfoImpl) contentForAlert).addOi(builder, false);
        }
    }

    /**
     * Null when no single content is set; callers that read its type must check for null.
     */
    private WebObjectInfoImpl getTargetOiImpl() throws WebObjectsException
    {
        WebObjectInfoImpl targetImpl = null;
        if (content != null)
        {
            targetImpl = content.getTargetImpl();
        }
        return targetImpl;
    }

    private WebObjectInfoImpl getTargetOiImplMCS(int index) throws WebObjectsException
    {
        WebObjectInfoImpl targetImpl = null;
        if (getContent(index) != null)
        {
            targetImpl = ((WebIServerSubscriptionContentResultSetImpl)getContent(index)).getTargetImpl();
        }
        return targetImpl;
    }

    @Override
    public WebUserEntity getOwner() throws WebObjectsException
    {
        return owner;
    }

    @Override
    public WebSubscriptionRecipientList getRecipients()
    {
        return getRecipientsImpl();
    }

    WebSubscriptionRecipientListImpl getRecipientsImpl()
    {
        if (recipientList == null)
        {
            // getDeliveryMode may create mode 1 settings here, so a list created before any mode
            // was set starts in mode 1.
            recipientList = new WebSubscriptionRecipientListImpl(_factory, getDeliveryMode().getMode());
        }
        return recipientList;
    }

    @Override
    public int getSubscriptionType()
    {
        return subscriptionType;
    }

    /**
     * The subscription element's delivery_type picks the definition handler, and the start element
     * is then replayed to that handler, so loadSubscriptionAttributes runs there. The second
     * setDeliveryMode call inside it does nothing, because the mode is unchanged.
     */
    void handleSubscription(SAXSupport parser, String name, AttributesXt attributes, boolean isPopulated)
            throws SAXException
    {
        int deliveryType = attributes.getIntValue("delivery_type");

        // Set the specific type of delivery settings.
        setDeliveryMode(deliveryType);

        SubscriptionDefinitionHandler handler = null;

        switch (getDeliveryMode().getMode())
        {
            case 1:
                handler = new EmailSubscriptionDefinitionHandler(parser, isPopulated);
                break;

            case 8192:
                handler = new FTPSubscriptionDefinitionHandler(parser, isPopulated);
                break;

            // Modes 2, 16, 4096, 64 and 128 share the file handler; mode 4 gets the print handler,
            // which adds nothing to it; any other mode throws.
            case 2:
            case 16:
            case 4096:
            case 64:
            case 128:

                handler = new FileSubscriptionDefinitionHandler(parser, isPopulated);
                break;

            case 4:
                handler = new PrintSubscriptionDefinitionHandler(parser, isPopulated);
                break;

            default:
                throw new UnsupportedOperationException("Unsupported delivery mode");
        }

        handler.doStartElement(null, name, null, attributes);
    }

    void setRfdMap(Map rfdMap)
    {
        this.rfdMap = rfdMap;
    }

    /**
     * A missing id is logged and thrown as a SAXSupportException, so every referenced object info
     * must be in the map before an element that references it is parsed.
     */
    WebObjectInfoImpl getDependent(String id) throws SAXSupportException
    {
        WebObjectInfoImpl oi = (WebObjectInfoImpl) myRfdMap().get(id);
        if (oi == null)
        {
            SAXSupportException ex = new SAXSupportException("dependent object with id=" + id + " not found");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getDependent", "EXCEPTION", ex);
            throw ex;
        }
        return oi;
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
     * Gets the content index by instance id
     */
    private int getIndexById(String contentInstanceId)
    {
        if (contents != null && contents.size() > 0)
        {
            int index = 0;
            for (WebSubscriptionContent content : contents)
            {
                try
                {

                    if (((WebIServerSubscriptionContentResultSetImpl) content).getContentInstanceId().equals(contentInstanceId))
                    {
                        return index;
                    }
                } catch (Exception e)
                {
                    return -1;
                }
                index++;
            }
            return index;
        } else
        {
            return -1;
        }
    }

    void loadSubscriptionAttributes(AttributesXt attributes) throws SAXSupportException, SAXException
    {
        // Missing id or name attributes become empty strings, so a subscription without an id
        // reads as new.
        _id = attributes.getStrValue("id", "");
        _name = attributes.getStrValue("n", "");
        subscriptionType = attributes.getIntValue("tp", 1);
        // The MCS flag is set here, before any later element, so the _isMCS branch in
        // SubscriptionDefinitionHandler sees the loaded value.
        _isMCS = attributes.getBoolValue("is_mcs", false);

        int deliveryType = attributes.getIntValue("delivery_type");
        setDeliveryMode(deliveryType);

        // Both times are converted to local time strings; missing or unconvertible values become
        // empty strings.
        modificationTime = getLocalTime(_factory, attributes.getStrValue("mdt", ""));
        creationTime = getLocalTime(_factory, attributes.getStrValue("ct", ""));

        // getRecipients creates the recipient list here if needed, so later isAllConsumers
        // elements find it non-null.
        getRecipients().setChangeableMask(attributes.getIntValue("change_mask", 0));

        if(deliveryType == 128)
        {
            String mct = attributes.getValue("mct");
            int mobileClientType;
            // A missing or empty mct attribute defaults the mobile client type to 1; a non-numeric
            // value throws NumberFormatException.
            if (StringUtils.isNotEmpty(mct))
            {
                mobileClientType = Integer.parseInt(mct);
            }
            else
            {
                mobileClientType = 1;
            }

            ((WebSubscriptionDeliveryModeMobileProperties)delSettings).setMobileClientType(mobileClientType);

            String mobileAppId = attributes.getValue("mobile_app_id");
            ((WebSubscriptionDeliveryModeMobileProperties)delSettings).setMobileAppId(mobileAppId);
        }
        if (deliveryType == 4096)
        {
            WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl dmPVProp =
                    (WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl) getDeliveryMode();
            int pvMode = attributes.getIntValue("pv_mode", 0);
            // Only pv_mode 1 is applied; 0, a missing value or any other number leaves the
            // personal-view settings as they were.
            if (pvMode == 1)
            {
                dmPVProp.setPersonalViewMode(1);
            }
        }
    }

    @Override
    public WebIServerSubscriptionTrigger getSubscriptionTrigger() throws WebObjectsException
    {
        return trigger;
    }

    /**
     * A failure to read the message id is only logged, and the content is then created with a null
     * dssid; an existing single content is always replaced by a new report content.
     */
    void setContent(WebReportInstance instance)
    {
        String dssid = null;
        try
        {
            dssid = instance.getMessage(true).getObjectID();
        } catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "setContent", "Could not retrieve the report DSSID", e);
            // Not a failure
        }
        content = new WebIServerSubscriptionContentReportImpl(_factory, dssid, this);
        content.setResultSetInstance((WebResultSetInstanceImpl) instance);
    }

    /**
     * getContent throws for an index at or past the end, which is caught and logged, so a new
     * report is created only when the slot exists but holds null. List.add inserts rather than
     * replaces, moving that null entry and those after it one place later.
     */
    void setContentMCS(WebReportInstance instance, int index)
    {
        String dssid = null;
        try
        {
            dssid = instance.getMessage(true).getObjectID();
        } catch (WebObjectsException e)
        {
            Log.logger
                    .logp(Level.WARNING, CLASSNAME, "setContentMCS", "Could not retrieve the report DSSID", e);
        }
        try
        {
            WebSubscriptionContent content = getContent(index);
            if (content != null)
            {
                ((WebIServerSubscriptionContentResultSetImpl) content).setResultSetInstance((WebResultSetInstanceImpl) instance);
            } else
            {
                WebIServerSubscriptionContentReportImpl rpt = new WebIServerSubscriptionContentReportImpl(_factory, dssid, this);
                rpt.setResultSetInstance((WebResultSetInstanceImpl) instance);
                contents.add(index, rpt);
            }

        } catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "setContentMCS", "Could not find the content by index",
                    e.getLocalizableMessage());
        }
    }

    /**
     * Document counterpart of setContent for reports, reading the id through getMessageObject.
     */
    void setContent(CommonDocumentInstanceImpl instance)
    {
        String dssid = null;
        try
        {
            dssid = instance.getMessageObject(true).getObjectID();
        } catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "setContent", "Could not retrieve the document DSSID", e);
            // Not a failure
        }
        content = new WebIServerSubscriptionContentDocumentImpl(_factory, dssid, this);
        content.setResultSetInstance(instance);
    }

    /**
     * Same slot rules as the report variant: an out-of-range index is only logged, and a null slot
     * gets a new document content inserted before it.
     */
    void setContentMCS(CommonDocumentInstanceImpl instance, int index)
    {
        String dssid = null;
        try
        {
            dssid = instance.getMessageObject(true).getObjectID();
        } catch (WebObjectsException e)
        {
            Log.logger
                    .logp(Level.WARNING, CLASSNAME, "setContentMCS", "Could not retrieve the document DSSID", e);
        }
        try
        {
            WebSubscriptionContent content = getContent(index);
            if (content != null)
            {
                ((WebIServerSubscriptionContentResultSetImpl) content).setResultSetInstance(instance);
            } else
            {
                WebIServerSubscriptionContentDocumentImpl doc = new WebIServerSubscriptionContentDocumentImpl(_factory, dssid,
                        this);
                doc.setResultSetInstance(instance);
                contents.add(index, doc);
            }
        } catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "setContentMCS", "Could not find the content by index",
                    e.getLocalizableMessage());
        }
    }

    @Override
    public boolean isAlertingSubscription()
    {
        return isAlertingSubscription;
    }

    @Override
    public void setAlertingSubscription(boolean isAlertingSubscription) throws WebObjectsException
    {
        // The flag is set before the content check, so it stays true even when the exception below
        // is thrown for non-report content.
        this.isAlertingSubscription = isAlertingSubscription;

        // Set the content for alert to the subscription content if it is a report
        if (contentForAlert == null && getContent() != null)
        {
            int contentType = getContent().getContentType();

            if (contentType == 3)
            {
                contentForAlert = (WebObjectInfoImpl) ((WebSubscriptionContentReport) getContent()).getTarget();
            } else
            {
                throw new WebObjectsException("Cannot send alert for a content which is not a report");
            }
        }
    }

    @Override
    public WebObjectInfo getContentForAlert()
    {
        return contentForAlert;
    }

    @Override
    public void setContentForAlert(WebObjectInfo contentImpl)
    {
        // Passing null also turns alerting off; any other value turns it on.
        contentForAlert = (WebObjectInfoImpl) contentImpl;
        isAlertingSubscription = contentImpl != null;
    }

    @Override
    public void setOwner(WebUserEntity owner)
    {
        this.owner = (WebUserEntityImpl) owner;
    }

    @Override
    public void setContent(WebResultSetInstance instance) throws WebObjectsException
    {
        // The first call creates content whose class follows the instance, document or report; an
        // instance of neither kind leaves content null. Later calls only swap the instance inside
        // the existing content and keep its class.
        if (content == null)
        {
            if (instance instanceof CommonDocumentInstanceImpl)
            {
                setContent((CommonDocumentInstanceImpl) instance);
            } else if (instance instanceof WebReportInstance)
            {
                setContent((WebReportInstance) instance);
            }
        } else
        {
            if (instance instanceof WebResultSetInstanceImpl)
            {
                WebResultSetInstanceImpl instImpl = (WebResultSetInstanceImpl) instance;
                content.setResultSetInstance(instImpl);
            }
        }
    }

    /**
     * Add instance for the multi content subscription to the content index specified.
     * 
     * @param instance
     *            The WebSubscriptionContent instance
     * @param index
     *            The index for the WebSubscriptionContent
     */
    @Override
    public void setContentMCS(WebResultSetInstance instance, int index) throws WebObjectsException
    {
        // getContent throws for an index at or past the end, so the index must point at an
        // existing slot; a null slot gets new content, a filled slot gets only its instance
        // replaced.
        WebSubscriptionContent content = getContent(index);
        if (content == null)
        {
            if (instance instanceof CommonDocumentInstanceImpl)
            {
                setContentMCS((CommonDocumentInstanceImpl) instance, index);
            } else if (instance instanceof WebReportInstance)
            {
                setContentMCS((WebReportInstance) instance, index);
            }
        } else
        {
            if (instance instanceof WebResultSetInstanceImpl)
            {
                WebResultSetInstanceImpl instImpl = (WebResultSetInstanceImpl) instance;
                ((WebIServerSubscriptionContentResultSetImpl) content).setResultSetInstance(instImpl);
            }
        }
    }

    @Override
    public String getModificationTime()
    {
        return modificationTime;
    }

    @Override
    public String getCreationTime()
    {
        return creationTime;
    }

    /**
     * Returns an empty string for an empty input, a missing session, a missing converter or a
     * conversion error; the error case is logged as a warning.
     */
    private static String getLocalTime(WebObjectsFactory factory, String utcTime)
    {
        if (StringUtils.isNotEmpty(utcTime) && factory.getIServerSession() != null)
        {
            DateTimeConverter dateTimeConverter = ((WebIServerSessionImpl) factory.getIServerSession()).getDateTimeConverter();

            if (dateTimeConverter != null)
            {
                try
                {
                    return dateTimeConverter.convert(utcTime);
                } catch (WebUtilsException e)
                {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "getLocalTime",
                            "Could not convert the specified time", e);
                    // Not a failure
                }
            }

        }

        return "";
    }

    @Override
    public String getPromptAnswerXML() throws WebObjectsException
    {
        if (content != null)
        {
            return content.getCurrentPromptAnswer();
        } else
        {
            return null;
        }
    }

    /**
     * Gets the prompt answer in XML for the multi content subscription specified by the content
     * index.
     * 
     * @param index
     *            The index for the WebSubscriptionContent
     * @return The prompt answer XML of the content at the index
     */
    public String getPromptAnswerXMLMCS(int index) throws WebObjectsException
    {
        // An out-of-range index throws from getContent rather than giving null.
        WebSubscriptionContent content = getContent(index);
        if (content != null)
        {
            return ((WebIServerSubscriptionContentResultSetImpl) content).getCurrentPromptAnswer();
        } else
        {
            return null;
        }
    }

    @Override
    public boolean getIncludePrompts()
    {
        return includePrompts;
    }

    @Override
    public void setIncludePrompts(boolean includePrompts)
    {
        this.includePrompts = includePrompts;
    }

    @Override
    public boolean isBursting()
    {
        return _isBursting;
    }

    @Override
    public void setIsBursting(boolean isBursting)
    {
        _isBursting = isBursting;
    }

    @Override
    public boolean isInvalidSchedule()
    {
        return invalidScheduleFlag;
    }

    public void setIsInvalidScheduleFlag(boolean invalidFlag)
    {
        invalidScheduleFlag = invalidFlag;
    }

    @Override
    public int getBurstingLowerBound()
    {
        return _lowerBound;
    }

    @Override
    public void setBurstingLowerBound(int lowerBound)
    {
        _lowerBound = lowerBound;
    }

    @Override
    public int getBurstingUpperBound()
    {
        return _upperBound;
    }

    @Override
    public void setBurstingUpperBound(int upperBound)
    {
        _upperBound = upperBound;
    }

    @Override
    public WebSubscriptionEMMACubeOptions getOrCreateEMMACubeOptions()
    {
        if (emmaCubeOptions == null)
        {
            emmaCubeOptions = new WebSubscriptionEMMACubeOptionsImpl();
        }
        return emmaCubeOptions;
    }

    @Override
    public WebSubscriptionEMMACubeOptions getEMMACubeOptions()
    {
        return emmaCubeOptions;
    }

    private void setEMMACubeOptions(WebSubscriptionEMMACubeOptionsImpl emmaCubeOptions)
    {
        this.emmaCubeOptions = emmaCubeOptions;
    }

    @Override
    public void setReuseDataSetCache(boolean reuse)
    {
        _isReuseDataSetCache = reuse;
    }

    @Override
    public boolean isReuseDataSetCache()
    {
        return _isReuseDataSetCache;
    }

    @Override
    public String getRecipientSubscriptionIDForPersonalView()
    {
        String subID;
        // Example: a mode 4096 subscription whose first recipient has subscription id "R1" returns
        // "R1"; with no recipients, or in any other mode, it returns this subscription's own id.
        if (getDeliveryMode().getMode() == 4096)
        {
            WebSubscriptionRecipientList recipList = getRecipients();
            int size = recipList.size();
            subID = size>0 ? 
                    recipList.get(0).getSubscriptionID() : this.getID();
        }
        else
        {
            subID = this.getID();
        }
        return subID;
    }

    /**
     * Definition handler for file-like modes; it adds notification routing, bulk-export detection
     * and message, push and badge elements on top of the base handler.
     */
    private class FileSubscriptionDefinitionHandler extends SubscriptionDefinitionHandler
    {
        private boolean isBulkExport = false;

        FileSubscriptionDefinitionHandler(SAXSupport parser, boolean isPopulated)
        {
            super(parser, isPopulated);
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if (name.equals("notification"))
            {
                ((WebIServerSubscriptionNotificationImpl) getNotification()).setRfdMap(rfdMap);

                ((WebIServerSubscriptionNotificationImpl) getNotification()).handleNotification(parser, name, attributes);
            } else if ("FileFormat".equals(name))
            {
                // Remembers at the FileFormat start whether the element is a bulk export, because
                // the format is chosen only at the end of the element.
                this.isBulkExport = "1".equals(attributes.getValue("isBulkExport"));
            } else
            {
                super.doStartElement(namespaceURI, name, qName, attributes);
            }
        }

        @Override
        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
            // For a bulk export the format is rebuilt from arguments 2, 9 and 775 and the base
            // FileFormat handling is skipped; otherwise FileFormat falls through to the base
            // handler, which applies the numeric text. The flag is reset so a later FileFormat
            // starts clean.
            if ("FileFormat".equals(name) && this.isBulkExport)
            {
                content.setFormatImpl(WebIServerSubscriptionContentFormatsFactory.getInstance().getFormat(
                        content.getContentType(), 2, 9, 775));
                this.isBulkExport = false;
            }
            else if ("SpaceDelimiter".equals(name))
            {
                setSpaceDelimiter();
            }
            else if ("Message".equals(name))
            {
                _customMessage = getText();
            } else if ("SendPushNotification".equals(name))
            {
                _isPushNotify = "1".equals(getText());
            } else if ("SendBadge".equals(name))
            {
                _isUpdateBadge = "1".equals(getText());
            } else if ("BadgeMetricID".equals(name))
            {
                _badgeMetricId = getText();
            }else
            {
                super.doEndElement(namespaceURI, name, qName);
            }
        }

        private void setSpaceDelimiter()
        {
            ((WebSubscriptionDeliveryModeFileProperties) getDeliveryMode()).setSpaceDelimiter(getText());
        }
    }

    private class PrintSubscriptionDefinitionHandler extends FileSubscriptionDefinitionHandler
    {
        PrintSubscriptionDefinitionHandler(SAXSupport parser, boolean isPopulated)
        {
            super(parser, isPopulated);
        }
    }

    /**
     * Same as the file handler except that SpaceDelimiter is stored on the FTP settings.
     */
    private class FTPSubscriptionDefinitionHandler extends FileSubscriptionDefinitionHandler
    {
        FTPSubscriptionDefinitionHandler(SAXSupport parser, boolean isPopulated)
        {
            super(parser, isPopulated);
        }

        @Override
        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
            if ("SpaceDelimiter".equals(name))
            {
                setSpaceDelimiterFTP();
            }  else
            {
                super.doEndElement(namespaceURI, name, qName);
            }
        }

        private void setSpaceDelimiterFTP()
        {
            ((WebSubscriptionDeliveryModeFTPProperties) getDeliveryMode()).setSpaceDelimiter(getText());
        }
    }

    /**
     * Tracks which recipient subscription ids appear inside each destination element so the
     * destination's tp can be applied as their include type when the destination ends.
     */
    private class EmailSubscriptionDefinitionHandler extends SubscriptionDefinitionHandler
    {

        private int currType = -1;
        /**
         * Used as a set of subscription ids; the values are always null.
         */
        private Map includeTypeMap;
        private String currSubscriptionId = null;
        private boolean addedToMap = false;

        EmailSubscriptionDefinitionHandler(SAXSupport parser, boolean isPopulated)
        {
            super(parser, isPopulated);
        }

        private Map getIncludeTypeMap()
        {
            if (includeTypeMap == null)
            {
                includeTypeMap = new HashMap();
            }
            return includeTypeMap;
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("destination".equals(name))
            {
                // setting an includeType applies to only certain recipients
                // (as defined in sub xml)
                currType = attributes.getIntValue("tp");
            } else if ("contact".equals(name))
            {
                // A contact's id is held until its end unless an address inside it adds an id
                // first.
                currSubscriptionId = attributes.getValue("subscription_id");
                addedToMap = false;
            } else if ("address".equals(name))
            {
                // Example: a contact with subscription_id "C1" containing an address with "A1"
                // adds "A1" here and sets addedToMap, so "C1" is not added at the contact's end.
                currSubscriptionId = attributes.getValue("subscription_id");
                if (StringUtils.isNotEmpty(currSubscriptionId))
                {
                    addSubscriptionIDToMap();
                }
            } else
            {
                super.doStartElement(namespaceURI, name, qName, attributes);
            }
        }

        @Override
        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
            if ("destination".equals(name))
            {
                // go through the recipients and set the include type on those found in the map
                int size = getRecipientsImpl().size();
                // Each email recipient with a contact, whose key is in the map and whose include
                // type was not already set, takes the destination's type; the map and type are
                // then reset for the next destination.
                for (int i = 0; i < size; i++)
                {
                    WebSubscriptionRecipientEmailImpl email = (WebSubscriptionRecipientEmailImpl) getRecipientsImpl().get(i);
                    if (email.getContact() != null)
                    {
                        if (getIncludeTypeMap().containsKey(email.getKeyForIncludeTypeMap()) &&
                            !email.hasIncludeTypeBeenSet())
                        {
                            email.setIncludeTypeInternally(currType);
                            getIncludeTypeMap().remove(email.getKeyForIncludeTypeMap());
                        }
                    }
                }
                getIncludeTypeMap().clear();
                currType = -1;

            }
            // a contact whose subscription id was not yet added to the map gets added at its end
            else if ("contact".equals(name) &&
                     !addedToMap &&
                     StringUtils.isNotEmpty(currSubscriptionId))
            {
                addSubscriptionIDToMap();
            } else if ("SpaceDelimiter".equals(name))
            {
                ((WebSubscriptionDeliveryModeEmailProperties) getDeliveryMode()).setSpaceDelimiter(getText());
            } else if ("Message".equals(name))
            {
                _customMessage = getText();
            } else if ("SendPushNotification".equals(name))
            {
                _isPushNotify = "1".equals(getText());
            } else if ("SendBadge".equals(name))
            {
                _isUpdateBadge = "1".equals(getText());
            } else if ("BadgeMetricID".equals(name))
            {
                _badgeMetricId = getText();
            } else
            {

                super.doEndElement(namespaceURI, name, qName);
            }
        }

        private void addSubscriptionIDToMap()
        {
            getIncludeTypeMap().put(currSubscriptionId, null);
            currSubscriptionId = null;
            addedToMap = true;
        }
    }

    /**
     * Keeps the id of the last subscription element in the save reply, or an empty string when the
     * reply has none.
     */
    private static class SaveSubscriptionReturnHandler extends AbstractHandler
    {
        String subscriptionID = "";

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("subscription".equals(name))
            {
                subscriptionID = attributes.getStrValue("id", "");
            }

        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws Exception
        {
            // Do not respond to end elements
        }
    }

    private static class SaveSubscriptionMCSReturnHandler extends AbstractHandler
    {
        String subscriptionID = "";

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("subscription".equals(name))
            {
                subscriptionID = attributes.getStrValue("id", "");
            }

        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws Exception
        {
            // Do not respond to end elements
        }
    }

    /**
     * Base definition handler: reads the subscription attributes, triggers, owner, content,
     * contacts, bursting, prompts, delta XML, alerts, EMMA options and delivery settings. In MCS
     * mode it also hands off psl and contents to their own handlers.
     */
    private class SubscriptionDefinitionHandler extends AbstractHandler
    {
        private SAXXMLStringDumper sDumper;
        private String _answerString;
        private String _deltaXML;
        boolean forState;
        /**
         * The next delivery time and trigger type come from the triggers element and are applied
         * when schtr arrives, so triggers must precede schtr in the XML.
         */
        private ZonedDateTime nextDeliveryZonedDateTime;
        private String nextDelivery;
        private int triggerType;

        SubscriptionDefinitionHandler(SAXSupport parser, boolean isPopulated)
        {
            super(parser);
            _isPopulated = isPopulated;
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("subscription".equals(name))
            {
                loadSubscriptionAttributes(attributes);
                forState = "1".equals(attributes.getValue("forState"));
                if (delSettings instanceof WebSubscriptionDeliveryModeCacheProperties)
                {
                    // The cache type attribute is applied only when present and only when the
                    // settings are cache settings.
                    if (attributes.getIndex("ShortcutCacheUpdateFlag") != -1)
                    {
                        ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setCacheType(attributes.getIntValue(
                                "ShortcutCacheUpdateFlag"));
                    }
                }
            } else if ("triggers".equals(name))
            {
                if (attributes.getIndex("ndt") != -1)
                {
                    try
                    {
                        // The ndt text is parsed and reformatted as an ISO zoned string; a parse
                        // failure becomes a SAXException that stops parsing.
                        nextDeliveryZonedDateTime = DateTimeConverter
                                .getZonedDateTimeFromString((attributes.getStrValue("ndt")));
                        nextDelivery = DateTimeConverter
                                .getStringFromZonedDateTime(nextDeliveryZonedDateTime, DateTimeFormatter.ISO_ZONED_DATE_TIME);
                    } catch (WebUtilsException e)
                    {
                        throw new SAXException(e);
                    }
                }
                if (attributes.getIndex("tt") != -1)
                {
                    triggerType = attributes.getIntValue("tt");
                }
            } else if ("schtr".equals(name))
            {
                trigger = (WebIServerSubscriptionTriggerImpl) getDependent(attributes.getValue("rfd"));
                if (nextDeliveryZonedDateTime != null)
                {
                    trigger.setNextDeliveryZonedDateTime(nextDeliveryZonedDateTime);
                }
                if (nextDelivery != null)
                {
                    trigger.setNextDelivery(nextDelivery);
                }

                trigger.setTriggerType(triggerType);

                // The trigger comes from the rfd map, so the schedule object must have been parsed
                // earlier; its expired flag is read from this element.
                trigger
                        .setScheduleTriggerExpired(attributes.getBoolValue("expired"));
            } else if ("ow".equals(name))
            {
                owner = (WebUserEntityImpl) getDependent(attributes.getValue("rfd"));
            } else if ("content".equals(name))
            {
                WebObjectInfoImpl targetImpl = getDependent(attributes.getValue("rfd"));
                // Bursting and invalid-schedule flags default to false when the attributes are
                // absent.
                _isBursting = attributes.getBoolValue("is_bursting", false);

                invalidScheduleFlag = attributes.getBoolValue("invalid_schedule_flag", false);

                // The content object is created from the referenced target and then handed this
                // element so its own handling reads the rest of the content.
                content = (WebIServerSubscriptionContentResultSetImpl) WebIServerSubscriptionContentImpl.getInstance(_factory,
                        targetImpl, WebIServerSubscriptionImpl.this);
                content.handleContent(parser, name, attributes);
            } else if ("contacts".equals(name))
            {
                new ContactsHandler(parser);
            } else if ("burst_xml".equals(name))
            {
                new BurstingInfoHandler(parser);
                _burstLayoutKey = attributes.getStrValue("burst_layout_key", "");
            } else if ("pa".equals(name))
            {
                // The dumper is pushed so the raw inner XML of pa is captured as a string; the end
                // handler collects it.
                sDumper = new SAXXMLStringDumper();
                parser.pushContentHandler(sDumper);
            } else if ("delta_xml".equals(name))
            {
                sDumper = new SAXXMLStringDumper();
                parser.pushContentHandler(sDumper);
            } else if ("export_settings".equals(name))
            {
                // Expects content to have been parsed already, since export settings are read into
                // it.
                content.handleExportSettings(parser);
            } else if ("alert".equals(name))
            {
                // setContentForAlert also turns alerting on.
                setContentForAlert(getDependent(attributes.getValue("rfd")));
            } else if ("triggers".equals(name))
            {
                isSendNowSet = "1".equals(attributes.getValue("sendnow"));
            } else if ("emma_cube_options".equals(name))
            {
                new EmmaCubeOptionsHandler(parser);
            }else if (_isMCS)
            {
                // psl and contents are routed only when _isMCS, which loadSubscriptionAttributes
                // set from is_mcs on the subscription element, so that element must come first.
                if ("psl".equals(name))
                {
                    new PersonalizationHandler(parser, forState);
                }
                if ("contents".equals(name))
                {
                    new ContentsHandler(parser);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
            if ("pa".equals(name))
            {
                if (sDumper != null)
                {
                    _answerString = sDumper.getString();
                }
                sDumper = null;

            } else if ("subscription".equals(name))
            {
                // Prompt answers and delta XML are applied only at the subscription's end, once
                // content exists: as full prompt state when forState was set, otherwise as an
                // answer.
                if (content != null && StringUtils.isNotEmpty(_answerString))
                {
                    if (forState)
                    {
                        try
                        {
                            ((WebPromptsImpl) content.getPrompts()).restoreState(_answerString);
                        } catch (WebObjectsException e)
                        {
                            throw new SAXException(e);
                        }
                    } else
                    {
                        content.setPromptAnswer(_answerString);
                    }
                }
                if (content != null && (StringUtils.isNotEmpty(_deltaXML)))
                {
                    content.setDeltaXML(_deltaXML);
                }
            } else if ("FileFormat".equals(name))
            {
                try
                {
                    if (content != null)
                    {
                        // The FileFormat text must be a whole number; other text throws
                        // NumberFormatException.
                        content.setIserverFormat(Integer.parseInt(getText()));

                    }
                } catch (WebObjectsException e)
                {
                    throw new SAXException(e);
                }
            } else if ("delta_xml".equals(name))
            {
                if (sDumper != null)
                {
                    _deltaXML = sDumper.getString();
                }
                sDumper = null;
            } else if (delSettings != null && ((WebIServerSubscriptionDeliveryModePropertiesImpl) delSettings)
                    .isDeliverySettingsProperty(name))
            {
                ((WebIServerSubscriptionDeliveryModePropertiesImpl) delSettings).setStringValue(name, getText());
            } else if("MobileAppDeviceID".equals(name))
            {
                String mobileAppDeviceId = getText();
                if (StringUtils.isNotEmpty(mobileAppDeviceId) &&
                        (delSettings instanceof WebSubscriptionDeliveryModeMobileProperties))
                {
                    ((WebSubscriptionDeliveryModeMobileProperties)delSettings).setMobileAppDeviceId(mobileAppDeviceId);
                }
            } else if ("ReuseDataSetCache".equals(name))
            {
                // Only the text 1 turns reuse on; any other number turns it off.
                WebIServerSubscriptionImpl.this.setReuseDataSetCache(getIntValue() == 1);
            } else if ("ShortcutCacheUpdateFlag".equals(name) && delSettings != null) {
                ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setCacheType(getIntValue());
            }
            else if ("CacheFormatForShortcutCacheUpdateFlag".equals(name) && delSettings != null)
            {
                ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setShortcutCacheFormat(getIntValue());
            } else if ("JsonSelectedFlag".equals(name) && delSettings != null)
            {
                ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setShortcutCacheFormatJsonSelectedFlag(getIntValue());
            }
            else if ("isAllConsumers".equals(name))
            {
                // The recipient list exists because loadSubscriptionAttributes created it; the
                // value is copied to the delivery settings as well when they exist.
                recipientList.setIsAllConsumers(getIntValue());
                if (delSettings != null)
                {
                    ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setIsAllConsumers(getIntValue());
                }
            }
        }
    }

    /**
     * Routes instance_psl and contents_psl to their handlers, passing on the forState flag read
     * from the subscription element.
     */
    private class PersonalizationHandler extends AbstractHandler
    {
        private boolean mForState = false;

        PersonalizationHandler(SAXSupport parser, boolean forState)
        {
            super(parser);
            mForState = forState;
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {

        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("instance_psl".equals(name))
            {
                new InstancePersonalizationHandler(parser);
            }

            else if ("contents_psl".equals(name))
            {
                new ContentsPersonalizationHandler(parser, mForState);
            }

        }
    }

    private class InstancePersonalizationHandler extends AbstractHandler
    {
        InstancePersonalizationHandler(SAXSupport parser)
        {
            super(parser);
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("transformation_settings".equals(name))
            {

                new InstanceTransformationSettingsHandler(parser);
            }
        }
    }

    /**
     * Reads the shared transformation settings. The generic settings-property check runs first, so
     * the email-specific branches below see only names it rejected and then need the settings to
     * be email settings.
     */
    private class InstanceTransformationSettingsHandler extends AbstractHandler
    {
        InstanceTransformationSettingsHandler(SAXSupport parser)
        {
            super(parser);
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
            if (delSettings != null && ((WebIServerSubscriptionDeliveryModePropertiesImpl) delSettings)
                    .isDeliverySettingsProperty(name))
            {
                ((WebIServerSubscriptionDeliveryModePropertiesImpl) delSettings).setStringValue(name, getText());
            } else if("MobileAppDeviceID".equals(name))
            {
                String mobileAppDeviceId = getText();
                if (StringUtils.isNotEmpty(mobileAppDeviceId) &&
                        (delSettings instanceof WebSubscriptionDeliveryModeMobileProperties))
                {
                    ((WebSubscriptionDeliveryModeMobileProperties)delSettings).setMobileAppDeviceId(mobileAppDeviceId);
                }
            } else if (delSettings != null && "IncludeData".equals(name))
            {
                ((WebIServerSubscriptionDeliveryModeEmailPropertiesImpl) delSettings).setStringValue(name,
                        getText());
            } else if (delSettings != null && "Subject".equals(name))
            {
                ((WebIServerSubscriptionDeliveryModeEmailPropertiesImpl) delSettings).setStringValue(name,
                        getText());
            } else if (delSettings != null && "Message".equals(name))
            {
                ((WebIServerSubscriptionDeliveryModeEmailPropertiesImpl) delSettings).setStringValue(name,
                        getText());
            } else if (delSettings != null && "IncludeLink".equals(name))
            {
                ((WebIServerSubscriptionDeliveryModeEmailPropertiesImpl) delSettings).setStringValue(name,
                        getText());
            } else if (delSettings != null && "SendToHistory".equals(name))
            {
                ((WebIServerSubscriptionDeliveryModeEmailPropertiesImpl) delSettings).setStringValue(name,
                        getText());
            } else if ("ReuseDataSetCache".equals(name))
            {
                WebIServerSubscriptionImpl.this.setReuseDataSetCache(getIntValue() == 1);
            } else if ("ShortcutCacheUpdateFlag".equals(name) && delSettings != null)
            {
                ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setCacheType(getIntValue());
            }
            else if ("CacheFormatForShortcutCacheUpdateFlag".equals(name) && delSettings != null)
            {
                ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setShortcutCacheFormat(getIntValue());
            } else if ("JsonSelectedFlag".equals(name) && delSettings != null)
            {
                ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setShortcutCacheFormatJsonSelectedFlag(getIntValue());
            }
            else if ("isAllConsumers".equals(name))
            {
                recipientList.setIsAllConsumers(getIntValue());
                if (delSettings != null)
                {
                    ((WebSubscriptionDeliveryModeCacheProperties) delSettings).setIsAllConsumers(getIntValue());
                }
            }
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
        }
    }

    /**
     * Maps each content_psl to a content slot through its id attribute; an unknown id gives an
     * index that getContent rejects, which the next handler logs.
     */
    private class ContentsPersonalizationHandler extends AbstractHandler
    {
        private boolean mForState = false;

        ContentsPersonalizationHandler(SAXSupport parser, boolean forState)
        {
            super(parser);
            this.mForState = forState;
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {

        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("content_psl".equals(name))
            {
                String contentID = attributes.getValue("id");
                int contentIndex = getIndexById(contentID);
                new ContentPersonalizationHandler(parser, contentID, contentIndex, mForState);
            }
        }
    }

    /**
     * Collects one content's prompt answers and delta XML, storing them in its personalization
     * entry and, when the content slot resolves, on the content itself.
     */
    private class ContentPersonalizationHandler extends AbstractHandler
    {
        private WebContentPersonalization mContentPls;
        private SAXXMLStringDumper sDumper;
        private String deltaXML;
        private String answerString;
        private String burstLayoutKey;
        private int upperBound;
        private int lowerBound;
        private ArrayList<String> burstList = new ArrayList<String>();
        private String burstAddressAttID;
        private String burstFormID;

        private String burstDeviceID;
        private int mIndex;
        private WebIServerSubscriptionContentResultSetImpl currentContent;
        private boolean mForState = false;

        ContentPersonalizationHandler(SAXSupport parser, String contentId, int index, boolean isForState)
        {
            super(parser);
            mContentPls = new WebContentPersonalization();

            // An existing personalization for the id is reused, so repeated loads add to one
            // entry; otherwise a new one is registered under the id.
            WebContentPersonalization temp = (WebContentPersonalization) contentPls.get(contentId);
            if (temp == null)
                contentPls.put(contentId, mContentPls);
            else
                mContentPls = temp;

            mIndex = index;
            try
            {
                // Failure to find the content is only logged; currentContent stays null and values
                // are then kept only in the personalization.
                currentContent = (WebIServerSubscriptionContentResultSetImpl) getContent(index);
            } catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASSNAME, "ContentTransformationSettingsHandler",
                        e.getLocalizedMessage());
                // Not a failure
            }
            mForState = isForState;
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
            if ("delta_xml".equals(name))
            {
                if (sDumper != null)
                {
                    deltaXML = sDumper.getString();
                }
                sDumper = null;
                // The personalization always receives the captured text, even null; the content
                // receives it only when non-empty.
                mContentPls.setDeltaXML(deltaXML);
                if (currentContent != null && (StringUtils.isNotEmpty(deltaXML)))
                {
                    currentContent.setDeltaXML(deltaXML);
                }

            } else if ("pa".equals(name))
            {
                if (sDumper != null)
                {
                    answerString = sDumper.getString();
                }
                sDumper = null;
                mContentPls.setAnswerString(answerString);
                if (currentContent != null && StringUtils.isNotEmpty(answerString))
                {
                    // forState restores the full prompt state, otherwise the text is applied as a
                    // prompt answer, matching what the builder wrote.
                    if (mForState)
                    {
                        try
                        {
                            ((WebPromptsImpl) currentContent.getPrompts()).restoreState(answerString);
                        } catch (WebObjectsException e)
                        {
                            throw new SAXException(e);
                        }
                    } else
                    {
                        currentContent.setPromptAnswer(answerString);
                    }
                }
            } else if ("burst_xml".equals(name))
            {

            }
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("burst_xml".equals(name))
            {
                // bursting information of a content is not read
            }

            else if ("pa".equals(name))
            {
                sDumper = new SAXXMLStringDumper();
                parser.pushContentHandler(sDumper);

            } else if ("delta_xml".equals(name))
            {
                sDumper = new SAXXMLStringDumper();
                parser.pushContentHandler(sDumper);

            } else if ("transformation_settings".equals(name))
            {
                new ContentTransformationSettingsHandler(parser, mContentPls, mIndex);
            }
        }
    }

    /**
     * Reads one content's transformation settings into its personalization transformation,
     * creating that object if missing, and mirrors the format, modes and bookmark ids onto the
     * content.
     */
    private class ContentTransformationSettingsHandler extends AbstractHandler
    {

        private WebContentPersonalizationTransformation contentPlsTranformation;
        private int mIndex;
        private String mDelimiter;
        private boolean isUpdateBadge = false;
        private String badgeMetricId = null;
        private String fileName = null;
        private String historyLinkUrl = null;
        private String historyLinkWebServer = null;
        WebIServerSubscriptionContentResultSetImpl currentContent;
        WebContentPersonalization currentContentPersonzliation;

        ContentTransformationSettingsHandler(SAXSupport parser, WebContentPersonalization personalization, int index)
        {
            super(parser);
            currentContentPersonzliation = personalization;
            contentPlsTranformation = currentContentPersonzliation.getTransformation();
            if (contentPlsTranformation == null)
            {
                contentPlsTranformation = new WebContentPersonalizationTransformation();
                currentContentPersonzliation.setTransformation(contentPlsTranformation);
            }
            try
            {
                currentContent = (WebIServerSubscriptionContentResultSetImpl) getContent(index);
            } catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, CLASSNAME, "ContentTransformationSettingsHandler",
                        e.getLocalizedMessage());
                // Not a failure
            }
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException

        {
            // The format number goes to both the personalization and the content; text that is not
            // a number throws NumberFormatException.
            if ("FileFormat".equals(name))
            {
                contentPlsTranformation.setFileFormat(Integer.parseInt(getText()));
                if (currentContent != null)
                {
                    try
                    {
                        currentContent.setIserverFormat(Integer.parseInt(getText()));
                    } catch (WebObjectsException e)
                    {
                        throw new SAXException(e);
                    }
                }

            } else if ("SpaceDelimiter".equals(name))
            {
                mDelimiter = getText();
                // Goes to the subscription-level settings, so each content overwrites the
                // delimiter of the one before.
                setSpaceDelimiter(mDelimiter);
            }
            else if ("SendBadge".equals(name))
            {
                isUpdateBadge = "1".equals(getText());
                contentPlsTranformation.setIsUpdateBadge(isUpdateBadge);
            }
            else if ("BadgeMetricID".equals(name))
            {
                badgeMetricId = getText();
                contentPlsTranformation.setBadgeMetricId(badgeMetricId);
            }
            else if ("fileName".equals(name))
            {
                fileName = getText();
                contentPlsTranformation.setFileName(fileName);
            }
            else if ("HistoryLinkUrl".equals(name))
            {
                historyLinkUrl = getText();
                contentPlsTranformation.setHistoryLinkUrl(historyLinkUrl);
            }
            else if ("HistoryLinkWebServer".equals(name))
            {
                historyLinkWebServer = getText();
                contentPlsTranformation.setHistoryLinkWebServer(historyLinkWebServer);
            }
            else if ("content_mode".equals(name))
            {
                if (currentContent != null)
                {
                    try
                    {
                        // Example: "2;5" becomes [2, 5]; a non-numeric part becomes a
                        // SAXException.
                        currentContent.setContentModes(Arrays.stream(getText().split(";"))
                                .map(Integer::parseInt)
                                .collect(Collectors.toList()));
                    }
                    catch (NumberFormatException e)
                    {
                        throw new SAXException("Unexpected parsing error");
                    }
                }
            }
            else if ("bmids".equals(name)
                    && currentContent != null)
            {
                // Example: "B1;B2" becomes [B1, B2]; no conversion is done, so each part is taken
                // as written.
                currentContent.setBookmarkIds(Arrays.asList(getText().split(";")));
            }

        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("export_settings".equals(name))
            {
                // Requires the content slot to have resolved; currentContent is dereferenced
                // without a check.
                currentContent.handleExportSettings(parser);
            }

        }
    }

    /**
     * Builds MCS contents in document order, giving each the next running index from 0 and
     * appending it at the content element's end.
     */
    private class ContentsHandler extends AbstractHandler
    {
        private WebIServerSubscriptionContentResultSetImpl lContent = null;
        private int index = 0;

        ContentsHandler(SAXSupport parser)
        {
            super(parser);
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
            if ("content".equals(name))
            {
                if (contents == null)
                {
                    contents = new ArrayList<WebSubscriptionContent>();
                }
                contents.add(lContent);
            }
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("content".equals(name))
            {
                WebObjectInfoImpl targetImpl = getDependent(attributes.getValue("rfd"));

                invalidScheduleFlag = attributes.getBoolValue("invalid_schedule_flag", false);

                lContent = (WebIServerSubscriptionContentResultSetImpl) WebIServerSubscriptionContentImpl.getInstance(_factory,
                        targetImpl, WebIServerSubscriptionImpl.this, index);
                lContent.handleContentMCS(parser, name, attributes);

                index++;
            }
        }
    }

    /**
     * Turns contact, address and device elements into recipients that all share the current
     * contact.
     */
    private class ContactsHandler extends AbstractHandler
    {
        private WebIServerSubscriptionContactImpl currentContact = null;
        private boolean recipientAdded = false;
        private String subscriptionId;

        ContactsHandler(SAXSupport parser)
        {
            super(parser);
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws SAXException
        {
            // A contact that got no address or device becomes a recipient without a location;
            // recipientAdded prevents a second recipient for the same contact.
            if (name.equals("contact") && !recipientAdded)
            {
                WebSubscriptionRecipientImpl recipient = WebSubscriptionRecipientListImpl.getInstance(
                        getDeliveryMode().getMode(), _factory);
                recipient.setContact(currentContact);
                if (StringUtils.isNotEmpty(subscriptionId))
                {
                    recipient.setSubscriptionID(subscriptionId);
                }
                getRecipientsImpl().addRecipientInternal(recipient);
                recipientAdded = true;
                subscriptionId = null;
            }
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if (name.equals("contact"))
            {
                currentContact = new WebIServerSubscriptionContactImpl(_factory);
                currentContact.handleContact(parser, name, attributes);
                // A missing subscription_id becomes an empty string, which the end handler then
                // does not copy.
                subscriptionId = attributes.getStrValue("subscription_id", "");
                recipientAdded = false;
            } else if (name.equals("address"))
            {
                WebIServerSubscriptionAddressImpl address = new WebIServerSubscriptionAddressImpl(_factory);
                address.handleAddress(parser, name, attributes);
                address.setRfdMap(myRfdMap());
                addRecipient(attributes, address);
            } else if (name.equals("device"))
            {
                // The device location must already be in the rfd map; it is marked with sub-type 3
                // before being added.
                WebIServerSubscriptionDeviceLocationImpl dloc = (WebIServerSubscriptionDeviceLocationImpl) getDependent(attributes
                        .getValue("rfd"));
                if (dloc != null)
                {
                    dloc.setSubTypeInternally(3);
                    addRecipient(attributes, dloc);
                }
            }
        }

        private void addRecipient(AttributesXt attributes, WebSubscriptionLocation location)
        {
            WebSubscriptionRecipientImpl recipient = WebSubscriptionRecipientListImpl.getInstance(getDeliveryMode().getMode(),
                    _factory);
            recipient.setContact(currentContact);
            recipient.setLocation(location);
            recipient.setSubscriptionID(attributes.getValue("subscription_id"));
            getRecipientsImpl().addRecipientInternal(recipient);

            recipientAdded = true;
        }
    }

    /**
     * Collects EMMA cube refresh settings and installs them only at the end of emma_cube_options,
     * replacing any earlier options.
     */
    private class EmmaCubeOptionsHandler extends AbstractHandler
    {
        private WebSubscriptionEMMACubeOptionsImpl emmaCubeOptions = null;

        public EmmaCubeOptionsHandler(SAXSupport parser)
        {
            super(parser);
            emmaCubeOptions = new WebSubscriptionEMMACubeOptionsImpl();
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attrs) throws Exception
        {
            if (name.equals("ts"))
            {
                try
                {
                    // A ts or tb element missing a required attribute raises SAXSupportException,
                    // which is ignored, so that element's settings are skipped.
                    int refreshType = attrs.getIntValue("crt");
                    int action = attrs.getIntValue("ac");

                    emmaCubeOptions.setAllLevelRefreshType(refreshType);
                    emmaCubeOptions.setAllLevelAction(action);
                } catch (SAXSupportException e)
                {
                    // Do nothing
                }
            } else if (name.equals("tb"))
            {
                try
                {
                    String datasetId = attrs.getStrValue("did");
                    int refreshType = attrs.getIntValue("crt");
                    int action = attrs.getIntValue("ac");

                    emmaCubeOptions.setTableRefreshType(datasetId, refreshType);
                    emmaCubeOptions.setTableAction(datasetId, action);
                } catch (SAXSupportException e)
                {
                    // Do nothing
                }
            }
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws Exception
        {
            if (name.equals("emma_cube_options"))
            {
                WebIServerSubscriptionImpl.this.setEMMACubeOptions(emmaCubeOptions);
            }
        }
    }

    /**
     * Reads the burst segment bounds, attribute list and address settings directly into the
     * subscription's fields.
     */
    private class BurstingInfoHandler extends AbstractHandler
    {

        BurstingInfoHandler(SAXSupport parser)
        {
            super(parser);
        }

        @Override
        protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attributes)
                throws SAXException
        {
            if ("segment".equals(name))
            {
                // Missing bounds default to 0.
                _upperBound = attributes.getIntValue("ubd", 0);
                _lowerBound = attributes.getIntValue("lbd", 0);
            } else if ("burst_atts".equals(name))
            {
                // Let's preallocate to the exact number, since this list will not be changing
                _burstList = new ArrayList<String>(attributes.getIntValue("cn"));
            } else if ("burst_att".equals(name))
            {
                // Rebuilds the "id~name" form that the builder splits.
                _burstList.add(attributes.getValue("id") + "~"
                        + attributes.getValue("n"));
            } else if ("burst_address".equals(name))
            {
                // Each attribute is set as read, so one that is absent sets its field to whatever
                // getValue returns for it.
                setBurstAddressAttributeId(attributes.getValue("id"));
                setBurstFormId(attributes.getValue("form_id"));
                setBurstDeviceId(attributes.getValue("device_id"));
            }
        }

        protected void doEndElement(String namespaceURI, String name, String qName) throws Exception
        {
        }
    }
}
