/*
 * Holds the settings of one cache statement inside a schedule: a cache command, a set of option
 * flags, and an optional target project and target report, each kept as a WebObjectInfo. Setters
 * mark the parent schedule with setModified(128), and setCacheCommand keeps command 2 paired with
 * zero options and no report; validate() later checks those same pairings and throws
 * WebObjectsException if they are broken. State arrives in three ways: from the schedule XML
 * through doStart and the inner loader, from saved state through restoreState and StateHandler,
 * and from a flat token stream through doFlatState. When doFlatState gets no tokenizer, it writes
 * the project and report IDs instead of reading them.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.SAXException;

class WebCacheStatementImpl extends WebStatementImpl implements WebCacheStatement {

    private static final String CLASSNAME = WebCacheStatementImpl.class.getName();

    /**
     * Created on the first doStart call and reused by every later one, so one loader instance
     * serves this statement for its whole life.
     */
    private WebCacheStatementLoader wcsLoader;

    /**
     * Option flags: the constructor default is 3, and validate() accepts 0 only together with
     * command 2.
     */
    int cacheOptions;

    /**
     * Command code, defaulting to 1; command 2 is the only value that requires zero options and no
     * target report.
     */
    int cacheCommand;

    /**
     * Stays null until setProjectInfo, the loader, restored state or flat state supplies a
     * project; getProjectInfo populates it lazily.
     */
    WebObjectInfo targetProject;

    WebObjectInfo targetReport;

    /**
     * Attribute and element names read by StateHandler; the schedule loader also reads the first
     * two from the "cstm" element.
     */
    static final String STATE_INDEX_CACHE_OPTIONS = "copt";

    static final String STATE_INDEX_CACHE_COMMAND = "ccmd";

    static final String STATE_INDEX_TARGET_REPORT = "trep";

    static final String STATE_INDEX_TARGET_PROJECT = "tproj";

    static final String STATE_INDEX_TARGET_REPORT_XML = "trepXML";

    static final String STATE_INDEX_TARGET_PROJECT_XML = "tprojXML";

    WebCacheStatementImpl(WebObjectsFactory factory, WebSchedule parentSchedule) {
        super(factory, parentSchedule);
        // Sets the inherited type field to 4; the defaults of command 1 with options 3 pass
        // validate() unchanged.
        this.type = 4;
        this.wcsLoader = null;
        this.cacheCommand = 1;
        this.cacheOptions = 3;
        this.targetProject = null;
        this.targetReport = null;
    }

    public WebObjectInfo getReportInfo() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getReportInfo", "Property value", targetReport);
        }
        return targetReport;
    }

    /**
     * Rejects any object whose type is not 3 and leaves both the field and the modified flag
     * untouched; a null argument is not checked and fails on getType.
     */
    public void setReportInfo(WebObjectInfo definition) throws IllegalArgumentException {

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "setReportInfo", new Object[] { definition });
            }

            // Only ReportDefinition is allowed here
            if (definition.getType() != 3) {
                Exception e = new IllegalArgumentException("Only Object Info of type Report Definition allowed");
                Log.logger.logp(Level.WARNING, CLASSNAME, "setReportInfo", "EXCEPTION", e);
                throw (IllegalArgumentException) e;
            }

            // Reached only after the type check, so a rejected argument never marks the schedule
            // as modified.
            this.parentSchedule.setModified(128);
            this.targetReport = definition;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "setReportInfo");
            }
        }
    }

    public int getCacheCommand() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCacheCommand", "Property value", String.valueOf(cacheCommand));
        }
        return this.cacheCommand;
    }

    public void setCacheCommand(int command) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setCacheCommand", "Property value", String.valueOf(command));
        }

        // Example: with options 3 and a report set, setCacheCommand(2) leaves options 0 and the
        // report null, so validate() passes; calling setCacheCommand(1) afterwards restores
        // options 3 but not the cleared report.
        if (command == 2) {
            // Reports cannot be associated with the project cache purge command
            cacheOptions = 0;
            targetReport = null;
        } else {
            if (cacheOptions == 0) {
                // When not purging the project cache, restore the default options
                cacheOptions = 3;
            }
        }

        // The schedule is marked even when the command does not change.
        this.parentSchedule.setModified(128);
        this.cacheCommand = command;

    }

    public int getCacheOptions() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCacheOptions", "Property value", String.valueOf(cacheOptions));
        }

        return this.cacheOptions;

    }

    /**
     * Does not check the value against the current command, so an option value of 0 with a command
     * other than 2 is caught only later, by validate().
     */
    public void setCacheOptions(int options) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setCacheOptions", "Property value", String.valueOf(options));
        }

        this.parentSchedule.setModified(128);
        this.cacheOptions = options;

    }

    /**
     * Populates the project on first read and returns the same object; a WebObjectsException is
     * only logged, and the unpopulated object is still returned.
     */
    public WebObjectInfo getProjectInfo() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getProjectInfo", "ENTRY");
        }

        try {
            if (targetProject != null) {
                if (!targetProject.isPopulated()) {
                    // We need to populate project information for the property object
                    targetProject.setFlags(66);
                    targetProject.populate();
                }
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getProjectInfo", "EXCEPTION", e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getProjectInfo", "RETURN", targetProject);
            }
        }

        return targetProject;
    }

    /**
     * Applies the same kind of guard as setReportInfo, accepting only type 32; the schedule is
     * marked only once the check has passed.
     */
    void setProjectInfo(WebObjectInfo project) throws IllegalArgumentException {

        // Only Project is allowed here
        if (project.getType() != 32) {
            Exception e = new IllegalArgumentException("Only Object Info of type Project allowed");
            Log.logger.logp(Level.WARNING, CLASSNAME, "setProjectInfo", "EXCEPTION", e);
            throw (IllegalArgumentException) e;
        }

        this.parentSchedule.setModified(128);
        this.targetProject = project;
    }

    /**
     * The target must be a WebCacheStatementImpl. Each non-null target is resolved again through
     * getObjectWithMinInfo from its ID, type and populated state rather than assigning the same
     * reference. A target that is null here leaves the copy's field unchanged, and a failed lookup
     * is rethrown as IllegalArgumentException.
     */
    void copy(WebStatementImpl impl) {
        try {
            ((WebCacheStatementImpl) impl).cacheCommand = cacheCommand;
            ((WebCacheStatementImpl) impl).cacheOptions = cacheOptions;
            if (targetReport != null) {
                ((WebCacheStatementImpl) impl).targetReport = getObjectWithMinInfo(targetReport.getID(), targetReport.getType(), targetReport.isPopulated());
            }
            if (targetProject != null) {
                ((WebCacheStatementImpl) impl).targetProject = getObjectWithMinInfo(targetProject.getID(), targetProject.getType(), targetProject.isPopulated());
            }
        } catch (WebObjectsException e) {
            Exception e1 = new IllegalArgumentException("Copy not add a copy of the Schedule : " + e.getMessage());
            Log.logger.logp(Level.WARNING, CLASSNAME, "copy", "EXCEPTION", e1);
            throw (IllegalArgumentException) e1;
        } catch (ClassCastException e) {
            // Should never occur
        }
    }

    /**
     * The first call builds the loader with the parser support; later calls push the existing
     * loader back onto the support's handler stack instead.
     */
    private void activateLoader(SAXSupport support) {
        if (wcsLoader == null) {
            wcsLoader = new WebCacheStatementLoader(support);
        } else {
            support.pushContentHandler(wcsLoader);
        }
    }

    void doStart(SAXSupport support, String name, AttributesXt attr) throws Exception {
        activateLoader(support);
        // Forwards the element that triggered doStart so the loader reads "cstm" itself; the
        // loader ignores the null namespace and qualified name.
        wcsLoader.doStartElement(null, name, null, attr);
    }

    /**
     * Example: command 2 with options 1, or command 2 with any report set, raises the first error;
     * command 1 with options 0 raises the second. Both messages are formatted for the session's
     * display locale.
     */
    void validate() throws WebObjectsException {
        if (this.cacheCommand == 2) {
            if (this.cacheOptions != 0 || this.targetReport != null) {
                String errorMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205039);
                WebObjectsException wex = new WebObjectsException(errorMsg, -2147205039);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "validate", "EXCEPTION", wex);
                throw wex;
            }
        } else if (this.cacheOptions == 0) {
            String errorMsg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205038);
            WebObjectsException wex = new WebObjectsException(errorMsg, -2147205038);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "validate", "EXCEPTION", wex);
            throw wex;
        }
    }

    private class WebCacheStatementLoader extends AbstractHandler {

        WebCacheStatementLoader(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qname, AttributesXt attr) throws Exception {
            if (localName.equals("cstm")) {
                // The "pgd" value is looked up first in the schedule owner's object cache, and any
                // newly resolved object is added to that cache, so statements sharing an owner
                // reuse a single lookup.
                String proj = attr.getValue("pgd");

                if (proj != null) {
                    if (parentSchedule.getOwner() != null && parentSchedule.getOwner().containsInObjectCache(proj)) {
                        // This is to prevent unwanted dup calls to server
                        targetProject = parentSchedule.getOwner().getFromObjectCache(proj);
                    } else {
                        targetProject = getObjectWithMinInfo(proj, 32, true);
                        if (parentSchedule.getOwner() != null) {
                            // This is to prevent unwanted dup calls to server
                            parentSchedule.getOwner().addToObjectCache(targetProject);
                        }
                    }
                }

                // When "did" is missing or fails notNullID, the report lookup is skipped and any
                // existing targetReport is kept.
                String report = attr.getValue("did");
                if (report != null && notNullID(report)) {
                    if (parentSchedule.getOwner() != null && parentSchedule.getOwner().containsInObjectCache(report)) {
                        // This is to prevent unwanted dup calls to server
                        targetReport = parentSchedule.getOwner().getFromObjectCache(report);
                    } else {
                        targetReport = getObjectWithMinInfo(report, 3, true);
                        if (parentSchedule.getOwner() != null) {
                            // This is to prevent unwanted dup calls to server
                            parentSchedule.getOwner().addToObjectCache(targetReport);
                        }
                    }
                }

                // Options and command are stored as read, with no cross-check; the pairing rules
                // are checked only by validate().
                cacheOptions = attr.getIntValue(STATE_INDEX_CACHE_OPTIONS);
                cacheCommand = attr.getIntValue(STATE_INDEX_CACHE_COMMAND);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Ignore
        }

    }

    /**
     * Returns false only for the one constant ID compared here, which makes the loader skip the
     * report lookup.
     */
    private boolean notNullID(String objectID) {
        if (objectID.equals("00000000000000000000000000000000")) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.WebStatementImpl#restoreState(com.ralrerix.utils.xml.SAXSupport)
     */
    boolean restoreState(SAXSupport parser) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "restoreState", "ENTRY", parser);
        }

        try {
            // A new StateHandler is installed on every call, and the parser feeds it the following
            // state elements; true is returned as soon as the handler is installed.
            parser.pushContentHandler(new StateHandler());
            return true;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "restoreState", "RETURN");
            }
        }
    }

    /**
     * Reads state when a tokenizer is given and writes state otherwise, in the fixed order project
     * then report, so both sides must keep that order. Only the two IDs travel here, not the
     * command or the options.
     */
    boolean doFlatState(FlatStateSerializer serializer, FlatStateTokenizer tokenizer) {
        boolean ret = true;
        boolean flatUnique = tokenizer != null;

        // STATE_INDEX_TARGET_PROJECT
        if (flatUnique) {
            String tprojID = tokenizer.nextStr();
            if (tprojID != null && tprojID.length() > 0) {
                try {
                    // A null or empty token leaves the current project unchanged. A lookup failure
                    // returns false at once, so the report token is never read.
                    targetProject = getObjectWithMinInfo(tprojID, 32);
                } catch (WebObjectsException e) {
                    return false;
                }
            }
        } else {
            if (targetProject == null) {
                // A missing target is written as a null string, which the reading side treats as
                // "keep the current value".
                serializer.addStr(null);
            } else {
                serializer.addStr(targetProject.getID());
            }
        }

        // STATE_INDEX_TARGET_REPORT
        if (flatUnique) {
            String treportID = tokenizer.nextStr();
            if (treportID != null && treportID.length() > 0) {
                try {
                    targetReport = getObjectWithMinInfo(treportID, 3);
                } catch (WebObjectsException e) {
                    return false;
                }
            }
        } else {
            if (targetReport == null) {
                serializer.addStr(null);
            } else {
                serializer.addStr(targetReport.getID());
            }
        }

        return ret;
    }

    void saveState(XMLBuilder xmlBuilder, int scheduleID) {
    }

    /**
     * Reads command, options and target IDs from "cstm". The nested "trepXML" and "tprojXML"
     * elements hand the parser to a target that "cstm" already resolved, and are ignored when that
     * target is null.
     */
    private class StateHandler extends AbstractHandler {
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            if (localName.equals("cstm")) {
                cacheCommand = attributes.getIntValue(STATE_INDEX_CACHE_COMMAND);
                cacheOptions = attributes.getIntValue(STATE_INDEX_CACHE_OPTIONS);
                
                String tproj = attributes.getValue(STATE_INDEX_TARGET_PROJECT);
                if (StringUtils.isNotEmpty(tproj)) {
                    targetProject = getObjectWithMinInfo(tproj, 32);
                }
                
                String trep = attributes.getValue(STATE_INDEX_TARGET_REPORT);
                if (StringUtils.isNotEmpty(trep)) {
                    targetReport = getObjectWithMinInfo(trep, 3);
                }
            } else if (STATE_INDEX_TARGET_REPORT_XML.equals(localName)) {
                if (targetReport != null) {
                    ((WebObjectInfoImpl) targetReport).handleEmbedded(parser);
                }
            } else if (STATE_INDEX_TARGET_PROJECT_XML.equals(localName)) {
                if (targetProject != null) {
                    ((WebObjectInfoImpl) targetProject).handleEmbedded(parser);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            // nothing
        }
    }
}
