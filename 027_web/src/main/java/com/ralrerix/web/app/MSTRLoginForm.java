/*
 * Holds the values of a login form (user name, password, server name and port, project, locale and
 * authentication mode) together with a server session, a success flag and an error message. Each
 * value is a plain field read and written through a getter and setter pair. Every accessor first
 * asks whether FINE logging is enabled and only then logs the value under this class name and its
 * own method name. Nothing is checked or defaulted on set: whatever is passed, null included, is
 * stored and later returned unchanged.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;

import java.util.Locale;

/**
 * Instances start empty from the no-argument constructor and are filled one property at a time.
 */
public class MSTRLoginForm implements LoginForm
{
   // LOG
   private static final String CLASS_NAME = "com.ralrerix.web.app.MSTRLoginForm";

   /**
    * Form members
    */
   private String _loginName       = null;
   private String _password        = null;
   private String _serverName      = null;
   /**
    * Stays 0 until setServerPort is called, so getServerPort returns 0 for a form whose port was
    * never set.
    */
   private int    _serverPort      = 0;
   private String _projectName     = null;
   private Locale _locale          = null;
   /**
    * Starts at 1 rather than 0, so getAuthMode returns 1 when no mode has been set.
    */
   private int    _authMode        = 1;
   
   /**
    * Null until setWebIServerSession stores a session; the getter hands back that same reference.
    */
   private WebIServerSession _session = null;
   /**
    * Null until setFormErrorMessage is called, and getFormErrorMessage returns it unchanged.
    */
   private String            _errorMessage = null;

   /**
    * Default success flag for drawing the form
    */
   private boolean _formStatus = false;

   /**
    * Default constructor
    */
   public MSTRLoginForm()
   {
   }

   /**
    * The following Getters get called by the beans
    */
   public String getLoginName()
   {
      // The isLoggable check keeps the logp call, and any argument it needs, from running when
      // FINE is off.
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getLoginName", "Property value", _loginName);
      return _loginName;
   }
   
   public String getPassword()
   {
      // The password itself is never written to the log
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getPassword", "Property value", "****");
      return _password;
   }

   public String getServerName()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getServerName", "Property value", _serverName);
      return _serverName;
   }

   public int getServerPort()
   {
      // The int is turned into decimal text for the log, so a port of 8080 is logged as "8080".
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getServerPort", "Property value", String.valueOf(_serverPort));
      return _serverPort;
   }

   public String getProjectName()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getProjectName", "Property value", _projectName);
      return _projectName;
   }
   
   public Locale getLocale()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getLocale", "Property value", _locale);
      return _locale;
   }
   
   public int getAuthMode()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getAuthMode", "Property value", String.valueOf(_authMode));
      return _authMode;
   }

   
   public WebIServerSession getWebIServerSession()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getWebIServerSession", "Property value", _session);
      return _session;
   }

   /**
    * The following Setters get called by the controllers
    */
   public void setFormStatus(boolean status)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setFormStatus", "Property value", String.valueOf(status));
      // Overwrites any earlier status; a form that is never set reports false through
      // getFormStatus.
      this._formStatus = status;
   }
   
   public void setFormErrorMessage(String errorMsg)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setFormErrorMessage", "Property value", errorMsg);
      // A later call replaces the stored message, and null clears it.
      this._errorMessage = errorMsg;
   }

   public void setWebIServerSession(WebIServerSession session)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setWebIServerSession", "Property value", session);
      this._session = session;
   }

   public void setLoginName(String loginName)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setLoginName", "Property value", loginName);
      this._loginName = loginName;
   }

   public void setPassword(String password)
   {
      // The password itself is never written to the log
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setPassword", "Property value", "****");
      this._password = password;
   }

   public void setServerName(String serverName)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setServerName", "Property value", serverName);
      this._serverName = serverName;
   }

   public void setServerPort(int serverPort)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setServerPort", "Property value", String.valueOf(serverPort));
      this._serverPort = serverPort;
   }

   public void setProjectName(String projectName)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setProjectName", "Property value", projectName);
      this._projectName = projectName;
   }
   
   public void setAuthMode(int mode)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setAuthMode", "Property value", String.valueOf(mode));
      // Any int is accepted here; no range is checked before it replaces the default of 1.
      this._authMode = mode;
   }

   public void setLocale(Locale locale)
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "setLocale", "Property value", locale);
      // A null locale is stored as is, and getLocale then returns null.
      this._locale = locale;
   }

   /**
    * Provide all default implementations of form status and error message
    */
   public boolean getFormStatus()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getFormStatus", "Property value", String.valueOf(_formStatus));
      // Returns the last value given to setFormStatus, or false if it was never called.
      return _formStatus;
   }

   public String getFormErrorMessage()
   {
      if(Log.logger.isLoggable(Level.FINE))
         Log.logger.logp(Level.FINE, CLASS_NAME, "getFormErrorMessage", "Property value", _errorMessage);
      return _errorMessage;
   }
}
