/*
 * Supplies a schema-editing view with facts about one cube: its name, description and extended
 * type, the workspace, model instance and message IDs, disabled source types, an identity token,
 * the data server URL and a supported locale tag. Values set through setters win. Otherwise IDs
 * come from one lazily made server request in getDatasetInfo, and cube facts from populateCube.
 * Both depend on cubeID, so setCubeID must be called before the cube or derived-ID getters.
 * Results are cached in fields, so later calls reuse the first successful answer. The generic
 * WebBean members return null or 0 and store nothing.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.web.config.AppschemaDisabledSources;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.dataimport.DatasetInfo;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

/**
 * AppSchemaBean implementation exposing cube, workspace, message and locale information
 */
class AppSchemaBeanImpl extends AbstractWebBean implements AppSchemaBean 
{
	/**
	 * Passed as the source class in every log call in this bean.
	 */
	private final String CLASSNAME = "com.ralrerix.web.beans.AppSchemaBeanImpl";
	/**
	 * Result of the single report-definition request; stays null until getDatasetInfo succeeds.
	 */
	private DatasetInfo dataset = null;
	private String cubeID = null;
	/**
	 * Loaded lazily from cubeID by populateCube and then reused by the name and description
	 * getters.
	 */
	private WebObjectInfo cube = null;
	private String messageID = null;
	private String reportID = null;
	/**
	 * Both start as false, but the setters may store null; the getters turn null back into false.
	 */
	private Boolean managedDS = false;
	private Boolean isEdit = false;
	private String workSpaceID = null;
	private String modelInstanceID = null;
	/**
	 * Cached result of getLocaleName; once set, the messages locale is not read again.
	 */
	private String LCIDstring = null;
	private List<Integer> disabledSourceIDs = null;
	/**
	 * Last extended type read from the cube; getExtendedType returns 0 instead of this field while
	 * cube is null.
	 */
	private int extendedType = 0;

    /**
     * Returns the URL of the Public Data Server
     * @return The URL, or an empty string if it cannot be obtained
     */
    @Override
    public String getDataServerURL(){
    	// An empty string, not null, is what callers get when the helper throws WebException.
    	String url = "";
        try
        {
        	url = DataServerHelper.getPublicDataServerURL((WebIServerSession)getSessionInfo());
        }
        catch(WebException e)
        {
        	Log.logger.logp(Level.SEVERE, CLASSNAME, "getDataServerURL", "Property value", e);
        }
        return url;
    }
    
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#setCubeID(java.lang.String)
	 */
	@Override
	public void setCubeID(String cubeID) {
		this.cubeID = cubeID;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getCubeID()
	 */
	@Override
	public String getCubeID() {
		return cubeID;
	}
	
	private void populateCube(String methodName)
	{
		try{
			// cube is assigned before populate(), so if populate throws it stays non-null and
			// later getters use it without loading again.
			cube = getSessionInfo().getFactory().getObjectSource().getObject(cubeID, 3);
			cube.populate();
		}
		catch(WebObjectsException e)
		{
			Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "Property value", e);
		}		
	}
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getCubeName()
	 */
	@Override
	public String getCubeName() {
		String name = null;
		// First call loads the cube; later calls read the cached object, so a changed cubeID is
		// not picked up once cube is set.
		if(cube==null)
		{
			try{
				populateCube("getCubeName");
				name = cube.getName();
			}
			catch(IllegalArgumentException e)
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getCubeName", "Property value", e);
			}
		}
		else 
			name = cube.getName();
		
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getCubeDesc()
	 */
	@Override
	public String getCubeDesc() {
		// Defaults to an empty string, unlike getCubeName, which defaults to null.
		String description = "";
		if(cube==null)
		{
			try{
				// The log tag passed here is "getCubeDescription", not this method's name.
				populateCube("getCubeDescription");
				description = cube.getDescription();
			}
			catch(IllegalArgumentException e)
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getCubeDescription", "Property value", e);
			}
		}
		else 
			description =  cube.getDescription();
		
		return description;
	}	
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getDisplayName()
	 */
	@Override
	public String getDisplayName()
	{
		return getCubeName();
	}
		
	private DatasetInfo getDatasetInfo()
	{	
		if(dataset==null)
		{
			StringWrapper xmlStatus=new StringWrapper();
			WebObjectsFactory factory=getSessionInfo().getFactory();
			// session state sent along with the report definition
			String xmlState= getSessionInfo().saveState(0);			
			try
			{
				// Sends the session ID, cubeID and saved session state in one call; the returned
				// string becomes the message ID, and the server writes a JSON status into
				// xmlStatus.
				String msgID = DSSXMLClassFactory.getServerSessionInstance().
								getAppSchemaServer().SendReportDefn(
								factory.getIServerSession().getSessionID(), 
								null, //projectID
								null, //username				
								cubeID, // objectID
								xmlState, 
								false, 
								1, 
								xmlStatus);
				DatasetInfo datasetInfo = new DatasetInfo();				
				// Reads the workspace and model instance IDs from the "workspaceId" and
				// "modelInstanceId" keys; a JSONException from parsing or from either key is
				// logged below.
				JSONObject json = new JSONObject(xmlStatus.getString());
				datasetInfo.setAppSchemaWorkspaceId(json.getString("workspaceId"));
				datasetInfo.setAppSchemaModelInstanceId(json.getString("modelInstanceId"));
				datasetInfo.setMsgId(msgID);				
				// Assigned only after every field is filled, so any failure leaves dataset null
				// and the next getter call sends the request again.
				this.dataset = datasetInfo;
			}
			catch(MSTRWebAPIException me)
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getDatasetInfo", "Property value", me);
			}
			catch (WebObjectsException e)
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getDatasetInfo", "Property value", e);
			}
			catch (JSONException e1)
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getDatasetInfo", "Property value", e1);
			}
		}		
		return this.dataset;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#setWorkSpaceID(java.lang.String)
	 */
	@Override
	public void setWorkSpaceID(String workSpaceID) {
		this.workSpaceID = workSpaceID;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#setModelInstanceID(java.lang.String)
	 */
	@Override
	public void setModelInstanceID(String modelInstanceID) {
		this.modelInstanceID = modelInstanceID;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getWorkSpaceID()
	 */
	@Override
	public String getWorkSpaceID() {
		// An explicit ID wins; otherwise the first getDatasetInfo call may contact the server, and
		// the second returns the cached object, so only one request is made.
		if(workSpaceID!=null)
			return workSpaceID;
		else if ( getDatasetInfo()!=null ) 
			return getDatasetInfo().getAppSchemaWorkspaceId();
		else return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#setMessageID(java.lang.String)
	 */
	@Override
	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getMessageID()
	 */
	@Override
	public String getMessageID() {
		// Same precedence as getWorkSpaceID: a set message ID first, then the ID returned by the
		// report-definition call.
		if(messageID!=null)
			return messageID;
		else if(getDatasetInfo()!=null)
			return getDatasetInfo().getMsgId();
		else return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#setReportID(java.lang.String)
	 */
	@Override
	public void setReportID(String reportID) {
		this.reportID = reportID;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getReportID()
	 */
	@Override
	public String getReportID() {
		// Never derived from the server; returns null until setReportID is called.
		if(reportID!=null)
			return reportID;
		else 
			return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#setManagedDS(java.lang.Boolean)
	 */
	@Override
	public void setManagedDS(Boolean managedDS) {
		this.managedDS = managedDS;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getManagedDS()
	 */
	@Override
	public Boolean getManagedDS() {
		if(managedDS!=null)
			return managedDS;
		else
			return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#setIsEdit(java.lang.Boolean)
	 */
	@Override
	public void setIsEdit(Boolean isEdit) {
		this.isEdit = isEdit;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getIsEdit()
	 */
	@Override
	public Boolean getIsEdit() {
		if(isEdit!=null)
			return isEdit;
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getModelInstanceID()
	 */
	@Override
	public String getModelInstanceID() {
		// Falls back to the model instance ID parsed from the JSON status when none was set.
		if(modelInstanceID!=null)
			return modelInstanceID;
		else if(getDatasetInfo()!=null)
			return getDatasetInfo().getAppSchemaModelInstanceId();
		else return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getDisabledSources()
	 */
	@Override
	public List<Integer> getDisabledSources(){
		// Loaded on first call and returned from the field afterwards.
		if(disabledSourceIDs==null)
		{//load the disabled data source IDs once
			AppschemaDisabledSources appschemaDisabledSources = new AppschemaDisabledSources();
			disabledSourceIDs = appschemaDisabledSources.getDisabledDbTypes();
		}
		return disabledSourceIDs;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getExtendedType()
	 */
	@Override
	public int getExtendedType(){
		// Returns 0 until getCubeName or getCubeDesc has loaded the cube; once loaded, each call
		// fetches the cube again before reading the type.
		if(cube!=null){
			try{
				populateCube("getExtendedType");
				extendedType = cube.getExtendedType();
			}
			catch(IllegalArgumentException e)
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getExtendedType", "Property value", e);
			}
			return extendedType;
		}
		else
			return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getIdentityToken()
	 */
	@Override
	public String getIdentityToken()
	{
		String it = "";
		try{
			// Any WebObjectsException is swallowed and an empty token is returned.
			it = getSessionInfo().createIdentityToken(0);
		}
		catch(WebObjectsException e)
		{
			it = "";
		}
		return it;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AppSchemaBean#getLocaleName()
	 */
	@Override	
	public String getLocaleName() {
		if (LCIDstring!=null)
			return LCIDstring;
		// toLanguageTag gives hyphenated tags such as "fr-CA", which are matched against the
		// supported list below.
		String localeTag = getBeanContext().getMessages().getLocale().toLanguageTag();
		List<String> list = Arrays.asList("da", "de", "en-GB", "en-US", "en", "es", "fr", "it",
				"ja", "ko", "nl", "pl", "pt", "ru", "sv", "zh-TW", "zh", "zh-CN");
		// An exact match is kept, e.g. "en-GB"; "fr-CA" is not listed, but its first two letters
		// "fr" are, so "fr" is used; "hu-HU" matches neither and falls back to "en".
		if(list.contains(localeTag))
			LCIDstring = localeTag;
		else if(list.contains(localeTag.substring(0, 2)))
		{
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getLocaleName", "Can find locale tag" + localeTag);
			LCIDstring = localeTag.substring(0, 2);
		}
		else
		{
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getLocaleName", "Can find locale name" +localeTag.substring(0, 2) );
			// Every unmatched locale ends here, e.g. the undetermined tag "und" gives "un", which
			// is not listed.
			LCIDstring = "en";
		}
		return LCIDstring;
	}	
	/** empty implementation **/
	@Override
	public WebObjectInfo getObjectInfo() throws WebBeanException {
		return null;
	}

	/**
	 * This bean writes none of its own fields to flat or XML state, so cached values are rebuilt
	 * from setters or the server after state is restored.
	 */
	@Override
	protected void doFlatState(FlatStateSerializer arg0, int arg1,
			FlatStateTokenizer arg2) {
						
	}

	@Override
	protected void saveXMLState(XMLStateSerializer arg0, int arg1) {
		
	}

	@Override
	protected AbstractHandler getStateHandler() {
		return null;
	}
	
	@Override
	protected void doCollectData() throws WebBeanException {
		// Collecting data fetches nothing; only the XML status is set to 3.
		this.setXMLStatus(3);
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getDocument()
	 */
	@Override
	public Document getDocument() throws WebBeanException {
		return null;
	}

	/**
	 * The generic WebBean getters from here on return 0 or null and the setters ignore their
	 * arguments, so cube data is available only through the AppSchemaBean getters above.
	 */
	@Override
	public int getType() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getObjectName()
	 */
	@Override
	public String getObjectName() throws WebBeanException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#setObjectName(java.lang.String)
	 */
	@Override
	public void setObjectName(String arg0) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getObjectType()
	 */
	@Override
	public int getObjectType() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#setObjectType(int)
	 */
	@Override
	public void setObjectType(int arg0) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getObjectID()
	 */
	@Override
	public String getObjectID() throws WebBeanException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#setObjectID(java.lang.String)
	 */
	@Override
	public void setObjectID(String arg0) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getParentID()
	 */
	@Override
	public String getParentID() throws WebBeanException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getParentFolderBean(java.lang.String)
	 */
	@Override
	public FolderBean getParentFolderBean(String arg0)
			throws WebBeanException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getParentFolderBean(java.lang.String, boolean)
	 */
	@Override
	public FolderBean getParentFolderBean(String arg0, boolean arg1)
			throws WebBeanException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getFlags()
	 */
	@Override
	public int getFlags() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#setFlags(int)
	 */
	@Override
	public void setFlags(int flags) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getBlockBegin()
	 */
	@Override
	public int getBlockBegin() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#setBlockBegin(int)
	 */
	@Override
	public void setBlockBegin(int blockBegin) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getBlockCount()
	 */
	@Override
	public int getBlockCount() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#setBlockCount(int)
	 */
	@Override
	public void setBlockCount(int blockCount) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#getLevel()
	 */
	@Override
	public int getLevel() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#setLevel(int)
	 */
	@Override
	public void setLevel(int level) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebBean#setObjectInfo(com.ralrerix.web.objects.WebObjectInfo)
	 */
	@Override
	public void setObjectInfo(WebObjectInfo arg0) {
		
	}	
}
