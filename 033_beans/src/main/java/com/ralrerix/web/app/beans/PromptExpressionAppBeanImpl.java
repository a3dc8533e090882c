/*
 * Adapts an expression prompt bean for the web layer by keeping the bean and its expression
 * prompt, choosing a style controller from the display style name, and building the operator and
 * available-item lists. collectPromptAppData first sets the search block count, then, when data is
 * needed, fetches the availables folder, applies the prompt's data sources and dimension style to
 * search results, and populates attributes. The inner styler classes decide whether the current
 * answer is complex by walking its node tree, each subclass narrowing or widening the rules of
 * AbstractExpressionStyler and adjusting search flags before data collection. Operators are built
 * on the first getOperators call and cut down to a single matching default function when one
 * exists.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.beans.ExpressionPromptBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFunction;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebTimeNode;

class PromptExpressionAppBeanImpl extends PromptAppBeanImpl implements PromptExpressionAppBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptExpressionAppBeanImpl";

	/**
	 * The bean this adapter wraps, also handed to the superclass constructor.
	 */
	protected ExpressionPromptBean _epb;
	/**
	 * The bean's prompt cast to WebExpressionPrompt; every styler reads answers, display
	 * properties and the search origin through it.
	 */
	protected WebExpressionPrompt _expPrompt;

	/**
	 * Filled by collectPromptAppData; it stays null until that method has fetched data.
	 */
	private FolderBean _availables;
	/**
	 * Built lazily by getOperators and possibly shortened to one entry by
	 * filterOperatorsListForDefaultFunction.
	 */
	private GUIOperator[] _operators;

	public PromptExpressionAppBeanImpl(ExpressionPromptBean epb) {
		super(epb);
		_epb = epb;


		// The cast requires the prompt to be a WebExpressionPrompt, or a ClassCastException is
		// thrown. initializeStyleController re-reads the prompt through getPromptBean() whenever
		// this field is still null, so it works whether or not it runs before this assignment.
		_expPrompt = (WebExpressionPrompt) _epb.getWebPrompt();

		initializeStyleController();
	}

	/**
	 * The given bean must really be an ExpressionPromptBean, or the cast throws
	 * ClassCastException.
	 */
	public PromptExpressionAppBeanImpl(PromptBean pb) {
		this((ExpressionPromptBean) pb);
	}

	protected void initOperators() {
		try {
			// The raw bean expression type is first mapped to an operator type, and only then
			// passed to the helper. If a WebBeanException is thrown, the field keeps its earlier
			// value, which is null on the first call, so the next getOperators call tries again.
			_operators =
				getOperators (mapExpressionTypeToOperatorType (_epb.getBeanExpressionType()) );
			filterOperatorsListForDefaultFunction();
		} catch (WebBeanException wbe) {}
		return;
	}

	/**
	 * If there is a default function for this expression prompt, only display that one in the web
	 */
	private void filterOperatorsListForDefaultFunction() {

		// For example, if the operators are [A, B, C] and B's web function equals the default
		// function's type, the list becomes [B]. With no default function, an empty list, or no
		// match, the list is left unchanged.
		WebFunction defaultFunc = _expPrompt.getDefaultFunction();
		if (defaultFunc == null || _operators == null || _operators.length <= 0) {
			return;
		}

		// iterate thru the operators list and look for the default function
		// if found stick that in a tmp operator and return that one
		// if not in the list just use all the operators in the list
		int i =0;
		GUIOperator tmpOp = null;
		for (i = 0; i < _operators.length; i++) {

			if (_operators[i].getWebFunction() == defaultFunc.getFunctionType()) {
				tmpOp = _operators[i];
				break;
			}

		}

		if (tmpOp != null) {
			_operators =  new GUIOperator[1];
			_operators[0] = tmpOp;
		}

	}

	/**
	 * Pairs of expression types share an operator type: 1 and 6 give 1, 2 and 7 give 4, and 3 and
	 * 8 give 6, while 4 gives 2 and 5 gives 5. Any other value, such as 9, gives 0.
	 */
	private int mapExpressionTypeToOperatorType(int exptype) {
		int opType = 0;
		switch (exptype) {
			case 1 :
			case 6 :
				opType = 1;
				break;
			case 2 :
			case 7 :
				opType = 4;
				break;
			case 3 :
			case 8 :
				opType = 6;
				break;
			case 4 :
				opType = 2;
				break;
			case 5 :
				opType = 5;
				break;
			default :
				opType = 0;
		}

		return opType;
	}

	/**
	 * Despite its parameter name, this receives the already mapped operator type when called from
	 * initOperators, and labels come from the bean context's messages.
	 */
	public GUIOperator[] getOperators(int exptype) {
		return ExpressionHelper.getOperators(exptype, getBeanContext().getMessages());
	}

	@Override
	protected void initializeStyleController() {
		if (_expPrompt == null)
			_expPrompt = (WebExpressionPrompt) getPromptBean().getWebPrompt();
		// The full-tree check has to come first, because it also requires the Tree style and would
		// otherwise be caught by the next branch. Only "Tree" is matched ignoring case, so "tree"
		// picks a cart styler while "list" falls through to the default BrowsableCartStyler and
		// logs a warning.
		if (includeFullTreeStructure())
			_styleController = new FullTreeStyleController();
		else if ("Tree".equalsIgnoreCase(_displayStyleName) || "Cart".equals(_displayStyleName)) {

			if (isUseFolderStructure())
				_styleController = new BrowsableCartStyler();
			else
				_styleController = new CartStyler();
		}

		else if ("List".equals(_displayStyleName)) {
			_styleController = new NonCartStyler();
		}
		else if ("Option button".equals(_displayStyleName) || "Pull down".equals(_displayStyleName)) {
			_styleController = new NonCartStyler();

		}
		else if ("Text box".equals(_displayStyleName)) {
			_styleController = new TextboxStyler();
		}
		else {
			_styleController = new BrowsableCartStyler();

			Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeStyleController", "Unknown style: " + _displayStyleName + "for prompt: "
					+ getPromptBean().getWebPrompt().getName());
			System.out.println("Unknown style: " + _displayStyleName);

		}

	}

	/**
	 * A text box collects data only when bean expression type 1 is backed by a search.
	 */
	private boolean shouldCollectDataForTextBox() throws WebBeanException {
		return ("Text box".equals(_displayStyleName) && (_epb.getBeanExpressionType() == 1) && _epb.isSearchDefined());
	}

	public FolderBean getAvailableItems() {
		return this._availables;
	}

	/**
	 * Operators are built on first access, and a null result from a failed build triggers another
	 * attempt on the next call.
	 */
	public GUIOperator[] getOperators() {
		if (_operators == null)
			initOperators();
		return this._operators;
	}

	protected void collectPromptAppData() throws WebBeanException {
		try {
			// The block count is set on the search origin before the folder is collected, so the
			// fetch uses it. A WebObjectsException here is logged and rethrown wrapped in a
			// WebBeanException.
			setUpIncrementalFetch();
		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "collectPromptAppData", e.getMessage(), e);

			throw new WebBeanException(e);
		}
		// Data is fetched when there is no search, when the prompt is visible, or for the text box
		// case. A hidden search-backed prompt therefore leaves _availables unchanged.
		if (!_epb.isSearchDefined() || isVisible() || shouldCollectDataForTextBox()) {
			_availables = _epb.getAvailablesAsFolder();
			_availables.collectData();

			// Only search results need their data sources and style adjusted. A failure is logged
			// and collection continues with the unadjusted items.
			if (_epb.isSearchDefined()) {
				try {
					WebDisplayUnits dispUnits = _availables.getFolderObject().getChildUnits();
					fixSearchResults(dispUnits);
				}
				catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "collectPromptAppData", e.getMessage(), e);

				}
			}

			// Populate attributes
			if (_epb.getBeanExpressionType() == 1 || _epb.getBeanExpressionType() == 2
					|| _epb.getBeanExpressionType() == 3) {
				// This only runs for bean expression types 1 to 3. Each type 12 object is
				// populated if it is not yet populated or, when it is populated, has null forms,
				// because the short-circuit means getForms is only called on populated objects. A
				// failure is logged per object so the remaining objects are still processed.
				for (int i = 0; i < _availables.getFolderObject().size(); i++) {
					WebObjectInfo objInfo = _availables.getFolderObject().get(i);

					if (objInfo.getType() == 12) {
						if (!objInfo.isPopulated() || ((WebAttribute) objInfo).getForms() == null) {
							try {
								objInfo.populate();
							}
							catch (WebObjectsException e) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "collectPromptAppData", e.getMessage(), e);

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the prompt's data sources into all WebObjectInfo returned by the search
	 * and updates the style of returned dimensions.
	 *
	 * @param dispUnits
	 */
	private void fixSearchResults(WebDisplayUnits dispUnits) {
		// Units that are not object infos are skipped. Those of display unit type 14 are cast to
		// WebDimension and also get style 3.
		int size = dispUnits.size();

		for (int i = 0; i < size; i++) {
			WebDisplayUnit disp = dispUnits.get(i);

			if (disp.isObjectInfo()) {
				updateDataSourceForObject((WebObjectInfo) disp);
				if (disp.getDisplayUnitType() == 14) {
					updateStyleForDimension((WebDimension) disp);
				}
			}
		}
	}

	private void updateStyleForDimension(WebDimension dim) {
		dim.setStyle(3);
	}

	private void updateDataSourceForObject(WebObjectInfo objInfo) {
		// A null or empty data-source string leaves the object untouched. Type 12 objects receive
		// it on their element source rather than on the object itself.
		String dataSources = _expPrompt.getDataSources();
		if (StringUtils.isNotEmpty(dataSources)) {
			if (objInfo.getType() == 12) {
				((WebAttribute) objInfo).getElementSource().setDataSources(dataSources);
			}
			else {
				objInfo.setDataSources(dataSources);
			}
		}
	}

	protected void setUpIncrementalFetch() throws WebBeanException, WebObjectsException {
		if (_epb.isSearchDefined()) {
			// The full tree needs every object, so it uses -1. Otherwise the "objectsBlockCount"
			// preference is used, defaulting to -1 when unset. A null origin is skipped.
			int blockCount = (includeFullTreeStructure() ? -1 : getIntPreferenceValue("objectsBlockCount", -1));

			WebSearch origin = (WebSearch) _expPrompt.getOrigin();
			if (origin != null)
				origin.setBlockCount(blockCount);

		}
	}

	/*package*/boolean includeFullTreeStructure() {
		String style = getPromptDisplayStyle();

		boolean ret = false;
		WebSearch origin = null;

		try {

			// All four conditions must hold: an origin of type 39, the Tree style ignoring case,
			// empty folders hidden, and folder structure in use. A WebObjectsException is logged
			// and the result stays false.
			WebObjectInfo obji = _expPrompt.getOrigin();
			if (obji.getType() == 39) {
				origin = (WebSearch) obji;
			}
			ret = (origin != null && "Tree".equalsIgnoreCase(style) && this.isDonotShowEmptyFolders() && this.isUseFolderStructure());

		}
		catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "includeFullTreeStructure", e.getMessage(), e);

		}

		return ret;
	}

	/**
	 * This method returns true to allow MQLevel Editing
	 * only when the prompt is not an XDAMDX prompt.
	 */
	protected boolean isMQLevelEditingSupported() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "isMQLevelEditingSupported");
		}

		boolean isSupported = true;
		// The result is simply the negation of isXDAMDXPrompt. Entry and exit are logged only at
		// FINER.
		isSupported = !_epb.isXDAMDXPrompt();

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASS_NAME, "isMQLevelEditingSupported", isSupported ? Boolean.TRUE : Boolean.FALSE);
		}
		return isSupported;
	}


	/**
	 * @return <code>true</code> if ShowOutputLevelSelector is set to -1 or cannot be read, otherwise false
	 */
	public boolean showOutputLevelSelector() {
		boolean result = true;

		// For example, "-1" gives true and "0" gives false. If reading the property throws either
		// caught exception, the default of true is kept.
		try {
			String outputLevel = getShowOutputLevelSelectorProperty();
			result = ("-1".equalsIgnoreCase(outputLevel));
		}
		catch (IllegalArgumentException e) {
			// in case we fail to retrieve the property
			// we return the default value
		}
		catch (WebObjectsException e) {
			// in case we fail to retrieve the property
			// we return the default value
		}
		return result;
	}

	/**
	 * Checks the 'ExpressionTypesAllowed' display property
	 * to decide whether "QUALIFY" operators can be supported.
	 *
	 * @return <code>true</code> if prompt property ExpressionTypesAllowed is set to 3 or 2 or cannot be read, otherwise false
	 */
	protected boolean isQualifyAvailable() {
		boolean result = true;

		try {
			// "3" allows both qualify and select, "2" allows only qualify, and "1" only select, so
			// here "1" or "0" gives false.
			String exTypeAllowed = getExpressionTypeAllowedProperty();
			result = ("3".equalsIgnoreCase(exTypeAllowed) || "2".equalsIgnoreCase(exTypeAllowed));

		}
		catch (IllegalArgumentException e) {
			// in case we fail to retrieve the property
			// we return the default value
		}
		catch (WebObjectsException e) {
			// in case we fail to retrieve the property
			// we return the default value
		}

		return result;
	}

	/**
	 * Checks the 'ExpressionTypesAllowed' display property
	 * to decide whether "SELECT" operators can be supported.
	 *
	 * @return <code>true</code> if prompt property ExpressionTypesAllowed is set to 3 or 1 or cannot be read, otherwise false
	 */
	protected boolean isSelectAvailable() {
		boolean result = true;

		try {
			String exTypeAllowed = getExpressionTypeAllowedProperty();
			// Mirrors isQualifyAvailable, so "3" or "1" gives true, "2" gives false, and a read
			// failure keeps true.
			result = ("3".equalsIgnoreCase(exTypeAllowed) || "1".equalsIgnoreCase(exTypeAllowed));
		}
		catch (IllegalArgumentException e) {
			// in case we fail to retrieve the property
			// we return the default value
		}
		catch (WebObjectsException e) {
			// in case we fail to retrieve the property
			// we return the default value
		}

		return result;
	}

	protected String getExpressionTypeAllowedProperty() throws IllegalArgumentException, WebObjectsException {
		// Looks up the named display property and returns its value, and the same pattern is used
		// for ShowOutputLevelSelector below.
		return _expPrompt.getDisplayProperties().getByName("ExpressionTypesAllowed").getValue();
	}

	/**
	 * @return value of ShowOutputLevelSelector property
	 */
	protected String getShowOutputLevelSelectorProperty() throws IllegalArgumentException, WebObjectsException {
		return _expPrompt.getDisplayProperties().getByName("ShowOutputLevelSelector").getValue();
	}


	/**
	 * Returns true when the prompt expression type is set to SAP Prompt.
	 * @return <code>true</code> if answer is a SAP Prompt.
	 */
	protected boolean isSAPExpression() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isSAPExpression");
		}

		boolean result = false;
		// Only prompt expression type 22 counts, and exit is logged without a result value.
		if (_expPrompt.getExpressionType() == 22) {
			result = true;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isSAPExpression");
		}

		return result;
	}
	/**
	 * The collect hooks do nothing here, so subclasses override them to set search flags before
	 * data collection. The complexity test below is the base rule that cart and text box stylers
	 * refine.
	 */
	protected abstract class AbstractExpressionStyler extends DefaultStyleController {
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$AbstractExpressionStyler";

		public void preCollectData() {
		}

		public void postCollectData() {
		}

		/**
		 * Determines if a node of the answer is complex.
		 *
		 * @param node The node to test.
		 * @return <code>true</code> if the node is complex.
		 */
		protected boolean isNodeComplex(WebNode node) {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(INNER_CLASS_NAME, "isNodeComplex", node);
			}

			// Expression types 3, 4, 7, 8, 9, 11 and 12 break out at once with true. For other
			// types, only type 14 nodes and operator nodes of node type 4 with empty
			// dimensionality can become simple, and every remaining node stays complex.
			boolean isComplex = true;
			switch (node.getExpressionType()) {
				case 3 :
				case 4 :
				case 7 :
				case 8 :
				case 9 :
				case 11 :
				case 12 :

					break;
				default : {

					isComplex = true;

					int rootExpressionType = _expPrompt.getExpressionType();

					if (node.getExpressionType() == 14) {
						// When either of these properties differs from "-1" ignoring case, the
						// node is complex unless the root prompt type is 22.
						String allowInterExpressionOperatorChange = _expPrompt.getDisplayProperties().getByName("AllowInterExpressionOperatorChange").getValue();
						String allowRootOperatorChange = _expPrompt.getDisplayProperties().getByName("AllowRootOperatorChange").getValue();

						isComplex = true;

						if (!(allowInterExpressionOperatorChange.equalsIgnoreCase("-1") && allowRootOperatorChange.equalsIgnoreCase("-1"))) {
							isComplex = (rootExpressionType != 22);
						}
						else {
							// complex only if one of the children is complex
							isComplex = false;
							// Recurses into each child and stops at the first complex one, so a
							// type 14 node with no children counts as simple.
							int childCount = node.getChildCount();
							for (int i = 0; i < childCount; i++) {
								WebNode child = node.getChild(i);
								if (isNodeComplex(child)) {
									isComplex = true;
									break;
								}
							}
						}
					}
					else if (node.getNodeType() == 4) {
						// Nodes with non-empty dimensionality keep the true set above.
						if (isNodeDimtyEmpty(node)) {

							WebOperatorNode operatorNode = (WebOperatorNode) node;
							WebNode lastChild = (WebNode) operatorNode.getLastChild();
							// A last child that is a dynamic date or another operator node makes
							// the comparison complex whatever its function.
							if (lastChild.getNodeType() == 6 && ((WebTimeNode) lastChild).isDynamicDate()) {
								isComplex = true;
							}
							else if (lastChild.getNodeType() == 4) {
								isComplex = true;

							}
							else if (operatorNode.getFunctionType() == 1) {

								// Worked cases: function 8 is simple, and function 18 is complex
								// only when the root type is 10. Function 21 is simple only under
								// root type 22, and an unlisted function such as 30 stays complex.
								switch (operatorNode.getFunction()) {
									case 6 :
									case 7 :
									case 8 :
									case 9 :
									case 10 :
									case 11 :
									case 17 :
									case 22 :
									case 44 :
									case 54 :
									case 55 :
									case 57 :


										isComplex = false;
										break;

									case 18 :
									case 43 :
									case 76 :
									case 77 :
									case 78 :
									case 79 :
									case 80 :
									case 81 :


										isComplex = (rootExpressionType == 10);
										break;

									case 21 :


										isComplex = (rootExpressionType != 22);
										break;
								}
							}
							else {
								// For other function types, only functions 1 and 2 can be simple,
								// and only when the root type is 10.
								switch (operatorNode.getFunction()) {
									case 1 :
									case 2 :
										isComplex = rootExpressionType != 10;
										break;
									default :
								}
							}

						}
					}
				}
			}
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(INNER_CLASS_NAME, "isNodeComplex", isComplex ? Boolean.TRUE : Boolean.FALSE);
			}

			return isComplex;
		}

		/**
		 * Determines if the node has an empty dimensionality.
		 *
		 * @param node The node to test.
		 * @return <code>true</code> if the node has an empty dimensionality.
		 */
		protected boolean isNodeDimtyEmpty(WebNode node) {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(INNER_CLASS_NAME, "isNodeDimtyEmpty", node);
			}

			boolean result = true;
			// When output-level editing is both supported and shown, every node counts as empty.
			// Otherwise only dimensionality type 4 is checked by size, and any other type also
			// counts as empty.
			if (isMQLevelEditingSupported() && showOutputLevelSelector()) {
				// result stays true
			}
			else {
				if (node.getDimensionalityType() == 4) {
					result = node.getDimensionality().size() == 0;
				}
			}

			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(INNER_CLASS_NAME, "isNodeDimtyEmpty", result ? Boolean.TRUE : Boolean.FALSE);
			}

			return result;
		}

		public boolean canSupportSearch() {
			try {
				// Searching is offered only for a search origin whose name pattern is empty, and
				// any exception is logged and gives false.
				if (!_epb.isSearchDefined())
					return false;

				String pattern = ((WebSearch) _expPrompt.getOrigin()).getNamePattern();
				if (!com.ralrerix.utils.StringUtils.isEmpty(pattern))
					return false;
				return true;
			}
			catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "canSupportSearch", e.getMessage(), e);

			}
			catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "canSupportSearch", e.getMessage(), e);

			}

			return false;

		}

		public boolean canSupportIncrementalFetch() {
			try {
				// Incremental fetch depends only on a search being defined, and a lookup failure
				// gives false.
				if (!_epb.isSearchDefined())
					return false;
			}
			catch (WebBeanException e) {
				return false;
			}
			return true;
		}
	}

	protected class NonCartStyler extends AbstractExpressionStyler {
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$NonCartStyler";

		/**
		 * Caches the result, with null meaning it has not been computed yet, so the answer tree is
		 * walked at most once per styler.
		 */
		protected Boolean _isAnswerComplex;

		public boolean isAnswerComplex() {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(INNER_CLASS_NAME, "isAnswerComplex");
			}

			// No answer or no root node gives false, and a root that is not expression type 14
			// gives true. Otherwise, a function other than 19 or 20 or more than one child gives
			// true, a single child decides by its own complexity, and zero children gives false.
			// The child count is assigned inside the condition only when the function is 19 or 20,
			// which is exactly when the next branch reads it.
			if (_isAnswerComplex == null) {
				_isAnswerComplex = false;

				WebExpression expression = _expPrompt.getAnswer();
				if (expression != null) {
					WebNode rootNode = expression.getRootNode();
					if (rootNode != null) {
						if (rootNode.getExpressionType() == 14) {
							WebOperatorNode operatorNode = (WebOperatorNode) rootNode;
							int function = operatorNode.getFunction();
							int operatorChildCount;
							if (!(function == 19 || function == 20) || (operatorChildCount = rootNode.getChildCount()) > 1) {
								_isAnswerComplex = true;
							}
							else if (operatorChildCount == 1) {
								if (isNodeComplex(rootNode.getChild(0))) {
									_isAnswerComplex = true;
								}
							}
						}
						else {
							_isAnswerComplex = true;
						}
					}
				}
			}
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(INNER_CLASS_NAME, "isAnswerComplex", _isAnswerComplex);
			}

			return _isAnswerComplex;
		}

	}

	/**
	 * Replaces the base complexity rule entirely and never offers search or incremental fetch.
	 */
	protected class TextboxStyler extends NonCartStyler {
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$TextboxStyler";

		@Override
		protected boolean isNodeComplex(WebNode node) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(INNER_CLASS_NAME, "isNodeComplex", new Object[] {node});
			}

			WebProperty textProp = null;
			try {
				// If the lookup throws, textProp stays null and the application-wide rules below
				// apply.
				textProp = _expPrompt.getPropertySets().getItemByName("ExpressionPromptProperties").getItemByName("DefaultOperator");
			}
			catch (IllegalArgumentException e) {
			}
			catch (WebObjectsException e) {
			}

			boolean isComplex = true;
			// Only expression types 2, 6, 10 and 17, on an operator node with function type 1, can
			// be simple, and everything else stays complex.
			switch (node.getExpressionType()) {
				case 2 :
				case 6 :
				case 10 :
				case 17 :
					if (node.getNodeType() == 4) {
						WebOperatorNode operatorNode = (WebOperatorNode) node;
						int functionType = operatorNode.getFunctionType();
						if (functionType == 1) {
							int promptExpressionType = _expPrompt.getExpressionType();

							if (textProp != null && !textProp.getUseDefault()) {
								// The prompt defines its own default operator
								String value = textProp.getValue();
								// The text before the first comma is the function number. For
								// example, a value starting "8," makes only function 8 simple.
								int funcType = Integer.parseInt(value.substring(0, value.indexOf(',')));
								isComplex = operatorNode.getFunction() != funcType;
							}
							else
								// Using the application-wide default operator
								switch (operatorNode.getFunction()) {
									// Function 8 is simple only in a type 10 prompt, while
									// function 22 is simple in every prompt except type 10. Other
									// functions stay complex.
									case 8 :
										isComplex = promptExpressionType != 10;
										break;
									case 22 :
										isComplex = promptExpressionType == 10;
										break;
								}
						}
					}
					break;
			}
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(INNER_CLASS_NAME, "isNodeComplex", String.valueOf(isComplex));
			}

			return isComplex;
		}

		@Override
		public void preCollectData() {
			super.preCollectData();

			try {
				if (_epb.isSearchDefined() && _epb.getBeanExpressionType() == 1) {
					WebSearch search = (WebSearch) _expPrompt.getOrigin();
					// Only a bean expression type 1 search gets bit 0x100 added to its flags, and
					// other bits are kept.
					search.setFlags(search.getFlags() | 0x100);
				}
			}
			catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "preCollectData", e.getMessage(), e);

			}
			catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "preCollectData", e.getMessage(), e);

			}
		}

		public boolean canSupportSearch() {
			return false;
		}

		public boolean canSupportIncrementalFetch() {
			return false;
		}
	}

	protected class CartStyler extends AbstractExpressionStyler {
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$CartStyler";
		/**
		 * This is a separate cache from NonCartStyler's, and null means not yet computed.
		 */
		private Boolean _isAnswerComplex;

		public boolean isAnswerComplex() {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(INNER_CLASS_NAME, "isAnswerComplex");
			}

			if (_isAnswerComplex == null) {
				_isAnswerComplex = Boolean.FALSE;

				WebExpression expression = _expPrompt.getAnswer();
				if (expression != null) {
					WebNode rootNode = expression.getRootNode();
					// The root must be expression type 14 or 22 and is cast to an operator node,
					// while any other root type makes the answer complex.
					if (rootNode.getExpressionType() == 14 || rootNode.getExpressionType() == 22) {
						WebOperatorNode operatorNode = (WebOperatorNode) rootNode;
						int function = operatorNode.getFunction();

						// Type 22 prompts also accept function 1000 at the root besides 19 and 20.
						// For example, function 1000 in a type 10 prompt makes the answer complex.
						if (_expPrompt.getExpressionType() == 22) {
							if (!(function == 19 || function == 20 || function == 1000)) {
								_isAnswerComplex = true;
							}
						}
						else if (!(function == 19 || function == 20)) {
							_isAnswerComplex = true;
						}

						if (!_isAnswerComplex.booleanValue()) {
							// With an accepted root function, the answer is complex as soon as one
							// child is complex.
							int childCount = rootNode.getChildCount();
							for (int i = 0; i < childCount; i++) {
								WebNode child = rootNode.getChild(i);
								if (isNodeComplex(child)) {
									_isAnswerComplex = true;
									break;
								}
							}
						}
					}
					else {
						_isAnswerComplex = true;
					}
				}
			}
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(INNER_CLASS_NAME, "isAnswerComplex", _isAnswerComplex);
			}

			return _isAnswerComplex.booleanValue();
		}

		@Override
		protected boolean isNodeComplex(WebNode node) {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(INNER_CLASS_NAME, "isNodeComplex", new Object[] {node});
			}

			boolean isComplex;
			// Expression type 5 nodes are always simple here, and every other type uses the base
			// rule.
			switch (node.getExpressionType()) {

				case 5 :
					isComplex = false;
					break;
				default :
					isComplex = super.isNodeComplex(node);
			}
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(INNER_CLASS_NAME, "isNodeComplex", String.valueOf(isComplex));
			}
			return isComplex;
		}
	}

	/**
	 * Only turns on tree info for a search origin. It does not call super.preCollectData, so
	 * BrowsableCartStyler's flag and root changes are not applied.
	 */
	protected class FullTreeStyleController extends BrowsableCartStyler {
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$FullTreeStyleController";

		@Override
		public void preCollectData() {

			try {
				if (_epb.isSearchDefined()) {
					((WebSearch) _expPrompt.getOrigin()).setGettingTreeInfo(true);
				}
			}
			catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "preCollectData", e.getMessage(), e);

			}
			catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "preCollectData", e.getMessage(), e);

			}

		}

	}



	protected class BrowsableCartStyler extends CartStyler {
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$BrowsableCartStyler";

		@Override
		public void preCollectData() {
			try {
				if (_epb.isSearchDefined()) {

					WebSearch search = (WebSearch) _expPrompt.getOrigin();
					// Bit 0x100 is cleared from the search flags. When the scope lacks bit 2, for
					// example scope 1, bit 0x400 is added and an empty search root is filled with
					// the folder ID for 39, while scope 3 skips this.
					search.setSearchFlags(search.getSearchFlags() & (~0x100));

					if ((search.getScope() & 2) != 2) {
						search.setSearchFlags(search.getSearchFlags() | 0x400);

						if (StringUtils.isEmpty(search.getSearchRoot())) {
							String searchRoot = _epb.getSessionInfo().getFactory().getObjectSource().getFolderID(39);
							search.setSearchRoot(searchRoot);
						}
					}
				}
			}
			catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "preCollectData", e.getMessage(), e);

			}
			catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "preCollectData", e.getMessage(), e);

			}

		}

		@Override
		protected boolean isNodeComplex(WebNode node) {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(INNER_CLASS_NAME, "isNodeComplex", new Object[] {node});
			}

			boolean isComplex = true;
			switch (node.getExpressionType()) {

				case 5 :
					isComplex = false;
					break;

				default :

					// if qualify is available, call super isNodeComplex, otherwise the node counts as complex
					if (isQualifyAvailable() && !(isSAPExpression()))
						isComplex = super.isNodeComplex(node);

			}
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(INNER_CLASS_NAME, "isNodeComplex", String.valueOf(isComplex));
			}

			return isComplex;
		}

	}
}
