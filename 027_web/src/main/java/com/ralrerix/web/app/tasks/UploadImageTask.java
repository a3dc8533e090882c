/*
 * Accepts an uploaded image for a request that already has a server session, checks it, writes it
 * into a configured folder and reports where it is stored. processRequest drives the flow: session
 * check, retrieveUploadedFile, isValidFile, then saveFile. isValidFile checks size, name pattern
 * and extension, and calls isTypeValid, which compares the file's leading bytes as hex
 * (getFileContent, bytesToHexString) with the ImageType prefixes. The stored location is reported
 * as XML when the content type is xml, otherwise as a block property.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * The UploadImageTask class is used to upload an image file from client to the web server
 */
public class UploadImageTask extends AbstractBaseTask {
    /* ************* Constants ************* */
    private static final String PARAM_NAME_FILE_FIELD = "fileName";
    /**
     * Holds the metadata for the fileName parameter. Its value is the name of the multipart field
     * that carries the file, read in retrieveUploadedFile.
     */
    private TaskParameterMetadata fileParam;

    /**
     * The Constructor
     */
    public UploadImageTask() {
        super("This task uploads image file to web server.");
        addSessionStateParam(true, null);
        fileParam = addParameterMetadata(PARAM_NAME_FILE_FIELD, "The name of the HTTPRequest parameter containing file name.", true, "");
    }

    /**
     * Handle task HTTP request
     * @param context
     * @param output
     * @throws TaskException
     */
    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {

        // Every later step depends on the required parameters being present, so they are checked
        // before any other work.
        RequestKeys keys = context.getRequestKeys();
        checkForRequiredParameters(keys);
        String contentType = context.getContentType();

        //Check the session first
        try {
            // A missing session ends the task. The error text is written to the output and the
            // exception is rethrown, so nothing is saved.
            WebIServerSession currentSession = context.getWebIServerSession("sessionState", "sessionID");


            if(currentSession == null) {
                String msg = "Please create a IServer Session first";
                output.append(msg);
                throw new TaskException(msg);
            }

        } catch (TaskException e) {
            output.append(e.getMessage());
            throw new TaskException(e);

        }

        // Validation must follow retrieval, and it throws before any folder is created or file is
        // written.
        PostedFile postedFile = retrieveUploadedFile(context, keys);

        isValidFile(postedFile);


        //Get the folder which needed to store files
        String folderName = context.getContainerServices().getInitParameter("resourcesFolderSavedImage");
        // When this is set it decides both the folder handling below and the path that is reported
        // back.
        String clusterHttpURL = context.getContainerServices().getInitParameter("clusterHttpURL");
        String folderPath = folderName;
        // a UNC path is used as it is
        if (StringUtils.isEmpty(clusterHttpURL) && !folderName.startsWith("\\\\")) {
            // Only a local, non-UNC folder is mapped to a real path, with "/" appended. saveFile
            // joins folder and name by plain concatenation, so a folder used as is must already
            // end in a separator.
            FileLoader fl = FileLoader.getInstance();
            String path = fl.getRealPath(folderName);
            folderPath = path.concat("/");
        }
        //Create the folder if it's not existing
        File folder = new File(folderPath);
        // Missing parent folders are created so that the FileOutputStream in saveFile can open its
        // target.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        //Write the file to the folder which physically existed for web server
        String realFileName = "";
        try {
            realFileName = saveFile(postedFile, folderPath);
        } catch (TaskException e) {
            output.append(e.getMessage());
            throw new TaskException(e);
        }

        String filePath = "";
        // With a cluster URL, the URL itself is reported instead of folder plus file name.
        // Otherwise a folder "img/" and file "a.png" give "img/a.png".
        if (StringUtils.isNotEmpty(clusterHttpURL)) {

            filePath = clusterHttpURL;

        } else {

            filePath = folderName + realFileName;

        }
        // For xml the caller gets a single file element holding the path; any other content type
        // gets a root block with a String property "file".
        if (contentType.equalsIgnoreCase("xml")) {
            //Write the file which stored in the web server to configure file
            XMLBuilder xml = new XMLBuilder();
            xml.addChild("file").addText(filePath);
            xml.closeAll();
            output.append(xml.getBuffer().toString());
        } else {
            Block root = BlockFactory.getInstance().newBlock();
            root.setOrCreateProperty("file", "String", filePath);

            context.setRootBlock(root, output);
        }


    }

    /**
     * Each failed check throws TaskRequestMalformedException, so the method only returns for a
     * file that passed all of them.
     */
    private String isValidFile(PostedFile postedFile) throws TaskRequestMalformedException {
        //judge the file size. If the size exceeding 5MB limit, throw
        //TaskRequestMalformedException message
        if (postedFile.getLength() / (1024 * 1024) > 5) {
            throw new TaskRequestMalformedException("The upload image file exceeds supported size 5MB limit");
        }

        //we just support latin letters, digits, '-' and '_' in the name, followed by a short extension
        String fileName = postedFile.getName();


        // Accepts 1 to 200 letters, digits, '-' or '_', then exactly one dot and a 1 to 4 letter
        // extension. "logo_1.png" passes; "a.b.png" and names with spaces or backslashes fail.
        boolean isValidFileName = Pattern.matches("[a-zA-Z0-9-_]{1,200}\\.[a-zA-Z]{1,4}", fileName);
        if (!isValidFileName) {
            throw new TaskRequestMalformedException("The fileName input parameter contains an invalid character sequence");
        }

        //We now only support .png, .jpeg, .jpg and .gif files
        String format = fileName.substring(fileName.lastIndexOf(".") + 1);

        // Both tests must pass: the extension must be one of the four listed, and the content must
        // start with one of the ImageType prefixes.
        if (!(StringUtils.isEqual(format, "png") || StringUtils.isEqual(format, "jpeg") || StringUtils.isEqual(format, "jpg") || StringUtils.isEqual(format, "gif"))
                || !isTypeValid(postedFile)) {
            throw new TaskRequestMalformedException("The upload file is not supported image type. We only support .png, .jpeg, .jpg and .gif files ");
        }

        return fileName;
    }

    /**
     * The prefixes are compared with the first bytes of the upload, so an allowed extension alone
     * is not enough.
     */
    private boolean isTypeValid(PostedFile postedFile) throws TaskRequestMalformedException {
        String fileCode = getFileContent(postedFile);

        if (fileCode == null || fileCode.length() == 0) {
            return false;
        } else {
            // bytesToHexString yields lowercase digits, while the ImageType values are uppercase,
            // so the case is raised before comparing.
            fileCode = fileCode.toUpperCase();
            ImageType[] fileTypes = ImageType.values();
            for (ImageType fileType : fileTypes) {
                if (fileCode.startsWith(fileType.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getFileContent(PostedFile postedFile) throws TaskRequestMalformedException {
        // A single read of at most 1024 bytes is enough for a prefix check. Bytes that are not
        // read stay zero, so the hex string is always 2048 characters.
        byte[] b = new byte[1024];
        InputStream is = null;
        try {
            is = postedFile.getInputStream();
            is.read(b, 0, b.length);
        } catch (IOException e) {
            throw new TaskRequestMalformedException(e.getMessage());
        }
        return bytesToHexString(b);


    }

    /**
     * Turns each byte into two hex digits in order, so the prefix of the result maps directly onto
     * the leading bytes.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking removes sign extension: byte -1 becomes 255, giving "ff" rather than
            // "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single digits so each byte takes two characters; byte 10 gives "a", written as
            // "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Retrieve the uploaded file from the multi-part HTTPRequest
     * @param request
     * @param keys
     * @return the posted file
     * @throws TaskException
     */
    protected PostedFile retrieveUploadedFile(TaskRequestContext request, RequestKeys keys) throws TaskException {


        String fieldName = this.fileParam.getValue(keys);
        PostedFile postedFile = request.getContainerServices().getPostedFile(fieldName);

        // A missing multipart field is reported as a malformed request instead of failing later
        // with a null file.
        if (postedFile == null) {
            throw new TaskRequestMalformedException("There was no file uploaded for this Task invocation.");
        }
        return postedFile;
    }


    /**
     * save the file to a specified folder
     * @param fileItem
     * @param folderName
     * @return the name of the saved file
     * @throws TaskException
     */
    protected String saveFile(PostedFile fileItem, String folderName) throws TaskException {
        String newFileName = "";
        int bytesRead;
        byte[] buffer = new byte[1024];
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = fileItem.getInputStream();


            String fileName = fileItem.getName();
            // IE sends the full client path -- keep only the file name
            if (fileName.contains("\\")) {
                // Keeps only the text after the last backslash, so "C:\dir\a.png" is stored as
                // "a.png".
                fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
            }

            newFileName = fileName;
            File sfe = new File(folderName.concat(newFileName));

            // Opening the stream creates the file or truncates an existing one, so a later upload
            // with the same name replaces the earlier file.
            out = new FileOutputStream(sfe);

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            out.close();

        } catch (IOException e) {
            // I/O failures are reported to the caller as a malformed request.
            throw new TaskRequestMalformedException(e.getMessage());
        }

        return newFileName;

    }

    /**
     * Each constant holds an uppercase hex prefix that isTypeValid tests with startsWith; the
     * constants are tried in declaration order.
     */
    private enum ImageType {
        JEPG("FFD8FF")
        , PNG("89504E47")
        , GIF("47494638");
        private ImageType(String value) {
            this.value = value;
        }
        private String value = "";

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
