package com.ralrerix.web.beans;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebUserSearch;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;

public interface UserSearchBean extends WebBean {

    /**
     * Handing out the search object marks the bean stale, since the caller may change the search.
     */
    public WebUserSearch getSearchObject();

    public UserEntitiesBean getResult();

    /**
     * Parses the embedded searchBean element in place and always reports success.
     */
    public boolean restoreState( SAXSupport saxSupport, String uri, String localName, String qName, Attributes attributes);

    public Document getDocument();

    public int getType();

    public boolean isShowResult();

    public void setShowResult(boolean showResult);
}
