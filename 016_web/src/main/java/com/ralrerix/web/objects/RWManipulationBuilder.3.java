package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

/**
 * Builds deltas to manipulate an RWInstance.
 */
public class RWManipulationBuilder extends AbstractManipulationBuilder
		implements EnumDSSXMLRWManipulationMethod {

	public void setSelectorFromGMHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		String keyContext = getJSONOptString(counters, "keyContext");
		String exptree = constructExpressionTree(factory, counters);
		// The selector delta carries the expression tree built from the counters, written raw
		// after the tree type.
		this.startDelta(delta, 111, keyContext, 99);
		delta.addRawXML("<rw_tree_type>1</rw_tree_type>");
		delta.addRawXML(exptree);
		delta.endDelta();
	}

	public void updateTransactionHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// no op
	}

	public void keepOnlyGMHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		String tks = getJSONOptString(counters, "tks");
		String exptree = constructExpressionTree(factory, counters);
		// The keep-only delta is built from the tks string and an expression tree derived from the
		// same counters.
		this.buildKeepOnlyDeltaXML(delta, counters, tks, exptree);
	}

	public void sortGMHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// subActions are applied in array order. The sort deltas therefore keep the order of the
		// client's sort keys.
		JsonArray subactions = counters.getAsJsonArray("subActions");
		String nodeKey = getJSONOptString(counters, "nodeKey");
		this.startDelta(delta, 52, nodeKey, 19);
		delta.addValueTag("rw_tree_type", 1);
		int subActionCount = subactions.size();
		JsonObject subCounters;
		for (int si = 0; si < subActionCount; ++si) {
			subCounters = subactions.get(si).getAsJsonObject();
			int subActionId = getJSONOptInt(subCounters, "actionId");
			// A subaction with actionId 27 is written as a raw report_manipulation block with
			// method 27 and no sort fields, and the loop then moves on. The fields read below only
			// apply to the sort subactions.
			if (subActionId == 27)
			{
				StringBuilder subXML = new StringBuilder(
						"<report_manipulation>");
				subXML.append(
						"<report_manipulation_method>27</report_manipulation_method>");
				int mbId = getJSONOptInt(subCounters, "axisName");
				// An axisName of 0 is taken to mean none was given, so the axis_name tag is left
				// out rather than written as 0.
				if (mbId != 0) {
					subXML.append("<axis_name>").append(mbId)
							.append("</axis_name>");
				}
				subXML.append("</report_manipulation>");
				delta.addRawXML(subXML.toString());
				continue;
			}
			int sortType = getJSONOptInt(subCounters, "sortType");
			int objectType = getJSONOptInt(subCounters, "objType");
			String objectID = getJSONOptString(subCounters, "objID");
			boolean isAscending = getJSONOptBoolean(subCounters, "ascending");
			int axisIndex = getJSONOptInt(subCounters, "axisIndex");
			int subTotalPosition = getJSONOptInt(subCounters,
					"subtotalsPosition");
			String formId = getJSONOptString(subCounters, "formId");

			delta.addChild("report_manipulation");
			delta.addValueTag("report_manipulation_method", 26);
			delta.addValueTag("axis_name", axisIndex);
			// Both sortType 2 and sortType 3 produce sort_type 2. Type 1 becomes 4, and types 10
			// and 24 pass through as they are. Any other value writes no sort_type tag at all.
			if (sortType == 1)
				delta.addValueTag("sort_type", 4);
			else if (sortType == 2)
				delta.addValueTag("sort_type", 2);
			else if (sortType == 3)
				delta.addValueTag("sort_type", 2);
			else if (sortType == 10)
				delta.addValueTag("sort_type", 10);
			else if (sortType == 24)
				delta.addValueTag("sort_type", 24);
			delta.addValueTag("is_ascending", isAscending ? 1 : 0);
			delta.addValueTag("subtotals_position", subTotalPosition);
			delta.addValueTag("unit_id", objectID);
			delta.addValueTag("unit_type", objectType);

			// form_id is written only when a form was supplied. An empty string leaves the tag
			// out.
			if (!formId.isEmpty()) {
				delta.addValueTag("form_id", formId);
			}

			// Only sortType 1 reads the eIds array. For that type, the element list is nested
			// inside this report_manipulation.
			if (sortType == 1) {
				JsonArray the_eids = subCounters.getAsJsonArray("eIds");
				String element_id;
				delta.addChild("element_ids_collection");
				int eids_size = the_eids.size();
				for (int i = 0; i < eids_size; i++) {
					element_id = WebElementHelper
							.reduceElementID(getJSONOptString(
							the_eids.get(i).getAsJsonObject(), "id"));
					int id_length = element_id.length();
					// mark element ids that end in whitespace
					if (element_id.substring(id_length - 1).equals(" ")
							|| element_id.substring(id_length - 1).equals("\t")
							|| element_id.substring(id_length - 1).equals("\n"))
						element_id = element_id + "!@_@!";

					delta.addValueTag("element_id", element_id);
				}
			}

			// This closes the report_manipulation child opened for this subaction, so every sort
			// subaction ends up as its own sibling element.
			delta.closeElement();
		}

		delta.endDelta();
	}

	/**
	 * change whether a selector shows all elements
	 */
	public void setSelectorShowAllHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		String keyContext = getJSONOptString(counters, "keyContext");
		boolean includeAll = getJSONOptBoolean(counters, "showAll");

		this.startDelta(delta, 111, keyContext, 78);
		delta.addValueTag("show_all", includeAll);
		delta.endDelta();
	}

	/**
	 * change whether a target is included for selecting the source
	 */
	public void setSelectorIncludeHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		String keyContext = getJSONOptString(counters, "keyContext");
		String unitKey = this.getUnitKey(keyContext);
		String ctlKey = getJSONOptString(counters, "ctlKey");
		WebFormat frm = newFormat(factory, 111, 1);
		frm.setValue("FormattingSelector", "Include",
				getJSONOptBoolean(counters, "include"));
		String scs = getJSONOptString(counters, "scs");
		// SelectorClear is set only for the two accepted scs values "0" and "1". Any other value,
		// including an empty one, leaves the format untouched.
		if (StringUtils.isEqual(scs, "0") || StringUtils.isEqual(scs, "1")) {
			frm.setValue("FormattingSelector", "SelectorClear", scs);
		}
		// The include delta is appended before the format delta, which carries both the Include
		// and SelectorClear settings.
		this.addIncludeDelta(delta, counters, unitKey, ctlKey);
		this.addFormatDelta(delta, keyContext, 111, frm, 1);
	}

	/**
	 * set the action for direct target selectors
	 */
	public void setActionForDirectTargetSelectorsHandler(
			RWDelta delta, JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		String keyContext = getJSONOptString(counters, "keyContext");
		this.getUnitKey(keyContext);
		getJSONOptString(counters, "ctlKey");
		WebFormat frm = newFormat(factory, 111, 1);
		frm.setValue("FormattingSelector", "ActionForDirectTargetSelectors",
				getJSONOptString(counters, "adts"));
		this.addFormatDelta(delta, keyContext, 111, frm, 1);
	}

	/**
	 * set hideSelectedElements in selector
	 */
	public void setSelectorHideSelectedElements(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		String keyContext = getJSONOptString(counters, "keyContext");
		WebFormat frm = newFormat(factory, 111, 1);
		frm.setValue("FormattingSelector", "HideSelectedElements",
				getJSONOptBoolean(counters, "hideSelectedElements"));
		this.addFormatDelta(delta, keyContext, 111, frm, 1);
	}

	/**
	 * unset selectors
	 */
	public void setSelectorToUnset(RWDelta delta, 
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// includeFilterUnits is called on the instance before the unset delta is built.
		getRwInstance().includeFilterUnits();
		String keyContext = getJSONOptString(counters, "keyContext");
		this.startDelta(delta, 111, keyContext, 82);
		delta.addValueTag("element_status", 1);
		delta.endDelta();
	}

	public void setSelectorUnsetStatus(RWDelta delta, 
			JsonObject counters, int sus, int suc) throws Exception {
		delta.startDelta(96);

		// treetype
		delta.addValueTag("rw_tree_type", 1);

		String nodeKey = getJSONOptString(counters, "nodeKey");
		// /nodekey
		delta.addValueTag("rw_node_key", nodeKey);

		// /ctrlKey
		delta.addValueTag("rw_control_key",
				getJSONOptString(counters, "ctlKey"));

		// /sus
		delta.addValueTag("sus", sus);

		// suc
		delta.addValueTag("suc", suc);

		// commit
		delta.endDelta();
	}

	/**
	 * unset selectors, optionally clearing them and resetting their status
	 */
	public void unsetSelectorHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory wof) throws Exception {
		// The deltas are appended in a fixed order: unset first, then an optional clear, then an
		// optional status reset. Clearing is only applied when scs is exactly "0" or "1".
		setSelectorToUnset(delta, counters, wof);
		String scs = getJSONOptString(counters, "scs");
		if (StringUtils.isEqual(scs, "0") ||
				StringUtils.isEqual(scs, "1")) {
			setSelectorClearHandler(delta, counters, wof);
		}
		if (getJSONOptBoolean(counters, "resetSuc")) {
			// When resetSuc is set, the status is reset with both sus and suc set to 1.
			setSelectorUnsetStatus(delta, counters, 1, 1);
		}
	}

	public void setSelectorClearHandler(RWDelta delta, 
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		String keyContext = getJSONOptString(counters, "keyContext");
		this.getUnitKey(keyContext);
		getJSONOptString(counters, "ctlKey");
		WebFormat frm = newFormat(factory, 111, 1);
		frm.setValue("FormattingSelector", "SelectorClear",
				getJSONOptString(counters, "scs"));
		this.addFormatDelta(delta, keyContext, 111, frm, 1);
	}

	public void dynamicSelectionHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// The selector is unset first. The status delta then uses the sus and suc values taken
		// directly from the counters.
		setSelectorToUnset(delta, counters, factory);
		setSelectorUnsetStatus(delta, counters,
				getJSONOptInt(counters, "sus"),
				getJSONOptInt(counters, "suc"));
	}

	public void setControlSynchronizedHandler(
			RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		delta.startDelta(230);

		String nodekey = getJSONOptString(counters, "nodeKey");
		delta.addValueTag("rw_node_key", nodekey);

		String ctrlKey = getJSONOptString(counters, "ctrlKey");
		delta.addValueTag("rw_control_key", ctrlKey);

		String sync = getJSONOptString(counters, "sync");
		delta.addValueTag("sync", sync);

		delta.endDelta();
	}

	public void clearSelectorSortHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) {
		String nodeKey = getJSONOptString(counters, "nodeKey");
		String ctrlKey = getJSONOptString(counters, "ctrlKey");

		delta.startDelta(29);
		delta.addValueTag("rw_tree_type", 1);
		delta.addValueTag("rw_node_key", nodeKey);
		delta.addValueTag("rw_control_key", ctrlKey);
		delta.endDelta();
	}

	public void setControlAttributeSortHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) {
		String nodeKey = getJSONOptString(counters, "nodeKey");
		String ctrlKey = getJSONOptString(counters, "ctrlKey");
		boolean isAscending = getJSONOptBoolean(counters, "isAscending");
		String unitID = getJSONOptString(counters, "unitId");
		int unitType = getJSONOptInt(counters, "unitType");

		String formID = getJSONOptString(counters, "formId");

		// clear existing sort first
		clearSelectorSortHandler(delta, counters, factory);
		delta.startDelta(10);
		delta.addValueTag("rw_tree_type", 1);
		delta.addValueTag("rw_node_key", nodeKey);
		delta.addValueTag("rw_control_key", ctrlKey);
		delta.addValueTag("is_ascending", (isAscending ? 1 : 0));
		delta.addValueTag("subtotals_position", 1);
		delta.addValueTag("unit_id", unitID);
		delta.addValueTag("unit_type", unitType);

		// For unit type 47, a non-empty formId selects sort_type 24 with that form, and an empty
		// one selects sort_type 10 with no form_id. Every other unit type gets sort_type 2 and
		// always writes form_id, even when it is empty.
		if (unitType == 47)
		{
			if (StringUtils.isNotEmpty(formID)) {
				delta.addValueTag("sort_type", 24);
				delta.addValueTag("form_id", formID);
			} else {
				delta.addValueTag("sort_type", 10);
			}
		} else {
			delta.addValueTag("sort_type", 2);
			delta.addValueTag("form_id", formID);
		}
		delta.endDelta();
	}

	public void raSelectorExpandCollapseHandler(
			RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		String unitKey = this
				.getUnitKey(getJSONOptString(counters, "keyContext"));
		delta.startDelta(19);
		delta.addValueTag("rw_node_key", unitKey);
		delta.addChild("report_manipulation");
		delta.addValueTag("report_manipulation_method", 182);

		delta.addValueTag("element_id",
				getJSONOptString(counters, "elementId"));
		// is_expand is sent as an int read from the counters, not as a boolean.
		delta.addValueTag("is_expand", getJSONOptInt(counters, "isExpand"));
		delta.closeElement();
		delta.endDelta();
	}

	public void setGridDisplayModeHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		delta.startDelta(32);

		String unitKey = getJSONOptString(counters, "unitKey");
		delta.addValueTag("rw_node_key", unitKey);

		int displayMode = getJSONOptInt(counters, "displayMode");
		delta.addValueTag("rw_grid_display_mode", displayMode);

		delta.endDelta();
	}

	/**
	 * move a unit from one place to another
	 */
	public void macroMoveUnitHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Only nodes and sections can be moved this way. Other types throw before a delta is
		// started.
		int unitType = this.getUnitType(counters, "unitType");
		if (!this.isNode(unitType) && !this.isSection(unitType)) // not node/section
			throw new IllegalArgumentException("Unit type " + unitType + " is not supported by macroMoveUnit");

		this.startDelta(delta, counters, unitType, 198, "unitKey", null);
		delta.addValueTag("rw_node_key_parent", getJSONOptString(counters, "toKey"));

		// ast is written only when the key is present in the counters, so a missing key is never
		// sent as 0.
		if (counters.has("analysisSectionType"))
			delta.addValueTag("ast", getJSONOptInt(counters, "analysisSectionType"));

		// Only type 8 looks at clearInfo, and the tag is written only when it is true.
		if (unitType == 8) {
			boolean clearInfo = getJSONOptBoolean(counters, "clearInfo");
			if (clearInfo) {
				delta.addValueTag("clear_info", 1);
			}
		}
		delta.endDelta();
	}

	/**
	 * move a unit from one place to another
	 */
	public void moveUnitHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		int unitType = this.getUnitType(counters, "unitType");
		// Nodes and sections go through the counters-based startDelta. Type 52 uses method 36 and
		// every other node or section type uses 30. Type 111 is keyed by keyContext instead. All
		// other types are rejected before any delta is started.
		if (this.isNode(unitType) || this.isSection(unitType))
			this.startDelta(delta, counters, unitType,
					(unitType == 52 ? 36 : 30), "unitKey", null);
		else if (unitType == 111)
			this.startDelta(delta, unitType, getJSONOptString(counters, "keyContext"), 30);
		else throw new IllegalArgumentException("Removing units of type " + unitType
					+ " is not supported by this task");

		delta.addValueTag("rw_node_key_parent", getJSONOptString(counters, "toKey"));

		delta.addValueTag("srd", getJSONOptBoolean(counters, "srd"));

		// The client index is zero-based. A missing index defaults to -1, and in that case the tag
		// is omitted. Any other value is written one-based: 0 becomes 1 and 3 becomes 4.
		int insertIndex = getJSONOptInt(counters, "index", -1);
		if (insertIndex > -1) {
			delta.addValueTag("index", ++insertIndex);
		}
		delta.endDelta();
	}

	public void removeLayoutHandler(RWDelta delta, 
			JsonObject counters, 
			WebObjectsFactory factory) throws Exception {
		startDelta(delta, counters, 1, 5,
				"unitKey", null);
		delta.endDelta();
	}

	public void setCurrentLayoutHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		String layoutKey = getJSONOptString(counters, "unitKey");
		delta.startDelta(51);
		delta.addValueTag("rw_node_key", layoutKey);
		delta.endDelta();

		String panelKey = getJSONOptString(counters, "panelUnitKey");
		// The panel delta is appended only when a panel key was given, and it comes after the
		// layout switch.
		if (!panelKey.isEmpty()) {
			this.startDelta(delta, counters, 9, 72, "panelUnitKey", null);
			delta.endDelta();
		}
	}

	public void setCurrentPanelHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		this.startDelta(delta, counters, 9, 72, "unitKey", null);
		delta.endDelta();
	}

	public void addPanelHandler(RWDelta delta, 
			JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		delta.startDelta(4);

		delta.addValueTag("rw_node_key",
				getJSONOptString(counters, "nodeKey"));

		delta.addValueTag("index", getJSONOptInt(counters, "index"));

		delta.addValueTag("rw_node_type", 1);

		delta.addValueTag("rw_node_sub_type", 17);

		// titlePattern defaults to 0 when it is absent.
		delta.addValueTag("rw_title_pattern",
				getJSONOptInt(counters, "titlePattern", 0));

		String analySectionKey = getJSONOptString(counters, "layoutKey");
		// A non-empty layoutKey makes the layout the parent and adds ast. Otherwise parentKey is
		// used and no ast is written.
		if (StringUtils.isNotEmpty(analySectionKey)) {
			delta.addValueTag("rw_node_key_parent",
					getJSONOptString(counters, "layoutKey"));
			int ast = getJSONOptInt(counters, "analysisSectionType");
			delta.addValueTag("ast", ast);
		} else {
			delta.addValueTag("rw_node_key_parent",
					getJSONOptString(counters, "parentKey"));
		}

		delta.endDelta();
	}

	public void copyPanelStackHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		delta.startDelta(91);
		delta.addValueTag("rw_tree_type", 1);
		delta.addValueTag("rw_node_key", getJSONOptString(counters, "nodeKey"));
		delta.addValueTag("rw_tree_type_dest", 1);
		delta.addValueTag("rw_node_key_parent",
				getJSONOptString(counters, "parentKey"));
		delta.addValueTag("rw_node_key_dest",
				getJSONOptString(counters, "newKey"));
		delta.addValueTag("rw_panelstack_name",
				getJSONOptString(counters, "panelStackName"));
		delta.addValueTag("index", getJSONOptInt(counters, "index"));

		delta.endDelta();
	}

	public void addNewPanelStackHandler(RWDelta delta, 
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		String nodeKey = getJSONOptString(counters, "parentPanelKey");
		String newKey = getJSONOptString(counters, "nodeKey");
		boolean isInfoWindow = getJSONOptBoolean(counters, "isInfoWindow", false);

		delta.startDelta(4);
		delta.addValueTag("rw_tree_type", 1);
		delta.addValueTag("rw_node_key", newKey);
		delta.addValueTag("rw_node_type", 1);
		delta.addValueTag("rw_node_key_parent", nodeKey);
		delta.addValueTag("index", 1);
		delta.addValueTag("rw_node_sub_type", 16);
		// rw_title_pattern is written only for info windows. Regular panel stacks leave it out.
		if (isInfoWindow) {
			delta.addValueTag("rw_title_pattern", 2);
		}
		delta.endDelta();
	}

	/**
	 * remove a unit
	 */
	public void removeUnitHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		int unitType = this.getUnitType(counters, "unitType");
		if (!this.isNode(unitType) && !this.isSection(unitType))
			throw new IllegalArgumentException("Removing units of type " + unitType + " is not supported by this task");

		// If clearTargets is true, method 199 is used; otherwise method 5 is used. clear_info is
		// added only when it is requested.
		int clearTarget = getJSONOptBoolean(counters, "clearTargets") ? 199
				: 5;// macro delete ?199:5
		boolean clearInfo = getJSONOptBoolean(counters, "clearInfo");

		this.startDelta(delta, counters, unitType, clearTarget, "unitKey", null);
		if (clearInfo) {
			delta.addValueTag("clear_info", 1);
		}
		delta.endDelta();
	}

	public void removeFieldHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		delta.startDelta(15);

		delta.addValueTag("rw_tree_type", getJSONOptInt(counters, "treeType"));

		String nodeKey = getJSONOptString(counters, "nodeKey");
		delta.addValueTag("rw_node_key", nodeKey);

		String fieldKey = getJSONOptString(counters, "fieldKey");
		delta.addValueTag("rw_field_key", fieldKey);

		delta.endDelta();
	}

	/**
	 * copy a unit to another place
	 */
	public void macroCopyUnitHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		int unitType = this.getUnitType(counters, "unitType");
		// Only nodes and sections can be copied this way. Other types throw before a delta is
		// started.
		if (!this.isNode(unitType) && !this.isSection(unitType)) {
			// not node/section
			throw new IllegalArgumentException("Unit type" + unitType + " is not supported by macroCopyUnit");
		}

		startDelta(delta, counters, unitType, 205, 
				"unitKey", null);
		delta.addValueTag("rw_node_key_dest",
				getJSONOptString(counters, "newKey"));
		delta.addValueTag("rw_node_key_parent",
				getJSONOptString(counters, "toKey"));
		// As in macroMoveUnit, ast is written only when analysisSectionType is present.
		if (counters.has("analysisSectionType")) {
			int ast = getJSONOptInt(counters, "analysisSectionType");
			delta.addValueTag("ast", ast);
		}
		delta.endDelta();
	}

	public void copyFieldHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		int unitType = this.getUnitType(counters, "unitType");
		// Only unit types 101, 102, 106 and 107 are accepted. Any other type throws before any
		// delta is written.
		if (unitType != 102
				&& unitType != 106
				&& unitType != 107
				&& unitType != 101) {
			throw new IllegalArgumentException("Copying unit of type " + unitType
					+ " is not supported by copyField task");
		}
		// When createNode is set, the destination node is created in its own delta before the copy
		// delta, so the copy comes after the node exists.
		if (getJSONOptBoolean(counters, "createNode")) {
			delta.startDelta(4);
			delta.addValueTag("rw_tree_type", 1);
			delta.addValueTag("rw_node_type", 4);
			delta.addValueTag("rw_node_key_parent",
					getJSONOptString(counters, "newNodeKeyParent"));
			String nodeKey = getJSONOptString(counters, "newNodeKey");
			delta.addValueTag("rw_node_key", nodeKey);
			delta.endDelta();
		}
		delta.startDelta(33);

		delta.addValueTag("rw_tree_type",
				getJSONOptString(counters, "treeType"));
		delta.addValueTag("rw_node_key", getJSONOptString(counters, "nodeKey"));
		delta.addValueTag("rw_field_key", getJSONOptString(counters, "fieldKey"));

		delta.addValueTag("rw_tree_type_dest",
				getJSONOptString(counters, "destTreeType"));
		delta.addValueTag("rw_node_key_dest",
				getJSONOptString(counters, "destNodeKey"));
		delta.addValueTag("rw_field_key_dest",
				getJSONOptString(counters, "destFieldKey"));
		delta.addValueTag("rw_field_name",
				getJSONOptString(counters, "fieldName"));

		delta.endDelta();
	}

}
