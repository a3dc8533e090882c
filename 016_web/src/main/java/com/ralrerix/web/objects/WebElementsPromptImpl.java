/*
 * Implements a prompt whose answers are element lists tied to one origin attribute, with four
 * answer slots: current (0), previous (1), default (2) and suggested (3). Filter restriction and
 * block paging are stored on the origin's element source, so those calls need an origin first.
 * After XML parsing, validatePrompt copies parsed filter and block values onto the element source
 * and drops answer elements that do not match the origin. For XML output, buildOis must run before
 * buildTypeSpecificXML, because it assigns the rfd ids that the later output refers to.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class WebElementsPromptImpl extends WebPromptImpl implements WebElementsPrompt {
	/**
	 * Attribute whose element source supplies the elements; changing it through setOrigin clears
	 * every answer slot.
	 */
	WebAttributeImpl origin = null;

	private String originRfd = null;

	/**
	 * Definition filter, as opposed to the restriction held on the element source; buildOis and
	 * buildTypeSpecificXML write it under "res".
	 */
	WebFilterCustomGroupImpl filter = null;

	private String filterRfd = null;

	/**
	 * Filter pending from loading; when set alongside filter, validatePrompt applies it to the
	 * element source once and then resets it to null.
	 */
	WebFilterCustomGroupImpl esFilter = null;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementsPromptImpl";

	/**
	 * Pending block begin; Integer.MIN_VALUE means "not set", and validatePrompt applies a set
	 * value to the element source and resets it.
	 */
	int bbn = Integer.MIN_VALUE;

	/**
	 * Pending block count, with the same Integer.MIN_VALUE sentinel and one-time transfer in
	 * validatePrompt as bbn.
	 */
	int bct = Integer.MIN_VALUE;

	WebElementsPromptImpl(WebObjectsFactory factory, String id) {
		super(factory, 2, id);
	}

	/**
	 * Creates the current answer on first read, so callers get an empty list bound to the origin
	 * rather than null.
	 */
	public WebElements getAnswer() {
		WebElements answer = null;// can't be null

		if (answers[0] == null) {
			// use constructor without elements, to avoid top elements
			answers[0] = new WebElementsImpl(this.factory, this.origin);
		}

		answer = (WebElements) this.answers[0];

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"getAnswer", "Property value", answer);
		}

		return answer;
	}

	/**
	 * Stores a clone of any new list and marks the body dirty; passing the list already held
	 * returns it unchanged and does not set the dirty flag.
	 */
	public WebElements setAnswer(WebElements answer) {
		String methodName = "setAnswer";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(WebElementsPromptImpl.CLASSNAME, methodName,
					new Object[] { answer });
		}

		WebElementsImpl result = null;

		if (answer == this.answers[0]) {
			result = (WebElementsImpl) answer;
		} else {
			WebElementsImpl newAnswer = (WebElementsImpl) ((WebElementsImpl) answer)
					.createClone();
			this.answers[0] = newAnswer;
			this.setBodyDirty(true);
			result = newAnswer;
		}

		// A result with no source is replaced by a fresh empty list bound to the origin, so the
		// stored answer always has a source.
		if ((result != null) && (result.getSource() != null)) {
			// okay
		} else {
			this.answers[0] = new WebElementsImpl(this.factory,
					this.origin);
			result = (WebElementsImpl) this.answers[0];
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(WebElementsPromptImpl.CLASSNAME, methodName,
					result);
		}

		return result;// can't be null
	}

	/**
	 * Lazily creates an empty default only in definition mode; otherwise slot 2 may be returned as
	 * null.
	 */
	public WebElements getDefaultAnswer() {
		WebElements defaultAnswer = null;

		if (isDefinition()) {
			if (this.answers[2] == null) {
				this.answers[2] = new WebElementsImpl(
						this.factory, this.origin);
			}
		}

		defaultAnswer = (WebElements) this.answers[2];

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"getDefaultAnswer", "Property value", defaultAnswer);
		}

		return defaultAnswer;
	}

	/**
	 * Null-safe: outside definition mode a missing default counts as no default answer.
	 */
	public boolean hasDefaultAnswer() {
		WebElements el = getDefaultAnswer();
		return el != null && el.size() > 0;
	}

	public WebElements getPreviousAnswer() {
		WebElements pa = (WebElements) this.answers[1];

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"getPreviousAnswer", "Property value", pa);
		}

		return pa;
	}

	public WebElements getSuggestedAnswers() {
		return getSuggestedAnswers(false);
	}

	/**
	 * With populate false this only reads slot 3 and can return null; with populate true a missing
	 * list is created after the filter restriction is reset to null.
	 */
	public WebElements getSuggestedAnswers(boolean populate) {
		String methodName = "getSuggestedAnswers";

		if (populate) {
			if (this.answers[3] == null) {
				setFilterRestriction(null);
				this.answers[3] = new WebElementsImpl(
						this.factory, this.origin);
			}
		}

		WebElements elements = (WebElements) this.answers[3];

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(WebElementsPromptImpl.CLASSNAME, methodName,
					elements);
		}

		return elements;
	}

	/**
	 * Reads slot 3 directly, with no lazy creation and no logging, for use by isDirty.
	 */
	WebElements getSuggestedAnswersInternal() {
		return (WebElements) this.answers[3];
	}

	public WebAttribute getOrigin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"getOrigin", "Property value", origin);
		}

		return origin;
	}

	/**
	 * Does nothing for a null origin or one equal to the current origin, so answers survive
	 * repeated calls with the same attribute.
	 */
	public void setOrigin(WebAttribute origin) {
		if ((origin != null)
				&& ((this.origin == null) || (!origin.equals(this.origin)))) {
			// clear all existing answers, but not the element source filter
			this.origin = (WebAttributeImpl) origin;

			// Clears all four slots: current, previous, default and suggested.
			for (int i = 0; i < 4; i++) {
				if (this.answers[i] != null) {
					this.answers[i] = null;
				}
			}

			this.setBodyDirty(true);
		}
	}

	/**
	 * Returns null without an origin; otherwise it returns the element source's filter, not the
	 * definition filter field.
	 */
	public WebFilter getFilterRestriction() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"getFilterRestriction", "Property value",
					(this.origin != null) ? this.getElementSource().getFilterImpl() : null);
		}

		if (this.origin != null) {
			return this.getElementSource().getFilter();
		} else {
			return null;
		}
	}

	/**
	 * Needs a non-null origin; every caller that uses this without checking therefore needs an
	 * origin to be set.
	 */
	private WebElementSourceImpl getElementSource() {
		return ((WebElementSourceImpl) this.origin.getElementSource());
	}

	private WebFilterCustomGroupImpl getFilter() {
		return ((WebElementSourceImpl) this.origin.getElementSource())
				.getFilterImpl();
	}

	/**
	 * Sets both the local filter field and the element source's filter, then drops the suggested
	 * list so it is rebuilt under the new restriction.
	 */
	public void setFilterRestriction(WebFilter filter) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"setFilterRestriction", "Property value", filter);
		}

		this.filter = (WebFilterCustomGroupImpl) filter;

		if (this.filter != null) {
			this.filter.setBodyDirty(true);
		}

		this.getElementSource().setFilter(
				(WebFilterCustomGroupImpl) filter);

		// make available list always stale
		if (this.answers[3] != null) {
			((WebElements) this.answers[3]).clear();
			this.answers[3] = null;
		}

		this.setBodyDirty(true);
	}

	/**
	 * Block paging lives on the element source, so this call needs an origin.
	 */
	public void setBlockBegin(int begin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"setBlockBegin", "Property value", String.valueOf(begin));
		}

		this.getElementSource().setBlockBegin(begin);
	}

	public int getBlockBegin() {
		int begin = this.getElementSource().getBlockBegin();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"getBlockBegin", "Property value", String.valueOf(begin));
		}

		return begin;
	}

	public void setBlockCount(int count) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"setBlockCount", "Property value", String.valueOf(count));
		}

		this.getElementSource().setBlockCount(count);
	}

	public int getBlockCount() {
		int count = this.getElementSource().getBlockCount();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, WebElementsPromptImpl.CLASSNAME,
					"getBlockCount", "Property value", String.valueOf(count));
		}

		return count;
	}

	/**
	 * Reads the "LookupForm" prompt property and returns null when there are no properties or no
	 * such property.
	 */
	public String getLookupForm() {
		WebPromptPropertiesImpl propSet = this.propSet;

		if (propSet != null) {
			WebProperty pro = propSet.getByName("LookupForm");

			return ((pro != null) ? pro.getValue() : null);
		} else {
			return null;
		}
	}

	/**
	 * A null response is replaced by an empty list stored as the current answer, so min/max
	 * validation then sees a size of 0.
	 */
	void validateAnswer(Object response) throws WebObjectsException {
		int result = 0;
		WebElements elements = (WebElements) response;

		if (response == null) {
			// no answer given: validate an empty element list
			this.answers[0] = new WebElementsImpl(this.factory,
					this.origin);
			elements = (WebElements) this.answers[0];
		}

		this.validateMinMax(elements.size());
	}

	/**
	 * An origin is required before a definition can be saved.
	 */
	void validateDefinition() throws WebObjectsException {
		if (this.origin == null) {
			throw new WebObjectsException(
					"Cannot save elements prompt with no origin.");
		}
	}

	public boolean isAnswerEmpty() {
		WebElements elements = (WebElements) this.answers[0];

		return ((elements == null) || (elements.size() == 0)) ? true : false;
	}

	/**
	 * With originalBrowsable false the helper is returned with no available units added.
	 */
	public WebDisplayHelper getDisplayHelper(boolean originalBrowsable)
			throws WebObjectsException {
		String methodName = "getDisplayHelper";

		WebDisplayHelper result = null;

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(WebElementsPromptImpl.CLASSNAME, methodName,
						new Object[] { String.valueOf(originalBrowsable) });
			}

			result = new WebDisplayHelperImpl(this.factory, this);

			if (!originalBrowsable) {
				return result;
			}

			WebElementsImpl availableList = (WebElementsImpl) this
					.getSuggestedAnswers();

			// no suggested answers: fall back to the origin's element source
			if (availableList == null) {
				availableList = (WebElementsImpl) this.origin
						.getElementSource().getElements();
			}

			WebDisplayUnits availableUnits = result.getAvailableDisplayUnits();

			// Copies each loaded element into the available units in order.
			for (int i = 0, n = availableList.size(); i < n; i++) {
				availableUnits.add(availableList.get(i));
			}

			// The child count is copied only when it differs from the number of loaded elements;
			// for example, 30 loaded with a child count of 120 gives the units a child count of
			// 120.
			if (availableList.getChildCount() != availableList.size()) {
				availableUnits
						.setChildCount(availableList.getChildCount());
			}

			return result;
		} catch (WebObjectsException err) {
			Log.logger.throwing(WebElementsPromptImpl.CLASSNAME, methodName, err);
			throw err;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(WebElementsPromptImpl.CLASSNAME, methodName,
						result);
			}
		}
	}

	/**
	 * Slot 0 is checked first because getAnswer would create an empty answer as a side effect; the
	 * HashSet removes duplicate elements.
	 */
	Set getSelectedUnits() {
		if (this.answers[0] == null) {
			return Collections.EMPTY_SET;
		} else {
			Set unique = new HashSet();
			Enumeration iter = this.getAnswer().elements();

			while (iter.hasMoreElements()) {
				unique.add(iter.nextElement());
			}

			return unique;
		}
	}

	/**
	 * setAnswer stores a clone of the previous answer, so later edits do not change slot 1.
	 */
	void setPreviousAnswerAsAnswer() {
		this.setAnswer(this.getPreviousAnswer());
	}

	void setDefaultAnswerAsAnswer() {
		this.setAnswer(this.getDefaultAnswer());
	}

	/**
	 * answerTypeFlag indexes the answers array directly, so it must name a slot that holds a
	 * WebElementsImpl.
	 */
	void generatePaDisplayXML(WebXMLBuilder xml, int answerTypeFlag)
			throws WebObjectsException {
		((WebElementsImpl) this.answers[answerTypeFlag])
				.generateDisplayXMLFragment(xml);
	}

	void generateTypeSpecificDisplayXML(WebXMLBuilder xml)
			throws WebObjectsException {
		// The "or" element wraps the origin's display fragment; closeElement ends it after the
		// fragment is written.
		xml.addChild("or"); // origin
		this.origin.generateDisplayOiFragment(xml);
		xml.closeElement();
	}

	void generatePaDisplayXML(Node pArElement, int answerTypeFlag)
			throws WebObjectsException {
		((WebElementsImpl) this.answers[answerTypeFlag])
				.generateDisplayXMLFragment(pArElement);
	}

	void generateTypeSpecificDisplayXML(Node pAnswerElement)
			throws WebObjectsException {
		Document d = pAnswerElement.getOwnerDocument();
		Element e = d.createElement("or");
		pAnswerElement.appendChild(e);
		this.origin.generateDisplayOiFragment(e);
	}

	/**
	 * A missing origin is an error only outside definition mode; a definition may still be
	 * incomplete while it is being built.
	 */
	void validatePrompt() throws SAXException {
		if ((this.origin == null) && !(this.isDefinition())) // no origin in the xml
		{
			SAXSupportException err = new SAXSupportException(
					"Missing origin elements");
			Log.logger.logp(Level.SEVERE, WebElementsPromptImpl.CLASSNAME,
					"validatePrompt", "EXCEPTION", err);
			throw err;
		} else if (this.origin != null) {
			WebElementSourceImpl eso = this.getElementSource();

			if (eso != null) {
				// A null esFilter means the filter was set on this side, so the definition filter
				// is copied to the element source; otherwise the loaded filter is applied once.
				if (this.filter != null) {
					if (this.esFilter == null) // the situation when by client
					{
						this.propagateDefinitionFilterToElementSource();
					} else // by server from loading
					{
						eso.setFilter(this.esFilter);
						this.esFilter = null;
					}
				}

				if (this.bbn != Integer.MIN_VALUE) {
					eso.setBlockBegin(this.bbn);
					this.bbn = Integer.MIN_VALUE;
				}

				if (this.bct != Integer.MIN_VALUE) {
					eso.setBlockCount(this.bct);
					this.bct = Integer.MIN_VALUE;
				}
			}

			this.removeInvalidAnswers();
		}
	}

	/**
	 * The current answer is checked only if one exists, so no empty answer is created; default and
	 * previous are checked through null-safe getters.
	 */
	private void removeInvalidAnswers() {
		if (this.hasAnswer()) {
			this.removeInvalidAnswer(this.getAnswer());
		}

		this.removeInvalidAnswer(this.getDefaultAnswer());
		this.removeInvalidAnswer(this.getPreviousAnswer());
	}

	/**
	 * Removes elements that do not validate against the origin and logs a warning for each one.
	 */
	private void removeInvalidAnswer(WebElements answers) {
		if (answers != null) {
			for (int i = 0; i < answers.size(); i++) {
				WebElement t = answers.get(i);

				if (!WebElementHelper.validateElement(t, this.origin)) {
					answers.remove(i);
					// Steps back after a removal so the shifted element is not skipped: in
					// [a,b,c], removing b at index 1 moves c to index 1, and i-- makes the loop
					// check index 1 again.
					i--;

					// Log Warning
					WebObjectsException exc = new WebObjectsException(
							"Element does not match the origin, removed: "
									+ t.getElementID() + ", " + t.getDisplayName());
					Log.logger.logp(
							Level.WARNING,
							WebElementsPromptImpl.CLASSNAME,
							"removeInvalidAnswer", "EXCEPTION", exc);
				}
			}
		}
	}

	/**
	 * Takes fresh ids for the origin and the filter; buildTypeSpecificXML later writes these as
	 * rfd references.
	 */
	void buildOis(WebXMLBuilder xml) {
		super.buildOis(xml);

		if (this.origin != null) {
			this.originRfd = xml.getId();
			this.origin.addOi(xml, this.originRfd, false, false);

			if (this.filter != null) {
				this.filterRfd = xml.getId();
				this.filter.addOi(xml, this.filterRfd, false, false);
			}
		}
	}

	void buildPaXML(WebXMLBuilder xml, int answerTypeFlag) {
		((WebElementsImpl) this.answers[answerTypeFlag])
				.buildAnswerXML(xml);
	}

	void buildTypeSpecificXML(WebXMLBuilder xml) {
		if (this.filter != null) {
			xml.addChild("res");
			xml.addChild("f").addAttribute("rfd", this.filterRfd);

			this.filter.buildXML(xml, this.forStateFlag);
			xml.closeElements("f", true);
			xml.closeElements("res", true);
		}

		if (this.origin != null) {
			xml.addChild("or");
			xml.addChild("at").addAttribute("rfd", this.originRfd);
			xml.closeElements("or", true);

			WebElementSourceImpl eso = this.getElementSource();

			// The element source block is written only in state output, and only when the source
			// is stale or its filter is dirty.
			if (this.forStateFlag
					&& (eso.internalIsStale() || ((this.getFilter() != null) && this
							.getFilter().isDirty()))) {
				xml.addChild("elsrc");
				xml.addAttribute("bbn", eso.getBlockBegin());
				xml.addAttribute("bct", eso.getBlockCount());

				if (this.getFilter() != null) {
					xml.addChild("f");
					this.getFilter()
							.buildXML(xml, this.forStateFlag);
					xml.closeElements("f", true);
				}

				xml.closeElements("elsrc", true);
			}
		}
	}

	/**
	 * With no current answer, an empty list bound to the origin is written, so short XML is always
	 * produced.
	 */
	public void buildShortAnswerXML(WebXMLBuilder xml) {
		WebElementsImpl aElements = (WebElementsImpl) this.answers[0];

		if (aElements == null) {
			aElements = new WebElementsImpl(this.factory, this.origin);
		}

		aElements.buildShortXML(xml);
	}

	void buildTypeSepecificShortXML(WebXMLBuilder xml) {
		if (this.filter != null) {
			xml.addChild("res");
			this.filter.buildShortXML(xml);
			xml.closeElements("res", true);
		}

		if (this.origin != null) {
			String dateFormId = null;

			// origin of type 12 (attribute)
			if (this.origin.getType() == 12) {
				WebAttributeForms forms = this.origin.getBrowseForms();

				if (forms == null) {
					try {
						this.origin.populate();
						forms = this.origin.getBrowseForms();
					} catch (WebObjectsException e) {
						forms = null;
					}
				}

				// A date form id is added only when there is exactly one browse form and its base
				// data type is 14 or 16.
				if ((forms != null) && (forms.size() == 1)) {
					// try getting a forms's DFTY
					int dfty = forms.get(0).getBaseAttributeFormDataType();

					if ((dfty == 14)
							|| (dfty == 16)) {
						dateFormId = forms.get(0).getID();
					}
				}
			}

			xml.addChild("or");

			if (dateFormId != null) {
				xml.addAttribute("dateFormID", dateFormId);
			}

			this.origin.buildShortObjectAttributes(xml);
			xml.closeElements("or", true);
		}

		if (this.answers[3] != null) {
			WebElementsImpl suggestedAnswers = (WebElementsImpl) this.answers[3];
			xml.addChild("suggested");
			suggestedAnswers.buildShortXML(xml);
			xml.closeElements("suggested", true);
		}
	}

	/**
	 * The state is dirty when the base class reports dirty, the element source is stale, or the
	 * current answer is stale; this needs an origin.
	 */
	boolean isWebStateDirty() {
		return super.isWebStateDirty()
				|| this.getElementSource().isStale()
				|| (((this.answers[0] != null) && ((WebElementsImpl) this.answers[0])
						.isStale()));
	}

	/**
	 * Writes paging only for internal staleness, and the filter only when its own web state is
	 * dirty, with its id.
	 */
	void buildTypeSpecificTypicalState(WebXMLBuilder xml) {
		WebElementSourceImpl eso = this.getElementSource();

		if (eso.isStale()) {
			xml.addChild("res");

			if (eso.internalIsStale()) {
				xml.addAttribute("bbn", eso.getBlockBegin());
				xml.addAttribute("bct", eso.getBlockCount());
			}

			WebFilterCustomGroupImpl f = eso.getFilterImpl();

			if ((f != null) && f.isWebStateDirty()) {
				xml.addChild("f");
				xml.addAttribute("did", f.getID());
				f.saveState(xml, 1);
				xml.closeElements("f", true);
			}

			xml.closeElements("res", true);
		}
	}

	/**
	 * A list whose source differs from the origin is logged and ignored; otherwise the base class
	 * stores the value and the answer is bound to the origin.
	 */
	void setAnswerOrNull(Object value) {
		if ((this.origin != null) && (value instanceof WebElementsImpl)
				&& (((WebElementsImpl) value).getSource() != null)
				&& (!this.origin.equals(((WebElementsImpl) value).getSource()))) {
			WebObjectsException exc = new WebObjectsException(
					"answer's source("
							+ ((WebElementsImpl) value).getSource()
									.getDisplayName()
							+ ") does not match the origin("
							+ this.origin.getDisplayName() + "), ignored");
			Log.logger.logp(Level.WARNING,
					WebElementsPromptImpl.CLASSNAME, "setAnswerOrNull",
					"EXCEPTION", exc);

			return;
		} else {
			super.setAnswerOrNull(value);

			if (this.answers[0] != null) {
				((WebElementsImpl) this.answers[0])
						.setSource(this.origin);
			}
		}
	}

	/**
	 * Data sources are also passed to the element source, but only for origin type 12.
	 */
	public void setDataSources(String datasources) {
		super.setDataSources(datasources);

		if ((this.origin != null)
				&& (this.origin.getType() == 12)) {
			((WebElementSourceImpl) this.origin.getElementSource())
					.setDataSources(datasources);
		}
	}

	protected WebOISAXParser createSAXParser() {
		return new WebElementsPromptParser(this);
	}

	/**
	 * Also reports dirty when any of the default, current or suggested lists is dirty; missing
	 * lists count as clean.
	 */
	public boolean isDirty() {
		return super.isDirty()
				|| ((this.getDefaultAnswerInternal() != null) && ((WebElementsImpl) this
						.getDefaultAnswerInternal()).isDirty)
				|| ((this.getAnswerInternal() != null) && ((WebElementsImpl) this
						.getAnswerInternal()).isDirty)
				|| ((this.getSuggestedAnswersInternal() != null) && ((WebElementsImpl) this
						.getSuggestedAnswersInternal()).isDirty);
	}

	/**
	 * Persisted only when the suggested list has elements or has been changed, so an untouched
	 * empty list is not saved.
	 */
	boolean isAvailableListPersistable() {
		return super.isAvailableListPersistable()
				&& ((this.getSuggestedAnswers().size() > 0) || ((WebElementsImpl) this
						.getSuggestedAnswers()).isDirty);
	}

	boolean isDefaultAnswerPersistable() {
		return super.isDefaultAnswerPersistable()
				&& ((this.getDefaultAnswer().size() > 0) || ((WebElementsImpl) this
						.getDefaultAnswer()).isDirty);
	}

	public WebFilter getDefinitionFilter() {
		return this.filter;
	}

	/**
	 * Setting a null filter clears it locally without changing the element source.
	 */
	public void setDefinitionFilter(WebFilter filter)
			throws WebObjectsException {
		this.filter = (WebFilterCustomGroupImpl) filter;

		if (this.filter != null) {
			this.propagateDefinitionFilterToElementSource();
		}

		this.setBodyDirty(true);
	}

	/**
	 * Needs a non-null filter; a filter that is fully populated or cannot be populated is copied
	 * through its XML, and a failed copy falls back to a shortcut node.
	 */
	private void propagateDefinitionFilterToElementSource() {
		if (this.filter.isFullyPopulated() || !this.filter.isPopulatable()) {
			try {
				this.getElementSource().getFilter().populate(this.filter.getXML());
			} catch (WebObjectsException e) {
				// fall back to a shortcut to the definition filter
				this.getElementSource().getFilter().getExpression().clear();
				this.getElementSource().getFilter().getExpression()
						.createShortcutNode(this.filter);
			}
		} else {
			// simply assign or copy shortcut structure
			this.getElementSource().getFilter().getExpression().clear();
			this.getElementSource().getFilter().getExpression()
					.createShortcutNode(this.filter);
		}
	}

	/**
	 * Runs after the base pre-save steps.
	 */
	void preSave() throws WebObjectsException {
		super.preSave();

		// an empty suggested answer list is not saved
		if ((this.getSuggestedAnswers() != null)
				&& (this.getSuggestedAnswers().size() == 0)) {
			this.answers[3] = null;
		}
	}
}
