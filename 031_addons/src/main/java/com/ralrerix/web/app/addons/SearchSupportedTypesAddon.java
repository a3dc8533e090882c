package com.ralrerix.web.app.addons;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.SearchBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;

import java.util.StringTokenizer;

/**
 * Addon that changes the search criteria to the supported types before
 * the search is executed.
 */
public class SearchSupportedTypesAddon extends AbstractAppAddOn {
	private int[] _typeRestriction = null;
	
	@Override
	public void preCollectData(PageComponent appComponent) {
		// The search is rewritten only for a search event with a non-empty name pattern and a
		// configured type restriction.
		if(!(isSearchEvent(appComponent))) {
			return;
		}

		// Does not check getSearchBean for null, although the null check below suggests it can
		// return null.
		if(StringUtils.isEmpty(getSearchBean(appComponent).getNamePattern())) {
			return;
		}
	
		if(_typeRestriction == null) {
			return;
		}

		SearchBean searchBean = getSearchBean(appComponent);
		if (searchBean != null) {
			filterUnsupportedTypes(searchBean);
		}
	}

	protected SearchBean getSearchBean(PageComponent appComponent) {
		return (SearchBean)appComponent.getChildByClass(SearchBean.class);
	}

	/*
	 * Removes from the search those types that are not in the 
	 * supported-types list; with no original types, all supported types are searched
	 */
	protected void filterUnsupportedTypes(SearchBean searchBean) 
			throws ClassCastException, UnsupportedOperationException {
		SimpleList types = searchBean.getFolderBean().getSearchObject().types();
		int[] origTypes = getOriginalTypes(types);
		
		// The list is cleared in place, so the original types have to be copied out first.
		types.clear();

		// An empty original list means every supported type is searched; otherwise only the
		// intersection is kept, so if none of the original types is supported the list stays
		// empty.
		if (origTypes.length == 0) {
			for (int i=0; i < this._typeRestriction.length; i++) {
				Integer theType = _typeRestriction[i];
				types.add(theType);
	    	}
		} else {
		    for (int i=0; i < origTypes.length; i++) {
		    	int iVal = origTypes[i];
				if (isTypeSupported(iVal)) {
				    Integer theObj = iVal;
					types.add(theObj);
				}
		    }
		}
	}

	/*
	 * Returns an array containing integers with object types
	 */
	private int[] getOriginalTypes(SimpleList types) throws IndexOutOfBoundsException {
		
		int[] origTypes = new int[types.size()];
		Integer theObj; 
		for (int i=0; i < origTypes.length; i++) {
			// Every entry has to be an Integer; any other entry throws ClassCastException.
			theObj = (Integer) types.item(i);
			origTypes[i] = theObj.intValue();
		}
		
		return origTypes;
	}

	/*
	 * Returns true if the type is available in the type-restriction
	 */
	protected boolean isTypeSupported(int type) {
	    boolean supported = false;
	    for (int i=0; i < this._typeRestriction.length; i++) {
	    	if (this._typeRestriction[i] == type) {
	    		supported = true;
	    		break;
	    	}
		}
		return supported;
	}

	/**
	 * Returns true if the current event being executed is a search
	 * @param appComponent
	 * @return
	 */
	protected boolean isSearchEvent(PageComponent appComponent) {
		boolean isSearch = false;
		RequestKeys keys = this.getRequestKeys(appComponent);
		if(keys != null) {
			// 2003 is the search event id
			String searchEvent = String.valueOf(2003);
			String eventName = keys.getValue(GenericWebEvent.URL_EVENT_NAME);
			if( searchEvent.equals( eventName ) ) {
				isSearch = true;
			}
		}
		return isSearch;
	}

	/**
     * Sets the supported types (a comma separated list of types). All other
     * types will be removed from the original search (if any types were
     * initially supported).
     * 
     * @param s
     *            the supported types
     */
    public void setTypeRestriction(String s) {
		if (StringUtils.isNotEmpty(s)) {
			// Spaces, commas, periods and semicolons all separate tokens, so "1, 2;3" gives
			// {1,2,3}; a token that is not a number throws NumberFormatException and leaves the
			// array partly filled.
			StringTokenizer tokenizer = new StringTokenizer(s, " ,.;");
			_typeRestriction = new int[tokenizer.countTokens()];

			int count = 0;
			while (tokenizer.hasMoreTokens()) {
				_typeRestriction[count] = Integer.parseInt(tokenizer.nextToken());
				count++;
			}
		} else {
		    // An empty or null string turns the filter off.
		    _typeRestriction = null;
		}
	}

	int[] getSupportedTypes() {
	    return _typeRestriction;
	}

	/**
	 * @return description of this add on
	 */
	@Override
	public String getAddOnDescription() {
		return "This add-on will change the search definition of a SearchBean before the " +
		"search is executed to ensure only the list of supported-types are included as part " +
		"of the search-results. After the search is back, it will change the search definition back " +
		"to its original values.";
	}
}
