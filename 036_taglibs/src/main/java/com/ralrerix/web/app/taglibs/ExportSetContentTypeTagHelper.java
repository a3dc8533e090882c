package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.ExportFormatList;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;

import java.io.IOException;

/**
 * Tag helper that resolves the export file name, format and size limit, then hands them to
 * ExportBeanHelper to write the export response headers.
 */
public class ExportSetContentTypeTagHelper extends AbstractNoBodyTagHelper{

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ExportSetContentTypeTagHelper";

	private String _fileName = null;
	private String _contentType = null;
	private String _fileExtension = null;
	private String _charSet = null;
	/**
	 * Used only when no export bean is found; a found export bean overwrites it in getContent.
	 */
	private int _maxFileSize = 100;		// default value
	
	private String _exportBean = null;
	private String _reportBean = null;
	private String _documentBean = null;
	/**
	 * Never assigned in this class, so the helper always receives code page 0 here.
	 */
	private int _codePage = 0;
	
	
	/**
	 * clean up the instance
	 */
	public void cleanState() {
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "cleanState");}
	   super.cleanState();
	   _fileName = null;
		_contentType = null;
		_fileExtension = null;
		_charSet = null;
		// _codePage is not reset here; it stays at 0 because nothing in this class changes it.
		_maxFileSize = 100;		// default value
		
		_exportBean = null;
		_reportBean = null;
		_documentBean = null;
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "cleanState");}
	   }
	
	
	/**
	 * Does nothing when there is no page. Always returns null because the headers are written as a
	 * side effect, not as markup.
	 */
	public MarkupOutput getContent() throws IOException 
	{
		final String methodName = "getContent";
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName);}

	    // Run reportBean and documentBean checks here, then delegate to ExportBeanHelper.setupExportHeaders()
		if (_mstrPage != null)
		{
			ExportBean exportBean = null;
			// An empty or null bean ID skips the lookup, so exportBean stays null and the report
			// and document fallbacks apply.
			if ((_exportBean != null) && (_exportBean.length() > 0))
			{
				exportBean =(ExportBean)_mstrPage.getRoot().searchChild(_exportBean);
			}
			
			String fileName = _fileName;
			// An explicit fileName attribute always wins; the bean-based names are used only when
			// it is null or empty.
			if ((fileName == null) || (fileName.length() == 0))
			{
				if (exportBean != null)
				{
					// This may still leave fileName null, because no default is applied on the
					// export bean path.
					fileName = exportBean.getReportName();
				}
				else
				{
					// When a report bean ID is given, the report bean itself is never consulted;
					// the name is always "Report".
					if ((_reportBean != null) && (_reportBean.length() > 0))
					{
						if (fileName == null) 
						{
							fileName = "Report";
						}
					}
					else
					{
						// A report bean ID takes precedence, so the document bean is looked up
						// only when no report bean ID is given.
						if ((_documentBean != null) && (_documentBean.length() > 0))
						{
							DocumentBean documentBean = (DocumentBean)_mstrPage.getRoot().searchChild(_documentBean);
							if (documentBean != null)
							{
							    try{
							        fileName = documentBean.getObjectName();
							    }
							    catch(WebBeanException e){
							        Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "Error accessing objectName from document bean: "+documentBean.getName()+" ("+e.getMessage()+")", e);
							    }
							}
						}
						// This also covers the case where neither a report nor a document bean ID
						// was given.
						if (fileName == null) 
						{
							fileName = "Document";
						}
					}
					
				}
			}
			
			ExportBeanHelper exportBeanHelper = new ExportBeanHelper();
			
			ExportFormat exportFormat = null;
			if (exportBean != null)
			{
				exportFormat = exportBean.getExportFormat();
			}
			else
			{
				// With no export bean, the format comes from the "exportFormatDocuments"
				// preference, and only for documents. Reports fall back to whatever
				// ExportBeanHelper uses by default.
				if ((_documentBean != null) && (_documentBean.length() > 0))
				{
					ExportFormatList exportFormatList =  _mstrPage.getAppContext().getPageManager().getExportFormatList();
					if (exportFormatList != null)
					{
						exportFormat = exportFormatList.getExportFormat(_mstrPage.getAppContext().getPreferences().getValue("exportFormatDocuments"));
					}
				}
			}
			if (exportFormat != null)
			{
				exportBeanHelper.setExportFormat(exportFormat);
			}
			if (exportBean != null)
			{
				// This overwrites any size set through setMaxFileSize. The new value then persists
				// in this instance until cleanState restores 100.
				_maxFileSize = exportBean.getMaxFileSize();
			}
			exportBeanHelper.setCharSet(_charSet);				
			exportBeanHelper.setContentType(_contentType);		
			exportBeanHelper.setFileExtension(_fileExtension);	
			exportBeanHelper.setFileName(fileName);							
			exportBeanHelper.setCodePage(_codePage);		
			exportBeanHelper.setMaxFileSize(_maxFileSize);							
					
			
			// Must run after all setters, since the headers are built from the values set above.
			exportBeanHelper.setupExportHeaders(_mstrPage.getAppContext());
		}
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName, null);}
	    return null;
	}


	 /**
     * Set the File Name in which the export is intended to be saved
     * @param fileName 
     */
	public void setFileName(String fileName)
	{
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, "setFileName", "Property value", fileName);}
	    _fileName = fileName;
	}

	 /**
     * Set the Content Type in which the export is intended to be saved
     * @param contentType
     */
	public void setContentType(String contentType)
	{
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, "setContentType", "Property value", contentType);}
	    _contentType = contentType;
	}

	 /**
     * Set the File Extension in which the export is intended to be saved
     * @param fileExtension
     */
	public void setFileExtension(String fileExtension)
	{
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, "setFileExtension", "Property value", fileExtension);}
	    _fileExtension = fileExtension;
	}

	 /**
     * Set the Character Set of the export being produced
     * @param charSet
     */
	public void setCharSet(String charSet)
	{
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, "setCharSet", "Property value", charSet);}
	    _charSet = charSet;
	}

	 /**
     * <strong>DEPRECATED :</strong> Set the max file size for the export.
     * When an export bean is found, its max file size is used instead.
     * @param maxFileSize
     */
	@Deprecated 
	public void setMaxFileSize(int maxFileSize)
	{
	    final String methodName = "setMaxFileSize";
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, String.valueOf(maxFileSize));}
	    _maxFileSize = maxFileSize;
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}

	 /**
     * ID of the Export Bean in which the export is intended to be generated from
     * @param exportBean
     */
	public void setExportBean(String exportBean)
	{
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, "setExportBean", "Property value", exportBean);}
	    _exportBean = exportBean;
	}

	 /**
     * ID of the Report Bean in which the export is intended to be generated from
     * @param reportBean
     */
	public void setReportBean(String reportBean)
	{
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, "setReportBean", "Property value", reportBean);}
	    _reportBean = reportBean;
	}

	 /**
     * ID of the Document Bean in which the export is intended to be generated from
     * @param documentBean
     */
	public void setDocumentBean(String documentBean)
	{
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, "setDocumentBean", "Property value", documentBean);}
	    _documentBean = documentBean;
	}

}
