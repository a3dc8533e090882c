package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * <p>The WebClusterProjectInfoCollectionImpl holds the projects loaded on a
 * cluster member; its size is -1 until the collection has been populated.</p>
 * 
 */
class WebClusterProjectInfoCollectionImpl implements WebClusterProjectInfoCollection {
    
    private List<WebClusterProjectInfo> infos;
    /**
     * Project DSS id to info, for itemByProject; a repeated id keeps the last entry while infos
     * keeps both.
     */
    private Map<String, WebClusterProjectInfo> pDssIDToInfoMap;
    /**
     * Set only when the closing "projects" tag is seen, so a truncated document leaves size() at
     * -1.
     */
    private boolean populated;
    private WebObjectsFactory factory;
    private String serverName;
    
    WebClusterProjectInfoCollectionImpl(WebObjectsFactory factory, String serverName) {
        this.factory = factory;
        infos = new ArrayList<WebClusterProjectInfo>();
        pDssIDToInfoMap = new HashMap<String, WebClusterProjectInfo>();
        populated = false;
        this.serverName = serverName;
    }

    /**
     * Retrieves an item specifying its 0-based index.
     * @param index     The 0-based index of the item to retrieve.
     * @parameter index
     * @default 0
     * @webparameter
     */
    public WebClusterProjectInfo get(int index) {
        return infos.get(index);
    }

    public WebClusterProjectInfo itemByProject(WebProjectInstance project) {
        String projectDssId = project.getProjectDSSID();
        // Null when the project id was not in the parsed list.
        return pDssIDToInfoMap.get(projectDssId);
    }

    
    /**
     * Returns true if the collection is empty.
     * @webproperty
     */
    public boolean isEmpty() {
        return infos.isEmpty();
    }

    /**
     * This method returns the number of items in the list
     * @webproperty
     */
    public int size() {
        // -1 marks "not yet parsed", distinct from a parsed empty list which gives 0; isEmpty does
        // not make this distinction.
        int result = -1;
        if ( populated ) {
            result = infos.size();
        }
        
        return result;
    }
    
    /**
     * This method parses the XML</p>
     * @param parser  The parser in use
     * @param atts    The attributes associated with this element
     * @throws SAXException Any Exception of any type on error
     */
    public void handle(SAXSupport parser, AttributesXt atts) throws SAXException {
        if( null != parser )
            new ProjectListParsingHandler(parser);
        else
            System.err.println("parser is null");
        // Runs right after the handler is registered and before any child element is parsed, so
        // the list only ever holds this parse's entries; the id map is not cleared.
        infos.clear();
    }
    
    private class ProjectListParsingHandler extends AbstractHandler {

        ProjectListParsingHandler(SAXSupport parser) {
            super(parser);
            this.parser = parser;
        }

        ProjectListParsingHandler() {
        }

        protected void doEndElement(String nsURI, String localName, String qName) throws Exception {
            if (localName.equals("projects")) {
                populated = true;
            } else {
                // do nothing with unknown tags
            }
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt atts)
            throws Exception {

            if (localName.equals("project")) {
                WebClusterProjectInfoImpl info = new WebClusterProjectInfoImpl();
                String projectDssId = atts.getValue("pgd");
                String serverName = factory.getIServerSession().getServerName();
                // Looks up the project in the cluster-wide list of the shared session, which
                // fetches from the server for every project element.
                WebProjectInstance project = factory.getProjectSource().getProjectsInCluster().itemByDSSID(projectDssId);
                // When this collection's member differs from the session's current server, a copy
                // is used so the status set below does not overwrite the shared instance.
                if(!WebClusterProjectInfoCollectionImpl.this.serverName.equals(serverName))
                       project = ((WebProjectInstanceImpl)project).copy();
                info.setProject(project);
                pDssIDToInfoMap.put(projectDssId, info);
                info.setLoginCount(atts.getIntValue("loginc"));
                info.setJobcount(atts.getIntValue("jobc"));
                info.setProjectVersion(atts.getIntValue("prjver"));
                ( (WebProjectInstanceImpl)project ).setStatusInternal(atts.getIntValue("ps"));
                infos.add(info);
            }
        }
        
    }

}
