/*
 * Keeps an ordered list of properties that can be read by position, ID or name and changed while
 * the set is not read-only. populate replaces the list with the pr children of the parsed root
 * element. getXML writes the list back as one named property set, moving the Indented property
 * into a separate Template Formatting set. setReadOnly pushes its flag down to each held property,
 * and the factory's session supplies the locale for error messages.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WebPropertiesImpl
    implements WebProperties
{
    
    WebPropertiesImpl(WebObjectsFactory factory)
    {
        this.factory = factory;
        WRPList = new ArrayList();
        domSupport = DOMSupport.newInstance();
        readOnly = false;
        // This default name is written into the n attribute of the first prs element by getXML;
        // setPropertySetName replaces it.
        propertySetName = "WebProperties";
    }

    public WebProperty add(int ID, String name, String value)
        throws UnsupportedOperationException
    {
        WebProperty WP = null;
        if(readOnly)
            throw new UnsupportedOperationException(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205076));
        try
        {
            // An existing property with the same name is updated in place rather than added twice,
            // and in that case the ID argument is not used.
            WP = getByName(name);
            WP.setValue(value);
        }
        catch(IllegalArgumentException e)
        {
            // getByName signals a missing name with IllegalArgumentException, which here means a
            // new property with the given ID is appended.
            WP = new WebPropertyImpl(factory, ID, name, value, false);
            WRPList.add(WP);
        }
        return WP;
    }

    public void removeByName(String name)
        throws IllegalArgumentException, UnsupportedOperationException
    {
        if(readOnly)
            throw new UnsupportedOperationException(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205076));
        WebProperty WRP = getByName(name);
        // Removal uses the object found by the lookup, so only the first property with that name
        // is removed.
        WRPList.remove(WRP);
    }

    public void removeByID(int ID)
        throws IllegalArgumentException, UnsupportedOperationException
    {
        if(readOnly)
            throw new UnsupportedOperationException(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205076));
        WebProperty WRP = getByID(ID);
        WRPList.remove(WRP);
    }

    public void remove(int index)
        throws IndexOutOfBoundsException, UnsupportedOperationException
    {
        if(readOnly)
            throw new UnsupportedOperationException(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205076));
        WebProperty WRP = get(index);
        WRPList.remove(WRP);
    }

    public void clear()
        throws UnsupportedOperationException
    {
        if(readOnly)
        {
            throw new UnsupportedOperationException(ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205076));
        } else
        {
            WRPList.clear();
            return;
        }
    }

    public WebProperty get(int index)
        throws IndexOutOfBoundsException
    {
        return (WebProperty)WRPList.get(index);
    }

    public WebProperty getByID(int ID)
        throws IllegalArgumentException, UnsupportedOperationException
    {
        if(readOnly)
            throw new UnsupportedOperationException("This operation is not supported on this object.");
        // The scan returns the first property with a matching ID; no match raises
        // IllegalArgumentException rather than returning null.
        for(int i = 0; i < WRPList.size(); i++)
        {
            WebProperty WP = (WebProperty)WRPList.get(i);
            if(WP.getID() == ID)
                return WP;
        }

        throw new IllegalArgumentException((new StringBuffer()).append("Property with ID of ").append(ID).append(" is not found.").toString());
    }

    public WebProperty getByName(String name)
        throws IllegalArgumentException
    {
        if(name == null)
            throw new IllegalArgumentException("Input parameter is null.");
        for(int i = 0; i < WRPList.size(); i++)
        {
            WebProperty WP = (WebProperty)WRPList.get(i);
            if(WP.getName().equals(name))
                return WP;
        }

        throw new IllegalArgumentException((new StringBuffer()).append("Property with name of ").append(name).append(" is not found.").toString());
    }

    public int size()
    {
        return WRPList.size();
    }

    public boolean isEmpty()
    {
        return WRPList.isEmpty();
    }

    public void populate(String xml)
        throws WebObjectsException
    {
        // clear runs first, so a read-only set throws UnsupportedOperationException before any
        // parsing, and a parse failure leaves the set empty.
        clear();
        Document doc;
        try
        {
            doc = domSupport.parse(xml);
        }
        catch(XMLSupportException e)
        {
            // The parser's message is kept and rethrown under a fixed WebObjectsException code.
            throw new WebObjectsException(e.getMessage(), -2147205070);
        }
        Element rootElem = doc.getDocumentElement();
        loadFromXMLNode(rootElem);
    }

    public String getXML()
    {
        StringBuffer strXML = new StringBuffer(100);
        // An empty set yields an empty string, not an empty dlp element.
        if(WRPList.size() == 0)
            return "";
        strXML.append((new StringBuffer()).append("<dlp><prs n=\"").append(propertySetName).append("\">").toString());
        String indentPropertyValue = "";
        boolean indentPropertyFound = false;
        for(int i = 0; i < WRPList.size(); i++)
        {
            WebProperty WRP = (WebProperty)WRPList.get(i);
            if(WRP == null)
                continue;
            // Only a property with both ID 5 and the name Indented is held back; a property
            // matching just one of them is written in the main set.
            if(WRP.getID() == 5 && "Indented".equals(WRP.getName()))
            {
                indentPropertyFound = true;
                indentPropertyValue = WRP.getValue();
                continue;
            }
            strXML.append("<pr ");
            strXML.append((new StringBuffer()).append("id=\"").append(WRP.getID()).append("\" ").toString());
            strXML.append((new StringBuffer()).append("n=\"").append(WRP.getName()).append("\" ").toString());
            strXML.append((new StringBuffer()).append("dft=\"").append(WRP.getValue()).append("\"").toString());
            strXML.append("/>");
        }

        // For example, properties (1, A, x) and (5, Indented, y) give <dlp><prs
        // n="WebProperties"><pr id="1" n="A" dft="x"/></prs><prs n="Template Formatting"><pr
        // id="5" n="Indented" dft="y"/></prs></dlp>.
        if(indentPropertyFound)
        {
            // Closing the first prs here lets the final </prs></dlp> below close the Template
            // Formatting set instead.
            strXML.append("</prs><prs n=\"Template Formatting\">");
            strXML.append((new StringBuffer()).append("<pr id=\"5\" n=\"Indented\" dft=\"").append(indentPropertyValue).append("\"/>").toString());
        }
        strXML.append("</prs></dlp>");
        return strXML.toString();
    }

    public Enumeration elements()
    {
        // The enumeration walks the live list, so changing the set while enumerating can fail with
        // ConcurrentModificationException.
        return Collections.enumeration(WRPList);
    }

    public WebProperty findPropertyByName(String name)
    {
        WebProperty WRP = null;
        try
        {
            // A missing or null name comes back from getByName as IllegalArgumentException and
            // becomes a null result here.
            WRP = getByName(name);
        }
        catch(IllegalArgumentException ex) { }
        return WRP;
    }

    public String getReportStyleLocalizedName()
    {
        // The style is the "SelectedAutostyle" property, named in the locale of the session.
        WebProperty style = findPropertyByName("SelectedAutostyle");
        if (style == null)
            return null;
        // Locale ID 0 is used when there is no factory or session, so the style name lookup still
        // runs.
        int localeID = factory == null || factory.getIServerSession() == null ? 0 : factory.getIServerSession().getLocaleID();
        return com.ralrerix.utils.WebReportPropertiesHelper.getLocalizedStyleName(localeID, style.getValue());
    }

    void setReadOnly(boolean readOnly)
    {
        if(this.readOnly == readOnly)
            return;
        // The early return above skips this when the flag is unchanged. Otherwise each element
        // gets the new flag, and the cast requires every element to be a WebPropertyImpl.
        this.readOnly = readOnly;
        for(int i = 0; i < WRPList.size(); i++)
            ((WebPropertyImpl)WRPList.get(i)).setReadOnly(this.readOnly);

    }

    boolean getReadOnly()
    {
        return readOnly;
    }

    void loadFromXMLNode(Node pRootNode)
        throws WebObjectsException
    {
        if(pRootNode == null)
        {
            String strMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205118);
            throw new WebObjectsException(strMsg, -2147205118);
        }
        // Only direct children are scanned, and text nodes and other elements among them fail the
        // pr name check and are skipped.
        NodeList nodeList = ((Element)pRootNode).getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++)
            if(!"pr".equals(nodeList.item(i).getNodeName()))
                continue;
            else
            {
                Element prNode = (Element)nodeList.item(i);
                String name = prNode.getAttribute("n");
                String value = prNode.getAttribute("dft");
                // getAttribute returns an empty string for a missing id, which parseInt rejects. A
                // pr element with no id or a non-numeric id is therefore loaded with ID -1.
                int ID = -1;
                try
                {
                    ID = Integer.parseInt(prNode.getAttribute("id"));
                }
                catch(NumberFormatException e)
                {
                    ID = -1;
                }
                // Properties are appended, so a caller other than populate adds to whatever the
                // list already holds.
                WebPropertyImpl WRP = new WebPropertyImpl(factory, ID, name, value, false);
                WRPList.add(WRP);
            }

    }

    void addToPropertyListInternal(WebProperty prop)
    {
        // Appends without the read-only check or the name de-duplication that add applies.
        WRPList.add(prop);
    }

    /**
     * Whether any property of the set was changed and not yet saved.
     */
    boolean isDirty()
    {
        // Returns true as soon as one property reports dirty; an empty set is never dirty.
        for(int i = 0; i < WRPList.size(); i++)
            if(((WebProperty)WRPList.get(i)).isDirty())
                return true;

        return false;
    }

    void setPropertySetName(String name)
    {
        propertySetName = name;
    }

    String getPropertySetName()
    {
        return propertySetName;
    }

    private ArrayList WRPList;
    private boolean readOnly;
    private WebObjectsFactory factory;
    private DOMSupport domSupport;
    private String propertySetName;
}
