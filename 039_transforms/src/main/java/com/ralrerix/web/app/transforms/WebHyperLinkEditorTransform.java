/*
 * Renders an editor for the hyperlinks attached to one unit of a report or an RW target, and hands
 * link and prompt data to the client-side bone as JSON. renderEditorContents runs first: it finds
 * the link collection for the active unit, records the default link, and then renders either the
 * prompt list alone or the full layout. The render methods read the fields set there, such as
 * _hlinks, _defaultHyperLink, _isNewLink, _factory and isTUMetric. Prompt data comes from a new,
 * synchronously run instance of a link's target. The inbox message that this creates is removed
 * once the prompts have been read.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.WebHyperLinkEditorBean;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.rw.RWData;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class WebHyperLinkEditorTransform extends AbstractEditorTransform
		implements LayoutTransform {
	
	/**
	 * Passed to the logger as the source class name in logp calls.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.WebHyperLinkEditorTransform";
	/**
	 * The component being rendered, cast once in initializeTransform; every render method reads
	 * the target bean and the active unit through it.
	 */
	private WebHyperLinkEditorBean _hyperLinkBean;
	/**
	 * Link collection of the active unit; it stays null when the target is neither an RWBean nor a
	 * ReportBean, or when lookup fails, and each consumer checks for that.
	 */
	private WebHyperLinks _hlinks = null;
	/**
	 * Set only when _hlinks has a default link; while it is null, _isNewLink stays true, so code
	 * that dereferences it under a false _isNewLink is covered.
	 */
	private WebHyperLink _defaultHyperLink;
	/**
	 * Starts true and is set false by renderEditorContents once a default link is found; radios,
	 * the URL box and the selector options use it to choose initial values.
	 */
	private boolean _isNewLink = true;
	/**
	 * True when the RW unit was a plain WebHyperLinkContainer rather than a grid/graph; sent to
	 * the client as isTextField.
	 */
	private boolean _isTextDef = false;
	
	/**
	 * Session factory taken from the target bean during link lookup; getPrompts and the
	 * attribute/form name lookup in setJSPromptInfo depend on it being set first.
	 */
	private WebObjectsFactory _factory;
	/**
	 * Cleared after a prompts-only render so the next renderJavascript call emits no scripts, then
	 * restored by that call.
	 */
	private boolean _renderJavascript = true;
	/**
	 * Message ID of the last instance created by getPrompts; it is reset to null before each
	 * fetch, so removeInboxMessage only removes the message from that fetch.
	 */
	private String messageID;
	/**
	 * Set when the links came from a template metric; setHierarchyPrompt then adds the tum flag to
	 * hierarchy prompts.
	 */
	private boolean isTUMetric = false;
	
	/**
	 * Values sent to the client as linkState; each link loaded from the server is sent with
	 * STATE_UNCHANGED.
	 */
	public static final int STATE_UNCHANGED = 1;
	public static final int STATE_CHANGED = 2;
	public static final int STATE_NEW = 3;
	
	/**
	 * Name of the client-side class that drives this editor's bone.
	 */
	protected String getScriptClass() {
		return "mstrWebHyperLinkEditorImpl";
	}
	
	public void initializeTransform(Transformable component) 
	{
		// The superclass sets up editorElements, which is read just below, so it must run first.
		super.initializeTransform(component);
		this._hyperLinkBean = (WebHyperLinkEditorBean)component;
		// Clears the bit with value 2 from the editor element mask and keeps the rest, e.g. 7
		// becomes 5.
		int tempElements = ((Integer)editorElements.getValue()).intValue();
		editorElements.setValue(tempElements & ~2);
	}
	
	public Class getSupportedBeanType()
	{
		// The guard skips building the log call when FINE logging is off.
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", WebHyperLinkEditorBean.class);
		}
		return WebHyperLinkEditorBean.class;
	}
	
	public void renderEditorContents(MarkupOutput out)
	{
		// Resolves the link collection before any rendering, because every render method below
		// reads _hlinks, _defaultHyperLink and _isNewLink.
		WebComponent targetBean = this._hyperLinkBean.getTargetBean();
		// Each render starts with the bean marked unchanged.
		_hyperLinkBean.setChanged(false);
		if (targetBean instanceof RWBean)
		{
			this._hlinks = rwGetHyperLinks(targetBean);
		}
		else if( targetBean instanceof ReportBean )
		{
			this._hlinks = reportGetHyperLinks(targetBean);
		}
		
		if (_hlinks != null){
			_defaultHyperLink = _hlinks.getDefault();
			if (_defaultHyperLink != null){
				_isNewLink = false;
			}
		}

		// A prompts-only request renders just the prompt list, and renderPromptList clears that
		// flag again, so the next request renders the full layout.
		if (_hyperLinkBean.isRenderPromptsOnly()) {
			renderPromptList(out);
		} else {
			renderLayout(out);
		}
	}
	
	public void renderLinkList(MarkupOutput out) 
	{
		SelectTag select = TagsFactory.getInstance().newSelectTag();
		
		// Option i matches _hlinks index i and entry i of hyperLinksInfo sent by setJSVariables;
		// the client links them by position, since the options carry no value.
		if( this._hlinks!=null ){
			for (int i  = 0; i< _hlinks.size(); i++){
				if (_hlinks.get(i).isDefault()){
					Tag option = select.addOption();
					// The default link is bolded through both an inline style and a plain
					// attribute; the other options get text only.
					option.setStyle("font-weight:bold");
					option.setAttribute("font-weight", "bold");
					option.addTextChild(_hlinks.get(i).getDisplayText(),true);
				}else {
					select.addOption().addTextChild(_hlinks.get(i).getDisplayText(),true);
				}
			}
		}

		select.setAttribute("size", "5");
		select.setCssClass("mstrWHL-List");
		// On change the bone reads the new selection and shows that link's details.
		select.setAttribute("onchange", "var bone = ralrerix.bone('"+ getID()+"'); bone.updateCurrentHL();bone.showHL();");
		select.setAttribute("id", getID() + "LinkList");
		select.setAttribute("iframe", "true");
		select.render(out);
		// Publishes the link data as bone properties during the same render, so the client gets
		// the JSON together with the list it describes.
		setJSVariables();
	}
	
	/**
	 * Fixed bone ID; every element ID and client call in this editor is built from it, so changing
	 * it changes all of them.
	 */
	public String getID() {
		return "webHyperLinkEditor_WebHyperLinkEditorStyle";
	}
	
	public void renderButtonList(MarkupOutput out) {
		// Each button calls a bone method named from its button name; the last button adds no line
		// break after it.
		renderButton(out, "New", getDescriptor(4996), true);
		renderButton(out, "Delete", getDescriptor(629), true);
		renderButton(out, "MoveUp", getDescriptor(138), true);
		renderButton(out, "MoveDn", getDescriptor(139), true);
		renderButton(out, "SetDefault", getDescriptor(5141), false);
	}
	
	
	private void renderButton(MarkupOutput out, String name, String text, boolean newRow){
		InputTag button = TagsFactory.getInstance().newInputButtonTag();
		button.setStyle("padding-right: 0px");
		button.setCssClass("mstrButton mstrWHL-Button");
		// Lowercases the first letter of the name for the JS method, e.g. "MoveUp" gives "moveUp",
		// so the click runs moveUpHL() and the button ID ends in "MoveUpBtn".
		String jsname = name.substring(0, 1).toLowerCase(Locale.getDefault()) + name.substring(1);
		button.setAttribute("onclick", "ralrerix.bone('" + getID() + "')." + jsname + "HL();");
		button.setAttribute("id", this.getID() + name + "Btn");
		button.setValue(text);
		button.render(out);
		if (newRow) out.append("<br>");
	}
	
	/* Available Link Group */
	public void renderOpenInNewWindow(MarkupOutput out)
	{
		// Checked state comes from the collection-level flag; with no link collection the box is
		// unchecked.
		Tag checkbox = HTMLHelper.newInputCheck(getID() + "obNewWin", "-1", (_hlinks==null? false : _hlinks.getOpenInNewWindow()), newNamespaceEncoder());
		checkbox.setAttribute("cmdid", "NewWin");
		checkbox.setAttribute("onclick", "ralrerix.bone('" + getID() + "')." + "setOpenInNewWindow(this);");
		checkbox.render(out);
		
		// The label's for attribute matches the checkbox ID, so clicking the label toggles the
		// box.
		Tag label = this.getTagsFactory().newTag("label");
		label.setAttribute("for", this.getID() + "obNewWin");
		label.setAttribute("id", this.getID() + "obNewWin" + "_label");
	
		label.addTextChild(this.getDescriptor(3593));
		label.render(out);
	}
	
	/* Link Info Group */
	public void renderLinkInfoBegin(MarkupOutput out){
		// Opens the wrapper that renderLinkInfoEnd closes; the two calls must be used as a pair.
		out.append("<div id='" + getID() + "LinkInfo' iframe=false" + ">");
	}
	
	public void renderLinkInfoEnd(MarkupOutput out){
		out.append("</div>");
	}
	
	public void renderLinkName(MarkupOutput out) {
		Tag textLabel = this.getTagsFactory().newTag("label");
		textLabel.setAttribute("for", this.getID() + "obUrlName");
		textLabel.setAttribute("id", this.getID() + "obUrlName" + "_label");
		textLabel.addTextChild(this.getDescriptor(4545));
		textLabel.addTextChild("&nbsp;");
		textLabel.render(out);
		
		// Rendered empty; the client fills it from the selected link's data.
		Tag text = HTMLHelper.newInputText(getID() + "obUrlName", "", "30", "", newNamespaceEncoder());
		text.setAttribute("onchange", "ralrerix.bone('" + getID() + "')." + "setLinkName(this);");
		text.render(out);
	}
	

	public void renderTypeInputForURL(MarkupOutput out){
		// The radios share one name with values 0, 1 and 2, one per link type. This one is checked
		// for a new link, or when the default link's type is 0. A false _isNewLink implies
		// _defaultHyperLink is non-null.
		Tag radio =  HTMLHelper.newInputRadio(getID() + "obURLType", String.valueOf(0), (_isNewLink? true : (_defaultHyperLink.getLinkType() == 0)), newNamespaceEncoder());
		radio.setAttribute("id", getID() + "obURLType1");
		radio.setAttribute("cmdid", "URLType");
		radio.setAttribute("onclick", "ralrerix.bone('" + getID() + "')."  + "updateCheck(this);");
		radio.render(out);
		
		Tag label = this.getTagsFactory().newTag("label");
		label.setAttribute("for", this.getID() + "obURLType1");
		label.setAttribute("id", this.getID() + "obURLType1" + "_label");
		label.addTextChild(this.getDescriptor(4547));
		label.render(out);
		
		// Help block tied to the radio label by its _tooltip ID suffix: a descriptor text followed
		// by an anchor that opens in a new window.
		Tag divType = getTagsFactory().newDivTag();
		divType.setAttribute("id", getID()+ "obURLType1_label_tooltip");
		divType.setCssClass("thirdParty_info_link");
		
		Tag span = getTagsFactory().newSpanTag();
		span.addTextChild(getDescriptor(17517));
		divType.addChild(span);
		
		Tag anchor = getTagsFactory().newAnchorTag();
		anchor.addTextChild("  " + getDescriptor(9849),false);
		anchor.setAttribute("href", "https://lw.ralrerix.com/msdz/MSDL/GARelease_Current/docs/projects/WebSDK/Content/topics/urlapi/URL_APIs.htm");
		anchor.setAttribute("target", "_blank");
		divType.addChild(anchor);
		
		divType.render(out);
	}
	
	public void renderURLInput(MarkupOutput out) {
		String url = "";
		if (_isNewLink){
			url = "http://";
		}else if (_defaultHyperLink.getLinkType() == 0){
			String linkUrl = _defaultHyperLink.getURL();
			if (linkUrl != null) url = linkUrl;
		}
		
		Tag text = getTagsFactory().newTag("textArea");
		text.setAttribute("id", getID() + "obUrl");
		text.addTextChild(url);
		// The ID stays raw while the name goes through the namespace encoder, as with the other
		// inputs here.
		text.setAttribute("name", newNamespaceEncoder().encodeName(getID() + "obUrl"));
		text.setAttribute("onchange", "ralrerix.bone('" + getID() + "')." + "setURL(this);");
		text.setAttribute("cmdid", "");
		text.setStyle("margin-left:14pt;padding:0;height:60px;width:298px");
		text.render(out);
	}

	public void renderTypeInputForObject(MarkupOutput out){
		// Checked only when an existing default link is of type 1; for a new link the URL radio is
		// chosen instead.
		Tag radio =  HTMLHelper.newInputRadio(getID() + "obURLType", String.valueOf(1), (_isNewLink? false : (_defaultHyperLink.getLinkType() == 1)) , newNamespaceEncoder());
		radio.setAttribute("id", getID() + "obURLType2");
		radio.setAttribute("cmdid", "URLType");
		radio.setAttribute("onclick", "ralrerix.bone('" + getID() + "')."  + "updateCheck(this);");
		radio.render(out);

		Tag label = this.getTagsFactory().newTag("label");
		label.setAttribute("for", this.getID() + "obURLType2");
		label.setAttribute("id", this.getID() + "obURLType2" + "_label");
		label.addTextChild(this.getDescriptor(4548));
		label.render(out);
	}

  	public void renderObjectSelector(MarkupOutput out) 
  	{
		// Shows the chosen object's name but cannot be edited; the three hidden fields after it
		// start empty and carry the object's ID, type and subtype.
		InputTag text = HTMLHelper.newInputText(getID() + "obObjectName", "", "30", "", newNamespaceEncoder());
		text.setAttribute("cmdid", "");
		text.setAttribute("disabled", "true");    
		text.setAttribute("readOnly", "true");  
		text.setStyle("margin-left:14pt;");
		text.render(out);
		HTMLHelper.newInputHidden(getID() + "obObjectID", "", newNamespaceEncoder()).render(out);
		HTMLHelper.newInputHidden(getID() + "obObjectType", "", newNamespaceEncoder()).render(out);
		HTMLHelper.newInputHidden(getID() + "obObjectSubType", "", newNamespaceEncoder()).render(out);
		
		out.append("&nbsp;");
		InputTag button = TagsFactory.getInstance().newInputButtonTag();
		button.setAttribute("onclick", "toggleShowBean('webHyperLinkObjSelector', true, '');");
		button.setValue("...");
		button.setTitle(getDescriptor(4799));
		// The picker button starts enabled only when a default link of type 1 exists, and disabled
		// otherwise, including for new links.
		if (_defaultHyperLink != null && _defaultHyperLink.getLinkType() == 1 ){
			button.setCssClass("mstrButton");
			button.setAttribute("disabled", "false");
		}else{
			button.setCssClass("mstrButtonDisabled");
			button.setAttribute("disabled", "true");
		}
		button.render(out);
	}
  	
	public void renderPromptList(MarkupOutput out)
	{
		MarkupOutput tempOut = out;
		boolean renderPromptsOnly = _hyperLinkBean.isRenderPromptsOnly();
		
		// In block mode a prompts-only render writes into a separate output, wrapped as a
		// ComponentBlock keyed by the div ID. The block is appended to out first and filled by
		// div.render below.
		if (isBlockMode() && renderPromptsOnly) {
			tempOut = WebBeanFactory.getInstance().newMarkupOutput();
			out.append(new ComponentBlock((getID() + "ifPromptList"), tempOut));
		}
		
		Tag div = this.getTagsFactory().newDivTag();
		div.setAttribute("iframe", "false");
		div.setAttribute("id", getID() + "ifPromptList");
		Tag select = this.getTagsFactory().newSelectTag();
		select.setAttribute("id", getID()+"obPromptList");
		select.setAttribute("size","4");
		select.setAttribute("onchange", "ralrerix.bone('" + getID() + "')." + "showPTSelector(this);");
		select.setCssClass("mstrWHL-List");
		// The select starts empty; outside prompts-only mode the client fills it.
		div.addChild(select);		
		// Reset before getPrompts so removeInboxMessage below acts only on a message created in
		// this call.
		messageID = null;
		if(renderPromptsOnly) {
			div.setAttribute("iframe", "true");
			// Fetches the prompts of the target the bean names and adds a script that loads them
			// into the bone; the first script tag is added inside addPromptScript.
			Tag promptScript = addPromptScript(div, getPrompts(_hyperLinkBean.getTargetID(), _hyperLinkBean.getTargetType()));
			div.addChild(promptScript);
			// Makes the next renderJavascript call emit no scripts and turns prompts-only mode off
			// for later requests.
			this._renderJavascript = false;
			_hyperLinkBean.setRenderPromptsOnly(false);
		}

		// Runs after the prompts are read, so the inbox message from getPrompts is removed
		// whichever branch ran.
		removeInboxMessage();
		div.render(tempOut);

	}

    public void renderTypeInputForMobileURL(MarkupOutput out){
            // Also passes true for a new link, so a new link gives checked=true to both this radio
            // and the type 0 radio.
            Tag radio =  HTMLHelper.newInputRadio(getID() + "obURLType", String.valueOf(2), (_isNewLink ? true : (_defaultHyperLink.getLinkType() == 2)), newNamespaceEncoder());
            radio.setAttribute("id", getID() + "obURLType3");
            radio.setAttribute("cmdid", "URLType");
            radio.setAttribute("onclick", "ralrerix.bone('" + getID() + "')."  + "updateCheck(this);");
            radio.render(out);
    
            Tag label = this.getTagsFactory().newTag("label");
            label.setAttribute("for", this.getID() + "obURLType3");
            label.setAttribute("id", this.getID() + "obURLType3" + "_label");
            label.addTextChild(this.getDescriptor(9882));
    
            label.render(out);
    }

    public void renderMobileURLSelector(MarkupOutput out) {
            SelectTag select = TagsFactory.getInstance().newSelectTag();
            select.setAttribute("id", getID()+"obmbUrlSelector");
            select.setAttribute("onchange", "ralrerix.bone('" + getID() + "')." + "setMobileURLSelection(this);");
            select.setCssClass("mstrHL_obmbURLSelector");

            select.setStyle("margin-left:14pt;");
            // Labels and values are paired by index, so both arrays must keep the same length and
            // order; option ids are the indexes 0 to 5.
            String[] hostMatrix = {       
                            getDescriptor(9883),
                            getDescriptor(9884),
                            getDescriptor(9885),
                            getDescriptor(9886),
                            getDescriptor(7816),
                            getDescriptor(7817)};
            
            String[] selectionHostMatrix ={
                            "mstr://?evt=3995",
                            "mstr://?evt=3999",
                            "mstr://?evt=3998",
                            "mstr://?evt=3997",
                            "mstr://?evt=3996",
                            "mstr://?evt=3994"};
                            
                
            // one option per descriptor, valued with the matching mobile URL
            for (int i = 0; i < hostMatrix.length; i++) 
            {
                    Tag option = select.addOption();
                    option.addTextChild(hostMatrix[i]);
                    option.setAttribute("id", String.valueOf(i));
                    option.setAttribute("value", selectionHostMatrix[i]);
            }
            select.render(out);
    }
    
	private WebPrompts getPrompts(String objectID, int objectType)
	{
		WebPrompts prompts = null;
		// Type 55 runs through the RW source and type 3 through the report source; any other type,
		// or a failed call, returns null and leaves messageID untouched.
		if (objectType == 55)
		{
			try
			{
	            RWInstance rwInstance = _factory.getRWSource().getNewInstance(objectID, 2);
				rwInstance.setAsync(false);
				prompts = rwInstance.getPrompts();
				// Kept so the caller can remove the inbox message this instance created.
				messageID = rwInstance.getMessageID();
			}
			catch (WebObjectsException e)
			{
			}	
		}
		else if (objectType == 3)
		{
			try
			{
				// The execution flags are set on the shared report source before the instance is
				// created.
				_factory.getReportSource().setExecutionFlags(65536);
				WebReportInstance reportInstance = _factory.getReportSource().getNewInstance(objectID);
				reportInstance.setResultFlags(815402396);
				reportInstance.setAsync(false);
				prompts = reportInstance.getPrompts();
				messageID = reportInstance.getMessageID();
			}catch (WebObjectsException e)
			{
				//to ignore
			}		
		}
		return prompts;
	}
	
	/**
	 * Returns the second script tag without adding it; the caller adds it. The first, empty script
	 * tag is added to the div here. The generated code runs only if ralrerix and the bone
	 * exist on the page.
	 */
	private Tag addPromptScript(Tag div, WebPrompts prompts) {
		Tag scriptTag1 = getTagsFactory().newScriptTag();
		div.addChild(scriptTag1);
		Tag scriptTag2 = getTagsFactory().newScriptTag();
		scriptTag2.addTextChild("\nif (typeof(ralrerix) != 'undefined') { var bone = ralrerix.bone('" + getID() + "');");
		scriptTag2.addTextChild("if(bone){ ");
		scriptTag2.addTextChild("bone.currPromptList = {};");
	    // Clears the bone's prompt list before the generated assignments fill it, then shows the
	    // current link again.
	    scriptTag2.addTextChild(getPromptScript(prompts));
	    scriptTag2.addTextChild("bone.showHL();");
	    scriptTag2.addTextChild("} } ");
		return scriptTag2; 
	}
	
	private String getPromptScript(WebPrompts prompts)
	{
	    // No answers are passed, so each prompt gets its default answer mode and origin, as built
	    // in setJSPromptInfo.
	    JsonGenerator json = new JsonGenerator();
	    setJSPromptsInfo(json, prompts, null);
	    StringBuilder script = new StringBuilder();
		script.append("var newPromptList = ");
	    json.serializeInto(script);
		script.append(" ; ");	
		// If no open prompts were found, the JSON has no prms, so both assignments receive
		// undefined.
		script.append("bone.currPromptList = newPromptList.prms ; ");
		script.append("bone.currHLInfo.prms = newPromptList.prms ; ");
	    return script.toString();
	}
	
	private void removeInboxMessage() {

		// Does nothing when no message was recorded; a failed removal is ignored.
		if (StringUtils.isNotEmpty(messageID)) {

			try {

				_factory.getInboxSource().removeInboxMessage(messageID);

			}
			catch (WebObjectsException e) {
				//to ignore

			}

		}

	}
	
	public void renderPromptTypeSelector(MarkupOutput out)
	{
				
		SelectTag select = TagsFactory.getInstance().newSelectTag();
		select.setAttribute("id", getID()+"obPTSelector");
		select.setAttribute("onchange", "ralrerix.bone('" + getID() + "')." + "setPromptAnser(this);");
		select.setCssClass("mstrHL_obPTSelector");
		
		// The first render writes an empty select for the client; the same tag is then renamed,
		// hidden and filled with ten options, with ids 0 to 9, and rendered again as a helper
		// list.
		select.render(out);

		// Changing attributes after render only affects the second output.
		select.setAttribute("id", getID()+"obPTSelectorHelper");
		select.setAttribute("onchange","");
		select.setAttribute("style", "display:none");
		int[] ids = new int[] 
						{ 5142, 5143, 6086, 5145, 5146, 5147, 5148, 5149, 5150, 11931 };

		for (int i = 0; i < ids.length; i++) 
		{
			Tag option = select.addOption();
			option.addTextChild(getDescriptor(ids[i]));
			option.setAttribute("id", String.valueOf(i));

		}
		
		select.render(out);
	}
	
	private WebTemplate getGridTemplate()
	{
		WebTemplate template = null;
		WebComponent targetBean = _hyperLinkBean.getTargetBean();
		try{
			// RW path: the active unit must be of type 52 to be cast to a grid/graph definition;
			// any null along the chain leaves the result null.
			if (targetBean instanceof RWBean){
				RWInstance instance = ((RWBean)targetBean).getRWInstance();
				if (instance != null){
					RWDefinition rwdef = instance.getDefinition();
					if (rwdef != null){
						RWUnitDef def = rwdef.findUnit(_hyperLinkBean.getActiveObjKey());
						if (def != null && def.getType() == 52){
							WebViewInstance viewInstance = ((RWGridGraphDef)def).getViewInstance();
							if (viewInstance != null){
								template = viewInstance.getTemplate();
							}
						}
					}
				}
			}else if (targetBean instanceof ReportBean){
				WebReportInstance reportInstance  = ((ReportBean)targetBean).getReportInstance();
				if (reportInstance != null ){
					template = reportInstance.getTemplate();
				}
				
			}
		}catch(WebBeanException be){
			//to ignore
		}catch(WebObjectsException oe){
			//to ignore
		}
		return template;
	}
	
	private WebReportGrid getReportGrid()
	{
		WebReportGrid reportGrid = null;
		WebComponent targetBean = _hyperLinkBean.getTargetBean();
		try{
			if (targetBean instanceof RWBean){
				RWInstance instance = ((RWBean)targetBean).getRWInstance();
				if (instance != null){
					RWData data = instance.getData();
					if (data != null){
						List units = data.findUnits(_hyperLinkBean.getActiveObjKey());
						// Exactly one matching unit must exist, and it must be a grid/graph object
						// whose value is a view instance; otherwise the result stays null.
						if (units != null && units.size() == 1 && units.get(0) instanceof RWGridGraphObject){
							Object rwObj = ((RWGridGraphObject)units.get(0)).getValue();
							if(rwObj instanceof WebViewInstance){
								reportGrid = ((WebViewInstance)rwObj).getGridData().getWebReportGrid();
							}
						}
					}
				}
			}else if (targetBean instanceof ReportBean){
				WebReportInstance reportInstance  = ((ReportBean)targetBean).getReportInstance();
				if (reportInstance != null ){
					reportGrid = reportInstance.getGridData().getWebReportGrid();
				}
				
			}
		}catch(WebBeanException be){
			//to ignore
		}catch(WebObjectsException oe){
			//to ignore
		}
		return reportGrid;
	}
	
	private void renderFormOption(SelectTag option, String id, String text){
		Tag t = option.addOption();
		t.setAttribute("id", id);
		t.addTextChild(text,true);
	}
	
	/**
	 * Walks one title unit. A type 14 parent recurses into its type 12 children. A type 12 parent
	 * adds one option per type 21 child, with id "parentID_childID_12" and text "ParentName
	 * (FormName)".
	 */
	private void renderFormOption(SelectTag option, WebTitleUnit parent){
		WebObjectInfo parentInfo = null;
		WebObjectInfo optInfo =null;
		try{
			parentInfo = parent.getTarget();
			if (parentInfo == null ) return;
			if ( parentInfo.getType() == 14){
				for (Enumeration eChild= parent.getChildEnum();eChild.hasMoreElements();){
					WebTitleUnit child = (WebTitleUnit) eChild.nextElement();
					// Children with no target are skipped rather than failing the whole walk.
					if (child == null || child.getTarget() == null) continue;
					if (child.getTarget().getType() == 12){
						renderFormOption(option,child);
					}
				}
			}else if(parentInfo.getType()== 12){
				for (Enumeration eChild= parent.getChildEnum();eChild.hasMoreElements();){
					WebTitleUnit child = (WebTitleUnit) eChild.nextElement();
					if (child == null || child.getTarget() == null) continue;
					optInfo = child.getTarget();
					if ( optInfo== null) continue;
					if (optInfo.getType() == 21){
						String label = parentInfo.getID() +  "_" + optInfo.getID() + "_" + parentInfo.getType();
						String name = "";
						// A subtitle supplies its own name; other children use the target's
						// display name.
						if( child instanceof WebSubTitle){
							name = ((WebSubTitle)child).getName();
						}else{
							name = optInfo.getDisplayName();
						}
						renderFormOption(option, label, parentInfo.getName() + " (" + name + ")");
					}
				}
			}
		}catch(WebObjectsException oe){
			//to ignore
		}
	}

	
	public void renderFormSelector(MarkupOutput out){
		
		// Hidden helper list of attribute forms the client reads from; option ids follow
		// "attributeID_formID_type".
		SelectTag option = TagsFactory.getInstance().newSelectTag();
		option.setAttribute("id", this.getID() + "formSelectorHelper");
		option.setAttribute("style","display:none");
		WebComponent targetBean = _hyperLinkBean.getTargetBean();
		// An RW target in execution mode 2 reads forms from the grid template; every other target
		// reads them from grid title units.
		if( (targetBean instanceof RWBean) && (((RWBean)targetBean).getExecutionMode() == 2) ){
			WebTemplate template = getGridTemplate();
			if (template != null){
				try{
					// The message ID is set on the object source before the template attributes
					// are read; if getting it fails, reading continues.
					template.getFactory().getObjectSource().setMessageID(((RWBean)targetBean).getMessageID());
				}catch(WebBeanException e){}
				SimpleList templateAttributes = template.getTemplateAttributes();
				if (templateAttributes != null) {
					for(int i=0; i< templateAttributes.size();i++){
						WebTemplateAttribute templateAttr = (WebTemplateAttribute) templateAttributes.item(i);
						WebObjectInfo attrInfo =templateAttr.getAttributeInfo();
						WebAttributeForms forms = templateAttr.getForms();
						// Only attributes of type 12 yield form options, so the type part of each
						// option id is 12.
						if (attrInfo.getType() != 12) continue;
						for (int j=0;j<forms.size();j++){
							WebAttributeForm form = forms.get(j);
							String label = attrInfo.getID() + "_" + form.getID() + "_" + attrInfo.getType();
							renderFormOption(option, label, attrInfo.getDisplayName() + " (" + form.getDisplayName() + ")");
						}
					}
				}			
			}
		}else {
			WebReportGrid reportGrid = getReportGrid();
			if (reportGrid != null){
				// Titles are read for indexes 1 and 2 and walked by renderFormOption.
				for (int i=1; i<= 2; i++){
					WebGridTitles titles = reportGrid.getTitles(i);
					for (int j=0; j< titles.size(); j++){
						renderFormOption(option, titles.get(j));
					}
				}
			}
		}
		option.render(out);

		// A second, empty and hidden select; it is rendered after the helper.
		option = TagsFactory.getInstance().newSelectTag();
		option.setAttribute("id", this.getID() + "formSelector");
		option.setAttribute("onchange", "ralrerix.bone('" + getID() + "')." + "setForm(this,false);");
		option.setAttribute("style","display:none");
		option.render(out);
	}
	
	public void renderSelectorOptions(MarkupOutput out){
		WebComponent targetBean = _hyperLinkBean.getTargetBean();
		// Renders nothing for non-RW targets.
		if (!(targetBean instanceof RWBean)) return;

		Tag label = this.getTagsFactory().newTag("label");
		label.setAttribute("for", this.getID() + "selectorOptions");
		label.setAttribute("id", this.getID() + "selectorOptions" + "_label");
		label.setCssClass("disabledLabel");
		label.addTextChild(this.getDescriptor(9764));
		label.render(out);
		
		SelectTag select = TagsFactory.getInstance().newSelectTag();
		select.setAttribute("id", getID() + "selectorOptions");
		select.setAttribute("onchange", "ralrerix.bone('" + getID() + "')." + "setSelectorOptions(this);");
		select.setAttribute("disabled", "true");
		// A new link preselects "0"; an existing link preselects the option whose value equals its
		// selector options string.
		String currentOptions = this._isNewLink? "0" : this._defaultHyperLink.getSelectorOptions();
		addOptionToSelectorOptions(select, this.getDescriptor(218), "0", currentOptions);
		addOptionToSelectorOptions(select, this.getDescriptor(9765), "1", currentOptions);
		addOptionToSelectorOptions(select, this.getDescriptor(9766), "2", currentOptions);
		select.render(out);
	}
	
	private void addOptionToSelectorOptions(SelectTag select, String des, String val, String currVal){
		Tag option = select.addOption();
		option.addTextChild(des);
		option.setAttribute("value", val);
		// A null current value matches no option, so none is marked selected.
		if (val.equals(currVal)){
			option.setAttribute("selected", "true");
		}
	}
	
	/**
	 * Renders an empty, disabled container.
	 */
	public void renderElementSelector(MarkupOutput out){
		Tag elemSelector = TagsFactory.getInstance().newDivTag();
		elemSelector.setAttribute("id", getID() + "elemSelector");
		elemSelector.setAttribute("disabled", "true");
		elemSelector.render(out);		
	}

	
	private WebHyperLinks rwGetHyperLinks(WebComponent targetBean)
	{
		RWBean rwBean = (RWBean)targetBean;
		RWDefinition rwdef = null;
		try{
			if (rwBean != null && rwBean.getRWInstance()!=null) 
			{
				rwdef = rwBean.getRWInstance().getDefinition();
			}
			
			// With no definition it returns null before _factory is set, so _factory can still be
			// null afterwards.
			if (rwdef==null)
			{
				return null;
			}
			RWUnitDef rwUnitDef = rwdef.findUnit(_hyperLinkBean.getActiveObjKey());
			_factory = ((WebBean)targetBean).getSessionInfo().getFactory();
			// Grid/graph definitions are checked before the general container case; only the
			// container branch marks the links as a text definition.
			if( rwUnitDef instanceof RWGridGraphDef)
			{
				return rwGridGetHyperLinks(rwUnitDef);
			}else if (rwUnitDef instanceof WebHyperLinkContainer){
				_isTextDef = true;
				return ((WebHyperLinkContainer)rwUnitDef).getHyperLinks();
			}
		}catch(WebObjectsException oe){
			//to ignore
		}catch(WebBeanException be){
			//to ignore
		}
		return null;
	}
	
	private WebHyperLinks reportGetHyperLinks(WebComponent targetBean)
	{
		ReportBean reportBean = (ReportBean)targetBean;
		WebObjectInfo targetInfo = null;
		// The factory is set before the try, so it is available even if the lookup below fails.
		_factory = ((WebBean)targetBean).getSessionInfo().getFactory();
		try
		{
			WebTemplate template = reportBean.getReportInstance().getTemplate();
			// The active unit type is parsed from the bean's string value; type 4 is looked up
			// among the template metrics by the resolved object's ID, and any other type as a
			// template unit.
			int type = Integer.parseInt(_hyperLinkBean.getActiveUnitType());
			targetInfo = _factory.getObjectSource().getObject(_hyperLinkBean.getActiveUnitID(), type);
			if (type == 4)
			{
				WebTemplateMetric templateMetric = template.getTemplateMetrics().getItemById(targetInfo.getID());
				isTUMetric = true;
				return templateMetric.getHyperLinks();
			}else{
				return template.getTemplateUnit(targetInfo).getHyperLinks();
			}
		}
		catch(WebObjectsException oe)
		{
		}
		catch(WebBeanException be)
		{
		}
		return null;
	}
	
	private WebHyperLinks rwGridGetHyperLinks(RWUnitDef rwUnitDef) throws WebObjectsException
	{
		if (rwUnitDef != null)
		{
			RWGridGraphDef rwGridGraphDef = (RWGridGraphDef)rwUnitDef;
			WebViewInstance viewInstance = rwGridGraphDef.getViewInstance();
			WebTemplate template = viewInstance.getTemplate();
			
			int type = Integer.parseInt(this._hyperLinkBean.getActiveUnitType());
			// Types 12 and 47 are template units, and type 4 is a metric found directly by the
			// active unit ID; other types return null.
			if (type == 12 || type == 47) {
				WebObjectInfo objInfo = _factory.getObjectSource().getObject(_hyperLinkBean.getActiveUnitID(),type);
				return template.getTemplateUnit(objInfo).getHyperLinks();
			}
			else if (type == 4) {
				WebTemplateMetric templateMetric = template.getTemplateMetrics().getItemById(_hyperLinkBean.getActiveUnitID());
				isTUMetric = true;
				return templateMetric.getHyperLinks();
			}
		}
		return null;
	}
	
	protected void renderJavascript(MarkupOutput out)
	{
		// skipped once after the prompt list alone was rendered
		if (this._renderJavascript)
		{
			//add script dependencies
			ClientSideHelper clientSideHelper = getClientSideHelper();
			clientSideHelper.addScriptDependency("mstrWebHyperLinkEditorImpl.js", "mstrWebHyperLinkEditorImplScript");
			clientSideHelper.addScriptDependency("Cart.js", "cartScript");
						
			super.renderJavascript(out);
		}
		// Reset whatever the branch did, so a prompts-only render suppresses exactly one call.
		this._renderJavascript = true;
	}
	
	private void setJSVariables()
	{
		// Properties go into the bone's shared generator, next to whatever the helper already
		// holds.
		JsonGenerator json = getClientSideHelper().getBonePropertiesGenerator();
		json.setProperty("objKey", _hyperLinkBean.getActiveObjKey());
		json.setProperty("templateUnitID", _hyperLinkBean.getActiveUnitID());
		json.setProperty("templateUnitType", _hyperLinkBean.getActiveUnitType());
		json.setProperty("isNewLink", _isNewLink);
		json.setProperty("hyperLinkEditorBone", getID());
		// A failure while reading links leaves out the link properties; the properties set above
		// stay.
		try{
            setJSHyperLinksInfo(json);
		}catch(WebObjectsException oe){
			// to ignore
		}
	}
	
	private void setJSHyperLinksInfo(JsonGenerator json) throws WebObjectsException {
        if (_hlinks != null) {
        	// Ends as the index of the last default link, or -1 if there is none. For links A, B
        	// (default), C it is 1; an empty collection gives an empty array and -1.
        	int defaultIdx = -1;
        	JsonGenerator[] children = new JsonGenerator[_hlinks.size()];
        	for (int j=0; j<_hlinks.size(); j++){
        		children[j] = new JsonGenerator();
                setJSHyperLinkInfo(j, children[j]);
                if (_hlinks.get(j).isDefault())defaultIdx = j;
        	}
        	json.setProperty("hyperLinksInfo", children);
        	json.setProperty("defaultLinkIndex", defaultIdx);
        	json.setProperty("isTextField", isTextDef());
        	
		}    
    }
	
	private void setJSHyperLinkInfo(int i, JsonGenerator json) throws WebObjectsException{
		if (_hlinks != null) 
		{
			// Short keys are used for the client, one object per link.
			WebHyperLink _hl = _hlinks.get(i);
			json.setProperty("idf", _hl.isDefault());
			json.setProperty("dtxt", _hl.getDisplayText());
			json.setProperty("lt", _hl.getLinkType());
			json.setProperty("idx", i);
			json.setProperty("aop", _hl.getDefaultAnswerMode());
			json.setProperty("so", _hl.getSelectorOptions());
			// A type 0 link's URL goes under url; any other link type sends its URL as mobileurl.
			if (_hl.getURL() != null ){
				if (_hl.getLinkType() == 0)
					json.setProperty("url", _hl.getURL());
				else 
					json.setProperty("mobileurl", _hl.getURL());
			}
			if (_hl.getTargetObject() != null ){
				json.setProperty("tid", _hl.getTargetObject().getID());
				json.setProperty("ttp", _hl.getTargetObject().getType());
				json.setProperty("tstp", _hl.getTargetObject().getSubType());
				json.setProperty("tnm", _hl.getTargetObject().getDisplayName());
				// Prompts are fetched only for links with a target and answers, and each such link
				// runs a fresh instance of its target.
				if (_hl.getAnswers() !=null){
					setJSLinksPromptsInfo(_hl, json);
				}
			}
			// Every link loaded here starts as unchanged; the client is given STATE_CHANGED and
			// STATE_NEW as other values.
			json.setProperty("linkState", STATE_UNCHANGED);
		}
	}
	
	private void setJSLinksPromptsInfo(WebHyperLink hl, JsonGenerator json) throws WebObjectsException {

		WebObjectInfo linkTarget = hl.getTargetObject();
		WebPrompts prompts = null;
		WebHyperLinkAnswers answers = hl.getAnswers();

		// Reset so the removal below only covers the message from this fetch.
		messageID = null;

		prompts = getPrompts(linkTarget.getID(), linkTarget.getType());
		setJSPromptsInfo(json, prompts, answers);

		// Removes the inbox message left by the instance that getPrompts created.
		removeInboxMessage();

	}
	
	
	private void setJSPromptsInfo(JsonGenerator json, WebPrompts prompts,
			WebHyperLinkAnswers answers)
	{
		if (prompts != null)
		{
			List prmJSonList = new ArrayList();
			// Closed prompts are skipped, and answers are matched to prompts by the prompt object.
			for (int j = 0; j < prompts.size(); j++)
			{
				WebPrompt prompt = prompts.get(j);
				if (prompt.isClosed()) // skip closed prompts
				{
					continue;
				}
				JsonGenerator promptJSon = new JsonGenerator();
				setJSPromptInfo((answers != null ? answers.get(prompt) : null), promptJSon, prompt);
				prmJSonList.add(promptJSon);
			}
			// prms is set only when at least one open prompt remains, so the client gets no empty
			// array.
			if (prmJSonList.size() > 0)
			{	
				json.setProperty("prms", (JsonGenerator[]) prmJSonList.toArray(new JsonGenerator[prmJSonList.size()]));
			}
		}

	}
	
	
	/**
	 * Returns 1 when the prompt is also a prompt of the source,
	 * otherwise 7 for expression prompts and 2 for the rest.
	 */
	private int getDefaultAnswerMode(WebPrompt prompt)
	{
		WebPrompts srcPrompts = getSourcePrompts();
		if (srcPrompts != null)
		{
			// A source prompt matches when both its ID and its prompt type are equal; with no
			// match the loop ends at the list size.
			int i = 0;
			for (; i < srcPrompts.size(); i++)
			{
				WebPrompt sp = srcPrompts.get(i);
				if (sp.getID().equals(prompt.getID()) && sp.getPromptType() == prompt.getPromptType())
				{
					break;
				}
			}
			if (i < srcPrompts.size())
			{
				return 1;
			}
		}
		return isExpressionPrompt(prompt) ? 7 : 2;
	}

	
	private static boolean isExpressionPrompt(WebPrompt prompt)
	{
		return prompt.getPromptType()==3;
	}

	
	private WebPrompts getSourcePrompts()
	{
		WebPrompts srcPrompts = null;
		WebComponent targetBean = _hyperLinkBean.getTargetBean();
		
		if (targetBean instanceof RWBean)
		{
			RWBean rwBean = (RWBean)targetBean;
			// A null result for other target kinds makes getDefaultAnswerMode fall back to 7 or 2.
			srcPrompts = rwBean.getPromptsBean().getPrompts();
		}
		else if (targetBean instanceof ReportBean)
		{
			ReportBean rptBean = (ReportBean)targetBean;
			srcPrompts = rptBean.getPromptsBean().getPrompts();
		}
		
		return srcPrompts;
	}
	
    private void setJSPromptInfo(WebHyperLinkAnswer ans, JsonGenerator json, WebPrompt prompt) {
		if (prompt != null) {
			json.setProperty("pt", prompt.getPromptType());
			json.setProperty("id", prompt.getID());
			json.setProperty("nm", prompt.getDisplayName());
			// With a saved answer, its mode and origin are sent. A type 1 answer whose origin type
			// is 12 also sends the form ID, and names it "Attribute (Form)" when both lookups
			// succeed.
			if (ans != null) {
				json.setProperty("am", ans.getAnswerMode());
				json.setProperty("orid", ans.getPromptOriginId());
				json.setProperty("ortp", ans.getPromptOriginType());
				if (ans.getPromptType() == 1 && 
						ans.getPromptOriginType() == 12) {
					String attributeID = ans.getPromptOriginId();
					String formID = ans.getFormID();
					if (StringUtils.isNotEmpty(attributeID)
							&& StringUtils.isNotEmpty(formID)) {
						// formId is set before the name lookup, so it is sent even if that lookup
						// throws or returns null.
						json.setProperty("formId", formID);						
						try {
							WebObjectInfo info1 = _factory.getObjectSource()
									.getObject(attributeID, 12 ,true);
							WebObjectInfo info2 = _factory.getObjectSource()
									.getObject(formID,21,true);							
							if(info1!=null && info2!=null){
								json.setProperty("tn", info1.getDisplayName()+" (" + info2.getDisplayName() + ")");	
							}
						}catch (WebObjectsException oe) {
							//to ignore
						}
						catch (IllegalArgumentException a)
						{
							//to ignore
						}
					}
				}
			} else {
				// With no saved answer the default mode is computed; an element prompt (type 2)
				// also sends its origin's ID and type.
				json.setProperty("am", getDefaultAnswerMode(prompt));
				switch (prompt.getPromptType()) {
					case 2 :
						json.setProperty("orid",
								((WebElementsPrompt) prompt).getOrigin().getID());
						json.setProperty("ortp",
								((WebElementsPrompt) prompt).getOrigin().getType());
						break;
					default :
						break;
				}
			}

			// pa is sent empty for every prompt.
			json.setProperty("pa", "");
			setHierarchyPrompt(json, prompt);
			setSrcPromptFlag(json, prompt);
			// hdf and irq are added only when true, never sent as false.
			if( prompt.hasDefaultAnswer() ){
				json.setProperty("hdf", true);
			}

			if (prompt.isRequired()) {

				json.setProperty("irq", true);

			}
		}
	}
	
	private void setSrcPromptFlag(JsonGenerator prmJSO, WebPrompt prompt)
	{
		WebComponent targetBean = _hyperLinkBean.getTargetBean();
		// isp is set only for result-set targets that hold a prompt with the same ID.
		if (targetBean instanceof ResultSetBean)
		{
			ResultSetBean rsBean = (ResultSetBean)targetBean;
			WebPrompts rsPrompts = rsBean.getPromptsBean().getPrompts();
			if (rsPrompts.getById(prompt.getID()) != null)
			{
				prmJSO.setProperty("isp", true);
			}
		}
	}
	
	private void setHierarchyPrompt(JsonGenerator json, WebPrompt prompt){
		// An expression prompt with expression type 16 is marked ish, plus tum when the links came
		// from a template metric.
		if (prompt.getPromptType()==3 && 
				((WebExpressionPrompt) prompt).getExpressionType() == 16){
			json.setProperty("ish", true);
			if (isTUMetric){
				json.setProperty("tum", true);
			}
		}
	}
	
	public String getDescription(){
		return "This transform is used to render the editor which can create hyperlinks for an object.";
	}
	
	private boolean isTextDef(){
		return _isTextDef;
	}
	
}
