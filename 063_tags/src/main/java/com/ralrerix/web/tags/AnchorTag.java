package com.ralrerix.web.tags;

import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;

/**
 * This tag represents HTML anchor tag.  The event is rendered to the HREF
 * attribute of the anchor tag when a Parameter Builder is set.
 * <p>
 * <b>Important</b> Since this class extends the Tag  class, it is important
 * to read the discussion in the documentation for the Tag class regarding
 * 'dynamic method invocation.'
 * <p>
 */
public interface AnchorTag extends Tag {
    /**
     * Anchor tag name.
     */
    public static final String TAG_NAME = "a";
    /**
     * Get the parameter builder.
     *
     * @return ParameterBuilder
     */
    public ParameterBuilder getParameterBuilder();
    /**
     * Set the parameter builder.
     *
     * @param paramBuilder
     */
    public void setParameterBuilder(ParameterBuilder paramBuilder);
    /**
     * Get the web event.
     *
     * @return WebEvent
     */
    public WebEvent getWebEvent();
    /**
     * Set the web event.
     *
     * @param event
     */
    public void setWebEvent(WebEvent event);
    /**
     * Get child state to include.
     *
     * @return int
     */
    public int getChildStateToInclude();
    /**
     * Set child state to include.
     *
     * @param howMuchChildState
     */
    public void setChildStateToInclude(int howMuchChildState);
    /**
     * Get the event elements.
     *
     * @return The event elements int value
     */
    public int getEventElements();
    /**
     * Set the event elements.
     *
     * @param i
     */
    public void setEventElements(int i);
    /**
     * Determine whether the event is an IFrame event.
     *
     * @return boolean
     */
    public boolean isIFrameEvent();
    /**
     * Set whether to use IFrame event.
     *
     * @param useIFrame
     */
    public void setUseIFrame(boolean useIFrame);
    /**
     * Get the HTML hash (e.g. "mstr0").
     * @return The HTML hash (e.g. "mstr0").
     */
    public String getHash();
    /**
     * Set the HTML hash (e.g. "mstr0").
     * @param hashVal The HTML hash (e.g. "mstr0").
     */
    public void setHash(String hashVal);
}
