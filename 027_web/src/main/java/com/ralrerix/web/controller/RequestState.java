package com.ralrerix.web.controller;

import com.ralrerix.web.platform.ContainerServices;

/**
 * The state of one request while an AppController processes it: the container services of the
 * request and whether the controller has already completed it.
 */
public interface RequestState {

    /**
     * Returns the container services of the request.
     *
     * @return The ContainerServices object.
     */
    public ContainerServices getContainerServices();

    /**
     * Sets the container services of the request.
     *
     * @param containerServices The ContainerServices object.
     */
    public void setContainerServices(ContainerServices containerServices);

    /**
     * Returns <code>true</code> if the controller completed the request, so the servlet forwards
     * to no page.
     *
     * @return Whether the request is complete.
     */
    public boolean requestIsComplete();
}
