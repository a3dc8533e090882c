/*
 * Imports data into a cube through the report source and returns the resulting message ID. It
 * first loads and polls the result instance. It then picks one importCube overload based on which
 * identifiers are non-empty, checked in the order cube ID, report ID, file path, folder ID. The
 * posted file is released in a finally block whatever the outcome, and an empty string comes back
 * when no branch produced an instance.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.tasks.TaskException;

import java.io.IOException;

/**
 * <p>Handle an ImportFileTask.
 */

public class ImportFileHandler {

    public ImportFileHandler() {
    }

    /**
     * Imports data into a cube
     * @param cubeID          The ID of the cube to import.
     * @param reportID        the ID of the source report
     * @param resultInstanceID            The ID of the instance
     *                            from which create the cube
     * @param folderID          the folder for the cube
     * @param cubeName          Name of the new cube
     * @param description       Description of the new cube
     * @param rowLimit   the max number of rows.
     * @return the cube message ID
     */
    public static String process(WebObjectsFactory objFactory, PostedFile postedFile, String cubeID, String reportID, String resultInstanceID, String folderID, String filePath, String fileFormat, String cubeName, String description, String rowLimit, String encoding, String fileSize, String indexColumns, String columnHeaders) throws TaskException {
        // Stays null when the file-path branch has a format other than "0" and no folder ID, which
        // makes the method return an empty string.
        WebReportInstance reportInstance = null;

        
        try {
        	WebReportSource reportSource = objFactory.getReportSource();
        	
            // The result instance is looked up and polled before any import, so a
            // WebObjectsException here stops the call before importCube is reached.
            WebReportInstance resultInstance = reportSource.getInstance(resultInstanceID);
            resultInstance.pollStatusOnly();
            
            // A non-empty cube ID wins over every other input; the folder ID then only chooses
            // between the overload that also takes the result instance and folder, and the shorter
            // one.
            if (StringUtils.isNotEmpty(cubeID)) {
            	if (StringUtils.isNotEmpty(folderID)) {
                    reportInstance = reportSource.importCube(cubeID, resultInstanceID, folderID, cubeName, description, Integer.parseInt(rowLimit));
                }
            	else {
            		reportInstance = reportSource.importCube(cubeID, cubeName, description, Integer.parseInt(rowLimit));
            	}
            }
            else if (StringUtils.isNotEmpty(reportID)) {
            	if (StringUtils.isNotEmpty(folderID)) {
            		reportInstance = reportSource.importCube(resultInstanceID, folderID, cubeName, description, Integer.parseInt(rowLimit), reportID);
            	}
            	else {
            		reportInstance = reportSource.importCube(cubeName, description, Integer.parseInt(rowLimit), reportID);
            	}
            }
	    
            else if (StringUtils.isNotEmpty(filePath)) {
            	// With format "0" the import reads from filePath and the parsed fileSize and is
            	// not given the posted file; folderID is passed whether or not it is empty.
            	if (fileFormat.equals("0")) {
	    	  	  
            		reportInstance = reportSource.importCube(resultInstanceID, folderID, cubeName, description, filePath, encoding, fileFormat, Long.parseLong(fileSize), indexColumns, columnHeaders, Integer.parseInt(rowLimit));	
            	}
            	else {
	    	  	
            		if (StringUtils.isNotEmpty(folderID)) {
            			reportInstance = reportSource.importCube(postedFile, resultInstanceID, folderID, cubeName, description, filePath, encoding, fileFormat, Integer.parseInt(rowLimit));
            		}
            }
            }
            else if (StringUtils.isNotEmpty(folderID)) {
               	reportInstance = reportSource.importCube(postedFile, resultInstanceID, folderID, cubeName, description, Integer.parseInt(rowLimit));
               }
            else {		    
               	reportInstance = reportSource.importCube(postedFile, cubeName, description, Integer.parseInt(rowLimit));
               }
        }
        catch (WebObjectsException e) {
            throw new TaskException(e);
        } finally {
        	// Runs on every exit, including a NumberFormatException from parsing rowLimit or
        	// fileSize; an IOException from release is ignored, so it cannot replace the outcome
        	// of the import.
        	if (postedFile != null)
        		try {
					postedFile.release();
				} catch (IOException e) {
				}
        }
        return reportInstance != null ? reportInstance.getMessageID() : "";
        
    }
}
