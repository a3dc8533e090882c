package com.ralrerix.web.objects.admin.users;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebSearch;
import org.xml.sax.Attributes;

public interface WebUserSearch {

    public void setProject(WebProjectInstance project);

    public WebProjectInstance getProject();

    public void setSecurityFilter(WebMDSecurityFilter filter);

    public WebMDSecurityFilter getSecurityFilter();

    public void setSecurityRole(WebSecurityRole role);

    public WebSecurityRole getSecurityRole();

    public WebSearch getSearchObject();

    /**
     * Drops every criterion, including the lazily created search object, so a later getResults()
     * returns an empty array until something is set again.
     */
    public void clear();

    /**
     * Each criterion that is set counts as one source. With no source the result is empty; with
     * one source its list is returned as is; with several, the result holds only users present in
     * every source, matched by ID ignoring case. For example, a search giving users A,B,C and a
     * role giving B,C,D yields B,C.
     */
    public WebUserEntity[] getResults() throws WebObjectsException;

    public String saveState(int flags);

    public String saveState();

    /**
     * Restoring from a string is not supported and always reports failure.
     */
    public boolean restoreState(String state);

    public void saveState(StringBuffer state, int flags, int xmlFlags);

    public void saveState(StringBuffer state, int flags);

    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes atts);
}
