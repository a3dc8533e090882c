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
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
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

import javax.annotation.CheckForNull;

public class IncrementalFetchImpl extends AbstractGuiElement implements IncrementalFetch {
	
	/**
	 * Name of the bone that handles incremental fetch submissions, if any.
	 */
	private String targetBoneName = "";
	
	/**
	 * Sets the target bone name.
	 */
	public void setTargetBoneName(String targetBoneName) {
		this.targetBoneName = targetBoneName;
	}
	//return the target bone name, or null if it is empty
	public String getTargetBoneName() {
		// An empty name is reported as null, so callers only need a null check.
		return StringUtils.isNotEmpty(targetBoneName) ? targetBoneName : null;
	}
	
	private Hashtable _properties;
	private Hashtable _defaultProperties;
	private String _imgBlank;
	private boolean _is508 = false;
	private String _imagesFolder;
	
	private IncrementalFetchDetails _incFetchDetails;
	private EventManager _eventManager;
	
	private Hashtable _arrowInfo;
	private IncrementalFetchRenderer _renderer;
	
	private static final String DEFAULT_PROPERTIES_FILE = "incrementalFetch";
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.IncrementalFetchImpl";
	
    // Arrow information
	private static final String PREVIOUS_ARROW_INFORMATION = "previous";
	private static final String FIRST_ARROW_INFORMATION = "first";
	private static final String END_ARROW_INFORMATION = "end";
	private static final String NEXT_ARROW_INFORMATION = "next";
	private static final String PREVIOUS_SET_ARROW_INFORMATION = "previousSet";
	private static final String NEXT_SET_ARROW_INFORMATION = "nextSet";
	
	private static final ArrowInformation ARROW_INFO_FIRST_IMAGE = 
		new ArrowInformation(true, "firstCssImage", "firstLabel", 4046, "fetchFirst.gif");
	private static final ArrowInformation ARROW_INFO_FIRST_IMAGE_DISABLED = 
		new ArrowInformation(false, "firstCssDisabledImage", "firstDisabledLabel", 4054, "fetchFirstDisabled.gif");
	private static final ArrowInformation ARROW_INFO_PREVIOUS_IMAGE = 
		new ArrowInformation(true, "previousCssImage", "previousLabel", 1058, "fetchPrevious.gif");
	private static final ArrowInformation ARROW_INFO_PREVIOUS_IMAGE_DISABLED = 
		new ArrowInformation(false, "previousCssDisabledImage", "previousDisabledLabel", 4056, "fetchPreviousDisabled.gif");
	private static final ArrowInformation ARROW_INFO_PREVIOUS_SET_IMAGE = 
		new ArrowInformation(true, "previousSetCssImage", "previousSetLabel", 4047, "fetchPreviousSet.gif");
	private static final ArrowInformation ARROW_INFO_PREVIOUS_SET_IMAGE_DISABLED = 
		new ArrowInformation(false, "previousSetCssDisabledImage", "previousSetDisabledLabel", 4051, "fetchPreviousSetDisabled.gif");
	private static final ArrowInformation ARROW_INFO_NEXT_IMAGE = 
		new ArrowInformation(true, "nextCssImage", "nextLabel", 1059, "fetchNext.gif");
	private static final ArrowInformation ARROW_INFO_NEXT_IMAGE_DISABLED = 
		new ArrowInformation(false, "nextCssDisabledImage", "nextDisabledLabel", 4057, "fetchNextDisabled.gif");
	private static final ArrowInformation ARROW_INFO_NEXT_SET_IMAGE = 
		new ArrowInformation(true, "nextSetCssImage", "nextSetLabel", 4048, "fetchNextSet.gif");
	private static final ArrowInformation ARROW_INFO_NEXT_SET_IMAGE_DISABLED = 
		new ArrowInformation(false, "nextSetCssDisabledImage", "nextSetDisabledLabel", 4052, "fetchNextSetDisabled.gif");
	private static final ArrowInformation ARROW_INFO_END_IMAGE = 
		new ArrowInformation(true, "endCssImage", "endLabel", 4049, "fetchLast.gif");
	private static final ArrowInformation ARROW_INFO_END_IMAGE_DISABLED = 
		new ArrowInformation(false, "endCssDisabledImage", "endDisabledLabel", 4055, "fetchLastDisabled.gif");
	
	/**
	 * IncrementalFetchImpl has the methods and properties needed for displaying
	 * an IncrementalFetch.gui object.
	 */
	public IncrementalFetchImpl() {
		_properties = new Hashtable();
	}	
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.gui.IncrementalFetch#initializeIncrementalFetch()
	 */
	public void initializeIncrementalFetch() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeIncrementalFetch");
		}
		
		// Accessibility mode is on only when an app context with preferences exists and its
		// "accessibility" preference is exactly "1".
		_is508 =  null != getAppContext() && null != getAppContext().getPreferences() &&
				  "1".equals(getAppContext().getPreferences().getValue("accessibility"));
		_imagesFolder = "../images/";
		if (null != getAppContext()) {
			_imagesFolder = getAppContext().getResourcesFolder("Image");
		}
		_imgBlank = _imagesFolder + "1ptrans.gif";
		
		// load the default properties
		_defaultProperties = getDefaultPropertiesCache().getDefaultProperties(DEFAULT_PROPERTIES_FILE);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeIncrementalFetch");
		}
	}	
	
	/**
	 * @return an instance of an IncrementalFetchRenderer.
	 */
	private IncrementalFetchRenderer getRenderer() {
		// The renderer is chosen once from useForm. Changing useForm afterwards has no effect.
		if (null == _renderer) {
			if (useInsideForm()) {
				_renderer = new IncrementalFetchFormRenderer();
			} else {
				_renderer = new IncrementalFetchLinkRenderer();
			}
		}
		return _renderer;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.gui.AbstractGuiElement#renderElement()
	 */
	public MarkupOutput renderElement() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderElement");
		}
		
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		renderIncrementalFetch(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderElement", output);
		}
		
		return output;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.gui.IncrementalFetch#getEventManager()
	 */
	public EventManager getEventManager() {
		// The event manager is configured once, on first access.
		if (null == _eventManager) {
			_eventManager = super.getEventManager();
			_eventManager.setUseDhtml(isDhtml());
			_eventManager.setUseIframe(getUseIFrame() && isIFrameEnabled());
		}
		return _eventManager;
	}
	
	/**
	 * Renders the page list (if not in element display mode) and the page information text.
	 * @param output The MarkupOutput object.
	 */
	public void renderTextContent(MarkupOutput output) {
		
		
		boolean elemDisplay = ((Boolean)getProperty("elemDisplay")).booleanValue();
		if (!elemDisplay) {
			renderPageList(output);
		}
		
		String strPageInformation = getTotalPageInformationString(elemDisplay);
		Tag span = getTagsFactory().newSpanTag();
		if(elemDisplay && shouldDisplayGoTo() ){
			span.setAttribute("title", getDescriptor(5879));
			if (isDhtml()) {
				span.setAttribute("ty", "pg");
				span.setAttribute("onmouseover", "onOver(this);");
				span.setAttribute("onmouseout", "onOut(this);");
				span.setAttribute("onclick", 
						((Boolean)getProperty("gotoDialogToBody")).booleanValue()?
								"showGoToDialog(this, true);" :
								"showGoToDialog(this);");
			}
			span.setCssClass("currentPage");
		} else {
			span.setCssClass("mstrFetchText");
		}
		if (null != strPageInformation) {
			span.addTextChild(strPageInformation);
		}
		
		span.render(output);
	}
	
	/**
	 * @return a Hashtable of information to be used when rendering arrows.
	 */
	private Hashtable getArrowInfo() {
		if (null == _arrowInfo) {
			prepareArrowInformation();
		}
		return _arrowInfo;
	}
	
	/**
	 * Renders the first page arrow.
	 * @param output The MarkupOutput object.
	 */
	public void renderFirstPageArrow(MarkupOutput output) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		renderGenericPageArrow(output, 
			(ArrowInformation)getArrowInfo().get(FIRST_ARROW_INFORMATION),
			"firstArgument", ifObj.getListStartIndex());
	}
	
	/**
	 * Renders the previous page arrow.
	 * @param output The MarkupOutput object.
	 */
	public void renderPreviousPageArrow(MarkupOutput output) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		renderGenericPageArrow(output, 
			(ArrowInformation)getArrowInfo().get(PREVIOUS_ARROW_INFORMATION),
			"previousArgument", ifObj.getPreviousIndex());
	}
	
	/**
	 * Renders the previous page set arrow.
	 * @param output The MarkupOutput object.
	 */
	public void renderPreviousPageSetArrow(MarkupOutput output) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		renderGenericPageArrow(output, 
			(ArrowInformation)getArrowInfo().get(PREVIOUS_SET_ARROW_INFORMATION),	
			"goToArgument", ifObj.getPreviousSetIndex());
	}
	
	/**
	 * Renders the next page arrow.
	 * @param output The MarkupOutput object.
	 */
	public void renderNextPageArrow(MarkupOutput output) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		renderGenericPageArrow(output, 
			(ArrowInformation)getArrowInfo().get(NEXT_ARROW_INFORMATION),
			"nextArgument", ifObj.getNextIndex());
	}
	
	/**
	 * Renders the next page set arrow.
	 * @param output The MarkupOutput object.
	 */
	public void renderNextPageSetArrow(MarkupOutput output) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		renderGenericPageArrow(output, 
			(ArrowInformation)getArrowInfo().get(NEXT_SET_ARROW_INFORMATION),
			"goToArgument", ifObj.getNextSetIndex());
	}
	
	/**
	 * Renders the last page arrow.
	 * @param output The MarkupOutput object.
	 */
	public void renderLastPageArrow(MarkupOutput output) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		renderGenericPageArrow(output, 
			(ArrowInformation)getArrowInfo().get(END_ARROW_INFORMATION),
			"endArgument", ifObj.getBlockCount() * (ifObj.getPageCount() - 1) 
				  				 + ifObj.getListStartIndex());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.app.gui.IncrementalFetch#renderIncrementalFetch(com.ralrerix.web.beans.MarkupOutput)
	 */
	public void renderIncrementalFetch(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderIncrementalFetch", output);
		}
			
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		
		int pageCount = ifObj.getPageCount();
		int previousIndex = ifObj.getPreviousIndex();
		// Nothing is rendered when there are no items, or when everything fits on one page and the
		// view is already at the start.
		if (ifObj.getTotalCount() > 0 && (pageCount > 1 || previousIndex > 0)) {
			// Rebuilds the arrow states on every render, so they follow the current details rather
			// than an earlier cached set.
			prepareArrowInformation();
			
			int navButtons = ((Integer)getProperty("navButtons")).intValue();
			
			// bit 2: page sets, bit 4: single pages, bit 1: start/end
			boolean bRetainPageSet = (navButtons & 2) > 0 
				&& ifObj.getFetchSize() > 1;
			// When page sets are shown, single-page arrows appear only if bit 4 is also set.
			// Without page sets, single-page arrows are always shown.
			boolean bRetainPage = bRetainPageSet && (navButtons & 4) > 0 ? true : !bRetainPageSet;
			// Bit 1 controls the first and last arrows independently of the other two bits.
			boolean bRetainStart = (navButtons & 1) > 0;
			
			Tag div = getTagsFactory().newDivTag();
			div.setCssClass("mstrFetch");
			div.setAttribute("ty", "if");
			
			renderPreContent(div.getContent());
			
			// show first
			if (bRetainStart) {
				renderFirstPageArrow(div.getContent());
			}
			
			// show previous set
			if (bRetainPageSet) {
				renderPreviousPageSetArrow(div.getContent());
			}
			
			// show previous
			if (bRetainPage) {
				renderPreviousPageArrow(div.getContent());
			}
			
			renderTextContent(div.getContent());
			
			if (bRetainPage) {
				renderNextPageArrow(div.getContent());
			}
			
			// show next set
			if (bRetainPageSet) {
				renderNextPageSetArrow(div.getContent());
			}
			
			// show last
			if (bRetainStart) {
				renderLastPageArrow(div.getContent());
			}
			
			renderPostContent(div.getContent());
			
			div.render(output);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderIncrementalFetch");
		}
	}
	
	/**
	 * Renders the UI components for goto functionality.
	 * @param output
	 */
	public void renderPreContent(MarkupOutput output) {
		if (shouldDisplayGoTo()) {
			// hidden spacer div
			Tag dummySpan = getTagsFactory().newDivTag();			
			dummySpan.setStyle("display:none");
			dummySpan.addTextChild("&nbsp;");
			dummySpan.render(output);

			HTMLHelper.generateDynamicScript(output, 
					getAppContext(), "incrementalFetch.js", "incrementalFetchScript");
			
			Tag div = getTagsFactory().newDivTag();
			div.setCssClass("mstrFetchGoTo");
			div.setAttribute("ty", "d");
			div.setAttribute("id", "goTo");
			
			// table
			TableTag table = getTagsFactory().newTableTag();
			div.addChild(table);
			table.setCellSpacing("0");
			table.setCssClass("goToTable");
			// cell 1
			
			RowTag row = table.addRow();
			CellTag cell = row.addCell();
			Tag span = getTagsFactory().newSpanTag();
			cell.addChild(span);
			span.addTextChild(getDescriptor(5878));
			// cell 2
			
			cell = row.addCell();
			
			Tag input = getRenderer().generateGoToTextBox();
			input.setAttributes(getInputAttributes());
			input.setAttribute("FLD", getDescriptor(5878));
			input.setAttribute("DTY", "1");
			input.setAttribute("value", "1");
			cell.addChild(input);
			
			cell = row.addCell();
			Tag image = getRenderer().generateGoToApplyImage();			
			image.setCssClass("mstrIconApply");
			image.setAttribute("ty", "ap");
			cell.addChild(image);
			
			ParameterBuilder builder = newHiddenInputBuilder();
			builder.addEventInfo(getFetchEvent(), 96, 1);
			cell.addTextChild(builder.toString());
			
			div.render(output);			
		}
	}

	/*
	 * Gets the appropriate attributes to be used in the goto input.
	 */
	private Map getInputAttributes() {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		
		Map attributes = new Hashtable();
		attributes.put("ty", "in");
		attributes.put("block", String.valueOf(ifObj.getBlockCount()));
		attributes.put("index", String.valueOf(ifObj.getListStartIndex()));
		// On a zero-based list the minimum is listStartIndex + 1, which is 1 in that case.
		attributes.put("min", String.valueOf(
				((Boolean)getProperty("zeroBasedList")).booleanValue() ? 
						ifObj.getListStartIndex() + 1 : 
						ifObj.getListStartIndex()));
		boolean elemDisplay = ((Boolean)getProperty("elemDisplay")).booleanValue();
		String maxValue = String.valueOf(elemDisplay ? 
				ifObj.getTotalCount() :
				ifObj.getPageCount());
		attributes.put("max", maxValue);
		// The goto box is at least 3 characters wide and grows with the digit count of the
		// maximum. For example, a maximum of 12345 gives a size of 5.
		String sizeValue = String.valueOf(3 >= maxValue.length() ? 3 : maxValue.length());
		attributes.put("size", sizeValue);
		attributes.put("maxlength", sizeValue);
		attributes.put("eld", elemDisplay ? "1" : "0");
		
		attributes.put("elf", isElementBased() ? "1" : "0");
		attributes.put("class", "mstrInputText");
		return attributes;
	}
	
	/**
	 * Renders elements that go after the pagination arrows.
	 * @param output
	 */
	public void renderPostContent(MarkupOutput output) {
		getRenderer().renderPostContent(output);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.app.gui.IncrementalFetch#setProperty(java.lang.String, java.lang.Object)
	 */
	public void setProperty(String name, Object value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setProperty", new Object[] {name, value});
		}
		_properties.put(name, value);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setProperty");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.app.gui.IncrementalFetch#getProperty(java.lang.String)
	 */
	public Object getProperty(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getProperty", name);
		}
		// Locally set properties override the defaults. The result is null if neither has the
		// name, and the casts at the call sites then fail.
		Object obj = _properties.get(name);
		if (obj == null && _defaultProperties != null) {
			obj = _defaultProperties.get(name);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getProperty", obj);
		}
		return obj;
	}

	/**
	 * Helper method that gets ran right before we get the IncrementalFetchDetails.
	 * In element display mode it limits the list size to 1 and switches from
	 * page sets to single pages.
	 */
	private void adjustIncrementalFetchSettings() {
		// This must run before the details are built, because the details read listSize and
		// navButtons when they are created.
		if (((Boolean)getProperty("elemDisplay")).booleanValue()) {
			setProperty("listSize", new Integer(1));
			// In element display mode, bit 2 is cleared and bit 4 is set, so element display never
			// uses page sets. For example, 7 becomes 5 and 2 becomes 4.
			setProperty("navButtons", new Integer((((Integer)getProperty("navButtons")).intValue() & ~2) | 4));
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.app.gui.IncrementalFetch#getIncrementalFetchDetails()
	 */
	public IncrementalFetchDetails getIncrementalFetchDetails() {
		// The details are computed once and cached. Properties set after the first call do not
		// change them.
		if (null == _incFetchDetails) {
			adjustIncrementalFetchSettings();
			
			boolean resetBlockBegin = false;
			WebComponent obj = getWebComponent();
			if (obj instanceof FolderObjectExplorerBean) {
				FolderBean fb = ((FolderObjectExplorerBean)obj).getFolderBean();
				resetBlockBegin = fb.isBlockBeginReset();
				// The folder bean's reset flag is consumed here, so only the first build of the
				// details restarts at block 1.
				fb.setBlockBeginReset(false);
			}
			
			int listStartIndex;
			// A folder reset forces the first block regardless of the blockBegin property.
			int blockBegin = resetBlockBegin ? 1 : ((Integer)getProperty("blockBegin")).intValue();
			int blockCount = ((Integer)getProperty("blockCount")).intValue();
			int totalCount = ((Integer)getProperty("totalCount")).intValue();
			int fetchSize = 1;
			// fetchSize stays 1 unless page sets are enabled, so without bit 2 each "set" is a
			// single page.
			if ((((Integer)getProperty("navButtons")).intValue() & 2) > 0) {
				fetchSize = ((Integer) getProperty("listSize")).intValue();
			}
			
			if (((Boolean)getProperty("zeroBasedList")).booleanValue()) {
				listStartIndex = 0;
			} else {
				listStartIndex = 1;
			}
			
			_incFetchDetails = new IncrementalFetchDetailsImpl(
					blockBegin, 
					blockCount, 
					totalCount, 
					fetchSize, 
					listStartIndex);
		}
		
		return _incFetchDetails;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.web.app.gui.IncrementalFetch#toString()
	 */
	public String toString() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "toString");
		}
		String strRet = "IncrementalFetchImpl class";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "toString", strRet);
		}
		return strRet;
	}
	
	/**
	 * Prepares the arrow information.  This is done so that arrows can display
	 * as specified in the next, previousSet, etc. grouping.
	 */
	private void prepareArrowInformation() {
		_arrowInfo = new Hashtable();
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		
		// "First" and "previous" are enabled only if there is a previous index and the current
		// block starts past the list start.
		if (ifObj.getPreviousIndex() >= ifObj.getListStartIndex() && 
			ifObj.getCurrentStartIndex() > ifObj.getListStartIndex()) {
			
			_arrowInfo.put(FIRST_ARROW_INFORMATION, ARROW_INFO_FIRST_IMAGE);
			_arrowInfo.put(PREVIOUS_ARROW_INFORMATION, ARROW_INFO_PREVIOUS_IMAGE);
		} else {
			_arrowInfo.put(FIRST_ARROW_INFORMATION, ARROW_INFO_FIRST_IMAGE_DISABLED);
			_arrowInfo.put(PREVIOUS_ARROW_INFORMATION, ARROW_INFO_PREVIOUS_IMAGE_DISABLED);
		}
	
		int listSize = ((Integer)getProperty("listSize")).intValue();
		// The previous-set arrow is enabled only when the current set does not start at page 0.
		// For example, 41 / 10 / 3 * 3 = 3 is greater than 0.
		if ((ifObj.getBlockBegin() / ifObj.getBlockCount() / listSize) * listSize > 0) {
			_arrowInfo.put(PREVIOUS_SET_ARROW_INFORMATION, ARROW_INFO_PREVIOUS_SET_IMAGE);			
		} else {
			_arrowInfo.put(PREVIOUS_SET_ARROW_INFORMATION, ARROW_INFO_PREVIOUS_SET_IMAGE_DISABLED);
		}

		if (ifObj.getRemaining() > 0) {
			_arrowInfo.put(NEXT_ARROW_INFORMATION, ARROW_INFO_NEXT_IMAGE);
			_arrowInfo.put(END_ARROW_INFORMATION, ARROW_INFO_END_IMAGE);
		} else {
			_arrowInfo.put(NEXT_ARROW_INFORMATION, ARROW_INFO_NEXT_IMAGE_DISABLED);
			_arrowInfo.put(END_ARROW_INFORMATION, ARROW_INFO_END_IMAGE_DISABLED);
		}

		if (ifObj.getNextSetIndex() > 0) {
			_arrowInfo.put(NEXT_SET_ARROW_INFORMATION, ARROW_INFO_NEXT_SET_IMAGE);			
		} else {
			_arrowInfo.put(NEXT_SET_ARROW_INFORMATION, ARROW_INFO_NEXT_SET_IMAGE_DISABLED);
		}

	}
	
	/**
	 * @param strClass The CSS class name.
	 * @param strAlt The alt text.
	 * @return an image that does no action.
	 */
	private Tag getSimpleImage(String strClass, String strAlt, ArrowInformation ai) {
		// The blank image is the default. In accessibility mode a visible arrow image replaces it
		// when arrow information is given.
		Tag t = HTMLHelper.newImageTag(_imgBlank, "", "", strAlt);
		
		if (_is508 && ai != null) {
			t.setAttribute("src", _imagesFolder + ai.getimageSource());
		}
		
		t.setCssClass(strClass);
		return t;
	}
	
	/**
	 * Renders a grayed out arrow to the output.
	 * @param output The MarkupOutput object.
	 * @param strClass The CSS class name.
	 * @param strAlt The alt text.
	 */
	private void renderDisabledImage(MarkupOutput output, String strClass, String strAlt, ArrowInformation ai) {
		// Disabled arrows are omitted entirely unless showDisabled is true.
		boolean bShowDisabled = ((Boolean) getProperty("showDisabled")).booleanValue();
		if (bShowDisabled) {
			getSimpleImage(strClass, strAlt, ai).render(output);
		}
	}
	
	/**
	 * @return a message indicating the page information, depending on the display mode.
	 */
	private String getTotalPageInformationString(boolean elemDisplay) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		String string = "";
		if(elemDisplay) {
			int totalCount = ifObj.getTotalCount();
			int currentStartIndex = ifObj.getCurrentStartIndex();
			int currentEndIndex = ifObj.getCurrentEndIndex();
			int blockCount = ifObj.getBlockCount();
			// Steps the displayed start back by whole blocks until it is no greater than the end
			// index.
			while (currentStartIndex > currentEndIndex) {
				currentStartIndex -= blockCount;
			}
			// The tokens are replaced longest first. "##" is a prefix of "###" and "####", so
			// replacing it first would corrupt the longer tokens.
			string = StringUtils.replaceString(StringUtils.replaceString(
					StringUtils.replaceString(getDescriptor(117), "####", String.valueOf(totalCount)), 
					"###", String.valueOf(currentEndIndex)), 
					"##", String.valueOf(currentStartIndex));
		} else {
			int pageCount = ifObj.getPageCount();
			string = StringUtils.replaceString(StringUtils.replaceString(
				getDescriptor(5972), 
				"###", String.valueOf(pageCount)), 
				"##", "");
		}
		return string;
	}
	
	/**
	 * Computes the first page number to show in the page list.
	 *
	 * @param blockBegin the first page of the current page set.
	 * @param listSize that is currently being used.
	 * @param pageNumber the current page.
	 * @param listStartIndex that comes from the incremental fetch details.
	 * @param pageCount that comes from the incremental fetch details.
	 */
	private int adjustBlockStartPage(int blockBegin, int listSize,
			int pageNumber, int listStartIndex, int pageCount) {
		
		// if we are retaining pages, they are already accurate.
		int btnPageNumber = blockBegin;
		int navButtons = ((Integer)getProperty("navButtons")).intValue();
		if ((navButtons & 2) == 0) {
			// Without page sets, the button window is centred on the current page. For example,
			// with listSize 5 and page 7: halfSize is 2 and zeroOneButton is 1, so startPage = 7 -
			// 2 = 5 and endPage = 10.
			int halfSize = listSize / 2;
			int zeroOneButton = listSize % 2;
			int startPage = (pageNumber - (listSize - halfSize - zeroOneButton));
			int endPage = (pageNumber + (listSize - halfSize));
			if (startPage >= listStartIndex) {
				if (endPage <= pageCount) {
					btnPageNumber = startPage;
				} else {
					// Near the end, the window is shifted so it ends at the last page, provided it
					// still fits after the list start. Otherwise the set start passed in is kept.
					int tvTestForLowPoint = pageCount - listSize;
					if (tvTestForLowPoint >= listStartIndex) {
						btnPageNumber = tvTestForLowPoint;						
					}
				}
			}
		}
		return btnPageNumber;
	}
	
	/**
	 * @return true if the conditions are met to render an active goto link.
	 */
	private boolean shouldDisplayGoTo() {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		
		// Goto is offered only when there are more pages than list buttons, DHTML is on and the
		// renderer has a fetch event and a goto argument.
		return ((Integer)getProperty("listSize")).intValue() < ifObj.getPageCount() && 
			isDhtml() &&
			getRenderer().supportsGoTo();
	}
	
	
	/**
	 * Renders the list of page buttons to output.
	 *
	 * @param output which is the markup buffer.
	 */
	private void renderPageList(MarkupOutput output) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		
		int listStartIndex = ifObj.getListStartIndex();
		int blockBegin = ifObj.getBlockBegin();
		int blockCount = ifObj.getBlockCount();
		int pageCount = ifObj.getPageCount();
		
		// The current page as a zero-based number, clamped to 0 when blockBegin is below the list
		// start.
		int pageNumber = (blockBegin - listStartIndex) / blockCount;
		if (pageNumber < 0) {
			pageNumber = 0;
		}
		
		// render each page button
		int listSize = ((Integer)getProperty("listSize")).intValue();
		
		// The first argument is the start of the current page set rounded to a multiple of
		// listSize. For example, 41 / 10 / 3 * 3 = 3.
		int btnPageNumber = adjustBlockStartPage(blockBegin / blockCount / listSize * listSize, listSize, pageNumber, listStartIndex, pageCount);
				
		for (int i = 0; i < listSize; i++) {
			// Buttons past the last page are skipped, so a short final set renders fewer than
			// listSize buttons.
			if (((btnPageNumber + i) < pageCount)) {
				Tag span = getTagsFactory().newSpanTag();
				if ((btnPageNumber + i) == pageNumber) {
					if(shouldDisplayGoTo()){
						span.setAttribute("title", getDescriptor(5879));
						span.setAttribute("ty", "pg");
						if (isDhtml()) {	
								span.setAttribute("onmouseover", "onOver(this);");
								span.setAttribute("onmouseout", "onOut(this);");
								span.setAttribute("onclick", 
										((Boolean)getProperty("gotoDialogToBody")).booleanValue()?
												"showGoToDialog(this, true);" :
												"showGoToDialog(this);");
						}
						span.setCssClass("currentPage");
					}
					// Page numbers are shown one-based.
					span.addTextChild(String.valueOf(btnPageNumber + i + 1));
				} else {
					getRenderer().renderPageAccess(span.getContent(), btnPageNumber + i);
				}				
				span.render(output);
			}
		}			
	}
	
	/**
	 * @return true if the IncrementalFetch should use a form.
	 */
	private boolean useInsideForm() {
		return ((Boolean)getProperty("useForm")).booleanValue();
	}
	
	/**
	 * @return WebEvent requesting for an incremental fetch.
	 */
	private WebEvent getFetchEvent() {
		return (WebEvent)getProperty("fetchEvent");
	}
	
	/**
	 * @return the multiple event object used when the multiple event format is enabled.
	 */
	private WebEvent getMultipleEvent() {
		return (WebEvent)getProperty("multipleEvent");
	}

	/**
	 * @return a boolean indicating whether we send back the element position or the
	 *  page number.
	 */
	private boolean isElementBased() {
		return ((Boolean)getProperty("elementBased")).booleanValue();
	}
	
	/**
	 * @param arrowInformation
	 * @return the configured label of the arrow, or a default one built from its descriptor.
	 */
	private String getArrowLabel(ArrowInformation arrowInformation) {
		String label = (String) getProperty(arrowInformation.getLabelProperty());
		// A default label is built only for enabled arrows, or when the accessibility feature is
		// available. Otherwise a disabled arrow without a configured label gets no alt text.
		if (label == null && 
				(arrowInformation.isEnabled() || 
						getFeatures() != null && getFeatures().isFeatureAvailable("accessibility"))) {
			IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
			
			int fetchSize = ifObj.getFetchSize();
			label = StringUtils.replaceString(getDescriptor(arrowInformation.getDefaultSimpleDescriptorId()),
					"##", String.valueOf(fetchSize));
		}
		return label;
	}
	
	/**
	 * Renders a page arrow based on the sent in criteria.
	 * @param output
	 * @param ai
	 * @param argumentName
	 * @param pageNumber
	 */
	private void renderGenericPageArrow(MarkupOutput output, ArrowInformation ai, 
				String argumentName, int pageNumber) {
		IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
		
		String cssClass = (String) getProperty(ai.getCssProperty());
		
		String strClass;
		if (_is508) {
			// The CSS property value must be at least 5 characters long. Its first 5 characters
			// are dropped and the rest becomes the class suffix.
			strClass = "mstrFetchIconAccesibility mstrFetch" + cssClass.substring(5);
		} else {
			strClass = "mstrFetchIcon mstrFetch" + cssClass.substring(5);
		}
		String label = getArrowLabel(ai);
		// Element-based fetches send the raw index. Otherwise the index is converted to a
		// one-based page number.
		int currentPageNum = isElementBased() ?	pageNumber : 
			ifObj.getPageNumber(pageNumber);
		
		if (!ai.isEnabled()) {
			renderDisabledImage(output, strClass, label, ai);
		} else {
			getRenderer().renderEnabledArrow(
				output, strClass, label,argumentName, currentPageNum, ai);
			
		}
	}
		
	/**
	 * Interface used for rendering incremental fetch.<br>
	 * There are implementations which render values as links and 
	 * also as form submits, depending on the value set for using a form.<br>
	 * The getRenderer method on IncrementalFetchImpl determines
	 *  which IncrementalFetchRenderer to use.
	 */
	private interface IncrementalFetchRenderer { 
		
		/**
		 * @return true if there is a goto option.
		 */
		boolean supportsGoTo();
		
		/**
		 * Generates the <tt>Tag</tt> for the goto text box.
		 */
		Tag generateGoToTextBox();
		/**
		 * Generates the <tt>Tag</tt> for the goto apply image.
		 */
		Tag generateGoToApplyImage();
		
		/**
		 * Renders elements after the pagination arrow.
		 * @param output
		 */
		void renderPostContent(MarkupOutput output);
		
		/**
		 * Adds the rendering of the page access to the MarkupOutput object.
		 * @param output The MarkupOutput object.
		 * @param i The zero-based page index.
		 */
		void renderPageAccess(MarkupOutput output, int i);
		
		/**
		 * Renders an arrow based on the input into the output.
		 * @param output The MarkupOutput object.
		 * @param strClass The CSS class.
		 * @param strAlt The alt text.
		 * @param argumentName The name of the argument for the form.
		 * @param currentPageNum The page number we should display.
		 */
		void renderEnabledArrow(MarkupOutput output, String strClass, String strAlt,
				String argumentName, int currentPageNum);
		
		/**
		 * Renders an arrow based on the input into the output.
		 * @param output The MarkupOutput object.
		 * @param strClass The CSS class.
		 * @param strAlt The alt text.
		 * @param argumentName The name of the argument for the form.
		 * @param currentPageNum The page number we should display.
		 */
		void renderEnabledArrow(MarkupOutput output, String strClass, String strAlt,
				String argumentName, int currentPageNum, ArrowInformation ai);
	}
	
	/**
	 * Inner class for rendering the incremental fetch as a form.
	 * @see IncrementalFetchRenderer
	 */
	private class IncrementalFetchFormRenderer implements IncrementalFetchRenderer {
		private static final String INNER_CLASS_NAME = CLASS_NAME + "$IncrementalFetchFormRenderer";
		
		/**
		 * Creates an instance of IncrementalFetchFormRenderer
		 */
		public IncrementalFetchFormRenderer() {
		}
		
		public boolean supportsGoTo() {
			WebEvent fetchEvent = getFetchEvent();
			int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
			return null != fetchEvent && goToArgId > 0;
		}
		
		public Tag generateGoToTextBox() {
			WebEvent fetchEvent = getFetchEvent();
			int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
			int goToArgIdIndex = ((Integer)getProperty("goToArgIdIndex")).intValue();

			Tag input = HTMLHelper.newInputText(
				fetchEvent.getArgumentName(goToArgId,goToArgIdIndex), 
				"", "3", "3", newNamespaceEncoder());
			// The event argument name is kept in "nm", and the submitted name becomes "goToBox".
			input.setAttribute("nm", input.getAttribute("name"));
			
			// The index is written only when it is positive.
			if (goToArgIdIndex > 0) {
				input.setAttribute("idx", String.valueOf(goToArgIdIndex));
			}
			input.setAttribute("name", "goToBox");
			return input;
		}
		
		public Tag generateGoToApplyImage() {
			String argumentName = null;
			String incrementalFetchEventArgument = null;
			if (((Boolean) getProperty("useMultipleEventFormat")).booleanValue()) {
				argumentName = getMultipleEvent().getArgumentName(1024001);
				// -1 leaves blockBegin out of the encoded argument and sends only the block count.
				incrementalFetchEventArgument = getIncrementalFetchEventArgumentString(-1);
			} else {
				argumentName = String.valueOf(getFetchEvent().getID());
			}
			
			Tag input =  getImageForSubmit(argumentName, "", getDescriptor(134), incrementalFetchEventArgument, null);
			if (isDhtml()) {
				input.setAttribute("onclick", "return submitGoToForm(this);");
			}
			return input;
		}
		
		
		public void renderPostContent(MarkupOutput output) {
			IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
			
			int blockCount = ifObj.getBlockCount();
			String argumentName = "";
			
			// The hidden field's name and value are both blockCountArg followed by "_" and the
			// block count.
			argumentName = getProperty("blockCountArg") + "_" + blockCount;
			Tag input = HTMLHelper.newInputHidden(argumentName, argumentName, newNamespaceEncoder());
			input.render(output);
		}

		public void renderPageAccess(MarkupOutput output, int i) {
			String argumentName = (String)getProperty("goToArgument");
			// Falls back from goToArgument to blockBeginArg. If neither is set, a warning is
			// logged and no button is rendered.
			if (argumentName == null || argumentName.length() == 0) {
				argumentName = (String)getProperty("blockBeginArg");
			}
			if (argumentName == null || argumentName.length() == 0) {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "renderPageAccess", 
					"Could not render requested button. Argument name (goToArgument) was not provided.");				
			} else {
				Tag input = HTMLHelper.newInputSubmit(
					argumentName + "_" + (i + 1), String.valueOf((i + 1)), newNamespaceEncoder());
				input.render(output);
			}

		}
		
		public void renderEnabledArrow(MarkupOutput output, String strClass, String strAlt, 
					String argumentName, int currentPageNum) {
			renderEnabledArrow(output, strClass, strAlt, argumentName, currentPageNum, null);
		}
		
		public void renderEnabledArrow(MarkupOutput output, String strClass, String strAlt, 
				String argumentName, int currentPageNum, ArrowInformation ai) {
			Tag input = null;
			
			String argName = (String)getProperty(argumentName);
			String incrementalFetchEventArgument = null;
			
			if (((Boolean) getProperty("useMultipleEventFormat")).booleanValue()) {
				argName = getMultipleEvent().getArgumentName(1024001);
				incrementalFetchEventArgument = getIncrementalFetchEventArgumentString(currentPageNum);
			} else if (null != argName && argName.length() != 0) {
				// Only the goto argument gets the page suffix. Other arrow arguments are submitted
				// under their plain names.
				if ("goToArgument".equals(argumentName)) {
					argName += "_" + currentPageNum;
				}
			} else {
				argName = (String)getProperty("blockBeginArg");
				if (null != argName && argName.length() > 0) {
					argName += "_" + currentPageNum;
				}
			}
						
			if (null != argName && argName.length() > 0) {
				input = getImageForSubmit(argName, strClass, strAlt, incrementalFetchEventArgument, ai);
			} else {
				Log.logger.logp(Level.WARNING, INNER_CLASS_NAME, "renderEnabledArrow", 
						"Could not render requested button. Argument name (" + argumentName + ") was not provided.");
			}
			if (null != input) {
				input.render(output);
			}
		}
		
		/**
		 * Creates an image input that submits the form.
		 * @param argumentName the input name
		 * @param strClass the CSS class
		 * @param strAlt the alt text
		 * @param incrementalFetchEventArgument the value of the input, if any
		 * @return the image input tag
		 */
		private Tag getImageForSubmit(String argumentName, String strClass, String strAlt, 
				String incrementalFetchEventArgument, ArrowInformation ai) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(INNER_CLASS_NAME, "getImageForSubmit",
					new Object[] {argumentName, strClass, strAlt});
			}
			// Encoding the argument names
			Tag t;
			t = HTMLHelper.newInputImage(argumentName, _imgBlank, "",  
				"", strAlt, newNamespaceEncoder());
			
			if (_is508 && ai != null) {
				t.setAttribute("src", _imagesFolder + ai.getimageSource());
			}
			
			if (StringUtils.isNotEmpty(incrementalFetchEventArgument)) {
				t.setAttribute("value", incrementalFetchEventArgument);
			}
			
			t.setCssClass(strClass);
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(INNER_CLASS_NAME, "getImageForSubmit", t);
			}
			return t;
		}
		
		/**
		 * Gets a string of arguments to be used in the event to set the incremental fetch block begin
		 *  and block count.
		 * @return An encoded string that can be used within a web event.
		 * @param page the index of the page, or a negative value to leave out the block begin
		 */
		private String getIncrementalFetchEventArgumentString(int page) {
			WebEvent module = getFetchEvent();
			 
			String blockBeginArg = (String) getProperty("blockBeginArg");
			String blockCountArg = (String) getProperty("blockCountArg");
	        int mBlockCount = ((Integer)getProperty("blockCount")).intValue();
	        String[][] argumentValues;
	        // A negative page leaves blockBegin out, so the event carries only the block count.
	        if (page >= 0) {
		        argumentValues = new String[][] {
		        		{blockBeginArg, String.valueOf(page)},
		        		{blockCountArg, String.valueOf(mBlockCount)}};
	        } else {
		        argumentValues = new String[][] {
		        		{blockCountArg, String.valueOf(mBlockCount)}};
	        }
			// Each event pairs with the row of argumentValues at the same position, so both arrays
			// must have the same length.
			return getArgumentString(new WebEvent[] {module}, argumentValues);
		}
		
	    /**
	     * This function constructs a flat state of the arguments and subobject ids
	     *  of a subcollection of the events and their affected subobjects in a pending collection.
	     * <br>The ordering of arguments is assumed to match the list of events.
	     *
	     * @param events an array representing the events that each line corresponds to
	     * @param argumentValues a 2D array where each line corresponds to a list of values 
	     *  for the arguments needed for the event in <tt>events[lineNumber]</tt>	     
	     * @return A string that has an encoded list of values for the events and arguments
	     *  that will allow posting multiple events to the appstate.    
	     */
		private final String getArgumentString(WebEvent[] events,String[][] argumentValues) {
			FlatStateSerializer serializer = new FlatStateSerializer();
			ArrayList lines = new ArrayList();
			for (int i = 0; i < events.length; i++) {
				lines.add(getArgumentString(events[i], argumentValues[i]));
			}
			serializer.addValues(lines);
			
			return serializer.getState();		
		}
		
	    /**
	     * This function builds the string that we put in the hidden value.
	     * <br>The format is:
	     * <ol>
	     * <li>Event Number	     
	     * <li>Event Source	     
	     * <li>Event Arguments: in event number increasing order.
	     * </ol>
	     * @param event the event whose values holders are taken for the string
	     * @param argValues is a string array. The <tt>i</tt><sup>th</sup> elements of the array 
	     * corresponds to the  <tt>i</tt><sup>th</sup> value in the 
	     * list of values in the event.
	     * @return an escaped string that represents the data we are setting in the hidden value.
	     */   
		private String getArgumentString(WebEvent event,String[] argValues) {
			
			FlatStateSerializer serializer = new FlatStateSerializer();
			
			//add the event ID
			serializer.addStr(String.valueOf(event.getID()));
			
			//add the source
			String eventSourcePath = event.getSourcePath();
            // Without an explicit source path, the path is built from the source's path plus the
            // event ID.
            if( eventSourcePath == null ) {
                eventSourcePath = event.getSource().getPath() + "." + event.getID();
            }
			serializer.addStr(eventSourcePath);
			
			//add the values
			if (argValues != null) {
				for (int i = 0; i < argValues.length ; i++) {
					serializer.addStr(argValues[i]);
				}
			}
			
			return serializer.getState();
		}
	}
	
	/**
	 * Inner class for rendering the incremental fetch as a link.
	 * <br>This is used when useForm is not set on the incremental fetch.
	 *
	 * @see IncrementalFetchRenderer
	 */
	private class IncrementalFetchLinkRenderer implements IncrementalFetchRenderer {
		
		/**
		 * Creates an instance of <tt>IncrementalFetchLinkRenderer</tt>
		 */
		public IncrementalFetchLinkRenderer() {
		}
		
		public boolean supportsGoTo() {
			WebEvent fetchEvent = getFetchEvent();
			int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
			return null != fetchEvent && goToArgId > 0;
		}
		
		public Tag generateGoToTextBox() {
			WebEvent fetchEvent = getFetchEvent();
			
			Tag input = HTMLHelper.newInputText(
					fetchEvent.getArgumentName(((Integer)getProperty("goToArgId")).intValue(),
					((Integer)getProperty("goToArgIdIndex")).intValue()), 
					"", "3", "3", newNamespaceEncoder());
			
			AnchorTag tag = getEventManager().generateAnchor(fetchEvent);
			tag.setUseIFrame(getUseIFrame() && isIFrameEnabled());
			// The output is discarded. Only the href and target attributes read from the anchor
			// afterwards are used.
			tag.render(WebBeanFactory.getInstance().newMarkupOutput());
			
			input.setAttribute("href", tag.getAttribute("href"));
			input.setAttribute("target", tag.getAttribute("target"));
			input.setAttribute("evt", String.valueOf(fetchEvent.getID()));
			
			return input;
		}
		
		public Tag generateGoToApplyImage() {
			Tag input =  HTMLHelper.newImageTag(_imgBlank, null, null, getDescriptor(134));
			if (isDhtml()) {				
				input.setAttribute("onclick", "return submitGoToLink(this);");
			}			
			return input;
		}
		
		public void renderPostContent(MarkupOutput output) {}
		
		/**
		 * Renders a link to a page to the output buffer, if a fetch event and
		 * goto argument are available.
		 * @param output The MarkupOutput object.
		 * @param i The number of the page that we want to display.
		 */
		public void renderPageAccess(MarkupOutput output, int i) {
			WebEvent fetchEvent = getFetchEvent();
			IncrementalFetchDetails ifObj = getIncrementalFetchDetails();
			
			int listStartIndex = ifObj.getListStartIndex();
			int blockBegin = ifObj.getBlockBegin();
			int blockCount = ifObj.getBlockCount();
			int pageNumber = (blockBegin - listStartIndex) / blockCount;
			if (pageNumber < 0) {
				pageNumber = 0;
			}		
			
			int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
			int goToArgIdIndex = ((Integer)getProperty("goToArgIdIndex")).intValue();
			
			AnchorTag link = null;
			
			if (null != fetchEvent && goToArgId > 0) {
				// The shared fetch event is modified, so the anchor must be generated immediately
				// after each value is set. The value is the start index of the page. For example,
				// page 4 with blocks of 10 and start 1 gives 41.
				fetchEvent.setArgumentValue(goToArgId, goToArgIdIndex, 
						String.valueOf(i * blockCount + listStartIndex));
				
				link = getEventManager().generateAnchor(fetchEvent);
				link.setUseIFrame(getUseIFrame() && isIFrameEnabled());
				
				Tag span = getTagsFactory().newSpanTag();
				span.addTextChild(String.valueOf(i + 1));
				link.addChild(span);
				
				if (isDhtml()) {
					link.setAttribute("onclick", "ralrerix.eventManager.notifyOrphanBones('onIncrementalFetch', '" + fetchEvent.getID() + "');return submitLink(this);");
				}
			}
			// With the feature on and a target bone name, page clicks go to that bone's handler
			// instead.
			if(getFeatures().isFeatureAvailable("show-filter-on-selections-checks") && getTargetBoneName() != null ){
				if(null != link){
					link.setAttribute("onClick", "ralrerix.bones."+getTargetBoneName()+".submitIncrementalFetch(this); return false;");
				}				
			} 
			if (null != link) {
				link.render(output);
			}
		}
		
		@CheckForNull
		private AnchorTag getIncFetchAnchorTag() {
			AnchorTag link = null;
			
			WebEvent fetchEvent = getFetchEvent();
			if (null != fetchEvent) {
				link = getEventManager().generateAnchor(fetchEvent);
				if (isDhtml()) {
					String dhtmlString = "return submitLink(this);";
					// Routes the arrow click to the target bone's handler when the feature and a
					// bone name are both present.
					if (getFeatures().isFeatureAvailable("show-filter-on-selections-checks") && getTargetBoneName() != null) {
						dhtmlString = "ralrerix.bones." + getTargetBoneName() + ".submitIncrementalFetch(this,event); return false;";
				
					}
					link.setAttribute("onclick", "ralrerix.eventManager.notifyOrphanBones('onIncrementalFetch', '" + fetchEvent.getID() + "');" + dhtmlString);	
				}
			}
			
			return link;
		}
		
		public void renderEnabledArrow(MarkupOutput output, String strClass, String strAlt,
				String argumentName, int currentPageNum) {
			renderEnabledArrow(output, strClass, strAlt, argumentName, currentPageNum, null);
		}
		
		public void renderEnabledArrow(MarkupOutput output, String strClass, String strAlt,
				String argumentName, int currentPageNum, ArrowInformation ai) {
			Tag t = null;
			WebEvent fetchEvent = getFetchEvent();
			int goToArgId = ((Integer)getProperty("goToArgId")).intValue();
			int goToArgIdIndex = ((Integer)getProperty("goToArgIdIndex")).intValue();
			
			if (null != fetchEvent && goToArgId > 0) {
				// The same shared event is set to this arrow's target just before its anchor is
				// built.
				fetchEvent.setArgumentValue(goToArgId, goToArgIdIndex, 
						String.valueOf(currentPageNum));
				t = generateIncFetchArrowTag(fetchEvent, strClass, strAlt, ai);
			}
			if (null != t) {
				t.render(output);
			}
		}
		
		/**
		 * Creates the Tag objects that will be needed for an incremental fetch arrow.
		 * @param fetchEvent
		 * @param strClass
		 * @param strAlt
		 */
		private Tag generateIncFetchArrowTag(WebEvent fetchEvent, 
				String strClass, String strAlt, ArrowInformation ai) {
			
			Tag imageTag = getSimpleImage(strClass, strAlt, ai);
			Tag t = imageTag;
			
			imageTag.setAttribute("border", null);
			imageTag.setCssClass(strClass);
			
			if (null != fetchEvent) {
				AnchorTag link = getIncFetchAnchorTag();
				if (null != link) {
					link.setUseIFrame(getUseIFrame() && isIFrameEnabled());
					link.addChild(imageTag);
				}
				// With a fetch event but no anchor, the result is null and nothing is rendered.
				t = link;
			}
			
			return t;
		}
	}
	
	/**
	 * ArrowInformation is used for giving information for the different arrow 
	 * buttons for a Incremental fetch.
	 *
	 */
	private static class ArrowInformation {
		String css;
		String label;
		boolean isEnabled;
		int simpleDescId;
		String imageSrc;
		
		/**
		 * Creates an instance of ArrowInformation.
		 * @param isEnabled
		 * @param css
		 * @param label
		 * @param simpleDescId 
		 * @param src 
		 */
		public ArrowInformation(boolean isEnabled, String css, String label
				, int simpleDescId, String src) {
			this.isEnabled = isEnabled;
			this.css = css;
			this.label = label;
			this.simpleDescId= simpleDescId;
			this.imageSrc = src;
		}
		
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
	}
	
	private static class IncrementalFetchDetailsImpl implements IncrementalFetchDetails {
		private int _previousIndex = 0;
		private int _previousSetIndex = 0;
		private int _currentStartIndex = 0;
		private int _currentEndIndex = 0;
		private int _remaining = 0;
		private int _nextIndex = 0;
		private int _nextSetIndex = 0;
		private int _pageCount = 0;
		private int _blockBegin;
		private int _blockCount;
		private int _totalCount;
		private int _fetchSize;
		private int _startIndex = 1;
		
		/**
		 * An implementation of IncrementalFetchDetails.
		 * @param blockBegin
		 * @param blockCount
		 * @param totalCount
		 * @param fetchSize
		 * @param startIndex
		 */
		public IncrementalFetchDetailsImpl(int blockBegin, int blockCount, int totalCount, int fetchSize, int startIndex) {
			_blockBegin = blockBegin;
			_blockCount = blockCount;
			_totalCount = totalCount;
			_fetchSize = fetchSize;
			_startIndex = startIndex;
			
			// A non-positive block count means "everything on one page": it becomes totalCount +
			// 1, so pageCount works out to 1. For example, totalCount 50 gives blockCount 51 and
			// pageCount (49 / 51) + 1 = 1. This also keeps every division below from dividing by
			// zero.
			if (_blockCount <= 0) {
				_blockCount = _totalCount + 1;
			}
			
			int totalFetchSize = _fetchSize * _blockCount;
			// Ceiling division of totalCount by blockCount. For example, 95 items in blocks of 10
			// give (94 / 10) + 1 = 10 pages. With totalCount 0, Java truncates -1 / 10 to 0, so
			// pageCount is still 1.
			_pageCount = (_totalCount - 1)/ _blockCount + 1;
			// The zero-based page that opens the current page set, rounded down to a multiple of
			// fetchSize. For example, blockBegin 41, blockCount 10 and fetchSize 3 give 41 / 10 =
			// 4, then 4 / 3 = 1, then 1 * 3 = 3.
			int zeroOneButton = _blockBegin / _blockCount / _fetchSize * _fetchSize;
			
			// With no items every index stays 0, which leaves the previous, next and next-set
			// arrows disabled.
			if (_totalCount > 0) {			
				if (_blockBegin > _startIndex) {
					// Clamps the previous index so it never goes before the list start. For
					// example, blockBegin 6 with blocks of 10 goes back to startIndex, not to -4.
					if ((blockBegin - _blockCount) <= _startIndex) {
						_previousIndex = _startIndex;
					} else {
						_previousIndex = _blockBegin - _blockCount;
					}
					if ((_blockBegin - totalFetchSize) <= 1) {
						_previousSetIndex = _startIndex;
					} else {					
						// Start index of the set before the current one. With the numbers above,
						// (3 - 3) * 10 + 1 = 1.
						_previousSetIndex = (zeroOneButton - fetchSize) * _blockCount + _startIndex;
					}
				}
				
				// The last block may be partial, so its end index is capped at totalCount. For
				// example, blockBegin 91 with 95 items ends at 95, not 100.
				if ((_blockBegin + _blockCount) > _totalCount) {
					_currentStartIndex = _blockBegin;
					_currentEndIndex = _totalCount;
				} else {				
					_currentStartIndex = _blockBegin;				
					_currentEndIndex = (_blockBegin + _blockCount) - 1;
				}
				
				// Items left after the current block. For example, 95 - (41 + 10 - 1) = 45. This
				// is zero or negative on the last page.
				_remaining = _totalCount - (_blockBegin + _blockCount - _startIndex);
				if (_remaining > 0) {
					_nextIndex = _blockBegin + _blockCount;
				} else {
					// When nothing remains, "next" points at the start of the last page. For
					// example, (10 - 1) * 10 + 1 = 91.
					_nextIndex = ((_pageCount - 1) * _blockCount) + _startIndex;
				}
				
				// The next set exists only if items lie beyond the whole current set of fetchSize
				// blocks. The next set starts at (3 + 3) * 10 + 1 = 61.
				if ((_totalCount - (_blockBegin + totalFetchSize - _startIndex)) > 0) {
					_nextSetIndex = (zeroOneButton + fetchSize) * _blockCount + _startIndex;
				}
			}
		}
		
		/**
		 * Gets the page number for an index or block start.
		 */
		public int getPageNumber(int i) {
			int pageNumber = 0;
			if (_blockCount > 0) {
				// Converts an item index into a one-based page number. For example, index 41 with
				// blocks of 10 and start 1 gives 41 / 10 = 4; the remainder 1 is at least 1, so
				// the result is page 5. Index 0 on a zero-based list also yields page 1.
				pageNumber = i / _blockCount;
				if (((i % _blockCount) >= _startIndex) || (pageNumber == 0)) {
					pageNumber++;
				}
			}
			return pageNumber;
		}
		
		public int getPreviousIndex() {
			return _previousIndex;
		}
		
		public int getPreviousSetIndex() {
			return _previousSetIndex;
		}
		
		public int getListStartIndex() {
			return _startIndex;
		}
		
		public int getCurrentStartIndex() {
			return _currentStartIndex;
		}
		
		public int getCurrentEndIndex() {
			return _currentEndIndex;
		}
		
		public int getRemaining() {
			return _remaining;
		}
		
		public int getNextIndex() {
			return _nextIndex;
		}
		
		public int getNextSetIndex() {
			return _nextSetIndex;
		}
		
		public int getPageCount() {
			return _pageCount;
		}
		
		public int getBlockBegin() {
			return _blockBegin;
		}
		
		public int getBlockCount() {
			return _blockCount;
		}
		
		public int getTotalCount() {
			return _totalCount;
		}
		
		public int getFetchSize() {
			return _fetchSize;
		}
	}	
	
	/**
	 * Class for caching default properties for IncrementalFetch.
	 *
	 */
	private static class DefaultPropertiesCache extends CustomizationsAwareCache {
		private static final String CLASS_NAME = IncrementalFetchImpl.CLASS_NAME + "$DefaultPropertiesCache";
		
		/**
		 * Create an instance of DefaultPropertiesCache
		 */
		private DefaultPropertiesCache() {
			super( "incremental-fetch-props", -3, 
				-2 );
		}
		
		/**
		 * Gets the default properties, or null if they could not be loaded.
		 */
		Hashtable getDefaultProperties(String key) {
			Hashtable hashtabDefaultProps = null;
			try {
				hashtabDefaultProps =  (Hashtable) get(new SimpleHint(key));
			} catch (CacheException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultProperties", 
						"EXCEPTION", "Couln't fine properties file: " + key);
			}
			
			return hashtabDefaultProps;
		}
		
		/* (non-Javadoc)
		 * @see com.ralrerix.utils.cache.CustomizationsAwareCache#load(com.ralrerix.utils.cache.CacheHint)
		 */
		protected Object load(CacheHint hint) throws CacheException {
			Hashtable hashtabDefault = new Hashtable();
			
			Properties properties = (Properties) PropertiesCache.getInstance().get(hint);
			
			// A missing properties file is logged and rethrown as a CacheException, so
			// getDefaultProperties returns null.
			if (properties == null) {
				CacheException e = new CacheException("Couln't fine properties file: " + hint);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "EXCEPTION", e);
				throw e;
			}
			
			addDefaultStringProperty(hashtabDefault, properties, "endCssImage");
			addDefaultStringProperty(hashtabDefault, properties, "firstCssImage");
			addDefaultStringProperty(hashtabDefault, properties, "previousCssImage");			
			addDefaultStringProperty(hashtabDefault, properties, "nextCssImage");
			addDefaultStringProperty(hashtabDefault, properties, "previousSetCssImage");			
			addDefaultStringProperty(hashtabDefault, properties, "nextSetCssImage");
			addDefaultStringProperty(hashtabDefault, properties, "endLabel");
			addDefaultStringProperty(hashtabDefault, properties, "firstLabel");
			addDefaultStringProperty(hashtabDefault, properties, "previousLabel");			
			addDefaultStringProperty(hashtabDefault, properties, "nextLabel");
			addDefaultIntegerProperty(hashtabDefault, properties, "blockBegin");
			addDefaultIntegerProperty(hashtabDefault, properties, "blockCount");
			addDefaultIntegerProperty(hashtabDefault, properties, "totalCount");
			addDefaultStringProperty(hashtabDefault, properties, "blockBeginArg");
			addDefaultStringProperty(hashtabDefault, properties, "blockCountArg");
			addDefaultBooleanProperty(hashtabDefault, properties, "outputMode");
			addDefaultStringProperty(hashtabDefault, properties, "previousArgument");
			addDefaultStringProperty(hashtabDefault, properties, "nextArgument");
			addDefaultStringProperty(hashtabDefault, properties, "goToArgument");
			addDefaultStringProperty(hashtabDefault, properties, "firstArgument");
			addDefaultStringProperty(hashtabDefault, properties, "endArgument");
			addDefaultStringProperty(hashtabDefault, properties, "endCssDisabledImage");
			addDefaultStringProperty(hashtabDefault, properties, "firstCssDisabledImage");
			addDefaultStringProperty(hashtabDefault, properties, "previousCssDisabledImage");			
			addDefaultStringProperty(hashtabDefault, properties, "nextCssDisabledImage");
			addDefaultStringProperty(hashtabDefault, properties, "previousSetCssDisabledImage");			
			addDefaultStringProperty(hashtabDefault, properties, "nextSetCssDisabledImage");
			addDefaultStringProperty(hashtabDefault, properties, "endDisabledLabel");
			addDefaultStringProperty(hashtabDefault, properties, "firstDisabledLabel");
			addDefaultStringProperty(hashtabDefault, properties, "previousDisabledLabel");			
			addDefaultStringProperty(hashtabDefault, properties, "nextDisabledLabel");
			addDefaultBooleanProperty(hashtabDefault, properties, "showDisabled");
			addDefaultBooleanProperty(hashtabDefault, properties, "useForm");
			addDefaultIntegerProperty(hashtabDefault, properties, "navButtons");
			addDefaultIntegerProperty(hashtabDefault, properties, "goToArgId");
			addDefaultIntegerProperty(hashtabDefault, properties, "goToArgIdIndex");
			addDefaultIntegerProperty(hashtabDefault, properties, "listSize");			
			addDefaultBooleanProperty(hashtabDefault, properties, "zeroBasedList");			
			addDefaultBooleanProperty(hashtabDefault, properties, "elemDisplay");
			addDefaultBooleanProperty(hashtabDefault, properties, "elementBased");
			addDefaultBooleanProperty(hashtabDefault, properties, "useMultipleEventFormat");
			addDefaultBooleanProperty(hashtabDefault, properties, "gotoDialogToBody");
			return hashtabDefault;
		}
		
		/**
		 * Keys absent from the file are left out, so getProperty returns null for them unless they
		 * are set locally.
		 */
		private void addDefaultStringProperty(Hashtable hashtabDefault, Properties prop, String key) {
			String value = prop.getProperty(key);
			if (null != value) {
				hashtabDefault.put(key, value);
			}
		}
		
		private void addDefaultIntegerProperty(Hashtable hashtabDefault, Properties prop, String key) {
			String value = prop.getProperty(key);
			if (null != value) {
				// A value that is not an integer throws NumberFormatException here.
				hashtabDefault.put(key, Integer.valueOf(value));
			}
		}
		
		private void addDefaultBooleanProperty(Hashtable hashtabDefault, Properties prop, String key) {
			String value = prop.getProperty(key);
			if (null != value) {
				// Any value other than "true", in any case, becomes false.
				hashtabDefault.put(key, Boolean.valueOf(value));
			}
		}
		
		/* (non-Javadoc)
		 * @see com.ralrerix.utils.cache.CustomizationsAwareCache#getKey(com.ralrerix.utils.cache.CacheHint)
		 */
		protected Object getKey(CacheHint hint) throws CacheException {
			return hint;
		}
	}
	
	private static DefaultPropertiesCache _defaultPropertiesCache = new DefaultPropertiesCache();
	
	private DefaultPropertiesCache getDefaultPropertiesCache() {
		return _defaultPropertiesCache;
	}
}
