/*
 * Describes a text unit of a report definition: it reads its text, transaction settings and
 * associated objects from XML, writes them back, and produces the display value for data objects
 * created for it. Parsing runs through handleTag, which creates the transactable unit only when a
 * "tinix" attribute is present, and through TextHandler, which stores the rwft text and the
 * associated object and form found at fixed nesting depths. The build methods add transactable
 * state only when that unit exists and has a column index other than -1. Edits go through setText,
 * which records a delta.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWTextDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWTextDefImpl extends AbstractRWLinksDefImpl implements RWTextDef
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWTextDefImpl";

    private int transactionFlags = 0;

    private WebObjectInfoImpl associatedObject;

    private WebAttributeFormImpl associatedFormObject;

    /**
     * Null unless a parsed tag had a non-empty "tinix" attribute; in that case getTransactableUnit
     * returns a fresh unit that is not stored.
     */
    private WebTransactableUnitImpl txUnit;

    RWTextDefImpl(String key, RWDefinitionImpl parent)
    {
        super(106, key, parent);
    }

    /**
     * Get the text value of this object
     * 
     * @return the DisplayText string
     */
    public String getText()
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWTextDefImpl", "getText", "Property value", text); //$NON-NLS-1$
        }
        return this.text;
    }

    /**
     * Set the text value of this object to be added back to the server
     * 
     * @param text
     */
    public void setText(String text)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWTextDefImpl", "setText", "Property value", text); //$NON-NLS-1$
        }
        internalSetText(text);
        // The text is stored first so that the edit delta is built from the new value.
        generateEditDelta();        
    }

    void generateDefaultFormatsDeltas()
    {
        // need to set the default font for the new text control
        if (getType() == 106)
            getRwDefImpl().addDefaultTextFontDelta();
        super.generateDefaultFormatsDeltas();
    }

    void handleTag(SAXSupport parser, String localName, Attributes attributes,
            WebObjectInfoImpl oiMap) throws SAXException
    {
        super.handleTag(parser, localName, attributes, oiMap);

        // now the rw transaction attributes
        if (StringUtils.isNotEmpty(attributes.getValue("tinix")))
        {
            // Each tag that carries the attribute replaces any earlier unit.
            txUnit = new WebTransactableUnitImpl(this);

            // unit is transactable
            txUnit.handleAttribute(attributes);
        }
    }

    void handleBody(SAXSupport parser, String localName, Attributes attributes,
            WebObjectInfoImpl oiMap) throws SAXException
    {
        // use TextHandler
        new TextHandler(parser, oiMap);
    }

    void buildStateOis(WebXMLBuilder writer, WebObjectInfoImpl oiMap,
            int transactionFlags)
    {
        super.buildStateOis(writer, oiMap, transactionFlags);
        // A unit with column index -1 contributes no state.
        if (txUnit != null && txUnit.getColumnIndex() != -1)
        {
            txUnit.buildStateOis(writer, oiMap, transactionFlags);
        }
    }

    void buildUnitTag(WebXMLBuilder writer, WebObjectInfoImpl namer,
            int transactionFlags)
    {
        super.buildUnitTag(writer, namer, transactionFlags);
        if (this.txUnit != null && txUnit.getColumnIndex() != -1)
        {
            txUnit.buildStateBody(writer, namer, transactionFlags);
        }
    }

    void buildUnitBody(WebXMLBuilder writer, WebObjectInfoImpl namer,
            int transactionFlags)
    {
        super.buildUnitBody(writer, namer, transactionFlags);

        // Written as an rwft child, the same element that TextHandler reads back at depth 1.
        writer.addChild("rwft");
        writer.addText(getText());
        writer.closeElement();
    }

    int getDssFieldType()
    {
        return 3;
    }

    void onAdd()
    {
        // add default font
        getRwDefImpl().addDefaultTextFontDelta();

        super.onAdd();
    }

    void addMissingData(RWDataImpl rwData, RWSectionImpl parentSection, int transactionFlags)
    {
        // The stored text with its braced parts removed becomes the value of a new data object
        // appended to the section; for example, "Total {Sum} units" becomes "Total  units".
        String textDisplay = removeMacros().toString();

        RWObjectImpl object = rwData.newObject(this);
        object.setValue(textDisplay);
        parentSection.add(object);
    }

    private StringBuffer removeMacros()
    {
        StringBuffer buf = new StringBuffer();
        String t = getText();
        // Counts open braces, and characters are kept only at depth 0, where a closing brace
        // counts as text. For example, "a{b{c}d}e" gives "ae", "a}b" stays "a}b", and everything
        // after an unclosed "{" is dropped.
        int parenCount = 0;
        for (int i = 0, len = t.length(); i < len; i++)
        {
            char ch = t.charAt(i);
            if (ch == '{')
            {
                parenCount++;
            }
            else if (ch == '}' && parenCount > 0)
            {
                parenCount--;
            }
            else if (parenCount > 0)
            {
                // drop it
            }
            else
            {
                // only text at top level
                buf.append(ch);
            }
        }
        return buf;
    }

    public WebAttributeForm getAttributeFormInfo()
    {
        return this.associatedFormObject;
    }

    public WebObjectInfo getObjectInfo()
    {
        return this.associatedObject;
    }
    
    public WebTransactableUnit getTransactableUnit()
    {
       // When no transactable unit was parsed, each call builds a new one that is not kept, so the
       // build methods never see changes made to it.
       return this.txUnit == null ? new WebTransactableUnitImpl(this) : this.txUnit;
    }

    class TextHandler extends RWUnitDefImpl.UnitHandler
    {
        public TextHandler(SAXSupport parser, WebObjectInfoImpl oiMap)
        {
            super(parser, oiMap);
        }

        protected void doStartElement(String uri, String localName, String qName,
                AttributesXt attributes) throws SAXException
        {
            super.doStartElement(uri, localName, qName, attributes);

            // now look for reportengine control params
            if (this.depth == 1 && "rwctls".equals(localName))
            {
                // The rwctls body at depth 1 is parsed by the transactable unit that handleTag
                // created.
                RWTextDefImpl.this.txUnit.handleBody(parser, localName, attributes, _oiMap);
            }

            // The associated object is looked up by the rfd of an at or mt tag at depth 3; a later
            // match replaces an earlier one.
            if (this.depth == 3 && (localName.equals("at") || localName.equals("mt")))
            {
                // pull out an associated dss object, if any...
                // this reads the attribute tag of the associated object...
                String rfd = attributes.getValue("rfd");
                if (StringUtils.isNotEmpty(rfd))
                {
                    RWTextDefImpl.this.associatedObject = _oiMap.getDependent(rfd);
                }
            }

            if (this.depth == 4 && localName.equals("fm"))
            {
                // pull out an associated dss object, if any...
                // This is the form attribute rfd...
                String rfd = attributes.getValue("rfd");
                if (StringUtils.isNotEmpty(rfd))
                {
                    // The form comes from the rfd of an fm tag at depth 4 and is cast to
                    // WebAttributeFormImpl.
                    RWTextDefImpl.this.associatedFormObject = (WebAttributeFormImpl) _oiMap.getDependent(rfd);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
                throws SAXException
        {
            super.doEndElement(uri, localName, qName);
            if (this.depth == 1 && "rwft".equals(localName))
            {
                // The character text collected for the rwft element becomes this definition's
                // text.
                RWTextDefImpl.this.text = super.getText();
            }
        }
    }

    RWObjectImpl newObject()
    {
        return new RWTextObjectImpl(this);
    }
}
