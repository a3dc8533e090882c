package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.json.JSONException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

public class RWManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLRWManipulationMethod {
    /**
     * killJob selects cancel instead of undo for the same stid; does nothing when there is no
     * instance.
     */
    public void undoHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws JSONException, WebObjectsException {
        int stid = this.getJSONInt(args, "stid");
        boolean killJob = this.getJSONOptBoolean(args, "killJob");
        RWInstance helper = this.getRwInstance();
        if (helper != null) {
            if (killJob) {
                helper.getRWManipulator(false).cancel(stid);
            } else {
                helper.getRWManipulator(false).undo(stid);
            }
        }

    }

    public void redoHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws Exception {
        int stid = this.getJSONInt(args, "stid");
        RWInstance helper = this.getRwInstance();
        if (helper != null) {
            helper.getRWManipulator(false).redo(stid);
        }

    }

    public void rebuildDocumentHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws Exception {
        RWInstance instance = this.getRwInstance();
        if (instance != null) {
            ((RWInstanceImpl)instance).setRebuild();
        }

    }

    public void gridIncrementalFetchHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws Exception {
        String nodeKey = this.getJSONString(args, "nodeKey");
        int rowStart = this.getJSONInt(args, "rowPosition");
        int rowCount = this.getJSONInt(args, "maxRows");
        int colStart = this.getJSONInt(args, "colPosition");
        int colCount = this.getJSONInt(args, "maxColumns");
        // Row mode defaults to 1 when not supplied.
        int tree = this.getJSONOptInt(args, "rowMode", 1);
        int type = 1;
        RWInstance instance = this.getRwInstance();
        if (instance != null) {
            instance.setGridIncrementalFetch(nodeKey, tree, rowStart, rowCount, type, colStart, colCount);
        }

    }

    /**
     * Requested execution flags are OR-ed into the current ones, so this call can add flags but
     * never clear any.
     */
    public void createDatasetHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        RWSettings reportSettings = this.getRwInstance().getResultSettings();
        int newflags = reportSettings.getExecutionFlags();
        if (args.has("execFlags")) {
            newflags |= this.getJSONInt(args, "execFlags");
            reportSettings.setExecutionFlags(newflags);
        }

        delta.startDelta(141);
        delta.addValueTag("rw_group_by_element_source", 1);
        delta.addValueTag("rw_inner_join", "1");
        delta.addValueTag("rw_prm", this.getJSONOptBoolean(args, "prm") ? "1" : "0");
        // mgo is read with the required getter, unlike the optional prm above.
        delta.addValueTag("mgo", this.getJSONBoolean(args, "mgo") ? "1" : "0");
        String fid = this.getJSONOptString(args, "fid");
        // Optional tags are written only when non-empty, so an empty string is treated like an
        // absent value.
        if (StringUtils.isNotEmpty(fid)) {
            delta.addValueTag("folder_id", fid);
        }

        String name = this.getJSONOptString(args, "name");
        if (StringUtils.isNotEmpty(name)) {
            delta.addValueTag("name", name);
        }

        String rid = this.getJSONOptString(args, "rid");
        if (StringUtils.isNotEmpty(rid)) {
            delta.addValueTag("rid", rid);
        }

        String noRowCount = this.getJSONOptString(args, "noRowCount");
        if (StringUtils.isNotEmpty(noRowCount)) {
            delta.addValueTag("n_rc", noRowCount);
        }

        if (this.getJSONOptBoolean(args, "idd", false)) {
            delta.addValueTag("idd", 1);
        }

        this.addGUID(delta, args);
        delta.endDelta();
    }

    public void toggleDatasetServeModeHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        RWSettings reportSettings = this.getRwInstance().getResultSettings();
        int newflags = reportSettings.getExecutionFlags();
        if (args.has("execFlags")) {
            newflags |= this.getJSONInt(args, "execFlags");
            reportSettings.setExecutionFlags(newflags);
        }

        delta.startDelta(200);
        delta.addValueTag("rw_data_set_id", this.getJSONString(args, "dsid"));
        delta.addValueTag("rw_data_set_type", 3);
        delta.addValueTag("dsm", this.getJSONInt(args, "dsm"));
        delta.endDelta();
    }

    public void saveViewFilterLimitHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        String templateUnitKey = this.getJSONString(args, "nodeKey");
        RWInstance instance = this.getRwInstance();
        this.buildViewFilterLimit(delta, args, factory, instance, templateUnitKey, true);
    }

    /**
     * Same as saveViewFilterLimitHandler but with onlineSync off, and the filter XML is embedded
     * in the delta; the delta is then handed to the manipulator and replaced with the
     * manipulator's combined delta XML.
     */
    public void saveViewFilterLimitGettingWholeDelta(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        String key = this.getJSONString(args, "nodeKey");
        // The filter child must be opened before buildViewFilterLimit so its XML lands inside it,
        // and closed before endDelta.
        this.startDelta(delta, 111, key, 49);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("no_auto_sync", 1);
        delta.addChild("f");
        RWInstance instance = this.getRwInstance();
        WebFilter filter = this.buildViewFilterLimit(delta, args, factory, instance, key, false);
        if (filter != null) {
            delta.addRawXML(filter.getXML());
        }

        delta.closeElement();
        delta.endDelta();
        if (instance != null) {
            String manipulationXML = delta.getXml();
            RWManipulationImpl rwmi = (RWManipulationImpl)instance.getRWManipulator();
            rwmi.addDeltaXML(manipulationXML);
            String deltaXML = rwmi.getDeltaXML();
            // Reset before adding so the caller receives only the manipulator's merged XML, not
            // this delta twice.
            delta.reset();
            delta.addRawXML(deltaXML);
        }

    }

    /**
     * Replaces all view limits on the grid/graph unit named by key with the parsed limit
     * expression. Returns null without touching anything when there is no instance; throws if key
     * is not a grid/graph unit or the parsed root is not the AND operator checked below.
     */
    private WebFilter buildViewFilterLimit(RWDelta delta, JsonObject args, WebObjectsFactory factory, RWInstance instance, String key, boolean onlineSync) throws Exception {
        WebFilter filter = null;
        if (instance != null) {
            String limitExp = this.getJSONString(args, "limitExp");
            filter = (WebFilter)factory.getObjectSource().getNewObject(1, 256);
            (new WebExpressionParser(factory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, limitExp, filter)).parse();
            RWUnitDef targetUnit = instance.getDefinition().findUnit(key);
            if (!(targetUnit instanceof RWGridGraphDef)) {
                throw new WebObjectsException("Invalid template unit key");
            } else {
                RWViewLimitHelper vlh = new RWViewLimitHelper(((RWGridGraphDef)targetUnit).getViewInstance(), null);
                // Existing limits are cleared first, so the result reflects only the new
                // expression, not a merge.
                vlh.removeLimits();
                WebNode limitRoot = filter.getExpression().getRootNode();
                // Only a top-level AND is accepted; each child conjunct is applied as a separate
                // unit limit.
                if (limitRoot.getExpressionType() == 14 && ((WebOperatorNode)limitRoot).getFunction() == 19) {
                    for (int i = 0; i < limitRoot.getChildCount(); ++i) {
                        vlh.replaceUnitLimit(limitRoot.getChild(i), onlineSync);
                    }

                    return filter;
                } else {
                    throw new WebObjectsException("Limit root must be AND node");
                }
            }
        } else {
            return filter;
        }
    }

    public void datasetSaveAsHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Managed datasets omit the folder attribute in the options but still pass folderID to the
        // save call.
        boolean isMDS = this.getJSONBoolean(args, "managed");
        RWDelta options = new RWDelta();
        options.addChild("rsvas_options");
        options.addChild("rsvas_option");
        options.addAttribute("dsid", this.getJSONString(args, "dsID"));
        if (!isMDS) {
            options.addAttribute("fdid", this.getJSONString(args, "folderID"));
        }

        options.addAttribute("fg", this.getReportSaveAsFlag(args, factory, isMDS));
        options.addAttribute("rptn", this.getJSONString(args, "rptName"));
        options.addAttribute("rptd", this.getJSONString(args, "rptDesc"));
        options.addAttribute("vdx", 0);
        options.addAttribute("dmd", 1);
        options.closeElement();
        options.closeElement();

        // Both caught exception types are rethrown unchanged.
        try {
            this.getRwInstance().saveAsForManagedDataset(this.getJSONOptString(args, "folderID"), this.getJSONOptString(args, "docName"), this.getJSONOptString(args, "docDesc"), false, options.getXml(), null, this.getRequestTimeout());
        } catch (MSTRWebAPIException e) {
            throw e;
        } catch (WebObjectsException e) {
            throw e;
        }
    }

    /**
     * Returns -1 when the preference is missing or cannot be read; a read failure is logged as a
     * warning.
     */
    private int getRequestTimeout() {
        int iResult = -1;

        try {
            iResult = PreferencesMgr.getInstance().getSysDefaultPreferences().getIntValue("DIAlternativeSessionRequestTimeout", -1);
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.RWManipulationBuilder", "getRequestTimeout", e.getMessage());
        }

        return iResult;
    }

    /**
     * Builds the save-as flag word from the request; the first three prompt branches are mutually
     * exclusive, and when neither prompt is kept no prompt bit is set. Example with all defaults
     * on a managed dataset and no overwrite: prompts kept gives 4096, answers 4, default 64,
     * managed 524288, warning 65536 if the property is "1" or "2", plus 131072.
     */
    private int getReportSaveAsFlag(JsonObject args, WebObjectsFactory factory, boolean isMDS) throws Exception {
        int saveAs = 0;
        boolean keepFilterPrompt = this.getJSONOptBoolean(args, "keepFilterPrompt", true);
        boolean keepTemplatePrompt = this.getJSONOptBoolean(args, "keepTemplatePrompt", true);
        // Always true, so the detail block below always runs.
        boolean detailAllEnabled = 3 == 3;
        boolean shouldPrompt = keepFilterPrompt || keepTemplatePrompt;
        boolean keepPromptAnswers = this.getJSONOptBoolean(args, "keepPromptAnswers", true);
        boolean keepFilterShortcuts = this.getJSONOptBoolean(args, "keepFilterShortcuts", false);
        boolean keepTemplateShortcuts = this.getJSONOptBoolean(args, "keepTemplateShortcuts", false);
        if (detailAllEnabled) {
            if (shouldPrompt) {
                if (keepFilterPrompt && !keepTemplatePrompt) {
                    saveAs |= 8192;
                } else if (!keepFilterPrompt && keepTemplatePrompt) {
                    saveAs |= 16384;
                } else if (keepFilterPrompt && keepTemplatePrompt) {
                    saveAs |= 4096;
                }

                if (keepPromptAnswers) {
                    saveAs |= 4;
                }
            }

            // 64 is the default when shortcuts are not kept; each shortcut branch clears it with
            // the mask -65 (all bits but 64) before setting its own bit, so 64 survives only when
            // neither shortcut flag is set.
            saveAs |= 64;
            // Keeping both shortcuts leaves no shortcut bit at all, only the cleared default.
            if (keepFilterShortcuts && keepTemplateShortcuts) {
                saveAs &= -65;
            } else if (!keepFilterShortcuts && keepTemplateShortcuts) {
                saveAs &= -65;
                saveAs |= 256;
            } else if (!keepTemplateShortcuts && keepFilterShortcuts) {
                saveAs &= -65;
                saveAs |= 512;
            }

            if (isMDS) {
                saveAs |= 524288;
            } else {
                saveAs |= 1048576;
            }
        }

        boolean replace = this.getJSONBoolean(args, "saveAsOverwrite");
        // Defaults to "1" so the warning bit is still set when the project properties cannot be
        // read.
        String saveAs8iWarning = "1";

        // Failures reading the project property are swallowed on purpose; the default above then
        // applies.
        try {
            WebPropertySet projectProps = factory.getProjectSource().getProjectProperties("DefaultProjectProperties");
            if (projectProps != null) {
                saveAs8iWarning = projectProps.getItemByName("ReportSaveAs8iWarning").getValue();
            }
        } catch (WebObjectsException e) {
        } catch (IllegalArgumentException e) {
        }

        // Overwrite takes precedence: when replacing, the warning bit is never added.
        if (replace) {
            saveAs |= 32;
        } else if ("1".equals(saveAs8iWarning) || "2".equals(saveAs8iWarning)) {
            saveAs |= 65536;
        }

        // Set unconditionally for every save-as.
        saveAs |= 131072;
        return saveAs;
    }

    public void changeCoverPageHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        RWInstanceImpl.addRWObjectManipulation(delta, "icp", this.getJSONString(args, "url"));
    }

    public void updateNameHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        RWInstanceImpl.addRWObjectManipulation(delta, "n", this.getJSONString(args, "name"));
    }

    public void updateDescriptionHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        RWInstanceImpl.addRWObjectManipulation(delta, "des", this.getJSONString(args, "desc"));
    }

    public void changeGridToStitchedHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        delta.startDelta(227);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.addValueTag("rw_node_key_dest", this.getJSONOptString(args, "newKey"));
        delta.endDelta();
    }

    public void changeStitchedToGridHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        delta.startDelta(228);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.endDelta();
    }

    public void setPrimarySortNodeHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        delta.startDelta(229);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.endDelta();
    }

    /**
     * The enabled flag chooses between two delta types; absent means disabled.
     */
    public void passFilterContextToInfoWindowHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws Exception {
        String targetKey = this.getJSONOptString(args, "targetKey");
        boolean status = this.getJSONOptBoolean(args, "enabled");
        if (status) {
            delta.startDelta(234);
        } else {
            delta.startDelta(235);
        }

        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("target_key", targetKey);
        delta.endDelta();
    }

    /**
     * Closes a batch of transaction deltas; each data handler below appends this last, after its
     * cell, row or delete deltas.
     */
    public void submitTransaction(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        delta.startDelta(108);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.addValueTag("rw_control_key", this.getJSONOptString(args, "ckey"));
        delta.addValueTag("flags", 8);
        delta.endDelta();
    }

    /**
     * Emits one delta per dirty cell. Attribute cells carry axis, attribute and form ids with type
     * 1; metric cells carry row and column ordinals with type 2. Throws if dirtyCells is absent or
     * a cell lacks a read field.
     */
    public void updateDataTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        String nodeKey = this.getJSONOptString(args, "nodeKey");
        String controlKey = this.getJSONOptString(args, "ckey");
        JsonArray dirtyCells = args.getAsJsonArray("dirtyCells");
        ArrayList<String> elements = new ArrayList<>();
        RWDelta dirtyDelta = new RWDelta();

        for (int i = 0; i < dirtyCells.size(); ++i) {
            JsonObject dirtyCell = (JsonObject)dirtyCells.get(i);
            int rowSpan = dirtyCell.get("rowSpan").getAsInt();
            dirtyDelta.startDelta(109);
            dirtyDelta.addValueTag("rw_tree_type", 1);
            dirtyDelta.addValueTag("rw_node_key", nodeKey);
            dirtyDelta.addValueTag("slice_id", 0);
            // Flag 1 marks a cell spanning more than one row.
            if (rowSpan > 1) {
                dirtyDelta.addValueTag("flags", 1);
            }

            if (dirtyCell.get("isAttribute").getAsBoolean()) {
                dirtyDelta.addValueTag("ax", dirtyCell.get("axis").getAsString());
                dirtyDelta.addValueTag("attribute_id", dirtyCell.get("uid").getAsString());
                dirtyDelta.addValueTag("form_id", dirtyCell.get("fid").getAsString());
                dirtyDelta.addValueTag("types", 1);
                dirtyDelta.addValueTag("ordinal", dirtyCell.get("rordinal").getAsString());
            } else {
                dirtyDelta.addValueTag("rordinal", dirtyCell.get("rordinal").getAsString());
                dirtyDelta.addValueTag("metric_id", dirtyCell.get("uid").getAsString());
                dirtyDelta.addValueTag("types", 2);
                dirtyDelta.addValueTag("cordinal", dirtyCell.get("cordinal").getAsString());
            }

            dirtyDelta.addValueTag("value", dirtyCell.get("value").getAsString());
            dirtyDelta.addValueTag("action_type", 1);
            dirtyDelta.endDelta();
            String el = this.getJSONOptString(dirtyCell, "eid");
            if (StringUtils.isNotEmpty(el)) {
                elements.add(el);
            }
        }

        // The current control element delta, when any eid was given, precedes the cell deltas in
        // the outer delta.
        if (elements.size() > 0) {
            this.addCurrentControlElement(delta, elements, nodeKey, controlKey);
        }

        // Cell deltas are built in a separate delta so the control element delta can be written
        // ahead of them.
        String xml = dirtyDelta.toString();
        if (StringUtils.isNotEmpty(xml)) {
            delta.addRawXML(xml);
        }

        this.submitTransaction(delta, args, factory);
    }

    /**
     * Builds one insert delta: a header section listing columns, then one record per row, each
     * record closed with action type 4. Element ids from row columns go to the control element
     * delta placed before it.
     */
    public void insertDataTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        JsonArray rowsToInsert = args.getAsJsonArray("rowsToInsert");
        JsonArray columnHeaders = args.getAsJsonArray("columnHeaders");
        String nodeKey = this.getJSONOptString(args, "nodeKey");
        String controlKey = this.getJSONOptString(args, "ckey");
        ArrayList<String> elements = new ArrayList<>();
        RWDelta insertDelta = new RWDelta();
        insertDelta.startDelta(109);
        insertDelta.addValueTag("rw_tree_type", 1);
        insertDelta.addValueTag("rw_node_key", nodeKey);
        insertDelta.addValueTag("types", 9);
        insertDelta.addChild("transaction_data");
        insertDelta.addAttribute("nodekey", nodeKey);
        insertDelta.addChild("header_info");

        int i;
        JsonObject column;
        for (i = 0; i < columnHeaders.size(); ++i) {
            column = columnHeaders.get(i).getAsJsonObject();
            insertDelta.addChild("column");
            insertDelta.addAttribute("data_type", this.getJSONOptString(column, "dt"));
            insertDelta.addAttribute("id", this.getJSONOptString(column, "id"));
            insertDelta.addAttribute("type", this.getJSONOptString(column, "t"));
            insertDelta.addAttribute("unitid", this.getJSONOptString(column, "did"));
            insertDelta.closeElement();
        }

        // Closes header_info; nesting order must match the addChild calls exactly.
        insertDelta.closeElement();
        insertDelta.addChild("records");

        int j;
        JsonArray columns;
        for (i = 0; i < rowsToInsert.size(); ++i) {
            columns = rowsToInsert.get(i).getAsJsonObject().getAsJsonArray("columns");
            insertDelta.addChild("record");
            insertDelta.addAttribute("type", "1");
            insertDelta.addChild("columns");

            for (j = 0; j < columns.size(); ++j) {
                column = columns.get(j).getAsJsonObject();
                insertDelta.addChild("column");
                insertDelta.addAttribute("type", "1");
                insertDelta.addAttribute("id", this.getJSONOptString(column, "id"));
                insertDelta.addValueTag("value", this.getJSONOptString(column, "value"));
                String el = this.getJSONOptString(column, "eid");
                if (StringUtils.isNotEmpty(el)) {
                    elements.add(el);
                }

                insertDelta.closeElement();
            }

            insertDelta.closeElement();
            insertDelta.addValueTag("action_type", 4);
            insertDelta.closeElement();
        }

        // Closes records before endDelta; transaction_data is left for endDelta to close.
        insertDelta.closeElement();
        insertDelta.endDelta();
        if (elements.size() > 0) {
            this.addCurrentControlElement(delta, elements, nodeKey, controlKey);
        }

        String xml = insertDelta.toString();
        if (StringUtils.isNotEmpty(xml)) {
            delta.addRawXML(xml);
        }

        this.submitTransaction(delta, args, factory);
    }

    /**
     * One delete delta per row ordinal, all followed by a single submit.
     */
    public void deleteDataTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        JsonArray rowsToDelete = args.getAsJsonArray("rowsToDelete");

        for (int i = 0; i < rowsToDelete.size(); ++i) {
            int rordinal = rowsToDelete.get(i).getAsInt();
            delta.startDelta(109);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
            delta.addValueTag("slice_id", 0);
            delta.addValueTag("rordinal", rordinal);
            delta.addValueTag("types", 4);
            delta.addValueTag("action_type", 2);
            delta.endDelta();
        }

        this.submitTransaction(delta, args, factory);
    }

    /**
     * Lists element ids in the order they were collected; duplicates are kept.
     */
    private void addCurrentControlElement(RWDelta delta, ArrayList<String> elements, String nodeKey, String controlKey) {
        delta.startDelta(63);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", controlKey);
        delta.addChild("element_ids_collection");

        for (int i = 0; i < elements.size(); ++i) {
            delta.addValueTag("element_id", elements.get(i));
        }

        delta.closeElement();
        delta.endDelta();
    }

    public void pauseTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        delta.startDelta(233);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        // Config type 2 pauses one named action with an explicit flag; any other value, or
        // absence, sends the paused action list.
        int type = this.getJSONOptInt(args, "txnCfgType", 1);
        switch (type) {
            case 2:
                delta.addValueTag("action_key", this.getJSONString(args, "k"));
                delta.addValueTag("paused", this.getJSONInt(args, "isPaused"));
                break;
            default:
                delta.addValueTag("paused_actions", this.getJSONOptString(args, "action"));
        }

        delta.endDelta();
    }

    public void clearTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        delta.startDelta(232);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.endDelta();
    }

    private static enum PropLevel {
        UNIT,
        TEMPLATE,
        DATASET;
    }
}
