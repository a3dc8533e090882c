/*
 * Renders a FormatToolbarBean by taking the toolbar that the parent ToolbarTransform builds and
 * adding the bean's current target selection, colours and one feature flag to that toolbar's bone
 * properties. getSupportedBeanType ties this transform to FormatToolbarBean, and
 * getToolbarComponent relies on that when it casts the toolbar bean without a check. The
 * description and bean-type methods return constants and log them at FINE level.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FormatToolbarBean;
import com.ralrerix.web.app.gui.Toolbar;
import com.ralrerix.web.app.utils.JsonGenerator;

public class FormatToolbarTransform extends ToolbarTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FormatToolbarTransform";
  
  /**
   * @see com.ralrerix.web.beans.AbstractWebTransform#getDescription()
   */
  @Override
  public String getDescription()
  {
    String s = "This transform is used to render a Format Toolbar Bean";
    if (Log.logger.isLoggable(Level.FINE)) 
    {Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.FormatToolbarTransform", "getDescription", "Property value", s);};
    return s;
  }

  /**
   * @see com.ralrerix.web.beans.Transform#getSupportedBeanType()
   */
  @Override
  public Class getSupportedBeanType()
  {
    if (Log.logger.isLoggable(Level.FINE)) 
    {Log.logger.entering("com.ralrerix.web.app.transforms.FormatToolbarTransform", "getSupportedBeanType");}
    
    Class cls = FormatToolbarBean.class;
    if (Log.logger.isLoggable(Level.FINE)) 
    {Log.logger.exiting("com.ralrerix.web.app.transforms.FormatToolbarTransform", "getSupportedBeanType", cls);}
    
    return cls;
  }
  
  
  /** 
   * @see com.ralrerix.web.app.transforms.ToolbarTransform#getToolbarComponent()
   */
  protected Toolbar getToolbarComponent()
  {
    if (Log.logger.isLoggable(Level.FINE)) 
    {Log.logger.entering("com.ralrerix.web.app.transforms.FormatToolbarTransform", "getToolbarComponent");}
    
    // The parent builds the toolbar first, and this method only adds entries to the bone props of
    // that same object. Calling super is therefore required before anything else here.
    Toolbar toolbar = super.getToolbarComponent();

    JsonGenerator boneProps = toolbar.getBoneProps();
    // The cast depends on the bean matching getSupportedBeanType; a bean of any other type makes
    // it throw ClassCastException.
    FormatToolbarBean formatToolbar = (FormatToolbarBean)this.getToolbarBean();
    // The five preSelected* keys pass along the object axis, id and level and the grid position
    // and unit that the bean currently targets.
    boneProps.setProperty("preSelectedObjectAxis", formatToolbar.getTargetObjectAxis());
    boneProps.setProperty("preSelectedObjectId", formatToolbar.getTargetObjectId());
    boneProps.setProperty("preSelectedObjectLevel", formatToolbar.getTargetObjectLevel());
    boneProps.setProperty("preSelectedGridPosition", formatToolbar.getTargetGridPosition());
    boneProps.setProperty("preSelectedGridUnit", formatToolbar.getTargetGridUnit());
    // Fill, line and font colours go out under the short keys bgcolor, lncolor and color.
    boneProps.setProperty("bgcolor", formatToolbar.getFillColor());
    boneProps.setProperty("lncolor", formatToolbar.getLineColor());
    boneProps.setProperty("color", formatToolbar.getFontColor());
    
    // gradientInfo is added only when it is non-empty, so an empty gradient leaves the key out
    // instead of sending an empty value.
    if (StringUtils.isNotEmpty(formatToolbar.getGradientInfo()))
      boneProps.setProperty("gradientInfo", formatToolbar.getGradientInfo());

    // A nested JSON object holds a single flag, grid-graph-formatting, which is true when the bean
    // reports that feature as available; it is attached under "features" below.
    JsonGenerator features = new JsonGenerator();
    features.setProperty("grid-graph-formatting", formatToolbar.isFeatureAvailable("grid-graph-formatting"));
    
    boneProps.setProperty("features", features);
    
    if (Log.logger.isLoggable(Level.FINE)) 
    {Log.logger.exiting("com.ralrerix.web.app.transforms.FormatToolbarTransform", "getToolbarComponent", toolbar);}
    
    return toolbar;
  }
  

  
}
