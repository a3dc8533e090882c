package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import java.util.Enumeration;

public interface WebPrompts {

    /**
     * Returns the prompt at the specified position in this collection.
     * 
     * @param index Index - The index of the prompt to return.
     * @return The prompt at the specified position in this collection.
     * @throws IndexOutOfBoundsException If given an illegal index
     */
    public WebPrompt get(int index) throws IndexOutOfBoundsException;

    /**
     * Returns the number of prompts in this collection.
     * 
     * @return The number of prompts in the collection
     */
    public int size();

    /**
     * Tests if this collection has no elements.
     * 
     * @return <code>true</code> if this collection has no elements,<br>
     *          <code>false</code> otherwise.
     */
    public boolean isEmpty();

    /**
     * Returns an enumeration of this collection&#8217;s prompts
     * 
     * @return An enumeration of the prompts in this collection
     */
    public Enumeration elements();

    /**
     * Find a prompt in this collection having a given prompt indicator number.
     * 
     * @param pin The target prompt indicator number
     * @return The prompt or null if not found
     */
    public WebPrompt findPromptByPIN(int pin);

    /**
     * Validates the contents of the prompts collection by validating each
     * prompt in the collection.
     * 
     * @throws WebObjectsException If web object exception occurred
     */
    public void validate() throws WebObjectsException;

    /**
     * Sets the prompt answers according to an answers XML string.
     * 
     * @param xmlstr The prompt answers of a mi root element
     * @throws WebObjectsException If web object exception occurred
     */
    public void populateAnswers(String xmlstr) throws WebObjectsException;

    /**
     * Returns the contents of the prompts collection in XML.
     * 
     * @return The XML representation of the prompts collection
     */
    public String getXML();

    /**
     * Returns the contents of the prompts collection in XML.
     * 
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @return The XML representation of the prompts collection
     */
    public String getXML(boolean prettyPrint);

    /**
     * Returns an XML-formatted answer string encoding the values of answered
     * prompts.
     * 
     * @return The XML-encoded answer string
     */
    public String getAnswerXML();

    /**
     * Returns an XML-formatted answer string encoding the values of answered
     * prompts.
     * 
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @return The XML-encoded answer string
     */
    public String getAnswerXML(boolean prettyPrint);

    /**
     * Loads to this collection contents of a specified XML answer string.
     * 
     * @param strAnswerXML The XML answer string specifying prompt contents
     * @throws WebObjectsException If web object exception occurred
     */
    public void loadAnswers(String strAnswerXML) throws WebObjectsException;

    /**
     * Answer prompts according to a specified hyperlink.
     * 
     * @param hyperLink The values from which the prompt answers are set
     * @throws WebObjectsException If web object exception occurred
     */
    public void answerFromLink(String hyperLink) throws WebObjectsException;

    /**
     * Answer prompts according to a specified hyperlink and requested object
     * XML.
     * 
     * @param link The values from which the prompt answers are set.
     * @param roXML The requested report object
     * @throws WebObjectsException If web object exception occurred
     */
    public void answerFromLink(String link, String roXML) throws WebObjectsException;

    /**
     * An XML-formatted short answer string encoding the values of answered prompts
     * for passing to answerReport/answerCube.
     * 
     * @return The XML-encoded short answer string
     */
    public String getShortAnswerXML();

    /**
     * An XML-formatted short answer string encoding the values of answered prompts
     * for passing to answerReport/answerCube.
     * 
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @return The XML-encoded short answer string
     */
    public String getShortAnswerXML(boolean prettyPrint);

    /**
     * Returns a XML-formatted shorten string encoding the values of specified
     * prompts.
     * 
     * @return The XML-encoded answer string
     */
    public String getShortXML();

    /**
     * Specifies that all prompts are marked as canceled by the user.
     */
    public void setCanceled();

    /**
     * Sets a flag specifying whether each prompt is closed.
     * 
     * @param flag FALSE to open the prompt for editing,<br> TRUE to close the
     *            prompt
     */
    public void setClosed(boolean flag);

    /**
     * Sends the prompt answers to the server if any prompt is still unanswered.
     * 
     * @throws WebObjectsException If web object exception occurred
     */
    public void answerPrompts() throws WebObjectsException;

    /**
     * Sends the prompt answers to the server if any prompt is still unanswered.
     * 
     * @param flags Value passed to server
     * @throws WebObjectsException If web object exception occurred
     */
    public void answerPrompts(int flags) throws WebObjectsException;

    /**
     * Populates the prompts collection from an XML String.
     * 
     * @param xmlPrompts Prompts XML used to populate the collection
     * @throws WebObjectsException If web object exception occurred
     */
    public void populate(String xmlPrompts) throws WebObjectsException;

    /**
     * Indicate whether any prompt has a dirty web state.
     * 
     * @return True if any prompt has a dirty web state
     */
    public boolean isStale();

    /**
     * Save state, but in a form that can be restored on the server side and focus
     * on only the state we want to change between requests.
     * 
     * @param builder Used to build the XML
     * @param mode Which format used to get state
     * @throws UnsupportedOperationException If an unknown state type is requested
     */
    public void saveState(WebXMLBuilder builder, int mode) throws UnsupportedOperationException;

    /**
     * Save state, but in a form that can be restored on the server side and focus
     * on only the state we want to change between requests.
     * 
     * @param mode the answer mode
     * @param formatting if formatting
     * @return The state XML, or an empty string for mode 0
     */
    public String saveState(int mode, boolean formatting);

    /**
     * Restore the state from a XML string.
     * 
     * @param str The state XML to be restored
     * @return TRUE if restore state successfully,<br> FALSE otherwise
     */
    public boolean restoreState(String str);

    /**
     * Restore the state from a SAXSupport object.
     * 
     * @param sax The state XML to be restored
     * @return TRUE if restore state successfully,<br> FALSE otherwise
     */
    public boolean restoreState(SAXSupport sax);

    /**
     * Populates the prompts collection from a report XML String.
     * 
     * @param xmlstr Report XML used to populate the collection
     * @throws WebObjectsException If web object exception occurred
     */
    public void populateFromReport(String xmlstr) throws WebObjectsException;

    /**
     * Gets a prompt of this collection by its key.
     * 
     * @param promptID The prompt&#8217;s key
     * @return The prompt having the specified key, or NULL if no such prompt
     *         exists
     */
    public WebPrompt get(String promptID) throws IllegalArgumentException;

    /**
     * Returns an XML-formatted string encoding the contents of a prompts
     * collection.
     * 
     * @param shortformat TRUE for short format,<br> FALSE for long format
     * @param prettyPrint TRUE for human-readable output,<br> FALSE for maximum
     *            performance
     * @param includePlaceholder TRUE to include place holder,<br> FALSE to exclude
     *            place holder
     * @return string XML-encoded string
     */
    public String getAnswerXML(boolean shortformat, boolean prettyPrint, boolean includePlaceholder);

    /**
     * Find the specified prompt with the matching ID
     * 
     * @param id ID specified to find prompt
     * @return The found prompt or null if can't find one
     */
    public WebPrompt getById(String id);
}
