/*
 * Color gradient editor bean for documents that stores the extra flags and the format type
 * declared by its interface. Each getter returns exactly what the matching setter stored; the
 * gradient behaviour itself comes from the superclass.
 */
package com.ralrerix.web.app.beans;

public class RWDColorGradientEditorBeanImpl extends AbstractColorGradientEditorBeanImpl 
                                            implements RWDColorGradientEditorBean

{  private static final String CLASS_NAME =
      RWDColorGradientEditorBeanImpl.class.getName();

   /**
    * The three flags start false until their setters are called.
    */
   private boolean _startFromSolid = false;
   private boolean _retrieveGradient = false;
   private boolean _allPanels = false;
   /**
    * Format type starts at 1 and is replaced, without any check, by setFormatType.
    */
   private int _formatType = 1;

   public RWDColorGradientEditorBeanImpl()
   {
   }
   
   public void setStartFromSolid(boolean startFromSolid)
   {
      _startFromSolid = startFromSolid;
   }
   
   public void setAllPanels(boolean allPanels)
   {
      _allPanels = allPanels;
   }
   
   public void setFormatType(int formatType)
   {
      _formatType = formatType;
   }
   
   public boolean getStartFromSolid()
   {
      return _startFromSolid;
   }
   
   public boolean getAllPanels()
   {
      return _allPanels;
   }
   
   public int getFormatType()
   {
      return _formatType;
   }
   
   public void setRetrieveGradient(boolean retrieveGradient)
   {
      _retrieveGradient = retrieveGradient;
   }

   public boolean getRetrieveGradient() 
   {
      return _retrieveGradient;
   }
}
