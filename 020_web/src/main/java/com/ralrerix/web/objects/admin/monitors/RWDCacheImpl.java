/*
 * Holds monitor data for one cache entry, filled from the attributes of a single XML element by
 * handleCacheInfo and then read through plain getters. The shared cache attributes go through the
 * inherited readCacheAttributes first. Export format and version are always read. File name, host,
 * session, job, layout flags, grouping, the two id lists, the metadata locale and the last load
 * time are read only when hasDetails() is true. Until handleCacheInfo runs, or when details are
 * off, those detail getters return null or 0.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

class RWDCacheImpl extends CacheImpl implements RWDCache {
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.RWDCacheDetailsImpl";

    private int exportFormat;

    private String version;

    private String hostName;

    private String sessionID;

    private int jobID;

    private String layoutFlags;

    private String groupBy;

    private Locale mdLocale;

    private String[] cacheIDs;

    private String[] cubeIDs;

    private String fileName;

    private Date lastLoadTime;

    public RWDCacheImpl(String pid, WebObjectsFactory wof, int level) {
        super(pid, wof, level);
        cacheType = 2;

    }

    public int getExportFormat() {
        return exportFormat;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the inherited locale; the separate metadata locale read from the element is returned
     * by getMdLocale.
     */
    public Locale getDataLocale() {
        return getLocale();
    }

    public String getFileName() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFileName",
                            "Property value", fileName);
        }
        return fileName;
    }

    public Date getLastLoadTime() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                            "getLastLoadTime", "Property value", lastLoadTime);
        }
        return lastLoadTime;
    }

    public static String getClassname() {
        return CLASSNAME;
    }

    public int getLevel() {
        return level;
    }

    public String getHostName() {
        return hostName;
    }

    public String getSessionID() {
        return sessionID;
    }

    public int getJobID() {
        return jobID;
    }

    public String getLayoutFlags() {
        return layoutFlags;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public Locale getMdLocale() {
        return mdLocale;
    }

    public String[] getCacheIDs() {
        return cacheIDs;
    }

    public String[] getCubeIDs() {
        return cubeIDs;
    }

    @Override
    void handleCacheInfo(SAXSupport parser, AttributesXt attributes) throws SAXException, WebObjectsException {
        super.readCacheAttributes(attributes);

        // A missing ef gives 0; vr is read without a default here.
        exportFormat = attributes.getIntValue("ef", 0);
        version = attributes.getStrValue("vr");

        if (hasDetails() == true) {
            fileName = attributes.getStrValue("fn", null);
            hostName = attributes.getStrValue("hostname", null);
            sessionID = attributes.getStrValue("sid", null);
            jobID = attributes.getIntValue("jid", 0);
            layoutFlags = attributes.getStrValue("rwlf", null);
            groupBy = attributes.getStrValue("gb", null);
            // cid and cube_id hold lists separated by commas or spaces; splitIds turns a rejected
            // or empty value into null.
            cacheIDs = splitIds(attributes.getStrValue("cid", null));
            cubeIDs = splitIds(attributes.getStrValue("cube_id", null));

            final int localID = attributes.getIntValue("metadata_locale");
            // -1 marks no metadata locale and maps to null; any other value is converted as an
            // LCID.
            if (-1 == localID) {
                mdLocale = null;
            } else {
                mdLocale = LocaleInfo.convertLCIDToJavaLocale(localID);
            }

            // A ParseException is wrapped in SAXSupportException so it can leave through the
            // SAXException signature, and it is logged at SEVERE first. Fields assigned above keep
            // their new values when this fails.
            try {
                lastLoadTime = MonitorUtils.parseDateTime(attributes.getStrValue("ltm", null));
            } catch (ParseException pe) {
                final SAXSupportException ex = new SAXSupportException(pe);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "handleCacheInfo", "EXCEPTION", ex);
                throw ex;
            }
        }
    }

    /**
     * Commas and spaces both act as separators, and StringTokenizer skips runs of them, so "a,
     * b,,c" gives {"a","b","c"}. The array is sized from countTokens before the loop, so every
     * slot is filled. When StringUtils.isNotEmpty rejects the input, the result is null rather
     * than an empty array.
     */
    private String[] splitIds(final String ids) {
        String result[] = null;
        if (StringUtils.isNotEmpty(ids)) {
            int i = 0;
            StringTokenizer tokens = new StringTokenizer(ids, ", ");
            result = new String[tokens.countTokens()];
            while (tokens.hasMoreTokens()) {
                result[i++] = tokens.nextToken();
            }
        }
        return result;
    }

}
