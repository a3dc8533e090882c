package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.HashList;

import java.util.Comparator;

/**
 * A generic row by column DatasetTable
 * - rows are indexed by a simple increasing value
 * - columns are indexed by string value
 * 
 *
 */
public class DatasetTable 
{
	private HashList columns; // DatasetColumns indexed by header name
	private HashList rows; // hash of DatasetRows

	public DatasetTable() 
	{
		super();
		this.columns = new HashList();
		this.rows = new HashList();
	}

	public int getColumnSize() 
	{
		return this.columns.size();
	}

	public DatasetColumn getColumn(int index) 
	{
		return (DatasetColumn) this.columns.get(index);
	}

	public DatasetColumn addColumn(String headerName) 
	{
		DatasetColumn col = new DatasetColumn(this, headerName);
		this.columns.put(headerName, col);
		return col;
	}

	public int getRowSize() 
	{
		return this.rows.size();
	}

	public DatasetRow getRow(int index) 
	{
		return (DatasetRow) this.rows.get(index); 
	}

	public DatasetRow addRow() 
	{
		DatasetRow r = new DatasetRow(this, this.rows.size());
		this.rows.put(r.getKey(),r);
		return r;
	}

	public void addRowColIndexValue(DatasetRow row, int index, Object value) 
	{
		addRowColumnValue(row, (DatasetColumn) this.columns.get(index), value);
	}

	public void addRowColumnValue(DatasetRow row, DatasetColumn column, Object value) 
	{
		String key = row.getKey();
		column.addCell(new DatasetCell(value,key));
	}

	public Object getRowColIndexValue(DatasetRow row, int index) 
	{
		return getRowColumnValue(row, (DatasetColumn) this.columns.get(index));
	}

	//the real method in the table (column index = column object)
	public Object getRowColumnValue(DatasetRow row, DatasetColumn column) 
	{
		return column.getCellByRowKey(row.getKey()).getValue();
	}
	
	public void reorderRows( String[] orderedRowKeys) 
	{
		// ordered row is an array of keys
		
		HashList reordered = new HashList();
		
		for(int i=0; i<orderedRowKeys.length; i++)
		{
			DatasetRow row = (DatasetRow) this.rows.get(orderedRowKeys[i]);
			reordered.put(orderedRowKeys[i], row);
		}
		this.rows = reordered;
	}

		
	public static class DatasetRow
	{
		private DatasetTable datasetTable;
		private int rowIndex; // incremental indexing of rows always

		public DatasetRow(DatasetTable dataset, int rowIndex) 
		{
			super();
			this.datasetTable = dataset;
			this.rowIndex = rowIndex;
		}
		
		public String getKey() 
		{
			return "K" + rowIndex;
		}
		
		public void addColIndexValue(int colIndex, Object value) 
		{
			datasetTable.addRowColIndexValue(this,colIndex, value);
		}

		public Object getColIndexValue(int colIndex) 
		{
			return datasetTable.getRowColIndexValue(this,colIndex);
		}

		public Object getColumnValue(DatasetColumn column) 
		{
			return datasetTable.getRowColumnValue(this,column);
		}
	}
	
	public static class DatasetColumn	
	{
		private String headerName;
		private HashList cells; // DatasetCells indexed by their rows' keys
		private DatasetTable datasetTable;
		private String headerStyle;
		private String valueStyle;
		private String alignValue;
		
		public DatasetColumn(DatasetTable dataset, String headerName)
		{
			super();
			this.headerName = headerName;
			this.cells = new HashList();
			this.datasetTable = dataset;
		}

		public DatasetCell getCellByRowKey(String key) 
		{
			return (DatasetCell) this.cells.get(key);
		}

		public void addCell(DatasetCell c) 
		{
			// supposed to be called only from the table addRowColumnValue method
			this.cells.put(c.getRowKey(), c);
		}
		
		public String getHeaderName()
		{
			return this.headerName;
		}

		/**
		 * Sort the entire row on the base of this column values
		 * @param ascending
		 * @param ignoreCase
		 */
		public void sort(final boolean ascending, final boolean ignoreCase)
		{
			Comparator c = new Comparator()
			{
				public int compare(Object o1, Object o2) 
				{
					DatasetCell cell1 = (DatasetCell)cells.get((String)o1);
					DatasetCell cell2 = (DatasetCell)cells.get((String)o2);
					
					String s1 = cell1.getValue().toString();
					String s2 = cell2.getValue().toString();
			
					int ret = 0;
				
					if (ascending) 
					{
						if (ignoreCase) 
							ret = s1.compareToIgnoreCase(s2);
						else 
							ret = s1.compareTo(s2);
						}
					else 
					{
						if (ignoreCase) 
							ret = s2.compareToIgnoreCase(s1);
						else 
							ret = s2.compareTo(s1);
					}
						
					return ret;
				}
			};
			
			this.cells.sort(c);
		
			// now the ordered is a hash of the cells, but only the keys are necessary
			String[] keys = new String[cells.size()];
			for(int i=0; i<cells.size(); i++)
			{
				keys[i] = ((DatasetCell)cells.get(i)).getRowKey();
			}
			
			// now apply these keys to the rows (i.e. reorder the rows)
			datasetTable.reorderRows(keys);
		}
		
		public String getHeaderStyle()
		{
		    return headerStyle;
		}
		
		public void setHeaderStyle(String headerStyle)
		{
		    this.headerStyle = headerStyle;
		}

		public String getValueStyle()
		{
		    return valueStyle;
		}

		public void setValueStyle(String valueStyle)
		{
		    this.valueStyle = valueStyle;
		}

		public String getAlign()
		{
		    return alignValue;
		}

		public void setAlign(String alignValue)
		{
		    this.alignValue=alignValue;
		}
	}

	public static class DatasetCell
	{
		private Object value;
		private String rowKey;

		public DatasetCell(Object value, String rowKey) 
		{
			super();
			this.value = value;
			this.rowKey = rowKey;
		}
		
		public String getRowKey() 
		{
			return rowKey;
		}
		
		public Object getValue()
		{
			return value;
		}
	}
	
}
