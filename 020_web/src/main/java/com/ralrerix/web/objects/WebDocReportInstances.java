package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebDocReportInstances {

    /**
     * <p>Returns a WebReportInstance object at a particular index in the WebReportInstances collection.</p>
     *
     * @param i int - The index in the WebReportInstances collection
     * @return com.ralrerix.web.objects.WebReportInstance - Returns the WebReportInstance object
     */
    public WebReportInstance get(int i) throws ArrayIndexOutOfBoundsException;

    /**
     * <p>Indicates whether the WebReportInstances collection is empty.</p>
     *
     * @return boolean - A value that provides information about whether the WebReportInstances collection is empty
     */
    public boolean isEmpty();

    /**
     * <p>Retrieves the number of WebReportInstance objects in the WebReportInstances collection.</p>
     *
     * @return int - Returns the number of WebReportInstance objects in the WebReportInstances collection
     */
    public int size();

    /**
     * <p>Returns an enumeration of the WebReportInstances collection.</p>
     *
     * <p>Use the Enumeration interface methods to iterate through the collection.
     *           For more information about the Enumeration interface methods, see
     *           the java.util.Enumeration API documentation.</p>
     *
     * @return java.util.Enumeration - Returns an enumeration of the WebReportInstances collection.
     */
    public Enumeration elements();
}
