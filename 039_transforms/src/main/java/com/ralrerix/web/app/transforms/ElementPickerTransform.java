/*
 * Renders an element-picker prompt as an editor panel holding a cart of available elements, a drag
 * rectangle and, in DHTML mode, client-side registration script. The constructor registers two
 * formal parameters and names the client script class. initializeTransform stores the bean in
 * elementPicker, and every later render step reads prompt position, elements and events from that
 * field. transformForRequestSuccessful drives rendering: renderEditor builds and configures an
 * Editor and fills its contents through renderOutput. renderOutput configures a CartElementPicker,
 * adds one cart entry per available element, renders the cart and writes hidden inputs that carry
 * the picker event.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.CartElementWebElement;
import com.ralrerix.web.app.beans.ElementPickerBean;
import com.ralrerix.web.app.gui.CartElementPicker;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/*
 *  The format of the formal parameters is:<br>
 *  <pre>
 *        name             type      default value    description
 *       --------        --------   -------------    -----------
 *       editorLayoutFile String
 *       titleLabelID     String
 *  </pre>
 *
 * This transform renders the contents of the ElementPickerBean
 */
public class ElementPickerTransform extends AbstractAppTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ElementPickerTransform";

    // The ElementPicker bean this transform is rendering
    private ElementPickerBean elementPicker;

    // Name of the definition file associated with the editor
    public FormalParameter editorLayoutFile;

    public static final String FP_EDITOR_LAYOUT_FILE = "editorLayoutFile";

    // Label ID used for the editor title
    public FormalParameter titleLabelID;

    public final String FP_TITLE_LABEL_ID = "titleLabelID";

    /**
     * Both parameters default to an empty string and are annotated USABLE, so an unset parameter
     * resolves to that default rather than being absent.
     */
    public ElementPickerTransform() {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "<init>");
        
        editorLayoutFile = addFormalParameter(FP_EDITOR_LAYOUT_FILE, 1, "",
                "Indicates the name of the definition file associated with the editor.");
        setAnnotation(editorLayoutFile, FormalParameterAnnotation.USABLE);
        
        titleLabelID = addFormalParameter(FP_TITLE_LABEL_ID, 1, "",
                "Indicates the title for the editor");
        setAnnotation(titleLabelID, FormalParameterAnnotation.USABLE);
        
        // This inherited scriptClass value names the client implementation whose script file
        // initializeTransform registers, so the two names must stay in step.
        scriptClass.setValue("mstrElementPickerImpl");
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "<init>");
    }

    /**
     * The bean is cast to ElementPickerBean, the type getSupportedBeanType reports, so any other
     * bean type fails here with a ClassCastException. super runs first so inherited state is ready
     * before the script file is registered.
     */
    public void initializeTransform(Transformable bean) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
        
        super.initializeTransform(bean);
        this.elementPicker = (ElementPickerBean) bean;
        
        addDynamicScriptFile("mstrElementPickerImpl.js", "mstrElementPickerImplScript");
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }

    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
        
        // Markup order is the editor first, then the drag div, then the script, so the script
        // follows the elements it refers to.
        renderEditor(output);
        
        Tag gutter = getTagsFactory().newDivTag();
        // The drag div's id is the transform ID plus "_dg", so an ID of "w1" yields "w1_dg".
        gutter.setId(getID() + "_dg");
        gutter.setCssClass("mstrDragRect");
        gutter.render(output);
        
        renderJavascript(output);
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }

    /**
     * This method renders out the necessary javascript for the element picker
     * 
     * @param output
     */
    protected void renderJavascript(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderJavascript", output);
        
        // Outside DHTML mode nothing is emitted, and the bone is never registered on the client.
        if (isDhtml()) {
            this.renderRegisterBone(output);
        }
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderJavascript");
    }

    public String getDescription() {
        return "This transform renders the contents of the ElementPickerBean";
    }

    public Class getSupportedBeanType() {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", ElementPickerBean.class);
        
        return ElementPickerBean.class;
    }

    protected void initEditor(Editor editor) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initEditor", editor);
        
        // Portrait panel styling is the default, and it is replaced by the dialog style only when
        // the transform renders as a dialog.
        String bodyStyle = "mstrPanelPortrait";
        
        if (isDialog()) {
            bodyStyle = "mstrDialogBone";
        }
        
        editor.setWebComponent(_bean);
        editor.setGlobalCss(bodyStyle);
        editor.setGlobalContentCss("pane");
        
        // The form takes its name from the picker bean's root component and is submitted with
        // POST.
        editor.setForm(this.elementPicker.getRoot().getName(), "post", "eleForm");
        // The title is a descriptor looked up from the titleLabelID parameter, not the raw
        // parameter text.
        editor.setTitle(getDescriptor(getStringValue(this.titleLabelID)));
        editor.setUseIFrame(isIFrameEnabled());
        
        // The five bits combine to 0x6D: 0x01|0x04 is 0x05, adding 0x08 gives 0x0D, 0x20 gives
        // 0x2D and 0x40 gives 0x6D.
        int displayFlags = 0x01 | 0x04 | 0x08 | 0x20 | 0x40;
        editor.setDisplayFlags(displayFlags);
        
        // With ID "w1" and prompt position 2, OK runs ralrerix.bone('w1').processApply('2'). Close
        // and Cancel both call closeEditor on the same bone.
        editor.setOkJS("ralrerix.bone('" + getID() + "').processApply('" + this.elementPicker.getPromptPosition() + "')");
        editor.setCloseJS("ralrerix.bone('" + getID() + "').closeEditor();");
        editor.setCancelJS("ralrerix.bone('" + getID() + "').closeEditor();");
        editor.setUseDHTMLForEditorClose(true);
        
        // A custom layout is applied only for a non-null, non-empty value, so the empty default
        // leaves the editor's own layout in place.
        if (getStringValue(this.editorLayoutFile) != null && getStringValue(this.editorLayoutFile).length() > 0) {
            editor.setEditorDefinitionLayout(getStringValue(this.editorLayoutFile));
        }
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initEditor");
    }

    public void renderEditor(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderEditor", output);
        
        // renderOutput writes the cart into the editor's contents buffer before renderElement is
        // called, so the cart ends up inside the rendered editor markup.
        Editor editor = GuiElementFactory.getInstance().newEditor(getAppContext());
        initEditor(editor);
        renderOutput(editor.getContents());
        output.append(editor.renderElement());
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderEditor");
    }

    public void renderOutput(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderOutput", output);
        
        // initializeCartProperties calls initializeCart before any property is set, and the search
        // step runs afterwards, so its settings are applied on top of that initialization.
        CartElementPicker cart = GuiElementFactory.getInstance().newCartElementPicker(getAppContext());
        initializeCartProperties(cart);
        initializeCartSearchAndIncrementalFetch(cart);
        
        CartElements cartElements = new CartElements();
        buildCartElements(cartElements);
        
        // The cart receives the built element list together with the picker's current selected
        // text.
        cart.renderCart(output, cartElements, this.elementPicker.getSelectedText());
        
        // hidden inputs for new event & dhtml
        renderHiddenInputs(output);
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderOutput");
    }
    
    /**
     * Adds one CartElementWebElement per available element, in display-unit order, with its value
     * taken from the qualification attribute form. If reading that value throws
     * WebObjectsException, a warning is logged and the element is still added without a value. An
     * empty unit list yields an empty cart.
     */
    private void buildCartElements(CartElements elements) {
        WebDisplayUnits availableElements = this.elementPicker.getAvailableElements();
        WebAttributeForm selectedAttrForm = this.elementPicker.getQualificationAttributeForm();
        for (int elementIndex = 0; elementIndex < availableElements.size(); elementIndex++) {
            WebElement element = (WebElement) availableElements.get(elementIndex);
            CartElementWebElement cartElement = new CartElementWebElement(element);
            
            try {
                cartElement.setValue(element.getBrowseFormValue(selectedAttrForm));
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "buildCartElements", e.getMessage());
            }
            
            elements.add(cartElement);
        }
    }
    
    protected void initializeCartProperties(CartElementPicker cart) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeCartProperties", cart);
        
        cart.initializeCart();
        // The selected and available argument names set below match the last two entries of
        // addArguments.
        cart.setProperty("RenderSelectedAsTextBox", true);
        cart.setProperty("searchAvailable", false);
        cart.setProperty("availableSize", 10);
        cart.setProperty("selectedSize", 10);
        cart.setProperty("outputMode", true);
        cart.setProperty("blankOptionValue", "");
        cart.setProperty("selectedArgumentName", "selectedText");
        cart.setProperty("availableArgumentName", "AvailableItems");
        
        // multiSelect is written only to turn it off. When multi-select is available, the value
        // left by initializeCart stands.
        if (!this.elementPicker.isMultiSelectAvailable()) {
            cart.setProperty("multiSelect", false);
        }
        
        // The same array instance serves both the add button and double-click, so changing it
        // affects both.
        String[] addArguments = {"AddItemstoElementPickerTextBox", "AvailableItems", "selectedText"};
        cart.setProperty("addArgumentList", addArguments);
        cart.setProperty("addDblClickArgumentList", addArguments);
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeCartProperties");
    }

    protected void initializeCartSearchAndIncrementalFetch(CartElementPicker cart) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeCartSearchAndIncrementalFetch", cart);
        
        // Search and find argument names are resolved through the picker event at the current
        // prompt position, not hard-coded.
        cart.setProperty("searchArgumentName", getArgumentName(8203));
        cart.setProperty("findArgumentName", getArgumentName(8213));
        
        // These block values reach the cart only when an incremental-fetch object exists.
        // Otherwise they are read and dropped.
        int blockBegin = this.elementPicker.getElementBlockBegin();
        int blockCount = this.elementPicker.getElementBlockCount();
        int totalCount = this.elementPicker.getElementChildCount();
        
        // The cart may hold no incrementalFetch property, and the null check skips block
        // configuration in that case.
        IncrementalFetch ifetch = (IncrementalFetch) cart.getProperty("incrementalFetch");
        if (ifetch != null) {
            ifetch.setProperty("blockCount", blockCount);
            ifetch.setProperty("blockBegin", blockBegin);
            ifetch.setProperty("totalCount", totalCount);
            ifetch.setProperty("blockBeginArg", getArgumentName(8204));
            ifetch.setProperty("blockCountArg", getArgumentName(8205));
        }
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeCartSearchAndIncrementalFetch");
    }

    protected void renderHiddenInputs(MarkupOutput output) {
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderHiddenInputs", output);
        
        // The event obtained here is modified in place: the prompt position is set as a string,
        // and a second argument pairs that position with the selected attribute id before hidden
        // inputs are generated from it.
        WebEvent event = this.elementPicker.getPromptsBean().getWebEvent(8008);
        event.setArgumentValue(8201, String.valueOf(this.elementPicker.getPromptPosition()));
        event.setArgumentValue(8233, this.elementPicker.getPromptPosition(), this.elementPicker.getSelectedAttributeId());
        
        // The event arguments must be set before this call, because the hidden inputs are
        // generated from the event's current values. An extra hidden input then marks the request
        // as a tree request.
        HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 1, event, isDhtml());
        ((Tag) HTMLHelper.newInputHidden("isTreeRequest", "true", newNamespaceEncoder())).render(output);
        
        if(Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderHiddenInputs");
    }

    /**
     * Gets the argument name from the prompts bean's event for the
     * current prompt position.
     * 
     * @param arg the argument value whose name we need
     * @return the name of the argument
     */
    private String getArgumentName(int arg) {
        // Logs at FINER rather than FINE because it runs once per argument lookup. Each call looks
        // up event 8008 again and returns the name for arg at the picker's prompt position.
        if(Log.logger.isLoggable(Level.FINER)) Log.logger.entering(CLASS_NAME, "getArgumentName", arg);
        
        WebEvent pickerEvent = this.elementPicker.getPromptsBean().getWebEvent(8008);
        String argumentName = pickerEvent.getArgumentName(arg, elementPicker.getPromptPosition());
        
        if(Log.logger.isLoggable(Level.FINER)) Log.logger.exiting(CLASS_NAME, "getArgumentName", argumentName);

        return argumentName;
    }
}
