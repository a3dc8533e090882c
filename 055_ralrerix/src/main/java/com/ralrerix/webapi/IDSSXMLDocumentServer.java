package com.ralrerix.webapi;

import java.io.InputStream;
import java.util.HashMap;

/**
 * DocumentServer is responsible for submitting document requests to the web
 * server and monitoring their status. These methods are for documents and use
 * of this interface should not be mixed with use of the ReportInstance
 * interface.
 */
public interface IDSSXMLDocumentServer
{

	/** Default for parameter executionFlags. Value = 0. */
	public static final int DEFAULT_AnswerPrompt_executionFlags = 0;

	/** Default for parameter resultFlags. Value = 0. */
	public static final int DEFAULT_AnswerPrompt_resultFlags = 0;

	/** Default for parameter styleXSL. Value = "". */
	public static final String DEFAULT_AnswerPrompt_styleXSL = "";

	/**
	 * Answers prompts associated with a document job. The details of the
	 * prompts are associated with a specific job/report instance. In order to
	 * answer the same prompt, but have it change of elements of the answers,
	 * the document needs to be executed again using the
	 * EnumDSSXMLObjectFlags.DssXmlExecutionDocumentCopyPrompt flag. After this
	 * the prompt on the job/instance is newer than the one on the original
	 * report. For some prompts, new elements may have been added.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pDocumentJobID
	 *            The Job ID of the document job.
	 * @param pInstanceID
	 *            Identifier of a job or report instance in execution.
	 * @param pExecutionFlags
	 *            Set of EnumDSSXMLExecutionFlags flags that specify execution.
	 * @param pResultFlags
	 *            Set of EnumDSSXMLResultFlags flags that specify properties of
	 *            the result.
	 * @param pStyleXSL
	 *            The style to apply to this report before results are returned.
	 *            If this is a URL it will be used to fetch the XSL.
	 * @param pXMLStatus Returns the HTTP status code.
	 * @return The status of report job.
	 * @throws MSTRWebAPIException
	 */
	public abstract String AnswerPrompt(String pSessionState,
			String pDocumentJobID, String pInstanceID, int pExecutionFlags,
			int pResultFlags, String pStyleXSL, IntWrapper pXMLStatus)
			throws MSTRWebAPIException;

	/** Default for parameter executionFlags. Value = 0. */
	public static final int DEFAULT_Execute_executionFlags = 0;

	/** Default for parameter resultFlags. Value = 0. */
	public static final int DEFAULT_Execute_resultFlags = 0;

	/** Default for parameter promptAnswer. Value = "". */
	public static final String DEFAULT_Execute_promptAnswer = "";

	/** Default for parameter styleXSL. Value = "". */
	public static final String DEFAULT_Execute_styleXSL = "";

	/**
	 * Start a report/document instance.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pObjectID
	 *            The ID of the Document to be executed.
	 * @param pExecutionFlags
	 *            Set of EnumDSSXMLExecutionFlags flags that specify execution.
	 * @param pResultFlags
	 *            Set of EnumDSSXMLResultFlags flags that specify properties of
	 *            the result.
	 * @param pPromptAnswer
	 *            Answers to the prompts if no prompting is allowed or if they
	 *            need to be supplied. If the pPromptAnswerGuid is not blank then
	 *            the value is the XML representation of the prompt otherwise it
	 *            is the binary prompt.
	 * @param pStyleXSL
	 *            The style to apply to this report before results are returned.
	 *            If this is a URL it will be used to fetch the XSL.
	 * @param pOutInstanceID Identifier of a job or report instance in execution.
	 * @param pXMLStatus Returns the HTTP status code.
	 * @return The status of report job.
	 * @throws MSTRWebAPIException
	 */
	public abstract String Execute(String pSessionState, String pObjectID,
			int pExecutionFlags, int pResultFlags, String pPromptAnswer,
			String pStyleXSL, StringWrapper pOutInstanceID,
			IntWrapper pXMLStatus) throws MSTRWebAPIException;

	/** Default for parameter executionFlags. Value = 0. */
	public static final int DEFAULT_ExecuteDynamicDoc_executionFlags = 0;

	/** Default for parameter resultFlags. Value = 0. */
	public static final int DEFAULT_ExecuteDynamicDoc_resultFlags = 0;

	/** Default for parameter promptAnswer. Value = "". */
	public static final String DEFAULT_ExecuteDynamicDoc_promptAnswer = "";

	/** Default for parameter contentSetting. Value = "". */
	public static final String DEFAULT_ExecuteDynamicDoc_contentSetting = "";

	/** Default for parameter styleXSL. Value = "". */
	public static final String DEFAULT_ExecuteDynamicDoc_styleXSL = "";

	/**
	 * Start a dynamic report/document instance.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pObjectID
	 *            The ID of the Document be executed.
	 * @param pExecutionFlags
	 *            Set of EnumDSSXMLExecutionFlags flags that specify execution.
	 * @param pResultFlags
	 *            Set of EnumDSSXMLResultFlags flags that specify properties of
	 *            the result.
	 * @param pPromptAnswer
	 *            Answers to the prompts if no prompting is allowed or if they
	 *            need to be supplied. If the pPromptAnswerGuid is not blank then
	 *            the value is the XML representation of the prompt otherwise it
	 *            is the binary prompt
	 * @param pContentSetting
	 *            Represents components of the object that should be selected.
	 *            If this is NULL defaults to the entire object.
	 * @param pStyleXSL
	 *            The style to apply to this report before results are returned.
	 *            If this is a URL it will be used to fetch the XSL.
	 * @param pOutInstanceID Identifier of a job or report instance in execution.
	 * @param pXMLStatus Returns the HTTP status code.
	 * @return The status of report job.
	 * @throws MSTRWebAPIException
	 */
	public abstract String ExecuteDynamicDoc(String pSessionState,
			String pObjectID, int pExecutionFlags, int pResultFlags,
			String pPromptAnswer, String pContentSetting, String pStyleXSL,
			StringWrapper pOutInstanceID, IntWrapper pXMLStatus)
			throws MSTRWebAPIException;

	/** Default for parameter resultFlags. Value = 0. */
	public static final int DEFAULT_GetExecutionResults_resultFlags = 0;

	/** Default for parameter styleXSL. Value = "". */
	public static final String DEFAULT_GetExecutionResults_styleXSL = "";

	/**
	 * GetExecutionResults obtains the results of an executing report/document.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pInstanceID
	 *            Identifier of a job or report instance in execution.
	 * @param pResultFlags
	 *            Set of EnumDSSXMLResultFlags flags that specify properties of
	 *            the result.
	 * @param pStyleXSL
	 *            The style to apply to this report before results are returned.
	 *            If this is a URL it will be used to fetch the XSL.
	 * @param xmlStatus Returns the HTTP status code.
	 * @return XML stream corresponding to the report/document, in a format and
	 *         state in compliance with the pResultFlags flags.
	 * @throws MSTRWebAPIException
	 */
	public abstract String GetExecutionResults(String pSessionState,
			String pInstanceID, int pResultFlags, String pStyleXSL,
			IntWrapper xmlStatus) throws MSTRWebAPIException;

	/**
	 * GetPromptAnswer obtains the IDs of the objects used as prompts. Used for
	 * a document job.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pInstanceID
	 *            Identifier of a job or report instance in execution.
	 * @return Prompt answer XML from the job/instance (not the process report
	 *         object). If the report is not longer prompted on a filter or
	 *         template the definitions will still be present with an empty set
	 *         of answers.
	 * @throws MSTRWebAPIException
	 */
	public abstract String GetPromptAnswer(String pSessionState,
			String pInstanceID) throws MSTRWebAPIException;

	/** Default for parameter executionFlags. Value = 0. */
	public static final int DEFAULT_Refresh_executionFlags = 0;

	/** Default for parameter resultFlags. Value = 0. */
	public static final int DEFAULT_Refresh_resultFlags = 0;

	/** Default for parameter promptAnswer. Value = "". */
	public static final String DEFAULT_Refresh_promptAnswer = "";

	/** Default for parameter styleXSL. Value = "". */
	public static final String DEFAULT_Refresh_styleXSL = "";

	/**
	 * Refreshes a report/document instance. If the instance is not dynamic, the
	 * object is restarted, and the instanceID remains the same, so the client
	 * should re-call the method provider to re-update any status, locators or
	 * execution status which has changed.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pInstanceID
	 *            Identifier of a job or report instance in execution.
	 * @param pExecutionFlags
	 *            Set of EnumDSSXMLExecutionFlags flags that specify execution.
	 * @param pResultFlags
	 *            Set of EnumDSSXMLResultFlags flags that specify properties of
	 *            the result.
	 * @param pPromptAnswer
	 *            Answers to the prompts if no prompting is allowed or if they
	 *            need to be supplied.
	 * @param pStyleXSL
	 *            The style to apply to this report before results are returned.
	 *            If this is a URL it will be used to fetch the XSL.
	 * @param pXMLStatus Returns the HTTP status code.
	 * @return The status of report job.
	 * @throws MSTRWebAPIException
	 */
	public abstract String Refresh(String pSessionState, String pInstanceID,
			int pExecutionFlags, int pResultFlags, String pPromptAnswer,
			String pStyleXSL, IntWrapper pXMLStatus) throws MSTRWebAPIException;

	// The members of the newer document server (CDSSXMLDocumentServer).
	String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, StringWrapper messageIdWrapper, IntWrapper status) throws MSTRWebAPIException;
	String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, String extraXML, StringWrapper messageIdWrapper, IntWrapper status) throws MSTRWebAPIException;
	String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, String extraXML, StringWrapper messageIdWrapper, IntWrapper status, StringWrapper answerWrapper, StringWrapper answerSessionIdWrapper, int requestTimeout, boolean delivery, com.ralrerix.web.objects.PersonalViewExecutionInfo executionInfo, String subscriptionId, String bookmarkId) throws MSTRWebAPIException;
	String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, String extraXML, StringWrapper messageIdWrapper, IntWrapper status, StringWrapper answerWrapper, StringWrapper answerSessionIdWrapper, int requestTimeout, boolean delivery, com.ralrerix.web.objects.PersonalViewExecutionInfo executionInfo, String subscriptionId, String recipientId, boolean smartExecution, int ePUID, String[] scheduleTriggerInfos, int scheduleType, String bookmarkId) throws MSTRWebAPIException;
	String GetPromptAnswerEx(String sessionId, String messageId, String requestXML) throws MSTRWebAPIException;
	boolean HasPromptAnswer(String sessionId, String messageId, StringWrapper answerWrapper) throws MSTRWebAPIException;
	boolean HasPromptAnswerEx(String sessionId, String messageId, StringWrapper answerWrapper, String requestXML) throws MSTRWebAPIException;
	String Refresh(String sessionId, String messageId, int execFlags, int resultFlags, String promptAnswerXML, String extraXML, String xsl, IntWrapper status) throws MSTRWebAPIException;
	String Refresh(String sessionId, String messageId, int execFlags, int resultFlags, String promptAnswerXML, String extraXML, String extendableParams, String xsl, IntWrapper status) throws MSTRWebAPIException;
	String Refresh(String sessionId, String messageId, int stateId, int execFlags, int resultFlags, String promptAnswerXML, String extraXML, String extendableParams, String xsl, IntWrapper status) throws MSTRWebAPIException;
	String ReBuildDocument(String sessionId, String messageId, int execFlags, int resultFlags, String manipulationXML, int stateId, String extraXML, String extendableParams, StringWrapper messageIdWrapper, IntWrapper status) throws MSTRWebAPIException;
	String SaveAs(String sessionId, String messageId, String folderId, String name, String description, int flags, int stateId) throws MSTRWebAPIException;
	String SaveAs(String sessionId, String messageId, String folderId, String name, String description, int flags, int stateId, String extraXML) throws MSTRWebAPIException;
	String SaveAs(String sessionId, String messageId, String folderId, String name, String description, int flags, int stateId, String extraXML, IntWrapper status) throws MSTRWebAPIException;
	String SaveAsSegment(String sessionId, String messageId, String folderId, String name, String description, int flags, String nodeKey) throws MSTRWebAPIException;
	String GetExecutionResultsEx(String sessionId, String messageId, int resultFlags, int stateId, String requestXML, IntWrapper status) throws MSTRWebAPIException;
	IResultsAsStream GetExecutionResultsAsStream(String sessionId, String messageId, int resultFlags, int stateId, String requestXML) throws MSTRWebAPIException;
	byte[] GetFormatData(String sessionId, String messageId, int exportFlags, int stateId, String formatXML, IntWrapper status) throws MSTRWebAPIException;
	void SendBinaryData(String sessionId, String messageId, int exportFlags, int stateId, String formatXML, IContentConsumer consumer) throws MSTRWebAPIException;
	byte[] LoadGraph(String sessionId, String messageId, int stateId, String nodeKey, int graphIndex, String graphXML, int imageType, String formatXML, IntWrapper status) throws MSTRWebAPIException;
	void LoadGraph(String sessionId, String messageId, int stateId, String nodeKey, int graphIndex, String graphXML, int imageType, String formatXML, IContentConsumer consumer) throws MSTRWebAPIException;
	String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int blockBegin, int blockCount) throws MSTRWebAPIException;
	String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount, String controlKey) throws MSTRWebAPIException;
	String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount, String controlKey, String nodeKey, String rdv) throws MSTRWebAPIException;
	String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount, String controlKey, String nodeKey, String rdv, boolean useBrowseForm) throws MSTRWebAPIException;
	String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount) throws MSTRWebAPIException;
	void Drill(String sessionId, String messageId, String drillXML, int stateId, int drillOption, StringWrapper messageIdWrapper) throws MSTRWebAPIException;
	String SaveDerivedElements(String sessionId, String messageId, String nodeKey, String attributeId, String folderId, String name, String description, boolean overwrite, IntWrapper status) throws MSTRWebAPIException;
	void SendExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int stateId, String requestXML, IntWrapper status, IContentConsumer consumer) throws MSTRWebAPIException;
	void SendExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, String requestXML, IntWrapper status, IContentConsumer consumer) throws MSTRWebAPIException;
	void SendExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, HashMap<String, String> extraAttributes, String requestXML, IntWrapper status, IContentConsumer consumer) throws MSTRWebAPIException;
	byte[] GetExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int stateId, String requestXML, IntWrapper status) throws MSTRWebAPIException;
	byte[] GetExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, String requestXML, IntWrapper status) throws MSTRWebAPIException;
	byte[] GetExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, HashMap<String, String> extraAttributes, String requestXML, IntWrapper status) throws MSTRWebAPIException;
	String GetJsonResults(String sessionId, String messageId, int resultFlags, int flags, int stateId, String requestXML, IntWrapper status) throws MSTRWebAPIException;
	String ImportDashboard(String sessionId, InputStream stream, long size, String folderId, IntWrapper status) throws MSTRWebAPIException;
	void ResumeImportAsyncDashboard(String sessionId, String messageId, String name) throws MSTRWebAPIException;
	String ImportAsyncDashboard(String sessionId, InputStream stream, long size, String folderId, String name, String description, IntWrapper status) throws MSTRWebAPIException;
	byte[] ExportDashboard(String sessionId, String documentId, IntWrapper status) throws MSTRWebAPIException;
	String getManifest(String sessionId, String messageId, String datasetId, Boolean returnJson) throws MSTRWebAPIException;
	String getBaseGraphProperties(String sessionId, String graphDefinition) throws MSTRWebAPIException;
	String getDocumentLinksValidationInfo(String sessionId, String messageId, int action, String linksXML) throws MSTRWebAPIException;

	// Each of these sends one XML command; see CDSSXMLDocumentServer.
	String getDossierShortcutCacheInfoJsonResult(String sessionID, int requestType, String requestKeys, String selectionKey, Integer offset, Integer limit, Integer elementsOffset, String keyType, String selectionResolvedKey) throws MSTRWebAPIException;
	byte[] getDossierShortcutCachesInBinary(String sessionID, String cacheID) throws MSTRWebAPIException;
	byte[] LoadGraphData(String sessionID, String messageID, int stateID, String keyType, int sliceID, String key, int format, String graphKey, IntWrapper status) throws MSTRWebAPIException;
	String SaveAsTheme(String sessionID, String messageID, String folderID, String name, String description, int flags, int stateID) throws MSTRWebAPIException;
	String importImageToDocument(String sessionID, String messageID, String unitKey, int unitType, int row, int column, String folderID, String imageName, String imageDescription, String fileName, String imageSize, int imageType, long fileSize, String keywords, String sourcePath, int priority, InputStream data) throws MSTRWebAPIException;
	String checkImageExist(String sessionID, String messageID, String imageName) throws MSTRWebAPIException;
	String getMSTRPredictedFileSize(String sessionID, String objectID) throws MSTRWebAPIException;
	String SaveAsReport(String sessionID, String messageID, String folderID, String name, String description, int flags, int stateID, IntWrapper status, int timeout) throws MSTRWebAPIException;
	byte[][] GetExportFormatData(String sessionID, String messageID, int format, int stateID, String extendableParams, IntWrapper sliceID) throws MSTRWebAPIException;
	String GetDossierTocResults(String sessionID, String messageID, String dossierID, String objectType, int flags, IntWrapper status) throws MSTRWebAPIException;

	/**
	 * The job id of the server's answer to the last Execute on this object.
	 */
	int getJobID();

	// Newer forms of the calls above; see CDSSXMLDocumentServer for the attributes they add.
	String GetExecutionResults(String sessionId, String messageId, int resultFlags, String extParams, int timeoutInSeconds, IntWrapper status) throws MSTRWebAPIException;
	String GetExecutionResultsEx(String sessionId, String messageId, int resultFlags, int stateId, int inboxMessageResultFlags, String requestXML, IntWrapper status) throws MSTRWebAPIException;
	String GetJsonResults(String sessionId, String messageId, int resultFlags, int flags, int stateId, String requestXML, IntWrapper status, int jsonExecutionMode, int gatewayJsonVersion) throws MSTRWebAPIException;
	IResultsAsStream GetExecutionResultsAsStream(String sessionId, String messageId, int resultFlags, int stateId, String requestXML, int inboxMessageResultFlags) throws MSTRWebAPIException;
	String SaveAs(String sessionId, String messageId, String folderId, String name, String description, int flags, int stateId, String smartDatasetId, IntWrapper status, int saveBinFlags) throws MSTRWebAPIException;
	String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount, String controlKey, String nodeKey, String rdv, boolean useBrowseForm, String currentConditionXML) throws MSTRWebAPIException;
	String getElementFromGraph(String sessionId, String messageId, String nodeKey, String sliceId, int x, int y, int width, int height, String dpi) throws MSTRWebAPIException;
}
