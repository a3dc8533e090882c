package com.ralrerix.web.objects;

/**
* WebDimensionHeader is a report header that represents one or more Attribute Forms or a single Attribute.
* <P>
* @see WebHeader
* @see WebDimensionHeader
* 
*/
class WebDimensionHeaderImpl extends WebHeaderImpl implements WebDimensionHeader {
       
   /**
    * Both fields stay null until the package setters run; toString prints them as they stand.
    */
   WebAttribute att;
   WebAttributeForm attForm;   
    
   protected WebDimensionHeaderImpl(WebReportGridFactory factory, int flag) {
      super(factory, flag);
   }
   
   public WebAttribute getWebAttribute() {
      return att;
   }
   public WebAttributeForm getWebAttributeForm() {
      return attForm;
   }

   /**
    * Appends the attribute and the form to the base header text.
    */
   public String toString() {
      return super.toString() +"+[attribute=" + att + " form=" + attForm + ']';
   }
   /*package*/ void setWebAttribute(WebAttribute inAtt) {
      att = inAtt;
   }
   /*package*/ void setWebAttributeForm(WebAttributeForm inAttForm) {
      attForm = inAttForm;
   }

}
