package com.ralrerix.web.objects.rw;

/**
 * get, getAsObject and getOriginalParentKey take an index from 0 to size()-1. The paste-count
 * getters use getPasteCountsSize() instead.
 */
public interface RWClipboard {

	public int size();
	
	public RWUnitDef get(int ix);
	
	public RWObject getAsObject(int ix);
	
	public String getOriginalParentKey(int ix);
	
	public boolean isCrossSection();
	
	//this will return the size of the number of units that set a new paste count
	public int getPasteCountsSize();
	
	//this will return the key of the unit that set a new paste count. the index should be obtained from getPasteCountsSize();
	public String getPasteCountKey(int ix);
	
	//this will return the new paste count set for the unit at the passed in index
	public int getPasteCount(int ix);
}
