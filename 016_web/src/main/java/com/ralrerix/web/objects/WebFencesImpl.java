/*
 * Manages a list of fences with change tracking and loads fences from the config server. getFences
 * sends a criteria XML with an empty fence_name to GetAllFences. handleParseWebFences parses the
 * response with WebFencesHandler into a new WebFencesImpl that shares this factory, leaving this
 * instance untouched. add flags the collection when the added fence is new, remove only marks a
 * fence deleted, and isFenceModified reports those flags or any fence's own modified flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

class WebFencesImpl
    implements WebFences
{
    private java.util.ArrayList<WebFence> _webFences;
    protected WebObjectsFactory _factory;
    protected boolean _isPopulated = false;
    private boolean _isFenceModified = false;

    WebFencesImpl(WebObjectsFactory factory)
    {
        _factory = factory;
        _webFences = new ArrayList<WebFence>();
    }

    /**
     * The fence is marked new, so passing it to add makes the collection count as modified.
     */
    public WebFence newFence(java.lang.String fenceName)
    {
        WebFence webFence = new WebFenceImpl(fenceName);
        ((WebFenceImpl)webFence).setIsNew(true);
        return webFence;
    }

    public void add(WebFence newWebFence)
    {
        _webFences.add(newWebFence);
        // Fences must be WebFenceImpl instances; any other WebFence implementation causes a
        // ClassCastException here, in remove and in isFenceModified.
        if(((WebFenceImpl)newWebFence).getIsNew())
        {
            _isFenceModified = true;
        }
    }

    public WebFence get(int index)
    {
        return _webFences.get(index);
    }

    /**
     * The fence stays in the list, so size and get still include it; only its deleted flag and the
     * collection flag change.
     */
    public void remove(WebFence fenceToRemove)
    {
        ((WebFenceImpl)fenceToRemove).setIsDeleted(true);
        _isFenceModified = true;
    }

    public int size()
    {
        return _webFences.size();
    }

    private java.lang.String getFences(java.lang.String projectId)
        throws WebObjectsException
    {
        java.lang.String criteria = buildGetFences();
        java.lang.String response = "";
        // When the criteria text is empty, no call is made and an empty response is returned.
        if(StringUtils.isNotEmpty(criteria))
        {
            IDSSXMLConfigServer configServer = DSSXMLClassFactory.
                                               getServerSessionInstance().
                                               getConfigServer();
            try
            {
                response = configServer.GetAllFences(_factory.getIServerSession().getSessionID(), projectId, criteria);
            } catch(MSTRWebAPIException e)
            {
                throw new WebObjectsException(e);
            }
        }
        return response;
    }

    private java.lang.String buildGetFences()
    {
        WebXMLBuilder builder = new WebXMLBuilder();
        // Every request built here sends this empty fence_name as its criteria.
        builder.addChild("fence_name").addText("");
        builder.closeElement();
        return builder.getBuffer().toString();
    }

    public boolean isFenceModified()
    {
        // The collection flag is checked first; otherwise the first fence with its modified flag
        // set ends the loop with true.
        if(_isFenceModified)
        {
            return true;
        }
        for(int i = 0; i < _webFences.size(); i++)
        {
            if(((WebFenceImpl)_webFences.get(i)).getIsModified())
            {
                return true;
            }
        }
        return false;
    }

    WebFences handleParseWebFences(java.lang.String projectId)
        throws WebObjectsException
    {
        return parseWebFences(getFences(projectId));
    }

    /*****
    |
    | Parse the fences XML into a new WebFences list
    |
    ******/
     private WebFences parseWebFences(java.lang.String str)
         throws WebObjectsException
     {
       try{
           WebFencesHandler handler = new WebFencesHandler();
           WebUtils.parseXML(str, handler);
           return handler.getWebFencesLists();
       }catch(SAXException ex){
           throw new WebObjectsException(ex);
       }
     }

     

    private class WebFencesHandler extends AbstractHandler{
        WebFences _webFencesLists;
        WebFence _webFence;
        WebUserEntityImpl webUser;
        WebProjectInstanceImpl pi;
        WebFenceClusterNode fcn;

        WebFencesHandler()
            throws WebObjectsException
        {
            super();
            // Parsed fences go into a fresh collection, so the WebFencesImpl that created this
            // handler is not filled.
            _webFencesLists = new WebFencesImpl(WebFencesImpl.this._factory);
            // A placeholder, so that _webFence is never null before the first "fence" element, for
            // example when doEndElement runs at depth 2.
            _webFence = new WebFenceImpl("");
        }

        WebFences getWebFencesLists()
        {
            return _webFencesLists;
        }

        protected void doStartElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qName, AttributesXt attributes)
            throws SAXException
        {
            if(depth == 2)
            {
                if("fence".equals(localName)){
                    _webFence = new WebFenceImpl(attributes.getValue("n"));
                    // These fences are not marked new, so adding them leaves the new collection's
                    // modified flag false.
                    _webFencesLists.add(_webFence);
                }
            }
            else if(depth == 4)
            {
                if("u".equals(localName)){
                    java.lang.String ID = attributes.getValue("did");
                    // fence members can be either users or user groups
                    boolean isGroup =  attributes.getBoolValue("is_group");
                    // The is_group attribute picks WebUserGroupImpl or WebUserImpl; either one
                    // gets the ID and then the name from "n".
                    if(isGroup) {
                        webUser = new WebUserGroupImpl(WebFencesImpl.this._factory, ID);
                    } else {
                        webUser = new WebUserImpl(WebFencesImpl.this._factory, ID);
                    }

                    webUser.setFullName(attributes.getValue("n"));
                    _webFence.getFenceUsers().add(webUser);
                }
                else if("pj".equals(localName)){
                    pi = new WebProjectInstanceImpl(WebFencesImpl.this._factory);
                    pi.setProjectDSSID(attributes.getValue("did"));
                    pi.setProjectName(attributes.getValue("n"));
                    _webFence.getFenceProjects().add(pi);
                }
                else if("nd".equals(localName))
                {
                    fcn = new WebFenceClusterNodeImpl();
                    fcn.setNodeName(attributes.getValue("n"));
                    // Only the node name is read; the node's port is not set here.
                    _webFence.getFenceNodes().add(fcn);
                }
            }
        }

        protected void doEndElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qName) throws SAXException
        {
            // The description and type setters mark the fence modified while it is being read, so
            // the flag is cleared when the fence element closes and a freshly loaded fence counts
            // as unchanged.
            if(depth == 2)
            {
                ((WebFenceImpl)_webFence).setIsModified(false);
            }
            else if(depth == 3)
            {
                if("fence_desc".equals(localName))
                {
                    _webFence.setFenceDesc(getText());
                }
                else if("fence_type".equals(localName))
                {
                    // Text "2" gives type 2; empty or non-numeric text makes parseInt throw, which
                    // stops the parse.
                    _webFence.setFenceType(Integer.parseInt(getText()));
                }
            }

        }
    }
}
