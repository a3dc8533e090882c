/*
 * Renders the properties editor for the bean's selected visualization. initializeTransform casts
 * the bean and registers a dynamic script. renderEditorContents either renders the visualization's
 * props-editor style through the bean or writes a descriptor message. The title and help topic
 * come from the same selected visualization. Only renderEditorContents assigns editorStyle, which
 * setBoneProperties sends to the client, so rendering must run first for that property to be
 * non-null.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.VisualizationPropertiesEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.WebObjectsException;

public class VisualizationPropertiesEditorTransform extends AbstractEditorTransform {
    /**
     * Source-class name passed to every logp call.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.VisualizationPropertiesEditorTransform";
    /**
     * Typed view of _bean, assigned in initializeTransform; every other method dereferences it, so
     * initialization must come first.
     */
    VisualizationPropertiesEditorBean _editorBean;
    /**
     * Style chosen by the last render that found a visualization; null before then, and left
     * unchanged by a render that finds none.
     */
    private String editorStyle;

	@Override
    public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		// super sets _bean first; a bean of another type throws ClassCastException, and
		// getSupportedBeanType names the expected type.
		_editorBean = (VisualizationPropertiesEditorBean) _bean;
		// With the script class "mstrVisPropsEditorImpl", this registers
		// "mstrVisPropsEditorImpl.js" under the name "mstrVisPropsEditorImplScript".
		this.addDynamicScriptFile(this.getScriptClass() + ".js", this.getScriptClass() + "Script");
	}
	
    @Override
	public void renderEditorContents(MarkupOutput mo) {
        try {
            Visualization visualization = _editorBean.getSelectedVisualization();
            if (visualization!= null) {
            	editorStyle = visualization.getPropsEditor();
            	// A non-empty style is handed to the bean for rendering; a null or empty style
            	// falls back to the descriptor message.
            	if (StringUtils.isNotEmpty(editorStyle)) {
            		mo.append(_editorBean.transform(editorStyle));
            	} else {
            		// String.replace substitutes every "##" in the descriptor text with the style
            		// name.
            		mo.appendHtml(this.getDescriptor(7757).replace("##", visualization.getStyleName()));
            	}
            	
            }
        } catch (Exception e) {
            // Any failure is only logged, so markup already appended to mo stays and the editor
            // may render partly or empty.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEditorContents", "Error rendering editor: " + e.getMessage());
        }
		
	}

	@Override
	protected String getEditorTitle() {
		String title = "";
    	try {
    		Visualization visualization = _editorBean.getSelectedVisualization();
    		if (visualization != null) {
    			String displayName = visualization.getDescriptor();
    			// A non-empty descriptor id overrides the visualization's own descriptor text with
    			// the looked-up descriptor.
    			if(StringUtils.isNotEmpty(visualization.getDescriptorId())) {
    				displayName = getDescriptor(visualization.getDescriptorId());
    			}
    			title = this.getDescriptor(7756).replace("##", displayName);
    		}
    	} catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getEditorTitle", "Error getting selected visualization:" + e.getMessage());
    	} catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getEditorTitle", "Error getting selected visualization:" + e.getMessage());
    	}
    	// Empty when nothing is selected or either lookup exception occurred.
    	return title;
	}
	
	protected void setBoneProperties(JsonGenerator jg){
		jg.setProperty("scope", _editorBean.getScope());
		// Read from the current request's keys rather than from the bean.
		jg.setProperty("visEditorId", _editorBean.getAppContext().getRequestKeys().getValue("visEditorId"));
		jg.setProperty("visProps", _editorBean.getVisPropsJson());
		jg.setProperty("editorStyle", editorStyle);
    	// Editor-specific properties are set before the superclass adds its own.
    	super.setBoneProperties(jg);
    }

	@SuppressWarnings("rawtypes")
	public Class getSupportedBeanType() {
		return VisualizationPropertiesEditorBean.class;
	}
	
	/**
	 * Sets the help of the visualization properties based on the visualization type.
	 */
    @Override
    protected void initHelp(Editor window) {
    	
    	try {
    		Visualization visualization = _editorBean.getSelectedVisualization();
    		if (visualization != null) {
    			String visualizationType = visualization.getId();
	    		// Each recognised visualization id gets help type "user" and its own topic page.
	    		if ("InteractiveGrid".equals(visualizationType)) {
	    			window.setHelpType("user");
	    			window.setHelpTopic("interactive_grid_properties_dialog_box.htm");
	    		} else if ("Map".equals(visualizationType)) {
	    			window.setHelpType("user");
	    			window.setHelpTopic("map_properties_dialog_box.htm");
	    		} else if ("ImageLayout".equals(visualizationType)) {
	    			window.setHelpType("user");
	    			window.setHelpTopic("image_map_properties_dialog_box.htm");
	    		} else if ("ImageViewer".equals(visualizationType)) {
	    			window.setHelpType("user");
	    			window.setHelpTopic("image_viewer_properties_dialog_box.htm");
	    		} else if ("TimeSeriesGraph".equals(visualizationType)) {
	    			window.setHelpType("user");
	    			window.setHelpTopic("time_series_properties_dialog_box.htm");
	    		} else if ("MarkerMashup".equals(visualizationType)) {
	    			window.setHelpType("user");
	    			window.setHelpTopic("marker_mashup_properties_dialog_box.htm");
	    		} else if ("ESRIMap".equals(visualizationType)) {
	    			window.setHelpType("user");
	    			window.setHelpTopic("esri_map_properties_dialog_box.htm");
	    		} else if ("GoogleMap".equals(visualizationType)) {
	    			window.setHelpType("user");
	    			window.setHelpTopic("google_map_properties_dialog_box.htm");
	    		} else {
	    			// Unrecognised ids keep the editorElements flags but clear the bit with value
	    			// 16; for example, 31 becomes 15.
	    			window.setDisplayFlags(getIntValue(editorElements) & (~ 16));
	    		}
    		}
    	} catch (WebObjectsException e) {
    	} catch (WebBeanException e) {
    	}
    }

	@Override
	protected String getScriptClass() {
		return "mstrVisPropsEditorImpl";
	}

    public String getDescription() {
        return "This transform generates the content for the Visualization Properties Editor which allows users to save visualization-specific custom properties";
    }
}
