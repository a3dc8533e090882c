/*
 * Holds a machine's name and CPU count for the MachineCPUInfo interface, logging each of those two
 * at FINE level when it is read.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.licensing.MachineCPUInfo;

/*package*/ class MachineCPUInfoImpl implements MachineCPUInfo
{
	String machineName;
	int cpus;
	/**
	 * The constructor does not set clustered or affinity, so they stay false and null unless code
	 * in this package assigns them directly.
	 */
	boolean clustered;
	String affinity;

	private static final String CLASSNAME = "com.ralrerix.web.objects.MachineCPUInfoImpl";

    /*package*/ MachineCPUInfoImpl(String machineName, int cpus)
	{
		this.machineName = machineName;
		this.cpus = cpus;
	}

    public String getMachineName()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMachineName", "Property value",
							machineName);
		return machineName;
	}

    public int getNumberOfCPUs()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getNumberOfCPUs", "Property value",
							String.valueOf(cpus));
		return cpus;
	}

    public boolean isClustered()
	{
		return clustered;
	}

    public String getCPUIDs()
	{
		return affinity;
	}

}
