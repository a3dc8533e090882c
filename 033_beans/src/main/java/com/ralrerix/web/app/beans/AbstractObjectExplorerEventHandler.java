package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 *An <code>ObjectExplorerEventHandler</code> applies user actions to an <code>ObjectExplorerBean</code>.
 *
 **/
public abstract class AbstractObjectExplorerEventHandler extends AbstractEditorEventHandler 
{
	//********************************************************************
	// Static Members
	//********************************************************************
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractObjectExplorerEventHandler";

	//********************************************************************
	// Member Variables
	//********************************************************************
	
	/** The object explorer bean user actions are applied to */
	protected FolderObjectExplorerBean _folderObjectExplorer;


	/**
	 * Evaluates request keys and dispatches events appropriate to this type of <code>WebBean</code>.
	 * Subclasses should override this method if they will be handling events from callbacks.
	 *
	 * @param requestKeys key-value pair for all web request <br>
	 *
	 * @return <span class="caps">TRUE</span> if one of the requestKeys was handled <code>false</code> otherwise
	 * @exception WebException when data access or other error occurs
	 */
	public boolean processRequest( RequestKeys requestKeys) throws WebException
	{
		// Null keys are reported as not handled, without any dispatch.
		boolean handled = false;
		if (requestKeys == null)
			return handled;
		// If no event is recognised in the keys, the result stays false.
		WebEvent event = getWebEvent(requestKeys);
		
		if (event != null) 
		{
			// Events 98001 to 98004 map to the four abstract handlers that subclasses must supply:
			// browse, search, browse parent and change display format.
			switch (event.getID()) 
			{
				case 98001:
					handled = handleBrowse(requestKeys);
					break;
			
				case 98002:
					handled = handleSearch(requestKeys);
					break;
					
				case 98003:
					handled = handleBrowseParent(requestKeys);
					break;

				case 98004:
					handled = handleChangeDisplayFormat(requestKeys);
					break;
					
				// Any other event id goes to the editor handler, so inherited editor events still
				// work.
				default:
					handled = super.processRequest( requestKeys );
					break;
			}
		}
		
		return handled;
	}
	
	
	/**
	 * Applies changes made to the <code>FrameBean</code> to the 
	 *  <code>ObjectSource</code>.
	 *
	 * @param requestKeys key-value pair for all web request
	 * @return <code>true</code> if the cancel request was handled <code>false</code> otherwise
	 * @exception WebException when data access or other error occurs
	 */
	public boolean handleApply (RequestKeys requestKeys) throws WebException 
	{
		//NO MEANING FOR THE OBJECT EXPLORER
		return false;
	}

	
	
	/**
	 * Handles browse request.
	 * All subclasses should override this method.
	 *
	 * @param requestKeys key-value pair for all web request
	 * @return <code>true</code> if the handle browse event was handled <code>false</code> otherwise
	 * @exception WebException when data access or other error occurs
	 */
	public abstract boolean handleBrowse(RequestKeys requestKeys) throws WebException;
	
	/**
	 * Handles search request.
	 * All subclasses should override this method.
	 *
	 * @param requestKeys key-value pair for all web request 
	 * @return <code>true</code> if the handle search event was handled <code>false</code> otherwise
	 * @exception WebException when data access or other error occurs
	 */
	public abstract boolean handleSearch(RequestKeys requestKeys) throws WebException;
	
	/**
	 * Handles browse up request.
	 * All subclasses should override this method.
	 *
	 * @param requestKeys key-value pair for all web request
	 * @return <code>true</code> if the handle browse parent event was handled <code>false</code> otherwise
	 * @exception WebException when data access or other error occurs
	 */
	public abstract boolean handleBrowseParent(RequestKeys requestKeys) throws WebException;
	
	/**
	 * Handles change the grid display format request.
	 * All subclasses should override this method.
	 *
	 * @param requestKeys key-value pair for all web request
	 * @return <code>true</code> if the change display format was handled <code>false</code> otherwise
	 * @exception WebException when data access or other error occurs
	 */
	public abstract boolean handleChangeDisplayFormat(RequestKeys requestKeys) throws WebException;


}
