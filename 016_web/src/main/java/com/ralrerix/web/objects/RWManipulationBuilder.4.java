package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;
import java.util.Iterator;

/**
 * Handlers that turn JSON requests into report-wide manipulation deltas (fields, controls, control
 * targets, datasets and metrics).
 */
public class RWManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLRWManipulationMethod {

    public void changeDocGroupByHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // The incremental fetch window is reset to the first block so that, after the group-by
        // selection changes, paging restarts from the top instead of keeping an offset that may
        // lie past the end of the new result.
        if (getRwInstance() != null) {
            RWIncrementalFetchSettings settings = getRwInstance().getIncrementalFetchSettings();
            if (settings != null) {
                settings.setBlockBegin(1);
            }
        }
        JsonArray gbArray = taskInfo.getAsJsonArray("gbUnits");
        int flags = getJSONOptInt(taskInfo, "flags", 0);
        String gbKey = null;
        String gbName = null;

        // A "gbUnits" array takes precedence: one group-by delta is added per entry, and the
        // single "gbKey"/"elemId" pair is read only when the array is absent. An empty array adds
        // no delta at all.
        if (gbArray != null) {
            int count = gbArray.size();

            for (int i = 0; i < count; i++) {

                // Each array entry must be a JSON object; any other element type makes
                // getAsJsonObject throw.
                JsonObject _jogb = gbArray.get(i).getAsJsonObject();

                gbKey = getJSONOptString(_jogb, "key");
                gbName = getJSONOptString(_jogb, "value");

                addGbDelta(delta, flags, gbKey, gbName);
            }
        } else {

            gbKey = getJSONOptString(taskInfo, "gbKey");
            gbName = getJSONOptString(taskInfo, "elemId");

            addGbDelta(delta, flags, gbKey, gbName);
        }
    }

    public void duplicatePanelHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        delta.startDelta(90);
        delta.addValueTag("rw_tree_type", 3);
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_tree_type_dest", 3);
        delta.addValueTag("rw_node_key_parent",
            getJSONOptString(taskInfo, "parentKey"));
        delta.addValueTag("rw_node_key_dest",
            getJSONOptString(taskInfo, "newKey"));
        delta.addValueTag("rw_panel_name",
            getJSONOptString(taskInfo, "duplicateKey"));
        delta.addValueTag("index",
            getJSONOptInt(taskInfo, "index"));
        delta.endDelta();
    }

    public void updateDerivedMetricOnDatasetHandler(RWDelta delta,
                                                    JsonObject taskInfo,
                                                    WebObjectsFactory factory)
        throws Exception {
        delta.startDelta(41);
        delta.addValueTag("rw_data_set_id",
            getJSONOptString(taskInfo, "dsid"));
        delta.addValueTag("rw_data_set_type", 3);
        delta.addValueTag("metric_id",
            getJSONOptString(taskInfo, "did"));
        delta.addValueTag("name",
            getJSONOptString(taskInfo, "name"));
        delta.addValueTag("description",
            getJSONOptString(taskInfo, "dsc"));
        delta.endDelta();
    }

    
    public void moveFieldHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        int unitType = getUnitType(taskInfo, "unitType");

        // Only these four unit types may be moved; any other value is rejected before anything is
        // written to the delta, so a failed request leaves the delta untouched.
        if (unitType != 102
            && unitType != 106
            && unitType != 107
            && unitType != 101) {
            throw new IllegalArgumentException("Moving unit of type " + unitType
                + " is not supported by moveField task");
        }

        boolean addField = getJSONOptBoolean(taskInfo, "createNode");

        // When "createNode" is set, the destination node is created first in the same delta batch,
        // so the move that follows can refer to the new node key.
        if (addField) {
            delta.startDelta(4);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_type", 4);
            delta.addValueTag("rw_node_key_parent",
                getJSONOptString(taskInfo, "newNodeKeyParent"));
            delta.addValueTag("rw_node_key",
                getJSONOptString(taskInfo, "newNodeKey"));
            delta.endDelta();
        }
        delta.startDelta(34);
        // Unlike the node creation above, tree types here are read as strings from the request and
        // passed through unchanged.
        delta.addValueTag("rw_tree_type",
            getJSONOptString(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_field_key",
            getJSONOptString(taskInfo, "fieldKey"));
        delta.addValueTag("rw_tree_type_dest",
            getJSONOptString(taskInfo, "destTreeType"));
        delta.addValueTag("rw_node_key_dest",
            getJSONOptString(taskInfo, "destNodeKey"));
        delta.endDelta();

    }

    public void copyUnitHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        int unitType = getUnitType(taskInfo, "unitType");

        // Only unit type 52 can be copied; every other type falls through to the exception, and no
        // delta is started for it.
        if (unitType == 52) {
            startDelta(delta,
                taskInfo,
                unitType,
                35,
                "unitKey",
                null);

            delta.addValueTag(
                "rw_node_key_parent",
                getJSONOptString(taskInfo, "toKey"));

            delta.addValueTag("rw_node_key_dest",
                getJSONOptString(taskInfo, "newKey"));

            boolean srd = getJSONOptBoolean(taskInfo, "srd");
            delta.addValueTag("srd", srd);

            delta.endDelta();
            return;
        }

        throw new IllegalArgumentException("Copying units of type "
            + unitType
            + " is not supported by this task");
    }

    public void removeControlHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        delta.startDelta(170);

        delta.addValueTag("rw_control_key",
            getJSONOptString(taskInfo, "key"));

        delta.endDelta();
    }

    public void addControlHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        delta.startDelta(171);

        delta.addValueTag("rw_node_key_parent",
            getJSONOptString(taskInfo, "parentKey"));

        String tgtKey = getJSONOptString(taskInfo, "nodeKey");
        
        // The node key is optional and the tag is left out entirely when it is null or empty,
        // rather than being sent as an empty value.
        if (StringUtils.isNotEmpty(tgtKey)) {
           delta.addValueTag("rw_node_key", tgtKey);
        }

        delta.addValueTag("rw_control_key",
            getJSONOptString(taskInfo, "ctlKey"));
        delta.addValueTag("rw_control_type",
            getJSONOptInt(taskInfo, "ctlType"));
        delta.addValueTag("rw_group_by_unit_type",
            getJSONOptInt(taskInfo, "gpType"));

        // Unit type and id are sent only when "unitType" is present and not negative; -1 is the
        // missing-value sentinel, so an explicit 0 still counts as present.
        if (getJSONOptInt(taskInfo, "unitType", -1) > -1) {

            delta.addValueTag("unit_type",
                getJSONOptInt(taskInfo, "unitType"));
            delta.addValueTag("unit_id",
                getJSONOptString(taskInfo, "unitId"));
        }

        if (getJSONOptBoolean(taskInfo, "isUC")) {
            delta.addValueTag("ctp", true);
        }

        // if target keys are passed in, add them as a collection
        JsonArray jaTgtUnits = taskInfo.getAsJsonArray("targetKeys");
        // The target key collection is written only when at least one key is present, so an empty
        // array produces no empty element. Every entry must be a JSON primitive that can be read
        // as a string.
        if (jaTgtUnits != null && jaTgtUnits.size() > 0) {
            delta.addChild("target_key_collection");
            int size = jaTgtUnits.size();
            for (int i = 0; i < size; i++) {
                delta.addValueTag("target_key", jaTgtUnits.get(i).getAsString());
            }
            delta.closeElement();
        }

        delta.endDelta();
    }

    public void replaceControlHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        delta.startDelta(225);

        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_control_key",
            getJSONOptString(taskInfo, "ctlKey"));
        delta.addValueTag("rw_control_type",
            getJSONOptInt(taskInfo, "ctlType"));
        delta.addValueTag("unit_id",
            getJSONOptString(taskInfo, "unitId"));
        delta.addValueTag("unit_type",
            getJSONOptInt(taskInfo, "unitType"));

        delta.endDelta();
    }

    public void addControlTargetDatasetHandler(RWDelta delta,
                                               JsonObject taskInfo,
                                               WebObjectsFactory factory)
        throws Exception {

        startDelta(delta,
            111,
            getJSONOptString(taskInfo, "keyContext"),
            127);

        delta.addValueTag("rw_data_set_id",
            getJSONOptString(taskInfo, "tgtDid"));

        delta.addValueTag("rw_tree_type", 1);

        delta.addValueTag("rw_data_set_type", 3);
        delta.endDelta();

    }

    public void changeControlElementSourceHandler(RWDelta delta,
                                                  JsonObject taskInfo,
                                                  WebObjectsFactory factory)
        throws Exception {

        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 158);

        delta.addValueTag("rw_control_element_source_option",
            getJSONOptInt(taskInfo, "ctlElementSrc", 1));

        delta.endDelta();
    }

    public void removeControlTargetDatasetHandler(RWDelta delta,
                                                  JsonObject taskInfo,
                                                  WebObjectsFactory factory)
        throws Exception {

        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 128);

        delta.addValueTag("rw_data_set_id",
            getJSONOptString(taskInfo, "tgtDid"));

        delta.addValueTag("rw_tree_type", 1);

        delta.addValueTag("rw_data_set_type", 3);

        delta.endDelta();

    }

    public void clearControlTargetDatasetHandler(RWDelta delta,
                                                  JsonObject taskInfo,
                                                  WebObjectsFactory factory)
        throws Exception {

        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 129);

        delta.addValueTag("rw_tree_type", 1);

        delta.endDelta();

    }

    public void setControlSourceHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        String keyContext = getJSONOptString(taskInfo, "keyContext");

        // the key context is a record-separator delimited list of keys
        String[] keyParts = keyContext.split("\u001e");
        // The removal deltas are written before the set-source delta, so the old control targets
        // are cleared in the same batch ahead of the new source.
        JsonArray removeCGB = taskInfo.getAsJsonArray("removeCGB");
        // Indexes 1 and 2 of the split key context are read without a length check, so a key
        // context with fewer than three record-separator parts throws
        // ArrayIndexOutOfBoundsException, and a null key context throws NullPointerException
        // before any delta is started.
        removeControlTargets(delta, keyParts[1], removeCGB, keyParts[2]);

        startDelta(delta, 111, keyContext, 73);
        // The control type is sent as the string "1" here, while other handlers send control types
        // as ints.
        delta.addValueTag("rw_control_type", "1");

        String unitId = getJSONOptString(taskInfo, "unitId");
        // A null unit id leaves out both unit tags, so the source is set without a unit.
        if (unitId != null) {
            delta.addValueTag("unit_id", unitId);
            delta.addValueTag("unit_type", getJSONOptInt(taskInfo, "unitType"));
        }

        delta.endDelta();
    }

    public void addControlTargetHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 154);

        delta.addValueTag("target_key",
            getJSONOptString(taskInfo, "tgtKey"));

        delta.addValueTag("rw_tree_type", 1);

        // "isUC" chooses the ctp value: 1 when set and 2 otherwise, including when the flag is
        // missing.
        int targetType =
            getJSONOptBoolean(taskInfo, "isUC") ? 1
                                                :
                2;

        delta.addValueTag("ctp",
            targetType);

        String rplObjId =
            getJSONOptString(taskInfo,
                "rplObjId");

        // The replacement object tags are sent only together and only when "rplObjId" is
        // non-empty; "rplObjTp" is ignored when there is no id.
        if (StringUtils.isNotEmpty(rplObjId)) {

            delta.addValueTag(
                "replace_object",
                rplObjId);

            int rplObjTp =
                getJSONOptInt(taskInfo,
                    "rplObjTp");

            delta.addValueTag(
                "replace_object_type",
                rplObjTp);
        }

        delta.endDelta();
    }

    public void replaceControlTargetHandler(RWDelta delta,
                                            JsonObject taskInfo,
                                            WebObjectsFactory factory)
        throws Exception {

        delta.startDelta(210);

        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));

        delta.addValueTag("rw_tree_type", 1);

        delta.addValueTag("rw_control_type",
            getJSONOptInt(taskInfo, "ctlType"));

        delta.addValueTag("unit_id",
            getJSONOptString(taskInfo, "rplObjId"));

        delta.addValueTag("unit_type",
            getJSONOptInt(taskInfo, "rplObjTp"));

        delta.endDelta();
    }

    public void removeControlTargetHandler(RWDelta delta,
                                           JsonObject taskInfo,
                                           WebObjectsFactory factory)
        throws Exception {
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 155);

        delta.addValueTag("target_key",
            getJSONOptString(taskInfo, "tgtKey"));
        delta.addValueTag("rw_tree_type", 1);

        delta.endDelta();
    }

    public void clearControlTargetHandler(RWDelta delta,
                                          JsonObject taskInfo,
                                          WebObjectsFactory factory)
        throws Exception {
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 69);
        delta.addValueTag("rw_tree_type", 1);

        delta.endDelta();
    }

    public void setCandidateObjectsHandler(RWDelta delta,
                                           JsonObject taskInfo,
                                           WebObjectsFactory factory)
        throws Exception {
        startDelta(delta,
            111,
            getJSONOptString(taskInfo, "keyContext"),
            211);

        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_control_type",
            getJSONOptInt(taskInfo, "ctlType"));

        JsonArray ja = taskInfo.getAsJsonArray("units");
        // A missing "units" array leaves out the units_collection element. Every element must be a
        // JSON object, since getAsJsonObject throws on anything else.
        if (ja != null && !ja.isJsonNull()) {
            delta.addChild("units_collection");

            for (int i = 0; i < ja.size(); i++) {
                JsonObject unit = ja.get(i).getAsJsonObject();
                if (unit != null && !unit.isJsonNull()) {
                    delta.addChild("unit_object");

                    delta.addValueTag("unit_id",
                        getJSONOptString(unit, "id"));
                    delta.addValueTag("unit_type",
                        getJSONOptInt(unit, "tp"));

                    delta.closeElement();
                }
            }

            delta.closeElement();
        }

        delta.endDelta();
    }

    public void setControlAttributeFormsHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory) {

        String contextKeyStr = getJSONOptString(taskInfo, "keyContext");
        // The key context is reduced to its unit key, and the same key is used by both deltas
        // below.
        contextKeyStr = getUnitKey(contextKeyStr);

        String ctrlKeyStr =
            getJSONOptString(taskInfo, "ctrlKey");

        // "fs" must be present; a null array makes the iteration below throw a
        // NullPointerException after the first delta has already been written.
        JsonArray jaFormIds = taskInfo.getAsJsonArray("fs");
        // The display option is switched to 4 in the first delta, before the form list is set in
        // the second, and the order of the two deltas stays fixed.
        delta.startDelta(117);

        delta.addValueTag("rw_tree_type",
            getJSONOptInt(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            contextKeyStr);
        delta.addValueTag("rw_control_key", ctrlKeyStr);
        delta.addValueTag("attribute_form_display_option", 4);

        delta.endDelta();

        delta.startDelta(118);
        delta.addValueTag("rw_tree_type",
            getJSONOptInt(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            contextKeyStr);
        delta.addValueTag("rw_control_key", ctrlKeyStr);
        delta.addChild("form_ids");

        for (Iterator it = jaFormIds.iterator(); it.hasNext();) {
            JsonElement  jeFormId = (JsonElement) it.next();
            delta.addValueTag(
                "form_id",
                jeFormId.getAsString());
        }
        delta.closeElement();

        delta.endDelta();
    }

    public void editSelectorPropsHandler(RWDelta delta, JsonObject task, WebObjectsFactory factory) {

        String contextKeyStr = getJSONOptString(task, "keyContext");

        contextKeyStr = getUnitKey(contextKeyStr);

        String ctrlKeyStr = getJSONOptString(task, "ctrlKey");

        // Each property is optional and is handled separately: a missing or wrongly typed field
        // makes its getter throw, the exception is swallowed, and the other properties are still
        // applied. For example, a request with only "allAlias" produces one delta.
        try {
            String showAll = getJSONBoolean(task, "showAll") ? "1" : "0";
            addSelectorPropertyDelta(delta,
                78,
                "show_all",
                showAll,
                contextKeyStr,
                ctrlKeyStr);
        } catch (Exception e) {
        }

        try {
            String allAlias = getJSONString(task, "allAlias");
            addSelectorPropertyDelta(delta,
                81,
                "rw_all_alias",
                allAlias,
                contextKeyStr,
                ctrlKeyStr);
        } catch (Exception e) {
        }

        try {
            // The choice of method (84 or 85) carries the on/off state; the subtotal_type value is
            // always -10.
            boolean showSubtotals = getJSONBoolean(task, "showTotals");
            addSelectorPropertyDelta(delta,
                showSubtotals ?
                    84 :
                    85,

                "subtotal_type",
                String.valueOf(-10),
                contextKeyStr,
                ctrlKeyStr);
        } catch (Exception e) {
        }
    }

    /**
     * Writes one complete, self-contained delta that holds a single selector property together
     * with the node and control keys it applies to.
     */
    private void addSelectorPropertyDelta(RWDelta delta,
                                          int method,
                                          String tag,
                                          String value,
                                          String ctxKey,
                                          String ctlKey) {

        delta.startDelta(method);

        delta.addValueTag(tag, value);

        delta.addValueTag("rw_node_key", ctxKey);
        delta.addValueTag("rw_control_key", ctlKey);
        delta.endDelta();
    }

    public void editFieldHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        delta.startDelta(13);
        delta.addValueTag("rw_tree_type",
            getJSONOptInt(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_field_key",
            getJSONOptString(taskInfo, "fieldKey"));
        delta.addValueTag("rw_field_type",
            getJSONOptInt(taskInfo, "fieldType"));
        delta.addValueTag("rw_field_name",
            getJSONOptString(taskInfo, "fieldName"));
        delta.addValueTag("rw_field_value",
            getJSONOptString(taskInfo, "fieldValue"));
        delta.endDelta();
    }

    public void addFieldHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        boolean addField = getJSONOptBoolean(taskInfo, "createNode");

        if (addField) {
            delta.startDelta(4);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_type", 4);
            delta.addValueTag("rw_node_key_parent",
                getJSONOptString(taskInfo, "nodeKeyParent"));
            delta.addValueTag("rw_node_key",
                getJSONOptString(taskInfo, "nodeKey"));
            delta.endDelta();

        }

        delta.startDelta(11);
        delta.addValueTag("rw_tree_type",
            getJSONOptInt(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_field_key",
            getJSONOptString(taskInfo, "fieldKey"));
        delta.addValueTag("rw_field_type",
            getJSONOptInt(taskInfo, "fieldType"));
        delta.addValueTag("rw_field_name",
            getJSONOptString(taskInfo, "fieldName"));
        delta.endDelta();

    }

    public void setControlShowAllHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        startDelta(delta,
            111,
            78,
            getJSONOptString(taskInfo, "nodeKey"),
            getJSONOptString(taskInfo, "controlKey"));

        // The show_all value is sent as a boolean, while the selector-properties path sends it as
        // "1" or "0".
        delta.addValueTag("show_all",
            getJSONOptBoolean(taskInfo, "showAll"));

        delta.endDelta();
    }

    /**
     * Adds a percent-to-total report manipulation for the metric and units given in the JSON object.
     * The GUID is added only when {@code addGuid} is set.
     */
    private void buildPercentToTotal(RWDelta delta, JsonObject taskInfo, boolean addGuid) throws Exception {
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 23);
        delta.addValueTag("metric_id", getJSONOptString(taskInfo, "metric_id"));
        delta.addValueTag("axes_bitmap", getJSONOptInt(taskInfo, "axes_bitmap"));
        addPositionAndReplace(delta, taskInfo);

        delta.addChild("units_collection");
        JsonArray units = taskInfo.getAsJsonArray("units");
        if (units != null) {
            for (int i = 0; i < units.size(); i++) {
                JsonObject unit = units.get(i).getAsJsonObject();
                delta.addValueTag("unit_id", getJSONOptString(unit, "id"));
                delta.addValueTag("unit_type", getJSONOptString(unit, "type"));
            }
        }
        delta.closeElement();

        // The dataset path asks for the GUID inside the manipulation, while the node path writes
        // the GUID at delta level before calling this, so the GUID is never written twice.
        if (addGuid) {
            addGUID(delta, taskInfo);
        }
        delta.closeElement();
    }

    public void addPercentToTotalMetricHandler(RWDelta delta, JsonObject taskInfo,
        WebObjectsFactory factory) throws Exception {

        boolean useDatasetManipulation = getJSONOptBoolean(taskInfo, "useDatasetManipulation");

        // The dataset path wraps the manipulation in a report_manipulations batch with
        // partial-result and SQL-manipulation acceptance; the node path sends the bare
        // manipulation under delta method 19.
        if (useDatasetManipulation) {
            delta.startDelta(142);
            delta.addValueTag("rw_data_set_id", getJSONOptString(taskInfo, "dsId"));
            delta.addChild("report_manipulations");
            buildPercentToTotal(delta, taskInfo, true);
            // These acceptance flags are added after the manipulation closes, so they are children
            // of report_manipulations and not part of the manipulation itself.
            delta.addValueTag("accept_partial_result", 1);
            delta.addValueTag("accept_sql_manipulation", 1);
            delta.closeElement();
            delta.endDelta();
        } else {
            delta.startDelta(19);
            delta.addValueTag("rw_node_key",
                getJSONOptString(taskInfo,
                    "nodeKey"));

            delta.addValueTag("rw_tree_type",
                getJSONOptInt(taskInfo,
                    "treeType"));

            addGUID(delta, taskInfo);

            buildPercentToTotal(delta, taskInfo, false);
            delta.endDelta();

        }
    }

    public void addTransformationMetricHandler(RWDelta delta, JsonObject taskInfo,
        WebObjectsFactory factory) throws Exception {

        delta.startDelta(142);
        delta.addValueTag("rw_data_set_id", getJSONOptString(taskInfo, "dsId"));
        delta.addChild("report_manipulations");

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 25);
        delta.addValueTag("metric_id",
            getJSONOptString(taskInfo, "metricId"));
        delta.addValueTag("transformation_id",
            getJSONOptString(taskInfo, "transformationId"));
        delta.addValueTag("formula_type",
            getJSONOptString(taskInfo, "formulaType"));
        addGUID(delta, taskInfo);
        delta.closeElement();

        delta.addValueTag("accept_partial_result", 1);
        delta.addValueTag("accept_sql_manipulation", 1);

        delta.closeElement();

        delta.endDelta();
    }

    public void addRankMetricHandler(RWDelta delta, JsonObject taskInfo,
        WebObjectsFactory factory) throws Exception {

        delta.startDelta(142);
        delta.addValueTag("rw_data_set_id", getJSONOptString(taskInfo, "dsId"));
        delta.addChild("report_manipulations");

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 24);

        delta.addValueTag("metric_id",
            getJSONOptString(taskInfo, "metricId"));

        delta.addValueTag("is_ascending",
            getJSONOptInt(taskInfo, "isAscending"));

        JsonArray breakBys = taskInfo.getAsJsonArray("breakBys");
        // Each break-by writes a flat unit_id/unit_type pair directly inside the manipulation,
        // with no wrapping collection; a missing "breakBys" simply writes no pairs.
        if (breakBys != null) {
            for (int i = 0; i < breakBys.size(); i++) {
                JsonObject bb = breakBys.get(i).getAsJsonObject();
                delta.addValueTag("unit_id",
                    getJSONOptString(bb, "id"));
                delta.addValueTag("unit_type",
                    getJSONOptString(bb, "type"));
            }

        }
     
        addGUID(delta, taskInfo);
        // This closes report_manipulation; the second closeElement below closes
        // report_manipulations. Both must come before endDelta.
        delta.closeElement();

        delta.addValueTag("accept_partial_result", 1);
        delta.addValueTag("accept_sql_manipulation", 1);

        delta.closeElement();

        delta.endDelta();
    }

    public void createEmbeddedFilterHandler(RWDelta delta, JsonObject taskInfo,
        WebObjectsFactory factory) throws Exception {
        delta.startDelta(223);
        delta.addChild("new_object_ids");
        delta.addValueTag("new_object_id", getJSONOptString(taskInfo, "filterId"));
        delta.closeElement();

        delta.addValueTag("name", getJSONOptString(taskInfo, "filterName"));
        delta.addChild("f");

        // parse the simplified expression into a new filter and embed its XML
        String expr = getJSONOptString(taskInfo, "expr");

        // A fresh, unsaved filter object is created as the parse target; the expression parser
        // fills it in place rather than returning a new object.
        WebFilter newFilter = (WebFilter) factory.getObjectSource().getNewObject(
            1,
            256);

        WebExpressionParser exprParser =
            new WebExpressionParser(factory,
                WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED,
                expr,
                newFilter);
        exprParser.parse();

        // The filter XML is inserted raw inside the "f" element opened above, so parse() must
        // finish before getXML() is read; an expression that fails to parse throws here and the
        // delta is left open.
        delta.addRawXML(newFilter.getXML());
        delta.closeElement();
        delta.endDelta();
    }

}
