/*
 * A bean for one performance monitor, chosen by ID or set directly. Its counters are added,
 * removed and checked by category, instance and property name, optionally on a named machine. It
 * lists the monitored and the available categories for a monitor type. It also restores its state
 * either from a running SAX parse or from an XML string.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebPerformanceMonitor;
import com.ralrerix.web.objects.admin.monitors.Categories;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;

public interface PerformanceMonitorBean extends WebBean {

    public void setMonitorID(String monitorID) throws IllegalArgumentException;

    public WebPerformanceMonitor getMonitor() throws WebBeanException;

    public String getMonitorID();

    public void setMonitor(WebPerformanceMonitor monitor);

    /**
     * The three-argument forms give no machine. Each counter method may throw
     * IllegalArgumentException as well as WebBeanException.
     */
    public void addCounter(String category, String instance, String propertyName) throws WebBeanException, IllegalArgumentException;

    public void addCounter(String machine, String category, String instance, String propertyName) throws WebBeanException, IllegalArgumentException;

    public void removeCounter(String category, String instance, String propertyName) throws WebBeanException, IllegalArgumentException;

    public void removeCounter(String machine, String category, String instance, String propertyName) throws WebBeanException, IllegalArgumentException;

    public Categories getMonitoredCategories(String monitorType) throws WebBeanException;

    /**
     * Unlike getMonitoredCategories, this declares no WebBeanException.
     */
    public Categories getAvailableCategories(String monitorType);

    public Document getDocument() throws WebBeanException;

    public boolean restoreState(SAXSupport parser, String uri, String namespace, String localName, Attributes atts);

    public boolean restoreState(String stateXMLString);

    public int getType();

    public boolean isMonitored(String monitorType, String category, String instance, String propertyName) throws WebBeanException;
}
