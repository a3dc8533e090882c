/*
 * Filter element for a report's unit limit. It is always editable, enabled and a view filter,
 * reports filter type 8, and takes its expression from the target report's unit limit bean. Its
 * events go to a SubsetUnitLimitElementEventHandler, which sets the edit mode stored here and
 * later hands it to the limit bean. The edit mode is saved after the base class state during flat
 * serialization.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebEventHandler;

class SubsetUnitLimitElementBeanImpl
  extends FilterElementBeanImpl
  implements SubsetUnitLimitElementBean
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubsetUnitLimitElementBeanImpl";
  private int editMode;
  
  public boolean isEditable()
  {
    return true;
  }
  
  public boolean isEnabled()
  {
    return true;
  }
  
  public ExpressionBean getExpressionBean()
  {
    // The cast assumes the target is a ReportBean.
    ReportBean report = (ReportBean)getTargetBean();
    return report.getUnitLimitBean();
  }
  
  public int getFilterType()
  {
    return 8;
  }
  
  /**
   * The argument is ignored, so the filter type stays 8.
   */
  public void setFilterType(int sat) {}
  
  protected WebEventHandler newDefaultEventHandler()
  {
    return new SubsetUnitLimitElementEventHandler();
  }
  
  public boolean isViewFilter()
  {
    return true;
  }
  
  /**
   * The argument is ignored, so the element always stays a view filter.
   */
  public void setIsViewFilter(boolean viewFilter) {}
  
  public boolean getAutoApply()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.SubsetUnitLimitElementBeanImpl", "getAutoApply", "ENTRY");
    }
    // Delegates to the base class and adds only FINE-level entry and return logging.
    boolean retval = super.getAutoApply();
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.SubsetUnitLimitElementBeanImpl", "getAutoApply", "RETURN", String.valueOf(retval));
    }
    return retval;
  }
  
  public void setAutoApply(boolean apply)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.SubsetUnitLimitElementBeanImpl", "setAutoApply", "ENTRY", String.valueOf(apply));
    }
    try
    {
      // The finally block logs the return even when the base setter throws.
      super.setAutoApply(apply);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.web.app.beans.SubsetUnitLimitElementBeanImpl", "setAutoApply", "RETURN");
      }
    }
  }
  
  public int getEditMode()
  {
    return editMode;
  }
  
  public void setEditMode(int mode)
  {
    editMode = mode;
  }
  
  protected void doFlatState(FlatStateSerializer fs, int version, FlatStateTokenizer ft)
  {
    // One method serves both directions: a non-null serializer means writing, and otherwise the
    // tokenizer is read.
    boolean forWriting = fs != null;
    super.doFlatState(fs, version, ft);
    // editMode comes after the base fields in both branches, so the read order matches the write
    // order.
    if (forWriting) {
      fs.addInt(editMode);
    } else {
      editMode = ft.nextInt();
    }
  }
}
