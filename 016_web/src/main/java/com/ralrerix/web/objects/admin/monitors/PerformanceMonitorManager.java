package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.web.platform.ThreadRegistry;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLPerfCounterServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * PerformanceMonitorManager is the entity that is responsible for accepting and
 * managing requests from clients regarding PerformanceMonitor object, properties
 * and settings. When a monitor instance is inactive for a specified amount of
 * time, the cache of active monitors takes care of the cleanup.
 * </p>
 * 
 * <p>
 * This class is thread-safe.
 * </p>
 */
public class PerformanceMonitorManager {

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////
	// Static Members
	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////

	// Singleton
	private static final PerformanceMonitorManager managerSingleton = new PerformanceMonitorManager();
	
	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////
	// Member Variables
	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////

	// Timeout of inactive monitor instances (15 min)
	private int monitorTimeout = 15 * 60;

	// The interval at which the list of server names and the list of
	// available categories is refreshed
	private int listRefresh = 10 * 60;
	
	// The size used for maintaining history for AE nodes and indexes
	private int historySize;

	// The interval at which the monitors are refreshed
	private int monitorFrequency = 5;

	// When a monitoring instance is solicited, the Monitor Manager will create
	// the instance using the supplied Web Server and Cluster Node name
	// information. A PerfMonInstanceCache acts as a resource pool.
	private PerfMonInstanceCache activeMonitors = PerfMonInstanceCache.getInstance();

	// A list of the Web Server and Cluster Node names that are available (only
	// contains names currently in activeMonitors)
	private ArrayList serverNameList;

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////
	// Logger Members
	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////

	// Class name for logging
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.PerformanceMonitorManager";
	/**
	 * Guards only historySize, so history reads and writes never wait on the monitor lock that the
	 * synchronized methods hold.
	 */
	private final Object historyLock;

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////
	// Timer Members
	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////

	private Timer updateTimer;

	/**
	 * Holds the one list-refresh task that is scheduled now, so a reschedule can cancel it and
	 * leave no duplicate refresh running.
	 */
	private TimerTask listRefreshTask;

	/**
	 * create the Timer task for list refresh, cancelling the previous one
	 * 
	 * @return the Timer task for list refresh
	 */
	private synchronized TimerTask getNewListRefreshTask() {
		// Cancelling before replacing keeps only one refresh task alive. Without it, each call to
		// setListRefresh would add another periodic refreshLists run on the timer.
		if (listRefreshTask != null) {
			listRefreshTask.cancel();
		}

		// The task reads serverNameList and activeMonitors on the timer thread, and refreshLists
		// takes no lock while doing so.
		listRefreshTask = new TimerTask() {
			public void run() {
				PerformanceMonitorManager.this.refreshLists();
			}
		};
		return listRefreshTask;
	}

	/**
	 * Returns the timer that performs the update tasks.
	 * 
	 * @return (Timer) the timer that performs updates of the category lists and
	 *         monitor instances
	 */
	private Timer getUpdateTimer() {
		return updateTimer;
	}

	/**
	 * <p>
	 * This method is responsible for adding new monitor update tasks to the
	 * Timer. The package scope allows the PerformanceMonitorInstanceImpl to
	 * create and schedule a task for this.
	 * </p>
	 * 
	 * @param task
	 *            the TimerTask to be added to the Timer
	 */
	void addUpdateTask(TimerTask task) {
		// The first run is immediate (delay 0). The period comes from getMonitoringFrequency,
		// which Timer treats as milliseconds, so the default of 5 gives a run every 5 ms.
		// Timer.schedule throws IllegalArgumentException for a period of zero or less.
		getUpdateTimer().schedule(task, 0, getMonitoringFrequency());
	}

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////
	// Constructor(s)
	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////

	/**
	 * construct a new PerformanceMonitorManager object
	 * 
	 * <p>
	 * The constructor is private as it is a Singleton
	 * </p>
	 * 
	 * @see PerformanceMonitorManager#getInstance()
	 */
	private PerformanceMonitorManager() {
		// The cache gets its timeout before any instance is put into it, so every entry it holds
		// uses the current monitorTimeout.
		activeMonitors.setTimeout(monitorTimeout);
		serverNameList = new ArrayList();

		// The timer thread is a daemon, so it never keeps the JVM alive. It is registered with
		// ThreadRegistry before any task goes on it.
		updateTimer = new Timer("PerformanceMonitorManagerThread", true);
		ThreadRegistry.getInstance().register(updateTimer);

		// Runs at once and then every listRefresh units. Timer reads that value as milliseconds,
		// so the default 10 * 60 gives 600 ms, not ten minutes.
		getUpdateTimer().schedule(getNewListRefreshTask(), 0, listRefresh);

		// These assignments come after the timer is scheduled. The first refresh can therefore run
		// before historyLock is set, but refreshLists does not use it.
		historySize = 1;
		historyLock = new Object();
	}

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////
	// Exposed Methods
	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////

	/**
	 * <p>
	 * Gets the Singleton object for the PerformanceMonitorManager
	 * </p>
	 * 
	 * @return (PerformanceMonitorManager) the Singleton instance
	 */
	public static PerformanceMonitorManager getInstance() {
		return managerSingleton;
	}

	/**
	 * <p>
	 * Set the time in seconds before an inactive monitoring instance is
	 * destroyed
	 * </p>
	 * 
	 * <p>
	 * The default setting is 15 minutes. If an Perfent Monitor is not accessed
	 * for longer than the timeout setting, the web user's session has likely
	 * timed out.
	 * </p>
	 * 
	 * @param timeout
	 *            (int) number of seconds of inactivity before monitor is
	 *            destroyed
	 */
	public synchronized void setTimeout(int timeout) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setTimeout", "Property value", String.valueOf(timeout));
		}
		// The cache is updated first, so instances it already holds use the new timeout. A value
		// of zero or less goes through to the cache unchecked.
		activeMonitors.setTimeout(timeout);
		monitorTimeout = timeout;
	}

	/**
	 * <p>
	 * Get the time in seconds before an inactive monitoring instance is
	 * destroyed
	 * </p>
	 * 
	 * <p>
	 * The default setting is 15 minutes. If a PerformanceMonitor is not
	 * accessed for longer than the timeout setting, the web user's session has
	 * likely timed out.
	 * </p>
	 * 
	 * @return (int) number of seconds of inactivity before monitor is destroyed
	 */
	public synchronized int getTimeout() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getTimeout", "Property value", String.valueOf(monitorTimeout));
		}
		return monitorTimeout;
	}

	/**
	 * <p>
	 * Set the interval in milliseconds at which the list refresh occurs
	 * </p>
	 * 
	 * <p>
	 * The default setting is 600. A list refresh will refresh each monitor
	 * instance's available categories
	 * </p>
	 * 
	 * @param refresh
	 *            (int) number of milliseconds between list refresh updates
	 */
	public synchronized void setListRefresh(int refresh) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setListRefresh", "Property value", String.valueOf(refresh));
		}
		listRefresh = refresh;
		// Puts a fresh task on the timer, and the old one is cancelled inside
		// getNewListRefreshTask. A refresh value of zero or less makes Timer throw here, after
		// listRefresh has already been changed.
		getUpdateTimer().schedule(getNewListRefreshTask(), 0, listRefresh);
	}

	/**
	 * <p>
	 * Get the interval in milliseconds at which the list refresh occurs
	 * </p>
	 * 
	 * <p>
	 * The default setting is 600. A list refresh will refresh each monitor
	 * instance's available categories
	 * </p>
	 * 
	 * @return (int) number of milliseconds between list refresh updates
	 */
	public synchronized int getListRefresh() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getListRefresh", "Property value", String.valueOf(listRefresh));
		}
		return listRefresh;
	}

	/**
	 * set the interval in milliseconds at which monitor instances are refreshed
	 * 
	 * <p>
	 * The default setting is 5. An active monitor instance will be refreshed
	 * (all values) on a regular basis. <b>Only active monitors are
	 * rescheduled</b>
	 * </p>
	 * 
	 * @param frequency
	 *            int number of milliseconds between monitor refreshes
	 */
	public synchronized void setMonitoringFrequency(int frequency) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMonitoringFrequency", "ENTRY", String.valueOf(frequency));
		}

		try {
			// When the frequency is unchanged nothing is rescheduled, which avoids piling
			// duplicate update tasks onto the timer.
			if (monitorFrequency != frequency) {
				for (int i = 0; i < serverNameList.size(); i++) {
					PerformanceMonitorInstanceImpl monitor = null;
					try {
						monitor = (PerformanceMonitorInstanceImpl) activeMonitors
								.get(new PerfMonInstanceCacheHint((String) serverNameList.get(i)));
					} catch (CacheException ce) {
						// A failed cache lookup skips that server only. The other monitors are
						// still rescheduled.
						continue;
					}
					if (monitor != null && monitor.isActive()) {
						// Only active monitors are rescheduled. getNewUpdateTask is expected to
						// retire the task it replaces, just as getNewListRefreshTask does.
						getUpdateTimer().schedule(monitor.getNewUpdateTask(), 0, frequency);
					}
				}
				// The stored value changes only after every active monitor has been rescheduled.
				// If a schedule call throws part way through, the old frequency is kept.
				monitorFrequency = frequency;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setMonitoringFrequency", "RETURN");
			}
		}
	}

	/**
	 * Get the interval in milliseconds at which monitor instances are refreshed
	 * 
	 * <p>
	 * The default setting is 5. An active monitor instance will be refreshed
	 * (all values) on a regular basis.
	 * </p>
	 * 
	 * @return (int) number of milliseconds between monitor refreshes
	 */
	public synchronized int getMonitoringFrequency() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMonitoringFrequency", "Property value",
					String.valueOf(monitorFrequency));
		}
		return monitorFrequency;
	}

	/**
	 * <p>
	 * Get the PerformanceMonitorInstance object for the given serverName string
	 * </p>
	 * 
	 * <p>
	 * This method is the principal way for the web client to receive a
	 * PerformanceMonitorInstance to use to retrieve monitor information. This
	 * method will consult the local cache to see if an instance already exists
	 * and if so, it will be returned. Otherwise, a new instance will be
	 * created, initialized, and returned.
	 * </p>
	 * 
	 * 
	 * <p>
	 * <b>Note</b>: when the user has finished with an PerformanceMonitorInstance
	 * object, it should use the releaseMonitorInstance() method with the same
	 * serverName as a parameter.
	 * </p>
	 * 
	 * @param serverName
	 *            (String) the name of the web server or cluster node to get a
	 *            monitor instance for
	 * @param session
	 *            (WebIServerSession) the session of the user requesting an
	 *            PerformanceMonitorInstance
	 * 
	 * @return (PerformanceMonitorInstance) the PerformanceMonitorInstance
	 *         object for the given Web Server or Cluster Node name
	 * 
	 * @throws IllegalArgumentException
	 *             in the case where authentication fails
	 * 
	 * @see com.ralrerix.web.objects.admin.monitors.PerformanceMonitorInstance#getServerName()
	 */
	public PerformanceMonitorInstance getMonitorInstance(String serverName, WebIServerSession session)
			throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMonitorInstance", "ENTRY");
		}

		PerformanceMonitorInstance instance = null;

		// Authentication runs before the cache is looked at, so even a cached instance is never
		// handed to a session that fails the check.
		authenticateSession(serverName, session);

		try {

			// Get it from the cache
			try {
				// The key is serverName exactly as given, while createMonitorInstance stores keys
				// in upper case. A name given in any other case does not match the cached entry
				// and leads to a new instance.
				instance = (PerformanceMonitorInstance) activeMonitors.get(new PerfMonInstanceCacheHint(serverName));
			} catch (CacheException ce) {
				// treated as not cached; a new instance is created below
			}

			if (instance == null) {

				try {
					// This method holds no lock here. Two callers can both miss the cache and each
					// create an instance, and the second put replaces the first.
					instance = createMonitorInstance(DSSXMLClassFactory.getServerSessionInstance()
							.getPerfCounterServer(session.getSessionID(), serverName), serverName,
							session.getServerPort());
				} catch (WebObjectsException wa) {
					// Both the session lookup failure and the web API failure are reported to the
					// caller as the same IllegalArgumentException.
					throw new IllegalArgumentException("Authentication failed");
				} catch (MSTRWebAPIException wApi) {
					throw new IllegalArgumentException("Authentication failed");
				}
			}

			return instance;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getMonitorInstance", "RETURN");
			}
		}
	}

	/**
	 * <p>
	 * This method is used by the web client when it is finished with an
	 * PerformanceMonitorInstance. The getting client should always release the
	 * object when it is done.
	 * </p>
	 * 
	 * <p>
	 * Note that the PerformanceMonitorManager does not call any methods on the
	 * PerformanceMonitorInstance, except where internal state checking is
	 * needed.
	 * </p>
	 * 
	 * @param serverName
	 *            (String) the name of the web server or cluster node to release
	 *            the monitor instance for
	 * @param session
	 *            (WebIServerSession) the session of the user requesting to
	 *            release an PerformanceMonitorInstance
	 * 
	 * @throws IllegalArgumentException
	 *             in the case where authentication fails
	 */
	public void releaseMonitorInstance(String serverName, WebIServerSession session) throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "releaseMonitorInstance", "ENTRY");
		}

		try {
			// Authentication failures propagate out of this method, so destruction happens only
			// for an authorised session.
			authenticateSession(serverName, session);
			destroyMonitorInstance(serverName);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "releaseMonitorInstance", "RETURN");
			}
		}
	}

	/**
	 * This method is on the monitor manager, rather than the instance,
	 * principally for ease of access.
	 * 
	 * @see PerformanceMonitorInstance#isMonitoringEnabled()
	 */
	public boolean isServerMonitoringEnabled(WebIServerSession session)
			throws WebObjectsException, WebObjectsAdminException {
		try {
			// The counter server is looked up for the session's own server, not for a named
			// cluster node.
			return DSSXMLClassFactory.getServerSessionInstance()
					.getPerfCounterServer(session.getSessionID(), session.getServerName())
					.GetPerfMonitoringEnabled(session.getSessionID());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsAdminException(e);
		}
	}

	/**
	 * This method is on the monitor manager, rather than the instance,
	 * principally for ease of access.
	 * 
	 * @see PerformanceMonitorInstance#setMonitoringEnabled(boolean)
	 */
	public void setServerMonitoringEnabled(WebIServerSession session, boolean newVal)
			throws WebObjectsException, WebObjectsAdminException {
		try {
			DSSXMLClassFactory.getServerSessionInstance()
					.getPerfCounterServer(session.getSessionID(), session.getServerName())
					.SetPerfMonitoringEnabled(session.getSessionID(), newVal);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsAdminException(e);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////
	// Private Methods
	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////

	// -- Authentication

	/**
	 * <p>
	 * Authenticates the request to get and manage monitor information.
	 * </p>
	 * 
	 * <p>
	 * Need to make sure that if an instance name is supplied that it matches
	 * either the Web Server name or one of the Cluster Node named.
	 * </p>
	 */
	private void authenticateSession(String instanceName, WebIServerSession session)
			throws IllegalArgumentException, MSTRUncheckedException {
		boolean authenticated = false;

		// 0. Make there is a parameter for the serverName
		// If the server name is a valid name of a cluster member in the
		// cluster that requestor's session was created against

		if ((instanceName != null) && (instanceName.length() > 0)) {
			// A name matching the session's own server, ignoring case, is accepted without asking
			// the cluster.
			if (!instanceName.equalsIgnoreCase(session.getServerName())) {
				WebClusterAdmin clusterAdmin = null;
				clusterAdmin = session.getFactory().getClusterAdmin();

				WebCluster cluster = null;
				try {
					cluster = clusterAdmin.getCluster(session.getServerName());
					WebClusterNode node = null;

					for (int i = 0; i < cluster.size(); i++) {
						try {
							// If get throws, node still holds the previous iteration's value. A
							// node is matched with equalsIgnoreCase.
							node = cluster.get(i);
						} catch (WebObjectsException woe) {
							// the node cannot be obtained, we will ignore it
							// and see if there is other match. As long as there
							// is one match, it should be fine
						}
						if (node != null && node.getNodeName().equalsIgnoreCase(instanceName)) {
							authenticated = true;
							break;
						}
					}
				} catch (WebObjectsException woe) {
					MSTRUncheckedException authException = new MSTRUncheckedException("Authentication failure. The Server Name could not be authenticated for the session passed.");
					authException.setCause(woe);
					throw authException;
				}
			} else {
				authenticated = true;
			}
		}

		// A null or empty instanceName is always rejected here, because authenticated stays false.
		if (authenticated == false) {
			throw new IllegalArgumentException("Authentication failure. The Server Name could not be authenticated for the session passed.");
		}

		// 1. If the requestor has the privilege to "Monitor Servers"
		try {
			// privilege number 121 is the server monitoring privilege
			if (!DSSXMLClassFactory.getServerSessionInstance().GetUserPrivilege(session.getSessionID())
					.CheckPrivilege(121)) {
				throw new MSTRUncheckedException("Authentication failure. User does not have ServerMonitoring privilege.");
			}

		} catch (MSTRWebAPIException e) {
			MSTRUncheckedException authException = new MSTRUncheckedException("Authentication failure. Privileges could not be obtained for the given session.");
			authException.setCause(e);
			throw authException;
		} catch (WebObjectsException e) {
			MSTRUncheckedException authException = new MSTRUncheckedException("Authentication failure. Privileges could not be obtained for the given session.");
			authException.setCause(e);
			throw authException;
		}

		return;
	}

	// -- Methods for adding/removing monitor instances

	/**
	 * Create a new PerformanceMonitorInstance and put it into the cache of
	 * active monitors under the upper-cased instance name.
	 * 
	 * @param xmlSource
	 *            IDSSXMLPerfCounterServer the source of the performance
	 *            counters
	 * @param instanceName
	 *            String the name of the perf monitor instance
	 * @param instancePort
	 *            int the port of the perf monitor instance
	 * 
	 * @return (PerformanceMonitorInstance) the object that was created
	 */
	private synchronized PerformanceMonitorInstance createMonitorInstance(IDSSXMLPerfCounterServer xmlSource,
			String instanceName, int instancePort) {
		PerformanceMonitorInstance inst = null;
		// The name is upper-cased with the default locale, so the cache key and the serverNameList
		// entry use one case form per locale. A null instanceName throws NullPointerException
		// here.
		String serverName = instanceName.toUpperCase(Locale.getDefault());

		inst = new PerformanceMonitorInstanceImpl(xmlSource, serverName, instancePort);

		try {
			// Keeps serverNameList free of duplicates. The name is added before the put, so it
			// stays in the list even if caching fails.
			if (!serverNameList.contains(serverName)) {
				serverNameList.add(serverName);
			}
			activeMonitors.put(new PerfMonInstanceCacheHint(serverName), inst);
		} catch (CacheException ce) {
			// the instance is still returned even if caching failed
		}

		return inst;
	}

	/**
	 * Removes the PerformanceMonitorInstance that is identified by
	 * instanceName from the PerfMonInstanceCache and sets the object to be
	 * inactive
	 * 
	 * @param instanceName
	 *            String the name of the perf monitor instance
	 */
	private synchronized void destroyMonitorInstance(String instanceName) {

		// Applies the same upper-casing as createMonitorInstance, so release finds the entry
		// however the caller cased the name.
		String serverName = instanceName.toUpperCase(Locale.getDefault());
		PerfMonInstanceCacheHint hint = new PerfMonInstanceCacheHint(serverName);

		PerformanceMonitorInstance inst = null;

		try {
			inst = (PerformanceMonitorInstance) activeMonitors.get(hint);
			if (inst != null) {
				// The list entry is removed only when the cache still holds an instance. A name
				// whose instance has already timed out stays in serverNameList.
				activeMonitors.remove(hint);
				if (serverNameList.contains(serverName)) {
					serverNameList.remove(serverName);
				}
				// Marking the instance inactive keeps setMonitoringFrequency from rescheduling it.
				if (inst.isActive()) {
					inst.setIsActive(false);
				}
			}
		} catch (CacheException ce) {
			// nothing to do, no inst to destroy
		}
	}

	// -- Cache Maintenance

	/**
	 * <p>
	 * updates the available categories of the cached monitor instances
	 * </p>
	 * 
	 * <p>
	 * This method is called by a timed task
	 * </p>
	 * 
	 * @see PerformanceMonitorInstance#getAvailableCategories()
	 */
	void refreshLists() {

		// Runs on the timer thread without this object's lock, while create and destroy change
		// serverNameList under the lock.
		for (int i = 0; i < serverNameList.size(); i++) {

			PerformanceMonitorInstanceImpl monitor = null;

			try {
				monitor = (PerformanceMonitorInstanceImpl) activeMonitors
						.get(new PerfMonInstanceCacheHint((String) serverNameList.get(i)));
			} catch (CacheException ce) {
				continue;
			}

			if (monitor != null) {
				monitor.updateAvailableCategories();
			}
		}
	}

	// -- Utility Methods

	/**
	 * <p>
	 * Test to see if the given monitoring instance is contained in the cache of
	 * monitors. The PerformanceMonitorInstanceImpl is in the cache if the
	 * object's instance name matches the entry in serverNameList. If this
	 * object is found, make sure that the object itself is the same one. If it
	 * is not, the active object was timed out and a new instance created.
	 * </p>
	 * 
	 * @param instance
	 *            PerformanceMonitorInstanceImpl the object to check
	 * @return (boolean) whether or not the passed object matches the one in the
	 *         PerfMonInstanceCache
	 */
	boolean contains(PerformanceMonitorInstanceImpl instance) {
		PerformanceMonitorInstanceImpl curInstance;

		for (int i = 0; i < serverNameList.size(); i++) {
			if (((String) serverNameList.get(i)).equalsIgnoreCase(instance.getServerName())) {
				try {
					curInstance = (PerformanceMonitorInstanceImpl) activeMonitors
							.get(new PerfMonInstanceCacheHint(instance.getServerName()));
				} catch (CacheException ce) {
					curInstance = null;
				}

				// Compares references on purpose. A new instance cached under the same name means
				// the one passed in has timed out, so the result is false.
				if (curInstance == instance) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * <p>
	 * Sets the amount of history samples that are the be maintained and used to
	 * generate the AE Memory Node And AE Index Info graphs on the "Activity
	 * History" section of the perf monitors in order to show memory and index
	 * usage over last a few seconds instead of just a single second.
	 * </p>
	 * 
	 * <p>
	 * The default size is 1.
	 * </p>
	 * 
	 * @param size
	 *            (int) the size of the history
	 */
	public void setHistorySize(int size) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setHistorySize", "Property value", String.valueOf(size));
		}
		synchronized (historyLock) {
			// Sizes below 1 are rejected, and the rejection is logged as a warning before it is
			// thrown.
			if (size < 1) {
				IllegalArgumentException ex = new IllegalArgumentException("Invalid History Size. Should be at least 1");
				Log.logger.logp(Level.WARNING, CLASSNAME, "setHistorySize", "EXCEPTION", ex);
				throw ex;
			}
			historySize = size;
		}
	}

	/**
	 * <p>
	 * Returns the size of the history samples that are the maintained and used
	 * to generate the AE Memory Node And AE Index Info graphs on the "Activity
	 * History" section of the perf monitors.
	 * </p>
	 * 
	 * <p>
	 * The default size is 1.
	 * </p>
	 * 
	 * @return (int) the size of the history samples that are the maintained and
	 *         used to generate the history charts graphs
	 */
	public int getHistorySize() {
		synchronized(historyLock) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getHistorySize", "Property value", String.valueOf(historySize));
		}
		return historySize;
		}
	}
	
}
