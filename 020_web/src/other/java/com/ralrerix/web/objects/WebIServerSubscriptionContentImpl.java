package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

abstract class WebIServerSubscriptionContentImpl extends
		WebIServerSubscriptionComponentImpl implements WebSubscriptionContent {

	// / The classname for logging and exception handling
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionContentImpl"; //$NON-NLS-1$
	// / The subscription this content object belongs to.
	protected WebSubscription _subscription;
	// / The target object (the report or document).
	private WebObjectInfo _target;
	// / The format for the subscription.
	WebSubscriptionContentFormat _contentFormat;

	private int _formatMode;

	protected boolean _clearExportSettings = false;

	int iServerFormatType;

	/**
	 * Create a new ServerContent object for the given target. Its subscription
	 * is set to the subscription object.
	 */
	static WebSubscriptionContent getInstance(WebObjectsFactory factory,
			WebObjectInfo target, WebSubscription subscription) {
		// validate target
		if (target == null) {
			throw new IllegalArgumentException("Invalid target specified"); //$NON-NLS-1$
		}
		WebSubscriptionContent content = null;

		switch (target.getType()) {
		case 3: // report definition
			content = new WebIServerSubscriptionContentReportImpl(factory,
					target, subscription);
			break;
		case 55: // document definition
			content = new WebIServerSubscriptionContentDocumentImpl(factory,
					target, subscription);
			break;
		default:
			throw new IllegalArgumentException("Invalid target specified"); //$NON-NLS-1$
		}

		return content;
	}

	/**
	 * Create a new WebContent object for this session with the given ID. Its
	 * subscription is set to the subscription object.
	 */
	WebIServerSubscriptionContentImpl(WebObjectsFactory factory, String id,
			WebSubscription parent) {
		// 16: contents storage collection
		super(factory, id, 16);
		init(parent);
	}

	WebIServerSubscriptionContentImpl(WebObjectsFactory factory,
			WebObjectInfo info, WebSubscription parent) {
		// The target passed in is kept, so getTarget does not need to load it from the object
		// source.
		super(factory, info.getID(), 16);

		_target = info;
		init(parent);
	}

	/**
	 * Sets the owning subscription and initializes the format type.
	 */
	private void init(WebSubscription parent) {
		_subscription = parent;

		// initialize the instance data
		iServerFormatType = WebIServerSubscriptionContentFormatsFactory.mapToIServerFormat(this.getDefaultFormatType());
	}

	/**
	 * Get the list of possible formats for this subscription.
	 */
	public SimpleList getAvailableFormats() throws WebObjectsException {

		SimpleList formats = null;
		WebSubscriptionsSource subSource = _subscription.getSessionInfo().getFactory().getSubscriptionsSource();

		if (subSource != null) {
			if (isAlertContentDifferentFromSubscriptionContent()) {
				WebObjectInfo alertObj = _subscription.getContentForAlert();
				formats = subSource.getAvailableFormats(mapOIToContentType(alertObj),
					_subscription.getDeliveryMode().getMode());
				// Filtering uses the alert object's own view media settings rather than the
				// subscription target's.
				formats = filterAvailableFormats(formats, alertObj);
			} else {
				formats = subSource
						.getAvailableFormats(getContentType(),
						_subscription.getDeliveryMode().getMode());
				formats = filterAvailableFormats(formats);
			}
		}
		return formats;
	}

	private int mapOIToContentType(WebObjectInfo alertContent) {
		// A null alert content falls back to report type 3. A non-report with subtype 14081 keeps
		// that subtype as its content type, and every other non-report is treated as a document
		// (55).
		int result = 3;
		if (alertContent == null)
			return result;
		if (alertContent.getType() == 3)
			result = 3;
		else if (alertContent.getSubType() == 14081)
			result = 14081;
		else
			result = 55;
		return result;
	}

	/**
	 * Get the list of possible formats for this subscription, based on the
	 * session/target.
	 */
	abstract SimpleList filterAvailableFormats(SimpleList formats)
			throws WebObjectsException;

	/**
	 * Filter out format types that we don't support on the target object side.
	 * 
	 * @param formats
	 * @param target
	 * @return
	 * @throws WebObjectsException
	 */
	SimpleList filterAvailableFormats(SimpleList formats, WebObjectInfo target)
			throws WebObjectsException {
		if (formats == null)
			return null;

		SimpleList filteredFormats = new SimpleListImpl();
		for (int i = 0; i < formats.size(); i++) {
			WebSubscriptionContentFormat format = (WebSubscriptionContentFormat) formats.item(i);
			if (isFormatSupported(format.getType(),
					target.getViewMediaSettings(), target))
				filteredFormats.add(format);
		}
		return filteredFormats;
	}

	boolean isStreaming(int formatType) {
		return formatType == 9;
	}

	/**
	 * Checks if specified format is supported based on the view media settings.
	 * 
	 * @param formatType
	 * @param settings
	 * @return
	 * @throws WebObjectsException
	 */
	protected boolean isFormatSupported(int formatType,
			WebViewMediaSettings settings, WebObjectInfo target)
			throws WebObjectsException {
		boolean isSupported = true;
		// Streaming is tested before Flash and media settings, so it is never filtered; Flash
		// types depend only on isFlashAvailable and ignore the media settings.
		if (isStreaming(formatType)) {
			// Streaming formats are always supported
			isSupported = true;
		} else if (isFlashFormat(formatType)) {
			// Check for Flash support
			isSupported = isFlashAvailable();
		} else if (settings != null) {
			int modes = settings.getAvailableModes();
			int mapping = mapFormatToViewMedia(formatType);
			// A format is filtered out only when the settings are not default and none of its
			// mapped media bits are enabled. For example, format 4 maps to 71, so it stays if any
			// of bits 1, 2, 4 or 64 is set in the available modes.
			if (!settings.isDefault() && (modes & mapping) == 0) {
				isSupported = false;
			}
		}
		return isSupported;
	}

	/**
	 * Maps the WebSubscriptionContentFormat to WebViewMediaSettings.
	 * 
	 * @param formatType
	 * @return
	 */
	int mapFormatToViewMedia(int formatType) {
		int mapping;
		switch (formatType) {
		case 2:
			mapping = 1024;
			break;
		case 3:
			mapping = 16;
			break;
		case 4:
			// This mask combines several media bits (1 + 2 + 4 + 64), unlike most cases, which map
			// to a single bit.
			mapping = 71;
			break;
		case 8:
			mapping = 32;
			break;
		case 10:
		case 11:
			// Formats 10 and 11 share the mask 136 (8 + 128), so either of those bits enables
			// them.
			mapping = 136;
			break;
		case 12:
			mapping = 512;
			break;
		case 13:
			mapping = 1;
			break;
		case 14:
			mapping = 2;
			break;
		case 15:
			mapping = 4;
			break;
		case 16:
			mapping = 128;
			break;
		default:
			// Callers must screen out streaming and Flash types first; isFormatSupported does
			// this, but 9 and other unlisted types throw here.
			throw new IllegalArgumentException("Unsupported format type: " //$NON-NLS-1$
					+ formatType);
		}
		return mapping;
	}

	public SimpleList getTriggers() throws WebObjectsException {
		SimpleList triggers = null;

		// only reports (3) and documents (55) look up triggers by target
		if (getTargetType() != 3
				&& getTargetType() != 55) {
			triggers = this.getTriggers(null, null);
		} else {
			triggers = this.getTriggers(getTarget().getID(),
					((WebIServerSession) getSessionInfo()).getProjectID());
		}

		return triggers;
	}

	public SimpleList getTriggers(String targetID, String projectID)
			throws WebObjectsException {
		return _factory.getSubscriptionsSource().getTriggers(targetID,
				getTargetType(),
				-1,
				projectID);
	}

	/**
	 * Get the list of contacts for this subscription.
	 */
	public SimpleList getAddresses() throws WebObjectsException {
		return _factory.getSubscriptionsSource().getAddressesByDeliveryMode(_subscription.getDeliveryMode().getMode());
	}

	public SimpleList getLocations() throws WebObjectsException {
		return _factory.getSubscriptionsSource().getLocationsByDeliveryMode(_subscription.getDeliveryMode().getMode());
	}

	/**
	 * Get the flag for compression. True turns compression on, false turns it
	 * off.
	 */
	public boolean isFormatCompressed() {
		boolean compress = false;

		if (_subscription != null) {
			switch (_subscription.getDeliveryMode().getMode()) {
			case 1: // email delivery
				// The cast assumes mode 1 always carries email properties and mode 2 file
				// properties; other modes report no compression.
				compress = ((WebSubscriptionDeliveryModeEmailProperties) (_subscription
						.getDeliveryMode())).isCompressed();
				break;
			case 2: // file delivery
				compress = ((WebSubscriptionDeliveryModeFileProperties) (_subscription
						.getDeliveryMode())).isCompressed();
				break;
			default:
				break;
			}
		}

		return compress;
	}

	/**
	 * Get the content format for the subscription.
	 */
	public WebSubscriptionContentFormat getFormat() {
		if (_contentFormat == null) {
			try {
				if (WebSubscriptionHelper.isBulkExportable(getTarget())) {
					_contentFormat = WebIServerSubscriptionContentFormatsFactory
							.getInstance().getFormat(getContentType(),
									_subscription.getDeliveryMode().getMode(),
									9,
									775);
				} else {
					int serverType = WebIServerSubscriptionContentFormatsFactory
							.mapFromIServerFormat(iServerFormatType);
					_contentFormat = WebIServerSubscriptionContentFormatsFactory
							.getInstance().getFormat(getContentType(),
									_subscription.getDeliveryMode().getMode(),
									serverType,
									getTarget().getSubType());
				}
			} catch (WebObjectsException e) {
				// it is okay. Client will get a null format.
			}
		}
		// This runs on every call, including when the format was already cached, so subclasses
		// must tolerate a null _contentFormat here.
		setDelimiterOnContentFormat();
		return _contentFormat;

	}

	abstract void setDelimiterOnContentFormat();

	/**
	 * Get the default format type.
	 * 
	 * @return
	 */
	int getDefaultFormatType() {
		SimpleList formats = null;
		try {
			formats = WebIServerSubscriptionContentFormatsFactory
					.getInstance().getAvailableFormats(this.getContentType(),
							_subscription.getDeliveryMode().getMode());
		} catch (WebObjectsException e) {
			return 3;
		}

		// The check here is to know whether the default format is specified in
		// the preferences table.
		if (isDefaultFormatSpecifiedInPreference())
			return getDefaultFormatFromPreference();

		// Without a preference the first listed format becomes the default; an empty list or a
		// failed lookup falls back to type 3.
		if (formats.size() > 0) // other wise choose first one in the list
			return ((WebIServerSubscriptionContentFormatImpl) formats.item(0))
					.getType();
		else
			return 3;
	}

	/**
	 * Get the default Format from the preferences.
	 * 
	 * @return
	 */

	int getDefaultFormatFromPreference() {
		// This is used only when isDefaultFormatSpecifiedInPreference returns true, which never
		// happens in this class.
		return 12;
	}

	/**
	 * Is the default format specified in this preferences Table.
	 * 
	 * @return
	 */

	boolean isDefaultFormatSpecifiedInPreference() {
		// To be overridden when the preference value is set.
		return false;
	}

	/**
	 * Get the list of supported formats for an IServer Subscription.
	 * 
	 * @return
	 * @throws WebObjectsException
	 */
	SimpleList getAllFormats() throws WebObjectsException {
		return WebIServerSubscriptionContentFormatsFactory.getInstance()
				.getAllFormats();
	}

	@Override
	public String getName() {
		try {
			// If the target lookup fails, the previously held _name is returned unchanged.
			_name = getTarget().getName();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getName", //$NON-NLS-1$
					"Error while getting the name of the content", e); //$NON-NLS-1$
		}
		return _name;
	}

	/**
	 * Set the content format for the subscription.
	 */
	public void setFormat(WebSubscriptionContentFormat format) {
		// Validation runs first, so a rejected format leaves _contentFormat and iServerFormatType
		// unchanged; if the format list cannot be loaded, any format is accepted.
		validateFormat(format);
		this._contentFormat = format;
		iServerFormatType = WebIServerSubscriptionContentFormatsFactory
				.mapToIServerFormat(format.getType());
		// Any explicit format change flags the export settings for clearing, even if the new
		// format equals the old one.
		_clearExportSettings = true;
	}

	/**
	 * Validate the format and throw exception if not valid.
	 * 
	 * @param format
	 * @throws IllegalArgumentException
	 */
	private void validateFormat(WebSubscriptionContentFormat format)
			throws IllegalArgumentException {
		boolean isValidFormat = false;
		SimpleList allFormats = null;

		try {
			allFormats = getAllFormats();

			for (int i = 0; i < allFormats.size(); i++) {
				if (((WebSubscriptionContentFormat) allFormats.item(i))
						.equals(format)) {
					isValidFormat = true;
					break;
				}
			}

			if (!isValidFormat)
				throw new IllegalArgumentException(
						"The format specified is not one of the formats allowed: " //$NON-NLS-1$
								+ format);
		} catch (WebObjectsException e) {
			// it is okay. The format is not validated when no formats are
			// available.
		}
	}

	/**
	 * Set the Intelligence Server format type without validating it.
	 * 
	 * @param format
	 */

	void setIserverFormat(int format) throws WebObjectsException {
		// Only a real change drops the cached format and marks export settings for clearing;
		// setting the same value again keeps both untouched.
		if (format != iServerFormatType) // format has changed. clear cached
											// values
		{
			this.iServerFormatType = format;

			// Clearing the cache makes the next getFormat rebuild the format from the new server
			// format type.
			_contentFormat = null;
			_clearExportSettings = true;
		}
	}

	void setFormatImpl(WebSubscriptionContentFormat format) {
		this._contentFormat = format;

	}

	/**
	 * Get the format without validating it.
	 */
	WebSubscriptionContentFormat getFormatImpl() {
		return _contentFormat;
	}

	/**
	 * Set the flag for compression. True turns compression on, false turns it
	 * off.
	 */
	public void setCompressed(boolean compress) {
		if (_subscription != null) {
			switch (_subscription.getDeliveryMode().getMode()) {
			// Modes other than email and file ignore the setting.
			case 1: // email delivery
				((WebSubscriptionDeliveryModeEmailProperties) (_subscription
						.getDeliveryMode())).setCompression(compress);
				break;

			case 2: // file delivery
				((WebSubscriptionDeliveryModeFileProperties) (_subscription
						.getDeliveryMode())).setCompression(compress);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Set the content format mode for the subscription.
	 */
	public void setFormatMode(int formatMode) {
		_formatMode = formatMode;
	}

	/**
	 * Get the content format mode for the subscription.
	 */
	public int getFormatMode() {

		// Zero means unset, so a mode explicitly set to 0 is replaced by the value inferred from
		// export settings on the next read.
		if (_formatMode == 0) // unset so try to infer
			_formatMode = getFormatModeFromExportSettings();

		return _formatMode;
	}

	/**
	 * Get the target for the subscription.
	 */
	public WebObjectInfo getTarget() throws WebObjectsException {
		// A null ID leaves _target null, and the next call tries the load again.
		if (_target == null)
		{
			WebObjectSource src = null;
			WebObjectInfo target = null;

			String id = getID();
			if (id != null) {
				src = _factory.getObjectSource();

				// object source flags used while loading the target
				int fullFlag = 70;

				// store flags
				int oldFlags = src.getFlags();
				try {
					// The source's own flags are overridden only for this load and restored in
					// finally, even if getObject throws.
					src.setFlags(fullFlag);

					target = src.getObject(id, getTargetType(), true);
				} finally {
					// restore flags
					src.setFlags(oldFlags);
				}
			}
			_target = target;
		}

		return _target;
	}

	WebObjectInfoImpl getTargetImpl() throws WebObjectsException {
		return (WebObjectInfoImpl) getTarget();
	}

	// /////////////////////// xml conversion

	/**
	 * Populate our xml data into the xml builder.
	 */
	void buildBody(WebXMLBuilder xml) throws WebObjectsException {
		xml.addChild("content"); //$NON-NLS-1$
		// The content element stays open while addAttributes writes onto it, and content_instance
		// is nested inside; the two closeElement calls close them innermost first.
		xml.addAttribute("rfd", getTargetImpl().getIdAttrInternally()); //$NON-NLS-1$

		// flag bursting subscriptions
		if (_subscription.isBursting() == true) {
			xml.addAttribute("is_bursting", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		addAttributes(xml);
		xml.addAttribute("is_personalization", //$NON-NLS-1$
				isPersonalized() ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$

		xml.addChild("content_instance"); //$NON-NLS-1$

		addContentInstanceAttributes(xml);

		xml.closeElement();
		xml.closeElement();
	}

	/**
	 * handle the content tag by loading its attributes and creating a scanner
	 * for further processing.
	 */
	void handleContent(SAXSupport parsedXML, String namespaceURI,
			AttributesXt atts) throws SAXException {
		loadFromAttributes(atts);
		// The handler is created for its side effect of taking over parsing of the nested
		// elements; the reference is not kept.
		new ContentInstanceHandler(parsedXML);
	}

	/**
	 * Returns whether this content object has Page By or not.
	 * @return
	 * @throws WebObjectsException 
	 */
	public abstract boolean hasPageBy() throws WebObjectsException;
	
	/**
	 * Subclasses handle the info from 'wds' tags.
	 * 
	 * @param atts
	 * @throws SAXException
	 */
	abstract void handleWindowSetting(AttributesXt atts) throws SAXException;

	// /////////////////////// internal helpers

	/**
	 * try to deduce the format mode, if it cannot do so, return default format
	 * mode.
	 */
	abstract int getFormatModeFromExportSettings();

	/**
	 * Get the target type for this class.
	 */
	abstract int getTargetType();

	/**
	 * Populate ourself from the attributes in atts.
	 */
	abstract void loadFromAttributes(AttributesXt atts) throws SAXException;

	/**
	 * Set prompt answers for an Intelligence Server Content. Each content can
	 * set the prompts in its own way.
	 */
	abstract void setPromptAnswer(String prompts);

	/**
	 * Test whether this instance represents an existing message.
	 */
	abstract boolean isInstanceFromExistingMessage() throws WebObjectsException;

	/**
	 * Add the attributes of the content tag
	 * 
	 * @param xml
	 */
	abstract void addAttributes(WebXMLBuilder xml) throws WebObjectsException;

	/**
	 * Writes the content instance attributes into the XML builder.
	 * 
	 * @param xml
	 * @throws WebObjectsException
	 */
	abstract void addContentInstanceAttributes(WebXMLBuilder xml)
			throws WebObjectsException;

	/**
	 * Helper class for loading the content instance xml.
	 */
	private class ContentInstanceHandler extends AbstractHandler {
		ContentInstanceHandler(SAXSupport parsedXML) {
			super(parsedXML);
		}

		@Override
		protected void doStartElement(String namespaceURI,
				String sName, // simple name (without namespace
				String qName, // qualified name (with namespace)
				AttributesXt atts) throws SAXException {

			// Attributes on content_instance go through the same loadFromAttributes as the outer
			// content tag, so subclasses must accept both attribute sets.
			if (sName.equals("content_instance")) //$NON-NLS-1$
				loadFromAttributes(atts);
			else if (sName.equals("wds")) //$NON-NLS-1$
				handleWindowSetting(atts);
		}

		protected void doEndElement(String namespaceURI, String sName,
				String qName) throws SAXException {
		}
	}

	/**
	 * Alert With Content feature permits to have a different content selected
	 * for subscription and alerting. This method checks whether alert content
	 * is different from subscription content.
	 * 
	 * @return
	 */
	public boolean isAlertContentDifferentFromSubscriptionContent() {
		boolean isDifferent = false;
		if (_subscription.isAlertingSubscription()) {
			// Check if it's a different object.
			WebObjectInfo alertContent = _subscription.getContentForAlert();
			if (alertContent != null) {
				String subscriptionContentId = getID();
				// With no content ID, this reports no difference, even if alert content exists.
				if (subscriptionContentId != null) {
					if (!subscriptionContentId
							.equals(alertContent.getID())) {
						isDifferent = true;
					}
				}
			}
		}
		return isDifferent;
	}

	protected boolean isFlashFormat(int format) {
		return (format == 11)
				|| (format == 10)
				|| (format == 16);
	}

	protected abstract boolean isFlashAvailable() throws WebObjectsException;
}
