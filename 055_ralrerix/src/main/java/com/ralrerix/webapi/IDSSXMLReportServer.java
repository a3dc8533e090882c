/*
 * Declares the report service. Its calls run a report by reportID and then act on the result by an
 * instance or message id: answering prompts, drilling, refreshing, rebuilding, saving, exporting
 * and importing cubes, and fetching results as XML, JSON, bytes, streams or content pushed to a
 * consumer. As in the object service, every call takes the session first and throws
 * MSTRWebAPIException on failure. Extra results, such as stateID, size, status and messageID, come
 * back through IntWrapper and StringWrapper holders. Defaults for the early calls are constants
 * here. Later overloads add arguments such as extParams and requestTimeout, and one Execute takes
 * a ReportExecuteParams object instead of the long list.
 */
package com.ralrerix.webapi;

import com.ralrerix.webapi.paramsobject.ReportExecuteParams;

import java.io.InputStream;

/**
 * This is the interface for the report server service.
 */
public interface IDSSXMLReportServer
{

	// Define default values for the arguments to the Report server methods

	static final int    DEFAULT_Execute_executionFlags  = 0x180;
	/**
	 * The String defaults are empty strings, not null, so a caller who uses them never passes null
	 * for these arguments.
	 */
	static final int    DEFAULT_Execute_resultFlags     = 0x0000;
	static final String DEFAULT_Execute_promptAnswer    = "";
	static final String DEFAULT_Execute_viewSettings    = "";
	static final String DEFAULT_Execute_windowSetting   = "";
	static final String DEFAULT_Execute_styleXSL        = "";
	static final String DEFAULT_Execute_webProperties   = "";

	/**
	 * 0x80000000 in an int is the sign bit alone, so this constant is negative (-2147483648). Test
	 * it with a mask such as (flags & 0x80000000) != 0, because a test like flags > 0 is false for
	 * it.
	 */
	static final int    DEFAULT_GetExecutionResults_resultFlags  = 0x80000000;
	static final String DEFAULT_GetExecutionResults_windowSetting= "";
	static final String DEFAULT_GetExecutionResults_styleXSL     = "";
	/**
	 * Every call that takes stateID as an int defaults it to -1: GetExecutionResults,
	 * ReBuildReport, Drill, Refresh, SaveAs and ReBuildReportEx. AnswerPrompt takes stateID as a
	 * holder and has no default for it.
	 */
	static final int    DEFAULT_GetExecutionResults_stateID      = -1;
	
	static final int    DEFAULT_ReBuildReport_resultFlags  = 0x80000000;
	static final String DEFAULT_ReBuildReport_viewSettings = "";
	static final String DEFAULT_ReBuildReport_windowSetting= "";
	static final String DEFAULT_ReBuildReport_styleXSL= "";
	static final String DEFAULT_ReBuildReport_webProperties  = "";
	static final int    DEFAULT_ReBuildReport_stateID     = -1;
	
	/**
	 * AnswerPrompt and Refresh share their flag defaults: executionFlags 0x180 and resultFlags
	 * 0x80000000. Execute uses the same executionFlags with resultFlags 0.
	 */
	static final int    DEFAULT_AnswerPrompt_executionFlags  = 0x180;
	static final int    DEFAULT_AnswerPrompt_resultFlags     = 0x80000000;
	static final String DEFAULT_AnswerPrompt_viewSettings    = "";
	static final String DEFAULT_AnswerPrompt_windowSetting   = "";
	static final String DEFAULT_AnswerPrompt_styleXSL        = "";
	static final String DEFAULT_AnswerPrompt_webProperties   = "";
	
	/**
	 * Drill's viewIndex defaults to -1. SaveAs below is the only call whose viewIndex default is
	 * 0.
	 */
	static final int DEFAULT_Drill_viewIndex        = -1;
	static final int DEFAULT_Drill_stateID          = -1;
	
	static final int    DEFAULT_Refresh_executionFlags  = 0x180;
	static final int    DEFAULT_Refresh_resultFlags     = 0x80000000;
	static final String DEFAULT_Refresh_promptAnswer    = "";
	static final String DEFAULT_Refresh_viewSettings    = "";
	static final String DEFAULT_Refresh_windowSetting   = "";
	static final String DEFAULT_Refresh_styleXSL        = "";
	static final String DEFAULT_Refresh_webProperties   = "";
	static final int    DEFAULT_Refresh_stateID         = -1;
	
	/**
	 * The SaveAs defaults follow its trailing int order: viewIndex 0, flags 6, dispMode 1, stateID
	 * -1.
	 */
	static final int DEFAULT_SaveAs_viewIndex       =  0;
	static final int DEFAULT_SaveAs_flags           =  6;
	static final int DEFAULT_SaveAs_dispMode        =  1;
	static final int DEFAULT_SaveAs_stateID         = -1;
	
	/**
	 * ReBuildReportEx is the only call whose default executionFlags is 0x10000000 rather than
	 * 0x180.
	 */
	static final int    DEFAULT_ReBuildReportEx_executionFlags = 0x10000000;
	static final int    DEFAULT_ReBuildReportEx_resultFlags    = 0x80000000;
	static final String DEFAULT_ReBuildReportEx_viewSettings   = "";
	static final String DEFAULT_ReBuildReportEx_windowSetting  = "";
	static final String DEFAULT_ReBuildReportEx_styleXSL       = "";
	static final String DEFAULT_ReBuildReportEx_webProperties  = "";
	static final int    DEFAULT_ReBuildReportEx_stateID        = -1;
	
	/**
	 * Here stateID is an IntWrapper rather than an int, so the call can hand a state id back
	 * through it.
	 */
	String AnswerPrompt(String sessionState, String instanceID, String promptAnswer, int executionFlags, int resultFlags,
		String viewSettings, String windowSetting, String styleXSL, String webProperties, IntWrapper stateID) throws MSTRWebAPIException;
	/**
	 * Drill returns void, so apart from an exception its result reaches the caller only through
	 * resultXML. Read the wrapper after the call.
	 */
	void  Drill(String sessionState, String instanceID, String drillXML, int viewIndex, int stateID, StringWrapper resultXML) throws MSTRWebAPIException;
	/**
	 * Execute gives three results: the returned String, errorMessage and stateID. Pass new holders
	 * so their values can be told from ones left over from an earlier call.
	 */
	String Execute(String sessionState, String reportID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings,
		String windowSettings, String styleXSL, String webProperties, StringWrapper errorMessage, IntWrapper stateID) throws MSTRWebAPIException;
	String GetExecutionResults(String sessionState, String instanceID, int resultFlags, String viewSettings, String styleXSL,
		int stateID, IntWrapper size) throws MSTRWebAPIException;
	String GetPromptAnswer(String sessionState, String instanceID) throws MSTRWebAPIException;
	String ReBuildReport(String sessionState, String instanceID, int resultFlags, String viewSettings, String windowSetting,
		String styleXSL, String webProperties, int stateID, IntWrapper size) throws MSTRWebAPIException;
	/**
	 * Refresh takes ReBuildReport's arguments plus executionFlags and promptAnswer after
	 * instanceID. Both calls give back size through a holder.
	 */
	String Refresh(String sessionState, String instanceID, int executionFlags, int resultFlags, String promptAnswer,
		String viewSettings, String windowSetting, String styleXSL, String webProperties, int stateID, IntWrapper size) throws MSTRWebAPIException;
	/**
	 * In the early SaveAs the destination type is a String, and viewIndex, flags, dispMode and
	 * stateID follow in the order of the SaveAs defaults.
	 */
	String SaveAs(String sessionState, String instanceID, String destinationID, String destinationType,
		String destinationName, int viewIndex, int flags, int dispMode, int stateID) throws MSTRWebAPIException;
		
	/**
	 * ExecuteFT takes Execute's arguments with ftQuery inserted right after reportID. Every other
	 * argument keeps its place in Execute's order.
	 */
	String ExecuteFT(String sessionState, String reportID, String ftQuery, int executionFlags,
			 int resultFlags, String promptAnswer, String viewSettings, String windowSettings,
			 String styleXSL, String webProperties, StringWrapper errorMessage, IntWrapper stateID) throws MSTRWebAPIException;
	
	/**
	 * The early ReBuildReportEx takes a reportID where ReBuildReport takes an instanceID. It
	 * returns errorMessage and a resultCode through holders instead of a size.
	 */
	String ReBuildReportEx(String sessionState, String reportID, int executionFlags, int resultFlags, String viewSettings, String windowSetting,
		String styleXSL, String webProperties, int stateID, StringWrapper errorMessage, IntWrapper resultCode) throws MSTRWebAPIException;
	/**
	 * win is an int placed between triggerID and filter. The elements are paged by blockBegin and
	 * blockCount.
	 */
	String GetReportElements(String sessionState, String instanceID, String triggerID, int win, String filter, int blockBegin, int blockCount) throws MSTRWebAPIException;

	String Export(String sessionState, String instanceID, int exportType, String settings, int stateID, IntWrapper size)throws MSTRWebAPIException;
	String GetExecutionResultsEx(String sessionState, String instanceID, int resultFlags, String wsSettingsXML, int stateID,
			                     String styleXSL, IntWrapper size) throws MSTRWebAPIException;

	// Each of these sends one XML command; see CDSSXMLReportServer.
	boolean HasPromptAnswerEx(String sessionID, String messageID, StringWrapper answerWrapper, String requestXML) throws MSTRWebAPIException;
	String GetPromptAnswerEx(String sessionID, String messageID, String requestXML) throws MSTRWebAPIException;
	/**
	 * The five ImportCube overloads all return void and give messageID and status back through
	 * holders. Their argument lists contain runs of adjacent String parameters. Java picks an
	 * overload by count and types, so two swapped strings still compile.
	 */
	void ImportCube(String sessionID, String initialID, String fileName, String contentType, long length, InputStream data, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String description, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException;
	void ImportCube(String sessionID, String projectID, String initialID, String secondID, String fileName, String contentType, long length, InputStream data, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String description, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException;
	void ImportCube(String sessionID, String name, String initialID, String secondID, String inputData, String contentType, long length, String connectMap, String radioName, String serverName, InputStream data, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String projectID, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException;
	void ImportCube(String sessionID, String initialID, String sourceSQL, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String secondID, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException;
	void ImportCube(String sessionID, String initialID, String secondID, String description, String name, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String id, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException;
	/**
	 * Unlike the object service's UploadWallet, which takes a List of byte arrays, this one reads
	 * its content from an InputStream of the given length and returns a String.
	 */
	String UploadWallet(String sessionID, String projectID, String initialID, String secondID, String fileName, String contentType, long length, InputStream data, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String description, StringWrapper messageID, IntWrapper status, String password) throws MSTRWebAPIException;
	void ChangeImportedCube(String sessionID, String projectID, int cubeID, String name, boolean replaceCube, String description, String chunkNumber, String flags, int executionFlags, int resultFlags, int length, String extraXML, StringWrapper messageID, IntWrapper status, String password) throws MSTRWebAPIException;
	String SetCubeMapping(String sessionID, String initialID, String secondID, String tableName, String mappingXML) throws MSTRWebAPIException;
	String GetBinaryFileContent(String sessionID, String fileName, String contentType, long length, InputStream data, int maxFileLength, boolean isMIME, String encoding) throws MSTRWebAPIException;
	/**
	 * BinaryExportAsync and SendBinaryData share sessionID, messageID and format. The first
	 * returns the bytes and a status holder. The second hands the content to an IContentConsumer
	 * and has no status holder.
	 */
	byte[] BinaryExportAsync(String sessionID, String messageID, int format, IntWrapper status) throws MSTRWebAPIException;
	void SendBinaryData(String sessionID, String messageID, int format, IContentConsumer consumer) throws MSTRWebAPIException;
	String GetJsonResults(String sessionID, String messageID, int resultFlags, int jsonContextDetailFlags, String resultWindowXML, int stateID, String extendableParams, int jsonExecutionMode, int gatewayJsonVersion, IntWrapper status) throws MSTRWebAPIException;
	String BrowseReportAsJson(String sessionID, String messageID, int section, int itemFilter, int depth, int flags) throws MSTRWebAPIException;
	void ValidateSourceTableForEmmaCube(String sessionID, String messageID, String tableJSON) throws MSTRWebAPIException;
	String SaveDerivedElements(String sessionID, String messageID, String folderID, String ownerID, String ownerType, String elementsXML, boolean created, IntWrapper status) throws MSTRWebAPIException;
	IResultsAsStream GetExecutionResultsAsStream(String sessionID, String messageID, int resultFlags, String resultWindowXML, int stateID, String extendableParams) throws MSTRWebAPIException;
	String CubeExecuteSearch(String sessionID, String dataSources, String searchXML, int blockBegin, int blockCount, int objectFlags, int flags) throws MSTRWebAPIException;
	String GetUserDICubeInfo(String sessionID, String cubeID, String userID, int flags) throws MSTRWebAPIException;
	String GetExportResults(String sessionID, String messageID, int format, IntWrapper status) throws MSTRWebAPIException;
	/**
	 * Each Get...InBinary has a Send... partner that takes the same arguments plus an
	 * IContentConsumer and returns void. maxBlockSize is a boxed Integer, so null may be passed
	 * there.
	 */
	byte[] GetExecutionResultsInBinary(String sessionID, String messageID, int binaryFlags, int resultFlags, int offset, Integer maxBlockSize, IntWrapper status) throws MSTRWebAPIException;
	void SendExecutionResultsInBinary(String sessionID, String messageID, int binaryFlags, int resultFlags, int offset, Integer maxBlockSize, IntWrapper status, IContentConsumer consumer) throws MSTRWebAPIException;
	/**
	 * The cube forms take a row range, startRow and endRow, plus a sheetIndex in place of the
	 * offset and binaryFlags of the execution forms.
	 */
	byte[] GetCubeResultsInBinary(String sessionID, String reportID, String messageID, int sheetIndex, int resultFlags, int startRow, int endRow, Integer maxBlockSize, IntWrapper status) throws MSTRWebAPIException;
	void SendCubeResultsInBinary(String sessionID, String reportID, String messageID, int sheetIndex, int resultFlags, int startRow, int endRow, Integer maxBlockSize, IntWrapper status, IContentConsumer consumer) throws MSTRWebAPIException;

	// Newer forms of the calls above; see CDSSXMLReportServer for the attributes they add.
	String Execute(ReportExecuteParams params, StringWrapper messageID, IntWrapper status, IntWrapper jobID) throws MSTRWebAPIException;
	String Execute(String sessionID, String reportID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings, String windowSettings, String webProperties, int requestTimeout, String styleXSL, String subscriptionID, StringWrapper messageID, IntWrapper status, String extParams) throws MSTRWebAPIException;
	String Refresh(String sessionID, String instanceID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings, String windowSetting, String extParams, String styleXSL, String webProperties, int requestTimeout, IntWrapper status) throws MSTRWebAPIException;
	/**
	 * Three newer Refresh overloads all put extParams before styleXSL. This one has stateID and a
	 * validationLevel holder. The one above has requestTimeout. The one below takes a list of
	 * TableAction.
	 */
	String Refresh(String sessionID, String instanceID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings, String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, IntWrapper validationLevel, IntWrapper status) throws MSTRWebAPIException;
	String Refresh(String sessionID, String instanceID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings, String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, IntWrapper status, java.util.List<com.ralrerix.web.objects.dataimport.TableAction> tableActions) throws MSTRWebAPIException;
	/**
	 * Three newer ReBuildReportEx overloads exist. This longest one adds executionFlagsExtension
	 * after resultFlags. The next drops that argument but keeps manipulationCount. The shortest
	 * has neither.
	 */
	String ReBuildReportEx(String sessionID, String instanceID, int executionFlags, int resultFlags, int executionFlagsExtension, String viewSettings, String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, int manipulationCount, StringWrapper messageID, IntWrapper resultCode) throws MSTRWebAPIException;
	String ReBuildReportEx(String sessionID, String instanceID, int executionFlags, int resultFlags, String viewSettings, String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, int manipulationCount, StringWrapper messageID, IntWrapper resultCode) throws MSTRWebAPIException;
	String ReBuildReportEx(String sessionID, String instanceID, int executionFlags, int resultFlags, String viewSettings, String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, StringWrapper messageID, IntWrapper resultCode) throws MSTRWebAPIException;
	/**
	 * Both newer SaveAs overloads take the same ten leading arguments. This one gives back
	 * newMessageID. The next gives back savedName and adds a timeOut.
	 */
	String SaveAs(String sessionID, String instanceID, String folderID, String name, String description, int viewIndex, int flags, int dispMode, int stateID, StringWrapper newMessageID) throws MSTRWebAPIException;
	String SaveAs(String sessionID, String instanceID, String folderID, String name, String description, int viewIndex, int flags, int dispMode, int stateID, StringWrapper savedName, int timeOut) throws MSTRWebAPIException;
	String GetExecutionResultsEx(String sessionID, String instanceID, int resultFlags, String windowSetting, int stateID, int inboxMessageResultFlags, String extParams, IntWrapper status) throws MSTRWebAPIException;
	/**
	 * This GetReportElements names the element source by objectID and objectType, filters by
	 * filterXML and attributeFormsXML, and adds flags after blockCount.
	 */
	String GetReportElements(String sessionID, String instanceID, String objectID, int objectType, String filterXML, String attributeFormsXML, int blockBegin, int blockCount, int flags) throws MSTRWebAPIException;
}
