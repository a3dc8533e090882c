/*
 * Declares the rendering contract for an expression cart. Separate methods write the operators,
 * input, match, include/exclude option, next-input button and whole expression to a MarkupOutput.
 * A GGCalendar can be set and read back, and isCalendarAvailable reports whether one can be used.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;

public abstract interface CartExpression
  extends Cart
{
  /**
   * Three display-mode codes (0, 1, 2) for attribute forms, exposed as constants for implementers
   * and callers.
   */
  public static final int DISPLAY_ONLY_ATTR_ID_FORMS = 0;
  public static final int DISPLAY_ATTR_NON_ID_FORMS = 1;
  public static final int DISPLAY_ALL_ATTR_FORMS = 2;
  
  public abstract void renderOperators(MarkupOutput markupoutput);
  
  public abstract void renderInput(MarkupOutput markupoutput);
  
  public abstract void renderMatch(MarkupOutput markupoutput);
  
  public abstract void renderIncludeExcludeOption(MarkupOutput markupoutput);
  
  public abstract void renderButtonNextInput(MarkupOutput markupoutput);
  
  public abstract boolean isCalendarAvailable();
  
  public abstract void renderExpression(MarkupOutput markupoutput);
  
  public abstract void setCalendar(GGCalendar ggcalendar);
  
  public abstract GGCalendar getCalendar();
  
  public abstract int getSelectedSize();
}
