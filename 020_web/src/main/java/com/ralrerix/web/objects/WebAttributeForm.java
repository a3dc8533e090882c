package com.ralrerix.web.objects;

/**
 * The interface defines properties and methods of an attribute form.
 * It is derived from WebObjectInfo.
 * &lt;p&gt;
 * The attribute forms' metadata object id is of this format:
 * AttributeID:FormID#xn.
 * &lt;p&gt;
 * e.g. B8FA56C54C810EA9439BEC9A3E5F2070:67262BB943A41DAE0F770D8ECA83E5CC#x1 means
 * Customer Id Descripiton form, where 67262BB943A41DAE0F770D8ECA83E5CC is globally
 * unique ID of Customer Desc form. 
 *
 * @map Web Attribute Form element: AttributeForm
 */
public interface WebAttributeForm extends WebObjectInfo {
  /**
   * Returns the Use name for this attribute form.
   *
   * @return A string of name of the attribute form.
   */  
  String getUseName();
  
  /**
   * Returns the Use description for this attribute form.
   *
   * @return A string of description of the attribute form.
   */  
  String getUseDescription();
  
  /**
   * Get the base form type.
   * 
   * @return An int indicates one of the attribute form types.
   */
  public int getBaseAttributeFormType();  
  
  /**
   * Returns the data type of the base attribute form.
   */
  public int getBaseAttributeFormDataType();
  
  /**
   * The method returns if the base attribute form is null.
   * If the base attribute of the form is null, it means this attribute form is in un-resolved status.
   *
   * @return boolean : true if the base attribute form is not null, otherwise false.
   */
  public boolean hasBaseAttributeForm();

  /**
   * @return the ID of the base form of this form, -1 when it has none
   */
  public int getBaseAttributeFormID();
  
  /**
   * Check if the attribute form is ID form.
   */
  public boolean isIDForm();
  
  /**
   * Checks if the attribute form can be used in the "from" or "end" 
   * definition of a qualification qualification, i.e. can be used in a report/document filter.
   * @return true if the attributeform can be used in qualification, otherwise return false.
   */
   public boolean canBeUsedInReportLimits();
   
   /**
    * Returns if form is a search form.
    */
   public boolean isSearchForm();

   /**
    * The geographic role of the form; 0 when it has none.
    */
   public int getGeoRole();

   /**
    * The time role of the form; 0 when it has none.
    */
   public int getTimeRole();

   /**
    * The formula of the form's base form; empty when it has none.
    */
   public String getBaseFormFormula();

   /**
    * Whether the form is indexed.
    */
   public boolean isIndexed();

}
