package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ProjectInformation;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.transforms.ProjectsTransform;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.transform.Transform;

import java.util.ArrayList;

/**
 * This retrieves the list of available projects from the Session Manager and makes 
 * them available for the Page Generator and transformations.
 */
class ProjectsBeanImpl extends AbstractAppComponent 
    implements ProjectsBean
{
	/**
	 * Starts at 1; collectData sets it to 4 when the project list cannot be obtained, and
	 * getXMLStatus reports that value.
	 */
	private int _status = 1;
    private static final String CLASS_NAME = 
        "com.ralrerix.web.app.beans.ProjectsBeanImpl";
    
    /**
     * Constructs a new ProjectBeanImpl object.
     *
     */
    public ProjectsBeanImpl()
    {
    }
    
    /**
     * The array list of available projects.
     */
    private ArrayList _projectsList = null;
    
    /**
     * The array list of projects that reported an error code.
     */
    private ArrayList _issuesList = null;
   
    /**
     * Returns the list of available projects.
     * @return An ArrayList of available projects.  Each member of this array will be 
     *         a ProjectInformation object.
     */
    public ArrayList getProjectList(){

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, 
                    "getProjectList", "Property value", this._projectsList);
        }

        return _projectsList;
    }
    
    /**
     * Returns the list of projects that cannot be used.
     * @return The ArrayList of projects that cannot be used.
     */
    public ArrayList getProjectErrorList(){

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, 
                    "getProjectErrorList", "Property value", this._issuesList);
        }

        return _issuesList;
    }
    
    /**
     * Obtains a list of available projects.
     */
    public void collectData() throws WebBeanException {

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "collectData");
        }
        super.collectData();

        // Stays null when there is no session manager or the lookup fails, which leaves both lists
        // empty.
        ArrayList tmpList = null;
        WebAppSessionManager webSessionManager = this.getAppContext().getAppSessionManager();

        if (webSessionManager != null) {
            try {
                tmpList = webSessionManager.getProjectsList();
            }
            catch (WebAppException wae){
                Log.logger.logp(Level.SEVERE, CLASS_NAME, 
                        "collectData", "Session Manager could not setup the project list correctly. No projects will be displayed.", wae);
                _status = 4;
                
                // report the error code to the container
                getAppContext().getContainerServices().sendError(wae.getErrorCode());
            }

        }

        // split the projects into usable ones and ones that reported an error
        _projectsList = new ArrayList();
        _issuesList = new ArrayList();

        if(tmpList != null && tmpList.size() > 0)
        {
            for(int i=0;i<tmpList.size();i++)
            {
                ProjectInformation pinfo = (ProjectInformation)tmpList.get(i);
                // Any nonzero error code moves the project to the issues list; only projects with
                // code 0 count as available.
                if(pinfo.getErrorCode() != 0)
                {
                    _issuesList.add(pinfo);
                }
                else
                {
                    _projectsList.add(pinfo);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "collectData");
        }
    }
    
    /**
     * Returns the status of this component to the Page Generator.  The status will 
     * indicate an error if the project list could not be obtained; otherwise the
     * inherited status is returned.
     */
    public int getXMLStatus()
    {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getXMLStatus");
        }

        int retVal;
        // Only the error value 4 overrides the inherited status; any other value of _status defers
        // to the superclass.
        if(4 == _status)
        {
            retVal = _status;
        }
        else
        {
            retVal =  super.getXMLStatus();
        }

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getXMLStatus", String.valueOf(retVal));
        }

        return retVal;
    }
    
    /**
     * Renders the bean with its transform instance, or with a ProjectsTransform
     * when no suitable transform is available.
     */
    public MarkupOutput generateOutput()
    {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "generateOutput");
        }
        
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        try{
            Transform transform = null;
            TransformInstance transInstance = this.getTransformInstance();
            
            // The configured transform is used only if it accepts this bean; otherwise
            // ProjectsTransform is the fallback.
            if (transInstance != null && transInstance.getTransform().canTransform(this)){
                output.append(this.transform(transInstance));
            }
            else{
                Log.logger.logp(Level.WARNING, CLASS_NAME, 
                        "generateOutput", "No transform was found to use with ProjectsBean. "
                                        + "Default will be used.");
                transform = new ProjectsTransform();
                transform.transform(this, output);                
            }
        }
        catch(Exception ex){
            Log.logger.logp(Level.WARNING, CLASS_NAME, 
                    "generateOutput", ("Error while transforming ProjectsBean: "+ ex.getMessage()));            
        }

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "generateOutput", output);
        }

        return output;
    }
    
	/**
     * Returns the instance of the default event handler associated with this
     * bean.  For this bean, a SysEventHandler is used.
     *
     * @return The instance of the default event handler associated with this
     * bean.
     */
    protected WebEventHandler newDefaultEventHandler()
    {
        return new SysEventHandler();
    }
}
