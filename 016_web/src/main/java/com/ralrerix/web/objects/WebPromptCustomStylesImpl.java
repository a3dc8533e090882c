/*
 * Keeps the project's custom prompt styles in a three-level map (prompt type, then base style,
 * then style name) and stores them as one XML string in a project property. load reads that
 * property and parses it with the nested SAX handler, which empties the map and refills it element
 * by element. The public add and remove methods change the map first and then call save, which
 * writes the map back as XML, saves the property set and calls load again. After every successful
 * change the in-memory map therefore matches what was stored.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.SAXException;

public class WebPromptCustomStylesImpl implements WebPromptCustomStyles
{
    public static final String customStylePropSetName = "WebProperties";
    public static final String customStylepropName = "WebPromptAvailableCustomStyles";
    private static final String CLASS_NAME = "com.ralrerix.web.objects.WebPromptCustomStylesImpl";
    private HashMap styles = new HashMap();            //map<PtypeName,Map<BaseStyleName, Map<StyleName, Custom Style>>>
    /**
     * Maps each prompt type name to the number written in the PTYPENAMEID attribute of its
     * PROMPTTYPE element in getXML.
     */
    private static HashMap<String, Integer> PTYPENAMEID = new HashMap<String, Integer>();               //map<typeName, Id>
    static
    {
        PTYPENAMEID.put("Constant", 42900);
        PTYPENAMEID.put("Object", 42901);
        PTYPENAMEID.put("Element", 42902);
        PTYPENAMEID.put("Hierarchical", 42904);
        PTYPENAMEID.put("Attribute Qualification", 42905);
        PTYPENAMEID.put("Metric Qualification", 42906);

    }
    private WebIServerSession session = null;
    private WebPropertySet props = null;

    /**
     * Load failures are logged at SEVERE and not rethrown, so a new instance can exist without its
     * stored styles.
     */
    public WebPromptCustomStylesImpl(WebIServerSession iss)
    {
        session = iss;
        try
        {
            load();
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "<init>", e.getMessage(), e);
        }
    }

    void setSession(WebIServerSession iss)
    {
        this.session = iss;
    }

    /**
     * Needs a session whose factory can reach the project source, and sets props, which save later
     * writes back.
     */
    void load() throws WebObjectsException
    {
        this.props = session.getFactory().getProjectSource().getProjectProperties(customStylePropSetName);
        String customStyles = this.props.getItemByName(customStylepropName).getValue();
        try
        {
            // Only a non-empty value is parsed; the parser's constructor is what empties the
            // styles map before refilling it.
            if (StringUtils.isNotEmpty(customStyles))
            {
                SAXSupport.getInstance().parse(customStyles, new CustomStylesParser(this));
            }
        }
        catch (XMLSupportRuntimeException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "load", e.getMessage(), e);
            throw new WebObjectsException(e);
        }
        catch (SAXException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "load", e.getMessage(), e);
            throw new WebObjectsException(e);
        }
    }

    /**
     * Adding a style triggers a full save-and-reload round trip to the project properties.
     */
    public void addCustomStyle(String PTypeName, String baseStyleName, String styleName, String styleDescription) throws WebObjectsException
    {
        addCustomStyleInternally(PTypeName, baseStyleName, styleName, styleDescription);
        save();
    }

    /**
     * Registers a prompt type with an empty base-style map, so a PROMPTTYPE element with no styles
     * still appears in getPromptTypes.
     */
    private void addCustomStylpePromptType(String PTypeName)
    {
        if (styles.get(PTypeName) == null)
        {
            styles.put(PTypeName, new HashMap());
        }
    }

    /**
     * Missing levels are created on demand, and a style with an existing name under the same type
     * and base replaces the old one: adding "Red" to ("Object", "List") twice leaves one entry
     * holding the second description.
     */
    private void addCustomStyleInternally(String PTypeName, String baseStyleName, String styleName, String styleDescription)
    {
        WebPromptCustomStyleImpl css = new WebPromptCustomStyleImpl(styleName, styleDescription, baseStyleName, PTypeName);
        if (styles.get(PTypeName) == null)
        {
            styles.put(PTypeName, new HashMap());
        }
        HashMap map = (HashMap)styles.get(PTypeName);
        if (map.get(baseStyleName) == null)
        {
            map.put(baseStyleName, new HashMap());
        }
        ((HashMap)map.get(baseStyleName)).put(styleName, css);
    }

    /**
     * Flattens every base-style map of every known type into one array, in HashMap iteration
     * order.
     */
    public WebPromptCustomStyle[] getAllCustomStyles()
    {
        String[] PTypeNames = getPromptTypes();
        ArrayList list = new ArrayList();
        for (int i = 0; i < PTypeNames.length; i++)
        {
            HashMap map = (HashMap)styles.get(PTypeNames[i]);
            if (map != null && map.values() != null)
            {
                Iterator itr = map.values().iterator();
                while (itr.hasNext())
                {
                    list.addAll(((HashMap)itr.next()).values());
                }
            }
        }
        return (WebPromptCustomStyle[])list.toArray(new WebPromptCustomStyle[list.size()]);
    }

    /**
     * Returns null for an unknown type, but an empty array for a known type that has no styles.
     */
    public WebPromptCustomStyle[] getCustomStyles(String PTypeName)
    {
        HashMap map = (HashMap)styles.get(PTypeName);
        if (map != null && map.values() != null)
        {
            ArrayList list = new ArrayList();
            Iterator itr = map.values().iterator();
            while (itr.hasNext())
            {
                list.addAll(((HashMap)itr.next()).values());
            }
            return (WebPromptCustomStyle[])list.toArray(new WebPromptCustomStyle[list.size()]);
        }
        return null;

    }

    /**
     * Returns null when either the type or the base style is unknown.
     */
    public WebPromptCustomStyle[] getCustomStyles(String PTypeName, String baseStyleName)
    {
        HashMap map = (HashMap)styles.get(PTypeName);
        if (map != null)
        {
            HashMap innerMap = (HashMap)map.get(baseStyleName);
            if (innerMap != null)
            {
                return (WebPromptCustomStyle[])innerMap.values().toArray(new WebPromptCustomStyle[innerMap.size()]);
            }
        }
        return null;
    }

    /**
     * Unlike getCustomStyles, an unknown type yields an empty array rather than null.
     */
    public String[] getBaseStyles(String PTypeName)
    {
        HashMap map = (HashMap)styles.get(PTypeName);
        if (map != null)
        {
            return (String[])map.keySet().toArray(new String[map.size()]);
        }
        return new String[0];
    }

    public String[] getPromptTypes()
    {
        return (String[])styles.keySet().toArray(new String[styles.size()]);
    }


    /**
     * Removing a name that is not present changes nothing, yet the map is still saved and
     * reloaded.
     */
    public void removeCustomStyle(String PTypeName, String baseStyle, String styleName) throws WebObjectsException
    {
        removeCustomStyleInternally(PTypeName, baseStyle, styleName);
        save();
    }

    /**
     * Emptied base-style and type maps are left in place, so their keys keep showing up in
     * getBaseStyles and getPromptTypes.
     */
    private void removeCustomStyleInternally(String PTypeName, String baseStyle, String styleName)
    {
        HashMap map = (HashMap)styles.get(PTypeName);
        if (map != null)
        {
            HashMap innerMap = (HashMap)map.get(baseStyle);
            if (innerMap != null)
            {
                innerMap.remove(styleName);
            }
        }
    }

    /**
     * Writing, saving and then reloading means a parse failure on reload surfaces from the same
     * call as a WebObjectsException.
     */
    void save() throws WebObjectsException
    {
        props.getItemByName(customStylepropName).setValue(getXML());
        session.getFactory().getProjectSource().saveProjectProperties(props);
        load();
    }

    /**
     * Builds WEBPROMPTAVAILABLECUSTOMSTYLES with one PROMPTTYPE child per type and one PROMPTSTYLE
     * child per style, the same element and attribute names the parser reads back.
     */
    String getXML()
    {
        XMLBuilder xml = new XMLBuilder();
        xml.addChild("WEBPROMPTAVAILABLECUSTOMSTYLES");

        // iterate each prompt type
        String[] PTypeNames = getPromptTypes();
        for (int i = 0; i < PTypeNames.length; i++)
        {
            xml.addChild("PROMPTTYPE");
            xml.addAttribute("PTYPE", PTypeNames[i]);
            xml.addAttribute("PTYPENAMEID", String.valueOf(PTYPENAMEID.get(PTypeNames[i])));

            // iterate each prompt style
            WebPromptCustomStyle[] allProStyles = getCustomStyles(PTypeNames[i]);
            // getCustomStyles cannot return null here, because each name from getPromptTypes has a
            // map.
            for (int j = 0; j < allProStyles.length; j++)
            {
                WebPromptCustomStyle pStyle = allProStyles[j];
                xml.addChild("PROMPTSTYLE");
                xml.addAttribute("PSNAME", pStyle.getName());
                xml.addAttribute("PSBASE", pStyle.getBaseStyleName());
                xml.addAttribute("PSDEF", pStyle.getDescription());
                xml.closeElement(); // PROMPTSTYLE
            }
            xml.closeElement(); // PROMPTTYPE
        }
        xml.closeAll();
        return xml.toString();
    }

    /**
     * Empties the base-style maps of every type but keeps the type keys, and does not save.
     */
    void clear()
    {
        String[] PTypeNames = getPromptTypes();
        for (int i = 0; i < PTypeNames.length; i++)
        {
            ((HashMap)styles.get(PTypeNames[i])).clear();                                                    //delete all items
        }
    }

    /**
     * Receives the SAX callbacks for the stored XML and rebuilds the outer class's map through its
     * private add methods.
     */
    private static class CustomStylesParser extends AbstractHandler
    {
        private WebPromptCustomStylesImpl cusStyles;
        /**
         * Starts empty, so a PROMPTSTYLE that appears before any PROMPTTYPE is filed under the ""
         * type.
         */
        private String currentPromptType = "";

        public CustomStylesParser(WebPromptCustomStylesImpl cusStyles)
        {
            this.cusStyles = cusStyles;
            this.cusStyles.styles.clear();
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)  throws Exception
        {
            if ("PROMPTTYPE".equals(localName))
            {
                // The type stays current until the next PROMPTTYPE, because doEndElement does not
                // reset it.
                this.currentPromptType = attrs.getStrValue("PTYPE");
                cusStyles.addCustomStylpePromptType(currentPromptType);
            }
            else if ("PROMPTSTYLE".equals(localName))
            {
                // create prompt style and add to prompt type
                String sName = attrs.getStrValue("PSNAME");
                String sBase = attrs.getStrValue("PSBASE");
                String sDescription = attrs.getStrValue("PSDEF");

                // Uses the internal add, so parsing does not call save and start another load.
                cusStyles.addCustomStyleInternally(currentPromptType, sBase, sName, sDescription);
            }
        }

        protected void doEndElement(String uri, String localName, String qName)  throws Exception
        {
        }
    }
}
