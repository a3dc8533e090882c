/*
 * Finds users who match every criterion set on it: a generic search object, a security filter in a
 * project, and a security role, optionally in a project. Callers set criteria through the setters
 * or getSearchObject, then call getResults. getResults builds one user list per criterion that is
 * set and, when two or more are set, sorts the lists by ID and intersects them. clear, which the
 * constructor also runs, drops all four criteria. saveXMLState writes the criteria as a userSearch
 * XML element, and restoreState reads them back through the inner StateHandler, which fills the
 * same fields directly.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*package*/ class WebUserSearchImpl implements WebUserSearch
{
    /**
     * _factory supplies sessions and the object source; the other four fields are search criteria,
     * where null means the criterion is not applied.
     */
    private WebObjectsFactory 		_factory   = null;
    private WebMDSecurityFilter		_filter    = null;
    private WebSecurityRole  		_role      = null;
    private WebProjectInstance       _proj      = null;
    private WebSearch				_searchObj = null;
    /**
     * One filter link cache shared by all instances, fetched when the class loads and read only by
     * the filter variant of searchUsers.
     */
    private static WebLinkCache _sfLinkCache =
    	WebLinkCaches.getInstance().getSecurityFilterLinkCache();

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebUserSearchImpl";

    /**
     * _factory is set before clear runs, and clear does not touch it, so every criterion starts
     * null while the factory stays.
     */
    public WebUserSearchImpl(WebObjectsFactory iFactory) {
        this._factory = iFactory;

        clear();
    }

    public void setProject(WebProjectInstance project) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setProject", "Property value", project);
        }
        this._proj = project;
    }

    public WebProjectInstance getProject() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getProject", "Property value", this._proj);
        }
        return this._proj;
    }

    public void setSecurityFilter(WebMDSecurityFilter filter) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setSecurityFilter", "Property value", filter);
        }
        this._filter = filter;
    }

    public WebMDSecurityFilter getSecurityFilter() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSecurityFilter", "Property value", this._filter);
        }
        return this._filter;
    }

    public void setSecurityRole(WebSecurityRole role) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setSecurityRole", "Property value", role);
        }
        this._role = role;
    }

    public WebSecurityRole getSecurityRole() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSecurityRole", "Property value", this._role);
        }
        return this._role;
    }

    public WebSearch getSearchObject() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSearchObject", "ENTRY");
        }
        try {
            // The search object is created from the factory's object source on first call and
            // kept, so later calls return the same instance until clear; setDomain(3) is applied
            // only at creation.
            if ( this._searchObj == null ) {
                this._searchObj = this._factory.getObjectSource().getNewSearchObject();
                this._searchObj.setDomain(3);
            }

            return this._searchObj;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getSearchObject", "RETURN", this._searchObj);
            }
        }
    }

    /**
     * After this, getResults returns an empty array until a criterion is set again.
     */
    public void clear() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "clear", "ENTRY");
        }
        try {
            this._filter = null;
            this._proj = null;
            this._role = null;
            this._searchObj = null;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "clear", "RETURN");
            }
        }
    }

    /**
     * Each criterion that is set adds one to count and produces its own list. With none the result
     * is empty, with one that list is returned as is, and with more the lists are intersected by
     * ID. Example: the search yields a, B, c and the filter yields b, c, d, with no role; after
     * sorting, the merge keeps B and c, compared without case, and the merge with the missing role
     * list copies that result.
     */
    public WebUserEntity[] getResults() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getResults", "ENTRY");
        }
        WebUserEntity[] rtn = null;
        try {
            // The filter lookup opens a session on the project's name, so a filter without a
            // project is rejected before any search runs; a role may be looked up without one.
            if ( this._filter != null && this._proj == null ) {
                throw new WebObjectsException("Project must be set for security filter related search.");
            }

            ArrayList usersFromFilter = null;
            ArrayList usersFromRole = null;
            ArrayList searchResult = null;
            int count = 0;
            // A search object counts as a criterion only once it has at least one type; one
            // fetched through getSearchObject but left without types is ignored.
            if ( this._searchObj != null && this._searchObj.types().size() > 0 ) {
                searchResult = new ArrayList();
                count++;
                // The search is switched out of asynchronous mode and submitted only when it has
                // no search ID yet, so a search already submitted is read rather than run again.
                this._searchObj.setAsync(false);
                if ( this._searchObj.getSearchID() == null || this._searchObj.getSearchID().length() == 0 ) {
                    this._searchObj.submit();
                }
                // Items are copied out of the folder into a list so they can be sorted and merged
                // alongside the other lists.
                WebFolder result = this._searchObj.getResults();
                if ( result != null && result.size() != 0 ) {
                	for ( int i = 0; i < result.size(); i++ ) {
                        searchResult.add(result.get(i));
                	}
                }
            }
            if ( this._filter != null ) {
                count++;
                usersFromFilter = this.searchUsers(this._filter, this._proj);
            }
            if ( this._role != null ) {
                count++;
                usersFromRole = this.searchUsers(this._role, this._proj);
            }

            if ( count == 0 ) {
                rtn = new WebUserEntity[0];
            } else if ( count == 1 ) {
                // Only one list can be non-null here; if it is empty the chain falls through to
                // the empty array.
                if ( searchResult != null && searchResult.size() > 0 ) {
                    rtn = (WebUserEntity[]) searchResult.toArray(new WebUserEntity[searchResult.size()]);
                } else if ( usersFromFilter != null && usersFromFilter.size() > 0 ) {
                    rtn = (WebUserEntity[]) usersFromFilter.toArray(new WebUserEntity[usersFromFilter.size()]);
                } else if ( usersFromRole != null && usersFromRole.size() > 0 ) {
                    rtn = (WebUserEntity[]) usersFromRole.toArray(new WebUserEntity[usersFromRole.size()]);
                } else {
                    rtn = new WebUserEntity[0];
                }
            } else {
                // Orders by ID without regard to case; mergeSortedList depends on every list being
                // sorted by this same comparator.
                class IDComp implements Comparator<WebObjectInfo> {
                    public int compare(WebObjectInfo a, WebObjectInfo b) throws ClassCastException {
                        return a.getID().compareToIgnoreCase(b.getID());
                    }
                }
                IDComp comp = new IDComp();
                if ( searchResult != null ) {
                    Collections.sort(searchResult, comp);
                }
                if ( usersFromFilter != null ) {
                    Collections.sort(usersFromFilter, comp);
                }
                if ( usersFromRole != null ) {
                    Collections.sort(usersFromRole, comp);
                }

                ArrayList result = null;
                // A null list stands for a criterion that is not set, so merging with null copies
                // the other list, and the result is the intersection of only the lists that exist.
                result = mergeSortedList(searchResult, usersFromFilter, comp);
                result = mergeSortedList(result, usersFromRole, comp);

                rtn = (WebUserEntity[]) result.toArray(new WebUserEntity[result.size()]);
            }

            return rtn;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getResults", "RETURN", rtn);
            }
        }
    }

    /**
     * Lists the users assigned the filter in the project, reading them from the shared filter link
     * cache through a copy of the factory's session set to the project's name. The copy is closed
     * in the finally block; a failure to close is logged as a warning and not rethrown, so it
     * cannot replace the result or an earlier exception.
     */
    private ArrayList searchUsers(WebMDSecurityFilter filter, WebProjectInstance project) throws WebObjectsException {
        WebObjectInfo[] inputArray = new WebObjectInfo[1];
        inputArray[0] = filter;

        WebIServerSession tmpSrvSession = this._factory.getIServerSession().createCopy();
        tmpSrvSession.setProjectName(project.getProjectName());
        try {
            // opens the temporary session before it is used
            tmpSrvSession.getSessionID();

            WebLinkItems items = _sfLinkCache.getItems(inputArray, tmpSrvSession);
            ArrayList result = new ArrayList(items.size());
            for (int i = 0; i < items.size(); i++) {
                WebLinkItem item = items.get(i);
                // A link counts only when its Exists property is not at its default value; other
                // links are skipped.
                boolean bExists = !item.getPropertySets().getItemByName("MD Security Filter").getItemByName("Exists").getUseDefault();
                if ( bExists ) {
                    // key of the user object
                    result.add(item.getKeyByType(34));
                }
            }
            return result;
        } finally {
            try {
                if ( tmpSrvSession != null ) {
                    tmpSrvSession.closeSession();
                }
            } catch ( WebObjectsException e ) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "searchUsers", "Error in logout temporary session.");
            }
        }
    }

    /**
     * Lists the users who hold the role, using the role link cache. When a project is given, the
     * project's info comes before the role in the cache input; otherwise the role goes in alone.
     * Unlike the filter variant it uses the factory's session directly, and it drops duplicate
     * user keys with contains, which compares by equals.
     */
    private ArrayList searchUsers(WebSecurityRole role, WebProjectInstance project) throws WebObjectsException {
        WebObjectInfo[] inputArray = null;
        if ( project != null ) {
            inputArray = new WebObjectInfo[2];
            inputArray[0] = project.getProjectInfo();
            inputArray[1] = role;
        } else {
            inputArray = new WebObjectInfo[1];
            inputArray[0] = role;
        }

        WebLinkCache cache = WebLinkCaches.getInstance().getSecurityRoleLinkCache();
        WebLinkItems items = cache.getItems(inputArray, this._factory.getIServerSession());
        ArrayList result = new ArrayList(items.size());
        for (int i = 0; i < items.size(); i++) {
            WebLinkItem item = items.get(i);
            boolean bExists = !item.getPropertySets().getItemByName(WebSecurityRoleUsersImpl.trivialPSName).getItemByName(WebSecurityRoleUsersImpl.existsPName).getUseDefault();
            if ( bExists ) {
                // key of the user object
                WebObjectInfo value = item.getKeyByType(34);
                if ( !result.contains(value) ) {
                    result.add(value);
                }
            }
        }
        return result;
    }
    
    /**
     * Intersects two lists sorted by comp and treats a null list as absent rather than empty: both
     * null gives an empty list, and one null gives a copy of the other. With two lists it advances
     * past the smaller element and keeps the left element on a match, so a, c, e against c, d, e
     * gives c, e; items left once either list ends are dropped.
     */
    private ArrayList mergeSortedList(ArrayList left, ArrayList right, Comparator comp) {
        ArrayList result = new ArrayList();

        if ( left == null ) {
            if ( right == null ) {
                return result;
            } else {
                for ( int i = 0; i < right.size(); i++ ) {
                    result.add(right.get(i));
                }

                return result;
            }
        } else if ( right == null ) {
            for ( int i = 0; i < left.size(); i++ ) {
                result.add(left.get(i));
            }

            return result;
        } else {
            int i = 0, j = 0;
            while ( i < left.size() && j < right.size() ) {
                int rtn = comp.compare(left.get(i), right.get(j));
                if ( rtn > 0 ) {
                    j++;
                } else if ( rtn < 0 ) {
                    i++;
                } else {
                    result.add(left.get(i));
                    i++;
                    j++;
                }
            }

            return result;
        }
    }

    /**
     * Builds the state into a new buffer; flags 0 requests the flat format, which makes
     * saveState(StringBuffer, int) throw UnsupportedOperationException.
     */
    public String saveState(int flags) {
        StringBuffer sb = new StringBuffer();
        this.saveState(sb, flags);
        return sb.toString();
    }

    /**
     * Flags 1 takes the XML path.
     */
    public String saveState() {
        return this.saveState(1);
    }

    /**
     * Returns false without reading the string; state is read back only through the SAX variant.
     */
    public boolean restoreState(String state) {
        return false;
    }

    /**
     * xmlFlags is not used; the call goes to the two-argument form.
     */
    public void saveState(StringBuffer state, int flags, int xmlFlags) {
        this.saveState(state, flags);
    }

    public void saveState(StringBuffer state, int flags) {
        if (flags == 0) {
            throw new UnsupportedOperationException("Flat state format is not supported in " + this.getClass().getName());
        } else {
            XMLStateSerializer serializer = new XMLStateSerializer(state);
            this.saveXMLState(serializer, flags);
        }
    }

    /**
     * Only the parser reaches AbstractHandler; the element arguments go unused, and true is
     * returned once the handler exists.
     */
    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes atts) {
        new StateHandler(parser, uri, localName, qName, atts);
        return true;
    }

    /**
     * Writes one userSearch element whose children appear only for criteria that are set. filter
     * and role carry their ID; project carries its name, DSS ID, description, ID and status;
     * search holds the search object's own state as raw XML. StateHandler reads the same names and
     * attributes, so a change here must be matched there.
     */
    void saveXMLState(XMLStateSerializer serializer, int flags) {
    	serializer.addChild("userSearch");
    	if ( this._filter != null ) {
            serializer.addChild("filter");
            serializer.addAttribute("did", this._filter.getID());
            serializer.closeElement();
        }
        if ( this._role != null ) {
            serializer.addChild("role");
            serializer.addAttribute("did", this._role.getID());
            serializer.closeElement();
        }
        if ( this._proj != null ) {
            serializer.addChild("project");
            serializer.addAttribute("name", this._proj.getProjectName());
            serializer.addAttribute("did", this._proj.getProjectDSSID());
            serializer.addAttribute("desc", this._proj.getProjectDescription());
            serializer.addAttribute("id", this._proj.getID());
            serializer.addAttribute("status", this._proj.getStatus());
            serializer.closeElement();
        }
        if ( this._searchObj != null ) {
        	serializer.addChild("search");
        	// The search object is cast to WebSearchImpl so it can write its state into a separate
        	// builder, which is then embedded as raw XML.
        	WebXMLBuilder sb = new WebXMLBuilder(1024);
        	((WebSearchImpl)this._searchObj).saveState(sb, flags);
        	serializer.addRawXML(sb.getBuffer().toString());
        	serializer.closeElement();
        }

        serializer.closeElement();
    }

    /**
     * Fills the fields from the elements written by saveXMLState, acting only at depth 1 and
     * ignoring end elements. Nothing is cleared first, so a field whose element is absent keeps
     * its current value.
     */
    class StateHandler extends AbstractHandler
    {
        StateHandler(SAXSupport parser, String uri, String localName, String qName, Attributes atts) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            if (depth == 1) {
                if ("filter".equals(localName)) {
                    String did = atts.getValue("did");
                    _filter = new WebMDSecurityFilterImpl(_factory, did);
                } else if ("role".equals(localName)) {
                    String did = atts.getValue("did");
                    _role = new WebSecurityRoleImpl(_factory, did);
                } else if ("project".equals(localName)) {
                    // id and status go through Integer.parseInt, so a missing or non-numeric value
                    // throws NumberFormatException.
                    _proj = new WebProjectInstanceImpl(_factory);
                    ((WebProjectInstanceImpl)_proj).setID(Integer.parseInt(atts.getValue("id")));
                    ((WebProjectInstanceImpl)_proj).setProjectDescription(atts.getValue("desc"));
                    ((WebProjectInstanceImpl)_proj).setProjectDSSID(atts.getValue("did"));
                    ((WebProjectInstanceImpl)_proj).setProjectName(atts.getValue("name"));
                    ((WebProjectInstanceImpl)_proj).setStatusInternal(Integer.parseInt(atts.getValue("status")));
                } else if ("search".equals(localName)) {
                	// Parsing of the search element's content is handed to the new search object
                	// on the same parser.
                	_searchObj = new WebSearchImpl(_factory);
                	((WebSearchImpl)_searchObj).handleEmbedded(this.parser);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName) {
        }
    }

}
