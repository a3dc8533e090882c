package com.ralrerix.web.objects;

/**
 * The EnumGridFormatGenericValues interface enumerates the generic possible values that
 * may be returned by WebFormat type objects. For convenience, the values of this
 * enumeration parallel the definitions in GridFormatGenericValues.
 */
public interface EnumGridFormatGenericValues
{
  /**
   * Represents the default property state. Refer to individual methods for a description
   * of the value represented by the default enumeration.
   */
  public static final int GridFormatGenericValuesDefault = -1;

  /**
   * Represents the "No" property state. Refer to individual methods for a description
   * of the value represented by this enumeration.
   */
  public static final int GridFormatGenericValuesUseNo = 0;

  /**
   * Represents the "Yes" property state. Refer to individual methods for a description
   * of the value represented by this enumeration.
   */
  public static final int GridFormatGenericValuesUseYes = 1;
}
