/*
 * Stands in for the back-end analytics server (called Intelligence Server in the code): the data
 * it serves. Loaded from a small XML file (backend-data.xml beside this class): the server
 * version, one project, users with passwords, privilege bits and property sets, folders holding reports,
 * documents, attributes and metrics, the rows and prompts of each report. The answers to the XML commands are built
 * from it.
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
        /** The prompts of a report, answered before it gives its rows. */
        List<Prompt> prompts = new ArrayList<Prompt>();

        /** The index of the column of that name, -1 for none. */
        int column(String name) {
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).name.equals(name)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * A prompt of a report on one of its columns: a value prompt (kind "value") keeps the rows
     * whose value in the column is at least the answer, an element prompt (kind "elements") the
     * rows whose value is one of the elements chosen. An empty answer keeps every row.
     */
    static class Prompt {
        String id;
        String title;
        boolean elements;
        String column;
    }

    /**
     * A subscription: the delivery of a report or document to its owner, by email (delivery type
     * 1) or to a file (2).
     */
    static class Subscription {
        String id;
        String name;
        String owner;
        String content;
        int deliveryType;
    }

    String version;
    String projectId;
    String projectName;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Item> items = new LinkedHashMap<String, Item>();
    /** The subscriptions of all users. */
    final List<Subscription> subscriptions = new ArrayList<Subscription>();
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
        NodeList subscriptions = root.getElementsByTagName("subscription");
        for (int i = 0; i < subscriptions.getLength(); i++) {
            Element e = (Element) subscriptions.item(i);
            Subscription subscription = new Subscription();
            subscription.id = e.getAttribute("id");
            subscription.name = e.getAttribute("name");
            subscription.owner = e.getAttribute("owner");
            subscription.content = e.getAttribute("content");
            subscription.deliveryType = Integer.parseInt(e.getAttribute("deliveryType"));
            data.subscriptions.add(subscription);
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

    /**
     * The object information of a user, as the object source reads a user it looks up by id:
     * {@code <mi rfd="1"><in><oi id did tp="34" stp="8704" n ab mf="1"/></in></mi>}.
     */
    String userInfo(User user) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        mi.setAttribute("rfd", "1");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element oi = doc.createElement("oi");
        oi.setAttribute("id", "1");
        oi.setAttribute("did", user.id);
        oi.setAttribute("tp", String.valueOf(TYPE_USER));
        oi.setAttribute("stp", String.valueOf(SUBTYPE_USER));
        oi.setAttribute("n", user.fullName);
        oi.setAttribute("ab", user.login);
        oi.setAttribute("hid", "0");
        oi.setAttribute("mf", "1");
        in.appendChild(oi);
        return toXML(doc);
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
        } else if ("attribute".equals(tag)) {
            item.type = TYPE_ATTRIBUTE;
            item.subType = SUBTYPE_ATTRIBUTE;
        } else if ("metric".equals(tag)) {
            item.type = TYPE_METRIC;
            item.subType = SUBTYPE_METRIC;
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
            } else if ("prompt".equals(childTag)) {
                item.prompts.add(prompt((Element) n, item));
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
            appendList(doc, mi, in, item.children, 2);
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
        vw.appendChild(grid(doc, report, true));
        if (request != null && (parseInt(request.getAttribute("resf")) & RESULT_FLAG_TEMPLATE) != 0) {
            rit.appendChild(viewReport(doc, report));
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
     * ({@code <ax ix="2"><tu><mts><template_metric><mt rfd/>}), referring to the objects of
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

    /**
     * Subscriptions as the subscription parsers read them: in the root element (its cn the count
     * of subscriptions), the objects they refer to ({@code <mi><in><oi id did tp stp n/>}: their
     * contents and owners), then a
     * {@code <subscription id n tp delivery_type>} each with its owner {@code <ow rfd/>} and
     * content {@code <content rfd/>}.
     */
    String subscriptions(String rootTag, List<Subscription> list) throws Exception {
        Document doc = newDocument();
        Element root = doc.createElement(rootTag);
        // the count, which the list in count mode is read for
        root.setAttribute("cn", String.valueOf(list.size()));
        doc.appendChild(root);
        Element mi = doc.createElement("mi");
        root.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        List<String> refs = new ArrayList<String>();
        for (Subscription subscription : list) {
            Element element = doc.createElement("subscription");
            element.setAttribute("id", subscription.id);
            element.setAttribute("n", subscription.name);
            element.setAttribute("tp", "1");
            element.setAttribute("delivery_type", String.valueOf(subscription.deliveryType));
            Element owner = doc.createElement("ow");
            owner.setAttribute("rfd", reference(doc, in, refs, subscription.owner));
            element.appendChild(owner);
            Element content = doc.createElement("content");
            content.setAttribute("rfd", reference(doc, in, refs, subscription.content));
            element.appendChild(content);
            root.appendChild(element);
        }
        return toXML(doc);
    }

    /** The reference of a user or an object in {@code in}, added the first time. */
    private String reference(Document doc, Element in, List<String> refs, String id) {
        if (!refs.contains(id)) {
            refs.add(id);
            Element oi;
            User user = findUserById(id);
            if (user != null) {
                oi = doc.createElement("oi");
                oi.setAttribute("did", user.id);
                oi.setAttribute("tp", String.valueOf(TYPE_USER));
                oi.setAttribute("stp", String.valueOf(SUBTYPE_USER));
                oi.setAttribute("n", user.fullName);
                oi.setAttribute("ab", user.login);
                oi.setAttribute("hid", "0");
            } else {
                oi = oi(doc, items.get(id), 0);
            }
            oi.setAttribute("id", String.valueOf(refs.size()));
            in.appendChild(oi);
        }
        return String.valueOf(refs.indexOf(id) + 1);
    }

    static final int TYPE_PROMPT = 10;
    /** The subtypes of a prompt of numbers and of an element prompt, and their prompt types. */
    static final int SUBTYPE_PROMPT_NUMBER = 2562;
    static final int SUBTYPE_PROMPT_ELEMENTS = 2567;
    static final int PROMPT_TYPE_NUMBER = 2;
    static final int PROMPT_TYPE_ELEMENTS = 7;
    /** The data type of the answer of a prompt of numbers. */
    static final int DATA_TYPE_NUMBER = 22;

    private static Prompt prompt(Element e, Item report) {
        Prompt prompt = new Prompt();
        prompt.id = e.getAttribute("id");
        prompt.title = e.getAttribute("title");
        prompt.elements = "elements".equals(e.getAttribute("kind"));
        prompt.column = e.getAttribute("column");
        return prompt;
    }

    /**
     * The prompts of a report, as the prompts collection reads them: {@code <mi><in>} with an
     * {@code <oi tp="10" stp did n>} for each, holding the prompt's own {@code <mi>}: in
     * {@code <in>} the attribute an element prompt chooses from, then {@code <pif pin pt ttl>} with
     * the restriction ({@code <res dt>}) of a value prompt, or the origin ({@code <or><at rfd>}) of
     * an element prompt with the elements of its column as suggested answer
     * ({@code <pa il="1"><mi><es><e ei disp_n/>}), and the answer given ({@code <pa ia="1">}) when
     * there is one (answers: one list of values for each prompt, null when not answered).
     */
    Element prompts(Document doc, Item report, List<List<String>> answers) {
        Element mi = doc.createElement("mi");
        Element in = doc.createElement("in");
        mi.appendChild(in);
        for (int p = 0; p < report.prompts.size(); p++) {
            Prompt prompt = report.prompts.get(p);
            Column column = report.columns.get(Math.max(0, report.column(prompt.column)));
            Element oi = doc.createElement("oi");
            oi.setAttribute("id", String.valueOf(p + 1));
            oi.setAttribute("did", prompt.id);
            oi.setAttribute("tp", String.valueOf(TYPE_PROMPT));
            oi.setAttribute("stp", String.valueOf(prompt.elements ? SUBTYPE_PROMPT_ELEMENTS : SUBTYPE_PROMPT_NUMBER));
            oi.setAttribute("n", prompt.title);
            oi.setAttribute("pjid", projectId);
            in.appendChild(oi);
            Element own = doc.createElement("mi");
            oi.appendChild(own);
            Element ownIn = doc.createElement("in");
            own.appendChild(ownIn);
            Element pif = doc.createElement("pif");
            pif.setAttribute("pin", String.valueOf(p + 1));
            pif.setAttribute("pt", String.valueOf(prompt.elements ? PROMPT_TYPE_ELEMENTS : PROMPT_TYPE_NUMBER));
            pif.setAttribute("ttl", prompt.title);
            pif.setAttribute("mn", prompt.title);
            List<String> answer = answers == null || p >= answers.size() ? null : answers.get(p);
            pif.setAttribute("cl", answer == null ? "0" : "1");
            // an answer is not required and was not canceled; no reuse of earlier answers; the
            // prompt is used
            pif.setAttribute("ain", "0");
            pif.setAttribute("icn", "0");
            pif.setAttribute("ru", "0");
            pif.setAttribute("usd", "1");
            own.appendChild(pif);
            // where the prompt is used: the report, its main (prime) location
            Element loc = doc.createElement("loc");
            loc.setAttribute("did", report.id);
            loc.setAttribute("tp", String.valueOf(report.type));
            loc.setAttribute("pin", String.valueOf(p + 1));
            loc.setAttribute("ipm", "1");
            pif.appendChild(loc);
            if (prompt.elements) {
                Element attribute = doc.createElement("oi");
                attribute.setAttribute("id", "1");
                attribute.setAttribute("did", columnObjectId(report, column));
                attribute.setAttribute("tp", String.valueOf(TYPE_ATTRIBUTE));
                attribute.setAttribute("stp", String.valueOf(SUBTYPE_ATTRIBUTE));
                attribute.setAttribute("n", column.name);
                attribute.setAttribute("pjid", projectId);
                attribute.setAttribute("hid", "0");
                ownIn.appendChild(attribute);
                Element or = doc.createElement("or");
                Element at = doc.createElement("at");
                at.setAttribute("rfd", "1");
                or.appendChild(at);
                pif.appendChild(or);
                List<String> values = new ArrayList<String>();
                int index = report.column(prompt.column);
                for (String[] row : report.rows) {
                    if (!values.contains(cell(row, index))) {
                        values.add(cell(row, index));
                    }
                }
                pif.appendChild(elementsAnswer(doc, "il", report, column, values));
                if (answer != null) {
                    pif.appendChild(elementsAnswer(doc, "ia", report, column, answer));
                }
            } else {
                Element res = doc.createElement("res");
                res.setAttribute("dt", String.valueOf(DATA_TYPE_NUMBER));
                pif.appendChild(res);
                if (answer != null) {
                    Element pa = doc.createElement("pa");
                    pa.setAttribute("ia", "1");
                    pa.setTextContent(answer.isEmpty() ? "" : answer.get(0));
                    pif.appendChild(pa);
                }
            }
        }
        return mi;
    }

    /** An answer of an element prompt: {@code <pa flag="1"><mi><es cc><e ei disp_n/>...}. */
    private static Element elementsAnswer(Document doc, String flag, Item report, Column column, List<String> values) {
        Element pa = doc.createElement("pa");
        pa.setAttribute(flag, "1");
        Element mi = doc.createElement("mi");
        pa.appendChild(mi);
        Element es = doc.createElement("es");
        es.setAttribute("cc", String.valueOf(values.size()));
        mi.appendChild(es);
        for (String value : values) {
            Element e = doc.createElement("e");
            e.setAttribute("disp_id", String.valueOf(es.getChildNodes().getLength() + 1));
            e.setAttribute("ei", elementId(report, column, value));
            e.setAttribute("disp_n", value);
            // an element of an attribute (type 1), no children, shown, not expanded
            e.setAttribute("emt", "1");
            e.setAttribute("ra_hcd", "0");
            e.setAttribute("hid", "0");
            e.setAttribute("epd", "0");
            es.appendChild(e);
        }
        return pa;
    }

    /**
     * The id of an element of a column, in the long form BB:attribute id:value ("*" and ":" of
     * the value escaped with "*").
     */
    private static String elementId(Item report, Column column, String value) {
        return "BB:" + columnObjectId(report, column) + ":" + value.replace("*", "**").replace(":", "*:");
    }

    /** The value of an element id of the long form (see elementId). */
    static String elementValue(String elementId) {
        String escaped = elementId.length() > 36 && elementId.startsWith("BB:") ? elementId.substring(36) : "";
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            value.append(c == '*' && i + 1 < escaped.length() ? escaped.charAt(++i) : c);
        }
        return value.toString();
    }

    /**
     * A copy of a report that keeps the rows its prompts' answers let through: a value prompt the
     * rows whose value in its column is at least the answer, an element prompt those whose value
     * is one of the answer's; an empty answer keeps every row.
     */
    Item answered(Item report, List<List<String>> answers) {
        Item copy = new Item();
        copy.id = report.id;
        copy.name = report.name;
        copy.description = report.description;
        copy.type = report.type;
        copy.subType = report.subType;
        copy.parent = report.parent;
        copy.columns = report.columns;
        for (String[] row : report.rows) {
            boolean kept = true;
            for (int p = 0; p < report.prompts.size() && p < answers.size(); p++) {
                Prompt prompt = report.prompts.get(p);
                List<String> answer = answers.get(p);
                String value = cell(row, report.column(prompt.column));
                if (answer == null || answer.isEmpty() || answer.get(0).length() == 0) {
                    continue;
                }
                if (prompt.elements) {
                    kept &= answer.contains(value);
                } else {
                    try {
                        kept &= new java.math.BigDecimal(value).compareTo(new java.math.BigDecimal(answer.get(0).trim())) >= 0;
                    } catch (NumberFormatException e) {
                        kept = false;
                    }
                }
            }
            if (kept) {
                copy.rows.add(row);
            }
        }
        return copy;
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
