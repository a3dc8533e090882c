/*
 * Prepares an RW bean for an optimized interactive view. It sets fixed result-flag bits,
 * grid/graph and drill-path settings, and per-view-mode grid flags parsed from a "mode:flags"
 * string. It adds threshold and metric-limit settings when the bean's available view modes include
 * bit 0x800 or 0x2000. preCollectData finds the bean by name and calls the static optimizeRWBean,
 * which other code can also call directly. postCollectData stores the bean's message ID in a
 * cookie when the page is an RWOIVMPageComponent.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.RWOIVMPageComponent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.rw.RWGridGraphSettings;
import com.ralrerix.web.objects.rw.RWInstance;

import java.util.StringTokenizer;

public class RWSetOIVMFlagsAddOn
  extends AbstractAppAddOn
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn";
  private String _beanName;
  /**
   * A null value, the state before setUseTerseElementIDs is called, leaves terse element IDs
   * untouched in optimizeRWBean.
   */
  private Boolean _useTerseElementIDs;
  private String _vmFlags = "";
  
  /**
   * Passes an empty flag string, so setVisualizationGridFlags changes no per-view-mode settings.
   */
  public static void optimizeRWBean(RWBean rwBean, Boolean useTerseElementIDs)
  {
    optimizeRWBean(rwBean, useTerseElementIDs, "");
  }
  
  public static void optimizeRWBean(RWBean rwBean, Boolean useTerseElementIDs, String vmFlags)
  {
    try
    {
      RWInstance rwInstance = rwBean.getRWInstance();
      
      RWSettings rwSettings = rwInstance.getResultSettings();
      int resultFlags = rwSettings.getResultFlags();
      // Example: flags 0x1 become 0x48001, and with "execute-transactions" available they become
      // 0x10848001.
      resultFlags = resultFlags | 0x8000 | 0x40000;
      if (rwBean.isFeatureAvailable("execute-transactions")) {
        resultFlags = resultFlags | 0x10800000;
      }
      rwSettings.setResultFlags(resultFlags);
      
      WebResultSettings rgs = rwInstance.getGridGraphSettings();
      rgs.setNewCssAndColumnHeader(true);
      rgs.setIncludeMetricUnitLimits(false);
      rgs.setIncludeViewFilterInTemplateNode(false);
      
      boolean includeTemplateDrillPaths = rgs.getOptimizedDrillPathSettings().isIncludeTemplateDrillPathsSet();
      // The minimum drill-path importance is always set to 2, and the existing template drill-path
      // choice is kept.
      rgs.getOptimizedDrillPathSettings().setMinImportance(2, includeTemplateDrillPaths);
      if (useTerseElementIDs != null) {
        rgs.setTerseElementIDs(useTerseElementIDs.booleanValue());
      }
      setVisualizationGridFlags(rwBean, useTerseElementIDs, vmFlags);
      
      WebViewMediaSettings settings = rwBean.getObjectInfo().getViewMediaSettings();
      if (((settings.getAvailableModes() & 0x800) > 0) || ((settings.getAvailableModes() & 0x2000) > 0))
      {
        rgs = rwBean.getRWInstance().getGridGraphSettings();
        rgs.setIncludeThresholdDetails(true);
        rgs.getOptimizedDrillPathSettings().setWithin(true);
        rgs.setIncludeViewFilterInTemplateNode(true);
        rgs.setIncludeMetricUnitLimits(true);
        rgs.setTerseElementIDs(true);
      }
    }
    catch (Exception e)
    {
      // Any exception stops the remaining steps and is logged at SEVERE with only its message.
      Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn", 
      
        "optimizeRWBean", "Error while trying to retrieve RWInstance: " + e.getMessage());
    }
  }
  
  /**
   * Every "mode:flags" pair is applied, whatever the bean's current mode. Pairs with flags -1 are
   * skipped, and modes of 50 or above get terse IDs on. A NumberFormatException is logged and
   * stops the remaining pairs.
   */
  public static void setVisualizationGridFlags(RWBean rwBean, Boolean useTerseElementIDs, String vmFlags)
    throws WebBeanException
  {
    if (!StringUtils.isEmpty(vmFlags)) {
      try
      {
        RWInstance rwInstance = rwBean.getRWInstance();
        if (rwInstance != null)
        {
          StringTokenizer st = new StringTokenizer(vmFlags, ",");
          while (st.hasMoreTokens())
          {
            String thisViewMode = st.nextToken();
            
            StringTokenizer viewModeST = new StringTokenizer(thisViewMode, ":");
            int viewModeValue = Integer.parseInt(viewModeST.nextToken());
            int viewModeFlags = Integer.parseInt(viewModeST.nextToken());
            if (viewModeFlags != -1)
            {
              RWGridGraphSettings rgs = rwInstance.getGridGraphSettings(viewModeValue);
              rgs.setEnabled(true);
              rgs.setRetrieveMultipleRowsForGraphs(true);
              rgs.setRawDataEnabled(true);
              rgs.setResultFlags(viewModeFlags);
              if (viewModeValue >= 50) {
                rgs.setTerseElementIDs(true);
              }
            }
          }
        }
      }
      catch (NumberFormatException nfe)
      {
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn", 
        
          "setVisualizationGridFlags", "Malformed 'setVisualizationGridFlags' addon argument, please view documentation.", nfe);
      }
    }
  }
  
  public void preCollectData(PageComponent page)
  {
    RWBean rwBean = null;
    // Only null is rejected here; any other name goes on to the page lookup.
    if (this._beanName == null)
    {
      Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn", "preCollectData", "The RWBean name has not been specified in property 'beanName'.");
      
      return;
    }
    rwBean = (RWBean)page.getRoot().searchChild(this._beanName);
    if (rwBean == null)
    {
      Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn", "preCollectData", "The RWBean name specified in property 'beanName' was not found on the page: " + this._beanName);
      
      return;
    }
    optimizeRWBean(rwBean, this._useTerseElementIDs, this._vmFlags);
  }
  
  public void postCollectData(PageComponent page)
  {
    // The message ID is saved only on RWOIVMPageComponent pages, and a WebBeanException skips the
    // save.
    RWBean rwBean = (RWBean)page.getRoot().searchChild(this._beanName);
    if (rwBean != null) {
      try
      {
        if ((page instanceof RWOIVMPageComponent)) {
          ((RWOIVMPageComponent)page).saveLastMsgIDtoCookie(rwBean.getMessageID());
        }
      }
      catch (WebBeanException e) {}
    }
  }
  
  public String getAddOnDescription()
  {
    return "This AddOn sets the necessary flags on the RWBean for Optimized Interactive View Mode.";
  }
  
  public void setBeanName(String beanName)
  {
    this._beanName = beanName;
  }
  
  public void setUseTerseElementIDs(boolean UseTerseElementIDs)
  {
    this._useTerseElementIDs = Boolean.valueOf(UseTerseElementIDs);
  }
  
  public void setViewModeFlags(String vmFlags)
  {
    this._vmFlags = vmFlags;
  }
}
