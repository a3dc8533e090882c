/*
 * Context menu action builder that hands its shortcut to AbstractActionControlBuilder under the
 * key "sct".
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

public class SelectControlTargets extends AbstractActionControlBuilder
{
	
	public SelectControlTargets(Shortcut action)
	{
		super(action,"sct");
	}
	    
}
