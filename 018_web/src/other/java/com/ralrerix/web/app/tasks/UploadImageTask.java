package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.utils.FileUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.platform.ContainerServices;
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

/*
 * UploadImageTask.java
 *
 * Used to get a uploaded file and store in the WEB Server 
 *  
 */
public class UploadImageTask extends AbstractBaseTask {

    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.UploadImageTask";

    /* Define the parameter name of the field that contains the file name
     * param fileName
     */
    private static final String PARAM_NAME_FILE_FIELD = "fileName";

    /* set default limit to 10 MB.
     */
    private static final long FILE_SIZE_LIMIT_IN_MB = 10;
    
    private static final long BYTE_TO_MB= 1024*1024;

    
    // enum of supported image type, valued by the hex signature at the start of the file
    private enum ImageType{
                
        JEPG("FFD8FF"), PNG("89504E47"), GIF("47494638");

        private String value="";

        ImageType(String intype)
        {
            this.value=intype;
        }

        public String getValue()
        {
            return value;
        }
    } 
    
    
    
    private TaskParameterMetadata fileParam;

    /**
     * Constructor
     */
    public UploadImageTask() {
        super("This task uploads image file to web server.");

        // optional session state parameter
        addSessionStateParam(false, null);

        // specify the parameter name containing file name on Task request
        //
        this.fileParam = addParameterMetadata(PARAM_NAME_FILE_FIELD,
                "The name of the HTTPRequest parameter containing file name.",
                true, "");
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
        
        RequestKeys requestKeys = context.getRequestKeys();

        checkForRequiredParameters(requestKeys);

        String contentType = context.getContentType();

        try {
            if ((context.getWebIServerSession("sessionState", "mstrSessionID") == null)) {
            	String errMsg2 = "Please create a IServer Session first";
            	output.append(errMsg2);
                throw new TaskException(errMsg2);
            }
        } catch (TaskException e) {

            output.append("Unexpected error occurred.");

            Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASS_NAME, "processRequest", "EXCEPTION", e);
            throw new TaskException(e);
        }

        // Retrieve the file from the Container Services
        PostedFile file = retrieveUploadedFile(context, requestKeys);
        
        // check if file is valid
        isValidFile(file);
        
        String retValMessage;

        ContainerServices containerServices = context.getContainerServices();
        String resourceFolder = containerServices.getInitParameter("resourcesFolderSavedImage");
        String clusterHttpURL = containerServices.getInitParameter("clusterHttpURL");

        String uploadWarPath = resourceFolder;

        // Update the uploadWarPath if not on a Cluster environment
        if (StringUtils.isEmpty(clusterHttpURL) && !resourceFolder.startsWith(File.separator + File.separator)) {
            // Not a cluster environment therefore the upload
            // directory is relative to deployed mstrWeb.war path
            // where the AppController is running from.
            uploadWarPath = FileLoader.getInstance().getRealPath(resourceFolder);
            uploadWarPath = uploadWarPath.concat(File.separator);

        }

        // Save the uploaded file to the specified path
        String localFileName = "";
        try {
            File dir = FileUtil.newFile(uploadWarPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            localFileName = saveFile(file, uploadWarPath);

        } catch (TaskException | MSTRAccessDeniedException e) {

            output.append("Unexpected error occurred.");

            Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASS_NAME, "processRequest", "EXCEPTION", e);
            throw new TaskException(e);
        }

        // if clusterHttpURL is set in the config, use it directly
        String finalFileUrl = StringUtils.isNotEmpty(clusterHttpURL) ? clusterHttpURL : resourceFolder
                + localFileName;

        if (contentType.equalsIgnoreCase("xml")) {
            // Return an xml document...
            XMLBuilder xmlDoc = new XMLBuilder();
            xmlDoc.addChild("file").addText(finalFileUrl);

            // close any elements left open
            xmlDoc.closeAll();

            retValMessage = xmlDoc.getBuffer().toString();

            output.append(retValMessage);
        } else {
            Block block = (Block) BlockFactory.getInstance().newBlock();
            block.setOrCreateProperty("file", "String", finalFileUrl);

            context.setRootBlock(block, output);
        }
    }

    /**
     * check if the uploaded file is valid or not
     * includes
     * 1. file size
     * 2. file name
     * 3. file type
     * @param file - the uploaded file 
     * @return string - if it is valid, return the file name
     */
    private String isValidFile(PostedFile file) throws TaskRequestMalformedException {
        
        // check if the file size is valid
        if (file.getLength() / BYTE_TO_MB > FILE_SIZE_LIMIT_IN_MB) {
            throw new TaskRequestMalformedException(
                    "The upload image file exceeds supported size " + FILE_SIZE_LIMIT_IN_MB + " MB limit");
        }
        
        // check if the file name is valid
        String retFileName = file.getName();
        if (!Pattern.matches("[a-zA-Z0-9-_]{1,200}\\.[a-zA-Z]{1,4}", retFileName)) {
            throw new TaskRequestMalformedException(
                    "The fileName input parameter contains an invalid character sequence");
        }

        // check if the file type is valid
        String fileType = retFileName.substring(retFileName.lastIndexOf(".") + 1);
        
        boolean validFileType = false;
        if (StringUtils.isEqual(fileType, "png") || StringUtils.isEqual(fileType, "jpeg")
                || StringUtils.isEqual(fileType, "jpg") || StringUtils.isEqual(fileType, "gif")) {
            validFileType = true;
        }

        if (!validFileType || !isTypeValid(file)) {
            throw new TaskRequestMalformedException(
                    "The upload file is not supported image type. We only support .png, .jpeg, .jpg and .gif files ");
        }
        return retFileName;
    }


    /**
     * Check is any image is valid
     * @param file - the uploaded file 
     * @return true - if it a real image, otherwise false
     * @throws TaskRequestMalformedException 
     */
    private boolean isTypeValid(PostedFile file) throws TaskRequestMalformedException{
        String content = this.getFileContent(file);
        if(content == null || content.length() == 0){
            return false;
        }
        //convert the value to uppercase and remove the inconsistent format
        content = content.toUpperCase();

        for(ImageType t: ImageType.values()){
          if(content.startsWith(t.getValue())){
            return true;
            }
          }

        return false;
    }

    /**
     * get file content in hex
     */
    private String getFileContent(PostedFile file) throws TaskRequestMalformedException{
        byte[] bytes = new byte[1024];
        InputStream is = null;
        try {
            is = file.getInputStream();
            //read the first 1024 bytes of the file into the bytes array
            is.read(bytes, 0 , 1024);
        } catch (IOException e) {
            throw new TaskRequestMalformedException(e.getMessage());
        }
        return bytesToHexString(bytes);
    }

    /**
     * convert byte array into hex string
     * @param bytes
     * @return
     */
    private String bytesToHexString(byte[] bytes){
        StringBuilder builder = new StringBuilder();
        if(bytes == null || bytes.length <= 0){
            return null;
        }
        //convert the byte to hex format
        for(int i = 0;i < bytes.length;i++){
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if(hex.length() < 2){
               builder.append(0);
            }
            builder.append(hex);
        }       
        return builder.toString();
    }

    /**
     * Retrieve the uploaded file from the Container Services.
     * 
     * @param context
     * @param requestKeys
     * @return
     * @throws TaskException
     */
    protected PostedFile retrieveUploadedFile(TaskRequestContext context, RequestKeys requestKeys) throws TaskException {

        // Retrieve the assigned field name of the file from the request.
        String fileName = this.fileParam.getValue(requestKeys);

        PostedFile retFile = context.getContainerServices().getPostedFile(fileName);
        if (retFile == null) {
            throw new TaskRequestMalformedException("There was no file uploaded for this Task invocation.");
        }

        return retFile;
    }

    /**
     * Saves the specified file to the specified folder.
     * 
     * @param postedFile
     *            The file to be saved.
     * @param uploadFolder
     *            The folder to save to file.
     * @throws TaskException
     */
    protected String saveFile(PostedFile postedFile, String uploadFolder) throws TaskException {

        String name = null;

        FileOutputStream fos = null;
        try {
            InputStream is = postedFile.getInputStream();
            byte[] baData = new byte[1024];
            int count;

            name = postedFile.getName();
            if (name.contains(File.separator)) {
                name = name.substring(name.lastIndexOf(File.separator) + 1);
            }

            File uploadFile = FileUtil.newFile(FileUtils.cleanPathName(uploadFolder.concat(name)));
            fos = new FileOutputStream(uploadFile);

            while ((count = is.read(baData)) > 0) {
                fos.write(baData, 0, count);
            }

            fos.flush();

        } catch (IOException |MSTRAccessDeniedException e) {

            throw new TaskRequestMalformedException(e.getMessage());

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return name;
    }

}
