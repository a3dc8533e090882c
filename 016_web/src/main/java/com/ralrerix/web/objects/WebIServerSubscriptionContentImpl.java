/*
 * Represents one target inside a subscription and works out which delivery formats that target may
 * use and which one is current. The subscription's delivery mode drives most decisions here:
 * format lookup, compression, addresses, locations and format filtering. The chosen format is held
 * twice, as the server code iServerFormatType and as a cached _contentFormat, and the setters keep
 * the two in step. The target object is loaded lazily from its ID. The content is written to XML
 * as a content element with a nested content_instance, and read back through SAX handlers;
 * subclasses supply the content type, the attribute reading and writing, and the format filtering.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.List;

import org.xml.sax.SAXException;

// Base implementation of a content for a subscription.
abstract class WebIServerSubscriptionContentImpl extends WebIServerSubscriptionComponentImpl implements WebSubscriptionContent
{
    /**
     * Source class name passed to the logger when getName fails.
     */
    private static final String CLASSNAME = WebIServerSubscriptionContentImpl.class.getName();
    /**
     * Owning subscription; its delivery mode is read by most methods, and only isFormatCompressed,
     * setCompressed and buildBodyMCS check it for null.
     */
    protected WebSubscription _subscription = null;
    /**
     * Stays null when built from an ID alone; getTarget then loads and caches it on first use.
     */
    private WebObjectInfo _target;
    /**
     * Cached format; getFormat rebuilds it from iServerFormatType while it is null, and
     * setIserverFormat resets it to null.
     */
    WebSubscriptionContentFormat _contentFormat = null;
    /**
     * Zero means unset, and getFormatMode then fills it in from the subclass export settings.
     */
    private int _formatMode;
    /**
     * Set to true whenever setFormat or setIserverFormat changes the format; nothing in this class
     * sets it back to false.
     */
    protected boolean _clearExportSettings = false;
    /**
     * Server-side format code; init seeds it from the default format type, and getFormat maps it
     * back to a format type when it rebuilds the cache.
     */
    int iServerFormatType;
    /**
     * Stored as given, with no copy; a non-null value makes format 3 always supported in
     * isFormatSupported.
     */
    private List<Integer> contentModes;
    /**
     * Stored as given, with no copy.
     */
    private List<String> bookmarkIds;

    /**
     * @param target The target object info
     */
    static WebSubscriptionContent getInstance(WebObjectsFactory factory, WebObjectInfo target, WebSubscription subscription)
    {
        // Chooses the subclass by target type: type 3 gives the Report subclass and type 55 the
        // Document subclass. A null target or any other type throws IllegalArgumentException.
        if (target != null)
        {
            switch (target.getType())
            {
                case 3:
                    return new WebIServerSubscriptionContentReportImpl(factory, target, subscription);
                case 55:
                    return new WebIServerSubscriptionContentDocumentImpl(factory, target, subscription);
                default:
                    throw new IllegalArgumentException("Invalid target specified");
            }
        }
        else
        {
            throw new IllegalArgumentException("Invalid target specified");
        }
    }

    /**
     * @param target The target object info
     * @param formatType the content format
     */
    static WebSubscriptionContent getInstance(WebObjectsFactory factory, WebObjectInfo target, WebSubscription subscription, int formatType)
    {
        // Same dispatch as the three-argument overload, but it also passes formatType on to the
        // subclass constructor.
        if (target != null)
        {
            switch (target.getType())
            {
                case 3:
                    return new WebIServerSubscriptionContentReportImpl(factory, target, subscription, formatType);
                case 55:
                    return new WebIServerSubscriptionContentDocumentImpl(factory, target, subscription, formatType);
                default:
                    throw new IllegalArgumentException("Invalid target specified");
            }
        }
        else
        {
            throw new IllegalArgumentException("Invalid target specified");
        }
    }

    /**
     * Constructs a WebIServerSubscriptionContentImpl
     * @param factory
     * @param id
     * @param subscription
     */
    WebIServerSubscriptionContentImpl(WebObjectsFactory factory, String id, WebSubscription subscription)
    {
        // The target is not resolved here; getTarget later loads it from this ID.
        super(factory, id, 16);
        init(subscription);
    }

    WebIServerSubscriptionContentImpl(WebObjectsFactory factory, WebObjectInfo target, WebSubscription subscription)
    {
        // The target must not be null, because its ID is read before anything else.
        super(factory, target.getID(), 16);
        _target = target;
        init(subscription);
    }

    private void init(WebSubscription subscription)
    {
        // This assignment must come first, because getDefaultFormatType on the next line reads the
        // subscription's delivery mode.
        _subscription = subscription;
        // The default format type, for example 12, is converted to its server code so that later
        // calls to getFormat can map it back.
        this.iServerFormatType = WebIServerSubscriptionContentFormatsFactory.mapToIServerFormat(getDefaultFormatType());
    }

    /**
     * Retrieves the available formats. A null value indicates that none are
     * available
     * 
     * @return A set of WebSubscriptionContentFormat objects or null
     */
    public SimpleList getAvailableFormats() throws WebObjectsException
    {
        // Stays null when the factory has no subscriptions source or when the source returns no
        // list.
        SimpleList subscriptionFormats = null;
        WebSubscriptionsSource subscriptionsSource =  _subscription.getSessionInfo().getFactory().getSubscriptionsSource();
        if (subscriptionsSource != null)
        {
            // When an alerting subscription points at different alert content, the formats are
            // looked up for the alert object's content type and then filtered against that
            // object's view media settings.
            if (isAlertContentDifferentFromSubscriptionContent())
            {
                SimpleList alertFormats = subscriptionsSource.getAvailableFormats(mapOIToContentType(_subscription.getContentForAlert()),
                                        _subscription.getDeliveryMode().getMode());
                subscriptionFormats = filterAvailableFormats(alertFormats, _subscription.getContentForAlert());
            }
            else
            {
                 SimpleList availableFormats = subscriptionsSource.getAvailableFormats(getContentType(),
                         _subscription.getDeliveryMode().getMode());
                 // In the ordinary case the subclass filter decides which formats remain.
                 subscriptionFormats = filterAvailableFormats(availableFormats);
            }
        }
        return subscriptionFormats;
    }

    int getSubscriptionObjectType()
    {
        try
        {
            // MCS subscriptions use this content's own type; other subscriptions use the type of
            // the subscription's main content.
            if (_subscription.getIsMCS())
            {
                return this.getContentType();
            }
            else
            {
                return _subscription.getContent().getContentType();
            }
        }
        catch (WebObjectsException e)
        {
            // Returns -1 when the lookup throws; that value matches none of the type checks in
            // isFormatSupported.
            return -1;
        }
    }

   private int mapOIToContentType(WebObjectInfo target)
   {
       // A null target falls back to 3. Type 3 is checked before the subtype, so a type 3 object
       // with subtype 14081 still yields 3, while any other type with subtype 14081 yields 14081
       // and everything else yields 55.
       int type = 3;
       if(target == null)
           return type;
       else if(target.getType() == 3)
           type = 3;
       else if(target.getSubType() == 14081)
           type = 14081;
       else
           type = 55;

       return type;
   }
   
    /**
     * Retrieves the available formats. A null value indicates that none are
     * available
     * 
     * @return A set of WebSubscriptionContentFormat objects or null
     */
    abstract SimpleList filterAvailableFormats(SimpleList formats) throws WebObjectsException;

    SimpleList filterAvailableFormats(SimpleList formats, WebObjectInfo target) throws WebObjectsException
    {
        // Null input gives null and an empty input gives an empty list; a non-empty input requires
        // a non-null target.
        SimpleList availableFormats = null;
        if (formats == null)
            return availableFormats;
        availableFormats = new SimpleListImpl();
        int size = formats.size();
        for (int i = 0; i < size; i++)
        {
            WebSubscriptionContentFormat format = (WebSubscriptionContentFormat) formats.item(i);
            WebViewMediaSettings viewMediaSettings = target.getViewMediaSettings();
            // Each format is kept or dropped by isFormatSupported, using the target's view media
            // settings, which are read again for every item.
            if (isFormatSupported(format.getType(), viewMediaSettings, target))
                availableFormats.add(format);
        }
        return availableFormats;
    }

    boolean isStreaming(int streamingFormat)
    {
        // Only type 9 counts as streaming, and isFormatSupported accepts it without further
        // checks.
        return streamingFormat == 9 ? true : false;
    }

    int mapFormatToViewMedia(int formatType)
    {
        // Maps a format type to the bit or bits tested against the view media's available modes.
        // For example, 10 and 11 both give 136, and 17 and 18 return their values directly. Any
        // unlisted type throws IllegalArgumentException, and isFormatSupported does not catch it.
        int viewMedia = -1;
        switch (formatType)
        {
            case 2:
                viewMedia = 1024;
                break;
            case 3:
                viewMedia = 16;
                break;
            case 4:
                viewMedia = 71;
                break;
            case 8:
                viewMedia = 32;
                break;
            case 10:
            case 11:
                viewMedia = 136;
                break;
            case 12:
                viewMedia = 512;
                break;
            case 13:
                viewMedia = 1;
                break;
            case 14:
                viewMedia = 2;
                break;
            case 15:
                viewMedia = 4;
                break;
            case 16:
                viewMedia = 128;
                break;
            case 17:
                return 131072;
            case 18:
                return 262144;
            case 19:
                viewMedia = 8192;
                break;
            case 20:
                viewMedia = 16384;
                break;
            default:
                throw new IllegalArgumentException("Unsupported format type: " + formatType);
        }
        return viewMedia;
    }

    public SimpleList getTriggers() throws WebObjectsException
    {
        // Only targets of type 3 or 55 are looked up by target ID and project ID; this may load
        // the target and needs the session to be a WebIServerSession. Other types query with null
        // IDs.
        if (this.getTargetType() == 3 ||
                this.getTargetType() == 55)
        {
            return getTriggers(getTarget().getID(), ((WebIServerSession) getSessionInfo()).getProjectID());
        }
        else
        {
            return getTriggers(null, null);
        }
    }

    public SimpleList getTriggers(String objectId, String projectId) throws WebObjectsException
    {
        // Passes the current target type along with the given IDs to the subscriptions source.
        return _factory.getSubscriptionsSource().getTriggers(objectId,
                getTargetType(), -1, projectId);
    }

    public boolean getTriggerNonSchedulable() throws WebObjectsException
    {
        // Uses the same type split as getTriggers, with null IDs for types other than 3 and 55.
        if (getTargetType() == 3 ||
                this.getTargetType() == 55)
        {
            return getTriggerNonSchedulable(getTarget().getID(), ((WebIServerSession) getSessionInfo()).getProjectID());
        }
        else
        {
            return getTriggerNonSchedulable(null,null);
        }
    }

    public boolean getTriggerNonSchedulable(String objectId, String projectId) throws WebObjectsException
    {
        // Uses the three-argument trigger lookup and returns only its non-schedulable flag.
        return _factory.getSubscriptionsSource().getTriggers(objectId,
                getTargetType(), projectId).isNonSchedulable();
    }

    public SimpleList getAddresses() throws WebObjectsException
    {
        // Addresses are filtered by the subscription's delivery mode alone, not by the target.
        return _factory.getSubscriptionsSource().getAddressesByDeliveryMode(_subscription.getDeliveryMode().getMode());
    }

    public SimpleList getLocations() throws WebObjectsException
    {
        // Locations are likewise chosen by delivery mode alone.
        return _factory.getSubscriptionsSource().getLocationsByDeliveryMode(_subscription.getDeliveryMode().getMode());
    }

     /**
     * Used to tell whether or not the format uses compression.
     * @return true if format uses compression, otherwise false
     */
     public boolean isFormatCompressed()
     {
         // Defaults to false when there is no subscription or the delivery mode is not 1, 2 or
         // 8192.
         boolean result = false;
         if (_subscription != null)
         {
             // Each case casts the delivery mode object to the properties type for that mode, so
             // the mode number and the object's class must agree.
             switch (_subscription.getDeliveryMode().getMode())
             {
                 case 1:
                     result = ((WebSubscriptionDeliveryModeEmailProperties) _subscription.getDeliveryMode()).isCompressed();
                     break;
                 case 2:
                     result = ((WebSubscriptionDeliveryModeFileProperties) _subscription.getDeliveryMode()).isCompressed();
                     break;
                 case 8192:
                     result = ((WebSubscriptionDeliveryModeFTPProperties) _subscription.getDeliveryMode()).isCompressed();
                 default:
                     break;
             }
         }
         return result;
     }

    public WebSubscriptionContentFormat getFormat()
    {
        // Built lazily; if the lookup throws, the field stays null and the next call tries again.
        if (_contentFormat == null)
        {
            try
            {
                if (WebSubscriptionHelper.isBulkExportable(getTarget())) {
                    // Bulk exportable targets use a fixed format
                    _contentFormat = WebIServerSubscriptionContentFormatsFactory.getInstance().getFormat(
                            getContentType(), _subscription.getDeliveryMode().getMode(), 9, 775);
                } else {
                    // Converts the stored server code back to a format type before looking up the
                    // format for this content type, delivery mode and target subtype.
                    int type = WebIServerSubscriptionContentFormatsFactory.mapFromIServerFormat(this.iServerFormatType);
                    _contentFormat = WebIServerSubscriptionContentFormatsFactory.getInstance().getFormat(getContentType(),
                            _subscription.getDeliveryMode().getMode(), type, getTarget().getSubType());
                }
            }
            catch (WebObjectsException e)
            {
                 // Do nothing here.
            }
        }
        // Runs on every call, even when a cached format is returned, so a later delimiter change
        // still reaches the format.
        setDelimiterOnContentFormat();
        return _contentFormat;
    }

    /**
     * Applies the delimiter setting to the current content format.
     */
    abstract void setDelimiterOnContentFormat();

    int getDefaultFormatType()
    {
        SimpleList formats = null;
        try
        {
            // The list is taken from the shared formats factory for this content type and delivery
            // mode, before any filtering.
            formats = WebIServerSubscriptionContentFormatsFactory.getInstance().getAvailableFormats(getContentType(),
                    _subscription.getDeliveryMode().getMode());
        }
        catch (WebObjectsException e)
        {
            //Do nothing here. Return default type
            return 3;
        }
        // The preference hook is false in this class, so the default is the first format in the
        // list. For example, a list of [12, 3] gives 12, and an empty list gives 3.
        if (isDefaultFormatSpecifiedInPreference())
        {
            return getDefaultFormatFromPreference();
        }
        else if (formats.size() > 0)
        {
            return ((WebIServerSubscriptionContentFormatImpl)formats.item(0)).getType();
        }
        else
        {
            return 3;
        }
    }

    int getDefaultFormatFromPreference()
    {
        // Subclasses can override this and the hook below to supply a preferred default.
        return 12;
    }

    boolean isDefaultFormatSpecifiedInPreference()
    {
        return false;
    }

    /**
     * Gets all possible formats that could be available for this content
     */
    SimpleList getAllFormats() throws WebObjectsException
    {
        // Returns every known format, not only those valid for this content; validateFormat checks
        // against this list.
        SimpleList results = WebIServerSubscriptionContentFormatsFactory.getInstance().getAllFormats();
        return results;
    }

    /**
     * Gets the name of the target of this content.
     *
     * @return the name of the content
     */
    public String getName()
    {
        try
        {
            // Refreshes the name from the target on each call; if the lookup fails, a warning is
            // logged and the previous name is returned.
            this._name = this.getTarget().getName();
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getName",
                    "Error while getting the name of the content", e);
        }
        return _name;
    }

    /**
     * Sets the delivery format type.
     *
     * @param format
     */
    public void setFormat(WebSubscriptionContentFormat format)
    {
        // Validation runs first, so a rejected format leaves the current format, the server code
        // and the flag unchanged.
        validateFormat(format);
        _contentFormat = format;
        // Keeps the server code in step with the new format, so a later rebuild in getFormat
        // resolves to the same type.
        this.iServerFormatType = WebIServerSubscriptionContentFormatsFactory.mapToIServerFormat(format.getType());
        // Marks the export settings for clearing because the format has changed.
        _clearExportSettings = true;
    }

    private void validateFormat(WebSubscriptionContentFormat format) throws IllegalArgumentException
    {
        // A linear search with equals over all formats; if the format list cannot be read, the
        // format is accepted.
        boolean valid = false;
        SimpleList allFormats;
        try
        {
            allFormats = this.getAllFormats();

            for (int i = 0; i < allFormats.size(); i++)
            {
                if (((WebSubscriptionContentFormat) allFormats.item(i)).equals(format))
                {
                    valid = true;
                    break;
                }
            }
        }
        catch (WebObjectsException e)
        {
            valid = true;    // Just assume the format is okay.
        }
        if (!valid)
            throw new IllegalArgumentException("The format specified is not one of the formats allowed: " + format);
    }

    /**
     * Set the format type of this subscription.
     * @param formatType - The type of the format.
     */
    void setIserverFormat(int formatType) throws WebObjectsException
    {
        // Setting the same code again does nothing. A new code drops the cached format so that
        // getFormat rebuilds it, and sets the clear flag.
        if (formatType != this.iServerFormatType)
        {
            this.iServerFormatType = formatType;
            this._contentFormat = null; // Reset content format.
            _clearExportSettings = true;
        }
    }

    void setFormatImpl(WebSubscriptionContentFormat f)
    {
        // Unlike setFormat, this neither validates nor updates iServerFormatType or the clear
        // flag.
        _contentFormat = f;
    }

    WebSubscriptionContentFormat getFormatImpl()
    {
        return _contentFormat;
    }

    /**
     * Used to tell whether or not the format uses compression.
     * @param compressed - T/F
     */
    public void setCompressed(boolean compressed)
    {
        if (_subscription != null)
        {
            // Only delivery modes 1 and 2 are written here; any other mode leaves compression as
            // it was.
            switch (_subscription.getDeliveryMode().getMode())
            {
                case 1:
                    ((WebSubscriptionDeliveryModeEmailProperties) _subscription.getDeliveryMode()).setCompression(compressed);
                    break;
                case 2:
                    ((WebSubscriptionDeliveryModeFileProperties) _subscription.getDeliveryMode()).setCompression(compressed);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the format mode
     *
     * @param formatMode
     */
    public void setFormatMode(int formatMode)
    {
        _formatMode = formatMode;
    }

    /**
     * @return the format mode
     */
    public int getFormatMode()
    {
        // If the subclass also returns 0, the value is recomputed on every call.
        if (_formatMode == 0)
            _formatMode = this.getFormatModeFromExportSettings();
        return _formatMode;
    }

    @Override
    public void setContentModes(List<Integer> modes) {
        this.contentModes = modes;
    }

    @Override
    public List<Integer> getContentModes() {
        return contentModes;
    }

    @Override
    public void setBookmarkIds(List<String> bookmarkIds) {
        this.bookmarkIds = bookmarkIds;
    }

    @Override
    public List<String> getBookmarkIds() {
        return bookmarkIds;
    }

    /**
     * Gets the target of this content as a WebObjectInfo.
     *
     *
     * @return a WebObjectInfo object which is the target of this content.
     * @throws WebObjectsException
     */
    public WebObjectInfo getTarget() throws WebObjectsException
    {
        // Lazy initialization: the target is only loaded when the content has an ID
        if (_target == null)
        {
            // With a null ID nothing is loaded and _target stays null, so later calls try again.
            String targetID = getID();
            WebObjectInfo wrapper = null;

            if (targetID != null)
            {
                WebObjectSource source = _factory.getObjectSource();
                // The source's flags are saved so they can be put back after the lookup.
                int oldFlags = source.getFlags();
                try
                {
                    // Flags are set only for this lookup, and the finally block restores them even
                    // when getObject throws, so other users of the source keep their own flags.
                    source.setFlags(70);
                    wrapper = source.getObject(targetID, getTargetType(), true );
                }
                finally
                {
                    source.setFlags(oldFlags);
                }
            }
            _target = wrapper;
        }
        return _target;
    }

    WebObjectInfoImpl getTargetImpl() throws WebObjectsException
    {
        // Callers rely on getTarget returning the implementation class; the XML builders use it
        // for the ID attribute.
        return (WebObjectInfoImpl)getTarget();
    }

    void buildBodyMCS(WebXMLBuilder builder, String projectId, String sessionId,
                      int delayedContentClearSetting, String contentNodeId, String newContentPlsKey, boolean personalized)
            throws WebObjectsException
    {
       // Opens the content element; every addChild must be matched by a closeElement, in nested
       // order.
       builder.addChild("content");
       builder.addAttribute("rfd", getTargetImpl().getIdAttrInternally());

       _subscription.getContentPlsByKey(newContentPlsKey);
       addAttributes(builder);

       // Personalization is taken from the parameter, whereas buildBody uses isPersonalized.
       builder.addAttribute("is_personalization", (personalized)?"1":"0");

        builder.addAttribute("pid", projectId);
        // The raw session ID goes through XMLUtils before it is written.
        builder.addAttribute("sid", XMLUtils.getResolvedSessionId(sessionId));
        builder.addAttribute("cnid", contentNodeId);
        builder.addAttribute("dt", delayedContentClearSetting);

        // The content instance part is skipped for single bookmark subscriptions
        if(_subscription == null
                || !_subscription.isSingleBookmarkSubscription())
        {
            // The nested instance element is written and closed before the outer content element
            // closes.
            builder.addChild("content_instance");
            addContentInstanceAttributes(builder);
            builder.closeElement();
        }

        // Closes the content element opened at the start of this method.
        builder.closeElement();
    }

    void buildBody(WebXMLBuilder builder) throws WebObjectsException
    {
        // Writes the same content and content_instance structure as buildBodyMCS, but without
        // project, session, node or delay attributes.
        builder.addChild("content");
        builder.addAttribute("rfd", getTargetImpl().getIdAttrInternally());
        // The attribute is present only for bursting subscriptions; it is not written as 0.
        if(_subscription.isBursting()) {
            builder.addAttribute("is_bursting", "1");
        }
        addAttributes(builder);
        builder.addAttribute("is_personalization", (isPersonalized())?"1":"0");
        // Unlike the MCS form, the instance element is always written.
        builder.addChild("content_instance");
        addContentInstanceAttributes(builder);
        builder.closeElement();
        builder.closeElement();

    }

    void handleContentMCS(SAXSupport support, String qName, AttributesXt attrs) throws SAXException
    {
       // Reads the content element's own attributes, then hands the nested elements to an MCS
       // instance handler.
       this.loadFromAttributes(attrs);
       new ContentMCSInstanceHandler(support);
    }

    void handleContent(SAXSupport support, String qName, AttributesXt attrs) throws SAXException
    {
       // Reads the content element's own attributes, then hands the nested elements to an instance
       // handler.
       this.loadFromAttributes(attrs);
       new ContentInstanceHandler(support);
    }

    /* Check whether this content has page-by */
    public abstract boolean hasPageBy() throws WebObjectsException;

    /* Handle window settings in the content */
    abstract void handleWindowSetting(AttributesXt attributes) throws SAXException;

    /**
     * Used by getFormatMode when no format mode has been set.
     */
    abstract int getFormatModeFromExportSettings();

    /**
     * Chooses the trigger query in getTriggers and the object type in getTarget's lookup.
     */
    abstract int getTargetType();

    abstract void loadFromAttributes(AttributesXt attrs) throws SAXException;

    abstract void loadFromAttributesMCS(AttributesXt attrs) throws SAXException;

    abstract void setPromptAnswer(String promptAnswer);

    abstract boolean isInstanceFromExistingMessage() throws WebObjectsException;

    /**
     * @param builder
     */
    abstract void addAttributes(WebXMLBuilder builder) throws WebObjectsException;

    /**
     * @param builder
     */
    abstract void addContentInstanceAttributes(WebXMLBuilder builder) throws WebObjectsException;

    /**
     * Handles the children of a content element: content_instance attributes are loaded into this
     * content, wds attributes go to handleWindowSetting, and other elements are ignored.
     */
    private class ContentInstanceHandler extends AbstractHandler
    {
          ContentInstanceHandler(SAXSupport support)
          {
              super(support);
          }

          protected void doEndElement(String uri, String name, String qName) throws SAXException
          {
          }

          protected void doStartElement(String uri, String name, String qName,
                                        AttributesXt attrs) throws SAXException
          {
              // Matches on the name parameter, not on qName.
              if(name.equals("content_instance"))
              {
                  loadFromAttributes(attrs);
              }
              else if(name.equals("wds"))
              {
                  handleWindowSetting(attrs);
              }
          }
    }

    public boolean isAlertContentDifferentFromSubscriptionContent()
    {
        // True only for an alerting subscription whose alert content exists and has an ID
        // different from this content's non-null ID.
        boolean result = false;

        if (_subscription.isAlertingSubscription())
        {
            WebObjectInfo alertContent = _subscription.getContentForAlert();
            if (alertContent != null)
            {
                String id = getID();
                if (id != null && !id.equals(alertContent.getID()))
                    result = true;
            }
        }
        return result;
    }

    protected boolean isFlashFormat(int formatType) {

        // Formats 10, 11 and 16 are treated as flash and are allowed only if the subclass reports
        // flash as available.
        return formatType == 11 ||
                formatType == 10 ||
                formatType == 16;

    }

    protected abstract boolean isFlashAvailable() throws WebObjectsException;

    /**
     * Checks whether the given format is supported for this content.
     *
     * @param formatType
     * @param viewMediaSettings
     * @param target
     * @throws WebObjectsException
     */
    protected boolean isFormatSupported(int formatType, WebViewMediaSettings viewMediaSettings, WebObjectInfo target)
            throws WebObjectsException {
        // Checks run in order: streaming, then format 3 with content modes set, then flash, then
        // phone or tablet, then the view media rules. Each later check can overwrite the result of
        // an earlier one, and a null viewMediaSettings leaves the other formats supported.
        boolean result = true;

        if (isStreaming(formatType)) {
            // ignore streaming format for content
            return result;
        }

        // A non-null content modes list makes format 3 supported without any view media check.
        if (formatType == 3 && getContentModes() != null) {
            // format 3 is always allowed when content modes are set
            return result;
        }
        if (isFlashFormat(formatType)) {
            result = isFlashAvailable();
        } else if (isPhoneFormat(formatType) || isTabletFormat(formatType)) {
            // Phone and tablet formats are allowed only for cache delivery, mode 64.
            result = isCacheSubscription();
        } else {
            if (viewMediaSettings != null) {
                int availableModes = viewMediaSettings.getAvailableModes();
                int viewMedia = mapFormatToViewMedia(formatType);

                // A custom view media setting that lacks the format's bit rejects the format;
                // default settings accept every bit.
                if (!viewMediaSettings.isDefault() && (availableModes & viewMedia) == 0) {
                    result = false;
                }
                int mode = _subscription.getDeliveryMode().getMode();
                try {
                    // Format 20 by email, mode 1, is rejected when the subscription object type is
                    // 3 and the view media is default.
                    if (20 == formatType) {
                        if (mode == 1
                                && getSubscriptionObjectType() == 3
                                && viewMediaSettings.isDefault()) {
                            result = false;
                        }
                    }
                    // Format 20 maps to 16384. For email or file delivery with object type 14081,
                    // if either bit 0x2000 or 0x0800 is available, the server feature check
                    // replaces any earlier result. For example, availableModes of 0x2000 fails the
                    // 16384 test but is then decided by the feature check.
                    if (viewMedia == 16384
                            && (mode == 1
                            || mode == 2)
                            && getSubscriptionObjectType() == 14081) {
                        if((availableModes & 0x2800)!=0) {
                            result = DSSXMLClassFactory.getServerSessionInstance()
                                    .getObjectServer().IsFeatureEnabled(_factory.getIServerSession().getSessionID(),
                                            "DS/MSTRFile");
                        }
                    }
                } catch (MSTRWebAPIException e) {
                    // A server error during the checks rejects the format.
                    result = false;
                }
            }
        }

        return result;
    }

    private boolean isPhoneFormat(int formatType)
    {
        return formatType == 17;
    }

    private boolean isTabletFormat(int formatType)
    {
        return formatType == 18;
    }

    private boolean isCacheSubscription()
    {
        // Cache subscriptions are those with delivery mode 64.
        return _subscription.getDeliveryMode().getMode()
                == 64;
    }

    /**
     * Same dispatch as ContentInstanceHandler, but matched on localName.
     */
    private class ContentMCSInstanceHandler extends AbstractHandler
    {
        ContentMCSInstanceHandler(SAXSupport support)
        {
            super(support);
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException
        {
        }

        protected void doStartElement(String uri, String localName, String qName,
                AttributesXt attrs) throws SAXException
                {
            if(localName.equals("content_instance"))
            {
                loadFromAttributes(attrs);
            }
            else if(localName.equals("wds"))
            {
                handleWindowSetting(attrs);
            }
                }
    }


    protected int getRWExportMode() {
        // Format modes 2 and 5 give 1; modes 3, 4 and 6 give 0; any other mode gives -1.
        int rwExportMode = -1;
        switch(getFormatMode())
        {
            case 2:
            case 5:
                rwExportMode = 1;
                break;
            case 3:
            case 4:
            case 6:
                rwExportMode = 0;
                break;
            default:
                // default fall through to -1, the non-range case
        }
        return rwExportMode;
    }

    protected int getRWRange() {
        // Format mode 2 gives 4; modes 3, 4 and 5 give 0; mode 6 gives 1; any other mode gives -1.
        int rwRange = -1;
        switch(getFormatMode())
        {
            case 2:
                rwRange = 4;
                break;
            case 3:
            case 4:
            case 5:
                rwRange = 0;
                break;
            case 6:
                rwRange = 1;
                break;
            default:
                // default fall through to -1, the non-range case
        }
        return rwRange;
    }

    /**
     * Combines the two tables above. A range of 0 gives 0 or 2, any other range gives 3 or 1, and
     * an export mode of -1 gives -1. Traced out: format mode 2 gives 1, 3 and 4 give 0, 5 gives 2,
     * 6 gives 3, and any other mode gives -1.
     */
    protected int resolveRWExportMode() {
        int rwExportMode = getRWExportMode();
        if (getRWRange() == 0) {
            if (rwExportMode == 0) {
                return 0;
            } else {
                return 2;
            }
        }
        // any other range
        if (rwExportMode != -1) {
            if (rwExportMode == 0) {
                return 3;
            } else {
                return 1;
            }
        }
        return -1;
    }
}
