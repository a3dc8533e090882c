package com.ralrerix.web.objects;

/**
 * The EnumGridFormatNumberCategory interface enumerates the possible categories for 
 * formatting numbers within a numeric field. It is used by the objects EnumFormatNumberCategory
 * interface, which lists the predefined number format categories as well as the use of custom
 * defined formats that are optionally entered with the FormatString property. For convenience, the
 * values in this enumeration parallel the values in EnumFormatNumberCategory.
 *
 */
public interface EnumGridFormatNumberCategory
{
  /**
   * Represents the default value for when no value has been set.
   */
  public static final int GridFormatNumberCategoryDefault = -1;

  /**
   * Indicates that numbers should be formatted as fixed point numbers.
   */
  public static final int GridFormatNumberCategoryFixed = 0;

  /**
   * Indicates that numbers should be formatted as currency amounts.
   */
  public static final int GridFormatNumberCategoryCurrency = 1;

  /**
   * Indicates that numbers should be formatted in a date format.
   */
  public static final int GridFormatNumberCategoryDate = 2;

  /**
   * Indicates that numbers should be formatted in a time format.
   */
  public static final int GridFormatNumberCategoryTime = 3;

  /**
   * Indicates that numbers should be formatted as percentages.
   */
  public static final int GridFormatNumberCategoryPercentage = 4;

  /**
   * Indicates that numbers should be formatted as fractions.
   */
  public static final int GridFormatNumberCategoryFraction = 5;

  /**
   * Indicates that numbers should be formatted in a scientific format.
   */
  public static final int GridFormatNumberCategoryScientific = 6;

  /**
   * Indicates that numbers should be formatted using a custom format that is entered
   * with the FormatString property.
   */
  public static final int GridFormatNumberCategoryCustom = 7;

  /**
   * Indicates that numbers should be formatted in a variety of special formats.
   */
  public static final int GridFormatNumberCategorySpecial = 8;

  /**
   * Indicates a general numeric format.
   */
  public static final int GridFormatNumberCategoryGeneral = 9;
}
