/*
 * Renders a folder bean's search results as XHTML table markup, plus a notes-style message table
 * when there are no results. renderList writes a results count and then a table. The table's
 * colgroup, header row and item rows are each built by the same series of checkLevel flag tests
 * and feature checks, so columns, headings and cells line up. renderEmptyList builds numbered
 * notes, including an optional advanced-search link and a help link. The help link relies on the
 * _anchorAttributeInformation field, which generateAnchor reads, so that field is filled just
 * before the link is built and cleared right after. getEvent sends folder rows to one cached
 * parent event and shortcut rows to their target's event.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SearchBean;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FolderSearchResultsXHTMLTransform extends FolderViewTransform {
	/**
	 * Class name passed to every entering, exiting and logp call in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSearchResultsXHTMLTransform"; //$NON-NLS-1$
	/**
	 * Fetched lazily from the parent bean in getEvent and then reused for every accessible folder
	 * row. Each call overwrites its arguments, so all folder rows receive this same instance.
	 */
	private WebEvent _eventFolder 							= null;
	/**
	 * Extra anchor attributes as ordered key/value pairs. generateAnchor copies them onto each
	 * anchor it builds while this is non-null. It is non-null only while renderEmptyList builds
	 * the help anchor.
	 */
	private HashList _anchorAttributeInformation 			= null;
	
	/**
	 * Returns a new map with a single "summary" entry. The value is descriptor 2832 when the
	 * folder bean's output format equals 4, otherwise the empty string.
	 */
	public Map addSummaryAttribute() {
		final String methodName = "addSummaryAttribute"; //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}
		
		Map summaryAttribute 	= new HashMap();
		String summaryStr 		= "";
		
		if (getFolderBean().getOutputFormat() == 4) {
			summaryStr = getDescriptor(2832);
		}
		
		summaryAttribute.put("summary", summaryStr);			//$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, summaryStr);
		}
		
		return summaryAttribute;
	}
	
	/** 
	 * display a message describing the results of the search
	 * @param out contains the page html output
	 * @param folder a folder object that may contain a "results" child
	 */	
	@Deprecated
	public void renderEmptyList(MarkupOutput out, WebFolder folder) {
		// Writes one table with two cells: a blank image cell and a text cell. The text cell holds
		// the "no results" sentence with the searched name, a second message, and then numbered
		// notes. All the markup reaches out only through the final table.render call.
		final String methodName = "renderEmptyList"; //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] {out, folder});
		}
		
		// Uses the parent SearchBean's name pattern when the parent is a SearchBean, otherwise the
		// search object's name pattern.
		String searchName		= getSearchElementName();
		WebSearch folderSearch 	= getFolderBean().getSearchObject();
		String summaryStr 		= "";
		
		if (getFolderBean().getOutputFormat() == 4) {
			summaryStr = getDescriptor(2832);
		}
		
		TableTag table = getTagsFactory().newTableTag();
		table.setAttribute("summary", summaryStr);			//$NON-NLS-1$
		
		RowTag row = table.addRow();
		
		// image cell
		CellTag imageCell 	= row.addCell();
		// Fixed width for the spacer image cell beside the message text.
		imageCell.setAttribute("width", "50"); //$NON-NLS-1$ //$NON-NLS-2$
		renderImage(imageCell.getContent(), imgBlank);
		
		// text cell
		CellTag noResultsCell 	= row.addCell();
		// Descriptor 715 must contain "##", otherwise substring(0, -1) throws. For a text "A ##
		// B", "A " is written, then the searched name in its own span, then " B".
		String strText 			= getDescriptor(715);
		
		// text before searched name
		noResultsCell.addTextChild(strText.substring(0, strText.indexOf("##"))); //$NON-NLS-1$
		
		// searched name
		noResultsCell.addChild(getTagsFactory().newSpanTag()).addTextChild(searchName, true);
		
		// text after searched name
		noResultsCell.addTextChild(strText.substring(strText.indexOf("##")+2)); //$NON-NLS-1$
		
		// One br tag object serves every line break added to this cell.
		Tag brTag = getTagsFactory().newTag("br"); //$NON-NLS-1$
		noResultsCell.addChild(brTag);
		noResultsCell.addChild(brTag);
		
		noResultsCell.addChild(getTagsFactory().newSpanTag()).addTextChild(
				getDescriptor(712));
		
		noResultsCell.addChild(brTag);
		
		// add notes within note
		int noteNum 		= 1;
		// Note 1 is always written. Each later note takes the next number, so skipped notes leave
		// no gaps.
		String strNotTitle	= getDescriptor(704);
		
		addNote(noResultsCell.getContent(), noteNum++, strNotTitle);
		
		// Note 2 is added only when bit 1 of the search flags is clear; otherwise the following
		// notes start at 2.
		if ((folderSearch.getFlags() & 1) == 0) {
			strNotTitle = getDescriptor(713);
			addNote(noResultsCell.getContent(), noteNum++, strNotTitle);
		}
		
		// A null result means the folder bean has no event 3040. In that case the advanced-search
		// note is left out and no number is used.
		WebEvent advancedSearchEvent = getAdvancedSearchEvent(folderSearch);
		
		if (advancedSearchEvent != null) {
			noResultsCell.addTextChild("&nbsp;");					//$NON-NLS-1$
			noResultsCell.addTextChild(String.valueOf(noteNum));
			noResultsCell.addTextChild(". ");						//$NON-NLS-1$
			
			// create anchor to perform advanced search
			strText = getDescriptor(718);
			// Descriptor 718 needs "##" before "###", because indexOf("##") finds the first
			// occurrence and "###" also contains "##". For "A ##B### C" this writes "A ", then an
			// anchor with text "B", then " C".
			noResultsCell.addTextChild(strText.substring(0, strText.indexOf("##"))); //$NON-NLS-1$
			AnchorTag advancedSearchAnchor = generateAnchor(advancedSearchEvent);
			advancedSearchAnchor.addTextChild(strText.substring(strText.indexOf("##")+2, strText.indexOf("###"))); //$NON-NLS-1$ //$NON-NLS-2$
			noResultsCell.addChild(advancedSearchAnchor);
			noResultsCell.addTextChild(strText.substring(strText.indexOf("###")+3)); //$NON-NLS-1$
			noResultsCell.addChild(brTag);
			
			// Written inline rather than through addNote, so the counter is advanced here by hand.
			noteNum++;
		}
		
		// add help information
		String strHelpAnchor= "";
		
		// Filled before generateAnchor(null) so the override puts href, target and onclick on the
		// help anchor. The onclick is set to an empty string.
		_anchorAttributeInformation 	= new HashList(); 
		String strHelpLocalizedLink 	= HelpHelper.getHelpLink("user", getAppContext(), "Searching_for_objects.htm"); //$NON-NLS-1$ //$NON-NLS-2$
		_anchorAttributeInformation.add("href", strHelpLocalizedLink);	//$NON-NLS-1$
		_anchorAttributeInformation.add("target", "_new");				//$NON-NLS-1$ //$NON-NLS-2$
		_anchorAttributeInformation.add("onclick", "");					//$NON-NLS-1$ //$NON-NLS-2$
		Tag helpAnchorTag = generateAnchor(null);
		helpAnchorTag.addTextChild(getDescriptor(711));
		// Renders the anchor into a separate MarkupOutput to get it as a string, which then
		// replaces "##" in descriptor 705.
		MarkupOutput helpAnchorOut = WebBeanFactory.getInstance().newMarkupOutput();
		helpAnchorTag.render(helpAnchorOut);
		strHelpAnchor 			= helpAnchorOut.getCopyAsString();
		// Cleared so later anchors, such as those built for result rows, do not pick up the help
		// link attributes.
		_anchorAttributeInformation 	= null;
		strNotTitle 			= getDescriptor(705);
		
		strNotTitle = StringUtils.replaceString(strNotTitle, "##", strHelpAnchor); //$NON-NLS-1$
		
		// Last note, so the counter is not advanced.
		addNote(noResultsCell.getContent(), noteNum, strNotTitle);
		
		table.render(out);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}
	
	// add numbered note into a cell tag
	private void addNote(MarkupOutput od, int num, String strNotTitle){
		// Writes "&nbsp;N. text" followed by a freshly rendered br straight into the given output,
		// not as tag children.
		od.append("&nbsp;");				//$NON-NLS-1$
		od.append(String.valueOf(num));
		od.append(". ");					//$NON-NLS-1$
		od.append(strNotTitle);
		Tag brTag = getTagsFactory().newTag("br");		//$NON-NLS-1$
		brTag.render(od);
	}
	
	// generate anchor, applying any pending extra anchor attributes
	protected AnchorTag generateAnchor(WebEvent event){
		// Builds the base anchor first, then adjusts it.
		AnchorTag anchorTag = super.generateAnchor(event);
		
		// An anchor with no event gets the root bean's name as its target base, but only when
		// _bean is set.
		if (event == null && _bean!= null) {
			anchorTag.getParameterBuilder().setTargetBase(_bean.getRoot().getName());
		}
		
		// Attributes are applied by index, in insertion order. A later setAttribute for the same
		// name replaces an earlier one.
		if (_anchorAttributeInformation != null) {
			int size = _anchorAttributeInformation.size();
			
			for(int i = 0; i < size; i++) {
				anchorTag.setAttribute(
						(String)_anchorAttributeInformation.getKey(i), 
						(String)_anchorAttributeInformation.get(i));
			}
		}
		
		return anchorTag;
	}
	
	/** 
	 * display the contents of a list of a folder
	 * @param out contains the page html output
	 * @param itemsList a list of items to display
	 */
	@Deprecated
	public void renderList(MarkupOutput out, WebDisplayUnits itemsList) {
		// Writes the results count for the bean's search object above the table. The table summary
		// is descriptor 2832 only when the output format is 4.
		final String methodName = "renderList"; //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, out);
		}
		
		renderSearchResultsCount(out, getFolderBean().getSearchObject());
		
		String strSummary = "";
		
		if (getFolderBean().getOutputFormat() == 4) {
			strSummary 	= getDescriptor(2832);
		}
		
		renderList(out, itemsList, strSummary);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}
	
	private void renderList(MarkupOutput out, WebDisplayUnits itemsList, String strSummary) {
		final String methodName = "renderList"; //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] {out, strSummary});
		}
		
		// Must be set before generateItems, which reads the rows from this field.
		_itemsList = itemsList;
		
		// When flag 4096 is set, incremental-fetch controls are written twice: plainly above the
		// table, and below it inside a div whose CSS class is the prefix plus "fetch".
		if (checkLevel(4096)) {
			renderIncrementalFetch(out);
		}

		// A null summary becomes an empty attribute rather than being left out.
		strSummary = strSummary==null?"":strSummary; //$NON-NLS-1$
		TableTag table = generateTable();
		table.setAttribute("summary", strSummary);			//$NON-NLS-1$

		// The colgroup goes before the optional thead and the rows, so its col entries describe
		// the columns in order.
		table.addChild(generateColumnGroup());
		
		if (checkLevel(65536)) {
			table.addChild("thead").addChild(generateHeadersRow());	//$NON-NLS-1$
		}
		
		// A null result means no visible objects. The table is then rendered with only its
		// colgroup and optional header.
		RowTag[] items = generateItems();	
		if (items!=null) {
			for (int i = 0; i < items.length; ++i) {
				table.addChild(items[i]);
			}
		}
		
		table.render(out);
		
		if (checkLevel(4096)) {
			Tag div = getTagsFactory().newDivTag();
			div.setCssClass(_cssPrefix+"fetch");	//$NON-NLS-1$
			renderIncrementalFetch(div.getContent());
			div.render(out);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
	}
	
	private RowTag generateHeadersRow() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateHeadersRow"); //$NON-NLS-1$
		}
		
		RowTag row = getTagsFactory().newRowTag();
		CellTag cell = null;
		
		// Flag 1 adds two cells, a blank one over the icon column and the name heading, matching
		// the two flag-1 cells in generateItem and generateColumnGroup.
		if (checkLevel(1)) {
			cell = row.addCell();
			cell.addTextChild("&nbsp;");						//$NON-NLS-1$
		}
		
		if (checkLevel(1)) {
			cell = row.addCell();
			cell.addTextChild(getDescriptor(945));
		}
		
		if (checkLevel(4)) {
			cell = row.addCell();
			cell.addTextChild(getDescriptor(60));
		}
		
		if (checkLevel(8)) {
			cell = row.addCell();
			cell.addTextChild(getDescriptor(61));
		}
		
		if (checkLevel(128)) {
			cell = row.addCell();
			cell.addTextChild(getDescriptor(1050));
		}
		
		if (checkLevel(2)) {
			cell = row.addCell();
			cell.addTextChild(getDescriptor(39));
		}
		
		/* total number of extra columns
			whether the common extra column heading is needed depends on the appearance of the respective fields
			test each feature separately
		*/
		int extraHeadings = 0;
		
		if (checkLevel(16384) && _bean.isFeatureAvailable("pdf")) { //$NON-NLS-1$
			extraHeadings++;
		}
		
		if (checkLevel(32768) && _bean.isFeatureAvailable("export")) { //$NON-NLS-1$
			extraHeadings++;
		}
		
		if (checkLevel(8192) && _bean.isFeatureAvailable("use-immediate-delivery")) { //$NON-NLS-1$
			extraHeadings++;
		}
		
		if (checkLevel(32) && _bean.isFeatureAvailable("subscriptions")) { //$NON-NLS-1$
			extraHeadings++;
		}
		
		if (checkLevel(64)) {
			extraHeadings++;
		}
		
		if (checkLevel(16) && _bean.isFeatureAvailable("manage_objects")) { //$NON-NLS-1$
			extraHeadings++;
		}
		
		// With no action columns there is no heading cell at all, and the header row ends after
		// the info columns.
		if (extraHeadings > 0) {
			cell = row.addCell();
			cell.setColSpan(String.valueOf(extraHeadings));
			cell.addTextChild(getDescriptor(3265));
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateHeadersRow", row); //$NON-NLS-1$
		}
		
		return row;
	}
	
	private RowTag[] generateItems() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateItems"); //$NON-NLS-1$
		}
		
		RowTag[] items 		= null;
		ArrayList itemsGenerated = new ArrayList();
		
		// Objects that isObjectVisible rejects produce no row, so the row count can be lower than
		// _itemsList.size().
		for (int i = 0; i < _itemsList.size(); i++) {
			WebObjectInfo obj = (WebObjectInfo) _itemsList.get(i);
			
			if (isObjectVisible(obj)) {
				itemsGenerated.add(generateItem(obj));
			}
		}
		
		// An empty result gives null instead of an empty array, which is why renderList checks for
		// null.
		if (itemsGenerated.size() > 0) {
			items = (RowTag[]) itemsGenerated.toArray(new RowTag[itemsGenerated.size()]);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateItems", items); //$NON-NLS-1$
		}
		
		return items;
	}
	
	private RowTag generateItem(WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateItem", obj); //$NON-NLS-1$
		}
		
		// The order of the cells must match generateColumnGroup and generateHeadersRow, or values
		// land under the wrong headings and col classes.
		RowTag row = getTagsFactory().newRowTag();
		CellTag cell = null;
		
		if (checkLevel(1)) {
			cell = row.addCell();
			renderIconInfo(cell.getContent(), obj, true);
		}
		
		if (checkLevel(1)) {
			cell = row.addCell();
			renderNameInfo(cell.getContent(), obj);
		}
		
		if (checkLevel(4)) {
			cell = row.addCell();
			renderOwnerInfo(cell.getContent(), obj);
		}
		
		if (checkLevel(8)) {
			cell = row.addCell();
			renderModifiedInfo(cell.getContent(), obj);
		}
		
		if (checkLevel(128)) {
			cell = row.addCell();
			renderLocationInfo(cell.getContent(), obj);
		}
		
		if (checkLevel(2)) {
			cell = row.addCell();
			renderDescriptionInfo(cell.getContent(), obj);
		}
		
		// Each action cell uses the same flag and feature test as its heading and col entry.
		if (checkLevel(16384) && _bean.isFeatureAvailable("pdf")) { //$NON-NLS-1$
			cell = row.addCell();
			renderPDFExport(cell.getContent(), obj, false);
		}
		
		if (checkLevel(32768) && _bean.isFeatureAvailable("export")) { //$NON-NLS-1$
			cell = row.addCell();
			renderExport(cell.getContent(), obj, false);
		}
		
		if (checkLevel(8192) && _bean.isFeatureAvailable("use-immediate-delivery")) { //$NON-NLS-1$
			cell = row.addCell();
			renderSendNowInfo(cell.getContent(), obj, false);
		}
		
		if (checkLevel(32) && _bean.isFeatureAvailable("subscriptions")) { //$NON-NLS-1$
			cell = row.addCell();
			renderSubscriptionInfo(cell.getContent(), obj, false);
		}
		
		if (checkLevel(64)) {
			cell = row.addCell();
			renderEditInfo(cell.getContent(), obj, false);
		}
		
		if (checkLevel(16) && _bean.isFeatureAvailable("manage_objects")) { //$NON-NLS-1$
			cell = row.addCell();
			renderDeleteInfo(cell.getContent(), obj, false);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateItem", row); //$NON-NLS-1$
		}
		
		return row;
	}
	
	private TableTag generateTable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateTable"); //$NON-NLS-1$
		}
		
		TableTag table = getTagsFactory().newTableTag();
		// Border, padding and spacing are first set to null. Cell spacing is then set to "0" two
		// lines later, so the table renders with zero spacing.
		table.setBorder(null);
	    table.setCellPadding(null);
	    table.setCellSpacing(null);
	    table.setCssClass("mstrListView"); //$NON-NLS-1$
	    table.setCellSpacing("0");			//$NON-NLS-1$
	    // The table id comes from the transform's tableId parameter.
	    table.setId(getStringValue(tableId));
	    
	    if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateTable", table); //$NON-NLS-1$
		}
	    
	    return table;
	}
	
	private Tag generateColumnGroup() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateColumnGroup"); //$NON-NLS-1$
		}
		
		// NOTE: The order of columns has to match the order of cells in each row
		Tag columnGroup = getTagsFactory().newTag("colgroup");				//$NON-NLS-1$
		Tag columnTag = null;
		
		// Each col's CSS class is _cssPrefix plus a short suffix naming the column. The two flag-1
		// entries cover the icon and name columns.
		if (checkLevel(1)) {
			columnTag = columnGroup.addChild("col");						//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "typ");						//$NON-NLS-1$
		}
		
		if (checkLevel(1)) {
			columnTag = columnGroup.addChild("col");						//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "nam");						//$NON-NLS-1$
		}
		
		if (checkLevel(4)) {
			columnTag = columnGroup.addChild("col");						//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "own");						//$NON-NLS-1$
		}
		
		if (checkLevel(8)) {
			columnTag = columnGroup.addChild("col");					//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "mod");					//$NON-NLS-1$
		}
		
		if (checkLevel(128)) {
			columnTag = columnGroup.addChild("col");					//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "loc");					//$NON-NLS-1$
		}
		
		if (checkLevel(2)) {
			columnTag = columnGroup.addChild("col");					//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "des");					//$NON-NLS-1$
		}
		
		if (checkLevel(16384) && _bean.isFeatureAvailable("pdf")) { //$NON-NLS-1$
			columnTag = columnGroup.addChild("col");				//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "pdf");				//$NON-NLS-1$
		}
		
		if (checkLevel(32768) && _bean.isFeatureAvailable("export")) { //$NON-NLS-1$
			columnTag = columnGroup.addChild("col");				//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "exp");				//$NON-NLS-1$
		}
		
		if (checkLevel(8192) && _bean.isFeatureAvailable("use-immediate-delivery")) { //$NON-NLS-1$
			columnTag = columnGroup.addChild("col");				//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "snd");				//$NON-NLS-1$
		}
		
		if (checkLevel(32) && _bean.isFeatureAvailable("subscriptions")) { //$NON-NLS-1$
			columnTag = columnGroup.addChild("col");				//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "sub");				//$NON-NLS-1$
		}
		
		if (checkLevel(64)) {
			columnTag = columnGroup.addChild("col");				//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "edi");				//$NON-NLS-1$
		}
		
		if (checkLevel(16) && _bean.isFeatureAvailable("manage_objects")) { //$NON-NLS-1$
			columnTag = columnGroup.addChild("col");					//$NON-NLS-1$
			columnTag.setCssClass(_cssPrefix + "del");					//$NON-NLS-1$
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateColumnGroup", columnGroup);	//$NON-NLS-1$
		}
		
		return columnGroup;
	}
	
	/** display search results count */
	public void renderSearchResultsCount(MarkupOutput out) {
		// Uses the folder bean's own search object for the max-objects limit.
		renderSearchResultsCount(out, getFolderBean().getSearchObject());
	}
	
	public void renderSearchResultsCount(MarkupOutput out, WebSearch search) {
		final String methodName = "renderSearchResultsCount"; //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, new Object[] {out, search});
		}
		
		int count = 0;
		
		// If fetching the folder fails, the error is logged as a warning and count stays 0, so
		// nothing is rendered.
		try {
			count = getFolderBean().getFolderObject().getChildCount();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, 
					"Error fetching folder object from the " + getFolderBean().getName() + " folder bean: " + e.getMessage(), e);	//$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Nothing is written when the folder has no children.
		if (count > 0) {
		    int filterMax = 0;
	        filterMax = search.getMaxObjects();
	        
	        // When count reaches or exceeds the search limit, "##" in descriptor 978 is replaced
	        // by the limit. For example, a limit of 100 and a count of 100 shows that message with
	        // 100, followed by the count line.
	        if (count >= filterMax) {
	            Tag tag = getTagsFactory().newDivTag();
	            String iString = String.valueOf(filterMax);
				tag.addTextChild(StringUtils.replaceString(
						getDescriptor(978), 
						"##", 	//$NON-NLS-1$
						iString));
				tag.setCssClass("mstrSearchResultsMsg"); //$NON-NLS-1$
				tag.render(out);
	        }
			// Despite its name, this is a div: descriptor 73, then a span holding " count ", then
			// descriptor 56.
			Tag spanTag = getTagsFactory().newDivTag();
			spanTag.addTextChild(getDescriptor(73));

			Tag ntag = getTagsFactory().newSpanTag();
			ntag.addTextChild(" " + count + " ");						//$NON-NLS-1$ //$NON-NLS-2$
			spanTag.addChild(ntag);
			spanTag.addTextChild(getDescriptor(56));
			spanTag.setCssClass("mstrSearchResultsCount");				//$NON-NLS-1$
			spanTag.render(out);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName);
		}
    }
	
	// get advanced search event for this search
	protected WebEvent getAdvancedSearchEvent(WebSearch search) { 
		final String methodName = "getAdvancedSearchEvent"; //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, search);
		}
		
		// Returns null when the folder bean has no event 3040. Otherwise argument 3032 is set to
		// "true" on the returned event.
		WebEvent searchEvent = getFolderBean().getWebEvent(3040);
		
		if (searchEvent != null) {
			searchEvent.setArgumentValue(
					3032, 
					"true");	//$NON-NLS-1$
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, searchEvent);
		}
		
		return searchEvent;
	}
	
	/**
	 * Returns the event to execute for the target object, with a special handling
	 * of folders and shortcuts.
	 * 
	 * @param obj the object for which we want to get the event
	 * @return the event to execute for the target object
	 */
	public WebEvent getEvent(WebObjectInfo obj) {
		final String methodName = "getEvent"; //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName, obj);
		}
		
		WebEvent event 		= null;
		String id 			= obj.getID();
		int type 			= obj.getType();
		int permission 		= obj.getAccessGranted();
		// Folder rows get an event only when bit 4 of the granted access mask is set.
		boolean hasAccess 	= (permission & 4) > 0;
		
		switch(type) {
			case 8: {
				// folder
				if (hasAccess) {
					// Fetched once from the parent bean's event 2001. Without a parent, the field
					// stays null and folder rows get no event.
					if (_eventFolder == null && getFolderBean().getParent() != null) {
						_eventFolder = getFolderBean().getParent().getWebEvent(2001);
					}
					
					if (_eventFolder != null) {
						// Argument 1001 is set to the folder's id on the shared event.
						_eventFolder.setArgumentValue(1001, id);
						
						try {
							// Ancestor 7 is checked before ancestor 20. Argument 2023 is reset to
							// null in every other case, including exceptions, because the shared
							// event would otherwise keep the previous folder's value.
							if (obj.isAncestorNamedFolder(7)) {	
								_eventFolder.setArgumentValue(2023, String.valueOf(7));
							} else if (obj.isAncestorNamedFolder(20)) {
								_eventFolder.setArgumentValue(2023, String.valueOf(20));
							} 
							else {
								_eventFolder.setArgumentValue(2023, null);
							}
						}
						catch (WebObjectsException e) {
							_eventFolder.setArgumentValue(2023, null);
						}
						
						event = _eventFolder;
					}
				}
				
				break;
			}
				
			// A shortcut takes the event computed for its target, which may itself be a folder or
			// another shortcut.
			case 18: {
				// shortcut: use the event of its target
				event = getEvent(((WebShortcut) obj).getTarget());
				break;
			}
			
			default:
				// Every type other than folder and shortcut uses the superclass event.
				event = super.getEvent(obj);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, event);
		}
		
		return event;
	}
	
	protected boolean isObjectVisible(WebObjectInfo obj) { 
		boolean visible = super.isObjectVisible(obj);
		
		// Objects of subtypes 776 and 779 stay visible only if the superclass allows them and at
		// least one of the two features is available.
		if (obj.getSubType() == 776 || 
				obj.getSubType() == 779)
		{
			visible = visible & (getFolderBean().isFeatureAvailable("web-execute-cube-report") //$NON-NLS-1$
									|| getFolderBean().isFeatureAvailable("create-analysis")); //$NON-NLS-1$
		}
		
		return visible;
	}
	
	// get name of element searched
	private String getSearchElementName() {
		final String methodName = "getSearchElementName"; //$NON-NLS-1$
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}
		
		String name = "";
		
		// The parent SearchBean's name pattern takes priority over the folder bean's own search
		// object.
		if (getFolderBean().getParent() instanceof SearchBean) {
			name = ((SearchBean)getFolderBean().getParent()).getNamePattern();
		} else {
			name = getFolderBean().getSearchObject().getNamePattern();
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, name);
		}
		
		return name;
	}
}
