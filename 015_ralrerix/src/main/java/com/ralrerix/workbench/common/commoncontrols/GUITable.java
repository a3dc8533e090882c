package com.ralrerix.workbench.common.commoncontrols;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;

/**
 * GUITable is a generic table UI component that offers a less error-prone 
 * sub-set of JTable functions
 */
public class GUITable extends GUISettingPanel implements ActionListener {

	/**
	 * Event ids passed to the model's FireActionEvent; the model also uses them as the ActionEvent
	 * id, so each must stay distinct.
	 */
	public final static int enumRowAdded = 1;
	public final static int enumRowDeleted = 2;
	public final static int enumRowsDeleted = 3;
	public final static int enumAllRowsDeleted = 4;
	public final static int enumValueChanged = 5;

	/**
	 * Mode codes accepted by setMultipleSelection; any other value leaves the current selection
	 * mode unchanged.
	 */
	public final static int enumSelModeMultipleInterval = 1;
	public final static int enumSelModeSingle = 2;
	public final static int enumSelModeSingleInterval = 3;
	

	private GUITableModel oTblModel = new GUITableModel();
	private JTable tblData = null;
	private JScrollPane pnlScroll = null;
	private ActionListener _oListener = null;
	/**
	 * Reentrancy guard; a listener that changes the table while handling an event gets no nested
	 * notification.
	 */
	private boolean _bFiringActionEvent = false;
	private GUITableUtilities.HeaderSortListener _oSortListener = new GUITableUtilities.HeaderSortListener(this);
	/**
	 * -1 means no column is sorted yet.
	 */
	private int _nSortedColumnIndex = -1;
	private boolean _bSortAscending = true;
	/**
	 * Maps column names to their column index (as a string)
	 */
	private Hashtable _oColKeys = null;

	/**
	 * Constructs a GUITable component with the specified ActionListener
	 *
	 * @param oListener ActionListener that receives update notifications
	 * @param oColumns list of column names
	 */
 	public GUITable(ActionListener oListener, Vector oColumns) {
		// The table listens to its own model first, so every model change arrives at
		// actionPerformed and is then re-fired to oListener.
		super();

		setLayout(new GridLayout());

		oTblModel.AddColumns( oColumns );
		// Registers this table so model events are forwarded by actionPerformed.
		oTblModel.addActionListener( this );
		addActionListener( oListener );
 
		// The JTable is built only after the columns are added, so it creates its columns from the
		// model's names.
		tblData = new JTable(oTblModel);
		pnlScroll = new JScrollPane(tblData);
		pnlScroll.setBorder(BorderFactory.createEtchedBorder());
		pnlScroll.getViewport().setBackground(Color.white);

		setBackground(GUIUtilities.getColor());
		tblData.setBackground(Color.white);

		// Renderers and headers are set up after the JTable exists, because they are installed on
		// it.
		GUITableUtilities.SetUpIconTextColumn(tblData);
		GUITableUtilities.SetUpDateColumn(tblData);
		SetUpTableHeaders(false);

		// Only names from index 1 onward are put in the map, so for a list of 3 names the keys are
		// names 1 and 2, giving "1" and "2". A name that is not a key makes the name-based
		// getValueAt and setValueAt throw.
		_oColKeys = new Hashtable(oColumns.size());
		for(int i = 1; i < oColumns.size(); i++)
			_oColKeys.put(oColumns.get(i), String.valueOf(i));


		add( pnlScroll, null );			
	}

	/**
	 * Get the index of the column currently sorted
	 * @return index of the column currently sorted
	 */
	public int getSortedColumnIndex() {
		return( _nSortedColumnIndex );
	}

	/**
	 * Set the index of the column currently sorted
	 * @param nIndex index of the column currently sorted
	 */
	public void setSortedColumnIndex( int nIndex ) {
		_nSortedColumnIndex = nIndex;
	}

	/**
	 * Get the sort direction of the currently sorted column
	 * @return true if ascending, false if descending
	 */
	public boolean isSortedColumnAscending() {
		return( _bSortAscending );
	}

	/**
	 * Set the sort direction of the currently sorted column
	 * @param bAscending true if ascending, false if descending
	 */
	public void setisSortedColumnAscending( boolean bAscending ) {
		_bSortAscending = bAscending;
	}

	/**
	 * Captures action events from the table model and fires an action event to the registered listener
     * @param evt action event to fire
     * @see #FireActionEvent
	 */
	public void actionPerformed( ActionEvent evt ) {
		FireActionEvent( evt );
	}

	/**
	 * Adds specified ActionListener to receive table status change notifications
     * @param oListener ActionListener receiving events from this table
     * @see #actionPerformed
     * @see #FireActionEvent
	 */
 	public void addActionListener(ActionListener oListener) {
 		// Only the last listener passed is kept in _oListener, but every non-null one is added to
 		// listenerList. A null argument leaves earlier listeners registered but clears _oListener,
 		// which silences all events.
 		_oListener = oListener;
 
 		if (oListener != null)
			listenerList.add(ActionListener.class, oListener);
	}

	/**
	 * Fire action events to the registered ActionListeners
     * @param evt action event to fire
	 */
 	protected void FireActionEvent(ActionEvent evt) {
 		// No events are sent until some non-null listener has been added.
 		if (_oListener == null)
 			return;
 
 		// Guard against event repercussions
 		if (_bFiringActionEvent == false) {
 			_bFiringActionEvent = true;
 
			ActionEvent oNewEvent = null;
			Object[] listeners = listenerList.getListenerList();
			
			// The listener list holds pairs (class, listener), so the loop steps by 2 from the
			// end; later-added listeners are notified first.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ActionListener.class) {
					// One event object is created lazily and shared by all listeners, with this
					// table as its source in place of the model.
					if (oNewEvent == null) {
						oNewEvent = new ActionEvent(this, evt.getID(),
							evt.getActionCommand());
					}

					((ActionListener)listeners[i + 1]).
						actionPerformed(oNewEvent);
				}
			}
 
 			// If a listener throws, this reset is skipped and all later events are dropped.
 			_bFiringActionEvent = false;
		} // if
	}

	/**
	 * Add a column with specified name to this table
     * @param sColName name to add to the list of columns
	 */
	public void AddColumn(String sColName) {
		oTblModel.AddColumn(sColName);
	}

	/**
	 * Set the each column to the size of its widest contents
	 */
	public void setAutoColumnWidth() {
		GUITableUtilities.setAutoColumnWidth(tblData);
	}

	/**
	 * Get the currently selected row
	 * @return the currently selected row
	 */
	public int getSelectedRow() {
		return tblData.getSelectedRow();
	}

	/**
	 * Set the selected row to the specified row
	 * 
	 * @param row row to be set as selected
	 * @see getSelectedRow
	 */
	public void setSelectedRow(int row) {
		// A negative row turns off row selection, which also makes getSelectedRows return empty
		// and getSelectedRowCount return 0.
		if (row >= 0) {
			setRowSelectionAllowed(true);
			// A row past the end, or a table with no columns, leaves the selection unchanged but
			// still allows row selection.
			if (tblData.getRowCount() > row && tblData.getColumnCount() > 0) {
				tblData.setRowSelectionInterval(row, row);
				// Selects every column so the whole row shows as highlighted.
				tblData.setColumnSelectionInterval(0, tblData.getColumnCount() - 1);
			}
		} else {
			setRowSelectionAllowed(false);
		}
		tblData.updateUI();
	}

	/**
	 * Set if row selection is allowed
	 *
	 * @param bSelectionAllowed true to allow row selection, false to disallow
	 * @see getSelectedRow
	 * @see getSelectedRows
	 * @see getSelectedRowCount
	 */
	public void setRowSelectionAllowed(boolean bSelectionAllowed) {
		tblData.setRowSelectionAllowed( bSelectionAllowed );
	}

	/**
	 * Get the selected rows in a sorted array of integer values, each
     * is a row index
	 */
	public int[] getSelectedRows() {
		// When row selection is off, JTable may still report selected rows, so an empty result is
		// returned instead.
		if (tblData.getRowSelectionAllowed()) {
			return tblData.getSelectedRows();
		}
		
		int[] nRows = new int[0];
		return nRows;
	}

	/**
     * Get the number of rows currently selected
     */
	public int getSelectedRowCount() {
		if (tblData.getRowSelectionAllowed()) {
			return tblData.getSelectedRowCount();
		}
		return 0;
	}

	/**
     * Get the number of columns on this table
	 * 
	 * @return the number of columns on this table
	 */
	public int getColumnCount() {
		return oTblModel.getColumnCount();
	}

	/**
     * Get the number of rows on this table
     */
	public int getRowCount() {
		return oTblModel.getRowCount();
	}

	/**
	 * Return the value in the specified cell
	 * 
	 * @param nRow the row of the cell
	 * @param sColName the column (name) of the cell
	 * @return value in the specified cell
	 * @see setValueAt
	 */
	public Object getValueAt(int nRow, String sColName) {
		// Looks up the index stored as a string in _oColKeys; a name with no entry causes a
		// NullPointerException here.
		int nCol = Integer.decode(_oColKeys.get(sColName).toString()).intValue();
		return( oTblModel.getValueAt(nRow, nCol) );
	}

	/**
	 * Set the value in the specified cell
	 * 
	 * @param oValue the new value of the cell
	 * @param nRow the row of the cell
	 * @param sColName the column (name) of the cell
	 * @see getValueAt
	 */
	public void setValueAt(Object oValue, int nRow, String sColName) {
		int nCol = Integer.decode(_oColKeys.get(sColName).toString()).intValue();
		oTblModel.setValueAt(oValue, nRow, nCol);
	}

	/**
	 * Get the value in the specified cell
	 * 
	 * @param nRow the row of the cell
	 * @param nCol the column (index) of the cell
	 * @return value in the specified cell
	 * @see setValueAt
	 */
	public Object getValueAt(int nRow, int nCol) {
		return( oTblModel.getValueAt(nRow, nCol) );
	}

	/**
	 * Set the value in the specified cell
	 * 
	 * @param oValue the new value of the cell
	 * @param nRow the row of the cell
	 * @param nCol the column (index) of the cell
	 * @see getValueAt
	 */
	public void setValueAt(Object oValue, int nRow, int nCol) {
		oTblModel.setValueAt(oValue, nRow, nCol);
	}

	/**
	 * Add a row to this table
	 * 
	 * @param oLine array of values to set the row
	 */
	public void AddRow(Vector oLine) {
		oTblModel.AddRow(oLine);
	}

	/**
	 * Remove the specified rows from this table
	 * 
	 * @param nRows single dimension integer array of row indexes to remove
	 */
	public void RemoveRows(int[] nRows) {
		oTblModel.RemoveRows(nRows);
	}

	/**
	 * Remove the specified row from this table
	 * 
	 * @param nRow index of row to remove
	 */
	public void RemoveRows(int nRow) {
		oTblModel.RemoveRow(nRow);
	}

	/**
     * Remove all the rows from this table
	 */
	public void RemoveAllRows() {
		oTblModel.RemoveAllRows();
	}

	/**
	 * Set up a combobox for the specified column
	 *
	 * @param nColumn the column to set up
	 * @param nComboBox the combobox to add to the specified column
	 * @param sCaptionPrefix caption prefix for the combobox
	 */	
	public void SetUpComboColumn(int nColumn, GUISettingComboBox nComboBox, String sCaptionPrefix) {
		GUITableUtilities.SetUpComboColumn(tblData, nColumn, nComboBox, sCaptionPrefix);
	}

	/**
	 * Set up the specified column to display color in the cells
	 *
	 * @param nColumn the column to set up
	 * @param bAddPrefs boolean indicating whether or not to append 'Default' and 'Custom...' cells
	 */	
	public void SetUpColorColumn(int nColumn, boolean bAddPrefs) {
		GUITableUtilities.SetUpCellColor(tblData, nColumn, bAddPrefs);
	}

	/**
	 * Set up the specified column to use checkboxes
	 *
	 * @param nColumn the column to set up
	 */	
	public void SetUpBooleanColumn(int nColumn) {
		GUITableUtilities.SetUpBooleanColumn(tblData, nColumn);
	}

	/**
	 * Set if the specified column is editable or not
	 *
	 * @param nColumn the column to set up
	 * @param bColEdit boolean indicating whether or not the specified column is editable
	 */	
	public void SetColumnEditable(int nColumn, boolean bColEdit) {
		GUITableUtilities.SetColumnEditable(tblData, nColumn, bColEdit);
	}

	/**
	 * Set if the specified cell is editable or not
	 *
	 * @param nRow the row of the cell
	 * @param nColumn the column of the cell
	 * @param bEdit boolean indicating whether or not the specified cell is editable
	 */	
	public void SetCellEditable( int nRow, int nColumn, boolean bEdit) {
		GUITableUtilities.SetCellEditable(tblData, nRow, nColumn, bEdit);
	}

	/**
	 * Set if the specified row is visible or not
	 *
	 * @param nRow the row to set up
	 * @param bVisible boolean indicating whether or not the specified row is visible
	 */	
	public void SetRowVisible( int nRow, boolean bVisible) {
		GUITableUtilities.SetRowVisible(tblData, nRow, bVisible);
	}

	/**
	 * Set up table headers, optionally with a column sorter
	 * 
	 * @param bEnabledSorter true to sort columns when a header is clicked
	 */
	public void SetUpTableHeaders(boolean bEnabledSorter) {
		// Sorting is disabled by default; calling this with true more than once adds the sort
		// listener again each time.
		JTableHeader oHeader = tblData.getTableHeader();
		oHeader.setDefaultRenderer(new GUITableUtilities.GUITableHeaderRenderer(this));

		if( bEnabledSorter )
			oHeader.addMouseListener( _oSortListener );
	}

	/**
	 * Sorts the given column through the same listener used for header clicks.
	 */
	public void SortColumn( int nColumn ) {
		_oSortListener.SortColumn( nColumn );
	}

	/**
	 * Add a MouseListener to this table
	 * 
	 * @param oMListener MouseListener to add
	 */
 	public void addMouseListener(MouseListener oMListener) {
 		tblData.addMouseListener(oMListener);
 		// Also added to the viewport, so clicks in the empty area below the last row are reported
 		// too.
 		pnlScroll.getViewport().addMouseListener(oMListener);
	}

	/**
	 * Add a KeyListener to this table
	 * 
	 * @param oKListener KeyListener to add
	 */
 	public void addKeyListener(KeyListener oKListener) {
 		tblData.addKeyListener(oKListener);
	}

	/**
	 * Request focus on this table and select the first row
	 */
	public void requestFocus() {
		tblData.requestFocus();
		// Selects row 0, which is ignored if the table is empty.
		setSelectedRow(0);
	}

	/**
	 * Turn grid on and off
	 */
	public void ShowGridLines(boolean bGridOn) {
		tblData.setShowHorizontalLines(bGridOn);
		tblData.setShowVerticalLines(bGridOn);
	}

    /**
     * Override so enabling/disabling the table also changes the text color
     */
 	public void setEnabled(boolean bEnabled) {
		tblData.setEnabled(bEnabled);

		// A disabled table shows its text in the inactive caption color.
		if (bEnabled == false)
			tblData.setForeground(SystemColor.inactiveCaptionText);
		else {
			// If the system text color is white it would not show on the white table background,
			// so black is used instead.
			if (SystemColor.textText.getRGB() == Color.white.getRGB())
				tblData.setForeground(Color.black);
			else
				tblData.setForeground(SystemColor.textText);
		}
	}

    /**
     * Set the row selection mode
     */
	public void setMultipleSelection(int nMode) {
		ListSelectionModel oListSelectionModel =
			tblData.getSelectionModel();

		switch (nMode)
		{
			case enumSelModeMultipleInterval:
				// allow multi-interval selections
				oListSelectionModel.setSelectionMode(
					ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				break;
			case enumSelModeSingle:
				// allow single selection
				oListSelectionModel.setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
				break;
			// No break is needed because this is the last case.
			case enumSelModeSingleInterval:
				// allow single-interval selections
				oListSelectionModel.setSelectionMode(
					ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}
		// Reinstalls the same model object that was changed above.
		tblData.setSelectionModel(oListSelectionModel);
	}

	/**
	 * Set the width of the specified column
	 * 
	 * @param nColumn column to set width on
	 * @param nCellWidth desired width of column
	 */
	public void setColumnWidth(int nColumn, int nCellWidth) {
		GUITableUtilities.setColumnWidth(tblData, nColumn, nCellWidth);
	}

	/**
	 * Set the border of the scroll pane holding the table
	 */
	public void setBorder(Border oEmptyBorder) {
		// The superclass constructor may call setBorder before pnlScroll is built, so a null check
		// is needed.
		if(pnlScroll != null) {
			pnlScroll.setBorder(oEmptyBorder);
		}
	}

	/**
	 * Get the table used by this component
	 * 
	 * @return the table used by this component
	 */
	public JTable getTable() {
		return tblData;
	}

	/**
	 * Get the index of the row for the specified point
	 * @param ypoint the y point
	 * @return index of the row for the specified point
	 * @see getColumnIndex
	 */
	public int getRowIndex( int ypoint ) {
		// Assumes every row has the same height; for a y of 45 and a row height of 16, the result
		// is row 2. The result is not limited to the row count.
		return( ypoint / tblData.getRowHeight() );
	}

	/**
	 * Get the height of each row
	 * @return the height of each row
	 */
	public int getRowHeight() {
		return( tblData.getRowHeight() );
	}

	/**
	 * Get the index of the column for the specified point
	 * @param xpoint the x point
	 * @return index of the column for the specified point
	 * @see getRowIndex
	 */
	public int getColumnIndex( int xpoint ) {
		return( GUITableUtilities.getColumnIndex( tblData, xpoint ) );
	}

} // End class GUITable
