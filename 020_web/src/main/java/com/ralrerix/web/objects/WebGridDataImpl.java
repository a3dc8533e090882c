/*
 * Holds one parsed report grid, its truncation and total-availability flags, and applies
 * transaction change records to that grid's rows. parseGridData reads the "gr" element's flags and
 * hands the element to a newly created grid. handleTransactionChanges pushes a handler that
 * appends each "ctp" element to the shared changes list. setModifiedInObjects then matches those
 * changes against the grid's rows and headers, so it relies on parseGridData having set grid
 * whenever changes is non-empty.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.List;

/** Abstract class to contain grid data. Subclasses use this to provide their report grid data.
 */
@SuppressWarnings("rawtypes")
abstract class WebGridDataImpl implements WebGridData {

	WebReportGridImpl grid;
	WebViewInstanceImpl view;

	boolean reportTruncated;
	boolean totalAvailable;
	protected WebReportGridFactory repFactory;

    /**
     * Appended to by ChangeTypesParser in document order; setModifiedInObjects reads this list but
     * does not clear it.
     */
    private List<TransactionChange> changes = new ArrayList<>();
    /**
     * Holds row ordinals as sent in the changes, not list indices; cleared and rebuilt on each
     * setModifiedInObjects call.
     */
    private List<Integer> markedRows = new ArrayList<>();

    protected WebGridDataImpl(WebViewInstanceImpl view) {
		this.view = view;
		repFactory = new WebReportGridFactory(view);
	}

	public WebCSSHelper getCSSHelper() {
		return repFactory.getCSSHelper();
	}

	public String getGridStyle() {
		return "";
	}

	/**
	 * Stays 0 until parseGridData has created the grid.
	 */
	public int getGridTotalColumns() {
		int size = 0;
		if (grid != null) {
			size = grid.getColumnHeaders().size();
		}
		return size;
	}

	public int getGridTotalRows() {
		int size = 0;
		if (grid != null) {
			size = grid.getGridRows().size();
		}
		return size;
	}

	public WebReportGrid getWebReportGrid() throws WebObjectsException {
		return grid;
	}

	public boolean isReportTruncated() {
		return reportTruncated;
	}

	public boolean isTotalAvailable() {
		return totalAvailable;
	}

	public boolean isShowBanding() {
		return false;
	}

	public boolean hasSubtotals() {
		boolean hasSubtotals = false;
		// A WebObjectsException from the template is swallowed, so the method reports false.
		try {
			if (view.getTemplate() != null) {
				hasSubtotals = view.getTemplate().hasSubtotals();
			}
		} catch (WebObjectsException e) {
		}
		return hasSubtotals;
	}

	protected void parseGridData(SAXSupport parser, String localName, AttributesXt attributes) throws Exception {
        if ("gr".equals(localName)) {
		// parsing grids, we need to create gridTruncated and totalAvailable values
		String strval = attributes.getValue("xmn");
		// Any non-empty "xmn" value counts as truncated, but only the exact value "1" for "sr"
		// marks totals as available.
		reportTruncated = ((strval != null) && (strval.length()>0));
		strval = attributes.getValue("sr");
		totalAvailable = "1".equals(strval);

		// Each "gr" element replaces the previous grid, and doStart passes the element on to the
		// new grid.
		grid = (WebReportGridImpl)repFactory.createWebReportGrid();
		grid.doStart(parser, localName, attributes);
		}
	}

	@SuppressWarnings("unchecked")
    public String getNoDataCustomMessage() {
	    // A missing property set, a missing property or a WebObjectsException each yield null, so
	    // callers must handle null.
	    try {
		    WebProjectPropertiesCache cache = WebProjectPropertiesCache.getInstance();

		    WebPropertySet props = cache.getPropertySet(repFactory.getWebObjectsFactory().getIServerSession(), "DefaultProjectProperties");

		    if (props == null) {
		    	return null;
		    }

		    WebProperty p = (WebProperty)props.findItemByName("EmptyReportMessage");
		    if (p == null) {
		    	return null;
		    }
		    return p.getValue();
	    }
	    catch (WebObjectsException e) {
	    	return null;
	    }
	}

	public SimpleList getGraphAreas() throws WebObjectsException {
		WebGraph graphViewer = view.getGraphObject();
		return graphViewer.getGraphAreas();
	}

    public List<Integer> getMarkedRowIndices(){
        return this.markedRows;
    }

    /*package*/ void handleTransactionChanges(SAXSupport parser) {
        // Each call pushes a fresh handler; the "ctp" elements it meets are added to the same
        // changes list.
        parser.pushContentHandler(new ChangeTypesParser());
    }

    /*package*/ void setModifiedInObjects() {
        markedRows.clear();
        for (TransactionChange tc : changes) {
            WebRowImpl row = null;
            try {
                // A zero begin or count is treated as unset: begin falls back to 1 and count to
                // the number of loaded rows.
                int blockBegin = grid.rowHeaders.blockBegin != 0 ? grid.rowHeaders.blockBegin : 1;
                int blockCount = grid.rowHeaders.blockCount != 0 ? grid.rowHeaders.blockCount : grid.getGridRows().size();
                // Maps the sent ordinal into the loaded block, e.g. blockBegin 11 and rowOrdinal
                // 12 give index 2; an index outside 0..blockCount-1 or a failing get leaves row
                // null, and that change is skipped.
                int current = tc.rowOrdinal - blockBegin + 1;
                if(current >= 0 && current < blockCount)
                    row = (WebRowImpl) grid.getGridRows().get(current);
            }
            catch(IndexOutOfBoundsException ioob) { }//if it fails - row is null

            if (row == null)
                continue;
            switch (tc.changeType) {
                case 1: //Headers were added
                    WebHeaders heads = row.getHeaderElements();
                    if (heads != null && !heads.isEmpty() ) {
                        // Starts at the last header element and climbs the parent chain until a
                        // header matches; a header that is its own parent ends the walk.
                        WebHeaderImpl h = (WebHeaderImpl)heads.get(heads.size() - 1);
                        while (h != null) {
                            if (tc.matches(h)) {
                                h.setIsModifiedByTransaction(true);
                                break;
                            }
                            if (h.getParent() == h)
                                h = null;
                            else
                                h = (WebHeaderImpl)h.getParent();
                        }
                    }
                    break;
                case 2: //Cell was modified
                    WebRowValueImpl rv = null;
                    try {
                        // colOrdinal is used directly as the value index; a bad index leaves rv
                        // null and nothing is marked.
                        rv = (WebRowValueImpl) row.get(tc.colOrdinal);
                    }
                    catch(IndexOutOfBoundsException e) { }//if it fails - rv is null
                    if(rv != null)
                        rv.setIsModifiedByTransaction(true);
                    break;
                case 4: //Op: mark
                    // The ordinal is added on every mark, so a row marked twice is listed twice.
                    markedRows.add(tc.rowOrdinal);
                    row.setIsMarkedForTransactionOperation(true);
                    break;
                case 5: //Op: unmark
                    // The Integer cast selects remove(Object), which drops the first equal ordinal
                    // instead of removing by index.
                    markedRows.remove((Integer)tc.rowOrdinal);
                    row.setIsMarkedForTransactionOperation(false);
                    break;
                default:
                    break;
            }
        }
    }

    //parser for the transaction change type ("ctp") elements
    private class ChangeTypesParser extends AbstractHandler {

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            if ("ctp".equals(localName))
                changes.add(new TransactionChange(attributes));
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {}
    }

    private static class TransactionChange {
        int changeType;
        int rowOrdinal;
        int colOrdinal;

        int axis;
        int depth;
        int baseFormID;

        TransactionChange(AttributesXt attributes) throws SAXSupportException {
            // A missing "chtp" gives -1, which setModifiedInObjects ignores; unlisted types leave
            // the other fields at their default 0.
            changeType = attributes.getIntValue("chtp", -1);
            switch (changeType) {
                case 1:
                    rowOrdinal = attributes.getIntValue("o", -1);
                    axis = attributes.getIntValue("axis", -1);
                    depth = attributes.getIntValue("dpt", -1);
                    baseFormID = attributes.getIntValue("bfi", -1);
                    break;
                case 2:
                    rowOrdinal = attributes.getIntValue("rowo", -1);
                    colOrdinal = attributes.getIntValue("colo", -1);
                    break;
                case 4:
                    rowOrdinal = attributes.getIntValue("o", -1);
                    break;
            }
        }

        public boolean matches(WebHeader wh) {
            // The header's depth is one greater than the sent depth, so "dpt" 0 matches a header
            // of depth 1; the header's title unit must also be a WebSubTitle with the same axis
            // and base form ID.
            if (depth == wh.getDepth() - 1 ) {//compensate for offset of depth by one;
                WebTitleUnit tu = wh.getTitleUnit(true);
                if (tu != null && tu instanceof WebSubTitle)
                    return axis == tu.getAxisType() &&
                           ((WebSubTitle)tu).getBaseFormID() == baseFormID;
                else
                    return false;
            }
            else
                return false;
        }

        public String toString() {
            // Gives the change type and row ordinal, e.g. "2:7".
            return String.valueOf(changeType) + ':' + rowOrdinal;
        }
    }
}
