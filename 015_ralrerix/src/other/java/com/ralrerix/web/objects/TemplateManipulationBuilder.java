/*
 * Translates a JSON list of template and grid edits into report_manipulation elements written into
 * an RWDelta. handleActions opens one outer delta, then for each action uses reflection to call
 * the declared method named after its act with "Handler" appended, passing the same RWDelta and
 * that action's object. Most handlers write through the private startDelta/endDelta pair, which
 * opens and closes one report_manipulation element carrying a method code. Each handler must
 * therefore close whatever it opens, or the shared delta is nested wrongly. Sort keys, subtotal
 * lists and ordinal lists are decoded from packed strings or arrays. Threshold handling builds
 * expression XML through the factory's object source and appends a grid format made by newFormat.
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
 * Handlers are found by name through reflection in handleActions. Any method here whose name ends
 * in Handler and takes (RWDelta, JsonObject, WebObjectsFactory) can be reached from a request.
 * Renaming one or changing its parameter list makes requests using that act fail with
 * NoSuchMethodException.
 */
class TemplateManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLReportManipulationMethod {

	/**
	 * Request keys shared by the unit, form, depth and disable-only handlers below; changing a
	 * value changes which JSON key every one of those handlers reads.
	 */
	private static String PARAM_UNIT_ID = "unitId";
	private static String PARAM_UNIT_TYPE = "unitType";
	private static String PARAM_UNIT_POS = "unitPos";
	private static String PARAM_UNIT_DISABLEONLY = "is_disableonly";
	private static String PARAM_DEPTH = "depth";
	private static String PARAM_ATT_FORMID = "attFormId";
	
	void handleActions(RWDelta rl, JsonObject manipParam, WebObjectsFactory factory) throws Exception {
        // Opens the outer delta (code 19) that every action's output is nested in. rl.endDelta
        // closes it only after the whole loop, so each handler must leave the element depth as it
        // found it.
        rl.startDelta(19);
        rl.addValueTag("rw_node_key", getJSONOptString(manipParam,"keyContext"));

		// getAsJsonArray yields null when the key is absent, so a request without actions fails at
		// size() before any handler runs.
		JsonArray actions = manipParam.getAsJsonArray("actions");
		int len = actions.size();
		JsonObject action = null;
		String act;
		// each action is dispatched to the method named "<act>Handler"
		for (int i = 0; i < len; i++) {
			action = actions.get(i).getAsJsonObject();
			act = getJSONOptString(action,"act");
			// getDeclaredMethod sees only methods declared in this class, including
			// package-private ones, and needs the exact three parameter types; for example act
			// "pivot" resolves to pivotHandler. An unknown act throws here. An exception inside a
			// handler reaches the caller wrapped in InvocationTargetException. In both cases this
			// happens before endDelta.
			Method m = TemplateManipulationBuilder.class.getDeclaredMethod(act+"Handler", new Class[]{RWDelta.class, JsonObject.class, WebObjectsFactory.class});
			m.invoke(this, new Object[]{rl, action, factory});
		}
		rl.endDelta();
	}

	/**
	 * Writes the tree type and node key at the current level, outside the manipulation element. It
	 * then opens a method-137 report_manipulation by hand rather than through startDelta and
	 * closes it with closeElement. The dataset id and the fixed dataset type 3 are written only
	 * together, when datasetId is non-empty.
	 */
	public void createDefaultDropZonesHandler(RWDelta rl, JsonObject param, WebObjectsFactory factory)
			throws Exception {

		rl.addValueTag("rw_tree_type", getJSONOptInt(param, "treeType"));
		rl.addValueTag("rw_node_key", getJSONOptString(param, "nodeKey"));

		rl.addChild("report_manipulation");
		rl.addValueTag("report_manipulation_method", 137);
		String inDatasetId = getJSONOptString(param, "datasetId");
		if (StringUtils.isNotEmpty(inDatasetId)) {
			rl.addValueTag("rw_data_set_id", inDatasetId);
			rl.addValueTag("rw_data_set_type", 3);			
		}
		rl.addValueTag("wtp", getJSONOptInt(param, "widgetType"));
		rl.closeElement();
	}

	/**
	 * Same layout as createDefaultDropZonesHandler but with method 134; the zone settings are
	 * copied straight from the request with no checks on their values.
	 */
	void createDefaultDropZoneHandler(RWDelta rl, JsonObject param, WebObjectsFactory factory) throws Exception {
		rl.addValueTag("rw_tree_type", getJSONOptInt(param, "treeType"));
		rl.addValueTag("rw_node_key", getJSONOptString(param, "nodeKey"));

		rl.addChild("report_manipulation");
		rl.addValueTag("report_manipulation_method", 134);
		rl.addValueTag("dropzone", getJSONOptInt(param, "zoneId"));
		rl.addValueTag("dropzone_index", getJSONOptInt(param, "dropzone_index"));
		rl.addValueTag("dropzone_types", getJSONOptInt(param, "dropzone_types"));
		rl.addValueTag("dropzone_sizelimit", getJSONOptInt(param, "dropzone_sizelimit"));

		rl.closeElement();
	}

	/**
	 * Sends method 155 for one element of a consolidation; splice and expand are passed on as the
	 * integers read, with no range check.
	 */
	void setDEHierarchyOptionsHandler(RWDelta rl, JsonObject params, WebObjectsFactory factory) throws Exception {
		String deId = getJSONOptString(params, "oId");
		String eId = getJSONOptString(params, "eId");

		int splice = getJSONOptInt(params, "splice");
		int expand = getJSONOptInt(params, "expand");

		startDelta(rl, 155);
		rl.addValueTag("consolidation_id", deId);
		rl.addValueTag("consolidation_element_id", eId);
		rl.addValueTag("is_spliced", splice);
		rl.addValueTag("can_expand", expand);
		endDelta(rl);
	}

	/**
	 * Builds method 161 or 162 for a new element. The element id is always a fresh GUID, and an
	 * oTp of 12 marks a quick attribute element that also gets a fresh attribute id. Example: oTp
	 * 12 with funcVal -1 gives new_object_ids, then method 161 with attribute_id and add_allothers
	 * 1 but no function_type.
	 */
	void addQuickDEHandler(RWDelta rl, JsonObject params, WebObjectsFactory factory) throws Exception {
		String deName = getJSONOptString(params, "deName");
		String oId = getJSONOptString(params, "oId");
		int oType = getJSONOptInt(params, "oTp");
		int depth = getJSONOptInt(params, "depth");
		int[] ordinals = getOrdinals(getJSONOptString(params, "ordinals")); // multiple ordinals are possible
		String peId = getJSONOptString(params, "peId");
		int funcVal = getJSONOptInt(params, "funcVal");

		boolean is_isq = oType == 12;

		String elId = GUID_Generator.getGUID();
		// If quick attribute element
		if (is_isq) {
			// If new Dimension quick attribute element (AddOnTheFly) then create new attribute id
			String newAttId = GUID_Generator.getGUID();
			// new_object_ids is written as a sibling before the manipulation element, and the id
			// it carries is not repeated inside the manipulation.
			rl.addChild("new_object_ids");
			rl.addValueTag("new_object_id", newAttId);
			rl.closeElement();
		}

		// make delta only after possible "new_object_ids" has been added
		startDelta(rl, funcVal >= 0 ? 162 : 161);

		rl.addValueTag("position", -1); // defaulted to -1

		// A quick attribute element names its object as attribute_id; every other case names it as
		// consolidation_id.
		rl.addValueTag(is_isq ? "attribute_id" : "consolidation_id", oId);
		rl.addValueTag("consolidation_element_id", elId);
		rl.addValueTag("name", deName);
		// if there is DE slice definition
		int sliceId = getJSONOptInt(params, "sliceId");
		// Only a positive slice id is sent; 0 or a negative value leaves slice_id out.
		if (sliceId > 0) {
			rl.addValueTag("slice_id", sliceId);
		}
		rl.addValueTag("depth", depth);

		// The collection wrapper is raw text around ordinary value tags, one per ordinal. Ordinals
		// "3,5" give ordinal 3 then ordinal 5, and an empty string gives an empty collection.
		rl.addRawXML("<element_ordinals_collection>");
		for (int l_i = 0; l_i < ordinals.length; l_i++) {
			rl.addValueTag("ordinal", ordinals[l_i]);
		}
		rl.addRawXML("</element_ordinals_collection>");

		// The parent element block is added only when peId is non-empty. Its e element carries
		// art, display name, id and level from the request plus a fixed emt of 1.
		if (StringUtils.isNotEmpty(peId)) {
			String peName = getJSONOptString(params, "peName");
			int art = getJSONOptInt(params, "art");
			int peLevel = getJSONOptInt(params, "peLevel");
			rl.addRawXML("<parent_element>");
			rl.addChild("e");
			rl.addAttribute("art", art);
			rl.addAttribute("disp_n", peName);
			rl.addAttribute("ei", peId);
			rl.addAttribute("emt", 1);
			rl.addAttribute("ra_level", peLevel);
			rl.closeElement();
			rl.addRawXML("</parent_element>");
		}

		// add function type. If the type is not available (e.g. quick attribute element) do
		// not use it
		if (funcVal >= 0) {
			rl.addValueTag("function_type", funcVal);
		}

		// if Quick attribute - set "Add All Others" flag
		if (is_isq) {
			rl.addValueTag("add_allothers", 1);
		}

		endDelta(rl);
	}

	/**
	 * Method 164 takes a single ordinal, so only the first of a comma list is used. An empty
	 * ordinals string gives a zero-length array, and ordinals[0] then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	void removeQuickDEHandler(RWDelta rl, JsonObject params, WebObjectsFactory factory) throws Exception {
		String oId = getJSONOptString(params, "oId");
		int depth = getJSONOptInt(params, "depth");
		int[] ordinals = getOrdinals(getJSONOptString(params, "ordinals")); // multiple ordinals are possible
		startDelta(rl, 164);
		rl.addValueTag("consolidation_id", oId);
		rl.addValueTag("depth", depth);
		rl.addValueTag("ordinal", ordinals[0]);
		endDelta(rl);
	}

	/**
	 * Method 152 for an existing consolidation element; here the element id comes from deId, not
	 * from a generated GUID as when the element is added.
	 */
	void editQuickDECalculationNumberFormatHandler(RWDelta rl, JsonObject params, WebObjectsFactory factory)
			throws Exception {
		String consadationId = getJSONOptString(params, "oId");
		String consolidationElementId = getJSONOptString(params, "deId");

		startDelta(rl, 152);
		rl.addValueTag("consolidation_id", consadationId);
		rl.addValueTag("consolidation_element_id", consolidationElementId);
		rl.addChild("format_xml");
		// only a new number format for grid is supported
		RWManipulationBuilder.addNumberFormaterToDelta(rl, params, "grid_format");
		endDelta(rl);
	}

	/**
	 * Method 168 renames a consolidation element located by depth and first ordinal; an empty
	 * ordinals string fails in the same way as in removeQuickDEHandler.
	 */
	void editQuickDEListHandler(RWDelta rl, JsonObject params, WebObjectsFactory factory) throws Exception {
		String deName = getJSONOptString(params, "deName");
		String consolidationId = getJSONOptString(params, "oId");
		int depth = getJSONOptInt(params, "depth");
		int[] ordinals = getOrdinals(getJSONOptString(params, "ordinals"));

		startDelta(rl, 168);
		rl.addValueTag("consolidation_id", consolidationId);
		rl.addValueTag("depth", depth);
		rl.addValueTag("ordinal", ordinals[0]); // works for only one ordinal at the time
		rl.addValueTag("name", deName);
		endDelta(rl);
	}

	/**
	 * Method 169. name, funcVal and switchOrder are read only when their keys are present, and the
	 * null or -1 placeholders keep them out of the delta. Example: switchOrder 0 with no funcVal
	 * and no deName writes switch_order 0 and nothing for function_type or name.
	 */
	void editQuickDECalculationHandler(RWDelta rl, JsonObject params, WebObjectsFactory factory) throws Exception {
		String name = params.has("deName") ? getJSONOptString(params, "deName") : null;
		String consolidationId = getJSONOptString(params, "oId");
		int depth = getJSONOptInt(params, "depth");
		int[] ordinals = getOrdinals(getJSONOptString(params, "ordinals"));
		int funcVal = params.has("funcVal") ? getJSONOptInt(params, "funcVal") : -1;
		int switchOrder = params.has("switchOrder") ? getJSONOptInt(params, "switchOrder") : -1; 

		startDelta(rl, 169);
		rl.addValueTag("consolidation_id", consolidationId);
		rl.addValueTag("depth", depth);
		rl.addValueTag("ordinal", ordinals[0]); // works for only one ordinal at the time
		if (funcVal >= 0) {
			rl.addValueTag("function_type", funcVal);
		}
		if (switchOrder >= 0) {
			rl.addValueTag("switch_order", switchOrder);
		}
		if (name != null) {
			rl.addValueTag("name", name);
		}

		// if there is DE slice definition
		int sliceId = getJSONOptInt(params, "sliceId");
		if (sliceId > 0) {
			rl.addValueTag("slice_id", sliceId);
		}
		endDelta(rl);
	}

	/**
	 * Splits a comma list into ints. StringTokenizer drops empty tokens, so "1,,2" gives [1, 2]. A
	 * padded token such as " 2" from "1, 2" makes Integer.parseInt throw NumberFormatException.
	 */
	private int[] getOrdinals(String ordinals) {
		StringTokenizer st = new StringTokenizer(ordinals, ",");
		int[] ordArray = new int[st.countTokens()];
		int l_i = 0;
		while (st.hasMoreTokens()) {
			ordArray[l_i] = Integer.parseInt(st.nextToken());
			l_i++;
		}
		return ordArray;
	}

	/**
	 * Method 46 inserts an attribute form at the index given by unitPos; pivotHandler emits the
	 * same delta when a form id is present.
	 */
	void addFormHandler(RWDelta rl, JsonObject params, WebObjectsFactory factory) throws Exception {
		// add form
		startDelta(rl, 46);
		rl.addValueTag("attribute_id", getJSONOptString(params, PARAM_UNIT_ID));
		rl.addValueTag("form_id", getJSONOptString(params, PARAM_ATT_FORMID));
		rl.addValueTag("index", getJSONOptInt(params, PARAM_UNIT_POS));
		endDelta(rl);
	}

	/**
	 * Method 48 removes one form of an attribute; no index is sent.
	 */
	void removeFormHandler(RWDelta rl, JsonObject params, WebObjectsFactory factory) throws Exception {

		startDelta(rl, 48);
		rl.addValueTag("attribute_id", getJSONOptString(params, PARAM_UNIT_ID));
		rl.addValueTag("form_id", getJSONOptString(params, PARAM_ATT_FORMID));
		endDelta(rl);
	}

	/**
	 * Chooses one of three deltas. A non-empty form id wins and gives method 46, as in
	 * addFormHandler. Otherwise unit types 4 and 7 give method 2 with only a position, and any
	 * other type gives method 7 with an axis. Example: unitType 12, no form id, axis 2, unitPos 0
	 * gives method 7 with unit_id, unit_type 12, axis_name 2 and unit_position 0.
	 */
	void pivotHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		String formId = getJSONOptString(paramMap, PARAM_ATT_FORMID);
		String unitId = getJSONOptString(paramMap, PARAM_UNIT_ID);
		int unitType = getJSONOptInt(paramMap, PARAM_UNIT_TYPE);
		if (StringUtils.isNotEmpty(formId)) {
			startDelta(rl, 46);
			rl.addValueTag("attribute_id", unitId);
			rl.addValueTag("form_id", formId);
			rl.addValueTag("index", getJSONOptInt(paramMap, PARAM_UNIT_POS));
		} else if (unitType == 4 || unitType == 7) {
			startDelta(rl, 2);
			rl.addValueTag("unit_id", unitId);
			rl.addValueTag("unit_type", unitType);
			rl.addValueTag("unit_position", getJSONOptInt(paramMap, PARAM_UNIT_POS));
		} else {
			startDelta(rl, 7);
			// Without a unit id the method-7 delta carries only axis and position.
			if (StringUtils.isNotEmpty(unitId)) {
				rl.addValueTag("unit_id", unitId);
				rl.addValueTag("unit_type", unitType);
			}
			rl.addValueTag("axis_name", getJSONOptInt(paramMap, "axis"));
			rl.addValueTag("unit_position", getJSONOptInt(paramMap, PARAM_UNIT_POS));
		}

		endDelta(rl);
	}

	/**
	 * Methods 30, 31 and 16, here and in the next two handlers, take no parameters; the request
	 * object is not read.
	 */
	public void showDefinedSubtotalsHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory)
			throws Exception {
		startDelta(rl, 30);
		endDelta(rl);
	}

	public void hideDefinedSubtotalsHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory)
			throws Exception {
		startDelta(rl, 31);
		endDelta(rl);
	}

	public void clearAllSubtotalsHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		startDelta(rl, 16);
		endDelta(rl);
	}

	/**
	 * Maps the region codes sent by the client to format names. A code not in the map yields null,
	 * which is passed on to newFormat as the format name.
	 */
	final private static Map<String, String> zoneRegionMap = new HashMap<String, String>();
	static {
		zoneRegionMap.put("h", "header_format");
		zoneRegionMap.put("g", "grid_format");
		zoneRegionMap.put("sh", "subtotal_header_format");
		zoneRegionMap.put("sg", "subtotal_grid_format");
	}

	/**
	 * Emits one method-10 delta per (axis, region) pair, then one method-11 delta per (unit,
	 * region) pair, each with its own new format built from the same props. Example: axis
	 * [{axis:1, regions:["h","g"]}] and an empty units array give two method-10 deltas for axis 1,
	 * one header_format and one grid_format. props, units and axis must all be present, since a
	 * missing key yields null and fails on first use.
	 */
	@SuppressWarnings("resource")
	void formatGridZoneHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {

		JsonObject props = paramMap.get("props").getAsJsonObject();
		JsonArray units = paramMap.getAsJsonArray("units");
		JsonArray axis = paramMap.getAsJsonArray("axis");

		WebFormat f = null;

		for (int l_i = 0; l_i < axis.size(); l_i++) {
			JsonObject ax = axis.get(l_i).getAsJsonObject();
			JsonArray regions = ax.getAsJsonArray("regions");
			for (int k_i = 0; k_i < regions.size(); k_i++) {
				startDelta(rl, 10);
				rl.addValueTag("axis_name", getJSONOptInt(ax, "axis"));
				rl.addChild("format_xml");
				// A fresh format per region keeps properties set for one region out of the next.
				f = newFormat(factory, zoneRegionMap.get(regions.get(k_i).getAsString()));
				addFormatProperties(props, f);
				f.generateDeltaBody(rl, false);
				rl.closeElements("format_xml", true);
				endDelta(rl);
			}
		}

		for (int l_i = 0; l_i < units.size(); l_i++) {
			JsonObject unit = units.get(l_i).getAsJsonObject();
			JsonArray regions = unit.getAsJsonArray("regions");
			for (int k_i = 0; k_i < regions.size(); k_i++) {
				startDelta(rl, 11);
				rl.addValueTag("unit_id", getJSONOptString(unit, PARAM_UNIT_ID));
				rl.addValueTag("unit_type", getJSONOptInt(unit, PARAM_UNIT_TYPE));
				rl.addChild("format_xml");
				f = newFormat(factory, zoneRegionMap.get(regions.get(k_i).getAsString()));
				addFormatProperties(props, f);
				f.generateDeltaBody(rl, false);
				rl.closeElements("format_xml", true);
				endDelta(rl);
			}
		}
	}

	/**
	 * Method 11 again, but its number format is built from the request by RWManipulationBuilder
	 * instead of from a props object, and only for grid_format.
	 */
	void numberFormatHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		String unitId = getJSONOptString(paramMap, PARAM_UNIT_ID);
		int unitType = getJSONOptInt(paramMap, PARAM_UNIT_TYPE);
		startDelta(rl, 11);
		rl.addValueTag("unit_id", unitId);
		rl.addValueTag("unit_type", unitType);
		rl.addChild("format_xml");
		// only a new number format for grid is supported
		RWManipulationBuilder.addNumberFormaterToDelta(rl, paramMap, "grid_format");
		endDelta(rl);
	}

	/**
	 * Method 38 with a single property nested as properties_xml > prs(n) > pr(n, v).
	 */
	void putPropertiesHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		startDelta(rl, 38);
		rl.addChild("properties_xml");
		rl.addChild("prs");
		rl.addAttribute("n", getJSONOptString(paramMap, "prs"));
		rl.addChild("pr");
		rl.addAttribute("n", getJSONOptString(paramMap, "pr"));
		rl.addAttribute("v", getJSONOptString(paramMap, "v"));
		// The three closeElement calls close pr, prs and properties_xml in that order, so endDelta
		// then closes the manipulation itself.
		rl.closeElement();
		rl.closeElement();
		rl.closeElement();
		endDelta(rl);
	}

	/**
	 * Method 60 clears one threshold by its ix. addThresholdDelta writes ix as the 0-based list
	 * index plus 1, so the first threshold sent by thresholdHandler has ix 1.
	 */
	void clearThresholdHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		String unitId = getJSONOptString(paramMap, PARAM_UNIT_ID);// in fact it should be threshold id (did)
		int unitType = getJSONOptInt(paramMap, PARAM_UNIT_TYPE);
		// used to clear threshold
		startDelta(rl, 60);
		rl.addValueTag("unit_id", unitId);
		rl.addValueTag("unit_type", unitType);
		rl.addChild("threshold");
		rl.addAttribute("ix", getJSONOptInt(paramMap, "tid"));
		rl.closeElement();
		endDelta(rl);
	}

	/**
	 * Shared body of the add and remove drop-zone unit handlers. Its name lacks the Handler suffix
	 * and it takes an extra method code, so handleActions never calls it directly. unit_id is
	 * written only when non-empty, unit_type and unit_position only when above 0, so a type or
	 * position of 0 is never sent.
	 */
	void editDropZone(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory, int methodName) throws Exception {

		// tree type (template unit tree is always used)
		rl.addValueTag("rw_tree_type", 1);
		// rw_tree_type was written before the manipulation element opened, so it sits at the
		// enclosing level, as in the drop-zone creation handlers.
		startDelta(rl, methodName);
		String inDatasetId = getJSONOptString(paramMap, "datasetId");
		if (StringUtils.isNotEmpty(inDatasetId)) {
			rl.addValueTag("rw_data_set_id", inDatasetId);
			rl.addValueTag("rw_data_set_type", 3);	
		}

		// 0–based Zone Id
		rl.addValueTag("dropzone", getJSONOptInt(paramMap, "zoneId"));
		// zone unit id/type
		String unitId = getJSONOptString(paramMap, "unitId");
		int unitType = getJSONOptInt(paramMap, "unitType"); // unit (in case of metrics-only
		// template) uses 0
		if (StringUtils.isNotEmpty(unitId)) {
			rl.addValueTag("unit_id", getJSONOptString(paramMap, "unitId"));
		}
		if (unitType > 0) {
			rl.addValueTag("unit_type", unitType);
		}
		// index at which the unit is added to zone
		int index = getJSONOptInt(paramMap, "unitPos");
		if (index > 0) {
			rl.addValueTag("unit_position", getJSONOptInt(paramMap, "unitPos"));
		}
		// The method code picks the extra field: 135 (add) sends ax, 136 (remove) sends
		// is_disableonly.
		if (methodName == 135) {
			rl.addValueTag("ax", getJSONOptInt(paramMap, "ax"));
		} else if (methodName == 136) {
			rl.addValueTag("is_disableonly", getJSONOptInt(paramMap, "is_disableonly"));
		}
		// condense is sent as a string, and only when it is non-null and non-empty.
		String condense = getJSONOptString(paramMap, "condense");
		if(!(condense == null || condense.isEmpty())){
			rl.addValueTag("condense", condense);
		}
		endDelta(rl);
	}

	void addDropZoneUnitHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		editDropZone(rl, paramMap, factory, 135);
	}

	void removeDropZoneUnitHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		editDropZone(rl, paramMap, factory, 136);
	}

	/**
	 * Always emits method 41, forcing width scenario 3 with 100/100 widths. It then sends either a
	 * normal width delta (44 via metric_id for unit type 4, otherwise 43 with header depth) or,
	 * when ec is true, an ExtraWidth property. Depth is raised to at least 1, so 0 becomes 1.
	 * Example: unitType 4, width 120, ec false gives 41, then 44 with metric_id and width 120,
	 * then an empty 38.
	 */
	void resizeXtabColumnHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		String unitId = getJSONOptString(paramMap, PARAM_UNIT_ID);
		int unitType = getJSONOptInt(paramMap, PARAM_UNIT_TYPE);
		int width = getJSONOptInt(paramMap, "width");
		// we have to set at least one level
		int depth = Math.max(getJSONOptInt(paramMap, PARAM_DEPTH), 1);
		boolean isExtraWidth = getJSONOptBoolean(paramMap, "ec");
		// need to set rw_tree_type for template units
		// always template tree
		rl.addValueTag("rw_tree_type", 1);

		startDelta(rl, 41);
		rl.addValueTag("width_scenario", 3);
		rl.addValueTag("header_width", 100);
		rl.addValueTag("grid_width", 100);
		endDelta(rl);

		// send normal width if needed
		if (!isExtraWidth) {
			// metric column
			if (unitType == 4) {
				startDelta(rl, 44);
				rl.addValueTag("metric_id", unitId);
			} else {
				// others, what unit do we have ?
				startDelta(rl, 43);
				// For non-metric columns the unit is identified only when unitId is non-empty;
				// header_depth is sent either way.
				if (StringUtils.isNotEmpty(unitId)) {
					rl.addValueTag("unit_id", unitId);
					rl.addValueTag("unit_type", unitType);
				}
				rl.addValueTag("header_depth", depth);
			}
			rl.addValueTag("width", width);
			endDelta(rl);
		}

		// send extra width if needed
		startDelta(rl, 38);
		// The method-38 delta is written on both paths; it has a body only for extra width.
		if (isExtraWidth) {
			rl.addChild("properties_xml");
			rl.addChild("prs");
			rl.addAttribute("n", "ColumnWidthProperties");
			rl.addChild("pr");
			rl.addAttribute("n", "ExtraWidth");
			rl.addAttribute("v", width);
			rl.closeElement();
			rl.closeElement();
			rl.closeElement();
		}
		endDelta(rl);
	}

	/**
	 * Same width logic as resizeXtabColumnHandler, but it sends no tree type and no method-41
	 * width scenario delta before the width deltas.
	 */
	void changeXtabColumnWidthHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		String unitId = getJSONOptString(paramMap, PARAM_UNIT_ID);
		int unitType = getJSONOptInt(paramMap, PARAM_UNIT_TYPE);
		int width = getJSONOptInt(paramMap, "width");
		// we have to set at least one level
		int depth = Math.max(getJSONOptInt(paramMap, PARAM_DEPTH), 1);
		boolean isExtraWidth = getJSONOptBoolean(paramMap, "ec");

		// send normal width if needed
		if (!isExtraWidth) {
			// metric column
			if (unitType == 4) {
				startDelta(rl, 44);
				rl.addValueTag("metric_id", unitId);
			} else {
				// others, what unit do we have ?
				startDelta(rl, 43);
				if (StringUtils.isNotEmpty(unitId)) {
					rl.addValueTag("unit_id", unitId);
					rl.addValueTag("unit_type", unitType);
				}
				rl.addValueTag("header_depth", depth);
			}
			rl.addValueTag("width", width);
			endDelta(rl);
		}

		// send extra width if needed
		startDelta(rl, 38);
		if (isExtraWidth) {
			rl.addChild("properties_xml");
			rl.addChild("prs");
			rl.addAttribute("n", "ColumnWidthProperties");
			rl.addChild("pr");
			rl.addAttribute("n", "ExtraWidth");
			rl.addAttribute("v", width);
			rl.closeElement();
			rl.closeElement();
			rl.closeElement();
		}
		endDelta(rl);
	}

	/**
	 * Method 41 with the chosen scenario; the fixed 100/100 header and grid widths are added only
	 * for scenario 3.
	 */
	void changeXtabColWidthScenarioHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		int scenario = getJSONOptInt(paramMap, "value");
		startDelta(rl, 41);
		rl.addValueTag("width_scenario", scenario);
		if (scenario == 3) {
			rl.addValueTag("header_width", 100);
			rl.addValueTag("grid_width", 100);
		}
		endDelta(rl);
	}

	/**
	 * Method 42 writes the row scenario under the width_scenario tag and, for scenario 3 only, the
	 * height value under grid_width.
	 */
	void changeXtabRowHeightScenarioHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory)
			throws Exception {
		startDelta(rl, 42);
		int scenario = getJSONOptInt(paramMap, "value");
		rl.addValueTag("width_scenario", scenario);
		if (scenario == 3) {
			rl.addValueTag("grid_width", getJSONOptInt(paramMap, "height"));
		}
		endDelta(rl);
	}

	/**
	 * Picks method 2 for a metric with no axis (axis reads as the -1 fallback) and method 1
	 * otherwise; axis_name is sent only for an axis of 0 or more. Example: type 4 without an axis
	 * gives method 2 and no axis_name; type 12 with axis 1 gives method 1 and axis_name 1.
	 */
	void addUnitHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		int type = getJSONOptInt(paramMap, PARAM_UNIT_TYPE);
		int axis = getJSONOptInt(paramMap, "axis", -1);
		// metrics without an axis use method 2, everything else method 1
		int method = (type == 4 && axis == -1) ? 2 : 1;

		startDelta(rl, method);
		rl.addValueTag("unit_id", getJSONOptString(paramMap, PARAM_UNIT_ID));
		rl.addValueTag("unit_type", type);

		if (axis >= 0) {
			rl.addValueTag("axis_name", axis);
		}
		rl.addValueTag("unit_position", getJSONOptInt(paramMap, PARAM_UNIT_POS));
		String inDatasetId = getJSONOptString(paramMap, "dsId");
		// The dataset id here comes from dsId, not datasetId as in the drop-zone handlers, and its
		// type is fixed to 3.
		if (StringUtils.isNotEmpty(inDatasetId)) {
			rl.addValueTag("rw_data_set_id", inDatasetId);
			rl.addValueTag("rw_data_set_type", 3);
		}
		int isUngroup = getJSONOptInt(paramMap, "isUngroup");
		// Only the value 1 turns on ungrouping, which also names the consolidation from deId.
		if(isUngroup == 1){
			String deId = getJSONOptString(paramMap, "deId");
			rl.addValueTag("un_group", isUngroup);
			rl.addValueTag("consolidation_id", deId);
		}
		endDelta(rl);
	}

	/**
	 * Method 3 removes a unit; is_disableonly is sent only when the request gives exactly 1.
	 */
	void removeUnitHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		startDelta(rl, 3);
		rl.addValueTag("unit_id", getJSONOptString(paramMap, PARAM_UNIT_ID));
		rl.addValueTag("unit_type", getJSONOptInt(paramMap, PARAM_UNIT_TYPE));
		int isDisableonly = getJSONOptInt(paramMap, PARAM_UNIT_DISABLEONLY);
		if(isDisableonly ==1){
			rl.addValueTag("is_disableonly", isDisableonly);
		}
		endDelta(rl);
	}

	/**
	 * Method 65 always targets a metric, so the unit type is fixed to 4 and not read from the
	 * request.
	 */
	void removeMetricLimitsHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		startDelta(rl, 65);
		rl.addValueTag("unit_id", getJSONOptString(paramMap, PARAM_UNIT_ID));
		rl.addValueTag("unit_type", 4);
		endDelta(rl);
	}

	/**
	 * Sends one method-14 delta per subtotal type, all adds first and then all clears, each for
	 * the same unit. Example: subtotalType [1,2] and clearSubtotalType [3] give three deltas:
	 * is_add true for 1 and 2, then is_add false for 3. Both arrays must be present, even if
	 * empty.
	 */
	void showTotalsHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {

		JsonArray tot = paramMap.getAsJsonArray("subtotalType");
		JsonArray clear = paramMap.getAsJsonArray("clearSubtotalType");

		// subtotals to add, then subtotals to clear
		JsonArray[] subtotalsArray = new JsonArray[] { tot, clear };
		boolean[] isAddArray = new boolean[] { true, false };

		for (int i = 0; i < 2; i++) {
			int size = subtotalsArray[i].size();
			for (int j = 0; j < size; j++) {
				int subtotalsType = subtotalsArray[i].get(j).getAsInt();

				startDelta(rl, 14);
				rl.addValueTag("unit_id", getJSONOptString(paramMap, PARAM_UNIT_ID));
				rl.addValueTag("unit_type", getJSONOptInt(paramMap, PARAM_UNIT_TYPE));
				rl.addValueTag("is_add", isAddArray[i]);
				rl.addValueTag("subtotal_type", subtotalsType);
				endDelta(rl);
			}
		}

	}

	/**
	 * Method 12 removes one subtotal type on an axis, with subtotal_style fixed to 1.
	 */
	void removeAxisTotalsHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		startDelta(rl, 12);
		rl.addValueTag("axis_name", getJSONOptInt(paramMap, "axis"));
		rl.addValueTag("subtotal_style", 1);
		rl.addValueTag("subtotal_type", getJSONOptInt(paramMap, "subtotalType"));
		endDelta(rl);
	}

	/**
	 * Sends method 28 to set a display name. When isDynamicAlias is true (false when absent, per
	 * the fallback) it sends method 93 instead, and the same name value becomes the alias
	 * parameter. unit_id is left out when empty, but unit_type is always sent.
	 */
	void renameUnitHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		boolean isDynamicAlias = getJSONOptBoolean(paramMap, "isDynamicAlias", false);
		String unitId = getJSONOptString(paramMap, "id");
		if (!isDynamicAlias) {
			startDelta(rl, 28);
			if (StringUtils.isNotEmpty(unitId)) {
				rl.addValueTag("unit_id", unitId);
			}
			rl.addValueTag("unit_type", getJSONOptInt(paramMap, "type"));
			rl.addValueTag("unit_display_name", getJSONOptString(paramMap, "name"));
		} else {
			startDelta(rl, 93);
			if (StringUtils.isNotEmpty(unitId)) {
				rl.addValueTag("unit_id", unitId);
			}
			rl.addValueTag("unit_type", getJSONOptInt(paramMap, "type"));
			rl.addValueTag("unit_alias_parameter", getJSONOptString(paramMap, "name"));
		}
		endDelta(rl);
	}

	/**
	 * Method 174 expands or collapses one element. The consolidation id is used when present,
	 * otherwise the attribute id, and neither is sent if both are empty. The single ordinal is
	 * wrapped in the same raw element_ordinals_collection used by addQuickDEHandler.
	 */
	void raExpandCollapseHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		String attId = getJSONOptString(paramMap, "attId");
		String deId = getJSONOptString(paramMap, "deId");
		int depth = getJSONOptInt(paramMap, PARAM_DEPTH);
		int ordinal = getJSONOptInt(paramMap, "ordinal");
		boolean isDE = getJSONOptBoolean(paramMap, "isDE");
		int isExpand = getJSONOptInt(paramMap, "isExpand");
		int sliceId = getJSONOptInt(paramMap, "sliceId");
		int expand_dsts = getJSONOptInt(paramMap, "expand_dsts");
		startDelta(rl, 174);
		
		if (StringUtils.isNotEmpty(deId)) {
			rl.addValueTag("consolidation_id", deId);
		}
		else if (StringUtils.isNotEmpty(attId)) {
			rl.addValueTag("attribute_id", attId);
		} 
		// if there is slice defined
		if( sliceId > 0){
 		   rl.addValueTag("slice_id", sliceId);
		}
		
		rl.addValueTag("depth", depth);
		
		rl.addRawXML("<element_ordinals_collection>");
		rl.addValueTag("ordinal", ordinal);
		rl.addRawXML("</element_ordinals_collection>");

		rl.addValueTag("is_expand", isExpand);
		// expand_dsts is sent only when positive, the same rule slice_id follows above.
		if (expand_dsts > 0)
		{
			rl.addValueTag("expand_dsts", expand_dsts);
		}
		endDelta(rl);
	}

	

	/**
	 * Uses the same method 174 as raExpandCollapseHandler but without depth or ordinal; any
	 * isExpandAll other than 1, including 0, sends is_collapse_all.
	 */
	void raExpandCollapseAllHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		String attId = getJSONOptString(paramMap, "attId");
		String deId = getJSONOptString(paramMap, "deId");
		int isExpandAll = getJSONOptInt(paramMap, "isExpandAll");
		startDelta(rl, 174);
		
		if (StringUtils.isNotEmpty(deId)) {
			rl.addValueTag("consolidation_id", deId);
		}
		else if (StringUtils.isNotEmpty(attId)) {
			rl.addValueTag("attribute_id", attId);
		} 
		
		if(isExpandAll == 1) {
			rl.addValueTag("is_expand_all", 1);
		} else {
			rl.addValueTag("is_collapse_all", 1);
		}
		endDelta(rl);
	}

	/**
	 * Position i of sorts belongs to axis i + 1, and subTotalsPos holds the subtotal position at
	 * the same index. Axes, and the sorts inside each axis, are walked from last to first. A JSON
	 * null or non-array entry leaves that axis untouched; an array first clears the axis's sort,
	 * then adds its sorts. Example: sorts [null, [A, B]] clears axis 2, adds B, then A, and sends
	 * nothing for axis 1.
	 */
	public void sortHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
	
		JsonArray sorts = paramMap.getAsJsonArray("sorts");
		JsonArray subTotalsPos = paramMap.getAsJsonArray("subTotalsPos");
		int stt = getJSONOptInt(paramMap, "stt", -1);
		

		for (int i = sorts.size() - 1; i >= 0; --i) {
			JsonElement s = sorts.get(i);
			JsonArray jsonSorts = null;
			if (!s.isJsonNull()) {
				if (s.isJsonArray()) {
					jsonSorts = sorts.get(i).getAsJsonArray();
				}
				// subTotalsPos is read for every non-null entry, so it needs an element at each
				// such index.
				int subTotalsPosition = subTotalsPos.get(i).getAsInt();
				if (jsonSorts != null) {
					clearSort(i + 1, rl);

					for (int j = jsonSorts.size() - 1; j >= 0; --j) {
						addSortDelta(jsonSorts.get(j).getAsJsonObject(), subTotalsPosition, stt, rl, factory);
					}
				}
			}
		}
	}

	/**
	 * A missing axis reads as -1, which clearSort treats as no axis_name.
	 */
	public void clearSortHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		clearSort(getJSONOptInt(paramMap, "axis", -1), rl);
	}

	/**
	 * Method 32 when show is true, otherwise 33.
	 */
	public void showBandingHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		startDelta(rl, (getJSONOptBoolean(paramMap, "show")) ? 32 : 33);
		endDelta(rl);
	}

	/**
	 * Decodes key as '!'-separated fields: unit type at 0, unit id at 1, form id at 2, element ids
	 * at 4 and axis at 5. Example: "4!M1!!x!e1;e2!2" gives a metric sort on axis 2 over elements
	 * e1 and e2.
	 */
	private void addSortDelta(JsonObject paramMap, int subTotalsPosition, int stt, RWDelta rl,
			WebObjectsFactory factory) throws Exception {
		String key = getJSONOptString(paramMap, "key");
		// String.split drops trailing empty fields. A key such as "12!A!" therefore has only two
		// fields, and reading arr[2] throws.
		String[] arr = key.split("!");
		int unitType = Integer.parseInt(arr[0]);
		String unitId = arr[1];
		String formId = arr[2];
		String elements = opt(arr, 4);
		String axis = opt(arr, 5);

		// The axis falls back to 1 when the sixth field is missing or empty.
		int axisValue = StringUtils.isNotEmpty(axis) ? Integer.parseInt(axis) : 1;
		startDelta(rl, 26);
		rl.addValueTag("axis_name", axisValue);
		rl.addValueTag("is_ascending", getJSONOptBoolean(paramMap, "isAsc", true));// Default sort type
		rl.addValueTag("subtotals_position", subTotalsPosition);
		rl.addValueTag("unit_id", unitId);
		rl.addValueTag("unit_type", unitType);
		// The sort type depends on the unit type. 47 uses 24 with a form id, or 10 without. 12
		// uses 2 with the form id. 4 uses 4, or 5 plus subtotal_type when stt is not -1, and also
		// lists the element ids.
		if (unitType == 47) {
			if (StringUtils.isNotEmpty(formId)) {
				rl.addValueTag("sort_type", 24);
				rl.addValueTag("form_id", formId);
			} else {
				rl.addValueTag("sort_type", 10);
			}
		} else if (unitType == 12) {
			rl.addValueTag("sort_type", 2);
			rl.addValueTag("form_id", formId);
		} else if (unitType == 4) {
			if (stt == -1) {
				rl.addValueTag("sort_type", 4);
			} else {
				rl.addValueTag("sort_type", 5);
				rl.addValueTag("subtotal_type", stt);
			}
			rl.addChild("element_ids_collection");

			// Element ids are separated by ';' with '\' as the escape character, so an id may
			// contain an escaped ';'.
			StringTokenizerWithEscape eleStk = new StringTokenizerWithEscape(elements, ";".charAt(0), '\\');
			while (eleStk.hasMoreTokens()) {
				rl.addValueTag("element_id", eleStk.nextToken());
			}
			rl.closeElement();
		} else {
			// Any other unit type throws after startDelta has opened the manipulation element, and
			// the exception propagates out of handleActions.
			throw new WebObjectsException("Invalid unit type value");
		}
		endDelta(rl);
	}
	
	/**
	 * With at least one sort entry the whole request is handled by sortHandler. Otherwise the axis
	 * sort is cleared and replaced by a method-26 sort of type 1 carrying only the subtotal
	 * position. axis is 1-based here: axis 2 with subTotalsPos [0, 3] sends subtotals_position 3.
	 */
	public void moveSubTotalHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception{
		JsonArray sorts = paramMap.getAsJsonArray("sorts");
		if( sorts.size() > 0){
			sortHandler(rl, paramMap, factory);
		}else{
			int axis = getJSONOptInt(paramMap, "axis");
			JsonArray subTotalsPos = paramMap.getAsJsonArray("subTotalsPos");
			clearSort(axis, rl);
			startDelta(rl, 26);
			rl.addValueTag("axis_name", axis);
			rl.addValueTag("sort_type", 1);
			rl.addValueTag("is_ascending", true);// Default sort type
			rl.addValueTag("subtotals_position", subTotalsPos.get(axis - 1).getAsInt());
			endDelta(rl);
		}
		
	}

	/**
	 * Returns the field at i, or null when the split produced fewer fields.
	 */
	private String opt(String[] arr, int i) {
		return arr.length > i ? arr[i] : null;
	}

	/**
	 * Method 27 is written directly; an axis of -1 omits axis_name.
	 */
	private void clearSort(int axis, RWDelta rl) {
		rl.addChild("report_manipulation");
		rl.addValueTag("report_manipulation_method", 27);
		if (axis != -1) {
			rl.addValueTag("axis_name", axis);
		}
		rl.closeElements("report_manipulation", true);
	}

	private WebObjectInfo getWebObject(WebObjectsFactory factory, String did, int attrSubType) throws WebObjectsException {
		WebObjectInfo ret = null;
		WebObjectSource objectSource = factory.getObjectSource();
		ret = objectSource.getObject(did, attrSubType, false);
		return ret;
	}

	/**
	 * Opens a report_manipulation element tagged with the method code and leaves it open. Each
	 * caller pairs it with endDelta, which closes the innermost open element, so any child opened
	 * in between must already be closed.
	 */
	private void startDelta(RWDelta rl, int method) {
		rl.addChild("report_manipulation");
		rl.addValueTag("report_manipulation_method", method);
	}

	private void endDelta(RWDelta rl) {
		rl.closeElement();
	}

	/**
	 * Chooses the qualification function from the bounds present and the threshold type. Both
	 * bounds give 17 for type 7, else 3. Only a floor gives 10 for type 7, else
	 * getMRPExcludeFunction. Only a ceiling gives 11 for type 7, else getMRPTopFunction. No bound
	 * keeps 10. Example: type 4 with flr "10" and an empty ceil gives getMRPExcludeFunction(4) =
	 * 5.
	 */
	private static int getFunction(int expressionType, String flr, String ceil) {
		int function = 10;
		// Metric Qualification (also: Filtering)
		if (StringUtils.isNotEmpty(flr) && StringUtils.isNotEmpty(ceil)) {
			if (expressionType == 7) {
				function = 17;
			} else {
				function = 3;
			}
		} else if (StringUtils.isNotEmpty(flr)) {
			if (expressionType == 7) {
				function = 10;
			} else {
				function = getMRPExcludeFunction(expressionType);
			}
		} else if (StringUtils.isNotEmpty(ceil)) {
			if (expressionType == 7) {
				function = 11;
			} else {
				function = getMRPTopFunction(expressionType);
			}
		}
		return function;
	}

	/**
	 * Types 1 and 4 give 5; every other type, including 2 and 5, gives 4.
	 */
	private static int getMRPExcludeFunction(int expType) {
		int func = 4;
		// Metric Rank and Percent
		switch (expType) {
		case 1:
		case 4:
			func = 5;
			break;
		case 2:
		case 5:
			func = 4;
			break;
		}
		return func;
	}

	/**
	 * Types 1 and 4 give 2; every other type gives 1.
	 */
	private static int getMRPTopFunction(int expType) {
		int func = 1;
		// Metric Rank and Percent
		switch (expType) {
		case 1:
		case 4:
			func = 2;
			break;
		case 2:
		case 5:
			func = 1;
			break;
		}
		return func;
	}

	/**
	 * Adds or modifies the thresholds of a unit, one delta per threshold.
	 */
	public void thresholdHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		// Each threshold in the array gets its own method-58 delta for the same unit, with its
		// list position as index and the same threshold type and base metric.
		JsonArray thresholds = paramMap.getAsJsonArray("thresholds");
		String did = getJSONOptString(paramMap, "did");
		
		int didType = getJSONOptInt(paramMap, "objType", 4);//any metric
		String basedOnId = getJSONOptString(paramMap,"basedOnId");
		WebObjectSource objectSource = factory.getObjectSource();
		int threshold_type = getJSONOptInt(paramMap, "thresholdType");
		WebObjectInfo basedOnMetric = null;
		// The base metric is looked up once, as type 4, and only for a non-empty basedOnId;
		// otherwise null is passed to every addThresholdDelta call.
		if(!basedOnId.isEmpty()){
			basedOnMetric = objectSource.getObject(basedOnId, 4, false);
		}
		
		for (int l_i = 0; l_i < thresholds.size() ; l_i++) {
			startDelta(rl, 58); // delta to add new / modify existing threshold
			rl.addValueTag("unit_id", did);
			rl.addValueTag("unit_type", didType);
			addThresholdDelta(rl, thresholds.get(l_i).getAsJsonObject(), threshold_type, l_i, basedOnMetric , factory);
			endDelta(rl);
		}
	
	}
	
	/**
	 * Method 38 whose body is written from the props object by the inherited addPropertiesTag.
	 */
	void advancedPropertiesHandler(RWDelta rl, JsonObject paramMap, WebObjectsFactory factory) throws Exception {
		JsonObject props = getJSONOptObject(paramMap, "props");
		startDelta(rl, 38);
		// add properties
		addPropertiesTag(rl, props);	

		endDelta(rl);
	}
	
	// convert the string to the value for #...# constants
	private static void createConstantNode(WebExpression exp, WebNode parentNode, int nodeType, String valueStr) {
		// Types 1, 3, 4, 5, 7 and 22 become trimmed constants, and 14 to 16 become trimmed time
		// nodes with their data type set. Type 30 strips one pair of surrounding '#' and keeps the
		// rest untrimmed, so "#12.5#" becomes "12.5". Any other type is passed untrimmed. A lone
		// "#" matches both checks, and substring(1, 0) throws.
		switch (nodeType) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 7:
		case 22:
			exp.createConstantNode(valueStr.trim(), nodeType, parentNode);
			break;
		case 14:
		case 15:
		case 16:
			exp.createTimeNode(valueStr.trim(), parentNode).setDataType(nodeType);
			break;
		case 30:	//#...#
			// remove # and # around for #...#
			if (valueStr.startsWith("#") && valueStr.endsWith("#")) {
				valueStr = valueStr.substring(1, valueStr.length() - 1);
			}
			
			// value is not trimmed
			exp.createBigDecimalNode(valueStr, parentNode);
			break;
		default:
			exp.createConstantNode(valueStr, nodeType, parentNode);
			break;	
		}
	}
	
	/**
	 * qualification 2 builds a rank operator and 3 a percent operator over goi, each given
	 * filteringAndSorting as its expression type. Any other value builds a plain operator of that
	 * type with the function and attaches a shortcut to goi beneath it.
	 */
	private static WebOperatorNode createMetricSubexpressionOpAndScNode(WebExpression exp, int filteringAndSorting, WebObjectInfo goi, int function, int qualification, boolean isDescRankAndTop) {
		WebOperatorNode MetricSubexpressionOpNode = null;
		// metric qualification
		if (qualification == 2) {
			MetricSubexpressionOpNode = exp.createMetricRankOperatorNode(goi, function, isDescRankAndTop);
			MetricSubexpressionOpNode.setExpressionType(filteringAndSorting);			
		}else if (qualification == 3) {
			MetricSubexpressionOpNode = exp.createMetricPercentOperatorNode(goi, function, isDescRankAndTop);
			MetricSubexpressionOpNode.setExpressionType(filteringAndSorting);			
		} else {
			MetricSubexpressionOpNode = exp.createOperatorNode(filteringAndSorting, function);
			exp.createShortcutNode(goi, MetricSubexpressionOpNode);
		}

		if (MetricSubexpressionOpNode != null && MetricSubexpressionOpNode.getChildCount() > 0) { 
			switch (MetricSubexpressionOpNode.getFirstChild().getNodeType()) {
				case 4: {
					WebShortcutNode shortcut = (WebShortcutNode) MetricSubexpressionOpNode.getFirstChild().getFirstChild();
					break;
				}
				case 5: {
					WebShortcutNode shortcut = (WebShortcutNode) MetricSubexpressionOpNode.getFirstChild();
					break; 
				}
				default: // other expression nodes are not supported yet 
					break;
			}
		}
		return MetricSubexpressionOpNode;
	}

	/**
	 * Creates a format bound to a host that only supplies the factory. The host's
	 * generateFormatDelta is empty, so callers write the format into the delta themselves with
	 * generateDeltaBody.
	 */
	private static WebFormat newFormat(WebObjectsFactory factory, String name) {
		WebFormatHost host = new WebFormatHost() {
			@Override
			public WebObjectsFactory getFactory() {
				return factory;
			}
			@Override
			public void generateFormatDelta(WebFormat arg0, WebPropertyObj arg1) {
			}
		};
		WebFormat format = WebFormatFactory.createFormat(factory.getIServerSession(), name, host);
		return format;
	}

	/**
	 * Sets dimensionality type 5 on the node and adds one unit for the object named by did and
	 * type t, with filtering 0, no grouping and relative position 0. Continuing and filtering the
	 * rest are both turned off.
	 */
	private static void addDimtyBreakByObject(WebNode parent,JsonObject paramMap,WebObjectSource objectSource) throws Exception{
	   String str;
		
    	str = getJSONOptString(paramMap, "did");
   		int t = getJSONOptInt(paramMap, "t");
   		parent.setDimensionalityType(5);
   		WebDimty dims = parent.getDimensionality();
		dims.setCanContinue(false);
		dims.setFilterRest(false);
		WebDimtyUnit dtUnit = dims.add(objectSource.getObject(str, t));
		dtUnit.setFiltering(0);
		dtUnit.setGroupBy(false);
		dtUnit.setRelativePosition(0);
	}
	/**
	 * Adds the delta for a single threshold.
	 *
	 * @param rl
	 * @param paramMap
	 * @param thresholdType threshold type, -1 for an expression based threshold
	 * @param index
	 * @param baseObject
	 * @param factory
	 * @throws Exception 
	 */
	public static void addThresholdDelta(RWDelta rl, JsonObject paramMap, int thresholdType, int index, WebObjectInfo baseObject, WebObjectsFactory factory) throws Exception {
		// The expression or metric-qualification tree is turned into XML first, then written after
		// the properties and grid format. getFunction runs before '%' is appended, so it sees the
		// raw bounds.
		WebObjectSource objectSource = factory.getObjectSource();
		WebExpression exp = objectSource.newExpression();

		String flr = getJSONOptString(paramMap, "flr");
		String ceil = getJSONOptString(paramMap, "ceil");
		JsonObject dmy = getJSONOptObject(paramMap, "dmy");
		
	    int function = getFunction(thresholdType, flr, ceil); 	
	    int filteringAndSorting = 10;
	    int qualification = 1;
	    boolean isDescRankAndTop = true;
    	String name = getJSONOptString(paramMap, "n");
    	int scope = getJSONOptInt(paramMap, "scope");
    	String textSemantics = getJSONOptString(paramMap, "rtp");
    	String replaceText =  getJSONOptString(paramMap, "rtxt");
    	JsonObject fmt = getJSONOptObject(paramMap, "fmt");
	    // The fallback name uses the 0-based index while ix below is index + 1, so the first
	    // threshold is named "threshold 0" with ix 1.
	    if (name.isEmpty()) {
	    	name = "threshold " + index;
	    }
	    // 1/2: percent qualification, 4/5: rank qualification; 2 and 5 are ascending
	    switch (thresholdType) {
		// Cases 2 and 5 clear isDescRankAndTop, then fall through into 1 and 4. Example: type 2
		// with flr "10" gives function 4, qualification 3, ascending order and a floor of "10%".
		case 2:
			isDescRankAndTop = false;
		case 1:
			qualification = 3;
			if (StringUtils.isNotEmpty(flr))
				flr += "%";
			if (StringUtils.isNotEmpty(ceil))
				ceil += "%";
			break;
		case 5:
			isDescRankAndTop = false;
		case 4:
			qualification = 2;
			break;
		default:
			break;
		}
	    
		String xml = "";
		WebFormat format = null;
	    WebOperatorNode opNode = null;
	    // Type -1 parses the expr text into a new filter object and takes that filter's XML.
	    // opNode stays null, so the bounds and dmy are not used on this path.
	    if (thresholdType == -1) {
	    	// expression based threshold
	    	WebFilter f = (WebFilter)objectSource.getNewObject(1, 256);
	    	WebExpressionParser parser = new WebExpressionParser(factory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, getJSONOptString(paramMap, "expr").toString(), f);
	    	parser.parse();
	    	xml = f.getXML();
	    }else{
			opNode = createMetricSubexpressionOpAndScNode(exp, filteringAndSorting, baseObject, function, qualification, isDescRankAndTop);
	        // handle threshold value(s), if any
			if (StringUtils.isNotEmpty(flr)) {
				// The floor, then the ceiling, are added as type-5 constants under the operator,
				// in that order.
				createConstantNode(exp, opNode, 5, flr);
			}
			if (StringUtils.isNotEmpty(ceil)) {
				createConstantNode(exp, opNode, 5, ceil);		
			}
			
			// The dimensionality from dmy goes on the operator's first child, not on the operator
			// itself.
			if(dmy!=null){
				addDimtyBreakByObject(opNode.getFirstChild(),dmy,objectSource);
			}
	        
	        xml = exp.getXML(true);
	    }
	    
       	// Output order is threshold_properties, then the grid format body, then the expression
       	// XML, all inside one threshold element with enabled fixed to 1. scope is sent only when
       	// non-zero, and the text fields only when non-empty.
       	rl.addChild("threshold");
    	rl.addAttribute("ix", index + 1);
    	rl.addAttribute("enabled", 1);
    	rl.addChild("threshold_properties");
    	rl.addValueTag("name", name);
    	if (scope != 0)
    		rl.addValueTag("scope", scope);
    	if (!textSemantics.isEmpty())
    		rl.addValueTag("text_semantics", textSemantics);
    	if (!replaceText.isEmpty())
    		rl.addValueTag("replace_text", replaceText);
    	rl.closeElements("threshold_properties",true);   	
	     
		// set grid format for all types
		format = newFormat(factory, "grid_format");
		//convert json to WebFormat
       	if(fmt!=null){
       		// fmt properties are applied only when present; without them the grid format body
       		// comes from a fresh, unmodified format.
       		addFormatProperties(fmt, format);
       	}
		format.generateDeltaBody(rl, false);
	    rl.addRawXML(xml);
	    rl.closeElements("threshold", true);

	}
}
