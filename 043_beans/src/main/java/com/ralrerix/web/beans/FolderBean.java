package com.ralrerix.web.beans;

import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectFilter;
import com.ralrerix.web.objects.WebSearch;

/**
 * Folder-style bean whose contents come from a system folder, a folder object or a search,
 * optionally narrowed by type restrictions and a filter.
 */
public interface FolderBean extends ObjectBean {

    /**
     * Returns the sysFolder.
     * @return the sysFolder
     * @throws WebBeanException
     */
    public int getSysFolder() throws WebBeanException;

    /**
     * sets the sysFolder.
     * @param sysFolder
     */
    public void setSysFolder(int sysFolder);

    /**
     * Get a WebFolder representation of what this bean returns
     * @return
     * @throws WebBeanException
     */
    public WebFolder getFolderObject() throws WebBeanException;

    /**
     * This function returns a list of object types that can be returned by
     * the bean. If no types restrictions are defined, this method returns
     * null.
     * @return A SimpleList object that contains the type restrictions for this
     * bean as ATStrings. Will return null if there are no defined
     * restrictions.
     */
    public SimpleList getTypeRestrictions();

    /**
     * Determines if a bean will attempt to dereference shor tcut objects to
     * their target objects or return the actual shortcuts.
     * @param value dereference short cut or not
     */
    public void setDereferenceShortcuts(boolean value);

    /**
     * This function checks whether shortcuts should be dereferenced.
     * @return true if short cuts should be dereferenced.
     */
    public boolean getDereferenceShortcuts();

    /**
     * @return The search object defined for this bean. null for no search
     * defined.
     */
    public WebSearch getSearchObject();

    /**
     * True when a search object is defined; in that case getSearchObject returns a non-null value.
     */
    public boolean isSearchDefined();

    /**
     * Returns whether the pending request was cancelled.
     */
    public boolean cancelRequest();

    /**
     * setFilter
     * @param filter
     *           When set to null, the filter will be the default filter initially populated.
     *           When set to a non-null value, the filter will be this value.
     */
    public void setFilter(WebObjectFilter filter);
    
    /**
     * Returns the filter last set; per setFilter, when null was set the default filter populated
     * at first load applies.
     */
    public WebObjectFilter getFilter();

    /**
     * @return Whether the paging was sent back to the first block since the flag was last cleared
     */
    public boolean isBlockBeginReset();

    /**
     * Sets whether the paging was sent back to the first block.
     */
    public void setBlockBeginReset(boolean reset);

    /**
     * Sets whether a folder the user may not read is shown empty instead of failing the bean.
     */
    public void setIgnoreAccessDenialError(boolean ignoreAccessDenialError);


}
