/*
 * Sends the pending project action to the whole cluster through the shared cluster admin, using
 * the action, status and change flags kept by the base manipulator. A caller sets an action first.
 * applyChanges then fills in a default status if none was chosen, issues the call for the
 * project's DSS ID, copies the resulting status onto the project and clears the flags in finally.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLClusterAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * 
 * Concrete implementation of <code>WebProjectManipulator</code> which operates on Clusters.
 * 
 */
class WebProjectManipulatorClusterImpl extends WebProjectManipulatorImpl implements WebProjectManipulator {

    WebProjectManipulatorClusterImpl(WebObjectsFactory webObjectsFactory,
            IDSSXMLClusterAdmin admin) {

        super(webObjectsFactory, admin);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebProjectManipulator#applyChanges(com.ralrerix.web.objects.WebProjectInstance)
     */
    public void applyChanges(WebProjectInstance project) throws WebObjectsException {
        
        // This check fails before the try block, so the change flags stay set for a later attempt.
        if (!actionChanged) {
            // if no operation was specified, don't try to apply changes
            throw new UnsupportedOperationException("Action not specified");
        }
        
        try {
            String sessionID = factory.getIServerSession().getSessionID();
            
            if (!statusChanged) {
                setDefaultStatus();
            }

            admin.ManageClusterProject(sessionID, project.getProjectDSSID(),
                    status, action);
            
            setProjectStatus(project);
            
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        } finally {
            resetChangeFlags();
        }
    }
}
