/*
 * A configuration node that keeps IPAChild entries under their ids and stamps its own ts attribute
 * with the current GMT time whenever a child is added or deleted. Children live in the inherited
 * element map, so getChildren walks that map and keeps only IPAChild values.
 * getChildrenFromFilteredList reads the separately registered "child" list instead.
 * getChildPosition numbers children by their order in getChildren.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationElement;

import java.util.ArrayList;
import java.util.List;

class IPANodeImpl extends IPAChild implements IIPANode {
		
	public static final String CLASS_NAME = "com.ralrerix.web.ipa.IPANodeImpl";
	
public IPANodeImpl(){
	}
public void addChild(String id, IPAChild node){
	setElement(id, node);
	setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
	}

public void deleteChild(String id){
	delete(id);
	setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
}
/**
 * The cast throws ClassCastException if the element stored under this id is not an IPAChild.
 */
public IPAChild getChild(String id){
	return (IPAChild)getElement(id);
	}
public List<IPAChild> getChildren(){	
		List<IPAChild> list = new ArrayList<IPAChild>();
		HashList hl = getElements() ;
		// With no stored elements an empty list is returned, never null, so callers can take
		// size() directly.
		if (hl == null) return list;
		for (Object okey : hl.keys())
		{
			ConfigurationElement cfe = (ConfigurationElement) hl.get(okey);
			if (cfe instanceof IPAChild) {
				IPAChild ipachild = (IPAChild)cfe;
				list.add(ipachild);
			}
			
		}
		return list;		
	}
/*
 * get the filtered children from the "child" list.
 */
public List<IPAChild> getChildrenFromFilteredList(){	
	List<IPAChild> list = new ArrayList<IPAChild>();
	FilteredList filteredList = getList("child");
	if (filteredList == null) return list;
	for (int i = 0; i<filteredList.size(); i++)
	{
		AbstractConfigurationElement cfe= (AbstractConfigurationElement)filteredList.get(i);
		if (cfe instanceof IPAChild) {
			IPAChild ipachild = (IPAChild)cfe;
			list.add(ipachild);
		}
	}
	return list;		
}

/**
 * Returns the zero-based index in the getChildren order, or -1 when nothing matches; ids compare
 * case-insensitively, so "ab" finds a child stored as "AB".
 */
public int getChildPosition(String id){
	int pos=-1;
	List<IPAChild> ls = getChildren();
	for (int i =0;i<ls.size();i++)
	{
		IPAChild child = (IPAChild) ls.get(i);
		if (child.getId().equalsIgnoreCase(id))
		{
			pos =i;
			break;
		}
	}
	return pos;
}
public String getTimeStamp(){
	return getStrAttribute(ATT_TS);
}
public void setTimeStamp(String mTs){
	setStrAttribute(ATT_TS, mTs);
}
public final static String ATT_TS="ts";
}
