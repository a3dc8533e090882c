package com.ralrerix.webapi;

/**
 * This is the interface for the report server service.
 */
public interface IDSSXMLReportServer
{

	// Define default values for the arguments to the Report server methods

	static final int    DEFAULT_Execute_executionFlags  = 0x180;
	/**
	 * The int defaults are bit masks, so callers combine extra options with OR rather than by
	 * replacing the value.
	 */
	static final int    DEFAULT_Execute_resultFlags     = 0x0000;
	/**
	 * Empty strings stand for "not supplied" in every optional XML or style argument of these
	 * calls.
	 */
	static final String DEFAULT_Execute_promptAnswer    = "";
	static final String DEFAULT_Execute_viewSettings    = "";
	static final String DEFAULT_Execute_windowSetting   = "";
	static final String DEFAULT_Execute_styleXSL        = "";
	static final String DEFAULT_Execute_webProperties   = "";

	/**
	 * This mask sets only the sign bit of an int, so as a Java int it reads as Integer.MIN_VALUE
	 * and prints negative.
	 */
	static final int    DEFAULT_GetExecutionResults_resultFlags  = 0x80000000;
	static final String DEFAULT_GetExecutionResults_windowSetting= "";
	static final String DEFAULT_GetExecutionResults_styleXSL     = "";
	/**
	 * A stateID of -1 is the shared default for every method that takes a state.
	 */
	static final int    DEFAULT_GetExecutionResults_stateID      = -1;
	
	static final int    DEFAULT_ReBuildReport_resultFlags  = 0x80000000;
	static final String DEFAULT_ReBuildReport_viewSettings = "";
	static final String DEFAULT_ReBuildReport_windowSetting= "";
	static final String DEFAULT_ReBuildReport_styleXSL= "";
	static final String DEFAULT_ReBuildReport_webProperties  = "";
	static final int    DEFAULT_ReBuildReport_stateID     = -1;
	
	static final int    DEFAULT_AnswerPrompt_executionFlags  = 0x180;
	static final int    DEFAULT_AnswerPrompt_resultFlags     = 0x80000000;
	static final String DEFAULT_AnswerPrompt_viewSettings    = "";
	static final String DEFAULT_AnswerPrompt_windowSetting   = "";
	static final String DEFAULT_AnswerPrompt_styleXSL        = "";
	static final String DEFAULT_AnswerPrompt_webProperties   = "";
	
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
	 * SaveAs is the one call whose default view index is 0 rather than -1.
	 */
	static final int DEFAULT_SaveAs_viewIndex       =  0;
	static final int DEFAULT_SaveAs_flags           =  6;
	static final int DEFAULT_SaveAs_dispMode        =  1;
	static final int DEFAULT_SaveAs_stateID         = -1;
	
	/**
	 * ReBuildReportEx uses its own execution flag default, not the 0x180 shared by Execute,
	 * AnswerPrompt and Refresh.
	 */
	static final int    DEFAULT_ReBuildReportEx_executionFlags = 0x10000000;
	static final int    DEFAULT_ReBuildReportEx_resultFlags    = 0x80000000;
	static final String DEFAULT_ReBuildReportEx_viewSettings   = "";
	static final String DEFAULT_ReBuildReportEx_windowSetting  = "";
	static final String DEFAULT_ReBuildReportEx_styleXSL       = "";
	static final String DEFAULT_ReBuildReportEx_webProperties  = "";
	static final int    DEFAULT_ReBuildReportEx_stateID        = -1;
	
	/**
	 * stateID is an output holder here, while GetExecutionResults and Refresh take it as a plain
	 * int input.
	 */
	String AnswerPrompt(String sessionState, String instanceID, String promptAnswer, int executionFlags, int resultFlags,
		String viewSettings, String windowSetting, String styleXSL, String webProperties, IntWrapper stateID) throws MSTRWebAPIException;
	void  Drill(String sessionState, String instanceID, String drillXML, int viewIndex, int stateID, StringWrapper resultXML) throws MSTRWebAPIException;
	/**
	 * errorMessage and stateID are filled in by the call; the caller passes holders and reads them
	 * afterwards.
	 */
	String Execute(String sessionState, String reportID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings,
		String windowSettings, String styleXSL, String webProperties, StringWrapper errorMessage, IntWrapper stateID) throws MSTRWebAPIException;
	String GetExecutionResults(String sessionState, String instanceID, int resultFlags, String viewSettings, String styleXSL,
		int stateID, IntWrapper size) throws MSTRWebAPIException;
	String GetPromptAnswer(String sessionState, String instanceID) throws MSTRWebAPIException;
	String ReBuildReport(String sessionState, String instanceID, int resultFlags, String viewSettings, String windowSetting,
		String styleXSL, String webProperties, int stateID, IntWrapper size) throws MSTRWebAPIException;
	String Refresh(String sessionState, String instanceID, int executionFlags, int resultFlags, String promptAnswer,
		String viewSettings, String windowSetting, String styleXSL, String webProperties, int stateID, IntWrapper size) throws MSTRWebAPIException;
	String SaveAs(String sessionState, String instanceID, String destinationID, String destinationType,
		String destinationName, int viewIndex, int flags, int dispMode, int stateID) throws MSTRWebAPIException;
		
	/**
	 * Same argument order as Execute, with ftQuery added after reportID.
	 */
	String ExecuteFT(String sessionState, String reportID, String ftQuery, int executionFlags,
			 int resultFlags, String promptAnswer, String viewSettings, String windowSettings,
			 String styleXSL, String webProperties, StringWrapper errorMessage, IntWrapper stateID) throws MSTRWebAPIException;
	
	/**
	 * errorMessage and resultCode are written by the call alongside the returned XML.
	 */
	String ReBuildReportEx(String sessionState, String reportID, int executionFlags, int resultFlags, String viewSettings, String windowSetting,
		String styleXSL, String webProperties, int stateID, StringWrapper errorMessage, IntWrapper resultCode) throws MSTRWebAPIException;
	String GetReportElements(String sessionState, String instanceID, String triggerID, int win, String filter, int blockBegin, int blockCount) throws MSTRWebAPIException;

	/**
	 * size is an output holder that receives a count from the call.
	 */
	String Export(String sessionState, String instanceID, int exportType, String settings, int stateID, IntWrapper size)throws MSTRWebAPIException;
	String GetExecutionResultsEx(String sessionState, String instanceID, int resultFlags, String wsSettingsXML, int stateID,
			                     String styleXSL, IntWrapper size) throws MSTRWebAPIException;
}
