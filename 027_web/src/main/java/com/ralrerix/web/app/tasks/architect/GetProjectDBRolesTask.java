/*
 * Lists the database roles linked to one project as a block tree. The required projectid is
 * resolved through the session's object source and the project is populated. Each of its roles
 * then becomes a child block holding its id and name. The children sit in a list stored under the
 * dbroles property of a root block, which setRootBlock writes into the output's primary content. A
 * WebObjectsException from lookup or population is rethrown as TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Enumeration;

public class GetProjectDBRolesTask extends AbstractAppTask{

    public static final String NODE_PRJID = "projectid";
    private static final String NODE_ROLES = "dbroles";
    protected TaskParameterMetadata projectIDTaskParam;

    
	public GetProjectDBRolesTask() {
	    super("This task returns the dbroles associated to a project");
        addSessionStateParam(true, null);
        projectIDTaskParam = addParameterMetadata(GetProjectDBRolesTask.NODE_PRJID, "project id", true, null);
	}
	
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		AppTaskRequestContext ctx=(AppTaskRequestContext)context;
		RequestKeys rkeys = context.getRequestKeys();
		WebIServerSession wss = ctx.getWebIServerSession("sessionState", null);
		WebObjectSource wos = wss.getFactory().getObjectSource();
		WebProject project;
		String strid;
		
		checkForRequiredParameters(rkeys);
		
		strid = projectIDTaskParam.getValue(rkeys);
    	try {
    	    // 32 is the project object type
    	    project =  (WebProject)wos.getObject(strid, 32);
        	project.populate();
        	
        	Enumeration em;
        	WebDBRole dbrole;
        	Block block, tmpb;
        	BlockList list;
        	
        	em = project.getDBRoles().elements();
        	block = BlockFactory.getInstance().newBlock();
        	block.setName(NODE_ROLES); 
        	list = BlockFactory.getInstance().newBlockList();
        	
        	// A project with no roles leaves this list empty and still yields a dbroles root
        	// block.
        	block.setOrCreateProperty(NODE_ROLES, "List", list);
        	while (em.hasMoreElements())
        	{
        		dbrole =  (WebDBRole)em.nextElement();
        		tmpb = BlockFactory.getInstance().newBlock();
        		 
		        // Each child is tagged with the XML element name dbroles, the same name as the
		        // root block, and carries did set from the role id and n set from the role name.
		        tmpb.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue(NODE_ROLES);
		        
		        tmpb.setOrCreateProperty("did", "String", dbrole.getID());
		        tmpb.setOrCreateProperty("n", "String", dbrole.getName());
		        list.add(tmpb);
        	}
        	context.setRootBlock(block, output.getPrimaryContent(true));
    	} catch (WebObjectsException exp) {
    		throw new TaskException(exp);
    	}    	
	}
}
