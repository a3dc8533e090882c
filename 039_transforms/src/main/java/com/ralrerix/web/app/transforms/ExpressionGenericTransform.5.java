package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;
import java.util.Map;

public class ExpressionGenericTransform extends AbstractAppTransform implements LayoutTransform
{

	protected ExpressionBean _expressionBean;

	protected FormalParameterImpl _allowAQElemsSearchParam;

	/**
	 * Inner class to handle the context for this transforms. The context
	 * contains the expression, left node, right node and node object.
	 */
	public class Context extends AbstractAppTransform.Context {

		/**
		 * This state is overwritten by each render call and describes the node currently being
		 * rendered.
		 */
		private WebNode _leftNode;
		private WebNode _rightNode;
		private WebNode _node;
		private WebExpression _exp;

		public Context() {
			super();
		}
		/**
		 * @return Returns the expression.
		 */
		public WebExpression getExpression() {
			return _exp;
		}
		/**
		 * @return Returns the leftNode.
		 */
		public WebNode getLeftNode() {
			return _leftNode;
		}
		/**
		 * @return Returns the rightNode.
		 */
		public WebNode getRightNode() {
			return _rightNode;
		}
		/**
		 * @return Returns the node.
		 */
		public WebNode getNode() {
			return _node;
		}
		/**
		 * @param expression The expression to set.
		 */
		public void setExpression(WebExpression expression) {
			_exp = expression;
		}
		/**
		 * @param leftNode The leftNode to set.
		 */
		public void setLeftNode(WebNode leftNode) {
			_leftNode = leftNode;
		}
		/**
		 * @param rightNode The rightNode to set.
		 */
		public void setRightNode(WebNode rightNode) {
			_rightNode = rightNode;
		}
		/**
		 *
		 * @param node The node to set.
		 */
		public void setNode(WebNode node) {
			_node = node;
		}

	}

	private boolean attributeHasStringForms(WebAttribute attr) {
		boolean ret = false;
        // When details are missing, the block count is set to 0 only for the detail fetch. The
        // finally block restores the caller's value even when the fetch throws or the catch
        // returns.
        if (!attr.hasDetails()){
            // Current attribute doesn't have details yet. Need fetch the detail first.
            int oldBlockCount = attr.getElementSource().getBlockCount();
            attr.getElementSource().setBlockCount(0);
            try{
                addAttDetails(attr);
            }
            catch (WebObjectsException we)
            {
                // A failed detail fetch counts as having such forms, so the caller keeps match
                // case available.
                return true;
            }
            finally{
                attr.getElementSource().setBlockCount(oldBlockCount);
            }
        }
		WebAttributeForms forms = attr.getBrowseForms();
		// Null browse forms are treated the same way as a failed fetch and return true.
		if (forms == null)
			return true;
		for (int i = 0; i < forms.size(); i++) {
			WebAttributeForm frm = forms.get(i);
            // The method returns true as soon as any browse form has base data type 8 or 9, and
            // false when there is no such form or the list is empty.
            if ((frm.getBaseAttributeFormDataType() == 8)
                    || (frm.getBaseAttributeFormDataType() == 9))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Subclasses can override how details are fetched. A WebObjectsException here makes
	 * attributeHasStringForms return true.
	 */
	protected void addAttDetails(WebAttribute attr) throws WebObjectsException {
	    attr.addDetails(true);
	}

	protected boolean isItemKeptInCartAvailable() {
		String ikic = getPreferenceValue("cartItemKeptInCartAvailable");
		boolean ret = true;
		// A null or empty preference falls back to true. Any other value is true only when it is
		// exactly "1".
		if (ikic != null && ikic.length() > 0)
			ret = "1".equals(ikic);
		return ret;
	}

	protected void initializeCartSettings(Cart cart, WebEvent addOrRemoveEvent,
			int blockBegin, int blockCount, int totalCount, WebAttribute attr) {
		// The list object name is read from the add or remove event and then passed to the
		// overload.
		String listObjectName = addOrRemoveEvent
				.getArgumentName(262144035);
		initializeCartSettings(cart, listObjectName, blockBegin, blockCount,
				totalCount, attr);
	}

	protected void initializeCartSettings(Cart cart,
			final String listObjectName, int blockBegin, int blockCount,
			int totalCount, WebAttribute attr) {
		WebEvent addElementsEvent = getAddElementsEvent();
		WebEvent removeElementsEvent = getRemoveElementsEvent();
		WebEvent elemsSearchEvent = getElemsSearchEvent();
		WebEvent lastPageEvent = getLastPageEvent();
		WebEvent firstPageEvent = getFirstPageEvent();
		WebEvent prevPageEvent = getPrevPageEvent();
		WebEvent nextPageEvent = getNextPageEvent();

		String addArgumentName;
		String removeArgumentName;
		String findArgumentName;
		String endArgumentName;
		String firstArgumentName;
		String previousArgumentName;
		String nextArgumentName;
		

		addArgumentName = addElementsEvent.getArgumentName(262144005);
		removeArgumentName = removeElementsEvent.getArgumentName(262144020);
		findArgumentName = elemsSearchEvent.getArgumentName(262144006);
		// The paging arguments are the event IDs as strings, not argument names looked up from the
		// events.
		endArgumentName = String.valueOf(lastPageEvent.getID());
		firstArgumentName = String.valueOf(firstPageEvent.getID());
		previousArgumentName = String.valueOf(prevPageEvent.getID());
		nextArgumentName = String.valueOf(nextPageEvent.getID());

		// This flag is passed as the last argument of every move call.
		boolean rAndL = attr.getSubType() == 3076;
		String rAndLStr = "false";
		if (rAndL) {
			rAndLStr = "true";
		}

		cart.setProperty("outputMode", isDHTML ? Boolean.TRUE : Boolean.FALSE);
		cart.setProperty("searchAvailable", _allowAQElemsSearchParam.getValue());
		cart.setProperty("searchSize", 10);
		cart.setProperty("searchValue", _expressionBean.getUserSearchPattern());
		cart.setProperty("searchFieldEnterButtonJavascript", Boolean.TRUE);
		cart.setProperty("incrementalFetchAvailable", Boolean.TRUE);

		boolean ikic = isItemKeptInCartAvailable();
		// This string is the inverse of ikic: "false" when items are kept in the cart, "true"
		// otherwise. It goes in the sixth slot for add calls and the seventh slot for remove
		// calls.
		String ikicStr = (ikic) ? "false" : "true";

		// The MoveItemsbyListObject arguments are the function name, the source list, the target
		// list, the list object, the selected list (always the remove name), two flags, an "all"
		// flag and the rAndL flag. The add variants and the remove variants swap the source and
		// target lists and the two flags.
		String[] args = {
				"MoveItemsbyListObject",
				"'" + addArgumentName + "'",
				"'" + removeArgumentName + "'",
				"'" + listObjectName + "'",
				"'" + removeArgumentName + "'",
				ikicStr,
				"true",
				"false",
				rAndLStr };
		cart.setProperty("addArgumentList", args);
		cart.setProperty("addDblClickArgumentList", args);

		cart.setProperty("addAllArgumentList", new String[] {
				"MoveItemsbyListObject",
				"'" + addArgumentName + "'",
				"'" + removeArgumentName + "'",
				"'" + listObjectName + "'",
				"'" + removeArgumentName + "'",
				ikicStr,
				"true",
				"true",
				rAndLStr });
		cart
				.setProperty("changeSelected", new String[] { "updateMoveButton",
						"this,'" + addElementsEvent.getID() + "'" });

		String[] removeArgs = {
				"MoveItemsbyListObject",
				"'" + removeArgumentName + "'",
				"'" + addArgumentName + "'",
				"'" + listObjectName + "'",
				"'" + removeArgumentName + "'",
				"true",
				ikicStr,
				"false",
				rAndLStr };
		cart.setProperty("removeArgumentList", removeArgs);
		cart.setProperty("removeDblClickArgumentList", removeArgs);

		cart.setProperty("removeAllArgumentList", new String[] {
				"MoveItemsbyListObject",
				"'" + removeArgumentName + "'",
				"'" + addArgumentName + "'",
				"'" + listObjectName + "'",
				"'" + removeArgumentName + "'",
				"true",
				ikicStr,
				"true",
				rAndLStr });
		cart.setProperty("selectedChangedArgumentList", new String[] {
				"updateMoveButton", "this,'" + removeElementsEvent.getID() + "'" });

		cart.setProperty("availableArgumentName", addArgumentName);
		cart.setProperty("selectedArgumentName", removeArgumentName);
		cart.setProperty("searchArgumentName", findArgumentName);
		cart.setProperty("availableSize", 12);
		cart.setProperty("selectedSize", 12);
		cart.setProperty("addArgumentName", String.valueOf(addElementsEvent
				.getID()));
		cart.setProperty("removeArgumentName", String
				.valueOf(removeElementsEvent.getID()));

		// This may fetch attribute details as a side effect (see attributeHasStringForms).
		cart
				.setProperty(
						"matchCaseAvailable",
						(!attributeHasStringForms(attr)) ? Boolean.FALSE
								: Boolean.TRUE);
		cart.setProperty("matchCaseArgumentName",elemsSearchEvent.getArgumentName(262144007));
		
		cart.setProperty("matchCaseValue", "1");
		
		
		cart.setProperty("matchCaseChecked",_expressionBean.getMatchCase() ? Boolean.TRUE : Boolean.FALSE);
		cart.setProperty("optionTitleValue", Boolean.TRUE);
		if (isDhtml()) {
			cart.setProperty("addCssImage",
					"mstrIcon-btn mstrIcon-btnArrowRightDisabled");
			cart.setProperty("removeCssImage",
					"mstrIcon-btn mstrIcon-btnArrowLeftDisabled");
		}

		// incremental fetch setting
		IncrementalFetch iFetch = (IncrementalFetch) cart.getProperty("incrementalFetch");
		iFetch.setProperty("blockBegin", blockBegin);
		iFetch.setProperty("blockCount", blockCount);
		iFetch.setProperty("totalCount", totalCount);
		iFetch.setProperty("endArgument", endArgumentName);
		iFetch.setProperty("firstArgument", firstArgumentName);
		iFetch.setProperty("previousArgument", previousArgumentName);
		iFetch.setProperty("nextArgument", nextArgumentName);
		// An empty block-begin argument name is passed, with element-based paging turned off.
		iFetch.setProperty("blockBeginArg", "");
		iFetch.setProperty("elementBased", Boolean.FALSE);
		iFetch.setProperty("fetchEvent", getEventTargetExpressionBean()
				.getWebEvent(262144029));
		iFetch.setProperty("goToArgId", 262144033);

		cart.setProperty("findArgumentName", String.valueOf(elemsSearchEvent
				.getID()));
	}

	protected void renderMQUnitComparison(MarkupOutput output, String operationValue, WebEvent e) {
		String argumentName = e.getArgumentName(262144032);

		Tag ulTag = getTagsFactory().newSelectTag();
		ulTag.setId(argumentName);
		ulTag.setAttribute("name", argumentName);

		WebFolder folder = getAvailableObjectsFolder();
		ulTag.getContent();
		// A null or empty folder renders an empty select.
		if (folder != null && folder.size() > 0) {
			for (int i = 0; i < folder.size(); i++) {
				WebObjectInfo objectInfo = folder.get(i);
				if (!shouldShowObject(objectInfo)) {
					continue;
				}
				WebObjectInfo obj = (WebObjectInfo) objectInfo;
				String value = obj.getID();
				String text = getObjectAlias(obj);
				// A null alias becomes "". The text is passed through a markup output so the
				// option gets its HTML-appended form.
				if (text == null) {
					text = "";
				}
				MarkupOutput mo = WebBeanFactory.getInstance()
						.newMarkupOutput();
				mo.appendHtml(text);
				text = mo.getCopyAsString();
				// The option is preselected when the object ID equals operationValue, so
				// operationValue must not be null.
				boolean select = operationValue.equals(value);
				ulTag.addChild(generateOptionTag(text,
						ExpressionHelper.formatObjectInfoValue(value, 4, text),
						select));
			}
		}
		ulTag.render(output);

	}

	protected boolean shouldShowObject(WebDisplayUnit object) {
		return object.getDisplayUnitType() == 4;
	}

	protected void renderFilterNode(MarkupOutput output, WebExpression exp,
			WebNode node, int level, boolean reportEditor) {
		MarkupOutput mo = output;

		Context ctxt = (Context) getContext();
		ctxt.setExpression(exp);
		ctxt.setNode(node);
		// The context is updated before the null check, so a null node still leaves the context
		// holding this expression with no node.
		ctxt.setLeftNode(null); // clean first in case data is not sequentially
								// processed here as we expect.
		ctxt.setRightNode(null);

		if (node == null)// nothing to render for a null node
		{
			return;
		}

		// Only expression type 14 is walked child by child. Every other node is rendered as one
		// subexpression.
		boolean isMQ = node.getExpressionType() == 14;

		if (isMQ) {
			for (int i = 0; i < node.getChildCount(); i++) {
				WebNode child = node.getChild(i);

				if (child.getNodeType() == 4
						&& (((WebOperatorNode) child).getFunction() == 21)) {
					// a Not operator node: render its first child one level
					// deeper
					renderFilterNode(mo, exp, (WebNode) child.getFirstChild(),
							level + 1, reportEditor);
				} else {
					// children of expression type 10 are indented only when
					// the root has more than one child
					renderFilterNode(mo, exp, (WebNode) child, level
							+ ((child.getExpressionType() == 10) ? ((exp
							.getRootNode().getChildCount() > 1) ? 1 : 0) : 1),
							reportEditor);
				}
				// An operator is rendered between each pair of neighbouring children, so n
				// children give n - 1 calls. A type 14 node must be a WebOperatorNode for this
				// cast.
				if (i < node.getChildCount() - 1) {
					renderOperator(mo, (WebOperatorNode) node, (WebNode) child,
							(WebNode) child.getNextSibling(), level
									+ ((child.getExpressionType() == 10) ? ((exp
											.getRootNode().getChildCount() > 1) ? 1
											: 0)
											: 1), reportEditor);
				}
			}
		} else {
			renderSubExpression(output, exp, node, level, reportEditor);
		}
	}

	protected void renderOperator(MarkupOutput output, WebOperatorNode node,
			WebNode left, WebNode right, int level, boolean reportEditor) {
		MarkupOutput mo = output;
		Tag containerTag = null;

		Context ctxt = (Context) getContext();
		ctxt.setNode(node);
		ctxt.setLeftNode(left);
		ctxt.setRightNode(right);

		// In stacked mode the operator goes into the third cell of a new row, after two blank
		// cells. The output is redirected to that cell.
		if (isStackedSubexpEnabled()) {
			// create table
			containerTag = getTagsFactory().newRowTag();

			Tag tdTag = getTagsFactory().newCellTag();
			containerTag.addChild(tdTag);
			tdTag.addTextChild("&nbsp;");

			tdTag = getTagsFactory().newCellTag();
			containerTag.addChild(tdTag);
			tdTag.addTextChild("&nbsp;");

			tdTag = getTagsFactory().newCellTag();
			containerTag.addChild(tdTag);
			tdTag.setAttribute("align", "LEFT");
			tdTag.setAttribute("width", "100%");

			// add indentation
			for (int i = 1; i < level; i++) {
				tdTag.addTextChild(getSeparator());
			}

			mo = tdTag.getContent();
		}

		// construct left and right node relationship tag.
		// the content of the tag is like: '#leftNodeKey#:#rightNodeKey'
		boolean aqEditorLocateNode = !isDHTML
				&& !reportEditor
				&& node.getKey() == _expressionBean.getActiveOperatorNodeKey();

		if (aqEditorLocateNode) {
			String bindKey = node.getTag();
			// second check if bindKey is valid
			if (bindKey != null) {

				int delim = bindKey.indexOf(":"); //$NON-NLS-1$
				// check the valid for every case
				if (delim != -1 && (delim + 2) <= bindKey.length()) {
					String leftString = bindKey.substring(0, delim);
					String rightString = bindKey.substring(delim + 1);

					// parse the node keys
					int leftKey = Integer.parseInt(leftString);
					int rightKey = Integer.parseInt(rightString);

					boolean isLeft = false;
					// first comparison, direct comparison for the left node
					if (leftKey == left.getKey()) {
						isLeft = true;
					} else {
						// Second comparison, if left node is notNode, need
						// check if transparent node key is matched
						isLeft = isChildUnderNotNode(left, leftKey);
					}
					boolean isRight = false;
					if (rightKey == right.getKey()) {
						isRight = true;
					} else {
						// if right node is notNode, need check if transparent
						// node key is matched
						isRight = isChildUnderNotNode(right, rightKey);
					}

					aqEditorLocateNode = isLeft && isRight;
				} else {
					aqEditorLocateNode = false;
				}

			} else {
				aqEditorLocateNode = false;
			}
		}

		// Content is written to mo. In stacked mode that is the cell, which is only emitted to
		// output below.
		renderOperator(output, node, left, right, reportEditor, mo,
				aqEditorLocateNode);

		// The row is rendered last so it includes the operator markup written into its cell.
		if (isStackedSubexpEnabled() && containerTag != null) {
			containerTag.render(output);
		}
	}

	protected void renderOperator(MarkupOutput output, WebOperatorNode node,
			WebNode left, WebNode right, boolean reportEditor, MarkupOutput mo,
			boolean aqEditorLocateNode) throws IllegalStateException,
			IllegalArgumentException {		
			if (aqEditorLocateNode) {
				renderOperatorEditMode(mo, node, left, right);
			} else {
				renderOperatorViewMode(mo, node, left, right, reportEditor);
			}
		
	}

	protected void renderSubExpression(MarkupOutput output,
			WebExpression exp, WebNode node, int level, boolean reportEditor) {
		MarkupOutput mo = output;
		Tag trTag = null;
		if (isStackedSubexpEnabled()) {
			// create table
			trTag = getTagsFactory().newRowTag();

			// add indentation
			Tag tdTag = getTagsFactory().newCellTag();
			trTag.addChild(tdTag);
			tdTag.addTextChild("&nbsp;");

			mo = trTag.getContent();
		}
		// Edit mode requires an editable transform outside the report editor, with this node being
		// the active one.
		boolean for_editing = !reportEditor && isEditable()
				&& _expressionBean.getActiveOperatorNodeKey() == node.getKey();

		if (for_editing) {
			renderSubExpressionEditMode(mo, node, level);
		} else {
			renderSubExpressionViewMode(mo, exp, node, level, reportEditor);
		}
		if (isStackedSubexpEnabled() && trTag != null) {
			trTag.render(output);
		}
	}

	/**
	 * This method is used to determine if the parent is a Not operator node
	 * that is the root or the first child of its own parent.
	 * 
	 * @return true if the parent is such a Not node
	 */
	private boolean isParentFirstNotNode(WebNode child) {
		boolean isFirstNot = false;
		WebNode parent = child.getParent();
		// The child must have a parent, since parent is dereferenced without a null check. A Not
		// parent qualifies when it is the root or its own parent's first child.
		if (parent.getNodeType() == 4
				&& parent.getExpressionType() == 14
				&& ((WebOperatorNode) parent).getFunction() == 21
				&& (parent.getParent() == null || parent.getParent()
						.getFirstChild() == parent)) {
			isFirstNot = true;
		}
		return isFirstNot;
	}

	/**
	 * This method renders the AQ qualify expression in edit mode: an optional
	 * prompt button cell, a cell with the attribute forms and the functions,
	 * and a cell with either the unit selector, the constant textbox or the
	 * constant prompt area, followed by the accept and cancel buttons.
	 * 
	 * @param output
	 * @param operatorNode
	 * @param isUnitMode
	 *            the flag to specify what AQ editing mode we use.
	 */
	protected void renderAQQualifyEditMode(MarkupOutput output,
			WebNode operatorNode, int targetNodeKey, boolean isUnitMode) {
		MarkupOutput mo = output;

		// Create do on event
		WebEvent e = null;
		if (isUnitMode) {
			e = getEventTargetExpressionBean().getWebEvent(262144018);
		} else {
			e = getEventTargetExpressionBean().getWebEvent(262144016);
		}
		// A prompt at constant index 0 switches the value cell from the textbox to the prompt
		// area.
		WebPrompt prompt = getConstantPrompt(operatorNode, 0);
		boolean hasPrompt = false;
		if (prompt != null) {
			hasPrompt = true;
		}

		// The operator node must be a WebOperatorNode, and its first child must be a
		// WebFormShortcutNode (see the cast below).
		WebOperatorNode functionNode = (WebOperatorNode) operatorNode;
		int function = functionNode.getFunction();

		// add prompt button
		if (supportsPromptEditor()) {
			Tag tdTag = getTagsFactory().newCellTag();
			tdTag.setAttribute("align", "Right");
			tdTag.setStyle("width: auto;");
			tdTag.setAttribute("valign", "MIDDLE");
			tdTag.addTextChild("&nbsp;&nbsp;");

			mo = tdTag.getContent();
			renderPromptButton(mo, 3,
					"promptButton", false);
			tdTag.addTextChild("&nbsp;");
			tdTag.render(output);
		}

		Tag tdTag = getTagsFactory().newCellTag();
		tdTag.setAttribute("valign", "MIDDLE");
		tdTag.setAttribute("width", "4%");
		tdTag.setAttribute("nowrap", "");
		// add a space between prompt and the attribute forms
		tdTag.addTextChild("&nbsp;");
		// render attribute and forms
		renderAQQualifyAttrForms(tdTag.getContent(), operatorNode,
				(WebFormShortcutNode) operatorNode.getFirstChild(), e,
				hasPrompt);

		// add space
		tdTag.addTextChild("&nbsp;");

		// Render the AQ qualify function selections
		renderAQQualifyFunctions(tdTag.getContent(), function, isUnitMode, e,
				hasPrompt);
		tdTag.render(output);

		// value section
		tdTag = getTagsFactory().newCellTag();
		tdTag.setAttribute("valign", "MIDDLE");
		tdTag.setAttribute("nowrap", "1");

		// the unit case
		if (isUnitMode) {
			// perform actual drawing of unit selector
			renderAQQualifyUnit(tdTag.getContent(), operatorNode, e);
		} else {
			// perform actual drawing of the constant textbox
			if (!hasPrompt) {
				String curValue = ExpressionHelper.getConstantText(
						operatorNode, getAppContext().getMessages(),
						getNumberLocale());
				// For functions 17 and 44, each occurrence of descriptor 701 with a space on each
				// side is turned into ";". For example, if the descriptor were D, "1 D 2" becomes
				// "1;2".
				if (function == 17
						|| function == 44) {
					String many = " " + getDescriptor(701) + " ";
					curValue = StringUtils.replaceString(curValue, many, ";");
				}
				renderAQQualifyConstantTextbox(tdTag.getContent(), function,
						curValue, e);
			} else // constant is a prompt
			{
				renderConstantPromptArea(tdTag.getContent(), prompt, operatorNode.getKey());
			}
		}
		// accept and cancel
		if (shallRenderAcceptCancell()) {
			tdTag.addTextChild("&nbsp;");
			renderAcceptButton(tdTag.getContent(), e, null, true);
			tdTag.addTextChild("&nbsp;");
			renderCancelButton(tdTag.getContent());
		}
		// The hidden span is written into the value cell before the cell itself is rendered. It
		// holds an empty textbox with id constantPromptReplace.
		if (hasPrompt) // keep a hidden plain textbox that can replace the
						// prompt
		{
			Tag span = getTagsFactory().newSpanTag();
			span.setId("constantPromptReplace");
			span.setStyle("display:none;");
			renderAQQualifyConstantTextbox(span.getContent(), function, "", e,
					true);
			span.render(tdTag.getContent());
		}
		tdTag.render(output);
	}

	protected Map getAttributesForAcceptButton() {
		// By default no extra attributes are supplied for the accept button.
		return null;
	}

	protected void renderAQQualifyAttrForms(MarkupOutput output, WebNode attrForm, WebFormShortcutNode formShortCutNode, WebEvent event) {
		// This overload always passes hasPrompt as false.
		renderAQQualifyAttrForms(output, attrForm, formShortCutNode, event, false);
	}
}
