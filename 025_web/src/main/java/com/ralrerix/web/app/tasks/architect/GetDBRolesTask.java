/*
 * Lists the database roles the current project can use, as ObjectInfo blocks in a "dbRoles" list
 * on the root block. It reads every role in the folder found for folder ID 73 and loads the
 * project's own role list. A role is kept only when its subtype is 7425 or it is a 7424 role
 * already in the project, its connection type is neither 18100 nor 5400, and both bits of 5 are
 * set in its granted access. The object source's flags get bit 256 added for these lookups and are
 * restored in a finally block.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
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
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class GetDBRolesTask extends AbstractAppTask {
    public GetDBRolesTask() {
        super("This task get the DBRoles objects");
        this.addSessionStateParam(false, (String)null);
    }

    public void processRequest(TaskRequestContext ctx, TaskOutput output) throws TaskException {
        RequestKeys keys = ctx.getRequestKeys();
        this.checkForRequiredParameters(keys);
        WebIServerSession session = ctx.getWebIServerSession("sessionState", (String)null);
        WebObjectsFactory factory = session.getFactory();
        WebObjectSource os = factory.getObjectSource();
        // The original flags are saved so that the finally block can restore the shared object
        // source even when a lookup throws.
        int origFlags = os.getFlags();

        try {
            Block rootBlock = ctx.getRootBlock("", output.getPrimaryContent(true));
            BlockFactory blockFactory = BlockFactory.getInstance();
            BlockList roles = blockFactory.newBlockList();
            rootBlock.setOrCreateProperty("dbRoles", "List", roles);
            // The OR keeps every existing flag bit and adds 256.
            os.setFlags(origFlags | 256);
            // Collect every DB role in the DB roles folder
            WebFolder dbrolesfolder = (WebFolder)os.getObject(os.getFolderID(73), 8, true);
            Enumeration e = dbrolesfolder.elements();
            List<WebDBRole> allDBRoles = new ArrayList();

            while(e.hasMoreElements()) {
                WebObjectInfo info = (WebObjectInfo)e.nextElement();
                // Folder entries that are not WebDBRole instances are skipped.
                if (info instanceof WebDBRole) {
                    allDBRoles.add((WebDBRole)info);
                }
            }

            WebProjectInstances projects = factory.getProjectSource().getProjects();
            WebProjectInstance project = projects.itemByDSSID(factory.getIServerSession().getProjectID());
            WebProject project_info = project.getProjectInfo();
            // The project info is populated only when it is not loaded yet, so an already loaded
            // copy is reused.
            if (!project_info.isPopulated()) {
                project_info.populate();
            }

            SimpleList dbRoles = project_info.getDBRoles();

            for(int i = 0; i < allDBRoles.size(); ++i) {
                WebDBRole dbrole = (WebDBRole)allDBRoles.get(i);
                int type = dbrole.getDBConnectionType();
                // Both bits 1 and 4 must be set in the granted access: a value of 7 passes, while
                // 4 or 1 alone fails.
                byte targetFlags = 5;
                if ((dbrole.getSubType() == 7425 || this.isSelectedProjectDBRole(dbrole, dbRoles)) && type != 18100 && type != 5400 && (dbrole.getAccessGranted() & targetFlags) == targetFlags) {
                    Block blockType = blockFactory.newBlock("ObjectInfo");
                    // Each kept role contributes its ID, name, subtype and description, plus its
                    // connection type as the Integer property "dbtp".
                    blockType.getProperty("did").setValue(dbrole.getID());
                    blockType.getProperty("n").setValue(dbrole.getName());
                    blockType.getProperty("stp").setValue(dbrole.getSubType());
                    blockType.getProperty("desc").setValue(dbrole.getDescription());
                    blockType.setOrCreateProperty("dbtp", "Integer", dbrole.getDBConnectionType());
                    roles.add(blockType);
                }
            }
        } catch (WebObjectsException ex) {
            // Object-layer failures become a TaskInternalException, and every other exception
            // becomes a TaskConfigurationException.
            throw new TaskInternalException(ex);
        } catch (Exception ex) {
            throw new TaskConfigurationException(ex);
        } finally {
            os.setFlags(origFlags);
        }

    }

    /**
     * Returns true only when the role has subtype 7424 and equals an entry of the project's role
     * list. A null role, or a role with any other subtype, gives false.
     */
    private boolean isSelectedProjectDBRole(WebDBRole dbrole, SimpleList dbRoles) throws WebObjectsException {
        boolean isObj = false;
        if (dbrole == null) {
            return isObj;
        } else {
            for(int i = 0; i < dbRoles.size(); ++i) {
                WebDBRole dbRole = (WebDBRole)dbRoles.item(i);
                if (dbrole.getSubType() == 7424 && dbRole.equals(dbrole)) {
                    isObj = true;
                    break;
                }
            }

            return isObj;
        }
    }
}
