package com.ralrerix.web.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleSource;
import com.ralrerix.web.objects.WebSchedules;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionComparatorHelper;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.objects.WebSubscriptionsSource;

import org.w3c.dom.Document;

/**
 * Bean that represents a folder of subscription components.
 */
class SubscriptionFolderBeanImpl extends AbstractWebBean implements
		SubscriptionFolderBean {
	private static final String SUBSCRIPTION_FOLDER_BEAN_HEADER = "sfb";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_SORT_FIELD = "srtFld";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_SORT_ASC = "srtAsc";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_CONTENT_TYPE = "ctp";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_BLOCK_BEGIN = "blkB";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_BLOCK_COUNT = "blkC";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER_LIST = "fl";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER = "f";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER_VALUE = "v";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET = "trgt";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET_ID = "tid";
	private static final String SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET_TYPE = "t";
	private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderBeanImpl";
	
	int _sortField;
	DeliveryModeSortMap dmsMap = new DeliveryModeSortMap();
	
	int _blkBegin;
	int _blkCount;
	int _contentType;
	boolean _sortAsc;
	SimpleList _contentList;
	SimpleList _subsMasterList;
	SimpleList _filter;
	SubscriptionComponentHelper _compHelper;
	WebSubscriptionsSource _wss;
	WebScheduleSource _wsch;
	WebObjectInfo _target;
	ObjectBean _ob;
	private int _deliveryMode = -1;
	
	SubscriptionFolderBeanImpl() {
		init();
		setXMLStatus(1);
	}
	
	private void init() {
		_contentList = new SimpleListObj();
		_subsMasterList = new SimpleListObj();
		_filter = new SimpleListObj();
		_blkCount = -1;
		_blkBegin = 0;
		_ob = null;
	}
	
	/**
	 * The sort order on the component. 
	 */
	public int getSortField() {
		int f = _sortField;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSortField", "Property value",
				String.valueOf(f));
		}
		return f;
	}
	/**
	 * The sort order on the component.
	 */
	public void setSortField(int sort) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSortField",
					"Property value",
					new Object[] { String.valueOf(sort) });
		}
		_sortField = sort;
		setStale(true);
	}
	 /**
	  * The direction of the sort of the component.
	  */
	public void setSortAscending(boolean sortAsc) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSortAscending",
					"Property value",
					new Object[] { String.valueOf(sortAsc) });
		}
		_sortAsc = sortAsc;
	}
	/**
	 * The direction of the sort of the component.
	 */
	public boolean isSortAscending() {
		boolean b = _sortAsc;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isSortAscending", "Property value",
				String.valueOf(b));
		}
		return b;
	}
	/**
	 * set the subscription content type for this folder that it represents:
	 * Schedules, triggers, subscriptions (contents), delivery devices,
	 * addresses or mobile schedules.
	 */
	public void setContentType(int type) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setContentType",
					"Property value",
					new Object[] { String.valueOf(type) });
		}
		if (_contentType != type) {
			_contentType = type;
			switch (_contentType) {
			case 4:
				_compHelper = new SubscriptionHelper();
				break;
			case 8:
				_compHelper = new DeviceHelper();
				break;
			case 1:
				_compHelper = new ScheduleHelper();
				break;
			case 2:
				_compHelper = new TriggerHelper();
				break;
			case 16:
				_compHelper = new AddressHelper();
				break;
			case 32:
				_compHelper = new MobileScheduleHelper();
				break;
			default:
				IllegalArgumentException e = new IllegalArgumentException(
						"The specified type is invalid");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "setContentType",
						"EXCEPTION", e);
				throw e;
			}
			setStale(true);
		}
	}
	/**
	 * The subscription content type that this folder represents.
	 */
	public int getContentType() {
		int t = _contentType;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getContentType", "Property value",
				String.valueOf(t));
		}
		return t;
	}
	/**
	 * Returns a SimpleList that represents the subscription components for the folder
	 * @throws WebBeanException 
	 */
	public SimpleList getComponents() throws WebBeanException {
		SimpleList l = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getComponents");
			}
			if (_contentList == null || isStale()) {
				doCollectData();
			}
			l = _contentList;
			return l;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getComponents", l);
			}
		}
	}
	/**
	 * @param mode the delivery mode flags to match
	 * @throws WebBeanException 
	 */
	public SimpleList getComponentsByDeliveryMode(int mode) throws WebBeanException {
		SimpleList subList = new SimpleListObj();
		if (_contentList == null || isStale()) {
			doCollectData();
		}
		for (int i = 0; i < _contentList.size(); i++) {
			boolean validEntry = false;
			Object o = _contentList.item(i);
			switch (_contentType) {
			case 8:
				validEntry = ((mode & ((WebSubscriptionDevice) o).getDeliveryMode()) != 0);
				break;
			case 1:
			case 2:
			case 32:
				/* valid for any schedule or trigger */
				validEntry = true;
				break;
			case 4:
				WebSubscription ws = (WebSubscription) o;
				validEntry = ((mode & ws.getDeliveryMode().getMode()) != 0);
				break;
			case 16:
				try {
					WebSubscriptionAddress wsa = (WebSubscriptionAddress) o;
					validEntry = ((mode & wsa.getDeliveryMode()) != 0);
				} catch (WebObjectsException we) {
					throw new WebBeanException (we);
				}
				break;
			}
			if (validEntry) {
				subList.add(_contentList.item(i));
			}
		}
		return sortByDeliveryMode(mode, subList);
	}
	/**
	 * The record offset at which to begin retrieving subscriptions.
	 */
	public int getBlockBegin() {
		int b = _blkBegin;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value",
				String.valueOf(b));
		}
		return b;
	}
	/**
	 * The record offset at which to begin retrieving subscriptions.
	 */
	public void setBlockBegin(int begin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin",
					"Property value",
					new Object[] { String.valueOf(begin) });
		}
		_blkBegin = begin;
	}
	/**
	 * The number of records to retrieve.
	 */
	public int getBlockCount() {
		int count = _blkCount;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value",
					String.valueOf(count));
		}
		return count;
	}
	/**
	 * The number of records to retrieve.
	 */
	public void setBlockCount(int count) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount",
					"Property value",
					new Object[] { String.valueOf(count) });
		}
		_blkCount = count;
	}
	/**
	 * The bean type of this bean.
	 */
	public int getType() {
		int type =  64;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getType",
					"Property value", String
							.valueOf(type));
		}
		return type;
	}
	/** 
	 * Document of this bean.
	 */
	public Document getDocument() {
		return DOMSupport.newInstance().newDocument();
	}
	/**
	 * set the target of the subscription
	 * 
	 * @param targetObjectID ObjectID of target object
	 * @param targetType type of target object
	 * @throws WebBeanException
	 */
	public void setTarget(String targetObjectID, int targetType) throws WebBeanException {
		if (targetType != 55 && 
				targetType != 3) {
			WebBeanException e = new WebBeanException(
					"Illegal object type : " + targetType);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setTarget",
					"EXCEPTION", e);
			throw e;
		}
		try {
			_target = getWebObjectsFactory().getObjectSource().getObject(
					targetObjectID, targetType);
			setStale(true);
		} catch (WebObjectsException e) {
			WebBeanException be = new WebBeanException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setTarget",
					"EXCEPTION", be);
			throw be;
		}
	}
	/**
	 * get the ObjectBean that represents the target that the subscriptions are
	 * based on.
	 * @throws WebBeanException 
	 */
	public ObjectBean getTarget() throws WebBeanException {
		ObjectBean ob = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getTarget");
			}
			if (_ob == null) {
				_ob = WebBeanUtils.getObjectBean(_target, this);
			}
			ob = _ob;
			return ob;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getTarget", ob);
			}
		}
	}
	/**
	 * The list of strings identifying the components that delete() removes.
	 */
	public SimpleList getFilter() {
		SimpleList l = null;
		if (_filter == null) {
			_filter = new SimpleListObj();
		}
		l = _filter;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getFilter", "Property value",
					String.valueOf(l));
		}
		return l;
	}
	/**
	 * Delete all of the subscription components listed in the filter.
	 * @throws WebBeanException 
	 */
	public void delete() throws WebBeanException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "delete");
			}
			setStale(true);
			_compHelper.initSource();
			_compHelper.delete();
			_filter.clear();
		} catch (WebObjectsException e) {
			WebBeanException be = new WebBeanException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "delete",
					"EXCEPTION", be);
			throw be;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "delete");
			}
		}
	}
	/**
	 * get the data from the Web API.
	 * @throws WebBeanException 
	 */
	protected void doCollectData() throws WebBeanException {
		setErrorInfo(null);
		try {
			setStale(false); 
			if (_compHelper != null) {
				_compHelper.initSource();
				_compHelper.populateList();
			}
			setXMLStatus(3);
		} catch (WebObjectsException e) {
			throw new WebBeanException(e); 
		}
	}
	
	/**
	 * Override to set the target to null when this bean gets stale.
	 * @param stale
	 */
	public void setStale(boolean stale) {
		super.setStale(stale);
		if (stale) {
			_ob = null;
		}
	}
	/**
	 * Get the features manager.
	 */
	public WebFeatures getFeaturesManager() {
		if (_features == null) {
			_features = new SubscriptionFolderBeanFeaturesImpl(this);
		}
		return _features;
	}
	/**
	 * flat state by long string
	 * @param howMuch
	 */
	protected void doFlatState (FlatStateSerializer fss, int howMuch, FlatStateTokenizer fsp) {
		/*
		 * Add the version number
		 */
		boolean restoreState   = (fsp != null);
		if (restoreState){
			int version =fsp.nextInt();
			if (version != 0){
				throw new UnsupportedOperationException ("Only minimal flat state is supported");
			}
		}
		else{
			fss.addInt(0);
		}
		if (restoreState){
			_sortField = fsp.nextInt();
		}
		else {
			fss.addInt(_sortField);
		}
		if (restoreState){
			_sortAsc = fsp.nextBoolean();
		}
		else {
			fss.addBoolean(_sortAsc);
		}
		if (restoreState){
			_contentType = fsp.nextInt();
		}
		else {
			fss.addInt(_contentType);
		}
		if (restoreState){
			_blkBegin = fsp.nextInt();
		}
		else {
			fss.addInt(_blkBegin);
		}
		if (restoreState){
			_blkCount = fsp.nextInt();
		}
		else {
			fss.addInt(_blkCount);
		}
		if (restoreState){
			String targetID = fsp.nextStr();
			if (targetID != null && targetID.length() > 0){
				int targetType = fsp.nextInt();
				try {
					this.setTarget(targetID,targetType);
				} catch (WebBeanException e) {}
			}
		}
		else {
			if (this._target !=null && this._target.getID() != null){
				fss.addStr(this._target.getID());
				fss.addInt(this._target.getType());
			}
			else {
				fss.addStr(null);
			}
		}
		if (restoreState){
			getFilter().clear();
			int size = fsp.nextInt();
			if (size > 0){
				for (int index = 0; index < size; index++){
					_filter.add(fsp.nextStr());
					
				}
			}
		}
		else {
			if (_filter != null && !_filter.isEmpty()){
				fss.addInt(_filter.size());
				for (int i = 0; i < this._filter.size(); i++){
					fss.addStr((String)this._filter.item(i));
				}
			}
			else{
				fss.addInt(0);
			}
		}
		if (restoreState){
			dmsMap.restoreState(fsp.nextStr());
		} else{
			fss.addObject(dmsMap);
		}
		
	}
	/**
	 * save the state as an xml string
	 * 
	 * @param ss
	 *            an XMLStateSerializer used to save the state of bean
	 * @param howMuchState
	 *            one of EnumWebPersistableState
	 * @throws UnsupportedOperationException
	 */
	protected void saveXMLState(XMLStateSerializer ss, int howMuchState)
			throws UnsupportedOperationException {
		/*
		 * Only states 1 and 2 are supported; the initial state throws an exception.
		 */
        if (howMuchState == 0) {
            UnsupportedOperationException e =
                new UnsupportedOperationException(
                    "Inbox Bean does not support this method for howMuchState = "
                        + howMuchState);
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState",
					"EXCEPTION", e);
            throw e;
        }
        else if (howMuchState
            != 1
            && howMuchState
                != 2) {
            IllegalArgumentException e =
                new IllegalArgumentException(
                    "Input parameter for howMuchState"
                        + " should be a value in EnumWebPersistableState.");
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState",
					"EXCEPTION", e);
            throw e;
        }
        /*
         * create the bean and to specify package and type.
         */
		ss.addChild("bean").addAttribute("bt", SUBSCRIPTION_FOLDER_BEAN_HEADER);
		/* add the "sfb" */
		ss.addChild (SUBSCRIPTION_FOLDER_BEAN_HEADER);
		/* add the howMuchState */
		ss.addAttribute("hms", howMuchState);
		ss.addAttribute (SUBSCRIPTION_FOLDER_BEAN_FIELD_SORT_FIELD, _sortField);
		ss.addRequiredBoolAttribute (SUBSCRIPTION_FOLDER_BEAN_FIELD_SORT_ASC, _sortAsc);
		ss.addAttribute (SUBSCRIPTION_FOLDER_BEAN_FIELD_CONTENT_TYPE, _contentType);
		ss.addAttribute (SUBSCRIPTION_FOLDER_BEAN_FIELD_BLOCK_BEGIN, _blkBegin);
		ss.addAttribute (SUBSCRIPTION_FOLDER_BEAN_FIELD_BLOCK_COUNT, _blkCount);
		if (_filter != null && _filter.size() > 0) {
			ss.addChild (SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER_LIST);
			for (int i = 0; i < _filter.size(); i++) {
				ss.addChild (SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER)
					.addAttribute (SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER_VALUE, (String) _filter.item (i))
					.closeElements (SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER, true);
			}
			ss.closeElements (SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER_LIST, true);
		}
		if (_target != null) {
			ss.addChild (SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET);
			ss.addAttribute (SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET_ID, _target.getID ());
			ss.addAttribute (SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET_TYPE, _target.getType ());
			ss.closeElements (SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET, true);
		}
		dmsMap.saveXMLState (ss, howMuchState);
		ss.closeElements("bean", true);
	}
	/**
	 * override to provide AbstractStateHandler
	 */
	protected AbstractHandler getStateHandler() {
		return new StateHandler();
	}
	
	private class StateHandler extends AbstractHandler {
		/**
		 * handle the xml.
		 */
		protected void doStartElement(String uri, String localName, String qName, 
				AttributesXt attributes) throws Exception {
			if ("bean".equals(localName) && 
					depth == 1) {
				checkBeanType (attributes, SUBSCRIPTION_FOLDER_BEAN_HEADER);
			} else if (SUBSCRIPTION_FOLDER_BEAN_HEADER.equals(localName) && 
					depth == 2) {
				checkHowMuchState (attributes);
				_sortField = attributes.getIntValue (SUBSCRIPTION_FOLDER_BEAN_FIELD_SORT_FIELD);
				_sortAsc = attributes.getBoolValue (SUBSCRIPTION_FOLDER_BEAN_FIELD_SORT_ASC);
				_contentType = attributes.getIntValue (SUBSCRIPTION_FOLDER_BEAN_FIELD_CONTENT_TYPE);
				_blkBegin = attributes.getIntValue (SUBSCRIPTION_FOLDER_BEAN_FIELD_BLOCK_BEGIN);
				_blkCount = attributes.getIntValue (SUBSCRIPTION_FOLDER_BEAN_FIELD_BLOCK_COUNT);

			} else if (SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER_LIST.equals(localName) &&
					depth == 3) {
				_filter = new SimpleListObj();
			} else if (SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER.equals(localName) &&
					depth == 4) {
				if (_filter != null) {
					String filterValue = attributes.getValue (SUBSCRIPTION_FOLDER_BEAN_FIELD_FILTER_VALUE);
					if (filterValue != null) {
						_filter.add (filterValue);
					}
				}
			} else if (SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET.equals(localName) &&
					depth == 3) {
				String tid = attributes.getValue (SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET_ID);
				int type = attributes.getIntValue (SUBSCRIPTION_FOLDER_BEAN_FIELD_TARGET_TYPE);
				if (StringUtils.isNotEmpty (tid)) {
					setTarget (tid, type);
				}
			} else if ("dmsm".equals(localName)) {
				dmsMap.handleTag(parser,uri,localName,qName,attributes);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) {
		}
	}
	
	/**
	 * Set the delivery mode to use for the bean.
	 * @param mode the delivery mode flags, or -1 for none
	 */
	public void setDeliveryMode(int mode) {
		if (mode >= 512
				|| mode == 0
				|| (mode != -1 && (mode & 0x68) != 0)) {
			throw new IllegalArgumentException(
					"Unsupported delivery mode: " + mode);
		}
		_deliveryMode = mode;
	}
	
	/**
	 * Get the current delivery mode
	 * @return the current delivery mode flags
	 */
	public int getDeliveryMode() {
		return _deliveryMode;
	}
	
	/*
	 * Creates the default event handler of this bean.
	 */
	protected WebEventHandler newDefaultEventHandler() {
		return new SubscriptionFolderEventHandlerImpl();
	}

	

	/**
	 * Set the sort field for the given delivery mode
	 */
	public void setSortForDeliveryMode (int mode, int field, boolean isAscending) {
		dmsMap.put(mode, field, isAscending);
	}

	
	/**
	 * Sorts the list of subscription objects according to the given modes
	 * @param mode The mode flag for which subscription sort order to be used
	 * @param list The list of subscription objects
	 * @see DeliveryModeSortMap
	 */
	private SimpleList sortByDeliveryMode(int mode, SimpleList list) {
		if (!dmsMap.contains(mode)) {
			return list;
		} 
		list.sort(WebSubscriptionComparatorHelper.getComparator(dmsMap.getSortField(mode), dmsMap.isSortAscending(mode)));
		return list;
	}
	
	/**
	 * Get the sort field for the given mode, or the default sort field if a sort field
	 * for the given delivery mode has not been specified.
	 */
	public int getSortField(int mode) {
		if (dmsMap.contains(mode)) {
			return dmsMap.getSortField(mode);
		} else {
			return _sortField;
		}
	}
	
	/**
	 * Get the sort direction for the given mode, or the default sort direction if
	 * a sort order for the given delivery mode has not been specified.
	 */
	public boolean isSortAscending(int mode) {
		if (dmsMap.contains(mode)) {
			return dmsMap.isSortAscending(mode);
		} else {
			return _sortAsc;
		}
	}
	
	/**
	 * Helper interface that allows each of the supported types to implement
	 * different code for populating the list, deleting the list,
	 * and getting the type that the list is supporting.
	 */
	interface SubscriptionComponentHelper {
		void populateList() throws WebObjectsException;
		void delete() throws WebObjectsException;
		void initSource() throws WebObjectsException;
		int getType();
	}
	/**
	 * helper abstract class to handle getting and setting common properties
	 * of subscriptions.
	 */
	private abstract class AbstractSubscriptionRoot implements SubscriptionComponentHelper {
		private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderBeanImpl$AbstractSubscriptionRoot";
		/**
		 * init the sortAscending and sortField
		 * from the properties of this bean.
		 */
		public void initSource() {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "initSource");
				}
				/* set the properties to the appropriate source */
				if (_wss == null) {
					_wss = getWebObjectsFactory().getSubscriptionsSource();
				}
				_wss.setSortAscending(_sortAsc);
				_wss.setSortField(_sortField);
				
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "initSource");
				}
			}
		}
		/**
		 * Set the contentList to the correct block from the _subsMasterList
		 */
		protected void truncateList() {
			if (_subsMasterList.size() > 0) {
				int endIndex = 0;
				int startIndex = 0;
				/* set the end index to be the max for block count 0 */
				endIndex = _subsMasterList.size();
				/* if the block count is not 0, then set the correct block range*/
				if (_blkCount != 0) {
					if (_blkBegin > 0) {
						/* if the block begin is greater than 0, set the start index to it */
						startIndex = _blkBegin;
					}
					/* if the block count is more
					 * than the entire list, then do not set the end index */
					if (_blkCount > 0 && _blkCount < _subsMasterList.size()) {
						endIndex = startIndex + _blkCount;
						if (endIndex > _subsMasterList.size()) {
							endIndex = _subsMasterList.size();
						}
					}
					_contentList.clear();
					for (int i = startIndex; i < endIndex; i++) {
						_contentList.add(_subsMasterList.item(i));
					}
				}
			}
		}
	}
	/**
	 * helper abstract class to handle getting and setting common properties
	 * of schedules and triggers
	 */
	private abstract class AbstractScheduleRoot implements SubscriptionComponentHelper {
		private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderBeanImpl$AbstractScheduleRoot";
		/**
		 * init the sortAscending, sortField, _blockBegin, and block count
		 * from the properties of this bean.
		 */
		public void initSource() {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "initSource");
				}
				/* set the properties to the appropriate source */
				if (_wsch == null) {
					_wsch = getWebObjectsFactory().getScheduleSource();
				}
				_wsch.setSortAscending(_sortAsc);
				_wsch.setSortField(_sortField);
				_wsch.setBlockBegin(_blkBegin);
				_wsch.setBlockCount(_blkCount);
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "initSource");
				}
			}
		}
	}
	/**
	 * Helper class that adds support for representing subscriptions.
	 */
	private class SubscriptionHelper extends AbstractSubscriptionRoot {
		private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderBeanImpl$SubscriptionHelper";
		public SubscriptionHelper() {
		}
		/**
		 * Populate the list with the subscriptions, for _target if it is set
		 */
		public void populateList() throws WebObjectsException {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "populateList");
			}
			int prevFlag = _wss.getFlags();
			_wss.setFlags (5);
			try {
				_contentList.clear();
				if (_target != null) {
					if (getDeliveryMode() > -1) {
						_subsMasterList = _wss.getSubscriptions(_target, _deliveryMode);
					} else {
						_subsMasterList = _wss.getSubscriptions(_target);
					}
				} else {
					if (getDeliveryMode() > -1) {
						_subsMasterList = _wss.getSubscriptionsByDeliveryMode(_deliveryMode);
					} else {
						_subsMasterList = _wss.getSubscriptions();
					}
				}
				/* set the contentList to the correct block from the _subsMasterList */
				truncateList();
			} finally {
				_wss.setFlags (prevFlag);
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "populateList");
				}
			}
		}
		/** Get the type that this helper is representing */
		public int getType() {
			int type = 1018;
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getType",
						"Property value", String
								.valueOf(type));
			}
			return type;
		}
		/**
		 * delete all of the subscriptions that are defined in _filter
		 */
		public void delete() throws WebObjectsException {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "delete");
				}
				for (int i = 0; i < _filter.size(); i++) {
					String id = (String) _filter.item(i);
					WebSubscription sub = (WebSubscription) _wss
							.getObject(id, 1018,
									false);
					sub.delete();
				}
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "delete");
				}
			}
		}
	}
	private class AddressHelper extends AbstractSubscriptionRoot {
		private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderBeanImpl$AddressHelper";
		public void populateList() throws WebObjectsException {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "populateList");
				}
				if (_target != null) {
					if (getDeliveryMode() > -1) {
						_subsMasterList = _wss.getAddresses(_target.getType(),getDeliveryMode());
					} else {
						_subsMasterList = _wss.getAddresses(_target.getType());
					}
				} else {
					if (getDeliveryMode() > -1) {
						_subsMasterList = _wss.getAddressesByDeliveryMode(getDeliveryMode());
					} else {
						_subsMasterList = _wss.getAddresses();
					}
				}
				truncateList();
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "populateList");
				}
			}
		}
		public int getType() {
			int type = 1006;
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getType",
					"Property value", String
						.valueOf(type));
			}
			return type;
		}
		public void delete() throws WebObjectsException {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "delete");
				}
				for (int i = 0; i < _filter.size(); i++) {
					String id = (String) _filter.item(i);
					WebSubscriptionAddress addr = (WebSubscriptionAddress) _wss
							.getObject(id, getType(), false);
					addr.delete();
				}
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "delete");
				}
			}
		}
	}
	private class MobileScheduleHelper extends ScheduleHelper {
	
		private MobileScheduleHelper() {
			super();
		}
		
		/**
		 * Returns true if statement is mobileEnabled, false-otherwise
		 */
		boolean isStatementValid(WebContentStatement stmt) {
			return stmt.isMobileEnabled();
		}
		
	} 
	private class ScheduleHelper extends AbstractScheduleRoot {
		private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderBeanImpl$ScheduleHelper";
		private ScheduleHelper() {
		}
		public void populateList() throws WebObjectsException {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "populateList");
				}
				WebSchedules wScheds = null;
				if (_target != null) {
					wScheds = _wsch.getUserSchedules(_target);
				} else {
					wScheds = _wsch.getUserSchedules();
				}
				for (int i = 0; i < wScheds.size(); i++) {
					WebSchedule wSchedule = wScheds.get(i);
					if (isScheduleValid(wSchedule)) {
						_contentList.add(wSchedule);
					}
				}
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "populateList");
				}
			}
		}
		
		/**
		 * Returns true if statement is not mobileEnabled, false-otherwise
		 */
		boolean isStatementValid(WebContentStatement stmt) {
			return !stmt.isMobileEnabled();
		}
		/**
		 * Returns true if the schedule is valid
		 */
		private boolean isScheduleValid(WebSchedule wschedule) {
			boolean rez = false;
			if (wschedule != null && 
					(wschedule.getRequest().getStatement().getStatementType() == 1 
					|| wschedule.getRequest().getStatement().getStatementType() == 2)
					&& wschedule.getRequest().getStatement() instanceof WebContentStatement) {
				WebContentStatement stmt = (WebContentStatement) wschedule.getRequest().getStatement();
				if (isStatementValid(stmt)) {
					rez = true;
				}
			}
			return rez;
		}
		public int getType() {
			int type = 50;
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getType",
						"Property value", String
								.valueOf(type));
			}
			return type;
		}
		public void delete() throws WebObjectsException {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "delete");
				}
				/* get a new schedules object */
				WebScheduleSource ss = getWebObjectsFactory()
						.getScheduleSource();
				WebSchedules wschedules = ss.getNewSchedulesObject();
				for (int i = 0; i < _filter.size(); i++) {
					wschedules.add(ss.restoreScheduleFromState((String) _filter
							.item(i)));
				}
				if (wschedules.size() > 0) {
					wschedules.delete();
				}
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "delete");
				}
			}
		}
	}
	private class TriggerHelper extends AbstractScheduleRoot {
		private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderBeanImpl$TriggerHelper";
		private TriggerHelper() {
		}
		public void populateList() throws WebObjectsException {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "populateList");
				}
				WebFolder folder = _wsch.getTriggers();
				for (int i = 0; i < folder.size(); i++) {
					_contentList.add(folder.get(i));
				}
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "populateList");
				}
			}
		}
		public int getType() {
			int type = 51;
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getType",
						"Property value", String
								.valueOf(type));
			}
			return type;
		}
		public void delete() {
			UnsupportedOperationException e = new UnsupportedOperationException(
					"Triggers cannot be deleted");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "delete",
					"EXCEPTION", e);
			throw e;
		}
	}
	private class DeviceHelper extends AbstractSubscriptionRoot {
		private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderBeanImpl$DeviceHelper";
		private DeviceHelper() {
		}
		public void populateList() throws WebObjectsException {
			try {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.entering(CLASSNAME, "populateList");
				}
				if (_target != null) {
					if (getDeliveryMode() > -1) {
						_subsMasterList = _wss.getDevices(_target.getType(),getDeliveryMode());
					} else {
						_subsMasterList = _wss.getDevices(_target.getType());
					}
				} else {
					if (getDeliveryMode() > -1) {
						_subsMasterList = _wss.getDevicesByDeliveryMode(getDeliveryMode());
					} else {
						_subsMasterList = _wss.getDevices();
					}
				}
				truncateList();
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASSNAME, "populateList");
				}
			}
		}
		public int getType() {
			int type = 15;
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getType",
						"Property value", String
								.valueOf(type));
			}
			return type;
		}
		public void delete() {
			UnsupportedOperationException e = new UnsupportedOperationException(
					"Devices cannot be deleted.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "delete",
					"EXCEPTION", e);
			throw e;
		}
	}
}
