package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.WebAppBeanErrorImpl;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartExpression;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * This transfrom renders a promp in "shopping cart" style, that is 2 list boxes, one
 * with the available items and the other with the current answers, the user can add/remove
 * items to/from the answer list using arrow buttons.
 *                                                            <br>
 * <b>Works with Prompt Objects</b>                           <br>
 */
public class PromptExpressionCartXHTMLTransform extends PromptCartXHTMLTransform
{
	/**
	 * The class name, used for logging.
	 */
	private static final String CLASS_NAME = 
		"com.ralrerix.web.app.transforms.PromptExpressionCartXHTMLTransform";
	/**
	 * Specifies whether the 'And/Or' match case checkbox is displayed or not 
	 * next the selected list in cart style ouput.
	 */
	public FormalParameter logicalOperatorSelectionMethod	= 
		this.addFormalParameter(
			"logicalOperatorSelectionMethod", 
			2, 
			2,
			"Specifies whether the 'And/Or' match case checkbox is displayed or not next the selected list in " + 
			"cart style ouput.");
	/**
	 * Specifies 'And/Or' match case default value.
	 */
	public FormalParameter logicalOperatorDefault			= 
		this.addFormalParameter(
			"logicalOperatorDefault", 
			2, 
			Integer.valueOf(19),
			"Specifies 'And/Or' match case default value.");
	/**
	 * Specifies a custome boolean value indicating whether or not to displaye logical operators.
	 */
	public FormalParameter logicalOperatorAvailableUserDefined 	= 
		this.addFormalParameter(
			"logicalOperatorAvailableUserDefined", 
			4, 
			true,
			"Specifies a custome boolean value indicating whether or not to displaye logical operators.");
	/**
	 * Specifies separator to be used when parsing uploaded file values.
	 */
	public FormalParameter loadFileSeparator            = 
		this.addFormalParameter(
			"loadFileSeparator", 
			1,
			";",
			"Specifies separator to be used when parsing uploaded file values.");
	/**
	 * Specifies whether or not to truncate selected list output to certain number of characters.
	 */
	public FormalParameter truncateUploadedAnswersDisplay = addFormalParameter("truncateUploadedAnswersDisplay", 4, false, "Specifies whether or not to truncate selected list output to certain number of characters.");
	/**
	 * Specifies maximum number of characters displayed when truncate expression is requested.
	 */
	public FormalParameter truncateUploadedAnswersDisplaySize = addFormalParameter("truncateExpressionDisplay", 2, Integer.valueOf(100), "Specifies maximum number of characters displayed when truncate expression is requested.");

	private CartExpression _cart;
	private int _matchAndOr;
	private int _operatorValue;
	private Boolean _isAnswerComplex;
	private WebExpression _answer = null;

	/**
	 * The name of the argument associated to the "Available" list.
	 */
	private String _availableArgument;

	/**
	 * Sentinel meaning no And/Or operator has been read from an answer yet.
	 */
	private static final int UNINITIALIZED_VALUE = -9999;

	/**
	 * The nodes of the current answer shown in the selected list.
	 */
	private List selectedItemsList;
	
	/**
	 * Constructor.
	 */
	public PromptExpressionCartXHTMLTransform()
	{
		super();

		// null means the complexity check has not run yet; see isAnswerComplex.
		_isAnswerComplex = null;
		_matchAndOr = UNINITIALIZED_VALUE;

		setAnnotation(logicalOperatorSelectionMethod, FormalParameterAnnotation.USABLE);
		setAnnotation(logicalOperatorDefault, FormalParameterAnnotation.USABLE);
		setAnnotation(logicalOperatorAvailableUserDefined, FormalParameterAnnotation.USABLE);
		setAnnotation(loadFileSeparator, FormalParameterAnnotation.USABLE);
		setAnnotation(truncateUploadedAnswersDisplay, FormalParameterAnnotation.USABLE);
		setAnnotation(truncateUploadedAnswersDisplaySize, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Returns true if the expression is a metric one.
	 * @return true if the expression is a metric.
	 */
	public boolean isExpressionAMetric()
	{
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "isExpressionAMetric");
		}

		boolean result = false;

		WebExpressionPrompt webPrompt = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
		
		if (webPrompt != null) {
			// Expression type 10 is the metric type in this class.
			result = (webPrompt.getExpressionType()==10);
		}
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "isExpressionAMetric", String.valueOf(result));
		}
		
		return result;
	}

	/**
	 * Properly initializes the cart getting it from the prompt objects 
	 * and setting up its properties.
	 */
	@Override
	public void initializeCart() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "initializeCart");
		}
		
		super.initializeCart();
		
		// _cart may have been created earlier by getCart; getCartExpression returns that instance
		// instead of building a new one.
		_cart = getCartExpression();
		
		boolean xda_MDX_Report = isXDA_MDX_Report();
		// available logical operator method should be set to XDA_MDX_Report
		// if report is XDA_MDX_Report (no supported hierarchy selection methods for XDA MDX reports)
		// if formal parameter is set to not selectable, we will not display the logical operators field
		if (xda_MDX_Report) {
			_cart.setProperty("matchAvailable", Boolean.FALSE); //$NON-NLS-1$
			_cart.setProperty("matchValue", Integer.valueOf(20));	
		} else if (this.checkLogicalOperatorMethod(1)) {
			// disable logical operator field
			_cart.setProperty("matchAvailable", Boolean.FALSE); //$NON-NLS-1$
			_cart.setProperty("matchValue", logicalOperatorDefault.getValue()); //$NON-NLS-1$
		} else if (this.checkLogicalOperatorMethod(4)) {
			// get the user defined logical operator setting
			_cart.setProperty("matchAvailable", logicalOperatorAvailableUserDefined.getValue()); //$NON-NLS-1$
			// the answer is already defined
			if (this.getPrompt().getWebPrompt().hasAnswer()&& _matchAndOr != UNINITIALIZED_VALUE) {
				// setting the logical operator 
				_cart.setProperty("matchValue", _matchAndOr); //$NON-NLS-1$	
			} else {
				// else setting the default
				_cart.setProperty("matchValue", ((Integer) logicalOperatorDefault.getValue()).intValue()); //$NON-NLS-1$	
			}
		} else { 
			// prompt user or no parameters have been selected

			// do not disable "And/Or" field
			_cart.setProperty("matchAvailable", Boolean.TRUE); //$NON-NLS-1$
			// the answer is already defined
			if (this.getPrompt().getWebPrompt().hasAnswer() && _matchAndOr != UNINITIALIZED_VALUE) {
				// setting the logical operator 
				_cart.setProperty("matchValue", _matchAndOr); //$NON-NLS-1$	
			} else {
				// else setting the default
				_cart.setProperty("matchValue", ((Integer) logicalOperatorDefault.getValue()).intValue()); //$NON-NLS-1$	
			}
		}

		WebExpressionPrompt webPrompt = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
		
		// Without a web prompt the cart keeps only the match settings above; labels, operators and
		// argument names are left unset.
		if (webPrompt == null) {
			return;
		}

		if (webPrompt.getExpressionType()== 10) {
			_cart.setProperty("availableLabel", this.getDescriptor(517)+":");
			if (xda_MDX_Report) {
				_cart.setProperty("operatorType", Integer.valueOf(5));				
			} else {
				_cart.setProperty("operatorType", Integer.valueOf(2));
			}
		} else {
			_cart.setProperty("availableLabel", this.getDescriptor(518)+":");
			if (xda_MDX_Report) {
				_cart.setProperty("operatorType", Integer.valueOf(4));				
			} else {
				_cart.setProperty("operatorType", Integer.valueOf(1));
			}
		}
		
		_cart.setProperty("expandAttributeFormsType", 
			Integer.valueOf(webPrompt.getDisplayedForms()));
		
		// -1 marks a custom set of displayed forms. The IDs are joined with a trailing comma, for
		// example two forms give "A,B,".
		if(webPrompt.getDisplayedForms() == -1) {
			// Here we generate the comma separated list of disp forms types.
			WebFolder customDisplayedForms = 
				webPrompt.getCustomDisplayedForms();
			
			StringBuilder builder = new StringBuilder();
			
			// customDisplayedForms is assumed non-null whenever the displayed-forms type is -1.
			for(int i=0; i<customDisplayedForms.size(); i++) {
				builder.append(customDisplayedForms.get(i).getID());
				builder.append(",");
			}
			_cart.setProperty("customAttrForms", builder.toString());
		}
		
		// values and qualifications
		if (isAnswerComplex() && webPrompt.hasDefaultAnswer() ) {
			
			_cart.setProperty("addArgumentName", 
					this.getArgumentName(8228));
			
		} else {
			
			_cart.setProperty("addArgumentName", 
					this.getArgumentName(8208));
			
		}
		// The flag starts true and is cleared only when defaultOperatorId parses as an integer; a
		// blank, null or non-numeric value (the last logged as a warning) leaves it true so the
		// type-based default below applies.
		boolean defaultOperatorProcessed = true;
		if (defaultOperatorId != null && defaultOperatorId.getValue() != null && (((String)defaultOperatorId.getValue()).length() > 0)){
			try {
				_operatorValue = Integer.parseInt((String)defaultOperatorId.getValue());
				defaultOperatorProcessed = false;
			} catch (NumberFormatException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeCart", e.getMessage(), e );
			}
		}
		if (defaultOperatorProcessed){			
			if (webPrompt.getExpressionType() == 10) {		
				_operatorValue = 10;							
			} else {
				_operatorValue = 6;
			}		
		}		
		// processSelectedItems may later overwrite _operatorValue from the answer, but the value
		// pushed to the cart is the one known at this point.
		_cart.setProperty("operatorValue", _operatorValue);
		_cart.setProperty("operatorArgumentName", this.getArgumentName(8222));
		_cart.setProperty("inputSize", Integer.valueOf(30));
		
		if ( isInputFromTextFile() ) {	
			_cart.setProperty("truncateSelMode", (Boolean) truncateUploadedAnswersDisplay.getValue());
			_cart.setProperty("truncateSelModeSize", (Integer) truncateUploadedAnswersDisplaySize.getValue());
		}	
		
		int expressionType = webPrompt.getExpressionType();
		
		// Metric (10) and type 12 expressions share one available-list argument; every other type
		// uses another and has operators disabled by data type.
		if (expressionType == 12 || 
			expressionType == 10) {
			_availableArgument = this.getArgumentName(8223);			
			_cart.setProperty("availableArgumentName", _availableArgument);		
		} else {
			_availableArgument = this.getArgumentName(8229);			
			_cart.setProperty("availableArgumentName", _availableArgument);	
			_cart.setProperty("disableOpsBasedOnDatatype", Boolean.valueOf(true));
		}		
		
		_cart.setProperty("inputArgumentName", this.getArgumentName(8215));
		_cart.setProperty("matchArgumentName", this.getArgumentName(8217));
		// An explicit empty string is set rather than leaving the property unset.
		_cart.setProperty("blankOptionValue", ""); //needed because of what may be js anomalies in certain browsers.
		
		int pos = this.getPrompt().getPromptPosition();
		
		//set up arguments for things based on user action
		String[] addArgumentList = {"AddItemsbyListObjectForExpression", 
				  "'" + this._availableArgument + "'",
				  "'" + this.getArgumentName(8222) + "'",
				  "'" + this.getArgumentName(8215) + "'",
				  "'" + this.getArgumentName(8216) + "'",	
				  "'" + pos + "'",
				  }; //$NON-NLS-1$
		// The same argument list serves both the button click and the double click on the
		// available list.
		_cart.setProperty("addArgumentList", addArgumentList);	
		_cart.setProperty("addDblClickArgumentList", addArgumentList);
		
		String calendarButtonCssName = this.getArgumentName(8236);
		
		String[] removeArgumentList = {"RemoveItemsbyListObjectForExpression", 
									   "'" + this.getArgumentName(8216) + "'",
									   "'" + this.getArgumentName(8222) + "'",
									   "'" + this.getArgumentName(8215) + "'",
									   "'" + pos + "'",
									   "'" + this._availableArgument + "'",
									   "'" + calendarButtonCssName + "'"
									   }; //$NON-NLS-1$
		_cart.setProperty("removeArgumentList",removeArgumentList);
		_cart.setProperty("removeDblClickArgumentList",removeArgumentList);

		String[] opsJSArgList = {"hideExpressionValueTextbox", "'"+this.getArgumentName(8222)+"'", "'"+this.getArgumentName(8215)+"'", "'"+calendarButtonCssName+"'", "'"+this._availableArgument+"'"};	    		
	    _cart.setProperty("opsOnChangeJS", opsJSArgList);
	    _cart.setProperty( "includeInfoExpSelectedList",  Boolean.valueOf(true));
	    
	    if (isDhtmlMode) {
	        GGCalendar calendar = getCalendar();	        
	        calendar.setCalendarButtonName(calendarButtonCssName);	        
	        _cart.setCalendar(calendar);
	    }
	    
	    // A complex answer cannot be broken into cart rows, so the cart is told to use the default
	    // instead of receiving the expression object.
	    if (this.isAnswerComplex()) {
	    	_cart.setProperty("useDefault", Boolean.valueOf(true));
	    } else {
	    	WebExpression expression = getAnswer();
		
	    	if (expression!=null) {
	    		_cart.setProperty("cartExpressionObj", expression);
	    	}
	    }
		
	    _cart.setProperty("multiSelect", Boolean.FALSE);
	    // The level editor button is added only for metric or type 12 qualifications, and only
	    // when editing is both supported and switched on by the parameter.
	    if (isMQLevelEditingSupported() && isTrue(editMetricQualificationOutputLevel) && (expressionType == 10 || expressionType == 12)) {
	    	_cart.setProperty("buttonNextInputAvailable", Boolean.TRUE);
	    	_cart.setProperty("buttonNextInputArgument", "mqLevel");
	    	_cart.setProperty("buttonNextInputLabel", getDescriptor(3490));
	    	String jsFunction = "openMQLevelEditor('"+this.getPromptsBean().getPath()+"','"+pos+"');";
	    	_cart.setProperty("buttonNextInputJSOnClick", jsFunction);
	    }
	    
	    WebPrompt currentPrompt = (WebPrompt)this.getPrompt().getWebPrompt();	    
	    
	    // With no selected rows but an existing answer, the root node key is passed as the default
	    // value so the answer is still carried through the form.
	    if (getSelectedItems() == null && currentPrompt.hasAnswer()) {
	    	_cart.setProperty("defaultValue", String.valueOf(this.getAnswer().getRootNode().getKey()));
	    }
	    
	    _cart.setProperty("availAttrFormDisplayType",
	      		  		  (Integer)attrFormTypeInAvailableList.getValue());
		
	    if (loadFileSeparator != null) {
	    	_cart.setProperty("expValSep", (String)loadFileSeparator.getValue());
	    }
	    
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "initializeCart");
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.PromptCartXHTMLTransform#initializeCss()
	 */
	@Override
	public void initializeCss()
	{
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "initializeCss");
		}

		super.initializeCss();
		_globalCss = "prmExpressionCart";

		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "initializeCss");
		}

	}

	/**
	 * Uses display form information of <code>filter expression</code> prompt to select
	 * default or customized list of attribute forms to display in the available items listbox 
	 * when attribute form structure is collapsed.
	 *
	 * @param attribute
	 *            the parent attribute.
	 *
	 * @return a <code>com.ralrerix.web.objects.WebAttributeForms</code> object.
	 */
	protected WebAttributeForms getAttributeForms(WebAttribute attribute)
	  {
	    if( Log.logger.isLoggable( Level.FINE ) )
	    {
	    	Log.logger.entering(CLASS_NAME, "getAttributeForms", attribute);		
	    }
          
	    WebAttributeForms forms = null;
	          
	    if(attribute != null)
	    {
	      if(!attribute.hasDetails())
	      {
	        try
	        {
	          // The element source's block count is saved, forced to 0 while details are added,
	          // then put back, so fetching details does not pull a block of elements and later
	          // incremental fetches keep the caller's block size.
	          int blockCount = attribute.getElementSource().getBlockCount();
	          attribute.getElementSource().setBlockCount(0);
	          attribute.addDetails(true);  
	          // This restore is skipped if addDetails throws, leaving the block count at 0; the
	          // warning is logged and forms are still read below.
	          attribute.getElementSource().setBlockCount(blockCount);
	        }
	        catch(WebObjectsException e)
	        {
	          Log.logger.logp(Level.WARNING, 
	        		  			CLASS_NAME,		
	        		  			"getAttributeForms", 
	                            "(" + e.getErrorCode() + ") Error handling WebAttribute instance: " + e.getMessage());
	        }
	      }
	      
	      WebExpressionPrompt webPrompt =  
	        (WebExpressionPrompt)getPrompt().getWebPrompt();
	          
	      if(webPrompt != null)
	      {
	        forms = attribute.getForms(webPrompt.getDisplayedForms());      
	      }
	    }
	    
	    if( Log.logger.isLoggable( Level.FINE ) )
	    {
	    	Log.logger.exiting(CLASS_NAME, "getAttributeForms", forms);	
	    }
	    
	    return forms;
	  }

	/**
	 * Loads the available items based on the users search preferences.
	 */
	@Override
	protected void processAvailableItems() throws WebObjectsException {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "processAvailableItems");
		}
		
		// A failure to load available items is recorded on the prompt as validation info and
		// logged, so the rest of the method still runs and the page can render the error instead
		// of aborting.
		try {
			super.processAvailableItems();
		} catch (WebObjectsException e) {
			WebAppBeanErrorImpl beanError =
				new WebAppBeanErrorImpl(e);
			this.getPrompt().setValidationInfo(beanError);
			Log.logger.logp(Level.WARNING, CLASS_NAME, "processAvailableItems",
				this.getDescriptor(810),  e);
		}
	
		// highlight the item of the current answer, or the first item in the displayed list
		WebExpression expression = this.getAnswer();
		WebDisplayUnits availableDisplayUnits = this.getAvailableDisplayUnits();

		// The answer's last sub-expression's first child decides what to highlight; an answer with
		// no sub-expressions falls to the first-item branch below.
		if (expression!=null && expression.getSubExpressionCount() 
				> 0 && availableDisplayUnits != null) {
			WebNode node = expression.getRootNode().getLastChild().getFirstChild();
			
			// Type 5 nodes are object shortcuts and are matched by target; type 1 nodes below are
			// form shortcuts and are matched by attribute.
			if( node!=null && node.getNodeType() == 5 ) {
				WebDisplayUnit unit = availableDisplayUnits.findItem(((WebShortcutNode)node).getTarget());
				
		        // When the answered object is not in the current block, the first available item
		        // is highlighted instead.
		        if(unit == null && availableDisplayUnits.get(0) != null)
		        {
		          unit = availableDisplayUnits.get(0);
		        }

				if( unit != null) {
					// Type 12 units are attributes; their block count is set to 0 before
					// highlighting.
					if(unit.getDisplayUnitType() == 12) {
						((WebAttribute)unit).getElementSource().setBlockCount(0);
					}
					unit.highlightUnit();
				}
			}
			else if( node != null && node.getNodeType() == 1 ) {
				WebDisplayUnit unit = availableDisplayUnits.findItem(
						((WebFormShortcutNode)node).getAttributeInfo());
				
		        if(unit == null && availableDisplayUnits.get(0) != null)
		        {
		          unit = availableDisplayUnits.get(0);
		        }

				if( unit != null) {
		        	// A form-shortcut match is assumed to be an attribute, so the cast holds only
		        	// for attribute display units.
		        	WebAttribute attribute = (WebAttribute)unit;
		        	
		        	if(!attribute.isHighlighted()) {
		        		attribute.highlightUnit();
		        	}
		            
		            WebAttributeForms attributeForms =
		              getAttributeForms(attribute);
		                
			        if(attributeForms != null) {
			          if(attributeForms.size() <= 0) {
		        		// Attribute forms are not populated yet (just setting blockCount to 0
		        		// will not cause previously fetched attribute forms to be rebuilt)
			            attribute.getElementSource().setBlockCount(0);
			            attribute.populate();
			          }
			              
			          // highlight the form of the answer
	                  WebAttributeForm nodeFormInfo = ((WebFormShortcutNode)node).getFormInfo();
	                  // Only the first form whose ID matches the answer's form is highlighted.
	                  Enumeration elem = attributeForms.elements();
			                
	                  while(elem.hasMoreElements()) {
		                WebAttributeForm form = (WebAttributeForm)(elem.nextElement());
		                      
		               	if( form.getID().equals(nodeFormInfo.getID()) ) {
							form.highlightUnit();
							break;
				      	}
		              }
			        }
				}
			}
		} else if( availableDisplayUnits!=null && availableDisplayUnits.size() > 0 ) {
			// in case no available item is selected, select the first item in the list
			WebDisplayUnit unit = availableDisplayUnits.get(0);
			if ( unit !=null ) {
			
				// For an attribute the first form is highlighted rather than the attribute itself,
				// if any forms could be loaded.
				if(unit.getDisplayUnitType() == 12)
				{
					WebAttribute attribute = (WebAttribute)unit;
		            
		            WebAttributeForms attributeForms =
		              getAttributeForms(attribute);
		                
			        if(attributeForms != null) {
			          if(attributeForms.size() <= 0) {
		        		// Attribute forms are not populated yet (just setting blockCount to 0
		        		// will not cause previously fetched attribute forms to be rebuilt)
			            attribute.getElementSource().setBlockCount(0);
			            attribute.populate();
			          }
			              
			          if(attributeForms.size() > 0) {
			            // select the forms
		                unit = attributeForms.get(0);
			          }
			        }
				}
				
				unit.highlightUnit(); 
			}
		}

		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "processAvailableItems");
		}
	}

	/**
	 * Loads the user current answers for the prompt. 
	 */
	@Override
	protected void processSelectedItems() throws WebObjectsException {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "processSelectedItems");
		}

		WebExpression expression = this.getAnswer();

		if (expression!=null) {
			WebNode rootNode = expression.getRootNode();
	
			// A root with several children is a logical operator combining conditions; its
			// function becomes the And/Or value.
			if (rootNode.getChildCount()>1) {
				_matchAndOr = ((WebOperatorNode)rootNode).getFunction();
			}
			
			// Rows are collected only for simple answers; a complex answer leaves
			// selectedItemsList null so getSelectedItems returns null.
			if (!isAnswerComplex()) {
				// The list is created once and appended to, so calling this method twice would add
				// each node again.
				if (selectedItemsList == null) {
					selectedItemsList = new ArrayList();
				}
				
				int count = rootNode.getChildCount();

				for (int i = 0; i < count; i++) {
					WebNode operator = rootNode.getChild(i);
					// Type 4 children are operator nodes; the last one seen sets the operator
					// value shown in the cart.
					if (operator.getNodeType()==4) {
						_operatorValue = ((WebOperatorNode)operator).getFunction();
					}
					selectedItemsList.add(operator);
				}
			}
		}

		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "processSelectedItems");
		}
	}

	/**
	 * Sets the block count for bringing incremental results.
	 */
	@Override
	protected void processIncrementalFetch()	throws WebObjectsException  {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "processIncrementalFetch");
		}

		WebPrompt prompt = getPrompt().getWebPrompt();
		
		// The attribute element block count is the default; expression prompts (type 3) switch to
		// the objects block count and pass it to a search origin.
		_blockCount = getAttrElemBlockCount();

		if (prompt!=null && prompt.getPromptType()==3) {
			WebExpressionPrompt webPrompt = (WebExpressionPrompt)prompt;
			_blockCount = getObjectsBlockCount();
			if (webPrompt.getOrigin() != null && webPrompt.getOrigin() instanceof WebSearch) {
				((WebSearch)webPrompt.getOrigin()).setBlockCount(_blockCount);
			}
		}

		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "processIncrementalFetch");
		}
	}

	/**
	 * Checks if the prompted object has an answer and if it is complex.
	 * @return true if the expression answer is complex.
	 */
	@Override
	public boolean isAnswerComplex() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "isAnswerComplex");
		}

		// The result is computed once and cached, since getAnswer is also cached; later changes to
		// the prompt answer are not seen.
		if(_isAnswerComplex == null) {
			_isAnswerComplex = Boolean.FALSE;

			WebExpression expression = this.getAnswer();

			if (expression!=null) {
				WebNode answerNode = expression.getRootNode();
				// any root node expression type other than these makes the answer complex
				if (answerNode.getExpressionType() == 14
						|| answerNode.getExpressionType() == 22) {
					WebOperatorNode operatorNode = (WebOperatorNode)answerNode;				
					// a root operator other than the accepted logical ones makes the answer complex
					if (((WebExpressionPrompt)this.getPrompt().getWebPrompt()).getExpressionType() == 22) { 
						if(operatorNode.getFunction()!= 1000 && operatorNode.getFunction()!= 19
								&& operatorNode.getFunction()!=20)
							_isAnswerComplex = Boolean.TRUE;
					} else if (operatorNode.getFunction()!=19
							&& operatorNode.getFunction()!=20){ 
						_isAnswerComplex = Boolean.TRUE;
					} 
					
					// Even with an accepted root operator, one complex child makes the whole
					// answer complex.
					if (!_isAnswerComplex) {
						//if any of its subnodes is complex, then it is also complex
						int count = answerNode.getChildCount();
						for (int i = 0; i < count; i++) {
							WebNode operator = answerNode.getChild(i);
							if(this.isNodeComplex(operator)) {
								_isAnswerComplex = Boolean.TRUE;
								break;
							}
						}
					}
				} else {
					_isAnswerComplex = Boolean.TRUE;
				}
			}
		}
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "isAnswerComplex", _isAnswerComplex);
		}

		return _isAnswerComplex.booleanValue();
	}

	/**
	 * Check if the expression answer can be loaded from a text file or not.
	 * @return true if the expression answer can be loaded from a text file, false otherwise.
	 */
	public boolean isInputFromTextFile() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "isInputFromTextFile");
		}

		boolean result = false;
		if (this.inputFromTextFile != null) {
			result = ((Boolean) inputFromTextFile.getValue()).booleanValue();
		}
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "isInputFromTextFile", String.valueOf(result));
		}

		return result;
	}

	/**
	 * If a metric qualification prompt, checks if 'calendar button' should be displayed or not.
	 * @return true if calendar button should be diplayed, false otherwise.
	 */
	public boolean isCalendarAvailable() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "isCalendarAvailable");
		}

		boolean result = false;
		if (_cart != null) {
			result = _cart.isCalendarAvailable();
		}
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "isCalendarAvailable", String.valueOf(result));
		}

		return result;
	}

	/**
	 * Checks if this transform can be applied for rendering the given content object. 
	 * @see com.ralrerix.web.beans.Transform#canTransform(Transformable) 
	 * @param content the content object to be rendered.
	 * @return TRUE if the content is an expression prompt, FALSE otherwise.
	 */
	 @Override
	 public boolean canTransform(Transformable content) {
	 	if( Log.logger.isLoggable(Level.FINE) ) {
	 		Log.logger.entering(CLASS_NAME, "canTransform", new Object[] { content });
	 	}
	
	 	boolean result = false;
		int i = 0;
		// The content is assumed to be a PromptObject with a web prompt; the transform accepts
		// only prompt type 3.
		WebPrompt prompt = ((PromptObject) content).getWebPrompt();
		result = (prompt.getPromptType() == 3);
	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "canTransform", String.valueOf(result));
		}
	
		return result;
	}

	/**
	 * Returns the answer of the prompt.
	 */
	protected WebExpression getAnswer() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "getAnswer");
		}

		// The answer is fetched once and cached; a prompt without an answer leaves it null and it
		// is looked up again on each call.
		if (_answer == null) {
			WebExpressionPrompt webPrompt = (WebExpressionPrompt)this.getPrompt().getWebPrompt();
			if (webPrompt != null && webPrompt.hasAnswer()) {
				_answer = webPrompt.getAnswer();
			}
		}
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "getAnswer", _answer);
		}

		return _answer;
	}


	/**
	 * Retrives the WebNode elements out.
	 * @return Enumeration of the selected items
	 */
	@Override
	protected Enumeration getSelectedItems() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "getSelectedItems");
		}

		Enumeration items = null;

		switch (this.getPrompt().getWebPrompt().getPromptType()) {
		case 3:
			items = (selectedItemsList != null) ? Collections.enumeration(selectedItemsList) : null;
			break;
		default:
			items = super.getSelectedItems();
			break;
		}

		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "getSelectedItems",items);
		}

		return items;
	}

	/**
	 * Get the <code>Cart</code> to manipulate.
	 * Subclasses should override this method and
	 * return the <code>Cart</code> instance appropriate
	 * for the prompt type.
	 * @return {@link Cart} to use.
	 */
	@Override
	protected Cart getCart() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "getCart");
		}

		CartExpression cartExpression = getCartExpression();

		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "getCart",cartExpression);
		}

		return cartExpression;
	}

	/**
	 * Gets the CartExpression from the prompt, or creates it
	 * if it does not exist.
	 * @return {@link CartExpression}
	 */
	protected CartExpression getCartExpression() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "getCartExpression");
		}

		// The cart is built lazily and only when an app context exists; otherwise this returns
		// null and the render helpers skip their output.
		if (_cart == null && getPromptsAppContext() != null) {
			_cart = createCartExpression();
			if (_cart != null) {
				_cart.initializeCart();
			}
		}

		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "getCartExpression",_cart);
		}

		return _cart;
	}

    /**
     * Creates <code>CartExpression</code>.
     *
     * @return created <code>CartExpression</code>
     */
    protected CartExpression createCartExpression() {
    	CartExpression cartExpression  = null;
    	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "createCartExpression");
		}

        cartExpression = GuiElementFactory.getInstance().newCartExpression(getPromptsAppContext());

		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "createCartExpression",cartExpression);
		}

		return cartExpression;
	}

	/**
	 * This method returns a description of the transfrom. 
	 * Subclasses can override this method to provide their own descriptions.
	 *
	 * @see com.ralrerix.web.beans.ContentTransform#getDescription()
	 *
	 * @return a string that briefly describes the transform.
	 */
	@Override
	public String getDescription() {
		String description = null;
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		description = "This transform renders Promps in \"shopping cart\" style, that is 2 list " +
				"boxes, one with the available items and the other with the current answers, the " +
				"user can add/remove items to/from the answer list using arrow buttons.";
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "getDescription",description);
		}

		return description;
	}

	/**
	 * Checks if the specified logical operator method has been selected.
	 * @param method
	 * 	The logical operator selection method. 
	 * @return true if the selection method is set, false otherwise.
	 */
	protected boolean checkLogicalOperatorMethod( int method ) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "checkLogicalOperatorMethod", 
				new Object[] { String.valueOf(method) });
		}

		// The parameter is a bit mask: a method counts as selected when its bit is set, so a value
		// of 5 matches both 1 and 4. A value of 0 matches nothing and falls through to the
		// user-selectable branch in initializeCart.
		boolean result = (((Integer) logicalOperatorSelectionMethod.getValue()).intValue() & method) > 0;
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "checkLogicalOperatorMethod", String.valueOf(result));
		}

		return result;
	}

	/**
	 * Renders the prompt content, using the cart when no layout is rendered.
	 * @param output	the output html to append the prompt html code to.
	 */
	@Override
	public void renderPromptContent(	MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderPromptContent", output);
		}

		// The cart markup is written only when no layout was rendered.
		if (!renderLayout(output)) {
			renderCart(output);
		}
	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderPromptContent");
		}
	}
	
	/**
	 * Renders the cart.
	 * @param output	the output html to append the cart html code to.
	 */
	@Override
	public void renderCart(MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderCart", output );
		}

		// A null prefix becomes empty so class names are not prefixed with "null".
		String cssPrefix = (String)this.cssPrefix.getValue();
		if (cssPrefix == null) {
			cssPrefix = "";
		}
	
		Tag outerDiv = this.getTagsFactory().newDivTag();
		outerDiv.setCssClass(cssPrefix + _globalCss);
	
		Tag cartDiv = this.getTagsFactory().newDivTag();
		outerDiv.addChild(cartDiv);
		cartDiv.setCssClass(cssPrefix + "cart");
	
		Tag availableDiv = cartDiv.addChild("div");
		availableDiv.setCssClass(cssPrefix + "available");
	
		Tag mstrBrowserDiv = availableDiv.addChild("div");
		mstrBrowserDiv.setCssClass(cssPrefix + "mstrBrowser");
		Tag listHeaderDiv = mstrBrowserDiv.addChild("div");
		listHeaderDiv.setCssClass(cssPrefix + "listHeader");
		this.renderAvailableLabel(listHeaderDiv.getContent());
		this.renderIncrementalFetch(listHeaderDiv.getContent());
		Tag listDiv = mstrBrowserDiv.addChild("div");
		listDiv.setCssClass(cssPrefix + "list");
		this.renderAvailable(listDiv.getContent());
		
		Tag operatorDiv = mstrBrowserDiv.addChild("div");
		operatorDiv.setCssClass(cssPrefix + "operator");
		this.renderOperatorLabel(operatorDiv.getContent());
		this.renderOperators(operatorDiv.getContent());
	
		Tag valueDiv = mstrBrowserDiv.addChild("div");
		valueDiv.setCssClass(cssPrefix + "value");
		// renderCart uses _cart without a null check, so initializeCart must have run before
		// rendering.
		this.renderLabel(valueDiv.getContent(),
				(String)_cart.getProperty("inputLabel"),
				(String)_cart.getProperty("inputArgumentName"));
		this.renderQualificationInputBox(valueDiv.getContent());

		if (this.isNextInputButtonAvailable()) {
			Tag levelDiv = mstrBrowserDiv.addChild("div");		
			levelDiv.setCssClass(cssPrefix + "level");
			this.renderLabel(levelDiv.getContent(), "&nbsp;", null);	
			this.renderNextInputButton(levelDiv.getContent());
		}
	
		Tag buttonsDiv = cartDiv.addChild("div");
		buttonsDiv.setCssClass(cssPrefix + "buttons");
		this.renderAdd(buttonsDiv.getContent());
		this.renderRemove(buttonsDiv.getContent());
	
		Tag selectedDiv = cartDiv.addChild("div");
		selectedDiv.setCssClass(cssPrefix + "selected");
		Tag mstrBrowser2Div = selectedDiv.addChild("div");
		mstrBrowser2Div.setCssClass(cssPrefix + "mstrBrowser");
		Tag listHeader2Div = mstrBrowser2Div.addChild("div");
		listHeader2Div.setCssClass(cssPrefix + "listHeader");
		this.renderLabel(	listHeader2Div.getContent(),
					(String)_cart.getProperty("selectedLabel"),
					(String)_cart.getProperty("selectedArgumentName"));
		Tag listDiv2 = mstrBrowser2Div.addChild("div");
		listDiv2.setCssClass(cssPrefix + "list");
		this.renderSelected(listDiv2.getContent());
		
		if ( this.areUPandDownButtonsAvailable() ) {
			Tag buttonsDiv2 = cartDiv.addChild("div");
			buttonsDiv2.setCssClass(cssPrefix + "buttons");
			this.renderUp(buttonsDiv2.getContent());
			this.renderDown(buttonsDiv2.getContent());
		}
		
		Tag extrasDiv = cartDiv.addChild("div");
		extrasDiv.setCssClass(cssPrefix + "extras");
		this.renderMatch(extrasDiv.getContent());
		
		if (this.isCalendarAvailable()) {
			this.renderCalendarButton(extrasDiv.getContent());
		}
		
		if ( this.isInputFromTextFile() ) {
			
			Tag fileLoaderDiv = cartDiv.addChild("div");
			fileLoaderDiv.setCssClass(cssPrefix + "fileLoader");
			
			this.renderInputTextFile(fileLoaderDiv.getContent());
			
		}
		
		Tag spacerDiv = cartDiv.addChild("div");
		spacerDiv.setCssClass(cssPrefix + "mstrSpacer");
	
		// Nothing is written to output until the whole div tree is built, so child order above is
		// the on-page order.
		outerDiv.render(output);	
			
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderCart" );
		}
	}

	/**
	 * Renders the "Available" label
	 *
	 * @param output	the output html to append the label html code to
	 */			
	
	public void renderAvailableLabel(MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderAvailableLabel", output );
		}
	
		// Before a cart exists a generic label with an empty argument name is rendered.
		if (_cart != null) {
			this.renderLabel(	output,
						(String)_cart.getProperty("availableLabel"),
						(String)_cart.getProperty("availableArgumentName"));
		} else {
			this.renderLabel(	output,
						this.getDescriptor(513),
						"");
		}
	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderAvailableLabel" );
		}
	}

	/**
	 * Renders the operator label
	 *
	 * @param output	the output html to append the label html code to
	 */			
	
	public void renderOperatorLabel(MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderOperatorLabel", output );
		}
	
		if (_cart != null) {
			this.renderLabel(	output,
						(String)_cart.getProperty("operatorLabel"),
						(String)_cart.getProperty("operatorArgumentName"));
		} else {
			this.renderLabel(	output,
						this.getDescriptor(545),
						"");
		}
	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderOperatorLabel" );
		}
	}

	/**
	 * Indicates if the 'Next' button is available.
	 *
	 * @return true if the button is available, false otherwise.
	 */			
	public boolean isNextInputButtonAvailable() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "isNextInputButtonAvailable" );
		}
	
		boolean result = false;
		
		if (_cart != null && _cart.getProperty("buttonNextInputAvailable")!= null) {
			result = ((Boolean)_cart.getProperty("buttonNextInputAvailable")).booleanValue();
		} 
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "isNextInputButtonAvailable", String.valueOf(result) );
		}
	
		return result;
	}

	/**
	 * Indicates if the expression is a filter or metric expression.
	 *
	 * @return true if the expression is a filter or a metric, false otherwise.
	 */			
	public boolean isExpressionAFilter() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "isExpressionAFilter" );
		}
	
		boolean result = false;
		
		if(getPrompt()!=null && getPrompt().getWebPrompt()!=null) {
			int expressionType = ((WebExpressionPrompt)this.getPrompt().getWebPrompt()).getExpressionType();
			result = (expressionType==12 || 
				      expressionType== 10);
		}	
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "isExpressionAFilter", String.valueOf(result) );
		}
	
		return result;
	}

	/**
	 * Indicates if the UP and DOWN buttons are avaible for use on the selected list control.
	 *
	 * @return true if the button is available, false otherwise.
	 */			
	public boolean areUPandDownButtonsAvailable() {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "areUPandDownButtonsAvailable" );
		}
	
		boolean result = false;
		
		if (_cart != null && _cart.getProperty("upAndDownAvailable")!= null) {
			result = ((Boolean)_cart.getProperty("upAndDownAvailable")).booleanValue();
		} 
		
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "areUPandDownButtonsAvailable", String.valueOf(result) );
		}
	
		return result;
	}

	/**
	 * Renders the operators list
	 *
	 * @param output	the output html to append the prompt html code to
	 */				
	
	public void renderOperators(MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderOperators", output );
		}
	
		if (_cart != null) _cart.renderOperators(output);
	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderOperators" );
		}
	}

	/**
	 * Renders the qualification input box
	 *
	 * @param output	the output html to append the prompt html code to
	 */				
	
	public void renderQualificationInputBox(MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderQualificationInputBox", output );
		}
	
		if (_cart != null) _cart.renderInput(output);
	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderQualificationInputBox" );
		}
	}

	/**
	 * Renders the "Next" button
	 *
	 * @param output	the output html to append the prompt html code to
	 */				
	
	public void renderNextInputButton(MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderNextInputButton", output );
		}
	
		if (_cart != null) _cart.renderButtonNextInput(output);
	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderNextInputButton" );
		}
	}

	/**
	 * Renders the match drop down box
	 *
	 * @param output	the output html to append the prompt html code to
	 */				
	
	public void renderMatch(MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderMatch", output );
		}
	
		if (_cart != null) _cart.renderMatch(output);
	
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderMatch" );
		}
	}
	
	/**
	 * Renders the calendar button
	 *
	 * @param output	the output html to append the prompt html code to
	 */
	public void renderCalendarButton(MarkupOutput output) {
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.entering(CLASS_NAME, "renderCalendarButton", 
					output );
		}
			
		if (_cart != null && _cart.getCalendar() != null) {
			_cart.getCalendar().showOrHideCalendarButton(
					output, (String)_cart.getProperty("availableArgumentName"));
		}
			
		if( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.exiting(CLASS_NAME, "renderCalendarButton" );
		}
	}
	
	/**
	 * Renders the Input from Text file for the expression cart.
	 * @see com.ralrerix.web.app.transforms.PromptCartXHTMLTransform#renderInputTextFile(com.ralrerix.web.beans.MarkupOutput)
	 * @param output	the output html to append the prompt html code to
	 */				
	public void renderInputTextFile(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"renderInputTextFile",output);
		}
		
		// Without the load-text event the whole file upload block, including separator, is
		// omitted.
		WebEvent loadTextEvent = getPromptsBean().getWebEvent(8008);
		if (loadTextEvent != null) {
			String fileFieldArgName = loadTextEvent.getArgumentName(
				5010, getPrompt().getPromptPosition());
			// this prints the label for this element
			renderLabel(output, this.getDescriptor(1381), fileFieldArgName);
			InputTag fileTag = this.getTagsFactory().newInputTag();
			fileTag.setType("file");
			fileTag.setId(this.newNamespaceEncoder().encodeName(fileFieldArgName));
			fileTag.setAttribute("label", getDescriptor(1825));
			if (isDhtmlMode) {
				fileTag.setAttribute("onfocus", "javascript: selectInOperator('"+ getArgumentName(8222) +"');");
			}
			fileTag.setAttribute("size", "30");
			fileTag.setCssClass(_cssPrefix + "mstrInputText");
			fileTag.render(output);
			output.append("&nbsp;");
			
			if ( isDhtmlMode ) {
				
				// we have to get the allowed uploaded file extensions and send it to client-side
				String extensions = "";
				AppContext context = getPromptsAppContext();
				if (context != null) {
					extensions = JavaScriptHelper.encodeJSCode(context.getPreferences().getValue("promptsUploadFileExtensions"));
				}
				
				StringBuilder srcScript = new StringBuilder();
				// The extension list is wrapped in commas, for example "csv,txt" becomes
				// ",csv,txt,", so the client can look for ",ext," without matching part of another
				// extension.
				srcScript.append(" self.sValidExtensions = '" + "," + extensions + "," + "';");	
				
				// replaced extensions
				srcScript.append("self.sInvalidFileMessage= '"
							+ JavaScriptHelper.encodeJSCode(StringUtils
								.replaceString(this.getDescriptor(1261), "##", extensions))
							+ "';");
				
				// replaced extensions
				srcScript.append("self.sEmptyFileName= '" + JavaScriptHelper.encodeJSCode(StringUtils.replaceString(
						this.getDescriptor(3380),"##" , extensions))+ "';");
				srcScript.append("self.sEventID='" + String.valueOf(loadTextEvent.getID()) + "';");
				
				// the allowed extensions are passed to the javascript to check the uploaded filename client-side
				ClientSideHelper.addInlineScript(output, getPromptsAppContext(), srcScript);
			}
			
			
			// now we build the local parse button
			String parseFileArgName = loadTextEvent.getArgumentName(5014, getPrompt().getPromptPosition());
			InputTag inputParse = HTMLHelper.newInputSubmit(parseFileArgName, this.getDescriptor(1348), this.newNamespaceEncoder());
			if (isDhtmlMode) {
				inputParse.setAttribute("onclick","javascript: selectInOperator('"+ getArgumentName(8222) +"'); return(checkFileExtension('"+ fileFieldArgName +"'));");
			}
			inputParse.setCssClass(_cssPrefix + "mstrButton");
			inputParse.render(output);
			// now we build the separator box
			String sepArgName = loadTextEvent.getArgumentName(8244, getPrompt().getPromptPosition());
			// The separator travels as a hidden field so the server parses the uploaded file with
			// the same separator as configured here.
			InputTag separator = HTMLHelper.newInputHidden(sepArgName, (String)loadFileSeparator.getValue(), 
				this.newNamespaceEncoder());
			separator.render(output);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderInputTextFile");
		}
	}
	@Override
	protected boolean isCart() {
		return true;
	}
}
