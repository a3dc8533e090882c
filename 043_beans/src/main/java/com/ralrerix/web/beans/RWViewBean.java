package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;

/**
 * The view bean of a grid or graph of an RW document: it shows the unit of the document
 * definition with the same key, and in the data of the document one instance of that unit.
 */
public interface RWViewBean extends ViewBean {

    /**
     * @return the definition of the grid or graph
     */
    public RWGridGraphDef getGridGraphDef() throws WebBeanException, WebObjectsException;

    /**
     * @return the grid or graph in the data of the document, null for the bean of the definition
     */
    public RWGridGraphObject getGridGraphObject();

    /**
     * @return the document bean the view belongs to
     */
    public RWBean getRWBean();

    /**
     * Makes the grid or graph show the dataset of the key; an empty key changes nothing.
     */
    public void associateDataSet(String dataSetKey) throws WebBeanException;
}
