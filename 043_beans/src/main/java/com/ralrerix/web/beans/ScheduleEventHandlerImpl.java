package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.SimpleList;

/**
 * Dispatches the events of a ScheduleBean (handler type 512): 512003 sets the content to
 * schedule, or in edit mode the existing schedule of that content on a trigger; 512001 saves the
 * schedule on the chosen triggers with the options of the request; 512002 deletes it and 512004
 * cancels the editing.
 */
@Deprecated
class ScheduleEventHandlerImpl extends SysEventHandler implements EnumScheduleBeanEvents {
	private static final String CLASSNAME = "com.ralrerix.web.beans.ScheduleEventHandlerImpl"; //$NON-NLS-1$

	private ScheduleBean _sb = null;

	private WebEvent event;

	ScheduleEventHandlerImpl() {
		this.setHandlerType(512);
	}

	/**
	 * Returns false only when the keys carry no event for this handler.
	 *
	 * @throws WebException if no bean is bound, an argument is invalid or the event is unknown
	 */
	public boolean processRequest(RequestKeys keys) throws WebException {
		boolean ret = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "processRequest", new Object[] { keys }); //$NON-NLS-1$
		try {
			_sb = (ScheduleBean) this.getWebComponent();
			if (_sb == null) {
				WebException we = new WebException("There is no ScheduleBean associated with this event handler"); //$NON-NLS-1$
				Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we); //$NON-NLS-1$ //$NON-NLS-2$
				throw we;
			}
			event = getWebEvent(keys);
			if (event == null) {
				return false;
			}
			try {
				switch (event.getID()) {
				case SCHEDULE_EVENT_SET_STATE:
					ret = handleSetState();
					break;
				case SCHEDULE_EVENT_SAVE:
					ret = handleSave();
					break;
				case SCHEDULE_EVENT_DELETE:
					_sb.delete();
					ret = true;
					break;
				case SCHEDULE_EVENT_CANCEL:
					_sb.cancel();
					ret = true;
					break;
				default:
					WebException we = new WebException("Not yet implemented handling the event of id ." + event.getID()); //$NON-NLS-1$
					Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we); //$NON-NLS-1$ //$NON-NLS-2$
					throw we;
				}
			} catch (WebBeanException e) {
				throw new WebException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "processRequest", String.valueOf(ret)); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * The content is required; in edit mode ("1") the trigger is too.
	 */
	private boolean handleSetState() throws WebException, WebBeanException {
		String contentID = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_CONTENT_OBJECT_ID);
		validateRequiredArgument(event.getArgumentName(SCHEDULE_EVENT_ARGUMENT_CONTENT_OBJECT_ID), contentID);
		String typeStr = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_CONTENT_OBJECT_TYPE);
		validateRequiredArgument(event.getArgumentName(SCHEDULE_EVENT_ARGUMENT_CONTENT_OBJECT_TYPE), typeStr);
		int contentType = parseInt(typeStr, SCHEDULE_EVENT_ARGUMENT_CONTENT_OBJECT_TYPE);
		String triggerID = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_TRIGGER_ID);
		if ("1".equals(event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_EDIT_MODE))) { //$NON-NLS-1$
			validateRequiredArgument(event.getArgumentName(SCHEDULE_EVENT_ARGUMENT_TRIGGER_ID), triggerID);
			_sb.setSchedule(triggerID, contentID, contentType);
		} else {
			_sb.setContent(contentID, contentType);
		}
		String viewMode = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_VIEW_MODE);
		if (StringUtils.isNotEmpty(viewMode)) {
			_sb.setViewMode(parseInt(viewMode, SCHEDULE_EVENT_ARGUMENT_VIEW_MODE));
		}
		return true;
	}

	/**
	 * Every value of the trigger argument is a trigger to schedule on; with none the triggers
	 * chosen before are kept.
	 */
	private boolean handleSave() throws WebException, WebBeanException {
		int triggerCount = event.getArgumentValueCount(SCHEDULE_EVENT_ARGUMENT_TRIGGER_ID);
		if (triggerCount > 0) {
			SimpleList triggers = _sb.getTriggers();
			triggers.clear();
			for (int i = 0; i < triggerCount; i++) {
				String triggerID = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_TRIGGER_ID, i);
				if (StringUtils.isNotEmpty(triggerID)) {
					triggers.add(triggerID);
				}
			}
		}
		String overwrite = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_OVERWRITE_EXISTING);
		if (StringUtils.isNotEmpty(overwrite)) {
			_sb.setOverwrite("1".equals(overwrite)); //$NON-NLS-1$
		}
		String reuse = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_REUSE_MESSAGE);
		if (StringUtils.isNotEmpty(reuse)) {
			_sb.setReuseMessage("1".equals(reuse)); //$NON-NLS-1$
		}
		String flags = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_EXECUTION_FLAGS);
		if (StringUtils.isNotEmpty(flags)) {
			_sb.setExecutionFlags(parseInt(flags, SCHEDULE_EVENT_ARGUMENT_EXECUTION_FLAGS));
		}
		String viewMode = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_VIEW_MODE);
		if (StringUtils.isNotEmpty(viewMode)) {
			_sb.setViewMode(parseInt(viewMode, SCHEDULE_EVENT_ARGUMENT_VIEW_MODE));
		}
		String mobile = event.getArgumentValue(SCHEDULE_EVENT_ARGUMENT_MOBILE);
		if (StringUtils.isNotEmpty(mobile)) {
			_sb.setMobileEnabled("1".equals(mobile)); //$NON-NLS-1$
		}
		_sb.save();
		return true;
	}

	private int parseInt(String value, int argument) throws WebException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			WebException we = new WebException("Invalid value of argument " + event.getArgumentName(argument) + ": " + value, e); //$NON-NLS-1$ //$NON-NLS-2$
			Log.logger.logp(Level.SEVERE, CLASSNAME, "parseInt", "EXCEPTION", we); //$NON-NLS-1$ //$NON-NLS-2$
			throw we;
		}
	}

	public Class getSupportedWebComponentType() {
		return ScheduleBean.class;
	}
}
