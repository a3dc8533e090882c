package com.ralrerix.web.beans;

import java.util.List;

/**
 * A bean describing the cube an application schema (data import) editor works on: the cube, the
 * workspace and model instance it belongs to, the message and report it was opened from, and the
 * data server, locale and identity token the editor needs.
 */
public interface AppSchemaBean extends ObjectBean {

    /**
     * @return the URL of the public data server, or an empty string when it cannot be obtained
     */
    public String getDataServerURL();

    public void setCubeID(String cubeID);

    public String getCubeID();

    public String getCubeName();

    public String getCubeDesc();

    public void setWorkSpaceID(String workSpaceID);

    public String getWorkSpaceID();

    public void setModelInstanceID(String modelInstanceID);

    public String getModelInstanceID();

    public void setMessageID(String messageID);

    public String getMessageID();

    public void setReportID(String reportID);

    public String getReportID();

    public void setManagedDS(Boolean managedDS);

    public Boolean getManagedDS();

    public void setIsEdit(Boolean isEdit);

    public Boolean getIsEdit();

    /**
     * @return the IDs of the data sources the editor may not offer
     */
    public List<Integer> getDisabledSources();

    public int getExtendedType();

    /**
     * @return an identity token of the session, or an empty string when none can be made
     */
    public String getIdentityToken();

    public String getLocaleName();

    public FolderBean getParentFolderBean(String mode, boolean create) throws WebBeanException;
}
