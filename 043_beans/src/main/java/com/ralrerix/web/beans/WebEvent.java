package com.ralrerix.web.beans;

import java.util.Enumeration;

/**
 * WebEvent is the base interface for event raising in this package.
 * 
 * A WebEvent contains all of the information that would be on the URL in a
 * traditional link. The WebEvent supports taking all of the arguments and
 * associating them with an event ID. WebEvents can be used separately from
 * WebComponents to perform actions on objects or data.
 * 
 * 
 */
public interface WebEvent
{
  /**
   * Gets the unique integer ID associated with this WebEvent.
   * 
   * @return an integer that uniquely identifies this WebEvent.
   */
  public int getID();

  /**
   * Sets the unique integer ID for this WebEvent.
   * 
   * @param eventID the integer ID for this WebEvent.
   */

  public void setID(int eventID);

  /**
   * Gets the name of the event.
   * 
   * Event names should be descriptive and just one word. e.g. drillFrom,
   * filterOn, etc...
   * 
   * @return the name of the event.
   */

  public String getName();

  /**
   * Gets the link argument name for the ID.
   * 
   * @param id The particular argument ID to get.
   * @return the string with the argument name for the link for the particular
   *         argument.
   */
  public String getArgumentName(int id);

  /**
   * Gets the link argument name for the ID and the index.
   * 
   * @param id The particular argument ID to get.
   * @param index The index of the WebEventArgument to get.
   * @return the string with the argument name for the link for the particular
   *         argument.
   */
  public String getArgumentName(int id, int index);

  /**
   * Adds an argument value for the argument ID.
   * 
   * An Event may have the same argument twice, in which case the second one
   * could be accessed through getValue(id, 1).
   * 
   * 
   * @param id The particular argument ID to add.
   * @param value the value for this particular occurrence of argumetn.
   */
  public void setArgumentValue(int id, String value);

  /**
   * Adds an argument value for the argument ID and the index.
   * 
   * @param id The particular argument ID to add.
   * @param index the index of the argument to add
   * @param value the value for this particular occurrence of argument.
   */

  public void setArgumentValue(int id, int index, String value);

  /**
   * Gets the argument value.
   * 
   * An Event may have the same argument twice, in which case the second one
   * could be accessed through getValue(id, 1).
   * 
   * 
   * @param id The particular argument ID to get.
   * @return the string with the value of the argument.
   */
  public String getArgumentValue(int id);

  /**
   * Gets the argument value.
   * 
   * Gets the value for argument id with id corresponding to the arguments
   * keyword id
   * 
   * @param id The particular argument indentifier to get.
   * @param index the index of the argument to determine how many interations
   *          are allowed for this occurrences of argument.
   * @return the value of the argument.
   * @see com.ralrerix.web.beans.WebEvent#getArgumentValue(int)
   */
  public String getArgumentValue(int id, int index);

  /**
   * Gets the argument value count
   * 
   * @param id The particular argument indentifier to get.
   * @return the number of values for a particular argument.
   */
  public int getArgumentValueCount(int id);

  /**
   * returns the WebComponent that this Event is sourced from
   * 
   * @return WebComponent source for the event.
   * @see com.ralrerix.web.beans.WebComponent
   * 
   */
  public WebComponent getSource();

  /**
   * sets the WebComponent source for this event
   * 
   * @param webComponent WebComponent source for the event.
   * @see com.ralrerix.web.beans.WebComponent
   */
  public void setSource(WebComponent webComponent);

  /**
   * path to this event (i.e. the sourcePath)
   * 
   * @return String path from Container to the WebComponent that originated the
   *         event.
   */
  public String getSourcePath();

  /**
   * sets the path for this event
   * 
   * @param sourcePath String path to Container to the WebComponent that
   *          originated the event.
   */
  public void setSourcePath(String sourcePath);

  /**
   * gets the URL Link (with a question mark if not part of an existing URL) for
   * this event
   * 
   * @return the url link that activates this event.
   */
  public String getURLLink();

  /**
   * gets the URL Link for the iterative condition accessible through the index
   * and URL
   * 
   * @param index the index of the particular occurrence of the event in an
   *          iterative condition (counting starts at 0)
   * @return the url link that activates a particular applicable occurrence of
   *         the event by index.
   */
  public String getURLLink(int index);

  /**
   * HiddenInputs for a particular iteration
   * 
   * @param index the particular iteration for getHiddenInputs
   * @return String with hidden inputs for the particular iteration of this
   *         event or null for static events
   */
  public String getHiddenInputs(int index, int maxIterations);

  /**
   * Used to get the parameters for the URL without the URL.
   * 
   * @return String with the parameters
   */
  public String getURLParameters();

  /**
   * Used to get the parameters for the URL, for the given message context, without the URL.
   *
   * @param messageContext the context the parameters are built for
   * @return String with the parameters
   */
  public String getURLParameters(int messageContext);

  /**
   * Gets an enumeration of Arguments
   * 
   * @return Enumeration with WebArguments for this event.
   * @see com.ralrerix.web.beans.WebEvent.Argument#getValue()
   */
  public Enumeration getArguments();

  /**
   * Initializes the WebEvent from an XML string with the argument name value
   * pairs
   * 
   * the XML should have the following format (spaces added for clarity, all on
   * one line including tab spaces): &lt;arguments&gt; &lt;argument
   * id=&quot;1022&quot; value=&quot;2&quot; required=&quot;1&quot; index=&quot;0&quot;/&gt;
   * &lt;/arguments&gt;
   * 
   * where
   * 
   * id the id (usually an integer keyword id) param the name of the argument as
   * it is transmitted in the URL value the value of the argument to use in the
   * URL required 1 or 0 (1 if required and 0 if not) index the number for the
   * index of the particular occurrence of the name
   * 
   * @param initXML xml arguments fragment
   * @return boolean true if WebEvent was initialized successfully.
   * @see com.ralrerix.web.beans.WebEvent#getArguments()
   */
  public boolean initFromXML(String initXML);

  /**
   * Initializes the WebEvent from an &lt;arguments&gt; DOM element of the format described in
   * {@link #initFromXML(String)}.
   *
   * @param e the arguments element
   * @return boolean true if WebEvent was initialized successfully.
   */
  public boolean initFromXML(org.w3c.dom.Element e);

  /**
   * Returns the target window - currently only "main", "label" and "report" are
   * supported for the default WebComponent.
   * 
   * @return a string used as the target window for the event.
   */

  public String getTargetWindow();

  /**
   * Sets the target window/frame name - currently "main" and "report" are the
   * only values supported.
   * 
   * @param targetWindow the name of the window or frame where the target will
   *          be displayed.
   */

  public void setTargetWindow(String targetWindow);

  /**
   * Initializes the WebEvent from an standard key value pair request
   * 
   * ID is automatically determined from the eventHandlerName portion of the key
   * (containing the eventID) and then the suffix or prefix for the arguments is
   * used to identify the arguments that are associated with the event.
   * 
   * @param rk RequestKeys containing all the information from the request.
   */
  public void initFromKeys(RequestKeys rk);

  /**
   * Determines if this specific event is deprecated or not
   * 
   * If event is deprecated, will return the deprecation notice, otherwise it
   * will return null
   * 
   * @return string containing deprecation notice or null
   */
  public String getDeprecatedMessage();

  /**
   * get a flat list of arguments from an event
   * 
   * @return String suitable for storing state of the event
   */
  public String getFlatState();
  
  /**
   * Adds an argument to the event.
   * @param id The id of the argument.
   * @param value the value of the argument.
   */
  public void putArgument(int id,
                          String value);

  /**
   * Same as putArgument(id, value) but for the occurrence at the given index, here passed as a
   * string.
   */
  public void putArgument(int id,
                          String value,
                          String index);
  
  /**
   * Same as putArgument(id, value) but for the occurrence at the given int index, for arguments
   * that repeat within one event.
   */
  public void putArgument(int id,
                          String value,
                          int index);

  /**
   * Interface exposed by the WebEvent to provide access to its arguments. *
   * Just like the WebEvent interface it meant for the Java platform.
   * 
   */
  
  interface Argument
  {
    /**
     * Gets the argument ID
     * 
     * @return int id for this WebEvent object that is the same as the argument
     *         keyword in the XML event stream.
     */
    public int getID();

    /**
     * Gets the name of the argument.
     * 
     * Argument names should be descriptive and just one word also. e.g. attId,
     * valueIds, etc...
     * 
     * @return the name of the argument.
     */

    public String getName();

    /**
     * Gets whether or not the argument is required or not.
     * 
     * @return boolean true if the argument is required.
     */
    public boolean isRequired();

    /**
     * Gets whether or not the argument is required or not.
     * 
     * @return boolean true if the argument is required.
     */
    public int getRequired();

    /**
     * Gets the argument's value.
     * 
     * Gets the value for the argument.
     * 
     * @return the value of the argument.
     */
    public String getValue();

    /**
     * Gets the index of the WebArgument
     * 
     * The index is useful for argument names that might occur twice in the same
     * event for a particular WebEvent. Most arguments in events are single
     * occurance per event but e.g. for a drill event, more than one element may
     * be selected and so the argument might be sent twice. Normally the index
     * would be set to 0 or 1 depending on the occurance of this parameter.
     * 
     * 
     * @return the index of the argument for a multiple occurring argument.
     */
    public int getIndex();
  }

}
