package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptDefinitionAppBean;
import com.ralrerix.web.app.beans.PromptElementsAppBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class PromptElementsWidgetTransform  extends AbstractPromptWidgetTransform  {
	private PromptElementsAppBean _promptElementAppBean;
	private WebElementsPrompt _ep;
	private static final String CLASSNAME = new Throwable().getStackTrace()[0].getClassName();

	
	
	public void initializeWebComponent(Transformable transformable) {		
		super.initializeWebComponent(transformable);
		_promptElementAppBean = (PromptElementsAppBean)transformable;		
		_ep = (WebElementsPrompt)(_prompt.getWebPrompt());
	}
	
	/**
	 * True only when the grandparent bean is a prompt definition, meaning the prompt is being
	 * defined rather than answered.
	 */
	private boolean isForDefinition(){
		return (_promptAppBean!= null) && (_promptAppBean.getParent()!= null) && (_promptAppBean.getParent().getParent()!= null) && (_promptAppBean.getParent().getParent() instanceof PromptDefinitionAppBean);
	}
	
	public List getAnswer() {
		List ans = null;
		if (!isForDefinition()) {
			// Outside a definition the current answer is listed, and an empty answer gives the
			// shared immutable empty list, so callers must not add to the result.
			ans = _ep.getAnswer().size() > 0 ? Collections.list(_ep.getAnswer().elements()) : Collections.EMPTY_LIST;
		} else {
			// In a definition the suggested answers stand in for the answer, since those are what
			// the definition edits.
			if (_ep.getSuggestedAnswers() != null && !_ep.getSuggestedAnswers().isEmpty()) {
				ans = Collections.list(_ep.getSuggestedAnswers().elements());
			} else {
				ans = Collections.EMPTY_LIST;		
			}
		}
		return ans;
	}

	
	public WebElements getSuggestedAnswers() {
		WebElements sas = null;
		if (isForDefinition()) {
			try {
				// In a definition the suggested answers are drawn from the whole element source of
				// the origin attribute; a fetch error yields null.
				sas = (WebElements) (_ep.getOrigin().getElementSource().getElements());
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.SEVERE, CLASSNAME,
						"getSuggestedAnswers", e.getMessage(), e);
				sas = null;
			}
		} else {
			// Outside a definition the prompt's own suggested answers are returned as is, so
			// callers must handle null here as well as after a failed fetch.
			sas = _ep.getSuggestedAnswers();
		}
		return sas;
	}
	
	public List getAvailableAnswers() {
		List aas = null;
		// Suggested answers replace the full element list only outside a definition; in a
		// definition the whole source is browsed so any element can be picked.
		if (_ep.getSuggestedAnswers() != null && !_ep.getSuggestedAnswers().isEmpty() && !isForDefinition()) {
			aas = Collections.list(_ep.getSuggestedAnswers().elements());
		} else {
			// When search is required nothing is listed up front, and the empty list is mutable,
			// unlike the empty list returned after a fetch error.
			if (isSearchRequired())
				aas = new ArrayList();            	
			else {
				try {
					aas = Collections.list(_ep.getOrigin()
							.getElementSource().getElements().elements());
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.SEVERE, CLASSNAME,
							"getAvailableAnswers", e.getMessage(), e);
					aas = Collections.EMPTY_LIST;
				}
			}
		}
		return aas;		
	}
	public WebAttributeForms getAttributeForms() {		
		return _ep.getOrigin().getBrowseForms();
	}
	
	
	public void getItemNoneWidget(BlockList blockList) {
		Block block = BlockFactory.getInstance().newBlock();
		try {
			block.defineProperty("form1", "String").setValue(
					getDescriptor(181));
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getItemNoneWidget", e.getMessage(),e);
		}

		blockList.add(block);

	}
	
	/** This method is used for getting a list of HTMLListColumn widgets..
	 * 
	 */
	
	public void getColumnListWidget(BlockList list) {
		WebAttributeForms forms = getAttributeForms();
		if (forms != null) {
			// One column per browse form, for example 3 forms give columns form1, form2 and form3.
			for (int i = 0; i < forms.size(); i++) {
				populateColumnWidget(list, i);
			}
		} else {
			// With no browse forms a single form1 column is still added, so the list is never left
			// without a column.
			populateColumnWidget(list, 0);
		}
	}


	/**
	 *  Adds an HTMLListColumn widget that displays form number index + 1.
	 * @param list - list to be populated
	 * @param index - zero based index of the form
	 */
	private void populateColumnWidget(BlockList list, int index) {
		Block block;
		try {
			block = BlockFactory.getInstance().newBlock("HTMLListColumn");
			((Block)block.getProperty("valueDisplay").getValue()).getProperty("form").setValue("form" + (index + 1));
			list.add(block);
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "populateColumnWidget", e
					.getMessage(), e);
		}

	}

	public boolean shouldRenderNoneOption() {
		return _promptElementAppBean.canSupportNoneOption();
	}
	
	/**
	 * Overriding base method and decides on availability of AvailableSection  
	 * based on prompt properties.
	 */
	public boolean isAvailableFolderAvailable() {
		boolean retVal = true;
		
		// if prompt has suggested answers, then AvailableFolder will be available; otherwise
		// a filter restriction makes it depend on the bean's visibility
		if (_ep.getSuggestedAnswers() != null && !_ep.getSuggestedAnswers().isEmpty()){
			retVal = true;
		} else {
			// With no suggested answers, a filter restriction makes the available section follow
			// the bean's visibility; without one it is always shown.
			if (_ep.getFilterRestriction() != null) {
				retVal = _promptElementAppBean.isVisible();
			} else {
				retVal = true;
			}				
		}	
		return retVal;
	}
	public String getDescription() {
		return "Transform for rendering elements prompt using widgets.";

	}
	public int getSearchResultSize(){
		int size = 0;
		// This must pick the same source as getAvailableAnswers, or the reported size will not
		// match the listed elements.
		if (_ep.getSuggestedAnswers() != null && !_ep.getSuggestedAnswers().isEmpty() && !isForDefinition()) {
			size = _ep.getSuggestedAnswers().size();
		}
		else {
			// When search is required the size stays 0, matching the empty available list.
			if (!isSearchRequired()) {
				try {
					// Counts the element source's child units rather than the element list, and a
					// fetch error leaves the size at 0.
					size =  _ep.getOrigin()
							.getElementSource().getElements().getChildUnits().getChildCount();
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.SEVERE, CLASSNAME,
							"getSearchResultSize", e.getMessage(), e);
				}
			} 
		}	

		return size;
	}
	
	public String getDefaultAnswerAsString() {
		StringBuffer defaultAnswerAsString = new StringBuffer();
		WebElements e2;
		if (isForDefinition()) {
			e2 = _ep.getSuggestedAnswers();
			
		} else {
			e2 = _ep.getAnswer();
		}

		if (e2 != null && e2.size() > 0) {
			Enumeration e = e2.elements();
			if (_ep.getOrigin() != null) {
				String attributeToPrepend = HTMLHelper.encode(_ep.getOrigin().getDisplayName());
				// The attribute name is prepended only when it is non-empty.
				if (attributeToPrepend.length() > 0 && e.hasMoreElements()) {
					// Prepend the Attribute Name along with an = sign infront
					defaultAnswerAsString.append(attributeToPrepend);
					defaultAnswerAsString.append(" = ");
				}
			}

			while (e.hasMoreElements()) {
				WebDisplayUnit answer = (WebDisplayUnit) e.nextElement();				
				// Null entries are skipped; since the separator depends only on whether more
				// entries follow, a trailing null can leave a dangling separator.
				if (answer != null) {
					defaultAnswerAsString.append(
							HTMLHelper.encode(answer.getDisplayName()));
					if (e.hasMoreElements()) {
						// For example A, B and C render as "Attr = A <sep> B <sep> C", where the
						// separator text comes from descriptor 1064.
						defaultAnswerAsString.append(" "+ getDescriptor(1064) + " ");
					}
				}
			}
		} else {
			// With no answer to show, descriptor 1068 is shown instead.
			defaultAnswerAsString.append(getDescriptor(1068));
		}
		return defaultAnswerAsString.toString();
	}
	
	public List getAttForms(WebAttribute att) {
		return Collections.EMPTY_LIST;
	}
	
	public boolean showIncrementalFetch () {
		
		// Incremental fetch is offered only when there are no suggested answers, since those are
		// listed in full.
		return _ep.getSuggestedAnswers() == null || _ep.getSuggestedAnswers().isEmpty(); 
	}
	
	public boolean showSearchBox(){
		return   isDisplaySearchPropOn() &&
		         (_ep.getSuggestedAnswers() == null || _ep.getSuggestedAnswers().isEmpty()) &&
		         !isElementSearchDisabled();
	}
	
	/**
	 * Returns true if both the properties <CODE>SearchRequired</CODE>
	 * and <CODE>DisplaySearchBox</CODE> are set to -1. False otherwise
	 * @return true if both the properties <CODE>SearchRequired</CODE>
	 *         and <CODE>DisplaySearchBox</CODE> are set to -1. False 
	 *         otherwise.
	 */
	public boolean isSearchRequired() {
		String searchRequired = getPropertyValue("SearchRequired");
		String displaySearchBox = getPropertyValue("DisplaySearchBox");
		
		// Both properties must be "-1"; either one alone does not make search required.
		return (searchRequired.equals("-1") && displaySearchBox.equals("-1")); 
	}
    
    
    /**
     * In MDX Prompt there are limitations depending on the data sources implementation.
     * @return true if Search functions in Elements Prompt are not supported because of the datasource implementation
     * 
     */
    public boolean isElementSearchDisabled() {
    	boolean elementSearchDisabled = false;
        if (_promptElementAppBean.getPromptBean().isXDAMDXPrompt()) {
            // Bit 2 of the browsable data source flags marks element search as supported; only MDX
            // prompts check it.
            if ((_ep.getBrowsableDataSourceFlags() & 2) == 0) {
            	elementSearchDisabled = true;
            }
        }
        return elementSearchDisabled;
    }
    
    
    /*
     * In MDX prompts the datasource may not support case sensitive matching
     * of prompt element searches
     */
    public boolean isMatchCaseDisabled() {
    	boolean matchCaseDisabled = false;
    	
        if (_promptElementAppBean.getPromptBean().isXDAMDXPrompt()) {
            // Bit 4 of the same flags marks case-sensitive matching as supported.
            if ((_ep.getBrowsableDataSourceFlags() & 4) == 0) {
            	matchCaseDisabled = true;
            }
        }
        return matchCaseDisabled;
    }
    
    /**
     * This method returns the preference for Match Case Sensitivity in search
     * for prompts
     * @return boolean. True if case search is enabled. False or default otherwise
     */
    public boolean isMatchCaseDefaultChecked() {
    	boolean matchCaseDefaultChecked = false;
    	
        if(!isMatchCaseDisabled()){
            // A missing preference counts as "0", so case matching is unchecked unless the
            // preference is "1".
            String value = getPreferenceValueReplaceNull("promptsMatchCaseSensitivity", "0");
            matchCaseDefaultChecked = value.equals("1");
        }
        
        return matchCaseDefaultChecked;
    }	
	
	
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSupportedBeanType", "Property value", PromptElementsAppBean.class);
		}
		return PromptElementsAppBean.class;
	}
	/**
     * Retrieves the prompt's lookup form
     * If the lookup form is not available the empty string is returned
     * 
     * @return Prompt's lookup form or empty string
     */
    public String getLookupForm() {
        WebElementsPrompt ep = _ep;
        String form = ep != null ? ep.getLookupForm() : null;
        // A null prompt or a null lookup form both give the empty string, never null.
        return form != null ? form :  "";
    }

}
