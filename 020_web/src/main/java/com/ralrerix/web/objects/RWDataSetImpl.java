/*
 * Models one data set of a document instance. handle reads its flags from the data set element's
 * attributes and builds a handler that fills the source object, working set, user metrics, derived
 * elements, user attributes, unit infos and tables from its direct children. buildStateOis and
 * buildStateBody write that state back, the body as an "rwds" element with the same attribute
 * names, so they must stay in step with handle. The working set is made lazily and is shared by
 * unit listing, unit removal, attribute lookup and the modified flag. Changing the join primary
 * flag also records a delta on the document definition, and most working set host edits of forms
 * or base units throw.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWUserAttributes;
import com.ralrerix.web.objects.rw.RWUserDEObjects;
import com.ralrerix.web.objects.rw.RWUserMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWDataSetImpl implements RWDataSet, WorkingSetHost, KeyedObject {
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWDataSetImpl";	

	private RWDataSetsImpl parent;
	private WebObjectInfoImpl srcObject;
	private WebWorkingSetImpl workingSet;
	private WebFilter baseFilter;
	private RWInstanceImpl rwInstance;
	/**
	 * The three user object collections are made up front with this data set as owner, so they are
	 * never null.
	 */
	private RWUserMetricsImpl userMetrics = new RWUserMetricsImpl(this);
	private RWUserDEObjectsImpl userDEObjects = new RWUserDEObjectsImpl(this);
	private RWUserAttributesImpl userAttributes = new RWUserAttributesImpl(this);
	/**
	 * Keyed unit details filled from "uprs" elements by the handler.
	 */
	private KeyedList<RWUnitInfo> unitInfos = new KeyedList<RWUnitInfo>();
	private List<WebTable> tables = new ArrayList<WebTable>();
	private boolean isManaged;
	private int datasetMode;
	private boolean hasPrompts;
	private boolean isJoinPrimary;
	private boolean isAvaliableUCTarget;
	private boolean isJoined;
	private int accessGranted;
	private int reportType ;
	private String cubeID;
	/**
	 * Starts as the shared immutable empty list, so it must be replaced, not added to.
	 */
	List ctlLinks = Collections.EMPTY_LIST;

	
	RWDataSetImpl(RWDataSetsImpl parent) {
		super();
		this.parent = parent;
		this.rwInstance = this.parent.getRwInstanceImpl();
	}
	
	public boolean isDefault() {
		// Identity comparison: true only when the parent holds this very instance as its default.
		boolean isDefault = this.parent.getDefaultImpl() == this;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isDefault", "Property value", String.valueOf(isDefault)); //NON-NLS
		}
		return isDefault;
	}

	public WebObjectInfo getSourceObject() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSourceObject", "Property value", this.srcObject); //NON-NLS
		}
		return this.srcObject;
	}

	/**
	 * The argument is cast, so a WebObjectInfo that is not a WebObjectInfoImpl throws
	 * ClassCastException.
	 */
	void setSourceObject(WebObjectInfo srcObject) throws WebObjectsException {
		this.srcObject = (WebObjectInfoImpl) srcObject;
	}
	
	public WebFilter getFilter() throws WebObjectsException{
		throw new UnsupportedOperationException();
	}
	
	public WebFilter getFilter(boolean includeDefaults) throws WebObjectsException{
		throw new UnsupportedOperationException();
	}

	public WebWorkingSet getWorkingSet() {
		WebWorkingSetImpl wks = getWorkingSetImpl();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getWorkingSet", "Property value", wks); //NON-NLS
		}
		return wks;
	}

	/**
	 * Builds a new list on each call, one item per working set object in folder order; changes to
	 * it do not touch the working set.
	 */
	public KeyedList getAllUnits() throws WebObjectsException {
		KeyedList units = new KeyedList();
		WebFolder objects = getWorkingSetImpl().getWorkingSetObjects();
		for (int i = 0, count = objects.size(); i < count; i++) {
			units.add(new RWDataSetItemImpl(this, objects.get(i)));
		}
		return units;
	}

	/**
	 * A user object was removed from this data set; it leaves the data set's working set too.
	 */
	void onRemoveUnit(String id) throws WebObjectsException {
		// Removes only the first working set object whose ID matches; an unknown ID changes
		// nothing.
		WebFolder objects = getWorkingSetImpl().getWorkingSetObjects();
		for (int i = 0, count = objects.size(); i < count; i++) {
			if (objects.get(i).getID().equals(id)) {
				getWorkingSetImpl().removeOi(objects.get(i));
				return;
			}
		}
	}

	/**
	 * Made on first use; buildStateOis and buildStateBody read the field directly and skip it
	 * while it is still null.
	 */
	WebWorkingSetImpl getWorkingSetImpl() {
		if (this.workingSet == null) {
			this.workingSet = new WebWorkingSetImpl(this.rwInstance.factory, this);
		}

		return this.workingSet;
	}
	
	
	RWInstanceImpl getRwInstanceImpl() {
		return this.rwInstance;
	}

	public RWUserMetrics getUserMetrics(){
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp( Level.FINE,
	                CLASSNAME,
	                "getUserMetrics", //NON-NLS
	                "Property value",
	                userMetrics);
		}

		return this.userMetrics;
	}

	public boolean isJoinPrimary() {
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp( Level.FINE,
	                CLASSNAME,
	                "isJoinPrimary", //NON-NLS
	                "Property value",
	                String.valueOf(isJoinPrimary));
		}

		return this.isJoinPrimary;
	}
	
	/**
	 * Needs the source object, set by an "rd" element in handle or by setSourceObject; before that
	 * it throws NullPointerException.
	 */
	String getId() {
		return getSourceObject().getID();
	}

	public String getID() {
		return getId();
	}
	
	/**
	 * Besides the field, records delta 58 with this data set's ID, type "3" and the new flag, then
	 * resets the instance's incremental fetch position.
	 */
	public void setJoinPrimary(boolean isJoinPrimary){
		this.isJoinPrimary = isJoinPrimary;
		RWDelta delta = this.getRwInstanceImpl().getDefinitionImpl().getDelta();
		delta.startDelta(58);
		delta.addValueTag("rw_data_set_id", getId());
		delta.addValueTag("rw_data_set_type", "3");
		delta.addValueTag("rw_prm", isJoinPrimary);
		delta.endDelta();
		this.rwInstance.resetIncrFetchPosition();
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp( Level.FINE,
	                CLASSNAME,
	                "setJoinPrimary", //NON-NLS
	                "Property value",
	                String.valueOf(this.isJoinPrimary));
		}
	}

	
	public RWUserDEObjects getUserDEObjects() {
		return this.userDEObjects;
	}

	public RWUserAttributes getUserAttributes() {
		return this.userAttributes;
	}

	public KeyedList<RWUnitInfo> getUnitInfos() {
		return this.unitInfos;
	}

	public List<WebTable> getTables() {
		return this.tables;
	}

	public boolean isManaged() {
		return this.isManaged;
	}

	public int getDatasetMode() {
		return this.datasetMode;
	}

	final RWUserMetricsImpl getExtraMetricsImpl() {
		return this.userMetrics;
	}
	
	/**
	 * Keyed by the source object's ID, the same value getID returns.
	 */
	public Object _getObKey(){
		return this.srcObject.getID();
	}

	/**
	 * The filter of the dataset's working set: the document's definition gives none, so it is
	 * empty, as a report's base filter that its data doesn't give.
	 */
	public WebFilter getBaseFilter(boolean includeDefaults) throws WebObjectsException {
		// Made once and reused, so callers share and can change the same filter object;
		// includeDefaults is not used.
		if (this.baseFilter == null) {
			this.baseFilter = new WebFilterCustomGroupImpl(this.rwInstance.factory);
		}
		return this.baseFilter;
	}

	/////////////////////////////////
	//These methods are not supported in RWD input
	/////////////////////////////////

	public WebTemplate getTemplate() throws WebObjectsException {
		return null;
	}

	public WebTemplate getTemplate(boolean includeDefaults) throws WebObjectsException {
		return null;
	}

	public boolean hasTemplate() {
		return false;
	}

	/////////////////////////////////
	// These methods augment behavior of abstract WorkingSetHost methods
	/////////////////////////////////
	public void onResetForms(String ary2) {
		// no view instance - no-op
	}

	public WebReportInstance removeBaseUnit(WebObjectInfo unit, boolean deepRemove) throws IllegalArgumentException,
	WebObjectsException, WebReportValidationException	{
		throw new UnsupportedOperationException();
	}
	
	public void addBaseUnit(WebObjectInfo unit) {
		throw new UnsupportedOperationException();
	}
	
	public void getWorkingSetFolder() throws WebObjectsException {
		// the units of a dataset's working set come with the document's definition - no-op
	}
	
	/**
	 * Without a view instance, adding a view form is refused: the exception is logged at WARNING,
	 * then thrown.
	 */
	public void onAddViewForm(String formName, String formType, int position) {
		//Throw Exception
		UnsupportedOperationException ex = new UnsupportedOperationException("View Instance not passed for removing view forms");
		Log.logger.logp(Level.WARNING, CLASSNAME, "onAddViewForm", "EXCEPTION", ex);
		throw ex;
	}
	
	/**
	 * The view instance must be an RWViewInstanceImpl; any other type is logged and turned into a
	 * WebObjectsRuntimeException.
	 */
	public void onAddViewForm(WebViewInstanceImpl webViewInstance, String formName, String formType, int position) {
		try {
			((RWViewInstanceImpl) webViewInstance).addViewFormToTemplate(formName, formType, position);
		}
		catch (ClassCastException cce) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "onAddViewForm", "EXCEPTION", cce);
			throw new WebObjectsRuntimeException("Incorrect view instance object passed to dataset while adding view forms");
		}
		
	}
	
	public void onRemoveViewForm(WebViewInstanceImpl webViewInstance, String formName, String formType) {
		try {
			((RWViewInstanceImpl) webViewInstance).removeViewFormFromTemplate(formName, formType);
		}
		catch (ClassCastException cce) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "onRemoveViewForm", "EXCEPTION", cce);
			throw new WebObjectsRuntimeException("Incorrect view instance object passed to dataset removing adding view forms");
		}
		
	}
	
	public void onRemoveViewForm(String formName, String formType) {
		UnsupportedOperationException ex = new UnsupportedOperationException("View Instance not passed for removing view forms");
		Log.logger.logp(Level.WARNING, CLASSNAME, "onRemoveViewForm", "EXCEPTION", ex);
		throw ex;
	}
	
	public void onAddBaseForm(String formName, String formType) {
		UnsupportedOperationException ex = new UnsupportedOperationException("The working set base forms cannot be edited");
		Log.logger.logp(Level.WARNING, CLASSNAME, "onAddBaseForm", "EXCEPTION", ex);
		throw ex;	
	}
	
	public void onRemoveBaseForm(String formName, String formType) {
		UnsupportedOperationException ex = new UnsupportedOperationException("The working set base forms cannot be edited");
		Log.logger.logp(Level.WARNING, CLASSNAME, "onRemoveBaseForm", "EXCEPTION", ex);
		throw ex;  	
	}
	
	public void setWorkingSetModified(boolean modified) {		
		this.getWorkingSetImpl().setModified(modified);
	}
	
	
	public WebObjectInfoImpl getDependentContainer() {
		return this.rwInstance.getDependentContainer();
	}
	
	public String getMessageID() {
		return this.rwInstance.getMessageID();
	}

	boolean isPrompted() {
		return hasPrompts;
	}

	public boolean isAvaliableUCTarget() {
		return this.isAvaliableUCTarget;
	}

	/**
	 * The object found is cast to WebAttribute, so an ID naming another kind of working set object
	 * throws ClassCastException.
	 */
	WebAttribute findAttribute(String id) {
		return (WebAttribute) getWorkingSetImpl().getObjectInfoInWorkingSet(id);
	}

	private int getAccessGranted() {
		return accessGranted;
	}
	
	public int getReportType() {
		return reportType;
	}

	/**
	 * The ID of the cube the data set runs against, or null when it names none.
	 */
	public String getCubeID() {
		return cubeID;
	}

	public boolean isRemappable() {
		boolean isRemappable = false;
		// Permission is bit 8 of the access mask: "acg"=9 gives 9 & 8 = 8, so permitted; the
		// default 1 gives 0, so not.
		boolean hasPermission = (this.getAccessGranted() & 8) > 0 ? true : false;
		// Report type 8 and source objects of extended type 1 or 2 are excluded; this also needs
		// the source object to be set.
		boolean hasValidType = !((this.getReportType() == 8) ||
				(this.getSourceObject().getExtendedType() == 1) ||
				( this.getSourceObject().getExtendedType() == 2));

		isRemappable = hasPermission && hasValidType;
		return isRemappable;
	}

	
	/**
	 * Defaults when an attribute is absent: no prompts, not join primary, available as a target,
	 * access 1, report type 1, not managed, mode 0.
	 */
	void handle(SAXSupport support, String ea, Attributes at) throws SAXException {
		this.hasPrompts = SAXSupport.getBoolAttribute(at, "hp", false);
		this.isJoinPrimary = SAXSupport.getBoolAttribute(at, "ipm", false);
		this.isAvaliableUCTarget = SAXSupport.getBoolAttribute(at, "auct", true);
		int x = SAXSupport.getIntAttribute(ea, at, "ix", 0);
		// Only an "ix" of -1 marks the data set as joined; any other index, or none, leaves it
		// unjoined.
		this.isJoined = (x == -1 ? true : false);
		this.accessGranted = SAXSupport.getIntAttribute("rwds", at, "acg", 1);
		this.reportType = SAXSupport.getIntAttribute("rwds", at, "rt", 1);
		this.cubeID = at.getValue("cbid");
		// "mngd" marks a dataset managed by the server, "dsm" gives its data fetch mode.
		this.isManaged = SAXSupport.getBoolAttribute(at, "mngd", false);
		this.datasetMode = SAXSupport.getIntAttribute("rwds", at, "dsm", 0);
		// The handler is built but not stored; it takes this element's children through the
		// parser, so all attributes are read before it.
		new DataSetHandler(support, this.getRwInstanceImpl().getDependentContainer());
	}

	private class DataSetHandler extends WebAbstractHandler {

		public DataSetHandler(SAXSupport h, WebObjectInfoImpl dep) {
			super(h, dep);
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt at) throws SAXException {
			if (super.depth == 1) {
				if ("rd".equals(localName)) {
					// The "rfd" attribute is resolved through the handler's object map to the
					// source object.
					srcObject = super._oiMap.getDependent(at.getValue("rfd"));
				} else if ("unit_objects_collection".equals(localName)) {
					getWorkingSetImpl().handleUnitObjectsCollection(super.parser);
				} else if ("rwdsdms".equals(localName)) {
					userMetrics.handle(super.parser, localName, at, _oiMap);
				} else if ("rwdscons".equals(localName)) {
					userDEObjects.handle(super.parser, localName, at, _oiMap);
				} else if ("rwdsdas".equals(localName)) {
					userAttributes.handle(super.parser, localName, at, _oiMap);
				} else if ("uprs".equals(localName)) {
					// unit details of a working set object, its "rfd" naming the object; those of
					// derived metrics are read inside their metric's element
					new RWUnitInfoImpl(rwInstance.factory).handle(super.parser, unitInfos, getOi(at));
				} else if ("stb".equals(localName)) {
					// one "stb" element per source table of the dataset
					WebTableImpl table = new WebTableImpl(rwInstance.factory);
					table.handleEmbedded(super.parser);
					tables.add(table);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
			// no-op
		}
	}

	
	/**
	 * Writes the referenced objects needed by buildStateBody: the source object, then the working
	 * set's objects only if it was ever made, then the three user collections.
	 */
	void buildStateOis(WebXMLBuilder buf, WebObjectInfoImpl dep, int mode) {
		if (srcObject != null) {
			srcObject.addOi(buf, false);
		}

		if (workingSet != null) {
			workingSet.buildOis(buf, dep);
		}

		if (userMetrics != null) {
			userMetrics.buildStateOis(buf, dep);
		}

		userDEObjects.buildStateOis(buf, dep);
		userAttributes.buildStateOis(buf, dep);
	}
	
	/**
	 * Mirrors handle: "dsm" is written only when not 0 and "ix" only as -1 for a joined data set,
	 * so both read back to the same values.
	 */
	void buildStateBody(WebXMLBuilder buf, WebObjectInfoImpl dep, int mode) {
		buf.addChild("rwds");
		buf.addBoolAttribute("hp", this.hasPrompts); 
		buf.addBoolAttribute("ipm", this.isJoinPrimary); 
		buf.addRequiredBoolAttribute("auct", this.isAvaliableUCTarget); 
		buf.addAttribute("acg", this.accessGranted); 
		buf.addAttribute("rt", this.reportType);
		buf.addBoolAttribute("mngd", this.isManaged);
		if (this.datasetMode != 0) {
			buf.addAttribute("dsm", this.datasetMode);
		}
		
		// a joined data set is marked with the index -1
		if(this.isJoined){
			buf.addAttribute("ix", -1);
		}
		
		if (srcObject != null) {
			buf.addChild("rd"); //NON-NLS
			buf.addAttribute("rfd", srcObject.idAttr); //NON-NLS
			buf.closeElement();
		}

		if (workingSet != null) {
			workingSet.buildXmlBody(buf, dep);
		}

		if (userMetrics != null) {
			userMetrics.buildStateBody(buf, dep, mode);
		}

		userDEObjects.buildStateBody(buf, dep, mode);
		userAttributes.buildStateBody(buf, dep, mode);

		buf.closeElement();
	}
	
	/**
	 * Throws NullPointerException before a source object is set.
	 */
	String getRfd() {
		return srcObject.idAttr;
	}
	
	/**
	 * Passes all to each user metric in turn; no delta of its own is added.
	 */
	void addDeltas(boolean all) {
		for (int i = 0, count = this.userMetrics.size(); i < count; i++) {
			this.userMetrics.getImpl(i).addDeltas(all);
		}
	}
	
	public boolean isDesignMode(){
		if(this.parent.getRwInstanceImpl() != null) {
			// True only when the instance's execution mode is 2; with no instance the answer is
			// false.
			return this.parent.getRwInstanceImpl().getExecutionMode() == 2;
		}
		return false;
	}
	
	public boolean isJoined() {
		return this.isJoined;
	}
	
	/**
	 * Adds only the ID and type tags; the caller must start and end the delta around this call.
	 */
	void generateUnitDelta(RWDelta delta) {
		delta.addValueTag("rw_data_set_id", srcObject.getID());
		delta.addValueTag("rw_data_set_type", srcObject.getType());
	}

	public boolean isRW() {
		return true;
	}
}
