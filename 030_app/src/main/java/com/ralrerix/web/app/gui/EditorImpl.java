package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditorImpl extends AbstractGuiElement implements Editor
{
	protected String _title="";
    private boolean _isHideFocus = false;
    private String _helptooltip = "";
	private int _displayFlags = 0;
	private boolean _useDHTMLToCloseEditor = true;
	
	private WebEvent _closeEvent;
	@Deprecated
	private WebEvent _helpEvent;
	private WebEvent _applyEvent;
	private WebEvent _okEvent;
	private WebEvent _cancelEvent;

	private com.ralrerix.web.tags.Tag _actionButtonsTag = null;

	private String _applyJS;
	private String _okJS;
	private String _cancelJS;
	private String _closeJS;

	private boolean _canAutoSize = false;
	
	private String _editorCssPrefix = "";
	
	private ArrayList<Button> titleButtons = new ArrayList<Button>();
	private ArrayList<Button> footerButtons = new ArrayList<Button>();
	private ArrayList<Button> toolbarButtons = new ArrayList<Button>();
	private ArrayList<String> toolbarNames = new ArrayList<String>();

	private static final String DEFINITION_TITLE = "0";
	private static final String DEFINITION_FOOTER = "1";
	private static final String DEFINITION_TOOLBAR = "2";

	protected MarkupOutput _contents;
    protected MarkupOutput _postButtonContents;
    
	protected MarkupOutput _titleElements;
	@Deprecated
    protected MarkupOutput _extraProperties;
	protected java.util.Hashtable _mainAttributes;
	protected java.util.Hashtable _titleAttributes;
	protected java.util.Hashtable _bodyAttributes;

	protected String _globalCss = "mstrPanelPortrait";
	protected String _globalContentCss="";
	protected String _contentsCss = "mstrDialogBody";
	private String _buttonBarCss = "mstrDialogButtonBar";
	private String _titleButtonBarCss = "mstrDialogTitleButtonBar";
	private String _btnCloseCss = "mstrIcon-btn mstrIcon-btnClose";
	private String _btnCloseAccCss = "mstrIcon-btn mstrIcon-btnCloseAcc";
	private String _btnHelpCss = "mstrIcon-btn mstrIcon-btnHelp";
	private String _btnHelpAccCss = "mstrIcon-btn mstrIcon-btnHelpAcc";
	protected String _titleCss = "mstrDialogTitle";
	protected String _titleBarCss = "mstrDialogTitleBar";
	protected String _titleElementsCss = "mstrDialogTitleBar";
	
	private String _applyLabel=null;
	private String _OKLabel=null;
	private String _cancelLabel=null;
	private String _closeLabel=null;
	private String _helpLabel=null;
	
	private String _helpTopic = "";
	private String _helpType = "none";

	private String _applyTooltip;
	private String _OKTooltip;
	private String _cancelTooltip;

	private boolean _disableApplyButton;
	private boolean _disableOkButton;
	private boolean _disableCancelButton;
	
	protected String _formName=null;
	protected String _formAction=null;
	protected String _formMethod=null;
	protected String _formOnSubmit=null;
    protected String _formExtraAttributes = "";

	protected boolean _createForm = false;
	
	private boolean _isInitialized = false;

	protected String _imagesFolder = null;
	
	private String imgHelp = "btnHelp_red.gif";
	private String imgClose= "btnClose_red.gif";
	private String imgBlank = "1ptrans.gif";
	
	private boolean _spaceAfterEditor = true;
	
	/**
	 * The name of the class.
	 */
    private static final String CLASS_NAME="com.ralrerix.web.app.gui.EditorImpl";
	
	public EditorImpl()
	{
		_mainAttributes = new Hashtable();
		_titleAttributes = new Hashtable();
		_bodyAttributes = new Hashtable();
	}
	
	protected void initializeEditor() {
		try{
			if(Log.logger.isLoggable(Level.FINE)){
				Log.logger.entering(CLASS_NAME, "initializeEditor");
			}
			
			if (_isInitialized) {
				return;
			}
		
			initializeImages();		
			initializeLabels();
			
			initializeEvents();
			
			_isInitialized = true;
		}finally{
			if(Log.logger.isLoggable(Level.FINE)){
				Log.logger.exiting(CLASS_NAME, "initializeEditor");
			}
		}
	}

	private void initializeImages() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}
		
		String folder = _imagesFolder;
		if (folder == null) {
			if (_appContext != null) {
				folder = _appContext.getResourcesFolder("Image");
			} else {
				folder = "";
			}
		}
		String styleFolder = "";
		if( _appContext != null){
			styleFolder = _appContext.getResourcesFolder("Style");
		}
		
		imgHelp = styleFolder + "mstr/images/" + imgHelp;
		imgClose = styleFolder + "mstr/images/" + imgClose;
		imgBlank = folder + imgBlank;
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}
	}

	private void initializeLabels() {
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeLabels");
		}
		
		if (getMessages() != null) {
            
			if (_applyLabel == null) 
				_applyLabel = getMessages().getString("mstrWeb.134");
			if (_OKLabel == null)
				_OKLabel = getMessages().getString("mstrWeb.1442");
			if (_cancelLabel == null)
				_cancelLabel = getMessages().getString("mstrWeb.2140");
			if (_closeLabel == null)
				_closeLabel = getMessages().getString("mstrWeb.2102");
			if (_helpLabel == null){
				String messageString = getMessages().getString("mstrWeb.2409");
				_helpLabel = StringUtils.replaceString(messageString, "###", getTitle());
			}
            
        } else {
        	
			if (_applyLabel == null) _applyLabel = "Apply";
			if (_OKLabel == null) _OKLabel = "OK";
			if (_cancelLabel == null) _cancelLabel = "Cancel";
			if (_closeLabel == null) _closeLabel = "Close";
			if (_helpLabel == null) _helpLabel = "Help";
           
        }
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeLabels");
		}
		
	}

	private void initializeEvents() {

		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeEvents");
		}
		
		// default dialog events: close, apply, OK, cancel
		if (getWebComponent() != null) {
			if (_closeEvent == null) _closeEvent = getWebComponent().getWebEvent(17002);
			if (_applyEvent == null) _applyEvent = getWebComponent().getWebEvent(17003);
			if (_okEvent == null) _okEvent = getWebComponent().getWebEvent(17004);
			if (_cancelEvent == null) _cancelEvent = getWebComponent().getWebEvent(17005);
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeEvents");
		}
	}
	
	public MarkupOutput renderElement() {
		return renderElement("");
	}

	/**
	 * Render the elements contained in the editor.
	 * 
	 * @return the elements included in this editor
	 */
    public MarkupOutput renderElement(String templateCSSPrefix) {

		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderElement");
		}
		
		// The CSS prefix is recomputed on every render, so values set through setTitleCss or
		// setButtonsCss are overwritten here. Only a global CSS of exactly "mstrDialogBone" gives
		// the "mstrDialog" family; anything else gives "mstrPanel", e.g. "mstrPanelTitle" and
		// "mstrPanelBody".
		String prefix = (_globalCss.equals("mstrDialogBone") ? "mstrDialog" : "mstrPanel") ;
		
		if (prefix.length() > 0) {
			_titleCss= prefix + "Title";
			// A non-empty template prefix replaces the computed prefix only for the title bar and
			// the button bar. For example, template "mstrX" gives "mstrXTitleBar" and
			// "mstrXButtonBar", but the title is still "mstrPanelTitle".
			_titleBarCss = (StringUtils.isNotEmpty(templateCSSPrefix) ? templateCSSPrefix : prefix) + "TitleBar";
			_contentsCss = prefix + "Body";
			_buttonBarCss = (StringUtils.isNotEmpty(templateCSSPrefix) ? templateCSSPrefix : prefix) + "ButtonBar";
			_titleButtonBarCss = prefix + "TitleButtonBar"; 
		}
		

		// Start rendering the editor		
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
							
		// Initialization must run before any button is rendered, because it resolves image paths,
		// default labels and default events. It is guarded, so repeated renders do the work only
		// once.
		initializeEditor();
		
		Tag editorDiv= getTagsFactory().newDivTag();
		editorDiv.setCssClass(_editorCssPrefix + _globalCss);

		Enumeration e = _mainAttributes.keys();
		while(e.hasMoreElements()) {
			Object key = e.nextElement();
			editorDiv.setAttribute(String.valueOf(key), String.valueOf(_mainAttributes.get(key)));
		}

		String pcpVar = "";
		if( _name != null)
			editorDiv.setAttribute("id", _name + "_pane");
		editorDiv.renderOpenTag(output);
		
		// When a form was requested through setForm, it opens inside the editor div and is closed
		// with a literal "</FORM>" before the div closes, so the two must stay nested in this
		// order.
		if (_createForm) {
			// The on-submit markup is appended right after the extra attributes without a
			// separator. Callers must therefore include any leading space themselves.
			if (_formOnSubmit != null && _formOnSubmit.length()>0) {
				getEventManager().generateIframeOpenFormForEvent(
						output, 0, _formAction, _formName, _formMethod, "", _formExtraAttributes + _formOnSubmit, false);
			} else {
				getEventManager().generateIframeOpenFormForEvent(
						output, 0, _formAction, _formName, _formMethod, "", _formExtraAttributes);
			}
			
		}
		
		TableTag contentTable = getTagsFactory().newTableTag();
		contentTable.setBorder(null);
		contentTable.setCellSpacing("0");
		contentTable.setCellPadding("0");
		contentTable.setCssClass(_globalContentCss);
		contentTable.renderOpenTag(output);
		
		// Title Row
		if ((_displayFlags & 0x20) != 0) {
			RowTag titleRow =  getTagsFactory().newRowTag();					
			e = _titleAttributes.keys();
			while(e.hasMoreElements()) {
				Object key = e.nextElement();
				titleRow.setAttribute(String.valueOf(key), String.valueOf(_titleAttributes.get(key)));
			}
			Tag titleCell = titleRow.addCell();

			Tag titleDiv = titleCell.addChild("div");
			titleDiv.setCssClass(_editorCssPrefix + _titleBarCss);
			titleDiv.setAttribute("sty", "titl");
			Tag title = getTagsFactory().newTag("span");
			title.setCssClass(_titleCss);
			if (_title!=null){
				title.addTextChild(_title);					
			}
			// The title is also written as a tooltip attribute, even when it is null and no text
			// child was added.
			title.setAttribute("title",_title);
			title.render(titleDiv.getContent());
									
			renderTitleButtons(titleDiv.getContent());
											
			if (_titleElements!=null) {
				Tag el = getTagsFactory().newTag("span");
				el.getContent().append(_titleElements);
				el.render(titleDiv.getContent());					
			}				
			titleRow.render(output);
		}

		// The toolbar row goes between the title row and the body row, so subclasses overriding
		// renderToolbar keep that position.
		renderToolbar(output);

		// The row and cell opened here are closed with fresh close-tag objects further down.
		// Anything rendered in between must be balanced by itself.
		Tag rowTag = getTagsFactory().newRowTag();
		rowTag.renderOpenTag(output);
		getTagsFactory().newCellTag().renderOpenTag(output);

		// inner table holding the body cell and the action buttons row
		TableTag table = getTagsFactory().newTableTag();
		table.setBorder(null);
		table.setCellSpacing("0");
		table.setCellPadding(null);
		table.setCssClass(_globalContentCss);
		RowTag row = getTagsFactory().newRowTag();
		table.addChild(row);
		Tag cell = row.addCell();
		e = _bodyAttributes.keys();
		while(e.hasMoreElements()) {
			Object key = e.nextElement();
			cell.setAttribute(String.valueOf(key), String.valueOf(_bodyAttributes.get(key)));
		}
		cell.setCssClass(_editorCssPrefix + _contentsCss);
		cell.setAttribute("sty", "body");
		if( _contents != null){
			cell.getContent().append(_contents);
		}
		
		// The action buttons are added to the inner table's content after the body row, so they
		// render as a separate row beneath the body cell.
		renderActionButtons(table.getContent());
		table.render(output);

		getTagsFactory().newCellTag().renderCloseTag(output);
		getTagsFactory().newRowTag().renderCloseTag(output);
		
		// Status bar 
		if ((_displayFlags & 0x80) != 0)
			renderStatusBar(output);
			
		// Close Table
		output.append("</TABLE>");

		if (_createForm)
			output.append("</FORM>");		
		
		// Close Editor Div
		editorDiv.renderCloseTag(output);
		
		// Space after editor?
		if (_spaceAfterEditor) {
			Tag spaceDiv = getTagsFactory().newTag("div");
			spaceDiv.setCssClass("mstrSpaceAfterEditor");
			// The spacer is the blank image at 1 by 3 pixels. Its path depends on initializeImages
			// having already prefixed the images folder.
			spaceDiv.addChild(HTMLHelper.newImageTag(imgBlank,"1","3",""));
			spaceDiv.render(output);
		}
				
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderElement", output);
		}

		return output;
	}

	
	/**
	 * this method will include the toolbar row if any
	 * designed to override by childs
	 */
	protected void renderToolbar(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderToolbar", output);

		if( toolbarButtons.size() > 0 || toolbarNames.size() > 0) {
			RowTag titleRow =  getTagsFactory().newRowTag();
			CellTag titleCell =  titleRow.addCell();
			titleCell.setAttribute("nowrap", "1");

			if( toolbarButtons.size() > 0 ) {
				// write out the HTML for the buttons specified in the list
				Tag div = getTagsFactory().newDivTag();
				div.setAttribute("class", "mstrToolbar");
				div.setAttribute("sty", "tool");
				for( int i = 0; i < toolbarButtons.size(); i++) {
					renderButton(div.getContent(), toolbarButtons.get(i));
				}
				titleCell.addChild(div);
			} else {
				// Each name is looked up from the root component. Only transformable matches
				// contribute markup, and a failure on one name is logged and skipped so the
				// remaining names still render.
				for( int i = 0; i < toolbarNames.size(); i++) {
					try {
						WebComponent wc = getWebComponent().getRoot().searchChild((String)toolbarNames.get(i));
						if( wc != null && wc instanceof Transformable ) {
							titleCell.getContent().append(((Transformable)wc).transform());
						} 
					} catch(IllegalArgumentException e) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderToolbar", e.getLocalizedMessage());
					} catch(IllegalStateException e) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderToolbar", e.getLocalizedMessage());
					} catch(TransformDoesNotExistException e) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderToolbar", e.getLocalizedMessage());
					}
				}
			}
			titleRow.render(output);
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderToolbar");
	}
	
	// renders an empty status bar row
	protected void renderStatusBar(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderStatusBar", new Object[] {output});

		RowTag statusRow =  getTagsFactory().newRowTag();
		Tag statusCell =  statusRow.addCell();

		Tag statusDiv = statusCell.addChild("div");
		statusDiv.setCssClass("statusBar");
		statusDiv.setAttribute("sty", "stat");
		statusRow.render(output);		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderStatusBar", null);
	}
	
	/**
	 * this method will include the actions buttons if any
	 * designed to override by childs
	 */
	protected void renderActionButtons(MarkupOutput output){

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderActionButtons",output);

		// hooks to actions buttons
		if (footerButtons.size() == 0) {

			// apply, OK or cancel button requested
			if ((_displayFlags & 7) != 0) {
				StringBuffer hiddenInputs = new StringBuffer();
	
				// The bar tag is created once and cached, so a cell is added to the same row on
				// each call. Rendering twice on one instance would add a second cell.
				Tag actionButtonsBar = getActionButtonsBar();
				Tag buttonsCell = actionButtonsBar.addChild("td");
				buttonsCell.setCssClass(_buttonBarCss);
				// apply button
				if ((_displayFlags & 2) != 0) {
					// In DHTML mode, a non-empty apply script produces a plain button running that
					// script. In every other case the apply event, if any, produces a submit
					// button plus hidden event inputs.
					if (isDhtml() && _applyJS != null && _applyJS.length()>0) {// only when _applyJS is non-empty, output by editor
						InputTag applyButton = getTagsFactory().newInputButtonTag();
						applyButton.setId("apply");
						if (_disableApplyButton) {
 						applyButton.setCssClass("mstrButton mstrButtonDisabled");
 						applyButton.setAttribute("disabled", "true");
 					} else {
 						applyButton.setCssClass("mstrButton");
 					}
 					applyButton.setAttribute("STY","apply");
						applyButton.setAttribute("onclick", _applyJS);
						applyButton.setValue(_applyLabel);

					    if(_applyTooltip!=null)
					    	applyButton.setAttribute("title", _applyTooltip);
                        if (_isHideFocus){
                            applyButton.setAttribute("hidefocus", "true");
                        }
						buttonsCell.addChild(applyButton);
					} else if (_applyEvent != null) {
						InputTag applyButton = null;
						if (isDhtml() && getUseIFrame()) {
							// Both branches build the same submit input. The iframe case only adds
							// an onclick that sends the form through XHR.
							applyButton = HTMLHelper.newInputSubmit(String.valueOf(_applyEvent.getID()), _applyLabel, newNamespaceEncoder());
							applyButton.setAttribute("onclick", "return UpdateHelper.submitFormThroughXHR(this);");
						} else {
							applyButton = HTMLHelper.newInputSubmit(String.valueOf(_applyEvent.getID()), _applyLabel, newNamespaceEncoder());
						}
						if (_disableApplyButton) {
							applyButton.setCssClass("mstrButton mstrButtonDisabled");
							applyButton.setAttribute("disabled", "true");
						} else {
							applyButton.setCssClass("mstrButton");
						}  
			
				    	if(_applyTooltip!=null)
							applyButton.setAttribute("title", _applyTooltip);
                        if (_isHideFocus){
                            applyButton.setAttribute("hidefocus", "true");
                        }
						buttonsCell.addChild(applyButton);				
						// Prepare the URL to apply the pushed button
						ParameterBuilder pb = this.newHiddenInputBuilder();
						// The hidden inputs are collected in a buffer and appended to the cell
						// only after all buttons. This keeps the event information inside the form
						// regardless of which buttons rendered.
						pb.addEventInfo(_applyEvent, 352, 1);
						hiddenInputs.append( pb.toString() );
					}
				}
	
				
				// OK button
				if ((_displayFlags & 1) != 0) {
					// Unlike apply, the OK script path also requires DHTML closing to be enabled.
					// When it is disabled, OK falls back to the event submit path.
					if (isDhtml() && _useDHTMLToCloseEditor && _okJS != null && _okJS.length()>0) {
						InputTag okButton = getTagsFactory().newInputButtonTag();
						okButton.setId("ok");
						if (_disableOkButton) {
 						okButton.setCssClass("mstrButton mstrButtonDisabled");
 						okButton.setAttribute("disabled", "true");
 					} else {
 						okButton.setCssClass("mstrButton");
 					}
 					okButton.setAttribute("STY","ok");
						okButton.setAttribute("onclick", _okJS);
					    okButton.setValue(_OKLabel);

					    if(_OKTooltip!=null)
					    	okButton.setAttribute("title", _OKTooltip);
                        if (_isHideFocus){
                            okButton.setAttribute("hidefocus", "true");
                        }
						buttonsCell.addChild(okButton);
					} else if (_okEvent != null) {

						InputTag okButton = null;
						if (isDhtml() && getUseIFrame()) {
							okButton = HTMLHelper.newInputSubmit(String.valueOf(_okEvent.getID()), _OKLabel, newNamespaceEncoder());
							okButton.setAttribute("onclick", "return UpdateHelper.submitFormThroughXHR(this);");
						} else {
							okButton = HTMLHelper.newInputSubmit(String.valueOf(_okEvent.getID()), _OKLabel, newNamespaceEncoder());
						}
						if (_disableOkButton) {
							okButton.setCssClass("mstrButton mstrButtonDisabled");
							okButton.setAttribute("disabled", "true");
						} else {
							okButton.setCssClass("mstrButton");
						}
						// In the event path, a non-empty OK script replaces the XHR onclick that
						// the iframe branch set above.
						if (_okJS != null && _okJS.length()>0) {
							okButton.setAttribute("onclick", _okJS);
						}
						buttonsCell.addChild(okButton);
						// The OK event id is also written as the default event list hidden input.
						// Apply and cancel do not write this input.
						InputTag hiddenInput2 = HTMLHelper.newInputHidden(GenericWebEvent.URL_DEFAULT_EVENT_LIST,
								String.valueOf(_okEvent.getID()), newNamespaceEncoder());
				    	if(_OKTooltip!=null)
				    		hiddenInput2.setAttribute("title", _OKTooltip);
                        if (_isHideFocus){
                            hiddenInput2.setAttribute("hidefocus", "true");
                        }
						buttonsCell.addChild(hiddenInput2);

						ParameterBuilder pb = newHiddenInputBuilder();
						pb.addEventInfo(_okEvent, 352, 1);
						hiddenInputs.append( pb.toString() );
					}
				}
	
				// cancel button
				if ((_displayFlags & 4) != 0) {
					if (isDhtml() && _useDHTMLToCloseEditor && _cancelJS != null && _cancelJS.length()>0) {
						InputTag cancelButton = getTagsFactory().newInputButtonTag();
						cancelButton.setId("cancel");
						if (_disableCancelButton) {
 						cancelButton.setCssClass("mstrButton mstrButtonDisabled");
 						cancelButton.setAttribute("disabled", "true");
 					} else {
 						cancelButton.setCssClass("mstrButton");
 					}
 					cancelButton.setAttribute("STY","cancel");
						cancelButton.setAttribute("onclick", _cancelJS);
						cancelButton.setValue(_cancelLabel);

					    if(_cancelTooltip!=null)
					    	cancelButton.setAttribute("title", _cancelTooltip);
                        if (_isHideFocus){
                            cancelButton.setAttribute("hidefocus", "true");
                        }
						buttonsCell.addChild(cancelButton);
					} else if (_cancelEvent != null) {
						// The cancel event with id 17005, when DHTML closing is on, renders a
						// button whose onclick calls closeDialog with the component name and the
						// parent name. It writes no hidden event inputs, so no server event is
						// posted for it.
						if (_cancelEvent.getID() == 17005
							&& isDhtml() && _useDHTMLToCloseEditor ) {
							InputTag cancelButton = null;
							if (isDhtml() && getUseIFrame()) {
								cancelButton = HTMLHelper.newInputSubmit(String.valueOf(_cancelEvent.getID()), _cancelLabel, newNamespaceEncoder());
								cancelButton.setAttribute("onclick", "return UpdateHelper.submitFormThroughXHR(this);");
							} else {
								// Outside iframe mode this submit has an empty name. Its onclick
								// is replaced just below in both cases.
								cancelButton = HTMLHelper.newInputSubmit("", _cancelLabel, newNamespaceEncoder());
							}
							if (_disableCancelButton) {
								cancelButton.setCssClass("mstrButton mstrButtonDisabled");
								cancelButton.setAttribute("disabled", "true");
							} else {
								cancelButton.setCssClass("mstrButton");
							}
							// This needs a parent component; getParent() is dereferenced without a
							// check.
							cancelButton.setAttribute("onclick", "return closeDialog('"+getWebComponent().getName()+"', '"+getWebComponent().getParent().getName()+"');");
							if(_cancelTooltip!=null)
								cancelButton.setAttribute("title", _cancelTooltip);
                            if (_isHideFocus){
                                cancelButton.setAttribute("hidefocus", "true");
                            }
							buttonsCell.addChild(cancelButton);
						} else {
							InputTag cancelButton = HTMLHelper.newInputSubmit(
								String.valueOf(_cancelEvent.getID()),
								_cancelLabel,
								newNamespaceEncoder());
							
							if (_disableCancelButton) {
								cancelButton.setCssClass("mstrButton mstrButtonDisabled");
								cancelButton.setAttribute("disabled", "true");
							} else {
								cancelButton.setCssClass("mstrButton");
							}
				    	    if(_cancelTooltip!=null)
				    	    	cancelButton.setAttribute("title", _cancelTooltip);
                            if (_isHideFocus){
                                cancelButton.setAttribute("hidefocus", "true");
                            }
							// Here the cancel script is used even when empty, and it overrides
							// nothing else because no onclick was set before it.
							if(_cancelJS!=null)
								cancelButton.setAttribute("onclick", _cancelJS);
							buttonsCell.addChild(cancelButton);
		
							// Prepare the URL to apply the pushed button
							ParameterBuilder pb = this.newHiddenInputBuilder();
							pb.addEventInfo(_cancelEvent, 352, 1);
							hiddenInputs.append(pb.toString());
						}		
					}
				}
 
				// Post-button contents go after the buttons and before the hidden inputs in the
				// same cell.
				if(_postButtonContents!=null){
					buttonsCell.addChild(_postButtonContents);						
				}
				// Append the (already created) hidden inputs to the form
				buttonsCell.addTextChild(hiddenInputs.toString());
				actionButtonsBar.render(output);
			}
			
		} else {			
			Tag actionButtonsBar = getActionButtonsBar();
			Tag buttonsCell = actionButtonsBar.addChild("td");
			buttonsCell.setCssClass(_buttonBarCss);
			for( int i =0; i < footerButtons.size(); i++) {
				renderButton(buttonsCell.getContent(), footerButtons.get(i));
			}
			actionButtonsBar.render(output);
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderActionButtons");
	}

		/**
		 * Renders one layout-defined button. The event id is parsed as an integer and resolved on
		 * the named base bean when that bean exists under the root, otherwise on this component.
		 * Any failure leaves the event null and is only logged as a warning.
		 */
		private void renderButton(MarkupOutput output, Button currentButton) {
			WebEvent event = null;
			if( currentButton.getEventId() != null && currentButton.getEventId().length() > 0 ) {
				try {
					// resolve the event on the base bean if one is given and found, otherwise on this component
					if(currentButton.getBaseBean()!=null && currentButton.getBaseBean().length()>0
						&&	_webComponent.getRoot().searchChild(currentButton.getBaseBean())!=null){
						event = ((WebComponent)_webComponent.getRoot().searchChild(currentButton.getBaseBean())).getWebEvent(java.lang.Integer.parseInt(currentButton.getEventId()), true);
					}
					else {
					event = _webComponent.getWebEvent(java.lang.Integer.parseInt(currentButton.getEventId()), true);
					}
				} catch(Exception ex) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "renderButton", "", ex.getMessage());
				}
			}
			// A button with a feature id renders only when that feature is available. An empty or
			// missing feature id always renders.
			if(currentButton.getFeatureID() == null || currentButton.getFeatureID().length() == 0 || _webComponent.isFeatureAvailable(currentButton.getFeatureID()))
			{
				if( currentButton.getType().equals(Button.IMAGE_BUTTON)) { 

					ImageTag image = TagsFactory.getInstance().newImageTag();
					image.setSrc(currentButton.getImage());
					image.setAlt(currentButton.getTitle());
					image.setAttribute("align","absmiddle");
					// For image buttons, a script takes precedence over an event. With neither,
					// the image renders plainly, or through generateIMG when extra attributes are
					// set. Attributes read from XML are never null, so that generateIMG branch is
					// the usual one for XML buttons.
					if( currentButton.getJavaScript() != null && currentButton.getJavaScript().length() > 0 ) {
						image.setAttribute("onclick", currentButton.getJavaScript());
						image.render(output);
					} else if (event != null) {
						getEventManager().generateOpenAnchor(output, event, currentButton.getExtraLink(), currentButton.getExtraAttributes());
						image.render(output);
						HTMLHelper.generateCloseAnchor(output);
						output.append("&nbsp;");
					} else {
						if (currentButton.getExtraAttributes() == null) {
							image.render(output);
						} else {
							HTMLHelper.generateIMG(output, 0, 
							        currentButton.getImage(), currentButton.getTitle(), 0,
								"ABSMIDDLE", currentButton.getExtraAttributes());
						}
						output.append("\n");
						
					}
				}else {
						InputTag inputTag = getTagsFactory().newInputTag();
						// The enable-feature check applies only when both a base bean and an
						// enable feature id are given. If the base bean is not found it falls back
						// to this component, and an unavailable feature disables the button
						// instead of hiding it.
						if(currentButton.getBaseBean()!=null && currentButton.getBaseBean().length()>0 && currentButton.getEnableFeatureId()!=null && currentButton.getEnableFeatureId().length()>0){
							WebComponent wc = ((WebComponent)_webComponent.getRoot().searchChild(currentButton.getBaseBean()));
							if(wc==null)
								wc = _webComponent;
							if(!wc.isFeatureAvailable(currentButton.getEnableFeatureId())){
								inputTag.setAttribute("disabled", "true");
							}
						}
						inputTag.setValue(currentButton.getTitle());
						inputTag.setCssClass( "mstrButton");
						if(currentButton.getId()!=null && currentButton.getId().length()>0)
							inputTag.setAttribute("id", currentButton.getId());
						// The style defaults to submit when the XML leaves it blank. Any value
						// other than SUBMIT_STYLE gives a plain button.
						if(currentButton.getButtonStyle().equals(Button.SUBMIT_STYLE))
							inputTag.setType("submit");
						else
							inputTag.setType("button");
						if(currentButton.getJavaScript()!=null && currentButton.getJavaScript().length()>0)
							inputTag.setAttribute("onclick", currentButton.getJavaScript());
						// The input is named after the event id only when the event resolved. The
						// hidden event inputs and event-order field are emitted right after it so
						// that they submit together.
						if(event != null)
							inputTag.setAttribute("name", currentButton.getEventId());
						inputTag.render(output);
						if (event != null) {
							HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, event, isDhtml());
							InputTag hiddenInput = HTMLHelper.newInputHidden(
									GenericWebEvent.URL_EVENT_ORDER_NAME, currentButton.getEventId(), newNamespaceEncoder());
							hiddenInput.render(output);
						}
					}
				}
		}
	protected void renderTitleButtons(MarkupOutput content) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderTitleButtons", content);
		// When messages exist, the close and help labels are rebuilt on every title render and
		// override any label set earlier. The help label replaces "###" in its message with the
		// help tooltip.
		if(getMessages()!=null){
			setCloseLabel(getMessages().getString("mstrWeb.2102"));
			String helpToolTip = getHelpToolTip();
			String messageString = getMessages().getString("mstrWeb.2409");
			setHelpLabel(StringUtils.replaceString(messageString, "###", helpToolTip));
		}
		Tag buttonBar = getTagsFactory().newSpanTag();
		buttonBar.setCssClass(_titleButtonBarCss);
		MarkupOutput output = buttonBar.getContent();
		// Layout-defined title buttons replace the built-in ones. Otherwise bit 0x10 adds help and
		// bit 8 adds close, with help first.
		if(titleButtons.size() == 0) {
			// help button
			if ((_displayFlags & 0x10) != 0) {        		
				renderHelpButton(output);				
			}		
			// close button
			if ((_displayFlags & 8) != 0) {
				renderCloseButton(output, _closeEvent, _closeJS);
			}
		} else {
			for(int i =0; i < titleButtons.size(); i++) {
				renderButton(output, titleButtons.get(i));
			}
		}					
		buttonBar.render(content);
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderTitleButtons");
	}

    /**
     * Renders the title close button. A non-empty close script wins in DHTML mode. Otherwise close
     * event ids 17002 and 6012 map to client-side closeDialog and closeEditor calls, and any other
     * event opens an iframe anchor. Outside DHTML mode the event anchor is used directly, and with
     * no event the image is not clickable.
     */
    public void renderCloseButton(MarkupOutput output, WebEvent closeEvent, String closeJS) {
    	initializeEditor();
    	
    	ImageTag closeButton = HTMLHelper.newImageTag(imgBlank, null, null, _closeLabel);

    	    	
		// With output format 4 the button shows the close image with the accessible CSS class.
		// Otherwise it shows the blank image styled by CSS.
		if (_webComponent.getOutputFormat() == 4) {
			closeButton.setSrc(imgClose);
			closeButton.setCssClass(_btnCloseAccCss);
		} else {
			closeButton.setCssClass(_btnCloseCss);
		}
		
		closeButton.setAttribute("border", null);

    	if (isDhtml() && _useDHTMLToCloseEditor) {
    		// The script runs before "return false", so the link never navigates. Scripts should
    		// end with a semicolon, e.g. "hide();" produces onclick="hide();return false;".
    		if (StringUtils.isNotEmpty(closeJS)) {
    			output.append("<A HREF=\"#\"");
      			output.append(" onclick=\"");
      			output.append(closeJS);
      			output.append("return false;\">");
      		} else if (closeEvent != null){
				if( closeEvent.getID() == 17002) {
					output.append("<A HREF=\"#\"");
					output.append(" onclick=\"return closeDialog('"+getWebComponent().getName()+"', '"+getWebComponent().getParent().getName()+"');\"");
					output.append(" CLASS=\"mstrLink\">");
				}
				else if( closeEvent.getID() == 6012) {
					output.append("<A HREF=\"#\"");
					output.append(" onclick=\"return closeEditor('"+getWebComponent().getName()+"');\" ");
					output.append(" CLASS=\"mstrLink\">");
				} else
					getEventManager().generateIframeOpenAnchor(output, closeEvent);
			}
      		closeButton.render(output);
      		HTMLHelper.generateCloseAnchor(output);
    	} else if (closeEvent != null) {
			getEventManager().generateIframeOpenAnchor(output, closeEvent);
    		closeButton.render(output);
			HTMLHelper.generateCloseAnchor(output);    		
    	} else {
    		closeButton.render(output);
    	}
		
    }

    /**
     * Renders the help button. Any help type other than "none" wraps it in a link built from the
     * help type, application context and topic, opening in a new window. With "none" only the
     * image is emitted.
     */
    public void renderHelpButton(MarkupOutput output) {
    	initializeEditor();
    	
    	ImageTag helpButton = HTMLHelper.newImageTag(imgBlank, null, null, _helpLabel);
    	
		// Unlike the close button, this checks for a null component before reading the output
		// format.
		if (_webComponent != null && _webComponent.getOutputFormat() == 4) {
			helpButton.setSrc(imgHelp);
			helpButton.setCssClass(_btnHelpAccCss);
		} else {
			helpButton.setCssClass(_btnHelpCss);
		}
		
		helpButton.setAttribute("border", null);

        if( StringUtils.isNotEqual( getHelpType(), "none") ) {
        	Tag a = getTagsFactory().newAnchorTag();
        	a.setAttribute("href", HelpHelper.getHelpLink( getHelpType(), getAppContext(), getHelpTopic()) );
            a.setAttribute("rel", "noopener noreferrer");
	        a.setAttribute("target","_new");
			a.addChild(helpButton);
        	a.render(output);        	
		} else {
			helpButton.render(output);
		}
    }

	/**
	 * @deprecated Use {@link #renderHelpButton(MarkupOutput)} instead.
	 */
	@Deprecated
	public void renderHelpButton(MarkupOutput output, WebEvent helpEvent, String helpLink) {

		// Any help type other than "none" delegates to the current method, so the event and link
		// arguments are used only when the help type is "none".
		if( StringUtils.isNotEqual( getHelpType(), "none") == true ) {
			renderHelpButton(output);
			return;
		}
    	initializeEditor();
    	
    	ImageTag helpButton = HTMLHelper.newImageTag(imgBlank, null, null, _helpLabel);

		if (_webComponent.getOutputFormat() == 4) {
			helpButton.setSrc(imgHelp);
			helpButton.setCssClass(_btnHelpAccCss);
		} else {
			helpButton.setCssClass(_btnHelpCss);
		}
		
		helpButton.setAttribute("border", null);

    	if (helpEvent != null) {
			getEventManager().generateOpenAnchor(output, helpEvent, -1, helpLink, "target=_new");
    		helpButton.render(output);
			HTMLHelper.generateCloseAnchor(output);    		
    	} else {
    		helpButton.render(output);
    	}
    }

	/**
	 * The bar is created lazily and then reused for the life of the editor unless it is replaced
	 * through setActionButtonsBar.
	 */
	public Tag getActionButtonsBar(){
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getActionButtonsBar", "Property value");
		
		if(_actionButtonsTag == null){
			_actionButtonsTag = getTagsFactory().newTag("tr");		
		}
		return _actionButtonsTag;
	}
	
	public void setActionButtonsBar(Tag actionButtonsTag){
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setActionButtonsBar", "Property value", actionButtonsTag);
		_actionButtonsTag = actionButtonsTag;
	}

	/**
	 * Sets the title of this editor. The title is a value that is placed in the
	 * header of the editor.
	 * 
	 * @param title The title of this editor
	 */
	public void setTitle(String title) {		
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTitle", "Property value", title);
		_title = title;
	}
    
	/**
	 * Sets the help tool tip of this editor.
	 * 
	 * @param helpToolTip The help tool tip of this editor
	 */
	public void setHelpToolTip(String helpToolTip) {		
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setHelpToolTip", "Property value", helpToolTip);
		_helptooltip = helpToolTip;
	}
	
		/**
	 * Returns the title of this editor. The title is a value that is placed in the
	 * header of the editor.
	 * 
	 * @return The title of this editor
	 */
	public String getTitle() {		
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTitle", "Property value", _title);
		return _title;
	}
    

    /**
     * Specifies whether the action buttons are rendered with hidefocus
     * 
     * @param _isHideFocus Whether to render the buttons with hidefocus
     */
    public void setHideFocus(boolean _isHideFocus) {
        this._isHideFocus = _isHideFocus;
    }
    
    /**
     * Returns whether the action buttons are rendered with hidefocus
     * 
     * @return Whether the buttons are rendered with hidefocus
     */
    public boolean isHideFocus(){
        return _isHideFocus;
    }   

	/**
	 * Returns the help tool tip of this editor.
	 * 
	 * @return The help tool tip of this editor
	 */
	public String getHelpToolTip() {
		// The browser locale id is parsed as a numeric LCID. A non-numeric value falls back to
		// English for lower-casing the title.
		String currentLocale = getAppContext().getBrowserLocaleId();
		Locale localObj = null;
		try{
			localObj = ErrorMsgLib.convertLCIDToJavaLocale( java.lang.Integer.parseInt(currentLocale) );
		}catch(java.lang.NumberFormatException numExcep){
			localObj = Locale.ENGLISH;
		}
		
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.entering(CLASS_NAME, "getHelpToolTip");
		String helpToolTip = _helptooltip;
		// An empty tooltip falls back to the title in lower case, e.g. title "Sort Editor" gives
		// "sort editor".
		if (StringUtils.isEmpty(helpToolTip) && _title != null)
		{
			helpToolTip = _title.toLowerCase(localObj);
		}
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.exiting(CLASS_NAME, "getHelpToolTip", helpToolTip);
		return helpToolTip;
	}
	
	public void setUseDHTMLForEditorClose(boolean ynUseDHTMLForEditorClose) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setUseDHTMLForEditorClose", "Property value", String.valueOf(ynUseDHTMLForEditorClose));
		_useDHTMLToCloseEditor = ynUseDHTMLForEditorClose;
	}

	public boolean getUseDHTMLForEditorClose() {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getUseDHTMLForEditorClose", "Property value", String.valueOf(_useDHTMLToCloseEditor));
		return _useDHTMLToCloseEditor;
	}

	/**
	 * Adds bits to the display flags without clearing any, e.g. flags 0x20 plus flag 8 gives 0x28.
	 */
	public void appendDisplayFlag(int flag) {
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "appendDisplayFlag",String.valueOf(flag));

		_displayFlags |= flag;
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "appendDisplayFlag");
		
	}
	    
	public int getDisplayFlags() {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDisplayFlags", "Property value", String.valueOf(_displayFlags));
		return _displayFlags;
	}

	public void setDisplayFlags(int displayFlags) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDisplayFlags", "Property value", String.valueOf(displayFlags));
		_displayFlags = displayFlags;
	}
    
	/**
	 * Sets the OK event for this editor
	 * 
	 * @param okEvent The OK event generated when the OK button is clicked
	 */
	public void setOkEvent(WebEvent okEvent) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setOkEvent", "Property value", okEvent);
		_okEvent = okEvent;
	}
    
	/**
	 * Gets the OK event for this editor
	 * 
	 * @return The OK event generated when the OK button is clicked
	 */
	public WebEvent getOkEvent() {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getOkEvent", "Property value", _okEvent);
		return _okEvent;
	}
    
	/**
	 * Sets the cancel event for this editor
	 * 
	 * @param cancelEvent The cancel event generated when the Cancel button is clicked
	 */
	public void setCancelEvent(WebEvent cancelEvent) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCancelEvent", "Property value", cancelEvent);
		_cancelEvent = cancelEvent;
	}
    
	/**
	 * Gets the cancel event for this editor
	 * 
	 * @return The cancel event generated when the Cancel button is clicked
	 */
	public WebEvent getCancelEvent() {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getCancelEvent", "Property value", _cancelEvent);
		return _cancelEvent;
	}
    
	/**
	 * Sets the apply event for this editor
	 * 
	 * @param applyEvent The apply event generated when the Apply button is clicked
	 */
	public void setApplyEvent(WebEvent applyEvent) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setApplyEvent", "Property value", applyEvent);
		_applyEvent = applyEvent;
	}
    
	/**
	 * Gets the apply event for this editor
	 * 
	 * @return The apply event generated when the Apply button is clicked
	 */
	public WebEvent getApplyEvent() {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getApplyEvent", "Property value", _applyEvent);
		return _applyEvent;
	}
    
	/**
	 * Sets the javascript code for the Apply button.
	 * 
	 * @param js The javascript code for the Apply button.
	 */
	public void setApplyJS(String js) {
	    _applyJS = js;
	}

	/**
	 * Gets the javascript code for the Apply button.
	 * 
	 * @return The javascript code for the Apply button.
	 */
	public String getApplyJS() {
	    return _applyJS;
	}

	/**
	 * Sets the javascript code for the Ok button.
	 * 
	 * @param js The javascript code for the Ok button.
	 */
	public void setOkJS(String js) {
	    _okJS = js;
	}

	/**
	 * Gets the javascript code for the Ok button.
	 * 
	 * @return The javascript code for the Ok button.
	 */
	public String getOkJS() {
	    return _okJS;
	}

	/**
	 * Sets the javascript code for the Cancel button.
	 * 
	 * @param js The javascript code for the Cancel button.
	 */
	public void setCancelJS(String js) {
	    _cancelJS = js;
	}

	/**
	 * Gets the javascript code for the Cancel button.
	 * 
	 * @return The javascript code for the Cancel button.
	 */
	public String getCancelJS() {
	    return _cancelJS;
	}

	/**
	 * Sets the javascript code for the Close button of the titlebar.
	 * 
	 * @param js The javascript code for the Close button in the titlebar.
	 */
	public void setCloseJS(String js) {
	    _closeJS = js;
	}

	/**
	 * Gets the javascript code for the Close button of the titlebar.
	 * 
	 * @return The javascript code for the Close button in the titlebar.
	 */
	public String getCloseJS() {
	    return _closeJS;
	}

	/**
	 * @deprecated The help event is not used for rendering.
	 */
	@Deprecated
	public void setHelpEvent(WebEvent helpEvent) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setHelpEvent", "Property value", helpEvent);
		_helpEvent = helpEvent;
	}
    
	/**
	 * @deprecated The help event is not used for rendering.
	 */
	@Deprecated
	public WebEvent getHelpEvent() {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelpEvent", "Property value", _helpEvent);
		return _helpEvent;
	}
	/**
	 * Sets the Close event for this editor
	 * 
	 * @param closeEvent The Close event generated when the Close button is clicked
	 */
	public void setCloseEvent(WebEvent closeEvent) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCloseEvent", "Property value", closeEvent);
		_closeEvent = closeEvent;
	}
    
	/**
	 * Gets the Close event for this editor
	 * 
	 * @return The Close event generated when the Close button is clicked
	 */
	public WebEvent getCloseEvent() {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getCloseEvent", "Property value", _closeEvent);
		return _closeEvent;
	}

	/**
	 * Sets the contents for this editor
	 * 
	 * @param contents The contents rendered by this editor
	 * @deprecated Use {@link #getContents()} and append to it instead.
	 */
	@Deprecated
	public void setContents(MarkupOutput contents) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setContents", "Property value", contents);
		_contents = contents;
	}
    
	/**
	 * Returns the contents of this editor, creating them if needed
	 * 
	 * @return The contents of this editor
	 */
	public MarkupOutput getContents() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getContents");
		
		if( _contents == null)
			_contents = WebBeanFactory.getInstance().newMarkupOutput();

		
		MarkupOutput retVal = _contents;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getContents",retVal);
		return  retVal;
	}
    
	/**
	 * Sets the title elements for this editor
	 * 
	 * @param titleElements The title elements inside this editor
	 */
	public void setTitleElements(MarkupOutput titleElements) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTitleElements", "Property value", titleElements);
		_titleElements = titleElements;
	}
    
	/**
	 * Gets the title elements of this editor
	 * 
	 * @return The title elements of this editor
	 */
	public MarkupOutput getTitleElements() {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "getTitleElements", "Property value", _titleElements);
		return _titleElements;
	}
    
	/**
	 * Sets the global CSS class for the editor
	 * 
	 * @param globalCss The global CSS class for the editor
	 */
	public void setGlobalCss(String globalCss) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setGlobalCss", "Property value", globalCss);
		_globalCss = globalCss;
	}
    
	/**
	 * Sets the global CSS class for the editor's content
	 * 
	 * @param globalContentCss The global CSS class for the editor's content
	 */
	public void setGlobalContentCss(String globalContentCss) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setGlobalContentCss", "Property value", globalContentCss);
		_globalContentCss = globalContentCss;
	}
    
	/**
	 * Sets the CSS class for the contents of this editor
	 * 
	 * @param contentsCss The CSS class for the contents of this editor
	 */
	public void setContentsCss(String contentsCss) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setContentsCss", "Property value", contentsCss);
		_contentsCss = contentsCss;
	}
    
	/**
	 * Sets the CSS class for the buttons of this editor
	 * 
	 * @param buttonsCss The CSS class for the buttons of this editor
	 */
	public void setButtonsCss(String buttonsCss) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setButtonsCss", "Property value", buttonsCss);
		_buttonBarCss = buttonsCss;
	}
    
	/**
	 * Sets the CSS class for the title of this editor
	 * 
	 * @param titleCss The CSS class for the title of this editor
	 */
	public void setTitleCss(String titleCss) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTitleCss", "Property value", titleCss);
		// This assigns the title bar class, not the title class, and renderElement recomputes it
		// on each render.
		_titleBarCss = titleCss;
	}
    
	/**
	 * Sets the CSS class for the title elements of this editor
	 * 
	 * @param titleElementsCss The CSS class for the title elements of this editor
	 */
	public void setTitleElementsCss(String titleElementsCss) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTitleElementsCss", "Property value", titleElementsCss);
		_titleElementsCss = titleElementsCss;
	}
    
	/**
	 * Sets the label for the Apply button
	 * 
	 * @param applyLabel The label for the Apply button
	 */
	public void setApplyLabel(String applyLabel) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setApplyLabel", "Property value", applyLabel);
		_applyLabel = applyLabel;
	}
    
	/**
	 * Sets the label for the OK button
	 * 
	 * @param okLabel The label for the OK button
	 */
	public void setOKLabel(String okLabel) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setOKLabel", "Property value", okLabel);
		_OKLabel = okLabel;
	}
    
	/**
	 * Sets the label for the Cancel button
	 * 
	 * @param cancelLabel The label for the Cancel button
	 */
	public void setCancelLabel(String cancelLabel) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCancelLabel", "Property value", cancelLabel);
		_cancelLabel = cancelLabel;
	}

	/**
	 * Sets the tooltip for the Apply button
	 * 
	 * @param applyTooltip The tooltip for the Apply button
	 */
	public void setApplyTooltip(String applyTooltip) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setApplyTooltip", "Property value", applyTooltip);
	    _applyTooltip = applyTooltip;
	}

	/**
	 * Sets the tooltip for the OK button
	 * 
	 * @param okTooltip The tooltip for the OK button
	 */
	public void setOKTooltip(String okTooltip) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setOKTooltip", "Property value", okTooltip);
	    _OKTooltip = okTooltip;
	}
    
	/**
	 * Sets the tooltip for the Cancel button
	 * 
	 * @param cancelTooltip The tooltip for the cancel button
	 */
	public void setCancelTooltip(String cancelTooltip) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCancelTooltip", "Property value", cancelTooltip);
	    _cancelTooltip = cancelTooltip;
	}
    
	/**
	 * Sets the label for the Close button
	 * 
	 * @param closeLabel The label for the Close button
	 */
	public void setCloseLabel(String closeLabel) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCloseLabel", "Property value", closeLabel);
		_closeLabel = closeLabel;
	}
    
	/**
	 * Sets the label for the Help button
	 * 
	 * @param helpLabel The label for the Help button
	 */
	public void setHelpLabel(String helpLabel) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setHelpLabel", "Property value", helpLabel);
		_helpLabel = helpLabel;
	}
	
	/**
	 * Sets disabled state for specified button
	 * 
	 * @param buttonName Button to change: 1 apply, 2 OK, 3 cancel
	 * @param disabled Disabled state
	 */
	public void setButtonDisabled(int buttonName, boolean disabled) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setButtonDisabled", "Property value", new Object[]{String.valueOf(buttonName), String.valueOf(disabled)});
		// Only 1, 2 and 3 are recognized; any other value is ignored.
		if (buttonName == 1) {
			_disableApplyButton = disabled;
		} else if (buttonName ==  2) {
			_disableOkButton = disabled;
		} else if (buttonName == 3) {
			_disableCancelButton = disabled;
		}
	}

	/**
	 * Sets the information for an HTML form tag to render for this editor
	 * 
	 * @param action the form tag action
	 * @param method the form tag method
	 * @param name the form tag name
	 */		
	public void setForm(String action, String method, String name) {
  		if(Log.logger.isLoggable(Level.FINE))//FINE log
  			Log.logger.entering(CLASS_NAME, "setForm", new Object[]{action, method, name});

		// An empty extra-attribute string and a null on-submit select the form variant without
		// submit markup at render time.
		setForm(action, method, name, "", null);
  		if(Log.logger.isLoggable(Level.FINE))//FINE log
  			Log.logger.exiting(CLASS_NAME, "setForm");
	}
	
	/**
	 * Sets the information for an HTML form tag to render for this editor
	 * 
	 * @param action the form tag action
	 * @param method the form tag method
	 * @param name the form tag name
	 * @param extraAttributes the extra attributes for the form tag, such as onclick
	 */
	public void setForm(String action, String method, String name, String extraAttributes) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.entering(CLASS_NAME, "setForm", new Object[]{action, method, name, extraAttributes});
		setForm(action, method, name, extraAttributes, null);
  		if(Log.logger.isLoggable(Level.FINE))//FINE log
  			Log.logger.exiting(CLASS_NAME, "setForm");
	}

	/**
	 * Sets the information for an HTML form tag to render for this editor
	 * 
	 * @param action the form tag action
	 * @param method the form tag method
	 * @param name the form tag name
	 * @param extraAttributes the extra attributes for the form tag, such as onclick
	 * @param onSubmit markup appended after the extra attributes of the form tag
	 */
	public void setForm(String action, String method, String name, String extraAttributes, String onSubmit) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.entering(CLASS_NAME, "setForm", new Object[]{action, method, name, extraAttributes, onSubmit});
		_formName = name;
		_formAction = action;
		_formMethod = method;
		_formOnSubmit = onSubmit;
		// Calling any setForm variant makes renderElement wrap the body in a form. Nothing here
		// turns that off again.
		_createForm = true;
		_formExtraAttributes = extraAttributes;
  		if(Log.logger.isLoggable(Level.FINE))//FINE log
  			Log.logger.exiting(CLASS_NAME, "setForm");
	}

	/**
	 * Set the image base path in which images used by the editor are located
	 * 
	 * @param imageBasePath The image base path in which images used by the editor are located
	 */
	public void setImageBasePath(String imageBasePath) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.logp(Level.FINE, CLASS_NAME, "setImageBasePath", "Property value", imageBasePath);
		// Only read the first time the editor initializes. Later changes do not alter the blank
		// image path.
		_imagesFolder = imageBasePath;
	}
    
	/**
	 * Sets the value for an attribute given its name and location
	 * 
	 * @param name The name of the attribute
	 * @param value The value of the attribute
	 * @param where The location of the attribute
	 */
	public void setAttribute(String name, String value, int where) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.entering(CLASS_NAME, "setAttribute", new Object[]{name, value, String.valueOf(where)});
        // Location 2 targets the title row and 4 the body cell. Every other value, including 1,
        // targets the container div. Putting the same name again replaces the previous value.
        switch (where)
        {
        case 2: // Title
            _titleAttributes.put(name, value);
            break;
        case 4: // Body
        	_bodyAttributes.put(name, value);
        	break;
        default: // Main
              _mainAttributes.put(name, value);
        	break;
        }
        if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.exiting(CLASS_NAME, "setAttribute");
	}

	/**
	 * Sets the extra properties for this editor
	 * 
	 * @param extraProperties The extra properties
	 * @deprecated Use setAttribute instead.
	 */
	@Deprecated
	public void setExtraProperties(MarkupOutput extraProperties) {
		if(Log.logger.isLoggable(Level.FINE))//FINE log
	    	Log.logger.entering(CLASS_NAME, "setExtraProperties", extraProperties);

		// Splits on spaces and then on "=", keeping only the first value token and stripping one
		// surrounding quote on each side. For example, a="x" b gives a to x and b to an empty
		// value. Quoted values containing spaces or "=" are cut at that character.
		StringTokenizer propTok = new StringTokenizer(extraProperties.getCopyAsString(), " ");
		while(propTok.hasMoreTokens()) {
			StringTokenizer propItem = new StringTokenizer(propTok.nextToken(), "=");
			String name = propItem.nextToken();
			String value = "";
			if (propItem.hasMoreTokens())
				value = propItem.nextToken();
			if (value.startsWith("\"")) {
			  value = value.substring(1);
			} 
			if (value.endsWith("\"")) {
			  value = value.substring(0, value.length()-1);
			} 

			setAttribute(name, value, 1);
		}
		if(Log.logger.isLoggable(Level.FINE))//FINE log
			Log.logger.exiting(CLASS_NAME, "setExtraProperties");
	}


    /** Sets the help topic for the help button
     * @param helpTopic Help topic
     */
    public void setHelpTopic(String helpTopic) {
    	if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.logp(Level.FINE, CLASS_NAME, "setHelpTopic", "Property value", helpTopic);
        _helpTopic = helpTopic;
    }

    /** Returns the help topic
     * @return Help topic
     */
    public String getHelpTopic() {
    	if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.logp(Level.FINE, CLASS_NAME, "getHelpTopic", "Property value");
        return _helpTopic;
    }

    /** Sets the help type. By default it is set to "none"
     * @param helpType Help type
     */
    public void setHelpType(String helpType) {
    	if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.logp(Level.FINE, CLASS_NAME, "setHelpType", "Property value", helpType);
        _helpType = helpType;
    }

	/** Returns the help type
     * @return Type of help
     */
    public String getHelpType() {
    	if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.logp(Level.FINE, CLASS_NAME, "getHelpType", "Property value");
        return _helpType;
	}
    
	public void setPostButtonContents(MarkupOutput postButtonContents) {
		_postButtonContents = postButtonContents;
		
	}

    public MarkupOutput getPostButtonContents() {
        return _postButtonContents;
    }

	public boolean hasSpaceAfterEditor() {
		return _spaceAfterEditor;
	}

	public void setSpaceAfterEditor(boolean spaceAfterEditor) {
		_spaceAfterEditor = spaceAfterEditor;
	}

	/**
	 * @param canAutoSize Whether the editor can size itself automatically
	 */
	public void setCanAutoSize(boolean canAutoSize) {
    	if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.logp(Level.FINE, CLASS_NAME, "setCanAutoSize", "Property value", String.valueOf(canAutoSize));
		_canAutoSize = canAutoSize;
	}

	/**
	 * @return Whether the editor can size itself automatically
	 */
	public boolean getCanAutoSize() {
    	if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.logp(Level.FINE, CLASS_NAME, "getCanAutoSize", "Property value", String.valueOf(_canAutoSize));
		return _canAutoSize;
	}
	
	public void setCssPrefix(String cssPrefix) {
    	if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.logp(Level.FINE, CLASS_NAME, "setCssPrefix", "Property value", cssPrefix);
		
		// prefix prepended to the CSS classes of the editor container, the title bar and the body cell
		_editorCssPrefix = cssPrefix;		
	}
	
	/**
	 * Loads a cached XML layout by resource name. Its title, footer and toolbar sections append to
	 * the button lists, so loading twice duplicates the buttons.
	 */
	public void setEditorDefinitionLayout(String resourceName){
		if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.entering(CLASS_NAME, "setEditorDefinitionLayout", resourceName);
		
		ResourceCacheManager cacheManager = ResourceCacheManager.getInstance();
		Document editorDoc = cacheManager.getResourceObjectDocument(resourceName);
		
		processDefinition(editorDoc);
		if(Log.logger.isLoggable(Level.FINE))//FINE log
        	Log.logger.exiting(CLASS_NAME, "setEditorDefinitionLayout");
	}
	
	private void processDefinition(Document editorDoc) {
		NodeList nodes = editorDoc.getDocumentElement().getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++){
			if("title".equals(nodes.item(i).getNodeName())) {
				Element titleEl = (Element)nodes.item(i);
				
				if( titleEl.getAttribute("desc").length() > 0){
					setTitle(titleEl.getAttribute("desc"));
				}		
								
				// desc-id is checked after desc, so a localized title wins when both are present.
				if( titleEl.getAttribute("desc-id").length() > 0){
					setTitle(_appContext.getMessages().getString(titleEl.getAttribute("desc-id")));
				}
				
				processButtonsDefinition(DEFINITION_TITLE, titleEl);
				
			} else if ("footer".equals(nodes.item(i).getNodeName())) {
				Element footerEl = (Element)nodes.item(i);
				processButtonsDefinition(DEFINITION_FOOTER, footerEl);
				
			} else if ("toolbar".equals(nodes.item(i).getNodeName())) {
				Element toolbarEl = (Element)nodes.item(i);
				processButtonsDefinition(DEFINITION_TOOLBAR, toolbarEl);
				// Toolbar names are collected as well, but renderToolbar only uses them when the
				// toolbar has no buttons.
				processToolbarNames(toolbarEl);
			}
		}		
	}

	private void processButtonsDefinition(String sec, Element buttons) {
		NodeList nodes = buttons.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++){
			if("button".equals(nodes.item(i).getNodeName())) {
				Element button = (Element)nodes.item(i);
				Button btn = new Button();
      	btn.initFromXML(button);
				if( sec.equals(DEFINITION_TITLE)) {
					titleButtons.add(btn);
				} else if( sec.equals(DEFINITION_FOOTER)) {
					footerButtons.add(btn);
				} else if( sec.equals(DEFINITION_TOOLBAR)) {
					toolbarButtons.add(btn);
				}
			}
		}
	}
	
	private void processToolbarNames(Element toolbar) {
		NodeList nodes = toolbar.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++){
			if("name".equals(nodes.item(i).getNodeName())) {
				Element name = (Element)nodes.item(i);
				toolbarNames.add(name.getAttribute("src"));
			}
		}
	}

	/**
	 * @deprecated This method has no effect.
	 */
	@Deprecated
	public void setFormId(String aFormId) {
		
	}

	/**
	 * A button read from a layout definition. Every field defaults to an empty string, and the
	 * type defaults to an image button.
	 */
	protected class Button {

		public static final String IMAGE_BUTTON = "0";
		public static final String INPUT_BUTTON = "1";

		public static final String SUBMIT_STYLE = "0";
		public static final String BUTTON_STYLE = "1";
		
		private String id = "";
		private String image = "";
		private String javaScript = "";
		private String eventID = "";
		private String type = IMAGE_BUTTON;
		private String baseBean = "";
		private String enableFeatureID = "";
		private String featureID = "";
		private String title = "";
		private String extraLink = "";
		private String extraAttributes = "";
		private String buttonStyle = "";
		
		public Button() {
		}

		public void initFromXML(Node aNode) {
			
			Element aBtn = (Element)aNode;
			this.setId( aBtn.getAttribute("id") );
			this.setImage( aBtn.getAttribute("img-src") );
			this.setJavaScript( aBtn.getAttribute("javaScript") );
			this.setEventId( aBtn.getAttribute("event-id") );
			this.setType( aBtn.getAttribute("type") );
			this.setBaseBean( aBtn.getAttribute("base-bean") );
			this.setEnableFeatureId( aBtn.getAttribute("enable-feature-id") );
			this.setFeatureId( aBtn.getAttribute("feature-id") );
			this.setTitle( aBtn.getAttribute("title-desc") );
			this.setExtraLink( aBtn.getAttribute("extra-link") );
			this.setExtraAttributes( aBtn.getAttribute("extra-attributes") );
			// A missing or empty button-style becomes SUBMIT_STYLE, so layout buttons submit
			// unless they say otherwise.
			if( aBtn.getAttribute("button-style")  != null  && aBtn.getAttribute("button-style").length() > 0 )
				this.setButtonStyle(aBtn.getAttribute("button-style"));
			else
				this.setButtonStyle(SUBMIT_STYLE);
			
			String s = "";
			// A non-empty title-desc-id replaces the title-desc text with the localized message.
			if( (s = aBtn.getAttribute("title-desc-id")).length() > 0) {
				// get the localized string for the title-desc-id
				this.setTitle(_appContext.getMessages().getString(s));
			}
		}
		
		public void setButtonStyle (String aButtonStyle){
			this.buttonStyle = aButtonStyle;
		}
		
		public void setId(String aId) {
			id = aId;
		}
		
		public void setImage(String aImage) {
			image = aImage;
		}
		
		public void setJavaScript(String aJavaScript) {
			javaScript = aJavaScript;
		}
		
		public void setEventId(String anEventID) {
			eventID = anEventID;
		}
		
		public void setType(String aType) {
			type = aType;
		}
		
		public void setBaseBean(String aBaseBean) {
			baseBean = aBaseBean;
		}
		
		public void setEnableFeatureId(String anEnableFeatureID) {
			enableFeatureID = anEnableFeatureID;
		}
		
		public void setFeatureId(String aFeatureID) {
			featureID = aFeatureID;
		}
		
		public void setTitle(String aTitle) {
			title = aTitle;			
		}
		
		public void setExtraLink(String anExtraLink) {
			extraLink = anExtraLink;
		}

		public void setExtraAttributes(String anExtraAttributes) {
			extraAttributes = anExtraAttributes;
		}
		
		public String getButtonStyle ( ){
			return this.buttonStyle;
		}
		
		public String getId() {
			return id;
		}
		
		public String getImage() {
			return image;
		}
		
		public String getJavaScript() {
			return javaScript;
		}
		
		public String getEventId() {
			return eventID;
		}
		
		public String getType() {
			return type;
		}
		
		public String getBaseBean() {
			return baseBean;
		}
		
		public String getEnableFeatureId() {
			return enableFeatureID;
		}
		
		public String getFeatureID() {
			return featureID;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getExtraLink() {
			return extraLink;
		}

		public String getExtraAttributes() {
			return extraAttributes;
		}
	}
}
