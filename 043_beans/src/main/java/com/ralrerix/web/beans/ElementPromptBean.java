package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElements;

public interface ElementPromptBean extends PromptBean {

    /**
     * Get all the current selected data elements of this prompt
     *
     * @return WebElements     The elements currently selected by this prompt.
     */
    public WebElements getAnswer();

    /**
     * @exclude
     */
    public void clearAnswer();

    /**
     * Add the unique key and name of the selected data element to this prompt.
     * If the element with the unique key already exists for this prompt,
     * the previous selected data element will be replaced.
     *
     * @param key  The unique key of the data element to be selected with this prompt
     * @param name The name of the data element to be selected with this prompt
     */
    public void addElement(String key, String name);

    /**
     * Remove the selected data element by the specified unique key for this prompt.
     *
     * @param objId   The unique key of the data element which has been selected
     *                and is to be removed from this prompt
     */
    public void removeElement(int objId);

    /**
     * Return the available items for the prompt.  null is returned if there is error.
     *
     */
    public WebDisplayUnits getAvailableItems();

    /**
     * @exclude
     */
    public WebDisplayUnits getSelectedItems();

    /**
     * @exclude
     */
    public boolean canSupportIncrementalFetch();

    /**
     * @exclude
     */
    public boolean canSupportSearch();

    /**
     * @exclude
     */
    public boolean isPromptEmpty ();
}
