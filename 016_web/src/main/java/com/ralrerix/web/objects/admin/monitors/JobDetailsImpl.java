/*
 * Extends a job record with detail fields read from a job's XML element. handleJobInfo first lets
 * JobImpl read the common job attributes, then reads the detail attributes. Finally it installs a
 * JobDetailsHandler, so the SQL text is filled in when the sqls element ends. The getters return
 * the stored fields and log them at FINE level when enabled, and hasDetails reports true for this
 * class.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class JobDetailsImpl extends JobImpl implements JobDetails{

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.JobDetailsImpl";
    
    /**
     * Every field except sql is set directly in handleJobInfo. sql is set later by
     * JobDetailsHandler and stays null until a sqls element ends.
     */
    private int clientMachinePort;
    private String filterName;
    private String templateName;
    private int taskNumber;
    private int finishedTaskNumber;
    private String sql;
    private String subscriptionOwner;
    private String destination;
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getClientMachinePort()
     */
    public int getClientMachinePort() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getClientMachinePort",
                    "Property value", String.valueOf(clientMachinePort));
        }

        return clientMachinePort;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getFilterName()
     */
    public String getFilterName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFilterName",
                    "Property value", filterName);
        }

        return filterName;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getTemplateName()
     */
    public String getTemplateName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getTemplateName",
                    "Property value", templateName);
        }

        return templateName;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getTaskNum()
     */
    public int getTaskNum() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getTaskNum",
                    "Property value", String.valueOf(taskNumber));
        }

        return taskNumber;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getFinishedTaskNum()
     */
    public int getFinishedTaskNum() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFinishedTaskNum",
                    "Property value", String.valueOf(finishedTaskNumber));
        }

        return finishedTaskNumber;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getSQL()
     */
    public String getSQL() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSQL",
                    "Property value", sql);
        }

        return sql;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.JobDetails#getSubscriptionOwner()
     */
    public String getSubscriptionOwner() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSubscriptionOwner",
                    "Property value", subscriptionOwner);
        }

        return subscriptionOwner;
    }

    public String getDestination() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDestination",
                "Property value", destination);
        }

        return destination;
    }


    /**
     * Always true for this class, whatever was parsed; the logged value is the same constant.
     */
    public boolean hasDetails() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "hasDetails",
                    "Property value", String.valueOf(true));
        }

        return true;
    }

    void handleJobInfo(SAXSupport parser, AttributesXt attributes) throws SAXException {
        
        // If readJobAttributes throws, none of the detail fields below are set and no SQL handler
        // is installed.
        super.readJobAttributes(attributes);
        // pot, fnm and tnm have defaults (0 and the empty string). task, ftask, subo and
        // destination do not, so any exception from reading them propagates and stops the
        // remaining reads.
        clientMachinePort = attributes.getIntValue("pot", 0);
        filterName =
            attributes.getStrValue("fnm", "");
        templateName =
            attributes.getStrValue("tnm", "");
        taskNumber = attributes.getIntValue("task");
        finishedTaskNumber =
            attributes.getIntValue("ftask");
        subscriptionOwner =
            attributes.getStrValue("subo");
        destination =
            attributes.getStrValue("destination");
        // The new handler is not kept in a field; constructing it with the parser is the only step
        // taken here.
        new JobDetailsHandler(parser);
    }
    
    /**
     * Nested handler that ignores element starts and acts only on the end of a sqls element.
     */
    private class JobDetailsHandler extends AbstractHandler {
        
        JobDetailsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
                throws SAXException {
            
        }

        protected void doEndElement(String uri, String localName, String qName)
                 {
            // On each end of a sqls element, the text returned by getText replaces sql, so with
            // several sqls elements the last one wins.
            if("sqls".equals(localName)) {
                sql = getText();
            }
        }
    }
}
