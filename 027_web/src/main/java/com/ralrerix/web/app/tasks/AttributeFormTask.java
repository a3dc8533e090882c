/*
 * Lists the forms of one attribute within a report or document instance, writing one block per
 * form into an "objects" list on the output's root block. The request's message ID and object type
 * locate the instance through AnswerPromptsTask, and the attribute is fetched by ID from the
 * session's object source. For a report the forms come from its working set. For a document every
 * dataset's working set is read and forms are de-duplicated by name. Every failure inside the main
 * try is wrapped in a TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.transforms.MojoAttributeTransform;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.AnswerPromptsTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.HashSet;
import java.util.Set;

/**
 * Retrieve attribute forms
 */
public class AttributeFormTask extends AbstractAppTask {
    private final static String PARAM_NAME_ATTRIBUTE_ID = "attributeID";
    private final static String PARAM_NAME_OBJECT_TYPE = "objectType";

    private static final String TASK_DESC = "This provides the ability to retrive the attribute forms information.";

    private static final String BLP_ROOT_OBJECTS = "objects";

    private TaskParameterMetadata attributeIDParam;
    private TaskParameterMetadata objectTypeParam;

    /**
     * All four parameters are registered as required, so checkForRequiredParameters rejects a
     * request missing any of them.
     */
    public AttributeFormTask() {
        super(TASK_DESC);

        addSessionStateParam(true, null);
        addMessageIDParam(true, null);
        attributeIDParam = addParameterMetadata(PARAM_NAME_ATTRIBUTE_ID, "This is attribute id", true, null);
        objectTypeParam = addParameterMetadata(PARAM_NAME_OBJECT_TYPE, "This parameter indicates whether it's a report or document.", true, null);

    }

    public void processRequest(TaskRequestContext reqContext, TaskOutput taskOutput) throws TaskException {

        RequestKeys req = reqContext.getRequestKeys();
        checkForRequiredParameters(req);

        // Only the session state key is passed; a null ID key means the session cannot be restored
        // from a session ID alone.
        WebIServerSession session = reqContext.getWebIServerSession(sessionStateParam.getName(), null);

        try {
            // A non-numeric object type throws NumberFormatException, which becomes a
            // TaskException in the catch below.
            int objectType = Integer.valueOf(objectTypeParam.getValue(req));
            String msgID = msgIDParam.getValue(req);
            String attrId = attributeIDParam.getValue(req);
            WebObjectsFactory webObjectsFactory = session.getFactory();

            WebResultSetInstance instance = AnswerPromptsTask.getResultSetInstance(webObjectsFactory, msgID, -1, objectType);
            instance.pollStatusOnly();
            // 12: attribute object type
            WebAttribute attr = (WebAttribute) webObjectsFactory.getObjectSource().getObject(attrId, 12);

            BlockFactory blockFactory = BlockFactory.getInstance();

            Block rootBlock = reqContext.getRootBlock("", taskOutput.getPrimaryContent(true));
            BlockList objectBlockList = blockFactory.newBlockList();
            // The list is attached to the root block before it is filled; an object type other
            // than the two handled below leaves it empty.
            rootBlock.setOrCreateProperty(BLP_ROOT_OBJECTS, "List", objectBlockList);
            // 3: report, 55: document
            if (objectType == 3) {
                // For reports there is no de-duplication: every form from the working set gets its
                // own block.
                WebAttributeForms attrForms = ((WebReportInstance) instance).getWorkingSet().getAllForms(attr);

                for (int i = 0; i < attrForms.size(); i++) {
                    Block obBlock = MojoAttributeTransform.createAttrFormBlock(attr, attrForms.get(i));
                    objectBlockList.add(obBlock);
                }
            } else if (objectType == 55) {
                RWDataSets rwDataSets = ((RWInstance) instance).getDefinition().getDataSets();
                // keep track of the attribute forms in order to avoid
                // duplicates
                Set<String> formNames = new HashSet<String>();

                // The first dataset that carries a form name wins; for example, datasets holding
                // (ID, DESC) and (ID) yield blocks for ID and DESC only, in that order.
                for (int i = 0; i < rwDataSets.size(); i++) {
                    WebAttributeForms attrForms;
                    // The try wraps each dataset separately, so an IllegalArgumentException only
                    // skips that one dataset and the loop goes on.
                    try {
                        attrForms = rwDataSets.get(i).getWorkingSet().getWorkingSetForms(attr);
                        for (int j = 0; j < attrForms.size(); j++) {
                            WebAttributeForm attrForm2 = attrForms.get(j);
                            if (!formNames.contains(attrForm2.getName())) {
                                formNames.add(attrForm2.getName());
                                Block obBlock = MojoAttributeTransform.createAttrFormBlock(attr, attrForm2);
                                objectBlockList.add(obBlock);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // data set without this attribute; skip it
                    }

                }

            }

        } catch (Exception e) {
            // ClassCastException from an instance of the wrong kind is wrapped here as well, with
            // the original exception kept as the cause.
            throw new TaskException(e);
        }
    }
}
