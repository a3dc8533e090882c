/*
 * Describes a command-manager script object through getters and setters for its content, script
 * and usage types, runtime environment id and list of variables.
 */
package com.ralrerix.web.objects;

import java.util.List;

public interface WebCommandManagerScript extends WebObjectInfo {
    public String getScriptContent();

    public int getScriptType();

    public void setScriptType(int scriptType);

    public void setScriptContent(String scriptContent);

    public int getScriptUsageType();

    public void setScriptUsageType(int scriptUsageType);

    public String getScriptRuntimeId();

    public void setScriptRuntimeId(String scriptRuntimeEnvId);

    public void setVariables(List<WebScriptVariable> scriptVariables);

    public List<WebScriptVariable> getVariables();
}
