/*
 * Holds a user search object and turns its results into a collection of group and user beans.
 * getSearchObject creates the search object on first use and marks the bean stale. The next
 * doCollectData then rebuilds the result collection from getResults, with each group collapsed,
 * and asks every result bean to collect its data. State is saved as a searchBean element holding
 * the show flag, the results and the search object's own state. It is read back by
 * EmbeddedStateHandler, which resets all three fields first; flat state writes nothing.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserSearch;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

class UserSearchBeanImpl extends AbstractWebBean implements UserSearchBean
{
    /**
     * Created on the first getSearchObject call or during a restore; while it is null, collecting
     * data produces an empty result.
     */
    private WebUserSearch _searchObj;
    /**
     * Each initChildren call replaces this with a new, empty collection.
     */
    private UserEntitiesBeanImpl _accountCollection;
    private boolean _showResult;

    UserSearchBeanImpl()
    {
        this(true);
    }

    UserSearchBeanImpl(boolean exposeOnly)
    {
        super(exposeOnly);

        init();
    }

    private void init()
    {
        _searchObj = null;
        _showResult = false;
        _accountCollection = null;
    }

    /**
     * Every call marks the bean stale, so results are rebuilt on the next collection even if the
     * returned object is left unchanged.
     */
    public WebUserSearch getSearchObject()
    {
        if (_searchObj == null)
        {
            _searchObj = getWebObjectsFactory().getObjectSource().getUserServicesSource().getNewUserSearchObject();
        }
        setStale(true);
        return _searchObj;
    }

    /**
     * Creates an empty collection on first use; it holds results only after doCollectData fills
     * it.
     */
    public UserEntitiesBean getResult()
    {
        if (_accountCollection == null)
            initChildren();
        return _accountCollection;
    }

    private void initChildren()
    {
        _accountCollection = (UserEntitiesBeanImpl)BeanFactory.getInstance().newBean("UserEntitiesBean");
        _accountCollection.setParent(this);
        _accountCollection.setSessionInfo(getSessionInfo());
    }

    protected void doCollectData() throws WebBeanException
    {
        if (isStale())
        {
            // A stale bean always starts a new collection, so earlier results are dropped.
            initChildren();

            if (_searchObj != null)
            {
                try
                {
                    WebUserEntity[] entities = _searchObj.getResults();
                    for (int i = 0; i < entities.length; i++)
                    {
                        WebUserEntity entity = (WebUserEntity) entities[i];

                        UserEntityBeanImpl child = null;

                        // Groups in the results are set collapsed, so in their own doCollectData
                        // they pass false to updateInfo unless in view mode 2.
                        if (entity.isGroup())
                        {
                            child = (UserGroupBeanImpl)BeanFactory.getInstance().newBean("UserGroupBean");
                            child.populate(entity);
                            ((UserGroupBean)child).setExpanded(false);
                        }
                        else
                        {
                            child = (UserBeanImpl)BeanFactory.getInstance().newBean("UserBean");
                            child.populate(entity);
                        }

                        _accountCollection.add(child);
                    }
                    _accountCollection.setXMLStatus(3);
                }
                catch (WebObjectsException ex)
                {
                    // Search failures reach the caller as a bean exception.
                    throw new WebBeanException(ex);
                }
            }
        }

        //Let each result bean collect its own data.
        if (_accountCollection != null && _accountCollection.size() > 0)
        {
            // Runs on every pass, stale or not, so each result bean's collectData is called every
            // time.
            for (int i = 0; i < _accountCollection.size(); i++)
                _accountCollection.get(i).collectData();
        }

        // Cleared here so the next pass reuses the results unless getSearchObject is called again.
        setStale(false);
        setXMLStatus(3);
    }

    protected void doFlatState(FlatStateSerializer serializer, int status, FlatStateTokenizer tokenizer) {}

    protected void saveXMLState(XMLStateSerializer serializer, int status)
    {
        // Writes the show flag as 1 or 0, then the results only when there are any, then the
        // search object's saved state as raw mixed text. EmbeddedStateHandler reads back these
        // same parts.
        serializer.addChild("searchBean");
        serializer.addAttribute("show", (_showResult?"1":"0"));

        if (_accountCollection != null && _accountCollection.size() > 0)
        {
            _accountCollection.saveXMLState(serializer, status);
        }

        if (_searchObj != null)
        {
            serializer.addRawTextMixed(_searchObj.saveState(status));
        }

        serializer.closeElements("searchBean", true);
    }

    public boolean restoreState( SAXSupport saxSupport, String uri, String localName, String qName, Attributes attributes)
    {
        // The handler is created only for its effect and not kept here: its constructor resets the
        // bean and reads the show flag from the given attributes.
        new EmbeddedStateHandler(saxSupport, uri, localName, qName, attributes);
        return true;
    }

    public Document getDocument() {return null;}

    protected AbstractHandler getStateHandler()
    {
        return new StateHandler();
    }

    public int getType()
    {
        return 131072;
    }

    public boolean isShowResult()
    {
        return _showResult;
    }

    public void setShowResult(boolean showResult)
    {
        _showResult = showResult;
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        return new UserSearchBeanEventHandler();
    }

    private class EmbeddedStateHandler extends AbstractHandler
    {
        EmbeddedStateHandler(SAXSupport saxSupport, String uri, String localName, String qName, Attributes attributes)
        {
            super(saxSupport);

            // Resets every field, so restored state never mixes with earlier state; a missing show
            // attribute means false.
            UserSearchBeanImpl.this.init();

            String value = attributes.getValue("show");
            if ("1".equals(value))
                _showResult = true;
            else
                _showResult = false;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXSupportException
        {
            // Only direct children are handled. userSearch builds and restores a new search
            // object, accountCollection builds a new result collection restored with this bean as
            // owner, and other elements are ignored.
            if (depth == 1)
            {
                if ("userSearch".equals(localName))
                {
                    _searchObj = getWebObjectsFactory().getObjectSource().getUserServicesSource().getNewUserSearchObject();
                    _searchObj.restoreState(parser, uri, localName, qName, atts);
                }
                else if ("accountCollection".equals(localName))
                {
                    initChildren();
                    _accountCollection.restoreState(parser, uri, localName, qName, atts, UserSearchBeanImpl.this);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXSupportException
        {
        }
    }

    private class StateHandler extends AbstractHandler
    {
        StateHandler() {}

        StateHandler(SAXSupport saxSupport)
        {
            super(saxSupport);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts)
        {
            // Entry handler: a searchBean element at depth 1 is handed over to a new
            // EmbeddedStateHandler.
            if (depth == 1)
            {
                if ("searchBean".equals(localName))
                {
                    new EmbeddedStateHandler(parser, uri, localName, qName, atts);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
        {
        }
    }
}
