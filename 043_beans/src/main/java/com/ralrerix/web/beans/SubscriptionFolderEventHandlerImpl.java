package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.SimpleList;

/**
 * Dispatches the events of a SubscriptionFolderBean (handler type 128): 128001 deletes the
 * subscriptions whose IDs are the values of argument 128001, 128002 sorts the list by the field
 * of argument 128003 in the direction of argument 128004 ("1" ascending), for the delivery mode of
 * argument 128009 when given, and 128003 deletes the schedules whose saved states are the values
 * of argument 128007.
 */
class SubscriptionFolderEventHandlerImpl extends SysEventHandler {
	private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionFolderEventHandlerImpl";

	private SubscriptionFolderBean _sfb = null;

	private WebEvent event;

	SubscriptionFolderEventHandlerImpl() {
		this.setHandlerType(128);
	}

	/**
	 * Returns false only when the keys carry no event for this handler.
	 *
	 * @throws WebException if no bean is bound, or for an unknown event
	 */
	public boolean processRequest(RequestKeys keys) throws WebException {
		boolean ret = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "processRequest", new Object[] { keys });
		try {
			_sfb = (SubscriptionFolderBean) this.getWebComponent();
			if (_sfb == null) {
				WebException we = new WebException("There is no SubscriptionFolderBean associated with this event handler");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we);
				throw we;
			}
			event = getWebEvent(keys);
			if (event == null) {
				return false;
			}
			try {
				switch (event.getID()) {
				case 128001:
					ret = handleDelete(128001);
					break;
				case 128002:
					ret = handleSort();
					break;
				case 128003:
					ret = handleDelete(128007);
					break;
				default:
					WebException we = new WebException("Not yet implemented handling the event of id ." + event.getID());
					Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", we);
					throw we;
				}
			} catch (WebBeanException e) {
				throw new WebException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "processRequest", String.valueOf(ret));
		}
		return ret;
	}

	/**
	 * Deletes the components named by every value of the argument: subscription IDs or schedule
	 * states, as the bean lists them.
	 */
	private boolean handleDelete(int argument) throws WebBeanException, WebException {
		int count = event.getArgumentValueCount(argument);
		validateRequiredArgument(event.getArgumentName(argument), count > 0 ? event.getArgumentValue(argument, 0) : null);
		SimpleList filter = _sfb.getFilter();
		filter.clear();
		for (int i = 0; i < count; i++) {
			String value = event.getArgumentValue(argument, i);
			if (StringUtils.isNotEmpty(value)) {
				filter.add(value);
			}
		}
		_sfb.delete();
		return true;
	}

	/**
	 * @throws WebException if the sort field or the delivery mode is not a number
	 */
	private boolean handleSort() throws WebException {
		String fieldStr = event.getArgumentValue(128003);
		validateRequiredArgument(event.getArgumentName(128003), fieldStr);
		boolean ascending = !"0".equals(event.getArgumentValue(128004));
		String modeStr = event.getArgumentValue(128009);
		try {
			int field = Integer.parseInt(fieldStr);
			int mode = StringUtils.isEmpty(modeStr) ? -1 : Integer.parseInt(modeStr);
			if (mode != -1) {
				_sfb.setSortForDeliveryMode(mode, field, ascending);
			} else {
				_sfb.setSortField(field);
				_sfb.setSortAscending(ascending);
			}
		} catch (NumberFormatException e) {
			WebException we = new WebException("Invalid sort field or delivery mode: " + fieldStr + ", " + modeStr, e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "handleSort", "EXCEPTION", we);
			throw we;
		}
		_sfb.setStale(true);
		return true;
	}

	public Class getSupportedWebComponentType() {
		return SubscriptionFolderBean.class;
	}
}
