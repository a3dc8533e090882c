/*
 * Renders a multi-step wizard as an editor transform: the bound WizardBean supplies the steps, the
 * current step's own transform output and the events for moving between steps. The constructor
 * registers the formal parameters. initializeTransform then reads the bound bean, the level
 * bitmask and the width, and it must run before any render method or event getter, since they all
 * read _wizardBean or _levelFlag. renderEditorContents draws optional pre content, a body message,
 * the current step and optional post content, each gated by checkLevel. The button methods turn
 * the four cached wizard events into submit inputs, and renderHiddenInputs writes their order and
 * hidden fields.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.WizardBean;
import com.ralrerix.web.app.beans.WizardStepBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.TransformDoesNotExistException;

/**
 * <p>
 * The Wizard Transform renders a generic Wizard container layout.
 */
public class WizardTransform extends AbstractEditorTransform
{
	// Constants
	public static final int LEVEL_SHOW_CONTENT = 1;
	/**
	 * Region bit flags that checkLevel tests against the levelFlag mask; a region shows when its
	 * bit is set. LEVEL_SHOW_ERROR and LEVEL_SHOW_NAVIGATION_INDEX share the value 2, so
	 * checkLevel gives the same answer for both.
	 */
	public static final int LEVEL_SHOW_ERROR = 2;
	public static final int LEVEL_SHOW_NAVIGATION_INDEX = 2;
	public static final int LEVEL_SHOW_EXECUTION_BAR = 8;
	public static final int LEVEL_SHOW_PRE_CONTENT = 16;
	public static final int LEVEL_SHOW_POST_CONTENT = 32;
	/**
	 * 4095 has the twelve low bits set, so this default mask passes checkLevel for every flag
	 * above.
	 */
	public static final int LEVEL_SHOW_ALL = 4095;
	
	/**
	 * Name under which the level mask is registered as a formal parameter, used by
	 * initializeFormalParameters instead of a literal.
	 */
	public static final String FP_LEVEL_FLAG = "levelFlag";
	
	
	// Fields
	protected WizardBean _wizardBean;
	
	/**
	 * Each event is filled on first use by its get...Event method from the wizard bean and reused
	 * afterwards; initializeTransform does not clear these.
	 */
	protected WebEvent _nextStepEvent;
	protected WebEvent _previousStepEvent;
	protected WebEvent _cancelWizardEvent;
	protected WebEvent _finishWizardEvent;
	
	/* Formal Parameters */
	public FormalParameter displayPrevious;
	public FormalParameter displayNext;
	public FormalParameter displayFinish;
	public FormalParameter nextButtonImage;
	/**
	 * Underscore fields hold values derived from the formal parameter beside them: image paths
	 * come from initializeImages, while width and level come from initializeTransform.
	 */
	protected String _nextButtonImage;
	public FormalParameter previousButtonImage;
	protected String _previousButtonImage;
	public FormalParameter finishButtonImage;
	protected String _finishButtonImage;
	public FormalParameter cancelButtonImage;
	protected String _cancelButtonImage;
	public FormalParameter wizardWidth;
	/**
	 * Width with a unit appended, for example "450px" or "80%", set by initializeTransform.
	 */
	protected String _wizardWidth;
	public FormalParameter levelFlag;
	/**
	 * Bitmask copied from levelFlag in initializeTransform; checkLevel reads it, so rendering
	 * before initialization sees 0 and hides every gated region.
	 */
	protected int _levelFlag;
	
	// Static fields
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.WizardTransform";

	// *******************************************************************
	// Constructor(s)
	// *******************************************************************
	public WizardTransform() 
	{
		super();
		// Parameters are registered during construction so their defaults exist before
		// initializeTransform reads levelFlag and wizardWidth.
		initializeFormalParameters();
	}
	
	/*
	 * Initializes the formal parameters for the transform
	 */
	private void initializeFormalParameters()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
					"initializeFormalParameters" );
		}
		
		// Each call registers a name, a numeric kind, a default and a description, and the
		// returned handle is kept in a public field so later code reads the value through
		// getValue. Only the two display flags and levelFlag are marked USABLE; the others are
		// marked NOT_USED.
		displayPrevious = addFormalParameter("displayPrevious", 4, Boolean.TRUE, "Specifies whether the previous button will be available to the user or not.");
		this.setAnnotation(displayPrevious, FormalParameterAnnotation.USABLE);
		
		displayNext = addFormalParameter("displayNext", 4, Boolean.TRUE, "Specifies whether the next button will be available to the user until the last step has been displayed or not.");
		this.setAnnotation(displayNext, FormalParameterAnnotation.USABLE);
		
	    displayFinish = addFormalParameter("displayFinish", 4, Boolean.TRUE, "Specifies whether the finish button will be available to the user or not.");
		this.setAnnotation(displayFinish, FormalParameterAnnotation.NOT_USED);
		
		nextButtonImage = addFormalParameter("nextButtonImage", 1, "wizard_NextButtonImage.gif", "The name of the image for the Wizard next button.");
		this.setAnnotation(nextButtonImage, FormalParameterAnnotation.NOT_USED);
		
		previousButtonImage = addFormalParameter("previousButtonImage", 1, "wizard_PreviousButtonImage.gif", "The name of the image for the Wizard previous button.");
		this.setAnnotation(previousButtonImage, FormalParameterAnnotation.NOT_USED);
		
		finishButtonImage = addFormalParameter("finishButtonImage", 1, "wizard_FinishButtonImage.gif", "The name of the image for the Wizard finish button.");
		this.setAnnotation(finishButtonImage, FormalParameterAnnotation.NOT_USED);
		
		cancelButtonImage = addFormalParameter("cancelButtonImage", 1, "wizard_CancelButtonImage.gif", "The name of the image for the Wizard cancel button.");
		this.setAnnotation(cancelButtonImage, FormalParameterAnnotation.NOT_USED);
		
		wizardWidth = addFormalParameter("wizardWidth", 1, "450", "The width of the wizard");
		this.setAnnotation(wizardWidth, FormalParameterAnnotation.NOT_USED);
		
		// The default is boxed as an Integer because initializeTransform casts the value back to
		// Integer; a value of any other type would fail that cast.
		levelFlag = addFormalParameter(FP_LEVEL_FLAG, 2, new Integer(LEVEL_SHOW_ALL), "Specifies what Wizard region is displayed in layout.");
		this.setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"initializeFormalParameters" );
		}
	}

	
	/**
	 * Convenience method that initializes all images used by this transform
	 */
	public void initializeImages()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"initializeImages" );
		}
		
		// Path that contains all images
		String imageRoot = this.getResourcesFolder("Image");
		
		// Plain concatenation: nothing is inserted between the resource folder and the file name,
		// so each field is the folder value followed directly by the parameter value.
		this._nextButtonImage = imageRoot + nextButtonImage.getValue();
		this._previousButtonImage = imageRoot + previousButtonImage.getValue();
		this._finishButtonImage = imageRoot + finishButtonImage.getValue();
		this._cancelButtonImage = imageRoot + cancelButtonImage.getValue();
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"initializeImages" );
		}
	}

	protected void initEditor(Editor editor)
	{
		super.initEditor(editor);
		// Set after the superclass setup, so this help type takes precedence over any value that
		// setup assigned.
		editor.setHelpType("user");
	}

	public void initializeTransform(Transformable bean) 
	{
		super.initializeTransform(bean);
		// The cast requires a WizardBean, the same type getSupportedBeanType declares; any other
		// bean throws ClassCastException here.
		this._wizardBean = (WizardBean)bean;
		// Both values are read once per initialization, so later parameter changes reach rendering
		// only after this method runs again.
		_levelFlag = ((Integer)levelFlag.getValue()).intValue();
		_wizardWidth = (String)wizardWidth.getValue();

		// Widths without a percent sign are taken as pixels
		if(!_wizardWidth.substring(_wizardWidth.length()-1, _wizardWidth.length()).equals("%"))
		{
			// The default "450" becomes "450px", while "80%" skips this line. An empty width never
			// reaches here, because substring(-1, 0) above throws StringIndexOutOfBoundsException.
			_wizardWidth += "px";
		} 
	}

	public Class getSupportedBeanType()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE,
							CLASS_NAME, 
							"getSupportedBeanType", 
							"Property value",
							WizardBean.class);
		}
		
		// Declares WizardBean as the supported type, which is exactly what initializeTransform
		// casts the bean to.
		return WizardBean.class;
	}

	public String getDescription()
    {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
					"getDescription" );
		}
		
        String desc = "This is the Transform that renders generic Wizard container layout.";
		
        if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getDescription", desc );
		}
        
        return desc;
    }

	public void transformForRequestInError(MarkupOutput output) 
	{	
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "transformForRequestInError", output);
		}
		
		// The generic title and message are the fallback; they are replaced only when the wizard's
		// target bean is a WebBean that carries error info.
		String errorTitle = getErrorTitle(null);
		String errorMessage = getErrorMessage(null);
		if(getWizardBean() != null && getWizardBean().getTargetBean() != null)
		{
			WebComponent targetBean = getWizardBean().getTargetBean();
			if(targetBean instanceof WebBean)
			{
				WebBean webBean = (WebBean)targetBean;
				if(webBean.getErrorInfo() != null)
				{
					WebBeanError wbError = webBean.getErrorInfo();
					if(wbError != null)
					{
						// See if we are coming from a failure because the document template is not available
						if(wbError.getErrorCode() == -2147216373)
						{
							// This one error code keeps the code-specific title but replaces the
							// generated message with a fixed text about the unavailable document
							// template.
							errorTitle = getErrorTitle(wbError.getErrorCode());
							errorMessage = "The Document template used by the Document Wizard is not available. Please contact your Administrator.";
						}
						else
						{
							// Any other code derives both title and message from the code, and the
							// bean's own message is passed along to getErrorMessage.
							errorTitle = getErrorTitle(wbError.getErrorCode());
							errorMessage = getErrorMessage(wbError.getErrorCode(), wbError.getErrorMessage());
						}
					}
				}
			}
		}
		
		// Error output is rendered in every case, using the fallback text when no target error was
		// found.
		displayError(output, CLASS_NAME, "transformForRequestInError", null, 
										errorTitle, 
										errorMessage, 
										true);
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "transformForRequestInError");
	}

	//////////////////////////////////////////////////////////////
	// Main render method
	/////////////////////////////////////////////////////////////
	public void renderEditorContents(MarkupOutput output)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderEditorContents", output);
		}
		
		// Check if there is some alternate layout defined for the Panel
		if(!renderLayout(output))
		{
			// Runs only when renderLayout reported no alternate layout; with a null wizard bean
			// nothing is written at all.
			if (_wizardBean != null)
			{			
				// Get the target bean of the Wizard
				WebComponent targetBean = _wizardBean.getTargetBean();
			
				// Render the pre content
				if(checkLevel(LEVEL_SHOW_PRE_CONTENT))
					renderPreContent(output);
				
				// Create the Div Tag that holds the rendered output of this Transform
				Tag divContent = getDivTagAroundContents();
				// The body message and step content go into the div's own content buffer, so they
				// appear inside the wrapping div when it renders; pre and post content are written
				// outside it, directly to output.
				MarkupOutput divContentMO = divContent.getContent();
					
				// Render the body message
				renderBodyMessage(divContentMO);
				
				// Use the target bean's own output for XML status 6, otherwise
				// render the current step
				if (targetBean.getXMLStatus()==6)
					divContentMO.append(targetBean.generateOutput());
				else
					renderContent(divContentMO);
			
				// Render the content
				divContent.render(output);
				
				// Render the post content
				if(checkLevel(LEVEL_SHOW_POST_CONTENT))
					renderPostContent(output);
			}
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderEditorContents");
		}
	}
	
	/**
	 * Always renders the step title div, leaving it empty when there is no current step; it
	 * expects _wizardBean to be set, which renderEditorContents checks before calling.
	 */
	public void renderBodyMessage(MarkupOutput output) {
		Tag div = getTagsFactory().newDivTag();
		div.setCssClass(this._cssPrefix + "wizStepTitle");
		if (this._wizardBean.getCurrentStep()!=null)
			div.getContent().append(this._wizardBean.getCurrentStep().getBodyMessage());
		div.render(output);
		
	}
	
	/**
	 * Renders the current step of the Wizard
	 * @param output Markup for the Wizard step
	 */
	public void renderContent(MarkupOutput output)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"renderContent",
								output );
		}
		
		// When the content bit is off in the level mask, nothing is written, not even the wrapping
		// div.
		if(checkLevel(LEVEL_SHOW_CONTENT))
		{			
			// Create the Div Tag that holds the current step
			Tag divTag = getTagsFactory().newDivTag();
			divTag.setCssClass(this._cssPrefix + "wizStep");
			
			MarkupOutput divTagContents = divTag.getContent();
					
			// With a null bean the wrapping div is still rendered, but it stays empty.
			if(this._wizardBean != null)
			{
				if(this._wizardBean.getTotalSteps() > 0)
				{
					WizardStepBean currentStep = this._wizardBean.getCurrentStep();
					
					if(currentStep != null)
					{
						try
						{
							// The step renders through its own transform. If the step has none,
							// the exception is swallowed, the step adds no markup, and the event
							// IDs below are still published.
							divTagContents.append( currentStep.transform() );
						}
						catch(TransformDoesNotExistException tdnee)
						{
							// No transform for this step, nothing is rendered for it
						}
						
						// Pass the execution and previous event IDs to the client side
						int eventID = this._wizardBean.getCurrentStep().getExecutionEventID();
						// -1 marks an absent event, so only real IDs become client-side
						// properties; for example, execution ID 12 with previous ID -1 sets only
						// executionEventID to 12.
						int previousEventID = this._wizardBean.getCurrentStep().getPreviousEventID();
						// The IDs go to the client-side helper's properties generator rather than
						// into this div's markup.
						JsonGenerator jsonSelection = getClientSideHelper().getBonePropertiesGenerator();

						if (eventID!=-1)
							jsonSelection.setProperty("executionEventID", eventID);
						if (previousEventID!=-1)
							jsonSelection.setProperty("previousEventID", previousEventID);
						
					}
				}
				else
				{
					// Placeholder text shown when the bean reports zero steps.
					divTagContents.append("There aren't steps defined for this Wizard...");
				}
			}
			
			divTag.render(output);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"renderContent");
		}
	}
	
	/**
	 * Renders the bar holding the navigation and execution buttons
	 * @param output MarkupOutput
	 */
	public void renderExecutionBar(MarkupOutput output)
	{
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, 
							    "renderExecutionBar", 
							     output);

		// The bar's open and close tags are written directly around both button groups so that
		// they land inside one div, with the navigation buttons before finish and cancel.
		Tag divBar = this.getTagsFactory().newDivTag();
		divBar.setCssClass(this._cssPrefix + "wizBtnBar");
		
		// Open the containers tag
		divBar.renderOpenTag(output);
		
		// Render navigation buttons
		this.renderNavigationButtons(output);
		
		// Render the execution buttons
		this.renderExecutionButtons(output);

		// Close the containers tag
		divBar.renderCloseTag(output);
		
		if( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "renderExecutionBar");
	}

	/**
	 * Renders content before the Wizard content. Renders nothing by default.
	 * @param output Markup
	 */
	public void renderPreContent(MarkupOutput output)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"renderPreContent",
								output );
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"renderPreContent" );
		}
	}
	
	/**
	 * Renders content after the Wizard content. Renders nothing by default.
	 * @param output Markup
	 */
	public void renderPostContent(MarkupOutput output)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"renderPostContent",
								output );
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"renderPostContent" );
		}
	}
	
	/**
	 * Renders the navigation buttons for the Wizard
	 * @param output Markup
	 */
	public void renderNavigationButtons(MarkupOutput output)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"renderNavigationButtons",
								output );
		}
		
		// Add the previous and next buttons for Steps
		if(_wizardBean != null)
		{
			// Get the Previous button
			WizardStepBean previousStep = this._wizardBean.getPreviousStep();
			// The button's name is the previous event's ID as text, and its label is descriptor
			// 1058 with a leading "&lt; ". This and the calls below expect the wizard bean to have
			// a current step.
			InputTag prevButton = HTMLHelper.newInputSubmit(String.valueOf(this.getPreviousEvent().getID()),
							  								"&lt; " + this.getDescriptor(1058), newNamespaceEncoder());
			// When the current step has its own previous event, clicking also adds that ID with
			// value 1 as a hidden input to the form whose id is getID() + "_form"; for example, ID
			// 40 adds "40=1".
			if (_wizardBean.getCurrentStep().getPreviousEventID()!=-1)
				prevButton.setAttribute("onclick", "addURLAsHiddenInputsToForm(getObj('" + this.getID() + "_form'), '" +
												 String.valueOf(_wizardBean.getCurrentStep().getPreviousEventID()) + "=1');");
			
			// The button is rendered even when unavailable and is marked only by the disabled CSS
			// class, which is set when there is no previous step or displayPrevious is false.
			if(previousStep == null || !((Boolean)this.displayPrevious.getValue()).booleanValue())
			{
				prevButton.setCssClass(_cssPrefix + "disabled");
			}
				
			prevButton.render(output);
			
			// Get the Next button
			WizardStepBean nextStep = this._wizardBean.getNextStep();
			Tag nextButton = HTMLHelper.newInputSubmit(String.valueOf(this.getNextEvent().getID()),
									 				   this.getDescriptor(1059) + " &gt; ", newNamespaceEncoder());
			// Mirrors the previous button but attaches the step's execution event ID, the same ID
			// the finish button uses.
			if (_wizardBean.getCurrentStep().getExecutionEventID()!=-1)
				nextButton.setAttribute("onclick", "addURLAsHiddenInputsToForm(getObj('" + this.getID() + "_form'), '" +
												 String.valueOf(_wizardBean.getCurrentStep().getExecutionEventID()) + "=1');");
			// Same rule as for previous: no next step, or displayNext false, gives only the
			// disabled class.
			if(nextStep == null || !((Boolean)this.displayNext.getValue()).booleanValue())
			{
				nextButton.setCssClass(_cssPrefix + "disabled");
			}
			
			nextButton.render(output);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"renderNavigationButtons" );
		}
	}
	
	/**
	 * Renders the finish and cancel buttons
	 * @param output Markup
	 */
	public void renderExecutionButtons(MarkupOutput output)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"renderExecutionButtons",
								output );
		}
		
		// Finish button
		Tag finishButton = HTMLHelper.newInputSubmit(String.valueOf(this.getFinishWizardEvent().getID()),
				this.getDescriptor(1302), newNamespaceEncoder());
		// The finish button has no disabled state here; like next, it adds the step's execution
		// event ID on click when one exists.
		if (_wizardBean.getCurrentStep().getExecutionEventID()!=-1)
			finishButton.setAttribute("onclick", "addURLAsHiddenInputsToForm(getObj('" + this.getID() + "_form'), '" +
											 String.valueOf(_wizardBean.getCurrentStep().getExecutionEventID()) + "=1');");
		finishButton.render(output);
		
        // Cancel button
		if (cancelJS!=null && ((String)cancelJS.getValue()).length()>0)
		{
			// A non-empty script in the inherited cancelJS parameter produces a plain button with
			// id "cancel" and the inherited cancel label, which runs the script instead of
			// submitting.
			InputTag cancelButton = this.getTagsFactory().newInputButtonTag();
			cancelButton.setId("cancel");
			cancelButton.setAttribute("onclick", (String)cancelJS.getValue());
			cancelButton.setValue((String)this.cancelLabel.getValue());
			cancelButton.render(output);
		}
		else
		{
			// Otherwise cancel is a submit input bound to the wizard's cancel event and labelled
			// from descriptor 221.
			InputTag cancelButton = HTMLHelper.newInputSubmit(String.valueOf(this.getCancelWizardEvent().getID()),
					this.getDescriptor(221), newNamespaceEncoder());
			cancelButton.render(output);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"renderExecutionButtons" );
		}
	}
	
	/**
	 * Render the events linked with the Wizard buttons
	 * @param output Markup
	 */
	public void renderHiddenInputs(MarkupOutput output)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"renderHiddenInputs",
								output );
		}
		
		// Output format 2 is passed on as the mobile flag for every hidden event input below.
		boolean isMobile = this._wizardBean.getOutputFormat() == 2;
		if (getWizardBean()!=null) {
			// The event order lists IDs, each followed by a comma. With cancel 7, finish 9,
			// previous 5 and next 6 it is "7,5,6,"; when the bean has no finish page, the finish
			// ID replaces the cancel ID, giving "9,5,6,".
			String eventsOrder = String.valueOf(getCancelWizardEvent().getID()) + ",";
			if (getWizardBean().getFinishPage()==null) {
				eventsOrder = String.valueOf(getFinishWizardEvent().getID()) + ",";
			}
			eventsOrder += String.valueOf(getPreviousEvent().getID()) + ",";
			eventsOrder += String.valueOf(getNextEvent().getID()) + ",";
			HTMLHelper.newInputHidden(GenericWebEvent.URL_EVENT_ORDER_NAME, eventsOrder, newNamespaceEncoder()).render(output);
		}
		
		// Hidden inputs are generated for all four events whether or not their buttons are
		// enabled, each with a fresh hidden input builder.
		HTMLHelper.generateHiddenInputsForEvent(output, 
				this.newHiddenInputBuilder(), 0, this.getNextEvent(), isMobile);
		HTMLHelper.generateHiddenInputsForEvent(output, 
				this.newHiddenInputBuilder(), 0, this.getPreviousEvent(), isMobile);
		HTMLHelper.generateHiddenInputsForEvent(output, 
				this.newHiddenInputBuilder(), 0, this.getCancelWizardEvent(), isMobile);
		HTMLHelper.generateHiddenInputsForEvent(output, 
				this.newHiddenInputBuilder(), 0, this.getFinishWizardEvent(), isMobile);
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"renderHiddenInputs" );
		}
	}

	/////////////////////////////////////////////////////////////
	// Getters
	/////////////////////////////////////////////////////////////
	public WizardBean getWizardBean() {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"getWizardBean");
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"getWizardBean",
								_wizardBean );
		}
								
		return _wizardBean;
	}
	
	/**
	 * Gets the previous step event
	 * @return WebEvent
	 */
	protected WebEvent getPreviousEvent()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
										"getPreviousEvent" );
		}
	
		// Looked up from the wizard bean under code 53002 on the first call and then cached;
		// _wizardBean must already be set by initializeTransform.
		if(this._previousStepEvent == null)
		{
			this._previousStepEvent = this._wizardBean.getWebEvent(53002);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
										"getPreviousEvent",
										this._previousStepEvent );
		}
									
		return this._previousStepEvent;
	}
	
	/**
	 * Gets the Next step event
	 * @return WebEvent
	 */
	protected WebEvent getNextEvent()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
										"getNextEvent" );
		}
	
		// Same lazy lookup and cache as getPreviousEvent, under code 53001.
		if(this._nextStepEvent == null)
		{
			this._nextStepEvent = this._wizardBean.getWebEvent(53001);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
										"getNextEvent",
										this._nextStepEvent );
		}
		
		return this._nextStepEvent;
	}
	
	/**
	 * Gets the Wizard finish event
	 * @return WebEvent
	 */
	protected WebEvent getFinishWizardEvent()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
										"getFinishWizardEvent" );
		}
	
		// Same lazy lookup and cache as getPreviousEvent, under code 53004.
		if(this._finishWizardEvent == null)
		{
			this._finishWizardEvent = this._wizardBean.getWebEvent(53004);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
										"getFinishWizardEvent",
										this._finishWizardEvent );
		}
									
		return this._finishWizardEvent;
	}
	
	/**
	 * Gets the Wizard cancel event
	 * @return WebEvent
	 */
	protected WebEvent getCancelWizardEvent()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
										"getCancelWizardEvent" );
		}
	
		// Same lazy lookup and cache as getPreviousEvent, under code 53003.
		if(this._cancelWizardEvent == null)
		{
			this._cancelWizardEvent = this._wizardBean.getWebEvent(53003);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
										"getCancelWizardEvent",
										this._cancelWizardEvent );
		}
									
		return this._cancelWizardEvent;
	}
	
	/**
	 * Checks if the specified Wizard region level is displayed in layout
	 * @param level int
	 * @return boolean
	 */
	protected boolean checkLevel(int level)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME,
								"checkLevel",
								String.valueOf(level) );
		}
		
		// A level counts as shown when any of its bits is set in the mask. With _levelFlag 17 (1 |
		// 16), checkLevel(16) gets 16 and returns true, while checkLevel(32) gets 0 and returns
		// false.
		int result = 0;
		
		// If the levelFlag also contains the specified level, return true
		result = (this._levelFlag & level);
		
		// For the positive flag constants the AND cannot be negative, so "greater than zero" means
		// at least one bit in common.
		boolean containsLevel = (result > 0);
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME,
								"checkLevel",
								String.valueOf(containsLevel) );
		}
		
		return containsLevel;
	}
	
}
