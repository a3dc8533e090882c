/*
 * Configuration for a single task: the name it registers as, its class, an admin flag and a
 * privileges expression. The privileges combine the task's own attribute with those of its parent
 * TasksList, and the result is parsed lazily into a WebPrivilegesExpression that is cached.
 * setPrivileges clears that cache, so the next read parses again.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.web.objects.WebPrivilegesExpression;
import com.ralrerix.web.tasks.TaskConfigurationException;

public class TaskInfo extends AbstractConfigurationElement {

    private static final String CLASS_NAME = "AbstractConfigurationElement";

    public static final String NODE_TASK = "task";

    private static final String ATT_REGISTERAS = "registerAs";
    private static final String ATT_CLASS = "class";
    private static final String ATT_ADMINTASK = "adminTask";
    private static final String ATT_PRIVILEGES = "privileges";

    /**
     * Cache for getPrivilegesExpression. It is null until the first parse and is reset by
     * setPrivileges.
     */
    private WebPrivilegesExpression mPrivilegesExpr;

    public TaskInfo() {
        setNodeName(NODE_TASK);
    }

    public String getRegisterAs() {
        return getStrAttribute(ATT_REGISTERAS);
    }

    public void setRegisterAs(String name) {
        setStrAttribute(ATT_REGISTERAS, name);
    }

    /**
     * Reading the class also adds it to ReflectionHelper's allowed names, so reflection can load
     * it afterwards.
     */
    public String getTaskClass() {
        String className = getStrAttribute(ATT_CLASS);
        ReflectionHelper.addAllowedClassName(className);
        return className;
    }

    public void setTaskClass(String name) {
        setStrAttribute(ATT_CLASS, name);
    }

    public boolean isAdminTask() {
        return getBoolAttribute(ATT_ADMINTASK);
    }

    public void setAdminTask(boolean isAdminTask) {
        setBoolAttribute(ATT_ADMINTASK, isAdminTask);
    }

    /**
     * Requires the parent element to be a TasksList; any other parent fails with
     * ClassCastException.
     */
    public String getParentPrivileges() {
        return ((TasksList) getParent()).getPrivileges();
    }

    /**
     * Combines the task's own privileges with the list's. Own "A" and parent "B" give "A AND B";
     * an empty own value with parent "B" gives "B"; an empty parent leaves the own value
     * unchanged, even if it is null.
     */
    public String getPrivileges() {
        String privileges = getStrAttribute(ATT_PRIVILEGES);
        String parentPrivileges = getParentPrivileges();
        String result = privileges;

        if (StringUtils.isNotEmpty(parentPrivileges)) {
            if (!StringUtils.isNotEmpty(privileges)) {
                // no privileges attribute defined for this taskInfo => parentPrivileges are used
                result = parentPrivileges;
            } else {
                result = privileges.concat(" AND " + parentPrivileges);
            }
        }

        return result;
    }

    /**
     * Writes through setAttribute and drops the cached expression, so the new value is parsed on
     * the next request.
     */
    public void setPrivileges(String privileges) {
        setAttribute(ATT_PRIVILEGES, privileges);
        mPrivilegesExpr = null;
    }

    /**
     * Parses the combined privileges only once and reuses the result afterwards. A parse error
     * becomes a TaskConfigurationException that names the task's registerAs value.
     */
    public WebPrivilegesExpression getPrivilegesExpression() throws TaskConfigurationException {
        if (mPrivilegesExpr == null) {
            String privileges = getPrivileges();

            try {
                mPrivilegesExpr = WebPrivilegesExpression.parse(privileges);
            } catch (ConfigException e) {
                String errMsg = "Invalid privilege expression for task " + getRegisterAs() + ". " + e.getMessage();
                throw new TaskConfigurationException(errMsg);
            }
        }

        return mPrivilegesExpr;
    }

    /**
     * Tasks are keyed in their list by registerAs.
     */
    protected String getKeyAttribute() {
        return ATT_REGISTERAS;
    }
}
