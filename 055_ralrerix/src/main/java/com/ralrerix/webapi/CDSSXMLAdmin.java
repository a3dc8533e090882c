package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * All node state is static and shared by every instance. synchObject guards the two maps and the
 * encryption flag.
 */
class CDSSXMLAdmin implements IDSSXMLAdmin
{
	static int mWaitTimeoutMillis   = 10000;	//10 secs
	static int mRequestTimeoutMillis = 120000;	//2 minutes
	/**
	 * Maps a node's IP address to its node object.
	 */
	static Hashtable mDSSXMLClusterNodeMap = new Hashtable();
	private static Object synchObject = new Object();
	static boolean mEncryption = false;
	/**
	 * How new sockets are made: SSL sockets for SSL, plain ones otherwise; AES also sets mEncryption.
	 */
	static EncryptionMode mEncryptionMode = EncryptionMode.OFF;

	/**
	 * Maps a reverse-resolved host name to the IP address last registered for it.
	 */
	static Hashtable mHostIPMap = new Hashtable();
	/**
	 * Whether a command for a node not registered yet connects it (at its default port, with the
	 * default pool sizes) rather than failing; whether new nodes' sockets are kept alive; how many
	 * failed connections a node's initial pool tolerates before it gives up (-1: it tries them
	 * all). Auto-connect is on until a program turns it off (the web application does at its start
	 * and connects the servers of its admin list itself).
	 */
	static boolean mAutoConnect = true;
	static boolean mKeepAlive = false;
	static int mInitPoolFailureTolerance = -1;

	public boolean getEncryption() {
		synchronized(synchObject) {
			return mEncryption;
		}
	}

	public void putEncryption(boolean value) {
		synchronized(synchObject) {
			mEncryption = value;
			mEncryptionMode = value ? EncryptionMode.AES : EncryptionMode.OFF;
		}
	}

	public EncryptionMode setEncryptionMode(EncryptionMode mode) {
		synchronized(synchObject) {
			EncryptionMode old = mEncryptionMode;
			mEncryptionMode = mode;
			mEncryption = mode == EncryptionMode.AES;
			return old;
		}
	}

	public EncryptionMode getEncryptionMode() {
		synchronized(synchObject) {
			return mEncryptionMode;
		}
	}

	/**
	 * Returns the node already registered for this name if there is one. Only the not-found error
	 * (-2147206923) leads to creating a node; any other error propagates.
	 */
	static IDSSXMLClusterNode AddDSSXMLClusterNode(String nodeName, int initialPoolSize, int connectionPoolSize, int protocol, int port)
	throws MSTRWebAPIException
	{
		String addr = null;
		String hostName = nodeName;
		IDSSXMLClusterNode dssXMLClusterNode;

		synchronized(synchObject)
		{

			try
			{
				return CDSSXMLAdmin.FindDSSXMLClusterNode(nodeName);
			}
			catch(MSTRWebAPIException e)
			{
				if(e.getErrorCode() != -2147206923)
					throw e;
			}

			dssXMLClusterNode = new CDSSXMLClusterNode();

			// Pool sizes are clamped: 0 becomes 4 or 100, 2000 becomes 1024.
			if(initialPoolSize <= 0)
				initialPoolSize = 4;
			if(initialPoolSize > 1024)
				initialPoolSize = 1024;
			if(connectionPoolSize <= 0)
				connectionPoolSize = 100;
			if(connectionPoolSize > 1024)
				connectionPoolSize = 1024;
			// "localhost" is stored under the local machine's name
			if(nodeName.equalsIgnoreCase("localhost"))
			{
				try
				{
					hostName = InetAddress.getLocalHost().getHostName();
				}
				catch (Exception ue)
				{
					// keep the given name
				}
			}

			// addr is the map key. nodeName is replaced by its reverse-resolved name for
			// mHostIPMap, while hostName keeps the given name, or the machine name for
			// "localhost".
			String strName = HostAddr(nodeName);
			addr = strName;
			nodeName = GetHostName(nodeName);
			String strValue = (String) mHostIPMap.get(nodeName);
			if(strValue == null) {
				mHostIPMap.put(nodeName, addr);
			}
			else {
				// the host has a new address: drop the node kept under the old one
				if(!strValue.equals(addr)) {
					if(mDSSXMLClusterNodeMap.containsKey(strValue) == true)
						mDSSXMLClusterNodeMap.remove(strValue);
					mHostIPMap.put(nodeName, addr);
				}
			}

			((CDSSXMLClusterNode) dssXMLClusterNode).mNodeName = hostName;
			((CDSSXMLClusterNode) dssXMLClusterNode).mNodeAddr = addr;
			((CDSSXMLClusterNode) dssXMLClusterNode).mInitialPoolSize = initialPoolSize;
			((CDSSXMLClusterNode) dssXMLClusterNode).mConnectionPoolSize = connectionPoolSize;
			((CDSSXMLClusterNode) dssXMLClusterNode).mProtocol = protocol;
			((CDSSXMLClusterNode) dssXMLClusterNode).mPort = port;
			((CDSSXMLClusterNode) dssXMLClusterNode).keepAlive = mKeepAlive;
			// nodes are kept under their address
			mDSSXMLClusterNodeMap.put(addr, dssXMLClusterNode);
		}

		// The connection is opened outside the lock. If it fails, the node is removed again so no
		// unconnected node stays registered.
		try {
			((CDSSXMLClusterNode) dssXMLClusterNode).InitConnection();
		}
		catch(MSTRWebAPIException me) {
			CDSSXMLAdmin.RemoveDSSXMLClusterNode(hostName);
			throw me;
		}

		return dssXMLClusterNode;

	}

	public void Connect(String host, int port, int initialPoolSize, int connectionPoolSize)
	throws MSTRWebAPIException
	{
		CDSSXMLAdmin.InitConnection(host, port, initialPoolSize, connectionPoolSize);
	}


	/**
	 * Membership is refreshed first and its errors are ignored. The loop always takes item 1 and
	 * re-reads the count after each disconnect. It stops when the count reaches zero or getItem
	 * fails.
	 */
	public void Disconnect(String host)
	{
		//refresh cluster (necessary when servers are removed from the cluster)
		try
		{
			RefreshClusterThis(host);
		}
		catch(Exception me)
		{
			//if you don't get to the cluster, that's fine, disconnect anyway
		}


		IDSSXMLCluster cluster;
		try {
			cluster = GetCluster(host);
		}catch(MSTRWebAPIException me) {
			cluster = null;
		}

		if(cluster == null) { return; }

		int cluCount = cluster.getCount();
		while(cluCount > 0) {


			CDSSXMLClusterNode node = null;
			try {
				node = (CDSSXMLClusterNode) cluster.getItem(1);
			}catch(MSTRWebAPIException me) {
				break;
			}

			if(node == null) { continue; }
			// A node that cannot be removed from the map is not disconnected.
			try {
				CDSSXMLAdmin.RemoveDSSXMLClusterNode(node.mNodeAddr, node.mNodeName);
			}catch(MSTRWebAPIException me) {
				continue;
			}
			node.Disconnect();
			node = null;
			cluCount = cluster.getCount();
		}
		cluster = null;
	}

	/**
	 * The name is resolved before the lock is taken, so a DNS lookup never holds synchObject.
	 * Unknown hosts throw -2147207418; unregistered addresses throw -2147206923.
	 */
	static IDSSXMLClusterNode FindDSSXMLClusterNode(String nodeName)
	throws MSTRWebAPIException
	{
		IDSSXMLClusterNode dssXMLClusterNode;
		String addr = HostAddr(nodeName);

		//DON'T allow two threads to be in here at the same time.
		synchronized(synchObject)
		{
			dssXMLClusterNode =
				(IDSSXMLClusterNode) mDSSXMLClusterNodeMap.get(addr);
		}

		if(dssXMLClusterNode == null)
		{
			String args[] = new String[1];
			args[0] = nodeName;
			int errorState = -2147206923;
			String errorMsg = ErrorMsgLib.getAndFormatString(errorState, args);
			MSTRLog.logError("CDSSXMLAdmin.FindDSSXMLClusterNode","0x" + Integer.toHexString(errorState) + ": " + errorMsg);
			throw new MSTRWebAPIException(errorMsg, errorState);
		}

		return dssXMLClusterNode;
	}

	public IDSSXMLCluster GetCluster(String nodeName)
	throws MSTRWebAPIException
	{
		return ((CDSSXMLClusterNode)
				CDSSXMLAdmin.FindDSSXMLClusterNode(nodeName)).GetCluster();
	}

	/**
	 * The cluster of the node, or null when the node known under this name listens on another
	 * port.
	 */
	public IDSSXMLCluster GetCluster(String nodeName, int port)
	throws MSTRWebAPIException
	{
		CDSSXMLClusterNode node = (CDSSXMLClusterNode) CDSSXMLAdmin.FindDSSXMLClusterNode(nodeName);
		if (port > 0 && node.getPort() != port)
			return null;
		return node.GetCluster();
	}

	public IDSSXMLClusterNode FindClusterNode(String nodeName)
	throws MSTRWebAPIException
	{
		return CDSSXMLAdmin.FindDSSXMLClusterNode(nodeName);
	}

	/**
	 * As FindClusterNode; with nullIfNotFound, a node not known gives null instead of the
	 * not-found error.
	 */
	public IDSSXMLClusterNode FindClusterNode(String nodeName, boolean nullIfNotFound)
	throws MSTRWebAPIException
	{
		try
		{
			return CDSSXMLAdmin.FindDSSXMLClusterNode(nodeName);
		}
		catch (MSTRWebAPIException e)
		{
			if (nullIfNotFound && e.getErrorCode() == -2147206923)
				return null;
			throw e;
		}
	}

	public IDSSXMLClusterNode GetClusterNode(String nodeName)
	throws MSTRWebAPIException
	{
		return CDSSXMLAdmin.FindDSSXMLClusterNode(nodeName);
	}

	/**
	 * Works on a copy so the lock is not held while walking clusters. Each member's address is
	 * recorded so that later keys from the same cluster are skipped and each cluster is added
	 * once.
	 */
	public IDSSXMLClusters GetClusters()
	{
		Hashtable clone;
		synchronized(synchObject)
		{
			clone = (Hashtable)mDSSXMLClusterNodeMap.clone();
		}

		IDSSXMLClusters clusters = new CDSSXMLClusters();

		Enumeration nodeEnum = (Enumeration) clone.keys();
		Hashtable dedupeSyncMap = new Hashtable();

		while(nodeEnum.hasMoreElements())
		{
			String nodeKey = (String) nodeEnum.nextElement();
			IDSSXMLClusterNode dssNode = (IDSSXMLClusterNode) clone.get(nodeKey);

			if(dedupeSyncMap.get(nodeKey) != null)
				continue;

			IDSSXMLCluster cluster = ((CDSSXMLClusterNode) dssNode).GetCluster();

			int clusterCount = cluster.getCount();

			for(int i = 1; i <= clusterCount; i++)
			{
				try
				{
					// If getItem throws, the previous node is recorded again.
					dssNode = cluster.getItem(i);
				}catch(MSTRWebAPIException me) {}

				dedupeSyncMap.put(((CDSSXMLClusterNode) dssNode).mNodeAddr, dssNode);
			}

			clusters.Add(cluster);
		}

		return clusters;
	}

	/**
	 * "localhost" resolves through getLocalHost. It therefore shares a key with the machine's own
	 * name, not the loopback address.
	 */
	private static String HostAddr(String nodeName)
	throws MSTRWebAPIException
	{
		InetAddress host;

		try{
			if(nodeName.equalsIgnoreCase("localhost"))
				host = InetAddress.getLocalHost();
			else
				host = InetAddress.getByName(nodeName);
		}catch(UnknownHostException ue) {
			int errorState = -2147207418;

			String errorMsg = ErrorMsgLib.getAndFormatString(errorState);
			throw new MSTRWebAPIException(errorMsg, errorState);
		}
		return host.getHostAddress();
	}


	public int getRequestTimeOutMillis()
	{
		return mRequestTimeoutMillis;
	}


	public int getServerBusyTimeOutMillis()
	{
		return mWaitTimeoutMillis;
	}

	/**
	 * Nodes added here always use protocol 1. A failed membership refresh is ignored and the node
	 * stays registered.
	 */
	static void InitConnection(String nodeName, int port, int initialPoolSize, int connectionPoolSize)
	throws MSTRWebAPIException
	{
		IDSSXMLClusterNode dssXMLClusterNode = null;

		dssXMLClusterNode =
			AddDSSXMLClusterNode(nodeName, initialPoolSize, connectionPoolSize, 1, port);

		try
		{
			((CDSSXMLClusterNode) dssXMLClusterNode).RefreshClusterMembership();
		}catch(MSTRWebAPIException me) {}

		return;
	}

	public void putRequestTimeOutMillis(int timeOut)
	{
		// Static, so the change applies to every instance.
		mRequestTimeoutMillis = timeOut;
	}


	public void putServerBusyTimeOutMillis(int timeOut)
	{
		mWaitTimeoutMillis = timeOut;
	}


	public void RefreshCluster(String sServer)
	throws MSTRWebAPIException
	{
		// A null or empty server name refreshes every registered node.
		if((sServer != null) && ((sServer.equals("") == false)))
			RefreshClusterThis(sServer);
		else
			RefreshClusterAll();
	}

	/**
	 * A node whose refresh fails is removed from the map. Members of a refreshed cluster are
	 * recorded so the same cluster is not refreshed again through another key.
	 */
	private void RefreshClusterAll()
	throws MSTRWebAPIException
	{
		Hashtable uniqueTable = new Hashtable();
		//Make a clone so the lock is not held while refreshing
		Hashtable clone = null;
		synchronized(synchObject)
		{
			clone = (Hashtable)mDSSXMLClusterNodeMap.clone();
		}

		IDSSXMLCluster cluster = null;
		CDSSXMLClusterNode dssNode = null;
		Enumeration clusterNodeCollection = (Enumeration) clone.keys();


		while(clusterNodeCollection.hasMoreElements())
		{
			String key = (String) clusterNodeCollection.nextElement();

			dssNode = (CDSSXMLClusterNode) clone.get(key);
			if(uniqueTable.get(key) != null) { continue; }

			try {
				dssNode.RefreshClusterMembership();
			}catch(MSTRWebAPIException me) {
				CDSSXMLAdmin.RemoveDSSXMLClusterNode(dssNode.mNodeAddr, dssNode.mNodeName);
				continue;
			}

			cluster = dssNode.GetCluster();

			int clusterCount = cluster.getCount();

			for(int i = 1; i <= clusterCount; i++)
			{
				dssNode = (CDSSXMLClusterNode) cluster.getItem(i);
				uniqueTable.put(dssNode.mNodeAddr, dssNode);
			}
		}
	}

	private void RefreshClusterThis(String sServer)
	throws MSTRWebAPIException
	{
		IDSSXMLClusterNode dssNode =
			CDSSXMLAdmin.FindDSSXMLClusterNode(sServer);

		((CDSSXMLClusterNode) dssNode).RefreshClusterMembership();
		return;
	}


	//This overload resolves the name to its IP address;
	//the other overload expects the IP address as the identifier.
	private static void RemoveDSSXMLClusterNode(String nodeName)
	throws MSTRWebAPIException
	{
		String addr = HostAddr(nodeName);

		CDSSXMLAdmin.RemoveDSSXMLClusterNode(addr, nodeName);
	}

	/**
	 * The host-name mapping is dropped first. A failed reverse lookup is only logged. If the
	 * address is not registered, this throws after the mapping has already been dropped.
	 */
	private static void RemoveDSSXMLClusterNode(String addr, String nodeName)
	throws MSTRWebAPIException
	{
		synchronized(synchObject)
		{

			//Drop the host name mapping for this address
			try
			{
				String tempName = GetHostName(addr);

				if(mHostIPMap.containsKey(tempName))
					mHostIPMap.remove(tempName);
			}catch(MSTRWebAPIException me)
			{
				MSTRLog.logWarning("CDSSXMLAdmin.RemoveDSSXMLClusterNode", "Cluster node may have changed IP address: [Error code: " + me.getErrorCode() + "]" + me.getMessage());
			}


			if(mDSSXMLClusterNodeMap.containsKey(addr) == false)
			{
				String args[] = new String[1];
				args[0] = nodeName;

				int errorState = -2147206923;
				String errorMsg = ErrorMsgLib.getAndFormatString(errorState, args);
				MSTRLog.logError("CDSSXMLAdmin.RemoveDSSXMLClusterNode","0x" + Integer.toHexString(errorState) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, errorState);

			}

			mDSSXMLClusterNodeMap.remove(addr);
		}
	}

	/**
	 * For an address literal, getByName does no lookup. getHostName then does the reverse lookup
	 * and returns the address text if no name is found.
	 */
	private static String GetHostName(String nodeAddr)
	throws MSTRWebAPIException
	{
		InetAddress host;
		try
		{
			host = InetAddress.getByName(nodeAddr);
		} catch (UnknownHostException ue) {
			int errorState = -2147207418;
			String errorMsg = ErrorMsgLib.getAndFormatString(errorState);
			throw new MSTRWebAPIException(errorMsg, errorState);
		}
		return host.getHostName();
	}

	/**
	 * The registered node of this name, connected first when it is not registered and auto-connect
	 * is on.
	 */
	static IDSSXMLClusterNode FindOrConnectClusterNode(String nodeName)
	throws MSTRWebAPIException
	{
		try
		{
			return FindDSSXMLClusterNode(nodeName);
		}
		catch(MSTRWebAPIException e)
		{
			if(!mAutoConnect || e.getErrorCode() != -2147206923)
				throw e;
		}
		InitConnection(nodeName, DEFAULT_Connect_port, DEFAULT_Connect_initialPoolSize, DEFAULT_Connect_connectionPoolSize);
		return FindDSSXMLClusterNode(nodeName);
	}

	public String GetHostAddr(String host)
	throws MSTRWebAPIException
	{
		return HostAddr(host);
	}

	public void setAutoConnect(boolean autoConnect)
	{
		mAutoConnect = autoConnect;
	}

	public boolean getAutoConnect()
	{
		return mAutoConnect;
	}

	/**
	 * Applies to the nodes registered and to those connected later.
	 */
	public void putKeepAlive(boolean keepAlive)
	{
		mKeepAlive = keepAlive;
		synchronized(synchObject)
		{
			for (java.util.Enumeration e = mDSSXMLClusterNodeMap.elements(); e.hasMoreElements();)
				((IDSSXMLClusterNode) e.nextElement()).setKeepAlive(keepAlive);
		}
	}

	public boolean getKeepAlive()
	{
		return mKeepAlive;
	}

	public void putInitConnectionPoolFailureTolerance(int tolerance)
	{
		mInitPoolFailureTolerance = tolerance;
	}
}
