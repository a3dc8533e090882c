package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.AbstractReportGridDisplayCell;
import com.ralrerix.web.app.transforms.DrillPathsComparator;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellMetricValue;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.ViewBeanTransformHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.transform.Transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A ReportCellDrill object is able to provide Right Mouse Click Context Menu options for drill options of a Grid Cell.
 */
public class ReportCellDrill extends AbstractReportCellComposedContextMenuItemBuilder {

  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellDrill";

  /**
   * Constructor
   * 
   * @param keyShortcut
   */
  public ReportCellDrill(Shortcut keyShortcut) {
    super(keyShortcut);
  }

  /**
   * Create the Drill item
   * 
   * @param context
   * @return
   */
  public ContextMenuItem createItem(TransformContext context) {
    ContextMenuItem item = super.createItem(context);
    if (item != null) {
      item.setImageType(7);
      setOndemandMenuItemProperties(item, context);
    }
    return item;
  }

  protected boolean itemHasSubMenus(ContextMenuItem item, TransformContext context) {
    boolean itemHasSubMenus = super.itemHasSubMenus(item, context);
    if (itemHasSubMenus){
      return itemHasSubMenus;
    }
    // A sub menu is reported even when the composed builder has none, as long as the cell's drill
    // map holds at least one path.
    return getDrillContextMenuBuilder(context).hasDrillPaths();
  }

  protected void setOndemandMenuItemProperties(ContextMenuItem item, TransformContext context) {
    // When on-demand drilling is disabled by the default preference, the item keeps no on-demand
    // model or view IDs and its sub menu is built eagerly.
    if (AbstractDrillContextMenuBuilder.isOndemandDrillingDisabled()) {
      return;
    }

    AbstractDrillContextMenuBuilder builder = getDrillContextMenuBuilder(context);
    if (builder.isAdvancedDrillMenuAvailable()) {
      setOndemandProperties(item, builder);
    }

  }

  protected static void setOndemandProperties(ContextMenuItem item, AbstractDrillContextMenuBuilder builder) {

    // The preference is compared with 2; only that display mode routes the item through the
    // on-demand model, so the sub menu is fetched later rather than built with the page.
    if (builder.getIntValue("advancedDrillingContextMenuDisplay", 0) == Integer.parseInt("2")) {
      item.setContextMenuModelID("dcmmID");
      item.setSubMenuName(builder.getSubMenuName());
      item.setContextMenuProcessingViewID("cmmViewID");
    }
  }

  /**
   * Generate the Drill sub menu
   * 
   * @param context
   * 
   * @return
   */
  public ContextMenu generateSubMenu(TransformContext context) {

    ComposedContextMenuBuilder composedContextMenuBuilder = null;
    composedContextMenuBuilder = getComposedContextMenuBuilder(context);
    composedContextMenuBuilder.setIframeEnabled(isIframeEnabled(context));
    ContextMenu menu = composedContextMenuBuilder.generateSubMenu();
    // Only title cells get the extra options; the base implementation of addExtraSubMenuOptions
    // adds nothing.
    if (shuoldAddExtraSubMenuOptions(context)) {
      addExtraSubMenuOptions(menu);
    }
    return menu;
  }

  protected boolean shuoldAddExtraSubMenuOptions(TransformContext context) {
    return getCell(context) instanceof ReportGridCellTitle;
  }
  
  /**
   * Add extra options if required- this is implemented by sub classes
   * 
   * @param subMenu
   */
  public void addExtraSubMenuOptions(ContextMenu subMenu) {

  }

  /**
   * The cell type checks here must stay in the same order as in getComposedContextMenuBuilder, so
   * the key always matches the builder that is created.
   */
  private String getSubMenuKey(TransformContext context) {
    if (getCell(context) instanceof ReportGridCellHeader) {
      return HeaderDrillContextMenuBuilder.getItemKeyOf((ReportGridDisplayCell.Context) context);
    } else if (getCell(context) instanceof ReportGridCellTitle) {
      return TitleDrillContextMenuBuilder.getItemKeyOf((ReportGridDisplayCell.Context) context);
    } else if (getCell(context) instanceof ReportGridCellMetricValue) {
      return RowValueDrillContextMenuBuilder.getItemKeyOf((ReportGridDisplayCell.Context) context);
    } else {
      return InvalidDrillContextMenuBuilder.getItemKeyOf((ReportGridDisplayCell.Context) context);
    }
  }

  /*
   * get a String which uniquely identifies this context menu, for registration @see com.ralrerix.web.app.transforms.contextmenus.AbstractReportCellComposedContextMenuItemBuilder#getItemKey(com.ralrerix.web.app.transforms.TransformContext)
   */
  public String getItemKey(TransformContext context) {
    // include the ID of the report grid transform so that it won't conflict with that of another report grid preset
    Transform transform = getTransform(context);
    // The key joins definition name, transform ID and cell key, so two grids on one page with the
    // same title still register distinct menus.
    return getDefinition().getName() + transform.getID() + getSubMenuKey(context);
  }

  /*
   * get a ContextMenuBuilder for the drill class
   */
  protected AbstractDrillContextMenuBuilder getDrillContextMenuBuilder(TransformContext context) {
    return (AbstractDrillContextMenuBuilder) getComposedContextMenuBuilder(context);
  }

  /**
   * A new builder is created on every call, so state such as a populated sub menu is not shared
   * between isActionEnabled, itemHasSubMenus and generateSubMenu.
   */
  protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext context) {
    AbstractComposedContextMenuBuilder builder = null;
    if (getCell(context) instanceof ReportGridCellHeader) {
      builder = new HeaderDrillContextMenuBuilder((TransformContext) context);
    } else if (getCell(context) instanceof ReportGridCellTitle) {
      builder = new TitleDrillContextMenuBuilder((TransformContext) context);
    } else if (getCell(context) instanceof ReportGridCellMetricValue) {
      builder = new RowValueDrillContextMenuBuilder((TransformContext) context);
    } else {
      // Cells that are not header, title or metric value get a builder that is never valid, which
      // keeps the drill action off.
      builder = new InvalidDrillContextMenuBuilder((ReportGridDisplayCell.Context) context);
    }
    return builder;
  }

  /**
   * Do we include drill options at all for this Grid cell?
   * 
   * @param context
   * @return
   */
  protected boolean isActionEnabled(TransformContext context) {
    // The feature check runs first; the builder, which may populate a test menu, is only consulted
    // when the cell can drill.
    return isFeatureAvailable(context, "drill-right-mouse-click")
        && (((ReportGridDisplayCell.Context) context).getDisplayCell().canDrill() && getComposedContextMenuBuilder(context).isValid());
  }

  /**
   * Interface for Drilling Right Mouse Context menu builder
   * 
   * 
   */
  protected static interface DrillContextMenuBuilder extends ComposedContextMenuBuilder {
  }

  /**
   * Invalid drill context menu builder.
   * 
   * 
   */
  protected static class InvalidDrillContextMenuBuilder extends InvalidComposedContextMenuBuilder implements
      DrillContextMenuBuilder {

    public InvalidDrillContextMenuBuilder(ReportGridDisplayCell.Context context) {
      super(context);
    }

    public static String getItemKeyOf(ReportGridDisplayCell.Context context) {
      return "InvalidDrillContextMenu"; //$NON-NLS-1$
    }

  }

  /**
   * Abstract Drill context menu builder
   * 
   * 
   */
  public static abstract class AbstractDrillContextMenuBuilder extends AbstractComposedContextMenuBuilder implements
      DrillContextMenuBuilder, OnDemandContextMenuBuilder {
    /**
     * true once at least one option has been found
     */
    private boolean _areThereOptions = false;

    /**
     * if true, will stop populating the menu as soon as it finds out there are options;
     * if false, will populate the menu with ALL EXISTENT options
     */
    private boolean _testForElements = false;

    ContextMenu _subMenu = null;

    public static final String SYS_DEFAULT_DISABLE_ONDEMAND_DRILLING = "disableOndemandDrilling";

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellDrill$AbstractDrillContextMenuBuilder";

    /**
     * Constructor
     * 
     * @param context
     */
    public AbstractDrillContextMenuBuilder(TransformContext context) {
      super(context);
    }

    /*
     * Internal method implementation. Populates the menu if it is accessed - either to check validity or generate
     * @see com.ralrerix.web.app.transforms.contextmenus.AbstractComposedContextMenuBuilder#internalPopulate()
     */
    protected void internalPopulate() {
      // In test mode population always runs, because it only sets the options flag; a real build
      // runs once, skipped when the sub menu already has items.
      if (isTestForElements()) {
        drillInternalPopulate();
      } else {
        if (getSubMenu().getMenuSize() == 0) {
          drillInternalPopulate();
        }
      }
    }

    protected boolean isAdvancedDrillMenuAvailable() {
      return getContext() instanceof ReportGridDisplayCell.Context
          && ((ReportGridDisplayCell.Context) getContext()).getDisplayCell().canDrillAdvanced();
    }

    private void drillInternalPopulate() {

      WebDrillMap drillMap = getWebDrillMap();

      // .. add drill options
      processDrillPathElements(drillMap);

      // A test run stops as soon as one plain drill path is found; advanced options are only
      // probed when none were.
      if (isTestForElements() && areThereOptions()) {
        return;
      }

      if (isAdvancedDrillMenuAvailable()) {
        if (getIntValue("advancedDrillingContextMenuDisplay", 0) == Integer.parseInt("2")) {

          // .. add advanced drill options (more options)
          if (isOndemandDrillingDisabled()) {
            populateMoreOptions(drillMap);
          }

        } else {
          addGenericMoreOptions();
        }

      }

    }

    protected ContextMenuItem addGenericMoreOptions() {
      // In test mode no item is added; the options flag only reflects whether the drill map holds
      // any path.
      if (isTestForElements()) {
        if (hasDrillPaths()) {
          setAreThereOptions(true);
        } else {
          setAreThereOptions(false);
        }
        return null;
      }
      ContextMenuItem item = getSubMenu().addItem(getDescriptor(667), "moreOptions", getMoreOptionsArgs());
      setAreThereOptions(true);
      return item;
    }

    protected boolean areThereOptions() {
      return _areThereOptions;
    }

    /**
     * With a title the arguments read "axisType,position,0", for example "1,2,0"; without one the
     * string is empty.
     */
    protected String getMoreOptionsArgs() {
      StringBuilder builder = new StringBuilder();
      if (getWebTitle() != null) {
        builder.append(String.valueOf(getWebTitle().getAxisType()));
        builder.append(",");
        builder.append(String.valueOf(getWebTitle().getPosition()));
        builder.append(",");
        builder.append("0");
      }
      return builder.toString();
    }

    /**
     * @param _areThereOptions the _areThereOptions to set
     */
    protected void setAreThereOptions(boolean _areThereOptions) {
      this._areThereOptions = _areThereOptions;
    }

    /**
     * @return the _testForElements
     */
    protected boolean isTestForElements() {
      return _testForElements;
    }

    /**
     * @param _testForElements the _testForElements to set
     */
    private void setTestForElements(boolean _testForElements) {
      this._testForElements = _testForElements;
    }

    /**
     * The test flag must be reset afterwards, or later population would keep adding no items.
     */
    private void partialInternalPopulate() {
      setTestForElements(true);
      internalPopulate();
      setTestForElements(false);
    }

    /**
     * An already filled sub menu counts as having options; otherwise a test population is run only
     * when the cell can drill and showDrillRMC is on.
     */
    private boolean shouldPopulateDrillPaths() {
      // have options- TRUE
      if (getSubMenu().getMenuSize() > 0) {
        return true;
      } else {
        // is required to come up with showDrillRMC- populate
        if (canDrill() && isTrue("showDrillRMC")) {
          partialInternalPopulate();
          return areThereOptions();
        } else {
          return false;
        }
      }
    }

    /**
     * @return true if this builder's data is valid.
     */
    public boolean isValid() {
      // No drill paths means no menu, whatever the other checks say.
      boolean hasDrillPaths = hasDrillPaths();

      if (!hasDrillPaths) {
        return false;
      }

      boolean shouldPopulateDrillPaths = shouldPopulateDrillPaths();

      // A metric cell with options still needs metric drilling enabled by the preferences.
      if (isCellMetric() && shouldPopulateDrillPaths) {
        // show RMC on metric
        if (!isMetricDrillingEnabled()) {
          return false;
        }
      } else {
        // With paths but no plain options, the menu is still valid if the advanced menu can offer
        // them.
        if (!shouldPopulateDrillPaths && hasDrillPaths) {
          return isAdvancedDrillMenuAvailable();
        }
      }

      return shouldPopulateDrillPaths;

    }

    protected boolean isMetricDrillingEnabled() {
      return isTrue("showDrillRMCMetric")
          && !isTrue("showDrillDownOnly");
    }

    /**
     * Can the user drill on this data?
     * 
     * @return
     */
    public boolean canDrill() {
      // Outside a grid cell context drilling is assumed to be allowed.
      if (getContext() instanceof ReportGridDisplayCell.Context) {
        return ((ReportGridDisplayCell.Context) getContext()).getDisplayCell().canDrill();
      } else {
        return true;
      }
    }

    /**
     * @param drillPath
     * @param menuToAddTo - where to add the drill path.
     * @return
     */
    protected ContextMenuItem addDrillMenuItem(WebDrillPath drillPath, ContextMenu menuToAddTo, boolean drillWithin) {
      ContextMenuItem item = null;
      // In test mode nothing is added and null is returned, but the options flag is still set.
      if (!isTestForElements()) {
        item = menuToAddTo.addItem(drillPath.getName(), getJavaScriptFunction(), getDrillParameters(drillPath,
            drillWithin));
        item.setIsIFrameEnabled(isIframeEnabled());
        setImageType(drillPath, item);
        item.setDrillKey(drillPath.getKey());
        item.setDrillWithin("1".equals(getDrillWithin(drillPath, drillWithin)));
        item.setDrillDisplayMode(getDisplayMode(drillPath));
        item.setDrillType(drillPath.getDrillType());
      }
      setAreThereOptions(true);
      return item;
    }

    /**
     * change the menu item image according to the drill type
     * 
     * @param drillPath
     * @param item
     */
    protected void setImageType(WebDrillPath drillPath, ContextMenuItem item) {
      // With showDrillDownOnly on, only type 2 paths get an icon; other types keep the default
      // image.
      if (drillPath.getDrillType() == 2
          || (drillPath.getDrillType() != 2 && !isTrue("showDrillDownOnly"))) {

        if (drillPath.getDrillType() == 2
            || drillPath.getDrillType() == 6) {
          item.setImageType(5);
        } else if (drillPath.getDrillType() == 1) {
          item.setImageType(4);
        } else if (drillPath.getDrillType() == 4) {
          item.setImageType(6);
        }
      }
    }

    /**
     * Return the JavaScript function to call
     * 
     * @return
     */
    protected String getJavaScriptFunction() {
      return isRW() ? "rwDCM"
          : "DCM";
    }

    protected ContextMenuItem addDrillMenuItem(WebDrillPath drillPath) {
      return addDrillMenuItem(drillPath, getSubMenu(), false);
    }

    /**
     * Get the SubMenu for My context menu.
     * 
     * @return
     */
    protected ContextMenu getSubMenu() {
      // The sub menu is created once and cached; later calls return the same menu.
      if (_subMenu == null) {
        WebTitle webTitle = getWebTitle();
        try {
          // non-metric titles with a target get a dynamic menu, anything else a plain one
          if (webTitle != null && webTitle.getType() != 3 && webTitle.getTarget() != null) {
            _subMenu = getContext().getContextMenuManager().getDynamicMenu(getSubMenuName());
          } else {
            _subMenu = getContext().getContextMenuManager().getMenu();
          }
        } catch (WebObjectsException e) {
          _subMenu = getContext().getContextMenuManager().getMenu();
        }
      }
      return _subMenu;
    }

    /**
     * Function used for generating hash drill menu names.
     * 
     * @param webTitle target web title.
     * @return drill web title name
     */
    public static String getGridDrillDynamicMenuName(WebTitle webTitle) {
      // Gives "drill" plus the target ID, or an empty string when the title or its target is
      // missing or the lookup fails.
      String webTitleID = "";
      try {
        webTitleID = (webTitle != null && webTitle.getTarget() != null ? "drill" + webTitle.getTarget().getID()//$NON-NLS-1$
            : "");//$NON-NLS-1$
      } catch (WebObjectsException e) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGridDrillDynamicMenuName",//$NON-NLS-1$
            "EXCEPTION", e);
      }
      return webTitleID;
    }

    /**
     * Add a drillPath or drillPaths to this menu
     * 
     * @param drillPath
     */
    protected void addDrillPathToMenu(WebDrillPath drillPath) {
      addDrillMenuItem(drillPath);
    }

    /**
     * @param drillPath
     * @param drillWithin
     * @return
     */
    protected String getDrillParameters(WebDrillPath drillPath, boolean drillWithin) {

      // On any failure the error is logged and the parameters built so far are returned, possibly
      // an empty string.
      StringBuilder sb = new StringBuilder();
      try {

        String drillKey = "";

        // parse drill path key
        if (!isDrillPathsInOldFormat()) {
          drillKey = drillPath.getKey();
        } else {
          // if drill paths in old format, generate key here
          drillKey = AbstractReportGridDisplayCell.getDrillpathKeyInOldFormat(drillPath, this.getWebTitle());
        }

        if (isRW()) {
          String drillWithinParam = getDrillWithin(drillPath, drillWithin);
          // Document grids send three quoted values: 'key','mode','within'; plain reports send
          // only 'key','mode'.
          sb.append("'").append(drillKey).append("','").append(getDisplayMode(drillPath)).append("','").append(
              drillWithinParam).append("'");
        } else {
          // 'path,type'
          sb.append("'").append(drillKey).append("','").append(getDisplayMode(drillPath)).append("'");
        }
      } catch (Exception e) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDrillParameters", "EXCEPTION", e); //$NON-NLS-1$
      }

      return sb.toString();

    }

    boolean isDrillPathsInOldFormat() {
      return ViewBeanTransformHelper.isDrillPathsInOldFormat((ViewBean) getContext().getWebComponent());
    }

    /**
     * Gets the display mode to use for the drill path.
     * 
     * @param webDrillPath Drill path to be used to retrieve the display mode associated with it, retrieving the display mode of the view being executed if display mode is -1.
     * @return the display mode format to use for executed paths.
     */
    protected int getDisplayMode(WebDrillPath webDrillPath) {
      // A path display mode of -1 means use the view mode of the running view bean; -1 is returned
      // when there is none.
      if (webDrillPath != null && webDrillPath.getDisplayMode() != -1) {
        return webDrillPath.getDisplayMode();
      }
      if (getContext() != null && getContext().getWebComponent() instanceof ViewBean) {
        // .. map the ReportViewMode to the Web Execution mode
        return getDisplayMode(((ViewBean) getContext().getWebComponent()).getViewMode());
      }
      return -1;
    }

    /**
     * Convert the ReportViewMode value directly to a display mode value.
     * 
     * @param formatType ReportViewMode to map
     * @return the display mode format to use
     */
    private int getDisplayMode(int formatType) {
      int displayMode;
      // View mode 3 maps to display mode 7; 1 and 2 map to themselves; any other value logs a
      // warning and falls back to 1.
      switch (formatType) {
        case 1:
          displayMode = 1;
          break;
        case 2:
          displayMode = 2;
          break;
        case 3:
          displayMode = 7;
          break;
        default:
          // .. default to HTML
          Log.logger.logp(Level.WARNING, CLASS_NAME, "getDisplayMode",
              "the ReportViewMode is not valid so we use the default value");
          displayMode = 1;
      }
      return displayMode;
    }

    /**
     * Get whether the drillpath should "drill within" a report or not
     * 
     * @param drillPath
     * @param drillWithin
     * @return "1" if should drill within, "0" (or blank) if should not
     */

    protected String getDrillWithin(WebDrillPath drillPath, boolean drillWithin) {
      String drillWithinParam = "0";

      // drillWithinBehavior defaults to "1", which uses the path's own drill-within flag; "3"
      // never drills within.
      if ("1".equals(this.getStringValue("drillWithinBehavior", "1"))) {
        // in default drillwithin behavior, find out if the drillpath is drillWithin or not

        drillWithinParam = drillPath.isDrillWithin() ? "1" : "0";
      } else if ("3".equals(this.getStringValue("drillWithinBehavior", "1"))) {
        // drill anywhere
        drillWithinParam = "0";

      } else if ("2".equals(this.getStringValue("drillWithinBehavior", "1"))) {

        // in opposite drillwithin behavior, opposite of default action is performed. if drillpath is drillWithin, in
        // JS, the drillByField will be popuated, if drillpath is drillAnywhere, drillByField will not be specified. 

        if (drillPath.isDrillWithin()) {
          // Behavior "2" inverts the caller's flag for drill-within paths: false gives "1", true
          // gives "0".
          drillWithinParam = drillWithin ? "0" : "1";
        } else {
          drillWithinParam = "0";
        }
      }

      return drillWithinParam;
    }

    protected abstract WebDrillMap getWebDrillMap();

    /**
     * @return the title of the unit the menu drills from, or null when there is none
     */
    protected abstract WebTitle getWebTitle();

    /**
     * @param webDrillMap
     */
    protected void sortWebDrillMap(WebDrillMap webDrillMap) {
      // Sorting is skipped in test mode, since only the presence of a path matters there.
      if (!isTestForElements()) {
        if (isTrue("groupContextMenuDrillPathsByType") || isTrue("sortSetNamesAndDrillPaths")) {
          // sort the list of DrillPaths set names and/or Types
          webDrillMap.sort(new DrillPathsComparator(isTrue("groupContextMenuDrillPathsByType"),
              isTrue("sortSetNamesAndDrillPaths")));
        }
      }
    }

    /**
     * Only unique paths are listed; a null drill map adds nothing and leaves the options flag as
     * it was.
     */
    protected void processDrillPathElements(WebDrillMap drillMap) {
      if (drillMap != null) {

        // .. get the unique paths
        WebDrillMap theMap = drillMap.getUniqueDrillPaths();

        sortWebDrillMap(theMap);

        for (Enumeration e = theMap.elements(); e.hasMoreElements();) {
          WebDrillPath drillPath = (WebDrillPath) e.nextElement();
          if (shouldIncludeDrillPath(drillPath)) {
            if (isTestForElements()) {
              setAreThereOptions(true);
              return;
            }
            addDrillPathToMenu(drillPath);
          }
        }
      }

    }

    /**
     * Boolean value indicating whether the drillmap has drill paths defined
     * 
     * @return
     */
    protected boolean hasDrillPaths() {
      // Check if the Axis has a drill map with at least one drill path
      WebDrillMap drillMap = getWebDrillMap();
      if (drillMap != null) {
        return drillMap.hasDrillPaths();
      }
      return false;
    }

    /**
     * Determines whether the drill path should be included in the menu
     * 
     * @param drillPath
     * @return
     */
    protected boolean shouldIncludeDrillPath(WebDrillPath drillPath) {
      // With grid-drill-down-only on, only type 2 paths qualify; otherwise importance 1 or 2, or a
      // drill-within flag, is needed.
      return ((isFeatureAvailable("grid-drill-down-only") && drillPath.getDrillType() != 2) ? false
          : (drillPath.getImportance() == 1
              || drillPath.getImportance() == 2 || drillPath
              .isDrillWithin()));
    }

    /**
     * Is this grid part of an RW document?
     * 
     * @return
     */
    protected boolean isRW() {

      boolean isRWFormat = false;

      // A view bean counts as a document grid only when its parent is an RW bean; a report bean
      // never does.
      WebComponent webComp = getContext().getWebComponent();
      if (webComp instanceof ViewBean) {
        // If a ViewBean, then might be on RW page, check the parent
        isRWFormat = webComp.getParent() instanceof RWBean;
      } else if (webComp instanceof ReportBean) {
        isRWFormat = false;
      }

      return isRWFormat;

    }

    /**
     * Get the Descriptor's value from the GUI for the given key
     * 
     * @param key The Key from Locale Properties
     * @return the value from the Locale Properties (GUI), or "[na]" if there is no application context.
     */
    public String getDescriptor(int key) {
      String value = "[na]"; //$NON-NLS-1$
      AppContext ac = getContext().getAppContext();
      if (ac != null) {
        // The key is prefixed, so 667 reads the message "mstrWeb.667".
        value = ac.getMessages().getString("mstrWeb." + key);//$NON-NLS-1$
      }
      return value;
    }

    /**
     * Group the Drill Paths according to drill path set name.
     * 
     * This is in the drill paths to be able to generate the drill paths in separate more options menus on top level, as
     * opposed to one more options sub-menu.
     * 
     * @param m1 Drill Paths (Elements) to be grouped.
     * @return Map of elements grouped. Each pair will be consituted with the group name (String) as key, and
     *         ArrayList as value (where the drill paths will be).
     */
    private Map<String, ArrayList<WebDrillPath>> groupDrillPaths(WebDrillMap m1) {
      ArrayList<WebDrillPath> arrTemp = null;
      Map<String, ArrayList<WebDrillPath>> groups;
      // we need to group the drillMap in sets if its name in order to generate the more options menu in order
      if (isTrue("sortSetNamesAndDrillPaths")) {
        groups = new TreeMap<String, ArrayList<WebDrillPath>>();
      } else {
        groups = new LinkedHashMap<String, ArrayList<WebDrillPath>>();
      }
      for (Enumeration e1 = m1.elements(); e1.hasMoreElements();) {
        WebDrillPath drillPath = (WebDrillPath) e1.nextElement();
        if (drillPath != null) {
          if(isDrillable(drillPath)){
            String name = drillPath.getSetName();
            if (name != null) {
              name = name.trim();
            }
            // A null or blank set name goes into the group named by descriptor 788.
            if (!((name != null) && (name.length() > 0))) {
              name = getDescriptor(788); //Other
            }
            // A new name first maps to null, and the list is created just below, so every key ends
            // up with a non-null list.
            if (groups.containsKey(name) == false) {
              groups.put(name, null);
            }
            // add value to existing key.
            arrTemp = groups.get(name);
            if (arrTemp == null) {
              arrTemp = new ArrayList<WebDrillPath>();
              groups.put(name, arrTemp);
            }
            arrTemp.add(drillPath);
          }
        }
      }

      return groups;
    }

    /**
     * Return if this drill path is valid or not
     * 
     * Subclasses may override this method to add more validation details for a drill path.
     * @param drillPath
     * @return
     */
    protected boolean isDrillable(WebDrillPath drillPath) {
      return true;
    }

    /**
     * Processes the advanced drill path elements (more options) and adds them to the RWD.
     * 
     * @param arrElements Elements (Drill Paths) to be added to the RWD.
     * @param RWD RWD Menu where the elements will be added.
     * @see #groupDrillPaths(WebDrillMap)
     */
    protected void processAdvancedDrillPathElements(WebDrillMap arrElements, ContextMenu RWD) {
      ArrayList<WebDrillPath> arrTemp = null;
      Map<String, ArrayList<WebDrillPath>> groups = groupDrillPaths(arrElements);
      if (groups != null && groups.size() > 0) {
        ContextMenu newMenu;
        WebDrillPath drillPath;
        // Each set name gets its own menu, added to the target under that name.
        for (Map.Entry<String, ArrayList<WebDrillPath>> me : groups.entrySet()) {
          newMenu = getContext().getContextMenuManager().getMenu();
          arrTemp = me.getValue();
          if (isTrue("groupContextMenuDrillPathsByType") || isTrue("sortSetNamesAndDrillPaths")) {
            // sort the list of DrillPaths set names and/or Types
            Collections.sort(arrTemp, new DrillPathsComparator(isTrue("groupContextMenuDrillPathsByType"),
                isTrue("sortSetNamesAndDrillPaths")));
          }
          for (int i = 0; i < arrTemp.size(); i++) {
            // In test mode the first path found only sets the flag and ends the whole method.
            if (isTestForElements()) {
              setAreThereOptions(true);
              return;
            } 

            drillPath = (WebDrillPath) arrTemp.get(i);
            addDrillMenuItem(drillPath, newMenu, true);
          }
          if (newMenu != null) {
            RWD.addItem(me.getKey(), newMenu);
          }
        }
      }
    }

    protected abstract String getSubMenuName();

    /**
     * is cell is  metric cell
     * @return
     */
    protected boolean isCellMetric() {
      return false;
    }

    /**
     * check if ondemand drilling optimization is disabled
     * @return
     */
    public static boolean isOndemandDrillingDisabled() {
      return HTMLHelper.isDefaultPreferenceValue(SYS_DEFAULT_DISABLE_ONDEMAND_DRILLING, "1");
    }

    public void populateOnDemand() {
      WebDrillMap drillMap = getWebDrillMap();
      // Population runs only for an empty sub menu, so repeated on-demand requests do not
      // duplicate items.
      if (drillMap != null && getSubMenu().getMenuSize() == 0) {
        populateMoreOptions(drillMap);
       
      }
    }

    protected void populateMoreOptions(WebDrillMap drillMap) {
      // .. get the unique paths
      if (isTrue("showUniqueDrillPaths")) {
        // The unique-path filter is applied only when showUniqueDrillPaths is on, unlike
        // processDrillPathElements.
        drillMap = drillMap.getUniqueDrillPaths();
      }
      if (drillMap != null) {

        // If we are showing all SubDrillMaps under one group, the populate all grouped paths
        ContextMenu advancedDrillMenu = isTrue("showDrillPathSetNamesSubMenuAtTopLevel") ? getSubMenu() : getContext()
            .getContextMenuManager().getMenu();

        // .. add the direct elements first
        processAdvancedDrillPathElements(drillMap, advancedDrillMenu);

        // .. some elements will be grouped up and sub-menued
        if (!isTrue("showDrillPathSetNamesSubMenuAtTopLevel")) {
          if (isTestForElements()) {
            if (hasDrillPaths()) {
              setAreThereOptions(true);
            } else {
              setAreThereOptions(false);
            }
            return;
          }
          getSubMenu().addItem(getDescriptor(667), advancedDrillMenu);
        }

      }
    }
  }

  /**
   * Builds the drill context menu for the drillMap associated with a given header.
   * 
   * 
   */
  public static class HeaderDrillContextMenuBuilder extends AbstractDrillContextMenuBuilder {

    private WebHeader webheader;

    /**
     * @param context the Context
     */
    public HeaderDrillContextMenuBuilder(TransformContext context) {
      super(context);
    }

    protected ReportGridCellHeader getDisplayCell() {
      if (getContext() instanceof ReportGridDisplayCell.Context) {
        return (ReportGridCellHeader) ((ReportGridDisplayCell.Context) getContext()).getDisplayCell();
      }
      return null;
    }

    protected WebHeader getWebHeader() {
      // A header set through setWebHeader takes precedence over the one from the display cell.
      if (webheader != null) {
        return webheader;
      }
      return getDisplayCell() != null ? getDisplayCell().getWebHeader() : null;
    }

    /**
     * @param webheader the webheader to set
     */
    protected void setWebHeader(WebHeader webheader) {
      this.webheader = webheader;
    }


    protected boolean shouldIncludeDrillPath(WebDrillPath drillPath) {
      return super.shouldIncludeDrillPath(drillPath) && isDrillable(drillPath);
    }

    /**
     * @param drillPath
     * @return
     */
    protected boolean isDrillable(WebDrillPath drillPath) {
      if (getDisplayCell() == null) {
        return true;
      }
      return getDisplayCell().isMetricDrillable(getWebHeader(), drillPath);
    }

    /**
     * @return true if this builder's data is valid.
     */
    public boolean isValid() {
      if (getDisplayCell() == null) {
        return false;
      }

      // total cells are not valid
      if (ReportTransformHelper.isTotal(getWebHeader())) {
        return false;
      }

      return super.isValid();
    }

    /*
     * get a String which uniquely identifies this context menu, for registration @see com.ralrerix.web.app.transforms.contextmenus.AbstractReportCellComposedContextMenuItemBuilder#getItemKey(com.ralrerix.web.app.transforms.TransformContext)
     */
    public static String getItemKeyOf(ReportGridDisplayCell.Context context) {
      // A metric header appends its mix value to the key, so each metric column gets its own menu
      // name.
      WebTitle webTitle = ((ReportGridCellHeader) context.getDisplayCell()).getWebHeader().getTitle();
      String colMetricNbr = "";
      if (((ReportGridCellHeader) context.getDisplayCell()).isMetric()) {
        colMetricNbr = "" + ((ReportGridCellHeader) context.getDisplayCell()).getWebHeader().getMix();
      }
      return getGridDrillDynamicMenuName(webTitle) + colMetricNbr;
    }

    protected String getSubMenuName() {
      // This is a sanity check for headers
      String name = "";
      if (getContext() instanceof ReportGridDisplayCell.Context) {
        name = getItemKeyOf((ReportGridDisplayCell.Context) getContext());
      }

      return name;
    }

    protected boolean isCellMetric() {
      return getDisplayCell().isMetric();
    }

    protected WebDrillMap getWebDrillMap() {
      // Return the drill map of the webTitle, if any
      if (getWebTitle() != null && getWebTitle().getDrillMap() != null ) {
        return getWebTitle().getDrillMap();
      }

      return null;
    }

    protected WebTitle getWebTitle() {
      if (getWebHeader() != null)
        return getWebHeader().getTitle();
      else
        return null;
    }

  }

  public static class TitleDrillContextMenuBuilder extends AbstractDrillContextMenuBuilder {

    WebTitle title;

    private boolean childMetricsAdded = false;
    /**
     * @param context the Context
     */
    public TitleDrillContextMenuBuilder(TransformContext context) {
      super(context);
    }

    protected ReportGridCellTitle getDisplayCell() {
      if (getContext() instanceof ReportGridDisplayCell.Context) {
        return (ReportGridCellTitle) ((ReportGridDisplayCell.Context) getContext()).getDisplayCell();
      }
      return null;
    }

    /**
     * @param title the title to set
     */
    protected void setWebTitle(WebTitle title) {
      this.title = title;
    }

    protected WebTitle getWebTitle() {
      if (title != null) {
        return title;
      }
      return getDisplayCell() != null ? getDisplayCell().getWebTitle() : null;
    }

    /*
     * Get the dynamic drill menu name of the title.
     * @see com.ralrerix.web.app.transforms.contextmenus.ReportCellDrill.AbstractDrillContextMenuBuilder#getSubMenuName() 
     */
    protected String getSubMenuName() {
      return getGridDrillDynamicMenuName(getWebTitle());
    }

    protected WebDrillMap getWebDrillMap() {
      // Return the drill map of the webTitle, if any
      if (getWebTitle() != null && getWebTitle().getDrillMap() != null ) {
        return getWebTitle().getDrillMap();
      }

      return null;
    }

    /**
     * @return true if it is template metrics
     */
    private boolean isTemplateMetrics() {
      return getWebTitle() != null && getWebTitle().getType()
          == 3;
    }

    public boolean isValid() {
      // Template metric titles also need metric drilling enabled.
      return (!isTemplateMetrics() || isMetricDrillingEnabled()) && super.isValid();
    }

    protected boolean isCellMetric() {
      return isTemplateMetrics();
    }
    /**
     * @param context
     * @return
     */
    public static String getItemKeyOf(ReportGridDisplayCell.Context context) {
      return getGridDrillDynamicMenuName(((ReportGridCellTitle) context.getDisplayCell()).getWebTitle());
    }

    protected void addDrillPathToMenu(WebDrillPath drillPath) {
      // for template metrics, drill paths of type 6 are shown only once under a common descriptor;
      // other drill paths keep their own name

      if (isTemplateMetrics()) {
        if(isTestForElements()){
          setAreThereOptions(true);
          return;
        }
        
        // Type 6 paths are shown under descriptor 1113 rather than their own name.
        String drillName = drillPath.getDrillType() == 6 ? getDescriptor(1113)
            : drillPath.getName();

        // Only one item is added for a run of consecutive type 6 paths; the flag resets when a
        // different type is added.
        if (!(childMetricsAdded && drillPath.getDrillType() == 6)) {
          ContextMenuItem cmi = getSubMenu().addItem(drillName, getJavaScriptFunction(),
              getDrillParameters(drillPath, false));

          childMetricsAdded = drillPath.getDrillType() == 6;
          cmi.setIsIFrameEnabled(isIframeEnabled());
          setImageType(drillPath, cmi);
          cmi.setDrillKey(drillPath.getKey());
          // Here drill-within is matched ignoring case, unlike the base builder.
          cmi.setDrillWithin("1".equalsIgnoreCase(getDrillWithin(drillPath, false)));
          cmi.setDrillDisplayMode(getDisplayMode(drillPath));
          cmi.setDrillType(drillPath.getDrillType());
        }
      } else {
        super.addDrillPathToMenu(drillPath);
      }
    }
  }

  /**
   * Creates the Row Drill Context Menu Builder
   */
  public static class RowValueDrillContextMenuBuilder extends AbstractDrillContextMenuBuilder {

    private WebDrillMap wdm;

    /**
     * Every metric value cell shares this one menu name and item key.
     */
    private static final String rowValueSubMenuName = "rowValueDrillMaps";

    /**
     * Constructor
     * 
     * @param context The context
     */
    public RowValueDrillContextMenuBuilder(TransformContext context) {
      super(context);
    }

    public boolean isValid() {
      return super.isValid();
    }

    protected boolean isMetricDrillingEnabled() {
      if (getContext() instanceof ReportGridDisplayCell.Context) {
        return ((ReportGridDisplayCell.Context) getContext()).getReportGridTransform().isDrillRMCAvailableForMetricValue();
      } else {
        return false;
      }
    }

    protected ReportGridCellMetricValue getDisplayCell() {
      if (getContext() instanceof ReportGridDisplayCell.Context) {
        return (ReportGridCellMetricValue) ((ReportGridDisplayCell.Context) getContext()).getDisplayCell();
      }
      return null;
    }

    /**
     * Row values have no title, so more-options arguments are empty and the dynamic title menu is
     * never used.
     */
    protected WebTitle getWebTitle() {
      return null;
    }

    protected WebRowValue getRowValue() {
      return getDisplayCell().getWebRowValue();
    }

    /**
     * @param wdm the wdm to set
     */
    protected void setWebDrillMap(WebDrillMap wdm) {
      this.wdm = wdm;
    }

    /**
     * A drill map set through setWebDrillMap takes precedence over the row value's own map.
     */
    protected WebDrillMap getWebDrillMap() {
      if (wdm != null) {
        return wdm;
      } else if (getRowValue() != null && getRowValue().getDrillMap() != null) {
        return getRowValue().getDrillMap();
      } else
        return null;
    }

    protected String getSubMenuName() {
      return rowValueSubMenuName;
    }

    /**
     * Get the SubMenu for My context menu.
     */
    protected ContextMenu getSubMenu() {
      // Row values always use a dynamic menu, with no fallback to a plain one.
      if(_subMenu == null){
        _subMenu = getContext().getContextMenuManager().getDynamicMenu(getSubMenuName());
      }
      return _subMenu;
    }

    protected void processAdvancedDrillPathElements(WebDrillMap drillMap, ContextMenu advancedDrillMenu) {
      // no-op for row values: no grouped drill path sub menus are added
    }

    public static String getItemKeyOf(ReportGridDisplayCell.Context context) {
      return rowValueSubMenuName;
    }

    protected boolean isCellMetric() {
      return true;
    }
  }
}
