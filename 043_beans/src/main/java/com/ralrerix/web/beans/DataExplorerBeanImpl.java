/*
 * Browses a dimension that the bean finds by ID or name. With no attribute chosen, the elements
 * are the dimension's child units. With an attribute, they come from that attribute's element
 * source, which is fed the browse path, search pattern, data sources and block range. Every setter
 * that changes the query calls dropElements, so the next elements() call collects again.
 * doCollectData first runs update when the bean is stale. doFlatState writes and reads seven
 * values in one fixed order.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebBrowsePath;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Document;

/**
 * Bean browsing a dimension (object type 14). Without an attribute chosen its elements are the
 * attributes of the dimension; with one, the elements of that attribute reached through the
 * browse path, narrowed by the search pattern, in the block of the bean.
 */
class DataExplorerBeanImpl extends AbstractObjectBean implements DataExplorerBean
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.DataExplorerBeanImpl"; //$NON-NLS-1$

    /**
     * Object type of a dimension.
     */
    private static final int TYPE_DIMENSION = 14;

    private String _attributeID;

    private String _searchPattern;

    /**
     * The match-case flag is applied to the element source only when a search pattern is set.
     */
    private boolean _searchMatchCase = false;

    private String _dataSources;

    private WebBrowsePath _browsePath;

    /**
     * Cached result of doCollectData; null means not yet collected or dropped, and elements() then
     * collects again.
     */
    private WebDisplayUnits _elements;

    public DataExplorerBeanImpl()
    {
        super();
        setObjectType(TYPE_DIMENSION);
    }

    public int getType()
    {
        return 1048576;
    }

    public Document getDocument() throws WebBeanException
    {
        return null;
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        return new DataExplorerEventHandlerImpl();
    }

    public String getAttributeID()
    {
        return _attributeID;
    }

    public void setAttributeID(String attributeID)
    {
        // Only a real change drops the cached elements; setting the same attribute ID again keeps
        // them.
        if (!StringUtils.isEqual(attributeID, _attributeID))
        {
            _attributeID = attributeID;
            dropElements();
        }
    }

    public String getSearchPattern()
    {
        return _searchPattern;
    }

    public void setSearchPattern(String searchPattern)
    {
        if (!StringUtils.isEqual(searchPattern, _searchPattern))
        {
            _searchPattern = searchPattern;
            dropElements();
        }
    }

    public boolean getSearchMatchCase()
    {
        return _searchMatchCase;
    }

    public void setSearchMatchCase(boolean matchCase)
    {
        if (matchCase != _searchMatchCase)
        {
            _searchMatchCase = matchCase;
            dropElements();
        }
    }

    public void setDataSources(String dataSources)
    {
        // Unlike the other setters, this one drops the elements even when the value is unchanged.
        _dataSources = dataSources;
        dropElements();
    }

    /**
     * The block settings are part of the query of the elements.
     */
    public void setBlockBegin(int blockBegin)
    {
        // doCollectData reads the block range back through getBlockBegin and getBlockCount, so a
        // new range needs a fresh query.
        super.setBlockBegin(blockBegin);
        dropElements();
    }

    public void setBlockCount(int blockCount)
    {
        super.setBlockCount(blockCount);
        dropElements();
    }

    /**
     * A new dimension starts a new path.
     */
    public void setObjectID(String objectID)
    {
        // Taken before super.setObjectID changes _objectID so that a change can be detected. Going
        // from A to B clears the path and attribute; setting A again keeps them.
        String previous = _objectID;
        super.setObjectID(objectID);
        if (!StringUtils.isEqual(previous, _objectID))
        {
            // The path and attribute belong to the old dimension; getBrowsePath builds a new path
            // on next use.
            _browsePath = null;
            _attributeID = null;
            dropElements();
        }
    }

    private void dropElements()
    {
        _elements = null;
        invalidateTransformCache();
        // Also invalidates the transform cache and clears the state cache at level 1, so nothing
        // built from the old elements is reused.
        clearStateCache(1);
    }

    private WebDimension getDimension() throws WebBeanException
    {
        return (WebDimension) getObjectInfo();
    }

    /**
     * @return the browse path of the bean, a new one for its dimension on first call
     */
    public WebBrowsePath getBrowsePath() throws WebBeanException
    {
        if (_browsePath == null)
        {
            _browsePath = createWebBrowsePath();
        }
        return _browsePath;
    }

    public void set(WebBrowsePath browsePath) throws WebBeanException
    {
        // A null path is allowed; getBrowsePath then creates a fresh one for the dimension.
        _browsePath = browsePath;
        dropElements();
    }

    public WebBrowsePath createWebBrowsePath() throws WebBeanException
    {
        WebElementSource source = getWebObjectsFactory().getElementSourceObject();
        // The path is not stored here; only getBrowsePath keeps the one it creates.
        return source.createBrowsePath(getDimension());
    }

    public WebDisplayUnits elements() throws WebBeanException
    {
        // Collects again when nothing is cached or the bean is stale, so a changed dimension is
        // looked up before the elements are returned.
        if (_elements == null || isStale())
        {
            collectData();
        }
        return _elements;
    }

    protected void doCollectData() throws WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, "doCollectData"); //$NON-NLS-1$
        }
        setErrorInfo(null);
        // Resolves the dimension from the ID or name last set before it is read.
        if (isStale())
        {
            update();
        }
        WebDimension dimension = getDimension();
        // With no dimension, the elements become null and the status is still set; no exception is
        // thrown.
        if (dimension == null)
        {
            _elements = null;
            setXMLStatus(3);
            return;
        }
        try
        {
            if (StringUtils.isEmpty(_attributeID))
            {
                _elements = ((WebDisplayUnit) dimension).getChildUnits();
            }
            else
            {
                WebDimensionAttribute dimensionAttribute = dimension.itemByID(_attributeID);
                // An ID that is not in the dimension is an error, not an empty list.
                if (dimensionAttribute == null)
                    throw new WebBeanException("Attribute " + _attributeID + " is not in dimension " + dimension.getID()); //$NON-NLS-1$ //$NON-NLS-2$
                WebAttribute attribute = dimensionAttribute.getAttribute();
                WebElementSource source = attribute.getElementSource();
                // getBrowsePath creates a path on first use, so the source always receives one.
                source.setBrowsePath(getBrowsePath());
                if (StringUtils.isNotEmpty(_searchPattern))
                {
                    source.setSearchPattern(_searchPattern);
                    source.setSearchMatchCase(_searchMatchCase);
                }
                if (StringUtils.isNotEmpty(_dataSources))
                    source.setDataSources(_dataSources);
                // Because the block range is taken from the bean, setBlockBegin and setBlockCount
                // drop the elements to force this query again.
                source.setBlockBegin(getBlockBegin());
                source.setBlockCount(getBlockCount());
                _elements = source.getElements().getChildUnits();
            }
        }
        catch (WebObjectsException e)
        {
            // Object-layer failures are wrapped, and the XML status is not set in that case.
            throw new WebBeanException(e);
        }
        setXMLStatus(3);
    }

    /**
     * Finds the dimension by the ID or name last set.
     */
    protected void update() throws WebBeanException
    {
        try
        {
            switch (getChangeBy())
            {
            case CHANGE_BY_NAME:
                _objectInfo = searchObject(_objectName, TYPE_DIMENSION);
                break;
            case CHANGE_BY_ID:
                _objectInfo = findObject(_objectID, TYPE_DIMENSION);
                break;
            default:
                // With no pending change, a lookup is made only when nothing has been found yet
                // and an ID is known.
                if (_objectInfo == null && StringUtils.isNotEmpty(_objectID))
                    _objectInfo = findObject(_objectID, TYPE_DIMENSION);
            }
        }
        catch (WebObjectsException e)
        {
            throw new WebBeanException(e);
        }
        // Marking the change as handled and the bean as fresh stops later collections from looking
        // the dimension up again until the bean is marked stale.
        setChangeBy(CHANGE_BY_RESERVED);
        setStale(false);
    }

    protected void reset()
    {
        super.reset();
        // Set again after super.reset so that the bean stays a dimension bean.
        setObjectType(TYPE_DIMENSION);
        _attributeID = null;
        _searchPattern = null;
        _searchMatchCase = false;
        _dataSources = null;
        _browsePath = null;
        _elements = null;
    }

    /**
     * The flat state: dimension, attribute, search, block and the saved browse path.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer)
    {
        if (tokenizer != null)
        {
            // Values are read in the exact order the else branch writes them, so any change on one
            // side needs the same change on the other.
            String dimensionID = tokenizer.nextStr();
            String attributeID = tokenizer.nextStr();
            String searchPattern = tokenizer.nextStr();
            boolean matchCase = tokenizer.nextBoolean();
            int blockBegin = tokenizer.nextInt();
            int blockCount = tokenizer.nextInt();
            String browsePath = tokenizer.nextStr();
            // An empty dimension ID keeps the current dimension instead of clearing it.
            if (StringUtils.isNotEmpty(dimensionID))
                setObjectID(dimensionID);
            // Empty strings become null, so a state saved with no attribute restores _attributeID
            // as null rather than as an empty ID.
            setAttributeID(StringUtils.isEmpty(attributeID) ? null : attributeID);
            setSearchPattern(StringUtils.isEmpty(searchPattern) ? null : searchPattern);
            setSearchMatchCase(matchCase);
            setBlockBegin(blockBegin);
            setBlockCount(blockCount);
            // The path is restored after setObjectID, which would otherwise clear it.
            // getBrowsePath creates a path for the new dimension and restoreState fills it.
            if (StringUtils.isNotEmpty(browsePath))
            {
                try
                {
                    getBrowsePath().restoreState(browsePath);
                }
                catch (WebBeanException e)
                {
                    // A path that cannot be restored is only logged; the rest of the restored
                    // state is kept.
                    Log.logger.logp(Level.WARNING, CLASSNAME, "doFlatState", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        else
        {
            serializer.addStr(_objectID);
            serializer.addStr(_attributeID);
            serializer.addStr(_searchPattern);
            serializer.addBoolean(_searchMatchCase);
            serializer.addInt(getBlockBegin());
            serializer.addInt(getBlockCount());
            // A path that was never created is saved as null, and no path is built just to save
            // it.
            serializer.addStr(_browsePath == null ? null : _browsePath.saveState());
        }
    }
}
