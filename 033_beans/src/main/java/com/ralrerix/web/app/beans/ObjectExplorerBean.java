package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebDisplayUnit;

import java.util.ArrayList;

/**
 * Bean device for the generic object explorer function. This bean can be used to drill through a graph of 
 * WebDisplayUnit objects. 
 */
public interface ObjectExplorerBean extends AppComponent {
	/**
	 * Each element is an ancestor of the current unit, used to drill back up the graph of
	 * WebDisplayUnit objects.
	 */
	public ArrayList getAncestors(); 

	public ArrayList getContents();

	/**
	 * Retrieves a list of contents in the "current unit".
	 * @param all let the function know if we want all of the objects in the unit or just the ones that are "interesting"
	 * @return the contents of this unit (WebLinks), including slices and small value previews.
	 */
	public ArrayList getContents(boolean all);
	
	/**
	 * Retrieves a list of links to peer objects of the active unit.
	 * @return the links to peer objects of this unit (WebLinks), including peers of ancestors.
	 */
	public ArrayList getLinks();

	public int getTotalObjectCount();

	public int getObjectCount();

	public WebDisplayUnit getCurrentUnit(); 

	/**
	 * Block begin and block count page through the contents of the current unit.
	 */
	public int getBlockBegin();
	public void setBlockBegin(int begin);

	public int getBlockCount();
	public void setBlockCount(int count);

	/**
	 * The value set here is what getTypeRestriction returns unless a search supplies its own type
	 * restriction.
	 */
	public void setTypeRestriction(String theDtlsType);

	/**
	 * Get the type restriction for the search in if it is a search or the type restriction set via the URL parameter
	 */
	public String getTypeRestriction();
	
	public String getSearchName();

	/**
	 * The error message is kept on the bean so a later render can show it.
	 */
	public void setErrorMessage(String mesg);
	public String getErrorMessage();
}
