/*
 * Renders a report's details text inside a div, wraps that div in an Editor panel, and in DHTML
 * mode also emits the client-side bone registration. initializeTransform must run first: it stores
 * the ReportDetailsBean that initEditor, getCloseEvent and renderReportDetails all read.
 * transformForRequestSuccessful sets up the editor's title, CSS, close event and help, then writes
 * the details into the editor's contents. The editor is created lazily and kept for the life of
 * this transform.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ReportDetailsBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class ReportDetailsPanelTransform extends AbstractAppTransform
{

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportDetailsPanelTransform";

    public FormalParameter paneTitleId;
    public FormalParameter panelHeight;

    public final String FP_PANE_TITLE_ID = "paneTitleId";
    public final String FP_PANEL_HEIGHT = "panelHeight";

    /**
     * Set only when initializeTransform receives a ReportDetailsBean, and it must be set before
     * any render method runs.
     */
    private ReportDetailsBean _rdb;
    
    //begin Editor integration
    private Editor _editor = null;
    public FormalParameter helpType;
    public FormalParameter helpTopic;
    //end Editor integration

    public ReportDetailsPanelTransform()
    {
        paneTitleId = addFormalParameter(FP_PANE_TITLE_ID, 1, "", "Indicates the title to be used by the pane");
        setAnnotation(paneTitleId, FormalParameterAnnotation.USABLE);

        panelHeight = addFormalParameter(FP_PANEL_HEIGHT, 1, "", "Indicates the height of the panel");
        setAnnotation(panelHeight, FormalParameterAnnotation.USABLE);

        //begin Editor integration
        scriptClass.setValue("mstrEditorImpl");
        helpType = addFormalParameter("helpType", 1, "user", "Indicates the type of help.");
        setAnnotation(helpType, FormalParameterAnnotation.USABLE);
        helpTopic = addFormalParameter("helpTopic", 1, "", "Indicates the help topic for the help.");
        setAnnotation(helpTopic, FormalParameterAnnotation.USABLE);
        //end Editor integration
    }

    @Override
    public void transformForRequestSuccessful(MarkupOutput out) {
    	// The editor is set up before any content goes into it, so the element it renders has the
    	// title, close handling and help values.
    	initEditor();
        Tag tag = TagsFactory.getInstance().newDivTag();
        // The height value is used as given, so "300px" yields the style
        // "height:300px;overflow:auto"; when the value is empty, the div gets no style.
        if (StringUtils.isNotEmpty(getStringValue(panelHeight))) {
            tag.setAttribute("Style", "height:" + getStringValue(panelHeight) + ";overflow:auto");
        }
        // The details go into the div, the div goes into the editor's contents, and the editor's
        // whole element is then appended to the output.
        renderReportDetails(tag.getContent());
        tag.render(getEditor().getContents());
        out.append(getEditor().renderElement());
        renderJavascript(out);
    }

    /**
     * Render the client side registration.  
     * @param out the MarkupOutput object to render the client side JavaScript into 
     */
    protected void renderJavascript(MarkupOutput out) {
        // beanName is added to the bone properties before renderRegisterBone, so it is part of
        // what gets registered; outside DHTML mode nothing is written.
        if (isDhtml()){
            getClientSideHelper().getBonePropertiesGenerator().setProperty("beanName", _bean.getName());
            renderRegisterBone(out);
        }
    }
    
    
    
    /**
     * initialize the editor that wraps the panel
     */
	protected void initEditor()
	{
		String css = "mstrPanelPortrait";
		Editor ed = getEditor();
		ed.setWebComponent(_rdb); 
		ed.setGlobalCss(css);
		ed.setGlobalContentCss("pane");
		ed.setTitle(getDescriptor(getStringValue(paneTitleId)));
		ed.setUseIFrame(isIFrameEnabled());
		ed.setCloseEvent(getCloseEvent());
		// The close script finds the client-side bone by this transform's ID and calls closeEditor
		// on it.
		ed.setCloseJS("ralrerix.bone('" + getID() + "').closeEditor(false, true);");
		ed.setDisplayFlags(127);
		ed.setUseDHTMLForEditorClose(true);
		ed.setHelpType(getStringValue(helpType));
		ed.setHelpTopic(getStringValue(helpTopic));
    }
    
	protected WebEvent getCloseEvent(){
		// The event can be null if the bean has none for this ID; its arguments are then skipped
		// and null is passed on to the editor.
		WebEvent closeEvent = _rdb.getWebEvent(5010);
		if(closeEvent!= null){			
			closeEvent.setArgumentValue(5018, _rdb.getName());
			closeEvent.setArgumentValue(5017, "false");
		}
		return closeEvent;
	}
	
	protected Editor getEditor(){
		// The first call creates the editor from the app context; later calls return that same
		// instance, so initEditor and rendering share its state.
		if (_editor == null) {
			_editor = GuiElementFactory.getInstance().newEditor(getAppContext());
		}
		return _editor;
	}
    
    public void renderReportDetails(MarkupOutput out)
    {
    	String details = _rdb.getReportDetails();
    	
        // Null or empty details produce no output at all.
        if (StringUtils.isNotEmpty(details)) {
        	
        	// the report description inside the details is left unencoded
        	// unless HTML on object descriptions is disallowed
        	String desc = _rdb.getReportDescription();
        	String detailstring;
        	
        	// When the default for allowHTMLOnObjectDesc is "0", the whole details text is
        	// encoded; otherwise the description substring is left as is and only the rest is
        	// encoded.
        	if(HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc","0"))
        		detailstring= HTMLHelper.encode(details);
        	else{
        		detailstring= HTMLHelper.encodeExcludeSubStr(desc,details);
        	}

        	// Line breaks become <br> after encoding, so the inserted tags are not escaped.
        	out.append(detailstring.replace("\n", "<br>"));	
        	
        }                
    }

    @Override
    public boolean canTransform(Transformable bean) {
        return bean instanceof ReportDetailsBean;
    }

    public String getDescription() {
        return "Generates the content for the Report Details Panel on the report page";
    }

    /**
     * Initialize the Transform and keep the bean if it is a Report Details bean
     */
    @Override
    public void initializeTransform(Transformable bean)
    {
        super.initializeTransform(bean);

        // A bean of any other type leaves the stored details bean unchanged.
        if (bean instanceof ReportDetailsBean)
            _rdb = (ReportDetailsBean) bean;
    }

    @Override
    public Class getSupportedBeanType()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", ReportDetailsBean.class);
        }
        return ReportDetailsBean.class;
    }
}
