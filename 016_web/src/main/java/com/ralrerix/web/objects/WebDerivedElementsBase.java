package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The derived elements of one attribute, kept in display order and keyed by element ID. Changes
 * made through this collection are recorded as report manipulations in its delta; a new element
 * gets its add manipulation only when its changes are accepted, at its position then.
 * <p>
 * allElements holds every element the collection has held since the last reset, removed ones
 * included, so calculations can still refer to them.
 */
public abstract class WebDerivedElementsBase implements WebDerivedElements, EnumManipulationBuilderConstants
{
    WebObjectsFactory factory;

    KeyedList elements = new KeyedList();

    KeyedList allElements;

    boolean isLocal = true;

    String linkedObjectName;

    WebXMLBuilder delta;

    WebDerivedElementsBase(WebObjectsFactory factory)
    {
        this.factory = factory;
    }

    /**
     * Returns the ID of the attribute the derived elements belong to.
     */
    abstract String getAttId();

    WebXMLBuilder getDelta()
    {
        if (delta == null)
            delta = new WebXMLBuilder();

        return delta;
    }

    /**
     * Copies the elements of 'base' (duplicates, so edits here leave 'base' unchanged) and its
     * linked state.
     */
    void populate(WebDerivedElementsBase base)
    {
        reset();
        isLocal = base.isLocal;
        linkedObjectName = base.linkedObjectName;
        for (int i = 0, n = base.elements.size(); i < n; ++i)
        {
            WebDerivedElementImpl de = base.getImpl(i).duplicate();
            elements.add(de);
            getCreateAllElements().add(de);
        }
        if (base.allElements != null)
        {
            for (int i = 0, n = base.allElements.size(); i < n; ++i)
            {
                WebDerivedElementImpl de = (WebDerivedElementImpl) base.allElements.get(i);
                if (!getCreateAllElements().containsKey(de.getID()))
                    allElements.add(de.duplicate());
            }
        }
    }

    /**
     * True when a visibility list applies, that is when some element is hidden.
     */
    boolean hasVisibleList()
    {
        for (int i = 0, n = elements.size(); i < n; ++i)
        {
            if (!getImpl(i).isVisible())
                return true;
        }
        return false;
    }

    WebDerivedElementImpl getImpl(int index)
    {
        return (WebDerivedElementImpl) elements.get(index);
    }

    KeyedList getCreateAllElements()
    {
        if (allElements == null)
            allElements = new KeyedList();

        return allElements;
    }

    /**
     * Empties both lists without recording a manipulation.
     */
    void reset()
    {
        elements.clear();
        if (allElements != null)
            allElements.clear();
    }

    public WebDerivedElement get(int index) throws IndexOutOfBoundsException
    {
        return (WebDerivedElement) elements.get(index);
    }

    /**
     * Returns the element of the given ID, or null.
     */
    public WebDerivedElement get(String id) throws IllegalArgumentException
    {
        return (WebDerivedElement) elements.get(id);
    }

    public int indexOf(String id)
    {
        return elements.indexOfKey(id);
    }

    /**
     * Inserts 'de' at 'index' (a negative index or one past the end appends), replacing an element
     * with the same ID.
     */
    public void add(WebDerivedElement de, int index) throws IllegalArgumentException, IndexOutOfBoundsException
    {
        if (de == null)
            throw new IllegalArgumentException("No derived element to add");
        if (elements.containsKey(de.getID()))
            elements.removeByKey(de.getID());
        if (index < 0 || index >= elements.size())
            elements.add(de);
        else
            elements.add(index, de);
        KeyedList all = getCreateAllElements();
        if (all.containsKey(de.getID()))
            all.removeByKey(de.getID());
        all.add(de);
    }

    public WebDerivedElement remove(int index) throws IndexOutOfBoundsException
    {
        WebDerivedElementImpl de = (WebDerivedElementImpl) elements.remove(index);
        generateRemoveDelta(de);
        return de;
    }

    public WebDerivedElement remove(String id)
    {
        WebDerivedElementImpl de = (WebDerivedElementImpl) elements.removeByKey(id);
        if (de != null)
            generateRemoveDelta(de);
        return de;
    }

    /**
     * Moves the element of the given ID to 'newPos'; an element already known to the back-end gets
     * a move manipulation.
     */
    public void moveTo(String id, int newPos) throws IllegalArgumentException, IndexOutOfBoundsException
    {
        WebDerivedElementImpl de = (WebDerivedElementImpl) elements.get(id);
        if (de == null)
            throw new IllegalArgumentException("No derived element " + id);
        if (newPos < 0 || newPos >= elements.size())
            throw new IndexOutOfBoundsException("Position " + newPos + " out of 0.." + (elements.size() - 1));
        elements.removeByKey(id);
        elements.add(newPos, de);
        if (!de.isNew())
        {
            startDelta(id, DERIVED_ELEMENT_MOVE).addValueTag("position", newPos + 1);
            getDelta().closeElement();
        }
    }

    public void clear()
    {
        elements.clear();
        generateClearDelta();
    }

    public int size()
    {
        return elements.size();
    }

    public boolean contains(String id)
    {
        return elements.containsKey(id);
    }

    public Enumeration elements()
    {
        return elements.elements();
    }

    /**
     * Local derived elements are editable; linked ones must be converted first.
     */
    public boolean isEditable()
    {
        return isLocal;
    }

    public String getLinkedObjectName()
    {
        return linkedObjectName;
    }

    public boolean isLinked()
    {
        return !isLocal;
    }

    public void setIsLinked(boolean linked)
    {
        isLocal = !linked;
    }

    /**
     * The end of the list, or the place before a trailing "all others" element (type 4).
     */
    public int getInsertPosition()
    {
        int n = elements.size();
        if (n > 0 && getImpl(n - 1).getElementType() == 4)
            return n - 1;
        return n;
    }

    /**
     * True when an element is used for sorting (usage 1).
     */
    public boolean isSort()
    {
        for (int i = 0, n = elements.size(); i < n; ++i)
        {
            if (getImpl(i).getUsage() == 1)
                return true;
        }
        return false;
    }

    /**
     * Opens a report manipulation of the given method in the delta, naming the attribute and the
     * element (for an import, the imported derived elements object); the caller closes it.
     */
    WebXMLBuilder startDelta(String id, int method)
    {
        WebXMLBuilder builder = getDelta();
        builder.addChild("report_manipulation");
        builder.addValueTag("report_manipulation_method", String.valueOf(method));
        builder.addValueTag("attribute_id", getAttId());
        builder.addValueTag(method == DERIVED_ELEMENT_IMPORT ? "consolidation_id" : "consolidation_element_id", id);
        return builder;
    }

    void generateAddDelta(WebDerivedElementImpl de, int pos)
    {
        startDelta(de.getID(), DERIVED_ELEMENT_ADD).addValueTag("position", String.valueOf(pos + 1));
        getDelta().addRawXML(de.getDeltaXml(true));
        getDelta().closeElement();
        de.setIsNew(false);
        de.resetDataDirty();
    }

    void generateUpdateDelta(WebDerivedElementImpl de)
    {
        startDelta(de.getID(), DERIVED_ELEMENT_UPDATE).addRawXML(de.getDeltaXml(false));
        getDelta().closeElement();
        de.resetDataDirty();
    }

    /**
     * Records the changed properties (apply to all others, aggregation, smart) of 'de'.
     */
    void generateMiscDeltas(WebDerivedElementImpl de)
    {
        if (de.propertiesChanged())
        {
            startDelta(de.getID(), DERIVED_ELEMENT_SET_PROPERTIES);
            de.buildPropertyChangeDeltaBody(getDelta());
            getDelta().closeElement();
            de.resetPropertiesChanged();
        }
    }

    void generateChangeVisibleDelta(WebDerivedElementImpl de)
    {
        startDelta(de.getID(), DERIVED_ELEMENT_SET_VISIBLE).addValueTag("visible", de.isVisible() ? "1" : "0");
        getDelta().closeElement();
        de.resetVisibleChanged();
    }

    /**
     * An element never sent to the back-end needs no remove manipulation.
     */
    void generateRemoveDelta(WebDerivedElementImpl de)
    {
        if (!de.isNew())
        {
            startDelta(de.getID(), DERIVED_ELEMENT_REMOVE).closeElement();
        }
    }

    void generateClearDelta()
    {
        WebXMLBuilder builder = getDelta();
        builder.addChild("report_manipulation");
        builder.addValueTag("report_manipulation_method", String.valueOf(DERIVED_ELEMENT_CLEAR));
        builder.addValueTag("attribute_id", getAttId());
        builder.closeElement();
    }

    /**
     * Writes the elements into the state; restoreState reads them back.
     */
    public void saveXMLState(XMLStateSerializer xm, int flags)
    {
        WebXMLBuilder writer = new WebXMLBuilder();
        buildXMLBody(writer);
        xm.addRawXML(writer.getBuffer().toString());
    }

    /**
     * One "ude" element per element, holding the element's XML as text; elements kept only in
     * allElements are marked "rm".
     */
    void buildXMLBody(WebXMLBuilder writer)
    {
        for (int i = 0, n = elements.size(); i < n; ++i)
        {
            buildElement(writer, getImpl(i), false);
        }
        if (allElements != null)
        {
            for (int i = 0, n = allElements.size(); i < n; ++i)
            {
                WebDerivedElementImpl de = (WebDerivedElementImpl) allElements.get(i);
                if (!elements.containsKey(de.getID()))
                    buildElement(writer, de, true);
            }
        }
    }

    private void buildElement(WebXMLBuilder writer, WebDerivedElementImpl de, boolean removed)
    {
        writer.addChild("ude");
        writer.addAttribute("id", de.getID());
        writer.addBoolAttribute("new", de.isNew());
        writer.addBoolAttribute("rm", removed);
        writer.addText(de.getXML());
        writer.closeElement();
    }

    /**
     * Called at the start of the state element: the elements under it are read until its end.
     */
    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes)
    {
        try
        {
            reset();
            handle(parser, null);
        }
        catch (SAXException e)
        {
            return false;
        }
        return true;
    }

    void handle(SAXSupport parser, WebObjectInfoImpl oiMap) throws SAXException
    {
        new UdeHandler(parser, oiMap);
    }

    /**
     * Reads the "ude" elements; each holds the whole XML of its element, dependents included, so
     * no object map is needed to resolve references ('oiMap' may be null).
     */
    class UdeHandler extends AbstractHandler
    {
        private String id;

        private boolean isNew;

        private boolean removed;

        UdeHandler(SAXSupport parser, WebObjectInfoImpl oiMap)
        {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
        {
            if (depth == 1 && "ude".equals(localName))
            {
                id = attrs.getValue("id");
                isNew = "1".equals(attrs.getValue("new")) || "true".equals(attrs.getValue("new"));
                removed = "1".equals(attrs.getValue("rm")) || "true".equals(attrs.getValue("rm"));
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
        {
            if (depth == 1 && "ude".equals(localName))
            {
                WebDerivedElementImpl de = new WebDerivedElementImpl(factory, id);
                if (de.restoreState(getText()))
                {
                    de.setIsNew(isNew);
                    if (!removed)
                        elements.add(de);
                    getCreateAllElements().add(de);
                }
            }
        }
    }
}
