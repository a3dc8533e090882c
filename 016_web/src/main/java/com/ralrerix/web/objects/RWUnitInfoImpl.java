/*
 * Carries the per-unit settings of a definition (alias, hidden flag, comment, target object and
 * grid format) and fills them from XML. handle() records the target and adds this object to the
 * caller's list before a UnitInfoHandler starts reading the child elements. The format-change
 * callbacks of WebFormatContainerHost are empty, so format edits made through this host record no
 * deltas.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

public class RWUnitInfoImpl implements RWUnitInfo, WebFormatContainerHost
{
    private WebFormatContainerImpl fmtContainer;
    private WebObjectsFactory factory;
    private String alias;
    private boolean hidden;
    private String comment;
    private WebObjectInfo target;
    private WebFormat format;


    public WebFormat getFormat()
    {
    	return format;
    }


    public void setFormat(WebFormat format)
    {
    	this.format = format;
    }
    RWUnitInfoImpl(WebObjectsFactory factory)
    {
        this.factory = factory;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setHidden(Boolean b)
    {
        hidden= b.booleanValue();
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public WebObjectInfo getTarget()
    {
        return target;
    }

    public void setTarget(WebObjectInfo target)
    {
        this.target = target;
    }

    void handle(SAXSupport sax, KeyedList<RWUnitInfo> units, WebObjectInfo target)
    {
        this.target = target;
        units.add(this);
        new UnitInfoHandler(sax);
    }

    /**
     * Uses the target's ID as the key, so the target must be set through handle or setTarget
     * before this is called.
     */
    public Object _getObKey()
    {
        return target.getID();
    }

    /**
     * Ignores format changes, so nothing is propagated or recorded.
     */
    public void propogateChange(int changeType, boolean isContainer, String format, String firstProperty, String oldValue)
    {
    }

    public void appendFormatDelta(String oldValue, String key, String subtotalName, String formatName, String propertyName, String propertyValue, String formatParentName, String formatID, boolean isContainer)
    {
    }

    /**
     * Subtotal formatting is not supported here.
     *
     * @return always false
     */
    @Override
    public boolean checkSubtotalFormatSupport(boolean contentTypeIsCell) throws UnsupportedOperationException
    {
        return false;
    }
    
    public class UnitInfoHandler extends AbstractHandler
    {

         UnitInfoHandler(SAXSupport sax)
         {
             super(sax);
         }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attr) throws SAXException
        {

            if(depth == 1)
            {
                if("grid_format".equals(localName))
                {
                    // The format container is created on the first grid_format element and reused
                    // for later ones. After each such element, the grid format it holds becomes
                    // this unit's format.
                    if(fmtContainer == null)
                        fmtContainer = new WebFormatContainerImpl(factory, RWUnitInfoImpl.this);
                    fmtContainer.handleFmt(parser,localName,attr);
                    RWUnitInfoImpl.this.format = RWUnitInfoImpl.this.fmtContainer.getGridFormat();
               }
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException
        {
            if(depth == 1)
            {
                if("comment".equals(localName))
                    comment = getText();
                else if("hidden".equals(localName))
                {
                    String txt = getText();
                    // Any text other than "0" means hidden, for example "1" or "true", and missing
                    // text gives false.
                    hidden = (txt != null) && (!txt.equals("0"));
                }
            }
        }

    }

}
