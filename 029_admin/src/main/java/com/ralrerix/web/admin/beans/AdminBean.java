/*
 * Declares the admin page component, which AdminBeanFactory builds for component type 60. It
 * writes and reads the admin servers list and a token file. It also carries the page's display
 * switches and the name and connection state of the server being edited. It keeps the errors
 * raised by server operations and by SSO trust creation. Most view flags come as setter and getter
 * pairs, so view code can read back what an event handler stored.
 */
package com.ralrerix.web.admin.beans;

import com.ralrerix.web.admin.AdminServersList;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.PreferencesException;

import java.io.File;
import java.util.Enumeration;
import java.util.Map;

public interface AdminBean extends AppComponent
{
    /**
     * Constant run of asterisks; as a static final String it is inlined into every class that
     * reads it.
     */
    public static final String USHER_TOKEN_STR = "*******************************************************************";

    public abstract void afterSave(Map params, PreferencesException exception);
    
    public abstract boolean hasValidationErrors();
    
    public abstract AdminServersList loadAdminServersFile();
    
    public abstract boolean isValidPreference(String preferenceName);
    
    /**
     * isTokenExists and getTokenFile form a pair: one answers whether the token is present, and
     * the other gives the File itself.
     */
    public abstract boolean isTokenExists();
    
	public abstract File getTokenFile();
    
    /**
     * createAdminServersFile and loadAdminServersFile are the write and read sides of the same
     * admin servers list.
     */
    public abstract void createAdminServersFile(AdminServersList serverList);

    public abstract AdminServersList getAdminServersList();

    public abstract void setShowConnectedServers(boolean showConnectedServers);

    public abstract boolean getShowConnectedServers();
    
    public abstract void setShowUnConnectedServers(boolean showUnConnectedServers);

    public abstract boolean getShowUnConnectedServers();

    public abstract void setShowDefaultProperties(boolean showDefaultProperties);

    public abstract boolean getShowDefaultProperties();
    
    public abstract void setShowServerProperties(boolean showServerProperties);
   
    public abstract boolean getShowServerProperties();
   
    public abstract void setServerName(String serverName);

    public abstract String getServerName();

    /**
     * Three flags, connected, disconnected and new, describe the server named by getServerName.
     * They are independent booleans, so nothing in this interface stops more than one being set at
     * once.
     */
    public abstract void setConnectedServer(boolean connectedServer);

    public abstract boolean getConnectedServer();
    

    public abstract void setDisConnectedServer(boolean disConnectedServer);

    public abstract boolean getDisConnectedServer();

    public abstract void setNewServer(boolean newServer);

    public abstract boolean getNewServer();
    
    public abstract void setStyle(String style);
    
    public abstract String getStyle();

    public abstract WebClusterAdmin getClusterAdmin();

    /**
     * Unlike the other getters, listing clusters can fail with WebObjectsException, which callers
     * must catch or pass on.
     */
    public abstract Enumeration getClusters() throws WebObjectsException;
    
    public abstract boolean getShowSSOTrustCreation();

    public abstract void setShowSSOTrustCreation(boolean showSSOTrustCreation);

    public abstract WebException getTrustCreationError();

    public abstract void setTrustCreationError(WebException trustCreationError);

    /**
     * Server and trust-creation errors are kept as WebException objects, and getServerErrorMessge
     * gives the server error as text.
     */
    public abstract WebException getServerError();
    
    public abstract String getServerErrorMessge();

    public abstract void setServerError(WebException serverError);
    
    public abstract void setShowUsherConfig(boolean usherLogin);

    public abstract boolean getShowUsherConfig();
    
    public abstract Map<Integer, String> getServerSettings();    
}
