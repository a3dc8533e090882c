/*
 * Builds the data block for a time series chart from the report grid. Each non-subtotal row
 * becomes one category point, and each grid column becomes one series that holds a raw and a
 * formatted value per category. Column headers are gathered per header level as distinct items,
 * and each series records the index of its item at every level. Each row header level records the
 * longest run of rows between changes of its display name. The first non-subtotal row sizes all
 * arrays and creates the series, so later rows only fill values. Results go under "series",
 * "colHeaders", "categories" and "rowHeaders", and any exception is reported under "err".
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridRows;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSessionInfo;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This transform is used to render data for time series visualization. 
 * It uses the mojo basic data transform class to generate JSON data. 
 */

public class TimeSeriesVisualizationDataTransform extends AbstractBasicMojoVisualizationDataTransform 
{
	private static final String CLASSNAME = "com.ralrerix.web.app.transforms.TimeSeriesVisualizationDataTransform";
	
	/**
	 * Fills the block with the series, column headers, categories and row headers of the grid.
	 * @param block <code>Block</code> object where the data is created.
	 */
	@Override
	public void populateGridBlock(Block block) 
	{
		// Any exception thrown below ends the fill and its message is written to "err"; properties
		// already set on the block before the failure stay in place.
		try
		{
			Serie series[] = null;
			ArrayList lists[] = null; //distinct column header items, one list per column header level
			ArrayList rowHeaders = new ArrayList();
			String md[] = null;
			int semantic = 0;
			int length = 0; //number of values per row

			WebGridRows rows = this.getWebReportGrid().getGridRows();
			int totalRowCount = rows.size();
			// An empty grid gets a localized message under "err" and none of the data properties.
			if(totalRowCount <= 0)
			{
				block.setOrCreateProperty("err", "String", this._bean.getMessageString("mstrWeb.2388"));
				return;
			}
			int rowCol = 0; //number of column header levels
			int subTotalCount = 0; //number of subtotal rows
			
			//paint model = columns first
			//first calculate the subtotal count 
			for(int row = 0; row < totalRowCount; row++ ){
				WebRow curRow = rows.get(row);
				
				if(isSubtotal(curRow))
				{
					subTotalCount++;
				}
			}
			
			int totalValueRowCount = totalRowCount - subTotalCount;
			int actualRowCount = 0; //skip subtotal rows 
			
			// actualRowCount advances only for kept rows, so it is the dense index into md and
			// into every series array.
			for(int row = 0; row < totalRowCount; row++ ){
				
				WebRow curRow = rows.get(row);
				
				if(isSubtotal(curRow))
				{
					continue;
				}
				
				// Reassigned on every kept row; the series list built after the loop uses the
				// value from the last kept row.
				length = curRow.size();
				
				for(int col = 0; col < length; col++)
				{
					WebRowValue obj = curRow.get(col);
					
					// Series, md and the header lists are created only while filling the first
					// kept row; later rows write into series[col] as created here.
					if(actualRowCount == 0){
						if(col == 0){
							//we are on first row. Create one serie per column
							series = new Serie[length];
							md = new String[totalValueRowCount];
							
							//count the column header levels
							WebHeader webHeader = obj.getColumnHeader();
							// Walking parents from the innermost header counts the levels, so a
							// column under "Year" then "Metric" gives rowCol 2.
							while (webHeader != null) {
								webHeader = webHeader.getParent();
								++rowCol;
							}
							lists = new ArrayList[rowCol];
							
							for(int j=0; j< rowCol; ++j){
								lists[j] = new ArrayList();
							}	
							
							// Only the innermost row header of the first cell supplies the
							// semantics later written as the categories "tp".
							WebHeader rowHeader = obj.getRowHeader();
							if(rowHeader != null)
								semantic = rowHeader.getSemantics();
							//one item per row header level
							while (rowHeader != null) {
								
								// Items are stored innermost first, which is the same order the
								// per-row loop below walks with rowHeaderDimension.
								rowHeaders.add(new RowHeaderListItem(rowHeader));
								rowHeader = rowHeader.getParent();
							}
						}
						
						Serie s = new Serie();
						s.colHeaderIndices = new int[rowCol];
						s.rVals = new String[totalValueRowCount];	//raw 
						s.vals = new String[totalValueRowCount];	//formatted
						
						// The walk starts at the innermost header, which is the deepest level, and
						// moves up to the root, so lists[0] ends up holding the outermost level.
						int columnHeaderDimension = rowCol-1;
						WebHeader webHeader = obj.getColumnHeader();
						
						while (webHeader != null) 
						{
							//calculate distinct items for these headers
							try {
								
								HeaderListItem item = null;
								// Only headers of type 4 keep the cell's format, and only those
								// items later emit number format properties.
								if(webHeader.getHeaderType() == 4)
								{
									item = new HeaderListItem(webHeader, obj.getCssFormat());
								} else
								{
									item = new HeaderListItem(webHeader);
								}
								
								// indexOf relies on HeaderListItem.equals (name and element ID),
								// so columns sharing a header share its index. With columns
								// "2023/Sales" and "2023/Cost", level 0 holds one item and both
								// series get 0 there, while level 1 gets Sales at 0 and Cost at 1.
								int itemIndex = lists[columnHeaderDimension].indexOf(item);
								
								if(itemIndex < 0)
								{
									itemIndex = lists[columnHeaderDimension].size();
									lists[columnHeaderDimension].add(item);
								}
										
								s.colHeaderIndices[columnHeaderDimension] = itemIndex;
								
								columnHeaderDimension--;
								webHeader = webHeader.getParent();
							} 
							catch (WebObjectsException e) 
							{
								Log.logger.logp(Level.WARNING, CLASSNAME, "populateGridBlock", "EXCEPTION", e);
							}
	
						}
						
						series[col] = s;
					}
					
					// Values go in at the dense index, so subtotal rows leave no gaps in the
					// arrays.
					series[col].vals[actualRowCount] = obj.getValue(); //formatted value. 
					series[col].rVals[actualRowCount] = obj.getRawValue(); //raw value. 
					
					if(col == 0)
					{
						// Categories and row header intervals are taken from the first column
						// only, since every cell of a row has the same row headers.
						md[actualRowCount] = formatCategoryValue(obj);
						
						//always iterate through the row headers for the first column.
						WebHeader currRowHeader = obj.getRowHeader();
						int rowHeaderDimension = 0; 
						while (currRowHeader != null) { 
							
							RowHeaderListItem rowHeaderItem = (RowHeaderListItem) rowHeaders.get(rowHeaderDimension);
							//always go through the last row since this will be the edge. 
							String hn = currRowHeader.getDisplayName();
							// The final kept row always records, so the last run is measured even
							// without a change. For A,A,A,B,B,B on rows 0 to 5: row 3 calls
							// setInterval(3) and the interval becomes 3; row 5 calls
							// setInterval(5), the gap of 2 is smaller, and the interval stays 3.
							if(!rowHeaderItem.lastHeaderDisplayName.equals(hn) || actualRowCount == totalValueRowCount - 1  )
							{
								rowHeaderItem.setInterval(actualRowCount, hn);
							}
								
							currRowHeader = currRowHeader.getParent();
							++rowHeaderDimension;
						}	
					}
				}
				
				actualRowCount++;
				
				
			}
			
			
			BlockList seriesList =  BlockFactory.getInstance().newBlockList();
			//iterating columns first & rows second
			for(int i = 0; i < length; ++i){
				seriesList.add(series[i].getBlock());
			}
			block.setOrCreateProperty("series", "List", seriesList);
			
			BlockList colHeaders = BlockFactory.getInstance().newBlockList();
			// Emits one entry per column header level, outermost first, each wrapping that level's
			// distinct items under "items".
			for(int i = 0; i < lists.length; ++i){
				BlockList headers = BlockFactory.getInstance().newBlockList();
				
				ArrayList subList = lists[i];
				for(int j = 0; j< subList.size(); ++j){
					headers.add(((HeaderListItem)subList.get(j)).getBlock());
				}
				
				Block headerList = BlockFactory.getInstance().newBlock();
				headerList.setOrCreateProperty("items", "List", headers);
				colHeaders.add(headerList);
			}
			block.setOrCreateProperty("colHeaders", "List", colHeaders);
			
			Block categories = BlockFactory.getInstance().newBlock();
			categories.setOrCreateProperty("tp", "String", String.valueOf(semantic));
			addJsonObjectToBlock(categories, "items", createArray(md).toString());
			
			block.setOrCreateProperty("categories", "Block", categories);
			
			
			
			int rowHeaderCount = rowHeaders.size();
			BlockList rowHeaderBl = BlockFactory.getInstance().newBlockList();
			for(int i = 0; i< rowHeaderCount; ++i){	
				rowHeaderBl.add(((RowHeaderListItem)rowHeaders.get(i)).getBlock());
			}
			
			block.setOrCreateProperty("rowHeaders", "List", rowHeaderBl);
			
			
		}catch(Exception e){
			block.setOrCreateProperty("err", "String", e.getMessage());
		}
	}

	/**
	 * Returns true as soon as any header element of the row is a total; a row with no header
	 * elements counts as a value row.
	 */
	protected boolean isSubtotal(WebRow curRow) {
		WebHeaders webHeaders = curRow.getHeaderElements();
		
		for(int t = 0; t < webHeaders.size(); t++)
		{	
			if(ReportTransformHelper.isTotal(webHeaders.get(t)))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Reads only the row header of the given value, which is the innermost row header level.
	 */
	protected String formatCategoryValue(WebRowValue obj) {
		String fm = "";
		
		//IF THE ATTRIBUTE IS A MONTH ATTRIBUTE and the raw value is valid
		//then use raw value, otherwise use the display value.
		if(obj.getRowHeader().getSemantics() == 8 && StringUtils.isNotEmpty(obj.getRowHeader().getRawValue()))
			
		{
			fm = obj.getRowHeader().getRawValue();
		} else
		{
			fm = obj.getRowHeader().getDisplayName();
		}
		
		return fm;
	}

	@Override
	protected void setVisProp(Block block, String tag, String value) {
		// Only the "rl" tag is built here, as a list filled by the time series editor helper;
		// every other tag goes to the superclass.
		if("rl".equals(tag))
		{
			BlockList currList = BlockFactory.getInstance().newBlockList();

			//add rendering list for timeseries to block
			IPhoneTimeSeriesEditorTransform.addTimeSeriesVisPropsToBlock(currList, value);

			block.setOrCreateProperty("rl", "List", currList);
		}
		else
		{
			super.setVisProp(block, tag, value);
		}
	}
	
	@Override
	public String getDescription() {
		return "Generates data for the Mojo and Android Time Series visualization";
	}
	
	/**
	 * Create array for object arrays. 
	
	 */
	private StringBuilder createArray(Object[] v)
	{
		// Each element passes through String.valueOf, so a null entry becomes the quoted text
		// "null"; {"a", null} gives ["a","null"].
		StringBuilder json = new StringBuilder();
		
		json.append("[");
		
		for(int i=0; i<v.length; ++i){
			if(i != 0){
				json.append(",");
			}
			
			json.append("\"");
			appendJsonStringContent(json, String.valueOf(v[i]));
			json.append("\"");
		}
		
		json.append("]");
		return json;
	}
	
	/**
	 * Appends the characters of a string as the content of a JSON string literal.
	 */
	private static void appendJsonStringContent(StringBuilder json, String s)
	{
		for(int i = 0; i < s.length(); ++i){
			char c = s.charAt(i);
			switch(c){
				case '"':
					json.append("\\\"");
					break;
				case '\\':
					json.append("\\\\");
					break;
				case '\n':
					json.append("\\n");
					break;
				case '\r':
					json.append("\\r");
					break;
				case '\t':
					json.append("\\t");
					break;
				default:
					if(c < 0x20 || c == '<' || c == '>' || c == '/' || c == 0x2028 || c == 0x2029){
						json.append(String.format("\\u%04x", (int) c));
					}else{
						json.append(c);
					}
			}
		}
	}
	
	/**
	 * Create array for int 
	
	 */
	private StringBuilder createArray(int[] v)
	{
		// Numbers are written unquoted, so {0, 1} gives [0,1].
		StringBuilder json = new StringBuilder();
		
		json.append("[");
		
		for(int i=0; i<v.length; ++i){
			if(i != 0){
				json.append(",");
			}
			
			json.append(String.valueOf(v[i]));
		}
		
		json.append("]");
		return json;
	}
	
	/**
	 * Helper to add json expression to block. 
	
	 */
	private void addJsonObjectToBlock(Block b, String tag, String json )
	{
		// The property is always set, but the json/expression annotation is added only when the
		// text is non-empty.
		BlockProperty _tempBlockProp = b.setOrCreateProperty(tag, "String", json);
		
		if(StringUtils.isNotEmpty(json))
		{
			_tempBlockProp.getAnnotationGroups(true).getGroup("json", true).getAnnotation("expression", true).setValue("true");
		}
	}
	
	/**
	 * One per grid column; rVals and vals are indexed by kept row, and colHeaderIndices is indexed
	 * by header level, outermost at 0.
	 */
	private class Serie {
		
		//column header indices for a row
		int[] colHeaderIndices;
		String[] rVals;
		String[] vals;

		
		/**
		 * Writes raw values as "rv", formatted values as "v" and header indices as "hi", each as a
		 * JSON array string.
		 */
		Block getBlock(){
			
			Block s = BlockFactory.getInstance().newBlock();
			TimeSeriesVisualizationDataTransform.this.addJsonObjectToBlock(s, "rv", TimeSeriesVisualizationDataTransform.this.createArray(rVals).toString());
			TimeSeriesVisualizationDataTransform.this.addJsonObjectToBlock(s, "v", TimeSeriesVisualizationDataTransform.this.createArray(vals).toString());
			TimeSeriesVisualizationDataTransform.this.addJsonObjectToBlock(s, "hi", TimeSeriesVisualizationDataTransform.this.createArray(colHeaderIndices).toString());
			
			return s;
		}
		
	}
	
	/**
	 * Distinct column header element, optionally with its number format.
	 *
	 */
	private class HeaderListItem
	{
		
		String name;
		String elemID; //needed for equals method
		WebFormat props;

		/**
		 * Leaves props null, so getBlock emits only the name.
		 */
		public HeaderListItem(WebHeader ch) {
				
			name = ch.getDisplayName();
			
			elemID = ch.getWebElement().getElementID();
		}

		/**
		 * With a format present, adds the format, currency symbol and category, plus the locale ID
		 * and separators when session info exists. An exception is logged, and the block is
		 * returned with whatever was already set.
		 */
		public BlockListElement getBlock() {
			Block b = BlockFactory.getInstance().newBlock();
			
			try
			{
				b.setOrCreateProperty("n", "String", name);
			
				if(props != null)
				{
					b.setOrCreateProperty("f", "String", props.getValue("FormattingNumber", "Format")); 
					b.setOrCreateProperty("cs", "String", props.getValue("FormattingNumber", "CurrencySymbol")); 
					b.setOrCreateProperty("cat", "String", props.getValue("FormattingNumber", "Category")); 
					
					WebSessionInfo si = TimeSeriesVisualizationDataTransform.this.getViewBean().getSessionInfo();
					if (si != null)
					{
						Locale l = si.getLocale();
						b.setOrCreateProperty("locid", "String", String.valueOf(LocaleInfo.convertJavaLocaleToLCID(l)));
						// Separators follow the session locale; for example, a German locale gives
						// '.' for grouping and ',' for decimals.
						DecimalFormatSymbols ds = new DecimalFormatSymbols(l);
						b.setOrCreateProperty("ts", "String", String.valueOf(ds.getGroupingSeparator())); //thousand separator
						b.setOrCreateProperty("ds", "String", String.valueOf(ds.getDecimalSeparator())); //decimal separator
					}
					
				}
			}catch(Exception e)
			{
				Log.logger.logp(Level.WARNING, CLASSNAME, "HeaderListItem.getBlock", "EXCEPTION", e);
			}
			return b;
		}

		public HeaderListItem(WebHeader ch, WebFormat format) {
			name = ch.getDisplayName();
			elemID = ch.getWebElement().getElementID();
			this.props = format;
		}

		@Override
		public boolean equals(Object obj) {
			// Matches on name and element ID together; hashCode below combines the same two
			// fields, keeping the indexOf lookups consistent.
			if(obj == null || this.getClass() != obj.getClass()) return false;
			return name.equals(((HeaderListItem)obj).name) && elemID.equals(((HeaderListItem)obj).elemID);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 5;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((elemID == null) ? 0 : elemID.hashCode());
			return result;
		}
		
		
	}
	
	/**
	 * One per row header level; name and id come from the header's target, and interval ends as
	 * the largest row gap between display name changes.
	 */
	private class RowHeaderListItem
	{
		String name;
		String dssid;	
		int interval = 0;
		String lastHeaderDisplayName; //the display name of the last header for this dimension. 
		private int lastRowNumber; //last row number where this header changed
		public RowHeaderListItem(WebHeader rh) {
			
			name = rh.getTarget().getDisplayName();
			dssid = rh.getTarget().getID();
			lastHeaderDisplayName = rh.getDisplayName();
		}
		
		/**
		 * The first call stores rowNumber itself as the interval, which is the distance from row
		 * 0. If the only call comes at row 0 (a single kept row), the interval stays 0.
		 */
		public void setInterval(int rowNumber, String lastHeaderDisplayName){
			
			if(this.interval == 0){
				this.interval = rowNumber;
				
			}else{
				//keep the largest distance between two changes
				int intsec = rowNumber - lastRowNumber;
				
				if(intsec > this.interval){
					this.interval = intsec;
				}
			}
			
			lastRowNumber = rowNumber;
			this.lastHeaderDisplayName = lastHeaderDisplayName;
		}
		
		public BlockListElement getBlock() {
			Block b = BlockFactory.getInstance().newBlock();
			b.setOrCreateProperty("n", "String", name);
			b.setOrCreateProperty("id", "String", dssid);
			// The interval is emitted as an Integer property under "l".
			b.setOrCreateProperty("l", "Integer", interval);
			return b;
		}
		
		
		
	}
	
}
