// Stand-in for the WebLogic server log (weblogic.logging.NonCatalogLogger), with the members the
// BEA portlet's PortletLogHandler calls; writes through java.util.logging under the given name.
package weblogic.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NonCatalogLogger {

	private final Logger logger;

	public NonCatalogLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public void error(String message) {
		logger.log(Level.SEVERE, message);
	}

	public void warning(String message) {
		logger.log(Level.WARNING, message);
	}

	public void info(String message) {
		logger.log(Level.INFO, message);
	}
}
