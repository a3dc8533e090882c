/*
 * Keeps one in-memory topology (a root, environments, servers, environment groups, an EM server
 * and its data loads), read from an XML file and written back to it after changes. applyCommand is
 * the main write path. It rejects a change set whose time stamp is older than the newest stored
 * stamp. It then runs the create, delete, dissociate, associate and modify commands on a clone,
 * removes environments and IServers left unattached, and swaps the clone in and saves it. The
 * command steps share mCurrentChanges, mModifyCmdFilter and mMemento, which gather the touched
 * elements and the commands that reverse the change set.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationElement;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Singleton whose only instance is built eagerly below; most public methods synchronize on it, so
 * readers and applyCommand never interleave on _ipaEnv.
 */
public class IPAEnvironmentWrapper {
  private static final IPAEnvironmentWrapper _IPAEnvironmentWrapper = new IPAEnvironmentWrapper();
  /**
   * Resolved through FileLoader.getRealPath whenever no explicit path is given to a load.
   */
  private static final String DEFAULT_ENV_XML = "/WEB-INF/xml/IPAEnvironments.xml";

  /**
   * The committed topology; null until the first load. applyCommand replaces the reference with a
   * modified clone instead of editing this object step by step.
   */
  private IPAEnvironments _ipaEnv = null;
  /**
   * Path the topology was last loaded from and the one createIPAEnvFile writes to; set on every
   * internal load.
   */
  private String mRealPath;
  /**
   * Newest element time stamp known; isChanged compares incoming change sets with it. addRoot
   * resets it and updateLatestTimeStamp recomputes it after each applyCommand.
   */
  private Date mLatestTimeStamp;
  /**
   * Commands that undo the change set in progress; replaced with a new set at the start of each
   * applyCommand and returned under MEMENTO.
   */
  private TopologyChangeSet mMemento = null;
  /**
   * Per element id, the time stamp it had before this change set; addToCmdFilter keeps the first
   * value recorded, and addModifyCmdsToMemento turns the entries into stamp-restoring modify
   * commands.
   */
  Map<String, String> mModifyCmdFilter = new HashMap<String, String>();
  /**
   * Elements added or changed by the current applyCommand, keyed by id; deleted elements are
   * removed again, and the remainder is returned under LATEST_CHANGES.
   */
  Map<String, AbstractConfigurationElement> mCurrentChanges = new HashMap<String, AbstractConfigurationElement>();

  /**
   * Keys under which applyCommand puts its results into the caller's response map.
   */
  public static final String LATEST_CHANGES = "latestchanges";
  public static final String MEMENTO = "memento";

  /**
   * Messages for CommandIsWrongException; the generic isInvalidCmd overload pairs them with error
   * code -1.
   */
  private static final String ID_DOES_NOT_EXIST = "command id does not exist.";
  private static final String NODE_EXISTS = "node exists.";
  private static final String TAG_NAME_IS_WRONG = "the tag name could be either environments or servers.";
  private static final String NAME_DOES_NOT_EXIST = "name is required for creating environments and servers.";
  private static final String TYPE_DOES_NOT_EXIST = "type is required for creating servers.";
  private static final String PORT_DOES_NOT_EXIST = "port is requred for creating servers.";
  private static final String APP_DOES_NOT_EXIST = "application is required for creating web and mobile serves.";
  private static final String SERVER_TYPE_IS_WRONG = "server type could only be IServer, Web or Mobile.";
  private static final String ENABLE_DOES_NOT_EXIST = "enable flag is required for creating environments.";
  
  /**
   * Duplicate-name messages, raised with error code 8826 instead of -1.
   */
  private static final String ENV_NAME_EXIST = "The environment name exists, please use another name.";
  private static final String GROUP_NAME_EXIST = "The group name exists, please use another name.";
  
  private static final String NODE_DOES_NOT_EXIST = "node does not exist.";
  private static final String PARENT_DOES_NOT_EXIST = "parent does not exist.";
  private static final String CHILD_DOES_NOT_EXIST = "child does not exist.";
  private static final String POSITION_DOES_NOT_EXIST = "position is required for associate command.";

  private static final String PARENT_TYPE_DOES_NOT_EXIST = "parent could be either root or environment.";
  private static final String CHILD_OF_ROOT_IS_WRONG = "the child of root could only be an environment.";
  private static final String CHILD_OF_ENVIRONMENT_IS_WRONG = "the child of environment could only be a server.";
  private static final String CHILD_OF_GROUP_IS_WRONG = "the child of group could only be an environment.";
  private static final String ASSOCIATE_ENV_WITH_ROOT__MORE_THAN_1 = "environment could only be associated with the root once.";
  private static final String ASSOCIATE_SERVER_WITH_ENV__MORE_THAN_1 = "The server being added already exits in the environment.";
  private static final String ASSOCIATE_ISERVER_WITH_MORE_THAN_1_ENV = "Inteligence server could only be associated with environment once.";
  private static final String PARENT_AND_CHILD_MUST_BE_ASSOCIATED = "parent and child must be associated.";

  /**
   * Suffix used by getServerById and getEnvironment when a lookup finds no element of the wanted
   * type.
   */
  private final static String DOES_NOT_EXIST = "does not exist.";
  
  /**
   * Loads the default file only on the first call; once _ipaEnv is set the load returns early and
   * the empty path is ignored.
   */
  public static IPAEnvironmentWrapper getInstance() {
    _IPAEnvironmentWrapper.loadIPAEnvironmentsFile("");
    return _IPAEnvironmentWrapper;
  }

  /**
   * The file argument counts only if nothing has been loaded yet; reloadIPAEnvironmentsFile is the
   * way to read a different file later.
   */
  public static IPAEnvironmentWrapper getInstance(String file) {
    _IPAEnvironmentWrapper.loadIPAEnvironmentsFile(file);
    return _IPAEnvironmentWrapper;
  }
  
  /**
   * Private so that the static field holds the only instance.
   */
  private IPAEnvironmentWrapper() {
  }
  
  /**
   * Loads at most once per instance: a loaded topology short-circuits every later call. The empty
   * finally block has no effect.
   */
  private synchronized IPAEnvironments loadIPAEnvironmentsFile(final String realPath)
  {
      if(_ipaEnv != null) {
          return _ipaEnv;
      }
      try {
          return internalLoadIPAEnvironmentsFile(realPath);
      }
      finally {
          
      }
  }

  /**
   * Always re-reads the file, replacing _ipaEnv and mRealPath and dropping any in-memory state not
   * yet saved.
   */
  public synchronized IPAEnvironments reloadIPAEnvironmentsFile(final String realPath)
  {
      try {
          return internalLoadIPAEnvironmentsFile(realPath);
      }
      finally {
          
      }
  }
  
  /**
   * Flattens environments and then servers of the given topology into a new list; its root,
   * groups, EM server and data loads are not copied.
   */
  public AbstractIPAConfigurationElementList getEnvironmentAndServerList(IPAEnvironments ipaEnvs){
      IPAEnvironments elementsList = new IPAEnvironments();
      List<IPAEnvironment> envs =  ipaEnvs.getEnvironmentList();
      for (IPAEnvironment env : envs) {
          elementsList.put(env);
      }
      
      List<IPAServer> servers = ipaEnvs.getServerList();
      for (IPAServer server : servers) {
          elementsList.put(server);
      }
      
      return elementsList;
  }
  
  /**
   * Returns true when the parsed XML has no root, in which case _ipaEnv and the file stay
   * unchanged; false means the parsed topology replaced _ipaEnv and was saved. Unlike a file load,
   * addRoot is not run here and mLatestTimeStamp is left as it was.
   */
  public synchronized boolean reloadIPAEnvironmentsFromXML(String xmlString){
      IPAEnvironments ipa_Envs = this.createIPAEnvironmentsFromXML(xmlString);
      boolean isRootNull = true;
      if (ipa_Envs.getRoot() != null) {
          isRootNull = false;
          _ipaEnv = ipa_Envs;
          this.createIPAEnvFile(); // store latest changes into file.
      }
      
      return isRootNull;
  }
  
  /**
   * Turns the checked parse exceptions into a RuntimeException that carries only the exception's
   * toString text.
   */
  public synchronized IPAEnvironments createIPAEnvironmentsFromXML(String xmlString){
      try {
          return new IPAEnvironments(xmlString);
      }
      catch(SAXException ex) {
          throw new RuntimeException(ex.toString());
      }
      catch(IOException ex) {
          throw new RuntimeException(ex.toString());
      }
      catch(ParserConfigurationException ex) {
          throw new RuntimeException(ex.toString());
      }
  }
  
  /**
   * A null or empty path falls back to the default file. A missing file produces an empty topology
   * with root and EM server, which is saved at once so the file exists for the next load.
   */
  private IPAEnvironments internalLoadIPAEnvironmentsFile(final String realPath) {
    if(realPath != null && !realPath.isEmpty()) {
      mRealPath = realPath;
    } else {
      FileLoader fileLoader = FileLoader.getInstance();
      mRealPath = fileLoader.getRealPath(DEFAULT_ENV_XML);
    }
    
    // Null here means the file is absent or its existence could not be checked; parse errors throw
    // instead.
    Document doc = loadXMLFromFile(mRealPath);
    if (doc != null) {
      _ipaEnv = new IPAEnvironments(doc);
      // addRoot supplies a root or EM server the file lacked; such additions reach disk only on
      // the next save.
      addRoot(_ipaEnv);
    } else {
      _ipaEnv = new IPAEnvironments();
      addRoot(_ipaEnv);
      // mRealPath was set above, so the new skeleton is written where later loads will look.
      createIPAEnvFile();
    }
    
    return _ipaEnv;
  }
  
  /**
   * Returns null when the file does not exist or the existence check throws SecurityException;
   * throws RuntimeException for an empty path or a parse failure.
   */
  private Document loadXMLFromFile(final String path) {
    Document doc = null;
    try {
      if (path == null || path.equals("")) {
        throw new RuntimeException("Null or empty file path");
      }
      File xmlFile = new File(path);
      try {
        if (!xmlFile.exists()) {
          return null;
        }
      } catch (SecurityException se) {
        return null;
      }

      try {
        doc = DOMSupport.newInstance().parse(xmlFile, false, null, true);
      } catch (XMLSupportException ex) {
        throw new RuntimeException(ex.toString());
      }

      return doc;
    }
    finally {
      
    }
  }
  
  /**
   * Resets mLatestTimeStamp and makes sure a root with id "RN" and an EM server exist, both
   * stamped with the epoch date so they sort before any later since-time in getLatestChanges.
   */
  private void addRoot(IPAEnvironments ipaEnv) {
    mLatestTimeStamp = IPAUtils.getGMTDate(new Date(0).toString());
    if (ipaEnv.getRoot() == null) {
      IPARoot root = new IPARoot();
      // "RN" is the id the delete, cleanup and memento code address the root by.
      root.setId("RN");
      root.setTimeStamp(IPAUtils.getGMTDateAsString(new Date(0)));
      ipaEnv.addRoot(root.getId(), root);
    }
    // The topology's readers (latest changes, topology output, EM server and data load commands)
    // read the one EM server; "emServer" is the id the delete and associate commands name.
    if (ipaEnv.getEMServer() == null) {
      EMServer emServer = new EMServer();
      emServer.setId(EMServer.NODE_EMSERVER);
      emServer.setTimeStamp(IPAUtils.getGMTDateAsString(new Date(0)));
      ipaEnv.addEMServer(emServer);
    }
  }
  
  /**
   * Serializes the current topology with IPAUtils.getXML and writes it to mRealPath; does nothing
   * before the first load.
   */
  public synchronized void createIPAEnvFile() {
    try {
      if (_ipaEnv != null) {
          _ipaEnv.save(IPAUtils.getXML(_ipaEnv), mRealPath);
      }
    }
    finally {
      
    }
  }

  /**
   * Collects root, environments, servers, groups and the EM server whose stamp is strictly later
   * than timeStamp. For example, since 10:00 includes an environment stamped 10:05 but not one
   * stamped 10:00. It reads the root's and EM server's stamps directly, so both must exist, as
   * addRoot sets up at load.
   */
  public synchronized AbstractIPAConfigurationElementList getLatestChanges(String timeStamp) {
    // Checked only when assertions are enabled; otherwise a missing topology surfaces as a
    // NullPointerException below.
    assert (_ipaEnv != null);
    IPAEnvironments latestChanges = new IPAEnvironments();
    IPARoot root = _ipaEnv.getRoot();
    Date sinceTime = IPAUtils.getGMTDate(timeStamp);
    
    if (isReturn(sinceTime, root.getTimeStamp())) {
      latestChanges.put(root);
    }
    
    for (IPAEnvironment env : _ipaEnv.getEnvironmentList()) {
      if (isReturn(sinceTime, env.getTimeStamp())) {
        latestChanges.put(env);
      }
    }
    
    for (IPAServer server : _ipaEnv.getServerList()) {
      if (isReturn(sinceTime, server.getTimeStamp())) {
        latestChanges.put(server);
      }
    }
    
    for (EnvironmentGroups group : _ipaEnv.getGroupsList()) {
        if (isReturn(sinceTime, group.getTimeStamp())) {
            latestChanges.put(group);
          }
    }
    // The EM server goes in through addEMServer rather than put, the same way the topology itself
    // stores it.
    EMServer emserver = _ipaEnv.getEMServer();
    if (isReturn(sinceTime, emserver.getTimeStamp())) {
        latestChanges.addEMServer(emserver);
      }
    return latestChanges;
  }

  /**
   * True only when the element's stamp is strictly after sinceTime; equal stamps count as already
   * seen.
   */
  private boolean isReturn(Date sinceTime, String timeStamp) {
    Date eleTime = IPAUtils.getGMTDate(timeStamp);    
    if(sinceTime.compareTo(eleTime) < 0)
      return true;
    else
      return false;
  }

  /**
   * Raises mLatestTimeStamp to the given stamp when it is newer, so after all calls it holds the
   * maximum. It parses with getDate, the same parse isChanged uses.
   */
  private void rememberLatestTimeStamp(String timeStamp) {
    Date newTimeStamp = IPAUtils.getDate(timeStamp);
    if (mLatestTimeStamp.compareTo(newTimeStamp) < 0) {
      mLatestTimeStamp = newTimeStamp;
    }
  }
  
  /**
   * Applies a whole change set or reports it as stale. If the change set's stamp is older than
   * mLatestTimeStamp, the elements changed since that stamp go into the response and
   * FileIsChangedException is thrown. Otherwise _ipaEnv is reassigned and saved only after every
   * command step has returned, so a validation exception leaves the committed reference and the
   * file as they were.
   */
  public synchronized void applyCommand(TopologyChangeSet changeSet, Map<String, AbstractIPAConfigurationElementList> response)
      throws CommandIsWrongException, FileIsChangedException, Exception {
    // Example: mLatestTimeStamp at 10:05 and a change set stamped 10:00 means someone else saved
    // in between, so the caller gets the newer elements to refresh from.
    if (isChanged(changeSet.getTimeStamp())) {
      response.put(IPAEnvironmentWrapper.LATEST_CHANGES, getLatestChanges(changeSet.getTimeStamp()));
      throw new FileIsChangedException("the IPAEnvironment.xml file has been changed, please update your topology");
    }

    // Clears per-call state so that filter entries, reported changes and undo commands of an
    // earlier change set do not leak into this one.
    mModifyCmdFilter.clear();
    mCurrentChanges.clear();
    mMemento = new TopologyChangeSet();
    IPAEnvironments changedEnvs = (IPAEnvironments)_ipaEnv.clone();
    // Order matters: creates come first so later steps can find the new ids, and dissociates run
    // before associates so a child can be detached and reattached within one change set.
    changedEnvs = runCreateCmds(changedEnvs, changeSet.getCmdList("c"));
    changedEnvs = runDeleteCmds(changedEnvs, changeSet.getCmdList("de"));
    changedEnvs = runDissociateCmds(changedEnvs, changeSet.getCmdList("di"));
    changedEnvs = runAssociateCmds(changedEnvs, changeSet.getCmdList("a"));
    changedEnvs = runModifyCmds(changedEnvs, changeSet.getCmdList("m"));
    changedEnvs = cleanUpUnAssociatedElement(changedEnvs); // clean up IServer and environment, which are not associated.
    // Stamp-restoring modify commands go into the memento after all other undo commands, one per
    // id recorded in the filter.
    addModifyCmdsToMemento();
    
    // save the changed file into hard disk.
    _ipaEnv = changedEnvs;
    createIPAEnvFile();
    // The stamp is recomputed from the new topology, so the next change set must carry a stamp at
    // least this new to pass isChanged.
    updateLatestTimeStamp();
    
    // The memento carries the new latest stamp, so replaying it later passes isChanged against
    // this state.
    mMemento.setTimeStamp(IPAUtils.getGMTDateAsString(mLatestTimeStamp));    
    response.put(LATEST_CHANGES, getCurrentChanges());
    response.put(MEMENTO, mMemento);
  }
  
  /**
   * Starts from the root's stamp and raises it with each environment and server; groups, the EM
   * server and data loads do not take part.
   */
  private void updateLatestTimeStamp() {
    mLatestTimeStamp = IPAUtils.getDate(_ipaEnv.getRoot().getTimeStamp());    
    for(IPAEnvironment env: _ipaEnv.getEnvironmentList()) {
      rememberLatestTimeStamp(env.getTimeStamp());
    }
    for(IPAServer server: _ipaEnv.getServerList()) {
      rememberLatestTimeStamp(server.getTimeStamp());
    }
  }

  /**
   * Copies mCurrentChanges into a new list so the response does not hold the shared map.
   */
  private AbstractIPAConfigurationElementList getCurrentChanges() {
    AbstractIPAConfigurationElementList changes = new IPAEnvironments();
    for (String id : mCurrentChanges.keySet()) {
      changes.put(id, mCurrentChanges.get(id));
    }
    
    return changes;
  }

  /**
   * Each command is checked against the working copy as it stands, so a second create with an id
   * already created earlier in the same list is rejected. New data loads are attached to the EM
   * server only after the loop, through one batch of associate commands.
   */
  private IPAEnvironments runCreateCmds(final IPAEnvironments origianlList, final List<AbstractConfigurationElement> createCmdList) throws CommandIsWrongException, Exception {
      IPAEnvironments changedEnvs = origianlList;
      List<AbstractConfigurationElement> assCmds = new ArrayList<AbstractConfigurationElement>();
    for (AbstractConfigurationElement element : createCmdList) {
      CreateCommand command = (CreateCommand)element;
      validateCreateCmd(changedEnvs, command);
      if ("server".equalsIgnoreCase(command.getTagName())) {
        IPAServer server = new IPAServer();
        server.setId(command.getId());
        server.setName(command.getName());
        server.setAddress(command.getAddress());
        server.setType(command.getType());
        server.setPortNum(command.getPortNum());
        server.setApp(command.getApp());
        // Every new server starts with the "sys_defaults" template and ALIVE status; none of the
        // other create steps set these.
        server.setTemplateName("sys_defaults");
        server.setStatus(IPAServer.SERVER_STATUS.ALIVE.toString());
        server.setHttp(command.getHttp());
        server.setASP(command.getASP());
        changedEnvs.addServer(command.getId(), server);
        mCurrentChanges.put(command.getId(), server);
      }
      else if ("env".equalsIgnoreCase(command.getTagName())) {  
        IPAEnvironment env = new IPAEnvironment();
        env.setId(command.getId());
        env.setName(command.getName());
        // Without an enable flag the environment keeps whatever default IPAEnvironment gives it.
        if (command.getEnable() != null) {
          env.setEnable(command.getEnable());
        }
        // Environments created through commands are marked LOCAL.
        env.setFrom(IPAEnvironment.ENV_FROM.LOCAL.toString());
        env.setGroups(command.getGroups());
        changedEnvs.addEnvironment(command.getId(), env);
        mCurrentChanges.put(command.getId(), env);
      }
      else if ("group".equalsIgnoreCase(command.getTagName())) {
          EnvironmentGroups group = new EnvironmentGroups();
          group.setId(command.getId());
          group.setName(command.getName());          
          group.setPosition(command.getPosition());
          changedEnvs.addGroup(command.getId(), group);
          mCurrentChanges.put(command.getId(), group);
      }
      else if ("emServer".equalsIgnoreCase(command.getTagName())) {
          EMServer emServer = changedEnvs.getEMServer();
          String newName = command.getName();
          String newPortNum  = command.getPortNum();
          String oldName = emServer.getName();
          String oldPortNum = emServer.getPortNum();
          // Validation has already required a non-empty name and, for this tag, a port, so newName
          // and newPortNum are not null here.
          if(!newName.equalsIgnoreCase(oldName) || !newPortNum.equalsIgnoreCase(oldPortNum)) {
              List<AbstractConfigurationElement> commands = new ArrayList<AbstractConfigurationElement>();
              // An EM server with an id is deleted through runDeleteCmds, which also deletes its
              // data loads, and a new object takes its place; an id-less one is reused in place.
              if (emServer.getId() != null) {
                  DeleteCommand c = new DeleteCommand();
                  commands.add(c.build("emServer"));
                  emServer = new EMServer();
              }             
              emServer.setId(command.getId());
              emServer.setName(newName);
              emServer.setPortNum(newPortNum);
              changedEnvs = runDeleteCmds(changedEnvs, commands);
              changedEnvs.addEMServer(emServer);
          }
          // Reported under the fixed key "emServer" whatever id the command carried.
          mCurrentChanges.put("emServer", emServer);
          // Status "true" (any case) marks the server connected and deletes all of its data loads;
          // a missing or other status marks it disconnected.
          if (command.getServerStatus() != null && command.getServerStatus().equalsIgnoreCase(Boolean.TRUE.toString())) {
              emServer.setIsConnected(IPAServer.SERVER_STATUS.CONNECTED.toString());
              List<IPAChild> children = emServer.getChildren();
              List<AbstractConfigurationElement> commands = new ArrayList<AbstractConfigurationElement>();        
              for (IPAChild child : children) {
                  commands.add(new DeleteCommand().build(child.getId()));        
              }
              changedEnvs = runDeleteCmds(changedEnvs, commands); 
          }
          else {
              emServer.setIsConnected(IPAServer.SERVER_STATUS.DISCONNECTED.toString());
          }        
      }
      else if ("dl".equalsIgnoreCase(command.getTagName())) {
          EMServer emServer = changedEnvs.getEMServer();
          List<IPAChild> dls = emServer.getChildren();
          boolean tmpFoundDL = false;
          for(IPAChild dl : dls) {
              ConfigurationElement tmpConfigElement = changedEnvs.get(dl.getId());
              if( tmpConfigElement != null && tmpConfigElement instanceof EMDataLoad )  {
                  if( ((EMDataLoad)tmpConfigElement).getName().equalsIgnoreCase(command.getName()) ) {
                      tmpFoundDL = true;
                      break;
                  }
              }
          }
          if (!tmpFoundDL) {
              EMDataLoad environmentGroup = new EMDataLoad();
              environmentGroup.setName(command.getName());
              environmentGroup.setId(command.getId());
              environmentGroup.setParentId(emServer.getId());
              changedEnvs.addEMDataLoad(environmentGroup.getId(), environmentGroup);
              mCurrentChanges.put(command.getId(), environmentGroup);
              
              // Position "0" places each new data load at index 0 when runAssociateCmds sets its
              // position.
              assCmds.add(new AssociateCommand().build("emServer", environmentGroup.getId(), "0"));
          }
      }
      
    }
    
    // Runs after every create, so validation finds both the EM server and the new data loads; it
    // also adds a dissociate per data load to the memento.
    changedEnvs = runAssociateCmds(changedEnvs, assCmds);
    return changedEnvs;
  }

  
  /**
   * Non-IServer servers, groups, the EM server and data loads are removed at once. IServers,
   * environments and the root's children are only detached, and cleanUpUnAssociatedElement removes
   * IServers and environments later once nothing refers to them. The detaching dissociates are
   * collected and run together after the loop.
   */
  private IPAEnvironments runDeleteCmds(final IPAEnvironments originalList, final List<AbstractConfigurationElement> deleteCmdList)
      throws CommandIsWrongException, Exception {
      
      IPAEnvironments changedEnvs = originalList;
      List<AbstractConfigurationElement> dissociateCmds = new ArrayList<AbstractConfigurationElement>();

    for (AbstractConfigurationElement element : deleteCmdList) {
      DeleteCommand command = (DeleteCommand)element;
      validateDeleteCmd(changedEnvs, command);

      ConfigurationElement target = changedEnvs.getElement(command.getId());
      if (target instanceof IPAServer) {
        IPAServer mobileOrWebServer = (IPAServer)target;
        // An IServer is detached from every environment that lists it rather than deleted here.
        if (!StringUtils.isEqualIgnoreCase(mobileOrWebServer.getType(), "IServer")) {
          deleteServer(changedEnvs, mobileOrWebServer);
        }
        else {
          for (IIPANode node : getParentsOfServer(changedEnvs, mobileOrWebServer)) {
            dissociateCmds.add(new DissociateCommand().build(node.getId(), mobileOrWebServer.getId()));
          }
        }
      }
      else if (target instanceof IPAEnvironment) {
        IIPANode environment = (IIPANode)target;
        // An environment is only detached from the root; its own children stay until cleanup.
        dissociateCmds.add(new DissociateCommand().build("RN", environment.getId()));
      }
      else if (target instanceof IPARoot) {
        IIPANode node = (IIPANode)target;
        List<IPAChild> children = node.getChildren();
        for (IPAChild child : children) {
          dissociateCmds.add(new DissociateCommand().build(node.getId(), child.getId()));
        }
      }
      else if (target instanceof EnvironmentGroups) {
          IIPANode node = (IIPANode)target;
          String groupID = node.getId();          
          deleteGroup(changedEnvs, groupID);
      }
      else if (target instanceof EMServer) {
          IIPANode node = (IIPANode)target;
          List<IPAChild> children = node.getChildren();
          List<AbstractConfigurationElement> commands = new ArrayList<AbstractConfigurationElement>();        
          for (IPAChild child : children) {
              commands.add(new DeleteCommand().build(child.getId()));        
          }
          // The recursion is skipped when there are no data loads.
          if(!commands.isEmpty()){
              changedEnvs = runDeleteCmds(changedEnvs, commands);
          }
          deleteEMServer(changedEnvs, node.getId());
      }
      else if (target instanceof EMDataLoad) {        
          EMDataLoad environmentGroup = (EMDataLoad)target;
          deleteEMDataLoad(changedEnvs, environmentGroup.getId());          
      }
    }

    changedEnvs = runDissociateCmds(changedEnvs, dissociateCmds); // run the dissociate commands collected from the deletes.
    return changedEnvs;
  }
  
  /**
   * Unlinks the data load from the EM server before removing it, so the EM server's child list
   * does not keep an id with no element behind it; no undo command is recorded.
   */
  private void deleteEMDataLoad(IPAEnvironments changedEnvs, String groupID) {
      EMServer emServer = changedEnvs.getEMServer();
      if (emServer != null) {
          emServer.deleteChild(groupID);
      }      
      changedEnvs.delEMDataLoad(groupID);    
      mCurrentChanges.remove(groupID);
  }
  
  /**
   * The groupID argument carries the EM server's id, used only to drop it from the reported
   * changes.
   */
  private void deleteEMServer(IPAEnvironments changedEnvs, String groupID) {
      changedEnvs.delEMServer();
      mCurrentChanges.remove(groupID);
  }

  /**
   * Returns each environment whose child list holds the server's id; an empty list means the
   * server is attached to none.
   */
  private List<IPAEnvironment> getParentsOfServer(IPAEnvironments ipaEnvs, IPAServer server) {

    List<IPAEnvironment> ipaEnvList = new ArrayList<IPAEnvironment>();

    for (IPAEnvironment env : ipaEnvs.getEnvironmentList()) {
      if (env.getChild(server.getId()) != null) {
        ipaEnvList.add(env);
      }
    }

    return ipaEnvList;
  }

  /**
   * Each command is validated against the working copy as it stands, so associations added earlier
   * in the same list count, for instance against attaching an IServer twice. A position of -1
   * appends: after addChild the new child is last, so with two existing children it gets position
   * 2.
   */
  private IPAEnvironments runAssociateCmds(final IPAEnvironments originalList, final List<AbstractConfigurationElement> associateCmdList)
      throws CommandIsWrongException {
      IPAEnvironments changedEnvs = originalList;
    for (AbstractConfigurationElement element : associateCmdList) {
      AssociateCommand command = (AssociateCommand)element;
      validateAssociateCmd(changedEnvs, command);
      IPAChild child = new IPAChild();
      child.setId(command.getChildId());
      AbstractConfigurationElement parent = (AbstractConfigurationElement)changedEnvs.getElement(command.getParentId());
      IIPANode ipaNode = (IIPANode)parent;
      ipaNode.addChild(command.getChildId(), child);
      // The parent is reported as changed because its child list grew.
      mCurrentChanges.put(command.getParentId(), parent);
      // Validation only checks that the position is non-empty; a non-numeric value makes
      // Integer.valueOf throw NumberFormatException here.
      if (Integer.valueOf(command.getElePosition()) == -1) {
        child.setPosition(ipaNode.getChildren().size() - 1);
      }
      else {
        child.setPosition(Integer.valueOf(command.getElePosition()));
      }

      AbstractConfigurationElement element1 = (AbstractConfigurationElement)changedEnvs.getElement(command.getChildId());
      if (element1 instanceof IPAServer) {
        if (!StringUtils.isEqualIgnoreCase(((IPAServer)element1).getType(), "IServer")) {
          // Children that are servers of any type other than IServer get status "false" when
          // attached.
          child.setStatus(Boolean.FALSE.toString());
        }
      }
      else if (element1 instanceof IPAEnvironment) {
        IIPANode environment = (IIPANode)element1;
        // An environment attached anywhere gets a fresh stamp, so getLatestChanges reports it to
        // other clients.
        environment.setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
      }
    }
    
    generateMementoOfAssociateCmd(changedEnvs, associateCmdList);
    return changedEnvs;
  }

  /**
   * For each associate, adds the inverse dissociate to the memento and records the parent's
   * pre-change stamp: the environment's for server children, the root's for any other child,
   * including data loads and environments put under groups.
   */
  private void generateMementoOfAssociateCmd(IPAEnvironments changedEnvs, List<AbstractConfigurationElement> associateCmdList) {
    for (AbstractConfigurationElement element : associateCmdList) {
      AssociateCommand command = (AssociateCommand)element;
      mMemento.addCommand(new DissociateCommand().build(command.getParentId(), command.getChildId()));
      if (changedEnvs.getElement(command.getChildId()) instanceof IPAServer) {
        // Looked up in the committed _ipaEnv; a parent created in this same change set is not
        // there, so no stamp is recorded for it.
        IPAEnvironment env = (IPAEnvironment)_ipaEnv.getElement(command.getParentId());
        if (env != null) {
          addToCmdFilter(command.getParentId(), env.getTimeStamp());
        }
      }
      else {
        addToCmdFilter("RN", _ipaEnv.getRoot().getTimeStamp());
      }
    }
  }
  
  /**
   * First write wins, which keeps the stamp from before this change set even when several commands
   * touch the same id.
   */
  private void addToCmdFilter(final String id, String timeStamp) {
    if (!mModifyCmdFilter.containsKey(id)) {
      mModifyCmdFilter.put(id, timeStamp);
    }
  }

  /**
   * Each filter entry becomes a modify command that puts that id's stamp back to its pre-change
   * value.
   */
  private void addModifyCmdsToMemento() {
    for (String id : mModifyCmdFilter.keySet()) {
      ModifyCommand command = new ModifyCommand();
      command.setId(id);
      command.setTimeStamp(mModifyCmdFilter.get(id));
      mMemento.addCommand(command);
    }
  }
  
  /**
   * For an environment child, detaching it from the root first checks that no EM data load uses it
   * and then removes it from every group. Detaching it from one group removes it from that group
   * only. The child is then removed from the parent given in the command.
   */
  private IPAEnvironments runDissociateCmds(final IPAEnvironments originalList, final List<AbstractConfigurationElement> dissociateCmdList)
      throws CommandIsWrongException, Exception {

      IPAEnvironments changedEnvs = originalList;
    for (AbstractConfigurationElement element : dissociateCmdList) {
      DissociateCommand command = (DissociateCommand)element;
      validateDissociateCmd(changedEnvs, command);

      String childId = command.getChildId();
      String parentId = command.getParentId();
      AbstractConfigurationElement target = (AbstractConfigurationElement)changedEnvs.getElement(childId);
      AbstractConfigurationElement parentTarget = (AbstractConfigurationElement)changedEnvs.getElement(parentId);
      if (target instanceof IPAEnvironment) {
          final boolean isParentRoot = parentTarget instanceof IPARoot;
          if(isParentRoot) {
              validateEMServerDependency(changedEnvs, (IPAEnvironment)target);
          }          
          List<EnvironmentGroups> environmentGroups = changedEnvs.getGroupsList();
          for(EnvironmentGroups group : environmentGroups) {              
              IPAChild child = group.getChild(childId);
              // Example: environment E in groups G1 and G2; dissociating RN/E removes it from both
              // groups, while dissociating G1/E stops after G1.
              if( ((isParentRoot) || (group.getId().equalsIgnoreCase(parentId)))
                      && child != null) {
                  group.deleteChild(child.getId());
                  ((IIPANode)target).setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
                  if(!isParentRoot) {
                      break;
                  }
              }
          }
      }
      AbstractConfigurationElement ipaNode = (AbstractConfigurationElement)changedEnvs.getElement(command.getParentId());
      ((IIPANode)ipaNode).deleteChild(command.getChildId());
      mCurrentChanges.put(command.getParentId(), ipaNode);
    }

    // Undo commands are built only after the whole list has run.
    generateMementoOfDissociateCmd(changedEnvs, dissociateCmdList);
    return changedEnvs;
  }
  
  /**
   * Throws a plain Exception, not CommandIsWrongException, when any data load under the EM server
   * lists the environment. It expects the EM server to exist and every one of its children to be
   * an EMDataLoad.
   */
  private void validateEMServerDependency(IPAEnvironments changedEnvs, IPAEnvironment env) throws Exception {
      EMServer emServer = changedEnvs.getEMServer();
      boolean hasMonitoredDatesource = false;
      List<IPAChild> datasources = emServer.getChildren();
      for(IPAChild dsChild : datasources) {
          EMDataLoad tmpDL = (EMDataLoad) changedEnvs.getElement(dsChild.getId());
          List<IPAChild> tmpEnvs = tmpDL.getChildren();
          for(IPAChild tmpEnv : tmpEnvs) {
              if(tmpEnv.getId().equalsIgnoreCase(env.getId())) {
                  hasMonitoredDatesource = true;
                  break;
              }
          }
          if(hasMonitoredDatesource) {
              break;
          }
      }
      
      if(hasMonitoredDatesource) {
          throw new Exception("Environment " + env.getName() + " is associated with a data load for EM Server " + emServer.getName()); 
      }
  }
  
  /**
   * Environments no longer under the root or any environment have their children detached and are
   * deleted, with a create command saved in the memento unless it already holds that id. IServers
   * under neither are deleted the same way; other server types are not removed here.
   * cleanUpDeletedElements runs once after both loops.
   */
  private IPAEnvironments cleanUpUnAssociatedElement(IPAEnvironments changedEnvs) throws CommandIsWrongException, Exception {
    List<IPAEnvironment> envList = changedEnvs.getEnvironmentList();
    List<AbstractConfigurationElement> dissociateCmds = new ArrayList<AbstractConfigurationElement>();
    for (IPAEnvironment env : envList) {
      if (!isAssociated(changedEnvs, env.getId())) {
        // Detaching the children through runDissociateCmds records associate commands with their
        // old positions, so undo can rebuild the environment's contents.
        List<IPAChild> children = env.getChildrenFromFilteredList();
        for (IPAChild child : children) {
          dissociateCmds.add(new DissociateCommand().build(env.getId(), child.getId()));
        }
        changedEnvs = runDissociateCmds(changedEnvs, dissociateCmds);
        // Cleared so the next unattached environment runs only its own dissociates.
        dissociateCmds.clear();

        // Skips the create when the memento already holds an entry for this id.
        if (mMemento.get(env.getId()) == null) {
          mMemento.addCommand(new CreateCommand().build(env.getId(), "env", env.getName(), env.getTimeStamp(), null, null,
              null, env.getEnable(), null, null, null, env.getGroups(), null, null, null, 0, null, null));
        }
        changedEnvs.delete(env.getId());
        mCurrentChanges.remove(env.getId());
      }
    }

    for (IPAServer server : changedEnvs.getServerList()) {
      if (!isAssociated(changedEnvs, server.getId())
          && StringUtils.isEqualIgnoreCase(server.getType(), "IServer")) {
        if (mMemento.get(server.getId()) == null) {
          mMemento.addCommand(new CreateCommand().build(server.getId(), "server", server.getName(), server.getTimeStamp(),
              server.getType(), server.getPortNum(), server.getApp(), null, server.getHttp(), server.getASP(), server.getAddress(), null, null, null, null, 0, null, null));
        }
        changedEnvs.delete(server.getId());
        mCurrentChanges.remove(server.getId());
      }
    }

    changedEnvs.cleanUpDeletedElements();
    return changedEnvs;
  }
  
  /**
   * Groups are removed without any undo command in the memento.
   */
  private void deleteGroup(IPAEnvironments changedEnvs, String groupID) {      
      changedEnvs.delete(groupID);
      mCurrentChanges.remove(groupID);      
  }

  /**
   * Records a create that restores the server with its current fields, unless the memento already
   * holds that id, and then deletes it from the working copy.
   */
  private void deleteServer(IPAEnvironments changedEnvs, IPAServer server) {
    if (mMemento.get(server.getId()) == null) {
      mMemento.addCommand(new CreateCommand().build(server.getId(), "server", server.getName(), server.getTimeStamp(), server
          .getType(), server.getPortNum(), server.getApp(), null, server.getHttp(), server.getASP(), server.getAddress(), null, null, null, null, 0, null, null));
    }
    changedEnvs.delete(server.getId());
    mCurrentChanges.remove(server.getId());
  }

  /**
   * Adds to the memento an associate per dissociate, with the child's position in the committed
   * parent, so undo puts it back at its old index. Parents absent from _ipaEnv, such as ones
   * created in this change set, are skipped.
   */
  private void generateMementoOfDissociateCmd(IPAEnvironments changedEnvs, List<AbstractConfigurationElement> dissociateCmdList) {
    for (AbstractConfigurationElement element : dissociateCmdList) {
      DissociateCommand command = (DissociateCommand)element;
      IIPANode parent = (IIPANode)_ipaEnv.get(command.getParentId());

      if (parent == null) {
        continue;
      }

      int position = parent.getChildPosition(command.getChildId());
      mMemento.addCommand(new AssociateCommand().build(command.getParentId(), command.getChildId(), String.valueOf(position)));
      addToCmdFilter(command.getParentId(), parent.getTimeStamp());
    }
  }

  /**
   * Counts only the root and environments as parents; membership in a group, the EM server or a
   * data load does not make an element associated, so an environment held only by a group is
   * removed by cleanup.
   */
  private boolean isAssociated(IPAEnvironments changedEnvs, final String id) {
    IPARoot root = changedEnvs.getRoot();
    if (root != null && root.getChild(id) != null) {
      return true;
    }

    for (IIPANode env : changedEnvs.getEnvironmentList()) {
      if (env.getChild(id) != null) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Only non-null fields overwrite the target, except a group's position, which is always set. An
   * EM server's status turns connected for "true" (any case) and disconnected for any other
   * non-null value.
   */
  private IPAEnvironments runModifyCmds(final IPAEnvironments originalList, final List<AbstractConfigurationElement> modifyCmdList) throws CommandIsWrongException {
      IPAEnvironments changedEnvs = originalList;
    for (AbstractConfigurationElement element : modifyCmdList) {
      ModifyCommand command = (ModifyCommand)element;
      validateModifyCmd(changedEnvs, command);

      AbstractConfigurationElement target = (AbstractConfigurationElement)changedEnvs.getElement(command.getId());
      // Every modified target is reported as changed, even when the command set no field.
      mCurrentChanges.put(command.getId(), target);
      if (target instanceof IPARoot) {
        IPARoot root = (IPARoot)target;
        if (command.getTimeStamp() != null) {
          root.setTimeStamp(command.getTimeStamp());
        }
      }
      else if (target instanceof IPAEnvironment) {
        IPAEnvironment env = (IPAEnvironment)target;
        if (command.getName() != null) {
          env.setName(command.getName());
        }
        if (command.getEnable() != null) {
          env.setEnable(command.getEnable());
        }
        if (command.getTimeStamp() != null) {
          env.setTimeStamp(command.getTimeStamp());
        }
      }
      else if (target instanceof IPAServer) {
        IPAServer server = (IPAServer)target;
        if (command.getName() != null) {
          server.setName(command.getName());
        }
        if (command.getPortNum() != null) {
          server.setPortNum(command.getPortNum());
        }
        if (command.getApp() != null) {
          server.setApp(command.getApp());
        }
        if (command.getTimeStamp() != null) {
          server.setTimeStamp(command.getTimeStamp());
        }
        if (command.getHttp() != null) {
          server.setHttp(command.getHttp());
        }
        if (command.getASP() != null) {
          server.setASP(command.getASP());
        }
      }
      else if (target instanceof EnvironmentGroups) {
          EnvironmentGroups group = (EnvironmentGroups)target;
          if (command.getName() != null) {
            group.setName(command.getName());
          }          
          // Set unconditionally, so a modify command without a position writes whatever
          // getPosition returns.
          group.setPosition(command.getPosition());
      }
      else if (target instanceof EMServer) {
          EMServer server = (EMServer) target;
          if (command.getServerStatus() != null) {
              if(command.getServerStatus().equalsIgnoreCase(Boolean.TRUE.toString())) {
                  server.setIsConnected(IPAServer.SERVER_STATUS.CONNECTED.toString());
              } else {
                  server.setIsConnected(IPAServer.SERVER_STATUS.DISCONNECTED.toString());
              }
          }          
      }
      else if (target instanceof EMDataLoad) {
          EMDataLoad environmentGroup = (EMDataLoad) target;
          if (command.getName() != null) {
            environmentGroup.setName(command.getName());
          }          
      }
    }

    generateMementoForModifyCmds(changedEnvs, modifyCmdList);
    return changedEnvs;
  }

  /**
   * Builds one reverting modify command per modify command, with values read from the committed
   * _ipaEnv instead of the working copy. Targets absent from _ipaEnv are skipped.
   */
  private void generateMementoForModifyCmds(IPAEnvironments changedEnvs, List<AbstractConfigurationElement> modifyCmdList) {    
    for (AbstractConfigurationElement element : modifyCmdList) {
      ModifyCommand command = (ModifyCommand)element;
      ConfigurationElement target = _ipaEnv.get(command.getId());
      if (target == null) {
        continue;
      }

      // a command that only changes the time stamp ends the memento generation
      if (command.getTimeStamp() != null && command.getName() == null && command.getPortNum() == null &&
            command.getApp() == null && command.getEnable() == null) {
        // For a non-server target only the pre-change stamp is recorded; servers get no entry in
        // this case.
        if (!(target instanceof IPAServer)) {
          IIPANode node = (IIPANode)target;          
          addToCmdFilter(node.getId(), node.getTimeStamp());
        }
        return;
      }

      // The command is added to the memento before its fields are filled in below; the setters
      // write to the same object.
      ModifyCommand revertCmd = new ModifyCommand();
      revertCmd.setId(command.getId());
      mMemento.addCommand(revertCmd);
      
      if (target instanceof IPARoot) {
          IPARoot root = (IPARoot)target;
          // A root can only have its stamp changed, so only the stamp is reverted.
          if (command.getTimeStamp() != null) {
            revertCmd.setTimeStamp(root.getTimeStamp());
          }
      }
      else if (target instanceof IPAEnvironment) {        
        IPAEnvironment env = (IPAEnvironment)target;
        // An environment's stamp is always restored, whatever fields the command changed.
        revertCmd.setTimeStamp(env.getTimeStamp());
        if (command.getName() != null) {
          revertCmd.setName(env.getName());
        }
        if (command.getEnable() != null) {
          revertCmd.setEnable(env.getEnable());
        }       
      }
      else if (target instanceof IPAServer) {
        IPAServer server = (IPAServer)target;
        revertCmd.setTimeStamp(server.getTimeStamp());
        if (command.getName() != null) {
          revertCmd.setName(server.getName());
        }
        if (command.getPortNum() != null) {
          revertCmd.setPortNum(server.getPortNum());
        }
        if (command.getApp() != null) {
          revertCmd.setApp(server.getApp());
        } 
        if (command.getHttp() != null) {
          revertCmd.setHttp(server.getHttp());
        } 
        if (command.getASP() != null) {
          revertCmd.setASP(server.getASP());
        } 
      }
    }
  }

  /**
   * Always throws with error code -1; the cmd argument is not used.
   */
  private void isInvalidCmd(String cmd, String errMsg) throws CommandIsWrongException {
    throw new CommandIsWrongException(-1, errMsg);
  }
  
  /**
   * Same, with the caller's error code, such as 8826 for duplicate names.
   */
  private void isInvalidCmd(String cmd, int errCode, String errMsg) throws CommandIsWrongException {
    throw new CommandIsWrongException(errCode, errMsg);
  }

  /**
   * Always throws, with the message made of the id, a space and msg.
   */
  private void nodeDoesNotExist(String id, String msg) throws NodeDoesNotExistException {
    throw new NodeDoesNotExistException(id + " " + msg);
  }

  /**
   * Checks run in order and the first failure throws: a non-empty id not yet in the working copy,
   * a known tag, a non-empty name, then per-tag rules. Duplicate environment and group names are
   * compared, ignoring case, against the committed topology through getEnvironmentList and
   * getGroupsList rather than the working copy.
   */
  private void validateCreateCmd(IPAEnvironments changedEnvs, CreateCommand command) throws CommandIsWrongException {
    if (command.getId() == null || command.getId().isEmpty()) {
      isInvalidCmd(command.toString(), ID_DOES_NOT_EXIST);
    }

    if (changedEnvs.get(command.getId()) != null) {
      isInvalidCmd(command.toString(), NODE_EXISTS);
    }

    String tagName = command.getTagName();
    if (!"server".equalsIgnoreCase(tagName)
     && !"env".equalsIgnoreCase(tagName)
     && !"group".equalsIgnoreCase(tagName)
     && !"emServer".equalsIgnoreCase(tagName)
     && !"dl".equalsIgnoreCase(tagName)) {
      isInvalidCmd(command.toString(), TAG_NAME_IS_WRONG);
    }

    if (command.getName() == null || command.getName().isEmpty()) {
      isInvalidCmd(command.toString(), NAME_DOES_NOT_EXIST);
    }
    
    if("env".equalsIgnoreCase(tagName)) {
        List<IPAEnvironment> envs = getEnvironmentList();
        for(IPAEnvironment env : envs) {
            if(StringUtils.isEqualIgnoreCase(env.getName(), command.getName())) {
                isInvalidCmd(command.toString(), 8826, ENV_NAME_EXIST);
            }
        }
    }
    else if("group".equalsIgnoreCase(tagName)) {
        List<EnvironmentGroups> groups = getGroupsList();
        for(EnvironmentGroups group : groups) {
            if(StringUtils.isEqualIgnoreCase(group.getName(), command.getName())) {
                isInvalidCmd(command.toString(), 8826, GROUP_NAME_EXIST);
            }
        }
    }
    else if ("server".equalsIgnoreCase(tagName)) {
      if (command.getType() == null || command.getType().isEmpty()) {
        isInvalidCmd(command.toString(), TYPE_DOES_NOT_EXIST);
      }

      if (command.getPortNum() == null || command.getPortNum().isEmpty()) {
        isInvalidCmd(command.toString(), PORT_DOES_NOT_EXIST);
      }

      // Any type other than IServer and EnterpriseManager, such as Web or Mobile, needs an
      // application.
      if (!command.getType().equalsIgnoreCase("IServer") && !command.getType().equalsIgnoreCase("EnterpriseManager")
          && (command.getApp() == null || command.getApp().isEmpty())) {
        isInvalidCmd(command.toString(), APP_DOES_NOT_EXIST);
      }

      // Allowed server types, compared ignoring case: IServer, Web, EnterpriseManager and Mobile.
      if (!command.getType().equalsIgnoreCase("IServer") && !command.getType().equalsIgnoreCase("Web") && !command.getType().equalsIgnoreCase("EnterpriseManager")
          && !command.getType().equalsIgnoreCase("Mobile")) {
        isInvalidCmd(command.toString(), SERVER_TYPE_IS_WRONG);
      }
    }
    else if ("emServer".equalsIgnoreCase(tagName)) {
        if (command.getPortNum() == null || command.getPortNum().isEmpty()) {
            isInvalidCmd(command.toString(), PORT_DOES_NOT_EXIST);
        }

    }
    else if ("dl".equalsIgnoreCase(tagName)) {
        // A data load needs a parent id and an EM server in the working copy.
        if (command.getParentID() == null || changedEnvs.getEMServer() == null) {
            isInvalidCmd(command.toString(), PARENT_DOES_NOT_EXIST);
        }
    }
    else if ("env".equalsIgnoreCase(tagName)) {
      if (command.getEnable() == null) {
        isInvalidCmd(command.toString(), ENABLE_DOES_NOT_EXIST);
      }
    }
  }

  /**
   * Only checks that the id is non-empty and names an element in the working copy; what deleting
   * each type means is decided in runDeleteCmds.
   */
  private void validateDeleteCmd(IPAEnvironments changedEnvs, DeleteCommand command) throws CommandIsWrongException {
    if (command.getId() == null || command.getId().isEmpty()) {
      isInvalidCmd(command.toString(), ID_DOES_NOT_EXIST);
    }

    if (changedEnvs.getElement(command.getId()) == null) {
      isInvalidCmd(command.toString(), NODE_DOES_NOT_EXIST);
    }
  }

  /**
   * After parent, child and position are present, the rules depend on the parent's type. The root
   * takes an environment not yet under the root or any environment, and a group takes an
   * environment. An environment takes a server it does not already hold, and never an IServer
   * already attached elsewhere. A data load takes an environment, and the EM server takes a data
   * load.
   */
  private void validateAssociateCmd(IPAEnvironments changedEnvs, AssociateCommand command) throws CommandIsWrongException {
    if (command.getParentId() == null || command.getParentId().isEmpty()) {
      isInvalidCmd(command.toString(), PARENT_DOES_NOT_EXIST);
    }

    if (command.getChildId() == null || command.getChildId().isEmpty()) {
      isInvalidCmd(command.toString(), CHILD_DOES_NOT_EXIST);
    }
    if (command.getElePosition() == null || command.getElePosition().isEmpty()) {
      isInvalidCmd(command.toString(), POSITION_DOES_NOT_EXIST);
    }

    ConfigurationElement target = changedEnvs.getElement(command.getParentId());
    if (target == null || (!(target instanceof IPAEnvironment) && !(target instanceof IPARoot) && !(target instanceof EnvironmentGroups) && !(target instanceof EMDataLoad) && !(target instanceof EMServer))) {
      isInvalidCmd(command.toString(), PARENT_TYPE_DOES_NOT_EXIST);
    }

    if (target instanceof IPARoot) {
      ConfigurationElement child = changedEnvs.getElement(command.getChildId());
      if (child == null || !(child instanceof IPAEnvironment)) {
        isInvalidCmd(command.toString(), CHILD_OF_ROOT_IS_WRONG);
      }

      // environment could only be associated with the root once.
      if (isAssociated(changedEnvs, command.getChildId())) {
        isInvalidCmd(command.toString(), ASSOCIATE_ENV_WITH_ROOT__MORE_THAN_1);
      }
    }
    else if (target instanceof EnvironmentGroups) {
        ConfigurationElement child = changedEnvs.getElement(command.getChildId());
        if (child == null || !(child instanceof IPAEnvironment)) {
            isInvalidCmd(command.toString(), CHILD_OF_GROUP_IS_WRONG);
        }
    }
    else if (target instanceof IPAEnvironment) {
      IIPANode environmentOrGroup = (IIPANode)target;
      if (environmentOrGroup.getChild(command.getChildId()) != null) {
        // Error code 10625 marks a server that is already a child of this environment.
        isInvalidCmd(command.toString(), 10625, ASSOCIATE_SERVER_WITH_ENV__MORE_THAN_1);
      }

      ConfigurationElement server = changedEnvs.getElement(command.getChildId());
      if (server == null || !(server instanceof IPAServer)) {
        isInvalidCmd(command.toString(), CHILD_OF_ENVIRONMENT_IS_WRONG);
      }

      // The cast is reached only after the check above has confirmed that the child is an
      // IPAServer.
      IPAServer ipaServer = (IPAServer)server;
      if (isAssociated(changedEnvs, command.getChildId())
          && ipaServer.getType().equalsIgnoreCase("IServer")) {
        isInvalidCmd(command.toString(), ASSOCIATE_ISERVER_WITH_MORE_THAN_1_ENV);
      }
    }  
    else if (target instanceof EMDataLoad) {
        ConfigurationElement child = changedEnvs.getElement(command.getChildId());
        if (child == null || !(child instanceof IPAEnvironment)) {
            isInvalidCmd(command.toString(), CHILD_OF_GROUP_IS_WRONG);
        }
    }   
    else if (target instanceof EMServer) {
        ConfigurationElement child = changedEnvs.getElement(command.getChildId());
        if (child == null || !(child instanceof EMDataLoad)) {
            isInvalidCmd(command.toString(), CHILD_OF_GROUP_IS_WRONG);
        }
    } 
  }

  /**
   * Requires both ids, a parent of an allowed type, and the child to be listed under that parent
   * right now.
   */
  private void validateDissociateCmd(IPAEnvironments changedEnvs, DissociateCommand command)
      throws CommandIsWrongException {
    if (command.getParentId() == null || command.getParentId().isEmpty()) {
      isInvalidCmd(command.toString(), PARENT_DOES_NOT_EXIST);
    }

    if (command.getChildId() == null || command.getChildId().isEmpty()) {
      isInvalidCmd(command.toString(), CHILD_DOES_NOT_EXIST);
    }

    ConfigurationElement target = changedEnvs.getElement(command.getParentId());
    if (target == null || (!(target instanceof IPAEnvironment) && !(target instanceof IPARoot) && !(target instanceof EnvironmentGroups) && !(target instanceof EMServer) && !(target instanceof EMDataLoad))) {
      isInvalidCmd(command.toString(), PARENT_TYPE_DOES_NOT_EXIST);
    }

    IIPANode ipaNode = (IIPANode)target;
    if (ipaNode.getChild(command.getChildId()) == null) {
      isInvalidCmd(command.toString(), PARENT_AND_CHILD_MUST_BE_ASSOCIATED);
    }
  }

  /**
   * Besides an existing target, rejects the command when any environment in the committed
   * topology, including the target itself, has the command's name ignoring case, whatever the
   * target's type. For example, renaming a server to "Prod" fails while an environment "Prod"
   * exists.
   */
  private void validateModifyCmd(IPAEnvironments changedEnv, ModifyCommand command) throws CommandIsWrongException {
    if (command.getId() == null || command.getId().isEmpty()) {
      isInvalidCmd(command.toString(), ID_DOES_NOT_EXIST);
    }

    AbstractConfigurationElement target = (AbstractConfigurationElement)changedEnv.getElement(command.getId());
    if (target == null) {
      isInvalidCmd(command.toString(), NODE_DOES_NOT_EXIST);
    }
    
    List<IPAEnvironment> envs = getEnvironmentList();
    for(IPAEnvironment env : envs) {
        if(StringUtils.isEqualIgnoreCase(env.getName(), command.getName())) {
            isInvalidCmd(command.toString(), 8826, ENV_NAME_EXIST);
        }
    }
  }

  /**
   * True when the stored latest stamp is strictly newer than the given one. Example: stored 10:05
   * against 10:00 is a change; 10:05 against 10:05 or later is not.
   */
  private boolean isChanged(final String timeStamp) {
    if (mLatestTimeStamp.compareTo(IPAUtils.getDate(timeStamp)) <= 0) {
      return false;
    }
    else {
      return true;
    }
  }
  
  /**
   * Puts servers and environments straight into _ipaEnv and saves, without validation, memento or
   * reported changes; elements of any other type are ignored.
   */
  synchronized void update(final List<AbstractConfigurationElement> eles) {
    assert (_ipaEnv != null);
    for (AbstractConfigurationElement element : eles) {
      if (element instanceof IPAServer) {
        IPAServer server = (IPAServer)element;
        _ipaEnv.addServer(server.getId(), server);
      }
      else if (element instanceof IPAEnvironment) {
        IPAEnvironment environment = (IPAEnvironment)element;
        _ipaEnv.addEnvironment(environment.getId(), environment);
      }
    }
    createIPAEnvFile();
  }

  /**
   * Reuses an element with this id or creates a server. Sets it to the given fields with an epoch
   * stamp, keeping the old port and application when null is passed. Nothing is saved to the file.
   */
  synchronized IPAServer addServer(String id, String address, String name, String type, String portNum, String app) {
    IPAServer server = (IPAServer)_ipaEnv.get(id);
    if (server == null) {
      server = new IPAServer();
    }
    server.setId(id);
    server.setName(name);
    server.setTimeStamp(IPAUtils.getGMTDateAsString(new Date(0)));
    server.setType(type);
    if (portNum != null) {
      server.setPortNum(portNum);
    }
    if (app != null) {
      server.setApp(app);
    }
    _ipaEnv.addServer(id, server);
    return server;
  }

  /**
   * Detaches the server from every environment before removing it, so no environment keeps a child
   * with no element behind it; nothing is saved.
   */
  synchronized void delServer(final String id) {
    for (IPAEnvironment env : _ipaEnv.getEnvironmentList()) {
      if (env.getElement(id) != null) {
        env.deleteChild(id);
      }
    }
    _ipaEnv.delServer(id);
  }
  
  /**
   * Reuses an element with this id or creates an environment, with an epoch stamp and the given
   * name; nothing is saved.
   */
  synchronized IPAEnvironment addEnvironment(String id, String address, String name) {
    IPAEnvironment env = (IPAEnvironment)_ipaEnv.get(id);
    if (env == null) {
      env = new IPAEnvironment();
    }
    env.setId(id);
    env.setTimeStamp(IPAUtils.getGMTDateAsString(new Date(0)));
    env.setName(name);
    _ipaEnv.addEnvironment(id, env);
    return env;
  }

  /**
   * Creates or refreshes the environment, then attaches each listed child id through addChild.
   */
  synchronized IIPANode addEnvironmentWithChildren(String id, String address, String name, List<String> children) {
    IPAEnvironment env = addEnvironment(id, address, name);
    for (String childId: children) {
      addChild(id, childId);
      IPAChild child = (IPAChild)env.getElement(childId);
      if (child == null) {
        child = new IPAChild();
        child.setId(childId);
      }
      env.addChild(id, child);
    }
    return env;
  }
    
  /**
   * Returns null when parentId names no element; otherwise reuses an existing child entry or
   * creates one and returns the parent.
   */
  synchronized IIPANode addChild(final String parentId, final String childId) {
    IPAEnvironment target = (IPAEnvironment)_ipaEnv.get(parentId);
    if (target == null) {
      return null;
    }

    IPAChild child = (IPAChild)target.getElement(childId);
    if (child == null) {
      child = new IPAChild();
      child.setId(childId);
    }
    target.addChild(childId, child);
    return target;
  }
  
  /**
   * True when any element, of any type, has this id.
   */
  public synchronized boolean isExisting(final String id) {
    if(_ipaEnv.getElement(id) == null) {
        return false;
    }
    else {
        return true;
    }
  }
  
  synchronized void delEnvironment(final String id) {
    _ipaEnv.delEnvironment(id);
  }
  
  /**
   * Expects the parent to exist; an unknown parentId fails with a NullPointerException.
   */
  synchronized void delChild(final String parentId, final String childId) {
    IIPANode node = (IIPANode)_ipaEnv.get(parentId);
    node.deleteChild(childId);
  }
  
  public synchronized List<IPAEnvironment> getEnvironmentList() {
    return _ipaEnv.getEnvironmentList();
  }

  public synchronized List<IPAServer> getServerList() {
    return _ipaEnv.getServerList();
  }
  
  public synchronized List<EnvironmentGroups> getGroupsList() {
      return _ipaEnv.getGroupsList();
    }

  /**
   * Case-insensitive type match, for example "iserver" finds IServer entries.
   */
  public synchronized List<IPAServer> getServerList(String type) {
    List<IPAServer> servers = _ipaEnv.getServerList();
    List<IPAServer> list = new ArrayList<IPAServer>();
    for (IPAServer server : servers) {
      if (StringUtils.isEqualIgnoreCase(server.getType(), type)) {
        list.add(server);
      }
    }
    return list;
  }
  
  /**
   * An unknown environment, or a child that is not a server, ends the scan through the caught
   * exception, and the servers collected so far are returned.
   */
  public synchronized List<IPAServer> getServerList(String envId, String serverType) {
    List<IPAServer> servers = new ArrayList<IPAServer>();
    try {
      IPAEnvironment env = getEnvironment(envId);
      for (IPAChild child : env.getChildren()) {
        IPAServer server = getServerById(child.getId());
        if (StringUtils.isEqualIgnoreCase(server.getType(), serverType)) {
          servers.add(server);
        }
      }
    }
    catch (NodeDoesNotExistException ex) {
    }
    return servers;
  }

  /**
   * Throws NodeDoesNotExistException when the id is missing or belongs to another type; the null
   * return after the throw is never reached.
   */
  public synchronized IPAServer getServerById(final String id) throws NodeDoesNotExistException {
    ConfigurationElement ipaServer = _ipaEnv.getElement(id);
    if (ipaServer instanceof IPAServer) {
      return (IPAServer)ipaServer;
    }
    nodeDoesNotExist(id, DOES_NOT_EXIST);
    return null;
  }
  
  /**
   * Skips only Web servers, so IServers and other types can match. Null or empty names compare as
   * "", and the first name matching ignoring case wins.
   */
  public synchronized IPAServer getIServerByName(String name) throws NodeDoesNotExistException{
      for (IPAServer server : _ipaEnv.getServerList()) {        
        if (StringUtils.isEqualIgnoreCase("Web", server.getType())) {
          continue;
        }
        String serverName = server.getName();
        if (StringUtils.isEmpty(serverName)) {
            serverName = "";            
        }
        if(serverName.equalsIgnoreCase(name)){
            return (IPAServer)server;
        }
      }
      
      nodeDoesNotExist(name, " does not exist in the topology");
      return null;
  }
  
  public synchronized IPAEnvironment getEnvironment(final String id) throws NodeDoesNotExistException {
      ConfigurationElement env = _ipaEnv.getElement(id);
      if (env instanceof IPAEnvironment) {
        return (IPAEnvironment)env;
      }
      nodeDoesNotExist(id, DOES_NOT_EXIST);
      return null;
  }
  
  /**
   * Returns the first environment holding a child with this id, ignoring case.
   */
  public synchronized IPAEnvironment getEnvironmentByServerId(String serverId) throws NodeDoesNotExistException {
    for(IPAEnvironment env: getEnvironmentList()) {
      for(IPAChild child: env.getChildren()) {
        if(child.getId().equalsIgnoreCase(serverId)) {
          return env;
        }
      }
    }
    nodeDoesNotExist(serverId, "is not assoicated with any environments");
    return null;
  }
  
  /**
   * Goes through getInstance, which here returns this same loaded instance; the monitor is
   * reentrant, so the nested synchronized calls do not block.
   */
  public synchronized List<IPAServer> getIPAServersInTheSameEnv(String iserverID) throws NodeDoesNotExistException{
      List<IPAServer> servers = new ArrayList<IPAServer>();
      IPAEnvironment env = IPAEnvironmentWrapper.getInstance().getEnvironmentByServerId(iserverID);
      List<IPAChild> children = env.getChildren();
      for (IPAChild child : children) {
          IPAServer server = getServerById(child.getId());
          if(server != null){
              servers.add(server);
          }
      }
      return servers;
  }
  
  /**
   * Narrows the servers sharing the IServer's environment to those of type IServer.
   */
  public synchronized List<IPAServer> getIServersInTheSameEnv(String iserverID) throws NodeDoesNotExistException{
      List<IPAServer> servers = new ArrayList<IPAServer>();
      List<IPAServer> ipaServers = getIPAServersInTheSameEnv(iserverID);
      for(IPAServer server : ipaServers){
          if (StringUtils.isEqualIgnoreCase(server.getType(), "IServer")) {
              servers.add(server);
          }
      }
      return servers;
  }
  
  /**
   * Resolves the given address and each matching-type server's name and compares the resulting
   * addresses, plus the exact port string, so two host names that resolve to the same address
   * count as the same server. An unresolvable input returns false; servers with unresolvable names
   * are skipped. The lookups run while holding the lock.
   */
  public synchronized boolean serverExists(final String address, final String portNum, final String serverType) {
    InetAddress ipaddress;
    try {
      ipaddress = InetAddress.getByName(address);
    }
    catch (UnknownHostException ex) {
      return false;
    }
    
    for (IPAServer server : getServerList()) {
      if (StringUtils.isEqualIgnoreCase(server.getType(), serverType)) {
        try {
          InetAddress serverIpAddress = InetAddress.getByName(server.getName());
          String serverPort = server.getPortNum();
          if (ipaddress.equals(serverIpAddress) && portNum.equals(serverPort)) {
            return true;
          }
        }
        catch (UnknownHostException ex) {
          continue;
        }
      }
    }
    return false;
  }
  
  /**
   * Serializes the committed topology as it stands.
   */
  public synchronized String getXML() {
    return IPAUtils.getXML(_ipaEnv);
  }

  /**
   * Builds a skeleton topology with root and EM server. addRoot also resets mLatestTimeStamp,
   * which changes the next isChanged result until applyCommand recomputes it.
   */
  public synchronized String getEmptyIPAEnvironmentsXML() {
    IPAEnvironments ipaEnvs = new IPAEnvironments();
    addRoot(ipaEnvs);
    return IPAUtils.getXML(ipaEnvs);
  }
  
  /**
   * Changes the given server object under the lock; nothing is saved to the file.
   */
  public synchronized void setTemplateName(IPAServer server, final String templateName) {
    server.setTemplateName(templateName);
  }

  /**
   * Same as setTemplateName, for the status.
   */
  public synchronized void setStatus(IPAServer server, final String status) {
    server.setStatus(status);
  }
}
