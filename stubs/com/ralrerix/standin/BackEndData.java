/*
 * Stands in for the back-end analytics server (called Intelligence Server in the code): the data
 * it serves. Loaded from a small XML file (backend-data.xml beside this class): the server
 * version, one project, users with passwords, privilege bits and property sets, folders holding reports and
 * documents, and the rows of each report. The answers to the XML commands are built from it.
 */
package com.ralrerix.standin;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class BackEndData {

    static final int TYPE_REPORT = 3;
    static final int TYPE_FOLDER = 8;
    static final int TYPE_DOCUMENT = 55;
    static final int SUBTYPE_REPORT_GRID = 768;
    static final int SUBTYPE_FOLDER = 2048;
    static final int SUBTYPE_DOCUMENT = 14081;
    /** The folder name of the root folder (EnumDSSXMLFolderNames). */
    static final int FOLDER_NAME_ROOT = 39;

    static class User {
        String id;
        String login;
        String password;
        String fullName;
        List<Integer> privileges = new ArrayList<Integer>();
        /** The user's property sets: id, name, then the property names and values in pairs. */
        List<String[]> propertySets = new ArrayList<String[]>();
    }

    /** A column of a report: an attribute (a row header) or a metric with its number format. */
    static class Column {
        String name;
        boolean attribute;
        String format = "";

        /** The value as the grid shows it: a number in the metric's format, else as it is. */
        String display(String value) {
            if (format.length() == 0 || value.length() == 0) {
                return value;
            }
            try {
                return new java.text.DecimalFormat(format, java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US))
                        .format(new java.math.BigDecimal(value));
            } catch (NumberFormatException e) {
                return value;
            }
        }
    }

    static class Item {
        String id;
        String name;
        String description = "";
        /** The folder-name number a client asks the folder by (gfid), 0 for none. */
        int folderName;
        int type;
        int subType;
        Item parent;
        List<Item> children = new ArrayList<Item>();
        List<Column> columns = new ArrayList<Column>();
        List<String[]> rows = new ArrayList<String[]>();
        List<String> datasets = new ArrayList<String>();
    }

    String version;
    String projectId;
    String projectName;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Item> items = new LinkedHashMap<String, Item>();
    /** The folders at the top of the tree. */
    final List<Item> roots = new ArrayList<Item>();
    /**
     * The property sets every report has, by report object type (1 the report, 4 its template):
     * id, name, then the property names and values in pairs.
     */
    final Map<Integer, List<String[]>> reportPropertySets = new LinkedHashMap<Integer, List<String[]>>();
    /** The property sets of the server's default format, as reportPropertySets. */
    List<String[]> defaultFormat = new ArrayList<String[]>();

    /**
     * Reads the data file: the given path, else backend-data.xml beside this class on the class
     * path, else stubs/com/ralrerix/standin/backend-data.xml under the working directory.
     */
    static BackEndData load(String path) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        Document doc;
        if (path != null) {
            doc = factory.newDocumentBuilder().parse(new File(path));
        } else {
            InputStream in = BackEndData.class.getResourceAsStream("backend-data.xml");
            if (in != null) {
                try {
                    doc = factory.newDocumentBuilder().parse(in);
                } finally {
                    in.close();
                }
            } else {
                doc = factory.newDocumentBuilder().parse(new File("stubs/com/ralrerix/standin/backend-data.xml"));
            }
        }
        BackEndData data = new BackEndData();
        Element root = doc.getDocumentElement();
        data.version = root.getAttribute("version");
        Element project = (Element) root.getElementsByTagName("project").item(0);
        data.projectId = project.getAttribute("id");
        data.projectName = project.getAttribute("name");
        NodeList users = root.getElementsByTagName("user");
        for (int i = 0; i < users.getLength(); i++) {
            Element e = (Element) users.item(i);
            User user = new User();
            user.id = e.getAttribute("id");
            user.login = e.getAttribute("login");
            user.password = e.getAttribute("password");
            user.fullName = e.getAttribute("fullName");
            for (String bit : e.getAttribute("privileges").trim().split("\\s+")) {
                if (bit.length() > 0) {
                    user.privileges.add(Integer.valueOf(bit));
                }
            }
            data.users.put(user.login.toLowerCase(), user);
            readPropertySets(e, user);
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "folder".equals(n.getNodeName())) {
                data.roots.add(data.addItem((Element) n, null));
            }
        }
        NodeList reportProperties = root.getElementsByTagName("reportProperties");
        for (int i = 0; i < reportProperties.getLength(); i++) {
            Element e = (Element) reportProperties.item(i);
            User holder = new User();
            readPropertySets(e, holder);
            data.reportPropertySets.put(Integer.valueOf(e.getAttribute("type")), holder.propertySets);
        }
        NodeList defaultFormats = root.getElementsByTagName("defaultFormat");
        if (defaultFormats.getLength() > 0) {
            User holder = new User();
            readPropertySets((Element) defaultFormats.item(0), holder);
            data.defaultFormat = holder.propertySets;
        }
        return data;
    }

    /** The propertySet children of a user element, each with its property children. */
    private static void readPropertySets(Element e, User user) {
        NodeList sets = e.getElementsByTagName("propertySet");
        for (int i = 0; i < sets.getLength(); i++) {
            Element set = (Element) sets.item(i);
            List<String> values = new ArrayList<String>();
            values.add(set.getAttribute("id"));
            values.add(set.getAttribute("name"));
            NodeList properties = set.getElementsByTagName("property");
            for (int j = 0; j < properties.getLength(); j++) {
                values.add(((Element) properties.item(j)).getAttribute("name"));
                values.add(((Element) properties.item(j)).getAttribute("value"));
            }
            user.propertySets.add(values.toArray(new String[0]));
        }
    }

    static final int TYPE_USER = 34;
    static final int SUBTYPE_USER = 8704;

    /**
     * The users whose full name matches the pattern ("*" stands for any characters, case ignored),
     * when the types ask for users (type 34 or subtype 8704); each as an object of type 34.
     */
    List<Item> searchUsers(String pattern, List<Integer> types) {
        String regex = "(?i)" + java.util.regex.Pattern.quote(pattern == null || pattern.length() == 0 ? "*" : pattern)
                .replace("*", "\\E.*\\Q");
        List<Item> found = new ArrayList<Item>();
        if (types.contains(TYPE_USER) || types.contains(SUBTYPE_USER)) {
            for (User user : users.values()) {
                if (user.fullName.matches(regex)) {
                    Item item = new Item();
                    item.id = user.id;
                    item.name = user.fullName;
                    item.type = TYPE_USER;
                    item.subType = SUBTYPE_USER;
                    found.add(item);
                }
            }
        }
        return found;
    }

    User findUserById(String id) {
        for (User user : users.values()) {
            if (user.id.equalsIgnoreCase(id)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The property sets of a user, as the property retrieval handler reads them:
     * {@code <mi><in><oi did tp><prs did n><pr n v/>...</prs></oi></in></mi>}; only the sets
     * named when names are given.
     */
    String propertySets(User user, List<String> names) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element oi = doc.createElement("oi");
        oi.setAttribute("did", user.id);
        oi.setAttribute("tp", String.valueOf(TYPE_USER));
        in.appendChild(oi);
        for (String[] set : user.propertySets) {
            if (!names.isEmpty() && !names.contains(set[1])) {
                continue;
            }
            Element prs = doc.createElement("prs");
            prs.setAttribute("did", set[0]);
            prs.setAttribute("n", set[1]);
            for (int i = 2; i + 1 < set.length; i += 2) {
                Element pr = doc.createElement("pr");
                pr.setAttribute("n", set[i]);
                pr.setAttribute("v", set[i + 1]);
                // a value of its own (not the default), not changed
                pr.setAttribute("pru", "0");
                pr.setAttribute("dirty", "0");
                prs.appendChild(pr);
            }
            oi.appendChild(prs);
        }
        return toXML(doc);
    }

    private Item addItem(Element e, Item parent) {
        Item item = new Item();
        item.id = e.getAttribute("id");
        item.name = e.getAttribute("name");
        item.description = e.getAttribute("description");
        item.folderName = e.hasAttribute("folderName") ? Integer.parseInt(e.getAttribute("folderName")) : 0;
        item.parent = parent;
        String tag = e.getNodeName();
        if ("folder".equals(tag)) {
            item.type = TYPE_FOLDER;
            item.subType = SUBTYPE_FOLDER;
        } else if ("report".equals(tag)) {
            item.type = TYPE_REPORT;
            item.subType = SUBTYPE_REPORT_GRID;
        } else {
            item.type = TYPE_DOCUMENT;
            item.subType = SUBTYPE_DOCUMENT;
            for (String id : e.getAttribute("datasets").trim().split("\\s+")) {
                if (id.length() > 0) {
                    item.datasets.add(id);
                }
            }
        }
        if (parent != null) {
            parent.children.add(item);
        }
        items.put(item.id, item);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            String childTag = n.getNodeName();
            if ("column".equals(childTag)) {
                Element c = (Element) n;
                Column column = new Column();
                column.name = c.getAttribute("name");
                column.attribute = "attribute".equals(c.getAttribute("kind"));
                column.format = c.getAttribute("format");
                item.columns.add(column);
            } else if ("row".equals(childTag)) {
                item.rows.add(n.getTextContent().trim().split("\\|", -1));
            } else {
                addItem((Element) n, item);
            }
        }
        return item;
    }

    Item findFolder(int folderName) {
        for (Item item : items.values()) {
            if (item.type == TYPE_FOLDER && item.folderName == folderName) {
                return item;
            }
        }
        // the root folder when no folder is named so: the folder at the top of the tree
        return folderName == FOLDER_NAME_ROOT && !roots.isEmpty() ? roots.get(0) : null;
    }

    /**
     * Objects whose name matches the pattern ("*" stands for any characters, case ignored) and,
     * when types is not empty, whose type is one of them.
     */
    List<Item> search(String pattern, List<Integer> types) {
        String regex = "(?i)" + java.util.regex.Pattern.quote(pattern == null || pattern.length() == 0 ? "*" : pattern)
                .replace("*", "\\E.*\\Q");
        List<Item> found = new ArrayList<Item>();
        for (Item item : items.values()) {
            if (item.name.matches(regex) && (types.isEmpty() || types.contains(item.type))) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Object information of one object: {@code <mi rfd="1"><in><oi .../></in></mi>}; a folder
     * also lists its children in {@code <fct>}, each child pointing by rfd at its own {@code oi}.
     */
    String objectInfo(Item item) throws Exception {
        return objectInfo(item, "1", "-1");
    }

    /**
     * As above, a folder listing only the block of its children that begins at blockBegin (from 1)
     * and holds blockCount of them (all when below 1 or not given); {@code cc} still counts all
     * its children.
     */
    String objectInfo(Item item, String bb, String bc) throws Exception {
        int blockBegin = parseInt(bb);
        int blockCount = parseInt(bc);
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        mi.setAttribute("rfd", "1");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element self = oi(doc, item, 1);
        self.setAttribute("mf", "1");
        in.appendChild(self);
        if (item.type == TYPE_FOLDER) {
            int from = Math.min(Math.max(blockBegin, 1) - 1, item.children.size());
            int to = blockCount < 1 ? item.children.size() : Math.min(from + blockCount, item.children.size());
            appendList(doc, mi, in, item.children.subList(from, to), 2);
            ((Element) mi.getLastChild()).setAttribute("cc", String.valueOf(item.children.size()));
        }
        appendAncestors(doc, mi, in, item);
        return toXML(doc);
    }

    /**
     * A folder-shaped list of objects, as the answer to a search.
     */
    String objectList(List<Item> list) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        appendList(doc, mi, in, list, 1);
        return toXML(doc);
    }

    private void appendList(Document doc, Element mi, Element in, List<Item> list, int firstId) {
        Element fct = doc.createElement("fct");
        fct.setAttribute("cc", String.valueOf(list.size()));
        int folders = 0;
        int id = firstId;
        for (Item child : list) {
            in.appendChild(oi(doc, child, id));
            Element ref = doc.createElement("oi");
            ref.setAttribute("rfd", String.valueOf(id));
            fct.appendChild(ref);
            if (child.type == TYPE_FOLDER) {
                folders++;
            }
            id++;
        }
        fct.setAttribute("fcn", String.valueOf(folders));
        mi.appendChild(fct);
    }

    private void appendAncestors(Document doc, Element mi, Element in, Item item) {
        Element as = doc.createElement("as");
        int id = 1000;
        for (Item a = item.parent; a != null; a = a.parent) {
            in.appendChild(oi(doc, a, id));
            Element fd = doc.createElement("fd");
            fd.setAttribute("rfd", String.valueOf(id));
            as.insertBefore(fd, as.getFirstChild());
            id++;
        }
        mi.appendChild(as);
    }

    private Element oi(Document doc, Item item, int id) {
        Element oi = doc.createElement("oi");
        oi.setAttribute("id", String.valueOf(id));
        oi.setAttribute("did", item.id);
        oi.setAttribute("tp", String.valueOf(item.type));
        oi.setAttribute("stp", String.valueOf(item.subType));
        oi.setAttribute("n", item.name);
        oi.setAttribute("des", item.description);
        oi.setAttribute("pjid", projectId);
        // not hidden; the object asked for is marked by the caller with mf="1"
        oi.setAttribute("hid", "0");
        return oi;
    }

    /**
     * The result of a report, as the report instance reads it: {@code <mi rfd="1">} with the
     * report's own object information in {@code <in>}, then {@code <rit>} holding the view
     * {@code <vw>} and its grid {@code <gr>}.
     */
    String reportResult(Item report, String messageId) throws Exception {
        return reportResult(report, messageId, null);
    }

    /**
     * As above; the report property sets the request names in its extendable parameters
     * ({@code <report_instance_property_group><report_object>type</report_object><properties_xml>
     * <prs n/>...}) come in {@code <rit>} as {@code <report_instance_properties>}, each group with
     * those of the named sets the server knows.
     */
    String reportResult(Item report, String messageId, Element request) throws Exception {
        return reportResult(report, messageId, request, null);
    }

    /**
     * As above, the view of a report instance whose template was pivoted (a layout, see pivot);
     * null for the report's own layout.
     */
    String reportResult(Item report, String messageId, Element request, Layout layout) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        mi.setAttribute("rfd", "1");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element self = oi(doc, report, 1);
        self.setAttribute("mf", "1");
        // the full information of an object says whether it was changed since it was saved
        self.setAttribute("modified", "0");
        in.appendChild(self);
        Element rit = doc.createElement("rit");
        rit.setAttribute("mid", messageId);
        rit.setAttribute("rid", report.id);
        rit.setAttribute("n", report.name);
        rit.setAttribute("sta", "1");
        rit.setAttribute("rt", "1");
        mi.appendChild(rit);
        Element vw = doc.createElement("vw");
        rit.appendChild(vw);
        columnObjects(doc, report, in);
        vw.appendChild(layout == null ? grid(doc, report, true) : grid(doc, report, layout));
        if (request != null && (parseInt(request.getAttribute("resf")) & RESULT_FLAG_TEMPLATE) != 0) {
            rit.appendChild(layout == null ? viewReport(doc, report) : viewReport(doc, report, layout));
        }
        NodeList groups = request == null ? null : request.getElementsByTagName("report_instance_property_group");
        if (groups != null && groups.getLength() > 0) {
            Element properties = doc.createElement("report_instance_properties");
            rit.appendChild(properties);
            for (int i = 0; i < groups.getLength(); i++) {
                properties.appendChild(reportPropertyGroup(doc, (Element) groups.item(i)));
            }
        }
        return toXML(doc);
    }

    static final int TYPE_FORMAT = 23;
    static final int TYPE_METRIC = 4;
    static final int TYPE_ATTRIBUTE = 12;
    static final int SUBTYPE_METRIC = 1024;
    static final int SUBTYPE_ATTRIBUTE = 3072;
    /** The result flag asking for the template of the report's view. */
    static final int RESULT_FLAG_TEMPLATE = 8388608;

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The reference of the object of a report's first column; the report itself is 1. */
    static final int FIRST_COLUMN_REF = 2;

    /**
     * Adds to {@code in} the attribute or metric of each column of the report, as the objects the
     * grid and the template refer to ({@code rfd}): reference FIRST_COLUMN_REF plus the column's
     * index, ids made from the report's id and the column's name.
     */
    private void columnObjects(Document doc, Item report, Element in) {
        int ref = FIRST_COLUMN_REF;
        for (Column column : report.columns) {
            Element object = doc.createElement("oi");
            object.setAttribute("id", String.valueOf(ref++));
            object.setAttribute("did", columnObjectId(report, column));
            object.setAttribute("tp", String.valueOf(column.attribute ? TYPE_ATTRIBUTE : TYPE_METRIC));
            object.setAttribute("stp", String.valueOf(column.attribute ? SUBTYPE_ATTRIBUTE : SUBTYPE_METRIC));
            object.setAttribute("n", column.name);
            object.setAttribute("pjid", projectId);
            object.setAttribute("hid", "0");
            // only the main fields of the object, not changed since saved
            object.setAttribute("mf", "0");
            object.setAttribute("modified", "0");
            in.appendChild(object);
        }
    }

    /** The id of the attribute or metric of a report's column, made from the report and column. */
    private static String columnObjectId(Item report, Column column) {
        return java.util.UUID.nameUUIDFromBytes((report.id + "/" + column.name).getBytes(java.nio.charset.StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }

    /**
     * The template of a report's view, as the report instance reads it:
     * {@code <view_report><view_template><axe>} with the attributes on the rows ({@code <ax ix="1">},
     * a {@code <tu><template_attribute><at rfd/>} each) and the metrics on the columns
     * ({@code <ax ix="2"><tu><mts><template_metric><mt rfd/><alias>}), referring to the objects of
     * columnObjects.
     */
    private Element viewReport(Document doc, Item report) {
        Element viewReport = doc.createElement("view_report");
        Element template = doc.createElement("view_template");
        viewReport.appendChild(template);
        Element axes = doc.createElement("axe");
        template.appendChild(axes);
        Element rows = doc.createElement("ax");
        rows.setAttribute("ix", "1");
        axes.appendChild(rows);
        Element columns = doc.createElement("ax");
        columns.setAttribute("ix", "2");
        axes.appendChild(columns);
        Element metrics = null;
        int ref = FIRST_COLUMN_REF;
        for (Column column : report.columns) {
            if (column.attribute) {
                Element unit = doc.createElement("tu");
                rows.appendChild(unit);
                Element attribute = doc.createElement("template_attribute");
                unit.appendChild(attribute);
                Element at = doc.createElement("at");
                at.setAttribute("rfd", String.valueOf(ref));
                attribute.appendChild(at);
            } else {
                if (metrics == null) {
                    Element unit = doc.createElement("tu");
                    columns.appendChild(unit);
                    metrics = doc.createElement("mts");
                    unit.appendChild(metrics);
                }
                Element metric = doc.createElement("template_metric");
                metrics.appendChild(metric);
                Element mt = doc.createElement("mt");
                mt.setAttribute("rfd", String.valueOf(ref));
                metric.appendChild(mt);
                // the name the metric is shown under on the template: the column's
                Element alias = doc.createElement("alias");
                alias.setTextContent(column.name);
                metric.appendChild(alias);
            }
            ref++;
        }
        return viewReport;
    }

    /**
     * The server's default format, as the format definition reads it (WebFormatFactory, an oi
     * right under the root): {@code <mi><oi tp="23"><prs did n><pr n v/>...</prs></oi></mi>}.
     */
    String defaultFormat() throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element oi = doc.createElement("oi");
        oi.setAttribute("tp", String.valueOf(TYPE_FORMAT));
        mi.appendChild(oi);
        for (String[] set : defaultFormat) {
            Element prs = doc.createElement("prs");
            prs.setAttribute("did", set[0]);
            prs.setAttribute("n", set[1]);
            for (int i = 2; i + 1 < set.length; i += 2) {
                Element pr = doc.createElement("pr");
                pr.setAttribute("n", set[i]);
                pr.setAttribute("v", set[i + 1]);
                pr.setAttribute("pru", "0");
                pr.setAttribute("dirty", "0");
                prs.appendChild(pr);
            }
            oi.appendChild(prs);
        }
        return toXML(doc);
    }

    private Element reportPropertyGroup(Document doc, Element asked) {
        NodeList objects = asked.getElementsByTagName("report_object");
        String type = objects.getLength() == 0 ? "4" : objects.item(0).getTextContent().trim();
        List<String> names = new ArrayList<String>();
        NodeList sets = asked.getElementsByTagName("prs");
        for (int i = 0; i < sets.getLength(); i++) {
            names.add(((Element) sets.item(i)).getAttribute("n"));
        }
        Element group = doc.createElement("report_instance_property_group");
        Element object = doc.createElement("report_object");
        object.setTextContent(type);
        group.appendChild(object);
        Element xml = doc.createElement("properties_xml");
        group.appendChild(xml);
        List<String[]> known = reportPropertySets.get(Integer.valueOf(type));
        for (String[] set : known == null ? new ArrayList<String[]>() : known) {
            if (!names.contains(set[1])) {
                continue;
            }
            Element prs = doc.createElement("prs");
            prs.setAttribute("did", set[0]);
            prs.setAttribute("n", set[1]);
            for (int i = 2; i + 1 < set.length; i += 2) {
                Element pr = doc.createElement("pr");
                pr.setAttribute("n", set[i]);
                pr.setAttribute("v", set[i + 1]);
                // the value every report has: the default, not changed
                pr.setAttribute("pru", "1");
                pr.setAttribute("dirty", "0");
                prs.appendChild(pr);
            }
            xml.appendChild(prs);
        }
        return group;
    }

    /**
     * The property sets an object type has, as the property group definitions read them
     * (WebPropertyGroupFactory): {@code <mi><oi tp><prs did n><pr n v/>...</prs></oi></mi>}, those
     * of the reportProperties of the type (none for the other types).
     */
    String propertyDefinitions(String type) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element oi = doc.createElement("oi");
        oi.setAttribute("tp", type);
        mi.appendChild(oi);
        List<String[]> known = reportPropertySets.get(Integer.valueOf(parseInt(type)));
        for (String[] set : known == null ? new ArrayList<String[]>() : known) {
            Element prs = doc.createElement("prs");
            prs.setAttribute("did", set[0]);
            prs.setAttribute("n", set[1]);
            for (int i = 2; i + 1 < set.length; i += 2) {
                Element pr = doc.createElement("pr");
                pr.setAttribute("n", set[i]);
                pr.setAttribute("v", set[i + 1]);
                prs.appendChild(pr);
            }
            oi.appendChild(prs);
        }
        return toXML(doc);
    }

    /**
     * The result of a document: one grid for each report it uses as a dataset.
     */
    String documentResult(Item document, String messageId) throws Exception {
        Document doc = newDocument();
        Element rw = doc.createElement("rw");
        rw.setAttribute("mid", messageId);
        rw.setAttribute("did", document.id);
        rw.setAttribute("n", document.name);
        rw.setAttribute("sta", "1");
        doc.appendChild(rw);
        Element datasets = doc.createElement("dss");
        rw.appendChild(datasets);
        for (String id : document.datasets) {
            Item report = items.get(id);
            if (report != null) {
                Element ds = doc.createElement("ds");
                ds.setAttribute("did", report.id);
                ds.setAttribute("n", report.name);
                ds.appendChild(grid(doc, report));
                datasets.appendChild(ds);
            }
        }
        return toXML(doc);
    }

    /**
     * The grid of a report: the attribute columns are the row axis, the metric columns the column
     * axis. {@code <ly>} holds the titles of each axis ({@code <ax ix>}, {@code <t>}), {@code <chs>}
     * the metric names, {@code <rh>} one {@code <rw>} per row with its attribute headers
     * ({@code <h><fv>}) and metric values ({@code <mv>}), and {@code <fmts>} the number format of each
     * metric that has one, as a format class ({@code <css><prs><pr>}).
     */
    private Element grid(Document doc, Item report) {
        return grid(doc, report, false);
    }

    /**
     * As above; with references, the attribute titles and headers and the metric headers name
     * their column's object ({@code rfd}, see columnObjects).
     */
    private Element grid(Document doc, Item report, boolean references) {
        List<Integer> attributes = new ArrayList<Integer>();
        List<Integer> metrics = new ArrayList<Integer>();
        for (int i = 0; i < report.columns.size(); i++) {
            (report.columns.get(i).attribute ? attributes : metrics).add(i);
        }
        Element grid = doc.createElement("gr");
        grid.setAttribute("sr", "0"); // no subtotals to show
        Element layout = doc.createElement("ly");
        grid.appendChild(layout);
        Element rowAxis = axis(doc, layout, 1);
        for (int i = 0; i < attributes.size(); i++) {
            // the unit type as the grid sends it: 0 an attribute, 1 the metrics (WebTitleImpl.setType)
            Element t = title(doc, rowAxis, 0, i, report.rows.size());
            t.setTextContent(report.columns.get(attributes.get(i)).name);
            if (references) {
                t.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + attributes.get(i)));
            }
        }
        Element columnAxis = axis(doc, layout, 2);
        if (!metrics.isEmpty()) {
            Element t = title(doc, columnAxis, 1, 0, metrics.size());
            t.setTextContent("Metrics");
        }

        Element columnHeaders = doc.createElement("chs");
        columnHeaders.setAttribute("pi", "1");
        columnHeaders.setAttribute("pc", "1");
        grid.appendChild(columnHeaders);
        if (!metrics.isEmpty()) {
            Element ch = doc.createElement("ch");
            columnHeaders.appendChild(ch);
            for (int m = 0; m < metrics.size(); m++) {
                Element h = header(doc, ch, m + 1);
                h.getFirstChild().setTextContent(report.columns.get(metrics.get(m)).name);
                if (references) {
                    h.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + metrics.get(m)));
                }
            }
        }

        Element rowHeaders = doc.createElement("rh");
        rowHeaders.setAttribute("pi", "1");
        rowHeaders.setAttribute("pc", String.valueOf(report.rows.size()));
        grid.appendChild(rowHeaders);
        for (int r = 0; r < report.rows.size(); r++) {
            String[] row = report.rows.get(r);
            Element rw = doc.createElement("rw");
            rw.setAttribute("o", String.valueOf(r + 1));
            rowHeaders.appendChild(rw);
            for (int a : attributes) {
                Element h = header(doc, rw, r + 1);
                if (references) {
                    h.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + a));
                    // the element, in the terse form value;attribute id ("h" an element of an
                    // attribute, ';' and '\' escaped)
                    h.setAttribute("ei", "h" + cell(row, a).replace("\\", "\\\\").replace(";", "\\;") + ";"
                            + columnObjectId(report, report.columns.get(a)));
                }
                Element fv = (Element) h.getFirstChild();
                fv.setAttribute("rdv", cell(row, a));
                fv.setTextContent(cell(row, a));
            }
            for (int m : metrics) {
                Column column = report.columns.get(m);
                Element mv = doc.createElement("mv");
                mv.setAttribute("rdv", cell(row, m));
                if (column.format.length() > 0) {
                    mv.setAttribute("class", formatClass(m));
                }
                mv.setTextContent(column.display(cell(row, m)));
                rw.appendChild(mv);
            }
        }

        Element formats = doc.createElement("fmts");
        grid.appendChild(formats);
        for (int m : metrics) {
            Column column = report.columns.get(m);
            if (column.format.length() > 0) {
                Element css = doc.createElement("css");
                css.setAttribute("class", formatClass(m));
                Element prs = doc.createElement("prs");
                prs.setAttribute("n", "FormattingNumber");
                Element pr = doc.createElement("pr");
                pr.setAttribute("n", "Format");
                pr.setAttribute("v", column.format);
                pr.setAttribute("pru", "0");
                pr.setAttribute("dirty", "0");
                prs.appendChild(pr);
                css.appendChild(prs);
                formats.appendChild(css);
            }
        }
        return grid;
    }

    /** The metrics of a report, as one unit of a layout. */
    static final int METRICS = -1;

    /**
     * The axes of a report instance's template: the units on the rows and on the columns, each the
     * index of an attribute column of the report or METRICS.
     */
    static final class Layout {
        final List<Integer> rows = new ArrayList<Integer>();
        final List<Integer> columns = new ArrayList<Integer>();

        Layout copy() {
            Layout copy = new Layout();
            copy.rows.addAll(rows);
            copy.columns.addAll(columns);
            return copy;
        }
    }

    /** The report's own layout: its attributes on the rows, its metrics on the columns. */
    Layout layout(Item report) {
        Layout layout = new Layout();
        boolean metrics = false;
        for (int i = 0; i < report.columns.size(); i++) {
            if (report.columns.get(i).attribute) {
                layout.rows.add(i);
            } else {
                metrics = true;
            }
        }
        if (metrics) {
            layout.columns.add(METRICS);
        }
        return layout;
    }

    /**
     * Applies a pivot of a template (report manipulation 7): the unit of unitId (an attribute's
     * object id; empty for the metrics) moves to the axis (1 rows, 2 columns) at the position
     * (from 1). False when the report has no such unit or axis.
     */
    boolean pivot(Layout layout, Item report, String unitId, int axis, int position) {
        int unit = METRICS;
        if (unitId.length() > 0) {
            unit = -2;
            for (int i = 0; i < report.columns.size(); i++) {
                if (report.columns.get(i).attribute && columnObjectId(report, report.columns.get(i)).equals(unitId)) {
                    unit = i;
                }
            }
        }
        if (unit == -2 || (axis != 1 && axis != 2) || !(layout.rows.remove(Integer.valueOf(unit)) | layout.columns.remove(Integer.valueOf(unit)))) {
            return false;
        }
        List<Integer> target = axis == 1 ? layout.rows : layout.columns;
        target.add(Math.max(0, Math.min(position - 1, target.size())), unit);
        return true;
    }

    /** The members of an axis: one per combination of its units' values (attribute elements in the order of the rows, metrics in theirs). */
    private List<int[]> members(Item report, List<Integer> units) {
        List<int[]> members = new ArrayList<int[]>();
        members.add(new int[0]);
        for (int unit : units) {
            List<Integer> values = new ArrayList<Integer>();
            if (unit == METRICS) {
                for (int i = 0; i < report.columns.size(); i++) {
                    if (!report.columns.get(i).attribute) {
                        values.add(i);
                    }
                }
            } else {
                List<String> seen = new ArrayList<String>();
                for (int r = 0; r < report.rows.size(); r++) {
                    if (!seen.contains(cell(report.rows.get(r), unit))) {
                        seen.add(cell(report.rows.get(r), unit));
                        values.add(r);
                    }
                }
            }
            List<int[]> next = new ArrayList<int[]>();
            for (int[] member : members) {
                for (int value : values) {
                    int[] longer = java.util.Arrays.copyOf(member, member.length + 1);
                    longer[member.length] = value;
                    next.add(longer);
                }
            }
            members = next;
        }
        return members;
    }

    /**
     * The value of a metric at a row member and a column member: that of the first row of the report
     * whose attribute values are those of both members; empty when none is.
     */
    private String value(Item report, List<Integer> rowUnits, int[] row, List<Integer> columnUnits, int[] column, int metric) {
        for (String[] data : report.rows) {
            if (matches(report, data, rowUnits, row) && matches(report, data, columnUnits, column)) {
                return cell(data, metric);
            }
        }
        return "";
    }

    private boolean matches(Item report, String[] data, List<Integer> units, int[] member) {
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i) != METRICS && !cell(data, units.get(i)).equals(cell(report.rows.get(member[i]), units.get(i)))) {
                return false;
            }
        }
        return true;
    }

    /** The metric of a member of an axis, or METRICS when its units hold none. */
    private static int metricOf(List<Integer> units, int[] member) {
        int i = units.indexOf(METRICS);
        return i < 0 ? METRICS : member[i];
    }

    /** A header of a member's unit: an attribute's element or a metric, naming its object. */
    private Element unitHeader(Document doc, Element parent, Item report, int unit, int value, int ordinal) {
        Element h = header(doc, parent, ordinal);
        Element fv = (Element) h.getFirstChild();
        if (unit == METRICS) {
            h.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + value));
            fv.setTextContent(report.columns.get(value).name);
        } else {
            String element = cell(report.rows.get(value), unit);
            h.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + unit));
            h.setAttribute("ei", "h" + element.replace("\\", "\\\\").replace(";", "\\;") + ";"
                    + columnObjectId(report, report.columns.get(unit)));
            fv.setAttribute("rdv", element);
            fv.setTextContent(element);
        }
        return h;
    }

    private void titles(Document doc, Element axis, Item report, List<Integer> units, int headerCount) {
        for (int i = 0; i < units.size(); i++) {
            int unit = units.get(i);
            Element t = title(doc, axis, unit == METRICS ? 1 : 0, i, headerCount);
            t.setTextContent(unit == METRICS ? "Metrics" : report.columns.get(unit).name);
            if (unit != METRICS) {
                t.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + unit));
            }
        }
    }

    /**
     * The grid of a report in a layout: a row per row member with a header per row unit, a column
     * header row per column unit (a header per combination of the units up to it, spanning the
     * members under it), and the metric of each cell, from the row or the column member.
     */
    private Element grid(Document doc, Item report, Layout layout) {
        List<int[]> rows = members(report, layout.rows);
        List<int[]> columns = members(report, layout.columns);
        Element grid = doc.createElement("gr");
        grid.setAttribute("sr", "0");
        Element ly = doc.createElement("ly");
        grid.appendChild(ly);
        titles(doc, axis(doc, ly, 1), report, layout.rows, rows.size());
        titles(doc, axis(doc, ly, 2), report, layout.columns, columns.size());

        Element columnHeaders = doc.createElement("chs");
        columnHeaders.setAttribute("pi", "1");
        columnHeaders.setAttribute("pc", "1");
        grid.appendChild(columnHeaders);
        int span = columns.size();
        for (int level = 0; level < layout.columns.size(); level++) {
            int unit = layout.columns.get(level);
            span /= members(report, java.util.Collections.singletonList(unit)).size();
            Element ch = doc.createElement("ch");
            columnHeaders.appendChild(ch);
            for (int c = 0; c < columns.size(); c += span) {
                Element h = unitHeader(doc, ch, report, unit, columns.get(c)[level], c / span + 1);
                h.setAttribute("csp", String.valueOf(span));
            }
        }

        Element rowHeaders = doc.createElement("rh");
        rowHeaders.setAttribute("pi", "1");
        rowHeaders.setAttribute("pc", String.valueOf(rows.size()));
        grid.appendChild(rowHeaders);
        for (int r = 0; r < rows.size(); r++) {
            Element rw = doc.createElement("rw");
            rw.setAttribute("o", String.valueOf(r + 1));
            rowHeaders.appendChild(rw);
            for (int level = 0; level < layout.rows.size(); level++) {
                unitHeader(doc, rw, report, layout.rows.get(level), rows.get(r)[level], r + 1);
            }
            for (int[] column : columns) {
                int metric = metricOf(layout.rows, rows.get(r));
                if (metric == METRICS) {
                    metric = metricOf(layout.columns, column);
                }
                Element mv = doc.createElement("mv");
                rw.appendChild(mv);
                if (metric == METRICS) {
                    continue;
                }
                String value = value(report, layout.rows, rows.get(r), layout.columns, column, metric);
                Column c = report.columns.get(metric);
                mv.setAttribute("rdv", value);
                if (c.format.length() > 0) {
                    mv.setAttribute("class", formatClass(metric));
                }
                mv.setTextContent(c.display(value));
            }
        }
        // the number formats as in the report's own grid
        grid.appendChild(doc.importNode(grid(doc, report, true).getElementsByTagName("fmts").item(0), true));
        return grid;
    }

    /** The template of a report's view in a layout, as viewReport writes the report's own. */
    private Element viewReport(Document doc, Item report, Layout layout) {
        Element viewReport = doc.createElement("view_report");
        Element template = doc.createElement("view_template");
        viewReport.appendChild(template);
        Element axes = doc.createElement("axe");
        template.appendChild(axes);
        for (int a = 1; a <= 2; a++) {
            Element ax = doc.createElement("ax");
            ax.setAttribute("ix", String.valueOf(a));
            axes.appendChild(ax);
            for (int unit : a == 1 ? layout.rows : layout.columns) {
                Element tu = doc.createElement("tu");
                ax.appendChild(tu);
                if (unit != METRICS) {
                    Element attribute = doc.createElement("template_attribute");
                    tu.appendChild(attribute);
                    Element at = doc.createElement("at");
                    at.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + unit));
                    attribute.appendChild(at);
                    continue;
                }
                Element metrics = doc.createElement("mts");
                tu.appendChild(metrics);
                for (int i = 0; i < report.columns.size(); i++) {
                    if (report.columns.get(i).attribute) {
                        continue;
                    }
                    Element metric = doc.createElement("template_metric");
                    metrics.appendChild(metric);
                    Element mt = doc.createElement("mt");
                    mt.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + i));
                    metric.appendChild(mt);
                    Element alias = doc.createElement("alias");
                    alias.setTextContent(report.columns.get(i).name);
                    metric.appendChild(alias);
                }
            }
        }
        return viewReport;
    }

    private static Element axis(Document doc, Element layout, int index) {
        Element ax = doc.createElement("ax");
        ax.setAttribute("ix", String.valueOf(index));
        layout.appendChild(ax);
        return ax;
    }

    private static Element title(Document doc, Element axis, int unitType, int unitIndex, int headerCount) {
        Element t = doc.createElement("t");
        t.setAttribute("tp", String.valueOf(unitType));
        t.setAttribute("spn", "1");
        t.setAttribute("ui", String.valueOf(unitIndex));
        t.setAttribute("hc", String.valueOf(headerCount));
        axis.appendChild(t);
        return t;
    }

    /** A header {@code <h>} of one row and one column, with its empty form value {@code <fv>}. */
    private static Element header(Document doc, Element parent, int ordinal) {
        Element h = doc.createElement("h");
        h.setAttribute("rs", "1");
        h.setAttribute("csp", "1");
        h.setAttribute("o", String.valueOf(ordinal));
        h.appendChild(doc.createElement("fv"));
        parent.appendChild(h);
        return h;
    }

    private static String cell(String[] row, int column) {
        return column < row.length ? row[column] : "";
    }

    private static String formatClass(int column) {
        return "m" + column;
    }

    /**
     * The projects of the server, as WebProjectInstancesImpl's project list parser reads them: an
     * {@code sp} element per project at depth 3 ({@code pgd} id, {@code pn} name, {@code ps} status,
     * {@code pid} number) with the {@code server} hosting it at depth 4.
     */
    String projects(String serverName) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element sps = doc.createElement("sps");
        mi.appendChild(sps);
        Element sp = doc.createElement("sp");
        sp.setAttribute("pgd", projectId);
        sp.setAttribute("pn", projectName);
        sp.setAttribute("ps", "0");
        sp.setAttribute("pid", "1");
        sps.appendChild(sp);
        Element server = doc.createElement("server");
        server.setAttribute("n", serverName);
        sp.appendChild(server);
        return toXML(doc);
    }

    static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
    }

    static String toXML(Document doc) throws Exception {
        Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
