/*
 * Holds one parsed grid row: its values in column order, the header container describing the row,
 * its ordinal within the grid block and a transaction-mark flag. Values are appended only through
 * add, which stamps each value with its column index, so a value's list position and its column
 * index always agree. After the header container is attached, processIds compares the last two
 * headers and, when both refer to the same element and attribute, flags them as a multi-form pair.
 */
package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * An implementation of WebRow object
 */
class WebRowImpl implements WebRow {

    WebReportGridFactory gridFactory;

    WebHeaders hes;

    private boolean isMarkedForTransaction;
    // these must be put into the order they appear
    private List values;
    // ordinal of the row in this grid block
    int ordinal;

    protected WebRowImpl(WebReportGridFactory gridFactory) {
        this.gridFactory = gridFactory;
        values = new ArrayList();
        ordinal = 0;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebRow#getHeaderElements()
     */
    public WebHeaders getHeaderElements() {
        return hes;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebRow#size()
     */
    public int size() {
        return values.size();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebRow#get(int)
     */
    public WebRowValue get(int ordinal) {
        return (WebRowValue) values.get(ordinal);
    }

    public int getOrdinal() {
        return ordinal;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebRow#elements()
     */
    public Enumeration elements() {
        return Collections.enumeration(values);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebRow#isEmpty()
     */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public String toString() {
        return super.toString() + "=" + values;
    }

    void add(WebRowValueImpl value) {
        // The column index is the list size before the append, so the first value gets 0 and the
        // third gets 2.
        value.setColumnIndex(values.size());
        values.add(value);
    }

    /**
     * Returns null for an empty row instead of throwing, so callers must check row.size() first,
     * as the SAX handler does.
     */
    WebRowValueImpl firstElement() {
        if (values.isEmpty()) {
            return null;
        }
        return (WebRowValueImpl) values.get(0);
    }

    WebRowValueImpl lastElement() {
        if (values.isEmpty()) {
            return null;
        }
        return (WebRowValueImpl) values.get(values.size() - 1);
    }

    void setHeaderElements(WebHeaders hes) {
        this.hes = hes;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
    
    void setIsMarkedForTransactionOperation( boolean value ) {
        isMarkedForTransaction = value;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebRow#isMarkedForTransaction()
     */
    public boolean isMarkedForTransaction() {
        return isMarkedForTransaction;
    }
    
    /**
     * Must run after setHeaderElements, because it reads hes; with fewer than two headers nothing
     * is changed.
     */
    public void processIds() {
        int nbrOfElements = hes.size();

        // Only need to process grid if there are at least two elements
        if ( nbrOfElements > 1 ) {
            WebHeaderImpl wh1 = (WebHeaderImpl)hes.get( nbrOfElements - 1 );
            WebHeaderImpl wh2 = (WebHeaderImpl)hes.get( nbrOfElements - 2 );                      
            // Note the crossing: we1 comes from the second-to-last header (wh2) and we2 from the
            // last header (wh1).
            WebElement we1 = wh2.getWebElement();
            WebElement we2 = wh1.getWebElement();
           
            // Both the terse IDs and the attribute IDs are compared case-insensitively, and a
            // missing element or attribute on either side skips the marking.
            if ( we1 != null && we2 != null && we1.getTerseID().equalsIgnoreCase( we2.getTerseID() ) ) {
                if ( we1.getAttribute() != null && we2.getAttribute() != null && 
                        we1.getAttribute().getID().equalsIgnoreCase( we2.getAttribute().getID() ) ) {
                    // Only the second-to-last header is marked as before-last, while both headers
                    // are marked multi-form.
                    wh2.setIsBeforeLast();
                    wh2.setIsMultiForm();
                    wh1.setIsMultiForm();
                }
            }
       } 
    }


}
