/*
 * Renders a view-filter editor panel for a document bean. transformForRequestSuccessful builds an
 * Editor and fills its contents with either the parent's error markup or the layout output. It
 * then appends a drag-rectangle div and the JavaScript. initEditor wires the editor buttons to
 * client scripts that fire update-manager events on the filter element's path and close the bone
 * by this transform's ID. In RW-editable, interactive or design mode, those scripts also submit
 * the update-manager changes.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;

public class ViewFilterEditorRWTransform extends ViewFilterElementPanelTransform { 
    
    private static final String CLASS_NAME = ViewFilterEditorRWTransform.class.getName();
    
    /**
     * Replaced by a new editor on every renderEditor call.
     */
    private Editor editor = null;

	public void transformForRequestSuccessful(MarkupOutput out) {
		renderEditor(out);
		Tag tag = getTagsFactory().newDivTag();
		tag.setId(getID() + "_dg");
		tag.setCssClass("mstrDragRect");
		tag.render(out);
        renderJavascript(out);
	}

    public void transformForRequestInError(MarkupOutput out) {
        // Error requests take the same path, because renderEditor itself checks the XML status and
        // uses the parent's error rendering when needed.
        transformForRequestSuccessful(out);
    }

    @Override
    public WebBeanError getWebBeanErrorInfo() {
        WebBeanError error = super.getWebBeanErrorInfo();
        if (error == null) {
            // Falls back to the expression bean's error, so filter-expression errors show when the
            // bean reports none; this assumes _bean is a FilterElementBean.
            error = ((FilterElementBean) _bean).getExpressionBean().getErrorInfo();
        }
        return error;
    }

    public void renderEditor(MarkupOutput out){
         editor = GuiElementFactory.getInstance().newEditor(getAppContext());
         initEditor(editor);
         
         MarkupOutput contents = editor.getContents();
         
         // status 4: the bean reported execution errors
         if(_bean.getXMLStatus() == 4) {
        	 super.transformForRequestInError(contents);
         } else {
        	 renderOutput(contents);
         }
        
         // The contents are filled through getContents before renderElement, so they are part of
         // the rendered element.
         out.append(editor.renderElement());
    } 

    protected void initEditor(Editor editor) {
        String panelCss = "mstrPanelPortrait";
        if (this.isDialog())
            panelCss = "mstrDialogBone";
        
        editor.setWebComponent(_bean);
        editor.setGlobalCss(panelCss);
        editor.setGlobalContentCss("pane");
        
        editor.setTitle(getDescriptor(getStringValue(this._titleParam)));
        
        editor.setUseIFrame(isIFrameEnabled());
        
        editor.setUseDHTMLForEditorClose(false);
        if(isEditable()){
            // The editable branch uses display flags 127 and sets apply, OK, cancel and close
            // scripts; the read-only branch below uses 124 and sets only cancel and close.
            editor.setDisplayFlags(127);
            
            // Apply and OK are enabled only when both the VF and VL expression edit modes equal 1;
            // otherwise buttons 2 and 1 are disabled and no OK or apply script is set.
            boolean enableVFApply = (_filterElement.getVFExpressionEditMode() == 1) ? true : false;
            enableVFApply = enableVFApply && (_filterElement.getVLExpressionEditMode() == 1);
            boolean useApplyRWSyntax = _filterElement.isFeatureAvailable("rw-editable-view-mode");
            boolean isInteractive = _filterElement.isFeatureAvailable("rw-interactive-view-mode");
            
            if( enableVFApply ==  false){
                editor.setButtonDisabled(2 , true);
                editor.setButtonDisabled(1 , true);
            } 
            else{
                StringBuffer applyJsBuffer = new StringBuffer();
                if(useApplyRWSyntax || isInteractive || isDesignMode() ) {
                	 // In these modes the apply event carries argument 262144034 set to "1";
                	 // otherwise it is generated with no extra arguments.
                	 String[] args = new String[]{String.valueOf(262144034), "1"};
                     generateUpdateManagerEventJSString(applyJsBuffer, _filterElement.getPath(), getApplyEvent(), args, false);
                }
                else {
	               	 generateUpdateManagerEventJSString(applyJsBuffer, _filterElement.getPath(), getApplyEvent(), null, false);
                }
                String okJsBuffer = applyJsBuffer.toString();
                // The OK script is the event script, then the close call, then a submit in the
                // special modes, for example: event;...closeEditor();submitUpdateManagerChanges().
                okJsBuffer += ";" + "ralrerix" + ".bone('" + getID() + "').closeEditor();";
                 
                if(useApplyRWSyntax || isInteractive || isDesignMode())
                	okJsBuffer += "submitUpdateManagerChanges()";
                editor.setOkJS(okJsBuffer);
                // The apply script starts again from the event script alone, so Apply fires the
                // event (and the submit in the special modes) without closing the editor.
                applyJsBuffer = new StringBuffer(applyJsBuffer.toString());
                
                if(useApplyRWSyntax || isInteractive || isDesignMode())
                	applyJsBuffer.append("submitUpdateManagerChanges()");
                editor.setApplyJS(applyJsBuffer.toString());
            }
            
            StringBuffer jsReset = new StringBuffer();
            // Cancel fires the cancel-all event on the filter path and then closes the editor.
            generateUpdateManagerEventJSString(jsReset, _filterElement.getPath(), getCancelAllEvent(), null, false);
            jsReset.append(";" + "ralrerix" + ".bone('" + getID()
                + "').closeEditor();");
            editor.setCancelJS(jsReset.toString());
            
            editor.setCloseJS("ralrerix" + ".bone('" + getID()
                + "').closeEditor();");
            editor.setUseDHTMLForEditorClose(true);
            
        } else {
            editor.setDisplayFlags(124);
            // In read-only mode, Cancel is relabeled with descriptor 2102 and only closes the
            // editor.
            editor.setCancelLabel(getDescriptor(2102));
            editor.setUseDHTMLForEditorClose(true);
            editor.setCancelJS("ralrerix" + ".bone('" + getID()
                    + "').closeEditor();");
            
            editor.setCloseJS("ralrerix" + ".bone('" + getID()
                    + "').closeEditor();");
        }
        
        editor.setHelpType(getStringValue(helpType));
        editor.setHelpTopic(getStringValue(helpTopic));
    }
    
    private void renderOutput(MarkupOutput out){
        if (this.isEditable()){
            renderEventHiddenInputs(out);
            if (isDhtml()){
                int stateLevel = this.getBeanStateLevel();
                // In DHTML editable mode, the target bean's default state level is aligned with
                // this transform's state level before the layout is rendered.
                _filterElement.getTargetBean().setDefaultStateLevel(stateLevel);
            }
        }

        // A missing layout throws an error instead of producing empty editor contents.
        if (!renderLayout(out))
            throw new WebAppRuntimeException("No layout defined for this transform");

        renderJavascript(out);
    }

    @Override
    public boolean isEditableOrEmpty() {
    	// Treated as editable when the filter editor frame is empty, even if editing is not
    	// allowed.
    	return isFilterEditorFrameEmpty() || isEditable();
    }

	/**
	 * Overrides the method to specify whether the bean is a RW view filter. 
	 * @param json JsonGenerator
	 */
	@Override
	protected void setBoneProperties(JsonGenerator json) {
		// The flag is true only when the filter type equals 6.
		json.setProperty("isRWViewFilter", this._filterElement.getFilterType() == 6);
		super.setBoneProperties(json);
	}
	
	@Override
	protected boolean isDesignMode() {
		// Design mode means the target bean, cast to RWBean, has execution mode 2.
		return ((RWBean)_filterElement.getTargetBean()).getExecutionMode() == 2;
	}
	
	protected boolean isMetricDimtyTooltipEnabled() {
		// Metric tooltips are turned off in design mode.
		return !isDesignMode(); 
	}
	
	/**
	 * Specify that in Report Services Framework, the apply or cancel buttons are not required.
     * @return whether the apply and cancel button should be enabled or not. 
	 */
	@Override
    public boolean isApplyCancelEnabled() {
	    return false;
    }	

	/**
     * @return boolean indicating whether onblur event will trigger apply.
	 */
	@Override
    public boolean getAutoApply() {
	    return false;
    }
	
	/**
	 * Specifies the O bone id to attach to the UI.
	 */
	@Override
	protected String getBoneId() {
		return this.getID();
	}
	
    @Override
    public WebEvent getApplyEvent() {
        // With the RW-editable feature, the apply event always carries argument 262144034 set to
        // "1"; initEditor also passes this value in its own argument list in the special modes.
        WebEvent event = _filterElement.getWebEvent(262144023);
        if (_filterElement.isFeatureAvailable("rw-editable-view-mode")){
            event.setArgumentValue(262144034, "1");
        }
        return event;
    }     
}
