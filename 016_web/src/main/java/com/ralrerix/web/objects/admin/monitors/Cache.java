/*
 * Read-only view of one monitored cache entry: its source object and project, creator, status,
 * type, size, hit counts and timestamps. It also carries the security filters, user, locale,
 * prompt answers and database logins, connections and roles tied to the entry, with each role
 * paired to its connection or login.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.web.objects.WebDBConnection;
import com.ralrerix.web.objects.WebDBLogin;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebObjectCouple;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;
import com.ralrerix.web.objects.admin.users.WebUser;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * @exclude
 */
public abstract interface Cache {

	public abstract String getCacheSourceName ();
	
	public abstract String getCacheSourceID ();
	
	public abstract String getProjectName ();
	
	public abstract String getProjectDSSID ();

	public abstract String getCreator ();
	
	public abstract int getStatus ();
	
	public abstract Date getLastUpdateTime ();
	
	public abstract int size ();
	
	public abstract Date getLastHitTime ();
	
	public abstract int getHitCount ();
	
	public abstract int getHistoricHitCount ();
	
	public abstract Date getExpirationTime ();
	
	public abstract int getType ();
	
	public abstract Date getCreationTime ();
	
	public abstract String getID ();
		
	/**
	 * True when the entry was loaded with detail information; in CacheImpl this is a bit test on
	 * the level passed to its constructor.
	 */
	public abstract boolean hasDetails ();
	
	public abstract Map<String, WebMDSecurityFilter> getSecurityFilters ();
	
	public abstract WebUser getUser ();
	
	public abstract Map<String, WebDBLogin> getDBLogins ();
	
	public abstract Map<String, WebDBConnection> getDBConnections ();
	
	public abstract Map<String, WebDBRole> getDBRoles ();
	
	public abstract Locale getLocale ();
	
	public abstract String getPromptAnswers ();
			
	/**
	 * Each couple pairs a database role with a connection; the login couples below pair a role
	 * with a login.
	 */
	public abstract Set<WebObjectCouple<WebDBRole, WebDBConnection>> getConnectionCouples();
	
	public abstract Set<WebObjectCouple<WebDBRole, WebDBLogin>> getLoginCouples();
}
