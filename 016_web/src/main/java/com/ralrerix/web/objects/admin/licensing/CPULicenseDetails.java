package com.ralrerix.web.objects.admin.licensing;

import java.util.Enumeration;

public interface CPULicenseDetails {

    public String getContractID();

    public int getMaxCPUs();

    public MachineCPUInfo get(int index);

    public int size();

    public boolean isEmpty();

    public Enumeration elements();

    public String getContractDate();

    public String getAgreementID();

    public String getMaxClockSpeed();

    /**
     * Throws IndexOutOfBoundsException if handleComplianceXML has not run, since the list is empty
     * until then.
     */
    public MachineCPUInfo getLeadMachine();

    public int getTotalNumberOfCPUs();
}
