/*
 * Turns a client's JSON list of grid and template edits into an XML delta of report_manipulation
 * elements. handleActions opens one outer delta and then calls one handler per action, found by
 * reflection from the action's "act" name. Each handler writes its manipulation elements into the
 * shared RWDelta, usually as startDelta/endDelta pairs, so handlers only produce well-formed
 * output when called inside handleActions' open delta. Sorting goes through clearSort,
 * sortSubtotalPosition and addSortDelta, and formatting goes through newFormat and
 * addFormatProperties. Thresholds are built by addThresholdDelta from either a WebExpression
 * operator tree or a parsed filter expression.
 */
package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringTokenizerWithEscape;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLReportManipulationMethod;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Has no instance fields, so the output of each handler depends only on its arguments and the
 * static lookup tables below.
 */
class TemplateManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLReportManipulationMethod {

    /**
     * JSON key names read from each action object; several handlers share them, so the client
     * payload must use exactly these spellings.
     */
    private static String PARAM_UNIT_ID = "unitId";
    private static String PARAM_METRIC_ID = "metricId";
    private static String PARAM_UNIT_TYPE = "unitType";
    private static String PARAM_UNIT_DATA = "unitData";
    private static String PARAM_UNIT_POS = "unitPos";
    private static String PARAM_UNIT_DISABLEONLY = "is_disableonly";

    private static String PARAM_DEPTH = "depth";
    private static String PARAM_HEADER_DEPTH = "headerDepth";
    private static String PARAM_ATT_FORMID = "attFormId";
    private static String PARAM_AXIS = "axis";
    private static String PARAM_INDEX = "index";
    private static String PARAM_MIN_WIDTH = "minWidth";
    private static String PARAM_IS_MIN = "isMin";

    /**
     * Maps the short region codes sent by the client to the format-set keys passed to newFormat; a
     * code missing from this map gives newFormat a null key.
     */
    private static final Map<String, String> zoneRegionMap = new HashMap<>();
    /**
     * This region code, together with valuesAxis, marks the grid-level values region that
     * formatGridZoneHandler handles specially.
     */
    private static final String valuesRegion = "g";
    private static final int valuesAxis = 0;

    static {
        // Four entries: header, grid, subtotal header and subtotal grid regions.
        zoneRegionMap.put("h", "header_format");
        zoneRegionMap.put(valuesRegion, "grid_format");
        zoneRegionMap.put("sh", "subtotal_header_format");
        zoneRegionMap.put("sg", "subtotal_grid_format");
    }

    /**
     * Opens an outer delta of type 19 tagged with the request's keyContext, then runs the actions
     * in array order against that one delta. Each "act" value is turned into a method name by
     * appending "Handler", and the method must take exactly (RWDelta, JsonObject,
     * WebObjectsFactory). For example, act "pivot" calls pivotHandler. Helpers with other
     * signatures, such as editDropZone or the four-argument customSortAddActionsHandler, cannot be
     * reached this way.
     */
    void handleActions(RWDelta delta, JsonObject actions, WebObjectsFactory factory)
            throws Exception {

        delta.startDelta(19);
        delta.addValueTag("rw_node_key", this.getJSONOptString(actions, "keyContext"));
        JsonArray action = actions.getAsJsonArray("actions");
        try {
            int actionSize = action.size();
            for (int ii = 0; ii < actionSize; ii++) {
                JsonObject jo = action.get(ii).getAsJsonObject();
                String actionName = this.getJSONOptString(jo, "act");
                // getDeclaredMethod finds methods declared in this class at any access level, but
                // not inherited ones, so handlers must be defined here.
                Method m = TemplateManipulationBuilder.class.getDeclaredMethod(actionName + "Handler", RWDelta.class, JsonObject.class,
                        WebObjectsFactory.class);
                // An exception thrown inside a handler arrives wrapped in
                // InvocationTargetException and propagates, so the remaining actions and endDelta
                // are skipped.
                m.invoke(this, delta, jo, factory);
            }
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodException("");
        }
        // Closes the element opened by startDelta(19), after every action has written its
        // children.
        delta.endDelta();
    }

    /**
     * Writes the tree type and node key as siblings ahead of the manipulation, then uses method
     * 137. The data set id and the fixed set type 3 appear only when datasetId is nonempty.
     */
    public void createDefaultDropZonesHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {

        delta.addValueTag("rw_tree_type", this.getJSONOptInt(jo, "treeType"));
        delta.addValueTag("rw_node_key", this.getJSONOptString(jo, "nodeKey"));

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 137);
        String datasetId = this.getJSONOptString(jo, "datasetId");
        if (StringUtils.isNotEmpty(datasetId)) {
            delta.addValueTag("rw_data_set_id", datasetId);
            delta.addValueTag("rw_data_set_type", 3);
        }
        delta.addValueTag("wtp", this.getJSONOptInt(jo, "widgetType"));

        // Closes the report_manipulation child opened above; nothing else is left open.
        delta.closeElement();

    }

    /**
     * Same layout as createDefaultDropZonesHandler but with method 134, and the four dropzone
     * integers are copied unchanged from the JSON.
     */
    void createDefaultDropZoneHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {

        delta.addValueTag("rw_tree_type", this.getJSONOptInt(jo, "treeType"));
        delta.addValueTag("rw_node_key", this.getJSONOptString(jo, "nodeKey"));

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 134);

        delta.addValueTag("dropzone", this.getJSONOptInt(jo, "zoneId"));
        delta.addValueTag("dropzone_index", this.getJSONOptInt(jo, "dropzone_index"));
        delta.addValueTag("dropzone_types", this.getJSONOptInt(jo, "dropzone_types"));
        delta.addValueTag("dropzone_sizelimit", this.getJSONOptInt(jo, "dropzone_sizelimit"));

        delta.closeElement();

    }

    /**
     * The splice and expand integers are passed through unchanged, so the client decides the flag
     * values.
     */
    void setDEHierarchyOptionsHandler(RWDelta delta, JsonObject jo,WebObjectsFactory factory) throws Exception {

        String oId = this.getJSONOptString(jo, "oId");
        String deId = this.getJSONOptString(jo, "eId");
        int isSpliced = this.getJSONOptInt(jo, "splice");

        int canExpand = this.getJSONOptInt(jo, "expand");

        this.startDelta(delta, 155);
        delta.addValueTag("consolidation_id", oId);
        delta.addValueTag("consolidation_element_id", deId);
        delta.addValueTag("is_spliced", isSpliced);
        delta.addValueTag("can_expand", canExpand);
        this.endDelta(delta);

    }

    /**
     * Adds a derived element. The method code comes from funcVal: 49 gives 180 and a cmfu
     * expression instead of ordinals, any other value of 0 or more gives 162, and a negative value
     * gives 161. For example, funcVal 3 yields method 162 with function_type 3. Every value of 0
     * or more, 49 included, also gets a function_type tag. An oTp of 12 switches the target tag to
     * attribute_id and adds the extra attribute-only output.
     */
    void addQuickDEHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        String deName = this.getJSONOptString(jo, "deName");
        String offId = this.getJSONOptString(jo, "oId");
        int offType = this.getJSONOptInt(jo, "oTp");
        int depth = this.getJSONOptInt(jo, "depth");
        // The comma list, for example "2,5", becomes the ordinals written in the
        // element_ordinals_collection below.
        int[] ordinals = getOrdinals(this.getJSONOptString(jo, "ordinals"));

        String peId = this.getJSONOptString(jo, "peId");
        int functionType = this.getJSONOptInt(jo, "funcVal");

        boolean isAtt = offType == 12;

        // When the client sends no ceid, a fresh GUID is used, so repeated calls without one
        // create distinct element ids.
        String ceid = this.getJSONOptString(jo,"ceid", GUID_Generator.getGUID()); // generate a default
                                                                                        // ceid

        if (isAtt) {
            // This block is written before startDelta, so new_object_ids is a sibling that
            // precedes the manipulation element, not a child of it.
            String cid = this.getJSONOptString(jo,"cid", GUID_Generator.getGUID()); // generate
                                                                                         // a
                                                                                         // default
                                                                                         // cid

            delta.addChild("new_object_ids");
            delta.addValueTag("new_object_id", cid);
            delta.closeElement();
        }

        int reportManipulationMethod;

        if (functionType == 49) {
            reportManipulationMethod = 180;
        } else if (functionType >= 0) {
            reportManipulationMethod = 162;
        } else {
            reportManipulationMethod = 161;
        }

        this.startDelta(delta, reportManipulationMethod);
        // The position is fixed at -1 for every quick derived element.
        delta.addValueTag("position", -1);
        if (isAtt) {
            delta.addValueTag("attribute_id", offId);
        } else {
            delta.addValueTag("consolidation_id", offId);
        }
        delta.addValueTag("consolidation_element_id", ceid);
        delta.addValueTag("name", deName);
        
        // slice_id is written only for a positive sliceId; zero and negative values leave it out.
        int sliceId = this.getJSONOptInt(jo, "sliceId");
        if (sliceId >0 )
            delta.addValueTag("slice_id",sliceId);

        delta.addValueTag("depth", depth);
        if (functionType == 49) {
            delta.addValueTag("cmfu", this.getJSONOptString(jo, "exp"));
        } else {
            // The collection wrapper is written as raw text around tags from addValueTag, so the
            // opening and closing strings must stay paired by hand.
            delta.addRawXML("<element_ordinals_collection>");
            for (int index = 0; index < ordinals.length; index++) {
                delta.addValueTag("ordinal", ordinals[index]);
            }
            delta.addRawXML("</element_ordinals_collection>");
        }
        // The parent element block is added only when peId is nonempty, and its emt attribute is
        // fixed at 1.
        if (StringUtils.isNotEmpty(peId)) {
            String peName = this.getJSONOptString(jo, "peName");
            int art = this.getJSONOptInt(jo, "art");
            int peLevel = this.getJSONOptInt(jo, "peLevel");

            delta.addRawXML("<parent_element>");
            delta.addChild("e");
            delta.addAttribute("art", art);
            delta.addAttribute("disp_n", peName);
            delta.addAttribute("ei", peId);
            delta.addAttribute("emt", 1);
            delta.addAttribute("ra_level", peLevel);
            delta.closeElement();
            delta.addRawXML("</parent_element>");
        }

        if (functionType >= 0) {
            delta.addValueTag("function_type", functionType);
        }
        if (isAtt) {
            delta.addValueTag("add_allothers", 1);
        }
        this.endDelta(delta);
    }

    /**
     * Only the first ordinal is used; an empty ordinals string gives an empty array, and the
     * ordinals[0] access below then throws ArrayIndexOutOfBoundsException.
     */
    void removeQuickDEHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        String consolidationId = this.getJSONOptString(jo, "oId");
        int depth = this.getJSONOptInt(jo, "depth");
        int[] ordinals = getOrdinals(this.getJSONOptString(jo, "ordinals"));
        this.startDelta(delta, 164);
        delta.addValueTag("consolidation_id", consolidationId);
        delta.addValueTag("depth", depth);
        delta.addValueTag("ordinal", ordinals[0]);
        this.endDelta(delta);
    }

    /**
     * Opens format_xml and has RWManipulationBuilder write the number-format contents under the
     * grid_format key, the same way numberFormatHandler does.
     */
    void editQuickDECalculationNumberFormatHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        String oId = this.getJSONOptString(jo, "oId");
        String deId = this.getJSONOptString(jo, "deId");

        this.startDelta(delta, 152);
        delta.addValueTag("consolidation_id", oId);
        delta.addValueTag("consolidation_element_id", deId);

        delta.addChild("format_xml");
        RWManipulationBuilder.addNumberFormaterToDelta(delta, jo, "grid_format");
        this.endDelta(delta);
    }

    /**
     * Renames a derived element that is identified by consolidation, depth and the first ordinal
     * only, so extra ordinals are ignored.
     */
    void editQuickDEListHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        String deName = this.getJSONOptString(jo, "deName");
        String offId = this.getJSONOptString(jo, "oId");
        int depth = this.getJSONOptInt(jo, "depth");
        int[] ordinals = getOrdinals(this.getJSONOptString(jo, "ordinals"));
        this.startDelta(delta, 168);
        delta.addValueTag("consolidation_id", offId);
        delta.addValueTag("depth", depth);
        delta.addValueTag("ordinal", ordinals[0]);
        delta.addValueTag("name", deName);

        this.endDelta(delta);
    }

    /**
     * Every optional field is guarded with jo.has: a missing deName becomes null, and a missing
     * funcVal or switchOrder becomes -1, which leaves out the matching tag. A present but negative
     * value is left out as well.
     */
    void editQuickDECalculationHandler(RWDelta delta, JsonObject jo,
                                                    WebObjectsFactory factory) throws Exception {
        String deName = (jo.has("deName") ? this.getJSONOptString(jo, "deName") : null);
        String offId = this.getJSONOptString(jo, "oId");
        int depth = this.getJSONOptInt(jo, "depth");
        int[] ordinals = getOrdinals(this.getJSONOptString(jo, "ordinals"));
        int functionType = jo
                .has("funcVal") ? this.getJSONOptInt(jo, "funcVal")
                : -1;
        int switchOrder = jo
                .has("switchOrder") ? this.getJSONOptInt(jo, "switchOrder")
                : -1;

        this.startDelta(delta, 169);

        delta.addValueTag("consolidation_id", offId);
        delta.addValueTag("depth", depth);
        delta.addValueTag("ordinal", ordinals[0]);

        if (functionType >= 0) {
            delta.addValueTag("function_type", functionType);
        }
        if (switchOrder >= 0) {
            delta.addValueTag("switch_order", switchOrder);
        }

        if (null != deName) {
            delta.addValueTag("name", deName);
        }
        
        int sliceId = this.getJSONOptInt(jo, "sliceId");
        if (sliceId >0 )
            delta.addValueTag("slice_id",sliceId);

        this.endDelta(delta);
    }

    /*
     * Change a list of comma separated String into int[]
     */
    private int[] getOrdinals(String str) {
        // StringTokenizer drops empty tokens, so "3,,5" gives [3, 5] and "" gives an empty array.
        // Tokens are not trimmed, so a part like " 4" makes Integer.parseInt throw
        // NumberFormatException.
        StringTokenizer stringTokenizer = new StringTokenizer(str, ",");
        // The array is sized from countTokens before any token is read, so the loop fills every
        // slot exactly once.
        int[] ordinals = new int[stringTokenizer.countTokens()];
        int ii = 0;
        while (stringTokenizer.hasMoreTokens()) {
            String tok = stringTokenizer.nextToken();
            ordinals[ii++] = Integer.parseInt(tok);
        }
        return ordinals;
    }

    /**
     * Uses method 46. A unitType of 47 makes the unit id go under consolidation_id, and any other
     * type puts it under attribute_id. The form lands at the index given by unitPos.
     */
    void addFormHandler(RWDelta delta, JsonObject jo,
                                     WebObjectsFactory factory) throws Exception {
        int unitType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE);

        startDelta(delta, 46);

        if (unitType == 47) {
            delta.addValueTag("consolidation_id",
                    this.getJSONOptString(jo, PARAM_UNIT_ID));
        } else {
            delta.addValueTag("attribute_id", this.getJSONOptString(jo, PARAM_UNIT_ID));
        }

        delta.addValueTag("form_id", this.getJSONOptString(jo, PARAM_ATT_FORMID));

        delta.addValueTag("index", this.getJSONOptInt(jo, PARAM_UNIT_POS));
        endDelta(delta);
    }

    /**
     * Mirrors addFormHandler with method 48 and no index, since removing a form needs no position.
     */
    void removeFormHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        int unitType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE);

        startDelta(delta, 48);

        if (unitType == 47) {
            delta.addValueTag("consolidation_id",
                    this.getJSONOptString(jo, PARAM_UNIT_ID));
        } else {
            delta.addValueTag("attribute_id", this.getJSONOptString(jo, PARAM_UNIT_ID));
        }

        delta.addValueTag("form_id", this.getJSONOptString(jo, PARAM_ATT_FORMID));

        endDelta(delta);
    }

    /**
     * Picks one of three shapes. A nonempty attFormId makes it a form move with method 46, the
     * same tags as addFormHandler. Otherwise unit types 4 and 7 use method 2 without an axis, and
     * every other type uses method 7 with axis_name. For example, type 12 with no form and axis 2
     * gives method 7 with axis_name 2. In the last branch the unit id and type are left out when
     * unitId is empty.
     */
    void pivotHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {

        String formId = this.getJSONOptString(jo, PARAM_ATT_FORMID);
        String unitId = this.getJSONOptString(jo, PARAM_UNIT_ID);

        int unitType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE);

        if (StringUtils.isNotEmpty(formId)) {
            startDelta(delta, 46);

            if (unitType == 47) {
                delta.addValueTag("consolidation_id", unitId);
            } else {
                delta.addValueTag("attribute_id", unitId);
            }

            delta.addValueTag("form_id", formId);

            delta.addValueTag("index", this.getJSONOptInt(jo, PARAM_UNIT_POS));
        } else if (unitType == 4 || unitType == 7) {
            startDelta(delta, 2);
            delta.addValueTag("unit_id", unitId);
            delta.addValueTag("unit_type", unitType);
            delta.addValueTag("unit_position", this.getJSONOptInt(jo, PARAM_UNIT_POS));
        } else {
            startDelta(delta, 7);

            if (StringUtils.isNotEmpty(unitId)) {
                delta.addValueTag("unit_id", unitId);

                delta.addValueTag("unit_type", unitType);
            }

            delta.addValueTag("axis_name", this.getJSONOptInt(jo, PARAM_AXIS));
            delta.addValueTag("unit_position", this.getJSONOptInt(jo, PARAM_UNIT_POS));
        }

        endDelta(delta);
    }

    /**
     * Writes one property under properties_xml with method 38, naming the property set and
     * property from the JSON, and adds fixed pdv "" and pru "0" attributes that
     * putPropertiesHandler does not write.
     */
    public void setOutlineExpandingHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) {
        startDelta(delta, 38);

        delta.addChild("properties_xml");
        delta.addChild("prs");
        delta.addAttribute("n", this.getJSONOptString(jo, "prs"));
        delta.addChild("pr");
        delta.addAttribute("n", this.getJSONOptString(jo, "pr"));
        delta.addAttribute("pdv", "");
        delta.addAttribute("pru", "0");
        delta.addAttribute("v", this.getJSONOptString(jo, "v"));
        delta.closeElement();//pr
        delta.closeElement();//prs
        delta.closeElement();//properties_xml
        this.endDelta(delta);

    }

    /**
     * Emits an empty manipulation with method 30; hideDefinedSubtotalsHandler uses 31 and
     * clearAllSubtotalsHandler uses 16 in the same way.
     */
    public void showDefinedSubtotalsHandler(RWDelta delta, JsonObject jo,
                                                         WebObjectsFactory factory) throws Exception {
        this.startDelta(delta, 30);
        this.endDelta(delta);
    }

    public void hideDefinedSubtotalsHandler(RWDelta delta, JsonObject jo,
                                                         WebObjectsFactory factory) throws Exception {
        this.startDelta(delta, 31);
        this.endDelta(delta);
    }

    public void clearAllSubtotalsHandler(RWDelta delta, JsonObject jo,
                                                      WebObjectsFactory factory) throws Exception {
        this.startDelta(delta, 16);
        this.endDelta(delta);
    }

    /**
     * { units : [{unitType : unitType, unitId : unitId, regions:[region, ...]}], "props" : { "UseFormatAutoForeground" :
     * 1, "Foreground" : { "red" : 255, "green" : 255, "blue" : 255 } }, axis : [{axis: axis, regions:[region, ...]}, ...] }
     *
     * @param delta
     * @param jo
     * @param factory
     * @throws Exception
     */
    void formatGridZoneHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        // "props", "units" and "axis" are all required; if any is missing, the get or size calls
        // below throw NullPointerException.
        JsonObject props = jo.get("props").getAsJsonObject();
        JsonArray units = jo.getAsJsonArray("units");
        JsonArray axis = jo.getAsJsonArray("axis");
        WebFormat webFormat;
        boolean containsValueRegion = false;
        // Emits one method-10 manipulation for each region of each axis entry, in array order, and
        // every one gets the same props.
        for (int ii = 0; ii < axis.size(); ii++) {
            JsonObject joo = axis.get(ii).getAsJsonObject();
            JsonArray zones = joo.getAsJsonArray("regions");
            for (int jj = 0; jj < zones.size(); jj++) {
                String key;
                startDelta(delta, 10);
                // This value is read inside the inner loop but is the same for every region of one
                // axis entry.
                int oAxis = this.getJSONOptInt(joo, PARAM_AXIS);

                delta.addValueTag("axis_name", oAxis);
                delta.addChild("format_xml");
                String region = zones.get(jj).getAsString();
                // A region code not in zoneRegionMap gives a null key to newFormat.
                key = zoneRegionMap.get(region);
                webFormat = newFormat(factory, key);
                addFormatProperties(props, webFormat);
                webFormat.generateDeltaBody(delta, false);
                // the "value" region on grid level cannot be overwritten by parent. So we need to treat this region specially
                if (oAxis == valuesAxis && region.equals(valuesRegion)) {
                    containsValueRegion = true;
                }

                delta.closeElements("format_xml", true);
                this.endDelta(delta);
            }
        }
        // Unit formats follow the axis formats: one method-11 manipulation for each region of each
        // unit, tagged with that unit's id and type.
        for (int ii = 0; ii < units.size(); ii++) {
            JsonObject joo = units.get(ii).getAsJsonObject();
            JsonArray zones = joo.getAsJsonArray("regions");
            for (int jj = 0; jj < zones.size(); jj++) {
                String key;

                int unitType = this.getJSONOptInt(joo, PARAM_UNIT_TYPE);

                startDelta(delta, 11);

                delta.addValueTag("unit_id", this.getJSONOptString(joo, PARAM_UNIT_ID));
                delta.addValueTag("unit_type", unitType);

                delta.addChild("format_xml");
                String region = zones.get(jj).getAsString();
                key = zoneRegionMap.get(region);
                webFormat = newFormat(factory, key);
                addFormatProperties(props, webFormat);
                webFormat.generateDeltaBody(delta, false);
                delta.closeElements("format_xml", true);
                this.endDelta(delta);
            }
        }
        // Emitted at most once, after both loops, even when the values region appears under
        // several axis entries, and it applies props under the template_data_format key.
        if (containsValueRegion) {
            startDelta(delta, 54);
            delta.addChild("format_xml");
            String key = "template_data_format";
            webFormat = newFormat(factory, key);
            addFormatProperties(props, webFormat);
            webFormat.generateDeltaBody(delta, false);
            delta.closeElements("format_xml", true);
            this.endDelta(delta);
        }
    }

    /**
     * Emits a method-11 manipulation for one unit, with the number format written through the same
     * helper as editQuickDECalculationNumberFormatHandler.
     */
    void numberFormatHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        String unitId = this.getJSONOptString(jo, PARAM_UNIT_ID);
        int unitType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE);

        startDelta(delta, 11);
        delta.addValueTag("unit_id", unitId);
        delta.addValueTag("unit_type", unitType);
        delta.addChild("format_xml");
        RWManipulationBuilder.addNumberFormaterToDelta(delta, jo, "grid_format");
        endDelta(delta);
    }

    /**
     * Same structure as setOutlineExpandingHandler but without the pdv and pru attributes. The
     * three closeElement calls close pr, prs and properties_xml in that order, and endDelta then
     * closes the manipulation.
     */
    void putPropertiesHandler(RWDelta delta, JsonObject jo,
                                        WebObjectsFactory factory) throws Exception {

        startDelta(delta, 38);

        delta.addChild("properties_xml");
        delta.addChild("prs");
        delta.addAttribute("n", this.getJSONOptString(jo, "prs"));
        delta.addChild("pr");
        delta.addAttribute("n", this.getJSONOptString(jo, "pr"));
        delta.addAttribute("v", this.getJSONOptString(jo, "v"));

        delta.closeElement();
        delta.closeElement();
        delta.closeElement();
        this.endDelta(delta);

    }

    /**
     * The threshold is picked by the client's tid, which is written as ix unchanged;
     * addThresholdDelta numbers thresholds as index + 1, so tid must follow that 1-based
     * numbering.
     */
    void clearThresholdHandler(RWDelta delta, JsonObject jo,
                                         WebObjectsFactory factory) throws Exception {
        String unitId = this.getJSONOptString(jo, PARAM_UNIT_ID);
        int unitType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE);

        startDelta(delta, 60);
        delta.addValueTag("unit_id", unitId);
        delta.addValueTag("unit_type", unitType);
        delta.addChild("threshold");
        delta.addAttribute("ix", this.getJSONOptInt(jo, "tid"));
        delta.closeElement();

        endDelta(delta);
    }

    /**
     * Shared by the add and remove drop-zone handlers: type 135 adds the ax tag and type 136 adds
     * is_disableonly, while any other type gets neither. rw_tree_type 1 is written before the
     * manipulation opens. Unit id, type and position are written only when nonempty or positive,
     * so a unitPos of 0 is left out just like a missing one.
     */
    void editDropZone(RWDelta delta, JsonObject jo,
                                WebObjectsFactory factory, int type) throws Exception {
        delta.addValueTag("rw_tree_type", 1);
        startDelta(delta, type);
        String datasetId = this.getJSONOptString(jo, "datasetId");

        if (StringUtils.isNotEmpty(datasetId)) {
            delta.addValueTag("rw_data_set_id", datasetId);
            delta.addValueTag("rw_data_set_type", 3);
        }

        delta.addValueTag("dropzone", this.getJSONOptInt(jo, "zoneId"));

        if (StringUtils.isNotEmpty(this.getJSONOptString(jo, "unitId"))) {
            delta.addValueTag("unit_id", this.getJSONOptString(jo, "unitId"));
        }
        int unitType = this.getJSONOptInt(jo, "unitType");
        if (unitType > 0) {
            delta.addValueTag("unit_type", unitType);
        }
        if (this.getJSONOptInt(jo, "unitPos") > 0) {
            delta.addValueTag("unit_position", this.getJSONOptInt(jo, "unitPos"));
        }
        if (type == 135) {
            delta.addValueTag("ax", this.getJSONOptInt(jo, "ax"));
        } else if (type == 136) {
            delta.addValueTag("is_disableonly", this.getJSONOptInt(jo, "is_disableonly"));
        }

        // Unlike the other strings here, condense is checked for null explicitly before the empty
        // check.
        String condense = this.getJSONOptString(jo, "condense");
        if (condense != null && !condense.isEmpty()) {
            delta.addValueTag("condense", condense);
        }

        this.endDelta(delta);
    }

    void addDropZoneUnitHandler(RWDelta delta, JsonObject jo,
                                          WebObjectsFactory factory) throws Exception {
        editDropZone(delta, jo, factory, 135);
    }

    void removeDropZoneUnitHandler(RWDelta delta, JsonObject jo,
                                             WebObjectsFactory factory) throws Exception {
        editDropZone(delta, jo, factory, 136);
    }

    /**
     * Always forces width scenario 3 with fixed header and grid widths of 100 first, then applies
     * the width. Without ec, metrics (unitType 4) use method 44 and other units use method 43 with
     * a header depth. For example, a depth of 0 becomes a header depth of 1. A method-38
     * manipulation is always written last and carries the ExtraWidth property only when ec is
     * true, so without ec it is empty.
     */
    void resizeXtabColumnHandler(RWDelta delta, JsonObject jo,
                                           WebObjectsFactory factory) throws Exception {
        String unitId = this.getJSONOptString(jo, PARAM_UNIT_ID);
        int unitType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE);
        int width = this.getJSONOptInt(jo, "width");
        int hDepth = Math.max(this.getJSONOptInt(jo, PARAM_DEPTH), 1);
        boolean isEc = getJSONOptBoolean(jo, "ec");
        delta.addValueTag("rw_tree_type", 1);
        startDelta(delta, 41);
        delta.addValueTag("width_scenario", 3);
        delta.addValueTag("header_width", 100);
        delta.addValueTag("grid_width", 100);
        endDelta(delta);

        if (!isEc) {
            if (unitType == 4) {
                startDelta(delta, 44);
                delta.addValueTag("metric_id", unitId);
            } else {
                startDelta(delta, 43);
                if (StringUtils.isNotEmpty(unitId)) {
                    delta.addValueTag("unit_id", unitId);

                    delta.addValueTag("unit_type", unitType);
                }

                delta.addValueTag("header_depth", hDepth);
            }
            delta.addValueTag("width", width);
            endDelta(delta);
        }

        startDelta(delta, 38);
        if (isEc) {
            delta.addChild("properties_xml");
            delta.addChild("prs");
            delta.addAttribute("n", "ColumnWidthProperties");
            delta.addChild("pr");
            delta.addAttribute("n", "ExtraWidth");
            delta.addAttribute("v", width);

            delta.closeElement();
            delta.closeElement();
            delta.closeElement();
        }

        endDelta(delta);
    }

    /**
     * Same as resizeXtabColumnHandler except that it leaves the width scenario unchanged.
     */
    void changeXtabColumnWidthHandler(RWDelta delta, JsonObject jo,
                                                WebObjectsFactory factory) throws Exception {
        String unitId = this.getJSONOptString(jo, PARAM_UNIT_ID);
        int unitType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE);
        int width = this.getJSONOptInt(jo, "width");
        int hDepth = Math.max(this.getJSONOptInt(jo, PARAM_DEPTH), 1);

        boolean isEc = getJSONOptBoolean(jo, "ec");

        if (!isEc) {
            if (unitType == 4) {
                startDelta(delta, 44);
                delta.addValueTag("metric_id", unitId);
            } else {
                startDelta(delta, 43);
                if (StringUtils.isNotEmpty(unitId)) {
                    delta.addValueTag("unit_id", unitId);

                    delta.addValueTag("unit_type", unitType);
                }

                delta.addValueTag("header_depth", hDepth);
            }
            delta.addValueTag("width", width);
            endDelta(delta);
        }

        startDelta(delta, 38);
        if (isEc) {
            delta.addChild("properties_xml");
            delta.addChild("prs");
            delta.addAttribute("n", "ColumnWidthProperties");
            delta.addChild("pr");
            delta.addAttribute("n", "ExtraWidth");
            delta.addAttribute("v", width);

            delta.closeElement();
            delta.closeElement();
            delta.closeElement();
        }

        endDelta(delta);
    }

    /**
     * Only scenario 3 adds header_width and grid_width, both fixed at 100; any other value is
     * written alone.
     */
    void changeXtabColWidthScenarioHandler(RWDelta delta, JsonObject jo,
                                                     WebObjectsFactory factory) throws Exception {
        int value = this.getJSONOptInt(jo, "value");

        startDelta(delta, 41);

        delta.addValueTag("width_scenario", value);
        if (value == 3) {
            delta.addValueTag("header_width", 100);
            delta.addValueTag("grid_width", 100);
        }

        endDelta(delta);
    }

    /**
     * Uses method 42 with the same tag names as the width scenario. The height is written under
     * grid_width, and only when value is 3.
     */
    void changeXtabRowHeightScenarioHandler(RWDelta delta, JsonObject jo,
                                                      WebObjectsFactory factory) throws Exception {
        startDelta(delta,
                42);
        int value = this.getJSONOptInt(jo, "value");
        delta.addValueTag("width_scenario", value);
        if (value == 3) {
            delta.addValueTag("grid_width",
                    this.getJSONOptInt(jo, "height"));
        }
        endDelta(delta);
    }

    /**
     * Method 2 is used only for a metric (unitType 4) whose axis is absent, which defaults to -1;
     * every other case uses method 1. For example, type 4 on axis 1 gives method 1 with axis_name
     * 1, and type 12 without an axis gives method 1 with no axis_name.
     */
    void addUnitHandler(RWDelta delta, JsonObject jo,
                                  WebObjectsFactory factory) throws Exception {
        int unitType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE);
        int axis = this.getJSONOptInt(jo, PARAM_AXIS, -1);
        startDelta(delta, unitType == 4 && axis == -1 ? 2 : 1);
        delta.addValueTag("unit_id", this.getJSONOptString(jo, PARAM_UNIT_ID));

        delta.addValueTag("unit_type", unitType);
        if (axis >= 0) {
            delta.addValueTag("axis_name", axis);
        }
        delta.addValueTag("unit_position", this.getJSONOptInt(jo, PARAM_UNIT_POS));
        String dsId = this.getJSONOptString(jo, "dsId");
        if (StringUtils.isNotEmpty(dsId)) {
            delta.addValueTag("rw_data_set_id", dsId);
            delta.addValueTag("rw_data_set_type", 3);
        }

        // ungroup related
        int isUngroup = this.getJSONOptInt(jo, "isUngroup");
        // Only an isUngroup of exactly 1 adds the tags, and the deId value is written under
        // consolidation_id.
        if (isUngroup == 1) {
            String deId = this.getJSONOptString(jo, "deId");
            delta.addValueTag("un_group", isUngroup);
            delta.addValueTag("consolidation_id", deId);
        }

        this.endDelta(delta);

    }

    /**
     * is_disableonly is written only when it equals 1, so a plain removal sends no flag.
     */
    void removeUnitHandler(RWDelta delta, JsonObject jo,
                                     WebObjectsFactory factory) throws Exception {
        startDelta(delta, 3);
        delta.addValueTag("unit_id", this.getJSONOptString(jo, PARAM_UNIT_ID));
        delta.addValueTag("unit_type", this.getJSONOptInt(jo, PARAM_UNIT_TYPE));

        int disableOnly = this.getJSONOptInt(jo, PARAM_UNIT_DISABLEONLY);
        if (disableOnly == 1) {
            delta.addValueTag("is_disableonly", disableOnly);
        }

        endDelta(delta);
    }

    /**
     * Passes the unit_data string through unchanged with method 81.
     */
    void setUnitDataHandler(RWDelta delta, JsonObject jo,
                                      WebObjectsFactory factory) throws Exception {
        startDelta(delta, 81);

        delta.addValueTag("unit_id", this.getJSONOptString(jo, PARAM_UNIT_ID));

        delta.addValueTag("unit_type", this.getJSONOptInt(jo, PARAM_UNIT_TYPE));

        delta.addValueTag("unit_data", this.getJSONOptString(jo, PARAM_UNIT_DATA));

        endDelta(delta);
    }

    /**
     * Uses the same metric versus non-metric split as the width handlers, but takes the header
     * depth from headerDepth without the floor of 1 those handlers apply.
     */
    void setMinimumColumnWidthHandler(RWDelta delta, JsonObject jo,
                                                WebObjectsFactory factory) throws Exception {
        if (this.getJSONOptInt(jo, PARAM_UNIT_TYPE) == 4) {
            startDelta(delta, 44);
            delta.addValueTag("metric_id",
                    this.getJSONOptString(jo, PARAM_UNIT_ID));
        } else {
            startDelta(delta, 43);
            delta.addValueTag("unit_id",
                    this.getJSONOptString(jo, PARAM_UNIT_ID));
            delta.addValueTag("unit_type",
                    this.getJSONOptInt(jo, PARAM_UNIT_TYPE));
            delta.addValueTag("header_depth",
                    this.getJSONOptInt(jo, PARAM_HEADER_DEPTH));
        }
        delta.addValueTag("min_width", this.getJSONOptInt(jo, PARAM_MIN_WIDTH));
        delta.addValueTag("is_min", this.getJSONOptInt(jo, PARAM_IS_MIN));
        this.endDelta(delta);
    }

    /**
     * The unit type is fixed at 4, so this applies only to metrics whatever type the client sends.
     */
    void removeMetricLimitsHandler(RWDelta delta, JsonObject jo,
                                             WebObjectsFactory factory) throws Exception {
        this.startDelta(delta, 65);
        delta.addValueTag("unit_id", this.getJSONOptString(jo, PARAM_UNIT_ID));

        delta.addValueTag("unit_type", 4);
        this.endDelta(delta);
    }

    /**
     * The identifier kind is chosen in this order: subtotalIndex, then subtotalID, then
     * subtotalType. Each kind needs both its add list and its clear list; a missing list throws
     * when its size is read. Each entry becomes its own manipulation: string ids use method 15,
     * and integer indexes or types use method 14.
     */
    void showTotalsHandler(RWDelta delta, JsonObject jo,
                                     WebObjectsFactory factory) throws Exception {
        String key;
        JsonArray[] subtotalsLists;
        if (jo.has("subtotalIndex")) {
            key = "subtotal_index";
            subtotalsLists = new JsonArray[]{jo.getAsJsonArray("subtotalIndex"),
                    jo.getAsJsonArray("clearSubtotalIndex")};
        } else if (jo.has("subtotalID")) {
            key = "subtotal_id";

            subtotalsLists = new JsonArray[]{jo.getAsJsonArray("subtotalID"),
                    jo.getAsJsonArray("clearSubtotalID")};
        } else {
            key = "subtotal_type";
            subtotalsLists = new JsonArray[]{jo.getAsJsonArray("subtotalType"),
                    jo.getAsJsonArray("clearSubtotalType")};
        }

        // Runs in parallel with subtotalsLists: entries of the first list are written with is_add
        // true, and entries of the second with is_add false.
        boolean[] isAdd = new boolean[]{true, false};

        for (int kk = 0; kk < 2; kk++) {
            int listSize = subtotalsLists[kk].size();
            for (int ii = 0; ii < listSize; ii++) {
                if (jo.has("subtotalID")) {
                    String subtotal = subtotalsLists[kk].get(ii).getAsString();
                    this.startDelta(delta,
                            15);
                    delta.addValueTag(key, subtotal);
                } else {
                    int subtotal = subtotalsLists[kk].get(ii).getAsInt();
                    this.startDelta(delta, 14);
                    delta.addValueTag(key, subtotal);
                }

                delta.addValueTag("unit_id",
                        this.getJSONOptString(jo, PARAM_UNIT_ID));
                delta.addValueTag("unit_type",
                        this.getJSONOptInt(jo, PARAM_UNIT_TYPE));
                delta.addValueTag("is_add", isAdd[kk]);
                this.endDelta(delta);
            }
        }

    }

    /**
     * Uses method 13 when subtotalID is present and 12 otherwise. Axis and style default to 1 when
     * absent, and the identifier follows the same priority order as showTotalsHandler.
     */
    void updateAxisTotalsHandler(RWDelta delta, JsonObject jo,
                                           WebObjectsFactory factory) throws Exception {
        if (jo.has("subtotalID")) {
            startDelta(delta, 13);
        } else {
            startDelta(delta, 12);
        }
        delta.addValueTag("axis_name",
                this.getJSONOptInt(jo, "axis", 1));
        delta.addValueTag("subtotal_style",
                this.getJSONOptInt(jo, "subtotalStyle", 1));
        if (jo.has("subtotalIndex")) {
            delta.addValueTag("subtotal_index", this.getJSONOptInt(jo, "subtotalIndex"));
        } else if (jo.has("subtotalID")) {
            delta.addValueTag("subtotal_id", this.getJSONOptString(jo, "subtotalID"));
        } else {
            delta.addValueTag("subtotal_type", this.getJSONOptInt(jo, "subtotalType"));

        }
        this.endDelta(delta);
    }

    /**
     * Delegates unchanged, so a remove action produces exactly the same delta as an update with
     * the same JSON.
     */
    void removeAxisTotalsHandler(RWDelta delta, JsonObject jo,
                                           WebObjectsFactory factory) throws Exception {
        this.updateAxisTotalsHandler(delta, jo, factory);
    }

    /**
     * An isShow of 1 selects method 34 and anything else selects 35. metricID and attributeID may
     * each be a single string or an array; arrays are emitted in reverse, so ["a","b"] writes b
     * before a. All metrics are written before attributes.
     */
    void toggleThresholdsHandler(RWDelta delta, JsonObject jo,
                                           WebObjectsFactory dt) throws Exception {

        int isShow = this.getJSONOptInt(jo, "isShow");
        int type = (isShow == 1 ? 34
                : 35);

        if (jo.has("metricID")) {
            JsonElement metricIDsOrID = jo.get("metricID");

            if (metricIDsOrID.isJsonArray()) {
                JsonArray metricIDs = metricIDsOrID.getAsJsonArray();
                for (int ii = metricIDs.size() - 1; ii >= 0; ii--) {
                    this.startDelta(delta, type);

                    delta.addValueTag("metric_id", metricIDs.get(ii).getAsString());
                    this.endDelta(delta);
                }
            } else {
                this.startDelta(delta, type);
                delta.addValueTag("metric_id", metricIDsOrID.getAsString());
                this.endDelta(delta);
            }
        }

        if (jo.has("attributeID")) {
            JsonElement attribIDsOrID = jo.get("attributeID");
            if (attribIDsOrID.isJsonArray()) {
                JsonArray attributeIDs = attribIDsOrID.getAsJsonArray();
                for (int ii = attributeIDs.size() - 1; ii >= 0; ii--) {
                    this.startDelta(delta, type);

                    delta.addValueTag("attribute_id", attributeIDs.get(ii).getAsString());
                    this.endDelta(delta);
                }
            } else {
                this.startDelta(delta, type);
                delta.addValueTag("attribute_id", attribIDsOrID.getAsString());
                this.endDelta(delta);
            }
        }
    }

    /**
     * The units collection is written only when isAdd is positive, and every unit gets type 12.
     * The subtotal identifier is read as a string even for the index and type variants.
     */
    void updateCustomSubtotalsHandler(RWDelta delta, JsonObject jo, WebObjectsFactory dt) throws Exception {
        int isAdd = this.getJSONOptInt(jo, "isAdd");
        this.startDelta(delta, 199);
        if (isAdd > 0) {
            JsonArray units = jo.getAsJsonArray("units");

            delta.addChild("units_collection");
            for (int ii = 0; ii < units.size(); ii++) {
                delta.addValueTag("unit_id", units.get(ii).getAsString());
                delta.addValueTag("unit_type", 12);
            }
            delta.closeElement();
        }

        delta.addValueTag("is_add", isAdd);
        if (jo.has("subtotalIndex")) {
            delta.addValueTag("subtotal_index", this.getJSONOptString(jo, "subtotalIndex"));
        } else if (jo.has("subtotalID")) {
            delta.addValueTag("subtotal_id", this.getJSONOptString(jo, "subtotalID"));
        } else {
            delta.addValueTag("subtotal_type", this.getJSONOptString(jo, "subtotalType"));
        }

        this.endDelta(delta);
    }

    /**
     * metricSubtotals is required; each entry becomes an msb element pairing a metric id with its
     * subtotal id under sbdm.
     */
    void addTemplateSubtotalHandler(RWDelta delta, JsonObject jo,
                                              WebObjectsFactory factory) throws Exception {
        this.startDelta(delta, 200);
        delta.addValueTag("name", this.getJSONOptString(jo, "name"));

        JsonArray msbs = jo.getAsJsonArray("metricSubtotals");

        delta.addChild("msbs");
        for (int ii = 0; ii < msbs.size(); ii++) {
            JsonObject jo1 = msbs.get(ii).getAsJsonObject();
            delta.addChild("msb");
            delta.addValueTag("metric_id",
                    this.getJSONOptString(jo1, "metricId"));

            delta.addValueTag("sbdm",
                    this.getJSONOptString(jo1, "subtotalId"));

            delta.closeElement();
        }
        delta.closeElement();
        this.endDelta(delta);
    }

    void removeTemplateSubtotalHandler(RWDelta delta, JsonObject jo,
                                                 WebObjectsFactory factory) throws Exception {
        this.startDelta(delta, 74);

        delta.addValueTag("subtotal_index", this.getJSONOptInt(jo, "subtotalIndex"));

        this.endDelta(delta);
    }

    /**
     * isDynamicAlias defaults to false, which selects method 28 and writes name as the display
     * name. When it is true, method 93 writes name as an alias parameter instead. Either way the
     * unit id is left out when empty.
     */
    void renameUnitHandler(RWDelta delta, JsonObject jo,
                                     WebObjectsFactory factory) throws Exception {
        boolean isDynamicAlias = this.getJSONOptBoolean(jo, "isDynamicAlias", false);
        String id = this.getJSONOptString(jo, "id");
        // for rename unit
        if (!isDynamicAlias) {
            this.startDelta(delta, 28);
            if (StringUtils.isNotEmpty(id)) {
                delta.addValueTag("unit_id", id);
            }
            delta.addValueTag("unit_type", this.getJSONOptInt(jo, "type"));
            delta.addValueTag("unit_display_name", this.getJSONOptString(jo, "name"));
        } else {
            this.startDelta(delta, 93);
            if (StringUtils.isNotEmpty(id)) {
                delta.addValueTag("unit_id", id);
            }
            delta.addValueTag("unit_type", this.getJSONOptInt(jo, "type"));
            delta.addValueTag("unit_alias_parameter", this.getJSONOptString(jo, "name"));
        }

        this.endDelta(delta);
    }

    /**
     * A nonempty deId takes precedence over attId; if both are empty, neither tag is written.
     * Exactly one ordinal is wrapped in the collection. slice_id and expand_dsts appear only when
     * positive, and the element id collection only when id is nonempty.
     */
    void raExpandCollapseHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        String attId = this.getJSONOptString(jo, "attId");
        String deId = this.getJSONOptString(jo, "deId");
        int depth = this.getJSONOptInt(jo, PARAM_DEPTH);
        int ordinal = this.getJSONOptInt(jo, "ordinal");
        String id = this.getJSONOptString(jo, "id");
        this.getJSONOptBoolean(jo, "isDE");
        int isExpand = this.getJSONOptInt(jo, "isExpand");
        int sliceId = this.getJSONOptInt(jo,"sliceId");
        
        int expand_dsts = this.getJSONOptInt(jo,"expand_dsts");

        this.startDelta(delta, 174);
        if (StringUtils.isNotEmpty(deId)) {
            delta.addValueTag("consolidation_id", deId);
        } else if (StringUtils.isNotEmpty(attId)) {
            delta.addValueTag("attribute_id", attId);
        }
        
        if (sliceId > 0)
            delta.addValueTag("slice_id",sliceId);
        delta.addValueTag("depth", depth);
        delta.addRawXML("<element_ordinals_collection>");
        delta.addValueTag("ordinal", ordinal);
        delta.addRawXML("</element_ordinals_collection>");
        if (StringUtils.isNotEmpty(id)) {
            delta.addRawXML("<element_ids_collection>");
            delta.addValueTag("element_id", id);
            delta.addRawXML("</element_ids_collection>");
        }
        delta.addValueTag("is_expand", isExpand);
        
        if (expand_dsts > 0)
            delta.addValueTag("expand_dsts",expand_dsts);
        
        this.endDelta(delta);
    }

    /**
     * Reuses method 174. An isExpandAll of 1 writes is_expand_all, and any other value, including
     * absent, writes is_collapse_all.
     */
    void raExpandCollapseAllHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        String attId = this.getJSONOptString(jo, "attId");
        String deId = this.getJSONOptString(jo, "deId");
        int isExpandAll = this.getJSONOptInt(jo, "isExpandAll");

        this.startDelta(delta, 174);
        if (StringUtils.isNotEmpty(deId)) {
            delta.addValueTag("consolidation_id", deId);
        } else if (StringUtils.isNotEmpty(attId)) {
            delta.addValueTag("attribute_id", attId);
        }

        if (isExpandAll == 1) {
            delta.addValueTag("is_expand_all", 1);
        } else {
            delta.addValueTag("is_collapse_all", 1);
        }
        this.endDelta(delta);
    }

    /**
     * Writes an ascending sort of type 1 on the axis that carries only a subtotal position;
     * sortHandler and moveSubTotalHandler use it after clearSort when an axis has no sort keys.
     */
    private void sortSubtotalPosition(RWDelta delta, int axis, int position) throws Exception {
        this.startDelta(delta, 26);
        delta.addValueTag("axis_name", axis);
        delta.addValueTag("sort_type", 1);
        delta.addValueTag("is_ascending", true);
        delta.addValueTag("subtotals_position", position);
        this.endDelta(delta);
    }

    public void sortHandler(RWDelta delta, JsonObject jo,
                              WebObjectsFactory factory) throws Exception {

        // Entry ii of sorts describes axis ii + 1, and subTotalsPos must be at least as long as
        // sorts because its entry ii is read for every non-null sort entry.
        JsonArray sorts = jo.getAsJsonArray("sorts");

        JsonArray subTotalsPos = jo.getAsJsonArray("subTotalsPos");

        int subTotalType = this.getJSONOptInt(jo, "stt", -1);
        // axes are processed in reverse order
        for (int ii = sorts.size() - 1; ii >= 0; ii--) {
            JsonElement sortInfo = sorts.get(ii);
            JsonArray sortInfor = null;

            if (!sortInfo.isJsonNull()) {
                // A non-null entry that is not an array leaves sortInfor null, so that axis is
                // skipped after its subtotal position is read.
                if (sortInfo.isJsonArray()) {
                    sortInfor = sorts.get(ii).getAsJsonArray();
                }
                int subtotalsPosition = subTotalsPos.get(ii).getAsInt();
                if (null != sortInfor) {
                    // The axis is cleared before its sorts are re-added, so the result replaces
                    // the old sorting instead of stacking on it.
                    clearSort(ii + 1, delta);
                    // An empty list on axis 1 or 2 keeps only the subtotal position; on a higher
                    // axis an empty list just leaves the axis cleared.
                    if (sortInfor.size() == 0 && ii < 2) {
                        sortSubtotalPosition(delta, ii + 1, subtotalsPosition);
                    } else {
                        // Sort keys are emitted from last to first, matching the reverse order
                        // used across axes.
                        for (int jj = sortInfor.size() - 1; jj >= 0; jj--) {
                            this.addSortDelta(sortInfor.get(jj).getAsJsonObject(), subtotalsPosition, subTotalType,
                                    delta, factory);
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects a page element by its did with the given status, using method 9.
     */
    public void selectPageByElementHandler(RWDelta delta, JsonObject jo,
                                                        WebObjectsFactory factory) throws Exception {
        this.startDelta(delta, 9);
        delta.addValueTag("element_id", this.getJSONOptString(jo, "did"));
        delta.addValueTag("element_status", this.getJSONOptInt(jo, "status"));
        this.endDelta(delta);

    }

    /**
     * Without an axis, clearSort leaves out axis_name and emits a clear with no axis.
     */
    public void clearSortHandler(RWDelta delta, JsonObject jo,
                                          WebObjectsFactory factory) throws Exception {
        int axis = this.getJSONOptInt(jo, "axis", -1);
        clearSort(axis, delta);
    }

    /**
     * A true show selects method 32 and false selects 33; the manipulation has no children.
     */
    public void showBandingHandler(RWDelta delta, JsonObject jo,
                                            WebObjectsFactory factory) throws Exception {
        this.startDelta(delta, this.getJSONOptBoolean(jo, "show")
                ? 32
                : 33);
        this.endDelta(delta);
    }

    private void addSortDelta(JsonObject sort, int subtotalsPosition, int subTotalType,
                              RWDelta delta, WebObjectsFactory factory) throws Exception {

        // The non-edit path is taken only when isCustomSort is false and there is no actions
        // array; otherwise the sort goes to customSortAddActionsHandler.
        boolean customerSort = this.getJSONOptBoolean(sort, "isCustomSort");
        JsonArray actions = sort.getAsJsonArray("actions");
        if (!customerSort && actions == null) { // NON EDIT Mode sort
            String key = this.getJSONOptString(sort, "key");
            String metricKey = this.getJSONOptString(sort, "metricSortKey");

            // key is split on '!' as type!id!formId!?!elementIds!axis, and part 3 is never read.
            // String.split drops trailing empty parts, so "12!ABC!" has only two parts and keys[2]
            // throws. For example, "12!ABC!!x!!2" gives type 12, id ABC, empty formId, no element
            // ids and axis 2.
            String[] keys = key.split("!");
            // metricSortKey parts are the metric sort type, the break-by unit id and the break-by
            // unit type; opt returns null for any part that is missing.
            String[] metricKeys = metricKey.split("!");
            
            int objectType = Integer.parseInt(keys[0]);
            String id = keys[1];

            String formId = keys[2];
            String elementIds = opt(keys, 4);
            String axisStr = opt(keys, 5);
            int axis = StringUtils.isNotEmpty(axisStr) ? Integer
                    .parseInt(axisStr) : 1;
            
            String metricSortType = opt(metricKeys, 0);
            String breakByUnitId = opt(metricKeys, 1);
            String breakByUnitType = opt(metricKeys, 2);

            // A per-sort stpos of -1 or more overrides the subtotal position passed in for the
            // whole axis.
            int stPos = this.getJSONOptInt(sort, "stpos", -1);

            this.startDelta(delta, 26);
            delta.addValueTag("axis_name", axis);
            delta.addValueTag("is_ascending", this.getJSONOptBoolean(sort, "isAsc", true));
            delta.addValueTag("subtotals_position", stPos > -1 ? stPos : subtotalsPosition);

            delta.addValueTag("unit_id", id);
            delta.addValueTag("unit_type", objectType);

            // sort_type depends on the unit type. Type 47 gives 24 with a form or 10 without one;
            // type 1 gives 13 with optional parent-first and cg sort flags. Type 12 gives 2 with a
            // form or 3 without; type 4 gives 5 plus subtotal_type when stt is set, otherwise 4.
            // Any unmatched combination throws WebObjectsException.
            if (objectType == 47) {
                if (StringUtils.isNotEmpty(formId)) {
                    delta.addValueTag("sort_type", 24);
                    delta.addValueTag("form_id", formId);
                } else {
                    delta.addValueTag("sort_type", 10);
                }
            } else if (objectType == 1) {
                int pfst = this.getJSONOptInt(sort, "pfst", -1);
                int cgst = this.getJSONOptInt(sort, "cgst", -1);

                delta.addValueTag("sort_type", 13);
                if (pfst > -1) {
                    delta.addValueTag("is_parent_first", pfst);
                }
                if (cgst > -1) {
                    delta.addValueTag("cg_sort_type", cgst);
                }
            } else if (objectType == 12) {

                if (StringUtils.isNotEmpty(formId)) {
                    delta.addValueTag("sort_type", 2);
                    delta.addValueTag("form_id", formId);
                } else {
                    delta.addValueTag("sort_type", 3);
                }
            } else if (objectType == 4) {
                if (subTotalType != -1) {
                    delta.addValueTag("sort_type", 5);
                    delta.addValueTag("subtotal_type", subTotalType);
                } else {
                    delta.addValueTag("sort_type", 4);
                }
                delta.addChild("element_ids_collection");
                // Element ids are separated by ';', and '\\' escapes a separator inside an id.
                StringTokenizerWithEscape st = new StringTokenizerWithEscape(elementIds, ';', '\\');
                while (st.hasMoreTokens())
                    delta.addValueTag("element_id", st.nextToken());
                
                delta.closeElement();
                if (StringUtils.isNotEmpty(metricSortType)) {
                    delta.addValueTag("metric_sort_type", metricSortType);
                    // The metric sort type must parse as an integer. Only type 3 adds the break-by
                    // unit, whose id and type may be null when metricSortKey has fewer parts.
                    int msType = Integer.parseInt(metricSortType);
                    if(msType == 3){
                    	delta.addValueTag("break_by_unit_id", breakByUnitId);
                    	delta.addValueTag("break_by_unit_type", breakByUnitType);
                    }
                }
            } else if (objectType == 0 && id.equals("00000000000000000000000000000000")) {
                delta.addValueTag("sort_type", 1);
            } else {
                throw new WebObjectsException("Invalid unit type value");
            }
            this.endDelta(delta);
        } else { // EDIT mode sort
            // Edit-mode sorts pass the axis subtotal position along instead of reading
            // subTotalsPos from the sort object.
            customSortAddActionsHandler(delta, sort, factory, subtotalsPosition);
        }
    }

    /**
     * Adds a custom sort built from the "actions" list, using the first entry of "subTotalsPos" as subtotals position.
     * Each action: { e : elementId, flag : flag, usePreEleAsAnchor : true/false, preEle : elementId, expand : true/false
     * (used when usePreEleAsAnchor is not false), rele : elementId, before : true/false (used when usePreEleAsAnchor is false) }
     *
     * @param delta
     * @param jo
     * @param factory
     */
    public void customSortAddActionsHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) {
        // Throws if subTotalsPos is missing or empty, since its first entry is read before
        // anything is written.
        customSortAddActionsHandler(delta, jo, factory, jo.getAsJsonArray("subTotalsPos").get(0).getAsInt());
    }

    /**
     * unitType, unitId and axis come from the JSON. If any one is missing and key has at least six
     * '!' parts, all three are taken from the key instead. For example, "47!X!!!!1" gives type 47,
     * id X and axis 1, so consolidation_id X is written. Any other type, including an unresolved
     * -1, goes under attribute_id.
     */
    public void customSortAddActionsHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory, int subTotalsPosition) {

        this.startDelta(delta, 185);
        int objectType = this.getJSONOptInt(jo, PARAM_UNIT_TYPE, -1);
        String id = this.getJSONOptString(jo, PARAM_UNIT_ID);
        int axis = this.getJSONOptInt(jo, PARAM_AXIS, -1);
        String key = this.getJSONOptString(jo, "key");
        if ((objectType == -1 || StringUtils.isEmpty(id) || axis == -1) && StringUtils.isNotEmpty(key)) {
            String[] keys = key.split("!");
            if (keys.length >= 6) {
                objectType = Integer.parseInt(keys[0]);
                id = keys[1];
                axis = Integer.parseInt(keys[5]);
            }
        }
        boolean customSort = objectType == 47;
        delta.addValueTag(customSort ? "consolidation_id" : "attribute_id",
                id);
        delta.addValueTag("axis_name", axis);
        delta.addValueTag("subtotals_position", subTotalsPosition);

        delta.addChild("actions");
        JsonArray actions = jo.getAsJsonArray("actions");
        for (int kk = 0; kk < actions.size(); kk++) {
            JsonObject action = actions.get(kk).getAsJsonObject();
            delta.addChild("action");
            delta.addAttribute("fg", getJSONOptString(action, "flag"));
            delta.addValueTag("element_id", getJSONOptString(action, "e"));
            // Only the exact string "false" selects the relative-element form, where before true
            // writes post_element_id and false writes pre_element_id. Any other value writes the
            // pre element with an expand flag.
            if (getJSONOptString(action, "usePreEleAsAnchor").equals("false")) {
                delta.addValueTag(getJSONOptBoolean(action, "before") ? "post_element_id"
                        : "pre_element_id", getJSONOptString(action, "rele"));
            } else {
                delta.addValueTag("pre_element_id", getJSONOptString(action, "preEle"));
                delta.addValueTag("is_expand", getJSONOptBoolean(action, "expand"));
            }
            delta.closeElement();

        }
        delta.closeElement();
        this.endDelta(delta);
    }

    /**
     * Removes the sort at the given index on the given axis, using method 184.
     */
    public void removeSortByIndexHandler(RWDelta delta, JsonObject jo,
                                                      WebObjectsFactory factory) {

        this.startDelta(delta, 184);
        delta.addValueTag("axis_name", this.getJSONOptInt(jo, PARAM_AXIS));
        delta.addValueTag("index", this.getJSONOptInt(jo, PARAM_INDEX));
        this.endDelta(delta);
    }

    /**
     * Sentinel defaults tell whether a field was sent. order defaults to -1 and is clamped at -1,
     * so -5 is written as -1. subtotalIndex defaults to -2 and is written when it is -1 or more.
     * decomposed is written whenever it is not -2. tartemp is always 1.
     */
    void setEvalOrderHandler(RWDelta delta, JsonObject jo,
                                       WebObjectsFactory factory) throws Exception {
        String unitId = this.getJSONOptString(jo, "id");
        int unitType = this.getJSONOptInt(jo, "type");
        int order = this.getJSONOptInt(jo, "order", -1);

        String subtotalId = this.getJSONOptString(jo, "subtotalId");
        int subtotaltype = this.getJSONOptInt(jo, "subtotalIndex", -2);
        int decomposed = this.getJSONOptInt(jo, "decomposed", -2);

        this.startDelta(delta, 87);
        delta.addValueTag("unit_id", unitId);
        delta.addValueTag("unit_type", unitType);
        delta.addValueTag("tartemp", 1);
        delta.addValueTag("ev", Math.max(-1, order));

        if (StringUtils.isNotEmpty(subtotalId)) {
            delta.addValueTag("subtotal_id", subtotalId);
        }
        if (subtotaltype > -2) {
            delta.addValueTag("subtotal_index", subtotaltype);
        }
        if (decomposed != -2) {
            delta.addValueTag("decomposed", decomposed);
        }
        this.endDelta(delta);
    }

    private WebObjectInfo getWebObject(WebObjectsFactory factory, String id,
                                                 int type) throws WebObjectsException {

        return factory.getObjectSource().getObject(id, type, false);
    }

    /**
     * Opens its own report_manipulation with method 27 instead of calling startDelta. An axis of
     * -1 leaves out axis_name and clears without naming an axis.
     */
    private void clearSort(int axis, RWDelta delta) {
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 27);
        if (axis != -1) {
            delta.addValueTag("axis_name", axis);
        }
        delta.closeElements("report_manipulation", true);
    }

    private String opt(String[] values, int index) {
        // Returns null instead of throwing for a missing part; for example, a 3-part array asked
        // for index 4 gives null.
        return values.length > index ? values[index] : null;
    }

    /**
     * A nonempty sorts array runs the full sortHandler. Otherwise the given axis is cleared and
     * its subtotal position is re-applied from subTotalsPos[axis - 1], so axis must be 1 or more;
     * axis 2 reads entry 1.
     */
    public void moveSubTotalHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory) throws Exception {
        if (jo.getAsJsonArray("sorts").size() > 0) {
            sortHandler(delta, jo, factory);
        } else {
            int axis = this.getJSONOptInt(jo, "axis");
            JsonArray subTotalsPos = jo.getAsJsonArray("subTotalsPos");
            clearSort(axis, delta);
            sortSubtotalPosition(delta, axis, subTotalsPos.get(axis - 1).getAsInt());
        }
    }

    // These methods are just make code more clean.
    private void startDelta(RWDelta delta, int type) {
        // Leaves report_manipulation open; each call must be matched by endDelta, and any child
        // opened after it must be closed first, because endDelta closes only the innermost open
        // element.
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", type);
    }

    private void endDelta(RWDelta delta) {
        delta.closeElement();
    }

    /**
     * offTp is the threshold style. With both bounds, style 7 gives 17 and other styles give 3.
     * With only a floor, style 7 gives 10 and others use the exclude mapping; with only a ceiling,
     * style 7 gives 11 and others use the top mapping. With neither, the result is 10. For
     * example, style 1 with only a floor gives 5.
     */
    private static int getFunction(int offTp, String mrpfloor, String mrpceil) {
        int fopt = 10;
        if (StringUtils.isNotEmpty(mrpfloor) && StringUtils.isNotEmpty(mrpceil)) {
            fopt = offTp == 7 ? 17
                    : 3;
        } else if (StringUtils.isNotEmpty(mrpfloor)) {
            if (offTp == 7) {
                fopt = 10;
            } else {
                fopt = getMRPExcludeFunction(offTp);
            }
        } else if (StringUtils.isNotEmpty(mrpceil)) {
            if (offTp == 7) {
                fopt = 11;
            } else {
                fopt = getMRPTopFunction(offTp);
            }
        }
        return fopt;
    }

    private static int getMRPExcludeFunction(int offTp) {
        int fopt;
        // Styles 1 and 4 map to 5; every other style maps to 4.
        switch (offTp) {
            case 1:
            case 4:
                fopt = 5;
                break;
            case 2:
            case 5:
                fopt = 4;
                break;
            default:
                fopt = 4;
        }
        return fopt;
    }

    private static int getMRPTopFunction(int offTp) {
        int fopt;
        // Styles 1 and 4 map to 2; every other style maps to 1.
        switch (offTp) {
            case 1:
            case 4:
                fopt = 2;
                break;
            case 2:
            case 5:
                fopt = 1;
                break;
            default:
                fopt = 1;
        }
        return fopt;
    }

    /*
     * { did : unitId, objType : objType, basedOnId : metricId, thresholdType : type,
     *   thresholds : [ { flr : flr, ceil : ceil, fmt : fmt, dmy : {did: did, t: tp}}, ... ] }
     */
    public void thresholdHandler(RWDelta delta, JsonObject jo, WebObjectsFactory dt) throws Exception {
        // Each threshold entry becomes its own method-58 manipulation for the same unit, and its
        // array position becomes the index passed to addThresholdDelta. objType defaults to 4. A
        // nonempty basedOnId is looked up once as a type-4 object and shared by every threshold;
        // otherwise null is passed.
        JsonArray thresholds = jo.getAsJsonArray("thresholds");
        String did = this.getJSONOptString(jo, "did");
        int objType = this.getJSONOptInt(jo, "objType", 4);
        String basedOnId = this.getJSONOptString(jo, "basedOnId");
        WebObjectSource objectSource = dt.getObjectSource();
        int thresholdType = this.getJSONOptInt(jo, "thresholdType");
        WebObjectInfo objInfo = null;
        if (!basedOnId.isEmpty()) {
            objInfo = objectSource.getObject(basedOnId, 4, false);
        }
        for (int ii = 0; ii < thresholds.size(); ii++) {
            this.startDelta(delta, 58);
            delta.addValueTag("unit_id", did);
            delta.addValueTag("unit_type", objType);

            addThresholdDelta(delta, thresholds.get(ii).getAsJsonObject(), thresholdType, ii, objInfo, dt);
            this.endDelta(delta);
        }
    }

    void advancedPropertiesHandler(RWDelta delta, JsonObject jo, WebObjectsFactory factory)
            throws Exception {
        // Writes the properties in props under method 38 through addPropertiesTag.
        JsonObject properties = this.getJSONOptObject(jo, "props");

        this.startDelta(delta, 38);
        addPropertiesTag(delta, properties);
        this.endDelta(delta);

    }

    private static void createConstantNode(WebExpression expr, WebNode parent, int type, String constant) {
        // Type 30 removes one pair of surrounding '#' characters before building a big-decimal
        // node, so "#12.5#" becomes "12.5"; a lone "#" passes both checks and makes substring
        // throw. Types 14 to 16 become trimmed time nodes with that data type set. The listed
        // types are trimmed, and all others are used as given. In this file callers always pass 5.
        switch (type) {
            case 30:
                if (constant.startsWith("#") && constant.endsWith("#")) {
                    constant = constant.substring(1, constant.length() - 1);
                }
                expr.createBigDecimalNode(constant, parent);
                break;
            case 14:
            case 15:
            case 16:
                expr.createTimeNode(constant.trim(), parent).setDataType(type);
                break;
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 22:
                expr.createConstantNode(constant.trim(), type, parent);
                break;
            default:
                expr.createConstantNode(constant, type, parent);

        }
    }

    private static WebOperatorNode createMetricSubexpressionOpAndScNode(
            WebExpression expr, int type, WebObjectInfo info, int function,
            int style, boolean includeMaxOrMin) {
        WebOperatorNode operatorNode;
        // Style 2 builds a rank operator and style 3 a percent operator, each taking the bound
        // function and the inclusive flag. Any other style builds a plain operator with a single
        // shortcut child for the metric.
        if (style == 2) { // rank
            operatorNode = expr.createMetricRankOperatorNode(info, function,
                    includeMaxOrMin);
            operatorNode.setExpressionType(type);
        } else if (style == 3) { // percent
            operatorNode = expr.createMetricPercentOperatorNode(info, function,
                    includeMaxOrMin);
            operatorNode.setExpressionType(type);
        } else { // plain operator with one shortcut node
            operatorNode = expr.createOperatorNode(type, function);
            expr.createShortcutNode(info, operatorNode);
        }

        if (operatorNode != null && operatorNode.getChildCount() > 0) {
            WebShortcutNode rmc;
            switch(operatorNode.getFirstChild().getNodeType()) {
                case 4:
                    rmc = (WebShortcutNode) operatorNode.getFirstChild().getFirstChild();
                    break;
                case 5:
                    rmc = (WebShortcutNode) operatorNode.getFirstChild();
                    break;
                default:
                    break;
            }
        }
        return operatorNode;
    }

    private static WebFormat newFormat(WebObjectsFactory dt, String key) {
        // This host supplies the factory but writes nothing from generateFormatDelta; callers
        // write the format into the delta themselves with generateDeltaBody.
        WebFormatHost host = new WebFormatHost() {
            @Override
            public WebObjectsFactory getFactory() {
                return dt;
            }
            @Override
            public void generateFormatDelta(WebFormat webFormat, WebPropertyObj webPropertyObj) {
            }
        };
        return WebFormatFactory.createFormat(dt.getIServerSession(), key, host);
    }

    private static void addDimtyBreakByObject(WebNode parent, JsonObject jo, WebObjectSource source) throws Exception {
        // Sets dimensionality type 5 on the node and adds the object given by did and t as its
        // only unit here, with filtering 0, no grouping, relative position 0, and continuation and
        // filter-rest turned off.
        String did = getJSONOptString(jo, "did");
        int t = getJSONOptInt(jo, "t");
        parent.setDimensionalityType(5);
        WebDimty dmty = parent.getDimensionality();
        dmty.setCanContinue(false);
        dmty.setFilterRest(false);
        WebDimtyUnit unit = dmty.add(source.getObject(did, t));
        unit.setFiltering(0);
        unit.setGroupBy(false);
        unit.setRelativePosition(0);
    }

    public static void addThresholdDelta(RWDelta delta, JsonObject jo, int style, int index, WebObjectInfo obj, WebObjectsFactory dt)
            throws Exception {

        WebObjectSource source = dt.getObjectSource();
        WebExpression expr = source.newExpression();

        String mrpfloor = getJSONOptString(jo, "flr");
        String mrpceil = getJSONOptString(jo, "ceil");
        JsonObject dmty = getJSONOptObject(jo, "dmy");
        // The function is chosen from the raw bounds before the style switch below appends '%' to
        // them.
        int function = getFunction(style, mrpfloor, mrpceil);
        int operatorType = 1;
        boolean includeMaxOrMin = true;
        String name = getJSONOptString(jo, "n");
        int nIncludeScope = getJSONOptInt(jo, "scope");
        String nReplaceTextItemSemantics = getJSONOptString(jo, "rtp");
        String nReplaceText = getJSONOptString(jo, "rtxt");
        JsonObject format = getJSONOptObject(jo, "fmt");
        // Default names are zero-based, so the first threshold is called "threshold 0" even though
        // its ix attribute is 1.
        if (name.isEmpty()) {
            name = "threshold " + index;
        }
        // The fall-through is deliberate. Style 2 clears the inclusive flag and then takes style
        // 1's path: operator type 3 with '%' appended to each nonempty bound, so "10" becomes
        // "10%". Style 5 likewise falls into style 4 and gets operator type 2 with no '%'. Other
        // styles keep operator type 1 and the inclusive flag.
        switch (style) {
            case 2:
                includeMaxOrMin = false;
            case 1:
                operatorType = 3;
                if (StringUtils.isNotEmpty(mrpfloor)) {
                    mrpfloor += '%';
                }
                if (StringUtils.isNotEmpty(mrpceil)) {
                    mrpceil += '%';
                }
                break;
            case 5:
                includeMaxOrMin = false;
            case 4:
                operatorType = 2;
                break;
            default:
                break;
        }
        String xml;
        // Style -1 skips the operator tree: the expr text is parsed in simplified form into a new
        // filter object, and the filter's XML becomes the condition.
        if(style == -1)
        {
            WebFilter filter = (WebFilter) source.getNewObject(1, 256);
            WebExpressionParser parser = new WebExpressionParser(dt, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, getJSONOptString(jo, "expr").toString(), filter);
            parser.parse();
            xml = filter.getXML();
        } else {
            // The floor constant is added before the ceiling, so it becomes the first constant
            // child when both are present. Both are created as type 5.
            WebOperatorNode operator = createMetricSubexpressionOpAndScNode(expr, 10, obj, function,
                    operatorType, includeMaxOrMin);
    
            if (StringUtils.isNotEmpty(mrpfloor)) {
                createConstantNode(expr, operator, 5, mrpfloor);
            }
    
            if (StringUtils.isNotEmpty(mrpceil)) {
                createConstantNode(expr, operator, 5, mrpceil);
            }
            // The dmy break-by object is attached to the operator's first child, and only when an
            // operator was built.
            if (dmty != null && operator != null) {
                addDimtyBreakByObject(operator.getFirstChild(), dmty, source);
            }
            xml = expr.getXML(true);
        }

        // ix is the one-based position. The properties always carry the name, carry scope only
        // when nonzero, and carry the text semantics and replacement text only when nonempty.
        delta.addChild("threshold");
        delta.addAttribute("ix", (index + 1));
        delta.addAttribute("enabled", 1);

        delta.addChild("threshold_properties");

        delta.addValueTag("name", name);
        if (nIncludeScope != 0) {
            delta.addValueTag("scope", nIncludeScope);
        }
        if (!nReplaceTextItemSemantics.isEmpty()) {
            delta.addValueTag("text_semantics", nReplaceTextItemSemantics);

        }

        if (!nReplaceText.isEmpty()) {
            delta.addValueTag("replace_text", nReplaceText);
        }
        delta.closeElements("threshold_properties", true);

        // The grid_format body is written even when fmt is absent, and the condition XML is
        // appended raw after it, still inside the threshold element.
        WebFormat webFormat = newFormat(dt, "grid_format");
        if (format != null) {
            addFormatProperties(format, webFormat);
        }
        webFormat.generateDeltaBody(delta, false);

        delta.addRawXML(xml);
        delta.closeElements("threshold", true);
    }
    
}
