/*
 * Builds an XML delta that maps the forms of one attribute to columns of a cube source table, then
 * applies it to the report instance named by the message ID parameter. processRequest reads the
 * parameters. getDeltaXml wraps a set_cube_mapping manipulation in a vss/vpr envelope and hands
 * the mapping entries to either the new-attribute writer or the edit-attribute writer. The
 * per-form parameters are comma-separated lists read by position, so the i-th entry of each list
 * belongs to the same column. When applying the changes returns a message ID, that ID is placed in
 * a block named MSG_ID as the task's output.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class SetCubeAttributeFormMappingTask extends AbstractAppTask {
	/**
	 * Opens the envelope elements in nesting order and adds the mapping entries inside mpcs. It
	 * then closes back out and returns the serialized string. The caller's operation and axis
	 * lists arrive in the writers as the removes and remove-flag lists.
	 */
	private static String getDeltaXml(String tableId, 
			                            boolean newAttribute, 
			                            String attributeId,
			                            String attributeName,
			                            String idCol, 
			                            String idFormId, 
			                            String idFormIsDisplayForm, 
			                            String cols, 
			                            String fids, 
			                            String isDisplayForm, 
			                            String operation, 
			                            String axisZero,
			                            String axisOne,
			                            String axisTwo) {
		XMLBuilder xml = new XMLBuilder();
		xml.addChild("vss");
			xml.addChild("vpr");
				xml.addChild("report_manipulations");
					xml.addChild("report_manipulation");
					xml.addValueTag("report_manipulation_method", 119); // set cube attribute mapping
						xml.addChild("set_cube_mapping");
						// The attribute is added right after addChild, so tbid is set on
						// set_cube_mapping.
						xml.addAttribute("tbid", tableId);
						    xml.addChild("cube_map");
							    xml.addChild("mpcs");
							         // Only the edit path receives attributeId, idFormId and the
							         // operation list. A new attribute has no ID yet.
							         if (newAttribute) {
							               getMappingXmlNewAttribute(
							                          xml,
							                          attributeName,
							                          idCol,
							                          idFormIsDisplayForm,
							                          cols,
							                          fids,
							                          isDisplayForm,
							                          axisZero,							                          
							                          axisOne,						                          
							                          axisTwo);
							         } else {					                       
							                  getMappingXmlEditAttribute(
							                          xml,
							                          attributeId,
							                          attributeName,
							                          idCol,
							                          idFormId,
							                          idFormIsDisplayForm,
							                          cols,
							                          fids,
							                          isDisplayForm,
							                          operation,
							                          axisZero,							                          
							                          axisOne,						                          
							                          axisTwo);							    	  
							         } 
									// These four closes end mpcs, cube_map, set_cube_mapping and
									// report_manipulation, in that order.
									xml.closeElement();
							    xml.closeElement();
							xml.closeElement();
						xml.closeElement();
				// After those closes, accept_sql_manipulation is written inside
				// report_manipulations, next to the manipulation.
				xml.addValueTag("accept_sql_manipulation", 1);	
				// Closes the remaining report_manipulations, vpr and vss elements so the string is
				// complete.
				xml.closeAll();
				
		return xml.toString();
	}

	/**
	 * Writes the mappings of an existing attribute: the ID form first, then the
	 * other forms. Forms whose remove flag is "-1" are written as unmapped columns.
	 */
	private static void getMappingXmlEditAttribute(
			XMLBuilder xml, String attributeId,	String attributeName,
			String idMapColumnId, String idMapFormId, String idMapDisplayForm,
			String formMapsColumnIds, String formMapsFormIds, String formMapsDisplayForms,
			String formMapsRemoves, String formMapsRemoveGeoRoleFlags,
			String formMapsRemoveTimeRoleFlags, String formMapsRemoveDeriveFlags) {
		// Every list is indexed in parallel with cols, so each one needs at least as many
		// comma-separated entries as formMapsColumnIds.
		String[] cols = StringUtils.split(formMapsColumnIds,",");
		String[] fids = StringUtils.split(formMapsFormIds,",");
		String[] dforms = StringUtils.split(formMapsDisplayForms,",");
		String[] operations = StringUtils.split(formMapsRemoves, ",");
		String[] axisZero = StringUtils.split(formMapsRemoveGeoRoleFlags, ",");
		String[] axisOne = StringUtils.split(formMapsRemoveTimeRoleFlags, ",");
		String[] axisTwo = StringUtils.split(formMapsRemoveDeriveFlags, ",");
		// The ID form's mpc is written first and carries the existing attribute ID together with
		// the alias.
		xml.addChild("mpc");		
		xml.addAttribute("did", idMapColumnId);
		xml.addAttribute("oid", attributeId);
		xml.addAttribute("alias", attributeName);
		xml.addAttribute("frmid", idMapFormId);
		xml.addAttribute("fg", 2);
		xml.addAttribute("isdf", idMapDisplayForm);
		// Checks every column against the ID column. For each match, it adds georole, timerole or
		// drvflgs with value "0" where that position's flag is "1". Unlike the new-attribute
		// writer, the scan does not stop at the first match.
		int axisMatchId = 0;
		while (axisMatchId<cols.length){
			if(StringUtils.isEqual(cols[axisMatchId], idMapColumnId)) {
				if ("1".equals(axisZero[axisMatchId])) {
					xml.addAttribute("georole", "0");
				}
				if ("1".equals(axisOne[axisMatchId])) {
					xml.addAttribute("timerole", "0");
				}
				if ("1".equals(axisTwo[axisMatchId])) {
					xml.addAttribute("drvflgs", "0");
				}
			}
			axisMatchId++;
		}
		// The ID mpc is closed here, so the role attributes above end up on it and not on the
		// later entries.
		xml.closeElement();
		// Each column other than the ID column gets its own mpc, because the ID column was already
		// written above.
		for(int i=0; i<cols.length; i++) {
			if(!StringUtils.isEqual(cols[i], idMapColumnId)) {
				// An operation of "-1" unmaps the column: oid is empty, ot is 12, and no form ID
				// or role flags are written. Example: cols "c1,c2,c3" with ID c1 and operations
				// "0,-1,0" unmaps c2 and maps c3 to attributeId with fids[2].
				if(StringUtils.isEqual(operations[i], "-1")) {
					xml.addChild("mpc");
					xml.addAttribute("did", cols[i]);
					xml.addAttribute("oid", "");
					xml.addAttribute("ot", 12);
					xml.addAttribute("fg", 2);
					xml.closeElement();
				} else {
					xml.addChild("mpc");
					xml.addAttribute("did", cols[i]);
					xml.addAttribute("oid", attributeId);
					xml.addAttribute("frmid", fids[i]);
					xml.addAttribute("isdf", dforms[i]);
					xml.addAttribute("fg", 2);
					if ("1".equals(axisZero[i])) {
						xml.addAttribute("georole", "0");
					}
					if ("1".equals(axisOne[i])) {
						xml.addAttribute("timerole", "0");
					}
					if ("1".equals(axisTwo[i])) {
						xml.addAttribute("drvflgs", "0");
					}
					xml.closeElement();
				}	
			}
		}
		
		
		
	}

	/**
	 * Writes the mappings of a new attribute: the ID form first, then the
	 * other forms, which refer to the ID column.
	 */
	private static void getMappingXmlNewAttribute(XMLBuilder xml,
			String attributeName, String idMapColumnId, String idMapDisplayForm,
			String formMapsColumnIds, String formMapsFormIds, 
			String formMapsDisplayForms, String formMapsRemoveGeoRoleFlags,
			String formMapsRemoveTimeRoleFlags, String formMapsRemoveDeriveFlags) {
		
		// Every list is indexed in parallel with cols, so each needs at least as many entries as
		// formMapsColumnIds.
		String[] cols = StringUtils.split(formMapsColumnIds,",");
		String[] fids = StringUtils.split(formMapsFormIds,",");
		String[] dforms = StringUtils.split(formMapsDisplayForms,",");
		String[] axisZero = StringUtils.split(formMapsRemoveGeoRoleFlags, ",");
		String[] axisOne = StringUtils.split(formMapsRemoveTimeRoleFlags, ",");
		String[] axisTwo = StringUtils.split(formMapsRemoveDeriveFlags, ",");
		// The ID mpc has an empty oid, ot 12 and the alias, because the new attribute has no
		// object ID yet.
		xml.addChild("mpc");		
		xml.addAttribute("did", idMapColumnId);
		xml.addAttribute("alias", attributeName);
		xml.addAttribute("oid", "");
		xml.addAttribute("ot", 12);
		xml.addAttribute("fg", 2);
		xml.addAttribute("isdf", idMapDisplayForm);
		// Stops at the first column equal to the ID column. If no column matches, the ID mpc gets
		// no role attributes.
		int axisMatchId = 0;
		while (axisMatchId<cols.length){
			if(StringUtils.isEqual(cols[axisMatchId], idMapColumnId)) {
				if ("1".equals(axisZero[axisMatchId])) {
					xml.addAttribute("georole", "0");
				}
				if ("1".equals(axisOne[axisMatchId])) {
					xml.addAttribute("timerole", "0");
				}
				if ("1".equals(axisTwo[axisMatchId])) {
					xml.addAttribute("drvflgs", "0");
				}
				break;
			} else {
				axisMatchId++;
			}		
		}
		xml.closeElement();
			
		// Other forms are tied to the new attribute through cmid, which holds the ID column,
		// instead of through an oid.
		for(int i=0; i<cols.length; i++) {
			if(!StringUtils.isEqual(cols[i], idMapColumnId)) {
				xml.addChild("mpc");
				xml.addAttribute("did", cols[i]);
				xml.addAttribute("cmid", idMapColumnId);
				xml.addAttribute("frmid", fids[i]);
				xml.addAttribute("isdf", dforms[i]);
				xml.addAttribute("fg", 2);
				if ("1".equals(axisZero[i])) {
					xml.addAttribute("georole", "0");
				}
				if ("1".equals(axisOne[i])) {
					xml.addAttribute("timerole", "0");
				}
				if ("1".equals(axisTwo[i])) {
					xml.addAttribute("drvflgs", "0");
				}
				xml.closeElement();				
			}
		}			
	}

	private static final String TASK_DESC = "Updates a cube's attribute form mapping.";
	
	private static final String PARAM_NAME_TABLE_ID = "tableId";
	private static final String PARAM_NEWATTRIBUTE = "newAttribute";
	private static final String PARAM_ATTRIBUTEID = "attributeId";
	private static final String PARAM_ATTRIBUTENAME = "attributeName";
	private static final String PARAM_IDMAPCOLUMNID = "idMapColumnId";
    private static final String PARAM_IDMAPFORMID = "idMapFormId";
    private static final String PARAM_IDMAPDISPLAYFORM = "idMapDisplayForm";
	private static final String PARAM_FORMMAPSCOLUMNIDS = "formMapsColumnIds";
	private static final String PARAM_FORMMAPSFORMIDS = "formMapsFormIds";
	private static final String PARAM_FORMMAPSDISPLAYFORMS = "formMapsDisplayForms";
	private static final String PARAM_FORMMAPSREMOVES = "formMapsRemoves";
	private static final String PARAM_FORMMAPS_REMOVE_GEO = "formMapsRemoveGeoRoleFlags";
	private static final String PARAM_FORMMAPS_REMOVE_TIME = "formMapsRemoveTimeRoleFlags";
	private static final String PARAM_FORMMAPS_REMOVE_DERIVE = "formMapsRemoveDeriveFlags";

	/**
	 * Each field reads one request parameter, declared in the constructor under the matching
	 * PARAM_ name.
	 */
	protected TaskParameterMetadata paramNewAttribute;
	protected TaskParameterMetadata paramTableId;
	protected TaskParameterMetadata paramAttributeId;
	protected TaskParameterMetadata paramAttributeName;
	protected TaskParameterMetadata paramIdMapColumnId;
	protected TaskParameterMetadata paramIdMapFormId;
	protected TaskParameterMetadata paramIdMapDisplayForm;
	protected TaskParameterMetadata paramFormMapsColumnIds;
	protected TaskParameterMetadata paramFormMapsFormIds;
	protected TaskParameterMetadata paramFormMapsDisplayForms;
	protected TaskParameterMetadata paramFormMapsRemoves;
	protected TaskParameterMetadata paramFormMapsRemoveGeoRoleFlags;
	protected TaskParameterMetadata paramFormMapsRemoveTimeRoleFlags;
	protected TaskParameterMetadata paramFormMapsRemoveDeriveFlags;
	
	public SetCubeAttributeFormMappingTask() {
		this(TASK_DESC);
	}
	
	
	public SetCubeAttributeFormMappingTask(String description) {
		super(description);
		addSessionStateParam(false, null);
		// The message ID parameter is required. Its value selects the report instance that the
		// manipulation is applied to.
		addMessageIDParam(true, null);
		paramTableId = addParameterMetadata(PARAM_NAME_TABLE_ID, "EMMA source table ID", true, null, "guid", null);
		// newAttribute defaults to false, so the edit path is taken unless the request says
		// otherwise.
		paramNewAttribute = addParameterMetadata(PARAM_NEWATTRIBUTE, "", true, Boolean.valueOf(false), "boolean", null);
		paramAttributeId = addParameterMetadata(PARAM_ATTRIBUTEID, "", true, "", "guid", null);
		paramAttributeName = addParameterMetadata(PARAM_ATTRIBUTENAME, "", true, "", "string", null);
		paramIdMapColumnId = addParameterMetadata(PARAM_IDMAPCOLUMNID, "", true, "", "guid", null);
		paramIdMapFormId = addParameterMetadata(PARAM_IDMAPFORMID, "", true, "", "guid", null);
		paramIdMapDisplayForm = addParameterMetadata(PARAM_IDMAPDISPLAYFORM, "", true, "", "string", null);
		paramFormMapsColumnIds = addParameterMetadata(PARAM_FORMMAPSCOLUMNIDS, "", true, "", "string", null);
		paramFormMapsFormIds = addParameterMetadata(PARAM_FORMMAPSFORMIDS, "", true, "", "string", null);
		paramFormMapsDisplayForms = addParameterMetadata(PARAM_FORMMAPSDISPLAYFORMS, "", true, "", "string", null);
		paramFormMapsRemoves = addParameterMetadata(PARAM_FORMMAPSREMOVES, "", true, "", "string", null);
		paramFormMapsRemoveGeoRoleFlags = addParameterMetadata(PARAM_FORMMAPS_REMOVE_GEO, "", true, "", "string", null);
		paramFormMapsRemoveTimeRoleFlags = addParameterMetadata(PARAM_FORMMAPS_REMOVE_TIME, "", true, "", "string", null);
		paramFormMapsRemoveDeriveFlags = addParameterMetadata(PARAM_FORMMAPS_REMOVE_DERIVE, "", true, "", "string", null);
	}
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		
		// The session is used only to reach the object factory and its report source.
		WebIServerSession wiSession = context.getWebIServerSession("sessionState", null);
		
		boolean newAttribute = paramNewAttribute.getBooleanValue(requestKeys);
		String tableId = paramTableId.getValue(requestKeys);
		String attributeId = paramAttributeId.getValue(requestKeys);
		String attributeName = paramAttributeName.getValue(requestKeys);
		String idMapColumnId = paramIdMapColumnId.getValue(requestKeys);
		String idMapFormId = paramIdMapFormId.getValue(requestKeys);
		String idMapDisplayForm = paramIdMapDisplayForm.getValue(requestKeys);
		String formMapsColumnIds = paramFormMapsColumnIds.getValue(requestKeys);
		String formMapsFormIds = paramFormMapsFormIds.getValue(requestKeys);
		String formMapsDisplayForms = paramFormMapsDisplayForms.getValue(requestKeys);
		String formMapsRemoves = paramFormMapsRemoves.getValue(requestKeys);
		String formMapsRemove_Geo = paramFormMapsRemoveGeoRoleFlags.getValue(requestKeys);
		String formMapsRemove_Time = paramFormMapsRemoveTimeRoleFlags.getValue(requestKeys);
		String formMapsRemove_Derive = paramFormMapsRemoveDeriveFlags.getValue(requestKeys);
		
		// The report source resolves the message ID into the report instance whose manipulator
		// applies the delta.
		WebReportSource source = wiSession.getFactory().getReportSource();
		WebReportManipulation manipulator = null;
		
		// The delta is built from the raw parameter strings. The writers split the lists and match
		// entries by position.
		String deltaXml = getDeltaXml(tableId,
				                newAttribute,
				                attributeId,
								attributeName, 								
								idMapColumnId,
								idMapFormId,
								idMapDisplayForm,
								formMapsColumnIds, 
								formMapsFormIds, 
                                formMapsDisplayForms, 
                                formMapsRemoves,
                                formMapsRemove_Geo,
                                formMapsRemove_Time,
                                formMapsRemove_Derive
		);

		String infoMessgeId = null;
		try {
			// msgIDParam is the parameter added by addMessageIDParam in the constructor.
			manipulator = source.getInstance(msgIDParam.getValue(requestKeys)).getReportManipulator();
			// The execution and result flags are set on the manipulator before applyChanges so
			// that they apply to that call.
			manipulator.setExecutionFlags((int)17301504);
			manipulator.setResultFlags((int)1234833824);
			// applyChanges returns an object whose message ID becomes the task's response.
			infoMessgeId = manipulator.applyChanges(deltaXml).getMessageID();
		} catch (WebObjectsException e) {
			// Both manipulation exceptions are wrapped in TaskException, so callers deal with a
			// single exception type.
			throw new TaskException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}
		// When no message ID comes back, no root block is set and the task produces no block.
		if (infoMessgeId != null) {
			Block block = BlockFactory.getInstance().newBlock();
			block.setName("MSG_ID");
			block.setOrCreateProperty("msgid", "String", infoMessgeId);
			context.setRootBlock(block, output.getPrimaryContent(true));
		}
	}
}
