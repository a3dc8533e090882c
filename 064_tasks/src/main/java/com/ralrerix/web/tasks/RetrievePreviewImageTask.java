package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebBlob;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;

/**
 *This task retrieves preview image of a report or document from Intelligence Server
 *
 */
public class RetrievePreviewImageTask extends AbstractBaseTask {

	private static final String PARAM_PARENT_ID = "parentID";
	
	private TaskParameterMetadata parentIDParam;
	
	/**
	 * Constructor. In addition to add into the list of parameters accepted, it adds the task description.
	 */
	public RetrievePreviewImageTask() {
		super("This task retrieves preview image of a report or document from Intelligence Server.");
		
		addSessionStateParam(false, null);
		addMessageIDParam(true, null);
		addResultFlagsParam(false, null);
		addMaxWaitParam(false);
		addPollingFrequencyParam(false);
		parentIDParam = addParameterMetadata(PARAM_PARENT_ID, "The ID of the report or document corresponding to the preview image", false, null, "guid", null);
	}

	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput output)
			throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);

		// Retrieve the Web IServer session state object
		WebObjectSource iServerObj = context.getWebIServerSession("sessionState", "mstrSessionID").getFactory().getObjectSource();
		
		Block block = BlockFactory.getInstance().newBlock();
		
		try {
			// extract report/document id from the request keys 
			String parentID = parentIDParam.getValue(requestKeys);
			String previewName = parentID + "-preview";
			
			// navigate to My Previews & extract preview image file 
			WebFolder topLevel = iServerObj.getRoot();
			WebFolder currentFolder = (WebFolder) iServerObj.getObject(iServerObj.getFolderID(19), 8, true);
			String location = "";
			
			while(!topLevel.equals(currentFolder))
			{
				location = currentFolder.getName() + "\\" + location;
				currentFolder = currentFolder.getParent();
			}
			String imageFileLocation = "\\" + location + "My Previews\\" + previewName;
			WebBlob previewImage = (WebBlob) iServerObj.getObjectByPath(imageFileLocation, 63);
			block.setOrCreateProperty("imageData", "String", new String(previewImage.getBlob()));
			
		}
		catch (WebObjectsException e) { // if any error occurred, the image data will be empty
			block.setOrCreateProperty("imageData", "String", "");
		}
		
		
		// Set the block as the root of the output.
		context.setRootBlock(block, output);
		
	}
	/*
	 * Validate that parentID is not empty
	 */
	protected void checkForRequiredParameters(RequestKeys inRequestKeys) throws TaskRequestMalformedException {
		final String msg = "The report or document ID is missing when trying to store preview image.";
		
		String parentID = "";
		if (parentIDParam != null) {
			parentID = parentIDParam.getValue(inRequestKeys);
		}

		if (parentIDParam == null || StringUtils.isEmpty(parentID)) {
			throw new TaskRequestMalformedException(String.format(msg));
		}
	}
}
