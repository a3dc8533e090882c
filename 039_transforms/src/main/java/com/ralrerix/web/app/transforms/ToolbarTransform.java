/*
 * Renders a toolbar bean as markup. On a successful request it first tries the layout path. Only
 * when renderLayout reports that nothing was drawn does it build a Toolbar GUI element and render
 * that instead. The toolbar is assembled fresh on each call from the inherited _bean field, which
 * must be a ToolbarBean since that is the bean type this transform advertises. Client-side timing
 * markers bracket the whole rendering.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ToolbarBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Toolbar;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.Map;

/**
 * This class is used to render a toolbar at the caller location.
 */
public class ToolbarTransform extends AbstractAppTransform implements LayoutTransform {
    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.ToolbarTransform";

    /**returns class of the bean it supports*/
    @Override
    public Class getSupportedBeanType() {
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
        }
        // The returned class tells the framework which beans this transform can be bound to, and
        // getToolbarBean's cast depends on it.
        Class supportedBean = ToolbarBean.class;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", supportedBean);
        }
        return (supportedBean);
    }

    /**returns a description of this transform*/
    @Override
    public String getDescription() {
       String description = "This transform is used to render a Toolbar Bean";
       if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription","Property value", description);
        }
       return description;
    }

    /**renders the layout, or the toolbar if there is no layout, if operation was successful*/
    @Override
    public void transformForRequestSuccessful(MarkupOutput markupOutput) {
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", markupOutput);
        }

        // Start and end markers share the key getID()+"ToolbarTransform" so they can be paired,
        // and the end marker is logged whichever branch rendered.
        ClientLog.logStartTime(getID()+"ToolbarTransform", markupOutput);
        // Layout and toolbar are mutually exclusive: the toolbar is drawn only as a fallback when
        // renderLayout returns false.
        if (!renderLayout(markupOutput)) {
            renderToolbar(markupOutput);
        }
        ClientLog.logEndTime(getID()+"ToolbarTransform", markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }
    
    public void renderToolbar(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderToolbar", markupOutput);
        }
        
        // A new Toolbar is built for every render, so it reflects the bean's state at render time.
        getToolbarComponent().renderElement(markupOutput);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderToolbar");
        }

    }

    /** returns the toolbar bean */
    protected ToolbarBean getToolbarBean(){
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getToolbarBean", "Property value", (ToolbarBean)_bean);
        }
        // Throws ClassCastException if this transform was bound to a bean that is not a
        // ToolbarBean.
        return (ToolbarBean)_bean;
    }

    /** returns a built toolbar component */
    protected Toolbar getToolbarComponent() {
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getToolbarComponent");
        }

        Toolbar tb  = GuiElementFactory.getInstance().newToolbar(getToolbarBean().getAppContext());
        // The toolbar acts on the bean's target when one is set, and otherwise on the toolbar bean
        // itself.
        WebComponent targetComponent = (WebComponent)getToolbarBean().getTargetBean();
        if (targetComponent == null) {
        	targetComponent = getToolbarBean();
        }
        tb.setWebComponent(targetComponent);
        // extraUrl and extraInput are inherited transform properties resolved to strings here.
        tb.setExtraUrl(getStringValue(extraUrl));
        tb.setExtraInput(getStringValue(extraInput));
        tb.setToolbar(getToolbarBean().getToolbarInfo());
        // The toolbar class gets the transform's _cssPrefix while the pickers class is used
        // unprefixed.
        tb.setToolbarCss(_cssPrefix + "mstrToolbar");
        tb.setPickersCss("mstrPickers");        
        JsonGenerator props = tb.getBoneProps();
        // The bean path is set before the additional properties, which are copied in the map's
        // iteration order. A null map adds nothing.
        props.setProperty("tbBeanPath", getToolbarBean().getPath());
        Map<String, String> additionalProps = getToolbarBean().getToolbarProps();
        if (additionalProps != null) {
        	for (Map.Entry<String, String> e : additionalProps.entrySet()) {
        		props.setProperty(e.getKey(), e.getValue());
        	}
        }
        
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getToolbarComponent", tb);
        }
        return tb;
    }
}
