/*
 * Applies sort editor requests to a target bean by copying indexed sort rows from the request into
 * the target component's sort events and firing them. handleApply relies on the SortEditorBean
 * cached by setWebComponent. It then routes either to sortViewBean, for report targets or RW
 * targets with a view bean, or to sortRWBean, for RW targets without one. getDetailsSection
 * supplies the section that RW detail sorts act on. processRequest handles tab selection itself
 * and passes every other event to the superclass.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

/**
 *  Event handler for responding to sort editor
 *  events.
 */

class SortEditorEventHandler extends AbstractEditorEventHandler implements EnumSortEditorEvents {

  
  /**
   * Typed view of the component given to setWebComponent; null until that call.
   */
  private SortEditorBean _sortEditorBean;
  /**
   * Assigned in handleApply and never cleared, so its value carries over between apply calls on
   * this handler.
   */
  private ViewBean _vb;
  
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SortEditorEventHandler";
  /**
   *  Constructor
   */
  SortEditorEventHandler(){
    // sort editor handler type
    setHandlerType(24);
  }
  
  /**
   * sets the input WebComponent to be the SortEditorBean
   *    that will be handling events
   *
   * @param inWebComponent WebComponent to be handled
   */
  public void setWebComponent(WebComponent inWebComponent){
    // The FINE check avoids building the entry record when tracing is off; the same pattern wraps
    // every entering and exiting call.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "setWebComponent", inWebComponent);
    }
    
    // The superclass is given the component first, then the cast stores it; a component that is
    // not a SortEditorBean makes the cast throw ClassCastException.
    super.setWebComponent(inWebComponent);
    _sortEditorBean = (SortEditorBean)inWebComponent;
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setWebComponent");
    }
  }
  
  
  public boolean handleApply(RequestKeys keys) throws WebException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "handleApply", keys);
    }
    
    boolean retVal = false;
    try {
      ReportBean rb = null;
      
      // Report targets sort their own view bean, while RW targets use the editor's view bean.
      // sortRWBean is used only when no view bean is found for an RW target.
      if (_sortEditorBean.getTargetBean() instanceof ReportBean) {
        rb = (ReportBean) _sortEditorBean.getTargetBean();
        _vb = rb.getViewBean();
      } else if (_sortEditorBean.getTargetBean() instanceof RWBean) {
        _vb = _sortEditorBean.getViewBean();
      }
      
      if (_vb != null) {
        retVal = sortViewBean( keys, _vb);
      } else if (_sortEditorBean.getTargetBean() instanceof RWBean) {
        retVal = sortRWBean( keys, _sortEditorBean.getTargetBean());
      }
      
    } catch (WebBeanException wbe) {
      // A WebBeanException is logged and swallowed, so the caller just sees false.
      Log.logger.logp(Level.WARNING, CLASS_NAME, "handleApply", "problems initializing bean");
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "handleApply", String.valueOf(retVal));
    }
    return retVal;
  }
  
  
  public Class getSupportedWebComponentType() {
    return SortEditorBean.class;
  }
  
  
  /**
   * Applies the requested sorts to a view bean.
   * @param keys
   * @param component
   */
  private boolean sortViewBean(RequestKeys keys, WebComponent component) throws WebException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "sortViewBean", new Object[]{keys,component});
    }
    
    boolean retVal = false;
    try {
      int count = 0;
      String keyBase = "";
      String key_1 = "";
      String tempValue = "";
      
      // evt only supplies argument names for reading the request, while subEvt1 and subEvt2 are
      // the component's own sort and clear events that actually get fired.
      WebEvent evt = getWebEvent( 24001);
      WebEvent subEvt1 = component.getWebEvent( 4096030);
      WebEvent subEvt2 = component.getWebEvent( 4096029);
      
      if( evt != null && subEvt1 != null) {
        int idx = 0;
        // Reads pairs keyed name_0, name_1 and so on until a key is missing. Empty values are
        // skipped without ending the loop, and count packs the rest. For example, values "A", "",
        // "B" followed by a missing key give count 2, with A at position 0 and B at position 1.
        do {
          tempValue = keys.getValue(evt.getArgumentName( 24001) + "_" + String.valueOf( idx));
          String tempVal2 = keys.getValue(evt.getArgumentName( 24002) + "_" + String.valueOf( idx));
          
          if( tempValue != null && tempValue.length() > 0) {
            subEvt1.setArgumentValue( 4011, count, tempValue);
            subEvt1.setArgumentValue( 4012, count, tempVal2);
            count++;
          }
          idx++;
        } while ( tempValue != null);
        
        // tempValue is reused here for the 24003 argument, which is later sent as argument 4138 of
        // the sort event.
        tempValue = keys.getValue(evt.getArgumentName( 24003));
      }
      
      // With no nonempty rows, including when evt or subEvt1 is null, the clear event is fired
      // instead of the sort event.
      if( count == 0 && subEvt2 != null) {
        subEvt2.setArgumentValue( 4006, String.valueOf( 1));
        retVal = component.handleRequest( new StringRequestKeys( subEvt2, 352));
      } else {
        if ( subEvt1 != null && count > 0) {
    // NOTE that we need to also pass the clear count. This is due to merging
    // the sort/clear into one.
          subEvt1.setArgumentValue( 4123, String.valueOf( count));
          // The count set on the line above is the number of packed rows written by the loop.
          subEvt1.setArgumentValue( 4013, String.valueOf( 1));
          subEvt1.setArgumentValue( 4138, tempValue);
          retVal = component.handleRequest(new StringRequestKeys( subEvt1, 352));
        }
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "sortViewBean", String.valueOf(retVal));
      }
    }
    
    return retVal;
  }
  
  
  /**
   * Applies the requested subtotal and detail sorts to a RW bean.
   * @param keys
   * @param component
   */
  private boolean sortRWBean( RequestKeys keys, WebComponent component) throws WebException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "sortRWBean", new Object[]{keys,component});
    }
    
    // Starts true and is combined with &= below, so steps that are skipped do not turn the result
    // false.
    boolean retVal = true;
    try {
      int count = 0;
      String keyBase = "";
      String key_1 = "";
      String tempValue = "";
      
      WebEvent evt = getWebEvent( 24001);
      WebEvent subEvt1 = component.getWebEvent( 2048020);
      
      if (evt != null) {
        // The number of subtotal rows is read as text. Integer.parseInt throws
        // NumberFormatException for non-numeric text, and nothing here catches it. A value of "2"
        // reads indices 0 and 1.
        tempValue = keys.getValue(evt.getArgumentName( 24006));
      }
      
      if( evt != null && subEvt1 != null && tempValue != null && tempValue.length() > 0) {
        int numKeys = Integer.parseInt( tempValue);
        for ( int idx = 0; idx < numKeys; idx++) {
          tempValue = keys.getValue(evt.getArgumentName( 24005) + "_" + String.valueOf( idx));
          String tempVal2 = keys.getValue(evt.getArgumentName( 24007) + "_" + String.valueOf( idx));
          
          if( tempValue != null && tempValue.length() > 0) {
            subEvt1.setArgumentValue( 2048044, count, tempValue);
            subEvt1.setArgumentValue( 2048045, count, tempVal2);
            count++;
          }
        }
      }
      
      // Subtotal sorts fire before any detail sort, and only if at least one row was nonempty.
      if ( subEvt1 != null && count > 0) {
        subEvt1.setArgumentValue( 2048047, String.valueOf( count));
        retVal = component.handleRequest(new StringRequestKeys( subEvt1, 352));
      }
      
      // subEvt1 and count are reused for the detail sort event, which is filled by the same
      // missing-key-terminated loop as in sortViewBean.
      subEvt1 = component.getWebEvent( 2048048);
      count = 0;
      if( evt != null && subEvt1 != null) {
        int idx = 0;
        do {
          tempValue = keys.getValue(evt.getArgumentName( 24001) + "_" + String.valueOf( idx));
          String tempVal2 = keys.getValue(evt.getArgumentName( 24002) + "_" + String.valueOf( idx));
          
          if( tempValue != null && tempValue.length() > 0) {
            subEvt1.setArgumentValue( 2048044, count, tempValue);
            subEvt1.setArgumentValue( 2048045, count, tempVal2);
            count++;
          }
          idx++;
        } while ( tempValue != null);
        
      }
      WebEvent subEvt2 = component.getWebEvent( 2048049);
      //First we need to set the current section to be the detail section, so that we can sort on its children.
      RWSectionDef detSec = getDetailsSection((RWBean)component);
      // The detail section key is sent as the current section before the detail sort fires, so
      // that the sort applies to that section's children.
      String detKey = detSec.getKey();
      
      if (subEvt2 != null) {
        subEvt2.setArgumentValue( 2048007, detKey);
        retVal &= component.handleRequest(new StringRequestKeys( subEvt2, 352));
      }
      
      // Fired after the section switch, since the detail sort depends on that section being
      // current.
      if (count > 0 && subEvt1 != null) {
        subEvt1.setArgumentValue( 2048047, String.valueOf( count));
        retVal &= component.handleRequest(new StringRequestKeys( subEvt1, 352));
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "sortRWBean", String.valueOf(retVal));
      }
    }
    
    return retVal;
  }
  
  
  /**
   * Obtains the details section definition from the source RW Object.
   * Used to determine what section to sort on.
   * @param rb RW Bean to search for details section
   * @return RWSectionDef object representing the details section if it can be found. Null if no details section is found or if the input RWBean is null
   */
  private RWSectionDef getDetailsSection(RWBean rb){
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getDetailsSection", rb);
    }
    
    RWSectionDef currentSection = null;
    
    try{
      
      
      // Finds the first group-by at level 100, then the first child of type 5 in its section. It
      // returns that child's first child section, or the child itself when it has no children.
      if ( rb != null && rb.getRWInstance()!= null && rb.getRWInstance().getDefinition()!=null) {
        
        RWGroupBys groupBys = rb.getRWInstance().getDefinition().getGroupBys();
        
        if (groupBys != null) {
          for(int i=0;i<groupBys.size();i++){
            RWGroupBy groupBy = groupBys.get(i);
            
            // detail level group
            if (groupBy.getLevel()==100) {
              if (groupBy.getSection()!=null) {
                for(int ii=0;ii < groupBy.getSection().getChildCount();ii++){
                  RWUnitDef cu = groupBy.getSection().getChild(ii);
                  
                  // section definition child
                  if(cu!=null && cu.getType()==5){
                    RWSectionDef sd = (RWSectionDef) cu;
                    
                    // get the first child section if there are children
                    if (sd.getChildCount()>0) {
                      currentSection = (RWSectionDef)sd.getChild(0);
                    } else {
                      currentSection = sd;
                    }
                    
                    // found
                    break;
                  }
                }//end of for ii - group info children
                if (currentSection != null) {
                  // Ends the outer loop at the first match, so later level-100 group-bys cannot
                  // replace it.
                  break;
                }
              }//end of! null(groupinfo)
            }//end of detail group
          }//end of for - group infos
        }//end of ! null(groups)
      }
    }catch(Exception wbe){
      //ignore
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getDetailsSection", currentSection);
    }
    
    return currentSection;
  }
  
  
  public boolean processRequest( RequestKeys keys) throws WebException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "processRequest", keys);
    }
    
    boolean retVal = false;
    // Null keys or no component set gives false without dispatching anything.
    if( keys != null  && _sortEditorBean != null) {
      WebEvent evt = getWebEvent( keys);
      if ( evt != null) {
        switch( evt.getID()){
          // select tab
          case 24002:
            // The new tab index comes from the request argument named by 24008, with 0 passed to
            // fixInt as the fallback value.
            int newTabIndex = HTTPHelper.fixInt( keys,evt.getArgumentName(24008) , 0);
            _sortEditorBean.setCurrentTab( newTabIndex);
            retVal = true;
            break;
          default:
            // Event IDs other than tab selection are handled by AbstractEditorEventHandler.
            retVal = super.processRequest(keys);
        }
      }
    }
    
    return retVal;
  }
  
}
