/*
 * Exports a report bean's data as a download, either streaming it through the container's output
 * stream or writing the report's buffered binary data. After initializeTransform caches the report
 * bean and any export bean found under the root, transformForRequestSuccessful checks export
 * privileges and resolves an export format and its charset. For real plaintext formats other than
 * UnicodeLittle, it transcodes the data, using a special encoder when the specialEncoding
 * parameter maps the charset to a class. That charset-to-class map is parsed once into a shared
 * field, so loadEncodingMap must run before isSpecialEncodingNeeded or getClassName.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.webapi.StreamingContext;

import java.util.HashMap;

public class ReportExportIServerTransform extends AbstractExportTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportExportIServerTransform";
    /**
     * Both beans are set by initializeTransform; _eb is null when the root has no ExportBean
     * child, and then the format and file name come from fallbacks.
     */
    private ReportBean _rb;
    private ExportBean _eb;
    public FormalParameter specialEncoding;
    public FormalParameter exportFormat;
    public static final String FP_SPECIAL_ENCODING = "specialEncoding";
    public static final String FP_EXPORT_FORMAT = "exportFormat";

    public static final String ENCODING_MAP_SEPARATOR = ";";
    public static final String ENCODING_CLASS_SEPARATOR = ":";
    public static final String ENCODING_CHARSET_SEPARATOR = ",";
    /**
     * Maps a lower-cased charset name to an encoder class name; it stays null until
     * loadEncodingMap first runs and is then reused for the life of this instance.
     */
    HashMap<String,String> map;

    public ReportExportIServerTransform()
    {
        // Both parameters default to an empty string: an empty specialEncoding gives no special
        // encoders, and an empty exportFormat leaves the format to the search in getExportFormat.
        specialEncoding = addFormalParameter(FP_SPECIAL_ENCODING, 1, "", "Indicates the list of special encoding"
                + " to be used.");
        this.setAnnotation(specialEncoding,FormalParameterAnnotation.USABLE);

        exportFormat = addFormalParameter(FP_EXPORT_FORMAT, 1, "", "Indicates the export format name"
                + " to be used.");
        this.setAnnotation(exportFormat,FormalParameterAnnotation.USABLE);
    }
    
    public void initializeTransform(Transformable tInstance) {
        super.initializeTransform(tInstance);
        _rb = (ReportBean)tInstance;
        _eb = (ExportBean)_rb.getRoot().getChildByClass(ExportBean.class);        
    }
    
    public void renderShell(MarkupOutput m) {
        // Only the status check runs here; the export output itself is written in
        // transformForRequestSuccessful.
        checkStatus(m);
    }

    public void transformForRequestSuccessful(MarkupOutput output) {    	
    	try {    		    		
    		// At least one of the four privileges is required; the exception thrown below is
    		// caught by the outer handler, which replaces its message with descriptor 811.
    		boolean bHaveExportAccess = _rb.isFeatureAvailable("web-export-to-excel-privilege") ||  _rb.isFeatureAvailable("web-export-to-plainText-privilege") || 
    				_rb.isFeatureAvailable("web-export-to-csv-privilege") || _rb.isFeatureAvailable("web-export-to-excelPlainText-privilege");
    		
    		if(!bHaveExportAccess) {
    			String errorMsg = getDescriptor(726);
    			String ExportPrivilege = "WebExport";
    			throw new WebAppRuntimeException(errorMsg + "\n" + getDescriptor(727) + " " + ExportPrivilege);
    		}
    		
    		ExportFormat ef = getExportFormat();
    		
    		String charset = "";
    		// A null format leaves charset empty, and both plaintext branches also require a
    		// non-null format, so such a request takes the non-transcoding path.
    		if(ef!=null)
    		{
    			charset = ef.getCharset(getAppContext());
    		}

    		StreamingContext streamCtx;
    		
    		// With a container output stream the data is streamed; otherwise the whole export is
    		// read as binary data and written to the markup output.
    		if (getContainerServices().hasOutputStream()) {
    			if (!"UnicodeLittle".equals(charset) && ef != null && ef.isRealPlainText(getAppContext())) {
    				setupExportHeaders(output);    				
    				// The map must be loaded before isSpecialEncodingNeeded, which dereferences
    				// it.
    				loadEncodingMap(specialEncoding);
    				// a plain transcoding context is used when no special encoding is configured for the charset
                    if(isSpecialEncodingNeeded(charset))
                    {
                        // Example: with specialEncoding "GBK,GB2312:a.B" and charset "GBK", the
                        // key "gbk" is found, so this context gets a modifier created from class
                        // a.B.
                        streamCtx = new EncodeSpecialStreamingContext(getAppContext().getContainerServices(), charset);
                        String className = getClassName(charset);
                        if(!StringUtils.isEmpty(className))
                        {
                            // The class was registered as allowed in loadEncodingMap; if it does
                            // not implement ICharsetModifiable, the cast throws and the outer
                            // handler reports a failed export.
                            ICharsetModifiable modifiableClass = (ICharsetModifiable)ReflectionHelper.newInstance(className);
                            ((EncodeSpecialStreamingContext) streamCtx).modifier = modifiableClass;
                        }
                    }else
                    {
    				streamCtx = new TranscodingStreamingContext(getAppContext().getContainerServices(), charset);
                    }
                } else {
                    // UnicodeLittle and formats that are not real plaintext use the plaintext
                    // export streaming context that writes to the markup output.
                    streamCtx = new AbstractExportTransform.IServerPlaintextExportStreamingContext(output);
                }
                
                try {
                        // A send failure is logged and rethrown only while the stream context can
                        // still redirect; otherwise the method returns normally after logging.
                        _rb.getReportInstance().sendExportData(streamCtx);
                } catch (Exception ex) {
                    Log.logger.throwing(CLASS_NAME, "transformForRequestSuccessful", ex);
                    if(streamCtx.canRedirect()) {
                            throw ex;
                    }
                }
            } else {
                if (!"UnicodeLittle".equals(charset) && ef != null && ef.isRealPlainText(getAppContext())) {
                    setupExportHeaders(output);
                    // If the binary data is null, only the headers are set up and no body is
                    // written.
                    byte[] extractData = _rb.getReportInstance().getBinaryData();
                    if(extractData != null)                         
                    {
	                    	loadEncodingMap(specialEncoding);
	                    	ICharsetTranscoder transcoder;
	                        if(isSpecialEncodingNeeded(charset))
	                        {
	                            transcoder = new CharsetEncoderWithSpecialChar();
	                            String className = getClassName(charset);
	                            if(!StringUtils.isEmpty(className))
	                            {
	                                ICharsetModifiable modifiableClass = (ICharsetModifiable)ReflectionHelper.newInstance(className);
	                                ((CharsetEncoderWithSpecialChar)transcoder).modifier = modifiableClass;
	                            }
	                        }
	                        else
	                        {
	                            transcoder = new CharsetTranscoder();
	                        }
	                        // The source data is passed as UTF-16LE and re-encoded to the format's
	                        // charset.
	                        transcoder.transcode(output, "UTF-16LE", charset, extractData);                                                                          
                    }                                                               
                } else {
                	// Non-plaintext and UnicodeLittle exports copy the binary data without
                	// transcoding.
                	appendBinaryExportData(output, _rb.getReportInstance().getBinaryData());                    
                }
            }
        
        } catch (Exception ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful", ex.getMessage());
            if (ex instanceof WebObjectsException) {
            	
            	WebObjectsException content = (WebObjectsException)ex;
            	
            	// Only this error code keeps the original exception message; every other failure
            	// is reported with the generic descriptor 811.
            	if(content.getErrorCode() == -2147203316)
            		throw new WebAppRuntimeException(ex.getMessage(), ex);
            }
            	
            String errMsg = getDescriptor(811); // export failed.
            throw new WebAppRuntimeException(errMsg, ex);
        }        
    }

    /**
     * The file name comes from the export bean's report name, or else the report's object name, or
     * the literal "Report" when that lookup throws.
     */
    protected ExportBeanHelper getExportBeanHelper()  {
		ExportBeanHelper ebh = new ExportBeanHelper();

		ebh.setExportFormat(getExportFormat());
		
		if (_eb != null) {
			ebh.setFileName(_eb.getReportName());
		} else {
			try {
				ebh.setFileName(_rb.getObjectName());
			} catch (WebBeanException e) {
	            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getExportBeanHelper", "Error getting report's name to resolve the file name", e);
	            ebh.setFileName("Report");
			}
		}
		return ebh;
	}

	/*
	 * Returns the report's formatted export format
	 */
	private ExportFormat getExportFormat() {
		
        // Resolution order: the export bean's format, then the format named by the exportFormat
        // parameter, then the first list entry that passes all three filters. The last two steps
        // run only when the bean context is an AppContext, and null is returned if nothing
        // matches.
        ExportFormat ef = null;

        if (_eb != null) {
            ef = _eb.getExportFormat();
        } else if(_rb.getBeanContext() instanceof AppContext) {
            
            ExportFormatList efl = ((AppContext)_rb.getBeanContext()).getPageManager().getExportFormatList();
            
            // Look for optional formal parameter exportFormat
            String formalParamExportFormat = exportFormat.getValue().toString();
            if (StringUtils.isNotEmpty(formalParamExportFormat)) 
            {            
            	// An unknown name gives null here, so the search below still runs.
            	ef = (ExportFormat) efl.get(formalParamExportFormat);
            }
            
            if(ef == null) {
                
                for(int index=0; index<efl.size(); index++) {
                    
                    ExportFormat tmpEF = (ExportFormat) efl.get(index);
                    if (isFormatForReport(tmpEF) && isFormatAvailable(tmpEF) && isFormatForExcelWithFormatting(tmpEF)) {
                        ef = tmpEF;
                        break;
                    }
                }
            }
            
        }
        return ef;
	}

    /*
     * The ExportFormatList can contain ExportFormat objects for different
     * bean types, so the bean type, availability and export format type are
     * all checked to pick the right ExportFormat.
     */
    private boolean isFormatForReport(ExportFormat ef)
    {
       // The comparison is exact and case-sensitive.
       String expectedBeanType = "ReportBean";
       if (expectedBeanType.equals(ef.getBeanType())) {
           return true;
       } else {
           return false;
       }
    }

    private boolean isFormatAvailable(ExportFormat ef)
    {
       // Does format have a required feature?
        boolean isEnabled = true;                       // default
        // A format with a null or empty feature counts as available.
        if (StringUtils.isNotEmpty(ef.getFeature())) {
            isEnabled = isFeatureAvailable(ef.getFeature());
        }
        return isEnabled;
    }
    
    private boolean isFormatForExcelWithFormatting(ExportFormat ef)
    {
        // The format type is compared as a string, so only "3" and "8" match.
        final String EXPORT_TYPE_EXCEL_WITH_FORMATTING = String.valueOf(3);
        final String EXPORT_TYPE_EXCEL_WITH_BORDERS = String.valueOf(8);
     
        String format_type = ef.getExportFormatType();
        if (EXPORT_TYPE_EXCEL_WITH_FORMATTING.equals(format_type) || 
                EXPORT_TYPE_EXCEL_WITH_BORDERS.equals(format_type)) {
            return true;
        } else {
            return false;
        }
    }

	@Override
	public Class getSupportedBeanType() {
		// This matches the ReportBean cast in initializeTransform.
		return ReportBean.class;
	}
	
    public String getDescription() {
        return "This is the Transform that exports a Report Bean to Excel with formatting, Excel with Plaintext," +
                " CSV or plaintext.";
    }
    
    void loadEncodingMap(FormalParameter specialEncoding)
    {
        // Parsing happens only once: even an empty parameter leaves a non-null empty map, so later
        // calls skip the parsing.
        if(map==null)
        {
            map = new HashMap<String,String>();
            String specialEncodingString = getStringValue(specialEncoding);
            // look something like
            // "GBK,GB2312:com.xxx.xxxx.yyyyy;Big5,EUCTW,TIS620:com.xxxx.yyyyy"
            if(!StringUtils.isEmpty(specialEncodingString))
            {
                // Example: "GBK,GB2312:a.B;Big5:c.D" gives the groups "GBK,GB2312:a.B" and
                // "Big5:c.D", producing gbk→a.B, gb2312→a.B and big5→c.D. A group that does not
                // split into exactly two parts is ignored.
                String[] classGroups =  StringUtils.split(specialEncodingString,ENCODING_MAP_SEPARATOR);
                for(int i=0;i<classGroups.length;i++)
                {
                    String classGroup = classGroups[i];
                    String[] oneParts = StringUtils.split(classGroup,ENCODING_CLASS_SEPARATOR);
                    if(oneParts.length==2)
                    {
                        String className = oneParts[1];
                        if(!StringUtils.isEmpty(oneParts[0])&&!StringUtils.isEmpty(className))
                        {
                            String[] charsets = StringUtils.split(oneParts[0],ENCODING_CHARSET_SEPARATOR);
                            for(int j=0;j<charsets.length;j++)
                            {
                                if(!StringUtils.isEmpty(charsets[j]))
                                {
                                    // allow the configured class to be instantiated by reflection
                                    ReflectionHelper.addAllowedClassName(className);
                                    // Keys are lower-cased so that lookups ignore case; when a
                                    // charset appears in more than one group, the later group's
                                    // class replaces the earlier one.
                                    map.put(charsets[j].toLowerCase(), className);
                                }
                            }
                        }
                    }
                }
                
            }
        }
    }
    
    boolean isSpecialEncodingNeeded(String charset)
    {
        // loadEncodingMap must have run first, and charset must be non-null, or this throws
        // NullPointerException.
        return map.containsKey(charset.toLowerCase());
    }
    
    String getClassName(String charset)
    {
        // This returns null for a charset that has no configured class.
        return map.get(charset.toLowerCase());
    }

}
