/*
 * CPU licensing data of one machine: name, CPU count, clustering and CPU IDs.
 */
package com.ralrerix.web.objects.admin.licensing;

public interface MachineCPUInfo {

    public String getMachineName();

    public int getNumberOfCPUs();

    public boolean isClustered();

    public String getCPUIDs();
}
