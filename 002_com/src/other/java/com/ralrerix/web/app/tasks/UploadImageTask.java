/*
 * Receives an uploaded image, checks its size, name, extension and leading bytes, writes it into a
 * configured folder and returns where it was saved. processRequest requires a server session, then
 * finds the posted file through the parameter that names its form field. It validates the file,
 * copies it to disk and builds the location. Validation compares the hex of the file's first bytes
 * with ImageType prefixes. The location is the cluster URL if that init parameter is set,
 * otherwise the folder parameter, followed by the file name. It is returned as XML or as a block
 * depending on the request's content type.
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
 * 
 * This task uploads an image file to the web server and returns the location of the saved file.
 * Input: fileName
 * Response: The location of the uploaded file
 *
 */
public class UploadImageTask extends AbstractBaseTask{

	private static final String PARAM_NAME_FILE_FIELD = "fileName";
	private TaskParameterMetadata fileParam;

	public UploadImageTask() {
		super("This task uploads image file to web server.");
		addSessionStateParam(false, null); 
		// This parameter holds the name of the request field that carries the upload, not the name
		// of the image file.
		fileParam = addParameterMetadata("fileName", "The name of the HTTPRequest parameter containing file name.", true, "");
	}
	
	@Override
	public void processRequest(TaskRequestContext ctx, MarkupOutput output) 
		throws TaskException {

		RequestKeys requestKeys = ctx.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		
		
		String outputFormat = ctx.getContentType();
		//check session
		try {
			// Both a null session and a TaskException from the lookup end in the catch below,
			// which appends the message to the output and rethrows it wrapped.
			WebIServerSession session = ctx.getWebIServerSession("sessionState", "sessionID");
			if (session == null) {
				String errMsg = "Please create a IServer Session first";
				output.append(errMsg);
				throw new TaskException(errMsg);
			}		
		} catch (TaskException e) {
			output.append(e.getMessage());
			throw new TaskException(e);
		}
		
		String locationValue;
		String xml;
		
		//get the name of the file , check to see whether it is correct
		PostedFile postedFile = retrieveUploadedFile(ctx, requestKeys);
		// The returned name is not used. The call is made for the exceptions it throws on a bad
		// file.
		isValidFile(postedFile);

		//save the file in the folder given by the resourcesFolderSavedImage init parameter
		String folderParam = ctx.getContainerServices().getInitParameter("resourcesFolderSavedImage");
		String clusterRequestLocation = ctx.getContainerServices().getInitParameter("clusterHttpURL");
	   	    
		//resolve the real path if no cluster URL is set and the folder is not a UNC path
		String savedPath = folderParam;
		// A real path with a trailing backslash is built only when there is no cluster URL and the
		// folder is not a UNC path. Otherwise folderParam is used as given, so it must already end
		// with a separator, because saveFile concatenates the name directly.
		if(StringUtils.isEmpty(clusterRequestLocation) && !folderParam.startsWith("\\\\"))
		{
			savedPath = FileLoader.getInstance().getRealPath(folderParam).concat("\\");
		}		
		
		File directory = new File(savedPath);
		// A missing folder is created along with any missing parent folders before the file is
		// written.
		if(!directory.exists())
		{
			directory.mkdirs();
		}
		
		//save the file
		try {
			locationValue = saveFile(postedFile, savedPath);
		} catch (TaskException e) {
			output.append(e.getMessage());
			throw new TaskException(e);
		}

		//if the cluster request url is set, the location is that url followed by the saved file name
		String locationPath = folderParam;
		// Example: folder "images/" with no cluster URL and a saved name "a.png" gives
		// "images/a.png".
		locationPath = StringUtils.isNotEmpty(clusterRequestLocation)?clusterRequestLocation:locationPath;
		locationPath = locationPath+locationValue;
		// A content type of "xml", in any letter case, gets a file element. Any other content type
		// gets a block with a file property.
		if(outputFormat.equalsIgnoreCase("xml")){
			XMLBuilder builder = new XMLBuilder();
			builder.addChild("file").addText(locationPath);
			builder.closeAll();
			xml = builder.getBuffer().toString();
			output.append(xml);

		} else{			
			Block block = BlockFactory.getInstance().newBlock();
			block.setOrCreateProperty("file", "String", locationPath);
			ctx.setRootBlock(block, output);	
		}		
	}
	
	/**
	 * 
	 * @param uploadedFile the uploaded file
	 * @return the file name if it is a supported image type (.png .jpeg .jpg .gif)
	 * @throws TaskRequestMalformedException 
	 */
	private String isValidFile(PostedFile uploadedFile) throws TaskRequestMalformedException {
		String fileName = null;
			// Integer division rounds down to whole megabytes, so 6,000,000 bytes gives 5 and
			// passes, while 6,291,456 bytes gives 6 and is rejected.
			long size = uploadedFile.getLength()/(1024*1024);
			if(size > 5 ){
				throw new TaskRequestMalformedException("The upload image file exceeds supported size 5MB limit");
			}
	        
			fileName = uploadedFile.getName();
			//only Letters, Digits and _, - are allowed in fileName that uploaded
			boolean m = Pattern.matches("[a-zA-Z0-9-_]{1,200}\\.[a-zA-Z]{1,4}", fileName);
			if(!m)
				throw new TaskRequestMalformedException("The fileName input parameter contains an invalid character sequence");
			
			
			// Takes the extension after the last dot, which must be one of the four listed names.
			String sufName = fileName.substring(fileName.lastIndexOf(".")+1);
			boolean isImageFileType = StringUtils.isEqual(sufName, "png") ||
									  StringUtils.isEqual(sufName, "jpeg")||
									  StringUtils.isEqual(sufName, "jpg") ||
									  StringUtils.isEqual(sufName, "gif");
			
			// The extension check and the content check must both pass, so a renamed file of
			// another type is rejected.
			if(isImageFileType&&isTypeValid(uploadedFile)){
				return fileName;
			}else{
				throw new TaskRequestMalformedException("The upload file is not supported image type. We only support .png, .jpeg, .jpg and .gif files ");
			}

	}
	
	// -------------------------------------------------------------------
	// Check upload image is supported image type
	// -------------------------------------------------------------------
	private boolean isTypeValid(PostedFile fileParam) throws TaskRequestMalformedException {
		String fileHead = getFileContent(fileParam);
		// An empty or missing hex string means the content cannot be checked, so the file is
		// rejected.
		if (fileHead == null || fileHead.length() == 0) {
			return false;
		}
		// Integer.toHexString produces lowercase digits, while the ImageType prefixes are
		// uppercase, so the dump is uppercased before comparing.
		fileHead = fileHead.toUpperCase();
		ImageType[] types = ImageType.values();
		for (ImageType type : types) {
			if (fileHead.startsWith(type.getValue()))
				return true;
		}
		return false;
	}
	
	// -------------------------------------------------------------------
	// get the file head
	// -------------------------------------------------------------------	
	private String getFileContent(PostedFile fileParam) throws TaskRequestMalformedException {
		// A single read fills at most 1024 bytes, and any bytes not read stay zero. Only the start
		// of the resulting 2048-character hex string matters.
		byte[] b = new byte[1024];
		InputStream is = null;
		try {
			is = fileParam.getInputStream();
			is.read(b, 0, b.length);
		} catch (IOException e) {
			
			// An IOException is reported as a malformed request carrying the same message.
			throw new TaskRequestMalformedException(e.getMessage());
		} 
		
		return bytesToHexString(b);

	}
	
	// -------------------------------------------------------------------
	// get byte[] hexCode
	// -------------------------------------------------------------------		
	private String bytesToHexString(byte[] src) {
		StringBuilder builder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		String hv;
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF maps each byte to 0..255 and padding keeps two digits per byte:
			// byte 10 becomes "0a" and byte -1 becomes "ff".
			hv = Integer.toHexString(src[i] & 0xFF);
			if (hv.length() < 2) {
				builder.append(0);
			}
			builder.append(hv);
		}
		return builder.toString();
	}
	
	
	// -------------------------------------------------------------------
	// retrieve the uploaded file
	// -------------------------------------------------------------------		
	protected PostedFile retrieveUploadedFile(TaskRequestContext ctx, RequestKeys requestKeys)
		throws TaskException {
		String fileFieldName = fileParam.getValue(requestKeys);
		// The parameter value names the form field, and the container looks up the posted file
		// under that name. A missing file means a malformed request.
		PostedFile postedFile = ctx.getContainerServices().getPostedFile(fileFieldName);
		if(postedFile == null) {
			throw new TaskRequestMalformedException("There was no file uploaded for this Task invocation.");
		}
		return postedFile;
	}

	// -------------------------------------------------------------------
	// save file
	// -------------------------------------------------------------------	
    protected String saveFile(PostedFile file, String path) throws TaskException{
    	FileOutputStream outputFileLocation = null;
    	InputStream fis = null;
    	try {
    		fis = file.getInputStream();
    		byte[] buffer = new byte[1024];
    		int numberOfBytesRead;
    		String fileNameChosen = file.getName();
    		
    		// Keeps only the part after the last backslash, so "C:\pics\a.png" becomes "a.png".
    		if(fileNameChosen.contains("\\"))
    			fileNameChosen = fileNameChosen.substring(fileNameChosen.lastIndexOf("\\")+1);
    		
    	   	// No separator is added here, so path must already end with one.
    	   	File fileToCreate = new File(path.concat(fileNameChosen));
    	    outputFileLocation = new FileOutputStream(fileToCreate);

    	    // copy the uploaded content into the new file
    	    while ((numberOfBytesRead= fis.read(buffer)) > 0) {
    	    	outputFileLocation.write(buffer, 0, numberOfBytesRead);
    	    }
    	    outputFileLocation.flush();
    	    // Returns only the bare file name, which processRequest appends to the location
    	    // prefix.
    	    return fileNameChosen;

       } catch (IOException ex) {
       	throw new TaskRequestMalformedException(ex.getMessage());
       } finally {
    	   // The output stream is closed even when copying fails, and any error while closing is
    	   // ignored.
    	   if(outputFileLocation!=null)
			try {
				outputFileLocation.close();
			} catch (IOException e) {
			}
       }
	}

	// -------------------------------------------------------------------
	// enum for supported image type and Head
	// -------------------------------------------------------------------	
	private enum ImageType {
		/**
		 * Each constant holds an uppercase hex prefix that isTypeValid compares with the start of
		 * the file's hex dump.
		 */
		JEPG("FFD8FF"), PNG("89504E47"), GIF("47494638");
		private String value = "";
		ImageType(String value){
			this.value = value;
		}
		public String getValue(){
			return this.value;
		}
		
		public void setValue(String value){
			this.value = value;
		}
	}
}
