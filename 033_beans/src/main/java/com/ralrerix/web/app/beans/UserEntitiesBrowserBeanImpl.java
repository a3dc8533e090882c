/*
 * Keeps a browser of user entities whose item list comes from one of three inner sources (default,
 * search or group), picked by a small state machine over _sourceState. Setters such as
 * setCurrentGroupID, getSearchObject and clearSearch go through transitSourceState, which updates
 * the state, points _source at the matching lazily created source and resets paging. doCollectData
 * picks the source again and asks it to fill its item bean, recording progress in _xmlStatus. The
 * paging fields are shared with the inner sources, which read them when fetching. State is saved
 * as XML or flat tokens, with the source state written before the source's own data so that
 * restore can select the right source first.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.beans.UserGroupBean;
import com.ralrerix.web.beans.UserSearchBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebSessionInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Browser bean for user entities. Its items come from a default, a search or a
 * group source, depending on the current source state.
 */
class UserEntitiesBrowserBeanImpl extends AbstractPersistableAppComponent implements UserEntitiesBrowserBean
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.UserEntitiesBrowserBeanImpl"; //$NON-NLS-1$

	/**
	 * Values of _sourceState; setSourceByState treats any value other than 2 or 3 as the default
	 * state.
	 */
	private static final int SOURCE_STATE_DEFAULT = 1;
	protected static final int SOURCE_STATE_SEARCH = 2;
	protected static final int SOURCE_STATE_GROUP = 3;

	/**
	 * Actions and arguments passed together to transitSourceState; each pair is one request such
	 * as "set group" or "clear search".
	 */
	private static final int SOURCE_ACTION_SEARCH = 1;
	private static final int SOURCE_ACTION_GROUP = 2;

	private static final int ARGUMENT_CLEAR = 1;
	private static final int ARGUMENT_SET = 2;

	/**
	 * Created on first use by the matching getter and then reused, so each source keeps its own
	 * collected data across state switches.
	 */
	private GroupSource _groupSource;
	private SearchSource _searchSource;
	private DefaultSource _defaultSource;

	/**
	 * Stays null until getSearchObjectInternal first runs.
	 */
	protected UserSearchBean _searchBean;
	protected String _groupId;
	/**
	 * Persisted and restored in both the XML and the flat state.
	 */
	protected int _selectType;

	protected Source _source;

	protected int _sourceState;
	/**
	 * Set by doCollectData: 2 while collecting, 3 after success, 4 after a WebBeanException.
	 */
	protected int _xmlStatus;
	/**
	 * Set on every transition request, even one that leaves the state unchanged.
	 */
	private boolean _hasChanged;

	// Block information
	// _blockPosition counts starting from 0
	private int _blockPosition;
	/**
	 * -1 means a single block holding all data; each state transition puts it back to -1.
	 */
	private int _blockSize;
	/**
	 * 1-based first row of the current block; for example, position 2 with size 10 gives 21.
	 */
	private int _blockBegin;

	/**
	 * Element and attribute names shared by saveXMLState and StateHandler, so the two must stay in
	 * step.
	 */
	private static final String SELECTOR_BEAN = "sb"; //$NON-NLS-1$
	private static final String SELECTION_TYPE = "st"; //$NON-NLS-1$
	private static final String SOURCE_STATE = "ss"; //$NON-NLS-1$
	private static final String SOURCE = "s"; //$NON-NLS-1$

	private static final String BLOCK_BEGIN = "bb"; //$NON-NLS-1$
	private static final String BLOCK_POSITION = "bp"; //$NON-NLS-1$
	private static final String BLOCK_COUNT = "bc"; //$NON-NLS-1$

	/**
	 * Key of a component under the root; when set, DefaultSource copies that bean's state instead
	 * of fetching on its own.
	 */
	private String topLevelUserEntityBeanKey;

	/**
	 * Standard constructor.
	 */
	public UserEntitiesBrowserBeanImpl()
	{
		super();

		_blockPosition = 0;
		_blockSize = -1; // all data is returned in a single block

		// Starting in the default state means the first source chosen is DefaultSource.
		_sourceState = SOURCE_STATE_DEFAULT;
		// the search bean is created on demand
	}

	public UserEntitiesBrowserBeanImpl(boolean init)
	{
		// This constructor leaves the fields at their Java defaults: _sourceState is 0, which
		// setSourceByState treats as default, and _blockSize is 0 rather than -1.
		super(init);
	}

	public UserEntitiesBean getAvailableItems()
	{
		// make sure a source is set before reading its items
		if (_source == null) {
			setSourceByState();
		}

		// Returns whatever the source last collected, which is null until that source's
		// doCollectData has run.
		return _source.getAvailableItems();
	}

	/**
	 * Returns ID of current group.
	 * 
	 * @return Object ID.
	 */
	public String getCurrentGroupID()
	{
		return _groupId;
	}

	/**
	 * Sets current group by its object ID.
	 * 
	 * @param id Object ID.
	 */
	public void setCurrentGroupID(String id)
	{
		_groupId = id;
		// A null id asks to clear the group and any other id asks to set it; clearing while in the
		// search state leaves the state unchanged.
		transitSourceState(SOURCE_ACTION_GROUP,
			_groupId == null ? ARGUMENT_CLEAR : ARGUMENT_SET);
	}

	/**
	 * Clears current group definition.
	 */
	public void clearCurrentGroup()
	{
		setCurrentGroupID(null);
	}

	/**
	 * Returns <code>true</code> if some search conditions defined for the bean.
	 */
	public boolean isSearchDefined()
	{
		return _sourceState == SOURCE_STATE_SEARCH;
	}

	public WebSearch getSearchObject()
	{
		// Merely reading the search object switches the bean into the search state from any state
		// and resets paging.
		transitSourceState(SOURCE_ACTION_SEARCH, ARGUMENT_SET);
		return getSearchObjectInternal();
	}

	protected WebSearch getSearchObjectInternal()
	{
		if (_searchBean == null) {
			// The bean name comes from the overridable getUserSearchBeanString, and the bean gets
			// the active session before first use.
			_searchBean = (UserSearchBean) BeanFactory.getInstance().newBean(getUserSearchBeanString());
			_searchBean.setSessionInfo(getSessionInfo());
		}
		return _searchBean.getSearchObject().getSearchObject();
	}

	protected WebSessionInfo getSessionInfo()
	{
		return getAppContext().getAppSessionManager().getActiveSession();
	}

	/**
	 * Resets search conditions for the bean.
	 */
	public void clearSearch()
	{
		// The state changes first; the purge runs inside a catch-all because _searchBean is still
		// null if no search object was ever requested.
		transitSourceState(SOURCE_ACTION_SEARCH, ARGUMENT_CLEAR);
		try {
			_searchBean.getSearchObject().getSearchObject().purge();
		} catch (Exception ignored) {}
	}

	/**
	 * @return the xmlStatus
	 */
	public int getXMLStatus()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getXMLStatus", "Property value"); //$NON-NLS-1$//$NON-NLS-2$
		}
		return _xmlStatus;
	}

	private void transitSourceState(int action, int argument)
	{
		// Order matters: the new state decides which source setSourceByState picks, and paging is
		// reset so the next fetch starts at block 0 as a single block.
		setSourceState(action, argument);
		setSourceByState();
		resetIncrementalFetch();
	}

	private void resetIncrementalFetch()
	{
		_blockPosition = 0;
		_blockSize = -1;
	}

	protected void setSourceByState()
	{
		switch (_sourceState) {
			case (SOURCE_STATE_SEARCH): {
				_source = getSearchSource();
				break;
			}
			case (SOURCE_STATE_GROUP): {
				_source = getGroupSource();
				break;
			}
			default: {
				_source = getDefaultSource();
				break;
			}
		}
	}

	private Source getGroupSource()
	{
		if (_groupSource == null) {
			_groupSource = new GroupSource();
		}
		return _groupSource;
	}

	private Source getSearchSource()
	{
		if (_searchSource == null) {
			_searchSource = new SearchSource();
		}
		return _searchSource;
	}

	private Source getDefaultSource()
	{
		if (_defaultSource == null) {
			_defaultSource = new DefaultSource();
		}
		return _defaultSource;
	}

	/**
	 * Transitions: default goes to search or group on the matching set; group goes to search on a
	 * search set and to default on a group clear; search goes to group on a group set and to
	 * default on a search clear. Every other pair leaves the state as it is, for example clearing
	 * the group while searching.
	 */
	private void setSourceState(int action, int argument)
	{
		switch (_sourceState) {
			case SOURCE_STATE_DEFAULT: {
				if (action == SOURCE_ACTION_SEARCH && argument == ARGUMENT_SET) {
					_sourceState = SOURCE_STATE_SEARCH;
				} else if (action == SOURCE_ACTION_GROUP && argument == ARGUMENT_SET) {
					_sourceState = SOURCE_STATE_GROUP;
				} else { // no action
				}
				break;
			}
			case SOURCE_STATE_GROUP: {
				if (action == SOURCE_ACTION_SEARCH && argument == ARGUMENT_SET) {
					_sourceState = SOURCE_STATE_SEARCH;
				} else if (action == SOURCE_ACTION_GROUP && argument == ARGUMENT_CLEAR) {
					_sourceState = SOURCE_STATE_DEFAULT;
				} else { // no action
				}
				break;
			}
			default: {
				if (action == SOURCE_ACTION_GROUP && argument == ARGUMENT_SET) {
					_sourceState = SOURCE_STATE_GROUP;
				} else if (action == SOURCE_ACTION_SEARCH && argument == ARGUMENT_CLEAR) {
					_sourceState = SOURCE_STATE_DEFAULT;
				} else { // no action
				}
				break;
			}
		}
		_hasChanged = true;
	}

	protected WebEventHandler newDefaultEventHandler()
	{
		return new UserEntitiesBrowserEventHandler();
	}

	public boolean hasChanged()
	{
		return _hasChanged;
	}

	public void doCollectData()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "doCollectData"); //$NON-NLS-1$
		}

		// The status is marked before the superclass collects, so a failure in the source leaves 4
		// instead of 3.
		_xmlStatus = 2;
		super.doCollectData();

		try {
			// The source is chosen again because _sourceState may have been set directly, for
			// example by StateHandler or doFlatState, without updating _source.
			setSourceByState();
			_source.doCollectData();
			_xmlStatus = 3;
		} catch (WebBeanException exc) {
			_xmlStatus = 4;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doCollectData"); //$NON-NLS-1$
		}
	}

	protected String getUserEntityBeanString()
	{
		return "UserEntitiesBean"; //$NON-NLS-1$
	}

	protected String getUserSearchBeanString()
	{
		return "UserSearchBean"; //$NON-NLS-1$
	}

	/**
	 * Writes an "sb" element carrying the selection type and paging attributes, holding an "s"
	 * element with the source state and then the source's own stage output; StateHandler reads the
	 * same nesting back.
	 */
	protected void saveXMLState(XMLStateSerializer serializer, int stage)
	{
		serializer.addChild(SELECTOR_BEAN);
		serializer.addAttribute(SELECTION_TYPE, _selectType);
		serializer.addAttribute(BLOCK_BEGIN, _blockBegin);
		serializer.addAttribute(BLOCK_POSITION, _blockPosition);
		serializer.addAttribute(BLOCK_COUNT, _blockSize);
		serializer.addChild(SOURCE);
		serializer.addAttribute(SOURCE_STATE, _sourceState);
		// The source is chosen before it is written, so its output matches the saved state.
		setSourceByState();
		serializer.addChildStage(_source, stage);
		serializer.closeElements(SOURCE, true);
		serializer.closeElements(SELECTOR_BEAN, true);
	}

	protected AbstractHandler getStateHandler()
	{
		return new StateHandler();
	}

	protected void doFlatState(FlatStateSerializer serializer, int stage, FlatStateTokenizer tokenizer)
	{
		// A non-null serializer means saving and a null one means restoring; both paths handle
		// selection type and then state in the same order.
		if (serializer != null) {
			serializer.addInt(_selectType);
			serializer.addInt(_sourceState);
		} else {
			_selectType = tokenizer.nextInt();
			_sourceState = tokenizer.nextInt();
		}

		// Runs after the state is known, so on restore the remaining tokens reach the source that
		// matches the restored state.
		setSourceByState();
		_source.doFlatState(serializer, stage, tokenizer);
	}

	/**
	 * @return the blockSize
	 */
	public int getBlockSize()
	{
		return _blockSize;
	}

	/**
	 * @param blockSize the blockSize to set
	 */
	public void setBlockSize(int blockSize) throws MSTRCheckedException
	{
		// Only the size is stored; blocks are recomputed on the next fetch or setBlockPosition.
		_blockSize = blockSize;
	}

	/**
	 * Method to go to a particular block of data, delegated to the current
	 * source.
	 * 
	 * @param blockNum
	 * @throws IllegalArgumentException
	 */
	public void gotoBlock(int blockNum) throws MSTRCheckedException, IllegalArgumentException
	{
		// Delegates to the current source; the base Source implementation, used in the default
		// state, throws UnsupportedOperationException.
		_source.gotoBlock(blockNum);
	}

	/**
	 * Method to determine if next block is available.
	 */
	public boolean hasNextBlock() throws MSTRCheckedException
	{
		return _source.hasNextBlock();
	}

	/**
	 * Method to determine if previous block of data is available.
	 */
	public boolean hasPreviousBlock() throws MSTRCheckedException
	{
		return _source.hasPreviousBlock();
	}

	/**
	 * Method to get current block position, starting from 1.
	 */
	public int getBlockPosition() throws MSTRCheckedException
	{
		// Converts the 0-based internal position to the 1-based value callers see.
		return _blockPosition + 1;
	}

	/*
	 * 1. _blockPosition indicates the current block position. 2. If position >=
	 * 0, set current block position as position. 3. If position = -1, increase
	 * the block position by 1, i.e. jump to next block to read. 4. If position =
	 * -2, decrease the block position by 1, i.e. jump to previous block to read.
	 * 5. If position = -3, go back to block position 0. Any other input keeps
	 * _blockPosition unchanged. 6. If _blockPosition is changed, _blockBegin is
	 * updated too.
	 */
	/**
	 * Method to set current block position.
	 */
	public void setBlockPosition(int position) throws MSTRCheckedException
	{
		// For example, with size 10, position 2 sets begin 21; then -1 moves to position 3 and
		// begin 31, and -3 returns to position 0 and begin 1.
		if (position >= 0) {
			_blockPosition = position;
			_blockBegin = (_blockPosition * _blockSize) + 1;
		} else if (position == -1) {
			_blockPosition++;
			_blockBegin += _blockSize;
		} else if (position == -2) {
			_blockBegin -= _blockSize;
			_blockPosition--;
		} else if (position == -3) {
			_blockBegin = 1;
			_blockPosition = 0;
		}
	}

	/**
	 * Shared base of the three sources: it holds the items last collected and the block flags,
	 * which stay false unless a subclass sets them.
	 */
	abstract class Source extends AbstractPersistable
	{
		UserEntitiesBean _userEntitiesBean;

		boolean _hasPreviousBlock = false;
		boolean _hasNextBlock = false;

		UserEntitiesBean getAvailableItems()
		{
			return _userEntitiesBean;
		}

		abstract void doCollectData() throws WebBeanException;

		protected void doFlatState(FlatStateSerializer serializer, int stage, FlatStateTokenizer tokenizer)
		{}

		protected void saveXMLState(StringBuffer buffer, int stage)
		{}

		public void gotoBlock(int blockNum) throws MSTRCheckedException, IllegalArgumentException
		{
			// Only SearchSource and GroupSource override this; the default source offers no
			// paging.
			throw new UnsupportedOperationException(
				"Default state of the browser does not support incremental fetch");//$NON-NLS-1$
		}

		public boolean hasNextBlock() throws MSTRCheckedException
		{
			return _hasNextBlock;
		}

		public boolean hasPreviousBlock() throws MSTRCheckedException
		{
			return _hasPreviousBlock;
		}
	}

	class DefaultSource extends Source
	{
		void doCollectData() throws WebBeanException
		{
			// Each collect builds a new bean, so items from an earlier collect are not reused.
			_userEntitiesBean = (UserEntitiesBean) BeanFactory.getInstance().newBean(getUserEntityBeanString());
			_userEntitiesBean.setSessionInfo(getSessionInfo());

			// State is captured from the top-level bean before that bean collects, and the
			// captured state is then restored into the fresh bean. The method returns here whether
			// or not the key matched a UserEntitiesBean.
			if (topLevelUserEntityBeanKey != null) {
				WebComponent topLevelEntityBean = getRoot().searchChild(topLevelUserEntityBeanKey);
				if (topLevelEntityBean instanceof UserEntitiesBean) {
					UserEntitiesBean topLevelUserEntityBean = (UserEntitiesBean) topLevelEntityBean;

					String savedState = topLevelUserEntityBean.saveState(2);

					topLevelUserEntityBean.collectData();
					_userEntitiesBean.restoreState(savedState);
				}
				return;
			}

			_userEntitiesBean.setSourceType(1);
			_userEntitiesBean.collectData();
		}
	}

	class SearchSource extends Source
	{
		void doCollectData() throws WebBeanException
		{
			// 0-based position to 1-based start; for example, position 2 with size 10 requests
			// rows from 21, 10 at a time. With the reset values (0 and -1), begin is 1 and count
			// is -1.
			getSearchObjectInternal().setBlockBegin((_blockPosition * _blockSize) + 1);
			getSearchObjectInternal().setBlockCount(_blockSize);
			_searchBean.collectData();
			_userEntitiesBean = _searchBean.getResult();

			// A next block exists when the total result count exceeds the rows up to the end of
			// this block; for example, with size 10 and 25 results, position 0 gives 25 > 10
			// (true) and position 2 gives 25 > 30 (false).
			if (_blockSize == -1) {
				_hasPreviousBlock = false;
				_hasNextBlock = false;
			} else {
				_hasPreviousBlock = _blockPosition > 0;
				try {
					_hasNextBlock = ((getSearchObjectInternal().getResults().getChildCount() > (_blockPosition + 1)
						* _blockSize));
				} catch (WebObjectsException exc) {
					throw new WebBeanException(exc);
				}
			}
		}

		public void gotoBlock(int blockNum) throws MSTRCheckedException, IllegalArgumentException
		{
			// Treats blockNum as 0-based, so block 3 with size 10 starts at row 31.
			getSearchObjectInternal().setBlockBegin(blockNum * _blockSize + 1);
			getSearchObjectInternal().setBlockCount(_blockSize);
			_searchBean.collectData();
			_userEntitiesBean = _searchBean.getResult();
		}

		protected void doFlatState(FlatStateSerializer serializer, int stage, FlatStateTokenizer tokenizer)
		{
			if (serializer != null) {
				// Saves the whole search object; restore reads one string token back into the
				// search object, creating the search bean first if needed.
				serializer.addObject(getSearchObjectInternal());
			} else {
				getSearchObjectInternal().restoreState(tokenizer.nextStr());
			}
		}

		protected void saveXMLState(StringBuffer buffer, int stage)
		{
			_searchBean.saveState(buffer, stage);
		}

		public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes)
		{
			// Makes sure _searchBean exists before the parser events are handed to it.
			getSearchObjectInternal();
			return _searchBean.restoreState(parser, uri, localName, qName, attributes);
		}
	}

	class GroupSource extends Source
	{
		/**
		 * The field initializer runs before the constructor body, so the bean exists by the time
		 * its session is set.
		 */
		UserGroupBean ugb = (UserGroupBean) BeanFactory.getInstance().newBean("UserGroupBean"); //$NON-NLS-1$

		GroupSource()
		{
			super();
			ugb.setSessionInfo(getSessionInfo());
		}

		void doCollectData() throws WebBeanException
		{
			// The id is set on every collect, so a changed _groupId takes effect on the next
			// fetch.
			ugb.setObjectID(_groupId);

			try {

				ugb.setBlockSize(_blockSize);
				// Passes the shared 0-based position straight through; checked failures are
				// rethrown as WebBeanException.
				ugb.gotoBlock(_blockPosition);
			} catch (MSTRCheckedException e1) {
				throw new WebBeanException(e1);
			}

			try {
				_hasNextBlock = ugb.hasNextBlock();
				_hasPreviousBlock = ugb.hasPreviousBlock();
			} catch (MSTRCheckedException e1) {
				throw new WebBeanException(e1);
			}

			_userEntitiesBean = ugb.getChildren();
		}

		public void gotoBlock(int blockNum) throws MSTRCheckedException, IllegalArgumentException
		{
			ugb.gotoBlock(blockNum);
			_hasNextBlock = ugb.hasNextBlock();
			_hasPreviousBlock = ugb.hasPreviousBlock();
			// Copies the group bean's position back into the shared field, so the outer bean
			// reports the position actually reached.
			_blockPosition = ugb.getBlockPosition();

			_userEntitiesBean = ugb.getChildren();
		}

		protected void doFlatState(FlatStateSerializer serializer, int stage, FlatStateTokenizer tokenizer)
		{
			if (serializer != null) {
				// Only the group id is persisted for this source.
				serializer.addStr(_groupId);
			} else {
				_groupId = tokenizer.nextStr();
			}
		}

		protected void saveXMLState(StringBuffer buffer, int stage)
		{
			buffer.append(_groupId);
		}
	}

	/**
	 * Restores what saveXMLState wrote, using the handler's depth: depth 1 holds the paging
	 * attributes, depth 2 the source state, and deeper elements are handed to the current source.
	 */
	private class StateHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
			throws SAXException
		{
			if (depth == 1 && SELECTOR_BEAN.equals(localName)) {
				_selectType = attributes.getIntValue(SELECTION_TYPE);
				_blockBegin = attributes.getIntValue(BLOCK_BEGIN);
				_blockPosition = attributes.getIntValue(BLOCK_POSITION);
				_blockSize = attributes.getIntValue(BLOCK_COUNT);
			}
			if (depth == 2 && SOURCE.equals(localName)) {
				_sourceState = attributes.getIntValue(SOURCE_STATE);
				// Must happen before any depth-3 element arrives, or those elements would go to a
				// stale source.
				setSourceByState();
			}
			if (depth == 3) {
				_source.restoreState(parser, uri, localName, qName, attributes);
			}
		}

		protected void doEndElement(String uri, String localName, String qName)
		{
			// In the group state, the text of the "s" element is taken as the group id.
			if (depth == 2 && _sourceState == SOURCE_STATE_GROUP) {
				_groupId = getText();
			}
		}
	}

	@Override
	public void setTopLevelGroupsUserEntityBean(String key)
	{
		// Read by DefaultSource.doCollectData on each collect.
		topLevelUserEntityBeanKey = key;
	}

}
