/*
 * Edits the derived elements of one attribute and records each change as XML in a delta buffer,
 * which applyChanges appends to a target set and commitChanges clears. populate copies a set in,
 * and acceptChanges, acceptVisibleChanges, importDerivedElement and convertToLocalDerivedElement
 * write deltas. The delta and the hvl, isl and lon values survive saved state through
 * buildXMLBody, UdeHandler, saveXMLState and restoreState. hasVisibleList records whether a
 * visibility delta exists and decides whether new elements also get an initial visibility delta.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WebDerivedElementsEditorObject extends WebDerivedElementsBase
{
    
   private WebAttribute att;
   /**
    * Set true by generateChangeVisibleDelta, copied from the source in populate, and restored from
    * the hvl attribute.
    */
   private boolean hasVisibleList;
      
    public WebDerivedElementsEditorObject(WebAttribute att)
    {
        super(((WebAttributeImpl)att).getFactory());
        this.att = att;
    }
    
    
    String getAttId()
    {
        return att.getID();
    }
 
 
    boolean hasVisibleList()
    {
        return hasVisibleList;
    }
    
      
    public void populate(WebDerivedElements des)
    {
        WebDerivedElementsBase base = (WebDerivedElementsBase)des;
        super.populate(base);
        hasVisibleList = base.hasVisibleList();
    }
    
    
    public void add(WebDerivedElement de, int pos)
    {
        super.add(de, pos);
        // Every element inserted through this method is made visible after insertion.
        de.setVisible(true);
    }
    
    public WebDerivedElement acceptChanges(WebDerivedElement o) throws IllegalArgumentException
    {
        WebDerivedElementImpl de = (WebDerivedElementImpl)o;
        WebDerivedElementImpl listDE = null;
        boolean listIsNew = false;
        // Only the first element of type 4 is examined: if it is new and is not the element being
        // accepted, its add delta goes at position 0, and its misc deltas follow those of the
        // accepted element.
        for (int i=0, n=elements.size(); i<n; ++i)
        {
            listDE = getImpl(i);
            if (listDE.getElementType() == 4)
            {
                if (listDE != de && listDE.isNew()) 
                {
                    generateAddDelta(listDE, 0);
                    listIsNew = true;
                }
                break;
            }
        }
        
        // A new element gets an add delta at its current index and, when a visibility list exists,
        // a visibility delta; an existing element gets an update delta only when its data is
        // dirty. Misc deltas are written in both cases.
        if (de.isNew())
        {
            generateAddDelta(de, elements.indexOf(de));
            generateInitVisibleDelta(de);
        }
        else if (de.isDataDirty())
        {
            generateUpdateDelta(de);
        }
        generateMiscDeltas(de);
        
        if (listIsNew)
        {
            generateMiscDeltas(listDE);
        }
        
        return o;
    }
    
    
    public void saveXMLState(XMLStateSerializer xm, int flags)
    {
        xm.addChild("de_state");
        // These attributes match the ones restoreState reads; lon is written only for a linked,
        // non-local set.
        xm.addBoolAttribute("hvl", hasVisibleList);
        xm.addBoolAttribute("isl", isLocal);
        if (!isLocal)
            xm.addAttribute("lon", linkedObjectName);
        
        super.saveXMLState(xm, flags);
        
        xm.closeElement();
    }
    
    
    void buildXMLBody(WebXMLBuilder writer)
    {
        // The pending delta is written as a delta child ahead of the base body, and UdeHandler
        // reads it back at depth 1.
        if (delta != null)
        {
            writer.addChild("delta");
            writer.addText(delta.getBuffer().toString());
            writer.closeElement();
        }
        
        super.buildXMLBody(writer);
    }
    
    
    public boolean restoreState(SAXSupport parser, String uri,
        String localName, String qName, Attributes attributes)
    {
        try
        {
            // If reading throws SAXSupportException, fields already read keep their new values,
            // the rest stay unchanged, and the base class still restores its own state.
            hasVisibleList = SAXSupport.getBoolAttribute(attributes, "hvl");
            isLocal = SAXSupport.getBoolAttribute(attributes, "isl");
            if (!isLocal)
                linkedObjectName = SAXSupport.getStrAttribute(attributes, "lon", null);
        }
        catch (SAXSupportException sse) {}
        return super.restoreState(parser, uri, localName, qName, attributes);
    }
    
    
    void handle(SAXSupport parser, WebObjectInfoImpl oiMap) throws SAXException
    {
        new UdeHandler(parser, oiMap);
    }
    
    
    class UdeHandler extends WebDerivedElementsBase.UdeHandler
    {
        UdeHandler(SAXSupport parser, WebObjectInfoImpl oiMap)
        {
            super(parser, oiMap);
        }
        
        protected void doEndElement(String uri, String localName, String qName)
        {
            if (depth == 1 && "delta".equals(localName))
            {
                delta = new WebXMLBuilder();
                // The element's text is loaded as raw XML into a new builder, which replaces any
                // pending delta.
                delta.addRawXML(getText());
            }
            
            super.doEndElement(uri, localName, qName);
        }
    }
    
    
    public KeyedList getAllElements()
    {
        return allElements;
    }
    
    public WebDerivedElement newDerivedElement(int ele_type)
    {
        WebDerivedElementImpl de = new WebDerivedElementImpl(factory, ele_type, att);
        de.setIsNew(true);
        
        return de;
    }
    
    
    public WebDerivedElement addSortDerivedElement() throws WebObjectsException
    {
        // The list node is filled with the id and display name of each element of the attribute's
        // element source. The new element shows its children but not its parent, and it is
        // inserted first, which also makes it visible.
        WebDerivedElement de = newDerivedElement(1);
        
        WebElements delmts = de.getListNode().getElements();
        WebElements attelmts = att.getElementSource().getElements();
        for (int i=0, n=attelmts.size(); i<n; ++i)
        {
            WebElement elmt = attelmts.get(i);
            delmts.add(elmt.getID(), elmt.getDisplayName());
        }
        de.setShowChildren(true);
        de.setShowParent(false);
        add(de, 0);
        
        return de;
    }
    
    
    WebXMLBuilder getDelta()
    {
        if (delta == null)
            delta = new WebXMLBuilder();
        
        return delta;
    }
    
    
    public boolean hasChanges()
    {
        // True only when a delta exists and holds at least one character.
        return delta != null && (delta.getBuffer().length() > 0);
    }
    
    
    public void applyChanges(WebDerivedElements des)
    {
        ((WebDerivedElementsImpl)des).appendDeltas(getDelta().getBuffer());
    }
    
    
    public void commitChanges()
    {
        delta.reset();
    }
    
    
    void generateChangeVisibleDelta(WebDerivedElementImpl de)
    {
        super.generateChangeVisibleDelta(de);
        hasVisibleList = true;
    }
    
    
    /**
     * generates Init Visible delta
     * 
     *@param de
     */
    private void generateInitVisibleDelta(WebDerivedElementImpl de)
    {
        if (hasVisibleList())
        {
            // Calls the base version directly so that the initial delta does not set
            // hasVisibleList.
            super.generateChangeVisibleDelta(de);
        }
    }
    
    
    public KeyedList toKeyedList()
    {
        return elements;
    }


    public void importDerivedElement(String id)
    {
        // Pending changes are discarded and replaced by a single delta for the given id.
        getDelta().reset();
        startDelta(id, 83).closeElement();
    }
    
    public void convertToLocalDerivedElement()
    {
        // Pending deltas are cleared and the set is unlinked and unnamed. Each element is then
        // rebuilt as a copy with a fresh GUID and gets add and misc deltas at its old index.
        // hasVisibleList is then reset, and the visibility delta of each hidden element sets it
        // again; for example, three elements with one hidden end with the flag true and one
        // visibility delta.
        getDelta().reset();
        setIsLinked(false);
        setName("");
        generateClearDelta();
        
        // Elements are copied out before reset() so they can be rebuilt afterwards.
        KeyedList olde = new KeyedList();
        WebDerivedElementImpl de = null;
        for (int i=0, n=elements.size(); i<n; ++i)
        {
            de = getImpl(i);
            olde.add(de);
        }
        reset();
        
        String id;
        for (int i=0, n=olde.size(); i<n; ++i)
        {
            de = (WebDerivedElementImpl)olde.get(i);
            id = GUID_Generator.getGUID();
            WebDerivedElementImpl newde = new WebDerivedElementImpl(de.getFactory(), id);
            newde = de.copyDerivedElement(newde, id);
            elements.add(newde);
            getCreateAllElements().add(newde);
            
            generateAddDelta(newde, i);
            generateMiscDeltas(newde);
        }
        
        hasVisibleList = false;
        for (int i=0, n=elements.size(); i<n; ++i)
        {
            de = getImpl(i);
            if (!de.isVisible())
                generateChangeVisibleDelta(de);
        }
    }
    
    
    public void acceptVisibleChanges()
    {
        WebDerivedElementImpl de;
        for (int i=0, n=elements.size(); i<n; ++i)
        {
            de = getImpl(i);
            // Only elements whose visibility changed get a delta, and each such delta also sets
            // hasVisibleList.
            if (de.visibleChanged())
            {
                generateChangeVisibleDelta(de);
            }
        }
    }
    
    
    //To get gui display string
    public static String getDisplayString(WebDerivedElement de)
    {
        return ((WebExpressionImpl)de.getExpression()).getDispalyStr();
    }
    
    
    // Sets the linked object name.
    public void setName(String name)
    {
        // Only the linked object name changes; saveXMLState writes it as lon when the set is not
        // local.
        this.linkedObjectName = name;
    }
}
