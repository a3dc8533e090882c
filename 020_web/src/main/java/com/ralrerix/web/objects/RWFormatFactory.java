package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Makes the formats of document (RW) units. Each document format type (the format key of
 * {@link RWControlFormats}, -1 for shared and other formats) has its own format definition, read
 * from the server the way {@link WebFormatFactory} reads the default format (GetProperties of a
 * format, object type 23, here with the document format type in <code>dfmtt</code>) and cached per
 * server, project, locale and format type.
 */
public class RWFormatFactory {

    private static final RWFormatDefCache formatDefinitions = new RWFormatDefCache();

    private static final String CLASSNAME = "com.ralrerix.web.objects.RWFormatFactory";

    /**
     * Creates an empty format of a unit type and format type (the format nature of the unit), for
     * the given host.
     *
     * @param unitType the unit type, as in <code>EnumRWUnitTypes</code>
     * @param formatType the format type of the unit
     * @param host the host of the format
     * @return the new format
     */
    public static WebFormat createFormat(int unitType, int formatType, WebFormatHost host) {
        return createFormat(RWControlFormats.toDssFormatType(unitType, formatType), "rwfmt", host, false);
    }

    /**
     * Creates an empty format of a document format type; its values are read through to the
     * definition until set.
     */
    static RWFormatImpl createFormat(int dssFormatType, String name, WebFormatHost host) {
        return createFormat(dssFormatType, name, host, false);
    }

    /**
     * Creates a format of a document format type. With populate true it starts with the values of
     * the definition as its own.
     */
    static RWFormatImpl createFormat(int dssFormatType, String name, WebFormatHost host, boolean populate) {
        try {
            return (RWFormatImpl) getFormatDef(dssFormatType, host).createFormat(name, host, populate);
        } catch (CacheException e) {
            if (e.getCause() instanceof WebObjectsRuntimeException) {
                throw (WebObjectsRuntimeException) e.getCause();
            }
            throw new WebObjectsRuntimeException(e);
        }
    }

    /**
     * Returns the format definition of a document format type, for the session of the host.
     */
    static RWFormatDefImpl getFormatDef(int dssFormatType, WebFormatHost host) throws CacheException {
        WebIServerSession session = null;
        if (host != null && host.getFactory() != null) {
            session = host.getFactory().getIServerSession();
        }
        if (session == null) {
            IllegalArgumentException a = new IllegalArgumentException("format host has no session");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getFormatDef", "EXCEPTION", a);
            throw a;
        }
        return (RWFormatDefImpl) formatDefinitions.get(new RWFormatDefHint(session, dssFormatType));
    }

    /**
     * Carries the session and the document format type into getKey and load.
     */
    private static class RWFormatDefHint implements CacheHint {

        private static final Long STATE_ID = Long.valueOf(1L);

        private final WebIServerSession session;

        private final int formatType;

        RWFormatDefHint(WebIServerSession session, int formatType) {
            this.session = session;
            this.formatType = formatType;
        }

        /**
         * The state id never changes, so a cached definition is kept for the life of the cache.
         */
        public Long getCacheStateId(String cacheName) {
            return STATE_ID;
        }

        public void setCacheStateId(String cacheName, Long stateId) {
            // Do nothing.
        }
    }

    private static class RWFormatDefCache extends CacheBase {

        private static final String CLASSNAME = "com.ralrerix.web.objects.RWFormatFactory$RWFormatDefCache";

        private RWFormatDefCache() {
            super("rwdf", false, -3, -2);
        }

        protected Object getKey(CacheHint hint) throws CacheException {
            RWFormatDefCacheKey key = new RWFormatDefCacheKey((RWFormatDefHint) hint);
            // Without a server, project or locale the key would join unrelated sessions, so the
            // definition is loaded again on every call instead.
            if (key.serverName == null || key.serverName.length() == 0 || key.projectDSSID == null
                    || key.projectDSSID.length() == 0 || key.locale == null) {
                return NO_KEY;
            }
            return key;
        }

        protected Object load(CacheHint hint) throws CacheException {
            RWFormatDefHint defHint = (RWFormatDefHint) hint;
            RWFormatDefImpl formatDef = new RWFormatDefImpl("default_format", null);

            XMLBuilder xb = new XMLBuilder();
            // Builds the request <preq><oi tp="23" dfmtt="formatType"/></preq>.
            xb.addChild("preq");
            xb.addChild("oi");
            xb.addAttribute("tp", 23);
            xb.addAttribute("dfmtt", defHint.formatType);
            xb.closeElement();
            xb.closeElement();
            try {
                String sessionID = defHint.session.getSessionID();
                WebUtils.parseXML(WebUtils.getObjectServer().GetProperties(sessionID, xb.toString(), 0),
                        new RWFormatDefHandler(formatDef));
                ((RWFormatPropertyGroupDefImpl) formatDef.getPropertySetsImpl()).setFieldKeys();
            } catch (MSTRWebAPIException ex) {
                throw new WebObjectsRuntimeException(ex);
            } catch (SAXException e) {
                WebObjectsRuntimeException we = new WebObjectsRuntimeException(e);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "load", "EXCEPTION", we);
                throw we;
            } catch (WebObjectsException ex) {
                throw new WebObjectsRuntimeException(ex);
            }
            return formatDef;
        }
    }

    /**
     * Identity of a cached definition: sessions on the same server, project and locale asking for
     * the same format type get equal keys.
     */
    private static class RWFormatDefCacheKey {

        private String serverName;

        private String projectDSSID;

        private Locale locale;

        private int formatType;

        RWFormatDefCacheKey(RWFormatDefHint hint) {
            this.serverName = hint.session.getServerName();
            try {
                this.projectDSSID = hint.session.getProjectID();
            } catch (WebObjectsException e) {
                throw new MSTRUncheckedException(e);
            }
            this.locale = hint.session.getLocale();
            this.formatType = hint.formatType;
        }

        public int hashCode() {
            return serverName.hashCode() ^ projectDSSID.hashCode() ^ locale.hashCode() ^ formatType;
        }

        public boolean equals(Object object) {
            if (object instanceof RWFormatDefCacheKey) {
                RWFormatDefCacheKey key = (RWFormatDefCacheKey) object;
                return serverName.equals(key.serverName) && projectDSSID.equals(key.projectDSSID)
                        && locale.equals(key.locale) && formatType == key.formatType;
            }
            return false;
        }
    }

    private static class RWFormatDefHandler extends AbstractHandler {

        private final RWFormatDefImpl formatDef;

        RWFormatDefHandler(RWFormatDefImpl formatDef) {
            this.formatDef = formatDef;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts)
                throws SAXException {
            // Only "oi" elements two levels down are handed to the format definition.
            if (depth == 2 && "oi".equals(localName)) {
                formatDef.handleFmt(parser, atts);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
        }
    }
}
