/*
 * Renders the body of a graph drop-zones editor for one graph unit of a document.
 * initializeTransform must run first, because it stores the editor bean that the other methods
 * read. renderEditorContents registers the client script and the bone properties, then renders the
 * target unit. In design mode it renders through the unit's child bean; otherwise it renders one
 * slice of the unit's data beans with a drop-zone graph style.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.beans.RWGraphDropZonesEditorBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.transform.FormalParameters;

import java.util.List;

public class RWGraphDropZonesEditorTransform extends AbstractEditorTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWGraphDropZonesEditorTransform";
    private RWGraphDropZonesEditorBean _gdzBean = null;

	public void initializeTransform(Transformable oTransformable) {
		super.initializeTransform(oTransformable);
		_gdzBean = (RWGraphDropZonesEditorBean) oTransformable;
	}

	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,CLASS_NAME,"getSupportedBeanType","Property value",
					RWGraphDropZonesEditorBean.class);
		}
		return RWGraphDropZonesEditorBean.class;
	}
    
	public void renderEditorContents(MarkupOutput output) {
 		getClientSideHelper().addScriptDependency("mstrGraphDropZonesEditor.js", "mstrGraphDropZonesEditorScript");
 		getClientSideHelper().getBonePropertiesGenerator().setProperty("boneID", _gdzBean.getBoneID());
 		getClientSideHelper().getBonePropertiesGenerator().setProperty("boneKey", _gdzBean.getActiveViewKey());
 		
		RWBean rwBean = (RWBean)_gdzBean.getTargetBean();
		// The design path renders the child bean keyed by the active view, with sub-block
		// rendering turned off first. The view path instead picks a data bean by slice index.
		if (((RWFrameBean)rwBean.getParent()).getDesignMode() == 1) {		// design mode
		    super.setRenderSubBlock(false);
		    renderBean(output, rwBean.getChild(_gdzBean.getActiveViewKey()), "ReportGraphStyle-ForRWDesignDropZones");
		}
		else {		// view mode
		    try {
		        List dataWebBeans = rwBean.getDataWebBeans(_gdzBean.getActiveViewKey());
    	        // The slice index chooses the entry of the data-bean list, e.g. 0 for the first.
    	        // The same entry is read again for the transform call below, so the style and the
    	        // render target match.
    	        TransformInstance ti = BeanHelper.addStyle((Transformable)dataWebBeans.get(_gdzBean.getSliceIndex()), "ReportGraphStyle-ForRWDropZones");
    	        // Size, width, height and zoom reach the style only when its transform declares
    	        // parameters with those names.
    	        setFormalParameter(ti, "graphSize", "2");
    	        setFormalParameter(ti, "graphWidth", _gdzBean.getGraphWidth());
    	        setFormalParameter(ti, "graphHeight", _gdzBean.getGraphHeight());
    	        setFormalParameter(ti, "zoomFactor", _gdzBean.getZoomFactor());
    	        ti.getTransform().transform((Transformable)dataWebBeans.get(_gdzBean.getSliceIndex()), output); 
		    } catch (WebBeanException e) {
		        // On a WebBeanException the error is logged and the graph is left out of the
		        // editor body.
		        Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderEditorContents", e.getLocalizedMessage());
		    }
		}
	}
	
	/**
	 * Names that the transform does not declare are silently skipped.
	 */
	private void setFormalParameter(TransformInstance transformInstance, String name, Object value) {
		FormalParameters fps = transformInstance.getTransform().getFormalParams();
		if (fps.containsFormalParameter(name)) {
			fps.getFormalParameter(name).setValue(value);
		}
	}
	
	public String getDescription() {
		return "This transform renders the graph drop zones editor in RW mode";
	}
	
	protected String getEditorTitle() {
		RWDataSet rwDataSet = getDataset();
		// The title is empty when no graph dataset is found.
		return (rwDataSet != null)? rwDataSet.getSourceObject().getName() : "";
	}
	
	private RWDataSet getDataset() {
		RWDataSet dataset = null;
		try {
			// Looks up the unit by the active view key in the document definition. A missing unit,
			// a non-graph unit or any exception along the call chain yields null.
			RWUnitDef rwUnit = ((RWBean)_gdzBean.getTargetBean()).getRWInstance().getDefinition().findUnit(_gdzBean.getActiveViewKey());
			// 52 is the graph unit type
			if (rwUnit != null && rwUnit.getType() == 52)
				dataset = ((RWGridGraphDef) rwUnit).getDataSet();
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDataset", e.getLocalizedMessage());
			dataset = null;
		}
		return dataset;
	}
}
