/*
 * Collects a project's locales while its definition XML is parsed by SAX. The start-element
 * callback fills lists from reg_md, reg_dt, reg_msg and locale elements and reads three ints from
 * the locales element. At the end of the document the lists are copied into arrays and then set to
 * null, so one instance can parse only one document. Any element whose attribute or locale lookup
 * throws IllegalArgumentException is logged and skipped, and parsing goes on.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * This is an internal class used to parse locales from a project definition.
 */
class ProjectLocalesHandler extends AbstractHandler {
    
    private final static String CLASSNAME = "com.ralrerix.web.objects.ProjectLocalesHandler";
    
    private String project;

    /**
     * Receives locales from both reg_md and locale elements, while the LCID lists below record
     * only reg_md and reg_dt, so localesMD and localesMDLCID can differ in length.
     */
    private List<Locale> localesMDList = new ArrayList<Locale>();
    private List<Locale> localesWHDList = new ArrayList<Locale>();
    private List<Locale> localesMsgsList = new ArrayList<Locale>();
    private List<Integer> localesMDLCIDList = new ArrayList<Integer>();
    private List<Integer> localesWHDLCIDList = new ArrayList<Integer>();
    
    /**
     * All three values stay 0 if there is no locales element or if reading its attributes fails; a
     * failure part-way keeps the values already read.
     */
    int localizationType;
    int primaryDataLocale;
    int primaryMDLocale;
    
    /**
     * Readers get empty arrays instead of null if the parse never reaches endDocument.
     */
    Locale[] localesMD = WebProjectLookup.EMPTY_LOCALES;
    Locale[] localesWHD = WebProjectLookup.EMPTY_LOCALES;
    Locale[] localesMsgs = WebProjectLookup.EMPTY_LOCALES;

    Integer[] localesMDLCID = new Integer[0];
    Integer[] localesWHDLCID = new Integer[0];
    

    
    ProjectLocalesHandler(String project) {
        this.project = project;
    }
    
    protected void doStartElement(String uri,
                                  String localName,
                                  String qname,
                                  AttributesXt attributes) throws Exception {
        
        if ("reg_md".equals(localName)) {
            try {
                int lcid = attributes.getIntValue("lcl_id");
                // The LCID is recorded before the locale lookup, so a lookup that throws leaves
                // the LCID list one entry longer than the locale list.
                localesMDLCIDList.add(lcid);
                
                localesMDList.add(LocaleInfo.getInstance(lcid).getLocale());
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE,
                                CLASSNAME, 
                                "doStartElement", 
                                "Problem determining metadata locale from project '" + project + "'", 
                                e);
            }
        } else if ("reg_dt".equals(localName)) {
            try {
                int lcid = attributes.getIntValue("lcl_id");
                localesWHDLCIDList.add(lcid);
                
                localesWHDList.add(LocaleInfo.getInstance(lcid).getLocale());
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE,
                                CLASSNAME, 
                                "doStartElement", 
                                "Problem determining warehouse data locale from project '" + project + "'", 
                                e);
            }
        } else if ("reg_msg".equals(localName)) {
            try {
                // Message locales have no LCID list; only the Locale is kept.
                localesMsgsList.add(LocaleInfo.getInstance(
                                attributes.getIntValue("lcl_id")
                                ).getLocale());
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE,
                                CLASSNAME, 
                                "doStartElement", 
                                "Problem determining warehouse data locale from project '" + project + "'", 
                                e);
            }
        } else if ("locale".equals(localName)) {
            try {
                int lcid = attributes.getIntValue("lcl_id");
                // An lcl_id of 2048 is skipped; any other value is appended to the metadata locale
                // list without its LCID.
                if (lcid!=2048) {
                    localesMDList.add(LocaleInfo.getInstance(lcid).getLocale());
                }
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE,
                                CLASSNAME, 
                                "doStartElement", 
                                "Problem determining locale from project '" + project + "'", 
                                e);
            }
        } else if ("locales".equals(localName)) {         
            try {
                // Read in this order; SAXSupportException is also caught here, so a bad locales
                // element never stops the parse.
                localizationType = attributes.getIntValue("data_method");
                primaryDataLocale = attributes.getIntValue("dl");
                primaryMDLocale = attributes.getIntValue("metadata_locale");
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.SEVERE,
                                CLASSNAME, 
                                "doStartElement", 
                                "Problem determining internalization from project '" + project + "'", 
                                e);
            } catch (SAXSupportException e) {
                Log.logger.logp(Level.SEVERE,
                                CLASSNAME, 
                                "doStartElement", 
                                "Problem determining internalization from project '" + project + "'", 
                                e);
            }
        } 
    }
    
    protected void doEndElement(String namespaceURI,
                                  String localName,
                                  String qname) throws Exception {
        // NOP
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    @Override
    public void endDocument() throws SAXException {
        // The superclass end-of-document handling runs first, and then the collected lists become
        // the public arrays.
        super.endDocument();

        localesMD = localesMDList.toArray(new Locale[localesMDList.size()]);
        localesWHD = localesWHDList.toArray(new Locale[localesWHDList.size()]);
        localesMsgs = localesMsgsList.toArray(new Locale[localesMsgsList.size()]);    
        localesWHDLCID = localesWHDLCIDList.toArray(new Integer[localesWHDLCIDList.size()]);
        localesMDLCID = localesMDLCIDList.toArray(new Integer[localesMDLCIDList.size()]);
        
        // cleanup
        localesMDList = null;
        // The lists are released after copying; a later start element on this instance would throw
        // NullPointerException.
        localesWHDList = null;
        localesMsgsList = null;
        localesMDLCIDList = null;
        localesWHDLCIDList = null;
        // The project name is needed only for log messages, so it is released once parsing has
        // ended.
        project = null;
    }
}
