/*
 * Decides whether each named admin feature is available to the current user. resolveFeature is the
 * entry point: a chain of string comparisons that returns true for a few fixed names, combines
 * other features through isFeatureAvailable for aggregate ones, and checks a numbered privilege
 * through checkUserPrivilege or across active projects for the rest. Any name it does not list
 * goes to resolveOriginalFeature. getSession supplies the active session from the application
 * session manager, and the project-level check reads its project source from that session. Custom
 * features always resolve to true.
 */
package com.ralrerix.web.admin;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EnumAppWebFeatures;
import com.ralrerix.web.beans.AggregatedWebFeatures;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.WebSessionInfo;

/**
 *  ServerAdminFeatures resolves application specific features. 
 */

public class ServerAdminFeatures extends AggregatedWebFeatures implements EnumAppWebFeatures {
    /**
     * Used as the source class name when warnings are logged from this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.ServerAdminFeatures"; 
    public ServerAdminFeatures(AppContext context) {
        super(context);
    }
    
    /**
     * Uses the active session of the application session manager as the
     * base for feature resolution.
     * 
     * @return the active session, or null if none is available
     */
    protected WebSessionInfo getSession() {
        // A session is found only when the inherited bean context is an AppContext; any other
        // context type falls through to return null.
        BeanContext context = getBeanContext();
       
        if (context instanceof AppContext) {
            AppContext appContext = (AppContext) context;
            WebIServerSession activeSession = null;
            WebAppSessionManager sessionMgr = appContext.getAppSessionManager();
            // With no session manager, activeSession stays null, so null is returned just as when
            // the manager has no active session.
            if (sessionMgr != null) {
                activeSession = sessionMgr.getActiveSession();
            }
            
            return activeSession;
        }
        return null;
    }
    
    
    /**
     * Resolves availability of User Manager
     * @return
     */
    private boolean resolveUserManagerAvailable() {
        //User Manager is available if one of the following features is true:
        //    use-contact-manager
        //    configure-contact-data-profile
        //    use-user-manager
        //    reset-user-passwords
        //    link-to-external-accounts
        //    grant-privileges
        //    configure-group-membership
        //    assign-security-roles
        //    use-security-filter-manager


        if (   (isFeatureAvailable("use-contact-manager"))
            || (isFeatureAvailable("configure-contact-data-profile"))
            || (isFeatureAvailable("use-user-manager"))
            || (isFeatureAvailable("reset-user-passwords"))
            || (isFeatureAvailable("link-to-external-accounts"))
            || (isFeatureAvailable("grant-privileges"))
            || (isFeatureAvailable("configure-group-membership"))
            || (isFeatureAvailable("assign-security-roles"))
            || (isFeatureAvailable("use-security-filter-manager"))) {
        	// Any one of the nine features is enough, and because || short-circuits, the remaining
        	// isFeatureAvailable calls are skipped once one is true.
        	return true;
        } else {
        	return false;
        }
    }

    /**
     * Resolves availability of Role Manager
     * @return
     */
    private boolean resolveSecurityRoleManagerAvailable() {
        //Can the user modify security roles (make changes to or delete role(s)), OR assign security roles (to users or groups)?
        if  ( (isFeatureAvailable("edit-security-role-properties")) || (isFeatureAvailable("assign-security-roles"))  ){
        	// Editing role properties or assigning roles each alone grants access to the role
        	// manager.
        	return true;
        } else {
        	return false;
        }
    }
    
    /**
     * Resolves if a group's properties can be viewed
     * @return
     */
    private boolean resolveViewGroupProperties() {
        // Privilege 50 also gates creating, deleting and editing users and groups in
        // resolveFeature, so anyone allowed those can view group properties even without any of
        // the listed features.
        if (
        	     (checkUserPrivilege(50))
	             || (isFeatureAvailable("link-to-external-accounts")) 
	             || (isFeatureAvailable("grant-privileges")) 
	             || (isFeatureAvailable("configure-group-membership")) 
	             || (isFeatureAvailable("assign-security-roles")) 
	             ||  (isFeatureAvailable("use-security-filter-manager"))
        	 ) {
            return true;
        } else {
            return false;
        }
    }
    
    /*
     * Loops through all active projects in the cluster to see if the passed in privilege
     * is available for at least one of the projects.
     */
    private boolean isPrivilegeGrantedAtProjectLevel(int privilegeID) {
        // The privilege is looked up through the project source of the session's factory rather
        // than through checkUserPrivilege, so it is tested per project instead of once.
        WebProjectSource source = getSession().getFactory().getProjectSource();
        WebProjectInstances projects = null;
        try {
            projects = source.getProjectsInCluster();
            if (projects != null) {
                // Only projects matching STATUS_ACTIVE_EXECIDLE are checked, and the loop stops at
                // the first grant; with three such projects where the second grants the privilege,
                // true is returned after two checks.
                projects = projects.find(WebProjectInstances.STATUS_ACTIVE_EXECIDLE);
                for (int i = 0; i < projects.size(); i++) {
                    boolean hasPrivilege = source.checkPrivilege(projects.get(i).getProjectDSSID(), privilegeID);
                    if (hasPrivilege)
                        return true;
                }
                // Reached when no active project grants the privilege, including when the filtered
                // list is empty.
                return false;
            } else {
                return false;
            }
        } catch (WebObjectsException e) {
            // A WebObjectsException from listing projects or checking a privilege is logged as a
            // warning and treated as not granted, so the feature is denied instead of the error
            // propagating.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isPrivilegeGrantedAtProjectLevel", e.getMessage());            
            return false;
        }
    }

     
    /**
     * Resolves the named feature.
     *
     * @param feature
     * @return
     */
    public boolean resolveFeature(String feature) {
        // feature must not be null, since equals is called on it before any other check.
        if (feature.equals("dhtml")) {
            return true;
        } else if(feature.equals("i-frame")) {
            return true; 
        } else if(feature.equals("access-to-user-manager")) {
        	return resolveUserManagerAvailable();
        } else if(feature.equals("view-user-properties")){
        	return resolveUserManagerAvailable();
        } else if(feature.equals("access-to-security-role-manager")) {
        	return resolveSecurityRoleManagerAvailable();
        } else if(feature.equals("view-security-role-properties")) {
        	return resolveSecurityRoleManagerAvailable();
        } else if(feature.equals("access-to-configuration-search")) {
        	// Configuration search is offered if either the user manager or the security role
        	// manager is available.
        	return ( resolveUserManagerAvailable() || resolveSecurityRoleManagerAvailable() );
        } else if (feature.equals("view-group-properties")) {
            return resolveViewGroupProperties();
        } else if (feature.equals("modify-project-access")) {
            // Project access can be changed by anyone who can grant privileges or assign security
            // roles.
            return     isFeatureAvailable("grant-privileges") 
                    || isFeatureAvailable("assign-security-roles") ; 
        } else if(feature.equals("enable-users")) {
            return checkUserPrivilege(174);            
        } else if(feature.equals("create-users-and-groups")) {
            return checkUserPrivilege(50);
        } else if(feature.equals("create-groups")) {
        	// Delegating keeps create-groups tied to exactly the same check as
        	// create-users-and-groups, privilege 50.
        	return resolveFeature("create-users-and-groups");
        } else if(feature.equals("delete-users-and-groups")) {
            return checkUserPrivilege(50);
        } else if(feature.equals("edit-group-basic-properties")) {
            return checkUserPrivilege(50);
        } else if(feature.equals("edit-user-basic-properties")) {
            return checkUserPrivilege(50);
        } else if(feature.equals("modify-password-settings")) {
            return checkUserPrivilege(50);
        } else if(feature.equals("grant-privileges")) {
            return checkUserPrivilege(153);
            
        } else if(feature.equals("reset-user-passwords")) {
        	return checkUserPrivilege(151);        	
        } else if(feature.equals("use-security-filter-manager")) {  
            return isPrivilegeGrantedAtProjectLevel(103);
        } else if(feature.equals("configure-group-membership")) {
            return checkUserPrivilege(154);
        } else if(feature.equals("configure-contact-data-profile")){
            // is-ncs-cs-configured is not listed in this chain, so it resolves through
            // resolveOriginalFeature; when it is false, && skips the privilege 150 check entirely.
            return ( resolveFeature("is-ncs-cs-configured") && checkUserPrivilege(150));       	
        } else if(feature.equals("use-contact-manager")) {
        	// Same pattern as the contact data profile, with privilege 147 in place of 150.
        	return ( resolveFeature("is-ncs-cs-configured") && checkUserPrivilege(147));
        } else if(feature.equals("link-to-external-accounts")){
            return checkUserPrivilege(152)? true : false;	
        } else if(feature.equals("edit-security-role-properties")){
            return checkUserPrivilege(148)? true : false;
        } else if(feature.equals("delete-security-roles")) {
            return checkUserPrivilege(148);
        } else if(feature.equals("create-security-roles")) {
            return checkUserPrivilege(148);
        } else if(feature.equals("assign-security-roles")) {         
            // The server-level privilege is tried first; only if it fails are the active projects
            // scanned for privilege 149.
            return checkUserPrivilege(149) || isPrivilegeGrantedAtProjectLevel(149);          
        } else if (feature.equals("bypass-access-checks")) {
            return checkUserPrivilege(16);
        } else {
            // Every name not matched above, including is-ncs-cs-configured, is left to the
            // inherited resolution.
            return resolveOriginalFeature(feature);
        }
    }
    

    /**
     * Resolves a custom feature; every custom feature is available.
     *
     * @param feature name of the feature that needs to be resolved.
     * @return
     * @see com.ralrerix.web.app.beans.EnumAppWebFeatures#resolveCustomFeature(java.lang.String)
     */
    public boolean resolveCustomFeature(String feature) {
        // nothing to do in admin
        return true;
    }



}
