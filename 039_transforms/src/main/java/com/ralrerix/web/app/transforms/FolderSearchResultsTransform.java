package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SearchBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

/**
 * This class transforms a search result from the search web bean.
 * 
 * <BR><BR>
 * <B>Supported Events:</B><BR>
 * Folder page integration events<BR>
 * See FolderPageConnectorTransform for more information.
 * <BR><BR>
 * <B>Related VS XML:</B><BR>
 * See FolderPageConnectorTransform for related VS XML\Global.xml entries.
 * <BR><BR>
 * <B>Related Tags:</B><BR>
 * <li> &lt;MSTRWeb:webcb&gt;
 * <li> &lt;MSTRWeb:search&gt;
 *
 * <p>
 *
 *  @see SearchTransform
 *  @see FolderPageConnectorTransform
 */
@Deprecated
public class FolderSearchResultsTransform extends FolderListTransform {

	// Constants
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSearchResultsTransform"; 
	
	// Custom folder page event
	private WebEvent _eventFolder = null;
	private HashList _anchorLinkInformation = null;
	private HashList _anchorAttributeInformation = null;

	// CSS styles
	private String _cssSearchTips;
	private String _cssSearchResults;
	private String _cssSearchMax;
	
	/**
	 * Provides a function for initializing the Cascading Style Sheet (CSS) information for this transform.
	 * <p>
	 */
	@Override
	public void initializeCss() {
		
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.entering (CLASS_NAME, "initializeCss");}
		
		super.initializeCss();

		_cssSearchTips 		= _cssEmptyList 		= " CLASS=\"" + _cssPrefix + "search-tips\" ";
		_cssSearchResults 	= _cssEmptyList 		= " CLASS=\"" + _cssPrefix + "search-results\" ";
		_cssSearchMax 		= _cssEmptyList 		= " CLASS=\"" + _cssPrefix + "search-max\" ";

		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.exiting (CLASS_NAME, "initializeCss");}
	}
	
	/**
	 * Creates a AnchorTag object that represents a link for the
	 * specified WebEvent.<BR>
	 *
	 * You can override this method to use a different URL as long
	 * as you have enough information to construct the URL prior
	 * to calling the method.
	 * <P>
	 *
	 * @param event The WebEvent to convert into an URL.
	 *
	 * @return AnchorTag object for the event.
	 *
	 * 
	 * @see #renderAnchorStart
	 * @see #renderAnchorEnd
	 */
	@Override
	protected AnchorTag generateAnchor(WebEvent event) {
		AnchorTag tag = super.generateAnchor(event);
		
		//without an event, target the root bean rather than the current one
		if(event == null && _bean != null) {
			tag.getParameterBuilder().setTargetBase(_bean.getRoot().getName());
		}
		
		if (_anchorAttributeInformation != null) {
			int size = _anchorAttributeInformation.size();
			for (int i = 0; i < size; i++) {
				tag.setAttribute((String)_anchorAttributeInformation.getKey(i), (String)_anchorAttributeInformation.get(i));
			}
		}
		
		if (_anchorLinkInformation != null) {
			int size = _anchorLinkInformation.size();
			for (int i = 0; i < size; i++) {
				String name = (String)_anchorLinkInformation.getKey(i);
				String value = (String)_anchorLinkInformation.get(i);
				tag.getParameterBuilder().addParameter(name, value);
			}
		}
		
		return tag;
	}
	/**
	 * Renders a message taking into account the user's current
	 * locale using the default localized text.
	 * <p>
	 *
	 * This is the special case for an empty list. In the case of
	 * no search results, search tips are rendered in place of the standard results
	 * list.
	 * <BR><BR>
	 * <B>Note:</B> Do not use this method if you have your own method
	 * of determining the proper message.  You should rely on your own
	 * localization scheme if you have it.
	 *
	 * <p>
	 *
	 * @param output The MarkupOutput object to append.  The same output object that WebFolder.render() used.
	 * @param folder The WebFolder object.  The same folder object that was passed to WebFolder.render().
	 *
	 * @see com.ralrerix.web.beans.AbstractActionBean#render
	 */
	@Override
	public void renderEmptyList(MarkupOutput output, WebFolder folder) {

		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.entering (CLASS_NAME, "renderEmptyList",new Object[]{output, folder});}
		
		String searchElementName = getSearchElementName();
		WebSearch searchObject = getFolderBean().isSearchDefined()?getFolderBean().getSearchObject():null;
		if (checkLevel (256))
		{
			String additionalStyles = "";		
			if (getFolderBean().getOutputFormat() == 4) {
				additionalStyles = getDescriptor(2832);
			}
			// Allocate an empty list
			HTMLHelper.generateTABLE(output, indent, "", "0", "0", "0", "", _cssGlobal, "", additionalStyles);
			output.append("\n");
			indent++;

			// Allocate a table row and write the image
			HTMLHelper.generateIndent(output, indent);
			output.append("<TR>\n");
			indent++;
			HTMLHelper.generateIndent(output, indent);
			output.append("<TD WIDTH=50>");
			renderImage(output, imgBlank);
			output.append("</TD>\n");

			// Allocate a table data and write the output
			HTMLHelper.generateIndent(output, indent);
			output.append("<TD>\n");
			indent++;

			// Obtain the raw String value of the message and insert the search name
			HTMLHelper.generateIndent(output, indent);
			String descriptor = getDescriptor(715);
			output.append(descriptor.substring(0,descriptor.indexOf("##")));
			renderSpanStart(output, _cssSearchResults);
			output.appendHtml(searchElementName);
			renderSpanEnd(output, _cssSearchResults);
			output.append(descriptor.substring(descriptor.indexOf("##") + 2));
			output.append("\n");

			// Render the tips header
			HTMLHelper.generateIndent(output, indent);
			output.append("<BR /><BR />\n");
			HTMLHelper.generateIndent(output, indent);
			renderSpanStart(output, _cssSearchTips);
			output.append(getDescriptor(712));
			renderSpanEnd(output, _cssSearchTips);
			output.append("<BR />\n");

			// Append the tips
			int i = 1;
			{
				HTMLHelper.generateIndent(output, indent);
				output.append("&nbsp;");
				output.append(String.valueOf(i));
				output.append(". ");
				output.append(getDescriptor(704));
				output.append("<BR />\n");
				i++;
			}

			// - Pattern search
			if (searchObject != null && (searchObject.getFlags() & 1) == 0) {
				HTMLHelper.generateIndent(output, indent);
				output.append("&nbsp;");
				output.append(String.valueOf(i));
				output.append(". ");
				output.append(getDescriptor(713));
				output.append("<BR />\n");
				i++;
			}

			// - Link to the advanced search if defined
			if (searchObject != null) {
				WebEvent evt = getAdvancedSearchEvent(searchObject);
				if(evt != null) {
					HTMLHelper.generateIndent(output, indent);
					output.append("&nbsp;");
					output.append(String.valueOf(i));
					output.append(". ");
					String s = getDescriptor(718);
					output.append(s.substring(0, s.indexOf("##")));
					Tag anchorTag = generateAnchor(evt);
					anchorTag.addTextChild(s.substring(s.indexOf("##")+2, s.indexOf("###")));
					anchorTag.render(output);
					output.append(s.substring(s.indexOf("###")+3));
					output.append("<BR />\n");
					i++;
				}
			}

			// - Link to the search help
			HTMLHelper.generateIndent(output, indent);
			output.append("&nbsp;");
			output.append(i+"");
			output.append(". ");
			_anchorLinkInformation = new HashList();
			_anchorAttributeInformation = new HashList();
			_anchorLinkInformation.add("pg", "help");
			_anchorLinkInformation.add("subpage", "Search.htm");
			_anchorLinkInformation.add("ExpandTopics", "False");
			_anchorAttributeInformation.add("target", "_blank");
			Tag anchorTag = generateAnchor(null);
			anchorTag.addTextChild(getDescriptor(711));
			MarkupOutput tagOutput;
			tagOutput = WebBeanFactory.getInstance().newMarkupOutput();
			anchorTag.render(tagOutput);
			output.append(StringUtils.replaceString(getDescriptor(705), "##", tagOutput.getCopyAsString()));
			_anchorLinkInformation = null;
			_anchorAttributeInformation = null;
			output.append("<BR />\n");

			// Close off the table
			indent--;
			HTMLHelper.generateIndent(output, indent);
			output.append("</TD>\n");
			indent--;
			HTMLHelper.generateIndent(output, indent);
			output.append("</TR>\n");
			indent--;
			HTMLHelper.generateIndent(output, indent);
			output.append("</TABLE>\n");
		}
	
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.exiting (CLASS_NAME, "renderEmptyList");}
	}

	/**
	 * Renders the items displayed in this list.
	 * <p>
	 *
	 * This override does special processing for displaying the header block 
	 * containing information about the number of results found.
	 *
	 * <p>
	 *
	 * @param output The MarkupOutput object to append.  The same out object that WebFolder.render() used.
	 * @param list The contents of the list.
	 * 
	 * @see com.ralrerix.web.beans.AbstractActionBean#render
	 * @see com.ralrerix.web.objects.aggregators.WebObjectAggregator
	 */
	@Override
	public void renderList(MarkupOutput output, WebDisplayUnits list) {
		
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.entering (CLASS_NAME, "renderList",new Object[]{output, list});}
		
		renderSearchResultsCount(output, getFolderBean().getSearchObject());
		String additionaLBBStyles = "";
		if (getFolderBean().getOutputFormat() == 4) {
			additionaLBBStyles = getDescriptor(2832);
		}
		super.renderList(output, list, additionaLBBStyles);
		
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.exiting (CLASS_NAME, "renderList");}
	}

	/**
	 * Renders the search results count if there are results; otherwise, do nothing.
	 * <p>
	 * 
	 * @param output The MarkupOutput object to append to.
	 * @param search The WebSearch object whom provides the search results.
	 */ 
	public void renderSearchResultsCount(MarkupOutput output, WebSearch search) {
		
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.entering (CLASS_NAME, "renderSearchResultsCount",new Object[]{output, search});}
		
		int count = 0;
		try {count = getFolderBean().getFolderObject().getChildCount();}
		catch (WebBeanException e) {}
		if (count > 0) {
			// Show the helpful search maximum message if this amount is reached
			int max = search.getMaxObjects();
			if (count >= max) {
				HTMLHelper.generateIndent(output, indent);
				renderSpanStart(output, _cssSearchMax);
				output.append(StringUtils.replaceString(getDescriptor(978), "##", String.valueOf(max)));
				renderSpanEnd(output, _cssSearchMax);
				output.append("<BR /><BR />\n");
			}
			HTMLHelper.generateIndent(output, indent);
			renderSpanStart(output, _cssSearchResults);
			output.append(getDescriptor(73));
			renderSpanEnd(output, _cssSearchResults);
			output.append(" " + count + " ");
			output.append(getDescriptor(56));
			output.append("<BR />\n");
		}

		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.exiting (CLASS_NAME, "renderSearchResultsCount");}
	}
	
	/**
	 * Returns a WebEvent that can complete an advanced search.
	 * <p>
	 *
	 * You can override this method to return an event that is not
	 * a standard Folder Page event for advanced search.
	 *
	 * @param search The search object we want to convert to an event.
	 *
	 * @return A WebEvent representing the search or null if the search
	 * cannot be sent as an event.
	 */
	protected WebEvent getAdvancedSearchEvent(WebSearch search)
	{
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.entering (CLASS_NAME, "getAdvancedSearchEvent", search);}
		
		WebEvent event = null;
		event = getFolderBean().getWebEvent(3040);
		if (event != null) {
			// We change the search type to 'advanced'
			event.setArgumentValue(3032, "true");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.exiting (CLASS_NAME, "getAdvancedSearchEvent", event);}
		
		return event;
	}

	/**
	 * Returns the correct event for the specified object.  <!-- XLATE NOT -->This method overrides
	 * the default event generation for all objects.
	 *
	 * @param info The object to obtain an event.
	 *
	 * @return The event to use, or null if no event will be generated to access the 
	 * object.
	 * 
	 * @see #getListEvents
	 * 
	 */
	/*
	 * See FolderListTransform for more information on named folders and the use of the alternate folder id
	 * event argument to override the current folder id.
	 */	
	@Override
	public WebEvent getEvent(WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.entering (CLASS_NAME, "getEvent", info);}
		
		WebEvent event = null;
		String id = info.getID();
		int subType = info.getType();
		int right = info.getAccessGranted();
		
		switch(subType) {
			// Readable folders get the parent bean's folder event
			case 8:
				if ((right & 4) > 0) {
					if (_eventFolder == null && getFolderBean().getParent() != null) {_eventFolder = getFolderBean().getParent().getWebEvent(2001);}
					if (_eventFolder != null) {
						// We just want to send the folder id
						_eventFolder.setArgumentValue(1001, id);
						// We also send the named folder id if the folder lies under one of these named folders
						try {
							if (info.isAncestorNamedFolder(7)) {
								_eventFolder.setArgumentValue(2023, String.valueOf(7));
							} else if (info.isAncestorNamedFolder(20)) {
								_eventFolder.setArgumentValue(2023, String.valueOf(20));
							} else {
								_eventFolder.setArgumentValue(2023, null);
							}
						}
						catch (WebObjectsException e) {_eventFolder.setArgumentValue(2023, null);}
						event = _eventFolder;
					}
				}
				break;
			default:
				event = super.getEvent(info);
		}

		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.exiting (CLASS_NAME, "getEvent", event);}
		
		return event;
	}
	
	/**
	 * Returns the search element name pattern.
	 * <p>
	 * If the parent of the current folder bean is a SearchBean, the pattern is obtained from that
	 * SearchBean.  Otherwise, it is obtained from the folder bean's search object.
	 *
	 * <p>
	 *
	 * @return The search name.
	 */
	private String getSearchElementName()
	{
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.entering (CLASS_NAME, "getSearchElementName");}
		
		String pattern;
		if(getFolderBean().getParent() instanceof SearchBean) {
			pattern = ((SearchBean)getFolderBean().getParent()).getNamePattern();
		}
		else {
			pattern = getFolderBean().getSearchObject().getNamePattern();
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {Log.logger.exiting (CLASS_NAME, "getSearchElementName", pattern);}
		
		return pattern;
	}
	
}
