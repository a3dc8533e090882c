/*
 * Holds the state shared by every hyperlink: type, target object, URL, display text, default flag,
 * answer mode, selector options and prompt answers. Each setter stores its value and calls
 * onChange, which forwards to the parent list so the owner is notified. handle reads an hl
 * element's attributes into these fields and installs a HyperlinkHandler for the prms child.
 * saveXMLState writes the same fields back under the same attribute names.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

abstract class WebHyperLinkBase implements WebHyperLink {

	/**
	 * Null when built with the factory-only constructor; setDefault, onChange and getTuImpl all go
	 * through it.
	 */
	protected WebHyperLinksImpl parent;
	protected WebObjectsFactory factory;

	protected int linkType;
	protected boolean isDefault;
	protected WebObjectInfo target;
	protected String url;
	protected String displayText;
	protected WebHyperLinkAnswersImpl answers;
	/**
	 * Starts at 2, the same value handle uses when the aopam attribute is absent.
	 */
	protected int defaultAnswerMode = 2;
	protected WebHyperLinkAnswerImpl defaultAnswer = null;
	protected String selectorOptions;

	WebHyperLinkBase(WebHyperLinksImpl parent) {
		this.parent = parent;
		// The factory comes from the parent list, which takes it from its owner.
		this.factory = this.parent.getFactory();
	}

	WebHyperLinkBase(WebObjectsFactory factory) {
		this.factory = factory;
	}

	public WebHyperLinkAnswers getAnswers() {
		// Answers exist only for link type 1; other types get null, and the collection is created
		// on first request.
		if (linkType != 1) {
			return null;
		}
		if (answers == null) {
			answers = new WebHyperLinkAnswersImpl(this);
		}
		return answers;
	}

	public String getAnswerXML() {
		return null;
	}

	public String getSelectorOptions() {
		return selectorOptions;
	}

	public void setSelectorOptions(String selectorOptions) {
		this.selectorOptions = selectorOptions;
		onChange();
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
		onChange();
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
		onChange();
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		// Setting true makes this link the parent's default; setting false clears the parent's
		// default only if this link held it, so false on a non-default link leaves another default
		// in place.
		if (isDefault) {
			parent.setDefaultLink(this);
		} else {
			if (this.isDefault) {
				parent.setDefaultLink(null);
			}
		}
		this.isDefault = isDefault;
		onChange();
	}

	public int getDefaultAnswerMode() {
		return defaultAnswerMode;
	}

	public void setDefaultAnswerMode(int defaultAnswerMode) {
		this.defaultAnswerMode = defaultAnswerMode;
		onChange();
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
		onChange();
	}

	public WebObjectInfo getTargetObject() {
		return target;
	}

	public void setTargetObject(WebObjectInfo target) {
		this.target = target;
		onChange();
	}

	WebTemplateUnitImpl getTuImpl() {
		return parent.getTuImpl();
	}

	WebHyperLinksImpl getParentImpl() {
		return parent;
	}

	WebObjectsFactory getFactory() {
		return factory;
	}

	void saveXMLState(WebXMLBuilder builder) {
		builder.addChild("hl");
		builder.addBoolAttribute("idf", isDefault);
		builder.addAttribute("aopam", defaultAnswerMode);
		// Display text, URL, target and selector options are written only when set, and answers
		// only when there is at least one.
		if (StringUtils.isNotEmpty(displayText))
			builder.addAttribute("dtxt", displayText);
		if (StringUtils.isNotEmpty(url))
			builder.addAttribute("url", url);
		builder.addAttribute("lt", linkType);
		if (target != null) {
			builder.addAttribute("tid", target.getID());
			builder.addAttribute("ttp", target.getType());
			builder.addAttribute("tstp", target.getSubType());
		}
		if (StringUtils.isNotEmpty(selectorOptions)) {
			builder.addAttribute("so", selectorOptions);
		}
		if (answers != null && answers.size() > 0) {
			answers.buildState(builder);
		}
		builder.closeElement();
	}

	void handle(SAXSupport parser, AttributesXt attrs) throws SAXSupportException {
		isDefault = attrs.getBoolValue("idf");
		defaultAnswerMode = attrs.getIntValue("aopam", 2);

		try {
			String tid = attrs.getValue("tid");
			// The target is looked up only when tid is non-empty; a WebObjectsException from the
			// lookup is caught and leaves target as it was.
			if (StringUtils.isNotEmpty(tid)) {
				int type = attrs.getIntValue("ttp");
				// fallback subtype when the target subtype attribute is absent
				int subType = -1;
				if (type == 55) {
					subType = 14081;
				} else if (type == 3) {
					subType = 768;
				}
				// An explicit tstp value overrides the fallback chosen above.
				subType = attrs.getIntValue("tstp", subType);
				target = getFactory().getObjectSource().getObject(tid, type, subType);
			}
		} catch (WebObjectsException exc) {
		}

		displayText = decode(attrs.getStrValue("dtxt", ""));
		linkType = attrs.getIntValue("lt", 0);
		if (linkType == 0 || linkType == 2) {
			url = decode(attrs.getStrValue("url", "http://"));
		}
		// A missing so attribute gives the string 0.
		selectorOptions = attrs.getStrValue("so", "0");
		// The handler created here receives the child elements and replaces answers with a new
		// collection when a prms element appears.
		new HyperlinkHandler(parser);
	}

	/**
	 * Reverses numeric character references for six characters, e.g. "a&#38;b" becomes "a&b".
	 */
	static String decode(String text) {
		String decoded = text;

		if (StringUtils.isNotEmpty(text)) {
			// "&#38;" is replaced after the others, so "&#38;#60;" becomes "&#60;", not "<".
			decoded = decoded.replaceAll("&#60;", "<").replaceAll("&#62;", ">").replaceAll("&#35;", "#").replaceAll("&#34;", "\"")
					.replaceAll("&#38;", "&").replaceAll("&#32;", " ");
		}
		return decoded;
	}

	void onChange() {
		parent.onChange();
	}

	private class HyperlinkHandler extends AbstractHandler {
		HyperlinkHandler(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String nsURI, String localName, String qName, AttributesXt attrs)
				throws SAXException {
			if ("prms".equals(localName)) {
				answers = new WebHyperLinkAnswersImpl(WebHyperLinkBase.this);
				answers.handle(parser, attrs);
			}
		}

		protected void doEndElement(String nsURI, String localName, String qName) throws SAXException {

		}
	}
}
