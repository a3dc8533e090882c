/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.HealthCenterConnectors, part of the plug-in API
 * of the health-center diagnostics agent (another program of the maker, not available). Only the
 * members the operations console calls are here, written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HealthCenterConnectors {

    /**
     * Connects a console to a master health agent. The stand-in's master health agent runs in this
     * process for this machine: only an address of this machine is accepted, with the access code
     * set by the system property mcdgnstc.accessCode (empty when unset). The system is kept per
     * address, so a new connection sees what earlier ones changed.
     */
    public static class GUIToMHAConnector {

        private static final Map<String, SystemStub> SYSTEMS = new HashMap<String, SystemStub>();

        private final String mName;
        private final String mLogPath;
        private SystemStub mSystem;

        /** A connection; closing it disconnects the connector. */
        public class GUIToMHAConnection implements Closeable {
            public void close() {
                synchronized (GUIToMHAConnector.this) {
                    mSystem = null;
                }
            }
        }

        public GUIToMHAConnector(String name, String logPath) {
            mName = name;
            mLogPath = logPath;
        }

        private static boolean IsThisMachine(InetAddress address) {
            try {
                return address.isLoopbackAddress() || address.isAnyLocalAddress()
                        || NetworkInterface.getByInetAddress(address) != null;
            } catch (Exception e) {
                return false;
            }
        }

        public synchronized GUIToMHAConnection Connect(String address, int port, String accessCode) throws DiagnosticException {
            InetAddress inet;
            try {
                inet = InetAddress.getByName(address);
            } catch (Exception e) {
                throw new DiagnosticException("Unknown host: " + address);
            }
            if (!IsThisMachine(inet)) {
                throw new DiagnosticException("No master health agent answers at " + address + ":" + port);
            }
            String expected = java.lang.System.getProperty("mcdgnstc.accessCode", "");
            if (!expected.equals(accessCode == null ? "" : accessCode)) {
                throw new IncorrectAccessCodeException("The access code is not correct.");
            }
            synchronized (SYSTEMS) {
                String key = address.toUpperCase(Locale.ENGLISH) + ":" + port;
                SystemStub system = SYSTEMS.get(key);
                if (system == null) {
                    String node;
                    try {
                        node = InetAddress.getLocalHost().getHostName().toUpperCase(Locale.ENGLISH);
                    } catch (Exception e) {
                        node = address.toUpperCase(Locale.ENGLISH);
                    }
                    system = new SystemStub(node, address, port);
                    SYSTEMS.put(key, system);
                }
                mSystem = system;
            }
            return new GUIToMHAConnection();
        }

        /** The system of the current connection. */
        public synchronized SystemStub GetSystem() throws DiagnosticException {
            if (mSystem == null) {
                throw new DiagnosticException("Not connected to a master health agent.");
            }
            return mSystem;
        }
    }
}
