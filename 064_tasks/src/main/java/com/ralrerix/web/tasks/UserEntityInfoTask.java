/*
 * Builds a block tree describing one user or user group from the server metadata in answer to a
 * web task request. processRequest checks the required parameters and the caller's privileges. It
 * finds the entity either by a name search filtered by ID or by a direct ID lookup. Then, for each
 * bit set in outputElements, it fills the shared root UserEntity block with basic properties,
 * top-level groups, a page of members, an ancestor chain or the parents. Each include method
 * attaches a BlockList or a nested Block to that root and fills it with blocks written by
 * buildEntityInfo. Member paging uses either a search with a start index and a count, or the
 * group's own block navigation, depending on the incremental parameter.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserGroup;

import java.util.Enumeration;

/**
 * This is a task which can retrieve IServer's users and groups information.
 */
@SuppressWarnings({"serial", "PMD.UnnecessaryModifier", "PMD.UseVarargs","PMD.AssignmentInOperand"})
public class UserEntityInfoTask
extends AbstractBaseTask {

    @SuppressWarnings("PMD.FieldNamingConventions")
    static private final String TASK_DESC = "This returns information about a user group in metadata.";

    // Request parameter names; each one is registered through addParameterMetadata in the fields
    // below and read back from the RequestKeys in processRequest.
    private static final String PARAM_NAME_USERENTITY_ID	= "userEntityID";

    private static final String PARAM_NAME_USERENTITY_NAME	= "userEntityName";

    private static final String PARAM_NAME_OUTPUT_ELEMENTS	= "outputElements";

    private static final String PARAM_NAME_BLOCK_COUNT		= "blockCount";

    private static final String PARAM_NAME_BLOCK_BEGIN		= "blockBegin";

    private static final String PARAM_NAME_INCREMENTAL		= "incremental";

    // Block definition name used for the root block and for every entry in the topGroups, parents,
    // items and anc structures.
    protected static final String BLK_USER_ENTITY = "UserEntity";

    // Property on a UserEntity block that buildEntityInfo sets only when the described object is a
    // WebUserEntity.
    protected static String BLP_ENTITY_IS_GROUP = "isGroup";

    // Property holding the BlockList of member blocks, and in the ancestor chain the one-element
    // list that links each ancestor to the next.
    protected static String BLP_ENTITY_MEMBERS  = "items";

    private static String BLP_ENTITY_ANCESTOR_INFO    = "anc";

    private static String BLP_ENTITY_TOP_GROUPS = "topGroups";

    private static String BLP_ENTITY_PARENTS = "parents";

    // Property names filled by buildEntityInfo from the matching WebObjectInfo getters: ab from
    // getAbbreviation, desc from getDescription, did from getID, n from getName, st from
    // getSubType and t from getType.
    protected static final String BLP_WEBOBJECTINFO_ABBREVIATION    = "ab";
    protected static final String BLP_WEBOBJECTINFO_DESC            = "desc";
    protected static final String BLP_WEBOBJECTINFO_DSSID           = "did";
    protected static final String BLP_WEBOBJECTINFO_NAME            = "n";
    protected static final String BLP_WEBOBJECTINFO_SUBTYPE         = "st";
    protected static final String BLP_WEBOBJECTINFO_TYPE            = "t";


    /**Elements of user entity information will be returned by this task. */
    protected static int OUTPUT_BASIC_INFO		= 0x01;
    // Every flag is a separate bit, so callers combine them with OR; for example 0x19 asks for
    // basic info, ancestors and top groups, and processRequest tests each bit with a mask.
    protected static int OUTPUT_CHILDREN_ITEMS= 0x02;
    protected static int OUTPUT_PARENTS				= 0x04;
    protected static int OUTPUT_ANCESTORS		= 0x08;
    protected static int OUTPUT_TOP_GROUPS		= 0x10;

    // Search root for getUserEntity and getTopUserGroups; the member search in
    // getUserGroupsMembers does not set a root.
    private static final String USER_GROUP_SYSTEM_FOLDER_ID = "73F7482511D3596C60001B8F67019608";


    @SuppressWarnings("PMD.SingularField")
    protected TaskParameterMetadata userEntityID = addParameterMetadata(
            PARAM_NAME_USERENTITY_ID,
            "This is a parameter specificing the ID of user entity of which " +
            "the the information will be requested.",
            false,
            null, "simplestring", null );

    @SuppressWarnings("PMD.SingularField")
    private TaskParameterMetadata userEntityName = addParameterMetadata(
            PARAM_NAME_USERENTITY_NAME,
            "This is a parameter specificing the name of user entity of which " +
            "the the information will be requested.",
            false,
            null);

    // Default is OUTPUT_BASIC_INFO | OUTPUT_CHILDREN_ITEMS, which is 0x03, so a request without
    // this parameter gets the basic properties and one page of members.
    @SuppressWarnings("PMD.SingularField")
    protected TaskParameterMetadata outputElements	= addParameterMetadata(
            PARAM_NAME_OUTPUT_ELEMENTS,
            "This is a parameter specifing the elements of information " +
            "will be returned by this task.",
            false,
            (OUTPUT_BASIC_INFO | OUTPUT_CHILDREN_ITEMS),
            "int",
            null);

    // Start position of the member page. The incremental search passes it unchanged as the first
    // object index, while the group-paging branch divides it by blockCount to choose a block.
    @SuppressWarnings("PMD.SingularField")
    protected TaskParameterMetadata blockBegin		= addParameterMetadata(
            PARAM_NAME_BLOCK_BEGIN,
            "This is a parameter specifing the start position of the new " +
            "block of children objects.",
            false,
            0,
            "int",
            null );

    // Page size for members, default -1. The incremental branch copies at most this many entries,
    // and the other branch passes it to setBlockSize.
    @SuppressWarnings("PMD.SingularField")
    protected TaskParameterMetadata blockCount = addParameterMetadata(
            PARAM_NAME_BLOCK_COUNT,
            "This is a parameter specifing the size of the returned block of children objects.",
            false,
            -1,
            "int",
            null  );

    // When false, processRequest takes the group-paging branch of includeMembersInfo; when true,
    // it takes the search-based branch.
    @SuppressWarnings("PMD.SingularField")
    private TaskParameterMetadata incremental		= addParameterMetadata(
            PARAM_NAME_INCREMENTAL,
            "This is a parameter specifing whether use incremental search.",
            false,
            "false",
            "boolean",
            null);

    public UserEntityInfoTask() {
        super(TASK_DESC);

        // Registers the session state parameter whose name processRequest passes to
        // getWebIServerSession.
        addSessionStateParam( false, null );
    }

    /**
     * Retrieve information about typical user group objects within
     * the connected IServer metadata.  The user entity objects are retrieved
     * and their basic properties are added to a blob structure.
     */
    @Override
	public void processRequest( TaskRequestContext ctx, TaskOutput taskOutput )
    throws TaskException {
        // A TaskException or any subclass is rethrown as a plain TaskException with the same
        // message; any other Throwable becomes a TaskInternalException with code -1 and a generic
        // message.
        try {
            RequestKeys rk = ctx.getRequestKeys();
            // Validate the required params and also validate parameter values based on
            // every single parameter's validation rules.
            checkForRequiredParameters(rk);

            WebIServerSession session = ctx.getWebIServerSession(
                    sessionStateParam.getName(), null );

            // Runs before any object lookup, so a caller lacking every listed privilege gets an
            // error before the metadata is touched.
            checkUserPrivilege(session);

            WebObjectSource ws = session.getFactory().getObjectSource();

            // Build a new BLOCK. If the block isn't available, an exception is
            // thrown.
            BlockFactory bf = BlockFactory.getInstance();
            Block b = bf.newBlock(BLK_USER_ENTITY);

            // Retrieve all the valid task parameters values.
            String userEntityId = this.userEntityID.getValue(rk);
            String userEntityName = this.userEntityName.getValue(rk);
            int outputElements = this.outputElements.getIntValue(rk);
            int blockBegin = this.blockBegin.getIntValue(rk);
            int blockCount = this.blockCount.getIntValue(rk);
            boolean incremental = this.incremental.getBooleanValue(rk);

            WebUserEntity child = null;
            // A non-blank name selects the search path, which still needs userEntityId to pick the
            // match; otherwise the ID alone drives a direct lookup with the fixed type code, and
            // the result is cast to WebUserEntity.
            if (userEntityName != null && userEntityName.trim().length() > 0) {
                child = getUserEntity(session, userEntityId,userEntityName);
            } else {
                child = (WebUserEntity)ws.getObject( userEntityId, 34, true);
            }

            // Add the requested information to the BLOCK structure.

            if ((outputElements & OUTPUT_BASIC_INFO) > 0) {
                // The include steps below share block b, so each one writes its own properties on
                // the same root block that is finally set as the task output.
                buildEntityInfo(child, b);
            }

            // 1. Add TopGroups
            if ((outputElements & OUTPUT_TOP_GROUPS) > 0) {
                includeTopGroupsInfo(b, ws);
            }

            // 2.children UserGroups and Users
            if ((outputElements & OUTPUT_CHILDREN_ITEMS) > 0) {
                includeMembersInfo(child, blockBegin, blockCount, ws, b,incremental);
            }

            // 3.current group's Ancestors
            if ((outputElements & OUTPUT_ANCESTORS) > 0) {
                includeAncestorInfo(child, b);
            }

            // 4. current group's Parents
            if ((outputElements & OUTPUT_PARENTS) > 0) {
                includeParentsInfo(child,b);
            }

            // Set the task's root block for this set of info.
            ctx.setRootBlock( b, taskOutput.getPrimaryContent( true ) );

        } catch ( TaskException taskExc ) {
            throw new TaskException(taskExc.getMessage());
        } catch ( Throwable e ) {
            // Wrap the thrown error up in a generic TaskInternalException
            throw new TaskInternalException(-1, "Some unexpected web server error happened!");
        }
    }

    /**
     * Search a user or a group in the user group system folder with the given name
     * and return the result that has the given ID.
     * @param session
     * @param userEntityId
     * @param userEntityName
     * @return the matching user entity, or null if none was found
     */
    protected WebUserEntity getUserEntity(final WebIServerSession session,
            final String userEntityId, final String userEntityName) {

        // Searches the domain and root set here for both entity type codes, matching on the given
        // name pattern.
        WebObjectSource ws = session.getFactory().getObjectSource();
        WebSearch sc = ws.getNewSearchObject();


        //取得User及Group
        sc.setDomain(3);
        sc.setSearchRoot(USER_GROUP_SYSTEM_FOLDER_ID);
        sc.types().add(8705);
        sc.types().add(8704);

        sc.setNamePattern(userEntityName);

        // submit the search request synchronously
        sc.setAsync(false);

        WebUserEntity ret = null;
        try {
            //  execute the search
            sc.submit();

            // get the results
            WebFolder folder = sc.getResults();
            int size = folder.size();

            // Returns the first result that is a WebUserEntity with exactly userEntityId. If no
            // result matches, or the search throws WebObjectsException, null comes back.
            for (int i = 0; i < size; i++) {
                WebObjectInfo webObjectInfo = folder.get(i);
                if (webObjectInfo instanceof WebUserEntity
                        && webObjectInfo.getID().equals(userEntityId)) {
                    ret = (WebUserEntity) webObjectInfo;
                    return ret;
                }
            }



        } catch (WebObjectsException e) {

        }

        return ret;
    }

    private WebFolder getUserGroupsMembers(final WebObjectSource ws, final WebUserGroup group, final int blockBegin, final int blockCount) {
        // create a search object and set search options
        WebSearch sc = ws.getNewSearchObject();
        sc.setDomain(3);
        sc.types().add(8705);
        sc.types().add(8704);
        // The incremental page starts at blockBegin as the first object index.
        sc.setFirstObjectIndex(blockBegin);
        // Asks for two more objects than the page holds. includeMembersInfo copies at most
        // blockCount of them, so the extra results only raise the reported size. For example,
        // blockCount 10 requests 12 objects.
        sc.setMaxObjects(blockCount+2);
        sc.setBlockBegin(1);//вместо этого используем  setFirstObjectIndex
        sc.setBlockCount(-1);//вместо этого используем  setMaxObjects

        // search the entities related to the group
        sc.uses().add(group);
        // submit the search request synchronously
        sc.setAsync(false);

        WebFolder folder = null;
        // Returns null when submit or getResults throws WebObjectsException, and
        // includeMembersInfo then treats the page as empty.
        try {
            //  execute the search
            sc.submit();

            // get the results
            folder = sc.getResults();
        } catch (WebObjectsException e) {

        }

        return folder;
    }

    /**
     * Confirm the current user has one of the privileges required by this task
     */
    protected void checkUserPrivilege( final WebIServerSession session )
    throws TaskException {
        try	{
            WebObjectsFactory of = session.getFactory();
            // any one of the privileges named in the message below
            if ( !of.checkUserPrivilege(232) &&
                    !of.checkUserPrivilege(17)  &&
                    !of.checkUserPrivilege(198) &&
                    !of.checkUserPrivilege(50) )
            {
                throw new TaskException( "Please make sure that the user has been granted " +
                        "at least one of the following privileges to use this task: " +
                        "Web use object sharing editor, Web administration, " +
                        "Enable Intelligence Server administration from Web or " +
                        "Create and edit users and groups" );
            }
        }catch ( WebObjectsException woe ) {
            // A WebObjectsException raised during the check is turned into a TaskException that
            // keeps only its message.
            throw new TaskException(woe.getMessage());
        }

    }

    // Copies the object's identity fields into block b. The block must define each of these
    // properties, because getProperty results are used directly.
    protected void buildEntityInfo(final WebObjectInfo info, final Block b ) {
        BlockProperty prop = b.getProperty(BLP_WEBOBJECTINFO_DSSID);
        prop.setValue(info.getID());

        prop = b.getProperty(BLP_WEBOBJECTINFO_TYPE);
        prop.setValue(info.getType());

        prop = b.getProperty(BLP_WEBOBJECTINFO_SUBTYPE);
        prop.setValue(info.getSubType());

        prop = b.getProperty(BLP_WEBOBJECTINFO_NAME);
        prop.setValue(info.getName());

        prop = b.getProperty(BLP_WEBOBJECTINFO_DESC);
        prop.setValue(info.getDescription());

        prop = b.getProperty(BLP_WEBOBJECTINFO_ABBREVIATION);
        prop.setValue(info.getAbbreviation());

        if (info instanceof WebUserEntity) {
            prop = b.getProperty(BLP_ENTITY_IS_GROUP);
            prop.setValue( ((WebUserEntity) info).isGroup());
        }
    }

    protected void includeTopGroupsInfo(final Block b, final WebObjectSource ws)
    throws TaskConfigurationException  {
        try	{
            BlockFactory bf = BlockFactory.getInstance();
            BlockList  listLocal = bf.newBlockList();
            // The empty list is attached before the search runs, so a null folder still leaves an
            // empty topGroups list on the root.
            b.getProperty(BLP_ENTITY_TOP_GROUPS).setValue(listLocal);
            WebFolder folder = getTopUserGroups(ws);

            int userGroupsAmount = 0;

            // Now, extract each top group's properties into a Block structure.
            // then the block's will themselves be added to a block list
            if (folder != null) {
                userGroupsAmount = folder.size();
                Block singleBlock;

                for (int i = 0; i < userGroupsAmount; i++) {
                    singleBlock = bf.newBlock(BLK_USER_ENTITY);
                    // Only groups with the lowest bit of getAccessGranted set are added; the
                    // others are skipped without an error.
                    boolean hasPriv = (folder.get(i).getAccessGranted() & 1) != 0 ?  true: false;
                    if (hasPriv) {
                        buildEntityInfo(folder.get(i), singleBlock);
                        listLocal.add(singleBlock);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building the list, including a missing block definition, is
            // reported as this configuration error.
            throw new TaskConfigurationException("Unable to find a required Block: " + BLK_USER_ENTITY);
        }
    }


    protected void includeParentsInfo(final WebUserEntity entity, final Block b) {
        try {
            BlockFactory bf = BlockFactory.getInstance();
            BlockList listLocal = bf.newBlockList();
            // getOrCreateProperty with type List lets this work even if the block lacks a parents
            // property. Exceptions are swallowed, so the blocks added before a failure stay in the
            // list.
            b.getOrCreateProperty(BLP_ENTITY_PARENTS, "List").setValue(listLocal);
            Enumeration en = entity.getParents().elements();
            while (en.hasMoreElements()) {
                WebUserEntity parent = (WebUserEntity) en.nextElement();
                Block singleBlock = bf.newBlock(BLK_USER_ENTITY);
                buildEntityInfo(parent, singleBlock);
                listLocal.add(singleBlock);
            }

        } catch (Exception e) {
            //do nothing
        }
    }

    protected void includeAncestorInfo(final WebUserEntity entity, final Block b)
    throws TaskConfigurationException  {
        try{
            BlockFactory bf = BlockFactory.getInstance();
            // Builds a nested chain rather than a flat list. For ancestors [A, B, C], anc holds A,
            // A's items list holds B, and B's items list holds C. The last block gets no items
            // property.
            Block current = bf.newBlock(BLK_USER_ENTITY);
            b.getProperty(BLP_ENTITY_ANCESTOR_INFO).setValue(current);
            WebUserGroup[] anc=((WebUserEntity) entity).getAncestorGroups();
            // With an empty ancestor array, anc holds a block that has no properties set.
            int length = anc.length;
            for (int i=0; i < length; i++) {
                this.buildEntityInfo((WebObjectInfo) anc[i], current);
                if (i < length-1) {
                    BlockList listLocal = bf.newBlockList();
                    current.getProperty(BLP_ENTITY_MEMBERS).setValue(listLocal);
                    current = bf.newBlock(BLK_USER_ENTITY);
                    listLocal.add(current);
                }
            }


        } catch ( WebObjectsException woe ) {
            // ignored
        } catch ( TaskConfigurationException tce ) {
            // Configuration errors pass through unchanged, WebObjectsException is ignored, and any
            // other exception is reported as a missing block.
            throw tce;
        } catch (Exception e) {
            throw new TaskConfigurationException("Unable to find a required Block: " + BLK_USER_ENTITY);
        }
    }


    private void includeMembersInfo(final WebUserEntity entity,
    		final int blockBegin,
            final int blockCount,
            final WebObjectSource ws,
            final Block b,
            final boolean isIncremental)
    throws TaskConfigurationException  {
        try	{
            BlockFactory bf = BlockFactory.getInstance();
            BlockList listLocal = bf.newBlockList();
            Block singleBlock = null;
            // Users have no members, so the method returns before items, sz, bb or bc are set.
            if (!(entity instanceof WebUserGroup))   {
                return;
            }
            WebUserGroup userGroup = (WebUserGroup) entity;
            if (isIncremental)
            {
                // page through the members with a search using
                // FirstObjectIndex and MaxObjects
                int usersAmount = 0;
                WebFolder webFolder = getUserGroupsMembers(ws, userGroup, blockBegin, blockCount);
                if (webFolder != null) {
                    usersAmount = webFolder.size();

                	// For example, with blockBegin 1, blockCount 10 and 11 results, ten blocks are
                	// added and sz becomes 1 - 1 + 11 = 11.
                	for(int i=0; i<usersAmount && i<blockCount; i++) {
                		WebUserEntity childInfo = (WebUserEntity) webFolder.get(i);
                		singleBlock = bf.newBlock(BLK_USER_ENTITY);
                		buildEntityInfo(childInfo, singleBlock);
                		listLocal.add(singleBlock);
                	}
                }
                b.getProperty("sz").setValue(blockBegin - 1 + usersAmount);
                b.getProperty("bb").setValue(blockBegin);
                b.getProperty("bc").setValue(blockCount);
            }
            else
            {
                // page through the group's members block by block
                userGroup.setBlockSize(blockCount);
                // blockBegin/blockCount is integer division, so blockBegin 25 and blockCount 10
                // give block 2 before Math.floor sees the value.
                userGroup.gotoBlock((int) Math.floor(blockBegin/blockCount));


                Enumeration en = userGroup.getMembers().elements();
                while (en.hasMoreElements()) {
                    WebUserEntity childInfo = (WebUserEntity) en.nextElement();

                    // As with top groups, members without the lowest access bit are left out, so
                    // the list can hold fewer entries than the block size.
                    boolean hasPriv = (childInfo.getAccessGranted() & 1) != 0 ?  true: false;
                    if (hasPriv == false) {
                        continue;
                    }

                    singleBlock = bf.newBlock(BLK_USER_ENTITY);
                    buildEntityInfo(childInfo, singleBlock);
                    listLocal.add(singleBlock);
                }

                // bb is worked out from the group's reported block position. A position of 2 with
                // block size 10 gives (2 - 1) * 10 + 1 = 11.
                b.getProperty("bb").setValue((userGroup.getBlockPosition() - 1) * userGroup.getBlockSize() + 1);
                b.getProperty("bc").setValue(userGroup.getBlockSize());
                b.getProperty("sz").setValue(userGroup.getTotalChildCount());
            }
            // The member list is attached only after a branch finishes; any exception before this
            // point leaves items unset and is reported as a missing block.
            b.getProperty(BLP_ENTITY_MEMBERS).setValue(listLocal);

        } catch (Exception e) {
            throw new TaskConfigurationException("Unable to find a required Block: " + BLK_USER_ENTITY);
        }
    }

    // Lists groups of the first type code under the system folder, leaving out those that belong
    // to another group.
    private WebFolder getTopUserGroups(final WebObjectSource ws) {
        // create a search object and set search options
        WebSearch sc = ws.getNewSearchObject();
        sc.setDomain(3);
        sc.setSearchRoot(USER_GROUP_SYSTEM_FOLDER_ID);
        sc.types().add(8705);

        // submit the search request synchronously
        sc.setAsync(false);

        WebFolder folder = null;
        // leave out groups that belong to another group
        sc.notUses(8705);

        try {
            //  execute the search
            sc.submit();

            // get the results
            folder = sc.getResults();
        } catch (WebObjectsException e) {

        }

        // Returns null when the search fails, and includeTopGroupsInfo then leaves the topGroups
        // list empty.
        return folder;
    }
}
