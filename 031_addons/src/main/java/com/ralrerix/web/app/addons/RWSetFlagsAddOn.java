/*
 * Before data is collected for a page, this add-on finds the RW bean by its configured name and
 * tunes it from its parent frame's view media, design mode, user preferences and the state of two
 * threshold editors. preCollectData drives the work: it sets the execution mode, ORs or clears
 * result-flag bits, adjusts drill-path and threshold-detail settings, and ends with the terse
 * element ID choice. The helper methods read fields that the setters fill in, so the setters must
 * run before preCollectData. The execution mode is set first because configureTerseElements reads
 * it at the end.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.beans.ThresholdEditorBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOptimizedDrillPathSettings;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.rw.RWGridGraphSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.preferences.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class RWSetFlagsAddOn
  extends AbstractAppAddOn
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.addons.RWSetFlagsAddOn";
  /**
   * Name of the RWBean looked up under the page root in preCollectData; set through setBeanName.
   */
  private String _beanName = "";
  private String _visThresholdEditorName = "";
  private String _advThresholdEditorName = "";
  /**
   * Unit key used only when a threshold editor has just opened: if that unit has type 52, the
   * units filter is narrowed to it alone.
   */
  private String _currentSelectedGridKey = "";
  /**
   * _viewMode and _resultFlags are used only when _vmFlags is empty; a _resultFlags of -1 makes
   * setVisualizationGridFlags do nothing.
   */
  private int _viewMode = -1;
  private int _resultFlags = -1;
  /**
   * When false, isFlashBinaryMode always returns false and setVisualizationGridFlags never clears
   * bit 0x20000.
   */
  private boolean _optimizeForUseURLForVisualizationsPreference = true;
  /**
   * Comma-separated "mode:flags" pairs, for example "50:65535,51:-1", parsed by setViewModeFlags.
   */
  private String _vmFlags = "";
  private boolean _useTerseElementIDs;
  
  public void preCollectData(PageComponent page)
  {
    RWBean rwBean = null;
    try
    {
      rwBean = (RWBean)page.getRoot().searchChild(_beanName);
      if (rwBean == null) {
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.addons.RWSetFlagsAddOn", "preCollectData", "RWBean name has not been specified in property 'beanName' ");
      } else {
        // Execution mode and the first result-flag changes apply only under an RWFrameBean parent
        // that is not in design mode.
        if (rwBean.getParent() instanceof RWFrameBean)
        {
          RWFrameBean rwFrame = (RWFrameBean)rwBean.getParent();
          int viewMedia = rwFrame.getCurrentViewMedia();
          if (!rwFrame.getIsDesignMode()) {
            // Flash binary mode takes precedence and gives execution mode 9; otherwise view media
            // 8 or 2048 gives mode 8, and any other media leaves the mode unchanged.
            if (isFlashBinaryMode(page, rwBean)) {
              rwBean.setExecutionMode(9);
            } else if ((viewMedia == 8) || (viewMedia == 2048)) {
              rwBean.setExecutionMode(8);
            }
            // Example: flags 0x1 with view media 2 become 0x8001; with view media 2048, bit 0x8000
            // is not added and the flags stay 0x1.
            if (((viewMedia == 2) || (viewMedia == 1) || (viewMedia == 8) || (viewMedia == 2048)) && (rwBean.getRWInstance() != null))
            {
              RWSettings rwSettings = rwBean.getRWInstance().getResultSettings();
              int resultFlags = rwSettings.getResultFlags();
              if (viewMedia != 2048) {
                resultFlags |= 0x8000;
              }
              // Bit 0x80000 is added only for view media 8 or 2048 with output format 2, and only
              // when flash binary mode is off.
              if (((viewMedia == 8) || (viewMedia == 2048)) && (rwBean.getOutputFormat() == 2) && (!isFlashBinaryMode(page, rwBean))) {
                resultFlags |= 0x80000;
              }
              rwSettings.setResultFlags(resultFlags);
            }
          }
        }
        // pdfVersion is true when the parent is not an RWFrameBean, or when it is one whose
        // current view media is 4.
        boolean pdfVersion = (rwBean.getParent() instanceof RWFrameBean) && (((RWFrameBean)rwBean.getParent()).getCurrentViewMedia() != 4) ? false : true;
        if (pdfVersion)
        {
          RWSettings rwSettings = rwBean.getRWInstance().getResultSettings();
          // The mask clears only bit 0x8000, so 0x8001 becomes 0x0001; all other bits are kept.
          rwSettings.setResultFlags(rwSettings.getResultFlags() & 0xFFFF7FFF);
        }
        // Bit 0x800000 is set when "execute-transactions" is available and pdfVersion holds, or
        // whenever the parent frame is in design mode.
        if (((rwBean.isFeatureAvailable("execute-transactions")) && (pdfVersion)) || ((rwBean.getParent() instanceof RWFrameBean) && (((RWFrameBean)rwBean.getParent()).getIsDesignMode())))
        {
          RWSettings rwSettings = rwBean.getRWInstance().getResultSettings();
          rwSettings.setResultFlags(rwSettings.getResultFlags() | 0x800000);
        }
        // Partial display keys and per-view-mode grid flags are applied only under an AppComponent
        // parent that supports visualizations and not in the pdfVersion case.
        if (((rwBean.getParent() instanceof AppComponent)) && (((AppComponent)rwBean.getParent()).isFeatureAvailable("visualizations-supported")) && (!pdfVersion))
        {
          addPartialDisplayUnitKeys(page, rwBean);
          setViewModeFlags(page, rwBean);
        }
        if (rwBean.getRWInstance() != null)
        {
          RWInstance rwi = rwBean.getRWInstance();
          WebResultSettings rgs = rwi.getGridGraphSettings();
          rgs.setNewCssAndColumnHeader(true);
          if (isFlashBinaryMode(page, rwBean))
          {
            // In flash binary mode the drill paths are reset to minimum importance 0 and the
            // desired and within options are turned off.
            WebOptimizedDrillPathSettings _wodp = rgs.getOptimizedDrillPathSettings();
            _wodp.setMinImportance(0, false);
            _wodp.setDesired(false);
            _wodp.setWithin(false);
          }
          else if (!HTMLHelper.isDefaultPreferenceValue("disableOndemandDrilling", "1"))
          {
            // Reached when HTMLHelper.isDefaultPreferenceValue returns false for
            // "disableOndemandDrilling" with "1"; only a minimum importance of 3 is lowered, to 2,
            // and the template drill-path setting is kept.
            int minImportance = rgs.getOptimizedDrillPathSettings().getMinImportance();
            boolean includeTemplateDrillPaths = rgs.getOptimizedDrillPathSettings().isIncludeTemplateDrillPathsSet();
            if (minImportance == 3)
            {
              rgs.getOptimizedDrillPathSettings().setMinImportance(2, includeTemplateDrillPaths);
            }
          }
          // The just-opened branch needs a non-design RWFrameBean parent; in every other case the
          // else branch decides whether threshold details are included.
          if ((isThresholdEditorHasJustOpened(rwBean)) && ((rwBean.getParent() instanceof RWFrameBean)) && (!((RWFrameBean)rwBean.getParent()).getIsDesignMode()))
          {
            RWSettings rwSettings = rwi.getResultSettings();
            try
            {
              if ((_currentSelectedGridKey != null) && (_currentSelectedGridKey.length() > 0))
              {
                if (rwi.getDefinition().hasThresholds())
                {
                  RWUnitDef selectedUnitDef = rwi.getDefinition().findUnit(_currentSelectedGridKey);
                  // For a unit of type 52, the filter holds only the selected key. The state is
                  // discarded and bit 0x1 is set whenever the definition has thresholds, whether
                  // or not the unit matched.
                  if ((selectedUnitDef != null) && (selectedUnitDef.getType() == 52))
                  {
                    Set filteredUnits = new HashSet();
                    filteredUnits.add(_currentSelectedGridKey);
                    rwi.setUnitsFilter(filteredUnits);
                  }
                  rwi.discardState();
                  rwSettings.setResultFlags(rwSettings.getResultFlags() | 0x1);
                }
              }
            }
            catch (WebObjectsException e) {}
            // This runs even when a WebObjectsException ended the try block early, so threshold
            // details are always requested in this branch.
            rgs.setIncludeThresholdDetails(true);
          }
          else
          {
            // Design mode forces threshold details on; otherwise they are included only while
            // either threshold editor is open.
            boolean isIncludeThresholdDetails = ((rwBean.getParent() instanceof RWFrameBean)) && (((RWFrameBean)rwBean.getParent()).getIsDesignMode()) ? true : isThresholdEditorOpen(rwBean);
            rgs.setIncludeThresholdDetails(isIncludeThresholdDetails);
          }
          // This must run after the execution mode is set above, because configureTerseElements
          // switches on it.
          configureTerseElements(rwBean, rgs);
        }
      }
    }
    catch (WebBeanException e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.addons.RWSetFlagsAddOn", "preCollectData", "Error while setting result flags on GridGraphSettings", e);
    }
  }
  
  /**
   * Returns true only when the optimize field is true, the "visualizationsXMLAccessMethod"
   * preference is "2", the parent frame shows view media 1, 2 or 8 outside design mode, and the
   * visualization view mode is 50. Any other case, including a WebBeanException, gives false.
   */
  private boolean isFlashBinaryMode(PageComponent page, RWBean rwBean)
  {
    try
    {
      boolean inWebMode = false;
      if ((rwBean.getParent() instanceof RWFrameBean))
      {
        RWFrameBean rwFrame = (RWFrameBean)rwBean.getParent();
        
        inWebMode = ((rwFrame.getCurrentViewMedia() != 1) && (rwFrame.getCurrentViewMedia() != 2) && (rwFrame.getCurrentViewMedia() != 8)) || (rwFrame.getIsDesignMode()) ? false : true;
      }
      if ((!this._optimizeForUseURLForVisualizationsPreference) || (!useTaskURLForVisualizations(page)) || 
        (!inWebMode) || (rwBean.getVisualizationViewMode() != 50)) {
        return false;
      }
    }
    catch (WebBeanException e)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Each pair is applied through setVisualizationGridFlags. When the bean's visualization mode is
   * above 0, pairs for other modes are skipped. For example, with mode 50, "50:65535,51:-1"
   * applies only the pair for 50. A NumberFormatException is logged and stops the remaining pairs.
   */
  private void setViewModeFlags(PageComponent page, RWBean rwBean)
    throws WebBeanException
  {
    if (!StringUtils.isEmpty(_vmFlags)) {
      try
      {
        StringTokenizer st = new StringTokenizer(_vmFlags, ",");
        while (st.hasMoreTokens())
        {
          String thisViewMode = st.nextToken();
          
          StringTokenizer viewModeST = new StringTokenizer(thisViewMode, ":");
          int viewModeValue = Integer.parseInt(viewModeST.nextToken());
          int viewModeFlags = Integer.parseInt(viewModeST.nextToken());
          if ((rwBean.getVisualizationViewMode() > 0) && (rwBean.getVisualizationViewMode() != viewModeValue)) {
            continue;
          }
          setVisualizationGridFlags(page, rwBean, viewModeValue, viewModeFlags);
        }
      }
      catch (NumberFormatException nfe)
      {
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.addons.RWSetFlagsAddOn", "setViewModeFlags", "Malformed 'setViewModeFlags' addon argument, please view documentation.", nfe);
      }
    } else {
      setVisualizationGridFlags(page, rwBean, _viewMode, _resultFlags);
    }
  }
  
  /**
   * Nothing happens without an RWInstance or when the flags are -1. The bean's current mode uses
   * the default grid/graph settings, and other modes use their own settings.
   */
  private void setVisualizationGridFlags(PageComponent page, RWBean rwBean, int viewModeValue, int viewModeFlags)
    throws WebBeanException
  {
    if ((rwBean.getRWInstance() != null) && (viewModeFlags != -1))
    {
      RWGridGraphSettings rgs = null;
      if (rwBean.getVisualizationViewMode() == viewModeValue)
      {
        rgs = rwBean.getRWInstance().getDefaultGridGraphSettings();
        if ((this._optimizeForUseURLForVisualizationsPreference) && (useURLForVisualizations(page)) && 
          ((rwBean.getParent() instanceof RWFrameBean)) && (((RWFrameBean)rwBean.getParent()).getCurrentViewMedia() != 4)) {
          // Clears only bit 0x20000, so 0x30000 becomes 0x10000. This happens when the optimize
          // field is true, the preference is "1" or "2", and the frame's view media is not 4.
          viewModeFlags &= 0xFFFDFFFF;
        }
        rgs.setTerseElementIDs(_useTerseElementIDs);
      }
      else
      {
        rgs = rwBean.getRWInstance().getGridGraphSettings(viewModeValue);
      }
      // Image maps are turned on only for mode 50 under an RWFrameBean parent whose view media is
      // 4.
      if ((viewModeValue == 50) && ((rwBean.getParent() instanceof RWFrameBean)) && (((RWFrameBean)rwBean.getParent()).getCurrentViewMedia() == 4)) {
        rgs.setImageMapsEnabled(true);
      }
      rgs.setEnabled(true);
      rgs.setRetrieveMultipleRowsForGraphs(true);
      rgs.setRawDataEnabled(true);
      rgs.setResultFlags(viewModeFlags);
      if (viewModeValue >= 50) {
        rgs.setTerseElementIDs(false);
      }
    }
  }
  
  /**
   * Execution modes 7, 8 and 9, and any object in visualization mode, force terse IDs off; all
   * other cases use _useTerseElementIDs.
   */
  private void configureTerseElements(RWBean rwBean, WebResultSettings rgs)
    throws WebBeanException
  {
    switch (rwBean.getExecutionMode())
    {
    case 9: 
    case 8: 
    case 7: 
      rgs.setTerseElementIDs(false);
      break;
    default: 
      if (Visualization.isObjectInVisualizationMode(rwBean.getVisualizationViewMode()))
      {
        rgs.setTerseElementIDs(false);
        break;
      }
      rgs.setTerseElementIDs(_useTerseElementIDs);
    }
  }
  
  /**
   * Reads the comma-separated "partialDisplayKeys" request value. StringTokenizer drops empty
   * tokens, so "K1,,K2" passes only K1 and K2. Nothing is added when the value is empty.
   */
  private void addPartialDisplayUnitKeys(PageComponent page, RWBean rwBean)
  {
    String partialDisplayUnitKeys = page.getAppContext().getRequestKeys().getValue("partialDisplayKeys");
    if (StringUtils.isNotEmpty(partialDisplayUnitKeys))
    {
      StringTokenizer st = new StringTokenizer(partialDisplayUnitKeys, ",");
      List unitKeys = new ArrayList(st.countTokens());
      while (st.hasMoreTokens()) {
        unitKeys.add(st.nextToken());
      }
      rwBean.addPartialDisplayUnitKeys(Collections.enumeration(unitKeys));
    }
  }
  
  /**
   * True for preference value "1" or "2"; false if the page, its app context or its preferences
   * are null.
   */
  private boolean useURLForVisualizations(PageComponent page)
  {
    boolean bUseURLForVisualizations = false;
    if ((page != null) && (page.getAppContext() != null) && (page.getAppContext().getPreferences() != null))
    {
      Preferences prefs = page.getAppContext().getPreferences();
      
      bUseURLForVisualizations = ("1".equals(prefs.getValue("visualizationsXMLAccessMethod"))) || ("2".equals(prefs.getValue("visualizationsXMLAccessMethod")));
    }
    return bUseURLForVisualizations;
  }
  
  /**
   * Unlike useURLForVisualizations, only the value "2" counts here.
   */
  private boolean useTaskURLForVisualizations(PageComponent page)
  {
    boolean bUseTaskURLForVisualizations = false;
    if ((page != null) && (page.getAppContext() != null) && (page.getAppContext().getPreferences() != null))
    {
      Preferences prefs = page.getAppContext().getPreferences();
      
      bUseTaskURLForVisualizations = "2".equals(prefs.getValue("visualizationsXMLAccessMethod"));
    }
    return bUseTaskURLForVisualizations;
  }
  
  public void setBeanName(String beanName)
  {
    this._beanName = beanName;
  }
  
  @Deprecated
  public void setViewMode(int viewMode)
  {
    this._viewMode = viewMode;
  }
  
  @Deprecated
  public void setResultFlags(int resultFlags)
  {
    this._resultFlags = resultFlags;
  }
  
  public void setViewModeFlags(String vmFlags)
  {
    this._vmFlags = vmFlags;
  }
  
  public void setOptimizeForUseURLForVisualizationsPreference(boolean optimize)
  {
    this._optimizeForUseURLForVisualizationsPreference = optimize;
  }
  
  public String getAddOnDescription()
  {
    return "This add on takes care of setting the necessary flags on the RW bean";
  }
  
  public void setUseTerseElementIDs(boolean UseTerseElementIDs)
  {
    this._useTerseElementIDs = UseTerseElementIDs;
  }
  
  public boolean getUseTerseElementIDs()
  {
    return this._useTerseElementIDs;
  }
  
  public void setVisThresholdEditorName(String thresholdEditorName)
  {
    this._visThresholdEditorName = thresholdEditorName;
  }
  
  public void setCurrentSelectedGridKey(String _currentSelectedGridKey)
  {
    this._currentSelectedGridKey = _currentSelectedGridKey;
  }
  
  public void setAdvThresholdEditorName(String _advThresholdEditorName)
  {
    this._advThresholdEditorName = _advThresholdEditorName;
  }
  
  /**
   * True when either editor, found by its configured name, exists, is open and is not in
   * conditional formatting mode.
   */
  private boolean isThresholdEditorOpen(RWBean rwBean)
  {
    ThresholdEditorBean thisVisThresholdEditor = (ThresholdEditorBean)rwBean.getRoot().searchChild(this._visThresholdEditorName);
    
    ThresholdEditorBean thisAdvThresholdEditor = (ThresholdEditorBean)rwBean.getRoot().searchChild(this._advThresholdEditorName);
    
    return ((thisVisThresholdEditor != null) && (((AppComponent)thisVisThresholdEditor).isOpen()) && (!thisVisThresholdEditor.isConditionalFormatting())) || ((thisAdvThresholdEditor != null) && (((AppComponent)thisAdvThresholdEditor).isOpen()) && (!thisAdvThresholdEditor.isConditionalFormatting()));
  }
  
  /**
   * The same test as isThresholdEditorOpen, with the extra condition that the editor reports
   * hasJustOpened.
   */
  private boolean isThresholdEditorHasJustOpened(RWBean rwBean)
  {
    ThresholdEditorBean thisVisThresholdEditor = (ThresholdEditorBean)rwBean.getRoot().searchChild(this._visThresholdEditorName);
    
    ThresholdEditorBean thisAdvThresholdEditor = (ThresholdEditorBean)rwBean.getRoot().searchChild(this._advThresholdEditorName);
    
    return ((thisVisThresholdEditor != null) && (((AppComponent)thisVisThresholdEditor).isOpen()) && (!thisVisThresholdEditor.isConditionalFormatting()) && (thisVisThresholdEditor.hasJustOpened())) || ((thisAdvThresholdEditor != null) && (((AppComponent)thisAdvThresholdEditor).isOpen()) && (!thisAdvThresholdEditor.isConditionalFormatting()) && (thisAdvThresholdEditor.hasJustOpened()));
  }
}
