package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.SmartProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.admin.beans.DiagnosticsBean;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.utils.FileUtils;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DiagnosticsViewerTransformHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.DiagnosticsViewerTransformHelper";
	
	// Error codes to be used in the constructors of the WebAppException class
	public static final int XML_PARSING_EXCEPTION = 1;
	public static final int WRONG_PARAMETERS_EXCEPTION = 2;
	public static final int FILE_READING_EXCEPTION = 3;	
	
	public static NodeList getSingleFileContent(DOMSupport domSupport, Document xmlDocument,
		 String fullPath) throws WebAppException
	 {
		 if(Log.logger.isLoggable(Level.FINE))
		 {
			 Log.logger.entering(DiagnosticsViewerTransformHelper.CLASS_NAME, "getSingleFileContent", 
			 new Object[]{domSupport, xmlDocument, fullPath});
		 }
		 
		NodeList fileListNode = null;
 		Node fileNode = null;
 		WebAppException toModel;
 		try
 		{
	 		// A null argument is treated as a caller error and always throws
	 		// WRONG_PARAMETERS_EXCEPTION. Null is never returned for it.
	 		if(fullPath == null || domSupport == null || xmlDocument == null)
	 		{
				toModel = new WebAppException("File Path or DOMSupport instance provided were null. No contents will be retrieved.",
						DiagnosticsViewerTransformHelper.WRONG_PARAMETERS_EXCEPTION);
				Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
				"getSingleFileContent",  toModel + " (" + toModel.getErrorCode() + "): " + toModel.getMessage(), toModel);	 			
				throw toModel;	 			
	 		}
	 		
	 		StringBuffer buf = new StringBuffer();
	 	
	 		// Each log file holds a sequence of sibling elements rather than a single document.
	 		// Wrapping it in FILE-ERRORS gives the parser one root, and the caller later takes
	 		// that root's children.
	 		buf.append("<FILE-ERRORS>");
	 		// Get file's content
	 		try {
	 			buf.append(FileUtils.getTextFileContents(fullPath, true, "UTF-8"));
	 		} catch (WebAppException e)
	 		{
				Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
				 "getSingleFileContent",  "Requested log file (" + fullPath + ") could not be read: " + e.getMessage(), e);	 		
				// Read failures are recoded as FILE_READING_EXCEPTION. The caller does not retry
				// these, because only XML_PARSING_EXCEPTION triggers a retry.
				throw new WebAppException(e.getMessage(), DiagnosticsViewerTransformHelper.FILE_READING_EXCEPTION);
			}
	 		
	 		buf.append("</FILE-ERRORS>");
	 		String stringFile = buf.toString();
	 		
	 		// Get Node from the contents of the file
	 		try
	 		{ 
	 			Document tempDoc = domSupport.parse(stringFile);
	 			// The parsed nodes belong to tempDoc. They must be imported into xmlDocument
	 			// before they can be appended under its ERRORS element.
	 			fileNode = xmlDocument.importNode(tempDoc.getFirstChild(), true);
	 		}
	 		catch (XMLSupportException e)
	 		{
	 			// The log file is repaired on disk before the failure is reported. The caller
	 			// relies on this when it re-reads today's file after a parse error.
	 			LoggerHelper.fixCorruptedLogFile(fullPath);
				Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
				"getSingleFileContent", "Log file available at " + fullPath + " could not be translated into an XML Document: "
				+ e.getMessage(), e);
				throw new WebAppException(e.getMessage(), DiagnosticsViewerTransformHelper.XML_PARSING_EXCEPTION);
		 	}
	 		
	 		// The return value is null only if the parsed document has no first child.
	 		if(fileNode != null)
	 			 fileListNode = fileNode.getChildNodes();
	 		
	 		 return fileListNode;
 		}
 		finally
 		{
 			if(Log.logger.isLoggable(Level.FINE)){
			  Log.logger.exiting(DiagnosticsViewerTransformHelper.CLASS_NAME,
			  "getSingleFileContent",
			  fileListNode);							
			}
 		}
	 }
	 
   public static String getXMLLogFileContents(DiagnosticsBean diagnosticsBean,
   DOMSupport domSupport, Document xmlDocument) throws WebAppException {
    if(Log.logger.isLoggable(Level.FINE)){
		 Log.logger.entering(DiagnosticsViewerTransformHelper.CLASS_NAME,
		 "getXMLLogFileContents",
		 new Object[]{diagnosticsBean, domSupport, xmlDocument});
		}
	
		String errorFiles = "";
		
		try
		{
			// If any argument is null, the method only logs and returns an empty string, leaving
			// xmlDocument untouched.
			if(xmlDocument != null && domSupport != null && diagnosticsBean != null)
			{
				int i;
				Element root = xmlDocument.createElement("ERRORS");
				boolean diagnosticsFileLimitReached = false;
				
				// This value comes in MB and we transform it into bytes
				long maxFileSize = 0L;
				String diagnosticsFilesizeLimit = diagnosticsBean.getAppContext().getConfigParameter("diagnosticsFileMbSizeLimit");
				
				try
				{
					// A value of 0 gives a limit of 0 bytes, so any non-empty file triggers the
					// limit. A null setting also throws NumberFormatException and falls back to 1
					// MB.
					maxFileSize = ((long)Long.parseLong((String)diagnosticsFilesizeLimit)) * 1024*1024; // Transform it to bytes from MB
				}
				catch(NumberFormatException e)
				{
					Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
					"getXMLLogFileContents", "Could not process diagnosticsFileMbSizeLimit value of " + diagnosticsFilesizeLimit 
					+ ": " + e.getMessage() + ". Default of 1MB will be used.", e);
					maxFileSize = 1024*1024;
				}
				long currentFileSize = 0L;
				
				SmartProperties defaultLogProperties = null;
				String oldStylePath = null;	
				try {
						// Get pattern to create filename
						String fullPath;
						// Only diagnostic type 0 has a known properties file to read. Any other
						// type is rejected with a localized message.
						if(diagnosticsBean.getDiagnosticType() == 0)
						{
							fullPath = diagnosticsBean.getDefaultDiagnosticsFileLocation();
						} else {
							WebAppException toModel = new WebAppException(diagnosticsBean.getDescriptor(3410) + "&nbsp;" + diagnosticsBean.getDescriptor(3411));
							Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
							 "getXMLLogFileContents",  toModel + ": " + toModel.getMessage(), toModel);
							throw toModel;
						}
				
						// Read the defaultLog.properties file.				
						 defaultLogProperties = new SmartProperties(fullPath);
			   
						String pattern = defaultLogProperties.getProperty("fileH.pattern"); 
						// The directory prefix is everything before the last "MSTRLog" in the
						// pattern. For example, "/logs/MSTRLog%g.log" gives "/logs/". Daily file
						// names are then rebuilt from that prefix.
						if(pattern != null && pattern.length() > 0 && pattern.lastIndexOf("MSTRLog") >= 0) {
							oldStylePath = 
								pattern.substring(0, pattern.lastIndexOf("MSTRLog"));		
						} else {
							WebAppException toModel = null;
							if(pattern != null && pattern.length() != 0)
								toModel = new WebAppException(diagnosticsBean.getDescriptor(2673) + pattern);
							else
								toModel = new WebAppException(diagnosticsBean.getDescriptor(3620));   
							
							Log.logger.logp(Level.SEVERE, DiagnosticsViewerTransformHelper.CLASS_NAME,
							 "getXMLLogFileContents",  toModel + ": " + toModel.getMessage(), toModel);					
							throw toModel;
						}
						
						// File name = filePrefix<month><day><year>_1.log
						Calendar fromDate = Calendar.getInstance();
						// Set the calendars so they correspond to the requested dates.
						// Months are zero-based in the Calendar definition, so the values coming
						// from the pages are adjusted.
						fromDate.set(diagnosticsBean.getFromYear(), diagnosticsBean.getFromMonth() - 1, diagnosticsBean.getFromDay());
						Calendar toDate = Calendar.getInstance();
						toDate.set(diagnosticsBean.getToYear(), diagnosticsBean.getToMonth() - 1, diagnosticsBean.getToDay());	
						
						// Validate date
						if(!DiagnosticsViewerTransformHelper.validateDate(fromDate, toDate, diagnosticsBean))
						{
						    WebAppException toModel = new WebAppException(diagnosticsBean.getDescriptor(2672));
						    Log.logger.logp(Level.SEVERE, DiagnosticsViewerTransformHelper.CLASS_NAME,
						    "getXMLLogFileContents",  toModel + ": " + toModel.getMessage(), toModel);					    
							throw toModel;
						}
							
						// Name of the previously processed file, so a file is only retried once
						String abortAction = "";
						String lastFileName = null;
						
						// The range is inclusive of toDate. Both calendars keep the current time
						// of day from getInstance(), so equals/before compare the full instant and
						// not only the date.
						while (fromDate.before(toDate) || toDate.equals(fromDate))
						{
							if(diagnosticsFileLimitReached) break;
							String day = String.valueOf(fromDate.get(Calendar.DAY_OF_MONTH));
							if(day.length() == 1) // Pad the months and days to 2 digits.
								day = "0" + day;
							
							String month = String.valueOf(fromDate.get(Calendar.MONTH) + 1);
							if(month.length() == 1)
								month = "0" + month;
							
							// This builds a file name such as prefix + "MSTRLog" + "03" + "07" +
							// "2024" + "_1.log", following the month, day, year order of the
							// comment above.
							String fileName = oldStylePath + "MSTRLog" + month + day + fromDate.get(Calendar.YEAR)
							+ "_1.log";
							
							try {
								// Get the file contents
								lastFileName = fileName;
								// The size is added before the limit check, so a file that pushes
								// the running total past the limit is counted but never read. That
								// file's name becomes the one reported in the limit message.
								currentFileSize += FileUtils.fileSize(fileName);	
								// The limit is inclusive. If earlier days total 900 KB and a 124
								// KB file arrives with a 1 MB limit, the total is exactly 1048576
								// bytes, so that file is still loaded.
								if(!(currentFileSize > maxFileSize))
								{
									NodeList nodesList = DiagnosticsViewerTransformHelper.getSingleFileContent(domSupport, xmlDocument,
									fileName);
									if(nodesList != null)
									{
											// Append child nodes from other documents
											for(i = 0; i < nodesList.getLength(); i++)
											{
												// appendChild moves the node out of the imported
												// FILE-ERRORS element, which shrinks the live
												// NodeList. Check that every child is still appended
												// as the list changes.
												root.appendChild(nodesList.item(i));
											}
										}
								} else {
									diagnosticsFileLimitReached = true;
									errorFiles = fileName;
								}
							} catch(WebAppException e) {
								boolean reboot = false;
								// Only a parse failure triggers a retry, and only when this file
								// name differs from the one processed in the previous pass. The
								// repaired file therefore gets exactly one more attempt, and the
								// loop cannot spin on the same day forever.
								if(!lastFileName.equals(abortAction) && e.getErrorCode() == DiagnosticsViewerTransformHelper.XML_PARSING_EXCEPTION)
								{
									Date currentDate = new Date();
									Calendar today = Calendar.getInstance();
									today.setTime(currentDate);
									if(fromDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
										 fromDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
										 fromDate.get(Calendar.YEAR) == today.get(Calendar.YEAR))
									{
										// Today's log file may still be open for writing. The file has been
										// fixed after the parsing failure, so it is parsed once more before
										// an error is reported.
										fromDate.add(Calendar.DATE, -1); // Decrease one day
										reboot = true;
									}
								}
								
								if(!reboot)
								{
									Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
									"getXMLLogFileContents", "File could not be read " + fileName + ":" + e.getMessage(), e);
									// Only the first unreadable file is recorded. After the size
									// limit has been hit, errorFiles already holds the limit file,
									// so nothing is appended.
									if(!diagnosticsFileLimitReached && errorFiles.length() == 0)
										errorFiles += fileName + ", ";
								}
							}	
							abortAction = fileName;
							fromDate.add(Calendar.DATE, 1); // Add one day and try again
						}
				} catch (IOException e) {
					WebAppException toModel = new WebAppException(e);
					Log.logger.logp(Level.SEVERE, DiagnosticsViewerTransformHelper.CLASS_NAME,
					 "getXMLLogFileContents",  toModel + " (" + toModel.getErrorCode() + "): " + toModel.getMessage(), toModel);						
					throw toModel;
				 
				} catch (WebAppException wae) {
					// Any WebAppException raised above is wrapped again at this point, including
					// the validation and pattern errors that were already logged.
					WebAppException toModel = new WebAppException(wae); 
					Log.logger.logp(Level.SEVERE, DiagnosticsViewerTransformHelper.CLASS_NAME,
					"getXMLLogFileContents",  toModel + " (" + toModel.getErrorCode() + "): " + toModel.getMessage(), toModel);						
					throw toModel;
				 
				}
				
				if(diagnosticsFileLimitReached)
				{
					long displayedFileSize = 0L;
					// The limit is shown in whole MB. A configured value always yields a multiple
					// of 1 MB, so this division is exact.
					if(maxFileSize > 0L) displayedFileSize = maxFileSize/(1024*1024);
					String errorMsg = StringUtils.replaceString(diagnosticsBean.getDescriptor(2674), "#",
					 	String.valueOf(displayedFileSize));	
					errorFiles = errorMsg + diagnosticsBean.getDescriptor(2675)
					+ " <BR />" + diagnosticsBean.getDescriptor(2660)
					+ " " + oldStylePath + "<BR />" + diagnosticsBean.getDescriptor(2676) + " " + errorFiles;
				} else { // Check for files that could not be read
					// The generic "could not be read" message is shown only when no file
					// contributed any nodes. A partial success returns an empty string, so skipped
					// days go unreported to the caller.
					if (errorFiles.length() > 0 && !root.hasChildNodes())
						errorFiles = diagnosticsBean.getDescriptor(2682);
					else
						errorFiles = "";
				}
				
				 // The document's existing root is replaced by ERRORS. A Document may have only
				 // one element child, so the removal must come first.
				 if(xmlDocument.getFirstChild() != null)
				  	xmlDocument.removeChild(xmlDocument.getFirstChild());
				 		 
				xmlDocument.appendChild(root);
			}
			else
			{
					// Some of the parameters were null
					Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
					"getXMLLogFileContents",  "Any of the bean, domSupport or xmlDocument instances provided was null. No log file contents can be retrieved.");
			}
		}
   finally
   {
   	if(Log.logger.isLoggable(Level.FINE)){
			 Log.logger.exiting(DiagnosticsViewerTransformHelper.CLASS_NAME,
			 "getXMLLogFileContents",
			 errorFiles);							
			}
   }
	return errorFiles;
   }
   
   /**
     * This method will make all validations on the requested dates
     * (both the beginning and the end of the date range) and will
     * return a boolean indicating whether the transaction should 
     * continue or be canceled.
     */
   public static boolean validateDate(Calendar fromDate, Calendar toDate, DiagnosticsBean sb) throws WebAppException
   {
  	 if(Log.logger.isLoggable(Level.FINE)){
  	 Log.logger.entering(DiagnosticsViewerTransformHelper.CLASS_NAME,
  	 "validateDate",
  	 new Object[]{fromDate, toDate, sb});
		}	
		
   	WebAppException toModel = null;
   	boolean isValidDate = false;
   	try
   	{
   		if (fromDate != null && toDate != null && sb != null)
	   	{
		 		int fromDay = sb.getFromDay();
		 		int toDay = sb.getToDay();		
		 					 	
		 		// A day that doesn't exist in its month is rolled over by the calendar,
		 		// so a changed day value means the requested date is not valid.
		 		
		 		if(fromDay != fromDate.get(Calendar.DAY_OF_MONTH)) toModel =  
		 			new WebAppException(sb.getDescriptor(2671), -18);
		 		if(toDay != toDate.get(Calendar.DAY_OF_MONTH)) toModel = 
		 			new WebAppException(sb.getDescriptor(2671), -18);
		 			 		
		 		// This check runs last, so when several problems exist, the order error replaces
		 		// the day error.
		 		if(fromDate.after(toDate)) toModel = new WebAppException(sb.getDescriptor(2672),
		 			-18);			 		 		
		 	
		 		// When the bean already carries an error field, the exception is neither thrown
		 		// nor logged, and the dates are still reported as valid.
		 		if(toModel != null && (sb.getErrorField() == null || sb.getErrorField().length() == 0))
		 		{
		 			Log.logger.logp(Level.SEVERE, DiagnosticsViewerTransformHelper.CLASS_NAME,
		 			"validateDate",  toModel + " (" + toModel.getErrorCode() + "): " + toModel.getMessage(),
		 			toModel);
		 			throw toModel;
		 		}
		 		// Reaching this point means valid. False is returned only when an argument is
		 		// null.
		 		isValidDate = true;	
		 	}
		 	else
		 	{
		 		Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
				"validateDate", "Any of the fromDate, toDate or bean instances provided"
				+ " was null. The validation cannot be performed.");					 		
		 	}
		 	return isValidDate;
   	}
   	finally
   	{
   		if(Log.logger.isLoggable(Level.FINE)){
			  Log.logger.exiting(DiagnosticsViewerTransformHelper.CLASS_NAME,
			  "validateDate",
			  String.valueOf(isValidDate));							
			}
   	}
   }
   
    /**
     * This method will create a HashList instance to later populate an HTML Dropdown
     * element and will return it to the caller. 
     * @param firstValue : The first numeric value of the options interval.
     * @param lastValue : The last numeric value of the options interval.
     * @return The numeric-indexed HashList instance containing the given interval of numbers.
     */
   public static HashList generateNumericComboContents(int firstValue, int lastValue)
   {
   	if(Log.logger.isLoggable(Level.FINE)){
		  Log.logger.entering(DiagnosticsViewerTransformHelper.CLASS_NAME,
	    "generateNumericComboContents",
	    new Object[]{String.valueOf(firstValue), String.valueOf(lastValue)});							
		}
		
   	HashList values = new HashList();
   	// The range is inclusive at both ends. If firstValue exceeds lastValue, the list comes back
   	// empty.
   	for(int i = firstValue; i <= lastValue; i++)
		{
			String stringValue = String.valueOf(i);
			values.add(stringValue, stringValue);
		}
		
   		if(Log.logger.isLoggable(Level.FINE)){
			  Log.logger.exiting(DiagnosticsViewerTransformHelper.CLASS_NAME,
		    "generateNumericComboContents",
		    values);							
			}
		return values;
   }
   
   
    /**
   *	This method will return a DOM(Source) document sorted according to the requested column 
   */
   public static Document sortDiagnosticXMLFile(TransformerFactory transformerFactory, 
  	DiagnosticsBean diagnosticsBean, String xslFileName, Document xmlDocument) throws WebAppException
  {
  	if(Log.logger.isLoggable(Level.FINE)){
  			Log.logger.entering(DiagnosticsViewerTransformHelper.CLASS_NAME,
    		"sortDiagnosticXMLFile",
    		new Object[]{transformerFactory, diagnosticsBean, xslFileName, xmlDocument});							
  	}
    
    Document tempDocument = null;
    try {
		    if(transformerFactory != null && diagnosticsBean != null && xslFileName != null && xmlDocument != null)
		    {
			  // The stylesheet comes from the resource cache. A missing entry is reported with
			  // descriptor 2678 instead of being retried.
			  Document xslDocument = ResourceCacheManager.getInstance().getResourceObjectDocument(xslFileName);
			  Transformer transformer = null;
			 
			  DOMResult domResult = null;
			  if(xslDocument != null)
			  {
					try {
						transformer = transformerFactory.newTransformer(new DOMSource(xslDocument));
					} catch (TransformerConfigurationException te) {
						String errorMsg = diagnosticsBean.getDescriptor(2679) + " " + xslFileName + "<BR />" + te.getMessage();
						Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
						"sortDiagnosticXMLFile", errorMsg , te);
						throw new WebAppException(errorMsg);
					}
				
					// Get the resulting Document instance
					domResult = new DOMResult();
					try {

						// Transform the document
						transformer.transform(new DOMSource(xmlDocument), domResult);
					} catch (TransformerException te) {
						Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
						"sortDiagnosticXMLFile", te + " Error transforming xml file contents: " + te.getMessage(), te);
						throw new WebAppException(te.getMessage());
					}
					// Without a target node, DOMResult receives a new Document from the
					// transformer, so this cast relies on the result node being a document.
					tempDocument = (Document)domResult.getNode();
				} else {
					// The style sheet could not be found
					String errorMsg = diagnosticsBean.getDescriptor(2678) + " " + xslFileName;
					WebAppException toModel = new WebAppException(errorMsg);
					Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
					"sortDiagnosticXMLFile", errorMsg, toModel);
					throw toModel;
				}
			} else {  // Some of the parameters were null
				Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
				"sortDiagnosticXMLFile", "One of the arguments provided to the method is not available. The XML will not be transformed.");
				// If any argument is null, the input document is returned untransformed rather
				// than null.
				tempDocument = xmlDocument;			
			}
		} finally {
				if(Log.logger.isLoggable(Level.FINE)){
		  			Log.logger.exiting(DiagnosticsViewerTransformHelper.CLASS_NAME,
		    		"sortDiagnosticXMLFile",
		    		tempDocument);							
				}
		}
		return tempDocument;
  }
  
    public static BufferedReader getDiagnosticHTMLContent(TransformerFactory transformerFactory, DiagnosticsBean diagnosticsBean, 
  															String xslFileName, Document xmlDocument) throws WebAppException
 	{
  	if(Log.logger.isLoggable(Level.FINE)){
  		Log.logger.entering(DiagnosticsViewerTransformHelper.CLASS_NAME,
  				"getDiagnosticHTMLContent",
  				new Object[]{transformerFactory, diagnosticsBean, xslFileName, xmlDocument});							
  	}
    BufferedReader fileBuf = null;
    try {
    
    	if(transformerFactory != null && diagnosticsBean != null && xslFileName != null && xmlDocument != null)
		{		
			Document xslDocument = ResourceCacheManager.getInstance().getResourceObjectDocument(xslFileName);
			Transformer transformer = null;
			if(xslDocument != null)
			{
				try {
					transformer = transformerFactory.newTransformer(new DOMSource(xslDocument));
				} catch (TransformerConfigurationException te) {
					String errorMsg = diagnosticsBean.getDescriptor(2679) + " " + xslFileName + "<BR />" + te.getMessage();
					Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME, 
					"getDiagnosticHTMLContent", errorMsg, te);
					throw new WebAppException(errorMsg);
				}
				StringWriter writer = new StringWriter();
				// Collect the transformed output as text
				StreamResult xmlResult = new StreamResult(writer);
				try {
					transformer.transform(new DOMSource(xmlDocument), xmlResult);			
				} catch (TransformerException te) {
					Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
					"getDiagnosticHTMLContent", "Error transforming contents of diagnostics file: " + te.getMessage(),te);
					throw new WebAppException(te.getMessage());
				} catch(Exception tex) {
					Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME, 
					"getDiagnosticHTMLContent", "Generic error transforming contents of diagnostics file: " + tex.getMessage(), tex);
					throw new WebAppException(tex.getMessage());
				}
				// The whole transformed output is buffered in memory, and the reader only replays
				// that string.
				StringReader inputReader = new StringReader(writer.toString());
				fileBuf = new BufferedReader(inputReader);		
			} else {
				// The style sheet could not be found
				String errorMsg = diagnosticsBean.getDescriptor(2678) + " " + xslFileName;
				WebAppException toModel = new WebAppException(errorMsg);
				Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
				"getDiagnosticHTMLContent", errorMsg, toModel);
				throw toModel;
			}
		} else {
			Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
			"getDiagnosticHTMLContent", "One of the arguments provided to the method is not available. The BufferedReader instance will be null.");
		}
		// When any argument is null, the reader is null. Callers must check for this before
		// rendering.
		return fileBuf;
    } finally {
    	if(Log.logger.isLoggable(Level.FINE)){
    		Log.logger.exiting(DiagnosticsViewerTransformHelper.CLASS_NAME,
    				"getDiagnosticHTMLContent",
    				fileBuf);							
    	}
    }
 	}
 	
	 private static void renderComboBox(MarkupOutput mo, String id, HashList values, String selectedValue)
   	{
   		SelectTag temp = TagsFactory.getInstance().newDropDownBoxTag();
   		temp.setId(id);
   		temp.addOptions(values, selectedValue);
   		temp.render(mo);
   	}
  
  /**
  * Will render a date using three different combo-boxes using as many combo-boxes
  * to display the day, month and year as needed (three in this case). Contents
  * are sorted according to the defined format
  */
  public static void renderDateComboBoxes(MarkupOutput mo, String format,
  int yearValue, int monthValue, int dayValue,
  String yearId, String monthId, String dayId)
  {
  	if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(DiagnosticsViewerTransformHelper.CLASS_NAME,
	    "renderDateComboBoxes",
	    new Object[]{mo, format, String.valueOf(yearValue), String.valueOf(monthValue)
	    , String.valueOf(dayValue), yearId, monthId, dayId});							
			}
				
		if(format == null || format.length() == 0)
		{
			// An empty or null format falls back to month, day, year order.
			format = "mmddyyyy";
		}
  	
		// We need the pattern to be in lower case so all the indexOf() calls will produce
		// the right value.
		format = format.toLowerCase(Locale.ENGLISH);
  	
		// Prepare to check for month/day/year
		int monthPos = format.indexOf("m");
		int dayPos = format.indexOf("d");
		int yearPos = format.indexOf("y");
		
		Calendar now = Calendar.getInstance();
		int currentYear = now.get(Calendar.YEAR);
		
		HashList dayValues = generateNumericComboContents(1, 31);
  	HashList monthValues = generateNumericComboContents(1, 12);
  	// Only the current and previous years are offered. A stored yearValue outside that range has
  	// no matching option to select.
  	HashList yearValues = generateNumericComboContents(currentYear - 1, currentYear);
  	
  	// Only the first occurrence of each letter counts. A letter that is missing gives -1 and sorts
  	// before the others. For example, a format without "d" gives dayPos -1, which takes the
  	// day-first branch.
  	if (monthPos < dayPos)  // month before day
  	{	
  		if (dayPos < yearPos)  // m-d-y
  		{	
  			// Add the month combobox
  			renderComboBox(mo, monthId, monthValues, String.valueOf(monthValue));
  			
  			// Add the day combobox
  			renderComboBox(mo, dayId, dayValues, String.valueOf(dayValue));
  			
  			// Add the year combobox
  			renderComboBox(mo, yearId, yearValues, String.valueOf(yearValue));
  		}
  		else if (yearPos < monthPos)  // y-m-d
  		{		
  			
  			// Add the year combobox
  			renderComboBox(mo, yearId, yearValues, String.valueOf(yearValue));
  			
  			// Add the month combobox
  			renderComboBox(mo, monthId, monthValues, String.valueOf(monthValue));
  			
  			// Add the day combobox
  			renderComboBox(mo, dayId, dayValues, String.valueOf(dayValue));
  		}
  		else // m-y-d 
  		{			
  			// Add the month combobox
  			renderComboBox(mo, monthId, monthValues, String.valueOf(monthValue));
  			
  			// Add the year combobox
  			renderComboBox(mo, yearId, yearValues, String.valueOf(yearValue));
  			
  			// Add the day combobox
  			renderComboBox(mo, dayId, dayValues, String.valueOf(dayValue));
  		}
  	}
  	else  // day before month
  	{	
  		// This branch means day comes after month is false. Here year before day gives y-d-m.
  		// Otherwise, month before year gives d-m-y, and anything left is d-y-m.
  		if (dayPos > yearPos)  // y-d-m
  		{	
  			// Add the year combobox
  			renderComboBox(mo, yearId, yearValues, String.valueOf(yearValue));
  			
  			// Add the day combobox
  			renderComboBox(mo, dayId, dayValues, String.valueOf(dayValue));
  			
  			// Add the month combobox
  			renderComboBox(mo, monthId, monthValues, String.valueOf(monthValue));
  		}
  		else if (monthPos < yearPos)  // d-m-y
  		{		
  			// Add the day combobox
  			renderComboBox(mo, dayId, dayValues, String.valueOf(dayValue));
  			
  			// Add the month combobox
  			renderComboBox(mo, monthId, monthValues, String.valueOf(monthValue));
  				
  			// Add the year combobox
  			renderComboBox(mo, yearId, yearValues, String.valueOf(yearValue));
  		}
  		else // d-y-m
  		{
  			// Add the day combobox
  			renderComboBox(mo, dayId, dayValues, String.valueOf(dayValue));
  			
  			// Add the year combobox
  			renderComboBox(mo, yearId, yearValues, String.valueOf(yearValue));
  			
  			// Add the month combobox
  			renderComboBox(mo, monthId, monthValues, String.valueOf(monthValue));
  		}
  	}
  	
  	if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(DiagnosticsViewerTransformHelper.CLASS_NAME,
	    "renderDateComboBoxes");							
		}
  }
  
   /**
   * This method will take the contents of the received reader and write them
   * to the MarkupOutput stream
   */
   public static void renderBufferedReaderContents(MarkupOutput mo, BufferedReader reader) throws WebAppException
   {
   	if(Log.logger.isLoggable(Level.FINE)){
  			Log.logger.entering(DiagnosticsViewerTransformHelper.CLASS_NAME,
    	"renderBufferedReaderContents",
    	new Object[]{mo, reader});							
  	}
  	
   	String currentLine = null;
   	try {	
   		// With a null output or reader, nothing is written and no error is raised.
   		if(mo != null && reader != null)
			{
			 while ((currentLine = reader.readLine()) != null)
	 		{
	 			// Only lines that begin with the declaration are rewritten, and only the first
	 			// declaration on each such line is removed.
	 			if(!currentLine.startsWith("<?xml"))
	 			{
	 				// Keep the original line
	 				mo.append(currentLine);
	 				mo.append("\n");
	 			} else {
	 				// Take out the first <?xml...?> tag
	 				String temp = currentLine.replaceFirst("<\\?xml.*?\\?>", "\n") + "\n";
	 				mo.append(temp);
	 			}
	 		}
			}
		} catch(IOException e) {
			Log.logger.logp(Level.WARNING, DiagnosticsViewerTransformHelper.CLASS_NAME,
			"renderBufferedReaderContents", e + " Error reading contents of buffered reader: " + e.getMessage(), e);
			throw new WebAppException(e);
		} finally {
   		if(Log.logger.isLoggable(Level.FINE)){
  			Log.logger.exiting(DiagnosticsViewerTransformHelper.CLASS_NAME,
    			"renderBufferedReaderContents");							
			}
  	}
   }
 }
