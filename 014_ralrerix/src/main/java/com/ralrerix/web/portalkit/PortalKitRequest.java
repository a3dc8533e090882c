package com.ralrerix.web.portalkit;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;

import java.net.URLDecoder;
import java.util.StringTokenizer;

public class PortalKitRequest implements RequestState {
    protected ContainerServices _containerServices = null;

    private boolean _requestIsComplete = false;

    private String _pagePath = null;

    // constructor...
    public PortalKitRequest() {
    }

    public ContainerServices getContainerServices() {
        return _containerServices;
    }

    public void setContainerServices(ContainerServices serviceObject) {
        _containerServices = serviceObject;
    }
    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.RequestState#requestIsComplete()
     */
    public boolean requestIsComplete() {
        return _requestIsComplete;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.controller.RequestState#setRequestIsComplete(boolean)
     */
    public void setRequestIsComplete(boolean requestIsComplete) {
        _requestIsComplete = requestIsComplete;
    }

    public void setPage(String page) {
        _pagePath = page;
    }
    /**
     * In this specific implementation, it's assumed that the pages are being executed by the greeting
     * page or, the pages are to be referenced with the pg query string parameter.  For example:
     *   /portal/main.jsp?pg=view_report.jsp...
     *
     * This method either lazy loads the page based on the request parameters or returns the page if set programatically by the
     * developer.
     *
     * @return page
     */
    public String getPage() {
        if (_pagePath == null) {
            if (!determinePage(null)) {
                return null;
            }
        }
        return _pagePath;
    }

    /**
     * Determine the page the user wants to go to from the pg parameter or, failing that,
     * from the src parameter.
     *
     * @param diags diagnostic output (not used)
     * @return true if a page was found and set
     */
    public boolean determinePage(MarkupOutput diags) {
        if (_containerServices == null) {
            return false;
        }

        ContainerStringCollection attrs = _containerServices.getFormAndQueryStrings();
        String pg  = attrs.getStringValue("pg");
        // Should the pg parameter be supplied, we are not on the greeting page. Otherwise,
        // we should go to the page designated by the greeting page.
        if ((pg == null) || (pg.equals(""))) {
            String src  = attrs.getStringValue("src");
            if ((src == null) || (src.equals("")))  {
                return false;
            } else {
                // the page is the second "-" separated token of the src parameter
                StringTokenizer st = new StringTokenizer(src, "-");
                // two or more tokens
                if (st.countTokens() < 2) {
                    return false;
                } else {
                    st.nextToken(); // bypass the first token
                    pg = st.nextToken();
                }
            }
        }
        if (!isApplicationPage(pg)) {
            return false;
        }
        setPage(pg);
        return true;
    }

    private static boolean isApplicationPage(String page) {
        int end = page.length();
        for (int i = 0; i < end; i++) {
            char ch = page.charAt(i);
            if (ch == '?' || ch == '#' || ch == ';') {
                end = i;
                break;
            }
        }
        String path;
        try {
            path = URLDecoder.decode(page.substring(0, end), "UTF-8");
        } catch (Exception e) {
            return false;
        }
        path = path.replace('\\', '/');
        if (path.startsWith("//")) {
            return false;
        }
        int colon = path.indexOf(':');
        int slash = path.indexOf('/');
        if (colon >= 0 && (slash < 0 || colon < slash)) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(path, "/");
        boolean first = true;
        while (st.hasMoreTokens()) {
            String segment = st.nextToken();
            int semi = segment.indexOf(';');
            if (semi >= 0) {
                segment = segment.substring(0, semi);
            }
            segment = segment.trim();
            if (segment.equals("..")) {
                return false;
            }
            if (first && segment.length() > 0 && !segment.equals(".")) {
                if (segment.equalsIgnoreCase("WEB-INF") || segment.equalsIgnoreCase("META-INF")) {
                    return false;
                }
                first = false;
            }
        }
        return true;
    }

}
