/*
 * Holds subtotal definitions parsed from XML, indexed both by type number and by string key so
 * that either lookup returns the same RWSubtotalImpl.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

class RWSubtotalDefinitionsImpl
{
    Map<Integer, RWSubtotalImpl> byType = new HashMap<Integer, RWSubtotalImpl>();
    Map<String, RWSubtotalImpl> byKey = new HashMap<String, RWSubtotalImpl>();

    RWSubtotalImpl get(String key)
    {
        return byKey.get(key);
    }

    RWSubtotalImpl get(int type)
    {
        return byType.get(type);
    }

    void handle(SAXSupport sax)
    {
        new DefHandler(sax);
    }

    private class DefHandler extends AbstractHandler
    {
        String name, key;
        int type;

        DefHandler(SAXSupport sax)
        {
            super(sax);
        }

        /**
         * At depth 1 the definition element's n and sk attributes give the name and key, and the
         * type arrives later from a nested element.
         */
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attr) throws SAXException
        {
            if(depth == 1)
            {
                name = attr.getStrValue("n");
                key = attr.getStrValue("sk");
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName)
        {
            // A depth-3 element's text sets the type. It must close before its depth-1 ancestor
            // does, and if none appears the type left from the previous definition is reused.
            if(depth == 3)
                type = getIntValue();
            else if(depth == 1)
            {
                RWSubtotalImpl def = new RWSubtotalImpl(type, name);
                // A repeated key or type replaces the earlier entry in that map only.
                byKey.put(key, def);
                byType.put(type, def);
            }
        }
    }
}
