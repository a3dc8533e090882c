/*
 * Sends metadata update commands to the configuration server and reads back the results.
 * buildCommandXML writes each command as a "cmd" element whose text is the command number and
 * whose "fg" attribute carries an option. update(String) then runs it with the session ID and
 * logPath. needUpdate, getCurrentVersion and needMDXUpdate parse the reply with one shared
 * MDUpdateResultHandler. It stores current_version and need_update in fields, which these methods
 * return right after parsing.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumDSSXMLMDUpdateCommands;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

/**
 * Implements the WebMDUpdateSource interface which provides 
 * the interface to update the metadata.
 */
class WebMDUpdateSourceImpl implements WebMDUpdateSource, EnumDSSXMLMDUpdateCommands {

    /**
     * Fetched once, in the constructor, and reused for every command.
     */
    IDSSXMLConfigServer config; 
    WebObjectsFactory factory;
    /**
     * Starts empty. setLogPath turns null into "", so this field is never null.
     */
    String logPath = "";
    /**
     * Written only by handle. It keeps its previous value if a reply has no mdupdt_result element.
     */
    private boolean needsUpdate = false;
    /**
     * Null until a reply containing mdupdt_result has been parsed.
     */
    private String currentVersion;
    /**
     * Created on the first parse and reused after that.
     */
    private MDUpdateResultHandler handler = null;

    /**
     * Constructor.
     */
    WebMDUpdateSourceImpl(WebObjectsFactory webFactory) {
        config = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
        factory = webFactory;
    }
    
    /**
     * Wraps a SAXException in a WebObjectsException.
     */
    void parseXMLResult(String xmlData) throws WebObjectsException {
        if (handler == null) {
            handler = new MDUpdateResultHandler();
        }
        try {
            WebUtils.parseXML(xmlData, handler);
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
    }
    
    /**
     * Always uses option 0. For example, update(5) sends a cmd element with fg 0 and text 5.
     */
    public String update(int updateType) throws WebObjectsException {
        String xml = buildCommandXML(updateType, 0);
        return update(xml);        
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#setLogPath(String)
     */
    public void setLogPath(String logPath) {
        // Guards the server call against a null log path.
        if (logPath == null) {
            logPath = "";
        }
        this.logPath = logPath;
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#getLogPath()
     */
    public String getLogPath() {
        return logPath;
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#needUpdate()
     */
    public boolean needUpdate() throws WebObjectsException {
        // Sends the same command 2 as getCurrentVersion and reads the other field of the same
        // reply.
        String xml = update(2);
        parseXMLResult(xml);
        return needsUpdate;
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#updateMD()
     */
    public void updateMD() throws WebObjectsException {
        // Only an empty project name allows this. A null name fails the equals check and throws,
        // while updateProject, which sends the same command 3, accepts it.
        if ("".equals(factory.getIServerSession().getProjectName()))
            update(3);
        else
            throw new WebObjectsException("Session must be with configuration in order to update entire MD");
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#updateProject()
     */
    public void updateProject() throws WebObjectsException {
        if (!"".equals(factory.getIServerSession().getProjectName()))
            update(3);
        else
            throw new WebObjectsException("Session must be with a project in order to update a single project");
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#getCurrentVersion()
     */
    public String getCurrentVersion() throws WebObjectsException {
        String xml = update(2);
        parseXMLResult(xml);
        return currentVersion;
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#updateDocDefns()
     */
    public void updateDocDefns() throws WebObjectsException {
        // These updates discard the reply XML, so failures show up only as a WebObjectsException.
        update(5);
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#updateHistoryListSchedules()
     */
    public void updateHistoryListSchedules() throws WebObjectsException {
        update(6);
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#updateSecurityModel()
     */
    public void updateSecurityModel() throws WebObjectsException {
        update(4);
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#updateTranslations()
     */
    public void updateTranslations() throws WebObjectsException {
        update(7);
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#needMDXUpdate(boolean)
     */
    public boolean needMDXUpdate(boolean checkDetails) throws WebObjectsException {
        // Option 1 by default. With checkDetails it becomes 0x10001 (65537), which keeps bit 1 and
        // adds bit 0x10000.
        int flag = 1;
        if (checkDetails) {
            flag = 0x10001;
        }
        String xml = buildCommandXML(8, flag);
        xml = update(xml);
        parseXMLResult(xml);
        return needsUpdate;
    }

    /**
     * This method builds the XML for the command.
     * 
     * @param cmd The MD update command ID.
     * @param option The option to pass with the command. 
     * @return the update command XML
     */
    String buildCommandXML(int cmd, int option) {
        // closeAll closes the cmd element, so the result is a complete fragment.
        XMLBuilder buf = new XMLBuilder();
        buf.addChild("cmd");
        buf.addAttribute("fg", option);
        buf.addRawText(String.valueOf(cmd));
        buf.closeAll();
        return buf.toString();
    }

    /**
     * Executes any metadata update command.
     * @param xml The xml of the command to perform.
     * @return the result XML of the command
     * @exception WebObjectsException Thrown when communicating with the SDK APIs fails.  
     */
    String update(String xml) throws WebObjectsException {
        String result;
        try {
            // Only MSTRWebAPIException is wrapped; runtime exceptions pass through.
            result = config.ExecMDUpdateCmd(factory.getIServerSession().getSessionID(), xml, logPath);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        return result;
    }

    /**
     * @see com.ralrerix.web.objects.WebMDUpdateSource#updateIncrementalPrivileges(int)
     */
    public void updateIncrementalPrivileges(int attrID) throws WebObjectsException {
        XMLBuilder puv = new XMLBuilder();
        puv.addChild("puv");
        puv.addRawText(String.valueOf(attrID));
        puv.closeAll();
        // Two sibling fragments with no enclosing root. For attrID 42, this is cmd (fg 0, text 13)
        // followed by puv (text 42).
        String xml = buildCommandXML(13, 0) + puv.toString();
        update(xml);
    }
    
    // ---------------------- OI for parsing MD Update's response XML -----------

    /**
     * Reads the current version and the update flag from the result element.
     */
    private void handle(SAXSupport parser, AttributesXt atts) throws SAXException, IllegalArgumentException {
        // Rejects a null parser, then overwrites both result fields from the element's attributes.
        if (parser == null)
            throw new IllegalArgumentException("Null SAXSupport argument");
        currentVersion = atts.getValue("current_version");
        needsUpdate = atts.getBoolValue("need_update");
    }

    private class MDUpdateResultHandler extends AbstractHandler {
        @Override
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts) throws Exception {
            // Matches mdupdt_result at any depth. Other elements are ignored.
            if ("mdupdt_result".equals(localName))
                WebMDUpdateSourceImpl.this.handle(parser, atts);
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
        };
    }

}
