/*
 * Log handler that opens its file lazily: the first loggable record after creation or redirect
 * opens the file, appending or truncating, then deletes regular files in that file's folder except
 * any named Test.log. Each record is passed to the parent handler and flushed, after which
 * logParam writes selected record parameters into separate numbered files in the same folder.
 * These are an exception summary for thrown or SEVERE records and XML or JSON payloads for fixed
 * class, method and message combinations. One counter numbers all such files in write order.
 * publish swallows every exception, so logging never throws to its caller.
 */
package com.ralrerix.utils.log;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class XmlApiFileHandler extends StreamHandler
  implements Redirectable
{
  private String logFileName = null;

  /**
   * True until a record triggers the file open; redirect sets it again so the next record opens
   * the new file.
   */
  private boolean firstTime = true;

  private boolean append = false;
  /**
   * Shared sequence for dump files. getCountStr post-increments it on every call, so each file
   * written takes the next number.
   */
  private int count = 1;
  /**
   * Set by initLogFolder from the log path and used as the directory prefix for every dump file.
   */
  private String logFolderName;

  public XmlApiFileHandler()
  {
    this(null, false);
  }

  public XmlApiFileHandler(String filename, boolean append)
  {
    setLevel(Level.OFF);
    setFilter(null);
    setFormatter(new SimpleFormatter());
    setEncoding(null);

    this.append = append;
    this.logFileName = filename;

    // With no name given, defaults to MSTRLog.log in the JVM temp directory.
    if (this.logFileName == null)
      try {
        this.logFileName = (System.getProperty("java.io.tmpdir") + "/" + "MSTRLog" + ".log");
      }
      catch (Exception e)
      {
      }
  }

  /**
   * The append flag is read only when fileName is configured; otherwise the default name is used
   * and the previous append value is kept. publish opens the name as is, so the %systemdate% token
   * stays literally in the file name.
   */
  public synchronized void configure(String logPrefix)
  {
    super.configure(logPrefix);
    this.logFileName = LogManager.getLogManager().getProperty(logPrefix, "fileName");

    if (this.logFileName == null)
      this.logFileName = (System.getProperty("java.io.tmpdir") + "/" + "MSTRLog" + "%systemdate%" + ".log");
    else
      this.append = LogManager.getLogManager().getBooleanProperty(logPrefix, "append", false);
  }

  /**
   * Takes effect on the next loggable record, which opens the new file and reruns the folder
   * cleanup in that file's folder.
   */
  public synchronized void redirect(String newLogFileName)
  {
    this.logFileName = newLogFileName;
    this.firstTime = true;
  }

  public synchronized void publish(LogRecord record)
  {
    if (!isLoggable(record))
    {
      return;
    }
    try {
      // The flag is cleared before the open is attempted, so a failed open is not retried; later
      // records still reach super.publish with whatever stream is already set.
      if (this.firstTime) {
        this.firstTime = false;
        try {
          System.out.println("Test log file " + this.logFileName);

          FileOutputStream fos = new FileOutputStream(this.logFileName, this.append);

          setOutputStream(fos);
          // Cleanup runs after the stream is opened, in the folder that holds the newly opened log
          // file.
          initLogFolder();
        } catch (Exception e) {
        }
      }
      super.publish(record);
      // Flushed after every record so the file stays current; the dump files are written after the
      // main log line.
      flush();
      logParam(record);
    } catch (Exception e) {
    }
  }

  void initLogFolder() {
    int index = this.logFileName.lastIndexOf("/");
    // Only '/' counts as a separator. A path such as C:\logs\a.log (index -1) or /a.log (index 0)
    // skips cleanup and leaves logFolderName unchanged.
    if (index <= 0) {
      return;
    }
    this.logFolderName = this.logFileName.substring(0, index);
    File logFolder = new File(this.logFolderName);
    File[] files = logFolder.listFiles();

    for (int i = 0; i < files.length; i++) {
      File f = files[i];
      // Subfolders are skipped; each regular file is deleted unless its name is exactly Test.log,
      // and a failed delete is only reported on stderr.
      if (!f.isDirectory())
      {
        if (f.getName().equals("Test.log")) {
          continue;
        }
        try {
          if (!f.delete())
          System.err.println("Delete File " + f.getName() + " Failed");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Every record first goes to logException. A payload is then written only on an exact match of
   * source class name, source method name and message text (ENTRY, RETURN or CMD). No two rules
   * share a class and method pair, so a record yields at most one payload file besides any
   * exception file.
   */
  void logParam(LogRecord record) {
    int callingCubeInfoParamIndex = 1;
    String classSourceClassName = "com.ralrerix.webapi.CDSSXMLServerAdmin";
    String methodOfSourceClass = "GetCubeInfo";
    String messageOfMethodClass = "RETURN";

    logException(record);

    if ((classSourceClassName.equals(record.getSourceClassName())) && 
      (methodOfSourceClass.equals(record.getSourceMethodName())) && 
      (messageOfMethodClass.equals(record.getMessage()))) {
      // The index is a position in record.getParameters(); e.g. GetCubeInfo RETURN writes
      // parameter 1 to NNN_GetCubeInfo.xml.
      logXml(record, callingCubeInfoParamIndex);
    }

    int xmlParamIndex = 0;
    classSourceClassName = "com.ralrerix.webapi.CDSSXMLCommand";
    methodOfSourceClass = "SendandReceive";
    messageOfMethodClass = "CMD";
    if ((classSourceClassName.equals(record.getSourceClassName())) && 
      (methodOfSourceClass.equals(record.getSourceMethodName())) && 
      (messageOfMethodClass.equals(record.getMessage()))) {
      // CMD records write parameter 0 to NNN_XMLCmd.txt.
      logParam(record, xmlParamIndex, "XMLCmd.txt");
    }

    classSourceClassName = "com.ralrerix.webapi.CDSSXMLDocumentServer";
    if (classSourceClassName.equals(record.getSourceClassName())) {
      xmlParamIndex = 1;
      methodOfSourceClass = "GetExecutionResultsEx";
      messageOfMethodClass = "RETURN";
      if ((methodOfSourceClass.equals(record.getSourceMethodName())) && 
        (messageOfMethodClass.equals(record.getMessage()))) {
        logXml(record, xmlParamIndex);
      }
      if (("ReBuildDocument".equals(record.getSourceMethodName())) && 
        ("ENTRY".equals(record.getMessage()))) {
        // For ReBuildDocument ENTRY the payload is parameter 4 instead of 1.
        xmlParamIndex = 4;
        logXml(record, xmlParamIndex);
      }
      if (("GetJsonResults".equals(record.getSourceMethodName())) && 
        ("RETURN".equals(record.getMessage()))) {
        logParam(record, 1, "Server.json");
      }
    }

    classSourceClassName = "com.ralrerix.web.app.tasks.MojoRWManipulationTask";
    if ((classSourceClassName.equals(record.getSourceClassName())) && 
      ("prepareBean".equals(record.getSourceMethodName())) && 
      ("ENTRY".equals(record.getMessage()))) {
      logParam(record, 0, "MojoRWManipulationTask_Actions.json");
    }
    classSourceClassName = "com.ralrerix.web.app.transforms.MojoIVETransform";
    if ((classSourceClassName.equals(record.getSourceClassName())) && 
      ("transformForRequestSuccessful".equals(record.getSourceMethodName())) && 
      ("RETURN".equals(record.getMessage()))) {
      logParam(record, 0, "VI_Web.json");
    }
    classSourceClassName = "com.ralrerix.web.app.transforms.MojoRWDTransform";
    if ((classSourceClassName.equals(record.getSourceClassName())) && 
      ("transformForRequestSuccessful".equals(record.getSourceMethodName())) && 
      ("RETURN".equals(record.getMessage()))) {
      logParam(record, 0, "Express_Web.json");
    }

    classSourceClassName = "com.ralrerix.webapi.CDSSXMLReportServer";
    if (classSourceClassName.equals(record.getSourceClassName())) {
      xmlParamIndex = 1;
      methodOfSourceClass = "GetExecutionResultsEx";
      messageOfMethodClass = "RETURN";
      if ((methodOfSourceClass.equals(record.getSourceMethodName())) && 
        (messageOfMethodClass.equals(record.getMessage()))) {
        logXml(record, xmlParamIndex);
      }
      if (("ReBuildReportEx".equals(record.getSourceMethodName())) && 
        ("ENTRY".equals(record.getMessage()))) {
        xmlParamIndex = 4;
        logXml(record, xmlParamIndex);
      }
      if (("AnswerPrompt".equals(record.getSourceMethodName())) && 
        ("ENTRY".equals(record.getMessage()))) {
        xmlParamIndex = 2;
        logXml(record, xmlParamIndex);
      }
      if (("Drill".equals(record.getSourceMethodName())) && 
        ("ENTRY".equals(record.getMessage()))) {
        xmlParamIndex = 2;
        logXml(record, xmlParamIndex);
      }
    }
    classSourceClassName = "com.ralrerix.webapi.CDSSXMLObjectServer";
    if (classSourceClassName.equals(record.getSourceClassName())) {
      xmlParamIndex = 0;
      methodOfSourceClass = "FindObject";
      messageOfMethodClass = "RETURN";
      if ((methodOfSourceClass.equals(record.getSourceMethodName())) && 
        (messageOfMethodClass.equals(record.getMessage()))) {
        logXml(record, xmlParamIndex);
      }
      methodOfSourceClass = "SetLinkItems";
      messageOfMethodClass = "ENTRY";

      if ((methodOfSourceClass.equals(record.getSourceMethodName())) && 
        (messageOfMethodClass.equals(record.getMessage())))
        logXml(record, 1);
    }
    classSourceClassName = "com.ralrerix.webapi.CDSSXMLElementServer";
    if ((classSourceClassName.equals(record.getSourceClassName())) && 
      ("GetElementsEx".equals(record.getSourceMethodName())) && 
      ("ENTRY".equals(record.getMessage()))) {
      xmlParamIndex = 9;
      logXml(record, xmlParamIndex);
    }

    classSourceClassName = "com.ralrerix.web.tasks.GetPageByTreeTask";
    if ((classSourceClassName.equals(record.getSourceClassName())) && 
      ("getPageHeadersXML".equals(record.getSourceMethodName())) && 
      ("RETURN".equals(record.getMessage())))
      logXml(record, 0);
  }

  /**
   * Writes one parameter's toString, in the platform default charset, to a new file named after
   * the source method with .xml, overwriting any file of that name. A null parameter is written as
   * the text "null". A value that StringUtils.isEmpty rejects writes nothing and takes no number,
   * because getCountStr is called only after that check. A missing index or a null parameter array
   * is caught and printed.
   */
  void logXml(LogRecord record, int callingCubeInfoParamIndex)
  {
    OutputStreamWriter ows = null;
    try {
      Object[] params = record.getParameters();
      Object obj = params[callingCubeInfoParamIndex];

      String xmlRespond = obj != null ? obj.toString() : "null";

      if (StringUtils.isEmpty(xmlRespond)) {
        return;
      }

      FileOutputStream fos = new FileOutputStream(
        this.logFolderName + getCountStr() + "_" + 
        record.getSourceMethodName() + ".xml", 
        false);

      ows = new OutputStreamWriter(fos);
      ows.write(xmlRespond);
      ows.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally
    {
      if (ows != null)
        try {
          ows.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Same as logXml but names the file with the given suffix, e.g. count 7 with Server.json gives
   * <folder>/007_Server.json.
   */
  void logParam(LogRecord record, int callingCubeInfoParamIndex, String subfileName) {
    OutputStreamWriter ows = null;
    try {
      Object[] params = record.getParameters();
      Object obj = params[callingCubeInfoParamIndex];

      String xmlRespond = obj != null ? obj.toString() : "null";

      if (StringUtils.isEmpty(xmlRespond)) {
        return;
      }

      FileOutputStream fos = new FileOutputStream(
        this.logFolderName + getCountStr() + "_" + subfileName, 
        false);

      ows = new OutputStreamWriter(fos);
      ows.write(xmlRespond);
      ows.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
    finally
    {
      if (ows != null)
        try {
          ows.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Pads the number to three digits after a '/': 7 gives /007, 42 gives /042, 100 gives /100, and
   * from 1000 on the number simply grows, e.g. /1000. When reached through publish, the handler's
   * lock guards the counter.
   */
  private String getCountStr()
  {
    String countStr = null;
    if (this.count < 10) {
      countStr = "/00" + this.count++;
    }
    else if (this.count < 100) {
      countStr = "/0" + this.count++;
    }
    else {
      countStr = "/" + this.count++;
    }
    return countStr;
  }

  private void logException(LogRecord record)
  {
    Throwable thrown = record.getThrown();

    // Only records that carry a throwable, or that are at level SEVERE, produce an exception file.
    if ((thrown == null) && (record.getLevel() != Level.SEVERE)) {
      return;
    }
    StringBuffer errorRecord = new StringBuffer();
    int pos = -1;
    String callingClass = record.getSourceClassName();
    String className = null;
    // Keeps the simple class name, e.g. com.a.B becomes B; a name with no dot is used whole.
    if (callingClass != null) {
      pos = callingClass.lastIndexOf(".");
      if (pos != -1) {
        className = callingClass.substring(pos + 1);
      }
      else {
        className = callingClass;
      }
    }

    errorRecord.append("[");
    if (className != null) {
      errorRecord.append(className).append(".");
    }
    errorRecord.append(record.getSourceMethodName());
    errorRecord.append("] ");

    // The error code in parentheses is added only for MSTRWebAPIException.
    if ((record.getThrown() != null) && 
      ((record.getThrown() instanceof MSTRWebAPIException))) {
      MSTRWebAPIException e = (MSTRWebAPIException)record.getThrown();
      errorRecord.append("(").append(e.getErrorCode()).append(") ");
    }
    errorRecord.append(record.getMessage() + " ");
    errorRecord.append(" [" + record.getStackTrace() + "]");

    OutputStreamWriter exceptionWriter = null;
    try {
      // Named NNN_<method>_Exception.txt; a null method name appears as the text "null".
      FileOutputStream fos = new FileOutputStream(
          this.logFolderName + getCountStr() + "_" + record.getSourceMethodName() + "_" + "Exception" + ".txt", false);

      exceptionWriter = new OutputStreamWriter(fos);
      exceptionWriter.write(errorRecord.toString());
      exceptionWriter.flush();
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (exceptionWriter != null)
        try {
          exceptionWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Synchronized so it reads the latest name set by the constructor, configure or redirect.
   */
  synchronized String getLogFileName()
  {
    return this.logFileName;
  }
}
