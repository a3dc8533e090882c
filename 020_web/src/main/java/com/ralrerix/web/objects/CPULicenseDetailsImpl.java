/*
 * Holds CPU license compliance details read from one XML element's attributes plus the machine
 * elements nested under it. handleComplianceXML fills the contract fields, puts the lead machine
 * first in the list, and then creates a ComplianceHandler on the same SAXSupport, whose
 * doStartElement adds the remaining machines. The list order is relied on: ComplianceHandler reads
 * the lead machine's name from index 0, and getLeadMachine returns index 0. totalCPUs starts at
 * the lead machine's CPU count and grows by each other machine's count, skipping entries named
 * like the lead so it is not counted twice.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.admin.licensing.CPULicenseDetails;
import com.ralrerix.web.objects.admin.licensing.MachineCPUInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * All fields are set by handleComplianceXML, so before it runs the getters return null or 0 and
 * the machine list is empty.
 */
class CPULicenseDetailsImpl implements CPULicenseDetails {

    /** Machine list */
    private ArrayList machineList;

    /** contract ID */
    private String contractID = null;

    /** maximum number of CPUs */
    private int maxCPUs = 0;

    /** contract date */
    private String contractDate;

    /** agreement ID */
    private String agreementID;

    /** max clock speed */
    private String maxClockSpeed;

    /** total CPUs */
    private int totalCPUs;

    /** class name for logging */
    private static final String CLASSNAME = "com.ralrerix.web.objects.CPULicenseDetailsImpl";

    /** Constructor */
    CPULicenseDetailsImpl() {
        super();
        // The list is created here so that size, isEmpty and elements return 0, true and an empty
        // enumeration before any XML has been handled.
        machineList = new ArrayList();
    }

    public String getContractID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getContractID", "Property value", contractID);
        }

        return contractID;
    }

    public int getMaxCPUs() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMaxCPUs", "Property value", String.valueOf(maxCPUs));
        }

        return maxCPUs;
    }

    /**
     * Delegates to ArrayList.get, so an index outside 0 to size()-1 throws
     * IndexOutOfBoundsException; the finally block still logs the exit, with a null result.
     */
    public MachineCPUInfo get(int index) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
        }

        MachineCPUInfo machineInfo = null;
        try {
            machineInfo = (MachineCPUInfo) machineList.get(index);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "get", machineInfo);
            }

        }

        return machineInfo;
    }

    public int size() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(machineList.size()));
        }

        return machineList.size();
    }

    public boolean isEmpty() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(machineList.isEmpty()));
        }

        return machineList.isEmpty();
    }

    public Enumeration elements() {
        Enumeration enumeratn = Collections.enumeration(machineList);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "elements", "Property value", enumeratn);
        }

        return enumeratn;
    }

    public String getContractDate() {
        return contractDate;
    }

    public String getAgreementID() {
        return this.agreementID;
    }

    public String getMaxClockSpeed() {
        return maxClockSpeed;
    }

    /**
     * Index 0 holds the lead machine added by handleComplianceXML; on an empty list this throws
     * IndexOutOfBoundsException.
     */
    public MachineCPUInfo getLeadMachine() {
        return (MachineCPUInfo) machineList.get(0);
    }

    public int getTotalNumberOfCPUs() {
        return totalCPUs;
    }

    void handleComplianceXML(Attributes attList, SAXSupport objXMLSupport) {
        contractID = attList.getValue("contract_id");
        // Integer.parseInt throws NumberFormatException if max_cpus is absent or not an integer;
        // contractID has already been set by then.
        maxCPUs = Integer.parseInt(attList.getValue("max_cpus"));

        contractDate = attList.getValue("contract_date");
        agreementID = attList.getValue("sla_id");
        maxClockSpeed = attList.getValue("max_clock_speed");

        // Add the lead machine.
        String leadMachineName = attList.getValue("max_contract_machine_name");
        // A missing or non-numeric cpus_in_use throws NumberFormatException here, before the lead
        // machine is added to the list.
        int numLeadMachineCPUs = Integer.parseInt(attList.getValue("cpus_in_use"));
        MachineCPUInfoImpl machineInfo = new MachineCPUInfoImpl(leadMachineName, numLeadMachineCPUs);
        machineInfo.affinity = attList.getValue("affinity");

        try {
            // The clustering attribute defaults to false when absent; a malformed value is only
            // logged as a warning, and the machine is still added.
            machineInfo.clustered = SAXSupport.getBoolAttribute(attList, "clustering", false);
        } catch (SAXSupportException saxExc) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "handleComplianceXML", "EXCEPTION", saxExc);
        }
        machineList.add(machineInfo);

        // The total starts from the lead machine's CPUs only; ComplianceHandler adds the CPUs of
        // every other machine.
        totalCPUs = numLeadMachineCPUs;

        // handle the remaining machines
        new ComplianceHandler(objXMLSupport);
    }

    /**
     * Handles the machine elements of the compliance XML.
     */
    private class ComplianceHandler extends AbstractHandler {

        /**
         * Taken from list index 0 at construction, which is the lead machine added just before the
         * handler is created.
         */
        String leadMachineName;

        ComplianceHandler(SAXSupport objXMLSupport) {
            super(objXMLSupport);
            this.leadMachineName = ((MachineCPUInfoImpl) machineList.get(0)).machineName;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException {
            // Only machine elements at depth 2, as tracked by AbstractHandler, are counted;
            // machine elements at other depths are ignored.
            if (depth == 2 && "machine".equals(localName)) {
                // A machine element without n makes the name comparison below throw
                // NullPointerException, and one without a numeric cpus value makes parseInt throw
                // NumberFormatException.
                String machineName = atts.getValue("n");
                int numCPUS = Integer.parseInt(atts.getValue("cpus"));

                // the lead machine has already been added
                if (!machineName.equals(leadMachineName)) {
                    // Example: lead A with cpus_in_use 4 and machine elements A(4), B(2) and C(8)
                    // give the list A, B, C and a total of 4 + 2 + 8 = 14, because A's element is
                    // skipped.
                    machineList.add(new MachineCPUInfoImpl(machineName, numCPUS));
                    totalCPUs += numCPUS;
                }

            }
        }

        /**
         * Each machine is fully described by the attributes on its start tag, so end tags need no
         * handling.
         */
        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            // do nothing..
        }
    }

}
