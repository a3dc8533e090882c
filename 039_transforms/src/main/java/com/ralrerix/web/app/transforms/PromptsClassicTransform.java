/*
 * Renders the prompt page for a prompts bean as HTML: an optional index of prompt titles, the
 * prompt questions (each drawn by a per-prompt transform taken from the style catalog), a summary
 * view, navigation and execute/save/cancel buttons, all inside a form whose hidden inputs carry
 * the answer event. initializeTransform must run first, because it copies formal parameter values,
 * user preferences and request state into the private fields that every later render method reads.
 * transformForRequestSuccessful drives the normal path: script header, form start, custom layout
 * or built-in container, form end, script footer. A bit mask read through checkLevel switches page
 * regions on and off. Index paging state (first, last, previous and next prompts and blocks) is
 * filled as a side effect of building the index list, and the fetch and navigation buttons read it
 * afterwards.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.HtmlSanitizer;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PromptDefinitionAppBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.WebTransformException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Transform used to display prompt questions on right hand <code>Frame</code> or
 * wherever prompts are to appear.
 */
public class PromptsClassicTransform extends AbstractAppTransform implements LayoutTransform
{
	/**
	 * formal parameters of generic Xsl file 
	 */
	public FormalParameter multiplePromptCssFile;
	
	/**
	 * Boolean parameter read with isTrue in renderFormStart; when it is false no opening form tag
	 * is generated there.
	 */
	public FormalParameter renderForm;
	
	/**
	 * Source class name passed to every entering, exiting and logp call in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptsClassicTransform";

	/**
	 * The bean object that holds all the prompts.
	 */
	protected PromptsBean _pb;

	/**
	 * Full path built in initializeImages from the images folder and the upperCornerImage
	 * parameter; renderImage compares file names against this exact string to give the corner an
	 * 11 by 11 size.
	 */
	protected String _upperCornerImage;

	protected String _lowerCornerImage;

	/**
	 * Resource folder for images, read in initializeImages; the corner and transparent-pixel paths
	 * are plain concatenations onto it.
	 */
	protected String _imagesFolder;

	/**
	 * Number of open prompts, counted once in initializeTransform; values above 1 switch on the
	 * index, the prompt numbers, the multi-prompt stylesheet and the back-to-top links.
	 */
	protected int _totalPrompts;

	/**
	 * 1-based display number of the next index entry: renderPromptsIndex seeds it with
	 * getBlockInit() + 1 and renderPromptIndex adds one for each entry it writes.
	 */
	private int _index = 0;

	/**
	 * Name of the prompt display property that getStyleName reads to choose the style for a prompt
	 * question.
	 */
	protected static final String STYLE_NAME_PROPERTY = "PSXSL";
	/**
	 * A style value equal to this name is treated like an empty one, so getStyleName falls back to
	 * the prompt-type default from getDefaultStyleName.
	 */
	protected static final String DEFAULT_STYLE = "DefaultPSXSL";
	
	/**
	 * Filled lazily by getAnswerEvent; while the bean returns null the lookup is repeated on every
	 * call.
	 */
	private WebEvent _answerEvent;
	
	/**
	 * Filled lazily by getCancelEvent; the choice depends on _isReprompt at the time of the first
	 * successful lookup.
	 */
	private WebEvent _cancelEvent;

	/**
	 * Filled lazily by getSaveEvent, which also sets its fixed argument values once when caching
	 * it.
	 */
	private WebEvent _saveEvent = null;

	/**
	 * String value used as the name and id of the form generated in renderFormStart.
	 */
	public FormalParameter formID;

	@Deprecated
	public FormalParameter upperCornerImage;

	@Deprecated
	public FormalParameter lowerCornerImage;

	@Deprecated
	public FormalParameter indexListPostfixImage;

	@Deprecated
	public FormalParameter indexContentPostfixImage;

	@Deprecated
	public FormalParameter previousIncFecthImage;

	@Deprecated
	public FormalParameter nextIncFecthImage;

	@Deprecated
	public FormalParameter firstIncFecthImage;

	@Deprecated
	public FormalParameter lastIncFecthImage;

	@Deprecated
	public FormalParameter summaryImage;

	/**
	 * Integer parameter compared against MODE_ALL and MODE_ONE_BY_ONE; initializeTransform casts
	 * it to Integer, so the registered default must stay an Integer.
	 */
	public FormalParameter displayMode;

	/**
	 * Copy of displayMode. Values other than the two constants count as one-by-one in
	 * isOneByOneDisplayMode but not in displayPromptOneByOne, which needs exactly MODE_ONE_BY_ONE.
	 */
	private int _displayMode;
	
	/**
	 * All open prompts on one page: index links jump to in-page anchors, and the footer script
	 * sets the anchor to scroll to.
	 */
	public static final int MODE_ALL = 1;
	/**
	 * One prompt per page: the index is paged in blocks of _blockCount and previous/next buttons
	 * move between prompts by submitting navigation arguments.
	 */
	public static final int MODE_ONE_BY_ONE = 2;
	
	/**
	 * Integer bit mask of page regions tested by checkLevel. The default 3327 is 2048 + 1024 +
	 * 255, so bits 1, 2, 4, 8, 16, 32, 64, 128, 1024 and 2048 are set and bits 256 and 512 are
	 * clear; with it, checkLevel(256) and checkLevel(512) are false.
	 */
	public FormalParameter levelFlag;

	/**
	 * Copy of levelFlag tested by checkLevel; it is zero until initializeTransform assigns it, so
	 * any checkLevel call before then returns false.
	 */
	private int _levelFlag;

	/**
	 * Registered under the name promptQuestionlevelFlag; its value is handed unchanged to each
	 * prompt question transform by initializePromptQuestionProperties.
	 */
	public FormalParameter promptQuestionLevelFlag;

	private int _promptQuestionLevelFlag;
	
	public FormalParameter showRequired;

	/**
	 * Controls the required marker in index entries and is passed on to each question transform.
	 */
	private boolean _showRequired;

	@Deprecated
	public FormalParameter showRequiredFirst;
	/**
	 * Set from the promptsRequiredFirst preference rather than the showRequiredFirst parameter.
	 * When true, lists put required prompts first and displayed numbers come from list order
	 * instead of prompt position.
	 */
	private boolean _showRequiredFirst;

	@Deprecated
	public FormalParameter showMatchCase;

	/**
	 * Set from the promptsMatchCaseSensitivity preference and passed to each question transform as
	 * its match-case setting.
	 */
	private boolean _showMatchCase;

	/**
	 * Block size for the paged index. It must be positive: getBlockInit and getBlockEnd step by
	 * it, and setIncrementalFetchPrompts takes index modulo it.
	 */
	public FormalParameter blockCount;

	private int _blockCount;

	/**
	 * True when the request carries summary.x. It swaps the question area for the summary list and
	 * disables index paging, the top execute bar rule and previous/next buttons.
	 */
	private boolean _showPromptSummary;

	/**
	 * Integer handed to question transforms through setAttrElemBlockCount; default 30.
	 */
	public FormalParameter incrementalAttrElemBlockCount;

	private int _incrementalAttrElemBlockCount;

	/**
	 * Integer handed to question transforms through setObjectsBlockCount; default 30.
	 */
	public FormalParameter incrementalObjectsBlockCount;

	private int _incrementalObjectsBlockCount;
	
	/**
	 * Set by isReprompted in initializeTransform; it selects the reprompt or first-time cancel
	 * event and the cancel button label.
	 */
	private boolean _isReprompt;

	@Deprecated
	public FormalParameter exportReportLabel;

	@Deprecated
	public FormalParameter exportDocumentLabel;

	/**
	 * Descriptor key for the execute button; when empty, getExecuteButtonLabel picks a key from
	 * the parent bean type.
	 */
	public FormalParameter executeButtonLabel;
	
	// Name of the image for a transparent pixel.
	protected String _1ptransImage;

	// Indicates if the transform is rendering DHTML or XHTML output.
	protected boolean isDhtmlMode;

	/**
	 * Integer mode: 1 always shows the top execute bar; any other value shows it only through the
	 * level-bit tests in isTopExecuteButtonViewable.
	 */
	protected FormalParameter showExecuteAtTop;

	/**
	 * Integer mode read by isBottomExecuteButtonViewable: 1 always, 3 when level bit 128 or 1 is
	 * set, any other value never.
	 */
	protected FormalParameter showExecuteAtBottom;

	/**
	 * Navigation targets filled by setIncrementalFetchPrompts while getPromptsListForIndexSection
	 * walks the list; they are null until that walk has run, and are not reset between walks.
	 */
	protected PromptObject _firstPrompt = null;

	protected PromptObject _lastPrompt = null;

	/**
	 * First prompt of the block after the current one, target of the next-block fetch button.
	 */
	protected PromptObject _nextBlockPrompt = null;

	protected PromptObject _previousBlockPrompt = null;

	/**
	 * Prompt after the current one in display order, target of the Next button.
	 */
	protected PromptObject _nextPrompt = null;

	protected PromptObject _previousPrompt = null;

	/**
	 * Cached by getPromptsAppContext once the bean context turns out to be an AppContext.
	 */
	private AppContext _promptsAppContext = null;

	/**
	 * Index entries of the current block; the fetch renderers rebuild it when null so the
	 * navigation fields are filled before they read them.
	 */
	private ArrayList _list = null;

	/**
	 * Side channel into generateAnchor: callers fill it, call generateAnchor, then set it back to
	 * null so later anchors do not pick up stale attributes.
	 */
	private HashList _anchorAttributeInformation = null;

	/**
	 * Name of the hidden input written by renderFormEnd; promptsLoadedFirstTime treats its
	 * presence in the request as a resubmitted prompt page.
	 */
	protected static final String PROMPT_LOADED_ARG = "promptLoaded";

	/**
	 * Set from the cartItemKeptInCartAvailable preference and passed to each question transform.
	 */
	private boolean _itemKeptInCartAvailable;
	
	/**
	 * Boolean parameter that renderCancelButton tests together with the presence of a cancel
	 * event.
	 */
	public FormalParameter canCancelPrompt;
	
	// Constructor
	public PromptsClassicTransform()
	{
		// Registers each formal parameter with a default. In every call here the second argument
		// pairs with the default's type: 1 with a String, 2 with an Integer, 4 with a Boolean.
		// initializeTransform casts Integer and Boolean values back, so a default of another type
		// would fail there.
		multiplePromptCssFile = addFormalParameter("multiplePromptCssFile", 1, "", "Specifies the css file to use if it's multiple prompt information that requires to be rendered.");

		// Deprecated, yet initializeImages still builds _upperCornerImage and _lowerCornerImage
		// from these two values.
		upperCornerImage = addFormalParameter("upperCornerImage", 1, "loginUpperLeftCorner.gif",
				"The image for the upper corner of the frame for multi-prompted reports.");
		lowerCornerImage = addFormalParameter("lowerCornerImage", 1, "loginLowerLeftCorner.gif",
				"The image for the lower corner of the frame for multi-prompted reports.");
		indexListPostfixImage = addFormalParameter("indexListPostfixImage", 1, ".gif",
				"The name of each image on the Prompt's index must be its position and this postfix, i.e. 1 + \"_white.gif\"");
		indexContentPostfixImage = addFormalParameter("indexContentPostfixImage", 1, "_olive.gif",
				"The name of each image on the Prompt's content must be its position and this postfix, i.e. 1 + \"_white.gif\"");
		summaryImage = addFormalParameter("summaryImage", 1, "PromptSummary.gif",
				"The name of the image for displaying the summary item.");
		previousIncFecthImage = addFormalParameter("previousIncFecthImage", 1, "arrow_left_inc_fetch_v.gif",
				"The name of the image for the previous block in incremental fetching");
		nextIncFecthImage = addFormalParameter("nextIncFecthImage", 1, "arrow_right_inc_fetch_v.gif",
				"The name of the image for the next block in incremental fetching");
		firstIncFecthImage = addFormalParameter("firstIncFecthImage", 1, "arrow_first_inc_fetch_v.gif",
				"The name of the image for the first block in incremental fetching");
		lastIncFecthImage = addFormalParameter("lastIncFecthImage", 1, "arrow_end_inc_fetch_v.gif",
				"The name of the image for the last block in incremental fetching");

		formID = addFormalParameter("formID", 1, "PromptForm",
				"Specifies the name and Id of the HTML form tag in prompts page. This value is referenced in the Javascript files");

		// MODE_ALL is boxed to an Integer here, matching the Integer cast in initializeTransform.
		displayMode = addFormalParameter("displayMode", 2, MODE_ALL,
				"Specifies how multiple prompts will be displayed in report layout.");

		blockCount = addFormalParameter("blockCount", 2, new Integer(5),
				"Specifies the maximum number of prompts to be rendered in the prompt list for summary window, when multiple prompts are shown as each on a separate page mode.");

		showRequiredFirst = addFormalParameter("showRequiredFirst", 4, Boolean.FALSE,
				"Specifies whether prompts defined as required will be rendered first or not.");

		showMatchCase = addFormalParameter("showMatchCase", 4, Boolean.FALSE,
				"Specifies whether a match case checkbox is displayed at the end of a given search form within prompt question.");

		incrementalAttrElemBlockCount = addFormalParameter("incrementalAttrElemBlockCount", 2, new Integer(30),
				"Specifies the maximum number of attribute elements to be displayed in available list when incremental fetch is available.");
		incrementalObjectsBlockCount = addFormalParameter("incrementalObjectsBlockCount", 2, new Integer(30),
				"Specifies the maximum number of objects (attributes, attribute forms and metrics) to be displayed in available list when incremental fetch is available.");

		// With this default mask all region bits up to 128 are set, so index, summary link,
		// questions, numbers, error message and both execute-related bits are on unless configured
		// otherwise.
		levelFlag = addFormalParameter("promptLevelFlag", 2, new Integer(3327),
				"Specifies what prompt region is displayed in report layout.");

		promptQuestionLevelFlag = addFormalParameter("promptQuestionlevelFlag", 2, new Integer(4095),
				"Specifies what sections are displayed in prompt question layout.");

		showRequired = addFormalParameter("showRequired", 4, Boolean.TRUE,
				"Specifies whether or not to show required message in prompt question title.");

		// With the default mask, setting 2 gives false in isTopExecuteButtonViewable: the 'always'
		// test needs bits 1 and 128 clear, and both are set.
		showExecuteAtTop = addFormalParameter("showExecuteAtTop", 2, new Integer(2),
				"Specifies whether or not to show an 'Execute' button at the top of the list of Prompts.");

		// With the default mask, setting 3 gives true in isBottomExecuteButtonViewable, since bit
		// 128 is set.
		showExecuteAtBottom = addFormalParameter("showExecuteAtBottom", 2, new Integer(3),
				"Specifies whether or not to show an 'Execute' button at the bottom of the list of Prompts.");

		exportReportLabel = addFormalParameter("exportReportLabel", 2, new Integer(539),
				"Specifies the ID of the descriptor to use on the button for continue with report processing.");

		exportDocumentLabel = addFormalParameter("exportDocumentLabel", 2, new Integer(925),
				"Specifies the ID of the descriptor to use on the button for continue with document processing.");

		executeButtonLabel = addFormalParameter("executeButtonLabel", 1, "",
				"Specifies the ID of the descriptor in the Resource bundle to use on the execute button prompts. If empty, the Transform will automatically choose the descriptor ID.");

		renderForm = addFormalParameter("renderForm", 4, Boolean.TRUE,
				"Indicates whether the transform will render its own form.");
		
		canCancelPrompt = addFormalParameter("canCancelPrompt", 4, Boolean.TRUE,
				"Indicates whether the cancel prompt button is displayed.");

		// Annotations mark each parameter as usable, deprecated or ignored for whoever lists this
		// transform's parameters.
		setAnnotation(multiplePromptCssFile, FormalParameterAnnotation.USABLE);

		// Deprecated FPs
		this.setDeprecated(upperCornerImage, "FP not being used anymore.");
		this.setDeprecated(lowerCornerImage, "FP not being used anymore.");
		this.setDeprecated(indexListPostfixImage, "FP not being used anymore.");
		this.setDeprecated(indexContentPostfixImage, "FP not being used anymore.");
		this.setDeprecated(summaryImage, "FP not being used anymore.");
		this.setDeprecated(previousIncFecthImage, "FP not being used anymore.");
		this.setDeprecated(nextIncFecthImage, "FP not being used anymore.");
		this.setDeprecated(firstIncFecthImage, "FP not being used anymore.");
		this.setDeprecated(lastIncFecthImage, "FP not being used anymore.");
		this.setDeprecated(exportReportLabel, "FP not being used anymore. In its place, you might use executeButtonLabel.");
		this.setDeprecated(exportDocumentLabel, "FP not being used anymore. In its place, you might use executeButtonLabel.");
		
		setAnnotation(formID, FormalParameterAnnotation.USABLE);
		setAnnotation(displayMode, FormalParameterAnnotation.USABLE);
		setAnnotation(blockCount, FormalParameterAnnotation.USABLE);
		setAnnotation(showRequiredFirst, FormalParameterAnnotation.DEPRECATED);
		setAnnotation(showMatchCase, FormalParameterAnnotation.DEPRECATED);
		setAnnotation(incrementalAttrElemBlockCount, FormalParameterAnnotation.USABLE);
		setAnnotation(incrementalObjectsBlockCount, FormalParameterAnnotation.USABLE);
		setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
		setAnnotation(promptQuestionLevelFlag, FormalParameterAnnotation.USABLE);
		setAnnotation(showRequired, FormalParameterAnnotation.USABLE);
		setAnnotation(showExecuteAtTop, FormalParameterAnnotation.USABLE);
		setAnnotation(showExecuteAtBottom, FormalParameterAnnotation.USABLE);
		setAnnotation(executeButtonLabel, FormalParameterAnnotation.USABLE);
		setAnnotation(renderForm, FormalParameterAnnotation.USABLE);
		setAnnotation(canCancelPrompt, FormalParameterAnnotation.USABLE);
		// cssFile is inherited from the parent class and is marked IGNORED for this transform.
		setAnnotation(cssFile, FormalParameterAnnotation.IGNORED);
	}

	/** {@inheritDoc} */
	public String getDescription()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		// RETURN SHORT DESCRIPTION
		String value = "This is the Transform that renders Prompts in the Application.";
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getDescription", value);
		}
		return value;
	}

	/**
	 * Gets the prompts bean associated with this transform.
	 */
	protected PromptsBean getPromptsBean()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getPromptsBean");
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getPromptsBean", this._pb);
		}
		// Returns the bean stored in initializeTransform; it is null before that call.
		return _pb;
	}
	
	public void renderMultiplePromptCssLink(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderMultiplePromptCssLink", output);
		}
		
		// Only with more than one open prompt; a null or empty multiplePromptCssFile writes
		// nothing.
		if(isMultiplePrompt())//Render the css information for multiple prompt.
		{
			String multiplePromptCssFilePath = getStringValue(this.multiplePromptCssFile);
			if(multiplePromptCssFilePath != null && multiplePromptCssFilePath.length() > 0)
			{
				String stylesFolder = getResourcesFolder("Style");//Okay if it's null.
				
				//If the setup css file needs to be pre-pended with /Style folder.
				if (stylesFolder != null)
				{
					// Example: folder "style/" and value "prompts.css" give "style/prompts.css";
					// the folder is joined as-is, so it has to end with its own separator.
					multiplePromptCssFilePath = stylesFolder + multiplePromptCssFilePath;
				}
				
				//adds the css file into the markupOutput.
				com.ralrerix.web.app.utils.HTMLHelper.appendStyleLinkTag(output, getAppContext(), multiplePromptCssFilePath);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderMultiplePromptCssLink");
		}
	}

	/**
	 * We need to know if the prompt information is being used in the
	 * PromptDefinitionAppBean.  If it is being used we don't need to render
	 * the content generically.
	 * @return boolean Whether this object has a PromptDefinitionAppBean parent.
	 */
	protected boolean isForDefinition()
	{
		// True only when the bean's parent is a PromptDefinitionAppBean; such beans skip the
		// iframe branch in transformForRequestSuccessful and get a submitting onSubmit handler in
		// renderFormStart.
		if ( (_bean != null) && 
				(_bean.getParent() != null) &&
				(_bean.getParent() instanceof PromptDefinitionAppBean) )
		{
			return true;
		}
		return false;
	}


	/** {@inheritDoc} */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
		}
		// An iframe request outside a prompt definition writes only the metric-added redirect
		// script, and nothing at all for a tree request; every other request renders the full
		// form.
		if ((isIFrameRequest())&&(!isForDefinition()))
		{
			if (!isTreeRequest())
			{
				processPromptedMetricAdded(output);						
			}					
		}
		else
		{
			// Without an answer event the form has no target event, so a plain message replaces
			// the whole page and the method returns before any form markup.
			if (getAnswerEvent() == null)
			{
				//the dev bean has no answerEvent.
				// Render an error message.
				output
						.append("The Web application doesn't support answering prompts.\n<BR>Please contact your administrator");
				if (Log.logger.isLoggable(Level.FINE)){
					Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
				}
				return;
			}

			// Generic error handling.
			if (checkLevel(32))
			{
				// Level bit 32 gates this; renderGenericErrorMessage itself writes nothing when
				// the bean has no error info.
				renderGenericErrorMessage(output);
			}

			// Order matters: the header defines script variables and descriptor texts,
			// renderFormStart opens the form, the content goes between, renderFormEnd writes the
			// hidden event inputs before closing the form, and the footer script then refers to
			// anchors written in the content.
			renderJavaScriptHeader(output);
			renderFormStart(output);

			// Renders the main container when no custom layout was rendered
            boolean isCustomLayout = renderLayout(output);
			if(!isCustomLayout)
			{
				renderPromptsNonLayoutContainer(output);
			}
			
			renderFormEnd(output);
			renderJavaScriptFooter(output);
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	public void renderPromptsNonLayoutContainer(MarkupOutput output) throws IllegalArgumentException, UnmodifiableException {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptsNonLayoutContainer", output);
		}
		
		// Builds a tag tree under one top-level div and writes it to output only at the end, so
		// every child must be attached before the final render call.
		Tag topLevelDiv = getTagsFactory().newDivTag();
		topLevelDiv.setCssClass(_cssPrefix + "mstrPrompts");
		
		//add the css information for the multiple prompts.
		MarkupOutput appRawHeader = topLevelDiv.getContent();
		// The multi-prompt stylesheet link is written into the top div's content rather than a
		// page head.
		renderMultiplePromptCssLink(appRawHeader);
		
		// Index column only with several prompts and level bit 2; the summary link section sits
		// above the titles when level bit 4 is also set.
		if (isMultiplePrompt())
		{
			if(isPromptIndexAvailable())
			{
				Tag divTag = topLevelDiv.addChild("div");
				divTag.setId("mstrPromptsIndex");
				divTag.setCssClass(_cssPrefix + "mstrPromptsIndex");

				MarkupOutput promptsIndexMarkupOutput = divTag.getContent();

				if(showPromptSummary())
				{
					Tag summarySectionDivTag = getTagsFactory().newDivTag(); 
					summarySectionDivTag.setCssClass(_cssPrefix + "mstrPromptsItemSummary");

					MarkupOutput summarySectionMarkupOutput = summarySectionDivTag.getContent();

					renderPromptSummaryIndexSection(summarySectionMarkupOutput);
					summarySectionDivTag.render(promptsIndexMarkupOutput);
				}

				renderPromptsIndex(promptsIndexMarkupOutput);	
			}
		}

		// Top bar per isTopExecuteButtonViewable, which is never true in summary view unless the
		// 'always' branch holds.
		if(isTopExecuteButtonViewable())
		{
			Tag topButtonBarDivTag = topLevelDiv.addChild("div"); 
			topButtonBarDivTag.setId("mstrPromptsButtonBarTop");
			topButtonBarDivTag.setCssClass(_cssPrefix + "buttonBar");						
			renderExecuteBar(topButtonBarDivTag.getContent());	
		}

		// Summary view: the body holds the summary list and a bottom bar is always added, without
		// the isBottomExecuteButtonViewable test used for the question view.
		if (isPromptSummaryViewable() && checkLevel(4))
		{
			Tag divTag = topLevelDiv.addChild("div"); 		
			divTag.setId("mstrPromptsBody");
			divTag.setCssClass(_cssPrefix + "body");

			MarkupOutput bodyMarkupOutput = divTag.getContent();
			renderPromptsSummary(bodyMarkupOutput);

			Tag bottomButtonBarDivTag = topLevelDiv.addChild("div"); 
			bottomButtonBarDivTag.setId("mstrPromptsButtonBarBottom");
			bottomButtonBarDivTag.setCssClass(_cssPrefix + "buttonBar");						
			renderExecuteBar(bottomButtonBarDivTag.getContent());
		}
		else
		{
			// Question view: a "top" anchor, the questions when level bit 8 is set, a spacer div,
			// and an optional bottom bar outside the body div.
			Tag divTag = topLevelDiv.addChild("div"); 		
			divTag.setId("mstrPromptsBody");
			divTag.setCssClass(_cssPrefix + "body");

			MarkupOutput bodyMarkupOutput = divTag.getContent();

			// The name attribute reaches generateAnchor through the field and is cleared right
			// after, so later anchors start without it.
			_anchorAttributeInformation = new HashList();
			_anchorAttributeInformation.add("name", "top");

			AnchorTag topAnchor = generateAnchor(null);

			topAnchor.setIsClosedRequired(true);
			_anchorAttributeInformation = null;			
			divTag.addChild(topAnchor);

			if(isPromptQuestionsAvailable())
			{
				renderPromptsContent(bodyMarkupOutput);
			}

			Tag	spacerDivTag = getTagsFactory().newDivTag();
			spacerDivTag.setCssClass(_cssPrefix + "mstrSpacer");
			divTag.addChild(spacerDivTag);
			
			// The bottom bar needs both the showExecuteAtBottom rule and
			// isExecuteSectionAvailable, which requires level bit 8 plus one of bits 1, 64 or 128.
			if(isBottomExecuteButtonViewable() && isExecuteSectionAvailable())
			{
				Tag divTag2 = topLevelDiv.addChild("div"); 		
				divTag2.setId("mstrPromptsButtonBarBottom");
				divTag2.setCssClass(_cssPrefix + "buttonBar");	
				renderExecuteBar(divTag2.getContent());
			}
		}
		
		// Only here does any of the tree reach output, so nothing from this method appears if an
		// exception is thrown earlier.
		topLevelDiv.render(output);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptsNonLayoutContainer");
		}
	}
	
	/**
	 * Get the number of prompts that are open.
	 */
	protected int getTotalOpenPrompts()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getTotalOpenPrompts");
		}
		int total = 0;
		try
		{
			// Uses the same filter value 2 that getPromptsList passes to getPromptObjects; a bean
			// error logs a warning and leaves 0, which hides every multi-prompt part of the page.
			total = this.getPromptsBean().getCount(2);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"getTotalOpenPrompts", e.getMessage(), e);
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getTotalOpenPrompts", String.valueOf(total));
		}
		return total;
	}

	/**
	 * Processes the PromptedMetricAdded event by added metrics to a report. 
	 * @param markupOutput MarkupOutput interface for the page request.
	 */
	protected void processPromptedMetricAdded(MarkupOutput markupOutput) throws IllegalStateException, IllegalArgumentException
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "processPromptedMetricAdded", markupOutput);
		}
		PromptsBean promptsBean = getPromptsBean();
		if (promptsBean != null)
		{
			// Same event id as getAnswerEvent; when the bean has no such event nothing is written.
			WebEvent webEvent = promptsBean.getWebEvent(8008);
			if (webEvent != null)
			{
				markupOutput.append("<span>&nbsp;</span>");
				markupOutput.append("<SCRIPT>");
				markupOutput.append("var isIframe = true;");
				// The script navigates the parent window when the parent's frameManager is this
				// window, otherwise the page's own window.
				markupOutput.append("var relevantWindow = (window.parent != null && window.parent.frameManager == window) ? window.parent : window;");
				markupOutput.append("relevantWindow.location=\"");
				ParameterBuilder uriBuilder = newURIBuilder();
				// The event's information is encoded into the URI so the navigated page submits
				// the prompt event.
				uriBuilder.addEventInfo(webEvent, 880, 0);
				
				// adds the dataset is added information.
				if(isAddDatasetInRequest())
				{
					// Adds the dataset flag only when isAddDatasetInRequest finds the RWBean
					// parent's argument set to "true" in this request.
					uriBuilder.addParameter(getIsDatasetAddedArgumentName(), "true");
				}
				markupOutput.append(uriBuilder.toString());
				markupOutput.append("\";</SCRIPT>");
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "processPromptedMetricAdded");
		}
	}

	/**
	 * Render the Generic error message returned by PromptBean.getErrorInfo().
	 */
	public void renderGenericErrorMessage(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderGenericErrorMessage", output);
		}
		// Writes nothing when the bean has no error info; otherwise the error info's message is
		// passed to displayError.
		if (getPromptsBean().getErrorInfo() != null)
		{
			displayError(output, CLASS_NAME, "transformForReqestSuccesfull", null, getDescriptor(810),
					getPromptsBean().getErrorInfo().getErrorMessage());
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderGenericErrorMessage");
		}
	}

	/**
	 * Tests if the execute button should be viewable.
	 */
	public boolean isBottomExecuteButtonViewable()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isBottomExecuteButtonViewable");
		}
		boolean enableBottomExecute = false;		
		
		// Cast requires an Integer value. Trace: 1 gives true; 3 gives true when level bit 128 or
		// bit 1 is set; 2 or any other value gives false.
		int bottomSetting = ((Integer) showExecuteAtBottom.getValue()).intValue();
		if (bottomSetting == 1 || bottomSetting == 3)
		{
			// s=1 always show
			// s=3 show only when the matching level flags are set
			enableBottomExecute = (bottomSetting == 1) ? true : checkLevel(128) || checkLevel(1);
		}
					
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isBottomExecuteButtonViewable", String.valueOf(enableBottomExecute));
		}
		return enableBottomExecute;
	}

	/**
	 * Tests if the execute button should be viewable.
	 */
	public boolean isTopExecuteButtonViewable()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isTopExecuteButtonViewable");
		}
		boolean enableTopExecute = false;
		
		boolean setting = false, always = false;	
		int topSetting = ((Integer) showExecuteAtTop.getValue()).intValue();

		if (topSetting == 1 || topSetting == 3)
		{
			// setting: true for 1; for 3, true when bit 64 or bit 1 is set; false for every other
			// value.
			setting = (topSetting == 1) ? true : checkLevel(64) || checkLevel(1);
		}
		
		// always: true for 1, and for every other value when bit 64 is set while bits 1 and 128
		// are clear, so even setting 2 can show the bar.
		always = (topSetting == 1) ? true : checkLevel(64) && !checkLevel(1)
				&& !checkLevel(128);

		// Example: setting 3, bits 64 and 1 set, three prompts in MODE_ALL, no summary: setting
		// true, always false, result true. The same with a single prompt gives false.
		enableTopExecute = (setting && _totalPrompts > 1 && _displayMode != MODE_ONE_BY_ONE && !_showPromptSummary) || always;
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isTopExecuteButtonViewable", String.valueOf(enableTopExecute));
		}
		return enableTopExecute;
	}

	/**
	 * Tests if the prompt summary section should be shown
	 */
	public boolean showPromptSummary()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "showPromptSummary");
		}
		// Level bit 4 only. It decides whether the summary link appears in the index, while
		// isPromptSummaryViewable reports whether the summary is being shown in this request.
		boolean summaryVisible = checkLevel(4);		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "showPromptSummary", String.valueOf(summaryVisible));
		}
		return summaryVisible;
	}

	/**
	 * Tests if the prompt summary section should be shown
	 */
	public boolean isPromptSummaryViewable()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isPromptSummaryViewable");
		}
		
		// Reflects summary.x in the request as recorded by initializeTransform.
		boolean summaryVisible = this._showPromptSummary;
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isPromptSummaryViewable", String.valueOf(summaryVisible));
		}
		return summaryVisible;
	}

	/**
	 * Tests if the prompts index section should be shown
	 * @deprecated use isPromptIndexAvailable
	 */
	@Deprecated
	public boolean isPromptIndexViewable()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isPromptIndexViewable");
		}
		// Same result as isMultiplePrompt; unlike isPromptIndexAvailable it does not test level
		// bit 2.
		boolean isMultiplePrompt = isMultiplePrompt();
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isPromptIndexViewable", String.valueOf(isMultiplePrompt));
		}
		return isMultiplePrompt;
	}

	public boolean isMultiplePrompt()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isMultiplePrompt");
		}
		// Based on the count of open prompts taken in initializeTransform.
		boolean isMultiplePrompt = (_totalPrompts > 1);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isMultiplePrompt", String.valueOf(isMultiplePrompt));
		}
		return isMultiplePrompt;
	}
	
	/**
	 * Renders the prompts index section
	 */
	public void renderPromptsIndex(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptsIndex", output);
		}
		
		// Rebuilding _list also refills the first, last, previous and next fields that the fetch
		// buttons below and the Previous/Next buttons in the execute bar read.
		_list = getPromptsListForIndexSection();
		
		renderFirstPreviousIncrementalFetch(output);
		
		// Example: block size 5 and current display position 7 give block start 5, so the entries
		// are numbered from 6.
		this._index = getBlockInit() + 1;
		for (int i = 0; i < _list.size(); i++)
		{
			renderPromptIndex(output, (PromptObject) _list.get(i));			
		}

		// Called after the entries so the next/last buttons follow the titles in output order.
		renderNextLastIncrementalFetch(output);

		Tag spacerDivTag = getTagsFactory().newDivTag();
		spacerDivTag.setCssClass(_cssPrefix + "mstrSpacer");
		spacerDivTag.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptsIndex");
		}
	}
	
	/**
	 * Tests if the prompts index section should be shown (custom layout friendly)
	 */
	public boolean isPromptIndexAvailable()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isPromptIndexAvailable");
		}
		// Level bit 2 only; callers add their own multi-prompt test.
		boolean answer = checkLevel(2);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isPromptIndexAvailable", String.valueOf(answer));
		}
		return answer;
	}

	/**
	 * Renders the prompts index for each item
	 */
	public void renderPromptIndex(MarkupOutput output, PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptIndex", new Object[] { output, promptObject });
		}
			
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setCssClass(_cssPrefix + "mstrPromptsItem");
		MarkupOutput markupOutput = divTag.getContent();
		
		WebPrompt prompt = promptObject.getWebPrompt();

		// When generateIndexLink yields null, the title goes straight into the item div instead of
		// an anchor.
		AnchorTag anchorTag = generateIndexLink(promptObject);
		
		if (anchorTag != null)
		{			
			divTag.addChild(anchorTag);
			markupOutput = anchorTag.getContent();
		}

		Tag promptNumberSpanTag = getTagsFactory().newSpanTag();
		promptNumberSpanTag.setCssClass(_cssPrefix + "promptNumber");
	
		// add the prompt position number relative to its display position
		int positionNumber = promptObject.getPromptPosition() + 1; // not starting at 0!
		if (_showRequiredFirst)
		{
			// when reordering is on, we must calculate the correct spot for each prompt
			positionNumber = getPromptDisplayPosition(promptObject);  		
		}							
		
		promptNumberSpanTag.addTextChild(String.valueOf(positionNumber));
		promptNumberSpanTag.addTextChild(".");
		
		// The number is written to the item div's content, not to the anchor's, so only the title
		// sits inside the link.
		promptNumberSpanTag.render(divTag.getContent());
		
		// add the prompt display name		
		Tag promptTitleSpanTag = getTagsFactory().newSpanTag(); 
		promptTitleSpanTag.setCssClass(_cssPrefix + "title");
		// Title text comes from getEncodedTitleOrName, which sanitizes or escapes it and falls
		// back to the display name.
		promptTitleSpanTag.addTextChild(getEncodedTitleOrName(prompt));

		// in 508 mode the required message is added inside the prompt title
		if (is508() && _showRequired && prompt.isRequired())
		{
			// add it to the DOM
			Tag promptRequiredSpanTag = getTagsFactory().newSpanTag();
			promptRequiredSpanTag.addTextChild(getDescriptor(5926));
			promptRequiredSpanTag.setCssClass(_cssPrefix + "promptRequired");
			promptTitleSpanTag.addChild(promptRequiredSpanTag);				
		}
		promptTitleSpanTag.render(markupOutput);
		
		// outside of 508 mode the required message is rendered after the title
		if (_showRequired && prompt.isRequired() && !is508())
		{
			Tag promptRequiredSpanTag = getTagsFactory().newSpanTag();
			promptRequiredSpanTag.setCssClass(_cssPrefix + "promptRequired");
			promptRequiredSpanTag.addTextChild("(");
			promptRequiredSpanTag.addTextChild(getDescriptor(661));
			promptRequiredSpanTag.addTextChild(")");
			promptRequiredSpanTag.render(divTag.getContent());				
		}
		
		divTag.render(output);			
		// Advances once per entry so the next entry gets the following number.
		this._index++;
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptIndex", new Object[] { output, promptObject });
		}
	}

    
	/**
	 * Set the prompt objects for incremental fetch 
	 */
	protected void setIncrementalFetchPrompts(int index, int blockInitIndex, int blockEndIndex, int currentPromptPosition, PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "setIncrementalFetchPrompts", new Object[]{String.valueOf(index), String.valueOf(blockInitIndex), String.valueOf(blockEndIndex), String.valueOf(currentPromptPosition), promptObject});
		}
		
		// index is the 0-based position in the display list; the block bounds and the 1-based
		// current position come from getBlockInit, getBlockEnd and getCurrentIndex.
		if (index == 0)
		{
			_firstPrompt = promptObject;
		}
		if (index == _totalPrompts - 1)
		{
			_lastPrompt = promptObject;
		}
		// currentPromptPosition is 1-based, so the current prompt sits at list index
		// currentPromptPosition - 1. Example: position 7 makes list index 5 the previous prompt
		// and index 7 the next one.
		if (index == (currentPromptPosition - 2))
		{
			_previousPrompt = promptObject;
		}
		if (index == currentPromptPosition)
		{
			_nextPrompt = promptObject;
		}
		// Entries arrive in ascending order, so the last match wins: the start of the block just
		// before the current one. Example: block size 5, block start 10: indices 0 and 5 match and
		// 5 is kept.
		if (index % _blockCount == 0 && index < blockInitIndex)
		{
			_previousBlockPrompt = promptObject;
		}
		
		// blockEnd is exclusive, so this is the first entry of the following block; when blockEnd
		// equals the total no entry matches and the field keeps any earlier value.
		if (index == blockEndIndex)
		{
			_nextBlockPrompt = promptObject;
		}
		
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "setIncrementalFetchPrompts");
		}
	}
	
	@Deprecated
	public void renderPromptsContainer(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptsContainer", output);
		}
		// Table-based variant with the same missing-event check as transformForRequestSuccessful,
		// plus the warning line for level bit 512 and corner images.
		if (getAnswerEvent() == null)
		{
			// the dev bean has no answerEvent.
			// Render an error message.
			output
					.append("The Web application doesn't support answering prompts.\n<BR>Please contact your administrator");
			if (Log.logger.isLoggable(Level.FINE)){
				Log.logger.exiting(CLASS_NAME, "renderPromptsContainer");
			}
			return;
		}

		// Render the generic error message returned by the PromptsBean
		if (checkLevel(32) && getPromptsBean().getErrorInfo() != null)
		{
			renderGenericErrorMessage(output);
		}
		// Render the warning header message
		if (checkLevel(512))
		{
			renderWarningHeaderMessage(output);
		}


	    // Do all of the rendering for a browser.
		_anchorAttributeInformation = new HashList();
		_anchorAttributeInformation.add("name", "top");
		AnchorTag tag = generateAnchor(null);
		tag.setIsClosedRequired(true);
		_anchorAttributeInformation = null;			
		
		// This "top" anchor is written before the form opens, while
		// renderPromptsNonLayoutContainer places it inside the body div.
		tag.render(output);
		renderJavaScriptHeader(output);
		renderFormStart(output);

		{
			// Inline copy of the isTopExecuteButtonViewable rule, except that the 'always' branch
			// is only reached for settings 1 and 3, so setting 2 never shows the bar here.
			int topSetting = ((Integer) showExecuteAtTop.getValue()).intValue();
			if (topSetting == 1 || topSetting == 3)
			{
				boolean setting = false, always = false;
							
				setting = (topSetting == 1) ? true : checkLevel(64) || checkLevel(1);
				always = (topSetting == 1) ? true : checkLevel(64) && !checkLevel(1)
						&& !checkLevel(128);
	
				if ((setting && _totalPrompts > 1 && _displayMode != MODE_ONE_BY_ONE && !_showPromptSummary) || always)
				{
					renderExecuteBar(output);
				}			
			}
		}

		// Two-row layout: corner images top and bottom, index and content cells in between; the
		// index column exists only with more than one prompt.
		output.append("<TABLE WIDTH=100% BORDER=0 CELLSPACING=0 CELLPADDING=0>\n<TR>\n");

		// The upper left corner for a multiprompt.
		if (_totalPrompts > 1)
		{
			output.append("<TD CLASS=prompts-index-top VALIGN=TOP>");
			renderImage(_upperCornerImage, output);
			output.append("</TD>\n");
		}

		output.append("<TD CLASS=prompts-content-top VALIGN=TOP>");
		renderImage(_1ptransImage, output);
		output.append("</TD>\n</TR>\n<TR>\n");

		// The index for a multiple prompted report.
		if (_totalPrompts > 1 && isPromptIndexAvailable())
		{
			// Index cell: optional summary link section above the paged titles.
			output.append("<TD CLASS=prompts-index>\n");

			if(showPromptSummary())
			{
				Tag summarySectionDivTag = getTagsFactory().newDivTag(); 
				summarySectionDivTag.setCssClass(_cssPrefix + "mstrPromptsItemSummary");

				MarkupOutput summarySectionMarkupOutput = summarySectionDivTag.getContent();

				renderPromptSummaryIndexSection(summarySectionMarkupOutput);
				summarySectionDivTag.render(output);
			}

			renderPromptsIndex(output);							
			output.append("</TD>\n");
		}

		// In summary view the content cell shows the summary, but only when the index is
		// available; otherwise the row has no content cell.
		if (_showPromptSummary)
		{
			if(isPromptIndexAvailable()) {
				output.append("<TD CLASS=prompts-summary-content>\n");
				renderPromptsSummary(output);
				output.append("</TD>\n");
			}
		}
		else if (isPromptQuestionsAvailable())
		{
			output.append("<TD CLASS=prompts-content>\n");
			renderPromptsContent(output);

			// Inline copy of isBottomExecuteButtonViewable, preceded by a horizontal rule.
			int bottomSetting = ((Integer) showExecuteAtBottom.getValue()).intValue();
			if (bottomSetting == 1 || bottomSetting == 3)
			{
				// s=1 always show
				// s=3 show only when the matching level flags are set
				boolean setting = (bottomSetting == 1) ? true : checkLevel(128) || checkLevel(1);

				if (setting)
				{
					output.append("<BR>\n<HR WIDTH=100% ALIGN=CENTER>\n<BR>\n");
					renderExecuteBar(output);
				}
			}		
			output.append("</TD>\n");
		}

		output.append("</TR>\n<TR>\n");
		if (_totalPrompts > 1)
		{
			output.append("<TD CLASS=prompts-index-bottom VALIGN=BOTTOM >");
			renderImage(_lowerCornerImage, output);
			output.append("</TD>\n");
		}

		output.append("<TD CLASS=prompts-content-bottom VALIGN=BOTTOM>");
		renderImage(_1ptransImage, output);
		output.append("</TD>\n</TR>\n</TABLE>\n");

		renderFormEnd(output);
		
		renderJavaScriptFooter(output);

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptsContainer");
		}
	}

	/**
	 * Renders the prompts content section
	 */
	public void renderPromptsContent(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptsContent", output);
		}
		// Renders the calendar GUI used by the date textboxes of the prompt transforms.
		if (isDhtmlMode())
        {
            renderCalendar(output);
        }
		

		ArrayList list = null;
		// One-by-one: getPromptsListOneByOne yields a single entry, possibly null, and anchor,
		// number and question share one div. Each render call below writes nothing for a null
		// prompt.
		if (displayPromptOneByOne())
		{
			list = getPromptsListOneByOne();

			Tag divTag = getTagsFactory().newDivTag(); 
			divTag.setCssClass(_cssPrefix + "mstrPrompt");
			
			MarkupOutput markupOutput = divTag.getContent();
			for (int i = 0; i < list.size(); i++)
			{
				PromptObject promptObject = (PromptObject) list.get(i);
				
				this.renderPromptAnchor(markupOutput, promptObject);
				
				// Numbers need level bit 16 here and, inside renderPromptNumber, more than one
				// open prompt.
				if (checkLevel(16))
				{
					renderPromptNumber(markupOutput, promptObject);
				}
				
				renderPrompt(markupOutput, promptObject);
			}
			
			divTag.render(output);
		}
		else //render all the prompts.
		{
			// All prompts: each gets its own div, starting with its anchor, so the index links and
			// currentPin land at that prompt.
			list = getPromptsList();
			int i = 0;
			while (i < list.size())
			{ 
				PromptObject promptObject = (PromptObject) list.get(i);

				
				Tag divTag = getTagsFactory().newDivTag(); 		
				divTag.setCssClass(_cssPrefix + "mstrPrompt");
				
				MarkupOutput markupOutput = divTag.getContent();  
				
				//adds the anchor tag
				this.renderPromptAnchor(markupOutput, promptObject);
				
				// PROMPT NUMBER
				if (checkLevel(16))
				{
					renderPromptNumber(markupOutput, promptObject);
				}
				
				// PROMPT OBJECT
				renderPrompt(markupOutput, promptObject);
					
				divTag.render(output);			
				i++;
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptsContent");
		}
	}

	/**
	 * Tests if the prompt should be rendered in DHTML.
	 */
	public boolean isDhtmlMode()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isDhtmlMode");
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isDhtmlMode", String.valueOf(isDhtmlMode));
		}
		return isDhtmlMode;
	}

	/**
	 * Returns the current prompt position number.
	 */
	protected int getCurrentIndex()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getCurrentIndex");
		}
		int index = 0;

		// Returns the 1-based display position of the current prompt, or 0 when none is found;
		// getPromptDisplayPosition also gives 0 for a prompt missing from the open list.
		PromptObject promptObject = getCurrentPrompt();
		if (promptObject != null)
		{
			index = getPromptDisplayPosition(promptObject);
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getCurrentIndex", String.valueOf(index));
		}
		return index;
	}
	
	/*
	 * Returns the current prompt. When the required prompts are shown first and the
	 * prompts are loaded the first time, this is the first prompt that is not closed.
	 */
	private PromptObject getCurrentPrompt()
	{
		PromptObject currentPrompt = null;
		PromptsBean pb = getPromptsBean();
		// On the first load with required-first ordering the bean's own current prompt is ignored
		// in favour of the first open prompt in display order.
		if (this._showRequiredFirst && promptsLoadedFirstTime())
		{
			Iterator it = getPromptsList().listIterator();
			// Stops at the first prompt that is not closed; if all are closed the last one is
			// returned, and an empty list gives null.
			while (it.hasNext() && (currentPrompt == null || currentPrompt.getWebPrompt().isClosed()))
			{
				currentPrompt = (PromptObject) it.next();
			}
		}
		else
		{			
			try
			{
				// A bean error logs a warning with its error code and leaves null.
				currentPrompt = pb.getPromptObject();
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"getCurrentPrompt", "(" + e.getErrorCode() + ") Error while processing the prompts index: " + e.getMessage());
			}
		}
		return currentPrompt;
	}
	
	private PromptObject getFirstPromptWithError()
	{
		PromptObject promptWithError = null;
		PromptObject promptObject = null;
		// First prompt in display order whose validation info is non-null, or null when none has
		// any.
		List promptList = getPromptsList();
		for (int i = 0; i < promptList.size(); i++)
		{			
			promptObject = (PromptObject) promptList.get(i);
			if (promptObject.getValidationInfo() != null)
			{
				promptWithError = promptObject;
				break;
			}						
		}		
		return promptWithError;		
	}

	/**
	 * Returns the first index for a multiple prompt report.
	 */
	protected int getBlockInit()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getBlockInit");
		}
		int init = 0;
		
		// Paging applies only outside MODE_ALL, with more prompts than a block holds and no
		// summary; otherwise the block starts at 0.
		if (_displayMode != MODE_ALL && _totalPrompts > _blockCount && !_showPromptSummary)
		{
			int i = 0;
			int index = getCurrentIndex();
			// Finds the 0-based start of the block holding display position index. Example with
			// block size 5: index 7 gives 5, index 5 gives 0, index 10 gives 5, index 11 gives 10.
			while ((i + 1) * _blockCount < index)
			{
				i++;
			}
			init = i * _blockCount;
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getBlockInit", String.valueOf(init));
		}
		return init;
	}
	
	/**
	 * Returns the last index for a multiple prompt report.
	 */
	protected int getBlockEnd()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getBlockEnd");
		}
		int end = 0;

		if (_displayMode != MODE_ALL && _totalPrompts > _blockCount && !_showPromptSummary)
		{
			int i = 0;
			int index = getCurrentIndex();
			// Same walk with a pre-increment, giving the exclusive end. Example with block size 5:
			// index 7 gives 10, capped to 8 when there are 8 prompts; index 0 or 5 gives 5.
			while ((++i) * _blockCount < index)
			{
			}		
			end = i * _blockCount;
			if (end > _totalPrompts)
			{
				end = _totalPrompts;
			}
		}
		else
		{
			// Without paging the block spans every open prompt.
			end = this._totalPrompts;
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getBlockEnd", String.valueOf(end));
		}
		return end;
	}
	
	/**
	 * Returns a block of prompts for an incremental fetch
	 */
	public ArrayList getPromptsListForIndexSection()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getPromptsListForIndexSection");
		}
		
		ArrayList list = new ArrayList();
				
		// These helpers may each call getCurrentIndex, which rebuilds the prompt list from the
		// bean, so one call here queries the bean several times.
		int blockInit = getBlockInit();
		int blockEnd = getBlockEnd();
		int currentPromptPosition = getCurrentIndex();
		
		int nIndex = 0;
		Iterator itr = getPromptsList().listIterator();
		
		while (itr.hasNext())
		{
			PromptObject promptObject = (PromptObject) itr.next();
			
			// Keeps entries in the range [blockInit, blockEnd) but visits every prompt, so the
			// navigation fields can point outside the block.
			if (nIndex >= blockInit && nIndex < blockEnd)
			{
				list.add(promptObject);
			}
			
			setIncrementalFetchPrompts(nIndex, blockInit, blockEnd, currentPromptPosition, promptObject);
			
			nIndex++;
		}

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getPromptsListForIndexSection");
		}
		return list;
	}
	
	/** 
	 * Retrieve the list of open PromptObjects.
	 * if <code>_showRequiredFirst</code> is true the required prompts come first. 
	 */
	public ArrayList getPromptsList()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getPromptsList");
		}
		
		ArrayList list = new ArrayList();
		try
		{
			// Builds a new list from the bean on each call; on a bean error the entries added so
			// far are returned and a warning is logged.
			if (!_showRequiredFirst)
			{
				Iterator it = this.getPromptsBean().getPromptObjects(2);
	
				while (it.hasNext())
				{
					PromptObject promptObject = (PromptObject) it.next();
					list.add(promptObject);
				}
			}
			else
			{
				// add the required prompts first.
				Iterator itr =  getPromptsBean().getPromptObjects(10);		
				while (itr.hasNext())
				{
					PromptObject promptObject = (PromptObject) itr.next();
					list.add(promptObject);
				}
				// now add the remaining prompts.
				itr =  getPromptsBean().getPromptObjects(18);		
				while (itr.hasNext())
				{
					PromptObject promptObject = (PromptObject) itr.next();
					list.add(promptObject);
				}
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"getPromptsList", e.getMessage(), e);
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getPromptsList");
		}
		return list;
	}

	/**
	 * Renders the prompt number
	 */
	public void renderPromptNumber(MarkupOutput output, PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptNumber", new Object[] {output, promptObject } );
		}
		// Nothing is written for a null prompt or when there is only one open prompt.
		if (promptObject != null && _totalPrompts > 1)
		{

			Tag divTag = getTagsFactory().newDivTag();
			divTag.setCssClass(_cssPrefix + "promptNumber");
			
			// add the prompt position number relative to its display position
			int promptNumber = promptObject.getPromptPosition() + 1; // not starting at 0!
			if (_showRequiredFirst)
			{
				// when reordering is on, we must calculate the correct spot for each prompt
				promptNumber = getPromptDisplayPosition(promptObject);  		
			}				
						
			
			// Example: position 0 without reordering gives "1.".
			divTag.addTextChild(String.valueOf(promptNumber) + ".");		
			divTag.render(output);
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptNumber");
		}
	}

	/**
	 * Renders the prompt number
	 */
	public void renderPromptNumber(MarkupOutput output, int index)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptNumber", new Object[] {output, String.valueOf(index) } );
		}
		PromptObject promptObject = null;
		if (index >= 0)
		{
			try
			{
				// Looks the prompt up by bean position; a lookup error writes a non-breaking space
				// instead, and a negative index writes nothing.
				promptObject = getPromptsBean().getPromptObject(index);
				renderPromptNumber(output, promptObject);
			}
			catch (WebBeanException e)
			{
				output.append("&nbsp;");
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptNumber");
		}
	}

	/**
	 * Renders an anchor on the prompt
	 */
	public void renderPromptAnchor(MarkupOutput output, PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptAnchor", new Object[] {output, promptObject });
		}
		if (promptObject != null)
		{
			_anchorAttributeInformation = new HashList();
			// Example: position 0 gives name "1" and id "CP1". generateIndexLink's "#1" href and
			// the footer's currentPin use the same 1-based numbering.
			_anchorAttributeInformation.add("name", String.valueOf(promptObject.getPromptPosition() + 1));
			_anchorAttributeInformation.add("id", "CP" + String.valueOf(promptObject.getPromptPosition() + 1));
	
			AnchorTag tag = generateAnchor(null);
			tag.setIsClosedRequired(true);
			_anchorAttributeInformation = null;			
			tag.render(output);	
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptAnchor");
		}
	}
	
	public void renderPromptAnchor(MarkupOutput output, int index)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptAnchor", new Object[] {output, String.valueOf(index) });
		}
		PromptObject promptObject = null;
		if (index >= 0)
		{
			try
			{
				// A lookup error renders the generic error message in place of the anchor.
				promptObject = getPromptsBean().getPromptObject(index);
				this.renderPromptAnchor(output, promptObject);
			}
			catch (WebBeanException e)
			{
				renderGenericErrorMessage(output);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptAnchor");
		}
	}

	/**
	 * Tests if the prompt questions section should be shown
	 */
	public boolean isPromptQuestionsAvailable()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isPromptQuestionsAvailable");
		}
		// Level bit 8 only.
		boolean answer = checkLevel(8);		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isPromptQuestionsAvailable", String.valueOf(answer));
		}
		return answer;
	}

	/**
	 * Renders the calendar
	 */
	public void renderCalendar(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderCalendar", output);
		}
		GGCalendar calendar = null;
		// Writes nothing when the bean context is not an AppContext or the factory returns no
		// calendar.
		AppContext appContext = getPromptsAppContext();
		if (appContext != null)
		{
			calendar = GuiElementFactory.getInstance().newCalendar(appContext);
			if (calendar != null)
			{
				calendar.displayDescriptors(output);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderCalendar");
		}
	}

	/**
	 * Tests if the prompt should be rendered one by one
	 */
	public boolean displayPromptOneByOne()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "displayPromptOneByOne");
		}
		// Exactly MODE_ONE_BY_ONE; see isOneByOneDisplayMode for the looser test.
		boolean displayPromptOneByOne = (_displayMode == MODE_ONE_BY_ONE);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "displayPromptOneByOne", String.valueOf(displayPromptOneByOne));
		}
		return displayPromptOneByOne;
	}

	/** 
	 * Returns the PromptObject to show in one by one mode.
	 * The first prompt with an error is preferred.
	 */
	public ArrayList getPromptsListOneByOne()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getPromptsListOneByOne");
		}
		
		ArrayList list = new ArrayList();
		list.clear();
		PromptObject prompt = null;
		try
		{
			// first look for error prompts.
			ListIterator itr = getPromptsList().listIterator();
			// Priority: the first prompt with a validation error; then, on a required-first first
			// load, the entry at the bean's current position in display order; otherwise the
			// bean's current prompt.
			int promptWithError = -1;
			int index = 0;
			while (itr.hasNext())
			{
				PromptObject promptObject = (PromptObject) itr.next();
				// The error prompt's bean position is kept and later passed to
				// getPromptObject(int), not used as a list index.
				if (promptObject.getValidationInfo() != null)
				{
					// found a prompt with error.
					promptWithError = promptObject.getPromptPosition();
					break;
				}				
				index++;
			}
			// if no error prompt was found.
			if (promptWithError < 0)
			{
				// if first time
				if (_showRequiredFirst && promptsLoadedFirstTime())
				{
					// Here the bean's current position is used as an index into the reordered
					// display list.
					prompt =  (PromptObject)getPromptsList().get(getPromptsBean().getCurrentPromptPosition());											
				}
				else
				{
					prompt = getPromptsBean().getPromptObject();		
				}
			}
			else
			{
				prompt = getPromptsBean().getPromptObject(promptWithError);	
			}
			
			// the current prompt is already answered, take the first open prompt
			if (prompt != null && prompt.getWebPrompt().isClosed())
			{
				// A closed choice is replaced by the first prompt from filter 2, the filter
				// getPromptsList uses for open prompts.
				prompt = (PromptObject) getPromptsBean().getPromptObjects(2).next(); 
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"getPromptsListOneByOne", e.getMessage(), e);
		}	
		// The list always gets exactly one entry, which is null when the lookups produced none or
		// a bean error occurred.
		list.add(prompt);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getPromptsListOneByOne", list);
		}
		return list;
	}

	/**
	 * renders the PromptSummary Section
	 */
	public void renderPromptsSummary(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptsSummary", output);
		}
		
		// A title bar plus a content div; each open prompt is rendered into the content div by its
		// question transform, which has received setPromptSummary(true) from
		// initializePromptQuestionProperties.
		Tag prompSummaryTag = TagsFactory.getInstance().newDivTag();
		prompSummaryTag.setCssClass(_cssPrefix + "mstrPromptSummary");
		
		Tag panelTitleTag = prompSummaryTag.addChild("div");
		panelTitleTag.setCssClass(_cssPrefix + "mstrPanelTitleBar");				
		panelTitleTag.addTextChild(getDescriptor(1066));
		
		
		Tag prompSummaryContentTag = prompSummaryTag.addChild("div");
		prompSummaryContentTag.setCssClass(_cssPrefix + "prmSummary");
		MarkupOutput summaryBodyAppRaw =	(MarkupOutput)prompSummaryContentTag.getContent();
		
		PromptObject _promptObject = null;
		
		ArrayList list = getPromptsListForSummary();
		for (int i = 0; i < list.size(); i++)
		{
			_promptObject = (PromptObject) list.get(i);
			if (_promptObject != null)
			{
				renderPrompt(summaryBodyAppRaw, _promptObject);
			}
		}

		prompSummaryTag.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptsSummary");
		}
	}

	/**
	 * Returns the list of prompts shown in the prompt summary.
	 */
	public ArrayList getPromptsListForSummary()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getPromptsListForSummary");
		}
		// Returns getPromptsList unchanged.
		ArrayList value = getPromptsList();
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getPromptsListForSummary", value);
		}
		return value;
	}

	@Deprecated
    public void renderWarnigHeaderMessage(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderWarnigHeaderMessage", output);
		}
		renderWarningHeaderMessage(output);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderWarnigHeaderMessage");
		}
	}

	/**
	 * Renders the warning message
	 */
	public void renderWarningHeaderMessage(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderWarningHeaderMessage", output);
		}
		// Writes a single line break and nothing else.
		output.append("<BR>");
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderWarningHeaderMessage");
		}
	}

	/**
	 * Renders nothing by default.
	 */
	public void renderFormContent(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormContent", output);
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderFormContent");
		}
	}

	/**
	 * Calls renderPrompt(MarkupOutput, PromptObject, String) without a style name.
	 */
	public void renderPrompt(MarkupOutput output, PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPrompt", new Object[] {promptObject, output});
		}

		renderPrompt(output, promptObject, null);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPrompt");
		}
	}
	
	public void renderPrompt(MarkupOutput output, PromptObject promptObject, String style)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPrompt", new Object[] {promptObject, output});
		}


		// A null prompt writes nothing.
		if (promptObject != null)
		{
			Transform transform = null;				
			//get the transformation used from the PromptObject style.
            if(promptObject.getTransformInstance() != null)
    			transform = promptObject.getTransformInstance().getTransform();				
			
			// A transform already attached to the prompt wins over any style lookup, and the style
			// argument then has no effect.
			if(transform != null)
			{
				initializePromptQuestionProperties(promptObject.getPromptPosition(), transform);		
				transform.transform(promptObject, output);					
			}
			else
			{
				// A non-empty style argument overrides the prompt's own display property.
				String styleName = (StringUtils.isNotEmpty(style)) ? style : getStyleName(promptObject); 
									
				try
				{
					//if we get null, we let get a transform.
					Transform promptTransform = getPromptTransformByStyle(styleName);
					// Null means the bean has no context or catalog, or the catalog has no
					// transform for the style; that is reported by the second error branch.
					if(promptTransform != null)
					{
						if(promptTransform.canTransform(promptObject))
						{
							// Settings are pushed into the question transform just before it
							// renders, so they match this prompt's position.
							initializePromptQuestionProperties(promptObject.getPromptPosition(), promptTransform);																															
							promptTransform.transform(promptObject, output);
						}
						else
						{
							String errorMessage = getDescriptor(2801);
							
							WebPrompt webPrompt = promptObject.getWebPrompt();
							// "###" is replaced before "##"; in the other order "###" would become
							// the title followed by a stray "#".
							errorMessage = StringUtils.replaceString(errorMessage, "###", styleName);
							errorMessage = StringUtils.replaceString(errorMessage, "##", getEncodedTitleOrName(webPrompt));									
							displayError(output, CLASS_NAME, "renderPrompt", null, getDescriptor(810), errorMessage + "<BR>"
									+ getDescriptor(456));								
						}
					}
					else
					{
						String errorMessage = getDescriptor(2802);
						errorMessage = StringUtils.replaceString(errorMessage, "###", styleName);
						errorMessage = StringUtils.replaceString(errorMessage, "##", getEncodedTitleOrName(promptObject.getWebPrompt()));
						displayError(output, CLASS_NAME, "renderPrompt", null, getDescriptor(810), errorMessage + "<BR>"
								+ getDescriptor(456));							
					}
				}
				catch(Exception e)
				{
					// Any exception from lookup or rendering becomes an inline error for this
					// prompt only, so the remaining prompts still render.
					displayError(output, CLASS_NAME, "renderPrompt", e, getDescriptor(810), e.getLocalizedMessage());
				}
			}

		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPrompt");
		}
	}
	
	/** the method is not private or final so that extended transforms can override it. */
	protected Transform getPromptTransformByStyle(String styleName) throws IllegalArgumentException, WebTransformException
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getPromptTransformByStyle", new Object[] { styleName});
		}
		Transform transform = null;
		// Returns null when the bean has no context or the context has no style catalog.
		if(_pb.getBeanContext() != null && _pb.getBeanContext().getStyleCatalog() != null)
		{
			transform = _pb.getBeanContext().getStyleCatalog().getTransformByStyle(styleName, getStyleRequestContext(_pb));
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getPromptTransformByStyle");
		}
		return transform;
	}
	
	protected void initializePromptQuestionProperties(int promptPosition, Transform transform)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializePromptQuestionProperties", new Object[] {String.valueOf(promptPosition), transform } );
		}
		// inject the prompt question properties.
		// The back to top anchor is shown for every prompt but the first when all prompts are shown together.
		if(transform != null && transform instanceof AbstractPromptObjectTransform)
		{
			// Only AbstractPromptObjectTransform instances receive these settings; any other
			// transform is left untouched.
			AbstractPromptObjectTransform promptQuestionTransform = (AbstractPromptObjectTransform)transform; 			
			promptQuestionTransform.setPromptSummary(this._showPromptSummary);			
			promptQuestionTransform.setObjectsBlockCount(_incrementalObjectsBlockCount);
			promptQuestionTransform.setAttrElemBlockCount(_incrementalAttrElemBlockCount);
			promptQuestionTransform.setMatchCaseSensitivity(_showMatchCase);
			promptQuestionTransform.setIsItemKeptInCartAvailable(_itemKeptInCartAvailable);
			
			// Example: three prompts in MODE_ALL: positions 1 and 2 get the back-to-top link,
			// position 0 does not.
			if (_totalPrompts > 1 && _displayMode == MODE_ALL && promptPosition > 0)
			{
				promptQuestionTransform.setEnableBackToTopAnchor(true);
			}
			else // don't show the back to top link.
			{
				promptQuestionTransform.setEnableBackToTopAnchor(false);
			}			
			promptQuestionTransform.setLevelFlag(this._promptQuestionLevelFlag);
			promptQuestionTransform.setShowRequired(this._showRequired);													
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializePromptQuestionProperties");
		}
	}

	
	/**
	 * Renders prompt content for a given webPromptObject.
	 */
	public void renderPrompt(MarkupOutput output, int promptObjectPosition)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPrompt", new Object[] { String.valueOf(promptObjectPosition), output });
		}
		PromptObject promptObject = null;
		if (promptObjectPosition >= 0)
		{
			try
			{
				// Looks the prompt up by bean position; a negative position writes nothing and a
				// lookup error is shown inline.
				promptObject = getPromptsBean().getPromptObject(promptObjectPosition);
				this.renderPrompt(output, promptObject);
			}
			catch (WebBeanException e)
			{
				displayError(output, CLASS_NAME, "renderPrompt", null, getDescriptor(810), e.getMessage());
			}
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPrompt");
		}
	}
	
	/**
	 * After the arguments are reversed, this will now call the correct renderPrompt
	 * @deprecated use renderPrompt(MarkupOutput, PromptObject)
	 */
	@Deprecated
	public void renderPrompt(PromptObject promptObject, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPrompt", new Object[] { promptObject, output });
		}
		renderPrompt(output, promptObject);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPrompt");
		}
	}

	/**
	 * Returns the decimal separator format in the browser locale.
	 */
	protected String getDecimalSeparator()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getDecimalSeparator");
		}
		String separator = ".";
		// Falls back to "." without an AppContext, a locale id or a LocaleInfo; a non-numeric
		// locale id makes Integer.parseInt throw NumberFormatException out of this method.
		if (getPromptsAppContext() != null)
		{
			String browserServerLocaleId = getPromptsAppContext().getBrowserServerLocaleId();
			if (browserServerLocaleId != null && browserServerLocaleId.length() > 0)
			{
				LocaleInfo locale = LocaleInfo.getInstance(Integer.parseInt(browserServerLocaleId));
				if (locale != null)
					separator = String.valueOf(locale.getDecimalSeparator());
			}
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getDecimalSeparator", String.valueOf(separator));
		}
		return separator;
	}

	/**
	 * Renders the execute bar on the web page.  The execute bar includes
	 * the buttons like: Execute.
	 */
	public void renderExecuteBar(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderExecuteBar", output);
		}
		
		// Output order in the bar: summary return button (summary view only), Previous/Next
		// (one-by-one only), then execute, save and cancel.
		renderPromptSummaryButton(output);

		// isOneByOneDisplayMode is false in summary view, so the navigation buttons never appear
		// there.
		if(isOneByOneDisplayMode())
		{
			renderPromptIncrementalFetchButtons(output);
		}

		renderExecuteButtons(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderExecuteBar");
		}
	}

	public void renderPromptIncrementalFetchButtons(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptIncrementalFetchButtons", output);
		}
	
		renderPreviousButton(output);
		renderNextButton(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptIncrementalFetchButtons" );
		}
	}

	public void renderExecuteButtons(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderExecuteButtons", output);
		}
	
		renderExecuteButton(output);		
		
		// Level bit 256, clear in the default mask; renderSaveButton then also needs the save
		// privileges and a save event.
		if(canDisplaySaveButton())
		{
			renderSaveButton(output);
		}

		renderCancelButton(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderExecuteButtons");
		}
	}
	
	public boolean canDisplaySaveButton()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "canDisplaySaveButton");
		}
		
		boolean canDisplaySaveButton = checkLevel(256);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "canDisplaySaveButton", String.valueOf(canDisplaySaveButton));
		}		
		
		return canDisplaySaveButton;
	}
	
	
	/** 
	 * Tests if the current user can save the prompt report.
	 * the user should have the save-report privelege and the enable-savereport feature.
	 */
	protected boolean canSavePrompt()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "canSavePrompt");
		}
		
		// Both features must be available; the same test decides whether the save event joins the
		// hidden inputs in renderFormEnd.
		boolean canSavePrompt = 
			getPromptsBean().isFeatureAvailable("save-report-privilege") &&
			getPromptsBean().isFeatureAvailable("enable-save-report");
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "canSavePrompt", String.valueOf(canSavePrompt));
		}		
		return canSavePrompt;
	}
	
	/**
	 * Tests if the current user can cancel the prompt
	 */
	@Deprecated
    protected boolean canCancelPrompt()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "canCancelPrompt");
		}
		
		// Always true; renderCancelButton reads the canCancelPrompt parameter instead.
		boolean canCancelPrompt = true;
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "canCancelPrompt", String.valueOf(canCancelPrompt));
		}		
		return canCancelPrompt;
	}
	
	/**
	 * Renders the prompt summary section on the index
	 */
	public void renderPromptSummaryIndexSection(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptSummaryIndexSection", output);
		}
		
		Tag inputTag = null;		
		// The same argument name serves as the input's name and as the label's for attribute.
		String eventArg = getAnswerEvent().getArgumentName(8235);
		// Already in summary view: a plain image, so it cannot resubmit; otherwise an image input
		// that submits the argument.
		if (_showPromptSummary)
		{				
			String alt = getDescriptor(1066);
			inputTag = HTMLHelper.newImageTag(_1ptransImage, null, null, alt);
		}
		else
		{
			inputTag = HTMLHelper.newInputImage(eventArg, _1ptransImage, "", "", getDescriptor(1066),
					newNamespaceEncoder());
		}
		
		inputTag.setCssClass(_cssPrefix + "img");
		inputTag.render(output);
		
		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", eventArg);
		labelTag.addTextChild(getDescriptor(1066));
		labelTag.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPromptSummaryIndexSection");
		}
	}

	/**
	 * Renders the next and the previus buttons
	 * 
	 * use renderFirstPreviousIncrementalFetch and renderNextLastIncrementalFetch instead
	 */
	@Deprecated
	public void renderIncrementalFetch(int iBlockInit, int iBlockEnd, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderIncrementalFetch", new Object[] { String.valueOf(iBlockInit), String.valueOf(blockCount), output });
		}
		renderFirstPreviousIncrementalFetch(output, iBlockInit, iBlockEnd);
		renderNextLastIncrementalFetch(output, iBlockInit, iBlockEnd);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderIncrementalFetch");
		}
	}

	/**
	 * Renders the incremental fetch image
	 */
	public void renderIncrementalFetchImage(MarkupOutput output, String buttonName, String argumentName, String label)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderIncrementalFetchImage", new Object[] { output, buttonName, argumentName, label });
		}
		// an input image submits the navigation argument, a plain image is rendered otherwise
		Tag inputTag = null;	
		
		if (argumentName != null && argumentName.length() != 0)
		{			
			inputTag = HTMLHelper.newInputImage(argumentName, _1ptransImage, "", "", label, newNamespaceEncoder());
		}
		else
		{
			inputTag = HTMLHelper.newImageTag(_1ptransImage, null, null, label);
		}
		
		// buttonName becomes the CSS class suffix, such as fetchFirstDisabled, so the look comes
		// from the stylesheet while the source is the 1-pixel transparent image.
		inputTag.setCssClass(_cssPrefix + buttonName);
		inputTag.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderIncrementalFetchImage");
		}
	}
	
	/**
	 * Renders the first and previous incremental fetch buttons of the index
	 */
	public void renderFirstPreviousIncrementalFetch(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFirstPreviousIncrementalFetch", output);
		}
		// Recomputing the block here lets this method work even when renderPromptsIndex has not
		// run.
		int blockInit = getBlockInit();
		int blockEnd = getBlockEnd();
		// just to be sure that _list is full.
		if(_list == null)
		{
			_list = getPromptsListForIndexSection();
		}
		
		// Rendered only when paging splits the list (block start above 0 or block end below the
		// total) outside summary view. Example: 12 prompts, block size 5, current 7: start 5, end
		// 10, so shown.
		if (!_showPromptSummary && (blockInit > 0 || blockEnd < _totalPrompts ))
		{
			// Passes the block start as index and the block size as count.
			renderFirstPreviousIncrementalFetch(output, blockInit, _blockCount); // render the previous buttons
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderFirstPreviousIncrementalFetch", output);
		}
	}
	
	/**
	 * Renders the first item and the previous item button
	 */
	public void renderFirstPreviousIncrementalFetch(MarkupOutput output, int index, int count)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFirstPreviousIncrementalFetch", new Object[] { String.valueOf(index), String.valueOf(count), output });
		}
		String firstButton = "fetchFirstDisabled";
		String previousButton = "fetchPreviousDisabled";
		String firstLabel = "";
		String previousLabel = "";
		
		String fetchFirstArgumentName = null;
		String fetchPreviousArgumentName = null;
		// Buttons are live only when the current block is not the first; the labels fill "##" with
		// the block size.
		if (index > 0)
		{
			firstButton = "fetchFirst";
			previousButton = "fetchPrevious";
			
			firstLabel = StringUtils.replaceString(getDescriptor(1062), "##", String.valueOf(count));
			previousLabel = StringUtils.replaceString(getDescriptor(846), "##", String.valueOf(count));
			
			// A null target leaves the argument empty, so renderIncrementalFetchImage draws a
			// plain image even though the enabled class name is set.
			if (_firstPrompt != null)
			{
				fetchFirstArgumentName = getNavigationArgument(_firstPrompt.getPromptPosition());
			}
			if (_previousBlockPrompt != null)
			{
				fetchPreviousArgumentName = getNavigationArgument(_previousBlockPrompt.getPromptPosition());
			}
		}
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setCssClass(_cssPrefix + "fetch");
		MarkupOutput divContentOutput = divTag.getContent();				
		renderIncrementalFetchImage(divContentOutput, firstButton, fetchFirstArgumentName, firstLabel);
		divTag.render(output);

		Tag divTag2 = getTagsFactory().newDivTag();
		divTag2.setCssClass(_cssPrefix + "fetch");
		MarkupOutput divContentOutput2 = divTag2.getContent();				
		renderIncrementalFetchImage(divContentOutput2, previousButton, fetchPreviousArgumentName, previousLabel);
		divTag2.render(output);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderFirstPreviousIncrementalFetch");
		}
	}
	
	/**
	 * Renders the next and last incremental fetch buttons of the index
	 */
	public void renderNextLastIncrementalFetch(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderNextLastIncrementalFetch", output);
		}
		int blockInit = getBlockInit();
		int blockEnd = getBlockEnd();
		// just to be sure that _list is full.
		if(_list == null)
		{
			_list = getPromptsListForIndexSection();
		}		
		
		if (!_showPromptSummary && (blockInit > 0 || blockEnd < _totalPrompts ))
		{
			renderNextLastIncrementalFetch(output, blockInit, _blockCount); // render the next buttons
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderNextLastIncrementalFetch", output);
		}
	}

	/**
	 * Renders the last item button and the next item button.
	 */
	public void renderNextLastIncrementalFetch(MarkupOutput output, int index, int count)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderNextLastIncrementalFetch", new Object[] { String.valueOf(index), String.valueOf(count), output });
		}
		// Example: index 5, count 5, total 12 gives end 10, so the buttons are live; index 10
		// gives 15, capped to 12, so they are disabled.
		int endIndex = index + count; 
		if (endIndex > _totalPrompts)
		{
			endIndex = _totalPrompts;
		}
		
		String nextButton = "fetchNextDisabled";
		String lastButton = "fetchLastDisabled";
		String nextLabel = "";
		String lastLabel = "";
		String fetchLastArgumentName = null;
		String fetchNextArgumentName = null;
		
		// Live only when prompts remain after this block; targets are the next block's first
		// prompt and the last prompt.
		if (endIndex < _totalPrompts)
		{
			nextButton = "fetchNext";
			lastButton = "fetchLast";
			nextLabel = StringUtils.replaceString(getDescriptor(847), "##", String.valueOf(count));
			lastLabel = StringUtils.replaceString(getDescriptor(1063), "##", String.valueOf(count));
			
			if (_nextBlockPrompt != null)
			{
				fetchNextArgumentName = getNavigationArgument(_nextBlockPrompt.getPromptPosition());
			}
			if (_lastPrompt != null)
			{
				fetchLastArgumentName = getNavigationArgument(_lastPrompt.getPromptPosition());
			}
		}				
		
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setCssClass(_cssPrefix + "fetch");
		MarkupOutput divContentOutput = divTag.getContent();				
		renderIncrementalFetchImage(divContentOutput, nextButton, fetchNextArgumentName, nextLabel);
		divTag.render(output);
		
		Tag divTag2 = getTagsFactory().newDivTag();
		divTag2.setCssClass(_cssPrefix + "fetch");
		MarkupOutput divContentOutput2 = divTag2.getContent();				
		renderIncrementalFetchImage(divContentOutput2, lastButton, fetchLastArgumentName, lastLabel);
		divTag2.render(output);		
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderNextLastIncrementalFetch");
		}
	}

	/** 
	 * Renders the javascript functions and decimal format 
	 */
	public void renderJavaScriptHeader(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderJavaScriptHeader", output);
		}
		// In DHTML mode the prompt and filter scripts are loaded here; outside it
		// renderJavaScriptFooter may load the prompt script itself.
		if (isDhtmlMode)
		{		
			HTMLHelper.generateDynamicScript(output, getPromptsAppContext(), "PromptFunctions.js", "promptFunctionsScript"); 
			HTMLHelper.generateDynamicScript(output, getPromptsAppContext(), "Filter2.js", "Filter2Script");
		}
		
		// Java descriptors to valid JavaScript ones.
		StringBuilder inlineScript = new StringBuilder();		
		// Slots are positional: the number in aDescriptor[n] is what script code sees, so
		// inserting or reordering lines shifts the text in every later slot.
		inlineScript.append("  aDescriptor = new Array();\n");
		inlineScript.append("  aDescriptor[1] = \"").append(getDescriptor(696)).append("\";\n");
		inlineScript.append("  aDescriptor[2] = \"").append(getDescriptor(746)).append("\";\n");
		inlineScript.append("  aDescriptor[3] = \"").append(getDescriptor(525)).append("\";\n");
		inlineScript.append("  aDescriptor[4] = \"").append(getDescriptor(526)).append("\";\n");
		inlineScript.append("  aDescriptor[5] = \"").append(getDescriptor(529)).append("\";\n");
		inlineScript.append("  aDescriptor[6] = \"").append(getDescriptor(530)).append("\";\n");
		inlineScript.append("  aDescriptor[7] = \"").append(getDescriptor(587)).append("\";\n");
		inlineScript.append("  aDescriptor[8] = \"").append(getDescriptor(701)).append("\";\n");
		// Only slots 9, 10 and 14 go through HTMLHelper.encode; the others are placed between
		// double quotes as returned.
		inlineScript.append("  aDescriptor[9] = \"").append(com.ralrerix.web.app.utils.HTMLHelper.encode(getDescriptor(472))).append("\";\n");
		inlineScript.append("  aDescriptor[10] = \"").append(com.ralrerix.web.app.utils.HTMLHelper.encode(getDescriptor(177))).append("\";\n");
		inlineScript.append("  aDescriptor[11] = \"").append(getDescriptor(972)).append("\";\n");
		inlineScript.append("  aDescriptor[12] = \"").append(getDescriptor(476)).append("\";\n");		
		inlineScript.append("  aDescriptor[13] = \"").append(getDescriptor(482)).append("\";\n");
		inlineScript.append("  aDescriptor[14] = \"").append(com.ralrerix.web.app.utils.HTMLHelper.encode(getDescriptor(591))).append("\";\n");
		inlineScript.append("  aDescriptor[15] = \"").append(getDescriptor(592)).append("\";\n");
		inlineScript.append("  aDescriptor[16] = \"").append(getDescriptor(980)).append("\";\n");
		inlineScript.append("  aDescriptor[17] = \"").append(getDescriptor(1261)).append("\";\n");
		inlineScript.append("  aDescriptor[18] = \"").append(getDescriptor(181)).append("\";\n");
		inlineScript.append("  aDescriptor[19] = \"").append(getDescriptor(267)).append("\";\n");
		inlineScript.append("  aDescriptor[20] = \"").append(getDescriptor(2204)).append("\";\n");
		inlineScript.append("  aDescriptor[21] = \"").append(getDescriptor(2360)).append("\";\n");
		inlineScript.append("  aDescriptor[22] = \"").append(getDescriptor(2795)).append("\";\n");
		inlineScript.append("  aDescriptor[23] = \"").append(getDescriptor(521)).append("\";\n");
		inlineScript.append("  aDescriptor[24] = \"").append(getDescriptor(522)).append("\";\n");
		inlineScript.append("  aDescriptor[25] = \"").append(getDescriptor(523)).append("\";\n");
		inlineScript.append("  aDescriptor[26] = \"").append(getDescriptor(524)).append("\";\n");
		inlineScript.append("  aDescriptor[27] = \"").append(getDescriptor(2796)).append("\";\n");
		inlineScript.append("  aDescriptor[28] = \"").append(getDescriptor(2790)).append("\";\n");
		inlineScript.append("  aDescriptor[29] = \"").append(getDescriptor(2793)).append("\";\n");
		inlineScript.append("  aDescriptor[30] = \"").append(getDescriptor(2784)).append("\";\n");
		inlineScript.append("  aDescriptor[31] = \"").append(getDescriptor(2785)).append("\";\n");
		inlineScript.append("  aDescriptor[32] = \"").append(getDescriptor(2786)).append("\";\n");
		inlineScript.append("  aDescriptor[33] = \"").append(getDescriptor(686)).append("\";\n");
		inlineScript.append("  aDescriptor[34] = \"").append(getDescriptor(687)).append("\";\n");		
		inlineScript.append("  aDescriptor[35] = \"").append(getDescriptor(688)).append("\";\n");
		inlineScript.append("  aDescriptor[36] = \"").append(getDescriptor(2202)).append("\";\n");
		inlineScript.append("  aDescriptor[37] = \"").append(getDescriptor(2203)).append("\";\n");
		inlineScript.append("  aDescriptor[38] = \"").append(getDescriptor(2901)).append("\";\n");
		inlineScript.append("  aDescriptor[39] = \"").append(getDescriptor(3947)).append("\";\n");
		inlineScript.append("  aDescriptor[40] = \"").append(getDescriptor(3948)).append("\";\n");
		inlineScript.append("\n");
		inlineScript.append("  self.bDefault = new Array();\n");
		inlineScript.append("  self.sValidExtensions = ',' + '").append("xsl,xml,txt").append("' + ',';\n");
		inlineScript.append("  self.sFontFamily = 'Verdana';\n");
		inlineScript.append("  self.sSmallFontSize = '7.5';\n");
		// Image folder path is inserted between single quotes as returned by getResourcesFolder.
		inlineScript.append("  self.sImgFolder = '" + getResourcesFolder("Image") + "';\n");
		inlineScript.append("self.promptDecimalSeparator='");
		inlineScript.append(getDecimalSeparator()).append("';");		
		inlineScript.append("        //-->\n");

		// The whole block is handed to ClientSideHelper.addInlineScript as one inline script.
		ClientSideHelper.addInlineScript(output, getPromptsAppContext(), inlineScript);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderJavaScriptHeader");
		}
	}

	/**
	 * When all prompts are shown together, sets the current pin and, outside of DHTML mode, goes to the prompt anchor on load
	 */
	public void renderJavaScriptFooter(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderJavaScriptFooter", output);
		}
		
		// Only for MODE_ALL with several prompts outside summary view; one-by-one pages get no
		// currentPin.
		if (_displayMode == MODE_ALL && _totalPrompts > 1 && !_showPromptSummary)
		{
			boolean renderLoadInit = false;
			// the header already renders the prompt functions script in DHTML mode but for other modes we need this.
			if (!this.isDhtmlMode && _displayMode == MODE_ALL)
			{
				renderLoadInit = true;
			}			
			
			StringBuilder inlineScript = new StringBuilder();

			inlineScript.append("currentPin = ");				
			
			// Pin priority: the pane argument in the request, then the first prompt with a
			// validation error, then the current prompt; each is a 1-based number matching the
			// anchors from renderPromptAnchor.
			String anchorPin = getAnchorPinFromRequest();
			if (anchorPin.length() == 0)
			{
				PromptObject promptWithError = getFirstPromptWithError();
				if (promptWithError != null)
				{
					anchorPin = String.valueOf(promptWithError.getPromptPosition() +1);			
				}			
				else
				{
					PromptObject nextPrompt = getCurrentPrompt();
					if (nextPrompt != null) 
					{
						anchorPin = String.valueOf(nextPrompt.getPromptPosition() +1);
					}
				}
			}				
			
			inlineScript.append(anchorPin).append(";\n");

			// the load init function is added only outside of DHTML mode
			if (renderLoadInit)
			{
				// Registers gotoPromptAnchor() to run once promptFunctionsScript is loaded; the
				// script tag itself is generated after this inline block.
				inlineScript.append("loadInit('").append("promptFunctionsScript").append("', ");
				inlineScript.append("'gotoPromptAnchor()');\n");
			}
			
			ClientSideHelper.addInlineScript(output, getPromptsAppContext(), inlineScript);

			if (renderLoadInit)
			{
				// Outside DHTML mode the header did not load the prompt functions, so they are
				// loaded here.
				HTMLHelper.generateDynamicScript(output, getPromptsAppContext(), "PromptFunctions.js", "promptFunctionsScript");
			}
			
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderJavaScriptFooter");
		}		
	}
	

	/**
	 * Returns the current pin number in the request.  If 0 then it is a 
	 * normal request in which case the currentPinPosition() is correct.
	 */
	protected String getAnchorPinFromRequest()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getAnchorPinFromRequest");
		}
		
		
		String anchorPin = "";
		AppContext appContext = getPromptsAppContext();
		if (appContext != null && appContext.getRequestKeys() != null)
		{
			RequestKeys requestKeys = appContext.getRequestKeys();
			String pinArg = "";

			// Takes the first request key starting with useQualifyPane, otherwise the first
			// starting with useSelectPane.
			if (requestKeys.getKeyListByPrefix("useQualifyPane").hasMoreElements())
			{
				pinArg = (String) requestKeys.getKeyListByPrefix("useQualifyPane").nextElement();
			}
			else if (requestKeys.getKeyListByPrefix("useSelectPane").hasMoreElements())
			{
				pinArg = (String) requestKeys.getKeyListByPrefix("useSelectPane").nextElement();
			}

			if (pinArg.length() > 0)
			{
				// Example: "useQualifyPane_2" gives "2" and pin "3". A key without "_" keeps the
				// whole name, which fails to parse and yields "".
				String pinStr = pinArg.substring(pinArg.indexOf("_") + 1);
				try
				{
					anchorPin = String.valueOf(Integer.valueOf(pinStr).intValue() + 1);
                }catch(NumberFormatException ex)
                {
                	anchorPin = "";
                }
			}			
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getAnchorPinFromRequest", anchorPin);
		}
		return anchorPin;
	}
	

	/**
	 * Renders the <FORM> portion of the HTML.  All enclosed InputTags
	 * will be part of that form.
	 */
	public void renderFormStart(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormStart", output);
		}
		StringBuffer stringBuffer = new StringBuffer();

		// Submit handlers and script variables are added only in DHTML mode outside summary view.
		if (isDhtmlMode && !this._showPromptSummary)
		{

			if(isForDefinition())//when prompt is for definition only submit form otherwise the onclick is not executed.
			{
				stringBuffer.append("  onSubmit=\"BuildUserSelections();submitForm(this);\" ");
			}
			else
			{								
				stringBuffer.append("  onSubmit=\"return(BuildUserSelections());\" ");
			}
			
			int promptsTotal = 0;
			try
			{
				// Count filter 63, unlike the filter 2 used for open prompts elsewhere; a bean
				// error logs a warning and leaves 0 as the max pin.
				promptsTotal = getPromptsBean().getCount(63);					
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"renderFormStart", e.getMessage(), e);
			}		


			StringBuilder promptJSName = new StringBuilder();
			promptJSName.append("promptJSAnswerName = '");
			WebEvent webEvent = getAnswerEvent();
			
			// getAnswerEvent is not null-checked here; both shown callers return earlier when it
			// is null.
			promptJSName.append(webEvent.getArgumentName(8214));
			promptJSName.append("';\n");
			promptJSName.append("promptJSListBoxName = '");
			promptJSName.append(webEvent.getArgumentName(8216));
			promptJSName.append("';\n");
			promptJSName.append("promptJSDimensionName = '");
			promptJSName.append(webEvent.getArgumentName(8219));
			promptJSName.append("';\n");
			promptJSName.append("promptJSMaxPin = ");
			promptJSName.append(promptsTotal);
			promptJSName.append(";\n");
			promptJSName.append("promptJSFuncName = '");
			promptJSName.append(webEvent.getArgumentName(8222));
			promptJSName.append("';\n");
			
			ClientSideHelper.addInlineScript(output, getPromptsAppContext(), promptJSName);
		}
		// The enctype text is appended after any onSubmit text in the same attribute string.
		if (isMultipartRequestEnabled())
		{
			stringBuffer.append("enctype=multipart/form-data");
		}

		if (isTrue(renderForm))
		{
			// Form name/id comes from formID, the method is POST and the answer event sets the
			// target.
			getEventManager().generateOpenFormForEvent(output, 0, getAnswerEvent(), String.valueOf(formID.getValue()), "POST", "", stringBuffer.toString());
			output.append("\n" );			
		}

		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderFormStart");
		}
	}
	
	

	/**
	 * Tests if the request must be of type multipart to support uploads.
	 */
	protected boolean isMultipartRequestEnabled()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "isMultipartRequestEnabled");
		}
		Boolean textFileEnabled = Boolean.FALSE;

		try
		{
			Iterator itr = getPromptsBean().getPromptObjects(2);
			PromptObject promptObject = null;
			
			String styleName ="";
			Transform transformInstance = null;
			
			// Scans open prompts and stops at the first whose style transform declares a textFile
			// parameter with value true.
			while (itr.hasNext())
			{
				promptObject = (PromptObject) itr.next();
				styleName = getStyleName(promptObject);				
				// Uses the catalog lookup without a request context, unlike
				// getPromptTransformByStyle.
				transformInstance = promptObject.getPromptsBean().getBeanContext().getStyleCatalog().getTransformByStyle(styleName); 

				try{
					if(transformInstance != null 
							&& transformInstance.getFormalParams() != null
							&& transformInstance.getFormalParams().getFormalParameter("textFile") != null )
					{
						textFileEnabled = (Boolean)transformInstance.getFormalParams().getFormalParameter("textFile").getValue();
						if(textFileEnabled)
						{
							break;
						}
					}					
				}
				catch(IllegalArgumentException e)
				{
					//ignore
				}					
			}
		}
		catch (Exception e)
		{
			// Any other failure ends the scan and is logged; the value found so far is returned.
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"isMultipartRequestEnabled", e.getMessage(), e);
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "isMultipartRequestEnabled", textFileEnabled);
		}
		return textFileEnabled;
	}

	/**
	 * Renders the '</FORM>' portion of the form.
	 */
	public void renderFormEnd(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){			
			Log.logger.entering(CLASS_NAME, "renderFormEnd", output);
		}
		
		// Events whose inputs are written: cancel and answer always, save only when canSavePrompt
		// holds.
		ArrayList eventList = new ArrayList();
		eventList.add(getCancelEvent());
		eventList.add(getAnswerEvent());
		if(canSavePrompt()){
			eventList.add(getSaveEvent());
		}
		
		//render it for incremental fetch only
		if (!_showPromptSummary && _displayMode == MODE_ONE_BY_ONE)
		{
			// Carries each prompt's rootFolderBrowse value from the request into the new page
			// during one-by-one navigation.
			renderRootFolderBrowserHiddenValue(output);
		}
		
		// Hidden inputs for the listed events are written inside the form, before the closing tag
		// below.
		HTMLHelper.generateHiddenInputsForEventList(output, getContainerServices(), 0, eventList,false, 1, newNamespaceEncoder());
		
		// Sets the default state level of the answer event source to 1
		if (getAnswerEvent() != null)
		{
			getAnswerEvent().getSource().setDefaultStateLevel(1);
		}
		// Add the EventID hidden variable for mapping with the user's EventManager		
		HTMLHelper.newInputHidden(String.valueOf(getAnswerEvent().getID()), "1", newNamespaceEncoder()).render(output);
		
		// Add the promptLoaded value
		HTMLHelper.newInputHidden(PROMPT_LOADED_ARG, "1", newNamespaceEncoder()).render(output);
		
		output.append("</FORM>\n");
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderFormEnd");
		}
	}
	
	
	/**
	 * Renders the folder browse information per each prompt, based on the request.
	 */
	public void renderRootFolderBrowserHiddenValue(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderRootFolderBrowserHiddenValue", new Object[] { output });
		}
		Iterator openPrompts = null;
		try
		{
			// A bean error logs a warning and writes nothing.
			openPrompts = getPromptsBean().getPromptObjects(2);			
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"renderRootFolderBrowserHiddenValue", e.getMessage());
			return;
		}
		int promptPosition = 0;
		// Display position minus one, compared against each prompt's bean position so the current
		// prompt's value is not repeated.
		int currrentPromptPosition = getCurrentIndex() - 1;
		if(getPromptsAppContext() != null && getPromptsAppContext().getRequestKeys() != null)
		{	
			RequestKeys requestKeys = getPromptsAppContext().getRequestKeys();
			String parameterName = "rootFolderBrowse";
			String requestParameterValue = null;
			String hiddenParameter = null;
			while(openPrompts.hasNext())
			{
				PromptObject promptObject = (PromptObject)openPrompts.next();
				promptPosition = promptObject.getPromptPosition();
				// Example: prompt position 3 looks up and re-emits rootFolderBrowse_3.
				hiddenParameter = parameterName + "_" + promptPosition;
				requestParameterValue = requestKeys.getValue(hiddenParameter);
				// it cant do the rootFolderBrowse for the current position.				
				if(currrentPromptPosition != promptPosition && requestParameterValue != null)
				{
					HTMLHelper.newInputHidden(hiddenParameter, requestParameterValue,newNamespaceEncoder()).render(output);					
				}				 
			}			
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderRootFolderBrowserHiddenValue");
		}		
	}
	
	/** 
	 * creates the index link.
	 */
	public AnchorTag generateIndexLink(PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "generateIndexLink", promptObject);
		}
		
		AnchorTag tag = null;
		
		_anchorAttributeInformation = new HashList();
				
		// MODE_ALL outside summary: an in-page link to the "#n" anchor written by
		// renderPromptAnchor, with onclick set to null.
		if (_displayMode == MODE_ALL && !_showPromptSummary)
		{			
			// add the all prompts index.
			 _anchorAttributeInformation.add("href", "#" + String.valueOf(promptObject.getPromptPosition() + 1));
			 _anchorAttributeInformation.add("onclick", null);
		}
		else
		{
			int outputFormat = getPromptsBean().getOutputFormat();
			// Otherwise a scripted link only for output format 2 in one-by-one mode or summary
			// view; any other combination gets an anchor without href or onclick.
			if (outputFormat == 2 && (_displayMode == MODE_ONE_BY_ONE || _displayMode == MODE_ALL && _showPromptSummary))
			{
				String navigationArgument = getNavigationArgument(promptObject.getPromptPosition());
				StringBuffer onClickBuffer = new StringBuffer("BuildUserSelections('");
				onClickBuffer.append(getAnswerEvent().getArgumentName(8214));
				onClickBuffer.append("', '");
				onClickBuffer.append(getAnswerEvent().getArgumentName(8216));
				onClickBuffer.append("', '");
				onClickBuffer.append(getAnswerEvent().getArgumentName(8219));
				onClickBuffer.append("', ");
				onClickBuffer.append(this._totalPrompts);
				onClickBuffer.append(")");
				// The onclick collects the current selections, submits the target prompt's
				// navigation argument and returns false so the "#" href is not followed.
				onClickBuffer.append(";SubmitPromptIndex('");
				onClickBuffer.append(navigationArgument);
				onClickBuffer.append("');return false;");
				
				String onClickLoadScript = onClickBuffer.toString();	
				_anchorAttributeInformation.add("onclick", onClickLoadScript);
				_anchorAttributeInformation.add("href", "#");
			}
		}

		// the title attribute is not added in 508 mode
		if (!is508())
		{
			_anchorAttributeInformation.add("title", getEncodedTitleOrName(promptObject.getWebPrompt()));
		}
		
		tag = generateAnchor(null);
		// Cleared so the attributes do not leak into later generateAnchor calls.
		_anchorAttributeInformation = null;				
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "generateIndexLink", tag);
		}
		
		return tag;
	}
	
	/**
	 * Render the link.
	 * @deprecated use generateIndexLink
	 */
	@Deprecated
	public void renderIndexLinkStart(int index, PromptObject promptObject, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderIndexLinkStart", new Object[] { String.valueOf(index), promptObject, output });
		}
		Tag tag = generateIndexLink(promptObject);
		
		// Writes only the opening tag; renderIndexLinkEnd writes the matching close.
		tag.renderOpenTag(output);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderIndexLinkStart");
		}
	}

	/**
	 * Renders the image inside the prompt index
	 * @deprecated this is not used anymore, see CSS classes
	 */
	@Deprecated
	public void renderIndexImage(int index, String postFix, PromptObject promptObject, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderIndexImage", new Object[] { String.valueOf(index), postFix, promptObject, output });
		}
		String title = getEncodedTitleOrName(promptObject.getWebPrompt());

		// Numbers above 9 get a tens image before the units image. Example: index 12 uses "1" +
		// postFix then "2" + postFix.
		if (index > 9)
		{
			Tag prefixTag = HTMLHelper.newInputImage(getNavigationArgument(promptObject.getPromptPosition()), _imagesFolder + index / 10 + postFix, "14",
					"22", title, newNamespaceEncoder());
			prefixTag.render(output);
		}
		
		// In mode ALL, index must be with anchors components inside
		if (_displayMode == MODE_ALL && !_showPromptSummary)
		{
			_anchorAttributeInformation = new HashList();
			// The anchor name here includes the "#", unlike the names from renderPromptAnchor.
			_anchorAttributeInformation.add("name", "#" + String.valueOf(index));
			AnchorTag tag = generateAnchor(null);
			_anchorAttributeInformation = null;			
			
			ImageTag prefixTag = HTMLHelper.newImageTag(_imagesFolder + String.valueOf(index % 10 + postFix), "14", "22", title);
			prefixTag.setAttribute("border", "0");
			prefixTag.render(tag.getContent());
			tag.render(output);
		}
		else
		{
			Tag prefixTag = HTMLHelper.newInputImage(getNavigationArgument(promptObject.getPromptPosition()), _imagesFolder + index % 10 + postFix, "14",
					"22", title, newNamespaceEncoder());
			prefixTag.render(output);
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderIndexImage");
		}
	}	
	
	/**
	 * Render the item title
	 * @deprecated
	 */
	@Deprecated
	public void renderTitleImage(int index, String postFix, PromptObject promptObject, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderTitleImage", new Object[] { String.valueOf(index), postFix, promptObject, output });
		}
		// Same tens/units split as renderIndexImage, with plain images only.
		if (index > 9)
		{
			ImageTag prefixTag = HTMLHelper.newImageTag(_imagesFolder + String.valueOf(index / 10 + postFix), "14", "22", "");
			prefixTag.setAttribute("border", "0");
			prefixTag.render(output);
		}
		ImageTag prefixTag = HTMLHelper.newImageTag(_imagesFolder + String.valueOf(index % 10 + postFix), "14", "22", "");
		prefixTag.setAttribute("border", "0");
		prefixTag.render(output);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderTitleImage");
		}		
	}
	
	/**
	 * @deprecated use generateIndexLink
	 */
	@Deprecated
	public void renderIndexLinkEnd(int index, PromptObject promptObject, MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderIndexLinkEnd", new Object[] { String.valueOf(index), promptObject, output });
		}
		// Writes only a closing anchor tag.
		if (_displayMode == MODE_ALL || getPromptsBean().getOutputFormat() == 2)
		{
			AnchorTag tag = (AnchorTag)getTagsFactory().newAnchorTag();			
			tag.renderCloseTag(output);
		}
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderIndexLinkEnd");
		}
	}
	
	public void renderLabel(MarkupOutput output, int labelID, String forArg)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderLabel", new Object[] { output, String.valueOf(labelID), forArg } );
		}
		renderLabel(output, getDescriptor(labelID), forArg);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderLabel");
		}
	}
	
	public void renderLabel(MarkupOutput output, String labelText, String forArg)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderLabel", new Object[] { output, labelText, forArg });
		}
		Tag labelTag = getTagsFactory().newTag("label");					
				
		// A null forArg omits the for attribute.
		if (forArg != null)
		{
			labelTag.setAttribute("for", forArg);
		}
		labelTag.addTextChild(labelText);
		
		labelTag.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderLabel");
		}
	}

	/**
	 * Returns the name of the style used to render the prompt question.
	 */
	protected String getStyleName(PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getStyleName", promptObject);
		}
		String styleName = null;	
		
		// Reads the PSXSL display property of the prompt; absent means a default style is chosen
		// below.
		WebProperty property =  promptObject.getWebPrompt().getDisplayProperties().getByName(STYLE_NAME_PROPERTY);		

		if (property != null)
		{
			String value = property.getValue();
			styleName = value;
			
			// strip the .xsl extension from the style name.
			int extensionPosition = value.toLowerCase(Locale.ENGLISH).lastIndexOf(".xsl");
			// Case-insensitive last match; position 0 is not stripped, so a value of exactly
			// ".xsl" stays unchanged. Example: "PromptElement_cart.XSL" becomes
			// "PromptElement_cart".
			if (extensionPosition > 0)
			{	
				styleName = value.substring(0, extensionPosition);
			}
		}
		
		// Null, empty or DefaultPSXSL values all fall back to the prompt-type default.
		if (styleName == null || DEFAULT_STYLE.equals(styleName) || styleName.equals(""))
		{
			// this is to obtain the default style for the prompt.
			styleName = getDefaultStyleName(promptObject);
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getStyleName", styleName);
		}
		return styleName;
	}

	/**
	 * Returns the style name based on a webPromptType value. 
	 */
	protected String getDefaultStyleName(PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getDefaultStyleName", promptObject);
		}
		String styleName = null;
		// Maps the prompt type to a built-in style name; unknown types log a warning and get the
		// textbox style.
		switch (promptObject.getWebPrompt().getPromptType())
		{
		case 3:
			
			// Type 3 prompts are cast to WebExpressionPrompt to inspect expression and origin
			// types.
			WebExpressionPrompt webPrompt = (WebExpressionPrompt) promptObject.getWebPrompt();
			if (webPrompt.getExpressionType() == 0x10)
			{
				// For expression type 0x10, a prompt with XDA type 2 gets the tree style and
				// others the cart style with search.
				if (isXDA_MDX_Report(webPrompt))
				{
					styleName = "PromptExpression_HierTree";
				}
				else
				{
					styleName = "PromptExpression_HierCart_OPTsearch_drill_qual";
				}
			}
			else
			{						
				try
				{
					if(webPrompt.getExpressionType() == 0x16 && webPrompt.getOrigin().getType() == 0xC)
					{
						styleName = "PromptExpression_cartSAP";
					}
					else if(webPrompt.getExpressionType() == 0x16 && 
						 (webPrompt.getOrigin().getType() == 0xE || webPrompt.getOrigin().getType() == 0x27))
					{
						styleName = "PromptExpression_HierTree";
					}
					else
					{
						styleName = "PromptExpression_cart";
					}					
				}
				catch (WebObjectsException e)
				{
					// An origin lookup failure falls back to the plain cart style.
					Log.logger.logp(Level.WARNING, CLASS_NAME,
							"getDefaultStyleName", e.getMessage());				
					styleName = "PromptExpression_cart";
				}
			}
			break;
		case 1:
			styleName = "PromptConstant_textbox";
			break;
		case 5:
			styleName = "PromptLevel_cart";
			break;
		case 2:
			styleName = "PromptElement_cart";
			break;
		case 4:
			styleName = "PromptObject_cart";
			break;
		default:
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"getDefaultStyleName", "the WebPromptType is not valid so we use the default value");
			styleName = "PromptConstant_textbox";
			break;
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getDefaultStyleName", styleName);
		}
		return styleName;
	}

	/**
	 * @deprecated use renderImage(MarkupOutput, String)
	 */
	@Deprecated
	public void renderImage(String imageFileName, MarkupOutput output)
	{
		renderImage(output, imageFileName);
	}
	
	/**
	 * @param output
	 * @param imageFileName
	 */
	@Override
	public void renderImage(MarkupOutput output, String imageFileName)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderImage", new Object[] { output, imageFileName });
		}
		// Case-insensitive comparisons against the full paths from initializeImages: corners get
		// 11 by 11, the transparent pixel 1 by 1, anything else a raw IMG whose source goes
		// through appendHtml with an empty alt.
		if (imageFileName.equalsIgnoreCase(_upperCornerImage) || imageFileName.equalsIgnoreCase(_lowerCornerImage))
		{
			ImageTag imageTag = getTagsFactory().newImageTag();
			
			imageTag.setSrc(imageFileName);
			imageTag.setWidth("11");
			imageTag.setHeight("11");
			
			imageTag.render(output);			
		}
		else
		{
			if (imageFileName.equalsIgnoreCase(_1ptransImage))
			{
				ImageTag imageTag = getTagsFactory().newImageTag();
				imageTag.setSrc(imageFileName);
				imageTag.setWidth("1");
				imageTag.setHeight("1");
				imageTag.render(output);
			}
			else
			{
				output.append("<IMG SRC=\"");
				output.appendHtml(imageFileName);
				output.append("\" ALT=\"\" />");
			}
		}		
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderImage");
		}		
	}

	/**
	 * Tests if the prompts was loaded for the first time
	 */
	protected boolean promptsLoadedFirstTime()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "promptsLoadedFirstTime");
		}
		boolean loadedFirstTime = true;
		// Without request keys it reports a first load; otherwise any key starting with
		// promptLoaded, written by renderFormEnd, means the page was submitted before.
		if (getPromptsAppContext() != null && getPromptsAppContext().getRequestKeys() != null)
		{
			loadedFirstTime = getPromptsAppContext().getRequestKeys().getKeyListByPrefix(PROMPT_LOADED_ARG)
					.hasMoreElements() == false;
		}
		
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "promptsLoadedFirstTime", String.valueOf(loadedFirstTime));
		}
		return loadedFirstTime;
	}		

	/**
	 * Returns the display index position
	 */
	protected int getPromptDisplayPosition(PromptObject promptObject)
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getPromptDisplayPosition", promptObject);
		}
		// indexOf in a freshly built list plus one; a prompt missing from the open list gives 0.
		// Each call rebuilds the list from the bean.
		int position = getPromptsList().indexOf(promptObject) + 1;
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getPromptDisplayPosition", String.valueOf(position));
		}
		return position;
	}

	/**
	 * Gets the properties previously set
	 */
	@Override
	public void initializeTransform(Transformable transformable)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeTransform", transformable);
		}
		// The transformable needs initialize to self.
		super.initializeTransform(transformable);

		// Must precede the calls below that reach the bean through getPromptsBean, such as
		// getTotalOpenPrompts and isReprompted.
		_pb = (PromptsBean) transformable;
		isDhtmlMode = isDhtml();
		// These casts require Integer values, which the constructor's defaults provide.
		_displayMode = ((Integer) displayMode.getValue()).intValue();
		_blockCount = ((Integer) blockCount.getValue()).intValue();
		_incrementalAttrElemBlockCount = ((Integer) incrementalAttrElemBlockCount.getValue()).intValue();
		_incrementalObjectsBlockCount = ((Integer) incrementalObjectsBlockCount.getValue()).intValue();
		// Taken from the promptsRequiredFirst preference, not from the showRequiredFirst
		// parameter.
		_showRequiredFirst = areRequiredPromptsShownFirst();
		// Counted once here; every later multi-prompt decision reads this field.
		_totalPrompts = getTotalOpenPrompts();
		_showMatchCase = isMatchCaseShown();
		_itemKeptInCartAvailable = isItemKeptInCartAvailable();

		// the summary image input is submitted with .x appended to its name
		if (getRequestKeys() != null && getRequestKeys().getValue("summary.x") != null)
		{
			_showPromptSummary = true;				
		}
		else
		{
			_showPromptSummary = false;
		}
		this._promptQuestionLevelFlag = ((Integer) this.promptQuestionLevelFlag.getValue()).intValue();
		this._levelFlag = ((Integer) this.levelFlag.getValue()).intValue();
		this._showRequired = ((Boolean) this.showRequired.getValue()).booleanValue();
		// Reads the bean's parent, so it needs _pb; getCancelEvent and renderCancelButton depend
		// on the result.
		this._isReprompt = isReprompted();
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}
	
	public boolean isReprompted()
	{
		boolean isReprompted = false;
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isReprompted");
		}
		
		WebComponent parent = getPromptsBean().getParent();
		
		// Only a ResultSetBean parent can report reprompting; a bean error counts as not
		// reprompted.
		if (parent instanceof ResultSetBean)
		{
			try
			{
				ResultSetBean resultSetBean =  (ResultSetBean) parent;
				WebResultSetInstance webInstance = resultSetBean.getResultSetInstance();	
				if (webInstance != null)
				{
					isReprompted = webInstance.isReprompted(); 
				}
            }
            catch (WebBeanException ignore)
            {
                //ignore
            	isReprompted = false;
            }
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isReprompted");
		}

		return isReprompted;
	}

	@Override
	public void initializeImages()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}
		super.initializeImages();
		
		// Folder for the corner and transparent-pixel paths built below.
		_imagesFolder = getResourcesFolder("Image");

		// Example: folder "images/" and the default value give "images/loginUpperLeftCorner.gif";
		// renderImage compares against these exact strings.
		_upperCornerImage = _imagesFolder + upperCornerImage.getValue();
		_lowerCornerImage = _imagesFolder + lowerCornerImage.getValue();
		_1ptransImage = _imagesFolder + "1ptrans.gif";
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}
	}
	
	/**
	 * Returns a navigation link argument.
	 */
	protected String getNavigationArgument(int promptPosition)
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getNavigationArgument", promptPosition);
		}
		
		// Base name from the answer event; the suffix below selects the target prompt.
		String navigationArgument = getAnswerEvent().getArgumentName(8230);
		// only prompt 0 is OK to not have index.
		if (promptPosition > 0)
		{
			// Example: position 0 gives the bare name, position 4 gives the name followed by "_4".
			navigationArgument += "_" + promptPosition;	
		}
		
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getNavigationArgument", navigationArgument);
		}
		
		return navigationArgument;
	}

	/**
	 * Returns the AppContext object from the prompts bean for the prompt
	 * functionality
	 */
	protected AppContext getPromptsAppContext()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getPromptsAppContext");
		}
		
		// Cached after the first success; when the context is not an AppContext the field stays
		// null and each call checks again.
		if (this._promptsAppContext == null)
		{
			BeanContext bctx = getPromptsBean().getBeanContext();
			if (bctx != null && bctx instanceof AppContext)
			{
				this._promptsAppContext = (AppContext) bctx;
			}
		}
		
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getPromptsAppContext", this._promptsAppContext);
		}
		
		return this._promptsAppContext;
	}

	/**
	 * Returns the answer service
	 */
	protected WebEvent getAnswerEvent()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getAnswerEvent");
		}
		// Cached once found; a null result is retried on the next call.
		if (this._answerEvent == null)
		{
			this._answerEvent = getPromptsBean().getWebEvent(8008);
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getAnswerEvent", this._answerEvent);
		}
		
		return this._answerEvent;
	}

	/**
	 * Returns the cancel service
	 */
	@Override
	protected WebEvent getCancelEvent()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getCancelEvent");
		}
		if (_cancelEvent == null)
		{
			// The event id depends on the parent type and _isReprompt; any other parent type, or
			// no parent, leaves null and nothing is cached.
			WebComponent parent = this.getPromptsBean().getParent();
			if (parent != null)
			{				
				if (parent instanceof DocumentBean)
				{
					// _isReprompt is set in initializeTransform, so that has to run before the
					// first call here.
					if(_isReprompt)
                    {
                        _cancelEvent = getPromptsBean().getWebEvent(32006);
                    }
                    else
                    {
                        _cancelEvent = getPromptsBean().getWebEvent(32003);
                    }
				}
				else if (parent instanceof ReportBean)
				{
					if(_isReprompt)
                    {
                        _cancelEvent = getPromptsBean().getWebEvent(4046);
                    }
                    else
                    {
                        _cancelEvent = getPromptsBean().getWebEvent(4042);
                    }
				}
				else if (parent instanceof RWBean)
				{					
					if (_isReprompt)
					{
						_cancelEvent = this.getPromptsBean().getWebEvent(2048028);						
					}
					else
					{
						_cancelEvent = this.getPromptsBean().getWebEvent(2048027);
					}
				}
				else if (parent instanceof PromptDefinitionBean)
				{									
					// Prompt definitions use a single event whether or not this is a reprompt.
					_cancelEvent = this.getPromptsBean().getWebEvent(4097017);						
				}
			}			
		}	
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getCancelEvent", this._cancelEvent);
		}
		return _cancelEvent;
	}

	/**
	 * Returns the isDatasetAdded argument name.
	 */
	protected String getIsDatasetAddedArgumentName()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getIsDatasetAddedArgumentName");
		}
		
		String argumentName = null; 
		
		WebComponent parent =this.getPromptsBean().getParent();
		if (parent != null && parent instanceof RWBean)
		{
			// Returns the argument name of the parent RWBean's event 2048007, or null for other
			// parents or when the event is missing.
			WebEvent parentAddDataset = ((RWBean)getPromptsBean().getParent()).getWebEvent(2048007);
			if (parentAddDataset != null)
			{
				argumentName = parentAddDataset.getArgumentName(2048026);
			}			
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getIsDatasetAddedArgumentName", this._cancelEvent);
		}				
		
		return argumentName;
	}
	
	/** 
	 * Returns the argument name for answer again 
	 */	
	protected String getRePromptArgumentName()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getRePromptArgumentName");
		}
		String argumentName = null; 
		WebComponent parent =this.getPromptsBean().getParent();
		if (parent != null)
		{
			// Each parent type has its own event and argument id; other parents, a missing event
			// or no parent give null.
			if (parent instanceof DocumentBean)
			{
				WebEvent parentAnswerAgainEvent = ((DocumentBean)getPromptsBean().getParent()).getWebEvent(32310);
				if (parentAnswerAgainEvent != null)
				{
					argumentName = parentAnswerAgainEvent.getArgumentName(32311);
				}			
			}
			else if (parent instanceof RWBean)
			{
				WebEvent rePromptEvent  = ((RWBean)getPromptsBean().getParent()).getWebEvent(2048030);
				if (rePromptEvent != null)
				{
					argumentName = rePromptEvent.getArgumentName(2048059);
				}	
			}
			else if(parent instanceof ReportBean)
			{
				WebEvent rePromptEvent  = ((ReportBean)getPromptsBean().getParent()).getWebEvent(4047);				
				if (rePromptEvent != null)
				{
					argumentName = rePromptEvent.getArgumentName(4136);
				}	
			}
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getRePromptArgumentName", this._cancelEvent);
		}		
		return argumentName;
	}
	/**
	 * normally, the PromptsBean type will be passed in.
	 */
	@Override
	public Class getSupportedBeanType()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", PromptsBean.class);
		}	

		return PromptsBean.class;
	}

	protected boolean checkLevel(int level)
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "checkLevel", String.valueOf(level));
		}		
		// True when any bit of level is set in the mask. Example: mask 3327 and level 256 give 0,
		// false; level 64 gives 64, true.
		boolean check = (this._levelFlag & level) > 0;
		
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "checkLevel", String.valueOf(check));
		}		
		
		return check;
	}

	/**
	 * Tests if this is a tree request. In this case we dont render a return to report select event since we are in a frame.
	 */
	protected boolean isTreeRequest()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "isTreeRequest");
		}
		
		boolean isTreeRequest = false;
		RequestKeys requestKeys = this.getPromptsAppContext().getRequestKeys();
		if (requestKeys != null)
		{
			// Only the value "true", in any letter case, counts as a tree request.
			String treeRequest = requestKeys.getValue("isTreeRequest");
			if (treeRequest != null && treeRequest.equalsIgnoreCase("true"))
			{
				isTreeRequest = true;
			}
		}
		
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "isTreeRequest", String.valueOf(isTreeRequest));
		}		
				
		return isTreeRequest;
	}
	
	/**
	 * Tests if addDatasetInformation exists in the AppContext().getRequestKeys
	 */
	protected boolean isAddDatasetInRequest()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "isAddDatasetInRequest");
		}
		boolean isAddDataset = false;
		
		// Only RWBean parents with a non-empty argument name are checked, and only the request
		// value "true", in any case, counts.
		if (this.getPromptsBean().getParent() != null && getPromptsBean().getParent() instanceof RWBean)
		{
			
			RequestKeys requestKeys = this.getPromptsAppContext().getRequestKeys();
			String argumentName = this.getIsDatasetAddedArgumentName();
			if (requestKeys != null && argumentName != null && argumentName.length() > 0)
			{
				String isDatasetAdded = requestKeys.getValue(argumentName);
				if (isDatasetAdded != null && isDatasetAdded.equalsIgnoreCase("true"))
				{
					isAddDataset = true;
				}
			}
		}
		
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "isAddDatasetInRequest", String.valueOf(isAddDataset));
		}
		return isAddDataset;
	}	

	protected WebEvent getSaveEvent()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getSaveEvent");
		}
		if (_saveEvent == null)
		{
			WebComponent parent = this.getPromptsBean().getParent();
			if (parent != null)
			{				
				// ReportBean and RWBean parents each map to their own event; any other parent
				// leaves null.
				if (parent instanceof ReportBean)
				{
					_saveEvent = getPromptsBean().getWebEvent(3013);
				}
				else if (parent instanceof RWBean)
				{
					_saveEvent = getPromptsBean().getWebEvent(3102);
				}
			}	
			if (_saveEvent != null) 
			{
				// Argument values are set on the event object the bean returned, once, when it is
				// first cached; argument 3159 receives the parent's path.
				_saveEvent.setArgumentValue(3013, "true");
				_saveEvent.setArgumentValue(3109, "false");
				_saveEvent.setArgumentValue(3160, "true");
				if(parent != null){
					_saveEvent.setArgumentValue(3159, parent.getPath());
				}
			}
		}	
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getSaveEvent", _saveEvent);
		}
		
		return _saveEvent;
    }
	
	/** 
	 * returns the execution button label.
	 */
	public String getExecuteButtonLabel()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getExecuteButtonLabel");
		}
		
		String labelDescriptorIDValue =  this.getStringValue(executeButtonLabel);
		
		// An empty parameter picks the key from the parent type: document-style parents
		// (DocumentBean or RWBean) get one key, all others the other.
		if(StringUtils.isEmpty(labelDescriptorIDValue))
		{
			if(getPromptsBean().getParent() instanceof DocumentBean || getPromptsBean().getParent() instanceof RWBean)
			{
				labelDescriptorIDValue = "mstrWeb.3650";
			}
			else
			{
				labelDescriptorIDValue = "mstrWeb.3649";
			}
		}			
		
		String label = getDescriptor(labelDescriptorIDValue);
		
		
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "getExecuteButtonLabel", label);
		}		
		
		return label;
	}
	
	
	@Override
	protected AnchorTag generateAnchor(WebEvent anchorEvent)
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "generateAnchor", anchorEvent);
		}
		// Copies each pair of _anchorAttributeInformation onto the tag in list order; values are
		// cast to String, and a null value such as the MODE_ALL onclick is passed through.
		AnchorTag tag = super.generateAnchor( anchorEvent );
		if(_anchorAttributeInformation != null)
		{
			int attrCount = this._anchorAttributeInformation.size();
			for(int i = 0; i< attrCount; i++)
			{
				tag.setAttribute((String)this._anchorAttributeInformation.getKey(i), (String)_anchorAttributeInformation.get(i));
			}
		}
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.exiting(CLASS_NAME, "generateAnchor", tag);
		}
		return tag;
	}
	
	public boolean isExecuteSectionAvailable()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isExecuteSectionAvailable");
		}		
		// Level bit 8 plus at least one of bits 1, 64 or 128.
		boolean enable = checkLevel(8);							
		enable = enable && (checkLevel(1)
				|| checkLevel(64)
				|| checkLevel(128)) ;	
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isExecuteSectionAvailable");
		}		
		return enable;
	}

	public void renderPromptSummaryButton(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPromptSummaryButton");
		}		
		// Prompts in same page when already at summary 
		if(this._showPromptSummary)
		{
			// Summary view only: a submit button back to the current prompt, or to the first open
			// prompt when the current one is closed.
			InputTag inputTag = null;
			try
			{
				PromptObject promptObject = this.getPromptsBean().getPromptObject();
				if (promptObject != null && promptObject.getWebPrompt().isClosed())
				{
					promptObject = (PromptObject) getPromptsBean().getPromptObjects(2).next();
				}
				if(promptObject !=null)
				{				
					String promptName = getNavigationArgument(promptObject.getPromptPosition());														
					String summary = getDescriptor(1065);			
					inputTag = HTMLHelper.newInputSubmit(promptName, summary, newNamespaceEncoder());
					inputTag.setCssClass("mstrButton");				
					inputTag.render(output);
				}
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"renderPromptSummaryButton", e.getMessage(), e);
			}
			finally
			{
				if (Log.logger.isLoggable(Level.FINE)){
					Log.logger.exiting(CLASS_NAME, "renderPromptSummaryButton");
				}	
			}
		}
	}
	
	public boolean isOneByOneDisplayMode()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isOneByOneDisplayMode");
		}		
		// True for any mode other than MODE_ALL unless the summary is shown. Example:
		// MODE_ONE_BY_ONE with summary.x in the request gives false.
		boolean isOneByOne = !(this._displayMode == MODE_ALL || this._showPromptSummary);
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isOneByOneDisplayMode");
		}		
		return isOneByOne;
	}
	
	/**
	 * gets the display position of the current prompt, or -1 when there is none.
	 * An answered current prompt is replaced by the first prompt of the list.
	 */
	protected int getCurrentPromptDisplayPosition()
	{
		if (Log.logger.isLoggable(Level.FINER)){
			Log.logger.entering(CLASS_NAME, "getCurrentPromptDisplayPosition");
		}		
		PromptObject promptObject = null;
		int currentPromptPosition = -1;
		try
		{
			try
			{
				promptObject = getPromptsBean().getPromptObject();
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"getCurrentPromptDisplayPosition", e.getMessage(), e);			
			}
			if( promptObject != null)
			{
				// A closed current prompt is replaced by the first entry of the open list.
				if(promptObject.getWebPrompt().isClosed())
				{
					promptObject = (PromptObject)getPromptsList().listIterator().next();
				}
				currentPromptPosition = getPromptDisplayPosition(promptObject);
			}
			// -1 when there is no current prompt or the lookup failed.
			return currentPromptPosition;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINEST)){
				Log.logger.exiting(CLASS_NAME, "getCurrentPromptDisplayPosition");
			}		
		}
	}
	
	public void renderPreviousButton(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPreviousButton", output);
		}		
		int currentIndex = getCurrentPromptDisplayPosition();					
		String argumentValue = "";
		String buttonImage = "mstrButtonDisabled";
		boolean disable = true;
		// Live only past the first position once _previousPrompt is filled; it is assigned only in
		// setIncrementalFetchPrompts, so without an index walk in this render the button stays
		// disabled.
		if (currentIndex > 1 && _previousPrompt != null)
		{				
			argumentValue = getNavigationArgument(_previousPrompt.getPromptPosition());
			disable = false;
			buttonImage = "mstrButton";
		}
		InputTag inputTag = HTMLHelper.newInputSubmit(argumentValue, getDescriptor(1058), newNamespaceEncoder());
		inputTag.setCssClass(_cssPrefix + buttonImage);
		if (disable)
		{
			// A disabled button still renders, with an empty name.
			inputTag.setAttribute("disabled", "1");
		}
		inputTag.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPreviousButton");
		}
	}
	
	public void renderNextButton(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderNextButton", output);
		}					
		int currentIndex = getCurrentPromptDisplayPosition();
		
		String argumentValue;
		String buttonImage;
		boolean disable;
				
		// Live only before the last position and once _nextPrompt has been filled by the index
		// walk.
		if (currentIndex < this._totalPrompts && _nextPrompt != null)
		{	
			argumentValue = getNavigationArgument(_nextPrompt.getPromptPosition());		
			disable = false;
			buttonImage = "mstrButton";			
		}
		else
		{
			argumentValue = "";
			buttonImage = "mstrButtonDisabled";
			disable = true;
		}
		InputTag inputTag = HTMLHelper.newInputSubmit(argumentValue, getDescriptor(1059), newNamespaceEncoder());
		inputTag.setCssClass(_cssPrefix + buttonImage);
		if(disable)
		{
			inputTag.setAttribute("disabled", "1");			
		}
		inputTag.render(output);
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderNextButton");
		}			
	}
	
	public void renderExecuteButton(MarkupOutput output)
	{			
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderExecuteButton", output);
		}		
		WebEvent answerEvent = getAnswerEvent();			
		// Skipped when there is no answer event; otherwise the submit is named by the answer
		// event's argument 8211 and labelled by getExecuteButtonLabel.
		if (answerEvent != null)
		{
			String argumentValue = answerEvent.getArgumentName(8211);
			String execute = getExecuteButtonLabel();										
			InputTag inputTag = HTMLHelper.newInputSubmit(argumentValue, execute, newNamespaceEncoder());
			inputTag.setCssClass("mstrButton");
			inputTag.render(output);
		}				
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderExecuteButton");
		}	
	}
	
	public void renderSaveButton(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderSaveButton", output);
		}		
		if(canSavePrompt())
		{
			WebEvent answerEvent = getSaveEvent();			
			if (answerEvent != null)
			{
				// The save event's numeric id, as text, is the submit's name.
				int evID = answerEvent.getID();
				String evIDValue = String.valueOf(evID);
				String save = getSaveButtonLabel();										
				InputTag inputTag = HTMLHelper.newInputSubmit(evIDValue, save,newNamespaceEncoder());
				inputTag.setCssClass("mstrButton");
				inputTag.render(output);
			}
		}				
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderSaveButton");
		}	
	}
	
	public String getSaveButtonLabel()
	{
		String label = "";				
		WebComponent parent = getPromptsBean().getParent();
		// Empty label for a missing parent or a parent that is neither ReportBean nor RWBean.
		if(parent != null)
		{
			if(parent instanceof ReportBean)
			{
				label = getDescriptor(540);
			}
			else if (parent instanceof RWBean)
			{
				label = getDescriptor(2865);	
			}
		}
		return label;
	}
	
	@Override
	public void renderCancelButton(MarkupOutput output)
	{	
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderCancelButton", output);	
		}
		
		// A ReportBean inside a ReportFrameBean whose no-action flag is removed gets no cancel
		// button at all.
		WebComponent parentold = this._pb.getParent();
		if (parentold instanceof ReportBean)
		{
			parentold = ((ReportBean)parentold).getParent();
			if (parentold instanceof ReportFrameBean && ((ReportFrameBean) parentold).isNoActionFlagRemoved())
			{
				return;
			}				
		} 
		
		// Needs both the canCancelPrompt parameter and a cancel event; the label depends on
		// _isReprompt.
		if(isTrue(canCancelPrompt) && getCancelEvent() != null)
		{
			String deliveryPrompt = this._isReprompt ? getDescriptor(2395) : getDescriptor(221);
			InputTag inputTag = HTMLHelper.newInputSubmit(String.valueOf(getCancelEvent().getID()), deliveryPrompt, newNamespaceEncoder());
			inputTag.setCssClass("mstrButton"); 
			inputTag.render(output);
		}		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderCancelButton");	
		}
   }
	
	/**
	 * Tests if the item kept in cart is available
	 */
	public boolean isItemKeptInCartAvailable()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isItemKeptInCartAvailable" );
		}
		
		boolean itemKept = false;
		
		// Only the exact preference value "1" enables it; a missing or other value gives false.
		String itemKeptInCartAvailable = getPreferenceValue("cartItemKeptInCartAvailable");
		if (itemKeptInCartAvailable != null && itemKeptInCartAvailable.length() > 0)
		{
			itemKept = "1".equals(itemKeptInCartAvailable);
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isItemKeptInCartAvailable", String.valueOf(itemKept)  );
		}
		return itemKept;
	}
	
	/*
	 * Tests if the match case option is shown, based on the user preference.
	 */
	public boolean isMatchCaseShown()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isMatchCaseShown" );
		}
		boolean match = false;
		
		// Only the exact preference value "1" enables match case; a missing or other value gives
		// false.
		String matchCase = getPreferenceValue("promptsMatchCaseSensitivity");
		if (matchCase != null && matchCase.length() > 0)
		{
			match = "1".equals(matchCase);
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isMatchCaseShown", String.valueOf(match)  );
		}
		return match;
	}
	
	/**
	 * @return true/false if the required prompts are shown first.
	 */
	protected boolean areRequiredPromptsShownFirst()
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "areRequiredPromptsShownFirst" );
		}
		boolean required = false;
			
		// Only the exact preference value "1" puts required prompts first.
		String requiredFirst = getPreferenceValue("promptsRequiredFirst");
		if (requiredFirst != null && requiredFirst.length() > 0)
		{
			required = "1".equals(requiredFirst);
		}
		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "areRequiredPromptsShownFirst", String.valueOf(required)  );
		}
		return required;
	}
	
	/**
	 * Tests if the message informing a report has been renamed and must be saved when executing is displayed 
	 * @return boolean
	 */
	public boolean shouldDisplayRenameMessage()
	{
		boolean display = false;
		// Needs the history-list feature, or both save features, and the promptsRenameReport
		// preference equal to "1".
		if((isFeatureAvailable("add-history-list") ||
				(isFeatureAvailable("enable-save-report") && isFeatureAvailable("save-report"))))
		{				
			//rename the report.
			String renameReport = getAppContext().getPreferences().getValue("promptsRenameReport");
			if(renameReport != null && renameReport.length() > 0)
			{
				if("1".equals(renameReport))
				{
					display = true;
				}
			}						
		}
		return display;
	}
	
	/**
	 * renders the rename message.
	 * @param output
	 */
	public void renderRenameMessage(MarkupOutput output)
	{
		WebComponent parent = this._pb.getParent();
		// Only for ObjectBean parents: a label and a text input prefilled with the display name,
		// sized by computeTextboxSize with 64 passed in and limited to 255 characters.
		if(parent instanceof ObjectBean)
		{			
			try
			{
				// The display name is read before anything is written, so a WebBeanException here
				// leaves the output untouched.
				String displayName = ((ObjectBean)parent).getDisplayName();	
				String label = getRenameMessageLabel();				
				renderLabel(output, label, getAnswerEvent().getArgumentName(8254));				
				
				InputTag inputTag = HTMLHelper.newInputText(getAnswerEvent().getArgumentName(8254), 
						displayName, 
						HTMLHelper.computeTextboxSize(displayName, 64), 
						"255", newNamespaceEncoder());
				inputTag.setAttribute("autocomplete", "off");
				output.append("&nbsp;");
				inputTag.render(output);
			} catch (WebBeanException ex)
			{
				
			}
			
		}
	}

	protected String getRenameMessageLabel()
	{
		// Literal bracketed text rather than a descriptor; other parents give an empty label.
		String label = "";				
		WebComponent parent = getPromptsBean().getParent();
		if(parent != null)
		{
			if(parent instanceof ReportBean)
			{
				label = "[Report Name:]";
			}
			else if (parent instanceof RWBean)
			{
				label = "[Document Name:]";	
			}
		}
		return label;
	}

	/**
	 Returns the title if it is set in the webPrompt, else returns the name
	 @param prompt
	 @return String
	*/
	private String getEncodedTitleOrName( WebPrompt prompt )
	{
		String title;
		
		// With allowHTMLOnPromptDesc at "1" the title keeps its HTML after HtmlSanitizer.sanitize;
		// otherwise it passes through appendHtml and is read back as a string.
		if (HTMLHelper.isDefaultPreferenceValue(
				"allowHTMLOnPromptDesc", "1"))
		{
		    title = HtmlSanitizer.sanitize(prompt.getTitle());
		}
		else
		{
		    MarkupOutput promptTitle =
                WebBeanFactory.getInstance().newMarkupOutput();
		    promptTitle.appendHtml(prompt.getTitle());
		    title = promptTitle.getCopyAsString();
		}

		// An empty result falls back to the display name, returned as the prompt gives it.
		if ( StringUtils.isEmpty(title) )
		{
			title = prompt.getDisplayName();
		}
		return title;
	}
	
	private boolean isXDA_MDX_Report( WebPrompt prompt )
	{
	    // True when any XDA type of the prompt equals 2; a null array gives false.
	    int[] types = prompt.getXDATypes();
	    if (types != null)
	    {
	        for (int i=0; i<types.length; i++)
	        {
	            if (types[i] == 2 )
	                return true;
	        }
	    }
	    return false;
	}
}
