package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;

/**
 * The interface for an incremental Fetch Element, which is a UI requested by user to fetch subsequent parts of a result. 
 * 
 *
 */
public interface IncrementalFetch extends GuiElement {
    /**
     * Retrieves a value based on a key in the list
     * 
     * @param key String
     * @return Object corresponding to key
     */
    Object getProperty(String key);

    /**
     * Render the incremental Fetch Element
     * 
     * @param out MarkupOutput
     */
    void renderIncrementalFetch(MarkupOutput out);

    /**
     * Sets a property based on a key
     * 
     * @param key String
     * @param object Object
     */
    void setProperty(String key, Object object);

    /**
     * Perform all the necessary initialization strategies during the preprocessing of gui components. 
     */
    void initializeIncrementalFetch();

    /**
     * This method should render the text content portion of the incremental fetch control. This is the text inside the &lt;li&gt;&lt;/li&gt; tags. 
     * @param output
     */
    void renderTextContent(MarkupOutput output);

    /**
     * This method should render the first page arrow for the incremental fetch control. This is the arrow pointing to the first page.
     * @param mo
     */
    void renderFirstPageArrow(MarkupOutput mo);

    /**
     * This method should render the previous page arrow for the incremental fetch control. This is the arrow pointing to the previous page.
     * @param mo
     */
    void renderPreviousPageArrow(MarkupOutput mo);

    /**
     * This method should render the arrow pointing to a previous set of pages.
     * 
     * @param mo
     */

    void renderPreviousPageSetArrow(MarkupOutput mo);

    /**
     * This method should render the next page arrow for the incremental fetch control. This is the arrow pointing to the next page.
     * @param mo
     */
    void renderNextPageArrow(MarkupOutput mo);

    /**
     * This method should render the arrow pointing to a next set of pages.
     * 
     * @param mo
     */
    void renderNextPageSetArrow(MarkupOutput mo);

    /**
     * This method should render the last page arrow for the incremental fetch control. This is the arrow pointing to the last page.
     * @param mo
     */
    void renderLastPageArrow(MarkupOutput mo);

    /**
     * Renders markup placed before the text content of the control.
     */
    void renderPreContent(MarkupOutput mo);
    
    /**
     * Renders markup placed after the text content of the control.
     */
    void renderPostContent(MarkupOutput mo);
    
    public IncrementalFetchDetails getIncrementalFetchDetails();
    
    /**
     * Names the target area whose content the fetch control refreshes.
     */
    void setTargetBoneName(String targetBoneName);
    
    /**
     * Paging values computed for the current position; the index methods return item indexes and
     * getPageNumber maps an item index to a page number.
     */
    public interface IncrementalFetchDetails {
       int getPageNumber(int pageIndex);
        
       int getPreviousIndex();

       int getPreviousSetIndex();

       int getCurrentStartIndex();

       int getCurrentEndIndex(); 

       /**
        * Number of items left after the current page.
        */
       int getRemaining();

       int getNextIndex();

       int getNextSetIndex();

       int getPageCount();

       /**
        * First page shown in the current block of page links, and how many pages that block holds.
        */
       int getBlockBegin();

       int getBlockCount();

       int getTotalCount();

       int getListStartIndex(); 
       
       /**
        * Number of items fetched per page.
        */
       int getFetchSize();
    }

}
