package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.XMLBuilder;

/**
 * The filter sent with a request for a subscriptions list: the delivery types to keep and the
 * object the subscriptions must belong to (an address, a contact, a content, a project, a trigger
 * or a user).
 * The owners of a list set that object themselves before asking, after clearInternal().
 */
class WebSubscriptionsFilterImpl implements WebSubscriptionsFilter {

    private int deliveryType;

    private WebSubscriptionAddress address;

    private WebSubscriptionComponent contact;

    private WebObjectInfo content;

    private WebProjectInstance project;

    private WebSubscriptionTrigger trigger;

    private WebObjectInfo user;

    WebSubscriptionsFilterImpl() {
    }

    WebSubscriptionsFilterImpl(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * Forgets the object the subscriptions must belong to; the delivery types stay.
     */
    void clearInternal() {
        address = null;
        contact = null;
        content = null;
        project = null;
        trigger = null;
        user = null;
    }

    void setAddress(WebSubscriptionAddress address) {
        this.address = address;
    }

    void setContact(WebSubscriptionComponent contact) {
        this.contact = contact;
    }

    void setContent(WebObjectInfo content) {
        this.content = content;
    }

    void setProject(WebProjectInstance project) {
        this.project = project;
    }

    void setTrigger(WebSubscriptionTrigger trigger) {
        this.trigger = trigger;
    }

    void setUser(WebObjectInfo user) {
        this.user = user;
    }

    /**
     * Returns the filter as sent to the subscription server: a "filter" element with the delivery
     * types in "dt" and one child naming the owning object, if one is set.
     */
    String getFilterXML() {
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("filter").addAttribute("dt", String.valueOf(deliveryType));
        if (address != null) {
            builder.addChild("address").addAttribute("id", address.getID()).closeElement();
        }
        if (contact != null) {
            builder.addChild("contact").addAttribute("id", contact.getID()).closeElement();
        }
        if (content != null) {
            builder.addChild("content").addAttribute("id", content.getID())
                    .addAttribute("tp", String.valueOf(content.getType())).closeElement();
        }
        if (project != null) {
            builder.addChild("project").addAttribute("id", project.getProjectDSSID()).closeElement();
        }
        if (trigger != null) {
            builder.addChild("trigger").addAttribute("id", trigger.getID()).closeElement();
        }
        if (user != null) {
            builder.addChild("user").addAttribute("id", user.getID()).closeElement();
        }
        builder.closeAll();
        return builder.getBuffer().toString();
    }
}
