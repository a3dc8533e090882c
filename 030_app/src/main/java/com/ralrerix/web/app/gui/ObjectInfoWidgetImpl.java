package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

/**
 * <p>
 * The <code>ObjectInfoWidgetImpl</code> class provides a light-weight method to display object
 * information.  It implements the <code>ObjectInfoWidget</code> interface.
 * </p>
 *
 */
class ObjectInfoWidgetImpl extends AbstractGuiElement implements ObjectInfoWidget {

	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.ObjectInfoWidgetImpl";
	
	private int         _level;
	private WebObjectInfo    _info;
	private String      _cssPrefix = "";

	/**
	 * Constructor
	 */
	ObjectInfoWidgetImpl() {
		initializeElement();
	}

	/**
	 * Initializes the element.
	 */
	private void initializeElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeElement");

		_level          = LEVEL_ALL;
		_info           = null;
		_cssPrefix = "";

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeElement");
	}

	/**
	 * Prefixes the blank image with the image resources folder.
	 */
 	private void initializeDefaultValues() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeDefaultValues");
 
		String strImgFolder = "";
		if (getAppContext() != null && getAppContext().getResourcesFolder("Image") != null)
			strImgFolder = getAppContext().getResourcesFolder("Image");
		// only prefix once, since this runs on every render
		if (!_imgBlank.startsWith(strImgFolder))
 			_imgBlank    =  strImgFolder + _imgBlank;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeDefaultValues");
	}

	/**
	 * Renders the widget.
	 * @return The MarkupOutput object that represents this element
	 */
	@Override
	public MarkupOutput renderElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement");

		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

		if (_info == null) {

			HTMLHelper.displayError(output, CLASS_NAME, 
				"renderElement", null, getDescriptor(1167), 
				getDescriptor(640) + " " + getDescriptor(641));
		} else {

			initializeDefaultValues();

			Tag divTag = getTagsFactory().newDivTag();

			divTag.setCssClass("mstrLargeIconView");

			TableTag tableTag = getTagsFactory().newTableTag();
			divTag.addChild(tableTag);
			String cssName = getCssName(_info) + "  mstrLargeIconViewItem";

			if ((cssName != null) && (cssName.length() > 0)) {
				tableTag.setCssClass(_cssPrefix + cssName);
			}

			boolean imageTagRendered = false;

			RowTag rowTag = tableTag.addRow();
			CellTag cellTag = rowTag.addCell();

			if (isFieldEnabled(FIELD_ICON)) {
				renderIconInfo(cellTag.getContent(), _info);

				// Create a new cell for other elements in table.
				cellTag = rowTag.addCell();
			}

			cellTag.setCssClass("mstrLargeIconViewItemText");

			if (isFieldEnabled(FIELD_NAME)) {
				Tag divTagChild = cellTag.addChild("div");
				divTagChild.setCssClass(_cssPrefix + "mstrLargeIconViewItemName");
				renderNameInfo(divTagChild.getContent(), _info);
			}

			if (isFieldEnabled(FIELD_OWNER)) {
				Tag divTagChild = cellTag.addChild("div");
				divTagChild.setCssClass(_cssPrefix + "mstrLargeIconViewItemOwner");
				renderOwnerInfo(divTagChild.getContent(), _info);
			}

			if (isFieldEnabled(FIELD_MODIFIED)) {
				Tag divTagChild = cellTag.addChild("div");
				divTagChild.setCssClass(_cssPrefix + "mstrLargeIconViewItemModified");
				renderModifiedInfo(divTagChild.getContent(), _info);
			}

			if (isFieldEnabled(FIELD_DESCRIPTION)) {
				Tag divTagChild = cellTag.addChild("div");
				divTagChild.setCssClass(_cssPrefix + "mstrLargeIconViewItemDescription");
				renderDescriptionInfo(divTagChild.getContent(), _info);
			}

			// render the tag
			divTag.render(output);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement", output);

		return output;
	}

	public void renderIconInfo(MarkupOutput output, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[]{output, info});

		ImageTag imgTag = HTMLHelper.newImageTag(_imgBlank, null, null, null);
		imgTag.setAttribute("border", null);
		imgTag.render(output);
		output.append("\n");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderIconInfo");
	}

	public void renderNameInfo(MarkupOutput output, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[]{output, info});

		output.appendHtml(ShortcutHelper.getEffectiveName(getAppContext(), info));

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
	}

	public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderDescriptionInfo", new Object[]{output, info});

		String strDescription = info.getDescription();

		if ((strDescription != null) && (strDescription.length() > 0)) {
			if(HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1"))
				output.append(strDescription);
			else
				output.appendHtml(strDescription);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderDescriptionInfo");
	}


	public void renderOwnerInfo(MarkupOutput output, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderOwnerInfo", new Object[]{output, info});

		try {
			String strname = info.getOwner().getName();

			if ((strname != null) && (strname.length() > 0)) {
				Tag labelTag = getTagsFactory().newTag("label");
				labelTag.addTextChild(getDescriptor(60));
				labelTag.addTextChild(":");
				labelTag.render(output);

				Tag spanTag = getTagsFactory().newSpanTag();
				spanTag.addTextChild(strname, true);
				spanTag.render(output);
			}
		}
		catch (WebObjectsException e) {
			// Owner could not be retrieved. Ignore it.
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderOwnerInfo");
	}
	
	public void renderModifiedInfo(MarkupOutput output, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderModifiedInfo", new Object[]{output, info});

		String strTime = info.getModificationTime();

		if ((strTime != null) && (strTime.length() > 0)) {
			Tag labelTag = getTagsFactory().newTag("label");
			labelTag.addTextChild(getDescriptor(61));
			labelTag.addTextChild(":");
			labelTag.render(output);

			Tag spanTag = getTagsFactory().newSpanTag();
			spanTag.addTextChild(strTime, true);
			spanTag.render(output);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderModifiedInfo");
	}

	private String getCssName(WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getCssName", info);

		String strCssName = "";

		switch (info.getType()) {
			case 1:
				strCssName = "fi"; // cssIcons.css, .fi
				break;
			case 2:
				strCssName = "t";  // cssIcons.css, .t (template)
				break;
			case 3:
				switch (info.getSubType()) {
					case 769:
						if (getAppContext() != null &&
							getAppContext().getFeatures() != null && getAppContext().getFeatures().isFeatureAvailable("graph-show-grid-graph")) {
							strCssName = "gpgs"; // cssIcons.css, .gpgs (grid+graph)
						} else {
							strCssName = "gp";   // cssIcons.css, .gp
						}
						break;
					case 774:
						strCssName = "gpgs"; // cssIcons.css, .gpgs (grid+graph)
						break;
					case 776:
					case 779:
						strCssName = "cb"; // cssIcons.css, .cb (cube)
						break;
					case 772:
						strCssName = "dm"; // cssIcons.css, .dm (datamart)
						break;
					default:
						strCssName = "g";  // cssIcons.css, .g (grid only)
						break;
				}
				break;
			case 55:
				if (info.getSubType() == 14081) {
					strCssName = "rw";
				} else {    
					strCssName = "d";  // cssIcons.css, .d (document)
				}
				break;
			case 8:
				strCssName = "f";  // cssIcons.css, .f
				break;
			case 10:
				strCssName = "pr"; // cssIcons.css, .pr (prompt)
				break;
			default:
				break;
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getCssName", strCssName);
		return strCssName;
	}

	boolean isFieldEnabled(int nField) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isFieldEnabled", String.valueOf(nField));

		boolean b = ((_level & nField) > 0);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isFieldEnabled", String.valueOf(b));
		return b;
	}

	/**
	 * Sets the fields of the object that will be used in the display.
	 * @param level used in the display
	 * @undocumented
	 */
	@Override
	public void setLevel(int level) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setLevel", "Property value", String.valueOf(level));
		_level = level;
	}

	/**
	 * Retrieves the fields to use in the display.
	 * @return The fields to use in the display
	 * @undocumented
	 */
	@Override
	public int getLevel() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getLevel", "Property value", String.valueOf(_level));
		return _level;
	}

	/**
	 * Sets the object to be used in the display
	 * @param info object to be used in the display
	 * @undocumented
	 */
	@Override
	public void setObjectInfo(WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setObjectInfo", "Property value", info);
		_info = info;
	}

	/**
	 * Retrieves the object to use in the display
	 * @return The object to use in the display
	 * @undocumented
	 */
	@Override
	public WebObjectInfo getObjectInfo() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectInfo", "Property value", _info);
		return _info;
	}

	/**
	 * Sets the image to be displayed for a graph
	 */
	@Override
	@Deprecated
	public void setGraphImage(String img) {
		_imgGraph = img;
	}

	/**
	 * Retrieves the image to be displayed for a graph report.
	 */
	@Override
	@Deprecated
	public String getGraphImage() {
		return _imgGraph;
	}

	/**
	 * Sets the image to be displayed for a datamart
	 */
	@Override
	@Deprecated
	public void setDatamartImage(String img) {
		_imgDatamart = img;
	}

	/**
	 * Retrieves the image to be displayed for a datamart
	 */
	@Override
	@Deprecated
	public String getDatamartImage() {
		return _imgDatamart;
	}

	@Deprecated
	public void setGridGraphImage(String img) {
		_imgGridGraph = img;
	}

	@Deprecated
	public String getGridGraphImage() {
		return _imgGridGraph;
	}

	/**
	 * Sets the image to be displayed for a grid
	 */
	@Override
	@Deprecated
	public void setGridImage(String img) {
		_imgGrid = img;
	}

	/**
	 * Retrieves the image to be displayed for a grid report.
	 */
	@Override
	@Deprecated
	public String getGridImage() {
		return _imgGrid;
	}

	/**
	 * Sets the image to be displayed for a document
	 */
	@Override
	@Deprecated
	public void setDocumentImage(String img) {
		_imgDocument = img;
	}

	/**
	 * Retrieves the image to be displayed for a document
	 */
	@Override
	@Deprecated
	public String getDocumentImage() {
		return _imgDocument;
	}

	/**
	 * Sets the image to be displayed for a rwd document
	 */
	@Override
	@Deprecated
	public void setRwDocumentImage(String img) {
		_imgRwDocument = img;
	}

	/**
	 * Retrieves the image to be displayed for a rwd document
	 */
	@Override
	@Deprecated
	public String getRwDocumentImage() {
		return _imgRwDocument;
	}

	/**
	 * Sets the CSS prefix for styling
	 * @param cssPrefix The CSS prefix for styling
	 */
	@Override
	public void setCssPrefix(String cssPrefix) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "setCssPrefix", "Property value", cssPrefix);
		_cssPrefix = cssPrefix;
	}

	/**
	 * Retrieves the CSS prefix for styling
	 * @return The CSS prefix for styling
	 */
	@Override
	public String getCssPrefix() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getCssPrefix", "Property value", _cssPrefix);
		return _cssPrefix;
	}

	private String _imgGraph;
	private String _imgGrid;
	private String _imgDatamart;
	private String _imgDocument;
	private String _imgRwDocument;
	private String _imgGridGraph;

	private String _imgBlank    = "1ptrans.gif";
}
