/*
 * Updates how the columns of a cube source table map onto the forms of an attribute. The request
 * values are read from their parameter definitions and passed as a whole to
 * SetCubeAttributeFormMappingHandler.process inside HandlerTaskUtils.execute. The mapping flag
 * comes from formMapsFlagsStr when that string is non-empty, and from the int formMapsFlags
 * parameter otherwise. A message ID returned by the handler goes back to the caller in a root
 * block named MSG_ID.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.SetCubeAttributeFormMappingHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * All work happens in processRequest; the fields only hold the parameter definitions that the
 * constructor registers.
 */
public class SetCubeAttributeFormMappingTask extends AbstractAppTask {
    private static final String TASK_DESC = "Updates a cube's attribute form mapping.";

    private static final String PARAM_NAME_TABLE_ID = "tableId";
    private static final String PARAM_NEWATTRIBUTE = "newAttribute";
    private static final String PARAM_ATTRIBUTEID = "attributeId";
    private static final String PARAM_ATTRIBUTENAME = "attributeName";
    private static final String PARAM_IDMAPCOLUMNID = "idMapColumnId";
    private static final String PARAM_IDMAPFORMID = "idMapFormId";
    private static final String PARAM_IDMAPDISPLAYFORM = "idMapDisplayForm";
    private static final String PARAM_IDMAPDISPLAYName = "idMapDisplayName";
    private static final String PARAM_FORMMAPSCOLUMNIDS = "formMapsColumnIds";
    private static final String PARAM_FORMMAPSFORMIDS = "formMapsFormIds";
    private static final String PARAM_FORMMAPSDISPLAYFORMS = "formMapsDisplayForms";
    private static final String PARAM_FORMMAPSDISPLAYNAMES = "formMapsDisplayNames";
    private static final String PARAM_FORMMAPSREMOVES = "formMapsRemoves";
    private static final String PARAM_FORMMAPS_REMOVE_GEO = "formMapsRemoveGeoRoleFlags";
    private static final String PARAM_FORMMAPS_REMOVE_TIME = "formMapsRemoveTimeRoleFlags";
    private static final String PARAM_FORMMAPS_REMOVE_DERIVE = "formMapsRemoveDeriveFlags";
    private static final String PARAM_FORMMAPS_FLAGS = "formMapsFlags";
    private static final String PARAM_RECURSIVE = "recursive";
    private static final String PARAM_FORMMAPS_FLAGS_STR = "formMapsFlagsStr";

    /**
     * One definition per request parameter, created in the constructor and read once per request
     * in processRequest.
     */
    protected TaskParameterMetadata paramNewAttribute;
    protected TaskParameterMetadata paramTableId;
    protected TaskParameterMetadata paramAttributeId;
    protected TaskParameterMetadata paramAttributeName;
    protected TaskParameterMetadata paramIdMapColumnId;
    protected TaskParameterMetadata paramIdMapFormId;
    protected TaskParameterMetadata paramIdMapDisplayForm;
    protected TaskParameterMetadata paramIdMapDisplayName;

    protected TaskParameterMetadata paramFormMapsColumnIds;
    protected TaskParameterMetadata paramFormMapsFormIds;
    protected TaskParameterMetadata paramFormMapsDisplayForms;
    protected TaskParameterMetadata paramFormMapsDisplayNames;
    protected TaskParameterMetadata paramFormMapsRemoves;
    protected TaskParameterMetadata paramFormMapsRemoveGeoRoleFlags;
    protected TaskParameterMetadata paramFormMapsRemoveTimeRoleFlags;
    protected TaskParameterMetadata paramFormMapsRemoveDeriveFlags;

    protected TaskParameterMetadata paramFormMapsFlags;
    protected TaskParameterMetadata paramRecursive;
    protected TaskParameterMetadata paramFormMapsFlagsStr;

    /**
     * Registers the session state and message ID parameters, then every mapping parameter. The
     * third argument is false only for idMapDisplayName, formMapsDisplayNames, formMapsFlagsStr,
     * formMapsFlags and recursive, and true for the rest.
     */
    public SetCubeAttributeFormMappingTask(String taskDesc) {
        super(taskDesc);
        addSessionStateParam(false, null);
        addMessageIDParam(true, null);
        this.paramTableId = addParameterMetadata("tableId", "EMMA source table ID", true, null, "guid", null);
        this.paramNewAttribute = addParameterMetadata("newAttribute", "",
                true, Boolean.valueOf(false), "boolean", null);

        this.paramAttributeId = addParameterMetadata("attributeId", "",
                true, "", "guid", null);
        this.paramAttributeName = addParameterMetadata("attributeName", "",
                true, "", "string", null);
        this.paramIdMapColumnId = addParameterMetadata("idMapColumnId", "",
                true, "", "guid", null);
        this.paramIdMapFormId = addParameterMetadata("idMapFormId", "",
                true, "", "guid", null);
        this.paramIdMapDisplayForm = addParameterMetadata("idMapDisplayForm", "",
                true, "", "string", null);
        this.paramIdMapDisplayName = addParameterMetadata("idMapDisplayName", "",
                false, "", "string", "");

        this.paramFormMapsColumnIds = addParameterMetadata("formMapsColumnIds", "",
                true, "", "string", null);
        this.paramFormMapsFormIds = addParameterMetadata("formMapsFormIds", "",
                true, "", "string", null);
        this.paramFormMapsDisplayForms = addParameterMetadata("formMapsDisplayForms", "",
                true, "", "string", null);
        this.paramFormMapsDisplayNames = addParameterMetadata("formMapsDisplayNames", "",
                false, "", "string", "");
        this.paramFormMapsRemoves = addParameterMetadata("formMapsRemoves", "",
                true, "", "string", null);
        this.paramFormMapsRemoveGeoRoleFlags = addParameterMetadata("formMapsRemoveGeoRoleFlags", "",
                true, "", "string", null);
        this.paramFormMapsRemoveTimeRoleFlags = addParameterMetadata("formMapsRemoveTimeRoleFlags", "",
                true, "", "string", null);
        this.paramFormMapsFlagsStr = addParameterMetadata("formMapsFlagsStr", "",
                false, "", "string", null);
        this.paramFormMapsRemoveDeriveFlags = addParameterMetadata("formMapsRemoveDeriveFlags", "",
                true, "", "string", null);

        // Declared as int with the default written as the string "2"; its value is used only when
        // formMapsFlagsStr is empty.
        this.paramFormMapsFlags = addParameterMetadata("formMapsFlags", "mapping change flag",
                false, "2", "int", null);
        this.paramRecursive = addParameterMetadata("recursive", "recursive attribute",
                false, "", "string", null);
    }

    public SetCubeAttributeFormMappingTask() {
        this("Updates a cube's attribute form mapping.");
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput response)
            throws TaskException {
        RequestKeys params = context.getRequestKeys();

        // Checked before any value is read, so the getters below run only on a request that passed
        // this check.
        checkForRequiredParameters(params);

        // The session is used only to obtain the objects factory that the handler receives.
        WebIServerSession session = context.getWebIServerSession("sessionState", null);

        boolean newAttribute = this.paramNewAttribute.getBooleanValue(params);
        // These locals are captured by the anonymous HandlerCall below, which Java allows only for
        // final or effectively final variables; newAttribute qualifies without the keyword because
        // it is never reassigned.
        final String tableId = this.paramTableId.getValue(params);

        final String attributeId = this.paramAttributeId.getValue(params);
        final String attributeName = this.paramAttributeName.getValue(params);
        final String idMapColumnId = this.paramIdMapColumnId.getValue(params);
        final String idMapFormId = this.paramIdMapFormId.getValue(params);
        final String idMapDisplayForm = this.paramIdMapDisplayForm.getValue(params);
        final String idMapDisplayName = this.paramIdMapDisplayName.getValue(params);

        final String formMapsColumnIds = this.paramFormMapsColumnIds.getValue(params);
        final String formMapsFormIds = this.paramFormMapsFormIds.getValue(params);
        final String formMapsDisplayForms = this.paramFormMapsDisplayForms.getValue(params);
        // Read here but not included in either handler call below, just like idMapDisplayName
        // above.
        final String formMapsDisplayNames = this.paramFormMapsDisplayNames.getValue(params);
        final String formMapsRemoves = this.paramFormMapsRemoves.getValue(params);
        final String formMapsRemoveGeo = this.paramFormMapsRemoveGeoRoleFlags.getValue(params);
        final String formMapsRemoveTime = this.paramFormMapsRemoveTimeRoleFlags.getValue(params);
        final String formMapsRemoveDerive = this.paramFormMapsRemoveDeriveFlags.getValue(params);

        final int formMapsFlags = this.paramFormMapsFlags.getIntValue(params);
        // The message ID parameter is passed to the handler as the instance ID.
        final String instanceID = this.msgIDParam.getValue(params);
        final String recursiveFlag = this.paramRecursive.getValue(params);
        final String formMapsFlagsStr = this.paramFormMapsFlagsStr.getValue(params);

        final WebObjectsFactory factory = session.getFactory();

        // The call runs through HandlerTaskUtils.execute, and its String result is the message ID
        // checked below.
        String msgId = (String) HandlerTaskUtils.execute(new HandlerCall<String>() {
            @Override
            public String execute() throws HandlerException, TaskException {
                // The two branches differ only in the flag argument. For example, formMapsFlagsStr
                // "5" passes 5, while an empty string passes formMapsFlags. A non-numeric string
                // makes Integer.parseInt throw NumberFormatException.
                if (formMapsFlagsStr.equals(""))
                    return SetCubeAttributeFormMappingHandler.process(factory, newAttribute, tableId,
                            attributeId, attributeName, idMapColumnId, idMapFormId, idMapDisplayForm,
                            formMapsColumnIds, formMapsFormIds,
                            formMapsDisplayForms, formMapsRemoves, formMapsRemoveGeo, formMapsRemoveTime, formMapsRemoveDerive, formMapsFlags,
                            instanceID, recursiveFlag);
                // Reached when formMapsFlagsStr is non-empty; the parsed string takes the place of
                // the formMapsFlags parameter.
                return SetCubeAttributeFormMappingHandler.process(factory, newAttribute, tableId, attributeId,
                        attributeName, idMapColumnId, idMapFormId, idMapDisplayForm,
                        formMapsColumnIds, formMapsFormIds,
                        formMapsDisplayForms, formMapsRemoves, formMapsRemoveGeo, formMapsRemoveTime, formMapsRemoveDerive,
                        Integer.parseInt(formMapsFlagsStr),
                        instanceID, recursiveFlag);
            }
        });

        // When the handler returns null, no root block is set and the response gets no content
        // from this task.
        if (msgId != null) {
            Block root = BlockFactory.getInstance().newBlock();
            root.setName("MSG_ID");
            // The message ID is exposed as a String property named msgid on the MSG_ID block.
            root.setOrCreateProperty("msgid", "String", msgId);

            // The block is written to the primary content, which is created if it does not exist
            // yet.
            context.setRootBlock(root, response.getPrimaryContent(true));
        }
    }
}
