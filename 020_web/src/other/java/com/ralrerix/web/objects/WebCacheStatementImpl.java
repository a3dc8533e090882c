/*
 * Models a schedule statement that runs a cache command against a target project and, optionally,
 * a target report. It keeps the command, the option value and both targets as mutable state.
 * Setters flag the parent schedule as modified. setCacheCommand adjusts the options and the report
 * so that validate(), which checks how the command pairs with the options and the report, can
 * pass. State comes back in three ways: WebCacheStatementLoader parses a cstm element through
 * doStart, StateHandler reads saved XML state after restoreState pushes it, and doFlatState writes
 * or reads the two target IDs as a flat token stream.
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
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebCacheStatementImpl";
    /**
     * Created on the first doStart and reused after that; see activateLoader.
     */
    private WebCacheStatementLoader wcsLoader;
    int cacheOptions;
    int cacheCommand;
    WebObjectInfo targetProject;
    WebObjectInfo targetReport;
    /**
     * Attribute and element names of the saved-state format; StateHandler matches the same
     * literals directly rather than through these constants.
     */
    static final String STATE_INDEX_CACHE_OPTIONS = "copt";
    static final String STATE_INDEX_CACHE_COMMAND = "ccmd";
    static final String STATE_INDEX_TARGET_REPORT = "trep";
    static final String STATE_INDEX_TARGET_PROJECT = "tproj";
    static final String STATE_INDEX_TARGET_REPORT_XML = "trepXML";
    static final String STATE_INDEX_TARGET_PROJECT_XML = "tprojXML";

    /**
     * The defaults are command 1, options 3 and no targets, a combination validate() accepts
     * because the command is not 2 and the options are non-zero.
     */
    WebCacheStatementImpl(WebObjectsFactory factory, WebSchedule parentSchedule) {
        super(factory, parentSchedule);
        this.type = 4;
        this.wcsLoader = null;
        this.cacheCommand = 1;
        this.cacheOptions = 3;
        this.targetProject = null;
        this.targetReport = null;
    }

    public WebObjectInfo getReportInfo() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "getReportInfo", "Property value", this.targetReport);
        }

        return this.targetReport;
    }

    public void setReportInfo(WebObjectInfo report) throws IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebCacheStatementImpl", "setReportInfo", new Object[]{report});
            }

            // A null report fails here with a NullPointerException. Any type other than 3 is
            // rejected before the schedule is flagged, so a refused value leaves both the flag and
            // the old report untouched.
            if (report.getType() != 3) {
                IllegalArgumentException ie = new IllegalArgumentException("Only Object Info of type Report Definition allowed");
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebCacheStatementImpl", "setReportInfo", "EXCEPTION", ie);
                throw ie;
            }

            this.parentSchedule.setModified(128);
            this.targetReport = report;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebCacheStatementImpl", "setReportInfo");
            }

        }

    }

    public int getCacheCommand() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "getCacheCommand", "Property value", String.valueOf(this.cacheCommand));
        }

        return this.cacheCommand;
    }

    public void setCacheCommand(int cacheCommand) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "setCacheCommand", "Property value", String.valueOf(cacheCommand));
        }

        // Command 2 must carry no options and no report, so both are cleared. Any other command
        // needs non-zero options, so 0 is reset to the default 3 and other values stay. Example:
        // with options 5, setCacheCommand(2) gives options 0 and no report, and a following
        // setCacheCommand(1) gives options 3.
        if (cacheCommand == 2) {
            this.cacheOptions = 0;
            this.targetReport = null;
        } else if (this.cacheOptions == 0) {
            this.cacheOptions = 3;
        }

        this.parentSchedule.setModified(128);
        this.cacheCommand = cacheCommand;
    }

    public int getCacheOptions() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "getCacheOptions", "Property value", String.valueOf(this.cacheOptions));
        }

        return this.cacheOptions;
    }

    /**
     * Stores the value unchecked. A 0 with a command other than 2, or a non-zero value with
     * command 2, is caught only later by validate().
     */
    public void setCacheOptions(int cacheOptions) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "setCacheOptions", "Property value", String.valueOf(cacheOptions));
        }

        this.parentSchedule.setModified(128);
        this.cacheOptions = cacheOptions;
    }

    public WebObjectInfo getProjectInfo() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "getProjectInfo", "ENTRY");
        }

        try {
            // Populates the project lazily, using flags 66, the first time an unpopulated project
            // is read. A populate failure is logged as a warning and the unpopulated object is
            // still returned.
            if (this.targetProject != null && !this.targetProject.isPopulated()) {
                this.targetProject.setFlags(66);
                this.targetProject.populate();
            }
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebCacheStatementImpl", "getProjectInfo", "EXCEPTION", e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "getProjectInfo", "RETURN", this.targetProject);
            }

        }

        return this.targetProject;
    }

    /**
     * Package-private counterpart of setReportInfo that accepts only type 32. A null project fails
     * with a NullPointerException, and a refused value leaves the flag and the old project
     * unchanged.
     */
    void setProjectInfo(WebObjectInfo project) throws IllegalArgumentException {
        if (project.getType() != 32) {
            IllegalArgumentException ie = new IllegalArgumentException("Only Object Info of type Project allowed");
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebCacheStatementImpl", "setProjectInfo", "EXCEPTION", ie);
            throw ie;
        } else {
            this.parentSchedule.setModified(128);
            this.targetProject = project;
        }
    }

    /**
     * Copies the command and options by value and rebuilds each non-null target through
     * getObjectWithMinInfo from its ID, type and populated state. A lookup failure is rethrown as
     * IllegalArgumentException. If target is another statement class, the first cast fails before
     * any assignment, so target is left unchanged.
     */
    void copy(WebStatementImpl target) {
        try {
            ((WebCacheStatementImpl)target).cacheCommand = this.cacheCommand;
            ((WebCacheStatementImpl)target).cacheOptions = this.cacheOptions;
            if (this.targetReport != null) {
                ((WebCacheStatementImpl)target).targetReport = this.getObjectWithMinInfo(this.targetReport.getID(), this.targetReport.getType(), this.targetReport.isPopulated());
            }

            if (this.targetProject != null) {
                ((WebCacheStatementImpl)target).targetProject = this.getObjectWithMinInfo(this.targetProject.getID(), this.targetProject.getType(), this.targetProject.isPopulated());
            }
        } catch (WebObjectsException e) {
            IllegalArgumentException ie = new IllegalArgumentException("Copy not add a copy of the Schedule : " + e.getMessage());
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.WebCacheStatementImpl", "copy", "EXCEPTION", ie);
            throw ie;
        } catch (ClassCastException e) {
            // target is not a cache statement; nothing to copy
        }

    }

    /**
     * Keeps one loader per statement: the first call builds it with the parser, and later calls
     * push that same instance back as the parser's content handler.
     */
    private void activateLoader(SAXSupport parser) {
        if (this.wcsLoader == null) {
            this.wcsLoader = new WebCacheStatementLoader(parser);
        } else {
            parser.pushContentHandler(this.wcsLoader);
        }

    }

    /**
     * The parser has already delivered the opening element, so once the loader is active that
     * element is handed straight to the loader's doStartElement.
     */
    void doStart(SAXSupport parser, String name, AttributesXt attributes) throws Exception {
        this.activateLoader(parser);
        this.wcsLoader.doStartElement(null, name, null, attributes);
    }

    /**
     * Enforces the pairing that setCacheCommand maintains: with command 2, non-zero options or a
     * set report fail, and with any other command, zero options fail. Each case builds its message
     * from the error library in the session's display locale and throws it with the matching code.
     */
    void validate() throws WebObjectsException {
        if (this.cacheCommand == 2) {
            if (this.cacheOptions != 0 || this.targetReport != null) {
                String errorString = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205039);
                WebObjectsException we = new WebObjectsException(errorString, -2147205039);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebCacheStatementImpl", "validate", "EXCEPTION", we);
                throw we;
            }
        } else if (this.cacheOptions == 0) {
            String errorString = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205038);
            WebObjectsException we = new WebObjectsException(errorString, -2147205038);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebCacheStatementImpl", "validate", "EXCEPTION", we);
            throw we;
        }
    }

    private boolean notNullID(String id) {
        return !id.equals("00000000000000000000000000000000");
    }

    /**
     * Pushes a fresh StateHandler on each call so that it receives the elements that follow;
     * returns true unless pushContentHandler throws.
     */
    boolean restoreState(SAXSupport parser) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "restoreState", "ENTRY", parser);
        }

        boolean result;
        try {
            parser.pushContentHandler(new WebCacheStatementImpl.StateHandler());
            result = true;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebCacheStatementImpl", "restoreState", "RETURN");
            }

        }

        return result;
    }

    /**
     * A non-null tokenizer means restore, and a null one means serialize. The project ID comes
     * before the report ID in both directions, so reading must consume tokens in that same order.
     * On restore, a null or empty token leaves the current target unchanged. A failed lookup
     * returns false at once, so after a project failure the report token is not read.
     */
    boolean doFlatState(FlatStateSerializer serializer, FlatStateTokenizer tokenizer) {
        boolean ok = true;
        boolean restoring = tokenizer != null;
        if (restoring) {
            String idVal = tokenizer.nextStr();
            if (idVal != null && idVal.length() > 0) {
                try {
                    this.targetProject = this.getObjectWithMinInfo(idVal, 32);
                } catch (WebObjectsException e) {
                    return false;
                }
            }
        } else if (this.targetProject == null) {
            // A missing target is still written as a null token so that the reader's token
            // positions stay aligned.
            serializer.addStr(null);
        } else {
            serializer.addStr(this.targetProject.getID());
        }

        if (restoring) {
            String idVal = tokenizer.nextStr();
            if (idVal != null && idVal.length() > 0) {
                try {
                    this.targetReport = this.getObjectWithMinInfo(idVal, 3);
                } catch (WebObjectsException e) {
                    return false;
                }
            }
        } else if (this.targetReport == null) {
            serializer.addStr(null);
        } else {
            serializer.addStr(this.targetReport.getID());
        }

        return ok;
    }

    void saveState(XMLBuilder builder, int flags) {
    }

    /**
     * Restores saved state. A cstm element sets the command, the options and both targets from
     * their IDs. A later trepXML or tprojXML element hands the parser to the matching target so
     * that it reads its own embedded detail.
     */
    private class StateHandler extends AbstractHandler {
        protected void doStartElement(String namespaceURI, String localName, String qname, AttributesXt attributes) throws Exception {
            if (localName.equals("cstm")) {
                WebCacheStatementImpl.this.cacheCommand = attributes.getIntValue("ccmd");
                WebCacheStatementImpl.this.cacheOptions = attributes.getIntValue("copt");
                String projectID = attributes.getValue("tproj");
                if (StringUtils.isNotEmpty(projectID)) {
                    WebCacheStatementImpl.this.targetProject = WebCacheStatementImpl.this.getObjectWithMinInfo(projectID, 32);
                }

                String reportID = attributes.getValue("trep");
                if (StringUtils.isNotEmpty(reportID)) {
                    WebCacheStatementImpl.this.targetReport = WebCacheStatementImpl.this.getObjectWithMinInfo(reportID, 3);
                }
            } else if ("trepXML".equals(localName)) {
                // Embedded detail is read only if an earlier cstm element set this target;
                // otherwise the element is ignored.
                if (WebCacheStatementImpl.this.targetReport != null) {
                    ((WebObjectInfoImpl)WebCacheStatementImpl.this.targetReport).handleEmbedded(this.parser);
                }
            } else if ("tprojXML".equals(localName)) {
                if (WebCacheStatementImpl.this.targetProject != null) {
                    ((WebObjectInfoImpl)WebCacheStatementImpl.this.targetProject).handleEmbedded(this.parser);
                }
            }

        }

        protected void doEndElement(String namespaceURI, String localName, String qname) throws SAXException {
        }
    }

    /**
     * Reads the cstm element passed in through doStart, taking the project ID from pgd and the
     * report ID from did, unlike StateHandler, which uses tproj and trep.
     */
    private class WebCacheStatementLoader extends AbstractHandler {
        WebCacheStatementLoader(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName, String qname, AttributesXt attributes) throws Exception {
            if (localName.equals("cstm")) {
                String projectID = attributes.getValue("pgd");
                if (projectID != null) {
                    // Reuses a project already in the owner's object cache. Otherwise it builds
                    // one and, when the schedule has an owner, adds it to that cache so a later
                    // cstm with the same ID takes the cached object.
                    if (WebCacheStatementImpl.this.parentSchedule.getOwner() != null && WebCacheStatementImpl.this.parentSchedule.getOwner().containsInObjectCache(projectID)) {
                        WebCacheStatementImpl.this.targetProject = WebCacheStatementImpl.this.parentSchedule.getOwner().getFromObjectCache(projectID);
                    } else {
                        WebCacheStatementImpl.this.targetProject = WebCacheStatementImpl.this.getObjectWithMinInfo(projectID, 32, true);
                        if (WebCacheStatementImpl.this.parentSchedule.getOwner() != null) {
                            WebCacheStatementImpl.this.parentSchedule.getOwner().addToObjectCache(WebCacheStatementImpl.this.targetProject);
                        }
                    }
                }

                String objectID = attributes.getValue("did");
                // The report uses the same cache-first lookup, but an ID that notNullID rejects
                // leaves the report as it was.
                if (objectID != null && WebCacheStatementImpl.this.notNullID(objectID)) {
                    if (WebCacheStatementImpl.this.parentSchedule.getOwner() != null && WebCacheStatementImpl.this.parentSchedule.getOwner().containsInObjectCache(objectID)) {
                        WebCacheStatementImpl.this.targetReport = WebCacheStatementImpl.this.parentSchedule.getOwner().getFromObjectCache(objectID);
                    } else {
                        WebCacheStatementImpl.this.targetReport = WebCacheStatementImpl.this.getObjectWithMinInfo(objectID, 3, true);
                        if (WebCacheStatementImpl.this.parentSchedule.getOwner() != null) {
                            WebCacheStatementImpl.this.parentSchedule.getOwner().addToObjectCache(WebCacheStatementImpl.this.targetReport);
                        }
                    }
                }

                WebCacheStatementImpl.this.cacheOptions = attributes.getIntValue("copt");
                WebCacheStatementImpl.this.cacheCommand = attributes.getIntValue("ccmd");
            }

        }

        protected void doEndElement(String namespaceURI, String localName, String qname) throws SAXException {
        }
    }
}
