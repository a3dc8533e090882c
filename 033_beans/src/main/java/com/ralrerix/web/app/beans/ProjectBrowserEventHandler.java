package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.DataExplorerBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 * This class is the Event Handler for ProjectBrowser component.
 */
public class ProjectBrowserEventHandler extends AbstractAppComponentEventHandler
		implements EnumProjectBrowserEvents
{
	private static final String CLASS_NAME = 
		"com.ralrerix.web.app.beans.ProjectBrowserEventHandler";
	
	ProjectBrowser _projectBrowser = null;

	ProjectBrowserEventHandler()
	{
		 setHandlerType(83);
	}

	/**
	 * Associates the web component with this event handler and keeps a
	 * reference to it when it is a ProjectBrowser.
	 *
	 * @param  webComponent  The web component that this event handler is
	 *                       associated with.
	 */
	public void setWebComponent(WebComponent webComponent)
	{
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME , "setWebComponent", webComponent);
		}

		super.setWebComponent(webComponent);

		if (webComponent instanceof ProjectBrowser)
		{
			_projectBrowser = (ProjectBrowser) webComponent;
		}

		
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME , "setWebComponent");
		}
	}
	
    /**
     * Override so the data explorer is hidden whenever an event other than
     * the change display format event is processed.
     */
    public boolean processRequest(RequestKeys keys)
        throws WebException
    {
        boolean eventProcessed = false;
        // Event IDs come from the request keys; -1 means no event was recognised, and then nothing
        // is dispatched and the method returns false.
        int eventID = this.getEventID(keys);

        // 83005: change display format
        if ( 83005 != eventID ) {
            // _projectBrowser is set only by setWebComponent when the component is a
            // ProjectBrowser; without that, this line throws NullPointerException.
            _projectBrowser.setDataExplorerStatus(false);
        }
        
        if (eventID != -1)
        {
            // Handles the events for modifying the report, browsing and searching
            // with the DataExplorer, and changing the display format.
            switch (eventID)
            {
            case 83005:
                eventProcessed = handleChangeDisplayFormat( getWebEvent(keys));
                break;
            // executes re-browsing a DataExplorer selection
            case 83002: 
                eventProcessed = handleDataExplorerBrowse( getWebEvent(keys) );
                break;
            case 83003: 
				_projectBrowser.setDataExplorerStatus(true);
                eventProcessed = handleDataExplorerSearch( getWebEvent(keys) );
                break;
            case 83004:
                eventProcessed = handleDataExplorerBrowseWithPath( getWebEvent(keys));
                break;
            // The report is modified only when the target is a ReportBean that offers both the
            // "modify-report-list" and "web-pivot" features; otherwise the event is reported as
            // not processed.
            case 83001:
                WebEvent webEvent = getWebEvent(keys);
                WebComponent target = _projectBrowser.getTargetBean();
                if (target != null && target instanceof ReportBean) {
                    ReportBean reportBean = (ReportBean) target;

                    if(reportBean.isFeatureAvailable("modify-report-list") && reportBean.isFeatureAvailable("web-pivot"))
                    {
                        eventProcessed = modifyReportBean(keys, webEvent, reportBean);
                    }

                }
                break;
            default:
                // IDs outside the 83001 to 83005 set go to the inherited handler.
                eventProcessed = super.processRequest(keys);
                break;
            }
        }
        return eventProcessed;
    }
	
	/**
	* handles the change display format event.
	*
	* @param event change event
	*
	* @throws WebException
	*/
	private boolean handleChangeDisplayFormat(WebEvent event) throws WebException
	{

		String isDataExplorerEvent = event.getArgumentValue(83004);
		String displayFormat = event.getArgumentValue(98006);

		// With the data explorer open, a format change that did not come from the explorer only
		// stores "list" in the browser settings and returns false, without forwarding any event.
		if (_projectBrowser.isDataExplorerOpen() &&  ! "1".equals(isDataExplorerEvent))
		{
			AppContext aContext = null;
			if ( (aContext = ((AppComponent) _projectBrowser).getAppContext()) != null)
			{
				aContext.getBrowserSettings().setValue("obDF","list");
			}
			
		} else {

			// A change that came from the data explorer closes it and forces the "tree" format,
			// whatever format the request asked for.
			if ("1".equals(isDataExplorerEvent)){
				_projectBrowser.setDataExplorerStatus(false);
				displayFormat = "tree";
			}
		
        	FolderObjectExplorerBean folderObjExplorerBean = (FolderObjectExplorerBean)_projectBrowser.getChildByClass(FolderObjectExplorerBean.class);
			if (folderObjExplorerBean != null){
	            WebEvent changeEvent = folderObjExplorerBean.getWebEvent(98004);
				if (changeEvent != null)
				{
					// Only argument 98001 is copied under its own ID; the value of 4104001 is
					// carried into 98002.
					changeEvent.setArgumentValue(98001, event.getArgumentValue(98001));
					changeEvent.setArgumentValue(98002, event.getArgumentValue(4104001));
					changeEvent.setArgumentValue(98006, displayFormat);
					
					return folderObjExplorerBean.handleRequest(new StringRequestKeys(changeEvent, 352));
				} 
			}
			// Returns false when the folder explorer child or its 98004 event is missing.
			return false;
		} 
		return false;
	}
    
    /**
     * handles the search event for a text string using the Data Explorer
     *
     * @param event search event
     *
     * @throws WebException
     */
    private boolean handleDataExplorerSearch(WebEvent event) throws WebException
    {
    	// get the user search string 
        String userSearchString = getArgumentValue(event, 4104005);        
        // search with other arguments in Data Explorer set to null. Search for user search string only.
        return executeBrowseEvent(null, null, null,userSearchString,null );
    }

    /**
     * handles the browse event for a non-leaf object in the Data Explorer.
     *
     * @param event browse event
     *
     * @throws WebException
     */
    private boolean handleDataExplorerBrowse(WebEvent event) throws WebException
    {
    	_projectBrowser.setDataExplorerStatus(true);
    	
    	// get the Object ID from event 
    	String objId = getArgumentValue(event, 1001);

    	// get the type and name from event
        String objType = getArgumentValue(event, 4104003);
        String objName = getArgumentValue(event, 4104004);
        
        // get the browse path selection, formatted as "<type>__<label>"
        String objectBrowsePath = getArgumentValue(event, 83003);

        // A browse path, when present, takes precedence over the object ID, type and name read
        // above.
        if (objectBrowsePath != null) 
        {
            // Expected form is "<type>__<label>"; for example "8__Reports" gives type 8 and label
            // "Reports". Only the first "__" splits, so the label may contain more "__".
            int separatorLocation = objectBrowsePath.indexOf("__");
            if (separatorLocation < 0)
            {
                throw new IllegalArgumentException("Invalid format for Browse Path Selection : "+objectBrowsePath);
            }
            String label = objectBrowsePath.substring(separatorLocation+"__".length()) ;
            // A non-numeric type part throws NumberFormatException, and a missing separator throws
            // IllegalArgumentException; neither is caught here.
            int tileType = Integer.parseInt(objectBrowsePath.substring(0, separatorLocation));
            // 8: folder
            if (tileType == 8)
            {
                // handling objects of type folder in the data explorer path
                _projectBrowser.setDataExplorerStatus(false);
                // Folder entries leave the data explorer and are browsed in the object browser,
                // with the label used as the folder path.
                return executeFolderBrowseEvent(label);
            }else{
                // handling all other object types in the data explorer path
                return handleDataExplorerSelect(event, tileType, label);
            }
        }
        else
        {
            return executeBrowseEvent(objId, objType, objName,getArgumentValue(event, 4104005),
                    getArgumentValue(event, 4104001));
        }
    }
    
    private boolean handleDataExplorerBrowseWithPath(WebEvent event) throws WebException
    {
        _projectBrowser.setDataExplorerStatus(true);
        return executeBrowseWithPathEvent(
                getArgumentValue(event, 4104005),
                getArgumentValue(event, 4104001),
                getArgumentValue(event, 4104009));
    }
    
    /**
     * handles the browse event for a folder object in the Data Explorer.
     * 
     * @param folderPath The complete folder path
     * @return true if the event was handled successfully
     */
    private boolean executeFolderBrowseEvent(String folderPath)
        throws WebException
    {
        // retrieve the allObjectBrowser Bean and send the event for browsing folders.
        AllObjectBrowserBean allObjBean =  (AllObjectBrowserBean)_projectBrowser.getChildByClass(AllObjectBrowserBean.class);
        // The AllObjectBrowserBean child and its 98001 event are not null-checked here, unlike the
        // other child lookups in this class.
        WebEvent allObjBrowserEvent = allObjBean.getWebEvent(98001);
        allObjBrowserEvent.setArgumentValue(98001, folderPath);        
        return allObjBean.handleRequest(new StringRequestKeys(allObjBrowserEvent, 352));
    }
    
    /**
     * handles the browse event for a non-leaf object in the Data Explorer.
     * 
     * @param event Browse event
     * @param targetTileType the type of the target item
     * @param targetTileLabel the label (name) of the target item
     * @return true if the event was handled successfully
     */
    private boolean handleDataExplorerSelect(WebEvent event, int targetTileType, String targetTileLabel)
        throws WebException
    {
        // Returns false when the data explorer child, found by type 1048576, or its select event
        // is absent.
        DataExplorerBean dataExplorerBean = (DataExplorerBean)_projectBrowser.getChildByType(1048576) ;
        if ( dataExplorerBean != null ) {
            WebEvent selectEvent = dataExplorerBean.getWebEvent(4104002);
            if ( selectEvent != null ) {
                selectEvent.setArgumentValue(4104006, targetTileLabel );
                selectEvent.setArgumentValue(4104007,    String.valueOf(targetTileType) );
                return dataExplorerBean.handleRequest(new StringRequestKeys(selectEvent, 352));
            }
        }
        return false;
    }
    
    private boolean executeBrowseEvent(String objId, String objType, String objName, String userSearchStr, String folderId)
    throws WebException
    {
        DataExplorerBean dataExplorerBean = (DataExplorerBean)_projectBrowser.getChildByType(1048576) ;
        AllObjectBrowserBean allObjBean =  (AllObjectBrowserBean)_projectBrowser.getChildByClass(AllObjectBrowserBean.class);
        if ( dataExplorerBean != null ) {
            // All five arguments are set even when null, so values left over from an earlier
            // browse do not carry into this one.
            WebEvent dataExplorerBrowseEvent = dataExplorerBean.getWebEvent(4104001);
            if ( dataExplorerBrowseEvent != null ) {
                dataExplorerBrowseEvent.setArgumentValue(1001, objId );
                dataExplorerBrowseEvent.setArgumentValue(4104003, objType);
                dataExplorerBrowseEvent.setArgumentValue(4104004, objName );
                dataExplorerBrowseEvent.setArgumentValue(4104005, userSearchStr );
                dataExplorerBrowseEvent.setArgumentValue(4104001, folderId );
                StringRequestKeys keys = new StringRequestKeys(dataExplorerBrowseEvent, 352);                
                // mark the object browser as having a data explorer
                allObjBean.setHasDataExplorer(true);
                return dataExplorerBean.handleRequest(keys);
            }
        }
        return false;
    }
    
    private boolean executeBrowseWithPathEvent(String userSearchStr, String folderId, String path)
    throws WebException
    {
        DataExplorerBean dataExplorerBean = (DataExplorerBean)_projectBrowser.getChildByType(1048576) ;
        AllObjectBrowserBean allObjBean =  (AllObjectBrowserBean)_projectBrowser.getChildByClass(AllObjectBrowserBean.class);
        if ( dataExplorerBean != null ) {
            WebEvent dataExplorerBrowseEvent = dataExplorerBean.getWebEvent(4104003);
            if ( dataExplorerBrowseEvent != null ) {
                dataExplorerBrowseEvent.setArgumentValue(4104005, userSearchStr );
                dataExplorerBrowseEvent.setArgumentValue(4104001, folderId );
                dataExplorerBrowseEvent.setArgumentValue(4104009, path);
                // The fixed "true" in 4104012 is the only argument sent with a path browse that
                // the plain browse does not send.
                dataExplorerBrowseEvent.setArgumentValue(4104012, "true");
                StringRequestKeys keys = new StringRequestKeys(dataExplorerBrowseEvent, 352);
                // mark the object browser as having a data explorer
                allObjBean.setHasDataExplorer(true);
                return dataExplorerBean.handleRequest(keys);
            }
        }
        return false;
    }
    
    private boolean modifyReportBean(RequestKeys keys, WebEvent event, ReportBean reportBean) throws WebException 
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "modifyReportBean", new Object[] {keys, event, reportBean} );
        }
        boolean rc = false;

        try {
            GenericWebEvent reportEvent = null;
            String arg = this.getArgumentValue(event, 83001);
            String newStartPixels = "";
            String newEndPixels = "";
            String newCalcsStr = "";
            int gridStart = 0;            
            
            // argument format: axis~gridEnd~~startValue~endValue
            if (arg != null) {
                // Exactly five "~" fields are needed, and the gridEnd field is parsed with a
                // fallback of 0. Any other count leaves reportEvent null, so nothing is sent and
                // false is returned.
                String[] params = StringUtils.split(arg, "~");
                if (params.length == 5) {
                    String newAxis = params[0];
                    int gridEnd = HTTPHelper.fixInt(params[1], 0);
                    newStartPixels = params[3];
                    newEndPixels = params[4];
                    
                    boolean showGrid = true;
                    ReportFrameBean rf = (ReportFrameBean) this.getWebComponent().getRoot().getChildByClass(ReportFrameBean.class);
                    
                    if (rf != null) {
                        // The grid is shown only when the report frame is in design mode 0; with
                        // no frame it stays shown.
                        showGrid = rf.getDesignMode() == 0;
                    }
                    
                    // A gridEnd of 4 uses the 4096028 event, which carries axis and pixel
                    // positions. Any other value uses 4096007, which also sends gridEnd, the last
                    // row position and a fixed 1 in 4008.
                    if (gridEnd == 4) {  
                        try {
                            reportEvent = (GenericWebEvent)((ReportBean) reportBean).getViewBean().getWebEvent(
                                4096028);
                        } catch (Exception e) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyReportBean", e.getMessage(), e);
                        }
                        
                        if (reportEvent != null) {
                            reportEvent.setArgumentValue(4122, newAxis);
                            reportEvent.setArgumentValue(4031, newStartPixels);
                            reportEvent.setArgumentValue(4201, newEndPixels);
                            reportEvent.setArgumentValue(4110, (showGrid ? Boolean.TRUE : Boolean.FALSE).toString());
                        }
                    } else {
                        try {
                            reportEvent = (GenericWebEvent)((ReportBean) reportBean).getViewBean().getWebEvent(
                                4096007);
                        } catch (Exception e) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyReportBean", e.getMessage(), e);
                        }
                        
                        if (reportEvent != null) {
                            reportEvent.setArgumentValue(4026, String.valueOf(gridEnd));           
                            reportEvent.setArgumentValue(4200, newEndPixels);
                            reportEvent.setArgumentValue(4014, newStartPixels);
                            reportEvent.setArgumentValue(4027, newAxis);
                            reportEvent.setArgumentValue(4009, HTTPHelper.getLastRowPosition(reportBean));
                            reportEvent.setArgumentValue(4008, String.valueOf(1));
                            reportEvent.setArgumentValue(4110, (showGrid ? Boolean.TRUE : Boolean.FALSE).toString());
                        }
                    }
                }
            }
                      
            if (reportEvent != null) {
                rc = reportBean.handleRequest(new StringRequestKeys(reportEvent, 352));
            }
            
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "modifyReportBean", String.valueOf(rc));
            }
        }
        return rc;
    }
}
