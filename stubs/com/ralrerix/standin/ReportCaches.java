/*
 * Stands in for the report caches of the back-end analytics server (part of the stand-in
 * BackEndServer): the cache the server keeps of each report it ran, as the cache monitor (gmi
 * mon="cch" ct="1"), the cache manipulations (mcc ct="1") and the cache purge (pcc) of
 * com.ralrerix.web.objects.admin.monitors read and send them. A report run (rr) makes a cache of
 * the report, or hits its valid cache; the caches are kept while the stand-in runs. Element and
 * attribute names are those of CacheTagMapper and CacheImpl.
 */
package com.ralrerix.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ReportCaches {

    /** The cache type of report caches (CacheTagMapper: 1 report, 2 document, 3 cube). */
    static final int CACHE_TYPE = 1;

    /** This stand-in's cache status values: a cache that runs of its report hit, or one invalidated. */
    static final int STATUS_READY = 1;
    static final int STATUS_INVALID = 2;

    /** The manipulation the monitoring sample names: invalidate the caches selected. */
    static final int ACTION_INVALIDATE = 1;

    /** Monitor fields: the cache id, its project's id, its hit count; operator 4 compares for equality. */
    static final int FIELD_ID = 1;
    static final int FIELD_PROJECT = 2;
    static final int FIELD_HIT_COUNT = 9;
    static final int OPERATOR_EQUALS = 4;

    static class Cache {
        String id;
        BackEndData.Item report;
        String creator;
        long created;
        long lastHit;
        int hits;
        int status = STATUS_READY;
    }

    private final BackEndData data;
    private final List<Cache> caches = new ArrayList<Cache>();

    ReportCaches(BackEndData data) {
        this.data = data;
    }

    /** A run of the report by the user: hits the report's valid cache, or makes one. */
    synchronized void reportRun(BackEndData.Item report, BackEndData.User user) {
        long now = System.currentTimeMillis();
        for (Cache cache : caches) {
            if (cache.report == report && cache.status == STATUS_READY) {
                cache.hits++;
                cache.lastHit = now;
                return;
            }
        }
        Cache cache = new Cache();
        cache.id = BackEndServer.newId();
        cache.report = report;
        cache.creator = user.fullName;
        cache.created = now;
        caches.add(cache);
    }

    /**
     * The cache monitor's answer: {@code <mr><pcs pgd pn cn><rci cid rid rn pn un status hct sz ct
     * htm/>...</pcs></mr>} for the project, the caches sorted by hit count when the sort asks for it
     * ({@code <fs field="9" ord/>}, ord 1 the most hit first), then the block bb (from 1), bc (-1:
     * all) of them; cn is the number listed.
     */
    synchronized String list(Element cmd) throws Exception {
        List<Cache> sorted = new ArrayList<Cache>(caches);
        NodeList sorts = cmd.getElementsByTagName("fs");
        for (int i = sorts.getLength() - 1; i >= 0; i--) {
            Element fs = (Element) sorts.item(i);
            if (String.valueOf(FIELD_HIT_COUNT).equals(fs.getAttribute("field"))) {
                Comparator<Cache> byHits = Comparator.comparingInt(c -> c.hits);
                sorted.sort("1".equals(fs.getAttribute("ord")) ? byHits.reversed() : byHits);
            }
        }
        int begin = Math.max(1, number(cmd.getAttribute("bb"), 1));
        int count = number(cmd.getAttribute("bc"), -1);
        int end = count < 0 ? sorted.size() : Math.min(sorted.size(), begin - 1 + count);
        List<Cache> block = begin - 1 < end ? sorted.subList(begin - 1, end) : new ArrayList<Cache>();

        Document doc = BackEndData.newDocument();
        Element mr = doc.createElement("mr");
        doc.appendChild(mr);
        Element project = doc.createElement("pcs");
        project.setAttribute("pgd", data.projectId);
        project.setAttribute("pn", data.projectName);
        project.setAttribute("cn", String.valueOf(block.size()));
        mr.appendChild(project);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (Cache cache : block) {
            Element rci = doc.createElement("rci");
            rci.setAttribute("cid", cache.id);
            rci.setAttribute("rid", cache.report.id);
            rci.setAttribute("rn", cache.report.name);
            rci.setAttribute("pn", data.projectName);
            rci.setAttribute("un", cache.creator);
            rci.setAttribute("status", String.valueOf(cache.status));
            rci.setAttribute("hct", String.valueOf(cache.hits));
            rci.setAttribute("sz", String.valueOf(size(cache.report)));
            rci.setAttribute("ct", format.format(new Date(cache.created)));
            if (cache.lastHit > 0) {
                rci.setAttribute("htm", format.format(new Date(cache.lastHit)));
            }
            project.appendChild(rci);
        }
        return BackEndData.toXML(doc);
    }

    /**
     * The manipulations {@code <rcms><rcm pgd ac><ffs><ff field op v/>...</ffs></rcm>...</rcms>}:
     * each applies its action to the caches of its project that its filter selects (cache id,
     * project id). A project this server does not have, or an action it does not know, is answered
     * as a failure: {@code <mr><fcs pgd pn><frc id errc emsg/></fcs></mr>}.
     */
    synchronized String manipulate(Element cmd) throws Exception {
        Document doc = BackEndData.newDocument();
        Element mr = doc.createElement("mr");
        doc.appendChild(mr);
        NodeList tasks = cmd.getElementsByTagName("rcm");
        for (int i = 0; i < tasks.getLength(); i++) {
            Element task = (Element) tasks.item(i);
            String project = task.getAttribute("pgd");
            String action = task.getAttribute("ac");
            if (!data.projectId.equalsIgnoreCase(project)) {
                failure(doc, mr, project, "", "", "The project " + project + " is not loaded on this server.");
                continue;
            }
            for (Cache cache : caches) {
                if (!selected(cache, task.getElementsByTagName("ff"))) {
                    continue;
                }
                if (String.valueOf(ACTION_INVALIDATE).equals(action)) {
                    cache.status = STATUS_INVALID;
                } else {
                    failure(doc, mr, project, data.projectName, cache.id, "The cache action " + action + " is not supported by this server.");
                }
            }
        }
        return BackEndData.toXML(doc);
    }

    /** Purges the caches of the type asked for ({@code <pcc pid ct/>}) in the project: only report caches are kept. */
    synchronized void purge(Element cmd) {
        String project = cmd.getAttribute("pid");
        if (String.valueOf(CACHE_TYPE).equals(cmd.getAttribute("ct"))
                && (project.length() == 0 || data.projectId.equalsIgnoreCase(project))) {
            caches.clear();
        }
    }

    private boolean selected(Cache cache, NodeList conditions) {
        for (int i = 0; i < conditions.getLength(); i++) {
            Element ff = (Element) conditions.item(i);
            String field = ff.getAttribute("field");
            String value = String.valueOf(FIELD_ID).equals(field) ? cache.id
                    : String.valueOf(FIELD_PROJECT).equals(field) ? data.projectId
                    : null;
            if (value == null || !String.valueOf(OPERATOR_EQUALS).equals(ff.getAttribute("op"))
                    || !value.equalsIgnoreCase(ff.getAttribute("v"))) {
                return false;
            }
        }
        return true;
    }

    private static void failure(Document doc, Element mr, String project, String projectName, String cacheId, String message) {
        Element group = doc.createElement("fcs");
        group.setAttribute("pgd", project);
        group.setAttribute("pn", projectName);
        mr.appendChild(group);
        Element frc = doc.createElement("frc");
        frc.setAttribute("id", cacheId);
        frc.setAttribute("errc", String.valueOf(BackEndServer.ERROR_NOT_FOUND));
        frc.setAttribute("emsg", message);
        group.appendChild(frc);
    }

    /** Size in bytes of the report's rows (two bytes a character). */
    private static int size(BackEndData.Item report) {
        int size = 0;
        for (String[] row : report.rows) {
            for (String cell : row) {
                size += cell.length() * 2;
            }
        }
        return size;
    }

    private static int number(String value, int missing) {
        return value.matches("-?\\d+") ? Integer.parseInt(value) : missing;
    }
}
