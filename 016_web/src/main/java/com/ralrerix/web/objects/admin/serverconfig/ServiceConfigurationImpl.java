package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * ServiceConfigurationImpl is an implementation of the ServiceConfiguration 
 * API interface.
 *
 */
class ServiceConfigurationImpl implements ServiceConfiguration {
  String login;
  String password;
  int mode;
  boolean loginChanged;
  boolean modeChanged;
  boolean restarterChanged;
  ServerInstanceImpl ownerInstance;
  
  private static final String CLASSNAME = 
    "com.ralrerix.web.objects.admin.serverconfig.ServiceConfigurationImpl";
  
  boolean restarterEnabled;
  // convenience fields
  boolean loginModifiable;
  String defaultLogin;
  boolean passwordRequired;
  boolean manualSupported;
  boolean disabledSupported;
  
  /**
   * Constructor.  A generic constructor is provided.
   * 
   * @param   ownerInstance   the ServerInstance that created this object
   */
  public ServiceConfigurationImpl(ServerInstanceImpl ownerInstance) {
    this.ownerInstance = ownerInstance;
    this.loginChanged = false;
    this.modeChanged = false;
    this.restarterChanged = false;
    this.loginModifiable = true;
    this.defaultLogin = "";
    this.passwordRequired = true;
    this.manualSupported = true;
    this.disabledSupported = true;
  }
  
  /**
   * Returns the login that will be supplied when starting this service.
   * 
   * @return  the login
   */
  @Override
  public String getLogin() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getLogin", "Property value",
        this.login);
    }
    return this.login;
  }
  
  /**
   * Returns the startup mode of the service -- 
   * one of the values in this class like ServiceConfigurationAutomatic.
   * 
   * @return the statup mode for the servcie
   */
  @Override
  public int getMode() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getMode", "Property value", 
        String.valueOf(this.mode));
    }
    return this.mode;
  }
  
  /**
   * Sets the configuration of the service.  Only the login can be set with this
   * method; the startup mode will remain the same as the previous 
   * configuration.
   * 
   * @param   login     the new login
   * @param   password  the password for the login
   */
  @Override
  public void setConfiguration(String login, String password) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setConfiguration", "ENTRY",
        new Object[] {login, null});
    }
    this.loginChanged = true;
    this.login = login;
    this.password = password;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASSNAME, "setConfiguration");
    }
  }
  
  /**
   * Sets the configuration of the service.  Both the login and the startup
   * mode are set with this method.
   * 
   * @param   login     the new login
   * @param   password  the password for the login
   * 
   * @param   mode      the startup mode, which will be one of  
   *                    ServiceConfigurationAutomatic, etc.
   */
  @Override
  public void setConfiguration(String login, String password, int mode) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setConfiguration", "ENTRY",
        new Object[] {login, null, String.valueOf(mode)});
    }
    this.loginChanged = true;
    this.modeChanged = true;
    this.login = login;
    this.password = password;
    this.mode = mode;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASSNAME, "setConfiguration");
    }
  }
  
  /**
   * Sets the configuration of the service.  Only the startup mode can be set
   * with this method; the login will remain the same as the previous 
   * configuration.
   * 
   * @param   mode      the startup mode, which will be one of  
   *                    ServiceConfigurationAutomatic, etc. 
   */
  @Override
  public void setConfiguration(int mode) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setConfiguration", "ENTRY",
        new Object[] {String.valueOf(mode)});
    }
    this.modeChanged = true;
    this.mode = mode;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASSNAME, "setConfiguration");
    }
  }
  
  /**
   * Whether or not the service on this machine is enabled to automatically
   * restart if it unexpectedly quits (e.g., on a crash).
   * 
   * @return  true if the crash monitor is enabled; false if the monitor is
   *          turned off
   */
  @Override
  public boolean isRestarterEnabled() {
    return this.restarterEnabled;
  }
  
  /**
   * Modifies the restarter property of this configuration.
   * 
   * @param   isEnabled   true if the restarter should be enabled
   */
  @Override
  public void setRestarterEnabled(boolean isEnabled) {
    this.restarterChanged = true;
    this.restarterEnabled = isEnabled;
  }
  
  boolean isModified() {
    return this.loginChanged | this.modeChanged | this.restarterChanged;
  }
  
  
  /**
   * Sends the changed settings of this configuration to the service through
   * the bridge.
   * 
   * @throws  ServerConfigException there was a problem communicating with
   *                         the server
   */
  void updateConfiguration() 
    throws ServerConfigException 
  {
    StringBuffer sb = new StringBuffer(256);
    sb.append("<service_configuration>");
    if (this.loginChanged) {
      sb.append("<login pwd=\"" + ServerMachineImpl.escapeXml(this.password) + "\">");
      sb.append(ServerMachineImpl.escapeXml(this.login));
      sb.append("</login>");
    }
    if (this.modeChanged) {
      sb.append("<startup_mode>");
      sb.append(ServiceConfigurationImpl.convertEnumToMode(this.mode));
      sb.append("</startup_mode>");
    }
    if (this.restarterChanged) {
      sb.append("<restarter restart_if_process_unexpectedly_quit=\"");
      sb.append(this.restarterEnabled ? "1" : "0");
      sb.append("\" />");
    }    
    sb.append("</service_configuration>");
    ServerMachineImpl machine = this.ownerInstance.getOwnerMachine();
    machine.getBridge().SetServiceConfiguration(machine.getMachineName(), 
      ServerMachineImpl.convertIntToServerName(this.ownerInstance.getServerType()), 
      this.ownerInstance.getName(), sb.toString());
  }
  
  /**
   * Parses the service configuration XML and fills this object with it.
   * 
   * @param   s   the service configuration XML
   * 
   * @throws  ServerConfigException
   *                  if the XML could not be parsed
   */
  void populate(String s) 
    throws ServerConfigException 
  {    
    try {
      SAXSupport.getInstance().parse(s, new ConfigHandler());
    } catch (SAXException e) {
      throw new ServerControlException(e);
    }
  }
  
  static int convertModeToEnum(String s) {
    if ("automatic".equals(s)) {
      return 1; 
    } else if ("manual".equals(s)) {
      return 2; 
    } else if ("disabled".equals(s)) {
      return 3; 
    } else {
      return 0; 
    }
  }
  
  static String convertEnumToMode(int e) {
    switch (e) {
    case 1:
      return "automatic";
    case 2:
      return "manual";
    case 3:
      return "disabled";
    default:
      return "";
    }
  }
  
  @Override
  public boolean isLoginModifiable() {
    return this.loginModifiable;
  }
  
  @Override
  public String getDefaultLogin() {
    return this.defaultLogin;
  }
  
  @Override
  public boolean isPasswordRequired() {
    return this.passwordRequired;
  }
  
  @Override
  public boolean supportsMode(int mode) {
    boolean support = false;
    switch (mode) { 
    case 1:
      support = true;
      break;
    case 2:
      support = this.manualSupported;
      break;
    case 3:
      support = this.disabledSupported;
      break;
    default:
      break;
    }
    return support;
  }

  private class ConfigHandler extends AbstractHandler {
    ConfigHandler() {
      super();
    }
    
    @Override
    protected void doStartElement(
      String uri, String localName, String qName, AttributesXt attrs) 
      throws SAXException 
    {
      if (localName.equals("restarter")) {
        restarterEnabled = 
          attrs.getBoolValue("restart_if_process_unexpectedly_quit");
      } else if (localName.equals("login")) {
        loginModifiable = attrs.getBoolValue("is_modifiable", true);
        defaultLogin = attrs.getStrValue("default_service_login", defaultLogin);
        passwordRequired = attrs.getBoolValue("is_password_required", true);
      } else if (localName.equals("startup_mode")) {
        disabledSupported = attrs.getBoolValue("can_be_disabled", true);
        manualSupported = attrs.getBoolValue("can_be_manual", true);
      }
    }
    
    protected void doEndElement(
      String uri, String localName, String qName) throws SAXException 
    {
      if (depth == 2) {
        if (localName.equals("login")) {
          login = getText();
        } else if (localName.equals("startup_mode")) {
          mode = ServiceConfigurationImpl.convertModeToEnum(getText());
        }
      }    
    }
  }
}
