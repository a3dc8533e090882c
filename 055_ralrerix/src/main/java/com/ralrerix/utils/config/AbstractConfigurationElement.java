package com.ralrerix.utils.config;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.ParserParameters;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base class of the elements of configuration files read from XML.
 * <p>
 * An element has a node name, attributes (name to {@link ConfigurationValue}), a node value (its
 * text) and child elements kept by key. A subclass says in its constructor which child nodes it
 * reads: {@link #registerElement} for a single child kept under the node name,
 * {@link #registerElementList} for repeated children kept under their key (the value of the
 * attribute {@link #getKeyAttribute()} names, or a generated key), which {@link #getList} returns
 * by node name. Child nodes not registered are skipped.
 * <p>
 * An element may have a prototype, named by its "prototype" attribute among its siblings: the
 * attributes it doesn't set are read from the prototype.
 */
public abstract class AbstractConfigurationElement implements ConfigurationElement, Externalizable, Cloneable {

    /** Attribute naming the sibling an element takes its missing attributes from. */
    private static final String ATT_PROTOTYPE = "prototype";

    private static final String ATT_VERSION = "version";

    private String nodeName;

    private String nodeValue;

    private final HashList attributes = new HashList();

    private final HashList elements = new HashList();

    private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();

    private final Map<String, ConfigurationSource> sources = new LinkedHashMap<String, ConfigurationSource>();

    private AbstractConfigurationElement parent;

    private AbstractConfigurationElement prototype;

    private Object key;

    private int nextKey = 0;

    private boolean deleted = false;

    private boolean useValidation = false;

    private String selfInitPath;

    private int lineNumber = -1;

    protected AbstractConfigurationElement() {
        initDefaultAttributes();
    }

    // ------------------------------------------------------------------------------------------
    // Hooks for subclasses
    // ------------------------------------------------------------------------------------------

    /**
     * @return the attribute whose value is the key of the element in its parent; null when the
     *         element has none (it is then kept under its node name or a generated key)
     */
    protected String getKeyAttribute() {
        return null;
    }

    /**
     * Sets the attributes an element has before (or without) reading XML.
     */
    protected void initDefaultAttributes() {
    }

    /**
     * @return whether the node value is written by {@link #toXML()}
     */
    protected boolean useNodeValue() {
        return false;
    }

    /**
     * @return the DTD the configuration file is checked against, null for none
     */
    protected String getDTDFileName() {
        return null;
    }

    /**
     * Reads the customizations' copies of the configuration file over what was loaded: each
     * customization (plug-in) with its own copy of the file, in order.
     */
    public void applyCustomizations() throws ConfigException {
        if (selfInitPath == null) {
            return;
        }
        for (CustomizationInfo info : Customizations.getInstance().getCustomizations()) {
            if (info.isFileCustomized(selfInitPath)) {
                initFromFile(selfInitPath, info);
            }
        }
    }

    /**
     * Writes the node value (as given by <code>source</code>) into the exported element.
     */
    protected void exportNodeValueToXML(Element xmlElement, ConfigurationSource source) {
        String value = getNodeValue(source);
        if (value != null && value.length() > 0) {
            xmlElement.appendChild(xmlElement.getOwnerDocument().createTextNode(value));
        }
    }

    // ------------------------------------------------------------------------------------------
    // Registration of child nodes
    // ------------------------------------------------------------------------------------------

    /**
     * A single child node, read into an instance of <code>elementClass</code> kept under the node
     * name.
     */
    protected void registerElement(String childNodeName, Class elementClass) {
        registerElement(childNodeName, elementClass, false);
    }

    /**
     * @param createIfMissing whether the child is created (empty) when the XML has none, so
     *            {@link #getElement} never returns null for it; it is created when first asked
     *            for, so the children read from the file are only those it has
     */
    protected void registerElement(String childNodeName, Class elementClass, boolean createIfMissing) {
        registrations.put(childNodeName, new Registration(elementClass, false, createIfMissing));
    }

    /**
     * Repeated child nodes, each read into an instance of <code>elementClass</code> kept under its
     * key.
     */
    protected void registerElementList(String childNodeName, Class elementClass) {
        registrations.put(childNodeName, new Registration(elementClass, true, false));
    }

    /**
     * Creates a child element of the given class with the node name and this element as parent.
     */
    protected AbstractConfigurationElement newChildInstance(String childNodeName, Class elementClass) {
        try {
            AbstractConfigurationElement child = (AbstractConfigurationElement) newInstance(elementClass);
            child.setNodeName(childNodeName);
            child.parent = this;
            return child;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create a configuration element of " + elementClass.getName(), e);
        }
    }

    private static Object newInstance(Class elementClass) throws ReflectiveOperationException {
        java.lang.reflect.Constructor constructor = elementClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    // ------------------------------------------------------------------------------------------
    // Reading
    // ------------------------------------------------------------------------------------------

    /**
     * Reads the attributes, the text and the registered child nodes of the node.
     */
    public void initFromXML(Node node) {
        if (node == null) {
            return;
        }
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            node = ((Document) node).getDocumentElement();
        }
        if (nodeName == null) {
            nodeName = node.getNodeName();
        }
        Object line = node.getUserData("lineNumber");
        if (line instanceof Integer) {
            lineNumber = ((Integer) line).intValue();
        }
        NamedNodeMap nodeAttributes = node.getAttributes();
        if (nodeAttributes != null) {
            for (int i = 0; i < nodeAttributes.getLength(); i++) {
                Node attribute = nodeAttributes.item(i);
                setStrAttribute(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        initPrototype(getStrAttribute(ATT_PROTOTYPE));
        StringBuilder text = new StringBuilder();
        boolean hasText = false;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
                hasText = true;
            }
        }
        if (hasText && text.toString().trim().length() > 0) {
            nodeValue = text.toString().trim();
        }
        try {
            initElementsFromXML(node, selfInitPath, null);
        } catch (ConfigException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Reads the registered child nodes of the node, in document order. Subclasses override it to
     * read their children otherwise (or not at all).
     *
     * @param xmlFileLocation the path of the file read, null if not known
     * @param cInfo the customization whose copy of the file is read, null for the file itself
     */
    protected void initElementsFromXML(Node node, String xmlFileLocation, CustomizationInfo cInfo) throws ConfigException {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                initChildFromXML(children.item(i));
            }
        }
    }

    private void initChildFromXML(Node childNode) {
        String childName = childNode.getNodeName();
        Registration registration = registrations.get(childName);
        if (registration == null) {
            return;
        }
        if (registration.isList) {
            AbstractConfigurationElement child = newChildInstance(childName, registration.elementClass);
            child.initFromXML(childNode);
            Object childKey = child.getKey();
            if (childKey == null) {
                childKey = getNextKey();
            }
            setElement(childKey, child);
        } else {
            AbstractConfigurationElement child = null;
            if (elements.containsKey(childName)) {
                child = (AbstractConfigurationElement) elements.get(childName);
            }
            if (child == null) {
                child = newChildInstance(childName, registration.elementClass);
                setElement(childName, child);
            }
            child.initFromXML(childNode);
        }
    }

    /**
     * Looks the prototype up by name among the siblings; does nothing for a null name.
     */
    protected void initPrototype(String prototypeName) {
        if (prototypeName != null && parent != null) {
            AbstractConfigurationElement found = parent.getElement(prototypeName);
            if (found != null && found != this) {
                setPrototype(found);
            }
        }
    }

    /**
     * Reads the configuration file at the path (see {@link FileLoader}).
     */
    public void load(String path) throws ConfigException {
        selfInitPath = path;
        initFromFile(path, null);
    }

    /**
     * Reads the file at the path again.
     */
    public void reload() throws ConfigException {
        if (selfInitPath == null) {
            throw new ConfigException("The configuration was not loaded from a file");
        }
        elements.clear();
        attributes.clear();
        sources.clear();
        initDefaultAttributes();
        load(selfInitPath);
    }

    /**
     * Reads a file: the customized copy of it when <code>customInfo</code> has one.
     */
    protected void initFromFile(String path, CustomizationInfo customInfo) throws ConfigException {
        String filePath = (customInfo == null) ? path : customInfo.getCustomPath(path);
        FileLoader loader = getFileLoader();
        if (!loader.exists(filePath)) {
            throw new ConfigException("Configuration file not found: '" + filePath + "'");
        }
        String content = loader.getFileContents(filePath, "UTF-8");
        if (content == null) {
            throw new ConfigException("Error reading configuration file: '" + filePath + "'");
        }
        Document document = parse(content, filePath);
        String sourceName = (customInfo == null) ? path : customInfo.getName() + ":" + path;
        addFileSource(sourceName, filePath, loader.getLastModifiedTime(filePath));
        initFromXML(document.getDocumentElement());
    }

    /**
     * Reads a configuration from a resource on the class path.
     */
    public void initFromResource(String resourceName) throws ConfigException {
        String name = resourceName.startsWith("/") ? resourceName.substring(1) : resourceName;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = AbstractConfigurationElement.class.getClassLoader();
        }
        InputStream in = loader.getResourceAsStream(name);
        if (in == null) {
            in = getClass().getResourceAsStream(resourceName);
        }
        if (in == null) {
            throw new ConfigException("Configuration resource not found: '" + resourceName + "'");
        }
        try {
            String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            initFromXML(parse(content, resourceName).getDocumentElement());
        } catch (IOException e) {
            throw new ConfigException("Error reading configuration resource: '" + resourceName + "'", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to read
            }
        }
    }

    private Document parse(String content, String name) throws ConfigException {
        try {
            return DOMSupport.newInstance().parse(content);
        } catch (XMLSupportException e) {
            throw new ConfigException("Error parsing xml definition: '" + name + "'.", e);
        }
    }

    /**
     * @return the loader configuration files are read through
     */
    protected FileLoader getFileLoader() {
        return FileLoader.getInstance();
    }

    // ------------------------------------------------------------------------------------------
    // Sources
    // ------------------------------------------------------------------------------------------

    /**
     * Registers a source under the path it is asked for by.
     */
    protected ConfigurationSource newSource(String path, CustomizationInfo customInfo) {
        String filePath = (customInfo == null) ? path : customInfo.getCustomPath(path);
        FileSource source = new FileSource(path, filePath, -1L);
        sources.put(path, source);
        return source;
    }

    /**
     * Records the file a source was read from and its modification time.
     */
    protected void addFileSource(String name, String path, long lastModifiedTime) {
        sources.put(name, new FileSource(name, path, lastModifiedTime));
    }

    /**
     * @return the source of that name, created when there is none yet
     */
    protected ConfigurationSource getSource(String name) {
        ConfigurationSource source = sources.get(name);
        if (source == null) {
            source = newSource(name, null);
        }
        return source;
    }

    /**
     * @return whether a file this configuration was read from changed (or went) since
     */
    public boolean isDirty() {
        FileLoader loader = getFileLoader();
        for (ConfigurationSource source : sources.values()) {
            if (source.getLastModifiedTime() >= 0
                    && loader.getLastModifiedTime(source.getPath()) != source.getLastModifiedTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Brings the changes made in memory into what {@link #toXML(String)} returns for the source;
     * the elements keep a single state, so there is nothing to merge apart.
     */
    protected void mergeChanges(String sourceName) {
        getSource(sourceName);
    }

    // ------------------------------------------------------------------------------------------
    // Writing
    // ------------------------------------------------------------------------------------------

    /**
     * @return the element and its children as a DOM element of a new document
     */
    public Element toXML() {
        Document document = DOMSupport.newInstance().newDocument();
        Element element = toXML(document, null);
        document.appendChild(element);
        return element;
    }

    /**
     * @return the XML text of the element as given by the source
     */
    public String toXML(String sourceName) {
        Document document = DOMSupport.newInstance().newDocument();
        Element element = toXML(document, getSource(sourceName));
        document.appendChild(element);
        return DOMSupport.newInstance().serialize(document);
    }

    /**
     * @return the element and its children as a DOM element created by the given document, not
     *         yet appended to it
     */
    public Element toXML(Document document) {
        return toXML(document, null);
    }

    private Element toXML(Document document, ConfigurationSource source) {
        Element element = document.createElement(getNodeName());
        for (int i = 0; i < attributes.size(); i++) {
            Object value = ((ConfigurationValue) attributes.get(i)).getValue();
            if (value != null) {
                element.setAttribute((String) attributes.getKey(i), String.valueOf(value));
            }
        }
        if (useNodeValue()) {
            exportNodeValueToXML(element, source);
        }
        for (int i = 0; i < elements.size(); i++) {
            AbstractConfigurationElement child = (AbstractConfigurationElement) elements.get(i);
            if (!child.isDeleted()) {
                element.appendChild(child.toXML(document, source));
            }
        }
        return element;
    }

    /**
     * Writes the element back to the file it was loaded from.
     */
    public void save() throws ConfigException {
        if (selfInitPath == null) {
            throw new ConfigException("The configuration was not loaded from a file");
        }
        saveFlatXML(getFileLoader().getRealPath(selfInitPath));
    }

    /**
     * Writes the element as an XML file.
     */
    public void saveFlatXML(String path) throws ConfigException {
        Document document = DOMSupport.newInstance().newDocument();
        document.appendChild(toXML(document, null));
        saveNode(DOMSupport.newInstance().serialize(document), path);
    }

    /**
     * Writes XML text into a file (UTF-8).
     */
    protected void saveNode(String xml, String path) throws ConfigException {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(path)), StandardCharsets.UTF_8);
            try {
                writer.write(xml);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new ConfigException("Error writing configuration file: '" + path + "'", e);
        }
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeUTF(DOMSupport.newInstance().serialize(toXML()));
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        try {
            initFromXML(DOMSupport.newInstance().parse(input.readUTF()).getDocumentElement());
        } catch (XMLSupportException e) {
            throw new IOException(e.getMessage());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Node
    // ------------------------------------------------------------------------------------------

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeValue() {
        return nodeValue;
    }

    protected void setNodeValue(String nodeValue) {
        this.nodeValue = nodeValue;
    }

    /**
     * @return the node value as the given source holds it
     */
    public String getNodeValue(ConfigurationSource source) {
        return getNodeValue();
    }

    /**
     * @return the value of the key attribute; else the key the parent keeps the element under
     */
    public Object getKey() {
        String keyAttribute = getKeyAttribute();
        if (keyAttribute != null) {
            String value = getStrAttribute(keyAttribute);
            if (value != null) {
                return value;
            }
        }
        return key;
    }

    public AbstractConfigurationElement getParent() {
        return parent;
    }

    public AbstractConfigurationElement getPrototype() {
        return prototype;
    }

    protected void setPrototype(AbstractConfigurationElement prototype) {
        this.prototype = prototype;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @return the line of the node the element was read from, -1 if not known
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * @param path the path of the file parsed (not used to resolve the DTD, which is looked up
     *            through {@link FileLoader#getDTDInputStream})
     * @return the parser settings for the configuration: validating when validation is on and
     *         the element names a DTD
     */
    protected ParserParameters getXMLParserParameters(String path) {
        ParserParameters parameters = new ParserParameters();
        parameters.setIsValidating(useValidation && getDTDFileName() != null);
        parameters.setEntityResolver((publicId, systemId) -> {
            InputStream in = getFileLoader().getDTDInputStream(systemId);
            return (in == null) ? null : new InputSource(in);
        });
        return parameters;
    }

    public void setUseValidation(boolean useValidation) {
        this.useValidation = useValidation;
    }


    /**
     * Sets the version attribute of the element.
     */
    protected void setVersion(String version) {
        setStrAttribute(ATT_VERSION, version);
    }

    /**
     * @return the path the configuration was loaded from
     */
    public String getSelfInitPath() {
        return selfInitPath;
    }

    public void setSelfInitPath(String selfInitPath) {
        this.selfInitPath = selfInitPath;
    }

    /**
     * Copies the attributes, node value and child elements of another element into this one.
     */
    public void populate(ConfigurationElement element) {
        if (element == null) {
            return;
        }
        AbstractConfigurationElement source = (AbstractConfigurationElement) element;
        for (int i = 0; i < source.attributes.size(); i++) {
            ConfigurationValue value = (ConfigurationValue) source.attributes.get(i);
            setAttribute((String) source.attributes.getKey(i), value.getValue());
        }
        if (source.nodeValue != null) {
            nodeValue = source.nodeValue;
        }
        for (int i = 0; i < source.elements.size(); i++) {
            AbstractConfigurationElement child = (AbstractConfigurationElement) source.elements.get(i);
            AbstractConfigurationElement copy = newChildInstance(child.getNodeName(), child.getClass());
            copy.populate(child);
            setElement(source.elements.getKey(i), copy);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Attributes
    // ------------------------------------------------------------------------------------------

    /**
     * @return the value of the attribute (from the prototype when not set here), null if none
     */
    public ConfigurationValue getAttribute(String name) {
        if (attributes.containsKey(name)) {
            return (ConfigurationValue) attributes.get(name);
        }
        return (prototype != null && !ATT_PROTOTYPE.equals(name)) ? prototype.getAttribute(name) : null;
    }

    public HashList getAttributes() {
        return attributes;
    }

    public void setAttribute(String name, Object value) {
        if (attributes.containsKey(name)) {
            ((ConfigurationValue) attributes.get(name)).setValue(value);
        } else {
            attributes.add(name, new ConfigurationValue(value));
        }
    }

    public void setAttribute(String name, String value) {
        setAttribute(name, (Object) value);
    }

    public void removeAttribute(String name) {
        if (attributes.containsKey(name)) {
            attributes.remove(name);
        }
    }

    public String getStrAttribute(String name) {
        ConfigurationValue value = getAttribute(name);
        return (value == null || value.getValue() == null) ? null : String.valueOf(value.getValue());
    }

    protected void setStrAttribute(String name, String value) {
        setAttribute(name, (Object) value);
    }

    /**
     * @return the integer value of the attribute, 0 when it is not set
     * @throws NumberFormatException if the value is not an integer
     */
    public int getIntAttribute(String name) {
        return getIntAttribute(name, 0);
    }

    /**
     * @return the integer value of the attribute, <code>defaultValue</code> when it is not set
     * @throws NumberFormatException if the value is not an integer
     */
    public int getIntAttribute(String name, int defaultValue) {
        String value = getStrAttribute(name);
        return (value == null || value.trim().length() == 0) ? defaultValue : Integer.parseInt(value.trim());
    }

    public void setIntAttribute(String name, int value) {
        setAttribute(name, (Object) Integer.toString(value));
    }

    /**
     * @return true for "true" or "1" (any case), false otherwise or when not set
     */
    public boolean getBoolAttribute(String name) {
        String value = getStrAttribute(name);
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    public void setBoolAttribute(String name, boolean value) {
        setAttribute(name, (Object) Boolean.toString(value));
    }

    // ------------------------------------------------------------------------------------------
    // Child elements
    // ------------------------------------------------------------------------------------------

    /**
     * @return the child kept under the key; a child node registered as a single element is created
     *         (empty) when the file had none, since its accessors use it without a check; null if
     *         there is none otherwise
     */
    public AbstractConfigurationElement getElement(Object childKey) {
        if (elements.containsKey(childKey)) {
            return (AbstractConfigurationElement) elements.get(childKey);
        }
        Registration registration = registrations.get(childKey);
        if (registration != null && !registration.isList) {
            return getOrCreateElement(childKey, (String) childKey);
        }
        return null;
    }

    /**
     * @return the child kept under the key, created as a <code>childNodeName</code> node of the
     *         registered class when there is none
     */
    public AbstractConfigurationElement getOrCreateElement(Object childKey, String childNodeName) {
        AbstractConfigurationElement child = elements.containsKey(childKey)
                ? (AbstractConfigurationElement) elements.get(childKey) : null;
        if (child == null) {
            Registration registration = registrations.get(childNodeName);
            if (registration == null) {
                throw new IllegalArgumentException("No element is registered for '" + childNodeName + "'");
            }
            child = newChildInstance(childNodeName, registration.elementClass);
            setElement(childKey, child);
        }
        return child;
    }

    /**
     * Keeps the child under the key, in place of any child kept there.
     */
    protected void setElement(Object childKey, ConfigurationElement element) {
        AbstractConfigurationElement child = (AbstractConfigurationElement) element;
        if (childKey == null) {
            childKey = getNextKey();
        }
        if (elements.containsKey(childKey)) {
            int index = elements.indexOf(childKey);
            elements.remove(childKey);
            insert(index, childKey, child);
        } else {
            elements.add(childKey, child);
        }
        child.parent = this;
        child.key = childKey;
        if (child.nodeName == null) {
            child.nodeName = childKey.toString();
        }
    }

    /**
     * Keeps the child (a configuration element) under the key; see
     * {@link #setElement(Object, ConfigurationElement)}.
     */
    protected void setElement(Object childKey, Object element) {
        setElement(childKey, (ConfigurationElement) element);
    }

    private void insert(int index, Object childKey, AbstractConfigurationElement child) {
        List<Object> keys = new ArrayList<Object>();
        List<Object> values = new ArrayList<Object>();
        while (elements.size() > index) {
            keys.add(elements.getKey(index));
            values.add(elements.remove(index));
        }
        elements.add(childKey, child);
        for (int i = 0; i < keys.size(); i++) {
            elements.add(keys.get(i), values.get(i));
        }
    }

    public HashList getElements() {
        return elements;
    }

    /**
     * Removes the child kept under the key.
     *
     * @return the child removed, null if there was none
     */
    public AbstractConfigurationElement delete(Object childKey) {
        if (!elements.containsKey(childKey)) {
            return null;
        }
        AbstractConfigurationElement child = (AbstractConfigurationElement) elements.remove(childKey);
        child.deleted = true;
        return child;
    }

    /**
     * @return the number of child elements
     */
    public int size() {
        return elements.size();
    }

    /**
     * @return a key no child has, for children without a key attribute
     */
    protected String getNextKey() {
        String next;
        do {
            next = "_" + (nextKey++);
        } while (elements.containsKey(next));
        return next;
    }

    /**
     * @return all the children, in order
     */
    public FilteredList getList() {
        return getList(null);
    }

    /**
     * @return the children read from (or added as) nodes of that name, in order
     */
    public FilteredList getList(String childNodeName) {
        List<AbstractConfigurationElement> matching = new ArrayList<AbstractConfigurationElement>();
        for (int i = 0; i < elements.size(); i++) {
            AbstractConfigurationElement child = (AbstractConfigurationElement) elements.get(i);
            if (childNodeName == null || childNodeName.equals(child.getNodeName())) {
                matching.add(child);
            }
        }
        return new FilteredList(matching);
    }

    /**
     * @return a copy of the element with copies of its attributes and children
     */
    @Override
    public Object clone() {
        try {
            AbstractConfigurationElement copy = (AbstractConfigurationElement) newInstance(getClass());
            copy.nodeName = nodeName;
            copy.key = key;
            copy.parent = parent;
            copy.prototype = prototype;
            copy.selfInitPath = selfInitPath;
            copy.useValidation = useValidation;
            copy.sources.putAll(sources);
            copy.populate(this);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't copy a configuration element of " + getClass().getName(), e);
        }
    }

    @Override
    public String toString() {
        return getNodeName() + (getKey() == null ? "" : "[" + getKey() + "]");
    }

    /**
     * Children of one node name.
     */
    public static class FilteredList {

        private final List<AbstractConfigurationElement> items;

        FilteredList(List<AbstractConfigurationElement> items) {
            this.items = items;
        }

        public AbstractConfigurationElement get(int index) {
            return items.get(index);
        }

        public int size() {
            return items.size();
        }

        /**
         * @return the key of the child at the position
         */
        public Object getKey(int index) {
            return items.get(index).getKey();
        }

        /**
         * @return the children in document order, kept under their keys
         */
        public HashList getElements() {
            HashList list = new HashList();
            for (AbstractConfigurationElement item : items) {
                list.add(item.getKey(), item);
            }
            return list;
        }

        /**
         * The children in document order (raw, as callers read them as their own element type).
         */
        public List values() {
            return java.util.Collections.unmodifiableList(items);
        }
    }

    private static class Registration {
        final Class elementClass;

        final boolean isList;

        final boolean createIfMissing;

        Registration(Class elementClass, boolean isList, boolean createIfMissing) {
            this.elementClass = elementClass;
            this.isList = isList;
            this.createIfMissing = createIfMissing;
        }
    }

    private static class FileSource implements ConfigurationSource {
        private final String name;

        private final String path;

        private final long lastModifiedTime;

        FileSource(String name, String path, long lastModifiedTime) {
            this.name = name;
            this.path = path;
            this.lastModifiedTime = lastModifiedTime;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public long getLastModifiedTime() {
            return lastModifiedTime;
        }
    }
}
