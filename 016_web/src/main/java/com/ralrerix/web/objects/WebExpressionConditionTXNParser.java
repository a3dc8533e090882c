package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

/**
 * <p>
 * The WebExpressionConditionTXNParser allow us to parse the TXExpressionNode xml
 * </p>
 */
public class WebExpressionConditionTXNParser extends WebExpressionParser {

	// The class' name
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebExpressionConditionTXNParser"; //$NON-NLS-1$

	/**
	 * The constructor
	 * 
	 * @param a_factory
	 *            WebObjectsFactory the factory that created this expression
	 *            parser.
	 * @param a_xmlType
	 *            ExpressionXMLTypes the XML format
	 * @param a_expressionXML
	 *            String the XML string of the expression
	 * @param a_parentObject
	 *            WebObjectInfo the owner object of the expression
	 */
	public WebExpressionConditionTXNParser(WebObjectsFactory a_factory,
			ExpressionXMLTypes a_xmlType, String a_expressionXML,
			WebObjectInfo a_parentObject) {
		// Parses the XML form that uses short attribute names such as "et", "st", "nk" and "fk".
		super(a_factory, a_xmlType, a_expressionXML, a_parentObject);
	}

	/**
	 * 
	 * @param dhandler
	 *            SAXSupport The handle to the SAX parser
	 * @param a_node
	 *            WebNodeImpl the parent expression node
	 * @param a_attributes
	 *            AttributesXt the attributes of the XML tag
	 * @throws Exception
	 */
	protected void handleSimplifiedExpressionType(SAXSupport dhandler,
			WebNodeImpl a_node, AttributesXt a_attributes) throws Exception {

		// No default is given here, unlike "st", so "et" is read as required.
		final int exType = a_attributes.getIntValue("et"); //$NON-NLS-1$

		switch (exType) {
		// The general case takes two children whose kinds are packed into "st". Its default of 0
		// matches no node type, so no children are created.
		case 1: {
			// "st" packs the left and right child node types
			final int subExprType = a_attributes.getIntValue("st", 0); //$NON-NLS-1$
			new GeneralExprHandler(dhandler, a_node, subExprType);
			break;
		}
		// Both 2 and 6 go to the same attribute-form qualification handler.
		case 2:
		case 6:
			new AttributeFormQualHandler(dhandler, a_node, true);
			break;
		case 5:
			new AttributeElementListHandler(dhandler, a_node, true);
			break;
		case 9:
			new AttributeFormExpressionHandler(dhandler, a_node, true);
			break;
		case 10:
			new MetricQualHandler(dhandler, a_node, true);
			break;
		case 12:
			new MetricExpressionHandler(dhandler, a_node, true);
			break;

		// Types not listed here go to the base parser.
		default:
			super.handleSimplifiedExpressionType(dhandler, a_node, a_attributes);
			break;
		}
	}

	/**
	 * <p>
	 * Method create a metric rank/percent node
	 * </p>
	 * 
	 * @param a_isTranspose
	 *            boolean <code>true</code> is isTransfer;
	 *            <code>false</code> is not transfer.
	 * @param a_op
	 *            int operator
	 * @param a_value
	 *            int the partition value
	 * @param a_parent
	 *            WebNode the parent of the new node
	 * @return WebNodeImpl created WebMetricRankNode or WebMetricPercentNode
	 */
	protected WebNodeImpl createMRPNode(boolean a_isTranspose, int a_op,
			int a_value, WebNode a_parent) {
		// The metric argument is null; the metric target is filled in later while parsing.
		return (WebNodeImpl) exp.createMRPNode(a_isTranspose, a_op, a_value,
				null, a_parent, true);
	}

	/**
	 * 
	 * @param a_node
	 *            WebFieldShortcutNodeImpl
	 * @param a_attr
	 *            AttributesXt
	 * @throws Exception
	 */
	private void fillFieldShortcutProps(WebFieldShortcutNodeImpl a_node,
			AttributesXt a_attr) throws Exception {
		// The field key and node key have no default, but the data type defaults to -1 and the
		// display name to "".
		a_node.setNodeKey(a_attr.getStrValue("nk")); //$NON-NLS-1$
		a_node.setFieldKey(a_attr.getStrValue("fk")); //$NON-NLS-1$
		a_node.setDataType(a_attr.getIntValue("dtp", -1)); //$NON-NLS-1$
		a_node.setDisplayName(a_attr.getStrValue("n", "")); //$NON-NLS-1$ 
	}

	/**
	 * WebXMLExpressionNodeType - specifies the type of an expression child
	 * node: field, metric, constant or operation.
	 */
	private interface EnumWebXMLExpressionNodeTypes {
		/**
		 * Each value is a single bit, and GeneralExprHandler tests them as exact values in each
		 * 16-bit half of "st".
		 */
		int WebXMLExpressionNodeReserved = 0;
		int WebXMLExpressionNodeField = 1;
		int WebXMLExpressionNodeMetric = 2;
		int WebXMLExpressionNodeConst = 4;
		int WebXMLExpressionNodeOpt = 8;
	}

	/**
	 * Defines an expression handler for the left and right children of a
	 * simplified expression node.
	 */
	private class GeneralExprHandler extends AbstractHandler {

		WebNode parent, leftChild, rightChild;
		/**
		 * For example, st = 0x00010004 gives a field on the left and a constant on the right, and
		 * st = 0x00040008 gives a constant on the left and an operator on the right.
		 */
		int subExprType; // upper 16 bits: left child type, lower 16 bits: right child type
		boolean isConstLeftChild;

		/**
		 * A half with no matching type leaves that child null, and the tx, m and exp tags for that
		 * side then do nothing, or fail for exp.
		 */
		private void init() {
			switch (subExprType >> 16) {
			case EnumWebXMLExpressionNodeTypes.WebXMLExpressionNodeField:
				leftChild = exp.createFieldShortCutNode(parent);
				break;
			case EnumWebXMLExpressionNodeTypes.WebXMLExpressionNodeMetric:
				leftChild = exp.createShortcutNode(null, parent, true);
				break;
			case EnumWebXMLExpressionNodeTypes.WebXMLExpressionNodeConst:
				leftChild = null;
				isConstLeftChild = true;
				break;
			case EnumWebXMLExpressionNodeTypes.WebXMLExpressionNodeOpt:
				leftChild = exp.createOperatorNode(0, 0, parent);
				break;

			}
			switch (subExprType & 0xFFFF) {
			case EnumWebXMLExpressionNodeTypes.WebXMLExpressionNodeField:
				// With a constant on the left, the right node is built without a parent so that it
				// is appended only after the constant. This keeps the child order, and it happens
				// in doEndElement.
				if (isConstLeftChild)
					rightChild = new WebFieldShortcutNodeImpl(
							WebExpressionConditionTXNParser.this.exp
									.getFactory(),
							1, -1, WebExpressionConditionTXNParser.this.exp);
				else
					rightChild = exp.createFieldShortCutNode(parent);
				break;
			case EnumWebXMLExpressionNodeTypes.WebXMLExpressionNodeMetric:
				if (isConstLeftChild)
					rightChild = new WebShortcutNodeOnGridUnitImpl(
							WebExpressionConditionTXNParser.this.exp
									.getFactory(),
							1, -1, WebExpressionConditionTXNParser.this.exp);
				else
					rightChild = exp.createShortcutNode(null, parent, true);
				break;
			case EnumWebXMLExpressionNodeTypes.WebXMLExpressionNodeConst:
				rightChild = null;
				break;
			case EnumWebXMLExpressionNodeTypes.WebXMLExpressionNodeOpt:
				if (isConstLeftChild)
					rightChild = new WebOperatorNodeImpl(
							WebExpressionConditionTXNParser.this.exp
									.getFactory(),
							0, -1, WebExpressionConditionTXNParser.this.exp);
				else
					rightChild = exp.createOperatorNode(0, 0, parent);
				break;
			}

		}

		public GeneralExprHandler(SAXSupport dhandler, WebNode a_parent,
				int a_subExprType) {
			super(dhandler);
			this.parent = a_parent;
			this.subExprType = a_subExprType;
			this.isConstLeftChild = false;
			this.init();

		}

		/**
		 * @param localName
		 *            String
		 * @param attr
		 *            AttributesXt
		 * @param isLeft
		 *            boolean
		 * @return boolean
		 * @throws Exception
		 */
		private boolean exprChildNodeHandle(String localName, AttributesXt attr,
				boolean isLeft) throws Exception {
			boolean ret;

			WebNode node = isLeft ? leftChild : rightChild;
			// The "&&" operators bind tighter than "||": the left side matches tx, m and exp, the
			// right side matches tx2, m2 and exp2.
			if (isLeft && "tx".equals(localName) || !isLeft //$NON-NLS-1$
					&& "tx2".equals(localName)) { //$NON-NLS-1$
				if (node != null) {
					fillFieldShortcutProps((WebFieldShortcutNodeImpl) node,
							attr);
				}
				ret = true;
			} else if (isLeft && "m".equals(localName) || !isLeft && //$NON-NLS-1$
					"m2".equals(localName)) { //$NON-NLS-1$
				// 4 is the metric object type
				WebMetric m = (WebMetric) getObjectInfo(4, attr);
				if (node != null) {
					((WebShortcutNodeOnGridUnitImpl) node).setTarget(m);
					((WebShortcutNodeOnGridUnitImpl) node).setNodeKey(attr
							.getStrValue("nk", "")); //$NON-NLS-1$
				}
				ret = true;
			} else if (isLeft && "exp".equals(localName) || !isLeft && //$NON-NLS-1$
					"exp2".equals(localName)) { //$NON-NLS-1$
				// Sends the nested operator's "nd" back through handleSimplifiedExpressionType,
				// which allows nesting to any depth.
				new OperationNodeHandler(parser,
						(WebOperatorNodeImpl) node);
				ret = true;
			} else if ("c".equals(localName)) { //$NON-NLS-1$
				// A constant goes straight under the parent whichever side it is on. This is why a
				// constant-left expression postpones adding its right child.
				new ConstantHandler(parser, this.parent,
						attr);
				ret = true;
			} else {
				ret = false;
			}
			return ret;
		}

		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attr) throws Exception {
			// The left-side tags are tried first. A "c" tag is handled in that first call, so it
			// is never handled twice.
			boolean ret = exprChildNodeHandle(localName, attr, true);
			if (!ret) {
				ret = exprChildNodeHandle(localName, attr, false);
			}
		}

		/**
		 * @param uri
		 *            String
		 * @param localName
		 *            String
		 * @param qName
		 *            String
		 * @throws Exception
		 */
		protected void doEndElement(String uri, String localName, String qName)
				throws Exception {

			// Only the closing "nd" at this handler's own depth appends the postponed right child,
			// after the constant has been attached.
			if ("nd".equals(localName) //$NON-NLS-1$
					&& depth == 0 && this.isConstLeftChild
					&& this.rightChild != null)
				this.parent.appendChild(rightChild);

		}

	}

	/**
	 * Defines an expression handler to handle the operator and function for
	 * those operators that have an operator and function type
	 */
	private class OperationNodeHandler extends AbstractHandler {

		WebOperatorNodeImpl operationNode;

		public OperationNodeHandler(SAXSupport dhandler,
				WebOperatorNodeImpl a_operationNode) {
			super(dhandler);
			this.operationNode = a_operationNode;
		}

		/**
		 * @param uri
		 *            String
		 * @param localName
		 *            String
		 * @param qName
		 *            String
		 * @param attr
		 *            AttributesXt
		 * @throws Exception
		 */
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attr) throws Exception {

			if ("nd".equals(localName)) { //$NON-NLS-1$
				// The attribute defaults are a function of 0 and a function type of 1; "et" has no
				// default.
				this.operationNode.setExpressionType(attr.getIntValue("et")); //$NON-NLS-1$
				this.operationNode.setFunction(attr.getIntValue("fn", 0)); //$NON-NLS-1$
				this.operationNode.setFunctionType(attr.getIntValue("fnt", 1)); //$NON-NLS-1$

				handleSimplifiedExpressionType(parser, this.operationNode, attr);
			}
		}

		/**
		 * @param uri
		 *            String
		 * @param localName
		 *            String
		 * @param qName
		 *            String
		 * @throws Exception
		 */
		protected void doEndElement(String uri, String localName, String qName)
				throws Exception {
		}

	}

}
