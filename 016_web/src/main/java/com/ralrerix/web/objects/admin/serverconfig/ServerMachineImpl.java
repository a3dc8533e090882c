package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.objects.SimpleList;

import org.xml.sax.SAXException;

/**
 * Implementation of the ServerMachine API interface.
 *
 */
class ServerMachineImpl extends AbstractPersistable implements ServerMachine {

  private String machineName;
  private String login;
  private String password;
  private ServerControlSourceImpl ownerSource;
  private ServerInstancesImpl[] serverInstances;
  private boolean[] serverTypesAvailable;
  
  private static final String CLASSNAME = 
    "com.ralrerix.web.objects.admin.serverconfig.ServerMachineImpl";
  
  /**
   * Constructor.  Generally you should get the ServerMachineImpl object from
   * the ServerControlSourceImpl object used to create it.
   * 
   * @param   ownerSource   the ServerControlSourceImpl that created this object
   */
  ServerMachineImpl(ServerControlSourceImpl ownerSource)
    throws ServerConfigException 
  {
    this.ownerSource = ownerSource;
    // populate with default machine
    this.machineName = null;
    this.serverTypesAvailable = null;
    populate();
  }
  
  /**
   * Constructor.  Generally you should get the ServerMachineImpl object from
   * the ServerControlSourceImpl object used to create it.
   * 
   * @param   ownerSource   the ServerControlSourceImpl that created this object
   * @param   stateString   the saved state to restore this object from
   */
  ServerMachineImpl(ServerControlSourceImpl ownerSource, String stateString, 
    boolean type) throws ServerConfigException 
  {
    this.ownerSource = ownerSource;
    // populate with default machine
    this.machineName = null;
    restoreState(stateString);
    this.serverTypesAvailable = null;
    populate();
  }

  /**
   * Constructor.  Generally you should get the ServerMachineImpl object from
   * the ServerControlSourceImpl object used to create it.
   * 
   * @param   ownerSource   the ServerControlSourceImpl that created this object
   *                        
   * @param   machineName   The machine name on which this machine object 
   *                        should represent.  If you don't know
   *                        the machine name, leave this null and the local 
   *                        machine will be used instead.
   */
  ServerMachineImpl(ServerControlSourceImpl ownerSource, String machineName)
    throws ServerConfigException 
  {
    this.ownerSource = ownerSource;
    this.machineName = machineName;
    this.serverTypesAvailable = null;
    populate();
  }
  
  
  /**
   * Converts the server types in ServerControl semantics to the equivalent
   * bridge semantics.
   * 
   * @param   serverType  one of the server type numbers (1 to 16)
   * 
   * @return  server type in string form (SubscriptionAdministrator, etc.)
   */
  static String convertIntToServerName(int serverType) {
    switch (serverType) {
    case 1:
      return "IntelligenceServer";      
    case 2:
      return "Listener";
    case 3:
      return "EMDataLoader";
    case 4:
      return "SubscriptionAdministrator";
    case 5:
      return "SubscriptionEngine";
    case 6:
      return "SubscriptionLogger";
    case 7:
      return "SubscriptionServer";
    case 8:
      return "TransactorAdministrator";
    case 9:
      return "TransactorTransactionEngine";
    case 10:
      return "TransactorCommunicationServer";
    case 11:
      return "TransactorLogger";
    case 12:
      return "DistributionManager";
    case 13:
      return "ExecutionEngine";
    case 14:
      return "EMService";
    case 15:
      return "PDFExportService";
    case 16:
      return "CollaborationService";
    default:
      return "Unknown";
    }
  }
  
  /**
   * Escapes the characters that are special in XML text and attribute values.
   * 
   * @param   s   the text to escape, may be null
   * 
   * @return  the escaped text, or null if s is null
   */
  static String escapeXml(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i=0; i<s.length(); ++i) {
      char c = s.charAt(i);
      switch (c) {
      case '&':
        sb.append("&amp;");
        break;
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      case '\'':
        sb.append("&apos;");
        break;
      default:
        sb.append(c);
        break;
      }
    }
    return sb.toString();
  }
  
  /**
   * Asks the bridge for the servers installed on this machine and fills the
   * array of available server types (index is server type - 1).
   *
   */
  private void populate() throws ServerConfigException {
    if (null == this.serverTypesAvailable) {
      this.serverTypesAvailable = new boolean[16];
      String [] serverNames = getBridge().GetListOfServers(machineName);
      for (int i=0; i<serverNames.length; ++i) {
        if (serverNames[i].equals("IntelligenceServer")) {
          this.serverTypesAvailable[0] = true;
        } else if (serverNames[i].equals("Listener")) {
          this.serverTypesAvailable[1] = true;
        } else if (serverNames[i].equals("EMDataLoader")) {
          this.serverTypesAvailable[2] = true;
        } else if (serverNames[i].equals("SubscriptionAdministrator")) {
          this.serverTypesAvailable
            [3] = true;
        } else if (serverNames[i].equals("SubscriptionEngine")) {
          this.serverTypesAvailable
          [4] = true;          
        } else if (serverNames[i].equals("SubscriptionLogger")) {
          this.serverTypesAvailable
          [5] = true;          
        } else if (serverNames[i].equals("SubscriptionServer")) {
          this.serverTypesAvailable
          [6] = true;          
        } else if (serverNames[i].equals("TransactorAdministrator")) {
          this.serverTypesAvailable
          [7] = true;        
        } else if (serverNames[i].equals("TransactorTransactionEngine")) {
          this.serverTypesAvailable
          [8] = true;  
        } else if (serverNames[i].equals("DistributionManager")) {
          this.serverTypesAvailable
          [11] = true;
        } else if (serverNames[i].equals("ExecutionEngine")) {
          this.serverTypesAvailable
          [12] = true;
        } else if (serverNames[i].equals("TransactorCommunicationServer")) {
          this.serverTypesAvailable
          [9] = true;                          
        } else if (serverNames[i].equals("TransactorLogger")) {
          this.serverTypesAvailable
          [10] = true;     
        } else if (serverNames[i].equals("EMService")) {
          this.serverTypesAvailable
          [13] = true;             
        } else if (serverNames[i].equals("PDFExportService")) {
          this.serverTypesAvailable
          [14] = true;           
        } else if (serverNames[i].equals("CollaborationService")) {
          this.serverTypesAvailable
          [15] = true;           
        }
      }
    }
  }

  
  /**
   * Returns true is the server exists on this machine .
   * 
   * @param   type    one of the server type numbers, e.g., 
   *                  IntelligenceServer, SubscriptionAdministrator, etc.
   *                  
   * @return  true if this type of server is known to exist on this machine
   */
  @Override
  public boolean serverExists(int type) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "serverExists", "ENTRY",
        new Object[] {String.valueOf(type)});
    }
    boolean result = false;
    try {
      if ((type > 0) && (type < 17)) {
        result = this.serverTypesAvailable[type - 1];
      }
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "serverExists", String.valueOf(result));
      }
    }
    return result;
  }
  
  
  /**
   * Get the names of the available DSNs on this machine.
   * 
   * @return  read-only list of the ODBC data source names
   * 
   * @throws  ServerConfigException 
   *                    there was a problem communicating with the server.
   */
  @Override
  public SimpleList getListOfODBCDSNs() throws ServerConfigException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getListOfODBCDSNs", "ENTRY");
    }
    SimpleListObj list = null;
    try {
      String [] names = this.ownerSource.getBridge().GetListOfODBCDSNs(machineName);
      SimpleListObj newList = new SimpleListObj();
      for (int i=0; i<names.length; ++i) {
        newList.add(names[i]);
      } 
      newList.setReadOnly(true);
      list = newList;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getListOfODBCDSNs", list);
      }
    }
    return list;
  }
  
  
  /**
   * Get the machine name of this machine.
   * 
   * @return The machine name on which this machine object is running.  This
   *          could be null if none was specified when you created it, in
   *          which case the local machine is used.
   */
  @Override
  public String getMachineName() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getMachineName", "Property value",
        machineName);
    }
    return this.machineName;
  }
  
  /**
   * Subclasses should provide an implementation of this method.
   * 
   * @param   buf   The buffer to which the XML should be appended.
   * @param   state The object's persistence state
   */
  protected void saveXMLState(StringBuffer buf, int state) {
    if ((state == 2) || (state == 0)) {
      throw new UnsupportedOperationException(
        "Minimal and maximal state not currently supported by this object.");
    }
    buf.append("<server_machine ");
    if (this.machineName != null) {
      buf.append("machine_name=\"" + escapeXml(this.machineName) + "\" ");
      buf.append("login=\"" + escapeXml(this.login) + "\" ");
      buf.append("password=\"" + escapeXml(this.password) + "\" ");
    }
    buf.append("/>");
  }
  
  /**
   * Called to return the AbstractHandler that will parse the string created in
   * a call to the saveXMLState() method.
   * 
   * @return The AbstractHandler subclass that will parse data generated by a
   *         call to saveXMLState().
   */
  protected AbstractHandler getStateHandler() 
    throws UnsupportedOperationException 
  {
    return new AbstractHandler() {
      @Override
      protected void doStartElement(
        String uri, String localName, String qName, AttributesXt attributes)
        throws SAXException 
      {
        if ((depth == 1) && localName.equals("server_machine")) {
          ServerMachineImpl.this.machineName = 
            attributes.getStrValue("machine_name", null);
          if (ServerMachineImpl.this.machineName != null) {
            ServerMachineImpl.this.login = attributes.getStrValue("login", null);
            ServerMachineImpl.this.password = 
              attributes.getStrValue("password", null);
          }
        }
      }
      protected void doEndElement(
        String uri, String localName, String qName) throws SAXException 
      {
      }
    };
  }


  /**
   * Set the credentials for this machine.  If a machine name is set, the
   * credentials are also passed on to the bridge.
   * 
   * @param   login     the login name of the user to be used
   * @param   password  the password of the user
   * 
   * @throws  ServerConfigException
   *                    the credentials could not be passed to the bridge
   */
  @Override
  public void setCredentials(String login, String password)
    throws ServerConfigException 
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setCredentials", "ENTRY");
    }
    try {
      this.login = login;
      this.password = password;
      if (this.machineName != null) {
        this.ownerSource.getBridge().SetCredentials(this.login, this.password, 
          machineName);
      }
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "setCredentials");
      }
    }
  }
  
  
  /**
   * Retrieve whether or not the user name/password has been set via the
   * setCredentials() method.
   * 
   * @return  true if a login has been set; false otherwise
   */
  @Override
  public boolean hasCredentials() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "hasCredentials", 
        "Property value", String.valueOf(this.login != null));
    }
    return (this.login != null);
  }
  
  /**
   * This returns the ServerInstances object given a server type.  The object
   * is created and populated on first access and cached afterwards.
   * 
   * @param   serverType
   * 
   * @return  a ServerInstances object populated with all of the instances 
   *          currently configured for this server type
   *          
   * @throws  ServerConfigException there was a problem creating the 
   *          ServerInstances object or retrieving its properties
   */
  @Override
  public ServerInstances getInstances(int serverType)
    throws ServerConfigException 
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getInstances", "ENTRY",
        new Object[] {String.valueOf(serverType)});
    }
    ServerInstancesImpl result = null;
    try {
      if (this.serverInstances == null) {
        this.serverInstances = new ServerInstancesImpl[16];
      }
      
      if (this.serverInstances[serverType-1] == null) {      
        ServerInstancesImpl newObject = null;
        switch (serverType) {
        case 1:
          newObject = new IntelligenceServerInstancesImpl(this);
          break;
        default:
          newObject = new ServerInstancesImpl(this, serverType);
          break;
        }
        newObject.populate();    
        this.serverInstances[serverType-1] = newObject;
      }
      result = this.serverInstances[serverType-1];
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getInstances", result);
      }
    }
    return result;
  }
  
  /**
   * Get the complete status of the specified instance.
   * 
   * @param   name  name of the instance
   * 
   * @param   serverTypeObject    the server type number (1 to 16)
   * 
   * @return  an InstanceStatus object populated with this instance info
   * 
   * @throws ServerConfigException there was a problem creating the 
   *                                        status object 
   *                                        reading its properties
   * @throws IllegalArgumentException       the type argument is not a
   *                                        supported server type.
   */
  @Override
  public InstanceStatus getInstanceStatus(String name, int serverTypeObject)
    throws ServerConfigException, IllegalArgumentException 
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getInstanceStatus", "ENTRY",
        new Object[] {name, String.valueOf(serverTypeObject)});
    }
    InstanceStatusImpl result = null;
    try {
      InstanceStatusImpl status = null;
      
      switch (serverTypeObject) {
      case 1:
        status = new IntelligenceServerInstanceStatusImpl(this.getBridge(), this.machineName, name);
        status.refresh();
        break;
        
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        status = new InstanceStatusImpl(this.getBridge(), machineName, 
          serverTypeObject, name);
        status.refresh();
        break;
        
      default:
        throw new IllegalArgumentException("Server type not supported.");
      }
      result = status;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getInstanceStatus", result);
      }
    }
    return result;
  }
  
  /**
   * Get the default instance name of the specified server type.
   * 
   * @param   serverTypeObject   the server type number (1 to 16)
   *                             
   * @return  the name of the default server instance
   * 
   * @throws ServerConfigException there was a problem communicating with the 
   *                                        server.
   */
  @Override
  public String getDefaultInstanceName(int serverTypeObject) 
    throws ServerConfigException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultInstanceName", "ENTRY",
        new Object[] {String.valueOf(serverTypeObject)});
    }
    String instanceName = null;
    try {
      instanceName = this.getBridge().GetDefaultServerInstanceName(
        this.machineName, ServerMachineImpl.convertIntToServerName(
        serverTypeObject));
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getDefaultInstanceName", instanceName);
      }
    }
    return instanceName;
  }
  
  /**
   * Get the names of the instances of the specified server type.
   * 
   * @return a read-only SimpleList whose elements are instances of String
   *         representing the names of all the instances of the specified
   *         server type.
   *         
   * @throws ServerConfigException there was a problem communicating with the 
   *                                 server. 
   */
  @Override
  public SimpleList getInstanceNames(int serverTypeObject)
    throws ServerConfigException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getInstanceNames", "ENTRY",
        new Object[] {String.valueOf(serverTypeObject)});
    }
    SimpleListObj list = null;
    try {
      String [] names = this.getBridge().GetListOfServerInstances(
        this.machineName, ServerMachineImpl.convertIntToServerName(
        serverTypeObject));
      SimpleListObj newList = new SimpleListObj();
      for (int i=0; i<names.length; ++i) {
        newList.add(names[i]);
      } 
      newList.setReadOnly(true);
      list = newList;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getInstanceNames", list);
      }
    }
    return list;
  }
  
  /**
   * Gets the bridge object for this machine.
   * 
   * @return  The bridge object.
   */
  ServerControlBridgeImpl getBridge() {
    return this.ownerSource.getBridge();
  }
  
  /**
   * Looks up a ServerInstances object without causing any server access;
   * returns null if the object has not yet been populated.
   *  
   * @param   serverType the server type number (1 to 16)
   *                     
   * @return  null if the object has not yet been populated, or the
   *          ServerInstances object otherwise
   */
  ServerInstances getInstancesInternal(int serverType) {
    ServerInstancesImpl result = null;
    if ((this.serverInstances != null) && (this.serverInstances.length 
      >= serverType)) {
      result = this.serverInstances[serverType - 1]; 
    }
    return result;
  }
}
