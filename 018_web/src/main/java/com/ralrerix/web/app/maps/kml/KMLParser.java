/*
 * Loads a KML file from an application-relative path and returns its placemarks as KMLObject
 * entries, using a SAX reader. The constructor builds one namespace-aware reader. processKMLFile
 * resolves the file, creates a fresh KMLContentHandler, gives it the optional property paths from
 * setQueryNamePath, sets it as both content and error handler, and parses. Every failure is logged
 * with its stack trace and rethrown as a KMLParserException.
 */
package com.ralrerix.web.app.maps.kml;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class KMLParser {

	/**
	 * Null if reader creation failed; processKMLFile then reports that through its
	 * NullPointerException branch.
	 */
	protected XMLReader xmlReader;
    private Map<String, String> queryNamePath = null;
    
    private final String CLASS_NAME = "KMLParser";
    
    public KMLParser(){
        try{
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // keep external entities and DTDs from being resolved
            try {
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch(Exception e){
                Log.logger.logp(Level.WARNING, CLASS_NAME, "KMLParser", e.getMessage());
            }
            SAXParser parser = parserFactory.newSAXParser();
            
            xmlReader = parser.getXMLReader();
        } catch(ParserConfigurationException e){
            Log.logger.logp(Level.WARNING, CLASS_NAME, "KMLParser", e.getMessage());
        } catch(SAXException e){
            Log.logger.logp(Level.WARNING, CLASS_NAME, "KMLParser", e.getMessage());
        }
        
    }

    /**
     * Read at each processKMLFile call; null means no property extraction.
     */
    public void setQueryNamePath(Map<String, String> queryNamePath) {
    	this.queryNamePath = queryNamePath;
    }
    
    private String getStackTrace(Exception e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    } 
	
    /**
     * Resolves kmlFile against the application's real path, parses synchronously and returns the
     * handler's list.
     */
    public ArrayList<KMLObject> processKMLFile(String kmlFile) throws KMLParserException{
        
        try {
            File file = FileUtil.newFile(FileLoader.getInstance().getRealPath(kmlFile));
            
            // A new handler for each call keeps path stacks and flags from carrying over between
            // files; the reader is shared, so calls on one parser must not overlap.
            KMLContentHandler contentHandler = new KMLContentHandler();
            
            if(queryNamePath != null) {
            	contentHandler.setPath(queryNamePath);
            }
            
            xmlReader.setErrorHandler(new DefaultErrorHandler(contentHandler));
            
            xmlReader.setContentHandler(contentHandler);
            
            InputSource fInput = new InputSource(new BufferedInputStream(new FileInputStream(file)));
            xmlReader.parse(fInput);
            
            return contentHandler.getMapObjects();
        } catch(FileNotFoundException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processKMLFile", getStackTrace(e));
            throw new KMLParserException(e);
        } catch(IOException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processKMLFile", getStackTrace(e));
            throw new KMLParserException(e);
        } catch(SAXException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processKMLFile", getStackTrace(e));
            throw new KMLParserException(e);
        } catch(NullPointerException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processKMLFile", getStackTrace(e));
            String message = "KML parse error. See the error log for more details";
            throw new KMLParserException(message);
        } catch(Exception e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processKMLFile", getStackTrace(e));
            throw new KMLParserException(e);
        }
    }
}
