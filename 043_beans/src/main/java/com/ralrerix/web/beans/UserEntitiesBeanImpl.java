package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * Ordered list of user and group beans, each also registered as a child of _parentBean under the
 * positional name "i<index>". Restored and flat-state group lookups find children by that name, so
 * the list order and the child names must stay in step.
 */
class UserEntitiesBeanImpl extends AbstractWebBean implements UserEntitiesBean
{

	/*
	 * The actual interaction with the data
	 */
	private AccountCollectionObj _object = null;

	/*
	 * Users and groups in this collection. This bean may hold only a
	 * sub-set of all available accounts.
	 */
	private List<UserEntityBean> _accountCollection = new ArrayList<UserEntityBean>();

	/*
	 * Whether or not the groups making up this bean are expanded.
	 */
	private boolean _isExpanded = false;

	/*
	 * Bean (typically a user or group) that owns this child
	 */
	private WebBean _parentBean = this;
	
	private int _sourceType = 0;
	private static final int SRC_SEARCH = 1;
	
	/*
	 * Default parameters for a Search
	 */
	private int _blockBegin = 1;
	/**
	 * Passed unchanged to the search block count. _blockBegin counts from 1, so hasPreviousBlock
	 * is true only past the first position.
	 */
	private int _blockCount = -1;
	/**
	 * Set from the search result's child count on each search reload. hasNextBlock compares the
	 * block start against it.
	 */
	private int _totalCount = 0;
	
	// entity ID for the User Groups system folder
	private static final String USER_GROUP_SYSTEM_FOLDER_ID = "73F7482511D3596C60001B8F67019608";
	
	/*
	 * Constructor
	 */
	UserEntitiesBeanImpl()
	{
		this(true);
	}
	
	/*
	 * Constructor with state specified.
	 */
	UserEntitiesBeanImpl(boolean state)
	{
		super(state);
	}
	
	/*
	 * The object used to sync this bean -- must be set as soon as possible
	 * after the bean is created.
	 */
	void setCollectObject(AccountCollectionObj cObj)
	{
		_object = cObj;
	}
	
	/*
	 * Set the parent web bean that owns this collection
	 */
	void setOwner(WebBean owner)
	{
		// owner must be non-null, because its session info is read at once.
		_parentBean = owner;
		// a group should always have the same session info as its
		// parent group...
		setSessionInfo(owner.getSessionInfo());
	}
	
	@Override
	public void add(UserEntityBean element) throws WebBeanException
	{
		// The bean list changes first. With no wrapped object set, only the bean side changes.
		addInternally(element);
		if (_object!=null)
			_object.add((WebUserEntity)element.getObjectInfo());		
	}
	
	/**
	 * Add an account to this collection but don't modify the wrapped object.
	 * @param element
	 * @throws WebBeanException
	 */
	void addInternally(UserEntityBean element) throws WebBeanException
	{
		_accountCollection.add(element);
		element.setPersistMode(1);
		// Names are positional: the element just appended at size()-1 gets "i" + that index.
		fixBeanName(element, _accountCollection.size()-1);
		_parentBean.addChild(element.getName(), element);
	}

	/*
	 * Substitute one account bean for another one already in the list
	 */
	void replaceChild(UserEntityBean original, UserEntityBean newChild)
	{
		// The name is copied before the old child is removed, so the new bean takes over the same
		// child key. original must be in the list; otherwise indexOf gives -1 and add(-1, ...)
		// throws.
		newChild.setName(original.getName());
		_parentBean.removeChild(original);
		_parentBean.addChild(newChild.getName(), newChild);
		int pos = _accountCollection.indexOf(original);
		_accountCollection.remove(original);
		_accountCollection.add(pos, newChild);
	}
	
	@Override
	public void remove(UserEntityBean element) throws WebBeanException
	{
		_accountCollection.remove(element);
		if (_object!=null)
			_object.remove((WebUserEntity)element.getObjectInfo());
		_parentBean.removeChild(element);
		
		// after a removal, the names of every bean in the list is wrong!
		// Need to remove all and then re-add
		int i;
		UserEntityBean deepChild;
		for (i=0;i<_accountCollection.size();i++)
		{
			deepChild = (UserEntityBean)_accountCollection.get(i);
			_parentBean.removeChild(deepChild);
			fixBeanName(deepChild, i);
			_parentBean.addChild(deepChild.getName(), deepChild);
		}
	}

	@Override
	public Enumeration<UserEntityBean> elements() {
		return Collections.enumeration(_accountCollection);
	}

	@Override
	public int size() {
		return _accountCollection.size();
	}
	
	@Override
	public int totalCount() {
		return _totalCount;
	}

	@Override
	public UserEntityBean get(int index)
	{
		return (UserEntityBean)_accountCollection.get(index);
	}
	
	public boolean isExpanded()
	{
		return _isExpanded;
	}
	
	public void setExpanded(boolean expanded)
	{
		_isExpanded = expanded;
		// Unlike setExpandedInternally, this marks the owning bean stale so its data is collected
		// again.
		_parentBean.setStale(true);
	}

	/*
	 * Set whether or not this collection of users and groups in
	 * 'expanded' mode.  Note that this method does NOT set the state of this
	 * bean, (object) wrapper as 'stale.'
	 */
	void setExpandedInternally(boolean expanded)
	{
		_isExpanded = expanded;
	}

	@Override
	public int getType() {
		return 16384;
	}

	@Override
	public Document getDocument() throws WebBeanException {
		throw new UnsupportedOperationException("Method getDocument() not yet implemented.");
	}
	
	@Override
	protected void doCollectData() throws WebBeanException
	{
		_hasCollectedData = true;
		// did some sort of error occur?
		setErrorInfo(null);
		
		// ensure this bean is populated with data
		if (((_sourceType!=0) && (_accountCollection.isEmpty())) || isStale())
		{
			try {
				try {
					_accountCollection.clear(); // will be populated now
					WebUserEntity uEnt;
					WebFolder folder;
					UserGroupBean uGroup;
					int i;
					WebObjectSource oSrc = getWebObjectsFactory().getObjectSource();
					// Each loaded group goes through add(), so it is also passed to the wrapped
					// object when one is set.
					if (_sourceType==SRC_SEARCH)
					{
						// perform search on object source object for user groups
						WebSearch search = getUserGroupSearch(oSrc);
						search.setBlockBegin(_blockBegin);
						search.setBlockCount(_blockCount);	
						
						search.notUses(8705);
						search.submit();
						folder = search.getResults();
						// This is the full match count, not the block size, so hasNextBlock can
						// look past the current block.
						_totalCount = folder.getChildCount();
						for (i=0;i<folder.size();i++)
						{
							uEnt = (WebUserEntity)folder.get(i);
							uGroup = getUserGroupBean(uEnt); 
							add(uGroup);
						}	
					}
					else
					{
						folder = (WebFolder) oSrc.getObject(USER_GROUP_SYSTEM_FOLDER_ID, 
											8, true);
						for (i=0;i<folder.size();i++)
						{
							uEnt = (WebUserEntity)folder.get(i);
							uGroup = getUserGroupBean(uEnt);
							add(uGroup);
						}	
					}
				} catch (WebObjectsException e)
				{
					// Converted so the single handler below records the error, marks status 4, and
					// rethrows. Status 3 is reached only without an exception.
					throw new WebBeanException(e.getMessage(),e.getErrorCode(),e);
				}
			}
			catch (WebBeanException e)
			{
				// not only was there an error, this is a persistent error
				setErrorInfo(new WebBeanErrorImpl(e));
				// mark the data collection as failed
				setXMLStatus(4);
				throw(e);
			}			
		}

		// successfully collected data
		setXMLStatus(3);
	}
	
	private WebSearch getUserGroupSearch(WebObjectSource oSrc)
	{
		WebSearch search = oSrc.getNewSearchObject();
		
		search.setDomain(3);
		search.setSearchRoot(USER_GROUP_SYSTEM_FOLDER_ID);
		
		search.types().add(8705);
		
		// Synchronous, so getResults() can be read right after submit() in doCollectData.
		search.setAsync(false);

		int flags = search.getFlags();
		flags |= 0x400;
		search.setFlags(flags);	
		
		return search;
	}
	
	private UserGroupBeanImpl getUserGroupBean(WebUserEntity user)
	{
		UserGroupBeanImpl uGroupBean = (UserGroupBeanImpl)BeanFactory.getInstance().newBean("UserGroupBean");
		// Session info is set before populate so the new bean works in the same session.
		uGroupBean.setSessionInfo(getSessionInfo());
		uGroupBean.populate(user);
		return uGroupBean;
	}
	
	@Override
	protected void doFlatState(FlatStateSerializer serial, int detailFlags,
			FlatStateTokenizer tokenizer)
	{
		boolean deserialize = tokenizer != null;
		
		if (!deserialize)
		{
			// Write order must match the read branch: source type, expanded-group count, then for
			// each group its name followed by its own nested flat state.
			serial.addInt(_sourceType);
			
			ArrayList<UserEntityBean> expandedGroups = new ArrayList<UserEntityBean>();
			UserEntityBean uBean;
			for (int i=0;i<_accountCollection.size();i++)
			{
				uBean = (UserEntityBean) _accountCollection.get(i);
				try {
					if ((uBean.isGroup()) && (((UserGroupBean)uBean).isExpanded()))
					{
						expandedGroups.add(uBean);
					}
				} catch (WebBeanException e) {	}
			}
						
			// store # of expanded groups...
			serial.addInt(expandedGroups.size());
			UserGroupBeanImpl expandedGroup;
			// store the name and flat-state of each expanded group here
			for (int i=0;i<expandedGroups.size();i++)
			{
				expandedGroup = (UserGroupBeanImpl)expandedGroups.get(i);
				serial.addStr(expandedGroup.getName());
				expandedGroup.doFlatState(serial, detailFlags, tokenizer);
			}

		}
		else // de-serialize
		{
			_sourceType = tokenizer.nextInt();

			int groupsToExpand = tokenizer.nextInt();
			UserGroupBeanImpl uBean;
			String groupName;
			// Groups are found by their positional "iN" child name, so the collection must already
			// be rebuilt in the same order.
			WebBean findBy = _parentBean != null ? _parentBean : this;
			
			for (int i=0;i<groupsToExpand;i++)
			{
				groupName = tokenizer.nextStr();
				uBean = (UserGroupBeanImpl)findBy.getChild(groupName);
				try
				{
					// The group is expanded and collected before its nested state is read, so its
					// own children exist when their names are looked up.
					uBean.setExpanded(true);
					uBean.collectData();
					uBean.doFlatState(serial, detailFlags, tokenizer);
				} catch (WebBeanException e)
				{
					continue; // child could not be populated
				}
			}
		}
	}

	@Override
	protected void saveXMLState(XMLStateSerializer serial, int detailFlags)
	{
		serial.addChild("accountCollection");
		serial.addAttribute("source",_sourceType);
		serial.addAttribute("size",_accountCollection.size());
		serial.addAttribute("expanded",_isExpanded ? "1":"0");
		serial.addAttribute("bb", _blockBegin);
		serial.addAttribute("bc", _blockCount);
		
		// Name and stale flag are written only for collections that are not themselves group
		// beans. The restore handler treats both as optional.
		if (!(this instanceof UserGroupBean))
		{
			serial.addAttribute("beanName",getName());
			serial.addAttribute("isStale",isStale() ? "1" : "0");
		}
				
		if (_accountCollection.size() != 0)
		{
			// always include all accounts regardless of detail flags
			UserEntityBeanImpl element;
			for (int i=0;i<_accountCollection.size();i++)
			{
				element = (UserEntityBeanImpl)_accountCollection.get(i);
				element.saveXMLState(serial,detailFlags);
			}
		}
		
		serial.closeElement();
	}

	/*
	 * Restore state for sub-elements only. The root of all bean types
	 * handles the <bean> element; everything inside must be handled
	 * by this method.
	 */
	public boolean restoreState(SAXSupport parser, String namespaceURI,
        String localName, String qName, Attributes attrs, WebBean parent)
    {
		new EmbeddedStateHandler(parser, namespaceURI, localName, qName, attrs, parent);
		return true;
	}	
		
	/*
	 * We're mapping a list to an implicit tree
	 */
	private void fixBeanName(UserEntityBean bean, int position)
	{
		bean.setName("i" + position);
	}
	
	@Override
	protected AbstractHandler getStateHandler()
	{
		return new StateHandler();
	}
	
	private class StateHandler extends AbstractHandler
	{		
		StateHandler() {
			super();
		}
				
		StateHandler(SAXSupport parser){
			super(parser);
		}
					
	    protected void doStartElement(String namespaceURI, String localName,
	            String qName, AttributesXt atts )
	    {
	    	// don't parse our own "bean" element... the parser calling us
	    	// already handled it.
	    	if ((depth==1) && ("accountCollection".equals(localName)))
	    	{
	    		// use a separate handler to extract accounts and groups
	    		new EmbeddedStateHandler(parser, namespaceURI, 
	    						localName, qName, atts, UserEntitiesBeanImpl.this);
	    	}
	    }

	    protected void doEndElement(String namespaceURI, String localName,
	            String qName)
	    {	    	
	    }		
	}

	private class EmbeddedStateHandler extends AbstractHandler
	{
		UserEntityBean currentAccount = null;
		
		EmbeddedStateHandler(SAXSupport parser, String namespaceURI,
		        String localName, String qName, Attributes atts, WebBean parent)	    
		{
			super(parser);
    	
			// reads the "accountCollection" element's attributes
			UserEntitiesBeanImpl.this._sourceType = Integer.parseInt(atts.getValue("source"));
			UserEntitiesBeanImpl.this._blockBegin = Integer.parseInt(atts.getValue("bb"));
			UserEntitiesBeanImpl.this._blockCount = Integer.parseInt(atts.getValue("bc"));
			int size = Integer.parseInt(atts.getValue("size"));
			UserEntitiesBeanImpl.this._accountCollection = new ArrayList<UserEntityBean>(size);
			UserEntitiesBeanImpl.this._isExpanded = "1".equals(atts.getValue("expanded"));

			// the restored collection belongs to the given parent bean
			UserEntitiesBeanImpl.this._parentBean = parent;
						
			String beanName = atts.getValue("beanName");
			if ((beanName != null) && (!"".equals(beanName)))
				UserEntitiesBeanImpl.this.setName(beanName);
			
			String isStale = atts.getValue("isStale");
			if ((isStale != null) && (isStale.length()!=0))
				UserEntitiesBeanImpl.this.setStale("1".equals(isStale));
		}
		
		@Override
	    protected void doStartElement(String namespaceURI, String localName,
	            String qName, AttributesXt atts ) throws SAXSupportException
		{
			// don't parse our own "bean" element... the parser calling us
			// already handled it.
			if ((depth==1) && ("userEntityBean".equals(localName)))
			{
				// this element becomes the current element
				if ("1".equals(atts.getValue("isGroup")))
				{
					currentAccount = (UserEntityBean) BeanFactory.getInstance().newBean("UserGroupBean");
				}
				else
					currentAccount = (UserEntityBean) BeanFactory.getInstance().newBean("UserBean");
			
				currentAccount.setSessionInfo(UserEntitiesBeanImpl.this.getSessionInfo());
							
				currentAccount.restoreState(parser, namespaceURI, 
						localName, qName, atts);
			}
		}

		@Override
	    protected void doEndElement(String namespaceURI, String localName,
	            String qName) throws SAXSupportException
	    {
	    	if ((depth==1) && ("userEntityBean".equals(localName)))
	    	{
	    		try {
					// addInternally, not add, so restoring state never writes to the wrapped
					// object. Beans are renamed by arrival order.
					addInternally(currentAccount);
				}
	    		catch (WebBeanException e)
	    		{
	    			throw new SAXSupportException(e);
	    		}
	    	}
	    }
	}

	/*
	 * Set this collection to retrieve the user groups folder [0] or to perform
	 * a search [1] over all available accounts 
	 */
	public void setSourceType(int source) {
		_sourceType = source;
		// A new source type discards the loaded accounts on the next collection.
		setStale(true);
	}

	/*
	 * Whether or not this collection of accounts is populated via a search [1]
	 * or over a container [0] 
	 */
	public int getSourceType() {
		return _sourceType;
	}
	
	@Override
	protected WebEventHandler newDefaultEventHandler()
	{
		return new UserEntitiesBeanEventHandler();
	}

	@Override
	public void clear() throws WebBeanException {
		UserEntityBean child;
		for (int i=0;i<_accountCollection.size();i++)
		{
			child = _accountCollection.get(i);
			// Children are detached from the owner before the list is emptied, while the list
			// still holds the references.
			_parentBean.removeChild(child);
		}
		_accountCollection.clear();
		if (_object!=null)
			_object.clear();
	}

	@Override
	public int getBlockPosition() throws MSTRCheckedException {
		return _blockBegin;
	}

	@Override
	public int getBlockSize() {
		return _blockCount;
	}

	@Override
	public void gotoBlock(int newPosition) throws MSTRCheckedException,
			IllegalArgumentException {
		// Only stored; it takes effect the next time doCollectData reloads (stale or empty).
		_blockBegin = newPosition;
	}

	@Override
	public boolean hasNextBlock() throws MSTRCheckedException {
		return _blockBegin < _totalCount;
	}

	@Override
	public boolean hasPreviousBlock() throws MSTRCheckedException {
		return _blockBegin>1;
	}

	@Override
	public void setBlockSize(int size) throws MSTRCheckedException {
		_blockCount = size;
	} 

	/**
	 * Lets the bean push add, remove and clear through to the underlying object. This is skipped
	 * when restoring from state.
	 */
	static abstract class AccountCollectionObj
	{
		abstract void add(WebUserEntity uEnt) throws WebBeanException;
		abstract void remove(WebUserEntity uEnt) throws WebBeanException;
		abstract void clear() throws WebBeanException;
	}
}
