package com.ralrerix.web.objects.admin.serverconfig;

/**
 * The status of an Intelligence Server instance: with its version and TCP port.
 */
public interface IntelligenceServerInstanceStatus extends InstanceStatus {

    public String getVersion();

    public int getTCPPortNumber();
}
