/*
 * Wraps one report execution on the report server, identified by a message ID and a state ID, and
 * fetches its XML results only when a caller asks for them. Two caches are kept: an internal
 * document fetched with fixed flags, and a user cache fetched with the caller's result flags,
 * result window and extended parameters. The template, filters, working set and property groups
 * are all built from whichever cache is available, with the internal one preferred. Template
 * deltas, modified filters and changed property groups build up until getReportManipulationXML
 * turns them into one manipulations document. saveState and restoreState round-trip the settings
 * and modified objects through a report_instance element, and setters that change the result shape
 * flush the user cache so the next read goes back to the server.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Collection;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Package-private implementation; createInstanceCancelManipulations builds its copy through
 * createNewInstance rather than the constructor, so an override of that method decides the copy's
 * class.
 */
class WebReportInstanceImpl implements WebReportInstance {
    /**
     * Sent with every server call and written to saved state; restoreState can replace it.
     */
    private String messageID;

    /**
     * Sent with every server call alongside messageID; incrementStateID and restoreState are the
     * only places that change it after construction.
     */
    private int stateID;

    /**
     * Last status the server reported, or NOSTATUS when none is known; results, the manipulator
     * and the graph all require the value 1, and grid widths also accept 21.
     */
    private int status;

    /**
     * Bit mask sent with user-cache requests; setResultFlags always ORs in 0x20, and the default
     * -2147483616 is 0x80000020, so it has that bit too. Bits 0x800000 and 0x80 decide whether the
     * user cache may stand in for the internal one.
     */
    private int resultFlags;

    /**
     * Created on demand by getResultWindow; its XML goes with every user-cache request, and an
     * empty string is sent while it is null.
     */
    private WebResultWindowImpl resultWindow;

    private String styleXSL;

    private WebObjectsFactory factory;

    /**
     * When false, populateUserReportCache keeps polling until the status settles; when true it
     * makes a single request.
     */
    private boolean async;

    /**
     * Milliseconds slept between polls, and also the amount added to the elapsed total compared
     * against maxWait.
     */
    private int pollingFrequency;

    /**
     * Upper bound in milliseconds on accumulated polling delay; -1 removes the limit.
     */
    private int maxWait;

    /**
     * Built on the first getTemplate call and then returned as is, so a later refresh argument has
     * no effect until the field is replaced.
     */
    private WebTemplateImpl template;

    private WebFilterImpl baseFilter;

    private WebFilterImpl viewFilter;

    private String reportXML;

    private boolean isCached;

    private DOMSupport domSupport;

    private WebReportManipulationImpl reportManipulator;

    private WebWorkingSetImpl workingSet;

    /**
     * Parsed result of a request with the fixed flags 8388736; it is the first source checked for
     * the template, filters, working set and property groups.
     */
    private Document internalReportCache;

    /**
     * DOM form of userStringReportCache, parsed on first need and cleared together with the string
     * by flushUserCache.
     */
    private Document userReportCache;

    /**
     * Raw XML for the caller's flags; stays null until a request finishes with status 1 and
     * returns a non-empty body.
     */
    private String userStringReportCache;

    /**
     * Bits 0x400 and 0x800 choose the object type that saveAs reads back after saving.
     */
    private int saveAsFlags;

    private int saveAsDisplayMode;

    private WebGraphImpl webGraph;

    /**
     * Marks the status as not yet known; getStatus goes to the server only while status holds this
     * value.
     */
    private static final int NOSTATUS = -9483;

    /**
     * init and finish bracket the public calls, startAPICall and endAPICall bracket server
     * requests, and startSleep and endSleep bracket polling sleeps.
     */
    private WebObjectsPerfManager perfManager;

    /**
     * Per-type property groups, pending changes and requested set names, for report object types 1
     * through 9.
     */
    private PropertyGroupList propertyGroupList;

    /**
     * Number of report object types; types 1..9 map to array slots 0..8, and the loops elsewhere
     * that run to the literal 9 match it.
     */
    private static final int MAXPSFILTERS = 9;

    /**
     * Folder of working set objects built by loadWorkingSet; it is kept read-only and only made
     * writable around each add.
     */
    private WebFolderImpl workingSetCache;

    private WebResultSettingsImpl resultSettings;

    private WebGridWidthsImpl gridWidths;

    /**
     * A delta kept apart from the template's own; getReportManipulationXML appends its pending
     * report_manipulation nodes and never resets it.
     */
    private WebTemplateDelta delta;

    /**
     * Makes no server call; status starts at NOSTATUS so the first getStatus asks the server, and
     * the result flags start with bit 0x20 already set.
     */
    WebReportInstanceImpl(WebObjectsFactory factory, String messageID, int stateID) {
        this.messageID = messageID;
        this.stateID = stateID;
        status = NOSTATUS;
        resultFlags = -2147483616;
        resultWindow = null;
        styleXSL = "";
        this.factory = factory;
        async = false;
        pollingFrequency = 50;
        maxWait = -1;
        template = null;
        baseFilter = null;
        reportXML = null;
        isCached = false;
        viewFilter = null;
        domSupport = DOMSupport.newInstance();
        reportManipulator = null;
        workingSet = null;
        internalReportCache = null;
        userReportCache = null;
        userStringReportCache = null;
        saveAsFlags = 6;
        saveAsDisplayMode = 1;
        workingSetCache = null;
        perfManager = new WebObjectsPerfManager();
        propertyGroupList = new PropertyGroupList();
        resultSettings = new WebResultSettingsImpl(this);
        gridWidths = new WebGridWidthsImpl(this);
        delta = new WebTemplateDelta(this.factory, null);
    }

    public void setSaveAsFlags(int saveAsFlags) {
        this.saveAsFlags = saveAsFlags;
    }

    public int getSaveAsFlags() {
        return saveAsFlags;
    }

    public void setSaveAsDisplayMode(int saveAsDisplayMode) {
        this.saveAsDisplayMode = saveAsDisplayMode;
    }

    public int getSaveAsDisplayMode() {
        return saveAsDisplayMode;
    }

    /**
     * Saves under an empty name and description; an empty name passes the bracket check in the
     * three-argument overload.
     */
    public WebObjectInfo saveAs(WebFolder theFolder)
            throws WebObjectsException, IllegalArgumentException {
        return saveAs(theFolder, "");
    }

    /**
     * Passes an empty description on to the full overload.
     */
    public WebObjectInfo saveAs(WebFolder theFolder, String theNewName)
            throws WebObjectsException, IllegalArgumentException {

        return saveAs(theFolder, theNewName, "");
    }

    /**
     * Rejects a null name or one containing brackets before contacting the server, then asks the
     * server to save the execution and returns the new object's info, read back by the returned
     * ID. Server errors are rethrown as WebObjectsException with the same error code.
     */
    public WebObjectInfo saveAs(WebFolder theFolder, String theNewName,
                                String description) throws WebObjectsException, IllegalArgumentException {

        if ((theNewName == null) || (theNewName.indexOf("[") != -1)
                || (theNewName.indexOf("]") != -1)) {
            throw new WebObjectsException(
                    "The name of the object being saved must be non-null, and cannot contain the reserved characters '[' and ']'.");
        }

        String strID;
        IDSSXMLReportServer reportServer = null;

        reportServer = WebUtils.getReportServer();

        try {
            strID = reportServer.SaveAs(factory.getIServerSession()
                    .getSessionID(), messageID, theFolder.getID(), theNewName,
                    description, 0, saveAsFlags, saveAsDisplayMode, stateID);
        } catch (MSTRWebAPIException we) {
            throw new WebObjectsException(we.getMessage(), we.getErrorCode());
        }

        int type;

        // 0x400 is tested first, so when both bits are set the type is 1. With the default
        // saveAsFlags of 6 neither bit is set, and the type is 3.
        if ((saveAsFlags & 0x400) != 0) {
            type = 1;
        } else if ((saveAsFlags & 0x800) != 0) {
            type = 2;
        } else {
            type = 3;
        }

        WebObjectSource source = factory.getObjectSource();

        // The cast needs the object source to return its own implementation class, because setName
        // on the next line is called through it.
        WebObjectInfoImpl wobj = (WebObjectInfoImpl) source.getObject(strID,
                type, false);

        wobj.setName(theNewName);

        // If a folder is populated, work with it.

        if (theFolder.isPopulated()) {

            // objects added to full populated folder need to have readOnly be false.

            ((WebFolderImpl) theFolder).setReadOnly(false);

            // append the new WebObject to the end

            theFolder.add(wobj);

            ((WebFolderImpl) theFolder).setReadOnly(true);
        }

        return wobj;
    }

    /**
     * Only the user-side state is reset; the internal cache, template, filters and working set
     * stay as they are, so a result-shape change does not discard the report definition.
     */
    void flushUserCache() {
        userReportCache = null;
        userStringReportCache = null;
        status = NOSTATUS;
    }

    public String getMessageID() {
        return messageID;
    }

    public int getStateID() {
        return stateID;
    }

    /**
     * Goes to the server only while status is NOSTATUS. async is forced to true so
     * populateUserReportCache makes one request instead of polling, and the finally block restores
     * the caller's setting even when the request throws. A status of 1 also fills the user cache
     * as a side effect.
     */
    public int getStatus() throws WebObjectsException {
        perfManager.init("WebReportInstance.getStatus");

        try {
            if (status == NOSTATUS) {
                boolean oldAsync = async;
                async = true;

                try {
                    populateUserReportCache();
                } finally {
                    async = oldAsync;
                }
            }

            return status;
        } finally {
            perfManager.finish();
        }

    }

    public WebTemplate getTemplate() throws WebObjectsException {
        return getTemplate(true);
    }

    /**
     * A cached template is returned whatever refresh is. With refresh false an empty template is
     * created and cached without any server call. Otherwise the source is the internal cache, then
     * the user cache if resultFlags has bit 0x800000, and failing both a fresh internal fetch;
     * with the default flags 0x80000020 that bit is clear, so the first call fetches.
     */
    public WebTemplate getTemplate(boolean refresh)
            throws WebObjectsException {
        perfManager.init("WebReportInstance.getTemplate");

        try {
            if (template != null) {
                return template;
            }

            WebTemplateImpl returnTemplate = new WebTemplateImpl(factory);
            Document doc;

            if (!refresh) {
                template = returnTemplate;
                template.setFromRptDefn(true);
                template.setOwnerReportInstance(this);

                return template;
            }

            if (internalReportCache != null) {
                doc = internalReportCache;
            } else if (userStringReportCache != null) {

                // The user cache is used only when the caller's flags include bit 0x800000;
                // otherwise the fixed-flag internal fetch is made even though user results exist.
                if ((resultFlags & 0x800000) != 0) {

                    if (userReportCache != null) {
                        doc = userReportCache;
                    } else {
                        try {
                            userReportCache = domSupport
                                    .parse(userStringReportCache);
                        } catch (XMLSupportException xe) {
                            throw new WebObjectsException(xe.getMessage(),
                                    -2147205070);
                        }

                        doc = userReportCache;
                    }
                } else {
                    populateInternalReportCache();
                    doc = internalReportCache;
                }
            } else {
                populateInternalReportCache();
                doc = internalReportCache;
            }

            // Get the mi node
            Node templateNode = doc.getDocumentElement();

            // The template is built from the root element of whichever document was chosen, which
            // the comment above calls the mi node.
            returnTemplate.populateFromXMLNode(templateNode);
            returnTemplate.setFromRptDefn(true);
            returnTemplate.setOwnerReportInstance(this);

            template = returnTemplate;

            return template;
        } finally {
            perfManager.finish();
        }
    }

    public WebFilter getFilter() throws WebObjectsException {
        return getFilter(true);
    }

    /**
     * Picks its source the same way as getTemplate, then reads the view filter at a fixed path.
     * When that node is absent it populates a fixed default filter instead, so the returned filter
     * is never left empty.
     */
    public WebFilter getFilter(boolean refresh) throws WebObjectsException {

        if (viewFilter != null) {
            return viewFilter;
        }

        WebFilterImpl returnFilter = new WebFilterImpl(factory);

        if (!refresh) {
            viewFilter = returnFilter;

            return returnFilter;
        }

        Document doc = null;

        if (internalReportCache != null) {
            doc = internalReportCache;
        } else if (userStringReportCache != null) {

            if ((resultFlags & 0x800000) != 0) {

                if (userReportCache != null) {
                    doc = userReportCache;
                } else {
                    try {
                        userReportCache = domSupport
                                .parse(userStringReportCache);
                    } catch (XMLSupportException xe) {
                        throw new WebObjectsException(xe.getMessage(),
                                -2147205070);
                    }

                    doc = userReportCache;
                }
            } else {
                populateInternalReportCache();
                doc = internalReportCache;
            }
        } else {
            populateInternalReportCache();
            doc = internalReportCache;
        }

        Node viewfilter = domSupport.selectSingleNode(doc,
                "/mi/rit/view_report/view_filter/f/mi");

        if (viewfilter != null) {
            returnFilter.populateFromXMLNode(viewfilter);
        } else {
            returnFilter.populate("<mi rfd=\"0\"><in><oi id=\"0\" tp=\"1\" did=\"\" mf=\"1\"/></in><exp/></mi>");
        }

        // A freshly loaded filter must not count as a manipulation, so it starts unmodified;
        // isModified, getReportManipulationXML and appendStateInfo all skip unmodified filters.
        returnFilter.setModified(false);

        viewFilter = returnFilter;

        return viewFilter;
    }

    /**
     * Mirrors getFilter, but it trusts the user cache on bit 0x80 rather than 0x800000 and reads
     * the filter under working_set instead of view_report.
     */
    public WebFilter getBaseFilter(boolean refresh)
            throws WebObjectsException {

        if (baseFilter != null) {
            return baseFilter;
        }

        WebFilterImpl returnFilter = new WebFilterImpl(factory);

        if (!refresh) {
            baseFilter = returnFilter;

            return baseFilter;
        }

        Document doc = null;

        if (internalReportCache != null) {
            doc = internalReportCache;
        } else if (userStringReportCache != null) {

            if ((resultFlags & 0x80) != 0) {

                if (userReportCache != null) {
                    doc = userReportCache;
                } else {
                    try {
                        userReportCache = domSupport
                                .parse(userStringReportCache);
                    } catch (XMLSupportException xe) {
                        throw new WebObjectsException(xe.getMessage(),
                                -2147205070);
                    }
                    doc = userReportCache;
                }
            } else {
                populateInternalReportCache();
                doc = internalReportCache;
            }
        } else {
            populateInternalReportCache();
            doc = internalReportCache;
        }

        Node basefilter = domSupport.selectSingleNode(doc,
                "/mi/rit/working_set/f/mi");

        if (basefilter != null) {
            returnFilter.populateFromXMLNode(basefilter);
        } else {
            returnFilter.populate("<mi rfd=\"0\"><in><oi id=\"0\" tp=\"1\" did=\"\" mf=\"1\"/></in><exp/></mi>");
        }

        returnFilter.setModified(false);

        baseFilter = returnFilter;

        return baseFilter;
    }

    /**
     * Filters and a template that were never loaded count as unmodified. The separate delta field
     * and property changes are not checked here.
     */
    boolean isModified() {

        if ((template != null) && (template.getTemplateDelta().size() > 0)) {
            return true;
        }

        if ((baseFilter != null) && baseFilter.isModified()) {
            return true;
        }

        if ((viewFilter != null) && viewFilter.isModified()) {
            return true;
        }

        return false;
    }

    /**
     * Builds the manipulations document from the template delta, the modified base and view
     * filters, the pending delta manipulations and the changed property groups.
     */
    Document getReportManipulationXML(boolean clearDelta,
                                      boolean manipulationsOnly) throws WebObjectsException {
        Document vss;

        // Without a template there is no delta document, so an empty vss/vpr/report_manipulations
        // skeleton is built for the sections below to append to; vpr carries an empty vdx
        // attribute.
        if (template == null) {
            vss = domSupport.newDocument();

            Node vssNode = vss.createElement("vss");
            vss.appendChild(vssNode);

            Element vprNode = vss.createElement("vpr");
            vprNode.setAttribute("vdx", "");
            vssNode.appendChild(vprNode);

            Node localManipulationsNode = vss
                    .createElement("report_manipulations");
            vprNode.appendChild(localManipulationsNode);
        } else {
            // clearDelta resets the template delta only after its XML has been taken, so two calls
            // with clearDelta true emit those changes only once.
            vss = template.getTemplateDelta().getXMLDoc(!manipulationsOnly);

            if (clearDelta) {
                template.getTemplateDelta().reset();
            }
        }

        // Every section below appends under this node, so the template delta document must contain
        // the same /vss/vpr/report_manipulations path.
        Node manipulationsNode = domSupport.selectSingleNode(vss,
                "/vss/vpr/report_manipulations");

        // Section for base filter manipulation
        if ((baseFilter != null) && baseFilter.isModified()) {
            // Base filter manipulations use method code 39 from getFilterManipulationMethod(true);
            // the view filter section uses 40.
            Node manipulationNode = vss.createElement("report_manipulation");

            Node methodNode = vss.createElement("report_manipulation_method");
            Text methodTextNode = vss
                    .createTextNode(String
                            .valueOf(getFilterManipulationMethod(true)));

            manipulationNode.appendChild(methodNode);
            methodNode.appendChild(methodTextNode);

            // The expression XML belongs to another Document, and DOM refuses to append a node
            // owned by a different document, so it is imported as a deep copy first.
            Node nExp = vss
                    .importNode(
                            ((WebExpressionImpl) baseFilter.getExpression())
                                    .getXMLDoc(true).getDocumentElement(), true);
            manipulationNode.appendChild(nExp);

            manipulationsNode.appendChild(manipulationNode);
        }

        // Section for view filter
        if ((viewFilter != null) && viewFilter.isModified()) {
            Node manipulationNode = vss.createElement("report_manipulation");

            Node methodNode = vss.createElement("report_manipulation_method");
            Text methodTextNode = vss.createTextNode(String
                    .valueOf(getFilterManipulationMethod(false)));

            manipulationNode.appendChild(methodNode);
            methodNode.appendChild(methodTextNode);

            Node nExp = vss.importNode(((WebExpressionImpl) viewFilter
                    .getExpression()).getXMLDoc(true).getDocumentElement(),
                    true);

            manipulationNode.appendChild(nExp);

            manipulationsNode.appendChild(manipulationNode);
        }

        // Section for any template delta manipulations
        if (delta.size() > 0) {
            // The delta nodes are imported one at a time into this document; the delta itself
            // keeps them, so they appear again on the next call.
            NodeList deltaList = domSupport.selectNodes(delta
                    .getXMLDoc(false), "/vss/vpr/report_manipulations/report_manipulation");

            for (int iDelta = 0; iDelta < deltaList.getLength(); iDelta++) {
                Node newNode = vss.importNode(deltaList.item(iDelta), true);

                manipulationsNode.appendChild(newNode);
            }
        }

        // Section for any properties manipulations
        for (int i = 1; i <= 9; i++) {
            WebPropertyGroupImpl changes = propertyGroupList
                    .getChangedPropertyGroup(i);
            WebPropertyGroupImpl propertyGroup = propertyGroupList
                    .getPropertyGroup(i);

            if (((propertyGroup != null) && propertyGroup.isDirty())
                    || ((changes != null) && (changes.size() > 0))) {
                Node manipulationNode = vss.createElement("report_manipulation");

                Node methodNode = vss
                        .createElement("report_manipulation_method");
                Text methodTextNode = vss
                        .createTextNode(String
                                .valueOf(38));

                manipulationNode.appendChild(methodNode);
                methodNode.appendChild(methodTextNode);

                Node tempNode = vss.createElement("report_object");
                Text textNode = vss.createTextNode(String.valueOf(i));

                manipulationNode.appendChild(tempNode);
                tempNode.appendChild(textNode);

                Element propsFromOI = vss.createElement("properties_xml");

                manipulationNode.appendChild(propsFromOI);

                if (propertyGroup != null && propertyGroup.isDirty()) {
                    for (int j = 0; j < propertyGroup.size(); j++) {
                        WebPropertySetImpl set = (WebPropertySetImpl) propertyGroup
                                .get(j);
                        set.fillOI(vss, propsFromOI);
                    }
                }

                if ((changes != null) && (changes.size() > 0)) {

                    for (int j = 0; j < changes.size(); j++) {
                        WebPropertySetImpl set = (WebPropertySetImpl) changes
                                .get(j);
                        set.fillOI(vss, propsFromOI);
                    }
                }

                manipulationsNode.appendChild(manipulationNode);
            }
        }

        return vss;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean newVal) {
        async = newVal;
    }

    public int getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }

    public int getPollingFrequency() {
        return pollingFrequency;
    }

    public void setPollingFrequency(int pollingFrequency) {
        this.pollingFrequency = pollingFrequency;
    }

    /**
     * Requests the fixed flags 8388736, which is 0x800000 | 0x80: the two bits the source-choosing
     * getters test before trusting the user cache. The request sends an empty window and style and
     * extended parameters for type -1. The shared status field is overwritten, and any value other
     * than 1 throws an error that carries the expected value 1 and the actual status.
     */
    private void populateInternalReportCache() throws WebObjectsException {
        IntWrapper statusWrapper = new IntWrapper();
        String internalRepCache;

        try {
            perfManager.startAPICall();

            // Type -1 matches none of types 1..9, so getExtParams includes only the property sets
            // that the filters request but the loaded groups lack.
            internalRepCache = getExecutionResults(
                    factory.getIServerSession().getSessionID(), messageID,
                    8388736, "", "",
                    getExtParams(-1), stateID, statusWrapper);

        } catch (MSTRWebAPIException we) {
            throw new WebObjectsException(we.getMessage(), we.getErrorCode());
        }

        finally {
            perfManager.endAPICall();
        }

        status = statusWrapper.getInt();

        if (status == 1) {

            try {
                internalReportCache = domSupport.parse(internalRepCache);
            } catch (XMLSupportException xe) {
                throw new WebObjectsException(xe.getMessage(),
                        -2147205070);
            }
        } else {
            String[] msg = {String.valueOf(1),
                    String.valueOf(status)};

            String errorMsg = ErrorMsgLib.getAndFormatString(factory
                            .getIServerSession().getLocale(),
                    -2147205114, msg);

            throw new WebObjectsException(errorMsg,
                    -2147205114);
        }
    }

    /**
     * Sends the caller's flags, window XML and extended parameters; extParams is built once and
     * reused for every poll. In blocking mode, with pollingFrequency 50 and maxWait 200, the loop
     * sleeps and asks again at totals 0, 50, 100 and 150, so up to five requests are made in all.
     * A maxWait of 0 allows no retry.
     */
    private void populateUserReportCache() throws WebObjectsException {
        IntWrapper statusWrapper = new IntWrapper();
        String repCacheWr = null;

        String resultWindowXML;

        if (resultWindow == null) {
            resultWindowXML = "";
        } else {
            resultWindowXML = resultWindow.getXML();
        }

        String extParams = getExtParams(-1);

        try {
            perfManager.startAPICall();

            repCacheWr = getExecutionResults(
                    factory.getIServerSession().getSessionID(), messageID,
                    resultFlags, resultWindowXML, styleXSL, extParams, stateID,
                    statusWrapper);
        } catch (MSTRWebAPIException we) {
            throw new WebObjectsException(we.getMessage(), we.getErrorCode());
        } finally {
            perfManager.endAPICall();
        }

        status = statusWrapper.getInt();

        if (!async) {

            // The settings are copied into locals once, so changes made during the loop do not
            // alter this wait.
            final int tempDelayInMilli = pollingFrequency;
            final int constDelay = maxWait;

            // poll until the status is 1, 3, 2 or 21, or maxWait (-1: no limit) runs out
            for (int totalDelay = 0; (status != 1)

            && (status != 3)

            && (status != 2)

            && (status != 21)

            && ((totalDelay < constDelay) || (constDelay == -1)); totalDelay = totalDelay
                    + tempDelayInMilli) {

                try {
                    perfManager.startSleep();
                    // An interrupt only ends the current sleep early and clears the thread's
                    // interrupt flag; the loop still goes on to the next request.
                    Thread.sleep(tempDelayInMilli);
                } catch (InterruptedException e) {
                }

                perfManager.endSleep();

                try {
                    perfManager.startAPICall();

                    repCacheWr = getExecutionResults(
                            factory.getIServerSession().getSessionID(),
                            messageID, resultFlags, resultWindowXML, styleXSL,
                            extParams, stateID, statusWrapper);
                } catch (MSTRWebAPIException we) {
                    throw new WebObjectsException(we.getMessage(), we
                            .getErrorCode());
                } finally {
                    perfManager.endAPICall();
                }

                status = statusWrapper.getInt();
            }
        }

        // The string cache is replaced only on status 1, and an empty body is stored as null so
        // that populateUserCacheChecked reports it. For any other status the previous string is
        // left in place.
        if (status == 1) {
            if ((repCacheWr != null) && (repCacheWr.length() != 0)) {
                userStringReportCache = repCacheWr;
            } else {
                userStringReportCache = null;
            }
        }
    }

    /**
     * Parses only when no DOM is cached yet; populateUserCacheChecked has already thrown unless
     * status is 1 and a body exists. Each call returns a new WebReportDataImpl that shares the
     * cached string and document.
     */
    public WebReportData getResults() throws WebObjectsException {
        perfManager.init("WebReportInstance.getResults");

        try {
            if (userReportCache == null) {

                populateUserCacheChecked();

                try {
                    userReportCache = domSupport.parse(userStringReportCache);
                } catch (XMLSupportException xe) {
                    throw new WebObjectsException(xe.getMessage(),
                            -2147205070);
                }
            }

            return new WebReportDataImpl(factory, userStringReportCache,
                    userReportCache, this);
        } finally {
            perfManager.finish();
        }
    }

    /**
     * Returns the raw string without parsing, so userReportCache stays null until something else
     * parses it.
     */
    public String getResultsAsXML() throws WebObjectsException {
        perfManager.init("WebReportInstance.getResultsAsXML");

        try {
            populateUserCacheChecked();

            return userStringReportCache;
        } finally {
            perfManager.finish();
        }

    }

    /**
     * Requests only when no string is cached, so a cached string is trusted together with the
     * status held from earlier. A status other than 1 and a completed but empty result get
     * different error codes.
     */
    public void populateUserCacheChecked() throws WebObjectsException {
        if (userStringReportCache == null) {
            populateUserReportCache();
        }

        if (status != 1) {

            String[] msg = {String.valueOf(1),
                    String.valueOf(status)};

            String errorMsg = ErrorMsgLib.getAndFormatString(factory
                            .getIServerSession().getLocale(),
                    -2147205114, msg);

            throw new WebObjectsException(errorMsg,
                    -2147205114);
        }

        if (userStringReportCache == null) {
            String errorMsg = ErrorMsgLib.getAndFormatString(factory
                            .getIServerSession().getLocale(),
                    -2147205059);

            throw new WebObjectsException(errorMsg,
                    -2147205059);
        }
    }

    public int getResultFlags() {
        return resultFlags;
    }

    /**
     * The user cache is flushed before the flags change; the internal cache and the objects built
     * from it are kept. Bit 0x20 is always added, so setResultFlags(0x80) stores 0xA0.
     */
    public void setResultFlags(int flags) {
        perfManager.init("WebReportInstance.setResultFlags");
        flushUserCache();
        resultFlags = flags | 0x20;
        perfManager.finish();
    }

    /**
     * Created once and linked back to this instance; later calls return the same window.
     */
    public WebResultWindow getResultWindow() {

        if (resultWindow == null) {
            resultWindow = new WebResultWindowImpl(factory);
            resultWindow.setOwnerInstance(this);
        }

        return resultWindow;
    }

    /**
     * Lets package code test for a window without creating one, which getResultWindow would do.
     */
    WebResultWindow getResultWindowWithoutCreation() {
        return resultWindow;
    }

    public String getStyleXSL() {
        return styleXSL;
    }

    /**
     * Flushes the user cache just as setResultFlags does, so the next read asks again.
     */
    public void setStyleXSL(String styleXSL) {
        perfManager.init("WebReportInstance.setStyleXSL");
        flushUserCache();
        this.styleXSL = styleXSL;
        perfManager.finish();
    }

    // Report manipulation is only allowed once the report status,
    // locally or on the server, is done.
    public WebReportManipulation getReportManipulator()
            throws WebObjectsException {

        // A local status of 1 skips the server. Otherwise getStatusFromServer is asked, but its
        // answer is not stored, and the error message reports the local status. The manipulator is
        // created once and reused.
        if ((status != 1) && (getStatusFromServer() != 1)) {
            String[] msg = {String.valueOf(1),
                    String.valueOf(status)};

            String errorMsg = ErrorMsgLib.getAndFormatString(factory
                            .getIServerSession().getLocale(),
                    -2147205114, msg);

            throw new WebObjectsException(errorMsg,
                    -2147205114);
        }

        if (reportManipulator == null) {
            reportManipulator = new WebReportManipulationImpl(factory, this);
        }

        return reportManipulator;
    }

    /**
     * Loading the working set folder first means workingSetCache exists before the working set is
     * made; this may fetch the internal cache. The folder returned is ignored here.
     */
    public WebWorkingSet getWorkingSet() throws WebObjectsException {
        if (workingSet == null) {
            getWorkingSetFolder();

            workingSet = new WebWorkingSetImpl(factory, this);
        }

        return workingSet;
    }

    /**
     * Only the local counter moves; no cache is flushed, and a graph built earlier keeps the state
     * ID it was given.
     */
    void incrementStateID() {
        stateID++;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /**
     * Uses the same status gate as getReportManipulator. The graph is built once with the message
     * and state IDs current at that moment.
     */
    public WebGraph getGraphObject() throws WebObjectsException {
        if ((status != 1) && (getStatusFromServer() != 1)) {
            String[] msg = {String.valueOf(1),
                    String.valueOf(status)};

            String errorMsg = ErrorMsgLib.getAndFormatString(factory
                            .getIServerSession().getLocale(),
                    -2147205114, msg);

            throw new WebObjectsException(errorMsg,
                    -2147205114);
        }

        if (webGraph == null) {
            webGraph = new WebGraphImpl(factory, messageID, stateID, this);
        }

        return webGraph;
    }

    /**
     * A document set here is used by every source-choosing getter in place of a server fetch.
     */
    void setInternalReportCache(Document internalReportCache) {
        this.internalReportCache = internalReportCache;
    }

    /**
     * Unlike getStatus this keeps the caller's async setting, so in blocking mode it can poll.
     * Once a result string is cached it returns the stored status without asking the server; while
     * none is cached, every call makes a new request.
     */
    public int pollStatus() throws WebObjectsException {
        perfManager.init("WebReportInstance.pollStatus");

        try {
            if (userStringReportCache == null) {
                populateUserReportCache();
            }

            return status;
        } finally {
            perfManager.finish();
        }

    }

    public String saveState() {
        return saveState(false);
    }

    /**
     * Writes all nine attributes that restoreState parses, escaped, then the nested state; with
     * isHTTPRequest the whole string is passed through XMLUtils.encodeXMLString.
     */
    public String saveState(boolean isHTTPRequest) {
        StringBuffer sb = new StringBuffer();

        sb.append("<report_instance");

        sb.append(" messageID=\"");
        sb.append(XMLUtils.escapeString(messageID));
        sb.append("\"");

        sb.append(" stateID=\"");
        sb.append(XMLUtils.escapeString(String.valueOf(stateID)));
        sb.append("\"");

        sb.append(" status=\"");
        sb.append(XMLUtils.escapeString(String.valueOf(status)));
        sb.append("\"");

        sb.append(" resultFlags=\"");
        sb.append(XMLUtils.escapeString(String.valueOf(resultFlags)));
        sb.append("\"");

        sb.append(" async=\"");
        sb.append(XMLUtils.escapeString(String.valueOf(async)));
        sb.append("\"");

        sb.append(" pollingFrequency=\"");
        sb.append(XMLUtils.escapeString(String.valueOf(pollingFrequency)));
        sb.append("\"");

        sb.append(" maxWait=\"");
        sb.append(XMLUtils.escapeString(String.valueOf(maxWait)));
        sb.append("\"");

        sb.append(" saveAsFlags=\"");
        sb.append(XMLUtils.escapeString(String.valueOf(saveAsFlags)));
        sb.append("\"");

        sb.append(" saveAsDisplayMode=\"");
        sb.append(XMLUtils.escapeString(String.valueOf(saveAsDisplayMode)));
        sb.append("\"");

        sb.append(">");

        appendStateInfo(sb);

        sb.append("</report_instance>");

        if (isHTTPRequest) {
            return XMLUtils.encodeXMLString(sb.toString());
        }

        return sb.toString();
    }

    /**
     * Child elements are written with no whitespace between them, which resolveStateInfo depends
     * on when it reads getFirstChild and each child's text. Only modified filters are saved, and a
     * template is saved whenever one exists.
     */
    protected void appendStateInfo(StringBuffer sb) {
        if ((styleXSL != null) && (styleXSL.length() != 0)) {
            sb.append("<styleXSL>");
            sb.append(XMLUtils.escapeString(styleXSL));
            sb.append("</styleXSL>");
        }

        if (resultWindow != null) {
            sb.append(resultWindow.getXML());
        }

        if (template != null) {
            sb.append("<template>");
            sb.append(template.getXML());
            sb.append("</template>");
        }

        if ((viewFilter != null) && viewFilter.isModified()) {
            sb.append("<view_filter>");
            sb.append(viewFilter.getXML());
            sb.append("</view_filter>");
        }

        if ((baseFilter != null) && baseFilter.isModified()) {
            sb.append("<base_filter>");
            sb.append(baseFilter.getXML());
            sb.append("</base_filter>");
        }

        if (workingSetCache != null) {
            sb.append("<workingset_objects>");

            sb.append(generateWorkingSetStateXML(workingSetCache));
            sb.append("</workingset_objects>");
        }

        if (workingSet != null) {
            workingSet.appendObjectFilterState(sb);
        }

        // One properties_xml element is written for each type 1..9, even when both groups are
        // empty. The changed group is filled before the loaded group into the same element, and
        // restore reads both back as a single changed group.
        Document propDoc = domSupport.newDocument();
        Node propertiesNode = propDoc.createElement("properties");
        propDoc.appendChild(propertiesNode);

        for (int i = 1; i <= 9; i++) {
            Element newNode = propDoc.createElement("properties_xml");
            propertiesNode.appendChild(newNode);
            newNode.setAttribute("reportObjectType", String.valueOf(i));

            WebPropertyGroupImpl groupContainingChanges = propertyGroupList
                    .getPropertyGroup(i);
            WebPropertyGroupImpl groupOfChanges = propertyGroupList
                    .getChangedPropertyGroup(i);
            propertiesNode.appendChild(newNode);

            if ((groupOfChanges != null)) {
                groupOfChanges.fillOI(propDoc, newNode);
            }

            if ((groupContainingChanges != null)) {
                groupContainingChanges.fillOI(propDoc, newNode);
            }
        }

        sb.append(domSupport.serialize(propertiesNode));

        // Only non-empty filter lists are written; each requested set name becomes an escaped item
        // element.
        sb.append("<prop_filters>");

        for (int i = 1; i <= 9; i++) {
            SimpleList filter = propertyGroupList.getFilter(i);

            if (!filter.isEmpty()) {
                sb
                        .append("<prop_filter reportObjectType=\"" + i + "\">");

                for (int j = 0; j < filter.size(); j++) {
                    sb.append("<item>");
                    sb.append(XMLUtils.escapeString((String) filter.item(j)));
                    sb.append("</item>");
                }

                sb.append("</prop_filter>");

            }
        }

        sb.append("</prop_filters>");
    }

    /**
     * Returns false when the XML does not parse, the root is not report_instance, or a child
     * raises WebObjectsException; fields assigned before such a failure keep their new values.
     * Caches are not cleared, and a restored status other than NOSTATUS stops getStatus from
     * asking the server.
     */
    public boolean restoreState(String xml) {
        Document doc = null;

        try {
            doc = domSupport.parse(xml);
        } catch (XMLSupportException xe) {
            return false;
        }

        Element root = doc.getDocumentElement();

        if ("report_instance".equals(root.getNodeName())) {
            messageID = root.getAttribute("messageID");

            stateID = Integer.parseInt(root.getAttribute("stateID"));

            status = Integer.parseInt(root.getAttribute("status"));

            resultFlags = Integer.parseInt(root.getAttribute("resultFlags"));

            // Boolean.valueOf yields true only for "true", ignoring case; any other text,
            // including a missing attribute, restores false.
            async = Boolean.valueOf(root.getAttribute("async")).booleanValue();

            pollingFrequency = Integer.parseInt(root
                    .getAttribute("pollingFrequency"));

            maxWait = Integer.parseInt(root.getAttribute("maxWait"));

            saveAsFlags = Integer.parseInt(root.getAttribute("saveAsFlags"));

            saveAsDisplayMode = Integer.parseInt(root
                    .getAttribute("saveAsDisplayMode"));

            NodeList nl = root.getChildNodes();
            Node tempNode = null;

            for (int i = 0; i < nl.getLength(); i++) {
                tempNode = nl.item(i);
                String nodeName = tempNode.getNodeName();

                try {
                    resolveStateInfo(nodeName, tempNode);
                } catch (WebObjectsException we) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Dispatches on the child element name; names it does not know, such as text nodes, are
     * ignored.
     */
    protected void resolveStateInfo(String nodeName, Node node)
            throws WebObjectsException {
        Node tempNode = null;

        if ("styleXSL".equals(nodeName)) {
            // normalize merges adjacent text nodes, so the first text child holds the whole
            // stylesheet string.
            node.normalize();

            NodeList nl = node.getChildNodes();

            for (int j = 0; j < nl.getLength(); j++) {
                tempNode = nl.item(j);

                if (tempNode.getNodeType() == Node.TEXT_NODE) {
                    styleXSL = tempNode.getNodeValue();

                    return;
                }
            }
        } else if ("wds".equals(nodeName)) {
            // The result window's XML is appended without a wrapper element, so it is recognised
            // here by its own root name.
            resultWindow = new WebResultWindowImpl(factory);
            resultWindow.loadFromXMLNode(node);
        } else if ("template".equals(nodeName)) {
            template = new WebTemplateImpl(factory);
            // The template, view_filter and base_filter wrappers each hold a single element with
            // no surrounding whitespace, so the first child is cast directly.
            template.populateFromXMLNode((Element) node.getFirstChild());
            template.setFromRptDefn(true);
            template.setOwnerReportInstance(this);
        } else if ("view_filter".equals(nodeName)) {
            viewFilter = new WebFilterImpl(factory);
            viewFilter.populateFromXMLNode((Element) node.getFirstChild());
            // Only modified filters are saved, so restored filters are marked modified again and
            // will be sent as manipulations.
            viewFilter.setModified(true);
        } else if ("base_filter".equals(nodeName)) {
            baseFilter = new WebFilterImpl(factory);
            baseFilter.populateFromXMLNode((Element) node.getFirstChild());
            baseFilter.setModified(true);
        }

        else if ("workingset_objects".equals(nodeName)) {
            // loadWorkingSet replaces workingSetCache on each mi child, so the last one wins.
            NodeList nl = node.getChildNodes();

            for (int z = 0; z < nl.getLength(); z++) {
                Node subNode = nl.item(z);
                String subNodeName = subNode.getNodeName();

                if ("mi".equals(subNodeName)) {
                    loadWorkingSet(subNode);
                }
            }
        } else if ("workingset_filter".equals(nodeName)) {
            if (workingSet == null) {
                workingSet = new WebWorkingSetImpl(factory, this);
            }

            workingSet.loadWorkingSetFilter(node);
        } else if ("properties".equals(nodeName)) {
            NodeList nl = node.getChildNodes();
            for (int i=0; i<nl.getLength(); i++) {
                Node subNode = nl.item(i);
                String subNodeName = subNode.getNodeName();
                // The saved properties become a pending changed group and the loaded group is
                // cleared. Values restored this way are carried as changes until loadPropertyXML
                // folds them into a group loaded later.
                if ("properties_xml".equals(subNodeName))  {
                    int objType = Integer.parseInt(((Element)subNode).getAttribute("reportObjectType"));
                    propertyGroupList.setChangedPropertyGroup(new WebPropertyGroupImpl(factory, subNode.getChildNodes(), null), objType); 
                    propertyGroupList.setPropertyGroup((WebReportPropertyGroupImpl)null, objType);
                }
            }

        }
        else if ("prop_filters".equals(nodeName)) {
            NodeList nl = node.getChildNodes();
            for (int i=0; i<nl.getLength(); i++) {
                Node subNode = nl.item(i);
                String subNodeName = subNode.getNodeName();
                // The existing list is cleared first, so the restored names replace any that were
                // already requested rather than adding to them.
                if ("prop_filter".equals(subNodeName)) {
                    int reportObjectType = Integer.parseInt(((Element)subNode).getAttribute("reportObjectType"));
                    SimpleList filter = propertyGroupList.getFilter(reportObjectType);
                    filter.clear();
                    NodeList nodeItems = subNode.getChildNodes();
                    for (int j=0; j<nodeItems.getLength(); j++) {
                        Node item = nodeItems.item(j);
                        String filterVal = item.getFirstChild().getNodeValue();
                        filter.add(filterVal);
                    }
                }
            }
        }

    }

    /**
     * Queries with flags 33554432 and empty parameters, discards the returned body, and returns
     * only the status. The status field is left as it was, and the perf manager is not used here.
     */
    private int getStatusFromServer() throws WebObjectsException {
        // obtain the current status from the server
        IntWrapper statusWrapper = new IntWrapper();

        try {
            getExecutionResults(factory.getIServerSession().getSessionID(),
                    messageID, 33554432, "", "", "", stateID,
                    statusWrapper);
        } catch (MSTRWebAPIException we) {
            throw new WebObjectsException(we.getMessage(), we.getErrorCode());
        }

        return statusWrapper.getInt();
    }

    /**
     * Builds a copy that keeps the execution IDs, the settings and the caches; the cached
     * Documents are shared by reference. The template, filters, property groups, manipulator and
     * delta are not carried over, so pending manipulations are dropped. The window and graph are
     * cloned, and the working set is rebuilt with the object-filter entries copied across.
     */
    WebReportInstance createInstanceCancelManipulations() {
        WebReportInstanceImpl wri = createNewInstance(factory, messageID,
                stateID);

        wri.status = status;
        wri.resultFlags = resultFlags;
        wri.styleXSL = styleXSL;
        wri.async = async;
        wri.pollingFrequency = pollingFrequency;
        wri.maxWait = maxWait;
        wri.saveAsFlags = saveAsFlags;
        wri.saveAsDisplayMode = saveAsDisplayMode;
        wri.reportXML = reportXML;
        wri.internalReportCache = internalReportCache;
        wri.userReportCache = userReportCache;
        wri.userStringReportCache = userStringReportCache;

        if (resultWindow != null) {
            wri.resultWindow = (WebResultWindowImpl) resultWindow.clone();
        }

        if (this.workingSet != null) {
            wri.workingSet = new WebWorkingSetImpl(factory, wri);

            WebWorkingSetImpl newWorkingSet = wri.workingSet;
            SimpleList objFilter = workingSet.getObjectFilterWithoutCreation();

            if (objFilter != null) {
                SimpleList newObjFilter = newWorkingSet.getObjectFilter();
                for (int i = 0; i < objFilter.size(); i++) {
                    newObjFilter.add(objFilter.item(i));
                }
            }
        }

        // A new folder holding the same object info instances is built, since the original folder
        // is kept read-only.
        if (this.workingSetCache != null) {
            wri.workingSetCache = new WebFolderImpl(factory);
            wri.workingSetCache.setReadOnly(false);

            WebFolderImpl newFolder = wri.workingSetCache;

            for (int i = 0; i < workingSetCache.size(); i++) {
                newFolder.add(workingSetCache.get(i));
            }

            wri.workingSetCache.setReadOnly(true);
        }

        if (webGraph != null) {
            wri.webGraph = (WebGraphImpl) webGraph.clone();
        }

        return wri;
    }

    /**
     * Returns the live list, so set names added to it are requested by the next getPropertySets
     * call for that type. Types outside 1..9 fall outside the array.
     */
    public SimpleList getPropertySetFilter(int type) {
        return propertyGroupList.getFilter(type);
    }

    /**
     * When no group is loaded for the type, one is built from the internal or the user cache,
     * without checking flags or fetching; the XPath selects the prs nodes of the group whose
     * report_object text equals the type. If the group still does not satisfy the filter, the
     * missing sets are requested with flags 524288 and merged in by loadPropertyXML. The status
     * from that request is ignored.
     */
    public WebPropertyGroup getPropertySets(int type)
            throws WebObjectsException {

        if (propertyGroupList.getPropertyGroup(type) == null) {
            Document doc = null;

            if (internalReportCache != null) {
                doc = internalReportCache;
            } else if (userStringReportCache != null) {
                if (userReportCache != null) {
                    doc = userReportCache;
                } else {
                    try {
                        userReportCache = domSupport
                                .parse(userStringReportCache);
                    } catch (XMLSupportException xe) {
                        throw new WebObjectsException(xe.getMessage(),
                                -2147205070);
                    }

                    doc = userReportCache;
                }
            }

            if (doc != null) {
                WebReportPropertyGroupImpl wpg = new WebReportPropertyGroupImpl(
                        factory, domSupport.selectNodes(doc,
                        "/mi/rit/report_instance_properties/report_instance_property_group[./report_object/text()=\""
                                + type + "\"]/properties_xml/prs"), null);

                propertyGroupList.setPropertyGroup(wpg, type);
            }
        }

        SimpleList filter = propertyGroupList.getFilter(type);
        WebPropertyGroup propGroup = propertyGroupList.getPropertyGroup(type);

        // For example, with filter [A, B] and a cached group that has only A, the request carries
        // a prs entry for B alone.
        if (!propertyGroupList.isFilterFulfilledByGroup(type)) {
            String extParams = getExtParams(type);
            String resultWr = null;
            IntWrapper statusWr = new IntWrapper();

            try {
                resultWr = getExecutionResults(factory.getIServerSession()
                        .getSessionID(), messageID,
                        524288, "", "", extParams,
                        stateID, statusWr);
                propertyGroupList.loadPropertyXML(resultWr);
            } catch (MSTRWebAPIException we) {
                throw new WebObjectsException(we.getMessage(), we
                        .getErrorCode());
            }
        }

        return propertyGroupList.getPropertyGroup(type);
    }

    /**
     * A not-found lookup is signalled by IllegalArgumentException from getItemByName, and that is
     * used here to create the missing set and property. The property returned is therefore always
     * attached to the group.
     */
    private WebProperty addPropertyIntoPropertyGroup(WebPropertyGroupImpl group, 
                                                String setName, String propertyName) 
    {
        WebPropertySet set = null;
        try {
            set = group.getItemByName(setName);
        }
        catch (IllegalArgumentException ie) {
            WebPropertySetImpl setToAdd = new WebPropertySetImpl(factory,"",group);
            setToAdd.setName(setName);
            group.add(setToAdd);

            WebPropertyImpl propToReturn = new WebPropertyImpl(factory, null, setToAdd);
            propToReturn.setName(propertyName);
            setToAdd.add(propToReturn);
            return propToReturn;
        }

        WebProperty property = null;

        try {
            property = set.getItemByName(propertyName);
        }
        catch (IllegalArgumentException ie) {
            WebPropertyImpl newProperty = new WebPropertyImpl(factory, null, set);
            newProperty.setName(propertyName);
            ((WebPropertySetImpl) set).add(newProperty);
            property = newProperty;
        }

        return property;
    }
    
    /**
     * When the loaded group has the set, the property must already exist in it or
     * IllegalArgumentException is thrown, and the value is written straight onto the loaded group.
     * Otherwise the value goes into the changed group, which is created on demand; loadPropertyXML
     * folds it in once the server returns that set.
     */
    public void setProperty(int reportObjectType, String propertySetName, 
        String propertyName, String newValue) throws IllegalArgumentException, WebObjectsException 
    {
        WebPropertyGroup group = propertyGroupList.getPropertyGroup(reportObjectType);
        WebPropertySet set = null;

        if (group != null ) {
            try {
                set = group.getItemByName(propertySetName);
            }
            catch (IllegalArgumentException ie) {
                set = null;
            }
        }

        if (set != null) {
            WebProperty property = null;
            try {
                property = set.getItemByName(propertyName);
            }
            catch (IllegalArgumentException ie) {
                throw new IllegalArgumentException((new StringBuffer()).append("Property ").append(propertyName).append(" does not exist in property set ").append(propertySetName).append(".").toString());
            }
            property.setValue(newValue);
        }

        else {
            WebPropertyGroupImpl changes = propertyGroupList.getChangedPropertyGroup(reportObjectType);

            if (changes == null) {
                changes = new WebPropertyGroupImpl(factory, null, null);
                propertyGroupList.setChangedPropertyGroup(changes, reportObjectType);
            }

            WebProperty property = addPropertyIntoPropertyGroup(changes, propertySetName, propertyName);
            property.setValue(newValue);
        }
    }
    
    /**
     * Follows the same path as setProperty, but marks the property to use its default instead of
     * storing a value.
     */
    public void setDefaultForProperty(int reportObjectType, String propertySetName, 
        String propertyName) throws IllegalArgumentException, WebObjectsException 
    {
        WebPropertyGroup group = propertyGroupList.getPropertyGroup(reportObjectType);
        WebPropertySet set = null;

        if (group != null ) {
            try {
                set = group.getItemByName(propertySetName);
            }
            catch (IllegalArgumentException ie) {
                set = null;
            }
        }

        if (set != null) {
            WebProperty property = null;
            try {
                property = set.getItemByName(propertyName);
            }
            catch (IllegalArgumentException ie) {
                throw new IllegalArgumentException((new StringBuffer()).append("Property ").append(propertyName).append(" does not exist in property set ").append(propertySetName).append(".").toString());
            }
            property.setUseDefault(true);
        }

        else {
            WebPropertyGroupImpl changes = propertyGroupList.getChangedPropertyGroup(reportObjectType);

            if (changes == null) {
                changes = new WebPropertyGroupImpl(factory, null, null);
                propertyGroupList.setChangedPropertyGroup(changes, reportObjectType);
            }

            WebProperty property = addPropertyIntoPropertyGroup(changes, propertySetName, propertyName);
            property.setUseDefault(true);
        }
    }

    /**
     * Three parallel arrays indexed by type minus one. The filter lists accept only String items,
     * and the inner class uses the outer instance's factory and DOM support.
     */
    private class PropertyGroupList {
        private SimpleListImpl[] propertySetFilters;

        private WebReportPropertyGroupImpl[] propertyGroup;

        private WebPropertyGroupImpl[] changedPropertyGroup;

        PropertyGroupList() {
            propertySetFilters = new SimpleListImpl[MAXPSFILTERS];

            for (int i = 1; i <= MAXPSFILTERS; i++) {
                propertySetFilters[transform(i)] = new SimpleListImpl();
                ((SimpleListObj)propertySetFilters[transform(i)]).setObjectTypeAllowed(String.class);
            }

            propertyGroup = new WebReportPropertyGroupImpl[MAXPSFILTERS];
            changedPropertyGroup = new WebPropertyGroupImpl[MAXPSFILTERS];
        }

        /**
         * Maps type 1 to slot 0 and type 9 to slot 8; types 0 or 10 fall outside the arrays.
         */
        private int transform(int key) {
            return key - 1;
        }

        SimpleListImpl getFilter(int type) {
            return propertySetFilters[transform(type)];
        }

        WebReportPropertyGroupImpl getPropertyGroup(int type) {
            return propertyGroup[transform(type)];
        }

        void setPropertyGroup(WebReportPropertyGroupImpl PG, int type) {
            propertyGroup[transform(type)] = PG;
        }

        WebPropertyGroupImpl getChangedPropertyGroup(int type) {
            return changedPropertyGroup[transform(type)];
        }

        void setChangedPropertyGroup(WebPropertyGroupImpl PG, int type) {
            changedPropertyGroup[transform(type)] = PG;
        }

        /**
         * A null or empty group is never fulfilled, even for an empty filter. For example, with a
         * group holding A and B, filter [A] is fulfilled and filter [A, C] is not.
         */
        boolean isFilterFulfilledByGroup(int type) {
            WebPropertyGroup group = getPropertyGroup(type);

            if ((group == null) || (group.size() == 0)) {
                return false;
            }

            SimpleList filter = getFilter(type);

            for (int i = 0; i < filter.size(); i++) {
                String setName = (String) filter.item(i);

                try {
                    WebPropertySet set = group.getItemByName(setName);
                } catch (IllegalArgumentException ie) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Builds a report_instance_properties element listing, for each type, the filtered set
         * names its loaded group lacks, and returns an empty string when nothing is listed. The
         * requested type with an empty filter always gets a group element whose properties_xml is
         * empty.
         */
        String getMissingFilterXML(int type) {
            StringBuffer xml = new StringBuffer();

            boolean rootNodeAppended = false;

            for (int i = 1; i <= MAXPSFILTERS; i++) {
                boolean appendedNode = false;

                WebPropertyGroup group = getPropertyGroup(i);
                SimpleList filter = getFilter(i);

                // For example, with type 2 and only type 2 having the filter [A, B] while its
                // group holds A, types other than 2 append nothing, and type 2 appends one group
                // containing prs n="B".
                if ((filter.size() != 0) || (i != type)) {
                    for (int j = 0; j < filter.size(); j++) {
                        String setName = (String) filter.item(j);
                        WebPropertySet set = null;

                        boolean groupHasSet = true;

                        try {
                            if (group == null) {
                                groupHasSet = false;
                            } else {
                                set = group.getItemByName(setName);
                            }
                        } catch (IllegalArgumentException ie) {
                            groupHasSet = false;
                        }

                        if (!groupHasSet) {
                            if (!rootNodeAppended) {
                                rootNodeAppended = true;
                                xml.append("<report_instance_properties>");
                            }

                            if (!appendedNode) {
                                appendedNode = true;
                                xml.append("<report_instance_property_group>");
                                xml.append("<report_object>" + i
                                        + "</report_object>");
                                xml.append("<properties_xml>");
                            }

                            xml.append("<prs n=\"" + XMLUtils.escapeString(setName) + "\" />");
                        }
                    }

                    if (!appendedNode) {
                        continue;
                    }

                    xml.append("</properties_xml>");
                    xml.append("</report_instance_property_group>");
                } else { // (filter.size()==0) && (i==type)
                    if (!rootNodeAppended) {
                        rootNodeAppended = true;
                        xml.append("<report_instance_properties>");
                    }

                    xml.append("<report_instance_property_group>");
                    xml.append("<report_object>" + i + "</report_object>");
                    xml.append("<properties_xml>");
                    xml.append("</properties_xml>");
                    xml.append("</report_instance_property_group>");
                }
            }

            if (rootNodeAppended) {
                xml.append("</report_instance_properties>");
            }

            return xml.toString();
        }

        /**
         * A parse failure is thrown as an unchecked WebObjectsRuntimeException, and a response
         * without the properties node changes nothing. Returned sets are added to an existing
         * group only when their name is new, so sets already loaded are kept.
         */
        void loadPropertyXML(String rawPropertyXML) {
            Document doc = null;

            try {
                doc = domSupport.parse(rawPropertyXML);
            } catch (XMLSupportException xe) {
                throw new WebObjectsRuntimeException(xe.getMessage());
            }

            Node propNode = domSupport.selectSingleNode(doc,
                    "/mi/rit/report_instance_properties");

            if (propNode == null) {
                return;
            }

            NodeList rootNodeList = propNode.getChildNodes();
            NodeList propChildren = null;

            for (int i = 0; i < rootNodeList.getLength(); i++) {
                Node currNode = rootNodeList.item(i);
                String currNodeName = currNode.getNodeName();

                if ("report_instance_property_group".equals(currNodeName)) {
                    NodeList groupChildren = currNode.getChildNodes();
                    Node propXMLNode = null;
                    int objectType = 0;

                    for (int j = 0; j < groupChildren.getLength(); j++) {
                        Node groupChild = groupChildren.item(j);
                        String groupChildName = groupChild.getNodeName();

                        if ("properties_xml".equals(groupChildName)) {
                            propXMLNode = groupChild;
                        } else if ("report_object".equals(groupChildName)) {
                            objectType = Integer.parseInt(groupChild
                                    .getFirstChild().getNodeValue());
                        }
                    }

                    if (propXMLNode != null) {
                        propChildren = domSupport.selectNodes(propXMLNode,
                                "./prs");
                    } else {
                        propChildren = null;
                    }

                    WebReportPropertyGroupImpl group = getPropertyGroup(objectType);
                    WebPropertyGroupImpl changes = getChangedPropertyGroup(objectType);

                    if (group != null) {
                        WebPropertyGroup neoGroup = new WebReportPropertyGroupImpl(
                                factory, propChildren, null);

                        for (int k = 0; k < neoGroup.size(); k++) {
                            WebPropertySet set = neoGroup.get(k);

                            try {
                                group.getItemByName(set.getName());
                            } catch (IllegalArgumentException ie) {
                                group.add(set);
                            }
                        }
                    } else {
                        group = new WebReportPropertyGroupImpl(factory,
                                propChildren, null);
                        setPropertyGroup(group, objectType);
                    }

                    // Every pending set that now exists in the group is applied property by
                    // property and then removed from the changes; walking backwards keeps the
                    // remove from shifting sets not yet visited. Sets still missing from the group
                    // stay pending.
                    if (changes != null) {
                        for (int k = changes.size() - 1; k >= 0; k--) {
                            WebPropertySet changesSet = changes.get(k);
                            WebPropertySet originalSet;

                            try {
                                originalSet = group.getItemByName(changesSet.getName());
                            } 
                            catch (IllegalArgumentException ie) {
                                continue;
                            }

                            // now loop through the changed properties
                            for (int m = 0; m < changesSet.size(); m++) {
                                WebProperty changedProp = changesSet.get(m);
                                WebProperty originalProp = null;

                                try {
                                    originalProp = originalSet.getItemByName(changedProp.getName());
                                } 
                                catch (IllegalArgumentException ie) {
                                    // A changed property absent from a set the server returned is
                                    // thrown as an unchecked error, and the rest of the merge
                                    // stops.
                                    throw new WebObjectsRuntimeException( (new StringBuffer()).append("property ").append(changedProp.getName()).append(" is not in property set ").append(originalSet.getName()).toString());
                                }

                                if (changedProp.getUseDefault()) {
                                    originalProp.setUseDefault(true);
                                } 
                                else {
                                    originalProp.setValue(changedProp.getValue());
                                }
                            } //get each property from changes

                            changes.remove(changesSet);
                        } //get each property set from changes
                    } //changes != null
                } //property group node
            } //root node
        } //loadxml
    }

    /**
     * Cached once loaded. The source is chosen as in getBaseFilter, using bit 0x80, and the folder
     * is loaded from the document root.
     */
    WebFolderImpl getWorkingSetFolder() throws WebObjectsException {

        if (workingSetCache != null) {
            return workingSetCache;
        }

        Document doc = null;

        if (internalReportCache != null) {
            doc = internalReportCache;
        } else if (userStringReportCache != null) {

            if ((resultFlags & 0x80) != 0) {

                if (userReportCache != null) {
                    doc = userReportCache;
                } else {
                    try {
                        userReportCache = domSupport
                                .parse(userStringReportCache);
                    } catch (XMLSupportException xe) {
                        throw new WebObjectsException(xe.getMessage(),
                                -2147205070);
                    }

                    doc = userReportCache;
                }
            } else {
                populateInternalReportCache();
                doc = internalReportCache;
            }
        } else { // caches are both null
            populateInternalReportCache();
            doc = internalReportCache;
        }

        Element mi = doc.getDocumentElement();

        loadWorkingSet(mi);

        return workingSetCache;
    }

    /**
     * Replaces workingSetCache with a new folder each time. It finds in and rit among the direct
     * children, takes the first unit_objects_collection of the first working_set, and resolves
     * every element child that has an rfd attribute through the object map built from in.
     */
    private void loadWorkingSet(Node mi) {
        workingSetCache = new WebFolderImpl(factory);

        workingSetCache.setReadOnly(true);

        Node in = null;
        Node rit = null;

        NodeList nl = mi.getChildNodes();

        for (int zz = 0; zz < nl.getLength(); zz++) {
            Node tempNode = nl.item(zz);
            String tempName = tempNode.getNodeName();

            if ("in".equals(tempName)) {
                in = tempNode;
            } else if ("rit".equals(tempName)) {
                rit = tempNode;
            }
        }

        Node unitObjectsCollection = null;

        if (rit != null) {
            NodeList rit_nl = rit.getChildNodes();

            for (int zz = 0; zz < rit_nl.getLength(); zz++) {
                Node tempNode = rit_nl.item(zz);
                String tempName = tempNode.getNodeName();

                if ("working_set".equals(tempName)) {
                    NodeList ws_nl = tempNode.getChildNodes();

                    for (int yy = 0; yy < ws_nl.getLength(); yy++) {
                        tempNode = ws_nl.item(yy);
                        tempName = tempNode.getNodeName();

                        if ("unit_objects_collection".equals(tempName)) {
                            unitObjectsCollection = tempNode;

                            break;
                        }
                    }

                    break;
                }
            }
        }

        WebObjectInfoMapImpl map = new WebObjectInfoMapImpl(factory);

        if (in != null) {
            map.populateMap(in);
        }

        NodeList unitObjList = unitObjectsCollection.getChildNodes();

        for (int i = 0; i < unitObjList.getLength(); i++) {
            Node currUO = unitObjList.item(i);
            String currUOName = currUO.getNodeName();

            if ("unit_object".equals(currUOName)) {
                Node WSNode = null;
                NodeList childList = currUO.getChildNodes();

                for (int j = 0; j < childList.getLength(); j++) {
                    WSNode = childList.item(j);

                    String nodeName = WSNode.getNodeName();

                    if ((WSNode.getNodeType() == Node.ELEMENT_NODE)
                            && (((Element) WSNode).hasAttribute("rfd"))) {
                        WebObjectInfoImpl currWSObj = (WebObjectInfoImpl) map
                                .getObjectByRFD(((Element) WSNode)
                                        .getAttribute("rfd"));

                        // The folder is made writable only around each add, so it stays read-only
                        // for outside callers.
                        workingSetCache.setReadOnly(false);
                        workingSetCache.add(currWSObj);
                        workingSetCache.setReadOnly(true);
                        currWSObj.setWorkingSetInfo(new WebWorkingSetInfo(
                                factory, map, currUO, workingSet));
                    }
                }
            }
        }
    }

    /**
     * Builds an mi document in the shape loadWorkingSet reads, from workingSetCache. Each object
     * gets a fresh rfd from the counter, an element named by its type and an oi entry keyed by
     * object ID, so a repeated ID keeps only its last oi.
     */
    String generateWorkingSetStateXML(WebFolder folder) {
        Document manipDoc = domSupport.newDocument();
        Node mi = manipDoc.createElement("mi");
        manipDoc.appendChild(mi);

        Node in = manipDoc.createElement("in");
        mi.appendChild(in);

        WebRFDCounter rfdCounter = new WebRFDCounter();

        // generate report information tree
        Node rit = manipDoc.createElement("rit");
        mi.appendChild(rit);

        Node workingSet = manipDoc.createElement("working_set");
        rit.appendChild(workingSet);

        Node unitObjects = manipDoc.createElement("unit_objects_collection");
        workingSet.appendChild(unitObjects);

        HashMap objInfoMap = new HashMap();

        for (int i = 0; i < workingSetCache.size(); i++) {
            Node unitObject = manipDoc.createElement("unit_object");
            unitObjects.appendChild(unitObject);

            WebObjectInfoImpl currObj = (WebObjectInfoImpl) workingSetCache
                    .get(i);

            String RFD = String.valueOf(rfdCounter.getNextUniqueID());

            Element rfdNode = manipDoc.createElement(WebUtils
                    .getObjectNodeName(currObj.getType()));
            rfdNode.setAttribute("rfd", RFD);
            unitObject.appendChild(rfdNode);

            Element oi = manipDoc.createElement("oi");
            oi.setAttribute("id", RFD);
            currObj.fillOIElement(oi);
            objInfoMap.put(currObj.getID(), oi);

            WebWorkingSetInfo info = currObj.getWorkingSetInfo();

            if (info != null) {
                String alias = info.getAlias();

                if ((alias != null) && (alias.length() > 0)) {
                    Node aliasNode = manipDoc.createElement("alias");
                    Text aliasTextNode = manipDoc.createTextNode(alias);
                    unitObject.appendChild(aliasNode);
                    aliasNode.appendChild(aliasTextNode);
                }

                if (info.isDerivedMetric()) {
                    String formula = info.getFormula();
                    if ((formula != null) && (formula.length() > 0)) {
                        Node formulaNode = manipDoc
                                .createElement("derived_metric_formula");
                        Text formulaTextNode = manipDoc.createTextNode(formula);
                        unitObject.appendChild(formulaNode);
                        formulaNode.appendChild(formulaTextNode);
                    }
                }

                WebAttributeFormsImpl workingSetCollection = (WebAttributeFormsImpl) info
                        .getForms();

                if ((workingSetCollection != null)
                        && (workingSetCollection.size() > 0)) {
                    // Forms share the oi map and the rfd counter, so the oi entries they add and
                    // their rfd values do not collide with those of the objects.
                    workingSetCollection.appendFormsXML(objInfoMap, manipDoc,
                            unitObject, rfdCounter);
                }

            }
        }

        // The oi elements are added after every unit object is built; HashMap iteration order is
        // unspecified, so their order under in can vary between runs.
        for (Node oi : (Collection<Node>) objInfoMap.values()) {
            in.appendChild(oi);
        }

        return domSupport.serialize(manipDoc);
    }

    /**
     * 39 for the base filter and 40 for the view filter; getReportManipulationXML writes these
     * codes as the manipulation method.
     */
    int getFilterManipulationMethod(boolean base) {
        if (base)

            // default working set filter manipulation
            {
            return 39;
        }

        return 40;
    }

    /**
     * Every execution-result request in this class goes through this method; the server fills the
     * wrapper with the status. Note that the server call takes stateID before extParams.
     */
    String getExecutionResults(String sessionId, String messageID,
                               int resultFlags, String resultWindowXML, String styleXSL,
                               String extParams, int stateID, IntWrapper wrapper)
            throws MSTRWebAPIException, WebObjectsException {
        IDSSXMLReportServer reportServer = WebUtils.getReportServer();
        return reportServer.GetExecutionResultsEx(sessionId, messageID,
                resultFlags, resultWindowXML, stateID, extParams, wrapper);
    }

    /**
     * Lets createInstanceCancelManipulations build its copy through an overridable method instead
     * of the constructor.
     */
    WebReportInstanceImpl createNewInstance(WebObjectsFactory factory,
                                            String messageID, int stateID) {
        return new WebReportInstanceImpl(factory, messageID, stateID);
    }

    boolean is72Version() {
        return false;
    }

    /**
     * getStatus may ask the server when no status is known. Statuses 1 and 21 are both accepted,
     * and the shared object created in the constructor is returned.
     */
    public WebGridWidths getGridWidths() throws WebObjectsException {

        // require that report has finished executing

        int repStatus = getStatus();

        if ((repStatus != 1) && (repStatus != 21)) {
            String[] msg = {String.valueOf(1),
                    String.valueOf(repStatus)};

            String errorMsg = ErrorMsgLib.getAndFormatString(factory
                            .getIServerSession().getLocale(),
                    -2147205114, msg);

            throw new WebObjectsException(errorMsg,
                    -2147205114);
        }

        return gridWidths;
    }

    public WebResultSettings getResultSettings() {
        return resultSettings;
    }

    WebTemplateDelta getDelta() {
        return delta;
    }

    /**
     * Always wraps the content in extendable_parameter. result_flags_2 is added only when it is
     * non-zero, followed by any missing property sets for newFilters; with no flags and no filters
     * the result is just the empty wrapper.
     */
    String getExtParams(int newFilters) {
        StringBuffer buff = new StringBuffer();
        buff.append("<extendable_parameter>");

        if (resultSettings.getResultFlags2() != 0) {
            buff.append("<result_flags_2>");
            buff.append(resultSettings.getResultFlags2());
            buff.append("</result_flags_2>");
        }

        if (propertyGroupList != null) {
            String missingFilterXML = propertyGroupList
                    .getMissingFilterXML(newFilters);
            buff.append(missingFilterXML);
        }

        buff.append("</extendable_parameter>");

        return buff.toString();
    }
}
