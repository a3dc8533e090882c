/*
 * Declares the operations on the ordered metric list of one template unit. Metrics are added from
 * object infos, optionally with a caller-chosen key or a deferred repaint. They can be looked up
 * by index, key or ID, and removed, moved or cleared. Threshold display is controlled through the
 * same interface. Most mutators come in pairs, one of which takes a deferRepaint flag. Three
 * subtotal operations are marked deprecated.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebTemplateMetrics {

    public WebTemplateUnit getTemplateUnit();

    /**
     * Each of these mutators declares UnsupportedOperationException, so callers must allow for a
     * metric list that rejects changes.
     */
    public WebTemplateMetric add(WebObjectInfo metricOi)
        throws UnsupportedOperationException, IllegalArgumentException;

    public WebTemplateMetric add(WebObjectInfo metricOi, boolean deferRepaint)
        throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Metrics can be addressed by an int key as well as by position; getItemByKey,
     * removeItemByKey, containsKey and keyOf use the same keys.
     */
    public WebTemplateMetric add(WebObjectInfo metricOi, int key)
        throws UnsupportedOperationException, IllegalArgumentException;

    /**
     * Index-based access declares IndexOutOfBoundsException, while the key-based methods declare
     * IllegalArgumentException instead.
     */
    public WebTemplateMetric get(int index) throws IndexOutOfBoundsException;

    public WebTemplateMetric getItemByKey(int key)
        throws IllegalArgumentException;

    public void remove(int index)
        throws UnsupportedOperationException, IndexOutOfBoundsException;

    public void remove(int index, boolean deferRepaint)
        throws UnsupportedOperationException, IndexOutOfBoundsException;

    public void removeItemByKey(int key)
        throws UnsupportedOperationException, IllegalArgumentException;

    public void removeItemByKey(int key, boolean deferRepaint)
        throws UnsupportedOperationException, IllegalArgumentException;

    public void clear() throws UnsupportedOperationException;

    public void clear(boolean deferRepaint) throws UnsupportedOperationException;

    /**
     * Both arguments are positions in the list, and a bad position is declared as
     * IllegalArgumentException rather than an index exception.
     */
    public void move(int fromIndex, int toIndex)
        throws UnsupportedOperationException, IllegalArgumentException;

    public void move(int fromIndex, int toIndex, boolean deferRepaint)
        throws UnsupportedOperationException, IllegalArgumentException;

    public int size();

    public boolean isEmpty();

    public boolean containsKey(int key);

    public boolean contains(WebObjectInfo metricInfo);

    public int keyOf(WebObjectInfo metricInfo) throws IllegalArgumentException;

    public Enumeration elements();

    @Deprecated
    public void addSubtotal(int subtotalType, int templateSubtotalType,
        int position) throws IllegalArgumentException;

    @Deprecated
    public void removeSubtotal(int index) throws IllegalArgumentException;

    @Deprecated
    public void removeAllSubtotals();

    /**
     * Threshold display is switched with setShowThresholds and read back with
     * isThresholdsDisplayEnabled, while canToggleThresholds can fail with WebObjectsException.
     */
    public boolean hasThresholds();

    public void setShowThresholds(boolean showThresholds);

    public boolean isThresholdsDisplayEnabled();

    /** check the capability of thresholds display
     * due to common operation, toggle thresholds,
     *
     * @throws WebObjectsException
     */

    public boolean canToggleThresholds() throws WebObjectsException;

    /**
     * get a WebTemplateMetric in metrics
     *
     * @param metricId the id of a metric
     * @return the WebTemplateMetric whose ID is metricId
     */

    public WebTemplateMetric getItemById(String metricId);

    /**
     * get the order of a metric in the list
     */

    public int indexOf(String metricId);

    /**
     * clear the cube metrics stored on the template unit(:metrics, columns, or rows)
     */

    public void clearCubeMetrics();

}
