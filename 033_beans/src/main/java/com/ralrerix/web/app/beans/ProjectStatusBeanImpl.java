package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.ProjectStatusTransform;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebProjectStatus;
import com.ralrerix.web.transform.Transform;

/**
 * Displays the project status information for the current project.  None, 
 * some or all of a description of the status of the project can be
 * shown, along with optional display policies.  The information shown can be
 * anything the administrator likes: planned outages, project changes, 
 * announcements, etc.
 */
class ProjectStatusBeanImpl extends AbstractAppComponent
        implements ProjectStatusBean
{
    private static final String CLASS_NAME = 
        "com.ralrerix.web.app.beans.ProjectStatusBeanImpl";
	/**
	 * Defaults used until collectData succeeds: empty status, not shown, shown at top.
	 */
	private String _status = ""; 
	private boolean _statusShown = false;
	private boolean	_statusAtTop = true;
    
    /**
	 * Constructs a new ProjectStatusBeanImpl object.
     * 
     */
    public ProjectStatusBeanImpl()
    {
	}
    
    /**
     * Renders the bean with its default transform, or with a
     * ProjectStatusTransform when no transform is set.
     */
    public MarkupOutput generateOutput()
    {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "generateOutput");
        }

        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        
        Transform transform = null;
        // A configured default transform wins; otherwise a new ProjectStatusTransform is built on
        // every call.
        if(hasTransform())
        {
            transform = (Transform)getDefaultTransform().getTransform();
        }
        else
        {
            transform = new ProjectStatusTransform();
        }
    
        transform.transform(this, output);

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "generateOutput", output);
        }

        return output;
    }
    
    /**
     * Obtains the project status information.  If no status information is
     * available, the properties are left unchanged.  If it cannot be obtained
     * because of an error, the status is marked as not shown and the status
     * is set to "top".
     */
    public void collectData()
    {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "collectData");
        }

		WebProjectStatus status = null;
		try {
		    // Any null along this session chain raises an exception, which the catch below handles
		    // like any other failure.
		    status = 
		        getAppContext().getAppSessionManager().getActiveSession().getFactory().getProjectSource().getProjectStatus();
		    // A null status logs at INFO and keeps the previous values, which may come from an
		    // earlier collectData on this bean.
		    if ( status != null )
		    {
		        setStatus( status.getStatus() );
				setStatusShown( status.isStatusShown() );
				setStatusShownAtTop( status.isStatusShownAtTop() );
		    }
		    else
		    {
                Log.logger.logp(Level.INFO, CLASS_NAME, 
                        "collectData", "Project Status information not available for this project");			    
		    }			
		}
		catch (Exception e ) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, 
                    "collectData", "Could not obtain Project Status information: "+e.getMessage(), e);
			setStatusShown( false );
			setStatusShownAtTop( true );
		}   
		
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "collectData");
        }
    }
    
	/**
	 * Returns status information for the current project.
	 * 
	 * @return A string containing project status information for the current
	 *         project.
	 */
    public String getStatus()
    {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, 
                    "getStatus", "Property value", this._status);
        }
        
        return _status;
    }
    
	/**
	 * Determines if any the status information should be shown.
	 * 
	 * @return boolean indicates true if some status is to be shown
	 */
    public boolean isStatusShown()
    {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, 
                    "isStatusShown", "Property value", String.valueOf(this._statusShown));
        }
        
        return _statusShown;
    }

	/**
	 * Directs the display policy for the status.
	 * 
	 * @return boolean indicates whether it should be displayed at the top of the page
	 */
    public boolean isStatusShownAtTop()
    {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, 
                    "isStatusShownAtTop", "Property value", String.valueOf(this._statusAtTop));
        }
        
        return _statusAtTop;
    }
    
    /**
     * Sets the project status information to be shown.
     * @param status the status information
     */
    private void setStatus(String status) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, 
                    "setStatus", "Property value", status);
        }
        
        this._status = status;
    }
    
    /** Sets the indicator for whether or not the status should be shown
     * @param b the boolean value to set
     */
    private void setStatusShown(boolean b){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, 
                    "setStatusShown", "Property value", String.valueOf(b));
        }
        
        this._statusShown = b;
    }
    
    /** Sets the indicator for whether or not the status should be placed at the 
     * top of the browser.
     * @param b the boolean value to set
     */
    private void setStatusShownAtTop(boolean b){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, 
                    "setStatusShownAtTop", "Property value", String.valueOf(b));
        }
        
        this._statusAtTop = b;
    }
	
	/**
     * Returns the instance of the default event handler associated with this
     * bean.
     *
     * @return The instance of the default event handler associated with this
     * bean.
     */
    protected WebEventHandler newDefaultEventHandler()
    {
        return new SysEventHandler();
    }
}
