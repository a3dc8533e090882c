/*
 * Models a constant inside an expression as a data type code plus a text value, both kept in the
 * two private fields. The fields can be filled from a DOM "cst" child element, or from SAX
 * callbacks, where `CstHandler` collects the element text. They are written back out as `<cst
 * ddt="...">value</cst>` through either DOM or `WebXMLBuilder`. In the SAX path, the `ddt`
 * attribute is read before the handler is installed. This order matters because the handler uses
 * that type when it converts the value between locales.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebConstantNodeImpl extends WebValueNodeImpl implements
		WebConstantNode {
	/**
	 * Holds -1 until `setType`, DOM parsing or SAX parsing supplies a type code.
	 */
	private int constantDataType;
	/**
	 * Starts as "" and is never made null by `setValue`, so the writers below can always emit it
	 * as text.
	 */
	private String constantValue;
	private static final String CLASSNAME = WebConstantNodeImpl.class.getName();
	
	WebConstantNodeImpl(WebObjectsFactory factory, int objectId, int parsedKey, WebExpressionImpl expression) {
		// node type 3: constant node
		super(factory, objectId, 3, parsedKey, expression);
		reset();
	}

	private void reset() {
		constantDataType = -1;
		constantValue = "";
	}
	
	public int getType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(constantDataType) );
		}

		return constantDataType;
	}

	public void setType(int type) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setType", "Property value", String.valueOf(type) );
		}

		// The node is marked modified even when the new type equals the old one.
		setModified(true);
		constantDataType = type;
	}

	public String getValue() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "Property value", constantValue );
		}
		return constantValue;
	}

	public void setValue(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "Property value", value );
		}

		setModified(true);
		// A null value is stored as "", so getters and serializers never see null.
		if(value==null) value = "";
		constantValue = value;
	}

	void processTypeSpecificInfo(org.w3c.dom.Node resultNode, WebObjectInfoMap objectMap) throws WebObjectsException {
		org.w3c.dom.NodeList nl = resultNode.getChildNodes();
		org.w3c.dom.Element cstEle = null;

		// Only the first direct child named "cst" is used; any later ones are ignored.
		for(int i = 0 ; i < nl.getLength() ; i++) {
			org.w3c.dom.Node n = nl.item(i);

			if("cst".equals(n.getNodeName())) {
				cstEle = (org.w3c.dom.Element)n;
				break;
			}
		}

		// When no cst child exists, two localized messages are combined, the resulting exception
		// is logged at SEVERE, and the current fields are left untouched.
		if(cstEle==null) {
			String resourceString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),-2147481588) + " DssXmlNodeConstant";
			resourceString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),-2147205115, new String[]{"cst",resourceString});

			WebObjectsException we = new WebObjectsException( resourceString, -2147205115 );
			Log.logger.logp(Level.SEVERE, CLASSNAME, "processTypeSpecificInfo", "EXCEPTION", we );
			throw we;		
		}

		// `getAttribute` returns "" for a missing `ddt`, and `parseInt` then throws
		// `NumberFormatException`.
		constantDataType = Integer.parseInt(cstEle.getAttribute("ddt"));
		// Normalizing merges adjacent text nodes, so the first child carries the whole value; for
		// example, pieces "12" and "3" become "123".
		cstEle.normalize();
		org.w3c.dom.Node textNode = cstEle.getFirstChild();
		// An empty cst element yields "" rather than null.
		constantValue = textNode != null ? textNode.getNodeValue() : "";
	}

	void populateTypeSpecificInfo(org.w3c.dom.Node expNode, org.w3c.dom.Node nodeNode) {
		org.w3c.dom.Document document = expNode.getOwnerDocument();

		org.w3c.dom.Element cstEle = document.createElement("cst");
		cstEle.setAttribute("ddt", String.valueOf(constantDataType));
		cstEle.appendChild(document.createTextNode(constantValue));

		expNode.appendChild(cstEle);
	}

	void generateTypedDisplayXMLInfo(WebXMLBuilder xb) {
		xb.addChild("cst");
		xb.addAttribute("ddt", constantDataType);
		xb.addText(constantValue);
		xb.closeElement();
	}
	
	void generateTypedDisplayXMLInfo(org.w3c.dom.Document doc,
			org.w3c.dom.Element eleNode) {
		org.w3c.dom.Element cstEle = doc.createElement("cst");
		cstEle.setAttribute("ddt", String.valueOf(constantDataType));
		cstEle.appendChild(doc.createTextNode(constantValue));

		eleNode.appendChild(cstEle);
	}

	void buildTypeSpecificLongBody(WebXMLBuilder xb) {
		// The cst element is skipped when the value is empty and prompt instances are present
		if(StringUtils.isNotEmpty(constantValue) || this.getPromptInstances().size()==0){	
			xb.addChild("cst");
			xb.addAttribute("ddt", constantDataType);
			xb.addText(constantValue);
			xb.closeElement();
		}
	}

	void handleTypeSpecificLong(SAXSupport parser, String tagName,
			AttributesXt amap) throws SAXException {
		if("cst".equals(tagName)) {
			// The type is set before `CstHandler` starts so that its locale conversion uses this
			// element's type.
			constantDataType = SAXSupport.getIntAttribute(tagName, amap, "ddt");
			new CstHandler(parser);
		}

	}

	void handleTypeSpecificShort(SAXSupport parser, String tagName,
			AttributesXt amap) throws SAXException {
		if("cst".equals(tagName)) {
			constantDataType = SAXSupport.getIntAttribute(tagName, amap, "ddt");
			new CstHandler(parser);
		}
	}

	void buildTypeSpecificShortXML(WebXMLBuilder xb) {
		xb.addChild("cst")
		.addAttribute("ddt", constantDataType)
		.addText(constantValue)
		.closeElement();
	}

	private class CstHandler extends AbstractHandler {
		CstHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attributes) throws SAXException {
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {
			// Depth 0 is the closing tag of cst itself, when all of its text has been collected.
			if(depth==0) {
				String value = getText();
				int oldLocale = getOwnerExpression().getOriginalLocaleID();
				int newLocale = factory.getIServerSession().getLocaleID();
				// Convert the value when the expression was saved under another locale
				if(oldLocale!=newLocale && oldLocale!=0) {
					value = WebUtils.convertValue(value, constantDataType, oldLocale, newLocale);
				}
				constantValue = value;
			}
		}
	}

}
