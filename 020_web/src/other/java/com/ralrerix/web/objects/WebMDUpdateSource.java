/*
 * Declares the metadata update operations: reading the current version, checking whether updates
 * are needed (including a check for MDX), running updates for the whole metadata, a project or a
 * single area, running a generic update by command number, and setting the log path used for
 * updates.
 */
package com.ralrerix.web.objects;

public interface WebMDUpdateSource {
    public String getCurrentVersion() throws WebObjectsException;
    public boolean needUpdate() throws WebObjectsException;
    public void updateMD() throws WebObjectsException;
    public void updateProject() throws WebObjectsException;
    public void updateSecurityModel() throws WebObjectsException;
    public void updateDocDefns() throws WebObjectsException;
    public void updateHistoryListSchedules() throws WebObjectsException;
    public void updateTranslations() throws WebObjectsException;
    public void setLogPath(String logPath);
    public String getLogPath();
    public String update(int updateType) throws WebObjectsException;
    public boolean needMDXUpdate(boolean fullUpdate) throws WebObjectsException;
    public void updateIncrementalPrivileges(int attrID) throws WebObjectsException;
    
}
