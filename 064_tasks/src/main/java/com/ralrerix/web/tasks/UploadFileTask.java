package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.PostedFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.SAXException;

/**
 * The basic task will simply upload a file, parse it, and return
 * the output.
 * <p>
 * The parameter "fileFieldName" needs to contain the name of the HTML input field
 * with type=file.
 * <p>
 * Parameters "inputDelimiter" and "outputDelimiter" are optional and will
 * default to ";" if nothing is specified.
 * <p>
 * Parameter "preserveWhiteSpace" is optional and will default to "false"
 * (white space will be trimmed).
 * <p>
 * Parameter "maxElements" is optional and will default to "-1" (no limit). If the
 * file holds more elements (an element is the smallest token distinguishable by
 * the input delimiter), only the first ones are returned and the validation
 * status marks the output as truncated.
 * <p>
 * Excel files (.xls, .xlsx) are converted through the report source of the
 * Intelligence Server session.
 */
@SuppressWarnings({"serial", "PMD.UnnecessaryModifier", "PMD.UseVarargs","PMD.AssignmentInOperand"})
public class UploadFileTask extends AbstractBaseTask {
    /** The name of the root Block */
    private static final String ROOT_BLOCK_NAME     = "ConstantPromptAnswerModel";

    /** The name of the property in "the ROOT_BLOCK_NAME" Block to set */
    private static final String PROP_NAME           = "valueString";

    /** The name of the property in "the ROOT_BLOCK_NAME" Block to set */
    private static final String BLOCK_STATUS_NAME   = "validationStatus";

    /** The name of the property in "the BLOCK_STATUS_NAME" Block to set */
    private static final String PROP_STATUSCODE_NAME= "statusCode";

    /** The name of the property in "the BLOCK_STATUS_NAME" Block to set */
    private static final String PROP_MAX_NAME       = "max";

    /** The assigned status value if there were more elements found in the input text than specified by maxNumElement field */
    private static final int STATUS_TRUNCATED       = 12;

    /** The name of the parameter indicating the name of the HTML input field with type=file. */
    private static final String PARAM_NAME_FILE_FIELD       = "fileFieldName";

    /** The name of the parameter indicating the delimiter used in the file input text. */
    private static final String PARAM_NAME_INPUT_DELIMITER  = "inputDelimiter";

    /** The name of the parameter indicating the delimiter to be used in file output text. */
    private static final String PARAM_NAME_OUTPUT_DELIMITER = "outputDelimiter";

    /** The name of the parameter indicating whether white space is to be preserved */
    private static final String PARAM_NAME_PRESERVE_WHITESPACE = "preserveWhiteSpace";

    /**
     * The name of the parameter indicating the valid extensions of the uploaded file.
     * If the uploaded file does not come with any of these extensions, then validateUploadedFile()
     * will throw a TaskRequestMalformedException. (NULL or empty string allows all types).
     */
    private static final String PARAM_NAME_VALID_EXTENSIONS = "validExtensions";

    /**
     * The name of the parameter indicating the maximum size in bytes of the uploaded file.
     * If the uploaded file is larger, then validateUploadedFile() will throw a
     * TaskRequestMalformedException. (-1 is used as special value meaning 'unlimited')
     */
    private static final String PARAM_NAME_MAX_FILE_SIZE = "maxFileSize";

    /**
     * The name of the parameter indicating max number of elements (the smallest tokens distinguishable
     * by the inputDelimeter) that will be returned as part of the output for the attribute selection list.
     * If more elements were returned, then only the first 'maxNumElements' will be returned and the validation
     * status block will have the appropriate indicator. (-1 is used as special value meaning 'unlimited')
     */
    private static final String PARAM_NAME_MAX_ELEMENTS     = "maxElements";

    /**
     * The parameter holding the name of the uploaded file.
     */
    private	TaskParameterMetadata fileFieldParam = addParameterMetadata(
            PARAM_NAME_FILE_FIELD,
            "The name of the HTML input field with type=file.",
            true,
            null);

    /**
     * The parameter holding the delimiter used in the uploaded file text.
     */
    private	TaskParameterMetadata inputDelimParam = addParameterMetadata(
            PARAM_NAME_INPUT_DELIMITER,
            "The delimiter used in the uploaded file text.",
            false,
            ";" );

    /**
     * The parameter holding the delimiter to be used in the returned value.
     */
    private	TaskParameterMetadata outputDelimParam = addParameterMetadata(
            PARAM_NAME_OUTPUT_DELIMITER,
            "The delimiter to be used in the returned value.",
            false,
            ";" );

    /**
     * The parameter holding whether white space is to be preserved	between elements.
     */
    private	TaskParameterMetadata preserveParam = addParameterMetadata(
            PARAM_NAME_PRESERVE_WHITESPACE,
            "The boolean value to indicate whether the white space needs to be " +
            "preserved between elements.",
            false,
            "false" );

    /**
     * The parameter holding the valid extensions of the uploaded file. If the uploaded file does not
     * come with one of these extensions, then validateUploadedFile() will throw a TaskRequestMalformedException.
     */
    private	TaskParameterMetadata validExtParam = addParameterMetadata(
            PARAM_NAME_VALID_EXTENSIONS,
            "The comma separated list of valid file extensions that are allowed.",
            false,
            null );

    /**
     * The parameter holding the maximum size of the uploaded file. If the uploaded file is
     * larger, then validateUploadedFile() will throw a TaskRequestMalformedException.
     */
    private	TaskParameterMetadata maxFileSizeParam = addParameterMetadata(
            PARAM_NAME_MAX_FILE_SIZE,
            "The maximum file size that should be allowed for uploading/processing. If the " +
            "uploaded file exceeds the size limit, an error is raised. A value of "+
            "-1 indicates no maximum size limit.",
            false,
            "-1" );

    /**
     * The parameter holding the max number of elements that will be returned as part of the
     * final output for the attribute selection list
     */
    private	TaskParameterMetadata maxElemsParam = addParameterMetadata(
            PARAM_NAME_MAX_ELEMENTS,
            "The maximum number of elements that should be allowed for " +
            "uploading/processing. If the " +
            "uploaded file has more elements than the specified limit, then " +
            "partial results are returned. A value of "+
            "-1 indicates no maximum element limit." ,
            false,
            "-1",
            "int",
            null );


    /** Sole ctor setting the task description */
    public UploadFileTask() {
        super("This task returns the contents of the file uploaded from the HTML form.");
    }


    /**
     * Retrieve the uploaded file, parse its elements and place them in the
     * root block of the task output.
     */
    @Override
	public void processRequest(TaskRequestContext ctx, TaskOutput taskOutput)
    throws TaskException {
        RequestKeys rk = ctx.getRequestKeys();

        // Make sure that the required parameters are specified...
        checkForRequiredParameters(rk);

        // Now retrieve the PostedFile object
        PostedFile pf = retrieveUploadedFile(ctx, rk);

        try {
            // First validate the uploaded file
            validateUploadedFile(rk, pf);

            // Generate the parse options
            UploadFileParseOptions options = generateParseOptions(rk);

            // Start reading its contents, revelant fields from the file to be
            // inserted into the final return string
            StringBuffer sb = new StringBuffer();
            boolean isTruncated = false;

            //check if it's excel file, call different parse method
            String fileName = pf.getName();
            // lastIndexOf finds the last dot, so "data.2020.xlsx" yields ".xlsx"; a name with no
            // dot gives an empty extension and takes the plain-text path.
            int extPos = fileName.lastIndexOf(".");
            String fileExt = extPos == -1 ? "" : fileName.substring(extPos);

            // The comparison ignores case, so ".XLSX" and ".Xls" also go to the Excel conversion,
            // and everything else is read as delimited text.
            if((".xlsx").equalsIgnoreCase(fileExt)||(".xls").equalsIgnoreCase(fileExt)){
                isTruncated = parseUploadedExcelFile(ctx, options, pf, sb);
            }else{
                isTruncated = parseUploadedFile(options, pf, sb);
            }

            // Finally, construct the output from the parse result
            constructTaskOutput( taskOutput, sb.toString(), isTruncated, ctx, options );
        } finally {
            try {
                if ( pf != null ) {
                    // A failed release only skips the temp file cleanup; it must not hide the
                    // task's result or the exception already in flight.
                    pf.release();
                }
            } catch ( IOException ignore ) {
                // Doing a release merely makes MSTR delete the temp file
            }
        }
    }


    /**
     * Take in the task's request key and return the PostedFile object that
     * contains the contents and statistics about the uploaded file.  This
     * method does not do any extra validation as to the integrity of the
     * read PostedFile object.
     */
    protected PostedFile retrieveUploadedFile(TaskRequestContext ctx, RequestKeys rk)
    throws TaskException {
        // Retrieve the PostedFile object for the upload file specified
        // using the fileFiledParam parameter
        String fileFieldName = fileFieldParam.getValue(rk);
        PostedFile pf = ctx.getContainerServices().getPostedFile( fileFieldName );

        if ( pf == null ) {
            throw new TaskRequestMalformedException(
                    "There was no file uploaded for this Task invocation." );
        }

        return pf;
    }


    /**
     * Check the uploaded file for validity: verify that the:
     * <p><br>
     * <ul>
     * <li> Uploaded file is under N bytes (maxFileSizeParam value is
     *		non-NULL or maxFileSizeParam value != -1)
     * <li> File extension is in the list of known extensions
     * </ul>
     */
    protected void validateUploadedFile(RequestKeys rk, PostedFile pf) throws TaskException {
        // Validate the size and extension of the uploaded file
        validateMaxSize( rk, pf );
        validateExtension( rk, pf );
    }


    /**
     * Validate the extension against the list of valid extensions for the
     * uploaded file or else toss a TRMException.
     */
    protected void validateExtension( RequestKeys rk, PostedFile pf )
    throws TaskException {
        // Determine the file name extension of the uploaded file
        String fname = pf.getName();
        String val = validExtParam.getValue(rk);

        // A null or empty list of valid extensions accepts every file.
        if ( StringUtils.isEmpty( val ) )   return;

        int extPos = fname.lastIndexOf(".");
        String ext = "";

        // lastIndexOf never returns fname.length(), so a trailing dot reaches the else branch, and
        // substring(length) gives "".
        if (  extPos == -1 ||
                extPos == fname.length() )
        {
            ext = "";
        } else {
            // The extension is taken without its dot, e.g. "list.csv" gives "csv".
            ext = fname.substring( extPos+1 );
        }

        // Now, search the extension against the list of known extensions that
        // was stored in the params...
        if ( val.indexOf(ext) == -1 ) {
            throw new TaskRequestMalformedException(
                    "File with extension '" + ext + "' is not allowed: " +
                    fname + ": must be one of: " + val );
        }
    }


    /**
     * Validate the maximum file size allocated for the uploaded file.
     * A parameter value of -1 is ignored
     */
    protected void validateMaxSize( RequestKeys rk, PostedFile pf )
    throws TaskException {
        long fsize = pf.getLength();
        String val = maxFileSizeParam.getValue(rk);

        // A missing or empty limit skips the size check entirely.
        if ( StringUtils.isEmpty( val ) )   return;

        long maxFileSize = -1;
        try	{
            maxFileSize = maxFileSizeParam.getLongValue(rk);
        } catch ( TaskRequestMalformedException e0 ) {
            // An unparsable value leaves the file size unlimited
        }

        // Only -1 disables the limit; with 0 every non-empty file is rejected, and with 1024 a
        // 1025-byte file fails while a 1024-byte file passes.
        if ( ( maxFileSize != -1 )  &&
                ( fsize > maxFileSize ) )
        {
            throw new TaskRequestMalformedException(
                    "The uploaded file (" + pf.getName() + ") is larger than " +
                    maxFileSize + " bytes." );
        }
    }


    /** Generate the FileUploadOptions parse option blob */
    protected UploadFileParseOptions generateParseOptions(RequestKeys rk) {
        // Start getting the parsing parameters to be configured in the
        // UploadFIleParseOptions blob
        UploadFileParseOptions options = new UploadFileParseOptions();
        // Both values are read in one try, so if maxElements cannot be parsed, preserveWhiteSpace
        // is never read and keeps its field default false; maxNumElements then stays 0.
        try	{
            options.maxNumElements    = maxElemsParam.getIntValue(rk);
            options.preserveWhiteSpace = preserveParam.getBooleanValue(rk);
        }
        catch ( TaskRequestMalformedException e0 ) {
            // this exception can be safely ignored since the parameters are not required.
        }

        // The delimiters fall back to ";" through the parameter metadata defaults.
        options.inputDelimiter = inputDelimParam.getValue(rk);
        options.outputDelimiter = outputDelimParam.getValue(rk);

        return options;
    }


    /**
     * Read the uploaded file line by line, split every line by the input
     * delimiter and append each element, followed by the output delimiter,
     * to the buffer. Unless preserveWhiteSpace is set, the elements are
     * trimmed. Returns true if the element limit cut the output short.
     */
    protected boolean parseUploadedFile( UploadFileParseOptions options,
            PostedFile file, StringBuffer sb ) throws TaskException {
        boolean isTruncated = false;
        BufferedReader br = null;

        // Now, parse the uploaded file contents (which arrive as a stream) for
        // the correct delimiters and other parameters in the FileUploadOptions object.
        try {
            InputStream str = file.getInputStream();
            // No charset is given, so the bytes are decoded with the platform default encoding.
            br = new BufferedReader(new InputStreamReader(str));

            // Now read the streaming input from the uploaded and place it in the
            // StringBuffer.
            String line;
            int numElements = 0;

            // Once the limit is hit, the flag stops reading further lines; the break below only
            // leaves the element loop of the current line.
            while ( ( (line = br.readLine()) != null ) && !isTruncated )	{
                // Store the split line elements into 'output'...If maxNumElements() == -1,
                // then there is no limitation and values are appended/stored indefinitely.
                String[] elements = StringUtils.split(line, options.inputDelimiter);
                // Add all the elements read to the StringBuffer while honoring the
                // maxNumElements parameter value
                for (int i = 0; i < elements.length; i++) {

                    // Have we surpassed the limits?
                    if ( ( options.maxNumElements != -1 ) &&
                            ( numElements >= options.maxNumElements ) )
                    {
                        isTruncated = true;
                        break;
                    }

                    // Trim the elements if desired. Then add to the buffer
                    sb.append(  options.preserveWhiteSpace ?
                            elements[i] : elements[i].trim() );
                    // Every element, including the last one, is followed by the output delimiter,
                    // so the text always ends with a delimiter unless it is empty.
                    sb.append( options.outputDelimiter );
                    numElements++;
                }
            }
        } catch (IOException e) {
            // Read failures are reported as a malformed request and carry the file name and the
            // I/O message.
            throw new TaskRequestMalformedException ("Unable to complete the " +
                    "processing of the supplied input file: " + file.getName() +
                    ": " + e.getMessage() );
        } finally {
            if ( br != null ){
                try {
                    br.close();
                } catch ( IOException e2 ) {
                    // Ignore...
                }
            }
        }

        return isTruncated;
    }

    // Converts an .xls or .xlsx upload through the report source of the session, then reads the
    // returned XML for the formatted text and the truncation flag. The session parameter names are
    // fixed here instead of coming from task parameters.
    private boolean parseUploadedExcelFile( TaskRequestContext ctx,
    		UploadFileParseOptions options,
            PostedFile file, StringBuffer sb ) throws TaskException{
    	boolean isTruncated = false;
    	String parsedData;
    	try{
    		// The element limit, whitespace option and output delimiter are passed to the server
    		// conversion; the input delimiter does not apply to Excel files.
    		parsedData = ctx.getWebIServerSession("sessionState", "mstrSessionID")
            .getFactory()
            .getReportSource().getBinaryFileContent(file, options.maxNumElements, options.preserveWhiteSpace, options.outputDelimiter);
    		ExcelDataHandler handler = new ExcelDataHandler();
    		SAXSupport.getInstance().parse(parsedData,handler);
    		// If the XML has no elements, formattedData stays null and the text "null" is
    		// appended.
    		sb.append(handler.formattedData);

    		isTruncated = handler.isTruncated;

    	}catch(WebObjectsException e){
    		throw new TaskException(e);

    	}catch(XMLSupportRuntimeException xre){
    		throw new TaskException(xre);
    	}catch(SAXException sae){
    		throw new TaskException(sae);
    	}

    	return isTruncated;
    }
    /**
     * Construct the task output blob. This sets the parsed text on the root
     * block and, if the output was truncated, the truncation status and the
     * maximum number of elements.
     */
    protected void constructTaskOutput( TaskOutput taskOutput, String stateStr,
            boolean isTruncated, TaskRequestContext ctx,
            UploadFileParseOptions options)
    throws TaskException	{
        // Store the final result into the output block. This simply takes
        // the assembled text and sets the valueString property of the
        // task blob's root block.
        Block rootB = ctx.getRootBlock(ROOT_BLOCK_NAME, taskOutput.getPrimaryContent(true));
        setBlockProp(rootB, PROP_NAME, stateStr);

        // If the task's output was done with truncation, then the block and property
        // above must be accessed to set explicity the appropriate result in the
        // status block.
        if ( isTruncated ) {
            String blockPath = BLOCK_STATUS_NAME + "/" +
            PROP_STATUSCODE_NAME;

            BlockProperty prop;
            try	{
                // The status property lives in a child block of the root block, reached by the
                // path "validationStatus/statusCode".
                prop = (BlockProperty) rootB.resolvePath( blockPath );
                prop.setValue( STATUS_TRUNCATED );
            } catch ( Exception e ) {
                throw new TaskConfigurationException(
                        "Unable to resolve path to status property: " +
                        blockPath );
            }

            // Don't forget to set the "max" property indicating the max number
            // of elements allowed in this outgoing blob.
            setBlockProp(rootB, PROP_MAX_NAME, options.maxNumElements );
        }
    }


    // Sets a property that must already exist in the block definition. A missing property means
    // the block configuration does not match this task, so a configuration exception is raised
    // instead of a null dereference.
    private void setBlockProp(Block b, String propName, Object propValue)
    throws TaskConfigurationException	{
        BlockProperty prop = b.getProperty(propName);

        if (prop == null) {
            throw new TaskConfigurationException(
                    "Unable to find a property named '" + propName + "' " +
                    "for Block '" + b.getName() + "'.");
        }

        prop.setValue(propValue);
    }


    /**
     * A simple structure storing the necessary parameters for parsing the
     * uploaded file.
     */
    public static class UploadFileParseOptions {
        public String outputDelimiter;
        public String inputDelimiter;
        public boolean preserveWhiteSpace;
        /**
         * Package-private, unlike the other fields, so only classes in this package can set the
         * limit.
         */
        int maxNumElements;
    }

    /** Collects the formatted text and the truncation flag from the converted Excel data. */
    private class ExcelDataHandler extends AbstractHandler{
    	private boolean isTruncated;
    	private String formattedData;
    	@Override
    	protected void doStartElement(String arg0, String arg1, String arg2,
    			AttributesXt arg3) throws SAXException {
    	    // Only the "ffdfb" element carries the truncation flag; an absent "etr" attribute
    	    // counts as not truncated.
    	    if("ffdfb".equals(arg1)){
    	       //read truncated flag
    	    	isTruncated = arg3.getBoolValue("etr", false);
    	    }

    	}

    	@Override
    	protected void doEndElement(String arg0, String arg1, String arg2)
    			throws SAXException {
    		// This runs at every element end, so formattedData ends up as the text collected for
    		// the last element that closes.
    		formattedData = getText();

    	}

    }
}
