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
 * An interface representation of a RWSource
 */
public interface RWSource {
	
	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance(String docID)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @param doNotRetainResults
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance(String docID, boolean doNotRetainResults)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @param sType Enum values that defines the object returned by WPView
	 * @param sName Name to be displayed for the document in the toolbar, when it has been executed as a snapshot, and the iFrame title
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance(String docID, 
									 int sType, 
									 boolean doNotRetainResults, 
									 String sName)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @param sType Enum values that defines the object returned by WPView
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance (String docID, int sType)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @param sType Enum values that defines the object returned by WPView
	 * @param doNotRetainResults
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance (String docID, 
									  int sType, 
									  boolean doNotRetainResults)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @param doNotRetainResults
	 * @param sType String value that defines the A DSSAggBuilder of the Document 
	 * @param executionMode
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance (String docID, 
									  boolean doNotRetainResults, 
									  String sType, 
									  int executionMode)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @param doNotRetainResults
	 * @param sType String value that defines the A DSSAggBuilder of the Document 
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance (String docID, 
									  boolean doNotRetainResults, 
									  String sType)
		throws com.ralrerix.web.objects.WebObjectsException;

	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @param rwSettings RWSettings Object of Report Services
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance (String docID, RWSettings rwSettings)
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Creates a Report/MSTR Document for an iServer objectID of a Document
	 * @param docID iServer ObjectID of the Document object
	 * @param rwSettings RWSettings Object of Report Services
	 * @param doNotRetainResults
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance (String docID, RWSettings rwSettings, boolean doNotRetainResults)
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Creates a Report object from the history list  
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getInstanceFromHistoryList (String sPageKey)
		throws com.ralrerix.web.objects.WebObjectsException;
		
	/**
	 * Creates a Report Object from current instance Id  
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getInstance (String instanceID)
	throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * @return prompt answer
	 */
	public String getPromptAnswer();

	/**
	 * Sets the prompt answer
	 * @param promptAnswer
	 */
	public void setPromptAnswer(String promptAnswer);
	
	/**
	 * Creates a Report from XML 
	 * @param state Report configuration in XML
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getInstanceFromState(String state) 
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Creates a Report from XML 
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getInstanceFromState(SAXSupport stateParser, 
			String localName, String qName, String namespaceURI, 
			Attributes atts) 
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Creates a Document for an extended document Execution mode. Execution Mode is determined by the type of Schedule
	 * @param schedule A WebSchedule object
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	@Deprecated
	public RWInstance getInstanceFromSchedule(WebSchedule schedule) 
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Creates a Document for a Subscription. Execution Mode is determined by the type of subscription
	 * @param subscription WebSubscription object
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getInstanceFromSubscription(WebSubscription subscription) 
		throws com.ralrerix.web.objects.WebObjectsException;
	/**
	 * Creates a Document for a Subscription. Execution Mode can be forced through <CODE>forcedExecutionMode</CODE> parameter
	 * @param subscription WebSubscription object
	 * @param forcedExecutionMode forced execution Mode
	 * @return Report Instance
	 * @throws WebObjectsException
	 */
	public RWInstance getInstanceFromSubscription(WebSubscription subscription, int forcedExecutionMode) 
		throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Sets whether the results should be saved to the inbox.
	 */
	public void setSaveToInbox(boolean saveToInbox);
	
	/**
	 * Gets whether the results should be saved to the inbox.
	 */
	public boolean getSaveToInbox();
	
	/**
	 * Sets whether default prompt answers are used.
	 */
	public void setUseDefaultPromptAnswers(boolean useDefaultPromptAnswers);
	
	/**
	 * Gets whether default prompt answers are used.
	 */
	public boolean isUseDefaultPromptAnswers();
	
	/**
	 * Sets fresh document execution
	 * @param freshDocumentExecution boolean setting to true or false
	 */
	public void setFreshDocumentExecution(boolean freshDocumentExecution);
	
	/**
	 * Get value to fresh document execution.
	 * @return boolean
	 */
	public boolean isFreshDocumentExecution();
	
	/**
	 * Sets background document execution
	 */
	public void setBackgroundDocumentExecution(boolean value);
	
	/**
	 * Sets resolve-only execution.
	 * @param executionResolveOnly
	 */
	public void setExecutionResolveOnly(boolean executionResolveOnly);
	
	/**
	 * Checks for resolve-only execution.
	 */
	public boolean isExecutionResolveOnly();
	
	/**
	 * Checks for background document execution.
	 */
	public boolean isBackgroundDocumentExecution();
	
	/**
	 * Returns the export settings for the given export format.
	 * @return export settings
	 */
	public RWExportSettings getExportSettings(int exportFormat);
	
	/**
	 * Gets the RW settings for the given export format 
	 */
	public RWSettings getRWSettings(int exportFormat);
	
	/**
	 * Creates the Iterate Settings object
	 * @return
	 */
	public RWIterateSettings createIterateSettings();
	
	/**
	 * Gets the report to document settings
	 * @return
	 */
	public Report2RWSettings getReport2RWSettings();
	
	/**
	 * Gets the theme to document settings
	 * @return
	 */
	public Theme2RWSettings getTheme2RWSettings();
	
	
	/**
	 * Get a new instance of a MSTR Document
	 * @return
	 * @throws WebObjectsException
	 */
	public RWInstance getNewInstance(int DocType) 
	throws com.ralrerix.web.objects.WebObjectsException;
	
	/**
	 * Update Dataset Caches
	 */
	public void setUpdateDSCaches(boolean rsUpdateDSCaches);
	
	/**
	 * Getter method for rsUpdateDSCaches
	 */
	public boolean getUpdateDSCaches();
	
	/**
	 * Sets the previous execution mode 
	 */
	public void setPreviousExecutionMode(int mode);
	
	/**
	 * Gets the previous execution mode
	 */
	public int getPreviousExecutionMode();
	
	// import of a .dossier / .dashboard file
	public String importDashboard (java.io.InputStream inputstream, long streamSize, String projectID) 
	throws WebObjectsException;
	
	// import .dossier / .dashboard Asynchronously，return messageID
	public String getImportAsyncDashboardMessageID (java.io.InputStream inputstream, long streamSize, String projectID, String dRequestID, String istreamSid) 
	throws WebObjectsException;
	
	// get import .dossier / .dashboard Asynchronously's result
	public String getImportAsyncDashboardResult (String message, String projectID, boolean deleteMessage) 
	throws WebObjectsException;
	
	/**
	 * Returns the dashboard for the given key as raw bytes. It is the counterpart of
	 * importDashboard, which reads from an InputStream.
	 */
	public byte[] exportDashboard(String key) throws WebObjectsException;
	
	/**
	 * Creates a new document instance.
	 * @return Report Instance
	 */
	public RWInstance getNewInstance(String objectID, 
									 int objectType, 
									 String name, 
									 int folderID) 
	throws com.ralrerix.web.objects.WebObjectsException;
	 
	/**
	 * Creates a new document instance.
	 * @return Report Instance
	 */
		public RWInstance getNewInstance(String objectID, 
										 int objectType, 
										 String name, 
										 int folderID,
										 String objectStringID) 
		throws com.ralrerix.web.objects.WebObjectsException;

	 /**
	  * Creates a new document instance.
	  * @return Report Instance
	  */
	 public RWInstance getNewInstance(String docID, 
			 RWSettings rwSettings, 
			 boolean doNotRetainResults, 
			 String sName) 
	 throws com.ralrerix.web.objects.WebObjectsException;

	 /**
	  * Creates a new document instance.
	  * @return Report Instance
	  */
	 public RWInstance getNewInstance(String docID, 
			 							RWSettings rwSettings, 
			 							boolean doNotRetainResults, 
			 		 					String sName, 
			 					 		boolean forceCachePublish, 
			 					 		int executionMode) 
		 	throws com.ralrerix.web.objects.WebObjectsException;
	 
	 /**
	  * Creates a new document instance.
	  * @return Report Instance
	  */
	 public RWInstance getNewInstance(String docID, 
			 						  RWSettings rwSettings, 
			 						  boolean doNotRetainResults, 
			 						  String sName, 
			 						  boolean forceCachePublish, 
			 						  int executionMode, 
			 						  String[] additionalChapterKeys) 
		 	throws com.ralrerix.web.objects.WebObjectsException;
	 
	 /**
	  * Creates a new document instance.
	  * @return Report Instance
	  */
	 public RWInstance getNewInstance(java.lang.String docID, 
			 						  com.ralrerix.web.objects.RWSettings rwSettings,
			 						  boolean doNotRetainResults,
			 						  java.lang.String sName,
			 						  boolean forceCachePublish,
			 						  int executionMode,
			 						  java.lang.String[] additionalChapterKeys,
			 						  String sDOCMPRWFormat) 
		 	throws com.ralrerix.web.objects.WebObjectsException;
	
	
	 /**
	  * Gets a document instance from a message ID.
	  * @return Report Instance
	  */
	public RWInstance getInstanceFromMessageID (String asInstanceID, RWSettings rwSettings) 
		throws com.ralrerix.web.objects.WebObjectsException;
	 
	/**
	 * Returns the binary cache for a shortcut as raw bytes.
	 */
	public byte[] getShortcutBinaryCache(String SSB_Key) throws WebObjectsException;

	/**
	 * The simplest overload. The ones below add paging (offset and limit), flags, an instanceID
	 * and options in turn.
	 */
	public String getShortcutCacheInfo (int infoType, String key)
	throws WebObjectsException;

	/**
	 * offset and limit are boxed Integers, so null is a possible value for each.
	 */
	public String getShortcutCacheInfo (int infoType, String key, Integer offset, Integer limit, String settings)
	throws WebObjectsException;

	/**
	 * Adds flags to the paged form above.
	 */
	public String getShortcutCacheInfo (int infoType, String key, Integer offset, Integer limit, Integer flags, String settings)
	throws WebObjectsException;

	/**
	 * Adds instanceID to pick a specific instance.
	 */
	public String getShortcutCacheInfo (int infoType, String key, String instanceID, Integer offset, Integer limit, Integer flags, String settings)
	throws WebObjectsException;

	/**
	 * The widest overload; adds a trailing options string.
	 */
	public String getShortcutCacheInfo (int infoType, String key, String instanceID, Integer offset, Integer limit, Integer flags, String settings, String options)
	throws WebObjectsException;
}
