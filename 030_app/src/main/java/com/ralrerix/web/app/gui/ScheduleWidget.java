package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.SimpleList;

/**
 * This widget is used to manage the schedule of a job/subscription
 */
@Deprecated
public interface ScheduleWidget extends GuiElement {
    /**
     * Renders trigger list to the markup output
     * 
     * @param out The markup output stream
     * @param triggers the schedule trigger list to render
     * @param func the pre-defined report delivery function type
     * @param type type of the object that the report delivery function is for
     */
    public void renderTriggerList(MarkupOutput out, SimpleList triggers, String func, String type);

    /**
     * Sets the schedule trigger list
     * 
     * @param triggers the schedule trigger list to set
     */
    public void setTriggers(SimpleList triggers);

    /**
     * Gets the schedule trigger list
     * 
     * @return the schedule trigger list
     */
    public SimpleList getTriggers();

    /**
     * Sets the trigger Id
     * 
     * @param trigger the selected trigger Id
     */
    public void setTriggerId(String trigger);

    /**
     * Gets the current schedule trigger Id
     * 
     * @return the schedule trigger Id
     */
    public String getTriggerId();

    /**
     * Sets the parameters for dropdown menu
     * 
     * @param arg the parameters for dropdown menu
     */
    public void setTriggerArg(String arg);

    /**
     * Gets the parameters for dropdown menu
     * 
     * @return the dropdown menu's parameters
     */
    public String getTriggerArg();

    /**
     * Sets the cache message to display
     * 
     * @param cacheMsg the cache message
     */
    public void setReuseMessage(String cacheMsg);

    /**
     * Gets the cache message to display
     * 
     * @return the cache message to display
     */
    public String getReuseMessage();

    /**
     * Sets the arguments for the cache mesage
     * 
     * @param arg the cache message argument
     */
    public void setReuseMessageArg(String arg);

    /**
     * Gets the arguments for the cache mesage
     * 
     * @return the cache message argument
     */
    public String getReuseMessageArg();

    /**
     * Sets the argument for rwd format
     * 
     * @param arg the rwd format argument
     */
    public void setRWDFormatArg(String arg);

    /**
     * Gets the argument for rwd format
     * 
     * @return the rwd format argument
     */
    public String getRWDFormatArg();

    /**
     * Sets the arguments for mobile devices
     * 
     * @param arg the arguments for mobile devices
     */
    public void setMobileArg(String arg);

    /**
     * Gets the arguments for mobile devices
     * 
     * @return the arguments for mobile devices
     */
    public String getMobileArg();

    /**
     * Sets the initial indent of the table element
     * 
     * @param arg the initial indent of the table element
     */
    public void setInitialiIndent(int arg);

    /**
     * Gets the initial indent of the table element
     * 
     * @return the initial indent of the table element
     */
    public int getInitialiIndent();

    /**
     * Sets the subscription object type
     * 
     * @param subsObjectiveType the subscription object type
     */
    public void setSubscriptionObjectType(int subsObjectiveType);

    /**
     * Gets the subscription object type
     * 
     * @return the subscription object type
     */
    public int getSubscriptionObjectType();

    /**
     * Renders object name to markup output stream
     * 
     * @param out the markup output stream
     * @param actionName the action name
     */
    public void renderObjectName(MarkupOutput out, String actionName);

    /**
     * Sets the object name
     * 
     * @param name the object name
     */
    public void setObjectName(String name);

    /**
     * Gets the object name
     * 
     * @return the object name
     */
    public String getObjectName();

    /**
     * Sets EXECUTION FLAGS
     * 
     * @param flag the execution flag to set
     */
    public void setExecutionFlags(int flag);

}
