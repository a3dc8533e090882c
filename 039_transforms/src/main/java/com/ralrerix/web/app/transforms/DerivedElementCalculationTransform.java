/*
 * Renders the editor for a calculation-type derived element: the lists of available attribute
 * elements and derived elements held in two carts, the operands already chosen, an operator list,
 * a preview string, and the hidden inputs and client-side properties the browser script reads.
 * initializeTransform builds both carts and the selected list only when the bean is editable, and
 * the render methods that use the carts depend on that having run first. The result of
 * isTokenstream changes most of the output. In token-stream mode the selected list becomes an
 * empty edit box, the reorder and bulk buttons are dropped, the constants tab is hidden, and the
 * expression is sent to the client as JSON built from the token stream. Otherwise the selected
 * operands are read from the calculation node's children and marked in the available lists, so the
 * plain carts leave them out.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.DerivedElementsBrowserBean;
import com.ralrerix.web.app.beans.DerivedElementsEditorBean;
import com.ralrerix.web.app.gui.CartElement;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.CartImpl;
import com.ralrerix.web.app.gui.SimpleCartElement;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.EnumDerivedElementBeanEvents;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDerivedElementsEditorObject;
import com.ralrerix.web.objects.WebDerivedElementsHelper;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebToken;
import com.ralrerix.web.objects.WebTokenStream;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.webapi.EnumDSSXMLFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class DerivedElementCalculationTransform extends DerivedElementTransform
		implements EnumDSSXMLFunction, EnumDerivedElementBeanEvents {
	/**
	 * Argument name of the hidden input that carries the selected list. It is read from the bean's
	 * event in initCarts and stays null until then.
	 */
	String selectedEventArgumentName;
	/**
	 * Available attribute elements keyed by ID, filled by getAvailable(1). Their entries get
	 * setSelected(true) when they are already chosen as operands.
	 */
	KeyedList availableElmts;
	KeyedList availableGroups;
	List selected;
	/**
	 * Set as a side effect of getAvailable, and passed to initCart as the cart's total count.
	 * totalElmts also drives the page number hidden input.
	 */
	int totalElmts;
	int totalGroups;
	private CartImpl elmtCart;
	private MyCart groupCart;
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DerivedElementCalculationTransform";
	/**
	 * Defaults to TRUE. isTokenstream only returns true when this parameter is true and the
	 * editor's source mode is 1.
	 */
	public FormalParameter tokenstreamEnabled = addFormalParameter("tokenstreamEnabled", 4, Boolean.TRUE,
			"Indicates whether the Calculation type DE should use token stream as expresson.");
	public static final String FP_TOKENSTREAM_ENABLED = "tokenstreamEnabled";
	protected static final String BLP_METRIC_TOKEN_STREAM = "tks";
	protected static final String BLK_TOKEN_STREAM = "TokenStream";
	protected static final String BLP_TOKEN_STREAM_ITEMS = "items";
	protected static final String BLP_TOKEN_STREAM_REJECT_ERROR_CODE = "rjec";
	protected static final String BLP_TOKEN_STREAM_REJECT_ERROR_DESCRIPTION = "rjed";
	protected static final String BLK_TOKEN = "Token";
	protected static final String BLP_TOKEN_VALUE = "v";
	protected static final String BLP_TOKEN_TYPE = "tp";
	protected static final String BLP_TOKEN_OBJECT = "oi";
	protected static final String BLP_TOKEN_LEVEL = "lv";
	protected static final String BLP_TOKEN_STATE = "sta";
	protected static final String BLP_TOKEN_SECTION_TYPE = "sctt";
	protected static final String BLP_TOKEN_EXTRA_VALUE_TYPE = "extp";
	protected static final String BLP_TOKEN_EXTRA_VALUE = "exv";
	protected static final String BLK_WEBOBJECTINFO = "WebObjectInfo";
	protected static final String BLP_WEBOBJECTINFO_DESC = "desc";
	protected static final String BLP_WEBOBJECTINFO_DSSID = "did";
	protected static final String BLP_WEBOBJECTINFO_NAME = "n";
	protected static final String BLP_WEBOBJECTINFO_TYPE = "t";
	protected static final String BLP_WEBOBJECTINFO_SUBTYPE = "st";
	protected static final String BLP_WEBOBJECTINFO_PROPERTY_SETS = "prss";

	/**
	 * Built lazily by getExpressionParts and then reused for every constant operand in the
	 * preview.
	 */
	private ExpressionParts _expParts;

	public DerivedElementCalculationTransform() {
		setAnnotation(this.tokenstreamEnabled, FormalParameterAnnotation.USABLE);
	}

	public String getDescription() {
		return "Renders calculation derived element";
	}

	public void initializeTransform(Transformable transformable) {
		super.initializeTransform(transformable);
		try {
			// Carts, available lists and the selected list are only built for editable beans, so
			// non-editable rendering must not reach the cart-based render methods.
			if (this._myBean.isEditable()) {
				initCarts();
			}
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	private void initCarts() throws WebObjectsException {
		this.selectedEventArgumentName = this._myBean.getWebEvent(516003).getArgumentName(516001);
		this.availableElmts = getAvailable(1);
		if (this._myBean.isRA()) {
			this.elmtCart = new MyRACart(getAppContext(), this._myBean);
		} else {
			this.elmtCart = new MyCart(getAppContext());
		}
		// The element cart is click-expandable only for the RA cart. initCart turns that flag into
		// the inverted bRA argument for the client calls.
		initCart(this.elmtCart, this.totalElmts, this._myBean.isRA());
		this.availableGroups = getAvailable(2);
		this.groupCart = new MyCart(getAppContext());
		initCart(this.groupCart, this.totalGroups, false);
		this.selected = getSelected();
		// Guards against a null available list. Exclusion has to run after getSelected, because it
		// marks entries from that list.
		if (!(this.availableElmts == null || this.selected == null)) {
			excludeSelectedFromAvailable(this.availableElmts, this.selected, 1);
		}
		if (!(this.availableGroups == null || this.selected == null)) {
			excludeSelectedFromAvailable(this.availableGroups, this.selected, 2);
		}
	}

	/**
	 * Sets up a cart's paging, the argument names passed to client-side move functions, and its
	 * button look. The first entry of each argument array is the client function, and the quoted
	 * names that follow tell it which hidden inputs to update.
	 */
	private void initCart(CartImpl cart, int attTotal, boolean isClickExpandable) {
		cart.initializeCart();
		if (!this._myBean.isEditable()) {
			cart.setEnabled(false);
		}
		int begin = calculateBlockBegin();
		initializeCartSettings(cart, this.selectedEventArgumentName, begin,
				this._myBean.getIncrementalFetch().getBlockSize(), attTotal, this._myBean.getAttribute());
		cart.setProperty("upAndDownAvailable", Boolean.TRUE);
		cart.setProperty("addAllAvailable", Boolean.TRUE);
		cart.setProperty("removeAllAvailable", Boolean.TRUE);
		WebEvent remEvent = getRemoveElementsEvent();
		WebEvent addEvent = getAddElementsEvent();
		// The flag is inverted: a click-expandable (RA) cart sends "false", any other cart sends
		// "true".
		String bRA = isClickExpandable ? "false" : "true";
		String[] addArguments = new String[]{"ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemsbyListObject",
				"'" + addEvent.getArgumentName(262144005) + "'", "'" + remEvent.getArgumentName(262144020) + "'",
				"'" + this.selectedEventArgumentName + "'", "'" + remEvent.getArgumentName(262144020) + "'", bRA};
		cart.setProperty("addArgumentList", addArguments);
		cart.setProperty("addDblClickArgumentList", addArguments);
		// Remove swaps the first two argument names compared with add, so items move from selected
		// back to available. It also appends one extra "true" flag.
		String[] removeArguments = new String[]{"ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemsbyListObject",
				"'" + remEvent.getArgumentName(262144020) + "'", "'" + addEvent.getArgumentName(262144005) + "'",
				"'" + this.selectedEventArgumentName + "'", "'" + remEvent.getArgumentName(262144020) + "'", bRA, "true"};
		cart.setProperty("removeArgumentList", removeArguments);
		cart.setProperty("removeDblClickArgumentList", removeArguments);
		// Add-all and remove-all append two "true" flags after bRA, while the single-item add
		// appends none.
		cart.setProperty("addAllArgumentList",
				new String[]{"ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemsbyListObject",
						"'" + addEvent.getArgumentName(262144005) + "'", "'" + remEvent.getArgumentName(262144020) + "'",
						"'" + this.selectedEventArgumentName + "'", "'" + remEvent.getArgumentName(262144020) + "'",
						bRA, "true", "true"});
		cart.setProperty("selectedChangedArgumentList",
				new String[]{"ralrerix.bone('deed_DerivedElementsEditorStyle').updateUpDownButtons", "this"});
		cart.setProperty("removeAllArgumentList",
				new String[]{"ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemsbyListObject",
						"'" + remEvent.getArgumentName(262144020) + "'", "'" + addEvent.getArgumentName(262144005) + "'",
						"'" + this.selectedEventArgumentName + "'", "'" + remEvent.getArgumentName(262144020) + "'",
						bRA, "true", "true"});
		cart.setProperty("moveSelectedUp",
				new String[]{"ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemInSelectedList",
						"'" + remEvent.getArgumentName(262144020) + "'", "'Up'", "'" + this.selectedEventArgumentName + "'"});
		cart.setProperty("moveSelectedDown",
				new String[]{"ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemInSelectedList",
						"'" + remEvent.getArgumentName(262144020) + "'", "'Down'", "'" + this.selectedEventArgumentName + "'"});
		cart.setProperty("upCssImage", "mstrIcon-btn mstrIcon-btnArrowUpDisabled");
		cart.setProperty("downCssImage", "mstrIcon-btn mstrIcon-btnArrowDownDisabled");
		cart.setProperty("upArgumentName", "de_tbUp");
		cart.setProperty("downArgumentName", "de_tbDown");
		cart.setProperty("showEmptyDescriptor", Boolean.FALSE);
	}

	/**
	 * Adds the attribute's name and ID and, in token-stream mode, the token stream JSON under
	 * "tks". The parent element's ID and name are added only when the element has a parent.
	 */
	protected void setBoneProperties(JsonGenerator generator) {
		super.setBoneProperties(generator);
		generator.setProperty("attName", this._myBean.getAttribute().getDisplayName());
		generator.setProperty("attId", this._myBean.getAttribute().getID());
		if (isTokenstream()) {
			generator.setProperty("tks", getTokenStreamJSON());
		}
		WebElement parent = this._myBean.getElement().getParentElement();
		if (parent != null) {
			generator.setProperty("peId", parent.getID());
			generator.setProperty("peName", parent.getDisplayName());
		}
	}

	/**
	 * On any exception a warning is logged and an empty items list is returned, so the client
	 * always receives parseable JSON.
	 */
	private String getTokenStreamJSON() {
		String output = "{items:[]}";
		try {
			return generateTokenStreamBlock(this._myBean.getElement().getExpressionTokenStream());
		} catch (Exception ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTokenStreamJSON", ex.getMessage());
			return output;
		}
	}

	/**
	 * Builds a TokenStream block whose "items" list holds one Token block per token, in stream
	 * order. Each token carries its value, type, level, state and section type, plus a
	 * WebObjectInfo block when the token refers to an object or elements. A null stream yields an
	 * empty items list.
	 */
	private String generateTokenStreamBlock(WebTokenStream ts) throws Exception {
		BlockFactory blkFactory = BlockFactory.getInstance();
		Block tsBlk = blkFactory.newBlock("TokenStream");
		BlockList tokensBlkList = blkFactory.newBlockList();
		tsBlk.getProperty("items").setValue(tokensBlkList);
		if (ts != null) {
			Iterator toks = ts.getTokens();
			while (toks.hasNext()) {
				Block tokenBlk = blkFactory.newBlock("Token");
				WebToken token = (WebToken) toks.next();
				tokenBlk.getProperty("v").setValue(token.getValue());
				tokenBlk.getProperty("tp").setValue(String.valueOf(token.getType()));
				// An object token records the object's ID, name, description, type and subtype.
				// Extra value fields are written only when they are non-empty.
				if (token.getObject() != null) {
					Block objBlk = blkFactory.newBlock("WebObjectInfo");
					WebObjectInfo tokenObj = token.getObject();
					objBlk.getProperty("did").setValue(tokenObj.getID());
					objBlk.getProperty("n").setValue(tokenObj.getName());
					objBlk.getProperty("desc").setValue(tokenObj.getDescription());
					objBlk.getProperty("t").setValue(tokenObj.getType());
					objBlk.getProperty("st").setValue(tokenObj.getSubType());
					tokenBlk.getProperty("oi").setValue(objBlk);
					if (StringUtils.isNotEmpty(token.getExtraValueType())) {
						tokenBlk.getProperty("extp").setValue(token.getExtraValueType());
					}
					if (StringUtils.isNotEmpty(token.getExtraValue())) {
						tokenBlk.getProperty("exv").setValue(token.getExtraValue());
					}
				}
				// Only the first element of the token's element list is used. If a token has both
				// an object and elements, this block replaces the "oi" set above.
				if (token.getElements() != null) {
					Block objBlk = blkFactory.newBlock("WebObjectInfo");
					WebElement tokenElem = token.getElements().get(0);
					objBlk.getProperty("did").setValue(tokenElem.getID());
					objBlk.getProperty("n").setValue(tokenElem.getDisplayName());
					objBlk.getProperty("t").setValue(tokenElem.getElementType());
					tokenBlk.getProperty("oi").setValue(objBlk);
					if (StringUtils.isNotEmpty(token.getExtraValueType())) {
						tokenBlk.getProperty("extp").setValue(token.getExtraValueType());
					}
					if (StringUtils.isNotEmpty(token.getExtraValue())) {
						tokenBlk.getProperty("exv").setValue(token.getExtraValue());
					}
				}
				tokenBlk.getProperty("lv").setValue(token.getLevel());
				tokenBlk.getProperty("sta").setValue(token.getState());
				tokenBlk.getProperty("sctt").setValue(String.valueOf(token.getSectionType()));
				tokensBlkList.add(tokenBlk);
			}
		}
		BlockContext ctx = new BlockContext(getAppContext());
		// Forces the markup generator to emit JSON regardless of the request's content type.
		ctx.setUnconditionalContentType("JSON");
		return tsBlk.generateMarkup(ctx).getCopyAsString();
	}

	/**
	 * Type 1 returns the attribute element source's child units and records their count in
	 * totalElmts. Type 2 returns the bean's derived elements and records their count in
	 * totalGroups. Any other type returns null.
	 */
	private KeyedList getAvailable(int type) throws WebObjectsException {
		KeyedList list = null;
		if (type == 1) {
			list = new KeyedList();
			WebDisplayUnits matchedElements = this._myBean.getAttribute().getElementSource().getElements().getChildUnits();
			this.totalElmts = matchedElements.getChildCount();
			Enumeration en = matchedElements.elements();
			while (en.hasMoreElements()) {
				list.add((KeyedObject) en.nextElement());
			}
		} else if (type == 2) {
			list = this._myBean.getDerovedElements();
			this.totalGroups = list.size();
		}
		return list;
	}

	/**
	 * Walks the calculation node's children in order. Elements nodes (type 2) add every element
	 * they hold, constant nodes (type 3) add their value, and shortcut nodes (type 5) add their
	 * target. Other node types add nothing. Without a calculation node the result is an empty
	 * list, never null.
	 */
	private List getSelected() {
		WebDerivedElement el = this._myBean.getElement();
		List result = new ArrayList();
		WebNode nd = el.getCalculationNode();
		if (nd != null) {
			int c = nd.getChildCount();
			for (int i = 0; i < c; i++) {
				WebNode child = nd.getChild(i);
				switch (child.getNodeType()) {
					case 2:
						WebElements es = ((WebElementsObjectNode) child).getElements();
						int i2 = 0;
						for (int ce = es.size(); i2 < ce; i2++) {
							result.add(es.get(i2));
						}
						break;
					case 3:
						result.add(((WebConstantNode) child).getValue());
						break;
					case 5:
						result.add(((WebShortcutNode) child).getTarget());
						break;
					default:
						break;
				}
			}
		}
		return result;
	}

	/**
	 * Counts the constant children (type 3) of the calculation node. The count is sent to the
	 * client as constantOperandsCount. The calculation node must exist here.
	 */
	private int getConstantOperandsCount() {
		WebNode nd = this._myBean.getElement().getCalculationNode();
		int count = 0;
		int c = nd.getChildCount();
		for (int i = 0; i < c; i++) {
			if (3 == nd.getChild(i).getNodeType()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * For the groups list, the element being edited is always marked, so the plain cart leaves it
	 * out of the available entries. Operands are marked only outside token-stream mode. In that
	 * mode the elements list keeps every entry available.
	 */
	private void excludeSelectedFromAvailable(KeyedList availables, Collection selected, int type) {
		if (type == 2) {
			markSelected(availables, this._myBean.getElement());
		}
		if (!isTokenstream()) {
			Iterator it = selected.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof WebDisplayUnit) {
					markSelected(availables, (WebDisplayUnit) obj);
				}
			}
		}
	}

	/**
	 * Looks the unit up by ID. A unit that is not in the available list is ignored.
	 */
	private void markSelected(KeyedList avails, WebDisplayUnit sub) {
		WebDisplayUnit elm = (WebDisplayUnit) avails.get(sub.getID());
		if (elm != null) {
			elm.setSelected(true);
		}
	}

	/**
	 * Each subclass input is rendered after the inputs from the superclass.
	 */
	protected void renderEventHiddenInputs(MarkupOutput output) {
		super.renderEventHiddenInputs(output);
		renderPageNumberHiddenInput(output);
		renderSearchHiddenInput(output);
		renderSelectedHiddenInput(output);
		renderParentElementIdHiddenInput(output);
	}

	/**
	 * The value is "elementID~displayName" of the parent, or empty when there is no parent.
	 */
	private void renderParentElementIdHiddenInput(MarkupOutput output) {
		WebElement parent = this._myBean.getElement().getParentElement();
		String val = "";
		if (parent != null) {
			val = parent.getElementID() + "~" + parent.getDisplayName();
		}
		HTMLHelper.newInputHidden(this._myBean.getWebEvent(516003).getArgumentName(516007), val, newNamespaceEncoder())
				.render(output);
	}

	protected void renderDerivedElement(MarkupOutput output, WebDerivedElement de) throws UnmodifiableException {
	}

	/**
	 * Renders one clickable span per source type: elements (1), derived elements (2) and, outside
	 * token-stream mode, constants (-1). nameIDs is indexed in the same order as types, so in
	 * token-stream mode the third descriptor is never used. For example, with source type 2 only
	 * the second span gets the "selected" class.
	 */
	public void renderAvailablesSourceSelector(MarkupOutput output) {
		WebEvent event = this._myBean.getWebEvent(516004);
		List types = new ArrayList();
		types.add(Integer.valueOf(1));
		types.add(Integer.valueOf(2));
		if (!isTokenstream()) {
			types.add(Integer.valueOf(-1));
		}
		int[] nameIDs = new int[]{548, 5755, 1012};
		int selType = this._myBean.getAvailablesSourceType();
		for (int i = 0; i < types.size(); i++) {
			Tag span = getTagsFactory().newSpanTag();
			span.setAttribute("type", String.valueOf(types.get(i)));
			span.setAttribute("onclick", "ralrerix.bone('" + getBoneId() + "').changeSrcType('" + types.get(i) + "');");
			span.addTextChild(getDescriptor(nameIDs[i]));
			if (selType == ((Integer) types.get(i)).intValue()) {
				span.setCssClass("selected");
			}
			span.render(output);
		}
		HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, event, isDhtml());
	}

	/**
	 * There are three cases. Token-stream mode shows the stream's text. A simple expression is
	 * rebuilt from its operator and operands. Any other expression uses the editor object's
	 * display string. The result is always HTML-escaped before output.
	 */
	public void renderPreview(MarkupOutput output) {
		String previewTxt = "";
		if (WebDerivedElementsHelper.isSimpleExpression(this._myBean) || isTokenstream()) {
			if (isTokenstream()) {
				if (this._myBean.getElement().getExpressionTokenStream() != null) {
					previewTxt = this._myBean.getElement().getExpressionTokenStream().toString();
					// A leading '?' or '%' is dropped from the token stream text. For example,
					// "?A+B" is shown as "A+B".
					if (previewTxt.charAt(0) == '?' || previewTxt.charAt(0) == '%') {
						previewTxt = previewTxt.substring(1);
					}
					if (isPassThrough()) {
						// For pass-through expressions, doubled quotes are collapsed, so ""
						// becomes ".
						previewTxt = previewTxt.replaceAll("\"\"", "\"");
					}
				}
			} else {
				WebDerivedElementsHelper.Operator op = WebDerivedElementsHelper.getCurrentOperator(this._myBean);
				// Operator type 1 is written infix between two operands. Every other operator type
				// is written as a function call over all operands.
				if (op.type == 1) {
					previewTxt = getBinaryOperatorPreview(op);
				} else {
					previewTxt = getFunctionPreview(op);
				}
			}
		} else {
			previewTxt = WebDerivedElementsEditorObject.getDisplayString(this._myBean.getElement());
		}
		output.append(encodePreviewText(previewTxt));
	}

	/**
	 * Escapes &, <, >, double and single quotes. For example, a<"b" becomes a&lt;&quot;b&quot;.
	 * Null input returns null.
	 */
	private static String encodePreviewText(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer result = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					result.append("&amp;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				case '"':
					result.append("&quot;");
					break;
				case '\'':
					result.append("&#39;");
					break;
				default:
					result.append(c);
					break;
			}
		}
		return result.toString();
	}

	/**
	 * Joins the first two children with the operator name between spaces. For example, an element
	 * "East" and a constant 2 with operator "+" give "East + 2". With fewer than two children the
	 * result is empty.
	 */
	private String getBinaryOperatorPreview(WebDerivedElementsHelper.Operator op) {
		StringBuffer result = new StringBuffer();
		WebNode nd = this._myBean.getElement().getCalculationNode();
		if (nd.getChildCount() > 1) {
			addOperand(result, nd.getChild(0));
			result.append(' ').append(op.getName()).append(' ');
			addOperand(result, nd.getChild(1));
		}
		return result.toString();
	}

	/**
	 * Writes name(op1,op2,...) with no spaces. For example, "Max(East,2)". A node without children
	 * gives "Max()".
	 */
	private String getFunctionPreview(WebDerivedElementsHelper.Operator op) {
		StringBuffer result = new StringBuffer();
		WebNode nd = this._myBean.getElement().getCalculationNode();
		result.append(op.getName()).append('(');
		int c = nd.getChildCount();
		for (int i = 0; i < c; i++) {
			if (i > 0) {
				result.append(',');
			}
			addOperand(result, nd.getChild(i));
		}
		result.append(')');
		return result.toString();
	}

	/**
	 * Elements nodes show only their first element's name. Constants are formatted through the
	 * shared ExpressionParts. Other node types append nothing.
	 */
	private void addOperand(StringBuffer result, WebNode nd) {
		switch (nd.getNodeType()) {
			case 2:
				result.append(((WebElementsObjectNode) nd).getElements().get(0).getDisplayName());
				return;
			case 3:
				result.append(getExpressionParts().getConstNodeVal(nd));
				return;
			case 5:
				result.append(((WebShortcutNode) nd).getTarget().getDisplayName());
				return;
			default:
				return;
		}
	}

	/**
	 * The ExpressionParts is created once from the element's expression at the time of the first
	 * call, and is cached for the rest of this transform's life.
	 */
	protected ExpressionParts getExpressionParts() {
		if (this._expParts == null) {
			ExpressionObject expObj = WebBeanFactory.getInstance()
					.newExpressionObject(this._myBean.getElement().getExpression(), getAppContext());
			this._expParts = new ExpressionPartsImpl(expObj);
		}
		return this._expParts;
	}

	/**
	 * Builds a select named by the operator argument, with one option per known operator. The
	 * option whose function matches the current function is marked selected. The select is
	 * disabled when the bean is not editable.
	 */
	public void renderOperatorSelector(MarkupOutput output) {
		String argName = this._myBean.getWebEvent(516003).getArgumentName(516002);
		int function = WebDerivedElementsHelper.getCurrentFunction(this._myBean);
		WebDerivedElementsHelper.Operator[] ops = WebDerivedElementsHelper.operators;
		Tag tagSelect = getTagsFactory().newSelectTag();
		tagSelect.setId(argName);
		tagSelect.setAttribute("name", argName);
		if (!this._myBean.isEditable()) {
			tagSelect.setAttribute("disabled", "true");
		}
		MarkupOutput selectOutput = tagSelect.getContent();
		for (int i = 0; i < ops.length; i++) {
			addSelectOption(selectOutput, ops[i], function);
		}
		tagSelect.render(output);
	}

	private void addSelectOption(MarkupOutput output, WebDerivedElementsHelper.Operator op, int selectedFunction) {
		HTMLHelper.generateOPTION(output, 0, String.valueOf(op.function), op.getName(), selectedFunction == op.function,
				op.getTypeAttr());
	}

	/**
	 * The elements list shows 12 rows and the groups list 8. A cart's selected list is hidden with
	 * display:none unless its tab is the current source type.
	 */
	public void renderAvailableElements(MarkupOutput output, String hiddenArgName) {
		this.elmtCart.setProperty("availableSize", Integer.valueOf(12));
		this.elmtCart.setProperty("availableArgumentName", hiddenArgName);
		if (!isElementTab()) {
			this.elmtCart.setProperty("selectedStyle", "display:none");
		}
		this.elmtCart.renderAvailable(output, this.availableElmts.elements());
	}

	public void renderAvailableGroups(MarkupOutput output, String hiddenArgName) {
		this.groupCart.setProperty("availableSize", Integer.valueOf(8));
		this.groupCart.setProperty("availableArgumentName", hiddenArgName);
		if (!isGroupTab()) {
			this.groupCart.setProperty("selectedStyle", "display:none");
		}
		this.groupCart.renderAvailable(output, this.availableGroups.elements());
	}

	public boolean isConstantTab() {
		return this._myBean.getAvailablesSourceType() == -1;
	}

	public boolean isElementTab() {
		return this._myBean.getAvailablesSourceType() == 1;
	}

	public boolean isGroupTab() {
		return this._myBean.getAvailablesSourceType() == 2;
	}

	public void renderIncrementalFetch(MarkupOutput output) {
		this.elmtCart.renderIncrementalFetch(output);
	}

	/**
	 * Search is offered only while the elements source is active.
	 */
	public void renderSearch(MarkupOutput output) {
		if (this._myBean.getAvailablesSourceType() == 1) {
			this.elmtCart.renderSearch(output);
		}
	}

	/**
	 * In token-stream mode only the add button is rendered. Operands are then edited as a token
	 * stream, not moved as list items.
	 */
	public void renderAddRemoveButtons(MarkupOutput output) {
		this.elmtCart.renderAdd(output);
		if (!isTokenstream()) {
			this.elmtCart.renderAddAll(output);
			this.elmtCart.renderRemove(output);
			this.elmtCart.renderRemoveAll(output);
		}
	}

	public void renderUpdownButtons(MarkupOutput output) {
		if (!isTokenstream()) {
			this.elmtCart.renderUp(output);
			this.elmtCart.renderDown(output);
		}
	}

	/**
	 * Outside token-stream mode the cart renders the operands from getSelected. In that mode the
	 * output is empty containers with fixed IDs: deTokenEditBox holding elementKeys and
	 * deValidationErr.
	 */
	public void renderSelected(MarkupOutput output) {
		if (!isTokenstream()) {
			this.elmtCart.setProperty("selectedSize", Integer.valueOf(12));
			this.elmtCart.renderSelected(output, Collections.enumeration(this.selected));
			return;
		}
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setId("deTokenEditBox");
		Tag divKeysTag = divTag.addChild("div");
		divKeysTag.setId("elementKeys");
		Tag divErrTag = divTag.addChild("div");
		divErrTag.setId("deValidationErr");
		divTag.render(output);
	}

	public void renderValidationErrorMessage(MarkupOutput output) {
		renderSpecificValidationErrorMessage(output);
	}

	/**
	 * Scripts and bone properties are registered only for editable DHTML output. The properties
	 * are the source type, the number of constant operands and the bean's editable flag.
	 */
	protected void renderJavascript(MarkupOutput output) {
		if (isDhtml() && isEditable()) {
			addDynamicScriptFile("Filter2.js", "Filter2Script");
			addDynamicScriptFile("mstrDECalculationImpl.js", "mstrDECalculationImplScript");
			getClientSideHelper().getBonePropertiesGenerator().setProperty("srcType", String.valueOf(this._myBean.getAvailablesSourceType()));
			getClientSideHelper().getBonePropertiesGenerator().setProperty("constantOperandsCount", getConstantOperandsCount());
			getClientSideHelper().getBonePropertiesGenerator().setProperty("isEditable", this._myBean.isEditable());
			renderRegisterBone(output);
		}
	}

	/**
	 * The value is the index of the last page. For example, with 25 elements and a block size of
	 * 10, (24 / 10) + 1 = 3. With no elements it stays 1.
	 */
	private void renderPageNumberHiddenInput(MarkupOutput output) {
		int pageNumber = 1;
		if (this.totalElmts > 0) {
			pageNumber = ((this.totalElmts > 0 ? this.totalElmts - 1 : 0) / this._myBean.getIncrementalFetch().getBlockSize()) + 1;
		}
		HTMLHelper.newInputHidden(this._myBean.getWebEvent(262144029).getArgumentName(262144033), String.valueOf(pageNumber),
				newNamespaceEncoder()).render(output);
	}

	/**
	 * DHTML only. Each selected entry is written as "id~type~name", and entries are separated by
	 * the control character U+001F. Object infos use their alias as the name. Values that are not
	 * display units, such as constants, are written as "-1~-1~value", the same ID format the carts
	 * give string entries.
	 */
	private void renderSelectedHiddenInput(MarkupOutput output) throws UnmodifiableException {
		if (this.isDHTML) {
			StringBuffer value = new StringBuffer();
			if (this.selected != null) {
				Iterator it = this.selected.iterator();
				while (it.hasNext()) {
					Object element = it.next();
					if (element instanceof WebDisplayUnit) {
						WebDisplayUnit unit = (WebDisplayUnit) element;
						value.append(unit.getID());
						value.append("~");
						value.append(unit.getDisplayUnitType());
						value.append("~");
						if (unit instanceof WebObjectInfo) {
							value.append(getObjectAlias((WebObjectInfo) unit));
						} else {
							value.append(unit.getDisplayName());
						}
					} else {
						value.append(-1);
						value.append("~");
						value.append(-1);
						value.append("~");
						value.append(element);
					}
					if (it.hasNext()) {
						value.append("\u001f");
					}
				}
			}
			HTMLHelper.newInputHidden(this.selectedEventArgumentName, value.toString(), newNamespaceEncoder()).render(output);
		}
	}

	/**
	 * Non-DHTML only. A 1x1 default image input carries the search event, so submitting the form
	 * runs a search.
	 */
	private void renderSearchHiddenInput(MarkupOutput output) throws UnmodifiableException {
		if (!this.isDHTML) {
			WebEvent event = getElemsSearchEvent();
			InputTag imageTag = HTMLHelper.newInputImage(this._multiEvent.getArgumentName(1024001), this._imgBlank, "1", "1", "",
					newNamespaceEncoder());
			imageTag.setValue(generateMultiEventArgumentString(event, null, false));
			imageTag.setDefault(true);
			imageTag.render(output);
		}
	}

	/**
	 * Editing also requires either a simple expression or token-stream mode. Any other expression
	 * is shown read-only even when the superclass allows editing.
	 */
	public boolean isEditable() {
		return super.isEditable() && (WebDerivedElementsHelper.isSimpleExpression(this._myBean) || isTokenstream());
	}

	/**
	 * When the parent bean is a browser bean, its own parent is used. The resolved parent is cast
	 * to DerivedElementsEditorBean. Token-stream mode applies to new elements, or to elements that
	 * already have a token stream.
	 */
	public boolean isTokenstream() {
		WebDerivedElement el = this._myBean.getElement();
		WebComponent parent = this._myBean.getParent();
		if (parent instanceof DerivedElementsBrowserBean) {
			parent = parent.getParent();
		}
		boolean canUseTokenstream = ((DerivedElementsEditorBean) parent).getSourceMode() == 1 && isTrue(this.tokenstreamEnabled);
		if (!canUseTokenstream) {
			return false;
		}
		return el.getExpressionTokenStream() != null || el.isNew();
	}

	/**
	 * True only in token-stream mode, when the stream's second token has type 279 and its object's
	 * ID equals the fixed ID in this test. The first token may be anything that is not null.
	 */
	private boolean isPassThrough() {
		WebToken token;
		if (isTokenstream()) {
			Iterator toks = this._myBean.getElement().getExpressionTokenStream().getTokens();
			if (toks.hasNext() && toks.next() != null && toks.hasNext() && (token = (WebToken) toks.next()).getType() == 279 && token.getObject().getID().equals("8107C340DD9911D3B98100C04F2233EA")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cart used for RA attributes, built from the bean's excluded elements and search flag. For an
	 * empty or null enumeration it returns null instead of an empty list.
	 */
	private static class MyRACart extends DerivedElementRACart {
		MyRACart(AppContext context, DerivedElementBean be) {
			super(context, be.getExcludeElements(), be.fromSearch());
		}

		protected CartElements generateAvailableCartElements(Enumeration elements) {
			if (elements == null || !elements.hasMoreElements()) {
				return null;
			}
			CartElements cartEls = new CartElements();
			while (elements.hasMoreElements()) {
				addCartElement(cartEls, (WebDisplayUnit) elements.nextElement());
			}
			return cartEls;
		}

		/**
		 * Display units become regular cart entries. Any other value is cast to String and becomes
		 * a simple entry with ID "-1~-1~text", matching the selected hidden input format.
		 */
		protected CartElements generateSelectedCartElements(Enumeration elements) {
			CartElements ces = new CartElements();
			while (elements.hasMoreElements()) {
				Object object = elements.nextElement();
				if (object instanceof WebDisplayUnit) {
					addCartElement(ces, (WebDisplayUnit) object);
				} else {
					addCartElement(ces, (String) object);
				}
			}
			return ces;
		}

		private CartElement addCartElement(CartElements ces, String text) {
			String id = "-1~-1~" + text;
			SimpleCartElement ce = new SimpleCartElement(text, id);
			ces.add(ce);
			return ce;
		}
	}

	/**
	 * Plain cart. Available units already marked selected are skipped, so chosen operands do not
	 * also appear on the available side.
	 */
	private static class MyCart extends CartImpl {
		MyCart(AppContext context) throws WebObjectsException {
			setAppContext(context);
		}

		protected CartElements generateAvailableCartElements(Enumeration elements) {
			CartElements ces = new CartElements();
			while (elements.hasMoreElements()) {
				WebDisplayUnit el = (WebDisplayUnit) elements.nextElement();
				if (!el.isSelected()) {
					addCartElement(ces, el);
				}
			}
			return ces;
		}

		/**
		 * Display units become regular cart entries. Any other value is cast to String and shown
		 * as a simple entry with ID "-1~-1~text".
		 */
		protected CartElements generateSelectedCartElements(Enumeration elements) {
			CartElements ces = new CartElements();
			while (elements.hasMoreElements()) {
				Object object = elements.nextElement();
				if (object instanceof WebDisplayUnit) {
					addCartElement(ces, (WebDisplayUnit) object);
				} else {
					addCartElement(ces, (String) object);
				}
			}
			return ces;
		}

		private CartElement addCartElement(CartElements ces, String text) {
			String id = "-1~-1~" + text;
			SimpleCartElement ce = new SimpleCartElement(text, id);
			ces.add(ce);
			return ce;
		}
	}
}
