/*
 * Adds a child lookup to a persistable app component: searchChildByClass returns the first child,
 * by index, that is an instance of the given class, or null if none matches or the class is null.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebComponent;

class AbstractFrameContainerBean extends AbstractPersistableAppComponent {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractFrameContainerBean";
	
	protected WebComponent searchChildByClass(Class cl) {
		WebComponent rval = null;
		
		if( cl == null )
			return rval;
		
		for(int i = 0, n = getChildCount(); i < n; i++)
		{
			if ( cl.isInstance( getChild(i) ) )
			{
				rval = getChild(i);
				return rval;
			}
		}
		
		return rval;
	}
}
