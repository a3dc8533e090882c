package com.ralrerix.web.objects;

/**
 * A listing of unique prompt instances used in the report definition.  Prompt
 * instances contain a prompt, and may contain a prompt answer.
 */
public interface WebPromptInstances
{
    /**
     * Returns the number of prompt instances.
     */
    int size();

    /**
     * Checks if the collection of prompt instances is empty.
     */
    boolean isEmpty();

    /**
     * Returns the prompt instance at a specified index.
     */
    WebPromptInstance get(int index);

    /**
     * Searches the collection of prompt instances based on a prompt instance ID
     */
    WebPromptInstance findByPin(int pin);

    /**
     * Removes the prompt instance at the specified index, and all prompt
     * instances that use this prompt instance as a default answer.
     */
    void remove(int index);

    /**
     * Removes the prompt instance with the given prompt instance ID, and all
     * prompt instances that use this prompt instance as a default answer.
     */
    void removeByPin(int pin);

    /**
     * Creates a new prompt instance, adds it to the collection, and returns it.
     */
    WebPromptInstance newPromptInstance();

    /**
     * Creates a new prompt instance, initializes it with the prompt definition,
     * adds it to the collection, and returns it.
     *
     * @param   oPromptDef
     *              A prompt definition.
     *
     * @return  The new prompt instance.
     * @throws WebObjectsException 
     */
    WebPromptInstance newPromptInstance(WebPrompt oPromptDef) throws WebObjectsException;

    /**
     * Creates a new prompt instance, initializes it with the prompt definition,
     * adds it to the collection, and returns it. 
     *
     * @param   oPromptDef
     *              A prompt definition.
     *
     * @param   isDormant
     *              <b>true</b> creates a dormant prompt instance (a prompt
     *              instance that does not appear in the Web user interface).
     *              <b>false</b> creates a regular prompt instance (a prompt
     *              instance that prompts the user for an answer).
     *
     * @return  The new prompt instance.
     * @throws WebObjectsException 
     */
    WebPromptInstance newPromptInstance(WebPrompt oPromptDef, boolean isDormant) throws WebObjectsException;

    /**
     * Removes all prompt instances from the collection.
     */
    void clear();
}
