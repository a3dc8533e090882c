/*
 * Renders HTML paging controls for a list that is split into blocks. The controls are
 * first/previous/next/last arrows, page-set arrows, either a numbered page list or an
 * element-range text, and an optional go-to box. Settings live in a per-instance property table
 * that falls back to typed defaults, loaded per name through a static cache;
 * initializeIncrementalFetch must run before rendering for those defaults to be seen.
 * getIncrementalFetchDetails turns blockBegin, blockCount, totalCount, listSize, navButtons and
 * zeroBasedList into an IncrementalFetchDetailsImpl of precomputed indices, built on first use and
 * then reused, which the arrow, text and page-list code read. Clickable markup goes to one of two
 * renderers, chosen once from useForm: a link renderer that writes an index into the fetch event
 * and emits anchors, or a form renderer that emits named submit inputs.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.cache.CustomizationsAwareCache;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.cache.SimpleHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Holds per-instance settings in _properties and lazily built state: the details, the arrow table,
 * the renderer and the event manager. Once the details or renderer exist, later property changes
 * do not rebuild them.
 */
public class IncrementalFetchImpl extends AbstractGuiElement implements IncrementalFetch {
    /**
     * An empty string means no bone; getTargetBoneName turns it into null, and the link renderer
     * only rewrites onclick handlers when a non-null name exists.
     */
    private String targetBoneName = "";
    
    
	@Override
	public void setTargetBoneName(String targetBoneName) {
		this.targetBoneName = targetBoneName;
	}
	
	public String getTargetBoneName() {
		// Maps both null and empty to null, so the renderer checks need only a null test.
		return StringUtils.isNotEmpty(targetBoneName) ? targetBoneName : null;
	}
		
    public IncrementalFetchImpl() {
        super();
        // Starts empty; _defaultProperties stays null until initializeIncrementalFetch runs, so
        // until then getProperty sees only values set directly.
        _properties = new Hashtable();
    }

    @Override
    public void initializeIncrementalFetch() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeIncrementalFetch");
        // Accessibility mode is on only when an app context with preferences exists and its
        // "accessibility" value is exactly "1"; it later swaps real arrow images in for the
        // _imgBlank source.
        _is508 = getAppContext() != null && (getAppContext().getPreferences() != null) && "1".equals(getAppContext().getPreferences().getValue("accessibility"));
        // Fallback used only when there is no app context; otherwise the context's image folder
        // replaces it.
        _imagesFolder = "../images/";
        if(getAppContext() != null)
            _imagesFolder = getAppContext().getResourcesFolder("Image");
        // _imgBlank depends on _imagesFolder, so this must follow the folder lookup.
        _imgBlank = _imagesFolder + "1ptrans.gif";
        // Defaults come from the shared static cache keyed by the name "incrementalFetch"; on a
        // cache failure this is null and getProperty returns only explicitly set values.
        _defaultProperties = getDefaultPropertiesCache().getDefaultProperties("incrementalFetch");
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeIncrementalFetch");
    }

    private IncrementalFetchRenderer getRenderer() {
        // The renderer kind is fixed by the first call, from useForm at that moment; changing
        // useForm afterwards has no effect on an existing instance.
        if(_renderer == null)
            if(useInsideForm())
                _renderer = new IncrementalFetchFormRenderer();
            else
                _renderer = new IncrementalFetchLinkRenderer();
        return _renderer;
    }

    @Override
    public MarkupOutput renderElement() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderElement");
        // A fresh output is filled by renderIncrementalFetch; it stays empty when that method
        // decides there is nothing to page.
        MarkupOutput res = WebBeanFactory.getInstance().newMarkupOutput();
        renderIncrementalFetch(res);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderElement", res);
        return res;
    }

    @Override
    public EventManager getEventManager() {
        // Built once from the superclass manager and configured with the DHTML and iframe flags
        // current at that time; the link renderer's anchors all come from this instance.
        if(_eventManager == null) {
            _eventManager = super.getEventManager();
            _eventManager.setUseDhtml(isDhtml());
            _eventManager.setUseIframe(getUseIFrame() && isIFrameEnabled());
        }
        return _eventManager;
    }

    @Override
    public void renderTextContent(MarkupOutput out) {
        // With elemDisplay on, the text shows an element range and no page list is drawn; with it
        // off, page numbers are drawn first, then a page-count text.
        boolean elemBased = ((Boolean)getProperty("elemDisplay")).booleanValue();
        if(!elemBased)
            renderPageList(out);
        String fetchText = getTotalPageInformationString(elemBased);
        Tag tag = getTagsFactory().newSpanTag();
        // In element mode the range text itself becomes the go-to trigger; the span gets the title
        // from descriptor 5879 and, under DHTML, handlers that open the go-to dialog, with an
        // extra true argument when gotoDialogToBody is set.
        if(elemBased && shouldDisplayGoTo()) {
            tag.setAttribute("title", getDescriptor(5879));
            if(isDhtml()) {
                tag.setAttribute("ty", "pg");
                tag.setAttribute("onmouseover", "onOver(this);");
                tag.setAttribute("onmouseout", "onOut(this);");
                tag.setAttribute("onclick", ((Boolean)getProperty("gotoDialogToBody")).booleanValue() ? "showGoToDialog(this, true);" : "showGoToDialog(this);");
            }
            tag.setCssClass("currentPage");
        } else {
            // Plain text styling is used when the span is not a go-to trigger, including in
            // page-list mode where the current page number in renderPageList plays that role.
            tag.setCssClass("mstrFetchText");
        }
        if(fetchText != null)
            tag.addTextChild(fetchText);
        tag.render(out);
    }
    
    private Hashtable getArrowInfo() {
        // Built lazily for callers that render a single arrow outside renderIncrementalFetch;
        // renderIncrementalFetch rebuilds it anyway.
        if(_arrowInfo == null)
            prepareArrowInformation();
        return _arrowInfo;
    }

    @Override
    public void renderFirstPageArrow(MarkupOutput out) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        // The first arrow targets the list start index, 0 or 1 depending on zeroBasedList.
        renderGenericPageArrow(out, (ArrowInformation) getArrowInfo().get("first"), "firstArgument", details.getListStartIndex());
    }

    @Override
    public void renderPreviousPageArrow(MarkupOutput out) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        renderGenericPageArrow(out, (ArrowInformation) getArrowInfo().get("previous"), "previousArgument", details.getPreviousIndex());
    }

    @Override
    public void renderPreviousPageSetArrow(MarkupOutput out) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        // Page-set arrows pass "goToArgument" as the argument property, so the form renderer
        // appends the page number to that name.
        renderGenericPageArrow(out, (ArrowInformation) getArrowInfo().get("previousSet"), "goToArgument", details.getPreviousSetIndex());
    }

    @Override
    public void renderNextPageArrow(MarkupOutput out) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        renderGenericPageArrow(out, (ArrowInformation) getArrowInfo().get("next"), "nextArgument", details.getNextIndex());
    }

    @Override
    public void renderNextPageSetArrow(MarkupOutput out) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        renderGenericPageArrow(out, (ArrowInformation) getArrowInfo().get("nextSet"), "goToArgument", details.getNextSetIndex());
    }

    @Override
    public void renderLastPageArrow(MarkupOutput out) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        // Targets the start of the last page: with blockCount 10, 4 pages and list start 1 this is
        // 10 * 3 + 1 = 31.
        renderGenericPageArrow(out, (ArrowInformation) getArrowInfo().get("end"), "endArgument", details.getBlockCount() * (details.getPageCount() - 1) + details.getListStartIndex());
    }

    @Override
    public void renderIncrementalFetch(MarkupOutput out) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderIncrementalFetch", out);
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        int nPages = details.getPageCount();
        int nPreviousIndex = details.getPreviousIndex();
        // Nothing is rendered for an empty list, or for a single page unless a previous index
        // exists; with blockBegin past the start the control still shows so the user can go back.
        if(details.getTotalCount() > 0 && (nPages > 1 || nPreviousIndex > 0)) {
            // Rebuilds _arrowInfo from the current details on every render, replacing any table
            // cached earlier through getArrowInfo.
            prepareArrowInformation();
            // navButtons is a bit mask: 1 enables first/last arrows, 2 enables page-set arrows and
            // 4 keeps the single-page arrows when sets are shown.
            int nums = ((Integer)getProperty("navButtons")).intValue();
            // Set arrows need a fetch size above 1, which only happens when bit 2 was set when the
            // details were built; for example navButtons 3 with listSize 5 gives set arrows and
            // first/last arrows but no previous/next arrows.
            boolean showPageSetButtons = (nums & 2) > 0 && details.getFetchSize() > 1;
            // Single-page arrows show whenever set arrows do not, or when bit 4 asks for both;
            // navButtons 6 with fetch size 5 shows both kinds.
            boolean showPageButtons = !showPageSetButtons || (nums & 4) > 0;
            boolean showFirstLastButtons = (nums & 1) > 0;
            Tag divTag = getTagsFactory().newDivTag();
            divTag.setCssClass("mstrFetch");
            divTag.setAttribute("ty", "if");
            // Order inside the div is fixed: pre content, outer arrows, inner arrows, text, then
            // the mirrored arrows and post content. Client script locates parts by their ty
            // attributes rather than position.
            renderPreContent(divTag.getContent());
            if(showFirstLastButtons)
                renderFirstPageArrow(divTag.getContent());
            if(showPageSetButtons)
                renderPreviousPageSetArrow(divTag.getContent());
            if(showPageButtons)
                renderPreviousPageArrow(divTag.getContent());
            renderTextContent(divTag.getContent());
            if(showPageButtons)
                renderNextPageArrow(divTag.getContent());
            if(showPageSetButtons)
                renderNextPageSetArrow(divTag.getContent());
            if(showFirstLastButtons)
                renderLastPageArrow(divTag.getContent());
            renderPostContent(divTag.getContent());
            divTag.render(out);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderIncrementalFetch");
    }

    @Override
    public void renderPreContent(MarkupOutput out) {
        // The go-to dialog and its script are emitted only when shouldDisplayGoTo holds, so pages
        // without a go-to box carry no script.
        if(shouldDisplayGoTo()) {
            Tag tag = getTagsFactory().newDivTag();
            // A hidden non-breaking-space div precedes the script include.
            tag.setStyle("display:none");
            tag.addTextChild("&nbsp;");
            tag.render(out);
            // Includes incrementalFetch.js through HTMLHelper under the id
            // "incrementalFetchScript"; the handlers set elsewhere in this class (showGoToDialog,
            // onOver, submitGoToLink and others) are called from client code.
            HTMLHelper.generateDynamicScript(out, getAppContext(), "incrementalFetch.js", "incrementalFetchScript");
            tag = getTagsFactory().newDivTag();
            tag.setCssClass("mstrFetchGoTo");
            tag.setAttribute("ty", "d");
            // The dialog div has the fixed id "goTo".
            tag.setAttribute("id", "goTo");
            TableTag table = getTagsFactory().newTableTag();
            tag.addChild(table);
            table.setCellSpacing("0");
            table.setCssClass("goToTable");
            RowTag row = table.addRow();
            CellTag cell = row.addCell();
            Tag span = getTagsFactory().newSpanTag();
            cell.addChild(span);
            span.addTextChild(getDescriptor(5878));
            cell = row.addCell();
            // Each renderer builds its own text box, then the shared attributes from
            // getInputAttributes are laid on top; the label from descriptor 5878 goes in FLD and
            // the box starts at "1".
            Tag input = getRenderer().generateGoToTextBox();
            input.setAttributes(getInputAttributes());
            input.setAttribute("FLD", getDescriptor(5878));
            input.setAttribute("DTY", "1");
            input.setAttribute("value", "1");
            cell.addChild(input);
            cell = row.addCell();
            // The apply control comes from the renderer, so it is an image in link mode and an
            // image submit input in form mode.
            Tag img = getRenderer().generateGoToApplyImage();
            img.setCssClass("mstrIconApply");
            img.setAttribute("ty", "ap");
            cell.addChild(img);
            ParameterBuilder hiddenInputBuilder = newHiddenInputBuilder();
            // Hidden inputs carrying the fetch event's information are written as raw text into
            // the apply cell so the go-to submission has the event with it.
            hiddenInputBuilder.addEventInfo(getFetchEvent(), 96, 1);
            cell.addTextChild(hiddenInputBuilder.toString());
            tag.render(out);
        }
    }

    /**
     * Builds the attributes the client script reads to check and convert the typed go-to value:
     * block size, list start index, allowed range and the element-mode flags.
     */
    private Map getInputAttributes() {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        Hashtable attrs = new Hashtable();
        attrs.put("ty", "in");
        attrs.put("block", String.valueOf(details.getBlockCount()));
        attrs.put("index", String.valueOf(details.getListStartIndex()));
        // min works out to 1 in both cases: zero-based adds 1 to start 0, one-based uses start 1.
        attrs.put("min", String.valueOf(((Boolean)getProperty("zeroBasedList")).booleanValue() ? details.getListStartIndex() + 1 : details.getListStartIndex()));
        boolean elemBased = ((Boolean)getProperty("elemDisplay")).booleanValue();
        // max is the item count in element-display mode and the page count otherwise, e.g. 35
        // items in 4 pages gives "35" or "4".
        String max = String.valueOf(elemBased ? details.getTotalCount() : details.getPageCount());
        attrs.put("max", max);
        // Width is at least 3 characters and grows with the digits of max: max 12345 gives size
        // and maxlength 5.
        String size = String.valueOf(3 >= max.length() ? 3 : max.length());
        attrs.put("size", size);
        attrs.put("maxlength", size);
        // eld reports elemDisplay and elf reports elementBased; they are separate settings.
        attrs.put("eld", elemBased ? "1" : "0");
        attrs.put("elf", isElementBased() ? "1" : "0");
        attrs.put("class", "mstrInputText");
        return attrs;
    }

    @Override
    public void renderPostContent(MarkupOutput out) {
        // Form mode writes a hidden block-count input here; link mode writes nothing.
        getRenderer().renderPostContent(out);
    }

    @Override
    public void setProperty(String key, Object value) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setProperty", new Object[] {
                key, value
            });
        // _properties is a Hashtable, so a null key or value throws NullPointerException; to fall
        // back to a default, leave the key unset instead.
        _properties.put(key, value);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setProperty");
    }

    @Override
    public Object getProperty(String key) {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getProperty", key);
        // An instance value always wins over a default; the result is null when neither table has
        // the key, and callers that cast and unbox such values then fail.
        Object value = _properties.get(key);
        if(value == null && _defaultProperties != null)
            value = _defaultProperties.get(key);
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getProperty", value);
        return value;
    }
    
    private void adjustIncrementalFetchSettings() {
        // Element-display mode forces listSize to 1 and rewrites navButtons to drop bit 2 and add
        // bit 4, e.g. 7 becomes 5, so no page-set arrows appear.
        if(((Boolean)getProperty("elemDisplay")).booleanValue()) {
            // Written into _properties, so these values also hide any defaults for later reads.
            setProperty("listSize", new Integer(1));
            setProperty("navButtons", new Integer(((Integer)getProperty("navButtons")).intValue() & ~2 | 4));
        }
    }
    
    @Override
    public IncrementalFetchDetails getIncrementalFetchDetails() {
        // Computed only on the first call; property changes made after this, including blockBegin,
        // do not reach the cached details.
        if(_incFetchDetails == null) {
            // Must run before the reads below so element-display mode has already cleared bit 2
            // and set listSize.
            adjustIncrementalFetchSettings();
            int blockBegin = ((Integer)getProperty("blockBegin")).intValue();
            int blockCount = ((Integer)getProperty("blockCount")).intValue();
            int totalCount = ((Integer)getProperty("totalCount")).intValue();
            // zeroBasedList chooses whether list indices begin at 0 or 1; this value is the
            // details' list start index.
            int startIndex = ((Boolean)getProperty("zeroBasedList")).booleanValue() ? 0 : 1;
            int fetchSize = 1;
            // Fetch size stays 1 unless page sets are enabled, in which case one set spans
            // listSize pages.
            if((((Integer)getProperty("navButtons")).intValue() & 2) > 0)
                fetchSize = ((Integer)getProperty("listSize")).intValue();
            _incFetchDetails = new IncrementalFetchDetailsImpl(blockBegin, blockCount, totalCount, fetchSize, startIndex);
        }
        return _incFetchDetails;
    }

    @Override
    public String toString() {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "toString");
        String res = "IncrementalFetchImpl class";
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "toString", res);
        return res;
    }

    /**
     * Chooses the enabled or disabled descriptor for each of the six arrows from the details and
     * stores them under the keys the render methods look up.
     */
    private void prepareArrowInformation() {
        _arrowInfo = new Hashtable();
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        // First and previous are disabled when the current block already starts at or before the
        // list start, e.g. blockBegin 1 with start 1.
        if(details.getPreviousIndex() < details.getListStartIndex() || details.getCurrentStartIndex() <= details.getListStartIndex()) {
            _arrowInfo.put("first", ARROW_INFO_FIRST_IMAGE_DISABLED);
            _arrowInfo.put("previous", ARROW_INFO_PREVIOUS_IMAGE_DISABLED);
        } else {
            _arrowInfo.put("first", ARROW_INFO_FIRST_IMAGE);
            _arrowInfo.put("previous", ARROW_INFO_PREVIOUS_IMAGE);
        }
        int listSize = ((Integer)getProperty("listSize")).intValue();
        // The previous-set arrow is disabled while the current page lies in the first set:
        // blockBegin 11, blockCount 10, listSize 5 gives 11/10 = 1, 1/5 = 0, so 0 and disabled;
        // blockBegin 51 gives 5/5 = 1, times 5 = 5, so enabled.
        if(details.getBlockBegin() / details.getBlockCount() / listSize * listSize <= 0)
            _arrowInfo.put("previousSet", ARROW_INFO_PREVIOUS_SET_IMAGE_DISABLED);
        else
            _arrowInfo.put("previousSet", ARROW_INFO_PREVIOUS_SET_IMAGE);
        // Next and last are disabled when nothing remains after the current block, e.g. blockBegin
        // 31, blockCount 10, 35 items with start 1 gives 35 - 40 = -5.
        if(details.getRemaining() <= 0) {
            _arrowInfo.put("next", ARROW_INFO_NEXT_IMAGE_DISABLED);
            _arrowInfo.put("end", ARROW_INFO_END_IMAGE_DISABLED);
        } else {
            _arrowInfo.put("next", ARROW_INFO_NEXT_IMAGE);
            _arrowInfo.put("end", ARROW_INFO_END_IMAGE);
        }
        // The details leave nextSetIndex at 0 when no further set exists, which disables the
        // arrow.
        if(details.getNextSetIndex() <= 0)
            _arrowInfo.put("nextSet", ARROW_INFO_NEXT_SET_IMAGE_DISABLED);
        else
            _arrowInfo.put("nextSet", ARROW_INFO_NEXT_SET_IMAGE);
    }

    private Tag getSimpleImage(String className, String alt, ArrowInformation arrowInfo) {
        // Arrows normally use _imgBlank with a CSS class supplying the look; in accessibility mode
        // with a descriptor, src points to the arrow's own image file in the images folder.
        Tag tag = HTMLHelper.newImageTag(_imgBlank, "", "", alt);
        if(_is508 && arrowInfo != null)
            tag.setAttribute("src", _imagesFolder + arrowInfo.getimageSource());
        tag.setCssClass(className);
        return tag;
    }

    private void renderDisabledImage(MarkupOutput out, String className, String alt, ArrowInformation arrowInfo) {
        // Disabled arrows produce no markup at all unless showDisabled is true.
        if(((Boolean)getProperty("showDisabled")).booleanValue())
            getSimpleImage(className, alt, arrowInfo).render(out);
    }

    /**
     * Builds the visible status text by filling placeholders in a localized descriptor.
     */
    private String getTotalPageInformationString(boolean elemBased) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        String res = "";
        if(elemBased) {
            int total = details.getTotalCount();
            int currentfrom = details.getCurrentStartIndex();
            int currentTo = details.getCurrentEndIndex();
            // With blockBegin 41, blockCount 10 and 35 items the details give start 41 and end 35,
            // so the loop below moves the start to 31.
            int blockSize = details.getBlockCount();
            // step back by whole blocks until the start no longer lies past the end
            for(; currentfrom > currentTo; currentfrom -= blockSize) {}
            
    		// Replacement runs from the longest placeholder to the shortest so "##" does not
    		// consume part of "###" or "####".
    		res = StringUtils.replaceString(getDescriptor(117), "####", String.valueOf(total));
        	res = StringUtils.replaceString(res, "###", String.valueOf(currentTo));
        	res = StringUtils.replaceString(res, "##", String.valueOf(currentfrom));
        } else {
            int totalPages = details.getPageCount();
            // Only the page count is filled in; the "##" slot is then blanked.
            res = StringUtils.replaceString(getDescriptor(5972), "###", String.valueOf(totalPages));
            res = StringUtils.replaceString(res, "##", "");
        }
        return res;
    }

    /**
     * Used only when page sets are off: it moves the window of listSize page numbers so the
     * current page sits near its middle instead of at a set boundary.
     */
    private int adjustBlockStartPage(int blockStartPage, int listSize, int currentPage, int firstPage, int totalPages) {
        int adjusted = blockStartPage;
        int nums = ((Integer)getProperty("navButtons")).intValue();
        if((nums & 2) == 0) {
            // For listSize 5: threshold 2, floor (5 - 2) - 1 = 2 and ceil 3; for listSize 4:
            // threshold 2, floor 2 and ceil 2.
            int pageThreshold = listSize / 2;
            int pageMiddleFloor = (listSize - pageThreshold) - (listSize % 2);
            int pageMiddleCeil = listSize - pageThreshold;
            // With listSize 5, current page 6, first page 1 and 10 pages: 6 - 2 = 4 is at least 1
            // and 6 + 3 = 9 fits, so the window starts at 4; current page 8 gives 8 + 3 = 11 past
            // 10, so the window starts at 10 - 5 = 5.
            if(currentPage - pageMiddleFloor >= firstPage)
                if(currentPage + pageMiddleCeil <= totalPages)
                    adjusted = currentPage - pageMiddleFloor;
                else if(totalPages - listSize >= firstPage)
                    adjusted = totalPages - listSize;
        }
        return adjusted;
    }

    private boolean shouldDisplayGoTo() {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        // The go-to box needs more pages than one list shows, DHTML and a renderer that can carry
        // the target; in element mode listSize is 1, so any multi-page list qualifies.
        return ((Integer)getProperty("listSize")).intValue() < details.getPageCount() && isDhtml() && getRenderer().supportsGoTo();
    }

    /**
     * Writes up to listSize page spans: the current page as plain text (possibly a go-to trigger),
     * every other page through the renderer's page-access link or button.
     */
    private void renderPageList(MarkupOutput out) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        int firstPage = details.getListStartIndex();
        int blockBegin = details.getBlockBegin();
        int blockCount = details.getBlockCount();
        int totalPages = details.getPageCount();
        // Zero-based page of the current block: blockBegin 21, start 1, blockCount 10 gives 2;
        // negative results are clamped to 0.
        int currentPage = (blockBegin - firstPage) / blockCount;
        if(currentPage < 0)
            currentPage = 0;
        int listSize = ((Integer)getProperty("listSize")).intValue();
        // Set-aligned window start: blockBegin 21, blockCount 10, listSize 5 gives 2/5 = 0, times
        // 5 = 0.
        int blockStartPage = (blockBegin / blockCount / listSize) * listSize;
        blockStartPage = adjustBlockStartPage(blockStartPage, listSize, currentPage, firstPage, totalPages);
        // Pages at or past totalPages are skipped, so a window near the end can show fewer than
        // listSize entries.
        for(int i = 0; i < listSize; i++)
            if(blockStartPage + i < totalPages) {
                Tag span = getTagsFactory().newSpanTag();
                if(blockStartPage + i == currentPage) {
                    if(shouldDisplayGoTo()) {
                        span.setAttribute("title", getDescriptor(5879));
                        span.setAttribute("ty", "pg");
                        if(isDhtml()) {
                            span.setAttribute("onmouseover", "onOver(this);");
                            span.setAttribute("onmouseout", "onOut(this);");
                            span.setAttribute("onclick", ((Boolean)getProperty("gotoDialogToBody")).booleanValue() ? "showGoToDialog(this, true);" : "showGoToDialog(this);");
                        }
                        span.setCssClass("currentPage");
                    }
                    // Page numbers are shown 1-based: page index 2 shows "3".
                    span.addTextChild(String.valueOf(blockStartPage + i + 1));
                } else {
                    // The renderer receives the zero-based page index and converts it itself.
                    getRenderer().renderPageAccess(span.getContent(), blockStartPage + i);
                }
                span.render(out);
            }
    }

    private boolean useInsideForm() {
        return ((Boolean)getProperty("useForm")).booleanValue();
    }

    private WebEvent getFetchEvent() {
        // The same fetch event object is shared by every link and arrow; renderers overwrite its
        // go-to argument before each anchor is generated.
        return (WebEvent)getProperty("fetchEvent");
    }

    private WebEvent getMultipleEvent() {
        return (WebEvent)getProperty("multipleEvent");
    }

    private boolean isElementBased() {
        return ((Boolean)getProperty("elementBased")).booleanValue();
    }

    private String getArrowLabel(ArrowInformation arrowInfo) {
        // An explicit label property wins; otherwise a default from the arrow's descriptor is
        // used, but only for enabled arrows or when the accessibility feature is available, so
        // disabled arrows can end up with a null label.
        String label = (String)getProperty(arrowInfo.getLabelProperty());
        if(label == null && (arrowInfo.isEnabled() || getFeatures() != null && getFeatures().isFeatureAvailable("accessibility"))) {
            IncrementalFetchDetails details = getIncrementalFetchDetails();
            // "##" in the descriptor becomes the fetch size, e.g. 5 when page sets of five pages
            // are used.
            label = StringUtils.replaceString(getDescriptor(arrowInfo.getDefaultSimpleDescriptorId()), "##", String.valueOf(details.getFetchSize()));
        }
        return label;
    }

    private void renderGenericPageArrow(MarkupOutput out, ArrowInformation arrowInfo, String actionArgName, int pageIndex) {
        IncrementalFetchDetails details = getIncrementalFetchDetails();
        String cssProperty = (String)getProperty(arrowInfo.getCssProperty());
        // The class name comes from the arrow's CSS property with its first five characters cut
        // off: a value "abcdeNext" yields "mstrFetchIcon mstrFetchNext", so that value must be at
        // least five characters long.
        String cssClass = _is508 ? "mstrFetchIconAccesibility mstrFetch" + cssProperty.substring(5) : "mstrFetchIcon mstrFetch" + cssProperty.substring(5);
        String label = getArrowLabel(arrowInfo);
        // In element-based mode the raw start index is sent as the target; otherwise it becomes a
        // 1-based page number, e.g. index 21 with blockCount 10 and start 1 gives page 3.
        int pageNumber = isElementBased() ? pageIndex : details.getPageNumber(pageIndex);
        if(!arrowInfo.isEnabled())
            renderDisabledImage(out, cssClass, label, arrowInfo);
        else
            getRenderer().renderEnabledArrow(out, cssClass, label, actionArgName, pageNumber, arrowInfo);
    }

    /**
     * Values set on this instance; they override the entries in _defaultProperties.
     */
    private Hashtable _properties;
    /**
     * Typed defaults shared through the static cache; null before initializeIncrementalFetch or
     * when loading failed.
     */
    private Hashtable _defaultProperties;
    private String _imgBlank;
    /**
     * Accessibility flag read from preferences; it controls image sources and the icon class
     * prefix.
     */
    private boolean _is508;
    private String _imagesFolder;
    /**
     * Cached paging arithmetic; see getIncrementalFetchDetails for when it is built.
     */
    private IncrementalFetchDetails _incFetchDetails;
    private EventManager _eventManager;
    /**
     * Maps "first", "previous", "previousSet", "next", "nextSet" and "end" to the chosen
     * ArrowInformation descriptors.
     */
    private Hashtable _arrowInfo;
    private IncrementalFetchRenderer _renderer;
    private static final String DEFAULT_PROPERTIES_FILE = "incrementalFetch";
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.IncrementalFetchImpl";
    private static final String PREVIOUS_ARROW_INFORMATION = "previous";
    private static final String FIRST_ARROW_INFORMATION = "first";
    private static final String END_ARROW_INFORMATION = "end";
    private static final String NEXT_ARROW_INFORMATION = "next";
    private static final String PREVIOUS_SET_ARROW_INFORMATION = "previousSet";
    private static final String NEXT_SET_ARROW_INFORMATION = "nextSet";
    /**
     * Enabled and disabled descriptors for each arrow: flag, CSS property key, label property key,
     * default descriptor id and image file. These static instances are shared by every
     * IncrementalFetchImpl.
     */
    private static final ArrowInformation ARROW_INFO_FIRST_IMAGE = new ArrowInformation(true, "firstCssImage", "firstLabel", 4046, "fetchFirst.gif");
    private static final ArrowInformation ARROW_INFO_FIRST_IMAGE_DISABLED = new ArrowInformation(false, "firstCssDisabledImage", "firstDisabledLabel", 4054, "fetchFirstDisabled.gif");
    private static final ArrowInformation ARROW_INFO_PREVIOUS_IMAGE = new ArrowInformation(true, "previousCssImage", "previousLabel", 1058, "fetchPrevious.gif");
    private static final ArrowInformation ARROW_INFO_PREVIOUS_IMAGE_DISABLED = new ArrowInformation(false, "previousCssDisabledImage", "previousDisabledLabel", 4056, "fetchPreviousDisabled.gif");
    private static final ArrowInformation ARROW_INFO_PREVIOUS_SET_IMAGE = new ArrowInformation(true, "previousSetCssImage", "previousSetLabel", 4047, "fetchPreviousSet.gif");
    private static final ArrowInformation ARROW_INFO_PREVIOUS_SET_IMAGE_DISABLED = new ArrowInformation(false, "previousSetCssDisabledImage", "previousSetDisabledLabel", 4051, "fetchPreviousSetDisabled.gif");
    private static final ArrowInformation ARROW_INFO_NEXT_IMAGE = new ArrowInformation(true, "nextCssImage", "nextLabel", 1059, "fetchNext.gif");
    private static final ArrowInformation ARROW_INFO_NEXT_IMAGE_DISABLED = new ArrowInformation(false, "nextCssDisabledImage", "nextDisabledLabel", 4057, "fetchNextDisabled.gif");
    private static final ArrowInformation ARROW_INFO_NEXT_SET_IMAGE = new ArrowInformation(true, "nextSetCssImage", "nextSetLabel", 4048, "fetchNextSet.gif");
    private static final ArrowInformation ARROW_INFO_NEXT_SET_IMAGE_DISABLED = new ArrowInformation(false, "nextSetCssDisabledImage", "nextSetDisabledLabel", 4052, "fetchNextSetDisabled.gif");
    private static final ArrowInformation ARROW_INFO_END_IMAGE = new ArrowInformation(true, "endCssImage", "endLabel", 4049, "fetchLast.gif");
    private static final ArrowInformation ARROW_INFO_END_IMAGE_DISABLED = new ArrowInformation(false, "endCssDisabledImage", "endDisabledLabel", 4055, "fetchLastDisabled.gif");
    /**
     * One cache for all instances, so a defaults table loaded for a name is reused across
     * requests.
     */
    private static DefaultPropertiesCache _defaultPropertiesCache = new DefaultPropertiesCache();

    private DefaultPropertiesCache getDefaultPropertiesCache() {
        return _defaultPropertiesCache;
    }

    /**
     * Link mode: each clickable item is an anchor built by the event manager from the shared fetch
     * event, after the target index has been written into the go-to argument.
     */
    private class IncrementalFetchLinkRenderer implements IncrementalFetchRenderer {

        @Override
        public boolean supportsGoTo() {
            WebEvent fetchEvent = getFetchEvent();
            int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
            // Link mode needs a fetch event and a positive goToArgId to encode a target page.
            return fetchEvent != null && goToArgId > 0;
        }

        @Override
        public Tag generateGoToTextBox() {
            WebEvent fetchEvent = getFetchEvent();
            // The box is named after the fetch event's go-to argument, with size and maxlength 3
            // that getInputAttributes later overrides.
            Tag inputBox = HTMLHelper.newInputText(fetchEvent.getArgumentName(((Integer)getProperty("goToArgId")).intValue(), ((Integer)getProperty("goToArgIdIndex")).intValue()), "", "3", "3", newNamespaceEncoder());
            AnchorTag anchor = getEventManager().generateAnchor(fetchEvent);
            anchor.setUseIFrame(getUseIFrame() && isIFrameEnabled());
            // The anchor is rendered into an output that is thrown away; only its href and target
            // attributes, read afterwards, are copied onto the text box along with the event ID in
            // evt.
            anchor.render(WebBeanFactory.getInstance().newMarkupOutput());
            inputBox.setAttribute("href", anchor.getAttribute("href"));
            inputBox.setAttribute("target", anchor.getAttribute("target"));
            inputBox.setAttribute("evt", String.valueOf(fetchEvent.getID()));
            return inputBox;
        }

        @Override
        public Tag generateGoToApplyImage() {
            // The apply image shows descriptor 134 as alt text; under DHTML, clicking it hands the
            // element to submitGoToLink.
            Tag apply = HTMLHelper.newImageTag(_imgBlank, null, null, getDescriptor(134));
            if(isDhtml())
                apply.setAttribute("onclick", "return submitGoToLink(this);");
            return apply;
        }

        @Override
        public void renderPostContent(MarkupOutput out) {
        }

        /**
         * Makes one numbered link for the zero-based page index; nothing is rendered when no fetch
         * event or go-to argument is configured.
         */
        @Override
        public void renderPageAccess(MarkupOutput out, int index) {
            WebEvent fetchEvent = getFetchEvent();
            IncrementalFetchDetails details = getIncrementalFetchDetails();
            int listStartIndex = details.getListStartIndex();
            int blockBegin = details.getBlockBegin();
            int blockCount = details.getBlockCount();
            int currentPage = (blockBegin - listStartIndex) / blockCount;
            if(currentPage < 0)
                currentPage = 0;
            int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
            int goToArgIdIndex = ((Integer)getProperty("goToArgIdIndex")).intValue();
            AnchorTag anchor = null;
            if(fetchEvent != null && goToArgId > 0) {
                // Converts the page index back to a start index: index 3, blockCount 10, start 1
                // gives 31.
                fetchEvent.setArgumentValue(goToArgId, goToArgIdIndex, String.valueOf(index * blockCount + listStartIndex));
                anchor = getEventManager().generateAnchor(fetchEvent);
                anchor.setUseIFrame(getUseIFrame() && isIFrameEnabled());
                Tag span = getTagsFactory().newSpanTag();
                span.addTextChild(String.valueOf(index + 1));
                anchor.addChild(span);
                if(isDhtml())
                    anchor.setAttribute("onclick", "ralrerix.eventManager.notifyOrphanBones('onIncrementalFetch', '" + fetchEvent.getID() + "');return submitLink(this);");
            }
		    // With the feature on and a target bone set, a separate onClick handler hands
		    // submission to that bone's submitIncrementalFetch and returns false.
		    if (anchor != null && getFeatures().isFeatureAvailable("show-filter-on-selections-checks") && getTargetBoneName() != null ) {
	        	anchor.setAttribute("onClick", "ralrerix.bones." + getTargetBoneName() + ".submitIncrementalFetch(this); return false;");
	        }
            if(anchor != null)
                anchor.render(out);
        }

        /**
         * Builds an anchor for the fetch event as it stands, so callers must have written the
         * target argument first; returns null without a fetch event.
         */
        private AnchorTag getIncFetchAnchorTag() {
            AnchorTag anchor = null;
            WebEvent fetchEvent = getFetchEvent();
            if(fetchEvent != null) {
                anchor = getEventManager().generateAnchor(fetchEvent);
                if(isDhtml()) {
                	String onClickFunc = "return submitLink(this);";
                	// With the feature on and a target bone named, the bone's
                	// submitIncrementalFetch takes the click and event instead of submitLink; the
                	// orphan-bone notice is still sent first.
                	if (getFeatures().isFeatureAvailable("show-filter-on-selections-checks") && getTargetBoneName() != null ) {
                		onClickFunc = "ralrerix.bones." + getTargetBoneName()
                        + ".submitIncrementalFetch(this,event); return false;";
                    }                	                
                    anchor.setAttribute("onclick", "ralrerix.eventManager.notifyOrphanBones('onIncrementalFetch', '" + fetchEvent.getID() + "');" + onClickFunc);
                }
            }
            return anchor;
        }

        @Override
        public void renderEnabledArrow(MarkupOutput out, String className, String alt, String actionArgName, int pageNumber) {
            // Delegates with no arrow descriptor, so accessibility image swapping does not apply
            // to this overload.
            renderEnabledArrow(out, className, alt, actionArgName, pageNumber, null);
        }

        @Override
        public void renderEnabledArrow(MarkupOutput out, String className, String alt, String actionArgName, int pageNumber, ArrowInformation arrowInfo) {
            Tag img = null;
            WebEvent fetchEvent = getFetchEvent();
            int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
            int goToArgIdIndex = ((Integer)getProperty("goToArgIdIndex")).intValue();
            if(fetchEvent != null && goToArgId > 0) {
                // pageNumber is already a 1-based page or a raw index, as decided in
                // renderGenericPageArrow; it is written before the anchor is built.
                fetchEvent.setArgumentValue(goToArgId, goToArgIdIndex, String.valueOf(pageNumber));
                img = generateIncFetchArrowTag(fetchEvent, className, alt, arrowInfo);
            }
            if(img != null)
                img.render(out);
        }

        /**
         * Wraps the arrow image in the fetch anchor so the image is the link.
         */
        private Tag generateIncFetchArrowTag(WebEvent fetchEvent, String className, String alt, ArrowInformation arrowInfo) {
            Tag result = getSimpleImage(className, alt, arrowInfo);
            // Clears any border attribute on the image.
            result.setAttribute("border", null);
            result.setCssClass(className);
            if(fetchEvent != null) {
                AnchorTag anchor = getIncFetchAnchorTag();
                anchor.setUseIFrame(getUseIFrame() && isIFrameEnabled());
                anchor.addChild(result);
                result = anchor;
            }
            return result;
        }

        public IncrementalFetchLinkRenderer() {
        }
    }

    /**
     * The two rendering strategies: link mode with anchors and form mode with submit inputs.
     */
    private interface IncrementalFetchRenderer {

        public abstract Tag generateGoToTextBox();

        public abstract boolean supportsGoTo();

        public abstract Tag generateGoToApplyImage();

        public abstract void renderPostContent(MarkupOutput markupoutput);

        public abstract void renderPageAccess(MarkupOutput markupoutput, int i);

        public abstract void renderEnabledArrow(MarkupOutput markupoutput, String s, String s1, String s2, int i);

        public abstract void renderEnabledArrow(MarkupOutput markupoutput, String s, String s1, String s2, int i, ArrowInformation arrowinformation);
    }

    private class IncrementalFetchFormRenderer implements IncrementalFetchRenderer {

        /**
         * Same requirement as link mode; the go-to box is named from the fetch event's argument.
         */
        @Override
        public boolean supportsGoTo() {
            WebEvent fetchEvent = getFetchEvent();
            int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
            return fetchEvent != null && goToArgId > 0;
        }

        @Override
        public Tag generateGoToTextBox() {
            WebEvent fetchEvent = getFetchEvent();
            int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
            int goToArgIdIndex = ((Integer)getProperty("goToArgIdIndex")).intValue();
            Tag inputBox = HTMLHelper.newInputText(fetchEvent.getArgumentName(goToArgId, goToArgIdIndex), "", "3", "3", newNamespaceEncoder());
            // The real argument name is kept in nm and the element is renamed goToBox; idx is
            // added only for a positive argument index.
            inputBox.setAttribute("nm", inputBox.getAttribute("name"));
            if(goToArgIdIndex > 0)
                inputBox.setAttribute("idx", String.valueOf(goToArgIdIndex));
            inputBox.setAttribute("name", "goToBox");
            return inputBox;
        }

        @Override
        public Tag generateGoToApplyImage() {
            String argName = null;
            Object actionArgVal = null;
            // In multiple-event format the image posts under argument 1024001 of the multiple
            // event, with a serialized value carrying only the block size (page index -1);
            // otherwise it posts under the fetch event ID.
            if(((Boolean)getProperty("useMultipleEventFormat")).booleanValue()) {
                argName = getMultipleEvent().getArgumentName(1024001);
                actionArgVal = getIncrementalFetchEventArgumentString(-1);
            } else {
                argName = String.valueOf(getFetchEvent().getID());
            }
            Tag img = getImageForSubmit(argName, "", getDescriptor(134), ((String) (actionArgVal)), null);
            // Under DHTML clicking runs submitGoToForm on the image.
            if(isDhtml())
                img.setAttribute("onclick", "return submitGoToForm(this);");
            return img;
        }

        @Override
        public void renderPostContent(MarkupOutput out) {
            IncrementalFetchDetails details = getIncrementalFetchDetails();
            String blockCountParamName = "";
            // Name and value are both the blockCountArg name joined to the block size with "_"; a
            // blockCountArg of "bc" and block size 10 gives "bc_10".
            blockCountParamName = getProperty("blockCountArg") + "_" + String.valueOf(details.getBlockCount());
            HTMLHelper.newInputHidden(blockCountParamName, blockCountParamName, newNamespaceEncoder()).render(out);
        }

        @Override
        public void renderPageAccess(MarkupOutput out, int pageIndex) {
            // The button name comes from goToArgument, or from blockBeginArg when that is empty;
            // with neither, a warning is logged and nothing is drawn.
            String actionArgName = (String)getProperty("goToArgument");
            if(actionArgName == null || actionArgName.length() == 0)
                actionArgName = (String)getProperty("blockBeginArg");
            if(actionArgName != null && actionArgName.length() != 0) {
                // Converts the zero-based index to a 1-based page: index 2 yields a button named
                // "name_3" showing "3".
                pageIndex++;
                HTMLHelper.newInputSubmit(actionArgName + "_" + pageIndex, String.valueOf(pageIndex), newNamespaceEncoder()).render(out);
            } else {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.gui.IncrementalFetchImpl$IncrementalFetchFormRenderer", "renderPageAccess", "Could not render requested button. Argument name (goToArgument) was not provided.");
            }
        }

        @Override
        public void renderEnabledArrow(MarkupOutput out, String className, String alt, String actionArgName, int pageNumber) {
            renderEnabledArrow(out, className, alt, actionArgName, pageNumber, null);
        }

        @Override
        public void renderEnabledArrow(MarkupOutput out, String className, String alt, String actionArgName, int pageNumber, ArrowInformation arrowInfo) {
            Tag img = null;
            // actionArgName names a property such as "nextArgument"; its value is the input name
            // unless a case below changes it.
            String argName = (String)getProperty(actionArgName);
            String actionArgValue = null;
            // Multiple-event format overrides everything: the name becomes argument 1024001 of the
            // multiple event and the value a serialized offset and block size.
            if(((Boolean)getProperty("useMultipleEventFormat")).booleanValue()) {
                argName = getMultipleEvent().getArgumentName(1024001);
                actionArgValue = getIncrementalFetchEventArgumentString(pageNumber);
            } else if(argName == null || argName.length() == 0) {
                argName = (String)getProperty("blockBeginArg");
                if(argName != null && argName.length() > 0)
                    argName = argName + "_" + pageNumber;
            } else if("goToArgument".equals(actionArgName)) {
                argName = argName + "_" + pageNumber;
            }
            if(argName != null && argName.length() > 0)
                img = getImageForSubmit(argName, className, alt, actionArgValue, arrowInfo);
            else
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.gui.IncrementalFetchImpl$IncrementalFetchFormRenderer", "renderEnabledArrow", "Could not render requested button. Argument name (" + actionArgName + ") was not provided.");
            if(img != null)
                img.render(out);
        }

        /**
         * Builds an image submit input named id; it uses _imgBlank, or the arrow's own image in
         * accessibility mode, and gets a value only when one is given.
         */
        private Tag getImageForSubmit(String id, String className, String alt, String actionArgVal, ArrowInformation arrowInfo) {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.app.gui.IncrementalFetchImpl$IncrementalFetchFormRenderer", "getImageForSubmit", new Object[] {
                    id, className, alt
                });
            Tag img = HTMLHelper.newInputImage(id, _imgBlank, "", "", alt, newNamespaceEncoder());
            if(_is508 && arrowInfo != null)
                img.setAttribute("src", _imagesFolder + arrowInfo.getimageSource());
            if(StringUtils.isNotEmpty(actionArgVal))
                img.setAttribute("value", actionArgVal);
            img.setCssClass(className);
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.gui.IncrementalFetchImpl$IncrementalFetchFormRenderer", "getImageForSubmit", img);
            return img;
        }

        /**
         * Serializes the fetch event with offset and block-size pairs for the multiple-event
         * format; a negative page index leaves out the offset pair.
         */
        private String getIncrementalFetchEventArgumentString(int pageIndex) {
            String value = null;
            WebEvent event = getFetchEvent();
            String offsetArg = (String)getProperty("blockBeginArg");
            String blockSizeArg = (String)getProperty("blockCountArg");
            int blockCount = ((Integer)getProperty("blockCount")).intValue();
            String vals[][];
            if(pageIndex >= 0)
                vals = (new String[][] {
                    new String[] {
                        offsetArg, String.valueOf(pageIndex)
                    }, new String[] {
                        blockSizeArg, String.valueOf(blockCount)
                    }
                });
            else
                vals = (new String[][] {
                    new String[] {
                        blockSizeArg, String.valueOf(blockCount)
                    }
                });
            value = getArgumentString(new WebEvent[] {
                event
            }, vals);
            return value;
        }

        /**
         * Flattens one event as its ID, its source path and then each given string in order;
         * without a source path the source object's path plus "." plus the ID is used.
         */
        private String getArgumentString(WebEvent event, String vals[]) {
            FlatStateSerializer serializer = new FlatStateSerializer();
            String source = event.getSourcePath();
            if(source == null)
                source = event.getSource().getPath() + "." + event.getID();
            serializer.addStr(String.valueOf(event.getID()));
            serializer.addStr(source);
            if(vals != null) {
                for(int i = 0; i < vals.length; i++)
                    serializer.addStr(vals[i]);

            }
            return serializer.getState();
        }

        /**
         * Pairs each event with the row of vals at the same position, serializes each, and wraps
         * the resulting strings in one outer serialized state.
         */
        private final String getArgumentString(WebEvent events[], String vals[][]) {
            FlatStateSerializer result = new FlatStateSerializer();
            ArrayList temp = new ArrayList();
            for(int i = 0; i < events.length; i++)
                temp.add(getArgumentString(events[i], vals[i]));

            result.addValues(temp);
            return result.getState();
        }

        private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.gui.IncrementalFetchImpl$IncrementalFetchFormRenderer";

        public IncrementalFetchFormRenderer() {
        }
    }

    /**
     * Immutable snapshot of the paging arithmetic; all derived indices are computed in the
     * constructor and exposed through plain getters.
     */
    private static class IncrementalFetchDetailsImpl implements IncrementalFetchDetails {

        @Override
        public int getPageNumber(int startIndex) {
            int pageNumber = 0;
            if(_blockCount > 0) {
                pageNumber = startIndex / _blockCount;
                if(startIndex % _blockCount >= _startIndex || pageNumber == 0)
                    pageNumber++;
            }
            return pageNumber;
        }

        @Override
        public int getPreviousIndex() {
            return _previousIndex;
        }

        @Override
        public int getPreviousSetIndex() {
            return _previousSetIndex;
        }

        @Override
        public int getListStartIndex() {
            return _startIndex;
        }

        @Override
        public int getCurrentStartIndex() {
            return _currentStartIndex;
        }

        @Override
        public int getCurrentEndIndex() {
            return _currentEndIndex;
        }

        @Override
        public int getRemaining() {
            return _remaining;
        }

        @Override
        public int getNextIndex() {
            return _nextIndex;
        }

        @Override
        public int getNextSetIndex() {
            return _nextSetIndex;
        }

        @Override
        public int getPageCount() {
            return _pageCount;
        }

        @Override
        public int getBlockBegin() {
            return _blockBegin;
        }

        @Override
        public int getBlockCount() {
            return _blockCount;
        }

        @Override
        public int getTotalCount() {
            return _totalCount;
        }

        @Override
        public int getFetchSize() {
            return _fetchSize;
        }

        /**
         * Example with blockBegin 11, blockCount 10, totalCount 35, fetchSize 1, start 1: 4 pages,
         * previous 1, previous set 1, current 11 to 20, remaining 15, next 21, next set 21.
         */
        public IncrementalFetchDetailsImpl(int blockBegin, int blockCount, int totalCount, int fetchSize, int startIndex) {
            _previousIndex = 0;
            _previousSetIndex = 0;
            _currentStartIndex = 0;
            _currentEndIndex = 0;
            _remaining = 0;
            _nextIndex = 0;
            _nextSetIndex = 0;
            _pageCount = 0;
            // This default is immediately replaced by the startIndex argument.
            _startIndex = 1;
            _blockBegin = blockBegin;
            _blockCount = blockCount;
            _totalCount = totalCount;
            _fetchSize = fetchSize;
            _startIndex = startIndex;
            // A non-positive block count means one block for everything: 35 items get blockCount
            // 36 and so a single page.
            if(_blockCount <= 0)
                _blockCount = _totalCount + 1;
            int nFetchBlock = _fetchSize * _blockCount;
            // Ceiling division: (35 - 1) / 10 + 1 = 4; zero items with blockCount 1 gives 0 pages.
            _pageCount = (_totalCount - 1) / _blockCount + 1;
            // First page index of the current set: blockBegin 51, blockCount 10, fetchSize 5 gives
            // 5/5 = 1, times 5 = 5.
            int currentFetchSet = (_blockBegin / _blockCount / _fetchSize) * _fetchSize;
            // With no items every index stays 0.
            if(_totalCount > 0) {
                // Previous targets are only set once past the list start; on the first block they
                // stay 0, which prepareArrowInformation treats as disabled.
                if(_blockBegin > _startIndex) {
                    // Never steps before the start: blockBegin 11 with blockCount 10 gives 1,
                    // clamped to the start.
                    if(blockBegin - _blockCount <= _startIndex)
                        _previousIndex = _startIndex;
                    else
                        _previousIndex = _blockBegin - _blockCount;
                    // Still inside the first set it jumps to the start; otherwise it goes to the
                    // start of the previous set, e.g. set 5 with fetchSize 5 and blockCount 10
                    // gives 0 * 10 + 1 = 1.
                    if(_blockBegin - nFetchBlock <= 1)
                        _previousSetIndex = _startIndex;
                    else
                        _previousSetIndex = (currentFetchSet - fetchSize) * _blockCount + _startIndex;
                }
                // The last block ends at the total: blockBegin 31 shows 31 to 35 rather than 31 to
                // 40.
                if(_blockBegin + _blockCount > _totalCount) {
                    _currentStartIndex = _blockBegin;
                    _currentEndIndex = _totalCount;
                } else {
                    _currentStartIndex = _blockBegin;
                    _currentEndIndex = (_blockBegin + _blockCount) - 1;
                }
                // Items after the current block: 35 - (11 + 10 - 1) = 15.
                _remaining = _totalCount - (_blockBegin + _blockCount - _startIndex);
                // With nothing left, next points at the last page's start instead, e.g. (4 - 1) *
                // 10 + 1 = 31.
                if(_remaining > 0)
                    _nextIndex = _blockBegin + _blockCount;
                else
                    _nextIndex = (_pageCount - 1) * _blockCount + _startIndex;
                // Next set exists only when items lie beyond the whole current set; otherwise it
                // stays 0.
                if(_totalCount - (_blockBegin + nFetchBlock - _startIndex) > 0)
                    _nextSetIndex = (currentFetchSet + fetchSize) * _blockCount + _startIndex;
            }
        }

        /**
         * Derived indices; each stays 0 when its case above does not apply.
         */
        private int _previousIndex;
        private int _previousSetIndex;
        private int _currentStartIndex;
        private int _currentEndIndex;
        private int _remaining;
        private int _nextIndex;
        private int _nextSetIndex;
        private int _pageCount;
        private int _blockBegin;
        private int _blockCount;
        private int _totalCount;
        private int _fetchSize;
        private int _startIndex;
    }

    /**
     * Describes one arrow state: whether it is clickable, which properties hold its CSS class and
     * label, the fallback descriptor id and its image file.
     */
    private static class ArrowInformation {

        public boolean isEnabled() {
            return isEnabled;
        }

        public int getDefaultSimpleDescriptorId() {
            return simpleDescId;
        }

        public String getCssProperty() {
            return css;
        }

        public String getimageSource() {
            return imageSrc;
        }

        public String getLabelProperty() {
            return label;
        }

        String css;
        String label;
        boolean isEnabled;
        int simpleDescId;
        String imageSrc;

        public ArrowInformation(boolean isEnabled, String css, String label, int simpleDescId, String imageSrc) {
            this.isEnabled = isEnabled;
            this.css = css;
            this.label = label;
            this.simpleDescId = simpleDescId;
            this.imageSrc = imageSrc;
        }
    }

    /**
     * Cache of typed default property tables, built from PropertiesCache files named by the hint.
     */
    private static class DefaultPropertiesCache extends CustomizationsAwareCache {

        private DefaultPropertiesCache() {
            super("incremental-fetch-props", -3, -2);
        }

        Hashtable getDefaultProperties(String name) {
            Hashtable defaults = null;
            try {
                defaults = (Hashtable)get(new SimpleHint(name));
            }
            catch(CacheException e) {
                // The failure is logged and null returned, so callers continue with instance
                // properties only.
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.gui.IncrementalFetchImpl$DefaultPropertiesCache", "getDefaultProperties", "EXCEPTION", "Couln't fine properties file: " + name);
            }
            return defaults;
        }

        /**
         * Fails with CacheException when PropertiesCache has no file for the hint; otherwise
         * copies the listed keys, typed, into a fresh table.
         */
        protected Object load(CacheHint hint) throws CacheException {
            Hashtable result = new Hashtable();
            Properties props = (Properties)PropertiesCache.getInstance().get(hint);
            if(props == null) {
                CacheException cacheException = new CacheException("Couln't fine properties file: " + hint);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.gui.IncrementalFetchImpl$DefaultPropertiesCache", "load", "EXCEPTION", cacheException);
                throw cacheException;
            }
            // Only the keys listed below are copied; a key missing from the file is left out, so
            // getProperty returns null for it.
            addDefaultStringProperty(result, props, "endCssImage");
            addDefaultStringProperty(result, props, "firstCssImage");
            addDefaultStringProperty(result, props, "previousCssImage");
            addDefaultStringProperty(result, props, "nextCssImage");
            addDefaultStringProperty(result, props, "previousSetCssImage");
            addDefaultStringProperty(result, props, "nextSetCssImage");
            addDefaultStringProperty(result, props, "endLabel");
            addDefaultStringProperty(result, props, "firstLabel");
            addDefaultStringProperty(result, props, "previousLabel");
            addDefaultStringProperty(result, props, "nextLabel");
            addDefaultIntegerProperty(result, props, "blockBegin");
            addDefaultIntegerProperty(result, props, "blockCount");
            addDefaultIntegerProperty(result, props, "totalCount");
            addDefaultStringProperty(result, props, "blockBeginArg");
            addDefaultStringProperty(result, props, "blockCountArg");
            addDefaultBooleanProperty(result, props, "outputMode");
            addDefaultStringProperty(result, props, "previousArgument");
            addDefaultStringProperty(result, props, "nextArgument");
            addDefaultStringProperty(result, props, "goToArgument");
            addDefaultStringProperty(result, props, "firstArgument");
            addDefaultStringProperty(result, props, "endArgument");
            addDefaultStringProperty(result, props, "endCssDisabledImage");
            addDefaultStringProperty(result, props, "firstCssDisabledImage");
            addDefaultStringProperty(result, props, "previousCssDisabledImage");
            addDefaultStringProperty(result, props, "nextCssDisabledImage");
            addDefaultStringProperty(result, props, "previousSetCssDisabledImage");
            addDefaultStringProperty(result, props, "nextSetCssDisabledImage");
            addDefaultStringProperty(result, props, "endDisabledLabel");
            addDefaultStringProperty(result, props, "firstDisabledLabel");
            addDefaultStringProperty(result, props, "previousDisabledLabel");
            addDefaultStringProperty(result, props, "nextDisabledLabel");
            addDefaultBooleanProperty(result, props, "showDisabled");
            addDefaultBooleanProperty(result, props, "useForm");
            addDefaultIntegerProperty(result, props, "navButtons");
            addDefaultIntegerProperty(result, props, "goToArgId");
            addDefaultIntegerProperty(result, props, "goToArgIdIndex");
            addDefaultIntegerProperty(result, props, "listSize");
            addDefaultBooleanProperty(result, props, "zeroBasedList");
            addDefaultBooleanProperty(result, props, "elemDisplay");
            addDefaultBooleanProperty(result, props, "elementBased");
            addDefaultBooleanProperty(result, props, "useMultipleEventFormat");
            addDefaultBooleanProperty(result, props, "gotoDialogToBody");
            return result;
        }

        private void addDefaultStringProperty(Hashtable result, Properties props, String name) {
            String temp = props.getProperty(name);
            if(temp != null)
                result.put(name, temp);
        }

        private void addDefaultIntegerProperty(Hashtable result, Properties props, String name) {
            String temp = props.getProperty(name);
            // Integer values are parsed from the text; text that is not a number throws
            // NumberFormatException out of load.
            if(temp != null)
                result.put(name, new Integer(temp));
        }

        private void addDefaultBooleanProperty(Hashtable result, Properties props, String name) {
            String temp = props.getProperty(name);
            // Boolean.valueOf yields true only for "true" in any case; any other text becomes
            // false.
            if(temp != null)
                result.put(name, Boolean.valueOf(temp));
        }

        protected Object getKey(CacheHint hint) throws CacheException {
            // The hint itself is the key, so entries are cached per hint.
            return hint;
        }

        private static final String CLASS_NAME = "com.ralrerix.web.app.gui.IncrementalFetchImpl$DefaultPropertiesCache";
    }
}
