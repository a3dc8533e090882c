/*
 * Holds one subtotal's description text, description ID, metric type name and index as plain
 * mutable properties. Each accessor except the index pair logs its value at FINE level before
 * returning or storing it. The text fields start as empty strings, the index starts at 0 and the
 * metric type starts at the subtotal-sum enum name, so a definition that was never set reads as a
 * sum.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;

/**
 * Bean that holds the definition of a subtotal: description id and type 
 */
public class SubtotalDefinition
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubtotalDefinition";
  private String desc = "";
  private String descID = "";
  private int index;

  /**
   * Holds the fully qualified enum constant name as a String; setMetricType stores any string
   * given, without checking it.
   */
  private String enumTypeName = "com.ralrerix.webapi.EnumDSSXMLMetricType.DssXmlMetricSubtotalSum";

  /**
   * sets the description
   * @param desc
   */
  public void setDescription(String desc)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setDescription", "Property value", desc);
    }

    this.desc = desc;
  }
 
  /**
   * gets the character sequence for the description
   */
  public String getDescription()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", this.desc);
    }
    
    return this.desc;
  }
  
  /**
   * sets the descriptionID
   * @param descID
   */
  public void setDescriptionID(String descID)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setDescriptionID", "Property value", descID);
    }
    
    this.descID = descID;   
  }
 
  /**
   * gets the descriptionID
   */
  public String getDescriptionID()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescriptionID", "Property value", this.descID);
    }
    
    return descID;
  }

  public void setMetricType(String type)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setMetricType", "Property value", type);
    }

    this.enumTypeName = type;
  }

  public String getMetricType()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getMetricType", "Property value", this.enumTypeName);
    }

    return this.enumTypeName;
  }
  
  /**
   * The index is neither logged nor validated, and it stays 0 until setIndex is called.
   */
  public int getIndex()
  {
	  return index;
  }
  
  public void setIndex(int ind)
  {
	  this.index = ind;
  }
  
}
