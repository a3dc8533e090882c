package com.ralrerix.web.objects;

/**
 * The EnumGridVerticalAlignmentType interface enumerates the values that may be set
 * for a cell's vertical alignment within a grid. Possible values are: top, center and
 * bottom. The value -1 is used to indicate no value is set or unknown.
 *
 */
public interface EnumGridVerticalAlignmentType
{
  /**
   * The default value for the values of this enumeration.
   */
  public static final int GridVerticalAlignmentDefault = -1;
  /**
   * Sets the vertical alignment to the top of the cell.
   */
  public static final int GridVerticalAlignmentTop = 0;
  /**
   * Sets the vertical alignment to the center of the cell.
   */
  public static final int GridVerticalAlignmentCenter = 1;
  /**
   * Sets the vertical alignment to the bottom of the cell.
   */
  public static final int GridVerticalAlignmentBottom = 2;
}
