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

  /**
   * Whether getCSS encloses the stylesheet in a &lt;STYLE&gt; element (the default) or returns the rules alone.
   */
  public void setRenderStyleTag(boolean render);

  /**
   * Returns the stylesheet of the format classes the types select (as in getFormats; 0 for every class),
   * with the default classes.
   */
  public String getCSS(int types);

  /**
   * Returns the stylesheet of the format classes the types select (as in getFormats; 0 for every class).
   * The default classes (cssDefault, cssTextDecorationDefault) are written only when includeDefaults is
   * true; leave them out when the rules are appended to a stylesheet that has them.
   */
  public String getCSS(int types, boolean includeDefaults);

  /**
   * @return whether the last stylesheet getCSS returned uses a CSS filter rule
   */
  public boolean cssUsesFilter();

  /**
   * Sets the interactive grid style that getCSS adds to the rules of the format classes the types
   * select (as in getFormats): the formatting holds the border style codes of the top, right,
   * bottom and left sides (as in the "FormattingBorder" property sets), a non-null row height
   * fixes the height of the cells in pixels, and the lines are the number of text lines a cell
   * shows within that height (one line does not wrap).
   */
  public void applyInteractiveGridStyle(int types, int[] formatting, Integer rowHeight, int lines);
}
