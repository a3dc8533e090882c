package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerConfigurator;

/**
 * internal to the add ons.
 * @exclude
 */
class Log extends LoggerConfigurator
{
    /**
     * One shared logger for all add ons in this package.
     */
    public static final Logger logger=new Log().createLogger();
}
