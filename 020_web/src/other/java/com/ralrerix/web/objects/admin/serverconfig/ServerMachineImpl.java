package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.objects.SimpleList;

import org.xml.sax.SAXException;

/**
 * Implementation of the ServerMachine object interface
 */
class ServerMachineImpl extends AbstractPersistable implements ServerMachine
{
	/**
	 * Constructor
	 * 
	 * @param ownerSource
	 * @throws ServerConfigException
	 */
	ServerMachineImpl(ServerControlSourceImpl ownerSource)
	    throws ServerConfigException
	{
		// Every constructor clears serverTypesAvailable before populate(), since populate() only
		// fills the table when it is still null.
		this.ownerSource = ownerSource;
		this.machineName = null;
		this.serverTypesAvailable = null;

		populate();
	}

	/**
	 * Constructor
	 * 
	 * @param ownerSource
	 * @param state
	 * @param minimal
	 * @throws ServerConfigException
	 */
	ServerMachineImpl(ServerControlSourceImpl ownerSource, String state,
	    boolean minimal)
	    throws ServerConfigException
	{
		this.ownerSource = ownerSource;
		this.machineName = null;
		// restoreState runs before populate() because it may set machineName from the saved state,
		// and populate() queries the bridge for that machine.
		restoreState(state);
		// Cleared after restoring state so the populate() below always rebuilds the type table
		// from the bridge.
		this.serverTypesAvailable = null;

		populate();
	}

	/**
	 * Constructor 
	 * 
	 * @param ownerSource
	 * @param machine
	 * @throws ServerConfigException
	 */
	ServerMachineImpl(ServerControlSourceImpl ownerSource, String machine)
	    throws ServerConfigException
	{
		this.ownerSource = ownerSource;
		// A null machine name is passed straight to the bridge calls; saveXMLState and
		// setCredentials skip machine-specific work when it is null.
		this.machineName = machine;
		this.serverTypesAvailable = null;

		populate(); 
	}

	/**
	 * Converts an integer representing a type of server into a string
	 * 
	 * @param type
	 * @return
	 */
	static String convertIntToServerName(int type)
	{
		// Type codes run 1 to 14; anything else maps to "Unknown", which is then sent to the
		// bridge as the server name.
		switch (type)
		{
		case 1:
			return "IntelligenceServer"; //$NON-NLS-1$
		case 2:
			return "Listener"; //$NON-NLS-1$
		case 3:
			return "EMDataLoader"; //$NON-NLS-1$
		case 4:
			return "SubscriptionAdministrator"; //$NON-NLS-1$
		case 5:
			return "SubscriptionEngine"; //$NON-NLS-1$
		case 6:
			return "SubscriptionLogger"; //$NON-NLS-1$
		case 7:
			return "SubscriptionServer"; //$NON-NLS-1$
		case 8:
			return "TransactorAdministrator"; //$NON-NLS-1$
		case 9:
			return "TransactorTransactionEngine"; //$NON-NLS-1$
		case 10:
			return "TransactorCommunicationServer"; //$NON-NLS-1$
		case 11:
			return "TransactorLogger"; //$NON-NLS-1$
		case 12:
			return "DistributionManager"; //$NON-NLS-1$
		case 13:
			return "ExecutionEngine"; //$NON-NLS-1$
		case 14:
			return "EMService"; //$NON-NLS-1$
		default:
			return "Unknown"; //$NON-NLS-1$
		}
	}

	// lazy method of populating the server machine instances types collection
	// the machine name should be set before calling this
	private void populate() throws ServerConfigException
	{
		// Runs once per object: a non-null table means the bridge was already asked, and later
		// calls do nothing.
		if (serverTypesAvailable == null)
		{
			// Slot i holds server type code i+1, so the 14 slots cover codes 1 to 14 as in
			// convertIntToServerName.
			serverTypesAvailable = new boolean[14];
			// One bridge call per populate; an empty array leaves every type marked as not
			// installed.
			String servers[] = getBridge().GetListOfServers(machineName);
			// Names not listed below are ignored, and a repeated name just sets the same slot
			// again.
			for (int i = 0; i < servers.length; i++)
			{
				if (servers[i].equals("IntelligenceServer")) //$NON-NLS-1$
				{
					serverTypesAvailable[0] = true;
				}
				else if (servers[i].equals("Listener")) //$NON-NLS-1$
				{
					serverTypesAvailable[1] = true;
				}
				else if (servers[i].equals("EMDataLoader")) //$NON-NLS-1$
				{
					serverTypesAvailable[2] = true;
				}
				else if (servers[i].equals("SubscriptionAdministrator")) //$NON-NLS-1$
				{
					serverTypesAvailable[3] = true;
				}
				else if (servers[i].equals("SubscriptionEngine")) //$NON-NLS-1$
				{
					serverTypesAvailable[4] = true;
				}
				else if (servers[i].equals("SubscriptionLogger")) //$NON-NLS-1$
				{
					serverTypesAvailable[5] = true;
				}
				else if (servers[i].equals("SubscriptionServer")) //$NON-NLS-1$
				{
					serverTypesAvailable[6] = true;
				}
				else if (servers[i].equals("TransactorAdministrator")) //$NON-NLS-1$
				{
					serverTypesAvailable[7] = true;
				}
				else if (servers[i].equals("TransactorTransactionEngine")) //$NON-NLS-1$
				{
					serverTypesAvailable[8] = true;
				}
				else if (servers[i].equals("DistributionManager")) //$NON-NLS-1$
				{
					// The slot order here differs from the test order: "DistributionManager" is
					// code 12, so it goes in slot 11.
					serverTypesAvailable[11] = true;
				}
				else if (servers[i].equals("ExecutionEngine")) //$NON-NLS-1$
				{
					serverTypesAvailable[12] = true;
				}
				else if (servers[i].equals("TransactorCommunicationServer")) //$NON-NLS-1$
				{
					serverTypesAvailable[9] = true;
				}
				else if (servers[i].equals("TransactorLogger")) //$NON-NLS-1$
				{
					serverTypesAvailable[10] = true;
				}
				else if (servers[i].equals("EMService")) //$NON-NLS-1$
				{
					serverTypesAvailable[13] = true;
				}
			}
		}
	}

	/**
	 * This method checks to see if there is a server of that type installed on
	 * this server machine.
	 * 
	 * @param type The server type code.
	 * 
	 * @return true if the server is installed on this machine., false otherwise.
	 */
	public boolean serverExists(int type)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "serverExists", "ENTRY", new Object[] {String.valueOf(type)});
		}
		boolean ret = false;
		try
		{
			// Codes outside 1 to 14 return false before the array is indexed, so they cannot throw
			// an index error.
			if (type < 1 || type >= 15)
			{
				return false;
			}
			// Shifts the 1-based code to the 0-based slot, e.g. code 3 reads slot 2.
			return ret = serverTypesAvailable[type-1];
	
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "serverExists", String.valueOf(ret));
			}
		}
		
	}

	/**
	 * This method returns the list of ODBC DSNs available to the provided
	 * Intelligence Server machine.
	 * 
	 * @return The names of each ODBC DSN available on the machine in a simple
	 *         list of Strings (view-list).
	 *         
	 * @exception ServerControlException if ODBC DSN information is
	 *            unavailable.
	 */
	public SimpleList getListOfODBCDSNs()
	    throws ServerConfigException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getListOfODBCDSNs", "ENTRY");
		}
		SimpleListObj list = null;
		try
		{
			String[] dsnlist = ownerSource.getBridge().GetListOfODBCDSNs(machineName);
			SimpleListObj ret = new SimpleListObj();
			// add the server instance names to the return value
			for (int i = 0; i < dsnlist.length; ++i)
			{
				ret.add(dsnlist[i]);
			}
			// mark the list "read only"
			ret.setReadOnly(true);
			return list = ret;
				

		}
		finally
		{	
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.exiting(CLASSNAME, "getListOfODBCDSNs", list);
			}
		}
	}

	/**
	 * @return Returns the machineName.
	 */
	public String getMachineName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getMachineName", "Property value", machineName);
		}
		return machineName;
	}

	/**
	 * Write the state of this server machine to the state StringBuffer
	 * 
	 * @param state
	 * @param mode
	 */
	protected void saveXMLState(StringBuffer state, int mode)
	{
		// Only modes other than 0 and 2 are written.
		if (mode == 2 ||
			mode == 0)
		{
			throw new UnsupportedOperationException("Minimal and maximal " + //$NON-NLS-1$
			    "state not currently supported by this object."); //$NON-NLS-1$
		}
		state.append("<"); //$NON-NLS-1$
		state.append("server_machine "); //$NON-NLS-1$
		// Without a machine name only an empty element is written, and login is not saved.
		if (machineName != null)
		{
			state.append("machine_name=\"" + escapeXml(machineName) + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
			// The password is never written to the state, so a restored object has the login but
			// no password.
			state.append("login=\"" + escapeXml(login) + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		state.append("/>"); //$NON-NLS-1$
	}

	/**
	 * Escapes the characters with a special meaning in XML text and attribute values.
	 * 
	 * @param value The value to escape, may be null.
	 * @return The escaped value, or null if the value was null.
	 */
	static String escapeXml(String value)
	{
		// Null passes through, so callers that concatenate the result get the text "null".
		if (value == null)
		{
			return null;
		}
		// Only &, <, > and " are replaced, which is enough for double-quoted attributes and
		// element text. For example, a"b becomes a&quot;b.
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
			case '&': escaped.append("&amp;"); break; //$NON-NLS-1$
			case '<': escaped.append("&lt;"); break; //$NON-NLS-1$
			case '>': escaped.append("&gt;"); break; //$NON-NLS-1$
			case '"': escaped.append("&quot;"); break; //$NON-NLS-1$
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.utils.serialization.AbstractPersistable#getStateHandler()
	 */
	protected AbstractHandler getStateHandler()
	    throws UnsupportedOperationException
	{
		AbstractHandler ret = new AbstractHandler()
		{

			/*
			 * (non-Javadoc)
			 * 
			 * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String,
			 *      java.lang.String, java.lang.String,
			 *      com.ralrerix.utils.xml.AttributesXt)
			 */
			protected void doStartElement(String uri, String localName,
			    String qName, AttributesXt attrs)
			    throws SAXException
			{
				// Only the top-level server_machine element is read, and credentials are read only
				// when a machine name is present.
				if (depth == 1 && localName.equals("server_machine")) { //$NON-NLS-1$
					machineName = attrs.getStrValue("machine_name", null); //$NON-NLS-1$
					if (machineName != null) {
						login = attrs.getStrValue("login", null); //$NON-NLS-1$
						password = attrs.getStrValue("password", null); //$NON-NLS-1$
					}
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String,
			 *      java.lang.String, java.lang.String)
			 */
			protected void doEndElement(String uri, String localName, String qName)
			    throws SAXException
			{
			}
		};
		return ret;
	}

	/**
	 * Stores the credentials locally, and sends them to the bridge only when this object has a
	 * machine name.
	 */
	public void setCredentials(String login, String password)
	    throws ServerConfigException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			// The password is logged as null so it never reaches the log.
			Log.logger.logp(Level.FINE, CLASSNAME, "setCredentials", "ENTRY", new Object[] {login, null});
		}
		try
		{
			this.login = login;
			this.password = password;

			if (machineName != null)
			{
				ownerSource.getBridge().SetCredentials(this.login, this.password, machineName);
			}
	
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "setCredentials");
			}
		}
	}

	public boolean hasCredentials()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "hasCredentials", "Property value", String.valueOf(login!=null));
		}
		// Only the login counts; a login with a null password still reports having credentials.
		return login != null;
	}

	/**
	 * Get information on all server instances of a given server type.
	 * 
	 * @param serverType The server type code.
	 * 
	 * @return The server instance information in a "serialized" list.
	 *         
	 * @exception ServerControlException if the server type is invalid or if the
	 *            server cannot be contacted for configuration information.
	 */
	public ServerInstances getInstances(int serverType)
	    throws ServerConfigException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getInstances", "ENTRY", new Object[] {String.valueOf(serverType)});
		}
		ServerInstancesImpl ret = null;
		try
		{
			// Instance collections are built lazily and cached per type code for the life of this
			// object.
			if (serverInstances == null)
			{
				serverInstances = new ServerInstancesImpl[14];
			}
			// Codes outside 1 to 14 throw ArrayIndexOutOfBoundsException here, not
			// ServerConfigException.
			if (serverInstances[serverType - 1] == null)
			{
				ServerInstancesImpl impl = null;
				switch (serverType)
				{
				case 1:
					impl = new IntelligenceServerInstancesImpl(this);
					break;
				default:
					impl = new ServerInstancesImpl(this, serverType);
				}
				// populate() runs before the entry is cached, so if it throws, nothing is stored
				// and the next call tries again.
				impl.populate();
				serverInstances[serverType - 1] = impl;
			}
			return ret = serverInstances[serverType - 1];
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.exiting(CLASSNAME, "getInstances", ret);
			}
		}
	}

	/**
	 * Get information on the state of a given server.
	 * 
	 * @param instanceName The name of the server instance.
	 * @param type The type of server for which the information is requested.
	 * 
	 * @return The server instance state information.
	 * 
	 * @exception ServerControlException if the instance name or server types are
	 *            invalid.
	 */
	public InstanceStatus getInstanceStatus(String instanceName, int type)
	    throws ServerConfigException, IllegalArgumentException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getInstanceStatus", "ENTRY", new Object[] {instanceName, String.valueOf(type)});
		}
		InstanceStatusImpl ret = null;
		try
		{
			InstanceStatusImpl impl = null;
			// Unlike getInstances, status objects are built and refreshed on every call and never
			// cached.
			switch (type)
			{
			case 1:
				impl = new IntelligenceServerInstanceStatusImpl(getBridge(), 
					machineName, instanceName);
				impl.refresh();
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				impl = new InstanceStatusImpl(getBridge(), 
					machineName, type, instanceName);
				impl.refresh();
				break;
			default:
				throw new IllegalArgumentException("Server type not supported.");
			}
			return ret = impl;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.exiting(CLASSNAME, "getInstanceStatus", ret);
			}
		}
	}

	/**
	 * This method retrieves the name of the default instance configured for 
	 * the server type specified.
	 * 
	 * @param serverType The server type for which the default instance is 
	 *                   being queried.
	 * 
	 * @return The name of the default instance.
	 * 
	 * @exception ServerControlException if the instance has no default or if 
	 *            the instance cannot be contacted for configuration information.
	 */
	public String getDefaultInstanceName(int serverType)
	    throws ServerConfigException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultInstanceName", "ENTRY", new Object[] {String.valueOf(serverType)});
		}
		String ret = null;
		try
		{
			// An out-of-range code reaches the bridge as "Unknown" instead of being rejected.
			return ret = getBridge().GetDefaultServerInstanceName(machineName, convertIntToServerName(serverType));
		}
		finally
		{	
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.exiting(CLASSNAME, "getDefaultInstanceName", ret);
			}
		}
	}

	/**
	 * This method retrieves the names of configured instances to present
	 * user choices when the server type is highly-available.  This method is
	 * also useful for viewing possible choices for other server types.
	 * 
	 * @param serverType The server type for which the instance names are desired.
	 * 
	 * @return The list of the requested of instances names.
	 * 
	 * @exception ServerControlException if the instance names cannot be obtained.
	 */
	public SimpleList getInstanceNames(int serverType)
	    throws ServerConfigException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getInstanceNames", "ENTRY", new Object[] {String.valueOf(serverType)});
		}
		SimpleListObj list = null;
		try
		{		
			String[] instlist = getBridge().GetListOfServerInstances(machineName, 
				convertIntToServerName(serverType));
			SimpleListObj ret = new SimpleListObj();
			// add the server instance names to the return value
			for (int i = 0; i < instlist.length; ++i)
			{
				ret.add(instlist[i]);
			}
			// mark the list "read only"
			ret.setReadOnly(true);
			return list = ret;
        }
		finally
		{	
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.exiting(CLASSNAME, "getInstanceNames", list);
			}
		}
	}

	/**
	 * @return Returns the bridge.
	 */
	ServerControlBridgeImpl getBridge()
	{
		return ownerSource.getBridge();
	}

	/**
	 * @param serverType
	 * @return
	 */
	ServerInstances getInstancesInternal(int serverType)
	{
		ServerInstancesImpl ret = null;
		// Reads the cache without building it and returns null when nothing is cached. Codes below
		// 1 are not guarded, so 0 or less throws.
		if (serverInstances != null && serverInstances.length >= serverType)
		{
			ret = serverInstances[serverType - 1];
		}
		return ret;
	}

	private String machineName;
    private String login;
    private String password;
	private ServerControlSourceImpl ownerSource;
	private ServerInstancesImpl[] serverInstances;
	private boolean[] serverTypesAvailable;
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.serverconfig.ServerMachineImpl"; //$NON-NLS-1$
}
