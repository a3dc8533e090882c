/*
 * Keeps server status and cluster membership up to date for the environments held by
 * IPAEnvironmentWrapper. Servers of type IServer are marked ALIVE or DOWN by whether a cluster
 * refresh succeeds. Web and Mobile servers are marked by whether
 * IPAURLConnections.validateWebServer throws, and a second pass then flags environment children
 * whose non-IServer server is DOWN. refreshClusterNodes reads cluster peers through an ALIVE
 * server of each environment, drops peers already registered, and applies create-and-associate
 * commands for the rest as one TopologyChangeSet. The nested classes parse task response XML into
 * a TaskResponseMsg of overall codes plus per-server values, and carry task arguments.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.utils.AbstractIPAConfigurationElementList;
import com.ralrerix.web.ipa.utils.AssociateCommand;
import com.ralrerix.web.ipa.utils.CommandIsWrongException;
import com.ralrerix.web.ipa.utils.CreateCommand;
import com.ralrerix.web.ipa.utils.FileIsChangedException;
import com.ralrerix.web.ipa.utils.IPAChild;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.IPAUtils;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.ipa.utils.TopologyChangeSet;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class IPAAdminServersMgr {
	private static final String CLASS_NAME = "com.ralrerix.web.ipa.IPAAdminServersMgr";
	/**
	 * Created eagerly and returned by every getInstance call; the constructor is private, so every
	 * synchronized method locks on this one instance and those operations run one at a time.
	 */
	private static IPAAdminServersMgr managerSingleton = new IPAAdminServersMgr();

	private IPAAdminServersMgr() {
	}

	public static IPAAdminServersMgr getInstance() {
		return managerSingleton;
	}

	/**
	 * Reachability is judged by whether RefreshCluster on the admin instance completes: true if it
	 * does, false on MSTRWebAPIException; any other exception reaches the caller.
	 */
	private boolean isConnected(final String clusterName) {
		try {
			DSSXMLClassFactory.getAdminInstance().RefreshCluster(clusterName);
			return true;
		} catch (MSTRWebAPIException e) {
			// Cluster refresh failed; treat the server as not connected
		}

		return false;
	}

	/**
	 * Methods to update server status in background operation
	 */

	public synchronized void updateServerStatus(List<IPAServer> servers) {
		// Each server is changed in place to the ALIVE or DOWN enum text, one RefreshCluster call
		// per server in list order while the lock is held.
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "updateServerStatus", new Object[] { servers });
		}

		for (IPAServer srv : servers) {
			if (isConnected(srv.getName())) {
				srv.setStatus(IPAServer.SERVER_STATUS.ALIVE.toString());
				if (Log.logger.isLoggable(Level.INFO)) {
					Log.logger.logp(Level.INFO, CLASS_NAME, "isConnected(" + srv.getName() + "): ", srv.getStatus());
				}
			} else {
				srv.setStatus(IPAServer.SERVER_STATUS.DOWN.toString());
				if (Log.logger.isLoggable(Level.INFO)) {
					Log.logger.logp(Level.INFO, CLASS_NAME, "isConnected(" + srv.getName() + "): ", srv.getStatus());
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "updateServerStatus");
		}
	}

	/**
	 * Methods to get cluster nodes from master node
	 */

	public synchronized List<WebClusterNode> getClusterNodes(String masterNodeName, String token) throws WebException {
		return getClusterNodes(masterNodeName, token, 1033);
	}

	public synchronized List<WebClusterNode> getClusterNodes(String masterNodeName, String token, int locale)
			throws WebException {
		// The connection is made first; a WebException from connectServer reaches the caller and
		// no cluster is read.
		IPAAdminServersHelper.connectServer(masterNodeName, token, locale);
		return getClusterNodes(masterNodeName);
	}

	/**
	 * Resolves a name to the node name the admin instance reports, so differently written names
	 * can be compared; if the lookup throws MSTRWebAPIException the input comes back unchanged.
	 */
	public synchronized String getcanonicalNodeName(String nodeName) {
		String canonicalName = nodeName;
		try {
			canonicalName = DSSXMLClassFactory.getAdminInstance().GetClusterNode(nodeName).getNodeName();
		} catch (MSTRWebAPIException e) {
			// node may not be valid, just return original value.
		}
		return canonicalName;
	}

	public synchronized List<WebClusterNode> getClusterNodes(String masterNodeName) throws WebException {
		List<WebClusterNode> nodes = new ArrayList<WebClusterNode>();

		WebClusterAdmin clusterAdmin = WebObjectsFactory.getInstance().getClusterAdmin();

		WebCluster cluster = null;
		try {
			// A failed cluster lookup is logged and yields an empty list rather than an exception.
			cluster = clusterAdmin.getCluster(masterNodeName);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getClusterNodes", "Failed to get cluster", e);
			return nodes;
		}
		// The master is left out by comparing each node with its canonical name, ignoring case;
		// for master M with peers B and C the result is [B, C].
		String canonicalName = getcanonicalNodeName(masterNodeName);
		if (cluster != null) {
			for (int i = 0; i < cluster.size(); i++) {
				try {
					// A node that cannot be read is logged and skipped, and reading goes on with
					// the next index.
					WebClusterNode node = cluster.get(i);
					if (!StringUtils.isEqualIgnoreCase(canonicalName, node.getNodeName())) {
						nodes.add(node);
					}
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getClusterNodes",
							"Failed to get cluster node from cluster", e);
					continue;
				}
			}
		}

		return nodes;
	}

	/**
	 * <code>getDescriptor</code> looks up the message "mstrWeb.&lt;code&gt;" in the messages of the given
	 * application context.
	 * 
	 * @param code
	 * @param appContext
	 * @return The message for the code, or an empty string if no messages are available
	 * 
	 */
	public String getDescriptor(final int code, AppContext appContext) {
		String strLDAPDescriptor = "";

		if (appContext != null && appContext.getMessages() != null) {
			strLDAPDescriptor = appContext.getMessages().getString("mstrWeb." + code);
		}

		return strLDAPDescriptor;
	}

	/**
	 * Methods to refresh cluster nodes into local node list
	 */

	public synchronized boolean refreshClusterNodes() {
		// Set once any node is queued for adding; it is also the return value.
		boolean bChanged = false;
		List<IPAEnvironment> environments = IPAEnvironmentWrapper.getInstance().getEnvironmentList();
		// One change set gathers the commands for all environments so they go through a single
		// applyCommand call at the end.
		TopologyChangeSet changeSet = new TopologyChangeSet();
		List<WebClusterNode> nodes = null;

		for (IPAEnvironment aEnv : environments) {
			if (!StringUtils.isEqualIgnoreCase(aEnv.getFrom(), IPAEnvironment.ENV_FROM.LOCAL.toString())) {
			}

			List<IPAServer> servers = IPAEnvironmentWrapper.getInstance().getServerList(aEnv.getId(), "IServer");
			// Get cluster node
			for (IPAServer isrv : servers) {
				// Servers not marked ALIVE are skipped, so the result depends on statuses set
				// earlier, for example by updateServerStatus.
				if (!StringUtils.isEqualIgnoreCase(isrv.getStatus(), IPAServer.SERVER_STATUS.ALIVE.toString())) {
					continue;
				}

				try {
					// getClusterNodes(String) returns an empty list instead of throwing on a
					// failed lookup, so the first ALIVE server whose call does not throw ends the
					// search even if its list is empty.
					nodes = IPAAdminServersMgr.getInstance().getClusterNodes(isrv.getName());
				} catch (WebException ex) {
					// check next IS in this environment
					continue;
				}
				// Get cluster nodes successfully, skip check next IS
				break;
			}

			// If no list has been obtained by now, the method returns false at once and none of
			// the commands queued so far are applied.
			if (nodes == null) {
				// Failed to get cluster node from all IS nodes in the
				// environment
				return false;
			}

			// remove nodes that are already servers of this environment
			for (IPAServer isrv : servers) {
				// Nodes matching an existing server's canonical name, ignoring case, are removed
				// through the iterator; with servers A and B and nodes [B, C], only C is added.
				String canonicalName = getcanonicalNodeName(isrv.getName());

				// nodes should not contain serv
				for (final Iterator<WebClusterNode> iter = nodes.iterator(); iter.hasNext();) {
					WebClusterNode node = iter.next();

					if (StringUtils.isEqualIgnoreCase(canonicalName, node.getNodeName())) {
						iter.remove();
					}
				}
			}

			// Add the remaining nodes to the environment
			for (WebClusterNode node : nodes) {
				// add additional node to environment
				String nodeGUID = GUID_Generator.getGUID();
				// Each remaining node becomes a new IServer record under a fresh GUID, named after
				// the node, stamped with the current GMT time and given the node's port as text.
				CreateCommand createSrv = new CreateCommand();
				changeSet.addCommand(createSrv.build(nodeGUID, "server", node.getNodeName(),
						IPAUtils.getCurrentTimeAsGMT(), "IServer", String.valueOf(node.getPort()), null, null, null,
						null, null, null, null, null, null, 0, null, null));

				AssociateCommand associateCmd = new AssociateCommand();
				// The association reuses that GUID, attaching the new server to this environment's
				// id.
				changeSet.addCommand(associateCmd.build(aEnv.getId(), nodeGUID, "0"));
				bChanged = true;
			}
		}

		if (nodes != null) {
			nodes.clear();
		}

		if (bChanged) {
			changeSet.setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
			HashMap<String, AbstractIPAConfigurationElementList> errCode = new HashMap<String, AbstractIPAConfigurationElementList>();

			try {
				// Every exception from applyCommand is caught and dropped, so true is returned
				// whenever commands were queued, applied or not.
				IPAEnvironmentWrapper.getInstance().applyCommand(changeSet, errCode);
			} catch (CommandIsWrongException e) {
				// ignored
			} catch (FileIsChangedException e) {
				// If there is a conflict, just ignore
			} catch (Exception e) {
				// For any other exceptions, discard the change
			}
		}

		return bChanged;
	}

	/**
	 * Methods to update web and mobile server status
	 */
	public synchronized void refreshWebServerStatus() {

		List<IPAServer> webServers = IPAEnvironmentWrapper.getInstance().getServerList("Web");
		webServers.addAll(IPAEnvironmentWrapper.getInstance().getServerList("Mobile"));

		for (final IPAServer srv : webServers) {
			// Servers lacking a port or an app name are skipped and keep their previous status.
			if (StringUtils.isEmpty(srv.getPortNum()) || StringUtils.isEmpty(srv.getApp())) {
				continue;
			}

			try {
				// A normal return marks the server ALIVE and a WebException marks it DOWN; any
				// other exception leaves the loop and the second pass does not run.
				IPAURLConnections.validateWebServer(srv);
				srv.setStatus(IPAServer.SERVER_STATUS.ALIVE.toString());

				if (Log.logger.isLoggable(Level.INFO)) {
					Log.logger.logp(Level.INFO, CLASS_NAME, "refreshWebServerStatus(" + srv.getName() + "): ",
							srv.getStatus());
				}
			} catch (WebException eConnect) {
				srv.setStatus(IPAServer.SERVER_STATUS.DOWN.toString());
				if (Log.logger.isLoggable(Level.INFO)) {
					Log.logger.logp(Level.INFO, CLASS_NAME, "refreshWebServerStatus(" + srv.getName() + "): ",
							srv.getStatus());
				}
			}
		}

		// Runs after every status is set so servers just marked DOWN are seen.
		refreshWebServerConnecteDisconnectedStatus();
	}

	private void refreshWebServerConnecteDisconnectedStatus() {
		// Sets a child's status to "false" when its server is DOWN and not of type IServer; it
		// never sets any other value, and children whose lookup throws NodeDoesNotExistException
		// are skipped.
		List<IPAEnvironment> environments = IPAEnvironmentWrapper.getInstance().getEnvironmentList();

		for (final IPAEnvironment aEnv : environments) {
			List<IPAChild> servers = (List<IPAChild>) (List) aEnv.getChildren();

			for (final IPAChild child : servers) {
				try {
					IPAServer srv = IPAEnvironmentWrapper.getInstance().getServerById(child.getId());

					if (StringUtils.isEqualIgnoreCase(srv.getStatus(), IPAServer.SERVER_STATUS.DOWN.toString())
							&& !StringUtils.isEqualIgnoreCase(srv.getType(), "IServer")) {
						child.setStatus("false");
					}
				} catch (NodeDoesNotExistException eConnect) {
					// ignored
				}
			}
		}
	}

	/**
	 * In original-list order, keeps each new-list server whose name matches an original ignoring
	 * case, after copying the original's status onto it; for original [A ALIVE, B DOWN] and new
	 * [b, c] the result is [b] with status DOWN.
	 */
	public synchronized List<IPAServer> getIntersections(List<IPAServer> originalServerList,
			List<IPAServer> newServerList) {
		List<IPAServer> result = new ArrayList<IPAServer>();
		for (final IPAServer orgsrv : originalServerList) {
			for (final IPAServer newsrv : newServerList) {
				if (StringUtils.isEqualIgnoreCase(orgsrv.getName(), newsrv.getName())) {
					if (Log.logger.isLoggable(Level.SEVERE)) {
						Log.logger.logp(Level.SEVERE, CLASS_NAME, "originalstatus(" + orgsrv.getName() + "): ",
								orgsrv.getStatus());
					}
					newsrv.setStatus(orgsrv.getStatus());
					result.add(newsrv);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Parses a task response and the status of its servers
	 */
	public static class TaskResponseParser extends AbstractHandler {
		private static final String TASK_RESPONSE = "taskResponse";
		private static final String TASK_RESPONSE_ATTR_STATUS_CODE = "statusCode";
		private static final String TASK_RESPONSE_ATTR_ERROR_CODE = "taskErrorCode";
		private static final String TASK_RESPONSE_ATTR_ERROR_MSG = "errorMsg";

		/**
		 * Empty codes until a taskResponse element is parsed, so this is what getTaskResponseMsg
		 * returns when the XML has none.
		 */
		TaskResponseMsg mTaskResponseMsg = new TaskResponseMsg("", "", "");

		/**
		 * Parsing runs in the constructor; a SAXException is wrapped in TaskException.
		 */
		TaskResponseParser(String xml) throws TaskException {
			try {
				SAXSupport.getInstance().parse(xml, this);
			} catch (SAXException e) {
				throw new TaskException(e);
			}
		}
		
		public TaskResponseMsg getTaskResponseMsg() {
			return mTaskResponseMsg;
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
				throws SAXException, NodeDoesNotExistException {
			// A taskResponse element at depth 1, as tracked by AbstractHandler, replaces the whole
			// message, so server entries recorded before it would be lost.
			if ((depth == 1) && TASK_RESPONSE.equals(localName)) {
				String statusCode = attributes.getValue(TASK_RESPONSE_ATTR_STATUS_CODE);
				String errorCode = attributes.getValue(TASK_RESPONSE_ATTR_ERROR_CODE);
				String errorMsg = attributes.getValue(TASK_RESPONSE_ATTR_ERROR_MSG);
				mTaskResponseMsg = new TaskResponseMsg(statusCode, errorCode, errorMsg);
				mTaskResponseMsg.setTaskStatusCode(statusCode);
				mTaskResponseMsg.setTaskErrorCode(errorCode);
				mTaskResponseMsg.setTaskErrorMsg(errorMsg);
			}

			// Each server element at depth 3 adds its id with the connected, tr and errorMsg
			// attributes.
			if ((depth == 3) && "server".equals(localName)) {
				String serverId = attributes.getValue("id");
				String connected = attributes.getValue("connected");
				String token = attributes.getValue("tr");
				String errorMsg = attributes.getValue("errorMsg");
				mTaskResponseMsg.setServerStatus(serverId, connected, token, errorMsg);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		}
	}
	
	public static class TaskResponseMsg {
		private String mTaskStatusCode;
		private String	mTaskErrorCode;
		private String 	mTaskErrorMsg;
		private String 	mHttpConnectionError;

		/**
		 * Maps a server id to a list read with the SERVER_CONNECTED, SERVER_TOKEN and
		 * SERVER_ERROR_MSG indices 0, 1 and 2.
		 */
		private Map<String, List<String>> mServerStatusMap = new HashMap<String, List<String>>();
		
		TaskResponseMsg(String status, String code, String msg) {
			this.mTaskStatusCode = status;
			this.mTaskErrorCode = code;
			this.mTaskErrorMsg = msg;
		}
		
		public static final int SERVER_CONNECTED  = 0;
		public static final int SERVER_TOKEN  = SERVER_CONNECTED+1;
		public static final int SERVER_ERROR_MSG = SERVER_TOKEN+1;
		
		public static final String TASK_SUCCESSFUL_CODE = "200";
		
		public void setTaskStatusCode(String status) {
			this.mTaskStatusCode = status;
		}
		
		public String getTaskStatusCode() {
			return this.mTaskStatusCode;
		}
		
		public void setTaskErrorCode(String code) {
			this.mTaskErrorCode = code;
		}
		
		public String getTaskErrorCode() {
			return this.mTaskErrorCode;
		}
	
		public void setTaskErrorMsg(String msg) {
			this.mTaskErrorMsg = msg;
		}
		
		public String getTaskErrorMsg() {
			return this.mTaskErrorMsg;
		}
		
		public void setHttpConnectionError(String error) {
			mHttpConnectionError = error;
		}
		
		public String getHttpConnectionError() {
			return this.mHttpConnectionError;
		}
		
		/**
		 * The first call for an id creates a three-value list; a repeated id inserts the new
		 * values at positions 0 to 2 ahead of the old, giving [c2, t2, e2, c1, t1, e1], so the
		 * indices read the newest values.
		 */
		void setServerStatus(String serverId, String connected, String token, String errorMsg) {
			List<String> listServerStatus = mServerStatusMap.get(serverId);
			if (listServerStatus == null) {
				listServerStatus = new ArrayList<String>();
				mServerStatusMap.put(serverId, listServerStatus);
			}
			listServerStatus.add(SERVER_CONNECTED, connected);
			listServerStatus.add(SERVER_TOKEN, token);
			listServerStatus.add(SERVER_ERROR_MSG, errorMsg);			
		}
		
		/**
		 * Returns the map field itself, so caller changes show up in this message.
		 */
		public Map<String,List<String>> getServerStatus() {
			return mServerStatusMap;
		}
	}

	public static class IPAServerAdminTaskArguments {
		private String mXmlServers;
		private String mAction;
		private IPAServer mWebServer;

		public IPAServerAdminTaskArguments(String action, String xmlServers, IPAServer webServer) {
			mXmlServers = xmlServers;
			mAction = action;
			mWebServer = webServer;
		}

		String getxmlServers() {
			return mXmlServers;
		}

		String getAction() {
			return mAction;
		}
		
		IPAServer getServer() {
			return this.mWebServer;
		}
	}
}
