package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

/**
 * Shared state and XML round trip for one hyperlink. Every setter reports through onChange to the
 * owning WebHyperLinksImpl, so the collection learns of each edit.
 */
abstract class WebHyperLinkBase implements WebHyperLink {

	protected WebHyperLinksImpl parent;

	protected WebObjectsFactory factory;

	protected int linkType;

	protected boolean isDefault;

	protected WebObjectInfo target;

	protected String url;

	protected String displayText;

	protected WebHyperLinkAnswersImpl answers;

	protected int defaultAnswerMode = 2;

	protected WebHyperLinkAnswerImpl defaultAnswer = null;

	protected String selectorOptions;

	/**
	 * Takes the factory from the owning collection, so that collection must already be able to
	 * supply one.
	 */
	WebHyperLinkBase(WebHyperLinksImpl ins) {
		this.parent = ins;
		this.factory = this.parent.getFactory();
	}

	/**
	 * Leaves parent unset; only the factory is recorded.
	 */
	WebHyperLinkBase(WebObjectsFactory factory) {
		this.factory = factory;
	}

	// -----------------------------------------------------------------------
	// ------------------ External interface ---------------------
	// -----------------------------------------------------------------------

	/**
	 * @return WebHyperLinkAnswers Collection of element associations this
	 *         hyperlink has with prompts.
	 */
	public WebHyperLinkAnswers getAnswers() {
		// Answers exist only for link type 1. Other types get null, not an empty collection.
		if (this.linkType != 1)
			return null;
		// The collection is created on first request and kept for later calls.
		if (this.answers == null) {
			this.answers = new WebHyperLinkAnswersImpl(this);
		}
		return this.answers;
	}

	public String getAnswerXML() {
		return null;
	}

	/**
	 * @return String the selector options of this hyperlink
	 */
	public String getSelectorOptions() {
		return this.selectorOptions;
	}

	public void setSelectorOptions(String optionlist) {
		selectorOptions = optionlist;
		onChange();
	}

	/**
	 * @return String the URL of this hyperlink
	 */
	public String getURL() {
		return this.url;
	}

	public void setURL(String url) {
		this.url = url;
		onChange();
	}

	/**
	 * Determining whether the contents of the link is an object, element prompt
	 * or a URL.
	 * 
	 * @return int URL=2, target object = 0, or prompt=1
	 */
	public int getLinkType() {
		return this.linkType;
	}

	public void setLinkType(int newType) {
		this.linkType = newType;
		onChange();
	}

	// @return boolean: if more than one hyperlinks comprised for same
	// (targetUnit, targetObject)
	// it has to indicate which one is default
	public boolean isDefault() {
		return this.isDefault;
	}

	/**
	 * Indicates if this is going to be the default link for an object so that
	 * if someone clicks on it, this link will be actuated out of the other
	 * links on this object.
	 * 
	 * @param isDef boolean If true this is the default object hyperlink
	 */
	public void setDefault(boolean isDef) {
		// Turning the flag on makes this link the collection's default. Turning it off clears the
		// collection's default only when this link had been marked default.
		if (isDef)
			parent.setDefaultLink(this);
		else if (isDefault) // if we had set a default - clear it
			parent.setDefaultLink(null);
		isDefault = isDef;
		onChange();
	}

	public int getDefaultAnswerMode() {
		return this.defaultAnswerMode;
	}

	public void setDefaultAnswerMode(int mode) {
		this.defaultAnswerMode = mode;
		onChange();
	}

	/**
	 * @return String Optional string to be displayed in hyperlink. Default is
	 *         url string
	 */
	public String getDisplayText() {
		return this.displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
		onChange();
	}

	/**
	 * @return Object If the content of the link is an object this returns
	 *         reference to resolved object.
	 */
	public WebObjectInfo getTargetObject() {
		// lets get the target if we have not already
		if (this.target != null && this.target.isPopulated() == false) {
			try {
				this.target.populate();
			} catch (WebObjectsException e) {
				// Only this error code drops the target, so later calls return null and skip
				// populate. Any other failure keeps the target, so the next call tries populate
				// again. Neither case is thrown to the caller.
				if (e.getErrorCode() == -2147216373) {
					target = null;
				}
				Log.logger.logp(Level.SEVERE, "WebHyperLinkBase.java", "getTargetObject", "EXCEPTION", e);
			}
		}

		return this.target;
	}

	public void setTargetObject(WebObjectInfo target) {
		this.target = target;
		onChange();
	}

	// -----------------------------------------------------------------------
	// ------------------ Internal interfaces -------------
	// -----------------------------------------------------------------------
	WebTemplateUnitImpl getTuImpl() {
		return this.parent.getTuImpl();
	}

	WebHyperLinksImpl getParentImpl() {
		return this.parent;
	}

	WebObjectsFactory getFactory() {
		return this.factory;
	}

	/**
	 * primary serailization routine called from top-level WebHyperLinks object
	 * 
	 * <hl lt="0" aopam="2" dtxt="" url="http://" tid="8600174049B04DDDAF901AED7377C476"
	 * ttp="55" tstp="768" idf="true">
	 * 
	 * </hl>
	 */
	void saveXMLState(final WebXMLBuilder xml) {
		// These attribute names must match the ones read back in handle.
		xml.addChild("hl");

		xml.addBoolAttribute("idf", this.isDefault);
		xml.addAttribute("aopam", this.defaultAnswerMode);
		if (StringUtils.isNotEmpty(this.displayText))
			xml.addAttribute("dtxt", this.displayText);
		if (StringUtils.isNotEmpty(this.url))
			xml.addAttribute("url", this.url);

		xml.addAttribute("lt", this.linkType);

		// With no target, no target attributes are written, so handle leaves target unset on
		// reload.
		if (this.target != null) {
			xml.addAttribute("tid", target.getID());
			xml.addAttribute("ttp", target.getType());
			xml.addAttribute("tstp", target.getSubType());
		}
		if (StringUtils.isNotEmpty(this.selectorOptions))
			xml.addAttribute("so", this.selectorOptions);

		// The answers child is written only when there is at least one answer.
		if (this.answers != null && this.answers.size() > 0)
			this.answers.buildState(xml);

		xml.closeElement(); // hl
	}

	// <hl idf="true" aopam="2" lt="0" tid="8600174049B04DDDAF901AED
	// 7377C476" ttp="55" tstp="768">
	void handle(final SAXSupport parser, final AttributesXt attribs) throws SAXSupportException {
		this.isDefault = attribs.getBoolValue("idf");
		// A missing aopam falls back to 2, the same as the field's initial value.
		this.defaultAnswerMode = attribs.getIntValue("aopam", 2);

		// A failed target lookup is swallowed. Target keeps its previous value and parsing
		// continues.
		try {
			// may not have a target
			String targetID = attribs.getValue("tid");
			if (StringUtils.isNotEmpty(targetID)) {
				int targetType = attribs.getIntValue("ttp");

				// default subtype used when "tstp" is missing
				int defTicheSubtype = -1;
				// These are the subtypes used when tstp is absent: type 55 gives 14081, type 3
				// gives 768, and any other type gives -1.
				if (targetType == 55) {
					defTicheSubtype = 14081;
				}

				else if (targetType == 3) {
					defTicheSubtype = 768;
				}

				int subtype = attribs.getIntValue("tstp", defTicheSubtype);

				this.target = getFactory().getObjectSource().getObject(targetID, targetType, subtype);
			}
		} catch (WebObjectsException e) {
		}

		displayText = WebHyperLinkBase.decode(attribs.getStrValue("dtxt", ""));
		// links without a type default to 0
		this.linkType = attribs.getIntValue("lt", 0);
		// The URL is read only for link types 0 and 2. For other types url keeps its earlier
		// value.
		if (this.linkType == 0 || this.linkType == 2) {
			url = WebHyperLinkBase.decode(attribs.getStrValue("url", "http://"));
		}
		// A missing so attribute yields "0", not null.
		selectorOptions = attribs.getStrValue("so", "0");

		// the handler takes over the child elements of "hl"
		new HyperlinkHandler(parser);
	}

	/**
	 * Reverses six numeric character references, for example "a&#60;b&#32;c" becomes "a<b c". A
	 * null or empty input is returned as is.
	 */
	static String decode(String in) {
		String out = in;
		if (StringUtils.isNotEmpty(in)) {
			out = out.replaceAll("&#60;", "<").
					replaceAll("&#62;", ">").
					replaceAll("&#35;", "#").
					replaceAll("&#34;", "\"").
					replaceAll("&#38;", "&").
					replaceAll("&#32;", " ");
		}
		return out;
	}

	void onChange() {
		this.parent.onChange();
	}

	// -----------------------------------------------------------------------
	// ------------------ Schema Handlers ----------------------
	// -----------------------------------------------------------------------

	private class HyperlinkHandler extends AbstractHandler {

		HyperlinkHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * Only a prms child is acted on. It replaces any existing answers collection, which then
		 * parses its own content.
		 */
		protected void doStartElement(final String uri, final String localName, final String qName, final AttributesXt attribs) throws SAXException {
			if ("prms".equals(localName)) {
				answers = new WebHyperLinkAnswersImpl(WebHyperLinkBase.this);
				answers.handle(parser, attribs);
			}
		}

		protected void doEndElement(final String uri, final String localName, final String qName) throws SAXException {
		}

	}
}
