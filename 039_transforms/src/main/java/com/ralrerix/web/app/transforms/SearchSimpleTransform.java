/*
 * Renders the HTML search form for a SearchBean: a name box, location radio buttons, object-type
 * check boxes, date, owner and description criteria, plus a summary of the current search and
 * controls for a new search or a mode switch. initializeTransform stores the bean.
 * transformForRequestSuccessful then looks up the search event on the bean's folder bean, keeps it
 * in _searchEvent and builds the form, so render methods that read argument names from
 * _searchEvent must run after that. When renderLayout does not take over, the form falls back to a
 * two-column table with criteria on the left and the summary and mode controls on the right. Each
 * criterion is submitted under an argument name taken from the search event, and its checked or
 * selected state comes from the matching SearchBean getter. DHTML mode adds div wrappers, calendar
 * pop-ups, a focus script and length-limit scripts; other modes emit plain markup.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.SearchBean;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Layout transform for SearchBean. The two-level state is the bean captured at initialization plus
 * the search event captured at each successful render.
 */
public class SearchSimpleTransform extends AbstractAppTransform 
													  implements LayoutTransform {
	
	/**
	 * Used as the source-class argument of every entering, exiting and logp call in this class.
	 */
	private static final String CLASS_NAME = SearchSimpleTransform.class.getName(); 

  /**
   * Set by transformForRequestSuccessful from the folder bean's event 2003. Nearly every render
   * method calls getArgumentName on it, so they assume it is non-null and rendering has started.
   */
  WebEvent _searchEvent;
	/**
	 * Assigned in initializeTransform by casting the transformable; read through getSearchBean
	 * and, in the template and filter check boxes, directly.
	 */
	SearchBean _sb;
	/**
	 * Plain accessor; the FINE-level log call only records the current value.
	 */
	protected SearchBean getSearchBean(){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSearchBean", "Property value", _sb);
		}
		return _sb;
	}	
	
	/**
	 * Configurable calendar image file name; initializeImages prefixes it with the image resource
	 * folder to build _imgCalendar.
	 */
	public FormalParameter  imgCalendar;
			
	/* Style */
	protected static final String CLASS_SECTION_NAME = "mstrTitle"; 
	/**
	 * Wraps folder names in the location options and the summary.
	 */
	protected static final String CLASS_FOLDER_NAME = "mstrHighlighted"; 
	/**
	 * Applied by renderFieldName to the required-field spans, such as the name title and the
	 * required-field label.
	 */
	protected static final String CLASS_REQUIRED = "search-required";
	/**
	 * Holds two space-separated CSS classes, so an invalid field gets both styles at once.
	 */
	protected static final String CLASS_INVALID_FIELD = "search-invlidField mstrStandardHighlighted";
	
	/* Div names: */
	protected static final String DIV_NAME = "nameSection";
	/**
	 * Div ids below are emitted only in DHTML mode, because renderDivStart and renderDivEnd return
	 * early otherwise.
	 */
	protected static final String DIV_NAME_OPTIONS = "nameOptions";
	protected static final String DIV_LOCATION = "locationSection";
	protected static final String DIV_LOCATION_TITLE = "locationTitle";
	protected static final String DIV_TYPES = "typesSection";
	protected static final String DIV_DATES = "datesSection";
	protected static final String DIV_OWNER = "ownerSection";
	protected static final String DIV_DESCRIPTION = "descriptionSection";

	/* Fields ids: not appearing on the HTML page */
	private static final String FIELD_REQUIRED = "required";

	/* Images */
	private String _imgCalendar;
	/**
	 * Full path of the spacer image, set in initializeImages; renderImage compares against it to
	 * draw a 20 by 1 image.
	 */
	private String _img1ptrans;
	
	/**
	 * Counts calendar buttons rendered by renderImage. The value 1 binds the calendar to the
	 * start-date argument (2018); any later value binds it to the end-date argument (2019). It is
	 * incremented after each calendar, so the start-date calendar must be rendered first.
	 */
	private int _calendarCount = 1;
	
	/**
	 * Class names for the mode-switch submit button; the class chosen is the one for the mode the
	 * button switches to.
	 */
	private final static String CSS_SEARCH_TYPE_LINK_ADV = "search-typeLink-advanced";
	private final static String CSS_SEARCH_TYPE_LINK_SIMPLE = "search-typeLink-simple";
	private final static String CSS_TEXT_UNDERLINE = "textUnderline";
	
	/**
	 * Constructs a new SearchSimpleTransform.
	 */
	public SearchSimpleTransform() {
		// Sets the CSS prefix inherited from the base transform to "search-", matching the prefix
		// of the search-specific class names above.
		cssPrefix.setValue("search-");
		
		// Registers the calendar image parameter with default "calendar.gif" and keeps the
		// returned handle so initializeImages can read its value.
		imgCalendar = this.addFormalParameter(
			"imgCalendar", 1, "calendar.gif", 
			"Specifies the image file name used by the transform to display the calendar button in DHTML mode."
		);
		// Marks the calendar parameter USABLE through the formal-parameter annotation mechanism of
		// the base transform.
		setAnnotation (imgCalendar, FormalParameterAnnotation.USABLE);
	}
	
	/**
	 * Runs the base initialization first, then keeps a typed reference to the bean; a
	 * transformable that is not a SearchBean makes the cast throw ClassCastException.
	 * getSupportedBeanType declares SearchBean to match.
	 */
	public void initializeTransform(Transformable transformableIn) {
		super.initializeTransform (transformableIn);
		_sb = (SearchBean) transformableIn;
	}
	
	
	/**
	 * Renders Search Processing.
	 */
	public void renderProcessingInfo(MarkupOutput output) {
		renderProcessingInfoTitle(output);
		renderProcessingInfoImage(output);

		// Descriptor 87 is paired with the current time, formatted with the default locale's LONG
		// time style, when flag 8 is set.
		String desc = getDescriptor(87);
		
		String sTime = DateFormat.getTimeInstance(DateFormat.LONG).format(new Date());
		
		// Flags 8 and 4 are tested independently, so zero, one or two data rows follow the title
		// and image.
		if (checkProcessingInfoFlag(8))
			renderProcessingInfoData(output, desc, sTime);
		if (checkProcessingInfoFlag(4)) {
			renderProcessingInfoData(output, 
					getDescriptor(91),
					getDescriptor(95));
		}
	}
	
	/**
	 * Renders the Refresh and Cancel buttons inside a button bar.
	 */
  public void renderProcessingButtons(MarkupOutput output) {
		// The subtitle goes straight into output; the two buttons go into a span with class
		// buttonbar, which is rendered after both have been added to its content.
		renderProcessingInfoSubtitle(output);
		Tag divTag = getTagsFactory().newSpanTag();
		divTag.setCssClass("buttonbar");
		MarkupOutput divOutput = divTag.getContent();
		renderRefreshButton(divOutput);
		renderCancelButton(divOutput);
		divTag.render(output);
  }
  
  /**
   * Renders a form with a submit button for the given event.
   * Nothing is rendered when the event is null.
   */
  protected void renderProcessingButton(MarkupOutput output, 
																				WebEvent we,
																				String buttonName) {
  	// A null event renders nothing, so getCancelEvent or getRefreshEvent may return null without
  	// breaking the button bar.
  	if (we != null ) {
  
			// Writes a self-contained form: opening tag for the event, the event's hidden inputs,
			// one submit button, and then the literal closing tag.
			getEventManager().generateOpenFormForEvent(output, 
				0, we);
  
			HTMLHelper.generateHiddenInputsForEvent (
				output, newHiddenInputBuilder (), 
				0,
				we, false, 1);
  
			InputTag button = 
				HTMLHelper.newInputSubmit(
					String.valueOf(we.getID()), 	 	// OnServer Event ID
					buttonName,  
					newNamespaceEncoder());
			button.setCssClass("mstrButton");
			button.render(output);
  
			// Sets the source bean's default state level to 1 after the hidden inputs have been
			// written, for the state handling that follows.
			we.getSource().setDefaultStateLevel(1);			  
  
			// generateOpenFormForEvent writes only the opening tag, so the form is closed here by
			// hand.
			output.append ( "</form>" );
		}
}
	/**
	 * @return the event for the Cancel button.
	 */
  protected WebEvent getCancelEvent() { 
		// Cancel comes from the folder bean that owns the search bean, while Refresh comes from
		// the search bean itself.
		return getSearchBean().getFolderBean().getWebEvent(2005);
  }
  
	/**
	 * @return the event for the Refresh button 
	 */
  protected WebEvent getRefreshEvent() { 
		// Event 5005 of the search bean; null makes renderProcessingButton skip the Refresh
		// button.
		return getSearchBean().getWebEvent(5005);
  }
	
	public void transformForRequestSuccessful(MarkupOutput outputIn) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", outputIn);
		}
		
		// Without event 2003 no argument names exist for the form fields, so the method prints an
		// explanatory message and returns before any form markup is written.
		_searchEvent = getSearchBean().getFolderBean().getWebEvent(2003);
		if (_searchEvent == null) {
			// Display an error message and return
			outputIn.append("This Web application does not support searching.<BR />");
			outputIn.append("Please verify that that the search event (" 
				+ 2003 + ") is defined in the <code>mdBeanEvents.xml</code>.<BR />");
				if (Log.logger.isLoggable(Level.FINE)) {
						Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
				}
			return;
		} 

		// In DHTML mode the calendar's descriptors are written to the output ahead of the form,
		// using a fresh calendar from getCalendar.
		if(isDHTML)	getCalendar(_imgCalendar).displayDescriptors(outputIn);

		// The form tag is built first; sections are appended to its content, and it is rendered to
		// outputIn only near the end.
		Tag fmTag = getEventManager().generateForm(getSearchBean());
		// Hidden inputs are generated for both the search event and the mode-switch event, so one
		// form can submit either.
		ArrayList evtList = new ArrayList();
		evtList.add(_searchEvent);
		//adding switch search type (new) event
		evtList.add(getSwitchSearchModeEvent());
		
		// Writes the hidden inputs for every event in the list into the form content.
		HTMLHelper.generateHiddenInputsForEventList(fmTag.getContent(), 
		0, evtList, false, 1);

		if (_searchEvent != null) {
			// Sets the search event source's default state level to 1 after its hidden inputs are
			// in the form, as renderProcessingButton does.
			_searchEvent.getSource().setDefaultStateLevel(1);
		}

		// if layout render sections and return
		if( !renderLayout(fmTag.getContent()) ) { // try to render layout first

			// Fallback when renderLayout returns false: a one-row table with a top-aligned
			// criteria cell, a 20-pixel spacer cell and a top-aligned summary cell.
			TableTag mainTable = getTagsFactory().newTableTag();
			fmTag.addChild( mainTable );
					
			RowTag mainRow = mainTable.addRow();
			CellTag leftSideCell = mainRow.addCell();
			leftSideCell.setAttribute( "valign", "top" );
					
			// Left column order: advanced name, location with title, types, dates, owner,
			// description, each pair separated by an hr from renderDivider.
			renderAdvancedNameSection(leftSideCell.getContent());
			renderDivider(leftSideCell.getContent());
			renderFullAdvancedLocationSection(leftSideCell.getContent());
			renderDivider(leftSideCell.getContent());
			
			renderTypesSection(leftSideCell.getContent());
			renderDivider(leftSideCell.getContent());
			renderDatesSection(leftSideCell.getContent());
			renderDivider(leftSideCell.getContent());
			renderOwnerSection(leftSideCell.getContent());
			renderDivider(leftSideCell.getContent());
			renderDescriptionSection(leftSideCell.getContent());
			
			// A non-breaking space keeps the fixed-width spacer cell from collapsing.
			CellTag spacerCell = mainRow.addCell();
			spacerCell.setAttribute("width", "20");
			spacerCell.getContent().append("&nbsp;");
			CellTag rightSideCell = mainRow.addCell();
			rightSideCell.setAttribute( "valign", "top" );
					
			// Right column order: summary of the current search, new-search link, mode-switch
			// button.
			renderSearchDetails(rightSideCell.getContent());
			renderNewSearchLink(rightSideCell.getContent());
			renderSearchTypeLink(rightSideCell.getContent());
		}					
			
		// Rendered only now, so everything appended to fmTag or its content above ends up inside
		// the form.
		fmTag.render( outputIn );

		// The focus script uses the form field named by argument 2008, which exists only once the
		// form has been written.
		if(isDHTML){
			// Append JavaScriptFooter 
			//this is only required in DHTML mode.
			renderJavaScriptFooter(outputIn);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}
	
	/**
	 * Transform anchor onclick to allow adding name argument to Form before submition
	 * in order to bypass advanced properties page and direct user to results page with items on page.
 	 */
	protected AnchorTag generateAnchor(WebEvent aWebEvent) {
		// Adjusts anchors only for event 3040; any other event gets the base anchor unchanged.
		AnchorTag tag = super.generateAnchor(aWebEvent);
		
		// Argument 3032 on event 3040 is the mode value that getSwitchSearchModeEvent sets to
		// "true" or "false".
		if(aWebEvent != null && aWebEvent.getID() == 3040){
			//we need to remove false search link and replace it with onclick event that would submit form and add argument
			String oldAdvSearch = aWebEvent.getArgumentValue(3032);
			// Argument 2008 of the search event names the search text field; it requires
			// _searchEvent to have been set by transformForRequestSuccessful.
			String nameArg = _searchEvent.getArgumentName(2008);
			
			// With no mode value, bit 0x200 is cleared from the anchor's event elements while all
			// other bits stay; for example 0x2FF becomes 0x0FF.
			if(StringUtils.isEmpty(oldAdvSearch)){
				int oldEventlist = tag.getEventElements();
				// remove event link
				tag.setEventElements(oldEventlist & ~0x200);
			}else if (StringUtils.isNotEmpty(nameArg) && isDHTML) {
				// Otherwise, in DHTML mode and with a known field name, the click runs
				// addArgumentAndSubmitLink with that field name and the anchor element.
				tag.setAttribute("onclick", "addArgumentAndSubmitLink('"+nameArg+"', this);");
			}
			
		}
		// Anchors for other events, or for event 3040 that matches neither branch, are returned as
		// the base class built them.
		return tag;
	}
	
 	public void renderNewSearchLink(MarkupOutput org){
  	// A missing event 3040 renders no new-search block at all.
  	WebEvent newSearchEvent = getNewSearchEvent();
  	if(newSearchEvent != null) {
			Tag tag = getTagsFactory().newTag("div");
			tag.setCssClass("search-new");
			// Goes through the generateAnchor override above, so the 3040 adjustments apply to
			// this link.
			AnchorTag newSearchTag = generateAnchor(newSearchEvent);
			newSearchTag.addTextChild(getDescriptor(721));
			tag.addChild(newSearchTag);
			tag.render(org);
	  }
  }
 	
	/**
	 * Returns the search bean's event 3040 as is, without setting argument 3032.
	 */
	protected WebEvent getNewSearchEvent(){
		return getSearchBean().getWebEvent(3040);
	}
	
	protected WebEvent getSwitchSearchModeEvent(){
		// Sets argument 3032 to the mode the switch leads to: an advanced bean gets "false", a
		// simple bean gets "true". A null event is returned unchanged.
		WebEvent wevent = getSearchBean().getWebEvent(3040);
		if(wevent != null){
			if(getSearchBean().isAdvanced()){
				wevent.setArgumentValue(3032, "false");
			}else{
				wevent.setArgumentValue(3032, "true");
			}
		}
		return wevent;
	}
  
  public void renderSearchTypeLink(MarkupOutput org){
  	// The mode-switch control is a submit input whose id is the event ID, so it submits the
  	// surrounding form.
  	WebEvent newSearchModeEvent = getSwitchSearchModeEvent();
  	if(newSearchModeEvent != null) {
  		String buttonName = "";
			
			Tag tag = getTagsFactory().newTag("div");
			tag.setCssClass("search-new");
			Tag newSearchTag = getTagsFactory().newTag("input");
			newSearchTag.setAttribute("type", "submit");
			
			// An advanced bean shows descriptor 685 with the simple-mode class; a simple bean
			// shows descriptor 702 with the advanced-mode class.
			if (getSearchBean().isAdvanced()){
				buttonName = getDescriptor(685);
				newSearchTag.setCssClass(CSS_SEARCH_TYPE_LINK_SIMPLE);
			}else{
				buttonName = getDescriptor(702);
				newSearchTag.setCssClass(CSS_SEARCH_TYPE_LINK_ADV);
			}
			
			newSearchTag.setAttribute("value",buttonName);
			// The id carries the event ID, for example "3040", through Integer.toString.
			newSearchTag.setId(Integer.toString(newSearchModeEvent.getID()));

			tag.addChild(newSearchTag);
			tag.render(org);
	  }
  }
  
	/**
	 * Renders JavaScript at the end. This method also puts the focus
	 * on the search name field.
	 */
	public void renderJavaScriptFooter (MarkupOutput outputIn)
	{
		// The script clears self.oSearch, then looks up the field in the form named mstrForm by
		// argument 2008 and focuses it only if found; with argument name q the lookup line reads
		// oSearch = document.mstrForm.q;.
		StringBuilder javaScriptBuffer = new StringBuilder();
		javaScriptBuffer.append("self.oSearch = null;\n");
		javaScriptBuffer.append("oSearch = document.").append("mstrForm").append(".").append(_searchEvent.getArgumentName(2008)).append(";\n");
		javaScriptBuffer.append("if (oSearch != null)\n");
		javaScriptBuffer.append("   oSearch.focus()\n");
		// The inline script is added through ClientSideHelper with the application context.
		ClientSideHelper.addInlineScript (
			outputIn, getAppContext(),
			javaScriptBuffer
		);
	}

	/**
	 * Renders the advanced name section.
	 */
	@Deprecated
	public void renderNameSection(MarkupOutput outputIn)
	{
		// Marked deprecated; delegates to the advanced variant.
		renderAdvancedNameSection(outputIn);
	}

	public void renderSimpleNameSection(MarkupOutput outputIn)
	{
		// Simple variant: title, text box and required label, without the match-type drop-down.
		renderNameSection(outputIn, false);
	}
	public void renderAdvancedNameSection(MarkupOutput outputIn)
	{
		// Advanced variant: adds the match-type drop-down between the text box and the required
		// label.
		renderNameSection(outputIn, true);
	}
	
	private void renderNameSection(MarkupOutput outputIn, boolean useAdvancedSearch)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNameSection", outputIn);
		}
		// The wrapper div appears only in DHTML mode; renderDivEnd uses the same check, so markup
		// stays balanced.
		renderDivStart(outputIn, DIV_NAME);

		renderSearchNameTitle(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchNameTextInputBox(outputIn); 
		outputIn.append("<BR />");
		outputIn.append("\n");
		
		// Only the advanced variant adds the constraints drop-down, followed by a line break.
		if(useAdvancedSearch){
			renderSearchStringConstraintsComboBox(outputIn);
			outputIn.append("<BR /> ");
		}
		
		// Shows the required-field note; its invalid styling follows the validity of "nm".
		renderRequiredLabelForSearchName(outputIn);

		outputIn.append("<BR />");
		outputIn.append("\n");
		renderDivEnd(outputIn, DIV_NAME);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNameSection");
		}
	}


	/**
	 * Renders required label for search name
	 */
	public void renderRequiredLabelForSearchName(MarkupOutput outputIn)
	{
		// The FIELD_REQUIRED key picks the branch in renderFieldName that marks the label required
		// and takes its validity from "nm".
		renderFieldName(outputIn, FIELD_REQUIRED, null);
	}

	/**
	 * Renders a text input box to capture the name of the object
	 * to search for.
	 */
	public void renderSearchNameTextInputBox(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchNameTextInputBox", outputIn);
		}
		// NOBR keeps the text box and the submit button on one line.
		outputIn.append("<NOBR>\n");
		
		// The text box is named by argument 2008 and pre-filled with the bean's name pattern; "50"
		// and "244" are passed as the remaining sizing arguments of newInputText.
		InputTag patternInput = HTMLHelper.newInputText(_searchEvent.getArgumentName(2008),
		getSearchBean().getNamePattern(), "50", "244", newNamespaceEncoder());
		patternInput.setCssClass("mstrInputText");
		patternInput.render(outputIn);
		
		
		outputIn.append("&nbsp;&nbsp;");


		// Search
		InputTag submitButtonInput = HTMLHelper.newInputSubmit("",
			getDescriptor(10), newNamespaceEncoder());
		// The submit button gets an empty name and descriptor 10 as its label; its id is set to
		// the search event ID on the next line.
		submitButtonInput.setCssClass("mstrButton");
		submitButtonInput.setId(java.lang.Integer.toString(_searchEvent.getID()));
		submitButtonInput.render(outputIn);
		
		// Hidden default event list entry holding the search event ID, so a submission of the form
		// carries the search event.
		HTMLHelper.newInputHidden(GenericWebEvent.URL_DEFAULT_EVENT_LIST,
			String.valueOf(_searchEvent.getID()), newNamespaceEncoder()).render(outputIn);

		outputIn.append("</NOBR>\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchNameTextInputBox");
		}
	}

	/**
	 * Renders the title of the name field.
	 */
	public void renderSearchNameTitle(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchNameTitle", outputIn);
		}
		// Labels the text box through its "for" attribute, since the name field key "nm" is passed
		// with argument 2008 as the id.
		renderFieldName(outputIn, "nm", _searchEvent.getArgumentName(2008) );
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchNameTitle");
		}
	}

	/**
	 * Renders a drop-down menu to select what the search criteria is.
	 */
	public void renderSearchStringConstraintsComboBox(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchStringConstraintsComboBox", outputIn);
		}
		
		// The drop-down is wrapped in its own div, inside the name section div, in DHTML mode.
		renderDivStart(outputIn, DIV_NAME_OPTIONS);
		
		// Four value and label pairs with values 1, 2, 4 and 8; renderSearchDetails maps the same
		// values to the same descriptors.
		String [] [] textCaseVal = new String[4][2];
		textCaseVal[0][0] = String.valueOf(1);
		textCaseVal[0][1] = getDescriptor(686);
		textCaseVal[1][0] = String.valueOf(2);
		textCaseVal[1][1] = getDescriptor(520);
		textCaseVal[2][0] = String.valueOf(4);
		textCaseVal[2][1] = getDescriptor(687);
		textCaseVal[3][0] = String.valueOf(8);
		textCaseVal[3][1] = getDescriptor(688);
	
		
		// A quoted name pattern forces value 2 whatever the stored wildcard value, for example
		// "sales" in double quotes preselects 2 even if getWildCards returns 8.
		int wcVal = getSearchBean().getWildCards();
		if (isNamePatternExactly(getSearchBean().getNamePattern())) {
			wcVal = 2;
		}
	
		// The selected entry is the one whose value equals wcVal as a string; argument 2009 names
		// the drop-down.
		HTMLHelper.generateComboBox (outputIn, 0,
			_searchEvent.getArgumentName(2009),
			textCaseVal,
			String.valueOf(wcVal));
			
		renderDivEnd(outputIn, DIV_NAME_OPTIONS);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchStringConstraintsComboBox");
		}
	}
	
	/**
	  * @return true if the name pattern is enclosed in double or single quotes
	  */
	 private boolean isNamePatternExactly(String namePattern) {
		// True only for a pattern longer than one character that starts and ends with the same
		// quote kind. For example "a" in double quotes is true, a lone double quote is false by
		// the length test, and 'a" with mixed quotes is false.
		return ( 
			(namePattern.length() > 1) 
			&&
			((namePattern.startsWith("\"") && namePattern.endsWith("\"")) 
			||
			(namePattern.startsWith("'") && namePattern.endsWith("'"))) 
		);
	 }


	/**
	 * Renders the advanced location section.
	 */
	@Deprecated
	public void renderLocationSection(MarkupOutput outputIn)
	{
		// Marked deprecated; delegates to the version with a title.
		renderFullAdvancedLocationSection(outputIn);
	}
	
	/**
	 * Renders the location section without its title.
	 */
	public void renderFullSimpleLocationSection(MarkupOutput outputIn)
	{
		// Same location radios with no section title.
		renderFullLocationSection(outputIn, false);
	}
	

	/**
	 * Renders the location section with its title.
	 */
	public void renderFullAdvancedLocationSection(MarkupOutput outputIn)
	{
		// Same location radios preceded by the location title and a line break.
		renderFullLocationSection(outputIn, true);
	}
	
	/**
	 * Renders the location section.
	 */
	
	private void renderFullLocationSection(MarkupOutput outputIn, boolean useAdvancedSearch)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFullLocationSection", outputIn);
		}
		// The advanced flag controls only the title; the radio buttons are identical in both
		// modes.
		renderDivStart(outputIn, DIV_LOCATION);
		if(useAdvancedSearch){
			renderLocationTitle(outputIn);
			outputIn.append("<BR />");
			outputIn.append("\n");
		}
		renderLocationRadioButtons(outputIn);
		renderDivEnd(outputIn, DIV_LOCATION);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFullLocationSection");
		}
	}

	public void renderLocationRadioButtons(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLocationRadioButtons", outputIn);
		}
		// Radio order: all folders, then the current folder if there is one, then the shared
		// folder, then My Reports.
		renderSearchLocationAllFolders(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		// The current-folder option is skipped when the bean has no folder ID or its folder is the
		// preferred shared folder.
		if (hasCurrentSearchFolder()) {
			renderSearchLocationCurrentFolder(outputIn);
			outputIn.append("<BR />");
			outputIn.append("\n");
		}
		renderSearchLocationSharedReportsFolder(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchLocationMyReportFolder(outputIn);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLocationRadioButtons");
		}
	}

	/**
	 * Renders the option for searching the My Reports folder.
	 */
	public void renderSearchLocationMyReportFolder(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchLocationMyReportFolder", outputIn);
		}
		// Radio value 20 under argument 2011, checked when the bean's folder type is 20; the label
		// is descriptor 691 followed by descriptor 3 in a highlighted span.
		renderSearchGenericOptionRadioButton(outputIn, _searchEvent.getArgumentName(2011), 
			String.valueOf(20), 
			getSearchBean().getFolderType()==20,
			newNamespaceEncoder(), 
			getDescriptor(691) + " <span class='mstrHighlighted'>" + getDescriptor(3) + "</span>");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchLocationMyReportFolder");
		}
	}

	/**
	 * Renders the option for searching the Shared Reports folder.
	 */
	public void renderSearchLocationSharedReportsFolder(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchLocationSharedReportsFolder", outputIn);
		}
		// An empty string when no context or preferences are available; that and null both select
		// the branch without a preferred folder.
		String prefSharedFolder = getPrefSharedReportFolderID();
		
		String desc = getDescriptor(691) + " <span class='mstrHighlighted'>" + getDescriptor(2) + "</span>";
		// with a preferred shared folder, search it as a custom folder by ID
		if (prefSharedFolder != null && prefSharedFolder.length() > 0) {
			
			// With a preferred shared folder the radio uses folder type value "0", the same value
			// as the current-folder radio, and a hidden argument 2010 carries the preferred folder
			// ID.
			renderSearchGenericOptionRadioButton(outputIn, _searchEvent.getArgumentName(2011), 
				"0", 
				getSearchBean().getFolderType()==0,
				newNamespaceEncoder(), desc);
			HTMLHelper.newInputHidden(
				_searchEvent.getArgumentName(2010),
				prefSharedFolder, newNamespaceEncoder()).render(outputIn);
		} else {
			
			// Without a preference the radio uses folder type 7 and no folder ID is sent.
			renderSearchGenericOptionRadioButton(outputIn, _searchEvent.getArgumentName(2011), 
				String.valueOf(7), 
				getSearchBean().getFolderType()==7,
				newNamespaceEncoder(), desc);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchLocationSharedReportsFolder");
		}
	}
	
	/**
	 * Renders the option for searching the current folder.
	 */
	public void renderSearchLocationCurrentFolder(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchLocationCurrentFolder", outputIn);
		}
		// Folder type "0" radio under argument 2011; unlike the other location options it gets no
		// id or label element.
		HTMLHelper.newInputRadio(_searchEvent.getArgumentName(2011), 
			"0", 
			getSearchBean().getFolderType()==0,
			newNamespaceEncoder()).render(outputIn);
		// Sends the bean's current folder ID as argument 2010, alongside the type-0 radio.
		HTMLHelper.newInputHidden(_searchEvent.getArgumentName(2010),
			getSearchBean().getFolderID(), newNamespaceEncoder()).render(outputIn);

		outputIn.append(getDescriptor(691));
		outputIn.append(" ");
		renderSpanStart(outputIn, CLASS_FOLDER_NAME); 
		// The folder name is written with appendHtml, inside the folder-name span, after
		// descriptor 691 and a space.
		outputIn.appendHtml(getSearchBean().getFolderName());
		renderSpanEnd(outputIn, CLASS_FOLDER_NAME); 

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchLocationCurrentFolder");
		}
	}

	/**
	 * @return true if the current path has an object and is not the folder
	 * given for the shared folder.
	 */
	public boolean hasCurrentSearchFolder()
	{
		// Preferred shared folder ID, or an empty string if none is configured.
		String sharedFolder = getPrefSharedReportFolderID();
		
		// True only for a non-empty folder ID that differs, ignoring case, from the preference;
		// for example folder "ABC" with preference "abc" gives false, and any non-empty folder
		// with an empty preference gives true.
		return (getSearchBean().getFolderID().length() > 0)
			&& !getSearchBean().getFolderID().equalsIgnoreCase(sharedFolder);
	}

	/**
	 * @return the shared reports folder ID from the preferences, or an empty string
	 */
	private String getPrefSharedReportFolderID() {
		String prefSharedFolder = "";
		// _bean comes from the base transform; its bean context is cast to AppContext to reach the
		// user's preferences.
		AppContext appCtx = (AppContext) _bean.getBeanContext();
		if (appCtx != null) {
			Preferences preferences = appCtx.getPreferences();
			if (preferences != null) {
				// Reads the preference key "sharedReportsFolderID"; the empty default survives
				// only when the context or preferences object is null.
				prefSharedFolder = preferences.getValue("sharedReportsFolderID");
			}
		}
		return prefSharedFolder;
	}

	public void renderSearchLocationAllFolders(MarkupOutput outputIn)
	{

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchLocationAllFolders", outputIn);
		}
		// Radio value 39 under argument 2011, checked when the bean's folder type is 39, labelled
		// with descriptor 690.
		renderSearchGenericOptionRadioButton(outputIn, _searchEvent.getArgumentName(2011), 
			String.valueOf(39), 
			getSearchBean().getFolderType()==39,
			newNamespaceEncoder(), getDescriptor(690));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchLocationAllFolders");
		}

	}

	/**
	 * Renders the title of the location section.
	 */
	public void renderLocationTitle(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLocationTitle", outputIn);
		}
		// The "fi" key makes renderFieldName write the section title, with no label element.
		renderDivStart(outputIn, DIV_LOCATION_TITLE);
		renderFieldName(outputIn, "fi", null);
		renderDivEnd(outputIn, DIV_LOCATION_TITLE);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLocationTitle");
		}
	}

	private void renderDivider(MarkupOutput outputIn)
	{
		// Each divider is a separate hr tag from the tags factory.
		getTagsFactory().newTag("hr").render(outputIn);
	}

	/**
	 * Renders the object types section.
	 */
	public void renderTypesSection(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderTypesSection", outputIn);
		}
		// Check-box order: reports, documents, HTML documents, folders, filters, templates,
		// prompts, each followed by a line break; filters and templates may render nothing.
		renderDivStart(outputIn, DIV_TYPES);
		renderTypeTitle(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchObjectTypeReports(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchObjectTypeDocuments(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchObjectTypeHTMLDocuments(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchObjectTypeFolders(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchObjectTypeFilters(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchObjectTypeTemplates(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderSearchObjectTypePrompts(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderDivEnd(outputIn, DIV_TYPES);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderTypesSection");
		}
	}

	/**
	 * Renders the title of the object types section.
	 */
	public void renderTypeTitle(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderTypeTitle", outputIn);
		}
		renderFieldName(outputIn, "ty", null);
		// A hidden argument 2012 with value "0" shares the check boxes' name, so the request
		// carries the argument even when no box is ticked, because unchecked boxes are not
		// submitted.
		HTMLHelper.newInputHidden(_searchEvent.getArgumentName(2012),
			"0", newNamespaceEncoder()).render(outputIn);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderTypeTitle");
		}
	}
	private void renderSearchGenericObjectType(MarkupOutput outputIn,
										int objectType,
										String descriptorId) {
		// All type check boxes share argument 2012; the id appends the type, for example name t
		// and type 3 give id t_3, which the label's "for" attribute targets.
		String name = _searchEvent.getArgumentName(2012);
		String idName = name+"_"+String.valueOf(objectType);
		
		InputTag tag = HTMLHelper.newInputCheck(name, String.valueOf(objectType),
			isTypeSelected(objectType), newNamespaceEncoder());
		tag.setAttribute("id", idName);
		tag.render(outputIn);
		renderLabel(outputIn, descriptorId, idName);
	}

	private void renderSearchGenericOptionRadioButton( MarkupOutput outputIn, 
																					String param, 
																					String value, 
																					Boolean checked, 
																					NamespaceEncoder encoder, 
																					String descriptor ) {
		
		// The id joins name and value, for example name f and value 39 give f_39; the date onfocus
		// scripts build the same id to tick their radio.
		String idName = (param + "_" + value).toString();
		InputTag tag = HTMLHelper.newInputRadio( param, value, checked.booleanValue(), encoder );
		tag.setAttribute("id", idName);
		tag.render(outputIn);
		
		// An empty descriptor renders the radio alone; the date sub-type radios use this and place
		// their label next to the text field.
		if(descriptor.length() > 0){
				renderLabel(outputIn, descriptor, idName);	
		}		
	}
	
	/**
	 * The label text is added as a text child and linked to the control by its id through the
	 * "for" attribute.
	 */
	private void renderLabel(MarkupOutput outputIn, String label, String idName){
		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", idName);
		labelTag.addTextChild(label);
		labelTag.render(outputIn);
	}
	
	/**
	 * Renders the check box for the templates object type.
	 */
	public void renderSearchObjectTypeTemplates(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeTemplates", outputIn);
		}
		// Templates, like filters, appear only when the bean reports the "new-report" feature as
		// available.
		if(_sb.isFeatureAvailable("new-report")) {
			renderSearchGenericObjectType(outputIn, 2, getDescriptor(1057));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeTemplates");
		}
	}

	/**
	 * Renders the check box for the filters object type.
	 */
	public void renderSearchObjectTypeFilters(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeFilters", outputIn);
		}
		// Filters check box, type 256, gated by the same "new-report" feature as templates.
		if(_sb.isFeatureAvailable("new-report")) {
			renderSearchGenericObjectType(outputIn, 256, getDescriptor(1056));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeFilters");
		}
	}

	/**
	 * Renders the check box for the custom groups object type.
	 */
	public void renderSearchObjectTypeCustomGroups(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeCustomGroups", outputIn);
		}
		// Custom groups, type 257; renderTypesSection does not call this method, but
		// renderSearchDetails lists type 257 when selected.
		renderSearchGenericObjectType(outputIn, 257, getDescriptor(8020));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeCustomGroups");
		}
	}

	/**
	 * Renders the check box for the folder object type.
	 */
	public void renderSearchObjectTypeFolders(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeFolders", outputIn);
		}
		renderSearchGenericObjectType(outputIn, 8, getDescriptor(67));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeFolders");
		}
	}

	/**
	 * Renders the check box for the HTML document object type.
	 */
	public void renderSearchObjectTypeHTMLDocuments(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeHTMLDocuments", outputIn);
		}
		renderSearchGenericObjectType(outputIn, 14080, getDescriptor(3816));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeHTMLDocuments");
		}
	}

	/**
	 * Renders the check box for the document object type.
	 */
	public void renderSearchObjectTypeDocuments(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeDocuments", outputIn);
		}
		renderSearchGenericObjectType(outputIn, 14081, getDescriptor(69));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeDocuments");
		}
	}

	/**
	 * Renders the check box for the prompts object type.
	 */
	public void renderSearchObjectTypePrompts(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypePrompts", outputIn);
		}
		renderSearchGenericObjectType(outputIn, 10, getDescriptor(4058));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypePrompts");
		}
	}

	/**
	 * Renders the check box for the reports object type.
	 */
	public void renderSearchObjectTypeReports(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeReports", outputIn);
		}
		renderSearchGenericObjectType(outputIn, 3, getDescriptor(68));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeReports");
		}
	}

	/**
	 * Renders the check box for the users object type.
	 */
	public void renderSearchObjectTypeUsers(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeUsers", outputIn);
		}
		// Users, groups, security roles and shortcuts check boxes use types 8704, 8705, 44 and 18;
		// renderTypesSection calls none of them.
		renderSearchGenericObjectType(outputIn, 8704, getDescriptor(5193));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeUsers");
		}
	}

	/**
	 * Renders the check box for the user groups object type.
	 */
	public void renderSearchObjectTypeGroups(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeGroups", outputIn);
		}
		renderSearchGenericObjectType(outputIn, 8705, getDescriptor(5194));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeGroups");
		}
	}

	/**
	 * Renders the check box for the security roles object type.
	 */
	public void renderSearchObjectTypeSecurityRoles(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeSecurityRoles", outputIn);
		}
		renderSearchGenericObjectType(outputIn, 44, getDescriptor(5195));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeSecurityRoles");
		}
	}

	/**
	 * Renders the check box for the shortcuts object type.
	 */
	public void renderSearchObjectTypeShortcuts(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchObjectTypeShortcuts", outputIn);
		}
		renderSearchGenericObjectType(outputIn, 18, getDescriptor(8104));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchObjectTypeShortcuts");
		}
	}

	/**
	 * @return true if the given object type is among the search bean's types
	 */
	public boolean isTypeSelected(int typeConstant)
	{
		// Linear scan of the bean's type list; each item is cast to Integer, and the first match
		// returns true at once.
		boolean flag = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isTypeSelected", String.valueOf(typeConstant));
		}
		int size = getSearchBean().getTypes().size();
		for (int i = 0; i < size; i++) {
			// An item that is not an Integer makes this cast throw ClassCastException.
			if (( (java.lang.Integer) ( getSearchBean().getTypes().item(i))).intValue()
				== typeConstant) {
				flag = true;
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASS_NAME, "isTypeSelected", String.valueOf(flag));
				}
				return flag;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isTypeSelected", String.valueOf(flag));
		}
		return flag;
	}

	/**
	 * Renders the date section.
	 */
	public void renderDatesSection(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDatesSection", outputIn);
		}
		// Order: title, the radio for date type 1, then the date type 2 block with its
		// sub-options.
		renderDivStart(outputIn, DIV_DATES);
		renderDateTitle(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderDateSimpleFindAllObject(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderDateAdvancedFindAllObjectsWithSpecifiedDates(outputIn);
		renderDivEnd(outputIn, DIV_DATES);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDatesSection");
		}
	}

	public void renderDateAdvancedFindAllObjectsWithSpecifiedDates(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, 
				"renderDateAdvancedFindAllObjectsWithSpecifiedDates", outputIn);
		}
		renderFindAllObjectsWithCreatedOrModified(outputIn);
		// The MENU element indents the interval and the date-range options under the date type 2
		// radio.
		outputIn.append("<MENU>\n");
		renderDateForPreviousTimeUnits(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		outputIn.append("<BR />");
		outputIn.append("\n");
		renderDateStartAndEndDate(outputIn);
		outputIn.append("<BR />");
		outputIn.append("\n");
		outputIn.append("</MENU>\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDateAdvancedFindAllObjectsWithSpecifiedDates");
		}
	}
	
	 public void renderDateStartAndEndDate(MarkupOutput outputIn)
	 {
		 if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASS_NAME, "renderDateStartAndEndDate", outputIn);
		 }
		 
		 outputIn.append("<NOBR>");
			// Validation messages come first, inside an invalid-field span: one combined message
			// when both dates are invalid, or a single-date message otherwise, each followed by
			// two breaks.
			if (!getSearchBean().isFieldValid("sd")) {
        renderSpanStart(outputIn, CLASS_INVALID_FIELD);
        if (!getSearchBean().isFieldValid("ed")) { // both invalid
          // The three-mark placeholder is replaced with the start date before the two-mark one
          // with the end date, since a "##" pass run first would also match inside "###". For a
          // template "from ### to ##" this gives "from 1/1 to ##" and then "from 1/1 to 2/2".
          outputIn.appendHtml(StringUtils.replaceString(
                                StringUtils.replaceString(getDescriptor(2383), "###",getSearchBean().getStartDate()),
                                "##",getSearchBean().getEndDate()));
        } else { // start date invalid
          // Only the start date is invalid: descriptor 2384 with "##" replaced by the start date.
          outputIn.appendHtml(StringUtils.replaceString(
                                 getDescriptor(2384),
                                 "##",getSearchBean().getStartDate())
                               );
        }
        renderSpanEnd(outputIn, CLASS_INVALID_FIELD);
        outputIn.append("<BR />");
        outputIn.append("\n");
        outputIn.append("<BR />");
        outputIn.append("\n");
      } else if (!getSearchBean().isFieldValid("ed")) { // end date invalid
        renderSpanStart(outputIn, CLASS_INVALID_FIELD);
        // Only the end date is invalid: the same descriptor 2384, filled with the end date.
        outputIn.appendHtml(StringUtils.replaceString(getDescriptor(2384),"##",getSearchBean().getEndDate()));
        renderSpanEnd(outputIn, CLASS_INVALID_FIELD);
        outputIn.append("<BR />");
        outputIn.append("\n");
        outputIn.append("<BR />");
        outputIn.append("\n");
      }
		 
			// Date sub-type 2 radio under argument 2014 with an empty label; its label is the "sd"
			// field name next to it.
			renderSearchGenericOptionRadioButton(outputIn, 
				_searchEvent.getArgumentName(2014), 
				String.valueOf(2), 
				getSearchBean().getDateSubType()==2,
				newNamespaceEncoder(), 
				"");
			renderFieldName(outputIn, "sd", _searchEvent.getArgumentName(2018));
			outputIn.append("  &nbsp;");
			InputTag settytag = HTMLHelper.newInputText(_searchEvent.getArgumentName(2018), 
				getSearchBean().getStartDate(), "15", "50", newNamespaceEncoder());
			
			// In DHTML mode focusing the start-date box ticks the sub-type 2 radio, found by the
			// id that renderSearchGenericOptionRadioButton built.
			if (isDhtml()) {
				settytag.setAttribute("onfocus", 
				"getObj('" + _searchEvent.getArgumentName(2014) + "_" + 
				String.valueOf(2) + "').checked='checked'");
			}
			settytag.render(outputIn);

			if (isDHTML) {
				// Goes to the calendar branch of renderImage; because _calendarCount is 1 here,
				// this calendar is bound to the start-date argument 2018.
				renderImage(outputIn, _imgCalendar);
				outputIn.append("&nbsp;\n");
			}
			
			renderFieldName(outputIn, "ed", _searchEvent.getArgumentName(2019)); 
			outputIn.append("  &nbsp;");
			HTMLHelper.newInputText(_searchEvent.getArgumentName(2019), 
			getSearchBean().getEndDate(), "15", "50", newNamespaceEncoder()).render(outputIn);

			if (isDHTML) {
				// The second calendar of the render, with _calendarCount at 2 or more, is bound to
				// the end-date argument 2019.
				renderImage(outputIn, _imgCalendar);
			}
			
			outputIn.append("</NOBR>");

		 if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderDateStartAndEndDate");
		 }
	 }
	

	public void renderDateForPreviousTimeUnits(MarkupOutput outputIn)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDateForPreviousTimeUnits", outputIn);
		}
		
		outputIn.append("<NOBR>");
		// Date sub-type 1 radio; focusing the number box below ticks it in DHTML mode.
		renderSearchGenericOptionRadioButton(outputIn, 
			_searchEvent.getArgumentName(2014), String.valueOf(1), 
			getSearchBean().getDateSubType()==1,
			newNamespaceEncoder(), "");
		renderFieldName(outputIn, "iv", _searchEvent.getArgumentName(2017));
		outputIn.append("  &nbsp;");
		// Number input named by argument 2017 and pre-filled with the interval value; "1" and
		// "9999" are passed as its bounds to newInputNumber.
		InputTag intValInput = HTMLHelper.newInputNumber(_searchEvent.getArgumentName(2017), 
			getSearchBean().getIntervalValue(), "1", "9999", newNamespaceEncoder());
		          		                             
		if (isDhtml()) {
			intValInput.setAttribute("onfocus", 
			  "getObj('" + _searchEvent.getArgumentName(2014) + 
			  "_" + String.valueOf(1) + "').checked='checked'");
		}
		intValInput.render(outputIn);
		
		outputIn.append(" &nbsp;\n");
		// Interval unit values 1 to 5, each with its descriptor; renderSearchDetails maps the same
		// values to the same descriptors.
		String [] [] intervalVal = new String[5][2];
		intervalVal[0][0] = String.valueOf(1);
		intervalVal[0][1] = getDescriptor(708);
		intervalVal[1][0] = String.valueOf(2);
		intervalVal[1][1] = getDescriptor(707);
		intervalVal[2][0] = String.valueOf(3);
		intervalVal[2][1] = getDescriptor(714);
		intervalVal[3][0] = String.valueOf(4);
		intervalVal[3][1] = getDescriptor(710);
		intervalVal[4][0] = String.valueOf(5);
		intervalVal[4][1] = getDescriptor(709);

		// Argument 2016; the entry whose value matches the bean's interval unit is selected.
		HTMLHelper.generateComboBox (
			outputIn, 0, 
			_searchEvent.getArgumentName(2016), 
			intervalVal, 
			String.valueOf(getSearchBean().getIntervalUnit()));
		outputIn.append("</NOBR>");
			
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDateForPreviousTimeUnits");
		}

	}

	public void renderFindAllObjectsWithCreatedOrModified(MarkupOutput outputIn)
	{
	  if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFindAllObjectsWithCreatedOrModified", outputIn);
		}
			// Date type 2 radio under argument 2013, labelled descriptor 693;
			// renderDateSimpleFindAllObject uses the same argument with value 1 and the same
			// descriptor.
			renderSearchGenericOptionRadioButton(outputIn, 
				_searchEvent.getArgumentName(2013), 
				String.valueOf(2), 
				getSearchBean().getDateType()==2,
				newNamespaceEncoder(), 
				getDescriptor(693)
			);
			outputIn.append(" \n");
	   
	    // Two choices under argument 2015, value 1 with descriptor 694 and value 2 with descriptor
	    // 61, selected by the bean's getDateCreated value.
	    String [] [] dateCreatedVal = new String[2][2];
			dateCreatedVal[0][0] = String.valueOf(1);
			dateCreatedVal[0][1] = getDescriptor(694);
			dateCreatedVal[1][0] = String.valueOf(2);
			dateCreatedVal[1][1] = getDescriptor(61);

	    HTMLHelper.generateComboBox (
				outputIn, 0, 
	      _searchEvent.getArgumentName(2015), 
				dateCreatedVal, 
	      String.valueOf(getSearchBean().getDateCreated()));
	    
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFindAllObjectsWithCreatedOrModified");
		}

	}

	public void renderDateSimpleFindAllObject(MarkupOutput outputIn)
	{
	  if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDateSimpleFindAllObject", outputIn);
		}
		// Date type 1 radio; it and the type 2 radio share argument 2013, so at most one is
		// submitted.
		renderSearchGenericOptionRadioButton(outputIn, 
			_searchEvent.getArgumentName(2013), 
			String.valueOf(1), 
			getSearchBean().getDateType()==1,
			newNamespaceEncoder(), getDescriptor(693));
	  if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDateSimpleFindAllObject");
		}

	}

	public void renderDateTitle(MarkupOutput outputIn)
	{
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDateTitle", outputIn);
		}
		// The "dt" title is styled invalid when any of "dt", "sd", "ed" or "iv" fails validation.
		renderFieldName(outputIn, "dt", null);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDateTitle");
		}

	}

	public void renderOwnerSection(MarkupOutput outputIn)
	{
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOwnerSection", outputIn);
		}

			
		 // Order: title, any-user radio, only-me radio, each separated by a break.
		 renderDivStart(outputIn, DIV_OWNER);
		 renderOwnerTitle(outputIn);
		 outputIn.append("  <BR />");
		 renderOwnerCreatedByAnyUser(outputIn);
		 outputIn.append("  <BR />");
		renderOwnerCreatedOnlyByMe(outputIn);
		 renderDivEnd(outputIn, DIV_OWNER);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOwnerSection");
		}

	}

	public void renderOwnerCreatedOnlyByMe(MarkupOutput outputIn)
	{
	 if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOwnerCreatedOnlyByMe", outputIn);
		}
		// Owner type 2 radio under argument 2020, labelled descriptor 699; renderSearchDetails
		// prints the same descriptor for owner type 2.
		renderSearchGenericOptionRadioButton(outputIn, _searchEvent.getArgumentName(2020), 
			String.valueOf(2), 
			getSearchBean().getOwnerType()==2,
			newNamespaceEncoder(), 
			getDescriptor(699));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOwnerCreatedOnlyByMe");
		}

	}

	public void renderOwnerCreatedByAnyUser(MarkupOutput outputIn)
	{
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOwnerCreatedByAnyUser", outputIn);
		}
		// Owner type 1 radio under argument 2020, labelled descriptor 698; the summary prints 698
		// for any owner type other than 2.
		renderSearchGenericOptionRadioButton(outputIn, _searchEvent.getArgumentName(2020), 
			String.valueOf(1), 
			getSearchBean().getOwnerType()==1,
			newNamespaceEncoder(), 
			getDescriptor(698));

	 if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOwnerCreatedByAnyUser");
		}

	}

	public void renderOwnerTitle(MarkupOutput outputIn)
	{
	 if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOwnerTitle", outputIn);
		}
		renderFieldName(outputIn, "ot", null);
	  if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOwnerTitle");
		}

	}

	public void renderDescriptionSection(MarkupOutput outputIn)
	{
	
	 if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDescriptionSection", outputIn);
		}
			
		 // Order: title, break, text area, all inside the description div in DHTML mode.
		 renderDivStart(outputIn, DIV_DESCRIPTION);
		 renderDescriptionTitle(outputIn);
		 outputIn.append("  <BR />");
		renderDescriptionTextArea(outputIn);
		 renderDivEnd(outputIn, DIV_DESCRIPTION);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDescriptionSection");
		}

	}

	public void renderDescriptionTextArea(MarkupOutput outputIn)
	{

  	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDescriptionTextArea", outputIn);
		}
		renderDescriptionIncludesTextArea(outputIn);
	  if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDescriptionTextArea");
		}

	}

	private void renderDescriptionIncludesTextArea(MarkupOutput outputIn)
	{
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDescriptionIncludesTextArea", outputIn);
		}
		Tag tareaTag = TagsFactory.getInstance().newTag("textarea"); 
		String desName = _searchEvent.getArgumentName(2021);
		// The text area's id and name are both argument 2021, so the title's label "for"
		// attribute, which also uses 2021, points at it.
		tareaTag.setId(desName);
		tareaTag.setAttribute("name",desName);
		tareaTag.setAttribute("rows","3");
		tareaTag.setAttribute("cols","56");
		// In DHTML mode the key press, key up and blur handlers call client functions with a limit
		// of 512 characters.
		if(isDhtml()){
			tareaTag.setAttribute("onKeyPress","return CheckTextAreaMaxLength(this,512);");
			tareaTag.setAttribute("onKeyUp","return LimitTextAreaMaxLength(this,512);");
			tareaTag.setAttribute("onblur","return LimitTextAreaMaxLength(this,512);");
		}
		// Pre-filled with the bean's description pattern as the text area's content.
		tareaTag.addTextChild(getSearchBean().getDescriptionPattern(), true);
		tareaTag.render(outputIn);
		
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDescriptionIncludesTextArea");
		}

	}

	public void renderDescriptionTitle(MarkupOutput outputIn)
	{
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDescriptionTitle", outputIn);
		}
		// Title label linked by argument 2021 to the text area rendered by
		// renderDescriptionIncludesTextArea.
		renderFieldName(outputIn, 
			"de", 
			_searchEvent.getArgumentName(2021));
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDescriptionTitle");
		}

	}

	public void renderSearchOptionsTitle(MarkupOutput outputIn)
	{
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchOptionsTitle", outputIn);
		}
		// The "so" key selects descriptor 8105 as a section title in renderFieldName.
		renderFieldName(outputIn, "so", null);
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchOptionsTitle");
		}

	}

	public void renderSearchOptionsDerefrenceShortcut(MarkupOutput outputIn)
	{
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchOptions", outputIn);
		}

    // A check box with value "1" and a hidden input with "0" share argument 2032, so the argument
    // reaches the request whether or not the box is ticked.
    String argName = _searchEvent.getArgumentName(2032);
	  InputTag input = HTMLHelper.newInputCheck(argName,
	                         "1",
	                         getSearchBean().isDerefrenceShortcut(),
	                         newNamespaceEncoder());
	  input.render(outputIn);
		
		HTMLHelper.newInputHidden(argName, "0", newNamespaceEncoder()).render(outputIn);
		// The label targets argument 2032 as an id, so it links to the check box only if
		// newInputCheck gives the box that id.
		renderLabel(outputIn, getDescriptor(8106),argName);
		
	
	
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchOptions");
		}

	}

	/**
	 * Renders a summary of the current search criteria when results are shown.
	 */
	public void renderSearchDetails(MarkupOutput outputIn)
	{
	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSearchDetails", outputIn);
		}
		// Nothing is written unless the bean reports results to show.
		if (getSearchBean().showResults())
		{
			renderSpanStart(outputIn, CLASS_SECTION_NAME);
			outputIn.append(getDescriptor(722));
			renderSpanEnd(outputIn, CLASS_SECTION_NAME);
			outputIn.append("<BR />");
			// A quoted pattern prints descriptor 520, the same label as wildcard value 2, matching
			// the drop-down preselection in renderSearchStringConstraintsComboBox.
			if (isNamePatternExactly(getSearchBean().getNamePattern()))
				outputIn.append(getDescriptor(520));
			else {
				// Wildcard values other than 1, 2, 4 and 8 print no label, so the line starts with
				// ": " and the pattern.
				switch(getSearchBean().getWildCards()) {
					case 1:
						outputIn.append(getDescriptor(686));
					break;
					case 2:
						outputIn.append(getDescriptor(520));
					break;
					case 4:
						outputIn.append(getDescriptor(687));
					break;
					case 8:
						outputIn.append(getDescriptor(688));
					break;
				}
			}
			outputIn.append(": ");
			outputIn.appendHtml(getSearchBean().getNamePattern());
			outputIn.append("<BR />");

			outputIn.append(getDescriptor(689));
			outputIn.append(" ");
			// Folder types 0, 7 and 20 print descriptor 691 plus a highlighted folder name; 39
			// prints descriptor 690 alone; any other type prints nothing after descriptor 689.
			switch(getSearchBean().getFolderType()) {
				case 0:
					outputIn.append(getDescriptor(691));
					outputIn.append(" ");
					renderSpanStart(outputIn, CLASS_FOLDER_NAME); 
					outputIn.appendHtml(getSearchBean().getFolderName());
					renderSpanEnd(outputIn, CLASS_FOLDER_NAME);
				break;
				case 7:
					outputIn.append(getDescriptor(691));
					outputIn.append(" ");
					renderSpanStart(outputIn, CLASS_FOLDER_NAME); 
					outputIn.append(getDescriptor(2));
					renderSpanEnd(outputIn, CLASS_FOLDER_NAME);
				break;
				case 20:
					outputIn.append(getDescriptor(691));
					outputIn.append(" ");
					renderSpanStart(outputIn, CLASS_FOLDER_NAME); 
					outputIn.append(getDescriptor(3));
					renderSpanEnd(outputIn, CLASS_FOLDER_NAME);
				break;	
				case 39:
					outputIn.append(" ");
					outputIn.append(getDescriptor(690)); 				
				break;
			}
	
			
			outputIn.append("<BR />");
			// Date details appear only for date type 2; type 1 adds no line.
			if (getSearchBean().getDateType() == 2)
			{
				if (getSearchBean().getDateCreated() == 1)
				{
					outputIn.append(getDescriptor(694));
					outputIn.append(": ");
				} else {
					outputIn.append(getDescriptor(61));
					outputIn.append(": ");
				}
				// Sub-type 2 shows the start and end dates; any other sub-type shows the interval
				// value and unit.
				if (getSearchBean().getDateSubType() == 2)
				{
					outputIn.append(getDescriptor(294));
					outputIn.append(" ");
					outputIn.appendHtml(getSearchBean().getStartDate());
					outputIn.append(" ");
					outputIn.append(getDescriptor(308));
					outputIn.append(" ");
					outputIn.appendHtml(getSearchBean().getEndDate());
					outputIn.append("<BR />");
				} else {
					outputIn.append(getDescriptor(697));
					outputIn.append(" ");
					outputIn.append("<NOBR>");
					outputIn.appendHtml(getSearchBean().getIntervalValue());
					outputIn.append(" ");
					// Unit values outside 1 to 5 print no unit name after the interval value.
					switch(getSearchBean().getIntervalUnit()) {
						case 1:
							outputIn.append(getDescriptor(708));
						break;
						case 2:
							outputIn.append(getDescriptor(707));
						break;
						case 3:
							outputIn.append(getDescriptor(714));
						break;
						case 4:
							outputIn.append(getDescriptor(710));
						break;
						case 5:
							outputIn.append(getDescriptor(709));
						break;
					}
					outputIn.append("<BR />");
					outputIn.append("</NOBR>");
				}
			}
			outputIn.append(getDescriptor(60));
			outputIn.append(": "); 
			// Owner type 2 prints descriptor 699; every other value prints 698.
			if (getSearchBean().getOwnerType() == 2)
				outputIn.append(getDescriptor(699)); 
			else
				outputIn.append(getDescriptor(698)); 
			outputIn.append("<BR />");
			// The description line is written only for a non-empty pattern.
			if (getSearchBean().getDescriptionPattern().length() > 0)
			{
				outputIn.append(getDescriptor(700));
				outputIn.append(" "); 
				outputIn.appendHtml(getSearchBean().getDescriptionPattern());
				outputIn.append("<BR />");
				
	
			}
			// Builds a comma list in a fixed order from the types present; for types 3 and 8 the
			// text is "D68, D67, " (descriptor texts) and the last two characters are cut off to
			// leave "D68, D67".
			SimpleListObj types = getSearchBean().getTypes();
			if (types.size() > 0)
			{
					outputIn.append(getDescriptor(717));
					outputIn.append(" ");
					String appliedList = "";
					if (types.contains(3))
						appliedList += getDescriptor(68)+ ", ";
					if (types.contains(14081))
						appliedList += getDescriptor(69)+ ", ";
					if (types.contains(14080))
						appliedList += getDescriptor(3816)+ ", ";
					if (types.contains(8))
						appliedList += getDescriptor(67)+ ", ";
					if (types.contains(256))
						appliedList += getDescriptor(1056)+ ", ";
					if (types.contains(257))
						appliedList += getDescriptor(8020)+ ", ";
					if (types.contains(2))
						appliedList += getDescriptor(1057)+ ", ";
					if (types.contains(10))
						appliedList += getDescriptor(4058)+ ", ";
					// Users, groups and security roles print descriptors 5196, 5197 and 5198 here,
					// while their check boxes use 5193, 5194 and 5195.
					if (types.contains(8704))
						appliedList += getDescriptor(5196)+ ", ";
					if (types.contains(8705))
						appliedList += getDescriptor(5197)+ ", ";
					if (types.contains(44))
						appliedList += getDescriptor(5198)+ ", ";
					// If none of the listed types is present, for example only type 18, nothing is
					// written after descriptor 717 and no break follows.
					if (appliedList.length() > 0)	{
						outputIn.appendHtml((String )appliedList.subSequence(0, appliedList.length()-2));
						outputIn.append("<BR />");
					}			
	
			}
			outputIn.append("<BR />");
			
		}
  	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSearchDetails");
		}

	}

	
	public void renderImage(MarkupOutput output, String imgSrc) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderImage", new Object[] {output, imgSrc});
		}
  
		// Picks a rendering by case-insensitive comparison of imgSrc with the known image paths:
		// _imgWait from the base transform as a 110 by 110 image with alt text, the calendar, the
		// 1-pixel spacer, or a plain IMG tag.
		if (imgSrc.equalsIgnoreCase(_imgWait)) {
			ImageTag tag = getTagsFactory().newImageTag();
			tag.setSrc(imgSrc);
			tag.setWidth("110");
			tag.setHeight("110");
			tag.setAlt(getDescriptor(889));
			tag.render(output);			
		} else if (imgSrc.equalsIgnoreCase(_imgCalendar)) {
  
			// Button names count up per calendar: the first call gives Calendar_button1 bound to
			// argument 2018, the second Calendar_button2 bound to argument 2019.
			String cbnID = "Calendar_button" + _calendarCount;
			String inputControlID = null;
	    if (_calendarCount == 1) {
		      inputControlID = _searchEvent.getArgumentName(2018);
	    } else {
		      inputControlID = _searchEvent.getArgumentName(2019);
	    }
			// A new calendar object is made on each call, so only _calendarCount carries state
			// between calendar buttons.
			GGCalendar calendar = getCalendar(_imgCalendar);
			calendar.setCalendarButtonName(cbnID);
			calendar.showCalendar(output, inputControlID);
			calendar.showCalendarButton(output, cbnID);
			// Incremented after both outputs, so the next calendar gets the next button name and
			// the end-date argument.
			_calendarCount++;
			
		}else if (imgSrc.equalsIgnoreCase(_img1ptrans)) {
			// A 20 by 1 spacer image.
			ImageTag tag = getTagsFactory().newImageTag();
			tag.setSrc(imgSrc);
			tag.setWidth("20");
			tag.setHeight("1");
			tag.render(output);			
		} else {
			// Any other path becomes a bare IMG tag with the path written through appendHtml and
			// an empty ALT.
			output.append("<IMG SRC=\"");
			output.appendHtml(imgSrc);
			output.append("\" ALT=\"\"/>");
		}
		
  
		if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderImage");
		}
	}
	
	/**
	 * Renders a search section field type,
	 * complete with its required status. 
	 */
	public void renderFieldName(MarkupOutput outputIn, String fieldNameIn, String forId) 
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFieldName", new Object[] {outputIn, fieldNameIn});
		}
		
		// Maps a field key to title, required and invalid flags and its label text; a key none of
		// the branches match leaves all flags false and an empty label.
		boolean title = false;
		boolean req = false;
		boolean inv = false;
		String field = "";
		if (fieldNameIn.equalsIgnoreCase("nm")) {
			title = true;
			req = true;
			inv = getSearchBean().isFieldValid(fieldNameIn)? 
				false : true;
			// Required labels get a leading asterisk: "*" plus descriptor 538 for "nm", or plus
			// 661 for the required note.
			field = "*" + getDescriptor(538);
		} else if (fieldNameIn.equalsIgnoreCase(FIELD_REQUIRED)){
			title = false;
			req = true;
			// The required note takes its invalid state from the name field, so both show as
			// invalid together.
			inv = getSearchBean().isFieldValid("nm") ?
				false : true;
			field = "*" + getDescriptor(661);
		} else if (fieldNameIn.equalsIgnoreCase("fi")){
			title = true;
			req = false;
			inv = getSearchBean().isFieldValid(fieldNameIn) ?
				false : true;
			field = getDescriptor(689);
		} else if (fieldNameIn.equalsIgnoreCase("ty")){
			title = true;
			req = false;
			inv = getSearchBean().isFieldValid(fieldNameIn) ?
				false : true;
			field = getDescriptor(717);
		} else if (fieldNameIn.equalsIgnoreCase("dt")){
			title = true;
			req = false;
			// Date section is invalid if the date type, start date,
			// end date or interval value is invalid
			inv = getSearchBean().isFieldValid(fieldNameIn) 
				&& getSearchBean().isFieldValid("sd")
				&& getSearchBean().isFieldValid("ed")
				&& getSearchBean().isFieldValid("iv")
				? false : true;
			field = getDescriptor(706);
		} else if (fieldNameIn.equalsIgnoreCase("iv")){
			title = false;
			req = false;
			inv = getSearchBean().isFieldValid(fieldNameIn) ?
				false : true;
			field = getDescriptor(697) ;
		} else if (fieldNameIn.equalsIgnoreCase("sd")){
			title = false;
			req = false;
			inv = getSearchBean().isFieldValid("sd") ?
				false : true;
			field = getDescriptor(294);
		} else if (fieldNameIn.equalsIgnoreCase("ed")){
			title = false;
			req = false;
			inv = getSearchBean().isFieldValid("ed") ?
				false : true;
			field = getDescriptor(308);
		} else if (fieldNameIn.equalsIgnoreCase("ot")){
			title = true;
			req = false;
			inv = getSearchBean().isFieldValid(fieldNameIn) ?
				false : true;
			field = getDescriptor(60) + ":" ;
		} else if (fieldNameIn.equalsIgnoreCase("de")){
			title = true;
			req = false;
			inv = getSearchBean().isFieldValid(fieldNameIn) ?
				false : true;
			field = getDescriptor(700);
		} else if (fieldNameIn.equalsIgnoreCase("so")){
			title = true;
			req = false;
			inv = getSearchBean().isFieldValid(fieldNameIn) ?
				false : true;
			field = getDescriptor(8105);
		} 
		// Spans open in the order title, required, invalid and close in reverse below, so the
		// nesting stays well formed whatever subset of flags is set.
		if (title == true) renderSpanStart(outputIn, CLASS_SECTION_NAME);
		if (req == true) renderSpanStart(outputIn, CLASS_REQUIRED);
		if (inv == true) renderSpanStart(outputIn, CLASS_INVALID_FIELD);
		
		// With a non-empty forId the text goes inside a label pointing at that control; with null
		// or "" it is appended as plain text.
		if(forId != null && forId.length() > 0){
			Tag labelTag = getTagsFactory().newTag("label");
			labelTag.setAttribute("for", forId);
			labelTag.addTextChild(field);
			labelTag.render(outputIn);
		}else{
			outputIn.append(field);
		}
		
		// Closing in the reverse order of opening matches each end tag to its start tag.
		if (inv == true) renderSpanEnd(outputIn, CLASS_INVALID_FIELD);
		if (req == true) renderSpanEnd(outputIn, CLASS_REQUIRED);
		if (title == true)  renderSpanEnd(outputIn, CLASS_SECTION_NAME);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFieldName");
		}
	}
	
	public void renderFieldName(MarkupOutput outputIn, String fieldNameIn) 
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFieldName", new Object[] {outputIn, fieldNameIn});
		}
		// Same rendering with no label target, so the field name is written as plain text.
		renderFieldName(outputIn, fieldNameIn, null);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFieldName");
		}
	}
	
	/**
	 * Renders a span.
	 */
	public void renderSpanStart(MarkupOutput outputIn, String classNameIn) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSpanStart", new Object[] {outputIn, classNameIn});
		}
		// The class name goes through appendHtml, so it is written the way MarkupOutput writes
		// HTML text.
		outputIn.append("<SPAN CLASS=\"");
		outputIn.appendHtml(classNameIn);
		outputIn.append("\">");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSpanStart");
		}
	}

	/**
	 * Renders the end of span.
	 */
	public void renderSpanEnd(MarkupOutput outputIn, String classNameIn) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSpanEnd", new Object[] {outputIn, classNameIn});
		}
  
		// Writes the end tag; classNameIn is used only for logging.
		outputIn.append("</SPAN>");
  
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSpanEnd");
		}
  
	}
	
	/**
	 * Renders a Div section.
	 */
	public void renderDivStart(MarkupOutput outputIn, String idIn) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDivStart", new Object[] {outputIn, idIn});
		}
		
		// Outside DHTML no div is written; renderDivEnd has the same check, so start and end tags
		// always appear in pairs or not at all.
		if (!isDHTML) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderDivStart");
			}
			return;
		}
		
		// divCss is empty, so only the id attribute is written.
		String divCss = "";
		outputIn.append("<DIV ID=\"");
		outputIn.appendHtml(idIn);
		outputIn.append("\"");
		outputIn.appendHtml(divCss);
		outputIn.append(">");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDivStart");
		}
	}

	/**
	 * Renders the end of Div section.
	 */
	public void renderDivEnd(MarkupOutput outputIn, String idIn) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDivEnd", new Object[] {outputIn, idIn});
		}
		
		// Must match renderDivStart's check, otherwise a closing div would be written with no
		// opening one.
		if (!isDHTML) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderDivEnd");
			}
			return;
		}
		
		outputIn.append("</DIV>");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDivEnd");
		}
	}
	
	/**
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeImages()
	 */
	public void initializeImages() {
		if ( Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}
		
		// The base images are set up first, then both paths here are prefixed with the "Image"
		// resources folder, for example "images/" plus "calendar.gif" gives "images/calendar.gif".
		super.initializeImages();
		
		String rf = getResourcesFolder("Image");
		// renderImage compares these full paths, so the argument passed there must be _imgCalendar
		// or _img1ptrans as built here.
		_imgCalendar = rf + (String)imgCalendar.getValue();
		_img1ptrans = rf + "1ptrans.gif";
		
		if ( Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}
		
	}
	
	//Calendar
	public GGCalendar getCalendar(String calendarImageName) {
		if ( Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCalendar");
		}

		// Builds a new calendar from the shared GUI element factory for the app context on each
		// call and gives it the image name; no instance is cached.
		GuiElementFactory gef = GuiElementFactory.getInstance();
		GGCalendar cal = gef.newCalendar(getAppContext());
		cal.setImage(calendarImageName);
		
		if ( Log.logger.isLoggable(Level.FINE)) {
				 Log.logger.exiting(CLASS_NAME, "getCalendar", cal);
			}	
			
			return cal;
		}	
	
	/**
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#getDescription()
	 */
	public String getDescription() {
		if ( Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		
		String desc = 
			"This presents a form to run searches on a folder bean";
		
		if ( Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", desc);
		}
		
		return desc;
	}
	
	/**
	 * Declares SearchBean as the bean type, the same type that initializeTransform casts to.
	 */
	public Class getSupportedBeanType() {
		return SearchBean.class;
	}
	
}
