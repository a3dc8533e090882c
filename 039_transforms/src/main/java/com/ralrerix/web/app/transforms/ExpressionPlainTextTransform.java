/*
 * Writes a filter expression tree as text into a MarkupOutput. doTransform(output) picks the
 * active node, or the root when no active id is set, and doTransform(node) sends operator function
 * 1000 to the include/exclude tuple layout. Other nodes go to the flat or the indented renderer,
 * chosen by _transformType. Both renderers walk operator children recursively and put the operator
 * text between siblings; that text comes from ExpressionHelper only once setMessages has been
 * called. The setters for separators, encoding and embedded-filter expansion change the shared
 * fields those renderers read, so they must be called before a transform.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;

import java.util.ArrayList;

/** 
 * The ExpressionPlainTextTransform transforms a filter expression
 * object to plain text strings. 
 */
public class ExpressionPlainTextTransform extends AbstractExpressionTransform{

	/**
	 * Only FLAT and INDENTED are handled; the switch in doTransform has no default, so any other
	 * value writes nothing for non-tuple nodes.
	 */
	private int _transformType 				= FLAT;
	
	/**
	 * Written after each line in indented mode, and after the include list in tuple mode.
	 */
	private String _breakSeparatorString 	= "\n";

	/**
	 * Pads operators and leaves in flat mode, and is repeated once per level to build indentation
	 * in indented mode.
	 */
	private String _tabSeparatorString 		= " ";
	
	// Braces placed around a branch expression
	private String _leftBrace                 = "(";
	
	/**
	 * Written, like _leftBrace, only around branches rendered at a level above zero.
	 */
	private String _rightBrace               = ")";
	
	/**
	 * While this is null, getOperatorText returns an empty string, so siblings are joined by
	 * separators alone.
	 */
	private Messages _messages              = null;

	/**
	 * When true, children of expression type 13 are replaced by the root of their target filter's
	 * expression before rendering.
	 */
	private boolean _expandEmbeddedFilter   = false;

	/**
	 * When true, every piece of text goes through HTMLHelper.encode before it is appended.
	 */
	private boolean _encodeText             = false;

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ExpressionPlainTextTransform";

	public static final int FLAT    = 1;

	public static final int INDENTED    = 2;

	public ExpressionPlainTextTransform() {
	}

	/**
	 * Function 1000 takes precedence over _transformType, so tuple nodes always use the
	 * include/exclude layout.
	 */
	protected void doTransform(WebNode element, MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "doTransform", new Object[]{element, output});
		}
		if (element instanceof WebOperatorNode
				&& ((WebOperatorNode) element).getFunction() == 1000) {
			renderTupleNodeString(output, element);
		} else {
			switch (_transformType) {
				case FLAT:
					renderFlatString(output, element);
					break;
				case INDENTED:
					renderIndentedString(output, element, 0);
					break;
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "doTransform");
		}
	}
	
	/**
	 * Writes nothing when exprOb is unset or when findNode returns null. An active id of zero or
	 * below means the whole expression from its root.
	 */
	protected void doTransform(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "doTransform", output);
		}
		if (exprOb != null) {

			WebNode node = null;

			if(exprOb.getActiveExpID() > 0)
			{
				node = exprOb.getExpression().findNode(exprOb.getActiveExpID());
			} 
			else
			{
				node=exprOb.getExpression().getRootNode();
			}
			
			if(node != null)
			{
				doTransform(node, output);
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "doTransform");
		}
	}
	
	/**
	 * Example: children A, a function-21 node wrapping B, and C give "Including: A,C", then the
	 * break and tab separators, then "Excluding: B". The break and tab follow only a non-empty
	 * include list.
	 */
	public void renderTupleNodeString(MarkupOutput output, WebNode webNode) 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderTupleNodeString", new Object[]{output, webNode});
		}
		
		TupleChildren tupleChildren = new TupleChildren(webNode);

		if (tupleChildren.getIncludeNodes().size() > 0) {
			output.append("Including: ");
			for (int i = 0; i < tupleChildren.getIncludeNodes().size(); i++)
		{
				output.append(encode(getExpressionStr((WebNode) tupleChildren.getIncludeNodes().get(i))));
				if (i != tupleChildren.getIncludeNodes().size() - 1)
                    output.append(",");
			}
			output.append(_breakSeparatorString + _tabSeparatorString);
		}

		if (tupleChildren.getExcludeNodes().size() > 0) {
			output.append("Excluding: ");
			for (int i = 0; i < tupleChildren.getExcludeNodes().size(); i++) {
				output.append(encode
						(getExpressionStr((WebNode) tupleChildren
						.getExcludeNodes().get(i))));
				if (i != tupleChildren.getExcludeNodes().size() - 1)
					output.append(",");
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderTupleNodeString");
		}
	}

	/**
	 * Starts at level 0 so the outermost operator gets no braces.
	 */
	public void renderFlatString(MarkupOutput output, WebNode root) {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderFlatString", new Object[]{output, root});
		}
		renderFlatString(output, root, 0);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderFlatString");
		}
	}

	/**
	 * Returns without output unless the node is of type 4; getOperatorText's cast to
	 * WebOperatorNode relies on this. Example with tab " ", operator text "And" and leaves x, y: "
	 * x ", then " And ", then " y ", giving " x  And  y ".
	 */
	protected void renderFlatString(MarkupOutput output, WebNode root, int nCurLevel) {
		if (root == null || root.getNodeType() != 4)
			return;

		int nChildCount = root.getChildCount();
		String op = getOperatorText(root);

		// If the expression is a branch expression, then append the braces
		if (nCurLevel > 0)
		{
			output.append(_tabSeparatorString);
			output.append(_leftBrace);
		}


		WebNode child;
		for (int i = 0; i < nChildCount; i++) {
			child = root.getChild(i);
			int nChildType = child.getExpressionType();
			boolean bIsLeafNode = true;
			// Operators 19 and 20 are rendered recursively instead of as a leaf
			if (child.getNodeType() == 4) {
				int nFuntionId = ((WebOperatorNode) child).getFunction();
				if (nFuntionId == 19 || nFuntionId == 20)
					bIsLeafNode = false;
			}

			if (i > 0) {
				output.append(_tabSeparatorString);
				output.append(encode(op));
				output.append(_tabSeparatorString);
			}
			// If getTarget throws, child stays the shortcut node and is rendered as it is.
			if (nChildType == 13 && _expandEmbeddedFilter) {
				WebFilter filter=null;
				try {
					filter = (WebFilter)((WebShortcutNode)child).getTarget();
					if (!filter.hasDetails()) {
						filter.addDetails(true);
					}
					child = filter.getExpression().getRootNode();
				} catch (WebObjectsException ex) {
					//Do nothing.
				}

				// The level raised here stays raised for the rest of this loop and for the
				// closing-brace check. A root with one child or none is rendered at level 0,
				// without braces.
				if(child.getChildCount() > 1) {
					nCurLevel++;
					renderFlatString(output, child, nCurLevel);
				} else {
					renderFlatString(output, child, 0);
				}
			} else if (!bIsLeafNode) {
				renderFlatString(output, child, nCurLevel + 1);
			} else {
				output.append(_tabSeparatorString);
				output.append(encode(getExpressionStr(child)));
				output.append(_tabSeparatorString);
			}
		}

		if (nCurLevel > 0)
		{
			output.append(_rightBrace);
			output.append(_tabSeparatorString);
		}
	}

	/**
	 * Returns the input unchanged while _encodeText is false.
	 */
	private String encode(String encodeStr) {
		if (_encodeText) {
			return HTMLHelper.encode(encodeStr);
		}
		return encodeStr;
	}

	/**
	 * Looks at the root of the whole expression, not the node being rendered, and is true only
	 * when that root is function 21.
	 */
	protected boolean isRootNodeANotOp() {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "isRootNodeANotOp");
		}
		boolean result=false;
		if (exprOb != null
				&& exprOb.getExpression() != null) {
			WebNode root = exprOb.getExpression().getRootNode();
			if (root != null && (root instanceof WebOperatorNode) && ((WebOperatorNode) root).getFunction() == 21) {
				result=true;
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "isRootNodeANotOp", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Example at level 1 with tab " ", break "\n", operator text "And" and leaves x, y: " x\n", "
	 * And\n", " y\n". The operator sits at the same indentation as its operands.
	 */
	public void renderIndentedString(MarkupOutput output, WebNode root, int nCurLevel) {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderIndentedString", new Object[]{output, root, Integer.valueOf(nCurLevel)});
		}
		if (root != null && root.getNodeType() == 4)
		{
			int nChildCount = root.getChildCount();

			String operatorString = getOperatorText(root);

			String tabStr = getTabsForLevel(nCurLevel);

			WebNode childNode;

			for (int i = 0; i < nChildCount; i++) {
				childNode = root.getChild(i);

				boolean bIsLeafNode = true;
				int nChildType=childNode.getExpressionType();
				if (childNode.getNodeType() == 4) {
					int nFuntionId = ((WebOperatorNode) childNode).getFunction();
					if (nFuntionId == 19 ||
							nFuntionId == 20)
					{
						bIsLeafNode = false;
					}
				}

				// append operator
				if (i > 0)
				{
					renderOperatorDesc(output, operatorString, tabStr, _breakSeparatorString);
				}

				if (nChildType == 13 && _expandEmbeddedFilter)
				{
					WebFilter filter = null;
					try {
						filter = (WebFilter) ((WebShortcutNode) childNode).getTarget();
						// Unlike the flat renderer, a null target leaves childNode as the shortcut
						// node.
						if (filter != null) {
							if (!filter.hasDetails()) {
								filter.addDetails(true);
							}
							childNode = filter.getExpression().getRootNode();
						}
					} catch (WebObjectsException ex) {
						//Do nothing.
					}

					if(childNode.getChildCount() > 1)
					{
						nCurLevel++;
						renderIndentedString(output, childNode, nCurLevel);	
					}
					else
					{
						// When the whole expression's root is function 21, the operator text is
						// written once more before the single-child filter, followed by a space
						// instead of a line break.
						if(isRootNodeANotOp())
						{
							renderOperatorDesc(output, operatorString, tabStr, " ");
						}
						renderIndentedString(output, childNode, nCurLevel);
					}					
				}
				else if (!bIsLeafNode) {
					renderIndentedString(output, childNode, nCurLevel + 1);
				}				
				else
				{
					output.append(tabStr);
					output.append(encode(getExpressionStr(childNode)));
					output.append(_breakSeparatorString);
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderIndentedString");
		}
	}

	/**
	 * Level 0 gives "". Level 3 with tab " " gives three spaces.
	 */
	private String getTabsForLevel(int nLevel) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nLevel; i++) {
			sb.append(_tabSeparatorString);
		}

		return sb.toString();
	}

	public void renderOperatorDesc(MarkupOutput output, String op, String tbLevel, String breakString) {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderOperatorDesc", new Object[]{output, op, breakString});
		}		
		output.append(tbLevel);
		output.append(encode(op));
		output.append(breakString);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderOperatorDesc");
		}
	}

	/**
	 * On null, logs at SEVERE and throws, leaving any previously set exprOb in place.
	 */
	public void setExpressionObj(ExpressionObject _exprOb) throws WebException {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "setExpressionObj", _exprOb);
		}
		if (_exprOb != null) {
			this.exprOb = _exprOb;
		} else {
			WebException e = new WebException("expression object is null");
			Log.logger.logp(Level.SEVERE, CLASS_NAME,
					"setExpressionObj", "EXCEPTION", e);
			throw e;
		}		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "setExpressionObj");
		}
	}

	public void setExpandEmbeddedFilter(boolean b) {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "setExpandEmbeddedFilter", "Property value", b ? Boolean.TRUE : Boolean.FALSE);
		}
		_expandEmbeddedFilter = b;
	}

	public void setEncodeText(boolean b) {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "setEncodeText", "Property value", b ? Boolean.TRUE : Boolean.FALSE);
		}
		_encodeText = b;
	}

	public void setBreakSeparator(String _breakSeparator) {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "setBreakSeparator", "Property value", _breakSeparator);
		}
		_breakSeparatorString = _breakSeparator;
	}

	public void setTabSeparator(String _tabSeparator) {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTabSeparator", "Property value", _tabSeparator);
		}
		_tabSeparatorString = _tabSeparator;
	}

	public void setTransformType(int _transformType) {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "setTransformType", "Property value", String.valueOf(_transformType));
		}
		this._transformType = _transformType;
	}

	public String getDescription() {
		String s = "com.ralrerix.web.transform.ExpressionPlainTextTransform";
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", s);
		}
		return s;
	}

	public Messages getMessages() {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "getMessages", "Property value", _messages);
		}
		return _messages;
	}

	public void setMessages(Messages messages) {
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASS_NAME, "setMessages", "Property value", messages);
		}
		_messages = messages;
	}
	/**
	 * Callers pass only nodes of type 4, so the casts to WebOperatorNode hold.
	 */
	protected String getOperatorText(WebNode root)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getOperatorText", root);
		}
		String operatorText = "";
		if(_messages!=null)
		{
			operatorText = ExpressionHelper.toOperatorName(((WebOperatorNode) root).getFunction(),
				((WebOperatorNode) root).getFunctionType(),
				_messages)

			;
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getOperatorText", operatorText);
		}
		return operatorText;
	}

	/**
	 * Splits a node's children in order. A function-21 child adds its first child to the exclude
	 * list, and any other child is added to the include list unchanged.
	 */
	private static class TupleChildren {

		/**
		 * Raw lists of WebNode; renderTupleNodeString casts each element back.
		 */
		ArrayList includeNodes = new ArrayList();
		ArrayList excludeNodes = new ArrayList();

		TupleChildren (WebNode node) {
			int count = node.getChildCount();
			for (int i = 0; i < count; i++) {
				WebNode webNode = node.getChild(i);

				boolean include = true;
				// A child wrapped in operator 21 is excluded
				if (webNode.getNodeType() == 4) {
					int nFuntionId = ((WebOperatorNode) webNode).getFunction();
					if (nFuntionId == 21)
					{
						include = false;
					}
				}

				if (include) {
					this.includeNodes.add(webNode);
				} else {
					this.excludeNodes.add(webNode.getChild(0));
				}
			}
		}

		ArrayList getIncludeNodes() {
			return this.includeNodes;
		}

		ArrayList getExcludeNodes() {
			return this.excludeNodes;
		}
	}
}
