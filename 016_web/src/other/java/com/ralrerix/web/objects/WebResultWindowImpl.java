/*
 * Keeps the paging window for a report result (grid start row and column, maximum rows and
 * columns, page-by rows and row and column modes) and the matching graph window values, each with
 * its own flag that records whether it was set since the last reset. Public setters log, then go
 * through an internal setter that calls beforeSetValue, which rejects changes on a read-only
 * object and tells the owning report instance that something changed. The flags decide what leaves
 * the object: getXML can emit only flagged attributes, and doMinState writes an empty token for
 * each unflagged value. loadFromXML and doMinState rebuild the state from those two forms, with
 * owner notification switched off while fields are filled.
 */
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
 * Default values are 1 for start positions and modes and -1 for maximums and data-point limits, as
 * set by reset; a value and its changed flag are kept as a pair and most code reads or writes them
 * together.
 */
class WebResultWindowImpl implements WebResultWindow {

	// CLASSCONST:OFF
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebResultWindowImpl";
	// CLASSCONST:ON

	private WebObjectsFactory factory;

	// observers...
    private boolean readOnly;
    /**
     * May be null, as with the factory-only constructor; every notification path checks for null
     * before calling resultWindowChanged.
     */
    private WebReportInstanceImpl ownerInstance;

    // The following internals are for parent notification
    private boolean notifyOwner = true;

	// private values...
    // grid
    private int gridStartRow;
	
	/**
	 * The grid maximums start at DEFAULT_MAX, -1, until a setter, the XML loader or doMinState
	 * stores another value.
	 */
	private int gridMaxRows;

    private int gridStartCol;
	
	private int gridMaxCols;

    // graph
    private int graphStartRow;

    private int graphMaxRows;

    private int graphStartCol;

    private int graphMaxCols;
    
    private int graphMaxDataPointsRows;
    
    private int graphMaxDataPointsCols;
    
    /**
     * The page-by pair has changed flags but is left out of doMinState, clone and handleElement;
     * only getXML writes it, and only when flagged.
     */
    private int gridPageByStartRow;
    private int gridPageByMaxRows;
    
    /**
     * Row and column modes start at 1 and use a setter that, unlike the others, only acts when the
     * value differs.
     */
    private int gridRowMode;
    private int gridColMode;
    
    
	
	//flag - only send changed values.
    private boolean isGridStartRowChanged;
	
    /**
     * Each is* flag becomes true on the first set call even if the value equals the default, and
     * only reset clears it again.
     */
    private boolean isGridMaxRowsChanged;
	
    private boolean isGridStartColChanged;
	
    private boolean isGridMaxColsChanged;
	
    private boolean isGridRowModeChanged;
    private boolean isGridColModeChanged;
    private boolean isGridPageByStartRowChanged;
    private boolean isGridPageByMaxRowsChanged;
    
    private boolean isGraphStartRowChanged;
    private boolean isGraphMaxRowsChanged;
    private boolean isGraphStartColChanged;
    private boolean isGraphMaxColsChanged;
    
    
	/**
	 * 1 is the start position used by reset and by the XML loader when an attribute cannot be
	 * read; -1 is the maximum and data-point value that buildXMLForExtParams treats as unset.
	 */
	private static final int DEFAULT_START = 1;
	private static final int DEFAULT_MAX = -1;

	/**
	 * Constructs a new WebResultWindowImpl with the given factory and parent,
	 * implements WebResultWindow.
	 * 
	 * @param factory
	 * @param ownerInstance
	 */
	WebResultWindowImpl(WebObjectsFactory factory, WebReportInstanceImpl ownerInstance) {
		// The fields are assigned before reset so the object is fully set up; reset itself touches
		// neither owner nor read-only state.
		this.factory = factory;
        readOnly = false;
        this.ownerInstance = ownerInstance;
		
		reset();
    }

	/**
	 * Constructs a new WebResultWindowImpl with the given factory and with no parent.
	 * @param factory
	 */
	WebResultWindowImpl(WebObjectsFactory factory) {
		this(factory, null);
    }

	// public methods...
	public void clear() throws UnsupportedOperationException {
		// Entry and exit are logged at FINE; the finally block logs the exit even when the
		// read-only check throws.
		final String METHODNAME = "clear";
		try {
			// Logging exits at the end of execution
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME);
			}

		if (readOnly) 
            {
				UnsupportedOperationException e = new UnsupportedOperationException("Cannot modify a read-only object");
                Log.logger.logp(Level.SEVERE, CLASSNAME,
                        METHODNAME, "EXCEPTION", e);
                throw e;
            }
            // The owner is notified here whatever notifyOwner holds, unlike the property setters,
            // and before any value is reset.
            if (ownerInstance != null) {
                ownerInstance.resultWindowChanged();
			}
			// After reset every value is back at its default and every changed flag is false, so
			// getXML(true) afterwards writes a bare wds element.
			reset();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
    }

	/**
	 * Restores defaults and clears all changed flags; it does not check read-only or notify
	 * anyone, so callers that need those rules do them first.
	 */
	private void reset() {
		// set everything to the default...
        gridStartRow = DEFAULT_START;
        gridMaxRows = DEFAULT_MAX;
        gridStartCol = DEFAULT_START;
        gridMaxCols = DEFAULT_MAX;
        graphStartRow = DEFAULT_START;
        graphMaxRows = DEFAULT_MAX;
        graphStartCol = DEFAULT_START;
        graphMaxCols = DEFAULT_MAX;
        this.graphMaxDataPointsCols =DEFAULT_MAX;
        this.graphMaxDataPointsRows=DEFAULT_MAX;
       
        // The modes default to 1, the same fallback handleElement passes when reading wrmd and
        // wcmd.
        this.gridRowMode = 1;
        this.gridColMode = 1;
        
        // The page-by start is written as a literal 1, the same value as DEFAULT_START.
        this.gridPageByStartRow=1;
        this.gridPageByMaxRows=DEFAULT_MAX;
        
        this.isGridStartRowChanged = false;
        this.isGridMaxRowsChanged = false;
        this.isGridStartColChanged = false;
        this.isGridMaxColsChanged = false;
        this.isGraphStartRowChanged = false;
        this.isGraphMaxRowsChanged = false;
        this.isGraphStartColChanged = false;
        this.isGraphMaxColsChanged = false;
        
        this.isGridRowModeChanged = false;
        this.isGridColModeChanged = false;
        
        this.isGridPageByStartRowChanged = false;
        this.isGridPageByMaxRowsChanged = false;
        
    }
    
	/**
	 * Shared guard for all mutators: it throws before any field changes when the object is
	 * read-only, and otherwise notifies the owner once per call, even if the setter then finds
	 * nothing to change.
	 */
	private void beforeSetValue() {
        if (readOnly) {
            UnsupportedOperationException e = new UnsupportedOperationException("Cannot modify a read-only object");
            Log.logger.logp(Level.SEVERE, CLASSNAME,"beforeSetValue", "EXCEPTION", e);
            throw e;
        }
        // notifyOwner is switched off by doMinState and handleElement, and by setNorifyParent, so
        // bulk loads do not signal the owner for each field.
        if (ownerInstance != null && notifyOwner) {
            ownerInstance.resultWindowChanged();
		}
    }

	/*
     * For Grid Props
     */

	// start row
	public int getGridStartRow() {
		// Every plain getter follows this shape: log the current value at FINE and return the
		// field with no side effects.
		final String METHODNAME = "getGridStartRow";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.gridStartRow));			
		}
		return this.gridStartRow;
    }

	/**
	 * All public setters share this wrapper: entry logging with the value as a string, the real
	 * work in the internal method, and exit logging in finally so it runs even when beforeSetValue
	 * throws.
	 */
	public void setGridStartRow(int value) throws UnsupportedOperationException {
		final String METHODNAME = "setGridStartRow";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			setGridStartRowInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
        }
    }

	/**
	 * Do the actual work of setting the Grid Start row.
	 * 
	 * @param gridStartRow
	 *            The gridStartRow to set
	 * @throws UnsupportedOperationException
	 */
	void setGridStartRowInternal(int gridStartRow)
			throws UnsupportedOperationException {
		// The guard runs before the equality test, so a read-only object throws even when the
		// value would not change, and the owner is notified even for a repeated value.
		beforeSetValue();
		// The early return needs both a matching value and a set flag; on a fresh object
		// setGridStartRowInternal(1) still stores 1 and sets the flag, so the value counts as
		// explicitly set.
		if (this.gridStartRow == gridStartRow
				&& isGridStartRowChanged) {
			return;
		}
		this.gridStartRow = gridStartRow;
		this.isGridStartRowChanged = true;
	}

	// grid max rows
	public int getGridMaxRows() {
		final String METHODNAME = "getGridMaxRows";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.gridMaxRows));			
		}
		return this.gridMaxRows;
                }
                
	public void setGridMaxRows(int value) throws UnsupportedOperationException {
		final String METHODNAME = "setGridMaxRows";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			setGridMaxRowsInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
	}

	/**
	 * Do the actual work of setting the Grid Max Rows.
	 * 
	 * @param gridMaxRows
	 *            The gridMaxRows to set
	 * @throws UnsupportedOperationException
	 */
	void setGridMaxRowsInternal(int gridMaxRows)
			throws UnsupportedOperationException {
		beforeSetValue();
		if (this.gridMaxRows == gridMaxRows
				&& isGridMaxRowsChanged) {
			return;
        }
		this.gridMaxRows = gridMaxRows;
		this.isGridMaxRowsChanged = true;
    }

	// start col
	public int getGridStartCol() {
		final String METHODNAME = "getGridStartCol";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.gridStartCol));			
		}

		return this.gridStartCol;
	}

	public void setGridStartCol(int value) throws UnsupportedOperationException {
		final String METHODNAME = "setGridStartCol";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
		}
			setGridStartColInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
		}
	}
	}

	/**
	 * Do the actual work of setting the Grid Start Col.
	 * 
	 * @param gridStartCol
	 *            The gridStartCol to set
	 * @throws UnsupportedOperationException
	 */
	void setGridStartColInternal(int gridStartCol)
			throws UnsupportedOperationException {
		beforeSetValue();
		if (this.gridStartCol == gridStartCol
				&& isGridStartColChanged) {
			return;
		}
		this.gridStartCol = gridStartCol;
		this.isGridStartColChanged = true;
	}

	// grid max cols
	public int getGridMaxCols() {
		final String METHODNAME = "getGridMaxCols";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.gridMaxCols));			
		}
		return this.gridMaxCols;
	}

	public void setGridMaxCols(int value) throws UnsupportedOperationException {
		final String METHODNAME = "setGridMaxCols";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			setGridMaxColsInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
        }
    }

	/**
	 * Do the actual work of setting the Grid Max Cols.
	 * 
	 * @param gridMaxCols
	 *            The gridMaxCols to set
	 * @throws UnsupportedOperationException
	 */
	void setGridMaxColsInternal(int gridMaxCols)
			throws UnsupportedOperationException {
		beforeSetValue();
		if (this.gridMaxCols == gridMaxCols
				&& isGridMaxColsChanged) {
			return;
		}
		this.gridMaxCols = gridMaxCols;
		this.isGridMaxColsChanged = true;
	}

	/*
     * For Graph Props
     */
	// start row
	public int getGraphStartRow() {
		final String METHODNAME = "getGraphStartRow";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.graphStartRow));			
		}
		return this.graphStartRow;
	}

	public void setGraphStartRow(int value) throws UnsupportedOperationException {
		final String METHODNAME = "setGraphStartRow";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
		}
			setGraphStartRowInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
		}
	}
	}

	/**
	 * Do the actual work of setting the Graph Start Row.
	 * 
	 * @param graphStartRow
	 *            The graphStartRow to set
	 * @throws UnsupportedOperationException
	 */
	void setGraphStartRowInternal(int graphStartRow)
			throws UnsupportedOperationException {
		beforeSetValue();
		if (this.graphStartRow == graphStartRow
				&& isGraphStartRowChanged) {
			return;
		}
		this.graphStartRow = graphStartRow;
		this.isGraphStartRowChanged = true;
	}

	// max rows	
	public int getGraphMaxRows() {
		final String METHODNAME = "getGraphMaxRows";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.graphMaxRows));			
	}
		return this.graphMaxRows;
	}

	public void setGraphMaxRows(int value) throws UnsupportedOperationException {
		final String METHODNAME = "setGraphMaxRows";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			setGraphMaxRowsInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
	}

	/**
	 * Do the actual work of setting the Graph Max Rows.
	 * 
	 * @param graphMaxRows
	 *            The graphMaxRows to set
	 * @throws UnsupportedOperationException
	 */
	void setGraphMaxRowsInternal(int graphMaxRows)
			throws UnsupportedOperationException {
		beforeSetValue();
		if (this.graphMaxRows == graphMaxRows
				&& isGraphMaxRowsChanged) {
			return;
		}
		this.graphMaxRows = graphMaxRows;
		this.isGraphMaxRowsChanged = true;
	}

	// start col	
	public int getGraphStartCol() {
		final String METHODNAME = "getGraphStartCol";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.graphStartCol));			
		}
		return this.graphStartCol;
		}

	public void setGraphStartCol(int value) throws UnsupportedOperationException {
		final String METHODNAME = "setGraphStartCol";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			setGraphStartColInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
	}

	/**
	 * Do the actual work of setting the Graph Start Col.
	 * 
	 * @param graphStartCol
	 *            The graphStartCol to set
	 * @throws UnsupportedOperationException
	 */
	void setGraphStartColInternal(int graphStartCol)
			throws UnsupportedOperationException {
		beforeSetValue();
		if (this.graphStartCol == graphStartCol
				&& isGraphStartColChanged) {
			return;
		}
		this.graphStartCol = graphStartCol;
		this.isGraphStartColChanged = true;
	}

	// graph Max Cols	
	public int getGraphMaxCols() {
		final String METHODNAME = "getGraphMaxCols";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.graphMaxCols));
	}

		return this.graphMaxCols;
		}

	public void setGraphMaxCols(int value) throws UnsupportedOperationException {
		final String METHODNAME = "setGraphMaxCols";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			setGraphMaxColsInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
			}

	/**
	 * Do the actual work of setting the Graph Max Cols.
	 * 
	 * @param graphMaxCols
	 *            The graphMaxCols to set
	 * @throws UnsupportedOperationException
	 */
	void setGraphMaxColsInternal(int graphMaxCols)
			throws UnsupportedOperationException {
		beforeSetValue();
		if (this.graphMaxCols == graphMaxCols
				&& isGraphMaxColsChanged) {
			return;
		}
		this.graphMaxCols = graphMaxCols;
		this.isGraphMaxColsChanged = true;
	}

	
    /**
     * Start row of the page-by window.
     */
    @Override
    public int getGridPageByStartRow() {
    	final String METHODNAME = "getGridPageByStartRow";
    	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.gridPageByStartRow));
		}
        return this.gridPageByStartRow;
    }

    @Override
    public void setGridPageByStartRow(int value) throws UnsupportedOperationException {
    	final String METHODNAME = "setGridPageByStartRow";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			setGridPageByStartRowInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
    }

    void setGridPageByStartRowInternal(int value) throws UnsupportedOperationException {
        beforeSetValue();
        // Same rule as the other internal setters written in positive form: store and flag unless
        // the value is equal and already flagged.
        if (this.gridPageByStartRow != value || !this.isGridPageByStartRowChanged) {
        	this.gridPageByStartRow = value;
        	this.isGridPageByStartRowChanged = true;
        }
	}
    /**
     * Max rows of the page-by window.
     */
    @Override
    public int getGridPageByMaxRows() {
    	final String METHODNAME = "getGridPageByMaxRows";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.gridPageByMaxRows));			
		}
    	return this.gridPageByMaxRows;
	}

    @Override
    public void setGridPageByMaxRows(int value) throws UnsupportedOperationException {
    	final String METHODNAME = "setGridPageByMaxRows";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			setGridPageByMaxRowsInternal(value);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
    }
    
    /**
     * Same store-and-flag rule as setGridPageByStartRowInternal, applied to the page-by maximum
     * rows.
     */
    void setGridPageByMaxRowsInternal(int value) throws UnsupportedOperationException {
        beforeSetValue();
        if (this.gridPageByMaxRows != value || !this.isGridPageByMaxRowsChanged) {
        	this.gridPageByMaxRows = value;
        	this.isGridPageByMaxRowsChanged = true;
        }
	}
    
	/**
	 * Writes every grid and graph attribute whatever the flags say; page-by values still appear
	 * only when flagged.
	 */
	String getXML() {
		return getXML(false);
	}

	/**
	 * With writeChangedAttrOnly false the ten grid, graph and mode attributes are always written;
	 * with true only flagged ones are. For example, after setGridStartRow(5) on a fresh object,
	 * getXML(true) returns a wds element whose only attribute is wsr with 5.
	 */
	String getXML(boolean writeChangedAttrOnly) {
		XMLBuilder builder = new XMLBuilder();
		// The attribute names written here are the same ones handleElement reads back, so renaming
		// one side breaks round-tripping.
		builder.addChild("wds");
		
		// add new value into xml string
		if(!writeChangedAttrOnly || this.isGridStartRowChanged){
			builder.addAttribute("wsr", gridStartRow);
		}
		if(!writeChangedAttrOnly || this.isGridStartColChanged){
			builder.addAttribute("wsc", gridStartCol);
		}
		if(!writeChangedAttrOnly || this.isGridMaxRowsChanged){
			builder.addAttribute("wmr", gridMaxRows);
		}
		if(!writeChangedAttrOnly || this.isGridMaxColsChanged){
			builder.addAttribute("wmc", gridMaxCols);
		}
		if(!writeChangedAttrOnly || this.isGraphStartRowChanged){
			builder.addAttribute("grsr", graphStartRow);
		}
		if(!writeChangedAttrOnly || this.isGraphStartColChanged){
			builder.addAttribute("grsc", graphStartCol);
		}
		if(!writeChangedAttrOnly || this.isGraphMaxRowsChanged){
			builder.addAttribute("grmr", graphMaxRows);
		}
		if(!writeChangedAttrOnly || this.isGraphMaxColsChanged){
			builder.addAttribute("grmc", graphMaxCols);
		}
		if(!writeChangedAttrOnly || this.isGridRowModeChanged){
			builder.addAttribute("wrmd", gridRowMode);
		}
		if(!writeChangedAttrOnly || this.isGridColModeChanged){
			builder.addAttribute("wcmd", gridColMode);
		}
		//Page-by start and max rows are written only when changed
		if(this.isGridPageByStartRowChanged){
			// wsp and wmp depend only on their flags, so they are absent from getXML(false) output
			// until a page-by setter runs.
			builder.addAttribute("wsp", gridPageByStartRow);
		}
		if(this.isGridPageByMaxRowsChanged){
			builder.addAttribute("wmp", gridPageByMaxRows);
		}
		builder.closeElement();
		return builder.getBuffer().toString();
	}

	/**
	 * Writes the graph window settings onto the given XMLBuilder.
	 * 
	 * @param builder
	 */
	 void addWindowsSetting(WebXMLBuilder builder){
		
		// Emits the four graph values unconditionally through the getters, so each one is also
		// logged at FINE; the flags are not consulted.
		builder.addChild("wds");
		builder.addAttribute("grsr", this.getGraphStartRow());
		builder.addAttribute("grmr", this.getGraphMaxRows());
		builder.addAttribute("grsc", this.getGraphStartCol());
		builder.addAttribute("grmc", this.getGraphMaxCols());
		builder.closeElement();
	}


    /**
     * An unflagged value becomes an empty string token, which readField later reads as "not set",
     * so defaults are never written out as numbers.
     */
    private void serialField(FlatStateSerializer fss, boolean changedFlag, int value) {
		if (changedFlag) {
			fss.addInt(value);
		} else {
			fss.addStr("");
		}
    }

    /**
     * Consumes exactly one token per call whether or not it is empty, keeping positions aligned;
     * the number is only parsed into iw when the token is non-empty, and the return value becomes
     * the changed flag.
     */
    private boolean readField(FlatStateTokenizer fst, IntWrapper iw) {
        String temp = null;
        temp = fst.nextStr();
        if (temp != null && temp.length() > 0) {
            iw.setString(temp);
            return true;
        }
        return false;
    }

	/**
	 * Saves or restores the ten grid, graph and mode values as a fixed ordered list of tokens; the
	 * read sequence and the write sequence must stay in the same order, since tokens carry no
	 * names.
	 */
	void doMinState(FlatStateSerializer fss, FlatStateTokenizer fst) {
		// A non-null tokenizer selects loading; otherwise fss must be non-null for saving, as the
		// write branch uses it without a check.
		boolean isLoading = fst != null ? true : false;
		try {
			// Owner notification is suppressed for the whole load or save and restored in finally,
			// even if parsing a token throws.
			notifyOwner = false;
			if (isLoading) {
				// Resetting first means a token that reads as empty leaves its field at the
				// default with its flag false, matching the state that produced it.
				this.reset();
            }
            // One wrapper is reused for every field; each value is copied out with getInt right
            // after readField fills it.
            IntWrapper iw = new IntWrapper();
			if (isLoading) {
				isGridStartRowChanged = readField(fst, iw);
				if (isGridStartRowChanged) {
					gridStartRow = iw.getInt();
                }
				isGridMaxRowsChanged = readField(fst, iw);
				if (isGridMaxRowsChanged) {
					gridMaxRows = iw.getInt();
                }
				isGridStartColChanged = readField(fst, iw);
				if (isGridStartColChanged) {
					gridStartCol = iw.getInt();
                }
				isGridMaxColsChanged = readField(fst, iw);
				if (isGridMaxColsChanged) {
					gridMaxCols = iw.getInt();
                }
				isGraphStartRowChanged = readField(fst, iw);
				if (isGraphStartRowChanged) {
					graphStartRow = iw.getInt();
                }
				isGraphMaxRowsChanged = readField(fst, iw);
				if (isGraphMaxRowsChanged) {
					graphMaxRows = iw.getInt();
                }
				isGraphStartColChanged = readField(fst, iw);
				if (isGraphStartColChanged) {
					graphStartCol = iw.getInt();
                }
				isGraphMaxColsChanged = readField(fst, iw);
				if (isGraphMaxColsChanged) {
					graphMaxCols = iw.getInt();
                }
				isGridRowModeChanged = readField(fst, iw);
				if (isGridRowModeChanged) {
					gridRowMode = iw.getInt();
                }
				isGridColModeChanged = readField(fst, iw);
				if (isGridColModeChanged) {
					gridColMode = iw.getInt();
                }
			} else {
				// Written in the same order as the reads above: grid start row, grid max rows,
				// grid start col, grid max cols, then the four graph values, then the two modes.
				serialField(fss, isGridStartRowChanged, gridStartRow);
				serialField(fss, isGridMaxRowsChanged, gridMaxRows);
				serialField(fss, isGridStartColChanged, gridStartCol);
				serialField(fss, isGridMaxColsChanged, gridMaxCols);
				serialField(fss, isGraphStartRowChanged, graphStartRow);
				serialField(fss, isGraphMaxRowsChanged, graphMaxRows);
				serialField(fss, isGraphStartColChanged, graphStartCol);
				serialField(fss, isGraphMaxColsChanged, graphMaxCols);
				serialField(fss, isGridRowModeChanged, gridRowMode);
				serialField(fss, isGridColModeChanged, gridColMode);

            }
		} finally {
			// Restores the default of notifying the owner, not any earlier value a caller set
			// through setNorifyParent.
			notifyOwner = true;
	}
	}

	/**
	 * SAX handler for loadFromXML; end tags need no work because all data lives in the attributes
	 * of the wds element.
	 */
	private class WdsHandler extends AbstractHandler {
		protected void doEndElement(String uri, String localName, String qName) {

		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt atts)
				throws SAXException {
			// Only a wds element at depth 1 is applied, so a nested element with the same name is
			// ignored.
			if (depth == 1 && "wds".equals(localName)) {
				handleElement(atts);
			}
		}

	}

	/**
	 * Replaces the current state with the one described by the XML; an empty or null string just
	 * leaves the cleared defaults.
	 */
	void loadFromXML(String xml) {
		// clear runs first, so a read-only object throws here before any parsing, and the owner is
		// notified once for the whole load.
		clear();
		if (!StringUtils.isEmpty(xml)) {
			// if the xml string is not empty, parse xml content
			try {
				// Parsing calls handleElement for the matching wds element, which applies each
				// present attribute through the normal setters.
				WebUtils.parseXML(xml, new WdsHandler());
			} catch (SAXException e) {
				// The SAX failure is rethrown as an unchecked WebObjectsRuntimeException carrying
				// the parser message and a fixed error code, after being logged at SEVERE.
				WebObjectsRuntimeException e1 = new WebObjectsRuntimeException(e.getMessage(), -2147205070);
				Log.logger.logp(Level.SEVERE, CLASSNAME,
					"loadFromXML", "EXCEPTION", e1);
				throw e1;
			}
			}
		}

		/**
		 * Read-only only blocks later changes through beforeSetValue and clear; it does not affect
		 * reads, getXML or doMinState.
		 */
		void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
			}

		boolean getReadOnly() {
			return this.readOnly;
			}

    /**
     * Lets the owner be attached after construction, as clone does for its copy.
     */
    void setOwnerInstance(WebReportInstanceImpl ownerInstance) {
        this.ownerInstance = ownerInstance;
    }

    /**
     * The copy starts from reset, then receives the grid and graph positions, modes, owner and
     * read-only flag; its changed flags, page-by values and data-point limits stay as reset left
     * them.
     */
    protected Object clone() {
		// Built without an owner so the constructor has nothing to notify; the owner is copied
		// afterwards by direct field assignment.
		WebResultWindowImpl other = new WebResultWindowImpl(factory);
		other.graphMaxCols = this.graphMaxCols;
		other.graphMaxRows = this.graphMaxRows;
		other.graphStartCol = this.graphStartCol;
		other.graphStartRow = this.graphStartRow;
		
		other.gridMaxCols = this.gridMaxCols;
		other.gridMaxRows = this.gridMaxRows;
		other.gridStartCol = this.gridStartCol;
		other.gridStartRow = this.gridStartRow;
		
		// The copy shares the same owner object rather than a copy of it.
		other.ownerInstance = this.ownerInstance;
		other.readOnly = this.readOnly;
		
		other.gridRowMode = this.gridRowMode;
		other.gridColMode = this.gridColMode;
		return other;
	}

	/**
	 * Applies only the attributes present on the wds element; each one goes through the public
	 * setter, so read-only is enforced and the flag is set. For example, an element with only wmr
	 * of 20 sets gridMaxRows to 20 and its flag, leaving everything else as it was.
	 */
	void handleElement(Attributes attributes) throws SAXException {
		try {
			// Suppresses per-field owner notification while attributes are applied, and restores
			// it in finally even if a setter or attribute parse throws.
			notifyOwner = false;
			// The modes use setGridRowMode and setGridColMode, which flag the value only when it
			// differs from the current one, so a wrmd of 1 on a reset object leaves its flag
			// false.
			if(attributes.getValue("wrmd") != null){
				setGridRowMode(SAXSupport.getIntAttribute("wds", attributes, "wrmd", 1));
			}
			if(attributes.getValue("wcmd") != null){
				setGridColMode(SAXSupport.getIntAttribute("wds", attributes, "wcmd", 1));
			}
			if(attributes.getValue("wsr") != null){
				setGridStartRow(SAXSupport.getIntAttribute("wds", attributes, "wsr", DEFAULT_START));
			}
			if(attributes.getValue("wsc") != null){
				setGridStartCol(SAXSupport.getIntAttribute("wds", attributes, "wsc", DEFAULT_START));
			}
			if(attributes.getValue("wmr") != null){
				setGridMaxRows(SAXSupport.getIntAttribute("wds", attributes, "wmr", DEFAULT_MAX));
			}
			if(attributes.getValue("wmc") != null){
				setGridMaxCols(SAXSupport.getIntAttribute("wds", attributes, "wmc", DEFAULT_MAX));
			}
			if(attributes.getValue("grsr") != null){
				// The parsed value is stored into the field before the setter call; on a reset
				// object the flag is still false, so the setter flags it anyway.
				graphStartRow = SAXSupport.getIntAttribute("wds", attributes, "grsr", DEFAULT_START);
				setGraphStartRow(graphStartRow);
			}
			if(attributes.getValue("grsc") != null){
				setGraphStartCol(SAXSupport.getIntAttribute("wds", attributes, "grsc", DEFAULT_START));
			}
			if(attributes.getValue("grmr") != null){
				setGraphMaxRows(SAXSupport.getIntAttribute("wds", attributes, "grmr", DEFAULT_MAX));
			}
			if(attributes.getValue("grmc") != null){
				setGraphMaxCols(SAXSupport.getIntAttribute("wds", attributes, "grmc", DEFAULT_MAX));
			}
			
		} finally {
			notifyOwner = true;
		}
	}

	/*
     * Appends this window's XML to the given builder.
	 */
	void buildXML(WebXMLBuilder builder) {
		// Uses getXML(), so all grid, graph and mode attributes are appended regardless of their
		// changed flags.
		builder.addRawXML(getXML());
	}

    /**
     * These check* accessors expose the changed flags to package code, which can use them to tell
     * an explicitly set value from a default.
     */
    boolean checkGridStartRowChanged() {
        return isGridStartRowChanged;
		}

    boolean checkGridMaxRowsChanged() {
        return isGridMaxRowsChanged;
		}

    boolean checkGridStartColChanged() {
        return isGridStartColChanged;
		}

    boolean checkGridMaxColsChanged() {
        return isGridMaxColsChanged;
		}

    boolean checkGraphStartRowChanged() {
        return isGraphStartRowChanged;
		}

    boolean checkGraphMaxRowsChanged() {
        return isGraphMaxRowsChanged;
		}

    boolean checkGraphStartColChanged() {
        return isGraphStartColChanged;
		}

    boolean checkGraphMaxColsChanged() {
        return isGraphMaxColsChanged;
    }

    boolean checkGridRowModeChanged() {
        return isGridRowModeChanged;
    }

    boolean checkGridColModeChanged() {
        return isGridColModeChanged;
    }
    
	/**
	 * Unlike the other setters this one keeps no changed flag; -1, its reset value, is what
	 * buildXMLForExtParams treats as unset.
	 */
	public void setGraphMaxDataPointsRows(int value)
			throws UnsupportedOperationException {
		final String METHODNAME = "setGraphMaxDataPointsRows";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			// The guard runs before the equality check, so a repeated value still throws on a
			// read-only object and still notifies the owner.
			beforeSetValue();
			if(this.graphMaxDataPointsRows == value){
				return;
			}
			this.graphMaxDataPointsRows = value;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
	}
	
	public void setGraphMaxDataPointsCols(int value)
			throws UnsupportedOperationException {
		final String METHODNAME = "setGraphMaxDataPointsCols";

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, METHODNAME, new Object[] { String.valueOf(value)});
			}
			beforeSetValue();
			if(this.graphMaxDataPointsCols == value){
				return;
			}
			this.graphMaxDataPointsCols = value;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, METHODNAME);
			}
		}
	}

	public int getGraphMaxDataPointsRows() {
		final String METHODNAME = "getGraphMaxDataPointsRows";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.graphMaxDataPointsRows));			
		}
		return this.graphMaxDataPointsRows;
	}
	
	public int getGraphMaxDataPointsCols() {
		final String METHODNAME = "getGraphMaxDataPointsCols";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Property value", String.valueOf(this.graphMaxDataPointsCols));
		}
		return this.graphMaxDataPointsCols;
	}
	
	/**
	 * Appends an rclbls element to sb only if at least one data-point limit is not -1, and writes
	 * just the limits that are set. For example, cols 50 and rows -1 gives an rclbls element
	 * carrying only dpc with 50; both at -1 appends nothing.
	 */
	void buildXMLForExtParams(StringBuffer sb)
	{

		if(graphMaxDataPointsCols != -1 || graphMaxDataPointsRows != -1)
		{
			WebXMLBuilder builder = new WebXMLBuilder(sb);
			builder.addChild("rclbls");
			
			if(graphMaxDataPointsCols != -1)
				builder.addAttribute("dpc", graphMaxDataPointsCols);
			if(graphMaxDataPointsRows != -1)
				builder.addAttribute("dpr", graphMaxDataPointsRows);	
			builder.closeElement();
			
		}
	}

	public int getGridRowMode() {
		return gridRowMode;
	}

	/**
	 * The equality test comes before beforeSetValue, so passing the current value never throws on
	 * a read-only object and never notifies the owner.
	 */
	public void setGridRowMode(int value) {
		if (this.gridRowMode != value) {
			beforeSetValue();
			this.gridRowMode = value;
			this.isGridRowModeChanged = true;
		}
	}

	public int getGridColMode() {
		return gridColMode;
	}

	/**
	 * Same rule as setGridRowMode: nothing happens for an equal value, otherwise the guard runs
	 * and the value is stored and flagged.
	 */
	public void setGridColMode(int value) {
		if (this.gridColMode != value) {
			beforeSetValue();
			this.gridColMode = value;
			this.isGridColModeChanged = true;
		}
	}
	

	/**
	 * Sets the same notifyOwner switch that doMinState and handleElement turn off and back on, so
	 * those calls put it back to true when they finish.
	 */
	@Override
	public void setNorifyParent(boolean flag){
		this.notifyOwner = flag;
	}
}
