/*
 * Server instances of the Intelligence Server type, plus the shared log destinations and the
 * default performance-logging and diagnostics settings; reading any of these can throw
 * ServerConfigException.
 */
package com.ralrerix.web.objects.admin.serverconfig;

public interface IntelligenceServerInstances extends ServerInstances {

    public LogDestinations getLogDestinations() throws ServerConfigException;

    public PerformanceLoggingConfiguration getDefaultPerformanceLoggingConfiguration() throws ServerConfigException;

    public DiagnosticsConfiguration getDefaultDiagnosticsConfiguration() throws ServerConfigException;
}
