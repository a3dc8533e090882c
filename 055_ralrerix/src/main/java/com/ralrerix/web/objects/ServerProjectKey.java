package com.ralrerix.web.objects;

/**
 * 
 * This is a package only class.
 * 
 * Class ServerProjectKey is used as a key into a HashMap. It is a pair of server and project names.
 * 
 * 
 */
class ServerProjectKey
{
	ServerProjectKey(String serverName, String projectName)
	{
		this.serverName = serverName;
		this.projectName = projectName;
	}

	public String getServerName(){
		return serverName;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Both names take part in equality. A key built with a null name would throw here, so callers
	 * build keys only from non-empty names.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof ServerProjectKey) {
			if ((serverName.equals(((ServerProjectKey) obj).getServerName()))
					&& projectName.equals(((ServerProjectKey) obj).getProjectName()))
				return true;
			else
				return false;
		}
		return false;
	}

	public int hashCode() {
		// The hash depends only on the two names, so keys that are equal by equals always hash
		// alike.
		return serverName.hashCode() >> 1 + projectName.hashCode() >> 1;
	}

	public String toString() {
		return "server Name: " + serverName + "\tproject Name: " + projectName;
	}

	String serverName;
	String projectName;
}
