package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;

/**
 * Contract for an editor: title, a button bar with apply, OK, cancel, help and close buttons, an
 * event and a JS string per button, an optional surrounding form, content markup and CSS per
 * region.
 */
public interface Editor extends GuiElement {

	/**
	 * Values 1 to 3 naming the editor's action buttons.
	 */
	public final static int APPLY_BUTTON = 1;
	public final static int OK_BUTTON = 2;
	public final static int CANCEL_BUTTON = 3;

	/**
	 * 
	 * @param title The name of the editor
	 */
	public void setTitle(String title);

	/**
	 * Get the title of the menu editor
	 * @return
	 *      the title of the menu editor
	 */
	public String getTitle();

	/**
	 * Sets the action buttons bar tag
	 * @param actionButtons action buttons bar tag
	 */
	public void setActionButtonsBar(Tag actionButtons);

	/**
	 * Gets the action buttons bar tag
	 * @return
	 *      action buttons bar tag
	 */
	public Tag getActionButtonsBar();

	/**
	 * Sets whether this template should hide the focus in some template elements.
	 * In some places we want to hide the focus (i.e. border around an input field) from template elements.
	 * This happens when we want to have something like TextField to have hidden border, etc.
	 * In order to provide accessibility to hidden border elements, we need to have informational flag which
	 * will guide us how to render location of the focus.
	 * @param hideFocus true to hide focus from some input elements, false otherwise
	 */
	public void setHideFocus(boolean hideFocus);
	
	/**
	 * Returns the flag stored by setHideFocus, which guides how focus is shown on borderless
	 * elements.
	 */
	public boolean isHideFocus();

	/**
	 * Sets the tooltip value for the Help button
	 * @param helpTooltip value for the tooltip
	 */
	public void setHelpToolTip(String helpTooltip);

	/**
	 * Gets the tooltip value for the Help button
	 * @return
	 *      Tooltip value for the Help button
	 */
	public String getHelpToolTip();

	/**
	 * Set the flag which defines which buttons to show on the editor, depending on the flag
	 * various combinations of buttons are shown/hidden on the window
	 * for example setDisplayFlags(APPLY_BUTTON | OK_BUTTON | CANCEL_BUTTON);
	 * show all those buttons
	 * 
	 * @param flags
	 */
	public void setDisplayFlags(int flags);

	/**
	 * Get the flags which is set for the Editor which defines which buttons to show on the editor, depending on the flag
	 * various combinations of buttons are shown/hidden on the window
	 * for example setDisplayFlags(APPLY_BUTTON | OK_BUTTON | CANCEL_BUTTON);
	 * 
	 */
	public int getDisplayFlags();

	/**
	 * Appends specified flag to the right of the buttons bar.
	 * In this case this would be Help button.
	 */
	public void appendDisplayFlag(int flag);

	/**
	 * Specify the JavaScript function to execute when the help button is clicked
	 * @param helpEvent
	 */
	public void setHelpEvent(WebEvent helpEvent);
	/**
	 * Paired with setHelpEvent; renderHelpButton(markup, helpEvent, helpType) takes both values
	 * together.
	 */
	public void setHelpType(String helpType);

	/**
	 * Retrieve the JavaScript function to execute when the help button is clicked
	 * @return the help event
	 */
	public WebEvent getHelpEvent();
	/**
	 * Returns the value stored by setHelpType.
	 */
	public String getHelpType();

	/**
	 * Sets the help topic for the editor window.
	 * @param helpTopic help topic name
	 */
	public void setHelpTopic(String helpTopic);

	/**
	 * Specify the JavaScript function to execute when Close button is clicked
	 * 
	 * @param closeEvent
	 */
	public void setCloseEvent(WebEvent closeEvent);

	/**
	 * Gets the JavaScript function to execute when Close button is clicked
	 * @return
	 *      the close event
	 */
	public WebEvent getCloseEvent();

	/**
	 * Specify the JavaScript function to execute when the apply button is clicked
	 * @param applyEvent
	 */
	public void setApplyEvent(WebEvent applyEvent);

	/**
	 * Gets the WebEvent to be done when the apply button is clicked
	 * @return
	 *      the apply event
	 */
	public WebEvent getApplyEvent();

	/**
	 * Specify the JavaScript function to execute when the OK button is clicked
	 * @param okEvent
	 */
	public void setOkEvent(WebEvent okEvent);

	/**
	 * Gets the WebEvent to be done when the ok button is clicked
	 * @return
	 *      the ok event
	 */
	public WebEvent getOkEvent();

	/**
	 * Specify the JavaScript function to execute when the cancel button is clicked
	 * @param cancelEvent
	 */
	public void setCancelEvent(WebEvent cancelEvent);

	/**
	 * Gets WebEvent to be done when cancel button is clicked
	 * @return
	 *      the cancel event
	 */
	public WebEvent getCancelEvent();

	/**
	 * Sets the text for the Help button.
	 */
	public void setHelpLabel(String helpLabel);

	/**
	 * Sets the text for the close button.
	 */
	public void setCloseLabel(String closeLabel);

	/**
	 * Sets the text for the apply button.
	 */
	public void setApplyLabel(String applyLabel);

	/**
	 * Sets the text for the OK button.
	 */
	public void setOKLabel(String OKLabel);

	/**
	 * Sets the text for the Cancel button.
	 */
	public void setCancelLabel(String cancelLabel);

	/**
	 * Sets the tooltip text for the apply button.
	 */	
	public void setApplyTooltip(String applyToolTip);

	/**
	 * Sets the tooltip text for the OK button.
	 */    
	public void setOKTooltip(String OKToolTip);

	/**
	 * Sets the tooltip text for the cancel button.
	 */
	public void setCancelTooltip(String cancelToolTip);

	/**
	 * set the button disabled on the editor
	 * @param buttonName
	 * @param disable
	 */
	public void setButtonDisabled(int buttonName, boolean disable);

	/** 
	 * Specify the <FORM> to surround all the editor content.
	 * It will be processed by the C-Function MstrEditor.
	 * 
	 * @param formName Name of the HTML form (will be passed as MstrEditor.FormName)
	 * @param formAction The URL of the page to load when data from the form is submitted.
	 * (the page should contain the C-Function MSTRWeb.
	 * @param formMethod post or get.
	 * 
	 */
	public void setForm(String formName, String formAction, String formMethod);

	/** Specify the <FORM> to surround all the editor content.
	 *  The form method can be POST or GET and it will be processed by the C-Function MstrEditor.
	 * 
	 * @param formName Name of the HTML form (will be passed as MstrEditor.FormName) 
	 * @param formAction The URL of the page to load when data from the form is submitted.
	 * (the page should contain the C-Function MSTRWeb.
	 * @param formMethod post or get. 
	 * @param target where result of editor should be submitted
	 */	
	public void setForm(String formName, String formAction, String formMethod, String target);


	/** Specify the <FORM> to surround all the editor content.
	 *  The form method can be POST or GET and it will be processed by the C-Function MstrEditor.
	 * 
	 * @param formName Name of the HTML form (will be passed as MstrEditor.FormName) 
	 * @param formAction The URL of the page to load when data from the form is submitted.
	 * (the page should contain the C-Function MSTRWeb.
	 * @param formMethod post or get. 
	 * @param formTarget where result of editor should be submitted
	 * @param formEncoding encoding of the form
	 */	
	public void setForm(String formName, String formAction, String formMethod, String formTarget, String formEncoding);

	/**
	 *  Sets the contents to the editor. These might be the items which need to be shown in
	 *  scrollable window for the editor
	 *  
	 * @param contents
	 */
	public void setContents(MarkupOutput contents);

	/**
	 * returns the contents to the editor.
	 * @return
	 * 		The contents to the editor.
	 */
	public MarkupOutput getContents();

	/**
	 *  Sets the contents of the Post button
	 *  
	 * @param PostButtonContents
	 */
	public void setPostButtonContents(MarkupOutput PostButtonContents);

	/**
	 * returns the contents of the Post button
	 * 
	 * @return
	 * 		The contents of the Post button
	 */
	public MarkupOutput getPostButtonContents();

	/**
	 * Sets the markup which needs to be shown in the title tab
	 * 
	 * @param titleElements
	 */
	public void setTitleElements(MarkupOutput titleElements);

	/**
	 * returns the markup which needs to be shown in the title tab
	 * @return
	 * 		The markup which needs to be shown in the title tab
	 */
	public MarkupOutput getTitleElements();

	/**
	 * sets the global css
	 * 
	 * @param globalCss
	 */
	public void setGlobalCss(String globalCss);
	/**
	 * sets the global css, which will be used for the whole div  surrounding the editor contents
	 * 
	 * @param globalContentCss
	 */
	public void setGlobalContentCss(String globalContentCss);
	/**
	 * sets the css for the contents region
	 * 
	 * @param contentsCss
	 */
	public void setContentsCss(String contentsCss);
	/**
	 * sets the CSS to be used for the region where the buttons are
	 * 
	 * @param buttonsCss
	 */
	public void setButtonsCss(String buttonsCss);

	/**
	 * sets the css for the title region
	 * 
	 * @param titleCss
	 */
	public void setTitleCss(String titleCss);

	/**
	 * sets the css to be used for the title elements
	 * 
	 * @param titleElementsCss
	 */
	public void setTitleElementsCss(String titleElementsCss);

	/**
	 * sets the default image base path
	 * 
	 * @param imageBasePath
	 */
	public void setImageBasePath(String imageBasePath);

	/**
	 * set the extra proeprties for the base editor which might be useful
	 * for some specific editors.
	 * This might be some scripting or scripting parts for specific editors.
	 * Specific to certain application.
	 * @param extraProperties
	 */
	public void setExtraProperties(MarkupOutput extraProperties);

	/**
	 *  set the attribute on the specific elements on the editor. 
	 * Used for the internal use of the editor.
	 * 
	 * Do not change this method, change at your own behalf.
	 * 
	 * @param id
	 * @param JS
	 * @param type
	 * 
	 * @exclude 
	 */
	public void setAttribute(String id, String JS, int type);

	/**
	 * Set if we want to render the Editor in window  or not :-)
	 * Html nodes having ID 'menuWindow' will be hidden by script on the page, during the rendering of the editor.
	 * With this flag we can enable/disable this behavior: if true we will execute script to hide menuWindow node, 
	 * otherwise we won't execute it.
	 * 
	 * @param useDHTML
	 * @exclude
	 */
	public void setUseDHTMLForEditorClose(boolean useDHTML);

	/**
	 * Gets the flag indicating to show/hide menuWindow
	 * 
	 * @exclude
	 */
	public boolean getUseDHTMLForEditorClose();
	
	/**
	 * Returns whether space is left after the editor.
	 * @return true if there is space after the editor
	 */
	public boolean hasSpaceAfterEditor();
	/**
	 * Counterpart of hasSpaceAfterEditor, which reports the value set here.
	 */
	public void setSpaceAfterEditor(boolean spaceAfterEditor);
	
	/**
	 * Takes a layout name; this interface sets no rule on its format.
	 */
	public void setEditorDefinitionLayout(String layoutName);
	
	/**
	 * The button JS strings are set apart from the WebEvent setters for the same buttons; this
	 * interface does not fix which one wins when both are set.
	 */
	public void setApplyJS(String js);
	public void setOkJS(String js);
	public void setCancelJS(String js);
	public void setCloseJS(String js);
	
	/**
	 * Each getter returns the JS string stored by the matching setter.
	 */
	public String getApplyJS();
	public String getOkJS();
	public String getCancelJS();
	public String getCloseJS();
	
	/**
	 * Set if the editor is allowing the automatic sizing or not, this is done sometimes to allow the user to 
	 * move the editor on manual basis.
	 * @param canAutoSize true if the editor can autosize itself.
	 */
	public void setCanAutoSize(boolean canAutoSize);
	
	/**
	 * Get if the editor can auto size itself.
	 * @return true if the editor can autosize itself.
	 */
	public boolean getCanAutoSize();
	/**
	 * The prefix is taken as a plain string; this interface sets no format for it.
	 */
	public void setCssPrefix(String prefix);
	/**
	 * Renders the help button markup
	 * @param markup markup where to render the help button in
	 */
	public void renderHelpButton(MarkupOutput markup) ;
	/**
	 * Renders the help button markup with passed help event and help type.
	 * @param markup markup where to render the help button in
	 * @param helpEvent help event to be set
	 * @param helpType help type to be set
	 */
	public void renderHelpButton(MarkupOutput markup, WebEvent helpEvent, String helpType);
	/**
	 * Renders the close button,
	 * NOTE: close button is used only with Window elements (that have minimize/maximize and close buttons around them)
	 * @param markup
	 * @param jsCodeForClose
	 * @param title
	 */
	public void renderCloseButton(MarkupOutput markup, WebEvent jsCodeForClose, String title);
	/**
	 * Sets the state of editor if in the form.
	 * @param v
	 * 		the javascript for the form submitting.
	 */
	public void setFormId(String v);
	/**
	 * Renders the editor element by name, possible values are: "postButton", "minimize", "maximize", "buttons",
	 * "windowHeader"
	 * @param elementName name of the element
	 * @return markup of the element; null if there is no element with given name
	 */
	public MarkupOutput renderElement(String elementName);
}
