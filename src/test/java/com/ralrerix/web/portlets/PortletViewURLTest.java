/*
 * Builds a portlet's view URL with MSTRPortletHelper from a map-backed IPortlet that stands in for
 * a portal. reportPortlet fills the preferences; each test hands buildSrc a setting bean copied
 * from them together with a session state. One test checks the query buildSrc writes, the other
 * the exception raised when the report name is missing.
 */
package com.ralrerix.web.portlets;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PortletViewURLTest {

    /** A portal's part for one portlet instance: its preferences and its session, in maps. */
    static class MapPortlet implements IPortlet {
        /**
         * Both maps belong to one instance; setPortletInstanceAttribute writes into preferences,
         * so setting beans made afterwards carry the value.
         */
        final Map<String, String> preferences = new HashMap<>();
        final Map<String, Object> session = new HashMap<>();

        /**
         * Copies every preference into a new bean on each call, so a preference removed before the
         * call is absent from the bean.
         */
        public SettingBean getPortletSettingBean(Object request) {
            SettingBean bean = new SettingBean();
            preferences.forEach(bean::set);
            return bean;
        }
        public Object getPortletSessionAttribute(Object request, String name) { return session.get(name); }
        public void setPortletSessionAttribute(Object request, String name, Object value) { session.put(name, value); }
        public Object getPortletInstanceAttribute(Object request, String name) { return preferences.get(name); }
        /**
         * Casts the value to String, so any other type throws ClassCastException.
         */
        public void setPortletInstanceAttribute(Object request, String name, Object value) { preferences.put(name, (String) value); }
        public void storePortletInstance(Object request) { }
        public Object getPortletRequestAttribute(Object request, String name) { return null; }
        public void setPortletRequestAttribute(Object request, String name, Object value) { }
        public String getPortletRequestParameter(Object request, String name) { return null; }
        public AbstractCredentialManager getCredentialManager(Object request) { return null; }
        public Locale getLocale(Object request) { return Locale.US; }
        public String getReturnURI(Object request, Object response) { return ""; }
        /**
         * Hands back a new helper bound to this portlet on every call.
         */
        public IPortletHelper getPortletHelper() { return new MSTRPortletHelper(this); }
        public PrintWriter getWriter(Object request) { return null; }
        public String getPortletTitle(Object request) { return ""; }
    }

    /**
     * Report Name holds the value that buildSrc writes as reportID, and mstrwid is copied into the
     * URL under the same name.
     */
    private static MapPortlet reportPortlet() {
        MapPortlet portlet = new MapPortlet();
        portlet.preferences.put("RalreRix Base URL", "http://127.0.0.1:8080/servlet/mstrWeb");
        portlet.preferences.put("RalreRix Content Type", "0");
        portlet.preferences.put("RalreRix Report URL", "evt=4001&src=mstrWeb.4001");
        portlet.preferences.put("RalreRix Report Name Type", "2");
        portlet.preferences.put("RalreRix Report Name", "8D679D3711D3E4981000E787EC6DE8A4");
        portlet.preferences.put("RalreRix Report View Mode", "1");
        portlet.preferences.put("mstrwid", "W1");
        return portlet;
    }

    @Test
    void viewURLCarriesTheReportOfThePreferencesAndTheSession() throws Exception {
        MapPortlet portlet = reportPortlet();

        // No request object is passed, since the map portlet's methods ignore it; STATE1 is the
        // session state and arrives as usrSmgr.
        String src = new MSTRPortletHelper(portlet).buildSrc(null, portlet.getPortletSettingBean(null), "STATE1");

        assertTrue(src.startsWith("http://127.0.0.1:8080/servlet/mstrWeb?"), src);
        // evt=4001 comes from the Report URL preference, appended after the question mark that
        // follows the Base URL.
        assertTrue(src.contains("evt=4001"), src);
        assertTrue(src.contains("reportID=8D679D3711D3E4981000E787EC6DE8A4"), src);
        assertTrue(src.contains("reportViewMode=1"), src);
        assertTrue(src.contains("mstrwid=W1"), src);
        assertTrue(src.contains("usrSmgr=STATE1"), src);
    }

    @Test
    void reportWithoutNameIsRefused() {
        MapPortlet portlet = reportPortlet();
        portlet.preferences.remove("RalreRix Report Name");

        // Without a report name buildSrc throws, even when the session state is null.
        assertThrows(MSTRPortletException.class,
                () -> new MSTRPortletHelper(portlet).buildSrc(null, portlet.getPortletSettingBean(null), null));
    }
}
