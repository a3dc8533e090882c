/*
 * Keeps the drill path optimization settings of a report instance and turns them into result flag
 * bits. Setters ask the owning instance to flush its user cache only when a setting rises or is
 * switched on, so lowering or clearing settings keeps cached results. Only the importance and the
 * template flag are saved to and restored from XML attributes; the desired and within flags are
 * not.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebOptimizedDrillPathSettingsImpl implements WebOptimizedDrillPathSettings{
  
  private int drillImportance;
  private boolean desiredFlag;
  private boolean withinFlag;
  private boolean includeTemplateDrillPaths;
  private WebReportInstanceImpl ownerInstance;
  
  
  WebOptimizedDrillPathSettingsImpl(WebReportInstanceImpl ownerInstance){
    this.ownerInstance = ownerInstance;
  }
    
  public void setMinImportance(int value, boolean includeTemplates){
    // Flushes when the importance rises or templates become included. For example, moving from 1
    // to 3 flushes, moving from 3 to 1 does not, and turning templates off never flushes.
    if (value > drillImportance || (includeTemplates && includeTemplateDrillPaths != includeTemplates) ) {
      ownerInstance.flushUserCache();
    }
    
    drillImportance = value;
    includeTemplateDrillPaths = includeTemplates;
  }

  public int getMinImportance(){
    return drillImportance;
  }
  
  public boolean isIncludeTemplateDrillPathsSet() {
    return includeTemplateDrillPaths;
  }
  
  /**
   * Resets every setting to off; the setters flush only on an increase or a switch-on, so this
   * normally flushes nothing.
   */
  public void excludeDrillPathsInXML(){
    setMinImportance(0, false);
    setDesired(false);
    setWithin(false);
  }
  
  int getResultFlags2(){ //builds result flags2 from the optimized drill settings
    int retVal = 0;
    
    // Importance 0 or below gives no flags, even with templates set. Values 1 to 3 fill the bits
    // of 0x6000, and templates add 0x8000, so importance 3 with templates gives 0xE000; any higher
    // value throws.
    if (drillImportance > 0){
      switch (drillImportance){
        case 1:
          retVal |= 0x2000;
          break;
          
        case 2:
          retVal |= 0x4000;
          break;
          
        case 3:
          retVal |= 0x6000;
          break;
          
        default:
          throw new IllegalArgumentException("Drill Importance should be a value from EnumDSSXMLDrillImportance (values cannot be combined)");
      }
      
      if (includeTemplateDrillPaths){
        retVal |= 0x8000;
      }
    }

    return retVal;
  }
  
  
  public boolean isDrillPathsOptimizationSet(){
    return (drillImportance >= 1);           
  }
  

  /**
   * Copies only when optimization is on, and goes through the target's setters, so the target may
   * flush its own cache.
   */
  void copySettings(WebOptimizedDrillPathSettings toVal) {
    if (isDrillPathsOptimizationSet()) {
      toVal.setMinImportance(drillImportance, includeTemplateDrillPaths);
      toVal.setDesired(desiredFlag);
      toVal.setWithin(withinFlag);
    }
  }


  public void setDesired(boolean response) {
    if(response && desiredFlag != response){
      ownerInstance.flushUserCache();
    }
    
    desiredFlag = response;
  }

  public boolean getDesired() {
    return desiredFlag;
  }

  public void setWithin(boolean response) {
    if(response && withinFlag != response){
      ownerInstance.flushUserCache();
    }
    
    withinFlag = response;
  }

  public boolean getWithin() {
    return withinFlag;
  }
  
  
  void appendStatetoXMLAttrs(XMLBuilder builder){
    builder.addAttribute("mdi", drillImportance);
    builder.addBoolAttribute("itdp", includeTemplateDrillPaths);
  }
  
  /**
   * Writes the fields directly, so restoring never flushes the cache; missing attributes default
   * to false and 0.
   */
  void restoreStateFromXMLAttrs(Attributes attrs) throws SAXException {
    includeTemplateDrillPaths = SAXSupport.getBoolAttribute(attrs, "itdp", false);
    drillImportance = SAXSupport.getIntAttribute("", attrs, "mdi", 0);
  }

}
