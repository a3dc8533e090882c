/*
 * Renders a set of configured menus in one of two markups: an HTML form with one drop-down select
 * per main menu, or DHTML with a row of header cells, one hidden block per submenu and inline
 * script variables. renderElement picks the markup from the output format reported for the app
 * context. Each item's visible, enabled, checked and active states come from its Shortcut, checked
 * against the features and the component that getBaseBean resolves for it. In DHTML mode an iframe
 * request first passes through renderMenuUpdate, which may emit only a script that updates menus
 * already on the page. The menuCount field is shared by renderMainMenuDHTML and the recursive
 * renderSubMenuDHTML so that every submenu block gets its own number.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutArgument;
import com.ralrerix.web.app.ShortcutEvent;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

import java.util.Stack;

/**
 * Menu element that holds the menu set plus CSS and image settings, and writes markup into a
 * MarkupOutput when rendered.
 */
public class MenuImpl extends AbstractGuiElement implements Menu {
    /**
     * Default CSS class names. In the rendering code below, only _menuHeaderCss and
     * _menuHeaderDisabledCss are written into markup, and the disabled class is also passed to the
     * client script. The other classes are exposed through their getters and setters.
     */
    private String _menuHeaderCss = "menu-header";
    private String _menuHeaderDisabledCss = "menu-header-disabled";
    private String _menuHeaderSelectedCss = "menu-header-selected";
    private String _menuItemCss = "menu-item";
    private String _menuItemSelectedCss = "menu-item-selected";
    private String _menuBlockCss = "menu-block";
    private String _menuSeparatorCss = "menu-separator";

    /**
     * Image file names. They are relative until initializeImages prepends the image resource
     * folder. imgHTMLCheck is the image used for the submit input in HTML mode.
     */
    private String imgHTMLCheck = "btnCheck.gif";
    private String imgArrow = "MenuArrow.gif";
    private String imgExpand = "MenuExpand.gif";
    private String imgExpandOff = "MenuExpand_off.gif";
    private String imgCheck = "MenuCheck.gif";
    private String imgBlank = "1ptrans.gif";
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.MenuImpl";

    /**
     * The menu set that gets rendered. When it is null, renderElement writes nothing.
     */
    private ShortcutListSet _dynamicMenus;
    /**
     * Image folder returned by the app context. It is set only inside initializeImages.
     */
    private String basePath = null;
    /**
     * Next free submenu block number for DHTML output. renderMainMenuDHTML resets it to the number
     * of main menus, and renderSubMenuDHTML increments it once for each parent item.
     */
    private int menuCount = -1;
    /**
     * Convenience form: creates a fresh MarkupOutput from the bean factory, fills it through
     * renderElement(MarkupOutput) and returns it. The boolean result of that call is dropped here.
     */
    public MarkupOutput renderElement() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderElement");

        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        renderElement(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderElement", output);
        return output;
    }

    /**
     * Returns false only when the DHTML path wrote an inline menu update instead of the full menu.
     * The HTML path and an empty set both leave the result true.
     */
    public boolean renderElement(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderElement");
        boolean rc = true;

        // Get image locations
        initializeImages();

        // Without a menu set, nothing is rendered and rc stays true.
        if (getDynamicMenus() != null) {
            // Render main menu (2: DHTML output)
            if (HTTPHelper.getOutputFormatToUse(getAppContext()) == 2) {
                // Only format value 2 selects DHTML. Every other value falls through to the plain
                // HTML form.
                rc = renderMainMenuDHTML(output, getDynamicMenus());
            } else {
                renderMainMenuHTML(output, getDynamicMenus());
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderElement", output);
        return rc;
    }

    /**
     * Plain setter with FINE tracing. The value is stored without checks, so null is accepted and
     * turns rendering off.
     */
    public void setDynamicMenus(ShortcutListSet dynamicMenus) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setDynamicMenus", new Object[] { dynamicMenus });

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setDynamicMenus", "Property value", new Object[] { dynamicMenus });
        _dynamicMenus = dynamicMenus;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setDynamicMenus");
    }

    public ShortcutListSet getDynamicMenus() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDynamicMenus");
        ShortcutListSet rc = _dynamicMenus;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDynamicMenus", rc);
        return rc;
    }

    /**
     * Looks up a set by name in the page manager's dynamic menu map. If the context, the page
     * manager or the map is null, the current set is left unchanged.
     */
    public void setDynamicMenuName(String name) {
        if (_appContext != null && _appContext.getPageManager() != null && _appContext.getPageManager().getDynamicMenus() != null) {
            setDynamicMenus((ShortcutListSet) _appContext.getPageManager().getDynamicMenus().get(name));
        }
    }

    /**
     * Returns null when no set is assigned, otherwise the name of the current set.
     */
    public String getDynamicMenuName() {
        String name = null;
        if (getDynamicMenus() != null) {
            name = getDynamicMenus().getName();
        }
        return name;
    }

    /**
     * The CSS setters and getters below only trace at FINE and store or return the field. Values
     * are not checked.
     */
    public void setMenuHeaderCss(String menuHeaderCss) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setMenuHeaderCss", new Object[] { menuHeaderCss });

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setMenuHeaderCss", "Property value", new Object[] { menuHeaderCss });
        _menuHeaderCss = menuHeaderCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setMenuHeaderCss");
    }

    /**
     * Returns the class used for enabled header cells in both HTML and DHTML output.
     */
    public String getMenuHeaderCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getMenuHeaderCss");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMenuHeaderCss", "Property value", _menuHeaderCss);

        String rc = _menuHeaderCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getMenuHeaderCss", rc);
        return rc;
    }

    public void setMenuHeaderSelectedCss(String menuHeaderSelectedCss) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setMenuHeaderSelectedCss", new Object[] { menuHeaderSelectedCss });

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setMenuHeaderSelectedCss", "Property value", new Object[] { menuHeaderSelectedCss });
        _menuHeaderSelectedCss = menuHeaderSelectedCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setMenuHeaderSelectedCss");
    }

    public String getMenuHeaderSelectedCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getMenuHeaderSelectedCss");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMenuHeaderSelectedCss", "Property value", _menuHeaderSelectedCss);

        String rc = _menuHeaderSelectedCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getMenuHeaderSelectedCss", rc);
        return rc;
    }

    public void setMenuItemCss(String menuItemCss) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setMenuItemCss", new Object[] { menuItemCss });

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setMenuItemCss", "Property value", new Object[] { menuItemCss });
        _menuItemCss = menuItemCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setMenuItemCss");
    }

    public String getMenuItemCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getMenuItemCss");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMenuItemCss", "Property value", _menuItemCss);

        String rc = _menuItemCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getMenuItemCss", rc);
        return _menuItemCss;
    }

    public void setMenuItemSelectedCss(String menuItemSelectedCss) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setMenuItemSelectedCss", new Object[] { menuItemSelectedCss });

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setMenuItemSelectedCss", "Property value", new Object[] { menuItemSelectedCss });
        _menuItemSelectedCss = menuItemSelectedCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setMenuItemSelectedCss");
    }

    public String getMenuItemSelectedCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getMenuItemSelectedCss");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMenuItemSelectedCss", "Property value", _menuItemSelectedCss);

        String rc = _menuItemSelectedCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getMenuItemSelectedCss", rc);
        return rc;
    }

    public void setMenuBlockCss(String menuBlockCss) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setMenuBlockCss", new Object[] { menuBlockCss });

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setMenuBlockCss", "Property value", new Object[] { menuBlockCss });
        _menuBlockCss = menuBlockCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setMenuBlockCss");
    }

    public String getMenuBlockCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getMenuBlockCss");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMenuBlockCss", "Property value", _menuBlockCss);

        String rc = _menuBlockCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getMenuBlockCss", rc);
        return rc;
    }

    public void setMenuSeparatorCss(String menuSeparatorCss) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setMenuSeparatorCss", new Object[] { menuSeparatorCss });

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setMenuSeparatorCss", "Property value", new Object[] { menuSeparatorCss });
        _menuSeparatorCss = menuSeparatorCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setMenuSeparatorCss");
    }

    public String getMenuSeparatorCss() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getMenuSeparatorCss");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getMenuSeparatorCss", "Property value", _menuSeparatorCss);

        String rc = _menuSeparatorCss;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getMenuSeparatorCss", rc);
        return rc;
    }

    /**
     * Prepends the image resource folder to each image field and overwrites the field with the
     * result. Without an app context, the names stay relative.
     */
    private void initializeImages() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeImages");

        if (getAppContext() != null) {
            basePath = getAppContext().getResourcesFolder("Image");
            imgArrow = basePath + imgArrow;
            imgExpand = basePath + imgExpand;
            imgExpandOff = basePath + imgExpandOff;
            imgCheck = basePath + imgCheck;
            imgHTMLCheck = basePath + imgHTMLCheck;
            imgBlank = basePath + imgBlank;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeImages");
    }

    /**
     * Writes a table that wraps a form. The form is opened in the table content before the row and
     * closed with a literal tag after it. Each shown main menu becomes one cell holding a label, a
     * select filled by renderSubMenuHTML, and an image submit input.
     */
    private void renderMainMenuHTML(MarkupOutput output, ShortcutListSet set) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderMainMenuHTML", new Object[] { output, set });

        WebEvent evt = null;
        String strEventValueKey = null;
        String strEventIDKey = null;

        // Check for webEvent
        WebComponent root = getWebComponent();
        // Event 3027 supplies two argument names, 3019 and 3020. They serve as prefixes for the
        // input names and select ids built below. Without a root component, or without that event,
        // both prefixes stay null.
        if (root != null) {
            evt = root.getWebEvent(3027);
            if (evt != null) {
                strEventValueKey = evt.getArgumentName(3019);
                strEventIDKey = evt.getArgumentName(3020);
            } else {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMainMenuHTML", "Event for navigating HTML menu was null.");
            }
        }

        // The open-form markup and the hidden event inputs are added to the table content first,
        // so they come before the row that holds the selects.
        TableTag mainTable = getTagsFactory().newTableTag();
        mainTable.setCssClass("htmlMenu");
        // add event tags
        getEventManager().generateOpenFormForEvent(mainTable.getContent(), 0, evt, "HtmlMenu", "POST");
        HTMLHelper.generateHiddenInputsForEvent(mainTable.getContent(), newHiddenInputBuilder(), 0, evt);

        // All main menus share one row. A menu that showMenuHeader rejects gets no cell at all.
        RowTag row = mainTable.addRow();
        for (int i = 0; i < set.size(); i++) {
            ShortcutList mainMenu = (ShortcutList) set.get(i);

            // display if main menu item has sub-menu and/or feature is enabled
            if (showMenuHeader(mainMenu)) {
                CellTag cell = row.addCell();
                cell.setCssClass(_menuHeaderCss);
                cell.setAttribute("nowrap", "1");

                cell.addTextChild("&nbsp;");

                Tag label = getTagsFactory().newTag("label");
                // The label's for value and the select id below are built from the same prefix
                // plus the menu's descriptor ID, so each label points at its own select.
                label.setAttribute("for", strEventIDKey + mainMenu.getDescriptorID());
                label.addTextChild(mainMenu.getString(getMessages()));
                cell.addChild(label);
                cell.addTextChild(":&nbsp;");
                cell.addChild("br");

                cell.addTextChild("&nbsp;");
                Tag select = cell.addChild("select");
                select.setAttribute("size", "1");
                select.setId(strEventIDKey + mainMenu.getDescriptorID());

                // Options are appended straight into the select's content, starting at nesting
                // level 0, so the recursive calls place nested items in the same select.
                renderSubMenuHTML(select.getContent(), mainMenu, 0);

                // The image input's name pairs the value prefix with the menu's descriptor ID. Its
                // text comes from descriptor 5857, with "##" replaced by this menu's own
                // descriptor text.
                InputTag sub = HTMLHelper.newInputImage(strEventValueKey + mainMenu.getDescriptorID(), imgHTMLCheck, "", "",
                        StringUtils.replaceString(this.getDescriptor(5857), "##", this.getDescriptor(mainMenu.getDescriptorID())),
                        this.newNamespaceEncoder());
                sub.setAttribute("align", "absmiddle");
                sub.render(cell.getContent());
                cell.addTextChild("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            }
        }
        // Closes the form that generateOpenFormForEvent opened at the start of the table content.
        mainTable.addTextChild("</FORM>");
        mainTable.render(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderMainMenuHTML");
    }

    /**
     * render the submenu of the provided menuItem.
     * 
     * @param output
     * @param menuItem
     * @param level nesting depth of the submenu
     */
    private void renderSubMenuHTML(MarkupOutput output, ShortcutList menuItem, int level) {
        // Emits OPTION elements for one menu level and recurses for enabled parents, so deeper
        // levels follow their parent inside the same select. Disabled items, parents and inactive
        // leaves all point to the return-to event 5005, which is fetched at most once per call and
        // then reused.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSubMenuHTML", new Object[] { output, menuItem, String.valueOf(level) });

        String sep = "";
        StringBuffer strSep = new StringBuffer();
        // The indent is three non-breaking spaces per level, counted from zero inclusive. Level 0
        // gives 3, and level 1 gives 6.
        for (int curSep = 0; curSep <= level; curSep++) {
            strSep.append("&nbsp;&nbsp;&nbsp;");
        }
        // returnTo is fetched lazily. strReturnTo holds a pending divider URL, and addDivider
        // records that an option was written since the last separator.
        WebEvent returnTo = null;
        boolean addDivider = false;
        String strReturnTo = "";
        // Only the first enabled option at level 0 gets SELECTED. Each recursive call has its own
        // flag, but SELECTED also requires level 0.
        boolean bFirstItem = true;
        // iterate through each submenu item (ie, File|New|...)
        for (int i = 0; i < menuItem.size(); i++) {
            Shortcut subMenuItem = (Shortcut) menuItem.get(i);
            WebComponent subRoot = getBaseBean(subMenuItem);
            boolean showMenuItem = true;
            boolean enabled = true;
            boolean selected = false;
            boolean sCompleted = true;

            // A newline is written for every item, including hidden items and separators.
            output.append("\n");

            // item hidden?
            if (getFeatures() != null && (!subMenuItem.isShortcutAvailable(getFeatures(), subRoot))) {
                showMenuItem = false;
            }
            // only show main menu if sub item is visible
            if (showMenuItem && subMenuItem.hasSubItems()) {
                // A parent stays visible only if some descendant would show, as checked by
                // isSubMenuAvailable.
                showMenuItem = isSubMenuAvailable(subMenuItem.getSubtemList());
            }

            // States are computed only for shown items. Checked and active are evaluated only when
            // the item is enabled, so a disabled item is never marked checked or inactive.
            if (showMenuItem) {
                // item disabled?
                if (getFeatures() != null && (!subMenuItem.isShortcutEnabled(getFeatures(), subRoot))) {
                    enabled = false;
                }

                // item selected?
                if ((enabled == true) && (getFeatures() != null && subMenuItem.isShortcutChecked(getFeatures(), subRoot))) {
                    selected = true;
                }

                // item completed?
                if ((enabled == true) && (getFeatures() != null && !subMenuItem.isShortcutActive(getFeatures(), subRoot))) {
                    sCompleted = false;
                }
            }

            // The component is fetched for each item. When it is null, no option is written for
            // that item, and a SEVERE message is logged at the bottom of the loop.
            WebComponent webObject = getWebComponent();
            if (showMenuItem && webObject != null) {
                // if separator, set the flag to add a divider line.
                if (subMenuItem.getDescriptor().equals("-")) {
                    // addDivider is true only after an option was written, so leading separators
                    // are ignored. Resetting it after a separator collapses consecutive separators
                    // into one divider.
                    if (addDivider) {
                        if (returnTo == null) {
                            returnTo = webObject.getWebEvent(5005);
                        }

                        if (returnTo != null) {
                            ParameterBuilder uriBuilder = newURIBuilder();
                            // The divider option's value is the URL of the return-to event, built
                            // with the same arguments as the disabled-item and parent options
                            // below.
                            uriBuilder.addEventInfo(returnTo, 880, 0);
                            strReturnTo = uriBuilder.toString();
                        } else {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSubMenuHTML", "Event for Return To (separators) was null.");
                        }

                        addDivider = false;
                    }
                } else {
                    // add pending separator before this item
                    if (strReturnTo.length() > 0) {
                        // The pending divider is written just before the next real item and then
                        // cleared. A trailing separator therefore produces no divider.
                        output.append("<OPTION VALUE=\"");
                        output.append(strReturnTo);
                        output.append("\">&nbsp;&nbsp;&nbsp;______________</OPTION>");
                        strReturnTo = "";
                    }

                    // if its not enabled, dont display a link to it
                    if (enabled == false) {
                        // find the menu item to return to ( parent )
                        if (returnTo == null) {
                            // Disabled items are shown greyed and marked DISABLED, and their value
                            // points back to the parent through the return-to URL.
                            returnTo = (GenericWebEvent) webObject.getWebEvent(5005);
                        }

                        // When the return-to event is missing, the disabled item is dropped
                        // entirely and addDivider is not set. A separator right after it is
                        // therefore ignored as well.
                        if (returnTo != null) {
                            // should be the parent menu and not selected
                            output.append("<OPTION VALUE=\"");
                            ParameterBuilder uriBuilder = newURIBuilder();
                            uriBuilder.addEventInfo(returnTo, 880, 0);
                            output.append(uriBuilder.toString());

                            // displayed in grey color ( different item from return to parent )
                            output.append("\" DISABLED=\"1\" STYLE=\"color: #B5B5B5\">&nbsp;&nbsp;");
                            output.append(strSep);
                            output.append(subMenuItem.getString(getMessages()));
                            output.append("</OPTION>");

                            addDivider = true;
                        } else {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSubMenuHTML", "Event for Return To (disabled options) was null.");
                        }
                    } else {
                        String strSelected = "";

                        // The value of an enabled option depends on the item's kind. An active
                        // leaf uses its target URL as fixed by the event manager. An inactive leaf
                        // and a parent both use the return-to URL, because selecting them should
                        // not run an action.
                        output.append("<OPTION VALUE=\"");
                        // there should be a divider line at this point
                        addDivider = true;

                        // When the return-to event is missing, strSelected stays empty and the
                        // option is written with an empty value.
                        if (!subMenuItem.hasSubItems()) {
                            if (sCompleted == true) {
                                // and a name and the event url
                                strSelected = getEventManager().fixUrl(subMenuItem.getTargetUrl(getWebComponent(), selected, getFeatures()));
                            } else {
                                // find the menu item to return to ( parent )
                                if (returnTo == null) {
                                    returnTo = (GenericWebEvent) webObject.getWebEvent(5005);
                                }

                                if (returnTo != null) {
                                    // should be the parent menu and not selected
                                    ParameterBuilder uriBuilder = newURIBuilder();
                                    uriBuilder.addEventInfo(returnTo, 880, 0);
                                    strSelected = uriBuilder.toString();
                                } else {
                                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSubMenuHTML", "Event for Return To (not active options) was null.");
                                }
                            }
                        } else {
                            // find the menu item to return to ( parent )
                            if (returnTo == null) {
                                returnTo = (GenericWebEvent) webObject.getWebEvent(5005);
                            }

                            if (returnTo != null) {
                                ParameterBuilder uriBuilder = newURIBuilder();
                                uriBuilder.addEventInfo(returnTo, 880, 0);
                                // should be the parent menu and not selected
                                strSelected = uriBuilder.toString();
                            } else {
                                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSubMenuHTML", "Event for Return To (parent options) was null.");
                            }
                        }

                        output.append(strSelected);
                        output.append("\"");

                        // Disabled items do not clear bFirstItem. The first enabled item is the
                        // one marked SELECTED, even if disabled items come before it.
                        if (level == 0 && bFirstItem == true) {
                            output.append(" SELECTED=\"1\" ");
                        }
                        bFirstItem = false;
                        output.append(">");
                        // A checked item shows a bullet. Unchecked items get two spaces instead,
                        // so the texts stay aligned with checked ones.
                        if (selected) {
                            output.append("&#8226;&nbsp;"); // bullet character instead of a checkmark image.
                        } else {
                            output.append("&nbsp;&nbsp;");
                        }

                        output.append(strSep);
                        output.append(subMenuItem.getString(getMessages()));
                        output.append("</OPTION>");
                    }

                    // dont display nested sub-levels if current item is disabled
                    if (subMenuItem.hasSubItems() && enabled) {
                        // Nested options go into the same output with one more indent step.
                        // Children of a disabled parent are skipped entirely.
                        renderSubMenuHTML(output, subMenuItem.getSubtemList(), level + 1);
                    }
                }
            } else if (webObject == null) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderSubMenuHTML", "WebComponent instance is null. Menu cannot be rendered.");
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSubMenuHTML");
    }

    /**
     * A header is shown only when its feature passes and at least one submenu item would show. A
     * null or empty feature ID counts as available. The feature is checked on the named base bean
     * if it is found from the root, and on this element's component otherwise, so getWebComponent
     * must be non-null whenever a feature ID is set.
     */
    private boolean showMenuHeader(ShortcutList menu) {
        boolean showMenu = false;
        boolean featureAvailable = true;
        String featureID = menu.getFeatureID();
        String basebean = menu.getBaseBean();

        if (featureID != null && featureID.length() > 0) {
            if (basebean != null && basebean.length() > 0) {
                WebComponent comp = getWebComponent().getRoot().searchChild(basebean);
                if (comp != null) {
                    featureAvailable = comp.isFeatureAvailable(featureID);
                } else {
                    featureAvailable = getWebComponent().isFeatureAvailable(featureID);
                }
            } else {
                featureAvailable = getWebComponent().isFeatureAvailable(featureID);
            }
        }
        // Example: the feature is available but every child is hidden or a separator, so
        // isSubMenuAvailable returns false and the header is not shown.
        if (featureAvailable) {
            // if no submenu show header
            showMenu = isSubMenuAvailable(menu);
        }

        return featureAvailable && showMenu;
    }

    /**
     * Parse the menu structure to determine if the main menu can be shown. This is done by verifying if a submenu is available. Checks for
     * feature or beanID attributes on the parent item to determine if its available. submenu items that are separators are bypassed
     * 
     * @param menu, ShortcutList to verify that submenu items show be created.
     * @return boolean determining if the submenu items can be created for the menu item.
     */
    private boolean isSubMenuAvailable(ShortcutList menu) {
        // Depth-first search that returns true at the first visible, non-separator leaf. An empty
        // list returns false. When getFeatures() is null, every item counts as available.
        boolean showMenuItem = false;

        for (int i = 0; i < menu.size(); i++) {
            Shortcut subMenuItem = (Shortcut) menu.get(i);
            WebComponent subRoot = getBaseBean(subMenuItem);

            // item hidden?
            if ((getFeatures() == null || (subMenuItem.isShortcutAvailable(getFeatures(), subRoot)))) {
                // ignore '-' separators
                if (this.getWebComponent() != null) {
                    // Separators are skipped only when a component is present. Without one, a "-"
                    // item with no children counts as a visible leaf.
                    String desc = subMenuItem.getDescriptor();
                    if (desc.equals("-")) {
                        continue;
                    }
                }

                // if no submenu, item is available
                if (!subMenuItem.hasSubItems()) {
                    showMenuItem = true;
                    break;
                } else {
                    // check submenu item to see if it has menu items.
                    showMenuItem = isSubMenuAvailable(subMenuItem.getSubtemList());
                    // A parent with no visible descendant does not end the search. The loop goes
                    // on to its siblings.
                    if (showMenuItem) {
                        break; // exit for looping.
                    }
                }
            }
        }

        return showMenuItem;
    }

    /**
     * find the matching menu item by searching this menu and all child menus
     * 
     * @param curMenu
     * @param stringToFind
     * @return the matching menu item, or null
     */
    private Shortcut findMenuItem(ShortcutList curMenu, String stringToFind) {
        // Returns the item named stringToFind if this list holds it directly. Otherwise it
        // searches each item's sublist in order, depth-first, and returns the first match, or
        // null.
        Shortcut rc = null;
        // if the menu contains the item, return it
        if ((rc = (Shortcut) curMenu.get(stringToFind)) == null) {
            // check each child menu
            for (int i = 0; i < curMenu.size(); i++) {
                // find the menu item
                if ((rc = findMenuItem(((Shortcut) curMenu.get(i)).getSubtemList(), stringToFind)) != null) {
                    // Stops at the first subtree that yields a match, so earlier siblings win over
                    // later ones.
                    break;
                }
            }
        }

        return rc;
    }

    /**
     * Returns true if the specified action exists in the request keys
     */
    private boolean actionExistsInRequest(RequestKeys requestKeys, String actionName) {
        // Prefix match: a request key counts when it starts with actionName. For example,
        // actionName "a_x_1" matches the key "a_x_1.y". An empty key list returns false.
        boolean found = false;
        for (int i = 0; i < requestKeys.getNameCount(); i++)
            if (requestKeys.getName(i).indexOf(actionName) == 0) {
                found = true;
                break;
            }
        return found;
    }

    /**
     * Render menu updates
     * 
     * @param output
     * @param menuSet
     * @return true if the request event is mapped to a menu action
     */
    private boolean renderMenuUpdate(MarkupOutput output, ShortcutListSet menuSet) {
        // Builds a client-side update for menus already on the page when the request's event is
        // mapped in the set. For each mapping whose arguments match the request, it finds the
        // named menu item and the shortcut event for the same id with matching arguments, then
        // writes entries of the form [block, shortcut, code, value]. E sets enabled, H sets
        // checked, and U sets the URL. Returns true when any mapping matched, whether or not a
        // script was written.
        boolean bFound = false;
        // if this is an inline request, then we need to check for menu scripting
        String sScript = null;
        WebComponent root = null;
        String listSetAction = null;
        HashList mapListSetAction = null;
        Shortcut menu = null;
        ShortcutEvent event = null;
        String buttonEvent = null;
        int m = 0;

        // Without an app context, nothing is checked and the method returns false.
        if (getAppContext() != null) {
            RequestKeys rk = getAppContext().getRequestKeys();
            // The event id is read from the request. If it is empty, or the set has no mapping for
            // it, the method returns false.
            buttonEvent = rk.getValue(GenericWebEvent.URL_EVENT_NAME);

            // check if button event is contained in the menu set
            if (StringUtils.isNotEmpty(buttonEvent) && (mapListSetAction = (HashList) menuSet.getEventMapping().get(String.valueOf(buttonEvent))) != null) {
                // The event's argument names are used to turn mapping argument ids into request
                // parameter names. Integer.parseInt throws on a non-numeric event value.
                root = getWebComponent();

                // search each menu item to determine if an action should be performed in the menu.
                WebEvent buttonWebEvent = root.getWebEvent(Integer.parseInt(buttonEvent), true);
                // Each mapping in the list is tried in order, and every mapping that matches can
                // add its own update.
                for (int j = 0; j < mapListSetAction.size(); j++) {
                    ShortcutListSet.EventActionMapping actionMap = (ShortcutListSet.EventActionMapping) mapListSetAction.get(j);

                    ShortcutListSet.EventActionMapping listSetMap = null;
                    // Mapping arguments are keyed by argument id strings, and each value is the
                    // value the request must carry.
                    if (actionMap.getArguments().size() > 0) {
                        // has arguments
                        String argName = null;
                        String argValue = null;
                        String rkValue = null;
                        int k;

                        for (k = 0; k < actionMap.getArguments().size(); k++) {
                            // The id is turned into the request parameter name through the button
                            // event, and the request value is then read under that name.
                            argName = buttonWebEvent.getArgumentName(Integer.parseInt((String) actionMap.getArguments().getKey(k)));
                            argValue = (String) actionMap.getArguments().get(k);
                            rkValue = getAppContext().getRequestKeys().getValue(argName);

                            // When the parameter is absent, the argument still matches if both the
                            // name and the expected value contain "_" and some request key starts
                            // with name plus value. Any other absence stops the check.
                            if (rkValue == null) {
                                boolean actionFound = false;
                                if (argValue.indexOf("_") >= 0 && argName.indexOf("_") >= 0) {
                                    actionFound = actionExistsInRequest(getAppContext().getRequestKeys(), argName + argValue);
                                }
                                if (!actionFound) {
                                    break;
                                }
                            } else if (!rkValue.equals(argValue)) {
                                break;
                            }
                        }
                        // k reaches the argument count only when no break happened, meaning every
                        // argument matched.
                        if (k == actionMap.getArguments().size()) {
                            listSetMap = actionMap;
                        }
                    } else {
                        // mapping is for the root of the event ( no args has to match )
                        listSetMap = actionMap;
                    }

                    // bFound is set as soon as any mapping matches. That alone makes
                    // renderMainMenuDHTML skip full rendering.
                    if (listSetMap != null) {
                        bFound = true;
                        // if a match is found, search the menu for the menu item
                        listSetAction = actionMap.getMenuItemName();

                        // get the shortcut menu item
                        for (m = 0; m < menuSet.size() && (menu = findMenuItem((ShortcutList) menuSet.get(m), listSetAction)) == null; m++) {
                        }

                        // The empty-bodied loop above walks the main lists in order until
                        // findMenuItem returns a hit. When nothing is found, no update is written
                        // for this mapping.
                        if (menu != null) {
                            // check whether the main menu can be enabled, disabled, checked, or unchecked.
                            AbstractConfigurationElement.FilteredList list = menu.getShortcutEvents();

                            // Looks for the item's shortcut event whose id, resolved through
                            // ReflectionHelper, equals the request's event string.
                            for (int i = 0; i < list.size(); i++) {
                                event = (ShortcutEvent) list.get(i);

                                // determine if the integer events are equal
                                if (buttonEvent.equals(ReflectionHelper.getEnumerationValue(event.getEventId()))) {
                                    // is this the right event to replace in the menu?
                                    AbstractConfigurationElement.FilteredList arguments = event.getEventArgumentList();
                                    // An event with no arguments matches on its id alone.
                                    // Otherwise every argument must match under the same rules as
                                    // the mapping arguments above.
                                    if (arguments.size() > 0) {
                                        int a;
                                        ShortcutArgument arg = null;
                                        String argVal = null;
                                        String rkVal = null;
                                        String argName = null;

                                        // check each of the arguments, stop if they are different
                                        for (a = 0; a < arguments.size(); a++) {
                                            arg = (ShortcutArgument) arguments.get(a);
                                            // Argument names are resolved to ids the same way as
                                            // event ids, converted through HTTPHelper.fixInt with
                                            // 0 as the second argument, and then mapped to request
                                            // parameter names.
                                            argName = buttonWebEvent.getArgumentName(HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(arg.getName()), 0));
                                            argVal = arg.resolveValue();
                                            rkVal = getAppContext().getRequestKeys().getValue(argName);
                                            if (rkVal == null) {
                                                boolean actionFound = false;
                                                if (argVal.indexOf("_") >= 0 && argName.indexOf("_") >= 0) {
                                                    actionFound = actionExistsInRequest(getAppContext().getRequestKeys(), argName + argVal);
                                                }
                                                if (!actionFound) {
                                                    break;
                                                }
                                            } else if (!rkVal.equals(argVal)) {
                                                break;
                                            }
                                        }
                                        // they were not equal
                                        if (a != arguments.size()) {
                                            // A partial argument match clears event and moves on
                                            // to the next shortcut event.
                                            event = null;
                                            continue;
                                        }
                                    }
                                    // The first event whose id and arguments all match ends the
                                    // scan.
                                    break;
                                }
                            }

                            // did we find the same event + arguments?
                            if (event != null) {
                                // Actions are compared case-insensitively. For example, "check" on
                                // block mb0 and shortcut save yields ["mb0", "save", "H", "1"],
                                // ["mb0", "save", "U", url], where url is the target built with
                                // checked set to true.
                                if ("enable".equalsIgnoreCase(event.getAction())) {
                                    sScript = "[\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"E\", \"1\"]";
                                }
                                if ("disable".equalsIgnoreCase(event.getAction())) {
                                    sScript = "[\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"E\", \"0\"]";
                                } else if ("check".equalsIgnoreCase(event.getAction())) {
                                    // check it
                                    sScript = "[\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"H\", \"1\"]";
                                    // update the URL
                                    sScript += ", [\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"U\", \""
                                            + menu.getTargetUrl(getWebComponent(), true, false, getFeatures()) + "\"]";
                                } else if ("uncheck".equalsIgnoreCase(event.getAction())) {
                                    // uncheck it
                                    sScript = "[\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"H\", \"0\"]";
                                    // update the URL
                                    sScript += ", [\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"U\", \""
                                            + menu.getTargetUrl(getWebComponent(), false, false, getFeatures()) + "\"]";
                                } else if ("refresh".equalsIgnoreCase(event.getAction())) {
                                    // check if the feature in the menu data changed
                                    WebComponent curWebConnection = getBaseBean(menu);

                                    // For refresh, states are re-evaluated against the item's base
                                    // bean. If the item is unavailable, the only entry is E 0. If
                                    // it is active and enabled, the entries are E 1, then H by its
                                    // checked state, then U. If it is active but disabled, the
                                    // entry is E 0. An inactive item produces no new entry.
                                    boolean shortcutFeatureEnabled = true;
                                    boolean bEnable = true;
                                    boolean bCheckItem = false;
                                    boolean bCheckState = true;

                                    if (getFeatures() != null && (!menu.isShortcutAvailable(getFeatures(), curWebConnection))) {
                                        shortcutFeatureEnabled = false;
                                        sScript = "[\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"E\", \"0\"]";
                                    }

                                    // Enabled, checked and active are derived here in the same
                                    // order renderSubMenuDHTML uses: checked and active are
                                    // considered only when the item is enabled.
                                    if (shortcutFeatureEnabled == true) {
                                        // check if the menu changed to disabled state
                                        if (getFeatures() != null && !menu.isShortcutEnabled(getFeatures(), curWebConnection)) {
                                            bEnable = false;
                                        }

                                        // check if the menu changed to checked state
                                        if ((bEnable == true) && (getFeatures() != null && menu.isShortcutChecked(getFeatures(), curWebConnection))) {
                                            bCheckItem = true;
                                        }

                                        // check if the menu changed to not completed state
                                        if ((bEnable == true) && (getFeatures() != null && !menu.isShortcutActive(getFeatures(), curWebConnection))) {
                                            bCheckState = false;
                                        }

                                        // update based on current states of enabled and checked
                                        if (bCheckState) {
                                            if (bEnable) {
                                                // enable it
                                                sScript = "[\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"E\", \"1\"]";

                                                // update checked state for item
                                                if (bCheckItem) {
                                                    // check it
                                                    sScript += ", [\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName()
                                                            + "\", \"H\", \"1\"]";
                                                } else {
                                                    sScript += ", [\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName()
                                                            + "\", \"H\", \"0\"]";
                                                }
                                                // update the URL for the menu item
                                                sScript += ", [\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"U\", \""
                                                        + menu.getTargetUrl(getWebComponent(), bCheckItem, false, getFeatures()) + "\"]";
                                            } else {
                                                sScript = "[\"" + actionMap.getMenuBlock() + "\", \"" + actionMap.getShortcutName() + "\", \"E\", \"0\"]";
                                            }
                                        }
                                    }
                                }
                            }

                            // if there is a menu change
                            if (sScript != null && sScript.length() > 0) {
                                StringBuilder sbScript = new StringBuilder();

                                sbScript.append("var aUpdateMenu=[");
                                sbScript.append(sScript);
                                sbScript.append("];\nparent.fixMenus(aUpdateMenu);");
                                ClientSideHelper.addInlineScript(output, getAppContext(), sbScript);
                            }
                        }

                    }

                }
            }
        }
        // The result reflects only whether a mapping matched, not whether a script was produced.
        return bFound;
    }

    /**
     * Returns this element's component unless the shortcut names a base bean. A named bean is
     * searched from the root, and if it is not found, a warning is logged and the default
     * component is used. getWebComponent must be non-null whenever a base bean name is set.
     */
    private WebComponent getBaseBean(Shortcut curMenu) {
        WebComponent curWebConnection = getWebComponent();
        if (curMenu.getBaseBean() != null && curMenu.getBaseBean().length() > 0) {
            curWebConnection = curWebConnection.getRoot().searchChild(curMenu.getBaseBean());
            if( null == curWebConnection ){
                // base bean not found: log it and fall back to the default WebComponent
               Log.logger.logp(Level.WARNING,CLASS_NAME,"getBaseBean","Couldn't find base bean ("+curMenu.getBaseBean()+") for menu '"+curMenu.getName()+"'. Using default WebComponent." );
               curWebConnection = getWebComponent();
            }
        }
        return curWebConnection;
    }

    /**
     * Same lookup as showMenuHeader, but it uses the enable feature id and does not check
     * children. A null or empty id means the header is enabled.
     */
    private boolean isMenuHeaderEnabled(ShortcutList menu) {
        boolean showMenu = true;

        boolean featureAvailable = true;
        String enableFeatureId = menu.getEnableFeatureId();
        String basebean = menu.getBaseBean();

        if (enableFeatureId != null && enableFeatureId.length() > 0) {
            if (basebean != null && basebean.length() > 0) {
                WebComponent comp = getWebComponent().getRoot().searchChild(basebean);
                if (comp != null) {
                    featureAvailable = comp.isFeatureAvailable(enableFeatureId);
                } else {
                    featureAvailable = getWebComponent().isFeatureAvailable(enableFeatureId);
                }
            } else {
                featureAvailable = getWebComponent().isFeatureAvailable(enableFeatureId);
            }
        }

        return featureAvailable && showMenu;
    }

    /**
     * render the main menus and their sub menus
     * 
     * @param output
     * @param set
     * @return false if only inline menu updates were rendered
     */
    private boolean renderMainMenuDHTML(MarkupOutput output, ShortcutListSet set) {
        // For an iframe request whose event is mapped, only the update script is written and false
        // is returned. Otherwise the full menu is written: the Menu.js script, the header table,
        // one block per main menu, and the script variables.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderMainMenuDHTML", new Object[] { output, set });
        boolean bContinue = true;

        // find any menu updates to perform
        if (isIFrameRequest() && renderMenuUpdate(output, set)) {
            bContinue = false;
        }
        if (bContinue) {
            // The client menu script is written before any markup that refers to its handlers.
            HTMLHelper.generateDynamicScript(output, this._appContext, "Menu.js", "menuScript");
            output.append("<div class=\"mstrMainMenus\">");
            output.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 cx=\"\"><TR>");
            // Header ids and ndx use the main menu's index in the set. A hidden menu, or one with
            // nothing to show, gets no cell, but its index is still used, so indexes stay aligned
            // with the block ids from renderSubMenuDHTML.
            for (int i = 0; i < set.size(); i++) {
                String strIndex = String.valueOf(i);
                ShortcutList mainMenu = (ShortcutList) set.get(i);
                if (!isHidden(mainMenu)) {
                    // check if this menu item is available and can show a submenu. If no sub items then the header is not shown
                    if (showMenuHeader(mainMenu)) {
                        // A menu can be shown but disabled. It then uses the disabled CSS class
                        // and gets no mouse handlers.
                        boolean headerEnabled = isMenuHeaderEnabled(mainMenu);

                        // show mainMenu
                        output.append("<TD CLASS=\"");
                        if (headerEnabled) {
                            output.append(_menuHeaderCss);
                        } else {
                            output.append(_menuHeaderDisabledCss);
                        }
                        output.append("\" ID=\"menuHeader");
                        output.append(strIndex);
                        output.append("\"");
                        // With the click-menu feature, a menu opens on click. Without it, hovering
                        // both highlights and opens the menu.
                        if (headerEnabled) {
                            // as long as the main menu is enabled, allow for clicking events
                            if (getWebComponent().isFeatureAvailable("click-menu")) {
                                output.append(" onclick=\"onCl(this);\" onmouseover=\"onMv(this);\" onmouseout=\"onMo(this);\" ");
                            } else {
                                output.append(" onmouseover=\"onMv(this);onCl(this);\" onmouseout=\"onMo(this);\" ");
                            }
                        }
                        // Disabled headers are marked E="0" for the client script.
                        if (!headerEnabled) {
                            output.append(" E=\"0\"");
                        }
                        output.append(" ndx=\"");
                        output.append(strIndex);
                        output.append("\" NOWRAP>");
                        output.append(mainMenu.getString(getMessages()));
                        output.append("</TD>");
                    }
                }

            }
            // Nested block numbers start after the top-level ones. For example, with 4 main menus
            // the top-level blocks are mb0 to mb3 and the first nested parent gets C=4.
            this.menuCount = set.size();
            output.append("</TR></TABLE></div>");
            output.append("<div class=\"mstrMenus\"  cx=\"\">");
            // Every main menu gets a block, including hidden ones and ones without a header.
            // Hidden menus are keyed by name instead of index.
            for (int i = 0; i < set.size(); i++) {
                ShortcutList mainMenu = (ShortcutList) set.get(i);
                renderSubMenuDHTML(output, mainMenu, i);
            }
            output.append("</div>");
            // iSubMenus receives menuCount after all blocks are written, which is the next unused
            // block number. bClickStyle repeats the click-menu check.
            StringBuilder script = new StringBuilder();
            script.append("\nvar iMainMenus = ");
            script.append(set.size());
            script.append(";\nvar mstrMenuDisabledClass = \"");
            script.append(_menuHeaderDisabledCss);
            script.append("\";\nvar mstrMenuEnabledClass = \"");
            script.append(_menuHeaderCss);
            script.append("\";\n");
            script.append("var iSubMenus = ");
            script.append(menuCount);
            script.append(";\nvar sImgFolder = '");
            script.append(getAppContext().getResourcesFolder("Image"));
            script.append("';\nvar bClickStyle = ");
            script.append(getWebComponent().isFeatureAvailable("click-menu"));
            script.append(";\nbCompleted=false;\n");
            ClientSideHelper.addInlineScript(output, this._appContext, script);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderMainMenuDHTML");

        // if we encountered inline menu commands, we don't need to render the menu
        return bContinue;
    }

    /**
     * True only when the "hidden" string attribute equals "true" according to StringUtils.isEqual.
     * A missing attribute means not hidden.
     */
    private boolean isHidden(ShortcutList sList) {

        return StringUtils.isEqual("true", sList.getStrAttribute("hidden"));
    }

    /**
     * render the submenu of the provided menuItem.
     * 
     * @param output
     * @param menuItem
     * @param level index used for the menu block id
     */
    private void renderSubMenuDHTML(MarkupOutput output, ShortcutList menuItem, int level) {
        // Writes one hidden DIV with a table row per visible non-separator item. Nested submenus
        // are pushed on stacks and written after this DIV closes, so all blocks are siblings
        // rather than nested. Parents are numbered in item order, and menuStack keeps each number
        // paired with its submenu so the child DIV id matches the C attribute.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSubMenuDHTML", new Object[] { output, menuItem, String.valueOf(level) });

        Stack stack = new Stack();
        Stack menuStack = new Stack();
        String sep = "";

        // The block id is "mb" plus the level number, or plus the menu name when the menu is
        // hidden. For example, level 2 gives mb2, and a hidden menu named x gives mbx.
        String strLayerValue = "mb" + (isHidden(menuItem) ? menuItem.getName() : level) + "";
        output.append("<DIV ID=\"");
        output.append(strLayerValue);
        output.append("\" onmouseover=\"OverLayer();\" onmouseout=\"OutLayer();\" CLASS=\"menu-hidden\" C=\"\">");
        output.append("<TABLE ID=mnB NAME=mnB CELLPADDING=0 CELLSPACING=0 BORDER=0 >");

        // a visible item was rendered since the last separator
        boolean itemAdded = false;
        // a separator is pending before the next visible item
        boolean addDivider = false;

        // iterate through each submenu item (ie, File|New|...)
        for (int i = 0; i < menuItem.size(); i++) {
            // Row ids use i, the index in the full list including skipped items. For example, the
            // sixth item in block mb2 gets row id mb2o5.
            Shortcut subMenuItem = (Shortcut) menuItem.get(i);

            WebComponent subRoot = getBaseBean(subMenuItem);
            boolean featureEnabled = true;

            String strOValue = "";

            boolean enabled = true;
            boolean selected = false;
            boolean sCompleted = true;

            strOValue = String.valueOf(i);
            // item hidden?
            if ((getFeatures() != null && (!subMenuItem.isShortcutAvailable(getFeatures(), subRoot)))) {
                featureEnabled = false;
            }
            // Dynamic-submenu attributes (DYN, DYN_ALL, and optionally SCP and CMD) are added only
            // when a dynamic submenu name is set.
            boolean bDynamicMenu = (subMenuItem.getDynamicSubMenu() != null && subMenuItem.getDynamicSubMenu().length() > 0);

            // only show main menu if sub item is visible
            if (featureEnabled && subMenuItem.hasSubItems()) {
                // A parent with no visible descendant is hidden like an unavailable item, but it
                // still consumes a block number in the else branch below.
                featureEnabled = isSubMenuAvailable(subMenuItem.getSubtemList());
            }

            // As in the HTML path, checked and active are evaluated only for enabled items.
            if (featureEnabled) {
                // item disables?
                if (getFeatures() != null && (!subMenuItem.isShortcutEnabled(getFeatures(), subRoot))) {
                    enabled = false;
                }

                // item selected?
                if ((enabled == true) && (getFeatures() != null && subMenuItem.isShortcutChecked(getFeatures(), subRoot))) {
                    selected = true;
                }

                // item completed?
                if ((enabled == true) && (getFeatures() != null && !subMenuItem.isShortcutActive(getFeatures(), subRoot))) {
                    sCompleted = false;
                }
            }

            if (featureEnabled) // DHTML menu script and td
            {
                // if separator, set the flag to add a divider line.
                if (subMenuItem.getDescriptor().equals("-")) {
                    // A separator sets a pending divider only if an item was written since the
                    // last one. Leading and repeated separators collapse, and a trailing separator
                    // writes nothing.
                    if (itemAdded) {
                        addDivider = true;
                        itemAdded = false;
                    }
                } else {
                    // add construction
                    output.append("<TR ID=\"");
                    // Attribute values from here on are written mostly unquoted, except where
                    // quotes are appended explicitly.
                    output.append(strLayerValue);
                    output.append("o");
                    output.append(strOValue);
                    output.append("\" ");

                    if (bDynamicMenu) {
                        output.append("DYN=\"" + subMenuItem.getDynamicSubMenu() + "\" ");
                        output.append("DYN_ALL=\"" + subMenuItem.getDynamicAllSubMenu() + "\" ");
                        if (StringUtils.isNotEmpty(subMenuItem.getScope())) {
                            output.append("SCP=\"" + subMenuItem.getScope() + "\" ");
                        }
                        if (StringUtils.isNotEmpty(subMenuItem.getStrAttribute("cmd"))) {
                            output.append("CMD=\"" + subMenuItem.getAttribute("cmd").getValue().toString() + "\" ");
                        }
                    }

                    // B names the owning block. SB=1 plus C marks a parent and gives its child
                    // block number, and SB=0 marks a leaf.
                    output.append("B=");
                    output.append(strLayerValue);
                    output.append(" SB=");

                    if (subMenuItem.hasSubItems()) {
                        // Both stacks are pushed together, so each pop returns a submenu along
                        // with the number it was given here.
                        stack.push(subMenuItem);

                        // menuStack is used so that the correct menu id is used after the stack is popped
                        menuStack.push(this.menuCount);

                        output.append("1 C=");
                        output.append(String.valueOf(menuCount));
                        output.append(" ");
                        // Incremented right away so the next parent, at this level or in a deeper
                        // call, gets a new number.
                        this.menuCount++;
                    } else {
                        output.append("0 ");

                    }
                    output.append("ONMOUSEOVER=\"OMS(this);\" ");
                    output.append("ONMOUSEOUT=\"OOS(this);\" ");

                    // add click handler
                    output.append("ONCLICK=\"OCS(this);\" ");

                    // A base bone adds a BB attribute and a prefix that addScript applies to the
                    // JS, DS, DC and DE scripts of this row.
                    String sBB = "";
                    if (StringUtils.isNotEmpty(subMenuItem.getBaseBone())) {
                        output.append("BB=\"");
                        output.append(subMenuItem.getBaseBone());
                        output.append("\" ");
                        sBB = "ralrerix.bone('" + subMenuItem.getBaseBone() + "').";
                    }
                    // Only leaves carry a target. T is the resolved target name when allowed, 1
                    // for an iframe item when iframes are enabled, and 0 otherwise, with the URL
                    // in U. T is 2, with no U, when there is no URL because the item is inactive
                    // or no component is present.
                    if (!subMenuItem.hasSubItems()) {
                        // no link for inactive menu items
                        String event = "";
                        if (null != getWebComponent() && sCompleted) {
                            // and a name and the event url
                            event = this.getEventManager().fixUrl(subMenuItem.getTargetUrl(getWebComponent(), selected, false, getFeatures()));
                        }
                        output.append("T=\"");
                        if (event.length() > 0) {
                            // The target is refused only when a feature target is set and that
                            // feature is not available on the component.
                            boolean bAllowTarget = ((subMenuItem.getFeatureTarget() != null && subMenuItem.getFeatureTarget().length() != 0
                                    && !getWebComponent().isFeatureAvailable(subMenuItem.getFeatureTarget())) ? false : true);
                            String sTarget = subMenuItem.resolveTarget(getWebComponent());
                            if (StringUtils.isNotEmpty(sTarget) && bAllowTarget) {
                                output.append(sTarget);
                            } else if (subMenuItem.isIframe() && isIFrameEnabled()) {
                                output.append("1");
                            } else {
                                output.append("0");
                            }

                            // add in the URL
                            output.append("\" U=\"");
                            output.append(event);
                        } else {
                            output.append("2");
                        }
                        output.append("\" ");
                        // A leaf's onclick script is written as JS, prefixed through addScript.
                        if (StringUtils.isNotEmpty(subMenuItem.getOnclick())) {
                            addScript(output, "JS", subMenuItem.getOnclick(), sBB);
                        }
                    }
                    // The DS, DC and DE scripts are written for parents and leaves alike.
                    if (StringUtils.isNotEmpty(subMenuItem.getDhtmlShow())) {
                        addScript(output, "DS", subMenuItem.getDhtmlShow(), sBB);
                    }
                    if (StringUtils.isNotEmpty(subMenuItem.getDhtmlChecked())) {
                        addScript(output, "DC", subMenuItem.getDhtmlChecked(), sBB);
                    }
                    if (StringUtils.isNotEmpty(subMenuItem.getDhtmlEnabled())) {
                        addScript(output, "DE", subMenuItem.getDhtmlEnabled(), sBB);
                    }
                    // A=1 is written when the item does not use window.open, and P=0 when it does
                    // not append state.
                    if (!subMenuItem.useWindowOpen()) {
                        output.append("A=1 ");
                    }
                    if (!subMenuItem.appendState()) {
                        output.append("P=0 ");
                    }
                    // enabled flag
                    output.append("E=");
                    if (enabled) {
                        output.append("1 ");
                    } else {
                        output.append("0 ");
                    }
                    // AS=1 tells the client to draw the pending separator above this row.
                    if (addDivider) {
                        output.append("AS=1 ");
                    }
                    // H carries the checked state computed above, and it is always 0 for disabled
                    // items.
                    if (selected) {
                        output.append("H=1 ");
                    } else {
                        output.append("H=0 ");
                    }
                    // An optional per-item class attribute is copied onto the row.
                    String sclass = subMenuItem.getStrAttribute("class");
                    if (StringUtils.isNotEmpty(sclass)) {
                        output.append("class=\"");
                        output.append(sclass);
                        output.append("\" ");
                    }

                    output.append(">");

                    // image
                    output.append("<TD ID=mnI NAME=mnI>");

                    // Each row has five cells: an empty image cell, a blank cell, the text, the
                    // key shortcut and an end cell. The cell ids repeat on every row.
                    output.append("</TD>");
                    // mnBlank marks the beginning text of a shortcut.
                    output.append("<TD ID=blank NAME=blank ></TD>");
                    output.append("<TD ID=mnT NAME=mnT>");
                    output.append(subMenuItem.getString(getMessages()));
                    output.append("</TD>");

                    output.append("<TD ID=mnS NAME=mnS>");
                    output.append("&nbsp;&nbsp;&nbsp;");
                    output.append(subMenuItem.getKeyShortcutString(getMessages()));
                    output.append("</TD>");

                    output.append("<TD ID=mnE NAME=mnE></TD>");

                    output.append("</TR>");
                    // The pending divider is consumed by this row, and itemAdded lets the next
                    // separator count.
                    if (addDivider) {
                        addDivider = false;
                    }
                    itemAdded = true;
                }

            } else {
                // A parent that is not shown still advances menuCount, so its number is skipped
                // and no block is written for it.
                if (subMenuItem.hasSubItems())
                    this.menuCount++;
            }
        }// end of the loop

        // The block's table and DIV are closed before any nested blocks are written.
        output.append("</TABLE>\n");
        output.append("</DIV>\n");

        // process the pushed submenus that are in the stack. Do a pop, and then call the renderSubMenuDHTML medthod.
        for (; !stack.empty();) {
            // Popping is last-in first-out. If parents A and B received C=5 and C=6, block mb6 is
            // written before mb5. Each number is passed as level, so the child DIV id matches its
            // parent's C.
            int menuValue = ((Integer) menuStack.pop()).intValue();
            // Deeper parents found during these calls continue numbering from the current
            // menuCount.
            renderSubMenuDHTML(output, ((Shortcut) stack.pop()).getSubtemList(), menuValue);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSubMenuDHTML");
    }

    /**
     * Helper method to output HTML for events with a prefix
     */
    private void addScript(MarkupOutput output, String attr, String value, String sPrefix) {
        // Writes attr="value" followed by a space, so the attribute joins the row's other
        // attributes.
        output.append(attr);
        output.append("=\"");
        // prefix the script unless it is an expression or already qualified
        if (!value.startsWith("(") && !value.startsWith("!") && !value.startsWith("ralrerix")) {
            // For example, the value save() with base bone b1 gives ralrerix.bone('b1').save(). An
            // empty prefix leaves the value unchanged.
            output.append(sPrefix);
        }
        output.append(value);
        output.append("\" ");

    }
}
