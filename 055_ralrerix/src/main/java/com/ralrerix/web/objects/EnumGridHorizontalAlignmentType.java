package com.ralrerix.web.objects;

/**
 * The EnumGridHorizontalAlignmentType interface enumerates the values that may be set
 * for a cell's horizontal alignment within a grid. Possible values are: left, center,
 * right, or justified. The value -1 is used to indicate no value set or unknown.
 *
 */
public interface EnumGridHorizontalAlignmentType
{
  /**
   * The value used when the default value for this property for this item is set.
   */
  public static final int GridHorizontalAlignmentDefault = -1;
  /**
   * Sets horizontal alignment to left-justified.
   */
  public static final int GridHorizontalAlignmentLeft = 0;
  /**
   * Sets horizontal alignment to centered.
   */
  public static final int GridHorizontalAlignmentCenter = 1;
  /**
   * Sets horizontal alignment to right-justified.
   */
  public static final int GridHorizontalAlignmentRight = 2;
  /**
   * Sets horizontal alignment to fully justified.
   */
  public static final int GridHorizontalAlignmentJustify = 3;
}
