/*
 * Declares paired getters and setters for a script runtime environment's settings. These are five
 * text values (whitelist, packages, resource, others, version) and three integers: an execution
 * timeout plus minimum and maximum cached instance counts. They sit on top of the shared
 * object-info contract.
 */
package com.ralrerix.web.objects;

public interface WebScriptRuntimeEnv extends WebObjectInfo {

    public String getWhitelist();
    public void setWhitelist(String whiteList);
	
    public String getPackages();
    public void setPackages(String pkgs);
	
    public String getResource();
    public void setResource(String resource);
	
    public String getOthers();
    public void setOthers(String others);
	
    public String getVersion();
    public void setVersion(String version);
	
    public int getExectimeout();
    public void setExectimeout(int timeout);
	
    public int getMinCachedInstances();
    public void setMinCachedInstances(int minInstances);

    public int getMaxCachedInstances();
    public void setMaxCachedInstances(int maxInstances);
	
}
