package com.ralrerix.web.objects;

/**
 * Builds a CSS string with optional suffix and font sizes relative to a parent size.
 */
public interface WebCSSHelper {
  public String getSuffix();
  public void setSuffix(String theSuffix);
  public double getParentFontSize();
  public void setParentFontSize(double theParentFontSize);
  public boolean isUseRelativeFont();
  public void setUseRelativeFont(boolean theUseRelativeFont);
  public String getCSS();

  /**
   * Returns the format classes of the grid, each class name (without suffix) mapped to its
   * WebFormat, in the order the grid defined them. The types select the classes: 1 those of the
   * metric values; any other type bit all the classes of the grid (4095 for everything).
   */
  public java.util.Map getFormats(int types);
  public void setPrefix(String prefix);
  public void setStyleTagId(String id);
}
