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
}
