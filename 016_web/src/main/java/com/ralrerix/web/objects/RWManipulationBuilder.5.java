package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;
import java.util.Map;

/**
 * Builds RWDelta manipulation snippets from client JSON actions; each public handler opens one or
 * more deltas with startDelta and must close every addChild with closeElement before endDelta, or
 * the snippet nests wrongly.
 */
public class RWManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLRWManipulationMethod {

	private static final BasicHTMLEncoder basicEncoder = new BasicHTMLEncoder();

	/**
	 * Create delta snippet for adding a derived metric to a dataset.
	 */
	public void addDerivedMetricToDatasetHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		// check if it is a metric in regular report
		boolean useDSM = getJSONOptBoolean(res, "useDatasetManipulation");

		// useDatasetManipulation picks between wrapping the derived metric in a report
		// manipulation (142, method 17) and the direct dataset delta (40); both share the same DM
		// body and GUID.
		if (useDSM) {
			// for metric in regular report
			delta.startDelta(142);
			delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));

			delta.addChild("report_manipulations");
			delta.addChild("report_manipulation");
			delta.addValueTag("report_manipulation_method", 17);

			buildAddEditDMCommonDelta(delta, res, factory);
			addGUID(delta, res);

			delta.closeElement(); // report_manipulation
			// Partial results and SQL manipulation acceptance belong to report_manipulations, so
			// they follow the closed report_manipulation element.
			delta.addValueTag("accept_partial_result", 1);
			delta.addValueTag("accept_sql_manipulation", 1);

			delta.closeElement(); // report_manipulations
			delta.endDelta();

		} else {

			// for metric in Dataset
			delta.startDelta(40);
			delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));
			delta.addValueTag("rw_data_set_type", 3);

			buildAddEditDMCommonDelta(delta, res, factory);
			addGUID(delta, res);

			delta.endDelta();
		}

	}

	public void removeDerivedMetricFromDatasetHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		delta.startDelta(42);

		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));
		delta.addValueTag("rw_data_set_type", 3);
		delta.addValueTag("metric_id", getJSONOptString(res, "metricId"));

		delta.endDelta();
	}

	/**
	 * Apply a property to a document unit
	 */

	public void editDocUnitPropHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		String dsId = getJSONOptString(res, "dsid", null);
		String formId = getJSONOptString(res, "formId", null);

		delta.startDelta(162);
		// Dataset and form tags are optional and are omitted when their ids are empty or absent.
		if (StringUtils.isNotEmpty(dsId)) {
			delta.addValueTag("rw_data_set_id", dsId);
			delta.addValueTag("rw_data_set_type", 3);
		}
		delta.addValueTag("unit_id", getJSONOptString(res, "unitId"));
		delta.addValueTag("unit_type", getJSONOptInt(res, "unitType"));
		if (StringUtils.isNotEmpty(formId)) {
			delta.addValueTag("form_id", formId);
		}
		delta.addValueTag("types", getJSONOptInt(res, "prop"));
		delta.addValueTag("value", getJSONOptString(res, "value"));

		delta.endDelta();
	}

	/**
	 * Apply format properties to derived metric in dataset
	 */
	public void formatDerivedMetricHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 46
		delta.startDelta(46);
		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));
		delta.addValueTag("metric_id", getJSONOptString(res, "mid"));
		delta.addValueTag("rw_data_set_type", 3);

		getWebFormatFromAction(res, factory).generateDeltaBody(delta, false);

		delta.endDelta();
	}

	/**
	 * Apply format properties to a derived (consolidation) element
	 */
	public void formatDerivedElementHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 181
		delta.startDelta(181);
		delta.addValueTag("consolidation_id", getJSONOptString(res, "cid"));
		delta.addValueTag("consolidation_element_id", getJSONOptString(res, "ceid"));

		getWebFormatFromAction(res, factory).generateDeltaBody(delta, false);

		delta.endDelta();
	}

	private WebFormat getWebFormatFromAction(JsonObject actionObject, WebObjectsFactory factory) throws WebObjectsException {
		JsonObject formatObj = getJSONOptObject(actionObject, "format");

		// The format object is built with unit type 100 and format type 1 for derived metrics and
		// consolidation elements alike.
		WebFormat newDSMForm = newFormat(factory, 100, 1);
		addFormatProperties(formatObj, newDSMForm);
		return newDSMForm;
	}

	public void changeGridDisplayModeHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 32: Change grid display mode
		delta.startDelta(32);
		delta.addValueTag("rw_node_key", getJSONOptString(res, "nodeKey"));
		// The display mode is read as an int but sent as its string form.
		delta.addValueTag("rw_grid_display_mode", String.valueOf(getJSONOptInt(res, "displayMode")));
		delta.endDelta();
	}

	public void applyReconciliationHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		delta.startDelta(140);

		delta.addChild("recon");
		{
			delta.addAttribute("clr_af", getJSONOptBoolean(res, "clr_af") ? "1" : "0");

			// clr_fs defaults to true and is written only when false, whereas clr_af is always
			// written as 1 or 0.
			if (!getJSONOptBoolean(res, "clr_fs", true)) {
				delta.addAttribute("clr_fs", "0");
			}

			if (getJSONOptBoolean(res, "is_rr")) {
				delta.addAttribute("is_rr", "1");
			}

			delta.addChild("mi");
			{
				// manifest_objects
				delta.addChild("manifest_objects");

				{
					// members is required here; a missing array makes getAsJsonArray return null
					// and the size call fails.
					JsonArray members = res.getAsJsonArray("members");
					int count = members.size();
					for (int i = 0; i < count; i++) {
						JsonObject member = members.get(i).getAsJsonObject();

						// member
						delta.addChild("member");
						{
							// key
							delta.addChild("key");

							delta.addAttribute("oid", getJSONOptString(member, "srcid"));
							delta.addAttribute("ot", getJSONOptInt(member, "srct"));

							String srcid = getJSONOptString(member, "srcContDid");

							// Container id and type are emitted together, and only when a source
							// container id is present.
							if (StringUtils.isNotEmpty(srcid)) {
								delta.addAttribute("cont_did", srcid);
								delta.addAttribute("cont_tp", getJSONOptString(member, "srcContType"));
							}

							delta.closeElement();

							String tgtid = getJSONOptString(member, "tgtid");
							int type = getJSONOptInt(member, "tgtt");

							String tgtid1 = getJSONOptString(member, "tgtContDid");
							String tgtType = getJSONOptString(member, "tgtContType");

							// value
							delta.addChild("value");
							// An empty target id leaves the value element with no attributes, so
							// the member maps its source to nothing.
							if (tgtid.length() != 0) {
								delta.addAttribute("oid", tgtid);
								delta.addAttribute("ot", type);

								if (StringUtils.isNotEmpty(tgtid1)) {
									delta.addAttribute("cont_did", tgtid1);
									delta.addAttribute("cont_tp", tgtType);
								}

							}
							delta.closeElement();

						}
						delta.closeElement(); // member

					}

				}

				delta.closeElement(); // manifest_objects

			}

			delta.closeElement(); // mi

		}
		delta.closeElement(); // recon

		delta.endDelta();
	}

	public void replaceDatasetHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 97: Replace Dataset
		delta.startDelta(97);
		delta.addValueTag("rw_old_data_set_id", getJSONOptString(res, "ods"));
		delta.addValueTag("rw_old_data_set_type", 3);
		delta.addValueTag("rw_new_data_set_id", getJSONOptString(res, "nds"));
		delta.addValueTag("rw_new_data_set_type", 3);
		delta.endDelta();
	}

	private void addPositionAndReplace(RWDelta delta, JsonObject res) throws Exception {
		// Check if user is replacing an object. If yes, add replace tag on
		// top of
		// create tag.
		if (res.has("replaceSourceId")) {
			delta.addValueTag("replace_source", 1);
			delta.addValueTag("source_id", getJSONOptString(res, "replaceSourceId"));
			delta.addValueTag("source_type", 4);
		}

		// Dropzones are written only when useDropzone is true and the array exists, so a dropzones
		// array with the flag off is ignored.
		if (getJSONOptBoolean(res, "useDropzone") && res.has("dropzones")) {
			JsonArray jsonArray22 = res.getAsJsonArray("dropzones");
			int length22 = jsonArray22.size();

			delta.addChild("dropzones");

			for (int i = 0; i < length22; i++) {
				delta.addChild("dropzone");
				JsonObject obj21 = jsonArray22.get(i).getAsJsonObject();
				// position and ax are optional per dropzone and are emitted only when present, so
				// a missing value is never sent as a default.
				if (obj21.has("position")) {
					delta.addAttribute("position", getJSONOptInt(obj21, "position"));
				}
				if (obj21.has("ax")) {
					delta.addAttribute("ax", getJSONOptInt(obj21, "ax"));
				}
				delta.addText(getJSONOptString(obj21, "dropzoneId"));
				delta.closeElement();
			}
			delta.closeElement();
		}
	}

	/**
	 * One builder serves both add (115) and update (195); update identifies the metric by mid,
	 * while add places it with nodeKey and treeType instead.
	 */
	private void createAddUpdateShortcutMetric(RWDelta delta, JsonObject res, boolean isUpdate) throws Exception {
		delta.startDelta(isUpdate ? 195 : 115);

		String dsid = getJSONOptString(res, "dsid");

		if (StringUtils.isNotEmpty(dsid)) {
			delta.addValueTag("rw_data_set_id", dsid);
			delta.addValueTag("rw_data_set_type", 3);
		}

		// function type
		delta.addValueTag("function_type", getJSONOptInt(res, "funcType"));

		// funcType2 is optional; a missing or non-positive value leaves function_type_2 out
		// entirely.
		int funcType = getJSONOptInt(res, "funcType2");
		if (funcType > 0) {
			delta.addValueTag("function_type_2", funcType);
		}

		if (isUpdate) {
			// metric id
			delta.addValueTag("metric_id", getJSONOptString(res, "mid"));
		} else {
			// node key
			String nodeKey = getJSONOptString(res, "nodeKey");

			if (StringUtils.isNotEmpty(nodeKey)) {
				delta.addValueTag("rw_node_key", nodeKey);
			}

			// The default of -1 means an absent treeType fails the positive check and no
			// rw_tree_type tag is written; zero is dropped the same way.
			int treeType = getJSONOptInt(res, "treeType", -1);

			if (treeType > 0) {
				delta.addValueTag("rw_tree_type", treeType);
			}
		}

		delta.addChild("fprms");
		{
			// A missing units array still yields an empty fprms element, because the child is
			// opened and closed regardless.
			JsonArray jsonArray = res.getAsJsonArray("units");

			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject obj = jsonArray.get(i).getAsJsonObject();

					// fprm
					delta.addChild("fprm");
					{
						// A unit with a non-empty id is sent as unit_id/unit_type and its cst is
						// ignored; cst is used only when id is empty, and a unit with neither
						// gives an empty fprm.
						if (getJSONOptString(obj, "id").length() != 0) {
							delta.addValueTag("unit_id", getJSONOptString(obj, "id"));
							delta.addValueTag("unit_type", getJSONOptInt(obj, "type"));
						} else {
							if (getJSONOptString(obj, "cst").length() != 0) {
								delta.addValueTag("cst", getJSONOptString(obj, "cst"));
							}
						}
					}
					delta.closeElement();

				}
			}
		}
		delta.closeElement();

		addGUID(delta, res);

		// auxiliary parameter
		{
			delta.addChild("auxiliary_parameter");

			{
				JsonArray jsonArray11 = res.getAsJsonArray("breakBys");
				int length11;
				// length11 is assigned only when the array is non-null, so the short-circuit keeps
				// it from being read uninitialized; empty arrays emit no break_by_units element.
				if (jsonArray11 != null && (length11 = jsonArray11.size()) > 0) {
					// add break by
					delta.addChild("break_by_units");
					for (int i = 0; i < length11; i++) {
						JsonObject obj10 = jsonArray11.get(i).getAsJsonObject();

						// A non-empty dmy replaces the unit reference for that entry; break-by
						// entries are flat tags with no per-entry wrapper, unlike sorts.
						String dmy = getJSONOptString(obj10, "dmy");
						if (StringUtils.isNotEmpty(dmy)) {
							delta.addValueTag("dmy", dmy);
						} else {
							delta.addValueTag("unit_id", getJSONOptString(obj10, "id"));
							delta.addValueTag("unit_type", getJSONOptInt(obj10, "type"));
						}
					}
					delta.closeElement();
				}
			}
			{
				JsonArray jsonArray17 = res.getAsJsonArray("sortBys");
				if (jsonArray17 != null && jsonArray17.size() > 0) {
					// add sort
					delta.addChild("sorts");
					for (int i = 0; i < jsonArray17.size(); i++) {
						JsonObject obj16 = jsonArray17.get(i).getAsJsonObject();
						String dmy = getJSONOptString(obj16, "dmy");

						// sort
						delta.addChild("sort");
						if (StringUtils.isNotEmpty(dmy)) {
							delta.addValueTag("dmy", dmy);
						} else {
							delta.addValueTag("unit_id", getJSONOptString(obj16, "id"));
							delta.addValueTag("unit_type", getJSONOptInt(obj16, "type"));
						}
						delta.closeElement();
					}
					delta.closeElement();
				}

			}
			{
				JsonArray jsonArray21 = res.getAsJsonArray("prs");
				if (jsonArray21 != null && jsonArray21.size() > 0) {
					delta.addChild("prs");
					for (int i = 0; i < jsonArray21.size(); i++) {
						JsonObject obj20 = jsonArray21.get(i).getAsJsonObject();

						delta.addChild("pr");
						delta.addAttribute("n", getJSONOptString(obj20, "n"));
						delta.addAttribute("v", getJSONOptString(obj20, "v"));
						delta.closeElement();
					}
					delta.closeElement();
				}
			}
			// Replace and dropzone tags go inside auxiliary_parameter, so this call must stay
			// before that element is closed.
			addPositionAndReplace(delta, res);
		}
		delta.closeElement();

		delta.endDelta();
	}

	public void addShortcutMetricHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		
		createAddUpdateShortcutMetric(delta, res, false);
	}

	public void updateShortcutMetricHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		
		createAddUpdateShortcutMetric(delta, res, true);
	}

	public void renameDatasetHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 164: Rename dataset.
		delta.startDelta(164);
		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "datasetID"));
		delta.addValueTag("name", getJSONOptString(res, "name"));
		delta.endDelta();
	}

	public void renameEmmaSrcTableHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		delta.startDelta(142);
		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));
		{
			delta.addChild("report_manipulations");
			{
				delta.addChild("report_manipulation");
				delta.addValueTag("report_manipulation_method", 116);
				{
					delta.addChild("stb");
					delta.addAttribute("did", getJSONOptString(res, "did"));
					delta.addAttribute("n", getJSONOptString(res, "n"));
					delta.closeElement();

				}
				delta.closeElement();
			}

			delta.addValueTag("accept_sql_manipulation", 1);
			delta.closeElement();
		}
		delta.endDelta();
	}

	public void editNodeHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 8
		delta.startDelta(8);
		delta.addValueTag("rw_tree_type", getJSONOptInt(res, "treeType"));
		delta.addValueTag("rw_node_key", getJSONOptString(res, "nodeKey"));
		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "datasetId"));
		delta.addValueTag("rw_data_set_type", 3);
		delta.endDelta();
	}

	private WebFormat getFormatObjFromJson(WebObjectsFactory factory, JsonObject formatObj, int unitType, int formatType, boolean isJson,
			boolean isHtmlEncoded) throws Exception {
		WebFormat format = newFormat(factory, unitType, formatType);
		// Extract each Format Type
		for (Map.Entry<String, JsonElement> entrySet : formatObj.entrySet()) {
			String formatTypeKey = entrySet.getKey();
			JsonObject unitTypeObj = entrySet.getValue().getAsJsonObject();

			// Update each of the unit type parameters
			for (Map.Entry<String, JsonElement> formats : unitTypeObj.entrySet()) {
				String unitTypeKey = formats.getKey();
				// Only these two key pairs carry a nested object; every other property value is
				// read as a string, and a nested object anywhere else would fail in getAsString.
				if (("FormattingSize".equals(formatTypeKey) && "LayoutXML".equals(unitTypeKey))
						|| ("FormattingHTML".equals(formatTypeKey) && "SurveyProps".equals(unitTypeKey))) {
					// For these nested properties, isJson selects between storing the raw JSON
					// text and converting it through setXMLLayoutProperty.
					if (!isJson) {
						setXMLLayoutProperty(format, formatTypeKey, unitTypeKey, formats.getValue().getAsJsonObject());
					} else {
						format.setValue(formatTypeKey, unitTypeKey, formats.getValue().getAsJsonObject().toString());
					}
				} else {
					String unitTypeProp = unitTypeObj.get(unitTypeKey).getAsString();
					// Decoding happens before the property is applied, so encoded entities such as
					// &amp;lt; are stored as the plain characters.
					if (isHtmlEncoded) {
						unitTypeProp = basicEncoder.decode(unitTypeProp);
					}
					updateRWUnitProperty(format, formatType, unitType, formatTypeKey, unitTypeKey, unitTypeProp);
				}
			}
		}
		return format;
	}

	/**
	 * Applies the formatting properties of the request to a document unit.
	 */
	public void formatHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		String clearIFWSource = getJSONOptString(res, "clearIFWSource");
		if (StringUtils.isNotEmpty(clearIFWSource)) {
			clearIFWSource(delta, clearIFWSource);
		}
		int unitType = getUnitType(res, "unitType");
		int formatType = getJSONOptInt(res, "formatType");
		boolean isJson = getJSONOptBoolean(res, "isJson");

		JsonObject format = res.get("format").getAsJsonObject();
		WebFormat webFormat = getFormatObjFromJson(factory, format, unitType, formatType, isJson,
				getJSONOptBoolean(res, "isHtmlEncoded"));

		// get uuid
		String unitId = getJSONOptString(res, "keyContext");
		// keyContext takes precedence; unitKey is the fallback only when keyContext is empty or
		// absent.
		if (StringUtils.isEmpty(unitId)) {
			unitId = getJSONOptString(res, "unitKey");
		}
		addFormatDelta(delta, unitId, unitType, webFormat, formatType);
	}

	public void setDefaultFormatHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		String[] applyOnTypes = getJSONOptString(res, "dssFormatTypes").split("\u001e");
		JsonObject format = res.get("format").getAsJsonObject();

		// 208: Set default formatting
		delta.startDelta(208);
		delta.addValueTag("apply_format", true);

		delta.addChild("rw_default_format_types");
		for (String t : applyOnTypes) {
			delta.addValueTag("rw_default_format_type", Integer.valueOf(t).intValue());
		}
		delta.closeElement();

		// Default formatting uses unit type -1 and format type 0, with no JSON-mode or HTML
		// decoding of the values.
		WebFormat webFormat = getFormatObjFromJson(factory, format, -1, 0, false, false);
		webFormat.generateDeltaBody(delta, false);

		delta.endDelta();
	}

	/**
	 * delta 226
	 * 
	 * @param delta
	 * @param factory
	 */
	public void useAlternateFilterTechniqueHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 226: Enable the alternate filter technique
		delta.startDelta(226);
		delta.addValueTag("rw_node_key", getJSONOptString(res, "nodeKey"));
		delta.addValueTag("rw_control_key", getJSONOptString(res, "ctlKey"));
		delta.addValueTag("rw_control_type", getJSONOptInt(res, "ctlType"));

		delta.addValueTag("enabled", getJSONOptInt(res, "pdf"));

		delta.endDelta();
	}

	public void importDashboardHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 0: Open empty document object if there is no existing document object
		startDelta(delta, res, 0, 52, null);

		String doid = getJSONOptString(res, "doid");
		String rid = getJSONOptString(res, "rid");

		if (StringUtils.isNotEmpty(doid)) {
			delta.addValueTag("doid", doid);
		} else if (StringUtils.isNotEmpty(rid)) {
			delta.addValueTag("rid", rid);
		}

		// No import options are set for a plain dashboard import; doid takes precedence over rid
		// and neither is sent when both are empty.
		int opts = 0;
		delta.addValueTag("import_rwd_options", opts);

		String newPanelKey = getJSONOptString(res, "newPanelKey");

		// A child panel key and analysis section type are sent only together, when newPanelKey is
		// present.
		if (StringUtils.isNotEmpty(newPanelKey)) {
			delta.addValueTag("rw_node_key_child", newPanelKey);

			// read from res
			int ast = getJSONOptInt(res, "analysisSectionType");
			delta.addValueTag("ast", ast);
		}
		delta.endDelta();

	}

	public void addLayoutHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		// 0: Open empty document object if there is no existing document
		// object
		startDelta(delta, res, 0, 52, "nodeKey", null);

		delta.addValueTag("doid", "4802DE4C4C18F434C75BFA84EC8A5E4B");
		delta.addValueTag("index", getJSONOptInt(res, "index"));

		// This option value of 1 differs from the 0 used by importDashboardHandler.
		int opts = 1;
		delta.addValueTag("import_rwd_options", opts);

		// titlePattern
		int titlePattern = getJSONOptInt(res, "titlePattern", 0);
		delta.addValueTag("rw_title_pattern", titlePattern);

		String newPanelKey = getJSONOptString(res, "newPanelKey");

		if (StringUtils.isNotEmpty(newPanelKey)) {
			delta.addValueTag("rw_node_key_child", newPanelKey);
			// read from res
			int ast = getJSONOptInt(res, "analysisSectionType");
			delta.addValueTag("ast", ast);
		}

		delta.endDelta();

		// Apply the selected layout or template 51
		startDelta(delta, res, 0, 51, "nodeKey", null);
		delta.endDelta();

	}

	public void duplLayoutHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 163: Duplicate node key
		delta.startDelta(163);
		delta.addValueTag("rw_node_key", getJSONOptString(res, "srcKey"));
		delta.addValueTag("rw_node_key_dest", getJSONOptString(res, "destKey"));
		delta.addValueTag("name", getJSONOptString(res, "name"));
		delta.addValueTag("index", getJSONOptInt(res, "index"));
		delta.endDelta();
		// 51: Apply the selected layout or template
		delta.startDelta(51);
		delta.addValueTag("rw_node_key", getJSONOptString(res, "destKey"));
		delta.endDelta();
	}

	public void changeFilteringHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		delta.startDelta(176);

		int treeType = getJSONOptInt(res, "treeType", -1);

		if (treeType > 0) {
			delta.addValueTag("rw_tree_type", treeType);
		}
		delta.addValueTag("rw_node_key", getJSONOptString(res, "nodeKey"));
		delta.addValueTag("flags", getJSONOptInt(res, "filterMode"));
		// isUC maps true to 1 and false or absent to 2.
		delta.addValueTag("ctp", getJSONOptBoolean(res, "isUC") ? 1 : 2);

		delta.endDelta();
	}
}
