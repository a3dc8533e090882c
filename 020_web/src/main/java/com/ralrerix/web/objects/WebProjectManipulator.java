package com.ralrerix.web.objects;

/**
 * Starts, stops, idles and resumes projects on one server or on a whole cluster, beyond the
 * simple startup and shutdown of {@link WebClusterMembership}.
 */
public interface WebProjectManipulator {

    /**
     * Applies the action set on this manipulator to the project, and records the project's new
     * status in it.
     * @param project the project to act on
     * @throws WebObjectsException when the server refuses the action
     * @throws UnsupportedOperationException when no action was set
     */
    public void applyChanges(WebProjectInstance project) throws WebObjectsException;

    /**
     * Sets the action the next applyChanges performs.
     * @param action the action code the server takes for a project
     */
    public void setAction(int action);

    /**
     * Sets the status the project is left in by the next applyChanges; when none is set, the
     * status of a loaded project is used.
     * @param status the project status code
     */
    public void setStatus(int status);
}
