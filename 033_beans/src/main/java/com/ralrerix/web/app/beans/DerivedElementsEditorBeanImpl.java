package com.ralrerix.web.app.beans;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.EnumDESourceMode;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDefaultSort;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebDerivedElementsEditorObject;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.SAXException;

class DerivedElementsEditorBeanImpl extends AbstractViewBeanParserBean
		implements DerivedElementsEditorBean, DerivedElementBean.Host, EnumDESourceMode {

	private static final String CLASSNAME = "com.ralrerix.web.app.beans.DerivedElementsEditorBeanImpl";

	/**
	 * The id of the attribute being edited
	 */
	private String attId;

	/**
	 * The attribute being edited
	 */
	private WebAttribute attr;

	/**
	 * The elements being edited
	 */
	private WebDerivedElementsEditorObject elements;

	/**
	 * ID of the element being edited
	 */
	private String curElementId;

	/**
	 * The element being edited
	 */
	private WebDerivedElement curElement;

	private boolean forSort;

	/**
	 * The error returned as a result of collectData operation
	 */
	private WebBeanError validationErrorInfo;

	private boolean needToReRenderGrid;

	/**
	 * Allow to treat Report DE and RW DE differently
	 */
	private Context context;

	/**
	 * The state of the element editor/list prior to the data editing
	 */
	private String contextStateInfo;

	/**
	 * The flag indicating that elements were applied to edited objects
	 */
	private boolean imported;

	/**
	 * The flag indicating that changes in elements are not applied to the
	 * edited objects. This is distinct from hasChanges() inasmuch as it
	 * isn't reset in applyChanges.
	 */
	private boolean isModified;

	/**
	 * Map between the derived element type and the corresponding key used for making the default name
	 */
	private static final int[] nameKeys = {
			0, 6177
			, 5422
			, 5425
	};

	/**
	 * The set of the names we already have
	 */
	private Set names;

	/**
	 * Indicates that the name of the newly created DE shall be edited - set when such the DE was just created
	 */
	private boolean editNameFlag;
	/** indicates if the element being edited changed */
	private boolean elementChanged;

	/**
	 * Helper interface allowing to treat report and RW context
	 * differently
	 */
	private static interface Context {
		public void saveElements(String name, String description, String folderID, boolean replace) throws WebBeanException, WebObjectsException, WebReportValidationException;

		public void adjustElementSource() throws WebBeanException;

		/**
		 * apply all the changes except element changes
		 */
		public void applyChanges() throws WebObjectsException, WebBeanException, WebReportValidationException;

		public String getStateInfo();

		public void cancellChanges(String key);

		public boolean isDataReady();

		public String getMessageID() throws WebBeanException;

		public int getSourceMode();
	}

	/**
	 * Deal with the report
	 */
	private class ReportContext implements Context {
		private ReportBean bean;

		ReportContext(ReportBean newBean) {
			bean = newBean;
		}

		@Override
        public void saveElements(String name, String description, String folderID, boolean replace) throws WebBeanException, WebObjectsException, WebReportValidationException {
			// Pending report changes are applied and collected before saving, so that the saved
			// elements match the server instance.
			bean.applyChanges();
			bean.collectData();
			bean.getReportInstance().saveDerivedElements(getAttribute().getID(), folderID, name, description,
					replace);
		}

		@Override
        public void adjustElementSource() throws WebBeanException {
			// Report context: source type 2, tied to the report instance's message.
			attr.getElementSource().changeType(2, bean.getReportInstance().getMessageID());
		}

		@Override
        public void applyChanges() throws WebObjectsException, WebBeanException, WebReportValidationException {
			// The page is set back to the top-left before applying, so the changed grid is shown
			// from its start.
			bean.getReportPageInfo().setPageXPosition(0);
			bean.getReportPageInfo().setPageYPosition(0);
			bean.getReportInstance().getReportManipulator().applyChanges();
			adjustElementSource();
		}

		@Override
        public void cancellChanges(String key) {
			if (StringUtils.isNotEmpty(key)) {
				// The saved state id is restored, and the bean is marked changed so the report is
				// fetched again in that state.
				bean.setStateID(Integer.parseInt(key));
				bean.setChanged(true);
			}
		}

		@Override
        public String getStateInfo() {
			try {
				return String.valueOf(bean.getStateID());
			} catch (WebBeanException e) {
				return null;
			}

		}

		@Override
        public boolean isDataReady() {
			return bean.getXMLStatus() == 3;
		}

		@Override
        public String getMessageID() throws WebBeanException {
			return bean.getMessageID();
		}

		@Override
        public int getSourceMode() {
			try {
				return bean.getReportInstance().getDESourceMode(attr);
			} catch (WebObjectsException e) {
				logWorining(e);
			} catch (WebBeanException e) {
				logWorining(e);
			}
			catch (IllegalArgumentException e){
				logWorining(e);
			}
			// On any lookup failure the source mode is 2, the same value the document context
			// always returns.
			return 2;
		}

		private void logWorining(Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getSourceMode", "Error while getting DE Source mode.", e);
		}
	}

	/**
	 * Deal with the RW
	 */
	private class RWContext implements Context {
		private RWBean bean;

		RWContext(RWBean newBean) {
			bean = newBean;
		}

		@Override
        public void saveElements(String name, String description, String folderID, boolean replace) throws WebBeanException, WebObjectsException, WebReportValidationException {
			bean.getRWInstance().getRWManipulator().applyChanges();
			bean.collectData();
			bean.getRWInstance().saveDerivedElements(getActiveViewKey(), getAttribute().getID(), folderID, name,
					description, replace);
			// The document is collected again after the save so that it reflects the saved, linked
			// elements.
			bean.collectData();
		}

		@Override
        public void adjustElementSource() throws WebBeanException {
			WebElementSource src = attr.getElementSource();
			RWDataSet data = getDataset();
			String datasetId = (data != null ? data.getSourceObject().getID() : "");
			// Document context: source type 3, tied to the message, the dataset of the active unit
			// (empty id if the unit has none) and the active view key.
			src.changeType(3, bean.getRWInstance().getMessageID(), datasetId, null, getActiveViewKey());
		}

		@Override
        public void applyChanges() throws WebObjectsException, WebBeanException {
			getViewBean().setChanged(true);
			bean.getRWInstance().getRWManipulator().applyChanges();
			adjustElementSource();
		}

		private RWDataSet getDataset() {
			RWDataSet data;
			try {
				RWUnitDef unit = ((RWBean) bean).getRWInstance().getDefinition().findUnit(getActiveViewKey());
				// only grid/graph units (type 52) carry a dataset
				data = (unit.getType() != 52 ? null : ((RWGridGraphDef) unit)
						.getDataSet());
			} catch (Exception e) {
				data = null;
			}
			return data;
		}

		@Override
        public void cancellChanges(String key) {
		}

		@Override
        public String getStateInfo() {
			return null;
		}

		@Override
        public boolean isDataReady() {
			return bean.getXMLStatus() == 3;
		}

		@Override
        public String getMessageID() throws WebBeanException {
			return bean.getMessageID();
		}

		@Override
        public int getSourceMode() {
			return 2;
		}
	}

	/**
	 * Returns the context object: either report or RW
	 */
	private Context getContext() {
		if (context == null) {
			WebComponent bean = getTargetBean();
			// The context is chosen once from the target bean type; any target that is not a
			// report bean is treated as a document bean.
			context = (bean instanceof ReportBean ? (Context) new ReportContext((ReportBean) bean) : new RWContext(
					(RWBean) bean));
		}
		return context;
	}

	/**
	 * Allow to handle the 'srcMdx' feature
	 */
	private class MyFeatures extends AbstractAppWebFeatures {
		MyFeatures() throws MSTRUncheckedException {
			super(DerivedElementsEditorBeanImpl.this);
		}

		@Override
        public boolean resolveFeature(String name) {
			boolean res = true;
			try {
				if ("srcMdx".equals(name)) {
					// "srcMdx" is on only when the source mode is 1; if resolving throws, the
					// feature counts as on.
					res = getSourceMode() == 1;
				} else {
					res = super.resolveFeature(name);
				}
			} catch (Exception e) {
			}
			return res;
		}
	}

	@Override
    public WebFeatures getFeaturesManager() {
		if (_features == null) {
			_features = new MyFeatures();
		}
		return _features;
	}

	/**
	 * Creates the default event handler
	 */
	@Override
    protected WebEventHandler newDefaultEventHandler() {
		return new DerivedElementsEditorEventHandler();
	}

	/**
	 * Returns the message identifier used by the main server object
	 */
	@Override
    public String getMessageID() throws WebBeanException {
		return getContext().getMessageID();
	}

	/**
	 * Returns the id of the attribute being edited
	 */
	@Override
    public String getUnitId() {
		return attId;
	}

	/**
	 * Sets the id of the attribute being edited
	 */
	@Override
    public void setAttributeId(String id) {
		attId = id;
		reset();
	}

	/**
	 * Resets internal pointers to force populate data once again. Does not dispose data.
	 */
	private void reset() {
		curElementId = null;
		curElement = null;
		attr = null;
		elements = null;
	}

	@Override
    public void setCurrentElement(String id) {
		// Switching elements first accepts the edits of the old element, then resets the element
		// editor, and starts editing only for a non-empty id.
		if (StringUtils.isNotEqual(id, curElementId)) {
			acceptElementChanges();
			curElementId = id;
			curElement = null;
			getCurrentElementBean().reset();
			if (StringUtils.isNotEmpty(curElementId)) {
				getCurrentElementBean().startEditing();
			}
			setChanged(true);
		}
	}

	/**
	 * Returns the element being edited. The element is loaded on demand one we need it
	 */
	@Override
    public WebDerivedElement getCurrentElement() {
		if (curElement == null && StringUtils.isNotEmpty(curElementId)) {
			curElement = getDerivedElement(curElementId);
		}
		return curElement;
	}

	@Override
    public WebAttribute getAttribute() {
		try {
			// The attribute is loaded once per id, and its element source is then switched to the
			// context's message, so element browsing goes through the edited instance.
			if (attr == null && StringUtils.isNotEmpty(attId)) {
				attr = (WebAttribute) getWorkingSet().getObject(attId, 12);
				getContext().adjustElementSource();
			}
		} catch (WebBeanException e) {
			MSTRUncheckedException ue = new MSTRUncheckedException(e);
			Log.logger.throwing(CLASSNAME, "getAttribute", ue);
			throw ue;
		} catch (WebObjectsException e) {
			MSTRUncheckedException ue = new MSTRUncheckedException(e);
			Log.logger.throwing(CLASSNAME, "getAttribute", ue);
			throw ue;
		}
		return attr;
	}

	/**
	 * Returns the keyed list of the derived elements
	 */
	@Override
    public KeyedList getElementList() {
		return elements.toKeyedList();
	}

	public KeyedList getAllDerivedElements() {
		return elements.getAllElements();
	}

	/**
	 * Returns the derived element with the specified ID
	 */
	public WebDerivedElement getDerivedElement(String id) {
		return elements.get(id);
	}

	/**
	 * Returns the derived element given as an index
	 */
	public WebDerivedElement getDerivedElement(int index) {
		return elements.get(index);
	}

	/**
	 * Always editable
	 */
	@Override
    public boolean isEditable() {
		return true;
	}

	@Override
    public WebDerivedElement addElement(int type) throws IllegalArgumentException, WebException, WebObjectsException {
		try {
			WebDerivedElement e = elements.newDerivedElement(type);
			setElementName(e);
			int insertTo = elements.getInsertPosition();
			// For attributes of subtype 3076 outside sort mode, the new element does not apply to
			// all others.
			if (!elements.isSort() && getAttribute().getSubType() == 3076) {
				e.setApplyToAllOthers(false);
			}
			elements.add(e, insertTo);
			// When the first element is added, an "others" element (type 4) is added after it at
			// position 1, so the list never holds a lone regular element.
			if (elements.size() == 1) {
				addOthers();
			}
			setCurrentElement(e.getID());
			// Type 3 elements open the subquery filter editor right away; this runs after
			// setCurrentElement so that the element bean is already editing the new element.
			if (type == 3) {
				addSubexpression(e);
			}
			return e;
		} catch (WebBeanException be) {
			WebException e = new WebException(be);
			Log.logger.throwing(CLASSNAME, "addElement", e);
			throw e;
		}
	}

	/**
	 * Sets the name of the DE before adding it to the list
	 */
	private void setElementName(WebDerivedElement e) {
		// The name set is built lazily from the current list the first time a name is needed, and
		// then only grows; names of removed elements stay in the set, so a later element never
		// reuses them.
		if (names == null) {
			names = new HashSet();
			for (int i = 0, n = elements.size(); i < n; ++i) {
				String name = elements.get(i).getName();
				names.add(name);
			}
		}
		// The element type indexes nameKeys directly, so a type outside 0..3 throws
		// ArrayIndexOutOfBoundsException; type 0 maps to key 0.
		String base = getDescriptor(nameKeys[e.getElementType()]);
		String suffix = base + ' ';
		int counter = 1;
		String name;
		// Probe the base name, then "base 1", "base 2" and so on until a name not yet taken is
		// found; e.g. if the base and "base 1" are both used, the new element gets "base 2".
		for (name = base; names.contains(name); name = suffix + (counter++))
			;
		e.setName(name);
		names.add(name);
		editNameFlag = true;
	}

	/**
	 * @return true when the name of the newly created element needs editing
	 */
	boolean shallEditName() {
		return editNameFlag;
	}

	private WebDerivedElement addOthers() {
		WebDerivedElement e = elements.newDerivedElement(4);
		elements.add(e, 1);
		return e;
	}

	@Override
    public int move(String id, int delta) {
		// moving a non-sort element drops the sort elements
		// and the sort on the attribute

		if (elements.get(id).getUsage() != 1 && forSort) {
			int i = 0;
			while (i < elements.size()) {
				WebDerivedElement de = elements.get(i);
				if (de.getUsage() == 1) {
					elements.remove(de.getID());
				} else {
					++i;
				}
			}

			removeSort();
			forSort = false;
		}

		// The target index is not clamped; the caller must keep current index plus delta inside
		// the list.
		int to = elements.indexOf(id) + delta;
		elements.moveTo(id, to);
		return to;
	}

	@Override
    public WebDerivedElement remove(String id) {
		WebDerivedElement elt = getDerivedElement(id);
		if (elt != null) {
			// The next current element is computed before the removal, because it is looked up by
			// the position of the removed element in the list.
			String newCur = getNextCurrent(id);
			elements.remove(id);
			if (elt == getCurrentElement()) {
				curElement = null;
				curElementId = null;
			}
			// If only the "others" element (type 4) is left after a removal, it is dropped too, so
			// the list ends up empty rather than holding "others" alone.
			if (elements.size() == 1) {
				WebDerivedElement de = getDerivedElement(0);
				if (de.getElementType() == 4) {
					elements.remove(de.getID());
				}
			}

			// no current element once the list is empty
			if (elements.size() == 0) {
				newCur = null;
			}
			setCurrentElement(newCur);
		}
		return elt;
	}

	@Override
    public void removeAll() throws WebBeanException {
		try {
			elements.clear();
			setCurrentElement(null);
			// A linked element set is applied at once when cleared, and the pointers are reset so
			// that the data is populated again.
			if (elements.isLinked()) {
				applyChanges();
				reset();
			}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	/**
	 * Applies the changes done in derived elements to the edited object
	 */
	@Override
    public void applyChanges() throws WebBeanException, WebObjectsException {
		// first apply changes to local DE and then to edited object

		acceptElementChanges();
		elements.acceptVisibleChanges();
		if (elements.hasChanges()) {
			try {
				// Local changes are copied into the view's derived elements first, then the
				// context applies them to the report or document, and only then are they
				// committed; a validation failure leaves them uncommitted.
				elements.applyChanges(getViewBean().getDerivedElements(getAttribute()));
				getContext().applyChanges();
				elements.commitChanges(); // changes copied over
			} catch (WebReportValidationException e) {
				throw new WebObjectsException(e);
			}
		} else if (imported) {
			try {
				getContext().applyChanges();
			} catch (WebReportValidationException e) {
				throw new WebObjectsException(e);
			}
		}
	}

	private void removeSort() {
		ViewBean vb = getViewBean();
		try {
			WebTemplate templ = vb.getViewInstance().getTemplate();
			WebSorts sorts = templ.getAxis(templ.getTemplateUnit(attr).getAxisIndex()).getSorts();
			// the sorts on the attribute are its form and default sorts
			for (int i = sorts.size() - 1; i >= 0; i--) {
				WebSort sort = sorts.get(i);
				WebObjectInfo target = sort instanceof WebFormSort ? ((WebFormSort) sort).getTarget()
						: sort instanceof WebDefaultSort ? ((WebDefaultSort) sort).getTarget() : null;
				if (target != null && StringUtils.isEqual(target.getID(), attr.getID())) {
					sorts.remove(i);
				}
			}
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		} catch (WebBeanException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	@Override
    public void cancellChanges() {
		// this applies only to report (a report DE must be
		// re-rendered to be sure that it is the same as on
		// the server)

		if (StringUtils.isNotEmpty(contextStateInfo)) {
			getContext().cancellChanges(contextStateInfo); // set the
			// state
			needToReRenderGrid = true;
		}
	}

	/**
	 * Accepts the changes of the element being edited if it is dirty.
	 */
	@Override
    public void acceptElementChanges() {
		if (curElement != null && curElement.isDirty()) {
			elements.acceptChanges(curElement);
			elementChanged = true;
			isModified = true;
		}
	}

	/**
	 * Tells whether the element being edited has changed
	 */
	@Override
    public boolean hasElementChanged() {
		return elementChanged;
	}

	/**
	 * Returns the next derived element which should be current after deleting the given derived element
	 */
	private String getNextCurrent(String oldId) {
		WebDerivedElement de = null; // the current derived element
		if (StringUtils.isEqual(oldId, curElementId)) {
			KeyedList wlist = getElementList();
			int idx = wlist.indexOfKey(curElementId);
			// The current element must be in the list; if it is not, the editor state is
			// inconsistent and an exception is thrown.
			if (idx < 0) {
				throw new IllegalStateException("Wrong current element ID " + curElementId);
			}
			int sz = wlist.size();
			// Prefer the element after the removed one; fall back to the one before it; with a
			// single element the result is null.
			if (idx < sz - 1) {
				de = (WebDerivedElement) wlist.get(idx + 1);
			} else if (idx > 0) {
				de = (WebDerivedElement) wlist.get(idx - 1);
			}
		} else {
			de = getCurrentElement();
		}
		return (de != null ? de.getID() : null);
	}

	/**
	 * Returns the child bean responsible for editing the derived element
	 */
	@Override
    public DerivedElementBean getCurrentElementBean() {
		return (DerivedElementBean) getChildByClass(DerivedElementBean.class);
	}

	/**
	 * Returns the child bean responsible for browsing the derived element
	 */
	@Override
    public DerivedElementsBrowserBean getBrowserBean() {
		return (DerivedElementsBrowserBean) getChildByClass(DerivedElementsBrowserBean.class);
	}

	/**
	 * Always enabled
	 */
	@Override
    public boolean isEnabled() {
		return true;
	}

	@Override
    public boolean isEditor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isEditor", "Property value", Boolean.TRUE);
		}
		return true;
	}

	/**
	 * Gets the information about the error which occurred while data collecting
	 */
	@Override
    public WebBeanError getValidationErrorInfo() {
		return validationErrorInfo;
	}

	/**
	 * Sets the error object to be notified about the validation problems (if any) encountered while the data collecting
	 * phase
	 */
	@Override
    public void setValidationErrorInfo(WebBeanError errorInfo) {
		validationErrorInfo = errorInfo;
	}

	@Override
    public void collectData() throws WebBeanException {
		// While the report or document data is not ready yet, collection is skipped and will run
		// on a later pass.
		if (!getContext().isDataReady()) {
			// wait until the data is ready
			return;
		}
		super.collectData();
	}

	@Override
    public void doCollectData() {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASSNAME, "doCollectData");
		}
		super.doCollectData();
		// Elements are populated only once per attribute; reset or setAttributeId clears them so
		// that this runs again.
		if (elements == null && StringUtils.isNotEmpty(attId)) {
			try {
				populateElements();
				if (forSort) {
					createSortDe();
				}
			} catch (WebBeanException e) {
				throw new MSTRUncheckedException(e);
			} catch (WebException e) {
				throw new MSTRUncheckedException(e);
			}

			// When the list was not built for sorting, any element with usage 1 switches sort mode
			// on, and the first non-sort element becomes current if none was set. The loop stops
			// once both are settled.
			if (elements.size() > 0 && !forSort) {
				// detect sort elements and pick the first other element as current
				int sz = elements.size();
				int i = 0;
				while (i < sz && (!forSort || curElementId == null)) {
					WebDerivedElement e = elements.get(i);
					if (e.getUsage() == 1) {
						forSort = true;
					} else if (curElementId == null) {
						setCurrentElement(e.getID());
					}
					++i;
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASSNAME, "doCollectData");
		}
	}

	private void populateElements() throws WebBeanException {
		try {
			elements = new WebDerivedElementsEditorObject(getAttribute());
			elements.populate(getViewBean().getDerivedElements(getAttribute()));
		} catch (WebObjectsException e) {
			MSTRUncheckedException ue = new MSTRUncheckedException(e);
			Log.logger.throwing(CLASSNAME, "populateElements", ue);
			throw ue;
		}
	}

	/**
	 * Adds and opens the editor for the subquery filter
	 */
	private void addSubexpression(WebDerivedElement e) throws WebBeanException, WebException {
		String attrID = getAttribute().getID();
		int attrType = 12;
		String attrName = getAttribute().getName();

		// The request is built as event=id&type=3&unit=attrID~12~encodedName and passed to the
		// element bean as if it came from a URL.
		WebEvent evt = getCurrentElementBean().getWebEvent(262144003);
		StringBuffer evtData = new StringBuffer();
		evtData.append(GenericWebEvent.URL_EVENT_NAME);
		evtData.append("=");
		evtData.append(evt.getID());
		evtData.append("&");
		evtData.append(evt.getArgumentName(262144027));
		evtData.append("=");
		evtData.append(3); // make a subquery
		// filter
		evtData.append("&");
		evtData.append(evt.getArgumentName(262144028));
		evtData.append("=");
		evtData.append(attrID);
		evtData.append("~");
		evtData.append(attrType);
		evtData.append("~");
		// set the name encoded in UTF-8
		if (attrName != null && attrName.length() > 0) {
			try {
				// If encoding fails, the name is left out and the argument ends with the trailing
				// separator.
				evtData.append(WebURLEncoder.encode(attrName, "UTF-8"));
			} catch (Exception ex) {
				Log.logger
						.logp(Level.WARNING, CLASSNAME, "addSubexpression", ex.getMessage());
			}
		}

		StringRequestKeys evtKeys = new StringRequestKeys(evtData.toString());
		getCurrentElementBean().handleRequest(evtKeys);
	}

	@Override
    public void saveElements(String name, String description, String folderID, boolean replace) throws WebBeanException {
		try {
			applyChanges();
			getContext().saveElements(name, description, folderID, replace);
			elements.setIsLinked(true);
			elements.setName(name);
			isModified = false;
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} catch (WebReportValidationException e) {
			throw new WebBeanException(e);
		}
	}

	@Override
    public void importElements(String name) throws WebBeanException {
		try {
			// The context state is captured before the import so that cancellChanges can return a
			// report to it; for a document it is always null.
			contextStateInfo = getContext().getStateInfo();
			elements.importDerivedElement(name);
			applyChanges();
			// After the import, reset forces the elements to be reloaded from the edited object on
			// the next data collection.
			reset();
			imported = true;
			isModified = false;
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	@Override
    public void convertToLocalElements() throws WebBeanException {
		if (!elements.isLinked()) {
			return;
		}

		try {
			// the current element is restored by its position
			// after the conversion
			WebDerivedElement elt = getCurrentElement();
			int pos = -1;
			if (elt != null) {
				pos = elements.indexOf(elt.getID());
			}
			elements.convertToLocalDerivedElement();
			if (pos != -1) {
				curElement = null;
				setCurrentElement(elements.get(pos).getID());
			}
			applyChanges();
			imported = false;
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	@Override
    public boolean isModified() {
		return isModified;
	}

	@Override
    public void setModified(boolean isModified) {
		this.isModified = isModified;
	}

	@Override
    public String getLinkedObjectName() {
		if (elements.isLinked()) {
			return elements.getLinkedObjectName();
		}
		return null;
	}

	@Override
    public void open(String attrID) throws WebException {
		setAttributeId(attrID);
		setIsOpen(true);
		setChanged(true);
	}

	/**
	 * Creates the sort DE
	 */
	private void createSortDe() throws WebException {
		try {
			// A sort element is created only when the attribute has no derived elements yet.
			if (elements.size() > 0) {
				return;
			}
			WebDerivedElement se = elements.addSortDerivedElement();
			se.setName(getMessageString("mstrWeb.5705"));
			se.setUsage(1);
			WebDerivedElement oe = addOthers();
			// For subtype 3076 the "others" element takes part in sorting; otherwise it stays
			// hidden.
			if (getAttribute().getSubType() == 3076) {
				oe.setUsage(1);
			} else {
				oe.setVisible(false);
			}
			setCurrentElement(se.getID());
		} catch (WebObjectsException e) {
			throw new WebException(e);
		}
	}

	@Override
    public AppComponent getFormatEditor() {
		return (AppComponent) getFrameBean().getChild("deFormatEditor");
	}

	@Override
    public int getDefaultStateLevel() {
		return 2;
	}

	/**
	 * Saves the current state to the given serializer
	 */
	@Override
    protected void saveXMLState(XMLStateSerializer os, int detailed) {
		os.addChild("bean").addAttribute("bt", "deed");
		os.addAttribute("hms", 2);
		os.addAttribute("uid", attId);
		os.addAttribute("curEltId", curElementId);
		os.addAttribute("actViewKey", getActiveViewKey());
		os.addAttribute("stt", contextStateInfo);
		os.addBoolAttribute("imptd", imported);
		os.addBoolAttribute("dirty", isModified);
		os.addBoolAttribute("forSort", forSort);
		if (elements != null) {
			elements.saveXMLState(os, detailed);
		}
		os.closeElements("bean", true);
	}

	@Override
    protected AbstractHandler getStateHandler() {
		return new MyStateHandler();
	}

	private class MyStateHandler extends AbstractHandler {

		MyStateHandler() {
		}

		@Override
        protected void doStartElement(String ns, String name, String qName, AttributesXt atts) throws SAXException {
			// The depth-1 bean node carries the scalar fields; the depth-2 "de_state" node
			// rebuilds the element list for the restored attribute.
			if (depth == 1) {
				attId = atts.getValue("uid");
				curElementId = atts.getValue("curEltId");
				setActiveViewKey(atts.getValue("actViewKey"));
				contextStateInfo = atts.getValue("stt");
				imported = atts.getBoolValue("imptd");
				isModified = atts.getBoolValue("dirty");
				forSort = atts.getBoolValue("forSort");
			} else if (depth == 2 && "de_state".equals(name)) {
				elements = new WebDerivedElementsEditorObject(getAttribute());
				elements.restoreState(parser, ns, name, qName, atts);
			}
		}

		@Override
        protected void doEndElement(String ns, String localName, String qName) throws SAXException {
		}

	}

	/**
	 * Saves or restores this bean's state in a flat buffer
	 */
	@Override
    protected void doFlatState(FlatStateSerializer os, int detailed, FlatStateTokenizer is) {
		super.doFlatState(os, detailed, is);
		if (os != null) {
			os.addStr(attId);
		} else {
			// Restoring through setAttributeId also resets the cached elements, so they are
			// populated again afterwards.
			setAttributeId(is.nextStr());
		}
	}

	public WebWorkingSet getWorkingSet() throws WebObjectsException, WebBeanException {
		return getViewBean().getViewInstance().getWorkingSet();
	}

	@Override
    public void setForSort(boolean val) {
		forSort = val;
	}

	@Override
    public void setForSortStr(String val) {
		forSort = Boolean.parseBoolean(val);
	}

	@Override
    public boolean isForSort() {
		return forSort;
	}

	/**
	 * Returns the modified copy of the derived elements
	 */
	@Override
    public WebDerivedElements getDerivedElements() {
		return elements;
	}

	/**
	 * @return true when the grid must be rendered again after the changes were cancelled
	 */
	@Override
    public boolean isGridDataNecessary() {
		// After a cancel the grid must be rendered again so that it matches the restored server
		// state.
		if (needToReRenderGrid) {
			return true;
		} else {
			return super.isGridDataNecessary();
		}
	}

	/**
	 * Returns the derived element source mode of the context
	 */
	@Override
    public int getSourceMode() {
		return getContext().getSourceMode();
	}

}
