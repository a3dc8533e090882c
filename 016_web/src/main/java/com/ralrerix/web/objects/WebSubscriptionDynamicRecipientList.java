package com.ralrerix.web.objects;

/**
 * A dynamic recipient list: a report whose rows give the recipients of a subscription, with its
 * columns mapped to the recipient fields.
 */
public interface WebSubscriptionDynamicRecipientList extends WebSubscriptionContact {

    /**
     * The attribute form of the list's report that gives one recipient field.
     */
    public interface MappingField {

        public String getAttributeId();

        public String getAttributeFormId();
    }

    public MappingField getMappingDevice();

    public MappingField getMappingLinkedUser();

    public MappingField getMappingNotificationDevice();

    public MappingField getMappingNotificationAddress();

    public MappingField getMappingPersonalization();

    public MappingField getMappingPhysicalAddress();

    public MappingField getMappingRecipientName();

    public void setMappingDevice(MappingField mapping);

    public void setMappingLinkedUser(MappingField mapping);

    public void setMappingNotificationDevice(MappingField mapping);

    public void setMappingNotificationAddress(MappingField mapping);

    public void setMappingPersonalization(MappingField mapping);

    public void setMappingPhysicalAddress(MappingField mapping);

    public void setMappingRecipientName(MappingField mapping);

    public WebObjectInfo getMappingContent();

    public WebObjectInfo getMappingProject();

    public void setMappingContent(WebObjectInfo content);

    public void setMappingProject(WebObjectInfo project);

    public MappingField newMappingField(String attrId, String formId);

    public void delete() throws WebObjectsException;

    /**
     * All the subscriptions that go to this list.
     */
    public SimpleList getSubscriptions() throws WebObjectsException;

    /**
     * Saving a device and address does not apply to a dynamic recipient list and does nothing.
     */
    public void save(String deviceName, String address) throws WebObjectsException;
}
