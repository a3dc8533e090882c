package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

abstract class WebGridWidthsImpl implements WebGridWidths {
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebGridWidthsImpl";
	WebSessionInfo session;

	WebGridWidthsImpl(WebSessionInfo sessionInfo) {
		this.session = sessionInfo;
	}

	abstract boolean supported();


	abstract WebViewInstance getViewInstance();

	
	abstract WebReportGridImpl getGrid() throws WebObjectsException;


	WebPropertySet columnWidthProperties; // cached to save XML requests for
											// each individual property

	protected WebPropertySet getCWProperties() throws WebObjectsException {
		// The set is fetched once per instance and then reused, so later server-side changes are
		// not seen; setCWProperty keeps this cached copy in step with local changes.
		if (this.columnWidthProperties == null) // retrieve from the server once
												// and then cache the results
		{

			// use WebViewInstance method to call xml request
			this.columnWidthProperties = getViewInstance().getTemplatePropertySet("ColumnWidthProperties");
		}

		return this.columnWidthProperties;
	}

	/**
	 * Gets the column width scenario.
	 * 
	 * @return scenario which should be one of the following values: <code>
	 * 		two column scenario : 2
	 *  	one column scenario : 1 </code>
	 * @throws WebObjectsException
	 *             when WebObjectsFactory related exception occurs
	 */
	public int getColumnScenario() throws WebObjectsException {
		String value = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getColumnScenario", "ENTRY");
		}
		try {
			WebProperty item;

			/* retrieve the value from the server if not yet cached */
			item = getCWProperties().getItemByName("ColumnScenario");
			value = item.getValue();

			// a stored value of 0 is reported as 2
			return (Integer.parseInt(value) == 0) ? 2 : Integer.parseInt(value);

		} // end of try block

		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getColumnScenario", "RETURN", value);
			}
		}
	}

	/**
	 * Gets the width of the first column.
	 * 
	 * @return width of the first column
	 * @throws WebObjectsException
	 */
	public int getDefaultHeaderWidth() throws WebObjectsException // HEADER WIDTH
	{
		WebProperty item;
		String value = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultHeaderWidth", "ENTRY");
		}
		try {
			/* retrieve the value from the server if not yet cached */
			item = getCWProperties().getItemByName("HeaderWidth");
			value = item.getValue();
			return Integer.parseInt(value);

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultHeaderWidth", "RETURN", value);
			}
		}
	}

	/**
	 * Description:
	 * <p>
	 * Gets the default width of all columns.
	 * 
	 * @return width of all columns
	 * @throws WebObjectsException
	 *             when WebObjectsFactory related exception occurs
	 */
	public int getDefaultGridWidth() throws WebObjectsException // GRID WIDTH
	{
		String value = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultGridWidth", "ENTRY");
		}
		try {
			WebProperty item;

			/* retrieve the value from the server if not yet cached */
			item = getCWProperties().getItemByName("GridWidth");
			value = item.getValue();
			return Integer.parseInt(value);
		} // end of try block
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultGridWidth", "RETURN", value);
			}
		}
	}

	/**
	 * Sets the column scenario, keeping the current default header and grid
	 * widths.
	 * 
	 * @param scenario
	 *            Column Scenario option: 1, 2 or 3.
	 * @throws IllegalArgumentException
	 *             if invalid scenario is specified.
	 */
	public void setColumnScenario(int scenario) throws IllegalArgumentException
	{
		int defHeaderWidth, defGridWidth;

		/* first determine current widths */
		defHeaderWidth = 0;
		try {
			// A stored -1 is treated as unset and replaced by 0; a failed read also leaves 0, so
			// the scenario is still sent with the other width.
			defHeaderWidth = (getDefaultHeaderWidth() != -1) ? getDefaultHeaderWidth() : 0;
		} catch (WebObjectsException e) {
		} // falls back to 0

		defGridWidth = 0;
		try {
			defGridWidth = (getDefaultGridWidth() != -1) ? getDefaultGridWidth() : 0;

		} catch (WebObjectsException e) {
		} // falls back to 0

		/* then set column scenario with width command */
		setColumnScenario(scenario, defHeaderWidth, defGridWidth);
	}

	/**
	 * Set the column scenario
	 * 
	 * @param scenario
	 *            possible values are 1, 2 or 3; with 3 the widths must not be
	 *            negative
	 * @param width
	 *            header width value
	 * @param defaultGridWidth
	 *            default grid width value
	 * @throws IllegalArgumentException
	 *             if invalid column scenario value is used.
	 */
	public void setColumnScenario(int scenario, int width, int defaultGridWidth) throws IllegalArgumentException
	{
		
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"setColumnScenario","ENTRY", new String[] {String.valueOf(scenario),String.valueOf(width),String.valueOf(defaultGridWidth)} );
		}
		try {
			// validate params first
			validateScenario(scenario, width, defaultGridWidth);
		
			// The delta command is appended before the cached properties are updated; if
			// validation throws, neither happens.
			getDelta().appendSetWidthColumnScenario(scenario, width, defaultGridWidth);
	
			/* set the key parameters in the template properties, too */
			try {
				setCWProperty("ColumnScenario", String.valueOf(scenario));
				setCWProperty("HeaderWidth", String.valueOf(width));
				setCWProperty("GridWidth", String.valueOf(defaultGridWidth));
			} catch (WebObjectsException e) {
				e.printStackTrace();
			}
		}
		finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"setColumnScenario","RETURN" );
			}
		}
	}

	/**
	 * Gets the width between the last row header column and the first grid
	 * column.
	 * 
	 * @return the width between the most right row header column and the first
	 *         data column
	 * @throws WebObjectsException
	 */
	public int getExtraWidth() throws WebObjectsException // ExtraWidth
	{
		String value  = null;
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"getExtraWidth","ENTRY" );
		}
		try {
		WebProperty item;

		/* retrieve the value from the server if not yet cached */
		item = getCWProperties().getItemByName("ExtraWidth");
		value = item.getValue();

		return Integer.parseInt(value);
		}
		finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"getExtraWidth","RETURN", value );
			}
		}
	}

	/**
	 * Sets the width between the last row header column and the first grid
	 * column.
	 * 
	 * @param width
	 *            desired width between the most right row header column and the
	 *            first data column. -1 will use the default.
	 * @throws WebObjectsException
	 *             when WebObjectsFactory related exception occurs
	 * @throws IllegalArgumentException
	 *             if invalid <code>width</code> value is passed.
	 */
	public void setExtraWidth(int width) throws WebObjectsException // ExtraWidth
	{
		
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"setExtraWidth","ENTRY", String.valueOf(width) );
		}
		try{
			if (width < -1) {
				throw new IllegalArgumentException("invalid width, should be greater than or equal to -1");
			} else if (width == -1) {
				// use defaults
				getViewInstance().setDefaultForTemplateProperty("ColumnWidthProperties", "ExtraWidth");
			} else {
				getViewInstance().setTemplateProperty("ColumnWidthProperties", "ExtraWidth", String.valueOf(width));
			}
		}
		finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"setExtraWidth","RETURN" );
			}
		}
	}

	/**
	 * Gets the row scenario.
	 * 
	 * @return scenario
	 * @throws WebObjectsException
	 *             when WebObjectsFactory related exception occurs
	 */
	public int getRowScenario() throws WebObjectsException // RowScenario
	{
		String value = null;
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"getRowScenario","ENTRY" );
		}
		try {
		WebProperty item;

		/* retrieve the value from the server if not yet cached */
		item = getCWProperties().getItemByName("RowScenario");
		value = item.getValue();

		return Integer.parseInt(value);
		}
		finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"getRowScenario","RETURN", value );
			}
		}
	}

	/**
	 * Gets the row height.
	 * 
	 * @return the row height
	 * @throws WebObjectsException
	 *          when WebObjectsFactory related exception occurs 
	 * 
	 */
	public int getRowHeight() throws WebObjectsException // RowHeight
	{
		String value = null;
		
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"getRowHeight","ENTRY" );
		}
		try {
		WebProperty item;

		/* retrieve the value from the server if not yet cached */
		item = getCWProperties().getItemByName("RowHeight");
		value = item.getValue();

		return Integer.parseInt(value);
		}
		finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"getRowHeight","RETURN", value );
			}
		}
	}

	/**
	 * Sets the row scenario. The values are corresponding to the row scenario
	 * enumeration listed below
	 * 
	 * @param scenario
	 *            row scenario mode <code>
	 *  	single row scenario : 2
	 *      fixed row height scenario : 3 </code>
	 * @throws IllegalArgumentException
	 *             when an invalid scenario is specified
	 */
	public void setRowScenario(int scenario) throws IllegalArgumentException {
		// The height 0 passes the non-negative check for scenario 3, so both scenarios are
		// accepted here.
		setRowScenario(scenario, 0);
	}

	/**
	 * Set row scenario
	 * 
	 * @param scenario
	 *            possible values are 2 (single row) and 3 (fixed row height)
	 * @param defaultHeight
	 *            row height, must not be negative for the fixed scenario
	 * @throws IllegalArgumentException
	 *             when an invalid scenario is specified
	 */
	public void setRowScenario(int scenario, int defaultHeight) throws IllegalArgumentException {
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"setRowScenario","ENTRY", new String[] {String.valueOf(scenario),String.valueOf(defaultHeight)} );
		}
		try{
			if (scenario != 2 && scenario != 3) {
				throw new IllegalArgumentException("Invalid scenario");
			}
			
			if (scenario == 3 &&	defaultHeight < 0) {
					throw new IllegalArgumentException("Invalid row height, for fixed setting, height should not be negative");
			}
	
			getDelta().appendSetWidthRowScenario(scenario, defaultHeight);
	
			/* set the key parameters in the template properties */
			try {
				setCWProperty("RowScenario", String.valueOf(scenario));
				setCWProperty("RowHeight", String.valueOf(defaultHeight));
			} catch (WebObjectsException e) {}
		}
		finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"setRowScenario","RETURN" );
			}
		}
	}

	/**
	 * Update the width of the grid unit that is specified.
	 * 
	 * @param width
	 *            width of the input grid unit, at least -1
	 * @param target
	 *            WebObjectInfo for a metric, an attribute title, or the header of the columns
	 * @throws IllegalArgumentException
	 */
	public void setWidth(int width, WebObjectInfo target) {
		setWidth(width, target, 0);
	}

	/**
	 * {@link #setWidth(int, WebObjectInfo)}.
	 * 
	 * @param width
	 *            width of the input grid unit, at least -1
	 * @param target
	 *            WebObjectInfo for a metric or an attribute title.
	 * @param split
	 *            for a header, specify the depth. For a metric with more than
	 *            one column, specify the target group number. A negative value
	 *            spreads the width over that many sub-columns.
	 */
	public void setWidth(int width, WebObjectInfo target, int split) {
		
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"setWidth","ENTRY", new Object[] {String.valueOf(width),target,String.valueOf(split)} );
		}
		try {
			if (width < -1) {
				throw new IllegalArgumentException("invalid width, should be greater than or equal to -1");
			} else if (target == null) {
				throw new IllegalArgumentException("invalid target, which is null.");
			}

			if (split > -1) {
				// set width of single sub-column
				setWidthInternal(width, target, split);
			} else {
				// set the width equally distributed among the sub-columns
				int avg, cols;

				// A negative split spreads the width over |split| sub-columns; the remainder goes
				// to sub-column 1, e.g. width 10, split -3 gives 4, 3, 3. A width of -1 with split
				// -2 gives 0 and -1... since Java division truncates toward zero, -1/2 is 0 and
				// -1%2 is -1, so sub-column 1 gets -1 and sub-column 2 gets 0.
				cols = Math.abs(split);
				avg = width / cols;
				setWidthInternal((width % cols) + avg, target, 1);
				for (int i = 2; i <= cols; i++) {
					setWidthInternal(avg, target, i);
				}
			}
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"setWidth","RETURN" );
			}
		}
	}

	/**
	 * Internal method which appends the width change to the delta.
	 * 
	 * @param width
	 *            width of the metric or the header
	 * @param target
	 *            WebObjectInfo for a metric or an attribute title.
	 * @param split
	 *            for a header, specify the depth. For a metric with more than
	 *            one column, specify the target group number.
	 */
	public void setWidthInternal(int width, WebObjectInfo target, int split) {

		// Type 4 is sent as a metric width and ignores split; every other type is sent as a header
		// width carrying its type and split.
		switch (target.getType()) {
			case 4: // simple metric
				getDelta().appendSetWidthMetric(target.getID(), width);
				break;

			default: // headers
				getDelta().appendSetWidthHeader(target.getID(), target.getType(), split, width);
		}
	}

	/**
	 * Sets the width (in pixels) for the metrics header.
	 * 
	 * @param pixels
	 *            width in pixels
	 */
	public void setMetricsHeaderWidth(int pixels) {
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"setMetricsHeaderWidth","ENTRY", String.valueOf(pixels) );
		}
		try{
			if (pixels < -1) {
				throw new IllegalArgumentException("invalid width, should be greater than or equal to -1");
			}
			getDelta().appendSetMetricsWidthHeader(pixels);
		}
		finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"setMetricsHeaderWidth","RETURN" );
			}
		}
	}

	/**
	 * Clear widths of the specified column type.
	 * 
	 * @param type
	 *            EnumDSSXMLColumnClass
	 * @throws WebObjectsException
	 *             when WebObjectsFactory related exception occurs
	 */
	public void clearWidth(int type) throws WebObjectsException // {Undefined=0,HeaderColumn=1,ExtraColumn=2,GridColumn=3}
	{
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"clearWidth","ENTRY", String.valueOf(type) );
		}
		try {
			// 1 and 3 are cleared through the delta; 2 is cleared by resetting ExtraWidth to its
			// default, as the inline enum note gives these values.
			if (type == 3 || type == 1) {
				getDelta().appendSetWidthClear(type);
			} else if (type == 2) {
				/*
				 * currently we set ExtraWidth to 'undefined' by setting it to -1
				 */
				this.setExtraWidth(-1);
			} else {
				throw new IllegalArgumentException("invalid column class, only can be a value in " + "com.ralrerix.webapi.EnumDSSXMLColumnClass");
			}
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"clearWidth","RETURN");
			}
		}
	}

	/**
	 * Convenience method: clear widths of all header and grid columnclasses.
	 * 
	 * @throws WebObjectsException
	 *             when WebObjectsFactory related exception occurs
	 */
	public void clearAllWidths() throws WebObjectsException // {Undefined=0,HeaderColumn=1,ExtraColumn=2,GridColumn=3}
	{
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"clearAllWidths","ENTRY");
		}
		try{
		// Same effect as clearWidth for 3, 1 and 2 in turn.
		this.getDelta().appendSetWidthClear(3);
		this.getDelta().appendSetWidthClear(1);
		this.setExtraWidth(-1);
		}finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"clearAllWidths","RETURN" );
			}
		}
		
	}

	/**
	 * Set the column scenario
	 * @param scenario 
	 * @param pixels
	 * @throws IllegalArgumentException
	 */
	public void setColumnScenario(int scenario, int pixels) throws IllegalArgumentException	{
		this.setColumnScenario(scenario, pixels, pixels);
	}

	WebColumnsImpl columns;
	
	/**
	 * Gets the width of the column identified by the key
	 * 
	 * @param key
	 *            key of a column in a grid
	 * @return the column width
	 * @throws WebObjectsException
	 *             when WebObjectsFactory related exception occurs
	 */
	public int getWidth(String key) throws WebObjectsException {

		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"getWidth","ENTRY");
		}
		int result = -1;
		try {
		// Matching uses equals against a key built from the string; with no match the result stays
		// -1. Needs columns to be populated first, as it is read without a null check.
		WebColumn c = WebColumnImpl.createKey(key, columns);
		for (int i = 0; i < columns.size(); i++) {
			WebColumn c1 = columns.get(i);
			if (c.equals(c1)) {
				result = c1.getWidth();
				return result;
			}
		}
		return result;
		}finally {
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"getWidth","RETURN", String.valueOf(result) );
			}

		}
	}

	/**
	 * @return the list of columns in the grid
	 * @throws WebObjectsException
	 *             if an error occurs on the server while retrieving ordinals.
	 */
	public WebColumns getColumns() throws WebObjectsException {
		return getColumns(false);
	}

	/**
	 * Order matters: row headers on the left, then the optional extra column, then the value
	 * columns, which gives the left-to-right column order.
	 */
	private void populateColumns() throws WebObjectsException {
		columns.populateTemplateMetricLookup();

		// XXX rows stacked on the left
		populateHeaders();

		populateExtra();

		populateValues();

	}

	/**
	 * Populate only the metric valued columns
	 * @throws WebObjectsException
	 */
	private void populateValues() throws WebObjectsException	{

		// the metric values come from the last column header row
		int nb = getGrid().getColumnHeaders().size();
		// With no column header rows no value columns are added.
		if (nb > 0) {
			WebHeaders h = getGrid().getColumnHeaders().get(nb - 1);
			
			for (int i = 0; i < h.size(); i++)
			{
				WebHeaderImpl column = (WebHeaderImpl) h.get(i);
				columns.addColumn(column);
			}
		}
	}

	/**
	 * Populate extra space between left part of the grid and right hand side
	 * (i.e values)
	 * @throws WebObjectsException
	 */
	private void populateExtra() throws WebObjectsException {

		// Metric and RowHeader on left hand side.. so we add an extra
		if ( getGrid().getColumnTitles().size() > 0  
		    && this.showRowHeaders()
			&& (getGrid().getRowTitles().size() > 0 || this.showColumnHeaders())
			) {

				// XXX An extra column is added between metricheader and values
				WebColumnImpl extra = new WebColumnImpl(2,columns);
				// XXX defaulting for extra
				int extra_width = getViewInstance().getGridWidths().getExtraWidth();
				// A negative extra width means unset and falls back to the default header width.
				if (extra_width < 0) {
					extra_width = getViewInstance().getGridWidths().getDefaultHeaderWidth();
				} 
				columns.addColumn(extra);
				extra.setWidth(extra_width);
		} 
	}

	/**
	 * populates rows stacked on the left side
	 * @throws WebObjectsException
	 */
	private void populateHeaders() throws WebObjectsException {
		if (this.showRowHeaders())
		{
			// XXX show the rowheaders , hence the columns
			WebGridTitles titles = getGrid().getRowTitles();
			for (int i = 0; i < titles.size() ; i++ ) {
				WebTitle t = titles.get(i);
				columns.addColumn((WebTitleImpl) t);
			}
		} 
	}


	/**
	 * Provides column information for the grid as used in the user interface.
	 * 
	 * @param compact
	 *            set to true to get the compacted columns
	 * @return the list of columns in the current grid instance
	 * @throws WebObjectsException
	 *             if an error occurs on the server while retrieving ordinals.
	 * 
	 */
	public WebColumns getColumns(boolean compact) throws WebObjectsException {

		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"getColumns","ENTRY", new String[] {String.valueOf(compact)} );
		}
		try{
			// Columns are built once and cached; a later call's compact flag only chooses the
			// view, and in the two-argument form forceBrowseMode only takes effect on the first
			// build.
			if (columns == null) {
				//XXX CREATION DONE HERE
				columns = new WebColumnsImpl(this);
		
				// With no grid the empty list is cached and returned, so it is never populated on
				// later calls.
				if (getGrid() == null)
					// None elements for this grid
					return columns;
		
		
				populateColumns();
		
			}
			return compact ? columns.compact() : columns;
		}
		finally{
			
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME, "getColumns", "RETURN", columns );
			}
			

		}
	}

	/**
	 * Provides column information for the grid as used in the user interface.
	 * 
	 * @param compact
	 *            set to true to get the compacted columns
	 * @param forceBrowseMode
	 *            passed to the created columns
	 * 
	 * @return the list of columns in the current grid instance
	 * @throws WebObjectsException
	 *             if an error occurs on the server while retrieving ordinals.
	 * 
	 */
	public WebColumns getColumns(boolean compact, boolean forceBrowseMode)
			throws WebObjectsException {

		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"getColumns","ENTRY", new String[] {String.valueOf(compact)} );
		}
		try {
			if (columns == null) 
			{

				// XXX CREATION DONE HERE
				columns = new WebColumnsImpl(this, forceBrowseMode);

				if (getGrid() == null)
					// None elements for this grid
					return columns;

				populateColumns();

			}
			return compact ? columns.compact() : columns;
		} finally {

			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME, "getColumns", "RETURN",
						columns);
			}

		}
	}

	/**
	 * Basic entry point for setting column width
	 * @param pixels
	 * @param column
	 * @throws WebObjectsException
	 * @throws MSTRUncheckedException
	 */
	public void setWidth(int pixels, WebColumn column) throws WebObjectsException,
			MSTRUncheckedException 
	{
		if ( Log.logger.isLoggable( Level.FINE ) ){
			Log.logger.logp(Level.FINE, CLASSNAME,"setWidth","ENTRY" , new Object[] {String.valueOf(pixels),column} );
		}
		try {
			switch (column.getType()) {
				// header column: metrics header or rows stacked on the left
				case 1: 
					if (column.getTarget() == null)
						setMetricsHeaderWidth(pixels);
					else
						setWidth(pixels, column.getTarget(), column.getDepth());
					break;
		
				case 2:// XXX extra column
					setExtraWidth(pixels);
					break;
					
				case 3:// XXX metric valued	column
					// A type 3 column with no target stands for the default grid width, so the
					// column scenario is resent with the current scenario and header width.
					if (column.getTarget() == null)
						setColumnScenario(getColumnScenario(),
								getDefaultHeaderWidth(), pixels);
					else
						setWidth(pixels, column.getTarget());
					break;
		
				default:
					throw new MSTRUncheckedException("Unknown column type for "
							+ column);
			}
		}
		finally{
			if ( Log.logger.isLoggable( Level.FINE ) ){
				Log.logger.logp(Level.FINE, CLASSNAME,"setWidth","RETURN" );
			}
		}
	}

	/**
	 * Sets the width (in pixels) of a column in the grid by providing its key.
	 * 
	 * @param pixels
	 *            desired width of the column
	 * @param key
	 *            key identifying the column
	 * @throws IllegalArgumentException
	 *             when key is null or an empty string
	 * @throws WebObjectsException
	 *             when WebObjectsFactory related exception occurs
	 */
	public void setWidth(int pixels, String key)	throws IllegalArgumentException, WebObjectsException 
	{
		if (key == null || "".equals(key))
			throw new IllegalArgumentException("Column key cannot be empty"	);
		// The key is resolved against the cached columns, which may still be null if getColumns
		// was never called.
		WebColumn c = WebColumnImpl.createKey(key, columns);
		setWidth(pixels, c);
	}

	/**
	 * Gets the delta that collects the width changes.
	 * 
	 * @return the delta
	 */
	abstract ColumnWidthDelta getDelta();


	boolean checkProperty(String pdName, String propertyName, boolean defaultValue) throws WebObjectsException
	{
		WebPropertySet wps = null;
		try {
			// A missing property set is tolerated and treated like a missing property.
			wps = getViewInstance().getTemplatePropertySet(pdName);
		}catch(IllegalArgumentException e){};
		
		if (wps != null)
		{
			WebProperty wp = wps.findItemByName(propertyName);
			if (wp != null)
			{
				// Any stored value other than "0" counts as true, and an absent property gives the
				// default.
				return !"0".equals(wp.getValue());
			}
		}
		return defaultValue;
	}
	
	boolean showColumnHeaders() throws WebObjectsException 
	{
		// means that shall be shown by default!
		return checkProperty("Template Formatting","ShowColumnHeaders",true);
	}
	
	boolean showRowHeaders() throws WebObjectsException 
	{
		// means that shall be shown by default!
		return checkProperty("Template Formatting","ShowRowHeaders",true);
	}

	
	/**
	 * Validate scenario
	 * @param scenario
	 * @param headerWidth
	 * @param gridWidth
	 */
	private void validateScenario(int scenario, int headerWidth, int gridWidth) throws IllegalArgumentException
	{
		if (scenario != 2
			&& scenario != 1
			&& scenario != 3	) 
		{
			throw new IllegalArgumentException("Invalid scenario");
		}

		// Negative widths are rejected only for scenario 3; scenarios 1 and 2 accept them.
		if (scenario == 3 && (headerWidth < 0 || gridWidth < 0))
			throw new IllegalArgumentException("Invalid width, should not be negative");
	}

	/**
	 * Sets a cached column width property, keeping the dirty state of the
	 * property and its set.
	 * @param name
	 * @param value
	 * @throws WebObjectsException
	 */
	private void setCWProperty(String name, String value) throws WebObjectsException 
	{
		WebPropertySet props = getCWProperties();
		WebProperty prop = props.getItemByName(name);
		// The dirty flags are captured before setValue and restored after it, so mirroring a width
		// command into the cached properties does not mark them as a pending change of their own.
		boolean isPSModified = props.isDirty();
		boolean isProdModified = prop.isDirty();
		prop.setValue(value);
		((WebPropertyObj) prop).setDirty(isProdModified);
		((WebPropertySetImpl) props).setDirty(isPSModified);
	}
}
