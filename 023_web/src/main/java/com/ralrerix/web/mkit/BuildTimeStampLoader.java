package com.ralrerix.web.mkit;

import com.ralrerix.utils.FileLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class BuildTimeStampLoader {
    private static String ts = null;

    public static String getBuildTimeStamp() {
    	String contextPath = FileLoader.getInstance().getRealPath("/WEB-INF/xml/build-ts.properties");
    	return getBuildTimeStamp(contextPath);
    }
    
    public static String getBuildTimeStamp(String contextPath) {
    	if (ts == null || ts.length() == 0) {
	    	File propertiesFile = new File(contextPath);
	    	if(!propertiesFile.exists()) {
	    		return "";
	    	}
	    	try {
	    		// Get the file and initialize the stream that will read the file
	    		FileInputStream fis = new FileInputStream(propertiesFile);
	    		// Create the properties and load the file stream into it.
	    		Properties props = new Properties();
	    		props.load(fis);

	    		// Finally read the build timestamp
	    		ts = props.getProperty("buildTimestamp");
	    	} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    		return "";
	    	} catch (IOException x) {
	    		System.err.println("ERROR: the namespace mapping file could not be loaded or is configured improperly: " + propertiesFile.getAbsolutePath());
	    		return "";
	    	}
    	}
    	return ts;
        
    }
}
