package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;

import java.util.ArrayList;

/**
 * Format editor for a grid cell's color gradient. When a target level and axis are both set
 * (neither is -1), the colors, angle and offsets are read from the grid's WebFormat objects for
 * that target; otherwise the superclass values apply.
 */
public class GridColorGradientEditorBeanImpl extends RWDColorGradientEditorBeanImpl implements GridColorGradientEditorBean
{

  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GridColorGradientEditorBeanImpl";

  
  /**
   * -1 means unset; the grid lookups in this class run only when both axis and level differ from
   * -1.
   */
  private int _targetAxis = -1;

  private int _targetPosition = -1;

  private int _targetLevel = -1;

  /**
   * Filled by collectData and then passed to every property lookup, so the getters depend on
   * collectData having run for the current target.
   */
  private ArrayList _webFormats = null;

  /**
   * Checks to see if the color gradient is in solid mode.
   * 
   */
  public void collectData() throws WebBeanException
  {
    super.collectData();
    // Position is not checked here; only level and axis decide whether the grid target is used.
    if (getTargetLevel() != -1 && getTargetAxis() != -1)
    {
      _webFormats = GridFormatHelper.getGridFormatObjectsArray(getTargetViewBean(getTargetBean(), getActiveViewKey()), getTargetAxis(), getTargetPosition(), getTargetLevel());
      String PROP_FILL_STYLE = "FillStyle";
      String fillStyle = GridFormatHelper.getComparedPropertyValue(getTargetViewBean(getTargetBean(), getActiveViewKey()), _webFormats, "FormattingPatterns",
          PROP_FILL_STYLE, "0", getTargetAxis(), getTargetPosition(), getTargetLevel());
      // Fill style "2" is treated as gradient; any other value, including the "0" default when the
      // property is absent, starts the editor in solid mode.
      setStartFromSolid(!"2".equals(fillStyle));
    }
  }

  /**
   * gets the axis of the element formatted in the Format Editor
   * 
   * @return int
   */
  public int getTargetAxis()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetAxis", "Property value", String.valueOf(_targetAxis));
    return _targetAxis;
  }
  
  /**
   * sets the axis of the element formatted in the Format Editor
   * 
   * @param v
   */
  public void setTargetAxis(int v)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetAxis", "Property value", String.valueOf(v));
    _targetAxis = v;
  }
  
  /**
   * gets the position within the axis of the element formatted in the Format
   * Editor
   * 
   * @return int
   */
  public int getTargetPosition()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetPosition", "Property value",
          String.valueOf(_targetPosition));
    return _targetPosition;
  }

  /**
   * sets the position within the axis of the element formatted in the Format
   * Editor
   * 
   * @param v
   */
  public void setTargetPosition(int v)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetPosition", "Property value", String.valueOf(v));
    _targetPosition = v;
  }

  /**
   * gets the level of the element formatted in the Format Editor
   * 
   * @return int
   */
  public int getTargetLevel()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetLevel", "Property value", String.valueOf(_targetLevel));
    return _targetLevel;
  }
  
  /**
   * sets the level of the element formatted in the Format Editor
   * 
   * @param v
   */
  public void setTargetLevel(int v)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetLevel", "Property value", String.valueOf(v));
    _targetLevel = v;
  }



  /**
   * Gets the appropriate Web Format object's FillColor property as Web Bean property getColor1().
   *  
   * @return String (HEX color string)
   */
  public String getColor1()
  {
    if (getTargetLevel() != -1 && getTargetAxis() != -1)
    {

      // The decimal color is parsed with 16777215 as the fallback, so an unparsable value becomes
      // 0xFFFFFF and renders as white (#FFFFFF).
      return GridFormatHelper.convertColorDecimalToHTMLHex( HTTPHelper.fixInt( GridFormatHelper.getComparedPropertyValue(getTargetViewBean(getTargetBean(), getActiveViewKey()), _webFormats, "FormattingPatterns", 
          "FillColor", "16777215", getTargetAxis(), getTargetPosition(), getTargetLevel()), 16777215 ) );
    }
    else
    {
      return super.getColor1();
    }
  }


  /**
   * Gets the appropriate Web Format object's GradientColor property as Web Bean property getColor2().
   * Checks to see if the color gradient is in solid mode.
   *  
   * @return String (HEX color string)
   */
  public String getColor2()
  {
    // In solid mode the gradient color comes from the superclass, not from the grid format.
    if ((getTargetLevel() != -1 && getTargetAxis() != -1) && getStartFromSolid() == false)
    {
      return GridFormatHelper.convertColorDecimalToHTMLHex( HTTPHelper.fixInt(GridFormatHelper.getComparedPropertyValue(getTargetViewBean(getTargetBean(), getActiveViewKey()), _webFormats, "FormattingPatterns", 
          "GradientColor", "16777215", getTargetAxis(), getTargetPosition(), getTargetLevel()), 16777215 ));
    }
    else
    {
      return super.getColor2();
    }
  }


  /**
   * Gets the appropriate Web Format object's GradientAngle property as Web Bean property getAngle().
   * Checks to see if the color gradient is in solid mode.
   *  
   * @return int
   */
  public int getAngle()
  {
    if ((getTargetLevel() != -1 && getTargetAxis() != -1) && getStartFromSolid() == false)
    {
      // Integer.valueOf throws NumberFormatException if the stored value is not a plain integer;
      // unlike the colors, there is no fallback here.
      return Integer.valueOf(GridFormatHelper.getComparedPropertyValue(getTargetViewBean(getTargetBean(), getActiveViewKey()), _webFormats, "FormattingPatterns", 
          "GradientAngle", "0", getTargetAxis(), getTargetPosition(), getTargetLevel())).intValue();
    }
    else
    {
      return super.getAngle();
    }
  }


  /**
   * Gets the appropriate Web Format object's GradientXOffset property as Web Bean property getXOffset().
   * Checks to see if the color gradient is in solid mode.
   *  
   * @return int
   */
  public int getXOffset()
  {
    if ((getTargetLevel() != -1 && getTargetAxis() != -1) && getStartFromSolid() == false)
    {
      return Integer.valueOf(GridFormatHelper.getComparedPropertyValue(getTargetViewBean(getTargetBean(), getActiveViewKey()), _webFormats, "FormattingPatterns", 
          "GradientXOffset", "0", getTargetAxis(), getTargetPosition(), getTargetLevel())).intValue();
    }
    else
    {
      return super.getXOffset();
    }
  }

  /**
   * Gets the appropriate Web Format object's GradientYOffset property as Web Bean property getYOffset().
   * Checks to see if the color gradient is in solid mode.
   *  
   * @return int
   */
  public int getYOffset()
  {
    if ((getTargetLevel() != -1 && getTargetAxis() != -1) && getStartFromSolid() == false)
    {
      return Integer.valueOf(GridFormatHelper.getComparedPropertyValue(getTargetViewBean(getTargetBean(), getActiveViewKey()), _webFormats, "FormattingPatterns", 
          "GradientYOffset", "0", getTargetAxis(), getTargetPosition(), getTargetLevel())).intValue();
    }
    else
    {
      return super.getYOffset();
    }
  }

  /** Returns a reference to the current view bean.
   *  
   * @param wcomp  a web component
   * @param currentViewKey  the key of the current view bean
   * @return the view bean, or null if none is found
   */
  private ViewBean getTargetViewBean(WebComponent wcomp, String currentViewKey)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getTargetViewBean", new Object[] { wcomp, currentViewKey });

    WebBean targetViewBean = null;

    // For a document bean the view is looked up by key; a lookup failure is swallowed and the
    // result is null.
    if (wcomp instanceof RWBean)
    {
      WebBean viewWebBean = null;
      try
      {
        viewWebBean = ((RWBean)wcomp).getDefinitionWebBean(currentViewKey);

        if (viewWebBean instanceof ViewBean)
        {
          targetViewBean = (ViewBean)viewWebBean;
        }
      }
      catch (WebBeanException e1)
      {
      }
    }
    else if (wcomp instanceof ReportBean)
    {
      ReportBean rb = (ReportBean)wcomp;

      WebBean viewBean = null;

      try
      {
        viewBean = rb.getViewBean();
      }
      catch (WebBeanException e)
      {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getTargetViewBean", e.getMessage(), e);
      }

      // If getViewBean failed, viewBean is still null and the cast returns null. Any other target
      // type also yields null.
      targetViewBean = (ViewBean)viewBean;
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getTargetViewBean", targetViewBean);

    return (ViewBean)targetViewBean;
  }

}
