package com.ralrerix.web.controller;

import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.platform.ContainerServices;

/**
 * The application controller a servlet hands each request to: the servlet creates a request state,
 * lets the controller process it, then forwards to the page the controller chose.
 */
public interface AppController {

    /**
     * Initializes the application with the container services it runs in.
     *
     * @param cs The ContainerServices object of the application.
     */
    public void initializeApp(ContainerServices cs);

    /**
     * Returns a new request state for the incoming request.
     *
     * @return A new RequestState object.
     */
    public RequestState newRequestState();

    /**
     * Processes the request held by the given request state.
     *
     * @param requestState The RequestState of the current request.
     * @return <code>true</code> if the request has been fully processed.
     */
    public boolean processRequest(RequestState requestState);

    /**
     * Returns the page the request is forwarded to.
     *
     * @param requestState The RequestState of the current request.
     * @return The page to render.
     */
    public String getPage(RequestState requestState);

    /**
     * Called when forwarding to the chosen page failed.
     *
     * @param requestState The RequestState of the current request.
     * @param e The exception raised by the forward.
     */
    public void errorAfterRedirect(RequestState requestState, Exception e);

    /**
     * Returns the base URL of the application.
     *
     * @param cs The ContainerServices object of the current request.
     * @return The base URL.
     */
    public String getBaseURL(ContainerServices cs);

    /**
     * Returns a new ExternalSecurity object for the application.
     *
     * @return A new ExternalSecurity object.
     */
    public ExternalSecurity newExternalSecurity();

    /**
     * Notifies every registered thread that the application is shutting down; subclasses that
     * override this method should call super.
     */
    public void terminateApp();
}
