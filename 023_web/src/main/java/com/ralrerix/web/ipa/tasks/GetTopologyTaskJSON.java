/*
 * Looks up environment configuration changes since a timestamp taken from the request and writes
 * them into the task response as a tree of blocks: groups hold environments, and environments hold
 * servers. processRequest reads the parameter, asks the shared IPAEnvironmentWrapper for the
 * latest changes and passes them, with a session manager, to buildOutput, which hands the work to
 * the nested OutPutBuilder. The builder first turns every environment into a block. It then files
 * each block under every group that lists its id, and finally collects the environments that no
 * group claimed into a made-up ungrouped group. A group with no matching environments is left out
 * of the response.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.utils.AbstractIPAConfigurationElementList;
import com.ralrerix.web.ipa.utils.EnvironmentGroups;
import com.ralrerix.web.ipa.utils.IPAChild;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAEnvironments;
import com.ralrerix.web.ipa.utils.IPARoot;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>GetTopologyTaskJSON</code> retrieves the topology changes since a given time stamp
 */
public class GetTopologyTaskJSON extends AbstractAppTask {
    private static final String TASK_DESC = "This will get the topoplogy changes since the given time stamp";
    public static final String PARAM_NAME_TS = "timestamp";
    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.GetTopologyTask";
    /**
     * Metadata for the timestamp parameter; its value is read in processRequest and passed
     * unchanged to getLatestChanges.
     */
    private TaskParameterMetadata mTimestampTaskParam;

    public GetTopologyTaskJSON() {
        super(TASK_DESC);
        // The literal must stay equal to PARAM_NAME_TS, because both name the same request key.
        mTimestampTaskParam = addParameterMetadata("timestamp",
                "last changed time stamp", false, "", "simplestring", null);
    }

    public void processRequest(TaskRequestContext parTaskRequestContext, TaskOutput parTaskOutput)
            throws TaskException {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
                "processRequest", "ENTRY");
        IPAEnvironmentWrapper           lEnvironmentWrapper;
        AbstractIPAConfigurationElementList lIPAList;
        AppContext                      lAppContext;
        IPASessionManager               lSessionManager;
        RequestKeys                     lRequestKeys;
        String                          lTimestamp;

        // The cast requires an AppTaskRequestContext; any other context type throws
        // ClassCastException here, before parameters are read.
        lAppContext = ((AppTaskRequestContext) parTaskRequestContext).getAppContext();
        // This manager validates no session on this path; it is only used later, when
        // OutPutBuilder asks isEnvLoggedin for each environment.
        lSessionManager = new IPASessionManager(lAppContext);
        lRequestKeys = parTaskRequestContext.getRequestKeys();
        // Checks the registered parameters before any value is read from the request keys.
        checkForRequiredParameters(lRequestKeys);
        // The raw string is forwarded as is; any interpretation of its format happens inside
        // getLatestChanges.
        lTimestamp = mTimestampTaskParam.getValue(lRequestKeys);
        lEnvironmentWrapper = IPAEnvironmentWrapper.getInstance();
        // OutPutBuilder casts this result to IPAEnvironments, so getLatestChanges must return that
        // subtype or building fails.
        lIPAList = lEnvironmentWrapper.getLatestChanges(lTimestamp);
        // Failures while building, including that cast, come back from buildOutput as
        // TaskConfigurationException.
        buildOutput(parTaskRequestContext, parTaskOutput, lIPAList, lSessionManager);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
    }

    /**
     * validates the user has session established.
     *
     * @param parAppContext
     */
    public void validateSessions(AppContext parAppContext) throws TaskRequestMalformedException {
        // Separate from processRequest: callers that need a logged-in user invoke this themselves.
        IPASessionManager               vSessionManager;

        vSessionManager = new IPASessionManager(parAppContext);
        try {
            vSessionManager.validateSession();
        } catch (WebAppException e) {
            // A WebAppException from validation is reported as a malformed request, carrying only
            // its localized message.
            throw new TaskRequestMalformedException(e.getLocalizedMessage());
        }
    }

    /**
     * constructs the response document listing the environments grouped by environment group
     *
     * @param parRequestContext context for the request
     * @param parTaskOutput The response document
     * @param parIPAList Model tree
     * @param parSessionManager Session manager for the task
     */
    public void buildOutput(TaskRequestContext parRequestContext,
            TaskOutput parTaskOutput, AbstractIPAConfigurationElementList parIPAList,
            IPASessionManager parSessionManager) throws TaskConfigurationException {
        try {
            // The builder is created per call and used once, so its fields never outlive one
            // response.
            new OutPutBuilder(parRequestContext, parTaskOutput, parIPAList, parSessionManager).build();
        } catch (Exception e) {
            // Every failure, checked or not, becomes a TaskConfigurationException carrying only
            // the original message text.
            throw new TaskConfigurationException("Unable to retrive block: " + e.getMessage());
        }
    }

    /**
     * Turns one change list into the response tree; the constructor captures all inputs and build
     * writes the result into the task output.
     */
    public static class OutPutBuilder {
        /**
         * The id property is the join key: group children and environment children are matched
         * against it by string equality.
         */
        public static final String PROP_ENVBASE_ID = "id";
        private static final String PROP_ENVBASE_TS = "ts";
        public static final String PROP_ENVBASE_NAME = "name";
        private static final String PROP_ENVBASE_IS_LOGIN = "isLogin";
        public static final String BLK_ENVIRONMENTS = "IPAEnvironmentList";
        static final String PROP_ENVIRONMENTS_ELEMENTLIST = "elementList";
        public static final String BLK_ROOT = "IPARoot";
        private static final String PROP_ROOT_CHILDREN = "children";
        public static final String BLK_ENVIRONMENT = "IPAEnvironment";
        private static final String PROP_ENVIRONMENT_CHILDREN = "children";
        public static final String PROP_ENVIRONMENT_ENABLE = "enable";
        private static final String PROP_ENVIRONMENT_GROUP_NAME = "name";
        private static final String PROP_ENVIRONMENT_GROUP_POSITION = "position";
        public static final String BLK_SERVER = "IPAServer";
        private static final String PROP_SERVER_TYPE = "type";
        private static final String PROP_SERVER_ADDRESS = "address";
        private static final String PROP_SERVER_PORT = "port";
        private static final String PROP_SERVER_APP = "app";
        private static final String PROP_SERVER_APPLICATION = "application";
        private static final String PROP_SERVER_TEMPLATE_NAME = "tn";
        private static final String PROP_SERVER_STATUS = "status";
        private static final String PROP_SERVER_TR = "tr";
        public static final String BLK_CHILD = "IPAChild";
        private static final String PROP_CHILD_ID = "id";
        private static final String PROP_CHILD_STATUS = "status";
        private static final String PROP_CHILD_TR = "tr";

        /**
         * Set once in the constructor and read by build and the block factory helpers.
         */
        TaskRequestContext mContext;
        TaskOutput mTaskOutput;
        IPAEnvironments mList;
        IPASessionManager mSessionManager;

        public OutPutBuilder(TaskRequestContext parTaskRequestContext,
                TaskOutput parTaskOutput, AbstractIPAConfigurationElementList parIPALis,
                IPASessionManager parSessionManager) {
            mContext = parTaskRequestContext;
            mTaskOutput = parTaskOutput;
            // Narrowing cast; a list of another type throws ClassCastException, which buildOutput
            // wraps.
            mList = (IPAEnvironments) parIPALis;
            mSessionManager = parSessionManager;
        }

        public void build() throws Exception {
            // The IPAEnvironmentList root is created in the primary content, so every group added
            // to lGroupList below ends up in the response.
            Block lRootBlock = mContext.getRootBlock(BLK_ENVIRONMENTS, mTaskOutput.getPrimaryContent(true));
            BlockList lGroupList = BlockFactory.getInstance().newBlockList();
            // The list is attached while still empty; groups appended later show up through this
            // same reference.
            lRootBlock.getProperty(PROP_ENVIRONMENTS_ELEMENTLIST).setValue(lGroupList);

            List groupsBlockList;
            List environmentList;

            IPAEnvironments ipaList = (IPAEnvironments)mList;
            groupsBlockList = ipaList.getGroupsList();
            environmentList = ipaList.getEnvironmentList();
            // envBlockList keeps one block per environment in model order; groupedEnvs collects
            // the ids placed in at least one group, which drives the ungrouped pass.
            List envBlockList = new ArrayList<>();
            List groupedEnvs = new ArrayList<>();
            // All environment blocks, with their server children, are built before grouping, so
            // one block object can be shared by several groups.
            Iterator iterator = environmentList.iterator();
            while (iterator.hasNext()) {
                IPAEnvironment env = (IPAEnvironment)iterator.next();
                Block envBlock = createEnvBlk(env);
                envBlockList.add(envBlock);
            }
            iterator = groupsBlockList.iterator();
            while (iterator.hasNext()) {

                // Each group gets its own list; group children are matched against every
                // environment block by id.
                EnvironmentGroups grp=(EnvironmentGroups)iterator.next();
                Block groupBlock = createGroupBlock(grp);
                BlockList envs=BlockFactory.getInstance().newBlockList();
                Iterator iterator1 = ((List) grp.getChildren()).iterator();
                while (iterator1.hasNext()) {
                    IPAChild child = (IPAChild) iterator1.next();
                    Iterator iterator2 = envBlockList.iterator();
                    while (iterator2.hasNext()) {
                        Block envBlock = (Block)iterator2.next();
                        // Example: group children [e1, e3] against blocks e1, e2, e3 put e1 and e3
                        // in this group and add both ids to groupedEnvs; a child id listed twice
                        // adds the block twice.
                        if(child.getId().equals(envBlock.getProperty(PROP_ENVBASE_ID).getValue().toString())) {
                            envs.add(envBlock);
                            groupedEnvs.add(child.getId());
                        }
                    }
                }

                // The children property is set even when empty, but only a group with at least one
                // environment is added to the response.
                groupBlock.setOrCreateProperty(PROP_ENVIRONMENT_CHILDREN, "List", envs);
                if(envs.size()>0)
                    lGroupList.add(groupBlock);
            }
            // With no environments at all there is nothing to file, so the ungrouped bucket is
            // skipped.
            if(envBlockList.size()>0) {
                // Untyped block; its properties are created through setOrCreateProperty rather
                // than taken from a block definition.
                Block groupBlock = BlockFactory.getInstance().newBlock();
                groupBlock.setOrCreateProperty(PROP_ENVBASE_ID, "String", "Ungrouped");
                groupBlock.setOrCreateProperty(PROP_ENVBASE_NAME, "String", "UNGROUPED ENVIRONMENTS");
                // The position equals the number of groups in the model, for example 3 for three
                // groups, counted before empty groups are dropped.
                groupBlock.setOrCreateProperty(PROP_ENVIRONMENT_GROUP_POSITION, "String", groupsBlockList.size());
                BlockList envs=BlockFactory.getInstance().newBlockList();
                Iterator iterator1 = envBlockList.iterator();
                while (iterator1.hasNext()) {
                    Block envBlock = (Block)iterator1.next();
                    // Example: blocks e1, e2, e3 with groupedEnvs [e1, e3] leave only e2 here;
                    // when every environment is grouped, the list is empty and the bucket is
                    // omitted.
                    if(!groupedEnvs.contains(envBlock.getProperty(PROP_ENVBASE_ID).getValue().toString()))
                        envs.add(envBlock);
                }
                groupBlock.setOrCreateProperty(PROP_ENVIRONMENT_CHILDREN, "List", envs);
                if(envs.size()>0)
                    lGroupList.add(groupBlock);
            }
        }


        /**
         * Group blocks are untyped and carry only id, name and position; build adds their
         * children.
         */
        private Block createGroupBlock(EnvironmentGroups parGrp)  {
            Block lGroupBlk = BlockFactory.getInstance().newBlock();
            lGroupBlk.setOrCreateProperty(PROP_ENVBASE_ID, "String", parGrp.getId());
            lGroupBlk.setOrCreateProperty(PROP_ENVBASE_NAME, "String", parGrp.getName());
            lGroupBlk.setOrCreateProperty(PROP_ENVIRONMENT_GROUP_POSITION, "String", parGrp.getPosition());
            return lGroupBlk;
        }

        /**
         * Id, timestamp, name and type are always written; the remaining properties are written
         * only when the model has a value, otherwise left as the new block has them.
         */
        private Block createServerBlk(IPAServer parServer) throws Exception {
            Block                           lServerBlk = BlockFactory.getInstance().newBlock(BLK_SERVER);
            lServerBlk.getProperty(PROP_ENVBASE_ID).setValue(parServer.getId());
            lServerBlk.getProperty(PROP_ENVBASE_TS).setValue(parServer.getTimeStamp());
            lServerBlk.getProperty(PROP_ENVBASE_NAME).setValue(parServer.getName());
            lServerBlk.getProperty(PROP_SERVER_TYPE).setValue(parServer.getType());
            if (parServer.getAddress() != null) {
                lServerBlk.getProperty(PROP_SERVER_ADDRESS)
                        .setValue(parServer.getAddress());
            }
            if (parServer.getPortNum() != null) {
                lServerBlk.getProperty(PROP_SERVER_PORT).setValue(parServer.getPortNum());
            }
            if (parServer.getApp() != null) {
                lServerBlk.getProperty(PROP_SERVER_APP).setValue(parServer.getApp());
                // The app value is written twice, under app and under application, which is
                // created here if the block lacks it.
                lServerBlk.setOrCreateProperty(PROP_SERVER_APPLICATION, "String", parServer.getApp());
            }
            String tName = parServer.getTemplateName();
            // An empty template name, as judged by StringUtils.isEmpty, falls back to
            // sys_defaults, so tn is always written.
            if (StringUtils.isEmpty(tName)) {
                tName = "sys_defaults";
            }
            lServerBlk.getProperty(PROP_SERVER_TEMPLATE_NAME).setValue(tName);
            String lStatus = parServer.getStatus();
            // Status and trusted relationship are skipped when empty, whereas http and asp below
            // are written whenever they are not null, even if empty.
            if (StringUtils.isNotEmpty(lStatus)) {
                lServerBlk.getProperty(PROP_SERVER_STATUS).setValue(lStatus);
            }
            String lTR = parServer.getTrustedRelationship();
            if (StringUtils.isNotEmpty(lTR)) {
                lServerBlk.getProperty(PROP_SERVER_TR).setValue(lTR);
            }
            String protocol = parServer.getHttp();

            if (protocol != null) {
                lServerBlk.getProperty("http").setValue(protocol);
            }

            String isASP = parServer.getASP();

            if (isASP != null) {
                lServerBlk.getProperty("asp").setValue(isASP);
            }

            return lServerBlk;
        }

        /**
         * Builds one IPAEnvironment block with its matching server blocks; isLogin comes from the
         * session manager for this environment's id.
         */
        private Block createEnvBlk(IPAEnvironment parEnvironment) throws Exception {
            Block                           lEnvBlk = BlockFactory.getInstance().newBlock(BLK_ENVIRONMENT);
            lEnvBlk.getProperty(PROP_ENVBASE_ID).setValue(parEnvironment.getId());
            // A GMT suffix is added to the text: timestamp X becomes X GMT. Server timestamps get
            // no suffix.
            lEnvBlk.getProperty(PROP_ENVBASE_TS).setValue(parEnvironment.getTimeStamp()+" GMT");
            lEnvBlk.getProperty(PROP_ENVBASE_NAME).setValue(parEnvironment.getName());
            lEnvBlk.getProperty(PROP_ENVIRONMENT_ENABLE).setValue(parEnvironment.getEnable());
            lEnvBlk.getProperty(PROP_ENVBASE_IS_LOGIN).setValue(
                    mSessionManager.isEnvLoggedin(parEnvironment.getId()));

            BlockList                       lServerList = BlockFactory.getInstance()
                    .newBlockList();
            // Servers come from the whole model's server list, so children appear in server-list
            // order rather than in the environment's child order.
            List<?> lServerModels = mList.getServerList();
            IPAServer lServerModel;
            List<?> lChildren;
            IPAChild lChild;
            for (int lCount = 0, lLength = lServerModels.size(); lCount < lLength; lCount++) {
                lServerModel = (IPAServer) lServerModels.get(lCount);
                lChildren = parEnvironment.getChildren();
                for (int i = 0; i < lChildren.size(); i++) {
                    lChild = (IPAChild) lChildren.get(i);
                    // Each matching child adds a fresh server block; a child id repeated in the
                    // environment yields duplicate server blocks, and the scan costs servers times
                    // children.
                    if (lChild.getId().equals(lServerModel.getId())) {
                        lServerList.add(createServerBlk(lServerModel));
                    }
                }
            }
            lEnvBlk.getProperty(PROP_ENVIRONMENT_CHILDREN).setValue(lServerList);
            return lEnvBlk;
        }

        /**
         * Builds an IPARoot block whose children list is attached before createChildren fills it.
         */
        private Block createRootBlk(IPARoot parRoot) throws Exception {
            Block                           lRootBlk = BlockFactory.getInstance().newBlock(BLK_ROOT);
            BlockList                       lChildList = BlockFactory.getInstance().newBlockList();
            lRootBlk.getProperty(PROP_ENVBASE_ID).setValue(parRoot.getId());
            lRootBlk.getProperty(PROP_ENVBASE_TS).setValue(parRoot.getTimeStamp());
            lRootBlk.getProperty(PROP_ROOT_CHILDREN).setValue(lChildList);
            createChildren(lChildList, parRoot.getChildren());
            return lRootBlk;
        }

        /**
         * Appends one IPAChild block per model child, in input order, carrying id, status and
         * trusted relationship.
         */
        private void createChildren(BlockList parChildList, List<IPAChild> parChildren) throws Exception {
            Block                           lChild;
            for (IPAChild pChild : parChildren) {
                lChild = BlockFactory.getInstance().newBlock(BLK_CHILD);
                lChild.getProperty(PROP_CHILD_ID).setValue(pChild.getId());
                lChild.getProperty(PROP_CHILD_STATUS).setValue(pChild.getStatus());
                lChild.getProperty(PROP_CHILD_TR).setValue(pChild.getTuestedRelationship());
                parChildList.add(lChild);
            }
        }

    }
}
