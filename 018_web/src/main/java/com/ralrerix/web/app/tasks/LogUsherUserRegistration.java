package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * Holds the logger of user registrations through the identity service, kept apart from the
 * package's logger so that it can be written to its own file.
 */
class LogUsherUserRegistration extends LoggerConfigurator {
	static final Logger logger = new LogUsherUserRegistration().createLogger();
}
