/*
 * Exposes properties of one cube to web pages: name, description and extended type come from a
 * cube object looked up once by the stored cube ID, and workspace and model instance IDs come from
 * explicit setters or else from a report definition sent to the app schema server, whose JSON
 * reply is cached. setCubeID must be called before any cube or dataset getter, because both
 * lookups read cubeID. The disabled source list is loaded once and kept. Most inherited bean
 * members are stubs that store nothing and return null, zero or nothing.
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

import java.util.List;

import org.w3c.dom.Document;

class AppSchemaBeanImpl extends AbstractWebBean implements AppSchemaBean{
    /**
     * Passed as the source class in every log record this bean writes.
     */
    private final String CLASSNAME="com.ralrerix.web.beans.AppSchemaBeanImpl";
    
    /**
     * Cached reply of getDatasetInfo; it stays null until a server call succeeds, so a failed call
     * is retried on the next access.
     */
    private DatasetInfo dataset = null;
    private String cubeID = null;
    /**
     * Filled on first use by populateCube and then shared by the name, description and extended
     * type getters, so only one lookup is made.
     */
    private WebObjectInfo cube = null;
    /**
     * The workspace and model instance IDs set here take precedence over the values in the server
     * reply.
     */
    private String workSpaceID = null;
    private String modelInstanceID = null;
    private List<Integer> disabledSourceIDs=null;
    /**
     * Keeps the last extended type read from the cube; it stays 0 if no read has succeeded.
     */
    private int extendedType=0;

    @Override
    public String getDataServerURL() {
        // A WebException is logged and turned into an empty string, so callers never see the
        // exception.
        try {
            return DataServerHelper.getPublicDataServerURL((WebIServerSession) this.getSessionInfo());
        } catch (WebException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getDataServerURL", "Property value", e);
            return "";
        }
    }

    @Override
    public void setCubeID(String cubeID) {
        this.cubeID = cubeID;
    }

    @Override
    public String getCubeID() {
        return this.cubeID;
    }
    
    /**
     * Looks up cubeID with type 3 and calls populate() on it; logMethodName lets the log record
     * name the public getter that asked for the cube.
     */
    private void populateCube(String logMethodName) {
        try {
            cube = this.getSessionInfo().getFactory().getObjectSource().getObject(cubeID, 3);
            cube.populate();
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, logMethodName, "Property value", e);
        }
    }

    @Override
    public String getCubeName() {
        String cubeName = null;
        // Only the first call does the lookup; later calls read the cached cube.
        if (null == cube)
            try {
                this.populateCube("getCubeName");
                cubeName =  cube.getName();
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getCubeName", "Property value", e);
            }
        else
            cubeName =  cube.getName();
        return cubeName;
    }

    @Override
    public String getCubeDesc() {
        String description="";
        if (null == cube)
            try {
                this.populateCube("getCubeDescription");
                description = cube.getDescription();
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getCubeDescription", "Property value", e);
            }
        else
            description = cube.getDescription();
        return description;
    }
    
    @Override
    public String getDisplayName(){
        return getCubeName();
    }

    /**
     * On the first successful call, sends the cube ID and the saved session state to the app
     * schema server. It then reads the workspace and model instance IDs from the JSON the server
     * writes into the wrapper, keeps the message ID, and caches the result.
     */
    private DatasetInfo getDatasetInfo() {
        if (this.dataset == null) {
            StringWrapper dataCreationInfo = new StringWrapper();
            WebObjectsFactory factory = getSessionInfo().getFactory();
            // The session state is saved first so that its state ID can go with the report
            // definition.
            String stateID = getSessionInfo().saveState(0);

            try {
                String msgID = DSSXMLClassFactory.getServerSessionInstance().getAppSchemaServer().SendReportDefn(factory.getIServerSession().getSessionID(), null,
                        null, cubeID, stateID, false, 1, dataCreationInfo);

                DatasetInfo output = new DatasetInfo();
                // A reply without workspaceId or modelInstanceId raises JSONException, which is
                // logged, and the method then returns null.
                JSONObject jo = new JSONObject(dataCreationInfo.getString());

                output.setAppSchemaWorkspaceId(jo.getString("workspaceId"));
                output.setAppSchemaModelInstanceId(jo.getString("modelInstanceId"));
                output.setMsgId(msgID);
                this.dataset = output;
            } catch (MSTRWebAPIException e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getDatasetInfo", "Property value", e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getDatasetInfo", "Property value", e);
            } catch (JSONException e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getDatasetInfo", "Property value", e);
            }
        }
        return this.dataset;
    }

    @Override
    public void setWorkSpaceID(String workSpaceID) {
        this.workSpaceID = workSpaceID;
    }

    @Override
    public void setModelInstanceID(String modelInstanceID) {
        this.modelInstanceID = modelInstanceID;
    }


    @Override
    public String getWorkSpaceID() {
        // A value given by setWorkSpaceID wins, and the server is not contacted.
        if (null != this.workSpaceID)
            return this.workSpaceID;
        else {
            // The second getDatasetInfo call returns the cached object, so the server is asked
            // only once.
            if (this.getDatasetInfo() != null)
                return getDatasetInfo().getAppSchemaWorkspaceId();
            else
                return null;
        }
    }

    @Override
    public String getModelInstanceID() {
        if (null != this.modelInstanceID)
            return this.modelInstanceID;
        else {
            if (this.getDatasetInfo() != null)
                return getDatasetInfo().getAppSchemaModelInstanceId();
            else
                return null;
        }
    }
    
    @Override
    public List<Integer> getDisabledSources(){
        // Loaded once per bean; later calls return the same list even if the configuration
        // changes.
        if(this.disabledSourceIDs==null){
            AppschemaDisabledSources ads=new AppschemaDisabledSources();
            this.disabledSourceIDs=ads.getDisabledDbTypes();
        }
        return this.disabledSourceIDs;
    }
    
    @Override
    public int getExtendedType(){
        // Same lazy path as getCubeName; on IllegalArgumentException the previous value, initially
        // 0, is returned.
        if(this.cube==null) {
            try {
                this.populateCube("getExtendedType");
                this.extendedType=cube.getExtendedType();
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getExtendedType", "Property value", e);
            }
        } else 
                this.extendedType=cube.getExtendedType();

        return this.extendedType;
    }
    
    @Override
    public String getIdentityToken(){
        try {
            // On failure this returns an empty token without logging it.
            return this.getSessionInfo().createIdentityToken(0);
        } catch (WebObjectsException e) {
            return "";
        }
    }
    

    /***********************************
            Not used section
    ************************************/

    @Override
    public void setObjectID(String s) {
        // Not used

    }

    @Override
    public void setObjectType(int i) {
        // Not used

    }

    @Override
    public void setFlags(int i) {
        // Not used Do nothing

    }

    @Override
    public void setObjectName(String s) {
        // Not used

    }

    @Override
    public void setBlockBegin(int i) {
        // Not used

    }

    @Override
    public void setLevel(int i) {
        // Not used

    }

    @Override
    public void setObjectInfo(WebObjectInfo objectInfo) {
        // Not used

    }

    @Override
    public void setBlockCount(int i) {
        // Not used

    }

    /**
     * Marks the bean's XML status as 3 and collects no data, so a data request sends nothing to
     * the server.
     */
    @Override
    protected void doCollectData() throws WebBeanException {
        this.setXMLStatus(3);
    }

    /**
     * State is not serialized, so the cube ID, the overrides and the cached lookups are not
     * restored from flat or XML state.
     */
    @Override
    protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer) {
        // Not used
    }

    @Override
    protected void saveXMLState(XMLStateSerializer serializer, int arg1) {
        // Not used
    }

    /**
     * Without a state handler, no XML state can be parsed back into this bean.
     */
    @Override
    protected AbstractHandler getStateHandler() {
        return null;
    }

    /**
     * Callers of these generic object getters always receive null or 0, so cube details must be
     * read through the cube-specific getters above.
     */
    @Override
    public Document getDocument() throws WebBeanException {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getObjectName() throws WebBeanException {
        return null;
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    @Override
    public String getObjectID() throws WebBeanException {
        return null;
    }

    @Override
    public WebObjectInfo getObjectInfo() throws WebBeanException {
        return null;
    }

    @Override
    public String getParentID() throws WebBeanException {
        return null;
    }

    @Override
    public FolderBean getParentFolderBean(String s) throws WebBeanException {
        return null;
    }

    @Override
    public FolderBean getParentFolderBean(String s, boolean b) throws WebBeanException {
        return null;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public int getBlockBegin() {
        return 0;
    }

    @Override
    public int getBlockCount() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }


}
