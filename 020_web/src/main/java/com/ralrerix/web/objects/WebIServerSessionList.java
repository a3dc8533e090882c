package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import org.xml.sax.Attributes;

public interface WebIServerSessionList extends WebSessionInfoList {

    public WebIServerSession newSession();

    /**
     * Builds a new session from the fields of an existing one, moved to another project; the given
     * session must be a WebIServerSessionImpl or the cast fails.
     */
    public WebIServerSession newSession(WebIServerSession session, String projectName);

    /**
     * Same as the two-argument form, but also moves the copy to another server and port before it
     * is cleared and added.
     */
    public WebIServerSession newSession(WebIServerSession session, String projectName, String serverName, int serverPort);

    public WebIServerSession[] getByServer(String serverName, int port);

    public WebIServerSession[] getByProject(String projectName);

    public WebIServerSession[] getByServerProject(String serverName, int port, String projectName);

    public WebIServerSession getByKey(String key);

    /**
     * Takes the session out of the list, closing it on the server first when closeSession is true.
     */
    public void remove(WebIServerSession session, boolean closeSession);

    /**
     * The flags argument is ignored.
     */
    public void saveState(StringBuffer buffer, int compress, int flags);

    /**
     * Layout for any size other than 1: "l", compress, count, then for each session an active flag
     * followed by its state, and finally the shared string table. restoreState reads fields back
     * in exactly this order.
     */
    public void saveState(StringBuffer buffer, int compress);

    public String saveState();

    public String saveState(int compress);

    public boolean restoreState(SAXSupport context, String uri, String localName, String qname, Attributes attributes);

    /**
     * Always returns true and always clears the list first, so an empty or null state leaves an
     * empty list.
     */
    public boolean restoreState(String state);
}
