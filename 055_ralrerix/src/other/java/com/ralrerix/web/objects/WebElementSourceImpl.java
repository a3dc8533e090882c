/*
 * Describes where an element list comes from and fetches it as XML from a server. The source has
 * one of two types. Type 1 reads the elements of an attribute through the element server, using
 * the forms, browse path, filter, resolution, flags and block settings. Type 2 reads them for a
 * message ID through the report server, with the filter and block settings. changeType keeps the
 * type and message ID in step, and setObject accepts only objects of type 12 while the source is
 * not locked. Server errors come back as WebObjectsException with the server's message and code.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.webapi.IDSSXMLElementServer;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebElementSourceImpl
implements WebElementSource
{

    WebElementSourceImpl(WebObjectsFactory factory)
    {
        filter = null;
        // Defaults are type 1 with no message ID, a block starting at 1, blockCount -1, level 1,
        // flags 0 and empty XML settings; requests send them unchanged unless a setter replaces
        // them.
        blockBegin = 1;
        blockCount = -1;
        flags = 0;
        level = 1;
        attributeFormsXML = "";
        browsePathXML = "";
        resolutionXML = "";
        messageID = null;
        objectSource = null;
        type = 1;
        objectLocked = false;
        this.factory = factory;
        domSupport = DOMSupport.newInstance();
    }

    WebElementSourceImpl(WebObjectsFactory factory, String messageID)
    {
        // Starts as type 2 with the given message ID, taking every other default from the first
        // constructor.
        this(factory);
        type = 2;
        this.messageID = messageID;
    }

    public WebObjectInfo getObject()
    {
        return objectSource;
    }

    public void setObject(WebObjectInfo objectSource)
        throws IllegalArgumentException, UnsupportedOperationException
    {
        // The checks run in the order null, type 12, lock, so a wrong object is reported as
        // IllegalArgumentException even on a locked source.
        if(objectSource == null)
            throw new IllegalArgumentException("WebObjectInfo object passed as null.");
        if(objectSource.getType() != 12)
            throw new IllegalArgumentException("The object passed to setObject is not an attribute");
        if(objectLocked)
            throw new UnsupportedOperationException("The element source is locked.");
        this.objectSource = objectSource;
    }

    public WebFilter getFilter()
    {
        // The filter is created on first request. Once it exists, getElementsXML serializes its
        // expression instead of sending an empty filter string.
        if(filter == null)
            filter = new WebFilterImpl(factory);
        return filter;
    }

    void setFilter(WebFilterImpl value)
    {
        filter = value;
    }

    public String getElementsXML()
        throws WebObjectsException
    {
        // A missing object is reported before any lock or type check, with a message formatted for
        // the session's locale.
        if(objectSource == null)
        {
            String szMsg[] = {
                ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481532)
            };
            String szFormatted = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205084, szMsg);
            throw new WebObjectsException(szFormatted, -2147205084);
        }
        boolean fAttrLocked;
        // Any failure in reading the lock type, including an object that is not a WebAttribute,
        // counts as unlocked; only lock type 2 stops the request.
        try
        {
            fAttrLocked = ((WebAttribute)objectSource).getDimensionAttribute().getLockType() == 2;
        }
        catch(Exception e)
        {
            fAttrLocked = false;
        }
        if(fAttrLocked)
        {
            String szFormatted = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205058);
            throw new WebObjectsException(szFormatted, -2147205058);
        }
        // Type 2 goes to the report server with the message ID and the object's ID and type; the
        // forms, browse path, resolution and flags settings are not sent on this path.
        if(type == 2)
        {
            IDSSXMLReportServer rptSvr = WebUtils.getReportServer();
            String filterXML;
            if(filter == null)
                filterXML = "";
            else
                filterXML = domSupport.serialize(((WebExpressionImpl)filter.getExpression()).getXMLDoc(true));
            try
            {
                return rptSvr.GetReportElements(factory.getIServerSession().getSessionID(), messageID, objectSource.getID(), objectSource.getType(), filterXML, blockBegin, blockCount);
            }
            catch(MSTRWebAPIException e)
            {
                throw new WebObjectsException(e.getMessage(), e.getErrorCode());
            }
        }
        IDSSXMLElementServer eSvr = WebUtils.getElementServer();
        if(objectSource.getType() != 12)
        {
            String szMsg[] = {
                ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481531), String.valueOf(objectSource.getType())
            };
            String szFormatted = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205074, szMsg);
            throw new WebObjectsException(szFormatted, -2147205074);
        }
        String filterXML;
        if(filter == null)
            filterXML = "";
        else
            filterXML = domSupport.serialize(((WebExpressionImpl)filter.getExpression()).getXMLDoc(true));
        try
        {
            // Wrapping keeps the server's message and error code, so callers see the same code the
            // server reported.
            return eSvr.GetElements(factory.getIServerSession().getSessionID(), objectSource.getID(), attributeFormsXML, browsePathXML, filterXML, resolutionXML, flags, blockBegin, blockCount);
        }
        catch(MSTRWebAPIException e)
        {
            throw new WebObjectsException(e.getMessage(), e.getErrorCode());
        }
    }

    public int getBlockBegin()
    {
        return blockBegin;
    }

    public void setBlockBegin(int blockBegin)
    {
        this.blockBegin = blockBegin;
    }

    public int getBlockCount()
    {
        return blockCount;
    }

    public void setBlockCount(int blockCount)
    {
        this.blockCount = blockCount;
    }

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public String getAttributeFormsXML()
    {
        return attributeFormsXML;
    }

    public void setAttributeFormsXML(String attributeFormsXML)
    {
        this.attributeFormsXML = attributeFormsXML;
    }

    public String getBrowsePathXML()
    {
        return browsePathXML;
    }

    public void setBrowsePathXML(String browsePathXML)
    {
        this.browsePathXML = browsePathXML;
    }

    public String getResolutionXML()
    {
        return resolutionXML;
    }

    public void setResolutionXML(String resolutionXML)
    {
        this.resolutionXML = resolutionXML;
    }

    public int getType()
    {
        return type;
    }

    public String getMessageID()
    {
        return messageID;
    }

    public void changeType(int type)
        throws IllegalArgumentException
    {
        changeType(type, "");
    }

    public void changeType(int type, String messageID)
        throws IllegalArgumentException
    {
        // Type 2 needs a non-empty message ID, and type 1 drops any ID; every other value throws.
        // changeType(2) therefore always throws, since the one-argument form passes an empty ID.
        if(type == 2)
        {
            if(messageID == null || messageID.length() == 0)
            {
                throw new IllegalArgumentException("Cannot set an element source type of working set without supplying a message ID.");
            } else
            {
                this.type = type;
                this.messageID = messageID;
                return;
            }
        }
        if(type == 1)
        {
            this.type = type;
            this.messageID = null;
            return;
        } else
        {
            throw new IllegalArgumentException((new StringBuffer()).append("Invalid element source type : ").append(type).toString());
        }
    }

    /**
     * The lock blocks only setObject; the filter, type and paging stay changeable.
     */
    void setObjectLocked(boolean objectLocked)
    {
        this.objectLocked = objectLocked;
    }

    public WebElements getElements()
        throws WebObjectsException
    {
        throw new WebObjectsException("Method currently not implemented.");
    }

    /**
     * Stays null until getFilter or setFilter assigns it, and while null, requests send an empty
     * filter string.
     */
    private WebFilterImpl filter;
    private int blockBegin;
    private int blockCount;
    private int flags;
    private int level;
    private String attributeFormsXML;
    private String browsePathXML;
    private String resolutionXML;
    private WebObjectsFactory factory;
    private String messageID;
    private WebObjectInfo objectSource;
    /**
     * Holds 1 or 2; changeType admits no other value.
     */
    private int type;
    private boolean objectLocked;
    private DOMSupport domSupport;
}
