package com.ralrerix.web.certificate;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Extends DefaultCertificateProvider and restarts the ssl connector after a certificate is revoked.
 */
public class TomcatCertificateProvider extends DefaultCertificateProvider {
    /**
     * The class name used in log entries.
     */
    public static final String CLASSNAME = "com.ralrerix.web.certificate.TomcatCertificateProvider";

    /**
     * Revokes the certificate and restarts the ssl connector.
     *
     * @param certificateName certificate to be revoked
     * @throws MSTRCheckedException
     */
    @Override
    public void revokeCertificate(String certificateName) throws MSTRCheckedException {
        // The revocation is done before the restart, so a failed restart does not undo it.
        super.revokeCertificate(certificateName);

        try {
            restartConnector();
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "revokeCertificate", "EXCEPTION", new MSTRCheckedException(e));
        }
    }

    /**
     * Disables and reenables the ssl connector.
     *
     * @throws MalformedObjectNameException
     * @throws InstanceNotFoundException
     * @throws ReflectionException
     * @throws MBeanException
     */
    private void restartConnector() throws MalformedObjectNameException, InstanceNotFoundException,
            ReflectionException, MBeanException {
        ObjectName connectorPattern = new ObjectName(getSSLConnectorPattern());
        MBeanServer mbeanServer = null;
        ObjectName connector = null;
        for (MBeanServer mServer : MBeanServerFactory.findMBeanServer(null)) {
            // Only the first server whose query matches anything is used, and only the first
            // matching name in it; other matching connectors are not restarted.
            if (mServer.queryNames(connectorPattern, null).size() > 0) {
                mbeanServer = mServer;
                connector = (ObjectName) mServer.queryNames(connectorPattern, null).toArray()[0];
                break;
            }
        }

        // If no server matches the pattern, nothing is restarted and no error is raised.
        if (mbeanServer != null && connector != null) {
            mbeanServer.invoke(connector, "stop", null, null);
            try {
                // The pause between stop and start gives the connector time to shut down; an
                // interrupt cuts the wait short and start still runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            mbeanServer.invoke(connector, "start", null, null);
        }
    }
}
