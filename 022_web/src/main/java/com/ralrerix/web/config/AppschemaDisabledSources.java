package com.ralrerix.web.config;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The Appschema DisabledSources, which is used to disable no support database type in appschema editor.
 * 
 */
public class AppschemaDisabledSources extends AbstractConfigurationElementList {
    /** xml node name for this element list */
    private static final String NODE_DISABELEDSOURCES = "disabledSources";
    
    /** default xml location containing this information */
    private static final String DEFAULT_XML = "/WEB-INF/xml/appschemaDisabledSources.xml";

    /**
     * Create the list of disabled sources and load it from the default xml file
     */
    public AppschemaDisabledSources() {
        setNodeName(NODE_DISABELEDSOURCES);
        registerElementList("source", AppschemaDisabledSourceInfo.class);
        // automatically initialize this instance from our default location
        initDoc();
    }

    /**
     * Set up this instance from the default xml file
     */
    private void initDoc() {
        // The empty string is only a placeholder; the value is always replaced by the resolved
        // real path before use.
        String xmlDoc = "";
        Document doc = null;
        // resolve the default location
        xmlDoc = FileLoader.getInstance().getRealPath(DEFAULT_XML);
        try {
            File file = FileUtil.newFile(xmlDoc);
            // A parse failure is logged rather than thrown, so the instance stays usable with an
            // empty list; only access denial escapes, wrapped as an unchecked exception.
            doc = DOMSupport.newInstance().parse(file, false, null, true);
        } catch (MSTRAccessDeniedException e) {
            throw new MSTRUncheckedException(e);
        } catch (XMLSupportException e) {
        	String message = "(" + e.getErrorCode() + ") Error parsing the xml information for initializing this instance: " + e.getMessage();
        	Log.logger.logp(Level.SEVERE, "AppschemaDisabledSources", "<init>", message);
        }

        // doc stays null when parsing failed, and then no sources are loaded and
        // getDisabledDbTypes returns an empty list.
        if (doc != null) {
            initFromXML(doc.getDocumentElement());
        }
    }
    
    /**
     * Returns a new list in element order, boxing each source's db type; an empty configuration
     * gives an empty list, never null.
     */
    public List<Integer> getDisabledDbTypes(){
    	  List<Integer> disabledDbs = new ArrayList<Integer>();
          HashList allDisabledDBs = getElements();
    	  for(int i=0;i<allDisabledDBs.size();i++){
    		  disabledDbs.add(Integer.valueOf(((AppschemaDisabledSourceInfo)allDisabledDBs.get(i)).getDbType()));
    	  }
    	  return disabledDbs;
    }
}
