/*
 * Returns the contents of a server-side file chosen by number rather than by path. The number is
 * looked up as File.<n> in FileNumberMappings.properties, resolved to a real path through the
 * container services, and read fully into a string. File 1 is parsed by DBPropertiesParser into a
 * block. Every other number is treated as XML and handed to the XML/JSON converter.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.web.app.tasks.architect.utils.DBPropertiesParser;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ReadFileContentsTask extends AbstractBaseTask {

    public static final String PARAM_FILE_NUMBER = "fileNumber";

    protected TaskParameterMetadata fileNumberTaskParam;

    public ReadFileContentsTask() {
        this("This task gets the contents of a text file based on their enumeration number");
    }

    protected ReadFileContentsTask(String desc) {
        super(desc);
        // Marked required, so checkForRequiredParameters rejects requests that lack it.
        fileNumberTaskParam = addParameterMetadata(PARAM_FILE_NUMBER, "file number", true, null);
    }

    public void processRequest(TaskRequestContext tcontext, TaskOutput toutput)
            throws TaskException {

        RequestKeys rkeys = tcontext.getRequestKeys();
        checkForRequiredParameters(rkeys);

        int fileNumber = fileNumberTaskParam.getIntValue(rkeys);

        // For fileNumber 3 the key looked up is File.3.
        String fileName = PropertiesCache.getProperties("FileNumberMappings.properties").getProperty("File." + fileNumber);
        if (fileName == null) {
            // An unmapped number goes on with an empty name instead of stopping here.
            fileName = "";
        }

        fileName = FileLoader.getRealPath(fileName, tcontext.getContainerServices());
        try {
            String fileContent = readFileAsString(fileName);

            switch (fileNumber) {
            case 1:
                Block rootBlock = DBPropertiesParser.GetProperties(fileContent);
                tcontext.setRootBlock(rootBlock, toutput.getPrimaryContent(true));
                break;
            default:
                // Each pair of double quotes "" becomes "&nbsp;" before conversion.
                fileContent = fileContent.replaceAll("\"\"", "\"&nbsp;\"");
                // For example, an attribute written a="" reaches the converter as a="&nbsp;".
                XMLJSONFactory.getInstance().getXMLJSONConverter()
                        .populateTaskOutputFromXML(tcontext, toutput, fileContent);
                break;
            }

        } catch (IOException | MSTRAccessDeniedException e) {
            throw new TaskException(e);
        }
    }

    private String readFileAsString(String filePath) throws java.io.IOException,
            MSTRAccessDeniedException {
        // The buffer is sized to the file's length before the stream is opened, and a single read
        // fills it.
        byte[] buffer = new byte[(int) FileUtil.newFile(filePath).length()];

        BufferedInputStream f = null;
        try {
            f = new BufferedInputStream(FileUtil.newFileInputStream(filePath));

            // A read returning 0 or -1, as for an empty file, is treated as an error.
            if ((f.read(buffer)) < 1) {
                throw new IOException("File input is empty");
            }
        } finally {
            // Close failures are swallowed, so they cannot replace an exception already thrown by
            // the read.
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignored) {
                }
            }
        }

        return new String(buffer);
    }

}
