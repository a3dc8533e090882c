/*
 * Adds flag bits 8448 to the superclass search flags whenever the type list contains 8704.
 */
package com.ralrerix.web.app.beans;

class AdminSearchBeanImpl extends SearchBeanImpl 
{
    
    /**
     * Returns max objects allowed to retrieve.
     */
    public int getMaxObjects()
    {
    	return _maxObjects; 
    }    

	protected int getSearchObjectFlags()
	{
		int flag = 0;
		if (_types.contains(8704)) {
			flag = 8448;
		}
		return super.getSearchObjectFlags() | flag;
	}    
}
