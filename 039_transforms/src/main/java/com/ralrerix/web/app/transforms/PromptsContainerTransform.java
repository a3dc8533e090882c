/*
 * Renders the prompt-answering page for a prompts container bean. initializeTransform takes the
 * prompt app beans and the PromptsBean from the container and caches the display mode, block size,
 * prompt count, summary flag and reprompt state. In one-by-one mode it also records the first,
 * last, neighbouring and block-boundary prompts. transformForRequestSuccessful then does one of
 * two things: for iframe requests it writes a script that auto-submits the answer event, otherwise
 * it renders the layout. The answer, cancel and save events are resolved lazily from the type of
 * the prompts bean's parent and cached in fields. The public render and query methods read this
 * state, so initialization must run before any of them.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ObjBrowserFolderLinks;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.GUIOperator;
import com.ralrerix.web.app.beans.PromptAppBean;
import com.ralrerix.web.app.beans.PromptDefinitionAppBean;
import com.ralrerix.web.app.beans.PromptExpressionAppBean;
import com.ralrerix.web.app.beans.PromptsContainerBean;
import com.ralrerix.web.app.beans.RWFrameBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.beans.SubscriptionFrameBean;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.webapi.StringWrapper;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

public class PromptsContainerTransform extends AbstractAppTransform implements LayoutTransform {
	/**
	 * Cached by getAnswerEvent on first use; while it stays null, each call asks the prompts bean
	 * again.
	 */
	private WebEvent _answerEvent;

	/**
	 * Cached by getCancelEvent. The event is picked once, so the reprompt state in effect at the
	 * first call decides it for the rest of this transform's life.
	 */
	private WebEvent _cancelEvent;

	/**
	 * Cached by getSaveEvent with its two arguments already set; stays null for parents other than
	 * report or RW beans.
	 */
	private WebEvent _saveEvent = null;

	/**
	 * Assigned in initializeTransformForPromptsBean. Most getters dereference it without a null
	 * check, so they need that initialization first.
	 */
	protected PromptsBean _pb;

	/**
	 * Filled only when the prompts bean's context is an AppContext; otherwise it stays null and
	 * each call looks it up again.
	 */
	private AppContext _promptsAppContext = null;

	/**
	 * Copied from the displayMode parameter, either MODE_ALL or MODE_ONE_BY_ONE; any value other
	 * than MODE_ALL counts as one-by-one in isOneByOneDisplayMode.
	 */
	private int _displayMode;

	/**
	 * Size of a navigation block in setupPromptIndexIncrementalFetch, where it is used as a
	 * divisor; a zero value there would throw ArithmeticException.
	 */
	private int _blockCount = 0;

	/**
	 * Number of prompt app beans. isMultiplePrompt treats any value above one as multiple prompts.
	 */
	protected int _totalPrompts;

	/**
	 * Set when the request carries the summary.x key. While it is set, isOneByOneDisplayMode
	 * returns false whatever the display mode.
	 */
	private boolean _showPromptSummary;

	/**
	 * Together with the five navigation fields below, set only by
	 * setupPromptIndexIncrementalFetch; null means there is no such prompt or the display mode is
	 * not one-by-one.
	 */
	protected PromptObject _nextPrompt = null;

	protected PromptObject _previousPrompt = null;

	protected PromptObject _firstPrompt = null;

	protected PromptObject _lastPrompt = null;

	protected PromptObject _nextBlockPrompt = null;

	protected PromptObject _previousBlockPrompt = null;

	/**
	 * Taken from isReprompted during initialization and used by getCancelEvent to choose the
	 * reprompt variant of the cancel event.
	 */
	private boolean _isReprompt;

	protected boolean isDhtmlMode;

	public static final int MODE_ALL = 1;

	public static final int MODE_ONE_BY_ONE = 2;

	protected static final String STYLE_NAME_PROPERTY = "PSXSL";

	protected static final String DEFAULT_STYLE = "DefaultPSXSL";

	protected static final String PROMPT_LOADED_ARG = "promptLoaded";

	/**
	 * Message bundle for the current locale, loaded on the first call to
	 * renderNumberAndDateFormatDescriptor and reused afterwards.
	 */
	private Messages numberDateFormatMessages;

	/**
	 * Formal parameters registered in the constructor, where their names, defaults and
	 * descriptions are set.
	 */
	public FormalParameter multiplePromptCssFile;

	public FormalParameter formID;

	public FormalParameter displayMode;

	public FormalParameter blockCount;

	public FormalParameter incrementalAttrElemBlockCount;

	public FormalParameter incrementalObjectsBlockCount;

	public FormalParameter levelFlag;

	public FormalParameter promptQuestionLevelFlag;

	public FormalParameter showRequired;

	protected FormalParameter showExecuteAtTop;

	protected FormalParameter showExecuteAtBottom;

	public FormalParameter executeButtonLabel;

	public FormalParameter renderForm;

	public FormalParameter showSaveReportButton;

	public FormalParameter canCancelPrompt;

	/**
	 * CLASS_NAME below is the same string and is used by renderAutoExpandOnDrill's logging.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.app.transforms.PromptsContainerTransform";

	private static final String CLASS_NAME = CLASSNAME;

	/**
	 * Container passed to initializeTransform; its parent and its prompt app beans drive cancel
	 * checks, numbering and navigation.
	 */
	protected PromptsContainerBean _promptsContainerBean;

	/**
	 * Prompt app beans in display order; a bean's index here plus one is the number shown by
	 * renderPromptNumber.
	 */
	protected List _promptStyleBeans;

	protected String _1ptransImage;

	protected boolean _renderProcessEvent = true;

	/**
	 * Registers every configurable parameter with its default: the form ID defaults to PromptForm,
	 * the display mode to MODE_ALL, blocks to 5 prompts, and incremental fetch lists to 30 items.
	 */
	public PromptsContainerTransform() {

		multiplePromptCssFile = addFormalParameter("multiplePromptCssFile",
				1, "",
				"Specifies the css file to use if it's multiple prompt information "
						+ "that requires to be rendered.");

		formID = addFormalParameter(
				"formID",
				1,
				"PromptForm",
				"Specifies the name and Id of the HTML form tag in prompts page. This value is referenced in the Javascript files");

		displayMode = addFormalParameter(
				"displayMode",
				2,
				MODE_ALL,
				"Specifies how multiple prompts will be displayed in report layout.");

		blockCount = addFormalParameter(
				"blockCount",
				2,
				5,
				"Specifies the maximum number of prompts to be rendered in "
						+ "the prompt list for summary window, "
						+ "when multiple prompts are shown as each on a separate page "
						+ "mode.");

		incrementalAttrElemBlockCount = addFormalParameter(
				"incrementalAttrElemBlockCount", 2, 30,
				"Specifies the maximum number of attribute elements "
						+ "to be displayed in available list when incremental fetch is available.");

		incrementalObjectsBlockCount = addFormalParameter(
				"incrementalObjectsBlockCount",
				2,
				30,
				"Specifies the maximum number of objects "
						+ "(attributes, attribute forms and metrics) to be displayed "
						+ "in available list when incremental fetch is available.");

		levelFlag = addFormalParameter(
				"promptLevelFlag",
				2,
				3327,
				"Specifies what prompt region is displayed in report layout.");

		promptQuestionLevelFlag = addFormalParameter(
				"promptQuestionlevelFlag",
				2,
				4095,
				"Specifies what sections are displayed in prompt question layout.");

		showRequired = addFormalParameter("showRequired",
				4, true,
				"Specifies whether or not to show required message in prompt question title.");

		showExecuteAtTop = addFormalParameter(
				"showExecuteAtTop",
				2,
				2,
				"Specifies whether or not to show an 'Execute' button at the top of the list of Prompts.");

		showExecuteAtBottom = addFormalParameter(
				"showExecuteAtBottom",
				2,
				3,
				"Specifies whether or not to show an 'Execute' button at the bottom of the list of Prompts.");

		executeButtonLabel = addFormalParameter(
				"executeButtonLabel",
				1,
				"",
				"Specifies the ID of the descriptor in the Resource bundle to use on the execute button prompts."
						+ " If empty, the Transform will automatically choose the descriptor ID.");

		renderForm = addFormalParameter("renderForm",
				4,
				true,
				"Indicates whether the transform will render its own form.");

		showSaveReportButton = addFormalParameter("showSaveReportButton",
				4, false,
				"Indicates whether or not to display 'Save' button.");

		canCancelPrompt = addFormalParameter("canCancelPrompt",
				4, true,
				"Indicates whether the cancel prompt button is displayed.");

		// Every parameter registered above except multiplePromptCssFile is marked usable.
		setAnnotation(showSaveReportButton, FormalParameterAnnotation.USABLE);
		setAnnotation(formID, FormalParameterAnnotation.USABLE);
		setAnnotation(displayMode, FormalParameterAnnotation.USABLE);
		setAnnotation(blockCount, FormalParameterAnnotation.USABLE);
		setAnnotation(incrementalAttrElemBlockCount,
				FormalParameterAnnotation.USABLE);
		setAnnotation(incrementalObjectsBlockCount,
				FormalParameterAnnotation.USABLE);
		setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
		setAnnotation(promptQuestionLevelFlag,
				FormalParameterAnnotation.USABLE);
		setAnnotation(showRequired, FormalParameterAnnotation.USABLE);
		setAnnotation(showExecuteAtTop, FormalParameterAnnotation.USABLE);
		setAnnotation(showExecuteAtBottom, FormalParameterAnnotation.USABLE);
		setAnnotation(executeButtonLabel, FormalParameterAnnotation.USABLE);
		setAnnotation(renderForm, FormalParameterAnnotation.USABLE);
		setAnnotation(canCancelPrompt, FormalParameterAnnotation.USABLE);

		// The inherited cssFile parameter is marked ignored for this transform.
		setAnnotation(cssFile, FormalParameterAnnotation.IGNORED);
	}

	public String getDescription() {
		final String methodName = "getDescription";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		String ret = "This is the Transform that renders Prompts in the Application.";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, ret);
		}

		return ret;
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput out) {
		final String methodName = "transformForRequestSuccessful";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName, out);
		}

		// A definition container never takes the iframe path, even for an iframe request; it
		// always renders the layout.
		if (isIFrameRequest() && !isForDefinition()) {
			processIframeRequest(out);
		} else {
			// Without an answer event the page cannot be submitted, so only a plain message is
			// written and the layout is skipped.
			if (getAnswerEvent() == null) {
				out
						.append("The Web application doesn't support answering prompts.\n<BR>Please contact your administrator");
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, methodName);
				}
				return;
			}

			// A missing layout is logged as severe but does not stop the personal-view warning
			// below from being written.
			if (!renderLayout(out)) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, methodName,
						"no layout file");
			}

			// For a partially executed personal view of an RW parent, a delayed script shows a
			// warning alert 1.5 seconds after the page loads.
			WebComponent containerBean = getPromptsBean().getParent();
			if (containerBean instanceof RWBean) {
				boolean isPartialExecution = ((RWBean) containerBean)
						.getIsPVPartialExecution();
				if (isPartialExecution) {
					String warningMsg = "mstrmojo.desc(15534, 'Your personal view displays only a subset of your changes as the source dossier definition has been modified. Please contact your administrator for more information.')";
					out
							.append("<script type='text/javascript'>window.setTimeout(function() {window.alert("
									+ warningMsg + ")}, 1500);</script>");
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName);
		}
	}

	/**
	 * Handles an iFrame request by rendering a script that auto-submits the
	 * answer prompts event.
	 *
	 * @param out
	 *            Buffer for the output.
	 */
	protected void processIframeRequest(MarkupOutput out)
			throws IllegalStateException, IllegalArgumentException {
		// The script is written only when the prompts bean exists and offers the answer event;
		// otherwise nothing is written. The event is read straight from the bean rather than
		// through the cached getAnswerEvent.
		final String methodName = "processIframeRequest";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName, out);
		}

		PromptsBean pb = getPromptsBean();
		if (pb != null) {
			WebEvent answerEvent = pb.getWebEvent(8008);
			if (answerEvent != null) {
				// Add this information in the output's javascript for auto-submit.
				//
				out.append("<span>&nbsp;</span>");
				out.append("<SCRIPT>");

				out.append("var isIframe = true;");

				// Select the relevant window in which the dynamic form is created and submitted.
				//
				out.append("try {var relevantWindow = (window.parent != null && window.parent.frameManager == window) ? window.parent : window;} catch (e) { relevantWindow = window; }");
				out.append("createDynamicForm(\"");

				// The builder encodes the answer event's parameters, which become the body of the
				// createDynamicForm call in the script.
				ParameterBuilder builder = newURIBuilder();
				builder.addEventInfo(answerEvent, 880, 0);

				// pass on the flag that the dataset was added
				if (isAddDatasetInRequest()) {
					builder.addParameter(getIsDatasetAddedArgumentName(), "true");
				}

				out.append(builder.toString());
				out.append("\").submit();");

				out.append("</SCRIPT>");
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName);
		}
	}

	/**
	 * Determines whether the request flags that a dataset was added.
	 */
	protected boolean isAddDatasetInRequest() {
		// Returns true only when the parent is an RW bean, the argument name from
		// getIsDatasetAddedArgumentName is non-empty, and the request value equals "true" ignoring
		// case. For example, "TRUE" counts and "1" does not.
		final String methodName = "isAddDatasetInRequest";

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean fIsDatasetAddedInRequest = false;

		// Only applies when the parent is an RWBean.
		if (null != getPromptsBean().getParent() && getPromptsBean().getParent() instanceof RWBean) {

			RequestKeys requestKeys = getPromptsAppContext().getRequestKeys();
			String strParmName = getIsDatasetAddedArgumentName();
			if (null != requestKeys && null != strParmName && strParmName.length() > 0) {
				String strBoolean = requestKeys.getValue(strParmName);
				if (null != strBoolean && strBoolean.equalsIgnoreCase("true")) {
					fIsDatasetAddedInRequest = true;
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(fIsDatasetAddedInRequest));
		}

		return fIsDatasetAddedInRequest;
	}

	/**
	 * Gets the name of the request argument indicating whether a dataset was added.
	 */
	protected String getIsDatasetAddedArgumentName() {
		// The name is read from an argument of a specific event on the parent RW bean. It is null
		// when the parent is not an RW bean or does not offer that event.
		final String methodName = "getIsDatasetAddedArgumentName";

		if(Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		String strArgName = null;

		WebComponent parentComp = getPromptsBean().getParent();
		if (null != parentComp && parentComp instanceof RWBean) {
			WebEvent evtCancelPrompt = ((RWBean)getPromptsBean().getParent()).getWebEvent(2048007);
			if (null != evtCancelPrompt) {
				strArgName = evtCancelPrompt.getArgumentName(2048026);
			}
		}

		if(Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName, _cancelEvent);
		}

		return strArgName;
	}

	/**
	 * Determine whether we are being called for definition or not.
	 *
	 * @return A boolean.
	 */
	public boolean isForDefinition() {
		// Currently, _bean points to PromptContainerBean.
		if (_bean != null && _bean.getParent() != null
				&& _bean.getParent() instanceof PromptDefinitionAppBean) {
			return true;
		}

		return false;
	}

	/**
	 * Determine whether we are being called for subscription or not.
	 *
	 */
	public boolean isForSubscription() {
		// Currently, _bean points to PromptContainerBean.
		if (_bean != null && _bean.getParent() != null
				&& _bean.getParent() instanceof SubscriptionFrameBean) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the standard answer event.
	 *
	 */
	protected WebEvent getAnswerEvent() {
		// getPromptsBean must already return an initialized bean, since it is dereferenced here
		// without a check.
		final String methodName = "getAnswerEvent";
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		if (_answerEvent == null) {
			_answerEvent = getPromptsBean().getWebEvent(
					8008);
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName, _answerEvent);
		}

		return _answerEvent;
	}

	/**
	 * Gets the prompts bean.
	 *
	 */
	protected PromptsBean getPromptsBean() {
		// Only returns the field; it performs no lookup of its own.
		final String methodName = "getPromptsBean";
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASSNAME, methodName, _pb);
		}

		return _pb;
	}

	/**
	 * Gets the AppContext of the prompts bean.
	 *
	 */
	protected AppContext getPromptsAppContext() {
		// Takes the context from the prompts bean rather than from this transform, so both follow
		// the prompts bean's request.
		final String methodName = "getPromptsAppContext";
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		if (_promptsAppContext == null) {
			BeanContext helper = getPromptsBean().getBeanContext();
			if (helper != null && helper instanceof AppContext) {
				_promptsAppContext = (AppContext) helper;
			}
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName, _promptsAppContext);
		}

		return _promptsAppContext;
	}

	protected String getDecimalSeparator() {
		// Falls back to "." when there is no context, no locale ID, or no LocaleInfo for it. The
		// locale ID must be numeric, because parseInt throws on anything else.
		final String methodName = "getDecimalSeparator";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		String sep = ".";
		AppContext appContext = getPromptsAppContext();
		if (appContext != null) {
			String locale = appContext.getBrowserServerLocaleId();
			if (locale != null && locale.length() > 0) {
				LocaleInfo info = LocaleInfo.getInstance(Integer
						.parseInt(locale));
				if (info != null) {
					sep = String.valueOf(info.getDecimalSeparator());
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(sep));
		}

		return sep;
	}

	/**
	 * Returns whether prompts are displayed one by one.
	 *
	 */
	public boolean isOneByOneDisplayMode() {
		// For example, with displayMode 2 and a summary.x key in the request, this returns false,
		// so the summary shows all prompts.
		final String methodName = "isOneByOneDisplayMode";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean ret = ((_displayMode != MODE_ALL) && !_showPromptSummary);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName);
		}

		return ret;
	}

	/**
	 * Gets the anchor pin from the request for anchoring.
	 *
	 */
	protected String getAnchorPinFromRequest() {
		// Reads the first key starting with useQualifyPane, or failing that useSelectPane. It
		// takes the text after the first underscore and adds one: "useSelectPane_3" gives "4". A
		// key with no underscore or a non-numeric suffix yields an empty string.
		final String methodName = "getAnchorPinFromRequest";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		String pin = "";
		AppContext appContext = getPromptsAppContext();

		if (appContext != null && appContext.getRequestKeys() != null) {
			RequestKeys requestKeys = appContext.getRequestKeys();
			String key = "";
			if (requestKeys.getKeyListByPrefix("useQualifyPane")
					.hasMoreElements()) {
				key = (String) requestKeys.getKeyListByPrefix("useQualifyPane")
						.nextElement();
			} else if (requestKeys.getKeyListByPrefix("useSelectPane")
					.hasMoreElements()) {
				key = (String) requestKeys.getKeyListByPrefix("useSelectPane")
						.nextElement();
			}

			if (key.length() > 0) {
				// key should be in format of "useSelectPane_n";
				pin = key.substring(key.indexOf("_") + 1);

				try {
					int n = Integer.valueOf(pin).intValue();
					pin = String.valueOf(n + 1);
				} catch (NumberFormatException ex) {
					pin = "";
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, pin);
		}

		return pin;
	}

	/**
	 * Gets the standard cancel event.
	 *
	 */
	@Override
	protected WebEvent getCancelEvent() {
		// Checks the parent's type in a fixed order and takes the first match, so a parent that is
		// an instance of several of these types gets the earliest branch. Document, report and RW
		// parents use a separate event when reprompted. Any other parent leaves the event null,
		// and the lookup is retried on the next call.
		final String methodName = "getCancelEvent";
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName);
		}
		if (_cancelEvent == null) {
			WebComponent containerBean = getPromptsBean().getParent();
			if (containerBean != null) {
				if (containerBean instanceof DocumentBean) {
					if (_isReprompt) {
						_cancelEvent = getPromptsBean().getWebEvent(
								32006);
					} else {
						_cancelEvent = getPromptsBean().getWebEvent(
								32003);
					}
				} else if (containerBean instanceof ReportBean) {
					if (_isReprompt) {
						_cancelEvent = getPromptsBean().getWebEvent(
								4046);
					} else {
						_cancelEvent = getPromptsBean().getWebEvent(
								4042);
					}
				} else if (containerBean instanceof RWBean) {
					if (_isReprompt) {
						_cancelEvent = getPromptsBean().getWebEvent(
								2048028);
					} else {
						_cancelEvent = getPromptsBean().getWebEvent(
								2048027);
					}
				} else if (containerBean instanceof PromptDefinitionBean) {
					_cancelEvent = getPromptsBean().getWebEvent(
							4097017);
				} else if (containerBean instanceof ScheduleBean) {
					_cancelEvent = getPromptsBean().getWebEvent(
							512004);
				} else if (containerBean instanceof SubscriptionBean) {
					_cancelEvent = getPromptsBean().getWebEvent(
							256004);
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName, _cancelEvent);
		}

		return _cancelEvent;
	}

	/**
	 * Gets the save event based on the container bean.
	 *
	 */
	protected WebEvent getSaveEvent() {
		// Only report and RW parents get a save event. Both arguments are set once, when the event
		// is first found, and stay on the cached instance.
		final String methodName = "getSaveEvent";

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		if (_saveEvent == null) {
			WebComponent containerBean = getPromptsBean().getParent();

			if (containerBean != null) {
				if (containerBean instanceof ReportBean) {
					_saveEvent = getPromptsBean().getWebEvent(
							3013);
				}

				else if (containerBean instanceof RWBean) {
					_saveEvent = getPromptsBean().getWebEvent(
							3102);
				}
			}

			if (_saveEvent != null) {
				_saveEvent.setArgumentValue(3013, "true");
				_saveEvent.setArgumentValue(3109, "false");
			}
		}
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASSNAME, methodName, _saveEvent);
		}

		return _saveEvent;
	}

	/**
	 * Gets if the prompts can be saved.
	 */
	public boolean canSavePrompt() {
		// All three conditions must hold: the showSaveReportButton parameter plus two features of
		// the prompts bean.
		final String methodName = "canSavePrompt";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean ret = isTrue(showSaveReportButton)
				&& getPromptsBean().isFeatureAvailable("save-report-privilege")
				&& getPromptsBean().isFeatureAvailable("enable-save-report");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Gets the label for the execute button.
	 */
	public String getExecuteButtonLabel() {
		// An explicit executeButtonLabel wins. Otherwise the descriptor ID depends on the parent
		// type and, for document or RW parents, on the grandparent frame's current view media. The
		// chosen ID is always resolved through getDescriptor.
		final String methodName = "getExecuteButtonLabel";

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		String ret = getStringValue(executeButtonLabel);
		if (StringUtils.isEmpty(ret)) {
			if (getPromptsBean().getParent() instanceof DocumentBean
					|| getPromptsBean().getParent() instanceof RWBean) {
				WebComponent parent = getPromptsBean().getParent().getParent();
				if(parent instanceof RWFrameBean && (((RWFrameBean)parent).getCurrentViewMedia() == 2048 || ((RWFrameBean)parent).getCurrentViewMedia() == 8192)){
					ret = "mstrWeb.15451";
				}else{
					ret = "mstrWeb.3650";
				}
			} else {
				ret = "mstrWeb.3649";
			}
		}

		ret = getDescriptor(ret);

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASSNAME, methodName, ret);
		}

		return ret;
	}

	/**
	 * Determine whether the prompt summary can be viewed or not.
	 *
	 */
	public boolean isPromptSummaryViewable() {
		// Reflects only the summary.x request key captured during initialization.
		final String methodName = "isPromptSummaryViewable";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean ret = _showPromptSummary;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Determine whether the prompt are displayed one by one.
	 *
	 */
	public boolean displayPromptOneByOne() {
		// Unlike isOneByOneDisplayMode, this ignores the summary flag and compares the mode alone.
		final String methodName = "displayPromptOneByOne";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean ret = (_displayMode == MODE_ONE_BY_ONE);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Check whether the report has multiple prompts defined in it.
	 */
	public boolean isMultiplePrompt() {
		// Uses the count taken at initialization, which may be reset by
		// setupPromptIndexIncrementalFetch.
		final String methodName = "isMultiplePrompt";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean ret = _totalPrompts > 1;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Gets whether the report is reprompted.
	 */
	public boolean isReprompted() {
		// Only result-set parents can be reprompted. A missing instance or a WebBeanException
		// makes the answer false.
		final String methodName = "isReprompted";

		boolean ret = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		WebComponent containerBean = getPromptsBean().getParent();

		if (containerBean instanceof ResultSetBean) {
			try {
				WebResultSetInstance instance = ((ResultSetBean) containerBean)
						.getResultSetInstance();
				if (instance != null) {
					ret = instance.isReprompted();
				}
			} catch (WebBeanException ex) {
				ret = false;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName);
		}

		return ret;
	}

	/**
	 * Checks if item-kept-in-cart feature is available.
	 */
	public boolean isItemKeptInCartAvailable() {
		// Only the preference value "1" enables the feature; a missing, empty or any other value
		// gives false.
		final String methodName = "isItemKeptInCartAvailable";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean ret = false;
		String cartItemKeptInCartAvailable = getPreferenceValue("cartItemKeptInCartAvailable");

		if (cartItemKeptInCartAvailable != null
				&& cartItemKeptInCartAvailable.length() > 0) {
			ret = ("1".equals(cartItemKeptInCartAvailable));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Checks if the match case option needs to be shown or not.
	 */
	public boolean isMatchCaseShown() {
		// Same "1"-only rule as the other preference checks.
		final String methodName = "isMatchCaseShown";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean ret = false;
		String promptsMatchCaseSensitivity = getPreferenceValue("promptsMatchCaseSensitivity");

		if (promptsMatchCaseSensitivity != null
				&& promptsMatchCaseSensitivity.length() > 0) {
			ret = ("1".equals(promptsMatchCaseSensitivity));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Checks if the required prompts needs to be shown first or not.
	 */
	protected boolean areRequiredPromptsShownFirst() {
		// Same "1"-only rule as the other preference checks.
		final String methodName = "areRequiredPromptsShownFirst";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName);
		}

		boolean ret = false;
		String promptsRequiredFirst = getPreferenceValue("promptsRequiredFirst");

		if (promptsRequiredFirst != null && promptsRequiredFirst.length() > 0) {
			ret = ("1".equals(promptsRequiredFirst));
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName, String.valueOf(ret));
		}

		return ret;
	}

	/**
	 * Returns the PromptsContainerBean class.
	 */
	@Override
	public Class getSupportedBeanType() {
		return PromptsContainerBean.class;
	}

	public void initializeTransformForPromptsBean(Transformable container) {
		// _promptStyleBeans must already be set, since getTotalOpenPrompts counts it. The super
		// initialization runs first so isDhtml and getRequestKeys can use the bean. _pb is
		// assigned before isReprompted, which reads its parent.
		final String METHOD_NAME = "initializeTransformForPromptsBean";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(CLASSNAME, METHOD_NAME, container);
		}

		super.initializeTransform(container);

		_pb = (PromptsBean) container;

		isDhtmlMode = isDhtml();
		_displayMode = ((Integer) displayMode.getValue()).intValue();
		_blockCount = ((Integer) blockCount.getValue()).intValue();
		_totalPrompts = getTotalOpenPrompts();
		isMatchCaseShown();
		isItemKeptInCartAvailable();

		if (getRequestKeys() != null
				&& getRequestKeys().getValue("summary.x") != null) {
			_showPromptSummary = true;
		} else {
			_showPromptSummary = false;
		}
		_isReprompt = isReprompted();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, METHOD_NAME);
		}
	}

	/**
	 * Initializes the transform for the prompts container bean.
	 */
	@Override
	public void initializeTransform(Transformable bean) {
		// Prompts bean initialization is skipped only when the container is for a definition and
		// has no prompts bean; _pb then stays unset.
		_promptsContainerBean = (PromptsContainerBean) bean;

		if (!isForDefinition()
				|| _promptsContainerBean.getPromptsBean() != null) {
			_promptStyleBeans = _promptsContainerBean.getPromptAppBeans();
			initializeTransformForPromptsBean(_promptsContainerBean
					.getPromptsBean());
		}

		// Sets the default state level on the prompts bean's parent and, at the end, on the
		// container itself.
		if (_promptsContainerBean.getPromptsBean() != null) {
			_promptsContainerBean.getPromptsBean().getParent()
					.setDefaultStateLevel(1);
		}

		// Points _bean at the container after the prompts bean initialization, so later calls such
		// as isForDefinition read the container through _bean.
		_bean = _promptsContainerBean;

		// Reread through getIntValue here because the one-by-one navigation below divides by it.
		_blockCount = getIntValue(blockCount);

		// Navigation prompts are computed only in one-by-one mode; in every other mode they stay
		// null.
		if (isOneByOneDisplayMode()) {
			setupPromptIndexIncrementalFetch();
		}

		this._promptsContainerBean
				.setDefaultStateLevel(1);
	}

	/**
	 * Render the anchor tag for the specified promptAppBean.
	 *
	 */
	public void renderPromptAnchor(MarkupOutput out,
			PromptAppBean promptAppBean) {
		// Writes a closed anchor tag only for an open prompt; a null or closed bean writes
		// nothing.
		final String methodName = "renderPromptAnchor";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, methodName, new Object[] { out,
					promptAppBean });
		}

		if (promptAppBean != null) {
			if (!promptAppBean.isOpen()) {
				return;
			}

			// prepare anchor properties
			HashList properties = new HashList();
			properties.add("name", String.valueOf(promptAppBean.getPromptBean()
					.getPromptPosition() + 1));
			AnchorTag anchorTag = generateAnchor(null);

			anchorTag.setIsClosedRequired(true);

			anchorTag.render(out);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, methodName);
		}
	}

	/**
	 * Renders the prompt number associated with the given Prompt
	 * @param   out                        MarkupOutput on which prompt number is to be rendered
	 * @param   promptAppBean              PromptAppBean
	 */
	public void renderPromptNumber(MarkupOutput out,
			PromptAppBean promptAppBean) {
		// The number is the bean's index in _promptStyleBeans plus one, followed by a dot; for the
		// third bean this gives "3.". Nothing is written when there is at most one prompt.
		final String METHODNAME = "renderPromptNumber";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(CLASSNAME, METHODNAME, new Object[] { out,
							promptAppBean });
		}
		if (promptAppBean != null) {
			if (!promptAppBean.isOpen()) {
				return; // do not draw since the prompt is not opened.
			}
			if (_promptStyleBeans != null && _promptStyleBeans.size() > 1) {
				Tag divTag = getTagsFactory().newDivTag();
				divTag.setCssClass(_cssPrefix + "promptNumber");
				String promptNumber = String.valueOf(_promptStyleBeans
						.indexOf(promptAppBean) + 1);

				divTag.addTextChild(promptNumber + ".");
				divTag.render(out);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, METHODNAME);
		}
	}

	/**
	 * Render the prompt question div for the specified promptAppBean.
	 *
	 * @param out Buffer for the output.
	 * @param promptAppBean PromptAppBean
	 */
	public void renderPrompt(MarkupOutput out, PromptAppBean promptAppBean) {
		// Outside one-by-one mode, closed prompts are rendered too. With a null output the markup
		// is still generated but then dropped.
		final String METHODNAME = "renderPrompt";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { out,
					promptAppBean });
		}

		// in one-by-one mode, closed prompts are not rendered
		if (isOneByOneDisplayMode() && !promptAppBean.isOpen()) {
			return;
		}

		MarkupOutput body = generateSinglePromptOutput(promptAppBean, false);

		if (out != null) {
			out.append(body);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASSNAME, METHODNAME);
		}
	}

	/**
	 * When the prompt's transform has a displayModel parameter that differs from useDesModel, the
	 * parameter is overwritten and the cached output invalidated, so transform() renders with the
	 * requested model. A missing transform is reported through displayError, and the result is
	 * null.
	 */
	private MarkupOutput generateSinglePromptOutput(PromptAppBean promptAppBean,
			boolean useDesModel) {
		MarkupOutput ret = null;
		try{
			TransformInstance ti = promptAppBean.getTransformInstance();
			if(ti.getTransform().getFormalParams().containsFormalParameter("displayModel")){
				boolean viewBySelModel = isTrue(ti.getTransform().getFormalParams().getFormalParameter("displayModel"));
				if(viewBySelModel != useDesModel){
					ti.getTransform().getFormalParams().getFormalParameter("displayModel").setValue(useDesModel ? Boolean.TRUE:Boolean.FALSE);
					promptAppBean.invalidateTransformCache();
				}
			}
			ret = promptAppBean.transform();
		}catch(TransformDoesNotExistException ex){
			displayError(
					ret,
					CLASSNAME,
					"generateSinglePromptOutput",
					null,
					getDescriptor(810),
					ex.getLocalizedMessage() + "<BR>"
							+ getDescriptor(456));
		}
		return ret;
	}

	public boolean isPromptStyleBeanOpen(PromptAppBean promptStyleBean) {
		return promptStyleBean.isOpen();
	}

	/**
	 * Counts every bean in the list, open or not; the count is zero when the list is absent.
	 */
	protected int getTotalOpenPrompts() {
		int ret = 0;
		if (_promptStyleBeans != null) {
			ret = _promptStyleBeans.size();
		}

		return ret;
	}

	/**
	 * Example with block count 5, 12 prompts and current index 7: first is bean 0 and last is bean
	 * 11, previous is 6 and next is 8. The previous block starts at (7/5-1)*5 = 0. Because 7/5 = 1
	 * is less than 11/5 = 2, the next block starts at 10.
	 */
	private void setupPromptIndexIncrementalFetch() {
		if (_promptStyleBeans != null) {
			int startInd = _promptsContainerBean.getCurrentPromptAppBeanIndex();

			_totalPrompts = _promptStyleBeans.size();
			// With no prompts every navigation field stays null.
			if (_totalPrompts == 0)
				return;

			Object resultSet = null;

			PromptAppBean pl = (PromptAppBean) _promptStyleBeans.get(0);
			if (pl != null) {
				_firstPrompt = pl.getPromptBean();
			}

			pl = (PromptAppBean) _promptStyleBeans.get(_totalPrompts - 1);
			if (pl != null) {
				_lastPrompt = pl.getPromptBean();
			}

			if (startInd > 0) {
				pl = (PromptAppBean) _promptStyleBeans.get(startInd - 1);
				if (pl != null) {
					_previousPrompt = pl.getPromptBean();
				}
			}
			if (startInd < _totalPrompts - 1) {
				pl = (PromptAppBean) _promptStyleBeans.get(startInd + 1);
				if (pl != null) {
					_nextPrompt = pl.getPromptBean();
				}
			}

			// Integer division gives the block index; block 0 has no previous block.
			if ((startInd / _blockCount) > 0) {

				int pageBase = (startInd / _blockCount - 1) * _blockCount;

				pl = (PromptAppBean) _promptStyleBeans.get(pageBase);
				if (pl != null) {
					_previousBlockPrompt = pl.getPromptBean();
				}
			}

			if ((startInd / _blockCount) < (_totalPrompts - 1) / _blockCount) {
				int nextBase = (startInd / _blockCount + 1) * _blockCount;

				if (nextBase < _totalPrompts) {
					pl = (PromptAppBean) _promptStyleBeans.get(nextBase);
					if (pl != null) {
						_nextBlockPrompt = pl.getPromptBean();
					}
				}
			}
		}
	}

	/**
	 * Returns the first block of the prompt's output, or null when there is no output or it has no
	 * blocks.
	 */
	public Block getPromptPageWidget(PromptAppBean promptStyleBean,
			boolean useDesModel) {
		Block pageDiv = null;

		MarkupOutput body = generateSinglePromptOutput(promptStyleBean, useDesModel);
		if (body != null && body.getBlockCount() > 0) {
			pageDiv = (Block) body.getBlock(0);
		}
		return pageDiv;
	}

	/**
	 * Always false unless one-by-one navigation was set up and a previous prompt exists.
	 */
	public boolean previousButtonVisible() {
		return _previousPrompt != null;
	}

	public boolean nextButtonVisible() {
		return (_nextPrompt != null);
	}

	/**
	 * One prompt per page in one-by-one mode; otherwise zero.
	 */
	public int numOfPromptsPerPage() {
		return this.displayPromptOneByOne() ? 1 : 0;
	}

	public int getCurrentPromptPosition() {
		if (_promptsContainerBean != null) {
			return _promptsContainerBean.getCurrentPromptAppBeanIndex();
		}

		return 0;
	}

	/**
	 * Returns path of the prompts bean.
	 */
	public String getPromptsBeanPath() {
		return getPromptsBean().getPath();
	}

	/**
	 * Returns type of the container bean containing the prompts bean.
	 */
	public int getContainerBeanType() {
		// The first matching parent type decides the code; -1 means there is no parent or none of
		// these types match.
		WebComponent containerBean = getPromptsBean().getParent();

		if (containerBean != null) {
			if (containerBean instanceof DocumentBean) {
				return 8;
			}
			if (containerBean instanceof ReportBean) {
				return 2;
			}
			if (containerBean instanceof RWBean) {
				return 1024;
			}
			if (containerBean instanceof ScheduleBean) {
				return 256;
			}
			if (containerBean instanceof SubscriptionBean) {
				return 128;
			}
		}

		return -1;
	}

	/**
	 * Returns the container ResultSet bean. The container ResultSet bean can be
	 * DocumentBean or ReportBean.
	 */
	public ResultSetBean getContainerBean() {
		// Schedule and subscription parents return their target cast to a result-set bean. A
		// WebBeanException while reading the target gives null.
		WebComponent containerBean = this.getPromptsBean().getParent();
		if (containerBean != null) {
			try {
				if (containerBean instanceof DocumentBean) {
					return (DocumentBean) containerBean;
				}
				if (containerBean instanceof ReportBean) {
					return (ReportBean) containerBean;
				}
				if (containerBean instanceof RWBean) {
					return (RWBean) containerBean;
				}
				if (containerBean instanceof ScheduleBean) {
					return (ResultSetBean) ((ScheduleBean) containerBean)
							.getTarget();
				}
				if (containerBean instanceof SubscriptionBean) {
					return (ResultSetBean) ((SubscriptionBean) containerBean)
							.getTarget();
				}
			} catch (WebBeanException ex) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the Root Folder ID.
	 */
	public String getRootFolderId() {
		// Errors are logged as severe, and an empty string is returned instead of an ID.
		try {
			return _promptsContainerBean.getPromptsBean().getSessionInfo()
					.getFactory().getObjectSource().getFolderID(
							39);
		} catch (WebObjectsException ex) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getRootFolderId", ex
					.getMessage(), ex);
		}
		return "";
	}

	/**
	 * Same lookup as getRootFolderId, for the caller's folder type.
	 */
	public String getNamedFolderId(int folderType) {
		try {
			return _promptsContainerBean.getPromptsBean().getSessionInfo()
					.getFactory().getObjectSource().getFolderID(folderType);
		} catch (WebObjectsException ex) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getNamedFolderId", ex
					.getMessage(), ex);
		}
		return "";
	}

	private DecimalFormat getNumberFormat() {
		return FormatUtils.getNumberOutputFormat(getLocale());
	}

	public void renderLocaleID(MarkupOutput out) {
		out.append(_promptsContainerBean.getAppContext()
				.getBrowserServerLocaleId());
	}

	public void renderNumberAndDateFormatDescriptor(MarkupOutput out,
			int descriptorIndex) {
		// The bundle is loaded once; later calls reuse it even if the locale changes.
		if (numberDateFormatMessages == null) {
			numberDateFormatMessages = _promptsContainerBean.getAppContext()
					.getMessagesManager().getMessages(getLocale());
		}
		out.append(numberDateFormatMessages.getString("mstrWeb." + descriptorIndex));
	}

	public void renderDecimalSep(MarkupOutput out) {
		// Written JS-escaped, so a separator character cannot break the surrounding script string.
		out.appendJS(String.valueOf(getNumberFormat()
				.getDecimalFormatSymbols().getDecimalSeparator()));
	}

	public void renderThousandSep(MarkupOutput out) {
		out.appendJS(String.valueOf(getNumberFormat()
				.getDecimalFormatSymbols().getGroupingSeparator()));
	}

	public void renderDateFormatPattern(MarkupOutput out) {
		out.append(getDateFormat());
	}

	public void renderDateInputFormats(MarkupOutput out) {
		renderListInJson(out, FormatUtils.getDateInputFormatPatterns(getLocale()));
	}

	public void renderTimeInputFormats(MarkupOutput out) {
		renderListInJson(out, FormatUtils.getTimeInputFormatPatterns(getLocale()));
	}

	public void renderNumberInputFormats(MarkupOutput out) {
		renderListInJson(out, FormatUtils.getNumberInputFormatPatterns(getLocale()));
	}

	public void renderIntegerInputFormats(MarkupOutput out) {
		renderListInJson(out, FormatUtils.getIntegerInputFormatPatterns(getLocale()));
	}

	public void renderDateOutputFormat(MarkupOutput out) {
		out.append(FormatUtils.getDateOutputFormatPattern(getLocale()));
	}

	public void renderTimeOutputFormat(MarkupOutput out) {
		out.append(FormatUtils.getTimeOutputFormatPattern(getLocale()));
	}

	public void renderNumberOutputFormat(MarkupOutput out) {
		out.append(FormatUtils.getNumberOutputFormatPattern(getLocale()));
	}

	public void renderIntegerOutputFormat(MarkupOutput out) {
		out.append(FormatUtils.getIntegerOutputFormatPattern(getLocale()));
	}

	/**
	 * Each value is quoted and JS-escaped, with ",\n" only between items; ["a", "b"] becomes
	 * 'a',\n'b', and an empty list writes nothing.
	 */
	private void renderListInJson(MarkupOutput out, List<String> values){
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			out.append("'");
			out.appendJS(value);
			out.append("'");
			if (i < values.size() - 1) {
				out.append(",\n");
			}
		}
	}

	public void renderMetricValidationLevel(MarkupOutput out) {
		// "0" is written only when the FilterValidation properties are unavailable.
		String level = "0";
		Properties props = PropertiesCache.getProperties("FilterValidation");
		if (props != null) {
			level = props.getProperty("metricValidationLevel");
		}
		out.append(level);
	}

	/**
	 * Returns the first bean whose prompt has type 3, cast to the expression bean type, or null
	 * when no bean matches.
	 */
	public PromptExpressionAppBean getExpressionPromptGUIBean() {
		for (int i = 0; i < _promptStyleBeans.size(); i++) {
			PromptAppBean bean = (PromptAppBean) _promptStyleBeans.get(i);
			if (bean.getPromptBean().getWebPrompt().getPromptType() == 3) {
				return (PromptExpressionAppBean) bean;
			}
		}
		return null;
	}

	public boolean isNull(Object value) {
		return value == null;
	}

	/**
	 * Each operator is written as an object literal, for example {'tp' : 4,'id' : 22,'dssid' :
	 * '4,22','n' : 'name'}. Objects are separated by commas with no trailing comma, and the list
	 * ends with a newline.
	 */
	public void renderGUIOperators(MarkupOutput out, GUIOperator[] operators) {
		for (int i = 0; i < operators.length; i++) {
			out.append("\n");
			out.append("{'tp' : " + operators[i].getFunctionType());
			out.append(",'id' : " + operators[i].getWebFunction());
			out.append(",'dssid' : '" + operators[i].getFunctionType() + ","
					+ operators[i].getWebFunction());
			out.append("','n' : '");
			out.appendJS(operators[i].getDisplayName());
			out.append("'}");
			if (i != (operators.length - 1)) {
				out.append(",");
			}
		}
		out.append("\n");
	}

	public void renderAQListOperators(MarkupOutput out) {
		// From the operators of one group, keeps the operators with web function 22 (in list) and
		// 57 (not in list), putting in list first. When one function appears twice the later
		// operator wins, and when neither is found nothing is written.
		PromptExpressionAppBean exprPrompt = getExpressionPromptGUIBean();
		GUIOperator[] operators = exprPrompt
				.getOperators(1);
		GUIOperator inList = null;
		GUIOperator notInList = null;
		for (int i = 0; i < operators.length; i++) {
			int operator = operators[i].getWebFunction();
			switch (operator) {
			case 22:
				inList = operators[i];
				break;
			case 57:
				notInList = operators[i];
				break;
			default:
				//do nothing;
			}
		}
		GUIOperator[] viewOperators = null;
		if (inList != null && notInList != null) {
			viewOperators = new GUIOperator[2];
			viewOperators[0] = inList;
			viewOperators[1] = notInList;
		} else if (inList != null && notInList == null) {
			viewOperators = new GUIOperator[1];
			viewOperators[0] = inList;
		} else if (inList == null && notInList != null) {
			viewOperators = new GUIOperator[1];
			viewOperators[0] = notInList;
		}
		if (viewOperators != null) {
			renderGUIOperators(out, viewOperators);
		}
	}

	public boolean shouldRenderCalendar() {
		// Returns true at the first constant prompt with data type 14 or 15, or the first
		// expression prompt with expression type 16, 17, 18 or 22. The prompt is cast according to
		// its prompt type.
		List promptAppBeans = this._promptsContainerBean.getPromptAppBeans();
		if (promptAppBeans != null) {
			ListIterator iter = promptAppBeans.listIterator();
			while (iter.hasNext()) {
				PromptAppBean bean = (PromptAppBean) iter.next();
				WebPrompt prompt = bean.getPromptBean().getWebPrompt();
				if (prompt.getPromptType() == 1) {
					WebConstantPrompt cp = (WebConstantPrompt) prompt;
					if (cp.getDataType() == 14
							|| cp.getDataType() == 15) {
						return true;
					}
				} else if (prompt.getPromptType() == 3) {
					WebExpressionPrompt cp = (WebExpressionPrompt) prompt;
					if (cp.getExpressionType() == 16
							|| cp.getExpressionType() == 17
							|| cp.getExpressionType() == 18
							|| cp.getExpressionType() == 22) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean shouldRenderDimtyPopUp() {
		// Returns true as soon as any expression prompt has expression type 10.
		List promptAppBeans = this._promptsContainerBean.getPromptAppBeans();
		if (promptAppBeans != null) {
			ListIterator iter = promptAppBeans.listIterator();
			while (iter.hasNext()) {
				PromptAppBean bean = (PromptAppBean) iter.next();
				WebPrompt prompt = bean.getPromptBean().getWebPrompt();
				if (prompt.getPromptType() == 3) {
					WebExpressionPrompt cp = (WebExpressionPrompt) prompt;
					if (cp.getExpressionType() == 10) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean shouldDisplayRenameMessage() {
		// The required features are checked first; only then must the promptsRenameReport
		// preference be "1".
		boolean display = isFeatureAvailable("history-list")
				&& (isFeatureAvailable("add-history-list") || (isFeatureAvailable("enable-save-report") && isFeatureAvailable("save-report")));
		if (display) {
			display = "1".equals(getAppContext().getPreferences().getValue(
					"promptsRenameReport"));
		}
		return display;
	}

	public void renderPreferenceValue(MarkupOutput out, String preferenceName) {
		out.append(getPreferenceValue(preferenceName));
	}

	/*
	 * Determine whether required IncrementalFetch buttons can be displayed.
	 */
	public boolean canDisplayIncrementalFetchButtons() {
		// True only for several prompts shown one by one with no summary requested.
		return isMultiplePrompt() && isOneByOneDisplayMode();
	}

	public String getPromptFormID() {
		return getStringValue(formID);
	}

	public Map getFormAttributes()
	{
		// The form action is the root bean's name. When the container has a session ID and the
		// useCookies feature is off, ";jsessionid=" plus the session ID is appended, provided the
		// container supports URL sessions. Cookies are assumed when there is no session ID or no
		// feature set.
		HashMap forms = new HashMap();

		final AppContext appCtx = getAppContext();
		final ContainerServices cs = appCtx.getContainerServices();
		final String containerSessionId = cs.getSessionID();
		boolean shouldUseCookies = true;

		if ((containerSessionId != null) && (containerSessionId.length() > 0)) {
			WebFeatures feats = appCtx.getFeatures();
			shouldUseCookies = feats != null ? feats.isFeatureAvailable("useCookies") : true;
		}

		// Write out the action on the form.
		String strFormAction = _bean.getRoot().getName();

		if (!shouldUseCookies && (cs.isJavaURLSessionSupported())) {
			strFormAction += ";jsessionid=" + containerSessionId;
		}
		forms.put("action",strFormAction);
		return forms;
	}

	/**
	 * Determines whether the prompt can be cancelled by the user.
	 */
	public boolean canCancelPrompt() {

		// A false parameter short-circuits every other check.
		if(!isTrue(canCancelPrompt)) {
			return false;
		}

		WebComponent containerBean = null;
		// With no container bean, the prompts bean's parent is used instead, and a report parent
		// is skipped in favour of its own parent. Cancel is refused only for a report frame whose
		// no-action flag is removed.
		if (_promptsContainerBean != null) {
			containerBean = _promptsContainerBean.getParent();
		} else if (_pb != null) {
			containerBean = _pb.getParent();
			if (containerBean instanceof ReportBean) {
				containerBean = containerBean.getParent();
			}
		}
		if (containerBean instanceof ReportFrameBean) {
			return !((ReportFrameBean) containerBean).isNoActionFlagRemoved();
		}
		return true;
	}

	/**
	 * Renders whether an attribute selected on the drill path is expanded automatically.
	 * This is true if the system default value of "autoExpandHierarchyPreOrionBehavior" is enabled,
	 * or if the user preference "autoExpandAttributeInHierarchy" is not disabled.
	 */
	public void renderAutoExpandOnDrill(MarkupOutput out) {
		// Both flags start true, so a PreferencesException before they are read leaves the output
		// "true". Otherwise the output is true when either the system default is "1" or the user
		// preference is anything but "0".
		boolean isAutoExpand = true;
		boolean isCurrentAutoExpand = true;

		try {
			String preOrionBehavior = PreferencesMgr.getInstance()
					.getSysDefaultPreferences().getValue(
							"autoExpandHierarchyPreOrionBehavior");
			isAutoExpand = "1".equals(preOrionBehavior);
			String currentBehavior = getAppContext().getPreferences()
					.getValue("autoExpandAttributeInHierarchy");
			isCurrentAutoExpand = !"0".equals(currentBehavior);
		} catch (PreferencesException ex) {
			Log.logger.logp(
					Level.SEVERE,
					CLASS_NAME,
					"renderAutoExpandOnDrill",
					ex.getMessage());
		}
		out.append(Boolean.valueOf(isAutoExpand || isCurrentAutoExpand));
	}

	public int getMaxUploadFileSize() {
		// The preference value is multiplied by 1024, so "500" gives 512000. A value of -1, or no
		// value at all, gives -1. A non-numeric value makes parseInt throw.
		int maxSize = -1;
		String promptsMaxUploadFileSize = getPreferenceValue("promptsMaxUploadFileSize");

		if (StringUtils.isNotEmpty(promptsMaxUploadFileSize)) {
			int uploadFileSize = Integer.parseInt(promptsMaxUploadFileSize);

			if (uploadFileSize != -1) {
				maxSize = uploadFileSize * 1024;
			}
		}

		return maxSize;
	}
	
	/**
	 * Get the CSS file name.
	 */
	public String getCssName(WebObjectInfo webObject)
	   {
	    return WidgetTransformHelper.getCssName(webObject, this._bean, true);
	   }

	public List getAttForms(WebAttribute attribute) {
		// Always returns an empty list, so no attribute forms are offered.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Determines if time information should be included when rendering the
	 * search result.
	 */
	public boolean includeTimeInfo() {
		return false;
	}

	/**
	 * Determines if owner information should be included when rendering the
	 * search result.
	 */
	public boolean includeOwnerInfo() {
		return false;
	}

	public boolean isShowObjectTags() {
		return false;
	}

	/* for flattened folder view support */
	public List getFlattenedContextFolderList(int folderType) {
		// Built on the first call and then cached; the folderType of later calls is ignored once
		// the list exists.
		if (_folderContextList == null) {
			buildFlattenedContextFolderList(folderType);
		}
		return _folderContextList;
	}

	/* for flattened folder view support */
	public String getFlattenedContextFolderPath(int folderType) {
		// Shares one build with getFlattenedContextFolderList, which fills both the list and the
		// path together.
		if (_folderContextCurrentPath == null) {
			buildFlattenedContextFolderList(folderType);
		}
		return _folderContextCurrentPath;
	}

	/* for flattened folder view support */
	protected void buildFlattenedContextFolderList(int folderType) {
		// The helper returns the folder list and writes the current path into the wrapper, which
		// is copied into its own field.
		StringWrapper wrapFolderPath = new StringWrapper();
		_folderContextList = ObjBrowserFolderLinks.getFlattenedContextFolderList(
				folderType,
				getAppContext(),
				getProjectID(),
				_bean,
				wrapFolderPath);

		_folderContextCurrentPath = wrapFolderPath.getString();
	}

	protected List _folderContextList;

	protected String _folderContextCurrentPath;
}
