package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWConditionSelector;

import org.xml.sax.SAXException;

/**
 * Selector that filters its targets by a condition (an expression) on its source instead of by
 * chosen elements. The expression comes with the control definition ("exp"); the source's data
 * type, its value range and its element count come with the document data ("rwctl").
 */
class RWConditionSelectorImpl extends RWElementSelectorImpl implements RWConditionSelector {

	private WebExpressionImpl expression;

	private int dataType = -1;

	private String min = "";

	private String max = "";

	private int count;

	RWConditionSelectorImpl(final String key, final RWUnitDefImpl unit) {
		super(key, unit);
	}

	/** @exclude */
	@Override
	void handleBody(SAXSupport parser, String uri, AttributesXt attrs, WebObjectInfoImpl oiMap) throws SAXException {
		new ConditionCtlHandler(parser, oiMap);
	}

	/**
	 * Never returns null; an empty expression is created on demand when none was loaded.
	 */
	public WebExpression getExpression() {
		if (expression == null) {
			expression = new WebExpressionImpl(getRwDefImpl().getFactory());
		}
		return expression;
	}

	/**
	 * Keeps the expression and records it in the document delta.
	 */
	public void setExpression(WebExpression expression) {
		this.expression = (WebExpressionImpl) expression;
		RWDelta delta = startDelta(99);
		setExpressionOnDelta(delta, getType(), expression);
	}

	/**
	 * The caller must have started the delta; the expression follows the control value and the
	 * delta is ended here.
	 */
	static void setExpressionOnDelta(RWDelta delta, int controlValue, WebExpression expression) {
		delta.addValueTag("rw_control_type", controlValue);
		delta.addRawXML(expression.getXML());
		delta.endDelta();
	}

	public int getDataType() {
		return dataType;
	}

	public String getMin() {
		return min;
	}

	public String getMax() {
		return max;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Reads the values the document data gives for this control on its "rwctl" element.
	 */
	void handleData(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
		dataType = attrs.getIntValue("dt", dataType);
		min = attrs.getStrValue("min", min);
		max = attrs.getStrValue("max", max);
		count = attrs.getIntValue("cnt", count);
	}

	/** @exclude */
	class ConditionCtlHandler extends ElementCtlHandler {

		ConditionCtlHandler(final SAXSupport parser, final WebObjectInfoImpl oiMap) {
			super(parser, oiMap);
		}

		/** @exclude */
		@Override
		public void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
			if (depth == 1 && "exp".equals(localName)) {
				expression = new WebExpressionImpl(getRwDefImpl().getFactory(), _oiMap);
				expression.handleRoot(parser, _oiMap, attrs);
				return;
			}
			super.doStartElement(uri, localName, qName, attrs);
		}
	}
}
