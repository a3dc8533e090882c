/*
 * Renders the data portion of a report grid as compact XML chunks for a mobile client. renderXml
 * builds a DataProcessor, which first registers the grid's formats with the mobile style manager.
 * It then walks the grid rows, calling DataProcessorCallbackImpl to open pages, chunks and rows
 * and to write header and value cells. Each chunk is a grid_data tag that repeats the column
 * titles and headers; a row header whose span crosses a chunk boundary is written again in the
 * next chunk with its offset. renderXml then stamps chunk-wide counts on every chunk, renders each
 * one through MobileChunkingHelper with the configured compression version, appends it, and flags
 * results over the context's size limit. The bean context held in _context and the cached
 * row-header column count are shared by all rendering steps.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.utils.MobileChunkingHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridRows;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubTitles;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * MobileDataXMLTransform is used to add mobile specific XML to the report.
 * This includes style info, grid data, etc.  Some methods are implemented
 * as NOOPs, as the mobile XML does not support features related to these
 * elements.  This transform renders the results/data portion, the grid
 * portion, of the report.
 * <P>
 * This implementation utilizes a visitor pattern.  As it recurses thru the 
 * grid data object model, it delegates control to the DataProcessorCallback
 * implementation.
 */
public class MobileDataXMLTransform extends AbstractSimplifiedReportXMLTransform {

	/**
	 * Both -1 values act as sentinels: passed as a span to the cell helpers, they mean "use the
	 * header's own row or column span" rather than a literal span.
	 */
	private static final int HEADER_ROW_SPAN = -1;		// the row span for this header row
	private static final int HEADER_COL_SPAN = -1;		// the col span for this header cell

	/**
	 * Cached row-header column count; -1 means not yet computed, and the first call to
	 * getRowHeaderCols replaces it with a value of zero or more.
	 */
	private int _rowHeaderColCount = HEADER_ROW_SPAN;	// stores count of non page by columns

	/**
	 * Element names written into the XML: hv is used for title cells and the blank title
	 * placeholder, v for header and data cells, r for rows, and each chunk is rooted at grid_data.
	 */
	private static final String ROW_TAG_NAME = "r";
	private static final String HEADER_VALUE_TAG_NAME = "hv";
	private static final String VALUE_TAG_NAME = "v";
	private static final String GRID_DATA_TAG_NAME = "grid_data";

	/** Chunk row limit is used for chunking the XML. The value is set as a formal parameter. **/
	public FormalParameter _chunkRowLimit = addFormalParameter("chunkRowLimit", 2, -1, "The limit on the number of grid rows in a single chunk.");
	/**
	 * Name under which the chunk row limit is registered; its default of -1 matches
	 * NO_CHUNK_ROW_LIMIT, and under it processRows never splits rows into extra chunks.
	 */
	public static final String FP_CHUNK_ROW_LIMIT = "chunkRowLimit";
	public static final int NO_CHUNK_ROW_LIMIT = -1;

	/** A flag indicating whether raw values (IDs for elements) should be 
	 *  rendered or the display text. **/
	public FormalParameter _sendRawValues;
	public static final String FP_SEND_RAW_VALUES = "sendRawValues";
	
	/** An integer representing the compression to use for the XML.
	 * 0 for none; other values are implementation specific. **/
	public FormalParameter _compressionVersion = addFormalParameter("compressionVersion", 2, 2, "The compression version.  0 indicates no compression; 2 indicates GZIP compression.");
	public static final String FP_COMPRESSION_VERSION = "compressionVersion";
	/**
	 * Values read from _compressionVersion in renderXml and passed to
	 * MobileChunkingHelper.renderChunk for every chunk.
	 */
	public static final int NO_COMPRESSION = 0;
	public static final int GZIP_COMPRESSION = 2;
	
	/**
	 * Bean context captured at the start of renderXml; addCell, addHeaderCell, getRfdForObject and
	 * doStartPage all read it, so none of them may run before renderXml sets it.
	 */
	private MobileChunkedAppContext _context;
	
	public MobileDataXMLTransform() {
		// Defaults to Boolean.TRUE; addRowValueCell then prefers a non-empty raw value over
		// display text, and startChunk writes isf as "0".
		_sendRawValues = addFormalParameter("sendRawValues", 4, Boolean.TRUE, "Whether to send data as raw values.");
		// The inherited field is cleared so that, as its comment says, no rfds data is sent.
		rfds = null;		// not sent in mobile
	}
	
	/**
	 * Returns null and writes nothing, so custom groups add no objects or axis entries here.
	 */
	@Override
	Tag addCustomGroupToObjectsAndAxis(WebTemplateUnit unit, Tag objectsTag, Tag axisTag, RefIDCounter rfdCount) {
		// mobile does not support XML for custom groups
		return null;
	}

	/**
	 * Returns null and writes nothing, so metrics add no objects or axis entries here.
	 */
	@Override
	Tag addMetricsToObjectsAndAxis(Tag axisTag,Tag objectsTag, RefIDCounter rfdCount)
			throws WebObjectsException {
		// mobile does not support XML for metrics
		return null;
	}

	@Override
	boolean isOptimizeMobileXML() {
		return true;	// optimize mobile XML
	}
	
	@Override
	boolean renderMetricNumberFormattingOnly() {
		return false;
	}

	/**
	 * Unboxes the chunkRowLimit parameter; a positive value caps data rows per chunk, while -1
	 * leaves all rows in one chunk.
	 */
	private int getChunkRowLimit() { return (Integer) _chunkRowLimit.getValue(); }

	/**
	 * This method starts a new page in the page map, passing the IDs and names
	 * of the current page-by elements.
	 */
	private void doStartPage(){
		// Both arrays stay null when the page-by axis is empty or reading it fails, and the page
		// map then receives nulls.
		String[] elementID = null;
		String[] elementName = null;
		try{
			WebAxis pagebyAxis = getWebTemplate().getAxis(3);
			if(pagebyAxis.size()>0){
				elementID = new String[pagebyAxis.size()];
				elementName = new String[pagebyAxis.size()];

				MobileChunkedAppContext context = (MobileChunkedAppContext) getViewBean().getBeanContext();
				WebReportGrid wrg = getWebReportGrid();
				// Only the first page header chain is read; without page headers the arrays stay
				// allocated but hold only nulls.
				if (wrg.getPageHeaders().size() > 0) {
					WebHeaders subHeaders = wrg.getPageHeaders().get(0);
					int currentIndex = 0;

					// Walks from the first page header down through each child level, filling one
					// slot per level with the element's short ID from the element ID map and its
					// display name.
					while(subHeaders != null){
						WebHeader currentHeader = subHeaders.getCurrentElement();				
						elementID[currentIndex] = context.getElementIDMap().getRfd(currentHeader);
						elementName[currentIndex] = subHeaders.getCurrentElement().getDisplayName();

						subHeaders = currentHeader.getChildren();
						currentIndex++;
					}
				}
			}
		}catch (WebObjectsException e){
			// Any partly filled arrays are discarded on failure, so the page is started with nulls
			// rather than incomplete entries.
			elementID = null;
			elementName = null;
		}
		// Opens a page in the context's page map; each later endChunk adds its chunk to this
		// current page.
		_context.getPageMap().startPage(elementID, elementName);
	}
	

	@Override
	public void renderXml(MarkupOutput xml) {
		// Must be set before processing: the steps below reach addCell and doStartPage, which read
		// _context.
		_context = (MobileChunkedAppContext) getViewBean().getBeanContext();
		List gridChunks = new ArrayList();
		try{
			// processGrid drives the callback, which collects one grid_data tag per chunk in row
			// order.
			DataProcessorCallbackImpl callback = new DataProcessorCallbackImpl();
			DataProcessor processor = new DataProcessor();
			processor.processGrid(callback);
			
			gridChunks = callback.getGridChunks();
			
			// nc and pcn can only be set once every chunk exists: with 120 rows and a limit of 50,
			// each of the three chunks gets nc=3 and pcn=120.
			for (int i = 0; i < gridChunks.size(); i++) {
				Tag gridChunkTag = (Tag) gridChunks.get(i);
				gridChunkTag.setAttribute("nc", String.valueOf(gridChunks.size()));
				gridChunkTag.setAttribute("pcn", String.valueOf(callback.getPageRowCount()));
			}
		} catch (MSTRCheckedException e) {
			// Clean up preserved chunks.
			gridChunks.clear();

			// Any chunks already built are dropped and a single error tag carrying the escaped
			// exception text is rendered in their place, so the output remains a sequence of chunk
			// tags.
			Tag exceptionTag = getTagsFactory().newTag("error");
			exceptionTag.addTextChild(XMLUtils.escapeString(e.toString()));
			gridChunks.add(exceptionTag);
		}
		
		// Read once and applied to every chunk.
		int compressVersion = (Integer)_compressionVersion.getValue();
		MobileChunkedAppContext context = (MobileChunkedAppContext) getViewBean().getBeanContext();
		int maxSizeAllowed = context.getMaxResultSize();
		
		// Iterate through grid chunks and write them out one by one.
		for (int i = 0; i < gridChunks.size(); i++) {
			Tag gridChunkTag = (Tag) gridChunks.get(i);
			MarkupOutput chunk = WebBeanFactory.getInstance().newMarkupOutput();
			MobileChunkingHelper.renderChunk(gridChunkTag, chunk, compressVersion);
			// An oversized chunk is still appended; only the context flag records that a chunk
			// exceeded the limit, and a limit of zero or less disables the check.
			if (maxSizeAllowed > 0 && chunk.getContentLength() > context.getMaxResultSize()) {
				// Result has exceeded the max size allowed. Flip the flag so it can be reported.
				context.setMaxResultSizeExceeded(true);
			}
		
			xml.append(chunk);
		}
	}

	public String getDescription() {
		return "This transform is used in generating the data portion of the mobile XML.";
	}

    
    // Utility methods
    
    /**
     * This method determines the number of columns in the row header section of the
     * report.  The column count is computed from the first row of row headers and
     * then cached for its reuse.
     *
     * @return the number of columns
     */
    private int getRowHeaderCols() {

        // Computed once per instance by summing the column spans of the first row of row headers,
        // e.g. spans 2 and 1 give 3; with no grid or no row headers the cache becomes 0.
        if (_rowHeaderColCount == -1) {
            int headerCols = 0;
            WebGridHeaders rowHeaders = (getWebReportGrid() != null) ? getWebReportGrid().getRowHeaders() : null;
            if ((rowHeaders != null) && (rowHeaders.size() > 0)) {
                WebHeaders headers = rowHeaders.get(0);   // only interested in the first row of headers
                for (int i = 0, size = headers.size(); i < size; i++)
                    headerCols += headers.get(i).getColSpan();
                _rowHeaderColCount = headerCols;
            }
            else
                _rowHeaderColCount = 0;
        }
        return _rowHeaderColCount;
    }
    
	/**
	 * True when the axis has at least one template unit; hasUnitsOnCols does the same for the
	 * column axis.
	 */
	private boolean hasUnitsOnRows() {
		return getWebTemplate().getAxis(1).size() > 0;	// row axis
	}

	private boolean hasUnitsOnCols() {
		return getWebTemplate().getAxis(2).size() > 0;	// column axis
	}
	
	
	// Titles and Column Header Rendering
	
	private void renderTitlesAndColHeaders(Tag gridDataTag) throws WebObjectsException, WebBeanException {
		// Column titles and their header rows come first, then the row holding the row titles and
		// the last column header row, so that header row lines up with the row titles.
		if (hasUnitsOnCols())
			renderColTitlesAndHeaders(gridDataTag);
		
		if (hasUnitsOnRows()) 
			renderRowTitleAndColHeaderRow(gridDataTag);
	}
	
	private void renderColTitlesAndHeaders(Tag gridDataTag) throws WebObjectsException, WebBeanException {

		// With units on rows, the last column header row is left to renderRowTitleAndColHeaderRow;
		// e.g. three header rows give endRow 2, so only rows 0 and 1 are written here.
		int endRow = getEndRowForColTitleRendering();
		if (endRow <= 0)
			return;
		
		// Render row headers and titles on first row as proxies (blanks)
		Tag row = gridDataTag.addChild(ROW_TAG_NAME);
		int numRowHeaderCols = getRowHeaderCols();
		int numColTitleRows = getColHeaderRows();
		// The blank cell standing for the row-header area spans numColTitleRows-1 rows and
		// numRowHeaderCols-1 columns, and is only added when both counts exceed 1.
		if (numRowHeaderCols > 1 && numColTitleRows > 1)
			addCell(row, numColTitleRows-1, numRowHeaderCols-1, EnumCellType.EmptyCellHeader, 
				   getWebReportGrid().getRowTitles().getCssClass(), "", HEADER_VALUE_TAG_NAME);
		
		// index walks the column titles and rowIndex the header rows consumed; each handler
		// returns the row index after the rows it filled and may add row tags itself.
		int index = 0;
		int rowIndex = 0;
		WebGridTitles titles = getWebReportGrid().getColumnTitles();
		while (index < titles.size() && rowIndex < endRow) {
			WebTitle title = titles.get(index++);
			
			switch (title.getType()) {
			case 1:	// attribute
				rowIndex = renderColTitlesAndHeadersForAttribute(gridDataTag, row, rowIndex, title);
				break;
			case 5:	// consolidation
				rowIndex = renderColTitlesAndHeadersForConsolidation(gridDataTag, row, rowIndex, title);
				break;
			case 4:	// custom group
				rowIndex = renderColTitlesAndHeadersForCustomGroup(gridDataTag, row, rowIndex, title);
				break;
			case 2:	// dimension
				rowIndex = renderColTitlesAndHeadersForDimension(gridDataTag, row, rowIndex, title);
				break;
			case 3:	// metrics
				rowIndex = renderColTitlesAndHeadersForMetrics(gridDataTag, row, rowIndex, title);
				break;
			}
			
			// A fresh row tag is opened only while header rows remain, so no empty trailing row is
			// left when a title fills the final row.
			if (rowIndex < endRow)
				row = gridDataTag.addChild(ROW_TAG_NAME);
		}
	}
	
	private int getColHeaderRows() {
		return getWebReportGrid().getColumnHeaders().size();
	}
	
	private int getEndRowForColTitleRendering() {
		
		// Math.max keeps the result at zero when there are row units but no column header rows.
		if (hasUnitsOnRows())
			return Math.max(0, getColHeaderRows() - 1);
		else
			return getColHeaderRows();
	}
		

	private int renderColTitlesAndHeadersForMetrics(Tag gridDataTag, Tag row, int rowIndex, WebTitle title) throws WebObjectsException {

		int rowIndexExtent = getEndRowForColTitleRendering();
		// The title cell's row span is clipped to the rows left before the extent: span 3 with 2
		// rows left gives a row span of 2.
		int rowsLeft = rowIndexExtent - rowIndex;
		
		int span = title.getSpan();
		addTitleCell(row, (rowsLeft < span) ? rowsLeft : span, 1, 
					 EnumCellType.MetricsHeader, title.getCssClass(), getMetricsString());
		
		Tag currentRow = row;
		int currentRowIndex = rowIndex;
		
		// add header cells for this unit
		for (int i = 0; i < span; i++) {
			// Render the metrics unit's column headers
			if (currentRowIndex < rowIndexExtent) {
				// The first header row shares the row tag that already holds the title; each later
				// one gets a new row tag.
				if (currentRowIndex > rowIndex)
					currentRow = gridDataTag.addChild(ROW_TAG_NAME);
				renderColHeaderRow(currentRow, getWebReportGrid().getColumnHeaders().get(currentRowIndex));
				currentRowIndex++;
			} else {
				break;
			}
		}

		// Returns the index after the last header row written, which the caller compares with
		// endRow.
		return currentRowIndex;
	}
	
	/**
	 * Same row layout as the metrics case, but the title text is the unit's alias or name and the
	 * cell carries the rfd mapped from the title target's ID.
	 */
	private int renderColTitlesAndHeadersForCustomGroup(Tag gridDataTag, Tag row, int rowIndex, WebTitle title) throws WebObjectsException {

		int rowIndexExtent = getEndRowForColTitleRendering();
		int rowsLeft = rowIndexExtent - rowIndex;

		int span = title.getSpan();
		addTitleCell(row, (rowsLeft < span) ? rowsLeft : span, 1,
				 EnumCellType.CustomGroupHeader, title.getCssClass(), getTemplateUnitName(title.getWebTemplateUnit()),
				 title.getTarget().getID());

		Tag currentRow = row;
		int currentRowIndex = rowIndex;

		// add header cells for this unit
		for (int i = 0; i < span; i++) {
			// Render the custom groups unit's column headers
			if (currentRowIndex < rowIndexExtent) {
				if (currentRowIndex > rowIndex)
					currentRow = gridDataTag.addChild(ROW_TAG_NAME);
				renderColHeaderRow(currentRow, getWebReportGrid().getColumnHeaders().get(currentRowIndex));
				currentRowIndex++;
			} else {
				break;
			}
		}

		return currentRowIndex;
	}

	
	/**
	 * Same row layout as the metrics case, with the unit's alias or name as text and the rfd
	 * mapped from the title target's ID.
	 */
	private int renderColTitlesAndHeadersForConsolidation(Tag gridDataTag, Tag row, int rowIndex, WebTitle title) throws WebObjectsException {

		int rowIndexExtent = getEndRowForColTitleRendering();
		int rowsLeft = rowIndexExtent - rowIndex;

		int span = title.getSpan();
		addTitleCell(row, (rowsLeft < span) ? rowsLeft : span, 1,
				 EnumCellType.ConsolidationHeader, title.getCssClass(), getTemplateUnitName(title.getWebTemplateUnit()),
				 title.getTarget().getID());

		Tag currentRow = row;
		int currentRowIndex = rowIndex;

		// add header cells for this unit
		for (int i = 0; i < span; i++) {
			// Render the consolidations unit's column headers
			if (currentRowIndex < rowIndexExtent) {
				if (currentRowIndex > rowIndex)
					currentRow = gridDataTag.addChild(ROW_TAG_NAME);
				renderColHeaderRow(currentRow, getWebReportGrid().getColumnHeaders().get(currentRowIndex));
				currentRowIndex++;
			} else {
				break;
			}
		}

		return currentRowIndex;
	}

	
	/**
	 * Delegates with the title's own target, subtitles and unit name; the dimension case calls the
	 * same overload once per subtitle.
	 */
	private int renderColTitlesAndHeadersForAttribute(Tag gridDataTag, Tag row, int rowIndex, WebTitle title) throws WebObjectsException, WebBeanException {

		return renderColTitlesAndHeadersForAttribute(gridDataTag, row, rowIndex, title, title.getTarget(),
													 title.getGridSubTitles(),
													 getTemplateUnitName(title.getWebTemplateUnit()));
	}

	
	private int renderColTitlesAndHeadersForDimension(Tag gridDataTag, Tag row, int rowIndex, WebTitle title) throws WebObjectsException, WebBeanException {

		int rowIndexExtent = getEndRowForColTitleRendering();
		
		// Each subtitle is rendered as an attribute starting at currentRowIndex; rendering stops
		// once the extent is reached, otherwise the next subtitle starts on a new row tag.
		WebSubTitles subTitles = title.getGridSubTitles();
		Tag currentRow = row; 
		int currentRowIndex = rowIndex;
		for (int i = 0; i < subTitles.size(); i++) {
			
			WebSubTitle subtitle = subTitles.get(i);
			currentRowIndex = renderColTitlesAndHeadersForAttribute(gridDataTag, currentRow, currentRowIndex, 
														   title,
														   subtitle.getTarget(), subtitle.getSubTitles(),
														   subtitle.getName());
			
			if (currentRowIndex == rowIndexExtent)
				break;
			currentRow = gridDataTag.addChild(ROW_TAG_NAME);
		}
		
		return currentRowIndex;
	}

	
	private int renderColTitlesAndHeadersForAttribute(Tag gridDataTag, Tag row, int rowIndex,
													  WebTitle title,
													  WebObjectInfo titleTarget, WebSubTitles subTitles,
													  String titleName) throws WebObjectsException, WebBeanException {

		int rowIndexExtent = getEndRowForColTitleRendering();
		int rowsLeft = rowIndexExtent - rowIndex;

		int numSubTitles = subTitles.size();
		// One title cell spans several rows only when there are at least two subtitles, forms are
		// not shown and at least two rows remain; e.g. three subtitles with two rows left give a
		// title with row span 2.
		boolean createUnifiedTitle = (numSubTitles > 1 && !isShowAttributeForms() && rowsLeft > 1);

		if (createUnifiedTitle) {
			addTitleCell(row, (rowsLeft < numSubTitles) ? rowsLeft : numSubTitles, 1,
					 EnumCellType.AttributeHeader, title.getCssClass(), titleName, titleTarget.getID());
		}
			
		Tag currentRow = row;
		int currentRowIndex = rowIndex;
		int i = 0;
		while(i < subTitles.size()) {
			// Render the attributes column titles and corresponding element headers
			if (currentRowIndex < rowIndexExtent) {
				if (currentRowIndex > rowIndex)
					currentRow = gridDataTag.addChild(ROW_TAG_NAME);

				// Without a unified title each header row gets its own one-row title cell; when
				// forms are shown and there are several, the text adds the form name and the cell
				// carries an frfd for the attribute and form pair.
				if (!createUnifiedTitle) {
					WebSubTitle subTitle = subTitles.get(i);
					if (numSubTitles > 1 && isShowAttributeForms())
						addTitleCell(currentRow, 1, 1, 
								 EnumCellType.AttributeHeader, title.getCssClass(), titleName + " " + subTitle.getTarget().getName(),
								 titleTarget.getID(), subTitle.getTarget().getID());
					else
						addTitleCell(currentRow, 1, 1,
								 EnumCellType.AttributeHeader, title.getCssClass(), titleName, titleTarget.getID());
				}

				// Each subtitle consumes exactly one column header row, so i and currentRowIndex
				// advance together.
				renderColHeaderRow(currentRow, getWebReportGrid().getColumnHeaders().get(currentRowIndex));
				currentRowIndex++;
				i++;
			} else {
				break;
			}
		}

		return currentRowIndex;
	}

	
	private void renderRowTitleAndColHeaderRow(Tag gridData) throws WebObjectsException, WebBeanException {
		// Row titles are written first and the last column header row follows on the same row tag;
		// with no units on either axis only that header row is written.
		Tag rowTag = gridData.addChild(ROW_TAG_NAME);
		
		// titles and row headers
		if (hasUnitsOnRows()) {
			renderRowTitles(rowTag);
			
			// column header
			WebGridHeaders colHeaders = getWebReportGrid().getColumnHeaders();
			if (colHeaders.size() > 0)
				renderColHeaderRow(rowTag, colHeaders.get(colHeaders.size() - 1));
			
		} else if (!hasUnitsOnCols()) {
			// column header only if there are no titles on columns
			WebGridHeaders colHeaders = getWebReportGrid().getColumnHeaders();
			if (colHeaders.size() > 0)
				renderColHeaderRow(rowTag, colHeaders.get(colHeaders.size() - 1));
		}
	}	

	
	private Tag addCell(Tag row, int rowSpan, int colSpan, int cellType, String cssClass, String value, String cellTagName) {
		// The short form passes rowSpan as the total span, so trs is never written, and index 0
		// and page span 1 leave out rspi and pcrs.
		return addCell(row, rowSpan, colSpan, cellType, cssClass, value, cellTagName, rowSpan, 0, 1);
	}
	
	private Tag addCell(Tag row, int rowSpan, int colSpan, int cellType, String cssClass, String value, String cellTagName,
			int totalRowSpan, int rowSpanIndex, int pageSpan) {
		
		Tag cell = row.addChild(cellTagName);
		if (value != null)
			cell.addTextChild(value, true);
		
		// MetricValue cells omit tp; every other type writes its decimal value, e.g.
		// AttributeHeader as 65538.
		if (cellType != EnumCellType.MetricValue)
			cell.setAttribute("tp", String.valueOf(cellType));
		
		if (!StringUtils.isEmpty(cssClass)) {
			//css class name can have number as first char which doesn't comply to xml attribute constraint for mobile client.
			cssClass = _context.getMobileStyleManager().fixStyleID(cssClass);
			cell.setAttribute("stid", cssClass);
		}
		
		// Span attributes are written only when they differ from the defaults: rowSpan 2,
		// totalRowSpan 5, rowSpanIndex 3 and pageSpan 1 produce rs=2, trs=5 and rspi=3 with no
		// pcrs.
		if (rowSpan > 1)
			cell.setAttribute("rs", String.valueOf(rowSpan)); 
		if (totalRowSpan >= 1 && totalRowSpan != rowSpan)
			cell.setAttribute("trs", String.valueOf(totalRowSpan));
		
		if (rowSpanIndex > 0)
			cell.setAttribute("rspi", String.valueOf(rowSpanIndex)); 
		
		if (pageSpan > 1)
			cell.setAttribute("pcrs", String.valueOf(pageSpan)); 
		
		if (colSpan > 1)
			cell.setAttribute("cs", String.valueOf(colSpan));  
		return cell;
	}
	
	
	private Tag addRowValueCell(Tag row, WebRowValue rowValue) {
		
		Tag cell;
		// Four cases by semantics. For 3 and 10 the text may be the raw value while rv holds the
		// formatted one. For 4 and 12 the text is formatted and rv raw. Semantics accepted by
		// isDate send the formatted value as both, and anything else sends neither sm nor rv.
		if (rowValue.getSemantics() == 3 || rowValue.getSemantics() == 10) {
			String value = 
				(_sendRawValues.getValue() == Boolean.TRUE && StringUtils.isNotEmpty(rowValue.getRawValue()))?
							rowValue.getRawValue() : rowValue.getValue();
			cell = addValueCell(row, 1, 1, EnumCellType.MetricValue, rowValue.getCssClass(), value,
					rowValue.getSemantics(), rowValue.getValue());
		} else if (rowValue.getSemantics() == 4 || rowValue.getSemantics() == 12) {
			cell = addValueCell(row, 1, 1, EnumCellType.MetricValue, rowValue.getCssClass(), rowValue.getValue(),
					rowValue.getSemantics(), rowValue.getRawValue());
		} else if (isDate(rowValue.getSemantics())) {
			cell = addValueCell(row, 1, 1, EnumCellType.MetricValue,  rowValue.getCssClass(), rowValue.getValue(), 
								rowValue.getSemantics(), rowValue.getValue());
		} else {
			//Alway send raw value if raw values available in raw grid data when send raw value is turned on.
			String value = 
				(_sendRawValues.getValue() == Boolean.TRUE && StringUtils.isNotEmpty(rowValue.getRawValue()))?
							rowValue.getRawValue() : rowValue.getValue();
			cell = addValueCell(row, 1, 1, EnumCellType.MetricValue,  rowValue.getCssClass(), value);
		}
		return cell;
	}
		
	private Tag addEmptyHeaderCell(Tag row, int rowSpan, int colSpan, WebHeader header, int rowSpanIndex, int pageSpan) {
		// Sentinel spans become the header's own spans; the total row span is always the header's,
		// so trs appears whenever a given row span differs from it.
		return addValueCell(row, (rowSpan == HEADER_ROW_SPAN) ? header.getRowSpan() : rowSpan,
							  (colSpan == HEADER_COL_SPAN) ? header.getColSpan() : colSpan,
							  EnumCellType.EmptyCellHeader, header.getCssClass(), header.getDisplayName(),
							  0, null,
							  header.getRowSpan(), rowSpanIndex, pageSpan);
	}
		
	
	private Tag addMetricHeaderCell(Tag row, int rowSpan, int colSpan, WebHeader header, int rowSpanIndex, int pageSpan) throws WebObjectsException {
		Tag cellTag = addHeaderCell(row, rowSpan, colSpan, EnumCellType.MetricHeader, header, rowSpanIndex, pageSpan);
		// The rfd comes from the metric's object ID through the object map; the header must be a
		// WebMetricHeader or the cast throws.
		cellTag.setAttribute("rfd", getRfdForObject(((WebMetricHeader)header).getWebMetric().getID()));
		return cellTag;
	}
	

	private Tag addHeaderCell(Tag row, int rowSpan, int colSpan, int cellType, WebHeader header, int rowSpanIndex, int pageSpan) throws WebObjectsException {
		
		// Total headers are written as SubtotalElement whatever cell type the caller passed.
		if (header.isTotal()) {
			cellType = EnumCellType.SubtotalElement;
		}
		Tag cellTag;
		String value = null;
		rowSpan = (rowSpan == HEADER_ROW_SPAN) ? header.getRowSpan() : rowSpan;
		colSpan = (colSpan == HEADER_COL_SPAN) ? header.getColSpan() : colSpan;
		
		// Only date semantics and semantics 12 carry sm and the raw value; other headers send
		// their display text alone.
		if (isDate(header.getSemantics()) || header.getSemantics() == 12) {
			cellTag = addValueCell(row, rowSpan, colSpan, cellType,  header.getCssClass(), header.getDisplayName(),
					header.getSemantics(), header.getRawValue(),
					header.getRowSpan(), rowSpanIndex, pageSpan);
		} else {
			cellTag = addValueCell(row, rowSpan, colSpan, cellType,  header.getCssClass(), header.getDisplayName(),
					0, null,
					header.getRowSpan(), rowSpanIndex, pageSpan);
		}
		// The id comes from the context's element ID map, the same map doStartPage uses for
		// page-by elements.
		cellTag.setAttribute("id", _context.getElementIDMap().getRfd(header));
		
		return cellTag;
	}
	

	private Tag addValueCell(Tag row, int rowSpan, int colSpan, int cellType, String cssClass, String value) {
		return addValueCell(row, rowSpan, colSpan, cellType,  cssClass, value,
				0, null);
		   
	}
	
	
	private Tag addValueCell(Tag row, int rowSpan, int colSpan,
							int cellType, String cssClass, String value,
							int semantics, String rawValue) {
		// Uses rowSpan as the total span, so trs is left off and the cell has no span index or
		// page span.
		return addValueCell(row, rowSpan, colSpan, cellType,  cssClass, value,
				semantics, rawValue,
				rowSpan, 0, 1);
	}
	

	private Tag addValueCell(Tag row, int rowSpan, int colSpan,
			int cellType, String cssClass, String value,
			int semantics, String rawValue,
			int totalRowSpan, int rowSpanIndex, int pageSpan) {
		
		Tag cell = addCell(row, rowSpan, colSpan, cellType, cssClass, value, VALUE_TAG_NAME, 
						   totalRowSpan, rowSpanIndex, pageSpan);
		
		// A semantics of 0 is what callers pass for none and writes no sm; rv is XML-escaped
		// before being set.
		if (semantics != 0)
		   cell.setAttribute("sm", String.valueOf(semantics));
		
		if (rawValue != null)
			cell.setAttribute("rv", XMLUtils.escapeString(rawValue));
		
		return cell;
	}
	

	private Tag addTitleCell(Tag row, int rowSpan, int colSpan, int cellType, String cssClass, String value) {
		return addTitleCell(row, rowSpan, colSpan, cellType,  cssClass, value, null, null);
	}
	
	private Tag addTitleCell(Tag row, int rowSpan, int colSpan, int cellType, String cssClass, String value, String id) {
		return addTitleCell(row, rowSpan, colSpan, cellType,  cssClass, value, id, null);
	}
	
	private Tag addTitleCell(Tag row, int rowSpan, int colSpan, int cellType, String cssClass, String value, String id, String secondId) {
		Tag cell = addCell(row, rowSpan, colSpan, cellType, cssClass, value, HEADER_VALUE_TAG_NAME);
		// rfd is written only for a non-empty id, and frfd additionally needs a second id; the
		// frfd key is both IDs concatenated.
		if (!StringUtils.isEmpty(id)) {
			cell.setAttribute("rfd", getRfdForObject(id));
			if (!StringUtils.isEmpty(secondId))
				cell.setAttribute("frfd", getRfdForObject(id, secondId));
		}
		return cell;
	}
	

	private int getHeaderRows() {
		// Counts column header rows, raised to 1 when there are row units so a row exists for the
		// row title cells; the result feeds hcn and cn.
		int headerRows = (getWebReportGrid() == null) ? 0 : getWebReportGrid().getColumnHeaders().size();
		
		if (headerRows == 0 && hasUnitsOnRows()) {
			headerRows = 1; // render at least one row for row title proxies
		}
			
		return headerRows;
	}
	
	
	private void renderColHeaderRow(Tag row, WebHeaders headers) throws WebObjectsException {

		for (int i = 0, size = headers.size(); i < size; i++) {
			renderColHeader(row, headers.get(i));
		}
	}
	
	
	private void renderHeader(Tag row, WebHeader header, int rowSpan, int colSpan, int rowSpanIndex, int pageSpan) throws WebObjectsException {
		
		// The cell type follows the header's title type; custom group headers whose parent lies in
		// the same unit are written as items, others as groups, and any other type becomes an
		// empty cell.
		switch (header.getTitle().getType()) {
		case 1:	// attribute
		case 2:	// dimension
			addHeaderCell(row, rowSpan, colSpan, EnumCellType.AttributeElement, header, rowSpanIndex, pageSpan);
			break;

		case 5:	// consolidation
			addHeaderCell(row, rowSpan, colSpan, EnumCellType.ConsolidationElement, header, rowSpanIndex, pageSpan);
			break;

		case 4:	// custom group
			if (header.getParent() != null && header.getParent().getUnitIndex() == header.getUnitIndex())
				addHeaderCell(row, rowSpan, colSpan, EnumCellType.CustomGroupItemElement, header, rowSpanIndex, pageSpan);
			else
				addHeaderCell(row, rowSpan, colSpan, EnumCellType.CustomGroupElement, header, rowSpanIndex, pageSpan);
			break;

		case 3:	// metrics
			addMetricHeaderCell(row, rowSpan, colSpan, header, rowSpanIndex, pageSpan);
			break;

		default:
			addEmptyHeaderCell(row, rowSpan, colSpan, header, rowSpanIndex, pageSpan);
			break;
		}
	}
	
	
	private void renderColHeader(Tag row, WebHeader header) throws WebObjectsException {

		// Merged headers give one cell with the header's own spans; otherwise a header with column
		// span 3 is repeated as three cells of span 1.
		if (isMergeColHeaders())
			renderHeader(row, header, HEADER_ROW_SPAN, HEADER_COL_SPAN, 0, 1);
		else {
			for (int i = 0, numCols = header.getColSpan(); i < numCols; i++) {
				renderHeader(row, header, HEADER_ROW_SPAN, 1, 0, 1);
			}
		}
	}
	
	
	private boolean isMergeColHeaders() {
		return getViewBean().isFeatureAvailable("check-merge-col-header");
	}

	
	private String getMetricsString() {
		
		// Falls back to a literal label when the message lookup returns "ERROR".
		String strMetrics = _bean.getMessageString("mstrWeb.3582");
		if (strMetrics.equals("ERROR"))
			strMetrics = "Metrics";
		return strMetrics;
	}
	
	
	private boolean isShowAttributeForms() throws WebObjectsException, WebBeanException {

		// True only when the LongNames template property equals "-1"; any other value keeps form
		// names out of the titles.
		String longNames = getPropertyValue("Template Formatting", "LongNames");
		return longNames.equals("-1");
	}
	

	// This gets the object IDs and ensures they are properly mapped to short IDs
	private String getRfdForObject(String id) {
		return getRfdForObject(id, "");
	}
	
	private String getRfdForObject(String id, String id2) {
		// Keys are the IDs concatenated, so the one-argument form looks up the ID alone.
		return _context.getObjectMap().get(id + id2);
	}
	
	
	private void renderRowTitles(Tag row) throws WebObjectsException, WebBeanException {
		
		// headerIndex counts row-header columns consumed; each handler returns it advanced by the
		// columns its titles cover.
		RowTitleIterator titleIter = new RowTitleIterator(getWebReportGrid().getRowTitles());
		int headerIndex = 0;
		
		while (titleIter.hasNext()) {
			WebTitle title = titleIter.next();
			
			switch (title.getType()) {
			case 1:	// attribute
				headerIndex = renderRowTitlesForAttribute(row, headerIndex, title);
				break;
			case 5:	// consolidation
				headerIndex = renderRowTitlesForConsolidation(row, headerIndex, title);
				break;
			case 4:	// custom group
				headerIndex = renderRowTitlesForCustomGroup(row, headerIndex, title);
				break;
			case 2:	// dimension
				headerIndex = renderRowTitlesForDimension(row, headerIndex, title);
				break;
			case 3:	// metrics
				headerIndex = renderRowTitlesForMetrics(row, headerIndex, title);
				break;
			}
		}
	}

	
	private int renderRowTitlesForMetrics(Tag row, int headerIndex, WebTitle title) throws WebObjectsException {
		// One title cell spanning all columns of the metrics unit.
		addTitleCell(row, 1, title.getSpan(), EnumCellType.MetricsHeader, title.getCssClass(), getMetricsString());
		return headerIndex + title.getSpan();
	}
	

	private int renderRowTitlesForCustomGroup(Tag row, int headerIndex, WebTitle title) throws WebObjectsException {
		// One title cell spanning the unit's columns, named by alias or name and carrying the
		// target's rfd.
		addTitleCell(row, 1, title.getSpan(), EnumCellType.CustomGroupHeader, title.getCssClass(), getTemplateUnitName(title.getWebTemplateUnit()),
				 title.getTarget().getID());
		return headerIndex + title.getSpan();
	}
	

	private int renderRowTitlesForConsolidation(Tag row, int headerIndex, WebTitle title) throws WebObjectsException {
		addTitleCell(row, 1, title.getSpan(), EnumCellType.ConsolidationHeader, title.getCssClass(), getTemplateUnitName(title.getWebTemplateUnit()),
				 title.getTarget().getID());
		return headerIndex + title.getSpan();
	}
	

	private int renderRowTitlesForAttribute(Tag row, int headerIndex, WebTitle title) throws WebObjectsException, WebBeanException {
		return renderRowTitlesForAttribute(row, headerIndex, title, title.getTarget(), title.getGridSubTitles(), getTemplateUnitName(title.getWebTemplateUnit()));
	}
	

	private int renderRowTitlesForDimension(Tag row, int headerIndex, WebTitle title) throws WebObjectsException, WebBeanException {
		
		// Each subtitle of the dimension is treated as its own attribute, all written onto the
		// same row tag.
		WebSubTitles subtitles = title.getGridSubTitles();
		int currentIndex = headerIndex;
		for (int j = 0; j < subtitles.size(); j++) {
			WebSubTitle subtitle = subtitles.get(j);
			currentIndex = renderRowTitlesForAttribute(row, currentIndex, title, subtitle.getTarget(), subtitle.getSubTitles(), subtitle.getName());
		}
		return currentIndex;
	}

	
	private int renderRowTitlesForAttribute(Tag row, int headerIndex, WebTitle title,
										  WebObjectInfo titleInfo, WebSubTitles subtitles,
										  String titleName) throws WebObjectsException, WebBeanException {
		
		int numSubtitles = subtitles.size();
		// Unless several forms are shown, one title cell spans all subtitles' columns; e.g. two
		// hidden forms give one cell with cs=2, while two shown forms give two cells with the form
		// names appended.
		boolean createUnifiedTitle = !(numSubtitles > 1 && isShowAttributeForms());
		if (createUnifiedTitle) {
			addTitleCell(row, 1, numSubtitles, EnumCellType.AttributeHeader, title.getCssClass(), 
						 			titleName, titleInfo.getID()); 
		} else {
			for (int i = 0; i < numSubtitles; i++) {
				WebSubTitle subtitle = subtitles.get(i);
				WebObjectInfo subInfo = subtitle.getTarget();
				addTitleCell(row, 1, 1, EnumCellType.AttributeHeader, title.getCssClass(), titleName + " " + subInfo.getName(),
							 titleInfo.getID(), subInfo.getID());
			}
		}
		// Advances by one column per subtitle whichever way the titles were drawn.
		return headerIndex + numSubtitles;
	}

	@Override
	String getTemplateUnitName(WebTemplateUnit unit) {
		// The alias wins when non-empty; otherwise the unit name is used.
		return (StringUtils.isNotEmpty(unit.getAlias())) ? unit.getAlias() : unit.getName();
	}


	// Other common utility methods

    private interface EnumCellType {
		/**
		 * Element and value types use low bits; header types also set HeaderBitMask, so that bit
		 * separates header types from element types.
		 */
		public static final int MetricValue					= 0x01;
		public static final int AttributeElement			= 0x02;
		public static final int ConsolidationElement		= 0x04;
		public static final int CustomGroupElement			= 0x08;
		public static final int CustomGroupItemElement		= 0x10;
		public static final int SubtotalElement				= 0x20;
		
		public static final int HeaderBitMask				= 0x10000;
		public static final int MetricHeader				= HeaderBitMask | 0x01;
		public static final int AttributeHeader				= HeaderBitMask | 0x02;
		public static final int ConsolidationHeader			= HeaderBitMask | 0x04;
		public static final int CustomGroupHeader			= HeaderBitMask | 0x08;
		public static final int CustomGroupItemHeader		= HeaderBitMask | 0x10;
		public static final int MetricsHeader				= HeaderBitMask | 0x40;
		public static final int EmptyCellHeader				= HeaderBitMask | 0x80;
    }
    
	/**
	 * Index-based iterator over the row titles; next past the end throws NoSuchElementException.
	 */
	private static class RowTitleIterator {
		private WebGridTitles _titles;
		private int _idx = 0;
		
		public RowTitleIterator(WebGridTitles titles) {
			_titles = titles;
		}
		
		public boolean hasNext() {
			return _idx < _titles.size();
		}
		
		public WebTitle next() {
			if (_idx < _titles.size())
				return _titles.get(_idx++);
			else
				throw new NoSuchElementException();
		}
	}
    

	/**
	 * This structure is only used when walking the grid's row headers in order to build
	 * each row of the result set.  Basically it stores information about the previous
	 * row header values, along with when the row ends.  This structure storage is required
	 * when computing the various cell row spans, etc.
	 */
    private static class SpanningCellInfo {
        /**
         * -1 makes every column start a new header on row 0; afterwards it is the last row index
         * the stored header covers.
         */
        public int		EndRowNdx			= -1;
        public int		ColSpan				= 1;
        public WebHeader	Header;
        /**
         * Row span of the header stored before the current one; it is passed on as the page span
         * and so written as pcrs when above 1.
         */
        public int		PreviousRowSpan		= 1;
        public int		RowSpan				= 1;
    }
    

	// The interface DataProcessorCallback is the abstraction for iterating thru the grid data.
    private interface DataProcessorCallback {
		/**
		 * Calls come in this order: startPage, startChunk, then for each row startRow,
		 * visitRowHeader per header cell, visitGridRow and endRow; endChunk and startChunk close
		 * and reopen at the row limit, and endChunk then endPage finish.
		 */
		void startPage();
		void startChunk() throws WebObjectsException, WebBeanException;
		void startRow();
		void visitRowHeader(WebHeader header, int rowSpan, int rowSpanIndex, int rowSpanTotal, int colSpan)  throws WebObjectsException, WebBeanException;
		void visitGridRow(WebRow row);
		void endRow();
		void endChunk();
		void endPage(WebHeader nextHeader);
    }
    
    private class DataProcessorCallbackImpl implements DataProcessorCallback {
		
    	/**
    	 * One grid_data tag per finished chunk, in order.
    	 */
    	private List _pageList = new ArrayList();
    	private Tag _gridDataTag;
    	private Tag _rowTag;
    	private int _chunkRowCount;
    	/**
    	 * Rows in chunks finished so far on this page; startChunk writes it as bb, the row offset
    	 * of the new chunk.
    	 */
    	private int _pageRowCount;
    	private int _pageChunkCount;
    	
		@Override
		public void startPage() {
			_pageRowCount = 0;
			_pageChunkCount = 0;
			// Opens the page-map page to which endChunk adds chunks.
			doStartPage();
		}

		@Override
		public void startChunk() throws WebObjectsException, WebBeanException {
			// Each chunk repeats the titles and column headers so it can be rendered on its own;
			// with a limit of 50 the second chunk gets bb=50.
			_chunkRowCount = 0;
			_gridDataTag = getTagsFactory().newTag(GRID_DATA_TAG_NAME);
			_gridDataTag.setAttribute("hcn", String.valueOf(getHeaderRows()));
			_gridDataTag.setAttribute("bb", String.valueOf(_pageRowCount));
			// isf is "1" only when sendRawValues is Boolean.FALSE.
			_gridDataTag.setAttribute("isf", (_sendRawValues.getValue() == Boolean.FALSE) ? "1" : "0");
			
			renderTitlesAndColHeaders(_gridDataTag);
		}
		
		@Override
		public void startRow() {
			_rowTag = _gridDataTag.addChild(ROW_TAG_NAME);
			// Counts only rows that were actually opened.
			_chunkRowCount++;
		}

		@Override
		public void visitRowHeader(WebHeader header, int rowSpan, int rowSpanIndex, int rowSpanPage, int colSpan)  throws WebObjectsException, WebBeanException {			
			renderHeader(_rowTag, header, rowSpan, colSpan, rowSpanIndex, rowSpanPage);
		}
		
		@Override
		public void visitGridRow(WebRow row) {
			// Without row units, an empty cell stands in for the row-header area ahead of the
			// values.
			if (!hasUnitsOnRows())
				addCell(_rowTag, 1, 1, EnumCellType.EmptyCellHeader, getWebReportGrid().getRowHeaders().getCssClass(), "", VALUE_TAG_NAME);
			
			// Write out each value of the grid row
			for (int i = 0, numVals = row.size(); i < numVals; i++) {
				addRowValueCell(_rowTag, row.get(i));
			}
		}
		
		@Override
		public void endRow() {}

		@Override
		public void endChunk() {
			// Set pageRowCount and chunkIndex attributes
			_pageRowCount += _chunkRowCount;
			_pageChunkCount++;
			// cidx is zero-based: the first chunk of the page gets 0.
			_gridDataTag.setAttribute("cidx", String.valueOf(_pageChunkCount-1));

			// Set rowCount attribute and add the chunk to the page map
			_gridDataTag.setAttribute("cn", String.valueOf(_chunkRowCount + getHeaderRows()));
			// cn, set just above, counts data rows plus header rows, e.g. 50 rows with 2 header
			// rows give cn=52.
			_pageList.add(_gridDataTag);
			
			// Relies on startPage having opened a page, so the chunk lands on the current page.
			_context.getPageMap().addChunkToCurrentPage();
		}
		
		@Override
		public void endPage(WebHeader nextPageHeader) {}
		
		
		/**
		 * Returns the live list, which renderXml then annotates and may clear.
		 */
		public List getGridChunks() throws WebObjectsException {			
			return _pageList;
		}
		
		public int getPageRowCount() {
			return _pageRowCount;
		}
    }
    
    
    private class DataProcessor {

    	private DataProcessorCallback _callback;
    	
    	private final int _nonPageByCols;
    	private final SpanningCellInfo[] _nonPageByColData;
    	
    	DataProcessor() {
			// One SpanningCellInfo per row-header column, sized from the cached count.
			_nonPageByCols = getRowHeaderCols();
    	
			_nonPageByColData = new SpanningCellInfo[_nonPageByCols];
			for (int i = 0; i < _nonPageByCols; i++)
				_nonPageByColData[i] = new SpanningCellInfo();
    	}
    	
    	public void processGrid(DataProcessorCallback callback) throws WebObjectsException, WebBeanException {
    		_callback = callback;
    		// Styles are registered before any row is rendered; the cells then pass their CSS
    		// classes through the same style manager.
    		processStyles();
    		processRows();
    	}
    	
    	private void processStyles() {
    		
    		MobileChunkedAppContext context = (MobileChunkedAppContext) getViewBean().getBeanContext();
    		// The translation map is reset before this grid's formats are added, each under its
    		// key plus the helper's suffix.
    		context.getMobileStyleManager().resetTranslationMap();
    		
    		WebCSSHelper cssHelper = getWebGridData().getCSSHelper();
    		Map formatMap = cssHelper.getFormats(4095);

    		Iterator iterator = formatMap.entrySet().iterator(); 
    		while (iterator.hasNext()) { 
    			Map.Entry entry = (Map.Entry) iterator.next();
    			context.getMobileStyleManager().addStyle((WebFormat) entry.getValue(), (String) entry.getKey() + cssHelper.getSuffix());
    		}
    	}
    	
    	
    	/**
    	 * This method walks thru the rows of the grid data object.
    	 * @exception WebBeanException
    	 * @exception WebObjectsException
    	 */
    	private void processRows() throws WebObjectsException, WebBeanException {

    		// Stays null; the endPage implementation ignores it.
    		WebHeader nextPageHeaders = null;
    		WebGridRows gridRows = (getWebReportGrid() != null) ? getWebReportGrid().getGridRows() : null;

    		// A page and the first chunk are opened before any row, so even an empty grid yields
    		// one chunk with its headers.
    		_callback.startPage();
			_callback.startChunk();

    		// No row tags are written when there are no row-header columns and no data values.
    		boolean delDataRows = (_nonPageByCols <= 0) && 
			(gridRows == null || (gridRows.size() <= 0) || 
					(gridRows.get(0).size() <= 0));
    		
    		int chunkRowCount = 0;
    		// -1 keeps every row in one chunk, because the break below needs a positive limit.
    		int totalRowsInChunk = getChunkRowLimit();
        
    		int numOfIterators = _nonPageByCols;
    		int[] spanningRowCountForCell = new int[numOfIterators];
    		Arrays.fill(spanningRowCountForCell, 1);
        
    		int currentRowCount = 0;
    		while (gridRows != null && currentRowCount < gridRows.size()) {
    			WebRow objRow = gridRows.get(currentRowCount);
    			WebHeaders rowHeaders = objRow.getHeaderElements();
    			
    			int rowHeaderCnt = rowHeaders.size();
    			int currentNonPageByColIndex = 0;
    			int nonPageByIndex = 0;
                    
    			// Check for Chunk Limits
    			if (totalRowsInChunk > 0 && !delDataRows && chunkRowCount == totalRowsInChunk) {
    				// With a limit of 2 and 5 rows, chunks end after rows 2 and 4, and the final
    				// endChunk closes the last chunk with 1 row.
    				_callback.endChunk();
    				_callback.startChunk();
    				chunkRowCount = 0;
    			}
    			
    			// start a row tag only when data rows are rendered
    			if (!delDataRows){  
    				_callback.startRow();
    			}
    			
    			// Walk through row headers
    			while (currentNonPageByColIndex < _nonPageByCols && nonPageByIndex < rowHeaderCnt) {
    				// A column slot starts a new header once the previous header's rows are past;
    				// otherwise its header still spans this row.
    				if (_nonPageByColData[currentNonPageByColIndex].EndRowNdx < currentRowCount ) {
    					// Regular non page-by element or first page-by header of the page
    					WebHeader nonPageByHeader = rowHeaders.get(nonPageByIndex);

    					// Totals that repeat their parent take no slot of their own; they are
    					// folded into the preceding header's column span below, and only
    					// nonPageByIndex advances past them.
    					if (!(nonPageByHeader.isSameAsParent() && nonPageByHeader.isTotal())) {
    						// E.g. a header starting at row 4 with row span 3 covers rows 4 to 6,
    						// so EndRowNdx becomes 6.
    						_nonPageByColData[currentNonPageByColIndex].EndRowNdx = currentRowCount + nonPageByHeader.getRowSpan()-1;
                                                    
    						// Save previous rowspan before updating current one
    						_nonPageByColData[currentNonPageByColIndex].PreviousRowSpan = _nonPageByColData[currentNonPageByColIndex].RowSpan;
    						
    						_nonPageByColData[currentNonPageByColIndex].RowSpan = nonPageByHeader.getRowSpan();
    						_nonPageByColData[currentNonPageByColIndex].ColSpan = nonPageByHeader.getColSpan();
    						_nonPageByColData[currentNonPageByColIndex].Header = nonPageByHeader;
                                                        
    						// Compute ColSpan for subtotals
    						for (int i = nonPageByIndex+1; i < rowHeaderCnt; i++) {
    							// Following same-as-parent totals widen this cell, e.g. a header
    							// of span 1 followed by two such totals of span 1 gets ColSpan 3.
    							WebHeader header = rowHeaders.get(i);
    							if (header.isSameAsParent() && header.isTotal()) {
    								_nonPageByColData[currentNonPageByColIndex].ColSpan += header.getColSpan();
    							} else {
    								break;
    							}
    						}
                    		
    						// The row span is clipped to the rows left in the chunk: span 5 with a
    						// limit of 10 and 8 rows used renders 2 rows.
    						int rowsToRender = Math.min(nonPageByHeader.getRowSpan(), totalRowsInChunk-chunkRowCount);
    						_callback.visitRowHeader(_nonPageByColData[currentNonPageByColIndex].Header, rowsToRender,
    								0, _nonPageByColData[currentNonPageByColIndex].PreviousRowSpan, _nonPageByColData[currentNonPageByColIndex].ColSpan);

    						// Advance the column pointer for the next header
    						currentNonPageByColIndex += _nonPageByColData[currentNonPageByColIndex].ColSpan;
    					}
    					nonPageByIndex++;
    				} else
    					if (chunkRowCount == 0) {
    						// check to break continuous span to having a separate chunk...
    						int rowsForSpan = _nonPageByColData[currentNonPageByColIndex].EndRowNdx - currentRowCount + 1;
    						int rowsToRender = (totalRowsInChunk < rowsForSpan) ? totalRowsInChunk : rowsForSpan;
    						_callback.visitRowHeader(_nonPageByColData[currentNonPageByColIndex].Header, rowsToRender,
    								_nonPageByColData[currentNonPageByColIndex].Header.getRowSpan() - rowsForSpan,
    								_nonPageByColData[currentNonPageByColIndex].PreviousRowSpan, -1);
    						// Advance the column pointer for the next header
    						currentNonPageByColIndex += _nonPageByColData[currentNonPageByColIndex].ColSpan;
    					} else
    						currentNonPageByColIndex += _nonPageByColData[currentNonPageByColIndex].ColSpan;
    			}

    			// Rows with no values get no value cells.
    			if (objRow.size() > 0)
    				_callback.visitGridRow(objRow);
    			
    			if (!delDataRows)
    				_callback.endRow();
    			    			
    			// chunkRowCount counts rows since the last chunk break even when delDataRows
    			// suppresses row tags.
    			chunkRowCount++;		    		
    			currentRowCount++;
    		}
    		
    		// Closes the last chunk, which may hold fewer rows than the limit.
    		_callback.endChunk();
			_callback.endPage(nextPageHeaders);
    	} 
    }
}
