/*
 * Shows the subset view limit editor inside an editor frame instead of inline. On a successful
 * request it prepares the filter element's expression bean, builds a fresh Editor whose contents
 * come from renderOutput and appends it, then adds a drag overlay div and the client script. In
 * DHTML mode initializeTransform registers the script named by scriptClass. The editor's cancel
 * and close actions call closeEditor on the client bone whose ID is this transform's ID, matching
 * getBoneId. Operator rendering and view-mode sub-expression rendering produce no markup here.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.tags.Tag;

public class SubsetViewLimitElementDialogTransform extends
		SubsetViewLimitElementTransform {
	
	/**
	 * Editor created by the latest renderEditor call; it is replaced on every render.
	 */
	private Editor editor = null;
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubsetViewLimitElementDialogTransform";

	public SubsetViewLimitElementDialogTransform() {
		// Runs after the parent constructor, so it replaces the parent's "vlForm" with "vldForm".
		_formName = "vldForm";
	}
	
	@Override
	public void transformForRequestSuccessful(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", mo);
		
		super.initExpressionBeanTransform(_filterElement.getExpressionBean() );
		this.renderEditor(mo);
	
		//add an overlay on top of everything
		Tag overlay = this.getTagsFactory().newDivTag();
		// The overlay ID is the transform ID plus "_dg"; for example, an ID of "abc" gives
		// "abc_dg".
		overlay.setId(getID() + "_dg");
		overlay.setCssClass("mstrDragRect");
		overlay.render(mo);
		
		this.renderJavascript(mo);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,
					"transformForRequestSuccessful");
	}
	
	@Override
	public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		
		// register the bone script as a dependency
		if (isDhtml()) {
			// If scriptClass resolves to "X", the file "X.js" is registered under the name
			// "XScript".
			this.getClientSideHelper().addScriptDependency(
					getStringValue(scriptClass) + ".js", 
					getStringValue(scriptClass) + "Script");
		}
	}
	
	protected void initExpressionBeanTransform(FilterElementBean filterElementBean) 
	{
		super.initExpressionBeanTransform(filterElementBean);
	}
	
	protected void initEditor(Editor editor) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initEditor", editor);
		// Dialog mode gets the dialog frame class; every other mode keeps the portrait panel
		// class.
		String greenPaneCls = "mstrPanelPortrait";
	    if (isDialog())
	    {
	    	greenPaneCls = "mstrDialogBone";
	    }
	    
		//initialize fields
		editor.setWebComponent(_bean);
		editor.setGlobalCss(greenPaneCls);
		editor.setGlobalContentCss("pane");
		if (isEditable()) {
			// A form is set only when the element is editable; it is named after the filter
			// element's root and posts under _formName.
			editor.setForm(_filterElement.getRoot().getName(), "post",
					_formName);
		}
		editor.setTitle(getDescriptor("mstrWeb." + getStringValue(_titleParam)));
		editor.setUseIFrame(isIFrameEnabled());
		editor.setUseDHTMLForEditorClose(true);
		// editor buttons and display options bit mask
		editor.setDisplayFlags(125);
		// Cancel and close share the same script, so both only close the editor on the client.
		editor.setCancelJS("ralrerix.bone('" + this.getID() + "').closeEditor();");
		editor.setCloseJS("ralrerix.bone('" + this.getID() + "').closeEditor();");

		editor.setHelpType(getStringValue(helpType));
		editor.setHelpTopic(getStringValue(helpTopic));
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initEditor");
	}
	
	public void renderEditor(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEditor", mo);
		// A new Editor is built on each call, and its contents are rendered before renderElement
		// so that the appended markup includes them.
		editor = GuiElementFactory.getInstance().newEditor(getAppContext());
		initEditor(editor);
		renderOutput(editor.getContents());
	    mo.append(editor.renderElement());
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEditor");
	}
	
	private void renderOutput(MarkupOutput mo) {
		if (isEditable()) {
			// Editable mode writes the hidden event inputs and a hidden default event list holding
			// the multi-event ID.
			renderEventHiddenInputs(mo);
			((Tag) HTMLHelper.newInputHidden(GenericWebEvent.URL_DEFAULT_EVENT_LIST, String
					.valueOf(_multiEvent.getID()), newNamespaceEncoder())).render(mo);
			if (isDHTML) {
				// In DHTML mode the expression bean's parent takes the current bean state level as
				// its default.
				int stateLevel = getBeanStateLevel();
				_filterElement.getExpressionBean().getParent().setDefaultStateLevel(stateLevel);
			}
		}
		if (!renderLayout(mo)) {
			// A failed layout render is only reported on standard output, and the script is still
			// rendered after it.
			System.out.println("no layout");
		}
		renderJavascript(mo);		
	}
	
	@Override
	protected String getBoneId() {
		// The bone ID equals the transform ID, the same ID the editor's cancel and close scripts
		// address.
		return getID();
	}
	
	@Override
	protected void renderOperator( MarkupOutput output, WebOperatorNode child, WebNode parent, WebNode grandParent, int phandle, boolean block_operator )
    {
	}
	
	@Override
	protected void renderSubExpressionViewMode(MarkupOutput output, WebExpression subExpression, WebNode leftChild, int drillIndex, boolean enabled)
	{
	}
}
