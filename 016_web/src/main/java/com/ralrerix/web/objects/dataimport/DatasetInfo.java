package com.ralrerix.web.objects.dataimport;

/**
 * What the server answers about a saved dataset: its ID, the message of the save, and for an
 * application schema the workspace and model instance it belongs to.
 */
public class DatasetInfo {

    private String datasetId;

    private String msgId;

    private String appSchemaWorkspaceId;

    private String appSchemaModelInstanceId;

    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getAppSchemaWorkspaceId() {
        return appSchemaWorkspaceId;
    }

    public void setAppSchemaWorkspaceId(String appSchemaWorkspaceId) {
        this.appSchemaWorkspaceId = appSchemaWorkspaceId;
    }

    public String getAppSchemaModelInstanceId() {
        return appSchemaModelInstanceId;
    }

    public void setAppSchemaModelInstanceId(String appSchemaModelInstanceId) {
        this.appSchemaModelInstanceId = appSchemaModelInstanceId;
    }
}
