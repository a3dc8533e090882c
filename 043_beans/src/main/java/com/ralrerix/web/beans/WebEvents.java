package com.ralrerix.web.beans;

import java.util.List;

/**
 * An event that carries a list of other events, which are fired in the order they were added.
 */
public interface WebEvents extends WebEvent {

    /**
     * Appends an event to the list.
     */
    public void addEvent(WebEvent evt);

    /**
     * @return the events, in the order they were added
     */
    public List getEvents();

    /**
     * @return the event at the given position
     */
    public WebEvent get(int index);

    /**
     * Removes the event at the given position.
     *
     * @return the removed event
     */
    public WebEvent remove(int index);

    /**
     * Removes all the events.
     */
    public void clear();
}
