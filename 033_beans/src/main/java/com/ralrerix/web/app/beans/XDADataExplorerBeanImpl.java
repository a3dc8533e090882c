/*
 * Lets a user walk MDX display units level by level, where the browse level and the stored role,
 * catalog, table, unit id and metric-folder path pick the current unit. getCurrentUnit resolves
 * that unit lazily from the active session's MDX cube source and caches it. getContents lists its
 * children, or every MDX source when there is none, and getAncestors builds the chain above it;
 * both lists are cached in fields. setCurrentUnitProperties, called from the event handler,
 * changes the selection and clears the cached unit, doCollectData then skips prunable units, and
 * the selection fields round-trip through flat state in a fixed order.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebMDXCubeSource;
import com.ralrerix.web.objects.WebMDXDisplayUnit;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class XDADataExplorerBeanImpl extends AbstractObjectExplorerBean implements XDADataExplorerBean {

  // the name of this class;
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.XDADataExplorerBeanImpl";

  /**
   * Selection state, where an empty string means nothing was chosen at that level; the role id is
   * recorded at level 1 and reused at level 2, the catalog name at level 2, and the table id at
   * level 3 unless the target is an MDX report.
   */
  private String _currentRoleId = "";
  private String _currentCatalogName = "";
  private String _currentUnitId = "";
  private String _currentTableId = "";
  /**
   * 0 means no unit is selected, so getCurrentUnit returns null and getContents lists all MDX
   * sources.
   */
  private int _currentBrowseLevel = 0;
  /**
   * Resolved lazily by getCurrentUnit and reset to null by setCurrentUnitProperties.
   */
  private WebDisplayUnit _currentUnit = null;
  /**
   * Holds a value only when the level is 5 or more and the id starts with a backslash;
   * getCurrentUnit then picks a metric folder.
   */
  private String _currentPath = "";
  /**
   * Built on the first call to getAncestors or getContents and returned unchanged by later calls.
   */
  private ArrayList<WebMDXDisplayUnit> _ancestors = null;
  private ArrayList<WebMDXDisplayUnit> _contents = null;
  /**
   * -1 marks that the design mode stage has not been read yet; isTargetingFilter fills it on first
   * use.
   */
  private int _designModeStage = -1;

  public void doCollectData() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "doCollectData");
    }

    // Collect data from the AbstractObjectExplorerBean.
    super.doCollectData();
    // Runs after the base collection, so a prunable current unit is replaced by its first child,
    // possibly several levels down.
    pruneCurrentUnit();
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "doCollectData");
    }

  }

  public ArrayList getAncestors() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getAncestors");
    }

    // Built once; if the current unit is not an MDX display unit the field stays null and null is
    // returned.
    if (_ancestors == null) {
      WebDisplayUnit current = getCurrentUnit();
      if (current instanceof WebMDXDisplayUnit) {
        WebMDXDisplayUnit mdxUnit = (WebMDXDisplayUnit) current;

        // Only an initial capacity, with one extra slot above level 2 for the catalog inserted
        // below.
        _ancestors = new ArrayList<WebMDXDisplayUnit>(getCurrentBrowseLevel() > 2 ? _currentBrowseLevel + 1 : _currentBrowseLevel);

        // Add ancestors for this WebDisplayUnit.
        addAncestors(mdxUnit, _ancestors);

        // With a level above 2 and an explicit table, the catalog named by the stored role and
        // catalog name goes to the front and its own non-prunable ancestors go before it, giving
        // [catalog ancestors, catalog, unit ancestors].
        if ((getCurrentBrowseLevel() > 2) && StringUtils.isNotEmpty(_currentTableId)) {
          // Add ancestors for _currentTableId
          WebObjectSource os = getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
          WebMDXCubeSource mdxSource = os.getMDXCubeSource();
          try {
            // If this lookup fails the error is only logged and current still holds the unit from
            // getCurrentUnit.
            current = mdxSource.getMDXCatalog((WebDBRole) os.getObject(_currentRoleId, 29), _currentCatalogName);
          } catch (WebObjectsException ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAncestors", ex.getLocalizedMessage());
          } catch (IllegalArgumentException ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAncestors", ex.getLocalizedMessage());
          }
          WebMDXDisplayUnit catalog = (WebMDXDisplayUnit) current;
          if (getCurrentBrowseLevel() > 2) {
            _ancestors.add(0, catalog);
          }
          addAncestors(catalog, _ancestors);
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getAncestors", _ancestors);
    }
    return _ancestors;
  }

  /**
   * <p>
   * Gets the browse level corresponding to the {@link WebDisplayUnit}.
   * </p>
   * 
   * @param unit
   *          {@link WebDisplayUnit} being tested
   * @return the position of the unit in the ancestor list, offset by 2 when
   *         the first ancestor is of display unit type 1048585.
   */
  public int getAncestorBrowseLevel(WebDisplayUnit unit) {
    int level = 0;
    List ancestors = getAncestors();

    // A first ancestor of this type shifts every index by 2; for example, such a list with the
    // unit at index 1 gives level 3.
    if (((ancestors.size() > 0) && ((WebMDXDisplayUnit) ancestors.get(0)).getDisplayUnitType() == 1048585)) {
      level = 2;
    }

    // If unit is not in the list, only the base offset of 0 or 2 is returned.
    for (int i = 0; i < ancestors.size(); i++) {
      if (((WebDisplayUnit) ancestors.get(i)).equals(unit)) {
        level += i;
        break;
      }
    }

    return level;
  }

  /**
   * Gets path for an ancestor of the current WebDisplayUnit
   */
  public String getAncestorPath(WebMDXDisplayUnit ancestorUnit) {
    StringBuilder path = new StringBuilder();
    // Only a metric-folder selection, meaning level 5 or more with a stored path, yields a path;
    // any other selection returns an empty string.
    if ((_currentBrowseLevel >= 5) && StringUtils.isNotEmpty(_currentPath)) {
      List ancestors = getAncestors();
      // Concatenates path components from the first ancestor up to and including ancestorUnit; if
      // ancestorUnit is absent, every ancestor's component is used.
      for (int i = 0; i < ancestors.size(); i++) {
        WebMDXDisplayUnit unit = (WebMDXDisplayUnit) ancestors.get(i);
        path.append(unit.getPathComponent());
        if (unit.equals(ancestorUnit)) {
          break;
        }
      }
    }
    return path.toString();
  }

  public ArrayList getContents() {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getContents");
    }

    if (_contents == null) {
      WebObjectSource os = getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
      WebMDXCubeSource mdxSource = os.getMDXCubeSource();
      WebDisplayUnit unit = getCurrentUnit();

      // No current unit, either at level 0 or after a failed lookup, lists every MDX source.
      if (unit == null) {
        // Display all available mdx sources.
        try {
          Enumeration en = mdxSource.getMDXSources().elements();
          _contents = new ArrayList<WebMDXDisplayUnit>();
          while (en.hasMoreElements()) {
            _contents.add((WebMDXDisplayUnit) en.nextElement());
          }

        } catch (WebObjectsException we) {
          // On failure _contents stays null and null is returned.
          Log.logger.logp(Level.SEVERE, CLASS_NAME, "getContents", we.getLocalizedMessage());
        }
      } else {
        // Display the children for the selected unit type.
        WebDisplayUnits units = null;
        try {
          units = unit.getChildUnits();
        } catch (WebObjectsException we) {
          Log.logger.logp(Level.SEVERE, CLASS_NAME, "getContents", we.getLocalizedMessage());
        }

        // A null child list yields a fresh empty list that is not cached, so the next call tries
        // again.
        if (units == null) {
          // this should not happen but for whatever reason units are NULL
          return new ArrayList<WebMDXDisplayUnit>();
        }

        _contents = new ArrayList<WebMDXDisplayUnit>(units.size());
        for (int i = 0; i < units.size(); i++) {
          _contents.add((WebMDXDisplayUnit) units.get(i));
        }

      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getContents", _contents);
    }

    return _contents;
  }

  /**
   * Same as {@link #getContents()}; the flag is ignored.
   */
  public ArrayList getContents(boolean showAll) {
    return getContents();
  }

  public ArrayList getLinks() {
    return null;
  }

  /**
   * Both counts are the size of the full contents list.
   */
  public int getTotalObjectCount() {
    return getContents().size();
  }

  public int getObjectCount() {

    return getContents().size();
  }

  public WebDisplayUnit getCurrentUnit() {
    try {
      // Resolves only when nothing is cached and a level is set; the result stays cached until
      // setCurrentUnitProperties clears it.
      if ((_currentUnit == null) && (_currentBrowseLevel != 0)) {
        // Level 3 without a table id takes the cube derived from the target report; with no target
        // bean the unit stays null.
        if ((_currentBrowseLevel == 3) && (StringUtils.isEmpty(_currentTableId))) {
          // No table ID, so use the report's derived Cube as the current unit.
          if (getTargetBean() != null) {
            _currentUnit = ((ReportBean) getTargetBean()).getReportInstance().getMDXCube();
          }
        } else {
          WebObjectSource os = getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
          WebMDXCubeSource mdxSource = os.getMDXCubeSource();

          Integer idx = null;
          if (getTargetBean() != null) {
            // When the target is neither an XDA MDX report nor a cube report,
            // temporarily change the table extra information.
            WebFeatures features = getTargetBean().getFeaturesManager();
            // For such targets the source's table extra information is set to 1 for the lookup,
            // and the previous value is saved in idx.
            if (features.isFeatureAvailable("not-xda-mdx-report") && features.isFeatureAvailable("is-not-cube-report")) {
              idx = mdxSource.getTableExtraInformation();
              mdxSource.setTableExtraInformation(1);
            }
          }
          try {
            switch (_currentBrowseLevel) {
            case 1: {
              // User specified a source
              WebDBRole dbRole = (WebDBRole) os.getObject(_currentUnitId, 29);
              _currentUnit = mdxSource.getMDXSource(dbRole);
              break;
            }
            case 2: {
              // 2: User specified a catalog or database instance
              WebDBRole dbRole = (WebDBRole) os.getObject(_currentRoleId, 29);
              _currentUnit = mdxSource.getMDXCatalog(dbRole, _currentCatalogName);
              break;
            }
            case 3: {
              // User specified a cube
              WebTable table = getWebTable(os);
              _currentUnit = mdxSource.getMDXCube(table);
              break;
            }
            case 4: {
              // User specified a dimension or the metrics.
              if (!StringUtils.isEmpty(_currentUnitId)) {
                WebDimension parent = (WebDimension) os.getObject(_currentUnitId, 14);
                WebTable table = getWebTable(os);
                _currentUnit = mdxSource.getMDXDimension(table, parent);
              } else {
                WebTable table = getWebTable(os);
                _currentUnit = mdxSource.getMetrics(table);
              }
              break;
            }
            default: {
              // 5 and above: User specified a hierarchy, the compound metrics
              // or a metric folder.
              if (!StringUtils.isEmpty(_currentUnitId)) {
                WebDimension parent = (WebDimension) os.getObject(_currentUnitId, 14);
                WebTable table = getWebTable(os);
                _currentUnit = mdxSource.getMDXHierarchy(table, parent);
              } else {
                // An empty path selects the compound metrics, while a backslash-prefixed path
                // stored by setCurrentUnitProperties selects a metric folder.
                if (StringUtils.isEmpty(_currentPath)) {
                  WebTable table = getWebTable(os);
                  _currentUnit = mdxSource.getCompoundMetrics(table);
                } else {
                  WebTable table = getWebTable(os);
                  _currentUnit = mdxSource.getMetricFolder(table, _currentPath);
                }
              }
            }
            }
          } finally {
            // Restores the saved setting even when a lookup throws; idx is null when the setting
            // was never changed.
            if ((idx != null) && (mdxSource != null)) {
              // Since have changed it, should re-set it back.
              mdxSource.setTableExtraInformation(idx);
            }
          }
        }
      }
      return _currentUnit;
    } catch (WebObjectsException we) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCurrentUnit", we.getLocalizedMessage());
      setErrorMessage(we.getMessage());
    } catch (WebBeanException e) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCurrentUnit", e.getLocalizedMessage());
      setErrorMessage(e.getMessage());
    }
    return null;
  }

  private WebTable getWebTable(WebObjectSource os) throws WebObjectsException, WebBeanException {
    // An explicit table id takes precedence; otherwise the target bean must be a ReportBean, whose
    // source table is used.
    if (StringUtils.isNotEmpty(_currentTableId)) {
      return (WebTable) os.getObject(_currentTableId, 15);
    } else {
      // use the cube from the report
      return ((ReportBean) getTargetBean()).getReportInstance().getSourceTable();
    }
  }

  public void setCurrentUnitProperties(int level, String id) {

    // Clearing the cached unit makes the next getCurrentUnit resolve from the new selection.
    _currentUnit = null;
    _currentBrowseLevel = level;

    // Example: level 5 with an id starting with a backslash stores the id as _currentPath and
    // nulls _currentUnitId, so getCurrentUnit calls getMetricFolder.
    if ((level >= 5) && (id != null && id.startsWith("\\"))) {
      _currentPath = id;
      _currentUnitId = null;
    } else {
      _currentPath = "";
      _currentUnitId = id;

    }

    // Levels 1 to 3 also record the id as role, catalog or table for deeper levels to reuse; other
    // levels only change the unit id or path.
    switch (level) {
    case 1:
      _currentRoleId = id;
      break;

    case 2:
      _currentCatalogName = id;
      break;

    case 3:
      if (!(getTargetBean() instanceof ReportBean && ((ReportBean) getTargetBean()).isMdxReport())) {
        // The current table ID is not set when targeting an MDX report.
        _currentTableId = id;
      }
      break;
    }
  }

  private void pruneCurrentUnit() {
    if ((getCurrentUnit() != null) && (getCurrentUnit() instanceof WebMDXDisplayUnit)) {
      WebMDXDisplayUnit unit = (WebMDXDisplayUnit) getCurrentUnit();
      // A prunable unit is skipped by moving one level down to its first child and recursing until
      // a non-prunable or childless unit is reached; child lookup errors stop the descent
      // silently.
      if (unit.isPrunable()) {
        try {
          if ((unit.getChildUnits() != null) && (unit.getChildUnits().size() > 0)) {
            setCurrentUnitProperties(_currentBrowseLevel + 1, unit.getChildUnits().get(0).getID());
            pruneCurrentUnit();
          }
        } catch (WebObjectsException ignored) {
          // no action
        }
      }
    }
  }

  public void setCurrentBrowseLevel(int browseLevel) {
    _currentBrowseLevel = browseLevel;
  }

  public int getCurrentBrowseLevel() {
    return _currentBrowseLevel;
  }

  public String getCurrentPath() {
    return _currentPath;
  }

  public boolean isTargetingFilter() {
    // The stage is read once from the root's ReportFrameBean and cached; only stage 3 counts as
    // targeting a filter.
    if (_designModeStage == -1) {
      _designModeStage = ((ReportFrameBean) getRoot().getChildByClass(ReportFrameBean.class)).getDesignModeStage();
    }
    return _designModeStage == 3;
  }

  public String getSearchName() {
    return null;
  }

  protected void doFlatState(FlatStateSerializer flatState, int flags, FlatStateTokenizer flatStateToken) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "doFlatState", "ENTRY");
    }

    // A tokenizer means state is being restored; without one, state is being written.
    boolean readState = (flatStateToken != null);

    // The base class's state comes first, so its values precede these in the stream.
    super.doFlatState(flatState, flags, flatStateToken);

    // Read and write order must match exactly: role, catalog, unit id, level, table id, path; the
    // cached unit, ancestors and contents are not saved.
    if (readState) {
      _currentRoleId = flatStateToken.nextStr();
      _currentCatalogName = flatStateToken.nextStr();
      _currentUnitId = flatStateToken.nextStr();
      _currentBrowseLevel = flatStateToken.nextInt();
      _currentTableId = flatStateToken.nextStr();
      _currentPath = flatStateToken.nextStr();
    } else {
      flatState.addStr(_currentRoleId);
      flatState.addStr(_currentCatalogName);
      flatState.addStr(_currentUnitId);
      flatState.addInt(_currentBrowseLevel);
      flatState.addStr(_currentTableId);
      flatState.addStr(_currentPath);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, "doFlatState", "RETURN");
    }
  }

  protected WebEventHandler newDefaultEventHandler() {
    return new XDADataExplorerEventHandler();
  }

  /**
   * <p>
   * Added the MDX ancestors to the given list.
   * </p>
   */
  private void addAncestors(WebMDXDisplayUnit mdxDisplayUnit, ArrayList<WebMDXDisplayUnit> list) {
    if (list == null) {
      return;
    }

    // Walks up the parent chain and inserts each non-prunable parent at index 0, so the list runs
    // from the topmost ancestor down; the starting unit itself is not added.
    WebMDXDisplayUnit unit = mdxDisplayUnit;
    while (unit.getParent() != null) {
      unit = unit.getParent();
      // Do not add prunable units to the ancestor list.
      if (!unit.isPrunable()) {
        list.add(0, unit);
      }
    }
  }
}
