/*
 * Applies the pending project action on one named server node rather than across a cluster. The
 * sequence matches the cluster variant: an action must have been set, a default status fills in
 * when none was chosen, the admin call runs, the project status is updated, and the change flags
 * are cleared in finally.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLClusterAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Concrete implementation of <code>WebProjectManipulator</code> which operates on individual Servers.
 * 
 */
class WebProjectManipulatorServerImpl extends WebProjectManipulatorImpl implements WebProjectManipulator {
    
    /**
     * The node the action targets, fixed at construction.
     */
    private String name;
    
    WebProjectManipulatorServerImpl(String nodeName, WebObjectsFactory webObjectsFactory, 
            IDSSXMLClusterAdmin admin) {
        
        super(webObjectsFactory, admin);
        name = nodeName;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebProjectManipulator#applyChanges(com.ralrerix.web.objects.WebProjectInstance)
     */
    public void applyChanges(WebProjectInstance project) throws WebObjectsException {

        if (!actionChanged) {
            // if no operation was specified, don't try to apply changes
            throw new UnsupportedOperationException("Action not specified");
        }
        
        try {
            String sessionID = factory.getIServerSession().getSessionID();

            if (!statusChanged) {
                setDefaultStatus();
            }

            // Identifies the project by its integer ID plus the node name, where the cluster call
            // uses the DSS ID string.
            admin.ManageServerProject(sessionID, project.getID(), name, status, action);
            
            setProjectStatus(project);
            
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        } finally {
            resetChangeFlags();
        }
    }
}
