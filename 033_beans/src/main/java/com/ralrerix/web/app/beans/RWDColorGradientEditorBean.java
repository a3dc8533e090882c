/*
 * Color gradient editor contract for documents, adding a start-from-solid flag, an all-panels
 * flag, a format type and a retrieve-gradient flag, each with a getter and a setter.
 */
package com.ralrerix.web.app.beans;

public interface RWDColorGradientEditorBean extends ColorGradientEditorBean
{  public boolean getStartFromSolid()   ;
   public boolean getAllPanels()        ;
   public int      getFormatType()      ;

   public void     setStartFromSolid(boolean startFromSolid)   ;
   public void     setAllPanels(boolean allPanels)        ;
   public void     setFormatType(int formatType)      ;
   public void     setRetrieveGradient( boolean retrieve );
   public boolean  getRetrieveGradient();
}
