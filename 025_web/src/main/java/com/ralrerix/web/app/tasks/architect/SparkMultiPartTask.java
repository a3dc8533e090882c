/*
 * Sends one uploaded file block to the Spark server found for the current session. processRequest
 * reads the block index, uploading ID and file-field name, and loads the posted file stored under
 * that field name. It buffers the whole file in memory and posts the bytes to the server's upload
 * endpoint. The string the helper returns is appended to the primary output.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SparkDBRoleHelper;
import com.ralrerix.web.beans.SparkTransferFileHelper;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.tasks.AbstractArchitectTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SparkMultiPartTask extends AbstractArchitectTask {

    private static final String PARAM_NAME_FILE = "fileFieldName";
    private static final String PARAM_INDEX = "index";
    private static final String PARAM_UPLOADID = "uploadingId";

    /**
     * Parameters are registered in field initializers, so they exist before the constructor body
     * runs. Only index is marked required, and its default is -1.
     */
    private TaskParameterMetadata fileParam = addParameterMetadata(PARAM_NAME_FILE, "The name of the HTTPRequest parameter containing file name.", false /*optional*/, "Filedata", "string", null);
    private TaskParameterMetadata indexParam = addParameterMetadata(PARAM_INDEX, "corresponding to sequence of blocks in the file to upload", true, -1, "int", null);
    private TaskParameterMetadata uploadingIdParam = addParameterMetadata(PARAM_UPLOADID, "This is used to record absolute path of the directory where blocks are going to store into", false, "", "string",null);

    public SparkMultiPartTask() {
        super("upload file to spark server");
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        WebIServerSession sessionInfo = context.getWebIServerSession("sessionState" /*sessionStateKey default*/, null /*appIDName default*/);

        String sparkURL;
        try {
            sparkURL = SparkDBRoleHelper.getSparkURL(sessionInfo);

            RequestKeys requestKeys = context.getRequestKeys();

            int index = indexParam.getIntValue(requestKeys);
            String uploadingId = uploadingIdParam.getValue(requestKeys);
            // This value is the form field name that holds the file, "Filedata" by default, and it
            // is the key passed to getPostedFile.
            String fileName = fileParam.getValue(requestKeys);

            PostedFile file = context.getContainerServices().getPostedFile(fileName);

            // When nothing was posted under that name, the stream stays empty and an empty byte
            // array is still sent with the index and uploadingId.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (file != null){
                InputStream is;
                try {
                    byte[] buffer = new byte[1024];
                    is = file.getInputStream();
                    int len;
                    // read returns -1 at end of stream, and only len bytes are written from each
                    // chunk, so a last read of 300 bytes adds exactly 300.
                    while ((len = is.read(buffer, 0, buffer.length)) != -1){
                        baos.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    throw new TaskException(e);
                }
            }

            String result = SparkTransferFileHelper.transferFile(sparkURL + "/upload-file", index, uploadingId, baos.toByteArray());

            output.getPrimaryContent(true).append(result);
        } catch (WebException e1) {
            throw new TaskException(e1);
        }
    }
}
