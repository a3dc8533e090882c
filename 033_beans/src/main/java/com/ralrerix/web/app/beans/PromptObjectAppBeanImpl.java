package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.ObjectPromptBean;
import com.ralrerix.web.beans.PromptBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebSearch;

class PromptObjectAppBeanImpl extends PromptAppBeanImpl implements PromptObjectAppBean
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptObjectAppBeanImpl";

	private WebObjectsPrompt _webPrompt;
	private ObjectPromptBean _pb;
	
	/**
	 * Main constructor for the PromptObjectAppBeanImpl object.
	 * 
	 * @param pb
	 */
	public PromptObjectAppBeanImpl(PromptBean pb)
	{
		super(pb);
		// get some often needed objects
		_pb = (ObjectPromptBean) pb;
		_webPrompt = (WebObjectsPrompt) pb.getWebPrompt();
	}
	
	/** @see com.ralrerix.web.app.beans.PromptAppBean#canSupportNoneOption() */
	@Override
	public boolean canSupportNoneOption()
	{
		return _styleController.canSupportNoneOption();
	}
	
	/**
	 * Determines if the specified conditions are satisfied for the full tree structure of cart.
	 */
	public boolean includeFullTreeStructure() 
	{
		String dispStyle = getPromptDisplayStyle();
		// All four conditions must hold; if there is no search object, the full tree is never
		// chosen, whatever the style.
		return (((ObjectPromptBean) _promptBean).getSearchObject() != null)
				&& "Tree".equalsIgnoreCase(dispStyle)
				&& isDonotShowEmptyFolders()
				&& isUseFolderStructure();
	}

	@Override
    protected StyleController getStyleController() 
    {
    	String dispStyle = getPromptDisplayStyle();
    	StyleController sc = null;
    	
    	// Checked before the style names, because a "Tree" style that meets the full-tree
    	// conditions needs FullTreeStyleController rather than the plain cart controllers.
    	if(includeFullTreeStructure()) {
    		sc = new FullTreeStyleController();
    	}
    	else if("Cart".equalsIgnoreCase(dispStyle) || "Tree".equalsIgnoreCase(dispStyle) )
    	{
    		if(isUseFolderStructure())
    			sc = new BrowsableCartStyleController();
    		else
    			sc = new CartStyleController();
    	}
    	else if("CheckBox".equals(dispStyle) || "Check box".equals(dispStyle))
    	{
    		// check boxes don't offer <None>
    		sc = new NonCartStyleController()
    		{
        		/** @see com.ralrerix.web.app.beans.PromptAppBean#canSupportNoneOption() */
    			@Override
                public boolean canSupportNoneOption()
    			{
    				return false;
    			}
    		};
    	}
    	else if("Option button".equalsIgnoreCase(dispStyle) ||
    			"Pull down".equals(dispStyle) ||
    			"List".equals(dispStyle))
    	{
    		sc = new NonCartStyleController();
    	}
    	else // unknown style: fall back to the browsable cart controller
    	{
    		sc = new BrowsableCartStyleController();
    		// The default is chosen before logging, so an unrecognized style still gets a working
    		// controller and never a null.
    		Log.logger.logp(Level.WARNING, CLASS_NAME, "getStyleController",
    				"Unknown style: " + dispStyle + "for prompt: " + 
    				getPromptBean().getWebPrompt().getName());
    	}

    	return sc;
    }


    /**
     * We override collectPromptAppData() for ObjectPrompt so that we can retrieve
     * the available units early
     */
    @Override
    protected void collectPromptAppData() throws WebBeanException
    {
        // first get the applicable data for the prompt
        super.collectPromptAppData();

        // make sure our prompt is visible before we go looking for data
        if (isVisible())
        {
		    // Only a visible prompt loads its units here; the WebObjectsException is wrapped so
		    // callers deal only with WebBeanException.
		    try
		    {
			    getAvailableUnits();
		    }
		    catch (WebObjectsException we)
		    {
                throw new WebBeanException(we);
            }
        }
    }

  	/**
  	 * Called to determine whether we should expose the Prompt Browser UI
  	 * 
  	 * @return true if the prompt represents a search or browse request
  	 */
	private boolean isSearchPossible()
	{
		boolean isSearch;
		
		// Browse is invalid at this stage if webPrompt contains suggestedAnswers
		if(_webPrompt.getSuggestedAnswers() != null)
			isSearch = false;
		else
		{
			// Search is invalid at this stage if the search object contains a search pattern
			if((_pb.getSearchObject() != null) && StringUtils.isNotEmpty(_pb.getSearchObject().getNamePattern()))
				isSearch = false;
			else // it is ok be us to search
				isSearch = true;
		}
		
		return isSearch;
	}

	/**
	 * Sets the block count of the search object; the full tree fetches everything (-1).
	 */
	private void setUpIncrementalFetch() 
	{
		// The full tree always fetches in one block (-1); otherwise the "objectsBlockCount"
		// preference is used, and -1 is the default when it is unset.
		int blockSize = includeFullTreeStructure()? -1 :
			getIntPreferenceValue("objectsBlockCount", -1);          
		WebSearch search = _pb.getSearchObject();
		// With no search object (for example, when only suggested answers are used) there is
		// nothing to size, so this does nothing.
		if(search != null)search.setBlockCount(blockSize);
	}

	/**
     * returns all items that can be selected for the prompt as a WebFolder:
	 * the suggested answers if present, otherwise the results of the search
	 * object, submitting the search first if needed.
	 * 
	 * @throws WebObjectsException
	 */
    private WebFolder getAvailableUnits() throws WebObjectsException
	{
        WebFolder items;

        // Suggested answers always win over the search object, matching the order used in
        // isSearchPossible and canSupportIncrementalFetch.
        if (_webPrompt.getSuggestedAnswers() != null)
        {
            items = _webPrompt.getSuggestedAnswers();
        }
        else if (_pb.getSearchObject() != null)
        {
            WebSearch search = _pb.getSearchObject();

			// submit unless the search is already in status 0
			if (search.getStatus() != 0)
			{
				search.submit();
			}

            items = search.getResults();
        }
        else // shouldn't ever get here
            items = null;

        return items;
    }

	//////////////////////////////////////////////////////////////////////////
	// Inner Classes
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Cart style controller that also turns on folder browsing
	 */
	private class BrowsableCartStyleController extends CartStyleController
	{
		private static final String	CLASS_NAME	= "com.ralrerix.web.app.beans.PromptObjectAppBeanImpl$BrowsableCartStyleController";

		@Override
		public void preCollectData()
		{
			super.preCollectData();

			// if appropriate, set us up for incremental fetch
			try
			{
				if (canSupportIncrementalFetch())
					setUpIncrementalFetch();

				// Browsing functionality has to be turned on for this prompt
				// browser
				WebSearch search = _pb.getSearchObject();
				if (search != null)
				{
					// Clears flag 0x100 on every pass, so the browse setup starts from the same
					// flags whether or not preCollectData already ran on this search object.
					search.setSearchFlags(search.getSearchFlags() & ~0x100);
					// Folder browsing and a default root are set up only when scope bit 2 is
					// clear; when that bit is set, the flags and root are left as they are.
					if ((search.getScope() & 2) != 2)
					{
						search
							.setSearchFlags(search.getSearchFlags() | 0x400);
						// An existing search root is kept, and the folder from getFolderID(39) is
						// used only when none is set, so a root chosen elsewhere wins.
						if (StringUtils.isEmpty(search.getSearchRoot()))
						{
							search.setSearchRoot(_pb.getSessionInfo().getFactory().getObjectSource().getFolderID(
																													39));
						}
					}
				}
			}
			catch (WebObjectsException toe)
			{
				// A failure here is logged and not rethrown, so data collection goes on with
				// whatever search settings were applied before the exception.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData", toe.getMessage(), toe);
			}
		}

	}
	
	/**
	 * Full tree structure of cart.
	 */
	private class FullTreeStyleController extends CartStyleController
	{
		/**
		 * This holds the BrowsableCartStyleController name, so log lines from this class carry
		 * that name.
		 */
		private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PromptObjectAppBeanImpl$BrowsableCartStyleController";

		@Override
		public void preCollectData() 
		{
			super.preCollectData();

			// if appropriate, set us up for incremental fetch
			if(canSupportIncrementalFetch()) 				
				setUpIncrementalFetch();

			// the search has to return the whole folder tree
			WebSearch search = _pb.getSearchObject();
			if(search != null) 
			{
				search.setGettingTreeInfo(true); // enable only full structure retrieval.
				// 120000 ms is 2 minutes; the full tree is fetched in one block and can take
				// longer than a plain browse.
				search.setMaxWait(120000); // wait for 2 minutes
			}
		}
	}

	/**
	 * Default non-cart browser controller
	 */
	private class NonCartStyleController extends DefaultStyleController
	{
		private Boolean _isAnswerComplex;

		/** @see com.ralrerix.web.app.beans.PromptAppBean.StyleController#preCollectData() */
		public void preCollectData()
        {
            super.preCollectData();
            
    		// if appropriate, set us up for incremental fetch
    		if(canSupportIncrementalFetch()) 				
    			setUpIncrementalFetch();
        }
        
        /** @see com.ralrerix.web.app.beans.PromptAppBean.StyleController#canSupportIncrementalFetch() */
        @Override
        public boolean canSupportIncrementalFetch()
        {
            return _webPrompt.getSuggestedAnswers() == null;
        }
        
		/** @see com.ralrerix.web.app.beans.PromptAppBean#canSupportSearch() */
		@Override
		public boolean canSupportSearch()
		{
			return isSearchPossible();
		}
		
		/**
		 * Answer <none> only if the prompt isn't required, its minimum isn't
		 * above 0, and the style allows only one selection
		 * 
		 * @see com.ralrerix.web.app.beans.PromptAppBean.StyleController#canSupportNoneOption()
		 */
		@Override
        public boolean canSupportNoneOption()
		{
            boolean canSupportNone = true;
			String minStr = _webPrompt.getMin();

			// A required prompt, a minimum above 0, or a style that allows more than one selection
			// each rules out <None>. If the minimum is not a number, parseInt throws
			// NumberFormatException.
			if (_webPrompt.isRequired() || ((minStr != null) && (Integer.parseInt(minStr) > 0)) || !isOnlyOneSelectionStyle())
			{
				canSupportNone = false;
			}
			
			return canSupportNone;
		}

		/**
		 * A complex answer is one where users have specified an answer that doesn't
		 * contain all and only the possible suggestions
		 * 
         * In this case, for single selection, the control can only show a single row,
         * for multiple selections, the control can only show the all available possible 
         * values.
		 * @see com.ralrerix.web.app.beans.PromptAppBean.StyleController#isAnswerComplex()
		 */
		@Override
		public boolean isAnswerComplex() 
		{
            WebFolder answer;
            
			// The result is computed once and cached for the life of this controller; later answer
			// changes are not seen.
			if(_isAnswerComplex == null)
            {
				// Set before the lookup, so an exception partway through still leaves a cached
				// value.
				_isAnswerComplex = Boolean.FALSE;
                try
                {
                    answer = _webPrompt.getAnswer();
                    
                    if(answer != null)
                    {
                        // If we've got more than one selection for questionable controls
                        if(isOnlyOneSelectionStyle() && (answer.size() > 1) )
                        {
                            _isAnswerComplex = Boolean.TRUE;
                        }
                        else
                        {
                            WebFolder suggestedAnswers = getAvailableUnits();
                            WebDisplayUnits suggestions = null;
                            if(suggestedAnswers != null)
                                 suggestions = suggestedAnswers.getChildUnits();
                            
                            // With no suggestions to compare against, the answer stays not
                            // complex.
                            if(suggestions != null)
                            {
                                for(int i = 0; i < answer.size(); i++)
                                {
                                    // One answer missing from the available units is enough to
                                    // make the answer complex; the loop stops at the first one.
                                    if(!suggestions.containsObject(answer.get(i)))
                                    {
                                        _isAnswerComplex = Boolean.TRUE;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
				catch (WebObjectsException woe)
                {
					// A lookup failure is treated as "not complex" and cached, so it is not
					// retried.
					_isAnswerComplex = Boolean.FALSE;
				}
            }
			
            return _isAnswerComplex;
		}

		/**
		 * opt button, pull down, list with max of 1
		 * @return true if the display style allows only one selection
		 */
		private boolean isOnlyOneSelectionStyle()
		{
			return ("Option button".equalsIgnoreCase(_displayStyleName)) ||
            	    ("Pull down".equalsIgnoreCase(_displayStyleName)) ||
            	    ("List".equalsIgnoreCase(_displayStyleName) && "1".equals(_webPrompt.getMax()));
		}
	}

	/**
	 * Defaults implementation for most object prompts that use the Cart style of
	 * prompt
	 */
	private class CartStyleController extends DefaultStyleController
	{
		private static final String	CLASS_NAME	= "com.ralrerix.web.app.beans.PromptObjectAppBeanImpl$CartStyleController";

		@Override
		public void preCollectData()
		{
			super.preCollectData();

			// if appropriate, set us up for incremental fetch
			if (canSupportIncrementalFetch())
				setUpIncrementalFetch();
		}

		/** @see com.ralrerix.web.app.beans.PromptAppBean.StyleController#canSupportIncrementalFetch() */
		@Override
		public boolean canSupportIncrementalFetch()
		{
			// Incremental fetch applies only to searched units; a suggested-answer list is already
			// complete.
			return _webPrompt.getSuggestedAnswers() == null;
		}
		
		/** @see com.ralrerix.web.app.beans.PromptAppBean#canSupportSearch() */
		@Override
		public boolean canSupportSearch()
		{
			return isSearchPossible();
		}
		
		/** @see com.ralrerix.web.app.beans.PromptAppBean#canSupportNoneOption() */
		@Override
		public boolean canSupportNoneOption()
		{
            // the cart never offers <None>
            return false;
		}
	}
}
