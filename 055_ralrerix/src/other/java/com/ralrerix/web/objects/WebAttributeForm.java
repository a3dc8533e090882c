package com.ralrerix.web.objects;

/**
 * The WebAttributeForm interface defines an attribute form that may be added to a
 * template. An attribute form is a sub-object of a given attribute, describes the
 * attribute, and is used as a display value and label within the report. Attribute
 * forms may be lookup forms, description forms, or ID forms. Refer to the interface
 * property descriptions for the properties that are supported, and reference the
 * WebObjectInfo interface for additional properties.
 *
 */
public interface WebAttributeForm extends WebObjectInfo
{
  /**
   * The description of the form use. For example, this could be an older label for the
   * WebAttributeForm, such as Description or Short Name.
   * @return String
   *
   */
  public String getUseDescription();

  /**
   * The name of the form use. This label is, for example, Name or Short Name.
   * @return String
   *
   */
  public String getUseName();

  /**
   * The internal type of the form, or the type of data that it represents.
   * @return int
   *
   */
  public int getBaseAttributeFormType();

  /**
   * The internal data type of this form, or the type of data that it represents.
   * @return int
   *
   */
  public int getBaseAttributeFormDataType();

  /**
   * True if this form has a base form defined, else false.
   * @return boolean
   *
   */
  public boolean hasBaseAttributeForm();
}
