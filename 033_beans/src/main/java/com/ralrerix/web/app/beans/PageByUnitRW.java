/*
 * Adapts one group-by of a document bean to the page-by unit contract of AbstractPageByUnit. The
 * constructor captures the group-by, its unit and the unit's target, and can build a single
 * element list from the unit's elements. The other methods read the unit, the group-by, the target
 * or the default dataset of the bean's document definition each time they are called. Alias and
 * working-set lookups walk from the bean's instance to that default dataset; when the walk throws,
 * they log a warning and return a fallback value. Most methods wrap their work in entering/exiting
 * log calls that run only when FINE logging is enabled.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWUserAttribute;

import java.util.ArrayList;

class PageByUnitRW extends AbstractPageByUnit {

    private static final String CLASS_NAME ="com.ralrerix.web.app.beans.PageByUnitRW";
    
	/**
	 * Taken from _groupBy in the constructor and never reassigned here, so the unit always belongs
	 * to the group-by held in _groupBy.
	 */
	private RWGroupByUnit _unit;
    private RWGroupBy _groupBy;

	/**
	 * Source of the document property, the instance definition and the datasets; also returned as
	 * the target bean.
	 */
	private RWBean _rwb;

    /**
     * Both arguments are checked before any field is set, so a null argument throws
     * IllegalArgumentException and leaves no partly built object. The element list is built only
     * when init is false; otherwise _lists stays empty.
     */
    PageByUnitRW(RWBean rwb, RWGroupBy groupBy, boolean init) {
        if (groupBy == null)
            throw new IllegalArgumentException();
        if (rwb == null)
            throw new IllegalArgumentException();
        this._groupBy = groupBy;
        this._unit = groupBy.getUnit();
        this._rwb = rwb;
        _lists = new ArrayList<>();
        _target = _unit.getTarget();
        if (!init)
        	initElements();
    }
    
    // read the document-level GroupBy Unit property "ApplyGBToAllLayouts"
    private int applyToAllLayouts() {    	
    	// Stays 0 when the document has no such property; a present value must parse as an int, or
    	// parseInt throws NumberFormatException to the caller.
    	int toAllLayouts = 0;
    	WebProperty prop = _rwb.getRWProperty ("RWDocumentProperties", "ApplyGBToAllLayouts");
    	if(null != prop) {
    		toAllLayouts = Integer.parseInt(prop.getValue());    		
    	}
    	return toAllLayouts;
    }
    
    /**
     * Wraps the unit's elements, in their order, into one list and appends that list to _lists, so
     * _lists holds at most this one list.
     */
    private void initElements() {
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "initElements");

        RWGroupByElements elements = _unit.getElements();
        PageByElementListImpl l = new PageByElementListImpl();
        // Read once before the loop so every element gets the same value.
        int toAllLayouts = applyToAllLayouts();
        
        for (int i = 0; i < elements.size(); i++) {
            RWGroupByElement ie = elements.get(i);
            l.add(new PageByElementImpl(_groupBy,ie, toAllLayouts));
        }
        
        _lists.add(l);
    	
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "initElements");
    }
    
    /** 
     * Return attribute alias
     */
    @Override
    public String getAlias() {
    	if(Log.logger.isLoggable(Level.FINE)) 
    		Log.logger.entering(CLASS_NAME, "getAlias");
    	
    	// Starts from the target's name so that a missing, empty or failed lookup below still
    	// returns a usable alias.
    	String alias = _target.getName();
    	
    	// For targets of type 21 the alias is replaced only when the target is a WebAttributeForm;
    	// otherwise the name is kept.
    	if(_target.getType() == 21) {
    		if (_target instanceof WebAttributeForm) {
        		alias = ((WebAttributeForm)_target).getUseName();

    		}
    	} else {
    		// read the alias from the default dataset's unit definition
    		try {
				RWDataSet rwd = 
				    _rwb.getRWInstance().getDefinition().getDataSets().getDefault();
				if(null!=rwd){
					// The dataset item is found by the target's ID; with no item, the alias keeps
					// the value set before.
					RWDataSetItem rwDataSetItem = (RWDataSetItem) rwd.getAllUnits().get(_target.getID());
					if(null!=rwDataSetItem)
						alias = rwDataSetItem.getAlias();
					// The user attribute's name is used only when the alias is still empty and the
					// dataset holds a user attribute under the same ID.
					if(StringUtils.isEmpty(alias) &&
					    rwd.getUserAttributes().get(_target.getID())!= null) {
						alias = ((RWUserAttribute) rwd.getUserAttributes().get(_target.getID())).getName();
					}
					
				}

			} catch (WebBeanException e) {
				// Each catch logs a warning and returns whatever alias was set before the failure,
				// at the least the target's name.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getAlias", "Cannot retrieve RWInstance to read the unit alias. Will use object's name.", e);
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getAlias", "Cannot retrieve datasets from rwd-definition to read the unit alias. Will use object's name.", e);
			} catch (IllegalArgumentException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getAlias", "Didn't find object '"+alias+"' within the dataset. It might have been removed. Will use object's name.", e);		  
			}
    	}
    	
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "getAlias", alias);
		return alias;
	}
    
    /** 
     * Return workingset for unit 
     */    
    protected WebWorkingSet getWorkingSet(){
    	if(Log.logger.isLoggable(Level.FINE)) 
    		Log.logger.entering(CLASS_NAME, "getWorkingSet");
    	
    	// Null is returned when there is no default dataset or when the lookup chain throws, so
    	// callers must handle null.
    	WebWorkingSet ws = null;
		RWDataSet rwd;
		try {
			rwd = _rwb.getRWInstance().getDefinition().getDataSets().getDefault();
			if(null!=rwd){
				ws = rwd.getWorkingSet();
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSet", "Cannot retrieve RWInstance to read the unit alias. Will use object's name.", e);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getWorkingSet", "Cannot retrieve datasets from rwd-definition to read the unit alias. Will use object's name.", e);
		}

    	
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "getWorkingSet", ws);
    	return ws;
    }    

	@Override
	public int getUnitType() {
    	if(Log.logger.isLoggable(Level.FINE)) 
    		Log.logger.entering(CLASS_NAME, "getUnitType");

		int type = _unit.getType();
		
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "getUnitType", String.valueOf(type));
		return type;
	}
	
	@Override
	public Object getUnit() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getUnit", "Property value", _unit);
		return _unit;
	}

	@Override
	public boolean isSortAvailable() {
    	if(Log.logger.isLoggable(Level.FINE)) 
    		Log.logger.entering(CLASS_NAME, "isSortAvailable");

    	boolean result = false;    	
        // Only target types 12 and 47 allow sorting; every other type gives false.
        switch( _target.getType() ) {
        	case 12:
        	case 47:
        		result = true;        	
        }

    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "isSortAvailable", String.valueOf(result));
    	return result;
	}

	@Override
	public boolean isPivotAvailable(int axis) {
		boolean result = false;
        switch( axis ) {
        	// only this axis supports pivoting for RW
        	case 3:
        		result = true;
        }
		return result;
	}

	/**
	 * Remove is always offered, while delete and rename are never offered; the answers do not
	 * depend on the unit or its target.
	 */
	@Override
	public boolean isRemoveAvailable() {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "isRemoveAvailable", "Property value");
    	}
		return true;
	}

	@Override
	public boolean isDeleteAvailable() {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "isDeleteAvailable", "Property value");
    	}
		return false;
	}

	@Override
	public boolean isRenameAvailable() {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "isRenameAvailable", "Property value");
    	}
		return false;
	}
	
	@Override
	public boolean isPropertiesEditorAvailable() {
    	if(Log.logger.isLoggable(Level.FINE))
     		Log.logger.entering(CLASS_NAME, "isPropertiesEditorAvailable");
		boolean result = true;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isPropertiesEditorAvailable", result);
		return result;
	}	
	
	@Override
	public int getSortType() {
    	if(Log.logger.isLoggable(Level.FINE)) 
    		Log.logger.entering(CLASS_NAME, "getSortType");
		
		// 0 means the group-by has no sorts; when it has several, only the first is read.
		int sortType = 0;
		if(!_groupBy.getSorts().isEmpty()) {
			WebSort sort = _groupBy.getSorts().get(0);
	    	
			// Sort types 3, 9 and 11 give 1 whatever the direction; any other type gives 2 when
			// ascending and 3 when descending. For example, a descending sort of type 5 gives 3.
			switch( sort.getSortType() ) {
				case 3:
				case 9:
				case 11:
					sortType = 1;
					break;
				default :
					sortType = sort.isAscending() ? 2 : 3;

			}
	    	
		}
    	if(Log.logger.isLoggable(Level.FINE)) 
    		Log.logger.exiting(CLASS_NAME, "getSortType", String.valueOf(sortType));
		return sortType;
	}

	@Override
	public String getKey() {
    	if(Log.logger.isLoggable(Level.FINE)) 
    		Log.logger.entering(CLASS_NAME, "getKey");

		String key = _groupBy.getKey();

    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.exiting(CLASS_NAME, "getKey", key);
		return key;
	}

	@Override
	public String getRenameKey() {
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "getRenameKey");

		// Renaming uses the group-by key itself, so this always matches getKey.
		String key = getKey();
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "getRenameKey", key);
		return key;
	}

	@Override
	public WebComponent getTargetBean() {
		// Never null, since the constructor rejects a null bean.
		return _rwb;
	}

	/**
	 * Display type and display forms come from the group-by, not from the unit or its target.
	 */
	@Override
	public int getDisplayType() {
		return _groupBy.getAttributeFormsDisplayType();
	}
	
	@Override
	public WebAttributeForms getDisplayAttrForms() {
		return _groupBy.getDisplayAttributeForms();
	}
}
