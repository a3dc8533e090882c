/*
 * Queues source-manipulation tasks and sends them to the object server as XML built with
 * XMLBuilder, along with separate schema-update, delta-export and delta-import requests. The add
 * methods validate their paths and append a ManipulationTask. invoke turns the whole queue into
 * one source_manipulations document via buildManipulationXML and sends it with the session ID
 * taken from the factory. The flag and inheritACL fields are shared state, written as fg and acl
 * into the queued, delta-export and delta-import documents; a non-zero ACLConflictRule adds an
 * extra conflict rule to exported deltas. Server API failures are rethrown as WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the WebSourceManipulator interface.
 */
class WebSourceManipulatorImpl implements WebSourceManipulator {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebSourceManipulatorImpl";
    WebObjectsFactory factory;
    /**
     * Tasks queued by the add methods, in call order; only invoke reads them and only reset
     * empties them.
     */
    private ArrayList<ManipulationTask> taskList;
    private int flag;
    private int inheritACL;
    private int ACLConflictRule;

    WebSourceManipulatorImpl(WebObjectsFactory factory) {
        this.factory = factory;
        taskList = new ArrayList();
        flag = 0x0;
        // These defaults must match the ones reset restores, since reset is how a caller reuses
        // this object.
        inheritACL = 3;
        ACLConflictRule = 0;
    }

    public void reset() {
        taskList.clear();
        flag = 0x0;
        inheritACL = 3;
        ACLConflictRule = 0;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void setInheritACL(int inheritACL) {
        this.inheritACL = inheritACL;
    }

    public int getInheritACL() {
        return inheritACL;
    }

    public void setACLConflictRule(int ACLConflictRule) {
        this.ACLConflictRule = ACLConflictRule;
    }

    public int getACLConflictRule() {
        return ACLConflictRule;
    }

    /**
     * Defaults to letting the package's own rules apply, sent as use_file_rules="1".
     */
    public void addBulkMergeFromFile(String filePath) {
        addBulkMergeFromFile(filePath, true);
    }

    public void addBulkMergeFromFile(String filePath, boolean useFileRules) {
        // Entry and return are traced at FINE; the RETURN trace sits in finally so it is written
        // even when validation throws.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "addBulkMergeFromFile",
                    "ENTRY",
                    new String[] { filePath, String.valueOf(useFileRules) });
        }
        try {
            // A null or empty path is rejected before anything is queued; the exception is logged
            // at SEVERE and then rethrown.
            if (StringUtils.isEmpty(filePath)) {
                IllegalArgumentException e = new IllegalArgumentException(
                        "Null or empty file path");
                Log.logger.logp(Level.SEVERE, CLASSNAME,
                        "addBulkMergeFromFile", "EXCEPTION",
                        e);
                throw e;
            }

            // Values must be Strings because buildManipulationXML casts each map value to String.
            // For example, useFileRules false with "a.pkg" queues sm_type=1 with fn="a.pkg" and
            // use_file_rules="0".
            Map map = new HashMap();
            map.put("fn", filePath);
            map.put("use_file_rules", useFileRules ? "1" : "0");
            taskList.add(new ManipulationTask(1, map));
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME,
                        "addBulkMergeFromFile", "RETURN");
            }
        }
    }

    public void addCreateUndoFile(String mergePackageFileName,
            String undoPackageFileName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "addCreateUndoFile",
                    "ENTRY",
                    new String[] { mergePackageFileName,
                            undoPackageFileName });
        }
        try {
            // Both names are required; if either is null or empty, nothing is queued.
            if (StringUtils.isEmpty(mergePackageFileName)
                    || StringUtils.isEmpty(undoPackageFileName)) {
                IllegalArgumentException e = new IllegalArgumentException(
                        "Null or empty file path or undoFileName path");
                Log.logger.logp(Level.SEVERE, CLASSNAME,
                        "addCreateUndoFile", "EXCEPTION", e);
                throw e;
            }
            Map map = new HashMap();
            map.put("sfn", mergePackageFileName);
            map.put("ufn", undoPackageFileName);
            // Queued as sm_type=3, with sfn naming the merge package and ufn naming the undo
            // package.
            this.taskList.add(new ManipulationTask(3, map));
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "addCreateUndoFile",
                        "RETURN");
        }
    }

    public void invoke() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "invoke",
                    "ENTRY");
        }
        try {
            // With an empty queue no server call is made. The queue is not cleared afterwards, so
            // a later invoke sends the same tasks again unless reset is called first.
            if (taskList.size() > 0) {
                WebUtils
                        .getObjectServer()
                        .InvokeSourceManipulator(
                                factory.getIServerSession().getSessionID(),
                                buildManipulationXML());
            }
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "invoke",
                        "RETURN");
            }
        }
    }

    public void updateSchema(int columnUpdateFlag) throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "updateSchema",
                    "ENTRY");
        }
        // Unlike invoke, this ignores the task queue, flag and inheritACL; it sends a single
        // sm_type=2 request whose fg is columnUpdateFlag.
        IDSSXMLObjectServer server = WebUtils.getObjectServer();
        try {
            server.InvokeSourceManipulator(
                    factory.getIServerSession().getSessionID(),
                    buildManipulationSchemaXML(columnUpdateFlag));
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "updateSchema",
                        "RETURN");
        }
    }

    public void updateSchema() throws WebObjectsException {
        // Delegates with the fixed value 65535.
        updateSchema(65535);
    }

    public byte[] createObjectDeltaPackage(String objectID, int objectType,
            int conflictDomain, int parts, int conflictResolution)
            throws IllegalArgumentException, WebObjectsException {
        // Only the ID is checked; objectType and the rule values go to the server unvalidated.
        if (StringUtils.isEmpty(objectID)) {
            IllegalArgumentException e = new IllegalArgumentException(
                    "Input parameter is empty.");
            Log.logger.logp(Level.SEVERE, CLASSNAME,
                    "createObjectDeltaPackage", "EXCEPTION", e);

            throw e;
        }

        XMLBuilder builder = new XMLBuilder();
        // Leaves source_manipulations and source_manipulation open, so the oi element and the
        // sm_cr rules below nest inside source_manipulation.
        createObjectDeltaManipulation(builder);
        builder.addChild("oi");
        builder.addAttribute("did", objectID);
        builder.addAttribute("tp", objectType);
        builder.closeElement();
        appendObjectDeltaRules(builder, conflictDomain, parts,
                conflictResolution);
        // A non-zero ACLConflictRule adds a second sm_cr with conflict_dmn 7 and parts 64,
        // carrying that rule as conflict_res. With the default 0, only the caller's rule is sent.
        if (getACLConflictRule() != 0) {
            appendObjectDeltaRules(builder, 7, 64,
                    getACLConflictRule());
        }
        // closeAll closes the two elements that createObjectDeltaManipulation left open.
        builder.closeAll();

        IDSSXMLObjectServer server = WebUtils.getObjectServer();
        try {
            // The package is binary; the server sends it as base64 text.
            return Base64.getDecoder().decode(server.GetSourceManipulatorDelta(factory
                    .getIServerSession().getSessionID(), builder.toString()));
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    public byte[] createObjectDeltaPackage(
            WebObjectInfo[] webObjectInfoArray, int conflictDomain, int parts,
            int conflictResolution) throws IllegalArgumentException,
            WebObjectsException {
        // A null or zero-length array is rejected, but the entries are not checked, so a null
        // entry fails with NullPointerException in the loop.
        if ((webObjectInfoArray == null) || (webObjectInfoArray.length == 0)) {
            IllegalArgumentException e = new IllegalArgumentException(
                    "Input parameter is empty.");
            Log.logger.logp(Level.SEVERE, CLASSNAME,
                    "createObjectDeltaPackage", "EXCEPTION", e);
            throw e;
        }
        XMLBuilder builder = new XMLBuilder();
        createObjectDeltaManipulation(builder);
        // One oi element is written per object, in array order, all inside the same
        // source_manipulation; the rules below apply to the whole set.
        for (int i = 0; i < webObjectInfoArray.length; i++) {
            builder.addChild("oi");
            builder.addAttribute("did", webObjectInfoArray[i].getID());
            builder.addAttribute("tp", webObjectInfoArray[i].getType());
            builder.closeElement();
        }
        appendObjectDeltaRules(builder, conflictDomain, parts,
                conflictResolution);
        if (getACLConflictRule() != 0) {
            appendObjectDeltaRules(builder, 7, 64,
                    getACLConflictRule());
        }
        builder.closeAll();
        IDSSXMLObjectServer server = WebUtils.getObjectServer();
        try {
            // The package is binary; the server sends it as base64 text.
            return Base64.getDecoder().decode(server.GetSourceManipulatorDelta(factory
                    .getIServerSession().getSessionID(), builder.toString()));
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    public void applyDeltaPackage(InputStream inputStream, long length)
            throws WebObjectsException {
        // This import request does not use the task queue; its XML envelope travels with the raw
        // package bytes in one binary command.
        String sessionID = factory.getIServerSession().getSessionID();
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("st");
        builder.addChild("sst");

        builder.addChild("st");
        builder.addChild("cmd");
        builder.addChild("ism");
        // sid takes the first 32 characters of the session ID, so a shorter ID throws
        // StringIndexOutOfBoundsException; the full ID is still passed to sendBinaryXMLCommand.
        builder.addAttribute("sid", sessionID.substring(0, 32));
        builder.addChild("source_manipulations");
        builder.addAttribute("file_in", 1);
        // sz repeats length, the same byte count passed with the stream below, so the two must
        // agree.
        builder.addAttribute("sz", String.valueOf(length));
        builder.addAttribute("fg", getFlag());
        builder.addAttribute("acl", getInheritACL());

        builder.addChild("source_manipulation");
        builder.addAttribute("sm_type", 6);
        // closeAll then closes all seven elements opened above, from source_manipulation out to
        // the first st.
        builder.addText("");
        builder.closeAll();
        try {
            DSSXMLClassFactory.getServerSessionInstance()
                    .sendBinaryXMLCommand(builder.toString(), sessionID,
                            inputStream, length, null, null);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    private String buildManipulationSchemaXML(int columnUpdateFlag) {
        XMLBuilder builder = new XMLBuilder();
        // Unlike buildManipulationXML, the outer element carries no fg or acl attributes.
        builder.addChild("source_manipulations");

        builder.addChild("source_manipulation");
        builder.addAttribute("sm_type", 2);
        builder.addAttribute("fg", columnUpdateFlag);
        builder.closeElement();
        builder.closeAll();

        return builder.toString();
    }

    private String buildManipulationXML() {
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("source_manipulations");
        // fg and acl are written once on the outer element and cover every queued task.
        builder.addAttribute("fg", getFlag());
        builder.addAttribute("acl", getInheritACL());
        for (int i = 0; i < taskList.size(); i++) {
            ManipulationTask task = (ManipulationTask) taskList.get(i);
            builder.addChild("source_manipulation");
            builder.addAttribute("sm_type", task.manipulationType);
            // Attribute order follows HashMap iteration, so it may differ from the order the add
            // methods put the keys in.
            for (String key : task.attMap.keySet()) {
                builder.addAttribute(key, (String) task.attMap
                        .get(key));
            }
            builder.closeElement();
        }
        builder.closeAll();
        return builder.toString();
    }

    /**
     * Both elements stay open for the caller, which adds children and then closes them with
     * closeAll.
     */
    private void createObjectDeltaManipulation(XMLBuilder builder) {
        builder.addChild("source_manipulations");
        builder.addAttribute("file_out", 1);
        builder.addAttribute("acl", getInheritACL());
        builder.addChild("source_manipulation");
        builder.addAttribute("sm_type", 4);
        builder.addAttribute("fg", getFlag());
    }

    private void appendObjectDeltaRules(XMLBuilder builder, int conflictDomain,
            int parts, int conflictResolution) {
        // Written as a child of the currently open element and closed at once, so further rules or
        // closeAll can follow.
        builder.addChild("sm_cr");
        builder.addAttribute("conflict_dmn", conflictDomain);
        builder.addAttribute("parts", parts);
        builder.addAttribute("conflict_res", conflictResolution);
        builder.closeElement();
    }

    /**
     * A queued request: its sm_type and the extra attributes written for it.
     */
    private static class ManipulationTask {
        private int manipulationType;
        private Map<String, String> attMap;

        ManipulationTask(int mType, Map<String, String> map) {
            manipulationType = mType;
            attMap = map;
        }
    }
}
