/*
 * Keeps the set of subtotals attached to an object, one per subtotal type, where type -10 is the
 * one that getShowTotal and setShowTotal test. Public add and remove change the set and record a
 * delta through the subclass's stratDelta (84 for add, 85 for remove). addImpl and copyContent
 * change the set silently and serve parsing and copying. SubtotalsHandler reads an rwsbs element
 * into the set, and buildRwsbs writes it back with each sb carrying a type and an optional name.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWSubtotal;
import com.ralrerix.web.objects.rw.RWSubtotals;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

abstract class RWSubtotalsImpl implements RWSubtotals
{
    private Map<Integer,RWSubtotalImpl> subtotals = new HashMap<Integer,RWSubtotalImpl>();

    /**
     * Adding a type already present does nothing and records no delta. Otherwise the name comes
     * from the definitions when they know the type, and if they do not, an empty-named subtotal is
     * created.
     */
    public void add(int type)
    {
        if(subtotals.containsKey(type) == false)
        {
            RWSubtotalImpl def = null;
            if(getDefinitions() != null)
                def = getDefinitions().get(type);
            if(def == null)
                def = new RWSubtotalImpl(type, "");
            {
                RWDelta d = stratDelta(84);
                d.addValueTag("subtotal_type", type);
                d.endDelta();
            }
            subtotals.put(type, def);
        }
    }
    
    /**
     * For each entry of the other set, adds a new RWSubtotalImpl with the same type and name,
     * keeping entries already here and overwriting those with the same type.
     */
    void copyContent(RWSubtotalsImpl subtotals)
    {
        if(subtotals.subtotals == null)
            return;
        for(Map.Entry<Integer, RWSubtotalImpl> entry : subtotals.subtotals.entrySet())
        {
            RWSubtotalImpl newSubtotalImpl = entry.getValue();
            RWSubtotalImpl impl = new RWSubtotalImpl(newSubtotalImpl.getType(),newSubtotalImpl.getName());
            this.subtotals.put(entry.getKey(),impl);
        }
    }

    void addImpl(String key)
    {
        // The key must be present in the definitions, since its type is read straight from the
        // lookup result.
        RWSubtotalImpl def = getDefinitions().get(key);
        subtotals.put(def.getType(), def);
    }

    void addImpl(int type, String name)
    {
        RWSubtotalImpl def = new RWSubtotalImpl(type, name);
        subtotals.put(def.getType(), def);
    }

    public boolean remove(int type)
    {
        if(subtotals.remove(type) != null)
        {
            RWDelta d = stratDelta(85);
            d.addValueTag("subtotal_type", type);
            d.endDelta();
            return true;
        }
        return false;
    }

    public boolean contains(int type)
    {
        return subtotals.containsKey(type);
    }

    public boolean getShowTotal()
    {
        return subtotals.containsKey(-10);
    }

    public void setShowTotal(boolean b)
    {
        if(b)
            add(-10);
        else
            remove(-10);
    }

    /**
     * The array order follows HashMap iteration, not the order in which subtotals were added.
     */
    public RWSubtotal[] getAll()
    {
        RWSubtotalImpl[] keys = new RWSubtotalImpl[subtotals.size()];
        int i=0;
        for(RWSubtotalImpl impl : subtotals.values())
            keys[i++]= impl;
        return keys;
    }

    public int size()
    {
        return subtotals.size();
    }

    abstract RWDelta stratDelta(int type);

    abstract RWSubtotalDefinitionsImpl getDefinitions();

    void handleRwsbs(SAXSupport sax, AttributesXt attr)
    {
        new SubtotalsHandler(sax);
    }

    void buildRwsbs(WebXMLBuilder builder, WebObjectInfoImpl handle,int uTreeFlags)
    {
        // nothing to do if no subtotals
        if(subtotals == null)
            return;
        if(subtotals.size() == 0)
            return;

        // For example, subtotals -10 with no name and 3 named "x" give <rwsbs><sb t="-10"/><sb
        // t="3" n="x"/></rwsbs>, with the sb elements in map order.
        builder.addChild("rwsbs");
        for(RWSubtotalImpl def : subtotals.values())
        {
            builder.addChild("sb");
            builder.addAttribute("t", def.getType());
            // the name is optional
            if(StringUtils.isNotEmpty(def.getName()))
                builder.addAttribute("n", def.getName());
            builder.closeElement();
        }
        builder.closeElement();
    }

    private class SubtotalsHandler extends AbstractHandler
    {
        public SubtotalsHandler(SAXSupport sax)
        {
            super(sax);
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attr) throws SAXException
        {
            if(depth == 1 && "sb".equals(localName))
            {
                // An sk attribute resolves the subtotal through the definitions; without it, the t
                // and n attributes build one directly.
                String key = attr.getValue("sk");
                // use the subtotal key over the type if it is available
                if(StringUtils.isNotEmpty(key))
                    addImpl(key);
                else
                    addImpl(attr.getIntValue("t"), attr.getValue("n"));
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException
        {
        }
    }
}
