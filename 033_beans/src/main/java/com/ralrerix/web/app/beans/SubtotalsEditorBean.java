/*
 * Contract for a report's subtotals editor. It lists the available subtotals and subtotal units,
 * and keeps a current subtotal index that can be read and set. It reports the state of each
 * subtotal and each axis style, and answers display options for an integer argument. The string
 * constants are short codes for sum, average, maximum, minimum, off, subtotals and grand total.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebTemplateSubtotal;

import java.util.Enumeration;

public abstract interface SubtotalsEditorBean
  extends ViewBeanParserBean, ReportFrameElement
{
  public static final String SUBTOTALS_SUM = "SUM";
  public static final String SUBTOTALS_AVG = "AVG";
  public static final String SUBTOTALS_MAX = "MAX";
  public static final String SUBTOTALS_MIN = "MIN";
  public static final String SUBTOTALS_DISABLED = "OFF";
  public static final String SUBTOTALS_SUBTOTALS = "SUB";
  public static final String SUBTOTALS_GRAND_TOTAL = "GT";
  
  public abstract Enumeration getAvailableSubtotals();
  
  /**
   * Although deprecated, the method is still abstract, so every implementation must provide it.
   */
  @Deprecated
  public abstract boolean isMetricTotalAvailable(int paramInt1, int paramInt2);
  
  public abstract int getAllTotalsState(WebTemplateSubtotal paramWebTemplateSubtotal);
  
  public abstract int getGrandTotalsState(WebTemplateSubtotal paramWebTemplateSubtotal);
  
  public abstract Enumeration getSubtotalUnits();
  
  public abstract int getDisplayOptions(int paramInt);
  
  public abstract int getCurrentSubtotalIndex();
  
  public abstract void setCurrentSubtotalIndex(int paramInt);
  
  public abstract int getSubtotalState(WebTemplateSubtotal paramWebTemplateSubtotal);
  
  public abstract int getSubtotalStyleForAxis(WebTemplateSubtotal paramWebTemplateSubtotal, int paramInt);
  
  public abstract SimpleList getUnitsForLevel(WebTemplateSubtotal paramWebTemplateSubtotal);
  
  public abstract WebTemplateSubtotal getSubtotal(int paramInt);
}
