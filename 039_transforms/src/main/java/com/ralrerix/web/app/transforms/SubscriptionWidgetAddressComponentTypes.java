/*
 * Renders the address and recipient area of a subscription widget as tag trees written to a
 * MarkupOutput. Static helpers pick a recipient's icon and title descriptor from its contact type
 * and build the button that opens the contacts browser. The nested AddressComponent classes read
 * their lists, ids and request argument names from an owning AbstractSubscriptionWidget, are
 * configured through setters, and write markup once renderComponent is called. The two
 * multiple-owner classes hand off to a single-address component when the widget is not
 * multi-recipient, and add hidden inputs for the open-contacts-browser event either way. The email
 * components keep the existing and new address panes in step through a hidden address-type field,
 * whose values 0 and 1 the switchWidget links also pass.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.objects.WebSubscriptionHelper;
import com.ralrerix.web.objects.WebSubscriptionLocation;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientEmail;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.Locale;

@SuppressWarnings("javadoc")
class SubscriptionWidgetAddressComponentTypes {

    /**
     * Common contract for every nested renderer in this class. The setters of the sub-interfaces
     * only store flags that renderComponent reads, so callers must set them before rendering;
     * renderComponent then writes the whole component to the given output in one pass.
     */
    interface AddressComponent {
        /**
         * The method to implement to render an address component
         * 
         * @param output
         */
        public void renderComponent(MarkupOutput output);
    }

    /**
     * Email variant of the contract. Both flags are plain booleans that default to false in the
     * implementations below; MultipleOwnerEmailAddress copies its own values onto the
     * SingleEmailAddress it creates when it falls back to single-address display.
     */
    interface EmailAddressComponent extends AddressComponent {

        /**
         * Setter for bEnableLists.
         * 
         * @param enableLists
         *            the bEnableLists to set
         */
        public void setEnableLists(boolean enableLists);

        /**
         * Setter for bMultipleAddress.
         * 
         * @param value
         *            the bMultipleAddress to set
         */
        public void setMultipleAddressSupported(boolean value);
    }

    /**
     * File variant of the contract. The label descriptor is an int that stays 0 until set, while
     * SingleFileAddress and MultipleOwnerFileAddress both start with the no-address message turned
     * on.
     */
    interface FileAddressComponent extends AddressComponent {

        /**
         * Setter for newAddressLabelDescriptor.
         * 
         * @param newAddressLabelDescriptor
         *            the newAddressLabelDescriptor to set
         */
        public void setNewAddressLabelDescriptor(int newAddressLabelDescriptor);

        /**
         * If this is set to false, then no html is rendered if there is no address
         * 
         * @param displayNoAddressMessage
         *            the displayNoAddressMessage to set
         */
        public void setDisplayNoAddressMessage(boolean displayNoAddressMessage);
    }

    /**
     * Key of the widget context that feeds the remove menu; getRecipientContext tests the literal
     * "remove" and then reads through this constant, so the two must stay equal.
     */
    private static final String CONTEXT_MENU_KEY_REMOVE = "remove"; //$NON-NLS-1$

    /**
     * Id of the outer address div. It is also baked into the openContactBrowser onclick script and
     * matches the literal "DIV_Address" used by MultipleRecipientEmailAddress,
     * MultipleRecipientGroup, SingleFileAddress and renderContextMenu, so changing it means
     * changing those literals too.
     */
    private static final String DIV_ADDRESS = "DIV_Address"; //$NON-NLS-1$

    /**
     * Inline style that keeps a pane in the markup but hidden, so client script can switch it on
     * later.
     */
    private static final String DISPLAY_NONE = "display:none"; //$NON-NLS-1$

    /**
     * True only when there are existing addresses and no typed new address. Example: two addresses
     * and newAddress "" give true; the same list with newAddress "x" gives false, as does an empty
     * list whatever is typed.
     */
    static boolean isDefaultPaneExistingAddressPane(SimpleList addresses, String newAddress) {
        return hasAddresses(addresses) && (newAddress == null || newAddress.length() == 0);
    }

    /**
     * Treats a null list and an empty list alike, so callers need no separate null check.
     */
    static boolean hasAddresses(SimpleList addresses) {
        return addresses != null && addresses.size() > 0;
    }

    static TagsFactory getTagsFactory() {
        return TagsFactory.getInstance();
    }

    /**
     * Returns the image file name matching the recipient's contact type.
     */
    static String getRecipientImageName(WebSubscriptionRecipient recipient) {
        // Starting value, returned unchanged for contact types not listed in the switch and when
        // reading the contact fails.
        String imageName = "NCSUser.gif";
        try {
            switch (recipient.getContact().getContactType()) {
            case 1:
                imageName = "NCSContacts.gif"; //$NON-NLS-1$
                break;

            case 2:
            case 8:
                imageName = "NCSContactGroup.gif"; //$NON-NLS-1$
                break;

            // For this type the icon depends on showAddress: a user's default contact at a
            // non-default location gets the address icon, any other recipient the user icon.
            case 4:
                if (showAddress(recipient)) {
                    imageName = "NCSAddress.gif"; //$NON-NLS-1$
                } else {
                    imageName = "NCSUser.gif";
                }
                break;
            case 32:
                imageName = "NCSContactGroup.gif"; //$NON-NLS-1$
                break;
            }
        } catch (WebObjectsException e) {
            // On failure only a warning is logged and the default icon name is returned, so one
            // unreadable recipient does not stop the list from rendering.
            Log.logger.logp(Level.WARNING, SubscriptionWidgetAddressComponentTypes.class.getName(), "getRecipientImageName", e.getLocalizedMessage());  //$NON-NLS-1$
        }
        return imageName;
    }

    /**
     * Returns the descriptor id of the image title matching the recipient's contact type.
     */
    static int getRecipientTitleDescriptor(WebSubscriptionRecipient recipient) {
        // Mirrors getRecipientImageName with descriptor ids in place of file names; types not
        // listed, including 32, keep this starting value, as does a failed read.
        int descriptor = 6136;
        try {
            switch (recipient.getContact().getContactType()) {
            case 1:
                descriptor = 6134;
                break;

            case 2:
            case 8:
                descriptor = 6135;
                break;

            case 4:
                if (showAddress(recipient)) {
                    descriptor = 6137;
                } else {
                    descriptor = 6136;
                }
                break;
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, SubscriptionWidgetAddressComponentTypes.class.getName(), "getRecipientTitleDescriptor", e.getLocalizedMessage());  //$NON-NLS-1$
        }
        return descriptor;
    }

    /**
     * Joins path and name by plain concatenation, so imagePath must already end with its
     * separator; for example "images/" and "NCSUser.gif" give "images/NCSUser.gif".
     */
    static void renderRecipientImage(Tag tag, String imageName, String imagePath, String altText) {
        ImageTag imgTag = (ImageTag) tag.addChild(TagsFactory.getInstance().newImageTag());
        imgTag.setSrc(imagePath + imageName);
        imgTag.setAlt(altText);
        imgTag.setAttribute("align", "top");
    }

    /**
     * Combines the two lookups above with the widget's image base path and its localized title, so
     * the alt text always belongs to the same contact type as the icon.
     */
    static void renderRecipientImage(AbstractSubscriptionWidget widget, Tag tag, WebSubscriptionRecipient recipient) {
        String imageName = getRecipientImageName(recipient);
        String title = widget.getDescriptor(getRecipientTitleDescriptor(recipient));
        renderRecipientImage(tag, imageName, widget.getImageBasePath(), title);
    }

    /**
     * Builds a new encoder from the container services on each call; the hidden and text inputs
     * below pass one in to encode their field names.
     */
    static NamespaceEncoder newNamespaceEncoder(AbstractSubscriptionWidget widget) {
        return widget.getAppContext().getContainerServices().newNamespaceEncoder();
    }

    /**
     * True when the widget is not multi-recipient; the multiple-owner components use it to fall
     * back to a single-address component.
     */
    static boolean checkAddressOnlyDisplayForMultipleOwner(AbstractSubscriptionWidget widget) {
        return !widget.isMultiRecipient();
    }

    /**
     * Builds the button that opens the contacts browser.
     */
    static InputTag getOpenContactBrowserButton(AbstractSubscriptionWidget widget, int buttonLabelDescriptor) {

        // The button's id and name are both the id of the widget's open-contacts-browser event, so
        // that id must be readable from the request when the button is submitted.
        InputTag btn = getTagsFactory().newInputButtonTag();
        String openBrowserButtonID = String.valueOf(widget.getOpenContactsBrowserEvent().getID());

        String value = widget.getDescriptor(buttonLabelDescriptor);
        btn.setAttribute("id", openBrowserButtonID); //$NON-NLS-1$
        btn.setAttribute("name", openBrowserButtonID); //$NON-NLS-1$
        btn.setValue(value);
        btn.setAttribute("title", widget.getDescriptor(6069)); //$NON-NLS-1
        // Only DHTML mode gets an enabled style and an onclick handler; otherwise the button
        // carries only the disabled style and no script.
        if (widget.isDHTML) {
            btn.setCssClass("mstrButton");
            try {
                // The chain of null checks lets any missing bean, target or object info skip the
                // disabling and leave the button enabled; only a cache widget whose target object
                // has subtype 776 is disabled.
                if (widget instanceof SubscriptionCacheWidgetImpl && widget.getSubscriptionBean() != null && widget.getSubscriptionBean().getTarget() != null && widget.getSubscriptionBean().getTarget().getObjectInfo() != null
                        && widget.getSubscriptionBean().getTarget().getObjectInfo().getSubType() == 776) {
                    btn.setCssClass("mstrButtonDisabled");
                    btn.setAttribute("disabled", "disabled");
                }
            } catch (WebBeanException e) {
                // If the target cannot be read, the problem is logged at INFO level and the button
                // stays enabled.
                Log.logger.logp(Level.INFO, "SubscriptionWidgetAddressComponentTypes", "getOpenContactBrowserButton", "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
            }
            // Example: if getArg(256008) returns "na", the handler becomes
            // openContactBrowser(this, 'na','DIV_Address').
            btn.setAttribute("onclick", "openContactBrowser(this, '" + widget.getArg(256008) + "','" + DIV_ADDRESS + "'" + ")");
        } else {
            btn.setCssClass("mstrButtonDisabled");
        }

        return btn;
    }

    /**
     * True if the recipient is a user's default contact with a non-default location.
     */
    static boolean showAddress(WebSubscriptionRecipient recipient) throws WebObjectsException {
        // Both conditions must hold; a WebObjectsException from either call is passed to the
        // caller, and each caller in this class catches it.
        return recipient.isUserDefaultContact() && !recipient.isDefaultLocation();
    }

    static ContextMenu getContextMenuForRemove(AbstractSubscriptionWidget widget) {
        // Looks up the menu named "remove", passing in the current remove context so the menu can
        // take its values from it.
        return widget.getContextMenuManager().getMenu("remove", widget.getContext(CONTEXT_MENU_KEY_REMOVE));
    }

    static SubscriptionEditTransform.NCSRecipientContext getRecipientContext(AbstractSubscriptionWidget widget) {
        // Returns null when the widget has no remove context; any context present must be an
        // NCSRecipientContext, or the cast throws ClassCastException.
        return widget.getContext("remove") == null ? null : (SubscriptionEditTransform.NCSRecipientContext) widget.getContext(CONTEXT_MENU_KEY_REMOVE);
    }

    /**
     * Renders the single-recipient email address area: a pane that lists existing addresses, an
     * optional pane for typing a new address with its device, and links or a radio button for
     * choosing between them. It takes its state from the owner widget in init, and the render
     * methods change addressID and deviceId as they fill in defaults.
     */
    static class SingleEmailAddress implements EmailAddressComponent {

        /**
         * Existing addresses offered in the select; null or empty means the no-address branch of
         * renderComponent is taken.
         */
        protected SimpleList _addresses;

        /**
         * Id of the selected existing address; renderExistingAddressesPane sets it to the default
         * address id when it is empty.
         */
        protected String addressID;

        /**
         * Selected device id; renderNewAddressPane fills it from the default address, or from a
         * fixed id, when it is empty.
         */
        protected String deviceId;

        protected String newAddressValue;

        /**
         * When false, the lists, panes and switch links are disabled or styled as inactive in
         * DHTML mode.
         */
        protected boolean bEnableLists;

        /**
         * Only chooses which hint renderNewAddressPane shows when no address id is set.
         */
        protected boolean isMultipleAddressSupported;

        protected AbstractSubscriptionWidget ownerWidget;

        /**
         * Default address remembered by getDefaultAddress, so the list is searched only once per
         * component.
         */
        protected WebSubscriptionAddress _defaultAddress = null;

        // widget arguments
        String argAddressID, argAddressType, argNewAddress, argDeviceID;

        /**
         * Devices offered for a new address; when null, no device select is rendered.
         */
        protected SimpleList devices;

        /**
         * When true, the address section shows a contacts-browser button instead of a label, and
         * the new-address pane and switch links are left out.
         */
        boolean renderAsMultipleOwnerMode;

        private final static String CLASSNAME = SingleEmailAddress.class.getName();

        /**
         * Element id of the existing-address pane; passed to switchWidget together with
         * NEW_ADDRESSES_PANE.
         */
        protected static String EXISTING_ADDRESSES_PANE = "addressListTable";

        /**
         * Element id of the new-address pane; the other id passed to switchWidget.
         */
        protected static String NEW_ADDRESSES_PANE = "newAddressTable";

        /**
         * Constructor for SingleEmailAddress
         */
        SingleEmailAddress(AbstractSubscriptionWidget widget) {
            this(widget, false);
        }

        /**
         * ownerWidget must be set before init, because init and its override read everything from
         * it. init resets the mode flag, so the flag is assigned after it for the constructor
         * argument to win.
         */
        SingleEmailAddress(AbstractSubscriptionWidget widget, boolean renderAsMultipleOwnerMode) {
            ownerWidget = widget;
            init();
            this.renderAsMultipleOwnerMode = renderAsMultipleOwnerMode;
        }

        /**
         * Copies the widget's lists, ids and request argument names into fields;
         * NotificationEmailAddress overrides it to read the notification set instead. It runs from
         * the constructor, so subclass fields are not yet initialised when it is called.
         */
        void init() {
            _addresses = ownerWidget.getAddresses();
            addressID = ownerWidget.getAddressId();
            deviceId = ownerWidget.getDeviceId();
            newAddressValue = ownerWidget.getNewAddressValue();
            devices = ownerWidget.getDevices();
            argAddressID = ownerWidget.getArg(256003);
            argAddressType = ownerWidget.getArg(256013);
            argNewAddress = ownerWidget.getArg(256008);
            argDeviceID = ownerWidget.getArg(256009);
            renderAsMultipleOwnerMode = false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.EmailAddressComponent
         *      #setEnableLists(boolean)
         */
        @Override
        public void setEnableLists(boolean value) {
            bEnableLists = value;
        }

        @Override
        public void setMultipleAddressSupported(boolean value) {
            isMultipleAddressSupported = value;
        }

        void setOwnerWidget(AbstractSubscriptionWidget widget) {
            ownerWidget = widget;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.AddressComponent
         *      #renderComponent(MarkupOutput)
         */
        @Override
        public void renderComponent(MarkupOutput output) {
            // Order matters: the hidden address-type input comes first, then the existing pane,
            // which also defaults addressID, and only after that the new-address pane that reads
            // addressID.
            Tag div = TagsFactory.getInstance().newDivTag();
            div.setId(DIV_ADDRESS);

            addAddressType(div);
            renderExistingAddressesPane(div.getContent());
            // With no addresses the div is marked hasAddr="0" and holds only the section label or
            // button plus the widget's no-address message.
            if ((false == SubscriptionWidgetAddressComponentTypes.hasAddresses(_addresses))) {
                div.setAttribute("hasAddr", "0");
                renderAddressSection(div);
                div.getContent().append(ownerWidget.getNoAddressMsg());
            } else {
                // In multiple-owner mode only the existing pane is shown, with no "or" separator
                // and no new-address pane.
                if (!renderAsMultipleOwnerMode) {
                    renderOr(div, SubscriptionWidgetAddressComponentTypes.hasAddresses(_addresses));
                    renderNewAddressPane(div.getContent());
                }
            }
            div.render(output);
        }

        void renderOr(Tag addressDivTag, boolean hasAddresses) {
            // Writes the "or" separator only outside DHTML mode when addresses exist and new
            // addresses may be created; in DHTML mode nothing is written here.
            if (hasAddresses && !ownerWidget.isDHTML && ownerWidget.isCreateEmailAddress()) {
                HTMLHelper.generateIndent(addressDivTag.getContent(), ownerWidget.indent);
                addressDivTag.getContent().append("<SPAN CLASS=\"subscription-or\">&nbsp;&nbsp;&nbsp;&nbsp;");
                addressDivTag.getContent().append(getDescriptor(2344));
                addressDivTag.getContent().append("&nbsp;</SPAN>");
                addressDivTag.getContent().append("<BR />\n");
            }
        }

        /**
         * Does nothing when there are no addresses. Otherwise it builds the select pane, hides it
         * when no address id can be set, and adds the link to the new-address pane unless in
         * multiple-owner mode.
         */
        void renderExistingAddressesPane(MarkupOutput output) {
            if (!SubscriptionWidgetAddressComponentTypes.hasAddresses(_addresses)) {
                return;
            }
            // if it is empty, default this widget's addresID to default address from addresses list
            if (StringUtils.isEmpty(addressID)) {
                WebSubscriptionAddress defaultAddress = getDefaultAddress(_addresses);
                if (defaultAddress != null) {
                    addressID = defaultAddress.getID();
                }
            }
            Tag pane = addExistingAddressesPane();
            if (shouldHideExistingAddressesPane()) {
                pane.setStyle(SubscriptionWidgetAddressComponentTypes.DISPLAY_NONE);
            }
            if (!renderAsMultipleOwnerMode) {
                addAddressDivSwitchLinks(pane);
            }
            pane.render(output);
        }

        /**
         * The pane is hidden only when addressID is still empty after the defaulting above, for
         * example when the chosen address has an empty id.
         */
        boolean shouldHideExistingAddressesPane() {
            return StringUtils.isEmpty(addressID);
        }

        void addAddressDivSwitchLinks(Tag tag) {
            // The link is added only in DHTML mode and when canCreateNewAddress allows a new
            // address.
            if (ownerWidget.isDHTML && canCreateNewAddress()) {
                Tag subDiv = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();
                Tag lbl = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");
                lbl.setIsClosedRequired(true);
                subDiv.addChild(lbl);
                Tag a = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("a");
                // With lists disabled the link still renders and keeps its href, but shows the
                // default cursor.
                if (!bEnableLists) {
                    a.setAttribute("style", "cursor: default");
                }
                a.setAttribute("href", "#");

                // Arguments to switchWidget: the new pane id, the existing pane id, the
                // address-type field name and "1", the same value getAddressType gives for the
                // new-address pane.
                String[] args = new String[] { NEW_ADDRESSES_PANE, EXISTING_ADDRESSES_PANE, argAddressType, String.valueOf(1) };
                String javaScript = HTMLHelper.generateJavaScriptMethodCall("switchWidget", args, true, -1);

                a.setAttribute("onclick", javaScript);
                a.setCssClass("mstrLink");
                a.addTextChild(getDescriptor(2346));

                subDiv.addChild(a);
                tag.addChild(subDiv);
            }
        }

        /**
         * Writes a hidden input named argAddressType holding getAddressType's value; the radio in
         * renderNewAddressPane and the switchWidget calls use the same field name.
         */
        void addAddressType(Tag tag) {
            int type = getAddressType();
            Tag addresstypeHolderHtml = HTMLHelper.newInputHidden(argAddressType, String.valueOf(type), SubscriptionWidgetAddressComponentTypes.newNamespaceEncoder(ownerWidget));
            addresstypeHolderHtml.render(tag.getContent());
        }

        // 0 = existing address, 1 = new address, 2 = all addresses
        private int getAddressType() {
            // Every branch below assigns type, so this starting value is never returned. Example:
            // a widget with one recipient and a closed contacts browser, where new addresses may
            // be created, in DHTML mode, with two addresses and an empty new-address value, gives
            // 0; the same case with text typed gives 1.
            int type = -9999;
            // Multiple recipients or an open contacts browser give 2, whatever the addresses are.
            if (ownerWidget.hasMultipleRecipients() || ownerWidget.isContactsBrowserOpen()) {
                type = 2;
            } else {
                if (ownerWidget.isCreateEmailAddress()) {
                    if (ownerWidget.isDHTML) {
                        // DHTML mode also looks at the typed value, whereas the non-DHTML branch
                        // below looks only at whether addresses exist.
                        type = isDefaultPaneExistingAddressPane(_addresses, newAddressValue) ? 0 : 1;
                    } else {
                        type = SubscriptionWidgetAddressComponentTypes.hasAddresses(_addresses) ? 0 : 1;
                    }
                } else {
                    type = 0;
                }
            }
            return type;
        }

        /**
         * Builds the pane: the section label or button first, then a one-row select named by
         * argAddressID.
         */
        Tag addExistingAddressesPane() {
            Tag addressListTable = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();
            addressListTable.setId(EXISTING_ADDRESSES_PANE); // Store the ID for later
            addressListTable.setAttribute("name", EXISTING_ADDRESSES_PANE);
            // The condition reduces to "lists disabled and DHTML", so outside DHTML the pane and
            // select stay enabled even when bEnableLists is false.
            if (!(bEnableLists || !ownerWidget.isDhtml())) {
                addressListTable.setAttribute("disabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            renderAddressSection(addressListTable);
            SelectTag addressListTag = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newSelectTag();
            addressListTag.setId(argAddressID); // Store the ID for later
            addressListTag.setAttribute("size", "1");
            if (!(bEnableLists || !ownerWidget.isDhtml())) {
                addressListTag.setAttribute("disabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // The option whose id equals addressID is marked selected; if none match, no option is
            // marked.
            for (int i = 0; i < _addresses.size(); i++) {
                WebSubscriptionAddress address = (WebSubscriptionAddress) _addresses.item(i);
                boolean isSelected = address.getID().equals(addressID);
                HTMLHelper.generateOPTION(addressListTag.getContent(), 0, address.getID(), address.getName(), isSelected, "");
            }
            addressListTable.addChild(addressListTag);
            return addressListTable;
        }

        /**
         * The label or button text follows the include type of the first recipient, so an existing
         * CC recipient gives the CC label.
         */
        void renderAddressSection(Tag tag) {
            int includeType = getIncludeType();
            int descriptor = getDescriptorForIncludeType(includeType);

            // Multiple-owner mode also writes a hidden input with the include type, so the chosen
            // type is submitted with the form.
            if (renderAsMultipleOwnerMode) {
                Tag span = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newSpanTag();
                InputTag btn = getOpenContactBrowserButton(ownerWidget, descriptor);

                // Add hidden field for the includeType
                InputTag hiddenInputTag = HTMLHelper.newInputHidden(ownerWidget.getArg(256071),
                        String.valueOf(includeType), SubscriptionWidgetAddressComponentTypes.newNamespaceEncoder(ownerWidget));
                span.addChild(hiddenInputTag);

                span.setCssClass("toccbccBtnSpan");
                span.addChild(btn);
                tag.addChild(span);
            } else {
                Tag lbl = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");
                lbl.addTextChild(getDescriptor(descriptor));
                tag.addChild(lbl);
            }
        }

        /**
         * Returns the include type of the first recipient of an email subscription, or the TO
         * type if there is none.
         */
        private int getIncludeType() {
            // Starts as the TO include type. It changes only for delivery mode 1 with at least one
            // recipient, and stays at 1 if the bean throws.
            int includeType = 1;

            try {
                WebSubscription subscription = ownerWidget.getSubscriptionBean().getSubscription();
                if ((subscription != null) && subscription.getDeliveryMode().getMode() == 1) {

                    // Read the first recipient to see what the include type is
                    WebSubscriptionRecipientList availableRecipients = subscription.getRecipients();

                    if (availableRecipients != null && availableRecipients.size() > 0) {
                        // Only the first recipient is read. In delivery mode 1 it must be a
                        // WebSubscriptionRecipientEmail, or the cast throws ClassCastException,
                        // which is not caught here.
                        includeType = ((WebSubscriptionRecipientEmail) availableRecipients.get(0)).getIncludeType();
                    }
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "getIncludeType", e.getMessage());
            }

            return includeType;
        }

        /**
         * @param includeType
         * @return the descriptor id of the TO, CC or BCC label
         */
        private int getDescriptorForIncludeType(int includeType) {
            // Maps include types 1, 2 and 4 to the descriptors 5745, 4373 and 4374; any other
            // value keeps 5745. renderRecipientSections uses the same pairs.
            int descriptor = 5745;
            // Figure out the correct button descriptor from the includeType
            switch (includeType) {
            case 1:
                descriptor = 5745;
                break;
            case 2:
                descriptor = 4373;
                break;
            case 4:
                descriptor = 4374;
                break;
            }
            return descriptor;
        }

        /**
         * Example: for [a, b] with only b marked default, b is returned and remembered; for [a, b]
         * with neither marked default, a is returned.
         */
        WebSubscriptionAddress getDefaultAddress(SimpleList addresses) {
            WebSubscriptionAddress addr = null;
            // The remembered value is reused only when the same list instance is passed again.
            if (addresses == _addresses) {
                addr = _defaultAddress;
            }

            if (addr == null && addresses != null) {
                for (int i = 0; i < addresses.size(); i++) {
                    WebSubscriptionAddress candidate = (WebSubscriptionAddress) addresses.item(i);
                    if (candidate.isDefault()) {
                        addr = candidate;
                        if (addresses == _addresses) {
                            _defaultAddress = candidate;
                        }
                        break;
                    }
                }
            }
            // With no default marked, the first item is returned and stored in _defaultAddress; a
            // null or empty list returns null.
            if (addr == null && addresses != null && addresses.size() > 0) {
                addr = (WebSubscriptionAddress) addresses.item(0);
                _defaultAddress = addr;
            }

            return addr;
        }

        String getDescriptor(int descId) {
            return ownerWidget.getDescriptor(descId);
        }

        /**
         * Returns without output when the widget does not allow creating email addresses.
         */
        void renderNewAddressPane(MarkupOutput output) {
            if (!ownerWidget.isCreateEmailAddress()) {
                return;
            }

            // In renderComponent this pane is reached only when addresses exist, after
            // renderExistingAddressesPane has defaulted addressID, so the 2312 hint is the one
            // normally shown below.
            boolean hasAddressDevice = (addressID != null && addressID.length() > 0);
            boolean hasAddresses = hasAddresses(_addresses);
            boolean isDefaultPaneExistingAddressPane = isDefaultPaneExistingAddressPane(_addresses, newAddressValue);

            Tag newAddressTable = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();
            newAddressTable.setId(NEW_ADDRESSES_PANE);
            newAddressTable.setAttribute("name", NEW_ADDRESSES_PANE);

            if (!bEnableLists) {
                newAddressTable.setAttribute("disabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // In DHTML mode this pane starts hidden when the existing pane is the default, and
            // switchWidget shows it later.
            if (isDefaultPaneExistingAddressPane && ownerWidget.isDHTML) {
                newAddressTable.setStyle(SubscriptionWidgetAddressComponentTypes.DISPLAY_NONE);
            }
            Tag lbl = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");
            lbl.setAttribute("for", ownerWidget.getArg(256008));
            lbl.addTextChild(getDescriptor(3463));
            newAddressTable.addChild(lbl);
            // Outside DHTML mode the user chooses with a radio button named like the hidden type
            // field, checked when the existing pane is not the default.
            if (hasAddresses && !ownerWidget.isDHTML) {
                Tag inputTag = HTMLHelper.newInputRadio(argAddressType, String.valueOf(1), !isDefaultPaneExistingAddressPane,
                        SubscriptionWidgetAddressComponentTypes.newNamespaceEncoder(ownerWidget));
                inputTag.render(newAddressTable.getContent());
            }
            // The text input is named argNewAddress, prefilled with the typed value, and labelled
            // by the same descriptor in its FLD attribute.
            Tag inputTag = HTMLHelper.newInputText(argNewAddress, newAddressValue, "25", "250", SubscriptionWidgetAddressComponentTypes.newNamespaceEncoder(ownerWidget));
            inputTag.setAttribute("FLD", getDescriptor(3463));
            inputTag.setAttribute("DTY", "103");
            if (ownerWidget.isDHTML && !bEnableLists) {
                inputTag.setAttribute("disabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            inputTag.render(newAddressTable.getContent());
            // The device select is rendered only when a device list exists, and it preselects
            // deviceId.
            if (devices != null) {
                // calculate the default device id if DeviceId is empty
                if (deviceId == null || deviceId.length() == 0) {
                    WebSubscriptionAddress defaultAddress = getDefaultAddress(_addresses);
                    try { // the device of the default address may not be readable
                        if (defaultAddress != null && defaultAddress.getDevice() != null) {
                            deviceId = defaultAddress.getDevice().getID();
                        }
                    } catch (WebObjectsException e1) {
                        Log.logger.logp(Level.WARNING, SubscriptionWidgetAddressComponentTypes.SingleEmailAddress.CLASSNAME, "renderNewAddressPane",
                                "Could not read device of default address.", e1);
                    }

                }
                // When the default address has no readable device, or no default address exists,
                // this fixed id is used, so deviceId is never empty when options are generated.
                if (deviceId == null || deviceId.length() == 0) { // fall back to a fixed device id
                    deviceId = "1D2E6D168A7711D4BE8100B0D04B6F0B";
                }
                SelectTag deviceListTag = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newSelectTag();
                deviceListTag.setId(argDeviceID); // Store the ID for later
                deviceListTag.setAttribute("name", argDeviceID);

                deviceListTag.setAttribute("size", "1");
                if (!bEnableLists) {
                    deviceListTag.setAttribute("disabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                // Options are written at the widget's indent; only a device whose id equals
                // deviceId is marked selected.
                for (int i = 0; i < devices.size(); i++) {
                    WebSubscriptionDevice device = (WebSubscriptionDevice) devices.item(i);
                    boolean isSelected = device.getID().equals(deviceId);
                    HTMLHelper.generateOPTION(deviceListTag.getContent(), ownerWidget.indent, device.getID(), device.getName(), isSelected, "");
                }
                newAddressTable.addChild(deviceListTag);
            }

            // A hint line appears only when an address id is set or multiple addresses are
            // supported, and the address-id hint takes precedence.
            if (hasAddressDevice || isMultipleAddressSupported) {
                Tag messageSpan = null;

                Tag newLine = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();

                lbl = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");

                newLine.addChild(lbl);

                messageSpan = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newSpanTag();

                if (hasAddressDevice) {
                    messageSpan.addTextChild(getDescriptor(2312));
                } else if (isMultipleAddressSupported) {
                    messageSpan.addTextChild(getDescriptor(3260));
                }
                newLine.addChild(messageSpan);
                newAddressTable.addChild(newLine);
            }

            // Use an existing address
            if (hasAddresses && ownerWidget.isDHTML) {
                Tag subDiv = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();
                lbl = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");
                lbl.setIsClosedRequired(true);
                subDiv.addChild(lbl);
                Tag a = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("a");
                if (!bEnableLists) {
                    a.setAttribute("style", "cursor: default");
                }
                a.setAttribute("href", "#");

                // Reverse of the link in addAddressDivSwitchLinks: the existing pane id comes
                // first and "0" is the value for the existing-address pane.
                String[] args = new String[] { EXISTING_ADDRESSES_PANE, NEW_ADDRESSES_PANE, argAddressType, String.valueOf(0) };
                String javaScript = HTMLHelper.generateJavaScriptMethodCall("switchWidget", args, true, -1);
                a.setAttribute("onclick", javaScript);

                a.setCssClass("mstrLink");
                a.addTextChild(getDescriptor(2347));
                subDiv.addChild(a);
                newAddressTable.addChild(subDiv);
            }

            newAddressTable.render(output);
        }

        /**
         * A new address can be created when there is no recipient or the only recipient is a
         * user's default contact.
         */
        protected boolean canCreateNewAddress() {
            // Returns true only when new addresses may be created and there is no recipient, or
            // exactly one recipient that is a user's default contact; two or more recipients, or a
            // WebObjectsException, give false.
            boolean result = false;
            try {
                if (ownerWidget.isCreateEmailAddress()) {
                    WebSubscriptionRecipientList recipients = ownerWidget.subscription.getRecipients();
                    // Example: one recipient that is not a user's default contact gives false;
                    // zero recipients give true.
                    if (recipients.size() == 1) {
                        result = ownerWidget.subscription.getRecipients().get(0).isUserDefaultContact();
                    } else if (recipients.size() == 0) {
                        result = true;
                    }
                }
            } catch (WebObjectsException e) {
            }
            return result;
        }

    }

    /**
     * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.EmailAddressComponent
     * 
     */
    static class MultipleOwnerEmailAddress implements EmailAddressComponent {

        /**
         * Element id of the div that holds the TO, CC and BCC sections.
         */
        protected static String CONTACTS_PANE = "contactsTable"; //$NON-NLS-1$

        private static final String CLASSNAME = SubscriptionWidgetAddressComponentTypes.MultipleOwnerEmailAddress.class.getName();

        AbstractSubscriptionWidget ownerWidget;

        boolean bEnableLists;

        private boolean bMultipleAddress;

        /**
         * Lists start disabled and multiple-address support starts off, until the setters change
         * them.
         */
        MultipleOwnerEmailAddress(AbstractSubscriptionWidget widget) {
            ownerWidget = widget;
            bEnableLists = false;
        }

        @Override
        public void renderComponent(MarkupOutput output) {
            // A widget that is not multi-recipient is shown as a single address, in multiple-owner
            // mode only if the widget grants the privilege to create multi-recipient
            // subscriptions.
            if (SubscriptionWidgetAddressComponentTypes.checkAddressOnlyDisplayForMultipleOwner(ownerWidget)) {
                SingleEmailAddress singleAddressDisplay = new SubscriptionWidgetAddressComponentTypes.SingleEmailAddress(ownerWidget, ownerWidget.hasPrivilegeToCreateMultiRecipientSubscription());
                singleAddressDisplay.setEnableLists(bEnableLists);
                singleAddressDisplay.setMultipleAddressSupported(bMultipleAddress);
                singleAddressDisplay.renderComponent(output);
            } else {
                renderMultipleRecipientsPane(output);
            }
            // The hidden inputs follow either branch, so the open-contacts-browser event and the
            // bean name are always submitted.
            renderHiddenInputs(output);
        }

        /**
         * Writes the hidden parameters of the open-contacts-browser event, then a hidden
         * subscriptionBeanName field holding the widget's component name.
         */
        protected void renderHiddenInputs(MarkupOutput output) {

            // Add the event parameters
            HTMLHelper.generateHiddenInputsForEvent(output, ownerWidget.getAppContext().getContainerServices().newHiddenInputParameterBuilder(),// $NON_NLS-1$
                    0, ownerWidget.getOpenContactsBrowserEvent(), true);

            // Add the hidden field for the subscriptionBeanName
            InputTag hiddenInputTag = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newInputHiddenTag();
            hiddenInputTag.setAttribute("name", "subscriptionBeanName");
            hiddenInputTag.setValue(ownerWidget.getWebComponent().getName());
            hiddenInputTag.render(output);
        }

        /**
         * The contacts div is rendered first; the DIV_Address wrapper is rendered after it with no
         * children.
         */
        void renderMultipleRecipientsPane(MarkupOutput output) {
            Tag wrapDiv = TagsFactory.getInstance().newDivTag();
            wrapDiv.setId(DIV_ADDRESS);
            Tag div = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();
            div.setId(CONTACTS_PANE);
            div.setAttribute("name", CONTACTS_PANE);
            renderRecipientSections(div);
            div.render(output);
            wrapDiv.render(output);
        }

        /**
         * Writes up to three sections in TO, CC, BCC order with include types 1, 2 and 4;
         * MultipleOwnerFileAddress overrides this to write only TO.
         */
        void renderRecipientSections(Tag tag) {
            // Render the TO field
            renderRecipientSection(tag, "TO", 5745, 1);

            // Render the CC field
            renderRecipientSection(tag, "CC", 4373, 2);

            // Render the BCC field
            renderRecipientSection(tag, "BCC", 4374, 4);
        }

        /**
         * @param tag
         * @param toccbccDivID
         * @param toccbccLabelDescriptor
         * @param includeType
         */
        void renderRecipientSection(Tag tag, String toccbccDivID, int toccbccLabelDescriptor, int includeType) {
            // Sections with no recipients of this include type are omitted entirely.
            SimpleList recipients = ownerWidget.getRecipients(includeType);
            if (recipients.size() == 0) {
                return;
            }

            Tag div = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();
            div.setCssClass("toccbccDiv"); //$NON-NLS-1$

            div.setId(toccbccDivID);

            Tag span = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newSpanTag();
            span.setCssClass("recipientsListDiv"); //$NON-NLS-1$

            Tag recipientDiv;
            for (int i = 0; i < recipients.size(); i++) {

                WebSubscriptionRecipient recipient = (WebSubscriptionRecipient) recipients.item(i);
                // Recipients with contact type 16777216 are left out of the list.
                if (recipient.getContact().getContactType() == 16777216) {
                    continue;
                }
                // The separator is decided by the loop index, before each recipient after the
                // first.
                if (i > 0) {
                    span.addTextChild(", ");
                }
                recipientDiv = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();
                recipientDiv.setId("recipientDiv");
                // Hover highlighting is added only in DHTML mode and when the widget is not a
                // recipient instance.
                if (ownerWidget.isDHTML) {
                    recipientDiv.setCssClass("recipient-nonselected");
                    if (!ownerWidget.isRecipientInstance()) {
                        recipientDiv.setAttribute("onmouseover", "className='recipient-selected'");
                        recipientDiv.setAttribute("onmouseout", "className='recipient-nonselected'");
                    }
                }

                // get the recipient icon based on its contact type
                SubscriptionWidgetAddressComponentTypes.renderRecipientImage(ownerWidget, recipientDiv, recipient);
                String spacing = "&nbsp;"; //$NON-NLS-1$
                recipientDiv.addTextChild(spacing);

                // Add address or contact name to the recipient panel
                String displayName = getRecipientDisplayName(recipient);
                recipientDiv.addTextChild(displayName, true);

                // The remove menu is attached only when the subclass allows it and the widget is
                // not a recipient instance.
                if (isContextMenuAvailable() && !ownerWidget.isRecipientInstance()) {
                    renderContextMenu(recipient, recipientDiv);
                }
                span.addChild(recipientDiv);
            }

            Tag label = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");
            label.addTextChild(ownerWidget.getDescriptor(toccbccLabelDescriptor));

            // Without the button the section shows a plain label before the list; with it, the
            // labelled button takes the label's place.
            if (shouldHideToButton()) {
                div.addChild(label);
                span.render(div.getContent());
            } else {
                Tag toccbccBtnSpan = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newSpanTag();
                InputTag toccbccBtn = getOpenContactBrowserButton(ownerWidget, toccbccLabelDescriptor);

                toccbccBtnSpan.setCssClass("toccbccBtnSpan");
                toccbccBtnSpan.addChild(toccbccBtn);

                div.addChild(toccbccBtnSpan);
                div.addChild(span);
            }
            tag.addChild(div);
        }

        /**
         * Hides the button when there is no contacts-browser event to fire or the widget is a
         * recipient instance.
         */
        protected boolean shouldHideToButton() {
            return ownerWidget.getOpenContactsBrowserEvent() == null || ownerWidget.isRecipientInstance();
        }

        /**
         * @param recipient
         * @param recipientDiv
         */
        private void renderContextMenu(WebSubscriptionRecipient recipient, Tag recipientDiv) {
            // The same context object is shared by all recipients, so it is cleared before each
            // one to keep values from a previous recipient out.
            SubscriptionEditTransform.NCSRecipientContext recipientContext = SubscriptionWidgetAddressComponentTypes.getRecipientContext(ownerWidget);
            if (recipientContext == null) {
                return;
            }
            recipientContext.clear();

            try {

                // The contact id is passed unless the recipient is shown as an address
                if (!SubscriptionWidgetAddressComponentTypes.showAddress(recipient)) {
                    recipientContext.setContactID(recipient.getContact().getID());
                }

                // The location is passed only for a non-default location: delivery mode 1 passes
                // the address id, modes 2 and 4 pass the location's string key.
                if (!recipient.isDefaultLocation()) {
                    if (ownerWidget.getDeliveryMode().getMode() == 1) {
                        if (!recipient.isDefaultLocation() && recipient.getLocation() != null && recipient.getLocation().getAddress() != null) {
                            recipientContext.setAddressID(recipient.getLocation().getAddress().getID());
                        }

                    } else if ((ownerWidget.getDeliveryMode().getMode() == 2) || (ownerWidget.getDeliveryMode().getMode() == 4)) {
                        if (!recipient.isDefaultLocation() && recipient.getLocation() != null && recipient.getLocation().getStringKey() != null) {
                            recipientContext.setLocationKey(recipient.getLocation().getStringKey());
                        }
                    }
                }

                // The include type is set only for email recipients.
                if (recipient instanceof WebSubscriptionRecipientEmail) {
                    recipientContext.setIncludeType(((WebSubscriptionRecipientEmail) recipient).getIncludeType());
                }
                recipientContext.setOutputDivID("DIV_Address");
                // The menu's attributes are copied last, so an exception above leaves the
                // recipient div without a menu.
                recipientDiv.setAttributes(SubscriptionWidgetAddressComponentTypes.getContextMenuForRemove(ownerWidget).getTagAttributes());
            } catch (WebObjectsException e) {
                // On failure the context is cleared again, so the next caller does not see a
                // half-filled context.
                recipientContext.clear();
            }
        }

        /**
         * Shows the location's display name when showAddress holds, otherwise the contact name;
         * returns an empty string if either read fails.
         */
        private String getRecipientDisplayName(WebSubscriptionRecipient recipient) {
            String recipientName = "";
            try {
                if (SubscriptionWidgetAddressComponentTypes.showAddress(recipient)) {
                    recipientName = recipient.getLocation().getDisplayName();
                } else {
                    recipientName = recipient.getContact().getName();
                }
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "getRecipientDisplayName", e.getLocalizedMessage());  //$NON-NLS-1$
            }
            return recipientName;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.EmailAddressComponent
         *      #setEnableLists(boolean)
         */
        @Override
        public void setEnableLists(boolean value) {
            bEnableLists = value;
        }

        @Override
        public void setMultipleAddressSupported(boolean value) {
            bMultipleAddress = value;
        }

        /**
         * Always true here; MultipleOwnerInboxAddress limits it by recipient count.
         */
        protected boolean isContextMenuAvailable() {
            return true;
        }

    }

    // renders only the existing addresses pane, without switching to a new address
    static class MultipleRecipientEmailAddress extends SubscriptionWidgetAddressComponentTypes.SingleEmailAddress {
        /**
         * Inherits init from SingleEmailAddress, so it reads the widget's normal address list and
         * arguments.
         */
        MultipleRecipientEmailAddress(AbstractSubscriptionWidget parentWidget) {
            super(parentWidget);
        }

        @Override
        public void renderComponent(MarkupOutput output) {
            // Writes only the hidden address type and the existing-address pane; with no addresses
            // the pane writes nothing, so only the hidden input remains.
            Tag wrapDiv = TagsFactory.getInstance().newDivTag();
            wrapDiv.setId("DIV_Address");

            addAddressType(wrapDiv);

            renderExistingAddressesPane(wrapDiv.getContent());
            wrapDiv.render(output);
        }

        @Override
        void addAddressDivSwitchLinks(Tag addressTableDiv) {
            // do not need to switch between new and existing address when multiple recipients
        }
    }

    /**
     * Shows a label followed by the contact name of the first recipient, read-only.
     */
    static class MultipleRecipientGroup implements AddressComponent {
        AbstractSubscriptionWidget ownerWidget;

        MultipleRecipientGroup(AbstractSubscriptionWidget parentWidget) {
            ownerWidget = parentWidget;
        }

        @Override
        public void renderComponent(MarkupOutput output) {
            Tag wrapDiv = TagsFactory.getInstance().newDivTag();
            wrapDiv.setId("DIV_Address");
            Tag lbl = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");
            lbl.addTextChild(ownerWidget.getDescriptor(4361) + ":");
            wrapDiv.addChild(lbl);

            String name;
            try {
                // Any RuntimeException while reading the first recipient, for example from the
                // list lookup, is replaced by a fixed message instead of failing the page.
                name = ownerWidget.subscription.getRecipients().get(0).getContact().getName();
            } catch (RuntimeException e) {
                name = "Recipient Group could not be read."; //$NON-NLS-1$
            }
            wrapDiv.addTextChild(name);

            wrapDiv.render(output);
        }

    }

    /**
     * Renders the location select and new-address field for a file widget, or a no-address message
     * when the widget has no locations. Its owner must be a SubscriptionFileWidgetImpl, which
     * supplies the locations, the selected location id and the argument names.
     */
    static class SingleFileAddress implements FileAddressComponent {

        private SubscriptionFileWidgetImpl ownerWidget;

        private int newAddressLabelDescriptor;

        private boolean renderAsMultipleMode;

        private static final String CLASS_NAME = SingleFileAddress.class.getName();

        /**
         * Defaults to true, so the no-address message is shown unless it is turned off.
         */
        private boolean displayNoAddressMessage = true;

        SingleFileAddress(SubscriptionFileWidgetImpl fileWidgetImpl) {
            this(fileWidgetImpl, false);
        }

        SingleFileAddress(SubscriptionFileWidgetImpl fileWidgetImpl, boolean renderAsMultipleMode) {
            this.ownerWidget = fileWidgetImpl;
            this.renderAsMultipleMode = renderAsMultipleMode;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.FileAddressComponent
         *      #setDisplayNoAddressMessage(boolean)
         */
        @Override
        public void setDisplayNoAddressMessage(boolean displayNoAddressMessage) {
            this.displayNoAddressMessage = displayNoAddressMessage;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.AddressComponent
         *      #renderComponent(com.ralrerix.web.beans.MarkupOutput)
         */
        @Override
        public void renderComponent(MarkupOutput output) {
            // If there are no addresses, but we are asked to not display the no address message in
            // this state then just return without rendering anything
            if (!SubscriptionWidgetAddressComponentTypes.hasAddresses(ownerWidget.getAvailableLocations())) {
                // With no locations the method returns in either case; the flag only decides
                // whether the no-address div is written first.
                if (displayNoAddressMessage) {
                    Tag divTag = TagsFactory.getInstance().newDivTag();
                    divTag.setId("DIV_Address");
                    divTag.setAttribute("hasAddr", "0");
                    // The section label or button is placed before the no-address message.
                    renderAddressSection(divTag.getContent(), ownerWidget.getLocationArg());
                    divTag.getContent().append(ownerWidget.getNoAddressMsg());
                    divTag.render(output);
                }
                return;
            }

            // A two-cell table: the first cell holds the location select, the second the
            // new-address field.
            TableTag table = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTableTag();
            RowTag row = table.addRow();
            CellTag cell = row.addCell();
            renderAvailableLocations(cell.getContent(), ownerWidget.getAvailableLocations(), ownerWidget.getLocationID(), ownerWidget.getLocationArg());

            // The same cell variable is reused for the second cell, which takes the subFolder
            // class and 60% width.
            cell = row.addCell();
            cell.setCssClass("subFolder"); //$NON-NLS-1$
            cell.setAttribute("width", "60%");

            Tag divTag = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();

            final String newAddressFieldName = ownerWidget.getArg(256008);
            // The div id is "DIV_" plus the new-address field name, for example "DIV_na" for field
            // "na".
            divTag.setId("DIV_" + newAddressFieldName);

            // In DHTML mode the field is hidden with visibility rather than display when the
            // selected location needs no address, so it keeps its layout space.
            if (ownerWidget.isDHTML && !showAddressDiv()) {
                divTag.setStyle("visibility:hidden;");
            }

            Tag label = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");
            label.setAttribute("for", newAddressFieldName);
            label.addTextChild(ownerWidget.getDescriptor(newAddressLabelDescriptor));
            divTag.addChild(label);

            InputTag input = HTMLHelper.newInputText(newAddressFieldName, ownerWidget.getNewAddressValue(), "30", "127", ownerWidget.getAppContext().getContainerServices().newNamespaceEncoder());
            input.setAttribute("FLD", ownerWidget.getDescriptor(newAddressLabelDescriptor));
            // DTY is set only for delivery modes 2, 8192 and 4; other modes, or a null delivery
            // mode, leave it off.
            if (ownerWidget.getDeliveryMode() != null) {
                int deliveryType = ownerWidget.getDeliveryMode().getMode();
                switch (deliveryType) {
                case 2:
                case 8192:
                    input.setAttribute("DTY", "104");
                    break;
                case 4:
                    input.setAttribute("DTY", "101");
                    break;
                }
            }
            input.render(divTag.getContent());
            // The info image is shown only when the label descriptor is 4486; renderInfoImage is
            // called either way with the flag.
            boolean showInfoIcon = (newAddressLabelDescriptor == 4486);
            ownerWidget.renderInfoImage(divTag, showInfoIcon);
            cell.addChild(divTag);
            table.render(output);
        }

        /**
         * Example: for locations with keys "k1" (needs an address) and "k2" (does not) and
         * selected id "K2", the case-insensitive match finds k2 and returns false. With no match
         * the first location decides; a null or empty list gives false.
         */
        boolean showAddressDiv() {
            boolean show = true;
            final SimpleList availableLocations = ownerWidget.getAvailableLocations();
            final String locationId = ownerWidget.getLocationID();
            boolean found = false;
            WebSubscriptionLocation selectedLocation = null;
            if (availableLocations != null && availableLocations.size() >= 1) {
                for (int index = 0; index < availableLocations.size(); index++) {
                    final WebSubscriptionLocation subLocation = (WebSubscriptionLocation) availableLocations.item(index);
                    // The loop does not break, so when several keys match, any match that needs no
                    // address turns show off.
                    if (subLocation.getStringKey().equalsIgnoreCase(locationId)) {
                        found = true;
                        if (!subLocation.requiresAddress()) {
                            show = false;
                        }
                    }
                }
                if (!found) {
                    selectedLocation = (WebSubscriptionLocation) availableLocations.item(0);
                    if (selectedLocation == null || !selectedLocation.requiresAddress()) {
                        show = false;
                    }
                }
            } else {
                show = false;
            }

            return show;
        }

        /**
         * Renders the locations combo box; in DHTML mode a change of the selected location updates
         * the new address field
         */
        void renderAvailableLocations(MarkupOutput output, SimpleList subLocations, String selectedLocationId, String locationsArg) {
            // The container div is rendered only at the end of the try, so if a
            // WebObjectsException occurs nothing is written and only a warning is logged.
            try {
                Tag directorySelectContainerDiv = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newDivTag();
                directorySelectContainerDiv.setId("DIV_location");
                TableTag table = (TableTag) directorySelectContainerDiv.addChild("table");
                table.setCellPadding("0");
                table.setCellSpacing("0");
                final RowTag row = table.addRow();
                // The label or button goes in the first cell, the select in the second.
                renderAddressSection(row.addCell().getContent(), locationsArg);

                final SelectTag dirSelect = (SelectTag) row.addCell().addChild("select");

                dirSelect.setId(locationsArg);
                dirSelect.setCssClass("location-selector");
                dirSelect.setAttribute("size", "1");

                // Example: with locationsArg "loc" and new-address field "na", the script is
                // disableAddress(document.getElementById('loc'),'na'); it runs on every change and
                // once on page load.
                if (ownerWidget.isDHTML) {
                    String preFilledAddressFieldUpdateScript = "disableAddress(document.getElementById('" + locationsArg + "'),'" + ownerWidget.getArg(256008)
                            + "');";
                    dirSelect.setAttribute("OnChange", preFilledAddressFieldUpdateScript);

                    // call the pre-filled address update JS on page load
                    ownerWidget.addToOnLoadJSCalls(preFilledAddressFieldUpdateScript);
                }

                for (int i = 0; i < subLocations.size(); i++) {
                    WebSubscriptionLocation subLocation = (WebSubscriptionLocation) subLocations.item(i);
                    String location = subLocation.getStringKey();

                    // Only addresses whose device is itself a location go through the renaming and
                    // skip check below.
                    if (subLocation instanceof WebSubscriptionAddress) {
                        WebSubscriptionAddress address = (WebSubscriptionAddress) subLocation;
                        if (address.getDevice() instanceof WebSubscriptionLocation) {
                            WebSubscriptionLocation device = (WebSubscriptionLocation) address.getDevice();
                            String originalPath = device.getPath();
                            String addressValue = address.getValue();
                            String deviceName = device.getDisplayName();
                            Locale locale = ownerWidget.getSubscriptionBean().getSessionInfo().getLocale();
                            // setName changes the address object in the list itself, so later
                            // calls on the same list see the lengthened name.
                            if (address.getDevice() != null && address.getDevice().getSubtype() != 3) {
                                address.setName(address.getName() + ErrorMsgLib.getAndFormatString(locale, -2147481020, new String[] { deviceName }));
                            }
                            String addressName = address.getName();
                            // skip addresses that only repeat their device
                            if (!(address.getDevice() == null || address.getDevice().getSubtype() == 3 || !originalPath.equals(addressValue) || !deviceName
                                    .equals(addressName))) {

                                // Skipped only when the device is non-null, its subtype is not 3,
                                // the device path equals the address value, and the device name
                                // equals the address name after renaming.
                                continue;
                            }
                        }
                    }
                    // With a selected id the match is on the exact key; without one, the location
                    // of the default address is selected.
                    boolean isSelected = false;

                    if (selectedLocationId != null) {
                        // Option is selected if it has already been selected once.
                        isSelected = location.equals(selectedLocationId);
                    } else {
                        if (subLocation.getAddress() != null) {
                            // default location must be selected if no default address is provided
                            isSelected = subLocation.getAddress().isDefault();
                        }
                    }

                    // Otherwise compare the address ids of the location and the selected location
                    if (!isSelected) {
                        // Fallback: compares address ids taken from both keys, so a location still
                        // matches when its key and the selected key differ but share an address
                        // id.
                        String addressID = WebSubscriptionHelper.getAddressID(location);
                        if (addressID != null) {
                            isSelected = addressID.equals(selectedLocationId);
                            if (!isSelected) {
                                String selectedAddressID = WebSubscriptionHelper.getAddressID(selectedLocationId);
                                isSelected = addressID.equals(selectedAddressID);
                            }
                        }
                    }

                    // Each option carries ADDRQD, ADDBROWSABLE, hasPath and title attributes,
                    // which client script can read from the chosen option.
                    HTMLHelper.generateOPTION(dirSelect.getContent(), 0, location, subLocation.getDisplayName(), isSelected, " ADDRQD=\"" + subLocation.requiresAddress()
                            + "\" ADDBROWSABLE=\"" + subLocation.isAddressPrefixBrowsable() + "\" hasPath=\"" + subLocation.hasPath() + "\" title=\"" + subLocation.getDisplayName() + "\"");
                }

                directorySelectContainerDiv.render(output);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAvailableLocations", "Error rendering locations:" + e.getMessage());
            }
        }

        /**
         * @param output
         * @param locationsArg
         */
        void renderAddressSection(MarkupOutput output, String locationsArg) {
            // Multiple mode shows the contacts-browser button; otherwise a label bound to the
            // select, both using the widget's button label descriptor.
            if (renderAsMultipleMode) {
                Tag toccbccBtnSpan = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newSpanTag();
                InputTag toccbccBtn = getOpenContactBrowserButton(ownerWidget, ownerWidget.getOpenContactButtonLabel());

                toccbccBtnSpan.setCssClass("toccbccBtnSpan");
                toccbccBtnSpan.addChild(toccbccBtn);
                toccbccBtnSpan.render(output);
            } else {
                Tag lbl = SubscriptionWidgetAddressComponentTypes.getTagsFactory().newTag("label");
                lbl.setAttribute("for", locationsArg);
                lbl.addTextChild(ownerWidget.getDescriptor(ownerWidget.getOpenContactButtonLabel()));
                lbl.render(output);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.FileAddressComponent
         *      #setNewAddressLabelDescriptor(int)
         */
        @Override
        public void setNewAddressLabelDescriptor(int newAddressLabelDescriptor) {
            this.newAddressLabelDescriptor = newAddressLabelDescriptor;
        }
    }

    /**
     * File-delivery variant of the multiple-owner component: it falls back to SingleFileAddress
     * and lists only TO recipients.
     */
    static class MultipleOwnerFileAddress extends SubscriptionWidgetAddressComponentTypes.MultipleOwnerEmailAddress implements SubscriptionWidgetAddressComponentTypes.FileAddressComponent {

        private int newAddressLabelDescriptor;

        /**
         * Defaults to true; it is copied onto the SingleFileAddress created when falling back.
         */
        private boolean displayNoAddressMessage = true;

        MultipleOwnerFileAddress(SubscriptionWidgetImpl impl) {
            super(impl);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.FileAddressComponent
         *      #setDisplayNoAddressMessage(boolean)
         */
        @Override
        public void setDisplayNoAddressMessage(boolean displayNoAddressMessage) {
            this.displayNoAddressMessage = displayNoAddressMessage;
        }

        @Override
        public void renderComponent(MarkupOutput output) {
            // The fallback casts ownerWidget to SubscriptionFileWidgetImpl, so this path requires
            // that widget type or a ClassCastException follows.
            if (SubscriptionWidgetAddressComponentTypes.checkAddressOnlyDisplayForMultipleOwner(ownerWidget)) {
                SingleFileAddress component = new SubscriptionWidgetAddressComponentTypes.SingleFileAddress((SubscriptionFileWidgetImpl) ownerWidget, true);
                component.setDisplayNoAddressMessage(displayNoAddressMessage);
                component.setNewAddressLabelDescriptor(newAddressLabelDescriptor);
                component.renderComponent(output);
            } else {
                renderMultipleRecipientsPane(output);
            }
            renderHiddenInputs(output);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ralrerix.web.app.transforms.SubscriptionWidgetAddressComponentTypes.FileAddressComponent
         *      #setNewAddressLabelDescriptor(int)
         */
        @Override
        public void setNewAddressLabelDescriptor(int newAddressLabelDescriptor) {
            this.newAddressLabelDescriptor = newAddressLabelDescriptor;
        }

        /**
         * Writes one TO section that asks for recipients with include type -1 and is labelled by
         * the widget's contact button label.
         */
        @Override
        void renderRecipientSections(Tag tag) {
            // Render the TO field.
            renderRecipientSection(tag, "TO", ownerWidget.getOpenContactButtonLabel(), -1);
        }

    }

    /**
     * Inbox variant that always shows the recipients pane and never falls back to a single
     * address.
     */
    static class MultipleOwnerInboxAddress extends SubscriptionWidgetAddressComponentTypes.MultipleOwnerFileAddress {

        MultipleOwnerInboxAddress(SubscriptionWidgetImpl impl) {
            super(impl);
        }

        @Override
        public void renderComponent(MarkupOutput output) {
            // No check for multiple owners here, unlike the parent; the recipients pane is
            // rendered and followed by the hidden inputs.
            renderMultipleRecipientsPane(output);
            renderHiddenInputs(output);
        }

        @Override
        protected boolean isContextMenuAvailable() {
            // Show context menu only if you have more than one recipient
            SimpleList recipients = ownerWidget.getRecipients(-1);
            // With a single recipient no remove menu is attached.
            return recipients.size() > 1;
        }

        @Override
        protected boolean shouldHideToButton() {
            // Also hides the button when the bean reports the "subscribe-others" feature as
            // unavailable.
            return super.shouldHideToButton() || !ownerWidget.getSubscriptionBean().isFeatureAvailable("subscribe-others");
        }

    }

    /**
     * Email address area for notifications, built from the widget's notification addresses,
     * devices and argument names; it is shown only while the subscription has at most one
     * recipient.
     */
    static class NotificationEmailAddress extends SubscriptionWidgetAddressComponentTypes.SingleEmailAddress {

        /**
         * Constructor for SubscriptionWidgetAddressComponentTypes.NotificationEmailAddress
         * 
         * 
         * @param widget
         */
        NotificationEmailAddress(SubscriptionWidgetImpl widget) {
            super(widget);
        }

        @Override
        void init() {
            // The owner must be a SubscriptionFileWidgetImpl or these casts throw. newAddressValue
            // is not assigned here, so it keeps its default null and the pane choice rests on the
            // address list alone.
            _addresses = ((SubscriptionFileWidgetImpl) ownerWidget).getNotificationAddresses();
            addressID = ((SubscriptionFileWidgetImpl) ownerWidget).getNotificationAddressId();
            deviceId = ((SubscriptionFileWidgetImpl) ownerWidget).getNotificationDeviceId();
            devices = ((SubscriptionFileWidgetImpl) ownerWidget).getNotificationDevices();
            argAddressID = ownerWidget.getArg(256035);
            argAddressType = ownerWidget.getArg(256038);
            argNewAddress = ownerWidget.getArg(256036);
            argDeviceID = ownerWidget.getArg(256037);
        }

        @Override
        public void renderComponent(MarkupOutput output) {
            // The hidden address type is always written, even when no pane follows.
            Tag wrapDiv = TagsFactory.getInstance().newDivTag();
            wrapDiv.setId(DIV_ADDRESS);
            addAddressType(wrapDiv);

            // With more than one recipient only the wrapper and the hidden type are rendered.
            if (isOnlyOneRecipient()) {
                renderExistingAddressesPane(wrapDiv.getContent());
                // The separator and the new-address pane need both canCreateNewAddress and DHTML
                // mode; the new pane is also left out for multi-recipient widgets.
                if (canCreateNewAddress() && ownerWidget.isDhtml()) {
                    renderOr(wrapDiv, SubscriptionWidgetAddressComponentTypes.hasAddresses(_addresses));
                    if (!ownerWidget.isMultiRecipient()) {
                        renderNewAddressPane(wrapDiv.getContent());
                    }
                }
            }
            wrapDiv.render(output);
        }

        private boolean isOnlyOneRecipient() {
            // Zero or one recipient counts as one.
            return ownerWidget.subscription.getRecipients().size() <= 1;
        }
    }

}
