package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ToolbarBean;
import com.ralrerix.web.app.beans.ToolbarSetBean;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

/**
 * This transform can be used with a <code>ToolbarSet</code> bean. Attaching this
 * transform to a <code>ToolbarSetBean</code> gives it rendering capabilities.
 *  
 */
public class ToolbarSetTransform extends AbstractAppTransform implements LayoutTransform
{

  /** FormalParameter representing Toolbar style */
  protected FormalParameter toolbarStyle;

  // fields for logging
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ToolbarSetTransform";
  
  /** Constructor for the ToolbarSetTransform Class. Adds a new parameter to hold special Toolbar styling */   
  public ToolbarSetTransform()
  {
    super();
    toolbarStyle = addFormalParameter("toolbarStyle", 1, "", "Indicates the name of the style to use to render toolbars.");
    setAnnotation(toolbarStyle, FormalParameterAnnotation.USABLE);
  }

  /** Initialize CSS classes */ 
  @Override
  public void initializeCss()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "initializeCss");
    super.initializeCss();

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "initializeCss");
  }

  /** Returns the supported bean type, <code>ToolbarSetBean</code> */ 
  @Override
  public Class getSupportedBeanType()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
    
    Class retValue = com.ralrerix.web.app.beans.ToolbarSetBean.class;
    
	if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", retValue);
    
    return retValue; 
  }
  
  /** Gets the description of the transform */
  public String getDescription()
  {
    String retValue = "This transform is used to render a Toolbar Set Bean";

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value",
          retValue);

    return retValue;
  }

  /** Renders the layout, or all toolbars if no layout was rendered */
  @Override
  public void transformForRequestSuccessful(MarkupOutput mo)
  {

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", mo);
	
    // get ToolbarSetBean
    ToolbarSetBean tsb = getToolbarSetBean();
    
    // get arraylist of ToolbarBeans from ToolBarSetBean
    ArrayList tbBeans = tsb.getToolbarBeans();

    // did renderLayout already render the chosen beans
    // instead of exhaustively rendering our own beans?
    if (!renderLayout(mo))
    {
      // render all ToolbarBeans
      for(int i = 0; i < tbBeans.size(); i++)
        renderToolbar(mo, (ToolbarBean) tbBeans.get(i));
    }
    
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
  }
  
  /**
   * Method to render a single ToolbarBean it will create a <code>GuiComponent</code>
   * and pass it the supplied ToolbarBean. It will then pull in a toolbarStyle 
   * parameter to add to the GuiComponent allowing the GuiComponent to decide how
   * to render the supplied ToolbarBean.
   *   
   * @param mo the MarkupOutput to write the component to
   * @param tb the ToolbarBean to render
   */
  public void renderToolbar(MarkupOutput mo, ToolbarBean tb)
  {
    // obtain a GuiComponent
    GuiComponent gc = GuiElementFactory.getInstance().newGuiComponent(getToolbarSetBean().getAppContext());

    // set the WebComponent on the GuiComponent
    gc.setWebComponent(tb);

    // set the style
    String ts = getStringValue(toolbarStyle);
    if((ts == null || ts.length() == 0) && tb.hasTransform())
      ts = tb.getTransformInstance().getKey();
    gc.setStyle(ts);
      
    // render the toolbar bean
    gc.renderElement(mo);  
  }
  
  /** Returns the underlying <code>ToolbarSetBean</code> */
  protected ToolbarSetBean getToolbarSetBean()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getToolbarSetBean", "Property value",
          ((ToolbarSetBean) _bean));    
    
    return (ToolbarSetBean) _bean; 
  } 
}
