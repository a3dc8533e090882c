package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * This task validates if a prompt would return an object that can be added to
 * the template. It returns true if the search restriction or, lacking one, the
 * suggested answers of the prompt specified by objectID contain only valid
 * object types, otherwise returns false.
 * 
 * Returns false if the prompt has neither a search restriction nor suggested
 * answers, if the search restriction has no types, if any object type is not
 * valid, or if objects of type 4 are mixed with objects of other types.
 * 
 * <table border='1'>
 * <tr>
 * <td>Param Name</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>objectID</td>
 * <td>This parameter specifies DSS ID of the object.</td>
 * </tr>
 * </table>
 */

public class ValidatePromptForTemplateTask extends AbstractAppTask
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.ValidatePromptForTemplateTask";
    private static final String TASK_DESC = 
            "This task validates if a prompt would return an object that can be added to the template ";
    protected static final String PARAM_DESC_OBJECT_ID = "This parameter specifies DSS ID of the object.";
        
    public ValidatePromptForTemplateTask()
    {
        super(TASK_DESC);        
        objectIDParam = addParameterMetadata("objectID",
            PARAM_DESC_OBJECT_ID, true, null);
    }

    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
        RequestKeys rk = context.getRequestKeys();
        checkForRequiredParameters(rk);
        // The prompt counts as valid until some check fails. The two flags track whether type 4
        // and non-type-4 entries have been seen, so that mixing them can be rejected.
        boolean validPrompt = true;
        boolean hasTypeFour = false;
        boolean hasOtherType = false;
        
        // Get the I-Server session.
        WebIServerSession session = context.getWebIServerSession("sessionState", null);
        if (session == null) {
            throw new TaskRequestMalformedException("Unable to obtain I-Server session.");
        }
        
        String objectID = objectIDParam.getValue(rk);
        try{    
            WebObjectSource objectSource = session.getFactory().getObjectSource();
            // Fetch the prompt and populate it with its definition.
            WebPrompt prompt = (WebPrompt) objectSource.getObject(objectID, 10, 2566);
            // The prompt's flags are set before populate() so that the definition gets loaded,
            // including the search restriction and suggested answers read below.
            prompt.setFlags(3);
            prompt.populate();

            WebSearch searchObject = null;
            WebFolder answers = null;
                        
            // Checks if the object has search restrictions
            if (((WebObjectsPrompt)prompt).getSearchRestriction() != null) {
                searchObject  = ((WebObjectsPrompt)prompt).getSearchRestriction();
                // An embedded search is already part of the prompt definition. Only a non-embedded
                // search needs its own populate() call before types() is read.
                if(!searchObject.isEmbedded())
                {
                    searchObject.setFlags(3);
                    searchObject.populate();
                }
                
                // Search types carry no subtype, so 0 is passed as the subtype. Type 1 therefore
                // always fails here, because it is only accepted with subtype 257.
                SimpleList types = searchObject.types();
                if(types.size() != 0)
                {
                    for(int i = 0; i < types.size(); i++)
                    {
                        // The list items are Integers
                        int type = (Integer) types.item(i);
                        
                        // The mix check runs after each flag update, so it fails on the first
                        // entry that joins type 4 with another type. For example, types [4, 12]
                        // fail on 12, while [12, 47] pass.
                        if(type == 4)
                        {
                            hasTypeFour = true;
                        }
                        else
                        {
                            hasOtherType = true;
                        }
                        
                        // Reject invalid types and any mix of type 4 with other types
                        if(!isValidObjectType(type, 0) 
                                || hasTypeFour && hasOtherType)
                        {
                            validPrompt = false;
                            break;
                        }
                    }                        
                }
                else
                {
                    // A search restriction with no types is treated as invalid rather than
                    // unrestricted.
                    validPrompt = false;
                }
                        
            } else if (((WebObjectsPrompt)prompt).getSuggestedAnswers(false) != null) {
                answers = ((WebObjectsPrompt)prompt).getSuggestedAnswers(false);
                // Cache the folder size before looping
                int suggestedAnswersFolderSize = answers.size();                
                // An empty suggested-answers folder skips the loop and leaves the prompt valid.
                for(int i = 0; i < suggestedAnswersFolderSize; i++)
                {
                    WebObjectInfo objInfo = answers.get(i);
                    int type = objInfo.getType();
                    int subType = objInfo.getSubType();
                    
                    if(type == 4)
                    {
                        hasTypeFour = true;
                    }
                    else
                    {
                        hasOtherType = true;
                    }
                    
                    // Unlike the search branch, the real subtype is used here, so a type 1 answer
                    // with subtype 257 can pass.
                    if(!isValidObjectType(type, subType) 
                            || hasTypeFour && hasOtherType)
                    {
                        validPrompt = false;
                        break;
                    }
                }
                
            } else {
                // there is no attached prompted object
                validPrompt = false;
            }
        } catch (WebObjectsException we) {
            // Only the message is kept. The cause and stack trace of the original exception are
            // dropped.
            throw new TaskException(we.getMessage());
        } catch (IllegalArgumentException e) {
            throw new TaskException(e.getMessage());
        }
        
        Block root = BlockFactory.getInstance().newBlock();
        // The result is returned as a single Boolean property "v" on the root block.
        root.setOrCreateProperty("v", "Boolean", validPrompt);
        context.setRootBlock(root, output);
    }

    /**
     * The following confirms that this is a valid object type for a template.
     * @param type
     * @param subType
     * @return boolean true if it is a valid object, false if invalid
     */
    private boolean isValidObjectType(int type, int subType)
    {
        // Type 1 is only accepted with subtype 257
        return type == 12 ||             
                type == 4 ||
                type == 47 ||
                type == 1 && subType == 257 ||
                type == 14 ||
                type == 3072 ||
                type == 1024 ||
                type == 257 ||
                type == 12032 ||
                type == 3587 ||
                type == 3585
                ;
    }
}
