package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.web.objects.WebPrivilegesExpression;

/**
 * Describes one bean task read from its XML file, as used by BeanTaskFactory.
 */
public class BeanTaskInfo {
    private String  taskID;
    private boolean isTask       = false;
    private String  filePath;
    private String  taskFQCN;
    private boolean isAdminTask;   
    private String  privileges;
    private WebPrivilegesExpression mPrivilegesExpr;

    public String getTaskID() {
        return taskID;
    }

    /**
     * @param taskID the taskID to set
     */
    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    /**
     * @return the isTask
     */
    public boolean isTask() {
        return isTask;
    }

    /**
     * @param isTask the isTask to set
     */
    public void setIsTask(boolean isTask) {
        this.isTask = isTask;
    }
    
    /**
     * @return the taskFQCN
     */
    public String getTaskFQCN() {
        return taskFQCN;
    }

    /**
     * @param fqCN the taskFQCN to set
     */
    public void setTaskFQCN(String fqCN) {
        // The class name is added to the ReflectionHelper allowed list so newTask can create it by
        // reflection.
        ReflectionHelper.addAllowedClassName(fqCN);
        taskFQCN = fqCN;
    }

    /**
     * @return the filePath
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * @param filePath the filePath to set
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    /**
     * @return the isAdmin
     */
    public boolean isAdminTask() {
        return isAdminTask;
    }

    /**
     * @param isAdmin the isAdmin to set
     */
    public void setIsAdminTask(boolean isAdmin) {
        this.isAdminTask = isAdmin;
    }

    /**
     * Parses the privileges expression on first use; stays null if it cannot be parsed.
     */
    public WebPrivilegesExpression getTaskPrivileges() {
        // A parse failure leaves the field null, so parsing is tried again on each later call.
        if(mPrivilegesExpr == null) {
            String privStr = getPrivileges();
            try {
                mPrivilegesExpr = WebPrivilegesExpression.parse(privStr);
            } catch (ConfigException e) {
                mPrivilegesExpr = null;
            }
        }
        return mPrivilegesExpr;
    }

     private String getPrivileges() {
        return privileges;
    }

    /**
     * @param privileges the privileges expression to set
     */
    public void setTaskPrivileges(String privileges) {
        this.privileges = privileges;
    }
}
