package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebDerivedElements;

/*
 * browses the derived elements of the parent editor
 */
public interface DerivedElementsBrowserBean extends ObjectExplorerBean
{
	// object order by delta offset.
	public int move( String id, int offset );

    /*
     * access parent bean
     */
    public boolean isEditable();
    /*
     * access parent bean
     */
    public WebDerivedElements getDerivedElements();
    /*
     * access parent bean
     */
    public boolean shallEditName();

        
}
