/*
 * Renders a modal contacts editor for choosing a subscription's recipients.
 * transformForRequestSuccessful builds an Editor whose contents hold an optional error line and a
 * contacts cart, then writes a drag-rectangle div and registers the script bone.
 * initializeContactsCart sets the cart up from the current delivery mode and the available
 * features. The cart is then filled with personal locations, shared contacts and the To/Cc/Bcc
 * selections. All data comes from _scbb, and needRefreshEntirePage governs whether the bone and
 * the incremental fetch may use an iframe.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ContactsBrowserBean;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.beans.SubscriptionContactsBrowserBean;
import com.ralrerix.web.app.beans.SubscriptionFrameBean;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.ContactCartElement;
import com.ralrerix.web.app.gui.ContactsCart;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.EnumContactsCartProperties;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContacts;
import com.ralrerix.web.objects.WebSubscriptionLocation;
import com.ralrerix.web.tags.Tag;

import java.util.Enumeration;

public class SubscriptionContactsBrowserTransform extends AbstractAppTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionContactsBrowserTransform";
  /**
   * Assigned only in initializeTransform, and only when the bean is a
   * SubscriptionContactsBrowserBean; every list, event and property below is read through it.
   */
  private SubscriptionContactsBrowserBean _scbb;
  /**
   * The same ID goes to the bone as newAddrSecId and to the cart as addressCreationId, so script
   * and markup name one section.
   */
  private final static String ADDRESS_CREATION_SECTION_ID = "addrCtId";

  // hard coded key of the all consumers contact
  private final static String ALL_CONSUMERS_CONTACT_ID = "CF1185B64B9152EBC5AB1E8CF0340981";


  @Override
  public void initializeTransform(Transformable transformable)
  {
    super.initializeTransform(transformable);
    if (transformable instanceof SubscriptionContactsBrowserBean) {
      _scbb = (SubscriptionContactsBrowserBean)_bean;
    }
  }

  @Override
  public void transformForRequestSuccessful(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
    }

    // The editor markup comes first; the drag div's ID is the transform ID plus "_dg", so an ID of
    // "sc1" gives "sc1_dg".
    renderEditor(output);

    Tag dragRect = getTagsFactory().newDivTag();
    dragRect.setId(getID() + "_dg");
    dragRect.setCssClass("mstrDragRect");
    dragRect.render(output);

    renderJavascript(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
  }

  public void renderJavascript(MarkupOutput output) {
    // The script class named here matches getScriptClass, so the registered bone is created from
    // the file loaded here.
    addDynamicScriptFile("contactsEditor.js", "mstrContactsEditorImpl");
    renderRegisterBone(output);
  }

    @Override
    protected void setBoneProperties(JsonGenerator boneProperties) {
        boneProperties.setProperty("newAddrSecId", ADDRESS_CREATION_SECTION_ID);

        // useIframe is forced off only when there are open prompts that the subscription frame is
        // not itself rendering; otherwise the key is left to the superclass.
        if (needRefreshEntirePage()) {
            boneProperties.setProperty("useIframe", false);
        }

        super.setBoneProperties(boneProperties);
    }

    /**
     * Open prompts only force a full-page refresh when the frame is not already showing them
     * through web blocks.
     */
    private boolean needRefreshEntirePage() {
        if (isSubscriptionFrameRenderingPrompts()) {
            return false;
        }
        return hasOpenPrompts();
    }

    private boolean isSubscriptionFrameRenderingPrompts() {
        SubscriptionBean frame = getSubscriptionBean();

        // True only when the subscription bean's parent is a SubscriptionFrameBean whose prompts
        // container uses web blocks and has at least one child; a null bean gives false.
        if (frame != null && frame.getParent() instanceof SubscriptionFrameBean) {
            PromptsContainerBean promptsContainer =
                    ((SubscriptionFrameBean)frame.getParent()).getPromptsContainerBean();
            return promptsContainer.useWebBlocks() && promptsContainer.getChildCount() > 0;
        }
        return false;
    }

    private SubscriptionBean getSubscriptionBean() {
        SubscriptionBean detailBean = null;
        try {
            // A WebBeanException yields null, which every caller here checks before use.
            detailBean = _scbb.getSubscriptionBean();
        } catch (WebBeanException e) {
            // ignored
        }
        return detailBean;
    }

    private boolean hasOpenPrompts() {
        int cnt = 0;
        SubscriptionBean detailBean = getSubscriptionBean();
        if (detailBean != null) {
            try {
                // Any failure leaves cnt at 0, so a broken prompts bean reads as "no open prompts"
                // after a warning.
                cnt = detailBean.getPromptsBean().getCount(2);
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "hasOpenPrompts", "Could not read prompts count", e);
            }
        }

        return cnt > 0;
    }

    public void renderEditor(MarkupOutput output)
  {
    Editor editor = GuiElementFactory.getInstance().newEditor(getAppContext());
    initEditor(editor);

    // The contents are filled before renderElement so the rendered editor already holds the cart.
    MarkupOutput contents = editor.getContents();
    renderOutput(contents);

    MarkupOutput markupOutput = editor.renderElement();
    output.append(markupOutput);
  }

  void renderOutput(MarkupOutput output)
  {
    // A single contactsEditor div wraps the error message, when there is one, followed by the
    // cart.
    Tag container = getTagsFactory().newDivTag();
    container.setCssClass("contactsEditor");
    MarkupOutput content = container.getContent();
    renderEditorErrorMessage(content);
    this.renderContactsCart(content);

    container.render(output);
  }

  private void renderEditorErrorMessage(MarkupOutput output) {
    // Nothing is written when the message is empty, so the editor then starts directly with the
    // cart.
    if (StringUtils.isNotEmpty(_scbb.getEditorErrorMessage())) {
      Tag container = getTagsFactory().newDivTag();
      Tag span = getTagsFactory().newSpanTag();
      span.setStyle("font-weight: bold;color: #cc0000;");
      span.addTextChild(_scbb.getEditorErrorMessage(), true);
      container.addChild(span);

      container.render(output);
    }
  }

  public String getDescription()
  {
    return "This transform generated the contacts browser used";
  }

  @Override
  public Class getSupportedBeanType()
  {
    return ContactsBrowserBean.class;
  }

  @Override
  protected String getScriptClass()
  {
    return "mstrContactsEditorImpl";
  }

  protected void initEditor(Editor editor)
  {
    editor.setWebComponent(_scbb);
    editor.setContentsCss("mstrDialogBody");
    editor.setButtonsCss("mstrDialogButtonBar");
    editor.setGlobalContentCss("pane");
    editor.setGlobalCss("mstrDialogBone");
    editor.setTitleCss("contactsTitlebar");
    editor.setTitle(getDescriptor(5880));
    editor.setDisplayFlags(109);
    // OK returns the result of processApply, while close and cancel both just call closeEditor on
    // the bone with this transform's ID.
    editor.setOkJS("return ralrerix.bone('" + getID() + "').processApply();");
    editor.setCloseJS("ralrerix.bone('" + getID() + "').closeEditor();");
    editor.setCancelJS("ralrerix.bone('" + getID() + "').closeEditor();");
    // use a DHTML style hide/close for the editor
    editor.setUseDHTMLForEditorClose(true);
    editor.setSpaceAfterEditor(false);
  }

  String getSubscriptionAddressDataType()
  {
    String subAddrDataType;
    try {
      // Modes 2 and 8192 share "104"; any other mode, or a failure reading the mode, gives null.
      // Example: mode 4 yields "101".
      switch (getCurrentDeliveryMode())
      {
        case 1:
          subAddrDataType = "103";
          break;
        case 2:
        case 8192:
          subAddrDataType = "104";
          break;
        case 4:
          subAddrDataType = "101";
          break;
        default:
          subAddrDataType = null;
          break;
      }
    }
    catch (WebBeanException e)
    {
      subAddrDataType = null;
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getSubscriptionAddressDataType", e.getMessage());
    }
    return subAddrDataType;
  }

  void renderContactsCart(MarkupOutput output)
  {
    try
    {
      // The mode lookup runs twice here, and the property is set only when a data type exists.
      ContactsCart cart = GuiElementFactory.getInstance().newContactsCart(getAppContext());
      initializeContactsCart(cart);
      if (getSubscriptionAddressDataType() != null)
      {
        cart.setProperty("subscriptionAddressDataType", getSubscriptionAddressDataType());
      }

      // get all elements to show in this view
      cart.renderCart(output,
        getPersonalCartElements(), // get the current users saved device/locations for the personal directory 
        (canSubscribeOthers()) ? getSharedCartElements() : new CartElements().elements(), // get all defined contacts for the contacts directory
        this.getSelectionCartElements(1), // "To:" section
        this.getSelectionCartElements(2), // "Cc:" section
        this.getSelectionCartElements(4));  // "Bcc:" section
    } catch (WebObjectsException oe)
    {
      // All five lists are built before renderCart runs, so a WebObjectsException from any of them
      // means no cart markup at all, only this warning.
      Log.logger.logp(Level.WARNING, CLASS_NAME, "renderContactsCart", oe.getMessage());
    }
  }

  /**
   * Get the formatted personal directory entries.
   * @return the personal directory elements
   * @throws WebObjectsException
   */
  public Enumeration getPersonalCartElements() throws WebObjectsException
  {
    CartElements cartElements = new
            CartElements();
    SimpleList list = _scbb.getPersonalLocations();
    // Every address is kept; another location is kept only when it has a device of subtype 0 or 3,
    // and all others are dropped.
    for (int i = 0; i < list.size(); i++) {
      WebSubscriptionLocation sub =
              (WebSubscriptionLocation)list.item(i);
      if (sub instanceof WebSubscriptionAddress) {
        cartElements.add(ContactCartElement.newElement((WebSubscriptionAddress)sub));
      } else if (sub.getDevice() != null)
      {
        if (sub.getDevice().getSubtype() == 0
          || sub.getDevice().getSubtype() == 3
          )
        {
          cartElements.add(ContactCartElement.newElement(sub));
        }
      }
    }

    return cartElements.elements();
  }

  private Enumeration getSharedCartElements()
  {
    CartElements cartElements = new CartElements();
    WebSubscriptionContacts scs = _scbb.getAvailableContacts();
      ContactCartElement cartElement = null;
      // The size is read once, before the loop.
      for (int i = 0, size = scs.size(); i < size; i++)
      {
          cartElement = ContactCartElement.newElement(scs.get(i));
          cartElements.add(cartElement);
      }

    return cartElements.elements();
  }

  private Enumeration getSelectionCartElements(int type)
  {
    CartElements cartElements = new CartElements();
    SimpleList contacts = _scbb.getSelectedContactElements(type);

      for (int j = 0; j < contacts.size(); j++)
      {
          // Each selected item must be a ContactCartElement; one of type 9 whose key equals
          // ALL_CONSUMERS_CONTACT_ID is left out of the section.
          ContactCartElement el = (ContactCartElement)contacts.item(j);
          if (el.getType() == 9 && el.getKey().equals(ALL_CONSUMERS_CONTACT_ID))
          {
            // don't add all the consumers 
          } else
          {
            cartElements.add(el);
          }
      }
    return cartElements.elements();
  }

  /**
   * Initialize the contacts cart and its properties to turn the cart into the "correct" view for the current input.
   * @param contactsCart the cart to initialize
   */
  private void initializeContactsCart(ContactsCart contactsCart)
  {
      contactsCart.initializeCart();

    // apply the basic information we know from the bean
    try {
      // If the mode cannot be read, the exception is swallowed and allowMultipleAdd is not set
      // here.
      int deliveryMode = getCurrentDeliveryMode();
      if (deliveryMode == 16 ||
          deliveryMode == 64 ||
          deliveryMode == 128)
      {
        contactsCart.setProperty("allowMultipleAdd", Boolean.FALSE);
      }
      else
      {
        contactsCart.setProperty("allowMultipleAdd", Boolean.TRUE);
      }
    } catch (Exception ignore) {}
    // This display-mode choice can be overridden to false below when subscribe-others is
    // unavailable.
    contactsCart.setProperty("showSharedDirectory", _scbb.getDisplayMode() == 0);
    contactsCart.setProperty("searchValue", _scbb.getSearchString());


    // apply the other properties that the cart might need for rendering itself
    try
    {
      // Devices stay unset if the subscription bean cannot be obtained.
      contactsCart.setDevices(_scbb.getSubscriptionBean().getAvailableDevices());
    } catch (MSTRCheckedException ex2)
    {
      // ignored
    }
      
    contactsCart.setProperty("selectedSectionsArgumentBase", "recipientsList");
    // With the base just set, the To section argument is "recipientsListTo"; the remove argument
    // appends "To" to whatever removeArgumentName the cart already holds.
    String argName = contactsCart.getProperty("selectedSectionsArgumentBase") + "To";
    contactsCart.setProperty(EnumContactsCartProperties.SELECTED_SECTION_ARGUMENT[0], argName);
    contactsCart.setProperty(EnumContactsCartProperties.REMOVE_BUTTONS_ARGUMENT[0], (String)contactsCart.getProperty("removeArgumentName") + "To");
    // update that we need to "force" the adding of an element for certain delivery types
    try {
      // Modes 16, 64 and 128 require a selection here and, further down, lose the directory
      // selector and address creation. A WebBeanException from any mode lookup skips the rest of
      // this try block, while the argument names, cart name and incremental fetch that follow it
      // are still applied.
      if (getCurrentDeliveryMode() == 16 ||
          getCurrentDeliveryMode() == 128 ||
          getCurrentDeliveryMode() == 64)
      {
        contactsCart.setProperty("atLeastOneSelectionRequired", Boolean.TRUE);
      } else
      {
        contactsCart.setProperty("atLeastOneSelectionRequired", Boolean.FALSE);
      }
    // Only mode 1 gets Cc and Bcc sections, named "recipientsListCc" and "recipientsListBcc" in
    // slots 1 and 2 of the argument arrays.
    if (getCurrentDeliveryMode() == 1)
    {
      // formatted email with send list for all sections
      String ccArgName = contactsCart.getProperty("selectedSectionsArgumentBase") + "Cc";
      String bccArgName = contactsCart.getProperty("selectedSectionsArgumentBase") + "Bcc";
      contactsCart.setProperty("showCc", Boolean.TRUE);
      contactsCart.setProperty("showBcc", Boolean.TRUE);
      contactsCart.setProperty(EnumContactsCartProperties.SELECTED_SECTION_ARGUMENT[1], ccArgName);
      contactsCart.setProperty(EnumContactsCartProperties.SELECTED_SECTION_ARGUMENT[2], bccArgName);
      contactsCart.setProperty(EnumContactsCartProperties.REMOVE_BUTTONS_ARGUMENT[1], (String)contactsCart.getProperty("removeArgumentName") + "Cc");
      contactsCart.setProperty(EnumContactsCartProperties.REMOVE_BUTTONS_ARGUMENT[2], (String)contactsCart.getProperty("removeArgumentName") + "Bcc");

      setAddressCreationSection(contactsCart, "create-email-address");
    } else // non-email - only need the To section
    {
      // Both the name and the value fields are prefilled from the same address values, and the
      // device field from their device ID.
      if (StringUtils.isNotEmpty(_scbb.getSubscriptionBean().getAddressValues()))
      {
        contactsCart.setProperty("addNameVal", _scbb.getSubscriptionBean().getAddressValues());
        contactsCart.setProperty("addValueVal", _scbb.getSubscriptionBean().getAddressValues());
        contactsCart.setProperty("addDeviceVal", _scbb.getSubscriptionBean().getAddressValuesDeviceID());
      }
      contactsCart.setProperty("showCc", Boolean.FALSE);
      contactsCart.setProperty("showBcc", Boolean.FALSE);

      // Modes other than 2, 4 and 8192 get no creation section ID from this branch.
      if (getCurrentDeliveryMode() == 2)
      {
        setAddressCreationSection(contactsCart, "create-file-location");
      } else if (getCurrentDeliveryMode() == 4)
      {
        setAddressCreationSection(contactsCart, "create-print-location");
      } else if (getCurrentDeliveryMode() == 8192) {
        setAddressCreationSection(contactsCart, "create-ftp-location");
      }

    }

    // for these delivery modes disable directory browsing and the manual address creation section
    if (getCurrentDeliveryMode() == 16 ||
        getCurrentDeliveryMode() == 128 ||
        getCurrentDeliveryMode() == 64)
    {
        // This runs after the branch above, so it overrides any showAddressCreation the mode
        // branch did not turn off.
        contactsCart.setProperty("showDirectorySelector", Boolean.FALSE);
        contactsCart.setProperty("showAddressCreation", Boolean.FALSE);
    }


    // Without subscribe-others, the shared directory, directory selector and search are switched
    // off, whatever the display mode asked for.
    if (!canSubscribeOthers())
    {
      contactsCart.setProperty("showSharedDirectory", Boolean.FALSE);
      contactsCart.setProperty("showDirectorySelector", Boolean.FALSE);
      contactsCart.setProperty("searchAvailable", Boolean.FALSE);
    }
    }catch (WebBeanException e)
    {
      // skip
    }

    // argument names used by the cart
    contactsCart.setProperty("deviceArg", "device");
    contactsCart.setProperty("addNameArg", "addressName");
    contactsCart.setProperty("addValueArg", "addressValue");

    // give the cart its name
    contactsCart.setName(getID());

    // Incremental fetch is set up only when the shared directory can be shown.
    if (canSubscribeOthers()) {
      initializeIncrementalFetch(contactsCart);
    }
  }

  /**
   * Set the section ID of the "create an address" section and enable/disable it depending
   * on some existing access control.
   * @param contactsCart the cart to update
   * @param roleName - the feature to check to see if visible
   */
  private void setAddressCreationSection(ContactsCart contactsCart, String roleName)
  {
    // When the feature is missing, creation is hidden and no section ID is set; otherwise the ID
    // is set and showAddressCreation keeps its current value.
    if (!isFeatureAvailable(roleName))
    {
      contactsCart.setProperty("showAddressCreation", Boolean.FALSE);
    }else {
      contactsCart.setProperty("addressCreationId", ADDRESS_CREATION_SECTION_ID);
    }
  }
  private boolean canSubscribeOthers() {
    return isFeatureAvailable("subscribe-others");
  }
  private int getCurrentDeliveryMode()
          throws WebBeanException
  {
    // Each call walks the whole bean chain again, so callers that test the mode several times read
    // it afresh each time.
    return _scbb.getSubscriptionBean().getSubscription().getDeliveryMode().getMode();
  }

  private void initializeIncrementalFetch(ContactsCart contactsCart)
  {
    contactsCart.setProperty("incrementalFetchAvailable", Boolean.TRUE);
    // If the cart holds no IncrementalFetch, only the availability flag is set.
    IncrementalFetch ife = (IncrementalFetch)contactsCart.getProperty("incrementalFetch");
    if (ife != null)
    {
      ife.setProperty("blockCount", _scbb.getBlockCount());
      ife.setProperty("blockBegin", _scbb.getBlockBegin());
      ife.setProperty("totalCount", _scbb.getAvailableContacts().getTotalCount());
      // Both argument names come from event 100002, which is also the fetch event and the go-to
      // argument ID.
      ife.setProperty("blockBeginArg", getIncrementalFetchEvent().getArgumentName(100002));
      ife.setProperty("blockCountArg", getIncrementalFetchEvent().getArgumentName(100003));

      ife.setProperty("fetchEvent", getIncrementalFetchEvent());
      ife.setProperty("goToArgId", 100002);

      ife.setProperty("useMultipleEventFormat", Boolean.TRUE);
      ife.setProperty("multipleEvent", _scbb.getWebEvent(1024001));
      ife.setProperty("useForm", Boolean.FALSE);

      ife.setWebComponent(_scbb);

        // The iframe is used only when it is enabled and no full-page refresh is needed, matching
        // the useIframe bone property.
        ife.setUseIFrame(isIFrameEnabled() && !needRefreshEntirePage());
    }
  }

  private WebEvent getIncrementalFetchEvent()
  {
    return _scbb.getWebEvent(100002);
  }
}
