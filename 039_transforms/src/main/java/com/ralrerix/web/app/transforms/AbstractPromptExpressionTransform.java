package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebDimtyUnit;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebTimeNode;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.StringTokenizer;

/**
 * Common transform class for inheritance by prompts that are of expression
 * type. This transform class handles editing of metric qualifications at
 * different output levels depending on the dimensionality of metric.
 */
public abstract class AbstractPromptExpressionTransform extends
		AbstractPromptObjectTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractPromptExpressionTransform";

	public FormalParameter editMetricQualificationOutputLevel;
	public FormalParameter inputFromTextFile;
	public FormalParameter defaultOperatorId;
	public FormalParameter attrFormTypeInAvailableList;
	private int _outputLevel; // flag denoting the output level at which metric
								// qual will be set.
	private Boolean _isBrowserIE6; // indicates whether browser type is IE6
									// (version >= 6)
	// Dimty units in the format
	// attId~level~attName~aggregation~filtering~groupBy~relativePosition,
	// separated by \u001F
	private String _dimtyAsString = "";

	/**
	 * Stores the display names of all attributes in the dimty, separated by
	 * "~".
	 */
	private String _dimtyAttributesAsString = "";

	/**
	 * Constructor
	 */
	public AbstractPromptExpressionTransform() {
		// The parameters must be created first, because the annotations below are attached to
		// these fields and they stay null until this call.
		initializeAbstractPromptExpressionFormalParameters();
		setAnnotation(editMetricQualificationOutputLevel, FormalParameterAnnotation.USABLE);
		setAnnotation(defaultOperatorId, FormalParameterAnnotation.USABLE);
		setAnnotation(attrFormTypeInAvailableList, FormalParameterAnnotation.USABLE);
		setAnnotation(inputFromTextFile, FormalParameterAnnotation.NOT_USED);

	}

	/**
	 * Initialize all the formal parameters that are associated to this abstract
	 * prompt transform.
	 */
	private void initializeAbstractPromptExpressionFormalParameters() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,
				"initializeAbstractPromptExpressionFormalParameters");

		editMetricQualificationOutputLevel =
			addFormalParameter("editMetricQualificationOutputLevel", 4, Boolean.TRUE,
				"Specifies whether or not the output level of a metric qualification is editable");

		defaultOperatorId =
			addFormalParameter("defaultOperatorId", 1, "",
				"Specifies operator Id to be used as default in expression.");
		
		// enables section for uploading prompt answers in text file
		inputFromTextFile =
			addFormalParameter("textFile", 4, Boolean.FALSE,
				"Specifies whether or not to display section for uploading prompt answers in text file.");
		// The default for attrFormTypeInAvailableList is the integer 2, unlike the Boolean and
		// String defaults of the other parameters.
		attrFormTypeInAvailableList = addFormalParameter("attrFormTypeInAvailableList", 2,
				2,
				"Specifies what attribute forms are to be displayed.");
			
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeAbstractPromptExpressionFormalParameters");
	}

	/**
	 * Utility method needed by other objects. Utility to determine whether or
	 * not the request is from IE
	 * 
	 * @return true if this is an IE browser
	 */
	protected boolean isBrowserIE6() {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "isBrowserIE6");

		boolean isIE6 = false;

		// The browser check runs only once per instance. The Boolean result is cached so later
		// calls skip the header parsing.
		if (_isBrowserIE6 == null) {
			AppContext context = getPromptsAppContext();
			if (context != null
				&& context.getBrowserSettings().getBrowserType() == 256)
			{
				// determine if MSIE and also if ver is >= 6.0
				if (isDhtmlMode) {
					ContainerServices containerServices = context.getContainerServices();
					if (containerServices != null) {
						String userAgent = containerServices.getHeaderValue("user-agent");
						// Adding 5 steps past "MSIE " to the first digit of the version. Only that
						// one character is read, so "MSIE 7.0" yields 7.
						int MSIE_Val = userAgent.indexOf("MSIE") + 5;
						// fixInt falls back to 0 when the character is not a number, which counts
						// as not IE6.
						if (HTTPHelper.fixInt(userAgent.substring(MSIE_Val, MSIE_Val + 1), 0) > 5)
							isIE6 = true;
					}
				}
			}

			// The result is stored even when false, so a non-IE or non-DHTML request is not
			// evaluated again.
			_isBrowserIE6 = isIE6 ? Boolean.TRUE : Boolean.FALSE;
		} else
			isIE6 = _isBrowserIE6.booleanValue();

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "isBrowserIE6", String.valueOf(isIE6));

		return isIE6;
	}

	/**
	 * Returns the output level at which the metric qual is to be set.
	 */
	protected int getOutputLevel() {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "getOutputLevel");
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "getOutputLevel", new Object[] { String.valueOf(_outputLevel) });

		return _outputLevel;
	}

	/**
	 * Returns the dimensionality units of the metric as a string.
	 */
	protected String getDimtyAsString() {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "getDimtyAsString");
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "getDimtyAsString", new Object[] { _dimtyAsString });

		return _dimtyAsString;
	}

	/**
	 * Returns a string of attribute names in dimty in the format
	 * attName~...~attName
	 */
	protected String getDimtyAttributesAsString() {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "getDimtyAttributesAsString");
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "getDimtyAttributesAsString", new Object[] { _dimtyAttributesAsString });

		return _dimtyAttributesAsString;
	}

	/**
	 * Determines the output level of the metric qualification answer and fills
	 * out the dimensionality member variables of this class.
	 */
	protected void setMetricQualOutputLevelAndDimty() {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "setMetricQualOutputLevelAndDimty");

		WebPrompt webPrompt = getPrompt().getWebPrompt();
		if (webPrompt.getPromptType() == 3) {
			WebExpressionPrompt ep = (WebExpressionPrompt) webPrompt;
			if (ep.getExpressionType() == 12
				|| ep.getExpressionType() == 10)
			{
				// The level is reset to 0 whenever the prompt is a metric-qualification type, so
				// an answer without a single metric sub-expression reports 0.
				_outputLevel = 0;

				WebExpression webExp = ep.getAnswer();
				// The output level is only taken from the metric when there
				// is a single sub expression; otherwise it stays at 0.
				if (webExp.getSubExpressionCount() == 1 && !isCart()) {
					WebNode metricNode = webExp.getRootNode().getFirstChild();

					if (metricNode != null) {

						// TODO: I don't believe that we will always have 1
						// top-level node for a metric. Since the answer node
						// may get transformed before being pushed down to us.
						_outputLevel = ExpressionHelper.getDimtyOutputLevel(metricNode);

						// Set attribute string.
						if (_outputLevel == 3) {
							WebDimty dimty = metricNode.getDimensionality();
							if (dimty != null) {
								if (!dimty.isEmpty()) {
									// Every unit is visited, but only units of type -1 or -2 with
									// a non-null target add text to the two strings.
									int dimtySize = dimty.size();
									for (int i = 0; i < dimtySize; i++) {
										WebDimtyUnit dimtyUnit = dimty.get(i);
										int dimtyUnitType = dimtyUnit.getUnitType();

										switch (dimtyUnitType) {
											case -2 :
											case -1 : {
												WebObjectInfo obj = dimtyUnit.getTarget();
												if (obj != null) {
													// TODO: What about
													// qualifying attribute
													// forms?

													int currentOutputLevel = 1048581;
													// The display name is added raw here. In
													// _dimtyAsString it is XML-attribute encoded,
													// because that string ends up in a hidden input
													// value.
													_dimtyAttributesAsString += obj.getDisplayName();
													if (_outputLevel == -2) {
														currentOutputLevel = 1048582;
													}

													// Each unit adds seven "~"-separated fields, e.g.
													// "id~1048581~Region~agg~filt~group~pos". A display
													// name containing "~" would add extra fields.
													_dimtyAsString += obj.getID()
														+ "~"
														+ currentOutputLevel
														+ "~"
														+ XMLUtils.encodeXMLAttribute(obj.getDisplayName())
														+ "~"
														+ dimtyUnit.getAggregation()
														+ "~"
														+ dimtyUnit.getFiltering()
														+ "~"
														+ dimtyUnit.getGroupBy()
														+ "~"
														+ dimtyUnit.getRelativePosition();

													if (i < dimtySize - 1) {
														_dimtyAsString += "\u001F";
														_dimtyAttributesAsString += "~";
													}
												}
											}
										}
									}
								}
							} else {
								// Dimty obj MUST be non-null
								Log.logger.logp(Level.WARNING, CLASS_NAME, "setMetricQualOutputLevelAndDimty", "Dimty obj is null");
							}
						}
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "setMetricQualOutputLevelAndDimty");
	}

	/**
	 * Returns true if the dimty is empty. Always true when the metric
	 * qualification output level can be edited; otherwise delegates to
	 * nodeHasDimty.
	 */
	protected boolean isNodeDimtyEmpty(WebNode node) {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "isNodeDimtyEmpty", node);

		// This defaults to true, so when level editing is enabled every node is treated as having
		// no dimty.
		boolean isEmpty = true;

		// This mirrors the condition in renderPromptHiddenInputs. Dimensionality is inspected only
		// when the MQ editor is not rendered.
		if (!isMQLevelEditingSupported() || !isTrue(editMetricQualificationOutputLevel)) {
			isEmpty = !nodeHasDimty(node);
		}

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "isNodeDimtyEmpty", isEmpty ? Boolean.TRUE : Boolean.FALSE);

		return isEmpty;
	}

	/**
	 * Indicates whether or not the metric qualification editing mode is
	 * supported.
	 */
	protected boolean isMQLevelEditingSupported() {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "isMQLevelEditingSupported");

		boolean supported = isDhtmlMode;

		// not supported for expression prompts in XDA mdx reports
		supported = supported && !isXDA_MDX_Report();

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "isMQLevelEditingSupported", supported ? Boolean.TRUE : Boolean.FALSE);

		return supported;
	}

	/**
	 * Determines whether the node is complex, depending on its expression
	 * type, node type, operator function and the prompt's expression type.
	 */
	@Override
	protected boolean isNodeComplex(WebNode node) {
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "isNodeComplex", node);

		boolean complex = true;
		// Default to complex and then do reverse logic in a case by case basis.

		switch (node.getExpressionType()) {
			// These node expression types return without further checks and stay complex.
			case 3 :
			case 4 :
			case 5 :
			case 7 :
			case 8 :
			case 9 :
			case 11 :
			case 12 :
				break;
			default : {
				WebExpressionPrompt exprPrmt = (WebExpressionPrompt) getPrompt().getWebPrompt();
				int expType = exprPrmt.getExpressionType();

				// A node of expression type 14 is simple only when the prompt's expression type is
				// 22.
				if (node.getExpressionType() == 14)
					complex = (expType != 22);
				else if (node.getNodeType() == 4 && isNodeDimtyEmpty(node)) {
					// The last child is treated as the value operand of the comparison.
					WebOperatorNode parentNode = (WebOperatorNode) node;
					WebNode operandNode = parentNode.getLastChild();
					// A dynamic date or another operator as the value operand
					// is always considered complex.

					if (operandNode.getNodeType() == 6) {
						WebTimeNode timeNode = (WebTimeNode) operandNode;
						if (timeNode.isDynamicDate())
							return true;
					}

					if (operandNode.getNodeType() == 4)
						return true;
					else {
						// For function type 1, the first switch alone sets the result. Functions
						// not listed keep the complex default.
						if (parentNode.getFunctionType() == 1) {
							// Functions that are not considered complex
							switch (parentNode.getFunction()) {
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 17:
								case 22:
								case 44:
								case 54:
								case 55:
								case 57:
									complex = false;
									break;
								case 18:
								case 43:
								case 76:
								case 77:
								case 78:
								case 79:
								case 80:
								case 81:
									// These functions count as complex only for prompts of
									// expression type 10.
									complex = expType == 10;
									break;
								case 21:
									complex = expType != 22;
							}
							// This break leaves the outer default case, so the second function
							// switch and the function-23 check below never apply to function type
							// 1.
							break;
						}

						switch (parentNode.getFunction()) {
							case 1 :
							case 2 :
							case 4 :
							case 5 :
							case 17 :
							case 18 :
							case 19 :
							case 20 :
								// These functions count as simple only for prompts of expression
								// type 10. Other functions keep the complex default.
								complex = expType != 10;
						}

						// When the first operand is an operator with function
						// 23, complexity depends on its dimensionality.
						if (parentNode.getChildCount() > 1 && parentNode.getChild(0).getNodeType() == 4) {
							// The cast is safe because node type 4 was just checked. A function-23
							// first operand overrides the result from the switch.
							WebOperatorNode propNode = (WebOperatorNode) parentNode.getChild(0);
							if (propNode.getFunction() == 23)
								complex = nodeHasDimty(propNode);
						}
					}
				}
				break;
			}
		}// end switch

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "isNodeComplex", complex ? Boolean.TRUE : Boolean.FALSE);

		return complex;
	}

	/**
	 * Renders the hidden inputs of this prompt form, including the inputs
	 * required by the metric qualification editor when it is enabled.
	 */
	@Override
	public void renderPromptHiddenInputs(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderPromptHiddenInputs", out);

		// The superclass inputs are rendered first. The MQ editor inputs are added only under the
		// same condition used in isNodeDimtyEmpty.
		super.renderPromptHiddenInputs(out);

		if (isMQLevelEditingSupported() && isTrue(editMetricQualificationOutputLevel))
			renderHiddenInputsForMQEditor(out);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderPromptHiddenInputs");
	}

	/**
	 * Render hidden inputs required by expression prompt mq editor.
	 */
	public void renderHiddenInputsForMQEditor(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderHiddenInputsForMQEditor", new Object[] { out });

		// DHTML mode, prompt type 3 and expression type 10 or 12 are checked again, so calling
		// this method directly renders nothing for other prompts.
		if (isDhtmlMode && getPrompt().getWebPrompt().getPromptType() == 3) {
			int exprType = ((WebExpressionPrompt) getPrompt().getWebPrompt()).getExpressionType();
			if (exprType == 10 || exprType == 12) {
				int pos = getPrompt().getPromptPosition();

				// Create a hidden input for the output level and the dimty of
				// the metric currently edited. Even when there is more than
				// one metric in the answer, only the first metric will be
				// evaluated at the given output level, and hence it is
				// important that we grab the dimensionality from the first
				// metric.

				InputTag hiddenTag = getTagsFactory().newInputHiddenTag();
				// The id and name carry the prompt position, so several prompts on one page do not
				// clash.
				hiddenTag.setAttribute("id", "outputLevel_" + pos);
				hiddenTag.setAttribute("name", "outputLevel_" + pos);
				hiddenTag.setValue(String.valueOf(getOutputLevel()));
				hiddenTag.render(out);

				hiddenTag = getTagsFactory().newInputHiddenTag();
				hiddenTag.setAttribute("id", "attList_" + pos);
				hiddenTag.setAttribute("name", "attList_" + pos);
				// This value is empty unless the output level is 3, because only that level fills
				// the dimty string.
				hiddenTag.setValue(getDimtyAsString());
				hiddenTag.render(out);
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderHiddenInputsForMQEditor");
	}

	/**
	 * Sets extra arguments to be available to stylesheets.
	 */
	@Override
	protected void setExtraArguments() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setExtraArguments");

		super.setExtraArguments();

		// This must run after the superclass setup and before rendering. The label and hidden
		// inputs read the level and dimty strings it sets.
		setMetricQualOutputLevelAndDimty();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setExtraArguments");
	}

	/**
	 * Renders expression prompt label describing metric qual output level.
	 */
	public void renderOutputLevelLabel(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderOutputLevelLabel", out);

		String localizedString = null;
		int pos = getPrompt().getPromptPosition();
		Tag outputLevelLblTag = TagsFactory.getInstance().newSpanTag();
		outputLevelLblTag.setId("outputLevelLabel_" + pos);

		// Only levels 0 to 3 add text. Any other level renders an empty span that still carries
		// the id.
		switch (getOutputLevel()) {
			case 0 : {
				localizedString = getDescriptor(4389);
				outputLevelLblTag.addTextChild(localizedString);
				break;
			}
			case 1 :
				localizedString = getDescriptor(4388);
				outputLevelLblTag.addTextChild(localizedString);
				break;
			case 2 :
				localizedString = getDescriptor(3275);
				outputLevelLblTag.addTextChild(localizedString);
				break;

			case 3 : {
				// read _dimtyAttributesAsString for list of attributes
				StringTokenizer tokens = new StringTokenizer(getDimtyAttributesAsString(), "~");

				localizedString = getDescriptor(2790);
				StringBuffer attrs = new StringBuffer();

				while (tokens.hasMoreTokens()) {
					attrs.append(tokens.nextToken());
					if (tokens.hasMoreTokens())
						attrs.append(", ");
				}
				// The descriptor is cut at its "##" placeholder and the attribute list is appended
				// in parentheses. For example, "Level: ##" with attributes Year and Region gives
				// "Level: (Year, Region)".
				localizedString = localizedString.substring(0, (localizedString.indexOf("##")));
				localizedString += "(" + attrs.toString() + ")";
				outputLevelLblTag.addTextChild(localizedString);
				break;
			}
		}

		outputLevelLblTag.render(out);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderOutputLevelLabel");
	}

	
	/**
	 * Indicates whether the prompt is of cart type. Returns false by default.
	 */
	protected boolean isCart() {
		return false;

	}

	/**
	 * Returns true if the node has simple or advanced dimensionality that
	 * contains at least one unit.
	 */
	private boolean nodeHasDimty(WebNode node) {
		boolean hasDimty = false;

		// Only fetch the dimensionality for simple or advanced dimensionality
		// types.
		if (node.getDimensionalityType() == 4 || node.getDimensionalityType() == 5) {
			hasDimty = (node.getDimensionality().size() != 0);
		}
		return hasDimty;
	}

}
