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
}
