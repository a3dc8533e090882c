/*
 * Backs an import wizard that needs a cube looked up from a report id. setReportID stores the id;
 * getCube resolves it lazily through the session's object source and caches the result.
 * getCubeName falls back to "New Cube" while no cube is resolved. doCollectData sets XML status 3
 * and triggers the lookup during data collection, and events go to a new
 * ImportWizardEventHandlerImpl.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Document;

class ImportWizardBeanImpl extends AbstractWebBean implements ImportWizardBean{

    /**
     * Cached cube; stays null until a lookup succeeds.
     */
    private WebObjectInfo _cube=null;  
    private String _reportID;  

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ImportWizardBeanImp";


    protected void saveXMLState(XMLStateSerializer out, int stage) {
        
    }

    protected void doFlatState(FlatStateSerializer out, int stage,
            FlatStateTokenizer in) {
           
    }

    protected void doCollectData() throws WebBeanException {
     
        setXMLStatus(3);
        // The result is discarded; the call only fills the cache.
        getCube(); 
    }

    protected AbstractHandler getStateHandler() {
        return null;
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new ImportWizardEventHandlerImpl();
    }

    public int getType() {
        return 0;
    }

    public Document getDocument() throws WebBeanException {
        return null;
    }


    public String getCubeName() {
        String result="New Cube";
        
        WebObjectInfo cube = getCube();
        if(cube!=null)
            result = cube.getDisplayName();
        
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.ImportWizardBean#setReportID(java.lang.String)
     */
    public void setReportID(String id) 
    {
        // Changing the id after a cube is cached does not reload it, because getCube looks up only
        // while _cube is null.
        _reportID=id;
    }
    

    public WebObjectInfo getCube() 
    {
        // A lookup needs a session and a non-empty id; a failed lookup leaves _cube null, so later
        // calls try again.
        if ((_cube == null) && (getSessionInfo() != null)
            && StringUtils.isNotEmpty(_reportID)) 
            {
	            try 
	            {
	                // object type 3 is the cube
	                _cube = getSessionInfo().getFactory().getObjectSource().
	                		getObject(_reportID, 3, true);
	            } catch (WebObjectsException e1) {
	               // the cube stays unresolved
	            } catch (IllegalArgumentException e) {
	               // the cube stays unresolved
	            }
            }
        
        return _cube;
    }


}
