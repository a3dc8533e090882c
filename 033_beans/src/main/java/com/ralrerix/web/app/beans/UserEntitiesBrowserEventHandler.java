/*
 * Turns incoming requests into calls on the browser bean. processRequest binds the keys, the event
 * and the bean, then dispatches on the event ID to handlers for setting a group, searching,
 * clearing the search and changing the block; other IDs go to the superclass. Handlers read
 * arguments through the event's argument names and the request keys. Every handler except the
 * clear-search one ends by applying paging values from the request, falling back to the bean's
 * current values. Returning true stops further processing.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebSessionInfo;

/**
 * Event handler for the UserEntitiesBrowser Bean.
 */
class UserEntitiesBrowserEventHandler extends AbstractAppComponentEventHandler implements
		EnumUserEntitiesSelectorEvents
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.UserEntitiesBrowserEventHandler"; //$NON-NLS-1$

	private UserEntitiesBrowserBeanImpl _browserBean = null;

	protected WebEvent _event = null;
	protected RequestKeys _keys = null;

	public UserEntitiesBrowserEventHandler()
	{
		super();

		setHandlerType(103);
	}

	public Class getSupportedWebComponentType()
	{
		return UserEntitiesBrowserBean.class;
	}

	public boolean processRequest(RequestKeys keys) throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processRequest", new Object[] { keys }); //$NON-NLS-1$
		}

		initUsingKeys(keys);
		// Without an event for these keys the request is reported as not handled.
		if (_event == null) {
			return false;
		}

		boolean stop = false;
		try {
			switch (_event.getID()) {
				case 91001: {
					stop = handleSetCurrentGroup();
					break;
				}
				case 91002: {
					stop = handleSearchEntities();
					break;
				}
				case 91003: {
					stop = handleClearSearch();
					break;
				}
				case 91004: {
					stop = handleSetAvailableListCurrentBlock();
					break;
				}
				default: {
					stop = super.handleRequest(keys);
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(stop)); //$NON-NLS-1$
			}
		}
		return stop;
	}

	protected void initUsingKeys(RequestKeys keys) throws WebException
	{
		_keys = keys;
		_event = getWebEvent(_keys);

		AppComponent cmp = getAppComponent();
		if (cmp instanceof UserEntitiesBrowserBean) {
			_browserBean = (UserEntitiesBrowserBeanImpl) cmp;
		}
		// Fails with a logged WebException when no browser bean has been bound.
		verifyNotNull(_browserBean, "Null GroupPathBean attached to the event handler instance."); //$NON-NLS-1$
	}

	protected boolean handleClearSearch() throws WebException
	{
		_browserBean.clearSearch();
		return true;
	}

	protected boolean handleSearchEntities() throws WebException
	{
		// Getting the search object switches the bean into the search state and resets its paging
		// before the pattern is built.
		WebSearch searchObject = _browserBean.getSearchObject();

		String curName = getArgumentValue(91303);
		// The wildcard check runs before any quotes are stripped, so a quoted name containing * or
		// ? still gets the wildcard flag.
		boolean wildcardSearch = (curName.indexOf("*") >= 0 || curName.indexOf("?") >= 0); //$NON-NLS-1$ //$NON-NLS-2$
		boolean defaultSearch = true;

		// When quoted string pattern is used search should not be treated as a
		// default search; the quotes are stripped and the characters in the
		// quoted pattern are passed to the server as such.
		if (curName.length() > 1 && (curName.startsWith("\"") && curName.endsWith("\"") //$NON-NLS-1$ //$NON-NLS-2$
			|| curName.startsWith("'") && curName.endsWith("'"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// For example, "abc" in quotes becomes abc with no wildcard flag, while an unquoted
			// abc becomes *abc* below.
			curName = curName.substring(1, curName.length() - 1);
			defaultSearch = false;
		}

		if (defaultSearch && !wildcardSearch)
		// not an explicit wildcard search
		{
			curName = "*" + curName + "*"; //$NON-NLS-1$ //$NON-NLS-2$
			wildcardSearch = true;
		}

		if (StringUtils.isNotEmpty(curName)) {
			searchObject.setNamePattern(curName);
			if (wildcardSearch) {
				// OR-ing keeps any flags already set on the search object.
				searchObject.setSearchFlags(searchObject.getSearchFlags()
					| 1);
			}
		}

		// optional object the found entities must use
		String basePath = getArgumentValue(91301);
		if (StringUtils.isNotEmpty(basePath)) {
			try {
				// The base path is resolved to an object through the session's object source and
				// added to the search's uses list; lookup failures are rethrown as WebException.
				searchObject.uses().add(
					getSessionInfo().getFactory().getObjectSource().getObject(basePath,
						34,
						8705));
			} catch (WebObjectsException exc) {
				throw new WebException(exc);
			}
		}

		// type of user entities to search for
		String sourceType = getArgumentValue(91304);

		// A missing or unrecognised source type adds both entity types.
		if ("1".equals(sourceType)) {
			searchObject.types().add(8705);
		} else if ("2".equals(sourceType)) {
			searchObject.types().add(8704);
		} else { // both types
			searchObject.types().add(8705);
			searchObject.types().add(8704);
		}
		setIncrementalFetchParams();

		return true; // return true to stop further processing
	}

	protected String getArgumentValue(int argId)
	{
		String id = _event.getArgumentName(argId);
		return _keys.getValue(id);
	}

	protected void setIncrementalFetchParams() throws WebException
	{
		try {
			// Uses the bean's 1-based position minus one as the 0-based default. The position is
			// applied before the size, so setBlockPosition computes the block begin from the size
			// that was still in place.
			_browserBean.setBlockPosition(getBlockIndex(_browserBean.getBlockPosition() - 1));
			/* block count */
			_browserBean.setBlockSize(getBlockCount(_browserBean.getBlockSize()));
		} catch (MSTRCheckedException e) {
			throw new WebException(e);
		}
	}

	protected WebSessionInfo getSessionInfo()
	{
		return _browserBean.getSessionInfo();
	}

	protected boolean handleSetAvailableListCurrentBlock() throws WebException
	{
		setIncrementalFetchParams();
		return true; // return true to stop further processing
	}

	private int getBlockIndex(int defaultIndex)
	{
		int index = 0;
		try {
			// Any parse failure, including a missing argument, falls back to the given default.
			index = Integer.parseInt(getArgumentValue(91306));
		} catch (Exception ignored) {
			index = defaultIndex;
		}
		return index;
	}

	private int getBlockCount(int defaultSize)
	{
		int count = 0;
		try {
			count = Integer.parseInt(getArgumentValue(91305));
		} catch (Exception ignored) {
			count = defaultSize;
		}
		return count;
	}

	protected boolean handleSetCurrentGroup() throws WebException
	{
		String groupID = getArgumentValue(91301);
		// An empty id becomes null, so the bean clears the group and returns to the default state.
		if (StringUtils.isEmpty(groupID)) {
			groupID = null;
		}
		_browserBean.setCurrentGroupID(groupID);
		setIncrementalFetchParams();
		return true;
	}

	protected void verifyNotNull(Object obj, String msg) throws WebException
	{
		if (obj == null) {
			WebException ex = new WebException(msg);
			// The exception is logged as severe before it is thrown.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "verifyNotNull", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
			throw ex;
		}
	}
}
