/*
 * Fetches the fence server lists for one project from the config server and turns the returned XML
 * into a list of node lists. GetWebServerLists calls GetFenceServerLists with the session ID,
 * parses a non-empty result with WebFenceClusterNodesHandler and returns that handler's outer
 * list. Each "nds" element opens a new inner list, and each "nd" element inside it adds a node
 * with a name and a port. API and parse failures are logged and rethrown as WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class WebFenceClusterNodeList
{

    public WebFenceClusterNodeList()
    {
    }

    public ArrayList<java.util.ArrayList<WebFenceClusterNode>> GetWebServerLists(WebIServerSession serverSession, java.lang.String projectId) throws WebObjectsException
    {

        java.lang.String errorMessage = "";

        WebFenceClusterNodesHandler handler = new WebFenceClusterNodesHandler();
        try{
            java.lang.String resultXMLString = DSSXMLClassFactory.getServerSessionInstance().getConfigServer().GetFenceServerLists(serverSession.getSessionID(), projectId);
            // A null or empty result skips parsing, so the method returns an empty outer list
            // rather than failing.
            if(StringUtils.isNotEmpty(resultXMLString))
            {
                WebUtils.parseXML(resultXMLString, handler);
            }
        }catch(MSTRWebAPIException ex){
            Log.logger.throwing("WebFenceClusterNodesHandleronProjects", "GetWebServerLists", ex);
            throw new WebObjectsException(ex);
        }
        catch(SAXException exception){
            Log.logger.logp(Level.SEVERE, "WebFencesHandler", "handleParseFence","EXCEPTION", exception);
            throw new WebObjectsException(exception);
        }

        return handler.getFenceClusterNodesList();
    }

    /*****
    |
    | Collects one list of cluster nodes per "nds" element
    |
    ******/
     private class WebFenceClusterNodesHandler extends AbstractHandler{
         ArrayList<ArrayList<WebFenceClusterNode>>    _webFenceClusterNodesList;
         ArrayList<WebFenceClusterNode>              _nds;
         WebFenceClusterNode _cn;

         WebFenceClusterNodesHandler()
         {
                super();
                _webFenceClusterNodesList = new ArrayList<ArrayList<WebFenceClusterNode>>();
         }

         ArrayList<ArrayList<WebFenceClusterNode>> getFenceClusterNodesList() throws WebObjectsException
         {
             return _webFenceClusterNodesList;
         }
        
        protected void doStartElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qName, AttributesXt attributes)
            throws SAXException
        {
            // Depth is the nesting level tracked by AbstractHandler; "nds" is recognised only at
            // level 2 and "nd" only at level 3.
            if(depth == 2)
            {
                if("nds".equals(localName))
                {
                    _nds = new ArrayList<WebFenceClusterNode>();
                    // The inner list is added before it is filled, so an "nds" with no "nd"
                    // children still appears as an empty list.
                    _webFenceClusterNodesList.add(_nds);
                }
            }
            else if(depth == 3)
            {
                if("nd".equals(localName)){
                _cn = new WebFenceClusterNodeImpl();
                _cn.setNodeName(attributes.getValue("n"));
                // The port comes from the "pot" attribute, so pot="8080" gives 8080; a missing or
                // non-numeric value throws NumberFormatException.
                _cn.setNodePort(Integer.parseInt(attributes.getValue("pot")));
                // Relies on an enclosing "nds" having opened _nds earlier.
                _nds.add(_cn);
                }
            }
        }


        protected void doEndElement(String s, String s1, String s2) throws Exception {
        }
     }


}
