/*
 * Stands in for the back-end analytics server (called Intelligence Server in the code): the data
 * it serves. Loaded from a small XML file (backend-data.xml beside this class): the server
 * version, one project, users with passwords, privilege bits and property sets, folders holding reports,
 * documents, attributes and metrics, the rows and prompts of each report, and the intelligent cubes with
 * their rows. The answers to the XML commands are built from it.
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
    static final int TYPE_SEARCH = 39;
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
        /** The user's locale id, "" for the server's. */
        String locale = "";
        List<Integer> privileges = new ArrayList<Integer>();
        /** The user's property sets: id, name, then the property names and values in pairs. */
        List<String[]> propertySets = new ArrayList<String[]>();
    }

    /** A column of a report: an attribute (a row header) or a metric with its number format. */
    static class Column {
        String name;
        boolean attribute;
        String format = "";
        /** What the working set says of the column's unit: passThrough, locked ("1"), arity; "" for none. */
        String passThrough = "";
        String locked = "";
        String arity = "";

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
        /** When the stand-in made the object: loaded it from its data, or saved it. */
        long modified = System.currentTimeMillis();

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
    /** The server's locale id, the regional settings of a session its user sets none of. */
    String locale;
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
        data.locale = root.getAttribute("locale");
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
            user.locale = e.getAttribute("locale");
            for (String bit : e.getAttribute("privileges").trim().split("\\s+")) {
                if (bit.length() > 0) {
                    user.privileges.add(Integer.valueOf(bit));
                }
            }
            data.users.put(user.login.toLowerCase(), user);
            readPropertySets(e, user);
        }
        data.readGroups(root);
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
        data.loadCubes(root);
        data.loadServerSettings(root);
        data.loadServerDefinition(root);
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

    static final int SUBTYPE_GROUP = 8705;

    /** A user group: its members are user and group ids. */
    static class Group {
        String id;
        String name;
        String description = "";
        List<String> members = new ArrayList<String>();
    }

    /** The user groups, by id (upper case). */
    final Map<String, Group> groups = new LinkedHashMap<String, Group>();

    /** The group elements of the data file: {@code <group id name description members="id id"/>}. */
    void readGroups(Element root) {
        NodeList list = root.getElementsByTagName("group");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Group group = new Group();
            group.id = e.getAttribute("id");
            group.name = e.getAttribute("name");
            group.description = e.getAttribute("description");
            for (String member : e.getAttribute("members").trim().split("\\s+")) {
                if (member.length() > 0) {
                    group.members.add(member.toUpperCase());
                }
            }
            groups.put(group.id.toUpperCase(), group);
        }
    }

    /**
     * The groups whose name matches the pattern ("*" stands for any characters, case ignored),
     * when the types ask for groups (type 34 or subtype 8705).
     */
    List<Item> searchGroups(String pattern, List<Integer> types) {
        String regex = "(?i)" + java.util.regex.Pattern.quote(pattern == null || pattern.length() == 0 ? "*" : pattern)
                .replace("*", "\\E.*\\Q");
        List<Item> found = new ArrayList<Item>();
        if (types.contains(TYPE_USER) || types.contains(SUBTYPE_GROUP)) {
            for (Group group : groups.values()) {
                if (group.name.matches(regex)) {
                    found.add(userEntity(group.id));
                }
            }
        }
        return found;
    }

    static final int TYPE_PROJECT = 32;
    static final int TYPE_SECURITY_FILTER = 58;
    static final int SUBTYPE_SECURITY_FILTER = 14848;

    /** The project as an object of type 32. */
    Item projectItem() {
        Item item = new Item();
        item.id = projectId;
        item.name = projectName;
        item.type = TYPE_PROJECT;
        return item;
    }

    /**
     * The security filter of each project of a user: user id to project id to filter id (upper
     * case), as the user-account requests set them.
     */
    final Map<String, Map<String, String>> securityFilters = new LinkedHashMap<String, Map<String, String>>();

    /**
     * The answer to the user-account requests of one {@code <sud>}: each {@code <user_acct_svc>}
     * names its method, the user {@code <u did>} and what it applies to. 2 deletes the user or group,
     * 3 and 4 add the user to the group {@code <ug did>} or remove it, 5 and 6 set or remove the
     * user's security filter for a project ({@code <security_filter_map sf_id pid>}), 7 lists the
     * user's security filters. Null when a method is not known, or names no known user or group.
     */
    String submitUserDelta(Element sud) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element results = doc.createElement("user_acct_svc_results");
        mi.appendChild(results);
        NodeList services = sud.getElementsByTagName("user_acct_svc");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            String method = childText(service, "user_acct_svc_method");
            String user = childAttribute(service, "u", "did").toUpperCase();
            String group = childAttribute(service, "ug", "did").toUpperCase();
            String filter = childAttribute(service, "security_filter_map", "sf_id").toUpperCase();
            String project = childAttribute(service, "security_filter_map", "pid").toUpperCase();
            if (userEntity(user) == null) {
                return null;
            }
            if ("2".equals(method)) {
                User removed = findUserById(user);
                if (removed != null) {
                    users.remove(removed.login.toLowerCase());
                }
                groups.remove(user);
                securityFilters.remove(user);
                for (Group g : groups.values()) {
                    g.members.remove(user);
                }
            } else if ("3".equals(method) || "4".equals(method)) {
                Group g = groups.get(group);
                if (g == null) {
                    return null;
                }
                g.members.remove(user);
                if ("3".equals(method)) {
                    g.members.add(user);
                }
            } else if ("5".equals(method) || "6".equals(method)) {
                Item item = items.get(filter);
                if (item == null || item.type != TYPE_SECURITY_FILTER) {
                    return null;
                }
                Map<String, String> map = securityFilters.computeIfAbsent(user, k -> new LinkedHashMap<String, String>());
                if ("5".equals(method)) {
                    map.put(project, filter);
                } else if (filter.equals(map.get(project))) {
                    map.remove(project);
                }
            } else if ("7".equals(method)) {
                // the project and the filter in <in>, each under its id as its reference, which
                // security_filter_map names
                Map<String, String> map = securityFilters.getOrDefault(user, new LinkedHashMap<String, String>());
                for (Map.Entry<String, String> e : map.entrySet()) {
                    Item item = items.get(e.getValue());
                    if (item == null || !e.getKey().equalsIgnoreCase(projectId)) {
                        continue;
                    }
                    for (Item object : new Item[] { projectItem(), item }) {
                        Element info = oi(doc, object, 0);
                        info.setAttribute("id", object.id);
                        in.appendChild(info);
                    }
                    Element entry = doc.createElement("security_filter_map");
                    entry.setAttribute("sf_id", item.id);
                    entry.setAttribute("pid", projectId);
                    results.appendChild(entry);
                }
            } else {
                return null;
            }
        }
        return toXML(doc);
    }

    private static String childText(Element e, String tag) {
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String childAttribute(Element e, String tag, String attribute) {
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : ((Element) list.item(0)).getAttribute(attribute);
    }

    static final int TYPE_LINK = 52;
    static final int TYPE_SECURITY_ROLE = 44;
    static final int TYPE_DB_ROLE = 29;
    static final int TYPE_DB_CONNECTION = 31;
    static final int TYPE_LOCALE = 45;
    /** The system links (EnumDSSXMLSystemLinkMap): security roles, connection maps, localized ones. */
    static final int LINK_SECURITY_ROLES = 2;
    static final int LINK_CONNECTION_MAP = 19;
    static final int LINK_LOCALIZED_CONNECTION_MAP = 23;

    /** The object types of the keys of each link's items, by link type. */
    static final Map<Integer, int[]> LINK_KEYS = new LinkedHashMap<Integer, int[]>();
    static {
        LINK_KEYS.put(BackEndData.LINK_SECURITY_ROLES, new int[] { BackEndData.TYPE_PROJECT, BackEndData.TYPE_USER, BackEndData.TYPE_SECURITY_ROLE });
        LINK_KEYS.put(BackEndData.LINK_CONNECTION_MAP, new int[] { BackEndData.TYPE_DB_ROLE, BackEndData.TYPE_USER, BackEndData.TYPE_PROJECT, BackEndData.TYPE_DB_CONNECTION, BackEndData.TYPE_DB_LOGIN });
        LINK_KEYS.put(BackEndData.LINK_LOCALIZED_CONNECTION_MAP,
                new int[] { BackEndData.TYPE_DB_ROLE, BackEndData.TYPE_USER, BackEndData.TYPE_PROJECT, BackEndData.TYPE_DB_CONNECTION, BackEndData.TYPE_DB_LOGIN, BackEndData.TYPE_LOCALE });
    }

    /** The items of each link, by link type: each item the ids of its keys (upper case). */
    final Map<Integer, List<List<String>>> linkItems = new LinkedHashMap<Integer, List<List<String>>>();

    /** The id of the system link of a link type: derived from the project and the type. */
    String linkId(int linkType) {
        return java.util.UUID.nameUUIDFromBytes((projectId + "/link/" + linkType).getBytes(java.nio.charset.StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }

    /** The type of the link of this id, or 0. */
    int linkType(String id) {
        for (int type : LINK_KEYS.keySet()) {
            if (linkId(type).equalsIgnoreCase(id)) {
                return type;
            }
        }
        return 0;
    }

    /**
     * A link as an object (type 52): {@code <mi><in><oi/></in><lnk><tp tp/>...} with the types of
     * its keys; null for another id.
     */
    String linkInfo(String id) throws Exception {
        int linkType = linkType(id);
        if (linkType == 0) {
            return null;
        }
        Item item = new Item();
        item.id = linkId(linkType);
        item.name = "Link " + linkType;
        item.type = TYPE_LINK;
        Document doc = newDocument();
        Element mi = selfInfo(doc, item);
        Element lnk = doc.createElement("lnk");
        mi.appendChild(lnk);
        for (int type : LINK_KEYS.get(linkType)) {
            Element tp = doc.createElement("tp");
            tp.setAttribute("tp", String.valueOf(type));
            lnk.appendChild(tp);
        }
        return toXML(doc);
    }

    /** Any object of the data by id: a user or group, the project, or a folder item. */
    Item anyObject(String id) {
        Item item = userEntity(id);
        if (item == null && projectId.equalsIgnoreCase(id)) {
            item = projectItem();
        }
        return item != null ? item : items.get(id.toUpperCase());
    }

    /**
     * The items of a link ({@code <gli><lis did><uc><oi did/>...}) whose keys include every object
     * of uc (all items without uc): {@code <lis><in><oi id/>...</in><li><oi rfd/>...</li>...};
     * null for an unknown link.
     */
    String linkItems(Element gli) throws Exception {
        NodeList lis = gli.getElementsByTagName("lis");
        int linkType = lis.getLength() == 0 ? 0 : linkType(((Element) lis.item(0)).getAttribute("did"));
        if (linkType == 0) {
            return null;
        }
        List<String> wanted = new ArrayList<String>();
        NodeList uc = ((Element) lis.item(0)).getElementsByTagName("oi");
        for (int i = 0; i < uc.getLength(); i++) {
            wanted.add(((Element) uc.item(i)).getAttribute("did").toUpperCase());
        }
        Document doc = newDocument();
        Element root = doc.createElement("lis");
        doc.appendChild(root);
        Element in = doc.createElement("in");
        root.appendChild(in);
        Map<String, Integer> refs = new LinkedHashMap<String, Integer>();
        for (List<String> keys : linkItems.getOrDefault(linkType, new ArrayList<List<String>>())) {
            if (!keys.containsAll(wanted)) {
                continue;
            }
            Element li = doc.createElement("li");
            for (String key : keys) {
                Item object = anyObject(key);
                if (object == null) {
                    continue;
                }
                if (!refs.containsKey(key)) {
                    refs.put(key, refs.size() + 1);
                    in.appendChild(oi(doc, object, refs.get(key)));
                }
                Element ref = doc.createElement("oi");
                ref.setAttribute("rfd", String.valueOf(refs.get(key)));
                li.appendChild(ref);
            }
            root.appendChild(li);
        }
        return toXML(doc);
    }

    /**
     * Saves link items ({@code <lis did><li><oi did tp/>...</li>...}): an item whose keys are all
     * known objects joins the link unless it holds one with the same keys. False for an unknown link.
     */
    boolean setLinkItems(Element sli) {
        NodeList lis = sli.getElementsByTagName("lis");
        int linkType = lis.getLength() == 0 ? 0 : linkType(((Element) lis.item(0)).getAttribute("did"));
        if (linkType == 0) {
            return false;
        }
        List<List<String>> list = linkItems.computeIfAbsent(linkType, k -> new ArrayList<List<String>>());
        NodeList lines = ((Element) lis.item(0)).getElementsByTagName("li");
        for (int i = 0; i < lines.getLength(); i++) {
            List<String> keys = new ArrayList<String>();
            for (Node n = lines.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "oi".equals(n.getNodeName())) {
                    String key = ((Element) n).getAttribute("did").toUpperCase();
                    if (anyObject(key) != null) {
                        keys.add(key);
                    }
                }
            }
            if (keys.size() == LINK_KEYS.get(linkType).length && !list.contains(keys)) {
                list.add(keys);
            }
        }
        return true;
    }

    /**
     * The elements of an attribute ({@code <ge atid bb bc>}): the distinct values of the report
     * columns of the attribute's name, in the order the rows hold them, from block begin bb (from 1)
     * and at most bc of them (-1: all). The answer is {@code <mi><in><oi/></in><es cc><at rfd/><e ei
     * emt disp_n disp_id/>...}, an element id being BB:, the attribute id, : and the value (* escaping
     * its colons); only the values its filter lets through (see passesFilter). Null when the
     * attribute is not known.
     */
    String elements(Element ge) throws Exception {
        Item attribute = items.get(ge.getAttribute("atid"));
        if (attribute == null || attribute.type != TYPE_ATTRIBUTE) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (Item report : items.values()) {
            for (int c = 0; c < report.columns.size(); c++) {
                if (report.columns.get(c).attribute && report.columns.get(c).name.equalsIgnoreCase(attribute.name)) {
                    for (String[] row : report.rows) {
                        if (c < row.length && !values.contains(row[c])) {
                            values.add(row[c]);
                        }
                    }
                }
            }
        }
        values.removeIf(value -> !passesFilter(ge, value));
        int begin = Math.max(1, parseInt(ge.getAttribute("bb")));
        int count = ge.getAttribute("bc").length() == 0 ? -1 : parseInt(ge.getAttribute("bc"));
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        in.appendChild(oi(doc, attribute, 1));
        Element es = doc.createElement("es");
        es.setAttribute("cc", String.valueOf(values.size()));
        mi.appendChild(es);
        Element at = doc.createElement("at");
        at.setAttribute("rfd", "1");
        es.appendChild(at);
        for (int i = begin - 1; i < values.size() && (count < 0 || i < begin - 1 + count); i++) {
            Element e = doc.createElement("e");
            e.setAttribute("ei", "BB:" + attribute.id + ":" + values.get(i).replace(":", "*:"));
            e.setAttribute("emt", "1");
            e.setAttribute("disp_n", values.get(i));
            e.setAttribute("disp_id", String.valueOf(i + 1));
            es.appendChild(e);
        }
        return toXML(doc);
    }

    /**
     * Whether a value passes the filter of an element request ({@code <f><mi><exp><nd>}, as a search
     * pattern builds it): operator nodes of And (19) and Or (20), form qualifications of Contains
     * (76, in any case) or Like (18, * and ? as wildcards) on a constant. Both forms of an element,
     * ID and DESC, are its value. With no filter every value passes.
     */
    private static boolean passesFilter(Element ge, String value) {
        NodeList exp = ge.getElementsByTagName("exp");
        Node root = exp.getLength() == 0 ? null : ((Element) exp.item(0)).getElementsByTagName("nd").item(0);
        return root == null || passes((Element) root, value.toLowerCase());
    }

    private static boolean passes(Element node, String value) {
        List<Element> operands = new ArrayList<Element>();
        String function = "";
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("nd".equals(n.getNodeName())) {
                operands.add((Element) n);
            } else if ("op".equals(n.getNodeName())) {
                function = ((Element) n).getAttribute("fnt");
            }
        }
        if ("19".equals(function) || "20".equals(function)) {
            boolean any = false;
            boolean all = true;
            for (Element operand : operands) {
                boolean passed = passes(operand, value);
                any |= passed;
                all &= passed;
            }
            return "20".equals(function) ? any : all;
        }
        NodeList constant = node.getElementsByTagName("cst");
        String pattern = constant.getLength() == 0 ? "" : constant.item(0).getTextContent().toLowerCase();
        if ("18".equals(function)) {
            return value.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
        }
        return !"76".equals(function) || value.contains(pattern);
    }

    static final int TYPE_DB_LOGIN = 30;
    static final int SUBTYPE_DB_LOGIN = 7680;

    /**
     * Saves a new security filter (type 58) or database login (type 30) sent as {@code <sao n tp
     * fid><mi><in><oi did/>...}: the first object info is the object, named n, put in the folder
     * fid, where searches and folder listings then find it. The answer is the saved object's id;
     * null when the type is another, the folder is not known or holds an object of that name and
     * type.
     */
    String saveAs(Element sao) throws Exception {
        int type = parseInt(sao.getAttribute("tp"));
        NodeList ois = sao.getElementsByTagName("oi");
        if (type != TYPE_SECURITY_FILTER && type != TYPE_DB_LOGIN || ois.getLength() == 0) {
            return null;
        }
        Item item = new Item();
        item.id = ((Element) ois.item(0)).getAttribute("did").toUpperCase();
        item.name = sao.getAttribute("n");
        item.description = ((Element) ois.item(0)).getAttribute("des");
        item.type = type;
        item.subType = type == TYPE_SECURITY_FILTER ? SUBTYPE_SECURITY_FILTER : SUBTYPE_DB_LOGIN;
        return addToFolder(sao.getAttribute("fid"), item) == null ? null : item.id;
    }

    /**
     * Puts a new item (its id, name and type set) in the folder folderId, where folder listings and
     * searches find it; null when the folder is not known or holds an item of that name and type.
     */
    private Item addToFolder(String folderId, Item item) {
        Item folder = items.get(folderId);
        if (folder == null || folder.type != TYPE_FOLDER) {
            return null;
        }
        for (Item child : folder.children) {
            if (child.type == item.type && child.name.equalsIgnoreCase(item.name)) {
                return null;
            }
        }
        item.parent = folder;
        folder.children.add(item);
        items.put(item.id, item);
        return item;
    }

    /**
     * Saves a report instance (svas) as a new report named name in the folder folderId: its
     * columns, rows and unanswered prompts, so folder listings, searches and report runs find it.
     * The answer is the new report's id; null when the folder is not known or holds a report of
     * that name.
     */
    String saveReport(Item instance, String folderId, String name, String description) {
        if (name.length() == 0) {
            return null;
        }
        Item report = new Item();
        report.id = BackEndServer.newId();
        report.name = name;
        report.description = description;
        report.type = TYPE_REPORT;
        report.subType = instance.subType;
        report.columns = instance.columns;
        report.rows = new ArrayList<String[]>(instance.rows);
        report.prompts = instance.prompts;
        return addToFolder(folderId, report) == null ? null : report.id;
    }

    /** A user or a group of this id as an object of type 34 (subtype 8704 or 8705), or null. */
    Item userEntity(String id) {
        User user = findUserById(id);
        Group group = groups.get(id.toUpperCase());
        if (user == null && group == null) {
            return null;
        }
        Item item = new Item();
        item.id = user != null ? user.id : group.id;
        item.name = user != null ? user.fullName : group.name;
        item.description = user != null ? "" : group.description;
        item.type = TYPE_USER;
        item.subType = user != null ? SUBTYPE_USER : SUBTYPE_GROUP;
        return item;
    }

    /**
     * A user or a group as the user-entity handler reads it: its object info, then
     * {@code <u><user_full_name/><parents cn><oi did tp stp n/>...</parents>} and for a group
     * {@code <members cn><oi .../>...</members>}.
     */
    String userEntityInfo(String id) throws Exception {
        Item item = userEntity(id);
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        mi.setAttribute("rfd", "1");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element self = oi(doc, item, 1);
        self.setAttribute("mf", "1");
        if (item.subType == SUBTYPE_USER) {
            self.setAttribute("ab", findUserById(id).login);
        }
        in.appendChild(self);
        Element u = doc.createElement("u");
        mi.appendChild(u);
        Element fullName = doc.createElement("user_full_name");
        fullName.setTextContent(item.name);
        u.appendChild(fullName);
        if (item.subType == SUBTYPE_USER) {
            appendPrivileges(doc, u, findUserById(id));
        }
        List<Item> parents = new ArrayList<Item>();
        for (Group group : groups.values()) {
            if (group.members.contains(item.id.toUpperCase())) {
                parents.add(userEntity(group.id));
            }
        }
        appendEntities(doc, u, "parents", parents);
        if (item.subType == SUBTYPE_GROUP) {
            List<Item> members = new ArrayList<Item>();
            for (String member : groups.get(item.id.toUpperCase()).members) {
                if (userEntity(member) != null) {
                    members.add(userEntity(member));
                }
            }
            appendEntities(doc, u, "members", members);
        }
        return toXML(doc);
    }

    /** The privileges granted to the user itself: {@code <privileges cn><privilege>id</privilege>...}. */
    private static void appendPrivileges(Document doc, Element u, User user) {
        Element list = doc.createElement("privileges");
        list.setAttribute("cn", String.valueOf(user.privileges.size()));
        u.appendChild(list);
        for (Integer privilege : user.privileges) {
            list.appendChild(doc.createElement("privilege")).setTextContent(String.valueOf(privilege));
        }
    }

    private static void appendEntities(Document doc, Element parent, String tag, List<Item> items) {
        Element list = doc.createElement(tag);
        list.setAttribute("cn", String.valueOf(items.size()));
        parent.appendChild(list);
        for (Item item : items) {
            Element oi = doc.createElement("oi");
            oi.setAttribute("did", item.id);
            oi.setAttribute("tp", String.valueOf(item.type));
            oi.setAttribute("stp", String.valueOf(item.subType));
            oi.setAttribute("n", item.name);
            list.appendChild(oi);
        }
    }

    /**
     * The property sets of a user, as the property retrieval handler reads them:
     * {@code <mi><in><oi did tp><prs did n><pr n v/>...</prs></oi></in></mi>}; only the sets
     * named when names are given.
     */
    String propertySets(User user, List<String> names) throws Exception {
        return propertySets(user.id, TYPE_USER, user.propertySets, null, names);
    }

    /**
     * The property values set on reports (sopr), by report id, set name and property name joined by
     * "/"; a report's other properties have the values of reportProperties type 1.
     */
    final Map<String, String> reportPropertyValues = new java.util.concurrent.ConcurrentHashMap<String, String>();

    /**
     * The property sets of a report (reportProperties type 1), with the values set on it, as the
     * property retrieval handler reads them: {@code <mi><in><oi did tp><prs did n><pr n v pru/>}
     * (pru 1: the default value); only the sets named when names are given.
     */
    String reportProperties(Item report, List<String> names) throws Exception {
        List<String[]> known = reportPropertySets.get(Integer.valueOf(1));
        return propertySets(report.id, report.type, known == null ? new ArrayList<String[]>() : known, reportPropertyValues, names);
    }

    /**
     * The property sets of an object (those named, when names are given); with values, a property
     * that has a value there (by object id, set name and property name joined by "/") has it as its
     * own, the others their set's value as the default (pru 1); without, the set's values are the
     * object's own.
     */
    private String propertySets(String id, int type, List<String[]> sets, Map<String, String> values, List<String> names)
            throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element oi = doc.createElement("oi");
        oi.setAttribute("did", id);
        oi.setAttribute("tp", String.valueOf(type));
        in.appendChild(oi);
        for (String[] set : sets) {
            if (!names.isEmpty() && !names.contains(set[1])) {
                continue;
            }
            Element prs = doc.createElement("prs");
            prs.setAttribute("did", set[0]);
            prs.setAttribute("n", set[1]);
            for (int i = 2; i + 1 < set.length; i += 2) {
                String value = values == null ? set[i + 1] : values.get(id + "/" + set[1] + "/" + set[i]);
                Element pr = doc.createElement("pr");
                pr.setAttribute("n", set[i]);
                pr.setAttribute("v", value != null ? value : set[i + 1]);
                // pru 0: a value of its own (not the default); not changed
                pr.setAttribute("pru", value != null ? "0" : "1");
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
        } else if ("object".equals(tag)) {
            item.type = Integer.parseInt(e.getAttribute("type"));
            item.subType = item.type * 256;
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
                unitSettings(column, c);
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
     * Objects whose name matches the pattern ("*" stands for any characters, "?" for one, case
     * ignored) and, when types is not empty, whose type is one of them.
     */
    List<Item> search(String pattern, List<Integer> types) {
        String regex = "(?i)" + java.util.regex.Pattern.quote(pattern == null || pattern.length() == 0 ? "*" : pattern)
                .replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        List<Item> found = new ArrayList<Item>();
        for (Item item : items.values()) {
            if (item.name.matches(regex) && (types.isEmpty() || types.contains(item.type) || types.contains(item.subType))) {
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
        Document doc = newDocument();
        Element mi = selfInfo(doc, item);
        Element in = (Element) mi.getFirstChild();
        if (item.type == TYPE_FOLDER) {
            appendBlock(doc, mi, in, item.children, bb, bc);
        }
        if (item.type == TYPE_ATTRIBUTE) {
            schemaAttributeForms(doc, mi, in);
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

    /**
     * The answer to a search (gsr): the search object first (see searchObject), then the block of
     * the objects found that begins at bb (from 1) and holds bc of them (all when below 1 or not
     * given), paged as a folder's children are (see objectInfo); {@code cc} still counts them all.
     */
    String searchList(List<Item> list, Item search, String bb, String bc) throws Exception {
        Document doc = newDocument();
        Element mi = selfInfo(doc, search);
        appendBlock(doc, mi, (Element) mi.getFirstChild(), list, bb, bc);
        return toXML(doc);
    }

    /** The head of an object's information in doc: {@code <mi rfd="1"><in><oi mf="1" .../>}. */
    private Element selfInfo(Document doc, Item item) {
        Element mi = doc.createElement("mi");
        mi.setAttribute("rfd", "1");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element self = oi(doc, item, 1);
        self.setAttribute("mf", "1");
        in.appendChild(self);
        return mi;
    }

    /**
     * Lists (see appendList) the block of list that begins at bb (from 1) and holds bc of its
     * objects (all when below 1 or not given); {@code cc} still counts them all.
     */
    private void appendBlock(Document doc, Element mi, Element in, List<Item> list, String bb, String bc) {
        int from = Math.min(Math.max(parseInt(bb), 1) - 1, list.size());
        int to = parseInt(bc) < 1 ? list.size() : Math.min(from + parseInt(bc), list.size());
        appendList(doc, mi, in, list.subList(from, to), 2);
        ((Element) mi.getLastChild()).setAttribute("cc", String.valueOf(list.size()));
    }

    /**
     * The search object (type 39) a search definition describes itself by, its oi marked mf="1"
     * (id, name, subtype); of the id given when it has none. It is in no folder.
     */
    Item searchObject(Element definition, String id) {
        Item search = new Item();
        search.id = definition == null || definition.getAttribute("did").isEmpty() ? id : definition.getAttribute("did").toUpperCase();
        search.name = definition == null ? "" : definition.getAttribute("n");
        search.type = TYPE_SEARCH;
        search.subType = definition == null ? 0 : parseInt(definition.getAttribute("stp"));
        return search;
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
        vw.appendChild(viewSettings(doc, report));
        vw.appendChild(layout == null ? grid(doc, report, true) : grid(doc, report, layout));
        Element drillPaths = drillPaths(doc, report, layout == null ? layout(report) : layout);
        if (drillPaths != null) { rit.appendChild(drillPaths); }
        if (request != null && (parseInt(request.getAttribute("resf")) & RESULT_FLAG_TEMPLATE) != 0) {
            rit.appendChild(layout == null ? viewReport(doc, report) : viewReport(doc, report, layout));
        }
        if (request != null && (parseInt(request.getAttribute("resf")) & RESULT_FLAG_WORKING_SET) != 0) {
            rit.appendChild(workingSet(doc, report));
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
    /** The result flag asking for the working set of the report. */
    static final int RESULT_FLAG_WORKING_SET = 128;
    /** Data types of a metric's values (EnumDSSXMLDataType): integer, double. */
    static final int DATA_TYPE_INTEGER = 1;
    static final int DATA_TYPE_DOUBLE = 6;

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
        columnObjects(doc, report, in, FIRST_COLUMN_REF);
    }

    /** As above, the first column's object under the reference firstRef. */
    private void columnObjects(Document doc, Item report, Element in, int firstRef) {
        int ref = firstRef;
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

    /**
     * The working set of a report ({@code <working_set><unit_objects_collection>}): one
     * {@code <unit_object>} per column, naming its attribute or metric ({@code <at|mt rfd/>}, see
     * columnObjects), with the column's name as its technical name ({@code tn}) and, for a metric,
     * the data type of its values ({@code dt}: integer when every value is a whole number).
     */
    private Element workingSet(Document doc, Item report) {
        return workingSet(doc, report, FIRST_COLUMN_REF);
    }

    /** As above, the first column's object under the reference firstRef (see columnObjects). */
    private Element workingSet(Document doc, Item report, int firstRef) {
        Element workingSet = doc.createElement("working_set");
        Element units = doc.createElement("unit_objects_collection");
        workingSet.appendChild(units);
        int ref = firstRef;
        for (int i = 0; i < report.columns.size(); i++) {
            Column column = report.columns.get(i);
            Element unit = doc.createElement("unit_object");
            unit.setAttribute("tn", column.name);
            unitSettings(unit, column);
            if (!column.attribute) {
                boolean whole = true;
                for (String[] row : report.rows) {
                    whole = whole && row[i].matches("-?\\d+");
                }
                unit.setAttribute("dt", String.valueOf(whole ? DATA_TYPE_INTEGER : DATA_TYPE_DOUBLE));
            }
            Element object = doc.createElement(column.attribute ? "at" : "mt");
            object.setAttribute("rfd", String.valueOf(ref++));
            unit.appendChild(object);
            units.appendChild(unit);
        }
        return workingSet;
    }

    /** A column's passThrough, locked and arity attributes in the data. */
    private static void unitSettings(Column column, Element c) {
        column.passThrough = c.getAttribute("passThrough");
        column.locked = c.getAttribute("locked");
        column.arity = c.getAttribute("arity");
    }

    /** A column's unit settings as attributes of its unit: pass-through (pthr), lock and arity (art). */
    private static void unitSettings(Element unit, Column column) {
        String[][] settings = { { "pthr", column.passThrough }, { "lock", column.locked }, { "art", column.arity } };
        for (String[] setting : settings) {
            if (setting[1].length() > 0) {
                unit.setAttribute(setting[0], setting[1]);
            }
        }
    }

    /**
     * The id of the attribute or metric of a report's column: an attribute column's is that of the
     * schema attribute of its name, where there is one; the others are made from the report and column.
     */
    private String columnObjectId(Item report, Column column) {
        for (Item item : items.values()) {
            if (column.attribute && item.type == TYPE_ATTRIBUTE && item.name.equalsIgnoreCase(column.name)) {
                return item.id;
            }
        }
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
        return viewReport(doc, report, FIRST_COLUMN_REF);
    }

    /** As above, the references naming the column objects from firstRef on. */
    private Element viewReport(Document doc, Item report, int firstRef) {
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
        int ref = firstRef;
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

    /** The object type of a template (EnumDSSXMLObjectTypes). */
    static final int TYPE_TEMPLATE = 2;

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
     * (WebPropertyGroupFactory): {@code <mi><oi tp><prs did n><pr n v/>...</prs></oi></mi>}; a
     * template (type 2) has the sets every report's template has (reportProperties type 4) with their
     * values, a document (55) those of reportProperties type 55, the other types none.
     */
    String propertyDefinitions(String type) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element oi = doc.createElement("oi");
        oi.setAttribute("tp", type);
        mi.appendChild(oi);
        List<String[]> known = parseInt(type) == TYPE_TEMPLATE ? reportPropertySets.get(Integer.valueOf(4))
                : parseInt(type) == TYPE_DOCUMENT ? reportPropertySets.get(Integer.valueOf(TYPE_DOCUMENT)) : null;
        for (String[] set : known == null ? new ArrayList<String[]>() : known) {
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

    /**
     * The result of a document, as the document instance reads it (RWInstanceObjectInfoParser):
     * {@code <mi rfd="1">} with the document's own object information and the objects its
     * datasets refer to in {@code <in>}, then the body {@code <rw>} holding the definition
     * {@code <rwdef>} with its datasets (see datasets) and its properties {@code <rwp>}.
     */
    String documentResult(Item document, String messageId) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        mi.setAttribute("rfd", "1");
        doc.appendChild(mi);
        Element in = doc.createElement("in");
        mi.appendChild(in);
        Element self = oi(doc, document, 1);
        self.setAttribute("mf", "1");
        self.setAttribute("modified", "0");
        in.appendChild(self);
        Element rw = doc.createElement("rw");
        mi.appendChild(rw);
        Element definition = doc.createElement("rwdef");
        rw.appendChild(definition);
        definition.appendChild(datasets(doc, document, in));
        definition.appendChild(sections(doc));
        rw.appendChild(documentProperties(doc));
        placeGrids(doc, document, definition, rw, messageId);
        return toXML(doc);
    }

    /**
     * The rows of the datasets' reports of the document instances that transaction changes made
     * (by message id, then report id): the grids of such an instance show these rows.
     */
    final Map<String, Map<String, List<String[]>>> changedRows = new java.util.concurrent.ConcurrentHashMap<String, Map<String, List<String[]>>>();

    /**
     * Applies the transaction changes of a document rebuild to the rows of the instance fromMid,
     * giving the rows of the new instance newMid: each update ({@code <rw_manipulation>} of method
     * 109) names its grid ({@code rw_node_key}: G1 the grid of the first dataset, G2 the second's),
     * the metric ({@code metric}: its ID, as the grid answer gives it), the row ({@code row}:
     * 1-based, in the grid's order) and the new value ({@code value}); a grid's sorts (method 19,
     * see sortGrid) order its rows. The message fromMid, whose transactions they are, then shows
     * these rows too. Null when an update names no cell of the document.
     */
    String applyTransactionChanges(Item document, String fromMid, String newMid, Element changes) {
        Map<String, List<String[]>> rows = new LinkedHashMap<String, List<String[]>>();
        for (Item report : instanceReports(document, fromMid)) {
            List<String[]> copy = new ArrayList<String[]>();
            for (String[] row : report.rows) {
                copy.add(row.clone());
            }
            rows.put(report.id, copy);
        }
        List<Item> reports = datasetReports(document);
        NodeList updates = changes.getElementsByTagName("rw_manipulation");
        for (int i = 0; i < updates.getLength(); i++) {
            Element update = (Element) updates.item(i);
            if ("19".equals(childText(update, "rw_manipulation_method")) && !sortGrid(reports, rows, update)) {
                return null;
            }
            if (!"109".equals(childText(update, "rw_manipulation_method"))) {
                continue;
            }
            int index = gridIndex(update, reports);
            if (index < 0) {
                return null;
            }
            Item report = reports.get(index);
            int column = -1;
            for (int c = 0; c < report.columns.size(); c++) {
                if (!report.columns.get(c).attribute && columnObjectId(report, report.columns.get(c)).equals(childText(update, "metric"))) {
                    column = c;
                }
            }
            int row = parseInt(childText(update, "row")) - 1;
            if (column < 0 || row < 0 || row >= report.rows.size()) {
                return null;
            }
            rows.get(report.id).get(row)[column] = childText(update, "value");
        }
        changedRows.put(newMid, rows);
        changedRows.put(fromMid, rows);
        return newMid;
    }

    /**
     * The instance newMid, made of fromMid by a duplicate (dum) or a rebuild for export, shows the
     * rows the transaction changes of fromMid gave it, if any.
     */
    void keepChangedRows(String fromMid, String newMid) {
        if (changedRows.containsKey(fromMid)) {
            changedRows.put(newMid, changedRows.get(fromMid));
        }
    }

    /**
     * A grid's template manipulations in a document rebuild ({@code <rw_manipulation>} of method
     * 19, its grid rw_node_key): each sort ({@code <report_manipulation>} 26: unit_id, is_ascending)
     * orders the grid report's rows of the instance by that unit's values (see sorted); others
     * change nothing. False when the grid or a sort's unit is not the document's.
     */
    private boolean sortGrid(List<Item> reports, Map<String, List<String[]>> rows, Element update) {
        int index = gridIndex(update, reports);
        if (index < 0) {
            return false;
        }
        NodeList sorts = update.getElementsByTagName("report_manipulation");
        for (int i = 0; i < sorts.getLength(); i++) {
            Element sort = (Element) sorts.item(i);
            if (!"26".equals(childText(sort, "report_manipulation_method"))) {
                continue;
            }
            Item report = new Item();
            report.id = reports.get(index).id;
            report.columns = reports.get(index).columns;
            report.rows = rows.get(report.id);
            Item sorted = sorted(report, childText(sort, "unit_id"), !"0".equals(childText(sort, "is_ascending")));
            if (sorted == report) {
                return false;
            }
            rows.put(report.id, sorted.rows);
        }
        return true;
    }

    /** The index of the dataset report whose grid an update names (G1 the first), -1 if none. */
    private static int gridIndex(Element update, List<Item> reports) {
        String grid = childText(update, "rw_node_key");
        int index = grid.startsWith("G") ? parseInt(grid.substring(1)) - 1 : -1;
        return index < reports.size() ? index : -1;
    }

    /**
     * The reports of the document's datasets as the instance shows them: with the rows its
     * transaction changes gave them (see applyTransactionChanges), if any.
     */
    private List<Item> instanceReports(Item document, String messageId) {
        List<Item> reports = datasetReports(document);
        Map<String, List<String[]>> rows = messageId == null ? null : changedRows.get(messageId);
        if (rows == null) {
            return reports;
        }
        List<Item> changed = new ArrayList<Item>();
        for (Item report : reports) {
            Item copy = new Item();
            copy.id = report.id;
            copy.name = report.name;
            copy.type = report.type;
            copy.subType = report.subType;
            copy.columns = report.columns;
            copy.rows = rows.get(report.id);
            changed.add(copy);
        }
        return changed;
    }

    /**
     * The table of contents of a document (gdtoc), as JSON:
     * {@code {"DossierContent":{"chapters":[{"chapter":{"k","n","pages":[{"page":{"k","n"}}]}}]}}}:
     * a chapter per layout (the document has one, K1, shown under the document's name), whose
     * pages are the grids placeGrids puts in it (G1, G2, ...), each under its dataset report's name.
     */
    String documentContents(Item document) {
        StringBuilder pages = new StringBuilder();
        List<Item> reports = datasetReports(document);
        for (int i = 0; i < reports.size(); i++) {
            pages.append(i == 0 ? "" : ",").append("{\"page\":{\"k\":\"G").append(i + 1).append("\",\"n\":")
                    .append(jsonString(reports.get(i).name)).append("}}");
        }
        return "{\"DossierContent\":{\"chapters\":[{\"chapter\":{\"k\":\"K1\",\"n\":" + jsonString(document.name)
                + ",\"pages\":[" + pages + "]}}]}}";
    }

    /**
     * The JSON result of a document instance (gjs): {@code {"n","did","defn":{"units":[{"k","n",
     * "did","cols"}]},"data":{"units":[{"k","slices":[{"sid","rows"}]}]}}}, the definition tree when
     * trees has 1, the data tree when it has 2 and the detail flags don't exclude data (4). Each
     * unit is a grid of the document (G1, G2, ..., its dataset report's rows as the instance shows
     * them); the document has no group-by, so a grid's data is one slice, 0. Only the units named
     * in units and the slices named in slices are answered, when these are not empty.
     */
    String documentJson(Item document, String messageId, int trees, int detailFlags, List<String> units, List<String> slices) {
        StringBuilder defn = new StringBuilder();
        StringBuilder data = new StringBuilder();
        List<Item> reports = instanceReports(document, messageId);
        for (int i = 0; i < reports.size(); i++) {
            String key = "G" + (i + 1);
            if (!units.isEmpty() && !units.contains(key)) {
                continue;
            }
            Item report = reports.get(i);
            StringBuilder columns = new StringBuilder();
            for (Column column : report.columns) {
                columns.append(columns.length() == 0 ? "" : ",").append(jsonString(column.name));
            }
            defn.append(defn.length() == 0 ? "" : ",").append("{\"k\":\"").append(key).append("\",\"n\":")
                    .append(jsonString(report.name)).append(",\"did\":\"").append(report.id).append("\",\"cols\":[")
                    .append(columns).append("]}");
            StringBuilder rows = new StringBuilder();
            if (slices.isEmpty() || slices.contains("0")) {
                for (String[] row : report.rows) {
                    StringBuilder values = new StringBuilder();
                    for (String value : row) {
                        values.append(values.length() == 0 ? "" : ",").append(jsonString(value));
                    }
                    rows.append(rows.length() == 0 ? "" : ",").append("[").append(values).append("]");
                }
            }
            data.append(data.length() == 0 ? "" : ",").append("{\"k\":\"").append(key).append("\",\"slices\":[")
                    .append(slices.isEmpty() || slices.contains("0") ? "{\"sid\":\"0\",\"rows\":[" + rows + "]}" : "")
                    .append("]}");
        }
        StringBuilder json = new StringBuilder("{\"n\":").append(jsonString(document.name)).append(",\"did\":\"")
                .append(document.id).append("\"");
        if ((trees & 1) != 0) {
            json.append(",\"defn\":{\"units\":[").append(defn).append("]}");
        }
        if ((trees & 2) != 0 && (detailFlags & 4) == 0) {
            json.append(",\"data\":{\"units\":[").append(data).append("]}");
        }
        return json.append("}").toString();
    }

    private static String jsonString(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    /** The key of the layout's details section, whose subsection holds the document's grids. */
    private static final String DETAILS_KEY = "K2";

    /**
     * Places one grid per dataset of the document in a subsection (section type 13) of the details
     * of its layout: in the definition a grid node ({@code <rwn rwnt="3" nk>}, read by
     * RWGridGraphDefImpl) naming its dataset's report ({@code <rd rfd/>}, the reference the
     * dataset has) with the report's template ({@code <view_template>}, see viewReport), and in the
     * data ({@code <rwd>}, read by RWDataImpl) the same tree of section nodes down to the grid
     * node, which holds the grid of the report's rows ({@code <gr>}) and its window
     * ({@code <vws><gdp>}), as a report's answer has them, naming the dataset's column objects.
     */
    private void placeGrids(Document doc, Item document, Element definition, Element rw, String messageId) {
        Element details = null;
        NodeList nodes = definition.getElementsByTagName("rwn");
        for (int i = 0; i < nodes.getLength(); i++) {
            if (DETAILS_KEY.equals(((Element) nodes.item(i)).getAttribute("nk"))) {
                details = (Element) nodes.item(i);
            }
        }
        Element subsection = section(doc, "13", "K3");
        details.appendChild(subsection);
        Element data = doc.createElement("rwd");
        Element content = section(doc, "1", "K1");
        data.appendChild(content);
        Element dataDetails = section(doc, "11", DETAILS_KEY);
        content.appendChild(dataDetails);
        Element dataSubsection = section(doc, "13", "K3");
        dataDetails.appendChild(dataSubsection);
        NodeList datasets = definition.getElementsByTagName("rwds");
        List<Item> reports = instanceReports(document, messageId);
        for (int i = 0; i < datasets.getLength() && i < reports.size(); i++) {
            String key = "G" + (i + 1);
            Element gridNode = doc.createElement("rwn");
            gridNode.setAttribute("rwnt", "3");
            gridNode.setAttribute("nk", key);
            Element source = doc.createElement("rd");
            Element dataset = (Element) datasets.item(i);
            source.setAttribute("rfd", ((Element) dataset.getElementsByTagName("rd").item(0)).getAttribute("rfd"));
            gridNode.appendChild(source);
            gridNode.appendChild(gridName(doc, reports.get(i)));
            int firstRef = Integer.parseInt(source.getAttribute("rfd")) + 1;
            gridNode.appendChild(viewReport(doc, reports.get(i), firstRef).getFirstChild());
            subsection.appendChild(gridNode);
            Element gridData = doc.createElement("rwn");
            gridData.setAttribute("nk", key);
            gridData.appendChild(grid(doc, reports.get(i), true, firstRef));
            gridData.appendChild(viewSettings(doc, reports.get(i)));
            dataSubsection.appendChild(gridData);
        }
        rw.appendChild(data);
    }

    /**
     * The primary format of a grid node ({@code <rwfmt rwft="1">}, read by RWUnitDefImpl) giving
     * the grid its dataset report's name ({@code FormattingAppearance Name}, a set of the default
     * format), the name a document's answer shows the grid under.
     */
    private static Element gridName(Document doc, Item report) {
        Element format = doc.createElement("rwfmt");
        format.setAttribute("rwft", "1");
        Element set = doc.createElement("prs");
        set.setAttribute("n", "FormattingAppearance");
        format.appendChild(set);
        Element name = doc.createElement("pr");
        name.setAttribute("n", "Name");
        name.setAttribute("v", report.name);
        name.setAttribute("pru", "0");
        name.setAttribute("dirty", "0");
        set.appendChild(name);
        return format;
    }

    /** The reports of the document's datasets, in the order of its datasets (see datasets). */
    private List<Item> datasetReports(Item document) {
        List<Item> reports = new ArrayList<Item>();
        for (String id : document.datasets) {
            if (items.get(id) != null) {
                reports.add(items.get(id));
            }
        }
        return reports;
    }

    /**
     * A new document named name (with its description) in the folder of folderId, of the datasets
     * given (the reports' ids), as a saved document instance has it; null when the folder is not
     * known, the name is empty or the folder holds a document of that name.
     */
    Item saveDocument(List<String> datasets, String folderId, String name, String description) {
        if (name.length() == 0) {
            return null;
        }
        Item item = new Item();
        item.id = BackEndServer.newId();
        item.name = name;
        item.description = description;
        item.type = TYPE_DOCUMENT;
        item.subType = SUBTYPE_DOCUMENT;
        item.datasets.addAll(datasets);
        return addToFolder(folderId, item);
    }

    /** The forms every attribute has: its ID (the first) and its description. */
    private static final String[] ATTRIBUTE_FORMS = {"ID", "DESC"};

    /** The object type of an attribute form (EnumDSSXMLObjectTypes). */
    static final int TYPE_ATTRIBUTE_FORM = 21;

    /**
     * The forms of the attributes of a dataset's working set: the forms' objects go into
     * {@code in} under the references from firstRef, and each attribute's unit lists them
     * ({@code <attribute_forms><attribute_form id_form><fm rfd/>}, read as the unit's forms).
     */
    private static void attributeForms(Document doc, Element in, Element dataset, int firstRef) {
        formObjects(doc, in, firstRef);
        NodeList units = dataset.getElementsByTagName("unit_object");
        for (int u = 0; u < units.getLength(); u++) {
            Element unit = (Element) units.item(u);
            if (unit.getElementsByTagName("at").getLength() == 0) {
                continue;
            }
            Element forms = doc.createElement("attribute_forms");
            for (int i = 0; i < ATTRIBUTE_FORMS.length; i++) {
                Element form = doc.createElement("attribute_form");
                form.setAttribute("id_form", i == 0 ? "1" : "0");
                Element ref = doc.createElement("fm");
                ref.setAttribute("rfd", String.valueOf(firstRef + i));
                form.appendChild(ref);
                forms.appendChild(form);
            }
            unit.appendChild(forms);
        }
    }

    /** The objects of the attribute forms, in {@code in} under the references from firstRef. */
    private static void formObjects(Document doc, Element in, int firstRef) {
        for (int i = 0; i < ATTRIBUTE_FORMS.length; i++) {
            Element form = doc.createElement("oi");
            form.setAttribute("id", String.valueOf(firstRef + i));
            form.setAttribute("did", java.util.UUID.nameUUIDFromBytes(("form/" + ATTRIBUTE_FORMS[i])
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase());
            form.setAttribute("tp", String.valueOf(TYPE_ATTRIBUTE_FORM));
            form.setAttribute("n", ATTRIBUTE_FORMS[i]);
            form.setAttribute("hid", "0");
            in.appendChild(form);
        }
    }

    /**
     * The forms of an attribute of the schema, as those of a dataset's attributes: their objects
     * in {@code in} from the reference 2 and {@code <fi><fms><fu rfd/>...}, read as the attribute's
     * forms (a search pattern searches them).
     */
    private static void schemaAttributeForms(Document doc, Element mi, Element in) {
        formObjects(doc, in, 2);
        Element forms = doc.createElement("fms");
        for (int i = 0; i < ATTRIBUTE_FORMS.length; i++) {
            Element ref = doc.createElement("fu");
            ref.setAttribute("rfd", String.valueOf(2 + i));
            forms.appendChild(ref);
        }
        mi.appendChild(doc.createElement("fi")).appendChild(forms);
    }

    /**
     * The document's tree of sections ({@code <rwts><rwt>}, read by the definition's root section):
     * section nodes ({@code <rwn rwnt="1" sctt nk>}) for the page header (section type 4), the
     * content (1, a group-by section: the document's one layout) holding its details (11), and
     * the page footer (5); placeGrids adds the grids.
     */
    private Element sections(Document doc) {
        Element trees = doc.createElement("rwts");
        Element tree = doc.createElement("rwt");
        tree.setAttribute("trt", "1");
        trees.appendChild(tree);
        tree.appendChild(section(doc, "4", "PH"));
        Element content = section(doc, "1", "K1");
        content.appendChild(section(doc, "11", "K2"));
        tree.appendChild(content);
        tree.appendChild(section(doc, "5", "PF"));
        return trees;
    }

    private static Element section(Document doc, String type, String key) {
        Element node = doc.createElement("rwn");
        node.setAttribute("rwnt", "1");
        node.setAttribute("sctt", type);
        node.setAttribute("nk", key);
        return node;
    }

    /**
     * The document's properties ({@code <rwp><properties_xml>}, read by RWInstanceImpl's
     * properties handler): none set, so the document has the sets of its definition (gopr of type
     * 55) with their values.
     */
    private Element documentProperties(Document doc) {
        Element properties = doc.createElement("rwp");
        properties.appendChild(documentPropertySets(doc));
        return properties;
    }

    /**
     * The {@code <properties_xml>} of a document: the sets of reportProperties type 55, each
     * property (numbered from 1 in its set) with the value every document has (the default, not
     * changed).
     */
    private Element documentPropertySets(Document doc) {
        Element xml = doc.createElement("properties_xml");
        List<String[]> known = reportPropertySets.get(Integer.valueOf(TYPE_DOCUMENT));
        for (String[] set : known == null ? new ArrayList<String[]>() : known) {
            Element prs = doc.createElement("prs");
            prs.setAttribute("did", set[0]);
            prs.setAttribute("n", set[1]);
            for (int i = 2; i + 1 < set.length; i += 2) {
                Element pr = doc.createElement("pr");
                pr.setAttribute("pri", String.valueOf(i / 2));
                pr.setAttribute("n", set[i]);
                pr.setAttribute("v", set[i + 1]);
                pr.setAttribute("pru", "1");
                pr.setAttribute("dirty", "0");
                prs.appendChild(pr);
            }
            xml.appendChild(prs);
        }
        return xml;
    }

    /**
     * The datasets of a document ({@code <rwdss>}, read by RWDataSetsImpl): one {@code <rwds ix>}
     * per report the document uses, naming the report ({@code <rd rfd/>}) and holding its working
     * set's units ({@code <unit_objects_collection>}, see workingSet). Each report and then the
     * objects of its columns are added to {@code in} under the next references after the
     * document's own (1).
     */
    private Element datasets(Document doc, Item document, Element in) {
        Element datasets = doc.createElement("rwdss");
        int ref = 2;
        int index = 0;
        for (String id : document.datasets) {
            Item report = items.get(id);
            if (report == null) {
                continue;
            }
            in.appendChild(oi(doc, report, ref));
            Element dataset = doc.createElement("rwds");
            dataset.setAttribute("ix", String.valueOf(index++));
            Element source = doc.createElement("rd");
            source.setAttribute("rfd", String.valueOf(ref));
            dataset.appendChild(source);
            columnObjects(doc, report, in, ref + 1);
            dataset.appendChild(workingSet(doc, report, ref + 1).getFirstChild());
            attributeForms(doc, in, dataset, ref + 1 + report.columns.size());
            datasets.appendChild(dataset);
            ref += 1 + report.columns.size() + ATTRIBUTE_FORMS.length;
        }
        return datasets;
    }

    /**
     * The grid of a report: the attribute columns are the row axis, the metric columns the column
     * axis. {@code <ly>} holds the titles of each axis ({@code <ax ix>}, {@code <t>}), {@code <chs>}
     * the metric names, {@code <rh>} one {@code <rw>} per row with its attribute headers
     * ({@code <h><fv>}) and metric values ({@code <mv>}), and {@code <fmts>} the number format of each
     * metric that has one, as a format class ({@code <css><prs><pr>}). With references, the attribute titles and headers and the metric headers name
     * their column's object ({@code rfd}, see columnObjects).
     */
    private Element grid(Document doc, Item report, boolean references) {
        return grid(doc, report, references, FIRST_COLUMN_REF);
    }

    /** As above, the references naming the column objects from firstRef on. */
    private Element grid(Document doc, Item report, boolean references, int firstRef) {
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
            // ui: the unit's 1-based position on its axis of the template
            Element t = title(doc, rowAxis, 0, i + 1, report.rows.size());
            t.setTextContent(report.columns.get(attributes.get(i)).name);
            if (references) {
                t.setAttribute("rfd", String.valueOf(firstRef + attributes.get(i)));
            }
        }
        Element columnAxis = axis(doc, layout, 2);
        if (!metrics.isEmpty()) {
            Element t = title(doc, columnAxis, 1, 1, metrics.size());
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
                h.setAttribute("ui", "1"); // the metrics, the only unit of the column axis
                h.getFirstChild().setTextContent(report.columns.get(metrics.get(m)).name);
                if (references) {
                    h.setAttribute("rfd", String.valueOf(firstRef + metrics.get(m)));
                    // the metric's element, in the terse form "i" and the metric's id
                    h.setAttribute("ei", "i" + columnObjectId(report, report.columns.get(metrics.get(m))));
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
                h.setAttribute("ui", String.valueOf(attributes.indexOf(a) + 1));
                if (references) {
                    h.setAttribute("rfd", String.valueOf(firstRef + a));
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

    /**
     * The settings of a report's view ({@code <vws vm>}, the grid view mode 1) with its grid's
     * window ({@code <gdp>}): the whole grid in one window, its rows ({@code tr}) and metric
     * columns ({@code tc}).
     */
    private static Element viewSettings(Document doc, Item report) {
        int metrics = 0;
        for (Column column : report.columns) {
            metrics += column.attribute ? 0 : 1;
        }
        Element vws = doc.createElement("vws");
        vws.setAttribute("vm", "1");
        Element gdp = doc.createElement("gdp");
        gdp.setAttribute("wsr", "1");
        gdp.setAttribute("wsc", "1");
        gdp.setAttribute("wmr", String.valueOf(report.rows.size()));
        gdp.setAttribute("wmc", String.valueOf(metrics));
        gdp.setAttribute("tr", String.valueOf(report.rows.size()));
        gdp.setAttribute("tc", String.valueOf(metrics));
        vws.appendChild(gdp);
        return vws;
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
            h.setAttribute("ei", "i" + columnObjectId(report, report.columns.get(value)));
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
            Element t = title(doc, axis, unit == METRICS ? 1 : 0, i + 1, headerCount);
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
                h.setAttribute("ui", String.valueOf(level + 1));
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
                // ui: the unit's position on its axis, from 1
                unitHeader(doc, rw, report, layout.rows.get(level), rows.get(r)[level], r + 1).setAttribute("ui", String.valueOf(level + 1));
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

    /**
     * The project's locales (ProjectLocalesHandler): {@code <locales data_method dl metadata_locale>}
     * with its metadata, data and message locales, each the server's.
     */
    String projectLocales() throws Exception {
        Document doc = newDocument();
        Element locales = doc.createElement("locales");
        locales.setAttribute("data_method", "0");
        locales.setAttribute("dl", locale);
        locales.setAttribute("metadata_locale", locale);
        doc.appendChild(locales);
        for (String tag : new String[] { "reg_md", "reg_dt", "reg_msg" }) {
            Element l = doc.createElement(tag);
            l.setAttribute("lcl_id", locale);
            locales.appendChild(l);
        }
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
                // its modification time, in the server's form
                oi.setAttribute("nmdt", BackEndServer.serverTime(items.get(id).modified));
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
            // its display properties: none set (the web objects add those the prompt beans read)
            pif.appendChild(doc.createElement("prs"));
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
    private Element elementsAnswer(Document doc, String flag, Item report, Column column, List<String> values) {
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
    private String elementId(Item report, Column column, String value) {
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

    /**
     * A copy of a report whose rows are ordered by the values of the column of unitId (an
     * attribute's or a metric's object id): as numbers when both values are, else as text; rows
     * of equal values keep their order. The report itself when it has no such column.
     */
    Item sorted(Item report, String unitId, boolean ascending) {
        int index = -1;
        for (int i = 0; i < report.columns.size(); i++) {
            if (columnObjectId(report, report.columns.get(i)).equals(unitId)) {
                index = i;
            }
        }
        if (index < 0) {
            return report;
        }
        Item copy = answered(report, new ArrayList<List<String>>());
        final int column = index;
        java.util.Comparator<String[]> order = (a, b) -> {
            String x = cell(a, column);
            String y = cell(b, column);
            try {
                return new java.math.BigDecimal(x).compareTo(new java.math.BigDecimal(y));
            } catch (NumberFormatException e) {
                return x.compareTo(y);
            }
        };
        copy.rows.sort(ascending ? order : order.reversed());
        return copy;
    }

    /** The drill paths of a report's attribute column: one to each other attribute column of the report. */
    private static List<Integer> drillTargets(Item report, int column) {
        List<Integer> targets = new ArrayList<Integer>();
        for (int i = 0; i < report.columns.size(); i++) {
            if (i != column && column >= 0 && report.columns.get(column).attribute && report.columns.get(i).attribute) {
                targets.add(i);
            }
        }
        return targets;
    }

    /**
     * The drill paths of the attribute units of a report's layout, as the report instance reads
     * them: {@code <dri drpr><dru fa fps>} for each unit (its axis and position) with a
     * {@code <dp dpi n tp id rfd>} for each drill path (see drillTargets; rfd: the attribute it
     * drills to, among the objects of columnObjects); null when no unit has any.
     */
    Element drillPaths(Document doc, Item report, Layout layout) {
        Element dri = doc.createElement("dri");
        // the drill paths of every importance
        dri.setAttribute("drpr", "3");
        for (int axis = 1; axis <= 2; axis++) {
            List<Integer> units = axis == 1 ? layout.rows : layout.columns;
            for (int position = 1; position <= units.size(); position++) {
                List<Integer> targets = drillTargets(report, units.get(position - 1));
                if (targets.isEmpty()) {
                    continue;
                }
                Element dru = doc.createElement("dru");
                dru.setAttribute("fa", String.valueOf(axis));
                dru.setAttribute("fps", String.valueOf(position));
                dri.appendChild(dru);
                for (int path = 0; path < targets.size(); path++) {
                    Column target = report.columns.get(targets.get(path));
                    Element dp = doc.createElement("dp");
                    dp.setAttribute("dpi", String.valueOf(path));
                    dp.setAttribute("n", target.name);
                    dp.setAttribute("desc", target.name);
                    dp.setAttribute("imp", "1");
                    // the unit is replaced by the attribute drilled to (EnumDSSXMLDrillType: to child)
                    dp.setAttribute("tp", "2");
                    dp.setAttribute("id", String.valueOf(path));
                    dp.setAttribute("rfd", String.valueOf(FIRST_COLUMN_REF + targets.get(path)));
                    dru.appendChild(dp);
                }
            }
        }
        return dri.hasChildNodes() ? dri : null;
    }

    /**
     * A drill of a report instance in a layout from the attribute unit at the axis and position
     * (from 1) along its drill path (see drillTargets): a copy of the report with the attribute
     * drilled to and the metrics as columns, one row per value of that attribute (in the order
     * of the rows) with the metrics summed over the rows of the elements chosen (the members of
     * the axis at the ordinals, from 1; every row when none is). Null when the unit has no such
     * path.
     */
    Item drill(Item report, Layout layout, int axis, int position, int path, List<Integer> ordinals) {
        List<Integer> units = axis == 1 ? layout.rows : axis == 2 ? layout.columns : new ArrayList<Integer>();
        if (position < 1 || position > units.size()) {
            return null;
        }
        int source = units.get(position - 1);
        List<Integer> targets = drillTargets(report, source);
        if (path < 0 || path >= targets.size()) {
            return null;
        }
        int target = targets.get(path);
        List<int[]> members = members(report, units);
        List<String> chosen = new ArrayList<String>();
        for (int ordinal : ordinals) {
            if (ordinal >= 1 && ordinal <= members.size()) {
                chosen.add(cell(report.rows.get(members.get(ordinal - 1)[position - 1]), source));
            }
        }
        Item copy = answered(report, new ArrayList<List<String>>());
        copy.columns = new ArrayList<Column>();
        copy.rows = new ArrayList<String[]>();
        List<Integer> kept = new ArrayList<Integer>();
        kept.add(target);
        for (int i = 0; i < report.columns.size(); i++) {
            if (!report.columns.get(i).attribute) {
                kept.add(i);
            }
        }
        for (int i : kept) {
            copy.columns.add(report.columns.get(i));
        }
        java.util.Map<String, java.math.BigDecimal[]> sums = new java.util.LinkedHashMap<String, java.math.BigDecimal[]>();
        for (String[] row : report.rows) {
            if (!chosen.isEmpty() && !chosen.contains(cell(row, source))) {
                continue;
            }
            java.math.BigDecimal[] sum = sums.computeIfAbsent(cell(row, target), k -> new java.math.BigDecimal[kept.size()]);
            for (int k = 1; k < kept.size(); k++) {
                try {
                    java.math.BigDecimal value = new java.math.BigDecimal(cell(row, kept.get(k)));
                    sum[k] = sum[k] == null ? value : sum[k].add(value);
                } catch (NumberFormatException e) {
                    // a value that is no number adds nothing
                }
            }
        }
        for (java.util.Map.Entry<String, java.math.BigDecimal[]> group : sums.entrySet()) {
            String[] row = new String[kept.size()];
            row[0] = group.getKey();
            for (int k = 1; k < kept.size(); k++) {
                row[k] = group.getValue()[k] == null ? "" : group.getValue()[k].toPlainString();
            }
            copy.rows.add(row);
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

    // ---- Report and document exports, intelligent cubes (rrex, gexr, bexa, gefd/gbr, gmi mon="cch",
    // and the cube REST API of CubeRestServer) ----

    /** An intelligent cube: its columns (attributes and metrics) and rows, as a report's. */
    static class Cube {
        String id;
        String name;
        /** The login of the user who published the cube. */
        String owner;
        List<Column> columns = new ArrayList<Column>();
        List<String[]> rows = new ArrayList<String[]>();
    }

    /** The cubes of the project, by id. */
    final Map<String, Cube> cubes = new LinkedHashMap<String, Cube>();

    /** When the data was loaded: the time the cube caches were made. */
    final long loaded = System.currentTimeMillis();

    /** The cube elements under the root, each with its column and row children. */
    void loadCubes(Element root) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !"cube".equals(n.getNodeName())) {
                continue;
            }
            Element e = (Element) n;
            Cube cube = new Cube();
            cube.id = e.getAttribute("id");
            cube.name = e.getAttribute("name");
            cube.owner = e.getAttribute("owner");
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                if ("column".equals(c.getNodeName())) {
                    Column column = new Column();
                    column.name = ((Element) c).getAttribute("name");
                    column.attribute = "attribute".equals(((Element) c).getAttribute("kind"));
                    column.format = ((Element) c).getAttribute("format");
                    cube.columns.add(column);
                } else if ("row".equals(c.getNodeName())) {
                    cube.rows.add(c.getTextContent().trim().split("\\|", -1));
                }
            }
            cubes.put(cube.id, cube);
        }
    }

    /**
     * The cube cache monitor's answer, as CacheResultsImpl reads it: {@code <mr>} with one element
     * per project ({@code pgd}, {@code pn}, {@code cn}) holding a {@code <cci>} per cube (cache id,
     * cube id {@code cbid} and name {@code cbn}, project, owner, status, size in bytes of its rows,
     * and with details (level bit 4) its file name and open view count).
     */
    String cubeCaches(int level) throws Exception {
        Document doc = newDocument();
        Element mr = doc.createElement("mr");
        doc.appendChild(mr);
        Element project = doc.createElement("pcs");
        project.setAttribute("pgd", projectId);
        project.setAttribute("pn", projectName);
        project.setAttribute("cn", String.valueOf(cubes.size()));
        mr.appendChild(project);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        int cacheId = 1;
        for (Cube cube : cubes.values()) {
            int size = 0;
            for (String[] row : cube.rows) {
                for (String cell : row) {
                    size += cell.length() * 2;
                }
            }
            Element cci = doc.createElement("cci");
            cci.setAttribute("cid", String.valueOf(cacheId++));
            cci.setAttribute("cbid", cube.id);
            cci.setAttribute("cbn", cube.name);
            cci.setAttribute("pn", projectName);
            cci.setAttribute("un", cube.owner);
            // loaded and active
            cci.setAttribute("status", "1");
            cci.setAttribute("sz", String.valueOf(size));
            cci.setAttribute("lujid", "0");
            cci.setAttribute("ct", format.format(new java.util.Date(loaded)));
            if ((level & 4) != 0) {
                cci.setAttribute("fn", cube.id + ".cube");
                cci.setAttribute("ovct", "0");
            }
            project.appendChild(cci);
        }
        return toXML(doc);
    }

    /**
     * A report's rows as plain text, as the report's plain-text export settings ask for them
     * ({@code <ept sep hex hox vex vox/>}): the column names, then one line per row, each line
     * ending in CR LF; header cells (column names and attribute values) between the header prefix
     * and postfix, metric values between the value prefix and postfix, a value's double quotes
     * doubled when both its prefix and postfix hold one. A missing separator is a comma.
     */
    String exportText(Item report, Element options) {
        String separator = attribute(options, "sep", ",");
        String headerPrefix = attribute(options, "hex", "");
        String headerPostfix = attribute(options, "hox", "");
        String valuePrefix = attribute(options, "vex", "");
        String valuePostfix = attribute(options, "vox", "");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < report.columns.size(); i++) {
            text.append(i > 0 ? separator : "").append(wrap(headerPrefix, report.columns.get(i).name, headerPostfix));
        }
        text.append("\r\n");
        for (String[] row : report.rows) {
            for (int i = 0; i < report.columns.size(); i++) {
                text.append(i > 0 ? separator : "");
                text.append(report.columns.get(i).attribute ? wrap(headerPrefix, cell(row, i), headerPostfix)
                        : wrap(valuePrefix, cell(row, i), valuePostfix));
            }
            text.append("\r\n");
        }
        return text.toString();
    }

    private static String attribute(Element e, String name, String missing) {
        return e != null && e.hasAttribute(name) ? e.getAttribute(name) : missing;
    }

    private static String wrap(String prefix, String value, String postfix) {
        boolean quoted = prefix.contains("\"") && postfix.contains("\"");
        return prefix + (quoted ? value.replace("\"", "\"\"") : value) + postfix;
    }

    /**
     * A report's rows, or those of each dataset of a document, as an Excel workbook in the XML
     * spreadsheet form: one worksheet per report, the column names in its first row, numbers as
     * numbers.
     */
    byte[] exportExcel(Item item, String messageId) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<?mso-application progid=\"Excel.Sheet\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" "
                + "xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n");
        for (Item report : exportedReports(item, messageId)) {
            xml.append("<Worksheet ss:Name=\"").append(escape(report.name)).append("\"><Table>\n<Row>");
            for (Column column : report.columns) {
                xml.append("<Cell><Data ss:Type=\"String\">").append(escape(column.name)).append("</Data></Cell>");
            }
            xml.append("</Row>\n");
            for (String[] row : report.rows) {
                xml.append("<Row>");
                for (int i = 0; i < report.columns.size(); i++) {
                    String value = cell(row, i);
                    boolean number = !report.columns.get(i).attribute && value.matches("-?[0-9]+(\\.[0-9]+)?");
                    xml.append("<Cell><Data ss:Type=\"").append(number ? "Number" : "String").append("\">")
                            .append(escape(value)).append("</Data></Cell>");
                }
                xml.append("</Row>\n");
            }
            xml.append("</Table></Worksheet>\n");
        }
        xml.append("</Workbook>\n");
        return xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A report's rows, or those of each dataset of a document, as a PDF (PDFBox): the name of the
     * report or document, then per report its name, column names and rows in columns of even
     * width, on as many pages as they need.
     */
    byte[] exportPDF(Item item, String messageId) throws java.io.IOException {
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
            List<String[]> lines = new ArrayList<String[]>();
            lines.add(new String[] { item.name });
            for (Item report : exportedReports(item, messageId)) {
                lines.add(new String[0]);
                if (report != item) {
                    lines.add(new String[] { report.name });
                }
                String[] names = new String[report.columns.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = report.columns.get(i).name;
                }
                lines.add(names);
                for (String[] row : report.rows) {
                    String[] cells = new String[report.columns.size()];
                    for (int i = 0; i < cells.length; i++) {
                        cells[i] = report.columns.get(i).display(cell(row, i));
                    }
                    lines.add(cells);
                }
            }
            org.apache.pdfbox.pdmodel.font.PDFont font = org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA;
            float top = 800;
            float left = 50;
            float step = 16;
            org.apache.pdfbox.pdmodel.PDPageContentStream content = null;
            float y = 0;
            for (String[] line : lines) {
                if (content == null || y < 50) {
                    if (content != null) {
                        content.close();
                    }
                    org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
                    pdf.addPage(page);
                    content = new org.apache.pdfbox.pdmodel.PDPageContentStream(pdf, page);
                    content.setFont(font, 11);
                    y = top - 50;
                }
                for (int i = 0; i < line.length; i++) {
                    content.beginText();
                    content.newLineAtOffset(left + i * 150, y);
                    content.showText(line[i]);
                    content.endText();
                }
                y -= step;
            }
            content.close();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            pdf.save(out);
            return out.toByteArray();
        }
    }

    /**
     * The report itself, or the reports a document uses as its datasets, as the instance messageId
     * shows them (see instanceReports).
     */
    private List<Item> exportedReports(Item item, String messageId) {
        List<Item> reports = new ArrayList<Item>();
        if (item.type == TYPE_REPORT) {
            reports.add(item);
        }
        reports.addAll(instanceReports(item, messageId));
        return reports;
    }

    /** The server settings (serverSetting elements: key ix, value v), which gss answers. */
    final Map<String, String> serverSettings = new LinkedHashMap<String, String>();

    void loadServerSettings(Element root) {
        NodeList settings = root.getElementsByTagName("serverSetting");
        for (int i = 0; i < settings.getLength(); i++) {
            Element e = (Element) settings.item(i);
            serverSettings.put(e.getAttribute("ix"), e.getAttribute("v"));
        }
    }

    /**
     * The server settings, as WebObjectSourceImpl.getServerSettings reads them: an {@code s}
     * element per setting with its key {@code ix} and value {@code v}.
     */
    String serverSettings() throws Exception {
        Document doc = newDocument();
        Element ss = doc.createElement("ss");
        doc.appendChild(ss);
        for (Map.Entry<String, String> setting : serverSettings.entrySet()) {
            Element s = doc.createElement("s");
            s.setAttribute("ix", setting.getKey());
            s.setAttribute("v", setting.getValue());
            ss.appendChild(s);
        }
        return toXML(doc);
    }

    /** The server definition's id and name, and the settings of the project in it: ix, dt, v. */
    String serverDefinitionId;
    String serverDefinitionName;
    final List<String[]> projectSettings = new ArrayList<String[]>();
    /** The server settings of the server definition: ix, dt, v. */
    final List<String[]> definitionSettings = new ArrayList<String[]>();
    /** The server's features by name: enabled or not, and their flag ids. */
    final Map<String, Boolean> features = new LinkedHashMap<String, Boolean>();
    final List<String> featureFlags = new ArrayList<String>();
    /** The property sets of the project, as reportPropertySets. */
    List<String[]> projectPropertySets = new ArrayList<String[]>();

    /** The serverDefinition, feature and projectProperties elements of the data file. */
    void loadServerDefinition(Element root) {
        NodeList definitions = root.getElementsByTagName("serverDefinition");
        if (definitions.getLength() > 0) {
            Element definition = (Element) definitions.item(0);
            serverDefinitionId = definition.getAttribute("id");
            serverDefinitionName = definition.getAttribute("name");
            readSettings(definition, "projectSetting", projectSettings);
            readSettings(definition, "definitionSetting", definitionSettings);
        }
        NodeList list = root.getElementsByTagName("feature");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            features.put(e.getAttribute("name"), Boolean.valueOf("1".equals(e.getAttribute("enabled"))));
            if (e.hasAttribute("flag")) {
                featureFlags.add(e.getAttribute("flag").toUpperCase());
            }
        }
        NodeList properties = root.getElementsByTagName("projectProperties");
        if (properties.getLength() > 0) {
            User holder = new User();
            readPropertySets((Element) properties.item(0), holder);
            projectPropertySets = holder.propertySets;
        }
    }

    private static void readSettings(Element definition, String name, List<String[]> settings) {
        NodeList list = definition.getElementsByTagName(name);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            settings.add(new String[] { e.getAttribute("ix"), e.getAttribute("dt"), e.getAttribute("v") });
        }
    }

    /**
     * The server definition, as WebServerDefImpl reads it: its object information, then its body
     * (serverDefinitionBody).
     */
    String serverDefinition() throws Exception {
        Item item = new Item();
        item.id = serverDefinitionId;
        item.name = serverDefinitionName;
        item.type = TYPE_SERVER_DEFINITION;
        Document doc = newDocument();
        selfInfo(doc, item).appendChild(svrd(doc));
        return toXML(doc);
    }

    /** The body of the server definition alone, as the server definition in use is read (gsvd). */
    String serverDefinitionBody() throws Exception {
        Document doc = newDocument();
        doc.appendChild(svrd(doc));
        return toXML(doc);
    }

    /**
     * {@code <svrd><prjrefs><prjref n pgd iprjid plf><pss cn><ps ix dt v/>...</prjref></prjrefs>
     * <ss cn><s ix dt v/>...</ss></svrd>}: the project's reference with its settings, and the
     * server settings.
     */
    private Element svrd(Document doc) {
        Element svrd = doc.createElement("svrd");
        svrd.setAttribute("rfd", "1");
        Element prjref = doc.createElement("prjref");
        svrd.appendChild(doc.createElement("prjrefs")).appendChild(prjref);
        prjref.setAttribute("n", projectName);
        prjref.setAttribute("pgd", projectId);
        prjref.setAttribute("iprjid", "1");
        // loaded
        prjref.setAttribute("plf", "0");
        appendSettings(doc, prjref.appendChild(doc.createElement("pss")), "ps", projectSettings);
        appendSettings(doc, svrd.appendChild(doc.createElement("ss")), "s", definitionSettings);
        return svrd;
    }

    private static void appendSettings(Document doc, Node list, String name, List<String[]> settings) {
        ((Element) list).setAttribute("cn", String.valueOf(settings.size()));
        for (String[] setting : settings) {
            Element e = doc.createElement(name);
            e.setAttribute("ix", setting[0]);
            e.setAttribute("dt", setting[1]);
            e.setAttribute("v", setting[2]);
            list.appendChild(e);
        }
    }

    static final int TYPE_SERVER_DEFINITION = 33;

    /**
     * The property sets of the project, as propertySets answers a user's:
     * {@code <mi><in><oi did tp="32"><prs did n><pr n v/>...}; only the sets named when names are
     * given.
     */
    String projectPropertySets(List<String> names) throws Exception {
        Document doc = newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element oi = doc.createElement("oi");
        oi.setAttribute("did", projectId);
        oi.setAttribute("tp", String.valueOf(TYPE_PROJECT));
        mi.appendChild(doc.createElement("in")).appendChild(oi);
        for (String[] set : projectPropertySets) {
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
                pr.setAttribute("pru", "0");
                pr.setAttribute("dirty", "0");
                prs.appendChild(pr);
            }
            oi.appendChild(prs);
        }
        return toXML(doc);
    }
}
