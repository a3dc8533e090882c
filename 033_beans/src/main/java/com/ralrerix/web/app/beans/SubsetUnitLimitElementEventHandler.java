/*
 * Handles requests for the unit limit filter element by turning them into events on its
 * SubsetUnitLimitBean. processRequest dispatches by event ID to handlers that set, edit, add to or
 * clear a unit's limit, or confirm or close the editor; all other IDs go to the base handler. The
 * set, edit, add and clear handlers first point the limit bean at the unit given in argument 1001.
 * Most steps then wrap a limit bean event in StringRequestKeys and pass it to handleRequest. Edit
 * and add record edit mode 1 or 2 on the element and open it, and handleOk hands that mode to the
 * limit bean before applying and saving.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SubsetUnitLimitBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebExpression;

class SubsetUnitLimitElementEventHandler
  extends FilterElementEventHandler
  implements EnumSubsetUnitLimitElementEvents
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler";
  
  SubsetUnitLimitElementEventHandler()
  {
    // The handler type is 104, and the element's own event IDs below share that prefix.
    setHandlerType(104);
  }
  
  public boolean processRequest(RequestKeys keys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "processRequest", new Object[] { keys });
    }
    // event is an inherited field that is overwritten on each request; a null event leaves the
    // result false.
    event = getWebEvent(keys);
    boolean retVal = false;
    if (event != null) {
      switch (event.getID())
      {
      case 104001: 
        retVal = handleSetUnitLimit(keys);
        break;
      case 104002: 
        retVal = handleEditUnitLimit(keys);
        break;
      case 104003: 
        retVal = handleAddSubexpression(keys);
        break;
      case 104004: 
        retVal = handleClearUnitLimit(keys);
        break;
      // OK and Close are routed here rather than to the base handler, so handleOk below replaces
      // the inherited behaviour.
      case 17004: 
        retVal = handleOk(keys);
        break;
      case 17002: 
        retVal = handleClose(keys);
        break;
      // Any other event ID is left to the superclass.
      default: 
        retVal = super.processRequest(keys);
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "processRequest", String.valueOf(true));
    }
    return retVal;
  }
  
  /**
   * Apply does nothing for this element and always returns true.
   */
  public boolean handleApply(RequestKeys keys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleApply", keys);
    }
    boolean retVal = true;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleApply", String.valueOf(retVal));
    }
    return retVal;
  }
  
  protected boolean handleOk(RequestKeys keys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleOk", keys);
    }
    boolean retval = true;
    
    SubsetUnitLimitBean limitBean = getLimitBean();
    
    // Pending changes in the report's view filter and view limit are discarded before the unit
    // limit is applied, and null beans are skipped.
    ExpressionBean viewFilter = filterElem.getReportFrameBean().getReportBean().getViewFilterBean();
    if (viewFilter != null) {
      viewFilter.resetChanges();
    }
    ExpressionBean viewLimit = filterElem.getReportFrameBean().getReportBean().getViewLimitBean();
    if (viewLimit != null) {
      viewLimit.resetChanges();
    }
    // The edit mode recorded by the edit or add handler is handed to the limit bean before its
    // apply event is chosen.
    limitBean.setEditMode(((SubsetUnitLimitElementBean)filterElem).getEditMode());
    
    WebEvent subsetEvent = null;
    // Expression edit mode 7 selects event 262144020 and any other mode selects 262144019; the
    // chosen event is then filled from the incoming keys.
    if (limitBean.getExpressionEditMode() == 7) {
      subsetEvent = limitBean.getWebEvent(262144020);
    } else {
      subsetEvent = limitBean.getWebEvent(262144019);
    }
    subsetEvent.initFromKeys(keys);
    StringRequestKeys applyKey = new StringRequestKeys(subsetEvent, 352);
    retval = limitBean.handleRequest(applyKey);
    // The save runs only if the apply succeeded and left no validation error, and the save event
    // carries argument 262144034 set to "1".
    if ((retval) && (limitBean.getValidationErrorInfo() == null))
    {
      WebEvent saveSubset = limitBean.getWebEvent(262144023);
      
      saveSubset.setArgumentValue(262144034, "1");
      applyKey = new StringRequestKeys(saveSubset, 352);
      retval = limitBean.handleRequest(applyKey);
      // The element closes only when the save also succeeds; otherwise it stays open and false is
      // returned.
      if (retval) {
        filterElem.setIsOpen(false);
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleOk", String.valueOf(retval));
    }
    return retval;
  }
  
  protected boolean handleSetUnitLimit(RequestKeys keys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleSetUnitLimit", keys);
    }
    boolean retval = false;
    
    // This local event shadows the inherited field and is read again from the keys.
    WebEvent event = getWebEvent(keys);
    
    // Missing arguments are passed along as they are, because addSubexpression forwards only the
    // non-empty ones.
    String unitKey = event.getArgumentValue(1001);
    String functionCode = event.getArgumentValue(262144011);
    String distinct = event.getArgumentValue(262144017);
    
    String scFunctionCode = event.getArgumentValue(262144030);
    String percent = event.getArgumentValue(262144014);
    
    SubsetUnitLimitBean elemBean = getLimitBean();
    elemBean.setUnitId(unitKey);
    // The old expression is cleared first, so setting replaces the existing conditions rather than
    // appending; the result of the clear is ignored.
    clearExpression();
    
    // The returned value reflects only the add step.
    retval = addSubexpression(unitKey, functionCode, distinct, scFunctionCode, percent);
    
    // The element opens even if the add failed.
    filterElem.setIsOpen(true);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleSetUnitLimit", String.valueOf(retval));
    }
    return retval;
  }
  
  protected boolean handleClearUnitLimit(RequestKeys keys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleClearUnitLimit", keys);
    }
    boolean retval = false;
    
    WebEvent event = getWebEvent(keys);
    
    String unitKey = event.getArgumentValue(1001);
    
    // Clearing sets the unit and removes its limit directly on the bean, without an event, and
    // returns true unless an exception is thrown.
    getLimitBean().setUnitId(unitKey);
    getLimitBean().removeLimit(unitKey);
    retval = true;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleClearUnitLimit", String.valueOf(retval));
    }
    return retval;
  }
  
  protected boolean handleEditUnitLimit(RequestKeys keys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleEditUnitLimit", keys);
    }
    boolean retval = false;
    
    WebEvent event = getWebEvent(keys);
    
    String unitKey = event.getArgumentValue(1001);
    SubsetUnitLimitBean elemBean = getLimitBean();
    elemBean.setUnitId(unitKey);
    
    WebExpression expr = elemBean.getExpression();
    int count = expr.getRootNode().getChildCount();
    // With exactly one child under the root, that child is opened for editing by its key through
    // event 262144002. With zero or several children, the expression is cleared and one blank
    // subexpression for the unit is added, so two existing conditions become one empty one.
    if (count == 1)
    {
      String nodeKey = String.valueOf(expr.getRootNode().getChild(0)
        .getKey());
      WebEvent requestEditEvent = elemBean.getWebEvent(262144002);
      
      requestEditEvent.setArgumentValue(262144001, nodeKey);
      StringRequestKeys requestKeys = new StringRequestKeys(requestEditEvent, 
        352);
      retval = elemBean.handleRequest(requestKeys);
    }
    else
    {
      clearExpression();
      
      retval = addSubexpression(unitKey, null, null, null, null);
    }
    ((SubsetUnitLimitElementBean)filterElem).setEditMode(1);
    
    // Edit mode 1 has just been recorded for handleOk, and the element opens whatever the result.
    filterElem.setIsOpen(true);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleEditUnitLimit", String.valueOf(retval));
    }
    return retval;
  }
  
  protected boolean handleAddSubexpression(RequestKeys keys)
    throws WebException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleAddSubexpression", keys);
    }
    boolean retval = false;
    
    WebEvent event = getWebEvent(keys);
    
    String unitKey = event.getArgumentValue(1001);
    SubsetUnitLimitBean limitBean = getLimitBean();
    
    limitBean.setUnitId(unitKey);
    
    // A blank subexpression is added without clearing first, so existing conditions are kept; edit
    // mode 2 is then recorded for handleOk.
    retval = addSubexpression(unitKey, null, null, null, null);
    ((SubsetUnitLimitElementBean)filterElem).setEditMode(2);
    
    filterElem.setIsOpen(true);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.SubsetUnitLimitElementEventHandler", "handleAddSubexpression", String.valueOf(retval));
    }
    return retval;
  }
  
  /**
   * Builds event 262144003 for the unit with argument 1002 fixed to 4, and sets each optional
   * argument only when it is non-empty, so null or empty values stay unset.
   */
  private boolean addSubexpression(String unitKey, String functionCode, String distinct, String scFunctionCode, String percent)
    throws WebException
  {
    SubsetUnitLimitBean elemBean = getLimitBean();
    WebEvent addSubExpressionEvent = elemBean.getWebEvent(262144003);
    
    addSubExpressionEvent.setArgumentValue(1001, unitKey);
    addSubExpressionEvent.setArgumentValue(1002, String.valueOf(4));
    if (StringUtils.isNotEmpty(functionCode)) {
      addSubExpressionEvent.setArgumentValue(262144011, functionCode);
    }
    if (StringUtils.isNotEmpty(distinct)) {
      addSubExpressionEvent.setArgumentValue(262144017, distinct);
    }
    if (StringUtils.isNotEmpty(scFunctionCode)) {
      addSubExpressionEvent.setArgumentValue(262144030, scFunctionCode);
    }
    if (StringUtils.isNotEmpty(percent)) {
      addSubExpressionEvent.setArgumentValue(262144014, percent);
    }
    StringRequestKeys elemRequestKeys = new StringRequestKeys(
      addSubExpressionEvent, 352);
    
    return elemBean.handleRequest(elemRequestKeys);
  }
  
  /**
   * Sends event 262144007 and returns false when the limit bean offers no such event.
   */
  private boolean clearExpression()
    throws WebException
  {
    boolean retval = false;
    
    WebEvent expressionEvent = getLimitBean().getWebEvent(262144007);
    if (expressionEvent != null)
    {
      StringRequestKeys requestKeys = new StringRequestKeys(expressionEvent, 
        352);
      
      // The request goes to the element's expression bean, the same object that getLimitBean
      // casts.
      retval = filterElem.getExpressionBean().handleRequest(requestKeys);
    }
    return retval;
  }
  
  /**
   * The cast throws ClassCastException if the element's expression bean is not a
   * SubsetUnitLimitBean.
   */
  private SubsetUnitLimitBean getLimitBean()
  {
    return (SubsetUnitLimitBean)filterElem.getExpressionBean();
  }
}
