package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * <p>Title: WebRowImpl </p>
 * <p>Description: Class encapsulating a row of WebRowValues </p>
 */
class WebRowImpl implements WebRow {
    
    /**
     * Factory object
     */
    WebReportGridFactory gridFactory;
    
    /**
     * row headers
     */
    WebHeaders hes;
    
    /**
     * current row ordinal
     */
    int ordinal;
    
    /**
     * the list of row values
     */
    private List values;

    private boolean isMarkedForTransaction;
    
    
    /**
     * Constructor based on the grid factory
     * @param factory
     */
    protected WebRowImpl (WebReportGridFactory factory) {
        gridFactory = factory;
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
     * @see com.ralrerix.web.objects.WebCollection#size()
     */
    public int size() {
        return values.size();
    }
    
    
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebCollection#get(int)
     */
    public WebRowValue get(int index) {
        return (WebRowValue) values.get(index);
    }
    
    public int getOrdinal() {
        return ordinal;
    }
    
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebCollection#elements()
     */
    public Enumeration elements() {
        return Collections.enumeration(values);
    }
    
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebCollection#isEmpty()
     */
    public boolean isEmpty() {
        return values.isEmpty();
    }
    
    public String toString() {
        return super.toString() + "=" + values;
    }
    
    /**
     * Adds a row value
     * @param rowValue
     */
    void add (WebRowValueImpl rowValue) {
        // The index is the count before adding, so values are numbered 0, 1, 2 in the order they
        // are added.
        rowValue.setColumnIndex (values.size());
        values.add(rowValue);
    }
    
    WebRowValueImpl firstElement()
    {
        // Returns null on an empty row; callers check size() first.
        if( values.isEmpty() )
            return null;
        return (WebRowValueImpl)values.get(0);
    }

    
    WebRowValueImpl lastElement()
    {
        if( values.isEmpty() )
            return null;
        return (WebRowValueImpl)values.get( values.size()-1 );
    }

    
    /**
     * Set row headers
     * @param rheaders
     */
    void setHeaderElements (WebHeaders rheaders) {
        hes = rheaders;
    }
    
    /**
     *  Set row ordinal
     * @param n
     */
    void setOrdinal (int n) {
        ordinal = n;
    }

    /**
     * @param isMarkedForTransaction
     */
    void setIsMarkedForTransactionOperation(boolean isMarkedForTransaction) {
        this.isMarkedForTransaction = isMarkedForTransaction;
    }
    
    public boolean isMarkedForTransaction() {
        return isMarkedForTransaction;
    }
}
