package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.app.ObjBrowserFolderLinks;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.Scrollable;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.webapi.StringWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

// Transform that renders expressions: operator options, prompt buttons, folder lists
// and small tag helpers.
public class ExpressionGenericTransform extends AbstractAppTransform implements LayoutTransform
{
    //the customized calendar widget
    private GGCalendar _calendar;

    private GGCalendar getCalendar() {
        // The calendar is created once and reused on later calls.
        if (_calendar == null) {
            AppContext appContext = getAppContext();
            if (appContext != null) {
                _calendar = GuiElementFactory.getInstance().newCalendar(appContext);
            }
            _calendar.setCalendarButtonName("calendar_button");
            _calendar.setImage(getImageFolder() + "calendar.gif");
        }
        return _calendar;
    }

	// The current ExpressionBean
	protected ExpressionBean _expressionBean;

    // stacked subexpressions parameter
	protected FormalParameterImpl _stackSubexpressionsParam;

    // separator default value parameter
    protected FormalParameterImpl _separatorParam;

    // allow AQ form elements to be toggled
	protected FormalParameterImpl _allowAQFormElemsToggleParam;

    // hide id forms
	protected FormalParameterImpl _hideIDFormsParam;

    // Determine whether the attribute is a locked attribute or not
	private boolean isAttributeLocked (WebAttribute attribute) {
		boolean retVal = false;
		if (attribute != null) {
			try {
				// Lock type 2 counts as locked. A null attribute, or a failure to get the
				// dimension attribute, gives false; the failure is logged.
				int lockType = attribute.getDimensionAttribute().getLockType();
				retVal = lockType == 2;
			} catch (WebObjectsException woe) {
				Log.logger.logp(Level.WARNING,
                           "com.ralrerix.web.app.transforms.ExpressionGenericTransform",
                           "isAttributeLocked",
                           "(" + woe.getErrorCode() + ") Error obtaining dimension attribute: " + woe.getMessage());
			}
		}
		return retVal;
	}

	/**
     * Gets the latest block begin index from the incremental fetch.
     *
     * @return the latest block begin index
     */
	protected int calculateBlockBegin() {
		// update block begin index using the incremental fetch data
		Scrollable scrollable = getExpressionBean().getIncrementalFetch();
    	int blockBegin = 1;
	    try {
	    	if(scrollable.getBlockSize() != -1) {
                // Block begin is 1-based: with block size 50 and block position 3 it is 1 + (3 -
                // 1) * 50 = 101. A block size of -1 leaves it at 1, and so does any
                // MSTRCheckedException.
                blockBegin += (scrollable.getBlockPosition() - 1) * scrollable.getBlockSize();
	    	}
        } catch (MSTRCheckedException mce) {
            // fall back to the first block
            blockBegin = 1;
        }
		return blockBegin;
	}


	private String getStringFromDescriptorFP(FormalParameter param) {
		String retVal = null;
		String value = (String) param.getValue();
		// A null or empty value falls back to the default value, which is returned as is with no
		// descriptor lookup.
		if (value == null || value.length() == 0 ) {
			value = (String) param.getDefaultValue();
		} else {
			// The value of descriptorXXX is descriptorID, we need to figure out it's string value.
			try {
				// A value that parses as an integer is looked up as a descriptor ID. A value like
				// "abc" is returned unchanged.
				retVal = getDescriptor(Integer.parseInt(value));
			}catch(java.lang.NumberFormatException e) {
			    //if the value is not an integer, just assign value to retVal.
			    retVal = value;
		    }
			return retVal;
		}
		return value;
	}

/**
 * get the single multi select arguments
 */
private String getSingleMultiEventArgumentString (WebEvent event, String[] otherArguments) {
	FlatStateSerializer ss = new FlatStateSerializer();
	// The order of the addStr calls fixes the order in the state: event ID, source path, then the
	// other arguments as given.
	ss.addStr (String.valueOf(event.getID()));

	String sourcePath = event.getSourcePath(); // expression path
	if (sourcePath == null) {
		// Without an explicit source path, one is built from the source's path and the event ID.
		// For example, path "a.b" with ID 7 gives "a.b.7".
		sourcePath = event.getSource().getPath() + "." + event.getID();
	}
	ss.addStr (sourcePath);
	// A null argument array adds nothing after the source path.
	if (otherArguments != null)
	for (int i = 0, n = otherArguments != null ? otherArguments.length : 0; i < n; i++) {
		ss.addStr (otherArguments[i]);
	}
	// has now the string serialized data

	List arguments = new ArrayList();
	arguments.add(ss.getState());
	return ss.getState();
}


	/**
     * Returns true if the subexpression is in error.
     */
    protected boolean isSubexpressionInError(WebNode node) {
        // Hook for subclasses; by default no subexpression is reported as in error.
        return false;
    }

    /**
     * Checks whether to allow user to toggle the visibility of advanced qualification form elements.
     */
    protected boolean canToggleAQFormElements(WebAttribute attr) {
        // Any value other than Boolean.TRUE, including null, gives false.
        return (_allowAQFormElemsToggleParam.getValue() == Boolean.TRUE);
    }

    /**
     * Checks if the current node allows the selection of elements.
     *
     * @return true if the node allows element browsing for that node, false otherwise.
     */
    protected boolean canSelectElements(WebAttribute attr) {
        // Hook for subclasses; by default element selection is always allowed.
        return true;
    }

    /**
     * Checks whether the given Expression node can be edited.
     *
     * @param expNode the node to be checked
     * @return true if it can be edited; false otherwise.
     */
    protected boolean canEditSubexpression(WebNode expNode) {
    	// cannot edit a cancelled prompt node
    	if ( expNode.isCancelledPrompt() ) return false;

		// cannot edit the prompted node
		if (getConstantPrompt(expNode, 1) != null) return false;


        boolean editable = true;
        int nodeType = expNode.getExpressionType();

        // For expression type 12, function type 1 takes the left operand from the first child;
        // other function types look one level deeper, under the first child.
        if (nodeType == 12) {
            WebNode leftNode = null;
            int funcType = ((WebOperatorNode) expNode).getFunctionType();
            if (funcType == 1) {
                leftNode = expNode.getFirstChild();
            } else {
                if (expNode.getFirstChild() != null)
                    leftNode = expNode.getFirstChild().getFirstChild();
            }

            if (leftNode != null) {
                if (leftNode.getNodeType() == 5) {
                    // Node type 5 is cast to WebShortcutNode. A hidden target makes the node
                    // non-editable, while a null target leaves it editable.
                    WebShortcutNode shortcutNode = (WebShortcutNode) leftNode;
                    WebObjectInfo objInfo = shortcutNode.getTarget();
                    if (objInfo != null) {
                        if (objInfo.isHidden()) {
                            editable = false;
                        }
                    }
                }
            }

            // The right side is checked only if the left side left the node editable.
            if (editable) {
                WebNode rightNode = null;
                rightNode = expNode.getLastChild();
                if (rightNode != null) {
                    if (rightNode.getNodeType() == 5) {
                        WebShortcutNode shortcutNode = (WebShortcutNode) rightNode;
                        WebObjectInfo objInfo = shortcutNode.getTarget();
                        if (objInfo != null) {
                            if (objInfo.isHidden()) {
                                editable = false;
                            }
                        }
                    }
                }
            }
        } else if (nodeType == 9) {
            int func = ((WebOperatorNode) expNode).getFunction();

            // These function codes make the node non-editable; all others stay editable.
            switch (func) {
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 1000:
                editable = false;
                break;
            default:
                editable = true;
            }
        } else if (nodeType == 7) {
        	// Expression type 7 is never editable.
        	editable = false;
        }
        return editable;
    }

    /**
     * Returns true if stacked subexpression ui is enabled for this transform.
     */
    protected boolean isStackedSubexpEnabled() {
        // Editable transforms always get the stacked UI, whatever the parameter says.
        return _stackSubexpressionsParam.getValue() == Boolean.TRUE || isEditable();
    }

    /**
     * Return the default separator for complex attribute
     * @return String
     */
    protected String getSeparator () {
    	return (String)_separatorParam.getValue();
    }

    /**
     * Checks if any child of the node after the first one is a big decimal node
     * @param node the node to check
     * @return true if such a child exists
     */
    private boolean isBigDecimal(WebNode node) {
        // Starts at index 1, skipping the first child. A node with zero or one child returns
        // false.
        for(int i = 1; i < node.getChildCount(); ++i) {
            if(node.getChild(i).getNodeType() == 10)
                return true;
        }
        return false;
    }

	protected void addAttrsToTag(Map attrs, Tag tag) {
		if (attrs != null) {
			Iterator itr = attrs.keySet().iterator();
			while (itr.hasNext()) {
				Object objKey = itr.next();
				// Entries whose key or value is not a String, null values included, are skipped
				// without notice.
				if (! (objKey instanceof String)) {
					continue;
				}
				String key = (String)objKey;
				Object objValue = attrs.get(key);
				if (! (objValue instanceof String)) {
					continue;
				}
				tag.setAttribute(key, (String)objValue);
			}
		}
	}

	private boolean isChildUnderNotNode (WebNode exp,   int childKey) {
    	// True only for a one-child node matching all three codes whose only child has the given
    	// key.
    	return exp.getExpressionType()==14 &&
    		exp.getNodeType() == 4 &&
    		((WebOperatorNode)exp).getFunction()==21 &&
    		exp.getChildCount() == 1 &&
    		exp.getChild(0).getKey() == childKey;
	}

    /**
     * Returns true when not rendering DHTML.
     */
    public boolean isNotDhtml() {
        return !isDhtml();
    }

    /**
     * Per-render state: the expression, the current node and its left and right nodes. All of
     * these start as null.
     */
    public class Context extends AbstractAppTransform.Context {

        private WebNode _leftNode;
        private WebNode _rightNode;
        private WebNode _node;
        private WebExpression _exp;

        public Context () {
            super();
        }

        public WebExpression getExpression () { return _exp; }
        public WebNode getLeftNode () { return _leftNode; }
        public WebNode getRightNode () { return _rightNode; }
        public WebNode getNode () { return _node; }
        public void setExpression (WebExpression exp) { _exp = exp; }
        public void setLeftNode (WebNode n) { _leftNode = n; }
        public void setRightNode (WebNode n) { _rightNode = n; }
        public void setNode (WebNode n) { _node = n; }

    }

    @Override
	protected TransformContext newContext() {
		// Returns this Context type, so the transform context can be cast to Context.
		return new Context();
	}

	/*
     * Returns true if under the "hideIDForms" mode and the attribute has any non-ID form;
     * false otherwise
     */
    private boolean fixHideIDForms(WebAttributeForms forms) throws IndexOutOfBoundsException {
    	// Only the Boolean.TRUE value enables hiding; null or any other value counts as false.
    	boolean hideIDForms = ( _hideIDFormsParam.getValue() == Boolean.TRUE );
    	if ( hideIDForms ) {
			boolean hasNonIDForm = false;
			for ( int i = 0; i < forms.size(); i++ ) {
			   	if ( !forms.get(i).isIDForm() )	{
			   		hasNonIDForm = true;
			   	    break;
			   	}
			}
			// If every form is an ID form, or the list is empty, hiding is turned off so the
			// attribute still shows some form.
			if ( !hasNonIDForm ) {
				hideIDForms = false;
			}
			return hideIDForms;
        }
    	// not able to check so just return what is stored in transform
		return hideIDForms;
    }

    /**
     * Retrieves the type of forms from the particular attribute.
     */
    protected WebAttributeForms getForms(WebAttribute attr, int formType)
			throws UnsupportedOperationException, IllegalArgumentException {
    	WebAttributeForms formsToUse = null;
    	WebWorkingSet workingSet = getWorkingSet();
    	// The working set is used only when form lookup is redirected to it and the attribute is
    	// not derived. Form type 2 gives all forms, types 1 and 3 give view forms, and any other
    	// type returns null.
    	if (useWorkingSetForFormLookup() && !workingSet.isDerivedAttribute(attr)) {
    		if (formType == 2)
    			formsToUse = workingSet.getForms(attr);
    		else if (formType == 1 || formType == 3)
    			formsToUse = workingSet.getViewForms(attr);
    	} else {
    		// An attribute without details is repopulated first, with the element block count set
    		// to 0. If that fails, the failure is logged and the forms are read from the attribute
    		// as it stands.
    		if (!attr.hasDetails()){
	        	// get the latest instance
	        	try {
	        		attr.getElementSource().setBlockCount(0);
	        		_expressionBean.populateObject(attr);
	        	}
	        	catch (WebBeanException e) {
	        		Log.logger.logp(Level.WARNING,
	        				"com.ralrerix.web.app.transforms.ExpressionGenericTransform",
	        				"getForms",
	        				"(" + e.getErrorCode() + ") Error while updating WebAttribute instance: " + e.getMessage());
	        	}
			}

        	// Any form type other than 1, 2 or 3 returns null.
        	if (formType == 1) {
            	formsToUse = attr.getBrowseForms();
        	} else if (formType == 2) {
        		formsToUse = attr.getForms();
        	} else if (formType == 3) {
        		formsToUse = attr.getTemplateForms();
        	}
    	}
        return formsToUse;
    }

    /**
     * Indicates whether the appropriate forms should be looked up in the working set.
     */
    protected boolean useWorkingSetForFormLookup() {
    	// The working set is used for view filters, for bean type 9 and for view reports.
    	return isViewFilter()
    		|| (_expressionBean.getExpressionBeanType() == 9)
    		|| isViewReport();
    }

    /**
     * Determines whether the form should be shown or not. Only forms that have a base
     * attribute form are rendered.
     * @param af the form to check
     * @return True if the form should be rendered, false filtered out.
     */
    protected boolean shallRenderForm ( WebAttributeForm af ) {
        boolean show = false;
        // Only forms backed by a base attribute form are rendered.
        show = af.hasBaseAttributeForm();
    	return show;
    }

    /**
     * Renders the list of options to be displayed in the Advanced Qualification drop-down list box.
     *
     * @param m the markup output to render the options to
     * @param selOp the currently selected operator type
     * @param preserveElemListState whether or not to preserve the state of the element list visibility when switching between operators.  a value of true means don't redraw the element list on an operator switch
     */
    protected void renderAQOperatorOptions (MarkupOutput m, int selOp, boolean preserveElemListState) {
		// add advanced qualification operators
		renderAQOperatorOption(m, 6, 2795, selOp);
		renderAQOperatorOption(m, 7, 2796, selOp);
		renderAQOperatorOption(m, 8, 521, selOp);
		renderAQOperatorOption(m, 10, 522, selOp);
		renderAQOperatorOption(m, 9, 523, selOp);
		renderAQOperatorOption(m, 11, 524, selOp);

		// With preserveElemListState true, only the first six operators are offered.
		if (!preserveElemListState) {
			renderAQOperatorOption(m, 17, 519, selOp);
			renderAQOperatorOption(m, 44, 614, selOp);
			renderAQOperatorOption(m, 76, 686, selOp);
			renderAQOperatorOption(m, 79, 2784, selOp);
			renderAQOperatorOption(m, 77, 687, selOp);
			renderAQOperatorOption(m, 80, 2785, selOp);
			renderAQOperatorOption(m, 78, 688, selOp);
			renderAQOperatorOption(m, 81, 2786, selOp);
			renderAQOperatorOption(m, 18, 525, selOp);
			renderAQOperatorOption(m, 43, 526, selOp);
			renderAQOperatorOption(m, 54, 2202, selOp);
			renderAQOperatorOption(m, 55, 2203, selOp);
			renderAQOperatorOption(m, 22, 898, selOp);
			renderAQOperatorOption(m, 57, 2394, selOp);
		}
	}

    /**
     * Renders the HTML OPTION tag for the Advanced Qualification operator.
     *
     * @param m the markup output to render to
     * @param opSymbol the operator itself
     * @param opNameId the internal descriptor ID of the operator name
     * @param selOp the currently selected operator type
     */
    protected void renderAQOperatorOption (MarkupOutput m, int opSymbol, int opNameId, int selOp) {
		// The value has the form symbol~1 (for example, 8 gives "8~1"), the same shape the simple
		// qualification options use with type 1.
		HTMLHelper.generateOPTION(m, 0, opSymbol + "~1", getDescriptor(opNameId), opSymbol == selOp, "");
	}

    /**
     * Returns true if the text operators can be shown for metric qualifications,
     * depending on the metric validation level.
     */
    protected boolean canShowMetricTextOperators() {
    	return (getMetricValidationLevelFromProperties() == 2);
    }

    /** Retrieves the current restriction validation level for user-defined qualifications on metrics
     * from the FilterValidation properties; defaults to 1.
     */
    private int getMetricValidationLevelFromProperties() {
    	// Level 1 is kept when the bundle is missing, the key is absent or the value is not an
    	// integer. Every such failure is caught and logged below.
    	int metricValidationLevel = 1;

    	try {
    		ResourceBundle properties = null;

    		// try the bundle under resources first
    		try {
    			// Failure here is swallowed so that the classpath lookup below is still tried.
    			properties = java.util.ResourceBundle.getBundle("resources.FilterValidation");
    		} catch (Exception ex) {}

    		// otherwise look up the bundle on the classpath
    		if (properties == null) {
    			properties = ResourceBundle.getBundle("FilterValidation");
    		}

    		if (properties != null) {
    			// A missing key throws rather than returning null; the outer catch then keeps the
    			// default.
    			String value = properties.getString("metricValidationLevel");
        		if ( value != null && value.length() > 0) {
        			metricValidationLevel = Integer.parseInt(value);
        		}
    		}
    	}
    	catch (Exception e)
    	{
    		Log.logger.logp(Level.WARNING,
    				"com.ralrerix.web.app.transforms.ExpressionGenericTransform",
                    "getMetricValidationLevelFromProperties",
                    e.getMessage());
    	}

    	return metricValidationLevel;
    }

    /**
     * Renders the list of options to be displayed in the Simple Qualification drop-down list box.
     *
     * @param m the markup output to render the options to
     * @param selOp the currently selected operator type
     * @param opType the currently selected operator type value
     * @param preserveElemListState whether or not to preserve the state of the element list visibility when switching between operators.  a value of true means don't redraw the element list on an operator switch
     */
    protected void renderMQOperatorOptions (MarkupOutput m, int selOp, int opType, boolean preserveElemListState) {
		// add simple qualification operators
		renderMQOperatorOption(m, 6, 2795, selOp);
		renderMQOperatorOption(m, 7, 2796, selOp);
		renderMQOperatorOption(m, 8, 521, selOp);
		renderMQOperatorOption(m, 10, 522, selOp);
		renderMQOperatorOption(m, 9, 523, selOp);
		renderMQOperatorOption(m, 11, 524, selOp);

		// With preserveElemListState true, only the first six operators are offered.
		if (!preserveElemListState) {
			renderMQOperatorOption(m, 17, 519, selOp);
			renderMQOperatorOption(m, 44, 614, selOp);
			renderMQOperatorOption(m, 54, 2202, selOp);
			renderMQOperatorOption(m, 55, 2203, selOp);

			// These six operators appear only when the metric validation level is exactly 2.
			if (canShowMetricTextOperators()) {
				renderMQOperatorOption(m, 77, 687, selOp);
				renderMQOperatorOption(m, 80, 2785, selOp);
				renderMQOperatorOption(m, 78, 688, selOp);
				renderMQOperatorOption(m, 81, 2786, selOp);
				renderMQOperatorOption(m, 18, 525, selOp);
				renderMQOperatorOption(m, 43, 526, selOp);
			}

			renderMQOperatorOption(m, 22, 898, selOp);
			renderMQOperatorOption(m, 57, 2394, selOp);

			// Operators 1 and 2 are listed twice, with type 2 and with type 3, giving the values
			// "1~2", "2~2", "1~3" and "2~3".
			renderMQOperatorOption(m, 1, 2, 529, selOp, opType);
			renderMQOperatorOption(m, 2, 2, 530, selOp, opType);

			renderMQOperatorOption(m, 1, 3, 529, selOp, opType);
			renderMQOperatorOption(m, 2, 3, 530, selOp, opType);
		}
	}

    // renders the operator options for a MeNode qualification
    protected void renderMeNodeQualOperatorOptions (MarkupOutput m, int selOp, int selType) {
		// add simple qualification operators
		renderMQOperatorOption(m, 6, 2795, selOp);
		renderMQOperatorOption(m, 7, 2796, selOp);
		renderMQOperatorOption(m, 8, 521, selOp);
		renderMQOperatorOption(m, 10, 522, selOp);
		renderMQOperatorOption(m, 9, 523, selOp);
		renderMQOperatorOption(m, 11, 524, selOp);
		renderMQOperatorOption(m, 17, 519, selOp);
		renderMQOperatorOption(m, 44, 614, selOp);
		renderMQOperatorOption(m, 54, 2202, selOp);
		renderMQOperatorOption(m, 55, 2203, selOp);
	}


    /**
     * Renders the HTML OPTION tag for the Simple Qualification operator.
     *
     * @param m the markup output to render to
     * @param opSymbol the operator itself
     * @param opNameId the internal descriptor ID of the operator name
     * @param selOp the currently selected operator type
     */
    protected void renderMQOperatorOption (MarkupOutput m, int opSymbol, int opNameId, int selOp) {
    	// Uses type 1 for both the option and the selected type, so the value is "opSymbol~1" and
    	// selection depends on the symbol alone.
    	renderMQOperatorOption(m, opSymbol, 1, opNameId, selOp, 1);
	}

	/**
	 * Renders the HTML OPTION tag for the Simple Qualification operator.
     *
     * @param m the markup output to render to
     * @param opSymbol the operator itself
     * @param opType the operator type
     * @param opNameId the internal descriptor ID of the operator name
     * @param selOp the currently selected operator type
     * @param selType the value of the currently selected operator type
	 */
	protected void renderMQOperatorOption (MarkupOutput m, int opSymbol, int opType, int opNameId, int selOp, int selType) {
		String opName = getDescriptor(opNameId);
		// Type 3 variants share the type 2 descriptor, so the "(%)" suffix is what tells them
		// apart in the list.
		if (opType == 3) {
			opName += "(%)";
		}
		// An option is selected only when both symbol and type match. For example, selOp 1 with
		// selType 3 selects the "1~3" option and not "1~2".
		HTMLHelper.generateOPTION(m, 0, String.valueOf(opSymbol) + "~" + opType, opName, ((selOp == opSymbol) && (selType == opType)), "");
	}

	/**
	 *	Defines if the transform supports the prompt editor.
	 * Must be overridden to add support
	 */
	protected boolean supportsPromptEditor() {
		// Hook for subclasses; returns false unless overridden.
		return false;
	}
	/**
	 * To be overridden, to allow subclasses to include pre-build attributes in prompt buttons
	 * @return the attributes to add to the prompt buttons, or null for none
	 */
	protected Map getAttributesForPromptButton(){return null;}

	protected void renderPromptButton(MarkupOutput m, int promptType, String id, boolean disabled) {
		renderPromptButton(m, promptType, id, disabled, false);
	}

  /**
   * Renders a prompt button.
   *
   * @param m     the markup output.
   * @param promptType the prompt type, which selects the button's tooltip.
   * @param promptbtn_name the name and id of the button.
   * @param disabled whether the button is styled as disabled.
   * @param disableVisually whether the button is disabled.
   */
	protected void renderPromptButton(MarkupOutput m,
			int promptType,
			String promptbtn_name,
			boolean disabled,
			boolean disableVisually) {
		String styleSet;

		// disableVisually wins over disabled. Only disableVisually sets the HTML disabled
		// attribute; disabled alone changes just the CSS classes.
		if (disableVisually) {
			styleSet = "promptButtonDisabled";
		} else if (disabled) {
			styleSet = "mstrIcon-ls mstrIcon-lsPrompt msIconDisabled";
		}else{
			styleSet = "mstrIcon-ls mstrIcon-lsPrompt";
		}

		WebEvent event = getAddEmbeddedPromptEvent();
		// The event arguments are a fixed code followed by the prompt type, both as strings, in
		// this order.
		String[] args = {String.valueOf(262144041), String.valueOf(promptType)};
		// The button is written only for DHTML with the update manager enabled; otherwise this
		// method writes nothing at all.
		if (isDHTML && isUpdateManagerEnabled()) {
			// the tooltip depends on the prompt type
			int alt;
			// The tooltip descriptor is picked by prompt type; any type other than 1, 2 or 3 gets
			// the generic tooltip.
			switch(promptType){
				case 1:
					alt = 5887;
					break;
				case 2:
					alt = 5885;
					break;
				case 3:
					alt = 5886;
					break;
				default:
					alt = 4357;
					break;
			}
			String promptBtnAlt = getDescriptor(alt);
			InputTag addPromptBtn = HTMLHelper.newInputImage(promptbtn_name, _imgBlank,  "1", "1", promptBtnAlt, newNamespaceEncoder());
			addPromptBtn.setAttribute("id", promptbtn_name);
			addPromptBtn.setCssClass(styleSet);
			if (disableVisually) {
				addPromptBtn.setAttribute("disabled", "true");
			}

			addPromptBtn.setAttribute("align", "absmiddle");
			StringBuffer sb = new StringBuffer();
			sb.append("javascript:");
			generateUpdateManagerEventJSString(sb, getPromptButtonSourcePath(), event, args, true);
			addPromptBtn.setAttribute("onclick", sb.toString());

			// Subclass attributes are added after the ones set above. A null map adds nothing.
			Map promptAttributes = getAttributesForPromptButton();
			addAttrsToTag (promptAttributes, addPromptBtn);
			addPromptBtn.render(m);
		}
	}



	/**
	 *	Returns the event used to edit an embedded prompt.
	 */

	protected WebEvent getEditEmbeddedPromptEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144037);
	}


	protected WebEvent getAddEmbeddedPromptEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144036);
	}
	//remove embedded prompt
	protected WebEvent getRemovePromptEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144039);
	}
	/**
	 *	Return the sourcePath of the eventTarget
	 */
	protected String getPromptButtonSourcePath() {
		return getEventTargetExpressionBean().getPath();
	}


    // tests whether this is a view limit
    private boolean isViewLimit () {
        // Two bean type codes count as a view limit.
        return _expressionBean.getExpressionBeanType() == 8
        	|| _expressionBean.getExpressionBeanType() == 12;
    }

    /**
     * To handle the rendering for MeNodeQualification
     * @param node the node to check
     * @return true if the first child of the node is a current user placeholder
     */
    private boolean isMeNodeExpression (WebNode node) {
    	 if (node == null) return false;
    	 WebNode child = node.getFirstChild();
    	 if (child != null) {
    	 // True only when the first child has node type 9. A null node or a node without children
    	 // gives false.
    	 if (child.getNodeType() == 9) {
    		 return true;
    	 }
    	 }
    	 return false;
    }

    private WebIServerSession getSession() {
		return (WebIServerSession) _expressionBean.getSessionInfo();
	}


	/**
     * Method to get the NumberLocale.
     * @return number locale
     */
	 private Locale getNumberLocale() {
    	// The number locale is preferred. The display locale is used when there is no number
    	// locale or it carries no Locale.
    	WebLocale wLoc = getSession().getNumberWebLocale();
    	if (wLoc != null && wLoc.getLocale() != null) {
    		return wLoc.getLocale();
    	}
    	return getSession().getDisplayLocale();
	 }

	/**
	* Get the String representation of the flattened folder path of the given context.
	* */
	public String getFlattenedContextFolderPath(int contextID) {

		//if list is not built yet, build it.
		if (selectedPath.get(contextID) == null)
			buildFlattenedContextFolderList(contextID);
		// The folder list and the selected path are built together and cached per context ID. A
		// null stored path causes a rebuild on every call.
		return selectedPath.get(contextID);
	}

	/**
	    * Builds the flattened folder list and the selected path of the given context.
	    * */
	   private void buildFlattenedContextFolderList(int contextID) {
		   // The wrapper receives the selected path as a side output of building the list.
		   StringWrapper wrap =  new StringWrapper();
		   List ancHashTable = buildFlattenedList(contextID, wrap);
		   this.flattenedAncestorList.put(contextID, ancHashTable);
		   this.selectedPath.put(contextID, wrap.getString());
	   }

	   protected List buildFlattenedList(int contextID, StringWrapper wrap) {
			return ObjBrowserFolderLinks.getFlattenedContextFolderList (
					contextID,
					this.getAppContext(),
					this.getProjectID(),
					_bean,
					wrap);

	   }

		/**
		 * Get the flattened folder list of the given context.
		 * */
		public List getFlattenedContexFolderList(int contextID) {

			//if list is not built yet, build it.
			if (this.flattenedAncestorList.get(contextID) == null)
				buildFlattenedContextFolderList(contextID);
			// A build triggered here also fills the selected path for this context ID.
			return this.flattenedAncestorList.get(contextID);
		}

	/** Controls whether OWNER name is off mouse-over. */
	public boolean includeOwnerInfo() {
		return false;
	}

	/** Controls whether MODIFIED DATE is off mouse-over. */
	public boolean includeTimeInfo() {
		return false;
	}

	/** Controls color-coding of object types. */
	public boolean isShowObjectTags() {
		return false;
	}

	/**
	 * Both maps are keyed by context ID and filled together by buildFlattenedContextFolderList.
	 */
	private HashMap<Integer, List<?>> flattenedAncestorList = new HashMap<Integer, List<?>> ();

	// hold the data selectedPath
	private HashMap<Integer, String> selectedPath = new HashMap<Integer, String> ();


	public String getCssName (WebObjectInfo objInfo){
		return WidgetTransformHelper.getCssName (objInfo, _bean, true);
	}
	
	@Override
	public String getDisplayName (WebObjectInfo objInfo){
		return WidgetTransformHelper.getDisplayName (objInfo, _bean);
	}

	/**
	 * Returns the value of the preference as an integer, or the default value
	 * if the preference has no value.
	 * 
	 * @param preference
	 *            name of the preference
	 * @param defaultValue
	 *            default value to return if no value exist
	 * @return the preference value as an integer
	 */
	public int getPreferenceIntegerReplaceNull(String preference, int defaultValue) {
		String strValue = getPreferenceValue(preference);
		if (strValue == null) {
			return defaultValue;
		}
		// A null preference returns the default. A non-numeric or empty value throws
		// NumberFormatException to the caller.
		int intValue = Integer.parseInt(strValue);
		return intValue;
	}

	/**
	 * Add an option child to a {@link SelectTag}. The
	 * <code>valueToDisplay</code> is added as the text and the
	 * <code>intValue</code> as the value of the option. By comparing
	 * <code>intValue</code> with <code>representedValue</code> we find out
	 * if this option is selected and we set the selected attribute of it so that
	 * it will be selected when rendered.
	 * 
	 * @param select
	 *            The {@link SelectTag} to which we add the option.
	 * @param valueToDisplay
	 *            The value will be displayed in the options as the text.
	 * @param intValue
	 *            The int value is used to set the option's value attribute.
	 * @param representedValue
	 *            The value is represented by this option. This value is
	 *            compared with the intValue attribute and if they are equal we
	 *            assign this option as selected.
	 */
	protected void addOption(SelectTag select, int intValue, String valueToDisplay, 
			int representedValue) {

		// The option is selected only when intValue equals representedValue.
		Tag currentOption = generateOptionTag(valueToDisplay, String.valueOf(intValue),
				(intValue == representedValue));
		select.addChild(currentOption);
	}

	protected Tag generateOptionTag(String text, String currentEntryValue, boolean selected) {
		Tag entry = getTagsFactory().newTag("option");
		entry.addTextChild(text);
		entry.setAttribute("value", currentEntryValue);
		if (selected) {
			// The selected attribute is set only for the chosen option; unselected options carry
			// no such attribute.
			entry.setAttribute("selected", "1");
		}
		return entry;
	}

	/**
	* Returns true if the filter expression can be edited: the transform is editable
	* and the given flag is not set.
	*/
	boolean isEditableFilterExpr(WebNode node, boolean isEditable) {
		// True only when the transform is editable and the flag passed in is false.
		return isEditable() && !isEditable;
	}

}
