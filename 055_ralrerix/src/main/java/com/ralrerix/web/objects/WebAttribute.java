package com.ralrerix.web.objects;

/**
 * The WebAttribute object defines an attribute for filtering. An attribute describes a
 * category of data included in a warehouse and has one or more forms. For example,
 * the Customer attribute has the following forms: ID, First Name, and Last Name. In the
 * object browsing hierarchy, the WebAttribute object is obtained from the WebFolder
 * object. WebAttribute does not have any subobjects. Refer to the interface property
 * descriptions for the properties that are supported, and reference the WebObjectInfo
 * interface for additional properties.
 *
 */
public interface WebAttribute extends WebObjectInfo
{

  /**
   * Retrieves the forms belonging to this attribute. The forms returned include all of
   * the user's valid forms for this attribute. The forms are not populated until the user
   * invokes getForms on the WebObjectSource object or any navigation method to get to
   * them.
   *
   *
   *
   * @return WebAttributeForms object
   */
  public WebAttributeForms getForms();

  /**
   * Retrieves the set of forms belonging to this attribute used as the default for
   * browsing.
   * @return WebAttributeForms object
   *
   */
  public WebAttributeForms getBrowseForms();

  /**
   * Retrieves the set of forms belonging to this attribute used as the default for
   * templates.
   * @return WebAttributeForms object
   *
   */
  public WebAttributeForms getTemplateForms();

  /**
   * Retrieves the forms of this attribute for a displayed-forms code: 0 gives all of the
   * user's forms, 1 the browse forms and 2 the template (report display) forms.
   * @param displayedForms the displayed-forms code
   * @return WebAttributeForms object, or null for any other code
   *
   */
  public WebAttributeForms getForms(int displayedForms);

  /**
   * Retrieves the element source for this attribute.
   *
   *
   *
   * @return WebElementSource object
   */
  public WebElementSource getElementSource();

  /**
   * Retrieves the dimension attribute corresponding to this attribute.
   *
   * @return WebDimensionAttribute object
   */
  public WebDimensionAttribute getDimensionAttribute() throws WebObjectsException;

  /**
   * Indicates whether this attribute is a project attribute.
   *
   * @return true for a project attribute
   */
  public boolean isProjectAttribute();

}
