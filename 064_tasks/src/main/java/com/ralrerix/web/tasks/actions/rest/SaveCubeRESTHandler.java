/*
 * Saves a cube instance as a dataset through the report server's SaveAs call and returns the new
 * dataset ID and message ID in a DatasetInfo. Name, description, instance and save mode come from
 * the DatasetSaver. When the saver gives no folder, a folder ID is looked up from the object
 * source. The request timeout comes from DIUtils, and library exceptions become HandlerException.
 */
package com.ralrerix.web.tasks.actions.rest;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.handlers.DIUtils;
import com.ralrerix.web.objects.dataimport.DatasetInfo;
import com.ralrerix.web.objects.dataimport.DatasetSaver;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 *
 * REST Handler to save a cube
 *
 */
public class SaveCubeRESTHandler {

    public static DatasetInfo process(WebObjectsFactory factory, DatasetSaver saver)
            throws HandlerException {
        String datasetId;
        try {
            String folderId = saver.getFolderId();
            // A null or empty folder ID falls back to the folder that getFolderID(20) returns from
            // the object source.
            if(StringUtils.isEmpty(folderId)) {
                WebObjectSource source = factory.getObjectSource();
                folderId = source.getFolderID(20);
            }
            // msgId is an output holder that SaveAs fills; its string form becomes the message ID
            // in the result.
            StringWrapper msgId = new StringWrapper();
            int ResultFlag = 12;
            // SaveAs returns the new dataset's ID, and the save mode is sent as its numeric
            // value().
            datasetId = DSSXMLClassFactory.getServerSessionInstance().getReportServer()
                                    .SaveAs(factory.getIServerSession().getSessionID(), saver.getInstanceId(), folderId,
                                    saver.getName(), saver.getDescription(), 0, saver.getSaveMode().value(),
                                    ResultFlag, -1, msgId, DIUtils.getDIPreferenceRequestTimeout());
            DatasetInfo di = new DatasetInfo();
            di.setDatasetId(datasetId);
            di.setMsgId(msgId.toString());
            return di;
        } catch (WebObjectsException e) {
            throw new HandlerException(e);
        } catch (MSTRWebAPIException e) {
            throw new HandlerException(e);
        }
    }
}
