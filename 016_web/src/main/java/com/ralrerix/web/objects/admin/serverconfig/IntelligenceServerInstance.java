package com.ralrerix.web.objects.admin.serverconfig;

public interface IntelligenceServerInstance extends ServerInstance {

    /**
     * Get the Metadata Server login I connect with
     * @return Metadata Server login I connect with
     */
    public String getMDLogin();

    /**
     * Set the Metadata Server login I connect with
     * @param mdL Metadata Server login I connect with
     * @param mdP Metadata Server password I connect with
     */
    public void setMDLogin(String mdL, String mdP);

    /**
     * Get the Metadata Server DSN I connect with
     * @return Metadata Server DSN I connect with
     */
    public String getMDDataSourceName();

    /**
     * Set the Metadata Server DSN I connect with
     * @param mdDataSourceName Metadata Server DSN I connect with
     */
    public void setMDDataSourceName(String mdDataSourceName);

    /**
     * Get the Metadata server ODBC Settings I connect with
     * @return Metadata Server ODBC Settings I connect with
     */
    public String getMDODBCSettings();

    /**
     * Set the Metadata server ODBC Settings I connect with
     * @param mdODBCSettings Metadata Server ODBC Settings I connect with
     */
    public void setMDODBCSettings(String mdODBCSettings);

    /**
     * Get the Certificate path for SSL
     * @return Certificate path for SSL
     */
    public String getCertificatePath();

    /**
     * Set the Certificate path for SSL
     * @param certificatePath Certificate path for sSL
     */
    public void setCertificatePath(String certificatePath);

    /**
     * Get the Key path for SSL
     * @return Key path for SSL
     */
    public String getKeyPath();

    /**
     * Set the Key path for SSL
     * @param keyPath key path for sSL
     */
    public void setKeyPath(String keyPath);

    /**
     * Get the SSL port
     * @return SSL  port
     */
    public int getSSLPort();

    /**
     * Set the SSL port
     * @param sslPort SSL port
     */
    public void setSSLPort(int sslPort);

    /**
     * Get the SSLCC port
     * @return SSLCC  port
     */
    public int getSSLCCPort();

    /**
     * Set the SSLCC port
     * @param sslCcPort SSLCC port
     */
    public void setSSLCCPort(int sslCcPort);

    /**
     * Get Verify certificate
     * @return verifycertificate (1 = on, 0 = off)
     */
    public int getVerifyCertificate();

    /**
     * setCertificate Verification
     * @param verifyCertificate (1 = on, 0 = off)
     */
    public void setVerifyCertificate(int verifyCertificate);

    /**
     * Set the certificate key password for SSL
     * @param certificateKeyPassword certificate key password
     */
    public void setCertificateKeyPassword(String certificateKeyPassword);

    /**
     * Get the CA Certificate path for SSL
     * @return CA Certificate path for SSL
     */
    public String getCACertificatePath();

    /**
     * Set the CA Certificate path for SSL
     * @param caCertificatePath CA Certificate path for sSL
     */
    public void setCACertificatePath(String caCertificatePath);

    /**
     * Get the Metadata table prefix I connect with
     * @return Metadata table prefix I connect with
     */
    public String getMDTablePrefix();

    /**
     * Set the Metadata table prefix I connect with
     * @param mdTablePrefix Metadata table prefix I connect with
     */
    public void setMDTablePrefix(String mdTablePrefix);

    /**
     * Get the Metadata temp table prefix I connect with
     * @return Metadata temp table prefix I connect with
     */
    public String getMDTempTablePrefix();

    /**
     * Set the Metadata temp table prefix I connect with
     * @param mdTempTablePrefix Metadata temp table prefix I connect with
     */
    public void setMDTempTablePrefix(String mdTempTablePrefix);

    /**
     * Get the Metadata TCP port number I connect with
     * @return Metadata TCP port number I connect with
     */
    public int getTCPPortNumber();

    /**
     * Set the Metadata TCP port number I connect with
     * @param tcpPortNumber Metadata TCP port number I connect with
     */
    public void setTCPPortNumber(int tcpPortNumber);

    /**
     * Get the REST API port number I connect with.
     *
     * @return REST API port number I connect with.
     */
    public Integer getRestPortNumber();

    /**
     * Set the REST API port number I connect with.
     *
     * @param portNumber REST API port number I connect with.
     */
    public void setRestPortNumber(int portNumber);

    /**
     * Get the REST API path I connect with.
     *
     * @return REST API path I connect with.
     */
    public String getRestApiPath();

    /**
     * Set the REST API path I connect with.
     *
     * @param restApiPath REST API path I connect with.
     */
    public void setRestApiPath(String restApiPath);

    /**
     * Get the Processor Affinity Mask
     * @return Processor Affinity Mask
     */
    public int getProcessorAffinityMask();

    /**
     * Set the Processor Affinity Mask
     * @param affinityMask Processor Affinity Mask
     */
    public void setProcessorAffinityMask(int affinityMask);

    /**
     * Set the server definition name
     * @param serverDefName server definition name
     */
    public void setServerDefName(String serverDefName);

    public String getServerDefName();

    /**
     * This method returns the diagnostics on the basis of whether the global object already exists
     * If it does, then the same is returned; otherwise it is populated and returned
     */
    public DiagnosticsConfiguration getDiagnosticsConfiguration() throws ServerConfigException;

    /**
     * This method returns the perf logging on the basis of whether the global object already exists
     * If it does, then the same is returned; otherwise it is populated and returned
     */
    public PerformanceLoggingConfiguration getPerformanceLoggingConfiguration() throws ServerConfigException;

    /**
     * This method returns whether perf monitoring is enabled/disabled
     */
    public boolean isPerformanceMonitoringEnabled();

    /**
     * This method sets whether perf monitoring is enabled/disabled
     */
    public void setPerformanceMonitoringEnabled(boolean isMonitoringEnabled);

    /**
     * This method returns whether process affinity is supported or not
     */
    public boolean isProcessorAffinitySupported();

    /**
     * Get the serialized processor affinity mask
     * @return serialized processor affinity mask
     */
    public String getSerializedAffinity();

    /**
     * Set the BitmapAffinity Mask
     * @param serializedAffinityMask Bitmap Affinity Mask
     */
    public void setProcessorAffinityMask(String serializedAffinityMask);

    /**
     * {@inheritDoc}
     */
    public int getODBCCharacterEncoding();

    /**
     * {@inheritDoc}
     */
    public void setODBCCharacterEncoding(int charEncoding);
}
