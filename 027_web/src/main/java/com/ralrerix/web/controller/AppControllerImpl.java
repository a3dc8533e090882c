package com.ralrerix.web.controller;

import com.ralrerix.web.platform.ThreadRegistry;

public abstract class AppControllerImpl implements AppController
{
    /**
     * Notifies every registered thread that the application is shutting down; subclasses that
     * override this method should call super.
     */
    public void terminateApp()
    {
        // Tell all registered threads that we're shutting down so they can clean up.
        ThreadRegistry.getInstance().terminate();
    }
}
