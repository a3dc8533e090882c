package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IntWrapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This holds the grid and graph row/column window settings of a report instance. Each window field
 * has a changed flag that decides what appears in changedOnly XML and in the serialized state.
 */
class WebResultWindowImpl implements WebResultWindow
{
    private final static String CLASSNAME = "com.ralrerix.web.objects.WebResultWindowImpl";

    private WebObjectsFactory factory;

    // Whether this object is read-only
    private boolean readOnly;

    private WebReportInstanceImpl ownerInstance;

    /** Stores the start row of the grid */
    private int gridStartRow;
    /** Stores the maximum rows of the grid */
    private int gridMaxRows;
    /** Stores the start row of the page-by window */
    private int gridPageByStartRow;
    /** Stores the maximum rows of the page-by window */
    private int gridPageByMaxRows;
    /** Stores the start column of the grid */
    private int gridStartCol;
    /** Stores the maximum columns of the grid */
    private int gridMaxCols;

    /** Stores the start row of the graph */
    private int graphStartRow;
    /** Stores the maximum rows of the graph */
    private int graphMaxRows;
    /** Stores the start column of the graph */
    private int graphStartCol;
    /** Stores the maximum columns of the graph */
    private int graphMaxCols;
    private int graphMaxDataPointsRows;
    private int graphMaxDataPointsCols;
    
    private int gridRowMode;
    private int gridColMode;
    
    /** Stores the value which is changed shown whether is for grid start row */
    private boolean isGridStartRowChanged;
    /** Stores the value which is changed shown whether is for grid max rows */
    private boolean isGridMaxRowsChanged;
    /** Whether the page-by start row was changed */
    private boolean isGridPageByStartRowChanged;
    /** Whether the page-by max rows was changed */
    private boolean isGridPageByMaxRowsChanged;
    /** Stores the value which is changed shown whether is for grid start column */
    private boolean isGridStartColChanged;
    /** Stores the value which is changed shown whether is for grid max columns */
    private boolean isGridMaxColsChanged;
    /** Stores the value which is changed shown whether is for grid row mode */
    private boolean isGridRowModeChanged;
    /** Stores the value which is changed shown whether is for grid col mode */
    private boolean isGridColModeChanged;
    
    

    /** Stores the value which is changed shown whether is for graph start row */
    private boolean isGraphStartRowChanged;
    /** Stores the value which is changed shown whether is for graph max rows */
    private boolean isGraphMaxRowsChanged;
    /** Stores the value which is changed shown whether is for graph start column */
    private boolean isGraphStartColChanged;
    /** Stores the value which is changed shown whether is for graph max columns */
    private boolean isGraphMaxColsChanged;

    /**
     * Start positions default to 1, and the start setters' documentation calls 1 the default.
     */
    private final static int DEFAULT_START = 1;
    /**
     * -1 stands for "No Window" (no limit) for every max value, and for the data point limits it
     * also means "do not emit".
     */
    private final static int DEFAULT_MAX = -1;

    /**
     * Creates an instance of the result window with default settings.
     * 
     * @param factory
     *            the WebObjectsFactory used to create the object
     * @param ownerInstance
     *            the reference to the ReportInstance object that owns the
     *            ReportWindow object
     */
    WebResultWindowImpl(WebObjectsFactory factory,
            WebReportInstanceImpl ownerInstance)
    {
        this.factory = factory;
        readOnly = false;
        this.ownerInstance = ownerInstance;

        // reset() leaves every changed flag false, so a new object reports no changes until a
        // setter or a restore sets one.
        reset();
    }

    /**
     * Creates an instance of the result window with default settings.
     * 
     * @param factory
     *            the WebObjectsFactory used to create the object
     */
    WebResultWindowImpl(WebObjectsFactory factory)
    {
        this(factory, null);
    }

    /**
     * Clears all the result window settings.
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only
     */
    public void clear() throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "clear");
            }

            // This uses the same read-only rule as beforeSetValue, but it notifies the owner
            // regardless of notifyOwner.
            if (readOnly)
            {
                UnsupportedOperationException e = new UnsupportedOperationException(
                        "Cannot modify a read-only object");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "clear",
                        "EXCEPTION", e);
                throw e;
            }

            // tell ownerInstance that DFC object is changed
            if (ownerInstance != null)
            {
                ownerInstance.resultWindowChanged();
            }
            reset();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "clear");
            }
        }
    }

    /**
     * Resets all members to default values.
     * <p>
     */
    private void reset()
    {
        // Only values are reset here. The readOnly state, the owner and notifyOwner are kept.
        gridStartRow = DEFAULT_START;
        gridMaxRows = DEFAULT_MAX;
        gridStartCol = DEFAULT_START;
        gridMaxCols = DEFAULT_MAX;
        gridPageByStartRow = DEFAULT_START;
        gridPageByMaxRows = DEFAULT_MAX;

        graphStartRow = DEFAULT_START;
        graphMaxRows = DEFAULT_MAX;
        graphStartCol = DEFAULT_START;
        graphMaxCols = DEFAULT_MAX;
        
        graphMaxDataPointsCols = DEFAULT_MAX;
        graphMaxDataPointsRows = DEFAULT_MAX;
        
        // Both modes start at 1. The mode setters compare against this value, so setting 1 on a
        // fresh object is not a change.
        gridRowMode = 1;
        gridColMode = 1;

        isGridStartRowChanged = false;
        isGridMaxRowsChanged = false;
        isGridPageByStartRowChanged = false;
        isGridPageByMaxRowsChanged = false;
        isGridStartColChanged = false;
        isGridMaxColsChanged = false;
        isGraphStartRowChanged = false;
        isGraphMaxRowsChanged = false;
        isGraphStartColChanged = false;
        isGraphMaxColsChanged = false;
        
        isGridRowModeChanged = false;
        isGridColModeChanged = false;
    }

    /**
     * Checks if this object is read-only and notifies the owning report
     * instance of the change.
     * <p>
     * Performs various operations needed by before any set value operation is
     * performed on the ReportWindow object.
     */
    private void beforeSetValue()
    {
        if (readOnly)
        {
            UnsupportedOperationException e = new UnsupportedOperationException(
                    "Cannot modify a read-only object");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "beforeSetValue",
                    "EXCEPTION", e);
            throw e;
        }

        // tell ownerInstance that DFC object is changed
        if (ownerInstance != null && notifyOwner)
        {
            ownerInstance.resultWindowChanged();
        }
    }
    /**
     * This defaults to true. doMinState and handleElement switch it off temporarily and always
     * restore it to true.
     */
    private boolean notifyOwner = true;

    /**
     * Gets the start row of the grid window
     * 
     * @return The start row of the grid window
     */
    public int getGridStartRow()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGridStartRow",
                    "Property value", String
                    .valueOf(gridStartRow));
        }

        return gridStartRow;
    }

    /**
     * Sets the start row of the grid window. The default is 1.
     * 
     * @param value
     *            The new start row
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only or the parent report instance of
     *             the object is read-only
     */
    public void setGridStartRow(int value) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGridStartRow",
                        new Object[] { String.valueOf(value) });
            }

            setGridStartRowInternal(value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGridStartRow");
            }
        }
    }

    void setGridStartRowInternal(int value) throws UnsupportedOperationException
    {
        // The read-only check and owner notification run before the value comparison, so even a
        // call that changes nothing throws on a read-only object and notifies the owner.
        beforeSetValue();
        int gridStartRow = value;

        // The early return only happens once the flag is already set. A first call with the
        // default value (for example setGridStartRow(1) on a fresh object) still marks the field
        // changed, so it will appear in changedOnly XML. A repeat call with the same value does
        // nothing more.
        if (this.gridStartRow == gridStartRow && isGridStartRowChanged)
        {
            // Make sure the value really changes before marking it as changed
            return;
        }
        this.gridStartRow = gridStartRow;
        isGridStartRowChanged = true;
    }

    /**
     * Gets the maximum rows of the grid window
     * 
     * @return The maximum rows of the grid window
     */
    public int getGridMaxRows()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGridMaxRows",
                    "Property value", String
                    .valueOf(gridMaxRows));
        }

        return gridMaxRows;
    }

    /**
     * Sets the maximum rows of the grid window. The default is "No Window".
     * 
     * @param value
     *            The new maximum rows. -1 means "No Window".
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only or the parent report instance of
     *             the object is read-only
     */
    public void setGridMaxRows(int value) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGridMaxRows",
                        new Object[] { String.valueOf(value) });
            }

            setGridMaxRowsInternal(value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGridMaxRows");
            }
        }
    }

    void setGridMaxRowsInternal(int value) throws UnsupportedOperationException
    {
        beforeSetValue();
        int gridMaxRows = value;

        if (this.gridMaxRows == gridMaxRows && isGridMaxRowsChanged)
        {
            // Make sure the value really changes before marking it as changed
            return;
        }
        this.gridMaxRows = gridMaxRows;
        isGridMaxRowsChanged = true;
    }

    /**
     * Gets the start row of the page-by window
     */
    public int getGridPageByStartRow()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGridPageByStartRow",
                    "Property value", String.valueOf(gridPageByStartRow));
        }
        return gridPageByStartRow;
    }

    /**
     * Sets the start row of the page-by window
     */
    public void setGridPageByStartRow(int value) throws UnsupportedOperationException
    {
        beforeSetValue();
        if (this.gridPageByStartRow == value && isGridPageByStartRowChanged)
        {
            return;
        }
        this.gridPageByStartRow = value;
        isGridPageByStartRowChanged = true;
    }

    /**
     * Gets the maximum rows of the page-by window
     */
    public int getGridPageByMaxRows()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGridPageByMaxRows",
                    "Property value", String.valueOf(gridPageByMaxRows));
        }
        return gridPageByMaxRows;
    }

    /**
     * Sets the maximum rows of the page-by window
     */
    public void setGridPageByMaxRows(int value) throws UnsupportedOperationException
    {
        beforeSetValue();
        if (this.gridPageByMaxRows == value && isGridPageByMaxRowsChanged)
        {
            return;
        }
        this.gridPageByMaxRows = value;
        isGridPageByMaxRowsChanged = true;
    }

    /**
     * Gets the start column of the grid window
     * 
     * @return The start column of the grid window
     */
    public int getGridStartCol()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGridStartCol",
                    "Property value", String
                    .valueOf(gridStartCol));
        }

        return gridStartCol;
    }

    /**
     * Sets the start columns of the grid window. The default is 1.
     * 
     * @param value
     *            The new start column
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only or the parent report instance of
     *             the object is read-only
     */
    public void setGridStartCol(int value) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGridStartCol",
                        new Object[] { String.valueOf(value) });
            }

            setGridStartColInternal(value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGridStartCol");
            }
        }
    }

    void setGridStartColInternal(int value) throws UnsupportedOperationException
    {
        beforeSetValue();
        int gridStartCol = value;

        if (this.gridStartCol == gridStartCol && isGridStartColChanged)
        {
            // Make sure the value really changes before marking it as changed
            return;
        }
        this.gridStartCol = gridStartCol;
        isGridStartColChanged = true;
    }

    /**
     * Gets the maximum columns of the grid window
     * 
     * @return The maximum columns of the grid window
     */
    public int getGridMaxCols()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGridMaxCols",
                    "Property value", String
                    .valueOf(gridMaxCols));
        }

        return gridMaxCols;
    }

    /**
     * Sets the maximum columns of the grid window.
     * <p>
     * The default is "No Window". When "No Window" is specified, value is "-1".
     * 
     * @param value
     *            The new maximum columns
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only or the parent report instance of
     *             the object is read-only
     */
    public void setGridMaxCols(int value) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGridMaxCols",
                        new Object[] { String.valueOf(value) });
            }

            setGridMaxColsInternal(value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGridMaxCols");
            }
        }
    }

    void setGridMaxColsInternal(int value) throws UnsupportedOperationException
    {
        beforeSetValue();
        int gridMaxCols = value;

        if (this.gridMaxCols == gridMaxCols && isGridMaxColsChanged)
        {
            // Make sure the value really changes before marking it as changed
            return;
        }
        this.gridMaxCols = gridMaxCols;
        isGridMaxColsChanged = true;
    }

    /**
     * Gets the start row of the graph window
     * 
     * @return The start row of the graph window
     */
    public int getGraphStartRow()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphStartRow",
                    "Property value", String
                    .valueOf(graphStartRow));
        }

        return graphStartRow;
    }

    /**
     * Sets the start row of the graph window.
     * <p>
     * The default is 1.
     * 
     * @param value
     *            The new start row
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only or the parent report instance of
     *             the object is read-only
     */
    public void setGraphStartRow(int value) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGraphStartRow",
                        new Object[] { String.valueOf(value) });
            }

            setGraphStartRowInternal(value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGraphStartRow");
            }
        }
    }

    void setGraphStartRowInternal(int value) throws UnsupportedOperationException
    {
        beforeSetValue();
        int graphStartRow = value;

        if (this.graphStartRow == graphStartRow && isGraphStartRowChanged)
        {
            // Make sure the value really changes before marking it as changed
            return;
        }
        this.graphStartRow = graphStartRow;
        isGraphStartRowChanged = true;
    }

    /**
     * Gets the maximum rows of the graph window
     * 
     * @return The maximum rows of the graph window
     */
    public int getGraphMaxRows()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphMaxRows",
                    "Property value", String
                    .valueOf(graphMaxRows));
        }

        return graphMaxRows;
    }

    /**
     * Sets the maximum rows of the graph window.
     * <p>
     * The default is "No Window". When "No Window" is specified, value is "-1".
     * 
     * @param value
     *            The new maximum rows
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only or the parent report instance of
     *             the object is read-only
     */
    public void setGraphMaxRows(int value) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGraphMaxRows",
                        new Object[] { String.valueOf(value) });
            }

            setGraphMaxRowsInternal(value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGraphMaxRows");
            }
        }
    }

    void setGraphMaxRowsInternal(int value) throws UnsupportedOperationException
    {
        beforeSetValue();
        int graphMaxRows = value;

        if (this.graphMaxRows == graphMaxRows && isGraphMaxRowsChanged)
        {
            // Make sure the value really changes before marking it as changed
            return;
        }
        this.graphMaxRows = graphMaxRows;
        isGraphMaxRowsChanged = true;
    }

    /**
     * Gets the start column of the graph window
     * 
     * @return The start column of the graph window
     */
    public int getGraphStartCol()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphStartCol",
                    "Property value", String
                    .valueOf(graphStartCol));
        }

        return graphStartCol;
    }

    /**
     * Sets the start column of the graph window.
     * <p>
     * The default is 1.
     * 
     * @param value
     *            The new start column
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only or the parent report instance of
     *             the object is read-only
     */
    public void setGraphStartCol(int value) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGraphStartCol",
                        new Object[] { String.valueOf(value) });
            }

            setGraphStartColInternal(value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGraphStartCol");
            }
        }
    }

    void setGraphStartColInternal(int value)
            throws UnsupportedOperationException
    {
        beforeSetValue();
        int graphStartCol = value;

        if (this.graphStartCol == graphStartCol && isGraphStartColChanged)
        {
            // Make sure the value really changes before marking it as changed
            return;
        }
        this.graphStartCol = graphStartCol;
        isGraphStartColChanged = true;
    }

    /**
     * Gets the maximum columns of the graph window.
     * 
     * @return The maximum columns of the graph window. -1 means "No Window".
     */
    public int getGraphMaxCols()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphMaxCols",
                    "Property value", String
                    .valueOf(graphMaxCols));
        }

        return graphMaxCols;
    }

    /**
     * Sets the maximum return columns of the graph window.
     * <p>
     * The default is "No Window". When "No Window" is specified, value is "-1".
     * 
     * @param value
     *            The new maximum columns
     * 
     * @throws UnsupportedOperationException
     *             if the object is read-only or the parent report instance of
     *             the object is read-only
     */
    public void setGraphMaxCols(int value) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGraphMaxCols",
                        new Object[] { String.valueOf(value) });
            }

            setGraphMaxColsInternal(value);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGraphMaxCols");
            }
        }
    }

    void setGraphMaxColsInternal(int value) throws UnsupportedOperationException
    {
        beforeSetValue();
        int graphMaxCols = value;

        if (this.graphMaxCols == graphMaxCols && isGraphMaxColsChanged)
        {
            // Make sure the value really changes before marking it as changed
            return;
        }
        this.graphMaxCols = graphMaxCols;
        isGraphMaxColsChanged = true;
    }

    /**
     * Gets the DFC code of the ReportWindow object
     * 
     * @return The XML string containing the DFC code
     */
    String getXML()
    {
        return getXML(false);
    }

    /**
     * Gets the XML of the ReportWindow object
     * 
     * @param changedOnly -
     *            Specifies whether only changed properties are retrieved If
     *            false, then all properties are retrieved. If true, then only
     *            changed properties are retrieved.
     * 
     * @return The XML string containing the DFC code
     */
    String getXML(boolean changedOnly)
    {
        XMLBuilder xmlBuilder = new XMLBuilder();

        xmlBuilder.addChild("wds");
        // With changedOnly false every attribute is written. With it true, only attributes whose
        // flag is set are written, so an object with nothing changed yields an empty wds element.
        if ((!changedOnly) || isGridStartRowChanged)
        {
            xmlBuilder.addAttribute("wsr", gridStartRow);
        }
        if ((!changedOnly) || isGridStartColChanged)
        {
            xmlBuilder.addAttribute("wsc", gridStartCol);
        }
        if ((!changedOnly) || isGridMaxRowsChanged)
        {
            xmlBuilder.addAttribute("wmr", gridMaxRows);
        }
        if ((!changedOnly) || isGridMaxColsChanged)
        {
            xmlBuilder.addAttribute("wmc", gridMaxCols);
        }
        if ((!changedOnly) || isGraphStartRowChanged)
        {
            xmlBuilder.addAttribute("grsr", graphStartRow);
        }
        if ((!changedOnly) || isGraphStartColChanged)
        {
            xmlBuilder.addAttribute("grsc", graphStartCol);
        }
        if ((!changedOnly) || isGraphMaxRowsChanged)
        {
            xmlBuilder.addAttribute("grmr", graphMaxRows);
        }
        if ((!changedOnly) || isGraphMaxColsChanged)
        {
            xmlBuilder.addAttribute("grmc", graphMaxCols);
        }
        if ((!changedOnly) || isGridRowModeChanged)
        {
            xmlBuilder.addAttribute("wrmd", gridRowMode);
        }
        if ((!changedOnly) || isGridColModeChanged)
        {
            xmlBuilder.addAttribute("wcmd", gridColMode);
        }
        // The page-by window is written only when it was changed
        if (isGridPageByStartRowChanged)
        {
            xmlBuilder.addAttribute("wsp", gridPageByStartRow);
        }
        if (isGridPageByMaxRowsChanged)
        {
            xmlBuilder.addAttribute("wmp", gridPageByMaxRows);
        }
        

        xmlBuilder.closeElement();
        return xmlBuilder.getBuffer().toString();
    }
    
    void addWindowsSetting(WebXMLBuilder xmlBuilder)
    {
      // Only the four graph window attributes are written here, always, whatever their changed
      // flags are.
      xmlBuilder.addChild("wds");
      xmlBuilder.addAttribute("grsr", getGraphStartRow());
      xmlBuilder.addAttribute("grmr", getGraphMaxRows());
      xmlBuilder.addAttribute("grsc", getGraphStartCol());
      xmlBuilder.addAttribute("grmc", getGraphMaxCols());
      xmlBuilder.closeElement();
    }

    /**
     * Serializes one result window field: its value if changed, otherwise an
     * empty string.
     * 
     * @param s
     *            The serializer to use.
     */
    private void serialField(FlatStateSerializer s, boolean changed, int value)
    {
        // Empty versus non-empty is the only marker of whether a field was changed. readField
        // relies on this pairing.
        if (changed)
        {
            s.addInt(value);
        }
        else
        {
            s.addStr("");
        }
    }

    /**
     * Reads one result window field from a FlatStateTokenizer.
     * <p>
     * 
     * @param s
     *            The tokenizer to read from.
     * @param value
     *            Receives the field value if present.
     * 
     * @return true if field is present, false otherwise.
     */
    private boolean readField(FlatStateTokenizer s, IntWrapper value)
    {
        // A null or zero-length token counts as "not present", which is how serialField encodes an
        // unchanged field. The wrapper is left untouched in that case and keeps whatever value the
        // previous field left in it.
        String str = s.nextStr();
        if (str != null && str.length() > 0)
        {
            // The string is handed to the wrapper, and the caller reads it back with getInt().
            value.setString(str);
            return true;
        }
        return false;

    }

    /**
     * Serialize data or read data depending on the serialization context.
     * 
     * @param ser
     *            The serializer to use when writing the state. Used only
     *            when <code>tok</code> is <i>null</i>.
     * 
     * @param tok
     *            The tokenizer to use when reading the state. Non-null when
     *            reading.
     */
    void doMinState(FlatStateSerializer ser, FlatStateTokenizer tok)
    {
        // Reading and writing share one method so that the field order stays the same both ways. A
        // token written tenth must be read tenth, so any new field has to be added at the same
        // position in both branches.
        boolean reading = tok != null;
        try
        {
            // Owner notification is switched off for the whole pass, so restoring state through
            // reset() and direct field writes never reports a user change to the owning report
            // instance.
            notifyOwner = false;
            if (reading)
            {
                // Reading starts from defaults, so any field whose token is empty keeps its
                // default value and its changed flag stays false.
                reset();
            }
            IntWrapper value = new IntWrapper();

            if (reading)
            // Read the data members.
            {
                // Each token is either an int (the field was changed) or an empty string (it was
                // not). For example, the token stream "5,,1,..." restores gridStartRow=5 with its
                // flag set, and leaves gridMaxRows at -1 with its flag false.
                isGridStartRowChanged = readField(tok, value);
                if (isGridStartRowChanged)
                    gridStartRow = value.getInt();
                isGridMaxRowsChanged = readField(tok, value);
                if (isGridMaxRowsChanged)
                    gridMaxRows = value.getInt();
                isGridStartColChanged = readField(tok, value);
                if (isGridStartColChanged)
                    gridStartCol = value.getInt();
                isGridMaxColsChanged = readField(tok, value);
                if (isGridMaxColsChanged)
                    gridMaxCols = value.getInt();
                isGraphStartRowChanged = readField(tok, value);
                if (isGraphStartRowChanged)
                    graphStartRow = value.getInt();
                isGraphMaxRowsChanged = readField(tok, value);
                if (isGraphMaxRowsChanged)
                    graphMaxRows = value.getInt();
                isGraphStartColChanged = readField(tok, value);
                if (isGraphStartColChanged)
                    graphStartCol = value.getInt();
                isGraphMaxColsChanged = readField(tok, value);
                if (isGraphMaxColsChanged)
                    graphMaxCols = value.getInt();
                
                // The two mode fields come after the eight window fields. Their read order must
                // match the ninth and tenth writes below.
                isGridRowModeChanged = readField(tok, value);
                if(isGridRowModeChanged)
                    gridRowMode = value.getInt();
                
                isGridColModeChanged = readField(tok, value);
                if(isGridColModeChanged)
                    gridColMode = value.getInt();
                
            }
            else
            // Writing the data this is fairly simple
            {
                // The first member stores whether the start row is changed
                serialField(ser, isGridStartRowChanged, gridStartRow);

                // The second member stores whether the maximum rows is changed
                serialField(ser, isGridMaxRowsChanged, gridMaxRows);

                // The third member stores whether the start column is changed
                serialField(ser, isGridStartColChanged, gridStartCol);

                // The fourth member stores whether the maximum columns is
                // changed
                serialField(ser, isGridMaxColsChanged, gridMaxCols);

                // The fifth member stores whether the graph start row is changed
                serialField(ser, isGraphStartRowChanged,graphStartRow);

                // The sixth member stores whether the graph start maximum rows
                // is changed
                serialField(ser, isGraphMaxRowsChanged,graphMaxRows);

                // The seventh member stores whether the graph start column
                // is changed
                serialField(ser, isGraphStartColChanged,graphStartCol);

                // The eighth member stores whether the graph start maximum
                // columns
                // is changed
                serialField(ser, isGraphMaxColsChanged,graphMaxCols);
                
                // The ninth member stores whether the grid row mode is changed
                serialField(ser, isGridRowModeChanged,gridRowMode);
                // The tenth member stores whether the grid column mode is changed
                serialField(ser, isGridColModeChanged,gridColMode);   
            }
        }
        finally
        {
            // Notification is always set back to true here, whatever value setNorifyParent gave it
            // before this call.
            notifyOwner = true;
        }

    }

    /**
     * Loads the result window data from XML.
     * <p>
     * From XML, the element "wds" is retrieved. All other XML data is ignored.
     * The other XML might be handled by other objects; however.
     * <p>
     * All attributes that are not present are not changed.
     * 
     * @param xml
     *            The XML string to parse.
     */
    void loadFromXML(String xml)
    {
        // Clear the data so that if the xml does
        // not contain starting rows and colums, they
        // have their default values.
        clear();
        // For null or empty input, every field keeps its default and no changed flag is set.
        if (StringUtils.isEmpty(xml))
        {
            return;
        }

        try
        {
            WebUtils.parseXML(xml, new WdsHandler());
        }
        catch (SAXException e)
        {
            // A parse failure is rethrown as an unchecked WebObjectsRuntimeException carrying this
            // fixed error code.
            WebObjectsRuntimeException wore = new WebObjectsRuntimeException(
                    e.getMessage(), -2147205070);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXML",
                    "EXCEPTION", wore);
            throw wore;
        }
    }

    /**
     * Sets the <i>read-only </i> state of this object.
     * 
     * @param readOnly
     *            to set read-only state to.
     */
    void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Gets the <i>read-only </i> state of this object.
     * 
     * @return <i>read-only </i> state of this object.
     */
    boolean getReadOnly()
    {
        return readOnly;
    }

    /**
     * Set the reference to the owner instance.
     * <p>
     * The reference is used to notify the owner that the DFC object is changed.
     * 
     * @param ownerInstance
     *            the reference to the ReportInstance object which owns the
     *            ReportWidnow object.
     */
    void setOwnerInstance(WebReportInstanceImpl ownerInstance)
    {
        this.ownerInstance = ownerInstance;
    }

    /**
     * Returns a copy of this object's window values, owner and read-only state.
     * 
     * @return The copy of the object on which the method is called.
     */
    protected Object clone()
    {
        // The copy is built through the constructor, so all of its changed flags start false and
        // its data point limits start at -1. Only the window values, modes, owner and read-only
        // state are carried over.
        WebResultWindowImpl newWebResultWindowimpl = new WebResultWindowImpl(
                factory);
        newWebResultWindowimpl.graphMaxCols = graphMaxCols;
        newWebResultWindowimpl.graphMaxRows = graphMaxRows;
        newWebResultWindowimpl.graphStartCol = graphStartCol;
        newWebResultWindowimpl.graphStartRow = graphStartRow;
        newWebResultWindowimpl.gridMaxCols = gridMaxCols;
        newWebResultWindowimpl.gridMaxRows = gridMaxRows;
        newWebResultWindowimpl.gridStartCol = gridStartCol;
        newWebResultWindowimpl.gridStartRow = gridStartRow;
        newWebResultWindowimpl.gridPageByMaxRows = gridPageByMaxRows;
        newWebResultWindowimpl.gridPageByStartRow = gridPageByStartRow;
        // The copy shares the same owner reference, so setters on the copy notify the same report
        // instance.
        newWebResultWindowimpl.ownerInstance = ownerInstance;
        newWebResultWindowimpl.readOnly = readOnly;
        newWebResultWindowimpl.gridRowMode = gridRowMode;
        newWebResultWindowimpl.gridColMode = gridColMode;
        return newWebResultWindowimpl;
    }

    private class WdsHandler extends AbstractHandler
    {

        protected void doStartElement(String uri, String localName,
                String qName, AttributesXt attributes) throws SAXException
        {
            // Only a wds element directly at the first nesting level is handled. wds elements
            // deeper in the document are ignored.
            if ((depth == 1) && "wds".equals(localName))
            {
                handleElement(attributes);
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
        {
        };

    }

    /**
     * Handles a wds xml element in the XML data.
     * <p>
     * 
     * @param attributes
     *            The xml attributes.
     * 
     * @throws SAXException
     *             if there is an xml parsing error
     */
    void handleElement(Attributes attributes) throws SAXException
    {
        try
        {
        	// Notification is off while attributes are applied, so loading XML goes through the
        	// normal setters without reporting each property to the owner. It is set back to true
        	// in the finally block even if parsing an attribute throws.
        	notifyOwner = false;
            // Attributes are applied only when present, so a missing attribute leaves the value
            // set by clear() in loadFromXML. The default passed to getIntAttribute is only a
            // fallback for the parse call.
            if (attributes.getValue("wrmd") != null)
            {
              // Modes are applied through setters that skip equal values, so a wrmd or wcmd of 1
              // on a cleared object leaves the mode flag false.
              setGridRowMode(SAXSupport.getIntAttribute("wds", attributes,"wrmd",1));
            }
            if (attributes.getValue("wcmd") != null)
            {
              setGridColMode(SAXSupport.getIntAttribute("wds", attributes,"wcmd",1));
            }
            if (attributes.getValue("wsr") != null)
            {
            	setGridStartRow(SAXSupport.getIntAttribute("wds", attributes,
	                "wsr", DEFAULT_START));
            }
            if (attributes.getValue("wsc") != null)
            {
            	setGridStartCol(SAXSupport.getIntAttribute("wds", attributes,
                "wsc", DEFAULT_START));
            }
            if (attributes.getValue("wmr") != null)
            {
            	setGridMaxRows(SAXSupport.getIntAttribute("wds", attributes,
                "wmr", DEFAULT_MAX));
            }
            if (attributes.getValue("wmc") != null)
            {
            	setGridMaxCols(SAXSupport.getIntAttribute("wds", attributes,
	                "wmc",DEFAULT_MAX));
            }
            if (attributes.getValue("grsr")!=null)
            {
            	// The field is assigned before the setter runs. The setter then sees an equal
            	// value, but it still sets the changed flag because that flag is false after
            	// clear().
            	graphStartRow = SAXSupport.getIntAttribute("wds", attributes, "grsr",
	                DEFAULT_START);
            	setGraphStartRow(graphStartRow);
            }
            if (attributes.getValue("grsc") != null)
            {
            	setGraphStartCol(SAXSupport.getIntAttribute("wds", attributes,
	                "grsc", DEFAULT_START));
            }
            if (attributes.getValue("grmr") != null)
            {
            	setGraphMaxRows(SAXSupport.getIntAttribute("wds", attributes,
                "grmr",DEFAULT_MAX));
            }
            if (attributes.getValue("grmc") != null)
            {
            	setGraphMaxCols(SAXSupport.getIntAttribute("wds", attributes,
                "grmc",DEFAULT_MAX));
            }

        }
        finally
        {
        	notifyOwner = true;
        }
    }

    /**
     * The method creates an XML representation of the ReportWindow object.
     * <p>
     * The XML data generated would look like the following:
     * <p>
     * <TABLE BORDER ALIGN=CENTER >
     * <TR ALIGN=CENTER VALIGN=MIDDLE> <TD ALIGN=LEFT VALIGN=TOP>
     * <P>
     * <pre>
     * &lt;wds wsr=&quot;&quot; wmr=&quot;&quot; wsc=&quot;&quot; wmc=&quot;&quot; grsr =&quot;&quot; grmr=&quot;&quot; grsc=&quot;&quot; grmc =&quot;&quot;/&gt;
     * </pre>
     * 
     * </TD> </TR> </TABLE>
     * 
     * @param buf
     *            The XML-building buffer.
     */
    void buildXML(WebXMLBuilder buf)
    {
        // This always writes every attribute, because getXML() is called with changedOnly false.
        buf.addRawXML(getXML());
    }

    /** Returns isGridStartRowChanged in the result window. */
    boolean checkGridStartRowChanged()
    {
        return isGridStartRowChanged;
    }

    /** Returns isGridMaxRowsChanged in the result window. */
    boolean checkGridMaxRowsChanged()
    {
        return isGridMaxRowsChanged;
    }

    /** Returns isGridStartColChanged in the result window. */
    boolean checkGridStartColChanged()
    {
        return isGridStartColChanged;
    }

    /** Returns isGridMaxColsChanged in the result window. */
    boolean checkGridMaxColsChanged()
    {
        return isGridMaxColsChanged;
    }

    /** Returns isGraphStartRowChanged in the result window. */
    boolean checkGraphStartRowChanged()
    {
        return isGraphStartRowChanged;
    }

    /** Returns isGraphMaxRowsChanged in the result window. */
    boolean checkGraphMaxRowsChanged()
    {
        return isGraphMaxRowsChanged;
    }

    /** Returns isGraphStartColChanged in the result window. */
    boolean checkGraphStartColChanged()
    {
        return isGraphStartColChanged;
    }

    /** Returns isGraphMaxColsChanged in the result window. */
    boolean checkGraphMaxColsChanged()
    {
        return isGraphMaxColsChanged;
    }
    
    /** Returns isGridRowModeChanged in the result window. */
    boolean checkGridRowModeChanged(){
        return isGridRowModeChanged;
    }
    
    /** Returns isGridColModeChanged in the result window. */
    boolean checkGridColModeChanged(){
        return isGridColModeChanged;
    }

    /**
     * There is no getXML flag for this value. Any value other than -1 is emitted as dpr by
     * buildXMLForExtParams.
     */
    public void setGraphMaxDataPointsRows(int rows)
            throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGraphMaxDataPointsRows",
                        new Object[] { String.valueOf(rows) });
            }
            beforeSetValue();
            // The data point limits have no changed flag. They are not part of getXML or
            // doMinState, and are only written out by buildXMLForExtParams.
            if (this.graphMaxDataPointsRows != rows)
            {
                this.graphMaxDataPointsRows = rows;
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGraphMaxDataPointsRows");
            }
        }
    }

    public void setGraphMaxDataPointsCols(int cols)
            throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "setGraphMaxDataPointsCols",
                        new Object[] { String.valueOf(cols) });
            }
            beforeSetValue();
            if (this.graphMaxDataPointsCols != cols)
            {
                this.graphMaxDataPointsCols = cols;
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setGraphMaxDataPointsCols");
            }
        }
    }

    /**
     * Gets the maximum data point rows of the graph
     * 
     * @return The maximum data point rows of the graph
     */
    public int getGraphMaxDataPointsRows()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphMaxDataPointsRows",
                    "Property value", String
                            .valueOf(graphMaxDataPointsRows));
        }

        return graphMaxDataPointsRows;
    }

    /**
     * Gets the maximum data point columns of the graph
     * 
     * @return The maximum data point columns of the graph
     */
    public int getGraphMaxDataPointsCols()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getGraphMaxDataPointsCols",
                    "Property value", String
                            .valueOf(graphMaxDataPointsCols));
        }

        return graphMaxDataPointsCols;
    }

    void buildXMLForExtParams(StringBuffer buf)
    {
        // The element is written only when at least one limit differs from -1. For example,
        // cols=20 and rows=-1 produce an rclbls element with only dpc="20", while both at -1
        // produce nothing.
        if ((graphMaxDataPointsCols != DEFAULT_MAX)
                || (graphMaxDataPointsRows != DEFAULT_MAX))
        {
            WebXMLBuilder xmlBuilder = new WebXMLBuilder(buf);
            xmlBuilder.addChild("rclbls");
            if (graphMaxDataPointsCols != DEFAULT_MAX)
            {
                xmlBuilder.addAttribute("dpc", graphMaxDataPointsCols);
            }
            if (graphMaxDataPointsRows != DEFAULT_MAX)
            {
                xmlBuilder.addAttribute("dpr", graphMaxDataPointsRows);
            }
            xmlBuilder.closeElement();
        }

    }

    public int getGridRowMode()
    {
        return this.gridRowMode;
    }

    public void setGridRowMode(int gridRowMode)
    {
        // Unlike the window setters, the mode setters compare first. Setting the current value
        // (for example 1 on a fresh object) never marks the mode changed and never notifies the
        // owner.
        if(this.gridRowMode!=gridRowMode){
          beforeSetValue();
          this.gridRowMode=gridRowMode;
          isGridRowModeChanged = true;
        }
        
    }

    public int getGridColMode()
    {
        return this.gridColMode;
    }

    public void setGridColMode(int gridColMode)
    {
        // Same rule as setGridRowMode: a read-only check and a changed flag happen only when the
        // value differs.
        if(this.gridColMode!=gridColMode){
            beforeSetValue();
            this.gridColMode=gridColMode;
            isGridColModeChanged = true;
          }
    }

    /**
     * This sets the same notifyOwner switch used by beforeSetValue. doMinState and handleElement
     * set it to true when they finish.
     */
    public void setNorifyParent(boolean b) {
      this.notifyOwner = b;
    }
}
