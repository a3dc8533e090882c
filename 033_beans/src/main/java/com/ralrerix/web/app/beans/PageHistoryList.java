package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a list of previously accessed pages.
 */
public class PageHistoryList extends AbstractPersistable {

	/**
	 * The position in the page list of the current page viewed (which will be
	 * -1 when there are no pages added to the list.
	 * 
	 * in other words, it's the cursor
	 */
	private int _currentPagePosition = -1;

	private AppContext _appContext;
	private List<PageHistoryItem> _pageList = null;
	private boolean _initialized = false;
	private int _capacity = 10; // default, may be overridden by the preferences
	private boolean _outOfBounds = false;

	private static final String CLASSNAME = "com.ralrerix.web.app.beans.PageHistoryList";
	
	
	/**
	 * Creates a page history list without an application context.
	 */
	public PageHistoryList() {
		// Without an application context, the history is never restored from or saved to the
		// browser settings.
		_pageList = new ArrayList<PageHistoryItem>(_capacity);
	}
	
	/**
	 * use the preferences to override the default capacity of  page history list
	 */
	public PageHistoryList(AppContext appContext){

		_appContext= appContext;
		// appContext must not be null here.
		Preferences preferences = appContext.getPreferences();

		if (preferences != null){
			// Falls back to the default of 10 when "pageHistoryCapacity" is not set.
			_capacity = preferences.getIntValue("pageHistoryCapacity", _capacity);
		}
		_pageList = new ArrayList<PageHistoryItem>(_capacity);
	}

	/**
	 * Adds a page to the list. Note that there is a capacity set for the size
	 * of the entire list.
	 * 
	 *  If the key of the page is the same as the key of the current page,
	 *  the current entry is replaced instead of adding a new one.
	 */
	public void addPage(PageHistoryItem pageItem) {
		addPage(pageItem, false);
	}
	
	public void addPage(PageHistoryItem pageItem, boolean replaceCurrentPage) {
		// don't add null page!
		if (pageItem == null) {
			return;
		}

		// must call this at the start, else it might remove the state stored in
		// the browser settings!
		initialize();

		// Any add ends the out-of-bounds view, so the new or replaced page becomes the current
		// page.
		_outOfBounds = false;

		try {
			if (isAddingTheSamePage(pageItem)) {
				return;
			}

			// Replaces the current entry when its key matches, or when a replace is requested and
			// forward pages exist. A replace requested at the last page, or on an empty list,
			// appends instead.
			if (isAddingPageWithSameKey(pageItem) || (replaceCurrentPage && !isPointingToLastPage())) {
				_pageList.remove(_currentPagePosition);
				_pageList.add(_currentPagePosition, pageItem);
			} else {
				if (isPointingToLastPage() == false) {
					// Remove any forward pages.
					clearForwardPages();
				}
				doAddPage(pageItem);
			}
		} finally {
			// Runs even on the early return for a duplicate page, so the cleared out-of-bounds
			// flag is always saved.
			saveStateToBrowserSettings();
		}
	}

	/**
	 * Returns true if there exists a forward page that is accessible.
	 */
	public boolean isNextAvailable() {
		initialize();
		return isPointingToLastPage() == false;
	}

	/**
	 * Returns true if there exists a previous page that is accessible.
	 */
	public boolean isPreviousAvailable() {
		initialize();
		// When out of bounds, the page at position 0 is itself a previous page.
		return _currentPagePosition > 0 || (_outOfBounds == true && _currentPagePosition == 0);
	}

	/**
	 * Sets whether the current view is beyond the current page of the history.
	 */
	public void setOutOfBounds(boolean outOfBounds) {
		initialize();
		_outOfBounds = outOfBounds;
		saveStateToBrowserSettings();
	}

	/**
	 * Returns a page relative to the current page.
	 * Specifying -1 would return the page before the current page.
	 * Specifying 1 would return the forward page. Of course this only works if there is a current page or if
	 * there is a previous page in the stack respectively.
	 *
	 * @param offset
	 * @return the page, or null if the offset is outside the list
	 */
	public PageHistoryItem getPage(int offset) {
		return getPage(offset, true);
	}

	/**
	 * Returns a page relative to the current page without changing the current page.
	 *
	 * @param offset
	 * @return the page, or null if the offset is outside the list
	 */
	public PageHistoryItem peekPage(int offset) {
		return getPage(offset, false);
	}

	/**
	 *
	 * @param offset Relative location to the current Page.
	 * @param shouldChangePosition whether the found page becomes the current page
	 * @return the page, or null if the offset is outside the list
	 */
	private PageHistoryItem getPage(int offset, boolean shouldChangePosition) {
		initialize();

		// When out of bounds, the view is past the current page, so a back step lands on the
		// current page. For example, at position 2, getPage(-1) returns index 2.
		if (_outOfBounds == true) {
			if (offset < 0) {
				offset += 1;
			}
		}

		int index = _currentPagePosition + offset;

		// An out-of-range offset leaves the position unchanged and saves nothing.
		if (index < 0 || index >= _pageList.size()) {
			return null;
		}

		if (shouldChangePosition) {
			_currentPagePosition = index;
			saveStateToBrowserSettings();
		}

		return _pageList.get(index);
	}

	/**
	 * Returns the titles of the previous pages, most recent first, or null if there are none.
	 */
	public List<String> getBackHistoryPages() {
		List<String> pageList = null;

		if ((_currentPagePosition > 0) || (_outOfBounds == true && _currentPagePosition == 0)) {
			pageList = new ArrayList<String>();
			int start = _currentPagePosition - 1;
			if (_outOfBounds == true) {
				// When out of bounds, the current page is listed first among the previous pages.
				start++;
			}
			for (int i=start; i>=0; i--) {
				PageHistoryItem pageItem = _pageList.get(i);
				pageList.add (pageItem.getTitle());
			}
		}

		return pageList;
	}

	/**
	 * Returns the titles of the forward pages, or null if there are none.
	 */
	public List<String> getForwardHistoryPages() {
		List<String> pageList = null;

		if (isNextAvailable()) {
			pageList = new ArrayList<String>();
			for (int i=_currentPagePosition+1; i<_pageList.size(); i++) {
				PageHistoryItem pageItem = _pageList.get(i);
				pageList.add (pageItem.getTitle());
			}
		}

		return pageList;
	}

	/**
	 * Sets the maximum number of pages kept in the history.
	 * @param capacity
	 */
	public void setCapacity (int capacity){
		_capacity = capacity;
	}

	/**
	 * Appends a page and makes it the current page.
	 */
	private void doAddPage(PageHistoryItem pageItem) {
		// Limit the size of the array by removing the top of the list/ordered stack once the capacity is met.
		if (_pageList.size() == _capacity) {
			// Drops the oldest page. With a capacity of 10 and 10 pages, the new page ends up at
			// index 9.
			_pageList.remove(0);
		}

		// And append the page to the end of the list.
		_pageList.add(pageItem);
		_currentPagePosition = _pageList.size()-1;
	}

	/**
	 * Returns true if the page equals the current page
	 * @param pageItem
	 */
	private boolean isAddingTheSamePage(PageHistoryItem pageItem) {
		return pageItem.equals(getCurrentPage());
	}

	/**
	 * Returns true if the current page has a non-empty key equal to the key of the given page.
	 *
	 * @param pageItem
	 */
	private boolean isAddingPageWithSameKey(PageHistoryItem pageItem) {
		boolean sameKey = false;

		PageHistoryItem currentPage = getCurrentPage();
		if (currentPage != null && pageItem != null) {
			if (StringUtils.isNotEmpty(currentPage.getKey()) && currentPage.getKey().equals(pageItem.getKey())) {
				sameKey = true;
			}
		}

		return sameKey;
	}

	/**
	 * null if there is no current page
	 */
	private PageHistoryItem getCurrentPage() {
		if (_currentPagePosition < 0) {
			return null;
		} else {
			return _pageList.get(_currentPagePosition);
		}
	}

	private boolean isPointingToLastPage() {
		// Also true for an empty list, where the position is -1 and the size minus 1 is also -1.
		return ((_pageList.size() - 1) == _currentPagePosition);
	}

	/**
	 * Clears pages from current position to the list size
	 *
	 */
	public void clearForwardPages() {
		//remove from currentPosition + 1 to the end of the list
		for (int i=_currentPagePosition +1; i<_pageList.size();) {
			// i is not incremented because each remove shifts the following pages down into index
			// i.
			_pageList.remove(i);
		}
	}

	/**
	 * Initializes the page history when it is first accessed.
	 */
	private void initialize() {
		if (!_initialized) {
			// Restoring replaces the list and position, so this must happen before the first read
			// or change.
			restoreStateFromBrowserSettings();
			_initialized = true;
		}
	}

	/**
	 * Restores this page history list from the browser settings
	 */
	private void restoreStateFromBrowserSettings() {
		if (_appContext != null) {
			try {
				// Uses the same session key as saveStateToBrowserSettings. On failure, the error
				// is logged and the list keeps its current contents.
				restoreState(_appContext.getBrowserSettings().getSessionValue("ph"));
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "restoreStateFromBrowserSettings", "Error while restoring the page history from the session", e);
			}
		}
	}

	/**
	 * Saves this page history list to the browser settings
	 */
	private void saveStateToBrowserSettings() {
		if (_appContext != null) {
			try {
				_appContext.getBrowserSettings().setSessionValue("ph", saveState(0));
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "saveStateToBrowserSettings", "Error while saving the page history to the session", e);
			}
		}
	}

	/**
	 * Writes the state to the serializer when one is given, otherwise reads it
	 * from the tokenizer.
	 */
	protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer) {
		if (serializer != null) {
			// The write order is boolean, int, then the page list; the read branch follows the
			// same order.
			serializer.addBoolean(_outOfBounds);
			serializer.addInt(_currentPagePosition);
			serializer.addObjects(_pageList);
		} else {
			_outOfBounds = tokenizer.nextBoolean();
			_currentPagePosition = tokenizer.nextInt();

			FlatStateTokenizer childStateTokenizer = tokenizer.nextTokenizer();

			// A missing child tokenizer leaves the current list as it is, while the flag and
			// position have already been overwritten.
			if (childStateTokenizer != null) {
				_pageList.clear();

				while (childStateTokenizer.hasMoreTokens()) {
					PageHistoryItem pageItem = new PageHistoryItem();

					// Each page was written as its own nested saved state and is rebuilt through
					// PageHistoryItem.restoreState.
					pageItem.restoreState(childStateTokenizer.nextStr());
					_pageList.add(pageItem);
				}
			}
		}
	}
}
