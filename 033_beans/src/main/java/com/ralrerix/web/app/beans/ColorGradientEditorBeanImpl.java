/*
 * Stores the settings of a colour-gradient editor as plain properties and carries them across
 * requests through flat-state serialization. Setters and getters only assign and return fields,
 * with no validation or logging. Besides the interface's properties it keeps a graph object ID and
 * series ID, which are serialized with the rest. doFlatState writes twelve values after the
 * superclass state and reads them back in the same order, while isEditor and isEnabled both return
 * true unconditionally.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

public class ColorGradientEditorBeanImpl extends AbstractViewBeanParserBean implements ColorGradientEditorBean
{      
   private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ColorGradientEditorBeanImpl";   
   private String _boneID;  
   private String _controlID;
   /**
    * Defaults to 9999, and the series ID below to -1, until set; both are written and restored by
    * doFlatState.
    */
   private int _objectID = 9999;
   private int _seriesID = -1;
   private String _color1;
   private String _color2;
   private int _shadingStyle;
   private int _transitionType;
   private int _angle;
   private int _xOffset;
   private int _yOffset;
   private int _currentPreview;
       
   /**
    * Numeric settings start at -1 and the two IDs at empty strings; the colours stay null until
    * set.
    */
   public ColorGradientEditorBeanImpl() {
      _boneID = "";
      _controlID = "";
      _shadingStyle = -1;
      _transitionType = -1;
      _angle = -1;
      _xOffset = -1;
      _yOffset = -1;
      _currentPreview = -1;
   }
   
   public void setParentBoneID(String boneID) {
      _boneID = boneID;
   }
   
   public String getParentBoneID() {
      return _boneID;
   }
      
   public void setControlID(String controlID) {
      _controlID = controlID;
   }

   public String getControlID() {
      return _controlID;
   }   
      
   public void setColor1(String color1) {
      _color1 = color1;
   }
   
   public String getColor1() {
      return _color1;
   }     

   public void setColor2(String color2) {
      _color2 = color2;
   }
   
   public String getColor2() {
      return _color2;
   }              
   
   public void setShadingStyle(int shadingStyle) {
      _shadingStyle = shadingStyle;
   }
   
   public int getShadingStyle() {
      return _shadingStyle;
   }
   
   public void setCurrentPreview(int currentPreview) {
      this._currentPreview = currentPreview;
   }
   
   public int getCurrentPreview() {
      return _currentPreview;
   }              
   
   public void setTransitionType(int transitionType) {
      _transitionType = transitionType;
   }
   
   public int getTransitionType() {
      return _transitionType;
   }              

   public void setAngle(int angle) {
      _angle = angle;
   }
   
   public int getAngle() {
      return _angle;
   }              
   
   public void setXOffset(int xoffset) {
      _xOffset = xoffset;
   }
   
   public int getXOffset() {
      return _xOffset;
   }              
   
   public void setYOffset(int yoffset) {
      _yOffset = yoffset;
   }
   
   public int getYOffset() {
      return _yOffset;
   }              

   public void setGraphObjectID(int objectID) {     
      _objectID = objectID;
   }
   
   public int getGraphObjectID() {
      return _objectID;
   }              
   
   public void setGraphSeriesID(int seriesID) {          
      _seriesID = seriesID;
   }       
   
   public int getGraphSeriesID() {
      return _seriesID;
   }                    

   protected void doFlatState(FlatStateSerializer flatState, int version, FlatStateTokenizer flatStateTokenizer)
   {
      // Superclass state comes first so this class's twelve values follow it at a fixed position
      // in the stream.
      super.doFlatState(flatState, version, flatStateTokenizer);
                  
      // save / load properties
      boolean save = (flatState != null);
      boolean load = (!save);

      // Written in this order: bone ID, control ID, object ID, series ID, two colours, shading,
      // preview, transition, angle, x offset, y offset; the load branch reads the same sequence.
      if (save)
      {         
         flatState.addStr(_boneID);
         flatState.addStr(_controlID);
         flatState.addInt(_objectID);
         flatState.addInt(_seriesID);
         flatState.addStr(_color1);         
         flatState.addStr(_color2);                           
         flatState.addInt(_shadingStyle);    
         flatState.addInt(_currentPreview);
         flatState.addInt(_transitionType);
         flatState.addInt(_angle);
         flatState.addInt(_xOffset);         
         flatState.addInt(_yOffset);
      }

      if (load)
      {         
         // The tokenizer is positional, so each read must match the type and order of the writes
         // above; adding a field to only one branch would shift every later value.
         setParentBoneID(flatStateTokenizer.nextStr());
         setControlID(flatStateTokenizer.nextStr());         
         setGraphObjectID(flatStateTokenizer.nextInt());
         setGraphSeriesID(flatStateTokenizer.nextInt());
         setColor1(flatStateTokenizer.nextStr());
         setColor2(flatStateTokenizer.nextStr());
         setShadingStyle(flatStateTokenizer.nextInt());
         setCurrentPreview(flatStateTokenizer.nextInt());
         setTransitionType(flatStateTokenizer.nextInt());
         setAngle(flatStateTokenizer.nextInt());
         setXOffset(flatStateTokenizer.nextInt());
         setYOffset(flatStateTokenizer.nextInt());         
      }
   }
   

   /**
    * Always true for this bean; the logged Boolean.TRUE is that constant result.
    */
   public boolean isEditor() {
   
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE);
      }                  	
   
      return true;
   
   }   
   
   /**
    * No condition is checked, so the result is always true.
    */
   public boolean isEnabled() {
   		
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering(CLASS_NAME, "isEnabled");
      }           	
   
      boolean result = true;
   
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(result));
      }           	
   
      return result;
   	
   }
   
}
