/*
 * Keeps an ordered list of directed attributes, each pairing an attribute object with an int
 * direction, and moves that list to and from XML. Entries arrive through add, through
 * populateFromXMLNodes reading a DOM node, or through one of two SAX handlers that append to the
 * same list as join_attribute elements end. buildXMLBody and buildShortXML write the list back out
 * in long and short form, and buildOis registers each attribute as a dependent of the owning
 * object. For long-form SAX input, handleLongXML must set dependentContainer before parsing,
 * because that handler resolves each rfd against it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebDirectedAttributesImpl implements WebDirectedAttributes {
    private static final String CLASSNAME="com.ralrerix.web.objects.WebDirectedAttributesImpl";


    /**
     * Holds WebDirectedAttributeImpl entries in insertion order; the positions used by get and
     * remove are indexes into this list, and duplicates are not checked.
     */
    private ArrayList directedAttributes;
    private WebObjectsFactory factory;
    /**
     * Set only by handleLongXML and read by LongXMLHandler to turn an rfd into an attribute
     * object; it stays null until then.
     */
    WebObjectInfoImpl dependentContainer = null;

    /**
    * Constructor for use by the WebObjectsFactory
    */
    WebDirectedAttributesImpl (WebObjectsFactory factory) {
        this.directedAttributes = new ArrayList();
        this.factory = factory;
    }

    /**
    * Adds a WebDirectedAttribute to the collection.
    *
    * @param a The WebAttribute to add.
    * @param dir An int that indicates the direction of the directed attribute.    */
    public WebDirectedAttribute add (WebAttribute a, int dir) {
        // Declared outside the try so the finally block can log the new entry; it is still null in
        // the exit log if construction fails.
        WebDirectedAttributeImpl directedAttribute = null;
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.entering (CLASSNAME, "add", new Object[] {a, String.valueOf (dir)});
        }

        try {
            // The cast means a must be a WebAttributeImpl, otherwise ClassCastException is thrown
            // before anything is added.
            directedAttribute = new WebDirectedAttributeImpl (this.factory, (WebAttributeImpl)a, dir);
            this.directedAttributes.add(directedAttribute);
            return directedAttribute;
        }
        finally {
            if (Log.logger.isLoggable (Level.FINE)) {
                Log.logger.exiting (CLASSNAME, "add", directedAttribute);
            }
        }
    }

    /**
    * Get the directed attribute at the given position.
    *
    * @param  n  int Position of the directed attribute to retrieve.
    * @exception IndexOutOfBoundsException If index is less than zero or greater than or equal to the number of directed attributes in the collection.    */
    public WebDirectedAttribute get (int n) throws IndexOutOfBoundsException {
        WebDirectedAttribute directedAttrib = null;
        try {
            if (Log.logger.isLoggable (Level.FINE)) {
                Log.logger.entering (CLASSNAME, "get", new Object[] {String.valueOf (n)});
            }

            // ArrayList.get throws for n < 0 or n >= size; the catch only logs the exception and
            // rethrows it unchanged.
            directedAttrib = (WebDirectedAttribute)this.directedAttributes.get(n);

            return directedAttrib;
        }
        catch (IndexOutOfBoundsException e) {
            Log.logger.throwing (CLASSNAME, "get", e);
            throw e;
        }
        finally {
            if (Log.logger.isLoggable (Level.FINE)) {
                Log.logger.exiting (CLASSNAME, "get", directedAttrib);
            }
        }
    }

    /**
    * Remove a WebDirectedAttribute from the collection
    *
    * @param n The ordinal number of the WebDirectedAttribute to remove.
    * @exception IndexOutOfBoundsException If index is less than zero or greater than or equal to the number of directed attributes in the collection.    */
    public void remove (int n) throws IndexOutOfBoundsException {
        try {
            if (Log.logger.isLoggable (Level.FINE)) {
                Log.logger.entering (CLASSNAME, "remove", new Object[] {String.valueOf (n)});
            }

            // Later entries shift down by one, so after removing index 1 of three entries the old
            // index 2 becomes index 1.
            this.directedAttributes.remove (n);
        }
        finally {
            if (Log.logger.isLoggable (Level.FINE)) {
                Log.logger.exiting (CLASSNAME, "remove");
            }
        }
    }

    /**
    * Returns the number of WebDirectedAttributes in the collection.
    *
    * @return int Collection size.
    */
    public int size () {

        int n = this.directedAttributes.size();
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (Level.FINE, CLASSNAME, "size", "Property value", String.valueOf (n));
        }

        return n;
    }

    /**
    * Returns true if this collection contains no elements.
    *
    * @return boolean True if this collection contains no elements.
    */
    public boolean isEmpty () {

        boolean b = this.directedAttributes.isEmpty();
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.logp (Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf (b));
        }

        return b;
    }

    /**
    * Removes all elements from this collection.
    */
    public void clear() {
        if (Log.logger.isLoggable (Level.FINE)) {
            Log.logger.entering (CLASSNAME, "clear");
        }

        try {
            this.directedAttributes.clear(); 
        }
        finally {
            if (Log.logger.isLoggable (Level.FINE)) {
                Log.logger.exiting (CLASSNAME, "clear");
            }
        }
    }

    /**
    * Returns an enumeration of the directed attributes in this collection.
    *
    * @return Enumeration collection of WebDirectedAttributes
    */
    public Enumeration elements() {
        // Wraps the live list's fail-fast iterator, so changing the collection while enumerating
        // makes the next nextElement call throw ConcurrentModificationException.
        return Collections.enumeration (this.directedAttributes);
    }

    void populateFromXMLNodes (Node node, WebObjectInfoMap oiMap) throws WebObjectsException{
        // Replaces the list instead of clearing it, so earlier entries are dropped while
        // enumerations taken before this call keep walking the old list.
        this.directedAttributes = new ArrayList();
        NodeList nlist = node.getChildNodes();

        for (int i=0; i<nlist.getLength(); i++) {
            Node n = nlist.item(i);
            String nodeName = n.getNodeName();

            // Only direct children named join_attribute are read; whitespace text nodes and other
            // elements are skipped.
            if ("join_attribute".equals(nodeName)) {
                NodeList nlist_child = n.getChildNodes();
                WebObjectInfoImpl attr = null;
                // If a join_attribute has no direction child the entry gets 0, and if it has no at
                // child the entry is added with a null attribute.
                int attrDir = 0;

                for (int j=0; j<nlist_child.getLength(); j++) {
                    Node nchild = nlist_child.item(j);
                    String nchildName = nchild.getNodeName();

                    if ("at".equals(nchildName)) {
                        Element e = (Element)nchild;
                        String rfd = e.getAttribute("rfd");

                        // The rfd reference is resolved through the map; the later cast to
                        // WebAttributeImpl requires the found object to be an attribute.
                        attr = (WebObjectInfoImpl)oiMap.getObjectByRFD(rfd);
                    }
                    else if ("direction".equals(nchildName)) {
                        // Integer.parseInt throws NumberFormatException if the direction text is
                        // not a plain integer.
                        attrDir = Integer.parseInt(nchild.getFirstChild().getNodeValue());
                    }
                }

                WebDirectedAttributeImpl directedAttribute = new WebDirectedAttributeImpl (this.factory, (WebAttributeImpl)attr, attrDir);
                this.directedAttributes.add(directedAttribute);
            }
        }
    }

    void buildOis (WebXMLBuilder builder, WebObjectInfoImpl me) {
        for (int i=0; i<this.directedAttributes.size(); i++) {
            // Each attribute is registered with the owner in list order, so the dependents appear
            // in the same order as the entries.
            WebObjectInfoImpl nextTarget =  (WebObjectInfoImpl)((WebDirectedAttribute)this.directedAttributes.get(i)).getAttribute();
            me.addDependent(builder, nextTarget);
        }
    }

    void buildXMLBody (WebXMLBuilder builder) {
        builder.addChild ("join_attributes");

        // Each pass opens join_attribute, writes the attribute and a direction child, and then
        // closes both, so the builder ends each pass at the join_attributes level.
        for (int i=0; i < size(); i++) {
            builder.addChild ("join_attribute");

            WebDirectedAttributeImpl directedAttribute = (WebDirectedAttributeImpl)this.directedAttributes.get(i);
            WebObjectInfoImpl attr = (WebObjectInfoImpl)directedAttribute.getAttribute();

            attr.addOi (builder, false);

            builder.addChild ("direction");
            builder.addText (String.valueOf(directedAttribute.getDirection()));
            // Closes direction; the next closeElement closes the enclosing join_attribute.
            builder.closeElement();

            builder.closeElement();
        }
        builder.closeElements ("join_attributes", true);
    }
    
    void handleLongXML (SAXSupport parser, WebObjectInfoImpl dependents) throws SAXException {
        // Must be stored before the handler is created, because LongXMLHandler reads it from its
        // start-element callback while resolving each rfd.
        this.dependentContainer = dependents; 
        // The handler is not kept here; it receives the parser in its constructor and appends to
        // directedAttributes from its callbacks.
        new LongXMLHandler(parser);
    }


    void handleShortXML (SAXSupport parser, Attributes attr) throws SAXException {
        new ShortXMLHandler (parser);
    }

    /**
     * Unlike buildXMLBody, this writes join_attribute elements with no enclosing join_attributes
     * element, so the caller supplies any parent element.
     */
    void buildShortXML (WebXMLBuilder builder) {
        int numDAs = size();
        for (int j = 0; j < numDAs; j++) {
            builder.addChild ("join_attribute");
            WebDirectedAttributeImpl directedAttribute = (WebDirectedAttributeImpl)this.directedAttributes.get(j);
            WebObjectInfoImpl attr = (WebObjectInfoImpl)directedAttribute.getAttribute();
            attr.buildShortObjectElt(builder);
            // Direction is written with addRawText here, whereas the long form uses addText.
            builder.addChild("direction").addRawText(String.valueOf(directedAttribute.getDirection())).closeElement();
            builder.closeElement();
        }
    }
    
    /**
     * Depth 1 is a join_attribute and depth 2 its children; the attribute and direction collect in
     * fields and become one entry when join_attribute ends.
     */
    class ShortXMLHandler extends AbstractHandler {

        /**
         * These fields are not reset between entries, so a join_attribute missing an at or
         * direction child keeps the previous entry's value.
         */
        private WebAttributeImpl attrObj;
        private int attrDir;

        ShortXMLHandler (SAXSupport parser) { 
            super(parser); 
        }

        protected void doStartElement (String namespaceURI, String localName, String qName, AttributesXt att) throws SAXException {
            if (depth == 2) {
                // In the short form the attribute object is built from the element's own XML
                // attributes, using the outer factory.
                if ("at".equals(localName))
                attrObj = (WebAttributeImpl)WebObjectInfoImpl.handleShortObjectElt(localName, att, factory);
            }
        }

        protected void doEndElement (String namespaceURI, String localName, String qName) throws SAXException {
            if (depth == 2) {
                // The direction is read from the element text when the element closes, after all
                // of its text has been collected.
                if ("direction".equals(localName))
                    attrDir = WebUtils.convertStringToInt(getText());
            }
            else if (depth == 1) {
                if ("join_attribute".equals(localName)) {
                    WebDirectedAttributeImpl directedAttribute = new WebDirectedAttributeImpl (factory, attrObj, attrDir);
                    directedAttributes.add(directedAttribute);
                }
            }
        }
    }

    /**
     * Works like ShortXMLHandler, except the at element carries only an rfd that is resolved
     * against dependentContainer instead of being built from its attributes.
     */
    class LongXMLHandler extends AbstractHandler
    {
        private WebAttributeImpl attrObj;
        private int attrDir;

        LongXMLHandler (SAXSupport parser) { 
            super(parser); 
        }

        protected void doStartElement (String namespaceURI, String localName, String qName, AttributesXt att) throws SAXException {
            if (depth == 2) {
                if ("at".equals(localName)) {
                    String rfd = att.getStrValue("rfd");
                    // The object found for the rfd must be a WebAttributeImpl, otherwise the cast
                    // throws ClassCastException.
                    this.attrObj = (WebAttributeImpl)dependentContainer.getDependent(rfd);
                }
            }
        }

        protected void doEndElement (String namespaceURI, String localName, String qName) throws SAXException {
            if (depth == 2) {
                if ("direction".equals(localName))
                    attrDir = WebUtils.convertStringToInt(getText());
            }
            else if (depth == 1) {
                if ("join_attribute".equals(localName)) {
                    // Committed on join_attribute end using whatever attrObj and attrDir were last
                    // set, including values carried over from a previous entry.
                    WebDirectedAttributeImpl directedAttribute = new WebDirectedAttributeImpl (factory, attrObj, attrDir);
                    directedAttributes.add(directedAttribute);
                }
            }
        }
    }
}
