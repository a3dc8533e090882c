package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.beans.UserEntitiesBrowserBean;
import com.ralrerix.web.app.gui.CartElementTree;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeCart;
import com.ralrerix.web.app.gui.TreeView;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.UserGroupBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.users.WebPrivileges;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Base transform for the user/group selector: builds a TreeCart of available and selected user
 * entities, with previous/next rows for block-wise fetching, and registers a client-side bone that
 * receives add/remove events.
 */
public abstract class AbstractUserEntitiesTreeCartTransform extends AbstractAppTransform implements LayoutTransform
{
    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractUserEntitiesTreeCartTransform";
    // ---------------------------------------------------------------
    // Formal parameters
    // ---------------------------------------------------------------
    protected FormalParameter userImage = addFormalParameter("userImage", 1, "user.gif", "Image for representing users");
    protected FormalParameter groupImage = addFormalParameter("groupImage", 1, "group.gif", "Image for representing groups");
    protected FormalParameter previousImage = addFormalParameter("previousImage", 1, "arrow_up.gif", "Image for representing previous option on incremental fetch");
    protected FormalParameter nextImage = addFormalParameter("nextImage", 1, "arrow_down.gif", "Image for representing next option on incremental fetch");

    private String _userImage;
    private String _groupImage;
    private TreeCart _cart;
    private String _previousImage;
    private String _nextImage;

    /**
     * Negative sentinels so a fetch direction can never be mistaken for a 0-based block position;
     * any value other than PREVIOUS is handled as NEXT.
     */
    protected static final int INCREMENTAL_FETCH_PREVIOUS = -2;
    protected static final int INCREMENTAL_FETCH_NEXT = -1;

    public AbstractUserEntitiesTreeCartTransform()
    {
        scriptClass.setValue("mstrEntitySelectorImpl");
        type.setValue("adminEdt");
    }

    /**
     * Image paths are the resources folder plus the formal parameter value, so the formal
     * parameters must be set before this runs.
     */
    public void initializeImages()
    {
        super.initializeImages();
        String rsrc = getResourcesFolder("Image");
        _userImage = rsrc + getStringValue(userImage);
        _groupImage = rsrc + getStringValue(groupImage);
        _nextImage = rsrc + getStringValue(nextImage);
        _previousImage = rsrc + getStringValue(previousImage);
    }

    /**
     * A partial request is a request initiated directly from the available tree boxes. 
     * 
     * that is, from a tree request or a search initiated from available boxes. 
     */
    protected boolean isPartialRequest()
    {
        return isTreeRequest() || isSearchRequest();
    }

    /**
     * Renders the static html for tree or search request. Output result from this is inserted
     * upon completed by js into the div (mybox_available).
     * 
     * @param output object to write HTML out to.
     */
    protected void renderPartialRequest(MarkupOutput output)
    {
        getTreeCart().renderAvailable(output, getAvailableItems());
    }

    /**
     * Renders the complete tree cart by calling getTreeCart().renderCart(...)
     * 
     * @param output object to write HTML out to.
     */
    protected void renderCompleteRequest(MarkupOutput output)
    {
        getTreeCart().renderCart(output, getAvailableItems(), getSelectedItems());
    }

    /**
     * 
     * This method must do the following things in order: <br>1. handle partial requests via the
     * renderPartialRequest method. <br>2. Render complete request either via the layout collection
     * mechanism or directly via renderCompleteRequest. <br>3. Render registration tags for any
     * required javascript objects by calling renderJavaScriptLinks. <br>The renderJavaScriptLinks
     * method should be after all other formatting output.
     * 
     * @param output object to write HTML out to.
     */
    public void transformForRequestSuccessful(MarkupOutput output)
    {

        // Tree expansions and searches posted through an iframe only need the available box, so
        // the full cart, layout and script registration are skipped.
        if (isPartialRequest() && isIFrameRequest())
        {
            renderPartialRequest(output);
            return;
        }

        // The layout collection takes precedence; the cart is rendered directly only when no
        // layout produced output.
        if (!renderLayout(output))
            renderCompleteRequest(output);

        // this method handles the issue of 1 page having various beans
        // requesting different javascript objects.
        renderJavaScriptLinks(output);
    }

    /**
     * Add the dynamic js to the output
     * 
     * @param output the markup to be output
     */
    protected abstract void addDynamicScript(MarkupOutput output);

    protected abstract String getJavaScriptSelectorEvent();

    protected abstract String getJavaScriptSelectorClearEvent();

    private AppComponent getAppComponent()
    {
        return (AppComponent) _bean;
    }

    /**
     * Script registration is emitted only in DHTML mode; in plain HTML mode this method writes
     * nothing.
     */
    public void renderJavaScriptLinks(MarkupOutput output)
    {
        if (isDhtml())
        {
            addDynamicScript(output);
            //add script for registering
            JsonGenerator jg = getClientSideHelper().getBonePropertiesGenerator();
            //set up the class controller to use bone' apis
            jg.setProperty("setEvent", getJavaScriptSelectorEvent());
            jg.setProperty("clearEvent", getJavaScriptSelectorClearEvent());
            jg.setProperty("targetBeanPath", getAppComponent().getTargetBean().getPath());
            // The delimiter is the group separator control character, chosen because it cannot
            // appear in typed names or IDs; the client splits on it.
            jg.setProperty("delimiter", "\u001d");
            super.renderRegisterBone(output);
        }
    }

    /**
     * Returns the path to this transform's bean
     * 
     * @return String the path to the transform's web bean.
     */
    protected String getBeanPath()
    {
        return getAppComponent().getPath();
    }

    /**
     * The cart is built lazily once per transform instance and reused, so properties read in
     * newTreeCart (search value, iframe mode) are fixed at first call.
     */
    protected TreeCart getTreeCart()
    {
        if (_cart == null)
            _cart = newTreeCart();
        return _cart;
    }

    public void initializeTransform(Transformable pTransformable)
    {
        super.initializeTransform(pTransformable);
        // Builds the cart right after the base initialization, while the request state it reads in
        // newTreeCart is available.
        getTreeCart(); //trigger the construction of the cart
    }
    
    /**
     * Subclasses may override this to supply a differently configured cart; newTreeCart still
     * applies the common properties afterward.
     */
    protected TreeCart getNewTreeCart()
    {
        TreeCart treeCart = GuiElementFactory.getInstance().newTreeCart(getAppContext());
        treeCart.setProperty("scriptClass","mstrTreeCartImpl");
        return treeCart;
    }

    private TreeCart newTreeCart()
    {
        TreeCart cart = getNewTreeCart();

        cart.initializeCart();

        // The cart receives a Boolean, not a string, for outputMode.
        cart.setProperty("outputMode", isDhtml() ? Boolean.TRUE
                : Boolean.FALSE);
        cart.setProperty("searchAvailable", Boolean.TRUE);
        cart.setProperty("searchLabel", getDescriptor(538));
        cart.setProperty("searchSize", "");
        cart.setProperty("matchCaseAvailable", Boolean.FALSE);
        cart.setProperty("addAllAvailable", Boolean.FALSE);
        cart.setProperty("removeAllAvailable", Boolean.FALSE);
        cart.setProperty("multiSelect", Boolean.TRUE);
        cart.setProperty("availableItemsAvailable", Boolean.TRUE);
        cart.setProperty("availableArgumentName", "available");
        cart.setProperty("availableIdentifier", "divAvailable");
        cart.setProperty("selectedIdentifier", "divSelected");

        cart.setProperty("selectedArgumentName", "selected");
        cart.setProperty("selectedSize", 16);

        // Search wiring is added only when a subclass supplies a search event; otherwise the cart
        // shows no working search.
        if (getSearchEvent() != null)
        {
            cart.setProperty("searchFieldEnterButtonJavascript", Boolean.TRUE);
            cart.setProperty("searchArgumentName", getSearchArgument());
            cart.setProperty("findArgumentName", String.valueOf(getSearchEvent().getID()));
            // Restores the typed search text into the field only when the current request is
            // itself a search.
            if (isSearchRequest())
                cart.setProperty("searchValue", getSearchValue());
        }
        // The client calls these through the bone named after the cart, so the name must match the
        // one set by setName below.
        cart.setProperty("addArgumentList", new String[]{"ralrerix.bone('"+getCartName()+"').add"});
        cart.setProperty("removeArgumentList", new String[]{"ralrerix.bone('"+getCartName()+"').remove"});
        cart.setProperty("treeName", getTreeName());
        cart.setName(getCartName());
        cart.setWebComponent(_bean);

        cart.setProperty("cmdId", "selParents");
        // Uses getID(), which during an iframe tree/search request returns "divTreeWait" instead
        // of the component ID.
        cart.setProperty("appliesTo", getID());

        cart.setUseIFrame(isIFrameEnabled());

        return cart;
    }

    protected abstract WebEvent getSearchEvent();

    /**
     * Returns the name of the search argument
     */
    protected abstract String getSearchArgument();

    /**
     * Get the search value.
     * 
     * @return String
     */
    protected abstract String getSearchValue();

    /**
     * Returns the name to use for the tree view object
     * 
     * @return String
     */
    private String getTreeName()
    {
        // For example, an ID of "sel" gives "sel_tree"; getID() may return "divTreeWait" during
        // partial iframe requests.
        return getID() + "_tree";
    }

    /**
     * Returns the name to use for the TreeCart object
     * 
     * @return String
     */
    private String getCartName()
    {
        return getID() + "_cart";
    }

    /**
     * Check if a search request was performed.
     * 
     * @return true if a search request was performed.
     */
    protected abstract boolean isSearchRequest();

    /**
     * Returns whether this is a request for the tree (plus/minus operation).
     * 
     * @return true if the tree was requested.
     */
    protected boolean isTreeRequest()
    {
        // Only the literal value "true" (any case) counts; a missing key or missing request keys
        // mean false.
        boolean isTreeRequest = false;
        RequestKeys rk = getAppContext().getRequestKeys();
        if (rk != null)
        {
            String isTreeRequestStr = rk.getValue("isTreeRequest");
            if ((isTreeRequestStr != null)
                    && (isTreeRequestStr.equalsIgnoreCase("true")))
                isTreeRequest = true;
        }
        return isTreeRequest;
    }

    /**
     * Always the component's own ID, unlike getID(), which is replaced during partial iframe
     * requests.
     */
    protected String getTreeCartBoneID()
    {
        return super.getID();
    }
    
    /**
     * During an iframe tree or search request, output targets the waiting placeholder div rather
     * than the component.
     */
    public String getID()
    {
        if ((isTreeRequest() || isSearchRequest()) && isIFrameRequest())
            return "divTreeWait";
        else
            return super.getID();
    }

    protected TreeView newTreeView()
    {
        return GuiElementFactory.getInstance().newTreeView(getAppContext());
    }

    // Methods to interact with the server objects
    /**
     * Returns the groups that can be used as the selector available row.
     * 
     * @return UserEntitiesBean
     */
    protected abstract UserEntitiesBean getSelectorAvailableItems();

    /**
     * Checks whether an element from the available UserEntities should be included as a valid
     * element for the tree or not.
     * 
     * @param userEntityBean
     */
    protected abstract boolean isValidItemAvailable(UserEntityBean userEntityBean);

    /**
     * Returns the selection in terms of the CartElements type.
     * 
     * @return CartElements
     */
    protected CartElements getAvailableItems()
    {
        // Order of rows: the "previous" row, the filtered entities, then the "next" row. On a bean
        // error the rows collected so far are still returned.
        CartElements elements = new CartElements();
        try
        {
            UserEntitiesBean operand = getSelectorAvailableItems();
            // The navigation row is null when there is no such block, and it is then left out.
            CartElementTree element = getIncrementalFetchElement(INCREMENTAL_FETCH_PREVIOUS);
            if (element != null)
            {
                elements.add(element);
            }
            for (int i = 0; i < operand.size(); i++)
            {
                UserEntityBean userEntityBean = operand.get(i);
                if (isValidItemAvailable(userEntityBean))
                    elements.add(new CartElementUserEntity(userEntityBean));
            }
            element = getIncrementalFetchElement(INCREMENTAL_FETCH_NEXT);
            if (element != null)
            {
                elements.add(element);
            }

        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getAvailableItems",
                    "EXCEPTION", e);
        }
        return elements;
    }

    /**
     * Builds the previous/next navigation element, or null when that block is not available.
     */
    protected CartElementTree getIncrementalFetchElement(int fetchDir)
    {
        CartElementTree element = null;

        if (isIncrementalFetchApplicable(fetchDir))
        {
            String desc = (fetchDir == INCREMENTAL_FETCH_PREVIOUS) ? getDescriptor(1058)
                    : getDescriptor(1059);
            String imageUrl = (fetchDir == INCREMENTAL_FETCH_PREVIOUS) ? _previousImage
                    : _nextImage;
            // Navigation rows reuse the display-name-only entity constructor, so they have no
            // value or privileges; every such row has the same id "incrementalFetch".
            element = new CartElementUserEntity(desc + "...");
            element.setId("incrementalFetch");
            element.setEvent(getIncrementalFetchEvent(fetchDir));
            element.setImage(imageUrl);
            element.setIsLeaf(true);
        }
        return element;

    }

    /**
     * Checks whether a previous or next block exists in the browser bean.
     */
    protected boolean isIncrementalFetchApplicable(int fetchDir)
    {
        boolean isApplicable = false;

        try
        {
            // The direction check is binary, so any value other than PREVIOUS asks for the next
            // block.
            isApplicable = (fetchDir == INCREMENTAL_FETCH_PREVIOUS) ? getUserEntitiesBrowserBean()
                    .hasPreviousBlock()
                    : getUserEntitiesBrowserBean().hasNextBlock();
        }
        catch (MSTRCheckedException e)
        {
            // A failure to query the browser bean hides the navigation row instead of breaking
            // rendering.
            isApplicable = false;
        }

        return isApplicable;
    }

    /**
     * For example, a block position of 3 from the bean becomes 2.
     */
    private int getCurrentBlockPosition() throws MSTRCheckedException
    {
        // Transform it to be 0-based
        return getUserEntitiesBrowserBean().getBlockPosition() - 1;
    }

    /**
     * Builds the expand event of the current group pointing at the previous or next block.
     */
    protected WebEvent getIncrementalFetchEvent(int fetchDir)
    {
        // Navigation re-expands the current group at another block, so the event must come from
        // the subclass's expand event.
        WebEvent fetchEvent = getExpandGroupEvent(getUserEntitiesBrowserBean().getCurrentGroupID());
        if (fetchEvent != null)
        {
            String eventParam;

            try
            {
                if (fetchDir == INCREMENTAL_FETCH_PREVIOUS)
                    eventParam = String.valueOf(getCurrentBlockPosition() - 1);
                else
                    eventParam = String.valueOf(getCurrentBlockPosition() + 1);

                // Argument 91306 carries the target block index for the expand event.
                fetchEvent.setArgumentValue(91306, eventParam);
            }
            catch (MSTRCheckedException e)
            {
                // The event is dropped when no block index is available, so the navigation row
                // gets a null event.
                fetchEvent = null;
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getIncrementalFetchEvent", "Could not get block index for navigation: " + e.getMessage(), e);
            }
        }

        return fetchEvent;
    }

    protected abstract UserEntitiesBrowserBean getUserEntitiesBrowserBean();
    /**
     * Returns the selected items (from the selected list of the bean)
     * 
     * @return UserEntitiesBean List of currently selected items.
     */
    protected abstract UserEntitiesBean getSelectorSelectedItems();

    /**
     * Returns the selection in terms of the CartElements type.
     * 
     * @return CartElements List of currently selected items.
     */
    protected CartElements getSelectedItems()
    {
        CartElements elements = new CartElements();
        try
        {
            UserEntitiesBean operand = getSelectorSelectedItems();
            // Selected items are not filtered and get no navigation rows, unlike the available
            // list.
            for (int i = 0; i < operand.size(); i++)
            {
                UserEntityBean userEntityBean = operand.get(i);
                elements.add(new CartElementUserEntity(userEntityBean));
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getSelectedItems",
                    "EXCEPTION", e);
        }
        return elements;
    }

    /**
     * Gets the event used to expand the elements inside of a group
     * 
     * @param pUserEntityObject
     * @return A WebEvent to perform the expand of the element in the group.
     */
    protected abstract WebEvent getExpandGroupEvent(
            WebObjectInfo pUserEntityObject);

    /**
     * Gets the event used to expand the elements inside of a group
     * 
     * @param groupID
     * @return A WebEvent to perform the expand of the element in the group.
     */
    protected abstract WebEvent getExpandGroupEvent(String groupID);

    /**
     * This method must transform the WebObjectInfo for a given user entity into a Text string that
     * is the value of the CartElements.
     * 
     * @param pUserEntityObject
     */
    protected abstract String getCartElementValue(WebObjectInfo pUserEntityObject);

    /**
     * Cart row built from a user entity bean, or a label-only row used for navigation.
     */
    private class CartElementUserEntity extends CartElementTree
    {
        private final static String INNER_CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractUserEntitiesTreeCartTransform$CartElementUserEntity";

        /**
         * Packs privilege types into 16-bit words: type t sets bit (t-1)%16 of word (t-1)/16. For
         * example, type 18 sets bit 1 of word 1, which adds 2. The 20 words hold types 1 to 320.
         * Returns null on error.
         */
        private String getGroupPrivilegesMask(UserGroupBean pGroupBean)
        {
            int[] newprivs = new int[20];
            String bitMask = null;
            try
            {
                WebPrivileges groupPrivileges = pGroupBean.getUserEntityObject().getAllPrivileges();
                for (int i = 0; i < groupPrivileges.size(); i++)
                {
                    int j = groupPrivileges.get(i).getType() - 1;
                    // Adding powers of two sets each bit once only because every privilege type
                    // appears once in the list; a repeated type would carry into the next bit.
                    newprivs[j / 16] += Math.pow(2, j % 16);
                }
                bitMask = StringUtils.intArrayToString(newprivs);
            }
            catch (WebBeanException e)
            {
                Log
                        .logger
                        .logp(
                                Level.WARNING,
                                INNER_CLASS_NAME,
                                "getGroupPrivilegesMask",
                                "EXCEPTION",
                                e);
            }
            catch (WebObjectsException e)
            {
                Log
                        .logger
                        .logp(
                                Level.WARNING,
                                INNER_CLASS_NAME,
                                "getGroupPrivilegesMask",
                                "EXCEPTION",
                                e);
            }
            return bitMask;
        }

        private String getObjectAbbreviation(WebObjectInfo pInfo)
        {
            String abbreviation = pInfo.getAbbreviation();
            // Falls back to the name when the abbreviation is null or empty.
            if (abbreviation == null || abbreviation.length() == 0)
                abbreviation = pInfo.getName();
            return abbreviation;

        }

        public String getObjectName(WebObjectInfo pInfo)
        {
            return ShortcutHelper.getEffectiveName(getAppContext(), pInfo);
        }

        private String getObjectTextDisplay(WebObjectInfo pInfo)
        {
            String result = "";

            // Users are shown as "abbreviation (name)"; groups show only the effective name.
            if (pInfo instanceof WebUser)
                result = getObjectAbbreviation(pInfo) + " (" + getObjectName(pInfo) + ")";
            else result = getObjectName(pInfo);

            return result;
        }

        public CartElementUserEntity(String pDisplayName)
        {
            setDisplayName(pDisplayName);
        }

        /**
         * If the bean throws, the row is kept but may be only partly filled.
         */
        public CartElementUserEntity(UserEntityBean pUserEntityBean)
        {
            try
            {
                WebObjectInfo objInfo = pUserEntityBean.getUserEntityObject();

                setDisplayName(getObjectTextDisplay(objInfo));
                setId(objInfo.getID());

                if (pUserEntityBean.isGroup())
                {
                    UserGroupBean groupBean = (UserGroupBean) pUserEntityBean;
                    setValue(getCartElementValue(objInfo));

                    setAttr("prvs",getGroupPrivilegesMask(groupBean));
                    setIsExpanded(groupBean.isExpanded());
                    setImage(_groupImage);

                    // In search results groups are flat leaves with no expand event; otherwise
                    // they can be expanded.
                    setIsLeaf(isSearchRequest());
                    if (!isSearchRequest())
                        setEvent(getExpandGroupEvent(objInfo));
                }
                else
                {
                	// User value is the ID and the subtype joined by the ESC control character,
                	// which the client splits; group values instead come from getCartElementValue.
                	setValue(objInfo.getID() + "\u001b" + objInfo.getSubType());
                    setImage(_userImage);
                    setIsLeaf(true);
                }
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "<init>", "EXCEPTION", e);
            }
        }
    }

}
