/*
 * Running instance of a document, built on WebResultSetInstance. It gives access to the
 * definition, the data and results as XML or JSON, and it handles saving in several forms,
 * manipulation, messages, property groups, subscriptions, exports, filters on units, controls and
 * nodes, incremental grid fetch, image import and undo support. Most simple setters and getters
 * declare no checked exception, while the calls that fetch results, save, export or import declare
 * WebObjectsException, so callers can tell cheap state access apart from operations that may fail.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.MojoRWUpdatedObjectsSettings;
import com.ralrerix.web.objects.PersonalViewExecutionInfo;
import com.ralrerix.web.objects.RWDataSettings;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public interface RWInstance extends WebResultSetInstance
{


    /**
     * These property set names are public static final as interface constants, and every
     * implementing type can see them.
     */
    public final static String PROPERTY_SET_DOCUMENT = "RWDocumentProperties";
    public final static String PROPERTY_SET_FORMATTING_PAGE = "FormattingPage";
    public final static String PROPERTY_SET_CONFIGURATION = "ConfigurationProperties";

    public int getJobID();

    /**
     * getDefinition declares WebObjectsException, while getDefinitionNoLoad declares none and can
     * be called without a handler.
     */
    public RWDefinition getDefinition() throws WebObjectsException;
    
    public RWDefinition getDefinitionNoLoad();

    public RWData getData() throws WebObjectsException;

    public String getLogMessageAsXML() throws WebObjectsException;

    public String getResultsAsXML() throws WebObjectsException;

    /**
     * Hands the document to a visitor under the given iterate settings, and any failure surfaces
     * as WebObjectsException.
     */
    public void iterate(RWVisitor visitor, RWIterateSettings iterateSettings) throws WebObjectsException;

    /**
     * The save-as flags and display mode are set through their own calls with matching getters,
     * not passed as saveAs arguments.
     */
    public void setSaveAsFlags(int saveAsFlags);

    public int getSaveAsFlags();

    public void setSaveAsDisplayMode(int displayMode);

    public int getSaveAsDisplayMode();

    /**
     * The three saveAs overloads take the target folder and optionally a name, or a name and a
     * description, and each returns a WebObjectInfo.
     */
    public WebObjectInfo saveAs(WebFolder folder) throws WebObjectsException;
    
    /**
     * saveAsReport takes a destination folder ID String instead of a WebFolder, returns a String,
     * and also declares the exception type from the webapi package.
     */
    public String saveAsReport(String name, String description, String destinationFolderID) throws WebObjectsException, com.ralrerix.webapi.MSTRWebAPIException;

    public WebObjectInfo saveAs(WebFolder folder, String name, String description) throws WebObjectsException;

    public WebObjectInfo saveAs(WebFolder folder, String name) throws WebObjectsException;

    /**
     * The longer overload below adds an IntWrapper rowsCount and an int datasetStatus, which this
     * shorter form lacks.
     */
    public String saveAsForManagedDataset(String groupName, String name, String description, boolean isCached,
            String expirationPolicy) throws WebObjectsException, com.ralrerix.webapi.MSTRWebAPIException;

    public String saveAsForManagedDataset(String groupName, String name, String description, boolean isCached,
            String expirationPolicy, IntWrapper rowsCount, int datasetStatus) throws WebObjectsException, com.ralrerix.webapi.MSTRWebAPIException;

    /**
     * Takes an int replication policy and, unlike saveAsReport and saveAsForManagedDataset,
     * declares only WebObjectsException.
     */
    public String saveAsSegment(WebFolder destinationFolder, String name, String description, int replicationPolicy, String expirationPolicy) throws WebObjectsException;

    /**
     * Like getMessage below, this comes as a no-argument form and a form with a boolean createNew.
     */
    public RWManipulation getRWManipulator() throws WebObjectsException;
    
    public RWManipulation getRWManipulator(boolean createNew) throws WebObjectsException;

    public int getResultFilterMode();

    public void setResultFilterMode(int filterMode);

    public RWMessage getMessage() throws WebObjectsException;
    
    public RWMessage getMessage(boolean createNew) throws WebObjectsException;

    public WebPropertyGroup getDocumentProperties() throws WebObjectsException;

    public WebPropertyGroup getProperties(String groupKey) throws WebObjectsException;

    /**
     * setProperty names a group key, a key and a property key before the value, while
     * setDocumentProperty has no group argument and takes a property key, name and value.
     */
    public void setProperty(String groupKey, String key, String propertyKey, String value) throws WebObjectsException;

    public void setDocumentProperty(String propertyKey, String propertyName, String propertyValue)
            throws WebObjectsException;

    /**
     * Combines a trigger, an address and a content format; the name and description Strings label
     * the private subscription, and two booleans cover packaging and pictures.
     */
    public void subscribe(WebSubscriptionTrigger trigger, WebSubscriptionAddress address, String privateSubscriptionName,
            boolean packageReport, String privateSubscriptionDescription, WebSubscriptionContentFormat contentFormat,
            boolean usePictures) throws WebObjectsException;

    /**
     * The one-argument overload leaves out segmentIndex, and both list IllegalArgumentException
     * beside WebObjectsException.
     */
    public WebGraph getGraphObject(String nodeKey) throws WebObjectsException, IllegalArgumentException;

    public WebGraph getGraphObject(String nodeKey, int segmentIndex) throws WebObjectsException, IllegalArgumentException;

    public int getExecutionMode();

    public void setExecutionMode(int executionMode);

    /**
     * getPDFData and the other data getters here return whole byte arrays, while sendExportData
     * returns void and takes an IContentConsumer instead.
     */
    public byte[] getPDFData() throws WebObjectsException;

    public byte[] getExcelData() throws WebObjectsException;

    /**
     * One overload takes an int exportMode; both return RWExportSettings, so a caller who needs
     * RWExcelExportSettings methods has to cast the result.
     */
    public RWExportSettings getExportSettings();

    public RWExportSettings getExportSettings(int exportMode);

    /**
     * isDirty declares no exception, while both discardState overloads declare
     * WebObjectsException.
     */
    public boolean isDirty();

    public void discardState() throws WebObjectsException;
    
    public void discardState(boolean discardAll) throws WebObjectsException;

    public String getCurrentLayoutKey();

    public void setCurrentLayoutKey(String layoutKey);

    public RWDataSettings getDataSettings();

    /**
     * setUnitsFilter and setUnitsFilterProps take raw Set and Map types, so element types are not
     * checked at compile time, unlike the Set<String> filters that follow.
     */
    public void setUnitsFilter(Set nodeKeys);

    public void setCurrentPageKey(String pageKey);

    public void setUnitsFilterProps(Map nodeKeys, Map propertyNames);

    public void setControlFilter(Set<String> controlKeys);
    
    public void setUpdatedUnitsFilter(Set<String> controlKeys);

    /**
     * Unlike the String-keyed filters nearby, this takes a Set of settings objects.
     */
    public void setUpdatedObjectsFilter(Set<MojoRWUpdatedObjectsSettings> keys);
    
    /**
     * setNodesFilter takes a whole Set, appendNodesFilter takes a single key, and getNodesFilter
     * returns the Set<String> form.
     */
    public void setNodesFilter(Set<String> nodeKeys);
    
    public void appendNodesFilter(String nodeKey);
    
    public Set<String> getNodesFilter();

    public void includeFilterUnits();

    public Set<String> getUpdatedUnits();

    /**
     * Grid graph settings are reachable three ways: as WebResultSettings, as a default
     * RWGridGraphSettings, and by int key.
     */
    public WebResultSettings getGridGraphSettings();

    /**
     * The fully qualified return type names the same WebVisualizationSettings that is already
     * imported.
     */
    public com.ralrerix.web.objects.WebVisualizationSettings getVisualizationSettings() throws WebObjectsException;

    public RWGridGraphSettings getDefaultGridGraphSettings();

    public RWGridGraphSettings getGridGraphSettings(int gridGraphKey);

    public RWSecondaryDataProviderHelper getSecondaryDataProviderHelper();

    public byte[] getExportData() throws WebObjectsException;

    public void sendExportData(IContentConsumer contentConsumer) throws WebObjectsException;

    /**
     * The final modifiers on attributeName and elementsValue have no effect on callers, because
     * final on parameters of an abstract method binds only within an implementation.
     */
    public String saveDerivedElements(String name, String description, String destinationFolderID, final String attributeName, 
            final String elementsValue, boolean saveDerivedElementsToToken) throws WebObjectsException, WebReportValidationException;

    public RWIncrementalFetchSettings getIncrementalFetchSettings();

    public RWDetailsFormatter getDetailsFormatter();

    public RWDocumentDetails getDocumentDetails() throws WebObjectsException;
    
    public boolean isMultiLayout() throws WebObjectsException;
    
    public RWSettings getResultSettings();

    /**
     * The longer overload adds rowMax and colMax to the row and column ranges, and
     * clearGridIncrementalFetch takes no key at all.
     */
    public void setGridIncrementalFetch(String key, int rowFrom, int rowTo, int colFrom, int colTo);
    
    public void setGridIncrementalFetch(String key, int rowFrom, int rowTo, int colFrom, int colTo, int rowMax, int colMax);

    public void clearGridIncrementalFetch();

    public String getLastUpdate();

    public void disablePartialCSSForGridGraph(String key);

    /**
     * The overloads differ in return type: with sectionTypes the result is an Object, without it a
     * String, so the Object form needs a cast or type test.
     */
    public java.lang.Object getResultsAsJson(int resultFlags, int sectionTypes) throws WebObjectsException;
    
    public java.lang.String getResultsAsJson(int resultFlags) throws WebObjectsException;
    
    /**
     * setStateID has no getter here, while setSupportsUndo and getSupportsUndo form a pair.
     */
    public void setStateID(int value);
    
    public void setSupportsUndo(boolean enableUndo);

    public boolean getSupportsUndo();

    /**
     * saveAsTheme puts the folder ID before the description, unlike saveAsReport, which takes
     * name, description and then folder ID.
     */
    public String saveAsTheme(String name, String destinationFolderID, String description, int locale) throws WebObjectsException,
    com.ralrerix.webapi.MSTRWebAPIException;
    
    /**
     * The longer overload inserts xStartIndex and seriesStartIndex between the label depths and
     * onDemand, so later argument positions shift; onDemand is a String in both.
     */
    public String getElementFromGraph(String graphKey, String graphDataFormat,  String viewFilterXmlStr, String graphVIFormat, int xLabelDepth, int seriesLabelDepth, String onDemand) throws WebObjectsException;

    public String getElementFromGraph(String graphKey, String graphDataFormat,  String viewFilterXmlStr, String graphVIFormat, int xLabelDepth, int seriesLabelDepth, int xStartIndex, int seriesStartIndex, String onDemand) throws WebObjectsException;
    
    /**
     * The two import forms take different metadata, one by file name, path, picture type and URL,
     * the other by unit key, row, column and folder, but both take an InputStream last and return
     * a String.
     */
    public String importImageToDocument(String fileName, String fullPath, String picType, String url,
	String desc, int pixelSize, long fileSize, String alignmentOptions, String algoOptions, int qualityVal, InputStream is) throws WebObjectsException;
    
        public String importImageToDocument(String unitKey, int unitType, int rowNumber, int columnNumber, 
    	    String parentFolderID, String imageName, String imageDescription, String fileName, String imageSize, int imageType, 
    	    long fileSize, String keywords, String sourcePath, int priority, InputStream is) throws WebObjectsException;
    /**
     * Returns a String, not a boolean.
     */
    public String checkImageExist(String imageName) throws WebObjectsException;
    /**
     * The cache ID is a raw byte array in both directions.
     */
    public void setExportCacheID(byte[] cacheID);

    public byte[] getExportCacheID();

    public String getMSTRPredictedFileSize(String exportFormat) throws WebObjectsException;

    public PersonalViewExecutionInfo getPersonalViewExecutionInfo();
    
    public void setPersonalViewExecutionInfo(PersonalViewExecutionInfo personalViewMojoExecInfo);

    public void setIsClientAuto(boolean isClientAuto);
    
    public boolean getIsClientAuto();
    
    @Override
    public boolean isPromptStatus();

    /**
     * @return the gatewayJsonVersion
     */
    public int getGatewayJsonVersion();

    /**
     * @param gatewayJsonVersion the gatewayJsonVersion to set
     */
    public void setGatewayJsonVersion(int gatewayJsonVersion);

    /**
     * get previously set 'flag/key' that is used when retrieving json from inbox
     * @return previously set flag key
     */
    public int getInboxMsgResultFlags();

    /**
     * set the 'flag' that we should use when retrieving JSon from inbox
     * @param jsonInboxKey flag key used when retrieving json inbox message
     */
    public void setInboxMsgResultFlags(int jsonInboxKey);
}
