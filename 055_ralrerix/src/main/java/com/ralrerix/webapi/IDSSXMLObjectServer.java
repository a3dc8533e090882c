/*
 * Declares the object service of the server as a set of calls. Each call takes a session first, as
 * sessionState or sessionID, and most return the server's answer as a String. Failures come back
 * as MSTRWebAPIException. Default argument values are constants on the interface, so callers and
 * implementations share one set. Calls that need more than one result take StringWrapper or
 * IntWrapper arguments, the mutable holders of this package. The quick search over several
 * projects returns a StringFormatAndErrorData, so each project's error travels together with the
 * data that was found.
 */
package com.ralrerix.webapi;

import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;

import java.util.List;
import java.util.Map;

/**
 * This is the interface for the object service of the server
 */
public interface IDSSXMLObjectServer
{

	// Default values for the arguments to the Object server methods

	static final int DEFAULT_FindObject_type        = 0x08;
	/**
	 * Fields of an interface are always public, static and final, so the modifiers written on
	 * these constants change nothing. The FindObject defaults follow the argument order of
	 * FindObject: type, flags, level, blockBegin, blockCount. A caller with no value of its own
	 * passes the matching constant.
	 */
	static final int DEFAULT_FindObject_flags       = 0x0000;
	static final int DEFAULT_FindObject_level       = -1;
	static final int DEFAULT_FindObject_blockBegin  = 1;
	static final int DEFAULT_FindObject_blockCount  = -1;
	
	/**
	 * The blockBegin and blockCount defaults of GetSearchResults are 1 and -1. These are the same
	 * as those of FindObject and getRoot, so one default paging pair serves all three calls.
	 */
	static final int DEFAULT_GetSearchResults_objectFlags = 1;
	static final int DEFAULT_GetSearchResults_blockBegin  = 1;
	static final int DEFAULT_GetSearchResults_blockCount  = -1;
			
	/**
	 * getRoot takes the four trailing arguments of FindObject without an id or a type. Its
	 * defaults equal the FindObject defaults for those four.
	 */
	static final int DEFAULT_getRoot_flags      =  0x0000;
	static final int DEFAULT_getRoot_level      = -1;
	static final int DEFAULT_getRoot_blockBegin =  1;
	static final int DEFAULT_getRoot_blockCount = -1;
	
	String CreateFolder(String sessionState, String parentID, String name, String description) throws MSTRWebAPIException;
	/**
	 * DeleteObject returns nothing. A failure shows only as the MSTRWebAPIException it throws, so
	 * a caller has no return value to check.
	 */
	void   DeleteObject(String sessionState, String objectID, int objectType) throws MSTRWebAPIException ;
	/**
	 * Five int arguments follow each other here: type, flags, level, blockBegin, blockCount.
	 * Swapping two of them still compiles, so keep the order of the DEFAULT_FindObject_* constants
	 * when filling them in.
	 */
	String FindObject(String sessionState, String searchID, int objectType, int flags, int level, int blockBegin, int blockCount) throws MSTRWebAPIException;
	String GetFolderID(String sessionState, int folderType) throws MSTRWebAPIException;
	String GetProperties(String sessionState, String objectID, int objectType) throws MSTRWebAPIException;
	String getRoot(String sessionState, int flags, int level, int blockBegin, int blockCount) throws MSTRWebAPIException;
	/**
	 * resultSetInfo and totalCount are holders that the call can set, which gives back two values
	 * besides the returned string. A new IntWrapper holds 0 and a new StringWrapper holds null
	 * until something sets them, so an unchanged holder reads as 0 or null.
	 */
	String GetSearchResults(String sessionState, String searchID, int objectFlags, int blockBegin, int blockCount, StringWrapper resultSetInfo, IntWrapper totalCount) throws MSTRWebAPIException;
	void   PurgeSearch(String sessionState, String searchID) throws MSTRWebAPIException;
	String Search(String sessionState, String searchTemplate) throws MSTRWebAPIException;
	/**
	 * SetProperties takes the whole XML and an objectType but no object id, unlike GetProperties.
	 * The XML argument is therefore the only place an object can be named.
	 */
	void   SetProperties(String sessionState, String XML, int objectType) throws MSTRWebAPIException;
	String GetLinkItems(String sessionState, String objectID, int objectType, int blockBegin, int blockCount) throws MSTRWebAPIException;
	/**
	 * SetLinkItems and DeleteLinkItems each take one string and return nothing, while GetLinkItems
	 * pages by blockBegin and blockCount.
	 */
	void SetLinkItems(String sessionState, String linkItemsXML) throws MSTRWebAPIException;
	void DeleteLinkItems(String sessionState, String deleteInfo) throws MSTRWebAPIException;

	// Object, locale, translation, search index, change journal, feature and palette commands:
	// each sends one XML command and answers the server's string (XML or JSON for the callers to
	// read); IsFeatureEnabled and isFeatureFlagExisted answer whether the server says "1".
	String GetFlexProperties(String sessionID) throws MSTRWebAPIException;
	String FindUserObjects(String sessionID, List<String> userIDs, int flags) throws MSTRWebAPIException;
	String ManipulateUserAnswer(String sessionID, String answerXML) throws MSTRWebAPIException;
	/**
	 * This overload of ManipulateUserAnswer differs from the two-argument form only by the added
	 * int flags.
	 */
	String ManipulateUserAnswer(String sessionID, String answerXML, int flags) throws MSTRWebAPIException;
	String MoveObject(String sessionID, String objectID, int objectType, int flags, String name, String folderID) throws MSTRWebAPIException;
	String CertifyObject(String sessionID, String objectID, int objectType, int certify, int flags) throws MSTRWebAPIException;
	String UploadWallet(String sessionID, String objectID, String mediaType, String fileName, int executionFlags, int resultFlags, List<byte[]> data) throws MSTRWebAPIException;
	String ExecuteBulkSave(String sessionID, String saveXML) throws MSTRWebAPIException;
	String SaveObject(String sessionID, String objectID, int objectType, String objectXML, int flags) throws MSTRWebAPIException;
	/**
	 * This overload adds a byte array, info, and a list of byte arrays, data, to the five
	 * arguments of the shorter SaveObject.
	 */
	String SaveObject(String sessionID, String objectID, int objectType, String objectXML, int flags, byte[] info, List<byte[]> data) throws MSTRWebAPIException;
	String PropagateToChildren(String sessionID, String objectID, int flags) throws MSTRWebAPIException;
	String CopyObject(String sessionID, String objectID, int objectType, int flags, String name, String folderID) throws MSTRWebAPIException;
	String SaveAsObject(String sessionID, String name, int objectType, String folderID, String objectXML, int flags, int extraFlags) throws MSTRWebAPIException;
	String ApplyRuntimeSettings(String sessionID) throws MSTRWebAPIException;
	String GetFilterExpression(String sessionID, String filterXML) throws MSTRWebAPIException;
	String GetServerDefID(String sessionID) throws MSTRWebAPIException;
	/**
	 * current is a boxed Boolean, so null can be passed as well as true or false. What null asks
	 * for is decided by the implementation.
	 */
	String GetServerDef(String sessionID, Boolean current) throws MSTRWebAPIException;
	/**
	 * FindObjectByPath keeps the FindObject order of objectType, flags, level, blockBegin and
	 * blockCount. It adds path and searchFlags at the end, so the int after path is searchFlags,
	 * not another paging value.
	 */
	String FindObjectByPath(String sessionID, int objectType, int flags, int level, int blockBegin, int blockCount, String path, int searchFlags) throws MSTRWebAPIException;
	String GetConfiguredDSNs(String sessionID) throws MSTRWebAPIException;
	String GetTransactionReportXML(String sessionID, String objectID) throws MSTRWebAPIException;
	String GetSearchSuggestions(String sessionID, String prefix, int blockCount, int limit) throws MSTRWebAPIException;
	String GetQuickSearchStatus(String sessionID, int flags) throws MSTRWebAPIException;
	String ChangeJournalCommon(String sessionID, int action, String parametersXML) throws MSTRWebAPIException;
	String getAndSetExternalSourceInfo(String sessionID, int type, String connectionID, int connectionType, String dbInstanceID, String sqlType, Map<String, String> sourceInfo) throws MSTRWebAPIException;
	String ChangeObjectID(String sessionID, String objectID, int objectType, String newID) throws MSTRWebAPIException;
	String SearchIndexCommon(String sessionID, int action, String objectID, String value) throws MSTRWebAPIException;
	String createLocale(String sessionID, String name, int lcid, int localeID, String description, int flags) throws MSTRWebAPIException;
	String manipulateLocaleLinkedToInterfaceLanguage(String sessionID, int languageID, int action, String pattern, int editType, String translation, int localeID) throws MSTRWebAPIException;
	/**
	 * The two manipulateLocaleLinkedToInterfaceLanguage overloads differ only in whether
	 * languageID is an int or a String. Java picks between them at compile time from the static
	 * type of that argument.
	 */
	String manipulateLocaleLinkedToInterfaceLanguage(String sessionID, String languageID, int action, String pattern, int editType, String translation, int localeID) throws MSTRWebAPIException;
	String updateTranslations(String sessionID, String objectID, int objectType, String translationsXML) throws MSTRWebAPIException;
	String listTranslations(String sessionID, String requestXML) throws MSTRWebAPIException;
	String GetDependencies(String sessionID, String objectID, int objectType, int objectSubType, int flags) throws MSTRWebAPIException;
	String GetCubeSecurityFilters(String sessionID, String objectID, String cubeID) throws MSTRWebAPIException;
	String UpdateCubeSecurityFilters(String sessionID, String cubeID, Map<String, String> securityFilters) throws MSTRWebAPIException;
	String GetVLDBInheritedValuesAsJSON(String sessionID, String objectID, int objectType, String instanceID, String propertySetID, List<Integer> propertyIDs) throws MSTRWebAPIException;
	boolean IsFeatureEnabled(String sessionID, String featureName) throws MSTRWebAPIException;
	boolean isFeatureFlagExisted(String sessionID, String featureFlagID) throws MSTRWebAPIException;
	String GetSystemLinkID(String sessionID, String projectSourceID, int linkType) throws MSTRWebAPIException;
	/**
	 * This GetUserDICubeInfo takes an array of cube ids. The report service has a
	 * GetUserDICubeInfo that takes one cube id and a user id instead.
	 */
	String GetUserDICubeInfo(String sessionID, String[] cubeIDs, int flags) throws MSTRWebAPIException;
	String SaveSearchEngineProperties(String sessionID, String autoStart, String indexLocation, String stopWordsXML) throws MSTRWebAPIException;
	String GetSystemFunctions(String sessionID, int flags) throws MSTRWebAPIException;
	String ChangeJournalSearch(String sessionID, int maxObjects, String searchXML) throws MSTRWebAPIException;
	/**
	 * status is a holder that the call can set alongside the string of results. The results are
	 * paged by blockBegin and blockCount, in that order.
	 */
	String GetChangeJournalSearchResults(String sessionID, String searchID, IntWrapper status, int blockBegin, int blockCount) throws MSTRWebAPIException;
	String GetFeatureInfos(String sessionID) throws MSTRWebAPIException;
	String ChangeFeatureStatus(String sessionID, String featuresXML) throws MSTRWebAPIException;
	String ObjectLock(String sessionID, String lockXML) throws MSTRWebAPIException;
	String InvokeSourceManipulator(String sessionID, String manipulationXML) throws MSTRWebAPIException;
	String GetSourceManipulatorDelta(String sessionID, String requestXML) throws MSTRWebAPIException;
	String ParseMetric(String sessionID, String objectID, String metricXML, String tokenStreamXML, String symbolsXML, int action, int macros, String newObjectName) throws MSTRWebAPIException;
	/**
	 * Parses a model (its token stream, local symbols and available objects) on the server: flags 2
	 * loads it, 4 validates it (with 1 for a new model). The answer is the parsed model XML.
	 */
	String ParseModel(String sessionID, String objectID, int objectType, java.util.OptionalInt dssType, String modelXML, String localSymbolsXML, String workingSetXML, int flags, int asOfIndicator, String messageID) throws MSTRWebAPIException;
	/**
	 * Sends an email notification to the given users.
	 */
	String SendEmail(String sessionID, List<String> userIDs, int notificationType, String subject, String body, String header, String footer, Map<String, String> extraProperties, boolean isHtml) throws MSTRWebAPIException;
	String getAllPalettes(String sessionID) throws MSTRWebAPIException;
	String DeletePalette(String sessionID, String paletteID) throws MSTRWebAPIException;
	String getExternalSourceInfo(String sessionID, int type, String sourceID, int sourceType) throws MSTRWebAPIException;
	/**
	 * paletteIDs is an array, while the default palette is passed separately as defaultPaletteID.
	 * The trailing int is action.
	 */
	String UpdateTheme(String sessionID, String themeID, String defaultPaletteID, String[] paletteIDs, int action) throws MSTRWebAPIException;

	/**
	 * Runs a quick search at once and answers the objects found (qsrch).
	 */
	String SynchronousQuickSearch(SynchronousQuickSearch params) throws MSTRWebAPIException;

	/**
	 * As SynchronousQuickSearch over the projects of params.getSXProjIDs(): the answer carries the
	 * objects found and the error of each project that failed.
	 */
	StringFormatAndErrorData SynchronousQuickSearchEx(SynchronousQuickSearch params) throws MSTRWebAPIException;

	/**
	 * The answer of a search over several projects: its data and the error of each project that
	 * failed, by project id.
	 */
	class StringFormatAndErrorData {
		/**
		 * All three fields are final, so an instance never points to other data after it is built.
		 * The map itself is held exactly as passed.
		 */
		private final String stringData;
		private final Map<String, MSTRWebAPIException> exceptions;
		private final boolean anySuccess;

		/**
		 * The constructor is package-private, so only code in com.ralrerix.webapi can build one;
		 * code outside can only read it. The map is stored without a copy.
		 */
		StringFormatAndErrorData(String stringData, Map<String, MSTRWebAPIException> exceptions, boolean anySuccess) {
			this.stringData = stringData;
			this.exceptions = exceptions;
			this.anySuccess = anySuccess;
		}

		public String getStringData() {
			return stringData;
		}

		/**
		 * Returns the very map held by the object, or null if it was built with null. Changes made
		 * through it are seen by every holder of this instance.
		 */
		public Map<String, MSTRWebAPIException> getExceptions() {
			return exceptions;
		}

		/**
		 * anySuccess is returned exactly as it was given. Nothing here checks it against the map
		 * of exceptions.
		 */
		public boolean getAnySuccess() {
			return anySuccess;
		}
	}

	// Newer forms of FindObject, Search and GetSearchResults; see CDSSXMLObjectServer.
	String FindObject(String sessionID, String objectID, int objectType, int flags, int level, int blockBegin, int blockCount, int propertyFlags, String extParams) throws MSTRWebAPIException;
	/**
	 * Each longer FindObject overload extends the one before. This form adds leanDefinition. The
	 * next form inserts projectID as the second argument and appends thumbnail, so the
	 * twelve-argument form begins with three Strings.
	 */
	String FindObject(String sessionID, String objectID, int objectType, int flags, int level, int blockBegin, int blockCount, int propertyFlags, String extParams, boolean leanDefinition) throws MSTRWebAPIException;
	String FindObject(String sessionID, String projectID, String objectID, int objectType, int flags, int level, int blockBegin, int blockCount, int propertyFlags, String extParams, boolean leanDefinition, boolean thumbnail) throws MSTRWebAPIException;
	/**
	 * This Search adds quickSearch, searchType, searchFields and firstObjectIndex after searchXML.
	 * In this form the search is given as XML rather than as a template.
	 */
	String Search(String sessionID, String searchXML, boolean quickSearch, int searchType, String searchFields, int firstObjectIndex) throws MSTRWebAPIException;
	/**
	 * In this GetSearchResults, treeInfo sits between objectFlags and blockBegin. The
	 * searchQuestionXML and status holders replace resultSetInfo and totalCount, and searchType
	 * comes last.
	 */
	String GetSearchResults(String sessionID, String searchID, int objectFlags, boolean treeInfo, int blockBegin, int blockCount, StringWrapper searchQuestionXML, IntWrapper status, int searchType) throws MSTRWebAPIException;
}
