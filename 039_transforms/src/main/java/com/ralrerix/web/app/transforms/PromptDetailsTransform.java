/*
 * Renders a PromptDetailsBean's target component inside an editor GUI element. initializeTransform
 * stores the bean, then transformForRequestSuccessful configures the editor through initEditor,
 * renders the target into the editor's contents, appends the editor markup and, in DHTML mode,
 * adds the client-side registration script. The editor is created lazily by getEditor and kept in
 * a field, so every step of one transform instance works on the same editor. The three formal
 * parameters, all defaulting to an empty string, control the pane title, an optional style for
 * rendering the target, and an optional editor layout file.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptDetailsBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

/**
 * This class renders the target of the PromptDetailsBean inside an editor.
 * 
 */
public class PromptDetailsTransform extends AbstractAppTransform {

	/** Class name of this class, used in logging. **/
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptDetailsTransform";

	/**
	 * Formal parameters are assigned in the constructor; the FP_ constants hold the names they are
	 * registered under.
	 */
	public FormalParameter paneTitleId;
	public final String FP_PANE_TITLE_ID = "paneTitleId";
	
	public FormalParameter promptSummaryStyleName;
	public final String FP_STYLE_TO_USE = "promptSummaryStyleName";

	public FormalParameter editorLayoutFile;
	public static final String FP_EDITOR_LAYOUT_FILE = "editorLayoutFile";
	
	private PromptDetailsBean promptDetailsBean = null;

	private Editor editor = null;

    /**
	 * Constructor of the transform.
	 */
	public PromptDetailsTransform() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "<init>");
		}

		// Each parameter is registered with an empty default and marked USABLE.
		this.editorLayoutFile = addFormalParameter(FP_EDITOR_LAYOUT_FILE,
				1, "", "Indicates the name of the definition file associated " +
				"with the editor.");
		setAnnotation(this.editorLayoutFile, FormalParameterAnnotation.USABLE);		
		
		this.promptSummaryStyleName = addFormalParameter(FP_STYLE_TO_USE, 1, "",
				"Indicates the style to use for transforming either the child or the target of the SimpleBean");
		setAnnotation(this.promptSummaryStyleName, FormalParameterAnnotation.USABLE);

		this.paneTitleId = addFormalParameter(FP_PANE_TITLE_ID, 1, "",
		"Indicates the title to be used by the pane");
    setAnnotation(this.paneTitleId, FormalParameterAnnotation.USABLE);		    
    
    // Sets the inherited scriptClass parameter, so the client script object is built from this
    // class name.
    this.scriptClass.setValue("mstrEditorImpl");

		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "<init>");
		}
	}
	
	/**
	 * Override initializeTransform method and get the
	 * PromptDetailsBean
	 */
	@Override
    public void initializeTransform(Transformable transformable) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", transformable);
		}
		super.initializeTransform(transformable);
		// Throws ClassCastException for any other bean type; initEditor, renderOutput and
		// getCloseEvent all read this field, so it must be set before they run.
		this.promptDetailsBean = (PromptDetailsBean) transformable;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/**
	 * The call back method that is called if the web component initializes successful.
	 * 
	 * @param output
	 *            The MarkupOutput
	 */
	@Override
    public void transformForRequestSuccessful(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
		}

		// The editor must be configured before its contents are filled and its element rendered,
		// because renderElement wraps whatever renderOutput wrote into getContents().
		initEditor();

		// render the target into the editor contents
		renderOutput(getEditor().getContents());
		output.append(getEditor().renderElement());

		renderJavascript(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}
	
	/**
	 * Renders js appended by this transform.
	 * 
	 * @param output
	 */
	protected void renderJavascript(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderJavascript", output);
		}
		// Registration script is written only for DHTML output.
		if (isDhtml()) {
			renderRegisterBone(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderJavascript");
		}
	}
	
	/**
	 * This method inits the editor.
	 */
	protected void initEditor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initEditor");
		}
		// Dialogs get the dialog style; everything else uses the portrait panel style.
		String globalCss = "mstrPanelPortrait";
		if (isDialog()) {
			globalCss = "mstrDialogBone";
		}
		getEditor().setWebComponent(this.promptDetailsBean);
		getEditor().setGlobalCss(globalCss);
		getEditor().setGlobalContentCss("pane");	
		// The editor field is read directly here; it is non-null only because the getEditor()
		// calls above have already created it.
		this.editor.setTitle(getDescriptor(getStringValue(this.paneTitleId)));

		getEditor().setUseIFrame(isIFrameEnabled());
		// Help is configured only when the bean exposes event 3046; otherwise the editor gets no
		// help topic or event.
		WebEvent helpEvent = this._bean.getWebEvent(3046);
		if (helpEvent != null) {
			helpEvent.setArgumentValue(3037, "Prompts.htm");
			this.editor.setHelpTopic("#Prompts19");
			this.editor.setHelpEvent(helpEvent);
		}
		getEditor().setCloseEvent(getCloseEvent());
		// Closing runs closeEditor on the client object registered under this transform's ID.
		getEditor().setCloseJS("ralrerix.bone('" + getID() + "').closeEditor();");
		getEditor().setDisplayFlags(111);
		getEditor().setUseDHTMLForEditorClose(true);
		
		// An empty or null layout file name leaves the editor's own default layout in place.
		if (getStringValue(editorLayoutFile) != null && getStringValue(editorLayoutFile).length() > 0) {
			getEditor().setEditorDefinitionLayout(getStringValue(editorLayoutFile));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initEditor");
		}
	}

	/**
	 * Renders the output. Decorating the target with others
	 */
	protected void renderOutput(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOutput", output);
		}

		WebComponent targetComponent = this.promptDetailsBean.getTargetBean();
		// The target is flagged as changed before it is rendered.
		targetComponent.setChanged(true);
				
		// A non-empty style takes priority; if there is no style and the target is not
		// Transformable, nothing is written to the output.
		if (StringUtils.isNotEmpty(getStringValue(this.promptSummaryStyleName))) {
			// if the promptSummaryStyleName is not empty, that means the client set
			// it for us, so we use a guicomponent to render whatever that is
			GuiComponent component = GuiElementFactory.getInstance().newGuiComponent(getAppContext());
			component.setName(targetComponent.getName());
			component.setWebComponent(targetComponent);
			component.setStyle(getStringValue(this.promptSummaryStyleName));
			component.renderElement(output);
		} else if (targetComponent instanceof Transformable) {
			Transformable transBean = (Transformable) targetComponent;

			// if not, we use the default PromptsSummaryTransform.
			TransformInstance ti = transBean.addTransform(new PromptsSummaryTransform());
			try {
				ti.setKey(targetComponent.getName() + "_MSTRDefaultPromptSummaryTransform");
				output.append(transBean.transform(ti.getKey()));
			} catch (KeyDoesNotExistException ke) {
	            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderOutput", ke.getMessage());
			} catch (TransformDoesNotExistException te) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderOutput", te.getMessage());
			} catch (KeyAlreadyExistsException ae) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderOutput", ae.getMessage());
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOutput");
		}
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#getSupportedBeanType()
	 */
	@Override
    public Class getSupportedBeanType() {
		return PromptDetailsBean.class;
	}

	/**
	 * @see com.ralrerix.web.transform.Transform#getDescription()
	 */
	@Override
    public String getDescription() {
		return "This transform renders the contents of the Target of the PromptDetailsBean"
				+ " using an editor";
	}

	/**
	 * Get the close event.
	 */
	protected WebEvent getCloseEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCloseEvent");
		}
		// Event 5010 may be absent; in that case null is returned and passed on to setCloseEvent
		// unchanged.
		WebEvent closeEvent = this.promptDetailsBean.getWebEvent(5010);
		if (closeEvent != null) {
			// The close event carries this bean's name as argument 5018 and the literal "false" as
			// argument 5017.
			closeEvent.setArgumentValue(5018, this.promptDetailsBean
					.getName());
			closeEvent.setArgumentValue(5017, "false");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCloseEvent");
		}
		return closeEvent;
	}

	/**
	 * Creates the editor on first use and returns the same instance on every later call, so all
	 * configuration and rendering in one request share it.
	 */
	protected Editor getEditor() {
		if (this.editor == null) {
			this.editor = GuiElementFactory.getInstance().newEditor(this.getAppContext());
		}
		return this.editor;
	}
}
