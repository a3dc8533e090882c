/*
 * Wraps one prompt of a prompts bean with its position, its source and its parent bean, and keeps
 * per-prompt state: a user search pattern, the search root of the prompt's search restriction, an
 * answer-changed flag and a lazily created list of highlighted objects. That state is written out
 * as a "po" element with one child per highlighted object, and HoHandler reads highlighted objects
 * back, attaching each "wf" filter to the "ho" read just before it. highlightObjects then matches
 * those objects by position against the display units of an expression prompt, highlights the
 * matches and applies the saved block range and filter to the attribute found. When no transform
 * is set, one is looked up from the style named in the prompt's PSXSL display property.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.AbstractFindDisplayUnitVisitor;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDimtyPrompt;
import com.ralrerix.web.objects.WebDisplayHelper;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.transform.DefaultStyleRequestContext;
import com.ralrerix.web.transform.StyleRequestContext;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.Locale;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

class PromptObjectImpl extends AbstractWebBean implements PromptObject {
	int promptPosition;
	WebPrompt webPrompt;
	PromptsSource source;

	private WebDisplayHelper displayHelper;
	private String styleName;
	private static final String STYLE_NAME_PROPERTY = "PSXSL";
	private PromptsBeanImpl _parent;
	private WebBeanError _errorInfo;
	private HighlightedObjects _highlightedObjects;
	private String _userSearchPattern;
	private String _originalSearchRoot = "";
	private boolean _changed = false;

	private static final String CLASSNAME = "com.ralrerix.web.beans.PromptObjectImpl";

	// state element and attribute names
	static final String PROMPT_OBJECT = "po";

	static final String PROMPT_KEY = "pk";

	static final String USER_SEARCH_PATTERN = "usp";

	static final String ORIGINAL_SEARCH_ROOT = "osr";

	static final String PROMPT_POSITION = "pp";

	static final String PROMPT_ANSWER_CHANGED = "pac";

	/**
	 * The parent must be non-null, since its bean context is read here, and webPrompt must be
	 * assigned before initStyleName runs because that method reads the prompt's display
	 * properties.
	 */
	PromptObjectImpl(int promptPosition, WebPrompt webPrompt, PromptsSource source, PromptsBeanImpl parent) {
		this._parent = parent;
		this.promptPosition = promptPosition;
		this.webPrompt = webPrompt;
		this.source = source;

		displayHelper = null;
		_userSearchPattern = null;
		styleName = initStyleName();
		setBeanContext(_parent.getBeanContext());

		// Only objects, dimty and expression prompts can supply a search; for any other prompt, or
		// an expression prompt whose origin is not a WebSearch or cannot be read, the original
		// search root stays the empty string.
		WebSearch search = null;
		if (this.webPrompt instanceof WebObjectsPrompt) {
			search = ((WebObjectsPrompt) this.webPrompt).getSearchRestriction();
		} else if (this.webPrompt instanceof WebDimtyPrompt) {
			search = ((WebDimtyPrompt) this.webPrompt).getSearchRestriction();
		} else if (this.webPrompt instanceof WebExpressionPrompt) {
			try {
				WebObjectInfo origin = ((WebExpressionPrompt)this.webPrompt).getOrigin();
				if (origin != null && origin instanceof WebSearch) {
					search = (WebSearch)origin;
				}
			} catch (WebObjectsException e) {
				// ignore
			}
		}
		
		if (search != null) {
			_originalSearchRoot = search.getSearchRoot();
		}
	}

	@Override
	public int getType() {
		return 512;
	}

	public int getPromptPosition() {
		int _result = promptPosition;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getPromptPosition", "Property value", String.valueOf(_result));

		return _result;
	}

	void setPromptPosition(int aPromptPosition) {
		this.promptPosition = aPromptPosition;
	}

	public WebPrompt getWebPrompt() {
		WebPrompt _result = webPrompt;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getWebPrompt", "Property value", _result);

		return _result;
	}

	public PromptsSource getPromptsSource() {
		PromptsSource _result = source;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getPromptsSource", "Property value", _result);

		return _result;
	}

	// returns display helper requested from WebPrompt once and keeps the
	// reference
	public WebDisplayHelper getDisplayHelper() throws WebObjectsException {
		// Only a successful fetch is cached; if the prompt throws, the field stays null and the
		// next call asks again.
		if (displayHelper == null) {
			displayHelper = webPrompt.getDisplayHelper();
		}
		return displayHelper;
	}

	void setDisplayHelper(WebDisplayHelper helper) {
		this.displayHelper = helper;
	}

	@Override
	public MarkupOutput transform() throws TransformDoesNotExistException {
		return super.transform();
	}

	public PromptsBean getPromptsBean() {
		return _parent;
	}

	@Override
	public TransformInstance getTransformInstance() {
		// try to apply preset transform if we haven't done so yet
		TransformInstance ti = super.getTransformInstance();
		// A style is looked up only when no transform is set yet and the style name is non-empty
		// and not "DefaultPSXSL"; any failure in the lookup is swallowed, so the method then
		// returns null.
		if ((ti == null) && (styleName != null) && (styleName.length() > 0) && !styleName.equals("DefaultPSXSL")) {
			try {
				StyleRequestContext context = new DefaultStyleRequestContext();
				context.setWebIServerSession((WebIServerSession) this._parent.getSessionInfo());
				Transform tr = getBeanContext().getStyleCatalog().getTransformByStyle(styleName, context);
				if (tr != null) {
					ti = addTransform(tr);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return ti;
	}

	// gets style name from Prompt display properties, assuming the PSXSL
	// property is there
	private String initStyleName() {
		String result = null;
		WebProperty prop = getWebPrompt().getDisplayProperties().getByName(STYLE_NAME_PROPERTY);
		if (prop != null) {
			result = prop.getValue();
			// The last ".xsl", matched case-insensitively, and everything after it are cut off, so
			// "MyStyle.XSL" gives "MyStyle"; a value that starts with ".xsl" has index 0 and is
			// kept whole.
			int dotIndex = result.toLowerCase(Locale.ENGLISH).lastIndexOf(".xsl");
			if (dotIndex > 0) {
				result = result.substring(0, dotIndex);
			}
		}
		return result;
	}

	public WebBeanError getValidationInfo() {
		WebBeanError _result = _errorInfo;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getValidationInfo", "Property value", _result);

		return _result;
	}

	public void setValidationInfo(WebBeanError anErrorInfo) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setValidationInfo", "Property value", new Object[] { anErrorInfo });

		this._errorInfo = anErrorInfo;
	}

	@Override
	protected void doCollectData() throws WebBeanException {
	}

	@Override
	protected void doFlatState(FlatStateSerializer aSerializer, int aContext, FlatStateTokenizer aTokenizer) {
	}

	public HighlightedObjects getHighlightedObjects() {
		// Created on first use, so callers always get a list; saveState skips the children while
		// it is still null.
		if (_highlightedObjects == null) {
			_highlightedObjects = new HighlightedObjectsImpl();
		}

		return _highlightedObjects;
	}

	/**
	 * Save entire prompt state
	 */
	void saveState(XMLStateSerializer aSerializer, int aContext) {
		// Context 0 writes nothing at all, not even an empty element.
		if (aContext == 0) {
			return;
		}
		aSerializer.addChild(PROMPT_OBJECT); // <po>
		aSerializer.addAttribute(PROMPT_KEY, webPrompt.getKey());
		aSerializer.addAttribute(PROMPT_POSITION, promptPosition);

		if (_userSearchPattern != null) {
			aSerializer.addAttribute(USER_SEARCH_PATTERN, _userSearchPattern);
		}

		// The original search root is always written, even when empty, while the search pattern
		// appears only when set and "pac" only when the answer has changed.
		aSerializer.addAttribute(ORIGINAL_SEARCH_ROOT, _originalSearchRoot);
		if (_changed) {
			aSerializer.addAttribute(PROMPT_ANSWER_CHANGED, "1");
		}
		
		if (_highlightedObjects != null) {
			HighlightedObjectImpl aHo = null;
			for (int i = 0; i < _highlightedObjects.size(); i++) {
				// Entries are cast to HighlightedObjectImpl, so any entry of another class makes
				// this throw ClassCastException.
				aHo = (HighlightedObjectImpl) _highlightedObjects.get(i);
				aHo.saveState(aSerializer, aContext);
			}
		}

		aSerializer.closeElements(PROMPT_OBJECT, true);
	}

	void handleHo(SAXSupport aParser) throws SAXException {
		new HoHandler(aParser);
	}

	/**
	 * Restores highlighted objects and their filters from XML state
	 */
	private class HoHandler extends AbstractHandler {

		private HighlightedObject ho = null;

		HoHandler(SAXSupport aParser) {
			super(aParser);
		}

		@Override
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
				throws SAXException {

			// Type "tp" is read without a default, while block begin and count default to 0; the
			// new object becomes the target for any filter element that follows.
			if (depth == 1 && "ho".equals(localName)) {
				String id = attrs.getStrValue("id");
				int type = attrs.getIntValue("tp");
				int begin = attrs.getIntValue("bb", 0);
				int count = attrs.getIntValue("bc", 0);

				ho = getHighlightedObjects().add(id, type);
				ho.setBlockBegin(begin);
				ho.setBlockCount(count);

			} else if (depth == 2 && "wf".equals(localName)) {
				WebFilter filter = getNewFilter();
				filter.restoreState(parser, namespaceURI, localName, qName, attrs);

				if (ho != null) {
					ho.setFilter(filter);
				}
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
		}

	}

	void highlightObjects() {
		// Nothing happens without highlighted objects or a prompt, and prompt type 3 is the only
		// type acted on.
		if (_highlightedObjects == null || _highlightedObjects.isEmpty() || webPrompt == null) {
			return;
		}

		switch (webPrompt.getPromptType()) {
		case 3:
			highlightExpressionPrompt();
			break;
		}
	}

	// try to find the highlighted answer
	void highlightExpressionPrompt() {
		WebAttribute nearest = null;
		HighlightedObject next = null;
		HighlightedObject ho;
		int i = 0;

		try {
			WebExpressionPrompt prompt = (WebExpressionPrompt) webPrompt;
			switch (prompt.getExpressionType()) {
			case 10:
				ho = getHighlightedObjectAt(i++, 4);
				if (ho == null) {
					return;
				}
				WebMetric metric = (WebMetric) findDisplayUnit(ho);
				if (metric != null) {
					metric.highlightUnit();
				}
				return;

			case 16:
			case 22:
				ho = getHighlightedObjectAt(i++, 14);
				if (ho == null) {
					return;
				}
				WebDimension dimension = (WebDimension) findDisplayUnit(ho);
				if (dimension == null) {
					return;
				}
				dimension.highlightUnit();
				next = getHighlightedObjectAt(i++, 12);
				if (next == null) {
					return;
				}
				nearest = findDimensionAttribute(dimension, next);
				break;
			case 17:
			case 18:
				next = getHighlightedObjectAt(i++, 12);
				if (next == null) {
					return;
				}
				nearest = (WebAttribute) findDisplayUnit(next);
				break;
			}

			// we have found attribute so we highlight it
			if (nearest == null) {
				return;
			}
			// Block range and filter go onto the attribute's element source before it is marked
			// highlighted.
			applyCriteria(nearest, next);
			nearest.highlightUnit();

			// The form must sit right after the attribute: index 1 for expression types 17 and 18,
			// index 2 for 16 and 22.
			next = getHighlightedObjectAt(i++, 21);
			if (next == null) {
				return;
			}
			WebAttributeForm form = findAttributeForm(nearest, next);

			if (form != null) {
				form.highlightUnit();
			}
		} catch (WebObjectsException e) {
			// failed to find the highlighted objects
			return;
		}
	}

	/**
	 * A block begin or count of 0 leaves the element source's value unchanged. A restored filter
	 * is merged only when its expression has sub-expressions: a new root node is made on the
	 * target's filter expression, a copy of the restored root is imported into it as a child, and
	 * the restored root's display name is moved onto the new root.
	 */
	private void applyCriteria(WebAttribute target, HighlightedObject ho) {
		WebElementSource es = target.getElementSource();

		// set start block
		if (ho.getBlockBegin() != 0) {
			es.setBlockBegin(ho.getBlockBegin());
		}
		// set block length
		if (ho.getBlockCount() != 0) {
			es.setBlockCount(ho.getBlockCount());
		}

		if (ho.getFilter() != null) {
			// HO has restored filter
			WebExpression rhsES = ho.getFilter().getExpression();
			WebExpression lhsES;
			WebOperatorNode root;

			if (rhsES.getSubExpressionCount() > 0) {
				lhsES = target.getElementSource().getFilter().getExpression();
				root = WebBeanUtils.getNewRootNode(lhsES);

				String aRootNodeDisplayName = rhsES.getRootNode().getDisplayName();

				root.appendChild(lhsES.importNode(rhsES.getRootNode()));

				// keep the display name of the copied root node
				root.setDisplayName(aRootNodeDisplayName);
			}
		}
	}

	/**
	 * Details are loaded first if the dimension has none. Only its direct child units are searched
	 * (deep is false) for the attribute's ID with the fixed type code 1048577, and the result is
	 * the WebAttribute of the dimension attribute found, or null.
	 */
	private WebAttribute findDimensionAttribute(WebDimension dim, HighlightedObject ho) throws WebObjectsException {
		if (!dim.hasDetails()) {
			dim.addDetails(true);
		}
		WebDisplayUnits units = dim.getChildUnits();
		boolean deep = false;
		DisplayUnitFinder visitor = new DisplayUnitFinder(ho.getObjectId(), 1048577);
		units.applyVisitor(visitor, deep);
		WebDimensionAttribute target = (WebDimensionAttribute) visitor.getResult();
		if (target != null) {
			return target.getAttribute();
		}
		return null;
	}

	/**
	 * Searches the display helper's available units, not deeply, for a unit with the same ID and
	 * type as the highlighted object; getDisplayHelper may throw WebObjectsException.
	 */
	private WebDisplayUnit findDisplayUnit(HighlightedObject ho) throws WebObjectsException {
		DisplayUnitFinder visitor = new DisplayUnitFinder(ho);
		getDisplayHelper().getAvailableDisplayUnits().applyVisitor(visitor, false);
		return visitor.getResult();
	}

	// finds object with such type at specified position
	private HighlightedObject getHighlightedObjectAt(int index, int type) {
		HighlightedObject result = null;
		if (index >= 0 && index < _highlightedObjects.size()) {
			result = _highlightedObjects.get(index);
			if (result.getObjectType() != type) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * return new filter, currently created from the session's object source.
	 * throws UnsupportedOperationException if source prompts is not metadata
	 * prompts or IllegalStateException if we can not get a new filter.
	 */
	private WebFilter getNewFilter() {
		// Only a source of type 1 is treated as a MetadataPromptsSource; a null session info or a
		// factory that returns no filter ends in IllegalStateException.
		if (source == null || source.getType() != 1) {
			throw new UnsupportedOperationException("External prompts source is not supported yet.");
		}
		
		WebFilter result = null;
		MetadataPromptsSource src = (MetadataPromptsSource) source;

		WebSessionInfo sessionInfo = src.getSessionInfo();
		
		if (sessionInfo != null) {
			result = sessionInfo.getFactory().getObjectSource().getNewFilter();
		}

		if (result == null) {
			throw new IllegalStateException("Can not get a new filter.");
		}

		return result;
	}

	/**
	 * Matches display units by ID and display unit type, and stores a match in the inherited
	 * result field.
	 */
	private static class DisplayUnitFinder extends AbstractFindDisplayUnitVisitor {
		private String _oid;
		private int _type;

		DisplayUnitFinder(String oid, int type) {
			this._oid = oid;
			this._type = type;
		}

		DisplayUnitFinder(HighlightedObject ho) {
			this._oid = ho.getObjectId();
			this._type = ho.getObjectType();
		}

		public void visit(WebDisplayUnit displayUnit) throws WebObjectsException {
			if (displayUnit != null) {
				String oid = displayUnit.getID();
				// IDs match when both are null or both are equal strings; the type must also be
				// equal.
				if ((_oid == null && oid == null || _oid != null && oid != null && _oid.equals(oid))
						&& (_type == displayUnit.getDisplayUnitType())) {
					this.result = displayUnit;
				}
			}
		}
	}

	private WebAttributeForm findAttributeForm(WebAttribute anAttribute, HighlightedObject ho)
			throws WebObjectsException {
		// Attribute details are ensured first, so the forms are there to search; only the forms'
		// direct child units are visited.
		WebBeanUtils.ensureAttributeDetails(anAttribute);
		WebDisplayUnits units = anAttribute.getForms().getChildUnits();
		DisplayUnitFinder visitor = new DisplayUnitFinder(ho);
		units.applyVisitor(visitor, false);
		return (WebAttributeForm) visitor.getResult();
	}

	public String getUserSearchPattern() {
		return _userSearchPattern;
	}

	public void setUserSearchPattern(String aUserSearchPattern) {
		this._userSearchPattern = aUserSearchPattern;
	}

	public String getOriginalSearchRoot() {
		return _originalSearchRoot;
	}

	void setOriginalSearchRoot(String aOriginalSearchRoot) {
		this._originalSearchRoot = aOriginalSearchRoot;
	}
	
	public boolean hasAnswerChanged() {
		return _changed;
	}

	public void setAnswerChanged(boolean status) { 
		_changed = status;
	}

	public Document getDocument()
			throws WebBeanException {
		return null;
	}

	/**
	 * Writes the same "po" element as saveState: nothing for context 0, then key, position,
	 * optional search pattern, search root, optional changed flag and the highlighted objects.
	 */
	@Override
	protected void saveXMLState(XMLStateSerializer aSerializer, int aContext) {
		if (aContext == 0) {
			return;
		}
		aSerializer.addChild(PROMPT_OBJECT);
		aSerializer.addAttribute(PROMPT_KEY, webPrompt.getKey());
		aSerializer.addAttribute(PROMPT_POSITION, promptPosition);

		if (_userSearchPattern != null) {
			aSerializer.addAttribute(USER_SEARCH_PATTERN, _userSearchPattern);
		}

		aSerializer.addAttribute(ORIGINAL_SEARCH_ROOT, _originalSearchRoot);
		if (_changed) {
			aSerializer.addAttribute(PROMPT_ANSWER_CHANGED, "1");
		}

		if (_highlightedObjects != null) {
			HighlightedObjectImpl ho;
			for (int i = 0; i < _highlightedObjects.size(); i++) {
				ho = (HighlightedObjectImpl) _highlightedObjects.get(i);
				ho.saveState(aSerializer, aContext);
			}
		}
		aSerializer.closeElements(PROMPT_OBJECT, true);
	}
	

	@Override
	protected AbstractHandler getStateHandler() {
		return null;
	}
}
