/*
 * Wraps a List as the base object. getBaseObject returns the list's first element, or null when
 * the list is empty. isEmpty is true only for a non-null list of size zero. setBaseObject rejects
 * null and non-List values, logging each at SEVERE before throwing. setList stores its argument
 * without these checks, and getList returns the stored list. getType always returns the constant
 * 1.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;

import java.util.List;

public class ListObjectInfo extends
		BaseObjectInfo {

	private final static String CLASS_NAME = "com.ralrerix.web.tags.ListObjectInfo"; //$NON-NLS-1$
	
	/**
	 * @param baseObject the list which will be iterated; must be a non-null List
	 */
	public ListObjectInfo(Object baseObject){
		setBaseObject(baseObject);
		}
	
	public boolean isEmpty(){
		if((_baseObject != null) && ((List)_baseObject).size() == 0 ){
			return true;
		}
		return false;
	}
	
	public int getType(){
		return 1;
		}
		
	public Object getBaseObject(){
			if(isEmpty())
			{
				return null;
			}
			return ((List)_baseObject).get(0);
		}
		
	public void setBaseObject(Object list) throws ClassCastException,IllegalArgumentException{
		if (list == null) {
	          IllegalArgumentException e = new IllegalArgumentException("parameter baseObject used to set the List is null"); //$NON-NLS-1$
	          Log.logger.logp(Level.SEVERE, CLASS_NAME, "setBaseObject", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
	          throw e;
	        }
		try
		{
		    // The cast's ClassCastException is caught and replaced by one with a descriptive
		    // message, which is logged before it is thrown.
		    _baseObject = (List)list;
		}
		catch(ClassCastException e)
		{
            ClassCastException ex = new ClassCastException("parameter baseObject is not a list"); //$NON-NLS-1$
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "setBaseObject", "EXCEPTION", ex); //$NON-NLS-1$ //$NON-NLS-2$
	            throw ex;
		}
	}
	
	public void setList(List list){
		_baseObject = list;
	}
	
	public List getList(){
		if(_baseObject != null){
			return (List)_baseObject;
		}
		return null;
	}
}
