package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.ArrayList;

import org.xml.sax.SAXException;

class WebSimpleSecurityPluginSettingsImpl implements WebSimpleSecurityPluginSettings {
    private WebObjectsFactory factory;

    // Non-collection properties
    private boolean createUserIfNotLinked = false;
    private boolean allowLoginIfNotLinked = false;
    private boolean allowUserSynch = false;

    // Set when the trusted server collection is modified or if any of the simple properties change
    // Refer to the setModified method for understanding where this variable is modified
    private boolean modified = false;

    // List of functional trusted server objects
    private ArrayList trustedServerList;
    // List of trusted server objects that are marked for removal
    private ArrayList removedServerList;


    WebSimpleSecurityPluginSettingsImpl(WebObjectsFactory factory) {
        this.factory = factory;
        init();
    }

    public String getTrustedServerName(int serverIndex)
    {
        WebTrustedServer server = (WebTrustedServer) trustedServerList.get(serverIndex);
        if (server != null)
        {
            return server.getServerName();
        }
        else
        {
            return null;
        }
    }

    public void clear()
    {
        // Empty the collection of trusted servers.
        // Cleared servers are not added to the removed server list.
        trustedServerList.clear();
        setModified(true);
    }

    public boolean getAllowLoginIfNotLinked() {
        return allowLoginIfNotLinked;
    }
    public void setAllowLoginIfNotLinked(boolean allowLoginIfNotLinked) {
        this.allowLoginIfNotLinked = allowLoginIfNotLinked;
        setModified(true);
    }

    public boolean getCreateUserIfNotLinked(){
        return createUserIfNotLinked;
    }
    public void setCreateUserIfNotLinked(boolean createUserIfNotLinked){
        this.createUserIfNotLinked = createUserIfNotLinked;
        setModified(true);
    }

    public boolean getAllowUserSynch(){
        return allowUserSynch;
    }
    public void setAllowUserSynch(boolean allowUserSynch){
        this.allowUserSynch = allowUserSynch;
        setModified(true);
    }

    public int size()
    {
        return trustedServerList.size();
    }

    boolean isModified() {
        return this.modified;
    }

    // Sets the modified flag of the collection.
    // This method may be called by methods of the WebTrustedServerImpl class that modify one of its properties
    void setModified(boolean modified) {
        this.modified = modified;

    }

    /**
     * Removes only the first equal entry and records it as removed, so it is still written out
     * with status 32768. Unknown servers are ignored.
     */
    void remove(WebTrustedServer trustedServer)
    {
        for (int i = 0; i < trustedServerList.size(); i++)
        {
            if (trustedServer.equals(trustedServerList.get(i)))
            {
                remove(i);
                break;
            }
        }
    }

    private void remove(int index)
    {
        WebTrustedServer trustedServer = (WebTrustedServer) trustedServerList.get(index);
        trustedServerList.remove(index);

        if (removedServerList == null)
        {
            removedServerList = new ArrayList();
        }
        removedServerList.add((Object) trustedServer);
        setModified(true);
    }

    // Escapes characters that would break a double-quoted XML attribute value
    private static String escapeAttribute(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Output shape: aus > twss with three 0/1 flags > one tws per server. Live servers keep their
     * own status; removed ones are written again with status 32768 so the receiver can delete
     * them.
     */
    private void buildXML(StringBuffer xmlString)
    {
        String delimiter = "\" ";

        xmlString.append("<aus>");
        xmlString.append("<twss ");
        xmlString.append("cunl=\"" + (createUserIfNotLinked ? "1" : "0") + delimiter);
        xmlString.append("alnl=\"" + (allowLoginIfNotLinked ? "1" : "0") + delimiter);
        xmlString.append("syu=\"" + (allowUserSynch ? "1" : "0") + "\">");

        if (trustedServerList != null)
        {
            for (int i = 0; i < trustedServerList.size(); i++)
            {
                WebTrustedServer ts = (WebTrustedServer) trustedServerList.get(i);
                xmlString.append("<tws ");
                xmlString.append("n=\"" + escapeAttribute(ts.getServerName()) + delimiter);
                xmlString.append("twst=\"" + escapeAttribute(ts.getToken()) + delimiter);
                xmlString.append("status=\"" + ts.getStatus() + "\" />");
            }
        }

        if (removedServerList != null)
        {
            for (int i = 0; i < removedServerList.size(); i++)
            {
                WebTrustedServer ts = (WebTrustedServer) removedServerList.get(i);
                xmlString.append("<tws ");
                xmlString.append("n=\"" + escapeAttribute(ts.getServerName()) + delimiter);
                xmlString.append("twst=\"" + escapeAttribute(ts.getToken()) + delimiter);
                xmlString.append("status=\"32768\" />");
            }
        }

        xmlString.append("</twss>");
        xmlString.append("</aus>");
    }

    /**
     * Resets to defaults and leaves the settings unmodified, unlike clear(), which marks them
     * modified.
     */
    void clearInternal() {
        init();
        setModified(false);
    }


    private void init() {
        createUserIfNotLinked = false;
        allowLoginIfNotLinked = false;
        allowUserSynch = false;

        trustedServerList = new ArrayList();
        removedServerList = null;
        modified = false;
    }

    void loadFromXML(String xml) throws SAXException {
        // Loading replaces all state, including pending removals, before parsing.
        init();

        WebUtils.parseXML(xml, new AusHandler());
    }

    String getXML() {
        StringBuffer xmlString = new StringBuffer(1024);
        buildXML(xmlString);
        return xmlString.toString();
    }


    private class AusHandler extends AbstractHandler {

        AusHandler() {}

        protected void doStartElement(String uri, String name, String qName, AttributesXt node) throws SAXException {

            // Depth counts from 1 at the root, so with root aus the twss element is at 2 and each
            // tws at 3; elements at other depths are ignored.
            if (depth == 2 && name.equals("twss")) { // twss is at the second level of the document; each tws entry
                                                        // is at the third level
                createUserIfNotLinked = node.getBoolValue("cunl", false);
                allowLoginIfNotLinked = node.getBoolValue("alnl", false);
                allowUserSynch = node.getBoolValue("syu", false);
            } else if (depth == 3 && name.equals("tws")) {
                String token = node.getStrValue("twst", "");
                // A missing status defaults to 1, which puts the server in the live list.
                int status = node.getIntValue("status", 1);

                String serverName = node.getStrValue("n", "");
                WebTrustedServer trustServer = new WebTrustedServerImpl(WebSimpleSecurityPluginSettingsImpl.this, serverName, token);
                ((WebTrustedServerImpl) trustServer).setStatusImpl(status);

                // Status 32768 marks a server for removal.
                if (status == 32768) {
                    if (removedServerList == null) {
                        removedServerList = new ArrayList();

                    }
                    // add in a removed server list
                    removedServerList.add((Object) trustServer);
                } else {
                    // Add the new trusted server object to the current list of trusted servers
                    trustedServerList.add((Object) trustServer);
                }
            }

        }

        /**
         * Runs at the end of every element, so freshly loaded settings are never reported as
         * modified.
         */
        protected void doEndElement(String uri, String name, String qName) throws SAXException {
            // Mark the entire collection of trusted servers as non-modified
            setModified(false);
        }
    }
}
