/*
 * Holds the values of a login form (login name, password, server name and port, project, locale,
 * authentication mode and a WebIServerSession) plus a status flag and an error message for the
 * form. When FINE logging is on, each accessor first logs the property through Log.logger.logp
 * with this class and the method name, then reads or stores the field. Setters store values as
 * given, with no checks, so a null or zero is kept and later returned unchanged.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;

import java.util.Locale;

public class MSTRLoginForm
    implements LoginForm
{
  private static final String CLASSNAME = "com.ralrerix.web.app.MSTRLoginForm";

  /**
   * The string fields, the locale and the session stay null until their setters run.
   */
  private String _lName = null;
  private String _p = null;
  private String _serverName = null;
  /**
   * Stays 0 until setServerPort is called.
   */
  private int _serverPort = 0;
  private String _projectName = null;
  private Locale _locale = null;
  /**
   * Starts at 1, not 0, so a form whose mode was never set reports 1.
   */
  private int _authMode = 1;
  private WebIServerSession _session = null;
  private String _errorMessage = null;
  /**
   * Stays false until setFormStatus(true) is called.
   */
  private boolean _formStatus = false;

  @Override
public String getLoginName()
  {
    // The isLoggable guard skips the logp call when FINE is off, and in the int accessors it also
    // skips the String.valueOf conversion.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getLoginName", "Property value", this._lName);
    }
    return this._lName;
  }

  @Override
public String getPassword()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      // the password itself is never written to the log
      Log.logger.logp(Level.FINE, CLASSNAME, "getPassword", "Property value", "********");
    }
    // Returns the stored password unmasked; only the log entry is masked.
    return this._p;
  }

  @Override
public String getServerName()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getServerName", "Property value", this._serverName);
    }
    return this._serverName;
  }

  @Override
public int getServerPort()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      // The port appears in the log as its decimal string.
      Log.logger.logp(Level.FINE, CLASSNAME, "getServerPort", "Property value", 
        String.valueOf(this._serverPort));
    }
    return this._serverPort;
  }

  @Override
public String getProjectName()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName", "Property value", 
        this._projectName);
    }
    return this._projectName;
  }

  @Override
public Locale getLocale()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getLocale", "Property value", this._locale);
    }
    return this._locale;
  }

  @Override
public int getAuthMode()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getAuthMode", "Property value", 
        String.valueOf(this._authMode));
    }
    return this._authMode;
  }

  @Override
public WebIServerSession getWebIServerSession()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      // The session object itself is passed as the log parameter, like the string properties.
      Log.logger.logp(Level.FINE, CLASSNAME, "getWebIServerSession", "Property value", 
        this._session);
    }
    return this._session;
  }

  @Override
public void setFormStatus(boolean status)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setFormStatus", "Property value", 
        String.valueOf(status));
    }
    // Status and error message are only stored here and are read back only through their getters.
    this._formStatus = status;
  }

  @Override
public void setFormErrorMessage(String message)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setFormErrorMessage", "Property value", message);
    }
    this._errorMessage = message;
  }

  @Override
public void setWebIServerSession(WebIServerSession session)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setWebIServerSession", "Property value", 
        session);
    }
    // Replaces any previously stored session; the earlier one is not released here.
    this._session = session;
  }

  @Override
public void setLoginName(String name)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setLoginName", "Property value", name);
    }
    this._lName = name;
  }

  @Override
public void setPassword(String password)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      // the password itself is never written to the log
      Log.logger.logp(Level.FINE, CLASSNAME, "setPassword", "Property value", "********");
    }
    // Stores the password exactly as passed, null included.
    this._p = password;
  }

  @Override
public void setServerName(String name)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setServerName", "Property value", name);
    }
    this._serverName = name;
  }

  @Override
public void setServerPort(int port)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setServerPort", "Property value", String.valueOf(port));
    }
    this._serverPort = port;
  }

  @Override
public void setProjectName(String name)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setProjectName", "Property value", name);
    }
    this._projectName = name;
  }

  @Override
public void setAuthMode(int mode)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setAuthMode", "Property value", 
        String.valueOf(mode));
    }
    // Any int is accepted as the mode; no range is checked.
    this._authMode = mode;
  }

  @Override
public void setLocale(Locale locale)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setLocale", "Property value", locale);
    }
    this._locale = locale;
  }

  @Override
public boolean getFormStatus()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getFormStatus", "Property value", 
        String.valueOf(this._formStatus));
    }
    return this._formStatus;
  }

  @Override
public String getFormErrorMessage()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getFormErrorMessage", "Property value", 
        this._errorMessage);
    }
    return this._errorMessage;
  }
}
