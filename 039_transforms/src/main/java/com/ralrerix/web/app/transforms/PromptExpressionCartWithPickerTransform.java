/*
 * Builds the markup for an expression prompt shown in "shopping cart" style, and configures the
 * cart object that supplies its data. initializeCart runs the parent's setup and takes the cart
 * expression into _cart. It then stores labels, argument names, operator choices and JavaScript
 * call lists on the cart as properties. renderCart reads some of those properties while it
 * assembles a nested div tree, then writes the whole tree out in one render call. renderCart
 * dereferences _cart without a null check, so initializeCart must run first.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.CartExpression;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class PromptExpressionCartWithPickerTransform extends PromptExpressionCartXHTMLTransform
{
	/**
	 * Class name passed to every entering/exiting log call in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptExpressionCartWithPickerTransform";

	/**
	 * Cart expression assigned by initializeCart and null until then; renderIncludeExcludeOption
	 * and isIncludeExcludeAvailable check for that null.
	 */
	private CartExpression _cart;
	
	public PromptExpressionCartWithPickerTransform() 
	{
		super();
		// Each entry/exit log call is guarded by an isLoggable check, so nothing is logged unless
		// FINE is enabled.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "<init>");
		
		// Marks six inherited parameters as IGNORED for this transform: the logical-operator
		// settings, the load-file separator and the uploaded-answer truncation settings.
		setAnnotation(logicalOperatorSelectionMethod, FormalParameterAnnotation.IGNORED);
		setAnnotation(logicalOperatorDefault, FormalParameterAnnotation.IGNORED);
		setAnnotation(logicalOperatorAvailableUserDefined, FormalParameterAnnotation.IGNORED);
		setAnnotation(loadFileSeparator, FormalParameterAnnotation.IGNORED);
		setAnnotation(truncateUploadedAnswersDisplay, FormalParameterAnnotation.IGNORED);
		setAnnotation(truncateUploadedAnswersDisplaySize, FormalParameterAnnotation.IGNORED);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "<init>");
	}
	
	public void renderCart(MarkupOutput target)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderCart", target);
		
		// A null prefix becomes the empty string, so class names are not prefixed with "null";
		// with prefix "ab" the cart div gets class "abcart".
		String cssPrf = (String)cssPrefix.getValue();
		if (cssPrf==null) {
			cssPrf = "";
		}
		// The outer div carries _globalCss and wraps the cart div; tags are only collected into
		// this tree here, and nothing reaches target until tagDiv.render at the end.
		Tag tagDiv = getTagsFactory().newDivTag();
		tagDiv.setCssClass(cssPrf+_globalCss);
		Tag divCart = getTagsFactory().newDivTag();
		tagDiv.addChild(divCart);
		divCart.setCssClass(cssPrf+"cart");
		
		// Available list -------------------------------
		Tag divAvailable = divCart.addChild("div");
		divAvailable.setCssClass(cssPrf+"available");
		Tag divBrowser = divAvailable.addChild("div");
		divBrowser.setCssClass(cssPrf+"mstrBrowser");
		Tag divListHeader = divBrowser.addChild("div");
		divListHeader.setCssClass(cssPrf+"listHeader");
		renderAvailableLabel(divListHeader.getContent());
		renderIncrementalFetch(divListHeader.getContent());
		Tag divList = divBrowser.addChild("div");
		divList.setCssClass(cssPrf+"list");
		renderAvailable(divList.getContent());
		
		
		// operators ------------------------------------
		
		Tag divOperator = divBrowser.addChild("div");
		divOperator.setCssClass(cssPrf+"operator");
		renderOperatorLabel(divOperator.getContent());
		renderOperators(divOperator.getContent());
		
		// Input -------------------------------------
		Tag divValue = divBrowser.addChild("div");
		divValue.setCssClass(cssPrf+"value");
		// These property reads need _cart, so initializeCart must already have run;
		// inputArgumentName is the value it stored.
		String inputLabel = (String)_cart.getProperty("inputLabel");
		String inputArgName = (String)_cart.getProperty("inputArgumentName");
		renderLabel(divValue.getContent(), inputLabel, inputArgName);
		renderQualificationInputBox(divValue.getContent());
		
		// Levels selector -----------------------------
		if (isNextInputButtonAvailable()) {
			Tag divLevel = divBrowser.addChild("div");
			divLevel.setCssClass(cssPrf+"level");
			// The level column gets a non-breaking-space label with no argument name, placed ahead
			// of the next-input button.
			renderLabel(divLevel.getContent(), "&nbsp;", null);
			renderNextInputButton(divLevel.getContent());
		}
		
		// Unlike its sibling divs, this one gets no CSS class.
		Tag divOptions = divBrowser.addChild("div");
		renderIncludeExcludeOption(divOptions.getContent());   // include/exclude option
		
		// Arrow buttons ---------------------------------
		Tag divButtons = divCart.addChild("div");
		divButtons.setCssClass(cssPrf+"buttons");
		renderAdd(divButtons.getContent());
		renderRemove(divButtons.getContent());
				
		// Selected list --------------------------------
		Tag divSelected = divCart.addChild("div");
		divSelected.setCssClass(cssPrf+"selected");
		Tag divBrowserSel = divSelected.addChild("div");
		divBrowserSel.setCssClass(cssPrf+"mstrBrowser");
		Tag divListHeaderSel = divBrowserSel.addChild("div");
		divListHeaderSel.setCssClass(cssPrf+"listHeader");
		String selectedLabel = (String)_cart.getProperty("selectedLabel");
		String selectedArgName = (String)_cart.getProperty("selectedArgumentName");
		renderLabel(divListHeaderSel.getContent(), selectedLabel, selectedArgName);
		Tag divListSelected = divBrowserSel.addChild("div");
		divListSelected.setCssClass(cssPrf+"list");
		renderSelected(divListSelected.getContent());
		
		// up down buttons
		if (areUPandDownButtonsAvailable()) {
			Tag divArrowBtns = divCart.addChild("div");
			divArrowBtns.setCssClass(cssPrf+"buttons");
			renderUp(divArrowBtns.getContent());
			renderDown(divArrowBtns.getContent());
		}
		
		// display match and calendar options
		Tag divExtras = divCart.addChild("div");
		divExtras.setCssClass(cssPrf+"extras");
		// renderMatch is always called here, although initializeCart sets matchAvailable to FALSE
		// for this cart; the calendar button is added only when isCalendarAvailable is true.
		renderMatch(divExtras.getContent());
		if (isCalendarAvailable()) {
			renderCalendarButton(divExtras.getContent());
		}
		
		// show upload answers link
		if(isInputFromTextFile())
		{
			Tag divUploadAnswers = divCart.addChild("div");
			divUploadAnswers.setCssClass(cssPrf+"fileLoader");
			renderInputTextFile(divUploadAnswers.getContent());			
		}

		// The spacer div is always the last child of divCart.
		Tag divSpacer = divCart.addChild("div");
		divSpacer.setCssClass(cssPrf+"mstrSpacer");
		
		tagDiv.render(target);
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderCart");
	}
	
	/**
	 * This function initializes the cart object.
	 * This cart object is used for supplying data and properties to various cart rendering methods implemented by the cart transform classes.
	 */
	public void initializeCart()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeCart");
		
		// _cart is read only after the parent's initializeCart has run, and every property below
		// is set after that call.
		super.initializeCart();
		
		_cart = (CartExpression)getCartExpression();
		
		_cart.setProperty("matchAvailable", Boolean.FALSE);           // do not render match check box
		_cart.setProperty("availableSize", 1);         // default select size
		
		WebExpressionPrompt ep = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
		// With no expression prompt the method returns here, leaving only matchAvailable and
		// availableSize set on the cart.
		if (ep==null)
			return;
		
		_cart.setProperty("availableLabel", this.getDescriptor(518) + ":");
		_cart.setProperty("expandAttributeForms", Boolean.FALSE);
		
		{
			// Operator type is 1 for reports that are not XDA MDX; for XDA MDX reports it is 6
			// when the expression type is 22 and 4 otherwise.
			if (this.isXDA_MDX_Report()) {
				if (ep.getExpressionType() == 22) {
					_cart.setProperty("operatorType", 6);
				} else {
					_cart.setProperty("operatorType", 4);
				}			
			} else {
				_cart.setProperty("operatorType", 1);
			}
		}
		// The 8228 argument name is used only when the answer is complex and the prompt has a
		// default answer; every other case gets 8208.
		if (isAnswerComplex() && ep.hasDefaultAnswer())
			_cart.setProperty("addArgumentName", this.getArgumentName(8228));
		else
			_cart.setProperty("addArgumentName", this.getArgumentName(8208));
		
		// A default function on the prompt sets both RestrictedOperator and operatorValue to its
		// function code. Otherwise operatorValue comes from defaultOperatorId: a missing or empty
		// value gives 0, a value whose int form is 0 stays 0, and any other value becomes 6, so
		// "3" ends up as 6.
		int operator = 0;
		if (ep.getDefaultFunction() != null) {
			operator = ep.getDefaultFunction().getFunction();
			_cart.setProperty("RestrictedOperator", operator);
			_cart.setProperty("operatorValue", operator);
		} else {
			String defOp = getStringValue(defaultOperatorId);
			if (StringUtils.isNotEmpty(defOp)) {
				operator = getIntValue(defaultOperatorId);
				if (operator != 0) {
					operator = 6;
				}
			}
			_cart.setProperty("operatorValue", operator);
		}
		
		_cart.setProperty("operatorArgumentName", getArgumentName(8222));
		_cart.setProperty("inputSize", 30);
		// Starts empty, but is reassigned before its first use in the remove list, the operator
		// change handler and the calendar.
		String dateArg = "";
		String availArg = getArgumentName(8229);
		
		_cart.setProperty("availableArgumentName", availArg);
		_cart.setProperty("disableOpsBasedOnDatatype", Boolean.FALSE);
		_cart.setProperty("inputArgumentName", getArgumentName(8215));
		_cart.setProperty("blankOptionValue", "");   // blank value option
		
		int promptPosition = this.getPrompt().getPromptPosition();
		// The first element names the JavaScript function and the rest are values wrapped in
		// single quotes; prompt position 2 becomes "'2'". The same array serves both single click
		// and double click.
		String addArgList[] = new String[]
		                                 {"AddItemsbyListObjectForExpression",
		                                  "'" + availArg + "'", 
		                                  "'" + this.getArgumentName(8222) + "'", 
		                                  "'" + this.getArgumentName(8215) + "'", 
		                                  "'" + this.getArgumentName(8216) + "'", 
		                                  "'" + promptPosition + "'",
		                                  "'" + this.getArgumentName(8247) + "'"};
		_cart.setProperty("addArgumentList", addArgList);
		_cart.setProperty("addDblClickArgumentList", addArgList);
		
		dateArg = this.getArgumentName(8236);
		
		// Same shape as the add list, but the arguments are reordered and the calendar button name
		// is included.
		String[] args_removeItem = new String[]{"RemoveItemsbyListObjectForExpression", 
				"'" + getArgumentName(8216) + "'",
				"'" + getArgumentName(8222) + "'",
				"'" + getArgumentName(8215) + "'",
				"'" + promptPosition + "'",
				"'" + availArg + "'",
				"'" + dateArg + "'",
				"'" + this.getArgumentName(8247) + "'"};
		_cart.setProperty("removeArgumentList", args_removeItem);
		_cart.setProperty("removeDblClickArgumentList", args_removeItem);
		
		String opsOnChangeJS[] = new String[]{ "hideExpressionValueTextbox", 
				"'" + getArgumentName(8222) + "'",            // Operator menu's argument name
				"'" + getArgumentName(8215) + "'",    // The argument name of the value textbox
				"'" + dateArg + "'",                      // The argument name of the calendar button
				"'" + availArg + "'"};                            // The argument name of the available menu
		_cart.setProperty("opsOnChangeJS", opsOnChangeJS);
		_cart.setProperty("includeInfoExpSelectedList", Boolean.TRUE);
		
		// The calendar is attached only in DHTML mode; its button is named dateArg, the same name
		// placed in the remove list and the operator change handler.
		if (isDhtmlMode) {
			GGCalendar cal = this.getCalendar();
			cal.setCalendarButtonName(dateArg);
			_cart.setCalendar(cal);
		}
		
		// A complex answer sets useDefault; otherwise the current answer object, when present, is
		// handed to the cart.
		if (isAnswerComplex())
			_cart.setProperty("useDefault", Boolean.TRUE);
		else {
			WebExpression webExp = this.getAnswer();
			if (webExp != null)
				_cart.setProperty("cartExpressionObj", webExp);
		}
		
		_cart.setProperty("multiSelect", Boolean.FALSE);
		boolean elementPickerSupported = this.isElementPickerSupported();
		// The picker button is configured only when isElementPickerSupported holds. Its onclick
		// call embeds the prompts bean path and the prompt position; for example, path "p" and
		// position 2 give openElementPicker('p','2',...) followed by three quoted argument names.
		if (elementPickerSupported) {
			_cart.setProperty("buttonNextInputAvailable", Boolean.TRUE);
			_cart.setProperty("buttonNextInputArgument", "elementPicker");
			_cart.setProperty("buttonNextInputLabel", "...");
			String promptsPath = this.getPromptsBean().getPath();
			String openElementPickerJS = "openElementPicker('" + promptsPath + "','" + promptPosition + "','" + getArgumentName(8222) + "','" + getArgumentName(8229) + "','" + getArgumentName(8215) + "');";
			_cart.setProperty("buttonNextInputJSOnClick", openElementPickerJS);
		}
		
	
		// defaultValue is the answer root node's key as a string, set only when nothing is
		// selected yet and the prompt has an answer.
		if (this.getSelectedItems() == null && ep.hasAnswer()) {
			_cart.setProperty("defaultValue", String.valueOf( this.getAnswer().getRootNode().getKey()));
		
		}
		// Include/exclude is offered only when the prompt has no default function. It starts at
		// "include" under the 8247 argument name, which is also the last entry of the add and
		// remove lists.
		if (ep.getDefaultFunction() != null) {
			_cart.setProperty("IncludeExcludeAvailable", Boolean.FALSE);
		} else {
			_cart.setProperty("IncludeExcludeAvailable", Boolean.TRUE);
			_cart.setProperty("IncludeExcludeArgument", getArgumentName(8247));
			_cart.setProperty("IncludeExcludeArgumentValue", "include");
		}
	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeCart");
	}

	public String getDescription()
	{
		return "This transform renders Expression Prompts in \"shopping cart\" style, that is 2 list boxes, one with the available items and the other with the current answers, " + "the user can add/remove items to/from the answer list using arrow buttons.";
	}
	
	protected boolean isElementPickerSupported()
	{
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "isElementPickerSupported");
		// True only when DHTML mode, an XDA MDX report and IE6 all hold; this method logs at FINER
		// rather than FINE.
		boolean ret = isDhtmlMode && isXDA_MDX_Report() && isBrowserIE6();
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "isElementPickerSupported", ret ? Boolean.TRUE : Boolean.FALSE);
		return ret;
	}
	
	public void renderIncludeExcludeOption(MarkupOutput target)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderIncludeExcludeOption", target);
		// Renders nothing before initializeCart has set _cart.
		if (_cart != null)
			_cart.renderIncludeExcludeOption(target);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderIncludeExcludeOption");
	}
	
	public boolean isIncludeExcludeAvailable()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isIncludeExcludeAvailable");
		// Stays FALSE when _cart is unset; otherwise it is the IncludeExcludeAvailable property,
		// which initializeCart sets to FALSE when the prompt has a default function and TRUE when
		// it has none.
		Boolean ret = Boolean.FALSE;
		if (_cart != null)
			ret = (Boolean)_cart.getProperty("IncludeExcludeAvailable");
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isIncludeExcludeAvailable", ret);
		return ret.booleanValue();
	}
}
