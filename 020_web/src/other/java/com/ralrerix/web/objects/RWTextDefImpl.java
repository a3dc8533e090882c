/*
 * Defines a text field (type 106). It reads its text, its associated object and attribute form,
 * and an optional transactable unit from report XML, and writes the text back in an "rwft"
 * element. It creates text objects with an empty value. Missing data is filled with the text's
 * macros removed.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWTextDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWTextDefImpl extends AbstractRWLinksDefImpl implements RWTextDef {

	private static final String CLASSNAME = RWTextDefImpl.class.getName();

	private int transactionFlags = 0;
	private WebObjectInfoImpl associatedObject;
	private WebAttributeFormImpl associatedFormObject;
	/**
	 * Created only when the tag carries a non-empty "tinix"; otherwise it stays null.
	 */
	private WebTransactableUnitImpl txUnit;

	RWTextDefImpl(final String name, final RWDefinitionImpl parent) {
		super(106, name, parent);
	}

	@Override
	public String getText() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getText", "Property value", text);
		}
		return text;
	}

	public void setText(final String text) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setText", "Property value", text);
		}

		// Stores the text first and only then emits the edit delta.
		internalSetText(text);

		generateEditDelta();
	}

	@Override
	void generateDefaultFormatsDeltas() {
		// Only type 106 adds the default text font delta before the parent's defaults.
		if (getType() == 106) {
			getRwDefImpl().addDefaultTextFontDelta();
		}
		super.generateDefaultFormatsDeltas();
	}

	@Override
	void handleTag(final SAXSupport parser, final String uri, final Attributes attrs, final WebObjectInfoImpl oiMap)
			throws SAXException {
		super.handleTag(parser, uri, attrs, oiMap);

		if (StringUtils.isNotEmpty(attrs.getValue("tinix"))) {
			txUnit = new WebTransactableUnitImpl(this);
			txUnit.handleAttribute(attrs);
		}
	}

	@Override
	void handleBody(final SAXSupport parser, final String uri, final Attributes attrs, final WebObjectInfoImpl oiMap)
			throws SAXException {
		new TextHandler(parser, oiMap);
	}

	class TextHandler extends UnitHandler {

		public TextHandler(final SAXSupport parser, final WebObjectInfoImpl oiMap) {
			super(parser, oiMap);
		}

		@Override
		protected void doStartElement(final String uri, final String localName, final String qName,
				final AttributesXt attrs) throws SAXException {
			super.doStartElement(uri, localName, qName, attrs);
			if (depth == 1) {
				// A depth-1 "rwctls" is passed to the transactable unit, which exists only if
				// handleTag saw "tinix".
				if ("rwctls".equals(localName)) {
					txUnit.handleBody(parser, localName, attrs, _oiMap);
				}
			}

			if (depth == 3) {
				// An "at" or "mt" at depth 3, or an "fm" at depth 4, sets the associated object or
				// form. A later match overwrites an earlier one.
				if (localName.equals("at") || localName.equals("mt")) {
					final String rfd = attrs.getValue("rfd");
					if (StringUtils.isNotEmpty(rfd)) {
						associatedObject = _oiMap.getDependent(rfd);
					}
				}
			}

			if (depth == 4) {
				if (localName.equals("fm")) {
					final String rfd = attrs.getValue("rfd");
					if (StringUtils.isNotEmpty(rfd)) {
						associatedFormObject = (WebAttributeFormImpl) _oiMap.getDependent(rfd);
					}
				}
			}
		}

		@Override
		protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
			super.doEndElement(uri, localName, qName);
			if (depth == 1) {
				// On closing "rwft", the text collected by the parent handler becomes this
				// definition's text.
				if ("rwft".equals(localName)) {
					RWTextDefImpl.this.text = super.getText();
				}
			}
		}

	}

	@Override
	void buildStateOis(final WebXMLBuilder builder, final WebObjectInfoImpl oiMap, final int offset) {

		super.buildStateOis(builder, oiMap, offset);

		// Transaction state is written only when the unit exists and its column index is not -1.
		if (txUnit != null && txUnit.getColumnIndex() != -1) {
			txUnit.buildStateOis(builder, oiMap, offset);
		}
	}

	@Override
	void buildUnitTag(final WebXMLBuilder builder, final WebObjectInfoImpl oiMap, final int offset) {
		super.buildUnitTag(builder, oiMap, offset);

		if (txUnit != null && txUnit.getColumnIndex() != -1) {
			txUnit.buildStateBody(builder, oiMap, offset);
		}
	}

	@Override
	void buildUnitBody(final WebXMLBuilder builder, final WebObjectInfoImpl oiMap, final int offset) {
		super.buildUnitBody(builder, oiMap, offset);

		// The text goes into "rwft", the element the handler reads back.
		builder.addChild("rwft");
		builder.addText(getText());
		builder.closeElement();
	}

	@Override
	int getDssFieldType() {
		return 3;
	}

	@Override
	void onAdd() {
		// Adds the default text font delta before the parent's onAdd.
		getRwDefImpl().addDefaultTextFontDelta();
		super.onAdd();
	}

	@Override
	void addMissingData(final RWDataImpl data, final RWSectionImpl parent, final int pos) {
		// The placeholder object shows the text with its macros removed.
		final RWObjectImpl obj = data.newObject(this);
		obj.setValue(removeMacros().toString());
		parent.add(obj);
	}

	/**
	 * Removes all macros from this node. A group of characters is recognised as a macro if it is enclosed in {}
	 */
	private StringBuffer removeMacros() {
		// Braces nest, so "Total {a{b}c} x" gives "Total  x". An unmatched "}" is dropped ("a}b"
		// gives "ab"). An unclosed "{" drops the rest ("a{b" gives "a").
		StringBuffer result = new StringBuffer();
		String str = getText();
		int depth = 0; // number of nested macros
		for (int k = 0, n = str.length(); k < n; k++) {
			char ch = str.charAt(k);
			if (ch == '{') {
				depth++;
			} else if (ch == '}') {
				if (depth > 0) {
					depth--;
				}
			} else if (depth <= 0) {
				// keep characters outside of macros
				result.append(ch);
			}
		}
		return result;
	}

	public WebAttributeForm getAttributeFormInfo() {
		return associatedFormObject;
	}

	public WebObjectInfo getObjectInfo() {
		return associatedObject;
	}

	public WebTransactableUnit getTransactableUnit() {
		// Without a parsed unit, a fresh one is returned each call and not stored.
		return txUnit == null ? new WebTransactableUnitImpl(this) : txUnit;
	}

	@Override
	RWObjectImpl newObject() {
		RWObjectImpl obj = new RWTextObjectImpl(this);
		// New text objects start with an empty value.
		obj.setValue("");
		return obj;
	}
}
