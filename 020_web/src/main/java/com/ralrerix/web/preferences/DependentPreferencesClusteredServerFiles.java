/*
 * Gathers system-default preferences for each node of the hint session's cluster: one entry for
 * each project known on that node, or one server-level entry when none is known. Known projects
 * are the hint's project DSSID plus the projects coupled with that node in the names of properties
 * files beside the hint's file path. ServerProjectCoupler splits each such name into server and
 * project. The preferences array and the file listing are both loaded on first use and kept in
 * fields, so the directory is listed at most once per instance.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLCluster;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class DependentPreferencesClusteredServerFiles implements DependentPreferences {

    
    DependentPreferencesClusteredServerFiles(SysDefaultPrefType hint) {
        this.hint = hint;
    }

    public PreferencesImpl[] getPreferences() throws PreferencesException {
        
        // lazy load
        if (preferences == null) {            
            try {
                if (hint != null && hint.getSession() != null && hint.getSession().getFactory() != null) { 
                    // The cluster is looked up by the server name of the hint session; each node
                    // is then visited by its index.
                    WebCluster cluster = hint.getSession().getFactory().getClusterAdmin().getCluster(hint.getSession().getServerName());
                    List list = new ArrayList();
                    if (cluster != null) {
                        for (int i = 0; i < cluster.size(); i++) {
                            WebClusterNode curNode = cluster.get(i);
                            // for each project on each server of the cluster
                            Set projects = getProjects(curNode.getNodeName());
                            // The set is empty only when the hint has no project DSSID and no file
                            // names this node.
                            if (projects.isEmpty()) {
                                // no known projects: use a server-level session
                                WebIServerSession session = newSession(hint, curNode.getNodeName());
                                list.add(PreferencesMgr.getInstance().getSysDefaultPreferences(session));
                            }
                            else {
                                for (Iterator iter = projects.iterator(); iter.hasNext(); ) {
                                    String curProject = (String) iter.next();
                                    // Each project gets its own node session: a server-level
                                    // session with the project ID set.
                                    WebIServerSession session = newSession(curNode.getNodeName(), curProject);
                                    list.add(PreferencesMgr.getInstance().getSysDefaultPreferences(session));
                                }       
                            }
                        }
                        // Assigned only when a cluster exists. Otherwise preferences stays null
                        // and the next call tries again.
                        preferences = (PreferencesImpl[])list.toArray(new PreferencesImpl[list.size()]);
                    }
                }
            }
            catch (WebObjectsException e) {
                // this error code is tolerated and leaves the preferences unset
                if (e.getErrorCode() != -2147207418) {
                    // Any other error code is wrapped. The tolerated code leaves preferences null,
                    // so the load is tried again on the next call.
                    throw new PreferencesException(e);
                }
            }
        }
        return preferences;
    }

    
    /**
     * From curPref's session only the port is carried over; the server name becomes the node name.
     * curPref and its session must be non-null.
     */
    static WebIServerSession newSession(SysDefaultPrefType curPref, String curNode) {
        // create a new session on the given cluster node
        WebIServerSession iServerSession = WebObjectsFactory.getInstance().getIServerSession();
        iServerSession.setServerName(curNode);
        iServerSession.setServerPort(curPref.getSession().getServerPort());
        return iServerSession;
    }

    private WebIServerSession newSession(String nodeName, String projectGUID) {
        WebIServerSession session = newSession(hint, nodeName);
        session.setProjectID(projectGUID);
        return session;
    }

    /**
     * Returns the node names of the named server's cluster, or null when no cluster is found or
     * the admin API throws.
     */
    static String[] getClusteredServers(String serverName) {
        try {
            IDSSXMLCluster cluster = DSSXMLClassFactory.getAdminInstance().GetCluster(serverName);
            if (cluster == null) {
                return null;
            }

            String[] nodeNames = new String[cluster.getCount()];
            for (int i = 0; i < nodeNames.length; i++) {
                // Cluster items are read from index 1 upward: with a count of 3, items 1, 2 and 3
                // fill array slots 0, 1 and 2.
                nodeNames[i] = cluster.getItem(i + 1).getNodeName();
            }
            return nodeNames;
        } catch (MSTRWebAPIException e) {
            return null;
        }
    }

    /**
     * Given <PREFIX><SEPARATOR><COUPLEDNAME>.properties
     * where <COUPLED-NAME> is <SERVERNAME><SEPARATOR><PROJECTNAME>, 
     * returns <code>MYSERVER<SEP>MYPROJECT</code>, or "" if nothing is left.
     */
    private String extractCoupledName(String filePath) {
        // Skips the prefix plus one separator character. Example: prefix "prefs" gives from = 6;
        // for "prefs_A_B.properties" (length 20), to = 20 - 11 = 9, so the result is "A_B".
        int from = hint.getFilePrefix().length()+1;
        int to = filePath.length()-".properties".length();
        // A name with nothing between prefix and suffix, such as "prefs.properties", gives from 6
        // and to 5, so "" is returned.
        return (from<to) ? filePath.substring(from, to) : "";
    }
    
    private Set getProjects(String nodeName) {
        Set set = new HashSet();
        // The hint's own project is added for every node, whatever the files say.
        if (StringUtils.isNotEmpty(hint.getProjectDSSID())) {
            set.add(hint.getProjectDSSID());
        }
        
        if (nodeName != null) {
            // The file list is cached after the first call, so calling it on each loop pass does
            // not list the directory again.
            for (int i = 0; i < getAvailableServerAndProjectFiles().length; i++) {
                
                // extract the coupledName
                String coupledName = extractCoupledName(getAvailableServerAndProjectFiles()[i].getName());
                String curServerName = ServerProjectCoupler.getServer(coupledName);
                String curProject = ServerProjectCoupler.getProject(coupledName); 
                // Only files whose server part equals the node name exactly and that carry a
                // project count. The HashSet drops duplicates, including the hint's own project.
                if (nodeName.equals(curServerName) && curProject != null) {
                    set.add(curProject);
                }
            }
        }
        return set;
    }
    

    /**
     * A filter that accepts only files in the parent directory whose names start with
     * hint.getFilePrefix() and end with ".properties", so that only coupledName files are found.
     */
    private class FilePrefixFilter implements FilenameFilter {
        
        FilePrefixFilter(File parentDir) {
            _parentDir = parentDir;
        }
        public boolean accept(File dir, String name) {
            // Only files directly in the given directory pass; the prefix and suffix tests are
            // case-sensitive.
            return (dir.equals(_parentDir) && 
                    name.startsWith(hint.getFilePrefix()) &&
                    name.endsWith(".properties"));
        }
        private File _parentDir;
    }

    private File[] getAvailableServerAndProjectFiles() {
        // lazy load     
        if (availableServersAndProjects == null) {
            // The file path is made absolute first, so a relative path still yields a parent
            // directory.
            File parent = new File(hint.getFilePath()).getAbsoluteFile().getParentFile();
            if (parent.exists() && parent.isDirectory()) {
                // list all the files that begin with the appropriate file convention
                // note: that this will return all the coupled-name files, even for clustered projects belonging to a different cluster
                availableServersAndProjects = parent.listFiles(new FilePrefixFilter(parent));
            }
            // listFiles returns null on an I/O error, and the directory may be missing. The empty
            // array keeps the result non-null and stops the directory from being read again.
            if (availableServersAndProjects == null) {
                availableServersAndProjects = new File[0];
            }
        }
        return availableServersAndProjects;
    }

    private PreferencesImpl[] preferences;
    private File[] availableServersAndProjects;
    
    SysDefaultPrefType hint;
}
