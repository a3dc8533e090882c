/*
 * Represents a dynamic recipient list as a contact of type 32. The list maps attributes onto
 * recipient fields such as physical address, linked user and device, and may also name a project
 * and a content object. DynamicRecipientListHandler fills it from SAX events: it resolves project
 * and content through an rfd map and turns each child of drl_mapping into a MappingFieldImpl.
 * getXmlForSave builds a contact_info document through buildOis and buildBody, and save sends that
 * document to the subscription server with the session and user IDs. delete removes the contact on
 * the server unless isNew is true.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class WebIServerSubscriptionDynamicRecipientListImpl extends
		WebIServerSubscriptionContactImpl implements
		WebSubscriptionDynamicRecipientList {

	WebIServerSubscriptionDynamicRecipientListImpl(WebObjectsFactory factory,
			String id, String name) {
		super(factory, id, name);
		// All three constructors set the same contact type 32, so every form produces the same
		// kind of contact.
		setContactType(32);
	}

	WebIServerSubscriptionDynamicRecipientListImpl(WebObjectsFactory factory) {
		super(factory);
		setContactType(32);
	}

	WebIServerSubscriptionDynamicRecipientListImpl(WebObjectsFactory factory,
			String id) {
		super(factory, id);
		setContactType(32);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingDevice()
	 */
	public MappingField getMappingDevice() {
		return mappingDevice;
	}
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingLinkedUser()
	 */
	public MappingField getMappingLinkedUser() {
		return mappingLinkedUser;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingNotificationDevice()
	 */
	public MappingField getMappingNotificationDevice() {
		return mappingNotificationDevice;
	}
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingNotificationAddress()
	 */
	public MappingField getMappingNotificationAddress() {
		return mappingNotificationAddress;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingPersonalization()
	 */
	public MappingField getMappingPersonalization() {
		return mappingPersonalization;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingPhysicalAddress()
	 */
	public MappingField getMappingPhysicalAddress() {
		return mappingPhysicalAddress;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingRecipientName()
	 */
	public MappingField getMappingRecipientName() {
		return mappingRecipientName;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingDevice(com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList.MappingField)
	 */
	public void setMappingDevice(MappingField device) {
		this.mappingDevice = device;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingLinkedUser(com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList.MappingField)
	 */
	public void setMappingLinkedUser(MappingField linkedUser) {
		this.mappingLinkedUser = linkedUser;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingNotificationDevice(com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList.MappingField)
	 */
	public void setMappingNotificationDevice(MappingField notificationDevice) {
		this.mappingNotificationDevice = notificationDevice;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingNotificationAddress(com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList.MappingField)
	 */
	public void setMappingNotificationAddress(MappingField notificationAddress) {
		this.mappingNotificationAddress = notificationAddress;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingPersonalization(com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList.MappingField)
	 */
	public void setMappingPersonalization(MappingField personalization) {
		this.mappingPersonalization = personalization;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingPhysicalAddress(com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList.MappingField)
	 */
	public void setMappingPhysicalAddress(MappingField physicalAddress) {
		this.mappingPhysicalAddress = physicalAddress;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingRecipientName(com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList.MappingField)
	 */
	public void setMappingRecipientName(MappingField recipientName) {
		this.mappingRecipientName = recipientName;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingContent()
	 */
	public WebObjectInfo getMappingContent() {
		return mappingContent;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#getMappingProject()
	 */
	public WebObjectInfo getMappingProject() {
		return mappingProject;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingContent(com.ralrerix.web.objects.WebObjectInfo)
	 */
	public void setMappingContent(WebObjectInfo content) {
		// The cast accepts only WebObjectInfoImpl because buildBody reads its idAttr and buildOis
		// calls its buildOis; passing null clears the mapping.
		this.mappingContent = (WebObjectInfoImpl)content;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSubscriptionDynamicRecipientList#setMappingProject(com.ralrerix.web.objects.WebObjectInfo)
	 */
	public void setMappingProject(WebObjectInfo project) {
		this.mappingProject = (WebObjectInfoImpl)project;
	}

	/**
	 * The field keeps both IDs exactly as given, with no checks here; save validates them only
	 * when personalization info is present.
	 */
	public MappingField newMappingField(String id, String formId) {
		return new MappingFieldImpl(id, formId);
	}

	void handleContactAttributes(SAXSupport parent, String qName,
			AttributesXt attrs) throws SAXException {
		super.handleContact(parent, qName, attrs);
	}

	void handleDynamicRecipientList(SAXSupport parent, String qName,
			AttributesXt attrs) throws SAXException {
		// The contact attributes are read first, and the handler is pushed afterwards so that it
		// receives the nested project, content and mapping elements.
		handleContactAttributes(parent, qName, attrs);
		parent.pushContentHandler(new DynamicRecipientListHandler(_factory));
	}
	
	void setRfdMap(Map rfd) {
		this.rfdMap = rfd;
	}
	
	Map myRfdMap() {
		return rfdMap;
	}
	
	ContentHandler getContactHandler() {
		return new DynamicRecipientListHandler(_factory);
	}
	
	/**
	 * Personalization output depends on exactly these three mappings. The four optional mappings
	 * are written only inside psl, so all of them are dropped from the XML when any one of these
	 * three is null.
	 */
	boolean containsPersonalizationInfo() {
		return mappingPhysicalAddress != null 
				&& mappingLinkedUser != null
				&& mappingDevice != null;
	}
	
	boolean isNew() {
		// True when _id is empty or getID returns the fixed constant shown; in that case
		// getPersonalizationId yields null and delete makes no server call.
		return StringUtils.isEmpty(_id) 
				|| "00000000000000000000000000000000".equals(getID());
	}
	
	String getPersonalizationId() {
		return isNew() ? null : getID();
	}

	/**
	 * Writes one empty element with id and form_id attributes. The field must be non-null;
	 * buildBody ensures this through its containsPersonalizationInfo check for the three required
	 * mappings and through explicit null tests for the rest.
	 */
	private void buildMappingField(
			WebXMLBuilder builder, String elementName, MappingField field) {
		builder.addChild(elementName);
		builder.addAttribute("id", field.getAttributeId());
		builder.addAttribute("form_id", field.getAttributeFormId());
		builder.closeElement();
	}
			
	void buildBody(WebXMLBuilder builder) {
		builder.addChild("contact");
		addContactAttributes(builder);
		// Outside psl, project and content are referenced by their idAttr under the rfd attribute,
		// the same key the parser uses to look them up in the rfd map.
		if (mappingProject != null) {
			builder.addChild("project");
			builder.addAttribute("rfd", mappingProject.idAttr);
			builder.closeElement();
		}
		if (mappingContent != null) {
			builder.addChild("content");
			builder.addAttribute("rfd", mappingContent.idAttr);
			builder.closeElement();
		}
		
		if (containsPersonalizationInfo()) {
			builder.addChild("psl");
			// This ID is null whenever isNew is true.
			builder.addAttribute("id", getPersonalizationId());
			if (mappingProject != null) {
				builder.addChild("project");
				builder.addAttribute("pid", mappingProject.getID());
				builder.closeElement();
			}
			if (mappingContent != null) {
				builder.addChild("content");
				builder.addAttribute("content_id", mappingContent.getID());
				builder.closeElement();
			}
			// write out drl_mapping
			builder.addChild("drl_mapping");
			// Inside psl the three required mappings are written first, in this order, and the
			// optional ones follow only when they are set.
			buildMappingField(builder, "physical_address", mappingPhysicalAddress);
			buildMappingField(builder, "uid", mappingLinkedUser);
			buildMappingField(builder, "device", mappingDevice);
			if (mappingRecipientName != null) {
				buildMappingField(builder, "recipient_name", mappingRecipientName);
			}
			if (mappingNotificationAddress != null) {
				buildMappingField(builder, "notification_address", mappingNotificationAddress);
			}
			if (mappingNotificationDevice != null) {
				buildMappingField(builder, "notification_device", mappingNotificationDevice);
			}
			if (mappingPersonalization != null) {
				buildMappingField(builder, "pa", mappingPersonalization);
			}
			// close drl_mapping and psl
			builder.closeElements("psl", true);
		}
		// close contact
		builder.closeElements("contact", true);
	}
	
	void buildOis(WebXMLBuilder builder) {
		if (mappingProject != null) {
			mappingProject.buildOis(builder);
		}
		if (mappingContent != null) {
			mappingContent.buildOis(builder);
		}
	}
	
	public void save() throws WebObjectsException {
		// The check runs only when all three mappings are non-null, so what it really validates is
		// their attribute and form IDs. A list missing one of the three is saved without psl and
		// raises no error.
		if (containsPersonalizationInfo()) {
			ensureFieldNotNull("physical_address", mappingPhysicalAddress);
			ensureFieldNotNull("uid", mappingLinkedUser);
			ensureFieldNotNull("device", mappingDevice);
		}
		
		String xml = getXmlForSave();

		// Any failure, including failures while getting the server or the session, is wrapped in a
		// WebObjectsException.
		try {
			IDSSXMLSubscriptionServer subsMgr = WebUtils.getSubscriptionServer();
			WebIServerSession session = _factory.getIServerSession();
			subsMgr.SaveContact(session.getSessionID(), session
					.getUserInfo().getID(), xml);

		} catch (Exception e) {
			throw new WebObjectsException(e);
		}
	}
	
	
	private void ensureFieldNotNull(String typeName, MappingField field) throws WebObjectsException {
		// Besides a null field, this also rejects a field whose attribute ID or form ID is null;
		// those are the two values buildMappingField writes.
		if (field == null 
				|| field.getAttributeId() == null
				|| field.getAttributeFormId() == null)
			throw new WebObjectsException("Invalid mapping field: " + typeName);
	}
	
	String getXmlForSave() {
		WebXMLBuilder builder = new WebXMLBuilder();
		// With a project set and complete personalization, the output is contact_info containing
		// mi/in with the object infos, then contact with project rfd, then psl holding project pid
		// and drl_mapping.
		builder.addChild("contact_info");
		builder.addAttribute("is_default_contact", "0");
		if (mappingProject != null || mappingContent != null) {
			builder.addChild("mi");
			builder.addChild("in");
			buildOis(builder);
			builder.closeElements("mi", true);
		}
		buildBody(builder);
		// close contact_info
		builder.closeElements("contact_info", true);
		
		return builder.toString();
	}
	
	public void delete() throws WebObjectsException {
		// When isNew is true, no server call is made and the method returns without error.
		if (!isNew()) {
			try {
				IDSSXMLSubscriptionServer subsMgr = WebUtils
						.getSubscriptionServer();
				WebIServerSession session = _factory.getIServerSession();
				subsMgr.RemoveContact(session.getSessionID(),
						this.getID());
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		}
	}

	/* fields */
	private Map rfdMap;

	private MappingField mappingDevice;
	private MappingField mappingLinkedUser;
	private MappingField mappingNotificationDevice;
	private MappingField mappingNotificationAddress;
	private MappingField mappingPersonalization;
	private MappingField mappingPhysicalAddress;
	private MappingField mappingRecipientName;
	private WebObjectInfoImpl mappingProject;
	private WebObjectInfoImpl mappingContent;
	
	class DynamicRecipientListHandler extends OIStructureHandler {
		DynamicRecipientListHandler(WebObjectsFactory factory) {
			super(factory);
		}

		/**
		 * Set between the start and the end of drl_mapping; only while it is true are other
		 * elements read as mapping fields.
		 */
		private boolean drlMappingBegan = false;

		protected void doStartElement(String namespaceURI, String localName,
				String qName, AttributesXt attrs) throws SAXException {
			
			if ("contact".equals(localName)) {
				handleContactAttributes(parser, localName, attrs);
				// The handler's rfd map from OIStructureHandler is handed to the list here, so
				// project and content rfd values seen later are resolved against it.
				setRfdMap(super.rfdMap);
				
			} else if ("project".equals(localName)) {
				String rfd = attrs.getValue("rfd");
				// An empty rfd is skipped. A project inside psl carries pid rather than rfd, so
				// reaching it leaves the mapping set by the earlier project element unchanged.
				if (StringUtils.isNotEmpty(rfd)) {
					mappingProject = (WebObjectInfoImpl)myRfdMap().get(rfd);
				}
				
			} else if ("content".equals(localName)) {
				String rfd = attrs.getValue("rfd");
				if (StringUtils.isNotEmpty(rfd)) {
					mappingContent = (WebObjectInfoImpl)myRfdMap().get(rfd);
				}
				
			} else if ("drl_mapping".equals(localName)) {
				drlMappingBegan = true;
				
			} else if (drlMappingBegan) {
				// An unrecognised element name inside drl_mapping still creates a field, which is
				// then discarded.
				MappingField field = new MappingFieldImpl(
						attrs.getValue("id"), attrs.getValue("form_id"));
				
				if ("device".equals(localName)) {
					setMappingDevice(field);
				} else if ("uid".equals(localName)) {
					setMappingLinkedUser(field);
				} else if ("physical_address".equals(localName)) {
					setMappingPhysicalAddress(field);
				} else if ("pa".equals(localName)) {
					setMappingPersonalization(field);
				} else if ("recipient_name".equals(localName)) {
					setMappingRecipientName(field);
				} else if ("notification_address".equals(localName)) {
					setMappingNotificationAddress(field);
				} else if ("notification_device".equals(localName)) {
					setMappingNotificationDevice(field);
				}
			}
			// Every start element, including the ones handled above, is also passed on to
			// OIStructureHandler.
			super.doStartElement(namespaceURI, localName, qName, attrs);
		}
		
		protected void doEndElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Only the end of drl_mapping matters here; end events are not forwarded to the
			// superclass.
			if ("drl_mapping".equals(localName)) {
				drlMappingBegan = false;
			}
		}
	}
	
	/**
	 * Immutable holder of an attribute ID and a form ID, stored exactly as given, including null.
	 */
	static class MappingFieldImpl implements MappingField {
		
		private String attributeId;
		private String attributeFormId;
		
		MappingFieldImpl(String attributeId, String attributeFormId) {
			super();
			this.attributeId = attributeId;
			this.attributeFormId = attributeFormId;
		}
		public String getAttributeId() {
			return attributeId;
		}
		public String getAttributeFormId() {
			return attributeFormId;
		}
	}
}
