/*
 * Writes performance records as CSV lines to per-category files under DRIVER_HOME/Log/Performance.
 * At class load, /performance-log.properties is read from the classpath, and each key whose value
 * is TRUE gets a logger bound to a RollingFileOutputStream named after the key. getLogger hands
 * out that logger or a shared disabled one whose calls do nothing. A logger writes its category's
 * header row when its file starts empty and again whenever the stream invokes the listener
 * callback, and closeAll flushes and closes the streams.
 */
package com.norrirex.util;

import com.norrirex.jdbc.JdbcDriver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.log4j.Logger;

public class PerformanceLogger
implements RollingFileOutputStream.Listener {
  private static final Logger LOG = Logger.getLogger(PerformanceLogger.class);
  private static final CSVFormat CSV_FORMAT = CSVFormat.DEFAULT;
  private static final DateFormat TS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /**
   * HEADERS must be declared before LOGGERS: static fields initialize in textual order, and
   * initLoggers reads HEADERS while building loggers.
   */
  private static final TreeMap<String,String[]> HEADERS = initHeaders();
  private static TreeMap<String,String[]> initHeaders() {
    // Keys are case-insensitive, so a property named Session still finds the session headers.
    TreeMap<String,String[]> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    m.put("session",       new String[]{"session_name","session_ceate_at","session_close_at","socket_name","remote_address"        });
    m.put("request",       new String[]{"session_name","requst_seq","request","request_create_at","request_close_at","query","response","error"});
    m.put("socket",        new String[]{"session_name","socket_name","remote_address","socket_create_at","socket_close_at"                        });
    m.put("connection",    new String[]{"session_name","connection_name","connection_create_at","connection_close_at"                             });
    m.put("statement",     new String[]{"connection_name","statement_name","statement_create_at","statement_close_at"                             });
    m.put("resultset",     new String[]{"statement_name","resultset_name","resultset_create_at","resultset_close_at"                             });
    m.put("cognos",        new String[]{"client_name","client_created_at","client_closed_at","conn_settings","dispatcher_url"                    });
    m.put("cognos_pool",    new String[]{"action","action_start_at","action_end_at","client_name","active","idle"                                });
    m.put("cognos_action", new String[]{"client_name","action","action_start_at","action_end_at","parameters"                                  });
    return m;
  }


  private static final TreeMap<String,PerformanceLogger> LOGGERS = initLoggers();
  private static final PerformanceLogger NOOP_LOGGER = new PerformanceLogger();

  private static TreeMap<String,PerformanceLogger> initLoggers() {
    File dir = new File(JdbcDriver.DRIVER_HOME, "Log");
    dir = new File(dir, "Performance");
    if (! dir.exists()) {
      if (!dir.mkdirs()) {
        LOG.info(String.format("Cannot create directory '%s', performance log is disabled.",dir));
      }
    }
    TreeMap<String,PerformanceLogger> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    String propFile = "/performance-log.properties";
    try (InputStream in = PerformanceLogger.class.getResourceAsStream(propFile)) {
      if (in == null) {
        LOG.info(String.format("Cannot load configuration '%s', performance log is disabled.",propFile));
      } else {
        Properties props = new Properties();
        props.load(in);
        for (Object obj: props.keySet()) {
          String name = (String)obj;
          String value = props.getProperty(name);
          // Values other than TRUE (in any case, with surrounding spaces ignored) leave the
          // category out of LOGGERS, so getLogger returns NOOP_LOGGER for it.
          if (value!=null && value.trim().equalsIgnoreCase("TRUE")) {
            RollingFileOutputStream rfos = new RollingFileOutputStream(new File(dir,name+".csv"), 10_362_880, 10);
            String[] headers = HEADERS.get(name);
            PerformanceLogger logger = new PerformanceLogger(name,true,headers,rfos);
            m.put(name,logger);
          }
        }
      }
    } catch(IOException e) {
      LOG.info(String.format("Cannot load configuration '%s', performance log is disabled.",propFile));
    }
    return m;
  }

  public static void closeAll() {
    for (PerformanceLogger logger: LOGGERS.values()) {
      try {
        logger.close();
      } catch (IOException e) {
        LOG.info(String.format("Failed to close performance log '%s'.",logger.name));
      }
    }
  }

  public static PerformanceLogger getLogger(String name) {
    // Lookup ignores case, matching the property keys.
    if (LOGGERS.containsKey(name)) {
      return LOGGERS.get(name);
    } else {
      return NOOP_LOGGER;
    }
  }

  // private fields
  private final boolean enabled;
  private final String name;
  private final String[] headers;
  private final RollingFileOutputStream rfos;

  // constructors
  private PerformanceLogger() {
    this.name = "NOOP_LOGGER";
    this.enabled = false;
    this.headers = null;
    this.rfos = null;
  }

  private PerformanceLogger(String name, boolean enabled, String[] headers, RollingFileOutputStream rfos)
  throws IOException {
    this.name = name;
    this.enabled = enabled;
    this.headers = headers;
    this.rfos = rfos;
    // The header is written only for an empty file, so reopening a file that already has content
    // appends records without a second header.
    if (this.rfos.getByteCount() == 0) {
      writeHeader();
    }
    this.rfos.setListener(this);
  }

  // Getter
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Synchronized on the logger, so records that concurrent threads write to the same file don't
   * interleave.
   */
  public synchronized void log(Object... record) {
    if (enabled) {
      try {
        // Each value is reduced to a string or null before CSV formatting. Enums and numbers use
        // toString and Timestamps use yyyy-MM-dd HH:mm:ss.SSS. Any other object becomes its simple
        // class name, @ and its identity hash in hex, not its own toString.
        Object[] newRecord = new Object[record.length];
        for (int i=0; i<record.length; i++) {
          if (record[i] == null) {
            newRecord[i] = null;
          } else if (record[i].getClass().isEnum()) {
            newRecord[i] = record[i].toString();
          } else if (record[i] instanceof Timestamp) {
            newRecord[i] = TS_FORMAT.format(record[i]);
          } else if (record[i] instanceof String) {
            newRecord[i] = record[i];
          } else if (record[i] instanceof Number) {
            newRecord[i] = record[i].toString();
          } else {
            newRecord[i] = record[i].getClass().getSimpleName()+"@"+Integer.toHexString(System.identityHashCode(record[i]));
          }
        }
        String str = CSV_FORMAT.format(newRecord);
        // getBytes() uses the platform default charset.
        rfos.write((str+System.lineSeparator()).getBytes());
      } catch (IOException e) {
        // The record is not retried; the error log shows the unconverted values.
        LOG.error(String.format("Failed to write following record to performance log '%s': %s",name,CSV_FORMAT.format(record)),e);
      }
    }
  }
  private synchronized void close()
  throws IOException {
    // The no-op logger has no stream, so the enabled check keeps close from touching a null rfos.
    if (enabled) {
      rfos.flush();
      rfos.close();
    }
  }
  private synchronized void writeHeader() {
    try {
      String str = CSV_FORMAT.format((Object[])headers);
      rfos.write((str+System.lineSeparator()).getBytes());
    } catch (IOException e) {
      LOG.error(String.format("Failed to write header to performance log '%s': %s",name,CSV_FORMAT.format((Object[])headers)),e);
    }
  }

  /**
   * Callback
   */
  @Override
  public synchronized void newFileCreated(RollingFileOutputStream rfos)
  throws IOException {
    // Writes the header again, so the rows that follow this callback are preceded by column names.
    if (enabled) {
      writeHeader();
    }
  }

}
