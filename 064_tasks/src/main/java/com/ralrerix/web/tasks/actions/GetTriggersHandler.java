package com.ralrerix.web.tasks.actions;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerRequestMalformedException;

/**
 * <p>
 * Fetches all trigger objects from the I-Server</p>
 */
public class GetTriggersHandler {
	public GetTriggersHandler() {
	}

	/**
	 * This handler method takes a WebIServerSession
	 * and returns the block equivalent of a WebFolder containing WebObjectInfos for
	 * the triggers of the session's project
	 */
	public static Block process(WebIServerSession iServerSession) throws com.ralrerix.web.objects.actions.HandlerException {
		// Stays null only if the fetch throws, and in that case the method exits through the
		// exception, so getResponseBlock always receives the fetched folder.
		WebFolder associatedObjs = null;
		WebObjectsFactory objFactory = iServerSession.getFactory();

		try {
            String projectID = iServerSession.getProjectID();
			// Passing null and 0 with the project ID limits the triggers to the current project;
			// the other overload fetches every trigger.
			associatedObjs = objFactory.getSubscriptionsSource().getTriggers(null, 0, projectID);

		} catch (WebObjectsException e) {
			// A failed fetch is reported as a malformed request, not an internal error.
			throw new HandlerRequestMalformedException(e);
		}

		return getResponseBlock(associatedObjs);
	}
	
	/**
	 * This handler method takes a WebObjectsFactory
	 * and returns the block equivalent of a WebFolder containing WebObjectInfos for
	 * all triggers
	 */
	public static Block process(WebObjectsFactory objFactory) throws com.ralrerix.web.objects.actions.HandlerException {
		WebFolder associatedObjs = null;
		
		try {
            associatedObjs = objFactory.getSubscriptionsSource().getTriggers();

		} catch (WebObjectsException e) {
			throw new HandlerRequestMalformedException(e);
		}

		return getResponseBlock(associatedObjs);
	}
	
	private static Block getResponseBlock(WebFolder associatedObjs) {
		BlockFactory blockFactory = BlockFactory.getInstance();
		Block response = blockFactory.newBlock();
		// The xml annotation names the root element "folders", so each trigger is serialized as an
		// "obj" child of that root.
		response.getAnnotationGroups(true).getGroup("xml",true).addAnnotation("elementName").setValue("folders");

		Block objBlock;
		BlockList objList = blockFactory.newBlockList();
			// embedChildren writes the list items straight under the root rather than inside an
			// objList wrapper element.
			response.setOrCreateProperty("objList", "List", objList)
				.getAnnotationGroups(true).getGroup("xml",true).addAnnotation("embedChildren");

		for (int i=0; i<associatedObjs.size(); i++) {
			objBlock = blockFactory.newBlock();
			objBlock.getAnnotationGroups(true).getGroup("xml",true).addAnnotation("elementName").setValue("obj");

			WebObjectInfo webObject = associatedObjs.get(i);
			objBlock.setOrCreateProperty("n", "String", webObject.getName());
			objBlock.setOrCreateProperty("d", "String", webObject.getDescription());
			objBlock.setOrCreateProperty("id", "String", webObject.getID());
			// object type of a trigger
			objBlock.setOrCreateProperty("t", "String", Integer.toString(51));
			objList.add(objBlock);
		}
		return response;
	}
}
