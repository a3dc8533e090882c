/*
 * Builds, edits, saves and deletes a user schedule that delivers a report or document, keeping the
 * schedule object, the chosen trigger IDs and flags such as overwrite, reuse, edit mode, view mode
 * and execution flags. setContent starts a new schedule for a content object, and setSchedule
 * loads an existing one for editing. save then pushes the bean's flags into the content statement,
 * checks prompts and triggers, and stores one schedule per selected trigger, or a single one in
 * edit mode. An inner helper reads the statement type of the current schedule on every call and
 * casts type 1 to a report statement and type 2 to a document statement. Bean state is written
 * either as a flat token stream or as nested XML, and an inner SAX handler reads the XML back.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebDocumentStatement;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportStatement;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.objects.WebSchedules;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The bean's fields all refer to the single schedule in _ws, and most methods do nothing or return
 * defaults while it is null.
 */
class ScheduleBeanImpl extends AbstractSubscriptionImpl implements ScheduleBean {

	/**
	 * The schedule being built or edited; setContent, setSchedule, delete and both state loaders
	 * replace or clear it.
	 */
	private WebSchedule _ws;
	/**
	 * Trigger IDs held as strings; in new mode each ID yields its own saved schedule, in edit mode
	 * only the last one is used.
	 */
	private SimpleListObj _triggers;
	private ScheduleContentHelper _contentHelper;
	/**
	 * Cache of trigger objects from the schedule source, filled on first request and then made
	 * read-only.
	 */
	private SimpleListObj _availableTriggers;
	/**
	 * Passed to saveSchedule as endWin; when true, clashing schedules are deleted or lose their
	 * mobile flag instead of being reported.
	 */
	private boolean _overwrite;
	private boolean _reuse;
	/**
	 * -1 means unset; setScheduleState only writes values above -1 into the statement.
	 */
	private int _executionFlags;
	/**
	 * Turned on by setSchedule; makes save update one existing schedule instead of creating
	 * copies.
	 */
	private boolean _editMode;
	/**
	 * -1 means unset; any other value is pushed to report statements before saving.
	 */
	private int _viewMode;

	/**
	 * Existing schedule with the same trigger, or the schedule itself when the server save reports
	 * the duplicate error code.
	 */
	private WebSchedule _duplicate;
	/**
	 * Existing mobile-enabled schedule for the same content on a different trigger.
	 */
	private WebSchedule _mobileDuplicate;

	private static final String CLASSNAME = "com.ralrerix.web.beans.ScheduleBeanImpl"; //$NON-NLS-1$
	
	/**
	 * Tag and attribute names below are shared by saveXMLState and StateHandler, so renaming one
	 * makes previously saved XML state unreadable.
	 */
	static final String SCHEDULE_BEAN_HEADER = "schb"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_SCHEDULE_STATE = "schst"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_PROMPT = "schpb"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_TRIGGERS = "schtgs"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_TRIGGER = "schtg"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_OVERWRITE = "schow"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_REUSE = "schreu"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_TRIGGER_DELIMITER = ","; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_SCHEDULE_CONTENT_TYPE = "schct"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_EDIT_MODE = "schedit"; //$NON-NLS-1$
	static final String SCHEDULE_FIELD_VIEW_MODE = "schview"; //$NON-NLS-1$
	
	static final String SCHEDULE_FIELD_TRIGGER_ID = "tid"; //$NON-NLS-1$

    /**
     * ObjectBean for the content, built lazily by getTarget and dropped by setStale(true).
     */
    ObjectBean _ob = null;
	
	public ScheduleBeanImpl() {
		// XML status is 1 here; later methods set 3 after a save, 5 on cancel and 6 once content
		// or a schedule is loaded.
		setXMLStatus(1);
	}
			
	/**
	 * Resets per-content state; the two lists are cleared in place rather than replaced, so a list
	 * handed out earlier by getTriggers remains the live one.
	 */
	void init() {
	    super.init();
		_ws = null;
		
		if (_triggers == null) {
			_triggers = new SimpleListObj();
		}
		if (_availableTriggers == null) {
			_availableTriggers = new SimpleListObj();
		}
		_triggers.clear();
		_triggers.setReadOnly(false);
		_triggers.setObjectTypeAllowed(String.class);
		
		_availableTriggers.clear();
		_availableTriggers.setObjectTypeAllowed(WebObjectInfo.class);
		
		// A fresh helper; its content type stays 0 until _ws is set, because it is read from the
		// schedule.
		_contentHelper = new ScheduleContentHelper();
		
		_overwrite = false;
		
		_editMode = false;
		
		// Defaults for a new schedule: reuse on, overwrite and edit mode off, view mode and
		// execution flags unset.
		_reuse = true;		
		_viewMode = -1;
		_executionFlags = -1;
	}
	
	public void setOverwrite(boolean b) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setOverwrite", "Property value", new Object[] {String //$NON-NLS-1$ //$NON-NLS-2$
					.valueOf(b)});
		}

		_overwrite = b;
	}
	
	public boolean getOverwrite() {
		boolean returnValue = _overwrite;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getOverwrite", "Property value", String.valueOf(returnValue)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return returnValue;
	}
	
	public void setReuseMessage(boolean b) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setReuseMessage", "Property value", new Object[] {String //$NON-NLS-1$ //$NON-NLS-2$
					.valueOf(b)});
		}

		_reuse = b;
	}
	
	public boolean getReuseMessage() {
		boolean returnValue = _reuse;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getReuseMessage", "Property value", String.valueOf(returnValue)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return returnValue;		
	}

	public void setExecutionFlags(int executionFlags) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setExecutionFlags", "Property value", new Object[] {String //$NON-NLS-1$ //$NON-NLS-2$
					.valueOf(executionFlags)});
		}
        _executionFlags = executionFlags;
    }

	public int getExecutionFlags() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getExecutionFlags", "Property value", String.valueOf(_executionFlags)); //$NON-NLS-1$ //$NON-NLS-2$
		}
        return _executionFlags;
    }

	/**
	 * Needs _ws to be set and to hold a content statement; saveSchedule calls it on every save.
	 */
	public boolean isMobileEnabled() {
	    return ((WebContentStatement)_ws.getRequest().getStatement()).isMobileEnabled();
    }

	public void setMobileEnabled(boolean enabled){
	    ((WebContentStatement)_ws.getRequest().getStatement()).setMobileEnabled(enabled);
    }
	
    public int getViewMode() {
        return _viewMode;
    }

    public void setViewMode(int viewMode) {
        _viewMode = viewMode;
    }
	
	public WebSchedule getDuplicate() {
		return _duplicate;
	}
	
	public void setDuplicate(WebSchedule schedule) {
		_duplicate = schedule;
	}

	public WebSchedule getMobileDuplicate() {
		return _mobileDuplicate;
	}
	
	public void setMobileDuplicate(WebSchedule schedule) {
		_mobileDuplicate = schedule;
	}
	
	/**
	 * Order matters: flags are written into the statement first, then ensureSaveState validates,
	 * then schedules are stored. WebObjectsException is wrapped as WebBeanException.
	 */
	public void save() throws WebBeanException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "save"); //$NON-NLS-1$
			}

			// Done before any copies are made, so every copy created below inherits the reuse
			// flag, execution flags and view mode.
			setScheduleState();
			
			WebSchedules newWebSchedules = getWebObjectsFactory()
					.getScheduleSource().getNewSchedulesObject();
			// The first trigger reuses the bean's own schedule; only later triggers get copies.
			WebSchedule ws = _ws;

			if (_ws != null) {
				// throw exceptions if any open prompts or no triggers selected
				ensureSaveState();
				
				// With no trigger IDs in edit mode, the schedule is saved with the trigger it
				// already has.
				if (this._editMode) {//edit mode, save current selected trigger
					if (this._triggers.size() > 0) {
						String selectedTriggerId = (String) _triggers.item(this._triggers.size() - 1); //find the last selected trigger id
                        // Every trigger lookup in this class uses this same object type code.
                        WebScheduleTrigger webTrigger = (WebScheduleTrigger)getWebObjectsFactory().getObjectSource().getObject(selectedTriggerId, 51);
                        ws.setTrigger(webTrigger);
					}
					saveSchedule(ws, this._overwrite);
				} else {
					// Example: IDs A, B, C save _ws with A, then two copies with B and C, three
					// schedules in all. With no IDs, ensureSaveState already passed only because
					// _ws has a trigger, and nothing is saved here.
					for (int i = 0; i < this._triggers.size(); i++) {
					
						if (i != 0) {
							// copy the schedule so that we can hold its
							// properties and just set the trigger
							ws = newWebSchedules.addCopy(_ws);
						}
						
			            WebScheduleTrigger webTrigger = (WebScheduleTrigger)getWebObjectsFactory().getObjectSource().getObject((String) _triggers.item(i), 51);

						ws.setTrigger(webTrigger);
						saveSchedule(ws, this._overwrite);
					}
				}

				// Reached only when every save succeeded; on an exception the trigger list and the
				// XML status are left as they were.
				_triggers.clear();
				setXMLStatus(3);
			}	
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {

				Log.logger.exiting(CLASSNAME, "save"); //$NON-NLS-1$
			}
		}

	
	}

	/**
	 * endWin comes from _overwrite and decides, for mobile-enabled content, whether clashing
	 * schedules are removed or recorded in the duplicate fields and reported by the exception.
	 */
	private void saveSchedule(WebSchedule schedule, boolean endWin) throws WebBeanException, WebObjectsException {
		// Check if it is mobile enabled schedule
		// Only mobile enabled schedule needs to check for duplicates
		if(this.isMobileEnabled()){
			
			// get all the user schedules for the content
			WebObjectInfo webContainer = ((WebContentStatement)schedule.getRequest().getStatement()).getTarget();
			// Same-trigger clashes are found by comparing trigger IDs among the user's schedules
			// for the same content target.
			String triggerId = schedule.getTrigger().getID();
			WebSchedules webSchedules = getWebObjectsFactory().getScheduleSource().getUserSchedules(webContainer);
			int size = webSchedules.size();
			WebSchedule webSchedule = null;
			for (int i = 0; i < size; i++) {
				webSchedule = webSchedules.get(i);
				// check if there is a schedule with the same triggerId
				if(webSchedule.getTrigger().getID().equals(triggerId)){
					// In edit mode a schedule with the same trigger is expected, being the one
					// under edit, so it is neither deleted nor recorded.
					if(_editMode)
						continue;//Not check the duplicate when edit mode
					if(endWin){
						webSchedule.delete();
					} else {
						this._duplicate = webSchedule;
					}
				} else {
					// Check if this is mobile schedule
					WebContentStatement content =((WebContentStatement)(webSchedule.getRequest().getStatement()));
					// Only mobile-enabled schedules on other triggers clash; other schedules are
					// left alone.
					if(content.isMobileEnabled()){					 
						if(endWin) {
							// disable mobile feature
							content.setMobileEnabled(false);
							webSchedule.save(true);
						} else if(_editMode) {
							// In edit mode the first such schedule only switches endWin on; later
							// mobile schedules in the loop then take the branch above and are
							// disabled, and the final save runs with endWin true.
							endWin = true;
						} else { // store mobile duplicate
							this._mobileDuplicate = webSchedule;
						}
					}
				}
				
			}
			// Uses the same error code as a server-side duplicate, so callers can handle both
			// cases alike and read the culprits through getDuplicate and getMobileDuplicate.
			if (this._duplicate != null || this._mobileDuplicate != null) {
				throw new WebBeanException(-2147074340);
			}

		}
	
		try {
			schedule.save(endWin);
		} catch (WebObjectsException e) {
			// For a server-detected duplicate, the schedule being saved is recorded before the
			// exception is rethrown.
			if (e.getErrorCode() == -2147074340) {
				_duplicate = schedule;
			}
			throw e;
		}
	}
	
	/**
	 * Copies bean settings into the schedule's content statement; with _ws null nothing is
	 * written.
	 */
	private void setScheduleState() throws WebObjectsException {
		if (_ws != null) {
			WebContentStatement content = (WebContentStatement) _ws.getRequest().getStatement();
			content.setReuseMessage(_reuse);
			// Example: flags 4 with a target of type 3 become 4|2048 = 2052, with type 55 they
			// become 4|64 = 68, and with another type or no target they stay 4. Because OR is
			// idempotent, flags read back by setSchedule that already contain the bit are
			// unchanged.
			if(_executionFlags > -1) {
				int viewFlag = 0;
				if(content.getTarget() != null) {
					switch(content.getTarget().getType()) {
						case 3:
							viewFlag = 2048;
							break;
						case 55:
							viewFlag = 64;
							break;
						default:
				            viewFlag = 0;
				            break;
					}
				}
				content.setExecutionFlags(_executionFlags | viewFlag);
			}
			// Only report statements take a view mode; the helper ignores it for other types.
			if(_viewMode != -1) {
				getContentHelper().setViewMode(_viewMode);
			}
		}
	}

	protected boolean isResolved() throws WebObjectsException {
		return _contentHelper.isResolved();
	}
	
	/**
	 * Prompts are checked before triggers, and the codes 1 and 2 tell the two failures apart. The
	 * helper reports unresolved for any statement type other than 1 or 2, so such content fails
	 * here with code 1.
	 */
	private void ensureSaveState() throws WebBeanException {
		
		boolean resolved = false;
		try {
			resolved = _contentHelper.isResolved();
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
		
		if (!resolved) {
			WebBeanException e = new WebBeanException("There are open prompts to be answered", 1); //$NON-NLS-1$
			Log.logger.logp(Level.SEVERE, CLASSNAME, "ensureSaveState", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
			
			throw e;
		}
		
		// A trigger is required only when none is selected and the schedule has none of its own.
		if (_triggers.size() == 0 && _ws != null && _ws.getTrigger() == null) {
			WebBeanException e = new WebBeanException("Please select a valid trigger before saving", 2); //$NON-NLS-1$
			Log.logger.logp(Level.SEVERE, CLASSNAME, "ensureSaveState", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
			
			throw e;
		}
	}
	
	/**
	 * Deletes the stored schedule, then resets the bean with init; if the delete fails, the bean
	 * keeps its state.
	 */
	public void delete() throws WebBeanException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "delete"); //$NON-NLS-1$
			}

			try {
				_ws.delete();
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
			
			init();

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "delete"); //$NON-NLS-1$
			}
		}
	}

	
	public Document getDocument() {
		Document returnValue = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getDocument"); //$NON-NLS-1$
			}

			UnsupportedOperationException e = new UnsupportedOperationException("Method not yet implemented."); //$NON-NLS-1$
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getDocument", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getDocument", returnValue); //$NON-NLS-1$	
			}
		}
	}

	public int getType() {
		int objType = 256;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(objType)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return objType;
	}

	/**
	 * Returns the live list, so callers that add or remove IDs change what save will use.
	 */
	public SimpleList getTriggers() {
		SimpleListObj ret = _triggers;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getTriggers", "Property value", ret); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return ret;
	}
	
	/**
	 * Loads an existing user schedule for editing and turns edit mode on; unlike setContent it
	 * does not call init or bind prompts. With a null triggerId no lookup is made, _ws keeps its
	 * previous value, and the null ID is still added to the list.
	 */
	public void setSchedule(String triggerId, String objectId, int type) throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSchedule", "Property value", new Object[] {triggerId, objectId, String.valueOf(type)}); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		try {
			WebScheduleTrigger trigger = null;
			WebObjectInfo info = null;
			
			if (triggerId != null) {
				trigger = (WebScheduleTrigger) getObject(triggerId, 51);
			}
			
			info = getObject(objectId, type);
			
			if (trigger != null) {
				_ws = getWebObjectsFactory().getScheduleSource()
						.getUserSchedule(info, trigger, true);
			}
			this._triggers.clear();
			this._triggers.add(triggerId);
			this._editMode = true;
			
			// View mode is read back only from report statements, while execution flags are read
			// from both report and document statements.
			if(_ws != null && _ws.getRequest().getStatement().getStatementType() == 1) {
			    _viewMode = ((WebReportStatement)_ws.getRequest().getStatement()).getReportViewMode();
			}
			
			if(isContentSchedule()) {
				_executionFlags = ((WebContentStatement)_ws.getRequest().getStatement()).getExecutionFlags();
			}
			
			setXMLStatus(6);
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}
	/**
	 * True for statement types 1 and 2, the two types the helper knows how to cast.
	 */
	private boolean isContentSchedule() {
		return (_ws != null && 
				(_ws.getRequest().getStatement().getStatementType() == 1 ||
				_ws.getRequest().getStatement().getStatementType() == 2));
	}
	
	public void setContent(String objectId, int type) throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setContent", "Property value", new Object[] {objectId, String.valueOf(type)}); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			WebScheduleTrigger trigger = null;
			WebObjectInfo info = null;
			
			// init clears the selected triggers, edit mode and flags, so setContent always begins
			// a fresh schedule.
			init();
			
			if (_triggers.size() > 0) {
				trigger = (WebScheduleTrigger) getObject((String) _triggers.item(0), 51);
			}
			
			info = getObject(objectId, type);
			
			if (trigger != null) {
				_ws = getWebObjectsFactory().getScheduleSource().getNewScheduleObject(info, trigger);
			}else {
				// construct the schedule even if trigger is null
				_ws = getWebObjectsFactory().getScheduleSource().getNewScheduleObject(info);
			}
			
			// Prompts are bound only after _ws exists, because the helper loads them from its
			// statement.
			initPromptSource();
			
			setXMLStatus(6);
			
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}
	
	/**
	 * False when there is no schedule or its statement type is neither 1 nor 2.
	 */
	public boolean isPersonalized() throws WebBeanException {
		boolean returnValue = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "isPersonalized"); //$NON-NLS-1$
			}

			try {
				returnValue = _contentHelper.isPersonalized();
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
			
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "isPersonalized", String.valueOf(returnValue)); //$NON-NLS-1$
			}
		}

		return returnValue;
	}
	
	/**
	 * Only changes the XML status; the schedule and the selected triggers are kept.
	 */
	public void cancel() {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "cancel"); //$NON-NLS-1$
			}

			setXMLStatus(5);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "cancel"); //$NON-NLS-1$
			}
		}
	}
	
	protected void initPromptSource() throws WebObjectsException {
		_contentHelper.initPromptSource();
	}
	
	/**
	 * Fills the trigger cache before data collection so it is ready to be read.
	 */
	protected void prepareForCollectData() throws WebBeanException {
		getAvailableTriggers();
	}
	
	public WebObjectInfo getContent() throws WebBeanException {
		WebObjectInfo info = null; 
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getContent"); //$NON-NLS-1$
			}
			
			try {
				
				info = getContentHelper().getContent();

				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.logp(Level.FINE, CLASSNAME, "getContent", "Property value", info); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getContent", info); //$NON-NLS-1$
			}
		}
		
		return info;
	}
	
	/**
	 * Dropping the cached ObjectBean makes the next getTarget rebuild it from the current content.
	 */
	public void setStale(boolean flag) {
		super.setStale(flag);
		if (flag){
			_ob = null;
		}

	}
	
	public ObjectBean getTarget() throws WebBeanException {
	    if(_ob == null)
	        _ob = WebBeanUtils.getObjectBean(getContent(), this);
	    return _ob;
	}

	/**
	 * The folder is fetched only while the cache is empty; init empties it, so each new content
	 * fetches the triggers again, and the list is made read-only once it is filled.
	 */
	public SimpleList getAvailableTriggers() throws WebBeanException {
		SimpleListObj ret = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getAvailableTriggers"); //$NON-NLS-1$
			}
			
			try {
				if (_availableTriggers.size() == 0) {
					WebFolder webFolder = getWebObjectsFactory().getScheduleSource().getTriggers();
					_availableTriggers.setReadOnly(false);
					for (int i = 0; i < webFolder.size(); i++) {
						_availableTriggers.add(webFolder.get(i));
					}
					_availableTriggers.setReadOnly(true);
				}
				
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
			ret = _availableTriggers; 
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getAvailableTriggers", "Property value", ret); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getAvailableTriggers", ret); //$NON-NLS-1$
			}
		}
		
		return ret;
		
	}
	
	/**
	 * Lazily creates the helper when it is missing.
	 */
	private ScheduleContentHelper getContentHelper() {
		if (_contentHelper == null) {
			_contentHelper = new ScheduleContentHelper();
		}
		
		return _contentHelper;
	}

	/**
	 * The content type is refreshed from the outer _ws on each call because _ws can be replaced
	 * after the helper is created; while _ws is null the last value is kept.
	 */
	private class ScheduleContentHelper {
		
		int contentType;
		ScheduleContentHelper() {
			initContentType();
		}
		
		/**
		 * Returns false when there is no schedule or the type is neither 1 nor 2.
		 */
		private boolean isResolved() throws WebObjectsException {
			initContentType();
			boolean ret = false;
			
			if (_ws != null) {
				if (contentType == 2) {
					ret = ((WebDocumentStatement)_ws.getRequest().getStatement()).isResolved();
				} else if (contentType == 1) {
					ret = ((WebReportStatement)_ws.getRequest().getStatement()).isResolved();
				}
			}
			
			return ret;
		}
		
		private void setViewMode(int viewMode) throws WebObjectsException {
		    initContentType();
		    if (_ws != null) {
		        if(contentType == 1) {
		            ((WebReportStatement)_ws.getRequest().getStatement()).setReportViewMode(viewMode);
		        }
		    }
		}
		
		private boolean isPersonalized() throws WebObjectsException {
			boolean ret = false;
			initContentType();
		
			if (_ws != null) {
				if (contentType == 2) {
					ret = ((WebDocumentStatement)_ws.getRequest().getStatement()).hasPromptPersonalization();
				} else if (contentType == 1) {
					ret = ((WebReportStatement)_ws.getRequest().getStatement()).hasPromptPersonalization();
				}
			}
			
			return ret;
		
		}
		private void initContentType() {
			if (_ws != null) {
				contentType = _ws.getRequest().getStatement().getStatementType();
			}
		}
		
		/**
		 * Returns null for types other than 1 and 2; a target that has not been populated yet is
		 * loaded with fixed flags before being returned.
		 */
		private WebObjectInfo getContent() throws WebObjectsException {
			initContentType();

			WebObjectInfo info = null;			
			
			if (contentType == 1){
				info = ((WebReportStatement)_ws.getRequest().getStatement()).getTarget();
			} else if (contentType == 2){
				info = ((WebDocumentStatement)_ws.getRequest().getStatement()).getTarget();
			} 

			// populate the target if it is not populated yet
			if (info != null && !info.isPopulated()){			
				info.setFlags(66);				
				info.populate();
			}
			
			return info;
		}
		/**
		 * The prompts source is created once; prompts are loaded only while it holds none, so
		 * answers already given survive repeated calls, and the outer bean is set as owner.
		 */
		private void initPromptSource() throws WebObjectsException {
			initContentType();

			if (_mpsi == null) {
				_mpsi = (MetadataPromptsSourceImpl)getPromptsBean().addPromptsSource(1);
			}
			if (_ws != null && _mpsi.getWebPrompts() == null) {
				loadPrompts();

				_mpsi.setOwner(ScheduleBeanImpl.this);
			}
		}
		
		private void loadPrompts() throws WebObjectsException {
			initContentType();

			if (contentType == 1) { 
				_mpsi.setWebPrompts(((WebReportStatement)_ws.getRequest().getStatement()).getPrompts());
			} else if (contentType == 2) {
				_mpsi.setWebPrompts(((WebDocumentStatement)_ws.getRequest().getStatement()).getPrompts());
			}
		}
			
		/**
		 * Does nothing while _ws is null, but any statement type other than 1 or 2 throws
		 * IllegalStateException.
		 */
		void reprompt() throws WebObjectsException {
			initContentType();
			if (_ws != null) {
				switch (contentType) {
					case 1:
						((WebReportStatement)_ws.getRequest().getStatement()).reprompt();
						break;
					case 2:
						((WebDocumentStatement)_ws.getRequest().getStatement()).reprompt();
						break;
					default:
						throw new IllegalStateException("Unknown content type: " + contentType); //$NON-NLS-1$
				}
			}
		}
	}

    /**
     * One method both writes and reads, so the token order must stay the same in both directions:
     * a how-much token, overwrite, reuse, edit mode, view mode, the trigger group, then the
     * schedule.
     */
    protected void doFlatState(FlatStateSerializer serializer, int howMuchState,
        FlatStateTokenizer tokenizer) {
        boolean loading = (tokenizer != null);
        
        // Load or save the how much state token.
        if (loading) {
            // The value is read only to stay in step with the 0 written when saving.
            tokenizer.nextInt();
        } else {
            serializer.addInt(0);
        }
        
        if (loading) {
        	_overwrite = tokenizer.nextBoolean();
        } else {
        	serializer.addBoolean(_overwrite);
        }
        
        if (loading) {
        	_reuse = tokenizer.nextBoolean();
        } else {
        	serializer.addBoolean(_reuse);
        }
        if (loading) {
        	_editMode = tokenizer.nextBoolean();
        } else {
        	serializer.addBoolean(_editMode);
        }
        if (loading) {
        	_viewMode = tokenizer.nextInt();
        } else {
        	serializer.addInt(_viewMode);
        }
        
        // collect the serialized trigger information
        if (loading) {
        	// Trigger IDs are kept as a nested token group and added after whatever the list
        	// already holds.
        	FlatStateTokenizer triggers = tokenizer.nextTokenizer(); 
		    while (triggers.hasMoreTokens()) {		
			    _triggers.add(triggers.nextStr());
		    }
        } else {
        	serializer.addValues(_triggers.elements());
        	
        }
        
        // load web schedule
    	if (loading) {
    		_ws = getWebObjectsFactory().getScheduleSource()
			.restoreScheduleFromState(tokenizer.nextStr());
    		
    		// A restored schedule whose prompts cannot be loaded is still kept, and the status is
    		// still set to 6.
    		try {
    			initPromptSource();
    		} catch (WebObjectsException e) {
    			// ignored: the restored schedule is kept even if its prompts cannot be loaded
    		}
    		setXMLStatus(6);
    	} else {
    		serializer.addObject(_ws);
    	}	    	
	}
	
	/**
	 * Checks run in order: howMuchState 0 is unsupported, any value other than 1 or 2 is rejected,
	 * and then a null builder is rejected.
	 */
	protected void saveXMLState(XMLStateSerializer builder, int howMuchState)
			throws UnsupportedOperationException {

		if (howMuchState == 0) {

			UnsupportedOperationException e = 
				new UnsupportedOperationException("Schedule Bean does not support this method for howMuchState = "
						+ howMuchState);
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$

			throw e;
		}
		if (!((howMuchState == 1)
				|| (howMuchState == 2))) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Input parameter for howMuchState should be a value in EnumWebPersistableState."); //$NON-NLS-1$
			Log.logger
					.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$

			throw e;
		}
		if (builder == null) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Input parameter for builder is null."); //$NON-NLS-1$
			Log.logger
					.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$

			throw e;
		}

		// Produces nesting that StateHandler reads by depth: bean at 1, the bean header at 2, then
		// the trigger list, the schedule state and the prompts at 3, and each trigger at 4.
		builder.addChild("bean").addAttribute("bt", SCHEDULE_BEAN_HEADER); //$NON-NLS-1$ //$NON-NLS-2$
		builder.addChild(SCHEDULE_BEAN_HEADER);
		builder.addAttribute("hms", howMuchState); //$NON-NLS-1$
		builder.addRequiredBoolAttribute(SCHEDULE_FIELD_OVERWRITE, _overwrite);
		builder.addRequiredBoolAttribute(SCHEDULE_FIELD_REUSE, _reuse);
		builder.addRequiredBoolAttribute(SCHEDULE_FIELD_EDIT_MODE, _editMode);
		builder.addAttribute(SCHEDULE_FIELD_VIEW_MODE, _viewMode);
		
		if (_triggers != null && _triggers.size() > 0) {
			builder.addChild(SCHEDULE_FIELD_TRIGGERS);	
			for (int i = 0; i < _triggers.size(); i++) {
				builder.addChild(SCHEDULE_FIELD_TRIGGER).addAttribute(SCHEDULE_FIELD_TRIGGER_ID, (String)_triggers.item(i)).closeElements(SCHEDULE_FIELD_TRIGGER, true);

			}	
			builder.closeElements(SCHEDULE_FIELD_TRIGGERS, true);
		}
		if (_ws != null) {
			builder.addChild(SCHEDULE_FIELD_SCHEDULE_STATE);
			builder.addChildStage(_ws, howMuchState);
			builder.closeElements(SCHEDULE_FIELD_SCHEDULE_STATE, true);
		}
		
		// The prompts bean writes its state straight into the raw buffer, inside the header
		// element.
		if(_promptsBean != null) {
			((PromptsBeanImpl)_promptsBean).saveState(builder.getRawBuffer(), howMuchState);
		}
		builder.closeElements("bean", true); //$NON-NLS-1$
		
	}

	public void reprompt() throws WebBeanException {
		try {
			getContentHelper().reprompt();
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}

	void loadPrompts() throws WebObjectsException {
		getContentHelper().loadPrompts();
	}
	
	/**
	 * A new handler is returned on each call, so no parse state carries over between loads.
	 */
	protected AbstractHandler getStateHandler() {
		return new StateHandler();
	}

	/**
	 * Elements are matched by depth as well as by name, following the layout written by
	 * saveXMLState.
	 */
	private class StateHandler extends AbstractHandler {
		private static final String CLASS_NAME = "com.ralrerix.web.beans.ScheduleBeanImpl$StateHandler"; //$NON-NLS-1$

		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt atts) throws SAXException {
			if (depth == 1 && "bean".equals(localName)) { //$NON-NLS-1$
				checkBeanType(atts, SCHEDULE_BEAN_HEADER);
			} else if (depth == 2 && SCHEDULE_BEAN_HEADER.equals(localName)) {
				// The schedule and the triggers are reset before the attributes are read, and a
				// missing view mode falls back to -1.
				checkHowMuchState(atts);
				_ws = null;
				_triggers.clear();
				_overwrite = atts.getBoolValue(SCHEDULE_FIELD_OVERWRITE);
				_reuse = atts.getBoolValue(SCHEDULE_FIELD_REUSE);
				_editMode = atts.getBoolValue(SCHEDULE_FIELD_EDIT_MODE);
				_viewMode = atts.getIntValue(SCHEDULE_FIELD_VIEW_MODE, -1);
			} else if (depth == 3 && SCHEDULE_FIELD_SCHEDULE_STATE.equals(localName))
				_ws = getWebObjectsFactory().getScheduleSource().restoreScheduleFromState(parser, uri, localName, qName, atts);
			else if (depth == 3 && "pb".equals(localName)) //$NON-NLS-1$
				((PromptsBeanImpl)getPromptsBean()).handleEmbedded(parser, localName, atts);
			else if (depth == 3 && SCHEDULE_FIELD_TRIGGERS.equals(localName)) {
				// A new list replaces the one cleared above, so lists returned earlier by
				// getTriggers no longer track the bean.
				_triggers = new SimpleListObj();
			} else if (depth == 4 && SCHEDULE_FIELD_TRIGGER.equals(localName)) {
				if (_triggers != null) {
					String triggerID = atts.getValue(SCHEDULE_FIELD_TRIGGER_ID);

					// Trigger elements with an empty or missing ID are skipped.
					if (StringUtils.isNotEmpty(triggerID)) {
						_triggers.add(triggerID);
					}
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			// Prompts can be bound only once the schedule element has been fully read and _ws is
			// set; a failure is logged, not thrown, and the status still becomes 6.
			if (SCHEDULE_FIELD_SCHEDULE_STATE.equals(localName) && depth == 3) {
				try {
					initPromptSource();
				} catch (WebObjectsException e) {
					Log.logger
							.logp(Level.WARNING, CLASS_NAME, "doEndElement", e.getMessage(), e); //$NON-NLS-1$
				}
				setXMLStatus(6);
			}
		}
	}
	
	protected WebEventHandler newDefaultEventHandler() {
		return new ScheduleEventHandlerImpl();
	}

}
