package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Enumeration;

/**
 * This tasks retrieves the custom messages from application session for a specific locale. 
 * 
 * Input parameter:
 * 	localeID			[optional] This is the local ID used for lookup messages.
 * 						If not specified, the local from current application session will be used.
 * 
 * Output:
 * 	Output root block contains a "descriptors" list with one block per message,
 * 	holding the message key in "key" and its text in "v".
 * 
 */
public class GetCustomDescriptorsTask extends AbstractAppTask {
	
	/**
	 * 
	 * @param description Task description
	 */
	public GetCustomDescriptorsTask(String description) {
		super(description);
		
		addSessionStateParam(false, null);
		localeIdParam = addParameterMetadata(PARAM_NAME_LOCALEID, "The locale ID to localize on for descriptors. If this parameter is missing, the locale in application session will be used.", false, null, "int", null);
	}
	
	/**
	 * Constructs using the default description.
	 */	
	public GetCustomDescriptorsTask() {
		this(TASK_DESC);
	}
	
	private static final String TASK_DESC = "This is the task for retrieving custom descriptors for certain locale.";
	public static final String PARAM_NAME_LOCALEID = "localeID";
	
	private TaskParameterMetadata localeIdParam;
	
	private String BLOCK_NAME_BASEBLOCK = "BaseBlock";
	private String BLOCK_PARAM_NAME_DESCS = "descriptors";
	private String BLOCK_PARAM_NAME_KEY = "key";
	private String BLOCK_PARAM_NAME_VALUE = "v";
 
	/* (non-Javadoc)
	 * @see com.ralrerix.web.tasks.ITask#processRequest(com.ralrerix.web.tasks.TaskRequestContext, com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput out)
			throws TaskException {		
		
		AppContext appContext = ((AppTaskRequestContext)context).getAppContext();

		RequestKeys requestKeys = context.getRequestKeys();
		String localeIdStr = localeIdParam.getValue(requestKeys);
		
		// A missing localeID passes null, leaving the locale choice to the messages manager.
		Messages localizedMessages = appContext.getMessagesManager().getCustomMessages(localeIdStr);
				
		//get block
		BlockProperty bp = context.getRootBlock(BLOCK_NAME_BASEBLOCK, out).getOrCreateProperty(BLOCK_PARAM_NAME_DESCS, "List");
		BlockList bloclList = BlockFactory.getInstance().newBlockList();
		bp.setValue(bloclList);
		
		// With no custom messages the "descriptors" list stays empty rather than absent.
		if (localizedMessages != null) {		
			for (Enumeration e = localizedMessages.getKeys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				String value = localizedMessages.getString(key);
				try {
					//Set block values
					Block valBlock = BlockFactory.getInstance().newBlock(BLOCK_NAME_BASEBLOCK);
					BlockProperty valBlockProp1 = valBlock.getOrCreateProperty(BLOCK_PARAM_NAME_KEY, "String");
					valBlockProp1.setValue(key);
					
					BlockProperty valBlockProp2 = valBlock.getOrCreateProperty(BLOCK_PARAM_NAME_VALUE, "String");
					valBlockProp2.setValue(value);
					
					bloclList.add(valBlock);			
					
				} catch (Exception ex) {
					// Unlike GetBundlesTask, any failure building one entry aborts the whole
					// request.
					throw new TaskRequestMalformedException(ex);
				}
			}
		}
	}		
}
