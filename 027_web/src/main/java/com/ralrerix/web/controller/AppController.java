package com.ralrerix.web.controller;

public interface AppController {

    /**
     * Notifies every registered thread that the application is shutting down; subclasses that
     * override this method should call super.
     */
    public void terminateApp();
}
