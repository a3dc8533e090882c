// Stand-in for the SAP NetWeaver portal runtime API: the portal's runtime. Services are
// registered by name (registerService); the user mapping service
// "com.sap.portal.usermapping.user_mapping" is there from the start, keeping logon data in memory.
// Logs write through java.util.logging.
package com.sapportals.portal.prt.runtime;

import com.sapportals.portal.prt.logger.ILogger;
import com.sapportals.portal.prt.service.usermapping.IUserMappingService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PortalRuntime {

	private static final Map<String, Object> services = new HashMap<String, Object>();

	static {
		services.put("com.sap.portal.usermapping.user_mapping", IUserMappingService.inMemory());
	}

	private static final IPortalRuntimeResources resources = new IPortalRuntimeResources() {
		public Object getService(String name) {
			synchronized (services) {
				return services.get(name);
			}
		}
	};

	public static void registerService(String name, Object service) {
		synchronized (services) {
			services.put(name, service);
		}
	}

	public static IPortalRuntimeResources getRuntimeResources() {
		return resources;
	}

	public static ILogger getLogger(String name) {
		final Logger logger = Logger.getLogger(name);
		return new ILogger() {
			public boolean isActive() {
				return logger.isLoggable(Level.INFO) || logger.isLoggable(Level.SEVERE);
			}

			public void severe(String message) {
				logger.severe(message);
			}

			public void warning(String message) {
				logger.warning(message);
			}

			public void info(String message) {
				logger.info(message);
			}
		};
	}
}
