package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Keeps its own column and row vectors in place of DefaultTableModel's storage. All data access
 * must therefore go through the methods overridden here.
 */
public class GUITableModel extends DefaultTableModel implements IGUISetting {

    private Vector oColNames = null;
    /**
     * Editable flag (Boolean) per column
     */
    private Vector oColProperties = null;
    private Vector oRowData = null;
	private String _sParentCaption = "";
    /**
     * Editable flag (Boolean) per cell, keyed by "row,column"
     */
    private Hashtable oEditableCells = null;
    private boolean _bFiringActionEvent = false;
    private ActionListener _oListener = null;

    /**
     * Construct the Table Model
     */
    public GUITableModel() {
        // Created before any other calls, so AddColumn and AddRow can run without null checks.
        oColNames = new Vector();
        oColProperties = new Vector();
        oRowData = new Vector();
        oEditableCells = new Hashtable();
    }
 
    /**
     * Add a column name
     * @param sColName a column name
     */
    public void AddColumn(String sColName) {
        oColNames.add(sColName);
 
        // Current column property = non-editable
        oColProperties.add(new Boolean(false));
    }
 
    /**
     * Add a set of column names
     * @param oColumns a list of column names (Vector)
     */
    public void AddColumns(Vector oColumns) {
        for (int nColumn = 0; nColumn < oColumns.size(); nColumn++) { 
            // Names are stored as strings, and new columns start read-only.
            oColNames.add(oColumns.get(nColumn).toString());
            oColProperties.add(new Boolean(false)); 
        }
    }
 
    /**
     * Set a column to editable or non-editable
     * @param nCol column number
     * @param bColEdit editable (true) or non-editable (false)
     */
    public void setColumnEditable(int nCol, boolean bColEdit) {
        oColProperties.set(nCol, new Boolean(bColEdit));
    }
 
    /**
     * Set a cell to editable or non-editable
     * @param nRow row number of cell
     * @param nCol column number of cell
     * @param bEdit editable (true) or non-editable (false)
     */
    public void setCellEditable(int nRow, int nCol, boolean bEdit) {
        // The key is "row,column", for example "3,1" for row 3 and column 1. Keys are not changed
        // when rows are removed, so a setting stays with the index and not with the row.
        oEditableCells.put(nRow + "," + nCol, new Boolean(bEdit));
    }
 
    /**
     * Add a row based on the contents of the vector
     * @param oLine contents of the vector
     */
    public void AddRow(Vector oLine) {
        oRowData.add(oLine);
        // A full data-changed event is fired, so the JTable reloads all rows.
        fireTableDataChanged();

        FireActionEvent( GUITable.enumRowAdded, "", 0, 0 );
    }

    /**
     * Remove the specified row
     * @param nRow row number of row
     */
	public void RemoveRow(int nRow) {
		oRowData.remove(nRow);
		fireTableDataChanged();

		FireActionEvent( GUITable.enumRowDeleted, "", nRow, 0 );
	}

    /**
     * Remove the specified rows
	 * 
     * @param rowArray row numbers of the rows
     */
	public void RemoveRows(int[] rowArray) {
		// Removes rows from the highest index down, so earlier indices stay valid. This only works
		// if rowArray is sorted in ascending order, as JTable.getSelectedRows returns it; a
		// duplicate index removes an extra row.
		for(int i = rowArray.length - 1; i >= 0; i--) {
			oRowData.remove(rowArray[i]);
		}
		fireTableDataChanged();

		FireActionEvent( GUITable.enumRowsDeleted, "", 0, 0 );
	}

    /**
     * Remove all rows from this table
     */
	public void RemoveAllRows() {
		// Removes the first row nCount times; the count is read once before the loop because the
		// size shrinks as rows are removed.
		int nCount = oRowData.size();
		for(int i = 0; i < nCount; i++)
			oRowData.remove(0);
		fireTableDataChanged();

		// A row of -1 marks that every row was removed.
		FireActionEvent( GUITable.enumAllRowsDeleted, "", -1, 0 );
	}

	/**
	 * Return the number of columns in this TableModel
     * @return column count
     */
	public int getColumnCount() {
		if (oColNames == null)
			return( 0 );
		return( oColNames.size() );
	}
 
	/**
	 * Return the number of rows in this TableModel
     * @return row count
     */
	public int getRowCount() {
		if (oRowData == null)
			return( 0 );
		return( oRowData.size() );
	}
 
	/**
     * Return the name of the column at the specified column number
     * @param nCol column number
     * @return column name
     */
	public String getColumnName(int nCol) {
		return( oColNames.get(nCol).toString() );
	}
 
	/**
     * Return the value at a specific cell in the table
     * @param nRow row number of cell
     * @param nCol column number of cell
     * @return value as Object
     * @see setValueAt
     */
	public Object getValueAt(int nRow, int nCol) {
		// Vector reports a bad index with ArrayIndexOutOfBoundsException, so a row or column that
		// does not exist gives null.
		try {
			Vector oVector = (Vector)oRowData.get(nRow);
			return( oVector.get(nCol) );
		}
		catch (ArrayIndexOutOfBoundsException error) {
			return( null );
		}
	}
 
	/**
     * test if a cell can be edited
     * @param nRow row number of cell
     * @param nCol column number of cell
     */
	public boolean isCellEditable(int nRow, int nCol) {
		String sKey = nRow + "," + nCol;
 
		Boolean bColEdit = (Boolean)oColProperties.get(nCol);
		// A per-cell setting is only checked when the whole column is editable, so it can make a
		// cell read-only but can never make a cell in a read-only column editable.
		if (bColEdit && oEditableCells.containsKey(sKey)) {
			return( ((Boolean)oEditableCells.get(sKey)).booleanValue() );
		}
		else {
			return( bColEdit.booleanValue() );
		}
	}
 
	/**
	 * Return the class of the value in the specified cell
     * @param nCol column number
     * @return value class
     */
	public Class getColumnClass(int nCol) {
		// The class comes from row 0, so an empty table or a null value in row 0 causes this call
		// to throw.
		return( getValueAt(0, nCol).getClass() );
	}
 
	/**
	 * Set the value at the specified cell
     * @param nRow row number of cell
     * @param nCol column number of cell
     * @param oValue value class
     */
	public void setValueAt(Object oValue, int nRow, int nCol) {
		Object oTempValue = null;
		Vector oVector = null;

		try {
			// A row that does not exist is ignored quietly, with no event.
			oVector = (Vector)oRowData.get(nRow);
		}
		catch (ArrayIndexOutOfBoundsException error) {
			return;
		}
 
		if (oVector != null) {
			// The column must already exist in the row; setElementAt does not make a row longer.
			oVector.setElementAt(oValue, nCol);
			fireTableCellUpdated(nRow, nCol);

			FireActionEvent( GUITable.enumValueChanged, oValue, nRow, nCol );
		}
	}

	/**
	 * Set table listener
	 * when used, GUITableModel fires new event to notify listener about table changes
     * @param oListener listener to be notified on table changes
	 */
 	public void addActionListener(ActionListener oListener) {
 		_oListener = oListener;
 
 		if (oListener != null) {
			listenerList.add(ActionListener.class, oListener);
		}
	}

	/**
	 * Fire action event to notify listener about table changes
     * @param nEventid event id (one of the GUITable enum values)
     * @param oObject affected value
     * @param nRow number of affected row
     * @param nCol number of affected column
	 */
	protected void FireActionEvent( int nEventid,Object oObject, int nRow, int nCol ) {
		if (_oListener == null) {
			return;
		}

 		// guard against event repercussions
 		if (_bFiringActionEvent == false) {
 			_bFiringActionEvent = true;
 
			ActionEvent oNewEvent = null;
			Object[] listeners = listenerList.getListenerList();
			for (int i = (listeners.length - 2); i >= 0; i -= 2) {
				if (listeners[i] == ActionListener.class) {
					if (oNewEvent == null) {
						// The event id is the GUITable enum value, so listeners can tell which
						// kind of change happened from getID.
						oNewEvent= new ActionEvent(this, nEventid,
							getActionCommand( nEventid, oObject, nRow, nCol));
					}

					((ActionListener)listeners[i + 1]).actionPerformed(oNewEvent);
				}
			}
			 
 			// If a listener throws, this reset is skipped and all later events are dropped.
 			_bFiringActionEvent = false;
		}
	}

	/**
	 * Return action command for the specified event
     * @param nEventId event id (one of the GUITable enum values)
     * @param oObject affected value
     * @param nRow number of affected row
     * @param nCol number of affected column
	 */
 	public String getActionCommand(int nEventId, Object oObject, int nRow, int nCol) {
 		String sCommand = "TableContentChanged"; 
 		
 		if( nEventId == GUITable.enumValueChanged )
 			sCommand = nRow + "," + nCol + ";" + oObject.toString();
	 		 
		return( sCommand );
	}

	/**
	 * get the table values in vector format
	 */
 	public Vector getDataVector() {
		// Returns the list that is actually used, not a copy, so changes made through it bypass
		// the events.
		return( oRowData );
	}

    /**
     * @see IGUISetting#setParentCaption
     */
	public void setParentCaption(String sParentCaption) {
		_sParentCaption = sParentCaption;
	}

    /**
     * @see IGUISetting#getParentCaption
     */
	public String getParentCaption() {
		return( _sParentCaption );
	}
 
}
