/*
 * Keeps a cart of selected subscription recipients on top of the base contacts browser, split into
 * lists under the include-type keys 1, 2 and 4. doCollectData rebuilds the cart from the
 * subscription when the delivery mode changes, when a reload is pending or when the browser has
 * just opened. updateSelections replaces the cart from a delimited string sent by the page, and
 * addPersonalRecipient saves a new address and adds it to the cart. saveSelections writes the cart
 * back as the subscription's recipients and flags the cart for reloading. doFlatState carries the
 * mode, the flags and any unsaved cart across requests, and the subscription is reached through
 * getSubscriptionBean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.gui.ContactCartElement;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebContactsSource;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContact;
import com.ralrerix.web.objects.WebSubscriptionContacts;
import com.ralrerix.web.objects.WebSubscriptionLocation;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientEmail;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionsSource;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.StringTokenizer;

class SubscriptionContactsBrowserBeanImpl extends ContactsBrowserBeanImpl
        implements SubscriptionContactsBrowserBean {

    protected boolean contactBrowserOpen = false;
    /**
     * True means the cart must be rebuilt from the subscription on the next doCollectData; while
     * false the cart may hold edits not yet saved, so doFlatState serializes it.
     */
    private boolean readFromSubscription = true;
    /**
     * Maps the boxed include-type keys 1, 2 and 4 to SimpleListObj lists of ContactCartElement;
     * any other key has no entry.
     */
    private HashMap selections = null;
    /**
     * Name of the child under the root bean that getSubscriptionBean looks up; when set it takes
     * precedence over the target bean.
     */
    private String sbName = null;
    /**
     * Cached once resolved by getSubscriptionBean and never cleared here.
     */
    private SubscriptionBean sb = null;

    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionContactsBrowserBeanImpl";
    /**
     * Holds the last list returned by getPersonalLocations.
     */
    private SimpleList personalAddresses;
    private String editorErrorMessage;

    private int displayMode = 0;

    SubscriptionContactsBrowserBeanImpl() {

        init();

    }

    /**
     * Replaces the whole map with three new empty lists, dropping every selection; it runs from
     * the constructor, from updateSelections and when doCollectData sees a new delivery mode.
     */
    void init() {
        selections = new HashMap();

        selections.put(new Integer(1),
            new SimpleListObj());

        selections.put(new Integer(2),
            new SimpleListObj());

        selections.put(new Integer(4),
            new SimpleListObj());
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
    
    public boolean isContactBrowserOpen() {
        return contactBrowserOpen;
    }

    void setContactBrowserOpen(boolean newValue) {
        contactBrowserOpen = newValue;
    }

    /**
     * One method handles both directions: a non-null serializer writes, otherwise the tokenizer is
     * read, so both branches must keep the same field order, after the superclass's own fields.
     */
    protected void doFlatState(FlatStateSerializer ss, int flatStateVersion, FlatStateTokenizer st) {
        super.doFlatState(ss, flatStateVersion, st);
        boolean isSerializing = ss != null;
        if (isSerializing) {
            ss.addBoolean(contactBrowserOpen);
            ss.addInt(deliveryMode);
            ss.addBoolean(readFromSubscription);
            ss.addStr(sbName);
            ss.addInt(displayMode);
        } else {
            contactBrowserOpen = st.nextBoolean();
            deliveryMode = st.nextInt();
            readFromSubscription = st.nextBoolean();
            sbName = st.nextStr();
            displayMode = st.nextInt();
        }

        // The cart travels in the state only while it is unsaved. The reader tests the flag it has
        // just restored, so it expects selection data exactly when the writer sent it.
        if (!readFromSubscription) {
            if (isSerializing) {
                saveSelectionsInState(ss);
            } else {
                restoreSelectionsFromState(st);
            }
        }
    }

    /**
     * The key order 1, 2, 4 must match restoreSelectionsFromState.
     */
    private void saveSelectionsInState(FlatStateSerializer ss) {
        saveSelectionInState(ss, 1);
        saveSelectionInState(ss, 2);
        saveSelectionInState(ss, 4);
    }

    private void restoreSelectionsFromState(FlatStateTokenizer st) {

        restoreSelectionFromState(st, 1);
        restoreSelectionFromState(st, 2);
        restoreSelectionFromState(st, 4);

    }

    /**
     * Writes the count, then type, key and display name for each element; one address element
     * under key 1 gives 1, its type, its key, its name.
     */
    private void saveSelectionInState(FlatStateSerializer ss, int key) {
        SimpleList selections = getSelectedContactElements(key);
        ss.addInt(selections.size());

        for (int i = 0; i < selections.size(); i++) {

            ContactCartElement object = (ContactCartElement) selections.item(i);
            ss.addInt(object.getType());
            ss.addStr(object.getKey());
            ss.addStr(object.getDisplayName());
        }
    }

    /**
     * The key is read before the display name to match the write order, even though newElement
     * takes the name first; elements are added to the existing list rather than replacing it.
     */
    private void restoreSelectionFromState(FlatStateTokenizer st, int type) {
        int count = st.nextInt();
        for (int i = 0; i < count; i++) {
            int objType = st.nextInt();
            String key = st.nextStr();
            ContactCartElement object =
                    ContactCartElement.newElement(st.nextStr(), objType, key);

            getSelectedContactElements(type).add(object);
        }
    }

    /**
     * All three values must be non-empty, and validate must pass, before a new address object of
     * type 1006 is created through the session's subscriptions source. save() stores it right
     * away, apart from saveSelections, and it is then added to the cart.
     */
    void addPersonalRecipient(String name, String value, String deviceId, int mode)
            throws WebBeanException {
        WebSubscriptionsSource subSource =
                getAppContext().getAppSessionManager().getActiveSession()
                        .getFactory().getSubscriptionsSource();
        if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(value)
                && !StringUtils.isEmpty(deviceId)) {
            validate(name, value, deviceId);
            WebSubscriptionAddress addr;
            try {
                addr = (WebSubscriptionAddress) subSource.getNewObject(1006);
                addr.setName(name);
                addr.setValue(value);
                addr.setDevice(deviceId);
                addr.save();
            } catch (WebObjectsException e) {
                // Any object-layer failure while building or saving the address is reported as a
                // bean exception carrying its message.
                throw new WebBeanException("Unable to create address with the properties passed : "
                        + e.getMessage());

            }

            ContactCartElement contactElement = ContactCartElement.newElement(addr);

            // Only email delivery keeps the requested include type
            int includeType = 1;
            if (this.deliveryMode == 1) {
                includeType = mode;
            }

            getSelectedContactElements(includeType).add(contactElement);

        } else {
            throw new WebBeanException("Address Name, Value or Device cannot be null.");
        }
    }

    /**
     * Checks the new values against the personal locations for the current delivery mode. A clash
     * in address or location name raises descriptor 2316, and an existing address with the same
     * value and device ID raises 5856, both with code 4. An address is tested for its name first,
     * so one that matches in both name and value reports the name clash.
     */
    private void validate(String name, String value, String deviceId) throws WebBeanException {
        try {
            SimpleList rec = getPersonalLocations();
            if (rec != null) {
                for (int i = 0; i < rec.size(); i++) {
                    WebSubscriptionLocation addr = (WebSubscriptionLocation) rec.item(i);
                    if (addr instanceof WebSubscriptionAddress) {
                        WebSubscriptionAddress arec = addr.getAddress();
                        if (arec.getName().equals(name)) {
                            throw new WebBeanException(getDescriptor(2316), 4);
                        } else if (arec.getValue().equals(value)
                                && arec.getDevice().getID().equals(deviceId)) {
                            throw new WebBeanException(getDescriptor(5856), 4);
                        }
                    } else if (addr.getDisplayName().equals(name)) {
                        throw new WebBeanException(getDescriptor(2316), 4);
                    }
                }

            }

        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    /**
     * Records are split on "!" and their fields on the literal "|~". The first field is the page's
     * include type, followed by triples of element type, key and URL-encoded display name, so a
     * record must hold whole triples. Example: "1|~1|~k1|~Ann!2|~2|~k2|~Bob" in email mode puts
     * Ann under key 1 and Bob under key 2; in other modes both go under key 1.
     */
    void updateSelections(String contactKeys) {

        // Reset so that earlier selections do not persist.
        init();
        StringTokenizer st = new StringTokenizer(contactKeys, "!");
        String contactProperties[];
        int type;
        ContactCartElement object;

        while (st.hasMoreTokens()) {
            contactProperties = st.nextToken().split("\\|~");
            int index = 0;

            String pageType = contactProperties[index++];

            String displayName ;
            String contactName;
            while (index < contactProperties.length) {
                type = Integer.parseInt(contactProperties[index++]);
                contactName = contactProperties[index++];
                displayName = contactProperties[index++];

                try {
                	displayName =
                        WebURLDecoder.decode(displayName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Keep the display name as passed
                }
                object = ContactCartElement.newElement(displayName,
                    type, contactName);

                if (this.deliveryMode == 1) {
                    // Email selections are kept per include type
                    getSelectedContactElements(Integer.parseInt(pageType)).add(object);
                } else {
                    getSelectedContactElements(1)
                            .add(object);
                }

            }
        }

    }

    /**
     * Nothing happens without a subscription. Otherwise all recipients and address values are
     * cleared before the three lists are written back in the order 1, 2, 4, so the cart fully
     * replaces the previous recipients.
     */
    void saveSelections() throws WebBeanException {
        WebSubscription ws = getSubscription();
        if (ws != null) {
            WebSubscriptionRecipientList recipients = ws.getRecipients();
            recipients.clear();

            //clear the address values
            getSubscriptionBean().setAddressValues(null, null);

            //mark the subscription bean changed
            getSubscriptionBean().setChanged(true);

            saveSelectionsByIncludeType(recipients,
                1);
            saveSelectionsByIncludeType(recipients,
                2);
            saveSelectionsByIncludeType(recipients,
                4);
        }
    }

    /**
     * The element type chooses the call: type 1 adds an address by key, clears the subscription
     * bean's address list and renames the address to the display name; type 2 adds a location; any
     * other type adds a contact. In email mode each recipient gets the list's key as its include
     * type, which relies on email recipients being WebSubscriptionRecipientEmail.
     */
    private void saveSelectionsByIncludeType(WebSubscriptionRecipientList recipients,
            int includeType) throws WebBeanException {
        SimpleList selectedContacts = getSelectedContactElements(includeType);
        
        try {
            for (int i = 0; i < selectedContacts.size(); i++) {
                ContactCartElement object = (ContactCartElement) selectedContacts.item(i);
                switch (object.getType()) {
                case 1:
                    getSubscriptionBean().getAddresses().clear();
                    WebSubscriptionRecipient wsr = recipients.addAddress(object.getKey());

                    if (this.deliveryMode == 1) {
                        ((WebSubscriptionRecipientEmail) wsr).setIncludeType(includeType);

                    }

                    wsr.getLocation().getAddress().setName(object.getDisplayName());
                    break;
                case 2:

                    wsr = recipients.addLocation(object.getKey());
                    if (this.deliveryMode == 1) {
                        ((WebSubscriptionRecipientEmail) wsr).setIncludeType(includeType);

                    }
                    break;

                default:
                    wsr = recipients.add(object.getKey());

                    if (this.deliveryMode == 1) {
                        ((WebSubscriptionRecipientEmail) wsr).setIncludeType(includeType);

                    }
                    break;
                }

            }

        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        } finally {
            // Selections are read from the subscription again next time
            readFromSubscription = true;
        }

    }

    /**
     * When the preference is "1", the block count is set to -1 before the superclass fetches
     * contacts. The delivery mode is then read from the subscription: a change empties the cart
     * and forces a reload. Reading sets the flag to false so later requests keep the user's edits.
     * Bean errors are only logged.
     */
    public void doCollectData() {

        if ((getAppContext() != null) && (getAppContext().getPreferences() != null)) {
            if (getAppContext().getPreferences().getValue(
                "disableIncrementalFetchForRecipientBrowsing").equals(
                "1")) {

                setBlockCount(-1);
            }
        }

        super.doCollectData();

        try {
            int tempMode = getSubscriptionBean().getSubscription().getDeliveryMode().getMode();

            if (tempMode != this.deliveryMode) {
                init();
                readFromSubscription = true;
            }

            this.deliveryMode = tempMode;

            if (readFromSubscription || hasJustOpened()) {
                initializeContactElements();
                readFromSubscription = false;
            }

        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", "Error getting the selections from subscription", e);
        }

    }

    /**
     * The && pairs bind tighter than ||. File (2), print (4) and FTP (8192) delivery list plain
     * addresses when the matching create feature is missing; every other case lists locations.
     */
    public SimpleList getPersonalLocations() throws WebObjectsException {
        WebSubscriptionsSource subSource = getWebObjectsFactory().getSubscriptionsSource();

        // Without the feature to create a location, only addresses are listed
        if (!isFeatureAvailable("create-file-location") && this.deliveryMode == 2
                || !isFeatureAvailable("create-print-location") && this.deliveryMode == 4
                || !isFeatureAvailable("create-ftp-location") && this.deliveryMode == 8192) {
            personalAddresses = subSource.getAddressesByDeliveryMode(this.deliveryMode);
        } else
            personalAddresses = subSource.getLocationsByDeliveryMode(this.deliveryMode);

        return personalAddresses;
    }

    /**
     * Keeps the three existing list objects and empties them instead of calling init. Outside
     * email mode every recipient goes under key 1; in email mode the recipient's own include type
     * picks the list.
     */
    private void initializeContactElements() throws WebBeanException {

        WebSubscription ws = getSubscription();

        int includeType;
        ContactCartElement contactElement;
        WebSubscriptionAddress addr;
        try {
            if (ws != null) {
                WebSubscriptionRecipientList subscriptionRecipientsList = ws.getRecipients();
                WebSubscriptionRecipient recipient;
                WebSubscriptionContact contact;
                //Clear the current selections before reloading them from the subscription
                getSelectedContactElements(4)
                        .clear();
                getSelectedContactElements(2)
                        .clear();
                getSelectedContactElements(1)
                        .clear();

                for (int i = 0; i < subscriptionRecipientsList.size(); i++) {
                    recipient = subscriptionRecipientsList.get(i);
                    contact = recipient.getContact();

                    //User default contacts that are not the default location are
                    //shown by their address, or by their location if there is no address
                    if (recipient.isUserDefaultContact() && !recipient.isDefaultLocation()) {
                        addr = recipient.getLocation().getAddress();
                        if (addr == null) {
                            contactElement =
                                    ContactCartElement.newElement(recipient
                                            .getLocation());
                        } else {
                            contactElement = ContactCartElement.newElement(addr);
                        }
                    } else {
                        contactElement = ContactCartElement.newElement(contact);
                    }
                    includeType = 1;

                    if (this.deliveryMode == 1) {
                        includeType = ((WebSubscriptionRecipientEmail) recipient).getIncludeType();

                    }

                    getSelectedContactElements(includeType).add(contactElement);

                }

            }

        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        }
    }

    /**
     * getSubscriptionBean fills sb as a side effect, which is why sb is read directly; the result
     * is null when no subscription bean is found by name.
     */
    private WebSubscription getSubscription() throws WebBeanException {
        WebSubscription ws = null;
        if (getSubscriptionBean() != null) {
            ws = sb.getSubscription();
        }

        return ws;
    }

    /**
     * Returns null for any key other than 1, 2 or 4; the new Integer equals the boxed map key, so
     * lookup works by value.
     */
    public SimpleList getSelectedContactElements(int type) {
        return (SimpleList) selections.get(new Integer(type));
    }

    /**
     * The key 1 list, which is the only list used outside email delivery.
     */
    public SimpleList getSelectedContactElements() {
        return (SimpleList) selections
                .get(new Integer(1));
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new com.ralrerix.web.app.beans.SubscriptionContactsBrowserEventHandlerImpl();
    }

    public void setSubscriptionBeanName(String sName) {
        this.sbName = sName;
    }

    /**
     * Resolves lazily and caches the bean. A name is looked up under the root, and if that child
     * is not a SubscriptionBean the method returns null and searches again on the next call.
     * Without a name, the target bean must be a SubscriptionBean or a runtime exception is thrown.
     */
    public SubscriptionBean getSubscriptionBean() {

        if (sb == null) {
            if (StringUtils.isNotEmpty(sbName)) {

                WebComponent o = getRoot().searchChild(sbName);
                if (o instanceof SubscriptionBean) {
                    sb = (SubscriptionBean) o;
                }
            } else {
                if ((getTargetBean() != null) && (getTargetBean() instanceof SubscriptionBean)) {
                    sb = (SubscriptionBean) getTargetBean();
                } else {
                    throw new WebAppRuntimeException(
                            "A subscription bean must be set on the contact browser bean using"
                                    + " setSubscriptionBeanName or as a target bean");
                }
            }

        }
        return sb;
    }

    void setEditorErrorMessage(String message) {
        this.editorErrorMessage = message;
    }

    public String getEditorErrorMessage() {
        return this.editorErrorMessage;
    }

    /**
     * With the same preference, paging restarts at block 1 with the -1 block count doCollectData
     * sets; otherwise the base reset applies.
     */
    protected void resetBlockBeginCount() {
        if ((getAppContext() != null) && (getAppContext().getPreferences() != null)
                && getAppContext().getPreferences().getValue(
                "disableIncrementalFetchForRecipientBrowsing").equals(
                "1")) {

            setBlockBegin(1);
            setBlockCount(-1);

        } else {
            super.resetBlockBeginCount();
        }
    }

    /**
     * Object types 3 and 55 fetch contacts tied to the subscribed object's ID and type. Any other
     * type, or no target, gets the source's general list, and null comes back when the
     * subscription cannot be reached.
     */
    public WebSubscriptionContacts getAssociatedContacts() throws WebObjectsException {

        WebContactsSource me = getContactsSource();
        WebSubscriptionContacts contacts = null;
        WebObjectInfo oi = null;
        try {
            oi = getSubscriptionBean().getSubscription().getContent().getTarget();
        } catch (WebBeanException e) {
            return null;

        }
        if (oi != null) {
            int type = oi.getType();
            switch (type) {
            case 3:
            case 55:
                contacts = me.getContacts(oi.getID(), type);
                break;
            default:
                contacts = me.getContacts();
            }
        } else {
            contacts = me.getContacts();
        }

        return contacts;
    }
}
