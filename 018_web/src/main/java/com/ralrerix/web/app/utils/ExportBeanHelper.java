package com.ralrerix.web.app.utils;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.EnumExcelVersion;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.platform.ContainerServices;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the settings for one export response. Values set explicitly on the helper take precedence
 * over those derived from the ExportFormat. The exception is charset and code page, which the
 * format overrides whenever one is set. Call reset before reusing an instance for another export.
 */
public class ExportBeanHelper
{
	/**
	 * Project property value indicating that Flash exports produce PDF
	 */
	private static final String FLASH_EXPORT_FORMAT_PDF = "1";
	
	/**
	 * Project property value indicating that Flash exports produce MHT
	 */
	private static final String FLASH_EXPORT_FORMAT_MHT = "0";
	
	/** The export name to be used for the exported file */
	private String _fileName;
	
	/** The export conent type to be used for export */
	private String _contentType;
	
	/** The extension to be used for the exported file */
	private String _fileExtension;
	
	/** Indicates if the file being exported should be downloaded automatically */
	private Boolean _forceDownload;
	
	/** The character set used in the HTTP texual headers during export */
	private String _charSet;
	
	/** The maximum size of file that can be exported using this helper */
	private int _maxFileSize;
	
	/** 
	 * The export format bean which describes all the format characteristics,
	 * such as caption, description, export content type, execution mode, etc. 
	 */
	private ExportFormat _exportFormat;
	
	/** 
	 * The code page to be used in establishing the content type for the exported
	 * format in the HTTP headers
	 */ 
	private int _codePage;
	
	/** The name of this class used for logging purposes */
	private static final String CLASSNAME = "com.ralrerix.web.app.utils.ExportBeanHelper";
	
	/**
	 * The name of the fixed window where the exported data will be displayed in
	 */
    private static final String EXPORT_TARGET_FIXED = "mstrExportWindow";
    
    /**
     * The target used to display the exported data in a new window
     */
    private static final String EXPORT_TARGET_NEW = "_blank";
    
    /** Represents that the server failed to export to PDF */
    public static final int SERVER_EXPORTING_PDF_FAIL = -2147467259;
    
    /** Base report result flags used for export */
    public static final int EXPORT_BASE_RESULT_FLAGS = 8519968;

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.ExportBeanHelper";
	
	/**
	 * Starts from the same defaults that reset restores.
	 */
	public ExportBeanHelper()
	{
		this.reset();
	}
	
	/**
	 * Resets the export bean helper and reverts to the default values
	 * for the various properties
	 */
	public void reset() {
		_fileName = null;
		_contentType = null;
		_fileExtension = null;
		_forceDownload = null;
		_charSet = null;
		// 100 is the default limit passed to WebURLEncoder.encode when the file name is encoded
		// for the Content-Disposition header.
		_maxFileSize = 100;
		_exportFormat = null;
	}
	
	/**
	 * Indicates whether or not the supplied export format type is in a plaintext
	 * file format or not. "excelPlaintext", "csv", "plaintext" and null are
	 * considered plaintext formats.
	 * @deprecated This method is no longer needed.
	 */
	@Deprecated
	public static boolean isPlaintextFormat(String exportFormatId)
	{
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "isPlaintextFormat");
        }

		// A null format id counts as plaintext. The non-short-circuit | evaluates all three
		// comparisons but gives the same result as ||.
		boolean isPlaintext = true;
		if (exportFormatId != null)
		{
			isPlaintext =  exportFormatId.equals("excelPlaintext")
						 | exportFormatId.equals("csv")
						 | exportFormatId.equals("plaintext");
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "isPlaintextFormat", String.valueOf(isPlaintext));
        }

		return isPlaintext;
	}
		
	/** 
	 * The name to be used for the exported file
	 * @param fileName The export name to be used for the exported file
	 */
	public void setFileName(String fileName) {
		_fileName = fileName;
	}
	/** 
	 * The export content type to be used for export
	 * @param contentType The export content type to be used for export
	 */
	public void setContentType(String contentType) {
		_contentType = contentType;
	}
	
	/**
	 * The extension to be used for the exported file
	 * @param fileExtension The extension to be used for the exported file
	 */
	public void setFileExtension(String fileExtension) {
		_fileExtension = fileExtension;
	}
	
	/**
	 * Indicates if the file being exported should be downloaded automatically
	 * @param forceDownload Indicates if the file being exported should be downloaded automatically
	 */
	public void setForceDownload(Boolean forceDownload) {
		_forceDownload = forceDownload;
	}
		
	/**
	 * The character set used in the HTTP texual headers during export
	 * @param charSet The character set used in the HTTP texual headers during export
	 */
	public void setCharSet(String charSet) {
		_charSet = charSet;
	}
	/**
	 * The maximum size of file that can be exported using this helper
	 * @param fileSize The maximum size of file that can be exported using this helper
	 */
	public void setMaxFileSize(int fileSize) {
		_maxFileSize = fileSize;
	}
	
	/**
	 * The code page to be used in establishing the content type for the exported
	 * format in the HTTP headers
	 * @param codePage The code page to be used in establishing the content type for the exported
	 * format in the HTTP headers
	 */
	public void setCodePage(int codePage) {
		_codePage = codePage;
	}
		
	/**
	 * The export format bean which describes all the format characteristics,
	 * such as caption, description, export content type, execution mode, etc.
	 * @param exportFormat the export format bean which describes all the format characteristics
	 */
	public void setExportFormat(ExportFormat exportFormat) {
		_exportFormat = exportFormat;
	}
	
	/**
	 * Sets up the HTTP response headers based on the set values in this export 
	 * bean helper class
	 * @param webContext The context of the web request
	 * @return The character set used in creating the HTTP response headers
	 */
	public String setupExportHeaders(AppContext webContext)
	{
		return setupExportHeaders(webContext, null);
	}
	
	/**
	 * @param webContext The context of the web request
	 * @param page The web page that will be outputting the exported content
	 * @return The character set used in creating the HTTP response headers
	 */
	public String setupExportHeaders(AppContext webContext, MarkupOutput page)
	{
        // Local copies are used so the caller's settings stay untouched and the method can run
        // again with the same values.
        String charSetStr = _charSet;
        String contentTypeStr = _contentType;
        String extensionStr = _fileExtension;
        String fileNameStr = _fileName;
        int codePage = this._codePage;

        boolean isFlash = false;
        boolean flashExportFormatIsPDF = false;
		// The excel version is established while resolving the extension
		// and reused when resolving the content type
        int numericExecModeForExportFormat = 0;
        boolean isExportingNativeExcel = false;
		boolean excelVersionIsExcel2007 = false;
		// With no web context nothing is written to the response, and the helper's own charset is
		// returned.
		if (webContext != null) {
			ContainerServices containerServ = webContext.getContainerServices();
            if (_exportFormat != null)
            {
                int numericTypeForExport = 0;
                // Export format type 12 is handled as Flash.
                isFlash = String.valueOf(12).equals(_exportFormat.getExportFormatType());
                if (_exportFormat.getExecutionMode() != null && _exportFormat.getExecutionMode().equals(String.valueOf(4)))
                {
                    numericExecModeForExportFormat = 4;
                } 

                // Excel is produced for execution mode 4 and for export format types 8 and 9
                isExportingNativeExcel = numericExecModeForExportFormat == 4 
                    || String.valueOf(8).equals(_exportFormat.getExportFormatType()) 
                    || String.valueOf(9).equals(_exportFormat.getExportFormatType());
                
                // Handle file extension
                if (extensionStr == null || extensionStr.length() == 0) {
                    // The format's own extension wins, and the Flash and Excel branches run only
                    // when that is empty too. As a result, flashExportFormatIsPDF and
                    // excelVersionIsExcel2007 stay false whenever an extension was supplied. The
                    // content type and download decisions below then treat Flash as MHT and Excel
                    // as the pre-2007 format.
                    extensionStr = _exportFormat.getFileExtension();
                    if (!StringUtils.isEmpty(extensionStr)) {
                        // Do nothing                  
                    }
                    else if (isFlash) {
                        flashExportFormatIsPDF = isFlashOnPdfFormat(webContext); 
                        if (!flashExportFormatIsPDF) {
                            extensionStr = "mht";                  
                        }
                        else {
                            extensionStr = "pdf";
                        }
                    }       
                    else if (isExportingNativeExcel) {
                        // Only a formalized Excel version of "4" selects xlsx. Every other value,
                        // including null, gives xls.
                        String xlVersion = getPreferenceValue(webContext, "exportExcelVersion");
                        xlVersion = EnumExcelVersion.formalizeVersion(xlVersion);
                        excelVersionIsExcel2007 = String.valueOf(4).equals(xlVersion);
                        extensionStr = excelVersionIsExcel2007 ? "xlsx" : "xls";
                    }
                }
                
                // Handle content type
                if (StringUtils.isEmpty(contentTypeStr)) {
                    //get content type string from export mode
                    contentTypeStr = _exportFormat.getMimeType();
                    // The format's mime type is used first. A content type is computed only for
                    // Flash and native Excel, so other formats without a mime type leave it empty
                    // and no Content-Type header is set.
                    if (StringUtils.isEmpty(contentTypeStr)) {
                        // Content type string cannot be obtained from the export mode, so compute it
                        if (isFlash) {
                            if (!flashExportFormatIsPDF) {
                                contentTypeStr = "application/download";
                            }
                            else {
                                contentTypeStr = "application/pdf";
                            }
                        } else if (isExportingNativeExcel) {
                            contentTypeStr = excelVersionIsExcel2007 ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "application/vnd.ms-excel";
                            
                            if (numericExecModeForExportFormat == 4) {
                                // Only execution mode 4 gets the UnicodeLittle charset. Because
                                // the type then already contains "charset", the step below does
                                // not append a second one.
                                contentTypeStr += "; charset=UnicodeLittle";
                            }
                        }                       
                    } 
                }

                // A non-numeric export format type is logged as a warning, and header setup
                // continues.
                try
                {
                    numericTypeForExport = Integer.parseInt(_exportFormat.getExportFormatType());
                }
                catch (NumberFormatException e)
                {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "setupExportHeaders", "Export format type is not a number. Value received: '" + numericTypeForExport + "'. \n" + e.getMessage());
                }
                // These replace any charset and code page set on the helper, whenever an export
                // format is present.
                charSetStr = _exportFormat.getCharset(webContext); // set the character set string
                codePage = _exportFormat.getCodepage(webContext);// set the code page
            }

            if ((contentTypeStr != null) && (contentTypeStr.length() > 0)) {
				StringBuffer contentType;

				// Append both charset and content type or content type only if charset is invalid
				contentType = new StringBuffer(contentTypeStr);
				// A charset is appended only for non-PDF formats, and only when the type does not
				// already name one. For example, "application/vnd.ms-excel" with charset "UTF-8"
				// becomes "application/vnd.ms-excel; charset=UTF-8". With a null charset it
				// becomes "application/vnd.ms-excel;".
				if (this.nonPDFFormat()
					&& (contentTypeStr.indexOf("charset") == -1)) {
					// An existing trailing ";" is reused rather than doubled, so "text/plain;"
					// becomes "text/plain; charset=UTF-8".
					if (!contentType.substring(contentType.length() - 1).equals(";"))
					{
						contentType.append(";");
					}
					if (charSetStr != null)
					{
						contentType.append(" charset=" + charSetStr);
					}
				}
				containerServ.setContentType(contentType.toString());
				if (page != null)
				{
					// The page output receives the same value, so the markup and the response
					// header agree.
					page.setContentType(contentType.toString());
				}
			}
			// The code page is always set, even when neither the helper nor a format supplied one,
			// in which case the field's default of 0 is used.
			containerServ.setCodePage(codePage);
			boolean isForceDownload = false;
			// Download precedence is: the explicit setting first, then the format's flag, then
			// Flash, which is forced to download unless it exports PDF.
			if (_forceDownload != null) 
			{
				isForceDownload =_forceDownload;
			}
			else if (_exportFormat != null)
			{
				isForceDownload = _exportFormat.getForceDownload();
				
				// If we're exporting to Flash then we need to set the header value to true
				// if we're not exporting to PDF format
				if (!isForceDownload && isFlash)
				{
					isForceDownload = !flashExportFormatIsPDF;
				}
			}

            // The Content-Disposition header is not set for export format types 4 and 6
            // when the browser type is 4096 (Chrome)
			if (!(webContext.getBrowserSettings().getBrowserTypeAndVersion() == 4096 &&
						_exportFormat != null && (Integer.parseInt(_exportFormat.getExportFormatType())
							== 4 ||
							Integer.parseInt(_exportFormat.getExportFormatType())
							== 6))) {
			    setContentDispositionHTTPHeaderForExporting(fileNameStr, extensionStr, isForceDownload, 
						containerServ, webContext.getBrowserSettings(), _maxFileSize);
			}
		}
		return charSetStr;
	}

    /**
     * Adds a header to the HTTP response with the name of the downloaded file and
     * setting the Forcing Download header.
     * 
     * @param fileName  The file name to be specified in the header
     * @param extension  The file extension to be specified in the header
     * @param forceDownload  A flag that indicates if the browser should force the downloading of the file 
     * to the local computer
     * @param appServices  The ContainerService object
     */
    public static void setContentDispositionHTTPHeaderForExporting(String fileName, String extension, 
                                                                   boolean forceDownload, ContainerServices appServices, 
                                                                   BrowserSettings settings, int maxFileSize) {
        // Characters in this list are kept and URL-encoded next. Of the reserved characters, only
        // \ / : * ? " ' < > | are replaced with "_".
        String reportFileName = getDisplayableReportName(fileName, Arrays.asList(new String[]{"&", " ", "+", "#", "%", ".", ",", "~"}));
        
        try {
            // Java always supports UTF-8, so this catch does not fire in practice. If it did, the
            // unencoded name would be used.
            reportFileName = WebURLEncoder.encode(reportFileName, "UTF-8", maxFileSize);
        } catch (UnsupportedEncodingException e) {
        }
        String headerValue = "";
        // For example, with forceDownload, name "Sales" and extension "xls", the header is
        // "attachment;filename=Sales.xls;". Without forceDownload the header starts directly with
        // filename.
        if (forceDownload) {
            headerValue = headerValue + "attachment;";
        }
        int browserType = settings.getBrowserTypeAndVersion();
        // Chrome
        if (browserType == 4096) {
            // For Chrome, encoded parentheses and ampersands are turned back into literal
            // characters in the file name.
            reportFileName = reportFileName.replace("%28", "(");
            reportFileName = reportFileName.replace("%29", ")");
            reportFileName = reportFileName.replace("%26", "&");
        }
        
        // IE browser types use 'filename*=yourfilename.xls' without charset or extra single quotes
        int[] versionIEBrowser = new int[]{1024, 1056, 1072, 1077};
        // Arrays.binarySearch requires the array to be sorted in ascending order, which these
        // values are. Keep that order when adding entries.
        boolean foundValue = (Arrays.binarySearch(versionIEBrowser, browserType) >= 0);

        if (foundValue) {
            // filename*= requires file url encoding e.g. space encodes as %20 instead of plus
            headerValue = headerValue + "filename*=" + reportFileName.replace(" ", "%20") + "." + extension + ";";
        } else {
            headerValue = headerValue + "filename=" + reportFileName + "." + extension + ";";
        }

        appServices.setHeaderValue("Content-Disposition", headerValue);
    }
    
    /**
     * Indicates whether or not Flash should export PDF rather than default MHT
     * 
     * @return boolean - whether or not PDF should be exported from Flash. MHT should be exported otherwise.
     */
    public static boolean isFlashOnPdfFormat(AppContext webContext)
    {
        // Only the value "1" selects PDF. "0", any other value, or a missing property means MHT.
        return FLASH_EXPORT_FORMAT_PDF.equals(getProjectLevelProperty("ExportProperties", "FlashExportFileFormat", webContext));
    }
    
    /**
     * Retrieves the value of the excel version preference
     * 
     * @param preferenceName  The name of the preference being retrieved
     * @return String  The value of the preference, null if there is no context
     */
    private String getPreferenceValue(AppContext webContext, String preferenceName)
    {
        if (webContext != null) {
            return webContext.getPreferences().getValue("exportExcelVersion");
        }
        return null;
    }   
   
    /**
     * Gets the value of the specified project property
     * @param propertySetName The name of the property set
     * @param propertyName The name of the property to lookup ( Case-Sensitive )
     * @param webContext The context of the web request
     * @return String - The value of the specified property
     */
    private static String getProjectLevelProperty(String propertySetName, String propertyName, AppContext webContext)
    {
    	String value = null;
    	if (webContext != null) {
    		// Every failure path yields null: no context, no property set, no such property, or a
    		// WebObjectsException, which is logged.
    		WebIServerSession session = webContext.getAppSessionManager().getActiveSession();
            try
            {
                // Get the property by navigating the object model
                WebPropertySet propSet = session.getFactory().getProjectSource().getProjectProperties(propertySetName);
                if (propSet == null ) return null;
                
                WebProperty prop = propSet.findItemByName(propertyName);
                //If the property is not there, return the default value null
                if (prop == null ) 
                {
                	value = null;
                } else {
                	value = prop.getValue();
                }
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getProjectLevelProperty", "Error retrieving project property: " + propertySetName + " - " + propertyName);
            }
    	}
        
        return value;
    }
    
    private boolean nonPDFFormat() {
        try {
            // Execution mode 3 is the only case treated as PDF. A missing format or an empty mode
            // counts as non-PDF.
            return _exportFormat == null 
            || StringUtils.isEmpty(_exportFormat.getExecutionMode())
            || Integer.parseInt(_exportFormat.getExecutionMode()) != 3;
        } catch (NumberFormatException e) {
            // A non-numeric mode is logged and also counts as non-PDF, so the charset is still
            // appended.
            Log.logger.logp(Level.WARNING, CLASSNAME, "nonPDFFormat", "EXCEPTION", e);
            return true;   // fail safe means generate content type
        }
    }


    /**
     * Strips extraneous characters out of the file name
     * and encode the document name or alerts as appropriate.
     * @param docName The name of the document.
     * @param doEncode Set to true if the value is supposed to be use
     *                  in XML documents, false otherwise.
     * @return Displayable and encoded report or alert name
     */
    public static String getDisplayableReportName(String docName, boolean doEncode) {
        // When doEncode is true, no valid characters are passed, so spaces become "_" as well.
        // When it is false, spaces are kept. For example, "a b/c" gives "a_b_c" or "a b_c".
        return doEncode ?
                ExportBeanHelper.getDisplayableReportName(docName,
                        (List<String>)null) :
                        ExportBeanHelper.getDisplayableReportName(docName,
                                Arrays.asList(new String[]{" "}));
    }

    /**
     * Strips extraneous characters out of the file name
     * and encode the document name or alerts as appropriate.
     * @param docName The name of the document.
     * @param validChars List of characters that should still be valid
     *                   in the document name.
     * @return Displayable and encoded report or alert name
     */
    public static String getDisplayableReportName(String docName, List<String> validChars) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDisplayableReportName", docName);
        }
        String reportName = "";
        // docName must not be null. A character is kept when validChars contains it as a
        // one-character string; otherwise the reserved characters below become "_". The output
        // always has the same length as the input. For example, with no list, "Q1: Sales/Profit?"
        // becomes "Q1__Sales_Profit_".
        StringBuffer sb = new StringBuffer(docName.length());
        for (int i = 0; i < docName.length(); i++) {
            char ch = docName.charAt(i);
            if ((validChars != null)
                    && (validChars.contains((String.valueOf(ch))))) {
                sb.append(ch);
            } else {
                switch (ch) {
                    case ' ':
                    case '\\':
                    case '/':
                    case ':':
                    case '*':
                    case '?':
                    case '"':
                    case '\'':
                    case '<':
                    case '>':
                    case '|':
                    case '%':
                    case '#':
                    case '&':
                    case '+':
                    case '.':
                    case ',':
                        sb.append("_");
                        break;
                    default:
                        sb.append(ch);
                }
            }
        }

        reportName = sb.toString();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDisplayableReportName", reportName);
        }
        return reportName;
    }

    /**
     * Gets the export action value that denotes where export should take place
     * @param ancestorFormActionValue The action value denoting where the current form is posting to
     * @param displayableReportName The name of the report to export.
     * @param reportFormatExecutionMode The format of the report being exported 
     * @param useExportPathStrategy  Whether or not to use the Export path strategy for exporting
     * @return String - The appropriate Export path strategy depending on the strategyToUse parameter
     */
    public static String getExportActionFormName(String ancestorFormActionValue, String displayableReportName, String reportFormatExecutionMode, boolean useExportPathStrategy) {
        String actionFormName;
  
        // For example, action "Main.aspx" with mode "3" gives "../export/3.aspx?sn=Main.aspx", and
        // any other action with the same mode gives "../export/3". Without the strategy, the
        // report name is appended to the action as "?rn=/" followed by the name.
        if (useExportPathStrategy) {
            if (ancestorFormActionValue.endsWith(".aspx")) {
                actionFormName = "../export/" + reportFormatExecutionMode + ".aspx?sn=" + ancestorFormActionValue;
            }
            else {
                actionFormName = "../export/" + reportFormatExecutionMode;  
            }
        }
        else {
            actionFormName = ancestorFormActionValue + "?rn=/" + displayableReportName;
        }
        return actionFormName;
    }
    
    /**
     * Gets the export target for the given component. The new window target is returned,
     * unless the component does not have the "export-new-window" feature available,
     * in which case the fixed export window is returned.
     *
     * @param webComponent is the ancestor webcomponent whose features are checked.
     * @return String - name of the HTML frame where the exported data will be placed.
     */
    public static String getExportAnchorTarget(WebComponent webComponent) {
        String exportFormatAnchorTarget = EXPORT_TARGET_NEW;    
        // A null component gets the new-window target.
        if (webComponent != null)   {   
            if (!webComponent.isFeatureAvailable("export-new-window")) {
                exportFormatAnchorTarget = ExportBeanHelper.EXPORT_TARGET_FIXED;
            }
        }
        return exportFormatAnchorTarget;
    }
    
    /**
     * Gets the correct report result flags for the report bean. If the report bean view mode
     * is not 1, an additional report result flag of 2^10=1024 is added to the basic export
     * report result flags.
     * @param reportBean the source report bean which results or page data will be used
     * @return int - the combined value of report result flags for report bean
     */
    public static int getExportReportResultFlags(ReportBean reportBean) {
        
        // 8519968 does not have the 1024 bit set, so a view mode other than 1 yields 8520992. View
        // mode 1 returns 8519968 unchanged.
        int exportFlags = EXPORT_BASE_RESULT_FLAGS;
        
        if (reportBean.getViewMode() != 1) {
            exportFlags |= 0x400;
        }
        return exportFlags;
    }
}
