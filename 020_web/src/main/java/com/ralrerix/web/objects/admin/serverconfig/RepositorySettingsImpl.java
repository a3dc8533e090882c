/*
 * Holds the connection settings for a repository database: DSN, login, password, an ODBC parameter
 * string, a database type code and two table prefixes. Setters store values as given, with no
 * checks. validateConnectionInfo is where incomplete settings are rejected, so DSN, login,
 * password and type must be set before it is called. Most accessors log their value at FINE level,
 * but the password and ODBC accessors log nothing.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;

class RepositorySettingsImpl implements RepositorySettings
{
   private String DSN=null;
   private String login=null;
   private String password=null;
   /**
    * Starts as an empty string rather than null, and validateConnectionInfo never checks it, so it
    * is optional.
    */
   private String ODBCParams="";
   /**
    * -1 means the type has not been set; validateConnectionInfo rejects it, so any real type
    * passed to setDatabaseType must differ from -1.
    */
   private int databaseType=-1;

   /**
    * The classname, for logging purpose.
    */
   private static final String CLASSNAME =
      "com.ralrerix.web.objects.admin.serverconfig.RepositorySettingsImpl";

   /**
    * Both prefixes start non-null and are not validated, so connection settings pass validation
    * without them.
    */
   private String MDTablePrefix="";
   private String MDTempTablePrefix="";

   public String getDSN()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getDSN", "Property value", DSN);
      }
      return DSN;
   }

   /**
    * Package-private and not logged, unlike getLogin, so the password stays out of FINE log
    * output.
    */
   String getPassword()
   {
      return password;
   }

   public String getLogin()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getLogin", "Property value", login);
      }
      return login;
   }

   public String getODBCSettings()
   {
      return ODBCParams;
   }

   public void setDSN(String DSN)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setDSN", "Property value", DSN);
      }
      this.DSN=DSN;
   }

   public void setLogin(String login)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setLogin", "Property value", login);
      }
      this.login=login;
   }

   public void setODBCSettings(String ODBCParams)
   {
      this.ODBCParams = ODBCParams;
   }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public void setDatabaseType(int databaseType)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setDatabaseType", "Property value", String.valueOf(databaseType));
      }
      this.databaseType = databaseType;
   }

   public int getDatabaseType()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getDatabaseType", "Property value", String.valueOf(databaseType));
      }
      return databaseType;
   }

   public void setMDTablePrefix(String prefix)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setMDTablePrefix", "Property value", prefix);
      }
      MDTablePrefix=prefix;
   }

   public void setMDTempTablePrefix(String prefix)
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "setMDTempTablePrefix", "Property value", prefix);
      }
      MDTempTablePrefix=prefix;
   }

   public String getMDTablePrefix()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getMDTablePrefix", "Property value", MDTablePrefix);
      }
      return MDTablePrefix;
   }

   public String getMDTempTablePrefix()
   {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getMDTempTablePrefix", "Property value", MDTempTablePrefix);
      }
      return MDTempTablePrefix;
   }

   /**
    * Checks run in a fixed order and throw on the first gap, so with both DSN and login null the
    * message names only the DSN. Only null is tested, so empty strings pass.
    */
   void validateConnectionInfo() throws ServerConfigException
   {
      if (DSN==null)
         throw new ServerConfigException("DSN missing");
      if (login==null)
         throw new ServerConfigException("Data Source Login Missing");
      if (password==null)
         throw new ServerConfigException("Data Source Password Missing");
      if (databaseType==-1)
         throw new ServerConfigException("Data base type Missing");
   }
}
