/*
 * Declares the properties of a colour-gradient editor: parent and control identifiers, two
 * colours, and integer shading, preview, angle, offset and transition settings.
 * ColorGradientEditorBeanImpl implements it and starts each of these integers at -1.
 */
package com.ralrerix.web.app.beans;

public interface ColorGradientEditorBean extends ViewBeanParserBean, ReportFrameElement
{

   public void setParentBoneID(String boneID);       
public String getParentBoneID();
   
public void setControlID(String controlID);
   
   public String getControlID();
       
public void setColor1(String color1);
public String getColor1();

public void setColor2(String color2);
public String getColor2();

   
public void setShadingStyle(int value);
public int getShadingStyle();

public void setCurrentPreview(int value);
public int getCurrentPreview();

public void setAngle(int value);
public int getAngle();

public void setXOffset(int value);
public int getXOffset();
    
public void setYOffset(int value);
public int getYOffset();

public int getTransitionType();
public void setTransitionType(int value);

}
