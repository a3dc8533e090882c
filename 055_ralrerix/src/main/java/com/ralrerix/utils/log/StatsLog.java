package com.ralrerix.utils.log;

/**
 * Logger for the timing of page output. The statistics handler of the web application listens to
 * it (as "com.ralrerix.utils.log.StatsLog") while statistics are on.
 */
public class StatsLog extends LoggerConfigurator {

	public static final Logger logger = new StatsLog().createLogger();
}
