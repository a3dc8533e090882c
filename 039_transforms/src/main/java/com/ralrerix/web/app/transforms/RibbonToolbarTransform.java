/*
 * Builds the block models that drive a ribbon toolbar from a ribbon list looked up by name in the
 * page configuration: tab items, loading placeholders, the selected toolbar's real model, the view
 * stack, disabled-feature flags and page-history menu items. A ToolbarInfo per list name is cached
 * in a static map shared by every instance. It records each toolbar's index, block name and
 * required feature, plus the scripted events and client-side features found by instantiating those
 * blocks. Selection compares a stored preference index with ToolbarInfo indexes, so ribbon order
 * in the configuration fixes both the tab numbering and which toolbar is selected. EventInfo and
 * the argument classes turn configured EventInfo blocks into URL parameter links, written into a
 * model at transform time.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.RibbonInfo;
import com.ralrerix.web.app.RibbonList;
import com.ralrerix.web.app.RibbonListSet;
import com.ralrerix.web.app.beans.PageHistoryItem;
import com.ralrerix.web.app.beans.PageHistoryList;
import com.ralrerix.web.app.beans.RibbonBean;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.LayoutContext;
import com.ralrerix.web.tags.LayoutTag;
import com.ralrerix.web.tags.MalformedMethodException;
import com.ralrerix.web.transform.LayoutParser;
import com.ralrerix.web.transform.LayoutSource;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.WebTransformException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * <code>RibbonToolbarTransform</code> transforms a Block into the ribbon specific toolbar models.
 */
public class RibbonToolbarTransform extends GuiElementsBlockTransform {
    /**
     * Used as the source class name in this class's log calls; the nested classes keep their own
     * CLASS_NAME values.
     */
    private static final String CLASS_NAME = RibbonToolbarTransform.class.getName();

    /**
     * Keyed by ribbon list name and static, so one ToolbarInfo is shared by all transform
     * instances for that list. getToolbarInfo fills it lazily and removes an entry only when the
     * reloadConfigurationFiles parameter is true.
     */
    static private Map<String, ToolbarInfo> toolbarInfoMap = new HashMap<String, ToolbarInfo>();
    /**
     * -1 means not yet resolved; getSelectedToolbarId stores the resolved index here and reuses it
     * for the rest of this instance's life.
     */
    private int _selectedToolbarId = -1;
    /**
     * Set once this instance has built a ToolbarInfo, so a reload request evicts the cached entry
     * at most once per instance rather than on every lookup.
     */
    private boolean toolbarInfoCreated = false;

    /**
     * Property under which ribbon, toolbar and history models keep their BlockList of child items;
     * loadSelectedModel, prepareModel and addExtraConfigInfo all cast its value to BlockList.
     */
    static final String BP_ITEMS = "items";

    // Block properties
    private static final String BP_TOOLBAR_MODELS = "toolbarModels";
    /**
     * Stored on each loading placeholder so that loadSelectedModel can later create the real
     * toolbar block by this name.
     */
    private static final String BP_TOOLBAR_MODEL_NAME = "ToolbarModelName";
    /**
     * Comma-separated layout names, copied onto placeholders and later handed to includeLayout.
     */
    private static final String BP_LAYOUTS = "layouts";
    /**
     * Set to "tbLoading" on the loading-text item that prepareModel appends.
     */
    static final String BP_CMDID = "cmdid";
    /**
     * Holds a tab's position in the ribbon list on tab blocks, and the history offset on
     * page-history items.
     */
    static final String BP_DSSID = "dssid";
    /**
     * Display text property: the tab descriptor on tabs and the page title on history items.
     * toolbarTaskLoad also uses this name as the property holding the loaded model.
     */
    static final String BP_DESC = "n";
    private static final String BP_TOOLBAR_NAME = "toolbarName";
    private static final String BP_MENU_STYLE = "menuStyle";
    private static final String BP_MENU_MODEL = "menuModel";
    private static final String BP_MENU_LAYOUTS = "menuLayouts";
    private static final String BP_LIST_NAME = "ribbonListName";
    /**
     * Filled from the viewer request parameter in toolbarTaskLoad, and only when that parameter is
     * not empty.
     */
    private static final String BP_TARGET_PATH = "targetPath";
    /**
     * Feature lists in these properties are split on ';' and '!' when ToolbarInfo gathers
     * client-side features.
     */
    static final String BP_VISIBLE_FEATURES = "visibleFeatures";
    static final String BP_ENABLED_FEATURES = "enabledFeatures";

    // Model names
    private static final String TOOLBAR_BLOCK = "Toolbar";
    /**
     * Block type for each tab created by newTabBlock.
     */
    private static final String RIBBON_TAB_MODEL_BLOCK = "RibbonTabModel";
    /**
     * List element key that getStackItemsFromView looks for among the children.
     */
    private static final String VIEW_STACK_BLOCK = "ViewStack";
    /**
     * Placeholder type for each toolbar, later replaced by loadSelectedModel.
     */
    private static final String TOOLBAR_LOADING_BLOCK = "ToolbarLoadingModel";
    /**
     * Item appended by prepareModel to a freshly loaded toolbar.
     */
    private static final String TOOLBAR_LOADING_TEXT_BLOCK = "ToolbarLoadingText";

    // Other names
    private static final String CHILDREN_LIST = "children";
    /**
     * Property of the ViewStack child that holds the stack's view list.
     */
    private static final String VIEWS_LIST = "views";

    // Parameters
    private static final String PARAM_TOOLBAR_NAME = "toolbarName";
    private static final String PARAM_LIST_NAME = "ribbonListName";
    /**
     * The target path comes from the request parameter of this name.
     */
    private static final String PARAM_TARGET_PATH = "viewer";

    /**
     * Name of the layout source definition looked up in the style catalog by includeLayout.
     */
    private static final String LAYOUT_SRC = "AppLayoutSourceFile";

    public RibbonToolbarTransform() {
    }

    /**
     * Gets the ID of the selected ribbon.
     * 
     * @returns The ID of the selected ribbon.
     */
    public int getSelectedToolbarId() {
        // The stored preference is parsed as an index into ToolbarInfo's registration order,
        // defaulting to "0"; a non-numeric value makes Integer.parseInt throw. For example, "2"
        // naming a toolbar whose required feature is unavailable falls back to 0.
        if (_selectedToolbarId == -1) {
            _selectedToolbarId = Integer.parseInt(getPreferenceValueReplaceNull(getToolbarPreferenceName(), "0"));
            // getFeaturesByIndex returns null for toolbars registered without features, which
            // skips the availability test below.
            String requiredFeature = getToolbarInfo().getFeaturesByIndex(_selectedToolbarId);

            // in full screen mode or when the required feature is unavailable, select the first toolbar.
            if (isFeatureAvailable("page-full-screen-mode") || requiredFeature != null
                    && !isFeatureAvailable(requiredFeature)) {
                _selectedToolbarId = 0;
            }
        }
        return _selectedToolbarId;
    }

    /**
     * Gets the default target path of the ribbon list.
     * 
     * @returns The default target path of the ribbon list.
     */
    public String getDefaultTargetPath() {
        // Reads the target path configured on the ribbon list found for the current list name.
        return getRibbonsFromPageConfig(getListName()).getTargetPath();
    }

    /**
     * Gets the beanPath for this bean.
     * @returns The beanPath for this bean.
     */
    public String getBeanPath() {
        // Path of the bean this transform is rendering.
        return (_bean.getPath());
    }

    public boolean isToolbarSelected(String toolbarKey) {
        // Compares the index registered for this key with getSelectedToolbarId; a key never
        // registered in ToolbarInfo makes the Integer unboxing throw a NullPointerException.
        return getToolbarInfo().isToolbarSelected(toolbarKey, this);
    }

    public boolean isToolbarEnabled(String toolbarKey) {
        // True when the toolbar has no required feature or that feature is available; an
        // unregistered key finds no feature and so counts as enabled.
        return getToolbarInfo().isToolbarEnabled(toolbarKey, this);
    }

    /*
     * Remove the customized actions associated with the toolbar button.
     */
    public void removeToolbarEvents(Block currentModel) {
        // Runs only when scanning found at least one valid EventInfo in this list's blocks. It
        // then blanks event-id, base-bean and args in every Block-typed "event" property of the
        // model, because processToolbarEvents supplies resolved links under evtInfo instead.
        if (getToolbarInfo().hasCustomizedEvents()) {

            Block actionInfo = null;
            BlockProperty p = null;

            @SuppressWarnings("rawtypes")
            Iterator propIter = currentModel.findProperties("event", true);
            while (propIter.hasNext()) {
                p = (BlockProperty) propIter.next();
                // Only Block-valued event properties carry event data; other types are left
                // untouched.
                if (p.getType().equals("Block")) {
                    actionInfo = (Block) p.getValue();

                    actionInfo.getProperty("event-id").setValue(null);
                    actionInfo.getProperty("base-bean").setValue(null);
                    actionInfo.getProperty("args").setValue(null);
                }
            }
        }
    }

    public void processToolbarEvents(Block currentModel) {
        // Creates a BaseModel block, attaches it to the model as evtInfo, and has each valid
        // EventInfo write its resolved link into it under its action-id. Any exception is logged
        // and swallowed.
        if (getToolbarInfo().hasCustomizedEvents()) {
            try {
                Block eventInfo = BlockFactory.getInstance().newBlock("BaseModel");

                // Set all the dynamic links to the event object.
                BlockProperty prop = currentModel.getOrCreateProperty("evtInfo", "Block");
                // The block is attached before the links are added; the links are written into it
                // in place.
                prop.setValue(eventInfo);
                getToolbarInfo().addResolvedEventLinks(eventInfo, _bean.getRoot(), getContainerServices());
            } catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processToolbarEvents",
                        "Unable to create a new instance of Block 'BaseModel'.", e);
            }
        }
    }

    public Enumeration<WebObjectInfo> getAllGridStyles() {
        // Looks up the grid auto styles through the active session's factory.
        WebFolder gridAutoStyleFolder = GridAutoStylesHelper.getAllStyles(getAppContext().getAppSessionManager()
                .getActiveSession().getFactory());

        if (gridAutoStyleFolder != null) {
            return gridAutoStyleFolder.elements();
        }

        // Returns null rather than an empty enumeration when no style folder is found, so callers
        // must check for null.
        return null;
    }

    public String getAutostyleIcon(WebObjectInfo objectInfo) {
        // Builds a class list with a leading space so it can be appended to existing classes; an
        // object ID of 42 gives a string ending in "style_42".
        String styleCss = " mstrLayoutItem style_" + objectInfo.getID();
        return styleCss;
    }

    protected String getToolbarPreferenceName() {
        // Name of the preference that stores the selected toolbar index read by
        // getSelectedToolbarId.
        return getRibbonsFromPageConfig(getListName()).getSelectedPreferenceName();
    }

    private ToolbarInfo getToolbarInfo() {
        String listName = getListName();

        // Eviction happens only before this instance has built a ToolbarInfo; the next lookup then
        // rebuilds the entry from the current configuration.
        if ("true".equalsIgnoreCase(ControllerHelper.getRequiredParameter(getAppContext(), "reloadConfigurationFiles")) && !toolbarInfoCreated) {
            toolbarInfoMap.remove(listName);
        }
        ToolbarInfo info = toolbarInfoMap.get(listName);
        if (info == null) {
            info = new ToolbarInfo();
            // The new info goes into the shared map before it is filled. The scans below iterate
            // the block names registered by addToolbarAndMenusToInfo, so that call must come
            // first.
            toolbarInfoMap.put(listName, info);

            addToolbarAndMenusToInfo(info);

            // UI scripting support
            info.scanForEvents();

            // Features
            info.scanForFeatures();
            // Marks that this instance built the info, which stops the reload check above from
            // evicting it again.
            toolbarInfoCreated = true;
        }
        return info;
    }

    /**
     * Gets the name of the ribbon list
     */
    protected String getListName() {
        // A RibbonBean names its list directly; any other bean relies on the ribbonListName
        // request parameter.
        if (_bean instanceof RibbonBean) {
            return ((RibbonBean) _bean).getListName();
        } else {
            return getRequestParameterValue(PARAM_LIST_NAME, "");
        }
    }

    /**
     * Gets the ribbon name
     */
    protected String getToolbarName() {
        // Resolved the same way as the list name, but from the toolbarName parameter.
        if (_bean instanceof RibbonBean) {
            return ((RibbonBean) _bean).getToolbarName();
        } else {
            return getRequestParameterValue(PARAM_TOOLBAR_NAME, "");
        }
    }

    private void addToolbarAndMenusToInfo(ToolbarInfo info) {
        // add the toolbarModel and toolbar features to info
        RibbonList ribbons = getRibbonsFromPageConfig(getListName());

        // The first pass registers every ribbon in configuration order, so indexes 0..n-1 match
        // ribbon positions, the same i that becomes a tab's dssid. Menus are registered in the
        // second pass, so they get indexes from n up and never collide with tab indexes. For
        // example, with ribbons A, B and C where A has menu M: A=0, B=1, C=2, A_M=3.
        for (int i = 0; i < ribbons.size(); i++) {
            RibbonInfo ribbon = (RibbonInfo) ribbons.get(i);
            info.addToolbar(ribbon.getName(), 
                            ribbon.getToolbarModel(), 
                            ribbon.getToolbarIdFeatures());
            // Both the visible and the enabled feature lists feed the same client-side feature
            // set.
            info.addFeaturesToClientSideList(ribbon.getToolbarVisibleFeatures());
            info.addFeaturesToClientSideList(ribbon.getToolbarEnabledFeatures());
        }

        for (int i = 0; i < ribbons.size(); i++) {
            RibbonInfo ribbon = (RibbonInfo) ribbons.get(i);
            if (ribbon.getMenuModel() != null) {
                // find the sub models need to map to the parent
                subMenuLookup(info, ribbon.getName(), ribbon.getMenuModel());
            }
        }
    }

    private void subMenuLookup(ToolbarInfo info, String name, String menuModel) {

        // The menu is registered under a key that chains its parent's key before it is
        // instantiated, so the key stays registered even if creating the block fails below.
        info.addToolbar(name + "_" + menuModel, menuModel);
        BlockFactory factory = BlockFactory.getInstance();

        try {
            Block block = factory.newBlock(menuModel);
            @SuppressWarnings("rawtypes")
            Iterator propertyIter = block.findProperties(BP_MENU_MODEL, true);

            // Each String menuModel property inside the menu is registered recursively with a
            // longer key. For example, ribbon Home with menu FileMenu containing RecentMenu
            // registers Home_FileMenu and Home_FileMenu_RecentMenu.
            while (propertyIter.hasNext()) {
                BlockProperty prop = (BlockProperty) propertyIter.next();
                Object value = prop.getValue();
                if (value instanceof String) {
                    subMenuLookup(info, name + "_" + menuModel, (String) value);
                }
            }

        } catch (Exception e) {
            // Logged and swallowed, so registration of other ribbons and menus continues.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "subMenuLookup",
                    "Unable to retrieve " + menuModel + " from the Block Library.", e);
        }
    }

    /**
     * <code>toolbarTaskLoad</code>Creates the block which contains the necessary toolbar model information as well as any applicable
     * layouts
     * 
     * @param toolbarTaskInput the block
     * @throws Exception 
     */
    public void toolbarTaskLoad(Block toolbarTaskInput) throws Exception {
        // Looks up the ribbon by toolbar name and creates its toolbar model. Customization
        // properties, the target path and the event removal are applied before the model is stored
        // under "n" on the input block and its layouts are rendered against it.
        BlockFactory factory = BlockFactory.getInstance();

        String toolbarName = getToolbarName();
        RibbonList ribbonList = getRibbonsFromPageConfig(getListName());
        // Assumes the requested toolbar name exists in the list; the result is used without a null
        // check.
        RibbonInfo ribbon = (RibbonInfo) ribbonList.get(toolbarName);

        String blockToGet = ribbon.getToolbarModel();
        Block block = factory.newBlock(blockToGet);

        // Add any extra configuration properties to the model
        addExtraConfigInfo(block, blockToGet);

        // Add targetpath
        String targetPath = HTMLHelper.encode(getRequestParameterValue(PARAM_TARGET_PATH, ""));
        // Only a non-empty, HTML-encoded viewer value is written, and the model must already
        // define a targetPath property because getProperty is used rather than
        // getOrCreateProperty.
        if (StringUtils.isNotEmpty(targetPath)) {
            BlockProperty p = block.getProperty(BP_TARGET_PATH);
            p.setValue(targetPath);
        }

        // Remove the design time actions from toolbox
        removeToolbarEvents(block);

        // The loaded toolbar model is nested under the "n" property of the task input.
        BlockProperty prop = toolbarTaskInput.getOrCreateProperty("n", "Block");
        prop.setValue(block);

        /*
         * Include the global layouts in the ribbon.
         */
        includeLayout(ribbon.getToolbarLayouts(), block);
    }

    /**
     * <code>loadRibbon</code>populates the ribbon tab list and the ribbon model list
     * 
     * @param inputModel the block
     * @throws Exception 
     */
    public void loadRibbon(Block inputModel) throws Exception {
        // Writes the list name into the model, then fills the tab list and the placeholder list.
        // Both receive exactly one entry per enabled ribbon, with matching keys (the ribbon name).
        String listName = getListName();
        RibbonList ribbonList = getRibbonsFromPageConfig(listName);

        BlockProperty prop = inputModel.getProperty(BP_LIST_NAME);
        prop.setValue(listName);

        BlockList ribbonTabList = getTabsFromRibbonModel(inputModel);
        BlockList toolbarModelList = getToolbarModelItemsFromRibbonModel(inputModel);

        populateTabsAndModelsWithRibbonInfo(ribbonTabList, toolbarModelList, ribbonList);
    }

    /**
     * <code>loadRibbonView</code>populates the ribbon stack (view items) from the ribbon list
     * 
     * @param inputModel the block
     * @throws Exception 
     */
    public void loadRibbonView(Block inputModel) throws Exception {
        // Adds one Toolbar block per enabled ribbon to the ViewStack's views list, in the same
        // order as loadRibbon's tabs.
        RibbonList ribbonList = getRibbonsFromPageConfig(getListName());

        BlockList stackList = getStackItemsFromView(inputModel);
        populateStackWithRibbonInfo(stackList, ribbonList);

    }

    /*
     * <code>loadSelectedModel</code> replaces the placeholder of the selected toolbar with its actual toolbox model.
     * 
     * @param inputModel the block to populate.
     * @throws Exception the exception to throw.
     */
    public void loadSelectedModel(Block inputModel) throws Exception {

        // Finds the first placeholder whose key is the selected toolbar, builds its real model and
        // swaps it in. At most one placeholder is replaced per call; if no placeholder matches the
        // selected index, for example because that ribbon was not enabled, the list is left
        // unchanged.
        BlockFactory factory = BlockFactory.getInstance();
        Block toolboxModel = (Block) inputModel.getProperty(BP_TOOLBAR_MODELS)
                .getValue();
        BlockList toolboxModels = (BlockList) toolboxModel.getProperty(BP_ITEMS)
                .getValue();

        int size = toolboxModels.size();
        for (int i = 0; i < size; i++) {

            Block toolboxModel1 = (Block) toolboxModels.get(i);

            // Toolbox model ID
            String toolboxKey = toolboxModel1.getListElementKey();

            // Find the tool box model tied with the active tab.
            if (!isToolbarSelected(toolboxKey)) {
                // Placeholders for unselected toolbars stay as they are; loading text is shown
                // until they are requested.
                continue;
            }

            String toolboxModelName1 = (String)(toolboxModel1.getProperty(BP_TOOLBAR_MODEL_NAME).getValue());
            Block actualToolbar = factory.newBlock(toolboxModelName1);

            // Add extra configuration properties to the model
            addExtraConfigInfo(actualToolbar, toolboxModelName1);

            // Prepare the model, i.e. adding loading placeholder
            prepareModel(actualToolbar);

            // Remove the design time actions from toolbox
            removeToolbarEvents(actualToolbar);

            // The key and the replace action must be set before add, since the add call uses them
            // to swap out the placeholder in place instead of appending.
            actualToolbar.setListItem(toolboxKey);
            actualToolbar.setListAction(BlockListElement.ListAction.replace);

            // Add the block to the list, replacing the item with the same key.
            toolboxModels.add(actualToolbar);

            // Include the default layout
            if (toolboxModel1.getProperty(BP_LAYOUTS) != null) {
                includeLayout((String) (toolboxModel1.getProperty(BP_LAYOUTS).getValue()), actualToolbar);
            }

            // Stops after the single replacement, so the list grown by the add above is not walked
            // any further.
            break;
        }
    }

    /**
     * Add extra configuration properties to the model's items when the customization mode is on
     * 
     * @param actualToolbar - the block used in the toolbar
     * @param modelName - the model name
     */
    void addExtraConfigInfo(Block actualToolbar, String modelName) {
        // Add any extra information from the toolbar into the model
        String toolbarMode = null;
        try {
            // Reads the system-default customizationMode; a preferences failure is only logged and
            // leaves the mode null, which skips the work below.
            toolbarMode = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("customizationMode");
        } catch (PreferencesException prefEx) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addExtraConfigInfo", prefEx.getMessage());
        }

        // Only a value that parses to a positive integer enables this, so "1" adds the properties
        // and "0" does not. A non-numeric value makes parseInt throw out of this method.
        if (toolbarMode != null && !toolbarMode.equals("") && Integer.parseInt(toolbarMode) > 0) {
            BlockProperty listProperty = actualToolbar.getProperty(BP_ITEMS);
            Object value = listProperty.getValue();

            // Items must be Blocks. Each one gets its own list key and the parent model name as
            // submittable string properties.
            if (value instanceof BlockList) {
                BlockList buttonList = (BlockList) value;
                int len = buttonList.size();
                for (int i = 0; i < len; ++i) {
                    BlockProperty newProp = null;
                    Block button = (Block) buttonList.get(i);

                    // Update the properties to be submitted
                    newProp = button.getOrCreateProperty("listElementKey", "String");
                    newProp.setValue(button.getListElementKey());

                    newProp = button.getOrCreateProperty("parentModelName", "String");
                    newProp.setValue(modelName);
                }
            }
        }
    }

    /**
     * <code>loadResolvedFeatures</code> adds disabled features into the input model based on what features are unavailable in the target bean.
     * 
     * @param inputModel the block to which feature properties' values are to be set
     * @throws Exception if error occurs in block operations
     */
    public void loadResolvedFeatures(Block inputModel) throws Exception {
        // Walks the sorted client-side feature set and sets a false Boolean property named after
        // each feature the target bean lacks. Available features get no property at all.
        Set sideFeatureList = getToolbarInfo().getClientSideFeatureList();
        WebComponent target = (WebComponent) _bean.getTargetBean();

        String feature = null;
        for (Iterator features = sideFeatureList.iterator(); features.hasNext();) {
            feature = (String) features.next();
            if (!(target.isFeatureAvailable(feature))) {
                BlockProperty prop = inputModel.getOrCreateProperty(feature, "Boolean");
                prop.setValue(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void populateStackWithRibbonInfo(BlockList stackList, RibbonList ribbonList) throws Exception {
        // A null ribbon list adds nothing; otherwise one Toolbar block keyed by the ribbon name is
        // added per enabled ribbon.
        if (ribbonList != null) {
            for (int i = 0; i < ribbonList.size(); i++) {
                RibbonInfo ribbon = (RibbonInfo) ribbonList.get(i);
                if (isToolbarEnabled(ribbon.getName())) {
                    stackList.add(newToolbarBlock(ribbon));
                }
            }
        }

    }

    private Block newToolbarBlock(RibbonInfo ribbon) throws Exception {
        BlockFactory factory = BlockFactory.getInstance();
        // The key lets the view stack entry be matched to its tab and placeholder by ribbon name.
        Block block = factory.newBlock(TOOLBAR_BLOCK);
        block.setListElementKey(ribbon.getName());
        return block;
    }

    private BlockList getStackItemsFromView(Block inputModel) {
        // The children property must hold a BlockList.
        BlockProperty childrenProp = inputModel.getProperty(CHILDREN_LIST);
        BlockList childrenList = (BlockList) childrenProp.getValue();

        BlockList stackList = null;

        // Search the children backwards for the view stack block.
        for (int i = childrenList.size() - 1; i >= 0; i--) {
            // When the ViewStack has no views list yet, an empty one is created and stored, so the
            // caller can add to it. If no child has the ViewStack key, the result stays null.
            if (VIEW_STACK_BLOCK.equals(childrenList.get(i).getListElementKey())) {
                Block viewStack = (Block) childrenList.get(i);
                BlockProperty viewsProp = viewStack.getProperty(VIEWS_LIST);
                stackList = (BlockList) viewsProp.getValue();

                if (stackList == null) {
                    stackList = BlockFactory.getInstance().newBlockList();
                    viewsProp.setValue(stackList);
                }
            }
        }
        return stackList;
    }

    private void populateTabsAndModelsWithRibbonInfo(BlockList ribbonTabList, BlockList toolbarModelList, RibbonList ribbonList)
            throws Exception {
        if (ribbonList != null) {
            // The index i passed to newTabBlock is the position in the full ribbon list, not among
            // enabled ribbons, so it matches the ToolbarInfo index even when ribbons are skipped.
            // For example, with ribbons A, B and C and B disabled, the tabs are A with dssid 0 and
            // C with dssid 2.
            for (int i = 0; i < ribbonList.size(); i++) {
                RibbonInfo ribbon = (RibbonInfo) ribbonList.get(i);
                if (isToolbarEnabled(ribbon.getName())) {
                    ribbonTabList.add(newTabBlock(ribbon, i));
                    toolbarModelList.add(newModelPlaceHolderBlock(ribbon));
                }
            }
        }
    }

    private BlockList getToolbarModelItemsFromRibbonModel(Block inputModel) {
        // The toolbarModels property must hold a Block; its items list is created and stored when
        // it is missing.
        BlockProperty toolbarModelsProp = inputModel.getProperty(BP_TOOLBAR_MODELS);
        Block toolbarModels = (Block) toolbarModelsProp.getValue();
        BlockProperty toolbarModelPropItems = toolbarModels.getProperty(BP_ITEMS);
        BlockList toolbarModelList = (BlockList) toolbarModelPropItems.getValue();

        if (toolbarModelList == null) {
            toolbarModelList = BlockFactory.getInstance().newBlockList();
            toolbarModels.getProperty(BP_ITEMS).setValue(toolbarModelList);
        }

        return toolbarModelList;
    }

    private BlockList getTabsFromRibbonModel(Block inputModel) {
        // The tab list lives directly in the model's items property and is created when it is
        // missing.
        BlockProperty itemsProp = inputModel.getProperty(BP_ITEMS);
        BlockList ribbonTabList = (BlockList) itemsProp.getValue();
        if (ribbonTabList == null) {
            ribbonTabList = BlockFactory.getInstance().newBlockList();
            inputModel.getProperty(BP_ITEMS).setValue(ribbonTabList);
        }
        return ribbonTabList;
    }

    protected RibbonList getRibbonsFromPageConfig(String listName) {
        // Fetches the ribbon-list-set element from the page manager, then the list registered
        // under the given name.
        RibbonListSet list = (RibbonListSet) getAppContext().getPageManager().getElement("ribbon-list-set");
        RibbonList ribbonList = (RibbonList) list.getElement(listName);
        return ribbonList;
    }

    private Block newTabBlock(RibbonInfo ribbon, int index) throws Exception {
        BlockFactory factory = BlockFactory.getInstance();
        // The RibbonTabModel block must already define every property set here, since getProperty
        // is used rather than getOrCreateProperty. Optional properties are written only when the
        // ribbon has a non-null value.
        Block block = factory.newBlock(RIBBON_TAB_MODEL_BLOCK);
        block.setListElementKey(ribbon.getName());

        // DssId is the index within the list
        BlockProperty prop = block.getProperty(BP_DSSID);
        prop.setValue(index);

        // N
        if (StringUtils.isNotEmpty(ribbon.getDescriptorId())) {
            prop = block.getProperty(BP_DESC);
            prop.setValue(getDescriptor(ribbon.getDescriptorId()));
        } else {
            prop = block.getProperty(BP_DESC);
            prop.setValue(ribbon.getDescriptor());
        }

        prop = block.getProperty(BP_TOOLBAR_NAME);
        prop.setValue(ribbon.getName());
        if (ribbon.getToolbarVisibleFeatures() != null) {
            prop = block.getProperty(BP_VISIBLE_FEATURES);
            prop.setValue(ribbon.getToolbarVisibleFeatures());
        }
        if (ribbon.getToolbarEnabledFeatures() != null) {
            prop = block.getProperty(BP_ENABLED_FEATURES);
            prop.setValue(ribbon.getToolbarEnabledFeatures());
        }
        if (ribbon.getMenuModel() != null) {
            prop = block.getProperty(BP_MENU_MODEL);
            prop.setValue(ribbon.getMenuModel());
        }
        if (ribbon.getMenuStyle() != null) {
            prop = block.getProperty(BP_MENU_STYLE);
            prop.setValue(ribbon.getMenuStyle());
        }
        if (ribbon.getMenuLayouts() != null) {
            prop = block.getProperty(BP_MENU_LAYOUTS);
            prop.setValue(ribbon.getMenuLayouts());
        }

        return block;
    }

    private Block newModelPlaceHolderBlock(RibbonInfo ribbon) throws Exception {
        BlockFactory factory = BlockFactory.getInstance();
        // The placeholder carries only the key, the model name and the optional layouts that
        // loadSelectedModel needs to build the real toolbar.
        Block block = factory.newBlock(TOOLBAR_LOADING_BLOCK);
        block.setListElementKey(ribbon.getName());

        block.setOrCreateProperty(BP_TOOLBAR_MODEL_NAME, "String", ribbon.getToolbarModel());

        // Layout
        if (ribbon.getToolbarLayouts() != null) {
            block.setOrCreateProperty(BP_LAYOUTS, "String", ribbon.getToolbarLayouts());
        }
        return block;
    }

    /**
     * Adds the loading text item to the toolbar model.
     * 
     * @param toolbarModel - the block to be used in the toolbox
     * @throws Exception - any exceptions 
     */
    private void prepareModel(Block toolbarModel) throws Exception {
        BlockFactory factory = BlockFactory.getInstance();

        // The model's items must already be a BlockList. The loading item is added with the add
        // action, tagged with the FirstSeparator list item and given the tbLoading command id.
        BlockList buttons = (BlockList) toolbarModel.getProperty(BP_ITEMS).getValue();
        Block tb = factory.newBlock(TOOLBAR_LOADING_TEXT_BLOCK);
        tb.setListAction(BlockListElement.ListAction.add);
        tb.setListItem("FirstSeparator");
        tb.getProperty(BP_CMDID).setValue("tbLoading");
        buttons.add(tb);
    }

    /**
     * Includes the layouts in the ribbon or modal dialog defined in the layoutNames
     * @param layoutNames The layouts to include in the DOM
     * @param inputModel The model which will be used to resolve the dynamic properties in the layouts
     * @throws WebTransformException any exception
     * @throws MalformedMethodException any exception
     */
    protected void includeLayout(String layoutNames, Block inputModel) throws WebTransformException, MalformedMethodException {
        // Null or empty names do nothing. Names are split on commas and empty entries are skipped
        // without trimming, so "a,,b" renders a and b, while "a, b" looks up " b" with its space.
        if (layoutNames != null && layoutNames.length() > 0) {
            StyleCatalog sc = _bean.getBeanContext().getStyleCatalog();
            LayoutParser parser = sc.getLayoutParserDefns().getGlobalParserDefn().getLayoutParserInstance();
            // Get the layout source used to retrieve the layout definitions
            LayoutSource source = sc.getLayoutSourceDefns().getLayoutSourceDefn(LAYOUT_SRC).getLayoutSourceInstance();
            // Output the rendered tags for each of the layouts
            MarkupOutput render = WebBeanFactory.getInstance().newMarkupOutput();
            String[] layouts = layoutNames.split(",");
            for (int i = 0; i < layouts.length; i++) {
                if (layouts[i].length() > 0) {
                    LayoutTag layoutTag = source.retrieveLayoutDefinition(layouts[i], parser);

                    // Each layout gets a fresh context whose top block is inputModel, so dynamic
                    // properties in the layout resolve against that model.
                    LayoutContext lc = new LayoutContext(this, (Transformable) _bean, false);

                    // Push the predefined model to the context
                    lc.pushBlock(inputModel);

                    layoutTag.render(render, lc);
                }
            }
        }
    }

    public void addBackHistoryItemsToModel(Block inputModel) {
        // Back history walks offsets -1, -2, … until no page is found.
        addPageHistoryItemsToModel(inputModel, true);
    }

    public void addForwardHistoryItemsToModel(Block inputModel) {
        // Forward history walks offsets 1, 2, … until no page is found.
        addPageHistoryItemsToModel(inputModel, false);
    }

    /**
     * Adds the pages of the page history to the items of the model.
     * 
     * @param inputModel the block to populate
     * @param isBack whether the back history (negative offsets) or the forward history (positive offsets) is added
     */
    public void addPageHistoryItemsToModel(Block inputModel, boolean isBack) {
        // Creates the items list if it is missing, then adds one ItemInfo per page reachable in
        // the chosen direction. For example, two back pages give items with dssid -1 and -2. Any
        // exception is logged, and items already added stay.
        PageHistoryList historyList = ((ServletWebComponent) _bean.getRoot()).getPageHistoryList();
        try {
            BlockList items = (BlockList) inputModel.getProperty(BP_ITEMS).getValue();
            if (items == null) {
                items = BlockFactory.getInstance().newBlockList();
                inputModel.getProperty(BP_ITEMS).setValue(items);
            }

            BlockFactory factory = BlockFactory.getInstance();
            int step = isBack ? -1 : 1;
            // The loop has no bound of its own; it ends only when peekPage returns null for the
            // next offset.
            for (int offset = step;; offset += step) {
                PageHistoryItem item = historyList.peekPage(offset);
                if (item == null) {
                    return;
                }
                addPageToHistory(item, items, factory, offset);
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addPageHistoryItemsToModel",
                    "Unable to retrieve page history list", e);
        }
    }

    private void addPageToHistory(PageHistoryItem item, BlockList items, BlockFactory factory, int offset) throws Exception {
        Block block = factory.newBlock("ItemInfo");
        // The page title becomes the item's display text, and the signed offset becomes its dssid
        // so the item can refer back to that history position.
        block.getOrCreateProperty(BP_DESC, "String").setValue(item.getTitle());
        block.getOrCreateProperty(BP_DSSID, "String").setValue(offset);
        items.add(block);
    }

    /**
     * This inner class will store information regarding an EventInfo block.  The purpose of this information is to resolve the links at
     * block transform level so that we won't have to go back to the bean to resolve these links during render.
     */
    static class EventInfo {
        // define block and properties for event info.
        final private static String BLOCK_NAME_EVENT_INFO = "EventInfo";

        /**
         * Property names read from an EventInfo block by the constructor below.
         */
        final private static String PROP_NAME_EVENT_ID = "event-id";

        final private static String PROP_NAME_ACTION_ID = "action-id";

        final private static String PROP_NAME_BASE_BEAN = "base-bean";

        final private static String PROP_NAME_ARGS = "args";

        private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.RibbonToolbarTransform$EventInfo";

        /**
         * Event identifier; an event without one is never valid.
         */
        private String eventID;

        /**
         * Name of the child bean searched under the root to find the event's owner; empty means
         * the root itself.
         */
        private String baseBean;

        /**
         * Property name under which the resolved link is written into the evtInfo block.
         */
        private String actionID;

        /**
         * False by default, and still false when the constructor returns early on an unknown
         * argument type.
         */
        private boolean validEvent;

        /**
         * Null when the event has no arguments, which makes addResolvedEventLink skip argument
         * handling.
         */
        private ArrayList<EventArgumentInfo> argInfos;

        public EventInfo(Block info) {
            // The event-id, base-bean, action-id and args properties must exist on the block,
            // since their values are read without null checks on the properties.
            eventID = (String) info.getProperty(PROP_NAME_EVENT_ID).getValue();
            baseBean = (String) info.getProperty(PROP_NAME_BASE_BEAN).getValue();
            actionID = (String) info.getProperty(PROP_NAME_ACTION_ID).getValue();

            BlockList argInfos = (BlockList) info.getProperty(PROP_NAME_ARGS).getValue();

            boolean valid = true;
            EventArgumentInfo argInfo = null;

            if (argInfos != null) {
                int len = argInfos.size();
                for (int i = 0; i < len; i++) {
                    Block argInfo1 = (Block) argInfos.get(i);
                    // specific type: 0 = direct, 1 = enumeration, 2 = getter
                    int type = (Integer) argInfo1.getProperty(EventArgumentInfo.PROP_NAME_TYPE).getValue();

                    switch (type) {
                    case 0:
                        argInfo = new EventArgumentInfo(argInfo1);
                        break;

                    case 1:
                        argInfo = new EventEnumArgumentInfo(argInfo1);
                        break;

                    case 2:
                        argInfo = new EventGetterArgumentInfo(argInfo1);
                        break;

                    default:
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "<init>", "The value of property '" + EventArgumentInfo.PROP_NAME_TYPE
                                + "' of Block '" + argInfo1.getName() + "' is invalid [" + type + "].");
                        return;
                    }

                    // The first invalid argument stops the loop and makes the event invalid.
                    // Arguments accepted before it stay in the list but are never used, since
                    // invalid events are dropped.
                    valid = argInfo.isValid();
                    if (!valid) {
                        break;
                    }

                    addToArgsList(argInfo);
                }
            }

            // An event is usable only when every argument was valid and an event id is present.
            validEvent = valid && (eventID != null);
        }

        public boolean isValid() {
            return validEvent;
        }

        public void addResolvedEventLink(Block eventInfo, WebComponent root, ContainerServices containerServices) {
            // Get the bean for external script
            WebComponent base = root;
            if (StringUtils.isNotEmpty(baseBean)) {
                // A named base bean is searched among the root's children; when it is not found,
                // nothing is written.
                base = (WebComponent) base.searchChild(baseBean);
            }

            if (null == base) {
                return;
            }

            // Extract the WebEvent using the event id associated with the web bean.
            WebEvent event = base.getWebEvent((HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(eventID), 0)), true);

            if (null == event) {
                return;
            }

            // args
            if (argInfos != null) {
                // Get the arg value from the UI properties
                for (EventArgumentInfo arg : argInfos) {
                    // Argument values are resolved against the root, not against the base bean
                    // found above.
                    arg.addWebEventArgument(event, root);
                }
            }

            // Process the parameters
            ParameterBuilder parameterBuilder = containerServices.newURIParameterBuilder();

            // Add the event information with the WebEvent type 368
            parameterBuilder.addEventInfo(event, 368, 0);
            String link = parameterBuilder.toString();

            Block result = eventInfo;
            BlockProperty linkProp = null;
            // The link is stored under the action id, so two events sharing an action id leave
            // only the last one's link.
            linkProp = result.getOrCreateProperty(actionID, "String");
            linkProp.setValue(link);
        }

        private void addToArgsList(EventArgumentInfo arg) {
            if (argInfos == null) {
                // Created only on the first accepted argument.
                argInfos = new ArrayList<EventArgumentInfo>();
            }

            argInfos.add(arg);
        }
    }

    /**
     * This inner class will store information related to the features defined for a toolbar and populate a map that allows
     * looking them up by toolbar.
     */
    static class ToolbarInfo {
        /**
         * Property names searched in toolbar blocks during the scans.
         */
        private static final String PROP_NAME_FEATURES = "features";

        private static final String PROP_NAME_EVENT = "event";

        private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.RibbonToolbarTransform$ToolbarInfo";

        /**
         * Maps a toolbar index to its required feature; only toolbars registered with a non-null
         * feature string have an entry.
         */
        private HashMap<Integer, String> featureMap = null;

        /**
         * Maps a toolbar key to its index. Registering the same key twice keeps the later index,
         * although blockNames still holds both names.
         */
        private HashMap<String, Integer> indexMap = null;

        /**
         * Block names in index order; both scans iterate this list.
         */
        private ArrayList<String> blockNames = null;

        /**
         * Created on first use; a TreeSet, so the features are kept sorted and duplicates
         * collapse.
         */
        private Set<String> clientSideFeatures = null;

        /**
         * Next index to assign; it equals the number of toolbars and menus registered so far.
         */
        private int count = 0;

        /* UI scripting support */
        private ArrayList<EventInfo> eventInfos = null;

        public ToolbarInfo() {
            featureMap = new HashMap<Integer, String>();
            indexMap = new HashMap<String, Integer>();
            blockNames = new ArrayList<String>();
        }

        /* UI scripting support */
        public void addResolvedEventLinks(Block info, WebComponent root, ContainerServices containerServices) {
            // Callers check hasCustomizedEvents first, because eventInfos is null when no event
            // was found.
            for (EventInfo event : eventInfos) {
                event.addResolvedEventLink(info, root, containerServices);
            }
        }

        public void addToolbar(String toolbarKey, String blockName) {
            // Used for menus, which never carry a required feature.
            addToolbar(toolbarKey, blockName, null);
        }

        public void addToolbar(String toolbarKey, String blockName, String features) {
            // The index is taken before count is incremented, so the first toolbar gets 0.
            Integer index = (Integer) count;
            indexMap.put(toolbarKey, index);
            blockNames.add(blockName);

            if (features != null) {
                featureMap.put(index, features);
            }
            count++;
        }

        public String getFeaturesByIndex(int index) {
            return featureMap.get(index);
        }

        public boolean isToolbarEnabled(String id, RibbonToolbarTransform toolbarTransform) {
            // A missing key gives a null index, then a null feature, and so counts as enabled. A
            // key whose feature "x" is unavailable on the transform is disabled.
            String requiredFeature = featureMap.get(indexMap.get(id));
            if (requiredFeature != null) {
                return toolbarTransform.isFeatureAvailable(requiredFeature);
            }
            return true;
        }

        public boolean isToolbarSelected(String id, RibbonToolbarTransform toolbarTransform) {
            // Unboxing fails with a NullPointerException for a key that was never registered.
            return (toolbarTransform.getSelectedToolbarId() == ((Integer) indexMap.get(id)).intValue());
        }

        /**
         * Returns all the block names.
         * 
         * @return The block names.
         */
        public Iterator<String> getAllBlockNames() {
            return blockNames.iterator();
        }

        /**
         * Scans all the blocks for events.
         */
        @SuppressWarnings("rawtypes")
        public void scanForEvents() {
            // Creates each registered block and builds an EventInfo for every Block-typed event
            // property whose block is named EventInfo, keeping only the valid ones. The scan ends
            // at the first block that cannot be created, so later names are not scanned.
            Iterator iterator = blockNames.iterator();
            Iterator propIter = null;
            BlockProperty prop = null;
            Block info = null;
            BlockFactory factory = BlockFactory.getInstance();

            EventInfo eventInfo = null;

            String blockName = null;
            while (iterator.hasNext()) {
                blockName = (String) iterator.next();

                try {
                    info = factory.newBlock(blockName);
                    propIter = info.findProperties(PROP_NAME_EVENT, true);
                    while (propIter.hasNext()) {
                        prop = (BlockProperty) propIter.next();

                        if (!prop.getType().equals("Block")) {
                            continue;
                        }

                        // Reusing info does not disturb the iterator, which was already taken from
                        // the toolbar block.
                        info = (Block) prop.getValue();

                        if (!info.getName().equals(EventInfo.BLOCK_NAME_EVENT_INFO)) {
                            continue;
                        }

                        eventInfo = new EventInfo(info);

                        if (eventInfo.isValid()) {
                            addToEventInfos(eventInfo);
                        }
                    }

                } catch (Exception e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "scanForEvents", "Unable to retrieve Block '" + blockName
                            + "' from the block library.", e);

                    // Leaves the events gathered so far in place.
                    return;
                }

            }
        }

        public boolean hasCustomizedEvents() {
            // True once any valid event was found among the scanned blocks.
            return eventInfos != null;
        }

        private void addToEventInfos(EventInfo evt) {

            if (eventInfos == null) {
                eventInfos = new ArrayList<EventInfo>();
            }

            eventInfos.add(evt);
        }

        /**
         * Scan the existing features list
         */
        public void scanForFeatures() {
            // Creates each registered block and adds the string values of every enabledFeatures
            // and visibleFeatures property to the client-side set. The scan stops at the first
            // block that cannot be created.
            Iterator blocksIter = blockNames.iterator();
            Iterator propIter = null;
            BlockProperty prop = null;
            Block info = null;
            BlockFactory factory = BlockFactory.getInstance();
            String infoName = null;
            Object ob = null;

            while (blocksIter.hasNext()) {
                infoName = (String) blocksIter.next();
                try {
                    // Search for enabledFeatures
                    info = factory.newBlock(infoName);
                    propIter = info.findProperties(RibbonToolbarTransform.BP_ENABLED_FEATURES, true);
                    while (propIter.hasNext()) {
                        prop = (BlockProperty) propIter.next();
                        ob = prop.getValue();
                        // Only String values are used; other value types are ignored.
                        if (ob instanceof String) {
                            addFeaturesToClientSideList((String) ob);
                        }
                    }
                    // Search for visibleFeatures
                    propIter = info.findProperties(RibbonToolbarTransform.BP_VISIBLE_FEATURES, true);
                    while (propIter.hasNext()) {
                        prop = (BlockProperty) propIter.next();
                        ob = prop.getValue();
                        if (ob instanceof String) {
                            addFeaturesToClientSideList((String) ob);
                        }

                    }
                } catch (Exception e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "scanForFeatures", "Unable to retrieve Block '" + infoName
                            + "' from the block library.", e);
                    return;
                }

            }

        }

        /**
         * Turn the set of feature list into client side feature set.
         * 
         * @param features The features for client side
         */
        private void addFeaturesToClientSideList(String features) {
            // A null list is ignored. Otherwise the string is split on ';' and '!', and
            // whitespace-only pieces are dropped while the rest are kept untrimmed. For example,
            // "a;!b" yields a and b, and "a; b" yields a and " b". Both "x" and "!x" contribute x.
            if (features == null) {
                return;
            }
            String[] sideFeatures = features.split("[;!]");
            for (int i = 0; i < sideFeatures.length; i++) {
                if (sideFeatures[i].trim().length() > 0) {
                    getClientSideFeatureList().add(sideFeatures[i]);
                }
            }
        }

        /**
         * Scanned feature list which will be made available to the client side
         * 
         * @return the client side feature set
         */
        public Set<String> getClientSideFeatureList() {
            // Created lazily, so callers always receive a set, possibly empty.
            if (clientSideFeatures == null) {
                clientSideFeatures = new TreeSet<String>();
            }
            return clientSideFeatures;
        }
    }

    /**
     * This inner class defines the parameters to an event.
     */
    static class EventArgumentInfo {
        /**
         * Names the enumeration entry whose value becomes the argument id.
         */
        private final static String PROP_NAME_ENUM_SPEC = "n";

        private final static String PROP_NAME_VALUE = "value";

        private final static String PROP_NAME_TYPE = "type";

        private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.RibbonToolbarTransform$EventArgumentInfo";

        public EventArgumentInfo(Block info) {
            String eName = (String) info.getProperty(PROP_NAME_ENUM_SPEC).getValue();

            // A missing or empty name leaves validArg false and argId 0, and the log explains why.
            if ((eName == null) || eName.equals("")) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "<init>", "The property '" + PROP_NAME_ENUM_SPEC + "' of Block '" + info.getName()
                        + "' is missing.");
                return;
            }

            // A name that does not resolve also leaves the argument invalid. A resolved value must
            // parse as an int, otherwise parseInt throws out of the constructor.
            String enumValue = ReflectionHelper.getEnumerationValue(eName);
            if (enumValue == null) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "<init>", "The value of property '" + PROP_NAME_ENUM_SPEC + "' of Block '" + info.getName()
                        + "' is invalid [" + eName + "].");
                return;
            }

            argId = Integer.parseInt(enumValue);
            // The raw value is stored; subclasses decide how to interpret it when the event is
            // built.
            argValue = (String) info.getProperty(PROP_NAME_VALUE).getValue();

            validArg = true;
        }

        int argId;

        String argValue;

        /**
         * Set only at the end of a fully successful constructor; subclass constructors run after
         * this one and do not change it.
         */
        boolean validArg;

        public boolean isValid() {
            return validArg;
        }

        public void addWebEventArgument(WebEvent event, WebComponent root) {
            // The value comes from the overridable resolver, so the same argument id can receive a
            // literal, an enumeration value or a getter result.
            String value = getResolvedArgValue(root);
            event.setArgumentValue(argId, value);
        }

        protected String getResolvedArgValue(WebComponent root) {
            // Direct arguments pass their configured value through unchanged.
            return argValue;
        }
    }

    /**
     * This inner class defines the event argument with constant enumeration value.
     */
    static class EventEnumArgumentInfo extends EventArgumentInfo {
        public EventEnumArgumentInfo(Block info) {
            super(info);
        }

        protected String getResolvedArgValue(WebComponent root) {
            // The stored value is treated as an enumeration name and replaced by its resolved
            // value.
            return ReflectionHelper.getEnumerationValue(argValue);
        }
    }

    /**
     * This inner class defines the event argument that will be resolved by getters at runtime.
     */
    static class EventGetterArgumentInfo extends EventArgumentInfo {

        private final static String PROP_NAME_BASE_BEAN = "base-bean";

        private String baseBean;

        public EventGetterArgumentInfo(Block info) {
            super(info);

            // Read even when the base constructor marked the argument invalid, in which case the
            // argument is never used.
            baseBean = (String) info.getProperty(PROP_NAME_BASE_BEAN).getValue();
        }

        protected String getResolvedArgValue(WebComponent root) {
            WebComponent base = root;
            // A null base-bean name resolves against the root itself; a name not found among the
            // root's children yields a null value.
            if (baseBean != null) {
                base = (WebComponent) base.searchChild(baseBean);
            }

            if (base == null) {
                return null;
            }

            // Reads the property named by the configured value from the base bean through
            // reflection and passes it on as a string.
            Object value = ReflectionHelper.get(base, argValue);
            return value.toString();
        }
    }

}
