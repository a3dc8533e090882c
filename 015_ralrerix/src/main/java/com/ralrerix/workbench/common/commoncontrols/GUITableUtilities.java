package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.icons.GUISortIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Purpose: This class creates utilities for tables used by different components.
 */
public class GUITableUtilities
{
	// Collection of rows that are not visible in the display. 
	private static Hashtable _oVisibleRows = new Hashtable();


	// Create a JComboBox for a column in a GUITable
	public static void SetUpComboColumn(JTable table, int nModelColumn,
			GUISettingComboBox JComboBox, String strToolTip){
		final GUITableModel model = (GUITableModel) table.getModel();
		// The column is looked up by view position although the parameter is named as a model
		// index. The two must agree when this is called.
		TableColumn column = table.getColumnModel().getColumn(nModelColumn);

		model.setColumnEditable(nModelColumn, true);
		column.setCellEditor(new ComboEditor(JComboBox));

		DefaultTableCellRenderer comboRenderer = new DefaultTableCellRenderer();
		comboRenderer.setToolTipText(strToolTip);
		column.setCellRenderer(comboRenderer);
		TableCellRenderer tcr = column.getHeaderRenderer();
		// The tooltip reaches the header only if the column already has its own header renderer of
		// this type. A null header renderer is skipped.
		if (tcr instanceof DefaultTableCellRenderer)
			((DefaultTableCellRenderer)tcr).setToolTipText(strToolTip);
	}

	// Create a checkbox for a column in a GUITable
	public static void SetUpBooleanColumn(JTable table, int nModelColumn)
	{
		// Only makes the column editable. The check box comes from the table's default Boolean
		// editor for the column class.
		final GUITableModel model = (GUITableModel)table.getModel();
		model.setColumnEditable(nModelColumn, true);
	}


	// Create a column in a GUITable that consist of an icon and a text entry
	public static void SetUpIconTextColumn(JTable table)
	{
		final GUITableModel model = (GUITableModel)table.getModel();
		table.setDefaultRenderer(GUITableIconTextEntry.class, new GUITableIconTextEntryRenderer());
		// Every GUITableIconTextEntry column in the table uses this check-toggling editor.
		table.setDefaultEditor(GUITableIconTextEntry.class, new CheckEditor());    	
	}

	// Set a column in a GUITable as editable or non-editable
	public static void SetColumnEditable(JTable table,int nColumn, boolean bEditable)
	{
		((GUITableModel)table.getModel()).setColumnEditable(nColumn, bEditable);
	}

	// Set a cell in a GUITable as editable or non-editable
	public static void SetCellEditable(JTable table,int nRow, int nColumn, boolean bEditable)
	{
		((GUITableModel)table.getModel()).setCellEditable(nRow, nColumn, bEditable);
	}

	// Set a row in a GUITable as visible or not visible
	public static void SetRowVisible(JTable table, int nRow, boolean bShow)
	{
		// The hidden-row set is static and keyed only by the row number as a string. Row 3 hidden
		// in one table counts as hidden for every table, and the key stays with the index after
		// rows are sorted or removed.
		String strThisRow = String.valueOf(nRow);
		boolean bCurrentlyVisible = !_oVisibleRows.containsKey(strThisRow);

		if (bShow && !bCurrentlyVisible)
		{
			// Restores the row to the table's default height, not to any custom height the row had
			// before it was hidden.
			table.setRowHeight(nRow, table.getRowHeight());
			_oVisibleRows.remove(strThisRow);
		}
		else if (!bShow && bCurrentlyVisible)
		{
			// Height 1 is the hide state. The row stays in the model and is still selectable.
			table.setRowHeight(nRow, 1);
			_oVisibleRows.put(strThisRow, strThisRow);
		}
	}

	// Create a column in a GUITable that consist of a date
	public static void SetUpDateColumn(JTable table)
	{
		final GUITableModel model = (GUITableModel)table.getModel();
		table.setDefaultRenderer(java.util.Date.class, new GUITableDateEntryRenderer());
	}

	/**
	 * Purpose: automatically adjusts the columns widths based on data in rows.
	 */
	public static void setAutoColumnWidth(JTable table) {
		GUITableModel model = (GUITableModel) table.getModel();
		TableColumn column = null;
		Object headerValue = null;
		Object cellValue = null;
		int nHeaderWidth = 0;
		int nColumnMaxWidth = 0;
		int nCellWidth = 0;

		// Columns are walked in view order, but the model is read with the same index. The widths
		// match their data only while the view order equals the model order.
		for (int colIndex=0; colIndex<table.getColumnCount(); colIndex++) {
			column = table.getColumnModel().getColumn(colIndex);
			// get width of column header
			try {
				// The header width comes from the String default renderer. If that throws a
				// NullPointerException, nHeaderWidth keeps the value from the previous column, or
				// 0 for the first column.
				nHeaderWidth = table.getDefaultRenderer(String.class).
					getTableCellRendererComponent(table,column.getHeaderValue(),false, false, 0, 0).
					getPreferredSize().width;
			}
			catch (NullPointerException e) {
				// header width keeps its previous value
			}
			nColumnMaxWidth = 0;
			// get the max width of cells
			for (int row = 0; row < table.getRowCount(); row++) {
				// Each cell is measured with the default renderer for its column class, passing
				// row 0 as the row. The widest cell wins. A column that is 30 pixels wide with a
				// 50-pixel header ends up preferring 50.
				nCellWidth = table.
					getDefaultRenderer(model.getColumnClass(colIndex)).
					getTableCellRendererComponent(table,model.getValueAt(row,colIndex),false, false, 0, colIndex).getPreferredSize().width;

				nColumnMaxWidth = Math.max(nCellWidth,nColumnMaxWidth);
			}

			column.setPreferredWidth(Math.max(nHeaderWidth,nColumnMaxWidth));
		}

	}

	public static void SetUpCellColor(JTable table, int nModelColumn, boolean bEditable){
        final GUITableModel model = (GUITableModel) table.getModel();    
        TableColumn column = table.getColumnModel().getColumn(nModelColumn);
        
        model.setColumnEditable(nModelColumn, bEditable);
        
        table.setDefaultRenderer(Color.class, new ColorRenderer());
        
        //Set up the editor (from the table's point of view),
        //which is a button.
        //This button brings up the color chooser dialog,
        //which is the editor from the user's point of view.
        
        final JButton oButton = new JButton(""){
        	
			// The button is the table editor, and ColorEditor passes it the cell's toString.
			// Ignoring setText keeps the button showing only its background color.
			public void setText(String s) {
				//Button never shows text -- only color.
            }
        };
        
                
        oButton.setBackground(Color.white);
        
        oButton.setBorderPainted(false);
        oButton.setMargin(new Insets(0,0,0,0));
       
        final ColorEditor oColorEditor = new ColorEditor(oButton);
        table.setDefaultEditor(Color.class, oColorEditor);
        
        //Set up the dialog that the button brings up.
        
        final JColorChooser oColorChooser = new JColorChooser();
        final ActionListener colorChooserListener = new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        	    // Runs only when the dialog's OK button is pressed. A cancel leaves oCurrentColor
        	    // at the value captured when editing began, so the cell keeps its color.
        	    oColorEditor.oCurrentColor = oColorChooser.getColor();
        	}
        };
        // The dialog is modal, so show() below blocks until the user closes it.
        final JDialog oColorDialog = JColorChooser.createDialog(
                                        oButton,
                                        GUIStrings.getString("IDS_PERFMON_PICK_COLOR"),//$NON-NLS-1$
                                        true,  //modal
                                        oColorChooser,
                                        colorChooserListener,
                                        null); //no secondary listener
        
        oButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
				
        	    // The button is refreshed with the current color before the chooser opens, so the
        	    // chooser starts from the cell's existing value.
        	    oButton.setBackground(oColorEditor.oCurrentColor);
				oColorChooser.setColor(oColorEditor.oCurrentColor);
				oColorDialog.show(); //brings up the dialog
        	}
        });
	 }

	/**
	 * Purpose: Sets a colunm to a preferred width.
	 * @param table - the table containing the columns
	 * @param colIndex - the column to be adjusted
	 * @param prefWidth - the preferred width of the column
	 */
	public static void setColumnWidth(JTable table, int colIndex, int prefWidth)
	{
		GUITableModel model = (GUITableModel) table.getModel();
		Object headerValue = null;
		Object cellValue = null;
        TableColumn col = table.getColumnModel().getColumn(colIndex);
        col.setPreferredWidth(prefWidth);

	}

	/**
	 * Purpose : Returns the index of the column at point X
	 * @param x - point x in the table
	 */
	public static int getColumnIndex(JTable table,int x)
	{
		return table.convertColumnIndexToModel( table.getColumnModel().getColumnIndexAtX(x));
	}

	/**
	 * Purpose: this method sorts the table row by a particular colunm
	 * using column comparator defined in internal class
	 */

	private static void DoSortColumn(GUITable table,int nIndex,boolean bSortAscending)
	{
		// Sorts the model's row vector in place with no other step here. Rows are expected to be
		// Vectors, and nIndex is a model column index, not a view index.
		Collections.sort(((Vector)(((GUITableModel)table.getTable().getModel()).getDataVector())), new ColumnComparator(nIndex, bSortAscending));
	}




	/**
	 * Purpose: Class used to sort rows based on values in each columns
	 */

	private static class ColumnComparator implements Comparator
	{
		private int nIndex;
		private boolean bSortAscending;
		/**
		 * Purpose: constructor intializes comparator...
		 */

		public ColumnComparator(int nIndex, boolean bSortAscending)
		{
			this.nIndex = nIndex;
			this.bSortAscending = bSortAscending;
		}

		public int compare(Object objectOne, Object objectTwo)
		{
			// Any pair that is not two row Vectors compares as 1, whatever the order of the
			// arguments.
			if(!(objectOne instanceof Vector && objectTwo instanceof Vector)) return 1; // not data rows

			Vector rowOne = (Vector)objectOne;
			Vector rowTwo = (Vector)objectTwo;
			Object one = rowOne.elementAt(nIndex);
			Object two = rowTwo.elementAt(nIndex);

			if(one instanceof GUITableIconTextEntry &&
					two instanceof GUITableIconTextEntry)
			{
				GUITableIconTextEntry textEntryOne = (GUITableIconTextEntry)one;
				GUITableIconTextEntry textEntryTwo = (GUITableIconTextEntry)two;

				// Icon-text entries are ordered by getGroupWith first. Text is compared only when
				// both entries have the same group.
				if (textEntryOne.getGroupWith() != textEntryTwo.getGroupWith())
				{
					if (textEntryOne.getGroupWith() < textEntryTwo.getGroupWith())
						return this.bSortAscending ? 0 : 1;
					else
						return this.bSortAscending ? 1 : 0;
				}

				// Text compares ignore case, so "abc" and "ABC" are equal and keep the order the
				// sort finds them in.
				if(this.bSortAscending) return(textEntryOne.getText().compareToIgnoreCase(textEntryTwo.getText()));
				else return(textEntryTwo.getText().compareToIgnoreCase(textEntryOne.getText()));
			}
			else if(one instanceof String && two instanceof String)
			{
				String first = (String) one;
				String second = (String) two;

				if(this.bSortAscending) return(first.compareToIgnoreCase(second));
				else return(second.compareToIgnoreCase(first));
			}
			else if (one instanceof Date && two instanceof Date) {
				Date first = (Date) one;
				Date second = (Date) two;

				if (this.bSortAscending) {
					return (first.compareTo(second));
				} else {
					return (second.compareTo(first));
				}
			}
			else return 1;
		}
    
    
	}

	/**
	 * Purpose: Mouse listener on the table header that is used
	 * to sort rows based on column values.
	 */

	public static class HeaderSortListener extends MouseAdapter
	{

		private GUITable _oTable = null;

		public HeaderSortListener(GUITable oTable)
		{
			_oTable = oTable;
		}

		public void mouseReleased(MouseEvent e)
		{

			int nVisualIndex = 0;

			TableColumnModel colModel = _oTable.getTable().getColumnModel();
			nVisualIndex = colModel.getColumnIndexAtX(e.getX());
			SortColumn(nVisualIndex);
		}

		public void SortColumn(int nVisualIndex) {

			// getColumnIndexAtX returns -1 for a point right of the last column. That case is
			// clamped to sort the first visual column.
			if (nVisualIndex < 0) nVisualIndex = 0;

			TableColumnModel colModel = _oTable.getTable().getColumnModel();
			int nModelIndex = colModel.getColumn(nVisualIndex).getModelIndex();

			// A second click on the column that is already sorted flips the direction. A click on
			// a new column keeps the current direction.
			if(_oTable.getSortedColumnIndex()==nVisualIndex) {
				_oTable.setisSortedColumnAscending(!_oTable.isSortedColumnAscending());
			}

			// The stored index is the visual index. The header renderer compares it against its
			// view column argument, so both sides use view positions.
			_oTable.setSortedColumnIndex(nVisualIndex);

			// The sort uses the model index, so it still reads the right cell after columns are
			// dragged to a new order.
			GUITableUtilities.DoSortColumn(_oTable,nModelIndex,_oTable.isSortedColumnAscending());

		}
	}

	/**
	 * Purpose: header renderer for table used to set icon for sort indicator,
	 * parent table must be initialized for constructor, and it must add sort listener
	 */

	public static class GUITableHeaderRenderer extends DefaultTableCellRenderer
	{



		private Icon NONSORTED = new GUISortIcons(0); 
		private Icon ASCENDING = new GUISortIcons(2); 
		private Icon DECENDING = new GUISortIcons(1); 
		private GUITable _oTable = null;


		public GUITableHeaderRenderer(GUITable oTable)
		{
			super();
			setHorizontalTextPosition(LEFT);
			setHorizontalAlignment(LEFT);
			_oTable = oTable;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
		{
			if (table != null)
			{
				JTableHeader header = table.getTableHeader();
				if (header != null)
				{
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());
				}
			}

			// Only the column stored as sorted gets the direction icon. Every other header gets
			// the NONSORTED icon.
			Icon icon = _oTable.isSortedColumnAscending() ? this.ASCENDING : this.DECENDING;

			setIcon(column == _oTable.getSortedColumnIndex() ? icon : NONSORTED);
			setText((value == null) ? "" : value.toString());  //$NON-NLS-1$
			setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
			// This overrides the header background set above, so every header uses
			// GUIUtilities.getColor().
			setBackground(GUIUtilities.getColor());
			return this;
		}
	}

	//The color renderer renders a JLabel that is opaque and contains a color
	private static class ColorRenderer extends JLabel implements TableCellRenderer {
		Border unselectedBorder = null;
		Border selectedBorder = null;
        
        public ColorRenderer(){
        	super();
        	setOpaque(true);
        	
        }

        public Component getTableCellRendererComponent(
                                    JTable table, Object color,
                                    boolean isSelected, boolean hasFocus,
                                    int row, int column){

        	
            // The cell value must be a Color or null. The matte border of 2 by 5 pixels frames the
            // color in the selection or table background.
            setBackground((Color)color);
            
            if (isSelected) {
                if (selectedBorder == null) {
                    selectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
                                              table.getSelectionBackground());
                }
                setBorder(selectedBorder);
            } else {
                if (unselectedBorder == null) {
                    unselectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
                                              table.getBackground());
                }
                setBorder(unselectedBorder);
            }
            return this;
        } 
    }

  
/**
 * Purpose: renderer for columns of a <code>GUITable</code>. Displays a
 * <code>Date</code> column with a medium date and a short time format.
 */
private static class GUITableDateEntryRenderer extends JLabel implements TableCellRenderer {
	Border unselectedBorder = null;
	Border selectedBorder = null;

	/**
	 * The formatter uses the JVM default locale, read once when the renderer is created, with a
	 * medium date and a short time.
	 */
	DateFormat oDateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT, Locale.getDefault());

	/**
	 * Constructor.
	 */
	public GUITableDateEntryRenderer() {
		super();
		setOpaque(true);
	}

	/** 
	 * @see TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// A new label is built for every cell painted, so no state carries between cells.
		GUISettingLabel oLabel = new GUISettingLabel(""); //$NON-NLS-1$
		oLabel.setOpaque(true);
		oLabel.setHorizontalAlignment(SwingConstants.LEFT);
		oLabel.setVerticalAlignment(SwingConstants.CENTER);

		if (value instanceof Date) {
			oLabel.setText(oDateFormatter.format(value));
		} else {
			// Non-Date values are shown through toString. A null cell throws here.
			oLabel.setText(value.toString());
		}

		if (isSelected) {
			oLabel.setBackground(table.getSelectionBackground());
			oLabel.setForeground(table.getSelectionForeground());
		} else {
			oLabel.setBackground(table.getBackground());
			oLabel.setForeground(table.getForeground());
		}

		return oLabel;
	}
}

/**
 * Purpose: this is the editor for the icon text column.
 */

private static class CheckEditor extends DefaultCellEditor
{

	public CheckEditor()
	{
		super(new JCheckBox());
	}

	public Component getTableCellEditorComponent(JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column)
	{
		// user clicked the check box: toggle the value and notify the owning table
		GUITableIconTextEntry data = (GUITableIconTextEntry)value;
		// The toggle happens as soon as an edit starts, usually on a click. Returning null means
		// no editor component is ever shown.
		data.setChecked(!data.getChecked());
		// Requires the JTable to sit three parents below its GUITable, for example inside a
		// viewport and a scroll pane. Any other nesting makes this cast fail.
		GUITable oTable = (GUITable)table.getParent().getParent().getParent();
		// The command text has the form "row,column;XXX", using view indexes. For example, a click
		// at row 2, column 0 gives "2,0;XXX".
		oTable.FireActionEvent(new ActionEvent((Object)value, 5, String.valueOf(row) + "," + String.valueOf(column) + ";XXX"));
		int height = table.getRowHeight();
		// Setting a uniform row height repaints the toggled check, but it also resets every row to
		// that height. Rows hidden through SetRowVisible become visible again, while the static
		// hidden set still lists them.
		table.setRowHeight(height );
		return null;
	}// getTableCellEditorComponent

}// CheckEditor


/**
 * Purpose: Renderer for the icon text column: a label with an optional check box.
 */

private static class GUITableIconTextEntryRenderer extends JLabel implements TableCellRenderer {
	Border unselectedBorder = null;
	Border selectedBorder = null;

	public GUITableIconTextEntryRenderer() {
		super();
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		GUISettingPanel oPanel = new GUISettingPanel(new BorderLayout());
		GUISettingCheckBox oCheckbox = new GUISettingCheckBox(null, ""); //$NON-NLS-1$
		GUISettingLabel oLabel = new GUISettingLabel(""); //$NON-NLS-1$
		oPanel.add(oLabel, BorderLayout.CENTER);

		oLabel.setOpaque(true);
		oLabel.setHorizontalAlignment(SwingConstants.LEFT);
		oLabel.setVerticalAlignment(SwingConstants.CENTER);

		oCheckbox.setOpaque(true);
		oCheckbox.setHorizontalAlignment(SwingConstants.LEFT);
		oCheckbox.setVerticalAlignment(SwingConstants.CENTER);

		if (value instanceof GUITableIconTextEntry) {
			GUITableIconTextEntry oData = (GUITableIconTextEntry)value;
			// The check box is added only when the entry asks for checks. It is still configured
			// otherwise, but not displayed.
			if (oData.getShowChecks()) {
				oPanel.add(oCheckbox, BorderLayout.WEST);
			}
			oLabel.setText(oData.getText());
			oLabel.setIcon(oData.getIcon());
			oCheckbox.setSelected(oData.getChecked());
		} else {
			// A non-entry value shows its toString. A null value throws.
			oLabel.setText(value.toString());
		}

		if (isSelected) {
			oLabel.setBackground(table.getSelectionBackground());
			oLabel.setForeground(table.getSelectionForeground());
			oCheckbox.setBackground(table.getSelectionBackground());
			oCheckbox.setForeground(table.getSelectionForeground());
		} else {
			oLabel.setBackground(table.getBackground());
			oLabel.setForeground(table.getForeground());
			oCheckbox.setBackground(table.getBackground());
			oCheckbox.setForeground(table.getForeground());
		}
		return oPanel;
	}
}// GUITableIconTextEntryRenderer


private static class ColorEditor extends DefaultCellEditor
{
    Color oCurrentColor = null;
    
    public ColorEditor(JButton comboBox) {
		    	
        // The check box only satisfies the superclass constructor. The button replaces it as the
        // editor component.
        super(new JCheckBox());
        editorComponent = comboBox;
        setClickCountToStart(1); //This is usually 1 or 2.
        
        //Must do this so that editing stops when appropriate.
        comboBox.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0)
        	{
                // Pressing the button both opens the chooser and stops editing. The value the
                // table stores is whatever oCurrentColor holds when getCellEditorValue is read.
                fireEditingStopped();
            }
        });
    }
    
	
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }
    
    public Object getCellEditorValue() {
        return this.oCurrentColor;
    }
    
    public Component getTableCellEditorComponent(
                            JTable table, Object value,
                            boolean isSelected,
                            int row, int column) {
        ((JButton)editorComponent).setText(value.toString());
        // A non-Color cell value makes this cast fail. A null value fails one line earlier, at
        // toString.
        oCurrentColor = (Color) value;
    	
        return editorComponent;
    }
    
}


private static class ComboEditor extends DefaultCellEditor
{

	public ComboEditor(GUISettingComboBox comboBox)
	{
		super(comboBox);
		editorComponent = comboBox;
		setClickCountToStart(1); //This is usually 1 or 2.

		//Must do this so that editing stops when appropriate.
		comboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				fireEditingStopped();
			}
		});
	}

	protected void fireEditingStopped()
	{
		super.fireEditingStopped();
	}


	public Object getCellEditorValue()
	{
		// The selected item must be a GUISettingComboBoxItem, or this cast fails.
		return((GUISettingComboBoxItem)((GUISettingComboBox)editorComponent).getSelectedItem());
	}


	public Component getTableCellEditorComponent(
			JTable table, Object value,
			boolean isSelected,
			int row, int column)
	{
		GUISettingComboBox cb = (GUISettingComboBox)editorComponent;
		// The row and column are stored on the combo box before the item is selected, so its own
		// listeners can tell which cell is being edited.
		cb.setRowIndex(row);
		cb.setColIndex(column);
		// The item is chosen by matching the cell value's toString as a key. A null cell value
		// throws here.
		cb.setSelectedItemByKey(value.toString());
		return(editorComponent);
	}
}
}
