/*
 * Connection settings of a repository: DSN, login, ODBC parameters, password, database type and
 * two table prefixes. Each has a setter, but the password alone has no getter.
 */
package com.ralrerix.web.objects.admin.serverconfig;

public interface RepositorySettings {

    public String getDSN();

    public String getLogin();

    public String getODBCSettings();

    public void setDSN(String DSN);

    public void setLogin(String login);

    public void setODBCSettings(String ODBCParams);

    /**
     * Not logged, unlike the other setters, so the password never reaches the log.
     */
    public void setPassword(String password);

    public void setDatabaseType(int databaseType);

    public int getDatabaseType();

    public void setMDTablePrefix(String prefix);

    public void setMDTempTablePrefix(String prefix);

    public String getMDTablePrefix();

    public String getMDTempTablePrefix();
}
