/*
 * Builds and fetches repository objects for one factory's session. createObject picks an
 * implementation class from the numeric object type, falling back to a generic WebObjectInfoImpl,
 * and every getObject overload goes through it. The delete, root folder, folder ID and create
 * folder operations call the object server with the session ID. Each rethrows MSTRWebAPIException
 * as WebObjectsException with the same message and code. The block range and level set here are
 * copied onto folders built by createObject, and getRoot also passes the flags.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebObjectSourceImpl
    implements WebObjectSource
{

    WebObjectSourceImpl(WebObjectsFactory factory)
    {
        blockBegin = 1;
        blockCount = -1;
        // These are the starting paging, flag and level settings; the setters below replace them
        // for later calls only.
        flags = 0x10004045;
        level = 0;
        this.factory = factory;
    }

    public WebObjectInfoImpl createObject(String objectID, int objectType, int subType)
    {
        WebObjectInfoImpl obj;
        // Each listed type code gets its own class, and every branch sets the subtype. For
        // example, type 4 gives a WebMetricImpl, while an unlisted code such as 3 gives a plain
        // WebObjectInfoImpl carrying that type.
        switch(objectType)
        {
        case 4:
            obj = new WebMetricImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        case 1:
            obj = new WebFilterImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        case 39:
            obj = new WebSearchImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        case 2:
            obj = new WebTemplateImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        // A folder also takes the current block begin, block count and level, matching the
        // settings getRoot gives the root folder.
        case 8:
            WebFolder folder = new WebFolderImpl(factory, objectID);
            folder.setBlockBegin(blockBegin);
            folder.setBlockCount(blockCount);
            folder.setLevel(level);
            obj = (WebObjectInfoImpl)folder;
            obj.setSubType(subType);
            break;

        case 12:
            obj = new WebAttributeImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        case 21:
            obj = new WebAttributeFormImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        case 14:
            obj = new WebDimensionImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        case 23:
            obj = new WebFormatImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        case 28:
            obj = new WebPropertySetImpl(factory, objectID);
            obj.setSubType(subType);
            break;

        default:
            obj = new WebObjectInfoImpl(factory, objectID, objectType);
            obj.setSubType(subType);
            break;
        }
        return obj;
    }

    public WebObjectInfo getObject(String objectID, int objectType)
        throws WebObjectsException
    {
        // Constructs the object through createObject with subtype 0; no populate call is made
        // here.
        return createObject(objectID, objectType, 0);
    }

    public WebObjectInfo getObject(String objectID, int objectType, int subType)
        throws WebObjectsException
    {
        return createObject(objectID, objectType, subType);
    }

    public WebObjectInfo getObject(String objectID, int objectType, int subType, boolean forceFetch)
        throws WebObjectsException
    {
        // With forceFetch true the call goes to the boolean overload, which applies the flags and
        // populates the object.
        if (forceFetch)
            return getObject(objectID, objectType, forceFetch);
        else
            return getObject(objectID, objectType, subType);
    }

    public WebObjectInfo getObject(String objectID, int objectType, boolean forceFetch)
        throws WebObjectsException
    {
        WebObjectInfoImpl obj = createObject(objectID, objectType, 0);
        // The flags are applied on every call, even when forceFetch is false and nothing is
        // populated.
        obj.setFlags(flags);
        if (forceFetch)
            obj.populate();
        return obj;
    }

    public void deleteObject(String objectID, int objectType)
        throws WebObjectsException
    {
        IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
        try
        {
            // Deletion runs on the server for the factory's session; a server error comes back as
            // WebObjectsException carrying the server's code.
            objServer.DeleteObject(factory.getIServerSession().getSessionID(), objectID, objectType);
        }
        catch(MSTRWebAPIException exc)
        {
            throw new WebObjectsException(exc.getMessage(), exc.getErrorCode());
        }
    }

    public WebFolder getRoot()
        throws WebObjectsException
    {
        String xml;
        IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
        try
        {
            // The server returns the root folder as XML for the current flags, level and block
            // range. The same settings are copied onto the folder below before populate parses
            // that XML.
            xml = objServer.getRoot(factory.getIServerSession().getSessionID(), flags, level, blockBegin, blockCount);
        }
        catch(MSTRWebAPIException exc)
        {
            throw new WebObjectsException(exc.getMessage(), exc.getErrorCode());
        }
        WebFolderImpl folder = new WebFolderImpl(factory);
        folder.setFlags(flags);
        folder.setLevel(level);
        folder.setBlockBegin(blockBegin);
        folder.setBlockCount(blockCount);
        folder.populate(xml);
        return folder;
    }

    public String getFolderID(int folderType)
        throws WebObjectsException
    {
        IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
        try
        {
            return objServer.GetFolderID(factory.getIServerSession().getSessionID(), folderType);
        }
        catch(MSTRWebAPIException exc)
        {
            throw new WebObjectsException(exc.getMessage(), exc.getErrorCode());
        }
    }

    public String createFolder(String folderName, String parentFolderID)
        throws WebObjectsException
    {
        // Passes an empty description, so both overloads end in the same server call.
        return createFolder(folderName, parentFolderID, "");
    }

    public String createFolder(String folderName, String parentFolderID, String folderDescription)
        throws WebObjectsException
    {
        IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
        try
        {
            return objServer.CreateFolder(factory.getIServerSession().getSessionID(), folderName, parentFolderID, folderDescription);
        }
        catch(MSTRWebAPIException exc)
        {
            throw new WebObjectsException(exc.getMessage(), exc.getErrorCode());
        }
    }

    public WebSearch getNewSearchObject()
    {
        WebSearch search = new WebSearchImpl(factory);
        return search;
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

    private int blockBegin;
    private int blockCount;
    private int flags;
    private int level;
    private WebObjectsFactory factory;
}
