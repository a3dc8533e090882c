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
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.utils.AbstractIPAConfigurationElementList;
import com.ralrerix.web.ipa.utils.EMDataLoad;
import com.ralrerix.web.ipa.utils.EMServer;
import com.ralrerix.web.ipa.utils.EnvironmentGroups;
import com.ralrerix.web.ipa.utils.IPAChild;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAEnvironments;
import com.ralrerix.web.ipa.utils.IPARoot;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.IPAUtils;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.net.UnknownHostException;
import java.util.List;

public class GetTopologyTask extends AbstractAppTask {

    private static final String TASK_DESC = "This will get the topoplogy changes since the given time stamp";

    public static final String PARAM_NAME_TS = "timestamp";

    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.GetTopologyTask";

    /**
     * creates a get topology task with parameters set
     * 
     */
    public GetTopologyTask() {
        super(TASK_DESC);
        timestampTaskParam = addParameterMetadata(PARAM_NAME_TS, "last changed time stamp", false, "", "simplestring", null);

    }

    private TaskParameterMetadata timestampTaskParam;

    @Override
    public void processRequest(TaskRequestContext ctx, TaskOutput output) throws TaskException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
        }
        AppContext appContext = ((AppTaskRequestContext) ctx).getAppContext();
        IPASessionManager sessionManager = new IPASessionManager(appContext);
        RequestKeys reqKeys = ctx.getRequestKeys();
        checkForRequiredParameters(reqKeys);
        // get the time stamp
        String ts = timestampTaskParam.getValue(reqKeys);
        // get the list
        AbstractIPAConfigurationElementList abstractList = IPAEnvironmentWrapper.getInstance().getLatestChanges(ts);

        buildOutput(ctx, output, abstractList, sessionManager);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
        }
    }

    /**
     * This validates that the user has logged in properly by validating each
     * environment that has saved their credentials.
     * 
     * @param context
     */

    public void validateSessions(AppContext context) throws TaskRequestMalformedException {
        IPASessionManager sessionManager = new IPASessionManager(context);
        try {
            sessionManager.validateSession();
        } catch (WebAppException wae) {
            throw (TaskRequestMalformedException) new TaskRequestMalformedException(wae.getLocalizedMessage());
        }

    }

    /**
     * converts object into xml output
     * 
     * @param context
     * @param output
     * @param abstractList
     * @param sessionManager
     */
    public void buildOutput(TaskRequestContext context, TaskOutput output, AbstractIPAConfigurationElementList abstractList,
                            IPASessionManager sessionManager) throws TaskConfigurationException {

        try {
            OutPutBuilder builder = new OutPutBuilder(context, output, abstractList, sessionManager);
            builder.build();

        } catch (Exception e) {
            throw new TaskConfigurationException("Unable to retrive block: " + e.getMessage());
        }

    }

    /**
     * This is a utility class used to simplify a very complicated process. It
     * takes the environment list and builds the output Block from it.
     */
    public static class OutPutBuilder {

        public static final String PROP_ENVBASE_ID = "id";

        private static final String PROP_ENVBASE_TS = "ts";

        public static final String PROP_ENVBASE_NAME = "name";
        private static final String PROP_ENVBASE_IS_LOGIN = "isLogin";

        public static final String BLK_ENVIRONMENTS = "IPAEnvironmentList";

        static final String PROP_ENVIRONMENTS_ELEEMENTLIST = "elementList";

        public static final String BLK_ROOT = "IPARoot";

        private static final String PROP_ROOT_CHILDREN = "children";

        public static final String BLK_ENVIRONMENT = "IPAEnvironment";

        /*
         * the list of children of an element.
         */
        private static final String PROP_ENVIRONMENT_CHILDREN = "children";
        /*
         * whether the environment is enabled
         */
        public static final String PROP_ENVIRONMENT_ENABLE = "enable";

        public static final String PROP_ENVIRONMENT_GROUPS = "groups";

        private static final String PROP_ENVIRONMENT_GROUP_NAME = "group";

        private static final String PROP_ENVIRONMENT_EMSERVER_NAME = "emServer";

        private static final String PROP_ENVIRONMENT_EMSERVER_PORT = "port";

        private static final String PROP_ENVIRONMENT_EMSERVER_ISCONNECTED = "isConnected";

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

        TaskRequestContext mContext;

        TaskOutput mTaskOutput;

        IPAEnvironments mList;

        /**
         * This is the session manager, it is used to determine if an environemnt
         * is loged on or not.
         */
        IPASessionManager mSessionManager;

        public OutPutBuilder(TaskRequestContext context, TaskOutput output,
                AbstractIPAConfigurationElementList list, IPASessionManager sessionMgr) {
            mContext = context;
            mTaskOutput = output;
            mList = (IPAEnvironments) list;
            mSessionManager = sessionMgr;
        }

        public void build() throws Exception {
            // get the root block ENVIRONMENTS
            Block root = mContext.getRootBlock(BLK_ENVIRONMENTS, mTaskOutput.getPrimaryContent(true));
            // create the block list that will show as the elementList
            // property,
            BlockList list = BlockFactory.getInstance().newBlockList();
            // set the value of the property elementlist
            root.getProperty(PROP_ENVIRONMENTS_ELEEMENTLIST).setValue(list);
            // add a root block that is the entry point to the environments
            IPARoot iparoot = mList.getRoot();
            if (iparoot != null) {
                Block rootBlk = createRootBlk(iparoot);
                list.add(rootBlk);
            }
            // add all environments to the list
            for (IPAEnvironment env : mList.getEnvironmentList()) {
                // for each env add a environment block to the list
                list.add(createEnvBlk(env));
            }
            // for each server in the list, create a block, add the block to
            // the
            // mainlist
            for (IPAServer server : mList.getServerList()) {
                Block serverblk = createServerBlk(server);
                list.add(serverblk);
            }
            // add all environment groups to the list
            for (EnvironmentGroups group : mList.getGroupsList()) {
                // for each group, add a group block to the list
                list.add(createGroupBlock(group));
            }
            // add the EM server, when the list holds it (a list of changes holds it only when it
            // changed)
            if (mList.getEMServer() != null) {
                list.add(createEMServerBlock(mList.getEMServer()));
            }
            // for each dataload, add a dataload block ot the list
            for (EMDataLoad emLoad : mList.getEMDataLoads()) {
                // add dataload block to list
                list.add(createEMDataLoadBlock(emLoad));
            }

        }

        /**
         * creates a block for em loads.
         * 
         * @param emLoad
         */
        private BlockListElement createEMDataLoadBlock(EMDataLoad emLoad) {

            Block b = BlockFactory.getInstance().newBlock();
            // set up the property values
            b.setOrCreateProperty(PROP_ENVBASE_ID, "String", emLoad.getId());
            b.setOrCreateProperty(PROP_ENVBASE_NAME, "String", emLoad.getName());

            return b;

        }

        /**
         * creates the EM server block
         * 
         * @param server
         */
        private BlockListElement createEMServerBlock(EMServer server) {

            Block b = BlockFactory.getInstance().newBlock();
            // set up the property values
            b.setOrCreateProperty(PROP_ENVBASE_ID, "String", server.getId());
            b.setOrCreateProperty(PROP_ENVIRONMENT_EMSERVER_NAME, "String", server.getName());
            b.setOrCreateProperty(PROP_ENVIRONMENT_EMSERVER_PORT, "String", server.getPortNum());
            b.setOrCreateProperty(PROP_ENVIRONMENT_EMSERVER_ISCONNECTED, "String", server.getIsConnected());
            // Make block list to hold children
            BlockList list = BlockFactory.getInstance().newBlockList();
            // for each child of this server
            for (IPAChild child : server.getChildren()) {
                Block blk = BlockFactory.getInstance().newBlock();
                blk.setOrCreateProperty(PROP_CHILD_ID, "String", child.getId());
                list.add(blk);
            }
            b.setOrCreateProperty(PROP_ENVIRONMENT_CHILDREN, "List", list);
            return b;

        }

        /**
         * creates the group block
         */
        private BlockListElement createGroupBlock(EnvironmentGroups group) {
            Block b = BlockFactory.getInstance().newBlock();
            // set id
            b.setOrCreateProperty(PROP_ENVBASE_ID, "String", group.getId());
            // set not from base
            b.setOrCreateProperty(PROP_ENVIRONMENT_GROUP_NAME, "String", group.getName());
            // Make block list to hold children
            BlockList list = BlockFactory.getInstance().newBlockList();
            // for each child of this group
            for (IPAChild child : group.getChildren()) {
                Block blk = BlockFactory.getInstance().newBlock();
                blk.setOrCreateProperty(PROP_CHILD_ID, "String", child.getId());
                list.add(blk);
            }
            b.setOrCreateProperty(PROP_ENVIRONMENT_CHILDREN, "List", list);
            return b;
        }

        private Block createServerBlk(IPAServer server) throws Exception {
            Block b = BlockFactory.getInstance().newBlock(BLK_SERVER);
            // set id
            b.getProperty(PROP_ENVBASE_ID).setValue(server.getId());
            // set ts
            b.getProperty(PROP_ENVBASE_TS).setValue(server.getTimeStamp());
            // set not from base
            b.getProperty(PROP_ENVBASE_NAME).setValue(server.getName());
            // type
            b.getProperty(PROP_SERVER_TYPE).setValue(server.getType());
            // address

            String addr = "";
            if (server.getAddress() != null) {
                //Resolve the host address from the server name; on failure log a warning and use an empty string
                try{
                addr = IPAUtils.getHostAddress(server.getName());
              } catch(UnknownHostException ex){
                Log.logger.logp(Level.WARNING, "GetTopologyTask", "createServerBlk", ex.getLocalizedMessage());
              }
                b.getProperty(PROP_SERVER_ADDRESS).setValue(addr);
            }
            // port number (single)
            if (server.getPortNum() != null)
                b.getProperty(PROP_SERVER_PORT).setValue(server.getPortNum());
            // app
            if (server.getApp() != null) {
                b.getProperty(PROP_SERVER_APP).setValue(server.getApp());
                b.setOrCreateProperty(PROP_SERVER_APPLICATION, "String", server.getApp());
            }
            // first get template name
            String tn = server.getTemplateName();
            // add it
            if (StringUtils.isEmpty(tn))
                tn = "sys_defaults";

            b.getProperty(PROP_SERVER_TEMPLATE_NAME).setValue(tn);
            // status
            String status = server.getStatus();
            if (StringUtils.isNotEmpty(status))
                b.getProperty(PROP_SERVER_STATUS).setValue(status);
            // trustedRelationship
            String tr = server.getTrustedRelationship();
            if (StringUtils.isNotEmpty(tr))
                b.getProperty(PROP_SERVER_TR).setValue(tr);
            
            String http = server.getHttp();
            if (http != null) 
             b.getProperty("http").setValue(http);
            
            String aspPort = server.getASP();
            if (aspPort != null) 
             b.getProperty("asp").setValue(aspPort);
            return b;
        }

        private Block createEnvBlk(IPAEnvironment env) throws Exception {
            Block b = BlockFactory.getInstance().newBlock(BLK_ENVIRONMENT);
            // Make block list to hold children
            BlockList list = BlockFactory.getInstance().newBlockList();
            // set id
            b.getProperty(PROP_ENVBASE_ID).setValue(env.getId());
            // set ts
            b.getProperty(PROP_ENVBASE_TS).setValue(env.getTimeStamp() + " GMT");
            // set not from base
            b.getProperty(PROP_ENVBASE_NAME).setValue(env.getName());
            // set enable
            b.getProperty(PROP_ENVIRONMENT_ENABLE).setValue(env.getEnable());
            // set isLogin property so client side knows it needs to ask for
            // credentials
            b.getProperty(PROP_ENVBASE_IS_LOGIN).setValue(mSessionManager.isEnvLoggedin(env.getId()));
            // Get the comma seperated groups string; a null or empty
            // string gives an empty groups list
            BlockList groups = BlockFactory.getInstance().newBlockList();
            String groupStr = env.getGroups();
            if (groupStr != null && !groupStr.isEmpty()) {
                // split env groups by ,
                String[] groupArray = groupStr.split(",");
                // for each group
                for (String g : groupArray) {
                    // create block
                    Block gBlk = BlockFactory.getInstance().newBlock();
                    // set group name
                    gBlk.setOrCreateProperty(PROP_ENVIRONMENT_GROUP_NAME,
                            "String", g);
                    // add it to the list
                    groups.add(gBlk);
                }
            }
            // set the block list to the property name
            b.getProperty(PROP_ENVIRONMENT_GROUPS).setValue(groups);
            // set children list to empty blocklist
            b.getProperty(PROP_ENVIRONMENT_CHILDREN).setValue(list);
            // go to see if there are any children to add
            createChildren(list, env.getChildren());
            return b;
        }

        private Block createRootBlk(IPARoot root) throws Exception {
            Block b = BlockFactory.getInstance().newBlock(BLK_ROOT);
            // Make block list to hold children
            BlockList list = BlockFactory.getInstance().newBlockList();
            // set id
            b.getProperty(PROP_ENVBASE_ID).setValue(root.getId());
            // set ts
            b.getProperty(PROP_ENVBASE_TS).setValue(root.getTimeStamp());
            // set children to empty blocklist
            b.getProperty(PROP_ROOT_CHILDREN).setValue(list);

            // go to see if there are any children to add
            createChildren(list, root.getChildren());
            return b;
        }

        private void createChildren(BlockList list, List<IPAChild> children)
                throws Exception {
            for (IPAChild child : children) {
                Block b = BlockFactory.getInstance().newBlock(BLK_CHILD);
                // set id
                b.getProperty(PROP_CHILD_ID).setValue(child.getId());
                // set status
                b.getProperty(PROP_CHILD_STATUS).setValue(child.getStatus());
                // set tr
                b
                        .getProperty(PROP_CHILD_TR).setValue(
                                child.getTuestedRelationship());
                list.add(b);
            }

        }
    }
}
