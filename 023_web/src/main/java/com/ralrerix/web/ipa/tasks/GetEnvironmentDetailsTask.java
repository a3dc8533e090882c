/*
 * Returns the details of one environment, looked up by a required id, as a block stored under
 * "environmentDetails" on a new root block. processRequest builds a session manager from the app
 * context, fetches the environment from the IPAEnvironmentWrapper singleton and calls
 * createEnvBlk. createEnvBlk writes the basic fields, the login state, an optional group list and
 * three server lists, for the types IServer, Web and Mobile. createServerList turns each server
 * into a block and omits optional fields that are absent. Any exception on this path is wrapped in
 * a TaskException.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.List;

public class GetEnvironmentDetailsTask extends AbstractAppTask {

  private static final String DESC = "This task retrieves the list of enviroment servers and groups from the environment id";
  private static final String PARAM_NAME_ID = "id";
  /**
   * Used as the property key for the environment name, while server names use PROP_ENVBASE_NAME
   * ("name").
   */
  private static final String PARAM_ENV_NAME = "envName";
  
  private static final String PROP_ENVBASE_ID = "id";
  private static final String PROP_ENVBASE_TS = "ts";
  private static final String PROP_ENVBASE_NAME = "name";
  private static final String PROP_ENVBASE_IS_LOGIN = "isLogin";
  
  private static final String BLK_ENVIRONMENT = "environmentDetails";
  private static final String PROP_ENVIRONMENT_ISERVER = "iServerList";
  private static final String PROP_ENVIRONMENT_WEBSERVER = "webServerList";
  private static final String PROP_ENVIRONMENT_MOBILESERVER = "mobileServerList";
  private static final String PROP_ENVIRONMENT_ENABLE = "enable";
  private static final String PROP_ENVIRONMENT_GROUPS = "groups"; 
  private static final String PROP_ENVIRONMENT_GROUP_NAME = "group";
  
  private static final String PROP_CHILD_ID = "id";
  private static final String PROP_CHILD_STATUS = "status";
  private static final String PROP_SERVER_TYPE = "type";
  private static final String PROP_SERVER_ADDRESS = "address";
  private static final String PROP_SERVER_PORT = "port";
  private static final String PROP_SERVER_APP = "app";
  private static final String PROP_SERVER_APPLICATION = "application";
  private static final String PROP_SERVER_TEMPLATE_NAME = "tn";
  private static final String PROP_SERVER_STATUS = "status";
  private static final String PROP_SERVER_TR = "tr";
  
  private TaskParameterMetadata mEnvId;
  
  public GetEnvironmentDetailsTask() {
    super(DESC);
    // Required, with an empty default and type simplestring; processRequest reads it as a String.
    mEnvId = addParameterMetadata(PARAM_NAME_ID, "Environment ID",
        true, "", "simplestring", null);
  }
  @Override
  public void processRequest(TaskRequestContext context, TaskOutput output)
          throws TaskException {
    RequestKeys requestKeys = context.getRequestKeys();
    checkForRequiredParameters(requestKeys);
    String id = (String) mEnvId.getValue(requestKeys);
    try {
      AppContext appContext = ((AppTaskRequestContext) context).getAppContext();
      IPASessionManager ipaSessionManager = new IPASessionManager(appContext);
      // If the lookup yields null, the first env call in createEnvBlk throws NullPointerException,
      // which the catch below wraps.
      IPAEnvironment env = IPAEnvironmentWrapper.getInstance().getEnvironment(id);
      
      Block blk = createEnvBlk(ipaSessionManager, env);
      Block rootBlock = BlockFactory.getInstance().newBlock();
      // The new root block is registered with the output before the environment block is attached
      // to it.
      context.setRootBlock(rootBlock, output.getPrimaryContent(true));
      rootBlock.setOrCreateProperty(BLK_ENVIRONMENT, "Block", blk);
    } catch (Exception e) {
      // Catches every exception, unchecked ones included, and wraps it as the cause.
      throw new TaskException(e);
    }
  }
  
  private Block createEnvBlk(IPASessionManager ipaSessionManager, IPAEnvironment env) throws Exception {
    Block blk = BlockFactory.getInstance().newBlock();
    blk.setOrCreateProperty(PROP_ENVBASE_ID, "String", env.getId());
    // The timestamp is suffixed with " GMT", so a value T becomes "T GMT".
    blk.setOrCreateProperty(PROP_ENVBASE_TS, "String", env.getTimeStamp() + " GMT");
    blk.setOrCreateProperty(PARAM_ENV_NAME, "String", env.getName());
    blk.setOrCreateProperty(PROP_ENVIRONMENT_ENABLE, "String", env.getEnable());
    
    // Login state for this environment id, as the text true or false.
    String isLogin = String.valueOf(ipaSessionManager.isEnvLoggedin(env.getId()));
    blk.setOrCreateProperty( PROP_ENVBASE_IS_LOGIN, "String", isLogin);
    BlockList groupListBlock = BlockFactory.getInstance().newBlockList();
    String groups = env.getGroups();
    // A null or empty groups string adds no groups property at all, not even an empty list.
    if ( groups != null && !groups.isEmpty() ){
    	// Splits on commas without trimming. "a,b" gives two group blocks, "a" and "b". "a,,b"
    	// adds an empty-named block in the middle. "a,b," drops the trailing empty part, because
    	// String.split discards trailing empty strings.
    	String[] groupsArray = groups.split("\\,");
    	for (String group : groupsArray) {   		
    		Block groupBlk = BlockFactory.getInstance().newBlock();
    		groupBlk.setOrCreateProperty(PROP_ENVIRONMENT_GROUP_NAME, "String", group);
    		groupListBlock.add(groupBlk);
    	}
    	blk.setOrCreateProperty(PROP_ENVIRONMENT_GROUPS, "List", groupListBlock);
    }
    
    BlockList iServerList = BlockFactory.getInstance().newBlockList();
    // Each server list is attached before it is filled and is present even when the environment
    // has no servers of that type; the lists are built in the order IServer, Web, Mobile.
    blk.setOrCreateProperty(PROP_ENVIRONMENT_ISERVER, "List", iServerList);
    createServerList(iServerList, 
        IPAEnvironmentWrapper.getInstance().getServerList(env.getId(), "IServer"));
    
    BlockList webServerList = BlockFactory.getInstance().newBlockList();
    blk.setOrCreateProperty(PROP_ENVIRONMENT_WEBSERVER, "List", webServerList);
    createServerList(webServerList, 
        IPAEnvironmentWrapper.getInstance().getServerList(env.getId(), "Web"));
    
    BlockList mobileServerList = BlockFactory.getInstance().newBlockList();
    blk.setOrCreateProperty(PROP_ENVIRONMENT_MOBILESERVER, "List", mobileServerList);
    createServerList(mobileServerList, 
        IPAEnvironmentWrapper.getInstance().getServerList(env.getId(), "Mobile"));
    
    return blk;
  }
  
  private static final String PROP_SERVER_HTTP = "http";
  private static final String PROP_SERVER_ASP = "asp";
  /**
   * Template name written when a server has none.
   */
  private static final String PROP_TEMPLATE_NAME_DEFAULT = "sys_defaults";
  /**
   * Appends one block per server, in list order; a null list throws NullPointerException at the
   * loop, which processRequest wraps in a TaskException.
   */
  private void createServerList(BlockList serverListBlk, List<IPAServer> serverList) throws Exception {
    for (IPAServer server : serverList) {
      Block srvBlk = BlockFactory.getInstance().newBlock();
      srvBlk.setOrCreateProperty(PROP_CHILD_ID, "String", server.getId());
      srvBlk.setOrCreateProperty(PROP_ENVBASE_NAME, "String", server.getName());
      // PROP_CHILD_STATUS and PROP_SERVER_STATUS are both "status", so the conditional write
      // further down uses the same key and the same getStatus() value.
      srvBlk.setOrCreateProperty(PROP_CHILD_STATUS, "String", server.getStatus());
      srvBlk.setOrCreateProperty(PROP_SERVER_TYPE, "String", server.getType());
      
      // Address and port are written only when non-null; an absent one leaves no property.
      if (server.getAddress() != null)
          srvBlk.setOrCreateProperty(PROP_SERVER_ADDRESS, "String", server.getAddress());
      if (server.getPortNum() != null)
          srvBlk.setOrCreateProperty(PROP_SERVER_PORT, "String", server.getPortNum());
      // The app value is written under both "app" and "application".
      if (server.getApp() != null) {
          srvBlk.setOrCreateProperty(PROP_SERVER_APP, "String", server.getApp());
          srvBlk.setOrCreateProperty(PROP_SERVER_APPLICATION, "String", server.getApp());
      }
      String tn = server.getTemplateName();
      // A template name that StringUtils.isEmpty reports as empty falls back to sys_defaults, so
      // every server block has a tn property.
      if (StringUtils.isEmpty(tn)) {
          tn = PROP_TEMPLATE_NAME_DEFAULT;
      }
      srvBlk.setOrCreateProperty(PROP_SERVER_TEMPLATE_NAME, "String", tn);
      String status = server.getStatus();
      if (StringUtils.isNotEmpty(status)) {
          srvBlk.setOrCreateProperty(PROP_SERVER_STATUS, "String", status);
      }
      String tr = server.getTrustedRelationship();
      // The trusted-relationship property is written only when non-empty.
      if (StringUtils.isNotEmpty(tr)) {
          srvBlk.setOrCreateProperty(PROP_SERVER_TR, "String", tr);
      }

      String http = server.getHttp();
      // http and asp are checked only for null, unlike tn and tr, so an empty string is still
      // written.
      if ( http != null ) {
          srvBlk.setOrCreateProperty(PROP_SERVER_HTTP, "String", http);
      }
      String asp = server.getASP();
      if ( asp != null ) {
          srvBlk.setOrCreateProperty(PROP_SERVER_ASP, "String", asp);
      }

      serverListBlk.add(srvBlk);
    }
  }
}
