package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

/**
 * Implementation of RWGridData.
 * 
 *
 */
class RWGridDataImpl extends WebGridDataImpl
{
    
    /**
     * Total visual rows in the Grid.
     */
    private int totalRows = -1;
    
    /**
     * Total visual number of columns in this grid.
     */
    private int totalColumns = -1;

    /**
     * Total number of records blocks available.
     */
    private int totalRowBlocks = 1;
    
    /**
     * Error text for the current report.
     */
    private String errorMsg = null;

    /**
     * Constructor for RWGridDataImpl.
     * @param viewImpl
     */
    RWGridDataImpl(RWViewInstanceImpl viewImpl)
    {
        // Each grid gets a CSS suffix made from its owner key, so styles from several grids on one
        // page do not collide.
        super(viewImpl);
        // Setup the CSSHelper suffix
        repFactory.getCSSHelper().setSuffix("_" + 
                viewImpl.getOwnerImpl().getKey());
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebGridDataImpl#parseGridData(com.ralrerix.utils.xml.SAXSupport, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
     */
    protected void parseGridData(SAXSupport saxSupport, String localName,
            AttributesXt attribs) throws Exception
    {
        // Get the total rows and columns.
        if ("gr".equals(localName))
        {
            // -1 marks the counts as unknown, and the getters then fall back to the values the
            // base class computes.
            totalRows = attribs.getIntValue("brc", -1);
            totalColumns = attribs.getIntValue("bcc", -1);
        }
        
        // Base processing.
        super.parseGridData(saxSupport, localName, attribs);
    }

    
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebGridDataImpl#parseGridProperties(com.ralrerix.utils.xml.SAXSupport, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
     */
    protected void parseGridProperties(SAXSupport saxSupport, String localName,
            AttributesXt attribs) throws Exception
    {
        // Get the total row blocks available on the server.
        totalRowBlocks = attribs.getIntValue("brec", -1);
    }

    /**
     * @see com.ralrerix.web.objects.WebGridData#getGridTotalColumns()
     */
    public int getGridTotalColumns()
    {
        // If the parsed value is not valid, then
        // base it off the super's computed value.
        if (totalColumns >= 0)
            return totalColumns;
        return super.getGridTotalColumns();
    }

    /**
     * @see com.ralrerix.web.objects.WebGridData#getGridTotalRows()
     */
    public int getGridTotalRows()
    {
        // If the parsed value is not valid, then
        // base it off the super's computed value.
        if (totalRows >= 0)
            return totalRows;
        return super.getGridTotalRows();
    }

    /**
     * @see com.ralrerix.web.objects.rw.RWGridData#getGridTotalRowBlocks()
     */
    public int getGridTotalRowBlocks()
    {
        return totalRowBlocks;
    }

    /**
     * @see com.ralrerix.web.objects.rw.RWGridData#getGridTotalColumnBlocks()
     */
    public int getGridTotalColumnBlocks()
    {
        // RS Grid do not have column blocking.
        return 1;
    }
    
    /**
     * Sets the error message to report.
     * 
     * @param errorMsg
     */
    void setErrorMessage(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }
    
    public String getErrorMsg()
    {
        return errorMsg;
    }
}
