package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebSearch;

/**
 * Prompt bean for object prompts; the answer is a folder of objects, and the available items come
 * from suggested answers or from the search restriction, optionally browsed folder by folder.
 */
class ObjectPromptBeanImpl extends PromptBeanImpl implements ObjectPromptBean
{
	private WebObjectsPrompt _webObjectsPrompt;
	/**
	 * Null until first asked; holds the cached result of reading the display properties once.
	 */
	private Boolean _hierarchicalBrowsingSupported;
	private WebFolder _hierarchicalFolder;
	private WebObjectSource _objectSource;
	private static final String CLASS_NAME = "com.ralrerix.web.beans.ObjectPromptBeanImpl";
	
	public ObjectPromptBeanImpl(int promptIndex, WebPrompt prompt, 
							PromptsSource promptsSource,
							PromptsBeanImpl promptsBeanImpl)
	{
		super(promptIndex, prompt, promptsSource, promptsBeanImpl);
		setWebEventHandler(new ObjectPromptEventHandlerImpl());
		// The cast assumes every prompt handed to this bean is an objects prompt; any other kind
		// fails here with a ClassCastException.
		_webObjectsPrompt = (WebObjectsPrompt)prompt;
	}
	
	public WebFolder getAnswer()
	{
		return _webObjectsPrompt.getAnswer();
	}
	
	public void clearAnswer()
	{
		_webObjectsPrompt.getAnswer().clear();
	}
	
	public void addObject(WebObjectInfo info)
	{
		_webObjectsPrompt.getAnswer().add(info);
	}
	
	public void removeObject(int index)
	{
		_webObjectsPrompt.getAnswer().removeItemByKey(index);	
	}
	
	public WebFolder getHierarchicalFolder()
	{
		// Returns null whenever hierarchical browsing is off, even if a folder was cached earlier.
		if (!isHierarchicalBrowsingSupported())
			return null;
		
		if(_hierarchicalFolder == null)
			this.getAvailableItems();
		return _hierarchicalFolder;
	}
	
	public void setHierarchicalFolder(String folderID)
	{
		// Clearing the cache forces the next folder request to reload items under the new root;
		// paging restarts at the first block.
		_hierarchicalFolder = null;
		WebSearch search = getSearchObject();
		if (search != null)
		{		
			search.setSearchRoot(folderID);
			search.setBlockBegin(1);
		}
	}
	
	public WebSearch getSearchObject()
	{
		WebSearch search = _webObjectsPrompt.getSearchRestriction();

		// When browsing hierarchically without a search root, use the root folder
		// of the object source as the search root. On error the search root is
		// left unchanged.
		if(isHierarchicalBrowsingSupported() && search != null && 
			(search.getSearchRoot() == null || search.getSearchRoot().length() == 0))
		{
			WebObjectSource objSource = getObjectSource();
			// Flags are set on the shared object source before fetching its root; other users of
			// the same source see them too.
			objSource.setFlags(268435459);
			String id;
			try{
				id = objSource.getRoot().getID();
				search.setSearchRoot(id);
			}catch(WebObjectsException we){
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getSearchObject", we.getMessage());
			}
		}
		
		return search;
	}
	
	public boolean isHierarchicalBrowsingSupported()
	{
		// The property is read once and cached, so later changes to display properties are not
		// picked up.
		if (_hierarchicalBrowsingSupported == null)
			_hierarchicalBrowsingSupported = initHierarchicalProperty();
		return _hierarchicalBrowsingSupported.booleanValue();
	}
	
	private boolean initHierarchicalProperty()
	{
		Boolean behavior = Boolean.FALSE;
		WebProperties displayProperties = _webObjectsPrompt.getDisplayProperties();
		if (displayProperties != null)
		{
			WebProperty displayStyle = null;
			//grab a reference to the "DisplayStyle" property if it exists
			if (displayProperties.getByName("DisplayStyle") != null)
			{
				displayStyle = (WebProperty) displayProperties.getByName("DisplayStyle");
				String styleValue = displayStyle.getValue();
				// Only the Cart and Tree styles can browse folders; they also need
				// UseFolderStructure set to "-1", any other value means no.
				if ("Cart".equalsIgnoreCase(styleValue) || "Tree".equalsIgnoreCase(styleValue))
				{
					WebProperty useFolders = (WebProperty) displayProperties.getByName("UseFolderStructure");
					if (useFolders != null)
					{
						behavior = new Boolean("-1".equals(useFolders.getValue()));
					}
				}
				
			}else //this prompt may be using the legacy prompt xsl's, so grab the
				  //PSXSL property to find out what we are
			{
				displayStyle = (WebProperty) displayProperties.getByName("PSXSL");
				if (displayStyle != null)
				{
					behavior = new Boolean("PromptObject_cart_HIbrowsing.xsl".equalsIgnoreCase(displayStyle.getValue()));
				}
			}
		}
		
		return behavior.booleanValue();
	}
	
	public WebDisplayUnits getAvailableItems()
	{
		try {
            // Suggested answers take precedence over the search restriction, and are returned
            // unfiltered.
            if (_webObjectsPrompt.getSuggestedAnswers() != null)
            {
            	return _webObjectsPrompt.getSuggestedAnswers().getChildUnits();
            }
            else //this is the kind of behavior we would expect from active search.
				 //We would like it to be consistent with html prompts and thus display
				 //a browsing window when the restriction points to a connected search
            {
            	
            	WebDisplayUnits units = _webObjectsPrompt.getDisplayHelper().getAvailableDisplayUnits();
            	
            	//process the units to include only those that match the search restriction
            	if (!isHierarchicalBrowsingSupported())
            		return units;
            	return populateContentForHierarchicalBrowsing(units);
            }	
        } 
		catch (WebObjectsException e) 
		{
			// Failures are recorded as validation info instead of being thrown; callers get null.
			this.setValidationInfo(new WebBeanErrorImpl(e));
			return null;
        }
		
	}
	
	WebObjectSource getObjectSource()
	{
		if (_objectSource == null) {
			WebObjectsFactory factory = getWebObjectsFactory();
			_objectSource = factory.getObjectSource();
		}
		return _objectSource;
	}
	
	WebFolder getTemporaryFolder()
	{
		WebObjectSource objSource = getObjectSource();
		// Object creation on the shared source is serialized by locking on it.
		synchronized(objSource)
		{
			// 8 is the folder object type
			return (WebFolder) objSource.getNewObject(8);		
		}
	}
	
	/**
	 * Returns a WebDisplayUnits object populated from the units passed in by child elements
	 * that are contained within the object specified as the root search object in this prompt.
	 * @param units the available display units; the first one is used as the hierarchical folder
	 * @return the matching child units, or null if there are none or the search failed
	 */
	private WebDisplayUnits populateContentForHierarchicalBrowsing(WebDisplayUnits units)
	{
		WebDisplayUnits matches = null;
		// Only the first unit is treated as the folder to browse; null units or a null first unit
		// give null.
		if (units != null && units.get(0) != null)
		{
			_hierarchicalFolder = (WebFolder)units.get(0);
			WebSearch search = getSearchObject();

			if (search != null)
			{
				try {
					//get the results from the connected search
					WebFolder matchFolder = (WebFolder) search.getResults();

					//check for a null matchFolder
					if (matchFolder != null)
					{
						WebFolder temporaryFolder = getTemporaryFolder();
						//fill the temporary folder, using the results to add only valid objects from the hierarchical folder
						for (int i=0; i<_hierarchicalFolder.size(); i++)
						{
							WebObjectInfo folderObj = (WebObjectInfo) _hierarchicalFolder.get(i);
							
							//add the object from the hierarchical folder if it's within the search results
							if (matchFolder.contains(folderObj))
							{
								temporaryFolder.add(folderObj);
							}
						}
						// When the results folder is null or the search throws, this is never
						// reached and null is returned.
						matches = temporaryFolder.getChildUnits();
					}
				} catch (WebObjectsException e1) {
					//don't do anything, matches will be null
				}
			}
		}
		return matches;
	}
	
	public WebDisplayUnits getSelectedItems() 
	{
		try {
			//if the prompt has no answer, return null
			if (_webObjectsPrompt.hasAnswer() == false)
				return null;
			
			return _webObjectsPrompt.getAnswer().getChildUnits();
		}
		catch (WebObjectsException e) {
			this.setValidationInfo(new WebBeanErrorImpl(e));
			return null;
		}
	}

	public FolderBean getAvailableItemsAsFolder() {
		FolderBeanImpl folder = new FolderBeanImpl();
		folder.setSessionInfo(getSessionInfo());
		// Suggested answers win; with neither suggested answers nor a search restriction, an empty
		// folder bean is returned.
		if (_webObjectsPrompt.getSuggestedAnswers() != null)
		{
			folder.setFolderContent(_webObjectsPrompt.getSuggestedAnswers());
		}
		else if (_webObjectsPrompt.getSearchRestriction() != null)
		{
			folder.setSearch(_webObjectsPrompt.getSearchRestriction());
			
		}
		return folder;
	}
}
