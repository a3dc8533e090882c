/*
 * Links a database role to a project and reports the result as a one-item block list.
 * processRequest resolves the projectid and dbrid request values through the session's object
 * source. It populates both objects and adds the role to the project. It then builds a root block
 * named dbroles whose list holds one dbrole block. That block carries the role id and a primary
 * flag telling whether the linked role is the project's primary role. WebObjectsException and
 * IllegalArgumentException are both rethrown as TaskException.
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

public class LinkDBRToProjectTask extends AbstractAppTask
{
    /**
     * These constants serve both as request parameter names (projectid, dbrid) and as block,
     * element and property names in the response.
     */
    public static final String NODE_PRJID = "projectid";
    public static final String NODE_DBRID = "dbrid";
    public static final String NODE_ROLES = "dbroles";
    public static final String NODE_ROLE = "dbrole";
    public static final String NODE_PRIMARY = "primary";
	
    protected TaskParameterMetadata projectIDTaskParam;
    protected TaskParameterMetadata dbroleIDTaskParam;
    
    public LinkDBRToProjectTask()
    {
        super("This task links a dbrole to a project");
        addSessionStateParam(true, null);
        
        projectIDTaskParam = addParameterMetadata(LinkDBRToProjectTask.NODE_PRJID, "project id", true, null);
        dbroleIDTaskParam = addParameterMetadata(LinkDBRToProjectTask.NODE_DBRID, "db role id", true, null);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
    {
        AppTaskRequestContext ctx = (AppTaskRequestContext)context;
        RequestKeys rkeys = context.getRequestKeys();
        WebIServerSession wss = ctx.getWebIServerSession("sessionState", null);
        WebObjectSource wos = wss.getFactory().getObjectSource();
        String strprjid;
        String strdbrid;
        
        strprjid = projectIDTaskParam.getValue(rkeys);
        strdbrid = dbroleIDTaskParam.getValue(rkeys);
        try
        {
	        // 32 is the project object type, 29 the database role type
	        WebProject project = (WebProject)wos.getObject(strprjid, 32);
	        WebDBRole dbrole = (WebDBRole)wos.getObject(strdbrid, 29);
	        project.populate();
	        dbrole.populate();
	        project.addDBRole(dbrole);
	        
	        Block block = BlockFactory.getInstance().newBlock();
	        block.setName(LinkDBRToProjectTask.NODE_ROLES); 
	        BlockList list = BlockFactory.getInstance().newBlockList(); 
	        block.setOrCreateProperty(LinkDBRToProjectTask.NODE_ROLES, "List", list);
	        
	        Block tmpb = BlockFactory.getInstance().newBlock();
	        tmpb.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue(LinkDBRToProjectTask.NODE_ROLE);
	        tmpb.setName(LinkDBRToProjectTask.NODE_ROLE);
	        tmpb.setOrCreateProperty(LinkDBRToProjectTask.NODE_DBRID, "String", strdbrid);
	        // The primary role is read after addDBRole, so it reflects the project with the new
	        // link in place.
	        WebDBRole dbrprimary = project.getPrimaryDBRole();
	        // With no primary role, the linked role is reported as primary. Otherwise the flag is
	        // true only when the primary role's id equals dbrid ignoring case. For example, a
	        // primary id "ab12" with dbrid "AB12" gives true, and with dbrid "cd34" gives false.
	        if(dbrprimary == null)
	        {
	        	tmpb.setOrCreateProperty(LinkDBRToProjectTask.NODE_PRIMARY, "String", true);
	        }
	        else 
	        {
	        	tmpb.setOrCreateProperty(LinkDBRToProjectTask.NODE_PRIMARY, "String", dbrprimary.getID().equalsIgnoreCase(strdbrid));	        	
	        }	        
	        list.add(tmpb);
	        context.setRootBlock(block, output.getPrimaryContent(true));	        
        }
        catch(WebObjectsException exp)
        {
            throw new TaskException(exp);
        }
        catch (IllegalArgumentException iaex)
        {
        	throw new TaskException(iaex);
        }
    }
}
