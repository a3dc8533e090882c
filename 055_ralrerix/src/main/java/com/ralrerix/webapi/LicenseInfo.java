package com.ralrerix.webapi;

import java.net.InetAddress;

/**
 * Facts about the machine the web server runs on, as reported to the server
 * (WebLicenseManagementHelper): its address, operating system, processor count and Java runtime.
 */
class LicenseInfo {

    private static final LicenseInfo instance = new LicenseInfo();

    static LicenseInfo getInstance() {
        return instance;
    }

    /**
     * The number of processors and where it was read.
     */
    static class ProcessorCount {
        private final int count;
        private final String source;

        ProcessorCount(int count, String source) {
            this.count = count;
            this.source = source;
        }

        int getCount() {
            return count;
        }

        String getSource() {
            return source;
        }
    }

    ProcessorCount getProcessorCount() {
        return new ProcessorCount(Runtime.getRuntime().availableProcessors(), "jvm");
    }

    /**
     * The address of this machine, or its loopback address when it cannot be found.
     */
    String getMachineIdentifier() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    String getOSName() {
        return System.getProperty("os.name");
    }

    String getOSVersion() {
        return System.getProperty("os.version");
    }

    String getJavaVersion() {
        return System.getProperty("java.version");
    }

    String getJavaVendor() {
        return System.getProperty("java.vendor");
    }
}
