/*
 * Entry point of the driver for the Simba DSI layer. The constructor registers the message source
 * and vendor name and sets default driver properties; version mapping or type failures there
 * become an ErrorException. Each createEnvironment call returns a new ULEnvironment bound to this
 * driver, and all driver-level logging goes to one DSILogger named "driver".
 */
package com.norrirex.odbc.simba;

import com.simba.dsi.core.impl.DSIDriver;
import com.simba.dsi.core.impl.DSILogger;
import com.simba.dsi.core.interfaces.IEnvironment;
import com.simba.dsi.core.utilities.Variant;
import com.simba.dsi.exceptions.IncorrectTypeException;
import com.simba.dsi.exceptions.NumericOverflowException;
import com.simba.support.LogLevel;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

import java.lang.management.ManagementFactory;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class ULDriver extends DSIDriver {

    private static final Logger LOGGER = Logger.getLogger(ULDriver.class);

    public static final String VENDOR_NAME = "Norrirex";
    public static final String DRIVER_NAME = "Norrirex ODBC";
    public static final int MAJOR_VERSION = 3;
    public static final int MINOR_VERSION = 0;

    private static final String LOG_NAME = "driver";

    public static final String RESOURCE_NAME = "messages";

    /**
     * Created per driver instance and returned by getDriverLog.
     */
    private DSILogger log = new DSILogger(LOG_NAME);

    public ULDriver() throws ErrorException {

        try {
            if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
                LogUtilities.logDebug(String.format("%s.<init>()", this), this.log);
            }
            m_msgSrc.registerMessages(DRIVER_NAME, MAJOR_VERSION, DRIVER_NAME);
            m_msgSrc.setVendorName(VENDOR_NAME);
            setDefaultProperties();

        } catch (IncorrectTypeException | NumericOverflowException e) {
            // Checked Simba exceptions from setDefaultProperties are turned into an
            // ErrorException; runtime exceptions are logged and rethrown.
            throw UltraLight.createErrorException(e, UltraLight.ERROR_GENERAL, "Failed to initiate ULDriver.");
        } catch (RuntimeException e) {
            LOGGER.error(String.format("ULDriver.<init>() error, caused by exception '%s'.",
                    e.getClass().getName()), e);
            throw e;
        }
    }

    @Override
    public IEnvironment createEnvironment() throws ErrorException {
        if (LogUtilities.shouldLogLevel(LogLevel.DEBUG, this.log)) {
            LogUtilities.logDebug(String.format("%s.createEnvironment()", this), this.log);
        }
        // No caching: each call returns a fresh environment.
        return new ULEnvironment(this);
    }

    @Override
    public DSILogger getDriverLog() {
        return this.log;
    }

    private void setDefaultProperties() throws ErrorException, IncorrectTypeException, NumericOverflowException {
        if (LogUtilities.shouldLogLevel(LogLevel.TRACE, log)) {
            LogUtilities.logFunctionEntrance(log);
        }

        setProperty(22, new Variant(3, 0L));

        setProperty(3, new Variant(0, DRIVER_NAME));
        // The number pattern 00 pads each part to two digits, so major 3 and minor 0 give
        // "03.00.0000".
        String driverVer = MessageFormat.format("{0,number,00}.{1,number,00}.0000",
                MAJOR_VERSION, MINOR_VERSION);
        setProperty(5, new Variant(0, driverVer));

        setProperty(10, new Variant(6, 0));
        setProperty(1000, new Variant(5, (short)1));
    }


    private static int id = 0;
    /**
     * Counter plus runtime MXBean name, for example "0$" followed by that name for the first
     * driver, so each toString is distinct in logs.
     */
    private String pid = (id++) + "$" + ManagementFactory.getRuntimeMXBean().getName();

    @Override
    public String toString() {
        return super.toString() + "$" + pid;
    }
}
