package com.ralrerix.web.app.beans;

import java.util.ArrayList;

/**
 * Interface to the Project Bean.  This is the bean that handles the list of projects 
 * available for the user.
 */

public interface ProjectsBean extends AppComponent
{
    
    /**
     * Returns the list of available projects.  Each member of the list will be a 
     * ProjectInformation object
     * @return An ArrayList containing the list of available projects.
     */
    public ArrayList getProjectList();
    
    /**
     * Returns the list of projects where errors were encountered. Each member of the
     * list will be a ProjectInformation object.
     * @return An ArrayList containing the list of projects that could not be used.
     */
    public ArrayList getProjectErrorList();
}
