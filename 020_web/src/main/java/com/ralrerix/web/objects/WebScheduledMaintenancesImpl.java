/*
 * Builds the list of scheduled maintenance tasks from a server answer by parsing it and making one
 * task per sch_mtn element, in document order.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The scheduled maintenance tasks of a server answer: every "sch_mtn" element in it (see
 * WebScheduledMaintenanceImpl), in their order.
 */
class WebScheduledMaintenancesImpl implements WebScheduledMaintenances {

    private final WebObjectsFactory factory;
    private final List<WebScheduledMaintenance> tasks = new ArrayList<WebScheduledMaintenance>();

    WebScheduledMaintenancesImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    public int size() {
        return tasks.size();
    }

    public WebScheduledMaintenance get(int index) throws IndexOutOfBoundsException {
        return tasks.get(index);
    }

    /**
     * Adds the tasks of the answer to this list.
     */
    void populateUsingScheduledAdminTasksXML(String xml) throws WebObjectsException {
        // Tasks are appended, so a second call on the same list keeps the first set too; a parse
        // failure is rethrown as WebObjectsException, and tasks added before it stay in the list.
        try {
            WebUtils.parseXML(xml, new AbstractHandler() {
                protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) {
                    if (WebScheduledMaintenanceImpl.TAG.equals(localName)) {
                        WebScheduledMaintenanceImpl task = new WebScheduledMaintenanceImpl(factory);
                        task.readAttributes(atts);
                        // The task gets its ParameterHandler on the running parser, which fills
                        // its parameters as the children are parsed.
                        task.new ParameterHandler(parser);
                        tasks.add(task);
                    }
                }
            });
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
    }
}
