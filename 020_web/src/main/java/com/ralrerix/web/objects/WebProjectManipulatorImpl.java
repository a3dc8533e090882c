package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLClusterAdmin;

/**
 * Holds what a project manipulator applies: the action and the status set on it, each with a flag
 * telling whether it was set since the last apply. Subclasses send them to one server or to the
 * whole cluster.
 */
abstract class WebProjectManipulatorImpl implements WebProjectManipulator {

    /**
     * The status a project is listed with when it is loaded and available, used when no status
     * was set.
     */
    static final int DEFAULT_STATUS = 0;

    WebObjectsFactory factory;
    IDSSXMLClusterAdmin admin;

    int action;
    int status;
    boolean actionChanged;
    boolean statusChanged;

    WebProjectManipulatorImpl(WebObjectsFactory factory, IDSSXMLClusterAdmin admin) {
        this.factory = factory;
        this.admin = admin;
        resetChangeFlags();
    }

    public void setAction(int action) {
        this.action = action;
        actionChanged = true;
    }

    public void setStatus(int status) {
        this.status = status;
        statusChanged = true;
    }

    void setDefaultStatus() {
        status = DEFAULT_STATUS;
    }

    /**
     * Records the status just applied in the project, without another server call.
     */
    void setProjectStatus(WebProjectInstance project) {
        if (project instanceof WebProjectInstanceImpl) {
            ((WebProjectInstanceImpl) project).setStatusInternal(status);
        }
    }

    void resetChangeFlags() {
        actionChanged = false;
        statusChanged = false;
    }
}
