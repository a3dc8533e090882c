package com.ralrerix.web.objects;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The root class for all 'title' objects.  Titles in the case of the grid are pieces over a column axis or row axis
 * and each title object is associated with an attribute form, metric, etc. depending on the object in question.
 */
abstract class WebTitleUnitImpl extends WebCssFormatContainerImpl implements WebTitleUnit {
	/**
	 * A single shared empty enumeration, returned when there are no subtitles so callers never
	 * receive null.
	 */
	private static final Enumeration<WebTitleUnit> EMPTY_CHILDREN = Collections.enumeration(Collections.<WebTitleUnit>emptyList());

	private int span;
    WebElementHelper.WebElementDisplayNameMap webElements;

	private int resolvedTitleUnitsIndex = -1;
    private List<WebTitleUnitImpl> subtitleResolvedContainer;


    WebTitleUnitImpl(WebReportGridFactory gridFactory) {
		super(gridFactory);
	}

	/**
	 * Return the horizontal span for this title.  The span can be greater than one if there are "blank" cells or
	 * multiple cells with the same associated title.  This is merely an aid to rendering these titles and doesn't
	 * imply that the title really extends over multiple cells; i.e., if a developer were to do something like cycle
	 * through all the cells associated with the this title and do something to those cells the action would be
	 * repeated for the to-be-spanned cells.

	 * @return The span for this title.

	 */
	public int getSpan() {
		return span;
	}

	/**
	 * Return the vertical span for the title, which is one for axis type 1 and equal to #getSpan() otherwise.

	 * @return The vertical span for this title.

	 */
	public int getRowSpan() {
		// A title on axis 1 occupies one row; on any other axis the span counts rows.
		switch (getAxisType()) {
			case 1:
				return 1;
			default:
				return span;
		}
	}

	/**
	 * Return the horizontal span for the title, which is one for axis type 2 and equal to #getSpan() otherwise.

	 * @return The horizontal span for this title.

	 */
	public int getColumnSpan() {
		// A title on axis 2 occupies one column; on any other axis the span counts columns.
		switch (getAxisType()) {
			case 2:
				return 1;
			default:
				return span;
		}
	}

	/**
	 * Returns the list of web elements associated with this title.

	 * @return A list of WebElement objects.

	 */
	public List getWebElements() {
		return getWebElementDisplayNameMap().getElementList();
	}

    /**
     * Return the instance of the internal display name (i.e., element name) mapping class.  If an instance
     * doesn't exist then it is created.
     *
     * @return An instance of a <code>WebElementDisplayNameMap</code>
     */
    WebElementHelper.WebElementDisplayNameMap getWebElementDisplayNameMap(){
 
        // Created lazily on first use, so titles that never touch elements skip the map.
        if (webElements == null)
            webElements = new WebElementHelper.WebElementDisplayNameMap();

        return webElements;
    }

    public Enumeration getChildEnum() {
        if (getSubTitles() != null) {
            return getSubTitles().elements();
        }
        return EMPTY_CHILDREN;
    }
    /**
     * Returns a list of SubTitles (attribute elements) associated with this object.
     *
     * @return A list of subtitles.
     */
    public abstract WebSubTitles getSubTitles();


    /**
	 * Return the index for the given WebElement.
	 *
	 * @param webElement the element to look up
	 * @return The index of the element or -1 if not found.
	 */
	int getWebElementIndex(WebElement webElement) {
        // The element is matched by both its ID and its display name; a match on only one of them
        // returns -1.
        WebElementHelper.IndexedWebElement iwe = getWebElementDisplayNameMap().get(WebElementHelper.getElementID(webElement,2), webElement.getDisplayName()); 
 		return iwe != null ? iwe.i : -1;
	}

	/**
	 * Sets the span for this object.

	 * @param span The span.

	 */
	void setSpan(int span) {
		this.span = span;
	}

	/**
	 * Get the subtitle matching 'subtitleIndex'.

	 * @param subtitleIndex The index (zero based) of the subtitle to retrieve.
	 * @return The subtitle for the index or null if not found.

	 */
	static WebSubTitle getSubTitle(int subtitleIndex, Counter val, WebSubTitles subtitles) {
		WebSubTitle resultSubTitle = null;
		// Depth-first walk in which only leaf subtitles are counted. With leaves A and B under the
		// first subtitle and C as the second, index 2 returns C.
		for (int ii=0; ii<subtitles.size(); ii++) {
			WebSubTitle subtitle = subtitles.get(ii);
			if (subtitle.getSubTitles().isEmpty()) {
				if (subtitleIndex == val.val) {
					resultSubTitle = subtitle;
					break;
				}
				// The counter is shared across recursion, so it holds the number of leaves seen so
				// far in the whole tree.
				val.val++;
			} else if ((resultSubTitle = getSubTitle(subtitleIndex, val, subtitle.getSubTitles())) != null) {
				break;
			}
		}
		return resultSubTitle;
	}

	/**
	 * Returns the index set in #setResolvedTitleUnitsIndex.
	 *
	 * @return The resolved title units index of this title unit or -1 if it has not been set.
	 */
	public int getResolvedTitleUnitsIndex()
	{
		return resolvedTitleUnitsIndex;
	}

	/**
	 * Sets the resolved title units index for this object and passes it on to the first child title.
	 *
	 * @param titleIndex The index in the title container.
	 */
	void setResolvedTitleUnitsIndex(int titleIndex)
	{
		resolvedTitleUnitsIndex = titleIndex;

        Enumeration childEnum = getChildEnum();
        // Only the first child gets the index, and that repeats down the first-child chain.
        if (childEnum.hasMoreElements())
            ((WebTitleUnitImpl)childEnum.nextElement()).setResolvedTitleUnitsIndex(titleIndex);
	}

	static class Counter {
		int val;
	}
}
