package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.DeltaProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.SAXException;

/**
 * Represents a Intelligence Server instance within a cluster that the WebObjectsFactory is connected to.
 * <br><br>
 * You don't actually instantiate this object.  Instead, you
 * call methods on existing objects which will return instances of this
 * object.
 *
 */
class IntelligenceServerInstanceImpl extends ServerInstanceImpl implements IntelligenceServerInstance {
    
    //Metadata login and password
    private String mdL;
    private String mdP;

    private boolean passwordSet;

    private String mdDataSourceName;
    private String mdODBCSettings;
    private String serverDefName;
    private String mdTablePrefix;
    private String mdTempTablePrefix;
    private int tcpPortNumber;
    private Integer restPortNumber;
    private String restApiPath;

    @Deprecated
    private int affinityMask;
    private String serializedAffinityMask;

    private boolean tcpPortNumberExists;
    private boolean affinityMaskExists;

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstanceImpl";

    private PerformanceLoggingConfigurationImpl perfLoggingConfig;
    private DiagnosticsConfigurationImpl diagLoggingConfig;
    private boolean parseLoggingDetails = false;
    private boolean isMonitoringEnabled;
    private boolean processorAffinitySupported;
    
    private int charEncoding;

    private DeltaProperties sslPrs;

    /**
     * Construct a new instance of this object associated with the
     * given instance in the given system.
     *
     * @param ownerSystem Server System I belong to
     * @param instance Server Instance within the system
     */
    IntelligenceServerInstanceImpl(ServerMachineImpl ownerSystem, String instance) {
        // 1 is the Intelligence Server instance type
        super(ownerSystem, instance, 1);
        perfLoggingConfig = null;
        diagLoggingConfig = null;
    }

    /**
     * Initialize the data members to default values
     */
    @Override
    void reset() {
        super.reset();

        mdL = "";
        mdP = "";
        passwordSet = false;
        mdDataSourceName = "";
        mdODBCSettings = "";
        serverDefName= "";
        mdTablePrefix = "";
        mdTempTablePrefix = "";
        tcpPortNumber = 0;
        restPortNumber = null;
        restApiPath = null;
        tcpPortNumberExists = false;
        affinityMask = 0;
        serializedAffinityMask = "";
        affinityMaskExists = false;
        perfLoggingConfig = null;
        isMonitoringEnabled = true;
        processorAffinitySupported = true;
        charEncoding = -1;
        sslPrs = new DeltaProperties();
        resetSSLProps();
    }

    void resetSSLProps() {
        sslPrs.initialize("certificate_path", "");
        sslPrs.initialize("key_path", "");
        sslPrs.initialize("certificate_key_password", "");
        sslPrs.initialize("ssl_port", 0);
        sslPrs.initialize("ssl_cc_port", 0);
        sslPrs.initialize("verify_certificate", 0);
        sslPrs.initialize("ca_certificate_path", "");
    }

    /**
     * Get the Metadata Server login I connect with
     * @return Metadata Server login I connect with
     */
    public String getMDLogin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDLogin", "Property value", mdL + "");
		}
        return mdL;
    }

    /**
     * Set the Metadata Server login I connect with
     * @param mdL Metadata Server login I connect with
     * @param mdP Metadata Server password I connect with
     */
    public void setMDLogin(String mdL, String mdP) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDLogin", "Property value", mdL + "");
		}
        setModified(true);
        this.mdL = mdL;
        this.passwordSet = true;
        this.mdP = mdP;
    }

    /**
     * Get the Metadata Server DSN I connect with
     * @return Metadata Server DSN I connect with
     */
    public String getMDDataSourceName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDDataSourceName", "Property value", mdDataSourceName + "");
		}
        return mdDataSourceName;
    }

    /**
     * Set the Metadata Server DSN I connect with
     * @param mdDataSourceName Metadata Server DSN I connect with
     */
    public void setMDDataSourceName(String mdDataSourceName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDDataSourceName", "Property value", mdDataSourceName + "");
		}
        setModified(true);
        this.mdDataSourceName = mdDataSourceName;
    }
    /**
     * Get the Metadata server ODBC Settings I connect with
     * @return Metadata Server ODBC Settings I connect with
     */
    public String getMDODBCSettings() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDODBCSettings", "Property value", mdODBCSettings + "");
		}
        return mdODBCSettings;
    }

    /**
     * Set the Metadata server ODBC Settings I connect with
     * @param mdODBCSettings Metadata Server ODBC Settings I connect with
     */
    public void setMDODBCSettings(String mdODBCSettings) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDODBCSettings", "Property value", mdODBCSettings + "");
		}
        setModified(true);
        this.mdODBCSettings = mdODBCSettings;
    }

    /**
     * Get the Certificate path for SSL
     * @return Certificate path for SSL
     */
    public String getCertificatePath() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getCertificatePath", "Property value", sslPrs.get("certificate_path"));
		}
        return sslPrs.get("certificate_path");
    }

    /**
     * Set the Certificate path for SSL
     * @param certificatePath Certificate path for sSL
     */
    public void setCertificatePath(String certificatePath) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setCertificatePath", "Property value", sslPrs.get("certificate_path"));
		}
        setModified(true);
        sslPrs.set("certificate_path", certificatePath);
        //to initialize the old value of the property:
        sslPrs.initialize("certificate_path", certificatePath);
    }
    /**
     * Get the Key path for SSL
     * @return Key path for SSL
     */
    public String getKeyPath() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getKeyPath", "Property value", sslPrs.get("key_path"));
		}
        return sslPrs.get("key_path");
    }

    /**
     * Set the Key path for SSL
     * @param keyPath key path for sSL
     */
    public void setKeyPath(String keyPath) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setKeyPath", "Property value", sslPrs.get("key_path"));
		}
        setModified(true);
        sslPrs.set("key_path", keyPath);
        //to initialize the old value of the property:
        sslPrs.initialize("key_path", keyPath);
    }
    /**
     * Get the SSL port
     * @return SSL  port
     */
    public int getSSLPort() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSSLPort", "Property value", Integer.valueOf(sslPrs.getInt("ssl_port")));
		}
        return sslPrs.getInt("ssl_port");
    }

    /**
     * Set the SSL port
     * @param sslPort SSL port
     */
    public void setSSLPort(int sslPort) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSSLPort", "Property value", Integer.valueOf(sslPrs.getInt("ssl_port")));
		}
        setModified(true);
        sslPrs.set("ssl_port", sslPort);
    }

    /**
     * Get the SSLCC port
     * @return SSLCC  port
     */
    public int getSSLCCPort() {
        return sslPrs.getInt("ssl_cc_port");
    }

    /**
     * Set the SSLCC port
     * @param sslCcPort SSLCC port
     */
    public void setSSLCCPort(int sslCcPort) {
        setModified(true);
        sslPrs.set("ssl_cc_port", sslCcPort);
    }

    /**
     * Get Verify certificate
     * @return verifycertificate (1 = on, 0 = off)
     */
    public int getVerifyCertificate() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getVerifyCertificate", "Property value",
					Integer.valueOf(sslPrs.getInt("verify_certificate")));
		}
        return sslPrs.getInt("verify_certificate");
    }

    /**
     * setCertificate Verification
     * @param verifyCertificate (1 = on, 0 = off)
     */
    public void setVerifyCertificate(int verifyCertificate) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setVerifyCertificate", "Property value",
					Integer.valueOf(sslPrs.getInt("verify_certificate")));
		}
        setModified(true);
        sslPrs.set("verify_certificate", verifyCertificate);
    }

    /**
     * Set the certificate key password for SSL
     * @param certificateKeyPassword certificate key password
     */
    public void setCertificateKeyPassword(String certificateKeyPassword) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setCertificateKeyPassword", "Property value");
		}
        setModified(true);
        sslPrs.set("certificate_key_password", certificateKeyPassword);
    }

    /**
     * Get the CA Certificate path for SSL
     * @return CA Certificate path for SSL
     */
    public String getCACertificatePath() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCACertificatePath", "Property value", sslPrs.get("ca_certificate_path"));
        }
        return sslPrs.get("ca_certificate_path");
    }

    /**
     * Set the CA Certificate path for SSL
     * @param caCertificatePath CA Certificate path for sSL
     */
    public void setCACertificatePath(String caCertificatePath) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setCACertificatePath", "Property value", sslPrs.get("ca_certificate_path"));
        }
        setModified(true);
        sslPrs.set("ca_certificate_path", caCertificatePath);
        //to initialize the old value of the property
        sslPrs.initialize("ca_certificate_path", caCertificatePath);
    }

    /**
     * Get the Metadata table prefix I connect with
     * @return Metadata table prefix I connect with
     */
    public String getMDTablePrefix() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDTablePrefix", "Property value", mdTablePrefix + "");
		}
        return mdTablePrefix;
    }

    /**
     * Set the Metadata table prefix I connect with
     * @param mdTablePrefix Metadata table prefix I connect with
     */
    public void setMDTablePrefix(String mdTablePrefix) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDTablePrefix", "Property value", mdTablePrefix + "");
		}
        setModified(true);
        this.mdTablePrefix = mdTablePrefix;
    }

    /**
     * Get the Metadata temp table prefix I connect with
     * @return Metadata temp table prefix I connect with
     */
    public String getMDTempTablePrefix() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDTempTablePrefix", "Property value", mdTempTablePrefix + "");
		}
        return mdTempTablePrefix;
    }

    /**
     * Set the Metadata temp table prefix I connect with
     * @param mdTempTablePrefix Metadata temp table prefix I connect with
     */
    public void setMDTempTablePrefix(String mdTempTablePrefix) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDTempTablePrefix", "Property value", mdTempTablePrefix + "");
		}
        setModified(true);
        this.mdTempTablePrefix = mdTempTablePrefix;
    }

    /**
     * Get the Metadata TCP port number I connect with
     * @return Metadata TCP port number I connect with
     */
    public int getTCPPortNumber() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getTCPPortNumber", "Property value", tcpPortNumber + "");
		}
        return tcpPortNumber;
    }

    /**
     * Set the Metadata TCP port number I connect with
     * @param tcpPortNumber Metadata TCP port number I connect with
     */
    public void setTCPPortNumber(int tcpPortNumber) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setTCPPortNumber", "Property value", tcpPortNumber + "");
		}
        setModified(true);
        this.tcpPortNumberExists = true;
        this.tcpPortNumber = tcpPortNumber;
    }

    /**
     * Get the REST API port number I connect with.
     *
     * @return REST API port number I connect with.
     */
    public Integer getRestPortNumber() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getRestPortNumber", "Property value", restPortNumber + "");
		}

        return restPortNumber;
    }

    /**
     * Set the REST API port number I connect with.
     *
     * @param portNumber REST API port number I connect with.
     */
    public void setRestPortNumber(int portNumber) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setRestPortNumber", "Property value", portNumber + "");
		}

        setModified(true);
        restPortNumber = portNumber;
    }

    /**
     * Get the REST API path I connect with.
     *
     * @return REST API path I connect with.
     */
    public String getRestApiPath() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getRestApiPath", "Property value", restApiPath + "");
		}

        return restApiPath;
    }

    /**
     * Set the REST API path I connect with.
     *
     * @param restApiPath REST API path I connect with.
     */
    public void setRestApiPath(String restApiPath) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setRestApiPath", "Property value", restApiPath + "");
		}

        setModified(true);
        this.restApiPath = restApiPath;
    }

    /**
     * Get the Processor Affinity Mask
     * @return Processor Affinity Mask
     */
    @Deprecated
    public int getProcessorAffinityMask() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProcessorAffinityMask", "Property value", affinityMask + "");
		}
        return affinityMask;
    }

    /**
     * Set the Processor Affinity Mask
     * @param affinityMask Processor Affinity Mask
     */
    @Deprecated
    public void setProcessorAffinityMask(int affinityMask) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setProcessorAffinityMask", "Property value", affinityMask + "");
		}
        this.affinityMask = affinityMask;
    }

    /**
     * Set the server definition name
     * @param serverDefName server definition name
     */
    public void setServerDefName(String serverDefName) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setServerDefName", "Property value", serverDefName + "");
		}
        setModified(true);
        this.serverDefName = serverDefName;
    }

    public String getServerDefName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerDefName", "Property value", serverDefName + "");
		}
        return serverDefName;
    }

    /**
     * Handle the InstanceXML element of the response
     * @param handler
     */
    void handleInstanceXML(SAXSupport handler) {
        new InstanceHandler(handler);
    }

    /**
     * Get an XML string representing this object's configuration.
     * Required by ServerInstanceImpl.save()
     * @return XML string representing this object's configuration
     */
    String getConfigurationXML() {
        StringBuffer result = new StringBuffer(512);
        XMLBuilder builder = new XMLBuilder(result);

        builder.addChild("configuration").addAttribute("n", getName());

        builder.addChild("metadata");
        if (passwordSet) { 
            builder.addChild("login")
                .addAttribute("pwd", mdP)
                .addText(mdL);
            builder.closeElement();
        }
        builder.addChild("performance_monitor_enabled").addText(isMonitoringEnabled ? "1" : "0");
        builder.closeElement();

        builder.addChild("odbc")
            .addAttribute("dsn", mdDataSourceName)
            .addText(mdODBCSettings);
        builder.closeElement();
        
        builder.addChild("table_prefix")
            .addText(mdTablePrefix);
        builder.closeElement();

        builder.addChild("temp_table_prefix")
            .addText(mdTempTablePrefix);
        builder.closeElement();
        
        // These elements must be closed after all children have been added.
        builder.closeElements("metadata", true);

        if (sslPrs.isModified()) {
            builder.addChild("ssl");
            SSLMLBuilderVisitor visitor = new SSLMLBuilderVisitor(builder);
            sslPrs.visit(visitor, false);
            builder.closeElements("ssl", true);
        }

        builder.addChild("svrd")
            .addAttribute("n", serverDefName);
        builder.closeElement();

        if (tcpPortNumberExists) {
            builder.addChild("tcp_port_number").addText(String.valueOf(tcpPortNumber));
            builder.closeElement();
        }

        if (null != restPortNumber) {
            builder.addChild("rest_port_number").addText(String.valueOf(restPortNumber));
            builder.closeElement();
        }

        if (null != restApiPath) {
            builder.addChild("rest_api_path").addText(restApiPath);
            builder.closeElement();
        }

        if (affinityMaskExists) {
            builder.addChild("processor_affinity_mask").addText(serializedAffinityMask);
            builder.closeElement();
        }
        if (charEncoding != -1) {
            builder.addChild("odbc_character_set_encoding").addText(String.valueOf(charEncoding)).closeElement();
        }
        builder.closeAll();

        return builder.toString();
    }

    /**
     * This method returns the diagnostics on the basis of whether the global object already exists
     * If it does, then the same is returned; otherwise it is populated and returned
     */
    @Override
    public DiagnosticsConfiguration getDiagnosticsConfiguration() throws ServerConfigException {
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDiagnosticsConfiguration", "ENTRY");
        }
        try {
            if (diagLoggingConfig == null) {
                parseLoggingDetails = true;
                try {
                    populate();
                }
                finally {
                    parseLoggingDetails = false;
                }
            }
            return diagLoggingConfig;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getDiagnosticsConfiguration", "RETURN", diagLoggingConfig);
            }
        }
    }

    /**
     * This method returns the perf logging on the basis of whether the global object already exists
     * If it does, then the same is returned; otherwise it is populated and returned
     */
    @Override
    public PerformanceLoggingConfiguration getPerformanceLoggingConfiguration() throws ServerConfigException {
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getPerformanceLoggingConfiguration", "ENTRY");
        }
        try {
            if (perfLoggingConfig == null) {
                parseLoggingDetails = true;
                try {
                    populate();
                }
                finally {
                    parseLoggingDetails = false;
                }
            }
            return perfLoggingConfig;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getPerformanceLoggingConfiguration", "RETURN", perfLoggingConfig);
            }
        }
    }

    /**
     * This method returns whether perf monitoring is enabled/disabled
     */
    public boolean isPerformanceMonitoringEnabled() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isPerformanceMonitoringEnabled", "Property value", isMonitoringEnabled + "");
		}

        return isMonitoringEnabled;
    }

    /**
     * This method sets whether perf monitoring is enabled/disabled
     */
    public void setPerformanceMonitoringEnabled(boolean isMonitoringEnabled) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setPerformanceMonitoringEnabled", "Property value", isMonitoringEnabled + "");
		}
        this.isMonitoringEnabled  = isMonitoringEnabled;
        setModified(true);
    }

    /**
     * This method returns whether process affinity is supported or not
     */
    public boolean isProcessorAffinitySupported() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isProcessorAffinitySupported", "Property value", processorAffinitySupported + "");
		}

        return processorAffinitySupported;
    }

    /**
     * Get the serialized processor affinity mask
     * @return serialized processor affinity mask
     */
    @Override
    public String getSerializedAffinity() {
        return serializedAffinityMask;
    }

    /**
     * Set the BitmapAffinity Mask
     * @param serializedAffinityMask Bitmap Affinity Mask
     */
    @Override
    public void setProcessorAffinityMask(String serializedAffinityMask) {
        setModified(true);
        affinityMaskExists = true;
        this.serializedAffinityMask = serializedAffinityMask;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getODBCCharacterEncoding() {
        return this.charEncoding;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setODBCCharacterEncoding(int charEncoding) {
        if (charEncoding != this.charEncoding) {
            setModified(true);
            this.charEncoding = charEncoding;
        }
    }

    /**
     * Actually handle the instance - this is called from the main (outer) class
     */
    private class InstanceHandler extends AbstractHandler {

        InstanceHandler() {
        }

        InstanceHandler(SAXSupport handler) {
            super(handler);
        }

        /**
         * Handle an XML start tag
         * @param namespaceURI
         * @param sName
         * @param qName
         * @param attrs
         * @exception SAXException
         */
        @Override
        protected void doStartElement(String namespaceURI, String sName, // simple name
                String qName, // qualified name
                AttributesXt attrs) throws SAXException {

            if (depth == 1) {
                // consume attrs immediately or they get corrupted.
                if (sName.equals("svrd")) {
                    String ver = attrs.getValue("n"); // serverdef name
                    if (ver != null) {
                        serverDefName = ver;
                    }
                } else if (sName.equals("performance_counters") && parseLoggingDetails) {
                    perfLoggingConfig = new PerformanceLoggingConfigurationImpl(getOwnerMachine(), IntelligenceServerInstanceImpl.this);
                    perfLoggingConfig.handlePerformanceCountersXML(parser, sName, attrs);
                } else if (sName.equals("diagnostics") && parseLoggingDetails) {
                    diagLoggingConfig = new DiagnosticsConfigurationImpl(getOwnerMachine(), IntelligenceServerInstanceImpl.this);
                    diagLoggingConfig.handleDiagnosticsXML(parser, sName, attrs);
                } else if ( sName.equals("processor_affinity_mask")) {
                    processorAffinitySupported = attrs.getBoolValue("is_supported", false );
                }
            } else if (depth == 2) {
                if (sName.equals("odbc")) {
                    String ver = attrs.getValue("dsn"); // data source name
                    if (ver != null) {
                        mdDataSourceName = ver;
                    }
                } else if (sName.equals("certificate_path")) {
                    sslPrs.initialize("certificate_path", attrs.getStrValue("n", ""));
                } else if (sName.equals("key_path")) {
                    sslPrs.initialize("key_path", attrs.getStrValue("n", ""));
                } else if (sName.equals("ca_certificate_path")) {
                    sslPrs.initialize("ca_certificate_path", attrs.getStrValue("n", ""));
                }
            }
        }

        /**
         * Handle an XML end tag
         * @param namespaceURI
         * @param sName
         * @param qName
         * @exception SAXException
         */
        @Override
        protected void doEndElement(String namespaceURI, String sName, String qName) throws SAXException {
            if (depth == 1) {
                if (sName.equals("tcp_port_number")) {
                    try {
                        tcpPortNumber = Integer.parseInt(getText());
                    } catch (NumberFormatException ex) {
                        tcpPortNumberExists = false;
                    }
                } else if (sName.equals("rest_port_number")) {
                    try {
                        restPortNumber = Integer.parseInt(getText());
                    } catch (NumberFormatException ex) {
                        restPortNumber = null;
                    }
                } else if (sName.equals("rest_api_path")) {
                    restApiPath = getText();
                } else if (sName.equals("processor_affinity_mask")) {
                    affinityMaskExists = true;
                    serializedAffinityMask = getText();
                } else if (sName.equals("performance_monitor_enabled")) {
                    isMonitoringEnabled = !"0".equals(getText());
                } else if ("odbc_character_set_encoding".equals(sName)) {
                    charEncoding = Integer.parseInt(getText());
                }

            } else if (depth == 2) {
                if (sName.equals("login")) {
                    mdL = getText();
                }
                if (sName.equals("odbc")) {
                    mdODBCSettings = getText();
                } else if (sName.equals("table_prefix")) {
                    mdTablePrefix = getText();
                } else if (sName.equals("temp_table_prefix")) {
                    mdTempTablePrefix = getText();
                } else if (sName.equals("ssl_port")) {
                    sslPrs.set("ssl_port", getIntValue());
                } else if (sName.equals("verify_certificate")) {
                    sslPrs.set("verify_certificate", getIntValue());
                } else if (sName.equals("ssl_cc_port")) {
                    sslPrs.set("ssl_cc_port", getIntValue());
                }
            }

        }
    }

    /**
     * This inner class handles updating the MLBuilder with SSL properties which have changed.
     */
    private static class SSLMLBuilderVisitor implements DeltaProperties.Visitor {
        XMLBuilder builder;

        SSLMLBuilderVisitor(XMLBuilder builder) {
            this.builder = builder;
        }
        public void start() {}
        public void end() {}

        public void changedProperty(String key, String oldValue, String newValue) {
            if (oldValue == null) {
                oldValue = "";
            }
            if (newValue == null) {
                newValue = "";
            }

            builder.addChild(key);

            if (StringUtils.isEqual("ssl_port", key)
                    || StringUtils.isEqual("verify_certificate", key)
                    || StringUtils.isEqual("ssl_cc_port", key)) {
                builder.addText(newValue);
            } else if (StringUtils.isEqual("certificate_key_password", key)) {
                builder.addAttribute("pwd", newValue);
            } else {
                builder.addAttribute("n", newValue);
            } 

            builder.closeElement();
        }
        public void unchangedProperty(String key, String value) {
            if (StringUtils.isEqual("certificate_key_password", key)) {
                if (value == null) {
                    value = "";
                }
                builder.addChild(key);
                builder.addAttribute("pwd", value);
                builder.closeElement();
            }
        }
        public void start(String oldPrefix) {}
        public void end(String newPrefix) {}
    }
}
