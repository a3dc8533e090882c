/*
 * Lists the database role objects the session's project may use as a "dbRoles" list of ObjectInfo
 * blocks under the root block. The empty list is attached first and is filled only when the
 * privilege 224 check on the project passes. When it passes, flag 256 is added to the shared
 * object source. The role folder is then read, and only WebDBRole entries that pass the subtype,
 * connection type and access filters are kept. The original object source flags are put back in
 * finally on every path.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class GetDBRolesTask extends AbstractAppTask
{

	public GetDBRolesTask()
	{
		super("This task get the DBRoles objects");
		addSessionStateParam(false, null);
	}

	public void processRequest(TaskRequestContext ctx, TaskOutput out) throws TaskException
	{
		checkForRequiredParameters(ctx.getRequestKeys());
		WebIServerSession ses = ctx.getWebIServerSession("sessionState", null);
		WebObjectsFactory factory = ses.getFactory();
		WebObjectSource objSrc = factory.getObjectSource();
		// These flags are saved so the finally block can restore the object source, which belongs
		// to the session's factory, even when an exception is thrown.
		int saveFlags = objSrc.getFlags();
		try
		{
			Block root = ctx.getRootBlock("", out.getPrimaryContent(true));

			BlockFactory blkFactory = BlockFactory.getInstance();
			BlockList dbRolesList = blkFactory.newBlockList();
			// The list is attached before the privilege check, so a failed check or a role set
			// with no matches still yields an empty dbRoles list.
			root.setOrCreateProperty("dbRoles", "List", dbRolesList);
			boolean isSelectedAll = factory.getProjectSource().checkPrivilege(ses.getProjectID(), 224);
			if (isSelectedAll)
			{
				// The bitwise OR keeps every existing flag and adds 256 only for the lookups
				// below.
				objSrc.setFlags(saveFlags | 256);
				// If the fetched object is not a WebFolder, the cast throws ClassCastException,
				// which the generic catch turns into a TaskConfigurationException.
				WebFolder dbRolesFolder = (WebFolder) objSrc.getObject(objSrc.getFolderID(73), 8, true);
				Enumeration temp = dbRolesFolder.elements();
				List roles = new ArrayList();
				while (temp.hasMoreElements())
				{
					WebObjectInfo roleObj = (WebObjectInfo) temp.nextElement();
					if (roleObj instanceof WebDBRole)
						roles.add((WebDBRole) roleObj);
				}
				// The project is looked up by the session's project id and populated only when
				// needed, before its role list is read.
				WebProject curProject = factory.getProjectSource().getProjects()
						.itemByDSSID(factory.getIServerSession().getProjectID()).getProjectInfo();
				if (!curProject.isPopulated())
					curProject.populate();
				SimpleList projectRoles = curProject.getDBRoles();
				for (int j = 0; j < roles.size(); j++)
				{
					WebDBRole aRole = (WebDBRole) roles.get(j);
					int dbType = aRole.getDBConnectionType();
					// A role is kept if its subtype is 7425, or if it has subtype 7424 and appears
					// in the project's roles. Connection types 18100 and 5400 are left out. Both
					// bits of mask 5 must be set, so access 7 passes and access 4 fails.
					if ((aRole.getSubType() == 7425 || isSelectedProjectDBRole(aRole, projectRoles)) && dbType != 18100 && dbType != 5400 && (aRole.getAccessGranted() & 5) == 5)
					{
						Block aRolePropMap = blkFactory.newBlock("ObjectInfo");
						aRolePropMap.getProperty("did").setValue(aRole.getID());
						aRolePropMap.getProperty("n").setValue(aRole.getName());
						aRolePropMap.getProperty("stp").setValue(aRole.getSubType());
						aRolePropMap.getProperty("desc").setValue(aRole.getDescription());
						// dbtp is created as an Integer property, whereas the other four
						// properties are set on properties the ObjectInfo block already has.
						aRolePropMap.setOrCreateProperty("dbtp", "Integer", aRole.getDBConnectionType());
						dbRolesList.add(aRolePropMap);
					}
				}

			}
		}
		catch (WebObjectsException e)
		{
			// WebObjectsException is caught first and becomes an internal error; any other
			// exception becomes a configuration error.
			throw new TaskInternalException(e);
		}
		catch (Exception e1)
		{
			throw new TaskConfigurationException(e1);
		}
		finally
		{
			objSrc.setFlags(saveFlags);
		}
	}

	/**
	 * Returns true only when the role has subtype 7424 and equals one of the project's roles. A
	 * null role, another subtype or an empty list gives false after the scan.
	 */
	private boolean isSelectedProjectDBRole(WebDBRole role, SimpleList projectDBRoles) throws WebObjectsException
	{
		boolean included = false;
		if (role != null)
		{
			for (int i = 0; i < projectDBRoles.size(); i++)
			{
				WebDBRole projectRole = (WebDBRole) projectDBRoles.item(i);
				if (role.getSubType() == 7424 && projectRole.equals(role))
				{
					included = true;
					break;
				}
			}

		}
		return included;
	}

}
