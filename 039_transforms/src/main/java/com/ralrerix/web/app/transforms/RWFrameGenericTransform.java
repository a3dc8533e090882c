/*
 * Renders a document frame. It picks a style name from the frame's view state and formal
 * parameters and renders the document bean with that style. If rendering fails in visualization
 * mode, it falls back to a default Flash transform. renderDocumentData calls getDocumentStyleName,
 * which calls isInVisualizationMode; these methods and getFeatures reach the document bean through
 * the frame bean held in _bean. For iframe requests, renderRegisterBone runs the inherited
 * registration and then adds a script that sends a JSON map of feature flags to the client viewer
 * bone.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FrameBean;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.ArrayList;

public class RWFrameGenericTransform extends FrameGenericTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWFrameGenericTransform";
    protected FormalParameter rwStyle;
    protected FormalParameter rwSWFStyle;
    protected FormalParameter rwAnalysisSWFStyle;

    FrameBean _frame;
    
    public RWFrameGenericTransform() {
        // Each of the three style parameters defaults to an empty string. Outside visualization
        // mode, getDocumentStyleName reads exactly one of them.
        rwStyle = addFormalParameter("rwStyle", 1, "", "This is the name of the style to use when rendering the rw bean.");
        setAnnotation(rwStyle, FormalParameterAnnotation.USABLE);
        
        rwSWFStyle = addFormalParameter("rwSWFStyle", 1, "", "This is the name of the SWF style to use when rendering the rw bean.");
        setAnnotation(rwSWFStyle, FormalParameterAnnotation.USABLE);
        
        rwAnalysisSWFStyle = addFormalParameter("rwAnalysisSWFStyle", 1, "", "This is the name of the IVE style to use when rendering the rw bean.");
        setAnnotation(rwAnalysisSWFStyle, FormalParameterAnnotation.USABLE);
    }

    /**
     * Builds a flat JSON object mapping each feature name to its availability, e.g.
     * {"add-history-list": true, "enable-add-history-list": false}, then lets appendCustomFeatures
     * add to the same generator. With no document bean, the generator is returned empty.
     */
    private JsonGenerator getFeatures()
    {
        RWBean rwBean = ((RWFrameBean)_bean).getRWBean();
        JsonGenerator jsonGenerator = new JsonGenerator();
        if (rwBean != null)
        {
            ArrayList featuresList = getFeaturesList();
            for (int i = 0; i < featuresList.size(); i++) 
            {
                String featureName = (String) featuresList.get(i);
                jsonGenerator.setProperty(featureName, rwBean.isFeatureAvailable(featureName));
            }
            
            appendCustomFeatures(jsonGenerator);
        }
        return jsonGenerator;
    }
    
    private ArrayList<String> getFeaturesList()
    {
        ArrayList list = new ArrayList();
        list.add("add-history-list");
        list.add("enable-add-history-list");
        
        return list;
    }

    public void renderDocumentData(MarkupOutput output){

        RWBean rwBean = ((RWFrameBean)_bean).getRWBean();

        try {
            // Every exception is caught so the error is written into the page instead of ending
            // the frame's output. In visualization mode, the document is then rendered a second
            // time with the default Flash transform.
            renderBean(output,rwBean.getName(), getDocumentStyleName());
        } catch (Exception e) {
            // display error in output
            displayError(output, CLASS_NAME, "renderDocumentData",e);
            // Render transform        
            if (isInVisualizationMode(rwBean)){
                renderDefaultVisualizationTransform(output, rwBean);
            }
            
        }
    }

    protected void renderRegisterBone(MarkupOutput output) {
        super.renderRegisterBone(output);
        
        StringBuilder updateBoneString = null;
        if (isIFrameRequest())
        {
            JsonGenerator features = new JsonGenerator();
            features.setProperty("features", getFeatures());
            updateBoneString = new StringBuilder();
            // The typeof guard makes the script do nothing on pages where the client-side ralrerix
            // object is absent. The feature map, nested under a "features" key, is encoded because
            // it ends up inside a double-quoted string passed to loadInit.
            updateBoneString.append("if (typeof(ralrerix) != 'undefined') ");
            updateBoneString.append("loadInit(\"ralrerix.getViewerBone()\", ");
            updateBoneString.append("\"ralrerix.getViewerBone().updateFeatures(");
            updateBoneString.append(JavaScriptHelper.encodeJSCode(features.toString()));
            updateBoneString.append(");\");\n");
        }
        
        AppContext appContext = getAppContext();
        if (ClientSideHelper.usePageResourceManagerForScripts(appContext))
        {
            if (updateBoneString != null)
                ClientSideHelper.addInlineScript(output, appContext, updateBoneString);
        } else {
            
            // This div is rendered even when updateBoneString is null, which happens for every
            // non-iframe request, so the element with the _updateBone id suffix is always present.
            Tag divTag = getTagsFactory().newDivTag();
            divTag.setId(getID() + "_updateBone");
            divTag.setAttribute("iframe","true");
            if (updateBoneString != null)
            {
                ClientSideHelper.addInlineScript(divTag.getContent(), appContext, updateBoneString);     
            }
            
            divTag.render(output);
        }
    }

    protected String getDocumentStyleName(){
        String styleName = null;
        RWBean rwBean = ((RWFrameBean)_bean).getRWBean();

        // The settings are checked with 4 when the bean's own view mode is a visualization mode
        // and with 8 otherwise. The selected visualization then becomes the style name. A
        // WebBeanException or WebObjectsException leaves styleName null.
        if (isInVisualizationMode(rwBean)){
            try {
                if (Visualization.isObjectInVisualizationMode(rwBean.getVisualizationViewMode()))
                    VisualizationsHelper.checkVisualizationSettings(rwBean, getAppContext(), 4);
                else
                    VisualizationsHelper.checkVisualizationSettings(rwBean, getAppContext(), 8);


                styleName = VisualizationsHelper.getDocVisualizationSettings(rwBean).getSelectedVisualization();
            } catch(WebBeanException e){
            } catch(WebObjectsException e){
            }
        } else {
            // The analysis style takes precedence over the Flash style, which takes precedence
            // over rwStyle. For example, with both view-mode features on, rwAnalysisSWFStyle is
            // returned.
            if (isFeatureAvailable("rw-analysis-view-mode")) {
                styleName = getStringValue(rwAnalysisSWFStyle);
            } 
            else if (isFeatureAvailable("rw-flash-view-mode"))
                styleName = getStringValue(rwSWFStyle);
            else
                styleName = getStringValue(rwStyle);
        }
        return styleName;
    }

    public boolean isInVisualizationMode(RWBean rwBean) {
        RWFrameBean rwFrameBean = (RWFrameBean)_bean;
        int media = rwFrameBean.getCurrentViewMedia();
        // Returns true only when the frame has the doc-visualization feature and its current view
        // media is 8, 2 or 1.
        return rwFrameBean.isFeatureAvailable("is-doc-visualization-mode")
               && ((media == 8) || (media == 2) || (media == 1));
    }
    

    /**
     * Renders the document with a default Flash transform.
     */
    private void renderDefaultVisualizationTransform(MarkupOutput markupOutput, WebBean webBean){
        // A new transform is added to the bean on each call. Its key is built from the bean name,
        // e.g. "doc1_MSTRDefaultTransform".
        TransformInstance transformInstance = webBean.addTransform(new RWFlashTransform());

        try {
            // If that key is already taken, the exception is ignored and getKey below returns
            // whatever key the instance holds.
            transformInstance.setKey(webBean.getName() + "_MSTRDefaultTransform");            
        } catch (KeyAlreadyExistsException e) {}

        try {
            // Any failure here is swallowed, so nothing is appended and the error rendered by
            // renderDocumentData is the only output.
            markupOutput.append(webBean.transform(transformInstance.getKey()));
        } catch (IllegalArgumentException e) {

        } catch (IllegalStateException e) {

        } catch (TransformDoesNotExistException e) {

        } catch (KeyDoesNotExistException e) {
        }
    }   
}
