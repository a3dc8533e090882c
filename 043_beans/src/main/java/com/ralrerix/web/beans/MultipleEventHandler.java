package com.ralrerix.web.beans;

/**
 * Receives the events of a multiple-events request as they are read, one at a time: the event,
 * then each of its arguments, then its end.
 */
public interface MultipleEventHandler {

    public void newEvent(int id, String sourcePath);

    public void eventArgument(String name, String value);

    public void endEvent();
}
