/*
 * Models a subscription contact whose recipients come from a dynamic recipient list. It holds a
 * project and a content object info plus up to seven attribute-form mappings, turns them into save
 * XML, and reads them back from server XML. Reading goes through DynamicRecipientListHandler,
 * which resolves project and content from the rfd map shared by the surrounding parse and fills
 * the mappings from the children of drl_mapping. Writing runs save, getXmlForSave, buildOis and
 * buildBody, then sends the XML to the subscription server with the current session and user. The
 * personalization block is written and checked only when the physical address, linked user and
 * device mappings are all set.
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

public class WebIServerSubscriptionDynamicRecipientListImpl extends WebIServerSubscriptionContactImpl implements WebSubscriptionDynamicRecipientList {

    /**
     * Map from rfd reference ids to object infos, taken from the parse handler; project and
     * content elements find their object info here by their rfd attribute.
     */
    private Map rfdMap;
    /**
     * Held as the Impl type because buildBody reads its idAttr field and buildOis calls its
     * buildOis; the setters cast to reach that type.
     */
    private WebObjectInfoImpl mappingProject;
    private WebObjectInfoImpl mappingContent;
    /**
     * Device, linked user and physical address form the required trio checked by
     * containsPersonalizationInfo; the other mappings are optional and are written only when
     * non-null.
     */
    private MappingField mappingDevice;
    private MappingField mappingLinkedUser;
    private MappingField mappingNotificationDevice;
    private MappingField mappingNotificationAddress;
    private MappingField mappingPersonalization;
    private MappingField mappingPhysicalAddress;
    private MappingField mappingRecipientName;

    /**
     * Each constructor sets contact type 32 after calling super, so any contact type the
     * superclass constructor sets is overwritten.
     */
    WebIServerSubscriptionDynamicRecipientListImpl(WebObjectsFactory webobjectsfactory, String id) {
        super(webobjectsfactory, id);
        setContactType(32);
    }

    WebIServerSubscriptionDynamicRecipientListImpl(WebObjectsFactory webobjectsfactory, String s, String s1) {
        super(webobjectsfactory, s, s1);
        setContactType(32);
    }

    WebIServerSubscriptionDynamicRecipientListImpl(WebObjectsFactory webobjectsfactory) {
        super(webobjectsfactory);
        setContactType(32);
    }

    @Override
    public MappingField getMappingDevice() {
        return mappingDevice;
    }

    @Override
    public MappingField getMappingLinkedUser() {
        return mappingLinkedUser;
    }

    @Override
    public MappingField getMappingNotificationDevice() {
        return mappingNotificationDevice;
    }

    @Override
    public MappingField getMappingNotificationAddress() {
        return mappingNotificationAddress;
    }

    @Override
    public MappingField getMappingPersonalization() {
        return mappingPersonalization;
    }

    @Override
    public MappingField getMappingPhysicalAddress() {
        return mappingPhysicalAddress;
    }

    @Override
    public MappingField getMappingRecipientName() {
        return mappingRecipientName;
    }

    @Override
    public void setMappingDevice(MappingField mapping) {
        this.mappingDevice = mapping;
    }

    @Override
    public void setMappingLinkedUser(MappingField mapping) {
        this.mappingLinkedUser = mapping;
    }

    @Override
    public void setMappingNotificationDevice(MappingField mapping) {
        this.mappingNotificationDevice = mapping;
    }

    @Override
    public void setMappingNotificationAddress(MappingField mapping) {
        this.mappingNotificationAddress = mapping;
    }

    @Override
    public void setMappingPersonalization(MappingField mapping) {
        this.mappingPersonalization = mapping;
    }

    @Override
    public void setMappingPhysicalAddress(MappingField mapping) {
        this.mappingPhysicalAddress = mapping;
    }

    @Override
    public void setMappingRecipientName(MappingField mapping) {
        this.mappingRecipientName = mapping;
    }

    @Override
    public WebObjectInfo getMappingContent() {
        return mappingContent;
    }

    @Override
    public WebObjectInfo getMappingProject() {
        return mappingProject;
    }

    @Override
    public void setMappingContent(WebObjectInfo content) {
        // Passing a WebObjectInfo of another class makes this cast throw ClassCastException;
        // setMappingProject behaves the same way.
        this.mappingContent = (WebObjectInfoImpl) content;
    }

    @Override
    public void setMappingProject(WebObjectInfo project) {
        this.mappingProject = (WebObjectInfoImpl) project;
    }

    /**
     * Only creates the field; nothing is stored until it is passed to one of the setMapping
     * methods.
     */
    @Override
    public MappingField newMappingField(String attrId, String formId) {
        MappingField field = new MappingFieldImpl(attrId, formId);
        return field;
    }

    void handleContactAttributes(SAXSupport saxSupport, String elementName, AttributesXt attributesXt) throws SAXException {
        super.handleContact(saxSupport, elementName, attributesXt);
    }

    /**
     * Reads the contact attributes, then pushes a DynamicRecipientListHandler so that this
     * contact's child elements are parsed into its project, content and mappings.
     */
    void handleDynamicRecipientList(SAXSupport saxSupport, String elementName, AttributesXt attributesXt) throws SAXException {
        handleContactAttributes(saxSupport, elementName, attributesXt);
        saxSupport.pushContentHandler(new DynamicRecipientListHandler(_factory));
    }

    void setRfdMap(Map r) {
        this.rfdMap = r;
    }

    Map myRfdMap() {
        return this.rfdMap;
    }

    @Override
    ContentHandler getContactHandler() {
        return new DynamicRecipientListHandler(_factory);
    }

    /**
     * Example: with physical address and device set but linked user null, this returns false, so
     * buildBody leaves out the whole psl block and save skips validation.
     */
    boolean containsPersonalizationInfo() {
        return mappingPhysicalAddress != null && mappingLinkedUser != null && mappingDevice != null;
    }

    /**
     * An empty _id or an ID equal to this fixed constant both count as new; in that case delete
     * does nothing and getPersonalizationId returns null.
     */
    boolean isNew() {
        return StringUtils.isEmpty(_id) || "00000000000000000000000000000000".equals(this.getID());
    }

    String getPersonalizationId() {
        return this.isNew() ? null : this.getID();
    }

    /**
     * Writes an empty element called name that carries the field's attribute id and form id. The
     * field must be non-null, which callers ensure either by checking first or through
     * containsPersonalizationInfo.
     */
    private void buildMappingField(WebXMLBuilder webxmlbuilder, String name, MappingField field) {
        webxmlbuilder.addChild(name);
        webxmlbuilder.addAttribute("id", field.getAttributeId());
        webxmlbuilder.addAttribute("form_id", field.getAttributeFormId());
        webxmlbuilder.closeElement();
    }

    void buildBody(WebXMLBuilder webxmlbuilder) {
        webxmlbuilder.addChild("contact");
        this.addContactAttributes(webxmlbuilder);
        // The top-level project and content refer by rfd id to the object infos that buildOis
        // writes into the mi block.
        if (mappingProject != null) {
            webxmlbuilder.addChild("project");
            webxmlbuilder.addAttribute("rfd", mappingProject.idAttr);
            webxmlbuilder.closeElement();
        }
        if (mappingContent != null) {
            webxmlbuilder.addChild("content");
            webxmlbuilder.addAttribute("rfd", mappingContent.idAttr);
            webxmlbuilder.closeElement();
        }
        // Inside psl, project and content are written again, this time by their plain IDs as pid
        // and content_id rather than by rfd.
        if (this.containsPersonalizationInfo()) {
            webxmlbuilder.addChild("psl");
            webxmlbuilder.addAttribute("id", this.getPersonalizationId());
            if (mappingProject != null) {
                webxmlbuilder.addChild("project");                
                webxmlbuilder.addAttribute("pid", mappingProject.getID());
                webxmlbuilder.closeElement();
            }
            if (mappingContent != null) {
                webxmlbuilder.addChild("content");
                webxmlbuilder.addAttribute("content_id", this.mappingContent.getID());
                webxmlbuilder.closeElement();
            }
            // drl_mapping gets no closeElement of its own; the closeElements call for psl below is
            // the only close after it.
            webxmlbuilder.addChild("drl_mapping");
            this.buildMappingField(webxmlbuilder, "physical_address", mappingPhysicalAddress);
            this.buildMappingField(webxmlbuilder, "uid", mappingLinkedUser);
            this.buildMappingField(webxmlbuilder, "device", mappingDevice);
            if (mappingRecipientName != null) {
                this.buildMappingField(webxmlbuilder, "recipient_name", mappingRecipientName);
            }
            if (mappingNotificationAddress != null) {
                this.buildMappingField(webxmlbuilder, "notification_address", mappingNotificationAddress);
            }
            if (mappingNotificationDevice != null) {
                this.buildMappingField(webxmlbuilder, "notification_device", mappingNotificationDevice);
            }
            if (mappingPersonalization != null) {
                this.buildMappingField(webxmlbuilder, "pa", mappingPersonalization);
            }
            webxmlbuilder.closeElements("psl", true);
        }
        webxmlbuilder.closeElements("contact", true);
    }

    void buildOis(WebXMLBuilder webxmlbuilder) {
        if (mappingProject != null) {
            mappingProject.buildOis(webxmlbuilder);
        }
        if (mappingContent != null) {
            mappingContent.buildOis(webxmlbuilder);
        }
    }

    @Override
    public void save() throws WebObjectsException {
        // Validation runs only when all three required mappings are non-null, so it catches a null
        // attribute id or form id. For example, a device mapping built with a null form id throws
        // "Invalid mapping field: device". If any of the three is null, nothing is checked and psl
        // is simply omitted.
        if (this.containsPersonalizationInfo()) {
            ensureFieldNotNull("physical_address", mappingPhysicalAddress);
            ensureFieldNotNull("uid", mappingLinkedUser);
            ensureFieldNotNull("device", mappingDevice);
        }
        String content = this.getXmlForSave();
        // Any failure from getting the server, the session or the user, or from SaveContact
        // itself, checked or unchecked, comes out as a WebObjectsException.
        try {
            IDSSXMLSubscriptionServer handle = WebUtils.getSubscriptionServer();
            WebIServerSession session;
            session = this._factory.getIServerSession();
            handle.SaveContact(session.getSessionID(), session.getUserInfo().getID(), content);
        } catch (Exception e) {
            throw new WebObjectsException(e);
        }
    }

    private void ensureFieldNotNull(String field, MappingField mappingField) throws WebObjectsException {
        if (mappingField == null || mappingField.getAttributeId() == null || mappingField.getAttributeFormId() == null) {
            throw new WebObjectsException("Invalid mapping field: " + field);
        }
    }

    String getXmlForSave() {
        WebXMLBuilder webxmlbuilder = new WebXMLBuilder();
        webxmlbuilder.addChild("contact_info");
        // Contacts saved through this class always carry is_default_contact as 0.
        webxmlbuilder.addAttribute("is_default_contact", "0");
        // object infos that the body references through their rfd ids
        if (mappingProject != null || mappingContent != null) {
            webxmlbuilder.addChild("mi");
            webxmlbuilder.addChild("in");
            this.buildOis(webxmlbuilder);
            webxmlbuilder.closeElements("mi", true);
        }
        this.buildBody(webxmlbuilder);
        webxmlbuilder.closeElements("contact_info", true);
        return webxmlbuilder.toString();
    }

    @Override
    public void delete() throws WebObjectsException {
        // Contacts counted as new are skipped with no server call. Only MSTRWebAPIException is
        // wrapped here; other exceptions pass through unchanged.
        if (!this.isNew()) {
            try {
                IDSSXMLSubscriptionServer handle = WebUtils.getSubscriptionServer();
                WebIServerSession session;
                session = this._factory.getIServerSession();
                handle.RemoveContact(session.getSessionID(), this.getID());
            } catch (MSTRWebAPIException ex) {
                throw new WebObjectsException(ex);
            }
        }
    }

    @Override
    public SimpleList getSubscriptions() throws WebObjectsException {
        // Both shorter overloads end in the filter version, with a null filter and the given or
        // zero offset and limit.
        return this.getSubscriptions(0, 0);
    }

    public SimpleList getSubscriptions(int offset, int limit) throws WebObjectsException {
        return this.getSubscriptions(null, offset, limit);
    }

    @Override
    public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int offset, int limit) throws WebObjectsException {
        // The caller's filter is cast, not copied, so clearInternal and the setters below change
        // the very object the caller passed in; a filter of another class throws
        // ClassCastException.
        WebSubscriptionsFilterImpl filterImpl;
        if (filter == null) {
            filterImpl = new WebSubscriptionsFilterImpl();
        } else {
            filterImpl = (WebSubscriptionsFilterImpl) filter;
        }

        // clearInternal runs first so that internal settings left from an earlier use are dropped
        // before delivery type 0 and this contact are applied.
        filterImpl.clearInternal();
        filterImpl.setDeliveryType(0);
        filterImpl.setContact(this);
        return WebIServerSubscriptionContentHelper.getSubscriptions(_factory, filterImpl, offset, limit);
    }

    @Override
    public void save(String deviceName, String address) throws WebObjectsException {
    }

    /**
     * Pair of attribute id and form id with no setters; either value may be null, which save
     * rejects for the three required mappings.
     */
    static class MappingFieldImpl implements MappingField {
        private String attributeId;
        private String attributeFormId;

        MappingFieldImpl(String id, String formId) {
            this.attributeId = id;
            this.attributeFormId = formId;
        }

        @Override
        public String getAttributeId() {
            return attributeId;
        }

        @Override
        public String getAttributeFormId() {
            return attributeFormId;
        }
    }

    /**
     * An inner class, so it writes directly into the enclosing contact's fields. drlMappingBegan
     * is true only between the start and end of drl_mapping, so only elements nested there are
     * read as mappings.
     */
    class DynamicRecipientListHandler extends OIStructureHandler {

        private boolean drlMappingBegan = false;

        DynamicRecipientListHandler(WebObjectsFactory webobjectsfactory) {
            super(webobjectsfactory);
        }

        @Override
        protected void doStartElement(String uri, String elementName, String qName, AttributesXt xtattrs) throws SAXException {
            if ("contact".equals(elementName)) {
                handleContactAttributes(parser, elementName, xtattrs);
                // Takes the rfd map this handler holds from OIStructureHandler and stores it on
                // the contact, so the project and content lookups below can resolve rfd ids.
                WebIServerSubscriptionDynamicRecipientListImpl.this.setRfdMap(super.rfdMap);
            } else if ("project".equals(elementName)) {
                String rfd = xtattrs.getValue("rfd");
                // Elements whose rfd is empty or missing are skipped, such as the project and
                // content inside psl, which carry pid or content_id instead. An rfd that is not a
                // key in the map sets the field to null.
                if (StringUtils.isNotEmpty(rfd)) {
                    mappingProject = (WebObjectInfoImpl) WebIServerSubscriptionDynamicRecipientListImpl.this.myRfdMap().get(rfd);
                }
            } else if ("content".equals(elementName)) {
                String rfd = xtattrs.getValue("rfd");
                if (StringUtils.isNotEmpty(rfd)) {
                    mappingContent = (WebObjectInfoImpl) WebIServerSubscriptionDynamicRecipientListImpl.this.myRfdMap().get(rfd);
                }
            } else if ("drl_mapping".equals(elementName)) {
                drlMappingBegan = true;
            } else if (drlMappingBegan) {
                MappingField field;
                // A field is built for every start element inside drl_mapping; if the name matches
                // none of the branches below, the field is dropped.
                field = new MappingFieldImpl(xtattrs.getValue("id"), xtattrs.getValue("form_id"));
                if ("device".equals(elementName)) {
                    setMappingDevice(field);
                } else if ("uid".equals(elementName)) {
                    setMappingLinkedUser(field);
                } else if ("physical_address".equals(elementName)) {
                    setMappingPhysicalAddress(field);
                } else if ("pa".equals(elementName)) {
                    setMappingPersonalization(field);
                } else if ("recipient_name".equals(elementName)) {
                    setMappingRecipientName(field);
                } else if ("notification_address".equals(elementName)) {
                    setMappingNotificationAddress(field);
                } else if ("notification_device".equals(elementName)) {
                    setMappingNotificationDevice(field);
                }
            }
            // Every element, handled above or not, is also passed on to OIStructureHandler after
            // these checks.
            super.doStartElement(uri, elementName, qName, xtattrs);
        }
       
        @Override
        protected void doEndElement(String uri, String elementName, String qName) throws SAXException {
            if ("drl_mapping".equals(elementName)) {
                drlMappingBegan = false;
            }
        }
    }
}
