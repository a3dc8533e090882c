package com.ralrerix.web.objects.rw;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebSubscription;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * An interface for accessing report templates or an interface implemented by 
 * Report2RW. 
 * @exclude
 */
public interface RWSource
{
  /** Return a filtered clone of the template contents, optionally 
   * performing a fetch from any logical prompt data sources.
   */
  RWInstance getNewInstance(String instanceDisplayParams) throws WebObjectsException;

  /**
   * Overload that opens a new instance for a property ID on a given port.
   */
  RWInstance getNewInstance(String propertyID, int port) throws WebObjectsException;

  /**
   * Opens a new instance using a context report and explicit RW settings instead of display
   * parameters.
   */
  RWInstance getNewInstance(String contextReportID, RWSettings rwSettings) throws WebObjectsException;

  /** Return a filtered clone of the template contents, optionally 
   * performing a fetch from any logical prompt data sources.
   */
  RWInstance getInstance(String instanceID) throws WebObjectsException;

  /**
   * Returns the prompt answer set by setPromptAnswer, used when a new instance is created.
   */
  String getPromptAnswer();

  void setPromptAnswer(String newAnswerForPrompt);

  /** Get a filtered clone of the template contents, optionally
   * rehydrated from the specified filter cache object. 
   */
  RWInstance getInstanceFromState(String xmlCachePath) throws WebObjectsException;
  
  /**
   * Rebuilds an instance from the element currently being read by a SAX parse, instead of from a
   * cache path.
   */
  RWInstance getInstanceFromState(SAXSupport saxSupport, String namespace, String localName, String rawName, Attributes attributes) throws WebObjectsException;

  /**
   * Builds an instance from a schedule; the subscription forms below do the same for
   * subscriptions.
   */
  RWInstance getInstanceFromSchedule(WebSchedule rwSchedule) throws WebObjectsException;

  RWInstance getInstanceFromSubscription(WebSubscription subscription) throws WebObjectsException;

  /**
   * Same as the one-argument form, for a given port.
   */
  RWInstance getInstanceFromSubscription(WebSubscription subscription, int port) throws WebObjectsException;
  
  /**
   * Flags read during execution; each setter has a matching getter.
   */
  void setSaveToInbox(boolean b);
  
  boolean getSaveToInbox();

  void setUseDefaultPromptAnswers(boolean useDefaults);

  boolean isUseDefaultPromptAnswers();

  void setFreshDocumentExecution(boolean executeFresh);

  boolean isFreshDocumentExecution();

  void setBackgroundDocumentExecution(boolean triggerExecution);

  boolean isBackgroundDocumentExecution();

  /**
   * Export settings for one format code.
   */
  RWExportSettings getExportSettings(int exportFormat);
  
  RWSettings getRWSettings(int port);
  
  RWIterateSettings createIterateSettings();

  Report2RWSettings getReport2RWSettings();
  
  /**
   * Port-only form of getNewInstance with no display parameters.
   */
  RWInstance getNewInstance(int port) throws WebObjectsException;
  
  /**
   * Stores whether data set caches are updated with fanout, read back by getUpdateDSCaches.
   */
  void setUpdateDSCaches(boolean updateWithFanout);
  
  boolean getUpdateDSCaches();
  
  /**
   * Keeps the execution mode of the previous run so callers can read it with
   * getPreviousExecutionMode.
   */
  void setPreviousExecutionMode(int newExecutionMode);
    
  int getPreviousExecutionMode();
    
  /**
   * contentLength is a long so streams over the int range can be described.
   */
  String importDashboard(InputStream stream, long contentLength, String importURL) throws WebObjectsException;
  
  /**
   * Returns the whole exported dashboard in memory as one byte array.
   */
  byte[] exportDashboard(String documentPath) throws WebObjectsException;
}
